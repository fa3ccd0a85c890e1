/*
 * Carries a changed characteristic value from the GATT callback to its BleDataChannel as a
 * GA_RECEIVE event when the task runs.
 */
package printer.ble;

import android.bluetooth.BluetoothGatt;

public final class CharacteristicChangedTask implements Runnable {
    public BleDataChannel.GattCallback callback;
    public BluetoothGatt gatt;
    public byte[] value;

    public CharacteristicChangedTask(BleDataChannel.GattCallback callback, BluetoothGatt gatt, byte[] value) {
        this.callback = callback;
        this.gatt = gatt;
        this.value = value;
    }

    @Override
    public final void run() {
        // A value from a GATT that is no longer the channel's current one is dropped.
        if (callback.channel.isCurrentGatt(gatt)) {
            callback.channel.dispatchEventObj(BleDataChannel.GA_RECEIVE, value);
        }
    }
}
