/*
 * Applies a negotiated MTU to its BleDataChannel and passes the result on as a GA_MTU event when
 * the task runs.
 */
package printer.ble;

import android.bluetooth.BluetoothGatt;

public final class MtuChangedTask implements Runnable {
    public BleDataChannel.GattCallback callback;
    public BluetoothGatt gatt;
    public int mtu;
    public int status;

    public MtuChangedTask(BleDataChannel.GattCallback callback, BluetoothGatt gatt, int mtu, int status) {
        this.callback = callback;
        this.gatt = gatt;
        this.mtu = mtu;
        this.status = status;
    }

    @Override
    public final void run() {
        // Results for a GATT that is no longer current are dropped.
        if (callback.channel.isCurrentGatt(gatt)) {
            // A write carries the MTU less the 3-byte ATT header.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.channel.chunkSize = mtu - 3;
            }
            // The status goes out even on failure, when chunkSize keeps its earlier value; an MTU
            // of 23 gives 20-byte writes.
            callback.channel.dispatchEventArg(BleDataChannel.GA_MTU, status);
        }
    }
}
