/*
 * Collects a timed sequence of digits over the world map: update turns four keys into the digits 1
 * to 4, tick inserts a 0 when keyDelayMs passes with no input, and recordInput fills codeSequence
 * until it is full, then sends it and closes the menu. The world map keeps ticking and painting
 * underneath, and keys go straight to it while the input window is not active. Button commands 0,
 * 1 and 2 each send a packet.
 */
package nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class CodeEntryScreen extends GameScreen {
    private static CodeEntryScreen instance;
    Command2 leftButton;
    Command2 rightButton;
    Command2 closeButton;
    public Image background;
    public SpriteSheet glyphSprite;
    Bubble inputWindow = new Bubble();
    int cursorX;
    int cursorY;
    Image[] digitImages;
    int inputIndex = 0;
    /**
     * Must be allocated before the input window becomes active, since tick and recordInput read
     * its length.
     */
    byte[] codeSequence;
    long lastKeyTime;
    short keyDelayMs;
    int idleTicks;
    int spareCounter;
    int spareLimit;

    public static CodeEntryScreen getInstance() {
        if (instance == null) {
            return instance = new CodeEntryScreen();
        } else {
            return instance;
        }
    }

    public final void onCommand(int command) {
        switch (command) {
            case 0:
                // States 2 and 13 skip re-entering the world map; the packet of type 82 is sent
                // with no body.
                if (GameMidlet.player.state != 2 && GameMidlet.player.state != 13) {
                    WorldMapScreen.getInstance().onEnter();
                }

                BasePacketHandler packet;
                (packet = OutgoingPackets.getInstance()).beginPacket((byte) 82);
                packet.send();
                MainGame.closeMenu();
                this.leftItem = null;
                break;
            case 1:
                OutgoingPackets.getInstance().sendCatchClosed();
                MainGame.closeMenu();
                break;
            // This case penalizes first and, unlike the other two, leaves the menu open.
            case 2:
                this.penalize();
                OutgoingPackets.getInstance().sendCatchClosed();
        }
    }

    public CodeEntryScreen() {
        this.leftButton = new Command2(Strings.skipLabel, 0);
        this.closeButton = new Command2(Strings.closeLabel, 1);
        this.rightButton = new Command2(Strings.acceptLabel, 2);
        this.leftItem = this.leftButton;
        ImageBundle.init(Strings.codeEntryBundle);
        this.background = ImageBundle.loadImage("cucphao");
        this.glyphSprite = SpriteSheet.load("ca", 14 * Dimensions.scale, 14 * Dimensions.scale);
        ImageBundle.releaseCurrent();
    }

    /**
     * Shifts the player 18 along x, negative when facing is 0 and positive otherwise, and 10 lower
     * in y, then offsets the camera, drops the input window from the map widgets and re-enters the
     * map.
     */
    protected final void penalize() {
        GameMidlet.player.resetMotion();
        if (GameMidlet.player.facing == 0) {
            GameMidlet.player.x -= 18;
        } else {
            GameMidlet.player.x += 18;
        }

        GameMidlet.player.y -= 10;
        Camera.setOffsetX(MainGame.screenWidth / 10);
        WorldMapScreen.widgets.removeElement(this.inputWindow);
        WorldMapScreen.getInstance().onEnter();
    }

    public final void tick() {
        WorldMapScreen.getInstance().tick();
        if (this.inputWindow.visible && !this.inputWindow.done) {
            // A stalled entry counts as the digit 0; since recordInput resets lastKeyTime, each
            // further delay adds one more 0.
            if (this.inputIndex < this.codeSequence.length && System.currentTimeMillis() - this.lastKeyTime > this.keyDelayMs) {
                this.recordInput(0);
            }

            // From idleTicks 2, the window switches to mode 1 on the third tick in state 2, and
            // the counter is clamped at 0.
            if (GameMidlet.player.state == 2) {
                --this.idleTicks;
                if (this.idleTicks < 0) {
                    this.idleTicks = 0;
                    this.inputWindow.setMode(1);
                }
            }
        }
    }

    public final void onKey(int key) {
        if (this.inputWindow.visible && !this.inputWindow.done) {
            switch (key) {
                case 50:
                case 52:
                case 54:
                case 56:
                    // Codes 50, 52, 54 and 56 minus 48 mark keyPressed slots 2, 4, 6 and 8 for
                    // update; other keys are dropped while the window is active.
                    MainGame.keyPressed[key - 48] = true;
                default:
            }
        } else {
            WorldMapScreen.getInstance().onKey(key);
        }
    }

    public final void update() {
        if (this.inputWindow.visible && !this.inputWindow.done) {
            // Only the first pressed key in the order 2, 4, 6, 8 is recorded, as digits 2, 1, 3
            // and 4.
            if (MainGame.isKeyPressed(2)) {
                this.recordInput(2);
            } else if (MainGame.isKeyPressed(4)) {
                this.recordInput(1);
            } else if (MainGame.isKeyPressed(6)) {
                this.recordInput(3);
            } else if (MainGame.isKeyPressed(8)) {
                this.recordInput(4);
            }
        }

        super.update();
    }

    private void recordInput(int digit) {
        this.lastKeyTime = System.currentTimeMillis();
        // The bound check keeps a late 0 or extra key from writing past the array, while
        // inputIndex still advances.
        if (this.inputIndex < this.codeSequence.length) {
            this.codeSequence[this.inputIndex] = (byte) digit;
        }

        ++this.inputIndex;
        if (GameMidlet.player.state != 2) {
            this.inputWindow.setMode(0);
            this.idleTicks = 2;
        }

        if (this.inputIndex >= this.codeSequence.length) {
            this.inputWindow.setMode(0);
            this.inputWindow.done = true;
            OutgoingPackets.getInstance().sendFishingKeys(true, this.codeSequence);
            MainGame.closeMenu();
        }

    }

    public final void paint(Graphics graphics) {
        WorldMapScreen.getInstance().paintOverlay(graphics);
        if (!this.inputWindow.visible || this.inputWindow.done) {
            super.paint(graphics);
            return;
        }

        MainGame.resetClip(graphics);
        graphics.translate(-Camera.getInstance().viewX, -Camera.getInstance().viewY);
        graphics.setColor(8575990);
        // The highlight frames the image at inputIndex; within 50 ms of an input it uses a second
        // colour.
        if (this.digitImages != null && this.inputIndex < this.digitImages.length) {
            if (System.currentTimeMillis() - this.lastKeyTime > 50L) {
                graphics.setColor(1423411);
            } else {
                graphics.setColor(15612731);
            }

            graphics.fillRoundRect(this.cursorX - 1, this.cursorY * Dimensions.scale - 1, this.digitImages[this.inputIndex].getWidth() + 2, this.digitImages[this.inputIndex].getHeight() + 2, 5, 5);
            graphics.drawImage(this.digitImages[this.inputIndex], this.cursorX, this.cursorY * Dimensions.scale, 0);
        }

        super.paint(graphics);
    }

    /**
     * Scans the world map widgets in list order, casting each to Bubble, and returns null when no
     * owner id matches.
     */
    public static Bubble findBubble(int id) {
        for (int i = 0; i < WorldMapScreen.widgets.size(); ++i) {
            Bubble widget;
            // A line whose owner is not set yet is skipped; the first matching id wins.
            if ((widget = (Bubble) WorldMapScreen.widgets.elementAt(i)).owner != null && widget.owner.id == id) {
                return widget;
            }
        }
        return null;
    }

}
