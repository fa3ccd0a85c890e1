/*
 * Keeps a list of Handlers and broadcasts messages to them. Each handler is sent its own
 * ParseOptions.copyMessage result rather than the original, because a Message can be queued only
 * once.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

public final class ProcessIntentDispatcher {
    public ArrayList<Handler> handlers = new ArrayList<>();

    public final synchronized void addHandler(Handler handler) {
        if (handler != null) {
            // A handler that is already registered is not added again, so it receives one copy per
            // broadcast.
            if (!this.handlers.contains(handler)) {
                this.handlers.add(handler);
            }
        }
    }

    public final boolean postToHandlers(int what, Object obj) {
        // This message has no target and is only used as the template that gets copied.
        return broadcastMessage(Message.obtain((Handler) null, what, 0, 0, obj));
    }

    // Sends a copy of the message to every registered handler
    public final synchronized boolean broadcastMessage(Message message) {
        // With no handlers registered the message is dropped, and false tells the caller nobody
        // received it.
        if (this.handlers.size() <= 0) {
            return false;
        }
        Iterator<Handler> it = this.handlers.iterator();
        while (it.hasNext()) {
            it.next().sendMessage(ParseOptions.copyMessage(message));
        }
        return true;
    }

    public final synchronized void removeHandler(Handler handler) {
        if (handler != null) {
            this.handlers.remove(handler);
        }
    }

    @Override
    public final String toString() {
        return "ProcessIntent [mHandlers=" + this.handlers + "]";
    }
}
