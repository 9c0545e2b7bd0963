package nothing;

import nothing.main.MainGame;

final class ConfirmAction3 implements Action {
   private final TextInput[] targets;

   ConfirmAction3(TextInput[] targets) {
      this.targets = targets;
   }

   /**
    * Nothing happens unless validation passes. The targets are the old password, the new one and
    * the new one again; the old and the new one are sent.
    */
   public final void run() {
      WorldMapScreen.getInstance();
      if (WorldMapScreen.validateTeam(this.targets)) {
         MenuController.getInstance().sendPrivate(this.targets[0].getText(), this.targets[1].getText());
         MainGame.popScreen();
         TeamSelectScreen.stopAll();
         MainGame.activeSession = null;
      }
   }
}
