/*
 * Menu entry for one stock item that draws the matching tree type's graphic and shows the item's
 * name and price in the Hud when it is selected.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

final class CardSlotButton extends MenuItem {
    private ItemData card;
    private final int index;

    CardSlotButton(String label, Action action, int index) {
        super(label, action);
        this.index = index;
        // The item is read from the stock only here, so later stock changes never reach this
        // button.
        card = (ItemData) TownScreen.getStock().elementAt(index);
    }

    @Override
    public void paint(Graphics g, int x, int y) {
        AvatarFarm.findTreeType(card.id).draw(g, 7, x + Hud.cellSize / 2, y + Hud.cellSize / 2, 3);
    }

    @Override
    public void update() {
        if (Hud.selectionChanged && index == Hud.selectedIndex) {
            Hud.reset();
            Hud.addLine(card.name);
            Hud.addLine(Strings.countLabel + card.price);
        }
    }
}
