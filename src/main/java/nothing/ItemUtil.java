package nothing;

public class ItemUtil {
}
