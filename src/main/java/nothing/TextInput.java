package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * The on-canvas text field. Raw key codes come in through press/onKey: printable characters
 * (a qwerty keyboard) are typed as they are; with enabled set, the digit keys are typed too, and in
 * multi-tap mode ('#' switches it) they cycle through letters. The clear key deletes the last
 * character. Mode 1 takes digits only, mode 2 masks the text (passwords).
 */
public final class TextInput {

    /** Letters of the digit keys in multi-tap mode. */
    private static final String[] TAPS = { " 0", ".,?!1@-_", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

    /** Set while a text input takes the typed keys. */
    public static boolean active;
    /**
     * One focused field for all instances; setActive(true) on another field takes it over.
     */
    private static TextInput focused;

    public int x;
    public int y;
    public int width = 100;
    public int height;
    /** An on-screen keypad is wanted for this field (touch); the field itself is always drawn. */
    public boolean visible = true;
    /** The digit keys type into the field (false: they stay game keys). */
    public boolean enabled = true;

    private StringBuffer text = new StringBuffer();
    private int maxLength = 100;
    private int mode;
    private boolean multiTap;
    private int tapKey = -1;
    private int tapIndex;
    private long tapTime;

    public TextInput() {
        measure();
    }

    /** Longest text the field takes. */
    public final void setMaxLength(int limit) {
        maxLength = limit;
    }

    public final String getText() {
        commit();
        return text.toString();
    }

    public final void setText(String newText) {
        tapKey = -1;
        text = new StringBuffer(newText == null ? "" : newText);
    }

    public final void clear() {
        setText("");
    }

    /** The kind of text a dialog asks for: 1 digits (amounts), 2 text (names), 3 a code (masked). */
    public final void setKind(int kind) {
        // Kind 1 gives digits, 3 gives masked text, and anything else (2 too) gives plain text.
        mode = kind == 1 ? 1 : (kind == 3 ? 2 : 0);
    }

    /** 0 text, 1 digits only, 2 masked. */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setInputMode(int mode) {
        setMode(mode);
    }

    public final void setActive(boolean on) {
        if (on) {
            focused = this;
        }
        // active is shared: false from any field clears it for every field, and focused keeps its
        // old value.
        active = on;
    }

    public final void setFocused(boolean on) {
        setActive(on);
    }

    public final void setVisible(boolean on) {
        visible = on;
    }

    public static boolean isActive(TextInput input) {
        // Both checks are needed: active says some field takes keys, focused says which one.
        return active && focused == input;
    }

    /** Ends a pending multi-tap letter. */
    public final void commit() {
        tapKey = -1;
    }

    public final boolean isDone() {
        return tapKey == -1;
    }

    public final void measure() {
        // Falls back to 18 before the font exists; call measure or layout again once it does.
        height = MainGame.font != null ? MainGame.font.getHeight() + 6 : 18;
    }

    public final void layout() {
        measure();
    }

    public final int getHeight() {
        return height;
    }

    /** Per frame: a multi-tap letter is taken after a second without a new tap. */
    public final void update() {
        // This is the same one-second window press uses to cycle letters.
        if (tapKey != -1 && System.currentTimeMillis() - tapTime > 1000L) {
            commit();
        }
    }

    public final void refresh() {
        update();
    }

    public final void onKey(int keyCode) {
        press(keyCode);
    }

    /** A raw key code. */
    public final void press(int keyCode) {
        // -8 and 8 delete; a pending multi-tap letter is deleted along with the character.
        if (keyCode == -8 || keyCode == 8) {
            if (tapKey != -1) {
                tapKey = -1;
            }
            if (text.length() > 0) {
                text.setLength(text.length() - 1);
            }
            return;
        }
        // Only when digits type letters; otherwise '#' falls through to the filter below and is
        // dropped.
        if (keyCode == '#' && enabled && mode != 1) {
            commit();
            multiTap = !multiTap;
            return;
        }
        boolean digit = keyCode >= '0' && keyCode <= '9';
        if (digit && !enabled) {
            return;
        }
        if (digit && multiTap && mode != 1) {
            String letters = TAPS[keyCode - '0'];
            long now = System.currentTimeMillis();
            // The same key within a second replaces the last character: four taps of 2 give a, b,
            // c, 2, and a fifth gives a again.
            if (tapKey == keyCode && now - tapTime < 1000L && text.length() > 0) {
                tapIndex = (tapIndex + 1) % letters.length();
                text.setCharAt(text.length() - 1, letters.charAt(tapIndex));
            } else if (text.length() < maxLength) {
                tapIndex = 0;
                text.append(letters.charAt(0));
            }
            tapKey = keyCode;
            tapTime = now;
            return;
        }
        // Drops control codes, negative key codes, '*', '#' and anything wider than a char.
        if (keyCode < 32 || keyCode == '*' || keyCode == '#' || keyCode > 0xFFFF) {
            return;
        }
        if (mode == 1 && !digit) {
            return;
        }
        // A plain key ends a pending letter first, so the next tap can't overwrite this character.
        commit();
        // Past maxLength the key is dropped and nothing is replaced.
        if (text.length() < maxLength) {
            text.append((char) keyCode);
        }
    }

    /** The input's own soft key: takes a pending multi-tap letter. */
    public final MenuItem createDoneItem() {
        return new MenuItem(Strings.done, new CommitInputAction(this));
    }

    public final void paint(Graphics g) {
        MainGame.resetClip(g);
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);
        g.setColor(isActive(this) ? 0x3070C0 : 0x808080);
        g.drawRect(x, y, width, height);
        String shown = text.toString();
        if (mode == 2) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        Font font = MainGame.font;
        int room = width - 8;
        // Cuts from the front so the end, where typing happens, stays visible.
        while (shown.length() > 0 && font.stringWidth(shown) > room) {
            shown = shown.substring(1);
        }
        // The font's colour is shared, so it is restored after drawing in black.
        int savedColor = font.color;
        font.color = 0;
        font.drawString(g, shown, x + 3, y + 3, 0);
        font.color = savedColor;
        // Bit 3 of the frame count blinks the cursor: shown for 8 frames, hidden for 8.
        if (isActive(this) && (MainGame.frameCount & 8) == 0) {
            int cx = x + 4 + font.stringWidth(shown);
            g.setColor(0);
            g.drawLine(cx, y + 3, cx, y + height - 3);
        }
        if (multiTap) {
            g.setColor(0x3070C0);
            g.drawString("abc", x + width - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
