/*
 * Tests PrinterImpl against a simulated BLE printer: connecting, printing bitmaps as framed
 * packets, a link dropping, cancelling, searching, and the value types that Printer and
 * ExtendedPrinter define. setUp clears the shared instance so each test gets a fresh PrinterImpl
 * whose callback is the recorder, and binds a ShadowPrinters to its connection. After that, events
 * holds the state changes in order and found holds the search results. frames parses everything
 * the printer received back into packets, using the length field in each frame header.
 */
package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Parcelable;

import com.dothantech.common.AppEnv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import packet.Packet;

@RunWith(RobolectricTestRunner.class)
public class PrinterImplTest {
    private static final String MAC = "DC:0D:30:00:00:02";

    private PrinterImpl printer;
    private ShadowPrinters shadowPrinter;
    private final RecordingCallback recorder = new RecordingCallback();
    private final List<String> events = recorder.events;
    private final List<Object> found = recorder.found;

    @Before
    public void setUp() {
        AppEnv.setContext(RuntimeEnvironment.getApplication());
        // Without this reset, getInstance would return the printer and connection left by an
        // earlier test.
        PrinterImpl.instance = null;
        printer = PrinterImpl.getInstance();
        printer.callback = recorder;
        // The simulated printer binds to this printer's connection, so it has to be made after the
        // instance.
        shadowPrinter = new ShadowPrinters("B50-2", MAC, BluetoothDevice.DEVICE_TYPE_LE, printer.connection);
    }

    private void connect() {
        // The boolean only says the attempt started; the Connected event confirms the link.
        assertTrue(printer.connect(new Printer.PrinterAddress("B50-2", MAC, Printer.ConnectType.BLE)));
        ShadowPrinters.await("the printer", () -> events.contains("Connected"));
        assertTrue(printer.isConnected());
    }

    /**
     * Gives background work a number of short rounds to run, so a test can check that nothing
     * further happens.
     */
    private static void runFor(int rounds) {
        for (int i = 0; i < rounds; i++) {
            ShadowPrinters.await("a round", () -> true);
            ShadowPrinters.sleep(5);
        }
    }

    private static BitmapProvider provider(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 1, Color.BLACK);
        return () -> Collections.singletonList(bitmap);
    }

    /** The frames in what the printer received. */
    private List<Packet> frames() throws Exception {
        byte[] bytes = shadowPrinter.written();
        List<Packet> packets = new ArrayList<>();
        for (int start = 0; start < bytes.length; ) {
            // Same framing as in LabelPrinterTest: a big-endian length in bytes 2 and 3, plus
            // Packet.OVERHEAD.
            int length = ((bytes[start + 2] & 0xff) << 8 | (bytes[start + 3] & 0xff)) + Packet.OVERHEAD;
            packets.add(Packet.parse(bytes, start, start + length));
            start += length;
        }
        return packets;
    }

    @Test
    public void connectsAndPrintsABitmap() throws Exception {
        connect();
        // Until the printer reports its parameters, the default DPI is used.
        assertEquals(PrinterImpl.DEFAULT_DPI, printer.printerParam.printerDPI);
        assertEquals(MAC, printer.getNfcInfo().deviceAddress);
        assertTrue(printer.printBitmaps(provider(16, 3), null));
        ShadowPrinters.await("the job", () -> events.contains("Success"));
        // The trailing Connected shows the printer returns to the connected state after the job
        // succeeds.
        assertEquals(Arrays.asList("Connecting", "Connected", "Printing", "StartCopy", "DataEnded", "Success", "Connected"), events);

        List<Packet> frames = frames();
        // Five frames: one start, one line per bitmap row (three), and one end.
        assertEquals(5, frames.size());
        assertEquals(PrinterImpl.CMD_PRINT_START, frames.get(0).getCommand());
        // The start data is bytes per line and then line count, each a big-endian short: 2 bytes
        // for 16 dots, and 3 lines.
        assertEquals(Arrays.toString(new byte[]{0, 2, 0, 3}), Arrays.toString(frames.get(0).getData()));
        assertEquals(Arrays.toString(new byte[]{(byte) 0x80, 0}), Arrays.toString(frames.get(1).getData()));
        assertEquals(Arrays.toString(new byte[]{0, 0x40}), Arrays.toString(frames.get(2).getData()));
        assertEquals(PrinterImpl.CMD_PRINT_END, frames.get(4).getCommand());

        // The printer reports its DPI and width.
        shadowPrinter.send(new Packet(PrinterImpl.CMD_PRINTER_PARAM, new byte[]{0x01, 0x2C, 0x03, (byte) 0x60}).getBytes());
        ShadowPrinters.await("the param", () -> printer.printerParam.printerDPI == 300);
        assertEquals(864, printer.printerParam.printerWidth);
    }

    @Test
    public void theLinkDroppingMidJobFailsIt() {
        connect();
        // A 400 by 400 bitmap keeps the job copying long enough for the link to drop in the middle
        // of it.
        assertTrue(printer.printBitmaps(provider(400, 400), null));
        ShadowPrinters.await("the copy", () -> events.contains("StartCopy"));
        shadowPrinter.dropLink();
        ShadowPrinters.await("the drop", () -> events.contains("Disconnected"));
        // The drop fails the job and closes the printer, so the DataEnded event never comes and a
        // new print is refused.
        assertTrue(events.contains("Failed"));
        assertFalse(events.contains("DataEnded"));
        assertFalse(printer.isOpen());
        assertFalse(printer.printBitmaps(provider(16, 3), null));
    }

    @Test
    public void cancelStopsAJob() {
        connect();
        assertTrue(printer.printBitmaps(provider(400, 400), null));
        ShadowPrinters.await("the copy", () -> events.contains("StartCopy"));
        printer.cancel();
        ShadowPrinters.await("the cancel", () -> events.contains("Failed"));
        // The chunk on the way is finished; no other is sent.
        runFor(50);
        int sent = shadowPrinter.written().length;
        runFor(50);
        assertEquals(sent, shadowPrinter.written().length);
        // A full job is 400 lines of 50 data bytes plus 5 frame bytes, about 400 * 55 bytes, so a
        // smaller count shows the job stopped early.
        assertTrue(sent < 400 * 55);
        assertFalse(events.contains("DataEnded"));
        // Cancelling ends the job but keeps the link up.
        assertTrue(printer.isConnected());
    }

    @Test
    public void searchReportsPrintersAndSppIsRefused() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The search listens both for BLE scan results and for classic discovery broadcasts, and
        // the test feeds one device through each.
        assertTrue(printer.startSearch(RuntimeEnvironment.getApplication(), printer.callback));
        ShadowPrinters.await("the scan", () -> shadowOf(adapter).getLeScanCallbacks().size() == 1);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(shadowPrinter.device, -40, new byte[0]);
        BluetoothDevice classic = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(classic).setName("T10");
        shadowOf(classic).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // A classic-only device arrives through the ACTION_FOUND broadcast, with its RSSI as a
        // short.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, classic).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -70));
        ShadowPrinters.await("two printers", () -> found.size() == 2);
        // Each result keeps the RSSI it was found with, and the classic-only device is typed SPP.
        assertEquals("Info PrinterAddress [shownName=B50-2, macAddress=" + MAC + ", addressType=BLE, rssi=-40]", found.get(0));
        assertEquals("Info PrinterAddress [shownName=T10, macAddress=00:11:22:33:44:55, addressType=SPP, rssi=-70]", found.get(1));

        // The search stops by itself.
        ShadowPrinters.await("the end of the search", () -> printer.leScanCallback == null && printer.discoveryReceiver == null);
        // Once the search ends, the scan callback is no longer registered with the adapter.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // Connecting to an SPP address is refused outright and leaves the printer closed.
        assertFalse(printer.connect(new Printer.PrinterAddress("T10", "00:11:22:33:44:55", Printer.ConnectType.SPP)));
        assertFalse(printer.isOpen());
    }

    @Test
    public void finderFindsBondedPrintersByName() {
        // Lookup goes by bonded device name, ignoring case, and the shorter name B50 matches too;
        // Q1 matches nothing.
        assertEquals(MAC, Printer.PrinterFinder.findPrinter("b50-2").macAddress);
        assertEquals(Printer.ConnectType.BLE, Printer.PrinterFinder.findPrinter("B50").addressType);
        assertEquals(1, Printer.PrinterFinder.listPrinters(null).size());
        assertNull(Printer.PrinterFinder.findPrinter("Q1"));
        assertTrue(Printer.PrinterFinder.isSameAddress(MAC.toLowerCase(), MAC));
    }

    @Test
    public void valueTypesFollowTheirRules() {
        // Codes map to connect types and back, and a null type gives code 0.
        assertEquals(Printer.ConnectType.BLE, Printer.ConnectType.fromCode(0x14));
        assertEquals(Printer.ConnectType.DUAL, Printer.ConnectType.fromCode(0xff));
        assertEquals(Printer.ConnectType.WiFi, Printer.ConnectType.fromCode(0xf3));
        assertEquals(Printer.ConnectType.USB, Printer.ConnectType.fromCode(0xf8));
        assertEquals(Printer.ConnectType.SPP, Printer.ConnectType.fromCode(0xf9));
        assertEquals(0x14, Printer.ConnectType.toCode(Printer.ConnectType.BLE));
        assertEquals(0, Printer.ConnectType.toCode(null));

        Printer.PrinterAddress a = new Printer.PrinterAddress("A", "aa:bb:cc:dd:ee:ff", Printer.ConnectType.BLE);
        // Equality uses the MAC address, ignoring case, together with the connect type, not the
        // shown name; hashCode agrees, so the set keeps a single entry.
        assertEquals(a, new Printer.PrinterAddress("other", "AA:BB:CC:DD:EE:FF", Printer.ConnectType.BLE));
        assertEquals(1, new HashSet<>(Arrays.asList(a, new Printer.PrinterAddress("AA:BB:CC:DD:EE:FF", Printer.ConnectType.BLE))).size());
        assertNotEquals(a, new Printer.PrinterAddress("A", "aa:bb:cc:dd:ee:ff", Printer.ConnectType.DUAL));
        // Two addresses with no MAC never compare equal, even when every field matches.
        assertNotEquals(new Printer.PrinterAddress("A", null, Printer.ConnectType.BLE), new Printer.PrinterAddress("A", null, Printer.ConnectType.BLE));
        ExtendedPrinter.PrinterAddressWithRssi near = new ExtendedPrinter.PrinterAddressWithRssi(a, Printer.ConnectType.BLE, -40);
        // An address with an RSSI equals the plain address it wraps, but two with different or
        // missing RSSI values differ.
        assertEquals(near, a);
        assertNotEquals(near, new ExtendedPrinter.PrinterAddressWithRssi(a, Printer.ConnectType.BLE, -80));
        assertNotEquals(near, new ExtendedPrinter.PrinterAddressWithRssi(a, Printer.ConnectType.BLE, null));

        // The payload is built with 0xAA as its first byte and 0xBB as its last, the length less 3
        // at byte 1, six address bytes from byte 2, the type at 10, the DPI at 11, the width in
        // bytes 13 and 14, the connect code at 15 and the name from byte 24.
        byte[] payload = new byte[30];
        payload[0] = (byte) 0xAA;
        payload[1] = (byte) (payload.length - 3);
        for (int i = 0; i < 6; i++) {
            payload[2 + i] = (byte) (i + 1);
        }
        payload[10] = 5;
        payload[11] = (byte) 203;
        payload[13] = (byte) 0x40;
        payload[14] = 1;
        payload[15] = 0x14;
        System.arraycopy("B50".getBytes(), 0, payload, 24, 3);
        payload[payload.length - 1] = (byte) 0xBB;
        Printer.NfcInfo info = Printer.NfcInfo.fromIntent(tag(payload));
        // The address bytes are read in reverse, so 1 to 6 gives 06:05:04:03:02:01.
        assertEquals("06:05:04:03:02:01", info.deviceAddress);
        assertEquals("B50", info.deviceName);
        assertEquals(5, info.deviceType);
        assertEquals(203, info.deviceDPI);
        // The width is read low byte first: 0x40 and 1 give 0x140.
        assertEquals(0x140, info.deviceWidth);
        assertEquals(Printer.ConnectType.BLE, info.toAddress().addressType);
        assertEquals(info, info.clone());
        // Without the closing byte the payload is rejected, and fromIntent returns null.
        payload[payload.length - 1] = 0;
        assertNull(Printer.NfcInfo.fromIntent(tag(payload)));

        ExtendedPrinter.PrinterParam param = new ExtendedPrinter.PrinterParam(1, "B50", "1.0", "2.0", "aa", 0x14, 203, 384, 5, 15, 3,
                2, 5, 1, 3, 0, 10, 0, new int[]{1, 2}, null, null, "m", "s", "d", 0, 0, 0, 1, 0);
        // The clone is equal to the original but independent, so changing its DPI leaves the
        // original at 203.
        ExtendedPrinter.PrinterParam copy = param.clone();
        assertEquals(param, copy);
        copy.printerDPI = 300;
        assertNotEquals(param, copy);
        assertEquals(203, param.printerDPI);
        int[] gaps = {7};
        // The setter keeps its own copy, so changing the caller's array afterwards has no effect.
        param.setSupportedGapTypes(gaps);
        gaps[0] = 8;
        assertEquals(7, param.supportedGapTypes[0]);
        // With the arguments given here, the languages array comes out empty rather than null.
        assertEquals(0, param.supportedLanguages.length);
    }

    private static Intent tag(byte[] payload) {
        // The payload is wrapped in a MIME NDEF record inside the NDEF messages extra of an
        // intent, so fromIntent can read it from there.
        NdefMessage message = new NdefMessage(NdefRecord.createMime("application/x-printer", payload));
        return new Intent().putExtra("android.nfc.extra.NDEF_MESSAGES", new Parcelable[]{message});
    }
}
