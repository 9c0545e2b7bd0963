package nothing;

import nothing.main.MainGame;

final class OpenFriendChatAction implements Action {
   public final void run() {
      // selectedIndex must be inside the friend list, and the entry must be a Creature.
      Actor friend = (Creature)FriendList.entries.elementAt(FriendList.getInstance().selectedIndex);
      ServerSender.getInstance().sendAction(friend.tile);
      MainGame.popScreen();
   }
}
