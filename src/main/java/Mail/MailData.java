/*
 * Holds the mail client's shared static state: configuration texts and provider, protocol and port
 * tables, the account list, the selected account and mail, and the last error. load() rebuilds
 * this state from the "Config" and "Accounts" records. handleResponse() parses a server reply into
 * a RecordBlob once, then applies it according to the action code and the reply's marker, and
 * writes the changed config or account list back through MailStore. Callers set currentIndex,
 * mailIndex and editedAccount before a request, because handleResponse reads them to know which
 * account or mail a reply concerns.
 */
package Mail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MailData {
    public static String helpPage1Text = null;
    public static String helpPage1MoreText = null;
    public static String helpPage2Text = null;
    /**
     * ProviderScreen reads providers[0].label as the default choice and each entry's code as the
     * new account's provider, and it lists one extra entry after these.
     */
    public static MenuItem[] providers = null;
    public static String[] protocols = null;
    public static int[] defaultPorts = null;
    public static MailAccount[] accounts = null;
    /**
     * The account being created or edited. ProviderScreen sets it to a fresh MailAccount on
     * confirm and to null on back. Actions 107 and 110 read it.
     */
    public static MailAccount editedAccount = null;
    /**
     * configVersion and accountsVersion are taken from replies and written into the saved records,
     * so a later load() restores the same versions.
     */
    public static int configVersion = 0;
    public static int accountsVersion = 0;
    /**
     * -1 means no account is selected. Adding an account selects the new one, and deleting from a
     * list of two or more resets this to -1.
     */
    public static int currentIndex = -1;
    /**
     * Index of the cached mail that a reply with entries but no new mails replaces.
     */
    public static int mailIndex = -1;
    /**
     * The three error fields are overwritten by every handleResponse() call. Only a failed account
     * deletion sets them again afterwards.
     */
    public static boolean hasError = false;
    public static int errorCode = -1;
    public static String errorMessage = null;
    /**
     * load() fixes these at 1 and 1, and action 130 writes them into the saved Config record.
     */
    public static byte versionMajor = 0;
    public static byte versionMinor = 0;

    /**
     * Rebuilds all static state from the "Config" and "Accounts" records, then loads the address
     * book and each account's outbox.
     */
    public static void load() {
        byte[] config = MailStore.load("Config");
        final RecordBlob packedConfig = new RecordBlob(config);
        MailData.helpPage1Text = packedConfig.helpPage1Text;
        MailData.helpPage2Text = packedConfig.helpPage2Text;
        MailData.helpPage1MoreText = packedConfig.helpPage1MoreText;
        MailData.providers = packedConfig.providers;
        MailData.protocols = packedConfig.protocols;
        MailData.defaultPorts = packedConfig.defaultPorts;
        MailData.configVersion = packedConfig.version;
        // The version is set here, not read from the stored record.
        MailData.versionMajor = 1;
        MailData.versionMinor = 1;
        byte[] accounts = MailStore.load("Accounts");
        final RecordBlob packedAccounts = new RecordBlob(accounts);
        MailData.accountsVersion = packedAccounts.version;
        MailData.accounts = packedAccounts.accounts;
        // The address book is loaded before the outboxes, and outboxes load only when accounts
        // were stored. A null list skips the loop.
        AddressBook.load();
        if (MailData.accounts != null) {
            for (int i = 0; i < MailData.accounts.length; ++i) {
                MailData.accounts[i].loadOutboxMails();
            }
        }
    }

    /**
     * currentIndex must point at a valid account for any response whose count is non-negative, and
     * for actions 113, 116 and 149.
     */
    public static void handleResponse(byte[] responseData, final int action) {
        // The reply is parsed once, and every branch below reads its fields from this object.
        final RecordBlob response = new RecordBlob(responseData);
        if (response.count >= 0) {
            final MailAccount account = MailData.accounts[MailData.currentIndex];
            if (account != null) {
                if (action == 122) {
                    // Action 122 only records how many new mails there are. Cached mails are left
                    // alone.
                    account.newMailCount = response.count;
                }
            else if (response.entries != null) {
                // A new-mail list is merged into the cache. Otherwise only the mail at mailIndex is
                // replaced with the first entry and the cache is saved.
                if (response.hasNewMails) {
                    account.setCachedMails(response.entries, response.version);
                }
                else {
                    account.updateCachedMail(MailData.mailIndex, response.entries[0]);
                    account.saveCachedMails();
                }
            }
        }
    }
        // A server-sent account list replaces the local one outright and is saved straight away.
        // responseData can be reused because the response has already been parsed.
        if (response.accounts != null) {
            MailData.accountsVersion = response.version;
            MailData.accounts = response.accounts;
            final RecordBlob out = new RecordBlob(null);
            out.version = MailData.accountsVersion;
            out.accounts = MailData.accounts;
            MailStore.save(responseData = out.serialize(), "Accounts");
        }
        // Merges the stored config with the response. Only non-null fields overwrite, but the
        // version is always taken from the response. Nothing is saved unless at least one of the
        // six fields is present.
        if (action == 130) {
            // The stored Config is parsed so that fields missing from the reply keep their saved
            // values. For example, a reply carrying only protocols rewrites protocols and the
            // version but restores the help texts, providers and ports from the record.
            responseData = MailStore.load("Config");
            final RecordBlob out = new RecordBlob(responseData);
            if (response.helpPage1Text != null || response.helpPage2Text != null || response.helpPage1MoreText != null || response.providers != null || response.protocols != null || response.defaultPorts != null) {
                if (response.helpPage1Text != null) {
                    out.helpPage1Text = response.helpPage1Text;
                }
                MailData.helpPage1Text = out.helpPage1Text;
                if (response.helpPage2Text != null) {
                    out.helpPage2Text = response.helpPage2Text;
                }
                MailData.helpPage2Text = out.helpPage2Text;
                if (response.helpPage1MoreText != null) {
                    out.helpPage1MoreText = response.helpPage1MoreText;
                }
                MailData.helpPage1MoreText = out.helpPage1MoreText;
                if (response.providers != null) {
                    out.providers = response.providers;
                }
                MailData.providers = out.providers;
                if (response.protocols != null) {
                    out.protocols = response.protocols;
                }
                MailData.protocols = out.protocols;
                if (response.defaultPorts != null) {
                    out.defaultPorts = response.defaultPorts;
                }
                MailData.defaultPorts = out.defaultPorts;
                out.version = response.version;
                MailData.configVersion = out.version;
                // The record is stamped with the running version bytes, whatever it held before.
                out.versionMajor = MailData.versionMajor;
                out.versionMinor = MailData.versionMinor;
                responseData = out.serialize();
                MailStore.save(responseData, "Config");
            }
        }
        // Error state is overwritten on every response, so a successful call clears an earlier
        // error.
        MailData.hasError = response.hasError;
        MailData.errorCode = response.errorCode;
        MailData.errorMessage = response.errorMessage;
        // On acceptance, newAccountId becomes the new account's id. The account is appended at the
        // end and made current.
        if (action == 107 && MailData.editedAccount != null && response.newAccountId != -1 && response.marker == 242) {
            // The server-assigned id is set before the account is stored, because its outbox and
            // mail store names are built from accountId.
            MailData.editedAccount.accountId = response.newAccountId;
            MailData.accountsVersion = response.version;
          // With no accounts yet, a one-element list is created and index 0 becomes current.
          if (MailData.accounts == null) {
          MailData.accounts = new MailAccount[1];
          MailData.accounts[0] = MailData.editedAccount;
          MailData.currentIndex = 0;
          }
                else {
            final MailAccount[] oldAccounts = MailData.accounts;
            // The list grows by one. For example, with 2 accounts the new array has length 3,
            // indexes 0 and 1 are copied, the edited account goes to 2, and currentIndex becomes
            // 2.
            MailData.accounts = new MailAccount[oldAccounts.length + 1];
            for (int i = 0; i < oldAccounts.length; ++i) {
                MailData.accounts[i] = oldAccounts[i];
            }
            MailData.accounts[MailData.accounts.length - 1] = MailData.editedAccount;
            MailData.currentIndex = MailData.accounts.length - 1;
          }
            // The whole account list is saved after every successful add.
            final RecordBlob out = new RecordBlob(null);
            out.version = MailData.accountsVersion;
            out.accounts = MailData.accounts;
            responseData = out.serialize();
            MailStore.save(responseData, "Accounts");
        }
        if (action == 110 && MailData.editedAccount != null) {
            // Marker 244 confirms the edit. Only fields that are non-null and different are copied
            // onto the account at currentIndex, so null fields in editedAccount leave the stored
            // values as they are.
            if (response.marker == 244) {
                MailData.accountsVersion = response.version;
                final MailAccount target = MailData.accounts[MailData.currentIndex];
                if (MailData.editedAccount.address != null && !MailData.editedAccount.address.equals(target.address)) {
                    target.address = MailData.editedAccount.address;
                }
                if (MailData.editedAccount.login != null && !MailData.editedAccount.login.equals(target.login)) {
                    target.login = MailData.editedAccount.login;
                }
                if (MailData.editedAccount.password != null && !MailData.editedAccount.password.equals(target.password)) {
                    target.password = MailData.editedAccount.password;
                }
                if (MailData.editedAccount.server != null && !MailData.editedAccount.server.equals(target.server)) {
                    target.server = MailData.editedAccount.server;
                }
                // port is an int and has no null check, so any different value, including 0,
                // overwrites the stored one.
                if (MailData.editedAccount.port != target.port) {
                    target.port = MailData.editedAccount.port;
                }
                if (MailData.editedAccount.protocol != null && !MailData.editedAccount.protocol.equals(target.protocol)) {
                    target.protocol = MailData.editedAccount.protocol;
                }
                final RecordBlob out = new RecordBlob(null);
                out.version = MailData.accountsVersion;
                out.accounts = MailData.accounts;
                responseData = out.serialize();
                MailStore.save(responseData, "Accounts");
            }
        }
        if (action == 113) {
            // Marker 243 confirms the deletion. The account's record stores are removed before the
            // account is taken out of the list, while currentIndex still points at it.
            if (response.marker == 243) {
                MailData.accountsVersion = response.version;
                final MailAccount account = MailData.accounts[MailData.currentIndex];
                // The outbox and mail stores are named after the account id. A failed delete is
                // ignored so the account is still removed from the list.
                if (RecordStoreUtil.exists("VMailStoreSendBox" + account.accountId)) {
                    try {
                        RecordStore.deleteRecordStore("VMailStoreSendBox" + account.accountId);
                    }
                    catch (RecordStoreException ex) {}
                }
                if (RecordStoreUtil.exists("VMailStoreMails" + account.accountId)) {
                    try {
                        RecordStore.deleteRecordStore("VMailStoreMails" + account.accountId);
                    }
                    catch (RecordStoreException ex2) {}
                }
                // Removing the only account sets the list to null rather than an empty array.
                // load() checks for null before loading outboxes.
                if (MailData.accounts.length <= 1) {
                    MailData.accounts = null;
                }
                else {
                    final MailAccount[] oldAccounts = MailData.accounts;
                    MailData.accounts = new MailAccount[oldAccounts.length - 1];
                    // Copies every account except the one at currentIndex. For example, with 3
                    // accounts and currentIndex 1, the new list is [0, 2].
                    int removedIndex = 0;
                    for (int i2 = 0; i2 < MailData.accounts.length; ++i2) {
                        if (removedIndex == MailData.currentIndex) {
                            ++removedIndex;
                        }
                        MailData.accounts[i2] = oldAccounts[removedIndex];
                        ++removedIndex;
                    }
                    // After a removal from a longer list, no account is selected.
                    MailData.currentIndex = -1;
                }
                // The shortened or null list is saved at once, so a restart does not bring the
                // deleted account back.
                final RecordBlob out = new RecordBlob(null);
                out.version = MailData.accountsVersion;
                out.accounts = MailData.accounts;
                responseData = out.serialize();
                MailStore.save(responseData, "Accounts");
            }
            else {
                // Any other marker marks the deletion as failed. This overrides the error state
                // just copied from the reply.
                MailData.hasError = true;
                MailData.errorMessage = "TODO erreur suppression compte";
            }
        }
        if (action == 116 || action == 149) {
            // Marker 241 confirms that the selected mail was sent or removed, so it is dropped
            // from the outbox. On 255, the reply's error code and message are kept.
            if (response.marker == 241) {
                MailData.accounts[MailData.currentIndex].removeSelectedMail();
            }
            else if (response.marker == 255) {
                MailData.errorCode = response.errorCode;
                MailData.errorMessage = response.errorMessage;
            }
            // The outbox is saved whether or not the mail was removed.
            MailData.accounts[MailData.currentIndex].saveOutboxMails();
        }
    }
}
