import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet Stalingrad once per test JVM in MicroEmulator's
 * headless J2SE device (memory record store, the .jad properties of
 * src/test/resources/test.jad) and presses its keys as the phone does.
 */
public final class MidletHost {

    /** Key codes of MicroEmulator's default device. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5,
            LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * start() is synchronized, so the emulator boots only once per JVM even when several test
     * classes call it.
     */
    private static boolean started = false;

    /** The urls the MIDlet asked the phone to open. */
    public static final Vector requests = new Vector();

    /** Whether the MIDlet ended itself. */
    public static boolean destroyed = false;

    public interface Condition {
        boolean holds();
    }

    public static synchronized void start() {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--usesystemclassloader", "--quiet",
                    "--propertiesjad", "src/test/resources/test.jad", "Stalingrad"});
            // The real emulator is kept so every call the proxy does not handle is passed on to
            // it.
            final MicroEmulator phone = MIDletBridge.getMicroEmulator();
            MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MidletHost.class.getClassLoader(),
                    new Class[] {MicroEmulator.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // The URL is only recorded. Under MIDP, returning false means the MIDlet does
                    // not have to exit before the request is served.
                    if (method.getName().equals("platformRequest")) {
                        requests.addElement(args[0]);
                        return Boolean.FALSE;
                    }
                    // Ending is only flagged, so the emulator and the later tests in this JVM keep
                    // running.
                    if (method.getName().equals("notifyDestroyed")) {
                        destroyed = true;
                        return null;
                    }
                    return method.invoke(phone, args);
                }
            }));
            // Returns only once the MIDlet has shown its first screen.
            waitUntil(new Condition() {
                public boolean holds() {
                    return AppContext.getCurrentScreen() != null;
                }
            });
        }
    }

    /** Starts the MIDlet and goes through its first run to the main menu. */
    public static void startAtMainMenu() {
        start();
        waitForScreen(WelcomeScreen.class);
        press(RIGHT_SOFT);
        waitForScreen(CountryMenu.class);
        press(FIRE);
        waitForScreen(MainMenu.class);
    }

    public static DisplayAccess getDisplay() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static void press(int key) {
        DisplayAccess display = getDisplay();
        // A press is a key-down at once followed by a key-up. Use hold() when the MIDlet must see
        // the key held down.
        display.keyPressed(key);
        display.keyReleased(key);
    }

    /** Holds the key down for the given time. */
    public static void hold(int key, long millis) {
        DisplayAccess display = getDisplay();
        display.keyPressed(key);
        sleep(millis);
        display.keyReleased(key);
    }

    public static Displayable shown() {
        return getDisplay().getCurrent();
    }

    /** Waits up to 10 s for the condition; fails when it does not come. */
    public static void waitUntil(Condition condition) {
        // The condition is polled every 20 ms until a 10 s deadline, after which the test fails
        // with "timed out".
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20L);
        }
    }

    /** Waits until the screen of that class shows. */
    public static void waitForScreen(final Class screen) {
        waitUntil(new Condition() {
            public boolean holds() {
                Displayable shown = shown();
                // Only a ScreenCanvas carries a controller. A Form or an Alert never matches.
                return shown instanceof ScreenCanvas
                        && screen.isInstance(ScreenCanvas.getController((ScreenCanvas) shown));
            }
        });
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is turned into a failure instead of a shortened wait.
            throw new RuntimeException(e);
        }
    }
}
