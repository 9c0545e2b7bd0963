package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 2's level loading: a door run (graphic 118, type 0) that reaches the map's last row or its last tile gets its
 * label, the tiles after it still get their types, and a player coming from level 0 stands beside it.
 */
public class LevelEdgeTest {
    @Test
    public void doorRunsAtTheMapsEdge() throws Exception {
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login("lee", "pw"));
        // 3 x 3 levels of ground (graphic 1): a run down the middle column, then one at the end of the last row.
        byte[][] levels = {{1, 1, 1, 1, 118, 1, 1, 118, 1}, {1, 1, 1, 1, 1, 1, 1, 118, 118}};
        // Where the player is expected to stand, x then y in pixels, for each level.
        int[][] standAt = {{12, 48}, {48, 36}};
        for (int m = 0; m < levels.length; m++) {
            // Both are reset before each parse, so each level loads as if it came from level 0 on
            // a 3-row map.
            Layout.mapHeight = 3;
            Layout.levelId = 0;
            // Each level's run must add exactly one label actor to whatever earlier levels left.
            int labels = Layout.actors.size();
            MainGame.scene.parseLevel(new ByteArrayInputStream(levels[m]), 99, true);
            assertEquals(labels + 1, Layout.actors.size());
            // Index 8, then 6: a ground tile in the last row, after the run in the first level and
            // before it in the second, must get type 80 either way.
            assertEquals(80, Layout.tileTypes[8 - 2 * m]);
            assertEquals(standAt[m][0], GameMidlet.player.x);
            assertEquals(standAt[m][1], GameMidlet.player.y);
        }
    }
}
