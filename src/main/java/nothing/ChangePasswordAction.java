package nothing;

import nothing.main.MainGame;

final class ChangePasswordAction implements Action {
   private final TextInput[] fields;

   ChangePasswordAction(TextInput[] fields) {
      this.fields = fields;
   }

   /**
    * Nothing happens unless validation passes. The fields are the old password, the new one and
    * the new one again; the old and the new one are sent.
    */
   public final void run() {
      WorldMapScreen.getInstance();
      if (WorldMapScreen.validatePasswords(this.fields)) {
         // fields[2], the repeated new password, is only used for the check and is never sent.
         MenuController.getInstance().sendPrivate(this.fields[0].getText(), this.fields[1].getText());
         MainGame.popScreen();
         TeamSelectScreen.closeForm();
         // The session is cleared only after the screen and the form have closed.
         MainGame.activeSession = null;
      }
   }
}
