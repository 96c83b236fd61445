import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A selectable list entry that either runs a MenuAction or shows a screen.
 * It can carry an optional image and an arrow at its right side.
 */
public class ChoiceItem extends UiComponent {

    /**
     * Action run when the item is activated (nullable).
     */
    private final MenuAction choice;

    /**
     * Screen shown when the item is activated (nullable).
     */
    private final BaseScreen listChoice;

    /**
     * Explicit label text; overrides the label of the action or screen.
     */
    private String text;

    /**
     * Specifies the image for the list choice (nullable).
     */
    private Image image = null;

    /**
     * Unselected image of the list choice (nullable).
     */
    private Image unselectedImage = null;

    /**
     * Renders the label text.
     */
    private final TextItem label = new TextItem();

    /**
     * Defines whether we need to display an arrow at the right of the choice.
     */
    private boolean showArrow = false;

    /**
     * Creates the choice item for a MenuAction.
     */
    public ChoiceItem(MenuAction choice) {
        // Exactly one of choice and listChoice is non-null; activate and getText rely on this.
        if (null == choice) {
            throw new IllegalArgumentException("choice cannot be null");
        }
        if (null == choice.getLabel()) {
            throw new IllegalArgumentException("choice text cannot be null");
        }
        this.choice = choice;
        label.setText(choice.getLabel());
        listChoice = null;
    }

    /**
     * Creates the choice item that shows the given screen, labelled with its title.
     */
    public ChoiceItem(BaseScreen listChoice) {
        if (null == listChoice) {
            throw new IllegalArgumentException("choice cannot be null");
        }
        choice = null;
        this.listChoice = listChoice;
        label.setText(this.listChoice.title);
    }

    /**
     * Creates the choice item that shows the given screen under the given text.
     */
    public ChoiceItem(String text, BaseScreen listChoice) {
        if (null == listChoice) {
            throw new IllegalArgumentException("choice cannot be null");
        }
        choice = null;
        this.listChoice = listChoice;
        this.text = text;
        // text may be null here; getText then falls back to the screen title.
        label.setText(this.text);
    }


    /**
     * Sets the label text.
     *
     * @param text a text label
     */
    public final void setText(String text) {
        this.text = text;
        label.setText(this.text);
        // The label size may change, so the layout is recomputed.
        reset();
    }

    /**
     * Precedence is explicit text, then action label, then screen title. Never returns null.
     */
    public final String getText() {
        String val = null;
        if (text != null) {
            val = this.text;
        } else {
            if (choice != null) {
                val = choice.getLabel();
            } else {
                val = listChoice.title;
            }
        }
        if (val == null) val = "";
        return val;
    }

    /**
     * Runs the bound action, or shows the bound screen.
     */
    public final void activate() {

        if (choice != null) {
            choice.onSelect();
            return;
        }
        listChoice.show();
    }

    /**
     * Shows the label.
     */
    public final void onShow() {
        label.setVisible(true);
        super.onShow();
    }

    /**
     * Hides the label.
     */
    public final void onHide() {
        label.setVisible(false);
        super.onHide();
    }

    /**
     * Paints the ChoiceItem contents.
     *
     * @param g        the graphics context.
     * @param style    the rendering style.
     * @param w        the item width.
     * @param h        the item height.
     * @param selected whether the ChoiceItem is selected or not.
     */
    public void paintContent(Graphics g, StyleSpec style, int w, int h, boolean selected) {
        int width = w;
        int arrowSize[] = measureArrow(style);
        // A 3 px margin is kept left of the content, between content and arrow, and at the right
        // edge, hence the 9 below. Arrow space is reserved even when showArrow is false.
        int x = 3;
        // Example: w = 100 and arrow width 5 give 86; a 16 px image then puts text at x = 22 with
        // width 67.
        int textWidth = width - 9 - arrowSize[0];
        if (null != image) {
            int imageSize[] = measureImage(style, width, h);
            paintImage(g, 3, (h - imageSize[1]) >> 1, imageSize[0], imageSize[1], selected);
            x = 3 + imageSize[0] + 3;
            textWidth = textWidth - imageSize[0] - 3;
        }
        int stringSize[] = measureText(style, textWidth, h);
        int textHeight = stringSize[1];
        int y = (h - textHeight) >> 1;
        paintText(g, style, x, y, textWidth, textHeight, selected);
        if (true == showArrow) {
            int arrowHeight = arrowSize[1];
            // measureArrow already returns an odd height, so the tip at y + height / 2 + 1 sits on
            // the middle row.
            if (arrowHeight % 2 == 0) {
                arrowHeight--;
            }
            int arrowWidth = arrowSize[0];
            x = w - 3 - arrowWidth;
            y = (h - arrowHeight) >> 1;
            // The arrow uses the same selection colour rule as the text.
            g.setColor((true == selected) ? style.borderColor : style.startColor);
            g.fillTriangle(x, y, x, y + arrowHeight, x + arrowWidth, y + arrowHeight / 2 + 1);
        }
    }

    /**
     * Paints the image.
     */
    public void paintImage(Graphics g, int x, int y, int imageWidth, int imageHeight, boolean selected) {
        if (null == image) return;

        // Without an unselected image the normal image is drawn in both states.
        if (selected || null == unselectedImage) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(unselectedImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Paints the text.
     */
    public final void paintText(Graphics g, StyleSpec style, int x, int y, int w, int h, boolean selected) {
        int color = (true == selected) ? style.borderColor : style.startColor;

        // The colour is set on every paint because it depends on the selected state.
        label.textColor = color;
        label.paintAt(g, style, parent, x, y, w, h, selected);
    }

    public int[] computePreferredSize(StyleSpec style, int w, int h) {
        int width = w;
        int arrowSize[] = measureArrow(style);
        int imageSize[] = measureImage(style, width, h);
        // The 3 px gap after the image counts only when there is an image, matching paintContent.
        if (imageSize[0] > 0) {
            imageSize[0] += 3;
        }
        // Must use the same width rule as paintContent, or the measured height differs from the
        // painted text.
        int stringSize[] = measureText(style, width - 9 - arrowSize[0] - imageSize[0], h);

        int textHeight = Math.max(stringSize[1], imageSize[1]);
        // Adds 3 px above and below. The width is always the full width given.
        h = textHeight + 6;
        return new int[]{width, h};
    }


    /**
     * Measures the item label.
     */
    public final int[] measureText(StyleSpec style, int parentWidth, int parentHeight) {
        return label.getPreferredSize(style, parentWidth, parentHeight);
    }

    /**
     * Measures item image.
     */
    public int[] measureImage(StyleSpec style, int w, int h) {
        // Returns {0, 0} without an image; w and h are not used.
        int[] size = new int[]{0, 0};
        if (null == image) return size;
        size[0] = image.getWidth();
        size[1] = image.getHeight();
        return size;
    }

    /**
     * Measures the item arrow.
     */
    public static int[] measureArrow(StyleSpec style) {
        Font font = style.font;
        // The arrow is 80% of the font height, made odd, and half as wide. Example: font height 14
        // gives 11 high, 5 wide; 15 gives 12, then 11.
        int arrowHeight = (font.getHeight() * 4) / 5;
        if (arrowHeight % 2 == 0) {
            arrowHeight--;
        }
        int arrowWidth = arrowHeight / 2;
        return new int[]{arrowWidth, arrowHeight};
    }

    /**
     * Choice items can always be selected.
     */
    public boolean isSelectable() {
        return true;
    }

    /**
     * Activates the item on the select key code -8 or on key 5.
     */
    public final void onKeyPressed(int key) {

        if (key == -8 || key == Canvas.KEY_NUM5) {
            activate();
        }
        // The base class still receives every key, including ones that activated the item.
        super.onKeyPressed(key);
    }

    /**
     * Activates the item on a pointer press.
     */
    public final void onPointerEvent(int x, int y) {
        // Any pointer event activates, whatever the coordinates.
        activate();
        super.onPointerEvent(x, y);
    }

    /**
     * Paints the background of ChoiceItem. The background is painted
     * only when the ChoiceItem is selected. The color description is given
     * in the current style.
     *
     * @param g        the graphics context.
     * @param style    the rendering style for the component.
     * @param w        the width of the component.
     * @param h        the height of the component.
     * @param selected whether item is selected or not.
     */
    public void paintBackground(Graphics g, StyleSpec style, int w, int h, boolean selected) {
        if (!selected) return;
        g.setColor(style.selectionColor);
        g.fillRoundRect(0, 0, w, h, 5, 5);
    }

    /**
     * Sets the label font.
     */
    public final void setFont(Font font) {
        label.setFont(font);
        reset();
    }

    /**
     * Set the image for this list choice.
     */
    public final void setImage(Image image) {
        this.image = image;
        // The image size feeds the preferred size, so the layout is recomputed.
        reset();
    }
}
