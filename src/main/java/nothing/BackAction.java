package nothing;

public class BackAction {
}
