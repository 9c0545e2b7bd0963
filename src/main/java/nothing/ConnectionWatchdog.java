package nothing;

/**
 * Connect timeout: started by ConnectThread at the beginning of an attempt. If the attempt is still
 * opening the socket after TIMEOUT ms, the attempt is cancelled (ServerConnection.closing, so the
 * attempt's own failure is not reported a second time), the socket is closed and the listener's
 * errorAction runs.
 */
final class ConnectionWatchdog implements Runnable {
    private static final long TIMEOUT = 20000L;
    private final ConnectThread attempt;

    ConnectionWatchdog(ConnectThread attempt) {
        this.attempt = attempt;
    }

    public final void run() {
        try {
            // An interrupt only ends the wait early; the check below still runs.
            Thread.sleep(TIMEOUT);
        } catch (InterruptedException e) {
        }
        ServerConnection owner = this.attempt.owner;
        // An attempt that has already connected or failed is no longer connecting, so the watchdog
        // does nothing.
        if (!owner.connecting) {
            return;
        }
        // Set before closeFrom so the attempt's own failure, raised by the closed socket, is not
        // reported again.
        ServerConnection.closing = true;
        // closes the socket and streams and clears connected and connecting
        ServerConnection.closeFrom(owner);
        if (owner.listener != null && owner.listener.errorAction != null) {
            owner.listener.errorAction.run();
        }
    }
}
