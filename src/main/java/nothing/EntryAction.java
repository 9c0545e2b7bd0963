package nothing;

/**
 * Asks the server for the NPC entry (ServerSender.sendQuery).
 */
final class EntryAction implements Action {
    private final MenuEntry entry;

    EntryAction(MenuEntry entry) {
        this.entry = entry;
    }

    public final void run() {
        // entry.id is read when run is called, not when the action is built.
        ServerSender.getInstance().sendQuery(this.entry.id);
    }
}
