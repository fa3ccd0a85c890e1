/*
 * Runnable that hands one packet to PrinterImpl.processPacket when the printer runs it.
 */
package printer;

import packet.Packet;

public final class ConnectTask implements Runnable {
    public PrinterImpl printer;
    public Packet packet;

    public ConnectTask(PrinterImpl printer, Packet packet){
        this.printer = printer;
        this.packet = packet;
    }

    @Override
    public final void run() {
        this.printer.processPacket(this.packet);
    }
}
