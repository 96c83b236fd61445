/*
 * Controls a computer tank built on BaseTank. The constructor takes its tier from the low nibble
 * of the flags, gives tier 3 extra hit points, sets the speed and bonus-carrier flag, scales its
 * aggression by stage, and appends it to the layer container. Each updateMovement call may turn
 * the tank relative to its heading, sometimes aiming toward the point Board.getOrigin returns. It
 * fires only when none of its shells is in flight. onHit counts hit points down, and a carrier
 * releases the bonus when it is hit.
 */
import java.util.Random;

public final class Enemy extends BaseTank {

    /**
     * Rows are passed as the second and third BaseTank constructor arguments. Only column 0 of
     * rows 1 and 2 is filled, so with 16-pixel tiles they are 96 and 192 and everything else stays
     * 0.
     */
    private static int[][] sizes = new int[3][2];
    /**
     * Points per kill indexed by tier; ResultForm divides per-tier scores by these values to get
     * kill counts.
     */
    public static final int[] unitValues = new int[] {100, 200, 300, 400};

    private int fireChance = 5;
    private int smartChance = 35;
    private final float[] speeds = new float[] {0.036F, 0.060000002F, 0.036F, 0.024F};
    /**
     * -1 means no choice yet; 0 and 1 select the two rotation tables in updateMovement.
     */
    private int turnChoice = -1;
    private int fireTimer = 0;
    private boolean hasEffect = false;
    private byte hitPoints = 1;
    
    public static Random random = new Random();
    private int moveTimer = 0;

    static {
        sizes[1][0] = 6 * GameImages.getTileSize();
        sizes[2][0] = 12 * GameImages.getTileSize();
    }

    public Enemy(GameEngine controller, int sizeIndex, byte flags) {
        super(GameImages.getEnemyTankImage(), sizes[sizeIndex][0], sizes[sizeIndex][1]);
        engine = controller;
        playfield = controller.board;
        // The low nibble is a 1-based level, so flags 0x13 give level 2 and, through bit 0x10, a
        // bonus carrier.
        setLevel((flags & 0xf) - 1);
        if (tier == 3) {
            hitPoints = 4;
        }
        animationSpeed = speeds[tier];

        if ((flags & 0x10) > 0) {
            hasEffect = true;
        }
        setContainer(controller.layers);

        type = -1;
        direction = 2;
        setDirectionFrame(64);
        applyStageDifficulty();
        outbox = controller.outbox;
        setState(1);
        container.append(this);
    }

    public Enemy(int x, int y, byte v) {
        super(GameImages.getEnemyTankImage(), x, y);
        setLevel(v);
        direction = 2;
        setDirectionFrame(64);
        placeAt(x, y);
    }

    public final void updateMovement() {
        int dir = direction;
        if (dead) {
            return;
        }

        int rand;
        // Each call has a 15% chance to pick a new turn choice and clear the turning and stopped
        // flags.
        if ((rand = random.nextInt(100)) < 15) {
            turnChoice = chooseDirection();
            turning = false;
            stopped = false;
        }

        // moveTimer grows by 50 per call, so a turn needs more than 20 calls since the last one.
        if (!stopped && !turning && moveTimer > 1000) {
            // The direction codes match the key bits used in GameScreen (2 up, 4 left, 32 right,
            // 64 down). Choice 0 rotates clockwise (up to right) and choice 1 counter-clockwise
            // (up to left).
            switch (turnChoice) {
                case 0:
                    switch (super.direction) {
                        case 2: dir = 32; break;
                        case 4: dir = 2; break;
                        case 32: dir = 64; break;
                        case 64: dir = 4; break;
                    }
                    break;
                case 1:
                    switch (super.direction) {
                        case 2: dir = 4; break;
                        case 4: dir = 64; break;
                        case 32: dir = 2; break;
                        case 64: dir = 32; break;
                    }
                    break;
                // With no choice yet, one is picked but the heading is kept. turning is still set
                // and the timer is reset.
                case -1:
                    turnChoice = chooseDirection();
                    break;
            }
            turning = true;
            moveTimer = 0;
        }

        move(dir);
        // If stopped is set after moving, the choice is cleared so a fresh one is drawn later.
        if (stopped) {
            turnChoice = -1;
        }
        fireTimer += 50;
        moveTimer += 50;

        // The enemy fires only with no shell of its own in flight: either after 5000 ms of calls
        // (100 calls) or by its fireChance percentage.
        if (shellsInFlight < 1 && (fireTimer > 5000 || random.nextInt(100) < fireChance)) {
            fireTimer = 0;
            new Shell(this);
            shellsInFlight++;
        }
    }

    public final void onHit() {
        // The tank is removed only when hit points reach zero. A carrier spawns its bonus on the
        // first hit even if that hit is not fatal.
        hitPoints--;
        if (hitPoints == 0) {
            super.onHit();
            GameLoop.onEnemyKilled();
        }
        if (hasEffect) {
            hasEffect = false;
            bonus.randomize();
        }
    }

    public final void setContainer(LayerStack layerset) {
        super.setContainer(layerset);
        if (hasEffect) {
            bonus.hide();
        }
    }

    public final void animate() {
        super.animate();
        // Bit 256 of the elapsed time flips every 256 ms, so the upgrade frame shows on alternate
        // 256 ms spans.
        if (hasEffect && (GameEngine.getElapsedTime() & 256) != 0) {
            upgrade(4); // the bonus tank flashes in its red frames
        }
    }

    private int chooseDirection() {
        int rand = 0;
        if (random.nextInt(100) < smartChance) {
            rand = chooseTowardTarget();
        } else {
            rand = random.nextInt(2);
        }
        return rand;
    }

    private int chooseTowardTarget() {
        int result = 0;
        int[] target;
        // Distances are measured from the target to points half a tank outside each edge. When
        // heading up (2) with the target nearer the left point, the result is 1, which rotates the
        // tank to the left.
        int left = Math.abs((target = Board.getOrigin())[0] - (posX - halfWidth));
        int right = Math.abs(target[0] - (posX + frameWidth + halfWidth));
        int top = Math.abs(target[1] - (posY - halfHeight));
        int bottom = Math.abs(target[1] - (posY + frameHeight + halfHeight));
        
        switch (super.direction) {
            case 2: if (left < right) result = 1; break;
            case 4: if (top > bottom) result = 1; break;
            case 32: if (top < bottom) result = 1; break;
            case 64: if (left > right) result = 1; break;
        }
        return result;
    }

    public final int getValue() {
        return unitValues[tier];
    }

    private void applyStageDifficulty() {
        byte s = engine.stage;
        // At stage 3, smartChance becomes 65 and fireChance becomes 8; both are capped at 100.
        smartChance += 10 * s;
        if (smartChance > 100) {
            smartChance = 100;
        }
        fireChance += s;
        if (fireChance > 100) {
            fireChance = 100;
        }
    }

    public final boolean isDying() {
        // True for a living enemy whose next hit will be fatal.
        if (!dead && hitPoints <= 1) {
            return true;
        }
        return false;
    }
}
