package nothing;

/**
 * Delegate of MessageDispatcher after login (-4) and in server state 8 (the world map). Every packet
 * of that state is one of the dispatcher's global packets, so what reaches this delegate has no
 * receiver in this state and is dropped.
 */
public final class ProtocolHandler implements EventListener {
    private static ProtocolHandler instance;

    /**
     * Called again on each entry to state 8, it reuses the one instance and only reinstalls it as
     * the dispatcher's delegate.
     */
    public static void register() {
        if (instance == null) {
            instance = new ProtocolHandler();
        }
        // Replaces whatever delegate the previous state had installed.
        MessageDispatcher.getInstance().delegate = instance;
    }

    public final void onEvent(Packet packet) {
        // not a packet of this state: dropped
        packet.cleanup();
    }
}
