package nothing;

/**
 * A labelled place on the tile map screen (packet -92).
 */
public final class MapLabel {
    public byte type;
    public short id;
    public String text;
    /**
     * Tile position of the label, held in bytes as in MapBase.
     */
    public byte x;
    public byte y;
}
