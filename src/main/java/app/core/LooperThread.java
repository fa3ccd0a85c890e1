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
        // Gives this thread its own Looper; loop() blocks until that looper is quit.
        Looper.prepare();
        ToastUtils.showMessage(text);
        Looper.loop();
    }
}
