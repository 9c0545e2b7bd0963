/*
 * Shows a scrollable list of either room rows or creature rows, decoded from byte buffers by
 * parseData and installed into the shared entries vector by applyList. show replays the bytes
 * cached under friendListKey, or resets and sends a cancel packet when no friend list has been
 * loaded yet. update turns key presses and taps into select calls, and paint draws only the
 * visible rows shifted by Settings.scrollX, scrolling the selected row's overflowing text like a
 * marquee. The soft keys are rebuilt on each parse, and onCommand either opens a Navigator tab or
 * returns to previousScreen.
 */
package nothing;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class FriendList extends GameScreen {

    /**
     * Shared instance created lazily by getInstance; parseData installs every decoded list through
     * it.
     */
    public static FriendList instance;
    /**
     * Back target and the screen kept ticking beneath the list; null makes back go to the world
     * map.
     */
    public GameScreen previousScreen;
    private int listMode;      // 0 = friend list, 5 = room list, 6 = creature list
    /**
     * Rows on screen: RoomInfo in mode 5 and Creature otherwise. The back command sets it to null,
     * which is why updateTitle and update check for null.
     */
    public static Vector entries = new Vector();
    private MenuItem backItem;
    /**
     * Set only when a list is applied in mode 0; findById searches it, and show uses its presence
     * to choose between the cache and a reset.
     */
    public static Vector sourceList;   // last loaded friend list
    /**
     * Read once by applyList when a friend list arrives (1 shows map info, 2 resets and sends a
     * drop), then cleared back to 0.
     */
    public static byte pendingAction = 0;
    public static boolean reloading = false;
    public int selectedIndex;
    private boolean keepListMenu = false;
    private String title;
    private boolean highlightHidden = false;
    /**
     * Marquee offset for the selected row's text. Negative values are drawn as 0, so starting at
     * -20 holds the text still for 10 painted frames before it moves 2 pixels per frame.
     */
    private int scrollOffset = -20;
    /**
     * Run by a second tap on the selected row, and usually also placed as the right soft key.
     */
    public MenuItem listMenu;

    public static FriendList getInstance() {
        if (instance == null) {
            instance = new FriendList();
        }
        return instance;
    }

    /**
     * previousScreen is cleared first, so entering while the splash, level select or this list is
     * current leaves back leading to the world map.
     */
    public final void onEnter() {
        selectedIndex = 0;
        backItem = new MenuItem(Strings.BACK, 1);
        leftItem = backItem;
        previousScreen = null;

        if (MainGame.currentScreen != SplashScreen.getInstance() && MainGame.currentScreen != LevelSelectScreen.getInstance() && MainGame.currentScreen != getInstance()) {
            previousScreen = (GameScreen) MainGame.currentScreen;
        }

        updateTitle();
        super.onEnter();
        // During the tutorial the selection highlight stays hidden until setHighlightHidden clears
        // it.
        if (MainGame.tutorialStep > 0) {
            highlightHidden = true;
        }
    }
    private int rowHeight;

    /**
     * Content height is one rowHeight per entry, so 6 entries at scale 1 give 240 pixels. The
     * viewport is the scroller height minus 5, the title and two paddings. The scrollbar range is
     * left as it was for an empty list.
     */
    public final void relayout() {
        MainGame.touchScroller.configure(20, ListScroller.getInstance().top + ListScroller.titleHeight + padding,
                MainGame.screenWidth - 40, rowHeight, MainGame.screenWidth - 40, entries.size() * rowHeight,
                MainGame.screenWidth - 40, ListScroller.getInstance().height - 5 - (ListScroller.titleHeight + 2 * padding),
                entries.size());
        if (entries.size() > 0) {
            ScrollBar.getInstance().setRange(entries.size() * rowHeight, ListScroller.getInstance().height - 5 - (ListScroller.titleHeight + 2 * padding));
        }
    }

    public final void updateTitle() {
        ListScroller.getInstance().setTitle(title, MainGame.screenWidth - 40,
                MainGame.screenHeight - MainGame.barHeight - 10, 1);
        // top must be set before relayout, which reads it to place the touch area.
        ListScroller.getInstance().top = 10;
        if (entries != null) {
            relayout();
        }
    }

    public FriendList() {
        listMode = 0;
        // 40 pixels per row at scale 1 and 80 at scale 2; every tap and paint position is derived
        // from it.
        rowHeight = 40 * scale;
    }

    public final void select(int index, boolean tapped) {
        // runItem happens before the range check, so a second tap on the selected row opens the
        // menu even though nothing changes. Any call restarts the marquee, and an out-of-range
        // index leaves the selection unchanged.
        if (tapped && index == selectedIndex) {
            runItem(listMenu);
        }
        scrollOffset = -20;
        if (index >= 0 && index < entries.size()) {
            selectedIndex = index;
        }
    }

    /**
     * Up and down move the selection; a tap selects a row, and a second tap on it opens its list
     * menu (select).
     */
    public final void update() {
        // With entries null or empty, no key or tap is handled and only the base update runs.
        int count = entries == null ? 0 : entries.size();
        if (count > 0) {
            // Key 2 moves up and key 8 moves down, stopping at the ends without wrapping; the
            // touch scroller is then moved to the new index.
            if (MainGame.isKeyPressed(2) && selectedIndex > 0) {
                select(selectedIndex - 1, false);
                MainGame.touchScroller.moveTo(selectedIndex);
            } else if (MainGame.isKeyPressed(8) && selectedIndex < count - 1) {
                select(selectedIndex + 1, false);
                MainGame.touchScroller.moveTo(selectedIndex);
            }
            int top = ListScroller.getInstance().top + ListScroller.titleHeight + padding;
            if (MainGame.pointerPressed && MainGame.hitTest(20, top, MainGame.screenWidth - 40, ListScroller.getInstance().height - 5 - (ListScroller.titleHeight + 2 * padding))) {
                // Tap to row in content coordinates: with rowHeight 40, top 50, pointerY 130 and
                // scrollX 40 the row is (130 - 50 + 40) / 40 = 3. The press is consumed only when
                // it lands on an existing row.
                int row = (MainGame.pointerY - top + Settings.scrollX) / rowHeight;
                if (row >= 0 && row < count) {
                    MainGame.pointerPressed = false;
                    select(row, true);
                }
            }
        }
        super.update();
    }

    public final void setHighlightHidden(boolean hidden) {

        highlightHidden = hidden;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, MainGame.screenWidth, MainGame.screenHeight);
        // The world map overlay is drawn first so the list box sits over it.
        WorldMapScreen.getInstance().paintOverlay(g);
        ListScroller.getInstance().draw(g);
        g.translate(0, ListScroller.getInstance().top + ListScroller.titleHeight + padding);
        g.setClip(0, 0, MainGame.screenWidth, MainGame.screenHeight);
        // Only rows that fit are drawn: with scrollX 90, rowHeight 40 and a 320-pixel screen, rows
        // 2 to 9 are painted (the end, 2 + 280 / 40 + 1 = 10, is exclusive), capped at the list
        // size.
        int firstVisible = Settings.scrollX / rowHeight;
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        int lastVisible = firstVisible + (MainGame.screenHeight - 40) / rowHeight + 1;
        if ((lastVisible) > entries.size()) {
            lastVisible = entries.size();
        }
        // yPos is in content coordinates. Each row translates by -scrollX before drawing and
        // restores it afterwards, so the translations balance out row by row.
        int yPos = 0 + (rowHeight * (firstVisible));
        if (listMode == 5) {
            for (int i = firstVisible; i < lastVisible; i++) {
                g.setClip(0 + 24 + scale, 0, ListScroller.getInstance().width - 8 - (2 * scale), ListScroller.getInstance().height - 5 - (ListScroller.titleHeight + 2 * padding));
                g.translate(0, -Settings.scrollX);
                RoomInfo roomInfo = (RoomInfo) entries.elementAt(i);
                int offsetAmount = 0;
                if (!highlightHidden && i == selectedIndex) {
                    Assets.drawSelection(g, (0 + 23 + (2 * scale)), yPos + 2, (MainGame.screenWidth - (23 * 2) - (4 * scale)), rowHeight - 4);
                    // Only a label wider than the list width minus 40 scrolls; once the offset
                    // passes the overflow it restarts at -20. A 190-pixel label in a 200-pixel
                    // list overflows by 30.
                    if (roomInfo.width > ListScroller.getInstance().width - 20 - 20) {
                        scrollOffset += 2;
                        if (scrollOffset > roomInfo.width - (ListScroller.getInstance().width - 20 - 20)) {
                            scrollOffset = -20;
                        }
                    }
                    offsetAmount = scrollOffset;
                    if (scrollOffset < 0) {
                        offsetAmount = 0;
                    }
                }
                // The name starts after the sprite width plus 4 pixels, and the icon is placed at
                // half that width.
                int iconWidth = (Effects.getSpriteImage((short) roomInfo.id).width) + 4;
                Effects.drawIcon(g, roomInfo.id, 20 + 10 + (iconWidth / 2),
                        yPos + (rowHeight / 2) - (12 * scale) + (textHeight / 2), 3);
                MainGame.portraits.draw(g, roomInfo.name, 20 + 10 + iconWidth, yPos + (rowHeight / 2) - (12 * scale), 0);
                MainGame.textFont.drawText(g, roomInfo.label, 20 + 10 - offsetAmount,
                        yPos + (rowHeight / 2) + (3 * scale), 0);
                yPos += rowHeight;
                g.translate(0, Settings.scrollX);
            }
        } else if (listMode == 6 || listMode == 0) {
            for (int i = firstVisible; i < lastVisible; i++) {
                g.setClip(0 + 24, 0, ListScroller.getInstance().width - 8, ListScroller.getInstance().height - 5 - (ListScroller.titleHeight + 2 * padding));
                g.translate(0, -Settings.scrollX);
                Creature creature = (Creature) entries.elementAt(i);
                int offsetAmount = 0;
                if (!highlightHidden && i == selectedIndex) {
                    Assets.drawSelection(g, (0 + 23 + (2 * scale)), yPos + 2, (MainGame.screenWidth - (23 * 2) - (4 * scale)), rowHeight - 4);
                    int textWidth = (MainGame.textFont.measure(creature.note));
                    // The text column narrows by 30 pixels per extra scale step (57 at scale 1, 87
                    // at scale 2). The same marquee rule runs on the creature's note.
                    if (textWidth > ListScroller.getInstance().width - (57 + (scale - 1) * 30)) {
                        scrollOffset += 2;
                        if (scrollOffset > textWidth - (ListScroller.getInstance().width - (57 + (scale - 1) * 30))) {
                            scrollOffset = -20;
                        }
                    }
                    offsetAmount = scrollOffset;
                    if (scrollOffset < 0) {
                        offsetAmount = 0;
                    }
                }
                // Items are drawn along the bottom of the row before the clip narrows to the text
                // column.
                creature.paintItems(g, 20 + (scale - 1) * 20 + 25, yPos + rowHeight - (5 * scale), false);
                int iconWidth = 0;
                // An iconId of -1 means no icon; otherwise the name shifts right by twice the
                // 6*scale icon width.
                if (creature.iconId != -1) {
                    iconWidth = (6 * scale);
                    Effects.drawIcon(g, creature.iconId, 60 + ((scale - 1) * 30) + iconWidth,
                            yPos + (rowHeight / 2) - (12 * scale) + (textHeight / 2), 3);
                }
                // The clip's y is scrollX because the graphics are translated by -scrollX at this
                // point, so name and note stay inside the visible text column.
                g.setClip(60 + ((scale - 1) * 30), Settings.scrollX, ListScroller.getInstance().width - (47 + (scale - 1) * 30), ListScroller.getInstance().height - 5 - (ListScroller.titleHeight + 2 * padding));
                MainGame.portraits.draw(g, creature.name, 60 + (iconWidth * 2) + ((scale - 1) * 30),
                        yPos + (rowHeight / 2) - (12 * scale), 0);
                MainGame.textFont.drawText(g, creature.note, 60 - offsetAmount + ((scale - 1) * 30),
                        yPos + (rowHeight / 2) + (3 * scale), 0);
                yPos += rowHeight;
                g.translate(0, Settings.scrollX);
            }
        }
        // The scrollbar, then the soft keys from super.paint, are drawn over the rows.
        ScrollBar.getInstance().draw(g, MainGame.screenWidth - 19 - 10 - scale);
        super.paint(g);
    }

    /**
     * The screen underneath keeps ticking, and the scrollbar follows the current scroll position.
     */
    public final void tick() {
        if (previousScreen != null) {
            previousScreen.tick();
        }

        ScrollBar.getInstance().updatePosition(Settings.scrollX, Settings.scrollY);

    }

    /**
     * The switch reads the listMode field that parseData has already set, not the mode argument.
     * Only a friend list (mode 0) becomes sourceList and consumes pendingAction; with neither
     * action set, the list is entered if it is not already current.
     */
    private void applyList(int mode, Vector items, GameScreen source) {

        if (MainGame.currentScreen != getInstance()) {
            previousScreen = source;
        }

        switch (listMode) {
            case 0:
                reloading = true;
                sourceList = items;

                if (pendingAction == 1) {
                    WorldMapScreen.getInstance().showInfo();

                } else if (pendingAction == 2) {
                    reloading = false;
                    MainGame.reset();
                    ServerSender.getInstance().sendDrop(1);
                } else if (MainGame.currentScreen != this) {
                    onEnter();
                }
                pendingAction = 0;
                break;
            default:
                break;
        }

        // entries and, in mode 0, sourceList now refer to the same vector.
        entries = null;
        entries = items;

        // Creature rows are cleaned of empty items and sorted before display; room rows carry no
        // items.
        if (listMode != 5) {
            for (int i = 0; i < entries.size(); i++) {
                Creature creature = (Creature) entries.elementAt(i);
                creature.removeEmptyItems();
                creature.sortItems();
            }
        }

        selectedIndex = 0;
        leftItem = backItem;
        relayout();
    }

    /**
     * Re-parses the cached friend-list bytes instead of requesting them. At the farm the
     * FriendEditor menu is set after that parse and keepListMenu is raised, so the next parseData
     * leaves the menu in place and then clears the flag.
     */
    public final void show(boolean atFarm) {
        listMode = 0;
        if (sourceList == null) {
            MainGame.reset();
            PacketWriter.getInstance().sendCancel();
        } else {
            previousScreen = (GameScreen) MainGame.currentScreen;
            loadFromCache(friendListKey);
            if (MainGame.currentScreen != this) {
                onEnter();
            }
        }
        if (atFarm) {
            keepListMenu = true;
            listMenu = new MenuItem(Strings.LIST_MENU, new FriendEditor());
            if (MainGame.tutorialStep == 0) {
                rightCommand = listMenu;
            }
        }
    }

    /**
     * Linear search of the last friend list, returning null when the id is absent; sourceList must
     * be loaded, or size() throws NullPointerException.
     */
    public static Creature findById(int id) {
        int size = sourceList.size();
        for (int i = 0; i < size; i++) {
            Creature creature;
            if ((creature = (Creature) sourceList.elementAt(i)).id == id) {
                return creature;
            }
        }
        return null;
    }

    public static String friendListKey = "friendlist";
    /**
     * Raw list buffers by key; loadFromCache decodes them again on each use rather than keeping
     * decoded rows.
     */
    public static Hashtable cache = new Hashtable();

    public final boolean loadFromCache(String key) {
        // MainGame.clearState runs even on a cache miss, which then returns false and leaves the
        // list as it was.
        byte[] data = (byte[]) cache.get(key);
        MainGame.clearState();
        if (data == null) {
            return false;
        }
        parseData(data, key);
        return true;
    }

    /**
     * Buffer layout: UTF title, int sender id, byte response code, byte string mask, short row
     * count. Code 0 gives room rows (short id, UTF name, UTF label); any other code gives creature
     * rows (byte item count, that many short item ids, int id, short icon id, UTF name, UTF note).
     * Then a byte option count, and per option a byte flag and UTF text.
     */
    public final void parseData(byte[] data, String key) {
        String[] options = null;
        byte[] optionFlags = null;
        // Restored if reading fails; applyList runs only after the whole buffer has been read, so
        // a truncated buffer leaves the earlier rows on screen.
        int oldMode = listMode;
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        DataInputStream dataIn = new DataInputStream(input);
        try {
            String label = dataIn.readUTF();
            int senderId = dataIn.readInt();
            byte responseCode = dataIn.readByte();
            byte stringMask = dataIn.readByte();
            short count = dataIn.readShort();
            int index;
            Vector items = new Vector();
            if (responseCode == 0) {
                listMode = 5;
                for (index = 0; index < count; index++) {
                    RoomInfo room = new RoomInfo();
                    room.id = dataIn.readShort();
                    room.name = dataIn.readUTF();
                    room.label = dataIn.readUTF();
                    // Measured once here so paint can decide whether the label needs the marquee.
                    room.width = MainGame.textFont.measure(room.label);
                    items.addElement(room);
                }
            } else {
                listMode = 6;
                for (index = 0; index < count; index++) {
                    Creature creature = new Creature();
                    creature.flags = 0;

                    byte unwornCount = dataIn.readByte();
                    creature.items = new Vector();
                    for (int i = 0; i < unwornCount; i++) {
                        creature.addItem(new HeldItem(dataIn.readShort()));
                    }
                    creature.id = dataIn.readInt();
                    creature.iconId = dataIn.readShort();
                    creature.name = dataIn.readUTF();
                    creature.note = dataIn.readUTF();
                    items.addElement(creature);
                }
            }
            byte optionCount;
            if ((optionCount = dataIn.readByte()) > 0) {
                options = new String[optionCount];
                optionFlags = new byte[optionCount];
                for (index = 0; index < optionCount; index++) {
                    optionFlags[index] = dataIn.readByte();
                    options[index] = dataIn.readUTF();
                }
            }
            // The friend-list key forces mode 0 even though its rows are creatures, which turns on
            // the sourceList and pendingAction handling in applyList.
            if (key.equals(friendListKey)) {
                listMode = 0;
            }
            getInstance().applyList(listMode, items, (GameScreen) MainGame.currentScreen);
            title = label;
            updateTitle();
            if (MainGame.currentScreen != this) {
                onEnter();
            }
            middleItem = null;
            // A zero or negative option count leaves no middle soft key; otherwise
            // OpenFriendAction receives the key, options, sender id, mask and flags.
            if (optionCount > 0) {
                middleItem = new MenuItem(Strings.ACTION, new OpenFriendAction(this, key, options, senderId, stringMask, optionFlags));
            }
            // The keep flag covers exactly one parse and is cleared at the end whatever the
            // key was.
            if (!keepListMenu) {
                // The friend list gets a whisper command; any other list gets FriendInfoAction for
                // the sender.
                if (key.equals(friendListKey)) {
                    listMenu = new MenuItem(Strings.whisperLabel, 0);
                    if (MainGame.tutorialStep == 0) {
                        rightCommand = listMenu;
                    }
                } else if (!keepListMenu) {
                    listMenu = new MenuItem(Strings.LIST_MENU, new FriendInfoAction(this, senderId, stringMask));
                    if (MainGame.tutorialStep == 0) {
                        rightCommand = listMenu;
                    }
                }
            }
            keepListMenu = false;
            return;
        } catch (IOException ioex) {
            ioex.printStackTrace();
            listMode = oldMode;
            return;
        }
    }

    /**
     * Command 0 opens a Navigator tab for the selected creature and shows Navigator with
     * previousScreen. Command 1 is back: it clears the soft keys and rows, unlocks the touch
     * scroller and enters previousScreen, or the world map when none was recorded.
     */
    public final void onCommand(int command) {
        switch (command) {
            case 0:
                if (selectedIndex >= 0 && selectedIndex < entries.size()) {
                    Creature creature = (Creature) entries.elementAt(selectedIndex);
                    Navigator.getInstance().openTab(creature.id, creature.name);
                    Navigator.getInstance().show(previousScreen);
                    return;
                }
                return;
            case 1:
                rightCommand = null;
                leftItem = null;
                middleItem = null;
                entries = null;
                MainGame.touchScroller.isLocked = false;
                if (previousScreen == null) {
                    WorldMapScreen.getInstance().onEnter();
                    return;
                } else {
                    previousScreen.onEnter();
                    return;
                }
            default:
                return;
        }
    }

    public final void handleAction(int action) {
        switch (action) {
            // Action 50 sends a cancel packet; every other action is ignored.
            case 50:
                PacketWriter.getInstance().sendCancel();
                return;
            default:
                return;
        }
    }

    /**
     * Until a friend list is parsed again, show takes the reset and cancel path.
     */
    public static void clearCache() {
        cache.remove(friendListKey);
        sourceList = null;
    }

    /**
     * Gives classes in the same package read access to the private keep flag.
     */
    static boolean isListMenuKept(FriendList list) {
        return list.keepListMenu;
    }
}
