package Mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The address book behind the recent-address prompt and picker of compose (job 14). */
public class AddressBookTest extends MidletHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch(false); // record stores
    }

    /** Job 14: addresses are ranked by use, most used first, ties in order of first use. */
    @Test
    public void addressesAreRankedByUse() {
        clear();
        assertNull(AddressBook.getRankedAddresses());
        AddressBook.recordAddresses("a@x.example", null);
        AddressBook.recordAddresses("b@x.example; c@x.example", "a@x.example");
        assertArrayEquals(new String[] {"a@x.example", "b@x.example", "c@x.example"}, AddressBook.getRankedAddresses());
        AddressBook.recordAddresses("c@x.example", null);
        assertArrayEquals(new String[] {"a@x.example", "c@x.example", "b@x.example"}, AddressBook.getRankedAddresses());
        AddressBook.recordAddresses(null, "c@x.example");
        assertArrayEquals(new String[] {"c@x.example", "a@x.example", "b@x.example"}, AddressBook.getRankedAddresses());
        assertArrayEquals(new int[] {3, 2, 1}, Arrays.copyOf(AddressBook.addressCounts, 3));
    }

    /** Job 14: new addresses take the free slots up to 20, then replace the least used ones. */
    @Test
    public void newAddressesFillTheBookThenReplaceTheLeastUsed() {
        clear();
        for (int i = 0; i < 18; i++) {
            AddressBook.addresses[i] = "u" + i + "@x.example";
            AddressBook.addressCounts[i] = 30 - i;
        }
        AddressBook.recordAddresses("new1@x.example", null);
        assertEquals(19, AddressBook.getRankedAddresses().length);
        assertEquals("new1@x.example", AddressBook.getRankedAddresses()[18]);
        AddressBook.recordAddresses("new2@x.example", null);
        assertEquals(20, AddressBook.getRankedAddresses().length);
        AddressBook.recordAddresses("new3@x.example", null);
        assertEquals("new3@x.example", AddressBook.getRankedAddresses()[19]);
        assertEquals("new1@x.example", AddressBook.getRankedAddresses()[18]);

        clear();
        for (int i = 0; i < 15; i++) {
            AddressBook.addresses[i] = "u" + i + "@x.example";
            AddressBook.addressCounts[i] = 1;
        }
        AddressBook.recordAddresses("n1@x.example;n2@x.example;n3@x.example", "n4@x.example;n5@x.example;n6@x.example");
        assertEquals(20, AddressBook.getRankedAddresses().length);
        assertEquals("n1@x.example", AddressBook.getRankedAddresses()[15]);
    }

    /** Job 14: every change is saved in RMS "Address" and read back by load(). */
    @Test
    public void bookPersistsInRecordStore() {
        clear();
        AddressBook.recordAddresses("p@x.example", "q@x.example");
        AddressBook.recordAddresses("q@x.example", null);
        String[] ranked = AddressBook.getRankedAddresses();
        assertEquals("q@x.example", new RecordBlob(MailStore.load("Address")).tagNames[0]);
        AddressBook.addresses = null;
        AddressBook.addressCounts = null;
        AddressBook.load();
        assertArrayEquals(ranked, AddressBook.getRankedAddresses());
        assertArrayEquals(new int[] {2, 1, 0}, Arrays.copyOf(AddressBook.addressCounts, 3));
        assertEquals(20, AddressBook.addresses.length);
    }

    /** An empty book of 20 slots, as load() makes it when nothing is stored. */
    private static void clear() {
        AddressBook.addresses = new String[20];
        AddressBook.addressCounts = new int[20];
        Arrays.fill(AddressBook.addresses, "");
    }
}
