/*
 * Opens submenu 1 when mode is 0 and closes it for any other mode, then refreshes the game.
 */
package nothing;

import nothing.main.MainGame;

final class ToggleSoundAction implements Action {
    private final byte mode;

    ToggleSoundAction(byte mode) {
        this.mode = mode;
    }

    public final void run() {
        if(this.mode == 0) {
            MenuController.getInstance().openSubmenu(1);
        } else {
            MenuController.getInstance().closeSubmenu(1);
        }

        MainGame.refresh();
    }
}
