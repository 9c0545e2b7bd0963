package nothing;

import nothing.main.MainGame;

/**
 * OK of the message shown when the server refuses to start fishing (packet 86 with ok false): the
 * fishing bubble of the local player is taken off the map.
 */
final class ConfirmCallback implements Action {
    private final CodeEntryScreen screen;

    ConfirmCallback(CodeEntryScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // Only the local widget is removed here; refresh then updates the screen.
        WorldMapScreen.widgets.removeElement(this.screen.inputWindow);
        MainGame.refresh();
    }
}
