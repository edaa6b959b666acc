package Mail;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReplyTest extends MidletHarness {

    /** Mails from bob to me, newest first in the inbox: {To, Cc}. */
    static final String[][] MAILS = {{"ann@x.org;me@example.com", "cat@x.org;me@example.com;dan@x.org"},
            {"zed@x.org", "me@example.com;ann@x.org"}, {"zed@x.org", "ann@x.org;me@example.com"}, {"zed@x.org", "me@example.com"}};

    @BeforeClass
    public static void inboxWithMailsFromBob() throws Exception {
        startSignedUp();
        post("cn=&email=bob@example.com&login=bob&password=pw&provider=1");
        int bob = proxy.account("bob@example.com").id;
        for (int i = MAILS.length - 1; i >= 0; i--) {
            post("me=&cId=" + bob + "&to=" + MAILS[i][0] + "&cc=" + MAILS[i][1] + "&subject=Plans " + i + "&message=See you");
        }
        press(RIGHT);
        waitState(42);
    }

    /** Job 13: Reply, Reply all and Forward open the compose form with To, Cc, "Re: "/"Fwd: " subject and the quoted mail. */
    @Test
    public void replyReplyAllAndForwardFillTheComposeForm() throws Exception {
        Date date = new Date(proxy.account("me@example.com").inbox.get(MAILS.length - 1).date);
        String quote = "\n\n-----------------------------\n" + ResourceLoader.getString(109)
                .replace("DATE", new SimpleDateFormat("dd/MM/yy '" + ResourceLoader.getString(110) + "' HH:mm").format(date))
                .replace("FROM", "bob@example.com") + "\nSee you";
        String re = ResourceLoader.getString(75) + "Plans 0", fwd = ResourceLoader.getString(76) + "Plans 0";
        assertForm(compose(0, 0), "bob@example.com", "", re, quote);
        assertForm(compose(0, 1), "bob@example.com;ann@x.org", "cat@x.org;dan@x.org", re, quote);
        assertForm(compose(0, 2), "", "", fwd, quote);
    }

    /** Job 13: Reply all drops the own address from Cc whether it is first, in the middle, last or alone. */
    @Test
    public void replyAllDropsOwnAddressWhereverItStandsInCc() throws Exception {
        String[] cc = {"cat@x.org;dan@x.org", "ann@x.org", "ann@x.org", ""};
        for (int row = 0; row < MAILS.length; row++) {
            ComposeMailScreen form = compose(row, 1);
            assertEquals(row == 0 ? "bob@example.com;ann@x.org" : "bob@example.com;zed@x.org", form.toField.text);
            assertEquals(MAILS[row][1], cc[row], form.ccField.text);
        }
    }

    /** Opens inbox row, picks message view menu entry (0 reply, 1 reply all, 2 forward), then cancels back to the inbox. */
    private static ComposeMailScreen compose(int row, int entry) throws Exception {
        MessageListScreen list = (MessageListScreen) MailMIDlet.controller.currentScreen;
        for (int i = 0; i < MAILS.length && list.selectedRow != row; i++) press(list.selectedRow < row ? DOWN : UP);
        press(FIRE);
        waitState(50);
        menu(entry);
        waitState(21 + entry);
        ComposeMailScreen form = (ComposeMailScreen) MailMIDlet.controller.currentScreen;
        press(RIGHT);
        waitState(142);
        press(LEFT);
        waitState(50);
        press(RIGHT);
        waitState(42);
        return form;
    }

    /** To, Cc, Subject and body as ComposeMailScreen holds them (bodyField = Subject, attachmentField = body). */
    private static void assertForm(ComposeMailScreen form, String to, String cc, String subject, String body) {
        assertEquals(to, form.toField.text);
        assertEquals(cc, form.ccField.text);
        assertEquals(subject, form.bodyField.text);
        assertEquals(body, form.attachmentField.text);
    }

    /** Posts a request to the stand-in as the client does. */
}
