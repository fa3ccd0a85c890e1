/*
 * EAN-8 writer: prepare and encode both complete seven digits to eight with withCheckDigit, so the
 * shown text matches the bars ZXing draws.
 */
package barcode.encoder;

import app.core.ParseOptions;
import barcode.BarcodeFormat;

public class EAN8Writer extends BarcodeEncoder {
    public EAN8Writer() {
        super(BarcodeFormat.EAN_8);
    }

    @Override
    public ParseOptions prepare(String contents) {
        return new ParseOptions(format, withCheckDigit(contents, 8));
    }

    @Override
    public boolean[] encode(String contents) {
        return new com.google.zxing.oned.EAN8Writer().encode(withCheckDigit(contents, 8));
    }
}
