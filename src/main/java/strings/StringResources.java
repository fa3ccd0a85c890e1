/*
 * Looks up strings through the application context that AppEnv holds. A missing context and a
 * failed lookup, such as an unknown id, both become null instead of an exception.
 */
package strings;

import android.content.Context;

import com.dothantech.common.AppEnv;

/**
 * The app's string resources by id, through the application context.
 */
public final class StringResources {
    /** The string with that id, or null when the id is unknown or there is no context yet. */
    public static String getString(int resId) {
        Context context = AppEnv.getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getString(resId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the string is missing; otherwise the args fill the string's format
     * specifiers.
     */
    public static String format(int resId, Object... args) {
        String format = getString(resId);
        return format == null ? null : String.format(format, args);
    }
}
