/*
 * Formats epoch milliseconds in the default time zone, with a new formatter for each call so that
 * threads never share one.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {
    /** A time in milliseconds as "yyyy-MM-dd HH:mm:ss". */
    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
