/*
 * Checks the log chain that Logger feeds. A record goes to a LogPrinter, then to a LogForwarder,
 * and ends in a LogView built on a bare activity. The tests write to the view directly, through
 * LogHelper, and with an exception. They read the view's text only after the main looper has run.
 */
package com.tellelia.facebookdownloader.core.logger;

import android.app.Activity;
import android.util.Log;

import com.tellelia.facebookdownloader.TestScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogChainTest {
    private LogView view;

    @Before
    public void chain() {
        view = new LogView(Robolectric.setupActivity(Activity.class));
        LogPrinter printer = new LogPrinter();
        LogForwarder forwarder = new LogForwarder();
        // The order set here is the chain's order: the printer comes first, so the system log gets
        // the full record before the forwarder passes on only the message.
        printer.setNext(forwarder);
        forwarder.setNext(view);
        Logger.setSink(printer);
    }

    @Test
    public void theViewWritesLevelTagAndMessageTabSeparated() {
        view.log(Log.WARN, "Tag", "message", null);
        view.log(-1, "", "bare", null);
        TestScreens.idle(0);
        // A known level is written by name, followed by a non-empty tag. Level -1 with an empty
        // tag leaves only the message. Every field ends in a tab and every record starts on a new
        // line.
        assertEquals("\nWARN\tTag\tmessage\t\nbare\t", view.getText().toString());
    }

    @Test
    public void theSystemLogGetsTheRecordAndTheForwarderPassesTheMessageAlone() {
        LogHelper.logMessage("MainActivity", "Download selected");
        TestScreens.idle(0);
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("MainActivity").get(0);
        assertEquals(Log.INFO, item.type);
        assertEquals("Download selected", item.msg);
        assertEquals("\nDownload selected\t", view.getText().toString());
    }

    @Test
    public void anExceptionIsLoggedWithItsStackTrace() {
        LogHelper.logException(new IllegalStateException("broken"));
        TestScreens.idle(0);
        assertTrue(view.getText().toString().startsWith("\njava.lang.IllegalStateException: broken\n\tat "));
    }
}
