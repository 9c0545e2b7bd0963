/*
 * Sends a query for the stored actor's id through the shared ServerSender whenever run.
 */
package nothing;

final class GameCloseAction implements Action {

    GameCloseAction(Actor actor) {
        target = actor;
    }

    public final void run() {
        ServerSender.getInstance().sendQuery(target.id);
    }

    private final Actor target;
}
