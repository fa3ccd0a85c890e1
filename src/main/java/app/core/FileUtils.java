/*
 * String and file helpers for paths, extensions, numbered names, deletion and stream copying. Path
 * helpers split a string at the last File.separator, and extension helpers split it at the last
 * '.'. FileName combines both to break a name into base, trailing number and extension, and
 * NumberedNameComparator uses those parts for ordering. Deletion and copy helpers catch failures,
 * log them to the DzCommon logger and report false rather than throwing.
 */
package app.core;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;

public final class FileUtils {
    public static Logger log = Logger.getLogger("DzCommon");

    /**
     * 以文件名进行比较的比较器，用于文件名的排序
     */
    public static final Comparator<String> numberedNameComparator;

    static {
        new FileComparator();
        // Shared comparator instance used by FileComparator and by any caller that sorts name
        // strings.
        numberedNameComparator = new NumberedNameComparator();
    }

    // 文件名末尾数字部分的最大位数
    private static final int TemplatePrecision = 9;

    /**
     * 把文件名拆分为基本名、末尾的数字和扩展名
     */
    public static final class FileName {
        /**
         * Everything before the trailing digits, including any directory part, since buildPath
         * keeps the directory.
         */
        public final String baseName;
        /**
         * Value of the trailing digits, or -1 when there are none or the name is empty.
         */
        public final int number;
        /**
         * Extension with its dot, prefixed by a closing bracket when one ended the name.
         */
        public final String extension;

        public FileName(String fileName) {
            if (TextUtils.isEmpty(fileName)) {
                baseName = "";
                number = -1;
                extension = "";
                return;
            }

            String extension = FileUtils.getExtension(fileName);
            // Strips only the extension, so "dir/photo12.jpg" gives "dir/photo12" here and ".jpg"
            // as the extension.
            String baseName = FileUtils.buildPath(fileName, null, "");

            if (baseName.length() > 0) {
                char lastChar = baseName.charAt(baseName.length() - 1);
                // A closing bracket after the number moves into the extension so the digits inside
                // it can be found: "a(3).png" becomes base "a(", number 3, extension ").png".
                if (lastChar == ')' || lastChar == ']' || lastChar == '}') {
                    extension = lastChar + extension;
                    baseName = baseName.substring(0, baseName.length() - 1);
                }
            }

            int i;
            // Counts trailing digits from the end, at most TemplatePrecision (9), so the value
            // always fits in an int; in a longer run only the last nine digits become the number
            // and the earlier ones stay in the base.
            for (i = 0; i < TemplatePrecision && i < baseName.length(); ++i) {
                if (!Character.isDigit(baseName.charAt(baseName.length() - i - 1))) {
                    break;
                }
            }

            if (i > 0) {
                this.baseName = baseName.substring(0, baseName.length() - i);
                // For "photo12" i is 2, giving base "photo" and number 12.
                number = Integer.parseInt(baseName.substring(baseName.length() - i, baseName.length()));
            } else {
                this.baseName = baseName;
                number = -1;
            }

            this.extension = extension;
        }
    }

    /**
     * Returns the text from the last '.' of the final path segment, dot included: "/a/x.tar.gz"
     * gives ".gz", while "/a.d/file" gives "" because the directory is dropped first. Null or
     * empty input comes back as is.
     */
    public static String getExtension(String path) {
        path = getFileName(path);
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        int i = path.lastIndexOf('.');
        if (i < 0) {
            return "";
        }

        return path.substring(i);
    }

    /**
     * 用path的目录和去掉扩展名的文件名，加上指定的扩展名构造一个路径
     *
     * @param path         原路径，为null时返回null
     * @param newDirectory 未使用
     * @param newExtension 新的扩展名，或 null 表示取path的扩展名，或 空字符串 表示不带扩展名。
     * @return 新路径字符串，或 null 表示path为null。
     */
    public static String buildPath(String path, String newDirectory, String newExtension) {
        if (path == null) {
            return null;
        }

        String baseName, dir, extension;

        if (TextUtils.isEmpty(path)) {
            dir = path;
        } else {
            // dir keeps the trailing separator so that dir + baseName joins cleanly; a path with
            // no separator has an empty dir.
            int i = path.lastIndexOf(File.separator);
            dir = i < 0 ? "" : path.substring(0, i + 1);
        }

        extension = newExtension;
        if (extension == null) {
            extension = getExtension(path);
        }


        baseName = getFileName(path);
        if (!TextUtils.isEmpty(baseName)) {
            // Cuts at the last dot of the name only, so "/a/b.tar.gz" with newExtension ".bak"
            // gives "/a/b.tar.bak".
            int extPos = baseName.lastIndexOf('.');
            if (extPos >= 0) {
                baseName = baseName.substring(0, extPos);
            }
        }

        return dir + baseName + extension;
    }

    /**
     * Reports whether the path is an existing regular file; an exception from either check is
     * logged and treated as false.
     */
    public static boolean isFile(File file) {
        try {
            return file.exists() && file.isFile();
        } catch (Exception e) {
            log.errorf("DzFile.exists(%s) failed for %s", file.getName(), e.toString());
            return false;
        }
    }


    /**
     * Deletes a file, or a directory with its contents when recursive is true, and returns whether
     * the top entry was removed. A non-empty directory with recursive false is left untouched and
     * gives false. Children are removed depth first, and the first child that fails stops the
     * walk, so earlier children stay deleted while the rest and the directory remain.
     */
    public static boolean deleteRecursively(File f, boolean recursive) {
        try {
            if (!f.exists()) {
                return false;
            }

            if (f.isFile()) {
                return f.delete();
            }

            if (!f.isDirectory()) {
                return false;
            }

            File[] fileList = f.listFiles();
            // listFiles returns null when the directory can't be read; in that case the directory
            // delete is tried directly.
            if (fileList == null || fileList.length == 0) {
                return f.delete();
            }

            if (fileList.length > 0) {
                if (!recursive) {
                    return false;
                }
            }

            for (File f_ : fileList) {
                if (!deleteRecursively(f_, recursive)) {
                    return false;
                }
            }

            // The directory is deleted only after every child has been removed, since delete fails
            // on a non-empty directory.
            return f.delete();
        } catch (Exception e) {
            log.errorf("DzFile.delete(%s) failed for %s", f.getPath(), e.toString());
        }

        return false;
    }

    /**
     * Copies is to os in 4 KB chunks until read signals end of stream, then flushes. Neither
     * stream is closed; that stays with the caller. Null streams or an IOException give false.
     */
    public static boolean copyStream(InputStream is, OutputStream os) {
        if (is == null || os == null) {
            return false;
        }

        try {
            final int bufLength = 4096;
            byte[] buf = new byte[bufLength];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            log.errorf("DzFile.copy(.., ..) failed for %s", e.toString());
            return false;
        }
    }

    public static boolean writeStreamToFile(InputStream is, final String fileName) {
        return writeStream(is, fileName, true);
    }

    /**
     * Copies is into fileName, replacing any existing content, since FileOutputStream(String)
     * opens the file in truncate mode. The output stream is always closed in finally, while is
     * stays open for the caller. Returns false for null input, an empty name, a file that can't be
     * opened or a failed copy.
     */
    public static boolean writeStream(InputStream is, final String fileName, boolean allowOverwrite) {
        if (is == null) {
            return false;
        }

        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        FileOutputStream os = null;
        boolean ret = false;
        try {
            os = new FileOutputStream(fileName);
            ret = copyStream(is, os);
        } catch (FileNotFoundException e) {
            log.errorf("DzFile.copy(.., %s) failed for %s", fileName, e.toString());
            ret = false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Deletes recursively, with a second catch that logs anything escaping deleteRecursively.
     */
    public static boolean deleteFileSafely(File f) {
        try {
            return FileUtils.deleteRecursively(f, true);
        } catch (Exception e) {
            log.errorf("DzFile.delete(%s) failed for %s", f.getName(), e.toString());
        }

        return false;
    }

    /**
     * Null or empty names give false without touching the file system; otherwise the result is
     * true only for an existing regular file.
     */
    public static boolean fileExists(final String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        return isFile(new File(fileName));
    }

    /**
     * A null path makes new File throw; the exception is caught, logged and reported as false.
     */
    public static boolean deleteFilePath(String current) {
        try {
            return FileUtils.deleteFileSafely(new File(current));
        } catch (Exception e) {
            log.errorf("DzFile.delete(%s) failed for %s", current, e.toString());
        }

        return false;
    }

    /**
     * Returns the part after the last separator: "/a/b.txt" gives "b.txt" and "/a/b/" gives "". A
     * name without separators is returned whole, and null or empty input comes back unchanged.
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        int i = path.lastIndexOf(File.separator);
        if (i < 0) {
            return path;
        }

        return path.substring(i + 1);
    }
}
