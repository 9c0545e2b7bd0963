package nothing;

public class LobbyScreen {
}
