package nothing;

class Palette {
}
