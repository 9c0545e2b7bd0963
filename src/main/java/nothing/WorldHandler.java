/*
 * Decodes world packets from the server and turns each into changes on the map, on the code-entry
 * screen's bubbles and on the Hud. register creates one shared handler on its first call and
 * installs it as the message dispatcher's delegate, after which onEvent receives packets. Each
 * case reads its fields from packet.inData in a fixed order, some only when an earlier field holds
 * a given value, then updates shared static state such as WorldMapScreen.widgets. Any exception
 * while reading or applying a packet is printed and the rest of that packet is dropped.
 */
package nothing;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class WorldHandler extends BasePacketHandler implements EventListener {
    public static WorldHandler instance;
    
    /**
     * A repeat call keeps the existing instance and only assigns the delegate again.
     */
    public static void register() {
        if (instance == null) {
            instance = new WorldHandler();
        }
        MessageDispatcher.getInstance().delegate = instance;
    }

    /**
     * Dispatches on packet.type; types with no case, and type 78, read nothing and change nothing.
     * Bubbles are found by unit id through CodeEntryScreen.findBubble and kept in
     * WorldMapScreen.widgets, and removing one from widgets is how every case here discards it.
     */
    @Override
    public final void onEvent(final Packet packet) {
        try {
            switch(packet.type) {
                case -69: {
                    MainGame.showMessage(Strings.menuReturnMessage, new MainMenuAction());
                    break;
                }
                case -68: {
                    final byte option = packet.inData.readByte();
                    final int value = packet.inData.readInt();
                    WorldMapScreen.getInstance();
                    WorldMapScreen.chooseOption(option, value);
                    break;
                }
                case -38: {
                    final short detailId = packet.inData.readShort();
                    int value = 0;
                    // The int value follows only when detailId is not -1; for -1 the detail is
                    // applied with value 0.
                    if (detailId != -1) {
                        value = packet.inData.readInt();
                    }
                    WorldMapScreen.getInstance();
                    WorldMapScreen.applyDetail(detailId, value);
                    break;
                }
                case 51: {
                    readEntity(packet);
                    break;
                }
                case 53: {
                    final int unitId = packet.inData.readInt();
                    WorldMapScreen.getInstance();
                    WorldMapScreen.removeUnit(unitId);
                    break;
                }
                case 54: {
                    MessageDispatcher.readPositionUpdate(packet);
                    break;
                }
                case 55: {
                    MessageDispatcher.readNamedUpdate(packet);
                    break;
                }
                case 57: {
                    final int unitId = packet.inData.readInt();
                    final byte effectId = packet.inData.readByte();
                    WorldMapScreen.getInstance();
                    WorldMapScreen.applyEffect(unitId, effectId);
                    break;
                }
                case 58: {
                    final int firstId = packet.inData.readInt();
                    final int secondId = packet.inData.readInt();
                    final short resultCode = packet.inData.readShort();
                    String message = "";
                    // The UTF message is present only for resultCode -1, and amount and flag
                    // follow it in both cases, so the conditional read must come first.
                    if (resultCode == -1) {
                        message = packet.inData.readUTF();
                    }
                    final int amount = packet.inData.readInt();
                    final byte flag = packet.inData.readByte();
                    WorldMapScreen.getInstance().onResultDetailed(firstId, secondId, resultCode, message, amount, flag);
                    break;
                }
                case 59: {
                    final int firstId = packet.inData.readInt();
                    final int secondId = packet.inData.readInt();
                    final short resultCode = packet.inData.readShort();
                    String message = "";
                    short extra = 0;
                    // Exactly one of the message, for -1, or the extra short follows the code; the
                    // other keeps its default.
                    if (resultCode == -1) {
                        message = packet.inData.readUTF();
                    }
                    else {
                        extra = packet.inData.readShort();
                    }
                    WorldMapScreen.getInstance().onResult(firstId, secondId, resultCode, message, extra);
                    break;
                }
                case 60: {
                    // The first byte is the count and each entry is one signed byte; a count byte
                    // of 128 or more reads as negative, so creating the array throws and the catch
                    // ends handling.
                    final int[] map = new int[packet.inData.readByte()];
                    for (int i = 0; i < map.length; ++i) {
                        map[i] = packet.inData.readByte();
                    }
                    WorldMapScreen.getInstance().drawMatrix(map);
                    MainGame.refresh();
                    break;
                }
                // Accepted and ignored.
                case 78: {
                    break;
                }
                case 82: {
                    final int unitId = packet.inData.readInt();
                    final CodeEntryScreen codeEntryScreen = CodeEntryScreen.getInstance();
                    final Creature creature;
                    // A unit not found on the map is skipped. Any existing bubble for the creature
                    // is removed first, so a repeat packet replaces its bubble instead of adding a
                    // second one.
                    if ((creature = Layout.findCreature(unitId)) != null) {
                        final Bubble oldBubble;
                        if ((oldBubble = CodeEntryScreen.findBubble(creature.id)) != null) {
                            WorldMapScreen.widgets.removeElement(oldBubble);
                        }
                        Bubble bubble = new Bubble();
                        // For the player, the new bubble also becomes the code-entry screen's
                        // inputWindow, which cases 86 and 91 read later.
                        if (creature.id == GameMidlet.player.id) {
                            MainGame.refresh();
                            codeEntryScreen.inputWindow = bubble;
                        }
                        else {
                            bubble = new Bubble();
                        }
                        WorldMapScreen.widgets.addElement(bubble);
                        // In state 2 the bubble is attached to the creature; otherwise another
                        // unit's bubble only records its target and is marked detached, and the
                        // player's bubble gets neither.
                        if (creature.state != 2) {
                            if (creature.id != GameMidlet.player.id) {
                                bubble.target = creature;
                                bubble.detached = true;
                            }
                        }
                        else {
                            bubble.attach(creature);
                        }
                    }
                    break;
                }
                case 84: {
                    final int unitId = packet.inData.readInt();
                    final short value = packet.inData.readShort();
                    final CodeEntryScreen codeEntryScreen = CodeEntryScreen.getInstance();
                    final Bubble bubble;
                    if ((bubble = CodeEntryScreen.findBubble(unitId)) != null) {
                        // Only a unit in state 2 or 13 keeps its bubble, which then stores the
                        // value and shows; for any other state the bubble is removed and the value
                        // is dropped. A negative value also floats the negative-result text 60
                        // pixels above the unit.
                        if (bubble.target.state == 2 || bubble.target.state == 13) {
                            if (value < 0) {
                                MainGame.showFloatingText(Strings.negativeResultText, bubble.target.x, bubble.target.y - 60, 1, -1);
                            }
                            bubble.value = value;
                            bubble.showing = true;
                            bubble.setState(0);
                            // For the player, the right command becomes the close button.
                            if (bubble.target.id == GameMidlet.player.id) {
                                codeEntryScreen.rightCommand = codeEntryScreen.closeButton;
                                MainGame.refresh();
                            }
                        }
                        else {
                            WorldMapScreen.widgets.removeElement(bubble);
                        }
                    }
                    break;
                }
                case 85: {
                    final int unitId = packet.inData.readInt();
                    final CodeEntryScreen codeEntryScreen = CodeEntryScreen.getInstance();
                    final Bubble bubble = CodeEntryScreen.findBubble(unitId);
                    // The player's buttons are restored even when no bubble is found.
                    if (unitId == GameMidlet.player.id) {
                        codeEntryScreen.leftItem = codeEntryScreen.leftButton;
                        codeEntryScreen.rightCommand = codeEntryScreen.rightButton;
                        MainGame.refresh();
                    }
                    if (bubble != null) {
                        // A positive value is taken as an item id: its sprite frame is cut from
                        // the image sheet scaled by Screen.scale, so a 16 by 12 frame at scale 2
                        // gives a 32 by 24 image, and floats 50 pixels above the unit, shifted by
                        // its jumpOffset.
                        if (bubble.value > 0) {
                            final ItemDef effect = Effects.getItemDef((short)bubble.value);
                            if (effect != null) {
                                final FrameRegion effectFrame = Effects.frameRegions[effect.spriteIndex];
                                final Image image = Image.createImage(Effects.getImageSheet(effectFrame.imageId).image, effectFrame.srcX * Screen.scale, effectFrame.srcY * Screen.scale, effectFrame.width * Screen.scale, effectFrame.height * Screen.scale, 0);
                                MainGame.showFloatIcon(1, bubble.target.x, bubble.target.y + bubble.target.jumpOffset - 50, image, -1);
                            }
                        }
                        // The bubble is removed whether or not an icon was shown.
                        WorldMapScreen.widgets.removeElement(bubble);
                    }
                    break;
                }
                case 86: {
                    // The message follows only on failure.
                    final boolean success = packet.inData.readBoolean();
                    String message = "";
                    if (!success) {
                        message = packet.inData.readUTF();
                    }
                    final CodeEntryScreen codeEntryScreen = CodeEntryScreen.getInstance();
                    if (success) {
                        // Relies on inputWindow having been set by case 82; if it is null the
                        // exception is caught and the rest of the success path does not run.
                        codeEntryScreen.inputWindow.close();
                        codeEntryScreen.leftItem = codeEntryScreen.leftButton;
                        codeEntryScreen.onEnter();
                        // The camera's x offset becomes a third of the screen width, e.g. 80 for a
                        // 240-pixel screen.
                        Camera.setOffsetX(MainGame.screenWidth / 3);
                        MainGame.refresh();
                        break;
                    }
                    MainGame.showMessage(message, new ConfirmCallback(codeEntryScreen));
                    break;
                }
                case 87: {
                    final int unitId = packet.inData.readInt();
                    final byte kind = packet.inData.readByte();
                    CodeEntryScreen.getInstance();
                    final Creature creature;
                    // A bubble is created only for a unit found on the map in state 2 or 13.
                    if ((creature = Layout.findCreature(unitId)) != null && (creature.state == 2 || creature.state == 13)) {
                        final Bubble bubble = new Bubble();
                        WorldMapScreen.widgets.addElement(bubble);
                        bubble.attach(creature);
                        bubble.refresh();
                        // The last anchor is placed right of the unit by 70 + (scale - 1) * 35
                        // plus a random amount, which is 105 plus the random part at scale 2, at
                        // the unit's own y.
                        bubble.anchors[bubble.count - 1].x = creature.x + 70 + (Screen.scale - 1) * 35 + MathUtil.random(25);
                        bubble.anchors[bubble.count - 1].y = creature.y;
                        bubble.onWater = 1;
                        bubble.bobDirection = -1;
                        bubble.setState(1);
                        // Kind 2 locks the bubble, and kind 3 also shows it in mode 2; case 91
                        // ignores a locked bubble. Any other kind leaves it unlocked.
                        if (kind == 2) {
                            bubble.locked = true;
                            break;
                        }
                        if (kind == 3) {
                            bubble.locked = true;
                            bubble.showing = true;
                            bubble.mode = 2;
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 88: {
                    final int unitId = packet.inData.readInt();
                    final byte firstFlag = packet.inData.readByte();
                    final byte secondFlag = packet.inData.readByte();
                    final int amount = packet.inData.readInt();
                    final short itemId = packet.inData.readShort();
                    CodeEntryScreen.getInstance();
                    Creature creature;
                    // units not on the map are looked up in the friend list
                    if ((creature = Layout.findCreature(unitId)) == null && FriendList.entries != null) {
                        // The loop has no break, so if several friends share the id the last match
                        // is used.
                        for (int k = 0; k < FriendList.entries.size(); ++k) {
                            final Creature friend = (Creature)FriendList.entries.elementAt(k);
                            if (friend.id == unitId) {
                                creature = friend;
                            }
                        }
                    }
                    // Opens a single-tab Hud holding one CustomSelector for the unit; the refresh
                    // below runs even when no unit was found.
                    if (creature != null) {
                        final Vector selectors = new Vector();
                        selectors.addElement(new CustomSelector(new NoopAction(), creature, firstFlag, secondFlag, amount, itemId));
                        Hud.getInstance().setTabs(new String[] { Strings.playerTabTitle }, new Vector[1], selectors);
                        Hud.getInstance().onEnter();
                    }
                    MainGame.refresh();
                    break;
                }
                case 91: {
                    final int unitId = packet.inData.readInt();
                    final short value = packet.inData.readShort();
                    final short menuValue = packet.inData.readShort();
                    // A byte gives the image count, then each image is a short length followed by
                    // that many bytes; all of it is read before the checks below, even when the
                    // packet is then ignored.
                    final byte[][] imageData = new byte[packet.inData.readByte()][];
                    for (int i = 0; i < imageData.length; ++i) {
                        imageData[i] = new byte[packet.inData.readShort()];
                        packet.inData.read(imageData[i]);
                    }
                    final CodeEntryScreen codeEntryScreen = CodeEntryScreen.getInstance();
                    final Bubble bubble;
                    // The packet is ignored unless the bubble exists, lies on the water, its unit is in
                    // state 2 or 13, and it is not already locked; locking here makes a repeat
                    // packet do nothing.
                    if ((bubble = CodeEntryScreen.findBubble(unitId)) == null || bubble.onWater == 0) {
                        break;
                    }
                    if (bubble.target.state != 13 && bubble.target.state != 2) {
                        break;
                    }
                    if (bubble.locked) {
                        break;
                    }
                    bubble.locked = true;
                    bubble.setState(0);
                    bubble.target.state = 2;
                    bubble.value = value;
                    MainGame.showFloatingText(Strings.lockedText, bubble.target.x, bubble.target.y - 60, 1, -1);
                    if (unitId == GameMidlet.player.id) {
                        // The bite opens the player's line as the input window for the arrows.
                        bubble.visible = true;
                        bubble.done = false;
                        // Input state starts over at index 0 with idle ticks 2, and one decoded
                        // image and one sequence slot are made for each received image.
                        codeEntryScreen.lastKeyTime = System.currentTimeMillis();
                        codeEntryScreen.inputIndex = 0;
                        codeEntryScreen.idleTicks = 2;
                        codeEntryScreen.digitImages = new Image[imageData.length];
                        codeEntryScreen.codeSequence = new byte[imageData.length];
                        for (int i = 0; i < codeEntryScreen.digitImages.length; ++i) {
                            codeEntryScreen.digitImages[i] = MathUtil.decodeImage(imageData[i]);
                        }
                        // menuValue becomes the key delay in milliseconds, and the cursor starts
                        // 30 pixels above the inputWindow's second-to-last anchor, which relies on
                        // inputWindow having been set by case 82.
                        codeEntryScreen.keyDelayMs = menuValue;
                        codeEntryScreen.cursorX = codeEntryScreen.inputWindow.anchors[codeEntryScreen.inputWindow.count - 2].x;
                        codeEntryScreen.cursorY = codeEntryScreen.inputWindow.anchors[codeEntryScreen.inputWindow.count - 2].y - 30;
                        break;
                    }
                    break;
                }
            }
        }
        catch (Exception e) {
            // Errors are only printed; changes already made by the packet stay in place.
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a Creature from an entity record and hands it to WorldMapScreen.relocate. Fields are
     * read in this order: int id, UTF name, a byte item count followed by that many short item
     * ids, short x and y, byte badge, byte health loss, short icon id. A read failure throws
     * IOException to the caller before relocate runs.
     */
    public static void readEntity(final Packet packet) throws IOException {
        final Creature creature;
        (creature = new Creature()).id = packet.inData.readInt();
        creature.setName(packet.inData.readUTF());
        final byte itemCount = packet.inData.readByte();
        for (int i = 0; i < itemCount; ++i) {
            creature.addItem(new HeldItem(packet.inData.readShort()));
        }
        creature.x = packet.inData.readShort();
        creature.y = packet.inData.readShort();
        creature.badgeId = packet.inData.readByte();
        // Stored as 100 minus the byte read, so a byte of 30 gives 70.
        creature.petHealth = (byte)(100 - packet.inData.readByte());
        creature.iconId = packet.inData.readShort();
        WorldMapScreen.getInstance().relocate(creature);
    }
}
