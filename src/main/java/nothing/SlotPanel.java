package nothing;

import java.util.Vector;

/**
 * The numbered slots whose pages SlotLoadAction opens: store keeps the slot keys ("1", "2", ...)
 * and getSlots the page bytes at the same index, for this session. A slot that is not kept is
 * asked for with MenuController.select. busy is 1 while a slot's page is on its way
 * (ClearSlotFlagAction clears it).
 */
final class SlotPanel {
    static final SlotPanel store = new SlotPanel();
    /**
     * keys and slots are parallel: entry i of one belongs to entry i of the other.
     */
    private final Vector keys = new Vector();
    private final Vector slots = new Vector();
    int busy;

    /** Index of the slot key, or -1 when the slot is not kept. */
    final int find(String key) {
        return keys.indexOf(key);
    }

    /** Opens a kept page, in the list screen's layout (as the -81 pages). */
    final void load(byte[] data) {
        // Vector.indexOf uses equals, which for arrays is identity, so only the kept array itself
        // is found; an equal copy opens with an empty key.
        int index = slots.indexOf(data);
        FriendList.getInstance().parseData(data, index == -1 ? "" : (String) keys.elementAt(index));
    }

    static Vector getSlots(SlotPanel panel) {
        return panel.slots;
    }
}
