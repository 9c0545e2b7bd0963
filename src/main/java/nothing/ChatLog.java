/*
 * Keeps one chat tab's wrapped text, at most 100 lines, and scrolls it by held keys, pointer drags
 * and flings, easing the painted offset toward a target each tick. The scroll fields are static,
 * so every ChatLog shares one position and bound. For that reason addText only recomputes the
 * bound for the navigator's current tab, and reset returns the shared view to the top. tick moves
 * the offset once per frame, and paint draws only the lines inside the visible window.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class ChatLog {
    public boolean unread;
    public String title;
    public MenuItem actionItem;
    public MenuItem closeItem;
    public Vector lines;
    public String inputText = "";
    public int tabIndex;
    public boolean withTabBar;
    public int viewHeight;
    private static int lineHeight;
    /**
     * Shared by all instances: scrollY is the painted offset in pixels and scrollTarget the offset
     * it eases toward.
     */
    public static int scrollTarget;
    private static int scrollY;
    /**
     * Sixteenths of a pixel left over from the last easing step, carried into the next.
     */
    private static int scrollRemainder;
    private static int scrollStep;
    public static int maxScroll;
    private int dragStartScroll = 0;
    /**
     * Fling speed in tenths of a pixel per tick; zero means no fling.
     */
    private int velocity;
    private int sampleY;
    private boolean scrolling = false;
    private long frameCounter;
    private long sampleFrame;

    public ChatLog(String title, int tabIndex, MenuItem actionItem, MenuItem closeItem, boolean withTabBar) {
        lines = new Vector();
        this.title = title;
        this.tabIndex = tabIndex;
        this.actionItem = actionItem;
        this.withTabBar = withTabBar;
        // With a non-zero size mode and no close item given, the navigator's shared close command
        // is used, if a navigator exists.
        if(MainGame.sizeMode != 0 && closeItem == null && Navigator.instance != null) {
            this.closeItem = Navigator.instance.closeCommand;
        }
        else {
            this.closeItem = closeItem;
        }
        updateLayout();
        reset();
        unread = true;
    }

    private void updateLayout() {
        // Example: list height 200, title 20 and padding 4 give 200 - 20 - 8 - 7 = 165 pixels; the
        // input field's height is then taken off when there is a tab bar.
        viewHeight = ((ListScroller.getInstance().height - ListScroller.titleHeight) - (Screen.padding << 1)) - 7;
        viewHeight -= withTabBar ? Navigator.inputField.height : 0;
    }

    public final void addMessage(String sender, String text) {
        unread = true;
        addText((new StringBuffer()).append(sender).append(": ").append(text).toString());
        Navigator.getInstance().refreshIcons();
    }

    public final void addText(String text) {
        // Wrap width is the screen less both navigator offsets, 30 pixels and 10 per scale step
        // above 1; e.g. width 240, offsetX 5 and scale 1 wrap at 200.
        Vector wrapped = MainGame.font.wrapText(text, MainGame.screenWidth - ((Navigator.offsetX << 1) + 30 + 10 * (Screen.scale - 1)));
        int count = wrapped.size();
        for(int index = 0; index < count; index++) {
            lines.addElement(wrapped.elementAt(index));
            // Keep only the latest 100 lines
            if(lines.size() > 100) {
                // Trimming inside the loop keeps the log at 100 lines even when one message wraps
                // into many.
                lines.removeElementAt(0);
            }
        }

        if(Navigator.getInstance().getTab(Navigator.getInstance().currentIndex) == this) {
            updateScrollLimits();
        }
    }

    public final void updateScrollLimits() {
        int count = lines.size();
        ScrollBar.getInstance().setRange(count * lineHeight, viewHeight);

        // Example: 30 lines of 12 pixels in a 165-pixel view give 360 - 165 = 195; content shorter
        // than the view gives 0.
        maxScroll = (count * lineHeight) - viewHeight;
        if(maxScroll < 0) {
            maxScroll = 0;
        }
        // Stick to the bottom when already close to it
        if(MathUtil.abs(scrollTarget - maxScroll) <= lineHeight) {
            // Within one line of the bottom, the target follows the new bottom so fresh text stays
            // in view; a reader scrolled higher is left alone.
            scrollTarget = maxScroll;
        }
    }

    public final void paint(Graphics graphics) {

        ScrollBar.getInstance().draw(graphics, MainGame.screenWidth - 50);

        graphics.setClip(0, 0, MainGame.screenWidth - (Navigator.offsetX << 1), viewHeight + 4);

        graphics.translate(0, -scrollY);

        int first = scrollY / lineHeight;
        if(first < 0) {
            first = 0;
        }
        int last = first + (viewHeight / lineHeight) + 1;
        if(last > lines.size()) {
            last = lines.size();
        }
        for(; first < last; first++) {
            String line = (String)lines.elementAt(first);
            MainGame.font.drawString(graphics, line, 10 * Screen.scale, (first * lineHeight) + 5, 0);
        }

    }

    public final void tick() {
        frameCounter++;
        // Only key scrolls clamp the target below; drags and flings may overshoot and spring back.
        int keyScrolled = 0;
        if(MainGame.keyHeld[2]) {
            keyScrolled = 1;
            scrollTarget -= lineHeight;
        } else
        if(MainGame.keyHeld[8]) {
            scrollTarget += lineHeight;
            keyScrolled = 1;
        }
        if(MainGame.pointerPressed) {
            MainGame.pointerPressed = false;
            dragStartScroll = scrollY;
            scrolling = true;
            velocity = 0;
        }
        if(scrolling) {
            if(MainGame.pointerDown) {
                // Sample the pointer every third frame to estimate the fling speed
                if(MainGame.frameCount % 3 == 0) {
                    sampleY = MainGame.pointerY;
                    sampleFrame = frameCounter;
                }
                velocity = 0;
                // Outside 0..maxScroll only half the drag is applied, giving resistance; e.g. a
                // start of 0 and a delta of -40 gives -20.
                if((scrollTarget = dragStartScroll + MainGame.dragDeltaY()) < 0 || scrollTarget > maxScroll) {
                    scrollTarget = dragStartScroll + MainGame.dragDeltaY() / 2;
                }
                scrollY = scrollTarget;
            }
            if(MainGame.pointerReleased) {
                int frames = (int)(frameCounter - sampleFrame);
                int distance = sampleY - MainGame.pointerY;
                // A fling needs over 40 pixels within 10 frames of the last sample and a target
                // strictly inside the range; e.g. 60 pixels over 3 frames gives velocity 200,
                // moving 20 pixels on the first tick.
                if(MathUtil.abs(distance) > 40 && frames < 10 && scrollTarget > 0 && scrollTarget < maxScroll) {
                    velocity = (distance / frames) * 10;
                }
                // With -1 a later release without a fresh sample sees a huge frame gap and does
                // not fling.
                sampleFrame = -1L;
            }
        }
        if(keyScrolled != 0) {
            if(scrollTarget < 0) {
                scrollTarget = 0;
            }
            if(scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
        }
        if(velocity != 0) {
            if(scrollY < 0 || scrollY > maxScroll) {
                // Past an edge the fling loses a quarter each tick and moves only a twentieth of
                // its speed.
                velocity -= velocity / 4;
                scrollY += velocity / 20;
                if(velocity / 10 <= 1) {
                    velocity = 0;
                }
            }
            if(scrollY < 0) {
                // Overscroll stops at half a view beyond either edge, where the fling ends and the
                // target snaps to the edge.
                if(scrollY < -viewHeight / 2) {
                    scrollY = -viewHeight / 2;
                    scrollTarget = 0;
                    velocity = 0;
                }
            } else if(scrollY > maxScroll) {
                if(scrollY > maxScroll + viewHeight / 2) {
                    scrollY = maxScroll + viewHeight / 2;
                    scrollTarget = maxScroll;
                    velocity = 0;
                }
            } else {
                scrollY += velocity / 10;
            }
            // The target follows the fling so the easing below stays idle; friction then takes a
            // tenth per tick until under 10, e.g. 200, 180, 162.
            scrollTarget = scrollY;
            velocity -= velocity / 10;
            if(velocity / 10 == 0) {
                velocity = 0;
            }
        } else
        if(scrollY < 0) {
            scrollTarget = 0;
        } else
        if(scrollY > maxScroll) {
            scrollTarget = maxScroll;
        }
        // Ease towards the target in 1/16 steps, carrying the remainder
        if(scrollY != scrollTarget) {
            // Each tick moves a quarter of the remaining gap, counted in sixteenths with the rest
            // carried; e.g. a gap of 40 moves 10, while a gap of 3 moves 0 and then 1 as the
            // remainder builds.
            scrollStep = (scrollTarget - scrollY) << 2;
            scrollRemainder += scrollStep;
            scrollY += scrollRemainder >> 4;
            scrollRemainder &= 0xf;
        }


        ScrollBar.getInstance().updatePosition(scrollY, scrollTarget);
    }

    public final void reset() {
        updateLayout();
        scrollY = 0;
        scrollTarget = 0;
        updateScrollLimits();
        // updateScrollLimits may have snapped the target to a short maxScroll; this puts it back
        // at the top.
        scrollTarget = scrollY;
    }

    static {
        // Read once when the class loads, so MainGame.font must be set before the first ChatLog is
        // used.
        lineHeight = MainGame.font.getHeight();
    }
}
