/*
 * Collects static string helpers for formatting MAC addresses from bytes, padding and slicing
 * fixed blocks, and reading zero-terminated text out of byte arrays. Others split on character
 * sets, compare null-safely and compare version strings part by part. compareVersion builds on
 * splitByChars, nullToEmpty and padToFour, and the comparator classes delegate to the two
 * compareNullSafe methods. Instances also wrap one string, treating null and empty as the same.
 */
package app.core;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.dothantech.common.AppEnv;

import java.util.Arrays;
import java.util.Locale;

/**
 * 字符串工具类。
 */
@SuppressLint("DefaultLocale")
public final class StringUtil {

    static {
        Logger.getLogger("DzCommon");
        new StringAscComparator();
        new StringDescComparator();
        new StringIgnoreCaseComparator();
        new StringIgnoreCaseDescComparator();
    }

    /**
     * MAC地址转字符串。
     */
    public static String formatMac(byte mac0, byte mac1, byte mac2, byte mac3, byte mac4, byte mac5) {
        // Masking each byte to 0–255 makes a negative byte such as -1 print as FF.
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac0 & 0xFF, mac1 & 0xFF, mac2 & 0xFF, mac3 & 0xFF, mac4 & 0xFF, mac5 & 0xFF);
    }

    /**
     * 返回指定数量的字符。
     *
     * @param ch    字符
     * @param count 要返回的字符数
     * @return 返回指定数量的字符
     */
    public static String repeatChar(char ch, int count) {
        // A zero or negative count gives an empty string.
        if (count <= 0)
            return "";
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++)
            sb.append(ch);
        return sb.toString();
    }

    /**
     * 字符串为null判断。
     *
     * @param str 要判断的字符串
     * @return 如果为null则返回空字符串否则返回字符串
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * 在字符串前面补'0'至4位。
     *
     * @param str       要补全的字符串
     * @param fillCount 未使用
     * @param fillChar  未使用
     * @return 补全后的字符串
     */
    public static String padToFour(String str, int fillCount, char fillChar) {
        // Example: "12" becomes "0012", null becomes "0000", and "12345" is returned unchanged.
        str = nullToEmpty(str);
        if (str.length() >= 4)
            return str;

        String padStr = repeatChar('0', 4 - str.length());
        return padStr + str;
    }

    /**
     * 截取字符串中下标4到8之间的部分。
     *
     * @param str   要截取的字符串
     * @param start 未使用
     * @param end   未使用
     * @return 字符串长度不超过4时返回空字符串
     */
    public static String substringBlock(String str, int start, int end) {
        if (TextUtils.isEmpty(str))
            return str;
        // Example: "ABCDEFGHIJ" gives "EFGH", "ABCDEF" gives "EF", and "ABCD" gives "".
        return (4 < str.length()) ? ((8 < str.length()) ? str.substring(4, 8) : str.substring(4)) : "";
    }

    /**
     * 自定义字节数组转Mac地址字符串。
     *
     * @param bytes 字节数组
     */
    public static String macFromBytes(byte[] bytes) {
        return (bytes != null && bytes.length >= 6)
                ? formatMac(bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]) : null;
    }

    /**
     * 自定义字节数组转Mac地址字符串。
     *
     * @param bytes  字节数组
     * @param index  要转换的数组开始下标
     */
    public static String macFromBytesAt(byte[] bytes, int index) {
        // The range check returns null instead of throwing when fewer than six bytes remain from
        // index.
        return (bytes != null && index >= 0 && index + 6 <= bytes.length)
                ? formatMac(bytes[index], bytes[index + 1], bytes[index + 2], bytes[index + 3], bytes[index + 4], bytes[index + 5]) : null;
    }

    /**
     * 从字节数组中获取指定范围的字符串。
     *
     * @param bytes      字节数组
     * @param startIndex 字节数组起始偏移地址
     * @param maxIndex   字节数组结束偏移地址
     * @return 成功返回字符串，否则返回null
     */
    public static String readCString(byte[] bytes, int startIndex, int maxIndex) {
        HexValue index = new HexValue(startIndex);
        return readCString(bytes, index, maxIndex, null);
    }

    /**
     * 从字节数组中获取指定范围的字符串。
     *
     * @param bytes      字节数组
     * @param startIndex 字节数组起始偏移地址
     * @param maxIndex   字节数组结束偏移地址
     * @param codeName   编码名称
     * @return 成功返回字符串，否则返回null
     */
    public static String readCString(byte[] bytes, HexValue startIndex, int maxIndex, String codeName) {
        // In this form startIndex works as a cursor: on return it points just past the terminating
        // zero byte, or at maxIndex when none is found. Example: for "AB\0CD" from 0 to 5 the
        // result is "AB" with the cursor at 3, and a second call gives "CD" with the cursor at 5.
        if (bytes == null || startIndex.value < 0 || startIndex.value > maxIndex || maxIndex > bytes.length)
            return null;

        try {
            int start = startIndex.value, i = start, maxIndex2 = maxIndex;
            // The cursor moves before decoding, so it has advanced even when decoding fails and
            // null is returned.
            startIndex.value = maxIndex;
            for (; i < maxIndex2; ++i) {
                if (bytes[i] == 0) {
                    startIndex.value = i + 1;
                    maxIndex2 = i;
                    break;
                }
            }
            // Without a charset name, the one from AppEnv is used.
            if (TextUtils.isEmpty(codeName)) {
                codeName = AppEnv.getCharsetName();
            }
            return new String(bytes, start, maxIndex2 - start, codeName);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 字符串判断。
     *
     * @param str1 字符串1
     * @param str2 字符串2
     * @return TRUE：str1和str2相同，或者str1和str2都为 null
     */
    public static boolean equalsNullSafe(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * 以分号分割字符串。
     *
     * @param str                 要分割的字符串
     * @param clearCharSequenceAt 未使用
     * @return 成功返回字符串数组，str为null时返回null
     */
    public static String[] splitSemicolon(String str, char clearCharSequenceAt) {
        if (str == null)
            return null;
        // The second argument is ignored. String.split drops trailing empty parts, so "a;;b;"
        // gives ["a", "", "b"].
        return str.split("[" + ';' + "]");
    }

    /**
     * 指定字符分割字符串。
     *
     * @param str       要分割的字符串
     * @param delimiter 分割符
     * @return 成功返回字符串数组，失败返回null
     */
    public static String[] splitByChars(String str, CharSequence delimiter) {
        if (str == null)
            return null;

        // An empty delimiter set gives the whole string as the single element.
        if (TextUtils.isEmpty(delimiter))
            return new String[]{str};

        String expr = "";
        for (int i = 0; i < delimiter.length(); i++) {
            // Each delimiter character is escaped and placed in one character class, so "1.2-3"
            // split on ".-" gives ["1", "2", "3"].
            expr += ("\\" + delimiter.charAt(i));
        }

        return str.split("[" + expr + "]");
    }

    /**
     * 字符串转大写。
     *
     * @param str 要转换字符串
     * @return 返回大写字符串，失败返回原字符串
     */
    public static String toUpperCase(String str) {
        // Uses the device's default locale, so results can differ between locales.
        return TextUtils.isEmpty(str) ? str : str.toUpperCase(Locale.getDefault());
    }

    /**
     * 忽略大小写判断字符串。
     *
     * @param str1 字符串1
     * @param str2 字符串2
     * @return TRUE：str1和str2相同，或者str1和str2都为 null
     */
    public static boolean equalsIgnoreCaseNullSafe(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    /**
     * 字符串以升序比较。
     *
     * @param str1 字符串1
     * @param str2 字符串2
     * @return str1 > str2返回正数，str1 = str2返回0，否则返回负数
     */
    public static int compareNullSafe(String str1, String str2) {
        // Null sorts before any non-null string, and two nulls compare equal.
        return str1 == null ? (str2 == null ? 0 : -1) : (str2 == null ? 1 : str1.compareTo(str2));
    }

    /**
     * 忽略大小写字符串以升序比较。
     *
     * @param str1 字符串1
     * @param str2 字符串2
     * @return str1 > str2返回正数，str1 = str2返回0，否则返回负数
     */
    public static int compareNullSafeIgnoreCase(String str1, String str2) {
        return str1 == null ? (str2 == null ? 0 : -1) : (str2 == null ? 1 : str1.compareToIgnoreCase(str2));
    }

    /**
     * 判断是不是有效的Mac地址。
     *
     * @param mac Mac地址
     * @return 返回FALSE说明是无效Mac地址。
     */
    public static boolean isValidMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        // Only empty text and the all-zero address are rejected; the format of the text is not
        // checked.
        return !mac.equalsIgnoreCase("00:00:00:00:00:00");
    }

    /**
     * 分割字符串。
     *
     * @param str 要分割的字符串
     * @return 成功返回字符串数组，失败返回null
     */
    public static String[] splitAnyDelimiter(String str) {
        // Splits on any of '|', ';' or ','.
        return str == null ? null : splitByChars(str, "|;,");
    }

    /**
     * 忽略大小写判断字符串是否以指定字符串开头。
     */
    public static boolean startsWithIgnoreCase(String str, String subStr) {
        if ((str == null) || (subStr == null))
            return false;

        int length2 = subStr.length();
        if (str.length() < length2) {
            return false;
        }

        return str.regionMatches(true, 0, subStr, 0, length2);
    }

    /**
     * 获取字符串中有指定字符的索引。
     *
     * @param str   要截取的字符串
     * @param chars 指定字符串
     * @return 返回指定字符串的索引，不存在返回-1
     */
    public static int indexOfAny(String str, String chars) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(chars))
            return -1;

        // Keeps the smallest index over all characters in chars, so searching "a,b;c" for ";,"
        // gives 1.
        int result = -1, index;
        for (int i = 0, count = chars.length(); i < count; ++i) {
            index = str.indexOf(chars.charAt(i), 0);
            if (index >= 0 && (result < 0 || result > index)) {
                result = index;
            }
        }

        return result;
    }

    /**
     * 比较版本号大小。
     *
     * @param v1 版本号1
     * @param v2 版本号2
     * @return v1 > v2返回正数，v1 = v2返回0，否则返回负数
     */
    public static int compareVersion(String v1, String v2) {
        // Empty versions sort first, and strings equal ignoring case return 0 at once.
        if (TextUtils.isEmpty(v1)) {
            return TextUtils.isEmpty(v2) ? 0 : -1;
        }

        if (TextUtils.isEmpty(v2)) {
            return 1;
        }

        if (v1.compareToIgnoreCase(v2) == 0) {
            return 0;
        }

        try {
            // Parts are split on any of . , - # * and then trimmed.
            String[] splitVersion1 = StringUtil.splitByChars(v1, ".,-#*");
            for (int i = splitVersion1.length - 1; i >= 0; --i) {
                splitVersion1[i] = StringUtil.nullToEmpty(splitVersion1[i]).trim();
            }

            String[] splitVersion2 = StringUtil.splitByChars(v2, ".,-#*");
            for (int i = splitVersion2.length - 1; i >= 0; --i) {
                splitVersion2[i] = StringUtil.nullToEmpty(splitVersion2[i]).trim();
            }

            int i = 0;
            // A two-part version whose first part has four characters is folded into one number,
            // with the second part padded to four digits: "2023.5" becomes ["20230005", ""]. A
            // four-part version folds its third and fourth parts the same way. When this side has
            // one or two parts and the other has more than two, the other side's first two parts
            // are dropped.
            switch (splitVersion1.length) {
                case 1:
                    if (splitVersion2.length > 2) {
                        splitVersion2 = Arrays.copyOfRange(splitVersion2, 2, splitVersion2.length);
                    }
                    break;
                case 2:
                    if (splitVersion1[i].length() == 4) {
                        if (splitVersion1[1].length() < 4) {
                            splitVersion1[1] = StringUtil.padToFour(splitVersion1[1], 4, '0');
                        }
                        splitVersion1[i] += splitVersion1[1];
                        splitVersion1[1] = "";
                    }
                    if (splitVersion2.length > 2) {
                        splitVersion2 = Arrays.copyOfRange(splitVersion2, 2, splitVersion2.length);
                    }
                    break;
                case 4:
                    if (splitVersion1[2].length() == 4) {
                        if (splitVersion1[3].length() < 4) {
                            splitVersion1[3] = StringUtil.padToFour(splitVersion1[3], 4, '0');
                        }
                        splitVersion1[2] += splitVersion1[3];
                        splitVersion1[3] = "";
                    }
                    break;
                default:
                    break;
            }

            // The same rules apply with the sides swapped. Example: "2023.5" against "1.2.2023.7"
            // cuts the second to ["2023", "7"], which folds to ["20230007", ""], so the comparison
            // is 20230005 − 20230007, a negative result.
            switch (splitVersion2.length) {
                case 1:
                    if (splitVersion1.length > 2) {
                        splitVersion1 = Arrays.copyOfRange(splitVersion1, 2, splitVersion1.length);
                    }
                    break;
                case 2:
                    if (splitVersion2[i].length() == 4) {
                        if (splitVersion2[1].length() < 4) {
                            splitVersion2[1] = StringUtil.padToFour(splitVersion2[1], 4, '0');
                        }
                        splitVersion2[i] += splitVersion2[1];
                        splitVersion2[1] = "";
                    }
                    if (splitVersion1.length > 2) {
                        splitVersion1 = Arrays.copyOfRange(splitVersion1, 2, splitVersion1.length);
                    }
                    break;
                case 4:
                    if (splitVersion2[2].length() == 4) {
                        if (splitVersion2[3].length() < 4) {
                            splitVersion2[3] = StringUtil.padToFour(splitVersion2[3], 4, '0');
                        }
                        splitVersion2[2] += splitVersion2[3];
                        splitVersion2[3] = "";
                    }
                    break;
                default:
                    break;
            }

            int count = Math.min(splitVersion1.length, splitVersion2.length);
            for (i = 0; i < count; ++i) {
                // Parts that are both digit-only compare numerically by difference, others as
                // case-insensitive text. The first nonzero result decides, so only its sign is
                // meaningful.
                int result = TextUtils.isDigitsOnly(splitVersion1[i]) && TextUtils.isDigitsOnly(splitVersion2[i])
                        ? (Integer.parseInt(splitVersion1[i]) - Integer.parseInt(splitVersion2[i])) : splitVersion1[i].compareToIgnoreCase(splitVersion2[i]);
                if (result != 0)
                    return result;
            }

            // If all shared parts are equal, the version with more parts is greater.
            return splitVersion1.length - splitVersion2.length;

        } catch (Exception e) {
            // Any exception, such as a number too large for int, falls back to comparing the whole
            // strings ignoring case.
            return v1.compareToIgnoreCase(v2);
        }
    }

    /**
     * Text wrapped by an instance; toString returns it with null shown as "".
     */
    public String mValue = null;

    public StringUtil() {
    }

    @Override
    public final boolean equals(Object obj) {
        // A null argument equals an instance whose text is null or empty.
        if (obj == null)
            return TextUtils.isEmpty(mValue);
        else if (obj instanceof StringUtil) {
            if (TextUtils.isEmpty(mValue))
                return TextUtils.isEmpty(((StringUtil) obj).mValue);
            else if (TextUtils.isEmpty(((StringUtil) obj).mValue))
                return false;
            else
                return mValue.equals(((StringUtil) obj).mValue);

        } else if (obj instanceof String) {
            if (TextUtils.isEmpty((String) obj))
                return TextUtils.isEmpty(mValue);
            else if (TextUtils.isEmpty(mValue))
                return false;
            else
                return mValue.equals((String) obj);
        }

        return super.equals(obj);
    }

    @Override
    public final int hashCode() {
        // Null and "" both hash to 0, matching equals, which treats them as the same.
        return mValue == null ? 0 : mValue.hashCode();
    }

    @Override
    public final String toString() {
        return nullToEmpty(mValue);
    }

}
