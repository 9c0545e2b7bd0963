package nothing;

import java.util.Vector;

import nothing.main.GameMidlet;

/**
 * The sender of the menu and screen requests: login, screen/state requests, chat, whispers,
 * reports, room join, item use, the server menus' answers and the page requests of map tiles.
 * The tree holds no packet types for these requests, so each has its own type, written at its
 * method.
 */
public final class MenuController extends BasePacketHandler {
    private static MenuController instance;

    /**
     * Created on first use, and every caller shares this one instance, including the static
     * pendingScreen.
     */
    public static MenuController getInstance() {
        if (instance == null) {
            instance = new MenuController();
        }
        return instance;
    }

    /**
     * -100 utf name; utf password. Sent by the login form right after connect (it waits in the
     * queue until the key handshake is done). The server answers -52, then -4 (or -5 with the
     * error text).
     */
    public final void login(String name, String password) {
        // a new login: the answers -4/-5 go to the dispatcher's login handling, not to the
        // delegate left from an earlier connection
        MessageDispatcher.getInstance().delegate = null;
        // The name is stored before the packet is queued, so it is already set when the -52/-4
        // answer arrives.
        Session.getInstance().setUserName(name);
        beginPacket((byte) -100);
        writeString(name);
        writeString(password);
        send();
    }

    /**
     * -101 b screen. Asks the server for a screen/state; the server answers -1 with the state
     * (3 mode choice, 8 world map, 9 park, 10 farm, 11 lobby). Other values are level ids of a
     * loaded map (WorldMapScreen.loadMap).
     */
    public final void requestScreen(int screen) {
        // Every sender follows the same order: beginPacket, the payload fields in the documented
        // order, then send. The server reads the fields in that order, so reordering writes breaks
        // the request.
        beginPacket((byte) -101);
        writeByte(screen);
        send();
    }

    /**
     * Travel to a screen (StageHintCommand): the same request as requestScreen (-101).
     */
    public final void setScreen(int screen) {
        // This sends exactly the packet requestScreen sends; it has no payload or behaviour of its
        // own.
        requestScreen(screen);
    }

    /**
     * Opens an online screen (LevelSelectScreen entries 0-3 open 3). Not connected: the login form
     * opens, and the screen is asked for once the login's world state arrives (openPending).
     * Connected: requestScreen.
     */
    public final void open(int screen) {
        if (!ServerConnection.getInstance().isConnected()) {
            // Only the latest screen is kept: a second open before the login replaces the first.
            pendingScreen = screen;
            LoginScreen.getInstance().onEnter();
            return;
        }
        requestScreen(screen);
    }

    /** The screen open asked for before the login (0: none); the login's world state (8) asks for it instead. */
    private static int pendingScreen;

    /** After the login: asks for the screen picked before it (true), or does nothing (false). */
    public final boolean openPending() {
        // The pending screen is read and cleared before the request, so it is asked for at most
        // once per login.
        int screen = pendingScreen;
        pendingScreen = 0;
        if (screen != 0) {
            requestScreen(screen);
        }
        return screen != 0;
    }

    /**
     * -99 (no payload). Leaves the menu grid for the city (LevelSelectScreen entry 4); the server
     * answers -1 8, the city map. Not connected: the login form opens, and the login
     * itself enters the city (no screen is asked for after it).
     */
    public final void enterCity() {
        if (!ServerConnection.getInstance().isConnected()) {
            // This drops any screen picked by an earlier open, so openPending asks for nothing and
            // the login's own city state stays.
            pendingScreen = 0;
            LoginScreen.getInstance().onEnter();
            return;
        }
        beginPacket((byte) -99);
        send();
    }

    /**
     * -102 b world. The world (park) to enter, sent after requestScreen(9).
     */
    public final void requestWorld(byte world) {
        beginPacket((byte) -102);
        writeByte(world);
        send();
    }

    /**
     * -103 b mode. The mode picked in the choice of state 3 (WorldMapScreen.showTeamSelect2).
     */
    public final void requestMode(int mode) {
        beginPacket((byte) -103);
        writeByte(mode);
        send();
    }

    /**
     * -104 i channel; utf text. A line typed in a chat tab. The channel of a private tab is the
     * other user's id: the server passes the line on as -6; other channels come back as -50.
     */
    public final void sendChat(int channel, String text) {
        beginPacket((byte) -104);
        writeInt(channel);
        writeString(text);
        send();
    }

    /**
     * -105 i channel; utf report. A chat line reporting abuse, with the tab's history.
     */
    public final void sendReport(int channel, String report) {
        beginPacket((byte) -105);
        writeInt(channel);
        writeString(report);
        send();
    }

    /**
     * -106 i targetId; utf text. A whisper to a player on the map; the target gets -6.
     */
    public final void sendWhisper(int targetId, String text) {
        beginPacket((byte) -106);
        writeInt(targetId);
        writeString(text);
        send();
    }

    /**
     * -107 utf oldPassword; utf newPassword. The house units screen's password form (ChangePasswordAction).
     */
    public final void sendPrivate(String userName, String text) {
        beginPacket((byte) -107);
        writeString(userName);
        writeString(text);
        send();
    }

    /**
     * -108 utf text. The text typed in the house prompt (MapEditor input 101).
     */
    public final void sendMessage(String text) {
        beginPacket((byte) -108);
        writeString(text);
        send();
    }

    /**
     * -109 i playerId. Asks for a player's profile; the server answers 34.
     */
    public final void requestProfile(int playerId) {
        beginPacket((byte) -109);
        writeInt(playerId);
        send();
    }

    /**
     * -110 i unitId. Asks for a unit's stats; the server answers -22.
     */
    public final void requestDetails(int unitId) {
        beginPacket((byte) -110);
        writeInt(unitId);
        send();
    }

    /**
     * -111 b kind; utf text. The text of the phone/code form (MapScreen menu 4 sends kind 2).
     */
    public final void submit(byte kind, String text) {
        beginPacket((byte) -111);
        writeByte(kind);
        writeString(text);
        send();
    }

    /**
     * -112 i roomId; i targetId (-1: none). Joins a room of the lobby, with the player to join.
     */
    public final void joinRoom(int roomId, int targetId) {
        beginPacket((byte) -112);
        writeInt(roomId);
        writeInt(targetId);
        send();
    }

    /**
     * -113 s itemId; b mode. Uses an item of the inventory on oneself.
     */
    public final void useItem(short itemId, byte mode) {
        beginPacket((byte) -113);
        writeShort(itemId);
        writeByte(mode);
        send();
    }

    /**
     * -114 b flag; i targetId; s itemId. The item rows of modes 2 and 3 (UseItemCommand): in the house units
     * screen the target is the row and the flag the way (0 placed to store, 1 back); the server answers -89.
     */
    public final void applyItem(int flag, int targetId, short itemId) {
        beginPacket((byte) -114);
        writeByte(flag);
        writeInt(targetId);
        writeShort(itemId);
        send();
    }

    /**
     * -115 utf oldPassword; utf newPassword. The password change form.
     */
    public final void changePassword(String oldPassword, String newPassword) {
        beginPacket((byte) -115);
        writeString(oldPassword);
        writeString(newPassword);
        send();
    }

    /**
     * -116 s id. Picks an entry: an entry of the login notice list (WorldMapScreen.showItems), a
     * save slot, or the town menu (8).
     */
    public final void select(int id) {
        beginPacket((byte) -116);
        writeShort(id);
        send();
    }

    /**
     * -117 i targetId; b menuType; b index; s optionId. The option picked in the menu of server
     * packet -59 (MenuOpener keeps its target, type and option ids).
     */
    public final void choose(int index) {
        // The target, type and option ids are the ones stored by the most recent
        // MenuOpener.openMenu. A choice always answers the last server menu opened.
        beginPacket((byte) -117);
        writeInt(MenuOpener.targetId);
        writeByte(MenuOpener.menuType);
        writeByte(index);
        // With no option ids, or an index past their end, option id 0 is sent instead of throwing.
        writeShort(MenuOpener.optionIds != null && index < MenuOpener.optionIds.length ? MenuOpener.optionIds[index] : 0);
        send();
    }

    /**
     * -118 i stage; b slot; i level. Asks for the page of option slot of a list page about its row
     * (ClaimRewardAction: the page's sender id, the row's id); the server answers -81 with the key
     * "stage-slot-level", or with what the option does.
     */
    public final void requestOptionPage(int stage, byte slot, int level) {
        beginPacket((byte) -118);
        writeInt(stage);
        writeByte(slot);
        writeInt(level);
        send();
    }

    /**
     * -120 s itemId; s sweep (0..180). Spins the reward wheel; the server answers -64.
     */
    public final void spinWheel(short itemId, int sweep) {
        beginPacket((byte) -120);
        writeShort(itemId);
        writeShort(sweep);
        send();
    }

    /**
     * -121 b kind; utf text (null is sent as ""). Opens a server page from the map menu
     * (MapScreen: 6 with "", 3 with null; HelpAction: 1, the help).
     */
    public final void open(byte kind, String text) {
        beginPacket((byte) -121);
        writeByte(kind);
        writeString(text == null ? "" : text);
        send();
    }

    /**
     * -122 b type. The command of a server message panel (-58), with the panel's style.
     */
    public final void sendPanelCommand(int type) {
        beginPacket((byte) -122);
        writeByte(type);
        send();
    }

    /**
     * -123 b mode. Resets the house map (MapEditor, 0).
     */
    public final void resetMap(int mode) {
        beginPacket((byte) -123);
        writeByte(mode);
        send();
    }

    /**
     * -124 b n; s x n itemIds. Character creation finished (LoadoutScreen): the items the player
     * picked (GameMidlet.player.items), kept by the server for the next login (-4).
     */
    public final void sendLoadout() {
        // The player's item list is read at send time, so the loadout is whatever it holds now.
        Vector items = GameMidlet.player.items;
        beginPacket((byte) -124);
        // The count is written before the ids so the reader knows how many shorts follow.
        writeByte(items.size());
        for (int i = 0; i < items.size(); ++i) {
            writeShort(((HeldItem) items.elementAt(i)).itemId);
        }
        send();
    }

    /**
     * -125 s page. Opens page n of a map tile (types 20, 30-50, 76).
     */
    public final void showPage(short page) {
        beginPacket((byte) -125);
        writeShort(page);
        send();
    }

    /**
     * -126 (no payload). The main page of a map tile (type 55).
     */
    public final void showMain() {
        beginPacket((byte) -126);
        send();
    }

    /**
     * -127 b category (-1: all). The category page of a map tile (type 71).
     */
    public final void showCategory(byte category) {
        beginPacket((byte) -127);
        writeByte(category);
        send();
    }

    /**
     * -128 b stage. The stage page of a map tile.
     */
    public final void showStage(int stage) {
        beginPacket((byte) -128);
        writeByte(stage);
        send();
    }

    /**
     * -95 b tab. Goes back to a tab of the server menu.
     */
    public final void openTab(int tab) {
        beginPacket((byte) -95);
        writeByte(tab);
        send();
    }

    /**
     * -62 b submenu; bool open. Turns a server submenu on.
     */
    public final void openSubmenu(int submenu) {
        beginPacket((byte) -62);
        writeByte(submenu);
        // 1 turns the submenu on; closeSubmenu sends the same type with 0.
        writeByte(1);
        send();
    }

    /**
     * -62 b submenu; bool open. Turns a server submenu off.
     */
    public final void closeSubmenu(int submenu) {
        beginPacket((byte) -62);
        writeByte(submenu);
        // 0 turns the submenu off; openSubmenu sends the same type with 1.
        writeByte(0);
        send();
    }

    /**
     * -57 i param; utf text. The answer to a notice command (PromoNotice.handleNoticeCommand, which
     * nothing calls).
     */
    public final void writeReply(int param, String text) {
        beginPacket((byte) -57);
        writeInt(param);
        writeString(text);
        send();
    }
}
