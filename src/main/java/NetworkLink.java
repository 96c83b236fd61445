import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * The Bluetooth link of a two-player game. The host offers the game's
 * service and waits for one player; the other side searches the devices
 * that offer it and connects to the one chosen. Once joined, both start
 * the game: what the game puts in engine.outbox goes out, what comes in
 * goes to engine.inbox. On the wire each packet is its length
 * (unsigned short) followed by its bytes (type first).
 */
public final class NetworkLink implements Runnable, DiscoveryListener {

    /** The packet that ends a two-player game (GameEngine.sendStatePacket(8)). */
    private static final byte LEAVE = 0x18;

    private final GameEngine engine;

    /**
     * These fields are shared by the caller of stop, the run thread, the reader loop and the
     * sender thread.
     */
    private volatile boolean running = false;

    private volatile StreamConnectionNotifier notifier = null;
    private volatile StreamConnection connection = null;
    private volatile DataInputStream in = null;
    private volatile DataOutputStream out = null;

    private DiscoveryAgent agent = null;
    private int searchId = 0;
    private final Vector devices = new Vector();
    private final Hashtable servers = new Hashtable();
    private final Object searchLock = new Object();
    private boolean searching = false;

    /** The url of the server chosen, null while searching. */
    private String serverUrl = null;

    public NetworkLink(GameEngine engine) {
        this.engine = engine;
    }

    /** The host offers the game; the other side searches servers. */
    public final void start() {
        running = true;
        // A null url makes the non-host side search instead of connect.
        serverUrl = null;
        new Thread(this).start();
    }

    /** Connects to the server of that name. */
    public final void connect(String serverName) {
        // An unknown name gives null, and then nothing starts.
        serverUrl = (String) servers.get(serverName);
        if (null != serverUrl) {
            running = true;
            new Thread(this).start();
        }
    }

    /** Ends the search, the offer or the link; what the game still sends goes out first. */
    public final void stop() {
        // Clear running before done, so a waiting search wakes to a stopped link and ends its
        // loop.
        running = false;
        done();
        try {
            if (null != agent) {
                agent.cancelInquiry(this);
                if (searchId > 0) {
                    agent.cancelServiceSearch(searchId);
                }
            }
            // Queued packets go out before the streams close.
            flushOut();
        } catch (Exception e) {
            // the stack may be gone with the other emulator (RuntimeException): nothing to end
        }
        close(notifier);
        close(in);
        close(out);
        close(connection);
    }

    private static void close(Object o) {
        try {
            if (o instanceof javax.microedition.io.Connection) {
                ((javax.microedition.io.Connection) o).close();
            } else if (o instanceof java.io.InputStream) {
                ((java.io.InputStream) o).close();
            } else if (o instanceof java.io.OutputStream) {
                ((java.io.OutputStream) o).close();
            }
        } catch (Exception e) {
        }
    }

    public final void run() {
        StreamConnection link;
        try {
            if (engine.isHost) {
                notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:"
                        + AppConfig.serviceUuid + ";name=Stalingrad");
                // The caller may have run stop while open blocked, before the notifier was set
                // here, so it closes here.
                if (!running) { // cancelled while opening
                    close(notifier);
                    return;
                }
                link = notifier.acceptAndOpen();
                // Only one player can join each offer.
                close(notifier); // one player joins: the offer ends
            } else if (null == serverUrl) {
                searchServers();
                return;
            } else {
                link = (StreamConnection) Connector.open(serverUrl);
            }
        } catch (Exception e) {
            // no Bluetooth, or the server gone: the searching side shows what it found,
            // so that the player can search or choose again
            if (running && !engine.isHost) {
                engine.showServers(servers);
            }
            return;
        }
        join(link);
    }

    private void searchServers() throws IOException {
        devices.removeAllElements();
        servers.clear();
        agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
        expect();
        // When startInquiry returns false, nothing will call done, so waitFor must not block.
        waitFor(agent.startInquiry(DiscoveryAgent.GIAC, this));
        UUID[] uuids = new UUID[] {AppConfig.serviceUuid};
        for (Enumeration e = devices.elements(); e.hasMoreElements() && running; ) {
            expect();
            // The id is kept so that stop can cancel this search.
            searchId = agent.searchServices(null, uuids, (RemoteDevice) e.nextElement(), this);
            waitFor(searchId > 0);
            // Reset so that stop does not cancel a search that has already ended.
            searchId = 0;
        }
        if (running) {
            engine.showServers(servers);
        }
    }

    /** Set before a search starts: its end may come before waitFor. */
    private void expect() {
        synchronized (searchLock) {
            // When stop has already run, searching stays false and waitFor returns at once.
            searching = running;
        }
    }

    private void waitFor(boolean started) {
        synchronized (searchLock) {
            searching = searching && started;
            while (searching) {
                try {
                    searchLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait as if the search had completed.
                    return;
                }
            }
        }
    }

    private void done() {
        synchronized (searchLock) {
            searching = false;
            searchLock.notifyAll();
        }
    }

    /** Starts the game on this side and carries the packets both ways. */
    private void join(StreamConnection link) {
        boolean left = false;
        try {
            // Set before the streams open, so that stop can close the link if opening fails or is
            // cancelled.
            connection = link;
            in = link.openDataInputStream();
            out = link.openDataOutputStream();
            if (!running) { // cancelled while joining
                stop();
                return;
            }
            engine.start();
            new Thread() {
                public void run() {
                    try {
                        while (running) {
                            // Sleep 20 ms when nothing was queued, so the loop does not spin.
                            if (!flushOut()) {
                                Thread.sleep(20L);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }.start();
            while (running) {
                // A length of 0 reads an empty frame, which is dropped below.
                byte[] data = new byte[in.readUnsignedShort()];
                in.readFully(data);
                if (data.length > 0) {
                    // Once the other side has sent LEAVE, a later loss of the link must not post a
                    // second one.
                    left = left || data[0] == LEAVE;
                    engine.inbox.send(new Packet(data));
                }
            }
        } catch (Exception e) {
            // the link is lost: the game ends as if the other player had left
            if (running && !left) {
                // A loss of the link posts a one-byte LEAVE packet, so the game ends the same way.
                engine.inbox.send(new Packet(new byte[] {LEAVE}));
            }
        }
    }

    /** Writes what the game queued for the other side; false when there was nothing. */
    private synchronized boolean flushOut() throws IOException {
        // Both the sender thread and stop write here, so synchronization keeps frames from
        // interleaving.
        PacketQueue outbox = engine.outbox;
        Packet[] packets = (null == outbox || null == out) ? null : outbox.drain();
        if (null == packets) {
            return false;
        }
        // All frames are built first and then written at once. A 3-byte packet becomes 00 03
        // followed by its 3 bytes, 5 bytes in total.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream frames = new DataOutputStream(bytes);
        for (int i = 0; i < packets.length; i++) {
            // Packets without data are skipped.
            if (null != packets[i].data) {
                frames.writeShort(packets[i].getLength());
                frames.write(packets[i].data);
            }
        }
        out.write(bytes.toByteArray());
        out.flush();
        return true;
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        // Devices are only collected here; their services are searched after the inquiry
        // completes.
        devices.addElement(device);
    }

    public final void servicesDiscovered(int transId, ServiceRecord[] records) {
        for (int i = 0; i < records.length; i++) {
            RemoteDevice device = records[i].getHostDevice();
            String name;
            try {
                name = device.getFriendlyName(false);
            } catch (Exception e) {
                name = null;
            }
            // A missing or duplicate friendly name falls back to the address, so that two devices
            // with one name both stay listed.
            if (null == name || name.length() == 0 || servers.containsKey(name)) {
                name = device.getBluetoothAddress();
            }
            servers.put(name, records[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
        }
    }

    public final void serviceSearchCompleted(int transId, int respCode) {
        done();
    }

    public final void inquiryCompleted(int discType) {
        done();
    }
}
