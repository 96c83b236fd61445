/*
 * Loads one image from a resource path and paints it centred at the top of the item. Its preferred
 * size is the full offered width and the image height, or 0 while no image is set.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item that shows one image, centred.
 */
public final class PictureItem extends UiComponent {

    private Image image = null;

    public final void setResource(String path) throws IOException {
        // If createImage throws IOException, the old image is kept and reset is not reached.
        image = Image.createImage(path);
        reset();
    }

    public final int[] computePreferredSize(StyleSpec style, int w, int h) {
        return new int[] {w, (null == image) ? 0 : image.getHeight()};
    }

    public final void paintBackground(Graphics g, StyleSpec style, int w, int h, boolean focused) {
    }

    public final void paintContent(Graphics g, StyleSpec style, int w, int h, boolean focused) {
        if (null != image) {
            // The HCENTER anchor at w >> 1 centres the image; for example, w = 176 puts its middle
            // at x = 88.
            g.drawImage(image, w >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
