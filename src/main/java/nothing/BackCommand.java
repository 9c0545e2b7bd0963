/*
 * Switches the menu controller back to tab 0, then closes the game menu.
 */
package nothing;

import nothing.main.MainGame;

final class BackCommand implements Action
{
    @Override
    public final void run() {
        MenuController.getInstance().openTab(0);
        MainGame.closeMenu();
    }
}
