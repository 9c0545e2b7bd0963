package nothing;

/**
 * Applies a fixed name to the editor when run.
 */
final class SetNameAction
  implements Action
{
  private final String name;
  private MapEditor editor;

  SetNameAction(MapEditor paramMapEditor, String paramString)
  {
    this.editor = paramMapEditor;
    this.name = paramString;
  }

  public final void run()
  {
    MapEditor.showSearchResults(this.editor, this.name);

  }
}
