package nothing;

/**
 * Keeps the unit list in drawing order after a unit is added.
 */
public final class UnitCache {
    public static void refresh() {
        // The sorted result replaces Layout.units, so call this after each add.
        Layout.units = Layout.sortByY(Layout.units);
    }
}
