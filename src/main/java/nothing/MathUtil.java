package nothing;

public class MathUtil {
}
