package nothing;

import java.util.Vector;

/**
 * One row of the player list (packet -42); items are Points (kind, x, y).
 */
public final class PlayerInfo {
    public String name;
    public String title;
    public String guild;
    public String status;
    public String note;
    /**
     * Holds Point objects, with tag as the kind and x, y as the position.
     */
    public Vector items;
    public byte rank;
}
