/*
 * Compares name strings by the parts FileUtils.FileName extracts, so numbered names sort by value:
 * "file2.txt" comes before "file10.txt" because the base names match and 2 < 10. Empty names sort
 * first. Remaining ties fall to the extension and finally to the whole string, all ignoring case.
 */
package app.core;

import android.text.TextUtils;

import java.util.Comparator;

/**
 * 以文件名进行比较的比较器，用于文件名的排序，与FileComparator的区别是，其仅对字符串做比较
 */
public final class NumberedNameComparator implements Comparator<String> {
    @Override
    public final int compare(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            if (!TextUtils.isEmpty(b)) {
                return -1;
            }

            return 0;
        } else if (TextUtils.isEmpty(b)) {
            return 1;
        }

        FileUtils.FileName fa, fb;
        int i, j;

        fa = new FileUtils.FileName(a);
        fb = new FileUtils.FileName(b);

        i = fa.baseName.compareToIgnoreCase(fb.baseName);
        if (i != 0) {
            return i;
        }

        // A name with no trailing number has -1, so "file.txt" sorts before "file0.txt".
        i = fa.number;
        j = fb.number;
        if (i > j) {
            return 1;
        }

        if (i < j) {
            return -1;
        }

        i = fa.extension.compareToIgnoreCase(fb.extension);
        if (i != 0) {
            return i;
        }

        // Separates names such as "a01" and "a1", whose parsed parts are identical.
        return a.compareToIgnoreCase(b);
    }
}
