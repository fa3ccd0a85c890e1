/*
 * Carries toast arguments to the thread that runs it, where it builds the toast and hands it, with
 * its token, to ToastUtils.showToast. showMessage posts it to the main handler.
 */
package app.core;

import android.content.Context;

public final class ShowToastRunnable implements Runnable {
    public Context context = null;
    public CharSequence text = null;
    public int duration = 0;
    public Object token = null;

    public ShowToastRunnable(Context context, CharSequence msg, int duration, Object token) {
        this.context = context;
        this.text = msg;
        this.duration = duration;
        this.token = token;
    }

    @Override
    public final void run() {
        ToastUtils.showToast(ToastUtils.makeToast(context, text, duration), token);
    }
}
