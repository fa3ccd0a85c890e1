/*
 * Runnable that cancels the toast it was built with, on whichever thread runs it.
 */
package app.core;

import android.widget.Toast;

public final class CancelToastTask implements Runnable {
    public Toast t = null;

    public CancelToastTask(Toast toast) {
        t = toast;
    }

    @Override
    public final void run() {
        t.cancel();
    }
}
