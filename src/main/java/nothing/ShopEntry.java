package nothing;

import java.util.Vector;

/**
 * One entry of a shop list: its name, price text and description. The top-up list of server
 * packet -23 (TopUpScreen) holds them, and so does the item shop of the map (ItemData.shopEntries,
 * by id and category).
 */
public final class ShopEntry {
    public String name;
    public String price;
    public String description;
    public short id;
    public byte category;

    /**
     * The entry with this id in the list, or null.
     */
    public static ShopEntry find(Vector entries, short id) {
        // Linear scan on id alone: category is not compared, the first match wins, and an empty
        // list gives null.
        for (int i = 0; i < entries.size(); ++i) {
            ShopEntry entry = (ShopEntry) entries.elementAt(i);
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }
}
