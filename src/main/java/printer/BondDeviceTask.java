/*
 * Runnable that starts bonding with a Bluetooth device through BluetoothUtils.bondDevice, using
 * the context held by the printer's connection.
 */
package printer;

import android.bluetooth.BluetoothDevice;

import bluetooth.BluetoothUtils;

public final class BondDeviceTask implements Runnable {
    public PrinterImpl printer;
    public BluetoothDevice device;

    public BondDeviceTask(PrinterImpl printer, BluetoothDevice device){
        this.printer = printer;
        this.device = device;
    }

    @Override
    public final void run() {
        BluetoothUtils.bondDevice(device, printer.connection.context);
    }
}
