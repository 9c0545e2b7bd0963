/*
 * Moves the map selection among indices 0 to 7 through a fixed neighbour table for each of the
 * keys 8, 2, 6 and 4, and writes the result back to the MapScreen singleton.
 */
package nothing;

import nothing.main.MainGame;

final class ArrowKeyStepCommand implements Action {
    public final void run() {
        int index = MapScreen.getInstance().selectedIndex;

        // Keys are checked in the order 8, 2, 6, 4 and only the first pressed one applies; an
        // index with no entry for that key stays put, e.g. index 2 under key 8.
        if (MainGame.isKeyPressed(8)) {
            if (index == 0) {
                index = 4;
            } else if (index == 1) {
                index = 5;
            } else if (index == 3) {
                index = 6;
            } else if (index == 5) {
                index = 7;
            }

            // moved is set for any of the four keys even when the index did not change, and it is
            // never cleared here.
            MapScreen.getInstance().moved = true;
        } else if (MainGame.isKeyPressed(2)) {
            if (index == 4) {
                index = 0;
            } else if (index == 5) {
                index = 1;
            } else if (index == 6) {
                index = 3;
            } else if (index == 7) {
                index = 5;
            }

            MapScreen.getInstance().moved = true;
        } else if (MainGame.isKeyPressed(6)) {
            // Example under key 6: 0 goes to 3, then 1, then 2; key 4 walks 2 back through 1 and 3
            // to 0.
            if (index == 0) {
                index = 3;
            } else if (index == 1) {
                index = 2;
            } else if (index == 3) {
                index = 1;
            } else if (index == 4) {
                index = 3;
            } else if (index == 6) {
                index = 7;
            }

            MapScreen.getInstance().moved = true;
        } else if (MainGame.isKeyPressed(4)) {
            if (index == 1) {
                index = 3;
            } else if (index == 2) {
                index = 1;
            } else if (index == 3) {
                index = 0;
            } else if (index == 5) {
                index = 3;
            } else if (index == 6) {
                index = 4;
            } else if (index == 7) {
                index = 6;
            }

            MapScreen.getInstance().moved = true;
        }

        // An earlier true value of moved also causes this write, which then stores the unchanged
        // index.
        if (MapScreen.getInstance().moved) {
            MapScreen.getInstance().selectedIndex = index;
        }
    }
}
