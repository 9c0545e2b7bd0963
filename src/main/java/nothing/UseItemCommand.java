/*
 * Applies or uses a held item, then closes the menu in every case. Mode 2 calls applyItem with 1
 * and mode 3 with 0, both on the stored target; any other mode goes to useItem with the mode cast
 * to a byte.
 */
package nothing;

import nothing.main.MainGame;

final class UseItemCommand implements Action
{
    private final int mode;
    private final int target;
    private final HeldItem item;
    
    UseItemCommand(final int mode, final int target, final HeldItem item) {
        this.mode = mode;
        this.target = target;
        this.item = item;
    }
    
    @Override
    public final void run() {
        if (this.mode == 2) {
            MenuController.getInstance().applyItem(1, this.target, this.item.itemId);
        }
        else if (this.mode == 3) {
            MenuController.getInstance().applyItem(0, this.target, this.item.itemId);
        }
        else {
            MenuController.getInstance().useItem(this.item.itemId, (byte)this.mode);
        }
        MainGame.closeMenu();
    }
}
