package nothing;

final class OpenEntryAction implements Action {
   private ListScreen screen;
   private final ListEntry entry;

   OpenEntryAction(ListScreen screen, ListEntry entry) {
      this.screen = screen;
      this.entry = entry;
   }

   public final void run() {
      // Only the entry is passed on; the stored screen is not used.
      ListScreen.openEntry(this.entry);
   }
}
