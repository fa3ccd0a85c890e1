/*
 * Tests the layer beneath PrinterImpl: framing packets, parsing a byte stream back into packets
 * and text commands, filling fixed buffers and chunk chains for writing, and the BLE and USB data
 * channels. Collector and TestChannel subclass the reader and the BLE channel only to record, in
 * order and as strings, what those hand on. The BLE tests run the channel against a simulated
 * device from ShadowPrinters. The USB test builds a device description by hand and relies on
 * Robolectric's USB shadows.
 */
package printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;

import app.core.StateMachineHandlerCallback;

import com.dothantech.common.AppEnv;

import java.io.InvalidObjectException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import packet.PackageReader;
import packet.Packet;
import packet.PacketWriter;
import printer.ble.BleDataChannel;
import printer.usb.UsbDataChannel;

@RunWith(RobolectricTestRunner.class)
public class PrinterTransportTest {
    private static final String MAC = "DC:0D:30:00:00:01";

    @Before
    public void setUp() {
        // The shared environment needs the application context before any channel is made.
        AppEnv.setContext(RuntimeEnvironment.getApplication());
    }

    /** Records what the reader hands on. */
    static class Collector extends PackageReader {
        final List<String> got = new ArrayList<>();

        @Override
        public void onPackage(Packet pack) {
            got.add("packet " + pack.getCommand() + " " + Arrays.toString(pack.getData()));
        }

        @Override
        public void onCommand(String cmd) {
            got.add("command " + cmd);
        }
    }

    /** Records what the link reports. */
    static class TestChannel extends BleDataChannel {
        /**
         * Synchronized because the channel reports from its handler thread while await polls the
         * list from the test thread.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        TestChannel(Context context) {
            super(context);
        }

        @Override
        public void notifyConnectionState(Printer.ConnectionState state) {
            events.add(state.name());
        }

        /**
         * RSSI reports are ignored; no test checks them.
         */
        @Override
        public void reportRssi(int rssi) {
        }

        @Override
        public void notifyWriteDone(boolean success) {
            events.add("written " + success);
        }

        @Override
        public void receiveCommand(String command) {
            events.add("command " + command);
        }

        @Override
        public void receivePackage(Packet packet) {
            events.add("packet " + packet.getCommand());
        }
    }

    @Test
    public void packetsRoundTripThroughTheReader() throws Exception {
        Packet packet = new Packet((byte) 0x11, new byte[]{1, 2, 3});
        // Three data bytes plus five bytes of framing give a length of 8.
        assertEquals(8, packet.getLength());
        assertEquals(Packet.START_BYTE, packet.getBytes()[0]);

        Collector reader = new Collector();
        // Fed one byte at a time, the reader still assembles the frame.
        for (byte b : packet.getBytes()) {
            reader.receiveByte(b);
        }
        // The buffer holds the same frame, then a 5-byte frame with no data, then a newline. The
        // first call stops inside the first header, so the reader must carry a partial frame from
        // one call to the next. The second call's last argument is a count, so 4 + 9 reaches byte
        // 12 and the newline is never fed.
        byte[] two = new byte[packet.getLength() + 6];
        System.arraycopy(packet.getBytes(), 0, two, 0, packet.getLength());
        System.arraycopy(new Packet((byte) 0x12).getBytes(), 0, two, packet.getLength(), 5);
        two[two.length - 1] = '\n';
        reader.receiveRange(two, 0, 4);
        reader.receiveRange(two, 4, two.length - 5);
        // Text ending in CR LF comes out as a command without the line ending.
        reader.receiveBytes(new byte[]{'O', 'K', '\r', '\n'});
        assertEquals(Arrays.asList("packet 17 [1, 2, 3]", "packet 17 [1, 2, 3]", "packet 18 []", "command OK"), reader.got);

        // A frame with a bad check is dropped, input is ignored for a second, then text arrives.
        byte[] bad = packet.getBytes().clone();
        // Flipping one bit of the last byte makes the check fail.
        bad[bad.length - 1] ^= 1;
        reader.got.clear();
        reader.receiveBytes(bad);
        reader.receiveBytes(new byte[]{'X', '\n'});
        // The X line arrives inside the ignore period and is lost; 1.1 seconds of main looper time
        // ends that period before READY is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        reader.receiveBytes(new byte[]{'R', 'E', 'A', 'D', 'Y', '\n'});
        assertEquals(Collections.singletonList("command READY"), reader.got);

        // Four bytes are not a whole frame, so parse returns null rather than throwing.
        assertNull(Packet.parse(packet.getBytes(), 0, 4));
        try {
            // A length field of 0xFFFF is over the limit, which throws InvalidObjectException
            // instead of returning null.
            Packet.parse(new byte[]{Packet.START_BYTE, 1, (byte) 0xFF, (byte) 0xFF}, 0, 4);
            throw new AssertionError("a length over the frame limit must be refused");
        } catch (InvalidObjectException expected) {
        }
        // The boolean picks the byte order of the short: true is big-endian and false
        // little-endian.
        assertArrayEquals(new byte[]{0x12, 0x34}, new Packet((byte) 1, (short) 0x1234, true).getData());
        assertArrayEquals(new byte[]{0x34, 0x12}, new Packet((byte) 1, (short) 0x1234, false).getData());
    }

    @Test
    public void writersFillChainAndRefuseOverflow() {
        // In a 12-byte writer the short becomes a 7-byte frame (2 data bytes plus 5). With false,
        // its low byte 0x02 lands at index 4, right after the 4-byte header.
        PacketWriter writer = new PacketWriter(12);
        assertTrue(writer.putByteShort((byte) 5, (short) 0x0102, false));
        assertEquals(7, writer.getPosition());
        assertEquals(2, writer.buffer[4]);
        // A 6-byte frame doesn't fit in the 5 bytes left, so it is refused and the position stays
        // at 7.
        assertFalse(writer.putByteArray((byte) 6, new byte[1]));
        assertEquals(7, writer.getPosition());
        // A frame with no data takes exactly the 5 bytes that remain.
        assertTrue(writer.putByte((byte) 7));
        assertEquals(0, writer.getRemaining());

        PacketWriter.BufferChain chain = new PacketWriter.BufferChain();
        assertTrue(chain.isEmpty());
        for (int i = 0; i < 3; i++) {
            // 395 data bytes plus 5 framing bytes make each packet 400 bytes.
            assertTrue(chain.appendPacket(new Packet((byte) 1, new byte[395])));
        }
        // 400-byte packets: two fit a 1000-byte chunk, the third starts a new one.
        assertEquals(2, chain.countChunks());
        assertEquals(1200, chain.totalSize());
        // The head chunk holds the first two packets, which is 800 bytes.
        assertEquals(800, chain.getHead().getPosition());
        // Appending zero bytes is refused.
        assertFalse(chain.appendBytes(new byte[0], 0));

        PacketWriter.BufferChunk tail = new PacketWriter.BufferChunk(new byte[]{9, 8}, 2);
        PacketWriter.BufferChunk head = new PacketWriter.BufferChunk(new byte[]{1}, 1, tail);
        assertEquals(tail, head.getNext());
        assertEquals(9, tail.buffer[0]);
        assertEquals(2, tail.getPosition());
    }

    @Test
    public void bleChannelComesUpAndWritesInChunks() {
        HandlerThread thread = new HandlerThread("test-channel");
        thread.start();
        TestChannel channel = new TestChannel(RuntimeEnvironment.getApplication());
        // The handler runs the channel's state machine on its own thread, so every call into the
        // channel is posted to it.
        channel.handler = new Handler(thread.getLooper(), new StateMachineHandlerCallback(channel));
        ShadowPrinters printer = new ShadowPrinters("B50", MAC, BluetoothDevice.DEVICE_TYPE_LE, channel);

        channel.handler.post(() -> channel.connectDevice(MAC));
        ShadowPrinters.await("the link", () -> channel.events.contains("Connected"));
        // The link reports an intermediate Connected2 between Connecting and the final Connected.
        assertEquals(Arrays.asList("Connecting", "Connected2", "Connected"), channel.events);
        // The first MTU asked for is granted, so a write carries it less 3.
        assertEquals(BleDataChannel.mtuSteps[0] - 3, channel.chunkSize);
        assertEquals(MAC, channel.getAddress());

        byte[] data = new byte[500];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // This sends 400 bytes from offset 100, through to the end of the array, in writes of
        // chunkSize; the printer must receive bytes 100 to 499 in order.
        channel.handler.post(() -> assertTrue(channel.write(data, 100, 400)));
        ShadowPrinters.await("the write", () -> channel.events.contains("written true"));
        assertArrayEquals(Arrays.copyOfRange(data, 100, 500), printer.written());

        // What the printer sends arrives as packets.
        printer.send(new Packet((byte) 0x20, (byte) 1).getBytes());
        ShadowPrinters.await("the packet", () -> channel.events.contains("packet 32"));

        channel.handler.post(channel::disconnect);
        ShadowPrinters.await("the disconnect", () -> channel.events.contains("Disconnected"));
        thread.quit();
    }

    @Test
    public void bleChannelTimesOutWhenNoConnectionComes() {
        TestChannel channel = new TestChannel(RuntimeEnvironment.getApplication());
        ShadowPrinters printer = new ShadowPrinters("B50", MAC, BluetoothDevice.DEVICE_TYPE_LE, channel);
        // The simulated device never answers, so the connection attempt can only time out.
        printer.answers = false;

        assertTrue(channel.connectDevice(MAC));
        ShadowPrinters.await("the gatt", () -> channel.gatt != null);
        // With only Connecting after 9.9 seconds of main looper time, and Disconnected after 0.2
        // more, the timeout falls between 9.9 and 10.1 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(Collections.singletonList("Connecting"), channel.events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowPrinters.await("the timeout", () -> channel.events.contains("Disconnected"));
        // Once disconnected the channel refuses writes, and a null callback is accepted.
        assertFalse(channel.write(new byte[4], 0, 4));
        channel.setCallback(null);
    }

    /**
     * Robolectric's USB connection carries what is written to the device; it also writes what a
     * bulk IN transfer would read into that same stream, so reading from a device can't be tried.
     */
    @Test
    public void usbChannelWritesToTheDevice() throws Exception {
        // One bulk OUT endpoint (address 0x01, type 2, 64-byte packets) on an interface of class
        // 7, the USB printer class, so findInterface has something to select.
        UsbEndpoint out = new UsbEndpoint(0x01, 2, 64, 0);
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        printerInterface.setEndpoints(new Parcelable[]{out});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 0);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        // The product name set here is what findInterface reports for the selection.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1155, 23041, 0, 0, 0, "Contoso", "Label printer", "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        // The true grants permission, so openDevice returns a connection.
        shadowOf(manager).addOrUpdateUsbDevice(device, true);

        UsbDeviceConnection connection = manager.openDevice(device);
        UsbDataChannel.UsbInterfaceSelection selection = UsbDataChannel.findInterface(device);
        assertEquals("Label printer", selection.productName);
        final List<String> events = new ArrayList<>();
        UsbDataChannel channel = new UsbDataChannel(device, connection, selection) {
            @Override
            public void notifyConnectionState(Printer.ConnectionState state) {
                events.add(state.name());
            }

            @Override
            public void reportRssi(int rssi) {
            }

            @Override
            public void notifyWriteDone(boolean success) {
            }

            @Override
            public void receiveCommand(String command) {
            }

            @Override
            public void receivePackage(Packet packet) {
            }
        };
        // A null argument is accepted here and still reported as supported.
        assertTrue(channel.isSupported(null));
        assertEquals("/dev/bus/usb/001/002", channel.getAddress());

        // A 105-byte frame: 100 data bytes plus 5 framing bytes, written through in one call.
        byte[] frame = new Packet((byte) 0x12, new byte[100]).getBytes();
        assertTrue(channel.write(frame, 0, frame.length));
        byte[] got = new byte[frame.length];
        // Reads back the bytes the channel wrote to the connection, which must be exactly the
        // frame.
        shadowOf(connection).readOutgoingData(got);
        assertArrayEquals(frame, got);

        channel.disconnect();
        // After disconnect, writes are refused.
        assertFalse(channel.write(frame, 0, frame.length));
    }
}
