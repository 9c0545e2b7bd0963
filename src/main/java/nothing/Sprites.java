package nothing;

import javax.microedition.lcdui.Image;

/**
 * Shared images of the map scenery: the birds that cross the sky by day.
 */
public final class Sprites {
    public static Image[] birdImages = new Image[1];

    static {
        // Runs once, when the class is first used; without a "bird" entry birdImages[0] stays
        // null.
        ImageBundle bundle = new ImageBundle(CommandType.gameImagesPath);
        byte[] bytes = bundle.getBytes("bird");
        if (bytes != null) {
            birdImages[0] = Image.createImage(bytes, 0, bytes.length);
        }
    }
}
