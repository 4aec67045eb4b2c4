package au.org.talraren.reportit.android.utils;

import android.content.Context;
import android.text.format.DateUtils;

public class TimeUtils {

    /**
     * The prefix followed by how long ago millis was, such as "Reported 2 days ago". With
     * includeTime the time of day follows, such as "2 days ago, 3:15 PM".
     */
    public static String getRelativeDate(Context context, long millis, String prefix, boolean includeTime) {
        String relative = prefix + DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);

        return includeTime ? relative + ", " + DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME) : relative;
    }
}
