/*
 * Closes a detached gatt on WorkerThread. Errors from close() are printed and ignored, and
 * GattCloseDoneTask is posted to the channel either way.
 */
package printer.ble;

import android.bluetooth.BluetoothGatt;

public final class GattCloseTask implements Runnable {
    public final BleDataChannel channel;
    public BluetoothGatt gatt;

    public GattCloseTask(BleDataChannel channel, BluetoothGatt gatt) {
        this.channel = channel;
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        try {
            gatt.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        channel.postRunnable(new GattCloseDoneTask(this));
    }
}
