/*
 * init seats four players, registers the item list screen under key 0 and installs the single
 * shared instance as the client's listener. After that, each incoming packet reaches onEvent,
 * which reads fields according to the packet type and forwards them to the ItemListScreen
 * singleton. A deal is acknowledged with an outgoing packet. Any exception while reading is caught
 * and printed, so calls made before the failing read stay applied.
 */
package nothing;

import java.io.DataInputStream;
import java.util.Vector;
import nothing.main.MainGame;

/**
 * Decodes room packets for the item list. Every packet starts with a room id byte and a table byte,
 * and packets for another room or table are dropped before the type is examined.
 */
public final class TienLenHandler extends BasePacketHandler implements EventListener {

    private static TienLenHandler instance = new TienLenHandler();

    // Registers this handler as the client's packet listener
    public static void init() {
        RoomScreen.maxPlayers = 4;

        ItemGridScreen.seating = 1;

        Registry.register(0, ItemListScreen.getInstance());

        // The listener is installed last, after the seat count, seating and registry entry are
        // set.
        Client.instance.listener = instance;
    }

    public final void onEvent(Packet packet) {
        try {
            DataInputStream in = packet.inData;
            byte receivedRoomId = in.readByte();
            byte receivedTable  = in.readByte();

            // Both header bytes are consumed before this check, so every case reads from the start
            // of its payload.
            if (!RoomScreen.isThisTable(receivedRoomId, receivedTable)) return;

            switch (packet.type) {
                case 0x14: {
                    byte turnSeconds = in.readByte();
                    Vector hand = new Vector();
                    // The hand is always exactly 13 tiles, followed by the first player's id. A
                    // short packet throws and is only logged.
                    for (int i = 0; i < 13; i++) {
                        hand.addElement(new Tile(in.readByte()));
                    }
                    int firstTurnId = in.readInt();

                    // The old board image and ready flags are dropped before the new hand is
                    // passed on.
                    MainGame.dropBoardImage();
                    RoomScreen.clearReadyFlags();

                    ItemListScreen.getInstance().onDeal(firstTurnId, turnSeconds, hand);

                    PacketWriter writer = PacketWriter.getInstance();
                    // A failure to start the acknowledgement is swallowed, and send() runs either
                    // way.
                    try {
                        writer.startPacket((byte) 0x35);
                    } catch (Exception ignored) {}
                    writer.send();
                    return;
                }

                case 0x15: {
                    int playerId = in.readInt();
                    // The card count is a signed byte, so at most 127; a negative count throws
                    // NegativeArraySizeException, which the outer catch prints.
                    byte[] cards = new byte[in.readByte()];
                    for (int i = 0; i < cards.length; i++) cards[i] = in.readByte();
                    int nextTurnId = in.readInt();

                    // waiting is raised before onPlay, and the screen is refreshed after it.
                    RoomScreen.waiting = true;
                    ItemListScreen.getInstance().onPlay(playerId, cards, nextTurnId);
                    MainGame.refresh();
                    return;
                }

                case 0x31: {
                    int playerId   = in.readInt();
                    int nextTurnId = in.readInt();
                    boolean clearTable = in.readBoolean();
                    ItemListScreen.getInstance().onPass(playerId, nextTurnId, clearTable);
                    return;
                }

                case 0x32: {
                    ItemListScreen.getInstance().lowestCardRule = false;
                    // The exit state is set before the optional reveal, so a packet with only the
                    // header still marks exiting.
                    ItemListScreen.getInstance().markExiting();

                    // available() decides whether a player id and that player's cards follow.
                    if (in.available() > 0) {
                        int playerId = in.readInt();
                        byte[] cards = new byte[in.readByte()];
                        for (int i = 0; i < cards.length; i++) {
                            cards[i] = in.readByte();
                        }
                        ItemListScreen.getInstance().showHand(playerId, cards);
                    }
                    return;
                }

                case 0x33: {
                    // Fixed layout: int player id, rank byte, then int money change and int points
                    // change.
                    int playerId = in.readInt();
                    byte rank = in.readByte();
                    int moneyDelta = in.readInt();
                    int pointsDelta = in.readInt();
                    ItemListScreen.getInstance().applyResult(playerId, rank, moneyDelta, pointsDelta);
                    return;
                }

                case 0x35: {
                    int playerId = in.readInt();
                    byte[] tiles = new byte[13];
                    // A truncated tile list is caught here, so exiting and the chat notice still
                    // happen, just without a shown hand.
                    try {
                        for (int i = 0; i < 13; i++) tiles[i] = in.readByte();
                    } catch (Exception ignored) {
                        tiles = null;
                    }

                    MainGame.dropBoardImage();
                    ItemListScreen.getInstance().markExiting();
                    if (tiles != null) {
                        ItemListScreen.getInstance().showHand(playerId, tiles);
                    }
                    RoomScreen.showChat(playerId, Strings.notice);
                    return;
                }

                case 0x36: {
                    // readUTF expects a two-byte length before the modified UTF-8 bytes.
                    String text = in.readUTF();
                    ItemListScreen.getInstance().showOwnMessage(text);
                    return;
                }
            }
        } catch (Exception e) {
            // Unknown packet types fall through without effect; read errors only print a stack
            // trace.
            e.printStackTrace();
        }
    }
}
