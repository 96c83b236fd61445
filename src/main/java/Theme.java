import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Contains settings of the application theme: styles, fonts and
 * graphic assets.
 */
public final class Theme extends BaseTheme {

    // --- GENERAL SPECIFICATIONS
    
    /** The main style applied to all panels. */
    public StyleSpec primaryStyle = null;
    public StyleSpec secondaryStyle = null;
    public StyleSpec highlightStyle = null;
    public StyleSpec menuStyle = null;
    
    /** Image to be used as the background. */
    public Image background = null;

    /** 
     * Weight of the scroll bar, larger for higher resolutions. 
     */
    private int barHeight = 6;
    
    // --- GRAPHIC ASSETS
    
    /** Image used as the title bar background. */
    private Image titleImage = null;

    /** The title bar image scaled to the last painted size. */
    private Image titleScaledImage = null;
    
    /** Image behind the left soft key label. */
    private Image leftButtonImage = null;
    
    /** Image behind the right soft key label. */
    private Image rightButtonImage = null;
    
    /** Image used as the menu bar background. */
    private Image menuBarImage = null;

    /** The menu bar image scaled to the last painted size. */
    private Image menuBarScaledImage = null;
    
    /** Scaled copy of the left soft key image. */
    private Image leftScaledImage = null;
    
    /** Scaled copy of the right soft key image. */
    private Image rightScaledImage = null;
    
    /** Label of the left soft key. */
    public final String getCancelLabel() {
        return "H\u1ee7y b\u1ecf";
    }
    
    /** Label of the right soft key. */
    public final String getOkLabel() {
        return "X\u00e1c nh\u1eadn";
    }
    
    // --- GRAPHIC ASSETS
    
    /** Default font which is used throughout the UI. */
    private final Font normalFont;

    /** Normal font displayed with bold style. */
    private final Font boldFont2;
        
    /** Default font with bold style. */
    private final Font titleFont;
    
    // --- PUBLIC API
    
    /**
     * Ctor.
     */
    public Theme() 
    {
       // Get the native font and corresponding font metrics data
        Font nat = Font.getDefaultFont();
        // Face and size follow the device default; only the style differs between the fonts below.
        int nfc = nat.getFace();
        int nfs = nat.getSize();

        // Set default fonts with various weights
        normalFont = Font.getFont(nfc, Font.STYLE_PLAIN, 
                                                nfs);
        // titleFont becomes the menu font and boldFont2 the highlight font.
        boldFont2 = Font.getFont(nfc, Font.STYLE_BOLD, nfs);
        titleFont = Font.getFont(nfc, Font.STYLE_BOLD, nfs);
        
	// general panel style
        primaryStyle = new StyleSpec(0xA31400,
                0xFEFF83,
                0xFEFF83,
                0x16323A,
                0xA31400,
                normalFont);
        
        // highlight style
        highlightStyle = new StyleSpec(0xFFFFFF,
                     0x16323A,
                     0xFFFFFF,
                     0x79A3A3,
                     0xFEFF83,
                     boldFont2);
        
        // Starts from highlightStyle's settings; only the font is replaced afterwards.
        menuStyle = new StyleSpec(highlightStyle);
        menuStyle.font = titleFont;
        
        // Built without a font argument. getHighlightStyle returns this style, while
        // getActiveStyle returns highlightStyle.
        secondaryStyle = new StyleSpec(0xCF1C03, 
                0xF9DFC1, 0xA31400, 0xF5AC4F);
        
        // Adjust the fonts to the screen width
        layoutFonts();
        try
        {
            // Each image loads in its own try, so a missing file leaves only that field null. The
            // matching paint or height method then falls back to the base theme.
            titleImage = Image.createImage("/images/title.png");
        }
        catch (Exception e)
        {
            titleImage = null;
        }
        
        try
        {
            background = Image.createImage("/images/bg.png");
        }
        catch (Exception e)
        {
            background = null;
        }
        
        try
        {
            menuBarImage = Image.createImage("/images/menubarbg.png");
        }
        catch (Exception e)
        {
            menuBarImage = null;
        }
        
        try
        {
            // If the left image fails, the right one is never attempted. If only the right fails,
            // the left is kept.
            leftButtonImage = Image.createImage("/images/btnleft.png");
            rightButtonImage = Image.createImage("/images/btnright.png");
        }
        catch (Exception e)
        {
            // keep whatever could be loaded
        }
    }
    

    public final StyleSpec getPanelStyle() {
        return primaryStyle;
    }
    
    public final StyleSpec getHighlightStyle() {
        return secondaryStyle;
    }
    
    public final StyleSpec getActiveStyle() {
        return highlightStyle;
    }

    public final StyleSpec getInactiveStyle() {
        return menuStyle;
    }
    
    public final Image getBackgroundImage() {
        return background;
    }
    
    public final StyleSpec getScrollStyle() {
        // This is the same object as the panel style, so a change to one shows in both.
        return primaryStyle;
    }
    
    public final void setBackgroundImage(Image image) {
        background = image;
    }
    
    // --- LAYOUT MANAGEMENT
    
    /** 
     * Layouts all fonts used throughout the application. The method should be
     * called once; repeated calls will only waste the CPU time by getting 
     * fonts from the system.
     */
    private void layoutFonts() {

        // Check whether we can use larger fonts at all
        BaseScreen dummy = new BaseScreen() { public final void paintContent(Graphics g) {} };
        int curWidth = dummy.getViewWidth();
        
        // Fall back to a typical width when the width is unknown
        if(0 == curWidth) {
            // 240 stands in for a width of 0 so the ratios below stay meaningful.
            curWidth = 240;
        }
        // Integer division gives how many 'W' characters fit across. For example, 240 / 5 = 48 >
        // 40, so the font is raised to medium.
        if((curWidth / smallFont.charWidth('W')) > 40) 
        {
            smallFont = scaleFont(smallFont, Font.SIZE_MEDIUM);
        }
        if((curWidth / boldSmallFont.charWidth('W')) > 40) 
        {
            boldSmallFont = scaleFont(boldSmallFont, Font.SIZE_MEDIUM);
        }
        if((curWidth / boldFont.charWidth('W')) > 30) 
        {
            // Small goes to medium and anything else to large; a large font stays large.
            int dX = (boldFont.getSize() == Font.SIZE_SMALL) ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
            boldFont = scaleFont(boldFont, dX);
        }
        
        // Check whether any of the fonts requires scaling
        int maxWidth = 32;
        int minWidth = 19;
        int charWidth = this.primaryStyle.font.charWidth('W');
        // For example, 176 / 10 = 17 < 19 gives the plain small font, and more than 32 characters
        // gives medium. Both use the system face, not the default face.
        if((curWidth / charWidth) < minWidth) 
        {
            // Use the small font
            Font p = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            this.primaryStyle.font = p;
        } 
        else if((curWidth / charWidth) > maxWidth) 
        {
            // Use the medium font
            Font p = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 
                    Font.SIZE_MEDIUM);
            this.primaryStyle.font = p;
        }
        
        // Check menu font too
        if((curWidth / this.menuStyle.font.charWidth('W')) < minWidth) 
        {
            // Large shrinks to medium and anything else to small; a small font stays small.
            int dX = (this.menuStyle.font.getSize() == Font.SIZE_LARGE ) ? 
                Font.SIZE_MEDIUM : Font.SIZE_SMALL;
            this.menuStyle.font = scaleFont(this.menuStyle.font, dX);
        }
        
        // Check highlight font too
        if((curWidth / this.highlightStyle.font.charWidth('W')) < minWidth) 
        {
            int currentSize = this.highlightStyle.font.getSize();
            int newSize =  (currentSize == Font.SIZE_LARGE ) ? 
                Font.SIZE_MEDIUM : Font.SIZE_SMALL;
            this.highlightStyle.font = scaleFont(this.highlightStyle.font, newSize);
        }
        
        // Set scroll bar weight according to screen resolution
        if(curWidth >= 240) {
            barHeight = 8;
        }
        if(curWidth >= 300) {
            barHeight = 12;
        }
    }
    
    /** 
     * Recreates the given font with the new size. 
     */
    private static Font scaleFont(Font source, int newSize) {
        return Font.getFont(source.getFace(), source.getStyle(), newSize);
    }

    /** 
     * Returns width of the scroll bar according to resolution of the display.
     */
    public final int getScrollBarWidth() {
        // barHeight serves as the scroll bar width.
        return barHeight;
    }
    
    /** 
     * Paints the title bar background using the title image scaled to the
     * given area, or the default background when there is no such image.
     */
    public final void paintTitleBarBackground(Graphics g, int x, int y, int w, int h) {
        
        if (null == titleImage) 
        {
            super.paintTitleBarBackground(g, x, y, w, h);
        }
        else
        {
            // The scaled copy is cached and rebuilt only when the requested size changes.
            if (null == titleScaledImage || titleScaledImage.getWidth() != w || titleScaledImage.getHeight() != h)
            {
                titleScaledImage = ImageScaler.scale(titleImage, w, h);
                // The previous scaled copy is unreferenced at this point, and collection is
                // requested right after replacing it.
                System.gc();
                System.gc();
            }
            g.drawImage(titleScaledImage, x, y, Graphics.TOP | Graphics.LEFT);
            
        }
    }
    
    /** 
     * Gets default height of the title bar: the height of the title
     * image when available.
     * 
     * @return desired height of the row
     */
    public final int getTitleBarHeight() {
        if (null == titleImage) 
        {
            return super.getTitleBarHeight();
        }
        else
        {
            // Returns the image's own height, although painting scales it to whatever height is
            // passed in.
            return titleImage.getHeight() ;
        }
    }
    
    /** 
     * Gets default height of the soft key bar: the height of the left soft key
     * image when available.
     * 
     * @return desired height of the row
     */
    public final int getSoftKeyBarHeight() {
        if (null == leftButtonImage) 
        {
            return super.getSoftKeyBarHeight();
        }
        else
        {
            // Only the left image's height counts; the right image is not consulted.
            return leftButtonImage.getHeight() ;
        }
    }
    
    /** 
     * Paints the menu bar background. Delegates to the current screen if it
     * is a MainMenu, otherwise draws the menu bar image scaled to the
     * area, or the default rendering when there is no such image.
     * 
     * @param g graphics to draw on
     * @param x top-left x coord of the rectangle
     * @param y top-left y coord of the rectangle
     * @param w width of the rectangle
     * @param h height of the rectangle
     */
    public final void paintSoftKeyBarBackground(Graphics g, int x, int y, int w, int h) 
    {
        
        // A MainMenu screen takes priority over the bar image and paints itself; w is not passed
        // on.
        if (AppContext.getCurrentScreen() instanceof MainMenu)
        {
            MainMenu ac = (MainMenu) AppContext.getCurrentScreen();
            ac.paintBackdrop(g, x, y, h);
        }
        else if (null == menuBarImage) 
        {            
            super.paintSoftKeyBarBackground(g, x, y, w, h);
        }
        else
        {
            if (null == menuBarScaledImage || menuBarScaledImage.getWidth() != w || menuBarScaledImage.getHeight() != h)
            {
                menuBarScaledImage = ImageScaler.scale(menuBarImage, w, h);
                System.gc();
                System.gc();
            }
            g.drawImage(menuBarScaledImage, x, y, Graphics.TOP | Graphics.LEFT);
            
        }
    }
    
    /** Paints the soft key labels. */
    public final void paintSoftKeyBar(Graphics g, String left, boolean inverse, 
                    String right, boolean inverse2, int width, int y) 
    {
	StyleSpec spec = highlightStyle;
        
        // Paint the bar background
        paintSoftKeyBarBackground(g, 0, 0, width, y);

        // The scaled images start as the originals and are only replaced by wider copies.
        if (null == leftScaledImage) leftScaledImage = leftButtonImage;
        if (null == rightScaledImage) rightScaledImage = rightButtonImage;

        // Get the text color
        int c1 = spec.startColor;
        // inverse picks borderColor, otherwise startColor, both taken from highlightStyle.
        int c2 = spec.borderColor;
                
        // Draw the text
        Font f = spec.font;
        g.setFont(f);
        
        // Apply standard left X and vertical center
        int lx = f.charWidth(' ') >> 1;
        // Shift binds weaker than minus, so this is (y - height) / 2. For example, y = 30 with a
        // 14 pixel font gives 8.
        int ty = y - f.getHeight() >> 1;
        
        int labelwidth;
        // Draw the left soft key label taking into consideration its width
        if(null != left) {

            if (null != leftScaledImage) 
            {
                // The label width is the text plus a 10 pixel margin, capped at half the bar
                // width.
                int limit = width >> 1;
                int margin = 10;
                labelwidth = f.stringWidth(left) + margin; 
                labelwidth = Math.min(labelwidth, limit); // fit the text width
                
                // The cached image only grows, so a shorter label later keeps the wider copy. It
                // is always rescaled from the original image to height y.
                if (leftScaledImage.getWidth() < labelwidth)
                {
                    leftScaledImage = ImageScaler.scale(leftButtonImage, labelwidth, y);
                }
                g.drawImage(leftScaledImage, 0, y, Graphics.BOTTOM | Graphics.LEFT);
                // Computes (image width - label width) >> 1; for example, 60 and 40 give 10.
                lx = leftScaledImage.getWidth() - labelwidth >> 1; // get center position of cached image
            }
            // Draw the label
            g.setColor(inverse ? c2 : c1);
            g.drawString(left, lx, ty, Graphics.TOP | Graphics.LEFT);
        }
        
        // compute right label x coordinate
        int rx = width - lx ; 
        
        // Draw the right soft key label taking into consideration its width
        if(null != right) { 
            if (null != rightScaledImage) 
            {
                int limit = width >> 1;
                labelwidth = f.stringWidth(right) + 10;
                labelwidth = Math.min(labelwidth, limit); // fit text length
                if (rightScaledImage.getWidth() < labelwidth)
                {
                    rightScaledImage = ImageScaler.scale(rightButtonImage, labelwidth, y);
                }
                g.drawImage(rightScaledImage, width, y, Graphics.BOTTOM | Graphics.RIGHT);
                // For example, width 240, image 60 and label 40 give rx = 240 - 10 = 230.
                rx = width - (rightScaledImage.getWidth() - labelwidth >> 1);
            }

            // Draw the label
            g.setColor(inverse2 ? c2 : c1);
            g.drawString(right, rx, ty, Graphics.TOP | Graphics.RIGHT);
        }
        
    }
}
