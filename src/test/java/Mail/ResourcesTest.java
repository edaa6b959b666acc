package Mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** /res/data.res: every string and image the code loads (all jobs draw with them). */
public class ResourcesTest extends MidletHarness {

    /** The string ids of getString calls in src/main/java/Mail, soft-key and dialog labels included. */
    static final int[] STRINGS = {0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 24,
        26, 27, 28, 29, 30, 31, 32, 34, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 48, 50, 51, 52, 53, 54, 57, 58, 59,
        60, 61, 63, 64, 65, 66, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89,
        90, 91, 92, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110};
    /** The image ids of getImage / MainCanvas.loadImage calls. */
    static final int[] IMAGES = {111, 112, 113, 114, 115, 116, 117, 120, 121, 122, 123, 124, 125, 126, 127, 128,
        129, 130, 131, 132, 133, 134, 136, 137, 138, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149};
    /** The ids read with getBytes and decoded by HintScreen. */
    static final int[] PNG_BYTES = {118, 150, 151};

    @BeforeClass
    public static void start() throws Exception {
        launch(false); // images decode only inside the emulator
    }

    /** All jobs: every string id the code reads is a text, with the tags the code fills in. */
    @Test
    public void everyStringTheCodeUsesIsPresent() {
        assertEquals(91, STRINGS.length);
        for (int id : STRINGS) {
            String text = ResourceLoader.getString(id);
            assertNotNull("string " + id, text);
            assertTrue("string " + id, text.length() > 0);
        }
        assertTrue(ResourceLoader.getString(50).contains("EMAIL"));
        assertTrue(ResourceLoader.getString(73).contains("NB_OTHERS"));
        assertTrue(ResourceLoader.getString(99).contains("NB_MAILS"));
        assertTrue(ResourceLoader.getString(109).contains("DATE"));
        assertTrue(ResourceLoader.getString(109).contains("FROM"));
    }

    /** All jobs: every image id the code loads decodes, the PNG byte blobs too. */
    @Test
    public void everyImageTheCodeLoadsDecodes() {
        for (int id : IMAGES) {
            Image image = ResourceLoader.getImage(id);
            assertNotNull("image " + id, image);
            assertTrue("image " + id, image.getWidth() > 0 && image.getHeight() > 0);
        }
        for (int id : PNG_BYTES) {
            byte[] png = ResourceLoader.getBytes(id);
            assertNotNull("bytes " + id, png);
            assertTrue("bytes " + id, Image.createImage(png, 0, png.length).getWidth() > 0);
        }
    }

    /** All jobs: the cached lookup (mode 0, the app's) and the streamed one (mode 1) read the same. */
    @Test
    public void bothLoaderModesReadTheSame() {
        String[] streamed = new String[111];
        byte[][] streamedBytes = new byte[152][];
        try {
            ResourceLoader.setMode(1);
            for (int id = 0; id <= 110; id++) streamed[id] = ResourceLoader.getString(id);
            for (int id = 111; id <= 151; id++) streamedBytes[id] = ResourceLoader.getBytes(id);
        } finally {
            ResourceLoader.setMode(0);
        }
        for (int id = 0; id <= 110; id++) assertEquals("string " + id, streamed[id], ResourceLoader.getString(id));
        for (int id = 111; id <= 151; id++) {
            assertArrayEquals("bytes " + id, streamedBytes[id], ResourceLoader.getBytes(id));
        }
        for (int id : STRINGS) assertNotNull(streamed[id]);
        for (int id : PNG_BYTES) assertNotNull(streamedBytes[id]);
    }
}
