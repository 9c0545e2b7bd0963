package nothing;

/**
 * Menu item of the tile map screen (-92): enters the shown map (packet 50; the server answers with
 * 50 and the players there).
 */
final class SelectMapAction implements Action {
    private final byte mapId;

    SelectMapAction(byte mapId) {
        this.mapId = mapId;
    }

    public final void run() {
        // Only the request goes out here; the map is entered when the server answers with 50.
        OutgoingPackets.getInstance().sendEnterMap(this.mapId, -1);
    }
}
