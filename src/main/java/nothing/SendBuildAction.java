package nothing;

/**
 * Buys the chosen furniture with the second price (credits) and places it at the editor cursor,
 * like OpenAreaAction does for coins; facing 2 marks the credits price (packet
 * -74). Then the group's list is shown again.
 */
final class SendBuildAction implements Action {
    private MapEditor screen;
    private final Record record;
    private final String query;

    SendBuildAction(MapEditor screen, Record record, String query) {
        this.screen = screen;
        this.record = record;
        this.query = query;
    }

    public final void run() {
        // The cursor is in cells and the tile in pixels at 24 per cell: cursor (3,5) gives
        // (72,120).
        MapTile tile = new MapTile(1, MapEditor.getCursorX(this.screen) * 24, MapEditor.getCursorY(this.screen) * 24, 1, this.record.id);
        // Facing 2 selects the credits price instead of coins.
        tile.facing = 2;
        ServerSender.getInstance().sendUnit(tile);
        // The list is rebuilt for the same query after the buy is queued.
        MapEditor.showSearchResults(this.screen, this.query);
    }
}
