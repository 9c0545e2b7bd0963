package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * The map view used when LevelSelectScreen.displayMode is not 0: the same scene and avatar as
 * the world screen, drawn full screen without the message strip and soft keys.
 */
public final class AltMapScreen extends GameScreen {
    private static AltMapScreen instance;

    public static AltMapScreen getInstance() {
        if (instance == null) {
            instance = new AltMapScreen();
        }
        return instance;
    }

    public final void tick() {
        MainGame.scene.update();
    }

    public final void update() {
        MainGame.scene.onTap();
        GameMidlet.player.handleInput();
        // displayMode goes back to 0 before the world screen enters, so the world screen, not this
        // view, is used from then on.
        if (MainGame.isKeyPressed(12) || MainGame.isKeyPressed(13)) {
            // The key is consumed before the screen switch, so the same press does not reach the
            // world screen.
            MainGame.consumeKey();
            LevelSelectScreen.displayMode = 0;
            WorldMapScreen.getInstance().onEnter();
        }
    }

    public final void paint(Graphics g) {
        // The clip is reset around the scene so the overlay paint starts from the full screen.
        MainGame.resetClip(g);
        MainGame.scene.renderWorld(g);
        MainGame.scene.renderUnits(g);
        MainGame.resetClip(g);
        MainGame.paint(g);
    }
}
