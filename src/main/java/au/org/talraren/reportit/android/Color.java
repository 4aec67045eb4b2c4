/*
 * Holds the app's fixed color palette as packed ARGB ints, parsed once when the class loads. The
 * report-status colors are partly aliases of the theme colors, so changing a base color also
 * changes those status colors.
 */
package au.org.talraren.reportit.android;

/**
 * Object for colors - extends Android Color object.
 */
public class Color extends android.graphics.Color {

    public static final int themecolor             = parseColor("#492f91");
    public static final int lightThemeColor        = parseColor("#e3e0ee");
    public static final int buttonColor            = parseColor("#408dc4");
    public static final int labelColor             = parseColor("#919194");
    public static final int progressColor          = parseColor("#267dbc");
    public static final int selectionColor         = parseColor("#d9e8f3");
    public static final int separatorColor         = parseColor("#bfd8eb");

    public static final int reportedColor                  = parseColor("#ff8800");
    /**
     * Reviewed and awaiting-resolution reports reuse the theme and progress colors rather than
     * having their own values.
     */
    public static final int reviewedColor                  = themecolor;
    public static final int awaitingResolutionColor        = progressColor;
    public static final int resolvedColor                  = parseColor("#2de104");

}
