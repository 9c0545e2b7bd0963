package nothing;

/**
 * A stake button of the challenge list: sends the challenge of kind table[index].
 */
final class ByteIndexAction implements Action {
    private final int index;
    private final byte[] table;

    ByteIndexAction(int index, byte[] table) {
        this.index = index;
        this.table = table;
    }

    public final void run() {
        // index must lie within table. The byte stored there is sent, not index itself.
        WorldMapScreen.sendChoice(table[index]);
    }
}
