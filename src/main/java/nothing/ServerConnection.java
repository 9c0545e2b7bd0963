/*
 * Shared socket link to a server. connect starts a ConnectThread, and the static accessors let
 * other classes set the socket and output stream. send only queues packets on the
 * PacketQueueWorker, while writeMessage, reached through sendFrom, frames each packet as a type
 * byte, a two-byte length and the payload. Once encrypted is set, outgoing bytes are XORed with
 * cipherKey at a rolling write position, and decryptByte does the same on reading with its own
 * position. closeStreams clears the queue and key state and closes the socket and streams.
 */
package nothing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class ServerConnection {
    private static ServerConnection instance = new ServerConnection();
    private DataOutputStream output;
    public DataInputStream input;
    public MessageDispatcher listener;
    private SocketConnection socket;
    public boolean connected;
    public boolean connecting;
    /**
     * Holds the outgoing queue: send appends to it, and connect and closeStreams empty it.
     */
    private final PacketQueueWorker queueWorker = new PacketQueueWorker(this);
    private Thread connectThread;
    public Thread readThread;
    public int bytesSent;
    public int bytesReceived;
    boolean encrypted;
    public byte[] cipherKey = null;
    /**
     * Read and write positions into cipherKey advance separately, each wrapping at the key length.
     */
    private byte readKeyPos;
    private byte writeKeyPos;
    long lastActivity;
    public String statusText = "";
    public static boolean closing;

    public static ServerConnection getInstance() {
        return instance;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final void setListener(MessageDispatcher listener) {
        this.listener = listener;
    }

    /**
     * A call while connected or connecting is ignored; otherwise the link starts unencrypted, the
     * queue is emptied, the old socket is dropped and a new connect thread starts.
     */
    public final void connect(String address) {
        if (this.connected || this.connecting) {
            return;
        }
        this.encrypted = false;
        // what was queued while offline is not sent ahead of the login on the new connection
        this.queueWorker.queue.removeAllElements();
        this.socket = null;
        this.connectThread = new Thread(new ConnectThread(this, address));
        this.connectThread.start();
    }

    /**
     * Only appends to the worker's queue; nothing is written to the stream here.
     */
    public final void send(Packet packet) {
        this.queueWorker.queue.addElement(packet);
    }

    /**
     * Synchronized so that one message's type, length and payload bytes never interleave with
     * another message's on the stream.
     */
    private synchronized void writeMessage(Packet packet) {
        byte[] data = packet.outBytes.toByteArray();
        try {
            if (this.encrypted) {
                this.output.writeByte(this.encryptByte(packet.type));
            } else {
                this.output.writeByte(packet.type);
            }
            if (data != null) {
                int dataLen = data.length;
                if (this.encrypted) {
                    // When encrypted, the length is split high byte then low byte, the same
                    // big-endian order writeShort uses, so each byte can go through the key.
                    this.output.writeByte(this.encryptByte((byte)(dataLen >> 8)));
                    this.output.writeByte(this.encryptByte((byte)dataLen));
                } else {
                    this.output.writeShort(dataLen);
                }
                if (this.encrypted) {
                    // The payload array is XORed in place before it is written.
                    for (int i = 0; i < data.length; ++i) {
                        data[i] = this.encryptByte(data[i]);
                    }
                }
                this.output.write(data);
                // Adds the payload length plus a fixed 5 per message; a null payload also counts
                // 5.
                this.bytesSent += 5 + data.length;
            } else {
                // A null payload is framed with a zero length.
                this.output.writeShort(0);
                this.bytesSent += 5;
            }
            this.output.flush();
        }
        catch (IOException e) {
            // write errors are ignored
        }
    }

    /**
     * XORs the byte with the key byte at writeKeyPos and advances it, wrapping after the last
     * byte, so a 3-byte key runs positions 0,1,2,0; cipherKey must be set before encrypted is
     * true.
     */
    private byte encryptByte(byte plain) {
        int keyByte = this.cipherKey[this.writeKeyPos++] & 0xFF;
        byte result = (byte)(plain & 0xFF ^ keyByte);
        if (this.writeKeyPos >= this.cipherKey.length) {
            this.writeKeyPos = (byte)(this.writeKeyPos % this.cipherKey.length);
        }
        return result;
    }

    public final void disconnect() {
        this.closeStreams();
    }

    private void closeStreams() {
        // packets still queued belong to this connection; they must not go out before the next login
        this.queueWorker.queue.removeAllElements();
        // The key and both positions are cleared, so the next session starts from key position 0.
        this.cipherKey = null;
        this.writeKeyPos = 0;
        this.readKeyPos = 0;
        try {
            // The flags are cleared before any close, so isConnected reports false even if a close
            // throws.
            this.connected = false;
            this.connecting = false;
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            this.readThread = null;
            System.gc();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static package-level accessors expose the private socket, output stream, worker, write and
     * close to other classes in the package.
     */
    static SocketConnection getSocket(ServerConnection connection) {
        return connection.socket;
    }

    static void setSocket(ServerConnection connection, SocketConnection socket) {
        connection.socket = socket;
    }

    static void setOutput(ServerConnection connection, DataOutputStream output) {
        connection.output = output;
    }

    static PacketQueueWorker getSender(ServerConnection connection) {
        return connection.queueWorker;
    }

    static void sendFrom(ServerConnection connection, Packet packet) {
        connection.writeMessage(packet);
    }

    static void closeFrom(ServerConnection connection) {
        connection.closeStreams();
    }

    /**
     * Read-side counterpart of encryptByte; readKeyPos advances on its own, so reading and writing
     * each walk the same key independently.
     */
    static byte decryptByte(ServerConnection connection, byte encrypted) {
        int keyByte = connection.cipherKey[connection.readKeyPos++] & 0xFF;
        byte result = (byte)(encrypted & 0xFF ^ keyByte);
        if (connection.readKeyPos >= connection.cipherKey.length) {
            connection.readKeyPos = (byte)(connection.readKeyPos % connection.cipherKey.length);
        }
        return result;
    }
}
