/*
 * An options screen drawn on top of the screen that was current when it opened. It stores a style
 * number and five 0/1 values in the record "avatarShowName", and shows only the rows whose locked
 * flag is true. onEnter keeps the previous screen, and load then reads the record. Command 0 saves
 * and hands control back through the previous screen's onEnter. Keys and taps move the selection
 * among shown rows and flip values or step the style. Both save and load end with applyConfig and
 * set the avatar preview frame to style / 10.
 */
package nothing;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class MainMenu extends GameScreen {
    private GameScreen parentScreen;
    private int animFrame = 0;
    private int selected = 0;
    /**
     * One entry per row, each 0 or 1; load turns any stored value above 1 into 0.
     */
    public int[] values;
    /**
     * Row i is drawn and can be selected only while this is true; layout sets rows 0 to 2, and row
     * 3 when extraEnabled.
     */
    private boolean[] locked;
    /**
     * Stepped by 10 within 0..100 by toggle, so style / 10 gives preview frames 0 to 10.
     */
    private int style = 0;
    /**
     * Vertical offset for the whole menu, which tick shrinks toward zero.
     */
    private int slide;
    private int itemHeight;
    private int slotCount = 5;
    public static MainMenu instance;
    public static boolean loaded = false;
    public static boolean showName = false;
    public static MainMenu getInstance() {
        if (instance == null) {
            instance = new MainMenu();
        }
        return instance;
    }
    
    public MainMenu() {
        locked = new boolean[slotCount];
        values = new int[slotCount];
    }

    
    public final void onEnter() {
        layout();
        // Read before super.onEnter, so that tick and paint can first delegate to the screen this
        // menu was opened from.
        parentScreen = (GameScreen) MainGame.currentScreen;
        super.onEnter();
        load();
    }

    public final void onCommand(int command) {
        switch (command) {
            case 0: {
                // The values are stored before the parent screen is re-entered, so the parent sees
                // the new config.
                save(style);
                parentScreen.onEnter();
                break;
            }
        }
    }

    public final void layout() {
        middleItem = new MenuItem(Strings.menuLabel, 0);
        int slotHeight = GameScreen.rowHeight;
        itemHeight = slotHeight;
        slide = MainGame.slideStart;
        
        // The box height is title plus twice the padding plus one rowHeight per shown row; with
        // three shown rows of 20 it is title + 2*padding + 60. Rows are counted before they are
        // set below, so the height is right only from the second call, which load makes.
        int boxY = ListScroller.titleHeight + (Dimensions.padding << 1);
        if (locked != null) {
            
            for (int i = 0; i < locked.length; i++) {
                if (locked[i]) {
                    boxY += slotHeight;
                }
            }
            int maxW = 176;
            
            // Width is capped at 176 before being multiplied by the scale.
            if (MainGame.maxWidth < 176) {
                maxW = MainGame.maxWidth;
            }
            ListScroller.getInstance().setTitle(Strings.title, maxW * Dimensions.scale, boxY, 1);
            // Rows and values are reset only when this menu is not already the current screen;
            // load refills values from the record afterward.
            if (MainGame.currentScreen != this) {
                
                for (int i = 0; i < 3; i++) {
                    locked[i] = true;
                }
                if (MainGame.extraEnabled) {
                    locked[3] = true;
                }
                values = new int[slotCount];
            }
        }
    }

    public final void save(int style) {
        this.style = style;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(stream);
        try {
            // Record layout: one byte style, then slotCount bytes of values; writeByte keeps the
            // low 8 bits, and style stays within 0..100.
            dos.writeByte(style);
            for (int i = 0; i < slotCount; i++) {
                dos.writeByte(values[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
            MathUtil.saveRecord("avatarShowName", stream.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applied before the preview frame is set, in the same order load uses.
        applyConfig();
        AvatarPreview.instance.setFrame(style / 10);
    }

    public final void load() {
        layout();
        DataInputStream dis = Effects.readRecord("avatarShowName");
        loaded = false;
        // With no record, the reset values from layout stay and applyConfig is not run.
        if (dis == null) {
            return;
        }
        
        try {
            style = dis.readByte();
            values = new int[slotCount];
            for (int i = 0; i < slotCount; i++) {
                values[i] = dis.readByte();
                if (values[i] > 1) {
                    values[i] = 0;
                }
            }
            dis.close();
        } catch (Exception e) {
            
            // An unreadable record is deleted; applyConfig still runs with whatever values were
            // read before the failure.
            Effects.deleteRecord("avatarShowName");
        }
        applyConfig();
        AvatarPreview.instance.setFrame(style / 10);
    }

    private void applyConfig() {
        if (MainGame.extraEnabled) {
            // Row 3 drives showName only when extraEnabled; otherwise showName keeps its old
            // value.
            showName = values[3] == 1;
        }
        Assets.refresh();
        MainGame.refresh();
    }

    public final void update() {
        // Key 2 moves the selection back and 8 forward; 4 and 6 call toggle with -1 and +1. Only
        // the first pressed key in that order acts each update.
        if (MainGame.isKeyPressed(2)) {
            moveSelection(-1);
        } else {
            if (MainGame.isKeyPressed(8)) {
                moveSelection(1);
            } else {
                if (MainGame.isKeyPressed(4)) {
                    toggle(-1);
                } else if (MainGame.isKeyPressed(6)) {
                    toggle(1);
                }
            }
        }
        int mappedEntry;
        if (MainGame.pointerReleased && MainGame.hitTest(ListScroller.getInstance().left, ListScroller.getInstance().top, ListScroller.getInstance().width, ListScroller.getInstance().height)) {
            MainGame.pointerReleased = false;
            if (MainGame.hitTest(ListScroller.getInstance().left, ListScroller.getInstance().top, ListScroller.getInstance().width, ListScroller.getInstance().height)) {
                
                // The row is taken from the tap's y below the first row. For example, with top 40,
                // titleHeight 20, padding 5, itemHeight 20 and touchY 90, the row is (90 - 65) /
                // 20 = 1.
                mappedEntry = ((MainGame.touchY - (ListScroller.getInstance().top + ListScroller.titleHeight + Screen.padding)) / itemHeight);
                
                // skip over rows that are not shown
                for (int j = mappedEntry; j >= 0; j--) {
                    if (locked[j]) continue;
                    mappedEntry++;
                }
                
                // A tap on the row that is already selected flips it; the sign passed to toggle
                // matters only for row 2, where it sets the style direction.
                if (mappedEntry == selected) {
                    if (values[selected] == 1) {
                        toggle(-1);
                    } else {
                        toggle(1);
                    }
                }
                // Taps below the last row select the last row.
                if (mappedEntry >= slotCount) {
                    mappedEntry = slotCount - 1;
                }
                selected = mappedEntry;
            }
        }
        
        super.update();
    }

    private void moveSelection(int delta) {
        
        selected += delta;
        // Selection wraps at both ends.
        if (selected < 0) {
            selected = slotCount - 1;
        }
        if (selected >= slotCount) {
            selected = 0;
        }
        if (!locked[selected]) {
            // delta / abs(delta) is the sign, so the search steps one row at a time in the same
            // direction until it reaches a row whose locked flag is true.
            moveSelection(delta / MathUtil.abs(delta));
        }
    }

    private void toggle(int delta) {
        // Row 2 changes the style by 10 and wraps: 0 - 10 becomes 100, and 100 + 10 becomes 0.
        if (selected == 2) {
            
            style += delta * 10;
            if (style < 0) {
                style = 100;
            }
            if (style > 100) {
                style = 0;
            }
        } else {
            // Every other row flips between 0 and 1, whatever the delta.
            if (values[selected] == 0) {
                values[selected] = 1;
            } else {
                values[selected] = 0;
            }
        }
    }

    public final void tick() {
        parentScreen.tick();
        if (slide != 0) {
            // Arithmetic shift halves the offset, rounding so that it reaches 0: 40 → 20 → 10 → 5
            // → 2 → 1 → 0.
            slide += -slide >> 1;
            if (slide < 0) {
                slide = 0;
            }
        }
    }
    
    public final void paint(Graphics g) {
        // The parent screen is painted first, so the menu appears over it.
        parentScreen.paint(g);
        paintScene(g);
        super.paint(g);
    }
    
    public final void paintScene(Graphics g) {
        // The translation is reset to the origin, then shifted down by the slide offset.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(0, slide);
        ListScroller.getInstance().draw(g);
        int baseX = MainGame.originX - 65;
        int baseY = ListScroller.getInstance().top + ListScroller.titleHeight + Screen.padding;
        g.translate(baseX, baseY);
        if (animFrame >= 4) {
            animFrame = 0;
        }
        int yPos = 0;
        yPos = -(Dimensions.slotWidth / 2) + itemHeight / 2;
        int yOff = 0;
        
        for (int i = 0; i < slotCount; i++) {
            // Hidden rows are skipped and take no vertical space, because yOff advances only for
            // drawn rows.
            if (!locked[i]) continue;
            // Column 2 of a row's optionLabels is its caption; columns 0 and 1 are the value
            // texts, indexed by values[i].
            MainGame.textRenderer.drawText(g, Strings.optionLabels[i][2], -50 * (Dimensions.scale - 1), yOff + yPos, 0);
            MainGame.textRenderer.drawText(g, Strings.optionLabels[i][values[i]], 52 + 50 * Dimensions.scale, yOff + yPos - 1, 2);
            int frame = 0;
            int boxWidth = 0;
            // The frame width is the value text width plus margins and the frame piece width, with
            // a minimum of 25 * scale.
            if ((boxWidth = MainGame.textRenderer.textWidth(Strings.optionLabels[i][values[i]]) + 10 + 15 * (MainGame.labelLevel + 1) + ListScroller.selectionFrame.frameWidth) < 25 * Screen.scale) {
                boxWidth = 25 * Dimensions.scale;
            }
            if (i == selected) {
                frame = 1;
            }
            int frameY = yOff + yPos + Screen.slotWidth / 2 - ListScroller.selectionFrame.frameHeight / 2;
            // The frame is drawn as two pieces: the left end, then the right end placed at the far
            // edge with transform 2.
            ListScroller.selectionFrame.drawFrame(frame, 52 + 50 * Screen.scale - boxWidth / 2, frameY, 0, 0, g);
            ListScroller.selectionFrame.drawFrame(frame, 52 + 50 * Screen.scale + boxWidth / 2 - ListScroller.selectionFrame.frameWidth, frameY, 2, 0, g);
            yOff += itemHeight;
        }
        // The style number is drawn at the third row's height, which matches row 2 because layout
        // always shows rows 0 to 2.
        MainGame.textRenderer.drawText(g, style + "", 52 + 50 * Dimensions.scale, 2 * itemHeight + yPos, 2);
        animFrame++;
    }
}
