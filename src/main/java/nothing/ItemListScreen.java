/*
 * Runs one shared screen for a shedding-style tile round: it holds the local hand (items), the
 * last play on the table (previewItems, previewIds, previewCombo) and a revealed hand
 * (extraItems). Server events enter through onDeal, onPlay, onPass, showHand and applyResult and
 * rewrite that state and the turn owner activeId. Each frame, update turns keys and touch gestures
 * into cursor moves, selections and drag reorders, and tick animates tiles, runs the turn clock
 * and picks the soft-key commands. Every selection change goes through collectSelected and
 * ItemUtil.comboOf so selectedIds and selectedCombo follow the Tile flags, and every hand change
 * goes through layoutItems, which sets the tiles' target positions.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class ItemListScreen extends RoomScreen {
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static ItemListScreen instance;

    public static ItemListScreen getInstance() {
        if (instance == null) {
            instance = new ItemListScreen();
            return instance;
        } else {
            return instance;
        }
    }

    static {
        // Seeds the shared random once, when the class loads; onPlay uses it to scatter where
        // played tiles land.
        MathUtil.random.setSeed(System.currentTimeMillis());
    }

    /**
     * Tiles of the last play, built by onPlay and animated by tick; layoutSlots sets it to null,
     * which stops the table drawing until the next play.
     */
    private Vector previewItems;
    private byte[] previewIds;
    /**
     * Combination of previewIds from ItemUtil.comboOf, or -1 when none.
     */
    private byte previewCombo;
    /**
     * Tiles of a hand revealed by showHand, drawn across the top of the screen; null after onDeal.
     */
    private Vector extraItems;
    /**
     * Sorted ids of the selected hand tiles and their combination, both rebuilt from the Tile
     * flags on every selection change.
     */
    private byte[] selectedIds;
    private byte selectedCombo;
    /**
     * The local hand; onDeal stores the caller's vector itself and sorts it in place.
     */
    private Vector items;
    private MenuItem passButton;
    private MenuItem cancelButton;
    /**
     * onPlay sets this while new table tiles fly in; tick clears it once the last preview tile's
     * animate returns 0, and paintScene then also draws the preview into GameScreen.boardImage and
     * sets it again.
     */
    private boolean previewDirty = false;
    /**
     * Tile size in pixels, shared by all instances and set by layoutBar.
     */
    private static int slotWidth;
    private static int slotHeight;
    /**
     * Hand index of the tile being moved, or -1 when no drag is running.
     */
    private int dragIndex = -1;
    /**
     * barX is the centre x of the first hand tile; barY is the baseline all unselected tiles sit
     * on.
     */
    private int barX;
    private int barY;
    /**
     * Set when a touch lands on a tile and cleared by the first horizontal move, which then turns
     * the touched tile into the dragged one.
     */
    private boolean touchActive = false;
    /**
     * True from a press inside the hand area until the pointer is released.
     */
    private boolean dragActive = false;
    private int dragStartSlot = 0;
    /**
     * Set by onDeal when the opener holds tile id 0; while set, playMove refuses selections
     * without it.
     */
    private boolean mustPlayLowest = false;
    public boolean lowestCardRule = true;
    /**
     * Cursor position in the hand; resetFlags sets -1 for none.
     */
    private int selectedIndex;
    /**
     * Horizontal step between neighbouring hand tiles, computed by layoutItems.
     */
    private int slotSpacing;

    /**
     * Clears preview, selection and owner state; selectedIndex and activeId of -1 mean no tile and
     * no turn owner.
     */
    public final void resetFlags() {
        // previewIds and selectedIds become empty arrays, not null, because playMove reads their
        // length directly.
        previewItems = new Vector();
        previewCombo = -1;
        previewIds = new byte[0];
        selectedIndex = -1;
        selectedIds = new byte[0];
        selectedCombo = -1;
        activeId = -1;
        extraItems = new Vector();
        super.resetFlags();
    }

    /**
     * Exchange sort by Tile.value, ascending and in place; for values 5, 2, 9 the first pass swaps
     * 5 and 2, giving 2, 5, 9, and no later compare swaps.
     */
    private static void sortByValue(Vector hand) {
        int size = hand.size();
        for (int i = 0; i < size - 1; ++i) {
            for (int j = i + 1; j < size; ++j) {
                Tile first = (Tile) hand.elementAt(i);
                Tile second = (Tile) hand.elementAt(j);
                if (first.value > second.value) {
                    Object swap = hand.elementAt(j);
                    hand.setElementAt(hand.elementAt(i), j);
                    hand.setElementAt(swap, i);
                }
            }
        }
    }

    /**
     * Handles this screen's own commands first, and every command, handled or not, is then passed
     * to the base screen.
     */
    public final void onCommand(int command) {
        switch (command) {
            case 20: {
                // Command 20 comes from cancelButton and ends a drag, leaving the tile where it
                // was moved.
                this.dragIndex = -1;
                break;
            }
            case 21: {
                // Command 21 comes from passButton; the confirmation is given command 70, which
                // the case below acts on.
                MainGame.showConfirm(Strings.passConfirm, 70);
                break;
            }
            case 70: {
                // Clearing the owner ends the local turn at once, so the next tick drops the pass
                // and play commands.
                this.activeId = -1;
                this.mustPlayLowest = false;
                PacketWriter.getInstance().sendRetire();
                break;
            }
        }
        super.onCommand(command);
    }

    public ItemListScreen() {
        // The command ids 20 and 21 given here are the ones onCommand matches.
        this.cancelButton = new MenuItem(Strings.cancelLabel, 20);
        this.passButton = new MenuItem(Strings.passLabel, 21);
        this.layoutBar();
    }

    private void layoutBar() {
        // The hand sits inset above the lowest screen row.
        this.barY = MainGame.maxY - MainGame.inset;
        // Width under 150 picks 26 by 32 tiles, otherwise 54 by 72; scale 2 then overrides either
        // with 144 by 194.
        if (MainGame.screenWidth < 150) {
            ItemListScreen.slotWidth = 26;
            ItemListScreen.slotHeight = 32;
        } else {
            ItemListScreen.slotWidth = 54;
            ItemListScreen.slotHeight = 72;
        }
        if (Screen.scale == 2) {
            ItemListScreen.slotWidth = 144;
            ItemListScreen.slotHeight = 194;
        }
    }

    public final void layoutSlots() {
        super.layoutSlots();
        // After a relayout the bar is re-placed, and while a round runs the hand animates to its
        // new spots with spacing recomputed.
        this.layoutBar();
        if (RoomScreen.playing) {
            this.layoutItems(false);
        }
        // Only the drawn table tiles are dropped; previewIds and previewCombo stay, so the next
        // play still has to beat them.
        this.previewItems = null;
    }

    public final void refreshAll() {
        // This screen's flags are cleared before the base screen refreshes.
        this.resetFlags();
        super.refreshAll();
    }

    /**
     * Toggles the tile under the cursor and recomputes the combination; a combination of -1 means the
     * selection forms no named combination, so no bubble is shown.
     */
    private void toggleSelected() {
        ((Tile) this.items.elementAt(this.selectedIndex)).selected = !((Tile) this.items.elementAt(this.selectedIndex)).selected;
        this.selectedIds = this.collectSelected();
        this.selectedCombo = ItemUtil.comboOf(this.selectedIds);
        if (this.selectedCombo != -1) {
            RoomScreen.showBubble(Strings.comboNames[this.selectedCombo], 10, -1);
        }
        // Laid out with animation, so the toggled tile moves up or down to its new height.
        this.layoutItems(false);
    }

    protected final void playMove() {
        int index;
        // The checks below run in order: the opening tile rule, then the beat rule, and only a
        // selection passing both is sent.
        super.playMove();
        if (this.mustPlayLowest) {
            // index serves as a found flag and becomes 1 when any selected id is 0.
            index = 0;
            for (int i = 0; i < this.selectedIds.length; ++i) {
                if (this.selectedIds[i] != 0) continue;
                index = 1;
            }
            if (index == 0) {
                RoomScreen.showChat(GameMidlet.player.id, Strings.mustPlayFirstTile);
                // Returning here leaves mustPlayLowest set, so the next attempt is checked again.
                return;
            }
            this.mustPlayLowest = false;
        }
        // After another player's play, the selection must beat it, as judged by
        // ItemUtil.beats; an empty preview means a free lead.
        // The ids are read, as they stay when a layout change drops the drawn preview.
        if (this.previewIds.length != 0 && !ItemUtil.beats(this.selectedIds, this.selectedCombo, this.previewIds, this.previewCombo)) {
            RoomScreen.showChat(GameMidlet.player.id, Strings.invalidPlay);
            return;
        }
        // Sends the sorted selected ids; the hand itself is not changed here, as onPlay removes
        // the tiles when the play comes back for this player.
        PacketWriter.getInstance().sendBytes(this.selectedIds);
        // Clearing the owner makes tick hide the commands until a turn event names the local
        // player again.
        this.activeId = -1;
        this.rightCommand = null;
    }

    /**
     * Like toggleSelected, but sets an explicit state and shows no combination bubble; touch
     * swipes use it.
     */
    private void setSelected(boolean selected) {
        ((Tile) this.items.elementAt(this.selectedIndex)).selected = selected;
        this.selectedIds = this.collectSelected();
        this.selectedCombo = ItemUtil.comboOf(this.selectedIds);
        this.layoutItems(false);
    }

    /**
     * With no drag, moves the cursor by step and wraps at both ends. While dragging, the dragged tile
     * swaps with its neighbour and the cursor follows it; at the hand's ends the move is ignored.
     */
    private void moveCursor(int step) {
        if (this.dragIndex == -1) {
            // Example with 5 tiles: cursor 4 plus step 1 gives 5, which wraps to 0; cursor 0 minus
            // 1 gives -1, which wraps to 4.
            this.selectedIndex += step;
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = 0;
            }
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }
        } else {
            // swap the dragged tile with its neighbour while it stays inside the hand
            if (this.dragIndex + step >= 0 && this.dragIndex + step < this.items.size()) {
                Tile neighbour;
                neighbour = (Tile) this.items.elementAt(this.dragIndex + step);
                this.items.setElementAt(this.items.elementAt(this.dragIndex), this.dragIndex + step);
                this.items.setElementAt(neighbour, this.dragIndex);
                this.dragIndex += step;
                this.selectedIndex = this.dragIndex;
            }
            // Snapped layout so the swap shows at once, even when the move was ignored at an end.
            this.layoutItems(true);
        }
    }

    public final void update() {
        int dx;
        super.update();
        // Outside a round no input is handled, so items is only read while playing.
        if (!RoomScreen.playing) {
            return;
        }
        int count = this.items.size();
        if (this.items != null && count > 0) {
            // The hit area runs from the first tile's left edge to the last tile's right edge, and
            // from 30 px above the tile tops to 15 px above the tile bottoms, which takes in
            // raised tiles; e.g. 10 tiles, spacing 12, width 54 give 12 * 9 + 54 = 162 px.
            if (MainGame.pointerPressed && MainGame.hitTest(this.barX - ItemListScreen.slotWidth / 2, this.barY - ItemListScreen.slotHeight / 2 - 30, this.slotSpacing * (count - 1) + ItemListScreen.slotWidth, ItemListScreen.slotHeight + 15)) {
                this.dragActive = true;
                // The press flag is cleared so the same press is handled only once.
                MainGame.pointerPressed = false;
                // Slot under the finger from the bar's left edge; e.g. barX 40, slotWidth 54 put
                // the edge at 13, so touchX 50 with spacing 12 gives (50 - 13) / 12 = 3.
                this.dragStartSlot = (MainGame.touchX - (this.barX - ItemListScreen.slotWidth / 2)) / this.slotSpacing;
                // Past the last spacing the finger is still on the last tile, which lies on top.
                this.dragStartSlot = Math.min(this.dragStartSlot, count - 1);
                this.touchActive = true;
                this.selectedIndex = this.dragStartSlot;
            }
            if (this.dragActive) {
                dx = MainGame.dragDeltaX();
                int dy = MainGame.dragDeltaY();
                if (MainGame.pointerDragged) {
                    int column;
                    // A vertical move over 10 px wins over a horizontal one: dy above 10 selects
                    // the tile under the cursor, dy below -10 unselects it.
                    if (dy > 10) {
                        this.setSelected(true);
                    } else if (dy < -10) {
                        this.setSelected(false);
                    } else if (MathUtil.abs(dx) > 10) {
                        if (this.touchActive) {
                            this.dragIndex = this.selectedIndex;
                        }
                        this.touchActive = false;
                        // Same slot formula as for the press, but from the current pointer x, and
                        // clamped into the hand only below.
                        column = (MainGame.pointerX - (this.barX - ItemListScreen.slotWidth / 2)) / this.slotSpacing;
                        if (this.selectedIndex != column) {
                            // While dragging, the tile moves at most one slot per frame toward the
                            // pointer's column; the return skips key handling for this frame.
                            if (this.dragIndex != -1) {
                                if (column < this.dragIndex) {
                                    this.moveCursor(-1);
                                } else if (column > this.dragIndex) {
                                    this.moveCursor(1);
                                }
                                this.selectedIndex = this.dragIndex;
                                this.touchActive = true;
                                return;
                            }
                            this.touchActive = false;
                        }
                        // Without a drag the cursor follows the finger, clamped to the first and
                        // last tile.
                        this.selectedIndex = column;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = 0;
                        }
                        if (this.selectedIndex >= this.items.size()) {
                            this.selectedIndex = this.items.size() - 1;
                        }
                        this.layoutItems(true);
                    }
                }
                if (MainGame.pointerReleased) {
                    this.dragActive = false;
                    this.dragIndex = -1;
                    // A release within 10 px in both directions counts as a tap and flips the tile
                    // under the cursor.
                    if (MathUtil.abs(dx) <= 10 && MathUtil.abs(dy) <= 10) {
                        this.setSelected(!((Tile) this.items.elementAt(this.selectedIndex)).selected);
                    }
                }
            }
        }
        // Keys 6 and 4 step the cursor by +1 and -1, or move the dragged tile when a drag runs.
        if (MainGame.isKeyPressed(6)) {
            this.moveCursor(1);
        } else if (MainGame.isKeyPressed(4)) {
            this.moveCursor(-1);
        }
        // Key 2 drops a running drag in place; otherwise it toggles the tile under the cursor.
        if (MainGame.isKeyPressed(2)) {
            if (this.dragIndex != -1) {
                this.dragIndex = -1;
                this.layoutItems(true);
                return;
            }
            this.toggleSelected();
            this.layoutItems(true);
        }
        // Key 8 unselects a selected tile, or else starts a drag from the cursor.
        if (MainGame.isKeyPressed(8)) {
            if (((Tile) this.items.elementAt(this.selectedIndex)).selected) {
                this.toggleSelected();
                this.layoutItems(true);
            } else {
                this.dragIndex = this.selectedIndex;
                this.layoutItems(true);
            }
        }
    }

    public final void tick() {
        int i;
        super.tick();
        if (RoomScreen.playing && this.items != null && this.items.size() > 0) {
            int index;
            Tile tile;
            // Animates hand tiles from the last one down and stops at the first whose animate
            // returns 1; each tile returning -1 on the way is turned face up.
            for (index = this.items.size() - 1; index >= 0 && (i = (tile = (Tile) this.items.elementAt(index)).animate()) != 1; --index) {
                if (i != -1) continue;
                tile.faceDown = false;
            }
        }
        // the turn times out: the local owner gives up the turn
        if (RoomScreen.deadline != 0L) {
            RoomScreen.clockMillis = System.currentTimeMillis();
            if (RoomScreen.clockMillis > RoomScreen.deadline) {
                // Only the turn owner sends the retire; every client drops the deadline to 0 so
                // the timeout fires once, until onPlay or onPass sets a new one.
                if (this.activeId == GameMidlet.player.id) {
                    PacketWriter.getInstance().sendRetire();
                    this.activeId = -1;
                }
                RoomScreen.deadline = 0L;
            }
        }
        // Outside a round or wait only the status is refreshed and no command is offered.
        if (!RoomScreen.playing && !RoomScreen.waiting) {
            this.updateStatus();
            this.rightCommand = null;
            return;
        }
        if (this.dragIndex != -1) {
            // During a drag the only command is the middle cancel.
            this.leftItem = null;
            this.rightCommand = null;
            this.middleItem = this.cancelButton;
            return;
        }
        if (RoomScreen.exiting) {
            this.leftItem = null;
            this.middleItem = RoomScreen.startingCommand;
            this.rightCommand = null;
        } else if (this.activeId == GameMidlet.player.id) {
            this.rightCommand = this.passButton;
            if (this.collectSelected().length > 0) {
                if (this.selectedCombo != -1) {
                    this.middleItem = RoomScreen.playCommand;
                } else {
                    this.middleItem = null;
                }
            } else {
                this.middleItem = null;
            }
        } else {
            this.rightCommand = null;
            this.middleItem = null;
        }
        // Preview tiles animate only while onPlay's flight is flagged.
        if (this.previewItems == null || !this.previewDirty) {
            return;
        }
        for (i = 0; i < this.previewItems.size(); ++i) {
            Tile tile = (Tile) this.previewItems.elementAt(i);
            if (tile != null) {
                int state = tile.animate();
                // Only the last preview tile decides: when its animate returns 0 the flight counts
                // as finished.
                if (i == this.previewItems.size() - 1 && state == 0) {
                    this.previewDirty = false;
                }
            }
        }
    }

    /**
     * snap true snaps tiles to their targets, otherwise they animate. Spacing is only recomputed
     * when snap is false and the hand is not empty.
     */
    private void layoutItems(boolean snap) {
        int raise = 0;
        int count;
        // Spacing and bar position are only recomputed on animated layouts of a non-empty hand;
        // snapped layouts keep the last values.
        if (this.items.size() > 0 && !snap) {
            // spacing between neighbouring tiles of the hand
            int maxSpacing = 12;
            // On wide layouts the limit is the width left after half a tile, split over the tiles,
            // capped at two thirds of a tile; e.g. width 240, slotWidth 54, 13 tiles give (240 -
            // 27) / 13 = 16, under the cap of 36.
            if (MainGame.wideLayout && (maxSpacing = (MainGame.screenWidth - ItemListScreen.slotWidth / 2) / this.items.size()) > ItemListScreen.slotWidth / 3 << 1) {
                maxSpacing = ItemListScreen.slotWidth / 3 << 1;
            }
            // Example for width 240 and 13 tiles: (240 - 60) / 13 + 1 = 14, which a narrow layout
            // cuts to its limit of 12; the floor of 9 keeps long hands apart.
            this.slotSpacing = (MainGame.screenWidth - 60) / this.items.size() + 1;
            if (this.slotSpacing > maxSpacing) {
                this.slotSpacing = maxSpacing;
            }
            if (this.slotSpacing < 9) {
                this.slotSpacing = 9;
            }
            // A wide layout always takes its own limit, even over the value clamped above.
            if (MainGame.wideLayout) {
                this.slotSpacing = maxSpacing;
            }
            // Centres the bar, whose span is spacing * (count - 1) + slotWidth; e.g. spacing 12,
            // 13 tiles, slotWidth 54 span 198 px, so on width 240 barX is (42 >> 1) + 27 = 48.
            this.barX = (MainGame.screenWidth - (this.slotSpacing * this.items.size() + (ItemListScreen.slotWidth - this.slotSpacing)) >> 1) + ItemListScreen.slotWidth / 2;
            // Keeps the first tile's left edge on the screen when the bar is wider than the
            // screen.
            if (this.barX < ItemListScreen.slotWidth / 2) {
                this.barX = ItemListScreen.slotWidth / 2;
            }
        }
        count = this.items.size();
        int x = this.barX;
        for (int i = 0; i < count; ++i) {
            raise = 0;
            Tile tile = (Tile) this.items.elementAt(i);
            if (tile.selected) {
                // Selected tiles rise 8 px per bounce step, e.g. 8 px for bounce 0 and 16 px for
                // bounce 1.
                raise = -8 * (MainGame.bounce + 1);
            }
            int y = this.barY + raise;
            tile.targetX = x;
            tile.targetY = y;
            // The distance is taken before the dragged tile's drop below, so it is measured to the
            // undropped target.
            tile.dist = MathUtil.approach(tile.x, tile.y, tile.targetX, tile.targetY);
            if (i == this.dragIndex && !MainGame.wideLayout) {
                tile.targetY += 8 * (MainGame.bounce + 1);
            }
            x += this.slotSpacing;
            if (!snap) continue;
            // A snapped layout moves each tile to its target at once instead of letting it
            // animate.
            tile.x = tile.targetX;
            tile.y = tile.targetY;
        }
    }

    public final void paint(Graphics graphics) {
        // Scene first, then the base screen's paint on top of it.
        this.paintScene(graphics);
        super.paint(graphics);
    }

    public final void paintPlayers(Graphics graphics) {
        int scale = Screen.scale;
        // During a round or wait players are drawn at scale 1.
        if (RoomScreen.playing || RoomScreen.waiting) {
            scale = 1;
        }
        for (int i = 0; i < RoomScreen.maxPlayers; ++i) {
            Creature creature;
            if ((creature = (Creature) RoomScreen.players.elementAt(i)).id == -1) continue;
            // The local player's items are skipped in a round, as the hand bar shows them.
            if (creature.id != GameMidlet.player.id || !RoomScreen.playing) {
                creature.paintItems(graphics, creature.x * scale, creature.y * scale, false);
            }
            creature.paintLabel(graphics, creature.x * scale, creature.y * scale);
            // At scale 1 the badge sits 50 px above the player; each extra scale step moves it up
            // by another 10 px.
            RoomScreen.paintBadge(graphics, creature.x * scale, (creature.y - 50) * scale - 10 * (scale - 1), creature);
        }
    }

    public final void paintScene(Graphics graphics) {
        int i;
        super.paintScene(graphics);
        // Draws the table play, and once a flight has ended also draws it into the board image,
        // then flags it as drawn.
        if ((RoomScreen.playing || RoomScreen.waiting) && this.previewItems != null && this.previewItems.size() != 0) {
            this.paintPreview(graphics);
            if (!this.previewDirty) {
                this.paintPreview(GameScreen.boardImage.getGraphics());
                this.previewDirty = true;
            }
        }
        this.paintPlayers(graphics);
        if (RoomScreen.playing || RoomScreen.waiting) {
            for (i = 0; i < 4; ++i) {
                Creature creature;
                if ((creature = (Creature) RoomScreen.players.elementAt(i)).id == -1) continue;
                int dx = 0;
                int dy = 0;
                // Per-seat nudges for the name labels: seat 2 goes 100 px up, seats 1 and 3 move
                // 10 px left and right.
                if (RoomScreen.seatOrder[i] == 2) {
                    dy = -100;
                }
                if (RoomScreen.seatOrder[i] == 1) {
                    dx = -10;
                } else if (RoomScreen.seatOrder[i] == 3) {
                    dx = 10;
                }
                if (MainGame.screenWidth > 160) {
                    MainGame.nameRenderer.drawLabel(graphics, creature.label, RoomScreen.slotPositions[RoomScreen.seatOrder[i]].x + dx, RoomScreen.slotPositions[RoomScreen.seatOrder[i]].y + 5 + dy, RoomScreen.slotPositions[RoomScreen.seatOrder[i]].tag);
                }
                // The timer box is drawn only for the turn owner, and not while the start command
                // is offered.
                if (creature.id != this.activeId || this.middleItem == RoomScreen.startingCommand) continue;
                // countdown of the current turn
                String timeLeft = "";
                if (RoomScreen.deadline != 0L) {
                    // Seconds left, truncated toward zero: with the deadline 20 000 ms away and 5
                    // 500 ms gone, (5500 - 20000) / 1000 = -14, shown as 14.
                    long seconds = (RoomScreen.clockMillis - RoomScreen.deadline) / 1000L;
                    timeLeft = new StringBuffer(String.valueOf(timeLeft)).append(-seconds).toString();
                }
                int boxX = RoomScreen.slotPositions[RoomScreen.seatOrder[i]].x;
                int boxY = RoomScreen.slotPositions[RoomScreen.seatOrder[i]].y + 13 * Screen.scale;
                if (RoomScreen.seatOrder[i] == 2) {
                    // For seat 2 the box sits above the hand bar instead of under the seat.
                    boxY = this.barY - ItemListScreen.slotHeight / 2 - 20 * Screen.scale;
                }
                ListScroller.fillBox(boxX - 10 * Screen.scale, boxY, 20 * Screen.scale, Screen.rowHeight, 16776365, graphics);
                graphics.setColor(332544);
                graphics.drawRect(boxX - 10 * Screen.scale, boxY, 20 * Screen.scale, Screen.rowHeight);
                MainGame.font.drawString(graphics, timeLeft, boxX, boxY + 1, 2);
            }
        }
        if (RoomScreen.playing) {
            this.paintItemBar(graphics);
        }
        if (RoomScreen.playing || RoomScreen.waiting) {
            this.paintExtra(graphics);
        }
        RoomScreen.paintBubbles(graphics);
        MainGame.paint(graphics);
    }

    private void paintItemBar(Graphics graphics) {
        if (!RoomScreen.playing || this.items == null || this.items.size() <= 0) {
            return;
        }
        int size = this.items.size();
        int arrowY = 0;
        int arrowX = 0;
        for (int i = 0; i < size; ++i) {
            Tile tile = (Tile) this.items.elementAt(i);
            // A face-down tile is drawn as a new Tile with id -1 at that tile's position; a
            // face-up tile is drawn as itself.
            Tile shown = new Tile((byte) -1, false);
            shown.x = tile.x;
            shown.y = tile.y;
            if (!tile.faceDown) {
                shown = (Tile) this.items.elementAt(i);
            }
            if (MainGame.screenWidth < 150) {
                Assets.drawTile(graphics, shown, false);
            } else if (i != size - 1 && i != this.dragIndex && !tile.selected && i != this.dragIndex - 1 && (shown == null || !shown.selected)) {
                // The static draw is used only with tight spacing of up to 14 px and a tile at
                // rest on its target.
                if (this.slotSpacing <= 14 && shown.x == shown.targetX && shown.y == shown.targetY) {
                    Assets.drawTile(graphics, shown);
                } else {
                    Assets.drawTileMoving(graphics, shown);
                }
            } else {
                shown.render(graphics);
            }
            if (i == this.selectedIndex) {
                // The cursor arrow sits above the selected tile and drops 2 px in 5 of every 10
                // frames.
                arrowY = shown.y - ItemListScreen.slotHeight / 2 - 2 + (MainGame.frameCount % 10 > 4 ? 2 : 0);
                arrowX = shown.x - ItemListScreen.slotWidth / 2 + 5 * Screen.scale;
            }
            // At scale 1 the dragged tile gets two icon frames above it in 3 of every 10 frames,
            // which makes them blink.
            if (i != this.dragIndex || MainGame.frameCount % 10 <= 6 || Screen.scale != 1) continue;
            ListScroller.iconSprite.drawFrame(0, tile.x - 40, tile.y - 30, 0, graphics);
            ListScroller.iconSprite.drawFrame(0, tile.x - 10, tile.y - 30, 3, graphics);
        }
        // The arrow is drawn once after the loop, at the spot stored for the cursor tile, or at 0,
        // 0 when no tile matched.
        MapScreen.getInstance().upArrow.drawSprite(0, arrowX, arrowY, 0, 33, graphics);
    }

    private void paintExtra(Graphics graphics) {
        if (this.extraItems == null || this.extraItems.size() == 0) {
            return;
        }
        int count = this.extraItems.size();
        int spacing;
        // Same spacing rule as a play on the table: e.g. width 240 and 13 tiles give 14, capped to
        // 12.
        if ((spacing = (MainGame.screenWidth - 60) / count + 1) > 12) {
            spacing = 12;
        }
        int x = MainGame.centerX - (spacing * count >> 1) + 6;
        int y = (MainGame.topY + MainGame.inset) / 2;
        for (int i = 0; i < count; ++i) {
            Tile tile = (Tile) this.extraItems.elementAt(i);
            // Positions are set on every paint, so these tiles never animate.
            tile.x = x;
            tile.y = y;
            x += spacing * Screen.scale;
            if (MainGame.screenWidth < 150) {
                Assets.drawTile(graphics, tile, false);
                continue;
            }
            if (i == count - 1) {
                tile.render(graphics);
                continue;
            }
            Assets.drawTile(graphics, tile);
        }
    }

    private void paintPreview(Graphics graphics) {
        // Positions come from the tiles animated in tick; this method only draws them.
        int count = this.previewItems.size();
        for (int i = 0; i < count; ++i) {
            Tile tile = (Tile) this.previewItems.elementAt(i);
            if (MainGame.screenWidth < 150) {
                Assets.drawTile(graphics, tile, false);
                continue;
            }
            if (i == count - 1) {
                tile.render(graphics);
                continue;
            }
            Assets.drawTile(graphics, tile);
        }
    }

    /**
     * Starts a round: firstId is the first owner and seconds the turn length. The hand is sorted
     * by id, and every tile starts at the top centre and flies to the bar.
     */
    public final void onDeal(int firstId, byte seconds, Vector hand) {
        // The board image is rebuilt before the round starts, as finishRound and a cleared table
        // also do.
        GameScreen.buildBoardImage();
        this.layoutBar();
        super.onTurn(firstId, seconds);
        RoomScreen.playing = true;
        this.mustPlayLowest = false;
        // If the local player opens and holds tile id 0, the first play must include it;
        // a game's end (50) clears lowestCardRule, which turns this check off.
        if (this.lowestCardRule && firstId == GameMidlet.player.id) {
            for (int i = 0; i < hand.size(); ++i) {
                Tile tile = (Tile) hand.elementAt(i);
                if (tile.value != 0) continue;
                this.mustPlayLowest = true;
                break;
            }
        }
        // The revealed hand from the last round is dropped.
        this.extraItems = null;
        this.previewItems = new Vector();
        this.previewCombo = -1;
        this.previewIds = new byte[0];
        RoomScreen.exiting = false;
        this.items = hand;
        // The caller's vector is sorted in place, so it and items hold the same order.
        ItemListScreen.sortByValue(hand);
        for (int i = 0; i < this.items.size(); ++i) {
            Tile tile;
            tile = (Tile) this.items.elementAt(i);
            tile.x = MainGame.centerX;
            tile.y = (MainGame.topY + MainGame.inset) / 2;
            // Every tile starts face down; tick turns each face up as its flight ends.
            tile.faceDown = true;
        }
        for (int i = 0; i < RoomScreen.maxPlayers; ++i) {
            RoomScreen.players.elementAt(i);
        }
        // Stored so onPlay and onPass can restart the clock with the same length.
        RoomScreen.turnSeconds = seconds;
        // e.g. seconds 20 sets the deadline 20 000 ms from now.
        RoomScreen.deadline = System.currentTimeMillis() + (long)(seconds * 1000);
        if (firstId == GameMidlet.player.id) {
            this.rightCommand = this.passButton;
        }
        Actor actor = RoomScreen.findPlayer(firstId);
        // Announces the opener with the shared turn suffix.
        RoomScreen.showBubble(new StringBuffer(String.valueOf(actor.name)).append(Strings.turnSuffix).toString(), 20, actor.id);
        this.previewCombo = -1;
        this.previewIds = new byte[0];
        this.selectedIndex = 2;
        this.activeId = firstId;
        // Positions are reset before the animated layout, which also computes the spacing from the
        // new hand.
        this.resetPositions();
        this.layoutItems(false);
    }

    /**
     * A play arrives: playerId is who played, or -1 for none; cards holds the tiles; nextId is the next
     * owner. The turn timer restarts, with 30 s used when turnSeconds is 0.
     */
    public final void onPlay(int playerId, byte[] cards, int nextId) {
        int seat;
        // Any play ends the opening tile rule.
        this.mustPlayLowest = false;
        if (playerId != -1) {
            seat = RoomScreen.indexOfPlayer(playerId);
            int startX = 0;
            int startY = 0;
            // seatOrder maps the player's slot to a screen seat; tiles start off the right edge
            // for 3, off the left edge for 1, above the top for 0, and from the hand for 2.
            seat = RoomScreen.seatOrder[seat];
            // tiles fly in from the seat of the player who played them
            switch (seat) {
                case 3: {
                    startX = MainGame.screenWidth + 10;
                    startY = (MainGame.topY + MainGame.inset) / 2 - 20;
                    break;
                }
                case 2: {
                    startX = MainGame.centerX;
                    startY = MainGame.topY + MainGame.inset - 20;
                    // For seat 2 the scan runs from the last tile down and keeps overwriting, so
                    // the lowest-index hand tile matching any played id sets the start.
                    for (int i = this.items.size() - 1; i >= 0; --i) {
                        Tile tile = (Tile) this.items.elementAt(i);
                        for (int j = 0; j < cards.length; ++j) {
                            if (tile.value != cards[j]) continue;
                            startX = tile.x;
                            startY = tile.y;
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    startX = -10;
                    startY = (MainGame.topY + MainGame.inset) / 2 - 20;
                    break;
                }
                case 0: {
                    startX = MainGame.centerX;
                    startY = -27;
                }
            }
            // The landing point is jittered by 0 to 19 px in x and 0 to 24 px in y.
            int landX = MainGame.centerX + MathUtil.random.nextInt(20);
            int landY = MainGame.centerY - 20 * Screen.scale + MathUtil.random.nextInt(25);
            if (MainGame.screenWidth < 150) {
                landY += 20;
            }
            int length = cards.length;
            int spacing;
            // Example: 3 tiles on width 240 give 180 / 3 + 1 = 61, capped to 12.
            if ((spacing = (MainGame.screenWidth - 60) / length + 1) > 12) {
                spacing = 12;
            }
            // Tiles land from left to right: with 3 tiles, spacing 12 and scale 1, rowOffset
            // starts at 24, so targets are landX - 24, landX - 12 and landX.
            int rowOffset = (spacing * length >> 1) + 6;
            this.previewDirty = true;
            this.previewItems = new Vector();
            this.previewIds = cards;
            for (int i = 0; i < length; ++i) {
                Tile tile = new Tile(cards[i]);
                // Starting x values use the hand's slotSpacing, so the tiles fan out as they
                // leave.
                tile.x = startX + i * this.slotSpacing;
                tile.y = startY;
                tile.targetX = landX - rowOffset;
                tile.targetY = landY;
                rowOffset -= spacing * Screen.scale;
                this.previewItems.addElement(tile);
            }
            // The new table combination is what the next playMove has to beat.
            this.previewCombo = ItemUtil.comboOf(this.previewIds);
        }
        if (playerId == GameMidlet.player.id) {
            // When the play was the local player's own, its tiles leave the hand, the cursor goes
            // to the first tile and the hand closes up with animation.
            this.removeMatching(cards);
            this.selectedIndex = 0;
            this.layoutItems(false);
        }
        this.activeId = nextId;
        if (this.activeId == GameMidlet.player.id) {
            // On the local turn the right command is pass with nothing selected and play
            // otherwise.
            if (this.collectSelected().length == 0) {
                this.rightCommand = this.passButton;
            } else {
                this.rightCommand = RoomScreen.playCommand;
            }
        } else {
            this.rightCommand = null;
        }
        if (RoomScreen.turnSeconds == 0) {
            RoomScreen.turnSeconds = 30;
        }
        // Example: turnSeconds 30 puts the deadline 30 000 ms from now.
        RoomScreen.deadline = System.currentTimeMillis() + (long)(RoomScreen.turnSeconds * 1000);
    }

    /**
     * A pass by playerId; nextId owns the next turn. clearTable true also clears the table, as when
     * everyone has passed.
     */
    public final void onPass(int playerId, int nextId, boolean clearTable) {
        if (clearTable) {
            // The board image is rebuilt first, the same step onDeal takes.
            GameScreen.buildBoardImage();
        }
        Actor actor = RoomScreen.findPlayer(playerId);
        // An empty name picks anonymousPass as the bubble text instead of passLabel.
        String text = actor.name.equals("") ? Strings.anonymousPass : Strings.passLabel;
        RoomScreen.showBubble(text, 60, actor.id);
        this.activeId = nextId;
        if (clearTable) {
            this.previewItems = new Vector();
            this.previewCombo = -1;
            this.previewIds = new byte[0];
        }
        if (this.activeId == GameMidlet.player.id) {
            if (this.collectSelected().length == 0) {
                this.rightCommand = this.passButton;
            } else {
                this.rightCommand = RoomScreen.playCommand;
            }
        } else {
            this.rightCommand = null;
        }
        // Restarts the clock with turnSeconds as stored, without onPlay's fallback for 0.
        RoomScreen.deadline = System.currentTimeMillis() + (long)(RoomScreen.turnSeconds * 1000);
    }

    public final void showHand(int playerId, byte[] cards) {
        Actor actor = RoomScreen.findPlayer(playerId);
        // The caller's array is sorted in place before the tiles are built.
        ItemUtil.sortIds(cards);
        this.extraItems = new Vector();
        for (int i = 0; i < cards.length; ++i) {
            this.extraItems.addElement(new Tile(cards[i]));
        }
        // When findPlayer returns a player with that id and a hand exists, the local hand is
        // emptied.
        if (actor != null && actor.id == playerId && this.items != null) {
            this.items.removeAllElements();
        }
    }

    /**
     * Clamps the new value at 0, applies the slot change, mirrors it to the local player, and
     * announces the 0-based rank as 1-based.
     */
    public static void applyResult(int playerId, byte rank, int goldChange, int xpChange) {
        Creature creature;
        if ((creature = RoomScreen.findPlayer(playerId)) != null) {
            // Clears the player's selected flag whether or not money or value change.
            creature.selected = false;
            // The new value cannot go below 0: value 5 with change -8 gives -3, stored as 0.
            int value = creature.value + xpChange;
            if (value < 0) {
                value = 0;
            }
            creature.setValue(value);
            creature.setMoney(creature.getMoney() + goldChange);
            if (creature.id == GameMidlet.player.id) {
                // The local player's money is copied to GameMidlet.player so the shared player
                // object shows the same total.
                GameMidlet.player.setMoney(creature.getMoney());
            }
        }
        // Rank 0 is announced as 1.
        RoomScreen.showChat(playerId, new StringBuffer(String.valueOf(Strings.rankPrefix)).append(rank + 1).toString());
    }

    public static void markExiting() {
        // While set, tick offers RoomScreen.startingCommand as the middle command and nothing
        // else.
        RoomScreen.exiting = true;
    }

    public final void showOwnMessage(String text) {
        RoomScreen.showBubble(text, 100, GameMidlet.player.id);
        this.activeId = GameMidlet.player.id;
    }

    public static void finishRound() {
        GameScreen.buildBoardImage();
        // With playing false, update returns at once and the hand bar is no longer drawn.
        RoomScreen.playing = false;
    }

    private void removeMatching(byte[] cards) {
        int count = this.items.size();
        // Scans from the end so that removing a tile does not shift tiles not yet visited.
        for (int i = count - 1; i >= 0; --i) {
            Tile tile = (Tile) this.items.elementAt(i);
            for (int j = 0; j < cards.length; ++j) {
                if (tile.value != cards[j]) continue;
                this.items.removeElementAt(i);
            }
        }
    }

    /**
     * Ids of the selected tiles, sorted so the combination and match checks do not depend on hand order.
     */
    private byte[] collectSelected() {
        Vector selected = new Vector();
        int count = this.items.size();
        for (int i = 0; i < count; ++i) {
            Tile tile = (Tile) this.items.elementAt(i);
            if (!tile.selected) continue;
            selected.addElement(tile);
        }
        // Built in a second pass because the array size is only known after filtering.
        byte[] ids = new byte[selected.size()];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = ((Tile) selected.elementAt(i)).value;
        }
        ItemUtil.sortIds(ids);
        return ids;
    }
}
