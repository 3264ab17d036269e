/*
 * Passes only the message to the next sink, with priority -1 and no tag or throwable; without a
 * next sink it does nothing.
 */
package com.tellelia.facebookdownloader.core.logger;

public class LogForwarder implements LogSink {
    LogSink next;

    public LogSink getNext() { return next; }

    @Override
    public void log(int priority, String tag, String msg, Throwable tr) {
        if (next != null) {
            getNext().log(-1, null, msg, null);
        }
    }

    public void setNext(LogSink next) {
        this.next = next;
    }
}
