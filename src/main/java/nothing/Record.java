package nothing;

import java.util.Vector;

/**
 * Plain data holder for a rectangle with a label, a coins price, a kind and footprint cells.
 */
public final class Record {
	public short x;
	public short y;
	public short width;
	public short height;
	public short left;
	public short right;
	public String label;
	public int coins;
	public byte kind;
	public Vector footprint;
	public short id;
	public short spriteId;
	public short offsetX;
	public short offsetY;
	/** Furniture (MapEditor): the second price (credits; -1 none; coins is the first price) and
	 *  the collision its footprint writes (1 flat 79, 2 tree 67, else wall 88). */
	public int credits;
	public byte blockType;

}
