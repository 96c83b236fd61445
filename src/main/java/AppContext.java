import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * What the screens share: the MIDlet, its display, the theme and the
 * screen shown last.
 */
public final class AppContext {

    public static MIDlet midlet = null;

    private static Theme theme = null;

    private static BaseScreen currentScreen = null;

    public static void setMidlet(MIDlet m) {
        midlet = m;
    }

    public static void setTheme(Theme t) {
        theme = t;
    }

    public static Theme getTheme() {
        return theme;
    }

    /** Remembers the screen and shows its canvas. */
    public static void setCurrent(BaseScreen screen, Canvas canvas) {
        currentScreen = screen;
        screen.onShow();
        getDisplay().setCurrent(canvas);
    }

    public static BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    public static Display getDisplay() {
        return Display.getDisplay(midlet);
    }

    /** The microedition.platform property, or "" when the phone has none. */
    public static String getPlatformName() {
        String platform = System.getProperty("microedition.platform");
        return (null == platform) ? "" : platform;
    }
}
