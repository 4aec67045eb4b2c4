package au.org.talraren.reportit.android.utils;

import android.content.Context;
import android.text.format.DateUtils;

public class TimeUtils {

    /**
     * The prefix followed by how long ago millis was, such as "Reported 2 days ago". With
     * includeTime the time of day follows, such as "2 days ago, 3:15 PM".
     */
    public static String getRelativeDate(Context context, long millis, String prefix, boolean includeTime) {
        CharSequence relative = includeTime ?
                DateUtils.getRelativeDateTimeString(context, millis, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0) :
                DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);

        return prefix + relative;
    }
}
