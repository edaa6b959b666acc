package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class OpenAccountTest extends MidletHarness {

    /** Job 9: the first open asks mn=, prompts after 2 s for the new mails and fetches them on Yes; a later open goes straight to the list. */
    @Test
    public void openingAnAccountPromptsForNewMailsOnlyTheFirstTime() throws Exception {
        int id = startSignedUp();
        deliver(id, "First");
        deliver(id, "Second");
        restart();
        skipSplash(11);

        press(FIRE);
        waitState(42);
        long listShown = System.currentTimeMillis();
        MailAccount account = MailData.accounts[MailData.currentIndex];
        assertEquals(0, account.cachedCount());
        assertEquals(2, account.newMailCount);
        waitState(119);
        assertTrue(System.currentTimeMillis() - listShown >= 1500);
        assertEquals(StringUtil.replace(ResourceLoader.getString(99), "NB_MAILS", "2"), dialogText());
        press(LEFT);
        waitState(42);
        assertEquals(2, account.cachedCount());
        assertEquals("Second", account.cachedMails[0].subject);
        assertEquals(2, ((MessageListScreen) MailMIDlet.controller.currentScreen).rows.length);

        // Opened again in this run: no mn= (the proxy is gone, a request would end in error 201).
        proxy.stop();
        menu(1);
        waitState(11);
        press(FIRE);
        waitState(42);
        Thread.sleep(2500);
        assertEquals(42, state());
        assertEquals(2, ((MessageListScreen) MailMIDlet.controller.currentScreen).rows.length);
    }

    /** Delivers a mail to the account itself with a me= request, as the client sends it. */
    private static void deliver(int cId, String subject) throws Exception {
        assertEquals(241, post("me=&cId=" + cId + "&to=me@example.com&cc=&subject=" + subject + "&message=Hi"));
    }
}
