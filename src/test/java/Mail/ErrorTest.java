package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.MailProxy;

public class ErrorTest extends MidletHarness {

    /**
     * Job 19: an unreachable proxy at start gives the connection error (200), with only Exit on a
     * first start and Continue once the config is stored; a server error reply (tag 255) to a
     * sign-up shows the server's text and returns to the form (17).
     */
    @Test
    public void networkAndServerErrorsShowTheirDialogs() throws Exception {
        launch(false);
        int port = proxy.port();
        proxy.stop();
        skipSplash(200);
        assertEquals(ResourceLoader.getString(61), dialogText());
        assertNull("no config, so nothing to continue to", MailMIDlet.controller.dialog.commandBar.leftButton);
        press(RIGHT);
        waitQuit();

        proxyBack(port);
        restart();
        skipSplash(16);
        press(LEFT);
        waitState(17);
        type("me");
        press(LEFT);
        waitState(107);
        assertEquals("The e-mail address, login and password are all needed.", dialogText());
        assertNull(MailData.accounts);
        press(RIGHT);
        waitState(17);
        assertTrue(MailMIDlet.controller.currentScreen instanceof AccountFormScreen);
        press(DOWN, DOWN);
        type("pw");
        press(LEFT);
        waitState(108);
        assertEquals(1, proxy.accounts.size());

        menu(2);
        waitQuit();
        proxy.stop();
        restart();
        skipSplash(200);
        assertEquals(ResourceLoader.getString(61), dialogText());
        press(LEFT);
        waitState(11);
    }

    /** A new stand-in on the same port with the accounts and version of the stopped one. */
    private static void proxyBack(int port) throws Exception {
        MailProxy old = proxy;
        proxy = new MailProxy(port);
        proxy.accounts.addAll(old.accounts);
        proxy.version = old.version;
        proxy.start();
    }

    private static void waitQuit() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (MailMIDlet.controller != null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertNull("the MIDlet did not quit", MailMIDlet.controller);
    }
}
