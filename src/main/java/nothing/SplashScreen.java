/*
 * Shows a splash screen through one shared instance. loadResources clears pending events, stops
 * the sound, loads three images, clears loaded and calls onEnter. tick then counts steps: on step
 * 0 it loads the assets and starts sound 0, and once step passes 51 it enters the level select
 * screen and drops the logo and footer images. paint fills the screen white and draws the images
 * from step 2 on.
 */
package nothing;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.MainGame;

public final class SplashScreen extends GameScreen {
	private static SplashScreen instance;

	public static  SplashScreen getInstance () {
		if (instance == null) {
			instance = new SplashScreen();
			return instance;
		}
		return instance;
	}

	private static Image logoImage;
	private static Image footerImage;
	public static Image backgroundImage;
	public static boolean loaded = false;
	public int step = 0;

	public final void loadResources() {
		MainGame.pendingEvents.removeAllElements();
        MainGame.soundPlayer.stop();

		LevelSelectScreen.ready = true;
        try {

	        logoImage = Image.createImage("/on/4.on");
			footerImage = Image.createImage("/on/3.on");
			backgroundImage = Image.createImage("/on/1.on");
        } catch (IOException e) {
            // A failed load is only printed, and any image not loaded keeps its earlier value.
            e.printStackTrace();
        }
		loaded = false;
		onEnter();
	}

	/**
	 * Step 0 loads the assets once (loadResources clears loaded for a new splash); after step 51
	 * the level select screen takes over.
	 */
	public final void tick() {
		if (step > 51) {
			LevelSelectScreen.getInstance().onEnter();
			// Release the splash images.
			logoImage = null;
			footerImage = null;
		} else if (step == 0) {
			if (!loaded) Assets.load();
			loaded = true;
	        MainGame.soundPlayer.play(0);
			++step;
			return;
		}
		++step;
	}

	public final void paint(Graphics g) {
		g.setColor(16777215);
		g.fillRect(0, 0, MainGame.screenWidth, MainGame.screenHeight);
		// The images are drawn only from step 2 on.
		if (step > 1) {
			// Anchor 3 centres each image on its point.
			g.drawImage(backgroundImage, MainGame.originX, MainGame.originY, 3);
			g.drawImage(logoImage, MainGame.originX + 25, MainGame.originY + 25, 3);
			g.drawImage(footerImage, MainGame.screenWidth >> 1, MainGame.screenHeight - 30, 3);
		}
	}
}
