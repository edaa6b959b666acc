package Mail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MailData {
    public static String serverUrl = null;
    public static String userName = null;
    public static String password = null;
    public static MenuItem[] folders = null;
    public static String[] labels = null;
    public static int[] counts = null;
    public static MailAccount[] accounts = null;
    public static MailAccount currentAccount = null;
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
        MailData.serverUrl = packedConfig.sourceFile;
        // The fields are mapped crosswise: sourceDir holds the password and sourceName holds the
        // user name. handleResponse uses the same mapping.
        MailData.password = packedConfig.sourceDir;
        MailData.userName = packedConfig.sourceName;
        MailData.folders = packedConfig.fieldInfos;
        MailData.labels = packedConfig.nameList;
        MailData.counts = packedConfig.nameIndexes;
        MailData.lastIndex = packedConfig.version;
        MailData.configVersion = 1;
        MailData.configFlag = 1;
        byte[] accounts = MailStore.load("Accounts");
        final RecordBlob packedAccounts = new RecordBlob(accounts);
        MailData.accountIndex = packedAccounts.version;
        MailData.accounts = packedAccounts.methods;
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
        final RecordBlob response = new RecordBlob(responseData);
        if (response.count >= 0) {
            final MailAccount ms3 = MailData.accounts[MailData.currentIndex];
            if (ms3 != null) {
                if (action == 122) {
                    ms3.flags = response.count;
                }
            else if (response.entries != null) {
                // hasEntries replaces the whole cache. Otherwise only the mail at pendingIndex is
                // replaced with the first entry and the cache is saved.
                if (response.hasEntries) {
                    final MailAccount mailStore3inner = ms3;
                    mailStore3inner.setCachedMails(response.entries, response.version);
                }
                else {
                    final MailAccount mailStore3inner2 = ms3;
                    mailStore3inner2.updateCachedMail(MailData.pendingIndex, response.entries[0]);
                    ms3.saveCachedMails();
                }
            }
        }
    }
        // A server-sent account list replaces the local one outright and is saved straight away.
        // responseData can be reused because the response has already been parsed.
        if (response.methods != null) {
            MailData.accountIndex = response.version;
            MailData.accounts = response.methods;
            final RecordBlob out = new RecordBlob(null);
            out.version = MailData.accountIndex;
            out.methods = MailData.accounts;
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
                MailData.serverUrl = out.sourceFile;
                if (response.sourceDir != null) {
                    out.sourceDir = response.sourceDir;
                }
                MailData.password = out.sourceDir;
                if (response.sourceName != null) {
                    out.sourceName = response.sourceName;
                }
                MailData.userName = out.sourceName;
                if (response.fieldInfos != null) {
                    out.fieldInfos = response.fieldInfos;
                }
                MailData.folders = out.fieldInfos;
                if (response.nameList != null) {
                    out.nameList = response.nameList;
                }
                MailData.labels = out.nameList;
                if (response.nameIndexes != null) {
                    out.nameIndexes = response.nameIndexes;
                }
                MailData.counts = out.nameIndexes;
                out.version = response.version;
                MailData.lastIndex = out.version;
                out.primaryFlag = MailData.configVersion;
                out.secondaryFlag = MailData.configFlag;
                responseData = out.serialize();
                MailStore.save(responseData, "Config");
            }
        }
        // Error state is overwritten on every response, so a successful call clears an earlier
        // error.
        MailData.hasError = response.hasExtra;
        MailData.errorCode = response.mode;
        MailData.errorMessage = response.label;
        // On acceptance, offset becomes the new account's id. The account is appended at the end
        // and made current.
        if (action == 107 && MailData.currentAccount != null && response.offset != -1 && response.marker == 242) {
            MailData.currentAccount.accountId = response.offset;
            MailData.accountIndex = response.version;
          if (MailData.accounts == null) {
          MailData.accounts = new MailAccount[1];
          MailData.accounts[0] = MailData.currentAccount;
          MailData.currentIndex = 0;
          }
                else {
            final MailAccount[] oldAccounts = MailData.accounts;
            MailData.accounts = new MailAccount[oldAccounts.length + 1];
            for (int i = 0; i < oldAccounts.length; ++i) {
                MailData.accounts[i] = oldAccounts[i];
            }
            MailData.accounts[MailData.accounts.length - 1] = MailData.currentAccount;
            MailData.currentIndex = MailData.accounts.length - 1;
          }
            final RecordBlob out = new RecordBlob(null);
            out.version = MailData.accountIndex;
            out.methods = MailData.accounts;
            responseData = out.serialize();
            MailStore.save(responseData, "Accounts");
        }
        if (action == 110 && MailData.currentAccount != null) {
            if (response.marker == 244) {
                MailData.accountIndex = response.version;
                final MailAccount target = MailData.accounts[MailData.currentIndex];
                if (MailData.currentAccount.address != null && !MailData.currentAccount.address.equals(target.address)) {
                    target.address = MailData.currentAccount.address;
                }
                if (MailData.currentAccount.name != null && !MailData.currentAccount.name.equals(target.name)) {
                    target.name = MailData.currentAccount.name;
                }
                if (MailData.currentAccount.password != null && !MailData.currentAccount.password.equals(target.password)) {
                    target.password = MailData.currentAccount.password;
                }
                if (MailData.currentAccount.server != null && !MailData.currentAccount.server.equals(target.server)) {
                    target.server = MailData.currentAccount.server;
                }
                if (MailData.currentAccount.pageCount != target.pageCount) {
                    target.pageCount = MailData.currentAccount.pageCount;
                }
                if (MailData.currentAccount.protocol != null && !MailData.currentAccount.protocol.equals(target.protocol)) {
                    target.protocol = MailData.currentAccount.protocol;
                }
                final RecordBlob out = new RecordBlob(null);
                out.version = MailData.accountIndex;
                out.methods = MailData.accounts;
                responseData = out.serialize();
                MailStore.save(responseData, "Accounts");
            }
        }
        if (action == 113) {
            if (response.marker == 243) {
                MailData.accountIndex = response.version;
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
                    MailData.currentIndex = -1;
                }
                final RecordBlob out = new RecordBlob(null);
                out.version = MailData.accountIndex;
                out.methods = MailData.accounts;
                responseData = out.serialize();
                MailStore.save(responseData, "Accounts");
            }
            else {
                MailData.hasError = true;
                MailData.errorMessage = "TODO erreur suppression compte";
            }
        }
        if (action == 116 || action == 149) {
            if (response.marker == 241) {
                MailData.accounts[MailData.currentIndex].removeSelectedMail();
            }
            else if (response.marker == 255) {
                MailData.errorCode = response.mode;
                MailData.errorMessage = response.label;
            }
            // The outbox is saved whether or not the mail was removed.
            MailData.accounts[MailData.currentIndex].saveOutboxMails();
        }
    }
}
