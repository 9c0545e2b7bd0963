/*
 * Runs a two-player, turn-based match-three board on an 8x8 grid of Particle tiles, using cell
 * index row*8+col throughout. Input from update() or onCommand() selects a cell into pendingIndex
 * and a neighbour into cursorIndex. swapTiles() exchanges them and tick() slides them home, then
 * either keeps the swap (sending it on the local player's turn) or swaps back if neither cell now
 * sits in a line of three. applyResult() takes removed cells, refilled cells, a combo and
 * messages: it empties cells, launches effects toward the active player's bars, drops columns and
 * writes new gems. The refilling and swapping flags hold input back while tiles move, and tick()
 * also runs the turn clock, the players' attack sequence through turnPhase, and the draining of
 * pending bonuses.
 */
package nothing;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class GemBoard extends RoomScreen {

    /**
     * Created lazily on the first getInstance() call and reused afterwards.
     */
    public static GemBoard instance;

    public static GemBoard getInstance() {
        if (instance == null) instance = new GemBoard();
        return instance;
    }

    /**
     * Command 21 passes the turn. Command 20 toggles the selection: it stores the cursor cell in
     * pendingIndex only when nothing is selected, the idle command is showing, the local player
     * holds the turn and no refill runs; otherwise it clears the selection. While a swap animates,
     * 20 changes nothing. Both commands still reach super.onCommand.
     */
    public final void onCommand(int command) {
        switch (command) {
            case 21:
                endTurn();
                break;
            case 20:
                if (!swapping) {
                    if (pendingIndex == -1 && middleItem == idleState && activeId == GameMidlet.player.id && !refilling) {
                        pendingIndex = cursorIndex;
                    } else
                        pendingIndex = -1;
                }
                break;
        }
        super.onCommand(command);
    }

    // Sends packet 49, then clears the turn owner and the commands.
    private void endTurn() {
        PacketWriter writer = PacketWriter.getInstance();
        try {
            writer.startPacket((byte) 49);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // send() runs even when startPacket threw, after the stack trace is printed.
        writer.send();
        // Clearing activeId makes every local-turn test false until activeId is set again, as
        // start() does. waitCommand in the middle slot also blocks selection in update() and
        // onCommand(20).
        activeId = -1;
        middleItem = waitCommand;
        rightCommand = null;
    }

    /**
     * Indexed tiles[row][col], so a flat cell index i maps to tiles[i/8][i%8]. gemType -1 marks a
     * cell emptied by a match and -2 a placeholder pushed in at the top of a column by
     * dropColumns; paintScene draws neither.
     */
    private Particle[][] tiles = new Particle[8][8];
    int originX, originY;
    int tileSize;
    /**
     * Flat index of the selected cell, or -1 when none; swapTiles does nothing and canSwapWith
     * returns false while it is -1.
     */
    int pendingIndex;
    private int cascadeTimer = -1;
    /**
     * x positions of the local and rival players beside their bars, set by resetPositions;
     * paintBars and spawnParticles measure bars and particle targets from them.
     */
    private int ownBarX, rivalBarX;
    /**
     * Attack sequence state shared by both players: -1 idle, 20 or 30 counting down by one per
     * tick, -2 walking back to the bar; tick() moves it between these.
     */
    private byte turnPhase = -1;
    /**
     * Live effect particles of three kinds: flashes (timer above 0), falling burst pieces (falling
     * set) and homing pieces that steer toward a bar. tick() moves them and paintParticles draws
     * them.
     */
    private Vector effects = new Vector();
    /**
     * True from swapTiles until tick() has seen the swapped tiles arrive and decided whether to
     * keep or undo the swap.
     */
    boolean swapping = false;
    /**
     * True while tiles drop in from initTiles or dropColumns; it blocks selection, swapping and
     * canSwapWith until every falling tile has landed.
     */
    private boolean refilling = false;
    /**
     * Middle command (code 20) shown while the local player may select; update() and onCommand
     * compare middleItem against it to decide whether input is open.
     */
    MenuItem idleState;
    /**
     * Right command (code 21) that passes the turn.
     */
    MenuItem chooseState;
    private SpriteSheet sprites;
    /**
     * Byte copy of tileSize used as the gem sprite cell size. 24*Screen.scale fits only while it
     * stays under 128, that is, for scale up to 5.
     */
    private byte smallTileSize;
    /**
     * Flat index 0..63 of the highlighted cell; during a swap it is the second cell.
     */
    int cursorIndex = 0;
    /**
     * Player whose attack ends in state 10 in tick(), or -1 for none.
     */
    public int activePlayerId = -1;
    boolean hasMoved = false;
    /**
     * When set, the attack countdown starts at 30 instead of 20 and paintBars uses the other arrow
     * image; tick() clears it when the sequence ends.
     */
    public boolean rivalCharged = false;
    /**
     * Set by start() when the local player moves first. Once the opening drop-in lands, tick()
     * checks hasAvailableMove() instead of markRuns() and then clears it.
     */
    boolean ownTurnPending = false;

    // Column (A) and row (B) offsets of the two cells that must match a cell for each pattern.
    private int[][] moveDeltasA;
    private int[][] moveDeltasB;
    /**
     * The six swap patterns test whether a cell already sits in a line of three: two to the left,
     * two above, two to the right, two below, one on each side horizontally, or one above and one
     * below.
     */
    private int[][] swapDeltasA;
    private int[][] swapDeltasB;
    /**
     * Set by a touch inside the board. A drag may trigger at most one swap per touch, because a
     * swap, swapTiles and the release all clear it.
     */
    private boolean canSelect;
    /**
     * Pixel length of each player's bar, 40*Screen.scale.
     */
    private int barLength;
    /**
     * Per-gem-type counters shown under the board. In each, gemType is the type, life the count,
     * timer the ticks left and aux the scoring player's id.
     */
    private Vector gainCounters;
    /**
     * When markRuns finds no run while this is set, it clears the flag and ends the turn.
     */
    boolean pendingReset;
    /**
     * Lets tick() run markRuns() after a refill on the local player's turn.
     */
    boolean checkRequested;

    public GemBoard() {
        super();
        // Sixteen near-run patterns for hasAvailableMove. Pattern 0 pairs the cells one to the
        // right and two to the left in the same row; swapping the gem two to the left into the gap
        // one to the left would complete a line of three.
        this.moveDeltasA = new int[][]{{1, -2}, {1, -1}, {1, -1}, {1, 3}, {1, 2}, {1, 2}, {0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {-1, 1}, {-1, 1}, {-1, -1}, {1, 1}};
        this.moveDeltasB = new int[][]{{0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {1, 3}, {1, 2}, {1, 2}, {1, -2}, {1, -1}, {1, -1}, {-1, -1}, {1, 1}, {-1, 1}, {-1, 1}};
        this.swapDeltasA = new int[][]{{-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}, {0, 0}};
        this.swapDeltasB = new int[][]{{0, 0}, {-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}};
        canSelect = false;
        gainCounters = new Vector();
        pendingReset = false;
        checkRequested = false;
        // Selecting sends command 20 and passing sends command 21, both handled in onCommand.
        idleState = new MenuItem(Strings.idleLabel, 20);
        chooseState = new MenuItem(Strings.passTurnLabel, 21);
        // SpriteSheet.load runs between ImageBundle.init and ImageBundle.releaseCurrent; any
        // further loads from this bundle belong inside the same pair.
        ImageBundle.init(Strings.boardResources);
        sprites = SpriteSheet.load("st", 11 * Screen.scale, 11 * Screen.scale);
        ImageBundle.releaseCurrent();
    }

    /**
     * Uses 24*scale pixel tiles when the screen is over 250 pixels tall, and 16 pixels otherwise.
     */
    public final void layoutSlots() {
        super.layoutSlots();
        if (MainGame.screenHeight > 250) {
            tileSize = 24 * Screen.scale;
            smallTileSize = (byte) (24 * Screen.scale);
        } else {
            tileSize = 16;
            smallTileSize = 16;
        }
        barLength = 40 * Screen.scale;
        // originX is recentred only when no attack sequence runs or no game is on. With width 240
        // and 24-pixel tiles the board is 192 wide and originX is 24.
        if (turnPhase == -1 || !RoomScreen.playing)
            originX = (MainGame.screenWidth - (tileSize << 3)) / 2;
        originY = tileSize / 2 + 2;
        // Screens narrower than 160 pixels put the board at the top edge.
        if (MainGame.screenWidth < 160) originY = 0;
    }

    /**
     * Starts a round: firstId gets the first turn, turnSeconds sets the clock, and
     * gemGrid[row][col] gives the starting gem types. layoutSlots must run before resetPositions
     * and initTiles, which read tileSize, originX and barLength.
     */
    public final void start(int firstId, int turnSeconds, byte[][] gemGrid) {
        GameSession.begin();
        super.onTurn(firstId, turnSeconds);
        hasMoved = false;
        this.activeId = firstId;
        RoomScreen.turnSeconds = turnSeconds;
        middleItem = null;
        rightCommand = null;
        activePlayerId = -1;
        // Deadline in milliseconds; with 30 turn seconds it is now plus 30,000. Once it passes,
        // tick() ends the turn if it is the local player's.
        RoomScreen.deadline = System.currentTimeMillis() + (RoomScreen.turnSeconds * 1000);
        if (GameMidlet.player.id == activeId) ownTurnPending = true;
        layoutSlots();
        resetPositions();
        RoomScreen.playing = true;
        pendingIndex = -1;
        // initTiles sets refilling, so selection stays blocked until the drop-in lands.
        initTiles(gemGrid);
        MainGame.resetInput();
    }

    /**
     * Places each seated player (id other than -1) on the bottom line, resets their animation, and
     * puts the local one at ownBarX facing 0 and any other at rivalBarX facing left. On screens
     * under 250 pixels tall, the bars span the screen width minus 25 pixels at each side instead
     * of the board width.
     */
    public final void resetPositions() {
        Camera.getInstance().reset();
        int baseX = originX;
        int boardWidth = tileSize << 3;
        if (MainGame.screenHeight < 250) {
            boardWidth = MainGame.screenWidth - 50;
            baseX = 25;
        }
        for (int i = 0; i < maxPlayers; i++) {
            Creature player = (Creature) players.elementAt(i);
            if (player.id == -1) continue;
            if (player.id != GameMidlet.player.id) player.resetMotion();
            player.targetY = player.y = (MainGame.screenHeight - MainGame.bottomMargin - Screen.fontHeight / 2);
            // If the bottom line lies less than a board height from the top, the bars move left of
            // the board, clamped at x=0.
            if (player.y < (tileSize << 3)) {
                baseX = originX - barLength - (15 * Screen.scale);
                if (baseX < 0) {
                    baseX = 0;
                }
            }
            if (MainGame.screenWidth < 160) {
                player.targetY = player.y = (MainGame.screenHeight - 10);
            }
            if (player.id == GameMidlet.player.id) {
                // With scale 1, baseX 25 and barLength 40, ownBarX is 25+15+40 = 80; paintBars
                // later starts this bar 60 pixels left of it, at 20.
                ownBarX = baseX + (15 * Screen.scale) + barLength;
                player.targetX = player.x = ownBarX;
                player.savedFacing = 0;
                player.facing = 0;
            } else {
                // With the same values and a 190-pixel span on a 240-wide screen, rivalBarX is
                // 25+190-15-40 = 160.
                rivalBarX = baseX + boardWidth - (15 * Screen.scale) - barLength;
                player.targetX = player.x = rivalBarX;
                player.savedFacing = player.facing = Actor.FACING_LEFT;
            }
            player.frame = 0;
            player.setStateRaw((byte) 0);
            player.setFrame(player.state);
        }
    }

    /**
     * Builds new tiles from grid[row][col] and starts them above the board so they drop in. Each
     * tile rests at y = row*tileSize, stored in aux, and starts at y = -(col*tileSize+24), so
     * right-hand columns start higher. The upward kick runs from -20 in column 7 to -13 in column
     * 0, giving a short rise before gravity in tick() pulls the tiles down.
     */
    final void initTiles(byte[][] grid) {
        int fallSpeed = 0;
        // With refilling set, tick() checks for a move or for runs once every tile has landed.
        refilling = true;
        for (int row = 7; row >= 0; --row) {
            int fallDelay = 20;
            for (int col = 7; col >= 0; --col) {
                this.tiles[row][col] = new Particle(col * tileSize, row * tileSize, grid[row][col]);
                this.tiles[row][col].aux = this.tiles[row][col].y;
                this.tiles[row][col].velocity = -fallDelay;
                --fallDelay;
                this.tiles[row][col].falling = true;
                this.tiles[row][col].y = -(col * tileSize + 24);
            }
        }
    }

    /**
     * Advances one frame in this order: turn clock, swap slides, gravity, effects, attack
     * sequence, bonus draining and gain counter timeouts. When no game is playing or waiting, it
     * only updates the status.
     */
    public final void tick() {
        super.tick();

        if (!RoomScreen.playing && !RoomScreen.waiting) {
            updateStatus();
            return;
        }
        // When the deadline passes it is zeroed, so this fires once. The turn is passed only if it
        // belongs to the local player and input is still open.
        if (RoomScreen.deadline != 0L) {
            RoomScreen.clockMillis = System.currentTimeMillis();
            if (RoomScreen.clockMillis > RoomScreen.deadline) {
                RoomScreen.deadline = 0L;
                if (activeId == GameMidlet.player.id && middleItem == idleState)
                    endTurn();
            }
        }

        // Swap-slide pass: tiles with activeFlag 1 close half the remaining gap each tick and snap
        // once both half-gaps are at most 1. A 24-pixel move leaves gaps of 12, 6 and 3, then
        // snaps because 3/2 is 1. A tile counts as arrived (tileState -1) only on the tick after
        // it reaches its target; that tick clears its flag and sets boardDirty, and until then
        // hasMovingTiles holds gravity back.
        int hasMovingTiles = 0;
        int boardDirty = 0;
        int slot = 63;
        while (slot >= 0) {
            if (tiles[slot / 8][slot % 8] != null && tiles[slot / 8][slot % 8].activeFlag == 1) {
                Particle cur;
                cur = tiles[slot / 8][slot % 8];
                int tileState;
                if (cur.x == cur.targetX && cur.y == cur.targetY) {
                    tileState = -1;
                } else {
                    if (Math.abs((cur.targetX - cur.x) / 2) <= 1 && Math.abs((cur.targetY - cur.y) / 2) <= 1) {
                        cur.x = cur.targetX;
                        cur.y = cur.targetY;
                        tileState = 0;
                    } else {
                        if (cur.x != cur.targetX) {
                            cur.x = cur.x + (cur.targetX - cur.x) / 2;
                        }
                        if (cur.y != cur.targetY) {
                            cur.y = cur.y + (cur.targetY - cur.y) / 2;
                        }
                        // States 1 and 2 are handled alike below; both only mark the tile as still
                        // moving.
                        if (MathUtil.distance(cur.x, cur.y, cur.targetX, cur.targetY) <= cur.spread / 5)
                            tileState = 2;
                        else
                            tileState = 1;
                    }
                }
                if (tileState == -1) {
                    tiles[slot / 8][slot % 8].activeFlag = 0;
                    boardDirty = 1;
                } else
                    hasMovingTiles = 1;
            }
            --slot;
        }

        // Once a swapped tile arrives, the swap is kept only if either cell now sits in a line of
        // three. Otherwise the indices are exchanged and swapTiles runs again to slide the gems
        // back, and input reopens. swapping is cleared right after, so the return slide is not
        // checked again.
        if (boardDirty == 1 && swapping) {
            if (!canSwapWith(cursorIndex) && !canSwapWith(pendingIndex)) {
                int tempIdx = cursorIndex;
                cursorIndex = pendingIndex;
                pendingIndex = tempIdx;
                swapTiles();
                middleItem = idleState;
                rightCommand = chooseState;
            } else if (activeId == GameMidlet.player.id) {
                // A kept swap on the local turn is sent as two cell indices, the selected cell
                // first and then its target.
                PacketWriter.getInstance().sendTwoBytes(pendingIndex, cursorIndex);
            }
            swapping = false;
            pendingIndex = -1;
        }

        // Gravity runs only once no tile is sliding. A falling tile drifts sideways by speed,
        // which shrinks by 1 per tick until its size is at most 1. It moves vertically by
        // velocity, which grows by 2 per tick. A tile reaching or passing aux is snapped to it and
        // stops falling.
        if (hasMovingTiles == 0) {
            int stillFalling = 0;
            slot = 63;
            while (slot >= 0) {
                if (tiles[slot / 8][slot % 8] != null && tiles[slot / 8][slot % 8].falling) {
                    tiles[slot / 8][slot % 8].x = tiles[slot / 8][slot % 8].x + tiles[slot / 8][slot % 8].speed;
                    if ((tiles[slot / 8][slot % 8].speed > 1) || (tiles[slot / 8][slot % 8].speed < -1)) {
                        tiles[slot / 8][slot % 8].speed = tiles[slot / 8][slot % 8].speed - tiles[slot / 8][slot % 8].speed / MathUtil.abs(tiles[slot / 8][slot % 8].speed);
                    }
                    tiles[slot / 8][slot % 8].y = tiles[slot / 8][slot % 8].y + tiles[slot / 8][slot % 8].velocity;
                    tiles[slot / 8][slot % 8].velocity = tiles[slot / 8][slot % 8].velocity + 2;
                    if (tiles[slot / 8][slot % 8].y >= tiles[slot / 8][slot % 8].aux) {
                        tiles[slot / 8][slot % 8].y = tiles[slot / 8][slot % 8].aux;
                        tiles[slot / 8][slot % 8].falling = false;
                    } else
                        stillFalling = 1;
                }
                --slot;
            }

            // When the last tile lands after a refill on the local player's turn, a freshly
            // started turn opens input if a move exists and otherwise calls sendStart(). A turn
            // already under way runs markRuns() if checkRequested is set. refilling is cleared on
            // any turn.
            if (stillFalling == 0 && refilling) {
                if (activeId == GameMidlet.player.id) {
                    if (!ownTurnPending) {
                        if (checkRequested)
                            markRuns();
                    } else if (hasAvailableMove()) {
                        middleItem = idleState;
                        rightCommand = chooseState;
                    } else {
                        PacketWriter.getInstance().sendStart();
                    }
                    ownTurnPending = false;
                }
                refilling = false;
            }
        }

        if (cascadeTimer != -1) {
            if (cascadeTimer % 10 == 0) {
                for (int row = 4 - cascadeTimer / 10; row < 4 + cascadeTimer / 10; row++) {
                    for (int col = 4 - cascadeTimer / 10; col < 4 + cascadeTimer / 10; col++) {
                        this.spawnParticles(tiles[row][col].x + 12, tiles[row][col].y + 12, tiles[row][col].gemType);
                        tiles[row][col].gemType = -1;
                    }
                }
            }
            cascadeTimer += 2;
            if (cascadeTimer >= 50) {
                dropColumns();
                cascadeTimer = -1;
            }
        }

        // Effects pass. A flash (timer at least 1) counts up and is removed when its timer reaches
        // 3.
        for (int i = 0; i < effects.size(); i++) {
            Particle part = (Particle) effects.elementAt(i);
            if (part.timer >= 1) {
                part.timer++;
                if (part.timer == 3) {
                    effects.removeElement(part);
                    continue;
                }
            }
            // Burst pieces fall with a gravity of 1 per tick, animate through aux up to 19 while
            // activeFlag is 1, and are dropped once below the screen.
            if (part.falling) {
                part.x = part.x + part.speed;
                if ((part.speed > 1) || (part.speed < -1)) {
                    part.speed = part.speed - part.speed / MathUtil.abs(part.speed);
                }
                part.y = part.y + part.velocity;
                part.velocity = part.velocity + 1;
                if (part.activeFlag == 1 && part.aux < 19) part.aux = part.aux + 1;
                if (part.y + originY > MainGame.screenHeight) effects.removeElement(part);
            } else {
                // Homing pieces steer. While their heading (velocity) is more than 10 off the
                // bearing to the target, they turn by turnRate in the direction given by
                // activeFlag. Once within 10, they lock onto the bearing and their step (life)
                // grows by 2 per tick.
                int angle = MathUtil.angle(part.targetX - part.x, -(part.targetY - part.y));
                int diff = MathUtil.abs(angle - (part.velocity));
                if (diff > 10) {
                    part.velocity = part.velocity - part.turnRate * part.activeFlag;
                    part.velocity = MathUtil.normalizeAngle(part.velocity);
                } else {
                    part.velocity = angle;
                    part.life += 2;
                }
                if (part.aux >= 4) part.aux = 0;
                part.aux = part.aux + 1;
                // The >>10 divides the MathUtil.cos and sin results by 1024, so each step is life
                // times those results over 1024.
                int moveX = part.life * MathUtil.cos(part.velocity) >> 10;
                int moveY = -(part.life * MathUtil.sin(part.velocity)) >> 10;
                // A piece is removed once it is within one step (life) of its target.
                if (MathUtil.distance(part.x, part.y, part.targetX, part.targetY) >= part.life) {
                    part.x = part.x + moveX;
                    part.y = part.y + moveY;
                } else {
                    effects.removeElement(part);
                }
            }
        }

        // Attack sequence for both players, driven by turnPhase. A player with action -1 standing
        // within 10 pixels of targetX advances it. From -1, the other player is engaged and the
        // countdown starts at 20, or 30 when rivalCharged. Each later tick counts down, and at -1
        // the phase becomes -2 and the player walks back to its bar. On arrival in -2 the phase
        // resets to -1, action returns to 0, and the active player's state becomes 10.
        for (int p = 0; p < 2; p++) {
            Creature player = (Creature) players.elementAt(p);
            if (player.action == -1 && MathUtil.abs(player.targetX - player.x) < 10) {
                if (turnPhase == -2) {
                    turnPhase = -1;
                    player.action = 0;
                    if (player.id == activePlayerId) {
                        player.setState((byte) 10);
                        player.setEquipped(10);
                    } else {
                        player.state = 0;
                        if (activePlayerId != -1) {
                            player.setEquipped(9);
                        }
                    }
                    rivalCharged = false;
                    if (player.id == GameMidlet.player.id) player.facing = 0;
                } else if (player.action == -1) {
                    // Players with flagB emit a burst every sixth frame while waiting.
                    if (player.flagB && MainGame.frameCount % 6 == 3) spawnBurst(player.x, player.y - player.z, 0);
                    if (turnPhase == -1) {
                        for (int other = 0; other < 2; other++) {
                            Creature otherP = (Creature) players.elementAt(other);
                            if (otherP.id != player.id) {
                                otherP.setEquipped(20);
                                otherP.state = 4;
                                otherP.engaged = true;
                                player.engaged = true;
                            }
                        }
                        turnPhase = 20;
                        if (rivalCharged) turnPhase = 30;
                    } else if (turnPhase >= 0) {
                        turnPhase--;
                        if (turnPhase == -1) {
                            turnPhase = -2;
                            if (player.id == GameMidlet.player.id)
                                player.targetX = ownBarX;
                            else
                                player.targetX = rivalBarX;
                        }
                    }
                }
            }
            if (player.bonusGold > 0) {
                // Bonuses drain into the shown values in steps of maxRange/100+1, clamped so they
                // never cross zero; for a maximum of 250 the step is 3.
                int step = player.maxRange / 100 + 1;
                if (player.bonusGold - step < 0) step = player.bonusGold;
                player.bonusGold = (short) (player.bonusGold - step);
                player.detectRange = (short) (player.detectRange + step);
            } else if (player.bonusGold < 0) {
                int step = player.maxRange / 100 + 1;
                if (player.bonusGold + step > 0) step = -player.bonusGold;
                player.detectRange = (short) (player.detectRange - step);
                player.bonusGold = (short) (player.bonusGold + step);
            }
            // bonusXp drains into spawnRadius with the same step, which is also taken from
            // maxRange.
            if (player.bonusXp > 0) {
                int step = player.maxRange / 100 + 1;
                if (player.bonusXp - step < 0) step = player.bonusXp;
                player.bonusXp = (short) (player.bonusXp - step);
                player.spawnRadius = (short) (player.spawnRadius + step);
            } else if (player.bonusXp < 0) {
                int step = player.maxRange / 100 + 1;
                if (player.bonusXp + step > 0) step = -player.bonusXp;
                player.spawnRadius = (short) (player.spawnRadius - step);
                player.bonusXp = (short) (player.bonusXp + step);
            }
        }

        // Gain counters count down by one per tick and are removed at 0 or below.
        for (int i = 0; i < gainCounters.size(); i++) {
            Particle counter = (Particle) gainCounters.elementAt(i);
            counter.timer--;
            if (counter.timer <= 0) {
                gainCounters.removeElement(counter);
            }
        }
    }

    /**
     * Returns true as soon as a cell and the two cells at one of the sixteen offset pairs share a
     * gem type. Patterns reaching off the board are skipped. gemType values are compared as they
     * are, including -1 and -2.
     */
    final boolean hasAvailableMove() {
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                int checkCol = col;
                int checkRow = row;
                for (int dir = 0; dir < moveDeltasA.length; dir++) {
                    checkRow = row;
                    checkCol = col;
                    if (checkRow + moveDeltasB[dir][0] < 0 || checkRow + moveDeltasB[dir][0] >= 8 || checkRow + moveDeltasB[dir][1] < 0 || checkRow + moveDeltasB[dir][1] >= 8 || checkCol + moveDeltasA[dir][0] < 0 || checkCol + moveDeltasA[dir][0] >= 8 || checkCol + moveDeltasA[dir][1] < 0 || checkCol + moveDeltasA[dir][1] >= 8)
                        ;
                    else {
                        checkRow = row;
                        checkCol = col;
                        checkRow = checkRow + moveDeltasB[dir][0];
                        checkCol = checkCol + moveDeltasA[dir][0];
                        int srcGem = tiles[row][col].gemType;
                        int dstGem1 = tiles[checkRow][checkCol].gemType;
                        checkRow = row;
                        checkCol = col;
                        checkRow = checkRow + moveDeltasB[dir][1];
                        checkCol = checkCol + moveDeltasA[dir][1];
                        int dstGem2 = tiles[checkRow][checkCol].gemType;
                        if (srcGem == dstGem1 && srcGem == dstGem2) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turns one cleared gem at board-relative pixel (cellX, cellY) into effects aimed at the
     * active player. Types 0 and 4 give a falling burst and 5 gives nothing. Type 1 aims at the
     * player, or beside the bar when frames > 0, and types 2 and 3 aim at the filled end of the
     * detect and spawn bars. Other types keep the target at 0,0. Empty cells (-1) and a missing
     * active player add nothing.
     */
    private void spawnParticles(int cellX, int cellY, int gemType) {
        if (gemType == -1) return;
        Creature target = RoomScreen.findPlayer(activeId);
        if (target == null) return;
        int targetX = 0, targetY = 0;
        switch (gemType) {
            case 0:
                spawnBurst(cellX + this.originX, cellY + this.originY, 0);
                return;
            case 1:
                targetX = target.x;
                targetY = target.y - target.z / 2;
                if (target.frames > 0) {
                    if (target.id == GameMidlet.player.id)
                        targetX = ownBarX - 20 - 7;
                    else
                        targetX = rivalBarX + 7 + 20;
                    targetY = target.y - 22;
                }
                break;
            case 2:
                if (target.id == GameMidlet.player.id) {
                    // Target is the filled end of the bar: detectRange/maxRange of barLength. Divides
                    // by maxRange, so maxRange must not be 0.
                    targetX = ownBarX - 20 - barLength + target.detectRange * barLength / target.maxRange;
                } else {
                    // The rival's bar fills from the right, so its target is mirrored from
                    // rivalBarX.
                    targetX = rivalBarX + (barLength - target.detectRange * barLength / target.maxRange) + 20 - target.detectRange * barLength / target.maxRange;
                }
                targetY = target.y - 2 - (10 * Screen.scale);
                break;
            case 3:
                // Works like type 2 but for the spawn bar, scaled by spawnRadius/jumpLimit;
                // jumpLimit must not be 0.
                if (target.id == GameMidlet.player.id)
                    targetX = ownBarX - 20 - barLength + target.spawnRadius * barLength / target.jumpLimit;
                else
                    targetX = rivalBarX + (barLength - target.spawnRadius * barLength / target.jumpLimit) + 20 - target.spawnRadius * barLength / target.jumpLimit;
                targetY = target.y - 5 * Screen.scale;
                break;
            case 4:
                spawnBurst(cellX + this.originX, cellY + this.originY, 4);
                return;
            case 5:
                return;
            default:
                break;
        }
        // Adds one flash at the cell, then three homing pieces, or one for type 1. Each piece
        // starts 10 pixels to the side of the line to its target: activeFlag, which is -1, 0 or 1,
        // times 90 is added to the bearing. tick() then steers the piece back. spread records the
        // gem type.
        Particle flash = new Particle(cellX + this.originX, cellY + this.originY);
        flash.timer = 1;
        effects.addElement(flash);
        for (int i = 0; i < (gemType != 1 ? 3 : 1); i++) {
            flash = new Particle(cellX + this.originX, cellY + this.originY);
            flash.spread = (short) gemType;
            flash.aux = MathUtil.random(3);
            flash.speed = MathUtil.angle(targetX - cellX, -(targetY - cellY));
            flash.activeFlag = (byte) MathUtil.randomRange(-1, 1);
            flash.velocity = MathUtil.normalizeAngle(flash.speed + flash.activeFlag * 90);
            int offsetX = 10 * MathUtil.cos(flash.velocity) >> 10;
            int offsetY = -(10 * MathUtil.sin(flash.velocity)) >> 10;
            flash.targetX = (short) targetX;
            flash.targetY = (short) targetY;
            flash.x = flash.x + offsetX;
            flash.y = flash.y + offsetY;
            flash.aux = 0;
            // life is the step length per tick, starting at 4 plus MathUtil.random(4); turnRate is
            // how far the heading turns per tick while off course.
            flash.life = (byte) (4 + MathUtil.random(4));
            flash.turnRate = (short) (10 + MathUtil.random(5));
            effects.addElement(flash);
        }
    }

    /**
     * Adds a flash plus three pieces with a sideways speed of side*random(100)/10 and an upward
     * velocity of random(100)/10, which tick() then pulls down. gemType is kept in life, and -1
     * adds nothing.
     */
    private void spawnBurst(int px, int py, int gemType) {
        if (gemType == -1) return;
        Particle flash = new Particle(px, py);
        flash.timer = 1;
        effects.addElement(flash);
        for (int i = 0; i < 3; i++) {
            int side = MathUtil.randomRange(-1, 1);
            flash = new Particle(px, py);
            flash.falling = true;
            flash.aux = MathUtil.random(3);
            flash.speed = side * (MathUtil.random(100) / 10);
            flash.velocity = -(MathUtil.random(100) / 10);
            flash.life = (byte) gemType;
            flash.activeFlag = 1;
            flash.timer = 0;
            effects.addElement(flash);
        }
    }

    /**
     * Tells whether the gem at index lies in a line of three with its neighbours, using the six
     * swap patterns. tick() calls it after the swap has landed, so it sees the new layout. For
     * index 10 (row 1, col 2), pattern 0 compares cells 9 and 8. Returns false with no selection
     * or while refilling.
     */
    private boolean canSwapWith(int index) {
        if (pendingIndex == -1 || refilling) return false;
        int checkCol = index % 8;
        int checkRow = index / 8;
        for (int dir = 0; dir < swapDeltasA.length; dir++) {
            if (checkRow + swapDeltasB[dir][0] < 0 || checkRow + swapDeltasB[dir][0] >= 8 || checkRow + swapDeltasB[dir][1] < 0 || checkRow + swapDeltasB[dir][1] >= 8 || checkCol + swapDeltasA[dir][0] < 0 || checkCol + swapDeltasA[dir][0] >= 8 || checkCol + swapDeltasA[dir][1] < 0 || checkCol + swapDeltasA[dir][1] >= 8)
                ;
            else {
                int srcGem = tiles[index / 8][index % 8].gemType;
                int dstGem1 = tiles[index / 8 + swapDeltasB[dir][0]][index % 8 + swapDeltasA[dir][0]].gemType;
                int dstGem2 = tiles[index / 8 + swapDeltasB[dir][1]][index % 8 + swapDeltasA[dir][1]].gemType;
                if (srcGem == dstGem1 && srcGem == dstGem2) return true;
            }
        }
        return false;
    }

    /**
     * Handles touch first, then keys. A touch inside the board with nothing selected picks the
     * cell under it: with 24-pixel tiles, a touch 50 right and 30 below the board origin gives
     * column 2, row 1, cell 10.
     */
    public final void update() {
        super.update();
        if (MainGame.pointerPressed && MainGame.hitTest(originX, originY, tileSize << 3, tileSize << 3) && pendingIndex == -1) {
            MainGame.pointerPressed = false;
            canSelect = true;
            cursorIndex = (MainGame.touchX - originX) / tileSize;
            cursorIndex += ((MainGame.touchY - originY) / tileSize << 3);
        }

        // While input is open and the touch is live, a drag of more than half a tile swaps the
        // picked cell with a neighbour. Negative dx picks the cell to the right, positive dx the
        // left, negative dy the cell below and positive dy the cell above; horizontal drags win
        // when both exceed the threshold. Edge checks keep the neighbour on the board.
        if (!swapping && !refilling && middleItem == idleState && middleItem != waitCommand && canSelect) {
            if (MainGame.pointerDown) {
                int dx = MainGame.dragDeltaX();
                int dy = MainGame.dragDeltaY();

                if (dx < -tileSize / 2) {
                    if (cursorIndex % 8 < 7) {
                        pendingIndex = cursorIndex;
                        cursorIndex++;
                        canSelect = false;
                        swapTiles();
                    }
                } else if (dx > tileSize / 2) {
                    if (cursorIndex % 8 > 0) {
                        pendingIndex = cursorIndex;
                        cursorIndex--;
                        canSelect = false;
                        swapTiles();
                    }
                } else if (dy < -tileSize / 2) {
                    if (cursorIndex / 8 < 7) {
                        pendingIndex = cursorIndex;
                        cursorIndex += 8;
                        canSelect = false;
                        swapTiles();
                    }
                } else if (dy > tileSize / 2) {
                    if (cursorIndex >= 8) {
                        pendingIndex = cursorIndex;
                        cursorIndex -= 8;
                        canSelect = false;
                        swapTiles();
                    }
                }
            }
            if (MainGame.pointerReleased) {
                MainGame.pointerReleased = false;
                canSelect = false;
            }
        }

        // Keys 2, 4, 6 and 8 move the cursor up, left, right and down within the board, then call
        // swapTiles(). swapTiles() only swaps if a cell was selected with command 20, so with a
        // selection the next key press performs the swap.
        if (!RoomScreen.playing || middleItem == waitCommand) {

        } else if (MainGame.isKeyPressed(2)) {
            // Cursor moves are blocked while tiles move so swapTiles cannot start a second swap.
            if (swapping || refilling) return;
            if (cursorIndex >= 8) cursorIndex -= 8;
            swapTiles();
            return;
        } else if (MainGame.isKeyPressed(4)) {
            if (swapping || refilling) return;
            if (cursorIndex % 8 > 0) cursorIndex--;
            swapTiles();
            return;
        } else if (MainGame.isKeyPressed(6)) {
            if (swapping || refilling) return;
            if (cursorIndex % 8 < 7) cursorIndex++;
            swapTiles();
            return;
        } else if (MainGame.isKeyPressed(8)) {
            if (swapping || refilling) return;
            if (cursorIndex / 8 < 7) cursorIndex += 8;
            swapTiles();
            return;
        }
    }

    /**
     * Exchanges the two tiles' current positions and gem types but not their targets, so each gem
     * appears where the other was and tick() slides it home. It closes input (waitCommand, no
     * right command) and sets swapping so tick() checks the result. It does nothing with no
     * selection or during a refill.
     */
    final void swapTiles() {
        if (pendingIndex != -1 && !refilling) {
            middleItem = waitCommand;
            rightCommand = null;
            swapping = true;
            canSelect = false;
            Particle itemA = tiles[cursorIndex / 8][cursorIndex % 8];
            Particle itemB = tiles[pendingIndex / 8][pendingIndex % 8];
            int savedX = itemA.x;
            int savedY = itemA.y;
            short savedId = itemA.gemType;
            itemA.x = itemB.x;
            itemA.y = itemB.y;
            itemA.gemType = itemB.gemType;
            itemB.x = savedX;
            itemB.y = savedY;
            itemB.gemType = savedId;
            itemB.activeFlag = 1;
            itemA.activeFlag = 1;
        }
    }

    /**
     * Marks every horizontal and vertical line of three or more equal gemType values, skipping
     * cells holding -2. For a row 3,3,3,5 starting at cell 0, the horizontal probe matches cells 1
     * and 2 and stops at 3, so cells 0 to 2 are marked. Later cells of the same run mark them
     * again, which changes nothing. The probe/8 and probe%8 tests stop the probe at row and column
     * edges.
     */
    final void markRuns() {
        int boardDirty = 0;
        int cell = 0;
        while (cell < 64) {
            if (tiles[cell / 8][cell % 8].gemType != -2) {
                int runLength = 0;
                int probe = cell + 1;
                while (probe % 8 < 8 && probe < 64 && probe / 8 == cell / 8 && tiles[cell / 8][cell % 8].gemType == tiles[probe / 8][probe % 8].gemType) {
                    runLength++;
                    probe = probe + 1;
                }
                // runLength counts matches after the first tile, so more than 1 means a run of at
                // least three.
                if (runLength > 1) {
                    probe = cell;
                    while (probe < cell + runLength + 1) {
                        tiles[probe / 8][probe % 8].marked = true;
                        boardDirty = 1;
                        probe = probe + 1;
                    }
                }
                runLength = 0;
                probe = cell + 8;
                while (probe < 64 && probe % 8 == cell % 8 && tiles[cell / 8][cell % 8].gemType == tiles[probe / 8][probe % 8].gemType) {
                    runLength++;
                    probe = probe + 8;
                }
                if (runLength > 1) {
                    probe = cell;
                    while (probe < cell + ((runLength + 1) << 3)) {
                        tiles[probe / 8][probe % 8].marked = true;
                        boardDirty = 1;
                        probe = probe + 8;
                    }
                }
            }
            cell++;
        }
        // Any mark sends the whole board's flags; with no mark, a pending reset ends the turn.
        if (boardDirty != 0)
            PacketWriter.getInstance().sendBoardFlags(tiles);
        else if (pendingReset) {
            pendingReset = false;
            endTurn();
        }
    }

    /**
     * For each emptied cell, moves the column above it down one row and puts a -2 placeholder on
     * top; row++ retests the same row since it now holds the gem from above.
     */
    private void dropColumns() {
        for (int col = 0; col < 8; col++) {
            for (int row = 7; row >= 0; --row) {
                if (tiles[((row << 3) + col) / 8][((row << 3) + col) % 8].gemType == -1) {
                    // Each shifted tile that was at rest gets an upward kick one stronger than the
                    // last, starting at -4, so the column moves in a staggered way; tiles already
                    // falling keep their velocity.
                    int fallSpeed = 4;
                    int cell = (row << 3) + col;
                    refilling = true;
                    for (int cur = cell; cur / 8 > 0; cur = cur - 8) {
                        tiles[cur / 8][cur % 8].gemType = tiles[(cur - 8) / 8][(cur - 8) % 8].gemType;
                        // aux becomes the resting y of the tile's row, and y is copied from the
                        // tile above, so the gem starts where it was drawn.
                        tiles[cur / 8][cur % 8].aux = cur / 8 * tileSize;
                        if (!tiles[cur / 8][cur % 8].falling) {
                            tiles[cur / 8][cur % 8].velocity = -fallSpeed;
                            ++fallSpeed;
                            tiles[cur / 8][cur % 8].falling = true;
                        }
                        tiles[cur / 8][cur % 8].y = tiles[(cur - 8) / 8][(cur - 8) % 8].y;
                    }
                    tiles[0][cell % 8].gemType = -2;
                    tiles[0][cell % 8].aux = 0;
                    if (!tiles[0][cell % 8].falling) {
                        tiles[0][cell % 8].velocity = -fallSpeed;
                        tiles[0][cell % 8].falling = true;
                        tiles[0][cell % 8].y = 0;
                    }
                    // The placeholder starts 24 pixels above its previous y.
                    tiles[0][cell % 8].y = tiles[0][cell % 8].y - 24;
                    row++;
                }
            }
        }
    }

    /**
     * Draws the scene first, then super.paint draws on top of it.
     */
    public final void paint(Graphics g) {
        paintScene(g);
        super.paint(g);
    }

    /**
     * Draws the board translated to (originX, originY), so tile x and y are board-relative. Before
     * a game starts, only the players are drawn.
     */
    public final void paintScene(Graphics g) {
        super.paintScene(g);
        if (!RoomScreen.playing) {
            paintPlayers(g);
            return;
        }
        MainGame.resetClip(g);
        g.translate(originX, originY);
        SpriteImage soulIcon = Effects.getImage((short) 876);
        // Images whose state is -1 are skipped here and below.
        if (soulIcon.state != -1) {
            for (int i = 0; i < gainCounters.size(); i++) {
                Particle counter = (Particle) gainCounters.elementAt(i);
                int counterX = i * 17 - tileSize / 2 + 8;
                // The local player's counters stack from the board's left edge and other players'
                // counters from its right edge, 17 pixels apart.
                if (counter.aux != GameMidlet.player.id) counterX = (tileSize << 3) - i * 17 + tileSize / 2 - 8;
                // Gain counters stack from the left for the local player and from the right for
                // the rival.
                g.drawRegion(Effects.getImage((short) 876).image, 0, counter.gemType << 4, 16, 16, 0, counterX, (tileSize << 3) + tileSize, 3);
                String countText = String.valueOf(counter.life);
                MainGame.font.drawText(g, countText, counterX, (tileSize << 3) + tileSize - Screen.fontHeight / 2, 2);
            }
        }
        // The clip spans the board plus half a tile around it, hiding tiles that are still above
        // the top while they drop in.
        g.setClip(-tileSize / 2, -tileSize / 2, (tileSize << 3) + tileSize, (tileSize << 3) + tileSize);
        // The cursor blinks off one frame in ten on the local turn. With a selection, its sprite
        // alternates between frame rows 0 and 1 every three frames.
        if (cursorIndex >= 0 && this.tiles[cursorIndex / 8][cursorIndex % 8] != null && (activeId != GameMidlet.player.id || MainGame.frameCount % 10 != 5)) {
            SpriteImage cursorIcon = Effects.getImage((short) (MainGame.screenHeight > 250 ? 878 : 879));
            if (cursorIcon.state != -1) {
                g.drawRegion(cursorIcon.image, 0, (pendingIndex != -1 && MainGame.frameCount % 6 < 3 ? 1 : 0) * tileSize, tileSize, tileSize, 0, this.tiles[cursorIndex / 8][cursorIndex % 8].x, this.tiles[cursorIndex / 8][cursorIndex % 8].y, 0);
            }
        }
        SpriteImage gemIcon = Effects.getImage((short) (MainGame.screenHeight > 250 ? 875 : 876));
        if (gemIcon.state != -1) {
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    // Only gemType 0 and up is drawn; each type is a row of smallTileSize pixels
                    // in the sprite image.
                    if (this.tiles[i][j] != null && this.tiles[i][j].gemType >= 0) {
                        g.drawRegion(gemIcon.image, 0, this.tiles[i][j].gemType * smallTileSize, smallTileSize, smallTileSize, 0, this.tiles[i][j].x, this.tiles[i][j].y, 0);
                    }
                }
            }
        }

        MainGame.resetClip(g);
        if (MainGame.screenWidth > 160) {
            paintPlayers(g);
        }

        paintBars(g);
        MainGame.resetClip(g);
        String timerStr = "";
        if (RoomScreen.deadline != 0L) {
            // remaining is negative while time is left, so its negation is the seconds left. With
            // the deadline 12,500 ms ahead, -12500/1000 truncates to -12 and 12 is shown. Without
            // a deadline the text stays empty.
            long remaining = (RoomScreen.clockMillis - RoomScreen.deadline) / 1000L;
            timerStr = new StringBuffer(String.valueOf(timerStr)).append(-remaining).toString();
        }
        MainGame.smallFont.drawText(g, timerStr, (originX + (tileSize << 3) / 2), originY + (tileSize << 3) + MainGame.smallFont.getHeight() + 2, 2);
        paintParticles(g);
    }

    /**
     * Draws each player's two bars (detectRange over maxRange, spawnRadius over jumpLimit), their
     * values and labels, and a frames badge. The local player's bars fill from the left. The
     * rival's fill from the right, offset by the empty part: with barLength 40, detectRange 50 and
     * maxRange 200, the fill is 10 pixels wide starting 30 pixels in. maxRange and jumpLimit must
     * be non-zero.
     */
    private void paintBars(Graphics g) {
        int fillDetect = 0, fillSpawn = 0;
        int fillBonusDetect = 0, fillBonusSpawn = 0;
        int detectBar = 0, spawnBar = 0, bonusDetectBar = 0, bonusSpawnBar = 0;
        int visible = 0;
        int scoreXOff = 0;
        int align = 0;
        for (int p = 0; p < 2; p++) {
            Creature player = (Creature) players.elementAt(p);

            // During the attack sequence an arrow blinks over an idle player standing in state 0.
            if (turnPhase != -1 && player.action == -1 && player.state == 0) {
                SpriteImage arrow = Effects.getImage((short) (rivalCharged ? 882 : 881));
                if (arrow.state != -1) {
                    g.drawRegion(arrow.image, 0, (MainGame.frameCount % 6 < 3 ? 0 : 48 * Screen.scale), 48 * Screen.scale, 48 * Screen.scale, 0, player.x, player.y - player.z / 2, 3);
                }
            }

            int barX;
            if (player.id == GameMidlet.player.id) {
                barX = ownBarX;
                visible = 0;
                fillBonusSpawn = 0;
                fillBonusDetect = 0;
                fillSpawn = 0;
                scoreXOff = -2;
                align = 1;
                bonusDetectBar = barLength - 7;
                bonusSpawnBar = barLength - 16 * Screen.scale;
                barX = barX - (10 + (10 * Screen.scale) + barLength);
                if (MainGame.screenWidth > 160)
                    MainGame.font.drawText(g, player.label, barX + barLength, player.y, 1);
            } else {
                barX = rivalBarX;
                visible += barLength - (player.detectRange * barLength / player.maxRange);
                fillSpawn += barLength - (player.spawnRadius * barLength / player.jumpLimit);
                fillBonusDetect = barLength - ((player.detectRange + player.bonusGold) * barLength / player.maxRange);
                fillBonusSpawn = barLength - ((player.spawnRadius + player.bonusXp) * barLength / player.jumpLimit);
                scoreXOff = barLength + 2;
                align = 0;
                bonusDetectBar = 8;
                bonusSpawnBar = 16 * Screen.scale;
                barX = barX + (10 + (10 * Screen.scale));
                if (MainGame.screenWidth > 160)
                    MainGame.font.drawText(g, player.label, barX, player.y, 0);
            }
            MainGame.font.drawText(g, String.valueOf(player.detectRange), barX + scoreXOff, player.y - (Screen.fontHeight << 1) + 3 * Screen.scale - Screen.fontHeight / 2, align);
            MainGame.font.drawText(g, String.valueOf(player.spawnRadius), barX + scoreXOff, player.y - Screen.fontHeight + 3 * Screen.scale - Screen.fontHeight / 2, align);
            // The frames badge shows while frames > 0 and otherwise blinks while blinkTimer runs;
            // blinkTimer drops by one each time the badge is drawn.
            if ((player.frames > 0 && player.blinkTimer <= 0) || (player.blinkTimer > 0 && MainGame.frameCount % 6 < 3)) {
                Effects.drawImage(g, 880, barX + bonusDetectBar, player.y - Screen.fontHeight * 3, 3);
                MainGame.font.drawText(g, String.valueOf(player.frames), barX + bonusSpawnBar, player.y - Screen.fontHeight * 3 - Screen.fontHeight / 2, align);
                if (player.blinkTimer > 0) player.blinkTimer--;
            }
            // A nonzero bonusGold makes the bar background and the red fill flash in alternate
            // three-frame halves.
            if (player.bonusGold != 0 && MainGame.frameCount % 6 >= 3)
                g.setColor(1908254);
            else
                g.setColor(0);

            g.fillRect(barX, player.y - (Screen.fontHeight << 1), barLength, 6 * Screen.scale);
            g.fillRect(barX, player.y - Screen.fontHeight, barLength, 6 * Screen.scale);
            // A positive bonus draws the total it will reach behind the current fill.
            if (player.bonusGold > 0) {
                g.setColor(16583178);
                g.fillRect(barX + fillBonusDetect, player.y - 4 - (10 * Screen.scale), (player.detectRange + player.bonusGold) * barLength / player.maxRange, 6 * Screen.scale);
            }
            if (player.bonusGold != 0 && MainGame.frameCount % 6 >= 3) {
                g.setColor(16734553);
            } else {
                g.setColor(16711680);
            }
            g.fillRect(barX + visible, player.y - (Screen.fontHeight << 1), (player.detectRange * barLength / player.maxRange), 6 * Screen.scale);
            g.setColor(14137273);
            g.drawRect(barX, player.y - (Screen.fontHeight << 1), barLength, 6 * Screen.scale);
            g.drawRect(barX, player.y - Screen.fontHeight, barLength, 6 * Screen.scale);
            if (player.bonusXp > 0) {
                g.setColor(3771903);
                g.fillRect(barX + fillBonusSpawn, player.y - Screen.fontHeight + 1, (player.spawnRadius + player.bonusXp) * barLength / player.jumpLimit, 6 * Screen.scale - 1);
            }
            // The spawn bar fill blinks while bonusXp is nonzero or flagB is set.
            if (player.bonusXp != 0 || player.flagB) {
                if (MainGame.frameCount % 6 < 3) {
                    g.setColor(299247);
                } else
                    g.setColor(6799871);
            } else {
                g.setColor(299247);
            }
            g.fillRect(barX + fillSpawn, player.y - Screen.fontHeight + 1, player.spawnRadius * barLength / player.jumpLimit, 6 * Screen.scale - 1);
        }
    }

    /**
     * Chooses how to draw each particle by kind: flashes use image 877, burst pieces use sprite
     * frames 0 to 3 from aux/5 (aux tops out at 19), and homing pieces use frames 1 to 3 from
     * aux/2+1 as aux cycles 1 to 4.
     */
    private void paintParticles(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.elementAt(i);
            if (particle.timer > 0) {
                Effects.drawImage(g, 877, particle.x, particle.y, 3);
            } else if (particle.falling) {
                sprites.drawFrame(particle.aux / 5, particle.x, particle.y, 0, 3, g);
            } else if (particle.life >= 0) {
                sprites.drawFrame(particle.aux / 2 + 1, particle.x, particle.y, 0, 3, g);
            }
        }
    }

    /**
     * Applies a move result. removedSlots lists the cell indices to clear. Each Point in refilled
     * gives a cell index in x and a new gem type in y. A combo above 1 shows combo text, and
     * messages are shown as floating text.
     */
    public final void applyResult(byte[] removedSlots, Point[] refilled, byte combo, Vector messages) {
        int removedIndex = 0;
        while (removedIndex < removedSlots.length) {
            tiles[removedSlots[removedIndex] / 8][removedSlots[removedIndex] % 8].marked = true;
            // Gain counters appear only on screens over 300 pixels tall. A repeated type adds 20
            // ticks and 1 to the existing counter's count instead of adding a counter, and aux
            // records who scored.
            if (MainGame.screenHeight > 300) {
                boolean merged = false;
                for (int i = 0; i < gainCounters.size(); i++) {
                    Particle counter = (Particle) gainCounters.elementAt(i);
                    if (counter.gemType == tiles[removedSlots[removedIndex] / 8][removedSlots[removedIndex] % 8].gemType) {
                        counter.timer += 20;
                        merged = true;
                        counter.life++;
                        break;
                    }
                }
                if (!merged) {
                    Particle counter = new Particle();
                    counter.gemType = tiles[removedSlots[removedIndex] / 8][removedSlots[removedIndex] % 8].gemType;
                    counter.timer = 40;
                    counter.life = 1;
                    counter.aux = activeId;
                    gainCounters.addElement(counter);
                }
            }
            removedIndex++;
        }

        // Every marked cell is cleared here, including cells marked earlier by markRuns, and each
        // first launches its effects.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (tiles[row][col].marked) {
                    tiles[row][col].marked = false;
                    spawnParticles(tiles[row][col].x + 12, tiles[row][col].y + 12, tiles[row][col].gemType);
                    tiles[row][col].gemType = -1;
                }
            }
        }

        // Columns drop before the refilled values are written, so the given indices address the
        // board after the drop.
        dropColumns();
        for (int i = 0; i < refilled.length; i++) {
            tiles[refilled[i].x / 8][refilled[i].x % 8].gemType = (short) refilled[i].y;
        }
        if (combo > 1) {
            MainGame.showFloatingText(new StringBuffer("Combo x").append(combo).toString(), MainGame.centerX, MainGame.centerY, 1, 20);
        }
        int msgIndex = 0;
        if (messages.size() > 0) while (msgIndex < messages.size()) {
            // Each message gets msgIndex*30 as its last argument: 0, 30, 60 and so on.
            MainGame.showFloatingText((String) messages.elementAt(msgIndex), MainGame.centerX, MainGame.centerY + 40, 1, msgIndex * 30);
            msgIndex++;
        }

        // Every player's equipment is set to 4. If the waiting player has speedLevel above 0, the
        // active player is aimed at them with action -1, which starts the attack sequence in
        // tick(), and their frames badge blinks for 20 draws. activeId must name a present player
        // here.
        for (int p = 0; p < 2; p++) {
            Creature player = (Creature) players.elementAt(p);
            player.setEquipped(4);
            if (player.id != activeId && player.speedLevel > 0) {
                Creature mover = RoomScreen.findPlayer(activeId);
                if (mover.action != -1) mover.setTarget(player.x, player.y);
                mover.action = -1;
                if (player.frames > 0) player.blinkTimer = 20;
            }
        }
        MainGame.resetInput();
    }

    /**
     * Leaves play: clears playing so tick() and paintScene take their not-playing paths, clears
     * the rooms, and resets every listed player's motion and sets their equipment to 4.
     */
    public final void refreshAll() {
        super.refreshAll();
        RoomScreen.playing = false;
        hasMoved = false;
        RoomManager.getInstance().clearRooms();
        activePlayerId = -1;
        for (int ri = 0; ri < RoomScreen.players.size(); ri++) {
            Creature player = (Creature) RoomScreen.players.elementAt(ri);
            player.resetMotion();
            player.setEquipped(4);
        }
    }
}
