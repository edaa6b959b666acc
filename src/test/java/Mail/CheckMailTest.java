package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;


import org.junit.Test;

public class CheckMailTest extends MidletHarness {

    /** Job 10: "Check mail" in the inbox: notice 221 when none, else new mails prepended to the cache, at most 30. */
    @Test
    public void checkMailPrependsNewMailsOrShowsNoNewMessages() throws Exception {
        int id = startSignedUp();
        press(RIGHT);
        waitState(42);
        Container inbox = MailMIDlet.controller.currentScreen;

        press(RIGHT);
        waitState(221);
        assertEquals(ResourceLoader.getString(107), dialogText());
        waitState(42);
        assertSame(inbox, MailMIDlet.controller.currentScreen);

        deliver(id, 1, 2);
        press(RIGHT);
        waitState(42);
        MailAccount account = MailData.accounts[MailData.currentIndex];
        assertEquals(2, account.cachedCount());
        assertEquals("Mail 2", account.cachedMails[0].subject);

        deliver(id, 3, 31);
        press(RIGHT);
        waitState(42);
        assertEquals(30, account.cachedCount());
        assertEquals("Mail 31", account.cachedMails[0].subject);
        assertEquals("Mail 3", account.cachedMails[28].subject);
        assertEquals("Mail 2", account.cachedMails[29].subject);
        RecordBlob stored = new RecordBlob(MailStore.load("Mails" + id));
        assertEquals(30, stored.entries.length);
        assertEquals("Mail 2", stored.entries[29].subject);
        assertEquals(proxy.accounts.get(0).inbox.get(30).id, stored.version);
    }

    /** Delivers mails "Mail first" .. "Mail last" to the account itself with me= requests, as the client sends them. */
    private static void deliver(int cId, int first, int last) throws Exception {
        for (int n = first; n <= last; n++) {
            assertEquals(241, post("me=&cId=" + cId + "&to=me@example.com&cc=&subject=Mail " + n + "&message=Hi"));
        }
    }
}
