package nothing;

/**
 * The player's bonus (GameMidlet.playerBonus): a flat part and a percent part, shown by
 * BonusListItem.
 */
public final class PlayerBonus {
    /**
     * Both parts are 0 until set.
     */
    public int flatBonus;
    public int percentBonus;
}
