package nothing;

public class Actor2 {
}
