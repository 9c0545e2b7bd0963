package nothing;

/**
 * One item held or worn by an avatar: the item id, and what the lists show about it.
 */
public class HeldItem {
    public short itemId;
    public byte kind;
    public String name;
    public byte amount;
    public short durability;
    public String note;

    public HeldItem() {
    }

    /**
     * Only the id is set. The other fields keep their default values until filled.
     */
    public HeldItem(short itemId) {
        this.itemId = itemId;
    }
}
