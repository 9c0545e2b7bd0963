package nothing;

import nothing.main.MainGame;

/**
 * The world screen's menu soft key (input mode 0, where the OK key opens the menu grid): the screen's command 0,
 * the menu of the login's notices (WorldMapScreen.showItems), as MapScreen's menu key is its command 0.
 */
final class RepaintAction implements Action {
    private final WorldMapScreen screen;

    RepaintAction(WorldMapScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // Input is reset before command 0 opens the notices menu.
        MainGame.resetInput();
        screen.onCommand(0);
    }
}
