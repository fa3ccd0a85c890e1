/*
 * Reader bound to a UsbDataChannel: it unwraps incoming bytes and forwards parsed packets, text
 * commands and disconnects to that channel. For HID interfaces each read is a report whose first
 * byte marks its kind. Other interfaces pass the raw bytes straight to the parser.
 */
package printer.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import app.core.StringUtil;
import packet.Packet;
import printer.Printer;

public final class UsbChannelReader extends UsbReader {
    public UsbDataChannel channel;

    public UsbChannelReader(UsbDataChannel channel, UsbDeviceConnection connection, UsbEndpoint endpoint) {
        super(connection, endpoint);
        this.channel = channel;
    }

    @Override
    public final void onPackage(Packet packet) {
        channel.receivePackage(packet);
    }

    @Override
    public final void onCommand(String command) {
        channel.receiveCommand(command);
    }

    @Override
    public final void onDisconnected() {
        channel.notifyConnectionState(Printer.ConnectionState.Disconnected);
    }

    @Override
    public final void onData(byte[] data, int length) {
        if (channel.deviceClass == UsbConstants.USB_CLASS_HID) {
            if (length >= 2) {
                // Report id 30 carries data, framed as in UsbDataChannel.write: byte 1 is the
                // payload length, clamped to what was actually read. Example: 10 bytes read with a
                // declared length of 20 pass only the 8 bytes from index 2.
                if (data[0] == 30) {
                    int packetLength = data[1] & 255;
                    if (packetLength > length - 2) {
                        packetLength = length - 2;
                    }
                    callback.receiveRange(data, 2, packetLength);
                    return;
                }
                // Ids 16 to 29 are device log lines on channel id minus 16, so id 18 logs as
                // DEVLOG-2; any other id is dropped.
                if (data[0] >= 16 && data[0] < 30) {
                    UsbDataChannel.log.info("DEVLOG-" + (data[0] - 16) + " " + StringUtil.readCString(data, 2, length));
                }
            }
        } else {
            callback.receiveRange(data, 0, length);
        }
    }
}
