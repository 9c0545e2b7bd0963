package nothing;

import java.util.Vector;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * The room handler. It gets every packet of the lobby state (through LobbyScreen), handles the
 * room-level ones itself (enter room, player joins and leaves, ready, owner, chat, stake, notice,
 * effect)
 * and hands the rest to the handler of the game the room plays (listener), which each game's init
 * installs together with its screen (roomScreen, through Registry).
 *
 * Room-level packets from the server:
 *   101 enter room: b room; b table; b game; i ownerId; i stake; utf title; b scene; b seats;
 *       seats x player record (i id; when id != -1: utf name; i money; i xp; s iconId; bool ready;
 *       b n; n x s itemId)
 *   all the others start with the room header b room; b table:
 *   102 player joins: b seat; player record     103 player leaves: i id
 *   104 ready: i id; bool ready                 105 new owner: i id
 *   106 chat: i id; utf text                    107 stake: i stake
 *   108 notice: utf text (a refused join comes without a room header)
 *   109 effect on a player: i id; s effectId
 */
public final class Client implements EventListener {
    /** Game kinds of the enter-room packet. */
    public static final byte TIEN_LEN = 0;
    /**
     * BAU_CUA and any unknown kind fall to the default handler in installGame.
     */
    public static final byte PHOM = 1;
    public static final byte CARO = 2;
    public static final byte XIANGQI = 3;
    public static final byte GEM_DUEL = 4;
    public static final byte BAU_CUA = 5;

    /**
     * The constructor is private, so this is the only room handler.
     */
    public static Client instance = new Client();
    /** The screen of the room the player sits in, or null in the lobby. */
    public static RoomScreen roomScreen;

    /** The handler of the game the room plays. */
    public EventListener listener;

    private Client() {
    }

    public final void onEvent(Packet packet) {
        // One catch covers every packet. A read error logs and drops the rest of that packet, and
        // steps already done stay done.
        try {
            switch (packet.type) {
                case 101:
                    enterRoom(packet);
                    return;
                case 108: {
                    // A refused join has no room header; inside a room the header comes first.
                    if (roomScreen == null) {
                        MainGame.hideWaiting();
                        MainGame.showMessage(packet.inData.readUTF());
                        return;
                    }
                    // A notice for another table is read and then ignored.
                    if (readHeader(packet)) {
                        roomScreen.showNotice(packet.inData.readUTF());
                    }
                    return;
                }
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                case 109:
                    // Outside a room these packets are dropped without being read.
                    if (roomScreen != null && readHeader(packet)) {
                        onRoomEvent(packet);
                    }
                    return;
                default:
                    if (listener != null) {
                        // A game packet answers the table's pending request (the owner's start shows
                        // the waiting box until the game's start packet comes).
                        MainGame.hideWaiting();
                        listener.onEvent(packet);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the room header; true when it names the room the player sits in.
    private static boolean readHeader(Packet packet) throws Exception {
        byte room = packet.inData.readByte();
        byte table = packet.inData.readByte();
        // Every room-level packet except 101 and a headerless 108 must have its header read before
        // its body.
        return RoomScreen.isThisTable(room, table);
    }

    private void onRoomEvent(Packet packet) throws Exception {
        switch (packet.type) {
            case 102: {
                byte seat = packet.inData.readByte();
                Creature player = readPlayer(packet);
                roomScreen.setPlayer(seat, player);
                // A player who joins already ready is marked ready on the screen straight away.
                if (player.selected) {
                    RoomScreen.setReady(player.id, true);
                }
                return;
            }
            case 103: {
                int id = packet.inData.readInt();
                // Our own id leaving means we left, so the whole room is torn down.
                if (id == GameMidlet.player.id) {
                    leaveRoom();
                    return;
                }
                roomScreen.removePlayer(id);
                return;
            }
            case 104: {
                int id = packet.inData.readInt();
                RoomScreen.setReady(id, packet.inData.readBoolean());
                // Our own ready answer closes the waiting box. Other players' answers do not.
                if (id == GameMidlet.player.id) {
                    MainGame.hideWaiting();
                }
                return;
            }
            case 105:
                RoomScreen.setOwner(packet.inData.readInt());
                return;
            case 106: {
                int id = packet.inData.readInt();
                RoomScreen.showChat(id, packet.inData.readUTF());
                return;
            }
            case 107:
                RoomScreen.setStake(packet.inData.readInt());
                // A stake change is also the answer to our own stake request, so the waiting box
                // closes.
                MainGame.hideWaiting();
                return;
            case 109: {
                int id = packet.inData.readInt();
                RoomScreen.showEffect(id, packet.inData.readShort());
                return;
            }
            default:
        }
    }

    /** Installs the game of the room: its handler, screen, seat count and seating style. */
    private static void installGame(byte game) {
        switch (game) {
            case TIEN_LEN:
                TienLenHandler.init();
                return;
            case PHOM:
                BattleHandler.init();
                return;
            case CARO:
                NetworkHandler.openScreen(1);
                return;
            case XIANGQI:
                NetworkHandler.openScreen(0);
                return;
            case GEM_DUEL:
                ServerPacketHandler.init();
                return;
            default:
                PacketHandler.init();
        }
    }

    private void enterRoom(Packet packet) throws Exception {
        byte room = packet.inData.readByte();
        byte table = packet.inData.readByte();
        byte game = packet.inData.readByte();
        int ownerId = packet.inData.readInt();
        int stake = packet.inData.readInt();
        String title = packet.inData.readUTF();
        byte scene = packet.inData.readByte();
        // The game's init sets roomScreen and the room's seat count. It must run before the seat
        // loop and before roomScreen is read below.
        installGame(game);
        byte seats = packet.inData.readByte();
        Vector players = new Vector();
        Vector ready = new Vector();
        // Always fills maxPlayers seats. Seats past the packet's count are empty, with id -1. If
        // seats exceeds maxPlayers, the extra records are left unread.
        for (int i = 0; i < RoomScreen.maxPlayers; i++) {
            Creature player = new Creature();
            player.id = -1;
            if (i < seats) {
                player = readPlayer(packet);
                // Ready players are collected here and marked only after enterRoom has placed
                // them.
                if (player.selected) {
                    ready.addElement(player);
                }
            }
            players.addElement(player);
        }
        MainGame.hideWaiting();
        MainGame.closeMenu();
        // Seated, the room handler takes the server's packets: a game's own types (Tien len's end
        // 50) then reach the game instead of the lobby's map handling.
        MessageDispatcher.getInstance().delegate = this;
        Registry.roomTitle = title;
        RoomScreen screen = roomScreen;
        RoomScreen.playing = false;
        RoomScreen.waiting = false;
        RoomScreen.exiting = false;
        // Clears the active player left over from an earlier room.
        screen.activeId = -1;
        screen.enterRoom(room, table, ownerId, stake, players);
        // The scene loads after the players are seated. onEnter comes last, once everything is
        // set.
        RoomScreen.loadScene(scene);
        for (int i = 0; i < ready.size(); i++) {
            RoomScreen.setReady(((Creature) ready.elementAt(i)).id, true);
        }
        screen.onEnter();
    }

    // One seat: an id of -1 is an empty seat with nothing after it.
    private static Creature readPlayer(Packet packet) throws Exception {
        Creature player = new Creature();
        player.id = packet.inData.readInt();
        // A -1 seat has nothing after it in the packet, and its other fields keep their defaults.
        if (player.id == -1) {
            return player;
        }
        player.setName(packet.inData.readUTF());
        player.setMoney(packet.inData.readInt());
        // setValue receives the record's xp field.
        player.setValue(packet.inData.readInt());
        player.iconId = packet.inData.readShort();
        player.selected = packet.inData.readBoolean();
        // The count is a signed byte, so values above 127 are negative and read no items.
        byte itemCount = packet.inData.readByte();
        player.items = new Vector();
        for (int i = 0; i < itemCount; i++) {
            player.addItem(new HeldItem(packet.inData.readShort()));
        }
        return player;
    }

    /**
     * The player has left the room (the server's 103 with the own id): the game handler and the
     * room screen are dropped and the lobby comes back; joining the lobby map again brings the
     * lobby map and the room list.
     */
    public void leaveRoom() {
        // The handler is cleared first so no late game packet reaches the game that was left.
        listener = null;
        roomScreen = null;
        RoomScreen.playing = false;
        RoomScreen.waiting = false;
        RoomScreen.exiting = false;
        RoomScreen.deadline = 0L;
        LobbyScreen.open();
        OutgoingPackets.getInstance().sendEnterMap(21, 0);
    }
}
