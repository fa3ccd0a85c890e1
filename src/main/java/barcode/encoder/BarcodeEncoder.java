/*
 * Base for the per-format writers: the constructor fixes the format, and subclasses override
 * encode, plus prepare where the text changes before encoding. withCheckDigit is the shared mod-10
 * routine for EAN, UPC and ITF-14.
 */
package barcode.encoder;

import app.core.ParseOptions;
import barcode.BarcodeFormat;

/**
 * Turns text into the modules of one barcode format. prepare gives the text as it will be
 * encoded, with its check digit where the format has one; encode throws when the format cannot
 * hold the text.
 */
public abstract class BarcodeEncoder {
    public final BarcodeFormat format;

    public BarcodeEncoder(BarcodeFormat format) {
        this.format = format;
    }

    public ParseOptions prepare(String contents) {
        return new ParseOptions(format, contents);
    }

    /** One entry per module, true for a bar. */
    public abstract boolean[] encode(String contents);

    /** Appends the EAN/UPC/GS1 check digit when digits is one short of fullLength. */
    public static String withCheckDigit(String digits, int fullLength) {
        // A text of any other length, or one with a non-digit, passes through unchanged.
        if (digits.length() != fullLength - 1 || !digits.matches("[0-9]+")) {
            return digits;
        }
        int sum = 0;
        // Weights alternate 3, 1, 3 starting from the rightmost digit, because 4 - 3 = 1 and 4 - 1
        // = 3.
        for (int i = digits.length() - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += (digits.charAt(i) - '0') * weight;
        }
        // 123456789012 weighs to 92, so the digit is 8; the outer % 10 turns a result of 10 into
        // 0.
        return digits + (10 - sum % 10) % 10;
    }
}
