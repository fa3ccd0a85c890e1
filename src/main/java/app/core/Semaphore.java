/*
 * A permit counter built on the object's own monitor, starting at zero. release adds one permit,
 * while signal only raises an empty count to one. For example, two releases from 0 give 2, but two
 * signals give 1. Both acquire methods take one permit. An interrupt makes them print the
 * exception and return false.
 */
package app.core;

public final class Semaphore {
    public int permits;

    public final synchronized void signal() {
        // A positive count is left as it is, so repeated signals do not pile up permits.
        if (this.permits <= 0) {
            this.permits = 1;
            notifyAll();
        }
    }

    public final synchronized void release() {
        if (this.permits > 0) {
            this.permits++;
        } else {
            this.permits = 1;
            notifyAll();
        }
    }

    public final synchronized boolean acquire() {
        boolean z;
        try {
            while (this.permits <= 0) {
                wait();
            }
            if (this.permits > 0) {
                this.permits--;
                z = true;
            } else {
                z = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            z = false;
        }
        return z;
    }

    public final synchronized boolean acquireTimeout(long j) {
        boolean z;
        try {
            long end = System.currentTimeMillis() + j;
            while (this.permits <= 0) {
                // As with Object.wait, a timeout of 0 waits without limit. False means no permit
                // was available afterwards; a thread woken without one waits out the rest.
                wait(j);
                // The remaining wait is recomputed after each wakeup. With j = 500, a wakeup
                // without a permit at 200 ms leaves 300 ms.
                if (j > 0 && (j = end - System.currentTimeMillis()) <= 0)
                    break;
            }
            if (this.permits > 0) {
                this.permits--;
                z = true;
            } else {
                z = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            z = false;
        }
        return z;
    }
}
