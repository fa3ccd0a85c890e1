/*
 * EAN-13 writer whose prepare and encode both complete a 12-digit text with withCheckDigit before
 * ZXing draws it. The ISBN subclass first rewrites its text into EAN form and then reuses that
 * path; the format argument only lets the subclass tag itself as ISBN.
 */
package barcode.encoder;

import app.core.ParseOptions;
import barcode.BarcodeFormat;

/**
 * EAN-13: 12 digits get their check digit; a wrong check digit is refused.
 */
public class EAN13Writer extends BarcodeEncoder {
    public EAN13Writer() {
        this(BarcodeFormat.EAN_13);
    }

    public EAN13Writer(BarcodeFormat format) {
        super(format);
    }

    @Override
    public ParseOptions prepare(String contents) {
        return new ParseOptions(format, withCheckDigit(contents, 13));
    }

    @Override
    public boolean[] encode(String contents) {
        return new com.google.zxing.oned.EAN13Writer().encode(withCheckDigit(contents, 13));
    }

    /**
     * ISBN as its EAN-13 (978 or 979); an ISBN-10 is moved under 978, dashes are dropped.
     */
    public static class ISBNWriter extends EAN13Writer {
        public ISBNWriter() {
            super(BarcodeFormat.ISBN);
        }

        @Override
        public ParseOptions prepare(String contents) {
            return super.prepare(toEan(contents));
        }

        @Override
        public boolean[] encode(String contents) {
            // For example, 0-306-40615-2 becomes 978030640615 and then 9780306406157, so the old
            // ISBN-10 check digit is dropped and a new one is computed.
            String ean = withCheckDigit(toEan(contents), 13);
            // Only the prefix is tested here; length and check digit are left to the EAN-13 encode
            // this calls.
            if (!ean.startsWith("978") && !ean.startsWith("979")) {
                throw new IllegalArgumentException("Not an ISBN: " + contents);
            }
            return super.encode(ean);
        }

        static String toEan(String contents) {
            String digits = contents.replace("-", "");
            // A 9-digit body and a full ISBN-10 both keep only their first nine digits; any other
            // length, including a 13-digit ISBN, passes through with only its dashes removed.
            if (digits.length() == 10 || digits.length() == 9) {
                return "978" + digits.substring(0, 9);
            }
            return digits;
        }
    }
}
