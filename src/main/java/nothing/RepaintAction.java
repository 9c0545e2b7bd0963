package nothing;

import nothing.main.MainGame;

/**
 * The world screen's menu soft key: opens the world menu grid.
 */
final class RepaintAction implements Action {
    private final WorldMapScreen screen;

    RepaintAction(WorldMapScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        MainGame.resetInput();
        new MenuBuilderAction().run();
    }
}
