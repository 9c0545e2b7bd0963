/*
 * Action that resets the game through WorldMapScreen.resetGame.
 */
package nothing;

final class ReloadCommand implements Action {
    public final void run() {
        WorldMapScreen.resetGame();
    }
}
