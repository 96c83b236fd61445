/*
 * Opens a URL through the platform and then asks the MIDlet to close. Before that, %lc is replaced
 * with the launch count and %pm with the platform name up to its first '/'. Any exception is
 * swallowed.
 */
import javax.microedition.midlet.MIDlet;

public final class LinkOpener {

    public static void openUrl(String url) {
        try {
            MIDlet midlet = AppContext.midlet;
            int pos;
            // Only the first occurrence is replaced, and the > 0 test leaves a placeholder at
            // index 0 untouched.
            if ((pos = url.indexOf("%lc")) > 0) {
                url = new StringBuffer().append(url.substring(0, pos)).
                        append(Settings.getLaunchCount()).
                        append(url.substring(pos + 3)).
                        toString();
            }

            if ((pos = url.indexOf("%pm")) > 0) {
                String model;
                // "Model/2" becomes "Model".
                if ((model = AppContext.getPlatformName()).indexOf('/') > 0) {
                    model = model.substring(0, model.indexOf('/'));
                }

                url = new StringBuffer().append(url.substring(0, pos)).
                        append(model).
                        append(url.substring(pos + 3)).
                        toString();
            }

            midlet.platformRequest(url);
            midlet.notifyDestroyed();
        } catch (Exception e) {
        }
    }

    public static String getLinkUrl(int line) {
        // Reads the given line of the bundled /links.txt resource.
        return TextResource.readFileLine("/links.txt", line);
    }
}
