package nothing;

class Mage {
}
