/**
 * Holds a message as bytes whose first byte packs a type in its high four bits and a subtype in
 * its low four.
 */
public final class Packet {
    public byte[] data = null;

    public Packet(byte[] data) {
        this.data = data;
    }

    public Packet(byte type, byte[] messagedata) {
        // A null payload leaves data null.
        if (null == messagedata) return;
        this.data = new byte[messagedata.length + 1];
        this.data[0] = type;
        System.arraycopy(messagedata, 0, data, 1, messagedata.length);
    }

    public final byte getType() {
        // A first byte of 0x3A gives 0x30 here and 0x0A from getSubtype.
        return (byte) (data[0] & (byte) 0xF0);
    }

    public final byte getSubtype() {
        return (byte) (data[0] & (byte) 0x0F);
    }

    public final int getLength() {
        return data.length;
    }    
}
