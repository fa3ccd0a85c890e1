/*
 * Orders strings ascending through compareNullSafe, with null sorting before any non-null string.
 */
package app.core;

import java.util.Comparator;

/**
 * 字符串升序排序比较。
 */
public final class StringAscComparator implements Comparator<String> {

    public StringAscComparator() {
    }

    @Override
    public final int compare(String object1, String object2) {
        return StringUtil.compareNullSafe(object1, object2);
    }
}
