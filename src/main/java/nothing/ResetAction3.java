package nothing;

final class ResetAction3 implements Action {
    /**
     * Only loads the next level text through StageSelect.
     */
    public final void run() {
        StageSelect.getInstance().loadLevel();
    }
}
