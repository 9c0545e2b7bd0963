package nothing;

/**
 * Catalog entry action for a farm animal: shows its two-price buy choice.
 */
final class DispatchAction implements Action {
    private TownScreen town;
    private final EntityData entity;

    DispatchAction(TownScreen town, EntityData entity) {
        this.town = town;
        this.entity = entity;
    }

    /**
     * The entity is fixed when the catalog entry is built.
     */
    public final void run() {
        TownScreen.showAnimalChoice(this.entity);
    }
}
