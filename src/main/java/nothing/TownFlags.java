package nothing;

class TownFlags {
}
