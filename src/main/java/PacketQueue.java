import java.util.Vector;

/**
 * A queue of packets: what the game sends to the other player, or what
 * comes in to be dispatched by the game loop.
 */
public final class PacketQueue {

    private final Vector packets = new Vector();

    public final synchronized void send(Packet packet) {
        packets.addElement(packet);
    }

    /** Takes all queued packets, or null when there are none. */
    public final synchronized Packet[] drain() {
        // Null, not an empty array, means nothing is queued, so callers must check for null before
        // looping.
        if (packets.isEmpty()) {
            return null;
        }
        Packet[] out = new Packet[packets.size()];
        packets.copyInto(out);
        packets.removeAllElements();
        return out;
    }
}
