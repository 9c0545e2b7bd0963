package nothing;

import javax.microedition.lcdui.Graphics;


/**
 * A fishing line on the map (WorldMapScreen.widgets): it hangs from the rod of its unit through
 * anchors[0..count-1] to the float at anchors[count-1]. setState(1) casts the float out; once it
 * lies on the water onWater is 1 and it bobs. A bite locks it; showing draws the catch (value,
 * an item id) over the float. The local player's line is also CodeEntryScreen's input window
 * (visible, done, setMode, close), open from the bite until the typed keys are sent. Positions
 * are in map units, like the units'.
 */
public final class Bubble {
    /** The fishing unit; owner is the same unit (CodeEntryScreen finds lines by it). */
    public Creature target;
    public Actor owner;
    /** The line follows its unit without hanging from it (another player not fishing yet). */
    public boolean detached;
    public boolean showing;
    public boolean locked;
    public boolean visible;
    public boolean done;
    public int value;
    /** 0 while the float is in the air; 1 once it lies on the water. */
    public int onWater;
    /** Bob direction of the float (-1 or 1). */
    public int bobDirection = 1;
    /** 0 slack line, 1 taut (the fish pulls), 2 the catch is shown. */
    public int mode;
    public int count;
    public Point[] anchors;
    private int state;
    private int timer;

    /**
     * Four anchors: the rod tip, two middle points of the line, and the float. The array is sized
     * from count, so count must be set before it is allocated.
     */
    public Bubble() {
        count = 4;
        anchors = new Point[count];
        for (int i = 0; i < count; i++) {
            anchors[i] = new Point();
        }
    }

    /** Hangs the line from the unit's rod and casts the float; a bite (91) opens the input window. */
    public final void attach(Creature creature) {
        target = creature;
        owner = creature;
        detached = false;
        setState(1);
        int dir = creature.facing == Actor.FACING_LEFT ? -1 : 1;
        // The float lands ahead of the unit in the way it faces, 70 map units at scale 1 and 105
        // at scale 2. It lies level with the unit.
        anchors[count - 1].x = creature.x + dir * (70 + (Screen.scale - 1) * 35);
        anchors[count - 1].y = creature.y;
        // The float's anchor is set first, so refresh can spread the middle anchors between the
        // rod tip and it.
        refresh();
    }

    /** Lays the anchors out from the rod tip to the float; a slack line sags between them. */
    public final void refresh() {
        // Without a unit the anchors keep their last positions.
        if (target == null) {
            return;
        }
        int dir = target.facing == Actor.FACING_LEFT ? -1 : 1;
        // The rod tip is 18 units ahead of the unit and 38 above it.
        int tipX = target.x + dir * 18;
        int tipY = target.y - 38;
        anchors[0].x = tipX;
        anchors[0].y = tipY;
        Point end = anchors[count - 1];
        // A taut line is straight. A slack one sags by up to 12 units.
        int sag = mode == 1 ? 0 : 12;
        for (int i = 1; i < count - 1; i++) {
            anchors[i].x = tipX + (end.x - tipX) * i / (count - 1);
            // The points are spaced evenly from tip to float, plus a sag. With 4 anchors, i = 1
            // and i = 2 both drop 12*2/3 = 8 units. Integer division truncates.
            anchors[i].y = tipY + (end.y - tipY) * i / (count - 1) + sag * i * (count - 1 - i) / (count - 1);
        }
    }

    /** 1 casts the float out to the last anchor; 0 holds the line where it is. */
    public final void setState(int newState) {
        state = newState;
        // Resetting the timer restarts the float's 10-frame flight and the 8-frame bob rhythm.
        timer = 0;
        // Negating 0 stays 0, so a zero direction would never bob. A cast restores it to 1.
        if (newState == 1 && bobDirection == 0) {
            bobDirection = 1;
        }
    }

    public final void setMode(int newMode) {
        mode = newMode;
    }

    /** Takes the line in: the input window is over. */
    public final void close() {
        visible = false;
        done = true;
        showing = false;
        locked = false;
    }

    public final void update() {
        // A line attached without an owner takes the unit as its owner.
        if (owner == null) {
            owner = target;
        }
        if (target == null) {
            return;
        }
        timer++;
        // The float flies out for 10 frames after a cast, then lies on the water.
        if (state == 1 && onWater == 0 && timer >= 10) {
            onWater = 1;
        }
        // The float flips direction every 8 frames. A locked float is held still.
        if (onWater > 0 && !locked && timer % 8 == 0) {
            bobDirection = -bobDirection;
        }
        // Runs every frame so the line follows the unit as it moves or turns.
        refresh();
    }

    public final void paint(Graphics g) {
        // A closed line draws nothing. close also clears showing, so the catch disappears with it.
        if (target == null || done && !showing) {
            return;
        }
        int scale = Screen.scale;
        // Shifts drawing by the camera. The translate at the end undoes it, and no return comes in
        // between.
        g.translate(-Camera.getInstance().viewX, -Camera.getInstance().viewY);
        Point end = anchors[count - 1];
        int floatX = end.x;
        int floatY = end.y;
        if (state == 1 && onWater == 0) {
            // In the air: the float is on its way from the rod tip.
            floatX = anchors[0].x + (end.x - anchors[0].x) * timer / 10;
            // The flight is a straight path plus a lift of timer*(10-timer)/2. The lift is 0 at
            // frames 0 and 10 and peaks at 12 units on frame 5.
            floatY = anchors[0].y + (end.y - anchors[0].y) * timer / 10 - (timer * (10 - timer)) / 2;
        } else if (onWater > 0) {
            // A locked float sits 2 units lower. A bobbing one alternates between 0 and 1 unit
            // lower.
            floatY += locked ? 2 : (bobDirection > 0 ? 1 : 0);
        }
        g.setColor(mode == 1 ? 0xFFFFFF : 0xD0D0D0);
        int px = anchors[0].x;
        int py = anchors[0].y;
        // The last segment ends at the float as drawn, not at the last anchor, so it follows the
        // flight and the bob.
        for (int i = 1; i < count - 1; i++) {
            g.drawLine(px * scale, py * scale, anchors[i].x * scale, anchors[i].y * scale);
            px = anchors[i].x;
            py = anchors[i].y;
        }
        g.drawLine(px * scale, py * scale, floatX * scale, floatY * scale);
        g.setColor(0xE02020);
        // The top half of the float is red (0 to 180 degrees) and the bottom half white. It is
        // 6*scale across, centred on the float.
        g.fillArc(floatX * scale - 3 * scale, floatY * scale - 3 * scale, 6 * scale, 6 * scale, 0, 180);
        g.setColor(0xFFFFFF);
        g.fillArc(floatX * scale - 3 * scale, floatY * scale - 3 * scale, 6 * scale, 6 * scale, 180, 180);
        if (showing && value > 0) {
            ItemDef def = Effects.getItemDef((short) value);
            if (def != null) {
                // The catch is drawn bottom-centred 12 units above the float.
                def.draw(g, floatX * scale, (floatY - 12) * scale, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        g.translate(Camera.getInstance().viewX, Camera.getInstance().viewY);
    }
}
