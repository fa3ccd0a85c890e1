/*
 * Per-tag wrapper around android.util.Log that drops messages below each logger's level. Every
 * logger is entered in a case-insensitive map, which getLogger uses for lookup. Every logger is
 * also entered in a linked list through head and next, which refreshLevels walks to apply a new
 * default. Levels use the Log priority constants, and a message is written when the logger's level
 * is at or below the message's priority.
 */
package app.core;

import android.annotation.SuppressLint;
import android.util.Log;

import com.dothantech.common.AppEnv;

import java.util.HashMap;
import java.util.Map;

/**
 * 按标签区分的日志记录器，每个标签有各自的输出级别，同一标签（不区分大小写）只创建一个实例。
 *
 * <pre>
 * 【用法】
 *      Logger log = Logger.getLogger("<Il><Other>");
 *      log.verbosef(); // 见verbose()
 *      log.verbose();
 *      log.debug();
 *      log.infof(); // 见info()
 *      log.info();
 *      log.warnf(); // 见warn()
 *      log.warn();
 *      log.errorf(); // 见error();
 *      log.error();
 * </pre>
 */
@SuppressLint("DefaultLocale")
public final class Logger {
    /**
     * Newest logger first; each constructor prepends itself.
     */
    public static Logger head = null;
    public static Map<String, Logger> loggers = new HashMap<String, Logger>();
    /**
     * 1 is below Log.VERBOSE (2), so loggers created before refreshLevels runs log everything and
     * are picked up by that method for reset.
     */
    public static int defaultLevel = 1;

    public Logger next = null;
    public final String tag;
    public int level;

    /**
     * Calling this directly with a tag already present replaces the map entry, while both
     * instances stay in the list.
     */
    public Logger(String tag, int level) {
        this.tag = tag;
        this.level = level;
        this.next = head;
        head = this;
        loggers.put(tag.toUpperCase(), this);
    }

    /**
     * Reuses the instance for the tag regardless of case, so "DzCommon" and "DZCOMMON" share one
     * logger and one level.
     */
    public static Logger getLogger(String tag) {
        int level = defaultLevel;
        String ltag = tag.toUpperCase();
        if (loggers.containsKey(ltag)) {
            return loggers.get(ltag);
        }

        return new Logger(tag, level);
    }

    /**
     * 重新计算默认级别，并应用到级别低于VERBOSE的日志
     */
    public static void refreshLevels() {
        if (AppEnv.isDebugging()) {
            defaultLevel = Log.VERBOSE;
        } else {
            defaultLevel = Log.INFO;
        }

        for (Logger logger = head; logger != null; logger = logger.next) {
            // Only levels below VERBOSE, the initial default, are replaced. Loggers created after
            // a refresh start at VERBOSE or INFO, so later refreshes leave them as they are.
            if (logger.level < Log.VERBOSE) {
                logger.level = defaultLevel;
            }
        }
    }

    /**
     * 按格式输出VERBOSE级别的日志
     * @param format
     * @param args
     */
    public final void verbosef(String format, Object... args) {
        // Formats only when the level is enabled, so disabled levels skip String.format.
        if (isVerbose()) {
            Log.v(tag, String.format(format, args));
        }
    }

    public final boolean isVerbose() {
        return level <= Log.VERBOSE;
    }

    public final void verbose(String msg) {
        if (isVerbose()) {
            Log.v(tag, msg);
        }
    }


    public final void infof(String format, Object... args) {
        if (isInfo()) {
            Log.i(tag, String.format(format, args));
        }
    }


    /**
     * At INFO level, info, warn and error pass, while verbose and debug are dropped.
     */
    public final boolean isInfo() {
        return level <= Log.INFO;
    }

    public final void info(String msg) {
        if (isInfo()) {
            Log.i(tag, msg);
        }
    }


    public final void debug(String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }

    }

    public final boolean isDebug() {
        return level <= Log.DEBUG;
    }

    public final void warnf(String format, Object... args) {
        if (isWarn()) {
            Log.w(tag, String.format(format, args));
        }
    }

    public final boolean isWarn() {
        return level <= Log.WARN;
    }

    public final void warn(String msg) {
        if (isWarn()) {
            Log.w(tag, msg);
        }
    }


    public final void errorf(String format, Object... args) {
        if (isError()) {
            Log.e(tag, String.format(format, args));
        }
    }

    public final boolean isError() {
        return level <= Log.ERROR;
    }

    public final void error(String msg) {
        if (isError()) {
            Log.e(tag, msg);
        }
    }


}
