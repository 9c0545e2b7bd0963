package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 1: menu grid, login form, server pick among several, connect with the key handshake, the world opens; a lost
 * connection goes back to login.
 */
public class StartTest {
    @Test
    public void logInEntersTheWorldAndALostConnectionReturnsToLogin() throws Exception {
        Emulator.boot();
        // Two lists of two servers: the form goes on to the server picker, showing the first; its "Other list" (fire)
        // shows the next; Open twice connects to a server of the list shown.
        String servers = "1:127.0.0.1:" + Emulator.port + "\r\nserver 2:127.0.0.1:" + Emulator.port + "\r\n";
        GameMidlet.serverLists[0] = new String[] {"*A\nserver " + servers, "*B\nserver " + servers};
        // The cached names are cleared so that those checked below come from the lists set here.
        GameMidlet.serverNames[0] = null;
        for (int i = 0; i < 4; i++) {
            Emulator.key(Emulator.RIGHT);
        }
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.send("ann", "pw") && Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == StageSelect.getInstance();
            }
        }, 5000));
        assertEquals("A", GameMidlet.serverNames[0][0][0]);
        // FIRE, "Other list", switches from list A to list B.
        Emulator.key(Emulator.FIRE);
        assertEquals("B", GameMidlet.serverNames[0][0][0]);
        // Open is pressed twice to connect.
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.character();
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == MapScreen.getInstance() && GameMidlet.player != null;
            }
        }, 10000));
        // The key handshake leaves the connection encrypted.
        assertTrue(ServerConnection.getInstance().encrypted);
        assertEquals("ann", GameMidlet.player.name);
        assertEquals(8, GameMidlet.gameState);

        Emulator.server.stop();
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !ServerConnection.getInstance().isConnected() && MainGame.overlay != null;
            }
        }, 10000));
        assertNotNull(MainGame.overlay);
        // The server is restarted for later tests in the same JVM.
        Emulator.restartServer();
    }
}
