/*
 * An Action that, when run, hands its stored town screen and timed building to the static
 * TownScreen.confirmPlotAction.
 */
package nothing;

final class PairActionRunner implements Action {
    private TownScreen town;
    private final TimedBuilding building;

    PairActionRunner(TownScreen town, TimedBuilding building) {
        this.town = town;
        this.building = building;
    }

    /**
     * Passes both stored objects to TownScreen.confirmPlotAction unchanged.
     */
    public final void run() {
        TownScreen.confirmPlotAction(this.town, this.building);
    }
}
