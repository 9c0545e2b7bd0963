package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * A playing card of the table games. value is the card 0..51 (rank = value / 4 with 0 the three
 * and 12 the two, suit = value % 4), or -1 for an empty place or a card seen from the back. group
 * is the Phom meld group the card belongs to (0 none). x, y is the card's
 * centre; animate() moves it toward targetX, targetY.
 */
public final class Tile {
    private static final String[] RANKS = {"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2"};
    private static final String[] SUITS = {"\u2660", "\u2663", "\u2666", "\u2665"};

    public byte value;
    public byte group;
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    /** Distance to the target when the target was set; the speed grows with it. */
    public int dist;
    /** True while the card is still flying in (callers draw its back then). */
    public boolean faceDown;
    /** Raised out of the hand. */
    public boolean selected;

    public Tile(byte value) {
        this.value = value;
    }

    public Tile(byte value, boolean faceDown) {
        this.value = value;
        this.faceDown = faceDown;
    }

    /**
     * Moves one step toward the target. Returns 1 while moving, -1 on the step that arrives and 0
     * when the card was already there.
     */
    public int animate() {
        int dx = targetX - x;
        int dy = targetY - y;
        if (dx == 0 && dy == 0) {
            return 0;
        }
        // left is never 0 below: a zero distance is at most step, which is always 1 or more, so it
        // snaps.
        int left = MathUtil.distance(x, y, targetX, targetY);
        // With dist set, the speed is fixed, for example dist 40 gives 12 per frame. Without it,
        // each step covers half the remaining distance plus 1, so the card slows as it lands.
        int step = dist > 0 ? dist / 4 + 2 : left / 2 + 1;
        // Snapping when a step would reach or pass the target avoids stopping short through
        // integer division.
        if (left <= step) {
            x = targetX;
            y = targetY;
            return -1;
        }
        // Multiplying before dividing keeps the move on the straight line to the target.
        x += dx * step / left;
        y += dy * step / left;
        return 1;
    }

    /** Draws the whole card centred on x, y: its face, or its back when value is -1. */
    public void render(Graphics g) {
        int w = RoomScreen.slotWidth;
        int h = RoomScreen.slotHeight;
        int left = x - w / 2;
        int top = y - h / 2;
        g.setColor(0x202020);
        g.drawRoundRect(left, top, w - 1, h - 1, 6, 6);
        // Every negative value draws the back, not only -1.
        if (value < 0) {
            g.setColor(0x1a4f9c);
            g.fillRoundRect(left + 1, top + 1, w - 2, h - 2, 6, 6);
            g.setColor(0x7fa8e0);
            g.drawRect(left + 3, top + 3, w - 7, h - 7);
            return;
        }
        g.setColor(0xffffff);
        g.fillRoundRect(left + 1, top + 1, w - 2, h - 2, 6, 6);
        // Suits 2 and 3 are red and 0 and 1 are black. For example, value 51 is rank 12, the last
        // of RANKS, in suit 3.
        int cardSuit = value % 4;
        g.setColor(cardSuit >= 2 ? 0xd01010 : 0x000000);
        // value must be 0..51 here, because RANKS has 13 entries.
        g.drawString(RANKS[value / 4], left + 3, top + 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(SUITS[cardSuit], left + 3, top + 2 + g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
    }
}
