/*
 * Abstract base for items shown in a screen list. paintAt saves the graphics state, translates and
 * clips to the item's box, paints the background unless transparent, paints the content, and
 * restores the state. The last painted box is remembered so refreshParent can repaint just that
 * region. Subclasses supply the painting and preferred size, and may react to show, hide, keys and
 * pointer events.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class UiComponent {

    public int alignment = Graphics.LEFT;
    public boolean visible;
    public BaseScreen parent;
    public int posX;
    public int posY;
    private int width;
    private int height;
    public boolean transparent = false;

    public final void paintAt(Graphics g, StyleSpec style, BaseScreen parent, 
            int x, int y, int w, int h, boolean focused) {
        // Invisible items neither paint nor update their recorded box.
        if (visible) {
            this.parent = parent;
            posX = x;
            posY = y;
            width = w;
            height = h;
            
            // The clip is saved before translating so it can be restored exactly. Subclasses draw
            // in local coordinates from 0,0 to w,h.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();

            g.translate(x, y);
            g.clipRect(0, 0, w, h);

            int oldColor = g.getColor();
            g.setColor(style.startColor);

            Font oldFont = g.getFont();
            g.setFont(style.font);

            int oldStroke = g.getStrokeStyle();
            g.setStrokeStyle(0);

            if (!transparent) {
                paintBackground(g, style, w, h, focused);
            }

            paintContent(g, style, w, h, focused);

            g.translate(-x, -y);
            g.setClip(clipX, clipY, clipW, clipH);
            g.setColor(oldColor);
            g.setFont(oldFont);
            g.setStrokeStyle(oldStroke);
        }
    }

    public abstract void paintBackground(Graphics g, StyleSpec style, int w, int h, boolean focused);

    public abstract void paintContent(Graphics g, StyleSpec style, int w, int h, boolean focused);

    public final int[] getPreferredSize(StyleSpec style, int w, int h) {
        int[] result;
        // A null result or one of another length throws a RuntimeException naming the subclass.
        if ((result = computePreferredSize(style, w, h)) != null && result.length == 2) {
            return result;
        }

        throw new RuntimeException(new StringBuffer().append(getClass().getName())
                .append(".computePreferredSize must return an array of length 2").toString());
    }

    public abstract int[] computePreferredSize(StyleSpec style, int w, int h);

    public boolean isSelectable() {
        return false;
    }

    public int getHeight() {
        return height;
    }

    public final void setAlignment(int align) {
        if (align != Graphics.LEFT && align != Graphics.HCENTER && align != Graphics.RIGHT) {
            throw new IllegalArgumentException("setAlignment only takes Graphics.LEFT, HCENTER, or RIGHT");
        }
        alignment = align;
    }

    public final void setVisible(boolean visible) {
        // The onShow and onHide hooks run only when visibility actually changes.
        if (visible != this.visible) {
            this.visible = visible;
            if (visible) {
                onShow();
                return;
            }
            onHide();
        }
    }

    public void onShow() {}

    public void onHide() {}

    public void reset() {
        // Zeroing the box means refreshParent falls back to the full screen until the item is
        // painted again.
        if (parent != null && parent instanceof ListScreen) {
            ((ListScreen)parent).invalidateLayout();
        }

        width = height = posX = posY = 0;
    }

    public final void refreshParent() {
        if (visible && parent != null) {
            // With no recorded height, the parent's enterFullScreen is called instead of a region
            // repaint.
            if (height != 0) {
                parent.repaintRegion(posX, posY, width, height);
                return;
            }
            parent.enterFullScreen();
        }
    }

    public void onKeyPressed(int keyCode) {}

    public void onPointerEvent(int x, int y) {
        // Default implementation: no-op
    }

    public static int drawFrame(Graphics g, StyleSpec style, int y, int w, int h, boolean focused) {
        // The arc is a quarter of the height, capped at 5: h 40 gives arc 5 and returns 2, and h
        // 12 gives arc 3 and returns max(2, 1) = 2.
        int arcSize = Math.min(h / 4, 5);
        
        // Focus adds an outer rounded border; the inner rectangle uses the border color when
        // focused and the line color otherwise.
        if (focused) {
             g.setColor(style.borderColor);
             g.drawRoundRect(0, y, w - 1, h - 1, arcSize, arcSize);
        }

        g.setColor(focused ? style.borderColor : style.lineColor);
        g.drawRect(1, y + 1, w - 2 - 1, h - 2 - 1);

        return Math.max(2, arcSize / 2);
    }
}
