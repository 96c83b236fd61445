import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The stage screen shown before each stage ("Cấp độ N"); it then starts
 * the stage. The joining player takes the stage the host sent.
 */
public final class StageScreen extends Canvas implements Runnable {

    /** How long the stage screen shows, in ms. */
    private static final int SHOW_TIME = 2000;

    private final GameEngine engine;

    private int stage;

    private boolean opponentReady = false;

    public StageScreen(GameEngine engine) {
        this.engine = engine;
        this.stage = engine.getStage();
        setFullScreenMode(true);
    }

    public final void start() {
        AppContext.getDisplay().setCurrent(this);
        new Thread(this).start();
    }

    public final void run() {
        // Waits up to SHOW_TIME in 50 ms steps, and onOpponentReady ends the wait at the next
        // step. engine.resume() runs on this thread either way.
        for (int waited = 0; waited < SHOW_TIME && !opponentReady; waited += 50) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
        engine.resume();
    }

    /** Takes the stage sent by the host. */
    public final void setStage(byte stageValue) {
        // Only changes what is painted; refresh() redraws it.
        stage = stageValue;
    }

    public final void refresh() {
        repaint();
    }

    /** The other player is ready: the stage starts now. */
    public final void onOpponentReady() {
        opponentReady = true;
    }

    protected final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.setFont(BaseTheme.boldFont);
        g.drawString("C\u1ea5p \u0111\u1ed9 " + stage, getWidth() >> 1, getHeight() >> 1,
                Graphics.BASELINE | Graphics.HCENTER);
    }
}
