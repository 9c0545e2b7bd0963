/*
 * Plain mutable holder for one player's level, lives, stage, active and paused flags, score and
 * name, with no behaviour.
 */
package nothing;

public final class PlayerState {
    public byte level;
    public byte lives;
    public byte stage;
    public boolean isActive;
    public boolean isPaused;
    public int score;
    public String name;
}
