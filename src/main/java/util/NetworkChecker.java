/*
 * Tests whether a host can be reached, off the main thread, and reports the Boolean by calling
 * compareTo, whose return value is ignored.
 */
package util;

import app.ui.MainHandler;

import java.net.InetAddress;

/**
 * Whether a host can be reached.
 */
public final class NetworkChecker {
    /**
     * Resolves and reaches the host on a thread of its own, then hands the answer to the
     * callback's compareTo on the main thread.
     */
    public static void checkHost(final String host, final Comparable<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reached;
                try {
                    // isReachable waits up to 3000 ms. An unknown host or any exception counts as
                    // unreachable.
                    reached = InetAddress.getByName(host).isReachable(3000);
                } catch (Exception e) {
                    reached = false;
                }
                // The posted Runnable captures this final copy of the result.
                final boolean answer = reached;
                MainHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.compareTo(answer);
                    }
                });
            }
        }, "NetworkChecker").start();
    }
}
