/*
 * UPC-E writer. For a 7-digit text starting with 0 or 1, prepare expands it to UPC-A with ZXing's
 * UPCEReader, computes that code's check digit and appends it to the 7 digits. encode passes its
 * text to ZXing as given.
 */
package barcode.encoder;

import app.core.ParseOptions;
import barcode.BarcodeFormat;

import com.google.zxing.oned.UPCEReader;

public final class UPCEWriters {
    /**
     * UPC-E: 7 digits get the check digit of the UPC-A they stand for.
     */
    public static class UPCEWriter extends BarcodeEncoder {
        public UPCEWriter() {
            super(BarcodeFormat.UPC_E);
        }

        @Override
        public ParseOptions prepare(String contents) {
            if (contents.length() == 7 && contents.matches("[01][0-9]{6}")) {
                String upca = withCheckDigit(UPCEReader.convertUPCEtoUPCA(contents), 12);
                // Index 11 is the check digit that withCheckDigit has just added.
                contents += upca.charAt(11);
            }
            return new ParseOptions(format, contents);
        }

        @Override
        public boolean[] encode(String contents) {
            return new com.google.zxing.oned.UPCEWriter().encode(contents);
        }
    }
}
