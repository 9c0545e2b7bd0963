package nothing;

import javax.microedition.lcdui.Image;

/**
 * An area effect sheet (packet -84 with a non-zero entry type), kept in Effects.areas and found by
 * its id (the area id): the image, its frame rectangles (players), the frame sequences (tiles)
 * and extra bytes.
 */
public final class ScreenData {
    /**
     * The lookup key: equals the area id in Effects.areas.
     */
    public byte id;
    public Image image;
    public ScreenPlayer[] players;
    public ScreenTile[] tiles;
    public byte[] data;
}
