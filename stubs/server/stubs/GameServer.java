/*
 * STAND-IN GAME SERVER (not part of the program).
 *
 * The game's real server is outside this project. This is a plain stand-in for it, so that the client in
 * src/main/java can run: it speaks the client's wire format (frame = type byte, unsigned 16-bit big-endian
 * length, payload; -27 key handshake; every byte after the handshake XORed with the running key, each
 * direction keeping its own key position, as ServerConnection / PacketReader / PacketQueueWorker do), keeps the
 * connected players and the maps they stand on, and answers each request from its own small data
 * (World, Rooms, Farm, House, Pages). It plays no canned script: each answer is computed from the request.
 *
 * Start:  java -cp target/test-classes stubs.GameServer [port]      (or -Dport=..., default 7777)
 * In a test: GameServer s = new GameServer(); s.start(0 or a port); ... s.getPort(); ... s.stop();
 *
 * This file: sockets, framing, the handshake, accounts, players per map and the routing of packets to the
 * area files. Packet types nobody handles are logged.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public final class GameServer {

    /**
     * Logs every packet and event to stdout (main turns it on unless -Dstub.verbose=false; off for a server
     * started in a test). Packet types nobody handles are always logged.
     */
    public volatile boolean verbose;

    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running;
    final Random random = new Random();
    private Timer timer;

    /** Every open connection (logged in or not). Guarded by this. */
    final List<Conn> conns = new ArrayList<Conn>();
    /** Accounts by lower-case user name; they live as long as the server. Guarded by this. */
    final Map<String, Account> accounts = new HashMap<String, Account>();
    private int nextPlayerId = 1001;

    final World world = new World(this);
    final Rooms rooms = new Rooms(this);
    final Farm farm = new Farm(this);
    final House house = new House(this);
    final Pages pages = new Pages(this);
    final Players players = new Players(this);

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("port", 7777).intValue();
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        GameServer server = new GameServer();
        server.verbose = !"false".equals(System.getProperty("stub.verbose"));
        server.start(port);
        System.out.println("[stub] stand-in game server listening on port " + server.getPort()
                + " (client server line  name:<host>:" + server.getPort() + ")");
        // the accept thread is a daemon (so a test's JVM can end); here it is what keeps the program up
        try {
            server.acceptThread.join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    /** Opens the listening socket and starts accepting; returns once the socket listens. Port 0 picks a free one. */
    public synchronized void start(int port) throws IOException {
        if (running) {
            throw new IllegalStateException("already started");
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        running = true;
        timer = new Timer("stub-timer", true);
        acceptThread = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "stub-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    /** Closes the listening socket and every connection (the clients see the connection drop). */
    public void stop() {
        running = false;
        if (timer != null) {
            timer.cancel();
        }
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        List<Conn> copy;
        synchronized (this) {
            copy = new ArrayList<Conn>(conns);
        }
        for (Conn c : copy) {
            c.close();
        }
        if (acceptThread != null) {
            try {
                acceptThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                final Conn c = new Conn(this, socket);
                synchronized (this) {
                    conns.add(c);
                }
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        c.run();
                    }
                }, "stub-conn-" + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    /** Runs a task later, holding the server lock like a packet does (bots, dealer timers). */
    void schedule(long delayMs, final Runnable task) {
        if (!running) {
            return;
        }
        try {
            timer.schedule(new TimerTask() {
                public void run() {
                    synchronized (GameServer.this) {
                        try {
                            task.run();
                        } catch (RuntimeException e) {
                            System.out.println("[stub] timed task failed: " + e);
                            e.printStackTrace(System.out);
                        }
                    }
                }
            }, Math.max(0, delayMs));
        } catch (IllegalStateException e) {
            // the timer was cancelled by stop()
        }
    }

    void log(String message) {
        if (verbose) {
            System.out.println("[stub] " + message);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts and players

    /** Finds or makes the account of a user name (any password is accepted for a new name; a known name needs its password). */
    synchronized Account account(String name, String password) {
        String key = name.toLowerCase();
        Account a = accounts.get(key);
        if (a == null) {
            a = new Account(nextPlayerId++, name, password);
            accounts.put(key, a);
        }
        return a;
    }

    /** The logged-in connections. */
    synchronized List<Conn> online() {
        List<Conn> list = new ArrayList<Conn>();
        for (Conn c : conns) {
            if (c.account != null) {
                list.add(c);
            }
        }
        return list;
    }

    synchronized Conn findOnline(int playerId) {
        for (Conn c : conns) {
            if (c.account != null && c.account.id == playerId) {
                return c;
            }
        }
        return null;
    }

    synchronized Account findAccount(int playerId) {
        for (Account a : accounts.values()) {
            if (a.id == playerId) {
                return a;
            }
        }
        return null;
    }

    /** The logged-in players standing on a map (same map id and slot). */
    synchronized List<Conn> onMap(int mapId, int slot) {
        List<Conn> list = new ArrayList<Conn>();
        for (Conn c : conns) {
            if (c.account != null && c.mapId == mapId && c.mapSlot == slot && mapId >= 0) {
                list.add(c);
            }
        }
        return list;
    }

    /** Sends one frame to every player on the map of {@code from} except {@code except} (may be null). */
    synchronized void toMap(Conn from, int type, Out payload, Conn except) {
        if (from.mapId < 0) {
            return;
        }
        for (Conn c : onMap(from.mapId, from.mapSlot)) {
            if (c != except) {
                c.send(type, payload);
            }
        }
    }

    /** Routes one decoded client packet to the areas; logs what none handles. */
    synchronized void handle(Conn c, int type, byte[] data) {
        In in = new In(data);
        try {
            boolean done;
            if (c.account == null) {
                done = world.handleLogin(c, type, in);
            } else {
                done = rooms.handle(c, type, in)
                        || farm.handle(c, type, in)
                        || house.handle(c, type, in)
                        || pages.handle(c, type, in)
                        || players.handle(c, type, in)
                        || world.handle(c, type, in);
            }
            if (!done) {
                System.out.println("[stub] not handled yet: type " + type + " (" + data.length + " bytes: "
                        + hex(data, 24) + ") from " + c + " in state " + c.state);
            }
        } catch (IOException e) {
            System.out.println("[stub] packet " + type + " from " + c + " cut short: " + e);
        } catch (RuntimeException e) {
            System.out.println("[stub] packet " + type + " from " + c + " failed: " + e);
            e.printStackTrace(System.out);
        }
    }

    /** A connection ended: take the player off its map, its table and the lists. */
    synchronized void closed(Conn c) {
        conns.remove(c);
        if (c.account != null) {
            rooms.leaveAll(c);
            house.left(c);
            world.leaveMap(c);
            log(c + " disconnected");
        }
    }

    static String hex(byte[] data, int max) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length && i < max; i++) {
            sb.append(String.format("%02X ", data[i] & 0xFF));
        }
        if (data.length > max) {
            sb.append("...");
        }
        return sb.toString().trim();
    }

    // ---------------------------------------------------------------------------------------------
    // One connection: framing and the XOR key

    static final class Conn {
        final GameServer server;
        final Socket socket;
        private final DataInputStream in;
        private final OutputStream out;
        private byte[] key;
        private int readPos;
        private int writePos;

        /** Set at login. */
        Account account;
        /** The server state last sent with -1 (8 world map, 9 park, 10 farm, 11 lobby, 3 mode select). */
        int state = -1;
        int mapId = -1;
        int mapSlot = -1;
        short x;
        short y;
        /** The third byte of the last 54: the facing (0..2, Actor.facing). */
        byte facing;
        /** Fishing: the arrows of the current bite (1..4), its fish, and a serial that cancels older bites. */
        int[] fishCode;
        int fishItem;
        int fishSerial;
        /** The player of the last -68 exchange (an invitation to a table). */
        int invitedBy = -1;
        /** The mode chosen in the state-3 choice (-103), which the lobby shows rooms for. */
        int lobbyMode = -1;
        /** Last emote/action value sent with 57. */
        short mode;
        /** Area state kept by the area files. */
        Rooms.Seat seat;
        Farm.Visit farmVisit;
        House.Visit houseVisit;

        Conn(GameServer server, Socket socket) throws IOException {
            this.server = server;
            this.socket = socket;
            this.in = new DataInputStream(socket.getInputStream());
            this.out = socket.getOutputStream();
        }

        public String toString() {
            return account == null ? "conn:" + socket.getPort() : account.name + "#" + account.id;
        }

        void run() {
            try {
                handshake();
                while (true) {
                    int type = (byte) decrypt(in.readUnsignedByte());
                    int length = (decrypt(in.readUnsignedByte()) & 0xFF) << 8 | decrypt(in.readUnsignedByte()) & 0xFF;
                    byte[] data = new byte[length];
                    in.readFully(data);
                    for (int i = 0; i < length; i++) {
                        data[i] = (byte) decrypt(data[i]);
                    }
                    if (server.verbose) {
                        server.log("<- " + this + " type " + type + " [" + length + "] " + hex(data, 16));
                    }
                    server.handle(this, type, data);
                }
            } catch (EOFException e) {
                // the client closed
            } catch (SocketException e) {
                // closed by stop() or the client
            } catch (IOException e) {
                server.log(this + " read error: " + e);
            } finally {
                close();
                server.closed(this);
            }
        }

        /**
         * The client's first frame is -27 with no payload, unencrypted. The answer is -27 unencrypted with
         * b keySize then the key bytes; both sides then use the prefix XOR of the key (key[i+1] ^= key[i]).
         */
        private void handshake() throws IOException {
            int type = (byte) in.readUnsignedByte();
            int length = in.readUnsignedShort();
            byte[] skip = new byte[length];
            in.readFully(skip);
            if (type != -27) {
                throw new IOException("first frame is " + type + ", not the -27 handshake");
            }
            byte[] raw = new byte[8 + server.random.nextInt(9)];
            server.random.nextBytes(raw);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            DataOutputStream frameOut = new DataOutputStream(frame);
            frameOut.writeByte(-27);
            frameOut.writeShort(1 + raw.length);
            frameOut.writeByte(raw.length);
            frameOut.write(raw);
            byte[] prefixKey = raw.clone();
            for (int i = 0; i < prefixKey.length - 1; i++) {
                prefixKey[i + 1] = (byte) (prefixKey[i + 1] ^ prefixKey[i]);
            }
            synchronized (this) {
                out.write(frame.toByteArray());
                out.flush();
                key = prefixKey;
                readPos = 0;
                writePos = 0;
            }
            server.log(this + " connected, key of " + raw.length + " bytes sent");
        }

        private int decrypt(int encrypted) {
            int plain = (encrypted ^ key[readPos]) & 0xFF;
            readPos = (readPos + 1) % key.length;
            return plain;
        }

        private byte encrypt(int plain) {
            byte encrypted = (byte) (plain ^ key[writePos]);
            writePos = (writePos + 1) % key.length;
            return encrypted;
        }

        void send(int type, Out payload) {
            send(type, payload == null ? new byte[0] : payload.bytes());
        }

        void send(int type) {
            send(type, new byte[0]);
        }

        synchronized void send(int type, byte[] data) {
            if (key == null || socket.isClosed()) {
                return;
            }
            if (data.length > 0xFFFF) {
                throw new IllegalArgumentException("frame too long: " + data.length);
            }
            byte[] frame = new byte[3 + data.length];
            frame[0] = encrypt(type);
            frame[1] = encrypt(data.length >> 8);
            frame[2] = encrypt(data.length);
            for (int i = 0; i < data.length; i++) {
                frame[3 + i] = encrypt(data[i]);
            }
            try {
                out.write(frame);
                out.flush();
                if (server.verbose) {
                    server.log("-> " + this + " type " + type + " [" + data.length + "] " + hex(data, 16));
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Payload building and reading

    /**
     * A payload under construction; the methods chain and never throw. int8, int16 and int32 write
     * what the layout comments call b, s and i.
     */
    static final class Out {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream output = new DataOutputStream(bytes);

        Out int8(int value) {
            try {
                output.writeByte(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out int16(int value) {
            try {
                output.writeShort(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out int32(int value) {
            try {
                output.writeInt(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out bool(boolean value) {
            return int8(value ? 1 : 0);
        }

        Out utf(String value) {
            try {
                output.writeUTF(value == null ? "" : value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out raw(byte[] value) {
            try {
                output.write(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }

        int size() {
            return bytes.size();
        }
    }

    /** A received payload. */
    static final class In extends DataInputStream {
        In(byte[] data) {
            super(new ByteArrayInputStream(data));
        }

        int left() {
            try {
                return available();
            } catch (IOException e) {
                return 0;
            }
        }

        byte[] rest() throws IOException {
            byte[] rest = new byte[left()];
            readFully(rest);
            return rest;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // An account: what the server keeps of a player between connections

    static final class Account {
        final int id;
        final String name;
        String password;
        int money = 50000;
        int currency2 = 20;
        int farmMoney = 1000;
        byte tier = 1;
        byte badge = 0;
        short priority = 0;
        int exp = 0;
        int wins;
        int losses;
        /** hp, mp, attack, defense, speed, luck, range. */
        byte[] stats = {100, 50, 5, 5, 5, 5, 1};
        /** Worn and owned item ids (World's catalogue). */
        final List<Short> items = new ArrayList<Short>();
        /** Last position per map id. */
        final Map<Integer, short[]> positions = new HashMap<Integer, short[]>();
        final List<Integer> friends = new ArrayList<Integer>();
        Farm.FarmData farm;
        House.HouseData house;

        Account(int id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

}
