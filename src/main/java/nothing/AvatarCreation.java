package nothing;

/**
 * Set while the avatar creation is busy, so the world map does not open it twice.
 */
public final class AvatarCreation {
    /**
     * Static, so one flag covers the whole application.
     */
    public static boolean busy;
}
