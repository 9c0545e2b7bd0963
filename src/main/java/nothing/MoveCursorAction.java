package nothing;

import nothing.main.GameMidlet;

/**
 * Jumps the editor cursor back to its previous cell, if any, then selects the terrain tile;
 * templates below the passable threshold use tile mode 1.
 */
final class MoveCursorAction implements Action {

    MoveCursorAction(MapEditor owner, int index) {
        editor = owner;
        tileIndex = index;
    }

    public final void run() {
        if (MapEditor.getPreviousX(editor) != -1) {
            MapEditor.setCursorX(editor, MapEditor.getPreviousX(editor));
            MapEditor.setCursorY(editor, MapEditor.getPreviousY(editor));
            // Cells are 24 units, so cell 3 maps to 72.
            GameMidlet.player.x = MapEditor.getPreviousX(editor) * 24;
            GameMidlet.player.y = MapEditor.getPreviousY(editor) * 24;
            Camera.getInstance().panTo(GameMidlet.player.x * Screen.scale, GameMidlet.player.y * Screen.scale);
        }
        MapEditor.setSelectedTemplate(editor, tileIndex);
        if (MapEditor.getSelectedTemplate(editor) < MapEditor.getPassableThreshold()) {
            editor.tileMode = 1;
            return;
        } else {
            editor.tileMode = 0;
            return;
        }
    }

    private MapEditor editor;
    private final int tileIndex;
}
