/*
 * Runs the local player's view of a four-seat tile game: a ten-slot hand, a small discard pile per
 * seat, tiles taken from piles, and melds laid on the table. Server callbacks (onDeal, onDiscard,
 * onTurn, onDrawn, onEatResult, onMeldAnswer, onMeldsLaid, onCardAdded, applyResults) change these
 * arrays and start animations. tick moves each animated tile half its remaining distance per call
 * and finishes the move when the tile lands, while update turns key and pointer input into cursor
 * moves and into lifting and raising hand tiles. Choices go out through PacketWriter, and
 * middleItem and rightCommand show which step is expected. A tile's rank is value / 4 and its suit
 * value % 4; -1 marks an empty slot and group 0 means ungrouped.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Kept as one shared instance through getInstance. Most fields below are per-deal state that
 * resetRoom rebuilds; the menu items and colours are set once.
 */
public final class BattleScreen extends RoomScreen {
  /**
   * Created lazily by getInstance and reused for every room after that.
   */
  public static BattleScreen instance;
  /**
   * Per seat index, counts discards that have arrived. onDiscard raises it and onEatResult resets
   * it to the server depth. drawHandTiles uses it to place the top seat's pile on wide screens.
   */
  private int[] discardCounts = new int[4];
  /**
   * Per seat index (position in RoomScreen.players), up to four pile tiles. A null entry ends the
   * pile; new tiles land at the slot given by discardDepths.
   */
  private Tile[][] discards = new Tile[4][4];
  /**
   * Anchor of the hand row, set by layoutTable. resetRoom and the drop animation read it, so
   * layoutTable must run first.
   */
  private Point origin;
  /**
   * Current position of the discard that is flying toward its pile. tick eases it toward the
   * target.
   */
  private Point floatPos;
  /**
   * These three arrays are indexed by a seat's RoomScreen.seatOrder value, not by the seat index
   * itself; layoutTable rebuilds them.
   */
  public static Point[] labelPoints;
  public static Point[] pilePoints;
  public static Point[] meldPoints;
  private Point handPos;

  // 0 marks a raised (selected) slot, -1 an unselected one
  private int[] slotState = new int[10];

  /**
   * True from onDiscard until tick lands the tile. While it is set, update ignores all input, so
   * the hand can't change under the landing step.
   */
  private boolean discardFlying;
  private Tile tempTile;

  /**
   * Ten slots that are never null after resetRoom; an empty slot is a Tile with value -1. removeAt
   * and shiftRight keep filled tiles to the left, and most code takes the first empty slot as the
   * end of the hand.
   */
  private Tile[] hand = new Tile[10];
  /**
   * Up to three tiles, one per meld formed by taking a pile tile in onEatResult, filled left to
   * right. Their group ids mark the hand tiles of those melds. isInMeld stops at the first slot
   * whose group is 0.
   */
  private Tile[] meldSlots = new Tile[3];

  /**
   * Per seat, up to 12 laid tile values. Melds are separated by -1 and -1 also fills the unused
   * tail.
   */
  private int[][] laidMelds = new int[4][12];
  /**
   * Per seat, up to three values taken from piles; -1 ends the list.
   */
  private int[][] eatenCards = new int[4][3];

  private int[] eatenCounts = new int[4];
  private int[] laidCounts = new int[4];

  /**
   * Hands revealed at the end by applyResults, up to 11 values per seat with -1 as terminator.
   */
  private int[][] shownHands = new int[4][11];

  /**
   * Number of revealed tiles per seat, from findEmptyIndex. It is -1 when a row holds no -1.
   */
  private byte[] shownCounts = new byte[4];
  /**
   * Per seat, the pile index the next arriving tile goes to. It comes from the server in onDiscard
   * and onEatResult.
   */
  private byte[] discardDepths = new byte[4];

  /**
   * Number of melds the local player formed by taking tiles. It is also the group id given to the
   * newest of those melds, so taken melds use ids from 1 up.
   */
  private int meldCounter;
  /**
   * Starts at 3, and rebalanceSlots adds one for each run or group it finds. Auto-found groups
   * therefore get ids 4, 5 and so on, above the taken-meld ids. clearRuns lowers it again.
   */
  private int meldTier;

  /**
   * Player whose discard is flying or was last placed. onEatResult also uses it as the seat that
   * receives the moved pile tile.
   */
  private int discarderId;
  /**
   * Value of the last discard. It is -1 after resetRoom and is added to the meld in the take
   * request.
   */
  private int discardValue;
  /**
   * Player whose pile the next take comes from; paintScene draws a star at that player's label.
   */
  private int fromId;

  /**
   * Tile lifted out of the hand while the player moves it. Value -1 means nothing is lifted.
   */
  private Tile selectedTile;

  /**
   * Slot the lifted tile came from. putBackLifted reinserts it there, and an unchanged slot means
   * no regrouping or server request is needed.
   */
  private int pickedSlot;

  /**
   * Set once the local player has finished or results are shown. It hides the cursor arrow, the
   * piles and the from-star, and stops the active name from blinking.
   */
  private boolean spectating;

  /**
   * Set by applyResults to the seat with the lowest score. onInstantWin and onWinByEating also set
   * it.
   */
  private int winnerSeat;

  private boolean finished;

  /**
   * Set once the local player's melds are laid. After that, a drawn tile is tried against the laid
   * melds in tick instead of regrouping the hand.
   */
  private boolean placing;

  /**
   * Score per seat from applyResults; -1 means no result (no chat) and -2 shows the no-result
   * chat.
   */
  private int[] results = new int[4];
  /**
   * Keyboard selection stage from 0 to 2, reset to 1. Stepping up to 2 raises the cursor slot;
   * stepping down below 2 lowers it, and reaching 0 lifts the cursor tile.
   */
  private int pickStage;
  /**
   * Set by submitMeld and cleared by onMeldAnswer. While set, update takes no input, so the hand
   * can't change before the server answers.
   */
  private boolean busy;
  /**
   * True while a drawn tile flies from dropPos to dropSlot; tick clears it on landing.
   */
  private boolean dropping;
  /**
   * True while a taken tile flies from the discarder's seat toward the active player; tick clears
   * it when the step shrinks to 1 pixel.
   */
  private boolean returning;
  /**
   * Start of each drawn tile's flight, at the bottom-right screen corner.
   */
  private Point dropPos;
  private Tile droppingTile;
  private Tile returnTile;
  /**
   * Group-mark colours picked by drawGroupMark: ids 1 and 4 use colorA, 2 and 5 colorB, 3 and 6
   * colorC.
   */
  private int colorA = 0x00073af8;
  private int colorB = 0x0007e4f8;
  private int colorC = 0x0007f81e;

  /**
   * Command items built in the constructor with codes 30, 31 and 32; onCommand dispatches on those
   * codes.
   */
  private MenuItem eatItem;
  private MenuItem drawItem;
  private MenuItem layDownItem;
  /**
   * x of the centre of hand slot 0, computed by layoutHand. Hit tests, touch columns and the
   * cursor arrow all measure from it.
   */
  private int slotOriginx;

  /**
   * Touch drag state: 0 idle, 1 after a vertical swipe on a raised slot, 2 while a lifted tile is
   * dragged sideways.
   */
  private int dragState = 0;

  private boolean touchActive = false;
  /**
   * Outcome of placeTile that onMeldAnswer waits for; see onMeldAnswer for the values.
   */
  private int pendingAction = -2;
  /**
   * Frame counter that bobs the cursor arrow two pixels every four paints.
   */
  private int blinkCounter;
  private Tile drawTile = null;
  /**
   * Hand slot under the cursor; the lifted tile's gap moves with it.
   */
  private int cursor;

  /**
   * Values of up to five raised tiles sent with a take request. onEatResult reads the first count
   * of them to regroup the hand.
   */
  private int[] eatValues = new int[5];
  /**
   * Target slot of the drawn tile's flight, chosen by onDrawn.
   */
  private int dropSlot =0;

  /**
   * Static horizontal distance between hand tiles, 12 by default. layoutHand in compact mode and
   * restoreBoard recompute it.
   */
  private static int tileSpacing = 12;
  /**
   * Static spacing for pile, meld and revealed tiles; layoutHand caps it at a quarter of the slot
   * width.
   */
  private static int tileGap = 12;

  public static BattleScreen getInstance() {
    if (instance == null) {
      instance = new BattleScreen();
    }
    return instance;
  }

  /**
   * Clears all deal state through resetRoom, then lets RoomScreen reset its own flags.
   */
  public final void resetFlags() {
    resetRoom();
    super.resetFlags();
  }

  /**
   * Needs origin from layoutTable, because the flying-discard start point is copied from it. Every
   * hand slot and meld slot gets its own empty Tile, so later group edits on one empty slot don't
   * touch another.
   */
  private void resetRoom() {
    for (int i = 0; i < 10; i++) {
      this.hand[i] = new Tile((byte)-1, true);
      this.slotState[i] = -1;

      if (i < 3)
        this.meldSlots[i] = new Tile((byte)-1, true);

    }

    // A fresh array holds only nulls, so every pile starts empty.
    this.discards = new Tile[4][4];
    this.cursor = 0;
    this.discardValue = -1;
    this.floatPos = new Point();
    this.floatPos.x = this.origin.x;
    this.floatPos.y = this.origin.y;
    this.discardFlying = false;

    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++)
        if (j < 3)
          this.eatenCards[i][j] = -1;

      for (int j = 0; j < 12; j++) {
        this.laidMelds[i][j] = -1;
        if (j < 11)
          this.shownHands[i][j] = -1;

      }
      this.results[i] = -1;
      this.discardCounts[i] = 0;
      this.eatenCounts[i] = 0;
      this.laidCounts[i] = 0;
      this.shownCounts[i] = 0;
      this.discardDepths[i] = 0;
    }
    this.meldCounter = 0;
    // Starting at 3 makes the first auto-found group id 4.
    this.meldTier = 3;
    this.selectedTile = new Tile((byte)-1, true);
    this.pickedSlot = -1;
    // Stage 1 is neutral: one step up raises the cursor slot, one step down lifts the tile.
    this.pickStage = 1;
    this.spectating = false;
    this.winnerSeat = -1;
    this.finished = false;
    this.placing = false;
    this.pendingAction = -2;
    this.busy = false;
    this.fromId = -1;
    this.dropping = false;
    this.returning = false;
    this.dropPos = new Point(MainGame.screenWidth, MainGame.screenHeight, 3);
    this.droppingTile = new Tile((byte)-1, true);
    this.returnTile = new Tile((byte)-1, true);
  }

  /**
   * Recomputes every anchor after a screen change. The hand is placed only during play, when its
   * slots hold dealt tiles.
   */
  public final void layoutSlots() {
    super.layoutSlots();
    layoutTable();
    if (RoomScreen.playing)
      layoutHand(false);
    this.dropPos = new Point(MainGame.screenWidth, MainGame.screenHeight, 3);
  }

  private void layoutTable() {
    this.origin = new Point();
    this.handPos = new Point();
    this.origin.x = MainGame.screenWidth - 27;
    this.origin.y = MainGame.bottomY - MainGame.bottomMargin;
    this.handPos.x = this.origin.x - 24;
    this.handPos.y = this.origin.y - RoomScreen.slotHeight / 2 - 4;
    // Per seat (0 top, 1 left, 2 bottom, 3 right): the name label, the discard pile and the row
    // of laid-down melds, each a step further toward the middle of the table.
    int sw = RoomScreen.slotWidth;
    int sh = RoomScreen.slotHeight;
    // Side seats are centred a quarter tile above the screen centre.
    int midY = MainGame.centerY - sh / 4;
    // The bottom pile sits one tile height plus 6 pixels above the hand row.
    int bottomY = this.origin.y - sh - 6;
    labelPoints = new Point[] {new Point(MainGame.centerX, 2, 2), new Point(2, midY - sh, 0),
        new Point(MainGame.centerX, bottomY - sh / 2 - 14, 2), new Point(MainGame.screenWidth - 2, midY - sh, 1)};
    pilePoints = new Point[] {new Point(MainGame.centerX, sh / 2 + 14, 3), new Point(sw / 2 + 2, midY, 3),
        new Point(MainGame.centerX, bottomY, 3), new Point(MainGame.screenWidth - sw / 2 - 2, midY, 3)};
    meldPoints = new Point[] {new Point(MainGame.centerX, sh + 20, 3), new Point(sw + 8, midY, 3),
        new Point(MainGame.centerX, bottomY - sh / 2 - 6, 3), new Point(MainGame.screenWidth - sw - 8, midY, 3)};
    MainGame.clearState();
  }

  /**
   * Codes 30 (take a pile tile to form a meld), 31 (draw) and 32 (lay down) come from the
   * constructor's items. Every path ends in super.onCommand, including the rejected ones.
   */
  public final void onCommand(int command) {
    switch (command) {
    // Lay down: allowed only on the local player's turn. Any lifted tile is put back first so the
    // whole hand goes out through sendSlots.
    case 32: {
      cancelSelection();

      if (GameMidlet.player.id != this.activeId) {
        MainGame.showMessage(Strings.notYourTurn);

        break;
      }
      // Returns the lifted tile to its original slot so no slot is left empty in the middle of the
      // hand.
      putBackLifted();
      int[] values = new int[12];

      byte group = -1;
      for (int i = 0; i < 10; i++) {
        if (this.hand[i].group != 0 && (group == -1 || group == this.hand[i].group)) {

          group = this.hand[i].group;
          values[i] = this.hand[i].value;
        } else {

          values[i] = -1;
        }
      }
      hideCommands();
      RoomScreen.setIdleState();

      // Commands are hidden and the screen set idle before sending, so the reply arrives with no
      // stale menu.
      PacketWriter.getInstance().sendSlots(this.hand);

      break;
    }
    case 31:
      requestDraw();

      break;
    // Take request: the raised slots (slotState 0) give up to five values, and the last discard is
    // added as the sixth.
    case 30: {
      cancelSelection();
      // A lifted tile goes back before the raised slots are read, so every slot index refers to a
      // placed tile.
      putBackLifted();
      int j;
      for (j = 0; j < this.eatValues.length; j++)
        this.eatValues[j] = -1;
      j = 0;
      for (int i = 0; i < 10; i++) {
        if (this.slotState[i] == 0) {
          // A sixth raised tile is refused before its value is written, which keeps eatValues
          // within its five entries.
          if (j == 5) {
            MainGame.showMessage(Strings.tooManyTiles);
            super.onCommand(command);
            return;
          }
          this.eatValues[j] = this.hand[i].value;
          j++;
        }
      }
      // At least two raised tiles are needed so that, together with the discard, the meld has
      // three or more.
      if (j < 2) {
        MainGame.showMessage(Strings.tooFewTiles);
        break;
      }
      int[] values = new int[6];
      for (int i = 0; i < 5; i++) {
        if (this.eatValues[i] != -1) values[i] = this.eatValues[i]; else
          values[i] = -1;
      }
      // Example: raised 8 and 12 (rank 2 and 3, suit 0) with discard 16 (rank 4, suit 0) sort to
      // 8, 12, 16, a run, so type becomes 1.
      values[5] = this.discardValue;
      int type = -1;
      // isRun and isGroup sort values in place, so after these calls the array is in ascending
      // order with -1 last.
      if (isRun(values))
        type = 1;
      if (isGroup(values))
        type = 0;
      if (type == -1) {
        MainGame.showMessage(Strings.invalidMeld);

        break;
      }
      // Each meld value found in the hand must be free to leave its current group. canRemoveTile
      // may also clear groupings of other tiles as a side effect.
      for (int k = 0; k < values.length; k++) {
        if (values[k] != -1)
          for (j = 0; j < 10; j++) {
            if (values[k] == this.hand[j].value) {
              if (!canRemoveTile(j)) {

                MainGame.showMessage(Strings.invalidMeld);
                super.onCommand(command);
                return;
              }

              break;
            }
          }
      }
      hideCommands();
      RoomScreen.setIdleState();

      // The type byte is 1 for a run and 0 for a same-rank group; onEatResult handles the reply.
      PacketWriter.getInstance().sendIntArray(this.eatValues, (byte)type);

      break;
    }
    default:
      break;
    }

    super.onCommand(command);
  }

  public BattleScreen() {
    // Calls resetRoom, which reads origin, so origin must already be set when the constructor
    // runs.
    resetRoom();
    this.eatItem = new MenuItem(Strings.placeLabel, 30);
    this.drawItem = new MenuItem(Strings.drawLabel, 31);
    this.layDownItem = new MenuItem(Strings.layDownLabel, 32);
    MainGame.clearState();
  }

  /**
   * tick's timeout looks for exactly this pair (eatItem in the middle, drawItem on the right) to
   * draw automatically.
   */
  private void offerEatOrDraw() {
    this.middleItem = this.eatItem;
    this.rightCommand = this.drawItem;
  }

  /**
   * When the turn timer runs out with playCommand in the middle, tick discards automatically.
   */
  private void offerDiscard() {
    this.middleItem = RoomScreen.playCommand;
    this.rightCommand = null;
  }

  private void hideCommands() {
    this.middleItem = null;
    this.rightCommand = null;
  }

  private void offerLayDown() {
    this.middleItem = this.layDownItem;
    this.rightCommand = null;
  }

  private void showWaiting() {
    this.middleItem = RoomScreen.startingCommand;
    this.rightCommand = null;
  }

  public final void refreshAll() {
    this.spectating = false;
    resetFlags();
    super.refreshAll();
  }

  /**
   * Does nothing unless a tile is lifted. The gap left by the lifted tile travels with the cursor,
   * so removeAt(cursor) closes it and shiftRight(pickedSlot) opens a slot back at the origin.
   * Example: a tile lifted from slot 2 with the cursor now at 5 goes back to slot 2, and the tiles
   * in 2 to 4 shift right one place. pickedSlot is left unchanged.
   */
  private void putBackLifted() {
    if (this.pickedSlot == -1 || this.selectedTile.value == -1)
      return;
    if (MainGame.compactMode) {
      removeAt(this.cursor);
      shiftRight(this.pickedSlot);
      this.hand[this.pickedSlot] = this.selectedTile;
      this.selectedTile = new Tile((byte)-1, true);
      return;
    }
    removeAt(this.cursor);
    shiftRight(this.pickedSlot);
    this.hand[this.pickedSlot] = this.selectedTile;
    this.selectedTile = new Tile((byte)-1, true);
  }

  /**
   * A new Tile per cleared slot keeps empty slots from sharing one object.
   */
  private void clearSlot(int slot) {
    this.hand[slot] = new Tile((byte)-1, true);
  }

  /**
   * Acts only during a sideways touch drag. It drops the lifted tile at the cursor through
   * placeTile, lowers the cursor slot and ends the drag, so a server reply never finds a
   * half-finished drag.
   */
  private void cancelSelection() {
    if (this.touchActive && this.dragState == 2) {
      this.dragState = 0;
      this.touchActive = false;

      if (this.selectedTile.value != -1) {
        placeTile();
      }
      this.slotState[this.cursor] = -1;
      MainGame.pointerDragged = false;
    }
  }

  /**
   * One step up from the keyboard or a swipe. A cursor tile whose value matches a taken-meld tile
   * blocks the step. From stage 0 with a tile lifted the stage becomes 1 and the tile is placed;
   * from stage 1 it becomes 2 and the cursor slot is raised.
   */
  private void tryPlaceTile() {
    for (int i = 0; i < 3; i++) {
      if (this.meldSlots[i].value == this.hand[this.cursor].value && this.meldSlots[i].value != -1) return; 
    }
    if (this.pickStage < 2)
      this.pickStage++;
    if (this.pickStage > 0 && this.selectedTile.value != -1) {
      placeTile();
    }
    if (this.pickStage == 2) {
      this.slotState[this.cursor] = 0;
    }
  }

  /**
   * Input is ignored while a meld request is pending, before or outside play, while the wait
   * command shows, or while a discard is flying.
   */
  public final void update() {
    super.update();
    if (this.busy || RoomScreen.waiting || !RoomScreen.playing || this.middleItem == RoomScreen.waitCommand || this.discardFlying) {
      return;
    }
    int count;
    // count is the number of filled slots, or 10 when the hand is full; it sets the width of the
    // touch area.
    if ((count = findFreeSlot()) == -1) {
      count = 10;
    }

    // A press while a tile is lifted is consumed here and only starts touch tracking, so the hit
    // test below doesn't move the cursor.
    if (MainGame.pointerPressed && this.selectedTile.value != -1) {
      MainGame.pointerPressed = false;
      this.touchActive = true;
    }
    // The touch area starts at the left edge of slot 0 and 20 pixels above the row's top, and
    // spans count slots.
    if (MainGame.pointerPressed && MainGame.hitTest(this.slotOriginx - RoomScreen.slotWidth / 2, this.origin.y - RoomScreen.slotHeight / 2 - 20, count * tileSpacing, RoomScreen.slotHeight)) {

      MainGame.pointerPressed = false;
      if (this.selectedTile.value != -1) {
        tryPlaceTile();
        this.touchActive = false;
        return;
      }
      int last;
      // last is the index of the last filled slot, or 9 when the hand is full.
      if ((last = findFreeSlot()) == -1) {
        last = 9;
      } else
        last--;
      // Example: slotOriginx 60, slotWidth 24 and tileSpacing 12 put the left edge at 48, so
      // touchX 75 gives column (75 - 48) / 12 = 2.
      int column = (MainGame.touchX - (this.slotOriginx - RoomScreen.slotWidth / 2)) / tileSpacing;

      this.touchActive = true;
      // A tap past the last filled slot keeps the cursor where it was.
      if (column <= last) {
        this.cursor = column;
      }
    }
    if (this.touchActive) {
      int dx = MainGame.dragDeltaX();
      int dy = MainGame.dragDeltaY();

      if (MainGame.pointerDragged) {
        int column = (MainGame.touchX - (this.slotOriginx - RoomScreen.slotWidth / 2)) / tileSpacing;

        // A vertical swipe of more than 10 pixels sets key flag 2 as if that key were pressed.
        // dragState 1 is entered only if the cursor slot is already raised.
        if (this.dragState != 2 && dy > 10) {
          MainGame.keyPressed[2] = true;
          if (this.slotState[this.cursor] != -1) {
            this.dragState = 1;
          }
        } else if (this.dragState != 2 && dy < -10) {
          if (this.dragState == 1) {
            this.touchActive = false;
            this.dragState = 0;
            MainGame.keyPressed[8] = true;
          }
        } else if (MathUtil.abs(dx) > 10) {
          if (this.dragState != 2) {
            for (int j = 0; j < 3; j++) {
              if (this.meldSlots[j].value == this.hand[this.cursor].value)
                return; 
            }
            this.selectedTile = this.hand[this.cursor];
            clearSlot(this.cursor);
            this.pickedSlot = this.cursor;
          }
          this.dragState = 2;
          // Moving left copies the tile at the target column into the gap and clears that column,
          // so the gap and the cursor follow the finger.
          if (this.cursor - column > 0)
          {
            if (this.selectedTile.value != -1 && column >= 0) {
              this.hand[this.cursor] = this.hand[column];
              clearSlot(column);
              this.cursor = column;
            }
          } else {
            int last;
            if ((last = findFreeSlot()) == -1)
              last = 9;
            else
              last--;
            // Moving right is limited to the last filled slot, so the gap never jumps into the
            // empty tail.
            if (this.selectedTile.value != -1 && column <= last) {
              this.hand[this.cursor] = this.hand[column];
              clearSlot(column);
              this.cursor = column;
            }
          }
        }
        // Snapping puts tiles straight on their targets, so the row follows the finger without
        // easing.
        layoutHand(true);
      }

      if (MainGame.pointerReleased) {

        // Releasing with a tile lifted drops it through cancelSelection.
        if (this.selectedTile.value != -1) {
          cancelSelection();

        } else if (MathUtil.abs(dx) <= 10 && MathUtil.abs(dy) <= 10){

          if (this.pickStage == 1) {
            this.pickStage = 2;
            this.slotState[this.cursor] = -1;

          } else if (this.pickStage == 2) {
            this.pickStage = 1;
            this.slotState[this.cursor] = 0;
          }
        }

        layoutHand(false);
      }
    }

    // Key handling. Each branch changes the cursor or the selection, and only a handled key
    // reaches the final layoutHand.
    if (MainGame.isHeld(2)) {
      tryPlaceTile();
    } else if (MainGame.isHeld(8)) {

      // Stepping down from stage 2 lowers the slot; from stage 1 it reaches 0 and lifts the cursor
      // tile, unless that tile matches a taken-meld tile.
      if (this.pickStage > 0)
        this.pickStage--;
      if (this.pickStage < 2)
        this.slotState[this.cursor] = -1;
      if (this.pickStage == 0 && this.selectedTile.value == -1)
      {
        for (int i = 0; i < 3; i++) {
          if (this.meldSlots[i].value == this.hand[this.cursor].value) return; 
        }
        this.selectedTile = this.hand[this.cursor];
        clearSlot(this.cursor);
        this.pickedSlot = this.cursor;
      }
    } else if (MainGame.isHeld(4)) {
      // Left move. With a tile lifted, the left neighbour moves into the gap so the gap follows
      // the cursor.
      int last;
      if ((last = findFreeSlot()) == -1)
        last = 9;
      else
        last--;
      if (this.selectedTile.value != -1) {
        if (this.cursor > 0) {
          this.hand[this.cursor] = this.hand[this.cursor - 1];
          clearSlot(this.cursor - 1);
        } else {
          // At slot 0 with a tile lifted, removeAt(0) shifts the row left and the cursor wraps to
          // last. Example: gap at 0 and tiles in 1 to 5 give last 5 (findFreeSlot skips the
          // cursor's gap and finds 6), so the tiles end in 0 to 4 and the gap sits at 5.
          removeAt(0);
        }
      }
      if (this.cursor > 0) {
        this.cursor--;
      } else {
        this.cursor = last;
      }
    } else if (MainGame.isHeld(6)) {
      // Right move, the mirror of the left move.
      int last;
      if ((last = findFreeSlot()) == -1) {
        last = 9;
      } else {
        last--;
      }
      if (this.selectedTile.value != -1) {
        if (this.cursor < last) {
          this.hand[this.cursor] = this.hand[this.cursor + 1];
          clearSlot(this.cursor + 1);
        } else {
          // At the last slot with a tile lifted, shiftRight(0) moves the whole row right over the
          // gap and opens slot 0, where the cursor wraps.
          shiftRight(0);
        }
      }
      if (this.cursor < last) {
        this.cursor++;
      } else {
        this.cursor = 0;
      }
    } else {
      return;
    }
    layoutHand(false);
  }

  /**
   * Outside play and waiting only the status refreshes. Otherwise each call advances every running
   * animation once and then checks the turn timer.
   */
  public final void tick() {
    super.tick();
    if (!RoomScreen.playing && !RoomScreen.waiting) {
      updateStatus();
      return;
    }

    if (RoomScreen.playing && this.hand != null) {
      for (int i = this.hand.length - 1; i >= 0; i--) {
        // A tile is shown face up once its animate call returns -1.
        if (this.hand[i].animate() == -1) {
          this.hand[i].faceDown = false;
        }
      }
    }

    int seatIndex;
    if (this.discardFlying && (seatIndex = RoomScreen.indexOfPlayer(this.discarderId)) != -1) {
      int order = RoomScreen.seatOrder[seatIndex];
      int tx = pilePoints[order].x;
      int ty = pilePoints[order].y;
      // Halving the remaining distance per tick, with Java's truncating division, moves x from 100
      // toward 20 through 60, 40, 30, 25, 23, 22 and 21, where it lands within 1 pixel.
      this.floatPos.x += (tx - this.floatPos.x) / 2;
      this.floatPos.y += (ty - this.floatPos.y) / 2;
      if ((Math.abs(tx - this.floatPos.x) <= 1) && (Math.abs(ty - this.floatPos.y) <= 1)) {
        int target = RoomScreen.indexOfPlayer(this.discarderId);
        // The tile is stored at the discarder's pile depth. For the local discarder, the first
        // hand tile with that value is removed; if the cursor now points at an empty slot, it
        // moves back to the last filled slot.
        this.discards[target][this.discardDepths[target]] = new Tile((byte)this.discardValue, true);

        if (this.discarderId == GameMidlet.player.id) {
          for (int i = 0; i < 10; i++) {
            if (this.hand[i].value == this.discardValue) {
              removeAt(i);
              break;
            }
          }

          if (this.hand[this.cursor].value == -1)
            this.cursor = (findFreeSlot() - 1);
        }
        // Clearing the flag lets update take input again, and all raised slots are lowered.
        this.discardFlying = false;
        resetSlotState();
      }
      layoutHand(false);
    }

    if (this.dropping) {
      // The drawn tile flies toward origin plus dropSlot spacings.
      int tx = this.origin.x + this.dropSlot * tileSpacing;
      int ty = this.origin.y;
      this.dropPos.x += (tx - this.dropPos.x) / 2;
      this.dropPos.y += (ty - this.dropPos.y) / 2;
      // The test uses the next half-step, so the tile lands once it is within 3 pixels on both
      // axes.
      if ((Math.abs((tx - this.dropPos.x) / 2) <= 1) && (Math.abs((ty - this.dropPos.y) / 2) <= 1)) {
        // onDrawn has already opened dropSlot by shifting tiles right when needed.
        this.hand[this.dropSlot] = this.droppingTile;
        // For the active local player, a pile holding exactly three tiles leads to the lay-down
        // command; any other count leads to discard.
        if (findEmptySlot(this.discards[RoomScreen.localSeat]) == 3) {
          if (GameMidlet.player.id == this.activeId)
            offerLayDown();
        } else if (GameMidlet.player.id == this.activeId)
          offerDiscard();
        // After melds are laid, the drawn tile is offered to the laid melds. Each meld is gathered
        // into candidate until its -1 separator, and then the drawn value is added at index 5 and
        // tested. Example: laid 4, 8, 12, -1 and drawn 16 give 4, 8, 12, 16, a run, so that meld
        // goes to sendNonEmpty.
        if (this.placing) {
          // try to add the drawn tile to one of the melds already laid down
          byte value = this.hand[this.dropSlot].value;

          int count = 0;
          int[] candidate = new int[6];
          for (int i = 0; i < 5; i++) {
            candidate[i] = -1;
          }
          for (int i = 0; i < 12; i++) {
            if (this.laidMelds[RoomScreen.localSeat][i] == -1) {
              count = 0;
              candidate[5] = value;
              sortTiles(candidate);
              if ((!isRun(candidate)) && (!isGroup(candidate))) {
                for (int j = 0; j < 6; j++) {
                  candidate[j] = -1;
                }
                continue;
              }
              cancelSelection();

              PacketWriter.getInstance().sendNonEmpty(candidate);

              break;
            }
            candidate[count] = this.laidMelds[RoomScreen.localSeat][i];
            count++;
          }
        } else {
          // Before laying down, the drawn tile triggers a full regroup: old auto groups are
          // cleared and found again.
          clearRuns();
          rebalanceSlots();
        }
        this.dropSlot = 0;
        this.dropping = false;
        this.dropPos = new Point(MainGame.screenWidth, MainGame.screenHeight, 3);
        layoutHand(false);
      }
    }

    // The taken tile eases toward the active player's seat and stops once both steps are 1 pixel
    // or less.
    if (this.returning) {
      int index = RoomScreen.indexOfPlayer(this.activeId);
      int stepX = (RoomScreen.slotPositions[RoomScreen.seatOrder[index]].x - this.returnTile.x) / 2;
      int stepY = (RoomScreen.slotPositions[RoomScreen.seatOrder[index]].y - this.returnTile.y) / 2;
      this.returnTile.x += stepX;
      this.returnTile.y += stepY;
      if ((Math.abs(stepX) <= 1) && (Math.abs(stepY) <= 1)) {
        this.returning = false;
      }
    }

    // deadline is the elapsed time in seconds since clockMillis. Once it passes turnSeconds, the current step
    // is played automatically for the player.
    RoomScreen.deadline = (int)(MainGame.currentSeconds() - RoomScreen.clockMillis);
    if (RoomScreen.turnSeconds - RoomScreen.deadline < 0L)
    {
      // The take-or-draw step times out into a draw.
      if ((this.middleItem == this.eatItem) && (this.rightCommand == this.drawItem)) {
        requestDraw();
        hideCommands();

        return;
      }
      if (this.middleItem == RoomScreen.playCommand) {
        // The automatic discard is the highest-valued ungrouped tile among slots 1 to 9, measured
        // against slot 0 as the starting pick.
        int best = 0;
        for (int i = 1; i < 10; i++)
          if ((this.hand[i].group == 0) && (this.hand[i].value > this.hand[best].value)) best = i;
        putBackLifted();

        PacketWriter.getInstance().sendIntCode(this.hand[best].value);

        return;
      }
      // The lay-down step times out by activating the lay-down item as if chosen.
      if (this.middleItem == this.layDownItem) {
        putBackLifted();
        this.layDownItem.activate();
      }
    }
  }

  /**
   * With snap false, spacing and the row origin are recomputed and tiles ease toward their
   * targets. With snap true, the current spacing is kept and tiles jump straight to their targets.
   */
  private void layoutHand(boolean snap) {
    if (!snap) {
      int count;
      if ((count = findFreeSlot()) == -1) {
        count = 10;
      }
      if ((MainGame.compactMode) && 
        (RoomScreen.playing)) {
        // In compact mode, tiles share the screen width less half a slot and are capped at twice a
        // third of the slot width. Example: width 240, slotWidth 30, ten tiles give (240 - 15) /
        // 10 = 22, capped to 20.
        if ((count != 0) && ((tileSpacing = (MainGame.screenWidth - RoomScreen.slotWidth / 2) / count) > RoomScreen.slotWidth / 3 << 1)) {
          tileSpacing = RoomScreen.slotWidth / 3 << 1;
        }
      }
      // Pile and meld spacing follows the hand spacing but never exceeds a quarter slot; 20 with
      // slotWidth 30 gives 7.
      if ((tileGap = tileSpacing) > RoomScreen.slotWidth / 4) {
        tileGap = RoomScreen.slotWidth / 4;
      }
      // Centres a row of count tiles in which only the last shows its full width. Example: 240 -
      // (10 * 20 + 10) = 30, halved to 15, plus half a slot gives 30.
      this.slotOriginx = ((MainGame.screenWidth - (count * tileSpacing + (RoomScreen.slotWidth - tileSpacing)) >> 1) + RoomScreen.slotWidth / 2);
      if (this.slotOriginx < RoomScreen.slotWidth / 2) {
        this.slotOriginx = (RoomScreen.slotWidth / 2);
      }
    }
    for (int j = 0; j < 10; j++) {
      int raise = 0;
      // Raised slots sit 10 pixels higher per scroll step plus one.
      if (this.slotState[j] == 0) raise = 10 * (MainGame.scrollOffset + 1);
      this.hand[j].targetX = (this.slotOriginx + j * tileSpacing);
      this.hand[j].targetY = (this.origin.y - raise);
      if (snap) {
        this.hand[j].x = this.hand[j].targetX;
        this.hand[j].y = this.hand[j].targetY;
      }
    }
  }

  /**
   * This drops the lifted tile at the cursor. If the tile joins a laid-down meld or a neighbour's
   * group, it may send a meld request to the server; otherwise the move is undone through
   * putBackLifted.
   */
  private void placeTile() {
    // meldValue is the value of a taken-meld tile whose group matches the lifted tile, or -1 when
    // the lifted tile belongs to no taken meld.
    byte meldValue = -1;
    for (int j = 0; j < 3; j++) {
      if (this.selectedTile.group == this.meldSlots[j].group)
        meldValue = this.meldSlots[j].value;
    }
    // The tile is placed at the cursor for the checks. A tile that came from a taken meld is taken
    // out again if the meld can't lose it, and is otherwise moved back to its origin.
    this.hand[this.cursor] = this.selectedTile;
    if (meldValue != -1) {
      if (!canRemoveTile(this.cursor)) {
        this.selectedTile = this.hand[this.cursor];
        clearSlot(this.cursor);
        putBackLifted();
        return;
      }
      clearSlot(this.cursor);
    }
    // A grouped tile dropped next to a tile of its own group keeps its group and needs no server
    // check.
    if ((this.selectedTile.group != 0) && (((this.cursor > 0) && (this.hand[(this.cursor - 1)].group == this.selectedTile.group)) || ((this.cursor < 9) && (this.hand[(this.cursor + 1)].group == this.selectedTile.group))))
    {
      this.hand[this.cursor] = this.selectedTile;
      this.selectedTile = new Tile((byte)-1, true);
      return;
    }
    // A taken-meld tile moved away from its meld waits for onMeldAnswer with pendingAction -1. If
    // it was dropped back on its own slot, nothing is sent.
    if ((meldValue != -1) && (this.selectedTile.group != 0)) {
      if (meldValue != -1) {
        this.pendingAction = -1;

        if (this.pickedSlot != this.cursor) {
          submitMeld(this.selectedTile, meldValue);
        }
      }
      return;
    }
    int j;
    // If the tile to the right belongs to a taken meld, the lifted tile is tried as an addition.
    // The meld's values plus the lifted value, placed in the first non-member entry, are sorted
    // and tested.
    if (this.cursor < 9) {
      for (j = 0; j < 3; j++) {
        if ((this.meldSlots[j].group != 0) && (this.hand[(this.cursor + 1)].group == this.meldSlots[j].group)) {
          int[] values = new int[10];
          int k = 0;
          for (int m = 0; m < 10; m++) {
            if (this.hand[m].group == this.meldSlots[j].group) {
              values[m] = this.hand[m].value;
            } else {
              values[m] = -1;
              if (k == 0) {
                k = 1;
                values[m] = this.selectedTile.value;
              }
            }
          }
          values = sortTiles(values);
          if ((isGroup(values)) || (isRun(values))) {
            // pendingAction keeps the tile's old group so a rejection in onMeldAnswer can restore
            // it.
            this.pendingAction = this.selectedTile.group;
            this.selectedTile.group = this.meldSlots[j].group;
            this.hand[this.cursor] = this.selectedTile;

            if (this.pickedSlot != this.cursor) {
              submitMeld(this.meldSlots[j], this.meldSlots[j].value);
            }
            return;
          }
          // A tile that doesn't extend the neighbouring meld goes back to where it was lifted.
          putBackLifted();
          return;
        }
      }
    }
    // first empty slot or first slot of a laid-down meld
    for (j = 0; j < 10; j++) {
      if ((this.hand[j].value == -1) || (isInMeld(this.hand[j].group))) {
        break;
      }
    }
    // A drop is accepted only left of the first empty slot or taken-meld tile. Example: tiles in 0
    // to 5 and a taken meld from 6 accept a drop at 3 but put back a drop at 7.
    if ((this.cursor < j) || (j == -1)) {
      this.hand[this.cursor] = this.selectedTile;
      this.selectedTile = new Tile((byte)-1, true);
      if (this.pickedSlot != this.cursor) {
        // A moved tile loses its group, and the hand's auto groups are rebuilt around it.
        this.hand[this.cursor].group = 0;
        clearRuns();
        rebalanceSlots();
      }
    } else {
      putBackLifted();
    }
  }

  /**
   * busy is set here and blocks input in update until onMeldAnswer clears it. When six tiles share
   * the group, only three of them are sent: those on the side of the sorted list that holds value.
   * The rest lose their grouping.
   */
  private void submitMeld(Tile tile, int value)
  {
    cancelSelection();
    this.busy = true;
    int[] meld = new int[5];
    for (int i = 0; i < 5; i++) {
      meld[i] = -1;
    }

    int[] group = new int[6];
    for (int i = 0; i < 6; i++) {
      group[i] = -1;
    }
    int j = 0;
    for (int k = 0; k < 10; k++) {
      if (this.hand[k].group == tile.group) {
        group[j] = this.hand[k].value;
        j++;
      }
    }
    // group[5] is filled only when six hand tiles share the meld's group.
    if (group[5] != -1)
    {
      // sorting by value
      group = sortTiles(group);

      // m is the sorted position of value. Example: 4, 5, 6, 8, 12, 16 with value 12 gives m 4, so
      // the upper three (8, 12, 16) are kept and 4, 5, 6 become ungrouped.
      int m = 0;
      for (int i = 0; i < group.length; i++) {
        if (group[i] == value) {
          m = i;
        }
      }
      int k = 0;

      if (m < 3)
      {
        for (int i = 0; i < group.length; i++) {
          if (i > 2)
          {
            for (j = 0; j < 10; j++) {
              if (group[i] == this.hand[j].value)
                this.hand[j].group = 0;
            }
          }
          else
          {
            meld[k] = group[i];
            k++;
            for (j = 0; j < 10; j++) {
              if (group[i] == this.hand[j].value) {
                Tile moved = this.hand[j];
                removeAt(j);
                // Each kept tile is cut out and re-appended at the first free slot, so the meld
                // ends up at the right end of the hand in sorted order.
                this.hand[findFreeSlot()] = moved;
              }
            }
          }
        }
      }
      else
      {
        for (int i = 0; i < group.length; i++) {
          if (i < 3)
          {
            for (j = 0; j < 10; j++) {
              if (group[i] == this.hand[j].value) {
                this.hand[j].group = 0;
              }
            }
          }
          else
          {
            meld[k] = group[i];
            k++;
            for (j = 0; j < 10; j++) {
              if (group[i] == this.hand[j].value) {
                Tile moved = this.hand[j];
                removeAt(j);
                this.hand[findFreeSlot()] = moved;
              }
            }
          }
        }
      }
    } else {
      // With five or fewer members, every tile of the group is sent.
      int k = 0;
      for (int i = 0; i < 10; i++) {
        if (this.hand[i].group == tile.group) {
          meld[k] = this.hand[i].value;
          k++;
        }
      }
    }

    // The request is sorted with -1 last, so the server receives the meld values in ascending
    // order.
    meld = sortTiles(meld);

    PacketWriter.getInstance().sendLimited(meld, value);
  }

  /**
   * pendingAction is -1 when the lifted tile joined a meld directly, 0 or more when it saved the
   * tile's previous group, and -2 when nothing is pending. A non-zero result restores the lift
   * through putBackLifted.
   */
  public final void onMeldAnswer(byte result)
  {
    cancelSelection();
    this.busy = false;
    // Result 0 is acceptance. An accepted detach puts the lifted tile at the cursor as ungrouped
    // and rebuilds auto groups, unless it was dropped back on its own slot.
    if (result == 0) {
      if (this.pendingAction == -1)
      {
        this.hand[this.cursor] = this.selectedTile;
        this.hand[this.cursor].group = 0;
        this.selectedTile = new Tile((byte)-1, true);
        if (this.pickedSlot != this.cursor) {
          clearRuns();
          rebalanceSlots();
        }
        this.pickedSlot = -1;
      } else if (this.pendingAction >= 0) {
        // For an accepted addition, the tile already sits at the cursor with the meld's group, so
        // only the lift is cleared.
        this.selectedTile = new Tile((byte)-1, true);
        if (this.pickedSlot != this.cursor) {
          this.hand[this.cursor].group = 0;
          clearRuns();
          rebalanceSlots();
        }
      }
    } else if (this.pendingAction == -1) {
      // On rejection the tentative tile is removed and the lift is put back at its origin.
      clearSlot(this.cursor);
      putBackLifted();
    } else if (this.pendingAction >= 0) {
      clearSlot(this.cursor);
      putBackLifted();
      // The saved previous group is restored on the returned tile.
      this.hand[this.pickedSlot].group = (byte)this.pendingAction;
    }
    this.pendingAction = -2;
    layoutHand(false);
  }

  /**
   * Everything from slot onward moves one place right; the tile in slot 9 is overwritten, and slot
   * ends up empty.
   */
  private void shiftRight(int slot) {
    for (int i = 9; i > slot; i--) {
      this.hand[i] = this.hand[(i - 1)];
    }
    clearSlot(slot);
  }

  /**
   * Closes slot by shifting later tiles left and empties slot 9. Only this slot's raised state is
   * reset; the other raised states stay where they are and do not follow their tiles.
   */
  private void removeAt(int slot) {
    for (int i = slot; i < 9; i++) {
      this.hand[i] = this.hand[(i + 1)];
    }
    clearSlot(9);
    this.slotState[slot] = -1;
  }

  public final void paint(Graphics g) {
    paintScene(g);
    super.paint(g);
  }

  /**
   * During play or waiting, players are drawn at scale 1. The local player's items are not drawn
   * while playing, since the hand is drawn instead.
   */
  public final void paintPlayers(Graphics g) {
    int scale = Screen.scale;
    if ((RoomScreen.playing) || (RoomScreen.waiting))
    {
      scale = 1;
    }

    for (int j = 0; j < RoomScreen.maxPlayers; j++) {
      Creature player;

      if ((player = (Creature)RoomScreen.players.elementAt(j)).id != -1)
      {
        if ((player.id != GameMidlet.player.id) || (!RoomScreen.playing))
        {
          player.paintItems(g, player.x * scale, player.y * scale, false);
        }

        player.paintLabel(g, player.x * scale, player.y * scale);
        RoomScreen.paintBadge(g, player.x * scale, (player.y - 50) * scale - 10 * (scale - 1), player);
      }
    }
  }

  public final void paintScene(Graphics g)
  {
    super.paintScene(g);
    paintPlayers(g);
    long remaining;
    // The remaining turn seconds appear at the right edge, level with the top seat's label, only
    // while positive.
    if ((RoomScreen.playing) && (!RoomScreen.exiting) && ((remaining = RoomScreen.turnSeconds - RoomScreen.deadline) > 0L) && (labelPoints != null) && (labelPoints[0] != null)) {
      MainGame.font.drawString(g, String.valueOf(remaining), MainGame.screenWidth, labelPoints[0].y + Screen.nameOffset + 10, 2);
    }
    if (RoomScreen.playing) {
      drawSeatNames(g);
      drawHandTiles(g);
      if (this.dropping) {
        this.droppingTile.x = this.dropPos.x;
        this.droppingTile.y = this.dropPos.y;
        // Screens wider than 176 pixels use Tile.render; narrower ones use Assets.drawTileAt. The
        // same split is used throughout this paint code.
        if (MainGame.screenWidth > 176) {
          this.droppingTile.render(g);
        } else {
          Assets.drawTileAt(g, this.droppingTile, false);
        }}
      if (this.returning) {
        if (MainGame.screenWidth > 176) {
          this.returnTile.render(g);
        } else {
          Assets.drawTileAt(g, this.returnTile, false);
        }}
      if (this.discardFlying) {
        Tile tile;
        (tile = new Tile((byte)this.discardValue, true)).x = this.floatPos.x;
        tile.y = this.floatPos.y;
        if (MainGame.screenWidth > 176) {
          tile.render(g);
        } else {
          Assets.drawTileAt(g, tile, false);
        }}
      if ((this.cursor != -1) && (!RoomScreen.waiting) && (!this.spectating))
      {
        // bob the cursor arrow up and down
        if (this.blinkCounter == 4) {
          this.handPos.y += 2;
        }
        if (this.blinkCounter == 8) {
          this.handPos.y -= 2;
          this.blinkCounter = 0;
        }
        this.blinkCounter += 1;
        int raise = 0;
        // The arrow rises with a raised slot; while a tile is lifted it drops 10 pixels to point
        // at the lowered tile.
        if (this.slotState[this.cursor] == 0) {
          raise = 10 * (MainGame.scrollOffset + 1);
        }

        if (this.selectedTile.value != -1)
        {
          raise = -10;
        }
        if (this.hand[this.cursor] != null)
          MapScreen.getInstance().upArrow
                  .drawFrame(0, this.slotOriginx - RoomScreen.slotWidth / 2 + this.cursor * tileSpacing + MapScreen.getInstance().upArrow.frameWidth /2, this.origin.y - RoomScreen.slotHeight / 2 - 4 - raise, 0, 33, g);
      }
      if (!this.spectating) {
        int index = RoomScreen.indexOfPlayer(this.fromId);
        // The star marks the label of the player whose pile the next take comes from.
        g.drawImage(RoomScreen.starImage, labelPoints[RoomScreen.seatOrder[index]].x, labelPoints[RoomScreen.seatOrder[index]].y - 8, 3);
      }
    }
    RoomScreen.paintBubbles(g);
  }

  /**
   * Screens narrower than 160 pixels show only the active player's name. The active name blinks:
   * it is hidden when frameCount % 20 is 5 or less, except while spectating.
   */
  private void drawSeatNames(Graphics g) {
    for (int i = 0; i < 4; i++) {
      Creature player;
      if (((player = (Creature)RoomScreen.players.elementAt(i)).id != -1) && ((MainGame.screenWidth >= 160) || (player.id == this.activeId)))
      {
        int activeIndex = RoomScreen.indexOfPlayer(this.activeId);
        if ((i != activeIndex) || ((MainGame.frameCount % 20 > 5) && (i == activeIndex)) || (this.spectating))
        {
          MainGame.nameRenderer.drawLabel(g, player.label, labelPoints[RoomScreen.seatOrder[i]].x, labelPoints[RoomScreen.seatOrder[i]].y, labelPoints[RoomScreen.seatOrder[i]].tag);
        }
      }
    }
  }

  /**
   * Draws, in order, the piles, revealed hands, taken tiles, laid melds and finally the local hand
   * with the lifted tile. Each seat's layout is chosen by its seatOrder: 1 and 3 stack vertically,
   * 0 and 2 run horizontally.
   */
  private void drawHandTiles(Graphics g) {
    this.tempTile = new Tile((byte)-1, true);
    int gap = tileGap;
    // On screens wider than 200 pixels, vertical stacks use a gap of at least 20.
    if ((gap <= 12) && (MainGame.screenWidth > 200)) {
      gap = 20;
    }

    if (!this.spectating) {
      for (int j = 0; j < 4; j++) {
        Creature player;
        if (((player = (Creature)RoomScreen.players.elementAt(j)) == null) || (player.id == -1))
        {
          continue;
        }
        // pileSize is the number of leading non-null tiles; it stays 3 when none of the four slots
        // is null.
        int pileSize = 3;
        if (this.discards[j] != null) {
          for (int m = 0; m < 4; m++) {
            if (this.discards[j][m] == null) {
              pileSize = m;
              break;
            }
          }
        }

        if ((RoomScreen.seatOrder[j] != 0) && (RoomScreen.seatOrder[j] != 2)) {
          for (int m = 0; (m < 4) && (this.discards[j][m] != null); m++) {
            this.discards[j][m].x = pilePoints[RoomScreen.seatOrder[j]].x;
            // Vertical stack: each tile is two gaps below the previous. Example: gap 20 and
            // pileSize 2 give offsets -40 and 0 from the pile point.
            this.discards[j][m].y = (pilePoints[RoomScreen.seatOrder[j]].y + (m * gap << 1) - (pileSize * gap << 1) / 2);
            if (MainGame.screenWidth > 176) {
              this.discards[j][m].render(g);
            } else {
              Assets.drawTileAt(g, this.discards[j][m], true);
            }
          }

        }
        else
          for (int m = 0; (m < 4) && ((this.discards[j] != null) && (this.discards[j][m] != null)); m++) {
            // Horizontal centring. Example: pileSize 3, tileGap 7, slotWidth 30, pile x 120 give
            // (21 + 23) / 2 = 22, so tiles sit at 113, 120 and 127, and the span 98 to 142 is
            // centred on 120.
            this.discards[j][m].x = (pilePoints[RoomScreen.seatOrder[j]].x + m * tileGap - (pileSize * tileGap + (RoomScreen.slotWidth - tileGap)) / 2 + RoomScreen.slotWidth / 2);
            this.discards[j][m].y = pilePoints[RoomScreen.seatOrder[j]].y;
            if (RoomScreen.seatOrder[j] == 2) {
              if (MainGame.screenWidth > 176) {
                if ((m < 3) && (this.discards[j][(m + 1)] != null)) {
                  if (tileSpacing > 13) {
                    this.discards[j][m].render(g);
                  } else {
                    this.discards[j][m].render(g);
                  }
                } else this.discards[j][m].render(g);
              }
              else {
                Assets.drawTileAt(g, this.discards[j][m], false);
              }
            }
            else if (MainGame.screenWidth > 176) {
              // On wide screens the top seat's pile runs right to left, mirrored around the pile
              // point, and is centred by discardCounts.
              this.discards[j][m].x = (pilePoints[RoomScreen.seatOrder[j]].x - m * tileGap + (this.discardCounts[j] * tileGap + (RoomScreen.slotWidth - tileGap)) / 2 - RoomScreen.slotWidth / 2);

              this.discards[j][m].render(g);
            } else {
              Assets.drawTileAt(g, this.discards[j][m], false);
            }
          }
      }
    }
    // Revealed hands are drawn at the pile points of the side and top seats; the bottom seat's own
    // hand is drawn from hand instead.
    for (int j = 0; j < 4; j++) {
      Creature player;
      if (((player = (Creature)RoomScreen.players.elementAt(j)) != null) && (player.id != -1)) {
        if ((RoomScreen.seatOrder[j] == 1) || (RoomScreen.seatOrder[j] == 3)) {
          for (int k = 0; (k < 11) && (this.shownHands[j][k] != -1); k++) {
            this.tempTile = new Tile((byte)this.shownHands[j][k], true);
            this.tempTile.x = pilePoints[RoomScreen.seatOrder[j]].x;
            this.tempTile.y = (pilePoints[RoomScreen.seatOrder[j]].y + k * (gap << 1) - this.shownCounts[j] * (gap << 1) / 2);
            if (MainGame.screenWidth > 176) {
              this.tempTile.render(g);
            } else
              Assets.drawTileAt(g, this.tempTile, true);
          }
        }
        if (RoomScreen.seatOrder[j] == 0) {
          for (int k = 0; (k < 11) && (this.shownHands[j][k] != -1); k++) {
            this.tempTile = new Tile((byte)this.shownHands[j][k], true);
            this.tempTile.x = (pilePoints[RoomScreen.seatOrder[j]].x - k * tileGap + (this.shownCounts[j] * tileGap + (RoomScreen.slotWidth - tileGap)) / 2 - RoomScreen.slotWidth / 2);

            this.tempTile.y = pilePoints[RoomScreen.seatOrder[j]].y;
            if (MainGame.screenWidth > 176) {
              this.tempTile.render(g);
            } else {
              // Narrow screens draw the top seat's revealed hand left to right.
              this.tempTile.x = (pilePoints[RoomScreen.seatOrder[j]].x + k * tileGap - (this.shownCounts[j] * tileGap + (RoomScreen.slotWidth - tileGap)) / 2 + RoomScreen.slotWidth / 2);
              Assets.drawTileAt(g, this.tempTile, false);
            }
          }
        }
      }
    }
    for (int j = 0; j < 4; j++) {
      Creature player;
      if (((player = (Creature)RoomScreen.players.elementAt(j)) != null) && (player.id != -1)) {
        if (RoomScreen.seatOrder[j] == 1) {
          for (int k = 0; (k < 3) && (this.eatenCards[j][k] != -1); k++) {
            Tile tile;
            (tile = new Tile((byte)this.eatenCards[j][k], true)).x = meldPoints[RoomScreen.seatOrder[j]].x;
            tile.y = (meldPoints[RoomScreen.seatOrder[j]].y + k * (gap << 1) - this.eatenCounts[j] * (gap << 1) / 2);
            // Taken tiles are drawn with group 1 so they carry the first group colour mark.
            tile.group = 1;
            if (MainGame.screenWidth > 176) {
              tile.render(g);
            } else {
              Assets.drawTileAt(g, tile, true);
            }
            drawGroupMark(1, tile.x, tile.y, g);
          }
        } else if (RoomScreen.seatOrder[j] == 0) {
          for (int k = 0; (k < 3) && (this.eatenCards[j][k] != -1); k++) {
            Tile tile;
            (tile = new Tile((byte)this.eatenCards[j][k], true)).y = meldPoints[RoomScreen.seatOrder[j]].y;
            tile.x = (meldPoints[RoomScreen.seatOrder[j]].x - k * tileGap + (this.eatenCounts[j] * tileGap + (RoomScreen.slotWidth - tileGap)) / 2 - RoomScreen.slotWidth / 2);

            tile.group = 1;
            if (MainGame.screenWidth > 176) {
              tile.render(g);
            } else
              Assets.drawTileAt(g, tile, false);
            drawGroupMark(1, tile.x, tile.y, g);
          }
        }
      }
    }
    // Laid melds of left and top seats; the -1 separators leave gaps between melds because k keeps
    // counting across them.
    for (int j = 0; j < 4; j++) {
      if (RoomScreen.seatOrder[j] == 1) {
        for (int k = 0; (k < 12) && (this.laidMelds[j][0] != -1); k++) {
          if (this.laidMelds[j][k] != -1) {
            this.tempTile = new Tile((byte)this.laidMelds[j][k], true);
            this.tempTile.x = meldPoints[RoomScreen.seatOrder[j]].x;
            this.tempTile.y = (meldPoints[RoomScreen.seatOrder[j]].y + k * (gap << 1) - this.laidCounts[j] * (gap << 1) / 2);
            if (MainGame.screenWidth > 176) {
              this.tempTile.render(g);
            } else
              Assets.drawTileAt(g, this.tempTile, true);
          }
        }
      } else if (RoomScreen.seatOrder[j] == 0) {
        if (this.laidMelds[j][0] == -1) {
          continue;
        }
        for (int k = 0; k < 12; k++) {
          if (this.laidMelds[j][k] != -1) {
            this.tempTile = new Tile((byte)this.laidMelds[j][k], true);
            this.tempTile.x = (meldPoints[RoomScreen.seatOrder[j]].x - k * tileGap + (this.laidCounts[j] * tileGap + (RoomScreen.slotWidth - tileGap)) / 2 - RoomScreen.slotWidth / 2);

            this.tempTile.y = meldPoints[RoomScreen.seatOrder[j]].y;
            if (MainGame.screenWidth > 176) {
              this.tempTile.render(g);
            }
          }
        }
      }
    }

    // Taken tiles of the right seat, drawn after the left and top melds.
    for (int j = 0; j < 4; j++) {
      Creature player;
      if (((player = (Creature)RoomScreen.players.elementAt(j)) != null) && (player.id != -1))
      {
        if (RoomScreen.seatOrder[j] == 3)
          for (int k = 0; (k < 3) && (this.eatenCards[j][k] != -1); k++) {
            Tile tile;
            (tile = new Tile((byte)this.eatenCards[j][k], true)).group = 1;
            tile.x = meldPoints[RoomScreen.seatOrder[j]].x;
            tile.y = (meldPoints[RoomScreen.seatOrder[j]].y + k * (gap << 1) - this.eatenCounts[j] * (gap << 1) / 2);
            if (MainGame.screenWidth > 176) {
              tile.render(g);
            } else {
              Assets.drawTileAt(g, tile, true);
            }
            drawGroupMark(1, tile.x, tile.y, g);
          }
      }
    }
    for (int j = 0; j < 4; j++) {
      Creature player;
      if (((player = (Creature)RoomScreen.players.elementAt(j)) != null) && (player.id != -1))
      {
        if (RoomScreen.seatOrder[j] == 3)
          for (int k = 0; (k < 12) && (this.laidMelds[j][0] != -1); k++) {
            if (this.laidMelds[j][k] != -1) {
              this.tempTile = new Tile((byte)this.laidMelds[j][k], true);
              this.tempTile.y = (meldPoints[RoomScreen.seatOrder[j]].y + k * (gap << 1) - this.laidCounts[j] * (gap << 1) / 2);
              this.tempTile.x = meldPoints[RoomScreen.seatOrder[j]].x;
              if (MainGame.screenWidth > 176) {
                this.tempTile.render(g);
              } else {
                Assets.drawTileAt(g, this.tempTile, true);
              }
            }
          }
      }
    }
    // The local seat's laid melds run left to right, centred on its meld point.
    for (int j = 0; j < 4; j++) {
      if (RoomScreen.seatOrder[j] == 2) {
        for (int k = 0; (k < 12) && (this.laidMelds[j][0] != -1); k++) {
          if (this.laidMelds[j][k] != -1) {
            this.tempTile = new Tile((byte)this.laidMelds[j][k], true);
            this.tempTile.x = (meldPoints[RoomScreen.seatOrder[j]].x + k * tileGap - (this.laidCounts[j] * tileGap + (RoomScreen.slotWidth - tileGap)) / 2 + RoomScreen.slotWidth / 2);

            this.tempTile.y = meldPoints[RoomScreen.seatOrder[j]].y;
            if (MainGame.screenWidth > 176) {
              if ((k < 11) && (this.laidMelds[j][(k + 1)] != -1)) {
                if (tileSpacing > 13) {
                  this.tempTile.render(g);
                } else {
                  this.tempTile.render(g);
                }
              }
              else this.tempTile.render(g);
            }
            else {
              Assets.drawTileAt(g, this.tempTile, false);
            }
          }
        }
      }
    }
    // The local hand. A face-down tile is drawn as an empty tile at its position until it turns
    // face up.
    for (int j = 0; j < 10; j++) {
      int k = 0;
      if ((this.hand[j] != null) && (this.hand[j].value != -1)) {
        if (this.slotState[j] == 0)
          k = 5;
        this.drawTile = new Tile((byte)-1, true);
        this.drawTile.x = this.hand[j].x;
        this.drawTile.y = this.hand[j].y;
        if (!this.hand[j].faceDown) {
          this.drawTile = this.hand[j];
        }
        if (MainGame.screenWidth > 176) {
          // On wide screens, a tile that has a filled right neighbour, isn't raised and isn't
          // under the cursor is drawn partly covered: overlapped once the neighbour has settled
          // and spacing is 14 or less, shifted otherwise.
          if ((k == 0) && (j < 9) && (this.hand[(j + 1)].value != -1) && (j != this.cursor))
          {
            if ((tileSpacing <= 14) && (this.hand[(j + 1)].x == this.hand[(j + 1)].targetX))
            {
              Assets.drawTileOverlapped(g, this.drawTile);
            } else {
              Assets.drawTileShifted(g, this.drawTile);
            }
            if (this.hand[j].group != 0)
              drawGroupMark(this.hand[j].group, this.hand[j].x, this.hand[j].y, g);
          }
          else {
            this.drawTile.render(g);
            if (this.hand[j].group != 0) {
              drawGroupMark(this.hand[j].group, this.hand[j].x, this.hand[j].y, g);
            }
          }
        } else {
          Assets.drawTileAt(g, this.drawTile, false);
          if (this.hand[j].group != 0) {
            drawGroupMark(this.hand[j].group, this.hand[j].x, this.hand[j].y, g);
          }
        }

      }

      // The lifted tile follows the cursor, 5 pixels above the row during touch and 10 below
      // otherwise; two blinking icons frame it at scale 1.
      if (j == this.cursor) {
        if (this.selectedTile.value == -1) continue;
        this.selectedTile.x = (this.slotOriginx + this.cursor * tileSpacing);
        this.selectedTile.y = (this.origin.y + (this.touchActive ? -5 : 10));
        if (MainGame.screenWidth > 176) {
          if (this.cursor < 9) {
            if ((this.hand[(this.cursor + 1)].value != -1) && (!MainGame.compactMode))
              Assets.drawTileOverlapped(g, this.selectedTile);
            else
              this.selectedTile.render(g);
          } else {
            this.selectedTile.render(g);
          }
        } else {
          Assets.drawTileAt(g, this.selectedTile, false);
        }
        if ((MainGame.frameCount % 10 > 6) && (Screen.scale == 1))
        {
          ListScroller.iconSprite.drawFrame(0, this.selectedTile.x - 40, this.selectedTile.y - 30, 0, g);

          ListScroller.iconSprite.drawFrame(0, this.selectedTile.x - 10, this.selectedTile.y - 30, 3, g);
        }
      }
    }
  }

  /**
   * Draws a 7 by 2 bar near the tile's lower left corner. Ids outside 1 to 6 get colour 0.
   */
  private void drawGroupMark(int group, int x, int y, Graphics g)
  {
    int color = 0;
    switch (group) {
    case 1:
    case 4:
      color = this.colorA;
      break;
    case 2:
    case 5:
      color = this.colorB;
      break;
    case 3:
    case 6:
      color = this.colorC;
      break;
    default:
      break;
    }

    g.setColor(color);

    g.fillRect(x - RoomScreen.slotWidth / 2 + 2, y - RoomScreen.slotHeight / 2 + 22, 7, 2);
  }

  /**
   * Rebuilds auto groups. The first pass tags runs or same-rank groups of three from the left; the
   * second attaches loose tiles to a neighbouring group. Call clearRuns first so meldTier restarts
   * from the ids already in use.
   */
  private void rebalanceSlots() {
    this.meldTier = 3;

    // mark consecutive triples at the start of the hand that form a meld
    int start = 0;
    // The scan stops at a taken-meld tile or any already grouped tile. A matched triple advances
    // start by three. Example: 4, 8, 12, 20 tags 4, 8, 12 with id 4 and tests from 20 next.
    scan: while ((start < 8) && (!isInMeld(this.hand[start].group))) {
      int[] values = new int[6];
      for (int i = 0; i < 6; i++) {
        values[i] = -1;
      }

      for (int j = 0; j < 3; j++) {
        if (this.hand[(start + j)].group != 0) {
          break scan;
        }
        values[j] = this.hand[(start + j)].value;
      }

      if ((isRun(values)) || (isGroup(values))) {
        this.meldTier += 1;
        for (int k = 0; k < 3; k++) {
          this.hand[(start + k)].group = (byte)this.meldTier;
        }
        start += 2;
      }
      start++;
    }

    // Each loose tile is weighed against its left and right neighbouring groups. A side counts
    // only if the tile extends that group into a run or group. The weight is the sum of value / 4
    // + 1 over the members.
    for (int k = 0; k < 10; k++) {
      if ((!isInMeld(this.hand[k].group)) && (this.hand[k].group == 0) && (this.hand[k].value != -1))
      {
        int leftWeight = 0; int rightWeight = 0;

        if ((k > 0) && (this.hand[(k - 1)].group != 0) && (this.hand[(k - 1)].value != -1))
        {
          int[] values = new int[10];
          for (int n = 0; n < 10; n++) {
            if (this.hand[n].group == this.hand[(k - 1)].group)
            {
              values[n] = this.hand[n].value;
              leftWeight += values[n] / 4 + 1;
            } else {
              values[n] = -1;
            }
          }
          values = sortTiles(values);
          // After sorting, members fill the front and index 9 is -1 for any group under ten tiles,
          // so the loose value goes there.
          values[9] = this.hand[k].value;
          values = sortTiles(values);
          if ((!isRun(values)) && (!isGroup(values)))
            leftWeight = 0;
        }
        // The right group is considered only when it differs from the left one, so a tile between
        // two members of one group isn't counted twice.
        if ((k < 9) && ((k == 0) || ((k != 0) && (this.hand[(k + 1)].group != this.hand[(k - 1)].group))) && (this.hand[(k + 1)].group != 0) && (this.hand[(k + 1)].value != -1))
        {
          int[] values = new int[10];
          for (int n = 0; n < 10; n++) {
            if (this.hand[n].group == this.hand[(k + 1)].group)
            {
              values[n] = this.hand[n].value;
              rightWeight += values[n] / 4 + 1;
            } else {
              values[n] = -1;
            }
          }
          values = sortTiles(values);
          values[9] = this.hand[k].value;
          values = sortTiles(values);
          if ((!isRun(values)) && (!isGroup(values)))
            rightWeight = 0;
        }
        // The heavier side wins and ties go left. Example: left 4, 8, 12 (weight 2 + 3 + 4 = 9)
        // and loose 16 forming a run joins the left group when the right side scores 0.
        if (leftWeight < rightWeight) {
          this.hand[k].group = this.hand[(k + 1)].group;
        } else if (leftWeight > 0) {
          this.hand[k].group = this.hand[(k - 1)].group;
        }
      }
    }
    // Once three melds are made or proposed, the centre command becomes lay down.
    if (this.meldCounter + (this.meldTier - 3) == 3)
      this.middleItem = this.layDownItem;
  }

  /**
   * Clears auto groups up to the first taken-meld tile. meldTier drops once each time the group id
   * changes, which undoes one rebalanceSlots increment per contiguous group.
   */
  private void clearRuns()
  {
    byte group = 0;
    for (int i = 0; i < 10; i++) {
      if (isInMeld(this.hand[i].group)) break;
      if ((this.hand[i].group != 0) && (group != this.hand[i].group)) {
        group = this.hand[i].group;
        this.meldTier -= 1;
      }
      this.hand[i].group = 0;
    }
  }

  /**
   * Tells whether group belongs to a taken meld. Slots fill left to right, so the first slot with
   * group 0 ends the search, and group 0 never counts.
   */
  private boolean isInMeld(int group)
  {
    for (int i = 0; i < 3; i++) {
      if (this.meldSlots[i].group == 0)
        return false;
      if (this.meldSlots[i].group == group)
        return true;
    }
    return false;
  }

  /**
   * layoutTable runs before resetRoom because resetRoom reads origin. The dealt tiles start face
   * down at the bottom-right corner, are sorted, auto-grouped and then eased into their slots.
   */
  public final void onDeal(byte seconds, Vector cards, int turnId, int fromId) {
    super.onTurn(turnId, seconds);
    layoutTable();
    resetRoom();
    RoomScreen.clockMillis = MainGame.currentSeconds();
    this.activeId = turnId;
    this.discarderId = this.activeId;
    RoomScreen.turnSeconds = seconds;
    this.fromId = fromId;
    RoomScreen.playing = true;
    RoomScreen.exiting = false;
    int size = cards.size();
    for (int i = 0; i < size; i++) {
      Tile source = (Tile)cards.elementAt(i);
      this.hand[i] = new Tile(source.value, true);
      this.hand[i].x = MainGame.screenWidth;
      this.hand[i].y = MainGame.screenHeight;
      this.hand[i].faceDown = true;
    }
    this.hand = sortTileArray(this.hand);
    rebalanceSlots();
    if (this.activeId != GameMidlet.player.id)
      hideCommands();
    resetPositions();
    layoutHand(false);
  }

  /**
   * Discards exactly one raised tile. A grouped tile must pass canRemoveTile, which may regroup
   * the rest of its group.
   */
  public final void playMove() {
    cancelSelection();
    super.playMove();
    putBackLifted();
    int raisedCount = 0;
    int raisedSlot = -1;
    for (int k = 0; k < 10; k++) {
      if (this.slotState[k] == 0) {
        raisedCount++;
        raisedSlot = k;
      }
    }

    if (raisedCount > 1)
    {
      MainGame.showMessage(Strings.tooManySelected); return; }
    if (raisedSlot == -1)
    {
      MainGame.showMessage(Strings.nothingSelected); return; }
    boolean allowed = true;
    if ((this.hand[raisedSlot].group != 0) && 
      (!canRemoveTile(raisedSlot))) {
      MainGame.showMessage(Strings.cannotDiscard);

      allowed = false;
    }

    if (!allowed) {
      return;
    }
    hideCommands();
    RoomScreen.setIdleState();

    PacketWriter.getInstance().sendIntCode(this.hand[raisedSlot].value);
  }

  /**
   * A discardValue of -1 means the take was refused. Otherwise the tile starts animating from the
   * giver's seat toward the target, and tick finishes the move.
   */
  public final void onDiscard(int nextId, int discarderId, int discardValue, byte depth)
  {
    if (discardValue == -1) {
      offerDiscard();
      MainGame.showMessage(Strings.takeRejected);
      return;
    }
    if (nextId == GameMidlet.player.id) {
      cancelSelection();
    }
    hideCommands();
    RoomScreen.clockMillis = MainGame.currentSeconds();
    int index;
    if ((index = RoomScreen.indexOfPlayer(discarderId)) == -1) return;
    this.floatPos.x = RoomScreen.slotPositions[RoomScreen.seatOrder[index]].x;
    // The local player's own discard starts from the cursor slot instead of the seat position.
    if (discarderId == GameMidlet.player.id)
      this.floatPos.x = (this.origin.x + this.cursor * tileSpacing);
    if (nextId == GameMidlet.player.id)
    {
      // The pile array has four entries, so this test passes whenever the local pile still has a
      // null slot; then take-or-draw is offered and the hand regrouped.
      if ((findEmptySlot(this.discards[RoomScreen.localSeat]) != -1) && (findEmptySlot(this.discards[RoomScreen.localSeat]) <= 3))
      {
        offerEatOrDraw();
      }
      clearRuns();
      rebalanceSlots();
    }
    this.floatPos.y = RoomScreen.slotPositions[RoomScreen.seatOrder[index]].y;
    this.discardValue = discardValue;
    this.activeId = nextId;
    this.discarderId = discarderId;
    // depth from the server tells tick which pile slot the tile lands in.
    this.discardDepths[index] = depth;
    this.discardFlying = true;
    this.discardCounts[index] += 1;
  }

  public final void onTurn(int turnId, int fromId) {
    if (RoomScreen.indexOfPlayer(turnId) == -1) return;
    this.fromId = fromId;
    // Take-or-draw is offered only when the turn moves to the local player from someone else, so a
    // repeated notice doesn't reset the commands.
    if ((turnId == GameMidlet.player.id) && (this.activeId != turnId))
    {
      offerEatOrDraw();
      layoutHand(false);
    }
    this.activeId = turnId;
    RoomScreen.clockMillis = MainGame.currentSeconds();
  }

  private void resetSlotState() {
    for (int i = 0; i < this.slotState.length; i++)
      this.slotState[i] = -1;
  }

  /**
   * Tiles in a rejected request are ignored. laidCounts is recounted from scratch afterwards.
   */
  public final void onMeldsLaid(boolean accepted, int[] tiles, boolean finished, int playerId)
  {
    int seatIndex = RoomScreen.indexOfPlayer(playerId);

    if (!accepted) {
      MainGame.showMessage(Strings.meldRejected); return; }
    if (playerId == GameMidlet.player.id) {
      cancelSelection();
    }

    resetSlotState();
    this.finished = finished;

    // melds on the table are separated by -1; find where the new one starts
    int start = 1;
    // Example: a row 4, 8, 12, -1, -1 sets start 0 at each tile, 1 at the first -1 and 4 at the
    // second, so the new meld starts after one separator. An empty row gives 0.
    for (int i = 0; i < this.laidMelds[seatIndex].length; i++)
      if (this.laidMelds[seatIndex][i] == -1) {
        if (start == 1) {
          start = i;
          break;
        }
        start = 1;
      }
      else {
        start = 0;
      }
    // Entries are copied from start on, skipping -1 values in tiles.
    for (int i = start; i < tiles.length; i++) {
      if (tiles[(i - start)] != -1) {
        this.laidMelds[seatIndex][i] = tiles[(i - start)];
      }
    }

    if (GameMidlet.player.id == playerId) {
      this.placing = true;
      // prune tiles from hand that were melded
      for (int i = 0; i < 10; i++) {
        // Every hand slot whose value appears in the laid tiles is cleared. The hand is then
        // sorted to close the gaps and the cursor is moved back if it points at an empty slot.
        for (int j = 0; j < tiles.length; j++) {
          if (this.hand[i].value == tiles[j]) {
            clearSlot(i);
            break;
          }
        }
      }

      offerDiscard();
      this.hand = sortTileArray(this.hand);
      if (this.hand[this.cursor].value == -1) {
        this.cursor = (findFreeSlot() - 1);
      }

      layoutHand(false);
    }
    if (this.finished) {
      this.spectating = true;
      showWaiting();
    }

    this.laidCounts[seatIndex] = 0;
    for (int i = 0; i < this.laidMelds[seatIndex].length; i++)
      if (this.laidMelds[seatIndex][i] != -1) {
        this.laidCounts[seatIndex] += 1;
      }
  }

  /**
   * The winner is the first seat with the lowest score from 0 to 999; negative scores never win.
   * The revealed hands array comes from the caller and replaces the old one.
   */
  public final void applyResults(int[] scores, int[][] hands) {
    cancelSelection();
    int lowest = 1000;
    for (int j = 0; j < 4; j++) {
      if ((scores[j] >= 0) && (scores[j] < lowest)) {
        lowest = scores[j];
        this.winnerSeat = j;
      }
      this.results[j] = scores[j];
    }

    this.shownHands = hands;
    for (int j = 0; j < 4; j++) {
      this.shownCounts[j] = (byte)findEmptyIndex(hands[j]);
    }

    this.spectating = true;
    RoomScreen.exiting = true;
    showWaiting();
    for (int j = 0; j < 4; j++) {
      Creature player;
      if (((player = (Creature)RoomScreen.players.elementAt(j)) != null) && (player.id != -1) && (this.results[j] != -1))
      {
        if (this.results[j] == -2) {
          RoomScreen.showChat(player.id, Strings.chatNoResult);
        } else if (j == this.winnerSeat)
          RoomScreen.showChat(player.id, Strings.chatWinner);
        else
          RoomScreen.showChat(player.id, Strings.chatLoser);
        player.selected = false;
      }
    }
    GameMidlet.player.selected = false;
    layoutHand(false);
  }

  /**
   * The local seat wins unless the screen is still waiting.
   */
  public final void onInstantWin() {
    this.spectating = true;
    showWaiting();
    if (!RoomScreen.waiting)
    {
      this.winnerSeat = RoomScreen.localSeat;

      RoomScreen.showChat(((Creature)RoomScreen.players.elementAt(this.winnerSeat)).id, Strings.chatWinner);
    }
    RoomScreen.playing = true;
  }

  public final void onWinByEating(int winnerId) {
    this.spectating = true;
    showWaiting();
    this.winnerSeat = winnerId;
    this.finished = true;
    RoomScreen.showChat(this.winnerSeat, Strings.chatWinByDiscard);
    RoomScreen.showChat(this.discarderId, Strings.chatLoseByDiscard);
  }

  /**
   * Tells whether the tile at index may leave its group, and regroups other tiles as a side
   * effect. Raised slots don't count as remaining members. Outside a taken meld the answer is
   * always true; if the others no longer form a meld, the whole group is ungrouped.
   */
  private boolean canRemoveTile(int index) {

    int meld = -1;
    for (int i = 0; i < 3; i++) {

      if ((this.meldSlots[i].group != 0) && (this.meldSlots[i].group == this.hand[index].group)) {
        meld = i;

        break;
      }
    }
    if (meld == -1) {
      if (this.hand[index].group != 0) {

        int[] values = new int[10];

        for (int i = 0; i < 10; i++) {
          if ((this.hand[i].group != this.hand[index].group) || (this.slotState[i] != -1) || (i == index))
          {
            values[i] = -1;
          }
          else
          {
            values[i] = this.hand[i].value;
          }

        }

        values = sortTiles(values);
        if ((!isRun(values)) && (!isGroup(values))) {
          for (int i = 0; i < 10; i++) {
            if ((i != index) &&
              (this.hand[i].group == this.hand[index].group))
              this.hand[i].group = 0;
          }
          this.hand[index].group = 0;
          return true;
        }

        return true;
      }
      return true;
    }

    int[] values = new int[10];
    for (int i = 0; i < 10; i++) {
      if ((this.hand[i].group == this.meldSlots[meld].group) && (this.slotState[i] == -1) && (i != index))
        values[i] = this.hand[i].value;
      else {
        values[i] = -1;
      }

    }

    values = sortTiles(values);
    int anchorPos = -1;
    // stretch is the last index of the leading chain in which each step keeps the rank or goes up
    // one rank in the same suit. Example: 4, 8, 12, 20 with taken value 12 gives stretch 2 and
    // anchorPos 2, so 20 becomes ungrouped and the result is true.
    int stretch = 0;
    for (int i = 0; i < 10; i++) {
      if (values[i] == this.meldSlots[meld].value)
        anchorPos = i;
    }
    // length of the leading run or group
    for (int i = 0; (i < 9) && (values[(i + 1)] != -1) && ((values[(i + 1)] / 4 == values[i] / 4) || (values[(i + 1)] / 4 - values[i] / 4 == 1) && (values[i] % 4 == values[(i + 1)] % 4)); i++) {
      stretch = i + 1;
    }

    // Refused when the taken tile lies past a chain of three or more, since that tile would be
    // left outside the meld.
    if ((anchorPos > stretch) && (stretch > 1))
      return false;
    if (stretch > 1) {
      for (int i = stretch + 1; i < 10; i++) {
        for (int j = 0; j < 10; j++) {
          if (values[i] == this.hand[j].value)
            this.hand[j].group = 0;
        }
      }
      return true;
    }
    // With a chain under three, the leading one or two tiles are split off. The removal is allowed
    // only if the remainder is still a meld, and then those leading tiles become ungrouped.
    int[] head = new int[3];
    for (int i = 0; i < 3; i++) {
      head[i] = -1;
    }
    for (int i = 0; i <= stretch; i++) {
      head[i] = values[i];
      values[i] = -1;
    }
    int[] rest = sortTiles(values);
    if ((isRun(rest)) || (isGroup(rest))) {
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 10; j++) {
          if (head[i] == this.hand[j].value)
            this.hand[j].group = 0;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * On acceptance, the taken board tile moves from fromId to discarderId and becomes a new meld
   * with id meldCounter in the local hand.
   */
  public final void onEatResult(boolean accepted, int count, int nextFromId, byte depth)
  {
    int activeIndex;
    if ((activeIndex = RoomScreen.indexOfPlayer(this.activeId)) == -1) return;
    if (this.activeId == GameMidlet.player.id) {
      cancelSelection();
    }
    int i;
    if (accepted) {
      this.returning = true;
      this.returnTile = new Tile((byte)this.discardValue, true);
      i = RoomScreen.indexOfPlayer(this.discarderId);
      // A seat that has left gives no start point: the card is not flown.
      this.returning = i != -1;
      // The returning tile starts at the discarder's seat position.
      if (this.returning) {
      this.returnTile.x = RoomScreen.slotPositions[RoomScreen.seatOrder[i]].x;
      this.returnTile.y = RoomScreen.slotPositions[RoomScreen.seatOrder[i]].y;
      }
      if ((i = RoomScreen.indexOfPlayer(this.discarderId)) != -1) {
        int fromIndex = RoomScreen.indexOfPlayer(this.fromId);
        if (i != fromIndex) {
          // The top tile of the giver's pile moves to the receiver's pile at its depth, unless
          // both are the same seat. Then the giver's slot is cleared and both counts are synced to
          // the depths.
          this.discards[i][this.discardDepths[i]] = this.discards[fromIndex][this.discardDepths[fromIndex]];
        }
        this.discards[fromIndex][this.discardDepths[fromIndex]] = null;
        this.fromId = nextFromId;
        this.discardDepths[fromIndex] = depth;
        this.discardCounts[activeIndex] = this.discardDepths[activeIndex];
        this.discardCounts[fromIndex] = this.discardDepths[fromIndex];
      }
      this.eatenCounts[activeIndex] += 1;
      if (this.activeId == GameMidlet.player.id) {
        this.meldCounter += 1;
        // Three tiles in the local pile lead to lay down, otherwise to discard.
        if (findEmptySlot(this.discards[RoomScreen.localSeat]) == 3) {
          offerLayDown();
        } else
          offerDiscard();
        // Tiles sent in eatValues move to the end of the hand under the new meld id. Iterating
        // from count - 1 keeps their order.
        for (i = count - 1; i >= 0; i--) {
          for (int k = 0; k < 10; k++)
            if (this.hand[k].value == this.eatValues[i]) {
              this.hand[k].group = (byte)this.meldCounter;
              this.hand[findFreeSlot()] = this.hand[k];
              removeAt(k);
            }
        }
        // The taken tile is appended with the same meld id and stored in the first empty meld
        // slot; that slot's group then marks the meld for isInMeld.
        i = findFreeSlot();
        this.hand[i] = new Tile((byte)this.discardValue, true);
        this.hand[i].group = (byte)this.meldCounter;
        for (int k = 0; k < 3; k++) {
          if (this.meldSlots[k].value == -1) {
            this.meldSlots[k] = this.hand[i];
            break;
          }
        }
        clearRuns();
        rebalanceSlots();
      }
      // The taken value is also appended to the active seat's taken list for drawing.
      this.eatenCards[activeIndex][findEmptyIndex(this.eatenCards[activeIndex])] = this.discardValue;
      resetSlotState();
    } else if (this.activeId == GameMidlet.player.id) {
      MainGame.showMessage(Strings.invalidMeld);

      offerEatOrDraw();
    }
    if ((GameMidlet.player.id == this.activeId) || (GameMidlet.player.id == this.discarderId))
    {
      layoutHand(false);
    }
  }

  /**
   * The packet carries only its type byte. An exception from startPacket is ignored and send is
   * still called.
   */
  private void requestDraw()
  {
    cancelSelection();
    putBackLifted();
    hideCommands();
    RoomScreen.setIdleState();

    PacketWriter writer = PacketWriter.getInstance();
    try
    {
      writer.startPacket((byte)63);
    }
    catch (Exception e)
    {
    }
    writer.send();
  }

  /**
   * The drawn tile's slot is the first empty slot, or the first taken-meld tile, where the rest is
   * shifted right, so drawn tiles always land before taken melds.
   */
  public final void onDrawn(int value) {
    cancelSelection();
    int slot = -1;

    for (int i = 0; i < 10; i++) {
      if (this.hand[i].value == -1) {
        slot = i;
        break;
      }
      if (isInMeld(this.hand[i].group))
      {
        for (int k = 9; k > i; k--) {
          this.hand[k] = this.hand[(k - 1)];
        }
        slot = i;
        break;
      }
    }

    this.dropSlot = slot;
    this.dropping = true;
    this.droppingTile = new Tile((byte)value, true);
  }

  /**
   * Once the server accepts, the active player's hand loses the added tile, and the active seat's
   * laid melds are searched for the first meld that the value extends.
   */
  public final void onCardAdded(boolean accepted, byte value)
  {
    int activeIndex;
    if ((activeIndex = RoomScreen.indexOfPlayer(this.activeId)) == -1) return;
    if (this.activeId == GameMidlet.player.id) {
      cancelSelection();
    }
    if (accepted)
    {
      if (GameMidlet.player.id == this.activeId) {
        for (int i = 0; i < 10; i++) {
          if (this.hand[i].value == -1) {
            break;
          }
          if (value == this.hand[i].value) {
            clearSlot(i);

            break;
          }
        }

        layoutHand(false);
      }

      int count = 0;
      int[] candidate = new int[6];
      for (int k = 0; k < 6; k++) {
        candidate[k] = -1;
      }
      for (int k = 0; k < this.laidMelds[activeIndex].length; k++)
        if (this.laidMelds[activeIndex][k] == -1) {
          count = 0;
          candidate[5] = value;
          candidate = sortTiles(candidate);
          if ((isRun(candidate)) || (isGroup(candidate))) {
            // The row shifts right from the separator to make room, and the twelfth entry is
            // dropped. Example: 4, 8, 12, -1 plus 16 becomes 4, 8, 12, 16, -1.
            for (int m = 11; m > k; m--) {
              if (m - 1 >= 0)
              {
                this.laidMelds[activeIndex][m] = this.laidMelds[activeIndex][(m - 1)];
              }
            }
            this.laidMelds[activeIndex][k] = value;
            // The card goes into one meld only.
            break;
          }
          for (int m = 0; m < 6; m++)
            candidate[m] = -1;
        }
        else {
          candidate[count] = this.laidMelds[activeIndex][k];
          count++;
        }
    }
  }

  /**
   * While a tile is lifted the cursor slot is its gap, not free space. Example: gap at 3 and tiles
   * in 0 to 2 and 4 to 5 return 6.
   */
  private int findFreeSlot() {
    for (int i = 0; i < 10; i++)
      if (((this.selectedTile.value == -1) || (i != this.cursor)) && (this.hand[i].value == -1))
        return i;
    return -1;
  }

  private static int findEmptySlot(Tile[] tiles) {
    for (int i = 0; i < tiles.length; i++)
      if (tiles[i] == null)
        return i;
    return -1;
  }

  private static int findEmptyIndex(int[] values) {
    for (int i = 0; i < values.length; i++)
      if (values[i] == -1)
        return i;
    return -1;
  }

  public final void enterRoom(byte room, byte table, int owner, int stake, Vector roomPlayers)
  {
    super.enterRoom(room, table, owner, stake, roomPlayers);
    GameMidlet.player.selected = false;
    RoomScreen.countdown = 0;
  }

  /**
   * Sorts ascending in place with -1 values moved to the end and returns the same array. Example:
   * 12, -1, 4 becomes 4, 12, -1.
   */
  private static int[] sortTiles(int[] values) {
    for (int i = 0; i < values.length - 1; i++) {
      for (int j = i + 1; j < values.length; j++) {
        int held;
        if ((values[j] != -1) && (((held = values[i]) > values[j]) || (held == -1))) {
          values[i] = values[j];
          values[j] = held;
        }
      }
    }

    return values;
  }

  private static Tile[] sortTileArray(Tile[] tiles) {
    for (int i = 0; i < tiles.length - 1; i++) {
      for (int j = i + 1; j < tiles.length; j++) {
        Tile swap;
        if ((tiles[j].value != -1) && ((tiles[i].value > tiles[j].value) || (tiles[i].value == -1))) {
          swap = tiles[i];
          tiles[i] = tiles[j];
          tiles[j] = swap;
        }
      }
    }

    return tiles;
  }

  // three or more tiles of one suit (value % 4) with consecutive ranks (value / 4)
  private boolean isRun(int[] values) {
    // Sorting happens on the caller's array. Example: 4, 8, 12 are ranks 1, 2 and 3 in suit 0, two
    // steps, so true; 4, 8 has one step and is false.
    values = sortTiles(values);
    int steps = 0;
    for (int j = 0; (j < values.length - 1) && (values[(j + 1)] != -1); j++) {
      if ((values[j] - values[(j + 1)] == 0) || (values[(j + 1)] / 4 - values[j] / 4 != 1) || (values[j] % 4 - values[(j + 1)] % 4 != 0))
      {
        return false;
      }
      steps++;
    }

    if (steps > 1) {
      return true;
    }
    return false;
  }

  // three or more distinct tiles of the same rank
  private boolean isGroup(int[] values) {
    // Example: 4, 5, 6 share rank 1 with suits 0, 1 and 2, two steps, so true; a repeated value
    // fails at once.
    values = sortTiles(values);
    int steps = 0;
    for (int j = 0; (j < values.length - 1) && (values[(j + 1)] != -1); j++) {
      if ((values[j] / 4 - values[(j + 1)] / 4 != 0) || (values[j] - values[(j + 1)] == 0))
      {
        return false;
      }
      steps++;
    }

    if (steps > 1) {
      return true;
    }
    return false;
  }

  /**
   * Rebuilds the table while waiting: piles and taken tiles come from the server, and the local
   * seat's rows are then emptied. Compact spacing is fixed for ten tiles.
   */
  public final void restoreBoard(int seconds, int turnId, int targetId, int[][] piles, int[][] eaten, int fromId)
  {
    resetRoom();
    RoomScreen.waiting = true;
    RoomScreen.clockMillis = MainGame.currentSeconds();
    // Every board position is copied. The local seat's board data is then cleared, because the
    // hand is restored separately.
    for (int j = 0; j < piles.length; j++)
      for (int i = 0; i < piles[j].length; i++)
        if (piles[j][i] != -1) {
          this.discards[j][i] = new Tile((byte)piles[j][i], true);
        }
    // The caller's array is kept by reference, so clearing the local row below also writes into
    // it.
    this.eatenCards = eaten;
    RoomScreen.turnSeconds = seconds;
    this.activeId = turnId;
    this.discarderId = targetId;
    this.fromId = fromId;
    RoomScreen.playing = true;
    // Example: with local seat 1, row 1 of discards is emptied.
    for (int j = 0; j < 4; j++) {
      this.discards[RoomScreen.localSeat][j] = null;
    }
    for (int j = 0; j < 3; j++) {
      this.eatenCards[RoomScreen.localSeat][j] = -1;
    }
    for (int j = 0; j < this.laidMelds[RoomScreen.localSeat].length; j++) {
      this.laidMelds[RoomScreen.localSeat][j] = -1;
    }
    for (int j = 0; j < this.shownHands[RoomScreen.localSeat].length; j++) {
      this.shownHands[RoomScreen.localSeat][j] = -1;
    }

    resetPositions();
    GameScreen.buildBoardImage();
    if (MainGame.compactMode)
    {
      if ((tileSpacing = (MainGame.screenWidth - RoomScreen.slotWidth / 2) / 10) > RoomScreen.slotWidth / 3 << 1)
        tileSpacing = RoomScreen.slotWidth / 3 << 1;
    }
  }
}
