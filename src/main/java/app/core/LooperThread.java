package app.core;

import android.os.Looper;

import com.dothantech.common.MessageOwner;

public final class LooperThread extends Thread {
    public String text;
    public LooperThread(MessageOwner listener, String msg) {
        this.text = msg;
    }

    @Override
    public final void run() {
        // Gives this thread its own Looper; the toast is posted to the main thread, so the looper
        // is quit at once and loop() returns when its queue is drained.
        Looper.prepare();
        ToastUtils.showMessage(text);
        Looper.myLooper().quitSafely();
        Looper.loop();
    }
}
