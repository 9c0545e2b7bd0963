package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * The player panel of server packet 88 (a tab of the Hud dialog): the avatar and name, the item
 * the server names (itemId, -1 for none), the amount, and the two level bytes.
 */
final class CustomSelector extends MenuItem {
    // "Vật phẩm: ", "Điểm: ", "Cấp: "
    private static final String[] LABELS = {"V\u1eadt ph\u1ea9m: ", "\u0110i\u1ec3m: ", "C\u1ea5p: "};
    private final Creature player;
    private final byte firstLevel;
    private final byte secondLevel;
    private final int amount;
    private final short itemId;

    CustomSelector(Action action, Creature player, byte firstLevel, byte secondLevel, int amount, short itemId) {
        super(player.name, action);
        this.player = player;
        this.firstLevel = firstLevel;
        this.secondLevel = secondLevel;
        this.amount = amount;
        this.itemId = itemId;
    }

    public final void paint(Graphics graphics, int x, int y) {
        // Rows sit at fixed heights from the top, not from y; with scale 2 and an item: name 80,
        // item 110, amount 140, levels 170.
        int rowY = 40 * Screen.scale;
        int rowStep = 15 * Screen.scale;
        // The avatar is centred on the screen's horizontal middle.
        this.player.paintItems(graphics, MainGame.screenWidth / 2, 37 * Screen.scale, false);
        MainGame.font.drawString(graphics, this.player.name, x, rowY, 0);
        // With no item (-1) there is no item row and the rows below move up one step.
        if (this.itemId != -1) {
            ItemDef def = Effects.getItemDef(this.itemId);
            rowY += rowStep;
            // An id with no definition shows as its number.
            MainGame.font.drawString(graphics, LABELS[0] + (def != null ? def.name : String.valueOf(this.itemId)), x, rowY, 0);
        }
        rowY += rowStep;
        MainGame.font.drawString(graphics, LABELS[1] + MainGame.formatNumber(this.amount), x, rowY, 0);
        rowY += rowStep;
        MainGame.font.drawString(graphics, LABELS[2] + this.firstLevel + " / " + this.secondLevel, x, rowY, 0);
    }
}
