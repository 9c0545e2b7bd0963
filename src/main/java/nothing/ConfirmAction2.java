package nothing;

import nothing.main.MainGame;

/**
 * Hides the menu, then sends the player's room index.
 */
final class ConfirmAction2 implements Action {
    public final void run() {
        MainGame.closeMenu();
        PacketWriter.getInstance().sendPlayerIndex(RoomScreen.playerPoints);
    }
}
