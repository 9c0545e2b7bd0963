package nothing;

class ChoiceCancel {
}
