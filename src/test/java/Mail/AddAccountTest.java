package Mail;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AddAccountTest extends MidletHarness {

    /** Job 4: provider choice, the form typed with multi-tap keys, cn= (a '+' in the password kept), the welcome screen. */
    @Test
    public void signUpStoresTheAccountHereAndAtTheProxy() throws Exception {
        launch(false);
        skipSplash(16);
        signUp("me", "p+w");
        assertEquals(1, proxy.accounts.size());
        assertEquals("me@example.com", proxy.accounts.get(0).email);
        assertEquals("me", proxy.accounts.get(0).login);
        assertEquals("p+w", proxy.accounts.get(0).password);
        MailAccount stored = new RecordBlob(MailStore.load("Accounts")).accounts[0];
        assertEquals("me@example.com", stored.address);
        assertEquals(proxy.accounts.get(0).id, stored.accountId);
    }
}
