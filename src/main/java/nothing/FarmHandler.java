/*
 * Decodes farm and town packets by type and hands the values to AvatarFarm, TownScreen and the
 * player object. onEvent switches on packet.type, reads each field from packet.inData in wire
 * order, and returns; unknown types are ignored, and any exception is printed instead of
 * propagated. offFarm tests the current level against 24 and 53, and several cases skip, clear or
 * reuse state by that test. readBuilding and readActor decode the shared plot and worker records
 * and compare the old flags with the new ones to show floating icons.
 */
package nothing;

import java.io.IOException;
import java.util.Vector;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Receives packets through onEvent as an EventListener, on top of BasePacketHandler.
 */
public final class FarmHandler extends BasePacketHandler implements EventListener {
   public static FarmHandler instance;

    /**
     * Every case must read exactly its fields in order. A read past the end throws and is caught
     * below, but effects already applied stay in place; case 60, for example, may have set player
     * stats before failing.
     */
    public final void onEvent(Packet packet) {
      try {
         switch(packet.type) {
         // A byte count, then count pairs of shorts. The first short of each pair only advances
         // the stream; only count, the levels and two trailing ints reach loadFarm. A negative
         // count makes the array allocation throw.
         case 51: {
            byte count = packet.inData.readByte();
            short[] slots = new short[count];
            short[] slotLevels = new short[count];

            for(int i = 0; i < count; ++i) {
               slots[i] = packet.inData.readShort();
               slotLevels[i] = packet.inData.readShort();
            }

            AvatarFarm.loadFarm(count, slotLevels, packet.inData.readInt(), packet.inData.readInt());
            return;
         }
         // The image length is an unsigned short (0..65535), and that many bytes are copied one at
         // a time; with size 3 exactly three bytes are read.
         case 54: {
            short slot = packet.inData.readShort();
            short level = packet.inData.readShort();
            int size = packet.inData.readUnsignedShort();
            byte[] imageBytes = new byte[size];

            for(int i = 0; i < size; ++i) {
               imageBytes[i] = packet.inData.readByte();
            }

            AvatarFarm.updateBigImage(slot, level, imageBytes);
            return;
         }
         // The whole remaining payload, sized by available(), is passed on as raw bytes.
         case 55: {
            byte[] buf = new byte[packet.inData.available()];
            packet.inData.read(buf);
            AvatarFarm.loadItemDefs(buf);
            return;
         }
         case 56: {
            byte[] buf = new byte[packet.inData.available()];
            packet.inData.read(buf);
            AvatarFarm.loadTreeTypes(buf);
            return;
         }
         // Layout: seed entries (byte id, short price), harvested entries (same), an int into
         // stats[1], kind and group bytes, then cargo and reserve entries whose ids are shorts
         // instead of bytes.
         case 60: {
            byte seedCount = packet.inData.readByte();
            Vector seeds = new Vector();
            Vector specialItems = new Vector();

            for(int i = 0; i < seedCount; ++i) {
               ItemData item;
               (item = new ItemData()).id = packet.inData.readByte();
               item.price = packet.inData.readShort();
               // Byte ids 101..127 go to the special list. Every other id, including negative
               // ones, goes to the seed list.
               if (item.id > 100) {
                  specialItems.addElement(item);
               } else {
                  seeds.addElement(item);
               }
            }

            byte harvestedCount = packet.inData.readByte();
            Vector harvested = new Vector();

            for(int i = 0; i < harvestedCount; ++i) {
               ItemData item;
               (item = new ItemData()).id = packet.inData.readByte();
               item.price = packet.inData.readShort();
               harvested.addElement(item);
            }

            // This is the same stats slot that case 75 writes.
            GameMidlet.player.stats[1] = packet.inData.readInt();
            GameMidlet.player.kind = packet.inData.readByte();
            GameMidlet.player.group = packet.inData.readByte();
            byte cargoCount = packet.inData.readByte();
            Vector cargo = new Vector();

            for(int i = 0; i < cargoCount; ++i) {
               ItemData item;
               (item = new ItemData()).id = packet.inData.readShort();
               item.price = packet.inData.readShort();
               cargo.addElement(item);
            }

            byte reserveCount = packet.inData.readByte();
            Vector reserve = new Vector();

            for(int i = 0; i < reserveCount; ++i) {
               ItemData item;
               (item = new ItemData()).id = packet.inData.readShort();
               item.price = packet.inData.readShort();
               reserve.addElement(item);
            }

            TownScreen.getInstance();
            TownScreen.setTownData(seeds, harvested, cargo, reserve);
            // The entry to map 25 happens only if no farm loads are pending, the level is neither
            // 24 nor 53, and level 25 is not already shown.
            if (AvatarFarm.pendingLoads == 0 && offFarm() && Layout.levelId != 25) {
               AvatarFarm.saveStamps();
               OutgoingPackets.getInstance().sendEnterMap(25, 0);
               TownScreen.loadImages();
               return;
            }

            return;
         }
         // A townId of -1 carries no plot or worker records; only the two trailing bytes are read
         // and enterTown gets empty vectors.
         case 61: {
            int townId = packet.inData.readInt();
            Vector tiles = new Vector();
            Vector workers = new Vector();
            if (townId != -1) {
               byte count = packet.inData.readByte();

               for(int i = 0; i < count; ++i) {
                  TimedBuilding plot;
                  (plot = new TimedBuilding()).cropId = packet.inData.readByte();
                  // A crop id of -1 is an empty plot with no further bytes; any other id is
                  // followed by a readBuilding record.
                  if (plot.cropId == -1) {
                     tiles.addElement(plot);
                  } else {
                     readBuilding(plot, packet);
                     tiles.addElement(plot);
                  }
               }

               byte workerCount = packet.inData.readByte();
               // On a farm (24 or 53) the existing workers are kept for reuse. Anywhere else the counters
               // and the worker list start from empty.
               if (offFarm()) {
                  Teleporter.count = 0;
                  Mage.count = 0;
                  Warrior.count = 0;
                  TownScreen.workers.removeAllElements();
               }

               for(int i = 0; i < workerCount; ++i) {
                  Worker actor = null;
                  byte typeId = packet.inData.readByte();
                  int size = TownScreen.workers.size();
                  // Workers are reused only on a farm when the list is non-empty and its size
                  // equals the incoming count. For example, 3 stored and 3 incoming reuses element
                  // i, but 2 stored and 3 incoming builds new workers. The result of findWorker is
                  // not used; element i is taken directly.
                  if (!offFarm() && size != 0 && size == workerCount) {
                     TownScreen.findWorker(i);
                     actor = (Worker)TownScreen.workers.elementAt(i);
                  } else {
                     EntityData animal = AvatarFarm.findFarmItem(typeId);
                     // A type id of -1 marks an empty worker entry with no following bytes, in
                     // both branches.
                     if (typeId != -1) {
                        // The farm item's slot picks the class: 1 Warrior, 2 Teleporter, 3 Mage, 4
                        // Cursor, each given the entry index i.
                        switch(animal.slot) {
                        case 1:
                           actor = new Warrior(i, typeId);
                           break;
                        case 2:
                           actor = new Teleporter(i, typeId);
                           break;
                        case 3:
                           actor = new Mage(i, typeId);
                           break;
                        case 4:
                           actor = new Cursor(i, typeId);
                           break;
                        // A slot outside 1..4 leaves actor null. Its fields (as readActor reads
                        // them) are skipped, so the entries after it are read from their own bytes.
                        default:
                           packet.inData.skipBytes(10);
                           break;
                        }
                     }
                  }

                  // Reused and new workers are decoded the same way, so a reused worker's state is
                  // overwritten from the packet.
                  if (typeId != -1 && actor != null) {
                     actor.typeId = typeId;
                     readActor(actor, packet);
                     workers.addElement(actor);
                  }
               }
            }

            // These two bytes are read whether or not townId was -1.
            byte extraRight = packet.inData.readByte();
            byte extraLeft = packet.inData.readByte();
            TownScreen.getInstance().enterTown(townId, tiles, workers, extraRight, extraLeft);
            return;
         }
         // The id is a short and the byte after it goes into price. Case 71 reads a byte id and no
         // price.
         case 62: {
            ItemData item;
            (item = new ItemData()).id = packet.inData.readShort();
            item.price = packet.inData.readByte();
            int money = packet.inData.readInt();
            byte currency = packet.inData.readByte();
            TownScreen.getInstance();
            TownScreen.applyCargoChange(item, money, currency);
            return;
         }
         case 63: {
            int amount = packet.inData.readInt();
            int coins = packet.inData.readInt();
            short itemId = packet.inData.readShort();
            TownScreen.getInstance().removeSoldItem(amount, coins, itemId);
            return;
         }
         // The leading int is read and discarded.
         case 64: {
            packet.inData.readInt();
            byte plotIndex = packet.inData.readByte();
            byte seedId = packet.inData.readByte();
            TownScreen.getInstance().plantSeed(plotIndex, seedId);
            return;
         }
         // Takes one unit off a cargo item. The count is kept in price, so price 1 becomes 0 and
         // the item is removed. Nothing changes unless the item definition is known and the item
         // is in cargo.
         case 65: {
            packet.inData.readByte();
            short itemId;
            ItemData item;
            if (TownScreen.findItemDef(itemId = packet.inData.readShort()) != null && (item = ItemData.findById(TownScreen.cargo, itemId)) != null) {
               --item.price;
               if (item.price <= 0) {
                  TownScreen.cargo.removeElement(item);
                  return;
               }
            }

            return;
         }
         case 66: {
            byte index = packet.inData.readByte();
            short harvestCount = packet.inData.readShort();
            TownScreen.getInstance();
            TownScreen.addHarvest(index, harvestCount);
            return;
         }
         // The int is discarded before confirmLeave runs.
         case 67: {
            TownScreen.getInstance();
            packet.inData.readInt();
            TownScreen.confirmLeave();
            return;
         }
         case 69: {
            TownScreen.getInstance();
            TownScreen.showDialog(packet.inData.readUTF());
            return;
         }
         case 70: {
            int townId = packet.inData.readInt();
            int money = packet.inData.readInt();
            byte currency = packet.inData.readByte();
            String label = packet.inData.readUTF();
            TownScreen.getInstance();
            TownScreen.receiveMessage(townId, money, currency, label);
            return;
         }
         // Same handling as case 62, but the id is a byte and the item's price stays unset.
         case 71: {
            ItemData item;
            (item = new ItemData()).id = packet.inData.readByte();
            int money = packet.inData.readInt();
            byte currency = packet.inData.readByte();
            TownScreen.getInstance();
            TownScreen.applyCargoChange(item, money, currency);
            return;
         }
         case 72: {
            byte workerId = packet.inData.readByte();
            String label = packet.inData.readUTF();
            TownScreen.getInstance();
            TownScreen.showConfirmDialog(workerId, label);
            return;
         }
         // The leading int is discarded.
         case 73: {
            packet.inData.readInt();
            byte workerId = packet.inData.readByte();
            int coins = packet.inData.readInt();
            TownScreen.getInstance();
            TownScreen.removeWorker(workerId, coins);
            return;
         }
         case 74: {
            byte workerId = packet.inData.readByte();
            short count = packet.inData.readShort();
            TownScreen.getInstance();
            TownScreen.addToInventory(workerId, count);
            return;
         }
         // The first int goes to setMoney and the second into stats[1].
         case 75: {
            int slot = packet.inData.readInt();
            int money = packet.inData.readInt();
            GameMidlet.player.setMoney(slot);
            GameMidlet.player.stats[1] = money;
            String label = packet.inData.readUTF();
            MainGame.showMessage(label);
            return;
         }
         // The dispatcher reads the rest of the packet itself.
         case 76:
            MessageDispatcher.readPositionUpdate(packet);
            return;
         case 77:
            MessageDispatcher.readNamedUpdate(packet);
            return;
         // Ignored off the farm, with nothing read. The index selects a stored plot, and an index
         // out of range throws and is caught below. Unlike case 61, a crop id of -1 is still
         // followed by readBuilding fields.
         case 78: {
            if (offFarm()) {
               return;
            }

            byte index = packet.inData.readByte();
            TimedBuilding plot;
            (plot = (TimedBuilding)TownScreen.plots.elementAt(index)).cropId = packet.inData.readByte();
            readBuilding(plot, packet);
            TownScreen.getInstance().refreshTile(index);
            return;
         }
         // Ignored off the farm. A type id of -1 ends the packet without reading the actor record.
         case 79: {
            if (offFarm()) {
               return;
            }

            byte index = packet.inData.readByte();
            byte typeId;
            if ((typeId = packet.inData.readByte()) == -1) {
               return;
            }

            Worker actor;
            (actor = TownScreen.findWorker(index)).typeId = typeId;
            readActor(actor, packet);
            TownScreen.getInstance();
            TownScreen.refreshWorkers();
            return;
         }
         default:
            return;
         }
      } catch (Exception e) {
         // After the trace is printed, the handler simply returns and waits for the next packet.
         e.printStackTrace();
      }

   }

    /**
     * True everywhere except levels 24 and 53, which the other methods treat as the farm.
     */
    private static boolean offFarm() {
      return Layout.levelId != 24 && Layout.levelId != 53;
   }

    /**
     * Reads a short time, a byte progress, a byte harvestState, the dry flag, and the pest and weed
     * flags. Each notifyChange runs before the field is overwritten, so it receives the old value
     * first.
     */
    private static void readBuilding(TimedBuilding building, Packet packet) throws IOException {
      short minutesGrown = packet.inData.readShort();
      TownScreen.notifyChange(building.minutesGrown, minutesGrown, building, null);
      building.minutesGrown = minutesGrown;
      // The seconds counter is derived from the minutes; 5 minutes gives 300 seconds.
      building.secondsGrown = building.minutesGrown * 60;
      byte progress = packet.inData.readByte();
      TownScreen.notifyChange(building.progressPct, progress, building, null);
      building.progressPct = progress;
      building.harvestState = packet.inData.readByte();
      building.dry = packet.inData.readBoolean();
      boolean hasPests = packet.inData.readBoolean();
      // -1 means no icon; a value of 0 or more is the crop offset into the plot sprite.
      int iconOffset = -1;
      // A floater is shown when a flag goes from true to false. If both flags drop, the weed
      // offset wins because it is assigned later.
      if (!hasPests && building.hasPests) {
         iconOffset = 0;
      }

      building.hasPests = hasPests;
      boolean hasWeeds;
      if (!(hasWeeds = packet.inData.readBoolean()) && building.hasWeeds) {
         iconOffset = 9 * Screen.scale;
      }

      building.hasWeeds = hasWeeds;
      if (iconOffset >= 0) {
         // The icon is drawn 11 px right of the tile's pixel origin, cropped 13*scale by 9*scale
         // from the offset. At scale 2 the weed offset is 18 and the crop is 26 by 18.
         MainGame.showFloatIcon(0, building.tileX * Layout.tileSize + 11, building.tileY * Layout.tileSize, MathUtil.cropFrame(0, iconOffset, 13 * Screen.scale, 9 * Screen.scale, TownScreen.plotNeedSprite.image), -1);
      }

   }

    /**
     * Same layout as readBuilding except for the leading int time and one skipped byte after the
     * stage. The old needs are compared before the new ones are stored.
     */
    private static void readActor(Worker actor, Packet packet) throws IOException {
      // The elapsed time is a full int here; plots carry a short.
      actor.elapsed = packet.inData.readInt();
      byte happiness = packet.inData.readByte();
      TownScreen.notifyChange(actor.happiness, happiness, null, actor);
      actor.happiness = happiness;
      // This byte is read only to keep the stream aligned.
      packet.inData.readByte();
      actor.productsReady = packet.inData.readByte();
      actor.hungry = packet.inData.readBoolean();
      boolean needsWater = packet.inData.readBoolean();
      boolean needsWormCatch = packet.inData.readBoolean();
      int iconOffset = -1;
      // Water needs use offset 0. If both needs clear, the worm offset set next replaces it.
      if (!needsWater && actor.needs[0]) {
         iconOffset = 0;
      }

      if (!needsWormCatch && actor.needs[1]) {
         // The crop here is 9*scale wide by 13*scale high, so the worm offset steps by 13*scale.
         iconOffset = 13 * Screen.scale;
      }

      // The icon is drawn at the actor's position lifted by its z height.
      if (iconOffset >= 0) {
         MainGame.showFloatIcon(0, actor.x, actor.y - actor.z, MathUtil.cropFrame(0, iconOffset, 9 * Screen.scale, 13 * Screen.scale, TownScreen.iconSprite.image), -1);
      }

      // The needs are stored only after the comparisons above have used the old values.
      actor.needs[0] = needsWater;
      actor.needs[1] = needsWormCatch;
   }
}
