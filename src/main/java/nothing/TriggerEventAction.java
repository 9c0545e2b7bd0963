package nothing;

final class TriggerEventAction implements Action {
    @Override
    public final void run() {
        OutgoingPackets.getInstance().sendViewport(21, 0);
    }
}
