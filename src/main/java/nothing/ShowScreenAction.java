/*
 * An Action whose run only calls the static WorldMapScreen.resetGame.
 */
package nothing;

final class ShowScreenAction implements Action {
    public final void run() {
        WorldMapScreen.resetGame();
    }
}
