/*
 * Runnable posted by BleScanCallback that reports one BLE discovery result to the printer as an
 * Info status, through notifyStatus and then dispatchStatus.
 */
package printer;

public final class BleFoundTask implements Runnable {
    public BleScanCallback callback;
    public ExtendedPrinter.PrinterAddressWithRssi result;

    public BleFoundTask(BleScanCallback callback, ExtendedPrinter.PrinterAddressWithRssi result){
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        // Checked again when the task runs, so a result is dropped if leScanCallback was cleared
        // after it was posted.
        if (callback.printer.leScanCallback != null) {
            callback.printer.notifyStatus(Printer.CallbackStatus.Info, result);
            callback.printer.dispatchStatus(Printer.CallbackStatus.Info, result);
        }

    }
}
