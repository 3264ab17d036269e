/*
 * Static front end for app logging: each message or exception is appended to an in-memory history
 * string, one entry per line, and also sent to Logger, which hands it to whatever sink is set.
 * Info records are kept only while logLevel is INFO or lower.
 */
package com.tellelia.facebookdownloader.core.logger;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogHelper {
    private static int logLevel = Log.INFO;
    private static String logHistory = "";

    public static String formatError(String requestId, String error) {
        // For example, ("getItem", "bad position") gives "error:getItem, reason:bad position".
        return String.format("%s:%s, reason:%s", "error", requestId, error);
    }

    public static void logException(Exception e) {
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));
        // Exceptions skip the level check that record applies.
        String newLine = logHistory.isEmpty() ? "" : "\n";
        logHistory = logHistory + newLine + stringWriter.toString();
        Logger.error("error", stackTraceToString(e));
    }

    public static void logInfo(String message) {
        record("info", message);
    }

    public static void logMessage(String tag, String message) {
        record(tag, message);
    }

    public static String stackTraceToString(Exception e) {
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    public static void record(String tag, String message) {
        if (logLevel <= Log.INFO) {
            String newLine = logHistory.isEmpty() ? "" : "\n";
            logHistory = logHistory + newLine + message;
            Logger.info(tag, message);
        }
    }

}
