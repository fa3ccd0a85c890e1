/*
 * Prints labels through LabelPrinter to a simulated Bluetooth printer from ShadowPrinters and
 * checks the raster that printer received. printedLabel splits the received bytes into packets,
 * takes the bytes per line from the print-start packet and the dots from the raster-line packets,
 * then turns the result back upright. darkDots counts printed dots in a box given in millimetres,
 * at eight dots per millimetre. Each test connects first, then calls startJob, sets draw
 * parameters, draws and calls commitJob, and waits for the Success event before reading the
 * raster.
 */
package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.dothantech.common.AppEnv;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.obdavik.throwstore.MainActivity;
import packet.Packet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelPrinterTest {
    private static final String MAC = "DC:0D:30:00:00:03";
    /**
     * The barcode test encodes this text and expects to decode exactly the same text back from the
     * raster.
     */
    private static final String CODE = "09661771812263221281000111138861";

    private ShadowPrinters shadowPrinter;
    private final RecordingCallback recorder = new RecordingCallback();
    private final List<String> events = recorder.events;
    private LabelPrinter labelPrinter;

    @Before
    public void setUp() {
        AppEnv.setContext(RuntimeEnvironment.getApplication());
        // Clearing the shared instance makes create build a fresh printer and connection, so no
        // state from an earlier test carries over.
        PrinterImpl.instance = null;
        labelPrinter = LabelPrinter.create(recorder);
        // The simulated printer must be made after create, because it binds to that printer's
        // connection; its dual device type is why listing reports a DUAL address.
        shadowPrinter = new ShadowPrinters("B50-3", MAC, BluetoothDevice.DEVICE_TYPE_DUAL, labelPrinter.printer.connection);
    }

    private void connect() {
        // With a null filter, the listing must find exactly the one simulated printer.
        List<Printer.PrinterAddress> printers = labelPrinter.listPrinters(null);
        assertEquals(1, printers.size());
        assertEquals(Printer.ConnectType.DUAL, printers.get(0).addressType);
        assertTrue(labelPrinter.openPrinter(printers.get(0)));
        // Connecting completes asynchronously, so the state and printer info are read only after
        // the Connected event.
        ShadowPrinters.await("the printer", () -> events.contains("Connected"));
        assertEquals(Printer.ConnectionState.Connected, labelPrinter.getPrinterState());
        assertEquals("B50-3", labelPrinter.getPrinterInfo().modelName);
        assertEquals(MAC, labelPrinter.getPrinterInfo().macAddress);
    }

    /** The printed raster, turned back upright: true where a dot is printed. */
    private boolean[][] printedLabel() throws Exception {
        byte[] bytes = shadowPrinter.written();
        List<byte[]> lines = new ArrayList<>();
        int bytesPerLine = 0;
        for (int start = 0; start < bytes.length; ) {
            // A frame's length field is the big-endian short in bytes 2 and 3, and Packet.OVERHEAD
            // adds the fixed frame bytes; a field of 0x00 0x32 gives 50 + OVERHEAD, which is also
            // how far start advances.
            int length = ((bytes[start + 2] & 0xff) << 8 | (bytes[start + 3] & 0xff)) + Packet.OVERHEAD;
            Packet packet = Packet.parse(bytes, start, start + length);
            if (packet.getCommand() == PrinterImpl.CMD_PRINT_START) {
                // The first two data bytes of the print-start packet, read big-endian, give the
                // bytes in each raster line.
                bytesPerLine = (packet.getData()[0] & 0xff) << 8 | (packet.getData()[1] & 0xff);
            } else if (packet.getCommand() == PrinterImpl.CMD_RASTER_LINE) {
                // Packets with any other command, such as the end of the print, are skipped.
                lines.add(packet.getData());
            }
            start += length;
        }
        // The label was turned a quarter clockwise, so its top row is the printed right column.
        int width = lines.size();
        // Each byte of a line carries eight dots, most significant bit first.
        int height = bytesPerLine * 8;
        boolean[][] upright = new boolean[height][width];
        for (int y = 0; y < lines.size(); y++) {
            for (int x = 0; x < height; x++) {
                // Raster line y becomes upright column y, and dot x of that line lands at row
                // height - 1 - x; with 50 bytes per line (height 400), dot 0 goes to row 399 and
                // dot 399 to row 0.
                upright[height - 1 - x][y] = (lines.get(y)[x / 8] & (0x80 >> (x % 8))) != 0;
            }
        }
        return upright;
    }

    private static int darkDots(boolean[][] label, double x, double y, double w, double h) {
        int count = 0;
        // Millimetres are multiplied by eight and truncated, so a box starting at 5 mm and 58 mm
        // wide covers columns 40 up to but not including 504. Boxes must stay within the label, or
        // the loops index past the array.
        for (int row = (int) (y * 8); row < (int) ((y + h) * 8); row++) {
            for (int col = (int) (x * 8); col < (int) ((x + w) * 8); col++) {
                count += label[row][col] ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void printsTheCottonLabel() throws Exception {
        connect();
        // The 90 in the call is why printedLabel has to turn the raster back upright.
        assertTrue(labelPrinter.startJob(70, 50, 90));
        assertTrue(labelPrinter.setDrawParam("FONT_NAME", "xingsongtie.ttc"));
        // The line break in the text gives two lines in the 8.6 mm box; the checks at 5 mm and at
        // 9 mm look for one each.
        assertTrue(labelPrinter.drawTextRegular("加工单位:" + "ABC\nDEF", 5.0, 5.0, 58.0, 8.6, 4.0, 1, 0.0F));
        assertTrue(labelPrinter.setDrawParam("FONT_NAME", "URWAccidaliaTBolCon.ttf"));
        assertTrue(labelPrinter.drawTextWithScale("检验批号:" + "6617718122638", 5.0, 11.5, 48.0, 7.0, 4.5, 0, 0.0F, false));
        assertTrue(labelPrinter.drawTextWithScale("加工批号：" + "65001230001", 5.0, 16.6, 48.0, 7.0, 4.5, 0, 0.0F, false));
        // The raster is read back below with a Code 128 reader, so type 28 has to produce a Code
        // 128 barcode holding CODE.
        assertTrue(labelPrinter.draw1DBarcode(CODE, 28, 4.0, 23.0, 61.75, 22.94, 4.94));
        assertTrue(labelPrinter.commitJob());
        ShadowPrinters.await("the job", () -> events.contains("Success"));

        boolean[][] label = printedLabel();
        // 70 x 50 mm at 203 dpi.
        assertEquals(400, label.length);
        assertEquals(559, label[0].length);
        assertTrue(darkDots(label, 5, 5, 58, 4) > 100);
        assertTrue(darkDots(label, 5, 9, 58, 4) > 100);
        assertTrue(darkDots(label, 5, 11.5, 48, 4.5) > 100);
        assertTrue(darkDots(label, 5, 16.6, 48, 4.5) > 100);
        // The top 4.5 mm and everything right of 66 mm must stay blank, so nothing is drawn
        // outside its box.
        assertEquals(0, darkDots(label, 0, 0, 69.8, 4.5));
        assertEquals(0, darkDots(label, 66, 0, 3.8, 49.8));

        // Each dot becomes an opaque black or white ARGB pixel, row by row, because that is the
        // form RGBLuminanceSource takes.
        int[] pixels = new int[label.length * label[0].length];
        for (int y = 0; y < label.length; y++) {
            for (int x = 0; x < label[0].length; x++) {
                pixels[y * label[0].length + x] = label[y][x] ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.TRY_HARDER, (Object) Boolean.TRUE);
        String decoded = new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(label[0].length, label.length, pixels))), hints).getText();
        assertEquals(CODE, decoded);
    }

    @Test
    public void aNameTooLongForItsBoxIsFittedNotCut() throws Exception {
        connect();
        // The name is wrapped at 12 and then at 15 characters. The received bytes and the events
        // are cleared on each pass, so each pass reads only its own job.
        for (int wrap : new int[] {12, 15}) {
            shadowPrinter.received.reset();
            events.clear();
            assertTrue(labelPrinter.startJob(70, 50, 90));
            assertTrue(labelPrinter.setDrawParam("FONT_NAME", "xingsongtie.ttc"));
            String name = MainActivity.insertLineBreaks("玛纳斯县银丰棉花加工有限责任公司", wrap);
            assertTrue(labelPrinter.drawTextRegular("加工单位:" + name, 5.0, 5.0, 58.0, 8.6, 4.0, 1, 0.0F));
            assertTrue(labelPrinter.commitJob());
            ShadowPrinters.await("the job", () -> events.contains("Success"));

            boolean[][] label = printedLabel();
            // Plenty of dots must land in the box while the areas above, to the left, right of
            // 62.875 mm and below 13.6 mm (5 + 8.6) stay empty, which holds only if the text was
            // scaled to fit.
            assertTrue(darkDots(label, 5, 5, 57.875, 8.6) > 1000);
            assertEquals(0, darkDots(label, 0, 0, 69.8, 5));
            assertEquals(0, darkDots(label, 0, 0, 5, 49.8));
            // A line cut at the box's edge would leave dots in its last column, at 62.875 mm.
            assertEquals(0, darkDots(label, 62.875, 0, 6.9, 49.8));
            assertEquals(0, darkDots(label, 0, 13.6, 69.8, 36.2));
        }
        // At 15 a line, the name keeps clear of the test batch's line, which starts at 11.5 mm.
        assertEquals(0, darkDots(printedLabel(), 0, 11.5, 69.8, 38.3));
    }

    @Test
    public void aFailedDrawReturnsFalseAndAbortDropsTheJob() {
        // Drawing before startJob is refused.
        assertFalse(labelPrinter.drawTextRegular("no job", 5, 5, 10, 10, 4, 0, 0));
        assertTrue(labelPrinter.startJob(70, 50, 90));
        // A font file that isn't found is refused, and the job stays open for the calls that
        // follow.
        assertFalse(labelPrinter.setDrawParam("FONT_NAME", "missing.ttf"));
        // Barcode type 1 and an empty code are both refused.
        assertFalse(labelPrinter.draw1DBarcode(CODE, 1, 4.0, 23.0, 61.75, 22.94, 4.94));
        assertFalse(labelPrinter.draw1DBarcode("", 28, 4.0, 23.0, 61.75, 22.94, 4.94));
        // No printer is connected, so nothing is handed over.
        assertFalse(labelPrinter.commitJob());
        assertTrue(labelPrinter.startJob(70, 50, 90));
        // abortJob drops the open job, so later draws and commits fail as if no job had started.
        labelPrinter.abortJob();
        assertFalse(labelPrinter.drawTextWithScale("gone", 5, 5, 10, 10, 4, 0, 0, false));
        assertFalse(labelPrinter.commitJob());
    }
}
