package nothing;

/**
 * Action that passes a fixed item id to {@link MenuController#select}.
 */
final class SelectItemAction implements Action {

	private final int itemId;

	/**
	 * Creates an action that will dispatch {@code itemId} to
	 * {@link MenuController#select} when run.
	 *
	 * @param itemId item identifier passed to {@link MenuController#select}
	 */
	SelectItemAction(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * Forwards the stored {@code itemId} to {@link MenuController#select}.
	 */
	public final void run() {
		// Looks up the MenuController singleton each time the action runs.
		MenuController.getInstance().select(this.itemId);
	}
}
