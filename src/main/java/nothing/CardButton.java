/*
 * Menu entry that draws a MapSprite at the centre of a Hud cell. When the Hud selection lands on
 * it, it fills the Hud with the sprite's label, the item's price and the world map status text.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

final class CardButton extends MenuItem {
    private final MapSprite icon;
    private final int index;
    private final ItemData item;

    CardButton(String label, Action action, MapSprite icon, int index, ItemData item) {
        super(label, action);
        this.icon = icon;
        this.index = index;
        this.item = item;
    }

    @Override
    public void paint(Graphics g, int x, int y) {
        icon.draw(g, x + Hud.cellSize / 2, y + Hud.cellSize / 2);
    }

    @Override
    public void update() {
        // Selection indices list the inventory entries first, so the inventory size is subtracted;
        // e.g. with 3 inventory entries, selectedIndex 5 picks index 2.
        if (Hud.selectionChanged && index == Hud.selectedIndex - TownScreen.inventory.size()) {
            Hud.reset();
            Hud.addLine(icon.label);
            Hud.addLine(Strings.countLabel + item.price);
            Hud.addLine(WorldMapScreen.getStatusText());
        }
    }
}
