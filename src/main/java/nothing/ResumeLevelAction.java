package nothing;

/**
 * Confirm action installed by StartLevelAction; it remembers the cursor as the new previous
 * position before placing the template.
 */
final class ResumeLevelAction
  implements Action
{
  private final String name;
  private StartLevelAction startAction;
  private final int templateId;

  ResumeLevelAction(StartLevelAction paramStartLevelAction, int paramInt, String paramString)
  {
    this.startAction = paramStartLevelAction;
    this.templateId = paramInt;
    this.name = paramString;
  }

  public final void run()
  {
    // Storing the cursor first means the next StartLevelAction restores the cursor to this spot.
    MapEditor.setPreviousX(startAction.editor, MapEditor.getCursorX(startAction.editor));
    MapEditor.setPreviousY(startAction.editor, MapEditor.getCursorY(startAction.editor));
    MapEditor.tryPlaceTemplate(startAction.editor, this.templateId, this.name);
  }
}
