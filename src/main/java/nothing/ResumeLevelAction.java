/*
 * Confirm action that StartLevelAction installs as the editor's left soft key. When run, it stores
 * the editor cursor as the previous position and tries to place the template at templateIndex with
 * query.
 */
package nothing;

final class ResumeLevelAction
  implements Action
{
  private final String query;
  private StartLevelAction startAction;
  private final int templateIndex;

  ResumeLevelAction(StartLevelAction startAction, int templateIndex, String query)
  {
    this.startAction = startAction;
    this.templateIndex = templateIndex;
    this.query = query;
  }

  public final void run()
  {
    // The stored position is where StartLevelAction returns the cursor and camera on its next run.
    MapEditor.setPreviousX(startAction.editor, MapEditor.getCursorX(startAction.editor));
    MapEditor.setPreviousY(startAction.editor, MapEditor.getCursorY(startAction.editor));
    MapEditor.tryPlaceTemplate(startAction.editor, this.templateIndex, this.query);
  }
}
