package nothing;

class ChoiceTarget {
}
