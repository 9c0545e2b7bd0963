package nothing;

/**
 * A stack of chips on the Bau cua table: it glides from x, y to targetX, targetY, shows count
 * chips in the chip frame state, and belongs to the bet square slotIndex. A moving stack is
 * removed once it reaches its target (finished).
 */
public final class Animation {
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public int count;
    /**
     * Holds the frame given to the constructor; the table's painter reads 0 to 3 as the quadrant
     * of the square.
     */
    public int state;
    public int slotIndex;
    /**
     * False on creation; a stack only glides and finishes after the table sets this while
     * retargeting it.
     */
    public boolean moving;
    public boolean finished;

    public Animation(int x, int y, int targetX, int targetY, int count, int frame, int slotIndex) {
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
        this.count = count;
        this.state = frame;
        this.slotIndex = slotIndex;
    }
}
