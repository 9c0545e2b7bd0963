package nothing;

class Unit {
}
