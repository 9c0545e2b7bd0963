/*
 * Base for full-screen game screens. Entering one records the previous game screen and takes over
 * the canvas. Drawing goes to the main painter while a wait, dialog, overlay or pending chat is
 * up, and to the superclass otherwise. The class also holds static images shared by all screens
 * and a cached board image: tiled background plus a grid for the gem board or the room screen.
 * drawBoard builds that cache lazily and afterwards only copies it.
 */
package nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import nothing.main.MainGame;

public abstract class GameScreen extends Screen {

	// Shared rendering resources
	public static int fontSize = 20;
	public static Image background;
	public static Image boardImage;
	public static Image iconImage;
	public static Image tileImage;
	public static Image panelImage;
	public static Image frameImage;

	public int mode = 0;

	// Shared state
	public static int pendingCount = 0;
	public static int minSize = 20;
	public static int offsetX;
	public static int offsetY;

	// --------------------------------------------------------

	public void setMode(int mode, boolean flag) {
		this.mode = mode;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	// --------------------------------------------------------
	// Enter screen: reset layout and go fullscreen
	// --------------------------------------------------------
	public void onEnter() {
		MainGame.initScreen();
		// Only another GameScreen is remembered as lastScreen, so re-entering the same screen
		// keeps the earlier lastScreen.
		if (MainGame.currentScreen != this && MainGame.currentScreen instanceof GameScreen) MainGame.lastScreen = (GameScreen) MainGame.currentScreen;
		MainGame.currentScreen = this;
		// The fire key runs the left item when the screen has no middle item.
		MainGame.ownerScreen = this;
		MainGame.canvas.setFullScreenMode(true);
	}

	// --------------------------------------------------------
	// Main draw entry point
	// --------------------------------------------------------
	public void drawScreen(Graphics g) {

		// While any modal state is active, the main painter draws instead of this screen's items;
		// dialogs are painted last in both cases so they stay on top.
		if (MainGame.waiting
				|| MainGame.currentDialog != null
				|| MainGame.overlay != null
				|| ChatScreen.pending) {

			MainGame.paintMain(g);

		} else {
			super.drawScreen(g);
		}

		// Version / connection status text
		if (!ServerConnection.getInstance().isConnected()) {
			MainGame.textRenderer.drawText(
					g, "1.9.7",
					MainGame.versionPos.x,
					MainGame.versionPos.y,
					MainGame.versionPos.tag);

		} else if (MainGame.currentScreen == StageSelect.getInstance()
				|| MainGame.currentScreen == MapScreen.instance) {

			MainGame.textRenderer.drawText(
					g,
					new StringBuffer(String.valueOf(ServerConnection.getInstance().statusText)).toString(),
					MainGame.versionPos.x,
					MainGame.versionPos.y,
					MainGame.versionPos.tag);
		}

		MainGame.paintDialogs(g);
	}

	// Optional overlay hook
	public void drawOverlay(Graphics g) {
	}

	// --------------------------------------------------------
	// Per-frame update
	// --------------------------------------------------------

	public void onTick(int delta) {
	}

	// --------------------------------------------------------
	// Board / tile rendering
	// --------------------------------------------------------
	public static void drawBoard(Graphics g) {
		if (boardImage == null) {
			buildBoardImage();
		}
		// Once built, the cached image is copied as it is, so later changes show only after a
		// rebuild.
		g.drawImage(boardImage, 0, 0, 0);
	}

	public static void buildBoardImage() {

		int height = MainGame.screenHeight + MainGame.extraHeight;

		// An existing buffer is redrawn in place, so it keeps the size it had when first created.
		if (boardImage == null) {
			boardImage = Image.createImage(MainGame.screenWidth, height);
		}

		Graphics g = boardImage.getGraphics();
		drawTiles(g);

		// Gem board grid
		if (MainGame.currentScreen == GemBoard.instance) {

			GemBoard board = GemBoard.instance;
			// The clip is nine tiles square, starting half a tile above and left of the origin:
			// (tileSize << 3) + tileSize is 9 * tileSize, plus one pixel; e.g. tileSize 20 gives
			// 181.
			g.setClip(
					board.originX - board.tileSize / 2,
					board.originY - board.tileSize / 2,
					(board.tileSize << 3) + board.tileSize + 1,
					(board.tileSize << 3) + board.tileSize + 1);

			// Ten by ten cells start one tile above and left of the origin, so the clip trims the
			// outer half tiles; the color depends on whether row and column parity match.
			for (int col = 0; col < 10; col++) {
				for (int row = 0; row < 10; row++) {

					if (row % 2 == col % 2) {
						g.setColor(5197647);
					} else {
						g.setColor(2697513);
					}

					g.fillRect(
							board.originX - board.tileSize + col * board.tileSize,
							board.originY + row * board.tileSize - board.tileSize,
							board.tileSize,
							board.tileSize);
				}
			}

			// Two black outlines, one pixel apart, frame the nine-tile area.
			g.setColor(0);
			g.drawRect(
					board.originX - board.tileSize / 2,
					board.originY - board.tileSize / 2,
					(board.tileSize << 3) + board.tileSize,
					(board.tileSize << 3) + board.tileSize);

			g.drawRect(
					board.originX - board.tileSize / 2 + 1,
					board.originY - board.tileSize / 2 + 1,
					(board.tileSize << 3) + board.tileSize - 2,
					(board.tileSize << 3) + board.tileSize - 2);

			return;
		}

		// Room screen: concentric square grid
		if (MainGame.currentScreen != RoomScreen.instance
				&& MainGame.currentScreen != RoomScreen.instance) {
			return;
		}

		int center = 0;
		int cellSize;

		// cellSize is a tenth of the larger side; e.g. width 240 and height 320 give 32.
		if (MainGame.screenWidth < height) {
			cellSize = height / 10;
		} else {
			cellSize = MainGame.screenWidth / 10;
		}

		for (int ring = 0; ring < cellSize; ring++) {
			// Each ring is two square outlines in two colors, shifted one pixel apart and centred
			// on MainGame.centerX and half the buffer height.
			g.setColor(6629892);
			g.drawRect(
					MainGame.centerX - ring * cellSize - 1,
					height / 2 - ring * cellSize,
					ring * cellSize << 1,
					ring * cellSize << 1);

			g.setColor(13399567);
			g.drawRect(
					MainGame.centerX - ring * cellSize,
					height / 2 - ring * cellSize + 1,
					ring * cellSize << 1,
					ring * cellSize << 1);
		}
	}

	// --------------------------------------------------------
	// Tile background fill
	// --------------------------------------------------------
	public static void drawTiles(Graphics g) {

		if (tileImage != null) {

			// Tiles are 64 by 24 unscaled; counts are scaled and incremented so the remainder of
			// the integer division is covered, e.g. height 320 gives 13 + 1 = 14 rows.
			int rows = MainGame.canvas.getHeight() / 24;
			rows *= Screen.scale;
			rows++;

			int cols = MainGame.screenWidth / 64;
			cols *= Screen.scale;
			cols++;

			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					g.drawImage(tileImage,
							(c << 6) * Screen.scale,
							r * 24 * Screen.scale,
							0);
				}
			}
		}
	}
}
