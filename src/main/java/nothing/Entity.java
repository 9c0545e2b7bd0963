package nothing;

public class Entity extends BaseSprite {
}
