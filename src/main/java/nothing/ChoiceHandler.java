package nothing;

/**
 * Delegate of MessageDispatcher in server state 3 (the mode/team choice that
 * WorldMapScreen.showTeamSelect2 shows). The choice is answered with MenuController.requestMode;
 * the server's answer is a global packet (-1), so what reaches this delegate is dropped.
 */
public final class ChoiceHandler implements EventListener {
    private static ChoiceHandler instance;

    /**
     * Every call installs the one handler as the delegate and replaces whatever delegate was
     * there.
     */
    public static void register() {
        if (instance == null) {
            instance = new ChoiceHandler();
        }
        MessageDispatcher.getInstance().delegate = instance;
    }

    public final void onEvent(Packet packet) {
        // not a packet of this state: dropped
        packet.cleanup();
    }
}
