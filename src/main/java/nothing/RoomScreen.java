/*
 * Runs a four-seat game table room: the lobby where players gather, mark themselves ready and the
 * owner starts the game, plus the seat layout, names and timers drawn once play begins. Most state
 * is static and shared: players holds one Creature per seat index with id -1 for an empty seat,
 * ownerId and localSeat pick out the owner and the local player, and seatOrder maps each seat
 * index to one of the four slotPositions. Soft keys arrive through onCommand, menu picks through
 * onMenuChoice and chat text through accept, and requests go out through PacketWriter. setPlayer,
 * removePlayer and onTurn rebuild seatOrder with recomputeSeats. In the lobby players stand at
 * scene positions set by layoutPlayers; while playing or waiting, resetPositions puts them at
 * screen slots.
 */
package nothing;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Seat state lives in static fields that static helpers use through instance, so those helpers act
 * on whichever subclass last ran onEnter; playMove, onMove and onTurn are hooks with empty or
 * minimal bodies for subclasses to fill.
 */
public abstract class RoomScreen extends GameScreen implements StringCallback {
    /**
     * Tick counter set to 100 by toggleReady when the local player marks ready and lowered by one
     * per tick; while it is above zero updateStatus hides the unready command.
     */
    public static int countdown;
    /**
     * Set in onEnter; static helpers such as setIdleState and requestStart write to it, so they
     * need a room screen to have been entered first.
     */
    public static RoomScreen instance;
    /**
     * Index 0 holds the ready badge and index 1 the owner badge; loaded on the first enterRoom and
     * kept for later rooms.
     */
    private static Image[] badgeImages;
    /**
     * One Creature per seat index, supplied by enterRoom; an id of -1 marks an empty seat, and
     * most loops read indices 0 to maxPlayers - 1, so the vector needs at least that many entries.
     */
    public static Vector players;
    public static boolean playing;
    public static boolean waiting;
    public static boolean exiting;
    /**
     * Stake shown in the HUD; setStake changes it and clears everyone's ready flag.
     */
    private static int tableStake;
    public static int turnSeconds;
    /**
     * Index of the local player in players, found by enterRoom; recomputeSeats starts its rotation
     * here.
     */
    public static byte localSeat;
    /**
     * Maps a players index to a slotPositions index; recomputeSeats builds a new array each time
     * instead of editing this one.
     */
    public static int seatOrder[] = new int[4];
    /**
     * Id of the table owner, who gets the start command, the owner badge and the hop pose.
     */
    public static int ownerId;
    public static byte roomNumber;
    public static byte tableNumber;
    public static int slotWidth;
    public static int slotHeight;
    public static Command2 menuCommand;
    public static Command2 startingCommand;
    public static Command2 waitCommand;
    /**
     * Four screen slots built by layoutSlots: 0 top centre, 1 left, 2 bottom centre, 3 right.
     */
    public static Point[] slotPositions;
    /**
     * clockMillis is sampled only while deadline is non-zero; paintNames shows the gap between
     * them as seconds left, and a deadline of 0 means no timer.
     */
    public static long clockMillis;
    public static long deadline;
    public static Vector pendingActions = new Vector();
    public static Image starImage;
    /**
     * Seat count used by most seat loops and by the rotation in recomputeSeats; slotPositions has
     * four entries to match.
     */
    public static int maxPlayers = 4;
    private static Command2 startCommand;
    private static Command2 readyCommand;
    public static Command2 playCommand;
    /**
     * Centre tooltip used by showBubble for notices tied to no player; tick drops it once its
     * update reports true.
     */
    private static Tooltip tip;
    /**
     * Scene positions read by seat index, basePositions by layoutPlayers and altPositions by
     * placeAtSeat; loadScene empties both before loading a level.
     */
    public static Vector basePositions = new Vector();
    public static Vector altPositions = new Vector();
    public int offsetX;
    public int offsetY;
    public int spacing;
    /**
     * Id of the player whose turn it is, -1 for none; refreshState offers playCommand only when it
     * equals the local player's id, and paintNames shows the timer beside that player.
     */
    public int activeId;

    /**
     * Command ids 0 to 6 given here are the cases onCommand handles, so changing one means
     * changing its case there too.
     */
    public RoomScreen() {
        spacing = 10;
        activeId = -1;
        layoutSlots();

        menuCommand = new Command2(CommandType.menuLabel, 0);
        new Command2(CommandType.spareLabel, 1);
        startCommand = new Command2(CommandType.ownerStartLabel, 2);
        startingCommand = new Command2(CommandType.startingLabel, 3);
        playCommand = new Command2(CommandType.turnLabel, 4);
        readyCommand = new Command2(CommandType.readyLabel, 5);
        waitCommand = new Command2(CommandType.waitLabel, 6);
    }

    /**
     * instance is set last, after prepareScreen and the superclass entry have run.
     */
    public void onEnter() {
        MainGame.prepareScreen();
        super.onEnter();
        instance = this;
    }

    /**
     * Slot size comes from width, then scale 2 overrides it: a 176-pixel screen at scale 1 gets 26
     * by 32, a 240-pixel one 54 by 72, and any screen at scale 2 gets 144 by 194.
     */
    public void layoutSlots() {
        if (MainGame.screenWidth < 200) {
            slotWidth = 26;
            slotHeight = 32;
        } else {
            slotWidth = 54;
            slotHeight = 72;
        }

        if (Dimensions.scale == 2) {
            slotWidth = 144;
            slotHeight = 194;
        }

        // The top slot's y grows with scale, 43 at scale 1 and 66 at scale 2, and the side slots
        // sit 13 pixels per scale unit in from each edge, 20 pixels above centre.
        slotPositions = new Point[] {
            new Point(MainGame.centerX, 20 + 23 * Dimensions.scale, 2),
            new Point(13 * Dimensions.scale, MainGame.centerY - 20, 0),
            new Point(MainGame.centerX, MainGame.screenHeight - 28, 2),
            new Point(MainGame.screenWidth - 13 * Dimensions.scale, MainGame.centerY - 20, 1)
        };
        updateCamera();
        // Seats are only repositioned in game or waiting mode, and the table background is built
        // again for the new size when this room is on screen.
        if (playing || waiting) {
            resetPositions();
        }
        // The old board image is dropped even when it is not rebuilt, so an image sized for the
        // previous screen is never reused.
        GameScreen.boardImage = null;
        if (instance != null && MainGame.currentScreen == instance) {
            GameScreen.buildBoardImage();
        }
    }

    protected void playMove() {
    }

    /**
     * A local player in state 1, as set by placeAtSeat, cannot toggle. Otherwise the request sends
     * the inverse of the seat's current ready flag and leaves that flag alone; setReady is what
     * changes it.
     */
    protected void toggleReady() {
        if (findPlayer(GameMidlet.player.id).state == 1) {
            return;
        }

        boolean selected = !((Creature) players.elementAt(localSeat)).selected;
        if (selected) {
            // Only marking ready starts the countdown, which keeps the unready command hidden for
            // 100 ticks.
            countdown = 100;
        }

        // The soft keys switch to the wait command and a waiting indicator shows before the packet
        // goes out.
        setIdleState();
        MainGame.showWaiting();
        PacketWriter packet = PacketWriter.getInstance();
        packet.sendBool(selected);
    }

    /**
     * Works on instance rather than this, so it can be called statically; it needs onEnter to have
     * run.
     */
    public static void setIdleState() {
        instance.middleItem = waitCommand;
        instance.rightCommand = null;
    }

    /**
     * Both left and middle soft keys are cleared so no command can be pressed while the message
     * shows with a duration of 50.
     */
    public final void showNotice(String message) {
        leftItem = null;
        middleItem = null;
        MainGame.showMessage(message, 50);
    }

    public void onHide() {
        MainGame.leaveScreen();
    }

    /**
     * Runs once per tick: counts down, keeps the menu key and camera animation in the lobby, moves
     * each occupied seat and expires the centre tooltip.
     */
    public void tick() {
        if (countdown > 0) {
            countdown--;
        }

        if (!playing) {
            leftItem = menuCommand;
            Camera.getInstance().animate();
        }

        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            if (player.id == -1) {
                continue;
            }
            player.updatePosition();
            // The hop pose is only managed in the lobby, and not while the starting command is
            // shown.
            if (!playing && !waiting && middleItem != startingCommand) {
                // Owner and ready players hop while standing or seated; everyone else rests
                if ((player.id != ownerId && !player.selected)
                        || (player.state != 0 && player.state != 2)) {
                    player.jumpOffset = 0;
                    // Only the hop state 2 falls back to 0; other states such as the seated state
                    // 1 are kept.
                    if (player.state == 2) {
                        player.setStateRaw((byte) 0);
                    }
                } else {
                    player.setStateRaw((byte) 2);
                    player.jumpOffset = -8;
                }
            }
        }

        if (tip != null && tip.update()) {
            tip = null;
        }
    }

    /**
     * Ids 1 to 5 come from the menu built by onCommand case 0 and ids 10 to 12 from the settings
     * submenu of case 1; any other id is ignored.
     */
    public final void onMenuChoice(int itemId) {
        switch (itemId) {
            case 1:
                Vector options = new Vector();
                Command2 bet = new Command2(CommandType.betLabel, 10);
                Command2 effects = new Command2(CommandType.effectsLabel, 11);
                Command2 password = new Command2(CommandType.passwordLabel, 12);
                options.addElement(bet);
                // The effects entry is added only on platform 61, so the submenu has two or three
                // entries.
                if (GameMidlet.platformId == 61) {
                    options.addElement(effects);
                }
                options.addElement(password);
                MainGame.menu.show(options, 0);
                return;
            case 2:
                showKickMenu();
                return;
            case 3:
                showTransferMenu();
                return;
            case 4:
                Navigator.getInstance().show(instance);
                return;
            case 5:
                // Leaving asks for confirmation only during a live game, that is playing, not
                // waiting and not already exiting; otherwise the action runs at once.
                final Action leaveAction = new BackAction(this);
                if (playing && !waiting && !exiting) {
                    MainGame.showConfirm(CommandType.leaveConfirm, leaveAction);
                    return;
                }
                leaveAction.run();
                return;
            case 10:
                // The dialog's callback id 100 routes the typed bet back to onCommand case 100.
                MainGame.dialog.show(CommandType.betPrompt, 100, 1);
                return;
            case 11:
                showEffectMenu();
                return;
            case 12:
                // Callback id 101 sends the entered text through onCommand case 101.
                MainGame.dialog.show(CommandType.passwordLabel, 101, 3);
                return;
            default:
                return;
        }
    }

    /**
     * Lobby work goes to updateStatus; in game the middle key is the play command on the local
     * turn and empty otherwise.
     */
    public final void refreshState() {
        if (!playing) {
            updateStatus();
            return;
        }

        if (activeId == GameMidlet.player.id) {
            middleItem = playCommand;
        } else {
            middleItem = null;
        }

        rightCommand = null;
        leftItem = menuCommand;
        // Once the clock passes the deadline it is reset to 0, which stops paintNames drawing the
        // timer and stops further clock sampling.
        if (deadline != 0L) {
            clockMillis = System.currentTimeMillis();
            if (clockMillis > deadline) {
                deadline = 0L;
            }
        }
    }

    /**
     * The owner sees the start command unless the wait command is already up; everyone else sees
     * ready or unready, and a waiting non-owner keeps whatever keys are set.
     */
    public final void updateStatus() {
        if (ownerId == GameMidlet.player.id) {
            if (middleItem != waitCommand) {
                middleItem = startCommand;
                startCommand.label = CommandType.ownerStartLabel;
            }

            // allReady needs every seat filled and every other player ready, so the blink never
            // starts with an empty seat even though requestStart accepts one.
            boolean allReady = true;
            for (int i = 0; i < maxPlayers; i++) {
                Creature player = (Creature) players.elementAt(i);
                if (player.id == -1) {
                    allReady = false;
                } else if (player.id != GameMidlet.player.id && !player.selected) {
                    allReady = false;
                }
            }

            // Blink the start label once everyone is ready
            if (allReady && MainGame.frameCount % 10 > 7) {
                startCommand.label = "";
            }
            return;
        }

        if (waiting) {
            return;
        }

        middleItem = readyCommand;
        readyCommand.label = CommandType.readyLabel;
        // Only the local player's entry changes the label; when not ready it blinks like the
        // owner's start label.
        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            if (player.id == GameMidlet.player.id) {
                if (!player.selected) {
                    if (MainGame.frameCount % 10 > 7) {
                        readyCommand.label = "";
                    }
                } else {
                    readyCommand.label = CommandType.unreadyLabel;
                    // The unready command only comes back once the countdown set in toggleReady has
                    // run out.
                    if (countdown == 0) {
                        middleItem = readyCommand;
                    } else {
                        middleItem = null;
                    }
                }
            }
        }
    }

    /**
     * Cases 0 to 6 are the soft-key commands made in the constructor, 50 returns to the lobby, and
     * 100 and 101 are dialog callbacks.
     */
    public void onCommand(int command) {
        switch (command) {
            case 0:
                Command2 settings = new Command2(CommandType.tableSettingsLabel, 1);
                Command2 kick = new Command2(CommandType.kickLabel, 2);
                // Counted over all seats including the local one, so playerCount > 1 means at
                // least one other player is present.
                int playerCount = 0;
                for (int i = 0; i < maxPlayers; i++) {
                    if (((Creature) players.elementAt(i)).id != -1) {
                        playerCount++;
                    }
                }

                Vector items = new Vector();
                // Settings and kick are only offered to the owner in the lobby, and kick also needs
                // at least one other player.
                if (ownerId == GameMidlet.player.id && !playing) {
                    items.addElement(settings);
                    if (playerCount > 1) {
                        items.addElement(kick);
                    }
                }
                // Hand-over is offered to owner and non-owner alike whenever another player is
                // seated.
                if (playerCount > 1) {
                    items.addElement(new Command2(CommandType.handOverLabel, 3));
                }
                items.addElement(new Command2(CommandType.chatLabel, 4));
                items.addElement(new Command2(CommandType.leaveTableLabel, 5));
                MainGame.menu.show(items, 0);
                return;
            case 1:
                resetRoom();
                return;
            case 2:
                requestStart();
                return;
            case 3:
                instance.refreshAll();
                return;
            case 4:
                instance.playMove();
                return;
            case 5:
                instance.toggleReady();
                return;
            case 6:
                return;
            // Returns to the lobby: rebuild the layout and board, reset the room, then clear the
            // game flag, active player and turn time.
            case 50:
                refreshAll();
                resetRoom();
                playing = false;
                activeId = -1;
                turnSeconds = 0;
                return;
            case 100:
                // A negative bet leaves the dialog open and sends nothing, and text that is not a
                // number throws inside the try and is ignored the same way; only a value of 0 or
                // more closes the dialog and is sent.
                try {
                    int target = Integer.parseInt(MainGame.dialog.panel.getText());
                    if (target < 0) {
                        return;
                    }
                    MainGame.closeDialog();
                    PacketWriter packet = PacketWriter.getInstance();
                    packet.sendInt(target);
                } catch (Exception e) {
                }
                return;
            case 101:
                // The dialog text is sent as it stands and a confirmation message shows right
                // away.
                PacketWriter packet = PacketWriter.getInstance();
                packet.sendStringCode(MainGame.dialog.panel.getText());
                MainGame.showMessage(CommandType.codeSentMessage);
                return;
        }
    }

    /**
     * Builds one entry per effect slot 0 to 2, each carrying a SlotAction for its index.
     */
    private static void showEffectMenu() {
        Vector items = new Vector();
        for (int i = 0; i < 3; i++) {
            items.addElement(new Command2(CommandType.slotLabels[i], new SlotAction(i)));
        }
        MainGame.menu.show(items, 0);
    }

    /**
     * Clears queued actions, moves everyone back to their base positions, recentres the camera and
     * resets the shared RoomManager.
     */
    private static void resetRoom() {
        pendingActions.removeAllElements();
        layoutPlayers();
        updateCamera();
        RoomManager.getInstance().reset();
    }

    /**
     * Lists every occupied seat except the local player, by short name, each with a KickAction for
     * that player; the transfer menu below does the same with full names.
     */
    private static void showKickMenu() {
        Vector items = new Vector();
        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            if (player.id != GameMidlet.player.id && player.id != -1) {
                items.addElement(new Command2(player.shortName, new KickAction(player)));
            }
        }
        MainGame.menu.show(items, 0);
    }

    /**
     * Ignored during a game. The local player is left out of the count; the start needs at least
     * one other player ready and none unready, so owner plus one ready player and two empty seats
     * can start, while owner alone or any unready player gets the not-ready message.
     */
    private static void requestStart() {
        if (playing) {
            return;
        }

        int selectedCount = 0;
        int unselectedCount = 0;
        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            if (player.id == GameMidlet.player.id || player.id == -1) {
                continue;
            }
            if (player.selected) {
                selectedCount++;
            } else {
                unselectedCount++;
            }
        }

        if (selectedCount == 0 || unselectedCount > 0) {
            MainGame.showMessage(CommandType.notAllReadyMessage);
            return;
        }

        // A battle screen shows the wait command in its own soft key; other rooms show the waiting
        // indicator.
        if (instance == BattleScreen.instance) {
            instance.middleItem = waitCommand;
            instance.rightCommand = null;
        } else {
            MainGame.showWaiting();
        }

        // The board image is built before the start packet, type 20 with no payload, is sent; an
        // IOException from startPacket is ignored and send still runs.
        GameScreen.buildBoardImage();
        PacketWriter packet = PacketWriter.getInstance();
        try {
            packet.startPacket((byte)20);
        } catch (IOException e) {
        }
        packet.send();
    }

    private static void showTransferMenu() {
        Vector items = new Vector();
        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            if (player.id != GameMidlet.player.id && player.id != -1) {
                items.addElement(new Command2(player.name, new TransferAction(player)));
            }
        }
        MainGame.menu.show(items, 0);
    }

    /**
     * Returns the mode flags and the turn timer to idle: playing, waiting and exiting false, and
     * deadline 0 meaning no timer.
     */
    protected void resetFlags() {
        clockMillis = 0L;
        deadline = 0L;
        playing = false;
        waiting = false;
        exiting = false;
    }

    /**
     * Same layout steps as resetRoom but keeps pending actions and the RoomManager state, and
     * rebuilds the board image.
     */
    public void refreshAll() {
        layoutPlayers();
        updateCamera();
        GameScreen.buildBoardImage();
    }

    /**
     * Centres the camera on the map: a 20-tile map of 16-pixel tiles at scale 1 is 320 pixels, so
     * a 240-pixel screen gets (320 - 240) / 2 = 40. View and target are set together so the camera
     * jumps there without panning.
     */
    public static void updateCamera() {
        Camera.getInstance().viewY =
            Camera.getInstance().targetY = (Layout.mapHeight * Layout.tileSize * Screen.scale - MainGame.screenHeight) / 2;

        Camera.getInstance().viewX =
            Camera.getInstance().targetX = (Layout.mapWidth * Layout.tileSize * Screen.scale - MainGame.screenWidth) / 2;
    }

    /**
     * Teleports each seat, occupied or empty, to its base position by index; the owner and ready
     * players standing in state 0 get the hop pose, and savedFacing is kept equal to facing.
     */
    private static void layoutPlayers() {
        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            Point slot = (Point) basePositions.elementAt(i);
            player.teleport(slot.x, slot.y);
            if ((player.id == ownerId || player.selected) && player.state == 0) {
                player.jumpOffset = -8;
                player.setStateRaw((byte) 2);
            }
            // Alternate slots face opposite directions, and the parity flips when
            // ItemGridScreen.seating is 2.
            if ((ItemGridScreen.seating == 2 && i % 2 == 1) || (ItemGridScreen.seating != 2 && i % 2 == 0)) {
                player.savedFacing = 0;
                player.facing = 0;
            } else {
                player.facing = player.savedFacing = Actor.FACING_LEFT;
            }
        }
    }

    /**
     * Positions are emptied first; layoutPlayers and placeAtSeat read them by seat index, so they
     * run after loadLevel and after the camera is centred, with the local player moved to its alt
     * position last.
     */
    public static void loadScene(int scene) {
        basePositions.removeAllElements();
        altPositions.removeAllElements();
        // The level index is one more than the scene number.
        MainGame.scene.loadLevel(scene + 1);
        updateCamera();
        layoutPlayers();
        placeAtSeat(GameMidlet.player.id);
    }

    /**
     * In the lobby positions are multiplied by Dimensions.scale; in game or waiting they are used
     * unscaled. Empty seats are skipped.
     */
    public void paintPlayers(Graphics graphics) {
        int scale = Dimensions.scale;
        if (playing || waiting) {
            scale = 1;
        }

        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            if (player.id == -1) {
                continue;
            }
            player.paintLabel(graphics, player.x * scale, player.y * scale);
            // Badge y: at scale 2, player y 100, lobby, Layout.target null and Screen.scale 1, it
            // is 50 * 2 - 10 - 10 = 80; in game paintBadge draws nothing.
            paintBadge(
                graphics,
                player.x * scale,
                (player.y - 50) * scale - 10 * (scale - 1) - (!playing && Layout.target == null ? 10 * Screen.scale : 0),
                player
            );
            player.paintItems(graphics, player.x * scale, player.y * scale, false);
        }
    }

    /**
     * Walks the whole vector, not just maxPlayers seats, and skips empty seats and players with no
     * bubble.
     */
    public static void paintBubbles(Graphics graphics) {
        for (int i = 0; i < players.size(); i++) {
            Actor unit = (Actor)players.elementAt(i);
            if (unit.id != -1 && unit.bubble != null) {
                unit.bubble.paint(graphics);
            }
        }
    }

    /**
     * The tooltip is drawn before the superclass paint, so whatever that paints lands over it.
     */
    public void paint(Graphics graphics) {
        if (tip != null) {
            tip.paint(graphics);
        }
        super.paint(graphics);
        MainGame.paint(graphics);
    }

    /**
     * In game or waiting the prebuilt board image is drawn and nothing else. In the lobby the
     * screen is cleared to black, the graphics are translated by the camera and the world drawn;
     * the translation stays in place for paintHud.
     */
    public void paintScene(Graphics graphics) {
        MainGame.resetClip(graphics);
        graphics.setClip(0, 0, MainGame.screenWidth, MainGame.screenHeight + MainGame.barHeight);

        if (playing || waiting) {
            GameScreen.drawBoard(graphics);
            return;
        }

        MainGame.resetClip(graphics);
        graphics.setClip(0, 0, MainGame.screenWidth, MainGame.screenHeight + MainGame.barHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, MainGame.screenWidth, MainGame.screenHeight + MainGame.barHeight);
        graphics.translate(-Camera.getInstance().viewX, -Camera.getInstance().viewY);
        MainGame.scene.renderWorld(graphics);
        // The room title, table and stake text are left out on screens 150 pixels wide or
        // narrower.
        if (MainGame.screenWidth > 150) {
            paintHud(graphics);
        }
    }

    /**
     * The graphics are still translated by the camera, so adding viewX and viewY back places the
     * three lines at screen centre; with lineHeight 12 and centerY 120 they fall at y 97, 109 and
     * 121.
     */
    public static void paintHud(Graphics graphics) {
        MainGame.titleFont.drawString(
            graphics,
            Registry.roomTitle,
            Camera.getInstance().viewX + MainGame.centerX,
            Camera.getInstance().viewY + MainGame.centerY - Dimensions.lineHeight - Dimensions.lineHeight / 2 - 5,
            2
        );
        MainGame.titleFont.drawString(
            graphics,
            new StringBuffer().append("P: ").append(roomNumber).append(" - B: ").append(tableNumber).toString(),
            Camera.getInstance().viewX + MainGame.centerX,
            Camera.getInstance().viewY + MainGame.centerY - Dimensions.lineHeight / 2 - 5,
            2
        );
        MainGame.smallFont.drawString(
            graphics,
            new StringBuffer().append(tableStake).append(CommandType.coinSuffix).toString(),
            Camera.getInstance().viewX + MainGame.centerX,
            Camera.getInstance().viewY + MainGame.centerY - 5 + Dimensions.lineHeight / 2,
            2
        );
        paintBubbles(graphics);
    }

    /**
     * Nothing is drawn in game; in the lobby the owner badge wins over the ready badge, so a ready
     * owner shows only the owner badge. Anchor 3 centres the image both ways on x and y.
     */
    public static void paintBadge(Graphics graphics, int x, int y, Creature player) {
        if (playing) {
            return;
        }

        if (player.id == ownerId) {
            graphics.drawImage(badgeImages[1], x, y, 3);
            return;
        }

        if (player.selected) {
            graphics.drawImage(badgeImages[0], x, y, 3);
        }
    }

    /**
     * Every key is offered to ChatScreen before the superclass sees it.
     */
    public final void onKey(int keyCode) {
        ChatScreen.getInstance().open(keyCode, this);
        super.onKey(keyCode);
    }

    /**
     * Draws names, timers, labels and bubbles in screen coordinates: the local player along the
     * bottom above the bar, all others at the top.
     */
    public final void paintNames(Graphics graphics) {
        int offsetY = 10;
        // In touch mode the bottom row sits 15 pixels higher than in key mode, -5 instead of +10.
        if (MainGame.touchMode > 0) {
            offsetY = -5;
        }

        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            if (player.id == -1) {
                continue;
            }

            String countdownText = "";
            // Only the active player with a live deadline gets a timer: clockMillis 1000 and
            // deadline 8500 give -7500 / 1000 = -7, printed negated as 7; other players get an
            // empty string.
            if (player.id == activeId && deadline != 0L) {
                long seconds = (clockMillis - deadline) / 1000L;
                countdownText = new StringBuffer().append(countdownText).append(-seconds).toString();
            }

            int labelWidth = MainGame.nameFont.stringWidth(player.name);
            if (GameMidlet.player.id == player.id) {
                MainGame.timerFont.drawString(
                    graphics,
                    countdownText,
                    MainGame.centerX - labelWidth - 3,
                    MainGame.screenHeight - MainGame.barHeight - MainGame.timerFont.getHeight() + offsetY,
                    1
                );

                // With an icon, the name moves 6 pixels per scale unit right and the icon is drawn
                // left of the centred short name.
                int iconOffset = 0;
                int y = MainGame.screenHeight - MainGame.barHeight - Dimensions.lineHeight + offsetY;
                if (player.iconId != -1) {
                    iconOffset = 6 * Dimensions.scale;
                    Effects.drawIcon(graphics, player.iconId, MainGame.centerX - MainGame.nameFont.stringWidth(player.shortName) / 2 - iconOffset, y, 0);
                }

                MainGame.nameFont.drawString(graphics, player.shortName, MainGame.centerX + iconOffset, y, 2);
                MainGame.smallFont.drawString(
                    graphics,
                    player.label,
                    MainGame.centerX + labelWidth + 3,
                    MainGame.screenHeight - MainGame.barHeight - Dimensions.smallLineHeight + offsetY,
                    0
                );

                // The local player's bubble is re-anchored near the bottom on each paint,
                // replacing the anchor showBubble gave it.
                if (player.bubble != null) {
                    player.bubble.setAnchor(MainGame.centerX, MainGame.screenHeight - 35);
                    player.bubble.paint(graphics);
                }
            } else {
                MainGame.timerFont.drawString(
                    graphics,
                    countdownText,
                    MainGame.centerX - labelWidth - 3,
                    2,
                    1
                );

                int iconOffset = 0;
                if (player.iconId != -1) {
                    iconOffset = 6 * Dimensions.scale;
                    Effects.drawIcon(graphics, player.iconId, MainGame.centerX - MainGame.nameFont.stringWidth(player.shortName) / 2 - iconOffset, 3, 0);
                }

                MainGame.nameFont.drawString(graphics, player.shortName, MainGame.centerX + iconOffset, 2, 2);
                MainGame.smallFont.drawString(
                    graphics,
                    player.label,
                    MainGame.centerX + MainGame.nameFont.stringWidth(player.name) + 3,
                    6,
                    0
                );

                // Other players' bubbles are anchored at the top, lowered by the bubble's own
                // height.
                if (player.bubble != null) {
                    player.bubble.setAnchor(MainGame.centerX, 4 + player.bubble.height);
                    player.bubble.paint(graphics);
                }
            }
        }
    }

    /**
     * Stores the player at the seat index and rebuilds seatOrder; in game it snaps occupied seats
     * to their slots, otherwise it lays out the lobby again and puts the new player at its alt
     * position.
     */
    public final void setPlayer(int slot, Creature player) {
        players.setElementAt(player, slot);
        recomputeSeats();
        if (playing || waiting) {
            resetPositions();
            return;
        }

        layoutPlayers();
        placeAtSeat(player.id);
    }

    /**
     * Sets position straight on the fields and the state field to 1 without setStateRaw; a player
     * in state 1 keeps resting in tick and, if local, cannot toggle ready. An unknown id does
     * nothing.
     */
    private static void placeAtSeat(int playerId) {
        Creature player = findPlayer(playerId);
        if (player != null) {
            int slot = indexOfPlayer(playerId);
            Point slotPos = (Point) altPositions.elementAt(slot);
            player.x = slotPos.x;
            player.y = slotPos.y;
            player.state = 1;
        }
    }

    /**
     * The departure notice goes to the centre tooltip, because the slot is then reset so it
     * counts as empty everywhere else, and an empty slot's bubble is never painted.
     */
    public final void removePlayer(int playerId) {
        // An unknown id leaves the seats as they are but still rebuilds seatOrder and, in game,
        // repositions.
        Creature player = findPlayer(playerId);
        if (player != null) {
            showBubble(new StringBuffer().append(player.name).append(CommandType.leftRoomSuffix).toString(), 30, -1);
            player.id = -1;
            player.setName("");
            player.setValue(0);
            player.selected = false;
        }

        recomputeSeats();
        if (playing || waiting) {
            resetPositions();
        }
    }

    /**
     * The owner is marked ready so counts and badges treat them as ready; if the id is not seated
     * only ownerId changes.
     */
    public static void setOwner(int id) {
        ownerId = id;
        Creature owner = findPlayer(ownerId);
        if (owner != null) {
            owner.selected = true;
        }
    }

    /**
     * Must run before tick or paint, since they read players. The badge images are loaded from the
     * room bundle once, and the bundle is released right after.
     */
    public void enterRoom(byte room, byte table, int owner, int stake, Vector roomPlayers) {
        if (badgeImages == null) {
            ImageBundle.init(CommandType.roomImagesPack);
            badgeImages = new Image[2];
            badgeImages[0] = ImageBundle.loadImage("ready");
            badgeImages[1] = ImageBundle.loadImage("owner");
            starImage = ImageBundle.loadImage("star");
            ImageBundle.releaseCurrent();
        }
        roomNumber = room;
        tableNumber = table;
        tableStake = stake;
        // The previous vector is emptied before the new one replaces it.
        if (players != null) {
            players.removeAllElements();
        }
        players = roomPlayers;
        setOwner(owner);
        // The loop stops at the local player's seat, so only seats up to and including it get
        // facing 0 and the state-2 frame; recomputeSeats then sets every state back to 0 while
        // leaving the frame. If the local id is absent, localSeat keeps its old value.
        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            player.facing = 0;
            player.setStateRaw((byte) 2);
            player.setFrame(player.state);
            if (player.id == GameMidlet.player.id) {
                localSeat = (byte) i;
                break;
            }
        }
        recomputeSeats();
        if (maxPlayers > 2) {
            showBubble(Strings.partyNotice, 100, -1);
        }
    }

    /**
     * Clears every seat including the owner's, whom setOwner had marked ready.
     */
    public static void clearReadyFlags() {
        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            player.selected = false;
        }
    }

    public static void setStake(int stake) {
        tableStake = stake;
        clearReadyFlags();
    }

    /**
     * Ready players take the hop pose at offset -8, unready ones rest in state 0; an unknown id is
     * ignored.
     */
    public static void setReady(int playerId, boolean ready) {
        Creature player = findPlayer(playerId);
        if (player != null) {
            player.selected = ready;
            if (ready) {
                player.jumpOffset = -8;
                player.setStateRaw((byte) 2);
            } else {
                player.jumpOffset = 0;
                player.setStateRaw((byte) 0);
            }
        }
    }

    /**
     * Blank or whitespace-only text is dropped; anything else is sent and shown at once as the
     * local player's own bubble.
     */
    public final void accept(String message) {
        if (message.trim().equals("")) {
            return;
        }

        PacketWriter packet = PacketWriter.getInstance();
        packet.sendString(message);
        showChat(GameMidlet.player.id, message);
    }

    public static void showChat(int playerId, String text) {
        Creature source = findPlayer(playerId);
        // The copy carries the position and id. In game with seating 0, the position is forced to
        // the bottom for the local player and the top for others. showBubble only receives the id,
        // though.
        Creature creatureCopy = new Creature();
        if (source == null) {
            return;
        }

        creatureCopy.x = source.x;
        creatureCopy.y = source.y;
        creatureCopy.id = source.id;
        if (creatureCopy.id != -1) {
            if (playing && ItemGridScreen.seating == 0) {
                creatureCopy.x = MainGame.centerX;
                if (creatureCopy.id != GameMidlet.player.id) {
                    creatureCopy.y = 30;
                } else {
                    creatureCopy.y = MainGame.screenHeight - 40;
                }
            }
            showBubble(text, 50, creatureCopy.id);
        }
    }

    /**
     * Effect 0 means none. In the lobby the effect plays at the sender's screen slot through
     * seatOrder; in game at the player's current position.
     */
    public static void showEffect(int playerId, int effectId) {
        if (effectId == 0) {
            return;
        }

        if (!playing) {
            int slot = indexOfPlayer(playerId);
            MainGame.playEffect(effectId, slotPositions[seatOrder[slot]].x, slotPositions[seatOrder[slot]].y, -1);
            return;
        }

        BaseSprite target = findPlayer(playerId);
        MainGame.playEffect(effectId, target.x, target.y, -1);
    }

    public static boolean isThisTable(byte room, byte table) {
        return roomNumber == room && tableNumber == table;
    }

    public void onMove(int moverId, byte from, byte to, int nextId) {
    }

    /**
     * Id -1 goes to the single centre tooltip, created once and then given new text. Any other id
     * updates each entry in the whole vector with that id; a new bubble is anchored 45 above the
     * player, while an existing one keeps its anchor and only gets new text and duration.
     */
    public static void showBubble(String text, int duration, int playerId) {
        if (playerId == -1) {
            if (tip == null) {
                tip = new Tooltip(duration, text, (byte) 0);
                tip.setAnchor(MainGame.centerX, MainGame.centerY - 20);
            } else {
                tip.setText(duration, text);
            }
            return;
        }

        for (int i = 0; i < players.size(); i++) {
            Actor player = (Actor)players.elementAt(i);
            if (player.id != playerId) {
                continue;
            }
            if (player.bubble == null) {
                player.bubble = new Tooltip(duration, text, (byte) 0);
                player.bubble.setAnchor(player.x, player.y - 45);
            } else {
                player.bubble.setText(duration, text);
            }
        }
    }

    /**
     * Only rebuilds seatOrder here; the first player id and seconds are left to subclasses.
     */
    public void onTurn(int firstId, int seconds) {
        recomputeSeats();
    }

    /**
     * Also sets every seat's state to 0, occupied or not. otherSeat ends as the highest occupied
     * index other than the local player's.
     */
    public void recomputeSeats() {
        int activeCount = 0;
        int otherSeat = 0;
        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            player.setStateRaw((byte) 0);
            if (player.id != -1) {
                activeCount++;
                if (player.id != GameMidlet.player.id) {
                    otherSeat = i;
                }
            }
        }

        // The local player always takes seat 2; with two players the opponent sits opposite
        int[] newSeats = new int[maxPlayers];
        // With two players the local seat maps to slot 2 and the opponent to slot 0; other indices
        // stay 0 from the fresh array, and resetPositions and the painters skip them because those
        // seats are empty.
        if (activeCount == 2) {
            newSeats[localSeat] = 2;
            newSeats[otherSeat] = 0;
            seatOrder = newSeats;
            return;
        }

        // Otherwise the seats rotate from localSeat: with localSeat 1 and four seats, indices 1,
        // 2, 3, 0 get slots 2, 3, 0, 1.
        int seat = 2;
        for (int i = localSeat; i < localSeat + maxPlayers; i++) {
            int slot = i;
            if (i > maxPlayers - 1) {
                slot -= maxPlayers;
            }
            newSeats[slot] = seat;
            seat++;
            if (seat >= maxPlayers) {
                seat = 0;
            }
        }
        seatOrder = newSeats;
    }

    /**
     * Linear search over the first maxPlayers seats returning the first match, or null; searching
     * for -1 returns the first empty seat.
     */
    public static Creature findPlayer(int playerId) {
        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            if (player.id == playerId) {
                return player;
            }
        }
        return null;
    }

    /**
     * Same search returning the seat index, or -1 when no seat has that id.
     */
    public static int indexOfPlayer(int playerId) {
        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            if (player.id == playerId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resets the camera, then snaps each occupied seat to its screen slot through seatOrder and
     * clears the hop pose. Slots 2 and 3, bottom and right, face left; slots 0 and 1 face 0.
     */
    public void resetPositions() {
        Camera.getInstance().reset();
        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            if (player.id == -1) {
                continue;
            }
            player.jumpOffset = 0;
            player.setStateRaw((byte) 0);
            player.setFrame(player.state);
            // The walk target is set with the position, so the player stands still at the seat.
            player.targetX = player.x = slotPositions[seatOrder[i]].x;
            player.targetY = player.y = slotPositions[seatOrder[i]].y;

            if (seatOrder[i] == 2 || seatOrder[i] == 3) {
                player.facing = player.savedFacing = Actor.FACING_LEFT;
            } else {
                player.savedFacing = 0;
                player.facing = 0;
            }
        }
    }
}
