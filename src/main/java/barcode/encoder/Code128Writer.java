/*
 * Ties the CODE_128 format to a new ZXing Code128Writer on each call, which builds the module
 * array.
 */
package barcode.encoder;

import barcode.BarcodeFormat;

public class Code128Writer extends BarcodeEncoder {
    public Code128Writer() {
        super(BarcodeFormat.CODE_128);
    }

    @Override
    public boolean[] encode(String contents) {
        return new com.google.zxing.oned.Code128Writer().encode(contents);
    }
}
