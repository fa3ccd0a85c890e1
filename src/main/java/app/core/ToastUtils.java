/*
 * Shows one toast at a time, tracked in currentToast with an optional currentToken under the class
 * lock. showToast cancels the previous toast, records the new one, and posts a ShowToastTask and a
 * ToastWatcher to the main handler. The watcher polls until the toast is gone and then clears the
 * current state. cancelToast clears that state when the token matches and cancels the toast on the
 * main thread.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.MainHandler;
import app.ui.ViewUtils;

import com.dothantech.common.AppEnv;

@SuppressLint("ShowToast")
public class ToastUtils {
    public final static Logger log = Logger.getLogger("DzCommon");
    public static Toast currentToast = null;
    public static Object currentToken = null;

    public static Toast makeToast(Context context, CharSequence msg, int duration) {
        Toast t = Toast.makeText(context, "", duration);
        t.setText(msg);
        return t;
    }

    /**
     * 显示一个toast提示框。
     *
     * @param t     预备显示的提示框；为null时不做任何处理。
     * @param token 与当前Toast一起保存的对象；可以为null。
     */
    public static void showToast(final Toast t, final Object token) {
        if (t == null) {
            return;
        }
        synchronized (ToastUtils.class) {
            cancelToast(null);

            currentToast = t;
            currentToken = token;

            // Centers the message text when a TextView is found in the toast's view.
            TextView msgView = ViewUtils.findChild(t.getView(), TextView.class);
            if (msgView != null) {
                msgView.setGravity(Gravity.CENTER);
            }

            // The show runs on the main thread after this lock is released, and ShowToastTask
            // skips it if another toast has become current first.
            MainHandler.get().post(new ShowToastTask(t));

            // The first check waits one second so the toast has time to appear.
            MainHandler.get().postDelayed(new ToastWatcher(t), 1000);
        }
    }

    /**
     * Uses LONG duration and no token; without an app context nothing is shown.
     */
    public static void showMessage(CharSequence msg) {
        Context context = AppEnv.getContext();
        if (context != null) {
            MainHandler.get().post(new ShowToastRunnable(context, msg, Toast.LENGTH_LONG, null));
        }
    }


    /**
     * 可以通过这种方式来确认当前的Toast是否真正在显示。
     */
    public final static class ToastWatcher implements Runnable {
        public Toast t = null;
        /**
         * Set once the view has been seen on screen, so a hidden view counts as gone only after it
         * has been shown.
         */
        public boolean toastShown = false;
        public int count = 0;

        public ToastWatcher(Toast t) {
            this.t = t;
        }

        @Override
        public final void run() {
            synchronized (ToastUtils.class) {
                // A replaced toast is cancelled and polling stops.
                if (t != currentToast) {
                    t.cancel();
                    return;
                }
                // A text toast has no view to watch (targetSdk 30+): it shows for its duration,
                // then stops being current.
                if (t.getView() == null) {
                    // count grows by one per poll. A LONG toast is cleared on the poll where 1000
                    // + 200 × count reaches 3500, which is count 13 at about 3.6 s; a SHORT one is
                    // cleared at count 5, about 2 s.
                    if (1000 + 200 * count++ >= (t.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000)) {
                        currentToast = null;
                        currentToken = null;
                    } else {
                        MainHandler.get().postDelayed(this, 200);
                    }
                    return;
                }

                boolean shown = t.getView().isShown();
                // With polls every 200 ms after the first one-second wait, the 51st check comes
                // about 11 s after showToast.
                if (++count > 50) // 检查次数过多，无法确认View是否在显示，只能主动移除当前的Toast。
                {
                    t.cancel();
                    currentToast = null;
                    currentToken = null;
                    log.warn("Toast checking timeout.");
                } else if (toastShown && !shown) {
                    currentToast = null;
                    currentToken = null;
                    log.verbose("Toast is hided.");
                } else {
                    toastShown = shown;

                    MainHandler.get().postDelayed(this, 200);
                }
            }
        }
    }

    /**
     * 隐藏当前的Toast提示框
     */
    public static boolean cancelToast(Object token) {
        // Returns true when the current toast was cleared; a non-null token must be the very
        // object (==) given to showToast.
        Toast t;
        synchronized (ToastUtils.class) {
            t = currentToast;
            // A null token cancels whatever toast is current.
            if (t == null || (token != null && token != currentToken)) {
                return false;
            }

            currentToast = null;
            currentToken = null;
        }

        // The cancel happens outside the lock; off the main thread it is posted there as a
        // CancelToastTask.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            t.cancel();
        } else {
            MainHandler.get().post(new CancelToastTask(t));
        }

        return true;
    }
}
