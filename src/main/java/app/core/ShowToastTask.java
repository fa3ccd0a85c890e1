/*
 * Shows its toast only if it is still current when run, so replaced or cancelled toasts stay
 * hidden.
 */
package app.core;

import android.widget.Toast;

public final class ShowToastTask implements Runnable {
    public Toast t = null;

    public ShowToastTask(Toast toast) {
        t = toast;
    }

    @Override
    public final void run() {
        if (t == ToastUtils.currentToast) {
            t.show();
        }
    }
}
