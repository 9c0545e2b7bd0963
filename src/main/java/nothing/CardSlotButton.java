package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Menu item for a slot card read from the slot items at construction.
 */
final class CardSlotButton extends MenuItem {
    private ItemData card;
    private final int index;

    CardSlotButton(String label, Action action, int index) {
        super(label, action);
        this.index = index;
        // The index must be within the slot item list when the button is built.
        card = (ItemData) TownScreen.getSlotItems().elementAt(index);
    }

    @Override
    public void drawIcon(Graphics g, int x, int y) {
        AvatarFarm.findTreeType(card.id).draw(g, 7, x + MenuPanel.itemSize / 2, y + MenuPanel.itemSize / 2, 3);
    }

    @Override
    public void run() {
        // Slot entries start at selection 0, so the index is compared directly.
        if (MenuPanel.pressed && index == MenuPanel.selectedIndex) {
            MenuPanel.clearItems();
            MenuPanel.addLine(card.name);
            MenuPanel.addLine(Strings.priceLabel + card.price);
        }
    }
}
