/*
 * Opens a socket connection to host on its own thread and wires it into the owning
 * ServerConnection: output stream, input stream, the owner's sender thread and a PacketReader
 * thread, then an opening packet. A ConnectionWatchdog thread is started first with this object.
 * If any step throws, it waits half a second and, unless ServerConnection.closing was set
 * meanwhile, disconnects the owner and runs the listener's error action.
 */
package nothing;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class ConnectThread
  implements Runnable
{
  private final String host;
  final ServerConnection owner;

  ConnectThread(ServerConnection owner, String host)
  {
    this.owner = owner;
    this.host = host;
  }

  public final void run()
  {
    // Cleared at the start of each attempt so that only a close requested during this attempt
    // stops the error handling at 72.
    ServerConnection.closing = false;
    new Thread(new ConnectionWatchdog(this)).start();

    this.owner.connecting = true;
    // Priority 1 is Thread.MIN_PRIORITY.
    Thread.currentThread().setPriority(1);
    this.owner.connected = true;

    try
    {
      ServerConnection.setSocket(this.owner, (SocketConnection)Connector.open(this.host));

      ServerConnection.setOutput(this.owner, ServerConnection.getSocket(this.owner).openDataOutputStream());

      this.owner.input = ServerConnection.getSocket(this.owner).openDataInputStream();
      new Thread(ServerConnection.getSender(this.owner)).start();

      this.owner.readThread = new Thread(new PacketReader(this.owner));
      this.owner.readThread.start();
      this.owner.lastActivity = System.currentTimeMillis();
      ServerConnection.sendFrom(this.owner, new Packet((byte)-27));
      this.owner.connecting = false;
    }
    catch (Exception ioe) {
      try {
        Thread.sleep(500L);
      }
      catch (InterruptedException e) {
      }
      if (ServerConnection.closing) return;
      if (this.owner.listener != null) {
        this.owner.disconnect();
        this.owner.listener.errorAction.run();
      }
    }
  }
}
