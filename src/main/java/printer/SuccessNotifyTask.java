/*
 * Runnable that sends EV_JOB_RESULT to the printer's event machine with an integer argument of 1
 * and CallbackStatus.Success.
 */
package printer;

public final class SuccessNotifyTask implements Runnable {
    public PrinterImpl printer;

    public SuccessNotifyTask(PrinterImpl printer){
        this.printer = printer;
    }

    @Override
    public final void run() {
        printer.eventMachine.sendMessage(PrinterImpl.EV_JOB_RESULT, 1, Printer.CallbackStatus.Success);

    }
}
