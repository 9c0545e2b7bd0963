package nothing;

class Warrior {
}
