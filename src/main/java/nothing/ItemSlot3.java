package nothing;

/**
 * One item held or worn by an avatar: the item id, and what the lists show about it.
 */
public class ItemSlot3 {
    public short itemId;
    public byte kind;
    public String name;
    public byte amount;
    public short durability;
    public String note;

    public ItemSlot3() {
    }

    public ItemSlot3(short itemId) {
        this.itemId = itemId;
    }
}
