package nothing;

import nothing.main.MainGame;

final class ConfirmSelectionCommand implements CommandListener2 {
    private final Panel[] panels;

    ConfirmSelectionCommand(Panel[] panels) {
        this.panels = panels;
    }

    public final void run() {
        // The selection is applied and the menu closed only when the two panels pass validation;
        // otherwise nothing changes.
        if (WorldMapScreen.validateTeam(this.panels)) {
            MenuController.getInstance().applySelection(this.panels[0].getValue(), this.panels[1].getValue());
            MainGame.closeMenu();
            SessionUtil.reset();
            MainGame.currentDialog = null;
        }
    }
}
