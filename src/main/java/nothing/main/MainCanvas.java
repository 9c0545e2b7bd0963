package nothing.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import nothing.MessageDispatcher;

/**
 * The full-screen Canvas and the game loop: events go into MainGame's input state; each frame runs
 * MainGame.frame (the current screen's update and tick) and repaints.
 */
public final class MainCanvas extends Canvas implements Runnable {

    /** Frame time in milliseconds. */
    public static final int FRAME_MS = 60;

    private Thread thread;
    private volatile boolean running;

    public MainCanvas() {
        setFullScreenMode(true);
    }

    public synchronized void start() {
        // A second start while the loop runs would start a second loop thread.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public synchronized void stop() {
        // Only the flag drops. The thread leaves the loop at its next check, after its current
        // frame and sleep.
        running = false;
        thread = null;
    }

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            try {
                MainGame.frame();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            repaint();
            // This waits until paint has run, so the next frame's logic never overlaps this
            // frame's painting.
            serviceRepaints();
            long spent = System.currentTimeMillis() - begin;
            try {
                // Example: a frame that took 20 ms sleeps 40 ms. One that took 60 ms or more still
                // sleeps 5 ms, so the event thread gets time.
                Thread.sleep(spent < FRAME_MS ? FRAME_MS - spent : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Paints between the server's packets: the painter never sees one half applied (a level half loaded, a bite's arrows half decoded). */
    protected void paint(Graphics g) {
        try {
            synchronized (MessageDispatcher.getInstance()) {
                MainGame.paintFrame(g);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void keyPressed(int keyCode) {
        MainGame.onKeyPressed(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        // A held key's repeats count as new presses.
        MainGame.onKeyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        MainGame.onKeyReleased(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        // Any pointer press turns touch on, even when hasPointerEvents said false at start.
        MainGame.touchEnabled = true;
        MainGame.onPointerPressed(x, y);
    }

    protected void pointerDragged(int x, int y) {
        MainGame.onPointerDragged(x, y);
    }

    protected void pointerReleased(int x, int y) {
        MainGame.onPointerReleased(x, y);
    }

    /** Lays the screen out again for the current size (also called with (0,0) to relayout). */
    public void sizeChanged(int w, int h) {
        // The arguments are ignored and the size is read from the canvas, so a (0,0) call lays out
        // the current size.
        MainGame.layout(getWidth(), getHeight());
    }

    /** Relays out and repaints. */
    public void refresh() {
        MainGame.layout(getWidth(), getHeight());
        repaint();
    }

    /** Drops the input state. */
    public void reset() {
        MainGame.resetInput();
    }
}
