package app.core;

import android.os.Handler;
import android.os.Message;

/**
 * Hierarchical state machine: the state int holds up to four levels, one per byte, with the top
 * byte as the outermost level. handleState is called once per level, with the state masked down to
 * that level and its parents.
 */
public abstract class StateMachine {
    public static boolean verbose = false;

    public int state = 0;
    public int reserved = 0;
    public Handler handler;

    public String name;
    public byte transitionPhase = 0;
    public int pendingState;
    public int pendingArg;
    public Object pendingObject;
    public static Logger LOG = Logger.getLogger("MiniFsm");


    public StateMachine(String name) {
        this.name = name;
    }

    /**
     * During a transition this is called with one fixed code for each level left and another for
     * each level entered. For ordinary events, a non-zero result stops the event from reaching
     * parent levels.
     */
    public abstract int handleState(int localState, int event, int arg, Object object);


    /**
     * Synchronized with ensureHandler. It never creates the handler, so it returns false until one
     * exists.
     */
    public final synchronized boolean postRunnable(Runnable runnable) {
        Handler handler = this.handler;
        if (handler == null) {
            return false;
        }
        return handler.post(runnable);
    }


    public final void changeStateWithArg(int nextState, int arg) {
        this.transitionTo(nextState, arg, null);
    }

    public final void sendTimerEvent(long delayMillis) {
        this.sendEventDelayed(0x7F0000F3, delayMillis);
    }


    public final void removeTimerEvent() {
        this.removeEvent(0x7F0000F3);
    }

    /**
     * Handler(Callback) binds to the calling thread's Looper, so the first caller decides which
     * thread runs dispatch, and that thread must have a Looper.
     */
    public final synchronized void ensureHandler() {
        if (this.handler == null) {
            Handler.Callback callback = new StateMachineHandlerCallback(this);
            this.handler = new Handler(callback);
        }
    }

    // The delay argument is not used; this event always fires after ten seconds.
    public final void sendTenSecondEvent(long delayMillis) {
        this.sendEventDelayed(0x7F0000F5, 10000L);
    }

    public final void sendEventDelayed(int event, long delayMillis) {
        // Removing first means re-arming restarts the delay instead of queuing a second message.
        this.removeEvent(event);
        this.ensureHandler();
        int messageWhat = StateMachine.toMessageWhat(event);
        Handler handler = this.handler;
        handler.sendEmptyMessageDelayed(messageWhat, delayMillis);
    }


    public final void removeEvent(int event) {
        // With no handler yet, nothing can be queued.
        if (this.handler == null) {
            return;
        }
        int messageWhat = StateMachine.toMessageWhat(event);
        Handler handler = this.handler;
        handler.removeMessages(messageWhat);
    }

    public final int dispatchEventObj(int event, Object object) {
        return this.dispatchToStates(event, 0, object);
    }

    public final boolean hasEvent(int event) {
        if (this.handler == null) {
            return false;
        }
        int messageWhat = StateMachine.toMessageWhat(event);
        Handler handler = this.handler;
        return handler.hasMessages(messageWhat);
    }
    public final void sendActionEvent(long delayMillis) {
        this.sendEventDelayed(0x7F0000F4, delayMillis);
    }
    public final boolean hasActionEvent() {
        return this.hasEvent(0x7F0000F4);
    }

    public final boolean hasTenSecondEvent() {
        return this.hasEvent(0x7F0000F5);
    }

    public final void removeActionEvent() {
        this.removeEvent(0x7F0000F4);
    }

    public final void removeTenSecondEvent() {
        this.removeEvent(0x7F0000F5);
    }

    public final void sendTimeoutEvent(long delayMillis) {
        this.sendEventDelayed(0x7F0000F6, delayMillis);
    }

    public final void removeTimeoutEvent() {
        this.removeEvent(0x7F0000F6);
    }


    /**
     * Exit calls still see the old this.state; it is replaced before the entry calls run.
     */
    public final void transitionTo(int nextState, int arg, Object object) {
        int exitStateMask;
        if (nextState == this.state) {
            return;
        }
        // A transition requested while one is running is queued and applied afterwards
        if (this.transitionPhase != 0) {
            this.transitionPhase = 2;
            this.pendingState = nextState;
            this.pendingArg = arg;
            this.pendingObject = object;
            return;
        }
        int currentStateMask = StateMachine.lowestByteMask(this.state);
        int nextStateMask = StateMachine.lowestByteMask(nextState);
        // Find the mask of the levels shared by the current and the next state
        for (exitStateMask = -1; exitStateMask != 0; exitStateMask <<= 8) {
            // Example: from 0x01020300 to 0x01040000 only the top byte matches, so the loop stops
            // at 0xFF000000. With no shared level the mask ends at 0.
            if ((this.state & exitStateMask) == (exitStateMask & nextState)) {
                break;
            }
        }
        this.transitionPhase = 1;
        // Leave the levels from the deepest one up to the shared parent
        while (currentStateMask != exitStateMask) {
            // For 0x01020300 the start mask is 0xFFFFFF00, so 0x01020300 and then 0x01020000 are
            // left before reaching 0xFF000000.
            int partialState = this.state & currentStateMask;
            this.handleState(partialState, 0x7F0000F2, arg, object);
            currentStateMask <<= 8;
        }
        this.state = nextState;
        int entryMask = exitStateMask >>> 8;
        // Example: exit mask 0xFF000000 gives 0x00FF0000, then 0xFFFF0000, the first level below
        // the shared parent. Exit mask 0 gives 0xFF000000, so entry starts at the top level.
        entryMask |= 0xFF000000;
        // Enter the levels below the shared parent down to the deepest one
        if ((entryMask & Integer.MAX_VALUE) <= (nextStateMask & Integer.MAX_VALUE)) {
            while (true) {
                int partialState = nextState & entryMask;
                this.handleState(partialState, 0x7F0000F1, arg, object);
                if (entryMask == nextStateMask) {
                    break;
                }
                // Widens the mask by one byte, e.g. 0xFFFF0000 becomes 0xFFFFFF00.
                entryMask |= entryMask >>> 8;
            }
        }
        // Phase 2 means a callback asked for another transition. It runs once this one is
        // finished, and only the last request is kept, because each request overwrites the pending
        // fields.
        if (this.transitionPhase == 2) {
            this.transitionPhase = 0;
            Object pendingObject = this.pendingObject;
            this.pendingObject = null;
            this.transitionTo(this.pendingState, this.pendingArg, pendingObject);
        } else {
            this.transitionPhase = 0;
        }
    }


    // Event codes 0..9 are mapped onto the timer message ids
    public static int toMessageWhat(int event) {
        // Negative events and events of 10 or more pass through unchanged. Event 0 shares the
        // timer id, 1 the action id, 2 the ten-second id and 3 the timeout id.
        if (event >= 0) {
            int n;
            if (event < 0xA) {
                n = (event + 0x7F0000F3);
                event = n;
            }
        }
        return event;
    }


    public final void changeState(int nextState) {
        this.transitionTo(nextState, 0, null);
    }

    public final int dispatchEventPlain(int event) {
        return this.dispatchToStates(event, 0, null);
    }

    public final int dispatchEventArg(int event, int arg) {
        return this.dispatchToStates(event, arg, null);
    }


    // Checks whether the top byte of the state is 0x08; the argument is not used.
    public final boolean isFlagSet(int flag) {
        return 0x08000000 == (StateMachine.lowestByteMask(0x08000000) & this.state);
    }


    // Offers the event to each level from the deepest one upwards until one handles it
    public int dispatchToStates(int event, int arg, Object object) {
        // this.state is reread on every level, because a handler may change it.
        int currentStateMask = StateMachine.lowestByteMask(this.state);
        int startState = this.state;
        while (true) {
            // A zero masked state ends dispatch; with state 0 the mask is 0 and no level is
            // called.
            if ((this.state & currentStateMask) == 0) {
                return 0;
            }
            int result = 0;
            int partialState = this.state & currentStateMask;
            try {
                result = this.handleState(partialState, event, arg, object);
            }
            catch (Exception e) {
                LOG.errorf("%s.stateEvent(0x%08X, 0x%08X, %d, ...) failed for exception [%s]!", this.name, this.state & currentStateMask, event, arg, e.getMessage());
            }
            if (result != 0) {
                return result;
            }
            // A handler that switched state stops dispatch and reports 1 even though it returned
            // 0.
            if (startState != this.state) {
                return 1;
            }
            currentStateMask <<= 8;
        }
    }


    // Mask covering the lowest non-zero byte of the value and every byte above it
    public static int lowestByteMask(int value) {
        // Example: 0x00120000 gives 0xFFFF0000, and 0 gives 0.
        int stateMask = 0;
        if ((value & 0xFF) != 0) {
            stateMask = -1;
        } else if ((value & 0xFF00) != 0) {
            stateMask = 0xFFFFFF00;
        } else if ((value & 0xFF0000) != 0) {
            stateMask = 0xFFFF0000;
        } else if ((value & 0xFF000000) != 0) {
            stateMask = 0xFF000000;
        }
        return stateMask;
    }

    /**
     * Posts the event, with its arg and object, to be dispatched on the handler's thread.
     */
    public final boolean sendMessage(int event, int arg, Object object) {
        this.ensureHandler();
        return this.handler.sendMessage(this.handler.obtainMessage(StateMachine.toMessageWhat(event), arg, 0, object));
    }

    // The first argument is not used; the message id is always 0x500000.
    public final boolean sendEvent(int event, int arg, Object object) {
        this.ensureHandler();
        Message message = this.handler.obtainMessage(0x500000, arg, 0, object);
        if(message == null) return false;
        message.sendToTarget();
        return true;
    }
}
