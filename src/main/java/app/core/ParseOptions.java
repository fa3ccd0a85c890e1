/*
 * Bundles the owner, label and four flags of a parse into final fields. Also carries static
 * helpers for copying a Message, parsing enums from loose input, formatting bytes as hex text and
 * copying byte ranges. Every constructor delegates to the six-argument one; each copy constructor
 * takes all fields from an existing instance except those it names. The helpers share no state and
 * can be called in any order.
 */
package app.core;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.model.ParseOwner;

/**
 * 解析选项。
 */
public class ParseOptions {

    public final ParseOwner owner;

    public final String label;

    public final boolean compact;
    public final boolean forced;
    public final boolean quiet;
    public final boolean strict;

    public ParseOptions(ParseOwner owner, String label) {
        this(owner, label,false, false, false, false);
    }

    public ParseOptions(ParseOwner owner, String label, boolean compact, boolean forced, boolean quiet, boolean strict) {
        this.owner = owner;
        this.label = label;
        this.compact = compact;
        this.forced = forced;
        this.quiet = quiet;
        this.strict = strict;
    }

    public ParseOptions(ParseOptions copy, ParseOwner owner) {
        this(owner, copy.label, copy.compact, copy.forced, copy.quiet, copy.strict);
    }

    public ParseOptions(ParseOptions copy, boolean forced) {
        this(copy.owner, copy.label, copy.compact, forced, copy.quiet, copy.strict);
    }

    public ParseOptions(ParseOptions copy, String label, boolean forced) {
        this(copy.owner, label, copy.compact, forced, copy.quiet, copy.strict);
    }

    public ParseOptions(ParseOptions copy, String label, boolean compact, boolean quiet) {
        // Always clears forced.
        this(copy.owner, label, compact, false, quiet, copy.strict);
    }

    public ParseOptions(ParseOwner owner, String label, boolean compact, boolean quiet, boolean strict) {
        this(owner, label, compact, false, quiet, strict);
    }

    /**
     * Detaching the data before Message.obtain keeps obtain from copying the Bundle. The original
     * is then restored and also set on the copy, so both messages share one Bundle instance.
     */
    public static Message copyMessage(Message message) {
        if (message == null)
            return null;

        Bundle bundle = message.peekData();
        message.setData(null);
        Message msg = Message.obtain(message);
        message.setData(bundle);
        if (msg == null)
            return null;
        msg.setData(bundle);
        return msg;
    }

    /**
     * 解析枚举值。
     *
     * @param values       枚举值数组
     * @param obj          要解析的Obj
     * @param defaultValue 默认枚举值。
     * @param <T>          枚举类型
     * @return 成功则返回对应的枚举值，失败返回defaultValue
     * 如果obj是枚举值，则直接返回；
     * 否则根据 obj 的 toString() 结果，分别按数值或名称（忽略大小写）解析返回对应的枚举值，全都不匹配则返回 defaultValue；
     */
    public static <T extends Enum<T>> T parseEnum(T[] values, Object obj, T defaultValue) {
        // Null input, a null values array or an empty one all give defaultValue.
        if (obj != null && values != null && values.length > 0) {
            if (obj instanceof Enum<?>) {
                try {
                    return (T) obj;
                } catch (Throwable e) {
                }
            }

            String strVal = obj.toString().trim();
            if (TextUtils.isEmpty(strVal)) {
                return defaultValue;
            }

            // Digit-only text is read as a number. Priority enums match it against value(), and
            // other enums treat it as an ordinal, so "2" gives values[2] when there are at least
            // three constants. Numbers beyond int range, or with no match, fall through to
            // defaultValue.
            if (TextUtils.isDigitsOnly(strVal)) {
                try {
                    int val = Integer.parseInt(strVal);
                    if (values[0] instanceof Priority) {
                        for (T v : values) {
                            if (val == ((Priority) v).value()) {
                                return v;
                            }
                        }
                    } else if (val >= 0 && val < values.length) {
                        return values[val];
                    }
                } catch (Exception e) {
                }
            } else {
                // Other text, including signed numbers like "-1", is matched against constant
                // names ignoring case.
                for (T v : values) {
                    if (v.name().compareToIgnoreCase(strVal) == 0) {
                        return v;
                    }
                }
            }
        }
        return defaultValue;
    }

    /**
     * 二进制数组转字符串。
     *
     * @param bytes 二进制数组
     */
    public static String toHexString(byte[] bytes) {
        return bytes == null ? null : toHexString(bytes, 0, bytes.length, HexStyle.WithOx);
    }

    /**
     * 二进制数组转字符串。
     *
     * @param bytes 二进制数组
     * @param maxIndex 数组结束索引
     */
    public static String toHexString(byte[] bytes, int startIndex, int maxIndex) {
        return bytes == null ? null : toHexString(bytes, startIndex, maxIndex, HexStyle.WithOx);
    }

    /**
     * 二进制数组转字符串。
     *
     * @param bytes  二进制数组
     * @param hexStyle 样式
     */
    public static String toHexString(byte[] bytes, HexStyle hexStyle) {
        return bytes == null ? null : toHexString(bytes, 0, bytes.length, hexStyle);
    }

    /**
     * 二进制数组转字符串。
     *
     * @param bytes    二进制数组
     * @param startIndex 数组开始索引
     * @param maxIndex   数组结束索引
     * @param hexStyle   样式。
     */
    public static String toHexString(byte[] bytes, int startIndex, int maxIndex, HexStyle hexStyle) {
        if (bytes == null)
            return null;

        // A negative maxIndex means the end of the array; maxIndex is exclusive and must not
        // exceed bytes.length.
        if (maxIndex < 0)
            maxIndex = bytes.length;

        String result = "";
        // Each byte is written with HexValue.toHex. WithOx gives "0x" + first + ", 0x" + second,
        // Space separates bytes with one space, and None joins them directly. An empty range
        // returns "".
        if (startIndex < maxIndex) {
            StringBuilder sb = new StringBuilder();
            if (hexStyle == HexStyle.WithOx)
                result += "0x";
            for (; ; ) {
                sb.append(result);
                sb.append(HexValue.toHex(bytes[startIndex]));
                result = sb.toString();

                // The separator is added only after checking that another byte follows, so the
                // result never ends with one.
                if (++startIndex >= maxIndex)
                    break;

                switch (hexStyle) {
                    case None: {
                        break;
                    }
                    case Space: {
                        result += " ";
                        break;
                    }
                    default: {
                        result += ", 0x";
                        break;
                    }
                }
                sb = new StringBuilder();
            }
        }

        return result;
    }

    public static void copyBytes(byte[] dst, int dstIndex, byte[] src) {
        if (src != null && src.length > 0)
            copyBytesRange(dst, dstIndex, src, 0, src.length);
    }

    public static void copyBytesRange(byte[] dst, int dstIndex, byte[] src, int startIndex, int maxIndex) {
        // When source and destination are the same array and the destination lies after the
        // source, bytes are copied back to front. This reads overlapping source bytes before they
        // are overwritten. Example: start 0, maxIndex 3, dstIndex 1 moves index 2 to 3, then 1 to
        // 2, then 0 to 1.
        if (dst == src) {
            if (dstIndex == startIndex) {
                return;
            } else if (dstIndex > startIndex) {
                dstIndex += (maxIndex - startIndex - 1);
                for (--maxIndex; maxIndex >= startIndex; --maxIndex, --dstIndex) {
                    dst[dstIndex] = src[maxIndex];
                }
                return;
            }
        }

        while (startIndex < maxIndex) {
            dst[dstIndex++] = src[startIndex++];
        }
    }

    /**
     * Separator style for toHexString: any value other than None and Space behaves like WithOx
     * between bytes, and only WithOx adds the leading "0x".
     */
    public enum HexStyle {
        None,
        Space,
        WithOx,
    }
}
