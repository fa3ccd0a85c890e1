/*
 * Code 39 and Code 93 writers that pass the text to the matching ZXing writers; the format given
 * to the constructor only tags the result. The extended subclass changes nothing but its ECODE_39
 * tag, so it draws through the same ZXing Code 39 writer.
 */
package barcode.encoder;

import barcode.BarcodeFormat;

/**
 * Code 39; text outside its plain set is written in full ASCII.
 */
public class Code39Writer extends BarcodeEncoder {
    public Code39Writer() {
        this(BarcodeFormat.CODE_39);
    }

    public Code39Writer(BarcodeFormat format) {
        super(format);
    }

    @Override
    public boolean[] encode(String contents) {
        return new com.google.zxing.oned.Code39Writer().encode(contents);
    }

    /** Extended (full ASCII) Code 39. */
    public static class ECode39Writer extends Code39Writer {
        public ECode39Writer() {
            super(BarcodeFormat.ECODE_39);
        }
    }

    public static class Code93Writer extends BarcodeEncoder {
        public Code93Writer() {
            super(BarcodeFormat.CODE_93);
        }

        @Override
        public boolean[] encode(String contents) {
            return new com.google.zxing.oned.Code93Writer().encode(contents);
        }
    }
}
