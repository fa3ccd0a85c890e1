/*
 * Contract for a printer link: write sends raw bytes, and events come back through the
 * Notifier.Listener given to setCallback. The nested Listener lists what a link reports:
 * connection state, signal strength, write completion, and incoming text commands or parsed
 * Packets.
 */
package packet;

import com.dothantech.common.Notifier;

import printer.ExtendedPrinter;
import printer.Printer;

/**
 * A link to one printer, over BLE or USB.
 */
public interface DataChannel {
    void disconnect();

    /** The address of the connected device, or null. */
    String getAddress();

    /** Sends bytes to the printer; false when the link can't take them now. */
    boolean write(byte[] data, int offset, int length);

    boolean isSupported(ExtendedPrinter.PrinterParam param);

    void setCallback(Notifier.Listener callback);

    /** How the link sends: with high priority, the BLE link also watches the signal. */
    interface Sender {
        boolean setHighPriority(boolean serious);
    }

    /** What the link reports. */
    interface Listener {
        void notifyConnectionState(Printer.ConnectionState state);

        void reportRssi(int rssi);

        void notifyWriteDone(boolean success);

        void receiveCommand(String command);

        void receivePackage(Packet packet);
    }
}
