/*
 * Plays two-player games over BlueCove's emulated Bluetooth. The MIDlet runs on this JVM's default
 * stack, while a second emulated stack, made once in startMidlet, acts as the other phone on
 * threads started by peer. A task on the peer thread stores its result or its exception in got,
 * which findGame and linked read after join. link, in and out hold the open connection; leave
 * closes them and leaves the game. Frames are a big-endian unsigned short length followed by the
 * bytes, with the packet type first. Reads block until a frame arrives, so each test has a 60 s
 * timeout.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Two players over BlueCove's emulator: the game in MidletHost on one side, the other
 * phone a plain BlueCove stack of its own in this JVM that speaks the framed packets
 * (length as unsigned short, then the bytes, type first).
 */
public class TwoPlayerTest {

    /**
     * The other phone's stack id, set once before the MIDlet starts.
     */
    private static Object peerStack;
    private GameEngine engine;
    /**
     * Written on the peer thread and read by the test thread.
     */
    private volatile Object got;
    private StreamConnection link;
    private DataInputStream in;
    private DataOutputStream out;

    @BeforeClass
    public static void startMidlet() throws Exception {
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryPort", "0"); // the emulator's devices in this JVM
        System.setProperty("bluecove.emulator.properties", "bluecove-test.properties"); // 1 s inquiries
        // the game's threads share one stack, the other phone has its own
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        // runNewEmulatorStack runs the lambda on a thread with a new stack; join makes sure
        // peerStack is set before the MIDlet starts.
        EmulatorTestsHelper.runNewEmulatorStack(() -> {
            try {
                peerStack = BlueCoveImpl.getThreadBluetoothStackID();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).join();
        MidletHost.start();
    }

    @After
    public void leave() throws IOException {
        if (link != null) {
            hangUp();
        }
        // engine is set by twoPlayerMenu, which every test reaches before anything that can fail.
        if (engine.screen != null) {
            engine.exitToMenu();
        }
    }

    /** Runs the task on the other phone's Bluetooth stack. */
    private Thread peer(final Callable<?> task) {
        got = null;
        Thread thread = new Thread(() -> {
            // Binds this thread to the other phone's stack, so every Bluetooth call in the task
            // goes through that phone.
            BlueCoveImpl.setThreadBluetoothStackID(peerStack);
            try {
                got = task.call();
            } catch (Exception e) {
                // The exception is stored, not thrown. A caller expecting a String or a
                // StreamConnection then fails its cast.
                got = e;
            }
        });
        thread.start();
        return thread;
    }

    /** The url of the game offered, after a few searches (the offer may take a while to come). */
    private String findGame() throws Exception {
        got = null;
        // Tries up to five searches and stops at the first String url. selectService returns null
        // when nothing is offered, so null after five tries means no game was found.
        for (int i = 0; i < 5 && !(got instanceof String); i++) {
            peer(() -> LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(
                    AppConfig.serviceUuid, ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false)).join();
        }
        return (String) got;
    }

    private void linked(Thread peer) throws Exception {
        peer.join();
        link = (StreamConnection) got;
        in = link.openDataInputStream();
        out = link.openDataOutputStream();
    }

    private byte[] read() throws IOException {
        // Reads one frame; for example, the bytes 00 01 12 give the one-byte packet {0x12}.
        byte[] data = new byte[in.readUnsignedShort()];
        in.readFully(data);
        return data;
    }

    private byte[] readUntil(int type) throws IOException {
        byte[] data;
        // Frames of other types are dropped. If the type never comes, the read blocks until the
        // test times out.
        do {
            data = read();
        } while (data[0] != (byte) type);
        return data;
    }

    private void send(int... bytes) throws IOException {
        // writeShort puts the length first, in the order read expects, and write keeps only the
        // low eight bits of each value.
        out.writeShort(bytes.length);
        for (int b : bytes) {
            out.write(b);
        }
        out.flush();
    }

    /** Reads what is left until the link closes. */
    private boolean closed() {
        try {
            // Drains frames until the read fails, so closed only returns once the game has closed
            // the link.
            while (true) {
                read();
            }
        } catch (IOException e) {
            return true;
        }
    }

    private void hangUp() throws IOException {
        // Both streams are closed before the connection itself.
        in.close(); // the link ends with its streams
        out.close();
        link.close();
        link = null;
    }

    private void twoPlayerMenu(int item) {
        engine = new GameEngine(true);
        // Item 0 creates a game and item 1 searches; the right soft key leads to ServerListScreen
        // in both cases.
        engine.showTwoPlayerMenu();
        MidletHost.waitForScreen(TwoPlayerMenu.class);
        for (int i = 0; i < item; i++) {
            MidletHost.press(MidletHost.DOWN);
        }
        MidletHost.press(MidletHost.RIGHT_SOFT);
        MidletHost.waitForScreen(ServerListScreen.class);
    }

    /** Creates the game; the peer finds it and joins; gives the first packet. */
    private byte[] host() throws Exception {
        twoPlayerMenu(0);
        final String url = findGame();
        // The peer connects to the url it found, and the game's first frame is returned.
        linked(peer(() -> Connector.open(url)));
        return read();
    }

    private Tank secondTank() {
        for (int i = engine.layers.lastSpriteIndex(); i > 1; i--) {
            Object layer = engine.layers.getLayerAt(i);
            // The second tank is any tank layer that is not the host's own player.
            if (layer instanceof Tank && layer != engine.screen.player) {
                return (Tank) layer;
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void hostOffersTheGameThePeersKeysMoveTheSecondTankBothPauseAndLeave() throws Exception {
        byte tile = (byte) GameImages.getTileSize();
        // The opening packet 0x11 carries stage 1, 3 lives, the tile size cast to a byte, and
        // three zero bytes.
        assertArrayEquals(new byte[] {0x11, 1, 3, tile, 0, 0, 0}, host()); // stage 1, 3 lives
        // The peer says it is ready and waits for the game's own 0x12.
        send(0x12); // the peer is ready
        readUntil(0x12);
        MidletHost.waitUntil(() -> engine.state == 2 && secondTank() != null);
        final Tank second = secondTank();
        final int y = second.posY;
        for (int i = 0; i < 10; i++) {
            // Ten key packets for player 1 pointing up, 40 ms apart, to move the second tank.
            send(0x34, 1, 0, GameScreen.up);
            MidletHost.sleep(40);
        }
        MidletHost.waitUntil(() -> second.posY < y);
        send(0x17);
        MidletHost.waitUntil(() -> engine.timePaused);
        // The host's right soft key resumes the game and sends 0x17 to the peer as well.
        MidletHost.press(MidletHost.RIGHT_SOFT); // the host goes on: both
        MidletHost.waitUntil(() -> !engine.timePaused);
        readUntil(0x17);
        MidletHost.press(MidletHost.LEFT_SOFT); // Thoát
        // Leaving sends 0x18 to the peer before the link closes.
        readUntil(0x18);
        MidletHost.waitForScreen(MainMenu.class);
        assertTrue(closed());
    }

    @Test(timeout = 60000)
    public void hostGoesOnAloneWhenThePeerIsGone() throws Exception {
        host();
        hangUp();
        // Once the peer hangs up, the game goes on with its outbox cleared and no second tank.
        MidletHost.waitUntil(() -> engine.state == 2 && engine.outbox == null);
        assertNull(secondTank());
    }

    @Test(timeout = 60000)
    public void cancellingTheOfferWithdrawsIt() throws Exception {
        twoPlayerMenu(0);
        assertNotNull(findGame());
        MidletHost.press(MidletHost.LEFT_SOFT); // Hủy bỏ
        MidletHost.waitForScreen(TwoPlayerMenu.class);
        // After the offer is cancelled, five searches find nothing.
        assertNull(findGame());
    }

    @Test(timeout = 60000)
    public void searchSaysWhenNoGameIsOfferedAndSearchesAgain() {
        twoPlayerMenu(1);
        final ServerListScreen list = (ServerListScreen) AppContext.getCurrentScreen();
        // Waits for the search to finish with that right-hand label; pressing it starts a new
        // search, during which the label is null.
        MidletHost.waitUntil(() -> "T\u00ecm ki\u1ebfm".equals(list.rightLabel)); // Ko tìm thấy máy chủ
        MidletHost.press(MidletHost.RIGHT_SOFT);
        MidletHost.waitUntil(() -> list.rightLabel == null);
        MidletHost.waitUntil(() -> list.rightLabel != null);
        MidletHost.press(MidletHost.LEFT_SOFT);
        MidletHost.waitForScreen(TwoPlayerMenu.class);
    }

    @Test(timeout = 60000)
    public void joinsThePeersGameSendsItsKeysAndEndsWhenThePeerLeaves() throws Exception {
        Thread peer = peer(() -> {
            // The peer offers a service with the game's uuid, accepts one connection and then
            // closes the offer.
            StreamConnectionNotifier offer = (StreamConnectionNotifier) Connector.open(
                    "btspp://localhost:" + AppConfig.serviceUuid + ";name=Peer");
            StreamConnection joined = offer.acceptAndOpen();
            offer.close();
            return joined;
        });
        twoPlayerMenu(1);
        final ServerListScreen list = (ServerListScreen) AppContext.getCurrentScreen();
        // Connects only once the list's selection has moved to index 1.
        MidletHost.waitUntil(() -> list.getSelectedIndex() == 1);
        MidletHost.press(MidletHost.RIGHT_SOFT); // Kết nối
        linked(peer);
        MidletHost.waitUntil(() -> MidletHost.shown() instanceof StageScreen);
        // As the joining side, the MIDlet gets the opening packet for stage 2 and then the ready
        // packet.
        send(0x11, 2, 3, GameImages.getTileSize(), 0, 0, 0); // stage 2
        send(0x12);
        MidletHost.waitUntil(() -> engine.state == 2);
        assertEquals(2, engine.getStage());
        MidletHost.hold(MidletHost.UP, 200);
        // Holding UP makes the joined game send a key packet for player 1 pointing up.
        assertArrayEquals(new byte[] {0x34, 1, 0, GameScreen.up}, readUntil(0x34));
        send(0x15); // the stage is won: results, then the next stage
        MidletHost.waitForScreen(ResultForm.class);
        MidletHost.press(MidletHost.LEFT_SOFT); // Tiếp tục
        MidletHost.waitUntil(() -> MidletHost.shown() instanceof StageScreen && engine.getStage() == 3);
        // The peer's 0x18 ends the game and returns the MIDlet to the main menu.
        send(0x18);
        MidletHost.waitForScreen(MainMenu.class);
        assertTrue(closed());
    }
}
