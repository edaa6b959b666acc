package Mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class InboxListTest extends MidletHarness {

    /** Job 11: rows of sender, date, subject with unread and attachment icons, in pages of 10 with Previous/Next. */
    @Test
    public void inboxShowsRowsWithIconsInPagesOfTen() throws Exception {
        int id = startSignedUp();
        for (int n = 1; n <= 12; n++) deliver(id, "Mail " + n);
        press(RIGHT);
        waitState(42);
        MessageListScreen list = (MessageListScreen) MailMIDlet.controller.currentScreen;
        String date = new SimpleDateFormat("dd/MM/yy - HH:mm").format(new Date(proxy.accounts.get(0).inbox.get(11).date));
        assertEquals(10, list.rows.length);
        assertEquals(Arrays.asList("me@example.com", date, "Mail 12"), texts(list.rows[0]));
        assertArrayEquals(new int[] {13}, icons(list.rows[0]));

        press(CARET_RIGHT);
        assertEquals(1, list.pageIndex);
        assertEquals(2, list.rows.length);
        assertEquals("Mail 1", texts(list.rows[1]).get(2));
        assertEquals(ResourceLoader.getString(27), list.prevLabel.text);
        assertEquals(0, list.prevLabel.color);
        assertEquals(0x999999, list.nextLabel.color);
        press(CARET_RIGHT);
        assertEquals(1, list.pageIndex);
        press(CARET_LEFT);
        assertEquals(0, list.pageIndex);
        assertEquals("Mail 12", texts(list.rows[0]).get(2));
        assertEquals(0x999999, list.prevLabel.color);

        // Read mail loses the unread icon; a mail cached with attachments gets the attachment icon on the right.
        press(FIRE);
        waitState(50);
        press(RIGHT);
        waitState(42);
        RecordBlob cache = new RecordBlob(MailStore.load("Mails" + id));
        cache.entries[1].hasAttachments = true;
        MailStore.save(cache.serialize(), "Mails" + id);
        menu(1);
        waitState(11);
        press(FIRE);
        waitState(42);
        list = (MessageListScreen) MailMIDlet.controller.currentScreen;
        assertArrayEquals(new int[0], icons(list.rows[0]));
        int[] withAttachment = icons(list.rows[1]);
        assertEquals(2, withAttachment.length);
        assertEquals(13, Math.min(withAttachment[0], withAttachment[1]));
        assertTrue(Math.max(withAttachment[0], withAttachment[1]) > list.width / 2);
    }

    /** The x offsets of the row's icons within the row. */
    private static int[] icons(Container row) {
        List<Integer> out = new ArrayList<Integer>();
        for (Component c : row.children) if (c instanceof ImageItem) out.add(c.posX - row.posX);
        int[] x = new int[out.size()];
        for (int i = 0; i < x.length; i++) x[i] = out.get(i);
        return x;
    }

    /** Delivers a mail to the account itself with a me= request, as the client sends it. */
    private static void deliver(int cId, String subject) throws Exception {
        assertEquals(241, post("me=&cId=" + cId + "&to=me@example.com&cc=&subject=" + subject + "&message=Hi"));
    }
}
