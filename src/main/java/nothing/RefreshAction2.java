package nothing;

final class RefreshAction2 implements Action {
    private TextInput input;

    RefreshAction2(TextInput input) {
        this.input = input;
    }

    public final void run() {
        // Commits only while the input is active, so running the action on an inactive input does
        // nothing.
        if (TextInput.isActive(this.input)) {
            this.input.commit();
        }
    }
}
