/*
 * Asks the menu controller to join the stored room, passing the world map's selected target id, or
 * -1 when no target is selected.
 */
package nothing;

final class JoinRoomAction implements Action {
    private final RoomInfo target;

    JoinRoomAction(RoomInfo room) {
        this.target = room;
    }

    @Override
    public final void run() {
        int targetId = WorldMapScreen.selectedTarget != null ? WorldMapScreen.selectedTarget.id : -1;
        MenuController.getInstance().joinRoom(this.target.id, targetId);
    }
}
