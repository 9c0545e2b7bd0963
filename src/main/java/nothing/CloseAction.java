/*
 * Clears the session, sends the stored tile as an action, then closes the current screen.
 */
package nothing;

import nothing.main.MainGame;

final class CloseAction implements Action {
   private final MapTile target;

   CloseAction(MapTile target) {
      this.target = target;
   }

   public final void run() {
      Session.clear();
      ServerSender.getInstance().sendAction(this.target);
      MainGame.popScreen();
   }
}
