/*
 * STAND-IN GAME SERVER (not part of the program): players together.
 *
 * What one player offers another on the same map, and the other's answer: a trade (-47 opens it with the
 * asker's tradable items, -113 mode 1 offers one of them), a duel (59 with a stake kind). The target is asked
 * with an invitation (-21, the client's invite tab) whose id is the offer's, and answers it with -19. An
 * accepted trade moves the item (-48 off the giver, 58 onto the taker); an accepted duel starts the fight
 * (59 100 with its length); the defender's client reports the fight's end (59 100) and the result is computed
 * here from both sides' stats (59 0 winner, loser; the stake moves with -33). The friend list's row actions
 * come as -118 with the list's owner id. Friend invitations themselves stay in World (-21 / -19).
 */
package stubs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stubs.GameServer.Account;
import stubs.GameServer.Conn;
import stubs.GameServer.In;
import stubs.GameServer.Out;

final class Players {

    private static final int TRADE = 1, DUEL = 2;
    /** Invitation ids of offers start here, above any player id, so a -19 names one offer. */
    private static final int OFFER_BASE = 1000000000;
    /** The duel's stake by the kind of its stake button (the client's challenge list: 10.000 and 2.000). */
    private static final int[][] STAKES = {{0, 10000}, {102, 2000}};
    /** The actions of a friend row (flag 1: they need a selected row), in the order -118 names them. */
    private static final String[] FRIEND_ACTIONS = {"Xem", "X\u00f3a b\u1ea1n"};

    /** An offer waiting for its answer, or an accepted duel whose fight runs. */
    static final class Offer {
        int id;
        int kind;
        int from;
        int to;
        int item;
        int stake;
    }

    private final GameServer server;
    private final Map<Integer, Offer> offers = new HashMap<Integer, Offer>();
    /** Duels being fought, by the defender's id. */
    private final Map<Integer, Offer> fights = new HashMap<Integer, Offer>();
    /** The partner of each player's open trade (-47), by the asker's id. */
    private final Map<Integer, Integer> trades = new HashMap<Integer, Integer>();
    private int nextOffer = OFFER_BASE;

    Players(GameServer server) {
        this.server = server;
    }

    boolean handle(Conn c, int type, In in) throws IOException {
        Account a = c.account;
        switch (type) {
            case -47: {
                // i targetId: opens a trade with that player -> -47 s n {s itemId; b kind; utf name}: the asker's
                // items that can be offered (those with a price)
                int id = in.readInt();
                Conn target = near(c, id);
                if (target == null) {
                    return true;
                }
                trades.put(Integer.valueOf(a.id), Integer.valueOf(id));
                int n = 0;
                Out items = new Out();
                for (Short item : a.items) {
                    if (tradable(item.shortValue())) {
                        items.int16(item.shortValue()).int8(World.kindOf(item.shortValue())).utf(World.itemName(item.shortValue()));
                        n++;
                    }
                }
                c.send(-47, new Out().int16(n).raw(items.bytes()));
                return true;
            }
            case -113: {
                // s itemId; b mode: mode 1 while a trade with a player on this map is open offers the item to that
                // player; otherwise World's item use
                in.mark(3);
                short itemId = in.readShort();
                int mode = in.readByte();
                Integer partner = trades.get(Integer.valueOf(a.id));
                Conn target = partner == null ? null : server.findOnline(partner.intValue());
                if (target == null || target.mapId != c.mapId || target.mapSlot != c.mapSlot) {
                    // the trade ended when one of the two left the map
                    trades.remove(Integer.valueOf(a.id));
                    target = null;
                }
                if (mode != 1 || target == null) {
                    in.reset();
                    return false;
                }
                if (!a.items.contains(Short.valueOf(itemId)) || !tradable(itemId)) {
                    c.send(-9, new Out().utf("Kh\u00f4ng th\u1ec3 giao d\u1ecbch v\u1eadt ph\u1ea9m n\u00e0y."));
                    return true;
                }
                Offer o = offer(TRADE, c, target);
                o.item = itemId;
                ask(c, target, o, a.name + " mu\u1ed1n t\u1eb7ng b\u1ea1n " + World.itemName(itemId) + ".");
                return true;
            }
            case 59: {
                // i targetId; s code: 0 / 102 challenge with a stake (STAKES), 100 the end of a fight (sent by the
                // defender's client), 101 surrender
                int id = in.readInt();
                int code = in.readShort();
                if (code == 100) {
                    fightEnded(c);
                    return true;
                }
                int stake = stake(code);
                Conn target = near(c, id);
                if (target == null) {
                    return true;
                }
                if (stake < 0) {
                    c.send(59, new Out().int32(a.id).int32(id).int16(-1).utf("Kh\u00f4ng c\u00f3 ki\u1ec3u \u0111\u1ea5u n\u00e0y."));
                    return true;
                }
                if (a.money < stake || target.account.money < stake) {
                    c.send(-9, new Out().utf((a.money < stake ? "B\u1ea1n" : target.account.name) + " kh\u00f4ng \u0111\u1ee7 ti\u1ec1n c\u01b0\u1ee3c."));
                    return true;
                }
                Offer o = offer(DUEL, c, target);
                o.stake = stake;
                ask(c, target, o, a.name + " th\u00e1ch \u0111\u1ea5u b\u1ea1n, c\u01b0\u1ee3c " + money(stake) + " xu.");
                return true;
            }
            case -19: {
                // i id; bool accept: the answer to an offer's invitation; a player id is a friend answer (World)
                in.mark(5);
                int id = in.readInt();
                boolean yes = in.readBoolean();
                Offer o = offers.remove(Integer.valueOf(id));
                if (o == null || o.to != a.id) {
                    in.reset();
                    return false;
                }
                answer(c, o, yes);
                return true;
            }
            case -118: {
                // i listOwner; b option; i rowId: with the player's own id and a friend's row, a friend action
                in.mark(9);
                int owner = in.readInt();
                int option = in.readByte();
                int friend = in.readInt();
                if (owner != a.id || !a.friends.contains(Integer.valueOf(friend))) {
                    in.reset();
                    return false;
                }
                friendAction(c, option, friend);
                return true;
            }
            default:
                return false;
        }
    }

    /** The other player when it is online on the same map; otherwise tells the asker and gives null. */
    private Conn near(Conn c, int id) {
        Conn other = server.findOnline(id);
        if (other == null || other == c || other.mapId != c.mapId || other.mapSlot != c.mapSlot || c.mapId < 0) {
            c.send(-9, new Out().utf("Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng \u1edf \u0111\u00e2y."));
            return null;
        }
        return other;
    }

    /** Items with a price in World's catalogue change hands; the body and face do not. */
    private static boolean tradable(int itemId) {
        int[] row = World.shopRow(itemId);
        return row != null && (row[2] > 0 || row[3] > 0);
    }

    private static int stake(int code) {
        for (int i = 0; i < STAKES.length; i++) {
            if (STAKES[i][0] == code) {
                return STAKES[i][1];
            }
        }
        return -1;
    }

    /** 10000 -> "10.000", as the client writes amounts. */
    private static String money(int v) {
        String s = String.valueOf(v);
        for (int i = s.length() - 3; i > 0; i -= 3) {
            s = s.substring(0, i) + "." + s.substring(i);
        }
        return s;
    }

    private Offer offer(int kind, Conn from, Conn to) {
        Offer o = new Offer();
        o.id = nextOffer++;
        o.kind = kind;
        o.from = from.account.id;
        o.to = to.account.id;
        offers.put(Integer.valueOf(o.id), o);
        return o;
    }

    /** -21 to the target: i offerId; utf askerName; utf text (its invite tab); the asker is told it waits. */
    private void ask(Conn c, Conn target, Offer o, String text) {
        target.send(-21, new Out().int32(o.id).utf(c.account.name).utf(text));
        c.send(-9, new Out().utf("\u0110\u00e3 g\u1eedi l\u1eddi m\u1eddi t\u1edbi " + target.account.name + ", \u0111ang ch\u1edd tr\u1ea3 l\u1eddi."));
        server.log(c + " offers " + (o.kind == TRADE ? "item " + o.item : "a duel for " + o.stake) + " to " + target + " (" + o.id + ")");
    }

    /** The target answered offer o: a refusal moves nothing; an acceptance trades the item or starts the fight. */
    private void answer(Conn target, Offer o, boolean yes) {
        Conn asker = server.findOnline(o.from);
        Account targetAccount = target.account;
        String what = o.kind == TRADE ? World.itemName(o.item) : "th\u00e1ch \u0111\u1ea5u";
        if (asker == null) {
            target.send(-9, new Out().utf("Ng\u01b0\u1eddi m\u1eddi kh\u00f4ng c\u00f2n tr\u1ef1c tuy\u1ebfn."));
            return;
        }
        if (!yes) {
            asker.send(-19, new Out().int32(targetAccount.id).utf(targetAccount.name).bool(false).utf(targetAccount.name + " t\u1eeb ch\u1ed1i nh\u1eadn " + what + "."));
            return;
        }
        if (asker.mapId != target.mapId || asker.mapSlot != target.mapSlot) {
            target.send(-9, new Out().utf(asker.account.name + " kh\u00f4ng \u1edf \u0111\u00e2y."));
            return;
        }
        Account askerAccount = asker.account;
        if (o.kind == TRADE) {
            Short item = Short.valueOf((short) o.item);
            if (!askerAccount.items.remove(item)) {
                target.send(-9, new Out().utf(askerAccount.name + " kh\u00f4ng c\u00f2n " + what + "."));
                return;
            }
            World.give(targetAccount, o.item);
            // the giver's item goes (-48 toggles it off), then the giver walks up and hands it over (58)
            server.toMap(asker, -48, new Out().int32(askerAccount.id).int16(o.item), null);
            server.toMap(asker, 58, new Out().int32(askerAccount.id).int32(targetAccount.id).int16(o.item).int32(askerAccount.money).int8(0), null);
            asker.send(-19, new Out().int32(targetAccount.id).utf(targetAccount.name).bool(false).utf(targetAccount.name + " \u0111\u00e3 nh\u1eadn " + what + "."));
            return;
        }
        if (askerAccount.money < o.stake || targetAccount.money < o.stake) {
            target.send(-9, new Out().utf("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n c\u01b0\u1ee3c."));
            return;
        }
        // the fight: both clients play it for its length in frames; the defender's reports its end
        int frames = 30 + (askerAccount.stats[0] + targetAccount.stats[0]) / 10;
        fights.put(Integer.valueOf(targetAccount.id), o);
        server.toMap(asker, 59, new Out().int32(askerAccount.id).int32(targetAccount.id).int16(100).int16(frames), null);
    }

    /**
     * 59 100 from the defender: the higher attack + defense + speed + luck wins, a tie goes to the
     * defender (who holds its ground); the stake moves.
     */
    private void fightEnded(Conn defender) {
        Offer o = fights.remove(Integer.valueOf(defender.account.id));
        if (o == null) {
            return;
        }
        final Conn asker = server.findOnline(o.from);
        if (asker == null) {
            return;
        }
        Account askerAccount = asker.account;
        Account defenderAccount = defender.account;
        int mine = askerAccount.stats[2] + askerAccount.stats[3] + askerAccount.stats[4] + askerAccount.stats[5];
        int theirs = defenderAccount.stats[2] + defenderAccount.stats[3] + defenderAccount.stats[4] + defenderAccount.stats[5];
        final Conn winner = mine > theirs ? asker : defender;
        final Conn loser = winner == asker ? defender : asker;
        final int stake = Math.min(o.stake, loser.account.money);
        winner.account.wins++;
        loser.account.losses++;
        winner.account.money += stake;
        loser.account.money -= stake;
        server.log(winner + " beats " + loser + " for " + stake);
        // a moment later, so that both clients have ended the fight before the result (59 0 winner, loser)
        server.schedule(1000, new Runnable() {
            public void run() {
                Conn where = winner.mapId >= 0 ? winner : loser;
                server.toMap(where, 59, new Out().int32(winner.account.id).int32(loser.account.id).int16(0).int16(0), null);
                winner.send(-33, new Out().int32(stake).int8(1));
                loser.send(-33, new Out().int32(-stake).int8(1));
            }
        });
    }

    /** The options of the friend list page: b n {b flag 1; utf name}. */
    static void friendOptions(Out o) {
        o.int8(FRIEND_ACTIONS.length);
        for (int i = 0; i < FRIEND_ACTIONS.length; i++) {
            o.int8(1).utf(FRIEND_ACTIONS[i]);
        }
    }

    /** 0: the friend's card (34); 1: the friendship ends on both sides (-19 that clears the list, a new list). */
    private void friendAction(Conn c, int option, int id) throws IOException {
        Account a = c.account;
        Account friend = server.findAccount(id);
        if (option == 0) {
            c.send(34, new Out().int32(friend.id).utf(friend.name).int32(friend.money).int16(0).int32(friend.exp).int32(friend.wins).int32(friend.losses).int32(friend.wins).int32(friend.losses));
        } else if (option == 1) {
            a.friends.remove(Integer.valueOf(friend.id));
            friend.friends.remove(Integer.valueOf(a.id));
            c.send(-19, new Out().int32(friend.id).utf(friend.name).bool(true).utf("\u0110\u00e3 x\u00f3a " + friend.name + " kh\u1ecfi danh s\u00e1ch b\u1ea1n b\u00e8."));
            server.world.sendFriends(c, a);
            Conn friendConn = server.findOnline(friend.id);
            if (friendConn != null) {
                friendConn.send(-19, new Out().int32(a.id).utf(a.name).bool(true).utf(a.name + " kh\u00f4ng c\u00f2n l\u00e0 b\u1ea1n c\u1ee7a b\u1ea1n."));
            }
        }
    }
}
