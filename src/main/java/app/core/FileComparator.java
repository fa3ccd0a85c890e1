/*
 * Orders File objects with nulls first, then by absolute path through the shared numbered-name
 * comparator, so trailing numbers in names sort by numeric value.
 */
package app.core;

import java.io.File;
import java.util.Comparator;

/**
 * 以文件名进行比较的比较器，用于文件名的排序
 */
public final class FileComparator implements Comparator<File> {
    @Override
    public final int compare(File a, File b) {
        if (a == null) {
            if (b == null) {
                return 0;
            }

            return -1;
        } else if (b == null) {
            return 1;
        }

        return FileUtils.numberedNameComparator.compare(a.getAbsolutePath(), b.getAbsolutePath());
    }
}
