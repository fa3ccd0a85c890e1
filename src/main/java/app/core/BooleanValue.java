/*
 * Holds a mutable boolean and converts other values into it, reading text leniently by its first
 * character. fromObject and equals both rely on parseBoolean. toString writes "yes" or "no", which
 * parseBoolean reads back to the same value.
 */
package app.core;

import android.text.TextUtils;

/**
 * 布尔类型包装类。
 */
public final class BooleanValue {

    public boolean value = false;

    public BooleanValue() {
    }

    public BooleanValue(boolean value) {
        this.value = value;
    }

    /**
     * Always returns a new holder, never the argument itself. Null, unsupported types and blank
     * text give null, and numeric values are true when nonzero.
     */
    public static BooleanValue fromObject(Object obj) {
        BooleanValue result = null;
        if (obj == null)
            result = null;
        else if (obj instanceof BooleanValue)
            result = new BooleanValue(((BooleanValue) obj).value);
        else if (obj instanceof Boolean)
            result = new BooleanValue((Boolean) obj);
        else if (obj instanceof HexValue)
            result = new BooleanValue(((HexValue) obj).value != 0);
        else if (obj instanceof Integer)
            result = new BooleanValue((Integer) obj != 0);
        else if (obj instanceof StringUtil) {
            // A StringUtil with empty text gives null; otherwise its text goes to parseBoolean,
            // which does the trimming.
            if (!TextUtils.isEmpty(((StringUtil) obj).toString()))
                result = new BooleanValue(parseBoolean(obj.toString(), false));
        } else if (obj instanceof String) {
            // Trimming first makes whitespace-only strings give null rather than false.
            obj = ((String) obj).trim();
            if (!TextUtils.isEmpty((String) obj))
                result = new BooleanValue(parseBoolean((String) obj, false));
        }
        return result;
    }

    /**
     * Only the first non-blank character decides, so " Yes" and "7" give true, and "no" and "-1"
     * give false. "on" gives true, "off" or a lone "o" gives false, and text like "abc" gives
     * defValue.
     */
    public static boolean parseBoolean(String str, boolean defValue) {
        if (TextUtils.isEmpty(str))
            return defValue;

        str = str.trim();
        if (TextUtils.isEmpty(str))
            return defValue;

        switch (str.charAt(0)) {
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case 't':
            case 'T':
            case 'y':
            case 'Y':
            case '+':
                return true;
            case '0':
            case '-':
            case 'f':
            case 'F':
            case 'n':
            case 'N':
                return false;
            case 'o':
            case 'O':
                if (str.length() == 1)
                    return false;
                return str.charAt(1) == 'n' || str.charAt(1) == 'N';
            default:
                return defValue;
        }
    }

    public final boolean matchesString(String str) {
        // Empty text never matches; other unreadable text counts as false, so a false holder
        // matches "abc".
        return TextUtils.isEmpty(str) ? false : (value == parseBoolean(str, false));
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null)
            return false;
        else if (obj instanceof BooleanValue)
            return value == ((BooleanValue) obj).value;
        else if (obj instanceof Boolean)
            return value == ((Boolean) obj).booleanValue();
        else if (obj instanceof StringUtil)
            return matchesString(((StringUtil) obj).toString());
        else if (obj instanceof String)
            return matchesString((String) obj);
        // Other types, including Integer, fall back to Object identity.
        return super.equals(obj);
    }

    @Override
    public final int hashCode() {
        // Uses the same constants as Boolean.hashCode, so equal values hash alike.
        return value ? 1231 : 1237;
    }

    @Override
    public final String toString() {
        return value ? "yes" : "no";
    }
}
