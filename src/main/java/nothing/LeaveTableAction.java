package nothing;

import nothing.main.MainGame;

/**
 * Hides the menu, then sends the request to leave the table (56 with the room).
 */
final class LeaveTableAction implements Action {
    public final void run() {
        // The menu closes before the request goes out, whatever the server answers.
        MainGame.closeMenu();
        PacketWriter.getInstance().sendLeaveTable(RoomScreen.roomNumber);
    }
}
