/*
 * Runs an on-map avatar: it draws the shadow, the worn item sprites stacked in list order, and a
 * name label, and each frame it animates, walks and resolves paired actions. tick drives
 * everything: it retries a pending item sort, removes arrived despawnable creatures, then calls
 * updatePosition, which advances the animation frame, blinks some equipment ids, steps toward
 * targetX/targetY, takes queued waypoints, applies hop physics and finally calls Actor.tick. The
 * local player's creature is steered by handleInput from the key arrays and reports its position
 * through WorldMapScreen.moveTo. Seat tiles 79, 92 and 54 are rewritten to 90 while someone sits
 * on them, and leaveSeat restores them from Layout.tileVariants.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class Creature extends Actor {

    /**
     * Set to -1 once a paired action has been resolved in updatePosition.
     */
    public int lastAction;
    /**
     * Tick counter compared with each Trigger's order; it goes back to 0 when a trigger fires and
     * grows by one per tick while triggers is non-null.
     */
    public short queueIndex;
    /**
     * targetId and ownerId pair two creatures for an action; -1 means no partner, and both are
     * cleared after the action resolves.
     */
    public int targetId;
    public int ownerId;
    /**
     * Facing restored once the waypoint queue runs empty, or set from a waypoint's tag.
     */
    public byte savedFacing;
    public byte kind;
    public byte tier;
    public byte priority;
    public byte group;
    public byte level;
    public byte progress;
    public int action;
    public short detectRange;
    public short spawnRadius;
    public short maxRange;
    public short bonusGold;
    public short bonusXp;
    public int value;
    /**
     * Item id drawn in place of the type-40 item; 4 means no override, and updatePosition's blink
     * also falls back to 4.
     */
    public short equipped;
    public short savedEquipped;
    /**
     * Index 0 holds the money (getMoney/setMoney), index 2 the value set by setDelay; index 1
     * starts at -1.
     */
    public int[] stats;
    public static SpriteSheet iconSheet;
    public short iconId;
    public byte badgeId;
    public boolean snapPending;
    public boolean flagB;
    /**
     * Horizontal label offset per facing value (0..2), in unscaled pixels.
     */
    private static byte[] offsetX;
    /**
     * -1 while off; otherwise it counts standing frames and triggers a hop every 6th one until it
     * passes 30.
     */
    public int idleTimer;

    public Vector items;
    public String note;
    /**
     * Set when a sort could not finish; tick retries it on frames whose frameCount % 20 is 10.
     */
    private boolean needsSort;
    /**
     * Frames a left or right key has been held; sideways movement begins only once it exceeds 2.
     */
    private int stepCounter;
    public byte speedLevel;
    public byte lastDirection;

    public String label;
    public String shortName;
    /**
     * Pixel width of the full name in MainGame.font, used to place the icon and badge around the
     * centred name.
     */
    private short nameWidth;
    /**
     * Trigger entries, each with an order (tick count) and a value that becomes equipped when it
     * fires.
     */
    public Vector triggers;

    public short delay;
    public short petItemId;
    public short petHealth;
    private int angle;
    /**
     * Column 0..9 into the current frameTable row.
     */
    private byte frameIndex;
    /**
     * Countdown refilled by advanceFrame; while it is below 1 + tier, render adds item 606 over
     * the type-40 item.
     */
    private short frameTimer;
    public short flashTimer;
    /**
     * Extra vertical draw offset, negative while seated; it is cleared whenever the state returns
     * to 0.
     */
    public byte jumpOffset;
    public short frames;
    /**
     * One row of ten frame numbers per state; advanceFrame reads row state at column frameIndex.
     */
    private static byte[][] frameTable;
    public short jumpLimit;
    public boolean despawnable;
    /**
     * Queued Points: a point of (-1, -1) carries a state in its tag, any other point carries the
     * facing to take on arrival.
     */
    public Vector waypoints;
    public boolean selected;
    /** Gem duel: frames left of the charge icon's blinking after a hit (GemBoard). */
    public int blinkTimer;
    /** 1 while the tapped route walks to the next cell, 0 after a map load. */
    public byte walkMode;
    /** Look value of the worn type-50 item; 0 while the avatar has not been made. */
    public int appearance;
    /** True while the player waits for a duel to start. */
    public boolean busy;
    /** Item used on this avatar by another one, applied when both have walked up (applyUsedItem). */
    public int usedItemId;
    /** -1 after a new path point: the walk restarts from it. */
    public int pathIndex;
    /** House type of the player (0..2; -1 = none), set by the house packets (MapEditor). */
    public byte mapType = -1;



    /**
     * Sets the defaults the rest of the class tests against: no icon, badge, pet or priority (-1),
     * idle hops off, equipped 4 and a label height z of 42.
     */
    public Creature() {
        stats = new int[3];
        stats[1] = -1;
        label = "";
        waypoints = new Vector();
        despawnable = false;
        priority = -1;
        needsSort = false;
        action = 0;
        idleTimer = -1;
        stepCounter = 0;
        equipped = 4;
        flashTimer = 0;
        petItemId = -1;
        iconId = -1;
        angle = 0;
        badgeId = -1;
        snapPending = false;
        speedLevel = 0;
        lastDirection = -1;
        detectRange = 1000;
        spawnRadius = 300;
        bonusGold = 0;
        bonusXp = 0;
        maxRange = 1000;
        jumpLimit = 1000;
        queueIndex = 0;
        flags = 0;
        z = 42;
        // A random starting column staggers the animation between creatures.
        frameIndex = (byte) MathUtil.randomInt(9);
    }

    public final int getMoney() {
        return stats[0];
    }

    /**
     * Also rebuilds label as the formatted amount followed by Strings.SUFFIX.
     */
    public final void setMoney(int money) {
        stats[0] = money;
        label = new StringBuffer().append(MainGame.formatMoney(stats[0])).append(Strings.SUFFIX).toString();
    }

    public final void setDelay(int val) {
        stats[2] = val;
    }

    /**
     * Draws nothing when the creature lies more than 15 units outside the horizontal view, is
     * paused, or the IconMenu transition is running; items is read without a null check, so
     * addItem or equipItem must have created it.
     */
    public final void render(Graphics g) {
        int size;
        int drawExtra = 0;
        if ((x + 15) * BaseSprite.screenScale >= Camera.getInstance().viewX && (x - 15) * BaseSprite.screenScale <= Camera.getInstance().viewX + MainGame.screenWidth && !paused && (MainGame.transitionTimer <= 0 || MainGame.currentScreen != IconMenu.getInstance())) {
            // Anchor 3 is Graphics.HCENTER | VCENTER; the shadow sits 2 pixels toward the side
            // opposite the facing.
            g.drawImage(Layout.shadowImage, (x + (facing == Actor.FACING_LEFT ? 2 : -2)) * BaseSprite.screenScale, (y - 1) * BaseSprite.screenScale, 3);
            size = items.size();

            for (int i = 0; i < size; ++i) {
                ItemDef def;
                if ((def = Effects.getItemDef(((HeldItem) items.elementAt(i)).itemId)) != null) {
                    // A type-40 item is swapped for the equipped id unless that is 4; with no
                    // override, item 606 is drawn over it while frameTimer < 1 + tier, e.g. for
                    // tier 0 only on frames where the timer has reached 0.
                    if (def.itemType == 40) {
                        if (equipped != 4) {
                            def = Effects.getItemDef(equipped);
                        } else if ((equipped == 4 || equipped == 6) && frameTimer < 1 + tier) {
                            drawExtra = 1;
                        }
                    }

                    // On levels 24 and 53 only item types that Effects.isVisibleType accepts, plus
                    // type 52, are drawn; on other levels every item is.
                    if (Layout.levelId != 24 && Layout.levelId != 53 || Effects.isVisibleType(def.itemType) || def.itemType == 52) {
                        def.draw(g, frame, x * BaseSprite.screenScale, (y + airOffset + jumpOffset) * BaseSprite.screenScale, facing);
                        if (drawExtra != 0) {
                            drawExtra = 0;
                            def = Effects.getItemDef((short) 606);
                            if (Layout.levelId != 24 && Layout.levelId != 53 || Effects.isVisibleType(def.itemType) || def.itemType == 52) {
                                def.draw(g, frame, x * BaseSprite.screenScale, (y + airOffset + jumpOffset) * BaseSprite.screenScale, facing);
                            }
                        }
                    }
                }
            }

            // The label shows when MainMenu value 0 is 0, or for the current Layout.target, and
            // never on level 24.
            if ((MainMenu.getInstance().values[0] == 0 || this == Layout.target) && Layout.levelId != 24) {
                paintLabel(g, x * BaseSprite.screenScale, y * BaseSprite.screenScale - Screen.labelOffset);
            }

            super.render(g);
        }
    }

    /**
     * Same item layering as render, but at screen coordinates the caller gives (not multiplied by
     * screenScale), with no culling, no level filter and no 606 overlay.
     */
    public final void paintItems(Graphics g, int xPos, int yPos, boolean flag) {
        g.drawImage(Layout.shadowImage, xPos + (facing == Actor.FACING_LEFT ? 2 : -2), yPos - 1, 3);
        int size = items.size();

        for (int i = 0; i < size; ++i) {
            HeldItem slot = (HeldItem) items.elementAt(i);
            ItemDef def = null;
            if ((def = Effects.getItemDef(slot.itemId)) != null) {
                if (def.itemType == 40 && equipped != 4) {
                    def = Effects.getItemDef(equipped);
                }

                def.draw(g, frame, xPos, yPos + (airOffset + jumpOffset) * BaseSprite.screenScale, facing);
            }
        }

        super.render(g);
    }

    /**
     * The label is lifted by z scaled units and follows air and jump offsets; an icon shifts the
     * name 7 units right and is drawn half a name width left of it, and a badge is drawn just
     * right of the name.
     */
    public final void paintLabel(Graphics g, int labelX, int y) {
        int offset = 0;
        int yAdjusted = y - z * BaseSprite.screenScale + (airOffset + jumpOffset) * BaseSprite.screenScale;
        if (iconId != -1) {
            offset = 7;
            Effects.drawIcon(g, iconId, labelX + offsetX[facing] * BaseSprite.screenScale - nameWidth / 2, yAdjusted + MainGame.smallFont.getHeight() / 2, 3);
        }

        labelX += (offsetX[facing] + offset) * BaseSprite.screenScale;
        if (badgeId != -1) {
            iconSheet.drawFrame(badgeId, labelX + nameWidth / 2 + 5 * BaseSprite.screenScale, yAdjusted + 3, 0, 3, g);
        }

        // The local player's name uses smallFont and everyone else's uses font, although nameWidth
        // is always measured with font.
        if (id == GameMidlet.player.id) {
            MainGame.smallFont.drawString(g, name, labelX, yAdjusted, 2);
        } else {
            MainGame.font.drawString(g, name, labelX, yAdjusted, 2);
        }

    }

    /**
     * Derives level and percent progress from a running total where level n costs n * 100: e.g.
     * 250 gives level 2 (100 spent, 150 left) and progress 150 * 100 / 200 = 75; 0 gives level 1
     * at 0.
     */
    public final void setValue(int val) {
        value = val;

        int lvl = 1;
        int remain;
        // each level costs 100 more than the one before it
        while (true) {
            // remain keeps the amount before this level's cost was taken, which is the part
            // carried into the current level.
            remain = val;
            if ((val -= lvl * 100) < 0) {
                break;
            }
            ++lvl;
        }

        level = (byte) lvl;
        progress = (byte) (remain * 100 / (lvl * 100));
    }

    /**
     * Creates the list on first use, so a creature has no items Vector until one is added.
     */
    public final void addItem(HeldItem slot) {
        if (items == null) {
            items = new Vector();
        }

        items.addElement(slot);
    }

    /**
     * Names longer than 7 characters are shortened to 6 plus "..": an 8-letter name keeps its
     * first six letters.
     */
    public final void setName(String name) {
        super.name = name;
        if (name.length() > 7) {
            shortName = new StringBuffer().append(name.substring(0, 6)).append("..").toString();
        } else {
            shortName = name;
        }

        nameWidth = (short) MainGame.font.stringWidth(name);
    }

    public final void setEquipped(int val) {
        equipped = (short) val;
    }

    /**
     * A despawnable creature is removed once its queue is empty and it stands on its target; if it
     * was the world map selection, both selection references are cleared too.
     */
    public final void tick() {
        if (needsSort && MainGame.frameCount % 20 == 10) {
            sortItems();
        }

        if (despawnable) {
            if (waypoints.size() == 0 && x == targetX && y == targetY) {
                Layout.removeUnit(this);
                if (WorldMapScreen.selectedTarget != null && WorldMapScreen.selectedTarget.id == id) {
                    WorldMapScreen.selectedTarget = null;
                    Layout.target = null;
                }
            }
        }

        this.updatePosition();

        // At most one trigger fires per tick; as the counter restarts at 0 and is then
        // incremented, a trigger with order 3 fires three ticks after the one before it.
        if (triggers != null) {
            for (int i = 0; i < triggers.size(); ++i) {
                Trigger trigger;
                if ((trigger = (Trigger) triggers.elementAt(i)).order == queueIndex) {
                    queueIndex = 0;
                    equipped = trigger.value;
                    triggers.removeElement(trigger);
                    break;
                }
            }

            ++queueIndex;
        }

    }

    /**
     * Facing follows the sign of the horizontal move; a purely vertical target leaves it
     * unchanged.
     */
    public final void setTarget(int newX, int newY) {
        targetX = newX;
        targetY = newY;
        faceTowards(newX);
    }

    /**
     * Ignored during a hop (state 10); seat states 2, 13 and 4 set a jumpOffset from the tile 15
     * units above the feet, and any other value first drops the state to 0.
     */
    public final void setState(byte newState) {
        if (state == 10) {
            return;
        }
        if (newState != 2 && newState != 13 && newState != 4) {
            state = 0;
        } else {
            byte tile;
            // Tile 81 multiplies the lift by screenScale, while 79 and 54 use a plain -6 and 92 or
            // 67 a plain -10.
            if ((tile = Layout.tileTypes[(y - 15) / Layout.tileSize * Layout.mapWidth + x / Layout.tileSize]) == 79 || tile == 81 || tile == 54) {
                jumpOffset = -6;
                if (tile == 81) {
                    jumpOffset = (byte) (-6 * BaseSprite.screenScale);
                }
            } else if (tile == 92 || tile == 67) {
                jumpOffset = -10;
            }

            state = newState;
        }

        // A hop request starts at once from the state 0 just set above.
        if (newState == 10) {
            startHop();
            return;
        }

        // Other creatures get the state queued behind their waypoints, so it takes effect when
        // they reach that point; the local player takes it immediately.
        if (id != GameMidlet.player.id) {
            waypoints.addElement(new Point(-1, -1, newState));
        } else {
            state = newState;
        }
    }

    /**
     * The refill gives 10 plus a random part divided by tier + 1, so higher tiers refill shorter
     * and see the 606 overlay more often.
     */
    public final void advanceFrame() {
        if (frameTimer < 1) {
            frameTimer = (short) (10 + MathUtil.randomInt(70) / (tier + 1));
        }

        --frameTimer;
        ++frameIndex;
        if (frameIndex >= 10) {
            frameIndex = 0;
        }

        // Negative states use the stand row; a state at or beyond the table's length keeps the
        // previous frame.
        if (state < 0) {
            frame = frameTable[0][frameIndex];
        } else if (state < frameTable.length) {
            frame = frameTable[state][frameIndex];
        }

    }

    public final void updatePosition() {
        this.advanceFrame();
        // some equipment ids blink back to the default look for a while
        if (flashTimer != 0 || equipped == 11 || equipped == 7 || equipped == 9) {
            if (flashTimer == 0) {
                savedEquipped = equipped;
            }

            ++flashTimer;
            if (flashTimer % 10 > 5) {
                if (flashTimer > 45) {
                    flashTimer = 0;
                }

                equipped = 4;
            } else {
                equipped = savedEquipped;
            }
        }

        Point wp;
        Creature attacker;
        // Moves other creatures, or the player during an action or in RoomScreen, but never during
        // a hop.
        if ((this != GameMidlet.player || action != 0 || MainGame.currentScreen == RoomScreen.instance) && state != 10) {
            // Arrival counts when the remaining distance is at most one step.
            if (MathUtil.distance(x, y, targetX, targetY) <= stepSize) {
                // Action -5 snaps the player onto the target and reports the spot unless an
                // overlay is open.
                if (action == -5) {
                    savedFacing = facing;
                    x = targetX;
                    y = targetY;
                    if (MainGame.overlay == null) {
                        WorldMapScreen.getInstance().moveTo(x, y, facing);
                    }
                } else {
                    // Other creatures drop their target on arrival, so the next waypoint or
                    // nothing drives them.
                    if (id != GameMidlet.player.id) {
                        targetX = x;
                        targetY = y;
                    }

                    if (waypoints.size() == 0) {
                        if (state == 1) {
                            state = 0;
                        }

                        facing = savedFacing;
                    } else {
                        wp = (Point) waypoints.elementAt(0);
                        setTarget(wp.x, wp.y);
                        // A (-1, -1) waypoint is a state change: the creature stays put and takes
                        // the tag as its state.
                        if (targetX == -1 && targetY == -1) {
                            targetX = x;
                            targetY = y;
                            state = (byte) wp.tag;
                            int idx;
                            // For seat states the tile one tileSize above the feet is checked
                            // against the map bounds; on state 4 a tile 67 raises the sprite by
                            // 10.
                            if ((state == 2 || state == 13 || state == 4) && (idx = (y - Layout.tileSize) / Layout.tileSize * Layout.mapWidth + x / Layout.tileSize) >= 0 && idx < Layout.tileTypes.length) {
                                byte tile;
                                if (state == 4) {
                                    tile = Layout.tileTypes[idx];
                                    if (tile == 67) {
                                        jumpOffset = -10;
                                    }
                                }

                                idx = Layout.tileIndexAt(x, y - 10);
                                targetY = y;
                                if (idx != -1) {
                                    if ((tile = Layout.tileTypes[idx]) == 92) {
                                        jumpOffset = -10;
                                    }

                                    // These tiles are switched to 90 while occupied. leaveSeat
                                    // later restores them from tileVariants.
                                    if (tile == 79 || tile == 92 || tile == 90 || tile == 54) {
                                        // The first occupant records the tile's own type (92 as
                                        // 80, 54 as 97, 79 as 79); a tile already at 90 keeps the
                                        // variant stored earlier.
                                        if (tile != 90) {
                                            Layout.tileVariants[idx] = (byte) (tile == 92 ? 80 : tile == 54 ? 97 : 79);
                                        }
                                        Layout.tileTypes[idx] = 90;
                                    }
                                }
                            }
                        } else {
                            savedFacing = (byte) wp.tag;
                            facing = savedFacing;
                        }

                        waypoints.removeElementAt(0);
                    }
                }

                // Paired actions other than -5 are handled on arrival.
                if (action != 0 && action != -5) {
                    // When the owner's target has left the map, the owner gives up the action.
                    if (id == ownerId && Layout.findCreature(targetId) == null) {
                        action = 0;
                        targetId = -1;
                    } else if (targetId != -1 && ownerId != -1) {
                        Creature target = Layout.findCreature(targetId);
                        if ((attacker = Layout.findCreature(ownerId)) != null && target != null) {
                            // The two face each other: whichever stands further right faces left.
                            if (attacker.x > target.x) {
                                attacker.facing = attacker.savedFacing = FACING_LEFT;
                                target.savedFacing = 0;
                                target.facing = 0;
                            } else {
                                attacker.savedFacing = 0;
                                attacker.facing = 0;
                                target.facing = target.savedFacing = FACING_LEFT;
                            }

                            // The outcome is resolved only for the creature whose id is the
                            // target id, and only after delay has counted down.
                            if (id == targetId) {
                                if (delay > 0) {
                                    delay--;
                                } else {
                                    // 9 ends an item use by applying the used item; 12 just ends;
                                    // -3 adds a screen particle effect when Layout.weather is -1;
                                    // -2 unpauses both and, if a snap was pending for the local
                                    // player, sends a challenge to the selected target and reports
                                    // the position.
                                    switch (action) {
                                        case 9:
                                            if (this == GameMidlet.player) {
                                                WorldMapScreen.getInstance().setMode((byte) 9);
                                            } else if (GameMidlet.player.action == 8 && id == GameMidlet.player.targetId) {
                                                WorldMapScreen.getInstance().setMode((byte) 8);
                                                GameMidlet.player.action = 0;
                                            }

                                            WorldMapScreen.getInstance().applyUsedItem(this);
                                            action = 0;
                                            attacker.action = 0;
                                            break;
                                        case 12:
                                            attacker.action = 0;
                                            action = 0;
                                            break;
                                        case -3:
                                            if (Layout.weather == -1) {
                                                ParticleEffect effect = new ParticleEffect((byte) 2, true);
                                                MainGame.screenEffects.addElement(effect);
                                            }

                                            action = 0;
                                            attacker.action = 0;
                                            break;
                                        case -2:
                                            if (snapPending && id == GameMidlet.player.id) {
                                                snapPending = false;
                                                if (WorldMapScreen.selectedTarget != null) {
                                                    OutgoingPackets.getInstance().sendChallenge(WorldMapScreen.selectedTarget.id, 100);
                                                    WorldMapScreen.getInstance().moveTo(x, y, facing);
                                                }
                                            }

                                            paused = false;
                                            attacker.paused = false;
                                            action = 0;
                                            attacker.action = 0;
                                            break;
                                        default:
                                            break;
                                    }

                                    lastAction = -1;
                                    targetId = -1;
                                    ownerId = -1;
                                }
                            }

                        } else {
                            // If either partner is missing, whoever remains is released and
                            // unpaused.
                            if (target != null) {
                                target.action = 0;
                                target.paused = false;
                            }

                            if (attacker != null) {
                                attacker.action = 0;
                                attacker.paused = false;
                            }

                        }
                    }
                }
            } else {
                // The y difference is negated for angleOf; the >> 10 implies cos and sin return
                // fixed-point values with 1024 as 1, so the step length stays near stepSize.
                angle = MathUtil.angleOf(targetX - x, -(targetY - y));
                int vx = stepSize * MathUtil.cos(angle) >> 10;
                int vy = -(stepSize * MathUtil.sin(angle)) >> 10;
                // A -5 walk moving downward first tries to sit on the next spot; if the player
                // enters a seat there, the path is cancelled and the step is dropped.
                if (action == -5 && targetY - y > 0 && GameMidlet.player.enterTile(x + vx, y + vy)) {
                    Layout.cancelPath();
                    velocityY = 0;
                    velocityX = 0;
                } else {
                    // A walking step clears any hop or seat lift and frees a seat the creature was
                    // on.
                    velocityX = vx;
                    velocityY = vy;
                    airVelocity = 0;
                    airOffset = 0;
                    jumpOffset = 0;
                    faceTowards(x + vx);
                    if (x != targetX) {
                        leaveSeat();
                    }

                    if (y != targetY) {
                        leaveSeat();
                    }

                    this.state = 1;
                }
            }

        }

        // Velocities are applied here and zeroed at the end, so each frame's motion must be set
        // again next frame.
        x += velocityX;
        y += velocityY;
        airOffset += airVelocity;
        if (state == 10) {
            // Gravity: during a hop the air velocity grows by one per frame; with screenScale 2 it
            // runs -2, -1, 0, 1, the offset reaching -3 before the hop ends at velocity 2.
            ++airVelocity;
        }

        // The hop ends once the air velocity reaches screenScale in size or the offset passes 28.
        if (Math.abs(airVelocity) >= BaseSprite.screenScale || Math.abs(airOffset) > 28) {
            state = 0;
            airVelocity = 0;
            airOffset = 0;
        }

        // After a hop the creature bounces again every 6 standing frames until the counter passes
        // 30.
        if (idleTimer != -1 && state == 0) {
            ++idleTimer;
            if (idleTimer > 30) {
                idleTimer = -1;
            } else if (idleTimer % 6 == 0) {
                startHop();
            }
        }

        if (state == 0) {
            jumpOffset = 0;
        }

        velocityX = 0;
        velocityY = 0;
        super.tick();
    }

    /**
     * Does nothing while state is -1, paused or in an action; keys 2 and 8 move up and down, 4 and
     * 6 left and right.
     */
    public final void handleInput() {
        if (state != -1 && !paused) {
            if (action != 0) {
                return;
            }

            velocityX = 0;
            velocityY = 0;
            // MainGame.keyHeld[k] = the key is down (a held key walks on), keyPressed[k] = pressed this frame.
            if (MainGame.keyHeld[2]) {
                Camera.getInstance().lastTouchTime = 0L;
                idleTimer = -1;
                // isMoveBlocked returns true when the spot is blocked. In that case enterTile is
                // tried.
                if (this.tryMove(velocityX, -(stepSize - 1))) {
                    if (!this.isMoveBlocked(velocityX, -(stepSize - 1))) {
                        enterTile(x + velocityX, y - (stepSize - 1));
                    } else {
                        velocityX = 0;
                        velocityY = 0;
                    }
                }
            } else if (MainGame.keyHeld[8]) {
                Camera.getInstance().lastTouchTime = 0L;
                idleTimer = -1;
                // Moving down stands up from a seat first, and from state 4 when tile 80 lies
                // below.
                leaveSeat();
                resetOnTile(0, 1);
                if (!this.isMoveBlocked(velocityX, stepSize - 1)) {
                    this.tryMove(velocityX, stepSize - 1);
                } else {
                    velocityX = 0;
                    velocityY = 0;
                }
            }

            if (MainGame.keyHeld[4]) {
                Camera.getInstance().lastTouchTime = 0L;
                idleTimer = -1;
                // When already facing that way the counter starts at 3 and the move is immediate;
                // after a turn it takes three held frames (0, 1, 2) before the fourth one moves.
                if (stepCounter == 0 && facing == Actor.FACING_LEFT) {
                    stepCounter = 3;
                }

                facing = Actor.FACING_LEFT;
                if (stepCounter > 2) {
                    // Sideways steps are longer than vertical ones: stepSize + 8 to the left,
                    // stepSize + 6 to the right.
                    if (!this.isMoveBlocked(-(stepSize + 8), velocityY)) {
                        this.tryMove(-(stepSize + 8), velocityY);
                        resetOnTile(-1, 0);
                    } else {
                        velocityX = 0;
                        velocityY = 0;
                    }
                }

                ++stepCounter;
            } else if (MainGame.keyHeld[6]) {
                Camera.getInstance().lastTouchTime = 0L;
                idleTimer = -1;
                if (stepCounter == 0 && facing == 0) {
                    stepCounter = 3;
                }

                facing = 0;
                if (stepCounter > 2) {
                    if (!this.isMoveBlocked(stepSize + 6, velocityY)) {
                        this.tryMove(stepSize + 6, velocityY);
                        resetOnTile(1, 0);
                    } else {
                        velocityX = 0;
                        velocityY = 0;
                    }
                }

                ++stepCounter;
            } else {
                stepCounter = 0;
            }

            // Pressing a new direction while another is held, or releasing any, reports the
            // position, unless seated or releasing up.
            boolean sendPosition = false;
            if (MainGame.keyPressed[2]) {
                if (MainGame.keyHeld[4] || MainGame.keyHeld[6] || MainGame.keyHeld[8]) {
                    sendPosition = true;
                }
            } else if (MainGame.keyPressed[4]) {
                if (MainGame.keyHeld[2] || MainGame.keyHeld[6] || MainGame.keyHeld[8]) {
                    sendPosition = true;
                }
            } else if (MainGame.keyPressed[6]) {
                if (MainGame.keyHeld[4] || MainGame.keyHeld[2] || MainGame.keyHeld[8]) {
                    sendPosition = true;
                }
            } else if (MainGame.keyPressed[8] && (MainGame.keyHeld[4] || MainGame.keyHeld[6] || MainGame.keyHeld[2])) {
                sendPosition = true;
            }

            if (MainGame.keyReleased[2] || MainGame.keyReleased[4] || MainGame.keyReleased[6] || MainGame.keyReleased[8]) {
                sendPosition = true;
                MainGame.clearKeys();
            }

            if (sendPosition && state != 2 && state != 13 && state != 4 && !MainGame.keyReleased[2]) {
                WorldMapScreen.getInstance().moveTo(x, y, facing);
            }

            // A walk with no movement this frame falls back to standing.
            if (velocityX == 0 && velocityY == 0 && state == 1) {
                state = 0;
            }

            // This frame's presses are taken here; the held state stays with MainGame.
            MainGame.keyPressed[8] = false;
            MainGame.keyPressed[6] = false;
            MainGame.keyPressed[4] = false;
            MainGame.keyPressed[2] = false;
        }
    }

    /**
     * idx must be below frameTable's 14 rows; a negative idx uses the stand row.
     */
    public final void setFrame(int idx) {
        if (idx < 0) {
            frame = frameTable[0][frameIndex];
        } else {
            frame = frameTable[idx][frameIndex];
        }

    }

    /**
     * The avatar's pose, a row of frameTable that advanceFrame shows: an action card's id 4..12 (WorldMapScreen.setState,
     * applyEffect) or LoadoutScreen's walk (1) and stand (0). It is not the duel/item-use action, so it leaves the
     * player free to walk; a walk or a map load ends it.
     */
    public final void setAction(int newAction) {
        state = (byte) newAction;
    }

    /**
     * Unlike setState, sets the state directly with no seat lift, queueing or hop.
     */
    public final void setStateRaw(byte newState) {
        state = newState;
    }

    /**
     * Keeps one item per itemType: an item of the same type is replaced, and items whose category
     * is -2 are ignored.
     */
    public final void equipItem(HeldItem slot) {
        ItemDef def;
        if ((def = Effects.getItemDef(slot.itemId)) != null && def.category != -2) {
            HeldItem existing;
            if ((existing = Effects.findSlot(def.itemType, items)) != null) {
                items.removeElement(existing);
            }

            items.addElement(slot);
        }
    }

    /**
     * Exchange sort by ascending itemType: each slot i is compared with every later slot and
     * swapped when larger, e.g. types 3, 1, 2 become 1, 3, 2 and then 1, 2, 3.
     */
    public final void sortItems() {
        this.needsSort = false;

        try {
            for (int i = 0; i < items.size() - 1; ++i) {
                HeldItem slotA;
                if (Effects.getItemDef((slotA = (HeldItem) items.elementAt(i)).itemId) != null) {
                    for (int j = i + 1; j < items.size(); ++j) {
                        HeldItem slotB;
                        // A later item with limit -1 leaves the flag set so tick sorts again; an
                        // exception, such as an unknown item id, does the same.
                        if (Effects.getItemDef((slotB = (HeldItem) items.elementAt(j)).itemId).limit == -1) {
                            this.needsSort = true;
                        }

                        if (Effects.getItemDef(slotB.itemId) != null && Effects.getItemDef(slotA.itemId).itemType > Effects.getItemDef(slotB.itemId).itemType) {
                            items.setElementAt(slotA, j);
                            items.setElementAt(slotB, i);
                            // The slot now at i is the smaller one, so later comparisons use it.
                            slotA = slotB;
                        }
                    }
                }
            }
        } catch (Exception e) {
            this.needsSort = true;
        }

    }

    /**
     * Items of type -1 are taken out of the list and their id kept in petItemId; the last one
     * removed wins, and --i rechecks the slot that moved into place.
     */
    public final void removeEmptyItems() {
        for (int i = 0; i < items.size(); ++i) {
            HeldItem slot;
            if (Effects.getItemDef((slot = (HeldItem) items.elementAt(i)).itemId).itemType == -1) {
                items.removeElement(slot);
                --i;
                petItemId = slot.itemId;
            }
        }
    }

    /**
     * Re-registers the creature with Layout after its item list has been cleaned.
     */
    public final void refreshItems() {
        this.removeEmptyItems();
        Layout.addUnit(this);
    }

    /**
     * A pet already placed for this id is deselected before the list is refreshed.
     */
    public final void setPet(short itemId) {
        Player player = null;
        petItemId = itemId;
        if ((player = Layout.findPet(id)) != null) {
            Layout.deselectUnit(player);
            petItemId = itemId;
        }

        this.refreshItems();
    }

    public final void resetMotion() {
        airVelocity = 0;
        airOffset = 0;
        state = 0;
    }

    /**
     * Only states 2 and 13 count as seated; the tile 18 units above the feet goes back to its
     * recorded type (80 to 92, 97 to 54, anything else to 79).
     */
    public final void leaveSeat() {
        if (state != 2) {
            if (state != 13)
                return;
        }
        int idx;
        if ((idx = Layout.tileIndexAt(x, y - 18)) == -1)
            return;

        state = 0;
        jumpOffset = 0;

        if (Layout.tileTypes[idx] == 90)
            if (Layout.tileVariants[idx] == 80)
                Layout.tileTypes[idx] = 92;
            else if (Layout.tileVariants[idx] == 97)
                Layout.tileTypes[idx] = 54;
            else Layout.tileTypes[idx] = 79;
    }

    /**
     * x and y are a direction (-1, 0 or 1), not a position: from state 4 the tile 12 units that
     * way and 10 up is probed, and tile 80 there stands the creature up.
     */
    private void resetOnTile(int x, int y) {
        if (state != 4) {
            return;
        }
        else if (Layout.tileIndexAt(this.x, this.y - 18) == -1)
            return;
        else if (Layout.tileAt(this.x + x * 12, this.y + y * 12 - 10) == 80) {
            this.state = 0;
            this.jumpOffset = 0;
        }
    }

    public final void faceTowards(int targetX) {
        if (targetX > x) {
            facing = 0;
        } else if (targetX < x) {
            facing = FACING_LEFT;
        }

    }

    /**
     * Only a standing or walking creature can hop; the first hop also starts the idle bounce
     * counter.
     */
    private void startHop() {
        if (state == 0 || state == 1) {
            state = 10;
            if (idleTimer == -1) {
                idleTimer = 0;
            }

            airVelocity = (byte) -BaseSprite.screenScale;
        }

    }

    /**
     * Nothing blocks the creature while its state is -1 or an overlay is open; hitting a block
     * ends a walk.
     */
    public final boolean isMoveBlocked(int vx, int vy) {
        if (state == -1 || MainGame.overlay != null) return false;

        boolean blocked;
        if ((blocked = Layout.isBlocked(x + vx, y + vy)) && state == 1) {
            state = 0;
        }
        return blocked;
    }


    public final boolean tryMove(int vx, int vy) {
        boolean moved;
        // The creature moves only when canStep reports true, and that result is returned.
        if (moved = this.canStep(vx, vy)) {
            this.moveBy(vx, vy);
        }

        return moved;
    }

    /**
     * Seats are entered only from standing or walking and not during a paired action other than
     * -5; each success reports the new spot and mode to WorldMapScreen and returns true.
     */
    public final boolean enterTile(int newX, int newY) {
        if (state == 0 || state == 1) {
            if (action != 0 && action != -5) {
                return false;
            }

            byte tile;
            if ((tile = Layout.tileTypes[newY / Layout.tileSize * Layout.mapWidth + newX / Layout.tileSize]) == 79 || tile == 81 || tile == 54) {
                state = 2;
                jumpOffset = -6;
                // The creature snaps to the tile centre and bottom row: with tileSize 16, newX 37
                // gives x 40 and y is the tile's top plus 15.
                x = newX / Layout.tileSize * Layout.tileSize + Layout.tileSize / 2;
                y = newY / Layout.tileSize * Layout.tileSize + Layout.tileSize - 1;

                WorldMapScreen.getInstance().moveTo(x, y, facing);

                WorldMapScreen.getInstance().setMode(state);
                return true;
            }

            // Tile 92 seats higher (-10) and tile 67 enters state 4; both snap only x and keep
            // newY.
            if (tile == 92) {
                state = 2;
                jumpOffset = -10;
                x = newX / Layout.tileSize * Layout.tileSize + Layout.tileSize / 2;
                WorldMapScreen.getInstance().moveTo(x, newY, facing);
                WorldMapScreen.getInstance().setMode((byte) 2);
                return true;
            }

            if (tile == 67) {
                state = 4;
                jumpOffset = -10;
                x = newX / Layout.tileSize * Layout.tileSize + Layout.tileSize / 2;
                WorldMapScreen.getInstance().moveTo(x, newY, facing);
                WorldMapScreen.getInstance().setMode((byte) 4);
                return true;
            }
        }
        return false;
    }


    static {
        // Standing and walking rows show frame 0 for five columns and then frame 1 or 2; rows 2 to
        // 13 hold frames 3 to 14.
        byte[] standRow = new byte[10];
        standRow[5] = 1;
        standRow[6] = 1;
        standRow[7] = 1;
        standRow[8] = 1;
        standRow[9] = 1;
        byte[] walkRow = new byte[10];
        walkRow[5] = 2;
        walkRow[6] = 2;
        walkRow[7] = 2;
        walkRow[8] = 2;
        walkRow[9] = 2;
        frameTable = new byte[][] {
            standRow, walkRow, new byte[] {3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
            new byte[] {4, 4, 4, 4, 4, 4, 4, 4, 4, 4},
            new byte[] {5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
            new byte[] {6, 6, 6, 6, 6, 6, 6, 6, 6, 6},
            new byte[] {7, 7, 7, 7, 7, 7, 7, 7, 7, 7},
            new byte[] {8, 8, 8, 8, 8, 8, 8, 8, 8, 8},
            new byte[] {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
            new byte[] {10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
            new byte[] {11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
            new byte[] {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
            new byte[] {13, 13, 13, 13, 13, 13, 13, 13, 13, 13},
            new byte[] {14, 14, 14, 14, 14, 14, 14, 14, 14, 14} };
        offsetX = new byte[] {-3, 0, 1};
    }
}
