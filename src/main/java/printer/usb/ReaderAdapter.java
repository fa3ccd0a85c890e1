package printer.usb;

import packet.PackageReader;
import packet.Packet;

/**
 * Bridges parsed traffic back to the reader: packets go to onPackage, text lines to onCommand.
 */
public final class ReaderAdapter extends PackageReader {
    public UsbReader reader;

    public ReaderAdapter(UsbReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onPackage(Packet packet) {
        reader.onPackage(packet);
    }

    @Override
    public final void onCommand(String line) {
        reader.onCommand(line);
    }
}
