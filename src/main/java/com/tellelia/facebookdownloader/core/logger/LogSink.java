/*
 * Receives one log entry; implementers may forward it to another sink.
 */
package com.tellelia.facebookdownloader.core.logger;

public interface LogSink {
	public void log(int priority, String tag, String msg, Throwable tr);
}
