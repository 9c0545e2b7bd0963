package nothing;

/**
 * The style preview of the settings screen: the style setting (0..10) picks its frame.
 */
public final class AvatarPreview {

    public static AvatarPreview instance = new AvatarPreview();

    public int frame;

    /**
     * The frame is stored as given, with no clamp to the style range.
     */
    public final void setFrame(int frame) {
        this.frame = frame;
    }
}
