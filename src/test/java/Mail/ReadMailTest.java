package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ReadMailTest extends MidletHarness {

    /** Job 12: mr= fetches the mail into the view with all its headers and body; a fetched mail opens again without mr=. */
    @Test
    public void selectedMailIsFetchedOnceAndShownWhole() throws Exception {
        int id = startSignedUp();
        String body = "";
        for (int n = 0; n < 80; n++) body += "Line\n";
        deliver("me=&cId=" + id + "&to=me@example.com;a@x.org;b@x.org;c@x.org;d@x.org&cc=e@x.org;f@x.org;g@x.org;h@x.org;i@x.org"
                + "&subject=Long&message=" + body);
        deliver("me=&cId=" + id + "&to=me@example.com;ann@x.org;bob@x.org;cy@x.org;dan@x.org&cc=eve@x.org"
                + "&subject=Plans&message=Line one\nLine two");
        press(RIGHT);
        waitState(42);
        MailMessage cached = MailData.accounts[MailData.currentIndex].cachedMails[0];
        assertNull(cached.body);

        press(FIRE);
        waitState(50);
        MessageView view = (MessageView) MailMIDlet.controller.currentScreen;
        String date = new SimpleDateFormat("dd/MM/yy - HH:mm").format(new Date(proxy.accounts.get(0).inbox.get(0).date));
        List<String> shown = texts(view.itemList);
        for (String s : new String[] {ResourceLoader.getString(68), "me@example.com", ResourceLoader.getString(69), date,
                ResourceLoader.getString(70), "me@example.com\nann@x.org\nbob@x.org", ResourceLoader.getString(71), "eve@x.org",
                ResourceLoader.getString(72), "Plans", "Line one\nLine two"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        assertEquals("Line one\nLine two", cached.body);
        assertTrue(cached.fetched);

        // A To list of five shows three and "2 more", which opens the whole list.
        assertEquals(TextItem.fillTag(ResourceLoader.getString(73), "NB_OTHERS", "2"), view.moreItem.text);
        press(FIRE);
        assertNotNull(view.popup);
        press(RIGHT);
        assertNull(view.popup);
        assertEquals(50, state());

        // Two links and a long body: down to the Cc link, scroll to the end and back; the focused link is the highlighted one.
        press(RIGHT);
        waitState(42);
        press(DOWN, FIRE);
        waitState(50);
        view = (MessageView) MailMIDlet.controller.currentScreen;
        press(DOWN);
        hold(DOWN);
        hold(UP);
        assertEquals(0xE82949, view.moreItems[view.focusIndex3].color);
        assertEquals(0, view.moreItems[1 - view.focusIndex3].color);
        press(RIGHT);
        waitState(42);
        press(UP, FIRE);
        waitState(50);

        // Fetched already: opens without mr= (the proxy is gone, a request would end in error 203).
        press(RIGHT);
        waitState(42);
        proxy.stop();
        press(FIRE);
        waitState(50);
        assertEquals("Line one\nLine two", ((MessageView) MailMIDlet.controller.currentScreen).mail.body);
    }

    /** Holds the key long enough for the list to scroll all the way. */
    private static void hold(int key) throws Exception {
        GameBase.screen.keyPressed(key);
        Thread.sleep(3000);
        GameBase.screen.keyReleased(key);
        Thread.sleep(100);
    }

    /** Sends a me= request to the stand-in, as the client sends it. */
    private static void deliver(String body) throws Exception {
        assertEquals(241, post(body));
    }
}
