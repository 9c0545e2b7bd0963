/*
 * Action that commits the wrapped text input, only while TextInput reports that input active.
 */
package nothing;

final class CommitInputAction implements Action {
    private TextInput input;

    CommitInputAction(TextInput input) {
        this.input = input;
    }

    public final void run() {
        if (TextInput.isActive(this.input)) {
            this.input.commit();
        }
    }
}
