/*
 * Robolectric tests, with native graphics, that render one-dimensional and QR codes and read them
 * back with zxing's readers. They also check the bar widths of symbologies zxing can't read, the
 * fall back to Code 128 for input a format refuses, the bitmap helpers and the resource lookups.
 * render gives each one-dimensional symbol as a single row with one module per column, and decode
 * adds quiet zones before reading.
 */
package barcode.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.core.RotationAngle;

import com.dothantech.common.AppEnv;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.CodaBarReader;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.Code93Reader;
import com.google.zxing.oned.EAN13Reader;
import com.google.zxing.oned.EAN8Reader;
import com.google.zxing.oned.ITFReader;
import com.google.zxing.oned.OneDReader;
import com.google.zxing.oned.UPCAReader;
import com.google.zxing.oned.UPCEReader;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.obdavik.throwstore.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import printer.ResourceIds;
import barcode.BarcodeFormat;
import barcode.encoder.Code128Writer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeWritersTest {
    @Before
    public void setUp() {
        // Code that reads through AppEnv needs the application context set before each test.
        AppEnv.setContext(RuntimeEnvironment.getApplication());
    }

    private static BitMatrix render(BarcodeFormat format, String text) {
        BitMatrix matrix = new OneDimensionalWriter(format, null).render(text, 0, 0).matrix;
        assertNotNull(format + " " + text, matrix);
        // A one-dimensional writer's matrix is one row high, so symbols are compared column by
        // column.
        assertEquals(1, matrix.getHeight());
        return matrix;
    }

    /** Decodes a rendered row, with quiet zones, by zxing's reader of that symbology. */
    private static String decode(BarcodeFormat format, String text, OneDReader reader) throws Exception {
        BitMatrix matrix = render(format, text);
        // Twenty light modules on each side act as quiet zones, which the readers need to find the
        // start and stop patterns.
        BitArray row = new BitArray(matrix.getWidth() + 40);
        for (int x = 0; x < matrix.getWidth(); x++) {
            if (matrix.get(x, 0)) {
                row.set(x + 20);
            }
        }
        Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.ASSUME_CODE_39_CHECK_DIGIT, (Object) Boolean.FALSE);
        return reader.decodeRow(0, row, hints).getText();
    }

    /** The widths of the bars and spaces of a rendered row. */
    private static String runs(BitMatrix matrix) {
        // Counts the lengths of alternating bars and spaces from the left. The last run is
        // appended when x reaches the width. Pixels dark, dark, dark, light, dark give "311".
        StringBuilder runs = new StringBuilder();
        int run = 1;
        for (int x = 1; x <= matrix.getWidth(); x++) {
            if (x < matrix.getWidth() && matrix.get(x, 0) == matrix.get(x - 1, 0)) {
                run++;
            } else {
                runs.append(run);
                run = 1;
            }
        }
        return runs.toString();
    }

    @Test
    public void eachOneDimensionalFormatRendersItsSymbology() throws Exception {
        assertEquals("COTTON-128", decode(BarcodeFormat.CODE_128, "COTTON-128", new Code128Reader()));
        assertEquals("BALE 39", decode(BarcodeFormat.CODE_39, "BALE 39", new Code39Reader()));
        // The extended-mode reader decodes the lower-case letters that extended Code 39 encodes.
        assertEquals("bale", decode(BarcodeFormat.ECODE_39, "bale", new Code39Reader(false, true)));
        assertEquals("BALE93", decode(BarcodeFormat.CODE_93, "BALE93", new Code93Reader()));
        // A and B are Codabar's start and stop characters, and the reader leaves them out of the
        // text.
        assertEquals("1234", decode(BarcodeFormat.CODABAR, "A1234B", new CodaBarReader()));
        assertEquals("123456", decode(BarcodeFormat.ITF, "123456", new ITFReader()));
        // A check digit is appended when the input leaves it off: 13 digits of ITF-14 become 14,
        // 12 of EAN-13 become 13, 7 of EAN-8 become 8, and 11 of UPC-A become 12.
        assertEquals("00012345678905", decode(BarcodeFormat.ITF_14, "0001234567890", new ITFReader()));
        assertEquals("6901234567892", decode(BarcodeFormat.EAN_13, "690123456789", new EAN13Reader()));
        // The ISBN loses its hyphens and its own check digit, then gains the 978 prefix and a new
        // EAN-13 check digit.
        assertEquals("9787111213826", decode(BarcodeFormat.ISBN, "7-111-21382-6", new EAN13Reader()));
        assertEquals("96385074", decode(BarcodeFormat.EAN_8, "9638507", new EAN8Reader()));
        assertEquals("036000291452", decode(BarcodeFormat.UPC_A, "03600029145", new UPCAReader()));
        // UPC-E takes the number system digit and six digits, then appends the check digit, here
        // 5.
        assertEquals("01234565", decode(BarcodeFormat.UPC_E, "0123456", new UPCEReader()));

        // The 2 of 5 codes zxing has no reader for: start, digit 1 (wide, narrow, narrow, narrow, wide), stop.
        assertEquals("313111" + "3111111131" + "31113", runs(render(BarcodeFormat.INDUSTRIAL_25, "1")));
        assertEquals("1111" + "3111111131" + "311", runs(render(BarcodeFormat.CHINA_POST, "1")));
        assertEquals("311111" + "311131" + "31111", runs(render(BarcodeFormat.MATRIX_25, "1")));

        // For 690123456789, the digits in odd places sum to 26, and those in even places sum to
        // 34, which times 3 is 102. The total 128 needs 2 to reach 130, so the label ends in 2.
        assertEquals("6901234567892", new OneDimensionalWriter(BarcodeFormat.EAN_13, null).getEncoder().prepare("690123456789").label);
    }

    @Test
    public void aFormatThatRefusesItsInputFallsBackToCode128() {
        // The reference bits come straight from the Code 128 encoder, one boolean per module.
        boolean[] code128 = new Code128Writer().encode("BALE-7");
        for (BarcodeFormat format : new BarcodeFormat[]{BarcodeFormat.EAN_13, BarcodeFormat.ITF_14, BarcodeFormat.MATRIX_25}) {
            // Letters and a hyphen fit none of these numeric formats, so each one renders exactly
            // the Code 128 modules.
            BitMatrix matrix = render(format, "BALE-7");
            assertEquals(code128.length, matrix.getWidth());
            for (int x = 0; x < code128.length; x++) {
                assertEquals(code128[x], matrix.get(x, 0));
            }
        }
        // A wrong check digit is refused too.
        assertEquals(code128.length, render(BarcodeFormat.EAN_13, "BALE-7").getWidth());
        // A valid EAN-13 is 95 modules wide. The correct check digit for 690123456789 is 2, so
        // ending in 1 gives a different width.
        assertFalse(render(BarcodeFormat.EAN_13, "6901234567891").getWidth() == 95);
        // With no format given, the "FORMAT" hint decides.
        Map<String, Object> hints = new HashMap<>();
        hints.put("FORMAT", BarcodeFormat.EAN_8);
        assertEquals(BarcodeFormat.EAN_8, new OneDimensionalWriter(null, hints).format);
    }

    @Test
    public void qrHonoursMarginVersionAndErrorCorrection() throws Exception {
        Map<String, Object> hints = new HashMap<>();
        hints.put("MARGIN", 2);
        hints.put("QRCODE_VERSION", 3);
        hints.put("ERROR_CORRECTION", ErrorCorrectionLevel.H);
        BitMatrix matrix = new QrCodeWriter(hints).render("6500011234567", 0, 0).matrix;
        // Version 3 has 29 modules a side, and the margin adds 2 on each side.
        assertEquals(33, matrix.getWidth());
        assertEquals(33, matrix.getHeight());
        for (int i = 0; i < 33; i++) {
            // Rows 0 and 1, column 0 and column 32 must all be light, which shows the two-module
            // margin.
            assertFalse(matrix.get(i, 0) || matrix.get(0, i) || matrix.get(i, 1) || matrix.get(32, i));
        }
        // Module (2, 2) is the dark corner of the top-left finder pattern, just inside the margin.
        assertTrue(matrix.get(2, 2));

        // Scaling 33 modules to 330 pixels gives 10 pixels per module, and turning off filtering
        // keeps the edges sharp for the reader.
        Bitmap bitmap = Bitmap.createScaledBitmap(BaseWriter.toBitmap(matrix), 330, 330, false);
        int[] pixels = new int[330 * 330];
        bitmap.getPixels(pixels, 0, 330, 0, 0, 330, 330);
        Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(330, 330, pixels))));
        assertEquals("6500011234567", result.getText());
        // The decoded metadata confirms the H error correction hint was used.
        assertEquals("H", result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
    }

    @Test
    public void bitmapHelpersWorkOnRealBitmaps() {
        BitMatrix matrix = new BitMatrix(3, 2);
        matrix.set(0, 0);
        Bitmap bitmap = BaseWriter.toBitmap(matrix);
        // Set modules become black and unset ones become white.
        assertEquals(Color.BLACK, bitmap.getPixel(0, 0));
        assertEquals(Color.WHITE, bitmap.getPixel(2, 1));

        Bitmap rotated = BaseWriter.rotate(bitmap, RotationAngle.Rotation90);
        // A quarter turn swaps the sides, so 3 by 2 becomes 2 by 3.
        assertEquals(2, rotated.getWidth());
        assertEquals(3, rotated.getHeight());
        // A quarter turn clockwise moves the top-left corner to the top-right.
        assertEquals(0, BaseWriter.luminance(rotated.getPixel(1, 0)));
        assertEquals(255, BaseWriter.luminance(rotated.getPixel(0, 0)));

        Bitmap clear = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        clear.setPixel(1, 1, Color.RED);
        // Converting drops alpha, and a fully transparent pixel comes out white, not black.
        Bitmap copy = BaseWriter.copyWithConfig(clear, Bitmap.Config.RGB_565);
        assertEquals(Bitmap.Config.RGB_565, copy.getConfig());
        assertEquals(Color.WHITE, copy.getPixel(0, 0));
        // When the bitmap already has the requested config, the same object comes back rather than
        // a copy.
        assertSame(clear, BaseWriter.copyWithConfig(clear, Bitmap.Config.ARGB_8888));

        // Luminance treats transparent as white (255). Red gives 76 and blue gives 28, so red
        // weighs more than blue.
        assertEquals(255, BaseWriter.luminance(Color.TRANSPARENT));
        assertEquals(76, BaseWriter.luminance(Color.RED));
        assertEquals(28, BaseWriter.luminance(Color.BLUE));
    }

    @Test
    public void lookupsReadStringResourcesById() {
        // The resource read as a boolean gives true, while an id with no resource gives the
        // default.
        assertTrue(BaseWriter.lookupBoolean(ResourceIds.usbForegroundOnly, false));
        assertFalse(BaseWriter.lookupBoolean(0x7f15fff0, false));
        // The same id read through lookupValue gives the default 7.
        assertEquals(7, BaseWriter.lookupValue(ResourceIds.usbForegroundOnly, 7));
        assertEquals("settings", BaseWriter.lookupString(R.string.settings, "none"));
        assertEquals("none", BaseWriter.lookupString(0x7f15fff0, "none"));
    }
}
