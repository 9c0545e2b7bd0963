package nothing;

/**
 * An object lying on a map (packet 50 entries after the creatures).
 */
public final class UnitSlot {
    public byte kind;
    /**
     * Item ids and coordinates are shorts, while amount is an int.
     */
    public short itemId;
    public int amount;
    public short x;
    public short y;
}
