package nothing;

/**
 * Farm animal of slot 1: lives on the ground and eats the items the player drops there (lane 0).
 */
public final class Warrior extends WorkerUnit {
    /** Animals of this slot on the shown farm; the map builds their pen only when above 0 */
    public static byte count = 0;
    /** First product spot of this slot (map tile 146); the animals live in the yard above the spots */
    public static Point productSpot;

    public Warrior(int index, byte typeId) {
        super(index, typeId);
        this.lane = 0;
        // Every constructed animal adds one to the count, so the map builds the pen once one
        // exists.
        count = (byte) (count + 1);
    }

    public final void initPosition() {
        int baseX = productSpot != null ? productSpot.x : this.x;
        int baseY = productSpot != null ? productSpot.y : this.y;
        // x starts 24 left of the spot and spreads up to 96 to the right; y lies 24 to about 72
        // above the spot, so animals start in the yard above the spots.
        setPosition(baseX - 24 + MathUtil.random(96), baseY - 24 - MathUtil.random(48));
        this.target = new Point(this.x, this.y);
    }

    public final void resetPosition() {
        // Idle targets stay within about 24 pixels across and 12 up or down of home.
        this.target = new Point(this.homeX - 24 + MathUtil.random(48), this.homeY - 12 + MathUtil.random(24));
    }
}
