/*
 * Orders strings descending ignoring case by swapping the arguments, so null strings come after
 * every non-null string.
 */
package app.core;

import java.util.Comparator;

/**
 * 忽略大小写字符串降序排序比较。
 */
public final class StringIgnoreCaseDescComparator implements Comparator<String> {

    public StringIgnoreCaseDescComparator() {
    }

    @Override
    public final int compare(String object1, String object2) {
        return StringUtil.compareNullSafeIgnoreCase(object2, object1);
    }
}
