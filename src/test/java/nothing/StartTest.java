package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/** Job 1: menu grid, login form, connect with the key handshake, the world opens; a lost connection goes back to login. */
public class StartTest {
    @Test
    public void logInEntersTheWorldAndALostConnectionReturnsToLogin() throws Exception {
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login("ann", "pw"));
        assertTrue(Connection2.getInstance().encrypted);
        assertEquals("ann", GameMidlet.player.name);
        assertEquals(8, GameMidlet.gameState);

        Emulator.server.stop();
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !Connection2.getInstance().isConnected() && MainGame.overlay != null;
            }
        }, 10000));
        assertNotNull(MainGame.overlay);
        Emulator.restartServer();
    }
}
