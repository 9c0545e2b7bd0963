package nothing;

public class Tooltip {
}
