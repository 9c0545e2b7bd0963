package nothing;

public class Slot {
}
