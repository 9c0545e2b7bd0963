/*
 * Resets play: sets game state 8, drops the message delegate, disconnects, resets the session,
 * hides the scene, resets the game and clears AvatarFarm's pending work.
 */
package nothing;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

final class ResetGameAction implements Action {
    public final void run() {
        GameMidlet.gameState = 8;
        MessageDispatcher.getInstance().delegate = null;
        ServerConnection.getInstance().disconnect();
        GameSession.getInstance().reset();
        MainGame.scene.visible = false;
        MainGame.resetGame();
        AvatarFarm.resetPending();
    }
}
