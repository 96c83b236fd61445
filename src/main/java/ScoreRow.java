/*
 * Draws one high-score line: a right-aligned rank, then the name, stage and score, taken from the
 * values vector at indexes 0, 1 and 2. Columns are placed from the widths of sample strings in the
 * row's font, so all rows line up.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One row of the high-score table: rank, name, stage and score.
 */
public final class ScoreRow extends UiComponent {

    public final String rank;
    public final Vector values;

    public ScoreRow(int rank, Vector values) {
        this.rank = rank + ".";
        this.values = values;
    }

    public final int[] computePreferredSize(StyleSpec style, int w, int h) {
        // Font height plus 2 leaves room for the 1-pixel top offset used by every drawString
        // below.
        return new int[] {w, style.font.getHeight() + 2};
    }

    public final void paintBackground(Graphics g, StyleSpec style, int w, int h, boolean focused) {
    }

    public final void paintContent(Graphics g, StyleSpec style, int w, int h, boolean focused) {
        Font font = style.font;
        // The rank column is as wide as "10. ", and the rank ends one space before the name
        // starts.
        int rankWidth = font.stringWidth("10. ");
        int scoreWidth = font.stringWidth("0000000");
        // The stage's right edge sits one space left of a seven-digit score column that ends at w.
        int levelX = w - scoreWidth - font.charWidth(' ');
        g.drawString(rank, rankWidth - font.charWidth(' '), 1, Graphics.TOP | Graphics.RIGHT);
        // a long name is cut before the stage column
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // The caller's clip is saved first and restored before the stage and score are drawn, so
        // they are never cut.
        g.clipRect(0, 0, levelX - font.stringWidth(values.elementAt(1) + " "), h);
        g.drawString((String) values.elementAt(0), rankWidth, 1, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
        g.drawString((String) values.elementAt(1), levelX, 1, Graphics.TOP | Graphics.RIGHT);
        g.drawString((String) values.elementAt(2), w, 1, Graphics.TOP | Graphics.RIGHT);
    }
}
