/*
 * Lazily starts one HandlerThread named DzWorker and hands out its Handler. Synchronized creation
 * keeps two callers from starting two threads, and the thread is never quit.
 */
package worker;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background looper for slow device calls.
 */
public final class WorkerThread {
    public static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("DzWorker");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
