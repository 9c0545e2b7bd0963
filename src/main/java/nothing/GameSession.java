package nothing;

public class GameSession {
}
