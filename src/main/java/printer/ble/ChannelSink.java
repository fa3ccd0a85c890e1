/*
 * Connects the packet parser to the channel: commands and packages parsed from received bytes are
 * forwarded to the owning channel's receiveCommand and receivePackage.
 */
package printer.ble;

import packet.Packet;
import packet.PackageReader;

public final class ChannelSink extends PackageReader {
    public BleDataChannel channel;

    public ChannelSink(BleDataChannel channel) {
        super();
        this.channel = channel;
    }

    @Override
    public final void onCommand(String command) {
        channel.receiveCommand(command);
    }

    @Override
    public final void onPackage(Packet packet) {
        channel.receivePackage(packet);
    }
}
