package nothing;

public class Registry {
}
