/*
 * Runs the in-map play screen and its shared state, held in one instance returned by getInstance.
 * It builds the soft-key and icon menus, and each frame it runs tick, update and paint over the
 * scene, the speech bubbles and a queue of sliding messages. Methods such as enterMap,
 * resolveFight, useItem, updateStats and createEffect apply unit, item, fight and effect data to
 * Layout's units and to the local player. Outgoing requests go through OutgoingPackets,
 * ServerSender and MenuController, and often set pending state (pendingAction, pendingMode,
 * selectedIndex) and a waiting indicator that a later method hides. openWorldMap reads a 34 by 26
 * tile file into MapScreen's place list, and enterSelectedPlace turns the chosen place into a map
 * id to enter.
 */
package nothing;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * StringCallback's accept receives typed text and turns it into chat or a whisper to
 * selectedTarget.
 */
public final class WorldMapScreen extends GameScreen implements StringCallback {

    /**
     * Created by getInstance on its first call and returned on every later call.
     */
    private static WorldMapScreen instance;
    /**
     * Set by enterMap and by loadMap to the map being shown.
     */
    public static byte mapType;
    public static byte mapLevel;
    public static Image mapImage;
    public static SpriteSheet stakeSheet;
    /**
     * Built in initMenus, which runs again on every onEnter. enterMap puts it on the left soft key
     * when inputMode is 0.
     */
    public Command2 menuBack;
    /**
     * tick falls back to this on the right soft key in inputMode 0; initMenus puts it on the left
     * soft key in other input modes.
     */
    public Command2 defaultMenu;
    public MenuItem actionButton;
    /**
     * Closes the list built by showItems, where it is always the last row.
     */
    private Command2 closeButton;
    /**
     * Carries numeric command 2, which onCommand answers by requesting details for selectedTarget.
     * tick shows it only for some targets.
     */
    private Command2 helpButton;

    /**
     * The menus are rebuilt before the base class enters, so their labels follow the current
     * softKeysEnabled and inputMode.
     */
    public final void onEnter() {
        initMenus();
        super.onEnter();
    }

    public static WorldMapScreen getInstance() {
        if (instance == null) {
            instance = new WorldMapScreen();
        }
        return instance;
    }

    /**
     * Rebuilds every command object, so any earlier reference to menuBack, defaultMenu and the
     * rest becomes stale after onEnter.
     */
    public final void initMenus() {
        menuBack = new Command2(CommandType.menuLabel, new RepaintAction(this));
        // The instance is fetched before the static createSpriteItem is used, the same order
        // showTabs keeps.
        IconMenu.getInstance();
        actionButton = IconMenu.createSpriteItem(CommandType.actionLabel, new ResetAction(), 15);

        // The label is empty when soft keys are off, okLabel in inputMode 0, and menuLabel in any
        // other input mode.
        defaultMenu = new Command2(MainGame.softKeysEnabled ? (MainGame.inputMode == 0 ? CommandType.okLabel : CommandType.menuLabel) : "", new MenuBuilderAction());
        // Only in non-zero input modes does defaultMenu take the left slot; in mode 0, tick offers
        // it on the right when nothing else is there.
        if (MainGame.inputMode > 0) {
            leftItem = defaultMenu;
        }

        closeButton = new Command2(CommandType.closeLabel, new FlushAction(this));
        helpButton = new Command2(CommandType.helpLabel, 2);
    }

    /**
     * Builds the menus once here; onEnter builds them again on each entry.
     */
    public WorldMapScreen() {
        initMenus();
    }

    /**
     * -1 means no pending request. requestAction refuses new work while this holds a value, and
     * goBack clears it.
     */
    public static byte pendingAction = -1;

    /**
     * Clears both pending markers before leaving, so requestAction and showTeamSelect2 start
     * fresh. In gameState 8 the world map opens locally; otherwise screen 8 is requested and the
     * waiting indicator stays up until something hides it.
     */
    public final void goBack() {
        MainGame.showWaiting();
        pendingAction = -1;
        pendingMode = -1;
        if (GameMidlet.gameState == 8) {
            openWorldMap();
        } else {
            MenuController.getInstance().requestScreen(8);
        }
    }

    /**
     * Casts the current screen, so it must be a GameScreen when this is called.
     */
    protected static void showCurrentScreen() {
        Navigator.getInstance().show((GameScreen) MainGame.currentScreen);
    }

    /**
     * Kind 100 with data -1 sends resolveFight down its case 100 path: both idle creatures get
     * action -2 and delay -1, and snapPending is left alone because data is -1.
     */
    protected final void startBattle() {
        if (selectedTarget == null) {
            return;
        }
        // The player is marked busy before the fight is resolved, even when resolveFight later
        // drops the request because a creature is missing or not idle.
        GameMidlet.player.busy = true;
        resolveFight(1, GameMidlet.player.id, selectedTarget.id, 100, -1);
    }

    /**
     * The unit the player has picked, or null. Most target actions below return early or do
     * nothing while it is null, and enterMap clears it.
     */
    public static Creature selectedTarget;
    /** Drawn above the unit in focus. */
    public static Image targetMarker;

    /** Opens server page tab (tiles 57 to 64 of the tall maps, and the menu's tab strip). */
    public static void openTab(byte tab) {
        MainGame.resetInput();
        MenuController.getInstance().showPage((short) tab);
    }

    /** Travels to place index of the world map (tiles 72 to 75). */
    public static void openMapIndex(int index) {
        // refreshPosition reports the player's position first, which only goes out in gameState 9
        // or 11. The index then goes through enterSelectedPlace's table, so index 2 enters map 20.
        MainGame.resetInput();
        refreshPosition();
        MapScreen.getInstance().selectedIndex = index;
        getInstance().enterSelectedPlace();
    }

    /** Shows the notice text, then opens server page page. */
    public final void showNotice(String text, int page) {
        MainGame.resetInput();
        // The message is shown first and the page is requested right after, so both appear without
        // waiting for the message to close.
        MainGame.showMessage(text);
        MenuController.getInstance().showPage((short) page);
    }

    /**
     * Opens a trade with the selected player: the server answers -47 with the player's items that
     * can change hands (the trade tab, whose give offers one to that player: -113 mode 1).
     */
    public final void tradeWithTarget() {
        if (selectedTarget != null) {
            MainGame.showBusy(CommandType.requestText);
            // An empty list is set before the request so showTrade has a list to build rows from
            // until setUnitList replaces it with the reply.
            GameMidlet.tradeItems = new Vector();
            BasePacketHandler writer = OutgoingPackets.getInstance();
            writer.beginPacket((byte) -47); // -47 C->S: int targetId (trade request)
            writer.writeInt(selectedTarget.id);
            writer.send();
        }
    }

    /** Walks the player to the selected player. */
    public static void followTarget() {
        // Only an idle player (action 0) starts following. Action -5 marks the walk, and the goal
        // is the target's position at the time of the call.
        if (selectedTarget != null && GameMidlet.player.action == 0) {
            GameMidlet.player.action = -5;
            GameMidlet.player.setTarget(selectedTarget.x, selectedTarget.y);
        }
    }
    /** NPC entries of the target menu (MenuEntry; kind 1 are offered). */
    public static Vector entries = new Vector();

    public static void sendSelected() {
        if (selectedTarget != null) {
            // Sends invite kind 0 for the selected unit; nothing is sent without a target.
            OutgoingPackets.getInstance().sendGameInvite(0, selectedTarget.id);
        }
    }

    /**
     * The waiting indicator is hidden first, so it goes away even when the unit is not found or
     * the option is neither 0 nor 1.
     */
    public static void chooseOption(byte option, int unitId) {
        MainGame.hideWaiting();
        Actor actor = Layout.findCreature(unitId);
        if (actor == null) {
            return;
        }

        if (option == 0) {
            // Option 0 asks for confirmation with the unit's name between confirmPrefix and
            // confirmSuffix. UnitConfirmAction carries the id for the follow-up.
            MainGame.showConfirm(new StringBuffer(String.valueOf(CommandType.confirmPrefix)).append(actor.name).append(". ").append(CommandType.confirmSuffix).toString(),
                    new UnitConfirmAction(unitId));
        } else if (option == 1) {
            // Option 1 stores the unit id in the static selectedIndex before requesting screen 11,
            // and leaves the waiting indicator on for that request.
            selectedIndex = unitId;
            MenuController.getInstance().requestScreen(11);
            MainGame.showWaiting();
        }
    }

    /**
     * Reads selectedTarget without a check, so a target must be selected before this runs.
     */
    protected final void showInfo() {
        Navigator.getInstance().openTab(selectedTarget.id, selectedTarget.name);
        Navigator.getInstance().show(this);
    }

    protected final void showSkills() {
        if (selectedTarget == null) {
            return;
        }

        // The rows are the gifts (the catalog's category 3) a row buys for the target (58); the two
        // buttons below them challenge the target to a duel for a stake (59).
        Vector skills = new Vector();
        // The filter keeps catalog order, so row i is the i-th category 3 item and its
        // SelectableItem gets index i.
        for (int k = 0; k < Effects.items.length; k++) if (Effects.items[k].category == 3) skills.addElement(Effects.items[k]);
        Vector rows = new Vector();
        for (int i = 0; i < skills.size(); i++) {
            ItemDef itemDef = (ItemDef) skills.elementAt(i);
            rows.addElement(new SelectableItem(CommandType.versusText, new DialogAction(itemDef), itemDef, i));
        }
        // the rows come before the stake buttons (ItemButton counts them)
        Session.getInstance().giftRows = skills;

        Hud.getInstance().onEnter();
        Hud.getInstance().setTabs(new String[]{CommandType.skillsTitle}, new Vector[]{rows}, null);

        // Both buttons share these display strings and the kinds array. kinds holds 0 at index 0
        // and 102 at index 1, and each button's ByteIndexAction gets its own index into it.
        String[] amounts = {"10.000", "2.000"};
        byte[] kinds = new byte[2];
        kinds[1] = 102;
        for (int i = 0; i < 2; i++) {
            ItemButton itemButton = new ItemButton(CommandType.okLabel, new ByteIndexAction(i, kinds), i, amounts);
            // The buttons are added to the tab selected by setTabs just above, after the gift
            // rows, so their positions follow the rows.
            Hud.getInstance().tabItems[Hud.currentTab].addElement(itemButton);
        }

        Hud.getInstance().loadTab();
    }

    /**
     * Bubble objects: tick updates each one, paintOverlay draws them after the world, removeUnit
     * drops a leaving unit's bubble, and enterMap empties the list when the map is rebuilt around
     * the player.
     */
    public static Vector widgets = new Vector();

    protected final void showItems() {
        Vector items = new Vector();
        short[] values = null;
        // On level 25, or with no itemList, values stays null and the menu holds only the close
        // row.
        if (Layout.levelId != 25 && itemList != null && itemList.size() > 0) {
            values = new short[itemList.size()];
            for (int i = 0; i < itemList.size(); i++) {
                RoomInfo roomInfo = (RoomInfo) itemList.elementAt(i);
                // Each RoomInfo value is narrowed to a short for the menu's value column, at the
                // same index as its row.
                values[i] = (short) roomInfo.value;
                items.addElement(new MenuItem(roomInfo.label, new SelectItemAction(i)));
            }
        }

        items.addElement(closeButton);
        MainGame.menu.show(items, values);
    }

    /**
     * Applies the state locally first and sends the raw mode. setState below sends actions offset
     * by 100, so the two stay apart on the same channel.
     */
    public static void setMode(byte mode) {
        GameMidlet.player.setState(mode);
        ServerSender.getInstance().sendLevel(mode);
    }

    /**
     * The action is sent as state + 100: action 3 goes out as 103. applyEffect reverses this for
     * other units, where 103 becomes setAction(3) and anything under 100 becomes setState.
     */
    public static void setState(int state) {
        GameMidlet.player.setAction(state);
        GameMidlet.player.lastAction = GameMidlet.player.action;
        // lastAction and frame are reset so the new action's animation starts from its first
        // frame.
        GameMidlet.player.frame = 0;
        ServerSender.getInstance().sendLevel(state + 100);
    }
    static byte[] tierValues = {10, 4, 3, 5};

    /**
     * effect is a byte, so only actions 0 to 27 (100 to 127) can arrive through this path. Unknown
     * unit ids are ignored.
     */
    public static void applyEffect(int targetId, byte effect) {
        Creature creature = Layout.findCreature(targetId);
        if (creature != null) {
            if (effect >= 100) {
                creature.setAction(effect - 100);
                creature.lastAction = creature.action;
                creature.frame = 0;
            } else {
                creature.setState(effect);
            }
        }
    }

    /**
     * Four icons, one per tabLabels entry. Icon i uses sprite i + 7 (7 to 10) and a TabAction for
     * index i.
     */
    protected final void showTabs() {
        Vector items = new Vector();
        for (int i = 0; i < 4; i++) {
            IconMenu.getInstance();
            items.addElement(IconMenu.createSpriteItem(CommandType.tabLabels[i], new TabAction(i), i + 7));
        }

        IconMenu.getInstance().setItems(items);
    }

    /**
     * Nine unlabeled cards for ids 4 to 12. Each action gets its index and the whole array to look
     * up its id.
     */
    protected final void showCards() {
        byte[] cardIds = {4, 5, 6, 7, 8, 9, 10, 11, 12};
        Vector items = new Vector();
        for (int i = 0; i < cardIds.length; i++) {
            items.addElement(new CardItem("", new SetIndexedModeAction(i, cardIds), cardIds, i));
        }

        IconMenu.getInstance().setItems(items);
    }

    /**
     * Per-frame logic: scene update, soft-key labels for the focused unit, bubble updates and the
     * message queue countdown.
     */
    public final void tick() {
        MainGame.scene.update();
        if (MainGame.inputMode == 0) {
            if (Layout.target != null) {
                // The help key appears only when a unit is focused, selectedTarget is set, the
                // focused sprite's flags are not 5 and the target id is above 2000000000.
                if (selectedTarget != null && Layout.target.flags != 5 && selectedTarget.id > 2000000000) {
                    rightCommand = helpButton;
                } else {
                    rightCommand = null;
                }
                middleItem = Layout.exitCommand;
                // The centre key reuses Layout.exitCommand and relabels it with the focused
                // creature's name, cut to eight characters: a name such as "Wanderlust1" becomes
                // "Wanderlu..".
                if (Layout.target.flags == 0) {
                    middleItem.label = ((Creature) Layout.target).name;
                    if (middleItem.label.length() > 8) {
                        middleItem.label = new StringBuffer(String.valueOf(middleItem.label.substring(0, 8))).append("..").toString();
                    }
                }
            }
        }
        // Once focus is lost, the centre key is dropped only if it still holds exitCommand, and
        // the right key is cleared along with it.
        if (Layout.target == null && middleItem == Layout.exitCommand) {
            middleItem = null;
            rightCommand = null;
        }

        // In inputMode 0 the right key is never left empty: with no help key it falls back to
        // defaultMenu.
        if (rightCommand == null && MainGame.inputMode == 0) {
            rightCommand = defaultMenu;
        }

        if (widgets.size() > 0) {
            for (int i = 0; i < widgets.size(); i++) {
                ((Bubble) widgets.elementAt(i)).update();
            }
        }

        // Each message stays for messageDelay ticks (60). When the timer hits zero the head is
        // removed, and the timer restarts only if another message waits, so a queue of three lasts
        // 180 ticks.
        if (messageTimer > 0) {
            messageTimer--;
            if (messageTimer == 0) {
                if (messageQueue.size() > 0) {
                    messageQueue.removeElementAt(0);
                }
                if (messageQueue.size() > 0) {
                    messageTimer = messageDelay;
                }
            }
        }
    }

    /**
     * Input for the frame: a profile request on a hit at the top edge, the base class, scene taps,
     * then walking into special tiles, before the player's own key handling.
     */
    public final void update() {
        // A pending request is taken only when the hit test over the strip (0, 0, screenWidth, 0)
        // passes, and the flag is cleared so the profile is requested once.
        if (MainGame.requestPending && MainGame.hitTest(0, 0, MainGame.screenWidth, 0)) {
            MainGame.requestPending = false;
            MenuController.getInstance().requestProfile(GameMidlet.player.id);
        }

        super.update();
        MainGame.scene.onTap();
        // A direction key pressed towards a door, exit, shop or sign uses that tile (before
        // handleInput takes this frame's presses).
        Creature player = GameMidlet.player;
        if (player.action == 0 && player.state != -1 && (MainGame.keyPressed[2] || MainGame.keyPressed[4] || MainGame.keyPressed[6] || MainGame.keyPressed[8])) {
            // Probes half a tile from the player toward the pressed key. Left wins over right and
            // up over down, so with tileSize 16 and keys 4 and 8 held the probe is at (x - 8, y +
            // 8).
            int tx = player.x + (MainGame.keyPressed[4] ? -Layout.tileSize / 2 : MainGame.keyPressed[6] ? Layout.tileSize / 2 : 0);
            int ty = player.y + (MainGame.keyPressed[2] ? -Layout.tileSize / 2 : MainGame.keyPressed[8] ? Layout.tileSize / 2 : 0);
            int tile = Layout.tileAt(tx, ty);
            // Tiles 80, 88 and -2 are never tapped this way.
            if (tile != 80 && tile != 88 && tile != -2) {
                MainGame.scene.onTap(tx, ty);
            }
        }
        GameMidlet.player.handleInput();
    }

    /**
     * The timer starts only when no message is showing; a message added during another waits its
     * turn in the queue.
     */
    private void addMessage(String message) {
        messageQueue.addElement(message);
        if (messageTimer == 0) {
            messageTimer = messageDelay;
        }
    }

    /**
     * The world is painted before the base class paints on top of it, and RenderHook runs last,
     * over both.
     */
    public final void paint(Graphics graphics) {
        paintOverlay(graphics);
        super.paint(graphics);
        RenderHook.run();
    }

    /**
     * Layers from back to front: world, bubbles, header texts on some levels, units, then the head
     * of the message queue.
     */
    public final void paintOverlay(Graphics graphics) {
        MainGame.resetClip(graphics);
        MainGame.scene.renderWorld(graphics);
        if (widgets.size() > 0) {
            for (int i = 0; i < widgets.size(); i++) {
                Object widget = widgets.elementAt(i);
                ((Bubble) widget).paint(graphics);
            }

        }

        if (Layout.levelId == 10 || Layout.levelId == 19 || (Layout.loadedKind != -1 && Layout.hasHiddenTile)) {
            for (int i = 0; i < CommandType.headerTexts.length; i++) {
                // Header i is centred at (227 + 72i) scaled: at scale 1 that gives x 227, 299 and
                // so on, at y 60.
                MainGame.smallFont.drawString(graphics, CommandType.headerTexts[i], (131 + i * 72 + 48 + 48) * Dimensions.scale, 60 * Dimensions.scale, 2);
            }
        }

        MainGame.scene.renderUnits(graphics);

        MainGame.resetClip(graphics);
        if (messageQueue.size() != 0) {
            String message = (String) messageQueue.elementAt(0);
            int delta;
            // delta is the number of ticks the current message has been shown, capped at 10.
            if ((delta = messageDelay - messageTimer) > 10) {
                delta = 10;
            }
            int x = MainGame.screenWidth;
            // Halving the screen width once per tick makes the message slide in from the right
            // edge: width 240 gives x 240, 120, 60 ... and reaches 0 by tick 8, so the text ends
            // at x 3.
            for (int i = 0; i < delta; i++) {
                x >>= 1;
            }

            MainGame.largeFont.drawString(graphics, message, x + 3, 2, 0);
        }

        MainGame.resetClip(graphics);
    }

    /**
     * Command 0 opens the item list. Command 2 comes from helpButton. Command 52 is the code
     * enterMap passes with the map-unavailable message.
     */
    public final void onCommand(int command) {
        switch (command) {
            case 0:
                showItems();
                break;
            case 2:
                MenuController.getInstance().requestDetails(selectedTarget.id);
                break;
            case 52:
                // Only when MapScreen is current and the level is -1 (the world map, set by
                // openWorldMap) is screen 8 requested again.
                if (MainGame.currentScreen == MapScreen.instance) {
                    if (Layout.levelId == -1) {
                        MainGame.showWaiting();
                        MenuController.getInstance().requestScreen(8);
                    }
                }
                break;
        }
    }

    /**
     * Level -1 means the map cannot be entered: only the message with code 52 is shown and nothing
     * else changes.
     */
    public final void enterMap(byte mapTypeArg, byte level, short x, short y, Vector units) {
        if (level == -1) {
            MainGame.showMessage(CommandType.mapUnavailableText, 52);
            return;
        }

        Assets.load(mapTypeArg);

        MainGame.prepareMap();
        mapType = mapTypeArg;
        mapLevel = level;
        selectedTarget = null;
        Layout.target = null;
        // Any target and action is reset before the scene is rebuilt, so the player enters idle.
        GameMidlet.player.action = 0;
        // When re-entering the same map, the sprite lists are rebuilt around the player instead of
        // reloading the scene. Maps 14, 15 and 16 are always reloaded unless loadedKind is set.
        if (mapTypeArg == Layout.levelId && (Layout.loadedKind != -1 || (Layout.levelId != 14 && Layout.levelId != 15 && Layout.levelId != 16))) {
            widgets.removeAllElements();
            Layout.units.removeAllElements();
            Layout.particles.removeAllElements();
            Layout.spawnUnit(GameMidlet.player);
            // mapState moves from 0 to 1 here; any other value is left as it is.
            if (MainGame.mapState == 0) {
                MainGame.mapState = 1;
            }
        } else {
            // The given x and y are applied only on a map change. A reload of maps 14 to 16 keeps
            // the player where they stood.
            GameMidlet.player.snapPending = false;
            if (mapTypeArg != Layout.levelId) {
                GameMidlet.player.x = x;
                GameMidlet.player.y = y;
            }
            // The scene's level numbers are one above the map type, so map type 9 loads level 10.
            MainGame.scene.loadLevel(mapTypeArg + 1);
        }

        MainGame.canvas.reset();
        if (MainGame.currentScreen != this) {
            // displayMode 0 enters this screen; any other mode is set to 2 and enters AltMapScreen
            // instead.
            if (LevelSelectScreen.displayMode == 0) {
                getInstance().onEnter();
            } else {
                LevelSelectScreen.displayMode = 2;
                AltMapScreen.getInstance().onEnter();
            }
        }

        for (int i = 0; i < units.size(); i++) {
            BaseSprite unit;
            // Creatures (flags 0) start standing: their goal is set to where they are and their
            // facing is saved. Movers (flags 5) are added as they are, and units with other flags
            // are skipped.
            if ((unit = (BaseSprite) units.elementAt(i)).flags == 0) {
                Creature creature = (Creature) unit;
                creature.targetX = creature.x;
                creature.targetY = creature.y;
                creature.savedFacing = creature.facing;
                creature.sortItems();
                // The local player was already spawned or kept by the scene, so its own entry in
                // the list is not added a second time.
                if (creature.id != GameMidlet.player.id) {
                    applyAppearance(creature);
                    Layout.spawnUnit(creature);
                }
            } else if (unit.flags == 5) {
                Mover effect = (Mover) unit;
                effect.targetX = effect.x;
                effect.targetY = effect.y;
                Layout.units.addElement(effect);
            }
        }

        // A pending spawn point is reported as the new position. Otherwise the player is moved
        // down by one and the current position is reported.
        if (SpawnInfo.pending) {
            moveTo(SpawnInfo.position.x, SpawnInfo.position.y, GameMidlet.player.facing);
        } else {
            GameMidlet.player.y++;
            refreshPosition();
        }

        // The player's action is 0 here, so this sends 100 and resets the local animation.
        setState(GameMidlet.player.action);
        if (Layout.levelId == 10) {
            Camera.getInstance().reset();
        }

        if (MainGame.inputMode == 0) {
            leftItem = menuBack;
        }

        // Cleared once more after spawning, in case a target was picked while units were added.
        selectedTarget = null;
        // On level 25 the waiting indicator stays up.
        if (Layout.levelId != 25) {
            MainGame.hideWaiting();
        }
        MainGame.canvas.sizeChanged(0, 0);
    }
    public static int selectedIndex = -1;

    /**
     * The mode is stored after the screen request. showTeamSelect2 reads it, and goBack clears it.
     */
    public static void openModeSelect(int mode) {
        MainGame.showWaiting();
        refreshPosition();
        MenuController.getInstance().requestScreen(3);
        pendingMode = (byte) mode;
    }

    public static void requestMap10() {
        OutgoingPackets.getInstance().sendEnterMap(10, -1);
    }

    /**
     * Maps pendingMode to a mode index: 0 gives 21, or 3 while an event is active; 1 gives 22, or
     * 7 during an event; 2 gives 1; 3 gives 5. Any other value, including -1, sends 0.
     */
    public static void showTeamSelect2() {
        int index = 0;
        switch (pendingMode) {
            case 0:
                if (LevelSelectScreen.eventActive) {
                    index = 3;
                    break;
                }

                index = 21;
                break;
            case 1:
                if (LevelSelectScreen.eventActive) {
                    index = 7;
                    break;
                }

                index = 22;
                break;
            case 2:
                index = 1;
                break;
            case 3:
                index = 5;
                break;
        }
        MenuController.getInstance().requestMode(index);
    }

    /**
     * Only one action can be pending: a second call before goBack clears pendingAction does
     * nothing, not even show the waiting indicator.
     */
    public static void requestAction(byte pending) {
        if (pendingAction != -1) {
            return;
        }

        refreshPosition();
        MainGame.showWaiting();
        pendingAction = pending;
        MenuController.getInstance().requestScreen(8);
    }

    /**
     * Callers pass the player's facing as the third argument. The new position is set as the goal
     * locally before it is sent.
     */
    public static void moveTo(int x, int y, int speed) {
        // Moves are applied and sent only while GameMidlet.gameState is 9 or 11; in other states the
        // call does nothing.
        if (GameMidlet.gameState != 9 && GameMidlet.gameState != 11) {
            return;
        }
        GameMidlet.player.targetX = x;
        GameMidlet.player.targetY = y;
        OutgoingPackets.getInstance().sendMove(x, y, speed);
    }

    public static void refreshPosition() {
        moveTo(GameMidlet.player.x, GameMidlet.player.y, GameMidlet.player.facing);
    }

    /**
     * Own moves are ignored. For other units each point is queued with its event type, and
     * pathIndex -1 resets path following.
     */
    public static void addEvent(int targetId, int x, int y, int eventType) {
        Creature creature = Layout.findCreature(targetId);
        if (targetId == GameMidlet.player.id) {
            return;
        }
        if (creature != null) {
            // A unit marked by relocate or resolveFight jumps to the first point instead of
            // walking, but only while idle, and the mark is used up.
            if (creature.snapPending && creature.action == 0) {
                creature.snapPending = false;
                creature.teleport(x, y);
            }
            creature.pathIndex = -1;
            creature.waypoints.addElement(new Point(x, y, eventType));
        }
    }

    /**
     * A unit placed through here starts on the player's spot with snapPending set, so its first
     * addEvent teleports it to its real place. Any older copy with the same id is replaced.
     */
    public final void relocate(Creature creature) {
        creature.x = GameMidlet.player.x;
        creature.y = GameMidlet.player.y;
        applyAppearance(creature);
        creature.sortItems();
        creature.snapPending = true;
        Creature existing;
        if ((existing = Layout.findCreature(creature.id)) != null) {
            Layout.units.removeElement(existing);
        }
        Layout.spawnUnit(creature);
    }

    /**
     * Appearance comes from the item the unit holds in equipment slot 50. Without such an item the
     * old value stays.
     */
    private static void applyAppearance(Creature creature) {
        ItemDef equipment;
        if ((equipment = Effects.findEquipment(creature.items, 50)) != null) {
            creature.appearance = equipment.value;
        }
    }

    /**
     * The creature stays in Layout.units: it is reset and marked despawnable, and only its bubble
     * is taken out of widgets here.
     */
    public static void removeUnit(int unitId) {
        Creature creature;
        if ((creature = Layout.findCreature(unitId)) != null) {
            creature.reset();
            creature.despawnable = true;
            Bubble bubble;
            if ((bubble = CodeEntryScreen.findBubble(unitId)) != null) {
                widgets.removeElement(bubble);
            }
        }
    }

    /**
     * KeyHandler sees the key before the base class does.
     */
    public final void onKey(int i) {
        KeyHandler.getInstance().handleKey(i, this);
        super.onKey(i);
    }

    /**
     * Blank text is dropped.
     */
    public final void accept(String text) {
        if (text.trim().equals("")) {
            return;
        }

        // This check runs first, so any text containing "dmw" goes only as a whisper to the target
        // and is dropped when there is none.
        if (text.indexOf("dmw") != -1) {
            if (selectedTarget != null) {
                MenuController.getInstance().sendWhisper(selectedTarget.id, text);
            }
        } else if (text.indexOf("ptw") == 0 && selectedTarget != null) {
            // Text starting with "ptw" quotes the target's bubble lines: "ptw hi" with lines "a"
            // and "b" is whispered as "ptw hi ( a b).". Without bubble lines it goes to open chat.
            if (selectedTarget.bubble != null && selectedTarget.bubble.lines != null) {
                String quoted = new StringBuffer(String.valueOf(text)).append(" (").toString();
                for (int i = 0; i < selectedTarget.bubble.lines.length; i++) {
                    quoted = new StringBuffer(String.valueOf(quoted)).append(" ").append(selectedTarget.bubble.lines[i]).toString();
                }

                String message = new StringBuffer(String.valueOf(quoted)).append(").").toString();
                MenuController.getInstance().sendWhisper(selectedTarget.id, message);
                return;
            }

            OutgoingPackets.getInstance().sendChat(text);
        } else {
            OutgoingPackets.getInstance().sendChat(text);
        }
    }

    /**
     * Nothing is shown on levels 24 and 53. The bubble is reused when there is one, so only the
     * latest text shows, with duration 200.
     */
    public static void showMessage(int unitId, String text) {
        if (Layout.levelId == 24 || Layout.levelId == 53) {
            return;
        }

        Actor actor;
        if ((actor = Layout.findCreature(unitId)) != null) {
            if (actor.bubble == null) {
                // Ids of 2000000000 and above get bubble style 1; lower ids get style 0.
                actor.bubble = new Tooltip(200, text, (byte) (unitId >= 2000000000 ? 1 : 0));
            } else {
                actor.bubble.setText(200, text);
            }

            // Only ids below 2000000000 are also logged to the system tab, as "name: text".
            if (unitId < 2000000000) {
                String message = new StringBuffer().append(actor.name).append(": ").append(text).toString();
                Navigator.getInstance().systemTab.addText(message);
            }
        }
    }

    /**
     * Sends challenge kind 101, and only while the target is idle.
     */
    protected static void surrender() {
        if (selectedTarget == null || selectedTarget.action != 0) {
            return;
        }
        OutgoingPackets.getInstance().sendChallenge(selectedTarget.id, 101);
    }

    public static void showTradeDialog(int itemId) {
        if (selectedTarget == null) {
            return;
        }
        // The item's two prices go to the purchase dialog, and the definition is kept in both
        // answer commands.
        ItemDef equipment = Effects.getDef((short) itemId);
        MainGame.askPurchase(equipment.prices[0], equipment.prices[1], new TrainCommand(equipment), new CancelCommand(equipment), null);
    }

    /**
     * Sends the kind as given and reads selectedTarget without a check.
     */
    protected static void sendChoice(int kind) {
        OutgoingPackets.getInstance().sendChallenge(selectedTarget.id, kind);
    }

    public final void onResult(int playerA, int playerB, int kind, String text, int data) {
        // Kind -1 carries an error: only the text is shown.
        if (kind == -1) {
            MainGame.showMessage(text);
            return;
        }

        resolveFight(1, playerA, playerB, kind, data);
    }

    public final void onResultDetailed(int playerA, int playerB, int kind, String text, int data, int subKind) {
        if (kind == -1) {
            MainGame.showMessage(text);
            return;
        }

        // Money (subKind 1) or stats[2] (subKind 2) is updated only when the local player is side
        // A. The fight then runs as an item hand-over, with kind as the item id.
        if (playerA == GameMidlet.player.id) {
            if (subKind == 1) {
                GameMidlet.player.setMoney(data);
            } else if (subKind == 2) {
                GameMidlet.player.stats[2] = data;
            }
        }

        resolveFight(0, playerA, playerB, kind, 0);
    }

    /**
     * battleType 1 is a fight chosen by kind; 0 is handing item kind from A to B. Missing or busy
     * creatures end it silently.
     */
    private void resolveFight(int battleType, int playerA, int playerB, int kind, int data) {
        Creature creatureA = Layout.findCreature(playerA);
        Creature creatureB = Layout.findCreature(playerB);
        if (creatureA == null || creatureB == null) {
            return;
        }

        // A fight starts only if both creatures are idle (action 0). Otherwise the request is
        // dropped without any message.
        if (creatureA.action != 0 || creatureB.action != 0) {
            return;
        }

        // Both sides store the attacker's id in ownerId and the defender's id in targetId.
        creatureA.targetId = creatureB.id;
        creatureA.ownerId = creatureA.id;
        creatureB.ownerId = creatureA.id;
        creatureB.targetId = creatureB.id;
        // The local attacker walks to 15 units beside the defender, on its own side: at x 100
        // against a defender at 140 the goal is 125. The goal is also reported through moveTo.
        if (playerA == GameMidlet.player.id) {
            GameMidlet.player.targetY = creatureB.y;
            int x;
            if (GameMidlet.player.x < creatureB.x) {
                x = creatureB.x - 15;
            } else {
                x = creatureB.x + 15;
            }
            GameMidlet.player.targetX = x;
            moveTo(x, creatureB.y, GameMidlet.player.facing);
        }

        // The local defender stays in place and reports facing opposite to the attacker:
        // FACING_LEFT when A faces 0, otherwise 0.
        if (playerB == GameMidlet.player.id) {
            moveTo(GameMidlet.player.x, GameMidlet.player.y, creatureA.facing == 0 ? (int) Actor.FACING_LEFT : 0);
        }

        if (battleType == 1) {
            creatureB.pathIndex = -1;
            switch (kind) {
                case 0:
                    creatureA.action = -3;
                    creatureB.action = -3;
                    addMessage(new StringBuffer(String.valueOf(creatureA.name)).append(" ").append(CommandType.defeatedText).append(creatureB.name).toString());
                    break;
                case 100:
                    if (creatureB.action != -2) {
                        creatureB.action = -2;
                    }
                    if (creatureA.action != -2) {
                        creatureA.action = -2;
                    }
                    // data -1, as sent by startBattle, leaves snapPending unchanged. Any other
                    // value marks both creatures so their next addEvent teleports them.
                    if (data != -1) {
                        creatureA.snapPending = true;
                        creatureB.snapPending = true;
                    }
                    // data is narrowed to a short and both creatures get the same delay.
                    creatureB.delay = (short) data;
                    creatureA.delay = creatureB.delay;
                    break;
                case 101:
                    creatureA.action = 12;
                    creatureB.action = 12;
                    creatureB.delay = (short) data;
                    creatureA.delay = creatureB.delay;
                    break;
                case 102:
                    creatureA.action = 12;
                    creatureB.action = 12;
                    creatureB.delay = (short) data;
                    creatureA.delay = creatureB.delay;
                    // Kind 102 queues a "name versusText name" message; kind 0 queues the defeat
                    // message instead. Kinds other than 0, 100, 101 and 102 leave both idle but
                    // keep the ids and moves set above.
                    addMessage(new StringBuffer(String.valueOf(creatureA.name)).append(" ").append(CommandType.versusText).append(" ").append(creatureB.name).toString());
                    break;
            }

        } else {
            // The giver (8) walks up; the receiver (9) ends the exchange when they meet and gets the
            // item (Creature, case 9).
            creatureA.action = 8;
            creatureB.action = 9;
            creatureB.pathIndex = -1;
            // The item id is stored on the receiver, where applyUsedItem reads it.
            creatureB.usedItemId = kind;
            ItemDef itemDef = Effects.getDef((short) kind);
            addMessage(new StringBuffer(String.valueOf(creatureA.name)).append(" ").append(CommandType.usesText).append(" ").append(itemDef.name).append(" ").append(CommandType.onText).append(" ").append(creatureB.name).toString());
        }
        // The animation restarts for both sides with their new actions.
        creatureB.lastAction = creatureB.action;
        creatureB.frame = 0;
        creatureA.lastAction = creatureA.action;
        creatureA.frame = 0;
    }

    /**
     * The received item replaces whatever the creature holds of the same item type. If it holds
     * none, the item is added and the list sorted.
     */
    public static void applyUsedItem(Creature creature) {
        ItemDef itemDef = Effects.getDef((short) creature.usedItemId);
        HeldItem item;
        if ((item = Effects.findSlot(itemDef.itemType, creature.items)) == null) {
            creature.addItem(new HeldItem((short) creature.usedItemId));
            creature.sortItems();
        } else {
            item.itemId = (short) creature.usedItemId;
        }
    }

    public static void notifyDefeat(Creature creature) {
        if (creature == null) {
            return;
        }

        // Sends the unit id and shows requestText, the name and acceptLabel as one line.
        OutgoingPackets.getInstance().sendId(creature.id);
        MainGame.showMessage(new StringBuffer(String.valueOf(CommandType.requestText)).append(" ").append(creature.name).append("  ").append(CommandType.acceptLabel).toString());
    }

    /**
     * Adds an unread invite tab with accept and decline commands for the creature.
     */
    public final void showConfirm(Creature creature, String text) {
        ChatLog dialog;
        (dialog = new ChatLog(CommandType.inviteTitle, -2, new MenuItem(CommandType.acceptLabel, new AcceptInviteAction(creature)),
                new Command2(CommandType.declineLabel, new DeclineInviteAction(creature)),
                false)).addText(text);
        Navigator navigator = Navigator.getInstance();
        dialog.unread = true;
        navigator.addTab(dialog);
        // The pending count goes up only when the invite arrives while Navigator is not on screen.
        if (MainGame.currentScreen != Navigator.getInstance()) {
            GameScreen.pendingCount++;
        }
    }

    public static void showMessageIf(boolean clearFriends, String text) {
        // The friend cache is cleared only when asked, before the text is shown.
        if (clearFriends) {
            FriendList.getInstance();
            FriendList.clearCache();
        }

        MainGame.showMessage(text);
    }

    protected static void sendRecall() {
        if (selectedTarget != null) {
            MainGame.showBusy(CommandType.requestText);
            // The stats request shows busy text. updateStats hides it when the stats of a unit
            // other than the player come in.
            OutgoingPackets.getInstance().requestStats(selectedTarget.id);
        }
    }

    public static void removeItem(int targetId, int itemId) {
        // The local player's items are left alone. Ids or items that are not found are ignored.
        if (targetId == GameMidlet.player.id) {
            return;
        }
        Creature creature;
        HeldItem item;
        if ((creature = Layout.findCreature(targetId)) != null && (item = Effects.findItem(creature.items, itemId)) != null) {
            creature.items.removeElement(item);
        }
    }

    public final void drawMatrix(int[] matrix) {
        ButtonGrid grid = ButtonGrid.getInstance();
        // values is set before configure, which reads its length for the content height.
        grid.values = matrix;
        // The view is centred: with cellSize 20, 5 columns, 4 rows and centerX 120, x = 120 - 110
        // / 2 + 4 = 69 and y = centerY - 40. In inputMode 0 the visible height is 30 less.
        MainGame.touchScroller.configure(MainGame.centerX - (grid.cellSize * grid.columns + 10) / 2 + 4, MainGame.centerY - (grid.cellSize * grid.rows) / 2, grid.cellSize, grid.cellSize, grid.columns * grid.cellSize, (grid.values.length / grid.columns) * grid.cellSize, grid.cellSize * grid.columns, grid.cellSize * grid.rows - (MainGame.inputMode == 0 ? 30 : 0), matrix.length);
        ButtonGrid.getInstance().open(this);
    }

    /**
     * The reply list replaces the empty one set by tradeWithTarget, and the trade tabs are
     * rebuilt.
     */
    public final void setUnitList(Vector items) {
        // the trade list has come: the request's busy text goes
        MainGame.hideWaiting();
        GameMidlet.tradeItems = items;
        showTrade();
    }

    /**
     * Item type -1 is a pet, toggled on or off. Any other item is removed if held and equipped if
     * not.
     */
    public static void useItem(int unitId, short itemId) {
        Creature creature;
        if ((creature = Layout.findCreature(unitId)) == null) {
            return;
        }

        ItemDef itemDef = Effects.getDef(itemId);
        if (itemDef.itemType == -1) {
            // The same pet id again removes the pet sprite, but petItemId is cleared only when
            // that sprite is found.
            if (creature.petItemId == itemId) {
                Player player;
                if ((player = Layout.findPet(creature.id)) != null) {
                    Layout.units.removeElement(player);
                    creature.petItemId = -1;
                }
            } else {
                creature.setPet(itemId);
                ServerSender.getInstance().sendSelect(creature.id);
            }
        } else {
            HeldItem item;
            if ((item = Effects.findItem(creature.items, itemId)) != null) {
                creature.items.removeElement(item);
            } else {
                creature.equipItem(new HeldItem(itemId));
                creature.sortItems();
            }
        }
        // For the local player the Hud closes if it is open, the trade list is dropped and the
        // waiting indicator goes away.
        if (unitId == GameMidlet.player.id) {
            if (MainGame.currentScreen == Hud.getInstance()) {
                Hud.getInstance().onBack();
            }

            GameMidlet.tradeItems = null;
            MainGame.hideWaiting();
        }

    }

    /**
     * The button moves items between tabs through ItemTransferAction, which gets the list, tab and
     * mode.
     */
    public final Command2 buildButton(Vector items, int tab, int mode) {
        return new Command2(CommandType.transferLabel, new ItemTransferAction(this, items, tab, mode));
    }

    /**
     * GameMidlet.tradeItems must be non-null here, since its rows are built for the second tab.
     */
    protected final void showTrade() {
        Creature creature = GameMidlet.player;
        // Nothing is built while IconMenu is the current screen.
        if (MainGame.currentScreen == IconMenu.instance) {
            return;
        }

        Hud.getInstance().compactMode = true;
        // Tab 0 holds the player's filtered inventory in mode 0; tab 1 holds the trade list in
        // mode 1.
        Hud.getInstance().setTabs(new String[]{CommandType.inventoryTitle, CommandType.tradeTitle}, new Vector[]{buildUnitList(creature, 0), buildItemRows(GameMidlet.tradeItems, creature.id, 1)}, null);
        Hud.getInstance().setLeftItem(buildButton(creature.items, 0, 0), 0);
        Hud.getInstance().setLeftItem(buildButton(GameMidlet.tradeItems, 1, 0), 1);
        if (MainGame.currentScreen != Hud.getInstance()) {
            Hud.getInstance().onEnter();
        }
    }

    /**
     * Builds rows from a copy of the creature with no item types 30, 40 or 50 and no items without
     * a definition. A held pet is appended as one more item.
     */
    private Vector buildUnitList(Creature creature, int mode) {
        Creature copy;
        (copy = new Creature()).name = creature.name;
        copy.setMoney(creature.getMoney());
        copy.id = creature.id;
        copy.petItemId = creature.petItemId;
        copy.petHealth = creature.petHealth;
        for (int i = 0; i < creature.items.size(); i++) {
            HeldItem item;
            ItemDef itemDef;
            if ((itemDef = Effects.getDef((item = (HeldItem) creature.items.elementAt(i)).itemId)) != null && itemDef.itemType != 30 && itemDef.itemType != 40 && itemDef.itemType != 50) {
                copy.addItem(item);
            }
        }
        if (copy.petItemId != -1) {
            HeldItem item;
            (item = new HeldItem(copy.petItemId)).amount = (byte) (100 - copy.petHealth);
            copy.items.addElement(item);
        }
        return buildItemRows(copy.items, copy.id, 0);
    }

    /**
     * Row i gets item i and its index. Only the local player's rows get useLabel: for types
     * isUsableType rejects, or for any item when mode is not 0. Other rows have no label.
     */
    public static Vector buildItemRows(Vector items, int unitId, int mode) {
        Vector rows = new Vector();
        for (int i = 0; i < items.size(); i++) {
            HeldItem item;
            ItemDef itemDef = Effects.getDef((item = (HeldItem) items.elementAt(i)).itemId);
            String text = null;
            if (unitId == GameMidlet.player.id && (!Effects.isUsableType(itemDef.itemType) || mode != 0)) {
                text = CommandType.useLabel;
            }
            rows.addElement(new ItemRow(text, new TargetAction(item, unitId, mode, i), item, i, mode));
        }

        return rows;
    }

    /**
     * The first row shows status, money and the pet; the second shows stats. For other units a
     * third tab lists their items.
     */
    public final void showUnitInfo(Creature creature, Stats stats) {
        Vector itemRows = new Vector();
        if (creature.id != GameMidlet.player.id) {
            itemRows = buildUnitList(creature, 0);
        }

        Vector rows = new Vector();
        String status = "";
        // priority other than -1 gives partyLabel ahead of the own-player label, and anyone else
        // gets an empty status.
        if (creature.priority != -1) {
            status = CommandType.partyLabel;
        } else if (creature.id == GameMidlet.player.id) {
            status = CommandType.ownLabel;
        }
        String value = new StringBuffer(String.valueOf(CommandType.valuePrefix)).append(MainGame.formatNumber(creature.getMoney())).toString();
        // With stats[2] set the line becomes valuePrefix, the money, " - ", stats[2] and
        // valueSuffix. At -1 only the money is shown.
        if (creature.stats[2] != -1) {
            value = new StringBuffer(String.valueOf(value)).append(" - ").append(MainGame.formatNumber(creature.stats[2])).append(CommandType.valueSuffix).toString();
        }
        RoomInfo info = new RoomInfo(value, MainGame.smallFont.stringWidth(value));
        Player pet = Layout.findPet(creature.id);
        rows.addElement(new BonusListItem(status, new NoopAction(), creature, pet, info));
        rows.addElement(new StatsPanel(new NoopAction(), stats));
        // The rows are built but not shown while IconMenu is current. For other units a third tab
        // holds their item list.
        if (MainGame.currentScreen == IconMenu.instance) {
            return;
        }

        Hud.getInstance().compactMode = true;
        if (GameMidlet.player.id == creature.id) {
            // The player's own view has two tabs with no row lists; the rows go in as the third
            // argument to setTabs.
            Hud.getInstance().setTabs(new String[]{CommandType.inventoryTitle, CommandType.infoTitle}, new Vector[2], rows);
        } else {
            Hud options = Hud.getInstance();
            String[] titles = {CommandType.inventoryTitle, CommandType.infoTitle, CommandType.inventoryTitle};
            Vector[] vectors = new Vector[3];
            vectors[2] = itemRows;
            options.setTabs(titles, vectors, rows);
        }
        if (MainGame.currentScreen != Hud.getInstance()) {
            Hud.getInstance().onEnter();
        }
    }

    /**
     * The bar's fill is its width less 4 scaled pixels, times percent / 100, kept between 0 and
     * that width. A 104 wide image at scale 1 gives 45 for 45, 100 for 130 and 0 for -5.
     */
    public static void drawProgress(Graphics graphics, String label, int x, int y, int percent) {
        graphics.drawImage(barImage, x, y + 2, 17);
        int width = barImage.getWidth() - (4 * Dimensions.scale);
        int fill;
        if ((fill = (percent * width) / 100) > width) {
            fill = width;
        }
        if (fill < 0) {
            fill = 0;
        }

        MainGame.smallFont.drawString(graphics, label, x - (32 * Dimensions.scale), y + (4 * Dimensions.scale) - Dimensions.fontHeight / 2, 1);
        int barX;
        // Three layers: the filled body, a one-scale line inside it, and a one pixel end mark at
        // barX + fill. The label sits to the left and the number to the right.
        ListScroller.fillBox(barX = x - 27 * Screen.scale, y + (4 * Screen.scale) - 1, fill, 4 * Screen.scale, 47084, graphics);
        ListScroller.fillBox(barX, y + (5 * Screen.scale) - 1, fill, 1 * Screen.scale, 8575990, graphics);
        ListScroller.fillBox(barX + fill, y + (4 * Screen.scale) - 1, 1, 4 * Screen.scale, 13379, graphics);
        MainGame.smallFont.drawString(graphics, new StringBuffer(String.valueOf(percent)).toString(), x + (29 * Dimensions.scale) + MainGame.smallFont.stringWidth("100"), y + (4 * Dimensions.scale) - Dimensions.fontHeight / 2, 1);
    }

    public static String getStatusText() {
        // The player's stats[1], formatted, between statusPrefix and statusSuffix.
        return new StringBuffer(String.valueOf(CommandType.statusPrefix)).append(MainGame.formatNumber(GameMidlet.player.stats[1])).append(CommandType.statusSuffix).toString();
    }

    /**
     * Equal values show nothing. A change from 12 to 15 floats "+3" 40 above the player; from 15
     * to 12 the minus comes from the number, giving "-3".
     */
    private static void showDelta(int before, int after) {
        if (before != after) {
            MainGame.showFloatingText(new StringBuffer(String.valueOf((after - before) > 0 ? "+" : "")).append(after - before).toString(), GameMidlet.player.x, GameMidlet.player.y - 40, 0, -1);
        }
    }

    /**
     * For the local player each of the six stats floats its change before the stored stats are
     * replaced. For other units the busy text goes and their info opens.
     */
    public final void updateStats(int unitId, Stats stats) {
        if (unitId == GameMidlet.player.id) {
            showDelta(GameMidlet.playerStats.vitality, stats.vitality);
            showDelta(GameMidlet.playerStats.strength, stats.strength);
            showDelta(GameMidlet.playerStats.defense, stats.defense);
            showDelta(GameMidlet.playerStats.agility, stats.agility);
            showDelta(GameMidlet.playerStats.intellect, stats.intellect);
            showDelta(GameMidlet.playerStats.luck, stats.luck);
            GameMidlet.playerStats = stats;
            return;
        }

        MainGame.hideWaiting();
        Creature creature;
        if ((creature = Layout.findCreature(unitId)) != null) {
            showUnitInfo(creature, stats);
        }
    }

    /**
     * Entries keep their shop order. Row i gets the i-th entry with a matching category and an
     * action that opens it.
     */
    public final void showListFor(String title, int category) {
        Vector matching = new Vector();
        for (int i = 0; i < Effects.shopEntries.size(); i++) {
            ShopEntry entry;
            if ((entry = (ShopEntry) Effects.shopEntries.elementAt(i)).category == category) {
                matching.addElement(entry);
            }
        }

        Vector rows = new Vector();
        for (int i = 0; i < matching.size(); i++) {
            ShopEntry entry = (ShopEntry) matching.elementAt(i);
            rows.addElement(new ShopRow(CommandType.buyLabel, new OpenEntryAction(this, entry), entry, i));
        }

        // Hud is entered before its tabs are set, the same order showSkills and showPicker use.
        Hud.getInstance().onEnter();
        Hud.getInstance().setTabs(new String[]{title}, new Vector[]{rows}, null);
    }

    protected static void showDetail(ShopEntry entry) {
        MainGame.showConfirm(CommandType.buyConfirmText, new BuyConfirmAction(entry));
    }

    /**
     * Waiting is hidden even when the entry is not found. An entry of category 5 also sends a
     * select for the player before the money is set.
     */
    public static void applyDetail(short entryId, int money) {
        MainGame.hideWaiting();
        ShopEntry entry;
        if ((entry = ShopEntry.find(Effects.shopEntries, entryId)) != null) {
            if (entry.category == 5) {
                ServerSender.getInstance().sendSelect(GameMidlet.player.id);
            }

            GameMidlet.player.setMoney(money);
        }
    }
    /**
     * Set by openModeSelect, read by showTeamSelect2 and reset to -1 by goBack.
     */
    public static byte pendingMode = -1;
    /** Owner id of the house map to request once the house tile image is ready; -1 = none (MapEditor). */
    public static int pendingMapRequest = -1;


    /**
     * Returns early while Hud is already showing, and then leaves the waiting indicator as it is.
     */
    public static void showPicker(byte mode, int category, String title, short[] itemIds, int requestId, String[] descriptions, String[] options) {
        if (MainGame.currentScreen == Hud.getInstance()) {
            return;
        }

        Vector defs = new Vector();
        Vector rows = new Vector();
        if (mode == 0) {
            // Mode 0 with no ids lists catalog items of the category that have either price above
            // 0; given ids are listed in their own order.
            if (itemIds == null || itemIds.length == 0) {
                for (int i = 0; i < Effects.items.length; i++) {
                    ItemDef itemDef;
                    if ((itemDef = Effects.items[i]) != null && (itemDef.prices[0] > 0 || itemDef.prices[1] > 0) && category == itemDef.category) {
                        defs.addElement(itemDef);
                    }
                }
            } else {
                for (int i = 0; i < itemIds.length; i++) {
                    defs.addElement(Effects.getDef(itemIds[i]));
                }
            }
            for (int i = 0; i < defs.size(); i++) {
                ItemDef itemDef = (ItemDef) defs.elementAt(i);
                // Category 99 rows get specialLabel instead of buyLabel.
                rows.addElement(new PickerRow(category == 99 ? CommandType.specialLabel : CommandType.buyLabel, new PickerAction(itemDef, itemIds, i, category, requestId, descriptions), itemDef, itemIds, i, requestId));
            }
        } else {
            // Any other mode builds one choice row per id, so itemIds must be non-null there.
            for (int i = 0; i < itemIds.length; i++) {
                rows.addElement(new ChoiceRow("", new ChoiceAction(options, i, requestId, category), itemIds, i, descriptions));
            }

        }

        // Hud opens only when there are rows; the waiting indicator is hidden either way.
        if (rows.size() > 0) {
            Hud.getInstance().onEnter();
            Hud.getInstance().setTabs(new String[]{title}, new Vector[]{rows}, null);
        }
        MainGame.hideWaiting();
    }

    public static void setPetHealth(int unitId, byte health) {
        if (unitId == GameMidlet.player.id) {
            // The local player is set directly, other units through Layout, and unknown ids are
            // ignored.
            GameMidlet.player.petHealth = health;
        } else {
            Creature creature;
            if ((creature = Layout.findCreature(unitId)) != null) {
                creature.petHealth = health;
            }
        }
    }

    public static void showChoices(int requestId, int dialogId, String title, String[] options) {
        Vector commands = new Vector();
        for (int i = 0; i < options.length; i++) {
            // Option i gets an action carrying both ids and its index.
            commands.addElement(new Command2(options[i], new OptionAction(requestId, dialogId, i)));
        }

        MainGame.showMenu(title, commands);
    }

    public static void setTier(int unitId, short tier) {
        Creature creature;
        if ((creature = Layout.findCreature(unitId)) != null) {
            // The tier is narrowed from short to byte.
            creature.tier = (byte) tier;
        }
    }

    public static void showList(Vector rooms) {
        // An empty list shows nothing and leaves the current menu.
        if (rooms.size() == 0) {
            return;
        }

        Vector rows = new Vector();
        for (int i = 0; i < rooms.size(); i++) {
            RoomInfo roomInfo = (RoomInfo) rooms.elementAt(i);
            rows.addElement(new ItemSlot(roomInfo.label, new JoinRoomAction(roomInfo), roomInfo));
        }

        IconMenu.getInstance().setItems(rows);
    }

    public static void createEffect(byte type, int sourceId, short graphicId, int effectId, short x, short y) {
        BaseSprite sprite;
        Mover effect = new Mover(type, graphicId, effectId);
        // sourceId -2 starts the effect at (x, y) in state 2. A known source starts at that
        // creature in state 0 with bounceSpeed 6. An unknown source starts at (x, y) in state 4
        // with bounce 100 and speed 0.
        if (sourceId == -2) {
            effect.x = x;
            effect.y = y;
            effect.state = 2;
        } else if ((sprite = Layout.findCreature(sourceId)) != null) {
            effect.x = sprite.x;
            effect.y = sprite.y;
            effect.state = 0;
            effect.bounceSpeed = 6;
            effect.bounce = 0;
        } else {
            effect.state = 4;
            effect.x = x;
            effect.y = y;
            effect.bounce = 100;
            effect.bounceSpeed = 0;
        }

        // The goal is always (x, y). The list is re-sorted by y so the effect draws in depth
        // order.
        effect.targetX = x;
        effect.targetY = y;
        Layout.units.addElement(effect);
        Layout.sortByY(Layout.units);
    }

    /**
     * Finds the first flags 5 sprite with this effectId. A known target sends it to that unit's
     * current position in state 1; otherwise it goes to state 3. Both set bounceSpeed 6.
     */
    public static void moveEffectTo(int effectId, int targetId) {
        int i = 0;
        Mover found = null;
        while (i < Layout.units.size()) {
            BaseSprite sprite;
            Mover candidate;
            if ((sprite = (BaseSprite) Layout.units.elementAt(i)).flags == 5 && (candidate = (Mover) sprite).effectId == effectId) {
                found = candidate;
                break;
            }

            i++;
        }

        if (found != null) {
            BaseSprite sprite;
            if ((sprite = Layout.findCreature(targetId)) != null) {
                found.targetX = sprite.x;
                found.targetY = sprite.y;
                found.state = 1;
                found.bounce = 0;
            } else {
                found.bounce = 0;
                found.state = 3;
            }
            found.bounceSpeed = 6;
        }
    }

    public static void addEmitter(EmitterSpec emitter) {
        // The list is created on first use, so Layout.emitters may be null until an emitter is
        // added.
        if (Layout.emitters == null) {
            Layout.emitters = new Vector();
        }
        Layout.emitters.addElement(emitter);
    }

    public static void setRoute(int unitId, Vector route) {
        Creature creature;
        if ((creature = Layout.findCreature(unitId)) != null) {
            // The route replaces the unit's triggers and starts again from index 0.
            creature.triggers = route;
            creature.queueIndex = 0;
        }
    }

    /**
     * Does nothing while enabled is false. MapScreen's selectedIndex must be 0 to 6.
     */
    public final void enterSelectedPlace() {
        if (!enabled) {
            return;
        }

        enabled = true;
        // Place index to map id: 0 stays 0, then 13, 20, 9, 11, 12 and 17, so the default index 3
        // enters map 9.
        byte[] mapIds = new byte[7];
        mapIds[1] = 13;
        mapIds[2] = 20;
        mapIds[3] = 9;
        mapIds[4] = 11;
        mapIds[5] = 12;
        mapIds[6] = 17;

        OutgoingPackets.getInstance().sendEnterMap(mapIds[MapScreen.getInstance().selectedIndex], -1);
        MainGame.showWaiting();
    }

    /**
     * When false, openWorldMap requests screens from the server instead of building the map, and
     * enterSelectedPlace does nothing.
     */
    public boolean enabled = true;

    public final void openWorldMap() {
        // A player with appearance 0 is sent to the connection screen instead of the world map.
        // Nothing happens while AvatarCreation is busy.
        applyAppearance(GameMidlet.player);
        if (GameMidlet.player.appearance == 0) {
            if (AvatarCreation.busy) {
                return;
            }

            LoadoutScreen.getInstance().onEnter();
            MainGame.hideWaiting();
            return;
        }

        // mapState resets to 0 unless the world map is opened from Navigator or MainMenu.
        if (MainGame.currentScreen != Navigator.instance && MainGame.currentScreen != MainMenu.instance) {
            MainGame.mapState = 0;
        }
        if (!enabled) {
            MenuController.getInstance().requestScreen(9);
            MenuController.getInstance().requestWorld((byte) 0);
            return;
        }
        // Tiles are 16 pixels at scale 1. The sheet is loaded between init and release of the
        // world map bundle.
        int size = 16 * Dimensions.scale;
        Layout.loadedKind = -1;
        ImageBundle.init(CommandType.worldMapAssets);
        SpriteSheet sheet = SpriteSheet.load("ct", size, size);
        ImageBundle.release();
        Vector places = new Vector();
        // 884 = 34 columns x 26 rows, one byte per tile read in row order.
        byte[] tiles = new byte[884];
        int count = 0;
        InputStream stream = MathUtil.openStream(new StringBuffer(String.valueOf(CommandType.resourcePath())).append("/citiMap").toString());
        try {
            // 34 x 26 tile grid; '1' marks a place on the world map
            for (int row = 0; row < 26; row++) {
                for (int col = 0; col < 34; col++) {
                    tiles[row * 34 + col] = (byte) stream.read();
                    // Each '1' (byte 49) adds a place in reading order. Place n gets sprite 819 +
                    // n and placeNames[n], so placeNames needs as many names as there are '1'
                    // tiles.
                    if (tiles[row * 34 + col] == 49) {
                        MapMarker slot;
                        (slot = new MapMarker()).column = (byte) col;
                        slot.row = (byte) row;
                        slot.spriteId = (short) (count + 819);
                        slot.label = CommandType.placeNames[count];
                        places.addElement(slot);
                        count++;
                    }
                }
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Level -1 marks the world map; onCommand checks it for command 52.
        Layout.levelId = -1;
        MapScreen.worldMode = true;
        MapScreen.getInstance().setup(sheet, tiles, places, (byte) 34, 16 * Screen.scale, new MenuItem(CommandType.okLabel, new StageHintCommand()));
        MapScreen.getInstance().pendingAction = new ArrowKeyStepCommand();
        // Index 3 is selected first, the fourth entry of the join list used by enterSelectedPlace.
        MapScreen.getInstance().selectedIndex = 3;
        MapScreen.getInstance().onEnter();
        MainGame.hideWaiting();
    }

    /** The entries of OpenMenuAction's menu (a tile of type 9): 14 the main menu, 15 quits the program. */
    public final void onMenuChoice(int command) {
        if (command == 14) {
            new MainMenuAction().run();
        } else if (command == 15) {
            new ExitGameAction().run();
        }
    }

    /**
     * Three text fields in input mode 2, the first one focused, shown through TeamSelectScreen as
     * the current dialog.
     */
    protected final void showPasswordChange() {
        TextInput[] panels = new TextInput[3];
        for (int i = 0; i < 3; i++) {
            panels[i] = new TextInput();
            panels[i].setInputMode(2);
        }

        panels[0].setFocused(true);
        MenuItem command = new MenuItem(CommandType.passwordConfirmLabel, new ConfirmSelectionCommand(panels));
        TeamSelectScreen.getInstance().setup(panels, CommandType.passwordTitle, CommandType.passwordHint, command);
        MainGame.currentDialog = TeamSelectScreen.getInstance();
    }

    /**
     * Field 0 is compared with field 1 and field 1 with field 2. An empty field records its own
     * index, and the last empty one wins.
     */
    public static boolean validatePasswords(TextInput[] panels) {
        int errorIndex = -1;
        for (int i = 0; i < 3; i++) {
            if (panels[i].getText().equals("")) {
                errorIndex = i;
            }
        }

        // Later checks overwrite earlier ones. A mismatch between fields 1 and 2 outranks an empty
        // field, and fields 0 and 1 being equal outranks both. passwordErrors therefore needs five
        // entries.
        if (!panels[1].getText().equals(panels[2].getText())) {
            errorIndex = 3;
        }
        // With all three empty, fields 1 and 2 match but 0 and 1 are equal, so error 4 is shown.
        // With "a", "b" and "c" the result is 3.
        if (panels[0].getText().equals(panels[1].getText())) {
            errorIndex = 4;
        }
        if (errorIndex != -1) {
            MainGame.showMessage(CommandType.passwordErrors[errorIndex]);
            return false;
        }

        return true;
    }

    /**
     * The static fields are always replaced. The scene is rebuilt only when levelIndex equals
     * Layout.loadedKind; otherwise that screen is requested and the rebuild waits.
     */
    public static void loadMap(byte[] mapData, byte type, byte levelIndex, byte tileWidth, Image mapImage, short[] tileFlags, Vector units, Vector items) {
        WorldMapScreen.tileFlags = tileFlags;
        MainGame.mapState = 0;
        mapType = type;
        Layout.spawnList = units;
        Layout.templates = items;
        InputStream stream = new ByteArrayInputStream(mapData);
        Layout.tiles = new short[mapData.length];
        Layout.mapWidth = tileWidth;
        // One byte per tile, so height is bytes over width: 600 bytes at width 30 gives 20 rows.
        Layout.mapHeight = (short) (mapData.length / tileWidth);
        Layout.background = mapImage;
        if (mapImage != null) {
            int[] rgb = new int[4];
            // Reads a 2 x 2 block from the top left; rgb[0] is pixel (0, 0), used as the
            // background colour.
            mapImage.getRGB(rgb, 0, 2, 0, 0, 2, 2);
            Layout.backgroundColor = rgb[0];
        }
        try {
            for (int i = 0; i < Layout.tiles.length; i++) {
                // Each byte becomes a tile value from 0 to 255.
                Layout.tiles[i] = (short) stream.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (levelIndex != Layout.loadedKind) {
            MenuController.getInstance().requestScreen(levelIndex);
            return;
        }
        MainGame.scene.rebuildLevel();
    }

    public static void showHelp() {
        MainGame.showConfirm(CommandType.helpText, new HelpAction());
    }

    /**
     * Clears the player's items, disconnects, then shows the login screen before resetting the
     * static state and making a new player and stats.
     */
    public static void resetGame() {
        if (GameMidlet.player.items != null) {
            GameMidlet.player.items.removeAllElements();
        }

        ServerConnection.getInstance().disconnect();
        LoginScreen.getInstance().onEnter();
        LoginScreen.getInstance().goBack();
        LevelSelectScreen.eventActive = false;
        LevelSelectScreen.displayMode = 0;
        FriendList.sourceList = null;
        Layout.units.removeAllElements();
        GameMidlet.player = new Creature();
        GameMidlet.playerStats = new Stats();
        MainGame.messages.removeAllElements();
        SessionCache.current = null;
    }
    public static int lastIndex = -1;
    /**
     * Messages waiting to slide in. Only the head is drawn, and tick removes it when its time is
     * up.
     */
    private Vector messageQueue = new Vector();
    /**
     * Ticks left for the head message; 0 means none is showing.
     */
    private int messageTimer;
    /**
     * How many ticks each message stays on screen.
     */
    private int messageDelay = 60;
    /**
     * Frame image drawProgress paints the bar over; its width sets the fill length.
     */
    public static Image barImage;
    /**
     * RoomInfo entries, one menu row each in showItems.
     */
    public static Vector itemList;
    public static Vector extraList;
    /**
     * Tile flags passed in by loadMap.
     */
    public static short[] tileFlags;
    public static byte columnCount;
    public static byte rowCount;
}
