package Mail;

/**
 * Adresses mails auto-complétables, triées par fréquence d'utilisation et persistées.
 */
public final class AddressBook {

    /** Adresses auto-complétables. */
    public static String[] addresses = null;

    /** Fréquence d'utilisation de chaque adresse (parallèle à addresses). */
    public static int[] addressCounts = null;

    static {
        String[] defaultAddrs = new String[] {
            "alex.martin@company.example",
            "sam.durand@company.example",
            "martin.alex@webmail.example",
            "", ""
        };
        int[] defaultCounts = new int[] {3, 3, 1, 0, 0};
    }

    /** Charge ou initialise les adresses depuis le store recordIO Address. */
    public static void load() {
        byte[] record = MailStore.load("Address");
        // A stored record replaces both arrays as a whole. Otherwise 20 empty slots with count 0
        // are created; the other methods expect this 20-slot shape, with used entries first.
        if(record != null) {
            RecordBlob blob = new RecordBlob(record);
            addresses = blob.tagNames;
            addressCounts = blob.tagIds;
        } else {
            addresses = new String[20];
            addressCounts = new int[20];
            for(int i = 0; i < addresses.length; i++) {
                addresses[i] = "";
                addressCounts[i] = 0;
            }
        }
    }

    /** Retourne les adresses utilisées, triées par fréquence décroissante, ou null si aucune. */
    public static String[] getRankedAddresses() {
        // Used entries form a prefix that ends at the first zero count. This relies on the
        // ordering kept by recordAddresses.
        int itemcount = -1;
        for(int i = 0; i < 20 && itemcount < 0; i++) {
            if(addressCounts[i] == 0) itemcount = i;
        }
        // When every slot is used, the live array itself is returned, not a copy.
        if(itemcount == -1) return addresses;
        else if(itemcount == 0) return null;
        else {
            String[] ranked = new String[itemcount];
            for(int i = 0; i < ranked.length; i++) ranked[i] = addresses[i];
            return ranked;
        }
    }

    /** Comptabilise les adresses d'un mail et les range dans les dernières cases si nouvelles. */
    public static void recordAddresses(String to, String cc) {
        String message = "";
        // The ';' lets splitSemicolons return two items. With cc null, the trailing ';' adds
        // no empty item; two null arguments give no items.
        if(to != null) message += to + ';';
        if(cc != null) message += cc;

        String[] rawlist = HeaderFactory.splitSemicolons(message), newlist = new String[rawlist == null ? 0 : rawlist.length];
        int newpos = 0;
        if(rawlist != null) {
            for(int i = 0; i < rawlist.length; i++) {
                boolean existing = false;
                for(int j = 0; j < addresses.length && !existing; j++) {
                    // Known addresses only get their count bumped; unknown ones are queued for
                    // insertion below.
                    if(rawlist[i].equals(addresses[j])) {
                        addressCounts[j]++;
                        existing = true;
                    }
                }
                if(!existing) newlist[newpos++] = rawlist[i];
            }
        }
        boolean packed;
        // Bubble sort by descending count over the used prefix only, stopping at the first zero
        // count. Equal counts never swap, so ties keep their order.
        do {
            packed = true;
            boolean defcheck = false;
            for(int i = 1; i < addresses.length && !defcheck; i++) {
                if(addressCounts[i] > 0) {
                    if(addressCounts[i] > addressCounts[i - 1]) {
                        String tempitem = addresses[i];
                        int tempcount = addressCounts[i];
                        addresses[i] = addresses[i - 1];
                        addressCounts[i] = addressCounts[i - 1];
                        addresses[i - 1] = tempitem;
                        addressCounts[i - 1] = tempcount;
                        packed = false;
                    }
                } else defcheck = true;
            }
        } while(!packed);
        if(newpos > 0) {
            int compactpos = -1;
            for(int i = 0; i < addressCounts.length && compactpos == -1; i++) {
                if(addressCounts[i] == 0) compactpos = i;
            }
            int positions = 0;
            // With no free slot, new addresses overwrite the last min(5, newpos) slots, which hold
            // the least used entries. Otherwise they start at the first free one, overwriting the
            // least used entries before it only when fewer than min(5, newpos) slots are free:
            // compactpos 3 gives positions 17 and writes from index 3. Addresses beyond the
            // positions are dropped.
            if(compactpos == -1) positions = Math.min(5, newpos);
            else positions = Math.max(addressCounts.length - compactpos, Math.min(5, newpos));
            for(int i = 0; i < newpos && i < positions; i++) {
                addresses[addresses.length - positions + i] = newlist[i];
                // New entries start at count 1 and are only re-sorted on the next call.
                addressCounts[addresses.length - positions + i] = 1;
            }
        }
        RecordBlob blob = new RecordBlob(null);
        blob.tagNames = addresses;
        blob.tagIds = addressCounts;
        // The whole book is saved on every call.
        MailStore.save(blob.serialize(), "Address");
    }

}
