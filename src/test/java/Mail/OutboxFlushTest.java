package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import stubs.MailProxy;

public class OutboxFlushTest extends MidletHarness {

    /**
     * Job 3: a mail queued while the proxy was down is sent with me= at the next start
     * (130 -> 148/149 -> 10) and leaves the outbox. The space in its subject would break a GET, the
     * '+' an unencoded form value.
     */
    @Test
    public void queuedMailIsSentAtTheNextStart() throws Exception {
        int id = startSignedUp();
        int port = proxy.port();
        proxy.stop();
        menu(0);
        waitState(20);
        press(FIRE);
        type("me@example.com");
        press(LEFT);
        press(DOWN, DOWN);
        type("a +b");
        press(LEFT);
        waitState(207);
        press(LEFT);
        waitState(42);
        assertEquals(1, new RecordBlob(MailStore.load("SendBox" + id)).entries.length);

        MailProxy old = proxy;
        proxy = new MailProxy(port);
        proxy.accounts.addAll(old.accounts);
        proxy.version = old.version;
        proxy.start();
        menu(4);
        long end = System.currentTimeMillis() + 10000;
        while (MailMIDlet.controller != null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertNull("the MIDlet did not quit", MailMIDlet.controller);

        restart();
        skipSplash(11);
        assertEquals(1, proxy.accounts.get(0).inbox.size());
        MailProxy.Mail sent = proxy.accounts.get(0).inbox.get(0);
        assertEquals("me@example.com", sent.to);
        assertEquals("a +b", sent.subject);
        assertNull(MailData.accounts[0].outboxMails);
        assertFalse(RecordStoreUtil.exists("VMailStoreSendBox" + id));
    }
}
