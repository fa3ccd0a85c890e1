/*
 * Background loop that polls a UsbReader's input endpoint, hands each nonempty read to onData, and
 * reports a disconnect when anything is thrown.
 */
package printer.usb;

public final class ReadThread extends Thread {
    public UsbReader reader;

    public ReadThread(UsbReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public final void run() {
        try {
            int maxPacketSize = reader.endpoint.getMaxPacketSize();
            // Each read fills at most one maximum-size packet; 64 bytes is used when the endpoint
            // reports no positive size.
            byte[] buffer = new byte[(maxPacketSize > 0 ? maxPacketSize : 64)];
            int length;
            while (true) {
                // A 20 ms timeout keeps each call short. Zero or negative results (timeout or
                // failure) are skipped, and the loop ends only through a thrown exception.
                length = reader.readPacket(buffer, 20);
                if (length > 0) {
                    reader.onData(buffer, length);
                }
            }
        } catch (Throwable ex) {
            UsbDataChannel.log.info("readData() exception!");
            reader.onDisconnected();
        }
    }
}
