package nothing;

public class Tile {
}
