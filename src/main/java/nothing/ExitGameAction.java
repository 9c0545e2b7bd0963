/*
 * Discards the town screen's pending jobs first, then exits the game.
 */
package nothing;

import nothing.main.MainGame;

final class ExitGameAction implements Action {
    @Override
    public final void run() {
        TownScreen.getInstance().discardPendingJobs();
        MainGame.exitGame();
    }
}
