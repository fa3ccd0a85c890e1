/*
 * Wraps an int value and offers static helpers that format integers and bytes as hex and split or
 * join bytes. valueOf builds a wrapper from an Integer, another wrapper, a StringUtil's mValue, or
 * a decimal, 0x or 0b string, and returns null when nothing parses. equals compares the int
 * directly against numbers, and against the decimal toString form for strings.
 */
package app.core;

import android.text.TextUtils;

/**
 * 整数值的包装，可从整数或字符串（十进制、0x十六进制、0b二进制）解析，并提供十六进制格式化方法
 */
public final class HexValue {

    public HexValue() {
    }

    public static int combineBytes(byte low, byte high) {
        // combineBytes(0x34, 0x12) = 0x1234.
        return (((high & 0xff) << 8) | (low & 0xff));
    }

    public static String toHex(byte b) {
        return toHex(b, false, ParseOptions.HexStyle.None);
    }

    public static String toHex(byte b, boolean upperCase) {
        return toHex(b, upperCase, ParseOptions.HexStyle.None);
    }

    /**
     * Masks the byte to 0..255 first, so (byte) -1 prints as "ff" rather than as eight digits.
     */
    public static String toHex(byte b, boolean upperCase, ParseOptions.HexStyle style) {
        return formatHex(b & 0xff, upperCase, style);
    }

    public static String toHex(int value) {
        return formatHex(value, false, ParseOptions.HexStyle.None);
    }

    /**
     * Pads to a width chosen by size: 0..255 gives two digits, up to 65535 gives four, and larger
     * or negative values give eight. With WithOx, 300 gives "0x012c"; -1 gives "ffffffff".
     */
    public static String formatHex(int value, boolean upperCase, ParseOptions.HexStyle style) {
        String prefix = "";

        switch (style) {
            case Space:
                prefix += " ";
                break;

            case WithOx:
                prefix += "0x";
                break;

            default:
                break;

        }

        if (value < 0) {
            // 负数按8位输出
        } else if (value < 256) {
            return String.format(prefix + "%02" + (upperCase ? "X" : "x"), value);
        } else if (value < 65536) {
            return String.format(prefix + "%04" + (upperCase ? "X" : "x"), value);
        }

        return String.format(prefix + "%08" + (upperCase ? "X" : "x"), value);
    }

    public HexValue(int value) {
        this.value = value;
    }

    /**
     * Keeps only the low 32 bits of the long.
     */
    public HexValue(long value) {
        this.value = (int) value;
    }

    public static HexValue valueOf(Object obj) {
        if (obj == null) {
            return null;
        }

        if (obj instanceof Integer) {
            return new HexValue((Integer) obj);
        }

        if (obj instanceof HexValue) {
            return new HexValue(((HexValue) obj).value);
        }

        if (obj instanceof StringUtil) {
            obj = ((StringUtil) obj).mValue;
        }

        if (obj instanceof String) {
            String str = ((String) obj).trim();
            if (TextUtils.isEmpty(str)) {
                return null;
            }

            try {
                // Hex and binary go through Long.parseLong, so "0xFFFFFFFF" is accepted and
                // narrows to -1, and "0b101" gives 5. Strings of two chars or fewer, and decimals
                // out of int range, fall to Integer.parseInt. Any failure prints a stack trace and
                // returns null.
                if (str.length() > 2) {
                    final String pre = str.substring(0, 2);

                    if (pre.compareToIgnoreCase("0x") == 0) {
                        return new HexValue(Long.parseLong(str.substring(2), 16));
                    }

                    if (pre.compareToIgnoreCase("0b") == 0) {
                        return new HexValue(Long.parseLong(str.substring(2), 2));
                    }

                }

                return new HexValue(Integer.parseInt(str));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Takes bits 8..15: 0x1234 gives 0x12.
     */
    public static byte getHighByte(int value) {
        return (byte) ((value >>> 8) & 0xff);
    }

    public int value = 0;

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof Integer) {
            return value == ((Integer) obj);
        }

        if (obj instanceof HexValue) {
            return value == ((HexValue) obj).value;
        }

        // Strings match only the decimal form, so a value of 16 equals "16" but not "0x10".
        if (obj instanceof StringUtil) {
            return isSameString(((StringUtil) obj).mValue);
        }

        if (obj instanceof String) {
            return isSameString((String) obj);
        }

        return super.equals(obj);
    }

    public final boolean isSameString(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // 与十进制字符串形式比较
        return toString().equals(str);
    }

    /**
     * Returns the wrapped int, which keeps equal wrappers at equal hash codes.
     */
    @Override
    public final int hashCode() {
        return value;
    }

    @Override
    public final String toString() {
        return Integer.toString(value);
    }
}
