package nothing;

/**
 * Receives the text the quick chat line sends.
 */
public interface StringCallback {
    void accept(String text);
}
