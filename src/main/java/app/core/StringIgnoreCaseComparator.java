/*
 * Orders strings ascending ignoring case through compareNullSafeIgnoreCase, placing null before
 * any non-null string.
 */
package app.core;

import java.util.Comparator;

/**
 * 忽略大小写字符串升序排序比较。
 */
public final class StringIgnoreCaseComparator implements Comparator<String> {

    public StringIgnoreCaseComparator() {
    }

    @Override
    public final int compare(String object1, String object2) {
        return StringUtil.compareNullSafeIgnoreCase(object1, object2);
    }

}
