package nothing;

final class ResetAction3 implements Action {
    /**
     * Only reloads the current level through StageSelect.
     */
    public final void run() {
        StageSelect.getInstance().loadLevel();
    }
}
