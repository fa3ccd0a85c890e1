/*
 * Broadcast receiver for classic Bluetooth discovery: found and name-changed broadcasts are turned
 * into PrinterAddressWithRssi values, with the RSSI taken from the intent, and handed to the
 * printer as SppFoundTask runnables. The printer's discoveryReceiver field acts as the on switch,
 * both here and again when the task runs.
 */
package printer;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bluetooth.BluetoothUtils;
import app.core.Logger;

public final class SppDiscoveryReceiver extends BroadcastReceiver {
    public final PrinterImpl printer;

    public SppDiscoveryReceiver(PrinterImpl printer){
        this.printer = printer;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive after discoveryReceiver has been cleared are ignored.
        if (printer.discoveryReceiver != null) {
            String action = intent.getAction();
            // Actions are compared ignoring case; a null action matches neither, and any other
            // action is ignored.
            if ((BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action)) || (BluetoothDevice.ACTION_NAME_CHANGED.equalsIgnoreCase(action))) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Logger logger = PrinterImpl.logger;
                if (logger.isVerbose() && (device != null)) {
                    logger.verbose(String.format("SPP discovery: %s, %s, %s", device.getName(), device.getAddress(), BluetoothUtils.getTypeName(device)));
                }

                // PrinterImpl.getRssi reads the signal strength from the same intent; a null
                // result from toPrinterAddress means nothing is posted.
                ExtendedPrinter.PrinterAddressWithRssi addressWithRssi = PrinterImpl.toPrinterAddress(device, PrinterImpl.getRssi(intent));
                if (addressWithRssi != null) {
                    printer.post(new SppFoundTask(this, addressWithRssi));
                }
            }
        }
    }
}
