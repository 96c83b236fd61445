/*
 * A bonus pickup sprite stays hidden until it is placed, then blinks between its kind's frame and
 * a blank frame. The host calls randomize to pick a kind and position and reports them as a
 * packet. A peer applies received values through setState. hide reports removal the same way.
 * Packets go out only when a queue was given to the constructor.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Bonus extends Sprite {

    private long lastFrameTime = 0;

    public int kind = 6;
    private int posX = 0;
    private int posY = 0;
    public Random random;
    public PacketQueue connection = null;

    public Bonus(Image image, PacketQueue connection) {
        super(image, GameImages.getTileSize(), GameImages.getTileSize());
        // Frames 0 to 5 are the six kinds, and frame 6 is the blank frame that the blink
        // alternates with.
        setFrameSequence(new int[] {0, 1, 2, 3, 4, 5, 6});
        setFrame(6);
        setVisible(false);
        random = new Random();
        this.connection = connection;
    }

    public final void randomize() {
        kind = random.nextInt(6);
        // The range keeps the whole tile inside the board: with a 176-pixel-wide board and
        // 16-pixel tiles, x falls in 0..159.
        posX = random.nextInt(Board.getPixelWidth() - GameImages.getTileSize());
        posY = random.nextInt(Board.getPixelHeight() - GameImages.getTileSize());
        show();
        sendCommand(1);
    }

    public final void setState(int kind, int posX, int posY) {
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        show();
    }

    private void show() {
        setFrame(kind);
        setPosition(posX, posY);
        setVisible(true);
        // Restarting the timer here means the first blink comes a full interval after the bonus
        // appears.
        lastFrameTime = GameEngine.getElapsedTime();
    }

    public final void animate() {
        long currentTime;
        // The frame toggles at most once per call, and only after more than 250 ms have passed
        // since the last toggle.
        if (isVisible() && (currentTime = GameEngine.getElapsedTime()) - lastFrameTime > 250L) {
            lastFrameTime = currentTime;
            if (getFrame() == 6) {
                setFrame(kind);
            } else {
                setFrame(6);
            }
        }
    }

    public final void hide() {
        setVisible(false);
        sendCommand(3);
    }

    public final synchronized void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    private void sendCommand(int command) {
        if (connection != null) {
            byte[] payload = null;
            switch (command) {
                case 1:
                    (payload = new byte[5])[0] = (byte)(posX & 0xff);
                    payload[1] = (byte)((posX >> 8) & 0xff);
                    payload[2] = (byte)(posY & 0xff);
                    payload[3] = (byte)((posY >> 8) & 0xff);
                    payload[4] = (byte)(kind & 0xff);
                    break;
                case 3:
                    payload = new byte[0];
                    break;
            }
            connection.send(new Packet((byte)(80 | command), payload));
        }
    }
}
