package nothing;

public class Grid {
}
