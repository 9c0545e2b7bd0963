package nothing;

/**
 * Stateless, so one instance can serve any entry.
 */
final class LoadServerListAction implements Action {
    /**
     * Only loads the next server list through StageSelect.
     */
    public final void run() {
        StageSelect.getInstance().loadServerList();
    }
}
