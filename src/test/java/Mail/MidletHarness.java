package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import stubs.MailProxy;

/**
 * Runs the MIDlet in MicroEmulator's headless runner, in this JVM, against the stand-in proxy on
 * a free loopback port, and drives it with key presses on its canvas. Each test class gets a JVM
 * of its own (see the surefire settings), so each starts the MIDlet once.
 */
public abstract class MidletHarness {

    static final int LEFT = -6, RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, CARET_LEFT = -3, CARET_RIGHT = -4, CLEAR = -8;

    static MailProxy proxy;

    /** Starts the stand-in and the MIDlet; hints stay off unless hints is true. */
    static void launch(boolean hints) throws Exception {
        if (proxy == null) proxy = new MailProxy(0);
        proxy.start();
        File jad = File.createTempFile("mail", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Name: Mail\nMIDlet-Vendor: Mail\nMIDlet-Version: 1.1\nMIDlet-1: Mail,,Mail.MailMIDlet\n"
                + "Mail-Proxy-URL: " + proxy.url() + "\n");
        out.close();
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "Mail.MailMIDlet",
                "--propertiesjad", jad.getPath()});
        started(hints);
    }

    /** Starts the MIDlet again in the same emulator, whose record stores are kept. */
    static void restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        started(false);
    }

    private static void started(boolean hints) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (MailMIDlet.controller == null || state() != 2) {
            if (System.currentTimeMillis() > end) fail("the MIDlet did not start");
            Thread.sleep(20);
        }
        if (!hints) {
            for (int i = 0; i < 8; i++) LicenseManager.setFlag(i);
        }
    }

    static int state() throws Exception {
        Field field = MainCanvas.class.getDeclaredField("currentState");
        field.setAccessible(true);
        return field.getInt(null);
    }

    /** Presses and releases each key, held long enough for the 30 ms update tick to see it. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            GameBase.screen.keyPressed(key);
            Thread.sleep(100);
            GameBase.screen.keyReleased(key);
            Thread.sleep(100);
        }
    }

    static void waitState(int wanted) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (state() != wanted && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals("state", wanted, state());
    }

    /** Skips the splash and waits for the state after the config check. */
    static void skipSplash(int wanted) throws Exception {
        press(FIRE);
        waitState(wanted);
    }

    /** Types text with multi-tap keys; a letter on the same key as the one before is committed with -4 first. */
    static void type(String text) throws Exception {
        int last = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            for (int key = 0; key < 10; key++) {
                int index = StringUtil.charSets[key].indexOf(c);
                if (index == -1) continue;
                if (key == last) press(CARET_RIGHT);
                for (int n = 0; n <= index; n++) press(48 + key);
                last = key;
                break;
            }
        }
        press(CARET_RIGHT);
    }

    /** Sends a request to the stand-in as the client does (POST, values that need no encoding); returns the reply's first tag. */
    static int post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(proxy.url()).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        InputStream in = connection.getInputStream();
        int tag = in.read();
        in.close();
        return tag;
    }

    /** The texts of the TextItems in c and below it, in paint order. */
    static List<String> texts(Component c) {
        List<String> out = new ArrayList<String>();
        if (c instanceof TextItem) out.add(((TextItem) c).text);
        if (c instanceof Container && ((Container) c).children != null) {
            for (Component child : ((Container) c).children) out.addAll(texts(child));
        }
        return out;
    }

    static String dialogText() {
        return ((TextItem) MailMIDlet.controller.dialog.content.children[1]).text;
    }

    /** Opens the soft-key menu and picks its entry at index. */
    static void menu(int index) throws Exception {
        press(LEFT);
        for (int i = 0; i < index; i++) press(DOWN);
        press(LEFT);
    }

    /**
     * From the provider choice (16): the first provider, then the form, to the welcome screen
     * (108). The login is the local part, which the form copies when focus leaves the address.
     */
    static void signUp(String localPart, String password) throws Exception {
        press(LEFT);
        waitState(17);
        type(localPart);
        press(DOWN, DOWN);
        type(password);
        press(LEFT);
        waitState(108);
    }

    /** A first start, signed up as me@example.com with the first provider; returns its id at the stand-in. */
    static int startSignedUp() throws Exception {
        launch(false);
        skipSplash(16);
        signUp("me", "pw");
        return proxy.accounts.get(0).id;
    }
}
