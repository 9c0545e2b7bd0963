package nothing;

/**
 * A team base of a map (packet -93), placed on tile x, y.
 */
public final class MapBase {
    public byte type;
    public byte team;
    /**
     * Tile coordinates, each within a byte's range of -128..127.
     */
    public byte x;
    public byte y;
    public boolean active;
}
