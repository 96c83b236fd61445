/*
 * Base for full-screen views that each own one drawing canvas: every instance builds its own
 * ScreenCanvas around itself, and show() registers the pair with AppContext as the current screen.
 * Title and soft-key text live both in public fields and on the canvas, so the setters update both
 * and then repaint. Layout queries subtract the theme's title and soft-key bar heights from the
 * canvas size. Key events send the two soft keys to overridable hooks. The static helpers paint
 * through whatever theme AppContext holds at the time of the call.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {

    public String title;

    public String leftLabel;

    public String rightLabel;

    public boolean hidden = false;

    /**
     * Created in the constructor with this screen as its owner; all size queries, repaints and
     * full-screen changes go through it.
     */
    private final ScreenCanvas canvas;

    public BaseScreen() {
        super();

        this.canvas = new ScreenCanvas(this);
    }

    public void show() {
        AppContext.setCurrent(this, canvas);
    }

    /**
     * Identity check against the screen AppContext last received through show(), so another screen
     * with the same title does not count.
     */
    public final boolean isCurrent() {
        if (AppContext.getCurrentScreen() == this) {
            return true;
        } else {
            return false;
        }
    }

    public void onShow() {
    }

    /**
     * Stores the title and pushes it to the canvas before repainting, so showsTitle() and the
     * drawn bar agree.
     */
    public void setTitle(String title1) {
        title = title1;
        this.canvas.setTitle(title1);
        this.canvas.repaint();
    }

    /**
     * A hidden screen, a theme-wide ban or a null title each suppress the bar and its height
     * reservation in getContentHeight().
     */
    public final boolean showsTitle() {
        if (!hidden && ScreenCanvas.isTitleAllowed() && title != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Untitled screens fall back to their class name.
     */
    public String toString() {
        if (title == null) {
            return getClass().getName();
        } else {
            return title;
        }
    }

    public void setSoftLabels(String left, String right) {
        leftLabel = left;
        rightLabel = right;
        this.canvas.setSoftKeys(left, right);
        this.canvas.repaint();
    }

    /**
     * True when at least one label is set, so a single null label still reserves the whole bar.
     */
    public final boolean showsSoftLabels() {
        if (!hidden && (leftLabel != null || rightLabel != null) && ScreenCanvas.isSoftKeysAllowed()) {
            return true;
        } else {
            return false;
        }
    }

    public int getViewWidth() {
        return this.canvas.getWidth();
    }

    /**
     * Example: a 320-pixel canvas with a 20-pixel title bar and a 24-pixel soft-key bar leaves 276
     * pixels for content.
     */
    public final int getContentHeight() {
        BaseTheme t = AppContext.getTheme();
        int h = getHeight();
        if (showsTitle()) {
            h -= t.getTitleBarHeight();
        }
        if (showsSoftLabels()) {
            h -= t.getSoftKeyBarHeight();
        }

        return h;
    }

    public final int getWidth() {
        return this.canvas.getWidth();
    }

    public final int getHeight() {
        return this.canvas.getHeight();
    }

    public void onLeftSoftKey() {
    }

    public void onRightSoftKey() {
    }

    /**
     * Only codes -21 and -22 are mapped, to the left and right soft-key hooks; a subclass
     * overriding this must call super to keep them.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == -21) {
            onLeftSoftKey();
        } else if (keyCode == -22) {
            onRightSoftKey();
        }
    }

    public void keyReleased(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public final void enterFullScreen() {
        this.canvas.setFullScreenMode(true);
        this.canvas.repaint();
    }

    /**
     * Coordinates are content-relative, so with a title shown they move down by the bar height;
     * for example, y 10 under a 20-pixel bar repaints from canvas y 30.
     */
    public final void repaintRegion(int x, int y, int width, int height) {
        if (showsTitle()) {
            BaseTheme t = AppContext.getTheme();
            y += t.getTitleBarHeight();
        }
        this.canvas.repaint(x, y, width, height);
    }

    public void paintFrame(Graphics g) {
        BaseTheme t = AppContext.getTheme();
        t.paintBackground(g);
    }

    public abstract void paintContent(Graphics g);

    public static void drawTitleBar(Graphics g, String title, String hint, int width, int height, boolean hasHint) {
        BaseTheme t = AppContext.getTheme();
        t.paintTitle(g, title, width, height, hint, hasHint);
    }

    public static void drawLabels(Graphics g, String left, boolean leftActive, String right, boolean rightActive, int w, int h, boolean contentLabels) {
        BaseTheme t = AppContext.getTheme();
        if (contentLabels) {
            // only the first label is drawn, in the right-hand slot
            t.paintSoftKeyBar(g, null, false, left, leftActive, w, h);
        } else {
            t.paintSoftKeyBar(g, left, leftActive, right, rightActive, w, h);
        }
    }

    public static boolean intersects(Graphics g, int x1, int y1, int w1, int h1) {
        int x2 = g.getClipX();
        int y2 = g.getClipY();
        int w2 = g.getClipWidth();
        int h2 = g.getClipHeight();
        return ((x1 + w1 < x1 || x1 + w1 > x2) && (y1 + h1 < y1 || y1 + h1 > y2)
                && (x2 + w2 < x2 || x2 + w2 > x1) && (y2 + h2 < y2 || y2 + h2 > y1));
    }
}
