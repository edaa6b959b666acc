/*
 * Unit tests that call MailAccount and MailData.handleResponse directly inside a MIDlet started
 * once for the class, so that record stores are available. Each test builds its accounts with the
 * account, server and mails helpers and sets the static MailData fields itself. It checks the
 * results both in memory and in what MailStore.load reads back. Account ids differ from test to
 * test (1, 2, 3, 11, 21, 31, 41), so store names never overlap between tests that share one
 * emulator.
 */
package Mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** MailAccount's inbox cache and outbox, and the MailData reply handling the jobs rest on. */
public class MailStoreTest extends MidletHarness {

    @BeforeClass
    public static void start() throws Exception {
        // With hints false, the launch sets all eight license flags, so no hint screens interfere.
        launch(false);
        skipSplash(16); // the app then waits for keys and leaves MailData alone
    }

    /** Job 10: new mails are prepended and capped at 30; a batch of 30 replaces; nothing changes nothing. */
    @Test
    public void cachedMailsMerge() throws Exception {
        MailAccount account = account(1, 0);
        // These are 25 mails with ids 100..124, and the cursor is 25.
        account.setCachedMails(mails(100, 25), 25);
        // The ten new mails (ids 200..209) go in front, which gives 35 entries. The cap keeps the
        // first 30: ids 200..209 at indexes 0..9 and ids 100..119 at 10..29, which is what the
        // next three asserts check.
        account.setCachedMails(mails(200, 10), 35);
        assertEquals(30, account.cachedCount());
        assertEquals(200, account.cachedMails[0].id);
        assertEquals(100, account.cachedMails[10].id);
        assertEquals(119, account.cachedMails[29].id);
        MailMessage[] before = account.cachedMails;
        // An empty array and a null both leave the array untouched and the cursor at 35, not 99.
        account.setCachedMails(new MailMessage[0], 99);
        account.setCachedMails(null, 99);
        assertSame(before, account.cachedMails);
        assertEquals(35, account.mailCursor);

        // A fresh account with the same id reads what setCachedMails stored, so both the merged
        // list and the cursor were saved.
        MailAccount stored = account(1, 0);
        stored.loadCachedMails();
        assertEquals(30, stored.cachedCount());
        assertEquals(200, stored.cachedMails[0].id);
        assertEquals(35, stored.mailCursor);

        MailMessage[] batch = mails(300, 30);
        // A batch of exactly 30 is taken as the new array itself, not merged.
        account.setCachedMails(batch, 65);
        assertSame(batch, account.cachedMails);
    }

    /** Job 12: a fetched mail fills its cached entry in place; earlier attachments survive an empty list. */
    @Test
    public void fetchedMailUpdatesTheCachedEntry() {
        MailAccount account = account(2, 0);
        // The cache holds ids 1 and 2 with no fields filled in; entry 1 gets an earlier attachment
        // so the null case below can be seen.
        account.cachedMails = mails(1, 2);
        account.cachedMails[1].attachments = new String[] {"old.txt"};
        MailMessage entry = account.cachedMails[0];
        MailMessage fetched = new MailMessage();
        fetched.to = "me@x.example";
        fetched.cc = "cc@x.example";
        fetched.subject = "Subject";
        fetched.body = "Body";
        fetched.attachments = new String[] {"a.txt"};
        // The fields are copied into the existing object, not replaced by it, and the flags
        // hasAttachments, fetched and read are set.
        account.updateCachedMail(0, fetched);
        assertSame(entry, account.cachedMails[0]);
        assertEquals("me@x.example", entry.to);
        assertEquals("cc@x.example", entry.cc);
        assertEquals("Subject", entry.subject);
        assertEquals("Body", entry.body);
        assertArrayEquals(new String[] {"a.txt"}, entry.attachments);
        assertTrue(entry.hasAttachments && entry.fetched && entry.read);

        fetched.attachments = null;
        // With null attachments on the fetched mail, entry 1 keeps "old.txt" and still counts as
        // having attachments.
        account.updateCachedMail(1, fetched);
        assertArrayEquals(new String[] {"old.txt"}, account.cachedMails[1].attachments);
        assertTrue(account.cachedMails[1].hasAttachments);
        // Index 2 in a two-entry cache neither throws nor grows the array.
        account.updateCachedMail(2, fetched); // out of range: ignored
        assertEquals(2, account.cachedCount());
    }

    /** Jobs 3, 14, 16: the outbox queues newest first, sends the oldest, and records sent addresses. */
    @Test
    public void outboxOrder() throws Exception {
        MailAccount account = account(3, 0);
        account.addOutboxMail("ann@x.example", null, "A", "first");
        account.addOutboxMail("bea@x.example", "cid@x.example", "B", "second");
        account.addOutboxMail("dan@x.example", null, "C", "third");
        // The newest mail sits at index 0 and stays selected.
        assertEquals(0, account.selectedIndex);
        assertEquals("C", account.getSelectedMail().subject);
        // selectLastMail picks the oldest mail, A, the one a send handles first.
        assertEquals("A", account.selectLastMail().subject);
        // Removing a mail adds its To address to the AddressBook ranking.
        account.removeSelectedMail();
        assertEquals("C", account.outboxMails[0].subject);
        assertEquals("B", account.outboxMails[1].subject);
        assertTrue(Arrays.asList(AddressBook.getRankedAddresses()).contains("ann@x.example"));

        // Index 1 is now B, whose Cc address is recorded along with its To address.
        account.selectedIndex = 1;
        account.removeSelectedMail();
        assertEquals(1, account.outboxCount());
        assertTrue(Arrays.asList(AddressBook.getRankedAddresses()).containsAll(Arrays.asList("bea@x.example", "cid@x.example")));
        // The save and load round trip keeps C as the only entry.
        account.saveOutboxMails();
        MailAccount stored = account(3, 0);
        stored.loadOutboxMails();
        assertEquals("C", stored.outboxMails[0].subject);

        account.selectLastMail();
        account.removeSelectedMail();
        // Removing the last mail leaves outboxMails null rather than an empty array.
        assertNull(account.outboxMails);
        // Saving a null outbox deletes the store. Its name is "VMailStore" followed by the name
        // MailStore.load takes, here "SendBox3".
        account.saveOutboxMails();
        assertFalse(RecordStoreUtil.exists("VMailStoreSendBox3"));
    }

    /** Job 4: an accepted sign-up (tag 242) appends the account, makes it current and stores the list. */
    @Test
    public void signUpReplyAppendsTheAccount() throws Exception {
        MailData.accounts = new MailAccount[] {account(11, 1)};
        MailData.editedAccount = account(-1, 2);
        // Action 107 with reply tag 0 carrying version 5, then tag 242 carrying the new id 12. The
        // edited account, which had id -1, takes id 12 and becomes entry 1.
        MailData.handleResponse(bytes(0, 0, 0, 0, 5, 242, 0, 0, 0, 12), 107);
        assertFalse(MailData.hasError);
        assertEquals(2, MailData.accounts.length);
        assertSame(MailData.editedAccount, MailData.accounts[1]);
        assertEquals(12, MailData.accounts[1].accountId);
        assertEquals(1, MailData.currentIndex);
        RecordBlob stored = new RecordBlob(MailStore.load("Accounts"));
        assertEquals(5, stored.version);
        assertEquals(12, stored.accounts[1].accountId);
    }

    /** Job 7: an accepted edit (tag 244) applies the changed fields, server/port/protocol with a new password too. */
    @Test
    public void editReplyAppliesChangedFields() throws Exception {
        MailAccount old = server(21, "old", "old.example", 110, "POP3");
        MailData.accounts = new MailAccount[] {old};
        MailData.currentIndex = 0;
        // Password, server, port and protocol all differ from the old account, so every field
        // applied on a new password is visible.
        MailData.editedAccount = server(21, "new", "new.example", 993, "IMAP");
        MailData.editedAccount.login = "newlogin";
        // Tag 0 with version 6, then tag 244, under action 110. The old object gets the new
        // password in place; the other fields are checked in the saved list.
        MailData.handleResponse(bytes(0, 0, 0, 0, 6, 244), 110);
        assertEquals("new", old.password);
        MailAccount stored = new RecordBlob(MailStore.load("Accounts")).accounts[0];
        assertEquals("newlogin", stored.login);
        assertEquals("new.example", stored.server);
        assertEquals(993, stored.port);
        assertEquals("IMAP", stored.protocol);
    }

    /** Job 8: an accepted delete (tag 243) drops the current account and its mail and outbox stores. */
    @Test
    public void deleteReplyRemovesTheAccountAndItsStores() throws Exception {
        MailAccount gone = account(31, 1), kept = account(32, 2);
        MailData.accounts = new MailAccount[] {gone, kept};
        MailData.currentIndex = 0;
        // Setting the cache and saving the outbox create both stores for id 31, which the asserts
        // below confirm before the delete.
        gone.setCachedMails(mails(1, 1), 1);
        gone.addOutboxMail("a@x.example", null, "A", "a");
        gone.saveOutboxMails();
        assertTrue(RecordStoreUtil.exists("VMailStoreMails31"));
        assertTrue(RecordStoreUtil.exists("VMailStoreSendBox31"));
        // Tag 243 under action 113 removes the account at currentIndex 0, which leaves only kept.
        MailData.handleResponse(bytes(0, 0, 0, 0, 7, 243), 113);
        assertArrayEquals(new MailAccount[] {kept}, MailData.accounts);
        assertFalse(RecordStoreUtil.exists("VMailStoreMails31"));
        assertFalse(RecordStoreUtil.exists("VMailStoreSendBox31"));
        RecordBlob stored = new RecordBlob(MailStore.load("Accounts"));
        assertEquals(1, stored.accounts.length);
        assertEquals(32, stored.accounts[0].accountId);
    }

    /** Jobs 3, 14, 16: a send reply removes the sent mail on 241 and keeps it on 255; 122 sets the new-mail count. */
    @Test
    public void sendAndCountReplies() throws Exception {
        MailAccount account = account(41, 1);
        MailData.accounts = new MailAccount[] {account};
        MailData.currentIndex = 0;
        // Both send actions, 116 and 149, must treat the reply the same way, so the same steps run
        // for each.
        for (int action : new int[] {116, 149}) {
            account.addOutboxMail("a@x.example", null, "A", "a");
            account.addOutboxMail("b@x.example", null, "B", "b");
            account.selectLastMail();
            // A 255 reply sets hasError and errorMessage to the text it carries ("no") and keeps
            // both queued mails.
            MailData.handleResponse(bytes(255, 3, 0, 2, 'n', 'o'), action);
            assertTrue(MailData.hasError);
            assertEquals("no", MailData.errorMessage);
            assertEquals(2, account.outboxCount());
            // A 241 reply removes the selected oldest mail A and saves the outbox, leaving one
            // stored entry, B.
            MailData.handleResponse(bytes(241), action);
            assertFalse(MailData.hasError);
            assertEquals(1, account.outboxCount());
            assertEquals("B", account.outboxMails[0].subject);
            assertEquals(1, new RecordBlob(MailStore.load("SendBox41")).entries.length);
            // Clearing the field gives the second pass an empty outbox in memory.
            account.outboxMails = null;
        }
        // Under action 122 the reply sets newMailCount to 4.
        MailData.handleResponse(bytes(1, 0, 4), 122);
        assertEquals(4, account.newMailCount);
    }

    private static MailAccount account(int id, int provider) {
        MailAccount account = new MailAccount();
        account.accountId = id;
        account.address = "user" + id + "@example.com";
        account.login = "user" + id;
        account.provider = provider;
        return account;
    }

    private static MailAccount server(int id, String password, String server, int port, String protocol) {
        MailAccount account = account(id, 0);
        account.password = password;
        account.server = server;
        account.port = port;
        account.protocol = protocol;
        return account;
    }

    /**
     * For example, mails(100, 25) gives ids 100..124 with all other fields at their defaults.
     */
    private static MailMessage[] mails(int firstId, int n) {
        MailMessage[] mails = new MailMessage[n];
        for (int i = 0; i < n; i++) {
            mails[i] = new MailMessage();
            mails[i].id = firstId + i;
        }
        return mails;
    }

    /** A reply byte by byte, e.g. tag 0 + u32 5 + tag 242 + u32 12 = bytes(0, 0, 0, 0, 5, 242, 0, 0, 0, 12). */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        // The cast keeps the low eight bits, so 242 is stored as the signed byte -14 and reads
        // back as 242 when taken as unsigned.
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }
}
