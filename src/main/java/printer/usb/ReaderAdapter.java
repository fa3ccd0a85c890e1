package printer.usb;

import packet.PackageReader;
import packet.Packet;

/**
 * Bridges parsed traffic back to the reader: packets go to onMessage, text lines to onError.
 */
public final class ReaderAdapter extends PackageReader {
    public UsbReader reader;

    public ReaderAdapter(UsbReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onPackage(Packet packet) {
        reader.onMessage(packet);
    }

    @Override
    public final void onCommand(String line) {
        reader.onError(line);
    }
}
