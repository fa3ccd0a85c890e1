/*
 * Runnable that calls PrinterImpl.open with a stored target string and connection state when it
 * runs.
 */
package printer;

public final class OpenTask implements Runnable {
    public PrinterImpl printer;
    public String target;
    public Printer.ConnectionState state;

    public OpenTask(PrinterImpl printer, String target, Printer.ConnectionState state){
        this.printer = printer;
        this.target = target;
        this.state = state;
    }

    @Override
    public final void run() {
        this.printer.open(this.target, this.state);
    }
}
