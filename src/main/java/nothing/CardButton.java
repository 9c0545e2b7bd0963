package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Menu item for a card that shows its price and status when pressed.
 */
final class CardButton extends MenuItem {
    private final Icon icon;
    private final int index;
    private final ItemData item;

    CardButton(String label, Action action, Icon icon, int index, ItemData item) {
        super(label, action);
        this.icon = icon;
        this.index = index;
        this.item = item;
    }

    @Override
    public void drawIcon(Graphics g, int x, int y) {
        icon.draw(g, x + MenuPanel.itemSize / 2, y + MenuPanel.itemSize / 2);
    }

    @Override
    public void run() {
        // Cards come after the inventory entries, so the inventory size is subtracted before
        // comparing the index.
        if (MenuPanel.pressed && index == MenuPanel.selectedIndex - TownScreen.inventory.size()) {
            MenuPanel.clearItems();
            MenuPanel.addLine(icon.text);
            MenuPanel.addLine(Strings.priceLabel + item.price);
            MenuPanel.addLine(GameWorld.getStatusText());
        }
    }
}
