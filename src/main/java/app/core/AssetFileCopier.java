/*
 * Copies files packaged in the app's assets into app-private storage so they can be opened by file
 * path, returning that path or null on failure. getClonedAssetPath picks a storage directory and
 * mode from a resource type, builds the target path under it and passes it to cloneAssetFile.
 * cloneAssetFile reuses an existing target, or streams the asset into a temporary file and renames
 * it into place. getFontPath is a shortcut to the fonts directory.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.dothantech.common.AppEnv;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取Assets文件工具类。
 */
public abstract class AssetFileCopier {

    public static Logger log = Logger.getLogger("DzCommon");

    /**
     * Resource type value that selects the private "fonts" directory instead of the other branches
     * of the switch below.
     */
    private static final int MODE_FONT = 5601;

    /**
     * 从Assets中读取文件同步到内部路径。
     */
    public static String getClonedAssetPath(Context context, String resourName, int resourceType) {
        if (TextUtils.isEmpty(resourName))
            return null;

        // The context used below always comes from AppEnv, whatever was passed in; a null context
        // there yields null.
        context = AppEnv.getContext();
        if (context == null)
            return null;

        String path;
        int mode;
        // Type 0 maps to the private "assets" directory and MODE_FONT to the private "fonts"
        // directory. Any other value maps to "assets_pub", with the value itself used as the
        // getDir mode.
        switch (resourceType) {
            case 0:
                path = "assets";
                mode = Context.MODE_PRIVATE;
                break;

            case MODE_FONT:
                path = "fonts";
                mode = Context.MODE_PRIVATE;
                break;

            default:
                path = "assets_pub";
                mode = resourceType;
                break;
        }

        // getDir may create the directory; the call runs under the class lock, and any exception
        // it throws becomes a null result.
        synchronized (AssetFileCopier.class) {
            try {
                path = context.getDir(path, mode).getAbsolutePath();
            } catch (Exception e) {
                return null;
            }
        }

        // The same resource name serves as the asset path and as the file name under the chosen
        // directory.
        path = PathUtils.withTrailingSeparator(path) + resourName;
        return cloneAssetFile(context, resourName, path);
    }

    /**
     * 从Assets中读取文件同步到内部路径上。
     * @param context  上下文
     * @param sourceFile           Assets中的文件相对路径
     * @param targetFile  内部路径上的文件完整路径
     * @return 内部路径上的文件完整路径
     */
    public static String cloneAssetFile(Context context, String sourceFile, String targetFile) {
        if (TextUtils.isEmpty(sourceFile))
            return null;

        // If the file already exists, it has been cloned
        if (FileUtils.fileExists(targetFile))
            return targetFile;

        if (context == null) {
            context = AppEnv.getContext();
            if (context == null)
                return null;
        }

        // Writing to a ".tmp" sibling first keeps a partly written copy from appearing under the
        // target name, which the existence check above would otherwise accept as finished.
        String file = targetFile + ".tmp";
        InputStream is = null;
        try {
            is = context.getAssets().open(sourceFile);
            if (FileUtils.writeStreamToFile(is, file)) {
                new File(file).renameTo(new File(targetFile));
                return targetFile;
            } else {
                // 失败了，删除临时文件
                FileUtils.deleteFilePath(file);
                return null;
            }

        } catch (IOException e) {
            // 失败了，删除临时文件
            log.warnf("DzAssets.getClonedFile(%s) failed for %s", sourceFile, e.toString());
            // The temporary file is removed after an open or read failure, so the next call starts
            // fresh.
            FileUtils.deleteFilePath(file);
            return null;

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                is = null;
            }
        }
    }

    /**
     * faceIndex does not affect the result; the name is looked up in assets and copied into the
     * fonts directory.
     */
    public static String getFontPath(String name, int faceIndex) {
        return getClonedAssetPath(null, name, MODE_FONT);
    }
}
