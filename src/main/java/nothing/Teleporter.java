/*
 * trough, targetId and count are static, so every instance shares them. A hungry mover switches
 * toward trough once targetId is set. On arrival it clears both flags and calls useCargoItem.
 */
package nothing;

/**
 * A mover that wanders randomly until a target is set, then heads for the trough and teleports on
 * arrival.
 */
public final class Teleporter extends Worker {

    public static Point trough;
    public static Point productSpot;
    public static byte count = 0;
    public static byte maxCount = 5;
    public static short targetId = (short) -1;

    public Teleporter() {}

    public Teleporter(int id, byte typeId) {
        super(0, id, typeId);
        // Only this constructor raises the shared count.
        count = (byte) (count + 1);
    }
    
    public final void pickHome() {
        // Spots are random steps of 4 inside the pen, starting 48 right and 24 down from its
        // origin.
        setPosition(TownScreen.penOrigin.x + 48 + (MathUtil.random((TownScreen.penWidth - 2) * 6) << 2), TownScreen.penOrigin.y + 24 + (MathUtil.random(12) << 2));
    }
    
    public final void pickWanderTarget() {
        position = new Point();
        if (!toTarget) {
            position = new Point(TownScreen.penOrigin.x + 12 + (MathUtil.random(TownScreen.penWidth * 6) << 2), TownScreen.penOrigin.y + 12 + (MathUtil.random(18) << 2));
            return;
        }
        position = trough;
    }
    
    public final void checkHunger() {
        if (!hungry) {
            return;
        }
        if (!toTarget) {
            if (targetId != -1) {
                toTarget = true;
            }
            return;
        }
    }
    
    public final void updateMove() {
        super.updateMove();
        if (toTarget) {
            if (MathUtil.abs(trough.x - x) < 20 && MathUtil.abs(trough.y - y) < 15) {
                toTarget = false;
                hungry = false;
                TownScreen.useCargoItem(targetId, id);
            }
        }
        // Speed grows 50 per rate point above 50; rate 52 gives 200.
        speed = 100 + 50 * (rate - 50);
    }
}
