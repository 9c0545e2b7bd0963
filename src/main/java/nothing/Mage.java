package nothing;

/**
 * Farm animal of slot 3: like Teleporter it wanders its pen and, while hungry and a feed item is
 * chosen (TownFlags.feedItemId), walks to its trough (map tile 85) and eats there.
 */
public final class Mage extends Worker {
    /** Animals of this slot on the shown farm; the map builds their trough only when above 0 */
    public static byte count = 0;
    /** The trough */
    public static Point trough;

    public Mage(int index, byte typeId) {
        super(0, index, typeId);
        // Each construction adds one to the count.
        count = (byte) (count + 1);
    }

    public final void pickHome() {
        // Shifting by 2 keeps positions on a 4-pixel grid. Example: penWidth 5 gives random(18),
        // so x offsets run from 48 to 48 + 68.
        setPosition(TownScreen.penOrigin.x + 48 + (MathUtil.random((TownScreen.penWidth - 2) * 6) << 2), TownScreen.penOrigin.y + 48 + (MathUtil.random(12) << 2));
    }

    public final void pickWanderTarget() {
        // An animal not heading for food, or a farm with no trough, wanders inside the pen.
        if (!this.toTarget || trough == null) {
            this.position = new Point(TownScreen.penOrigin.x + 12 + (MathUtil.random(TownScreen.penWidth * 6) << 2), TownScreen.penOrigin.y + 36 + (MathUtil.random(18) << 2));
            return;
        }
        this.position = trough;
    }

    public final void checkHunger() {
        // Only triggers while a feed item is chosen. An animal already heading for the trough is
        // left as it is.
        if (this.hungry && !this.toTarget && TownFlags.feedItemId != -1) {
            this.toTarget = true;
        }
    }

    public final void updateMove() {
        super.updateMove();
        // Arrival counts within 20 px horizontally and 15 px vertically. Eating ends hunger and
        // uses the chosen feed item.
        if (this.toTarget && trough != null && MathUtil.abs(trough.x - this.x) < 20 && MathUtil.abs(trough.y - this.y) < 15) {
            this.toTarget = false;
            this.hungry = false;
            TownScreen.useCargoItem(TownFlags.feedItemId, this.id);
        }
    }
}
