/*
 * Dispatches game packets for the current table to the BauCuaScreen singleton. The two leading
 * bytes of each packet go to RoomScreen.isThisTable, and only on a match is packet.type used to
 * read that type's fixed payload from inData, in order, and pass it to the screen. init must run
 * before packets arrive, because it creates the handler, registers the screen and attaches the
 * handler to Client.instance. Type 49 and types with no case of their own read nothing further and
 * are ignored.
 */
package nothing;

public final class PacketHandler implements EventListener {
   public static PacketHandler instance;

   /**
    * Installs Bau cua: five seats (the owner is the dealer), the card seating, BauCuaScreen as the
    * room screen and this handler as the room's game handler.
    */
   public static void init() {
      RoomScreen.maxPlayers = 5;
      ItemGridScreen.seating = 1;
      if (instance == null) {
         instance = new PacketHandler();
      }
      Registry.register(0, BauCuaScreen.getInstance());
      Client.instance.listener = instance;
   }

   public final void onEvent(Packet packet) {
      try {
         // every packet starts with two bytes that must match before it is handled
         if (RoomScreen.isThisTable(packet.inData.readByte(), packet.inData.readByte())) {
            switch(packet.type) {
            case 20:
               // One signed byte gives the round length in seconds; it is stored before the turn
               // starts with it.
               byte count = packet.inData.readByte();
               BauCuaScreen.instance.roundSeconds = count;
               BauCuaScreen.instance.startTurn(count);
               return;
            case 21:
               byte slot = packet.inData.readByte();
               // A slot of -1 carries no bets; it opens betting and clears the screen's busy flag.
               if (slot == -1) {
                  BauCuaScreen.instance.offerBetting();
                  BauCuaScreen.instance.busy = false;
                  return;
               }

               // A valid slot is followed by six bytes that overwrite that player's six bet cells;
               // any other slot falls through to the default break, and the rest of the packet is
               // ignored.
               if (slot >= 0 && slot < BauCuaScreen.instance.playerBets.length) {
                  for (int i = 0; i < 6; i++) {
                     BauCuaScreen.instance.playerBets[slot][i] = packet.inData.readByte();
                  }

                  BauCuaScreen.instance.onPlayerBets(slot);
                  return;
               }
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 50:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 61:
            case 63:
            case 64:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            default:
               break;
            case 37:
               byte[] faces = new byte[3];

               // Three die faces are read and handed over before the room returns to its idle
               // state.
               for (int i = 0; i < 3; i++) {
                  faces[i] = packet.inData.readByte();
               }

               BauCuaScreen.instance.onDiceRolled(faces);
               RoomScreen.setIdleState();
               return;
            case 49:
               return;
            case 51:
               // One int is read per player currently in RoomScreen.players, so the sender must
               // use the same player count and order.
               int[] scores = new int[RoomScreen.players.size()];

               for (int i = 0; i < scores.length; i++) {
                  scores[i] = packet.inData.readInt();
               }

               BauCuaScreen.instance.applyScores(scores);
               return;
            case 60:
               // A player index, a meld index and an int value are read in that order and passed
               // to spawnFlyer.
               byte playerIndex = packet.inData.readByte();
               byte meldIndex = packet.inData.readByte();
               int meldValue = packet.inData.readInt();
               BauCuaScreen.instance.spawnFlyer(playerIndex, meldIndex, meldValue);
               return;
            case 62:
               byte newRoundSeconds = packet.inData.readByte();
               BauCuaScreen.instance.roundSeconds = newRoundSeconds;

               // Every player's six bet cells are rewritten row by row before resetRoom runs on
               // the new table.
               for (int i = 0; i < RoomScreen.players.size(); i++) {
                  for (int j = 0; j < 6; j++) {
                     BauCuaScreen.instance.playerBets[i][j] = packet.inData.readByte();
                  }
               }

               BauCuaScreen.instance.resetRoom();
               return;
            case 65:
               byte movePlayerIndex = packet.inData.readByte();
               byte fromSlot = packet.inData.readByte();
               byte toSlot = packet.inData.readByte();
               byte cardValue = packet.inData.readByte();
               // All four bytes are read first. The move is applied only when the slots differ,
               // the value is positive, and both the player row and the destination slot exist.
               // Example: player 1 moving from slot 2 to slot 4 with value 3 sets playerBets[1][4]
               // to 3 and queues the move; any other combination ignores the packet.
               if (fromSlot != toSlot && cardValue > 0
                  && movePlayerIndex >= 0 && movePlayerIndex < BauCuaScreen.instance.playerBets.length
                  && toSlot >= 0 && toSlot < BauCuaScreen.instance.playerBets[movePlayerIndex].length) {
                  BauCuaScreen.instance.playerBets[movePlayerIndex][toSlot] = cardValue;
                  BauCuaScreen.instance.queueMove(movePlayerIndex, fromSlot, toSlot);
                  return;
               }
               break;
            case 100:
               // One byte is read and handed to onPlayerChosen.
               byte choice = packet.inData.readByte();
               BauCuaScreen.instance.onPlayerChosen(choice);
            }

            return;
         }
      } catch (Exception e) {
         // Any exception while reading or handling a packet is printed and swallowed, so it does
         // not leave onEvent.
         e.printStackTrace();
      }

   }
}
