package nothing;

import java.io.DataInputStream;
import java.util.Vector;

import nothing.main.MainGame;

/**
 * The Phom table's receiver: decodes the server's game events for BattleScreen. Every packet
 * starts with the room header (room, table); a packet for another table is dropped.
 *
 *   20 deal: b secs; i turnId; i fromId; b n; n x b card      -> onDeal
 *   11 discard: i nextId; i discarderId; b card (-1 = the eat was refused); b depth -> onDiscard
 *   63 drawn card (to the drawer only): b card                 -> onDrawn
 *   64 eat result: bool ok; b count; i nextFromId; b depth     -> onEatResult
 *   65 melds laid down: bool ok; i playerId; bool finished; b n; n x b card (-1 between melds)
 *                                                             -> onMeldsLaid
 *   66 turn: i turnId; i fromId                                -> onTurn
 *   67 card added to an own table meld: bool ok; b card        -> onCardAdded
 *   68 card sent to a meld (answer to 68): b result            -> onMeldAnswer
 *   51 end: 4 x i score (-1 empty seat, -2 no meld); 4 x (b n; n x b card) -> applyResults
 *   52 win by eating: i winnerId                               -> onWinByEating
 *   53 instant win of the local player                         -> onInstantWin
 *   62 rejoin: b secs; i turnId; i targetId; i fromId; 4 x 4 b discards; 4 x 3 b eaten cards
 *                                                             -> restoreBoard
 */
public final class BattleHandler extends BasePacketHandler implements EventListener {
    private static BattleHandler instance = new BattleHandler();

    /** Installs Phom: four seats, the card seating, BattleScreen as the room screen. */
    public static void init() {
        // Four seats and the card seating must be set before the room screen is used.
        RoomScreen.maxPlayers = 4;
        ItemGridScreen.seating = 1;
        Registry.register(0, BattleScreen.getInstance());
        // Replaces the listener, so only one game's receiver gets packets at a time.
        Client.instance.listener = instance;
    }

    /**
     * Each card is one signed byte. A negative size throws NegativeArraySizeException, which the
     * catch in onEvent absorbs.
     */
    private static int[] readCards(DataInputStream in, int size) throws Exception {
        int[] cards = new int[size];
        for (int i = 0; i < size; i++) {
            cards[i] = in.readByte();
        }
        return cards;
    }

    public final void onEvent(Packet packet) {
        try {
            DataInputStream in = packet.inData;
            // Room is read before table, since arguments run left to right; every case then reads
            // from after this header.
            if (!RoomScreen.isThisTable(in.readByte(), in.readByte())) {
                return;
            }
            BattleScreen screen = BattleScreen.getInstance();
            switch (packet.type) {
                case 20: {
                    byte secs = in.readByte();
                    int turnId = in.readInt();
                    int fromId = in.readInt();
                    byte count = in.readByte();
                    Vector hand = new Vector();
                    for (int i = 0; i < count; i++) {
                        hand.addElement(new Tile(in.readByte()));
                    }
                    // The board image is dropped and ready flags cleared before the new hand is
                    // handed over.
                    MainGame.dropBoardImage();
                    RoomScreen.clearReadyFlags();
                    screen.onDeal(secs, hand, turnId, fromId);
                    return;
                }
                case 11: {
                    int nextId = in.readInt();
                    int discarderId = in.readInt();
                    // The card is read into a local first so the stream order next, discarder,
                    // card, depth is kept.
                    int card = in.readByte();
                    screen.onDiscard(nextId, discarderId, card, in.readByte());
                    return;
                }
                case 63:
                    screen.onDrawn(in.readByte());
                    return;
                case 64: {
                    boolean ok = in.readBoolean();
                    byte count = in.readByte();
                    int nextFromId = in.readInt();
                    screen.onEatResult(ok, count, nextFromId, in.readByte());
                    return;
                }
                case 65: {
                    boolean ok = in.readBoolean();
                    int playerId = in.readInt();
                    boolean finished = in.readBoolean();
                    int[] cards = readCards(in, in.readByte());
                    screen.onMeldsLaid(ok, cards, finished, playerId);
                    return;
                }
                case 66: {
                    int turnId = in.readInt();
                    screen.onTurn(turnId, in.readInt());
                    return;
                }
                case 67: {
                    boolean ok = in.readBoolean();
                    screen.onCardAdded(ok, in.readByte());
                    return;
                }
                case 68:
                    screen.onMeldAnswer(in.readByte());
                    return;
                case 51: {
                    int[] scores = new int[4];
                    for (int i = 0; i < 4; i++) {
                        scores[i] = in.readInt();
                    }
                    // Each seat has 11 places filled with -1 first, so places past its count read
                    // -1. A count above 11 throws, and the rest of the packet is lost to the
                    // catch.
                    int[][] runs = new int[4][11];
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 11; j++) {
                            runs[i][j] = -1;
                        }
                        byte count = in.readByte();
                        for (int j = 0; j < count; j++) {
                            runs[i][j] = in.readByte();
                        }
                    }
                    screen.applyResults(scores, runs);
                    return;
                }
                case 52:
                    screen.onWinByEating(in.readInt());
                    return;
                case 53:
                    screen.onInstantWin();
                    return;
                case 62: {
                    byte secs = in.readByte();
                    int turnId = in.readInt();
                    int targetId = in.readInt();
                    int fromId = in.readInt();
                    // Four seats of four discards come first, then four seats of three eaten
                    // cards.
                    int[][] board = new int[4][];
                    for (int i = 0; i < 4; i++) {
                        board[i] = readCards(in, 4);
                    }
                    int[][] melds = new int[4][];
                    for (int i = 0; i < 4; i++) {
                        melds[i] = readCards(in, 3);
                    }
                    screen.restoreBoard(secs, turnId, targetId, board, melds, fromId);
                    return;
                }
                // Other types are ignored after the header has been read.
                default:
            }
        } catch (Exception e) {
            // Errors are printed and not thrown on, so the next packet is still handled.
            e.printStackTrace();
        }
    }
}
