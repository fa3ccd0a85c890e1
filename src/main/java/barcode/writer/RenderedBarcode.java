/*
 * Carries a writer's output, keeping only the BitMatrix, which the writers here set to null when
 * rendering fails.
 */
package barcode.writer;

import app.core.ParseOptions;
import com.google.zxing.common.BitMatrix;

public final class RenderedBarcode {
    public final BitMatrix matrix;

    public RenderedBarcode(ParseOptions parseOptions, int left, int top, int width, int height, BitMatrix bitMatrix) {
        this.matrix = bitMatrix;
    }
}
