package nothing;

public class ItemDef {
}
