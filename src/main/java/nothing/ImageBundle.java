package nothing;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A packed resource archive: a short count, then for each entry its name (UTF), its size (int)
 * and its bytes. Images are PNG entries. One bundle is current at a time.
 */
public final class ImageBundle {
    public static ImageBundle current;
    private final Hashtable entries = new Hashtable();

    public ImageBundle(String path) {
        InputStream in = MathUtil.openResource(path);
        // A missing resource leaves the bundle empty, so every lookup returns null.
        if (in == null) {
            return;
        }
        try {
            DataInputStream data = new DataInputStream(in);
            // The count is a signed short. Values above 32767 read as negative and load nothing.
            int count = data.readShort();
            for (int i = 0; i < count; ++i) {
                String name = data.readUTF();
                byte[] bytes = new byte[data.readInt()];
                data.readFully(bytes);
                // A later entry with the same name replaces the earlier one.
                entries.put(name, bytes);
            }
            data.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The entry's bytes, or null. */
    public final byte[] getBytes(String name) {
        return (byte[]) entries.get(name);
    }

    public static void init(String path) {
        current = new ImageBundle(path);
    }

    /** The named image of the current bundle, or null. */
    public static Image loadImage(String name) {
        if (current == null) {
            return null;
        }
        byte[] bytes = current.getBytes(name);
        if (bytes == null) {
            return null;
        }
        try {
            // Bytes that fail to decode give null, just like a missing entry.
            return Image.createImage(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void releaseCurrent() {
        current = null;
    }

    public static void release() {
        releaseCurrent();
    }
}
