package nothing;

import nothing.main.MainGame;

/**
 * List menu of the friend list opened at the farm (FriendList.show(true)): visits the farm of the
 * selected friend, as the own-farm tile does for the player's own id.
 */
final class FriendEditor implements Action {

    public final void run() {
        FriendList list = FriendList.getInstance();
        // No list, no selection, or an index past the end does nothing.
        if (FriendList.entries == null || list.selectedIndex < 0 || list.selectedIndex >= FriendList.entries.size()) {
            return;
        }
        Creature friend = (Creature) FriendList.entries.elementAt(list.selectedIndex);
        // Input is reset before the town refresh for the friend's id.
        MainGame.resetInput();
        TownScreen.getInstance();
        TownScreen.refreshTown(friend.id);
    }
}
