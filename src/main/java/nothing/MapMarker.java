/*
 * Plain data for one map marker; each marker starts at a random bob frame.
 */
package nothing;

public final class MapMarker {
    public byte column;
    public byte row;
    public byte flagC;
    public String label;
    public short spriteId;
    public int bobFrame = MathUtil.nextInt(9);
}
