/*
 * Base for endpoint readers. Building one starts a ReadThread that polls the endpoint through
 * readPacket and feeds each read to the subclass's onData. The subclass pushes bytes into
 * callback, a ReaderAdapter whose parsed packets and text lines come back through onPackage and
 * onCommand. The thread calls onDisconnected when a read throws.
 */
package printer.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.dothantech.common.EventHub;

import packet.Packet;
import packet.PackageReader;

public abstract class UsbReader {
    public UsbDeviceConnection connection;
    public final UsbEndpoint endpoint;
    public final PackageReader callback;

    public UsbReader(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this(connection, endpoint, 8);
    }

    /**
     * The thread starts before this constructor returns, so reading begins at once; the default
     * priority 8 is above Thread.NORM_PRIORITY of 5.
     */
    public UsbReader(UsbDeviceConnection connection, UsbEndpoint endpoint, int priority) {
        this.callback = new ReaderAdapter(this);
        this.connection = connection;
        this.endpoint = endpoint;
        ReadThread thread = new ReadThread(this);
        thread.setPriority(priority);
        thread.start();
    }

    public abstract void onPackage(Packet packet);

    public abstract void onCommand(String command);

    public abstract void onDisconnected();

    public abstract void onData(byte[] data, int length);

    /**
     * Hands an event to the parser's handleEvent; UsbDataChannel.setCallback passes its callback
     * through here.
     */
    public final void send(EventHub.Event msg) {
        callback.handleEvent(msg);
    }

    public final int readPacket(byte[] buffer, int timeout) {
        // Reads up to the whole buffer within the timeout in ms. A negative result means timeout
        // or failure.
        return connection.bulkTransfer(endpoint, buffer, buffer.length, timeout);
    }
}
