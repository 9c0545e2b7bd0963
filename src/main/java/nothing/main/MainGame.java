package nothing.main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.Action;
import nothing.Assets;
import nothing.Camera;
import nothing.ChatScreen;
import nothing.Component;
import nothing.Effects;
import nothing.FloatingText;
import nothing.Font;
import nothing.GameScreen;
import nothing.GameState;
import nothing.Layout;
import nothing.LoginScreen;
import nothing.MapEditor;
import nothing.MenuItem;
import nothing.MessagePanel;
import nothing.MessageScreen;
import nothing.Point;
import nothing.Screen;
import nothing.ScrollMenu;
import nothing.PopupMenu;
import nothing.Session;
import nothing.Settings;
import nothing.SoundPlayer;
import nothing.Strings;
import nothing.TownScreen;
import nothing.WorldMapScreen;

/**
 * The game's static state and UI helpers: screen metrics, fonts, key and pointer state, the current
 * screen, the message box, the popup menu, the input dialog, waiting indicator, floating texts,
 * painting and hit-test helpers, time. Not a Canvas: the Canvas is {@link #canvas}.
 */
public final class MainGame {

    // ---------------------------------------------------------------- screens and layers
    /** The Canvas that runs the loop. */
    public static MainCanvas canvas;

    public static Screen currentScreen;
    /** The screen shown before the current one. */
    public static GameScreen lastScreen;
    /** Screen whose fire key runs the left item when it has no middle item (set on entry). */
    public static Screen ownerScreen;

    /** The popup list menu (one instance; open while menu.active). */
    public static PopupMenu menu;
    /** The message / confirm box while it is open, else null. */
    public static ScrollMenu overlay;
    /** The text-input dialog (one instance); it is open while currentDialog == dialog. */
    public static MessageScreen dialog;
    /** The open dialog layer (input dialog or form), else null. */
    public static Screen currentDialog;
    /** The server message panel while it is open, else null. */
    public static MessagePanel messagePanel;

    /** The map scene (renderer, tile actions, collision). */
    public static Layout scene;
    public static Session session;
    /** Non-null while a mini-game session runs (chat is refused then). */
    public static Object activeSession;
    public static GameState gameEvents;
    public static SoundPlayer soundPlayer;
    /** Grid scroll helper of the tabbed grids. */
    public static Settings touchScroller;
    /** The cancel entry appended to option lists. */
    public static MenuItem cancelOption;

    /** Updated and painted every frame (weather, effects). */
    public static Vector screenEffects = new Vector();
    public static Vector pendingEvents = new Vector();
    public static Vector messages = new Vector();
    public static Vector popups = new Vector();
    private static Vector floaters = new Vector();
    private static boolean effectsPainted, dialogsPainted;

    public static Point versionPos;
    public static Image titleImage;
    public static boolean statusBar = true;
    /** Set while an on-screen pad takes the pointer. */
    public static boolean touchArea;
    public static Object dragItem;
    /** [5]: the box's tap timeout ran out. */
    public static boolean[] options = new boolean[8];

    // ---------------------------------------------------------------- fonts
    public static Font font, smallFont, bigFont, boldFont, altFont, largeFont, menuFont, textFont, titleFont,
            timerFont, nameFont, labelFont, noticeFont, itemFont, textRenderer, textWrapper, labelRenderer,
            nameRenderer, portraits, text;
    public static int fontHeight;
    public static int fontMode;
    public static int language;
    public static int labelLevel;

    // ---------------------------------------------------------------- geometry
    public static int screenWidth, screenHeight, viewHeight, extraHeight;
    public static int centerX, centerY, originX, originY;
    public static int maxWidth, maxY, topY, bottomY, inset, margin, topOffset, bottomMargin;
    public static int barHeight, footerY, buttonHeight;
    public static int hudHeight;
    public static int slideStart;

    // ---------------------------------------------------------------- device and layout modes
    public static int sizeMode, zoomLevel, layoutMode, gameMode, mode, inputMode, touchMode;
    public static boolean compactMode, wideScreen, wideLayout, scaled;
    public static int gridStyle;
    public static boolean softKeysEnabled = true, swipeEnabled, extraEnabled, touchEnabled;
    public static int selectionMode, bounce, scrollOffset;

    // ---------------------------------------------------------------- keys
    // Index: 0-9 digits, 2/4/6/8 arrows, 5 fire, 10 '*', 11 '#', 12 left soft key, 13 right soft key,
    // 14 clear.
    public static boolean[] keyHeld = new boolean[16];
    public static boolean[] keyPressed = new boolean[16];
    public static boolean[] keyReleased = new boolean[16];
    public static boolean[] keyLatched = new boolean[16];
    private static boolean[] keyPressQueue = new boolean[16];
    private static boolean[] keyReleaseQueue = new boolean[16];

    // ---------------------------------------------------------------- pointer
    public static int pointerX, pointerY, touchX, touchY;
    /** Press edge (this frame); a consumer clears it to take the tap. */
    public static boolean pointerPressed;
    public static boolean pointerDown;
    /** Held and moved since the press. */
    public static boolean pointerDragged;
    /** Release edge (this frame). */
    public static boolean pointerReleased;
    /** One-shot tap flag of the world screen. */
    public static boolean requestPending;
    private static boolean pressQueued, releaseQueued;

    // ---------------------------------------------------------------- time and state
    public static int frameCount;
    public static int transitionTimer;
    public static int loadState, mapState, phase, queued, tutorialStep, menuIndex;

    // waiting indicator
    /** The waiting box is up. */
    public static boolean waiting;
    private static String waitingText;

    private MainGame() {
    }

    // ================================================================ start and layout

    /** Builds the canvas, metrics, fonts and the shared layers. Called once by GameMidlet. */
    public static void init() {
        canvas = new MainCanvas();
        canvas.setFullScreenMode(true);
        // touchEnabled must be set before layout, since layout derives layoutMode from it.
        touchEnabled = canvas.hasPointerEvents();
        touchMode = touchEnabled ? 1 : 0;
        layout(canvas.getWidth(), canvas.getHeight());
        // Many font fields below share one instance. A color change on one shows through all its
        // aliases.
        font = new Font(javax.microedition.lcdui.Font.SIZE_SMALL, javax.microedition.lcdui.Font.STYLE_PLAIN);
        smallFont = font;
        textFont = font;
        textRenderer = font;
        textWrapper = font;
        text = font;
        menuFont = new Font(javax.microedition.lcdui.Font.SIZE_SMALL, javax.microedition.lcdui.Font.STYLE_PLAIN, 0xFFFFFF);
        labelRenderer = font;
        portraits = font;
        altFont = font;
        timerFont = font;
        itemFont = new Font(javax.microedition.lcdui.Font.SIZE_SMALL, javax.microedition.lcdui.Font.STYLE_ITALIC);
        boldFont = new Font(javax.microedition.lcdui.Font.SIZE_SMALL, javax.microedition.lcdui.Font.STYLE_BOLD);
        nameFont = boldFont;
        nameRenderer = boldFont;
        labelFont = boldFont;
        bigFont = new Font(javax.microedition.lcdui.Font.SIZE_MEDIUM, javax.microedition.lcdui.Font.STYLE_BOLD);
        largeFont = bigFont;
        titleFont = bigFont;
        noticeFont = bigFont;
        fontHeight = font.getHeight();
        // Narrowed to a byte; font heights are far below 128.
        Screen.fontHeight = (byte) fontHeight;
        Screen.lineHeight = fontHeight + 2;
        Screen.textHeight = fontHeight;
        Screen.smallLineHeight = fontHeight;
        menu = new PopupMenu();
        dialog = new MessageScreen();
        touchScroller = new Settings();
        // versionPos is created after the first layout (which skips it while null) and uses its
        // screenWidth.
        versionPos = new Point(screenWidth - 2, 2, 1);
        cancelOption = new MenuItem(Strings.cancel, -1);
        soundPlayer = new SoundPlayer();
        scene = new Layout();
        session = Session.getInstance();
        gameEvents = new GameState();
    }

    /** Sets every screen metric from the canvas size. */
    public static void layout(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        maxWidth = w;
        centerX = w / 2;
        centerY = h / 2;
        originX = centerX;
        originY = centerY;
        // Example: w = 240 gives sizeMode 0, zoom 0, scale 1 and a 24 px bar. w = 480 gives zoom
        // 2, scale 2, padding 6 and a 48 px bar, so footerY = h - 48.
        sizeMode = w >= 320 ? 1 : 0;
        zoomLevel = w >= 480 ? 2 : (w >= 320 ? 1 : 0);
        Screen.scale = w >= 480 ? 2 : 1;
        Screen.padding = 3 * Screen.scale;
        Screen.cornerSize = (byte) (4 * Screen.scale);
        Screen.lineSpacing = (byte) (2 * Screen.scale);
        // This follows touchEnabled as of this call. A later first tap changes layoutMode only at
        // the next layout.
        layoutMode = touchEnabled ? 1 : 0;
        wideScreen = w > h;
        wideLayout = w >= 320;
        compactMode = w < 200;
        scaled = Screen.scale > 1;
        barHeight = 24 * Screen.scale;
        buttonHeight = barHeight;
        hudHeight = barHeight;
        footerY = h - barHeight;
        viewHeight = h - barHeight;
        extraHeight = 0;
        topY = 0;
        bottomY = h - barHeight;
        maxY = bottomY;
        inset = 10 * Screen.scale;
        margin = 20 * Screen.scale;
        topOffset = 20 * Screen.scale;
        bottomMargin = 20 * Screen.scale;
        slideStart = w;
        if (versionPos != null) {
            versionPos.x = w - 2;
        }
    }

    // ================================================================ frame

    /** One frame: input edges, the current screen's input and logic, the layers, the effects. */
    public static void frame() {
        // Queued events become this frame's edges first. clearEdges at the end drops them, so an
        // edge lives exactly one frame.
        latchInput();
        frameCount++;
        if (transitionTimer > 0) {
            transitionTimer--;
        }
        // Taken before the update, which may switch screens. tick below reads currentScreen again
        // and so ticks the new screen.
        Screen screen = currentScreen;
        // Only the top layer gets input and logic, in this order: menu, box, dialog, quick chat,
        // message panel, screen.
        if (menu != null && menu.active) {
            menu.scrollStep();
        } else if (overlay != null) {
            overlay.update();
        } else if (currentDialog != null) {
            currentDialog.update();
        } else if (ChatScreen.pending) {
            ChatScreen.getInstance().update();
        } else if (messagePanel != null) {
            messagePanel.update();
        } else if (screen != null) {
            screen.update();
        }
        if (currentScreen != null) {
            currentScreen.tick();
        }
        // Backwards with a size check, since an effect's update may remove itself or others from
        // the list.
        for (int i = screenEffects.size() - 1; i >= 0; i--) {
            if (i < screenEffects.size()) {
                ((Component) screenEffects.elementAt(i)).update();
            }
        }
        for (int i = floaters.size() - 1; i >= 0; i--) {
            FloatingText f = (FloatingText) floaters.elementAt(i);
            // A delayed text starts negative and waits. It rises one pixel a frame once lifetime
            // is past 0 and is removed when it passes 30. With no delay it moves 31 times and is
            // gone on the 31st frame.
            f.lifetime++;
            if (f.lifetime > 0) {
                f.y--;
            }
            if (f.lifetime > 30) {
                floaters.removeElementAt(i);
            }
        }
        clearEdges();
    }

    /** Paints the current screen and every layer over it. */
    public static void paintFrame(Graphics g) {
        resetClip(g);
        // With no screen, only black is painted: no effects and no layers.
        if (currentScreen == null) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            return;
        }
        // Both flags reset each paint, so a screen's own call inside drawScreen counts once and
        // the calls below do not paint twice.
        effectsPainted = false;
        dialogsPainted = false;
        currentScreen.drawScreen(g);
        if (!dialogsPainted) {
            paintDialogs(g);
        }
    }

    /**
     * Paints the layer every game scene shares: screen effects and the floating texts, once a frame.
     * A screen may call it inside its paint to put the layer under its own top parts; otherwise
     * the frame paints it over the screen.
     */
    public static void paint(Graphics g) {
        effectsPainted = true;
        resetClip(g);
        for (int i = 0; i < screenEffects.size(); i++) {
            ((Component) screenEffects.elementAt(i)).paint(g);
        }
        int dx = 0, dy = 0, scale = 1;
        // On these map screens floaters are in map coordinates, scaled and offset by the camera.
        // Elsewhere they are screen coordinates.
        if (currentScreen == WorldMapScreen.getInstance() || currentScreen == TownScreen.getInstance()
                || currentScreen == MapEditor.getInstance()) {
            dx = Camera.getInstance().viewX;
            dy = Camera.getInstance().viewY;
            scale = Screen.scale;
        }
        for (int i = 0; i < floaters.size(); i++) {
            FloatingText f = (FloatingText) floaters.elementAt(i);
            // Texts still in their delay are not painted.
            if (f.lifetime < 0) {
                continue;
            }
            int x = f.x * scale - dx;
            int y = f.y * scale - dy;
            // A sprite effect draws only its sprite, no text.
            if (f.iconIndex >= 0) {
                Effects.drawSprite(g, f.iconIndex, x, y, Graphics.BOTTOM | Graphics.HCENTER);
                continue;
            }
            if (f.icon != null) {
                g.drawImage(f.icon, x, y, Graphics.VCENTER | Graphics.RIGHT);
            }
            Font tf = f.textOnly ? font : boldFont;
            // The color is changed on a shared font and restored right after, so other users of
            // that font keep their color.
            int keep = tf.color;
            // A color of -1 means the default yellow.
            tf.color = f.color == -1 ? 0xFFFF00 : f.color;
            tf.drawLabel(g, f.text, x, y - fontHeight / 2, f.icon != null ? 0 : 2);
            tf.color = keep;
        }
    }

    /**
     * Paints the current screen's body and the open layers; GameScreen uses it in place of its own
     * draw while a layer or the loading state is up.
     */
    public static void paintMain(Graphics g) {
        if (currentScreen != null) {
            currentScreen.paint(g);
        }
    }

    /**
     * Paints the open layers over the screen (once a frame, over the effects layer): message panel,
     * quick chat, dialog, box, menu, waiting box.
     */
    public static void paintDialogs(Graphics g) {
        if (dialogsPainted) {
            return;
        }
        // Effects are always painted under the layers, even when the screen never called paint
        // itself.
        if (!effectsPainted) {
            paint(g);
        }
        // Returns without setting dialogsPainted, so the frame's own call after drawScreen paints
        // the layers over the top screen.
        if (dialogsDeferred) {
            return;
        }
        dialogsPainted = true;
        resetClip(g);
        // When the panel is the current screen, it was already painted as the screen.
        if (messagePanel != null && currentScreen != messagePanel) {
            messagePanel.paint(g);
        }
        // Quick chat is not painted under an open dialog.
        if (ChatScreen.pending && currentDialog == null) {
            resetClip(g);
            ChatScreen.getInstance().paint(g);
        }
        if (currentDialog != null) {
            resetClip(g);
            currentDialog.paint(g);
        }
        if (overlay != null) {
            resetClip(g);
            overlay.draw(g);
            resetClip(g);
            Assets.drawSoftKeys(g, overlay.leftItem, overlay.middleItem, overlay.rightCommand);
        }
        if (menu != null && menu.active) {
            resetClip(g);
            menu.paintList(g);
        }
        // The waiting box goes last, over every other layer. Example: a text 80 px wide gives a
        // box 100 px wide and fontHeight + 12 high, centered.
        if (waiting) {
            resetClip(g);
            String text = waitingText != null ? waitingText : Strings.loadingText;
            int w = font.stringWidth(text) + 20;
            int h = fontHeight + 12;
            Assets.drawBox(g, centerX - w / 2, centerY - h / 2, w, h, 0);
            g.setColor(0xFFFFFF);
            font.drawString(g, text, centerX, centerY - fontHeight / 2, 2);
        }
        resetClip(g);
    }

    private static boolean dialogsDeferred;

    /**
     * A screen painted under another one (the tabbed grid Hud over the house or the world) calls
     * this with true around that paint, so that its layers are left to the frame, over the top one.
     */
    public static void deferDialogs(boolean defer) {
        dialogsDeferred = defer;
    }

    // ================================================================ painting helpers

    /** Resets translation and clip to the whole screen. */
    public static void resetClip(Graphics g) {
        // Subtracting the current translation returns the origin to the screen corner.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /** Fills the screen with the tiled background. */
    public static void clearScreen(Graphics g) {
        resetClip(g);
        g.setColor(0x1E2A3A);
        g.fillRect(0, 0, screenWidth, screenHeight);
        GameScreen.drawTiles(g);
    }

    /** Drops cached background art so it is built again for the next screen. */
    public static void dropBoardImage() {
        GameScreen.boardImage = null;
    }

    /** Dims the screen behind an overlay. */
    public static void drawOverlay(Graphics g) {
        resetClip(g);
        g.setColor(0);
        // The start row alternates with frameCount, so the dimming lines shift every frame.
        for (int y = frameCount & 1; y < screenHeight; y += 2) {
            g.drawLine(0, y, screenWidth, y);
        }
    }

    /** Draws the current screen's soft keys. */
    public static void drawSoftkeys(Graphics g) {
        if (currentScreen != null) {
            resetClip(g);
            Assets.drawSoftKeys(g, currentScreen.leftItem, currentScreen.middleItem, currentScreen.rightCommand);
        }
    }

    // ================================================================ screens

    /** Resets per-screen input and layers when a screen is entered. */
    public static void initScreen() {
        resetInput();
        closeMenu();
    }

    /** Clears effects and menus before LevelSelectScreen or a room. */
    public static void prepareScreen() {
        screenEffects.removeAllElements();
        floaters.removeAllElements();
        closeMenu();
        overlay = null;
        hideWaiting();
    }

    /** Closes every layer before switching screens. */
    public static void leaveScreen() {
        closeMenu();
        overlay = null;
        closeDialog();
        messagePanel = null;
        resetInput();
    }

    /** Closes the top layer (dialog, form, box or menu). */
    public static void popScreen() {
        // Only the top layer closes, checked as dialog, then box, then menu.
        if (currentDialog != null) {
            closeDialog();
        } else if (overlay != null) {
            overlay = null;
        } else {
            closeMenu();
        }
        resetInput();
    }

    /** Loads the map scene of the current level after a map change. */
    public static void prepareMap() {
        screenEffects.removeAllElements();
        floaters.removeAllElements();
        mapState = 0;
        dropBoardImage();
    }

    /** Ends a camera transition (SlideBanner). */
    public static void finishTransition() {
        transitionTimer = 0;
        resetInput();
    }

    /** Drops all transient state after a lost connection. */
    public static void resetGame() {
        leaveScreen();
        hideWaiting();
        loadState = 0;
        mapState = 0;
        screenEffects.removeAllElements();
        floaters.removeAllElements();
        messages.removeAllElements();
        pendingEvents.removeAllElements();
        activeSession = null;
    }

    /** Clears transient UI before a new request (menus, box, waiting state). */
    public static void reset() {
        closeMenu();
        overlay = null;
        hideWaiting();
        resetInput();
    }

    /** Clears the effects and floating texts. */
    public static void clearState() {
        floaters.removeAllElements();
        screenEffects.removeAllElements();
    }

    /** Closes the waiting box and relays out and repaints after a server reply or a change. */
    public static void refresh() {
        hideWaiting();
        if (canvas != null) {
            layout(canvas.getWidth(), canvas.getHeight());
            canvas.repaint();
        }
    }

    public static void exitGame() {
        GameMidlet.instance.exit();
    }

    // ================================================================ dialogs, menus, messages

    /** Opens the message box with text; OK closes it and sends id to the screen (-1 sends none). */
    public static void showMessage(String text, int id) {
        openBox(text, new MenuItem(Strings.ok, new BoxAction(null, id)), null);
    }

    public static void showMessage(String text) {
        showMessage(text, -1);
    }

    /** A message whose OK closes the box and runs action. */
    public static void showMessage(String text, Action action) {
        openBox(text, new MenuItem(Strings.ok, new BoxAction(action, -1)), null);
    }

    /** A question: OK closes the box and runs action, Cancel closes it. */
    public static void showConfirm(String text, Action action) {
        openBox(text, new MenuItem(Strings.ok, new BoxAction(action, -1)), null);
        // This must follow openBox, since overlay is the box it just made.
        overlay.rightCommand = new MenuItem(Strings.cancel, new BoxAction(null, -1));
    }

    /** A question: OK closes the box and sends id to the current screen, Cancel closes it. */
    public static void showConfirm(String text, int id) {
        openBox(text, new MenuItem(Strings.ok, new BoxAction(null, id)), null);
        overlay.rightCommand = new MenuItem(Strings.cancel, new BoxAction(null, -1));
    }

    /** A question with a list of answers (MenuItems); the chosen one runs on OK. */
    public static void showMenu(String title, Vector items) {
        // With an empty or null list, a plain message box with the title is shown instead.
        if (items == null || items.size() == 0) {
            showMessage(title);
            return;
        }
        MenuItem ok = new MenuItem(Strings.ok, -1);
        openBox(title, ok, items);
        // The OK action is bound after openBox because it needs the new box, which only exists
        // once openBox has run.
        ok.action = new BoxAction(overlay, items);
        overlay.rightCommand = new MenuItem(Strings.cancel, new BoxAction(null, -1));
    }

    /** Two price buttons (primary and secondary currency) and a cancel. */
    public static void showChoice(int price0, int price1, Action first, Action second, Action cancel) {
        Vector items = new Vector();
        if (price0 > 0) {
            items.addElement(new MenuItem(formatPrice(price0, 0, true), first));
        }
        if (price1 > 0) {
            items.addElement(new MenuItem(formatPrice(0, price1, true), second));
        }
        // With both prices zero, a single OK runs first.
        if (items.size() == 0) {
            items.addElement(new MenuItem(Strings.ok, first));
        }
        showMenu(Strings.priceQuestion, items);
        // With no cancel action, the plain Cancel from showMenu stays.
        if (cancel != null) {
            overlay.rightCommand = new MenuItem(Strings.cancel, new BoxAction(cancel, -1));
        }
    }

    public static void askPurchase(int price0, int price1, Action first, Action second, Action cancel) {
        showChoice(price0, price1, first, second, cancel);
    }

    public static void showActionMenu(int price0, int price1, Action first, Action second, Action cancel) {
        showChoice(price0, price1, first, second, cancel);
    }

    /** A popup menu with one entry. */
    public static void openMenu(String label, Action action) {
        Vector items = new Vector();
        items.addElement(new MenuItem(label, action));
        menu.show(items, 0);
    }

    private static void openBox(String text, MenuItem ok, Vector items) {
        // A box replaces the menu and the waiting box.
        closeMenu();
        // A box is the answer the waiting box stood for (the farm's land question, the exchange, -9).
        hideWaiting();
        ScrollMenu box = new ScrollMenu();
        box.open(text, ok, items);
        // OK sits on both the middle and the left key.
        box.middleItem = ok;
        box.leftItem = ok;
        overlay = box;
        // The tap and the key press that opened the box are dropped, so they cannot also press its
        // OK in this frame.
        clearPointer();
        consumeKey();
    }

    /** Closes the message box (without running anything). */
    public static void closeBox() {
        overlay = null;
    }

    public static void closeDialog() {
        if (currentDialog != null) {
            currentDialog = null;
        }
    }

    public static void closeMenu() {
        if (menu != null) {
            menu.active = false;
        }
    }

    /** Shows the waiting box until hideWaiting or refresh. */
    public static void showWaiting() {
        waiting = true;
        waitingText = null;
    }

    public static void showBusy(String text) {
        waiting = true;
        waitingText = text;
    }

    public static void hideWaiting() {
        waiting = false;
        waitingText = null;
    }

    /** Runs a command string a server request asks for: the refresh command repaints. */
    public static void runCommand(String command) {
        if (command != null && command.equals(Strings.refreshCommand)) {
            refresh();
        }
    }

    // ================================================================ floating texts and effects

    /** Text rising from (x,y); style is the FloatingText style, delay frames before it shows. */
    public static void showFloatingText(String text, int x, int y, int style, int delay) {
        FloatingText f = new FloatingText(x, y, text, style, -1);
        // A negative lifetime holds the text back for delay frames; see frame.
        f.lifetime = delay > 0 ? -delay : 0;
        floaters.addElement(f);
    }

    /** "+N" rising from (x,y). */
    public static void showFloatText(int value, int x, int y, int color) {
        floaters.addElement(new FloatingText(x, y, value, null, color));
    }

    /** "+N" with an icon rising from (x,y). */
    public static void showFloatIcon(int value, int x, int y, Image icon, int color) {
        floaters.addElement(new FloatingText(x, y, value, icon, color));
    }

    /** A sprite effect rising from (x,y). */
    public static void playEffect(int id, int x, int y, int color) {
        FloatingText f = new FloatingText(x, y, "", 0, color);
        // Stored as a byte. An id over 127 turns negative and is then painted through the text
        // path, not as a sprite.
        f.iconIndex = (byte) id;
        floaters.addElement(f);
    }

    // ================================================================ text helpers

    /** "p0 unit0 + p1 unit1"; with all, both parts even when one is zero. */
    public static String formatPrice(int price0, int price1, boolean all) {
        StringBuffer sb = new StringBuffer();
        // Examples: (0, 0, true) gives "0" and the primary unit. (0, 5, any) gives "5" and the
        // secondary unit only. (1200, 5) gives "1.200", the primary unit, " + ", "5" and the
        // secondary unit.
        if (price0 != 0 || (all && price1 == 0)) {
            sb.append(formatNumber(price0)).append(Strings.primaryUnit);
        }
        if (price1 != 0) {
            if (sb.length() > 0) {
                sb.append(" + ");
            }
            sb.append(formatNumber(price1)).append(Strings.secondaryUnit);
        }
        return sb.toString();
    }

    /** "(first, second)"; with noBrackets true, "first, second". */
    public static String formatPair(int first, int second, boolean noBrackets) {
        String pair = first + ", " + second;
        return noBrackets ? pair : "(" + pair + ")";
    }

    /** Groups the digits by three with dots: 1234567 gives "1.234.567". */
    public static String formatNumber(int value) {
        String digits = String.valueOf(value < 0 ? -value : value);
        StringBuffer sb = new StringBuffer();
        int len = digits.length();
        for (int i = 0; i < len; i++) {
            // A dot goes before each group of three counted from the right. For "1234567" (len 7)
            // that is before i = 1 and i = 4.
            if (i > 0 && (len - i) % 3 == 0) {
                sb.append('.');
            }
            sb.append(digits.charAt(i));
        }
        return value < 0 ? "-" + sb.toString() : sb.toString();
    }

    /** The money amount a player carries, as shown under the player at a table (Creature.setMoney). */
    public static String formatMoney(int amount) {
        return formatNumber(amount);
    }

    // ================================================================ keys

    /** Maps a canvas key code to the key index (see keyHeld). */
    public static int keyIndex(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode - Canvas.KEY_NUM0;
        }
        switch (keyCode) {
            case Canvas.KEY_STAR:
                return 10;
            case Canvas.KEY_POUND:
                return 11;
            // Handsets use different raw codes for the soft keys. Each group maps to one index.
            case -6:
            case -21:
            case 21:
                return 12;
            case -7:
            case -22:
            case 22:
                return 13;
            case -8:
                return 14;
        }
        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for a code that is not a key. Such a
            // code maps to no index.
            action = canvas.getGameAction(keyCode);
        } catch (Exception e) {
            return -1;
        }
        switch (action) {
            case Canvas.UP:
                return 2;
            case Canvas.DOWN:
                return 8;
            case Canvas.LEFT:
                return 4;
            case Canvas.RIGHT:
                return 6;
            case Canvas.FIRE:
                return 5;
        }
        return -1;
    }

    /** From the canvas (event thread): a key went down; typed keys go to the open text layer. */
    public static void onKeyPressed(int keyCode) {
        // Worked out before the key goes to the layer, since the layer may close itself while
        // handling the key.
        boolean typing = currentDialog != null || ChatScreen.pending
                || (currentScreen != null && currentScreen == LoginScreen.instance && LoginScreen.instance.isTyping());
        if (currentDialog != null) {
            currentDialog.onKey(keyCode);
        } else if (ChatScreen.pending) {
            ChatScreen.getInstance().handleKey(keyCode);
        } else if (currentScreen != null && overlay == null && !(menu != null && menu.active)) {
            currentScreen.onKey(keyCode);
        }
        // Digits typed into a text layer are not also recorded as key presses, so typing does not
        // move or fire. '0'..'9' are the KEY_NUM codes.
        if (typing && keyCode >= '0' && keyCode <= '9') {
            return;
        }
        int key = keyIndex(keyCode);
        if (key >= 0) {
            keyPressQueue[key] = true;
            // Held is set at once on the event thread. It is cleared only when the release is
            // latched.
            keyHeld[key] = true;
            // With swipeEnabled, the right soft key stays latched until clearKeys.
            if (key == 13 && swipeEnabled) {
                keyLatched[13] = true;
            }
        }
    }

    public static void onKeyReleased(int keyCode) {
        int key = keyIndex(keyCode);
        if (key >= 0) {
            keyReleaseQueue[key] = true;
        }
    }

    public static void onPointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        touchX = x;
        touchY = y;
        pointerDown = true;
        pointerDragged = false;
        pressQueued = true;
    }

    public static void onPointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDragged = true;
    }

    public static void onPointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        releaseQueued = true;
    }

    /** Turns the queued events into this frame's edges. */
    private static synchronized void latchInput() {
        // A press and a release within one frame both show: pressed and released are true and held
        // is false.
        for (int i = 0; i < keyPressed.length; i++) {
            if (keyPressQueue[i]) {
                keyPressed[i] = true;
                keyPressQueue[i] = false;
            }
            if (keyReleaseQueue[i]) {
                keyReleased[i] = true;
                keyHeld[i] = false;
                keyReleaseQueue[i] = false;
            }
        }
        if (pressQueued) {
            pointerPressed = true;
            pressQueued = false;
        }
        if (releaseQueued) {
            pointerReleased = true;
            pointerDown = false;
            releaseQueued = false;
        }
    }

    private static void clearEdges() {
        for (int i = 0; i < keyPressed.length; i++) {
            keyPressed[i] = false;
            keyReleased[i] = false;
        }
        pointerPressed = false;
        // Dragged is kept while held and cleared only with the release edge, so the release frame
        // can still tell a drag from a tap.
        if (pointerReleased) {
            pointerReleased = false;
            pointerDragged = false;
        }
    }

    /** True on the frame the key went down. */
    public static boolean isKeyPressed(int key) {
        // key must be 0..15; the -1 that keyIndex returns would throw here.
        return keyPressed[key];
    }

    public static boolean isHeld(int key) {
        return keyHeld[key];
    }

    /** Takes this frame's key presses. */
    public static void consumeKey() {
        // Only the press edges go. Held and released keys stay.
        for (int i = 0; i < keyPressed.length; i++) {
            keyPressed[i] = false;
        }
    }

    public static void clearKeys() {
        for (int i = 0; i < keyPressed.length; i++) {
            keyPressed[i] = false;
            keyHeld[i] = false;
            keyReleased[i] = false;
            keyLatched[i] = false;
        }
    }

    public static void resetInput() {
        clearKeys();
        clearPointer();
    }

    public static boolean isTouchEnabled() {
        return touchEnabled;
    }

    // ================================================================ pointer

    public static void clearPointer() {
        // pointerDown is kept; clearTouchState also drops it.
        pointerPressed = false;
        pointerReleased = false;
        pointerDragged = false;
        requestPending = false;
    }

    public static void clearTouchState() {
        clearPointer();
        pointerDown = false;
    }

    /** Starts the drag deltas again from the current pointer. */
    public static void resetScroll() {
        touchX = pointerX;
        touchY = pointerY;
    }

    /** Press point minus pointer, x (positive when the pointer moved left). */
    public static int dragDeltaX() {
        return touchX - pointerX;
    }

    /** Press point minus pointer, y (positive when the pointer moved up). */
    public static int dragDeltaY() {
        return touchY - pointerY;
    }

    /** Is the pointer inside the rectangle. */
    public static boolean hitTest(int x, int y, int w, int h) {
        // Edges are inclusive: x = 10, w = 20 hits pointerX 10 to 30.
        return pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h;
    }

    // ================================================================ time

    /** Tenths of a second. */
    public static long currentTime() {
        // Example: 123456789 ms gives 1234567.
        return System.currentTimeMillis() / 100L;
    }

    public static long currentSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }
}
