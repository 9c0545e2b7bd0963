package nothing;

public class KickAction {
}
