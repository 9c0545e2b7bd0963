/*
 * Leaves the current game screen and re-enters the level-select screen.
 */
package nothing;

import nothing.main.MainGame;

final class MainMenuAction implements Action {
	public final void run() {
		MainGame.popScreen();
		MainGame.leaveScreen();
		LevelSelectScreen.getInstance().onEnter();
	}
}
