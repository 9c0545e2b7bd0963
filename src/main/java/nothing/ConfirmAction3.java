package nothing;

import nothing.main.MainGame;

final class ConfirmAction3 implements Action {
   private final TextInput[] targets;

   ConfirmAction3(TextInput[] targets) {
      this.targets = targets;
   }

   /**
    * Nothing happens unless validation passes. The targets array needs at least two fields: the
    * first is the recipient, the second the text.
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
