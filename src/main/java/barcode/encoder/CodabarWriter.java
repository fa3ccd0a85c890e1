/*
 * Ties the CODABAR format to a new ZXing CodaBarWriter on each call, which builds the module
 * array.
 */
package barcode.encoder;

import barcode.BarcodeFormat;

public class CodabarWriter extends BarcodeEncoder {
    public CodabarWriter() {
        super(BarcodeFormat.CODABAR);
    }

    @Override
    public boolean[] encode(String contents) {
        return new com.google.zxing.oned.CodaBarWriter().encode(contents);
    }
}
