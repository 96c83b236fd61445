/*
 * Full-screen canvas that draws a BaseScreen controller between an optional title bar and soft-key
 * bar and routes input to it. translateKey normalises key codes, and a Timer repeats a held key.
 * Taps on the bars become soft-key calls, and other taps reach the controller in coordinates
 * measured from below the title bar. Where drawn soft keys are not used, the labels become native
 * Commands whose actions go back through the key handlers. Platform flags and orientation are
 * static and shared by every instance.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ScreenCanvas extends Canvas implements CommandListener {

    private final BaseScreen controller;

    /**
     * Runs the key repeat; at most one timer exists, guarded by this object's lock.
     */
    private Timer repeatTimer = null;

    /**
     * paint reads these to draw a pressed label; they are cleared on release of that key and when
     * the canvas is hidden.
     */
    private boolean leftSoftHeld, rightSoftHeld;

    private Command leftCommand, rightCommand;

    private int lastKeyCode = 0;

    /**
     * Set only by sizeChanged, so it stays false until the platform reports a size.
     */
    private static boolean isLandscape;

    private static boolean isBlackBerry;

    private static boolean menuHidden;

    private static boolean isIntentPlatform;

    public ScreenCanvas(BaseScreen controller) {
        this.controller = controller;
        setFullScreenMode(true);
        setCommandListener(this);
    }

    static {
        String platform = AppContext.getPlatformName();
        platform = platform.toLowerCase();
        try {
            // This class loads only on the BlackBerry runtime; any failure here means another
            // device.
            Class.forName("net.rim.device.api.ui.UiApplication");
            isBlackBerry = true;
        } catch (Throwable e) {
            isBlackBerry = false;
        }
        menuHidden = false;
        // A platform name containing "intent", in any letter case, turns on the mapping of code 13
        // to -8.
        if (platform.indexOf("intent") > -1) {
            isIntentPlatform = true;
        } else {
            isIntentPlatform = false;
        }
        isLandscape = false;
    }

    private synchronized void cancelRepeat() {
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    public final void keyPressed(int keyCode) {
        final int code = translateKey(keyCode);
        controller.keyPressed(code);
        // a different key stops the repeat of the previous one
        if (code != lastKeyCode) {
            lastKeyCode = code;
            cancelRepeat();
        }
        // A timer starts only if none is running, so repeated presses of one key do not stack
        // timers; a different key has already cancelled the old one above.
        synchronized (this) {
            if (null == repeatTimer) {
                repeatTimer = new Timer();
                repeatTimer.schedule(new TimerTask() {
                    public final void run() {
                        // Repeats go only to a current screen, and errors are swallowed so a
                        // failing handler does not end the timer.
                        if (getController(ScreenCanvas.this).isCurrent()) {
                            try {
                                getController(ScreenCanvas.this).keyRepeated(code);
                            } catch (Throwable t) {
                            }
                        }
                    }
                }, 400, 200); // 400ms repeat delay, 200ms repeat interval
            }
        }
    }

    public final void keyReleased(int keyCode) {
        // Cancelling first means no repeat is scheduled after the release is delivered.
        cancelRepeat();
        lastKeyCode = 0;
        int code = translateKey(keyCode);
        controller.keyReleased(code);
        if (controller.showsSoftLabels()) {
            // release the pressed soft label
            if (code == -21) {
                leftSoftHeld = false;
                repaintFooter(false);
            } else if (code == -22) {
                rightSoftHeld = false;
                repaintFooter(false);
            }
        }
    }

    /**
     * Maps raw codes to the codes screens see. Code 13 becomes -8 on the intent platform, and
     * codes with a game action become that action negated. The three left codes collapse to -21
     * and the three right codes to -22.
     */
    private int translateKey(int keyCode) {
        if (isIntentPlatform) {
            if (keyCode == 13) return -8;
        }
        // codes above 6 are passed through unchanged
        if (keyCode > 6) return keyCode;
        int code;
        try {
            // getGameAction throws for codes that are not valid keys, and those codes are returned
            // unchanged.
            code = getGameAction(keyCode);
        } catch (Exception e) {
            return keyCode;
        }
        // A key whose game action is 1 returns -1 here, before the soft-key mapping is tried.
        if (code != 0) {
            return -code;
        }
        // map soft key codes
        if (keyCode == -1 || keyCode == -6 || keyCode == -21) {
            return -21; // left soft key
        } else if (keyCode == -4 || keyCode == -7 || keyCode == -22) {
            return -22; // right soft key
        }
        return keyCode;
    }

    public final void pointerPressed(int x, int y) {
        BaseTheme widget = AppContext.getTheme();

        boolean handled = false;
        // A tap in the bottom bar is a soft key. In portrait the left half is the left key and the
        // right half the right key; in landscape only the right half acts, as the left key.
        if (controller.showsSoftLabels()) {
            int softHeight = widget.getSoftKeyBarHeight();
            if (y > super.getHeight() - softHeight) {
                int width = super.getWidth();
                if (isLandscape) {
                    if (x >= (width >> 1)) {
                        controller.onLeftSoftKey();
                    }
                } else {
                    if (x < (width >> 1)) {
                        controller.onLeftSoftKey();
                    } else {
                        controller.onRightSoftKey();
                    }
                }
                handled = true;
            }
        }
        boolean hasTitle = controller.showsTitle();
        // In landscape the title bar's right half is the right soft key; any tap on the title bar
        // is consumed.
        if (!handled && hasTitle) {
            int titleHeight = widget.getTitleBarHeight();
            if (y < titleHeight) {
                if (isLandscape) {
                    if (x >= (super.getWidth() >> 1)) {
                        controller.onRightSoftKey();
                    }
                }
                handled = true;
            }
        }
        if (!handled) {
            // Content gets y relative to its top, so with a 20-pixel title a tap at y 50 arrives
            // as 30.
            int ty = y;
            if (hasTitle) {
                ty -= widget.getTitleBarHeight();
            }
            controller.pointerPressed(x, ty);
        }
        super.pointerPressed(x, y);
    }

    public final void pointerDragged(int x, int y) {
        // Drags and releases get the same title shift as presses, but the bars never take them.
        int ty = y;
        if (controller.showsTitle()) {
            ty -= AppContext.getTheme().getTitleBarHeight();
        }
        controller.pointerDragged(x, ty);
        super.pointerDragged(x, y);
    }

    public final void pointerReleased(int x, int y) {
        int ty = y;
        if (controller.showsTitle()) {
            ty -= AppContext.getTheme().getTitleBarHeight();
        }
        controller.pointerReleased(x, ty);
        super.pointerReleased(x, y);
    }

    public final void setTitle(String title) {
        // The native title is set only when isTitleAllowed is false, that is, with the menu hidden
        // or on the intent platform.
        if (!isTitleAllowed()) {
            super.setTitle(title);
        }
    }

    public static boolean isTitleAllowed() {
        return !menuHidden && !isIntentPlatform;
    }

    public final void setSoftKeys(String left, String right) {
        // Native Commands are used only where isSoftKeysAllowed is false. Old commands are removed
        // first, so repeated calls replace them rather than add more.
        if (!isSoftKeysAllowed()) {
            if (null != leftCommand) {
                removeCommand(leftCommand);
                leftCommand = null;
            }
            if (null != rightCommand) {
                removeCommand(rightCommand);
                rightCommand = null;
            }
            if (null != left) {
                int priority = 1;
                if (isBlackBerry) {
                    priority = 2;
                }
                leftCommand = new Command(left, Command.CANCEL, priority);
                addCommand(leftCommand);
            }
            if (null != right) {
                int priority = 2;
                if (isBlackBerry) {
                    priority = 1;
                }
                rightCommand = new Command(right, Command.OK, priority);
                addCommand(rightCommand);
                // if right softkey enabled but no left, add an empty left one
                // on platforms with menu
                if (menuHidden || isIntentPlatform) {
                    if (left == null) {
                        leftCommand = new Command("", Command.CANCEL, 1);
                        addCommand(leftCommand);
                    }
                }
            }
        }
    }

    public final void commandAction(Command c, Displayable d) {
        // A command becomes a press and an immediate release of -21 or -22 through this canvas's
        // handlers, so it takes the same path as a hardware soft key, translateKey included.
        if (leftCommand != null && c == leftCommand) {
            keyPressed(-21);
            keyReleased(-21);
        }

        if (rightCommand != null && c == rightCommand) {
            keyPressed(-22);
            keyReleased(-22);
        }
    }

    public static boolean isSoftKeysAllowed() {
        return !isBlackBerry && !menuHidden && !isIntentPlatform;
    }

    public final void hideNotify() {
        // Stops the repeat, so a hidden screen gets no keyRepeated calls, and clears the pressed
        // labels.
        cancelRepeat();
        leftSoftHeld = rightSoftHeld = false;
        super.hideNotify();
    }

    private void repaintFooter(boolean repaintNow) {
        BaseTheme widget = AppContext.getTheme();
        int softHeight = widget.getSoftKeyBarHeight();
        // Only the soft-key strip is invalidated; passing true also waits for that repaint to
        // finish.
        repaint(0, getHeight() - softHeight, getWidth(), softHeight);
        if (repaintNow) serviceRepaints();
    }

    public final void paint(Graphics g) {
        // Any throwable while painting is swallowed, which can leave that frame partly drawn.
        try {
            BaseTheme widget = AppContext.getTheme();

            int w = getWidth();
            int h = getHeight();

            int titleHeight = 0;
            int softHeight = 0;

            String title = null;
            String left = null;
            String right = null;

            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();

            // For a hidden controller both bar heights stay 0, so content fills the canvas and no
            // bar is drawn. Otherwise, with height 320, a 20-pixel title and a 30-pixel bar,
            // content is clipped to 270 pixels starting at y 20.
            if (!controller.hidden) {
                title = controller.title;
                if (controller.showsTitle()) {
                    titleHeight = widget.getTitleBarHeight();
                }
                if (controller.showsSoftLabels()) {
                    left = controller.leftLabel;
                    right = controller.rightLabel;
                    softHeight = widget.getSoftKeyBarHeight();
                }
                h = h - titleHeight - softHeight;
                g.translate(0, titleHeight);
                g.clipRect(0, 0, w, h);
            }
            if (BaseScreen.intersects(g, 0, 0, w, h)) {
                controller.paintFrame(g);
                g.setFont(widget.getPanelStyle().font);
                g.setColor(widget.getPanelStyle().startColor);
                controller.paintContent(g);
            }
            g.translate(0, -titleHeight);
            // Each section narrows the clip, so the caller's saved clip is restored after each
            // one.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            if (titleHeight > 0 && BaseScreen.intersects(g, 0, 0, w, titleHeight)) {
                g.clipRect(0, 0, w, titleHeight);
                BaseScreen.drawTitleBar(g, title, right, w, titleHeight, isLandscape);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            if (softHeight > 0) {
                // The soft bar sits at the bottom edge and is filled before its labels are drawn
                // with their held states.
                int sy = getHeight() - softHeight;
                if (BaseScreen.intersects(g, 0, sy, w, softHeight)) {
                    g.translate(0, sy);
                    g.clipRect(0, 0, w, softHeight);
                    g.setColor(widget.getActiveStyle().endColor);
                    g.fillRect(0, 0, w, softHeight);
                    BaseScreen.drawLabels(g, left, leftSoftHeld, right, rightSoftHeld, w, softHeight, isLandscape);
                    g.translate(0, -sy);
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
        } catch (Throwable t) {

        }
    }

    public final void sizeChanged(int w, int h) {
        isLandscape = w > h;
    }

    /**
     * Static accessor the repeat TimerTask uses to reach its canvas's controller.
     */
    public static BaseScreen getController(ScreenCanvas canvas) {
        return canvas.controller;
    }
}
