package nothing;

final class ReloadCommand implements CommandListener2 {
    public final void run() {
        WorldMapScreen.resetGame();
    }
}
