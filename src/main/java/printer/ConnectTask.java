package printer;

import packet.Packet;

public final class ConnectTask implements Runnable {
    public PrinterImpl printer;
    public Packet listener;

    public ConnectTask(PrinterImpl printer, Packet listener){
        this.printer = printer;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Hands the packet to processPacket on whichever thread runs this task.
        this.printer.processPacket(this.listener);
    }
}
