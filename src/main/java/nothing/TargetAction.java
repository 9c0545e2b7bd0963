package nothing;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

final class TargetAction implements Action {
    private final ItemSlot3 target;
    private final int stateId;
    private final int mode;
    private final int value;

    TargetAction(ItemSlot3 target, int stateId, int mode, int value) {
        this.target  = target;
        this.stateId = stateId;
        this.mode    = mode;
        this.value   = value;
    }

    public final void run() {
        ItemDef itemDef = Effects.findItem(this.target.itemId);
        // Acts only on the actor's own turn. The menu opens unless the item cost is stackable and
        // the mode is 0.
        if (this.stateId == ((Actor) GameMidlet.player).id) {
            // itemDef is dereferenced without a check, so an id unknown to findItem would throw
            // here.
            if (!Effects.isUsableType(itemDef.itemType) || this.mode != 0) {
                MainGame.openMenu(
                        Strings.labels[this.mode],
                        new UseItemCommand(this.mode, this.value, this.target));
            }
        }
    }
}
