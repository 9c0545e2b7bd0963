package nothing;

/**
 * Farm visit state shared by TownScreen and the farm animals.
 */
public final class TownFlags {
    /** Set once a visitor has harvested or collected on someone else's farm; cleared on each farm entry */
    public static boolean visitorHarvested;
    /** Above 0, a visitor's harvests and collects are queued and sent when the farm is left */
    public static int pendingCount;
    /** Feed item the trough animals of slot 3 head for, -1 for none */
    public static short feedItemId = -1;
}
