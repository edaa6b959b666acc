/*
 * Sets up the application shell and a shared table of integers. Constructing a subclass stores the
 * MIDlet and a canvas in static fields, gives the canvas this instance, and makes that canvas the
 * current display. Subclasses supply the drawing, key and update hooks. resourceTableValue reads
 * its table from a bundled resource on the first call and serves later calls from memory.
 */
package Mail;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameBase {

    public static RepaintCanvas screen;
    public static MIDlet midlet;

    public GameBase(MIDlet app) {
        //Initialize the midlet
        GameBase.midlet = app;

        //Create the canvas
        GameBase.screen = new RepaintCanvas(this);

        SoundPlayerListener mySoundListener = new SoundPlayerListener();

        Display.getDisplay(GameBase.midlet).setCurrent(screen);
    }

    public abstract void render(Graphics g);

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void update();

    private static int[] resourceTable = null;

    /**
     * The first call loads all eight entries, and ind must lie in 0..7 or the array access throws.
     * If the resource is missing or shorter than 36 bytes, every entry is left at 0 instead of the
     * call failing.
     */
    public static int resourceTableValue(final int ind) {
        if (GameBase.resourceTable == null) {
            DataInputStream resourceTableStream = null;
            GameBase.resourceTable = new int[8];
            try {
                resourceTableStream = new DataInputStream(
                        new Object().getClass().getResourceAsStream(
                        "/" + "res" + "/" + "WRdat" + ".res"));
                // The first four bytes of the resource are not part of the table.
                int skipped = resourceTableStream.skipBytes(4);
                final byte[] fourbytes = new byte[4];
                int value;

                for (int counter = 0; counter < GameBase.resourceTable.length; counter++) {
                    for (int counter2 = 0; counter2 < 4; counter2++) {
                        fourbytes[counter2] = resourceTableStream.readByte();
                    }
                    // Assembles a big-endian int. Masking with 0xff stops sign extension, so the
                    // bytes 00 00 01 02 give 258.
                    value = ((fourbytes[0] & 0xff) << 24)
                            + ((fourbytes[1] & 0xff) << 16) + ((fourbytes[2] & 0xff) << 8)
                            + (fourbytes[3] & 0xff);
                    GameBase.resourceTable[counter] = value;
                }
            } catch (final Exception e) {
                for (int counter3 = 0; counter3 < GameBase.resourceTable.length; counter3++) {
                    GameBase.resourceTable[counter3] = 0;
                }
            } finally {
                if (resourceTableStream != null) {
                    try {
                        resourceTableStream.close();
                    } catch (Exception e) {
                    }
                }
            }
            resourceTableStream = null;
        }
        return GameBase.resourceTable[ind];
    }
}
