/*
 * A game canvas that renders and polls input on its own thread. startGame builds the overlay, HUD,
 * layout and bonus sprite, and run relies on the layers and HUD it sets up. run dispatches on
 * controller.state: it draws frames in states 2 and 8, sleeps in 1, 3 and 7, and shows a waiting
 * message in 6. Keys are polled on every pass, and movement is sent as packets tagged with the
 * local player index. The camera follows the player tank within the map bounds, and optional frame
 * statistics are drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Static so other classes can reach it; it is painted after the layers, on top of the world.
     */
    public static EffectLayers overlay = null;

    private LayerStack layers = null;
    public Tank player = null;
    private Graphics graphics = null;

    /**
     * Sleep per frame in ms: the host uses frameDelay and the client the shorter idleDelay.
     */
    public static int frameDelay = 30;
    public static int idleDelay = 10;

    private volatile boolean running = true;
    private int lastKeys = 0;

    public static long fps = 0;
    public static long minFrameMs = 0;
    public static long avgFrameMs = 0;

    /**
     * Ring buffer of the last ten frame durations, with frameSum kept as their running total.
     */
    private long[] frameTimes = new long[10];
    private int frameIndex = 0;
    private long frameStart = 0;
    private long frameEnd = 0;
    private long frameSum = 0;

    private long lastTick = 0;
    /**
     * Tank animation advances at most once per 60 ms, however often frames are drawn.
     */
    private long tickInterval = 60;

    private static boolean showStats = false;

    private GameHud hud = null;

    private int offsetX;
    private int offsetY;
    private int viewWidth;
    private int viewHeight;
    private int cameraX = 0;
    private int cameraY = 0;

    /**
     * sizeChanged sets sizeDirty and relayoutIfResized consumes it. needsRefresh asks runFrame to
     * redraw the HUD.
     */
    private boolean sizeDirty = false;
    private boolean needsRefresh = true;

    private PacketQueue connection = null;
    private GameEngine controller = null;

    private int playerId = 0;

    /**
     * Input codes placed in the third byte of each movement packet.
     */
    public static byte none = (byte) 0;
    public static byte right = (byte) 1;
    public static byte left = (byte) 2;
    public static byte up = (byte) 3;
    public static byte down = (byte) 4;
    public static byte fire = (byte) 5;

    public GameScreen(GameEngine controller) {
        super(true);
        this.controller = controller;
        this.connection = controller.getKeyQueue();
        setFullScreenMode(true);
        this.graphics = getGraphics();
        GameImages.selectResolution(getWidth(), getHeight());
    }

    public final void startGame() {
        sizeDirty = false;
        lastTick = 0;
        setShowStats(false);
        overlay = new EffectLayers();
        layers = controller.layers;
        hud = new GameHud();
        // Layout must come first, because initScreen's camera update uses the view size it
        // computes.
        computeLayout();
        initScreen();
        needsRefresh = false;
    }

    private void computeLayout() {
        int canvasWidth = getWidth(), canvasHeight = getHeight();
        // The HUD is painted first; computeLayout then returns the playfield box as x, y, width,
        // height.
        hud.drawHud(graphics, canvasWidth, canvasHeight, "Thoát", "Tạm dừng");
        int[] bounds = hud.computeLayout(canvasWidth, canvasHeight);
        offsetX = bounds[0];
        offsetY = bounds[1];
        viewWidth = bounds[2];
        viewHeight = bounds[3];
    }

    private void initScreen() {
        addItemSprite();
        loadLayers();
        updateCamera();
        hud.drawLevel(graphics, controller.getStage());
        drawMenu();
        if (controller.isClient()) {
            // A client sends input under Tank.backIndex and the host under Tank.frontIndex.
            playerId = Tank.backIndex;
        } else {
            playerId = Tank.frontIndex;
        }
    }

    public final void startThread() {
        Thread gameThread;
        (gameThread = new Thread(this, "GameCanvas")).start();
    }

    private void runFrame() {
        if (getShowStats()) {
            frameStart = System.currentTimeMillis();
        }

        // The camera is updated before drawing and the HUD is redrawn after the world, so a single
        // flush shows both.
        updateCamera();
        drawWorld();

        if (needsRefresh) {
            needsRefresh = false;
            drawMenu();
        }

        flushGraphics();
        
        if (getShowStats()) {
            frameEnd = System.currentTimeMillis();
            // The oldest sample is replaced and the sum adjusted. Until ten frames are recorded,
            // empty slots count as 0 in the average.
            frameSum -= frameTimes[frameIndex];
            frameTimes[frameIndex] = frameEnd - frameStart;
            frameSum += frameTimes[frameIndex];
            if (frameIndex >= 9) {
                frameIndex = 0;
            } else {
                frameIndex++;
            }
            avgFrameMs = frameSum / 10L;
        }

        try {
            Thread.sleep(controller.isClient() ? (long) idleDelay : (long) frameDelay);
        } catch (InterruptedException e) {
        }
    }

    private void drawWorld() {
        // Drawing moves into the playfield and is clipped to it; the translation and clip are
        // undone at the end so HUD drawing uses canvas coordinates.
        graphics.translate(offsetX, offsetY);
        graphics.clipRect(0, 0, viewWidth, viewHeight);
        Board.drawGround(graphics);
        layers.paintLayers(graphics);
        drawLayers();
        overlay.paintLayers(graphics);

        if (controller.timePaused) {
            graphics.setColor(0xffffff);
            // Anchor 33 is HCENTER|BOTTOM, and 20 below is TOP|LEFT.
            graphics.drawString("Tạm dừng", viewWidth >> 1, viewHeight >> 1, 33);
        }

        if (getShowStats()) {
            graphics.setColor(249, 249, 51);
            graphics.drawString(new StringBuffer().append(String.valueOf(fps)).
                    append("  ").append(minFrameMs).
                    append("  ").append(avgFrameMs).
                    append("  ").append(layers.getSize()).
                    toString(),
                    0, 0, 
                    20);
        }

        graphics.translate(-offsetX, -offsetY);
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    public final void run() {
        try {
            while (running) {
                switch (controller.state) {
                    case 2:
                    case 8:
                        runFrame();
                        relayoutIfResized();
                        break;
                    case 1:
                    case 3:
                    case 7:
                        try {
                            Thread.sleep(frameDelay);
                        } catch (InterruptedException e) {
                        }
                        break;
                    case 6:
                        drawWaitScreen();
                        relayoutIfResized();
                        break;
                }
                // Input is polled on every pass, but handleInput acts only in state 2. Any
                // exception ends the loop silently.
                handleInput();
            }
        } catch (Exception e) {
        }
    }

    private void loadLayers() {
        controller.board.addLayersTo(layers);
    }

    private void addItemSprite() {
        // The bonus is inserted at index 0. Only the host gets the outbox, so only the host
        // broadcasts bonus packets.
        layers.insert(new Bonus(GameImages.getBonusImage(), 
                controller.isServer() ? controller.outbox : null), 0);
    }

    public final void keyPressed(int keyCode) {
        int state;
        if ((state = controller.state) == 2 || state == 6) {
            int gameKey;
            // -22 pauses and -21 exits; pointerPressed reuses these codes for taps on the HUD
            // labels.
            if ((gameKey = KeyMapper.mapGameKey(keyCode)) == -22) {
                controller.pauseAndSend();
            }
            if (gameKey == -21) {
                controller.exit(true);
            }
        }
    }

    private void updateCamera() {
        int mapWidth = Board.getPixelWidth();
        int mapHeight = Board.getPixelHeight();
        int scrollX;
        int scrollY;

        // No scrolling happens when the whole map fits in the view.
        if (viewWidth >= mapWidth && viewHeight >= mapHeight) {
            return;
        }

        if (player != null) {
            int[] pos;
            // The view is centred on the player and clamped: a 352-pixel map, 176-pixel view and
            // player x 300 give 212, clamped to 176.
            scrollX = (pos = player.getPosition())[0] - (viewWidth >> 1);
            scrollY = pos[1] - (viewHeight >> 1);
            if (scrollX < 0) {
                scrollX = 0;
            }
            if (scrollY < 0) {
                scrollY = 0;
            }
            if (scrollX + viewWidth > mapWidth) {
                scrollX = mapWidth - viewWidth;
            }
            if (scrollY + viewHeight > mapHeight) {
                scrollY = mapHeight - viewHeight;
            }
            // Negated so drawLayers can translate the world by these values.
            cameraX = -scrollX;
            cameraY = -scrollY;
            layers.setViewWindow(scrollX, scrollY, viewWidth, viewHeight);
            overlay.setViewWindow(scrollX, scrollY, viewWidth, viewHeight);
        }
    }

    private void drawLayers() {
        long currentTime = System.currentTimeMillis();
        boolean animate = currentTime - lastTick >= tickInterval;
        if (animate) {
            lastTick = currentTime;
        }

        graphics.translate(cameraX, cameraY);
        // The loop walks from the last sprite down to index 2 and treats only type-1 sprites as
        // tanks.
        for (int i = layers.lastSpriteIndex(); i > 1; i--) {
            GameSprite sprite;
            if ((sprite = (GameSprite)layers.getLayerAt(i)).isVisible() && sprite.getType() == 1) {
                if (animate) {
                    ((BaseTank) sprite).animate();
                }
                ((BaseTank) sprite).paintOverlay(graphics);
            }
        }
        graphics.translate(-cameraX, -cameraY);
    }

    public static boolean getShowStats() {
        return showStats;
    }

    private static void setShowStats(boolean value) {
        showStats = value;
    }

    public final void requestRepaint() {
        needsRefresh = true;
    }

    private void drawMenu() {
        int playerLevel = 0;
        if (player != null) {
            playerLevel = ((BaseTank) player).tier;
        }
        hud.drawLives(graphics, controller.getCurrentLives(), playerLevel);
        hud.drawScore(graphics, controller.getCurrentScore());
        hud.drawEnemyReserve(graphics, controller.getSpawnQueue(), controller.getEnemiesLeft());
    }

    public final void sizeChanged(int newWidth, int newHeight) {
        super.sizeChanged(newWidth, newHeight);
        sizeDirty = true;
    }

    public final void stopLoop() {
        running = false;
    }

    private void handleInput() {
        int keys = getKeyStates();
        byte input = 0;
        // Later checks override earlier ones, so fire beats right, right beats left, left beats
        // down, and down beats up.
        if (controller.state == 2 && !controller.timePaused) {
            if ((keys & 2) != 0) {
                input = up;
            }
            if ((keys & 64) != 0) {
                input = down;
            }
            if ((keys & 4) != 0) {
                input = left;
            }
            if ((keys & 32) != 0) {
                input = right;
            }
            if ((keys & 256) != 0) {
                input = fire;
            }
            // Up, left and down held together toggle the frame statistics, once a press
            if ((keys & (64 | 4 | 2)) == (64 | 4 | 2) && (lastKeys & (64 | 4 | 2)) != (64 | 4 | 2)) {
                setShowStats(!getShowStats());
            }
            lastKeys = keys;
            // A packet of type 52 carrying {playerId, 0, input} is sent only while a mapped key is
            // held.
            if (input > 0 && !controller.timePaused && controller.state != 8 && connection != null) {
                connection.send(new Packet((byte)52, 
                        new byte[] {(byte) playerId, (byte) 0, input}));
            }
            return;
        }
    }

    private void drawWaitScreen() {
        graphics.setColor(0xffffff);
        graphics.drawString("Chờ cho 2 người", viewWidth >> 1, viewHeight >> 1, 33);
        flushGraphics();
        try {
            Thread.sleep(frameDelay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void relayoutIfResized() {
        int state;
        // Relayout is deferred while the state is 7 or 1; sizeDirty stays set until an allowed
        // state.
        if (sizeDirty && (state = controller.state) != 7 && state != 1) {
            computeLayout();
            hud.drawLevel(graphics, controller.getStage());
            drawMenu();
            sizeDirty = false;
        }
    }

    public final void pointerPressed(int x, int y) {
        // Taps on the left and right HUD labels act as the exit and pause soft keys.
        if (hud.hitsLeftText(x, y)) {
            keyPressed(-21);
        } else if (hud.hitsRightText(x, y)) {
            keyPressed(-22);
        }
    }
}
