/*
 * Central controller that owns the player states, the board, the game loop, the screen and the
 * network link, and moves the game through numeric states. Multiplayer builds an outbox and a
 * second PlayerState at index 1. The host reports stage and player-1 data to the other side as
 * packets of type 16 plus a subtype. The usual order is the constructor, then start (stage screen,
 * screen and loop), then resume (board, level, waiting for the opponent). Sprites read a static
 * pause-adjusted clock from getElapsedTime. The stage is kept as two bytes packed into one counter
 * of groups of 35.
 */
import java.util.Hashtable;

public final class GameEngine {

    /**
     * Values set here are 1 (idle or playing), 2, 3, 5, 6 (waiting for the opponent), 7 (between
     * stages) and 8. showStage and startStageNow act only in state 7.
     */
    public int state = 1;

    private byte subStage = 1;
    public  byte stage    = 0;

    private PlayerState[] players = null;
    private int playerCount = 1;

    public Board board = null;
    public LayerStack layers = null;

    public boolean multiplayer = false;

    /**
     * Created only in multiplayer, and forfeit clears it. Every send path checks it for null, so
     * single-player games send nothing.
     */
    public PacketQueue outbox = null;
    public PacketQueue inbox = null;
    
    private StageScreen stageScreen = null;
    private TwoPlayerMenu twoPlayerMenu = null;
    private ServerListScreen sessionHandler = null;
    private NetworkLink networkLink = null;
    public GameLoop loop = null;
    public GameScreen screen = null;

    public boolean isHost = false;

    private boolean opponentReady = false;
    public boolean timePaused = false;
    private boolean started = true;

    /**
     * Static so that the static getElapsedTime, used by every sprite, can subtract the time spent
     * paused.
     */
    private static long totalPausedMillis = 0L;
    private static long pauseStartMillis = 0L;


    /**
     * Single player gets one PlayerState. Multiplayer gets two and an outbox. The inbox always
     * exists because local key presses go there.
     */
    public GameEngine(boolean multiplayer) {
        this.multiplayer = multiplayer;
        if (multiplayer) {
            this.outbox = new PacketQueue();
            this.playerCount = 2;
        }
        this.inbox = new PacketQueue();
        this.players = new PlayerState[this.playerCount];
        for (int i = 0; i < this.playerCount; i++) {
            this.players[i] = new PlayerState(i, this);
        }
        this.layers = new LayerStack();
        this.initPlayers();
    }

    // --- Game Control ---

    public final void start() {
        // The order matters: views are created only on the first call and reused after, and the
        // host's initial state packet goes last, once the stage screen exists.
        this.state = 7;
        for (int i = 0; i < this.playerCount; i++) {
            this.players[i].resetCounters();
        }
        this.stageScreen = new StageScreen(this);
        this.stageScreen.start();
        this.layers.clearLayers();
        this.ensureMenu();
        this.ensureScreen();
        this.sendInitialState();
    }

    public final void sendInitialState() {
        if (this.isServer()) {
            this.sendStatePacket(1);
        }
    }

    private void ensureMenu() {
        // Creates and starts the GameScreen thread only on the first call, so repeated starts
        // reuse the same screen.
        if (this.screen == null) {
            this.screen = new GameScreen(this);
            this.screen.startThread();
        }
    }

    private void ensureScreen() {
        if (this.loop == null) {
            this.loop = new GameLoop(this);
            this.loop.start();
        }
    }

    public final void showTwoPlayerMenu() {
        if (this.twoPlayerMenu == null) {
            this.twoPlayerMenu = new TwoPlayerMenu(this);
        }
        this.twoPlayerMenu.start();
    }

    public final void resume() {
        // The board is rebuilt and the paused total is cleared before the level loads. This makes
        // the elapsed clock equal wall time for the new level.
        this.createGameView();
        this.timePaused = false;
        totalPausedMillis = 0L;
        this.started = false;
        this.loop.loadLevel();
        this.screen.startGame();
        if (this.multiplayer) {
            this.waitForOpponent();
        } else {
            this.setIdle();
        }
        AppContext.getDisplay().setCurrent(this.screen);
    }

    private void waitForOpponent() {
        // Packet 2 goes out first. Play continues at once if the opponent already reported ready,
        // or if this is the host and the opponent has left. Otherwise the game waits in state 6
        // until onOpponentReady.
        this.sendStatePacket(2);
        if (this.opponentReady || (this.players[1].hasLeft && this.isServer())) {
            this.setIdle();
        } else {
            this.state = 6;
        }
    }

    private void setIdle() {
        this.state = 1;
    }

    public final void onOpponentReady() {
        // Also driven by forfeit. It leaves state 6 for 1 only if the game was waiting there.
        this.opponentReady = true;
        this.startStageNow();
        if (this.state == 6) {
            this.state = 1;
        }
    }

    public final void startHost() {
        this.isHost = true;
        this.networkLink = new NetworkLink(this);
        this.sessionHandler = new ServerListScreen(this.isHost, this);
        this.sessionHandler.show();
    }

    public final void startClient() {
        this.isHost = false;
        this.networkLink = new NetworkLink(this);
        this.sessionHandler = new ServerListScreen(this.isHost, this);
        this.sessionHandler.show();
    }

    public final void resumeNetwork() {
        if (this.networkLink != null) {
            this.networkLink.start();
        }
    }

    public final void stopNetwork() {
        if (this.networkLink != null) {
            this.networkLink.stop();
            this.networkLink = null;
        }
    }

    public final void showServers(Hashtable hashtable) {
        this.sessionHandler.showServers(hashtable);
    }

    public final void sendMessage(String message) {
        this.networkLink.connect(message);
    }

    public final void endTurn() {
        // Single player saves player 0. A joining side sends packet 3 with the player-1 data it
        // owns.
        if (!this.multiplayer) {
            this.players[0].saveState();
        }
        if (this.isClient()) {
            this.sendStatePacket(3);
        }
    }

    private void releaseViews() {
        if (this.screen != null) {
            this.screen.stopLoop();
            this.screen = null;
        }
        if (this.loop != null) {
            this.loop.stop();
            this.loop = null;
        }
    }

    public final byte getStage() {
        // Packs the two parts into one counter: stage 2 and subStage 5 give 75. The byte cast
        // keeps only the low 8 bits.
        return (byte)(this.stage * 35 + this.subStage);
    }

    public final void setStage(byte totalTicks) {
        // Inverse of getStage: 75 gives stage 2 and subStage 5, while 70 gives stage 2 and
        // subStage 0.
        this.stage = (byte)(totalTicks / 35);
        this.subStage = (byte)(totalTicks % 35);
    }

    public final byte getSubStage() {
        // A subStage of 0 is reported as 35, so setStage(70) reads back as subStage 35.
        if (this.subStage == 0) return (byte) 35;
        return this.subStage;
    }

    public final byte[] getSpawnQueue() {
        // Empty rather than null before the loop exists.
        if (this.loop != null) return this.loop.spawnQueue;
        return new byte[0];
    }

    public final int getEnemiesLeft() {
        if (this.loop != null) return this.loop.getEnemiesLeft();
        return 0;
    }

    // --- Event Handling ---

    public final void updatePlayer(int playerIndex, int eventType, int stageValue) {
        // On the host, player-1 events are also forwarded as packet 20: the event byte, then
        // stageValue as two little-endian bytes.
        this.players[playerIndex].addCounter(eventType, stageValue);
        if (this.isServer() && playerIndex == 1) {
            this.sendMove((byte) 4, eventType, stageValue);
        }
        this.screen.requestRepaint();
    }

    public final void refreshView() {
        this.screen.requestRepaint();
    }

    public final void nextLevel() {
        // The ready flag is cleared so the next stage waits for the opponent again. The counter
        // advances by one, so subStage 34 becomes subStage 0 of the next stage.
        this.state = 7;
        this.loop.initObjectTable();
        this.opponentReady = false;
        this.setStage((byte)(this.getStage() + 1));
        this.endTurn();
        if (this.isServer()) {
            this.sendStatePacket(5);
        }
        new ResultForm(this).show();
    }

    public final void gameOver() {
        this.state = 8;
        if (this.isServer()) {
            this.sendStatePacket(9);
        }
    }

    public final void restart() {
        this.state = 3;
        this.loop.initObjectTable();
        this.opponentReady = false;
        // Zeroes the lives and tank class of every player before the result form is shown.
        this.clearPlayers();
        if (this.isServer()) {
            this.sendStatePacket(6);
        }
        new ResultForm(this).show();
    }

    public final void exit(boolean quit) {
        this.state = 5;
        // On quitting a network game, packet 8 is queued and the thread sleeps 100 ms before
        // stopNetwork. This leaves the link time to send it.
        if (quit && this.multiplayer) {
            this.sendStatePacket(8);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        this.releaseViews();
        this.stopNetwork();
        MainMenu.getMainScreen().show();
    }

    public final void forfeit() {
        // Marks player 1 as gone, releases any wait for the opponent, then drops the outbox so no
        // more packets are queued.
        this.players[1].hasLeft = true;
        this.onOpponentReady();
        this.outbox = null;
        this.stopNetwork();
    }

    public final void showStage(byte stage) {
        if (this.state == 7) {
            this.stageScreen.setStage(stage);
            this.stageScreen.refresh();
        }
    }

    public final void startStageNow() {
        if (this.state == 7) {
            this.stageScreen.onOpponentReady();
        }
    }

    /** Where this side's key presses go: to the host on the joining side, else to the inbox. */
    public final PacketQueue getKeyQueue() {
        if (!this.isHost && this.multiplayer) {
            return this.outbox;
        }
        return this.inbox;
    }

    // --- Score & Stage Management ---

    public final void spawnPlayers() {
        // The screen always shows player 0's popup.
        for (int i = 0; i < this.playerCount; i++) {
            this.players[i].openPopup();
        }
        this.screen.player = this.players[0].popup;
    }

    public final void checkEnd() {
        // Game over only when no player's updatePopup returns true. With two players, one
        // surviving player keeps the game going.
        boolean allClear = false;
        for (int i = 0; i < this.playerCount; i++) {
            if (this.players[i].updatePopup()) {
                allClear = true;
            }
        }
        this.screen.player = this.players[0].popup;
        if (!allClear) {
            this.gameOver();
        }
    }

    public final void setPlayerByte(int playerIndex, byte value) {
        this.players[playerIndex].sendToPopup(value);
    }

    public final void resetAll() {
        for (int i = 0; i < this.playerCount; i++) {
            this.setPlayerByte(i, GameScreen.none);
        }
    }

    private void createGameView() {
        this.board = new Board(this, GameImages.getMapImage());
        this.board.loadLevel();
    }

    // --- Utility ---

    public final void endGame() {
        new GameOverTask(this).start();
    }

    public final void exitToMenu() {
        this.stopNetwork();
        this.releaseViews();
        MainMenu.getMainScreen().show();
    }

    public final void togglePause() {
        // Pausing records the start time. Unpausing adds the paused span to the static total that
        // getElapsedTime subtracts.
        this.timePaused = !this.timePaused;
        if (this.timePaused) {
            pauseStartMillis = System.currentTimeMillis();
        } else {
            totalPausedMillis += System.currentTimeMillis() - pauseStartMillis;
        }
    }

    public final void pauseAndSend() {
        this.togglePause();
        this.sendStatePacket(7);
    }

    public static long getElapsedTime() {
        // With 3000 ms paused in total, this returns the wall clock minus 3000.
        return System.currentTimeMillis() - totalPausedMillis;
    }

    public final void markStarted() {
        this.state = 2;
    }

    private void clearPlayers() {
        for (int i = 0; i < this.playerCount; i++) {
            this.players[i].setLives(0);
            this.players[i].setStage(0);
        }
    }

    // --- Player Access ---

    public final boolean canPlay() {
        // True only on the host, while started is still set and the opponent has not reported
        // ready. resume clears started.
        return this.isServer() && this.started && !this.opponentReady;
    }

    private void initPlayers() {
        for (int i = 0; i < this.playerCount; i++) {
            this.players[i].refresh();
        }
        if (this.multiplayer) {
            // Multiplayer always begins at counter 1, that is stage 0 and subStage 1.
            this.setStage((byte) 1);
        } else {
            this.setStage((byte) GameData.getDefaultStage());
        }
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && index < this.playerCount;
    }

    public final int getCurrentLives() {
        // A joining side plays as index 1, so its own figures come from players[1].
        if (this.isClient()) return this.getPlayerLives(1);
        return this.getPlayerLives(0);
    }

    public final int getPlayerLives(int index) {
        return this.isValidIndex(index) ? this.players[index].lives : 0;
    }

    public final void setPlayerLives(int index, int lives) {
        if (this.isValidIndex(index)) {
            this.players[index].setLives(lives);
        }
    }

    public final void addPlayerLife(int index) {
        if (this.isValidIndex(index)) {
            this.players[index].addLife();
        }
    }

    public final void losePlayerLife(int index) {
        if (this.isValidIndex(index)) {
            this.players[index].loseLife();
        }
    }

    public final int getCurrentScore() {
        if (this.isClient()) return this.players[1].score;
        return this.players[0].score;
    }

    private int getPlayerScore(int index) {
        return this.isValidIndex(index) ? this.players[index].score : 0;
    }

    public final void setPlayerScore(int index, int score) {
        if (this.isValidIndex(index)) {
            this.players[index].score = score;
        }
    }

    public final int[] getCurrentArray() {
        if (this.isClient()) return this.players[1].counters;
        return this.players[0].counters;
    }

    private int getPlayerTankClass(int index) {
        return this.isValidIndex(index) ? this.players[index].stage : 0;
    }

    public final void setPlayerTankClass(int index, int value) {
        if (this.isValidIndex(index)) {
            this.players[index].setStage(value);
        }
    }

    public final PlayerState getCurrentPlayer() {
        if (this.isClient()) return this.players[1];
        return this.players[0];
    }

    // --- Networking Internals ---

    private void sendStatePacket(int subtype) {
        // The packet type is 16 OR the subtype, so subtype 3 becomes 19. Scores go as two
        // little-endian bytes of their low 16 bits: 1000 is sent as 0xE8 then 0x03. Subtype 1
        // carries the packed stage, lives, tile size, tank class and score. Subtype 3 carries the
        // same without stage and tile size.
        if (this.outbox != null) {
            byte[] data = null;
            int score = 0;
            switch (subtype) {
                case 1:
                    data = new byte[6];
                    data[0] = this.getStage();
                    data[1] = (byte) this.getPlayerLives(1);
                    data[2] = (byte) (GameImages.getTileSize() & 255);
                    data[3] = (byte) this.getPlayerTankClass(1);
                    score = this.getPlayerScore(1);
                    data[4] = (byte) (score & 255);
                    data[5] = (byte) (score >> 8 & 255);
                    break;
                case 2:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    data = new byte[0];
                    break;
                case 3:
                    data = new byte[4];
                    data[0] = (byte) this.getPlayerLives(1);
                    data[1] = (byte) this.getPlayerTankClass(1);
                    score = this.getPlayerScore(1);
                    data[2] = (byte) (score & 255);
                    data[3] = (byte) (score >> 8 & 255);
                    break;
            }
            this.outbox.send(new Packet((byte)(16 | subtype), data));
        }
    }

    private void sendMove(byte subtype, int x, int y) {
        // Only subtype 4 builds a packet. Its type 20 equals 16 OR 4.
        if (this.outbox != null) {
            switch (subtype) {
                case 4:
                    byte[] data;
                    (data = new byte[3])[0] = (byte) x;
                    data[1] = (byte) (y & 255);
                    data[2] = (byte) (y >> 8 & 255);
                    this.outbox.send(new Packet((byte)20, data));
                    break;
                default:
                    break;
            }
            
        }
    }

    public final void setPlayerState(byte lives, byte tankClass, int score) {
        // Applies received values to player index 1, the remote side's slot.
        this.setPlayerLives(1, lives);
        this.setPlayerTankClass(1, tankClass);
        this.setPlayerScore(1, score);
    }

    public final boolean isClient() {
        return this.multiplayer && !this.isHost;
    }

    public final boolean isServer() {
        return this.multiplayer && this.isHost;
    }
}
