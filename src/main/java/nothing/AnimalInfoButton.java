/*
 * Menu cell for one animal item: it draws the item's icon centred in a HUD cell and, on a frame
 * where the HUD selection lands on this slot, rewrites the HUD info lines with that item's
 * details.
 */
package nothing;

import javax.microedition.lcdui.Graphics;
import nothing.main.MainGame;

final class AnimalInfoButton extends MenuItem {
    private final EntityData itemInfo;
    private final int         slotIndex;

    AnimalInfoButton(String label, Action action, EntityData itemInfo, int slotIndex) {
        super(label, action);
        this.itemInfo  = itemInfo;
        this.slotIndex = slotIndex;
    }

    public final void paint(Graphics g, int x, int y) {
        Effects.drawIcon(g, itemInfo.icon,
                x + Hud.cellSize / 2,
                y + Hud.cellSize / 2,
                3);
    }

    public final void update() {
        // Selection indices list the tree types first, so this button matches when selectedIndex
        // minus AvatarFarm.treeTypes.length equals its slot; e.g. with 4 tree types, slot 0 is
        // selected index 4.
        if (Hud.selectionChanged && slotIndex == Hud.selectedIndex - AvatarFarm.treeTypes.length) {
            Hud.reset();
            // The lines are built as: name(growHours suffix), price, label, status.
            Hud.addLine(new StringBuffer(String.valueOf(itemInfo.name))
                    .append("(").append(itemInfo.growHours).append(Strings.suffix).append(")").toString());
            Hud.addLine(new StringBuffer(String.valueOf(Strings.priceLabel))
                    .append(MainGame.formatPrice(
                            itemInfo.stats[0], itemInfo.stats[1], false)).toString());
            Hud.addLine(itemInfo.label);
            Hud.addLine(WorldMapScreen.getStatusText());
        }
    }
}
