package nothing;

import nothing.main.MainGame;

/**
 * Action that resets the state of a {@link MapEditor} and refreshes the game.
 */
final class CancelPlacementAction implements Action {

	private MapEditor owner;

	/**
	 * Creates the action bound to the given editor.
	 *
	 * @param owner editor whose state will be reset when run
	 */
	CancelPlacementAction(MapEditor owner) {
		// The editor that run resets; it is fixed for the life of the action.
		this.owner = owner;
	}

	/**
	 * Resets the editor state, sets both previous coordinates to {@code -1}
	 * and calls {@link MainGame#refresh()}.
	 */
	public final void run() {
		// The state is reset before both previous coordinates are set to -1, and the refresh comes
		// last.
		MapEditor.resetState(this.owner);
		MapEditor.setPreviousY(this.owner, -1);
		MapEditor.setPreviousX(this.owner, -1);
		// The refresh comes after the editor fields change, so it sees the reset editor.
		MainGame.refresh();
	}
}
