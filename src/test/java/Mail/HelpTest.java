package Mail;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.MailProxy;

public class HelpTest extends MidletHarness {

    /** Job 17: Help on the accounts list, its two pages with the texts of the vg reply, and back; kept over a restart. */
    @Test
    public void helpPagesShowTheTextsTheProxySent() throws Exception {
        launch(false);
        skipSplash(16);
        press(RIGHT);     // no account yet: the accounts list with empty slots
        waitState(11);
        helpPages();
        menu(0);          // Accounts
        waitState(11);

        // The texts are stored with the config: after a restart the vg reply no longer carries them.
        restart();
        skipSplash(16);
        press(RIGHT);
        waitState(11);
        helpPages();
    }

    private static void helpPages() throws Exception {
        menu(0);
        waitState(19);
        press(FIRE);
        waitState(24);
        assertEquals(Arrays.asList(MailProxy.HELP_1, MailProxy.HELP_3), texts(((MessageScreen) MailMIDlet.controller.currentScreen).body));
        press(RIGHT);
        waitState(19);
        press(DOWN, FIRE);
        waitState(25);
        assertEquals(Arrays.asList(MailProxy.HELP_2), texts(((MessageScreen) MailMIDlet.controller.currentScreen).body));
        press(RIGHT);
        waitState(19);
    }
}
