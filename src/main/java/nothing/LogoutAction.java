package nothing;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

final class LogoutAction implements Action {
   public final void run() {
      // Sends the action for the player's own tile, then closes the screen.
      ServerSender.getInstance().sendAction(((Actor)GameMidlet.player).tile);
      MainGame.popScreen();
   }
}
