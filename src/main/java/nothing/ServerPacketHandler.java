/*
 * Handles incoming packets for the two-player gem board. init sets the table to two players,
 * clears the seating, registers the GemBoard singleton under id 0 and makes this singleton the
 * client's packet listener. onEvent first checks two header bytes against the current table and
 * then dispatches on packet type. Type 20 starts a game, 24 sets the turn and tiles, 21 replays a
 * swap, 49 opens a turn, 51 ends the round with scores, and 64 applies a move result. Each case
 * reads its fields in a fixed order, so the read sequence must match the sender's layout exactly.
 */
package nothing;

import java.util.Vector;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class ServerPacketHandler extends BasePacketHandler implements EventListener {

	// Singleton instance
	private static ServerPacketHandler instance = new ServerPacketHandler();

	// Resets room state and installs the singleton as the client's packet handler
	public static void init() {
		RoomScreen.maxPlayers = 2;
		ItemGridScreen.seating = 0;

		// Register the board screen under id 0
		Registry.register(0, GemBoard.getInstance());

		// Route incoming packets to this handler
		Client.instance.listener = instance;
	}

	// Processes an incoming board-game packet
	public final void onEvent(Packet packet) {
		// Any exception while reading or applying a packet is caught below and only printed, so a
		// packet that fails partway leaves the earlier updates in place.
		try {
			// Drop packets whose two header bytes don't match
			if (!RoomScreen.isThisTable(packet.inData.readByte(), packet.inData.readByte())) {
				// Both header bytes have already been read at this point, so every case below
				// starts reading at the packet body.
				return;
			}

			switch (packet.type) {
				case 24 : {
					int turnPlayerId = packet.inData.readInt();
					// Tiles arrive as 64 bytes, row by row. For example, byte 9 goes to [1][1].
					byte[][] incomingTiles = new byte[8][8];
					for (int row = 0; row < 8; row++) {
						for (int col = 0; col < 8; col++) {
							incomingTiles[row][col] = packet.inData.readByte();
						}
					}
					GemBoard board = GemBoard.getInstance();

					// Set current active player for this turn
					board.activeId = turnPlayerId;
					if (turnPlayerId == GameMidlet.player.id) {
						// The local player is to move
						board.ownTurnPending = true;
					}

					// Initialize tile grid
					board.initTiles(incomingTiles);
					return;
				}
				case 21 : {
					int playerId = packet.inData.readInt();
					byte dragFrom = packet.inData.readByte();
					byte dragTo = packet.inData.readByte();
					GemBoard board = GemBoard.getInstance();

					// Type 51 sets hasMoved, so after the round ends any further swap packets are
					// ignored.
					if (!board.hasMoved) {
						Actor player;
						if ((player = RoomScreen.findPlayer(playerId)) != null && player.state == 4) {
							player.state = 0;
						}
						// The local player's own move comes back here and its runs are marked
						// instead of being replayed.
						if (playerId == GameMidlet.player.id) {
							board.pendingReset = true;
							board.markRuns();
							board.checkRequested = true;
							return;
						}
						board.middleItem = RoomScreen.waitCommand;
						board.rightCommand = null;
						// The two cell bytes are stored before swapTiles is called.
						board.pendingIndex = dragFrom;
						board.cursorIndex = dragTo;
						board.swapTiles();
						// For player id -1 the swap is still applied, but the swapping flag and
						// the pending cell are cleared right afterwards.
						if (playerId == -1) {
							board.swapping = false;
							board.pendingIndex = -1;
						}
					}
					return;
				}
				case 20 : {
					// Layout: mode byte, turn player int, 64 tile bytes, then a block for each of
					// the two players.
					byte mode = packet.inData.readByte();
					int turnPlayerId = packet.inData.readInt();
					byte[][] incomingTiles = new byte[8][8];
					for (int row = 0; row < 8; row++) {
						for (int col = 0; col < 8; col++) {
							incomingTiles[row][col] = packet.inData.readByte();
						}
					}
					for (int index = 0; index < 2; index++) {
						int playerId = packet.inData.readInt();
						Creature player;
						(player = RoomScreen.findPlayer(playerId)).frames = packet.inData.readShort();
						player.bonusXp = 0;
						player.bonusGold = 0;
						player.detectRange = player.maxRange = packet.inData.readShort();
						player.spawnRadius = packet.inData.readShort();
						player.jumpLimit = packet.inData.readShort();
						// stepSize is doubled here and halved again when type 51 ends the round.
						player.stepSize <<= 1;
						player.setEquipped(4);
					}
					GemBoard.getInstance().start(turnPlayerId, mode, incomingTiles);
					return;
				}
				case 49 : {
					int playerId = packet.inData.readInt();
					GemBoard board = GemBoard.getInstance();
					if (!board.hasMoved) {
						board.pendingIndex = -1;
						// Deadline is now plus turnSeconds seconds.
						RoomScreen.deadline = System.currentTimeMillis() + RoomScreen.turnSeconds * 1000;
						board.activeId = playerId;
						board.checkRequested = false;
						if (playerId == GameMidlet.player.id) {
							// If the local player has no available move, sendStart is called
							// instead of showing the choose and idle soft keys.
							if (board.hasAvailableMove()) {
								board.rightCommand = board.chooseState;
								board.middleItem = board.idleState;
								return;
							}
							PacketWriter.getInstance().sendStart();
							return;
						}
						board.pendingReset = false;
						board.middleItem = null;
						board.rightCommand = null;
					}
					return;
				}
				case 51 : {
					// For each nonzero delta, a spacer string and then the score line are added,
					// so the message list grows in pairs.
					Vector scoreMessages = new Vector();
					for (int index = 0; index < 2; index++) {
						int playerId = packet.inData.readInt();
						int scoreDelta = packet.inData.readInt();
						Creature recipient = RoomScreen.findPlayer(playerId);
						recipient.stepSize /= 2;
						recipient.state = 0;
						// New money is stats[0] plus the delta. For example, 100 and -20 give 80.
						recipient.setMoney(recipient.stats[0] + scoreDelta);
						if (scoreDelta != 0) {
							MainGame.showFloatText(scoreDelta, recipient.x, recipient.y, 30);
							String turnMsg = new StringBuffer(String.valueOf(recipient.name)).append(": ").toString();
							String scoreMsg;
							if (scoreDelta > 0) {
								// If both deltas are positive, the second player read ends up as
								// activePlayerId.
								GemBoard.getInstance().activePlayerId = recipient.id;
								scoreMsg = new StringBuffer(String.valueOf(turnMsg)).append(Strings.gainPrefix).append("   +").append(scoreDelta).append(Strings.pointsSuffix).toString();
							} else {
								scoreMsg = new StringBuffer(String.valueOf(turnMsg)).append(Strings.lossPrefix).append("  ").append(scoreDelta).append(Strings.pointsSuffix).toString();
							}
							scoreMessages.addElement("  ");
							scoreMessages.addElement(scoreMsg);
						}
					}
					GemBoard board = GemBoard.getInstance();
					RoomManager.getInstance().showMessages(scoreMessages);
					board.middleItem = RoomScreen.startingCommand;
					board.rightCommand = null;
					board.activeId = -1;
					RoomScreen.clearReadyFlags();
					board.leftItem = null;
					// hasMoved makes types 21 and 49 ignore later packets.
					board.hasMoved = true;
					return;
				}
				case 64 : {
					byte moveCount;
					// The count byte sizes both arrays. Each move is a type byte followed by x and
					// y bytes.
					byte[] moveTypes = new byte[moveCount = packet.inData.readByte()];
					Point[] movePoints = new Point[moveCount];

					for (int idx = 0; idx < moveCount; idx++) {
						movePoints[idx] = new Point();
						moveTypes[idx] = packet.inData.readByte();
						movePoints[idx].x = packet.inData.readByte();
						movePoints[idx].y = packet.inData.readByte();
					}
					byte points = packet.inData.readByte();
					byte scoreCount = packet.inData.readByte();
					Vector scoreMessages = new Vector();
					for (int idx = 0; idx < scoreCount; idx++) {
						scoreMessages.addElement(packet.inData.readUTF());
					}

					for (int idx = 0; idx < 2; idx++) {
						int playerId = packet.inData.readInt();
						Creature player;
						(player = RoomScreen.findPlayer(playerId)).speedLevel = packet.inData.readByte();
						player.frames = packet.inData.readShort();
						// Bonuses are relative to the values stored by type 20. For example, a
						// short of 150 with detectRange 120 gives bonusGold 30.
						player.bonusGold = (short)(packet.inData.readShort() - player.detectRange);
						player.bonusXp = (short)(packet.inData.readShort() - player.spawnRadius);
						player.flagB = packet.inData.readBoolean();
						if (player.flagB) {
							// rivalCharged is set if either player's flag is true and is not
							// cleared here.
							GemBoard.getInstance().rivalCharged = true;
						}
					}
// Process the move and display score messages
					GemBoard.getInstance().applyResult(moveTypes, movePoints, points, scoreMessages);
					break;
				}
			}
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
