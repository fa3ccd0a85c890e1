/*
 * Holds one shared instance whose execute posts a Runnable to the main looper. The Runnable runs
 * later on the main thread, even when execute is called from there.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the HTTP callbacks on Android's main thread.
 */
public class Platform {
    public static final Platform PLATFORM = new Platform();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static Platform get() {
        return PLATFORM;
    }

    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
