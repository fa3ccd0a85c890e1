/*
 * Adapts PrinterImpl to the StateMachine base: each state is handled by forwarding to
 * PrinterImpl.handleState, and each dispatch first notifies PrinterImpl before the base class
 * dispatches.
 */
package printer;

import app.core.StateMachine;

public final class PrinterDelegate extends StateMachine {
    public PrinterImpl printer;

    public PrinterDelegate(PrinterImpl printer, String name){
        super(name);
        this.printer = printer;
    }

    @Override
    public final int handleState(int state, int command, int paramInt, Object param) {
        return printer.handleState(state, command, paramInt, param);
    }

    @Override
    public final int dispatchToStates(int target, int command, Object param) {
        this.printer.onDispatchToStates(target, command, param);
        return super.dispatchToStates(target, command, param);
    }
}
