import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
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
 * goes to engine.localOutbox.
 */
public final class NetworkLink implements Runnable, DiscoveryListener {

    private final GameEngine engine;

    private volatile boolean running = false;

    private StreamConnectionNotifier notifier = null;
    private StreamConnection connection = null;
    private DataInputStream in = null;
    private DataOutputStream out = null;

    private DiscoveryAgent agent = null;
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
        serverUrl = null;
        new Thread(this).start();
    }

    /** Connects to the server of that name. */
    public final void send(String name) {
        serverUrl = (String) servers.get(name);
        if (null != serverUrl) {
            running = true;
            new Thread(this).start();
        }
    }

    public final void stop() {
        running = false;
        if (null != agent) {
            agent.cancelInquiry(this);
        }
        synchronized (searchLock) {
            searching = false;
            searchLock.notifyAll();
        }
        try {
            if (null != notifier) {
                notifier.close();
            }
            if (null != in) {
                in.close();
            }
            if (null != out) {
                out.close();
            }
            if (null != connection) {
                connection.close();
            }
        } catch (IOException e) {
        }
    }

    public final void run() {
        try {
            if (engine.isHost) {
                notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:"
                        + AppConfig.serviceUuid + ";name=Stalingrad");
                join(notifier.acceptAndOpen());
            } else if (null == serverUrl) {
                searchServers();
            } else {
                join((StreamConnection) Connector.open(serverUrl));
            }
        } catch (IOException e) {
            if (running && !engine.isHost && null == serverUrl) {
                engine.dispatchTable(servers);
            }
        }
    }

    private void searchServers() throws BluetoothStateException {
        devices.removeAllElements();
        servers.clear();
        agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
        waitFor(agent.startInquiry(DiscoveryAgent.GIAC, this));
        UUID[] uuids = new UUID[] {AppConfig.serviceUuid};
        for (Enumeration e = devices.elements(); e.hasMoreElements() && running; ) {
            waitFor(agent.searchServices(null, uuids, (RemoteDevice) e.nextElement(), this) > 0);
        }
        if (running) {
            engine.dispatchTable(servers);
        }
    }

    private void waitFor(boolean started) {
        synchronized (searchLock) {
            searching = started;
            while (searching) {
                try {
                    searchLock.wait();
                } catch (InterruptedException e) {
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
    private void join(StreamConnection link) throws IOException {
        connection = link;
        in = link.openDataInputStream();
        out = link.openDataOutputStream();
        engine.start();
        new Thread() {
            public void run() {
                try {
                    while (running) {
                        Packet[] packets = (null == engine.outbox) ? null : engine.outbox.drain();
                        if (null != packets) {
                            for (int i = 0; i < packets.length; i++) {
                                out.writeShort(packets[i].getLength());
                                out.write(packets[i].data);
                            }
                            out.flush();
                        } else {
                            Thread.sleep(20L);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
        while (running) {
            byte[] data = new byte[in.readUnsignedShort()];
            in.readFully(data);
            engine.localOutbox.send(new Packet(data));
        }
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        devices.addElement(device);
    }

    public final void servicesDiscovered(int transId, ServiceRecord[] records) {
        for (int i = 0; i < records.length; i++) {
            RemoteDevice device = records[i].getHostDevice();
            String name;
            try {
                name = device.getFriendlyName(false);
            } catch (IOException e) {
                name = null;
            }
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
