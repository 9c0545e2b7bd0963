package nothing;

public final class ItemSlot2 {
    public byte flagA;
    public byte flagB;
    public byte flagC;
    public String label;
    public short count;
    public int id = MathUtil.nextInt(9);
}
