package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a Looper on its own thread. The handler is non-null only from loop setup until quit or
 * finish, and every use of it is guarded by lock.
 */
public abstract class WorkThread implements Runnable {
    public static Logger LOG = Logger.getLogger("DzWorkThread");
    public Handler handler = null;
    /**
     * Serves both as the monitor guarding handler and as the signal that start waits on.
     */
    public final Semaphore lock = new Semaphore();

    public abstract boolean handleThreadMessage(Message message);

    public abstract boolean onStarted();

    public void onThreadInit() {
        LOG.verbose("WorkThread.init2()");
    }

    public void onThreadFinish() {
        synchronized (this.lock) {
            this.handler = null;
        }
        LOG.verbose("WorkThread.fini()");
    }

    public void quit() {
        synchronized (this.lock) {
            if (this.handler != null) {
                final Looper looper = this.handler.getLooper();
                // Posting the quit lets messages already queued run first. Clearing handler at
                // once makes later sends return false.
                this.handler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        looper.quit();
                    }
                });
                this.handler = null;
            }
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        // Looper.prepare must come before the Handler is created, so that the handler binds to
        // this thread.
        Looper.prepare();
        LOG.verbose("WorkThread.init()");
        this.handler = new Handler(new Handler.Callback() {
            @Override // android.os.Handler.Callback
            public final boolean handleMessage(Message message) {
                return WorkThread.this.handleThreadMessage(message);
            }
        });
        // Released only after handler is assigned, so start returns only once sends can succeed.
        // onThreadInit still runs on this thread before the loop handles any message.
        this.lock.release();
        onThreadInit();
        Looper.loop();
        // Runs on this thread after the looper quits.
        onThreadFinish();
    }

    // Starts the thread and waits until its handler is ready
    public final boolean start(int i) {
        Thread thread = new Thread(this);
        thread.setPriority(8);
        thread.start();
        this.lock.acquire();
        return onStarted();
    }

    /**
     * Returns false when there is no handler or the queue rejects the message.
     */
    public final boolean sendMessageSafe(Message message) {
        if (message == null) {
            return false;
        }
        boolean z = false;
        synchronized (this.lock) {
            if (this.handler != null) {
                z = this.handler.sendMessage(message);
            }
        }
        return z;
    }

    public final boolean sendWhat(int i) {
        boolean z;
        synchronized (this.lock) {
            if (this.handler != null) {
                // sendMessageSafe locks the same monitor again; Java monitors are reentrant, so
                // this does not deadlock.
                z = sendMessageSafe(this.handler.obtainMessage(i));
            } else {
                z = false;
            }
        }
        return z;
    }

    public final boolean sendWhatArg(int i, int i2) {
        boolean z;
        synchronized (this.lock) {
            if (this.handler != null) {
                z = sendMessageSafe(this.handler.obtainMessage(i, i2, 0));
            } else {
                z = false;
            }
        }
        return z;
    }

    public final boolean sendWhatArgObj(int i, int i2, Object obj) {
        boolean z;
        synchronized (this.lock) {
            if (this.handler != null) {
                z = sendMessageSafe(this.handler.obtainMessage(i, i2, 0, obj));
            } else {
                z = false;
            }
        }
        return z;
    }

    public final boolean sendWhatObj(int i, Object obj) {
        boolean z;
        synchronized (this.lock) {
            if (this.handler == null) {
                z = false;
            } else {
                z = sendMessageSafe(this.handler.obtainMessage(i, obj));
            }
        }
        return z;
    }

    public final boolean postTask(Runnable runnable) {
        boolean z;
        synchronized (this.lock) {
            if (this.handler == null) {
                z = false;
            } else {
                z = this.handler.post(runnable);
            }
        }
        return z;
    }

    public final boolean postDelayedTask(Runnable runnable, long j) {
        boolean z;
        synchronized (this.lock) {
            if (this.handler == null) {
                z = false;
            } else {
                // The delay is in milliseconds from the time of the call.
                z = this.handler.postDelayed(runnable, j);
            }
        }
        return z;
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
                // A null token removes every pending callback and message.
                this.handler.removeCallbacksAndMessages(null);
            }
        }
    }

    public final boolean sendMessageFront(Message message) {
        if (message == null) {
            return false;
        }
        boolean z = false;
        synchronized (this.lock) {
            if (this.handler != null) {
                // The message runs before anything already queued.
                z = this.handler.sendMessageAtFrontOfQueue(message);
            }
        }
        return z;
    }
}
