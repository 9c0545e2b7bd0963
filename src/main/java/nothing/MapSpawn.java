package nothing;

import java.util.Vector;

/**
 * A spawn point of a map (packet -93): type, item, team, position and its path points (Point).
 */
public final class MapSpawn {
    public byte type;
    public short itemId;
    public byte team;
    public short x;
    public short y;
    /**
     * Point elements. The field stays null until it is assigned.
     */
    public Vector points;
}
