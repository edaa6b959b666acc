package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class DeleteAccountTest extends MidletHarness {

    /** Job 8: No keeps it; Yes deletes the account here, at the proxy and its mail and outbox stores, down to an empty list. */
    @Test
    public void deleteRemovesTheAccountItsStoresAndTheProxyAccount() throws Exception {
        launch(false);
        post("cn=&email=ann@example.net&login=ann&password=pw&provider=2");
        post("cn=&email=bea@example.org&login=bea&password=pw&provider=3");
        skipSplash(11);
        // The ids are read now because the store names are built from them and MailData.accounts
        // shrinks with each delete.
        int ann = MailData.accounts[0].accountId, bea = MailData.accounts[1].accountId;
        for (MailAccount account : MailData.accounts) {
            account.addOutboxMail("x@example.com", "", "queued", "text");
            account.saveOutboxMails();
            account.setCachedMails(new MailMessage[] {new MailMessage()}, 1);
        }
        assertTrue(RecordStoreUtil.exists("VMailStoreSendBox" + ann));
        assertTrue(RecordStoreUtil.exists("VMailStoreMails" + ann));

        // Menu entry 1 opens confirmation 118; Right answers No, so both lists must keep two
        // accounts.
        menu(1);
        waitState(118);
        assertEquals(ResourceLoader.getString(79), dialogText());
        press(RIGHT);
        waitState(11);
        assertEquals(2, proxy.accounts.size());
        assertEquals(2, MailData.accounts.length);

        menu(1);
        waitState(118);
        // Left answers Yes; the first row, ann, is the one removed.
        press(LEFT);
        waitState(114);
        assertEquals(ResourceLoader.getString(80), dialogText());
        waitState(11);  // the notice closes by itself
        assertEquals(1, proxy.accounts.size());
        assertEquals(bea, proxy.accounts.get(0).id);
        assertEquals(1, MailData.accounts.length);
        MailAccount[] stored = new RecordBlob(MailStore.load("Accounts")).accounts;
        assertEquals(1, stored.length);
        assertEquals("bea@example.org", stored[0].address);
        assertEquals("bea@example.org", ((AccountListScreen) MailMIDlet.controller.currentScreen).pages[0].address);
        // The slot after the remaining account is empty.
        assertNull(((AccountListScreen) MailMIDlet.controller.currentScreen).pages[1]);
        assertFalse(RecordStoreUtil.exists("VMailStoreSendBox" + ann));
        assertFalse(RecordStoreUtil.exists("VMailStoreMails" + ann));
        assertTrue(RecordStoreUtil.exists("VMailStoreSendBox" + bea));
        assertTrue(RecordStoreUtil.exists("VMailStoreMails" + bea));

        // The last account: the list becomes empty.
        menu(1);
        waitState(118);
        press(LEFT);
        waitState(114);
        waitState(11);
        assertTrue(proxy.accounts.isEmpty());
        // After the last delete, MailData.accounts and the stored list are null rather than empty
        // arrays.
        assertNull(MailData.accounts);
        assertNull(new RecordBlob(MailStore.load("Accounts")).accounts);
        assertNull(((AccountListScreen) MailMIDlet.controller.currentScreen).pages[0]);
        assertFalse(RecordStoreUtil.exists("VMailStoreSendBox" + bea));
        assertFalse(RecordStoreUtil.exists("VMailStoreMails" + bea));
    }

}
