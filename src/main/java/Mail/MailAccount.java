/*
 * Holds one mail account's connection settings and two message lists: the inbox cache and the
 * outbox. Each list is saved through MailStore as a RecordBlob, keyed by "Mails" or "SendBox" plus
 * accountId. New outbox messages go in at index 0 with the current date. selectedIndex points into
 * the outbox and is used by getSelectedMail and removeSelectedMail. removeSelectedMail hands the
 * message's addresses to AddressBook before dropping it. setCachedMails merges new mail ahead of
 * the cache and saves straight away.
 */
package Mail;

import java.util.Calendar;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Persisted lists need accountId set first, because it forms their storage keys.
 */
public final class MailAccount {

    // ── Instance fields ──────────────────────────────────────────────────────
    public int accountId;
    public String address;
    public String password;
    public String server;
    public int provider;
    public String protocol;
    public String login;
    public int port;

    public boolean newMailsHandled = false;
    public int mailCursor = 0;
    public int newMailCount = 0;

    /**
     * Index 0 holds the newest batch, because setCachedMails puts new mail first.
     */
    public MailMessage[] cachedMails = null; // inbox mail cache (up to 30 messages)
    public MailMessage[] outboxMails = null; // outbox / send-later messages

    public boolean syncOnOpen = true;
    /**
     * Set by addOutboxMail and selectLastMail, and reset by removeSelectedMail.
     */
    public int selectedIndex = -1;  // index of the selected outbox message, -1 if none

    /**
     * A null cache counts as 0, so callers need no null check.
     */
    public final int cachedCount() {
        if ( this.cachedMails != null) return  this.cachedMails.length;
        return 0;
    }

    public final int outboxCount() {
        if ( this.outboxMails != null) return  this.outboxMails.length;
        return 0;
    }

    /**
     * Mutates the existing entry in place, so any other reference to it sees the new content. An
     * out-of-range index or a null cache changes nothing.
     */
    public final boolean updateCachedMail(int index, MailMessage mail) {
        if ( this.cachedMails != null
                && index >= 0 && index < this.cachedMails.length) {
            MailMessage entry =  this.cachedMails[index];
            entry.to  = mail.to;
            entry.cc = mail.cc;
            if (mail.attachments != null
                    && mail.attachments.length > 0) {
                // Attachments are replaced only by a non-empty array, so attachments already on
                // the entry survive a reply that has none.
                entry.attachments = mail.attachments;
            }
            // The flag follows the entry's attachments after the possible replacement.
            entry.hasAttachments   = (entry.attachments != null);
            entry.subject        = mail.subject;
            entry.body      = mail.body;
            entry.fetched  = true;
            entry.read  = true;
            // Returns false on both paths.
            return false;
        }
        return false;
    }

    /**
     * The packed record's version field carries mailCursor, not a format version.
     */
    public final void loadCachedMails() {
        // The inbox is read from the "Mails" + accountId key, the same key saveCachedMails writes.
        String key    = "Mails" +  this.accountId;
        byte[] data   = MailStore.load(key);
        RecordBlob p = new RecordBlob(data);
         this.cachedMails = p.entries;
         this.mailCursor  = p.version;
    }

    public final void saveCachedMails() {
        // An empty blob is filled by hand before serializing.
        RecordBlob p = new RecordBlob(null);
        p.entries = this.cachedMails;
        // cachedCount() writes 0 for a null cache rather than failing.
        p.count   =  this.cachedCount();
        p.version =  this.mailCursor;
        String key    = "Mails" +  this.accountId;
        MailStore.save(p.serialize(), key);
    }

    public final void addOutboxMail(String to, String cc, String subject, String body) {
        // The current time is taken once, so all five date fields come from the same moment.
        Calendar cal = Calendar.getInstance();
        if ( this.outboxMails == null) {
             this.outboxMails = new MailMessage[1];
        } else {
            MailMessage[] old =  this.outboxMails;
             // The array grows by one, and every old entry moves up one index to free slot 0.
             this.outboxMails = new MailMessage[old.length + 1];
            for (int i = 0; i < old.length; i++) {
                 this.outboxMails[i + 1] = old[i];
            }
        }
         this.outboxMails[0] = new MailMessage();
         this.outboxMails[0].to = to;
         this.outboxMails[0].cc = cc;
         this.outboxMails[0].subject = subject;
         this.outboxMails[0].body = body;
         // The year keeps two digits: 2024 becomes 24.
         this.outboxMails[0].year = (byte) (cal.get(Calendar.YEAR) % 100);
         // Calendar.MONTH counts from 0, so the +1 stores 1 for January.
         this.outboxMails[0].month = (byte) (cal.get(Calendar.MONTH) + 1);
         this.outboxMails[0].day = (byte) cal.get(Calendar.DAY_OF_MONTH);
         this.outboxMails[0].hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
         this.outboxMails[0].minute = (byte) cal.get(Calendar.MINUTE);
         // The new message becomes the selected one.
         this.selectedIndex = 0;
    }

    /**
     * Returns null with no outbox or no selection. The index is not checked against the array
     * length.
     */
    public final MailMessage getSelectedMail() {
        if ( this.outboxMails != null && this.selectedIndex != -1) {
            return this.outboxMails[this.selectedIndex];
        }
        return null;
    }

    /**
     * The last slot holds the oldest message, since new ones are prepended.
     */
    public final MailMessage selectLastMail() {
        if ( this.outboxMails != null) {
             this.selectedIndex = this.outboxMails.length - 1;
            return this.outboxMails[this.outboxMails.length - 1];
        }
        return null;
    }

    /**
     * The To and Cc lists are passed to AddressBook before the message is dropped.
     */
    public final void removeSelectedMail() {
        if ( this.outboxMails != null
                && this.selectedIndex != -1) {
            // Addresses are recorded only when the index is inside the array.
            if ( this.selectedIndex < this.outboxMails.length) {
                MailMessage mail =  this.outboxMails[ this.selectedIndex];
                AddressBook.recordAddresses(mail.to, mail.cc);
            }
            // Copies every entry except the selected one. With 3 entries and index 1, the new
            // array is old[0], old[2].
            if ( this.outboxMails.length > 1) {
                MailMessage[] old =  this.outboxMails;
                this.outboxMails = new MailMessage[old.length - 1];
                for (int i = 0; i < this.outboxMails.length; i++) {
                    if (i <  this.selectedIndex) {
                         this.outboxMails[i] = old[i];
                    } else {
                         this.outboxMails[i] = old[i + 1];
                    }
                }
                 this.selectedIndex = -1;
            } else {
                 // Removing the only message leaves a null outbox, and selectedIndex keeps its old
                 // value.
                 this.outboxMails = null;
            }
        }
    }

    public final void loadOutboxMails() {
        String key    = "SendBox" +  this.accountId;
        // Whatever the blob holds replaces the current outbox.
        byte[] data   = MailStore.load(key);
        RecordBlob p = new RecordBlob(data);
         this.outboxMails = p.entries;
    }

    public final void saveOutboxMails() {
        // A non-empty outbox is saved with version 0; only the inbox uses that field for
        // mailCursor.
        if ( this.outboxMails != null) {
            RecordBlob p = new RecordBlob(null);
            p.entries = this.outboxMails;
            p.count   = this.outboxMails.length;
            p.version = 0;
            String key = "SendBox" +  this.accountId;
            MailStore.save(p.serialize(), key);
        } else {
            // With no outbox, the record store "VMailStoreSendBox" + accountId is deleted if it
            // exists.
            String rsId = "VMailStoreSendBox" +  this.accountId;
            if (RecordStoreUtil.exists(rsId)) {
                try {
                    RecordStore.deleteRecordStore("VMailStoreSendBox" +  this.accountId);
                } catch (RecordStoreException e) {
                    // If deletion throws, an empty blob is written under the SendBox key instead.
                    RecordBlob p = new RecordBlob(null);
                    p.entries = null;
                    p.count   = 0;
                    p.version = 0;
                    String key = "SendBox" +  this.accountId;
                    MailStore.save(p.serialize(), key);
                }
            }
        }
    }

    /**
     * Prepends a batch of fewer than 30 to the existing cache, capped at 30. With 25 cached and 10
     * new: new mails go to 0..9, old[0..19] to 10..29, and old[20..24] are dropped. A batch of 30
     * or more, or a null cache, replaces it outright. Null or empty input changes nothing, not
     * even mailCursor. Any change is saved at once.
     */
    public final void setCachedMails(MailMessage[] newMails, int newCount) {
        if (newMails != null && newMails.length > 0) {
            if (newMails.length < 30 && this.cachedMails != null) {
                int mergeLen = Math.min(this.cachedMails.length + newMails.length, 30);
                MailMessage[] old = this.cachedMails;
                this.cachedMails   = new MailMessage[mergeLen];
                // Old entry k moves to k + n, where n is the batch size. With 5 cached and 3 new,
                // mergeLen is 8 and slots 7..3 get old[4..0].
                for (int i = mergeLen - 1; i >= newMails.length; i--) {
                    this.cachedMails[i] = old[i - newMails.length];
                }
                for (int i = 0; i < newMails.length; i++) {
                    this.cachedMails[i] = newMails[i];
                }
            } else {
                // The cap applies only when merging, so a batch of 40 leaves 40 entries.
                this.cachedMails = newMails;
            }
            // mailCursor is changed only here, when something was actually stored.
            this.mailCursor = newCount;
            this.saveCachedMails();
        }
    }
}
