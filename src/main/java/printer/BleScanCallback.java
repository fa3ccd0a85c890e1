/*
 * Receives BLE scan results, turns each device and RSSI into a PrinterAddressWithRssi through
 * PrinterImpl.toPrinterAddress, and posts a BleFoundTask to the printer instead of reporting from
 * inside the scan callback. Results arriving while the printer's leScanCallback field is null are
 * ignored.
 */
package printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import bluetooth.BluetoothUtils;
import app.core.Logger;

public final class BleScanCallback implements BluetoothAdapter.LeScanCallback {
    public final PrinterImpl printer;

    public BleScanCallback(PrinterImpl printer){
        this.printer = printer;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (printer.leScanCallback != null) {
            Logger logger = PrinterImpl.logger;
            // Logging happens only at verbose level and only when a device is present.
            if (logger.isVerbose() && (device != null)) {
                logger.verbose(String.format("BLE discovery: %s, %s, %s", device.getName(), device.getAddress(), BluetoothUtils.getTypeName(device)));
            }

            ExtendedPrinter.PrinterAddressWithRssi addressWithRssi = PrinterImpl.toPrinterAddress(device, rssi);
            // When toPrinterAddress yields null, the device is skipped and nothing is posted.
            if (addressWithRssi != null) {
                printer.post(new BleFoundTask(this, addressWithRssi));
            }
        }

    }
}
