/*
 * Orders strings descending by swapping arguments to compareNullSafe, so null strings sort last.
 */
package app.core;

import java.util.Comparator;

/**
 * 字符串降序排序比较。
 */
public final class StringDescComparator implements Comparator<String> {

    public StringDescComparator() {
    }

    @Override
    public final int compare(String object1, String object2) {
        return StringUtil.compareNullSafe(object2, object1);
    }
}
