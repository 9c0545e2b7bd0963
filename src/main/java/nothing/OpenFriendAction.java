package nothing;

import java.util.Vector;

import nothing.main.MainGame;

/**
 * The ACTION key of a server list page: a popup of the page's options. Option i asks for the page
 * keyed "senderId-i-rowId" (ClaimRewardAction); an option whose flag is not 0 needs a selected row.
 */
final class OpenFriendAction implements Action {
    private FriendList list;
    private final String key;
    private final String[] options;
    private final int senderId;
    private final byte mask;
    private final byte[] flags;

    OpenFriendAction(FriendList list, String key, String[] options, int senderId, byte mask, byte[] flags) {
        this.list = list;
        this.key = key;
        this.options = options;
        this.senderId = senderId;
        this.mask = mask;
        this.flags = flags;
    }

    /** Id of the selected row (a room or a player), or -1 when the list has none. */
    static int selectedRowId(FriendList list) {
        // No list, no selection, or an index past the end all give -1, which run treats as no row.
        if (FriendList.entries == null || list.selectedIndex < 0 || list.selectedIndex >= FriendList.entries.size()) {
            return -1;
        }
        Object row = FriendList.entries.elementAt(list.selectedIndex);
        if (row instanceof RoomInfo) {
            return ((RoomInfo) row).id;
        }
        // Any row that is not a RoomInfo is taken to be an Actor.
        return ((Actor) row).id;
    }

    public final void run() {
        int rowId = selectedRowId(this.list);
        Vector items = new Vector();
        for (int i = 0; i < this.options.length; i++) {
            // Options that need a row are dropped when none is selected. The rest keep their own
            // index i, so the page key still names the right option.
            if (this.flags[i] != 0 && rowId == -1) {
                continue;
            }
            items.addElement(new MenuItem(this.options[i], new ClaimRewardAction(this.senderId, (byte) i, rowId)));
        }
        // With nothing left to offer, no popup opens.
        if (items.size() > 0) {
            MainGame.menu.show(items, 2);
        }
    }
}
