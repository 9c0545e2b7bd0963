/*
 * Builds and sends outgoing packets through a lazily created singleton, with one method per packet
 * type and body layout. Packets with no table context call beginPacket directly. Game packets go
 * through startPacket, which adds the room and table numbers as a header. Errors inside each
 * method's try block are caught there, mostly without a trace, so callers of the send methods get
 * no IOException. Several types carry more than one layout: type 21 serves four methods, and type
 * 64 serves both sendIntArray and sendBoardFlags.
 */
package nothing;

import java.io.IOException;

/**
 * Every packet starts with a beginPacket type byte and ends with send. That holds even when a
 * write fails, so a half-written body is still sent.
 */
public final class PacketWriter extends BasePacketHandler {
    private static PacketWriter instance;

    public static PacketWriter getInstance() {
        if(instance == null) {
            instance = new PacketWriter();
        }

        return instance;
    }

    public final void sendPing() {
        // Type 6 with an empty body.
        this.beginPacket((byte)6);
        this.send();
    }

    public final void sendByte(byte value) {
        // Writes through the base writeByte helper rather than packet.output.
        this.beginPacket((byte)7);
        this.writeByte(value);
        this.send();
    }

    /**
     * Writes through startPacket, so the room header comes before the room byte.
     */
    public final void sendLeaveTable(int room) {
        try {
            this.startPacket((byte)56);
            this.packet.output.writeByte(room);
        } catch (Exception ignored) {
        }

        this.send();
    }

    public final void sendMessage(byte kind, byte value, String text) {
        // The body is kind, then value, then the text in writeUTF form, which is length-prefixed.
        this.beginPacket((byte)8);

        try {
            this.packet.output.writeByte(kind);
            this.packet.output.writeByte(value);
            this.packet.output.writeUTF(text);
        } catch (IOException ignored) {
        }

        this.send();
    }

    public final void sendQuery() {
        this.beginPacket((byte)28);
        this.send();
    }

    public final void sendCancel() {
        // Type -18 goes out as the single byte 0xEE.
        this.beginPacket((byte)-18);
        this.send();
    }

    public final void sendBytes(byte[] data) {
        try {
            this.startPacket((byte)21);
            // The body is the array length as one byte, followed by each byte of the array.
            this.packet.output.writeByte(data.length);

            for(int i = 0; i < data.length; ++i) {
                this.packet.output.write(data[i]);
            }
        } catch (Exception ignored) {
        }

        this.send();
    }

    public final void sendRetire() {
        try {
            // Game header only, with no body.
            this.startPacket((byte)49);
        } catch (Exception ignored) {
        }

        this.send();
    }

    /**
     * A game-packet header: the type, then the room and the table the player sits at
     * (RoomScreen.roomNumber and tableNumber), each as a byte.
     */
    public final void startPacket(byte type) throws IOException {
        super.beginPacket(type);
        this.packet.output.writeByte(RoomScreen.roomNumber);
        this.packet.output.writeByte(RoomScreen.tableNumber);
    }

    public final void sendPair(byte first, byte second) {
        try {
            // Shares type 21 with sendBytes, sendSingleByte and sendTwoBytes; only the body
            // differs.
            this.startPacket((byte)21);
            this.packet.output.writeByte(first);
            this.packet.output.writeByte(second);
        } catch (Exception ignored) {
        }

        this.send();
    }

    public final void sendSixValues(int first, int second, int third, int fourth, int fifth, int sixth) {
        try {
            // The fifth and sixth arguments are written first, then the first four in order.
            this.startPacket((byte)22);
            this.packet.output.writeByte(fifth);
            this.packet.output.writeByte(sixth);
            this.packet.output.writeByte(first);
            this.packet.output.writeByte(second);
            this.packet.output.writeByte(third);
            this.packet.output.writeByte(fourth);
        } catch (Exception ignored) {
        }

        this.send();
    }

    public final void sendSingleByte(byte value) {
        try {
            this.startPacket((byte)21);
            this.packet.output.writeByte(value);
        } catch (Exception ignored) {
        }

        this.send();
    }

    public final void sendIntArray(int[] values, byte terminator) {
        try {
            this.startPacket((byte)64);

            // Each value is written as a single byte, followed by the terminator byte; there is no
            // length prefix.
            for(int i = 0; i < values.length; i++) {
                this.packet.output.writeByte(values[i]);
            }

            this.packet.output.writeByte(terminator);
        } catch (Exception ignored) {
        }

        this.send();
    }

    public final void sendSlots(Tile[] slots) {
        try {
            this.startPacket((byte)65);
            byte last = -1;

            // Reads the first ten slots, so the array must hold at least ten entries. Values of
            // non-zero groups are written, with -1 between runs. For example, groups 1,1,0,2 with
            // values 5,6,x,7 give 5, 6, -1, 7. A direct change from one group to another also gets
            // -1, but a run that reaches the tenth slot gets no closing -1.
            for(int i = 0; i < 10; ++i) {
                if(slots[i].group != 0) {
                    if(slots[i].group != last && last != -1) {
                        this.packet.output.writeByte(-1);
                    }

                    last = slots[i].group;
                    this.packet.output.writeByte(slots[i].value);
                } else if(last != -1) {
                    this.packet.output.writeByte(-1);
                    last = -1;
                }
            }
        } catch (Exception ignored) {
        }

        this.send();
    }

    public final void sendNonEmpty(int[] values) {
        try {
            this.startPacket((byte)67);

            // Skips -1 entries; for example, {4,-1,9} writes 4 and then 9.
            for(int i = 0; i < values.length; ++i) {
                if(values[i] != -1) {
                    this.packet.output.writeByte(values[i]);
                }
            }
        } catch (Exception ignored) {
        }

        this.send();
    }

    public final void sendLimited(int[] values, int index) {
        try {
            this.startPacket((byte)68);
            this.packet.output.writeByte(index);

            // After the index, writes at most five values and stops at the first -1; {3,8,-1,...}
            // writes 3 and 8.
            for(int i = 0; i < 5 && values[i] != -1; ++i) {
                this.packet.output.writeByte(values[i]);
            }
        } catch (Exception ignored) {
        }

        this.send();
    }

    public final void sendString(String text) {
        try {
            this.startPacket((byte)9);
            this.packet.output.writeUTF(text);
        } catch (IOException ignored) {
        }

        this.send();
    }

    public final void sendBool(boolean flag) {
        try {
            this.startPacket((byte)16);
            this.packet.output.writeBoolean(flag);
        } catch (IOException ignored) {
        }

        this.send();
    }

    public final void sendInt(int value) {
        try {
            this.startPacket((byte)19);
            this.packet.output.writeInt(value);
        } catch (IOException ignored) {
        }

        this.send();
    }

    public final void sendStringCode(String text) {
        try {
            // Same body as sendString but with type 18.
            this.startPacket((byte)18);
            this.packet.output.writeUTF(text);
        } catch (IOException ignored) {
        }

        this.send();
    }

    public final void sendIntCode(int value) {
        try {
            // Same body as sendInt but with type 11.
            this.startPacket((byte)11);
            this.packet.output.writeInt(value);
        } catch (IOException ignored) {
        }

        this.send();
    }

    public final void sendBoardFlags(Particle[][] cells) {
        try {
            this.startPacket((byte)64);

            // Writes one byte for each marked cell of the 8x8 grid as row*8+column, so cell (2,5)
            // becomes 21. Each mark is cleared as it is written, and marks cleared before a
            // failure stay cleared.
            for(int i = 0; i < 8; ++i) {
                for(int j = 0; j < 8; ++j) {
                    if(cells[i][j].marked) {
                        cells[i][j].marked = false;
                        this.packet.output.writeByte((i << 3) + j);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.send();
    }

    public final void sendTwoBytes(int first, int second) {
        try {
            this.startPacket((byte)21);
            this.packet.output.writeByte(first);
            this.packet.output.writeByte(second);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.send();
    }

    public final void sendStart() {
        try {
            // Type 24 with the game header only.
            this.startPacket((byte)24);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.send();
    }
}
