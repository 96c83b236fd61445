/**
 * After game over: ends the game's loops and shows the score form.
 */
public final class LoadTask extends Thread {

    private final GameEngine engine;

    public LoadTask(GameEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        if (null != engine.menu) {
            engine.menu.stopLoop();
        }
        if (null != engine.saveData) {
            engine.saveData.stop();
        }
        new EnergySearchForm(engine).show();
    }
}
