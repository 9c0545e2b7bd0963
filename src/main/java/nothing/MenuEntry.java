package nothing;

/**
 * An NPC entry of the world's target menu (WorldMapScreen.entries): kind 1 entries are offered in
 * the menu; choosing one sends its id.
 */
public final class MenuEntry {
    public byte kind;
    public int id;
    public String name;

    /**
     * Values are kept as given; only kind 1 entries are offered in the menu.
     */
    public MenuEntry(byte kind, int id, String name) {
        this.kind = kind;
        this.id = id;
        this.name = name;
    }
}
