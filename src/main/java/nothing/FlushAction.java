package nothing;

import nothing.main.MainGame;

/**
 * Close button of the world screen's item popup.
 */
final class FlushAction implements Action {
    private final WorldMapScreen screen;

    FlushAction(WorldMapScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // The menu is closed before the screen re-enters.
        MainGame.closeMenu();
        screen.onEnter();
    }
}
