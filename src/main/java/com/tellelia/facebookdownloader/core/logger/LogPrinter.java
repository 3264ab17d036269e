package com.tellelia.facebookdownloader.core.logger;

import android.util.Log;

/**
 * Writes each record to the system log, then forwards it to next.
 */
public class LogPrinter implements LogSink {
    private LogSink next;

    @Override
    public void log(int priority, String tag, String msg, Throwable tr) {
        String printedMsg = msg;
        // Log.println rejects a null message, so the system log gets an empty string instead.
        if (printedMsg == null) {
            printedMsg = "";
        }

        // the stack trace only goes to the next sink, not to the system log
        if (tr != null) {
            msg = msg + "\n" + Log.getStackTraceString(tr);
        }

        Log.println(priority, tag, printedMsg);

        if (next != null) {
            next.log(priority, tag, msg, tr);
        }
    }

    public void setNext(LogSink next) {
        this.next = next;
    }
}
