package nothing;

class DispatchAction {
}
