package Mail;

import static org.junit.Assert.assertEquals;


import org.junit.BeforeClass;
import org.junit.Test;

import stubs.MailProxy;

public class EditAccountTest extends MidletHarness {

    @BeforeClass
    public static void threeAccounts() throws Exception {
        MailProxy.PROVIDER_DOMAINS[2] = "mail.a-rather-long-domain.example.org";
        launch(false);
        // Made at the stand-in while the splash shows; the vg reply (tag 16) brings them to the client.
        post("cn=&email=cat@example.net&login=cat&password=pw&provider=2");
        post("cn=&email=dan@corp.test&login=dan&password=old&server=srv&port=110&protocol=POP3");
        post("cn=&email=eve@mail.a-rather-long-domain.example.org&login=eve&password=pw&provider=3");
        skipSplash(11);
    }

    /** Job 7: a provider account's address and login edited on the form are stored here and at the proxy. */
    @Test
    public void editedAddressAndLoginAreStoredHereAndAtTheProxy() throws Exception {
        edit(0);
        type("b");           // local part "catb"
        press(DOWN, CLEAR, CLEAR);
        type("x");           // login "cx"
        press(LEFT);
        waitState(108);
        MailProxy.Account remote = proxy.accounts.get(0);
        assertEquals("catb@example.net", remote.email);
        assertEquals("cx", remote.login);
        assertEquals(2, remote.provider);
        MailAccount stored = new RecordBlob(MailStore.load("Accounts")).accounts[0];
        assertEquals("catb@example.net", stored.address);
        assertEquals("cx", stored.login);
        assertEquals(2, stored.provider);
    }

    /** Job 7: a provider domain too long for the form's label is saved whole, not as the shortened label. */
    @Test
    public void longProviderDomainIsSavedWhole() throws Exception {
        edit(2);
        press(LEFT);
        waitState(108);
        assertEquals("eve@mail.a-rather-long-domain.example.org", proxy.accounts.get(2).email);
        assertEquals("eve@mail.a-rather-long-domain.example.org", new RecordBlob(MailStore.load("Accounts")).accounts[2].address);
    }

    /** Job 7, other-provider form: password, server and port changed together are all kept (MailData action 110). */
    @Test
    public void passwordAndServerChangedTogetherAreBothStored() throws Exception {
        edit(1);
        press(DOWN, DOWN, CLEAR, CLEAR, CLEAR);
        type("mx");          // server
        press(DOWN, CLEAR, CLEAR, CLEAR, 57, 57, 53); // port 995
        press(DOWN, DOWN);
        type("new");         // the first key clears the "*****" mask
        press(LEFT);
        waitState(108);
        MailProxy.Account remote = proxy.accounts.get(1);
        assertEquals("new", remote.password);
        assertEquals("mx", remote.server);
        assertEquals(995, remote.port);
        assertEquals("dan", remote.login);
        assertEquals("new", MailData.accounts[1].password);
        MailAccount stored = new RecordBlob(MailStore.load("Accounts")).accounts[1];
        assertEquals("mx", stored.server);
        assertEquals(995, stored.port);
        assertEquals("POP3", stored.protocol);
        assertEquals("dan@corp.test", stored.address);
    }

    /** Job 7: a change the proxy refuses shows its text, goes back to the form and changes nothing. */
    @Test
    public void refusedEditShowsTheProxyTextAndKeepsTheAccount() throws Exception {
        edit(0);
        String login = MailData.accounts[0].login;
        press(DOWN);
        for (int i = 0; i < login.length(); i++) press(CLEAR);
        press(LEFT);
        waitState(110);
        assertEquals("The e-mail address, login and password can't be empty.", dialogText());
        press(RIGHT);
        waitState(17);
        assertEquals(login, proxy.accounts.get(0).login);
        assertEquals(login, new RecordBlob(MailStore.load("Accounts")).accounts[0].login);
        press(RIGHT);
        waitState(11);

        // An emptied port is saved as 0, which the proxy refuses.
        edit(1);
        int port = proxy.accounts.get(1).port;
        press(DOWN, DOWN, DOWN, CLEAR, CLEAR, CLEAR, LEFT);
        waitState(110);
        assertEquals("The port must be a number from 1 to 65535.", dialogText());
        press(RIGHT);
        waitState(17);
        assertEquals(port, proxy.accounts.get(1).port);
        press(RIGHT);
        waitState(11);
    }

    /** From wherever the last test left the app: the accounts list, row, Settings, Edit. */
    private static void edit(int row) throws Exception {
        if (state() != 11) {
            restart();
            skipSplash(11);
        }
        for (int i = 0; i < row; i++) press(DOWN);
        menu(0);
        waitState(13);
        press(LEFT);
        waitState(17);
    }

}
