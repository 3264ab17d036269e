/*
 * TextView that is also a log sink: each entry becomes one tab-separated line of level name, tag,
 * message and stack trace, appended on the UI thread, then passed unchanged to the next sink if
 * one is set. Its context must be an Activity, because log casts it to post the append.
 */
package com.tellelia.facebookdownloader.core.logger;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class LogView extends TextView implements LogSink {
    LogSink next;

    public LogView(Context context) {
        super(context);
    }

    public LogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private StringBuilder appendWithSeparator(StringBuilder sb, String toAppend, String separator) {
        if (toAppend != null) {
            // An empty field is appended without a separator, and a null field is skipped
            // entirely.
            if ((toAppend.length() == 0))
                separator = "";
            sb.append(toAppend);
            sb.append(separator);
        }

        return sb;
    }

    @Override
    public void log(final int priority, String tag, String msg, Throwable tr) {
        String level = null;

        // Any other priority, such as the -1 LogForwarder sends, leaves level null, so no level
        // column is written.
        switch (priority) {
            case Log.VERBOSE:
                level = "VERBOSE";
                break;
            case Log.DEBUG:
                level = "DEBUG";
                break;
            case Log.INFO:
                level = "INFO";
                break;
            case Log.WARN:
                level = "WARN";
                break;
            case Log.ERROR:
                level = "ERROR";
                break;
            case Log.ASSERT:
                level = "ASSERT";
                break;
        }

        String exception = tr != null ? Log.getStackTraceString(tr) : null;

        final StringBuilder builder = new StringBuilder();
        String divider = "\t";
        appendWithSeparator(builder, level, divider);
        appendWithSeparator(builder, tag, divider);
        appendWithSeparator(builder, msg, divider);
        appendWithSeparator(builder, exception, divider);

        // runOnUiThread calls this Runnable's run on the UI thread, so log can be called from any
        // thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                appendLine(builder.toString());
            }
        });
        ((Activity) getContext()).runOnUiThread(t);

        if (next != null)
            next.log(priority, tag, msg, tr);
    }

    public void appendLine(String line) {
        // Each line starts with a newline, so the text opens with an empty line.
        append("\n" + line);
    }

    public LogSink getNext() {
        return next;
    }

    public void setNext(LogSink next) {
        this.next = next;
    }
}
