/*
 * Turns a connection-state callback into channel actions once the gatt is confirmed current. A
 * successful status dispatches GA_CONNECTED with the new state. A successful disconnect, or any
 * error status, calls disconnect(), which closes the gatt and returns the channel to S_START.
 */
package printer.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

public final class ConnectionStateTask implements Runnable {
    public BleDataChannel.GattCallback callback;
    public BluetoothGatt gatt;
    public int status;
    public int newState;

    public ConnectionStateTask(BleDataChannel.GattCallback callback, BluetoothGatt gatt, int status, int newState) {
        this.callback = callback;
        this.gatt = gatt;
        this.status = status;
        this.newState = newState;
    }

    @Override
    public final void run() {
        if (callback.channel.isCurrentGatt(gatt)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.channel.dispatchEventArg(BleDataChannel.GA_CONNECTED, newState);
                if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                    return;
                }
            }
            callback.channel.disconnect();
        }
    }
}
