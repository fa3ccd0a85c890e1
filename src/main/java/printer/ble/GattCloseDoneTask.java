/*
 * The last step of disconnect(), run after GattCloseTask has closed the gatt. It puts the channel
 * back in S_START and reports Disconnected.
 */
package printer.ble;

import printer.Printer;

public final class GattCloseDoneTask implements Runnable {
    public GattCloseTask closeTask;

    public GattCloseDoneTask(GattCloseTask closeTask) {
        this.closeTask = closeTask;
    }

    @Override
    public final void run() {
        closeTask.channel.changeState(BleDataChannel.S_START);
        closeTask.channel.notifyConnectionState(Printer.ConnectionState.Disconnected);
    }
}
