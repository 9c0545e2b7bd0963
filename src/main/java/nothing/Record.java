package nothing;

import java.util.Vector;

/**
 * Plain data holder for a rectangle with a label, a value, a kind and child items.
 */
public final class Record {
	public short x;
	public short y;
	public short width;
	public short height;
	public short left;
	public short right;
	public String label;
	public int value;
	public byte kind;
	public Vector items;
	public short id;
	public short spriteId;
	public short offsetX;
	public short offsetY;
	/** Furniture (MapEditor): the second price (credits; -1 none; value is the coins price) and
	 *  the collision its footprint writes (1 flat 79, 2 tree 67, else wall 88). */
	public int credits;
	public byte blockType;

}
