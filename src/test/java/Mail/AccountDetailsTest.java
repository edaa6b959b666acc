package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class AccountDetailsTest extends MidletHarness {

    /** Job 6: Settings on the accounts list shows the address, the login and a masked password. */
    @Test
    public void settingsShowAddressLoginAndMaskedPassword() throws Exception {
        launch(false);
        // An account made elsewhere reaches the client in the vg reply (tag 16).
        post("cn=&email=ann@example.net&login=ann&password=secret&provider=2");
        skipSplash(11);

        menu(0);
        waitState(13);
        assertEquals(3, ((MessageScreen) MailMIDlet.controller.currentScreen).mode);
        List<String> shown = texts(((MessageScreen) MailMIDlet.controller.currentScreen).body);
        assertTrue(shown.toString(), shown.contains("ann@example.net"));
        assertTrue(shown.toString(), shown.contains("ann"));
        assertTrue(shown.toString(), shown.contains("*****"));
        assertFalse(shown.toString(), shown.contains("secret"));
        press(RIGHT);
        waitState(11);
    }
}
