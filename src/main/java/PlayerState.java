/**
 * Holds one player's lives, score, stage, per-type score counters and current Tank for a
 * GameEngine. refresh starts multiplayer games at 3 lives, score 0 and stage 0, and otherwise
 * loads these values from GameData. openPopup creates a Tank only while lives remain and the
 * player has not left. updatePopup respawns a hidden Tank that is pending respawn and reports
 * whether the player is still in the game. setLives and setStage ignore negative values, and
 * loseLife stops at zero.
 */
public final class PlayerState {
    private int index = 0;

    public Tank popup = null;

    public int lives = 3;

    public int score = 0;

    public int stage = 0;

    /**
     * Holds one running total per score type, so addCounter's type must be 0 to 4, and each
     * addition also raises score.
     */
    public int[] counters = {0, 0, 0, 0, 0};

    private GameEngine owner = null;

    public boolean hasLeft = false;

    public PlayerState(int index, GameEngine stageView) {
        this.index = index;
        this.owner = stageView;
    }

    public final void refresh() {
        if (owner.multiplayer) {
            lives = 3;
            score = 0;
            stage = 0;
        } else {
            lives = GameData.getLives();
            score = GameData.getScore();
            stage = GameData.getStage();
        }
    }

    public final boolean openPopup() {
        if (lives > 0 && !hasLeft) {
            popup = new Tank(owner, GameImages.getPlayerTankImage(), index, stage);
            return true;
        }
        return false;
    }

    public final boolean updatePopup() {
        if (popup != null) {
            if (!popup.isVisible()) {
                // A new Tank is made only when the hidden one waits to respawn and a life remains;
                // otherwise the result is just whether the player is still in.
                if (((BaseTank) popup).respawnPending) {
                    return openPopup();
                }
            }
        }
        return !hasLeft;
    }

    public final void sendToPopup(byte value) {
        if (popup != null) {
            popup.update(value);
        }
    }

    public final void setLives(int amount) {
        if (amount >= 0) {
            lives = amount;
        }
    }

    public final void addLife() {
        lives++;
    }

    public final void loseLife() {
        if (lives > 0) {
            lives--;
        }
    }

    public final void setStage(int levelValue) {
        if (levelValue >= 0) {
            stage = levelValue;
        }
    }

    public final void resetCounters() {
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
        }
    }

    public final void addCounter(int type, int score) {
        counters[type] += score;
        this.score += score;
    }

    /**
     * Writes the engine's stage along with this player's values, then persists them with one save.
     */
    public final void saveState() {
        GameData.setGameStage(owner.getStage());
        GameData.setLives(lives);
        GameData.setScore(score);
        GameData.setStage(stage);
        GameData.save();
    }
}
