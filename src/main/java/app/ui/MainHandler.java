/*
 * Builds a Handler on the main looper at the first get() call and returns that same instance on
 * every later call.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main thread's looper.
 */
public final class MainHandler {
    public static Handler handler;

    public static synchronized Handler get() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
