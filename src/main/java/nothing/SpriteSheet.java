package nothing;

public class SpriteSheet {
}
