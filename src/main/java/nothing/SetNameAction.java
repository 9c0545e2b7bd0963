package nothing;

/**
 * Shows the editor's objects of one group (the label part before ':') when run.
 */
final class SetNameAction
  implements Action
{
  private final String query;
  private MapEditor editor;

  SetNameAction(MapEditor editor, String query)
  {
    this.editor = editor;
    this.query = query;
  }

  public final void run()
  {
    MapEditor.showSearchResults(this.editor, this.query);

  }
}
