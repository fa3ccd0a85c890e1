package barcode.writer;

import android.text.TextUtils;

import java.util.Map;

import app.core.ParseOptions;
import app.core.BooleanValue;
import q1.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

/**
 * Encodes QR codes at one cell per module, with a quiet-zone margin taken from the "MARGIN" hint.
 */
public final class QrCodeWriter extends BaseWriter {
    public ErrorCorrectionLevel errorCorrection;
    public boolean encodingSegment;

    public QrCodeWriter(Map<String, Object> map) {
        this(null, map);
    }

    @Override
    public final String sanitizeContents(String str) {
        // Null or empty becomes a single space, so the encoder always gets at least one character.
        return TextUtils.isEmpty(str) ? " " : str;
    }

    @Override
    public final RenderedBarcode render(String contents, int width, int height) {
        ParseOptions parseOptions = new ParseOptions(BarcodeFormat.QR_CODE, sanitizeContents(contents));
        String label = parseOptions.label;
        try {
            QRCode encode = Encoder.encode(label, this.errorCorrection, buildHints(label));
            if (encode == null) {
                return new RenderedBarcode(parseOptions, 0, 0, 0, 0, null);
            }
            // The MARGIN hint must be an Integer here, or the cast throws and the render returns
            // an empty result.
            Integer num = (Integer) this.hints.get("MARGIN");
            if (num == null) {
                num = 0;
            }
            ByteMatrix byteMatrix = encode.getMatrix();
            int width2 = byteMatrix.getWidth();
            int height2 = byteMatrix.getHeight();
            // The margin is added on both sides. For example, 21 modules with margin 4 gives 29.
            int intValue = (num << 1) + width2;
            int intValue2 = (num << 1) + height2;
            // 0 divided by a positive height is 0, so the scale is always 1.
            int max = Math.max(1, 0 / intValue2);
            // The first module starts after the left and top margin.
            int intValue3 = num * max;
            BitMatrix bitMatrix = new BitMatrix(max * intValue, max * intValue2);
            int i = intValue3;
            for (int i2 = 0; i2 < height2; i2++) {
                int i3 = intValue3;
                for (int i4 = 0; i4 < width2; i4++) {
                    if (byteMatrix.get(i4, i2) == 1) {
                        bitMatrix.setRegion(i3, i, max, max);
                    }
                    i3 += max;
                }
                i += max;
            }
            // The reported size counts modules including both margins.
            return new RenderedBarcode(parseOptions, 0, 0, intValue, intValue2, bitMatrix);
        } catch (Exception e) {
            e.printStackTrace();
            return new RenderedBarcode(parseOptions, 0, 0, 0, 0, null);
        }
    }

    public QrCodeWriter(ErrorCorrectionLevel errorCorrectionLevel, Map<String, Object> map) {
        super(map);
        if (map != null) {
            Object obj = map.get("ERROR_CORRECTION");
            if (obj instanceof ErrorCorrectionLevel) {
                errorCorrectionLevel = (ErrorCorrectionLevel) obj;
            } else if (obj instanceof Integer) {
                // An Integer is taken as an ordinal and must lie within 0..values().length - 1, or
                // the lookup throws.
                errorCorrectionLevel = ErrorCorrectionLevel.values()[((Integer) obj).intValue()];
            }
        }
        // Defaults to level L when neither the argument nor the hint supplies one.
        this.errorCorrection = errorCorrectionLevel == null ? ErrorCorrectionLevel.L : errorCorrectionLevel;
        BooleanValue fromObject = map != null ? BooleanValue.fromObject(map.get("ENCODING_SEGMENT")) : null;
        // Defaults to false when the hint is absent or not convertible to a boolean.
        this.encodingSegment = fromObject == null ? false : fromObject.value;
    }

    @Override
    public final Map<EncodeHintType, Object> buildHints(String str) {
        Map<EncodeHintType, Object> buildHints = super.buildHints(str);
        buildHints.remove("MARGIN");
        Object obj = this.hints.get("QRCODE_VERSION");
        if (obj != null) {
            buildHints.put(EncodeHintType.QR_VERSION, obj);
        }
        // The constructor-resolved level always overrides anything set earlier.
        buildHints.put(EncodeHintType.ERROR_CORRECTION, this.errorCorrection);
        buildHints.put(EncodeHintType.QR_COMPACT, this.encodingSegment);
        return buildHints;
    }
}
