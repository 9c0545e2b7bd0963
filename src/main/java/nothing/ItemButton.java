package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;

/**
 * Menu item for an indexed item that shows its details when pressed.
 */
final class ItemButton extends MenuItem {
    private final int index;
    private final String[] names;

    ItemButton(String label, Action action, int index, String[] names) {
        super(label, action);
        this.index = index;
        this.names = names;
    }

    @Override
    public void drawIcon(Graphics g, int x, int y) {
        // Draws the item tile centred in the item cell.
        GameWorld.mapView.drawTile(index, x + MenuPanel.itemSize / 2, y + MenuPanel.itemSize / 2, 0, 3, g);
    }

    @Override
    public void run() {
        // Menu entries come after the session members, so the member count is subtracted to map
        // the selection to this index.
        if (MenuPanel.pressed && MenuPanel.selectedIndex - Session.getInstance().members.size() == index) {
            MenuPanel.clearItems();
            MenuPanel.addLine(Strings.itemPrefix + Strings.itemNames[index]);
            MenuPanel.addLine(Strings.nameLabel + names[index] + Strings.suffix);
            MenuPanel.addLine(Strings.playerLabel + GameMidlet.localPlayer.name);
        }
    }
}
