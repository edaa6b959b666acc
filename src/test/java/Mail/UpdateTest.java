package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

import stubs.MailProxy;

public class UpdateTest extends MidletHarness {

    static final String URL = "http://127.0.0.1:1/mail-2.0.jad";

    /**
     * Job 2: an optional update asks (100) and No goes on to 10 and the provider choice; a required
     * one says 101 and its right key quits; Yes hands the URL to platformRequest and quits.
     */
    @Test
    public void updateNoticeOffersUpdateContinueOrQuit() throws Exception {
        proxy = new MailProxy(0);
        proxy.setUpdate(URL, false);
        launch(false);
        skipSplash(140);
        assertEquals(ResourceLoader.getString(100), dialogText());
        press(RIGHT);
        waitState(16);

        proxy.setUpdate(URL, true);
        restart();
        skipSplash(140);
        assertEquals(ResourceLoader.getString(101), dialogText());
        press(RIGHT);
        waitQuit();
        assertEquals(33, state());

        // MicroEmulator's headless platformRequest only logs the URL (no browser is opened).
        final List<String> logged = new Vector<String>();
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                logged.add(event.getMessage());
            }
        });
        restart();
        skipSplash(140);
        press(LEFT);
        waitQuit();
        assertEquals(141, state());
        long end = System.currentTimeMillis() + 10000;
        while (!logged.toString().contains(URL) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(logged.toString(), logged.toString().contains("handle the following URL: " + URL));
    }

    private static void waitQuit() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (MailMIDlet.controller != null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertNull("the MIDlet did not quit", MailMIDlet.controller);
    }
}
