package nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.MainGame;

/**
 * A farm animal (TownScreen's workers): its farm state from packets 61 and 79, and the walking
 * that WorkerUnit, Cursor, Teleporter, Warrior and Mage refine through the hooks below.
 * update() is the per-frame driver; reset() applies the tile and offset the frame chose.
 */
public class Worker extends Actor {
    /** The animal's id on its farm (the Actor id it is built with; TownScreen's name for it) */
    public int workerId;
    /** Farm item kind (EntityData.kind) */
    public byte typeId;
    /** First constructor value (0 for every farm animal) */
    public int kind;
    /** Minutes since the animal was bought */
    public int elapsed;
    public byte happiness;
    /** Products ready to collect */
    public byte productsReady;
    /** Hungry: trough animals walk to the trough only while this is set */
    public boolean hungry;
    /** The two needs shown as icons */
    public boolean[] needs = new boolean[2];
    /** Growth stage 0..2, picks the stage image */
    public int stage;
    /** Held still while the player treats it */
    public boolean heldStill;
    public long startTime;

    // Actor.state: -1 frozen, 0 standing, 1 walking, 2 fetching.
    /** 0 facing right, 1 facing left */
    public byte direction;
    public int frameIndex;
    public byte tileId;
    public byte offset;
    public int frameRow;
    public Point target;
    public int homeX;
    public int homeY;
    public int dirX;
    public int dirY;
    /** Hundredths of a pixel per frame */
    public int speed = 100;
    public int rate = 50;
    public boolean hasJob;
    public boolean wantsWork = true;
    public int timer;
    public int speedPercent = 100;
    public Point position;
    public boolean toTarget;
    private int subX;
    private int subY;

    public Worker() {
        this(0, 0, (byte) 0);
    }

    public Worker(int kind, int id, byte typeId) {
        this.kind = kind;
        this.id = id;
        this.workerId = id;
        this.typeId = typeId;
        // Not a Creature (flags 0), the pet (4) or a map mover (5): selectable, found by no
        // creature lookup.
        this.flags = 1;
        this.target = new Point();
        // Staggers the first decision so animals built together do not all choose on the same
        // frame.
        this.timer = MathUtil.random(60);
    }

    /** Places the animal when its farm is shown. */
    public void refresh() {
        initPosition();
        // Replaces whatever target initPosition picked, so the animal starts standing where it was
        // placed.
        this.target = new Point(this.x, this.y);
        this.state = 0;
        this.timer = MathUtil.random(60);
    }

    public void initPosition() {
        pickHome();
        pickWanderTarget();
    }

    /** New idle target; by default the animal stays where it is. */
    public void resetPosition() {
        this.target = new Point(this.x, this.y);
    }

    /** Default spot: where the animal is. */
    public void pickHome() {
        setPosition(this.x, this.y);
    }

    /** Default wander target: a few tiles around home. */
    public void pickWanderTarget() {
        // Targets fall within about 36 pixels either side of home and 12 above or below it.
        this.position = new Point(this.homeX - 36 + MathUtil.random(72), this.homeY - 12 + MathUtil.random(24));
    }

    public void setPosition(int px, int py) {
        this.x = px;
        this.y = py;
        // Home moves with the animal, so later wander targets and tryMove offsets are measured
        // from here.
        this.homeX = px;
        this.homeY = py;
    }

    public void checkHunger() {
    }

    public void updateStatus() {
    }

    public Particle nextItem() {
        return null;
    }

    /** Counts down to the next decision; a rested animal wants work again. */
    public void advance() {
        if (this.timer > 0) {
            --this.timer;
        }
        if (this.timer == 0) {
            this.wantsWork = true;
        }
    }

    /** Default decision: walk to a new wander target (or the trough while toTarget). */
    public void chooseAction() {
        pickWanderTarget();
        if (this.position != null) {
            moveTo(this.position);
        }
    }

    public void moveTo(Point p) {
        this.target = new Point(p.x, p.y);
    }

    /** Ends the current walk or fetch and picks the next idle target. */
    public void stop() {
        this.state = 0;
        this.dirX = 0;
        this.dirY = 0;
        resetPosition();
    }

    /**
     * Sets dirX/dirY towards the cell (dx, dy) from home and returns false when the animal may
     * walk there; returns true when it must stay (Cursor keeps fish in the water).
     */
    public boolean tryMove(int dx, int dy) {
        if (this.state == -1) {
            this.dirX = 0;
            this.dirY = 0;
            return true;
        }
        // Only standing becomes walking; a fetch keeps state 2.
        if (this.state == 0) {
            this.state = 1;
        }
        // Only the sign of each offset counts; its size becomes speed.
        this.dirX = dx > 0 ? this.speed : dx < 0 ? -this.speed : 0;
        this.dirY = dy > 0 ? this.speed : dy < 0 ? -this.speed : 0;
        return false;
    }

    public void refreshIdle() {
        // Within 2 pixels counts as arrived; a frozen animal (-1) near its target also becomes
        // standing.
        if (this.state != 0 && this.target != null && MathUtil.abs(this.target.x - this.x) < 2
                && MathUtil.abs(this.target.y - this.y) < 2) {
            this.state = 0;
        }
    }

    /**
     * One step towards target; speed is in hundredths of a pixel. A fetch (state 2) goes straight
     * for the item; a walk (state 1) asks tryMove whether the target cell may be entered.
     */
    public void updateMove() {
        if (this.state < 0 || this.target == null) {
            return;
        }
        int dx = this.target.x - this.x;
        int dy = this.target.y - this.y;
        if (dx == 0 && dy == 0) {
            return;
        }
        // Only the fetch uses this. At speed 100 and speedPercent 20 the step of 20 is raised to
        // 30, so a slowed fetch still moves.
        int step = this.speed * this.speedPercent / 100;
        if (step < 30) {
            step = 30;
        }
        int vx;
        int vy;
        if (this.state == 2) {
            vx = dx > 0 ? step : dx < 0 ? -step : 0;
            vy = dy > 0 ? step : dy < 0 ? -step : 0;
        } else {
            // The offset is measured from home, not from where the animal stands.
            if (tryMove(this.target.x - this.homeX, this.target.y - this.homeY)) {
                stop();
                return;
            }
            // tryMove only allows the walk (its dirX/dirY point from home); the step heads from where the
            // animal is, so it never walks past its target and away.
            vx = (dx > 0 ? this.speed : dx < 0 ? -this.speed : 0) * this.speedPercent / 100;
            vy = (dy > 0 ? this.speed : dy < 0 ? -this.speed : 0) * this.speedPercent / 100;
        }
        // Caps the step at the distance left: with dx 1 and vx 150, vx becomes 100 and the animal
        // lands on the target.
        if (MathUtil.abs(vx) > MathUtil.abs(dx) * 100) {
            vx = dx * 100;
        }
        if (MathUtil.abs(vy) > MathUtil.abs(dy) * 100) {
            vy = dy * 100;
        }
        this.subX += vx;
        this.subY += vy;
        // Division and % both keep the sign, so leftover hundredths carry in either direction:
        // subX 150 moves x by 1 and keeps 50.
        this.x += this.subX / 100;
        this.y += this.subY / 100;
        this.subX %= 100;
        this.subY %= 100;
        if (dx > 0) {
            this.direction = 0;
        } else if (dx < 0) {
            this.direction = 1;
        }
    }

    public void update() {
        if (this.heldStill) {
            this.state = 0;
        } else {
            boolean wasHeading = this.toTarget;
            advance();
            updateStatus();
            checkHunger();
            // Starting towards the trough cuts the countdown, so the decision happens on this
            // frame.
            if (this.toTarget && !wasHeading) {
                this.timer = 0;
            }
            if (this.timer <= 0) {
                chooseAction();
                // The next decision comes 60 to about 150 frames later.
                this.timer = 60 + MathUtil.random(90);
            }
            updateMove();
            refreshIdle();
        }
        // One animation frame per three game frames, cycling over 12, so each frames row needs at
        // least 12 entries.
        if (MainGame.frameCount % 3 == 0) {
            this.frameIndex = (this.frameIndex + 1) % 12;
        }
        EntityData info = AvatarFarm.findFarmItem(this.typeId);
        if (info != null) {
            // Rows 0 to 2 follow the state; frozen and any other state use row 0.
            int row = this.state < 0 || this.state > 2 ? 0 : this.state;
            this.tileId = info.frames[row][this.frameIndex];
        }
        // Cleared before reset() so only an offset set on this frame is drawn.
        this.offset = 0;
        reset();
        tick();
    }

    /** Applies the tile and offset chosen for this frame. */
    public void reset() {
        this.frameRow = this.tileId;
    }

    /** The image of the current growth stage: square frames stacked in one column. */
    public final Image stageImage() {
        EntityData info = AvatarFarm.findFarmItem(this.typeId);
        if (info == null) {
            return null;
        }
        SpriteImage img = Effects.getSpriteImage(info.stageImages[this.stage]);
        return img == null ? null : img.image;
    }

    public void paint(Graphics g) {
        Image image = stageImage();
        int s = BaseSprite.screenScale;
        if (image != null) {
            int w = image.getWidth();
            // Frames are square; an image shorter than it is wide is drawn as a single frame.
            int h = image.getHeight() < w ? image.getHeight() : w;
            this.frameHeight = h;
            int rows = image.getHeight() / h;
            // tileId is a byte, so a negative one gives a negative remainder, which is drawn as
            // frame 0.
            int row = this.frameRow % rows;
            if (row < 0) {
                row = 0;
            }
            // Transform 2 mirrors the frame for a left-facing animal; anchor 33 is HCENTER|BOTTOM,
            // so (x, y) is the bottom centre, scaled to screen pixels.
            g.drawRegion(image, 0, row * h, w, h, this.direction == 1 ? 2 : 0, this.x * s, (this.y + this.offset) * s, 33);
        }
    }
}
