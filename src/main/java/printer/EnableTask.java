/*
 * Runnable that calls setEnabled(true) on the printer when run.
 */
package printer;

public final class EnableTask implements Runnable {
    public PrinterImpl printer;

    public EnableTask(PrinterImpl printer){
        this.printer = printer;
    }

    @Override
    public final void run() {
        printer.setEnabled(true);
    }
}
