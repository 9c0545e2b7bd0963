package nothing;

import nothing.main.MainGame;

/**
 * The world's play state that a camera cut scene (SlideBanner) takes over: busy blocks the
 * player's input, moveTo(state) switches between the cut scene (-1) and play (0), moveTo(x, y)
 * pans the camera to a map point.
 */
public final class WorldGame {

    /** The level being played; -1 while none is. */
    public int levelIndex = -1;
    public boolean busy;
    /** -1 cut scene, 0 play. */
    public byte state;

    public final void moveTo(byte state) {
        this.state = state;
        if (state == 0) {
            // Only the return to play clears busy; entering the cut scene leaves it as it was.
            busy = false;
        }
    }

    /** Centres the camera on the map point (x, y). */
    public final void moveTo(int x, int y) {
        Camera camera = Camera.getInstance();
        // Map units times the scale, less the screen centre: x 100 at scale 2 with centerX 120
        // gives 80.
        camera.targetX = x * Screen.scale - MainGame.centerX;
        camera.targetY = y * Screen.scale - MainGame.centerY;
    }
}
