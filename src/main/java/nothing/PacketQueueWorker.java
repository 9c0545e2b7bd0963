package nothing;

import java.util.Vector;

final class PacketQueueWorker implements Runnable {
   final Vector queue;
   private ServerConnection connection;

   public PacketQueueWorker(ServerConnection connection) {
      this.connection = connection;
      this.queue = new Vector();
   }

   /**
    * Polls every 10 ms while the connection runs, draining the queue oldest first only once the
    * key handshake is done (encrypted).
    */
   public final void run() {
      while(this.connection.connected) {
         if (this.connection.encrypted) {
            // Reads and removes index 0 as two separate calls, so this thread is expected to be
            // the only consumer.
            while(this.queue.size() > 0) {
               Packet packet = (Packet)this.queue.elementAt(0);
               this.queue.removeElementAt(0);
               ServerConnection.sendFrom(this.connection, packet);
            }
         }

         try {
            Thread.sleep(10L);
         } catch (InterruptedException e) {
         }
      }
   }
}
