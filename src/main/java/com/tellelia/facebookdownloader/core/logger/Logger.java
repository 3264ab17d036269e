/*
 * Holds the single sink every log call goes to; until setSink is called, all calls are dropped.
 * info and error fix the priority and pass a null throwable when none is given.
 */
package com.tellelia.facebookdownloader.core.logger;

import android.util.Log;

public class Logger {
    private static LogSink sink;

    public static void log(int priority, String tag, String msg, Throwable tr) {
        if (sink != null) {
            sink.log(priority, tag, msg, tr);
        }
    }

    public static void setSink(LogSink s) {
        sink = s;
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }


    public static void info(String tag, String msg, Throwable tr) {
        log(Log.INFO, tag, msg, tr);
    }


    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }


    public static void error(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }


}
