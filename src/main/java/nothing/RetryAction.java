package nothing;

/**
 * The OK of the confirm that server packets -53 (mode 0) and -90 (mode 1) open with kind 0: it
 * answers the server with packet -119 carrying the mode.
 */
final class RetryAction implements Action {
    private final byte mode;

    RetryAction(byte mode) {
        this.mode = mode;
    }

    public final void run() {
        // -119 b mode: confirm answer
        BasePacketHandler sender = ServerSender.getInstance();
        sender.beginPacket((byte) -119);
        // 0 answers a confirm opened by -53, 1 one opened by -90.
        sender.writeByte(this.mode);
        sender.send();
    }
}
