package nothing;

class ItemAction {
}
