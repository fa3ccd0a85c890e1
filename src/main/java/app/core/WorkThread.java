/*
 * Runs a Looper on a dedicated thread and sends its messages to handleThreadMessage. start
 * launches the thread and blocks on the lock semaphore until run has created the handler. The send
 * and post methods synchronize on that same lock and return false once the handler is null. The
 * handler becomes null after quit or when the loop ends.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class WorkThread implements Runnable {
    public static Logger LOG = Logger.getLogger("DzWorkThread");
    public Handler handler = null;
    public final Semaphore lock = new Semaphore();

    public abstract boolean handleThreadMessage(Message message);

    public abstract boolean onStarted();

    public void onThreadInit() {
        LOG.verbose("WorkThread.init2()");
    }

    public void onThreadFinish() {
        synchronized (this.lock) {
            // This clears the handler under the lock, so later sends return false instead of
            // reaching a dead looper.
            this.handler = null;
        }
        LOG.verbose("WorkThread.fini()");
    }

    public void quit() {
        synchronized (this.lock) {
            if (this.handler != null) {
                final Looper looper = this.handler.getLooper();
                // The quit is posted rather than called directly, so messages already queued still
                // run first. Clearing the handler right away blocks any new sends.
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        looper.quit();
                    }
                });
                this.handler = null;
            }
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        LOG.verbose("WorkThread.init()");
        // The handler is created after Looper.prepare on this thread, so its messages are handled
        // on this thread.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                return WorkThread.this.handleThreadMessage(message);
            }
        });
        // This wakes the thread blocked in start; the handler is already set at this point.
        this.lock.release();
        onThreadInit();
        // The loop blocks until the posted quit runs; onThreadFinish follows only after that.
        Looper.loop();
        onThreadFinish();
    }

    // Starts the thread and waits until its handler is ready
    public final boolean start(int i) {
        Thread thread = new Thread(this);
        // Priority 8 is above Thread.NORM_PRIORITY, which is 5.
        thread.setPriority(8);
        thread.start();
        // start blocks here until run releases the permit. Without this wait, onStarted and any
        // early sends would find a null handler.
        this.lock.acquire();
        return onStarted();
    }

    public final boolean sendMessageSafe(Message message) {
        if (message == null) {
            return false;
        }
        boolean sent = false;
        synchronized (this.lock) {
            if (this.handler != null) {
                sent = this.handler.sendMessage(message);
            }
        }
        return sent;
    }

    public final boolean sendWhat(int what) {
        boolean sent;
        synchronized (this.lock) {
            if (this.handler != null) {
                // sendMessageSafe takes the same monitor again. Java locks are reentrant, so this
                // does not deadlock.
                sent = sendMessageSafe(this.handler.obtainMessage(what));
            } else {
                sent = false;
            }
        }
        return sent;
    }

    public final boolean sendWhatArg(int what, int arg) {
        boolean sent;
        synchronized (this.lock) {
            if (this.handler != null) {
                sent = sendMessageSafe(this.handler.obtainMessage(what, arg, 0));
            } else {
                sent = false;
            }
        }
        return sent;
    }

    public final boolean sendWhatArgObj(int what, int arg, Object obj) {
        boolean sent;
        synchronized (this.lock) {
            if (this.handler != null) {
                sent = sendMessageSafe(this.handler.obtainMessage(what, arg, 0, obj));
            } else {
                sent = false;
            }
        }
        return sent;
    }

    public final boolean sendWhatObj(int what, Object obj) {
        boolean sent;
        synchronized (this.lock) {
            if (this.handler == null) {
                sent = false;
            } else {
                sent = sendMessageSafe(this.handler.obtainMessage(what, obj));
            }
        }
        return sent;
    }

    public final boolean postTask(Runnable runnable) {
        boolean sent;
        synchronized (this.lock) {
            if (this.handler == null) {
                sent = false;
            } else {
                sent = this.handler.post(runnable);
            }
        }
        return sent;
    }

    public final boolean postDelayedTask(Runnable runnable, long delayMillis) {
        boolean sent;
        synchronized (this.lock) {
            if (this.handler == null) {
                sent = false;
            } else {
                sent = this.handler.postDelayed(runnable, delayMillis);
            }
        }
        return sent;
    }

    public final void removeTask(Runnable runnable) {
        synchronized (this.lock) {
            if (this.handler != null) {
                this.handler.removeCallbacks(runnable);
            }
        }
    }

    public final void removeAllTasks() {
        synchronized (this.lock) {
            if (this.handler != null) {
                // A null token removes every pending callback and message, whatever its what
                // value.
                this.handler.removeCallbacksAndMessages(null);
            }
        }
    }

    public final boolean sendMessageFront(Message message) {
        if (message == null) {
            return false;
        }
        boolean sent = false;
        synchronized (this.lock) {
            if (this.handler != null) {
                // The message goes ahead of everything already queued and is handled next.
                sent = this.handler.sendMessageAtFrontOfQueue(message);
            }
        }
        return sent;
    }
}
