/*
 * Static folder names, each with leading and trailing slashes, and full-path fields that stay null
 * until some code assigns them.
 */
package config;

/**
 * The app's folders: each name is appended to the app's files folder as it is.
 */
public final class PathConfig {
    public static String appDir = "/throwstore/";
    public static String dataDir = "/throwstore/data/";
    public static String workDir = "/throwstore/work/";
    public static String mediaDir = "/throwstore/media/";

    public static String appPath;
    public static String dataPath;
    public static String workPath;
    public static String mediaPath;
    public static String dbPath;
}
