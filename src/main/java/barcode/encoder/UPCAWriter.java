/*
 * UPC-A writer: 11 digits are completed to 12 with withCheckDigit, and a text that is not 12
 * characters after that throws in encode.
 */
package barcode.encoder;

import app.core.ParseOptions;
import barcode.BarcodeFormat;

/**
 * UPC-A, drawn as the EAN-13 with a leading 0 that has the same bars.
 */
public class UPCAWriter extends BarcodeEncoder {
    public UPCAWriter() {
        super(BarcodeFormat.UPC_A);
    }

    @Override
    public ParseOptions prepare(String contents) {
        return new ParseOptions(format, withCheckDigit(contents, 12));
    }

    @Override
    public boolean[] encode(String contents) {
        String upca = withCheckDigit(contents, 12);
        if (upca.length() != 12) {
            throw new IllegalArgumentException("UPC-A needs 11 or 12 digits: " + contents);
        }
        // The leading 0 adds nothing to the weighted sum, so the UPC-A check digit also holds as
        // the EAN-13 check digit.
        return new com.google.zxing.oned.EAN13Writer().encode("0" + upca);
    }
}
