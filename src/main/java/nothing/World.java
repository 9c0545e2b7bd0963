package nothing;

import java.util.Vector;

/**
 * The tile world a level is built on: the tile size, the level's tile ids and the particles
 * flying over it. Layout (the level) extends it, so World.tiles and Layout.tiles are the same field.
 */
public class World {
    /** Tile size in map units. */
    public static int tileSize = 24;
    /** Level tile IDs. */
    public static short[] tiles;
    /**
     * Static, so one list serves every level and survives a level change.
     */
    public static Vector particles = new Vector();
}
