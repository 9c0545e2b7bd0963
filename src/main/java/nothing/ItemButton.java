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

    public void paint(Graphics g, int x, int y) {
        // Draws the item tile centred in the item cell.
        WorldMapScreen.stakeSheet.draw(index, x + Hud.cellSize / 2, y + Hud.cellSize / 2, 0, 3, g);
    }

    public void update() {
        // Menu entries come after the session's gift rows, so their count is subtracted to map
        // the selection to this index.
        if (Hud.selectionChanged && Hud.selectedIndex - Session.getInstance().giftRows.size() == index) {
            Hud.reset();
            Hud.addLine(Strings.itemPrefix + Strings.itemNames[index]);
            Hud.addLine(Strings.nameLabel + names[index] + Strings.suffix);
            Hud.addLine(Strings.playerLabel + GameMidlet.player.name);
        }
    }
}
