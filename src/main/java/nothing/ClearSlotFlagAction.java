/*
 * Resets the busy flag of the slot panel it was given back to 0 when run.
 */
package nothing;

final class ClearSlotFlagAction implements Action {
    private SlotPanel slots;

    ClearSlotFlagAction(SlotPanel slots) {
        this.slots = slots;
    }

    @Override
    public final void run() {
        this.slots.busy = 0;
    }
}
