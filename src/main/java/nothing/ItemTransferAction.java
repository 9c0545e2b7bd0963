package nothing;

import java.util.Vector;

import nothing.main.GameMidlet;

/**
 * The soft key of an item tab (inventory or trade): opens the item menu of the selected row, as
 * tapping the row does.
 */
final class ItemTransferAction implements Action {
    private final WorldMapScreen screen;
    private final Vector items;
    private final int tab;
    private final int mode;

    ItemTransferAction(WorldMapScreen screen, Vector items, int tab, int mode) {
        this.screen = screen;
        this.items = items;
        this.tab = tab;
        this.mode = mode;
    }

    public final void run() {
        if (mode != 0) {
            // The house units screen (MapEditor.openDeployScreen): the selected row's own action,
            // whose modes 3 and 2 move the unit between the two lists.
            Hud.getInstance().onCommand(1);
            return;
        }
        int index = Hud.selectedIndex;
        // A selection index past the end of the list does nothing.
        if (items != null && index >= 0 && index < items.size()) {
            // The inventory (tab 0) passes its own mode on, and every other tab uses mode 1. The
            // row index goes along with the item.
            new TargetAction((HeldItem) items.elementAt(index), GameMidlet.player.id, tab == 0 ? mode : 1, index).run();
        }
    }
}
