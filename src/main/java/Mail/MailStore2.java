package Mail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MailStore2 {
    public static String serverUrl = null;
    public static String userName = null;
    public static String password = null;
    public static MenuItem[] folders = null;
    public static String[] labels = null;
    public static int[] counts = null;
    public static MailStore3[] accounts = null;
    public static MailStore3 currentAccount = null;
    public static int lastIndex = 0;
    public static int accountIndex = 0;
    public static int currentIndex = -1;
    public static int pendingIndex = -1;
    public static boolean hasError = false;
    public static int errorCode = -1;
    public static String errorMessage = null;
    public static byte configVersion = 0;
    public static byte configFlag = 0;

    /**
     * Rebuilds all static state from the "Config" and "Accounts" records, then loads the address
     * book and each account's outbox.
     */
    public static void load() {
        byte[] config = MailStore.load("Config");
        final RecordBlob packedConfig = new RecordBlob(config);
        MailStore2.serverUrl = packedConfig.sourceFile;
        // The fields are mapped crosswise: sourceDir holds the password and sourceName holds the
        // user name. handleResponse uses the same mapping.
        MailStore2.password = packedConfig.sourceDir;
        MailStore2.userName = packedConfig.sourceName;
        MailStore2.folders = packedConfig.fieldInfos;
        MailStore2.labels = packedConfig.nameList;
        MailStore2.counts = packedConfig.nameIndexes;
        MailStore2.lastIndex = packedConfig.version;
        MailStore2.configVersion = 1;
        MailStore2.configFlag = 1;
        byte[] accounts = MailStore.load("Accounts");
        final RecordBlob packedAccounts = new RecordBlob(accounts);
        MailStore2.accountIndex = packedAccounts.version;
        MailStore2.accounts = packedAccounts.methods;
        AddressBook.load();
        if (MailStore2.accounts != null) {
            for (int i = 0; i < MailStore2.accounts.length; ++i) {
                MailStore2.accounts[i].loadOutboxMails();
            }
        }
    }

    /**
     * currentIndex must point at a valid account for any response whose count is non-negative, and
     * for actions 113, 116 and 149.
     */
    public static void handleResponse(byte[] responseData, final int action) {
        final RecordBlob response = new RecordBlob(responseData);
        if (response.count >= 0) {
            final MailStore3 ms3 = MailStore2.accounts[MailStore2.currentIndex];
            if (ms3 != null) {
                if (action == 122) {
                    ms3.flags = response.count;
                }
            else if (response.entries != null) {
                // hasEntries replaces the whole cache. Otherwise only the mail at pendingIndex is
                // replaced with the first entry and the cache is saved.
                if (response.hasEntries) {
                    final MailStore3 mailStore3inner = ms3;
                    mailStore3inner.setCachedMails(response.entries, response.version);
                }
                else {
                    final MailStore3 mailStore3inner2 = ms3;
                    mailStore3inner2.updateCachedMail(MailStore2.pendingIndex, response.entries[0]);
                    ms3.saveCachedMails();
                }
            }
        }
    }
        // A server-sent account list replaces the local one outright and is saved straight away.
        // responseData can be reused because the response has already been parsed.
        if (response.methods != null) {
            MailStore2.accountIndex = response.version;
            MailStore2.accounts = response.methods;
            final RecordBlob out = new RecordBlob(null);
            out.version = MailStore2.accountIndex;
            out.methods = MailStore2.accounts;
            MailStore.save(responseData = out.serialize(), "Accounts");
        }
        // Merges the stored config with the response. Only non-null fields overwrite, but the
        // version is always taken from the response. Nothing is saved unless at least one of the
        // six fields is present.
        if (action == 130) {
            responseData = MailStore.load("Config");
            final RecordBlob out = new RecordBlob(responseData);
            if (response.sourceFile != null || response.sourceDir != null || response.sourceName != null || response.fieldInfos != null || response.nameList != null || response.nameIndexes != null) {
                if (response.sourceFile != null) {
                    out.sourceFile = response.sourceFile;
                }
                MailStore2.serverUrl = out.sourceFile;
                if (response.sourceDir != null) {
                    out.sourceDir = response.sourceDir;
                }
                MailStore2.password = out.sourceDir;
                if (response.sourceName != null) {
                    out.sourceName = response.sourceName;
                }
                MailStore2.userName = out.sourceName;
                if (response.fieldInfos != null) {
                    out.fieldInfos = response.fieldInfos;
                }
                MailStore2.folders = out.fieldInfos;
                if (response.nameList != null) {
                    out.nameList = response.nameList;
                }
                MailStore2.labels = out.nameList;
                if (response.nameIndexes != null) {
                    out.nameIndexes = response.nameIndexes;
                }
                MailStore2.counts = out.nameIndexes;
                out.version = response.version;
                MailStore2.lastIndex = out.version;
                out.primaryFlag = MailStore2.configVersion;
                out.secondaryFlag = MailStore2.configFlag;
                responseData = out.serialize();
                MailStore.save(responseData, "Config");
            }
        }
        // Error state is overwritten on every response, so a successful call clears an earlier
        // error.
        MailStore2.hasError = response.hasExtra;
        MailStore2.errorCode = response.mode;
        MailStore2.errorMessage = response.label;
        // On acceptance, offset becomes the new account's id. The account is appended at the end
        // and made current.
        if (action == 107 && MailStore2.currentAccount != null && response.offset != -1 && response.marker == 242) {
            MailStore2.currentAccount.accountId = response.offset;
            MailStore2.accountIndex = response.version;
          if (MailStore2.accounts == null) {
          MailStore2.accounts = new MailStore3[1];
          MailStore2.accounts[0] = MailStore2.currentAccount;
          MailStore2.currentIndex = 0;
          }
                else {
            final MailStore3[] oldAccounts = MailStore2.accounts;
            MailStore2.accounts = new MailStore3[oldAccounts.length + 1];
            for (int i = 0; i < oldAccounts.length; ++i) {
                MailStore2.accounts[i] = oldAccounts[i];
            }
            MailStore2.accounts[MailStore2.accounts.length - 1] = MailStore2.currentAccount;
            MailStore2.currentIndex = MailStore2.accounts.length - 1;
          }
            final RecordBlob out = new RecordBlob(null);
            out.version = MailStore2.accountIndex;
            out.methods = MailStore2.accounts;
            responseData = out.serialize();
            MailStore.save(responseData, "Accounts");
        }
        if (action == 110 && MailStore2.currentAccount != null) {
            if (response.marker == 244) {
                MailStore2.accountIndex = response.version;
                final MailStore3 target = MailStore2.accounts[MailStore2.currentIndex];
                if (MailStore2.currentAccount.address != null && !MailStore2.currentAccount.address.equals(target.address)) {
                    target.address = MailStore2.currentAccount.address;
                }
                if (MailStore2.currentAccount.name != null && !MailStore2.currentAccount.name.equals(target.name)) {
                    target.name = MailStore2.currentAccount.name;
                }
                if (MailStore2.currentAccount.password != null && !MailStore2.currentAccount.password.equals(target.password)) {
                    target.password = MailStore2.currentAccount.password;
                }
                if (MailStore2.currentAccount.server != null && !MailStore2.currentAccount.server.equals(target.server)) {
                    target.server = MailStore2.currentAccount.server;
                }
                if (MailStore2.currentAccount.pageCount != target.pageCount) {
                    target.pageCount = MailStore2.currentAccount.pageCount;
                }
                if (MailStore2.currentAccount.protocol != null && !MailStore2.currentAccount.protocol.equals(target.protocol)) {
                    target.protocol = MailStore2.currentAccount.protocol;
                }
                final RecordBlob out = new RecordBlob(null);
                out.version = MailStore2.accountIndex;
                out.methods = MailStore2.accounts;
                responseData = out.serialize();
                MailStore.save(responseData, "Accounts");
            }
        }
        if (action == 113) {
            if (response.marker == 243) {
                MailStore2.accountIndex = response.version;
                final MailStore3 account = MailStore2.accounts[MailStore2.currentIndex];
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
                if (MailStore2.accounts.length <= 1) {
                    MailStore2.accounts = null;
                }
                else {
                    final MailStore3[] oldAccounts = MailStore2.accounts;
                    MailStore2.accounts = new MailStore3[oldAccounts.length - 1];
                    // Copies every account except the one at currentIndex. For example, with 3
                    // accounts and currentIndex 1, the new list is [0, 2].
                    int removedIndex = 0;
                    for (int i2 = 0; i2 < MailStore2.accounts.length; ++i2) {
                        if (removedIndex == MailStore2.currentIndex) {
                            ++removedIndex;
                        }
                        MailStore2.accounts[i2] = oldAccounts[removedIndex];
                        ++removedIndex;
                    }
                    MailStore2.currentIndex = -1;
                }
                final RecordBlob out = new RecordBlob(null);
                out.version = MailStore2.accountIndex;
                out.methods = MailStore2.accounts;
                responseData = out.serialize();
                MailStore.save(responseData, "Accounts");
            }
            else {
                MailStore2.hasError = true;
                MailStore2.errorMessage = "TODO erreur suppression compte";
            }
        }
        if (action == 116 || action == 149) {
            if (response.marker == 241) {
                MailStore2.accounts[MailStore2.currentIndex].removeSelectedMail();
            }
            else if (response.marker == 255) {
                MailStore2.errorCode = response.mode;
                MailStore2.errorMessage = response.label;
            }
            // The outbox is saved whether or not the mail was removed.
            MailStore2.accounts[MailStore2.currentIndex].saveOutboxMails();
        }
    }
}
