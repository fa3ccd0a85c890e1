/*
 * Path string helpers; loading the class also registers the DzCommon logger.
 */
package app.core;

import android.text.TextUtils;

import java.io.File;

public abstract class PathUtils {
    static {
        Logger.getLogger("DzCommon");
    }


    /**
     * 将给定的路径和拼接一个斜杠 到路径的尾部
     *
     * @param path   给定的路径
     * @return 如果给定路径字符串非空，并且未以路径分隔符结尾，则返回原字符串加上路径分隔符后的新字符串；否则返回原字符串。
     */
    public static String withTrailingSeparator(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        // With "/" as separator, "/sdcard" becomes "/sdcard/", and "/sdcard/" is returned as is.
        final String sep = File.separator;
        if (path.endsWith(sep)) {
            return path;
        }

        return path + sep;
    }

}
