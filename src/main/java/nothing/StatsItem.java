package nothing;

class StatsItem {
}
