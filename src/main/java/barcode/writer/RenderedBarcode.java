package barcode.writer;

import app.core.ParseOptions;
import com.google.zxing.common.BitMatrix;

/**
 * Render result. The matrix is null when encoding failed.
 */
public final class RenderedBarcode {
    public final BitMatrix matrix;

    public RenderedBarcode(ParseOptions parseOptions, int i, int i2, int i3, int i4, BitMatrix bitMatrix) {
        this.matrix = bitMatrix;
    }
}
