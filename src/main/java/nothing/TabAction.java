package nothing;

/**
 * One button of the world menu's tab strip: opens tab index.
 */
final class TabAction implements Action {
    private final int index;

    TabAction(int index) {
        this.index = index;
    }

    public final void run() {
        // The cast keeps the low 8 bits, so an index above 127 turns negative.
        WorldMapScreen.openTab((byte) index);
    }
}
