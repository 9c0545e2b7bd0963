/*
 * Sets the world map state: index 0 selects state 4, and any other index selects the state stored
 * at that position of the table.
 */
package nothing;

final class SetIndexedModeAction implements Action {
    private final int index;
    private final byte[] table;

    SetIndexedModeAction(int index, byte[] table) {
        this.index = index;
        this.table = table;
    }

    @Override
    public final void run() {
        if (this.index == 0) {
            WorldMapScreen.setState(4);
        } else {
            WorldMapScreen.setState(this.table[this.index]);
        }
    }
}
