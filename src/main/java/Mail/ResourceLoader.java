/*
 * Reads images, strings and raw byte blocks out of numbered packed data files. Each get method
 * builds a ResourceLoader whose constructor leaves its stream at the start of one resource's
 * payload; the getter then reads the payload and closes the stream. The static mode picks whether
 * the constructor opens the file afresh or reads from a byte array holding the file body.
 * setMode(0) must run before loading in mode 0, because it allocates that array. Any failure makes
 * the getter return null.
 */
package Mail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/* Loads resources from the resource files.
 * mode 1 opens a new stream of the resource file for each resource.
 * mode 0 caches the whole resource file in memory and reads from the cache.
 */
public final class ResourceLoader {
    
    private DataInputStream stream = null;
    private static int mode = 1;
    private static int language = 0;
    private static byte[][] cache = null;
    private static boolean cacheReady = false;

    /**
     * File index 0 maps to data.res and index n to data<n>.res. A file starts with a 35-byte
     * header (a size int, a version byte and 30 more bytes), then the first resource id, a table
     * of int offsets, and the payloads.
     */
    private ResourceLoader(int resource, int fileIndex) {
        try {
            int resourceSize;
            // In mode 0 a file is read into its cache slot only once. The slot holds everything
            // after the 35-byte header, so later loaders start right at the first id, just as the
            // streaming branch does after its skip.
            if (mode == 0 && cache[fileIndex] == null) {
                if (fileIndex == 0) {
                    stream = new DataInputStream(getClass().getResourceAsStream("/" + "res" + "/" + "data" + ".res"));
                } else {
                    stream = new DataInputStream(getClass().getResourceAsStream("/" + "res" + "/" + "data" + fileIndex + ".res"));
                }
                resourceSize = stream.readInt();
                cache[fileIndex] = new byte[resourceSize];
                byte version = stream.readByte();
                stream.skipBytes(30);
                stream.readFully(cache[fileIndex]);
                stream.close();
            }
            
            if (mode == 0) {
                // Use preloaded data
                stream = new DataInputStream(new ByteArrayInputStream(cache[fileIndex]));
            } else if (mode == 1) {
                // Open with streaming
                if (fileIndex == 0) {
                    stream = new DataInputStream(getClass().getResourceAsStream("/" + "res" + "/" + "data" + ".res"));
                } else {
                    stream = new DataInputStream(getClass().getResourceAsStream("/" + "res" + "/" + "data" + fileIndex + ".res"));
                }

                resourceSize = stream.readInt();
                // Skip the rest of the file header
                stream.skipBytes(31);
            }
            
            int firstId = stream.readInt(); // Id of the first resource in the file
            int skip = resource - firstId;
            if (skip < 0) {//resource id validity
                return;
            }
            stream.skipBytes(skip * 4); // Jump to the required resource
            
            // Offset of the required resource
            int resourceOffset = stream.readInt();
            
            // Skip the header
            int headersize = resourceOffset - (skip + 2) * 4 - 4 - 1 - 2 - 4 - 4 - 20;
            stream.skipBytes(headersize);
            
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void setMode(int fileMode) {
        mode = fileMode;
        if (mode == 0) {
            if (!cacheReady) {
                // Initialize cache for the resource files
                int filesCount = 50;
                // Fifty slots, so mode 0 only handles file indexes 0..49. cacheReady keeps already
                // loaded files when the mode is set to 0 again.
                cache = new byte[filesCount][];
                for (int counter = 0; counter < filesCount; counter++) {
                    cache[counter] = null; // Do not load files while initializing the mode
                }
                cacheReady = true;
            }
        }
    }

    public static Image getImage(int resource) {
        return readImage(resource, 0);
    }

    private static Image readImage(int resource, int index) {
        Image image = null;
        try {
            ResourceLoader loader = new ResourceLoader(resource, index);
            int imageSize = loader.stream.readInt();
            byte[] imageData = new byte[imageSize];
            loader.stream.readFully(imageData);
            loader.stream.close();
            image = Image.createImage(imageData, 0, imageData.length);
        } catch (Exception e) {
            image = null;
        }
        return image;
    }

    public static String getString(int resource) {
        return readString(resource, 0);
    }

    /**
     * The stored text may hold several language versions separated by '|', and the segment at
     * position language is returned. Example: "A|B|C" with language 1 gives "B". With language 3
     * the loop stops at count 2 and the result is "Bad Language". Text without '|' is returned
     * whole.
     */
    private static String readString(int resource, int index) {
        String string = null;
        try {
            ResourceLoader loader = new ResourceLoader(resource, index);
            string = loader.stream.readUTF();
            loader.stream.close();
            if (string.indexOf("|") != -1) {
                int startIndex = 0;
                int endIndex = string.indexOf("|");
                int count = 0;
                while (count != language && endIndex != -1) {
                    startIndex = endIndex + 1;
                    endIndex = string.indexOf("|", startIndex);
                    count++;
                }
                if (count == language) {
                    if (endIndex != -1) {
                        string = string.substring(startIndex, endIndex);
                    } else {
                        string = string.substring(startIndex);
                    }
                } else {
                    string = "Bad Language";
                }
            }
        } catch (Exception e) {
            string = null;
        }
        return string;
    }

    public static byte[] getBytes(int resource) {
        return readBytes(resource, 0);
    }

    private static byte[] readBytes(int resource, int index) {
        byte[] data = null;
        try {
            ResourceLoader loader = new ResourceLoader(resource, index);
            int dataSize = loader.stream.readInt();
            data = new byte[dataSize];
            loader.stream.readFully(data);
            loader.stream.close();
        } catch (Exception e) {
            data = null;
        }
        return data;
    }
}
