package nothing;

/**
 * Plain record for one entity's fields; productImage and parentId default to -1.
 */
public final class EntityData {
    public byte kind;
    public byte slot;
    public String name;
    public byte productValue;
    public short icon;
    public short y;
    public short productImage = -1;
    public short parentId = -1;
    public int growHours;
    public String label;
    public int[] stats = new int[2];
    public short[] stageImages = new short[3];
    public byte[][] frames = new byte[3][12];
}
