/*
 * Turns each Handler message into a state machine event.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

public final class StateMachineHandlerCallback implements Handler.Callback {
    public StateMachine stateMachine;

    public StateMachineHandlerCallback(StateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // The message's what, arg1 and obj become the event, the arg and the object.
        this.stateMachine.dispatchToStates(message.what, message.arg1, message.obj);
        // Returning true stops Handler from also calling its own handleMessage.
        return true;
    }
}
