package nothing;

/**
 * Leaves the table: the leave request (56, through LeaveTableAction) goes out and the table's soft
 * keys are cleared until the server's answer (103 with the own id) brings the lobby back.
 */
public final class BackAction implements Action {
    private final RoomScreen screen;

    public BackAction(RoomScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // The leave request goes out first; the keys are then cleared so nothing else can be
        // pressed while the answer is awaited.
        new LeaveTableAction().run();
        screen.leftItem = null;
        screen.middleItem = RoomScreen.waitCommand;
        screen.rightCommand = null;
    }
}
