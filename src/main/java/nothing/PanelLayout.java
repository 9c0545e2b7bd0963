package nothing;

import nothing.main.MainGame;

/**
 * Size of the framed list panel the shop-like screens (TopUpScreen) use: the screen less a margin
 * on each side and the soft-key bar, measured again on each getInstance so a rotation is seen.
 */
final class PanelLayout {
    private static PanelLayout instance;
    int panelWidth;
    int panelHeight;

    static PanelLayout getInstance() {
        if (instance == null) {
            instance = new PanelLayout();
        }
        // These are recomputed on every call, not only at creation. Example: screen width 240
        // gives panelWidth 200.
        instance.panelWidth = MainGame.screenWidth - 40;
        instance.panelHeight = MainGame.screenHeight - MainGame.barHeight - 10;
        return instance;
    }
}
