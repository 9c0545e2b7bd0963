package nothing;

/**
 * Plain holder of a name, a progress value and a count.
 */
public final class Slot2
{
    public String name;
    public int progress;
    public int count;
}
