/*
 * Reads preferences from one SharedPreferences file. getInstance lazily builds a single shared
 * instance over the file DzPrefConfig, using double-checked locking on the volatile field.
 */
package app.core;

import android.content.SharedPreferences;

public class PrefConfig {
    public static volatile PrefConfig instance;
    public SharedPreferences prefs;

    public PrefConfig(String name) {
        this.prefs = com.dothantech.common.AppEnv.getContext().getSharedPreferences(name, 0);
    }

    public static PrefConfig getInstance() {
        if (instance == null) {
            synchronized (PrefConfig.class) {
                if (instance == null) {
                    instance = new PrefConfig();
                }
            }
        }
        return instance;
    }

    public final <T extends Enum<T>> T getEnumPref(T[] values, String str, T t) {
        // The stored string falls back to the default's toString. A null default gives null, which
        // parseEnum receives along with the default.
        return ParseOptions.parseEnum(values, this.prefs.getString(str, t == null ? null : t.toString()), t);
    }

    public PrefConfig() {
        this("DzPrefConfig");
    }
}
