package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Base screen. Subclasses set the three soft-key items in onShow. update() runs at most one item
 * per frame from touch or keys.
 */
public class Screen extends Dimensions {

    public static int depth;

    // The three soft-key items (left, middle, right)
    public MenuItem leftItem, middleItem, rightCommand;

	public static byte cornerSize;
	public static byte lineSpacing;
	public static byte lang;

	// Set while the screen is paused (GameScreen.setPaused)
	public boolean paused;

	// When set, the selection highlight is not drawn
    public boolean selectionHidden;
	/**
	 * Set when opening the menu hid an active text input, so closing the menu can turn that input
	 * back on.
	 */
	public static boolean wasToggled = false;

	// Sets up the screen's soft-key items
	public void onShow() {
	}

	public void onKey(int keyCode) {
	}

	public void paint(Graphics g) {
        MainGame.resetClip(g);
		Assets.drawSoftKeys(g, leftItem, middleItem, rightCommand);
	}

	public void onMenuChoice(int commandId) {
	}

	public void onKeyUp(int keyCode) {
	}

	// Soft-key and dialog command ids of items without an Action
	public void onCommand(int id) {
	}

	// Per-frame logic; runs every frame for the current screen
	public void tick() {
	}

	// Frame paint entry used by the canvas
	public void drawScreen(Graphics g) {
		paint(g);
	}

	// Closes this layer
	public void close() {
		if (MainGame.currentDialog == this) MainGame.closeDialog();
	}

// Clears pending touch state and runs the item
    private void activateItem(MenuItem item) {
        if (item != null) {
            MainGame.pointerPressed = false;
            MainGame.pointerReleased = false;
            MainGame.clearTouchState();
            runItem(item);
        }
    }

// Handles global touch input for tab bar and menu toggle
    public void update() {
        // Tab bar touch
        if (MainGame.pointerReleased) {
            // A tap on the footer strip runs the soft-key item of the selected tab. This happens
            // only in gameMode 0.
            if (MainGame.hitTest(0, MainGame.footerY, MainGame.screenWidth - 1, MainGame.barHeight)) {
                switch (MainGame.touchX * 3 / MainGame.screenWidth) {
                    case 0:
                        if (MainGame.gameMode == 0) activateItem(leftItem);
                        break;
                    case 1:
                        if (MainGame.gameMode == 0) activateItem(middleItem);
                        break;
                    case 2:
                        if (MainGame.gameMode == 0) activateItem(rightCommand);
                        break;
                }
            }

            // Menu toggle touch area
            if (MainGame.isTouchEnabled()) {
                // The top-left square, 50 px times scale on each side, toggles the main menu.
                // Clearing touchPending afterwards consumes the touch.
                if (MainGame.hitTest(0, 0, 50 * scale, 50 * scale)) {
                    if (!MainMenu.loaded) {
                        if (TextInput.active) {
                            wasToggled = true;
                            TextInput.active = false;
                        }
                    } else if (wasToggled) {
                        TextInput.active = true;
                        wasToggled = false;
                    }

                    MainMenu.loaded = !MainMenu.loaded;
                    MainGame.canvas.sizeChanged(0, 0);
                    MainGame.pointerReleased = false;
                }
                // Chat toggle touch area
                if (GameMidlet.gameState == 9 && MainGame.hitTest(50, 0, 50 * scale, 50 * scale)) {
                    if (!MainMenu.loaded) {
                        MainMenu.loaded = true;
                        MainMenu.getInstance().values[4] = 1;
                        MainGame.canvas.refresh();
                        MainGame.closeMenu();
                        if (MainGame.currentScreen == WorldMapScreen.getInstance()){ 
                        	ChatScreen.getInstance().callback = WorldMapScreen.getInstance();
                        	ChatScreen.pending = true;
                        }
                    } else {
                        MainMenu.loaded = false;
                        MainMenu.getInstance().values[4] = 0;
                        MainGame.canvas.refresh();
                        if (MainGame.currentScreen == WorldMapScreen.getInstance()) ChatScreen.pending = false;
                    }
                    MainGame.pointerReleased = false;
                }
            }
        }

        // Key input: 5 = middle, 12 = left, 13 = right
        if (MainGame.isKeyPressed(5)) {
            if (middleItem != null) {
                MainGame.clearTouchState();
                runItem(middleItem);
                return;
            }
            if (MainGame.ownerScreen == this) {
                runItem(leftItem);
                return;
            }
        } else if (MainGame.isKeyPressed(12)) {
            runItem(leftItem);
            return;
        } else if (MainGame.swipeEnabled) {
            // With swipe enabled, a latched key 13 also fires the right item. The latch is cleared
            // so it fires once.
            if (MainGame.isKeyPressed(13) || MainGame.keyLatched[13]) {
                MainGame.keyLatched[13] = false;
                runItem(rightCommand);
                return;
            }
        } else if (MainGame.isKeyPressed(13)) {
            runItem(rightCommand);
            return;
        }
    }

	// Runs the item's action object or delegates to onCommand
    public final void runItem(MenuItem item) {
        if (item != null) {
            if (item.action != null) {
                item.action.run();
            } else {
                onCommand(item.id);
            }
        }
    }

}
