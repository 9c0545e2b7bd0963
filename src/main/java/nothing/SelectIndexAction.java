package nothing;

final class SelectIndexAction implements Action {
    private final int index;

    SelectIndexAction(int i) {
        this.index = i;
    }

    @Override
    public final void run() {
        MenuController.getInstance().choose(this.index);
    }
}
