/*
 * Renders QR codes through ZXing's Encoder. The constructor fixes the error correction level and
 * the compact flag from the hints, and buildHints adds them, plus an optional version, to the base
 * hints. render encodes the sanitized contents and copies the dark modules into a BitMatrix
 * surrounded by the margin; an exception while encoding or copying yields a result with a null
 * matrix.
 */
package barcode.writer;

import android.text.TextUtils;

import java.util.Map;

import app.core.ParseOptions;
import app.core.BooleanValue;
import barcode.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public final class QrCodeWriter extends BaseWriter {
    public ErrorCorrectionLevel errorCorrection;
    /**
     * Passed to ZXing as QR_COMPACT; it is false unless ENCODING_SEGMENT parses as true.
     */
    public boolean encodingSegment;

    public QrCodeWriter(Map<String, Object> map) {
        this(null, map);
    }

    @Override
    public final String sanitizeContents(String contents) {
        // Null or empty becomes a single space, so there is always something to encode.
        return TextUtils.isEmpty(contents) ? " " : contents;
    }

    @Override
    public final RenderedBarcode render(String contents, int width, int height) {
        ParseOptions parseOptions = new ParseOptions(BarcodeFormat.QR_CODE, sanitizeContents(contents));
        String label = parseOptions.label;
        try {
            QRCode code = Encoder.encode(label, this.errorCorrection, buildHints(label));
            if (code == null) {
                return new RenderedBarcode(parseOptions, 0, 0, 0, 0, null);
            }
            // A MARGIN hint that is not an Integer throws here and ends in the empty result.
            Integer margin = (Integer) this.hints.get("MARGIN");
            if (margin == null) {
                margin = 0;
            }
            ByteMatrix byteMatrix = code.getMatrix();
            int moduleWidth = byteMatrix.getWidth();
            int moduleHeight = byteMatrix.getHeight();
            // The margin is added on both sides: a version 1 code, 21 modules wide, with margin 4
            // spans 29 modules, and module (x, y) is drawn at ((4+x)*scale, (4+y)*scale).
            int fullWidth = (margin << 1) + moduleWidth;
            int fullHeight = (margin << 1) + moduleHeight;
            int scale = Math.max(1, 0 / fullHeight);
            int offset = margin * scale;
            BitMatrix bitMatrix = new BitMatrix(scale * fullWidth, scale * fullHeight);
            int top = offset;
            for (int y = 0; y < moduleHeight; y++) {
                int left = offset;
                for (int x = 0; x < moduleWidth; x++) {
                    // In ZXing's ByteMatrix, a value of 1 marks a dark module.
                    if (byteMatrix.get(x, y) == 1) {
                        bitMatrix.setRegion(left, top, scale, scale);
                    }
                    left += scale;
                }
                top += scale;
            }
            // The reported size is counted in modules including the margin, not in scaled pixels.
            return new RenderedBarcode(parseOptions, 0, 0, fullWidth, fullHeight, bitMatrix);
        } catch (Exception e) {
            e.printStackTrace();
            return new RenderedBarcode(parseOptions, 0, 0, 0, 0, null);
        }
    }

    public QrCodeWriter(ErrorCorrectionLevel errorCorrectionLevel, Map<String, Object> map) {
        super(map);
        if (map != null) {
            Object level = map.get("ERROR_CORRECTION");
            if (level instanceof ErrorCorrectionLevel) {
                // The ERROR_CORRECTION hint overrides the constructor argument; an Integer indexes
                // ErrorCorrectionLevel.values(), which run L, M, Q, H, so 2 means Q. With neither,
                // the level is L.
                errorCorrectionLevel = (ErrorCorrectionLevel) level;
            } else if (level instanceof Integer) {
                errorCorrectionLevel = ErrorCorrectionLevel.values()[(Integer) level];
            }
        }
        this.errorCorrection = errorCorrectionLevel == null ? ErrorCorrectionLevel.L : errorCorrectionLevel;
        BooleanValue segment = map != null ? BooleanValue.fromObject(map.get("ENCODING_SEGMENT")) : null;
        this.encodingSegment = segment == null ? false : segment.value;
    }

    @Override
    public final Map<EncodeHintType, Object> buildHints(String contents) {
        Map<EncodeHintType, Object> encodeHints = super.buildHints(contents);
        encodeHints.remove("MARGIN");
        Object version = this.hints.get("QRCODE_VERSION");
        if (version != null) {
            // The QR_VERSION hint is only set when QRCODE_VERSION is present.
            encodeHints.put(EncodeHintType.QR_VERSION, version);
        }
        // These are always set, from the fields fixed at construction.
        encodeHints.put(EncodeHintType.ERROR_CORRECTION, this.errorCorrection);
        encodeHints.put(EncodeHintType.QR_COMPACT, this.encodingSegment);
        return encodeHints;
    }
}
