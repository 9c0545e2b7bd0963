package nothing;

/**
 * Turns a raw key on the world map into the quick chat: a printable key that is not a game key
 * (digits, '*', '#') opens the chat line with that character.
 */
public final class KeyHandler {

    private static KeyHandler instance;

    public static KeyHandler getInstance() {
        if (instance == null) {
            instance = new KeyHandler();
        }
        return instance;
    }

    public final void handleKey(int keyCode, StringCallback target) {
        // Keys are ignored while a chat entry is pending.
        if (ChatScreen.pending) {
            return;
        }
        // Negative codes, space and control codes never open the chat, nor do codes above 16 bits.
        if (keyCode > 32 && keyCode <= 0xFFFF && (keyCode < '0' || keyCode > '9') && keyCode != '*' && keyCode != '#') {
            ChatScreen.getInstance().open(keyCode, target);
        }
    }
}
