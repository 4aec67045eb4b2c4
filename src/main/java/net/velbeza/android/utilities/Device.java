/*
 * Reads screen density, pixel size and status-bar height once, when the class loads, from
 * Application.CONTEXT, which must already be set; toPixels converts dp to pixels with the stored
 * density.
 */
package net.velbeza.android.utilities;

import android.util.DisplayMetrics;

public class Device {
    public static final float SCREEN_DENSITY;
    public static final int SCREEN_WIDTH;
    public static final int SCREEN_HEIGHT;
    public static final int STATUS_BAR_HEIGHT;

    static {
        DisplayMetrics dm = Application.CONTEXT.getResources().getDisplayMetrics();
        SCREEN_DENSITY = dm.density;
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        STATUS_BAR_HEIGHT = Application.CONTEXT.getResources().getDimensionPixelSize(
                Application.CONTEXT.getResources().getIdentifier("status_bar_height", "dimen", "android"));
    }

    Device() {}

    /**
     * Converts density-independent pixels to pixels.
     *
     * @param dips DIPs to convert
     * @return Pixels
     */
    public static int toPixels(int dips) {
        // Truncates toward zero: 5 dp at density 2.625 is 13.125, giving 13.
        return (int) (dips * Device.SCREEN_DENSITY);
    }
}
