package nothing;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

final class ResetGameAction implements Action {
    /**
     * Drops the message delegate before closing the connection, then clears session, HUD and
     * timer.
     */
    public final void run() {
        GameMidlet.screenState = 8;
        MessageDispatcher.getInstance().delegate = null;
        Connection2.getInstance().close();
        GameSession.getInstance().reset();
        MainGame.hud.visible = false;
        GameLoop.timer.stop();
        AvatarFarm.resetPending();
    }
}
