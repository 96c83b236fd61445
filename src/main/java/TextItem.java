/*
 * Text component that wraps its string to the available width and caches the lines together with
 * that width. It measures the resulting size for layout and paints only the lines that meet the
 * clip. A null entry in the wrapped lines marks an explicit newline and adds half a line of
 * spacing. setText and setFont clear the cache through reset, so the next measure or paint wraps
 * again. A custom font or a non-negative textColor overrides the style.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends UiComponent {

    public String text;
    private String[] wrappedLines;
    private int wrapWidth;
    private int textHeight;
    private Font customFont;
    /**
     * Any negative value means the style's startColor is used.
     */
    public int textColor = -1;

    public TextItem() {
    }

    public TextItem(String text) {
        this.setText(text);
    }

    @Override
    public final void reset() {
        // Dropping the wrapped lines makes getHeight fall back to the parent's value until the
        // text is wrapped again.
        this.wrappedLines = null;
        super.reset();
    }

    public final synchronized void setText(String text) {
        this.text = text;
        this.reset();
    }

    private Font getFont(StyleSpec style) {
        if (this.customFont != null) {
            return this.customFont;
        }
        return style.font;
    }

    public final synchronized void setFont(Font font) {
        this.customFont = font;
        this.reset();
    }

    private int getTextColor(StyleSpec style) {
        if (this.textColor >= 0) {
            return this.textColor;
        }
        return style.startColor;
    }

    @Override
    public final synchronized void paintContent(Graphics g, StyleSpec style, int clipW, int clipH, boolean highlighted) {
        if (this.text != null) {
            Font font = this.getFont(style);
            g.setFont(font);
            g.setColor(this.getTextColor(style));

            int lineHeight = font.getHeight();
            int padding = lineHeight / 2;
            int drawY = 0;
            int alignment = this.alignment;
            // lines are anchored at their top edge
            int anchor = alignment | Graphics.TOP;
            int x;
            // Left alignment anchors at x 0 and centred text at half the width. Any other
            // alignment anchors at the right edge.
            if (alignment == Graphics.LEFT) {
                x = 0;
            } else if (alignment == Graphics.HCENTER) {
                x = clipW / 2;
            } else {
                x = clipW;
            }

            // Wraps again only when there is no cache or the width has changed.
            if (this.wrappedLines == null || this.wrapWidth != clipW) {
                this.wrappedLines = wrapText(font, this.text, clipW);
                this.wrapWidth = clipW;
            }

            int clipTop = g.getClipY();
            int clipBottom = clipTop + g.getClipHeight();

            for (int i = 0; i < this.wrappedLines.length; i++) {
                if (this.wrappedLines[i] == null) {
                    drawY += padding;
                } else {
                    // Lines outside the clip are skipped but still move drawY down, so the visible
                    // lines keep their places.
                    if (drawY + lineHeight >= clipTop && drawY <= clipBottom) {
                        g.drawString(this.wrappedLines[i], x, drawY, anchor);
                    }
                    drawY += lineHeight;
                }
            }
            // Records the painted height, which getHeight then reports.
            this.textHeight = drawY;
        }
    }

    @Override
    public final int[] computePreferredSize(StyleSpec style, int decWidth, int decHeight) {
        // Returns the widest line and the total height. Explicit newline markers add half a line
        // each and no width.
        int maxWidth = 0;
        this.textHeight = 0;
        if (this.text != null) {
            Font font = this.getFont(style);
            if (this.wrappedLines == null || this.wrapWidth != decWidth) {
                this.wrappedLines = wrapText(font, this.text, decWidth);
                this.wrapWidth = decWidth;
            }
            int lineHeight = font.getHeight();
            int padding = lineHeight >> 1;
            for (int i = 0; i < this.wrappedLines.length; i++) {
                if (this.wrappedLines[i] == null) {
                    this.textHeight += padding;
                } else {
                    int w = font.stringWidth(this.wrappedLines[i]);
                    if (w > maxWidth) {
                        maxWidth = w;
                    }
                    this.textHeight += lineHeight;
                }
            }
        }
        return new int[]{maxWidth, this.textHeight};
    }

    @Override
    public final int getHeight() {
        return this.wrappedLines == null ? super.getHeight() : this.textHeight;
    }

    @Override
    public final void paintBackground(Graphics g, StyleSpec style, int decWidth, int decHeight, boolean highlighted) {
    }

    private static String[] wrapText(Font font, String text, int maxWidth) {
        String[] lines = null;
        if (text != null) {
            Vector wrapped = new Vector();
            int lineStart = 0;
            int lastBreakable = 0;
            int lastNonSpace = 0;
            // Keeps one 'W' width as margin, so lines break a little before the full width.
            int effectiveWidth = maxWidth - font.charWidth('W');
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                boolean isBreakChar = chars[i] == '-' || chars[i] == '/';
                boolean isSpace = chars[i] == ' ';
                boolean isNewline = chars[i] == '\n';
                // a carriage return before a newline ends no line of its own
                boolean isCarriageReturn = chars[i] == '\r' && (i + 1 == chars.length || chars[i + 1] != '\n');
                boolean endOfLine = isNewline || isCarriageReturn;
                int segmentWidth = font.charsWidth(chars, lineStart, i - lineStart);
                // A line closes at a newline, at a lone carriage return, or when the text measured
                // so far, excluding the current character, is too wide. With room for four
                // characters, "ab cdef" becomes "ab" and "cdef".
                if (endOfLine || segmentWidth > effectiveWidth) {
                    int breakPoint;
                    if (endOfLine) {
                        breakPoint = i;
                    } else if (lastBreakable > lineStart) {
                        breakPoint = lastBreakable;
                    } else {
                        // With no break point in this line, the last measured character moves to
                        // the next line, so the rest fits.
                        breakPoint = i - 1;
                    }
                    wrapped.addElement(text.substring(lineStart, breakPoint).trim());
                    if (endOfLine) {
                        // Skips the line-end character itself. Only a real newline adds the null
                        // spacing marker.
                        lineStart = breakPoint + 1;
                        if (isNewline) {
                            wrapped.addElement(null);
                        }
                    } else {
                        lineStart = breakPoint;
                    }
                }
                if (isBreakChar) {
                    lastBreakable = i + 1;
                }
                if (isSpace) {
                    // A space makes the point just after the last non-space character breakable.
                    // This keeps the trailing spaces out of the broken line.
                    lastBreakable = lastNonSpace + 1;
                } else {
                    lastNonSpace = i;
                }
            }
            // The rest is always added, so empty text gives one empty line.
            wrapped.addElement(text.substring(lineStart).trim());
            lines = new String[wrapped.size()];
            Enumeration elements = wrapped.elements();
            int idx = 0;
            while (elements.hasMoreElements()) {
                lines[idx++] = (String) elements.nextElement();
            }
        }
        return lines;
    }
}
