/*
 * Draws the 2 of 5 family. Plain ITF and ITF-14 go through ZXing's ITF writer, while Industrial,
 * China Post and Matrix 2 of 5 are built here as strings of width digits: patternOf gives a
 * digit's pattern, each W becomes 3 and each N becomes 1, and toModules expands the whole string
 * into bars and spaces. Only ITF-14 changes the text in prepare.
 */
package barcode.encoder;

import app.core.ParseOptions;
import barcode.BarcodeFormat;

/**
 * Interleaved 2 of 5 and the other 2 of 5 codes, digits only. Each digit has five elements, two
 * of them wide (three modules) and three narrow (one module).
 */
public class ITFWriter extends BarcodeEncoder {
    public static final String[] DIGIT_PATTERNS = {
            "NNWWN", "WNNNW", "NWNNW", "WWNNN", "NNWNW", "WNWNN", "NWWNN", "NNNWW", "WNNWN", "NWNWN"};

    public ITFWriter() {
        this(BarcodeFormat.ITF);
    }

    public ITFWriter(BarcodeFormat format) {
        super(format);
    }

    @Override
    public boolean[] encode(String contents) {
        return new com.google.zxing.oned.ITFWriter().encode(contents);
    }

    /** Element widths, in modules, from bar and space to bar: "3111" is a wide bar, then narrow ones. */
    public static boolean[] toModules(String widths) {
        // The first pass only sums the widths, so the array is sized exactly before it is filled.
        int length = 0;
        for (int i = 0; i < widths.length(); i++) {
            length += widths.charAt(i) - '0';
        }
        boolean[] modules = new boolean[length];
        int pos = 0;
        for (int i = 0; i < widths.length(); i++) {
            for (int w = widths.charAt(i) - '0'; w > 0; w--) {
                // Even positions in the width string are bars and odd positions are spaces, so
                // "3111" gives bar, bar, bar, space, bar, space.
                modules[pos++] = i % 2 == 0;
            }
        }
        return modules;
    }

    /** Start, each digit as five bars each followed by a narrow space, then stop. */
    public static boolean[] encodeInBars(String contents, String start, String stop) {
        // The start needs an even number of widths so that the first digit begins on a bar; both
        // start strings used here qualify, and each digit adds ten widths, which keeps the stop on
        // a bar as well.
        StringBuilder widths = new StringBuilder(start);
        for (int i = 0; i < contents.length(); i++) {
            for (char c : patternOf(contents.charAt(i)).toCharArray()) {
                // Digit 0, NNWWN, becomes 1111313111: bars of widths 1, 1, 3, 3, 1, each followed
                // by a one-module space, 14 modules in all. An empty text gives only the start and
                // stop.
                widths.append(c == 'W' ? '3' : '1').append('1');
            }
        }
        return toModules(widths.append(stop).toString());
    }

    public static String patternOf(char digit) {
        if (digit < '0' || digit > '9') {
            throw new IllegalArgumentException("Only digits can be encoded: " + digit);
        }
        return DIGIT_PATTERNS[digit - '0'];
    }

    /** ITF-14 (GS1): 13 digits get their check digit; a wrong check digit is refused. */
    public static class ITF14Writer extends ITFWriter {
        public ITF14Writer() {
            super(BarcodeFormat.ITF_14);
        }

        @Override
        public ParseOptions prepare(String contents) {
            return new ParseOptions(format, withCheckDigit(contents, 14));
        }

        @Override
        public boolean[] encode(String contents) {
            // A 13-digit body gets its check digit here; a 14-digit text passes through unchanged
            // and is tested next.
            String full = withCheckDigit(contents, 14);
            // Recomputing the digit from the first 13 characters catches a wrong last digit; a
            // 14-character text containing a non-digit also fails, because withCheckDigit then
            // returns those 13 characters unchanged.
            if (full.length() != 14 || !withCheckDigit(full.substring(0, 13), 14).equals(full)) {
                throw new IllegalArgumentException("ITF-14 needs 13 digits and a right check digit: " + contents);
            }
            return super.encode(full);
        }
    }

    /** Industrial 2 of 5: the digits in the bars, start wide-wide-narrow, stop wide-narrow-wide. */
    public static class Industrial25Writer extends ITFWriter {
        public Industrial25Writer() {
            super(BarcodeFormat.INDUSTRIAL_25);
        }

        @Override
        public boolean[] encode(String contents) {
            return encodeInBars(contents, "313111", "31113");
        }
    }

    /** China Post 2 of 5: the digits in the bars, start two narrow bars, stop wide then narrow. */
    public static class ChinaPostWriter extends ITFWriter {
        public ChinaPostWriter() {
            super(BarcodeFormat.CHINA_POST);
        }

        @Override
        public boolean[] encode(String contents) {
            return encodeInBars(contents, "1111", "311");
        }
    }

    /** Matrix 2 of 5: each digit as bar, space, bar, space, bar, then a narrow gap. */
    public static class Matrix25Writer extends ITFWriter {
        public Matrix25Writer() {
            super(BarcodeFormat.MATRIX_25);
        }

        @Override
        public boolean[] encode(String contents) {
            // The start and each digit block have even width counts, so every digit again begins
            // on a bar.
            StringBuilder widths = new StringBuilder("311111");
            for (int i = 0; i < contents.length(); i++) {
                for (char c : patternOf(contents.charAt(i)).toCharArray()) {
                    widths.append(c == 'W' ? '3' : '1');
                }
                // This sixth width closes the digit with a one-module space, so bars and spaces
                // keep alternating.
                widths.append('1');
            }
            return toModules(widths.append("31111").toString());
        }
    }
}
