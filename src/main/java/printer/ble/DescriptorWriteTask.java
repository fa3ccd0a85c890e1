/*
 * Hands a descriptor write callback to the channel as GA_DESCRIPTOR when its gatt is still
 * current. handleDescriptorMessage ignores the status and moves on to the next descriptor.
 */
package printer.ble;

import android.bluetooth.BluetoothGatt;

public final class DescriptorWriteTask implements Runnable {
    public BleDataChannel.GattCallback callback;
    public BluetoothGatt gatt;
    public int status;

    public DescriptorWriteTask(BleDataChannel.GattCallback callback, BluetoothGatt gatt, int status) {
        this.callback = callback;
        this.gatt = gatt;
        this.status = status;
    }

    @Override
    public final void run() {
        if (callback.channel.isCurrentGatt(gatt)) {
            callback.channel.dispatchEventArg(BleDataChannel.GA_DESCRIPTOR, status);
        }
    }
}
