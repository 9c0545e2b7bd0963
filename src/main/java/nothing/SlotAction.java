package nothing;

import nothing.main.MainGame;

/**
 * One of the three table options of the room menu (CommandType.slotLabels): type 103, room header,
 * b option.
 */
public final class SlotAction implements Action {
    private final int option;

    public SlotAction(int option) {
        this.option = option;
    }

    public final void run() {
        // The menu closes before the packet is built, so it is gone even if writing fails.
        MainGame.closeMenu();
        PacketWriter writer = PacketWriter.getInstance();
        try {
            writer.startPacket((byte) 103);
            writer.writeByte(option);
        } catch (Exception e) {
        }
        // Sent even after a write error, with whatever was written so far.
        writer.send();
    }
}
