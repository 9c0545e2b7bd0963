package nothing;

public class ItemSlot3 {
}
