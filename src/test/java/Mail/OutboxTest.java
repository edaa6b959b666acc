package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import stubs.MailProxy;

public class OutboxTest extends MidletHarness {

    /**
     * Job 16: mails whose send failed on the network (207 -> 147) stay queued; the Outbox (18)
     * lists them, Delete (143) drops the highlighted one, send now (115) delivers the other.
     */
    @Test
    public void outboxListsQueuedMailsDeletesAndSendsThem() throws Exception {
        int id = startSignedUp();
        // The port is kept so that the later proxy listens at the URL the MIDlet was launched
        // with.
        int port = proxy.port();
        proxy.stop();

        menu(0);
        compose("me@example.com", "hi");
        waitState(207);
        assertEquals(ResourceLoader.getString(61), dialogText());
        press(LEFT);
        waitState(147);
        assertEquals(ResourceLoader.getString(106), dialogText());
        waitState(42);
        assertEquals(1, outbox(id).length);
        menu(0);
        // The second queued mail, to "x" with an empty subject, is the newest, so row 0 shows it.
        compose("x", "");
        waitState(207);
        press(LEFT);
        waitState(42);

        menu(1);
        waitState(18);
        MessageListScreen list = (MessageListScreen) MailMIDlet.controller.currentScreen;
        assertEquals(2, list.rows.length);
        assertEquals("x", ((TextItem) list.rows[0].children[0]).text);
        assertEquals("me@example.com", ((TextItem) list.rows[1].children[0]).text);

        menu(0);
        waitState(143);
        assertEquals(ResourceLoader.getString(103), dialogText());
        press(LEFT);
        waitState(18);
        MailMessage[] queued = outbox(id);
        assertEquals(1, queued.length);
        assertEquals("me@example.com", queued[0].to);
        assertEquals("hi", queued[0].subject);
        assertEquals(1, ((MessageListScreen) MailMIDlet.controller.currentScreen).rows.length);

        MailProxy old = proxy;
        // Copying the accounts and version lets the proxy accept the same account id the client
        // stored.
        proxy = new MailProxy(port);
        proxy.accounts.addAll(old.accounts);
        proxy.version = old.version;
        proxy.start();
        // FIRE on the one remaining row sends it now.
        press(FIRE);
        waitState(117);
        assertEquals(ResourceLoader.getString(81), dialogText());
        waitState(42);
        // After the send, the store is gone and the in-memory outbox is null.
        assertNull(outbox(id));
        assertNull(MailData.accounts[0].outboxMails);
        assertEquals(1, proxy.accounts.get(0).inbox.size());
        assertEquals("hi", proxy.accounts.get(0).inbox.get(0).subject);
    }

    /** The outbox as stored in RMS. */
    private static MailMessage[] outbox(int accountId) {
        return new RecordBlob(MailStore.load("SendBox" + accountId)).entries;
    }

    /** In the compose screen (20): To through its prompt, Subject typed in place, then Send. */
    private static void compose(String to, String subject) throws Exception {
        waitState(20);
        press(FIRE);
        type(to);
        press(LEFT);
        press(DOWN, DOWN);
        type(subject);
        press(LEFT);
    }
}
