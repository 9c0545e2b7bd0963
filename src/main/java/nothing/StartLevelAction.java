/*
 * Puts the map editor into placement mode for one template. When run, it refreshes the current
 * cell and, if a previous position is stored, moves the cursor, player and camera back to it. It
 * then sets the placement flags, selects the template, and replaces all three soft keys with a
 * single confirm item bound to a ResumeLevelAction that shares this editor.
 */
package nothing;

import nothing.main.GameMidlet;

final class StartLevelAction
  implements Action
{
  final MapEditor editor;
  private final int templateIndex;
  private final String query;

  StartLevelAction(MapEditor editor, int templateIndex, String query)
  {
    this.editor = editor;
    this.templateIndex = templateIndex;
    this.query = query;
  }

  public final void run()
  {
    MapEditor.refreshCell(this.editor);
    // -1 means no position is stored yet.
    if (MapEditor.getPreviousX(this.editor) != -1)
    {
      // Move the cursor and the camera back to the last stored position
      MapEditor.setCursorX(this.editor, MapEditor.getPreviousX(this.editor));
      MapEditor.setCursorY(this.editor, MapEditor.getPreviousY(this.editor));
      // A cell is 24 world units, so cell 3 puts the player at 72 and pans the camera to 72 *
      // Screen.scale.
      GameMidlet.player.x = (MapEditor.getPreviousX(this.editor) * 24);
      GameMidlet.player.y = (MapEditor.getPreviousY(this.editor) * 24);
      Camera.getInstance().panTo(GameMidlet.player.x * Screen.scale, GameMidlet.player.y * Screen.scale);
    }
    MapEditor.pendingPlacement = true;
    MapEditor.inEditMode = true;
    MapEditor.setSelectedTemplate(this.editor, this.templateIndex);
    // The confirm action receives this object so it can reach the same editor.
    this.editor.leftItem = new MenuItem(Strings.confirmLabel, new ResumeLevelAction(this, this.templateIndex, this.query));
    this.editor.middleItem = null;
    this.editor.rightCommand = null;
  }
}
