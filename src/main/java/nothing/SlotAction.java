package nothing;

public class SlotAction {
}
