package nothing;

public final class ItemSlot2 {
    public byte column;
    public byte row;
    public byte flagC;
    public String label;
    public short spriteId;
    public int bobFrame = MathUtil.nextInt(9);
}
