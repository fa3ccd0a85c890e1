/*
 * Completes ConnectTask on the channel side. A null gatt means connectGatt failed, so the channel
 * resets and reports Disconnected. Otherwise device, gatt and a chunkSize of 20 are stored under
 * the channel's lock, and from then on isCurrentGatt lets this connection's callbacks through.
 */
package printer.ble;

import android.bluetooth.BluetoothGatt;
import printer.Printer;

public final class GattReadyTask implements Runnable {
    public ConnectTask connectTask;
    public BluetoothGatt gatt;

    public GattReadyTask(ConnectTask connectTask, BluetoothGatt gatt) {
        this.connectTask = connectTask;
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        if (gatt == null) {
            connectTask.channel.changeState(BleDataChannel.S_START);
            connectTask.channel.notifyConnectionState(Printer.ConnectionState.Disconnected);
            return;
        }

        synchronized (connectTask.channel) {
            connectTask.channel.device = connectTask.device;
            connectTask.channel.gatt = gatt;
            connectTask.channel.chunkSize = 20;
        }
    }
}
