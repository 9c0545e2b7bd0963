package nothing;

/**
 * Protocol constants. The version byte goes out in packet -11 (ServerSender.sendLogin).
 */
public final class Protocol {
    /**
     * Read when the login packet is built, so a change takes effect at the next login.
     */
    public static byte version = 1;
}
