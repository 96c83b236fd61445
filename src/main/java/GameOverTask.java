/**
 * After game over: ends the game's loops and shows the score form.
 */
public final class GameOverTask extends Thread {

    private final GameEngine engine;

    public GameOverTask(GameEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        // Both loops are stopped before the form shows; either may be missing.
        if (null != engine.screen) {
            engine.screen.stopLoop();
        }
        if (null != engine.loop) {
            engine.loop.stop();
        }
        new ScoreForm(engine).show();
    }
}
