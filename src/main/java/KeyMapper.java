import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Maps platform key codes to the codes LCDUI uses. BlackBerry detection runs once, when the class
 * loads.
 */
public final class KeyMapper {

    private static Canvas canvas = null;
    private static boolean isBlackBerry;
    
    
    static {
        // Get the current platform
        String platform = getPlatform();
        String platToLower = platform.toLowerCase();
       
        // probe for the RIM UI API
        boolean hasRimApi = false;
        try {
            // This only resolves on devices with the RIM API. Elsewhere it throws an exception or
            // an Error, which is why Throwable is caught.
            Class.forName("net.rim.device.api.ui.UiApplication");
            hasRimApi = true;
        } catch (Throwable e) {             
        } 
        
        // The device counts as BlackBerry if the RIM class loads or "intent" appears anywhere in
        // the lowercased platform string.
        if(hasRimApi || platToLower.indexOf("intent") > -1) {
            isBlackBerry = true;
        } else {
            isBlackBerry = false;
        }   

    }
    
    private static String getPlatform() {
        // Get current platform from the system
        String platform = System.getProperty("microedition.platform");

        // Some Nokia devices don't report a platform,
        // so use NokiaBug as a placeholder that no check matches.
        if(null == platform) {
           platform = "NokiaBug";
        }
        return platform;
    }
    
    private final static Canvas getCanvas() {
        if(null == canvas) {
            // Created lazily and used only to ask for game actions; it is never shown.
            canvas = new Canvas() { public final void paint(Graphics g) { } };
        }
        return canvas;
    }
    
    /**
     * Translates keycode to LCDUI keys. Native classes always expose
     * keycodes which are platform specific - use this method to get
     * LCDUI equivalent.
     * 
     * @param code the code which was returned from the native class
     * @return corresponding key code compatible with LCDUI
     */
    public static int mapGameKey(int code) 
    {
        // This runs before the range test, so on BlackBerry 13 becomes -8 instead of passing
        // through.
        if (isBlackBerry && code == 13)
            return -8;
        // Don't allow overriding LCDUI keys
        if(code > 6) 
            return code;
        int gameAction;
        try {
            // Always call the Canvas - never cache the call!
            gameAction = getCanvas().getGameAction(code);
        } catch(Exception ex) {
            // In some rare cases the canvas might throw exception - just
            // use the key unmapped
            return code;
        }
        // A nonzero game action takes priority over the special cases below.
        if (gameAction != 0)
        {
            // Game actions come back negated; for example, action 2 becomes -2.
            return -gameAction; // return game action key
        }
                
        // Check for special case of keys which have mapped to 0
        if (code == -6 || code == -21 || code == -1)
        {
            // Only reached when the canvas reports no game action. -6, -21 and -1 become -21, and
            // -7, -22 and -4 become -22.
            code = -21;
        }
        else if (code == -7 || code == -22 || code == -4)
        {
            code = -22;
        }
        return code;
    }
}
