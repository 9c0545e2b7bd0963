/*
 * Decodes each incoming server packet by its type and passes the parsed values to screens, caches
 * and player state held in static fields elsewhere. dispatch first offers the packet to
 * HouseHandler. It then tries a switch of types handled in any state. A case that returns ends
 * handling. A case that breaks, an unmatched type, or a read that throws lets the packet go on to
 * the current delegate, or to a small login switch when no delegate is set. Every case reads
 * packet.inData field by field in wire order, so one extra or missing read shifts every field
 * after it. The -1 state packet is where the delegate changes, and readEntries is shared with map
 * entry.
 */
package nothing;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Instances are normally reached through getInstance. The delegate field decides where packets go
 * once the first switch in dispatch has not finished them.
 */
public final class MessageDispatcher extends BasePacketHandler {
  public MenuOpener menuOpener = new MenuOpener();
  /**
   * Created lazily by getInstance and reused on every later call.
   */
  private static MessageDispatcher instance;
  /**
   * When non-null, this receives every packet the first switch does not finish, and the login
   * switch is then skipped. State 10 of the -1 packet sets it to the farm handler. Case 50
   * compares it against the farm, world and lobby handlers.
   */
  public EventListener delegate;
  // Runs when a connection attempt fails (connect error, timeout, or a drop right after connecting).
  public Action errorAction;

  /**
   * Creates the instance on the first call and returns that same object afterwards. Case -1 reads
   * the delegate through this method rather than through this.
   */
  public static MessageDispatcher getInstance() {
    if (instance == null) instance = new MessageDispatcher();
    return instance;
  }

  // Packets not handled by the first switch go to the active delegate, or to the login handling below.
  public final synchronized void dispatch(Packet packet) {
    // the house packets (MapEditor) are read by HouseHandler, in any state
    if (HouseHandler.handle(packet)) {
      // A true result ends handling here, so neither switch below nor the delegate sees the
      // packet.
      return;
    }
    // An exception thrown while reading any case is printed and swallowed. The packet, possibly
    // partly consumed, then still goes on to the delegate or the login switch below.
    try {
      switch (packet.type) {
        case -98: {
          // The sprite is keyed by the decimal text of its id, so id 12 is stored under "12". A
          // later packet with the same id replaces the earlier image.
          short spriteId = packet.inData.readShort();
          byte[] data = new byte[packet.inData.readShort()];
          packet.inData.read(data);
          Effects.spriteMap.put(String.valueOf(spriteId), new SpriteImage(MathUtil.decodeImage(data)));
          return;
        }
        case -97: {
          // All bytes left in the packet form the definition block. Only the first definition
          // parsed from it is kept, stored under the text of its name.
          byte[] data = new byte[packet.inData.available()];
          packet.inData.read(data);
          ItemDef itemDef = (ItemDef) Effects.parseItemDefs(data, true).elementAt(0);
          Effects.itemDefMap.put(String.valueOf(itemDef.name), itemDef);
          return;
        }
        case -96:
          // Refreshes the display and the world map position, then reloads the splash resources
          // and rewinds the splash step to 0.
          MainGame.refresh();
          WorldMapScreen.getInstance().refreshPosition();
          SplashScreen.getInstance().loadResources();
          SplashScreen.getInstance().step = 0;
          return;
        case -94: {
          // A leading event-type byte is followed by a payload that is passed to gameEvents as raw
          // bytes, without being parsed here.
          byte eventType = packet.inData.readByte();
          byte[] data = new byte[packet.inData.available()];
          packet.inData.read(data);
          MainGame.gameEvents.onData(eventType, data);
          return;
        }
        case -93: {
          byte mapId = packet.inData.readByte();
          byte mapMode = packet.inData.readByte();
          // The short between mode and flag is read and dropped only to keep the following fields
          // aligned.
          packet.inData.readShort();
          byte mapFlag = packet.inData.readByte();
          byte[] mapData = new byte[packet.inData.readShort()];
          packet.inData.read(mapData);
          short[] itemIds = null;
          byte itemCount;
          // A count of zero or below leaves itemIds null, so loadMap receives null rather than an
          // empty array.
          if ((itemCount = packet.inData.readByte()) > 0) {
            itemIds = new short[itemCount];
            for (int i = 0; i < itemCount; i++) {
              itemIds[i] = packet.inData.readShort();
            }
          }

          short imageLength = packet.inData.readShort();
          Image image = null;
          // When the image length is zero, image stays null and no image bytes are read.
          if (imageLength > 0) {
            byte[] imageData = new byte[imageLength];
            packet.inData.read(imageData);
            image = MathUtil.decodeImage(imageData);
          }

          short extraLength = packet.inData.readShort();
          Vector spawns = null;
          Vector bases = null;
          // The extra length is tested only for being positive and is never used as a byte count.
          // When it is zero or below, spawns and bases stay null and loadMap receives null for
          // both.
          if (extraLength > 0) {
            byte spawnCount = packet.inData.readByte();
            spawns = new Vector();
            for (int i = 0; i < spawnCount; i++) {
              MapSpawn spawn = new MapSpawn();
              spawn.type = packet.inData.readByte();
              spawn.itemId = packet.inData.readShort();
              spawn.team = packet.inData.readByte();
              spawn.x = packet.inData.readShort();
              spawn.y = packet.inData.readShort();
              // Each spawn carries its own list of points, each point stored as two single bytes.
              byte pointCount = packet.inData.readByte();
              spawn.points = new Vector();
              for (int j = 0; j < pointCount; j++) {
                Point point = new Point();
                point.x = packet.inData.readByte();
                point.y = packet.inData.readByte();
                spawn.points.addElement(point);
              }
              spawns.addElement(spawn);
            }

            byte baseCount = packet.inData.readByte();
            bases = new Vector();
            for (int i = 0; i < baseCount; i++) {
              MapBase base = new MapBase();
              base.type = packet.inData.readByte();
              base.team = packet.inData.readByte();
              base.x = packet.inData.readByte();
              base.y = packet.inData.readByte();
              // Every base read from this packet starts active.
              base.active = true;
              bases.addElement(base);
            }
          }

          WorldMapScreen.getInstance().loadMap(mapData, mapId, mapMode, mapFlag, image, itemIds, spawns, bases);
          return;
        }
        case -92: {
          byte mapId = packet.inData.readByte();
          // checkLength rejects a negative length, or one larger than the bytes still available,
          // before the array is allocated. For example, a length of 5000 with 1200 bytes left
          // throws an IOException, which the catch below prints.
          byte[] imageData = new byte[checkLength(packet, packet.inData.readInt())];
          packet.inData.read(imageData);
          int tileCount = packet.inData.readInt();
          byte columns = packet.inData.readByte();
          // The tile count is checked against the bytes left after the column byte has been read,
          // since that byte comes between the count and the tiles.
          checkLength(packet, tileCount);
          byte[] tiles = new byte[tileCount];
          for (int i = 0; i < tileCount; i++) {
            tiles[i] = packet.inData.readByte();
          }

          byte labelCount = packet.inData.readByte();
          Vector labels = new Vector();
          for (int i = 0; i < labelCount; i++) {
            MapLabel label = new MapLabel();
            label.type = packet.inData.readByte();
            label.id = packet.inData.readShort();
            label.text = packet.inData.readUTF();
            label.x = packet.inData.readByte();
            label.y = packet.inData.readByte();
            labels.addElement(label);
          }

          // Tiles are 16 pixels multiplied by Screen.scale, so at scale 2 the tile width, tile
          // height and cell size are all 32. The menu item attached to the map carries a
          // SelectMapAction for this map id.
          TileMapScreen.loaded = false;
          TileMapScreen.getInstance().load(new TileSet(MathUtil.decodeImage(imageData), 16 * Screen.scale, 16 * Screen.scale), tiles, labels, columns, 16 * Screen.scale,
              new MenuItem(CommandType.labelMapMenu, new SelectMapAction(mapId)));
          TileMapScreen.getInstance().open();
          // These level fields are reset only after the tile map screen has been loaded and
          // opened.
          Layout.levelId = -1;
          Layout.requestedLevel = 47;
          WorldMapScreen.lastIndex = -1;
          return;
        }
        case -90:
        case -53: {
          byte kind = packet.inData.readByte();
          String message = packet.inData.readUTF();
          // Type -53 gives retry mode 0 and -90 gives mode 1. Kind 0 shows a confirm bound to a
          // RetryAction with that mode; any other kind shows a plain message and ignores the mode.
          int retryMode = packet.type == -53 ? 0 : 1;
          if (kind == 0) {
            MainGame.showConfirm(message, new RetryAction((byte) retryMode));
            return;
          }

          MainGame.showMessage(message);
          return;
        }
        case -89:
          // Java evaluates arguments left to right, so the boolean is read before the string,
          // matching the wire order.
          MapEditor.getInstance().onMoveResult(packet.inData.readBoolean(), packet.inData.readUTF());
          return;
        case -88:
          MapEditor.showTextPrompt();
          return;
        case -87: {
          // The own and other unit lists share one three-field layout per slot. Between them come
          // an int limit and a deploy mode byte.
          short ownCount = packet.inData.readShort();
          Vector ownUnits = new Vector();

          for (int i = 0; i < ownCount; ++i) {
            HeldItem slot = new HeldItem();
            slot.itemId = packet.inData.readShort();
            slot.kind = packet.inData.readByte();
            slot.name = packet.inData.readUTF();
            ownUnits.addElement(slot);
          }

          int limit = packet.inData.readInt();
          byte deployMode = packet.inData.readByte();
          short otherCount = packet.inData.readShort();
          Vector otherUnits = new Vector();

          for (int i = 0; i < otherCount; ++i) {
            HeldItem slot = new HeldItem();
            slot.itemId = packet.inData.readShort();
            slot.kind = packet.inData.readByte();
            slot.name = packet.inData.readUTF();
            otherUnits.addElement(slot);
          }

          MapEditor.getInstance().openDeployScreen(ownUnits, otherUnits, limit, deployMode);
          return;
        }
        case -85: {
          int routeId = packet.inData.readInt();
          byte pointCount = packet.inData.readByte();
          Vector triggers = new Vector();

          for (int i = 0; i < pointCount; ++i) {
            Trigger trigger = new Trigger();
            // The leading byte of each trigger point is read and discarded.
            packet.inData.readByte();
            trigger.x = packet.inData.readShort();
            trigger.y = packet.inData.readShort();
            triggers.addElement(trigger);
          }

          WorldMapScreen.getInstance().setRoute(routeId, triggers);
          return;
        }
        case -84: {
          byte entryType = packet.inData.readByte();
          byte areaId = packet.inData.readByte();
          if (entryType == 0) {
            // sendDrop is called with the area id only when Effects has no entry for it yet. The
            // emitter is built and added in either case.
            if (Effects.findItemEntry(areaId) == null) {
              ServerSender.getInstance().sendDrop(areaId);
            }

            EmitterSpec event = new EmitterSpec();
            event.effectId = areaId;
            event.layer = packet.inData.readByte();
            // A single byte sets both interval and tick.
            event.interval = event.tick = packet.inData.readByte();
            // maxCount is a short, and mode decides which optional fields follow.
            event.maxCount = packet.inData.readShort();
            event.mode = packet.inData.readByte();
            // Mode 1 carries one short radius and mode 2 a path of x/y short pairs; any other mode
            // reads neither.
            if (event.mode == 1) {
              event.radius = packet.inData.readShort();
            } else if (event.mode == 2) {
              byte pathLength = packet.inData.readByte();
              event.xs = new short[pathLength];
              event.ys = new short[pathLength];

              for (int i = 0; i < pathLength; ++i) {
                event.xs[i] = packet.inData.readShort();
                event.ys[i] = packet.inData.readShort();
              }
            }

            // Layer 0 carries an owner id and any other layer a position, so the byte layout after mode
            // depends on both fields.
            if (event.layer == 0) {
              event.ownerId = packet.inData.readInt();
            } else {
              event.x = packet.inData.readShort();
              event.y = packet.inData.readShort();
            }

            WorldMapScreen.getInstance().addEmitter(event);
            return;
          }

          // A non-zero entry type makes areaId the id of a screen record that is appended to
          // Effects.areas.
          ScreenData screenData = new ScreenData();
          // The same area id byte that names an effect in the branch above becomes the screen
          // record id here.
          screenData.id = areaId;
          short imageLength = packet.inData.readShort();
          byte[] imageData = new byte[imageLength];
          packet.inData.read(imageData);
          screenData.image = MathUtil.decodeImage(imageData);
          byte playerCount = packet.inData.readByte();
          // Each player rectangle is five signed bytes: id, x, y, width and height.
          screenData.players = new ScreenPlayer[playerCount];

          for (int i = 0; i < playerCount; ++i) {
            screenData.players[i] = new ScreenPlayer();
            screenData.players[i].id = packet.inData.readByte();
            screenData.players[i].x = packet.inData.readByte();
            screenData.players[i].y = packet.inData.readByte();
            screenData.players[i].width = packet.inData.readByte();
            screenData.players[i].height = packet.inData.readByte();
          }

          byte tileCount = packet.inData.readByte();
          screenData.tiles = new ScreenTile[tileCount];

          for (int i = 0; i < tileCount; ++i) {
            screenData.tiles[i] = new ScreenTile();
            byte cellCount = packet.inData.readByte();
            screenData.tiles[i].ids = new short[cellCount];
            screenData.tiles[i].xs = new short[cellCount];
            screenData.tiles[i].values = new byte[cellCount];

            for (int j = 0; j < cellCount; ++j) {
              // Signed bytes are widened into the short arrays, so ids and x positions here range
              // from -128 to 127.
              screenData.tiles[i].ids[j] = packet.inData.readByte();
              screenData.tiles[i].xs[j] = packet.inData.readByte();
              screenData.tiles[i].values[j] = packet.inData.readByte();
            }
          }

          // A single length byte is followed by that many raw bytes, read one at a time.
          byte dataLength = packet.inData.readByte();
          screenData.data = new byte[dataLength];

          for (int i = 0; i < dataLength; ++i) {
            screenData.data[i] = packet.inData.readByte();
          }

          // The record is appended, so an earlier record with the same id stays in the vector.
          Effects.areas.addElement(screenData);
          return;
        }
        case -83: {
          // Each notice carries an id, a label and a short value, and the whole list goes to the
          // world map screen in one call.
          byte noticeCount = packet.inData.readByte();
          Vector notices = new Vector();

          for (int i = 0; i < noticeCount; ++i) {
            RoomInfo notice = new RoomInfo();
            notice.id = packet.inData.readShort();
            notice.label = packet.inData.readUTF();
            notice.value = packet.inData.readShort();
            notices.addElement(notice);
          }

          WorldMapScreen.getInstance().showList(notices);
          return;
        }
        case -82: {
          int unitId = packet.inData.readInt();
          short itemId = packet.inData.readShort();
          WorldMapScreen.getInstance().removeItem(unitId, itemId);
          return;
        }
        case -81: {
          String key = packet.inData.readUTF();
          int dashCount = 0;

          // Counts the dashes in the key; only the count is used, not where the dashes fall.
          for (int i = 0; i < key.length(); ++i) {
            if (key.charAt(i) == '-') {
              ++dashCount;
            }
          }

          byte[] data = new byte[packet.inData.available()];
          packet.inData.read(data);
          // Keys with exactly two dashes, or equal to the friend-list key, are stored in
          // FriendList.cache and loaded from there. For example, "a-b-c" has two dashes and is
          // cached, while "a-b" is parsed at once and the display refreshed.
          if (dashCount != 2 && !key.equals(FriendList.friendListKey)) {
            FriendList.getInstance().parseData(data, key);
            MainGame.refresh();
            return;
          }

          FriendList.cache.put(key, data);
          FriendList.getInstance().loadFromCache(key);
          return;
        }
        case -80: {
          short spriteId = packet.inData.readShort();
          byte[] data = new byte[packet.inData.readShort()];
          packet.inData.read(data);
          // Same layout and keying as -98, but the sprite goes into the separate big-sprite map.
          Effects.bigSpriteMap.put(String.valueOf(spriteId), new SpriteImage(MathUtil.decodeImage(data)));
          return;
        }
        case -78: {
          byte pickerType = packet.inData.readByte();
          int targetId = packet.inData.readInt();
          byte pickerMode = packet.inData.readByte();
          String title = packet.inData.readUTF();
          short count;
          // A count of zero or below shows nothing. The type, target, mode and title have already
          // been consumed by then.
          if ((count = packet.inData.readShort()) > 0) {
            short[] ids = new short[count];
            String[] names = new String[count];
            String[] details = null;
            // Only picker type 1 sends a detail string after each name; for every other type,
            // details stays null.
            if (pickerType == 1) {
              details = new String[count];
            }

            for (int i = 0; i < count; ++i) {
              ids[i] = packet.inData.readShort();
              names[i] = packet.inData.readUTF();
              if (pickerType == 1) {
                details[i] = packet.inData.readUTF();
              }
            }

            WorldMapScreen.getInstance().showPicker(pickerType, pickerMode, title, ids, targetId, names, details);
            return;
          }

          return;
        }
        case -77: {
          int targetId = packet.inData.readInt();
          byte choiceType = packet.inData.readByte();
          String title = packet.inData.readUTF();
          byte optionCount;
          // The option count byte sizes the array and also bounds the loop that reads the option
          // strings.
          String[] options = new String[optionCount = packet.inData.readByte()];

          for (int i = 0; i < optionCount; ++i) {
            options[i] = packet.inData.readUTF();
          }

          WorldMapScreen.getInstance().showChoices(targetId, choiceType, title, options);
          return;
        }
        case -70: {
          int unitId = packet.inData.readInt();
          // the server sends the pet's health mirrored around 100
          byte health = (byte) (100 - packet.inData.readByte());
          WorldMapScreen.getInstance().setPetHealth(unitId, health);
          return;
        }
        case -64: {
          int creatureId = packet.inData.readInt();
          short offset = packet.inData.readShort();
          byte rewardCount = packet.inData.readByte();
          Vector rewards = new Vector();

          for (int i = 0; i < rewardCount; ++i) {
            Reward reward = new Reward();
            reward.type = packet.inData.readByte();
            // Each reward type carries a different extra field. An unknown type reads nothing
            // beyond its type byte but is still added to the list.
            switch (reward.type) {
              case 1: {
                reward.itemId = packet.inData.readShort();
                byte days;
                // A day count of -1 shows the forever label. For example, 7 becomes "(7 " followed
                // by the days label and ")".
                if ((days = packet.inData.readByte()) == -1) {
                  reward.durationText = "(" + CommandType.labelForever + ")";
                  break;
                }

                reward.durationText = "(" + days + " " + CommandType.labelDays + ")";
                break;
              }
              case 2:
                reward.amount = packet.inData.readInt();
                break;
              case 3:
                reward.xp = packet.inData.readInt();
                break;
              case 4:
                reward.points = packet.inData.readInt();
                break;
              default:
                break;
            }

            rewards.addElement(reward);
          }

          SpinWheel panel = SpinWheel.getInstance();
          // rewards of other creatures are only shown as a floating effect
          if (creatureId != GameMidlet.player.id) {
            Creature creature;
            if ((creature = Layout.findCreature(creatureId)) != null) {
              // The display offset is shifted by 120, so an offset of 30 becomes 150. When the
              // creature is not found, the rewards are dropped.
              SpinWheel.showRewards(rewards, creature, offset + 100 + 20);
              return;
            }

            return;
          }

          // The player's own rewards go to the spin panel. It switches its left item to the spin
          // menu, stores the rewards and sets spinRequested.
          panel.leftItem = panel.spinMenu;
          panel.rewards = rewards;
          // For example, a releaseAngle of 150 gives 160 spinTicks.
          panel.spinTicks = 100 + (panel.releaseAngle - 90);
          panel.spinRequested = true;
          MainGame.refresh();
          return;
        }
        case -63: {
          byte mode = packet.inData.readByte();
          Layout.setWeather(mode);
          return;
        }
        case -60: {
          int targetId = packet.inData.readInt();
          byte textType = packet.inData.readByte();
          String prompt = packet.inData.readUTF();
          byte maxLength = packet.inData.readByte();
          // The text the player enters is sent back through a SendTextAction bound to this target
          // and text type. maxLength limits the input.
          MainGame.dialog.showWithTarget(prompt, new SendTextAction(targetId, textType), maxLength);
          return;
        }
        case -59: {
          int targetId = packet.inData.readInt();
          byte menuType = packet.inData.readByte();
          byte optionCount;
          String[] options = new String[optionCount = packet.inData.readByte()];
          short[] optionIds = new short[optionCount];

          for (int i = 0; i < optionCount; ++i) {
            options[i] = packet.inData.readUTF();
          }

          // The option ids follow the names only when bytes remain. When the packet ends after the
          // names, every id stays 0.
          if (packet.inData.available() > 0) {
            for (int i = 0; i < optionCount; ++i) {
              optionIds[i] = packet.inData.readShort();
            }
          }

          MenuOpener.openMenu(targetId, menuType, options, optionIds);
          return;
        }
        case -58: {
          byte imageCount = packet.inData.readByte();
          Hashtable images = new Hashtable();

          for (int i = 0; i < imageCount; ++i) {
            short imageId = packet.inData.readShort();
            short imageLength = packet.inData.readShort();
            byte[] imageData = new byte[imageLength];
            packet.inData.read(imageData);
            Image image = MathUtil.decodeImage(imageData);
            // Images are keyed by the decimal text of their id, as in the sprite maps.
            images.put(String.valueOf(imageId), image);
          }

          String title = packet.inData.readUTF();
          String text = packet.inData.readUTF();
          // When the packet ends before the style byte, style stays -1.
          byte style = -1;
          if (packet.inData.available() > 0) {
            style = packet.inData.readByte();
          }

          MessagePanel.instance = null;
          MessagePanel.getInstance().load(images, title, text, style);
          // After loading, the panel is also published to MainGame.messagePanel.
          MainGame.messagePanel = MessagePanel.getInstance();
          return;
        }
        case -54: {
          String message = packet.inData.readUTF();
          String first = packet.inData.readUTF();
          String second = packet.inData.readUTF();
          // The display is refreshed before the confirm is shown. The confirm's action receives
          // both strings.
          MainGame.refresh();
          MainGame.showConfirm(message, new OpenUrlAction(first, second));
          // This case breaks instead of returning, so after the confirm the packet also continues
          // to the delegate or the login switch.
          break;
        }
        case -52: {
          String userName = packet.inData.readUTF();
          // The int after the user name is read and discarded.
          packet.inData.readInt();
          Session.getInstance().setUserName(userName);
          return;
        }
        case -51: {
          byte channel = packet.inData.readByte();
          byte[] data = new byte[packet.inData.available()];
          packet.inData.read(data);
          // Every byte left after the channel byte goes to the chat manager as raw channel lines.
          ChatManager.instance.onChannelLines(data, channel);
          return;
        }
        case -50: {
          String text = packet.inData.readUTF();
          byte channel = packet.inData.readByte();
          ChatManager.instance.onChannelText(text, channel);
          return;
        }
        case -49: {
          byte pickerMode = packet.inData.readByte();
          String title = packet.inData.readUTF();
          short[] ids = null;
          short count;
          if ((count = packet.inData.readShort()) > 0) {
            ids = new short[count];

            for (int i = 0; i < count; ++i) {
              ids[i] = packet.inData.readShort();
            }
          }

          // Always picker type 0 with target -1 and no names or details. ids is null when the
          // count is zero or below.
          WorldMapScreen.getInstance().showPicker((byte) 0, pickerMode, title, ids, -1, null, null);
          return;
        }
        case -48: {
          int unitId = packet.inData.readInt();
          short itemId = packet.inData.readShort();
          WorldMapScreen.getInstance().useItem(unitId, itemId);
          return;
        }
        case -47: {
          Vector units = new Vector();
          short unitCount = packet.inData.readShort();

          // Same three-field slot layout as the unit lists of -87.
          for (int i = 0; i < unitCount; ++i) {
            HeldItem slot = new HeldItem();
            slot.itemId = packet.inData.readShort();
            slot.kind = packet.inData.readByte();
            slot.name = packet.inData.readUTF();
            units.addElement(slot);
          }

          WorldMapScreen.getInstance().setUnitList(units);
          return;
        }
        case -42: {
          Vector players = new Vector();
          byte playerCount = packet.inData.readByte();

          for (int i = 0; i < playerCount; ++i) {
            PlayerInfo playerInfo = new PlayerInfo();
            // Each player starts with a short that is read and dropped, then five strings and a
            // list of tag/x/y byte points.
            packet.inData.readShort();
            playerInfo.name = packet.inData.readUTF();
            playerInfo.title = packet.inData.readUTF();
            playerInfo.guild = packet.inData.readUTF();
            playerInfo.status = packet.inData.readUTF();
            playerInfo.note = packet.inData.readUTF();
            playerInfo.items = new Vector();
            byte itemCount = packet.inData.readByte();

            for (int j = 0; j < itemCount; ++j) {
              Point point = new Point();
              point.tag = packet.inData.readByte();
              point.x = packet.inData.readByte();
              point.y = packet.inData.readByte();
              playerInfo.items.addElement(point);
            }

            players.addElement(playerInfo);
          }

          // Ranks arrive as a separate block after all players, in the same order. Because of
          // that, they can only be filled in once the list exists.
          for (int i = 0; i < playerCount; ++i) {
            PlayerInfo playerInfo = (PlayerInfo) players.elementAt(i);
            playerInfo.rank = packet.inData.readByte();
          }

          Effects.setRoomList(players);
          return;
        }
        case -36: {
          int unitId = packet.inData.readInt();
          short detail = packet.inData.readShort();
          WorldMapScreen.getInstance().setTier(unitId, detail);
          return;
        }
        case -35: {
          boolean denied = packet.inData.readBoolean();
          // Sound is stopped and the display refreshed whether the request was denied or not.
          MainGame.soundPlayer.stop();
          MainGame.refresh();
          if (!denied) {
            WorldMapScreen.getInstance().openWorldMap();
            return;
          }

          MainGame.showMessage(CommandType.textDenied);
          return;
        }
        case -33: {
          int amount = packet.inData.readInt();
          byte currency = packet.inData.readByte();
          // A zero amount shows no floating text. Currency 1 adds to money and currency 2 adds to
          // stats[2]; any other value only shows the text. For example, -50 with currency 1 and
          // money 200 leaves 150.
          if (amount != 0) {
            MainGame.showFloatText(amount, GameMidlet.player.x, GameMidlet.player.y, -1);
          }

          if (currency == 1) {
            GameMidlet.player.setMoney(GameMidlet.player.getMoney() + amount);
            return;
          }

          if (currency == 2) {
            GameMidlet.player.stats[2] += amount;
          }

          return;
        }
        case -24: {
          short itemId = packet.inData.readShort();
          int amount = 0;
          byte currency = 0;
          // An item id of -1 carries no amount or currency. Both stay 0, so only the message is
          // shown and no balance changes.
          if (itemId != -1) {
            amount = packet.inData.readInt();
            currency = packet.inData.readByte();
          }

          String message = packet.inData.readUTF();
          TradeScreen trade = TradeScreen.getInstance();
          MainGame.showMessage(message);
          // Unlike -33, the amount here replaces the balance instead of being added to it.
          if (currency == 1) {
            GameMidlet.player.setMoney(amount);
          } else if (currency == 2) {
            GameMidlet.player.stats[2] = amount;
          }

          ItemDef itemDef;
          // Items whose category is -2 skip every inventory change below.
          if (itemId != -1 && (itemDef = Effects.getItemDef(itemId)).category != -2) {
            HeldItem slot;
            // If the player already holds a slot of the same itemType, that slot takes the new id.
            // Otherwise, an itemType of -1 while petItemId is set equips the item and sends a
            // select. Anything else is appended and the items sorted.
            if ((slot = Effects.findSlot(itemDef.itemType, GameMidlet.player.items)) != null) {
              slot.itemId = itemId;
            } else if (itemDef.itemType == -1 && GameMidlet.player.petItemId != -1) {
              GameMidlet.player.equipItem(new HeldItem(itemId));
              ServerSender.getInstance().sendSelect(GameMidlet.player.id);
            } else {
              GameMidlet.player.addItem(new HeldItem(itemId));
              GameMidlet.player.sortItems();
            }

            GameMidlet.player.setEquipped(11);
            // When a trade customer is set, the same slot-or-append update is mirrored into the
            // customer's items.
            if (trade.customer != null) {
              HeldItem partnerSlot;
              if ((partnerSlot = Effects.findSlot(itemDef.itemType, trade.customer.items)) != null) {
                partnerSlot.itemId = itemId;
              } else {
                trade.customer.addItem(new HeldItem(itemId));
                trade.customer.sortItems();
              }
            }

            // An itemType of -1 while petItemId is -1 refreshes the items and sends a select for
            // the player.
            if (itemDef.itemType == -1 && GameMidlet.player.petItemId == -1) {
              GameMidlet.player.refreshItems();
              ServerSender.getInstance().sendSelect(GameMidlet.player.id);
            }
          }

          // pendingMenu is cleared for every -24 packet, whether it carries an item or not.
          GameMidlet.pendingMenu = null;
          return;
        }
        case -23: {
          Vector entries = new Vector();

          // Entries are read until the packet is exhausted. The third string of each entry is read
          // and discarded.
          while (packet.inData.available() > 0) {
            ShopEntry entry = new ShopEntry();
            entry.name = packet.inData.readUTF();
            entry.price = packet.inData.readUTF();
            packet.inData.readUTF();
            entry.description = packet.inData.readUTF();
            entries.addElement(entry);
          }

          TopUpScreen topUp = TopUpScreen.getInstance();
          // The old items are cleared, the new vector assigned, the scrollbar updated and the
          // scroll reset to 0, all before show. The cast throws if the current screen is not a
          // GameScreen, and the catch below prints it.
          topUp.clearItems();
          topUp.items = entries;
          topUp.updateScrollbar();
          topUp.scrollOffset = 0;
          TopUpScreen.getInstance().show((GameScreen) MainGame.currentScreen);
          MainGame.refresh();
          return;
        }
        case -22: {
          int unitId = packet.inData.readInt();
          Stats stats = new Stats();
          // Seven signed stat bytes arrive in this fixed order.
          stats.vitality = packet.inData.readByte();
          stats.intellect = packet.inData.readByte();
          stats.strength = packet.inData.readByte();
          stats.defense = packet.inData.readByte();
          stats.agility = packet.inData.readByte();
          stats.luck = packet.inData.readByte();
          stats.range = packet.inData.readByte();
          WorldMapScreen.getInstance().updateStats(unitId, stats);
          return;
        }
        case -21: {
          // A temporary Creature carries only the id and name into the confirm.
          Creature hero = new Creature();
          hero.id = packet.inData.readInt();
          hero.name = packet.inData.readUTF();
          String message = packet.inData.readUTF();
          WorldMapScreen.getInstance().showConfirm(hero, message);
          return;
        }
        case -19: {
          Actor actor = new Creature();
          actor.id = packet.inData.readInt();
          actor.name = packet.inData.readUTF();
          boolean show = packet.inData.readBoolean();
          String message = packet.inData.readUTF();
          WorldMapScreen.getInstance().showMessageIf(show, message);
          return;
        }
        case -10: {
          String message = packet.inData.readUTF();
          boolean offerReset = false;
          // The reset flag is optional; when the packet ends after the message, it stays false.
          if (packet.inData.available() > 0) {
            offerReset = packet.inData.readBoolean();
          }

          if (offerReset) {
            MainGame.showMessage(message, new ResetGameAction());
            return;
          }

          MainGame.showMessage(message);
          return;
        }
        case -9:
          MainGame.showMessage(packet.inData.readUTF());
          return;
        case -8:
          MainGame.showMessage(packet.inData.readUTF());
          return;
        case -7: {
          String question = packet.inData.readUTF();
          String answer = packet.inData.readUTF();
          ShowMessageAction showAction = new ShowMessageAction(answer);
          Vector items = new Vector();
          items.addElement(new MenuItem(CommandType.labelAccept, showAction));
          items.addElement(new MenuItem(CommandType.labelCancel, new NoopAction()));
          MainGame.closeMenu();
          MainGame.showMenu(question, items);
          MenuOpener.busy = true;
          return;
        }
        case -6: {
          int userId = packet.inData.readInt();
          String userName = packet.inData.readUTF();
          String message = packet.inData.readUTF();
          // The pending counter rises only while the chat navigator is not the current screen.
          if (MainGame.currentScreen != Navigator.getInstance()) {
            ++GameScreen.pendingCount;
          }

          Navigator navigator = Navigator.getInstance();
          ChatLog tab;
          if ((tab = navigator.findTab(userId)) == null) {
            // A user named "admin" gets a tab with no user menu item, no done item and a false
            // last argument; every other name gets both items and true.
            tab = new ChatLog(userName, userId, !userName.equals("admin") ? new MenuItem(CommandType.labelUserMenu, 3) : null, !userName.equals("admin") ? Navigator.inputField.createDoneItem() : null, !userName.equals("admin"));
            navigator.addTab(tab);
          } else {
            // An existing tab is marked unread, and its icons are redrawn only when the navigator
            // is showing.
            tab.unread = true;
            if (MainGame.currentScreen == navigator) {
              navigator.refreshIcons();
            }
          }

          tab.addMessage(userName, message);
          return;
        }
        case -1: {
          // the server switched to another game state
          byte newState = packet.inData.readByte();
          // This compares the previous state, because the new one is stored only at the end of the
          // case. Leaving state 9 clears the busy flag that -7 sets.
          if (GameMidlet.gameState == 9) {
            MenuOpener.busy = false;
          }

          // The state-specific steps run only while a delegate is set. The new state is stored
          // either way.
          if (getInstance().delegate != null) {
            switch (newState) {
              case 3:
                ChoiceHandler.register();
                WorldMapScreen.getInstance().showTeamSelect2();
                break;
              case 8: {
                WorldMapScreen.getInstance().enabled = true;
                ProtocolHandler.register();
                // The login's world state: a screen picked in the menu grid before the login is asked for, once the
                // player has a character, a body (a new one is made first: openWorldMap, LoadoutScreen).
                if (Effects.findEquipment(GameMidlet.player.items, 50) != null && MenuController.getInstance().openPending()) {
                  break;
                }
                // With a pending action, the trade screen is set up with the current level as its
                // return level. The event state becomes 57 plus the trade bonus, so a bonus of 2
                // gives 59. mapType is copied only in mode 0.
                if (WorldMapScreen.pendingAction != -1) {
                  TradeScreen.getInstance().setup(WorldMapScreen.pendingAction, GameMidlet.player);
                  TradeScreen trade = TradeScreen.getInstance();
                  trade.returnLevel = Layout.levelId;
                  MainGame.gameEvents.setState(57 + trade.bonus);
                  GameMidlet.player.setEquipped(4);
                  if (MainGame.mode == 0) {
                    trade.mapType = WorldMapScreen.getInstance().mapType;
                  }

                  MainGame.refresh();
                  TradeScreen.getInstance().show();
                  break;
                }

                // Without a pending menu or action, the world map opens.
                WorldMapScreen.getInstance().openWorldMap();
                MainGame.refresh();
                break;
              }
              case 9:
                WorldHandler.register();
                // When the level select is not ready, the branch depends on the previous state. A
                // previous state of 3 enters mapLevel. A pending action returns to the trade's
                // return level and clears the action. Otherwise the selected place is entered.
                if (!LevelSelectScreen.ready) {
                  if (GameMidlet.gameState == 3) {
                    OutgoingPackets.getInstance().sendEnterMap(WorldMapScreen.mapLevel, -1);
                    break;
                  }

                  if (WorldMapScreen.pendingAction != -1) {
                    TradeScreen trade = TradeScreen.getInstance();
                    OutgoingPackets.getInstance().sendEnterMap(trade.returnLevel, -1);
                    WorldMapScreen.pendingAction = -1;
                    break;
                  }

                  WorldMapScreen.getInstance().enterSelectedPlace();
                  break;
                }

                // When the level select is ready, it handles the entry itself.
                LevelSelectScreen.getInstance().onEnter();
                MainGame.refresh();
                break;
              case 10:
                // The farm handler is created once and reused for every later state 10.
                if (FarmHandler.instance == null) {
                  FarmHandler.instance = new FarmHandler();
                }

                // State 10 makes the farm handler the delegate for later packets.
                getInstance().delegate = FarmHandler.instance;
                // A pendingLoads of -1 sends command 51 and flushes at once; otherwise the farm
                // inventory is asked for (60), or town images load when it already exists.
                if (AvatarFarm.pendingLoads == -1) {
                  NetSender sender = NetSender.getInstance();
                  sender.beginPacket((byte) 51);
                  sender.send();
                  break;
                }

                if (TownScreen.inventory == null) {
                  NetSender.getInstance().requestStock();
                  break;
                }

                OutgoingPackets.getInstance().sendEnterMap(25, 0);
                TownScreen.loadImages();
                break;
              case 11:
                LobbyScreen.open();
                Layout.levelId = -1;
                OutgoingPackets.getInstance().sendEnterMap(21, 0);
                // When a world map index is selected, the dialog is closed and sendDrop is called
                // with 0.
                if (WorldMapScreen.selectedIndex != -1) {
                  MainGame.closeDialog();
                  ServerSender.getInstance().sendDrop(0);
                }
                break;
              default:
                break;
            }
          }

          // The state is stored last so that every check above compares against the previous
          // state.
          GameMidlet.gameState = newState;
          return;
        }
        case 34: {
          int playerId = packet.inData.readInt();
          // A player id of -1 means no profile follows, and nothing more is read.
          if (playerId != -1) {
            String playerName = packet.inData.readUTF();
            int money = packet.inData.readInt();
            packet.inData.readShort();
            int experience = packet.inData.readInt();
            int firstStat = packet.inData.readInt();
            int secondStat = packet.inData.readInt();
            int thirdStat = packet.inData.readInt();
            int fourthStat = packet.inData.readInt();
            Creature creature = new Creature();
            // A temporary Creature turns the experience value into the level and progress shown in
            // the message.
            creature.setValue(experience);
            MainGame.showMessage(CommandType.textPlayer + playerName + ". " + CommandType.textMoney + money + "$. Level: " + creature.level + "+" + creature.progress + "%. " + CommandType.labelWins + ": " + firstStat + ". " + CommandType.labelLosses + ": " + secondStat + ". " + CommandType.labelKills + ": " + thirdStat + ". " + CommandType.labelDeaths + ": " + fourthStat);
          }

          return;
        }
        case 50: {
          // Map entry is handled here only for the farm, world and lobby delegates; any other
          // delegate gets the packet through the pass-through below.
          if (this.delegate != FarmHandler.instance && this.delegate != WorldHandler.instance && this.delegate != LobbyScreen.instance) {
            break;
          }

          byte mapId = packet.inData.readByte();
          byte slot = packet.inData.readByte();
          short x = 0;
          short y = 0;
          Vector entries = new Vector();
          // Slots -1 and -2 carry no position or entries. x and y stay 0, and entries is an empty
          // vector, not null.
          if (slot != -1 && slot != -2) {
            x = packet.inData.readShort();
            y = packet.inData.readShort();
            entries = readEntries(packet);
          }

          // Outside levels 57 to 59, the map is entered directly. If the level is 21 after that,
          // the menu index is reset, the lobby opens, sendDrop is called with 0 and the dialog is
          // closed.
          if (Layout.levelId != 57 && Layout.levelId != 58 && Layout.levelId != 59) {
            WorldMapScreen.getInstance().enterMap(mapId, slot, x, y, entries);
            if (Layout.levelId == 21) {
              MainGame.menuIndex = 0;
              LobbyScreen.open();
              ServerSender.getInstance().sendDrop(0);
              MainGame.closeDialog();
            }

            break;
          }

          TradeScreen.getInstance();
          // For levels 57 to 59, onEnter runs before enterMap and the display is refreshed after
          // it.
          WorldMapScreen.getInstance().onEnter();
          WorldMapScreen.getInstance().enterMap(mapId, slot, x, y, entries);
          MainGame.refresh();
          // Both paths break rather than return, so the delegate also receives this packet after
          // the map is entered.
          break;
        }
        case 89: {
          // Sub-type 0 creates an effect from its full set of fields. Any other sub-type reads
          // only an owner and a result and moves that owner's effect.
          if (packet.inData.readByte() == 0) {
            byte kind = packet.inData.readByte();
            short itemId = packet.inData.readShort();
            int ownerId = packet.inData.readInt();
            int targetId = packet.inData.readInt();
            short x = packet.inData.readShort();
            short y = packet.inData.readShort();
            WorldMapScreen.getInstance().createEffect(kind, targetId, itemId, ownerId, x, y);
            return;
          }

          int ownerId = packet.inData.readInt();
          int result = packet.inData.readInt();
          WorldMapScreen.getInstance().moveEffectTo(ownerId, result);
          return;
        }
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A set delegate takes precedence, so the login switch runs only while no delegate is set.
    if (this.delegate != null) {
      this.delegate.onEvent(packet);
      return;
    }

    try {
      switch (packet.type) {
        case -5:
          MainGame.showMessage(packet.inData.readUTF());
          return;
        case -4: {
          // A new Creature replaces the player object, so nothing from the previous player carries
          // over.
          GameMidlet.player = new Creature();
          GameMidlet.player.id = packet.inData.readInt();
          // The lowercased name is set first and replaced with the name as typed once all fields
          // are read.
          GameMidlet.player.setName(Session.getInstance().user.getName().toLowerCase());
          byte itemCount = packet.inData.readByte();
          GameMidlet.player.items = new Vector();

          // Only item ids come first. Each slot's kind and name arrive in a later block, in the
          // same order, sized by the items vector.
          for (int i = 0; i < itemCount; ++i) {
            HeldItem slot = new HeldItem();
            slot.itemId = packet.inData.readShort();
            GameMidlet.player.addItem(slot);
          }

          GameMidlet.player.tier = packet.inData.readByte();
          GameMidlet.playerStats.vitality = packet.inData.readByte();
          GameMidlet.playerStats.intellect = packet.inData.readByte();
          GameMidlet.player.setMoney(packet.inData.readInt());
          GameMidlet.playerStats.strength = packet.inData.readByte();
          GameMidlet.playerStats.defense = packet.inData.readByte();
          GameMidlet.playerStats.agility = packet.inData.readByte();
          GameMidlet.playerStats.luck = packet.inData.readByte();
          GameMidlet.playerStats.range = packet.inData.readByte();
          GameMidlet.player.stats[2] = packet.inData.readInt();
          GameMidlet.player.badgeId = packet.inData.readByte();

          for (int i = 0; i < GameMidlet.player.items.size(); ++i) {
            HeldItem slot = (HeldItem) GameMidlet.player.items.elementAt(i);
            slot.kind = packet.inData.readByte();
            slot.name = packet.inData.readUTF();
          }

          // The short is narrowed to a byte, keeping only its low 8 bits, so 300 becomes 44.
          GameMidlet.player.priority = (byte) packet.inData.readShort();
          WorldMapScreen.itemList = new Vector();
          // itemList notices arrive without an id, while extraList notices carry one.
          byte noticeCount = packet.inData.readByte();

          for (int i = 0; i < noticeCount; ++i) {
            RoomInfo notice = new RoomInfo();
            notice.label = packet.inData.readUTF();
            notice.value = packet.inData.readShort();
            WorldMapScreen.itemList.addElement(notice);
          }

          WorldMapScreen.extraList = new Vector();
          byte extraCount = packet.inData.readByte();

          for (int i = 0; i < extraCount; ++i) {
            RoomInfo notice = new RoomInfo();
            notice.id = packet.inData.readShort();
            notice.label = packet.inData.readUTF();
            notice.value = packet.inData.readShort();
            WorldMapScreen.extraList.addElement(notice);
          }

          WorldMapScreen.getInstance().enabled = packet.inData.readBoolean();
          GameMidlet.player.setName(Session.getInstance().user.getName());
          ProtocolHandler.register();
          // When pendingItem is -1, a login is sent; otherwise the world map opens directly. A
          // select for the player follows in both cases.
          if (Effects.pendingItem == -1) {
            ServerSender.getInstance().sendLogin();
          } else {
            WorldMapScreen.getInstance().openWorldMap();
          }

          ServerSender.getInstance().sendSelect(GameMidlet.player.id);
          // Both sprite maps are replaced with empty tables, discarding sprites cached by -98 and
          // -80.
          Effects.bigSpriteMap = new Hashtable();
          Effects.spriteMap = new Hashtable();
          break;
        }
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Reads the creatures and unit slots of a map; extra items are stored in GameState.
  public static Vector readEntries(Packet packet) {
    // Creatures come first, then unit slots, all in one vector, so callers tell them apart by
    // class. An IOException is printed, and the partly filled vector is still returned.
    Vector entries = new Vector();

    try {
      byte creatureCount = packet.inData.readByte();

      for (int i = 0; i < creatureCount; ++i) {
        Creature creature = new Creature();
        creature.id = packet.inData.readInt();
        creature.setName(packet.inData.readUTF());
        byte itemCount = packet.inData.readByte();

        for (int j = 0; j < itemCount; ++j) {
          short itemId = packet.inData.readShort();
          creature.addItem(new HeldItem(itemId));
        }

        creature.x = packet.inData.readShort();
        creature.y = packet.inData.readShort();
        creature.badgeId = packet.inData.readByte();
        entries.addElement(creature);
      }

      // Facing, pet health and priority each arrive as a separate block covering all creatures, in
      // the order they were read.
      for (int i = 0; i < creatureCount; ++i) {
        Actor actor = (Creature) entries.elementAt(i);
        actor.facing = packet.inData.readByte();
      }

      for (int i = 0; i < creatureCount; ++i) {
        Creature creature = (Creature) entries.elementAt(i);
        // The value is mirrored around 100 like the pet's health in case -70; a wire byte of 30 gives
        // 70.
        creature.petHealth = (byte) (100 - packet.inData.readByte());
      }

      for (int i = 0; i < creatureCount; ++i) {
        Creature creature = (Creature) entries.elementAt(i);
        // Narrowed from a short to a byte, as the player's priority is in the login packet.
        creature.priority = (byte) packet.inData.readShort();
      }

      // Each unit slot has a kind, an item id, an int amount and a position.
      byte slotCount = packet.inData.readByte();

      for (int i = 0; i < slotCount; ++i) {
        UnitSlot unitSlot = new UnitSlot();
        unitSlot.kind = packet.inData.readByte();
        unitSlot.itemId = packet.inData.readShort();
        unitSlot.amount = packet.inData.readInt();
        unitSlot.x = packet.inData.readShort();
        unitSlot.y = packet.inData.readShort();
        entries.addElement(unitSlot);
      }

      // The extras are reset to null first, so a map without them clears those of the previous
      // map. The count byte is optional.
      GameState.extraItems = null;
      byte extraCount = 0;
      if (packet.inData.available() > 0) {
        extraCount = packet.inData.readByte();
      }

      if (extraCount > 0) {
        GameState.extraItems = new Vector();

        for (int i = 0; i < extraCount; ++i) {
          Point point = new Point();
          point.tag = packet.inData.readShort();
          point.x = packet.inData.readShort();
          point.y = packet.inData.readShort();
          // the flag byte has no reader in the client
          packet.inData.readByte();
          GameState.extraItems.addElement(point);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return entries;
  }

  /**
   * Returns the length unchanged, so a call can wrap the read that produced it.
   */
  private static int checkLength(Packet packet, int length) throws IOException {
    if (length < 0 || length > packet.inData.available()) {
      throw new IOException("Invalid length: " + length);
    }
    return length;
  }

  /**
   * Reads a unit id, a position and a direction, and passes them to the world map as one event.
   * Read errors reach the caller, because nothing is caught here.
   */
  public static void readPositionUpdate(Packet packet) throws IOException {
    int unitId = packet.inData.readInt();
    short x = packet.inData.readShort();
    short y = packet.inData.readShort();
    byte direction = packet.inData.readByte();
    WorldMapScreen.getInstance().addEvent(unitId, x, y, direction);
  }

  /**
   * Reads a unit id and a text and shows the text for that unit on the world map. Read errors
   * reach the caller.
   */
  public static void readNamedUpdate(Packet packet) throws IOException {
    int unitId = packet.inData.readInt();
    String text = packet.inData.readUTF();
    WorldMapScreen.getInstance().showMessage(unitId, text);
  }
}
