/*
 * Renders one-dimensional barcodes as a single-row BitMatrix. The format comes from the
 * constructor, then the FORMAT hint, then Code 128, and getEncoder maps it to a fresh encoder on
 * every call. render has that encoder prepare the sanitized contents into ParseOptions and encode
 * the label into bars, retrying with Code 128 if encoding throws; each bar then becomes one
 * module.
 */
package barcode.writer;

import android.text.TextUtils;

import java.util.Map;

import app.core.ParseOptions;
import barcode.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import barcode.encoder.BarcodeEncoder;
import barcode.encoder.Code128Writer;
import barcode.encoder.Code39Writer;
import barcode.encoder.CodabarWriter;
import barcode.encoder.EAN13Writer;
import barcode.encoder.EAN8Writer;
import barcode.encoder.ITFWriter;
import barcode.encoder.UPCAWriter;
import barcode.encoder.UPCEWriters;

public final class OneDimensionalWriter extends BaseWriter {

    public BarcodeFormat format;

    public OneDimensionalWriter(BarcodeFormat barcodeFormat, Map<String, Object> map) {
        super(map);
        if (barcodeFormat == null && map != null) {
            // The FORMAT hint is only consulted when no format is passed, and it must be a
            // BarcodeFormat.
            barcodeFormat = (BarcodeFormat) map.get("FORMAT");
        }
        this.format = barcodeFormat == null ? BarcodeFormat.CODE_128 : barcodeFormat;
    }

    @Override
    public final String sanitizeContents(String contents) {
        // Null and empty both become "", so the encoders never see null.
        return TextUtils.isEmpty(contents) ? "" : contents;
    }

    @Override
    public final RenderedBarcode render(String contents, int width, int height) {
        // prepare and encode run on two separate encoder instances, because getEncoder builds a
        // new one each time.
        ParseOptions parseOptions = getEncoder().prepare(sanitizeContents(contents));
        boolean[] bars = null;
        String label = parseOptions.label;
        try {
            bars = getEncoder().encode(label);
        } catch (Throwable unused) {
            // Fall back to Code 128 when the chosen format cannot encode the contents
            try {
                bars = new Code128Writer().encode(label);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        // When both encoders fail, the result carries the ParseOptions but has a null matrix and
        // zero size.
        if (bars == null) {
            return new RenderedBarcode(parseOptions, 0, 0, 0, 0, null);
        }
        try {
            int length = bars.length;
            BitMatrix bitMatrix = new BitMatrix(length, 1);
            // Each bar is one module and the matrix is one row high: bars {true, false, true} give
            // a 3x1 matrix with x=0 and x=2 set.
            for (int x = 0; x < length; x++) {
                if (bars[x]) {
                    bitMatrix.setRegion(x, 0, 1, 1);
                }
            }
            return new RenderedBarcode(parseOptions, 0, 0, length, 1, bitMatrix);
        } catch (Exception e) {
            e.printStackTrace();
            return new RenderedBarcode(parseOptions, 0, 0, 0, 0, null);
        }
    }

    public final BarcodeEncoder getEncoder() {
        switch (this.format) {
            case CODE_39:
                return new Code39Writer();
            case ITF:
                return new ITFWriter();
            case EAN_13:
                return new EAN13Writer();
            case EAN_8:
                return new EAN8Writer();
            case UPC_A:
                return new UPCAWriter();
            case UPC_E:
                return new UPCEWriters.UPCEWriter();
            case ISBN:
                return new EAN13Writer.ISBNWriter();
            case CODABAR:
                return new CodabarWriter();
            case CODE_93:
                return new Code39Writer.Code93Writer();
            case ECODE_39:
                return new Code39Writer.ECode39Writer();
            case ITF_14:
                return new ITFWriter.ITF14Writer();
            case CHINA_POST:
                return new ITFWriter.ChinaPostWriter();
            case MATRIX_25:
                return new ITFWriter.Matrix25Writer();
            case INDUSTRIAL_25:
                return new ITFWriter.Industrial25Writer();
            // CODE_128 and any format not listed, such as QR_CODE, get a Code128Writer.
            default:
                return new Code128Writer();
        }
    }
}
