package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class CancelComposeTest extends MidletHarness {

    /** Job 15: cancel asks 142; No stays on the compose screen, Yes leaves to the list or, from a reply, to the message view. */
    @Test
    public void cancelLeavesToListOrMessageViewAndNoStays() throws Exception {
        launch(false);
        post("cn=&email=a@b.cd&login=a&password=pw&provider=1");
        post("me=&cId=" + proxy.accounts.get(0).id + "&to=a@b.cd&cc=&subject=s&message=m");
        skipSplash(11);
        press(FIRE);
        waitState(119);   // new mail: fetch it
        press(LEFT);
        waitState(42);
        assertEquals(1, MailData.accounts[0].cachedCount());

        menu(0);
        waitState(20);
        Container compose = MailMIDlet.controller.currentScreen;
        press(RIGHT);
        waitState(142);
        assertEquals(ResourceLoader.getString(102), dialogText());
        press(RIGHT);     // No
        waitState(20);
        assertSame(compose, MailMIDlet.controller.currentScreen);
        press(RIGHT);
        waitState(142);
        press(LEFT);      // Yes
        waitState(42);
        assertTrue(MailMIDlet.controller.currentScreen instanceof MessageListScreen);
        assertEquals(0, MailData.accounts[0].outboxCount());

        press(FIRE);
        waitState(50);
        menu(0);          // Reply
        waitState(21);
        press(RIGHT);
        waitState(142);
        press(LEFT);      // Yes: back to the message the reply was written from
        waitState(50);
        assertTrue(MailMIDlet.controller.currentScreen instanceof MessageView);
        assertEquals(0, MailData.accounts[0].outboxCount());
        assertEquals(1, proxy.accounts.get(0).inbox.size());
    }

}
