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
}
