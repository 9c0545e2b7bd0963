package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * A wandering walker (the pet that follows its owner): it idles, then walks in a straight line
 * from its start point (homeX, baseY) toward position until it has gone arriveRadius.
 */
public abstract class Walker extends BaseSprite {
    /** The point the walker heads for. */
    public Point position;
    public byte state;
    public byte facing;
    public int frameIndex;
    public int idleTimer;
    public int moveSpeed = 1;
    public int moveStep;
    /** Direction of the walk in degrees (0 = right, counter-clockwise). */
    public int angle;
    public int arriveRadius;
    public int homeX;
    public int baseY;

    public abstract void updateAi();

    public abstract void paintSprite(Graphics g);

    public void update() {
        updateAi();
    }

    public void render(Graphics g) {
        paintSprite(g);
    }

    /** Stops the walk where the walker stands. */
    public void startIdle() {
        // Home is moved to the current spot, so the next walk is measured from here.
        state = 0;
        moveStep = 0;
        homeX = x;
        baseY = y;
    }

    /** Starts a walk from here toward position. */
    public void pickNewTarget() {
        homeX = x;
        baseY = y;
        // dy is negated because screen y grows downward while angle counts counter-clockwise.
        angle = MathUtil.angleOf(position.x - x, -(position.y - y));
        // The walk's length is fixed at the start, as the straight-line distance to position.
        arriveRadius = MathUtil.distance(x, y, position.x, position.y);
        moveStep = 1;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        homeX = x;
        baseY = y;
        // The target is moved onto the walker too, so a walk picked right after this has zero
        // length.
        if (position != null) {
            position.x = x;
            position.y = y;
        }
    }
}
