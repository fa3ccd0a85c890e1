/*
 * Collects printer callbacks as strings for tests to check. Connection-state and print-result
 * reports go into one shared events list as enum names, in the order they arrive. onStatus reports
 * go into found, and the other callbacks do nothing. Both lists are synchronized, so adds from
 * callback threads and reads from the test thread don't corrupt them.
 */
package printer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import packet.PacketWriter;

/** Records the names of the states and job results the printer reports, and what a search finds. */
public class RecordingCallback implements ExtendedPrinter.ExtendedCallback {
    /**
     * State names and copy-status names share one list, so a test can check their order against
     * each other.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<Object> found = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onAdapterStateChanged(Printer.BluetoothState state, Object obj) {
    }

    @Override
    public void onNfcInfo(Printer.PrinterAddress address, Printer.NfcInfo nfcInfo) {
    }

    @Override
    public void onPrintResult(Printer.PrinterAddress address, Object taskTag, Printer.CopyStatus status, Object param) {
        events.add(status.name());
    }

    @Override
    public void onStateChanged(Printer.PrinterAddress address, Printer.ConnectionState state) {
        events.add(state.name());
    }

    @Override
    public void onResult(PacketWriter.BufferChain buffer, Printer.CallbackStatus callbackState) {
    }

    @Override
    public void onStatus(Printer.CallbackStatus callbackStatus, Object extra) {
        // The status and the extra are joined by a space; a null extra shows as the text null
        // after the status.
        found.add(callbackStatus + " " + extra);
    }

    @Override
    public void onDeviceStatus(Printer.PrinterAddress addr, Printer.CallbackStatus status) {
    }

    @Override
    public void onDeviceEvent(Printer.PrinterAddress addr, Printer.CallbackStatus status) {
    }

    @Override
    public void onParamChanged(Printer.PrinterAddress addr, ExtendedPrinter.PrinterParam oldParam, ExtendedPrinter.PrinterParam newParam) {
    }
}
