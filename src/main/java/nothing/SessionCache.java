package nothing;

/**
 * Data cached for the current connection; PacketReader drops it when the connection is lost.
 */
public final class SessionCache {
    /**
     * Anything stored here is lost with the connection; keep longer-lived data elsewhere.
     */
    public static Object current;
}
