package nothing;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

final class TargetAction implements Action {
    private final HeldItem item;
    private final int unitId;
    private final int mode;
    private final int index;

    TargetAction(HeldItem item, int unitId, int mode, int index) {
        this.item   = item;
        this.unitId = unitId;
        this.mode   = mode;
        this.index  = index;
    }

    public final void run() {
        ItemDef itemDef = Effects.findItem(this.item.itemId);
        // Acts only on the player's own rows. The menu opens unless the item is used up (a usable
        // type) and the mode is 0.
        if (this.unitId == GameMidlet.player.id) {
            // itemDef is dereferenced without a check, so an id unknown to findItem would throw
            // here.
            if (!Effects.isUsableType(itemDef.itemType) || this.mode != 0) {
                MainGame.openMenu(
                        Strings.labels[this.mode],
                        new UseItemCommand(this.mode, this.index, this.item));
            }
        }
    }
}
