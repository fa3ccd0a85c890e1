/*
 * Runs on WorkerThread to open the GATT connection with autoConnect off and a callback bound to
 * the channel. It then posts the result back to the channel as a GattReadyTask, even when the
 * result is null.
 */
package printer.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public final class ConnectTask implements Runnable {
    public final BleDataChannel channel;
    public final BluetoothDevice device;

    public ConnectTask(BleDataChannel channel, BluetoothDevice device) {
        this.channel = channel;
        this.device = device;
    }

    @Override
    public final void run() {
        final BluetoothGatt gatt = device.connectGatt(channel.context, false, channel.new GattCallback());
        channel.postRunnable(new GattReadyTask(this, gatt));
    }
}
