/*
 * Runs a six-slot betting table on top of RoomScreen. It lays out a 3-by-2 grid of slots and lets
 * each non-owner player tap up to six chips onto slots, then pick two slots that go to the server
 * in one packet. Server callbacks (startTurn, onPlayerChosen, onPlayerBets, queueMove,
 * onDiceRolled, applyScores, resetRoom) change the shared round state, such as betsDone,
 * playerBets, diceFaces and the slot selection, and they set the RoomScreen playing, waiting and
 * exiting flags. Each frame, tick advances the countdown, label animations, dice and score
 * particles, update reads touch and keys, and paint/paintScene draw them. startTurn sets playing
 * and rebuilds bettors, so betting input is accepted only after it runs.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class BauCuaScreen extends RoomScreen {
    
        /**
         * Lazily created singleton, built by getInstance on first use and returned unchanged
         * afterwards.
         */
        public static BauCuaScreen instance;
    
        /**
         * CounterLabel objects, one per slot, showing the local player's own chip counts. placeBet
         * rebuilds them on every tap and sendPick clears them.
         */
        private Vector effects = new Vector();
        /**
         * Animation labels showing one player's count on a slot. Each label's slotIndex and state
         * hold the slot it belongs to.
         */
        private Vector animations = new Vector();
        /**
         * Player indices of everyone except the owner, stored as decimal strings. A player's
         * position in this list picks their icon row through indexToFrame.
         */
        private Vector bettors = new Vector();
        /**
         * Dice sprites, filled once by showDice. While it is non-empty the countdown and cursor
         * are hidden.
         */
        private Vector dice = new Vector();
        /**
         * The six Slot objects in index order. Each Slot's count is the local player's chip total
         * on it, and sendPick sends these counts.
         */
        private Vector slots = new Vector();
    
        /**
         * Command id 7, which onCommand routes to sendConfirm.
         */
        private Command2 selectButton;
        /**
         * Command id 8, which onCommand routes to a full reset of the round. applyScores installs
         * it as the middle command.
         */
        private Command2 resetButton;
    
        /**
         * Top-left corner of the slot grid, set by layoutSquares and reused by paintScene to find
         * each slot's rectangle.
         */
        private int gridX;
        private int gridY;
    
        /**
         * First slot chosen during the pick phase, or -1 for none. It is painted as a blinking
         * fill.
         */
        private byte selectedSlot = -1;
        /**
         * Second slot chosen during the pick phase, or -1. Setting it triggers sendMove.
         */
        private byte secondSlot = -1;
    
        /**
         * Slot under the pointer or key cursor, kept in 0..5 by the wrapping in update.
         */
        private byte cursor;
        /**
         * moveFrom, moveTo and movePlayer are set by queueMove and read by tick to slide a
         * player's label from one slot to another. movePlayer also selects whose labels
         * showPlayerBets draws.
         */
        private byte moveFrom;
        private byte moveTo;
        private byte movePlayer;
        /**
         * Counts taps during betting. placeBet runs only while it is below 6, but the counter
         * keeps growing past that.
         */
        private byte pickCount;
    
        /**
         * Size of one icon cell in the animation label strip, set in the constructor from the
         * screen width.
         */
        public static int cellWidth;
        public static int cellHeight;
    
        /**
         * Per-player flag that the player's bets have been recorded. While the local player's
         * entry is true, update ignores that player's input.
         */
        private boolean[] betsDone = new boolean[6];
        /**
         * Chip counts per player row (5) and slot (6), read when the labels are built. clearRound
         * zeroes it.
         */
        public byte[][] playerBets = new byte[5][6];
        /**
         * Die faces for the round, with -1 meaning unknown. onDiceRolled replaces the whole array.
         */
        private byte[] diceFaces = new byte[3];
        /**
         * Seconds given to a chosen player's turn. onPlayerChosen copies it into the shared
         * countdown.
         */
        public byte roundSeconds;
        /**
         * Frames since the start notice became active, capped at 100. The notice is drawn only for
         * its first 50 frames.
         */
        private byte messageTimer = 0;
        /**
         * Progress of the local player's turn as tick reads it. 0 means bets not sent yet, 1 means
         * bets sent, 2 means chosen to pick slots, and 3 means confirm sent or a move queued. tick
         * acts only on 0 and 2.
         */
        private byte turnStep;
    
        /**
         * False while placing chips and true after the local player is chosen. It switches taps
         * from adding chips to selecting two slots.
         */
        private boolean pickPhase;
        /**
         * True from queueMove until tick has moved the labels of moveFrom and placed a fresh label
         * on moveTo. While it is true, sendMove does nothing.
         */
        private boolean hasPendingMove;
        private boolean introShown;
        /**
         * Set by applyScores. tick then pins each die sprite to its face in diceFaces.
         */
        private boolean diceStopped;
    
        /**
         * While true, touch input in update is ignored. It is set when bets or a move are sent, or
         * when the countdown runs out.
         */
        public boolean busy;
    
        /**
         * Per-seat score deltas from applyScores, or null outside a scored round.
         */
        private int[] scores;
    
        private Image pointerImage;
    
        /**
         * Size of one slot image, shared by every instance and set in the constructor.
         */
        private static int slotWidth;
        private static int slotHeight;
    
        /**
         * Five seat anchor points, indexed by RoomScreen.seatOrder values in resetPositions.
         */
        private static Point[] hotspots;
        /**
         * Particle objects that float a "+amount" label from one seat to another.
         */
        private Vector flyers = new Vector();
    
        /**
         * Command id 9. In betting it sends the chips, and in the pick phase it clears the first
         * selection.
         */
        private Command2 doneButton;
    
        public static RoomScreen getInstance() {
            if (instance == null) {
                return instance = new BauCuaScreen();
            }
            return instance;
        }
    
        @Override
        public final void onEnter() {
            layoutSlots();
            super.onEnter();
        }
    
        /**
         * This clears the per-round state: the dice faces become -1, no bets are done, and every
         * table count is 0.
         */
        private final void clearRound() {
            int slot;
            int size = diceFaces.length;
            for (slot = 0; slot < size; ++slot) {
                diceFaces[slot] = -1;
            }
            size = betsDone.length;
            for (slot = 0; slot < size; ++slot) {
                betsDone[slot] = false;
            }
            // The size variable is reused here as the player row index over all five rows of
            // playerBets.
            for (size = 0; size < playerBets.length; size++) {
                byte[] tableData;
                for (int column = 0; column < (tableData = playerBets[size]).length; column++) {
                    tableData[column] = 0;
                }
            }
        }
    
        /**
         * The order matters. The slot and cell sizes must be set before layoutSquares, because on
         * first construction the static sizes are still 0, and with zero sizes all six slots would
         * collapse onto the grid corner.
         */
        public BauCuaScreen() {
            ImageBundle.init(Strings.imageNames);
            this.pointerImage = ImageBundle.loadImage("p");
            ImageBundle.releaseCurrent();
            this.clearRound();
            this.scores = null;
            this.layoutSlots();
            this.selectButton = new Command2(Strings.defaultLabel, 7);
            this.resetButton = new Command2(Strings.resetLabel, 8);
            this.doneButton = new Command2(Strings.defaultLabel, 9);
            // Example: a 240-pixel-wide screen at scale 2 gets 64-pixel slots and 23-pixel cells.
            // A 176-pixel screen gets 32-pixel slots and 12-pixel cells.
            if (MainGame.screenWidth > 200) {
                BauCuaScreen.cellHeight = 23;
                BauCuaScreen.cellWidth = 23;
                BauCuaScreen.slotHeight = 48;
                BauCuaScreen.slotWidth = 48;
                if (Screen.scale == 2) {
                    BauCuaScreen.slotHeight = 64;
                    BauCuaScreen.slotWidth = 64;
                }
            } else {
                BauCuaScreen.cellHeight = 12;
                BauCuaScreen.cellWidth = 12;
                BauCuaScreen.slotHeight = 32;
                BauCuaScreen.slotWidth = 32;
            }
            this.layoutSquares();
        }
    
        @Override
        public final void onCommand(int command) {
            switch (command) {
                case 7: {
                    this.sendConfirm();
                    break;
                }
                case 8: {
                    // Command 8 clears everything resetRound does, plus the flyers, scores and the
                    // exiting flag, leaving the table idle.
                    this.resetRound();
                    this.flyers.removeAllElements();
                    RoomScreen.exiting = false;
                    RoomScreen.playing = false;
                    RoomScreen.waiting = false;
                    this.activeId = -1;
                    this.scores = null;
                    this.effects.removeAllElements();
                    this.animations.removeAllElements();
                    this.selectedSlot = -1;
                    this.secondSlot = -1;
                    break;
                }
                case 9: {
                    if (!this.pickPhase) {
                        // Bets are sent only if this player's bets are not yet marked done.
                        // Setting turnStep to 1 first stops tick's timeout from sending them a
                        // second time.
                        if (!this.betsDone[RoomScreen.indexOfPlayer(GameMidlet.player.id)]) {
                            this.turnStep = 1;
                            this.sendPick();
                        }
                        break;
                    }
                    // In the pick phase this undoes the first selection and restores the select
                    // label and button that showRetryMenu replaced.
                    if (this.selectedSlot != -1) {
                        this.selectedSlot = -1;
                        this.middleItem.label = "Ch\u1ecdn";
                        this.rightCommand = this.selectButton;
                    }
                    break;
                }
                default:
                    break;
            }
            super.onCommand(command);
        }
    
        @Override
        public final void layoutSlots() {
            super.layoutSlots();
            if (MainGame.screenWidth > 150) {
                BauCuaScreen.hotspots = new Point[]{new Point(20 * Screen.scale, 50 + 30 * Screen.scale, 6), new Point(20 * Screen.scale, MainGame.footerY + 60, 6), new Point(MainGame.centerX, MainGame.bottomY - MainGame.buttonHeight - 10, 33), new Point((MainGame.screenWidth - 14 * Screen.scale), MainGame.footerY + 60, 10), new Point((MainGame.screenWidth - 14 * Screen.scale), 50 + 30 * Screen.scale, 10)};
            } else {
                BauCuaScreen.hotspots = new Point[]{new Point(20, 13, 6), new Point(20, MainGame.footerY - 5, 6), new Point(MainGame.centerX, MainGame.bottomY - MainGame.buttonHeight - 10, 33), new Point((MainGame.screenWidth - 14), MainGame.footerY - 5, 10), new Point((MainGame.screenWidth - 14), 13, 10)};
            }
        }
    
        /**
         * Amounts of 0 are ignored. Otherwise the flyer starts at seat from and steers toward seat
         * to. The y difference is negated before angleTo, the same convention tick uses when
         * re-aiming.
         */
        public final void spawnFlyer(byte from, byte to, int amount) {
            if (amount != 0) {
                Entity source = (Creature) RoomScreen.players.elementAt(from);
                Entity target = (Creature) RoomScreen.players.elementAt(to);
                Particle flyer = new Particle(source.x, source.y);
                flyer.hp = (short) amount;
                flyer.aux = MathUtil.random(3);
                flyer.speed = MathUtil.angleTo(target.x - source.x, -(target.y - source.y));
                flyer.activeFlag = (byte) MathUtil.randomRange(-1, 1);
                // activeFlag is -1, 0 or 1, so the start angle is the direct heading turned 90 degrees
                // either way, or left unchanged when activeFlag is 0.
                flyer.velocity = MathUtil.normalizeAngle(flyer.speed + flyer.activeFlag * 90);
                // start slightly off to the side so the flyer curves toward its target
                int offsetX = 10 * MathUtil.sin(flyer.velocity) >> 10;
                // Both products are shifted right by 10, so a sine of 1024 gives a 10-pixel
                // offset.
                int offsetY = -(10 * MathUtil.cos(flyer.velocity)) >> 10;
                flyer.targetX = (short) target.x;
                flyer.targetY = (short) target.y;
                flyer.x += offsetX;
                flyer.y += offsetY;
                // aux was given a random value above, but it is reset here, so every flyer
                // starts its timer cycle at 0.
                flyer.aux = 0;
                // life is used as the step length in pixels, 2 to 5 at first, and it grows by
                // 2 on each aligned tick in tick(). paint draws a flyer only while this is
                // non-negative.
                flyer.life = (byte) (MathUtil.random(4) + 2);
                // turnRate is the number of degrees turned per tick while steering, 8 to 12.
                flyer.turnRate = (short) (8 + MathUtil.random(5));
                this.flyers.addElement(flyer);
            }
        }
    
        /**
         * Clears the selection, turn flags, labels and dice, then the per-round arrays and every
         * slot count. It leaves bettors, flyers and scores alone, and callers clear those
         * themselves where needed.
         */
        private void resetRound() {
            this.selectedSlot = -1;
            this.secondSlot = -1;
            this.moveFrom = 0;
            this.moveTo = 0;
            this.movePlayer = 0;
            this.pickPhase = false;
            this.hasPendingMove = false;
            this.introShown = false;
            this.messageTimer = 0;
            this.busy = false;
            this.effects.removeAllElements();
            this.animations.removeAllElements();
            this.dice.removeAllElements();
            this.pickCount = 0;
            this.diceStopped = false;
            RoomScreen.playing = false;
            this.activeId = -1;
            this.turnStep = 0;
            RoomScreen.waiting = false;
            this.clearRound();
            int i = 0;
            while (i < this.slots.size()) {
                ((Slot) this.slots.elementAt(i)).count = 0;
                ++i;
            }
        }
    
        /**
         * Centres the grid. Example: width 240 with 48-pixel slots gives gridX 120 - 48 - 24 - 10
         * = 38, so the columns start at 38, 96 and 154 and end at 202, leaving 38 pixels on each
         * side. Vertically the grid's middle lands 8 pixels above the screen middle.
         */
        private void layoutSquares() {
            this.slots.removeAllElements();
            this.gridX = MainGame.screenWidth / 2 - BauCuaScreen.slotWidth - BauCuaScreen.slotWidth / 2 - 10;
            this.gridY = MainGame.screenHeight / 2 - BauCuaScreen.slotHeight - 12;
            int i = 0;
            while (i < 6) {
                Slot slot = new Slot();
                slot.index = i;
                // Slot i sits in column i%3 and row i/3. Slots 0 to 2 form the top row and slots 3
                // to 5 form the bottom row.
                slot.x = this.gridX + i % 3 * (BauCuaScreen.slotWidth + 10);
                // Rows are slotHeight + 8 apart and columns slotWidth + 10 apart. paintScene and
                // the cursor drawing use the same formula.
                slot.y = this.gridY + i / 3 * (BauCuaScreen.slotHeight + 8);
                this.slots.addElement(slot);
                ++i;
            }
        }
    
        /**
         * Does nothing if the dice already exist, so repeated calls never add more. Example on a
         * wide screen at scale 1 with width 240: left is 56 and the three dice sit at x 56, 120
         * and 184.
         */
        private void showDice() {
            int i;
            int left;
            if (this.dice.size() <= 0) {
                if (MainGame.screenWidth > 200) {
                    left = MainGame.screenWidth / 2 - 64 * Screen.scale;
                    i = 0;
                    while (i < 3) {
                        this.addDie(left + (i << 6) * Screen.scale, 10, i, i);
                        ++i;
                    }
                } else {
                    left = MainGame.screenWidth / 2 - 49;
                    i = 0;
                    while (i < 3) {
                        this.addDie(left + i * 49, 0, i, i);
                        ++i;
                    }
                }
            }
        }
    
        private void sendMove() {
            // No packet is sent while a queued move is still animating.
            if (!this.hasPendingMove) {
                RoomScreen.setIdleState();
                this.busy = true;
                Network network = Network.getInstance();
                Packet message = new Packet((byte) 65);
                try {
                    message.output.writeByte(RoomScreen.roomNumber);
                    message.output.writeByte(RoomScreen.tableNumber);
                    // The packet carries room, table, first slot and second slot, in that order. A
                    // write failure is swallowed and the packet is sent anyway.
                    message.output.writeByte(this.selectedSlot);
                    message.output.writeByte(this.secondSlot);
                } catch (Exception ex) {}
                network.connection.send(message);
                message.cleanup();
                // The local player now waits for the server. activeId -1 stops the name blinking.
                RoomScreen.waiting = true;
                this.activeId = -1;
            }
        }
    
        /**
         * Sends only the room and table numbers under packet type 49. Unlike sendMove, it does not
         * set busy.
         */
        private void sendConfirm() {
            RoomScreen.setIdleState();
            RoomScreen.waiting = true;
            Network network = Network.getInstance();
            Packet message = new Packet((byte) 49);
            try {
                message.output.writeByte(RoomScreen.roomNumber);
                message.output.writeByte(RoomScreen.tableNumber);
            } catch (Exception ex) {}
            network.connection.send(message);
            message.cleanup();
        }
    
        /**
         * Adds one chip to the slot under the cursor, then rebuilds one CounterLabel per slot at
         * that slot's centre. Example: a slot at x 38 with 48-pixel slots gets its label at x 62.
         * Every label uses the local player's icon frame.
         */
        private void placeBet() {
            int x;
            int y;
            Slot slot;
            // The six counts are drawn anew each time, in place of the last ones.
            this.effects.removeAllElements();
            ((slot = (Slot) this.slots.elementAt(this.cursor)).count)++;
            int i = 0;
            while (i < 6) {
                Slot square = (Slot) this.slots.elementAt(i);
                int index = BauCuaScreen.indexOfString(this.bettors, RoomScreen.indexOfPlayer(GameMidlet.player.id));
                x = square.x + BauCuaScreen.slotWidth / 2;
                y = square.y + BauCuaScreen.slotHeight / 2;
                int count = square.count;
                int frame = BauCuaScreen.indexToFrame(index);
                this.effects.addElement(new CounterLabel(x, y, count, frame));
                ++i;
            }
        }
    
        /**
         * Builds one label per slot for movePlayer with start equal to target, so each stays still
         * until tick retargets it. Labels with count 0 are kept but never drawn.
         */
        private void showPlayerBets() {
            int i = 0;
            while (i < 6) {
                Slot slot = (Slot) this.slots.elementAt(i);
                int index = BauCuaScreen.indexOfString(this.bettors, this.movePlayer);
                this.addAnimation(slot.x, slot.y, slot.x, slot.y, this.playerBets[this.movePlayer][i], BauCuaScreen.indexToFrame(index), i);
                ++i;
            }
        }
    
        private void drawDice(Graphics graphics) {
            if (this.dice.size() > 0) {
                int i = 0;
                while (i < this.dice.size()) {
                    ((AnimatedSprite) this.dice.elementAt(i)).draw(graphics);
                    ++i;
                }
            }
        }
    
        /**
         * This maps a position in bettors to a sprite frame row: 0 gives 3, 1 gives 0, 2 gives 1
         * and 3 gives 2. Any other value, including -1 for "not found", gives -1.
         */
        private static int indexToFrame(int position) {
            int frame = -1;
            switch (position) {
                case 0: {
                    frame = 3;
                    break;
                }
                case 1: {
                    frame = 0;
                    break;
                }
                case 2: {
                    frame = 1;
                    break;
                }
                case 3: {
                    frame = 2;
                    break;
                }
            }
            return frame;
        }
    
        private void addDie(int x, int y, int type, int frame) {
            this.dice.addElement(new AnimatedSprite(x, y, type, frame));
        }
    
        /**
         * The slotIndex argument becomes the label's slot reference, and paintScene uses it as the
         * state for placing the label and choosing its icon row.
         */
        private void addAnimation(int x, int y, int targetX, int targetY, int count, int frame, int slotIndex) {
            this.animations.addElement(new Animation(x, y, targetX, targetY, count, frame, slotIndex));
        }
    
        /**
         * The countdown and the active highlight always move to the chosen player. When that
         * player is the local one, the pick phase starts, its bets flag is cleared and turnStep
         * becomes 2, so a timeout sends a confirm.
         */
        public final void onPlayerChosen(byte playerIndex) {
            int index = RoomScreen.indexOfPlayer(GameMidlet.player.id);
            Actor actor = (Creature) RoomScreen.players.elementAt(playerIndex);
            if (index == playerIndex) {
                this.betsDone[index] = false;
                this.pickPhase = true;
                this.rightCommand = null;
                this.turnStep = 2;
                this.busy = false;
            }
            this.activeId = actor.id;
            RoomScreen.turnSeconds = this.roundSeconds;
            RoomScreen.clockMillis = MainGame.currentSeconds();
            // The start notice is switched on only once per round. messageTimer is not reset here,
            // so it is not shown again until resetRound or applyScores zeroes both.
            if (!this.introShown) {
                this.introShown = true;
            }
            // Only a non-owner local player gets the select commands, because the owner never
            // places chips.
            if (GameMidlet.player.id != RoomScreen.ownerId && index == playerIndex) {
                this.middleItem = playCommand;
                this.middleItem.label = "Ch\u1ecdn";
                this.rightCommand = this.selectButton;
            }
        }
    
        @Override
        public final void paint(Graphics graphics) {
            this.paintScene(graphics);
            MainGame.resetClip(graphics);
            int i = 0;
            while (i < this.flyers.size()) {
                Particle flyer = (Particle) this.flyers.elementAt(i);
                // A flyer whose life has gone negative is still ticked but not drawn.
                if (flyer.life >= 0) {
                    MainGame.font.drawString(graphics, new StringBuffer("+").append(flyer.hp).toString(), flyer.x, flyer.y, 2);
                }
                ++i;
            }
            super.paint(graphics);
        }
    
        @Override
        public final void paintScene(Graphics graphics) {
            super.paintScene(graphics);
            if (RoomScreen.playing || RoomScreen.waiting) {
                MainGame.resetClip(graphics);
                if (this.slots.size() > 0) {
                    int y;
                    int x;
                    Slot slot;
                    // The highlight fill is painted before the slot image in the same rectangle,
                    // so it shows only through transparent parts of that image. It is drawn on
                    // frames where frameCount % 20 is 11 to 19, which makes it blink.
                    if (this.selectedSlot != -1) {
                        // 16777215 is 0xFFFFFF, white, for the first selection.
                        graphics.setColor(16777215);
                        if (MainGame.frameCount % 20 > 10) {
                            x = this.gridX + this.selectedSlot % 3 * (BauCuaScreen.slotWidth + 10);
                            y = this.gridY + this.selectedSlot / 3 * (BauCuaScreen.slotHeight + 8);
                            graphics.fillRect(x, y, BauCuaScreen.slotWidth, BauCuaScreen.slotHeight);
                        }
                    }
                    if (this.secondSlot != -1) {
                        graphics.setColor(1112500);
                        if (MainGame.frameCount % 20 > 10) {
                            x = this.gridX + this.secondSlot % 3 * (BauCuaScreen.slotWidth + 10);
                            y = this.gridY + this.secondSlot / 3 * (BauCuaScreen.slotHeight + 8);
                            graphics.fillRect(x, y, BauCuaScreen.slotWidth, BauCuaScreen.slotHeight);
                        }
                    }
                    int i = 0;
                    while (i < this.slots.size()) {
                        slot = (Slot) this.slots.elementAt(i);
                        // Each slot image is the row slot.index of a vertical strip with rows
                        // slotHeight high. Nothing is drawn while the strip's state is -1.
                        if (Effects.get((short) (MainGame.screenWidth > 200 ? 872 : 873)).state != -1) {
                            graphics.drawRegion(Effects.get((short) (MainGame.screenWidth > 200 ? 872 : 873)).image, 0, slot.index * BauCuaScreen.slotHeight, BauCuaScreen.slotWidth, BauCuaScreen.slotHeight, 0, this.gridX + i % 3 * (BauCuaScreen.slotWidth + 10), this.gridY + i / 3 * (BauCuaScreen.slotHeight + 8), 0);
                        }
                        ++i;
                    }
                }
            }
            this.paintPlayers(graphics);
            if (RoomScreen.playing || RoomScreen.waiting) {
                MainGame.resetClip(graphics);
                int labelX;
                int remaining;
                int labelY;
                int iconId;
                Creature creature;
                int index;
                int i = 0;
                while (i < RoomScreen.players.size()) {
                    // Seats whose id is -1 are skipped, unless that id matches ownerId.
                    if ((creature = (Creature) RoomScreen.players.elementAt(i)).id == RoomScreen.ownerId || creature.id != -1) {
                        // The active player's money is hidden when frameCount % 10 is below 5, so
                        // it blinks.
                        if (this.activeId != creature.id || MainGame.frameCount % 10 >= 5) {
                            MainGame.smallFont.drawString(graphics, new StringBuffer(String.valueOf(creature.stats[0])).append(Strings.nameSeparator).toString(), creature.x, creature.y + 5, 2);
                        }
                        // Only players found in bettors get an icon. Its 12-pixel row comes from
                        // their bettors position.
                        if ((index = BauCuaScreen.indexOfString(this.bettors, RoomScreen.indexOfPlayer(creature.id))) != -1 && Effects.get((short) 871).state != -1) {
                            graphics.drawRegion(Effects.get((short) 871).image, 0, BauCuaScreen.indexToFrame(index) * 12, 12, 12, 0, creature.x, creature.y + 5 + Screen.nameOffset, 17);
                        }
                    }
                    ++i;
                }
                if (RoomScreen.playing || RoomScreen.waiting) {
                    // The countdown shown is turnSeconds minus the elapsed seconds. It is hidden once it
                    // reaches 0, while exiting, or while the result dice are up.
                    if ((remaining = (int) (RoomScreen.turnSeconds - RoomScreen.deadline)) > 0 && !RoomScreen.exiting && this.dice.size() <= 0) {
                        MainGame.font.drawString(graphics, String.valueOf(remaining), MainGame.centerX, 10, 2);
                    }
                    if (this.introShown) {
                        // The timer counts frames drawn, not seconds.
                        if (this.messageTimer < 100) {
                            ++this.messageTimer;
                        } else {
                            this.messageTimer = 100;
                        }
                        if (this.messageTimer < 50) {
                            MainGame.noticeFont.drawString(graphics, "B\u1eaft \u0111\u1ea7u t\u1ea3", MainGame.centerX, this.gridY - 40, 2);
                        }
                    }
                }
                if (this.effects.size() > 0) {
                    i = 0;
                    while (i < this.effects.size()) {
                        CounterLabel counterLabel;
                        if ((counterLabel = (CounterLabel) this.effects.elementAt(i)).count > 0) {
                            counterLabel.paint(graphics);
                        }
                        ++i;
                    }
                }
                if (this.animations.size() > 0) {
                    i = 0;
                    while (i < this.animations.size()) {
                        Animation animation;
                        if ((animation = (Animation) this.animations.elementAt(i)).count > 0) {
                            if (!animation.finished) {
                                Font font = MainGame.font;
                                if (MainGame.screenWidth <= 200) {
                                    font = MainGame.smallFont;
                                }
                                if (MainGame.fontMode > 0) {
                                    font = MainGame.largeFont;
                                }
                                // Places the label within its slot by state. Example with 48-pixel
                                // slots and state 3: x offset is 12 + 1*48/2 = 36, and y offset is
                                // 12 + (1*48)/2 = 36.
                                labelX = animation.x + BauCuaScreen.slotWidth / 4 + animation.state % 2 * BauCuaScreen.slotWidth / 2;
                                labelY = animation.y + BauCuaScreen.slotHeight / 4 + animation.state / 2 * BauCuaScreen.slotHeight / 2;
                                iconId = (MainGame.screenWidth > 200) ? 870 : 871;
                                if (Effects.get((short) iconId).state != -1) {
                                    iconId = (MainGame.screenWidth > 200) ? 870 : 871;
                                    // The icon row is the label's state times cellHeight. Anchor 3
                                    // centres the icon on the label point.
                                    graphics.drawRegion(Effects.get((short) iconId).image, 0, animation.state * BauCuaScreen.cellHeight, BauCuaScreen.cellWidth, BauCuaScreen.cellHeight, 0, labelX, labelY, 3);
                                }
                                // Subtracting half the font height centres the number vertically
                                // on the icon.
                                font.drawString(graphics, String.valueOf(animation.count), labelX, labelY - font.getHeight() / 2, 2);
                            }
                        }
                        ++i;
                    }
                }
                // The pointer bobs by 5 to 8 pixels as frameCount % 4 cycles. The owner never sees
                // it.
                if (GameMidlet.player.id != RoomScreen.ownerId && RoomScreen.playing && this.dice.size() == 0) {
                    // The cursor grid is 3 columns by 2 rows with gaps of 10 px horizontally and 8
                    // px vertically, the same layout that layoutSquares uses.
                    graphics.drawImage(this.pointerImage, this.gridX + BauCuaScreen.slotWidth / 2 + cursor % 3 * (BauCuaScreen.slotWidth + 10), this.gridY + BauCuaScreen.slotHeight / 2 + cursor / 3 * (BauCuaScreen.slotHeight + 8) + MainGame.frameCount % 4 + 5, 3);
                }
                this.drawDice(graphics);
            }
        }
    
        /**
         * Sends all six slot counts, which hold the local player's chips, and then clears the
         * per-slot labels.
         */
        private void sendPick() {
            RoomScreen.setIdleState();
            this.busy = true;
            Network.getInstance().send(this.slots, RoomScreen.roomNumber, RoomScreen.tableNumber);
            this.effects.removeAllElements();
        }
    
        public final void update() {
            super.update();
            // Input is handled only for a non-owner whose bets are not yet marked done.
            if (!this.betsDone[RoomScreen.indexOfPlayer(GameMidlet.player.id)] && GameMidlet.player.id != RoomScreen.ownerId) {
                // Clearing pointerPressed consumes the tap, so one press acts only once. The hit
                // test includes the slot's edges.
                if (!this.busy && RoomScreen.playing && !RoomScreen.exiting && this.slots.size() > 0 && MainGame.pointerPressed) {
                    MainGame.pointerPressed = false;
                    int i = 0;
                    while (i < this.slots.size()) {
                        Slot slot;
                        if (MainGame.pointerX >= (slot = (Slot) this.slots.elementAt(i)).x && MainGame.pointerX <= slot.x + BauCuaScreen.slotWidth && MainGame.pointerY >= slot.y && MainGame.pointerY <= slot.y + BauCuaScreen.slotHeight) {
                            this.cursor = (byte) i;
                            // In betting, a tap moves the cursor and adds a chip (only the first
                            // six taps add chips). In the pick phase, the first tap selects a slot
                            // and the second sends both selections.
                            if (!this.pickPhase) {
                                if (!this.betsDone[RoomScreen.indexOfPlayer(GameMidlet.player.id)]) {
                                    if (this.pickCount < 6) {
                                        this.placeBet();
                                    }
                                    ++this.pickCount;
                                }
                                break;
                            }
                            if (this.secondSlot == -1) {
                                if (this.selectedSlot == -1) {
                                    this.selectedSlot = this.cursor;
                                    this.middleItem.label = "T\u1ea3";
                                    this.showRetryMenu();
                                    break;
                                }
                                this.secondSlot = this.cursor;
                                this.sendMove();
                            }
                            break;
                        }
                        ++i;
                    }
                }
                // Left and right wrap around all six slots. Example: left from 0 gives -1, which
                // becomes 5. Each of these returns, so only one key is handled per frame.
                if (MainGame.isKeyPressed(6)) {
                    ++this.cursor;
                    if (this.cursor > 5) {
                        this.cursor = 0;
                    }
                    return;
                }
                if (MainGame.isKeyPressed(4)) {
                    --this.cursor;
                    if (this.cursor < 0) {
                        this.cursor = 5;
                    }
                    return;
                }
                // Down works only from the top row (0 to 2) and up only from the bottom row (3 to
                // 5), so the cursor never leaves the grid.
                if (MainGame.isKeyPressed(8)) {
                    if (this.cursor / 3 < 1) {
                        this.cursor += 3;
                    }
                } else if (MainGame.isKeyPressed(2) && this.cursor > 2) {
                    cursor -= 3;
                }
            }
        }
    
        @Override
        protected final void toggleReady() {
            super.toggleReady();
            if (!RoomScreen.playing && !RoomScreen.waiting) {
                this.resetRound();
            }
        }
    
        /**
         * deadline is elapsed whole seconds, because clockMillis is set from
         * MainGame.currentSeconds and compared with the current time divided by 1000.
         */
        public final void tick() {
            Animation animation;
            Slot destination;
            Particle flyer;
            super.tick();
            if (RoomScreen.playing || RoomScreen.waiting) {
                RoomScreen.deadline = (int) (System.currentTimeMillis() / 1000L - RoomScreen.clockMillis);
                // When the countdown passes zero, a non-owner's step decides what is sent
                // automatically. Step 0 sends the bets and step 2 sends a confirm. The first check
                // moves step 0 to 1, so the second cannot also fire on the same tick.
                if (RoomScreen.playing && (!RoomScreen.exiting && !RoomScreen.waiting) && RoomScreen.turnSeconds - RoomScreen.deadline < 0L) {
                    this.busy = true;
                    if (GameMidlet.player.id != RoomScreen.ownerId) {
                        if (this.turnStep == 0) {
                            this.turnStep = 1;
                            this.sendPick();
                        }
                        if (this.turnStep == 2) {
                            this.turnStep = 3;
                            this.sendConfirm();
                        }
                    }
                }
                if (animations.size() > 0 && this.slots.size() > 0) {
                    int i = 0;
                    while (i < this.animations.size()) {
                        // Each axis moves half the remaining distance and snaps once the half
                        // rounds to 0. Example: going from 0 toward 10 gives 5, 7, 8, 9, 10.
                        if ((animation = (Animation) this.animations.elementAt(i)).x != animation.targetX) {
                            if (animation.targetX - animation.x >> 1 == 0) {
                                animation.x = animation.targetX;
                            } else {
                                animation.x += animation.targetX - animation.x >> 1;
                            }
                        }
                        if (animation.y != animation.targetY) {
                            if (animation.targetY - animation.y >> 1 == 0) {
                                animation.y = animation.targetY;
                            } else {
                                animation.y += animation.targetY - animation.y >> 1;
                            }
                        }
                        // Only labels that were set moving can finish, so the still labels from
                        // showPlayerBets stay until they are cleared.
                        if (animation.moving && animation.x == animation.targetX && animation.y == animation.targetY) {
                            animation.finished = true;
                        }
                        if (animation.finished) {
                            this.animations.removeElement(animation);
                            // When a moving label arrives, a still label with movePlayer's count
                            // is placed on the destination and the pending move ends.
                            if (this.hasPendingMove) {
                                destination = (Slot) this.slots.elementAt(this.moveTo);
                                int position = BauCuaScreen.indexOfString(this.bettors, this.movePlayer);
                                this.addAnimation(destination.x, destination.y, destination.x, destination.y, this.playerBets[this.movePlayer][this.moveTo], BauCuaScreen.indexToFrame(position), this.moveTo);
                                this.hasPendingMove = false;
                            }
                        }
                        ++i;
                    }
                    destination = (Slot) this.slots.elementAt(this.moveTo);
                    // Every label on moveFrom is retargeted to the destination. This runs after
                    // the stepping loop, so the slide starts on the next tick.
                    if (this.hasPendingMove) {
                        i = 0;
                        while (i < this.animations.size()) {
                            if ((animation = (Animation) this.animations.elementAt(i)).slotIndex == this.moveFrom) {
                                animation.targetX = destination.x;
                                animation.targetY = destination.y;
                                animation.moving = true;
                            }
                            ++i;
                        }
                    }
                }
                if (this.dice.size() > 0) {
                    int j = 0;
                    while (j < this.dice.size()) {
                        AnimatedSprite icon;
                        (icon = (AnimatedSprite) this.dice.elementAt(j)).update();
                        if (this.diceStopped) {
                            // The die index j doubles as the index into diceFaces, which assumes
                            // three dice and three faces.
                            icon.idleFrame = this.diceFaces[j];
                            icon.paused = true;
                        }
                        ++j;
                    }
                }
                int k = 0;
                while (k < this.flyers.size()) {
                    // steer toward the target until aligned, then speed up
                    final int targetAngle = MathUtil.angleTo((flyer = (Particle) this.flyers.elementAt(k)).targetX - flyer.x, -(flyer.targetY - flyer.y));
                    // A flyer turns by turnRate*activeFlag degrees until it is within 10 degrees of the
                    // target, then snaps onto it and speeds up. With activeFlag 0 it never turns, so it
                    // only snaps once it is already aligned.
                    if (MathUtil.abs(targetAngle - flyer.velocity) > 10) {
                        flyer.velocity -= flyer.turnRate * flyer.activeFlag;
                        flyer.velocity = MathUtil.normalizeAngle(flyer.velocity);
                    } else {
                        flyer.velocity = targetAngle;
                        flyer.life += 2;
                    }
                    // aux cycles through 1 to 4.
                    if (flyer.aux >= 4) {
                        flyer.aux = 0;
                    }
                    ++flyer.aux;
                    final int stepX = flyer.life * MathUtil.sin(flyer.velocity) >> 10;
                    final int stepY = -(flyer.life * MathUtil.cos(flyer.velocity)) >> 10;
                    // A flyer is removed once it is closer to its target than one step.
                    if (MathUtil.distance(flyer.x, flyer.y, flyer.targetX, flyer.targetY) >= flyer.life) {
                        flyer.x += stepX;
                        flyer.y += stepY;
                    } else {
                        this.flyers.removeElement(flyer);
                    }
                    ++k;
                }
            } else {
                // Outside a game, only the base status update runs.
                this.updateStatus();
            }
        }
    
        /**
         * Ends the round: the dice freeze, the countdown is hidden by exiting, and the reset
         * command appears. The first five player entries are visited, so scores needs at least
         * five values. Each occupied seat shows its delta as chat and adds it to its money.
         */
        public final void applyScores(int[] scores) {
            this.scores = scores;
            this.diceStopped = true;
            RoomScreen.exiting = true;
            this.rightCommand = null;
            this.introShown = false;
            this.messageTimer = 0;
            this.middleItem = this.resetButton;
            for (byte i = 0; i < 5; i++) {
                Creature creature;
                if ((creature = (Creature) RoomScreen.players.elementAt(i)).id != -1) {
                    RoomScreen.showChat(creature.id, String.valueOf(this.scores[i]));
                    creature.setMoney(creature.stats[0] + this.scores[i]);
                }
            }
        }
    
        /**
         * The table goes to waiting, bettors is rebuilt without the owner, and movePlayer's labels
         * are shown while the wait command is offered.
         */
        public final void resetRoom() {
            RoomScreen.playing = false;
            RoomScreen.waiting = true;
            this.bettors.removeAllElements();
            this.resetPositions();
            int i = 0;
            while (i < RoomScreen.players.size()) {
                if (((Creature) players.elementAt(i)).id != RoomScreen.ownerId) {
                    // bettors lists every player index except the owner's, in seat order. Its
                    // positions feed indexToFrame.
                    this.bettors.addElement(new StringBuffer().append(i).toString());
                }
                ++i;
            }
            this.showPlayerBets();
            this.middleItem = waitCommand;
        }
    
        /**
         * Key-driven version of the tap handling in update, acting on the current cursor slot.
         */
        public final void playMove() {
            if (!this.pickPhase) {
                if (!this.betsDone[RoomScreen.indexOfPlayer(GameMidlet.player.id)]) {
                    if (this.pickCount < 6) {
                        this.placeBet();
                    }
                    ++this.pickCount;
                    return;
                }
            } else if (this.secondSlot == -1) {
                if (this.selectedSlot == -1) {
                    this.selectedSlot = this.cursor;
                    this.middleItem.label = "T\u1ea3";
                    this.showRetryMenu();
                    return;
                }
                this.secondSlot = this.cursor;
                this.sendMove();
            }
        }
    
        public final void offerBetting() {
            // The middle command places a chip through playMove, and the right command is id 9,
            // which sends the bets.
            this.middleItem = playCommand;
            this.rightCommand = this.doneButton;
            this.middleItem.label = "\u0110\u1eb7t";
            this.rightCommand.label = "Xong";
        }
    
        private void showRetryMenu() {
            // Reuses command 9, which in the pick phase clears the first selection.
            this.rightCommand = this.doneButton;
            this.rightCommand.label = "Ch\u1ecdn l\u1ea1i";
        }
    
        /**
         * bettors stores player indices as decimal strings, so the lookup compares against the
         * string form of playerIndex. It returns the position found, or -1.
         */
        private static int indexOfString(Vector ids, int playerIndex) {
            int i = 0;
            while (i < ids.size()) {
                if (((String) ids.elementAt(i)).equals(new StringBuffer().append(playerIndex).toString())) {
                    return i;
                }
                ++i;
            }
            return -1;
        }
    
        /**
         * bettors is rebuilt the same way as in resetRoom and startTurn, so icon frames follow the
         * new seating.
         */
        public final void recomputeSeats() {
            super.recomputeSeats();
            this.bettors.removeAllElements();
            int i = 0;
            while (i < RoomScreen.players.size()) {
                if (((Creature) players.elementAt(i)).id != RoomScreen.ownerId) {
                    this.bettors.addElement(new StringBuffer().append(i).toString());
                }
                ++i;
            }
        }
    
        /**
         * Order: base turn setup, full round reset, ready flags cleared, bettors and seats
         * rebuilt, then the commands. Only then do playing and the clock start, and from that
         * point update and tick accept input and run the countdown.
         */
        public final void startTurn(byte seconds) {
            super.onTurn(0, seconds);
            MainGame.dropBoardImage();
            this.resetRound();
            RoomScreen.clearReadyFlags();
            this.bettors.removeAllElements();
            this.resetPositions();
            int i = 0;
            while (i < RoomScreen.players.size()) {
                if (((Creature) players.elementAt(i)).id != RoomScreen.ownerId) {
                    this.bettors.addElement(new StringBuffer().append(i).toString());
                }
                ++i;
            }
            if (GameMidlet.player.id != RoomScreen.ownerId) {
                this.offerBetting();
            } else {
                this.middleItem = null;
                this.rightCommand = null;
            }
            RoomScreen.exiting = false;
            RoomScreen.playing = true;
            RoomScreen.turnSeconds = seconds;
            RoomScreen.clockMillis = MainGame.currentSeconds();
        }
    
        public final void onPlayerBets(byte playerIndex) {
            this.movePlayer = playerIndex;
            // The index must fit betsDone (6 entries), and showPlayerBets also reads playerBets,
            // which has five rows.
            this.betsDone[this.movePlayer] = true;
            this.showPlayerBets();
        }
    
        public final void queueMove(byte playerIndex, byte moveFrom, byte moveTo) {
            // A move to the same slot is dropped without touching any state.
            if (moveFrom == moveTo) {
                return;
            }
            this.movePlayer = playerIndex;
            this.moveFrom = moveFrom;
            this.moveTo = moveTo;
            this.hasPendingMove = true;
            // Step 3 is not checked by tick, so no timeout packet follows a queued move.
            this.turnStep = 3;
        }
    
        public final void onDiceRolled(byte[] faces) {
            // The passed array itself is kept, so tick's die pinning reads whatever the caller's
            // array holds.
            this.diceFaces = faces;
            final Vector bets = new Vector();
            for (int i = 0; i < 6; ++i) {
                final Slot slot = new Slot();
                // The bet sent puts all 6 into the slot of the first die's face, and
                // every other slot gets 0.
                if (i == diceFaces[0]) {
                    slot.count = 6;
                }
                bets.addElement(slot);
            }
            Network.getInstance().send(bets, RoomScreen.roomNumber, RoomScreen.tableNumber);
            this.showDice();
        }
    
        @Override
        public final void resetPositions() {
            // Seats with id -1 are left where they are. Occupied seats lose any jump and go to
            // state 0 with the matching frame.
            for (int i = 0; i < RoomScreen.maxPlayers; ++i) {
                final Creature c;
                if ((c = (Creature) RoomScreen.players.elementAt(i)).id != -1) {
                    c.jumpOffset = 0;
                    c.setStateRaw((byte) 0);
                    c.setFrame(c.state);
                    // The walk target keeps a copy of the seat position, taken from the hotspot of
                    // that seat.
                    c.targetX = (c.x = BauCuaScreen.hotspots[RoomScreen.seatOrder[i]].x);
                    c.targetY = (c.y = BauCuaScreen.hotspots[RoomScreen.seatOrder[i]].y);
                    // Seats mapped to hotspots 2, 3 and 4 (bottom centre and right side) face
                    // left, and the two left-side seats use facing 0.
                    if (RoomScreen.seatOrder[i] != 2 && RoomScreen.seatOrder[i] != 3 && RoomScreen.seatOrder[i] != 4) {
                        c.savedFacing = (c.facing = 0);
                    } else {
                        c.savedFacing = (c.facing = Actor.FACING_LEFT);
                    }
                }
            }
        }
    
    }
