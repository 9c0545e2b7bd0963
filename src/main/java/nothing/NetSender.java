/*
 * Singleton that builds outgoing game packets. Each method opens a packet with a one-byte type
 * code through beginPacket, writes its fields in a fixed order and calls send. Fields go either
 * through the BasePacketHandler write helpers or straight to packet.output; there an exception is
 * swallowed and the packet is still sent with whatever was written. Some requests also show or
 * hide a busy indicator.
 */
package nothing;

import java.io.IOException;

import nothing.main.MainGame;

public final class NetSender extends BasePacketHandler {
    private static NetSender instance;

    /**
     * Created on the first call and reused for every later packet.
     */
    public static NetSender getInstance() {
        if (instance == null) {
            instance = new NetSender();
        }
        return instance;
    }

    public void requestBigImage(short slot) {
        // The three asset requests show a busy message once their packet is sent.
        beginPacket((byte) 54);
        writeShort(slot);
        send();
        MainGame.showBusy(Strings.sendingMessage);
    }

    public void requestItemDefs() {
        beginPacket((byte) 55);
        send();
        MainGame.showBusy(Strings.sendingMessage);
    }

    public void requestTreeTypes() {
        beginPacket((byte) 56);
        send();
        MainGame.showBusy(Strings.sendingMessage);
    }

    public void requestStock() {
        beginPacket((byte) 60);
        send();
    }

    public void requestTown(int townId) {
        beginPacket((byte) 61);
        writeInt(townId);
        send();
    }

    /**
     * The count is written as one byte, so only its low 8 bits are sent; e.g. 300 arrives as 44.
     * The waiting indicator is hidden after sending.
     */
    public void sendBuy(short itemId, byte currency, int count) {
        beginPacket((byte) 62);
        try {
            packet.output.writeShort(itemId);
            packet.output.writeByte(currency);
            packet.output.writeByte(count);
        } catch (IOException e) {
        }
        send();
        MainGame.hideWaiting();
    }

    public void sendSell(short itemId) {
        beginPacket((byte) 63);
        writeShort(itemId);
        send();
    }

    public void sendPlant(int townId, int plot, int seedId) {
        beginPacket((byte) 64);
        try {
            packet.output.writeInt(townId);
            // Only the low byte of plot and seedId is sent.
            packet.output.writeByte(plot);
            packet.output.writeByte(seedId);
        } catch (IOException e) {
        }
        send();
    }

    public void sendUseItem(int townId, int target, int itemId) {
        beginPacket((byte) 65);
        try {
            packet.output.writeInt(townId);
            // The target id is written as one byte, its low 8 bits only.
            packet.output.writeByte(target);
            // The low 16 bits of itemId are sent as a short.
            packet.output.writeShort(itemId);
        } catch (IOException e) {
        }
        send();
    }

    public void sendHarvest(int townId, int plot) {
        beginPacket((byte) 66);
        try {
            packet.output.writeInt(townId);
            // Only the low byte of plot is sent.
            packet.output.writeByte(plot);
        } catch (IOException e) {
        }
        send();
    }

    public void sendLandChoice(int townId, int choice) {
        beginPacket((byte) 70);
        try {
            packet.output.writeInt(townId);
            packet.output.writeByte(choice);
        } catch (Exception e) {
        }
        send();
    }

    public void sendBuyLand(int townId) {
        beginPacket((byte) 69);
        writeInt(townId);
        send();
    }

    public void sendCollect(int townId, int animalId) {
        beginPacket((byte) 74);
        try {
            packet.output.writeInt(townId);
            // Only the low byte of animalId is sent.
            packet.output.writeByte(animalId);
        } catch (Exception e) {
        }
        send();
    }

    public void sendSellAnimal(int townId, byte animalId) {
        beginPacket((byte) 73);
        try {
            packet.output.writeInt(townId);
            packet.output.writeByte(animalId);
        } catch (Exception e) {
        }
        send();
    }

    public void sendBuyAnimal(EntityData animal, int currency) {
        // Here the waiting indicator is hidden before the packet is built, where sendBuy does so
        // after sending.
        MainGame.hideWaiting();
        beginPacket((byte) 71);
        try {
            // Only the animal's kind and the currency are sent, each as one byte.
            packet.output.writeByte(animal.kind);
            packet.output.writeByte(currency);
        } catch (Exception e) {
        }
        send();
    }

    public void askSellAnimal(int townId, int animalId) {
        beginPacket((byte) 72);
        try {
            packet.output.writeInt(townId);
            packet.output.writeByte(animalId);
        } catch (Exception e) {
        }
        send();
    }

    public void sendExchange(int amount, int row) {
        beginPacket((byte) 75);
        try {
            // The amount goes as a full int and the row as a single byte.
            packet.output.writeInt(amount);
            packet.output.writeByte(row);
        } catch (Exception e) {
        }
        send();
    }
}
