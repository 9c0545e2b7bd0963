package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * A form of several text fields in a box with a title and a hint line, shown as the dialog layer
 * (MainGame.currentDialog): the top-up scratch card (serial, PIN), the units-store password change
 * (old, new, again) and the world's message form. Up and down (or a tap) move between the fields;
 * the left key runs the form's OK item, the right key closes the form. A soft key that carries a
 * command id closes the form and hands the id to the screen under it.
 */
public final class TeamSelectScreen extends Screen {
    public static TeamSelectScreen instance;
    private TextInput[] inputs;
    private String title;
    private String hint;
    private int focus;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int rowHeight;

    public static TeamSelectScreen getInstance() {
        // Created on first use; closeForm does nothing until then.
        if (instance == null) {
            instance = new TeamSelectScreen();
        }
        return instance;
    }

    /**
     * Fills the form; ok becomes the left key and the right key closes it. The caller opens it by
     * making it MainGame.currentDialog.
     */
    public final void setup(TextInput[] inputs, String title, String hint, MenuItem ok) {
        this.inputs = inputs;
        this.title = title;
        this.hint = hint;
        leftItem = ok;
        middleItem = null;
        // Command id -1: onCommand closes the form and passes nothing on.
        rightCommand = new MenuItem(Strings.back, -1);
        focus = 0;
        layout();
        for (int i = 0; i < inputs.length; i++) {
            inputs[i].visible = true;
            inputs[i].setFocused(i == 0);
        }
    }

    public final void showForm(TextInput[] inputs, String title, String hint, MenuItem ok) {
        setup(inputs, title, hint, ok);
    }

    /** Closes the form if it is open. */
    public static void closeForm() {
        if (instance == null) {
            return;
        }
        if (instance.inputs != null) {
            for (int i = 0; i < instance.inputs.length; i++) {
                instance.inputs[i].setFocused(false);
                instance.inputs[i].visible = false;
            }
        }
        if (MainGame.currentDialog == instance) {
            MainGame.closeDialog();
        }
    }

    private void layout() {
        // A spare line above each field plus 8 pixels: font 12 and a field of 18 give 38.
        rowHeight = MainGame.fontHeight + 8 + (inputs.length > 0 ? inputs[0].height : 0);
        boxWidth = MainGame.screenWidth - 20;
        // One row per field plus one more, a title line, a hint line and 10 pixels: 2 fields give
        // 3 * 38 + 24 + 10 = 148.
        boxHeight = (inputs.length + 1) * rowHeight + 2 * MainGame.fontHeight + 10;
        boxX = (MainGame.screenWidth - boxWidth) / 2;
        // Centred in the space above the footer, pinned to the top when taller than that space.
        boxY = (MainGame.footerY - boxHeight) / 2;
        if (boxY < 0) {
            boxY = 0;
        }
        for (int i = 0; i < inputs.length; i++) {
            inputs[i].width = boxWidth - 20;
            inputs[i].x = boxX + 10;
            // Below the title (font + 10) and the field's spare line (font + 4): with boxY 40,
            // field 0 sits at 78 and field 1 at 116.
            inputs[i].y = boxY + MainGame.fontHeight + 10 + i * rowHeight + MainGame.fontHeight + 4;
        }
    }

    private void setFocus(int index) {
        // Up on the first field or down on the last is ignored.
        if (index < 0 || index >= inputs.length) {
            return;
        }
        inputs[focus].setFocused(false);
        focus = index;
        inputs[focus].setFocused(true);
    }

    public final void update() {
        if (inputs == null) {
            return;
        }
        if (MainGame.isKeyPressed(2)) {
            setFocus(focus - 1);
        } else if (MainGame.isKeyPressed(8)) {
            setFocus(focus + 1);
        }
        if (MainGame.pointerPressed) {
            for (int i = 0; i < inputs.length; i++) {
                if (MainGame.hitTest(inputs[i].x, inputs[i].y, inputs[i].width, inputs[i].height)) {
                    // The tap is used up so the soft keys in super.update don't act on it as well.
                    MainGame.pointerPressed = false;
                    setFocus(i);
                }
            }
        }
        // Only the focused field's pending multi-tap letter times out.
        inputs[focus].update();
        super.update();
    }

    public final void onKey(int keyCode) {
        if (inputs != null) {
            inputs[focus].onKey(keyCode);
        }
    }

    public final void onCommand(int id) {
        // Closed first, so the screen below handles the command with the dialog already gone.
        closeForm();
        if (id != -1 && MainGame.currentScreen != null) {
            MainGame.currentScreen.onCommand(id);
        }
    }

    public final void paint(Graphics g) {
        if (inputs == null) {
            return;
        }
        MainGame.drawOverlay(g);
        Assets.drawBox(g, boxX, boxY, boxWidth, boxHeight, 0);

        MainGame.boldFont.drawString(g, title, MainGame.centerX, boxY + 5, 2);
        for (int i = 0; i < inputs.length; i++) {
            inputs[i].paint(g);
        }
        if (hint != null) {
            MainGame.font.drawString(g, hint, MainGame.centerX, boxY + boxHeight - MainGame.fontHeight - 5, 2);
        }
        // Soft keys last, drawn over the box.
        super.paint(g);
    }
}
