package nothing;

public class Actor extends Entity {
}
