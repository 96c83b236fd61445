/*
 * A one-shot sprite animation that plays a frame strip chosen by effect type and appends itself to
 * the shared GameScreen overlay as soon as it is built. The owner calls advanceFrame repeatedly,
 * and it steps one frame each time the type's delay has passed on the pause-adjusted GameEngine
 * clock. After the last frame it hides itself. When built with a tank or a board, it then hides
 * that tank or has that board show its wrecked base. The direction constructor also rotates the
 * strip and offsets it from the given point.
 */
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedEffect extends Sprite {

    /**
     * Milliseconds between frames, indexed by effect type, so the type must be 0 to 3 or this
     * lookup throws.
     */
    private final long[] frameDurations = new long[]{25, 100, 20, 50};
    private long frameDelay = 0L;
    private BaseTank ownerBlock = null;
    private Board ownerBoard = null;
    /**
     * Set at construction, so the first frame stays up for a full delay before the first step.
     */
    private long lastFrameTime = GameEngine.getElapsedTime();

    public AnimatedEffect(int effectType, int startX, int startY) {
        super(GameImages.getExplosionImages()[effectType], GameImages.getEffectFrameWidths()[effectType],
                GameImages.getEffectFrameHeights()[effectType]);
        this.frameDelay = this.frameDurations[effectType];
        switch (effectType) {
            case 0:
                // Type 0 is centred on the point: a 16x16 frame at (100, 50) gets its top-left at
                // (92, 42). Type 2 is left unplaced here.
                this.setPosition(startX - (GameImages.getEffectFrameWidths()[effectType] >> 1),
                        startY - (GameImages.getEffectFrameHeights()[effectType] >> 1));
                break;
            case 1:
            case 3:
                this.setPosition(startX, startY);
                break;
        }
        GameScreen.overlay.append(this);
    }

    public AnimatedEffect(BaseTank block, int effectType, int startX, int startY) {
        this(effectType, startX, startY);
        this.ownerBlock = block;
    }

    public AnimatedEffect(int effectType, int startX, int startY, int direction) {
        this(effectType, startX, startY);
        int col = 0;
        switch (direction) {
            case 2:
                startY -= GameImages.getEffectFrameHeights()[effectType];
                startX -= GameImages.getEffectFrameWidths()[effectType] >> 1;
                break;
            case 4:
                col = 6;
                // Rotating by 270 swaps the frame's axes, so the frame height is the horizontal
                // extent here.
                startX -= GameImages.getEffectFrameHeights()[effectType];
                startY -= GameImages.getEffectFrameWidths()[effectType] >> 1;
                break;
            case 32:
                col = 5;
                startY -= GameImages.getEffectFrameWidths()[effectType] >> 1;
                break;
            case 64:
                col = 3;
                startX -= GameImages.getEffectFrameWidths()[effectType] >> 1;
                break;
        }
        // The transform is set before the final setPosition, because changing a Sprite transform
        // can move it to keep its reference pixel fixed.
        this.setTransform(col);
        this.setPosition(startX, startY);
    }

    public AnimatedEffect(Board board, int effectType, int startX, int startY) {
        this(effectType, startX, startY);
        this.ownerBoard = board;
    }

    public final void advanceFrame() {
        long time;
        if ((time = GameEngine.getElapsedTime()) - this.lastFrameTime > this.frameDelay) {
            if (this.getFrame() + 1 < this.getFrameSequenceLength()) {
                this.nextFrame();
                this.lastFrameTime = time;
            } else {
                this.setVisible(false);
                if (this.ownerBlock != null) {
                    this.ownerBlock.setVisible(false);
                }
                if (this.ownerBoard != null) {
                    this.ownerBoard.showWreckedBase();
                }
            }
        }
    }
}
