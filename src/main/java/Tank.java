/*
 * Player tank. Each frame update() expires timed effects, applies input as movement or firing, and
 * picks up bonuses, while animate() and paintOverlay() draw the shield and stun markers over it.
 * Timed power-ups mix per-tank state (shield, stun, shot timing) with static state shared by every
 * tank (base walls and enemy freeze), so whichever tank updates first ends a shared effect. Shield
 * and stun changes go out as three-byte packets through the engine's outbox when one is set; other
 * tracks go to the base class. Scores and lives are reported to the engine by sprite id.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Tank extends BaseTank {

    /**
     * Both sizes must be declared before the static block below, which reads them when filling
     * slotOffsets.
     */
    private static int smallSize = 4 * GameImages.getTileSize();
    private static int bigSize = 12 * GameImages.getTileSize();
    /**
     * Durations in milliseconds for the shield, base walls and enemy freeze, indexed like
     * activeEffects. The shield entry starts as the spawn shield time and is replaced by
     * rearmDelay once that first shield expires.
     */
    private long[] cooldowns = new long[]{5000L, 20000L, 10000L};
    private long rearmDelay = 10000L;
    private long stunDuration = 7000L;
    private final float[] shellSpeeds = new float[]{0.072F, 0.107999995F, 0.107999995F, 0.107999995F};
    private long fireInterval = 300L;
    /**
     * Shells allowed in flight for tiers 0 to 3; setLevel indexes this array, so a level outside
     * 0..3 throws.
     */
    private final int[] maxShellsByTier = new int[]{ 1, 1, 2, 2};
    /**
     * Static and shared by all tanks. Only indexes 1 and 2 are timed, because the shield is
     * tracked per tank by helmetOn.
     */
    private static boolean[] activeEffects = new boolean[]{false,false,false};
    public boolean helmetOn = false;
    public static boolean enemiesFrozen = false;
    private long helmetStart;
    private int maxShells = 1;
    private long lastShotTime;
    public boolean stunned;

    private static Sprite helmetSprite = null;
    private static Sprite stunSprite = null;
    private static long[] effectStartTimes = new long[]{ 0L, 0L,0L };

    private long stunStart = 0L;
    private Image ownerIcon;
    public static int frontIndex = 0;
    public static int backIndex = 1;

    /**
     * Spawn coordinates per spawn index; with a 16-pixel tile, index 0 starts at (64, 192) and
     * index 1 at (128, 192).
     */
    private static int[][] slotOffsets = new int[][]{
        {0, 0},
        {0,0}
    };

    static {
        helmetSprite = new Sprite(GameImages.getPowerShieldImage(),
                GameImages.getTileSize() + 2, GameImages.getTileSize() + 2);

        Image image = GameImages.getTimerImage();
        stunSprite = new Sprite(image, image.getHeight(), image.getHeight());
        
        slotOffsets[frontIndex][0] = smallSize;
        slotOffsets[frontIndex][1] = bigSize;
        slotOffsets[backIndex][0] = 8 * GameImages.getTileSize();
        slotOffsets[backIndex][1] = bigSize;
    }

    /**
     * Spawns a tank at its slot with a fresh shield, announces it with state 1 and appends it to
     * the engine's layers. The owner icon is kept only in multiplayer.
     */
    public Tank(GameEngine engine1, Image source, int spawnIndex, int tier) {
        super(source,
                slotOffsets[spawnIndex][0], slotOffsets[spawnIndex][1]);
        
        this.lastShotTime = 0L;

        engine = engine1;
        playfield = engine1.board;
        setContainer(engine1.layers);

        enemiesFrozen = false;
        stunned = false;
        this.stunStart = 0L;
        setLevel(tier);
        direction = 2;
        animationSpeed = 0.036F;
        updatePosition();
        type = 1;

        helmetOn = true;
        this.helmetStart = GameEngine.getElapsedTime();
        setSpriteId(spawnIndex);
        outbox = engine1.outbox;
        
        sendState(1);
        container.append(this);
        if (engine.multiplayer) {
            ownerIcon = GameImages.getLevelNumberImage(spawnIndex);
        } else {
            ownerIcon = null;
        }
    }

    /**
     * Builds a tank at the given coordinates; this constructor sets no board, layers or outbox
     * itself and sends no state.
     */
    public Tank(GameEngine gameEngine, int iconIndex, int x, int y, byte level) {

        super(GameImages.getPlayerTankImage(),
                x, y);
        engine = gameEngine;
        setLevel(level);
        direction = 2;
        setDirectionFrame(2);
        stunned = false;
        ownerIcon = GameImages.getLevelNumberImage(iconIndex);
    }

    public final void update(byte input) {
        int dir = 0;

        if (dead) {
            return;
        }
        frozen = false;
        
        // Starts at 1 because shield timing is handled per tank below.
        for (int i = 1; i < activeEffects.length; i++) {
            if (!activeEffects[i]) continue;
            
            if ((GameEngine.getElapsedTime() - effectStartTimes[i]) > cooldowns[i]) {
                activeEffects[i] = false;
                switch (i) {
                    case 1:
                        playfield.setBaseWalls(false);
                        break;
                    case 2:
                        enemiesFrozen = false;
                        break;
                }
            }
        }
        // The spawn shield lasts 5000 ms. After it ends, cooldowns[0] becomes 10000, so later
        // shield bonuses last 10 seconds.
        if (helmetOn && GameEngine.getElapsedTime() - helmetStart > cooldowns[0]) {
            helmetOn = false;
            cooldowns[0] = rearmDelay;
            sendState(5);
        }
        // While stunned, the tank neither moves, collects bonuses nor fires; the stun ends after
        // stunDuration, 7000 ms.
        if (stunned) {
            if (GameEngine.getElapsedTime() - stunStart > stunDuration) {
                stunned = false;
                sendState(7);
            }
            return;
        }
        // Each input maps to the direction code move() expects; any other input leaves dir at 0
        // and skips the move.
        if (input == GameScreen.up) {
            dir = 2;
        }
        if (input == GameScreen.down) {
            dir = 64;
        }
        if (input == GameScreen.left) {
            dir = 4;
        }
        if (input == GameScreen.right) {
            dir = 32;
        }
        if (dir > 0) {
            move(dir);
        }
        touch();
        collectBonus();
        // Firing is limited both by the tier's shells in flight and by fireInterval. lastShotTime
        // is stamped only when the first shell of a volley leaves, so at tier 2 a second shell
        // needs 300 ms after the first.
        if (input == GameScreen.fire && shellsInFlight < maxShells) {
            if (GameEngine.getElapsedTime() - lastShotTime < fireInterval) {
                return;
            }
            Shell bullet = new Shell(this);
            ++shellsInFlight;
            if (tier == 3) {
                bullet.breaksSteel = true;
            }
            bullet.animationSpeed = shellSpeeds[tier];
            if (shellsInFlight == 1) {
                lastShotTime = GameEngine.getElapsedTime();
            }
        }
    }

    public final void onDestroyed() {
        int id;

        // No damage is taken while the stats screen is shown, and a shielded or already-dead tank
        // ignores hits. Otherwise the player loses a life and drops back to class 0.
        if (GameScreen.getShowStats()) {
            return;
        }
        if (!dead && !helmetOn) {
            super.onDestroyed();
            id = spriteId.intValue();
            engine.losePlayerLife(id);
            engine.setPlayerTankClass(id, 0);
            engine.refreshView();
        }
    }

    public final void collectBonus() {
        int id;

        if (!bonus.isVisible()) {
            return;
        }
        if (!collidesWith(bonus, false)) {
            return;
        }
        id = spriteId.intValue();
        // Kinds 0 to 5 give a shield, base walls, enemy freeze, grenade, extra life and tier
        // upgrade. Any pickup also reports (4, 500) to the engine and hides the bonus.
        switch (bonus.kind) {
            case 0:
                helmetOn = true;
                this.helmetStart = GameEngine.getElapsedTime();
                sendState(5);
                break;
            case 1:
                activeEffects[1] = true;
                effectStartTimes[1] = GameEngine.getElapsedTime();
                playfield.setBaseWalls(true);
                break;
            case 2:
                activeEffects[2] = true;
                effectStartTimes[2] = GameEngine.getElapsedTime();
                enemiesFrozen = true;
                break;
            case 3:
                GameLoop.setGrenade(true);
                break;
            case 4:
                engine.addPlayerLife(id);
                sendState(6);
                break;
            case 5:
                // Upgrades stop at tier 3, the top index of maxShellsByTier and shellSpeeds.
                if (tier < 3) {
                    int level = tier + 1;
                    setLevel(level);
                    engine.setPlayerTankClass(id, level);
                    upgrade(1);
                    sendState(6);
                }
                break;
        }
        reportStatus(4, 500);
        bonus.hide();
    }

    public final void setLevel(int lvl) {
        super.setLevel(lvl);
        maxShells = maxShellsByTier[lvl];
    }

    public final void animate() {
        super.animate();

        if (helmetOn) {
            helmetSprite.nextFrame();
        }
        if (stunned) {
            stunSprite.nextFrame();
        }
    }

    public final void paintOverlay(Graphics g) {
        int x, y;

        // The shield sprite is two pixels wider than a tile, so it is placed one pixel up and left
        // to frame the tank; neither marker is drawn in state 3.
        if (helmetOn && state != 3) {

            x = posX - 1;
            y = posY - 1;
            helmetSprite.setPosition(x, y);
            helmetSprite.paint(g);
        }
        if (stunned && state != 3) {

            stunSprite.setPosition(posX, posY);
            stunSprite.paint(g);
        }
        if (engine.multiplayer && ownerIcon != null) {
            // Anchored by its bottom-right corner at the tank's right edge, two pixels below the
            // tank's bottom.
            g.drawImage(ownerIcon, posX + frameWidth, posY + frameHeight + 2, Graphics.BOTTOM | Graphics.RIGHT);
        }

    } //end of function paintOverlay

    public final void sendState(int track) {

        int id;
        byte[] data;
        if (outbox != null) {
            id = spriteId.intValue();
            data = new byte[3]; //ID + state flag

            switch (track) {
                case 5:

                    // The sprite id goes out low byte first: id 258 gives bytes 2 and 1, followed
                    // by the flag byte 1 or 0.
                    data[0] = (byte) (id & 0xff);
                    data[1] = (byte) ((id >> 8) & 0xff);
                    data[2] = (byte) (helmetOn ? 1 : 0);
                    outbox.send(new Packet((byte) 53, data));
                    return;
                case 7:
                    data[0] = (byte) (id & 0xff);
                    data[1] = (byte) ((id >> 8) & 0xff);
                    data[2] = (byte) (stunned ? 1 : 0);
                    outbox.send(new Packet((byte) 55, data));
                    return;
                // Other tracks are sent by the base class, and only when an outbox exists.
                default:
                    super.sendState(track);
                    break;
            }
        }
    }

    /**
     * Scores a hit only once the enemy is dying, passing its tier and value to the engine.
     */
    public final void handleEvent(Enemy target) {

        if (target.isDying()) {
            reportStatus(target.tier, target.getValue());
        }
    } //of function handleEvent

    private void reportStatus(int kPlayer, int multiplier) {

        engine.updatePlayer(spriteId.intValue(), kPlayer, multiplier);
    }

    /**
     * A shield blocks stunning, and an ongoing stun is not restarted, so repeated hits do not
     * extend it.
     */
    public final void stun() {
        if (!stunned && !helmetOn) {
            stunned = true;
            this.stunStart = GameEngine.getElapsedTime();
            sendState(7);
        }
    }
}
