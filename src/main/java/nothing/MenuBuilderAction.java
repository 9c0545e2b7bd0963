package nothing;

import java.util.Vector;

/**
 * Builds the world menu grid (IconMenu): 1 menu, 2 actions, 3 the selected player (when there is
 * one), 4 my information, 5 options, 6 profile; IconMenu.runAction runs the chosen id.
 */
final class MenuBuilderAction implements Action {
    public final void run() {
        Vector items = new Vector();
        for (int id = 1; id <= 6; ++id) {
            // Id 3 is skipped without a selected player, and later ids keep their numbers, so
            // labels still line up through id - 1.
            if (id == 3 && WorldMapScreen.selectedTarget == null) {
                continue;
            }
            items.addElement(IconMenu.createIconItem(CommandType.worldMenuLabels[id - 1], id, id));
        }
        IconMenu.getInstance().setItems(items);
    }
}
