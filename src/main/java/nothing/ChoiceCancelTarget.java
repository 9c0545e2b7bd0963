package nothing;

class ChoiceCancelTarget {
}
