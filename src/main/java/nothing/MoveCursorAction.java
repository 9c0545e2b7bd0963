package nothing;

import nothing.main.GameMidlet;

/**
 * Jumps the editor cursor back to its previous cell, if any, then selects template amount;
 * templates below the passable threshold use tile mode 1.
 */
final class MoveCursorAction implements Action {

    MoveCursorAction(MapEditor mapeditor, int n) {
        powerModal = mapeditor;
        amount = n;
    }

    public final void run() {
        if (MapEditor.getPreviousX(powerModal) != -1) {
            MapEditor.setCursorX(powerModal, MapEditor.getPreviousX(powerModal));
            MapEditor.setCursorY(powerModal, MapEditor.getPreviousY(powerModal));
            // Cells are 24 units, so cell 3 maps to 72.
            GameMidlet.player.x = MapEditor.getPreviousX(powerModal) * 24;
            GameMidlet.player.y = MapEditor.getPreviousY(powerModal) * 24;
            Camera.getInstance().panTo(GameMidlet.player.x * Screen.scale, GameMidlet.player.y * Screen.scale);
        }
        MapEditor.setSelectedTemplate(powerModal, amount);
        if (MapEditor.getSelectedTemplate(powerModal) < MapEditor.getPassableThreshold()) {
            powerModal.tileMode = 1;
            return;
        } else {
            powerModal.tileMode = 0;
            return;
        }
    }

    private MapEditor powerModal;
    private final int amount;
}
