/*
 * A panel anchored to the bottom of the screen, showing the wrapped title text above a one-line
 * selector that cycles through menu items. open stores the items, copies the first item's category
 * and variant into the middle item, and computes the layout; moveSelection keeps those two fields
 * in step with each new selection. update handles keys 4 and 6 and pointer taps on the selector
 * strip. A tap on the centred label runs the middle item, and a tap to either side steps the
 * selection. draw renders the panel, strip, selected label, scroll hint, the arrow animation when
 * expanded, and the text. setExpanded grows the panel to make room for the arrow.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class ScrollMenu extends ScreenBase {
    /**
     * The title wrapped to menuWidth - 16; it is rebuilt only in layout.
     */
    private Vector lines;
    private String title = "";
    private Vector items = new Vector();
    private int selected = 0;
    private int menuWidth;
    private int menuHeight;
    private int menuX;
    private int menuY;
    public boolean expanded = false;
    private int animFrame = 0;
    /**
     * Copied from items.size() in open, and used to guard drawing and selection moves.
     */
    private int itemCount = 0;
    private int lineHeight;
    /**
     * Part of menuHeight below the text: the selector strip, plus the arrow area when expanded.
     * The text is centred in the rest.
     */
    private int extraHeight;
    /**
     * Frames left on the scroll-hint highlight. A step sets it to 5, each update counts it down,
     * and draw passes it divided by 3.
     */
    private int upTimer = 0;
    private int downTimer = 0;
    private int itemHeight;
    public static SpriteSheet arrowSprite;
    /**
     * -1 means no tap timer is pending. It is compared in tenths of a second (milliseconds/100)
     * against tapTimeout.
     */
    long tapTime = -1L;
    long tapTimeout;
    /**
     * The time setExpanded last ran; update uses it to decide when to post the text as a message.
     */
    private long openedAt;
    /**
     * Width of the widest option label, which sizes the scroll hint around the selector.
     */
    private int maxLabelWidth = 0;

    public ScrollMenu() {
        this.lineHeight = Screen.lineHeight;
    }

    /**
     * When items is given, it must be non-empty and item must be non-null, since element 0's
     * fields are copied into it.
     */
    public final void open(String title, MenuItem item, Vector items) {
        this.itemHeight = GameScreen.rowHeight;
        this.expanded = false;
        this.title = title;
        super.middleItem = item;
        this.selected = 0;
        if(items != null) {
            this.items = items;
            MenuItem first = (MenuItem)items.elementAt(this.selected);
            super.middleItem.category = first.category;
            super.middleItem.variant = first.variant;
            this.maxLabelWidth = 0;
            // Runs layout here so menuWidth is ready for the wide-layout padding below; open runs
            // it again at the end.
            this.layout();

            for(int i = 0; i < items.size(); ++i) {
                MenuItem option = (MenuItem)items.elementAt(i);
                // The stored maximum and each label it is compared against include the large-layout
                // padding.
                if(MainGame.font.width(option.label) + (MainGame.wideLayout?this.menuWidth / 3:0) > this.maxLabelWidth) {
                    this.maxLabelWidth = MainGame.font.width(option.label) + (MainGame.wideLayout?this.menuWidth / 3:0);
                }
            }
        } else {
            // Empties the vector kept from the previous open in place; that vector is the caller's
            // own list, not a copy.
            this.items.removeAllElements();
        }

        this.itemCount = this.items.size();
        this.animFrame = 0;
        this.tapTime = -1L;
        this.layout();
    }

    // Index of the option shown in the selector
    public final int getSelected() {
        return this.selected;
    }

    public final void layout() {
        // Side margins shrink on small screens: width 240 gives 160, width 176 gives 136, and
        // width 128 gives 118.
        this.menuWidth = MainGame.screenWidth - 80;
        if(MainGame.screenWidth < 200) {
            this.menuWidth = MainGame.screenWidth - 40;
            if(MainGame.screenWidth <= 128) {
                this.menuWidth = MainGame.screenWidth - 10;
            }
        }

        this.lines = MainGame.textWrapper.wrapText(this.title, this.menuWidth - 16);
        this.menuHeight = this.lines.size() * this.lineHeight + 20;
        this.extraHeight = 0;
        if(super.middleItem != null) {
            // Adds the selector strip: one row plus 15 per scale step.
            this.menuHeight += this.itemHeight + 15 * Screen.scale;
            this.extraHeight += this.itemHeight + 15 * Screen.scale;
        }

        // The minimum height is three rows plus 15 for each scale step above 1; rowHeight 20 at
        // scale 2 gives 75.
        if(this.menuHeight < this.itemHeight * 3 + (Screen.scale - 1) * 15) {
            this.menuHeight = this.itemHeight * 3 + (Screen.scale - 1) * 15;
        }

        this.menuX = MainGame.centerX - this.menuWidth / 2;
        // The panel's bottom edge sits 10 pixels above the bar.
        this.menuY = MainGame.screenHeight - MainGame.barHeight - this.menuHeight - 10;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Height and the reserved space are rebuilt from the title and the selector strip, as in layout.
        this.menuHeight = this.lines.size() * this.lineHeight + 20;
        this.extraHeight = 0;
        if(super.middleItem != null) {
            this.menuHeight += this.itemHeight + 15 * Screen.scale;
            this.extraHeight += this.itemHeight + 15 * Screen.scale;
        }
        if(this.expanded) {
            // Expanding adds 25 per scale step plus 4 for the arrow area.
            this.menuHeight += 25 * Screen.scale + 4;
            this.extraHeight += 25 * Screen.scale + 4;
        }

        int min = this.itemHeight * 3 + (Screen.scale - 1) * 15;
        if(this.menuHeight < min) {
            this.menuHeight = min;
        }

        this.menuY = MainGame.screenHeight - MainGame.barHeight - this.menuHeight - 10;
        // Restarts the timer that update uses before posting the text.
        this.openedAt = MainGame.currentTime();
    }

    public final void draw(Graphics g) {
        MainGame.resetClip(g);
        Assets.drawPanel(g, this.menuX, this.menuY, this.menuWidth, this.menuHeight, ListScroller.colors[0], ListScroller.colors[1], 0);
        if(super.middleItem != null) {
            // The strip's top is menuY + menuHeight - (itemHeight + 15*scale - 4), the same y that
            // the labels and update's hit tests use.
            ListScroller.fillBox(this.menuX + 1, this.menuY + this.menuHeight - (this.itemHeight + 15 * Screen.scale - 4), this.menuWidth - 2, this.itemHeight, 15530985, g);
        }

        if(this.expanded) {
            // The arrow is centred horizontally, halfway between the bottom of the text block and
            // the bottom of the panel.
            arrowSprite.draw(this.animFrame, this.menuX + this.menuWidth / 2, this.menuY + 4 + (this.menuHeight - this.extraHeight) / 2 + this.lines.size() * Screen.lineHeight / 2 + (this.menuHeight - (4 + (this.menuHeight - this.extraHeight) / 2 + this.lines.size() * Screen.lineHeight / 2)) / 2, 0, 3, g);
        }

        if(this.itemCount > 0) {
            MenuItem item = (MenuItem)this.items.elementAt(this.selected);
            MainGame.font.draw(g, item.label, MainGame.centerX, this.menuY + this.menuHeight - (this.itemHeight + 15 * Screen.scale - 4) + this.itemHeight / 2 - Screen.iconSize / 2, 2);
            if(this.itemCount > 1) {
                // The hint spans maxLabelWidth + 17 and starts 11 pixels left of the widest
                // label's left edge; its vertical offset depends on the zoom level.
                Assets.drawScrollHint(g, MainGame.centerX - this.maxLabelWidth / 2 - 11, (MainGame.zoomLevel != 2?Screen.iconSize / 2:0) + this.menuY + this.menuHeight - (this.itemHeight + 15 * Screen.scale - 4) + GameScreen.rowHeight / 2 + 1 + (MainGame.zoomLevel == 1?-7:0) + (MainGame.zoomLevel == 0?-3:0), 17 + this.maxLabelWidth, this.upTimer / 3, this.downTimer / 3);
            }
        } else if(super.middleItem != null) {
            // With no options, the middle item's own label fills the strip.
            MainGame.font.draw(g, super.middleItem.label, MainGame.centerX, this.menuY + this.menuHeight - (this.itemHeight + 15 * Screen.scale - 4) + this.itemHeight / 2 - Screen.iconSize / 2, 2);
        }

        for(int i = 0; i < this.lines.size(); ++i) {
            // Lines are centred vertically in the panel height minus extraHeight.
            MainGame.textWrapper.drawText(g, (String)this.lines.elementAt(i), MainGame.centerX, this.menuY + 4 + (this.menuHeight - this.extraHeight) / 2 - this.lines.size() * Screen.lineHeight / 2 + i * Screen.lineHeight, 2);
        }

    }

    public final void onCommand(int command) {
        switch(command) {
            // -2 opens the world map help, -1 collapses the menu and clears the overlay, and any
            // other command goes to the main menu.
            case -2:
                WorldMapScreen.getInstance();
                WorldMapScreen.showHelp();
                return;
            case -1:
                this.expanded = false;
                MainGame.overlay = null;
                return;
            default:
                MainGame.menu.onCommand(command);
        }
    }

    /**
     * Wraps around: any result below 0 lands on the last item, and any result past the end lands
     * on 0. The middle item must be set, since the selection's fields are copied into it.
     */
    private void moveSelection(int delta) {
        if(this.itemCount > 0) {
            this.selected += delta;
            if(this.selected < 0) {
                this.selected = this.itemCount - 1;
            }

            if(this.selected >= this.itemCount) {
                this.selected = 0;
            }

            MenuItem item = (MenuItem)this.items.elementAt(this.selected);
            super.middleItem.category = item.category;
            super.middleItem.variant = item.variant;
        }
    }

    public final void update() {
        if(this.expanded) {
            ++this.animFrame;
            if(this.animFrame >= 8) {
                this.animFrame = 0;
            }

            // Once more than 30 currentTime units have passed since setExpanded, joins the wrapped
            // lines with spaces and posts them with -2. This happens on every update while the
            // menu stays expanded, because openedAt is not moved.
            if(MainGame.currentTime() - this.openedAt > 30L) {
                String text = "";

                for(int i = 0; i < this.lines.size(); ++i) {
                    text = new StringBuffer(String.valueOf(text)).append((String)this.lines.elementAt(i)).append(" ").toString();
                }

                MainGame.showMessage(text, -2);
            }
        }

        // Once the timeout in tenths of a second passes, options[5] is set, and it is set again on
        // each update while tapTime stays set.
        if(this.tapTime != -1L && System.currentTimeMillis() / 100L - this.tapTime > this.tapTimeout) {
            MainGame.options[5] = true;
        }

        if(this.upTimer > 0) {
            --this.upTimer;
        }

        if(this.downTimer > 0) {
            --this.downTimer;
        }

        // Key 4 wins over key 6 when both are pressed in the same frame.
        if(MainGame.isKeyPressed(4)) {
            this.moveSelection(-1);
            this.upTimer = 5;
        } else if(MainGame.isKeyPressed(6)) {
            this.moveSelection(1);
            this.downTimer = 5;
        }

        if(MainGame.pointerPressed) {
            // The hit width is the current label width plus 20, then scaled; a 60-pixel label at
            // scale 2 gives 160 centred on the screen.
            int itemWidth = 0;
            if(this.items != null && this.items.size() > 0) {
                MenuItem current = (MenuItem)this.items.elementAt(this.selected);
                itemWidth = MainGame.font.width(current.label) + 20;
            } else if(super.middleItem != null) {
                itemWidth = MainGame.font.width(super.middleItem.label) + 20;
            }

            int hitWidth = itemWidth * Screen.scale;
            // A tap on the centred label runs the middle item. Elsewhere in the strip, a tap more
            // than half the hit width left of centre steps back and one as far right steps
            // forward; a tap in between does nothing, but the press is still consumed.
            if(super.middleItem != null && MainGame.hitTest(MainGame.centerX - hitWidth / 2, this.menuY + this.menuHeight - (this.itemHeight + 15 * Screen.scale - 4), hitWidth, this.itemHeight)) {
                MainGame.clearPointer();
                this.runItem(super.middleItem);
                MainGame.pointerPressed = false;
            } else if(MainGame.hitTest(this.menuX + 1, this.menuY + this.menuHeight - (this.itemHeight + 15 * Screen.scale - 4), this.menuWidth - 2, this.itemHeight)) {
                int offset;
                if((offset = MainGame.centerX - MainGame.pointerX) > hitWidth / 2) {
                    this.moveSelection(-1);
                    this.upTimer = 5;
                } else if(offset < -hitWidth / 2) {
                    this.moveSelection(1);
                    this.downTimer = 5;
                }

                MainGame.pointerPressed = false;
            }
        }

        // The base update runs last, after this menu has consumed any pointer press it handled.
        super.update();
    }
}
