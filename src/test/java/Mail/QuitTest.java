/*
 * Starts the MIDlet, moves from the provider choice to state 11 and picks Exit from its menu. It
 * then waits for the controller to become null and checks that the state is 33, that the canvas's
 * update timer has stopped and that the emulator no longer runs a MailMIDlet.
 */
package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest extends MidletHarness {

    /** Job 20: menu Exit (33) quits the MIDlet; the emulator ends it and this JVM goes on. */
    @Test
    public void menuExitEndsTheMidlet() throws Exception {
        launch(false);
        skipSplash(16);
        MIDlet mail = MIDletBridge.getCurrentMIDlet();
        assertNotNull(mail);
        // The canvas is kept so its timer can still be checked after the quit.
        RepaintCanvas canvas = GameBase.screen;
        press(RIGHT);
        waitState(11);
        // Entry 1 of this menu is Exit.
        menu(1);
        long end = System.currentTimeMillis() + 10000;
        while (MailMIDlet.controller != null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertNull("controller", MailMIDlet.controller);
        // The state stays 33 after the controller is cleared.
        assertEquals(33, state());
        assertFalse("the update timer still runs", RepaintCanvas.isRunning(canvas));
        // notifyDestroyed hands the display back to MicroEmulator's launcher.
        end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == mail && System.currentTimeMillis() < end) Thread.sleep(20);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MailMIDlet);
    }
}
