/**
 * The saved one-player game: the stage to start at, lives, score and tank
 * class, kept in the settings record store.
 */
public final class GameData {

    private static int startStage = 1;
    private static int lives = 3;
    private static int score = 0;
    private static int tankClass = 0;

    public static int getLives() {
        return lives;
    }

    public static void setLives(int value) {
        lives = value;
    }

    public static int getScore() {
        return score;
    }

    public static void setScore(int value) {
        score = value;
    }

    /** The tank class. */
    public static int getStage() {
        return tankClass;
    }

    /**
     * Sets the tank class, the value getStage returns.
     */
    public static void setStage(int value) {
        tankClass = value;
    }

    public static void setGameStage(int value) {
        startStage = value;
    }

    /** The stage a one-player game starts at. */
    public static int getDefaultStage() {
        return startStage;
    }

    public static void reset() {
        startStage = 1;
        lives = 3;
        score = 0;
        tankClass = 0;
    }

    public static void save() {
        store(1);
    }

    /** Writes the values as no game saved. */
    public static void release() {
        store(0);
    }

    public static void load() {
        // Slots: 0 stage, 1 lives, 2 score, 3 tank class, 4 saved flag; any flag other than 1
        // loads the defaults instead.
        int[] values = Settings.loadValues();
        if (values[4] != 1) {
            reset();
            return;
        }
        startStage = values[0];
        lives = values[1];
        score = values[2];
        tankClass = values[3];
    }

    private static void store(int saved) {
        // Current values are written in both cases; only the flag tells save (1) from release (0).
        Settings.saveValues(new int[] {startStage, lives, score, tankClass}, saved);
    }
}
