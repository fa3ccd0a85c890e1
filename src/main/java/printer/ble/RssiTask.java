/*
 * Forwards an RSSI read result when its gatt is still current. The status goes in arg and the
 * reading goes in obj, boxed as an Integer, where handleMonitorMessage checks its type.
 */
package printer.ble;

import android.bluetooth.BluetoothGatt;

public final class RssiTask implements Runnable {
    public BleDataChannel.GattCallback callback;
    public BluetoothGatt gatt;
    public int status, rssi;

    public RssiTask(BleDataChannel.GattCallback callback, BluetoothGatt gatt, int status, int rssi) {
        this.callback = callback;
        this.gatt = gatt;
        this.status = status;
        this.rssi = rssi;
    }

    @Override
    public final void run() {
        if (callback.channel.isCurrentGatt(gatt)) {
            callback.channel.dispatchToStates(BleDataChannel.GA_RSSI, status, rssi);
        }
    }
}
