package nothing;

class DropBehavior {
}
