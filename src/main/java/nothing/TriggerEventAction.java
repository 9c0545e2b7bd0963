/*
 * Sends an enter-map packet through OutgoingPackets with the values 21 and 0.
 */
package nothing;

final class TriggerEventAction implements Action {
    @Override
    public final void run() {
        OutgoingPackets.getInstance().sendEnterMap(21, 0);
    }
}
