package nothing;

/**
 * A target-menu item for an NPC entry.
 */
final class EntryItem extends MenuItem {
    public final MenuEntry entry;

    EntryItem(String label, Action action, MenuEntry entry) {
        super(label, action);
        // The entry is kept next to the label so the item identifies its NPC entry.
        this.entry = entry;
    }
}
