/*
 * Runnable that sends EV_SHOW_STATUS to the printer's state machine, but only while AppState
 * reports the app as anything other than Visible.
 */
package printer;

import com.dothantech.common.AppState;

public final class ShowStatusTask implements Runnable {
    public PrinterImpl printer;

    public ShowStatusTask(PrinterImpl printer){
        this.printer = printer;
    }

    @Override
    public final void run() {
        if (AppState.getVisibility() != AppState.Visibility.Visible) {
            this.printer.stateMachine.sendEmptyMessage(PrinterImpl.EV_SHOW_STATUS);
        }
    }
}
