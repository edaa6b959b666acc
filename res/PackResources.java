/*
 * Packs res/strings.txt and res/images.txt into src/main/resources/res/data.res, the file that
 * Mail.ResourceLoader reads. The images are plain placeholder shapes drawn here as PNGs.
 * Same input, same bytes. Run from the project root (JDK 11 or later, no display needed):
 *
 *     java res/PackResources.java
 *
 * Layout (big-endian): i32 file length - 35, a version byte, 30 zero bytes, i32 first id (0),
 * then one i32 absolute file offset per id 0..151, then the blobs. A string is writeUTF; an
 * image is i32 length + PNG bytes. Unused ids share one blob of four zero bytes.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

public class PackResources {
    /**
     * The highest resource id. The offset table holds one entry for each id from 0 to LAST_ID, so
     * it has 152 entries.
     */
    static final int LAST_ID = 151;

    public static void main(String[] args) throws IOException {
        // Headless mode lets BufferedImage and ImageIO draw and encode without a display.
        System.setProperty("java.awt.headless", "true");
        // A slot left null gets the shared zero blob later. This happens for an empty string or an
        // "unused" image.
        byte[][] blobs = new byte[LAST_ID + 1][];
        boolean[] listed = new boolean[LAST_ID + 1];
        for (String line : lines("res/strings.txt")) {
            int tab = line.indexOf('\t');
            // A line with no tab is a bare id, so that id gets an empty string.
            int id = Integer.parseInt(tab < 0 ? line.trim() : line.substring(0, tab));
            String text = tab < 0 ? "" : line.substring(tab + 1);
            if (text.indexOf('|') >= 0) {
                throw new IllegalArgumentException("string " + id + " contains '|'");
            }
            list(listed, id);
            // writeUTF adds a two-byte length in front of the UTF-8 bytes. It throws if the
            // encoded text is longer than 65535 bytes.
            if (!text.isEmpty()) {
                ByteArrayOutputStream utf = new ByteArrayOutputStream();
                new DataOutputStream(utf).writeUTF(text);
                blobs[id] = utf.toByteArray();
            }
        }
        for (String line : lines("res/images.txt")) {
            // The fields are id, kind, width, height and then the shape tokens. png reads them
            // from index 2 onward.
            String[] f = line.trim().split("\\s+");
            int id = Integer.parseInt(f[0]);
            list(listed, id);
            if (!f[1].equals("unused")) {
                byte[] png = png(f);
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(blob);
                out.writeInt(png.length);
                out.write(png);
                blobs[id] = blob.toByteArray();
            }
        }

        // The blobs start right after the header and the table. That is 35 + 4 + 4 × 152 = 647.
        int first = 35 + 4 + 4 * (LAST_ID + 1);
        int[] offsets = new int[LAST_ID + 1];
        // A value of -1 means the zero blob has not been written yet. It is written the first time
        // an empty id appears, so its offset depends on where that id falls.
        int zeroBlob = -1;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int id = 0; id <= LAST_ID; id++) {
            if (!listed[id]) {
                throw new IllegalArgumentException("id " + id + " is in neither listing");
            }
            if (blobs[id] == null) {
                if (zeroBlob < 0) {
                    zeroBlob = first + body.size();
                    body.write(new byte[4]);
                }
                offsets[id] = zeroBlob;
            } else {
                offsets[id] = first + body.size();
                body.write(blobs[id]);
            }
        }

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        // The length field counts everything after the first 35 bytes. Example: a body of 1000
        // bytes makes a file of 1647 bytes, and this field is 1612.
        out.writeInt(first + body.size() - 35);
        out.writeByte(1);
        out.write(new byte[30]);
        out.writeInt(0);
        for (int offset : offsets) {
            out.writeInt(offset);
        }
        body.writeTo(out);
        Path target = Paths.get("src/main/resources/res/data.res");
        Files.createDirectories(target.getParent());
        Files.write(target, file.toByteArray());
        System.out.println("wrote " + target + ", " + file.size() + " bytes");
    }

    // The lines of a listing, without blank lines and # comments.
    static List<String> lines(String name) throws IOException {
        List<String> kept = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(name), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                kept.add(line);
            }
        }
        return kept;
    }

    /**
     * A duplicate id throws here. An id outside 0 to LAST_ID fails on the array index instead.
     */
    static void list(boolean[] listed, int id) {
        if (listed[id]) {
            throw new IllegalArgumentException("id " + id + " is listed twice");
        }
        listed[id] = true;
    }

    // Draws "id kind width height shape..." pixel by pixel, testing each pixel's centre.
    static byte[] png(String[] f) throws IOException {
        int w = Integer.parseInt(f[2]);
        int h = Integer.parseInt(f[3]);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int i = 4; i < f.length; i++) {
            // A token "shape:rgb" gives two parts and fills the whole image box. A token
            // "shape:rgb@x,y,w,h" gives six parts with an explicit box. Later tokens paint over
            // earlier ones.
            String[] s = f[i].split("[:@,]");
            // The colour is read as hex RGB, and the alpha is forced to fully opaque.
            int argb = 0xff000000 | Integer.parseInt(s[1], 16);
            double x = 0, y = 0, bw = w, bh = h;
            if (s.length == 6) {
                x = Integer.parseInt(s[2]);
                y = Integer.parseInt(s[3]);
                bw = Integer.parseInt(s[4]);
                bh = Integer.parseInt(s[5]);
            }
            // Every pixel of the image is tested against each shape. The shape's box can lie
            // partly outside the image.
            for (int py = 0; py < h; py++) {
                for (int px = 0; px < w; px++) {
                    if (inside(s[0], px + 0.5 - x, py + 0.5 - y, bw, bh)) {
                        image.setRGB(px, py, argb);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // Is the point (x, y), relative to the top-left corner of a w x h box, inside the shape?
    static boolean inside(String shape, double x, double y, double w, double h) {
        // The bounds are inclusive, so a centre lying exactly on the right or bottom edge still
        // counts as inside.
        if (x < 0 || y < 0 || x > w || y > h) {
            return false;
        }
        // cx and cy run from -0.5 to 0.5 across the box, so the disc test is an ellipse inscribed
        // in the box.
        double cx = x / w - 0.5, cy = y / h - 0.5;
        switch (shape) {
            case "fill":
                return true;
            case "frame":
                // This test keeps only a band one pixel wide along the four edges.
                return x < 1 || y < 1 || x > w - 1 || y > h - 1;
            case "round":
                // The corner radius is at most 3. dx and dy measure how far the point lies outside
                // the inner rectangle. Example in a 10×10 box: the point (0.5, 0.5) gives dx = dy
                // = 2.5. Then 12.5 > 9, so the corner is cut.
                double r = Math.min(3, Math.min(w, h) / 2);
                double dx = Math.max(0, Math.max(r - x, x - (w - r)));
                double dy = Math.max(0, Math.max(r - y, y - (h - r)));
                return dx * dx + dy * dy <= r * r;
            case "disc":
                return cx * cx + cy * cy <= 0.25;
            case "ring":
                // The hole is a disc inset by 1.5 on every side, which leaves a band about 1.5
                // pixels thick.
                return cx * cx + cy * cy <= 0.25 && !inside("disc", x - 1.5, y - 1.5, w - 3, h - 3);
            case "up":
                // This is a triangle with its apex at the top centre that widens to the full width
                // at the bottom. At y = 0 only x = w/2 passes. The other three arrows rotate the
                // same test.
                return Math.abs(x - w / 2) <= w / 2 * (y / h);
            case "down":
                return Math.abs(x - w / 2) <= w / 2 * (1 - y / h);
            case "left":
                return Math.abs(y - h / 2) <= h / 2 * (x / w);
            case "right":
                return Math.abs(y - h / 2) <= h / 2 * (1 - x / w);
            case "check":
                // The stroke half-width grows with the box and is never below 0.7. The check mark
                // is two segments through three points set as fractions of the box.
                return near(x, y, Math.max(0.7, Math.min(w, h) / 8),
                        0.1 * w, 0.55 * h, 0.4 * w, 0.85 * h, 0.9 * w, 0.15 * h);
            case "vee":
                return near(x, y, Math.max(0.5, Math.min(w, h) / 20), 0, 0, w / 2, h, w, 0);
            default:
                throw new IllegalArgumentException("unknown shape " + shape);
        }
    }

    // Is (x, y) within distance t of the polyline through the points p = x0, y0, x1, y1, ...?
    static boolean near(double x, double y, double t, double... p) {
        // Each pass takes one segment, from point i/2 to the next point. The condition stops
        // before a lone trailing point.
        for (int i = 0; i + 3 < p.length; i += 2) {
            double vx = p[i + 2] - p[i], vy = p[i + 3] - p[i + 1];
            // k is where the point projects onto the segment's line, as a fraction from its start
            // (0) to its end (1).
            double k = ((x - p[i]) * vx + (y - p[i + 1]) * vy) / (vx * vx + vy * vy);
            // Clamping k to the range 0 to 1 measures the distance to the nearest endpoint when
            // the projection falls outside the segment.
            k = Math.max(0, Math.min(1, k));
            double ex = p[i] + k * vx - x, ey = p[i + 1] + k * vy - y;
            if (ex * ex + ey * ey <= t * t) {
                return true;
            }
        }
        return false;
    }
}
