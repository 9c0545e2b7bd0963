package nothing;

import nothing.main.MainGame;

final class WorldSelectAction implements Action {
   private final short itemId;

   WorldSelectAction(short itemId) {
      this.itemId = itemId;
   }

   public final void run() {
      // Sends the sale of the item (63), then refreshes the screen.
      NetSender.getInstance().sendSell(this.itemId);
      MainGame.refresh();
   }
}
