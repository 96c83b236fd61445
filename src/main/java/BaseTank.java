import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tank on the board: the player's Tank and the Enemy. Moves by the
 * elapsed time, faces one of the four directions (frames: a row per
 * class, two track frames per direction), explodes when destroyed and
 * tells the other player what it does (the 0x3N packets).
 */
public abstract class BaseTank extends GameSprite {

    /** Frames in a row of the tank image: 4 directions x 2 track frames. */
    private static final int FRAMES_PER_CLASS = 8;

    /**
     * Needed by sendState for event 6, which reads the player's lives from it; set it before that
     * event is sent.
     */
    public GameEngine engine = null;

    /** Tank class 0-3. */
    public int tier = 0;

    /** Shells of this tank still in flight. */
    public byte shellsInFlight = 0;

    public boolean dead = false;
    public boolean frozen = false;
    public boolean stopped = false;
    public boolean turning = false;
    public boolean respawnPending = false;

    /** 3 while exploding. */
    public int state = 0;

    /** The bonus on the board (layer 0). */
    public Bonus bonus = null;

    /**
     * Track frame, always 0 or 1, added to the frame index by showFrame; toggled only by animate.
     */
    private int track = 0;
    /**
     * Set when a step was taken or a remote position arrived; animate clears it after flipping the
     * track frame once.
     */
    private boolean moved = false;

    public BaseTank(Image image, int x, int y) {
        super(image, GameImages.getTileSize(), GameImages.getTileSize());
        placeAt(x, y);
    }

    public void setContainer(LayerStack layer) {
        super.setContainer(layer);
        // Layer 0 of the container must be the Bonus, or this cast throws.
        bonus = (Bonus) layer.getLayerAt(0);
    }

    public void setLevel(int lvl) {
        tier = lvl;
    }

    /** Shows the frame of the given number of classes up. */
    public final void upgrade(int classes) {
        // Each class owns one row of 8 frames, so upgrade(2) from frame 3 shows frame 19; a frame
        // past the image is ignored.
        int frame = getFrame() + classes * FRAMES_PER_CLASS;
        if (frame < getFrameSequenceLength()) {
            setFrame(frame);
        }
    }

    /**
     * Keeps posX/posY and the sprite position in step; move relies on posX/posY as the last
     * unblocked position.
     */
    public final void placeAt(int x, int y) {
        posX = x;
        posY = y;
        setPosition(x, y);
        updatePosition();
    }

    /** Faces the given direction. */
    public final void setDirectionFrame(int dir) {
        direction = dir;
        showFrame();
        updatePosition();
    }

    private void showFrame() {
        // Direction codes map to image columns: 4 to 1, 32 to 2, 64 to 3, and any other code (2
        // included) to 0.
        int side;
        switch (direction) {
            case 4: side = 1; break;
            case 32: side = 2; break;
            case 64: side = 3; break;
            default: side = 0; break;
        }
        // For example, class 1 facing 32 on track 1 gives 1 * 8 + 2 * 2 + 1 = 13.
        int frame = tier * FRAMES_PER_CLASS + side * 2 + track;
        if (frame < getFrameSequenceLength()) {
            setFrame(frame);
        }
    }

    /**
     * Moves one step in the given direction, as far as the time since the
     * last update allows. Walls, water, other tanks and the board edge stop
     * it (stopped is set); turning aligns it to the half-cell grid first.
     */
    public final void move(int dir) {
        // On a turn, the coordinate across the new heading snaps to the nearest multiple of
        // halfCell, so a tank can enter gaps. With halfCell 8, posX 13 becomes (13 + 4) / 8 * 8 =
        // 16.
        if (dir != direction) {
            int half = Board.halfCell;
            if (dir == 2 || dir == 64) {
                posX = (posX + (half >> 1)) / half * half;
            } else {
                posY = (posY + (half >> 1)) / half * half;
            }
            // Drops the leftover fraction so the new heading starts with no carried-over distance.
            velocity = 0.0f;
            setDirectionFrame(dir);
        }
        int dx = (dir == 32) ? 1 : (dir == 4) ? -1 : 0;
        int dy = (dir == 64) ? 1 : (dir == 2) ? -1 : 0;
        // velocity holds fractional pixels: elapsed milliseconds times animationSpeed are added,
        // the whole part is walked and the remainder kept. 0.3 + 40 * 0.05 = 2.3 walks 2 pixels
        // and keeps 0.3.
        velocity += (float) (GameEngine.getElapsedTime() - lastUpdateTime) * animationSpeed;
        int steps = (int) velocity;
        velocity -= steps;
        stopped = false;
        // One pixel per iteration, so the tank stops right at the first blocked pixel and cannot
        // pass through a thin wall on a long frame.
        for (int i = 0; i < steps; i++) {
            int x = posX + dx;
            int y = posY + dy;
            if (x < 0 || y < 0 || x > Board.getPixelWidth() - frameWidth
                    || y > Board.getPixelHeight() - frameHeight || isBlockedAt(x, y)) {
                stopped = true;
                break;
            }
            posX = x;
            posY = y;
            moved = true;
        }
        // isBlockedAt leaves the sprite at the last probed position; this puts it back at the
        // accepted one.
        setPosition(posX, posY);
        updatePosition();
        // Sent on every call, even when no step was taken.
        sendState(2);
    }

    /**
     * Moves the sprite to (x, y) for the field and water tests; the caller must restore the
     * position afterwards.
     */
    private boolean isBlockedAt(int x, int y) {
        setPosition(x, y);
        if (collidesWithField() || playfield.collidesWithWater(this)) {
            return true;
        }
        // Checks layers from the top down to index 2; layers 0 and 1 never block.
        for (int i = container.lastSpriteIndex(); i > 1; i--) {
            GameSprite other = (GameSprite) container.getLayerAt(i);
            // A tank already overlapping another is not blocked by it, so the two can drive apart.
            if (other != this && other.getType() == 1 && other.isVisible()
                    && overlaps(other, x, y) && !overlaps(other, posX, posY)) {
                return true;
            }
        }
        return false;
    }

    private boolean overlaps(GameSprite other, int x, int y) {
        // Half-open rectangles: sprites that only touch edges do not overlap.
        return x < other.getX() + other.getWidth() && other.getX() < x + frameWidth
                && y < other.getY() + other.getHeight() && other.getY() < y + frameHeight;
    }

    public final void setState(int newState) {
        state = newState;
        sendState(newState);
    }

    /** Takes the position and direction the other player sent. */
    public final void setState(int x, int y, int dir) {
        // Remote update: nothing is sent back, and moved is set so the tracks still animate.
        placeAt(x, y);
        setDirectionFrame(dir);
        moved = true;
    }

    /**
     * Sends the state to the other player: 1 = came in (position,
     * direction, class, side), 2 = moved, 3 = destroyed, 6 = class and lives.
     */
    public void sendState(int event) {
        // Without an outbox nothing is sent.
        if (outbox == null) {
            return;
        }
        int id = spriteId.intValue();
        byte[] data;
        // Payload: bytes 0-1 sprite id, little-endian. Events 1 and 2 add x (2-3) and y (4-5),
        // also little-endian, and direction (6); event 1 adds class (7) and type (8). Event 6 adds
        // class and lives. x = 300 is sent as 0x2C, 0x01.
        switch (event) {
            case 1:
            case 2:
                data = new byte[(event == 1) ? 9 : 7];
                data[2] = (byte) (posX & 0xff);
                data[3] = (byte) ((posX >> 8) & 0xff);
                data[4] = (byte) (posY & 0xff);
                data[5] = (byte) ((posY >> 8) & 0xff);
                data[6] = (byte) direction;
                if (event == 1) {
                    data[7] = (byte) tier;
                    data[8] = type;
                }
                break;
            case 6:
                data = new byte[4];
                data[2] = (byte) tier;
                data[3] = (byte) engine.getPlayerLives(id);
                break;
            default:
                data = new byte[2];
                break;
        }
        data[0] = (byte) (id & 0xff);
        data[1] = (byte) ((id >> 8) & 0xff);
        // Packet type is 0x30 plus the event, for example 0x32 for a move.
        outbox.send(new Packet((byte) (0x30 | event), data));
    }

    /** Hit by a shell. */
    public final void update() {
        onHit();
    }

    public void onHit() {
        onDestroyed();
    }

    public void onDestroyed() {
        destroy();
    }

    public final void destroy() {
        // Flags are set before the event is sent and the explosion effect starts at the tank's
        // position.
        dead = true;
        respawnPending = true;
        setState(3);
        new AnimatedEffect(this, 1, posX, posY);
    }

    /** Turns the tracks while the tank moves. */
    public void animate() {
        // The track frame flips at most once per call, however many pixels were walked.
        if (moved) {
            moved = false;
            track ^= 1;
        }
        showFrame();
    }

    public final byte getType() {
        // Type 1 is what isBlockedAt uses to recognize tanks.
        return 1;
    }

    public void paintOverlay(Graphics g) {
    }
}
