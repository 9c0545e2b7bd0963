package nothing;

class ChoiceAccept {
}
