package nothing;

import nothing.main.MainGame;

final class OpenFriendChatAction implements Action {
   public final void run() {
      // selectedIndex must be inside the friend list, and the entry must be a Creature.
      Actor friend = (Creature)FriendList.entries.elementAt(FriendList.getInstance().selectedIndex);
      // The visit goes through the house info, so the tile image is ready before the friend's
      // house map is requested.
      MapEditor.getInstance().open();
      WorldMapScreen.pendingMapRequest = friend.id;

      MainGame.popScreen();
   }
}
