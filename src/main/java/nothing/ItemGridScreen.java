package nothing;

public class ItemGridScreen {
}
