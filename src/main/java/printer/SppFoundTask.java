/*
 * Runnable posted by SppDiscoveryReceiver that reports one classic discovery result as an Info
 * status, through notifyStatus and then dispatchStatus.
 */
package printer;

public final class SppFoundTask implements Runnable {
    public SppDiscoveryReceiver receiver;
    public ExtendedPrinter.PrinterAddressWithRssi result;

    public SppFoundTask(SppDiscoveryReceiver receiver, ExtendedPrinter.PrinterAddressWithRssi result){
        this.receiver = receiver;
        this.result = result;
    }

    @Override
    public final void run() {
        // Checked again when the task runs, so results posted before discoveryReceiver was cleared
        // are dropped.
        if (receiver.printer.discoveryReceiver != null) {
            receiver.printer.notifyStatus(Printer.CallbackStatus.Info, result);
            receiver.printer.dispatchStatus(Printer.CallbackStatus.Info, result);
        }
    }
}
