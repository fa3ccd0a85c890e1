/*
 * Wraps one private SharedPreferences file. The put methods use apply, which updates memory at
 * once and writes the file in the background, so a get right after a put sees the new value.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file, by name.
 */
public class PreferenceHelper {
    public final SharedPreferences prefs;

    public PreferenceHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        // Throws ClassCastException when the key holds a value that isn't an int.
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
