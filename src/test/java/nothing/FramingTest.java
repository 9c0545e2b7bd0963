/*
 * Checks the client's wire format against a server played by hand on a raw socket. The client
 * opens with a -27 frame of empty payload; the server answers with the key in plain bytes, and
 * from then on every byte is XORed with a running key. The helpers in and out each keep their own
 * position in that key, so reads and writes advance independently. The test runs in order:
 * handshake, two client packets decoded, then three server packets whose last name must reach the
 * session.
 */
package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * The wire format both ways: the -27 key handshake, then every byte XORed with the running key, each direction
 * keeping its own position in the key. The test plays the server on a raw socket.
 */
public class FramingTest {
    /**
     * Raw key the server sends in the handshake; running is derived from it once the handshake is
     * done.
     */
    private static final byte[] KEY = {5, 3, 9};
    /**
     * Separate read and write positions into running, both starting at 0, so each direction
     * carries on where its last byte left it.
     */
    private int readPos;
    private int writePos;
    private byte[] running;

    /**
     * Decodes one byte and moves the read position, wrapping at the key length: with three key
     * bytes, the fourth byte read uses running[0] again.
     */
    private byte in(DataInputStream in) throws Exception {
        byte b = (byte) (in.readByte() ^ running[readPos]);
        readPos = (readPos + 1) % running.length;
        return b;
    }

    /**
     * Encodes a whole frame byte by byte with the write key position, then flushes so the client
     * sees the frame at once.
     */
    private void out(DataOutputStream out, byte[] frame) throws Exception {
        for (int i = 0; i < frame.length; i++) {
            out.writeByte(frame[i] ^ running[writePos]);
            writePos = (writePos + 1) % running.length;
        }
        out.flush();
    }

    /**
     * Builds a frame as type byte, big-endian two-byte length, then the payload: a 300-byte
     * payload gives length bytes 1 and 44.
     */
    private static byte[] frame(int type, byte[] payload) {
        byte[] f = new byte[3 + payload.length];
        f[0] = (byte) type;
        f[1] = (byte) (payload.length >> 8);
        f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        return f;
    }

    @Test
    public void handshakeThenXorFramesBothWays() throws Exception {
        ServerSocket server = new ServerSocket(0);
        ServerConnection connection = ServerConnection.getInstance();
        connection.setListener(MessageDispatcher.getInstance());
        connection.connect("socket://127.0.0.1:" + server.getLocalPort());
        Socket socket = server.accept();
        socket.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());

        // The client's opening frame is sent unencoded: type -27 and a zero length.
        assertEquals(-27, in.readByte());
        assertEquals(0, in.readUnsignedShort());
        // Handshake reply, unencoded: payload is the key length 3 followed by the three key bytes.
        out.write(frame(-27, new byte[] {3, KEY[0], KEY[1], KEY[2]}));
        out.flush();
        // Each running byte XORs the key bytes up to it: 5, then 5^3 = 6, then 6^9 = 15.
        running = new byte[] {5, 5 ^ 3, 5 ^ 3 ^ 9};

        // client -> server: two packets, the second continuing the key where the first stopped
        MenuController.getInstance().login("ann", "pw");
        MenuController.getInstance().login("bob", "secret");
        String[] expected = {"ann", "pw", "bob", "secret"};
        for (int p = 0; p < 2; p++) {
            assertEquals(-100, in(in));
            // Length is read big-endian from two decoded bytes, each masked to unsigned first.
            int length = (in(in) & 0xff) << 8 | in(in) & 0xff;
            byte[] payload = new byte[length];
            for (int i = 0; i < length; i++) {
                payload[i] = in(in);
            }
            DataInputStream data = new DataInputStream(new java.io.ByteArrayInputStream(payload));
            assertEquals(expected[2 * p], data.readUTF());
            assertEquals(expected[2 * p + 1], data.readUTF());
        }

        // server -> client: several -52 (user name) packets; the last one decoded wins
        String[] names = {"first", "second", "Third"};
        for (int i = 0; i < names.length; i++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream payload = new DataOutputStream(bytes);
            payload.writeUTF(names[i]);
            payload.writeInt(i);
            out(out, frame(-52, bytes.toByteArray()));
        }
        // Polls for up to five seconds because the client decodes on its own thread; "Third" shows
        // all three frames decoded with the key kept in step.
        long end = System.currentTimeMillis() + 5000;
        while (!"Third".equals(Session.getInstance().user.getName()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("Third", Session.getInstance().user.getName());
        assertTrue(connection.isConnected());
        connection.disconnect();
        socket.close();
        server.close();
    }
}
