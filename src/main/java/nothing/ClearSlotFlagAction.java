package nothing;

final class ClearSlotFlagAction implements Action {
    private SlotPanel slots;

    ClearSlotFlagAction(SlotPanel sp) {
        this.slots = sp;
    }

    @Override
    public final void run() {
        this.slots.busy = 0;
    }
}
