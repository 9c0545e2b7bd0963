package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * A unit on a map: an avatar (Creature), a map object (MapTile) or a timed building. Holds the
 * position, facing, motion and speech bubble shared by all of them.
 */
public class Actor extends Entity {
    /** The facing (drawRegion transform) of a unit that looks left; 0 looks right. */
    public static final byte FACING_LEFT = 2;

    public int id;
    public String name = "";
    public byte facing;
    public byte state;
    public byte frame;
    public boolean paused;
    public boolean hidden;
    public int airOffset;
    public int airVelocity;
    public int velocityX;
    public int velocityY;
    /**
     * Three pixels per step by default; canStep allows up to stepSize + 8 on each axis, which is
     * 11 here.
     */
    public int stepSize = 3;
    public int targetX;
    public int targetY;
    /** The speech bubble over the head, or null. */
    public Tooltip bubble;
    /** Set on both fighters when a gem-duel attack starts (GemBoard). */
    public boolean engaged;

    /** Per-frame update; tick does the unit's own work. */
    public void update() {
        // Subclasses that override tick still get the bubble countdown only if they call up to
        // this one.
        tick();
    }

    /** Counts the bubble down and drops it when it has run out. */
    public void tick() {
        if (bubble != null && bubble.update()) {
            bubble = null;
        }
    }

    /** Draws the unit (paint) and its speech bubble above the head. */
    public void render(Graphics g) {
        paint(g);
        if (bubble != null && !hidden) {
            // Map coordinates times screenScale give screen pixels; y - z lifts the anchor by the
            // height, and one small-font line more puts the bubble above the head.
            bubble.setAnchor(x * BaseSprite.screenScale, (y - z) * BaseSprite.screenScale - MainGame.smallFont.getHeight());
            bubble.paint(g);
        }
    }

    /**
     * True when the spot dx, dy away can be reached with one step: it is at most a step (the key
     * step, stepSize + 8) away and free to walk on. Farther spots are walked to through a target.
     */
    public boolean canStep(int dx, int dy) {
        // Both axes are checked on their own, so a diagonal of 11 by 11 still counts as one step
        // when stepSize is 3.
        return MathUtil.abs(dx) <= stepSize + 8 && MathUtil.abs(dy) <= stepSize + 8 && Layout.isWalkableAt(x + dx, y + dy);
    }

    /** Moves by dx, dy and walks there (state 1), facing the way of the move. */
    public void moveBy(int dx, int dy) {
        velocityX = dx;
        velocityY = dy;
        if (dx > 0) {
            facing = 0;
        } else if (dx < 0) {
            facing = FACING_LEFT;
        }
        // A standing or posing unit (an action card) walks; seated, lying (2, 13, 4), hopping (10) and hidden (-1) units
        // keep their state.
        if (state >= 0 && state != 2 && state != 13 && state != 4 && state != 10) {
            // The state changes only here; facing is kept when dx is 0, so a straight vertical
            // move leaves the last left or right look.
            state = 1;
        }
    }

    /** Puts the unit at x, y at once, with no move left to make. */
    public void teleport(int x, int y) {
        // The target is moved to the new spot too, so nothing walks the unit back toward the old
        // target.
        this.x = x;
        this.y = y;
        targetX = x;
        targetY = y;
        velocityX = 0;
        velocityY = 0;
    }
}
