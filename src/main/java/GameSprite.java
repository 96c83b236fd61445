/*
 * Base for MIDP game sprites that adds a direction, a top-left position (posX, posY) and a leading
 * point (screenX, screenY) derived from them. updatePosition and getCorners both choose the edge
 * facing the current direction, and isOutOfBounds tests the leading point against the board size
 * minus margin. Each instance takes a fresh id from a static counter unless setSpriteId replaces
 * it.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class GameSprite extends Sprite {

    /**
     * One of 2, 4, 32 or 64. Any other value leaves updatePosition without effect and collapses
     * getCorners to a single point.
     */
    public int direction = 0x2;
    public int posX;
    public int posY;
    public int margin = 0;
    public Board playfield;
    public LayerStack container = null;
    public int frameWidth = 0;
    public int frameHeight = 0;
    public int halfWidth = 0;
    public int halfHeight = 0;
    public int screenX;
    public int screenY;
    public byte type;
    public long lastUpdateTime = GameEngine.getElapsedTime();
    public float animationSpeed = 0.012f;
    public float velocity = 0.0f;
    public Integer spriteId = null;
    public PacketQueue outbox = null;
    /**
     * Starts at 10 through the static block; nextId pre-increments, so the first automatic id is
     * 11.
     */
    private static int idCounter = 0;

    static {
        idCounter = 10;
    }

    private static Integer nextId() {
        ++idCounter;
        return new Integer(idCounter);
    }

    public GameSprite(Image image, int width, int height) {
        super(image, width, height);
        this.spriteId = GameSprite.nextId();
        this.frameWidth = width;
        this.frameHeight = height;
        // Half sizes round down: a 13-pixel frame gives 6.
        this.halfWidth = this.frameWidth >> 1;
        this.halfHeight = this.frameHeight >> 1;
    }

    public final void setSpriteId(int id) {
        this.spriteId = new Integer(id);
    }

    public void setContainer(LayerStack layer) {
        this.container = layer;
        return;
    }

    /**
     * Moves the leading point to the middle of the edge that faces direction: top for 2, left for
     * 4, right for 32 and bottom for 64.
     */
    public final void updatePosition() {
        switch (this.direction) {
            case 2: {
            this.screenX = this.posX + this.halfWidth;
                this.screenY = this.posY;
                return;
            }
            case 4: {
            this.screenX = this.posX;
                this.screenY = this.posY + this.halfHeight;
                return;
            }
            case 32: {
            this.screenX = this.posX + this.frameWidth;
                this.screenY = this.posY + this.halfHeight;
                return;
            }
            case 64: {
            this.screenX = this.posX + this.halfWidth;
                this.screenY = this.posY + this.frameHeight;
                return;
            }
            default: {
            return;
        }
        }
    }

    /**
     * Returns the two end points of the facing edge for a frame placed at startX, startY. For
     * direction 32 and a 16 by 16 frame at (0, 0), they are (16, 0) and (16, 16).
     */
    public final int[][] getCorners(int startX, int startY) {
        int order = startY;
        int x1 = startX;
        int x2 = startX;
        int y1 = startY;
        switch (this.direction) {
            case 2: {
            x2 += this.frameWidth;
                break;
            }
            case 4: {
            y1 += this.frameHeight;
                break;
            }
            case 32: {
            y1 += this.frameHeight;
                x2 += this.frameWidth;
                x1 += this.frameWidth;
                break;
            }
            case 64: {
            y1 += this.frameHeight;
                order += this.frameHeight;
                x2 += this.frameWidth;
                break;
            }
            default: {
            break;
        }
        }
        return new int[][]{
                {x1, order},
                {x2, y1}
        };
    }

    // false while the sprite is still inside the margin in its moving direction
    public final boolean isOutOfBounds() {
        boolean inBounds = true;
        // The result is therefore true once the leading point has passed the margin: with margin 0
        // and direction 2, screenY = -1 returns true.
        if (this.direction == 2 && this.screenY >= this.margin
                || this.direction == 64 && this.screenY < Board.getPixelHeight() - this.margin
                || this.direction == 4 && this.screenX >= this.margin
                || this.direction == 32 && this.screenX < Board.getPixelWidth() - this.margin) {
            inBounds = false;
        }
        return inBounds;
    }

    public abstract byte getType();

    public abstract void update();

    /**
     * Stamps the current engine time, the same source a new sprite's lastUpdateTime starts from.
     */
    public final void touch() {
        this.lastUpdateTime = GameEngine.getElapsedTime();
    }

    public final int[] getPosition() {
        return new int[]{this.posX, this.posY};
    }

    /**
     * Delegates to the board, so playfield must be set before this is called.
     */
    public final boolean collidesWithField() {
        return this.playfield.collidesWithWalls(this);
    }
}
