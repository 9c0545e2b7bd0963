/*
 * Looks up the slot number, as a string, in the shared store. If it is absent, the menu controller
 * selects the slot; otherwise the bytes from the panel's slot list at that index are loaded. The
 * panel is marked busy afterwards in both cases.
 */
package nothing;

final class SlotLoadAction implements Action {
    private SlotPanel slots;
    private final byte slot;

    SlotLoadAction(SlotPanel slots, byte slotNumber) {
        this.slots = slots;
        this.slot = slotNumber;
    }

    @Override
    public final void run() {
        int idx = SlotPanel.store.find(new StringBuffer().append(this.slot).toString());
        if (idx == -1) {
            MenuController.getInstance().select(this.slot);
        } else {
            byte[] data = (byte[])SlotPanel.getSlots(this.slots).elementAt(idx);
            SlotPanel.store.load(data);
        }
        this.slots.busy = 1;
    }
}
