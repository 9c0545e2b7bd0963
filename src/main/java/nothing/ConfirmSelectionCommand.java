/*
 * Changes the password from two text panels: only when WorldMapScreen.validatePasswords accepts
 * them are the first two texts sent, then the menu, form and dialog are closed.
 */
package nothing;

import nothing.main.MainGame;

final class ConfirmSelectionCommand implements Action {
    private final TextInput[] panels;

    ConfirmSelectionCommand(TextInput[] panels) {
        this.panels = panels;
    }

    public final void run() {
        if (WorldMapScreen.validatePasswords(this.panels)) {
            MenuController.getInstance().changePassword(this.panels[0].getText(), this.panels[1].getText());
            MainGame.closeMenu();
            TeamSelectScreen.closeForm();
            MainGame.currentDialog = null;
        }
    }
}
