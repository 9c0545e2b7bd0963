/*
 * Routes game-table packets to the current room screen. openScreen registers the room screen for a
 * mode: MatchScreen under id 3 for mode 0, otherwise a reused GomokuScreen under id 2. It also
 * makes this handler the client's listener. onEvent reads the owner and target bytes and ignores
 * packets for other tables. Type 37 carries neither and is always handled. A read failure prints
 * the exception and drops the rest of the packet.
 */
package nothing;

import java.util.Vector;

import nothing.main.MainGame;

public final class NetworkHandler extends BasePacketHandler
        implements EventListener {

    public static void openScreen(int mode) {
        RoomScreen screen;
        int screenId;
        // Each open resets the player limit to 2 and the seating to 0.
        RoomScreen.maxPlayers = 2;
        ItemGridScreen.seating = 0;
        if (mode == 0) {
            screen = MatchScreen.getInstance();
            screenId = 3;
        } else {
            screenId = 2;
            if (GomokuScreen.instance == null) {
                screen = new GomokuScreen();
                GomokuScreen.instance = (GomokuScreen) screen;
            } else {
                screen = GomokuScreen.instance;
            }
        }
        Registry.register(screenId, screen);
        Client.instance.listener = instance;
    }

    /**
     * Created at class load, so openScreen can install it before any packet arrives.
     */
    private static NetworkHandler instance = new NetworkHandler();

    public final void onEvent(Packet packet) {
        try {
            byte ownerId = -1;
            byte targetId = -1;
            if (packet.type != 37) {
                ownerId = packet.inData.readByte();
                targetId = packet.inData.readByte();
            }
            if (!RoomScreen.isThisTable(ownerId, targetId)
                    && packet.type != 37) {
                return;
            }
            switch (packet.type) {
                // Game start: a seconds byte and the id of the first player to move; the game
                // state is reset before the turn and entry calls.
                case 20: {
                    byte seconds = packet.inData.readByte();
                    int firstTurnId = packet.inData.readInt();

                    MainGame.resetGame();
                    Client.roomScreen.onTurn(firstTurnId, seconds);
                    Client.roomScreen.onEnter();

                    return;
                }
                // A move with the id of the player who moves next.
                case 21: {
                    int moverId = packet.inData.readInt();
                    byte moveA = packet.inData.readByte();
                    byte moveB = packet.inData.readByte();
                    int nextTurnId = packet.inData.readInt();

                    Client.roomScreen.onMove(moverId, moveA, moveB, nextTurnId);

                    return;
                }
                // A closing move: -1 is passed as the next turn, then a notice with the mover's
                // name is shown and ready flags are cleared.
                case 22: {
                    int moverId = packet.inData.readInt();
                    byte moveA = packet.inData.readByte();
                    byte moveB = packet.inData.readByte();

                    Client.roomScreen.onMove(moverId, moveA, moveB, -1);
                    // findPlayer must return a player for the mover id, because its name is used
                    // right away.
                    Actor player = RoomScreen.findPlayer(moverId);

                    Client.roomScreen.showNotice(player.name
                            + Strings.leaveSuffix);
                    RoomScreen.clearReadyFlags();

                    break;
                }
                case 23: {
                    // The leading int is read only to skip it; the notice shows the message that
                    // follows.
                    packet.inData.readInt();
                    String message = packet.inData.readUTF();

                    Client.roomScreen.showNotice(message);
                    RoomScreen.clearReadyFlags();

                    return;
                }
                case 25: {
                    Client.roomScreen.showNotice(Strings.kickedNotice);
                    RoomScreen.clearReadyFlags();

                    return;
                }
                // Result summary: 13-byte records (outcome byte, player int, points int, bonus
                // int) are read until the stream is empty, each adding a name line and a detail
                // line.
                case 37: {
                    Vector lines = new Vector();

                    while (true) {
                        if (packet.inData.available() <= 0) {

                            RoomManager.getInstance().showSummary(lines);

                            return;
                        }

                        byte outcome = packet.inData.readByte();
                        int playerId = packet.inData.readInt();
                        int pointsDelta = packet.inData.readInt();
                        int bonusDelta = packet.inData.readInt();
                        Creature player = RoomScreen.findPlayer(playerId);
                        // The player's stored value is raised by the points change before the text
                        // is built.
                        player.setValue(player.value + pointsDelta);

                        // The result is pointsDelta / level; for example 250 points at level 2
                        // gives 25000 / 200 = 125, shown as "+125%". Integer division truncates,
                        // so -5 at level 2 gives -2.
                        int delta = pointsDelta * 100 / (player.level * 100);
                        String name = player.name;

                        // Outcome 0 is a draw, -1 a loss and 1 a win; any other value leaves the
                        // name without a suffix.
                        if (outcome == 0) {
                            name = name + ": " + Strings.outcomeDraw;
                        } else if (outcome == -1) {
                            name = name + ": " + Strings.outcomeLose;
                        } else if (outcome == 1) {
                            name = name + ": " + Strings.outcomeWin;
                        }

                        lines.addElement(name);
                        String detail;
                        // When both changes are zero, the detail line is the fixed no-change text
                        // instead of the numbers.
                        if (pointsDelta == 0 && bonusDelta == 0) {
                            detail = Strings.noChange;
                        } else {
                            String change = Strings.changePrefix;

                            if (delta >= 0) {
                                change = change + "+" + delta;
                            } else {
                                change = change + delta;
                            }

                            change = change + "%   " + Strings.pointsLabel;
                            if (bonusDelta >= 0) {
                                change = change + "+" + bonusDelta;
                            } else {
                                change = change + bonusDelta;
                            }

                            detail = change + Strings.pointsSuffix + ".";
                        }

                        lines.addElement(detail);
                    }
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
