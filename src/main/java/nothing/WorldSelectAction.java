package nothing;

import nothing.main.MainGame;

final class WorldSelectAction implements Action {
   private final short worldId;

   WorldSelectAction(short worldId) {
      this.worldId = worldId;
   }

   public final void run() {
      // Sends the world id on its own, then refreshes the world view.
      NetSender.getInstance().sendShortOnly(this.worldId);
      MainGame.refresh();
   }
}
