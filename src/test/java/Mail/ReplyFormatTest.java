/*
 * These tests build binary replies byte by byte with the nested Reply writer, pass them to
 * RecordBlob and check its public fields. The round-trip tests loop over the parsed blob and over
 * a blob rebuilt from its serialize() output, so one set of assertions covers both. The update
 * test reads the static AppState fields, so each parse there must overwrite what the previous one
 * set.
 */
package Mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The reply format of PROTOCOL.md as RecordBlob reads it, and the records the app stores. */
public class ReplyFormatTest {

    /** Jobs 9, 10, 12: the mn reply (tag 1), the ml reply (tags 0 and 2) and the mr reply (tag 3). */
    @Test
    public void mailRepliesParse() throws Exception {
        // An mn reply is tag 1 followed by a u16 count, here 4.
        assertEquals(4, new RecordBlob(reply().u8(1).u16(4).bytes()).count);

        // The tag 0 version 70000 is beyond u16 range, so it checks a full 32-bit read. Each entry
        // is a u32 id, a u8 attachment flag, a second u8, a five-byte date, then the sender and
        // subject strings. "Hé" exercises multi-byte UTF-8, and the second subject is empty.
        RecordBlob list = new RecordBlob(reply().u8(0).u32(70000).u8(2).u16(2)
                .u32(9).u8(1).u8(0).date().str("Ann <ann@x.example>").str("Hé")
                .u32(8).u8(0).u8(0).date().str("bob@x.example").str("").bytes());
        assertEquals(70000, list.version);
        assertTrue(list.hasNewMails);
        assertEquals(2, list.count);
        assertEquals(9, list.entries[0].id);
        assertTrue(list.entries[0].hasAttachments);
        assertFalse(list.entries[1].hasAttachments);
        assertEquals("Ann <ann@x.example>", list.entries[0].sender);
        assertEquals("Hé", list.entries[0].subject);
        // date() writes 9, 3, 5, 7, 4 as yy mm dd hh mi, and getDateTime renders them zero-padded
        // as day/month/year - hour:minute, so the result is "05/03/09 - 07:04".
        assertEquals("05/03/09 - 07:04", list.entries[0].getDateTime());
        assertEquals("bob@x.example", list.entries[1].sender);

        // An mr reply is tag 3, the date, then sender, to, cc, subject and body strings, then a
        // u16 attachment count. Each attachment is a name, a MIME type and a u32 size, but only
        // the names are asserted.
        RecordBlob mail = new RecordBlob(reply().u8(3).date().str("ann@x.example").str("me@x.example")
                .str("cc@x.example").str("Subject").str("Body\nline").u16(2)
                .str("a.txt").str("text/plain").u32(12).str("b.png").str("image/png").u32(99).bytes());
        assertFalse(mail.hasNewMails);
        MailMessage m = mail.entries[0];
        assertEquals("ann@x.example", m.sender);
        assertEquals("me@x.example", m.to);
        assertEquals("cc@x.example", m.cc);
        assertEquals("Subject", m.subject);
        assertEquals("Body\nline", m.body);
        assertArrayEquals(new String[] {"a.txt", "b.png"}, m.attachments);
        // The mr reply carries no flag byte for attachments, so this flag follows from the
        // two-entry attachment list.
        assertTrue(m.hasAttachments);
    }

    /** Jobs 1, 4, 6: tag 16 with a provider account and a server/port/protocol account, then stored. */
    @Test
    public void accountsParseAndRoundTrip() throws Exception {
        // Tag 16 is a u16 account count; each account is a u32 id, an address, a login and a u16
        // provider. Only provider 0 is followed by server, u16 port and protocol, so the first
        // account's server stays null.
        RecordBlob parsed = new RecordBlob(reply().u8(0).u32(3).u8(16).u16(2)
                .u32(11).str("me@example.com").str("me").u16(2)
                .u32(12).str("you@other.example").str("you").u16(0).str("mail.other.example").u16(993).str("IMAP")
                .bytes());
        for (RecordBlob blob : new RecordBlob[] {parsed, new RecordBlob(parsed.serialize())}) {
            assertEquals(3, blob.version);
            MailAccount a = blob.accounts[0], b = blob.accounts[1];
            assertEquals(11, a.accountId);
            assertEquals("me@example.com", a.address);
            assertEquals("me", a.login);
            assertEquals(2, a.provider);
            assertNull(a.server);
            assertEquals(12, b.accountId);
            assertEquals("you", b.login);
            assertEquals(0, b.provider);
            assertEquals("mail.other.example", b.server);
            assertEquals(993, b.port);
            assertEquals("IMAP", b.protocol);
        }
    }

    /** Job 2: the update block (tag 32) sets AppState, required or not. */
    @Test
    public void updateBlockSetsAppState() throws Exception {
        // Tag 32 carries two u8 version bytes, a required flag and the URL string.
        new RecordBlob(reply().u8(0).u32(1).u8(32).u8(1).u8(2).u8(1).str("http://u.example/m.jad").bytes());
        assertTrue(AppState.updateAvailable);
        assertTrue(AppState.updateRequired);
        assertEquals("http://u.example/m.jad", AppState.updateUrl);
        // This reply has no tag 0, and its required flag is 0, so the static updateRequired must
        // drop back to false and the URL must be replaced.
        new RecordBlob(reply().u8(32).u8(1).u8(2).u8(0).str("http://u.example/n.jad").bytes());
        assertFalse(AppState.updateRequired);
        assertEquals("http://u.example/n.jad", AppState.updateUrl);
    }

    /** Jobs 1, 17: the config tags 33-37 parse, and the stored config (with tag 160) round-trips. */
    @Test
    public void configParsesAndRoundTrips() throws Exception {
        // Tags 33 to 35 are help strings. Tag 36 is a u16 provider count, each provider a u16
        // code, a label, a hint and a u8 enabled flag. Tag 37 is a u16 count of protocol names,
        // each with a u16 default port.
        RecordBlob parsed = new RecordBlob(reply().u8(0).u32(7).u8(33).str("Help one").u8(34).str("Help two")
                .u8(35).str("Help three").u8(36).u16(2).u16(1).str("Example Mail").str("example.com").u8(1)
                .u16(5).str("Other").str("other.example").u8(0)
                .u8(37).u16(2).str("POP3").u16(110).str("IMAP").u16(143).bytes());
        // No tag in this reply sets the major and minor version, so they are set by hand to check
        // that serialize keeps them.
        parsed.versionMajor = 1;
        parsed.versionMinor = 2;
        for (RecordBlob blob : new RecordBlob[] {parsed, new RecordBlob(parsed.serialize())}) {
            assertEquals(7, blob.version);
            assertEquals("Help one", blob.helpPage1Text);
            assertEquals("Help two", blob.helpPage2Text);
            assertEquals("Help three", blob.helpPage1MoreText);
            assertEquals(2, blob.providers.length);
            assertEquals(1, blob.providers[0].code);
            assertEquals("Example Mail", blob.providers[0].label);
            assertEquals("example.com", blob.providers[0].hint);
            assertTrue(blob.providers[0].enabled);
            assertEquals(5, blob.providers[1].code);
            assertFalse(blob.providers[1].enabled);
            assertArrayEquals(new String[] {"POP3", "IMAP"}, blob.protocols);
            assertArrayEquals(new int[] {110, 143}, blob.defaultPorts);
            assertEquals(1, blob.versionMajor);
            assertEquals(2, blob.versionMinor);
        }
    }

    /** Jobs 4, 7, 8, 14, 19: the markers 241-244 and the error block 255. */
    @Test
    public void markersAndErrorParse() throws Exception {
        // A bare 241 sets only marker; 242 is followed by a u32 new account id.
        assertEquals(241, new RecordBlob(reply().u8(241).bytes()).marker);
        RecordBlob created = new RecordBlob(reply().u8(0).u32(4).u8(242).u32(123456).bytes());
        assertEquals(242, created.marker);
        assertEquals(123456, created.newAccountId);
        assertEquals(4, created.version);
        assertEquals(243, new RecordBlob(reply().u8(0).u32(5).u8(243).bytes()).marker);
        assertEquals(244, new RecordBlob(reply().u8(0).u32(6).u8(244).bytes()).marker);

        // An error block is tag 255, a u8 code and a message. The code 225 is above 127, so it
        // checks an unsigned read. count stays -1 because no list tag came.
        RecordBlob error = new RecordBlob(reply().u8(255).u8(225).str("Mot de passe refusé").bytes());
        assertEquals(255, error.marker);
        assertTrue(error.hasError);
        assertEquals(225, error.errorCode);
        assertEquals("Mot de passe refusé", error.errorMessage);
        assertEquals(-1, error.count);
    }

    /** Jobs 9, 10, 16: the stored inbox and outbox lists (tag 4) round-trip with attachments. */
    @Test
    public void storedMailListRoundTrips() throws Exception {
        MailMessage a = new MailMessage();
        a.id = 40000;
        a.read = a.hasAttachments = a.fetched = true;
        a.year = 24; a.month = 12; a.day = 31; a.hour = 23; a.minute = 59;
        a.sender = "ann@x.example";
        a.to = "me@x.example;you@x.example";
        a.cc = "cc@x.example";
        a.subject = "Été";
        a.body = "Body\nline";
        a.attachments = new String[] {"a.txt", "b.png"};
        MailMessage b = new MailMessage();
        // b leaves its flags, cc, body and attachments unset. After the round trip, body reads as
        // "" while attachments stays null.
        b.id = 3;
        b.to = "bob@x.example";
        // A blob built from null starts empty, so version and entries are filled by hand before
        // serializing.
        RecordBlob out = new RecordBlob(null);
        out.version = 17;
        out.entries = new MailMessage[] {a, b};

        RecordBlob in = new RecordBlob(out.serialize());
        assertEquals(17, in.version);
        assertEquals(2, in.count);
        MailMessage ra = in.entries[0], rb = in.entries[1];
        assertEquals(40000, ra.id);
        assertTrue(ra.read && ra.hasAttachments && ra.fetched);
        assertEquals(a.getDateTime(), ra.getDateTime());
        assertEquals(a.sender, ra.sender);
        assertEquals(a.to, ra.to);
        assertEquals(a.cc, ra.cc);
        assertEquals(a.subject, ra.subject);
        assertEquals(a.body, ra.body);
        assertArrayEquals(a.attachments, ra.attachments);
        assertEquals(3, rb.id);
        assertFalse(rb.read || rb.hasAttachments || rb.fetched);
        assertEquals("bob@x.example", rb.to);
        assertEquals("", rb.body);
        assertNull(rb.attachments);
    }

    private static Reply reply() {
        return new Reply();
    }

    /** Builds a reply: numbers big-endian, strings as u16 length + UTF-8. */
    private static final class Reply {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        /**
         * writeByte keeps only the low 8 bits, so values such as 241 and 255 land as single
         * unsigned bytes.
         */
        Reply u8(int v) throws IOException { out.writeByte(v); return this; }
        Reply u16(int v) throws IOException { out.writeShort(v); return this; }
        Reply u32(int v) throws IOException { out.writeInt(v); return this; }
        /**
         * writeUTF writes a u16 byte length, then modified UTF-8, which equals standard UTF-8 for
         * these strings because none holds a NUL or a supplementary character.
         */
        Reply str(String s) throws IOException { out.writeUTF(s); return this; }
        /** yy mm dd hh mi = 09-03-05 07:04. */
        Reply date() throws IOException { return u8(9).u8(3).u8(5).u8(7).u8(4); }
        byte[] bytes() { return bytes.toByteArray(); }
    }
}
