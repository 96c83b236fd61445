/*
 * Projectile sprite for a tank shell. The firing constructor takes the outbox, layer container,
 * side type and playfield from the shooter, appends itself and announces itself with packet type
 * 64 OR 1. The coordinate constructor has no shooter, container or outbox. advance turns elapsed
 * time into whole-pixel steps. setPosition then checks the shell, in order, against the playfield
 * bounds, the terrain cells and other sprites. update ends the shell: it sends packet 3, hides it,
 * frees the shooter's shell slot and starts an explosion.
 */
import javax.microedition.lcdui.Image;

public final class Shell extends GameSprite {

    /**
     * Unit step per pixel moved, from the direction code: 32 is +x, 2 is -y, 4 is -x and 64 is +y.
     */
    private int dirX = 0;
    private int dirY = 0;

    /** The tank that fired this shell (or null). */
    private BaseTank shooter = null;

    public boolean breaksSteel = false;

    private static int spriteWidth  = 0;
    private static int spriteHeight = 0;

    static {
        Image img;
        spriteWidth  = (img = GameImages.getShellImage()).getWidth();
        spriteHeight = img.getHeight();
    }

    public Shell(BaseTank block) {
        super(GameImages.getShellImage(), spriteWidth, spriteHeight);
        // Pixels per millisecond: a 14 ms gap adds about 1.008 to velocity, which gives one step.
        this.animationSpeed = 0.072F;
        this.direction = 2;
        super.outbox = block.outbox;
        this.shooter = block;
        this.container = block.container;
        this.type = ((GameSprite) block).type;
        this.playfield = block.playfield;
        // Starts 2 pixels up and left of the shooter's screen point.
        this.posX = block.screenX - 2;
        this.posY = block.screenY - 2;
        this.setRotation(block.direction);
        this.dirX = 0;
        this.dirY = 0;
        switch (block.direction) {
            case 32: this.dirX =  1; break;
            case  2: this.dirY = -1; break;
            case  4: this.dirX = -1; break;
            case 64: this.dirY =  1; break;
        }
        this.updatePosition();
        super.setPosition(this.posX, this.posY);
        this.container.append(this);
        this.sendPacket(1);
        // Effect type 2 is the directional flash, placed by the direction constructor of
        // AnimatedEffect.
        new AnimatedEffect(2, this.screenX, this.screenY, block.direction);
    }

    public Shell(int x, int y, int rotation) {
        super(GameImages.getShellImage(), spriteWidth, spriteHeight);
        this.posX = x;
        this.posY = y;
        this.setRotation(rotation);
        this.dirX = 0;
        this.dirY = 0;
        switch (rotation) {
            case 32: this.dirX =  1; break;
            case  2: this.dirY = -1; break;
            case  4: this.dirX = -1; break;
            case 64: this.dirY =  1; break;
        }
        this.updatePosition();
        super.setPosition(this.posX, this.posY);
        new AnimatedEffect(2, this.screenX, this.screenY, rotation);
    }

    public final void setPosition(int x, int y) {
        // Shells built from coordinates also have no shooter, so they move here without collision
        // tests or packets.
        if (this.shooter == null) { // MicroEmulator's Layer() calls it before this shell is built
            super.setPosition(x, y);
            return;
        }
        super.setPosition(x, y);
        this.sendPacket(2);
        if (this.isOutOfBounds()) {
            // The direction is reversed before update, so the explosion, offset along the
            // direction, lands back inside the field.
            int sx = -this.dirX;
            int sy = -this.dirY;
            this.dirX = sx;
            this.dirY = sy;
            this.update();
        } else if (this.bumpTerrain(x, y) || this.collideWithLayers()) {
            this.update();
        } else {
            // Stored positions change only on a free move. After a hit they keep the last free
            // position.
            this.posX   = x;
            this.posY   = y;
            this.screenX = x;
            this.screenY = y;
        }
    }

    private boolean collideWithLayers() {
        // Scans from the top sprite down to index 2, skipping the two lowest layers. It stops at
        // the first sprite touched, other than this shell and its shooter.
        for (int i = this.container.lastSpriteIndex(); i > 1; i--) {
            GameSprite sprite = (GameSprite) this.container.getLayerAt(i);
            if (this.collidesWith(sprite, false)
                    && sprite != this
                    && this.shooter != sprite) {
                // Two shells that meet both end.
                if (sprite.getType() == 2) {
                    sprite.update();
                    return true;
                }
                // Types of opposite sign give a negative product and count as a hit. A type-1
                // target of the same side is stunned instead. Any other contact still stops the
                // shell.
                if ((sprite.type * super.type) < 0) {
                    this.hitSprite(sprite);
                    sprite.update();
                } else if (sprite.type == 1) {
                    ((Tank) sprite).stun();
                }
                return true;
            }
        }
        return false;
    }

    private boolean bumpTerrain(int x, int y) {
        // getCellAt takes pixel positions, while setCellAt takes cell indices, hence the division
        // by Board.halfCell. Both leading corners are processed, so one shell can change two
        // cells. Cells 1 to 10 are changed through Board.tileAfterHit. A base hit returns at once.
        boolean removed = false;
        if (this.collidesWithField()) {
            int[][] corners = this.getCorners(x, y);
            for (int k = 0; k < 2; k++) {
                int val = this.playfield.getCellAt(corners[k][0], corners[k][1]);
                if (val > 0 && val <= 10) {
                    this.playfield.setCellAt(corners[k][0] / Board.halfCell,
                            corners[k][1] / Board.halfCell,
                            Board.tileAfterHit(this.direction, val, this.breaksSteel));
                    removed = true;
                } else if (this.playfield.hitBase(val)) {
                    return true;
                }
            }
        }
        return removed;
    }

    public final void advance() {
        // The fractional part of velocity carries over, so slow frames still add up to whole
        // pixels.
        long elapsed = GameEngine.getElapsedTime() - this.lastUpdateTime;
        this.velocity += (float) elapsed * this.animationSpeed;
        int steps = (int) Math.floor(this.velocity);
        this.setPosition(this.posX + this.dirX * steps, this.posY + this.dirY * steps);
        this.velocity -= (float) steps;
        this.touch();
    }

    public final byte getType() {
        return 2;
    }

    private void setRotation(int bullet) {
        // Uses the Sprite transforms: 5 rotates 90 degrees, 6 rotates 270 degrees and 3 rotates
        // 180 degrees. The up direction keeps the image as drawn.
        int rot = 0;
        this.direction = bullet;
        switch (this.direction) {
            case 32: rot = 5; break;
            case  4: rot = 6; break;
            case 64: rot = 3; break;
        }
        this.setTransform(rot);
    }

    public final void update() {
        this.sendPacket(3);
        this.setVisible(false);
        // Frees the shooter's slot so it can fire again.
        this.shooter.shellsInFlight--;
        new AnimatedEffect(0, this.screenX + this.dirX * (Board.halfCell >> 1),
                this.screenY + this.dirY * (Board.halfCell >> 1));
    }

    public final void vanishAt(int x, int y) {
        this.setVisible(false);
        new AnimatedEffect(0, this.screenX + x * (Board.halfCell >> 1),
                this.screenY + y * (Board.halfCell >> 1));
    }

    /**
     * The first two payload bytes are the sprite id, low byte first. Coordinates follow as low
     * byte and then bits 8 to 15. The packet type is 64 OR the subtype.
     */
    private void sendPacket(int subtype) {
        if (this.outbox != null) {
            byte[] data = null;
            int id = super.spriteId;
            switch (subtype) {
                case 1:
                    data = new byte[7];
                    data[2] = (byte) (this.posX & 255);
                    data[3] = (byte) (this.posX >> 8);
                    data[4] = (byte) (this.posY & 255);
                    data[5] = (byte) (this.posY >> 8);
                    data[6] = (byte) (this.direction & 255);
                    break;
                case 2:
                    data = new byte[6];
                    data[2] = (byte) (this.posX & 255);
                    data[3] = (byte) (this.posX >> 8);
                    data[4] = (byte) (this.posY & 255);
                    data[5] = (byte) (this.posY >> 8);
                    break;
                case 3:
                    data = new byte[4];
                    data[2] = (byte) this.dirX;
                    data[3] = (byte) this.dirY;
                    break;
            }
            data[0] = (byte) (id & 255);
            data[1] = (byte) (id >> 8 & 255);
            this.outbox.send(new Packet((byte)(64 | subtype), data));
        }
    }

    public final void moveTo(int x, int y) {
        // Places the shell without collision tests or packets.
        super.setPosition(x, y);
        this.posX   = x;
        this.posY   = y;
        this.screenX = x;
        this.screenY = y;
    }

    private void hitSprite(GameSprite sprite) {
        // Only a shell of type 1 reports a hit. The shooter is treated as a Tank and the target as
        // an Enemy.
        if (this.type == 1) {
            ((Tank) this.shooter).handleEvent((Enemy) sprite);
        }
    }
}
