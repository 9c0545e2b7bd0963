package nothing;

public class MatchScreen {
}
