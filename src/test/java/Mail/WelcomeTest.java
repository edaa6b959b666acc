package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;

public class WelcomeTest extends MidletHarness {

    /** Job 5: "Check mail" on the welcome screen shows the new account's inbox, with its waiting mail or empty. */
    @Test
    public void checkMailOnWelcomeScreenOpensTheNewInbox() throws Exception {
        int id = startSignedUp();
        deliver(id, "me@example.com", "Hello", "Hi there");
        press(RIGHT);
        waitState(42);
        MessageListScreen list = (MessageListScreen) MailMIDlet.controller.currentScreen;
        assertEquals("me@example.com", list.model.address);
        assertEquals(1, list.rows.length);
        assertEquals("Hello", list.model.cachedMails[0].subject);
        assertEquals("Hello", new RecordBlob(MailStore.load("Mails" + id)).entries[0].subject);

        // A second account with nothing waiting: 161 -> 122 -> 42, an empty inbox.
        menu(1);
        waitState(11);
        press(DOWN, FIRE);
        waitState(16);
        signUp("you", "pw");
        press(FIRE);
        waitState(42);
        list = (MessageListScreen) MailMIDlet.controller.currentScreen;
        assertEquals("you@example.com", list.model.address);
        assertEquals(0, list.rows.length);
        assertNull(list.model.cachedMails);
    }

    /** Delivers a mail into the stand-in with a me= request, as the client sends it. */
    private static void deliver(int cId, String to, String subject, String message) throws Exception {
        assertEquals(241, post("me=&cId=" + cId + "&to=" + to + "&cc=&subject=" + subject + "&message=" + message));
    }
}
