package nothing;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

final class LogoutAction implements Action {
   public final void run() {
      // Sends the action for the player's own tile (the tile under the player), then closes the
      // screen.
      Actor player = GameMidlet.player;
      ServerSender.getInstance().sendAction(new MapTile(0, player.x, player.y, 0, (short)Layout.tileAt(player.x, player.y)));

      MainGame.popScreen();
   }
}
