import javax.microedition.lcdui.Display;

/**
 * Shows the first screen of the MIDlet.
 */
public final class DisplayManager {

    public DisplayManager(Display display, BaseScreen firstScreen) {
        // The first screen is shown as soon as this is constructed.
        firstScreen.show();
    }
}
