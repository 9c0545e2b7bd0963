/*
 * Closes the layout when run, through Layout.close.
 */
package nothing;

final class ExitAction implements Action {
	public final void run() {
		Layout.close();
	}
}
