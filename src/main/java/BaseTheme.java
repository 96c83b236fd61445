/*
 * Abstract visual theme that subclasses complete with five StyleSpec roles, OK and cancel labels
 * and a background image. Its concrete painters turn those styles into title bars, soft-key bars,
 * scroll bars and plain backgrounds. Each painter reads colours and fonts from a style getter on
 * every call, so what a subclass's getters return drives all of the drawing. Bar heights derive
 * from the font of the matching style, and the gradients come from the shared static drawGradient
 * helper.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseTheme {

  public static Font boldFont      = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
  public static Font smallFont     = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
  public static Font boldSmallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
  
  
  public static void drawGradient( Graphics g, int x, int y, int width, int height, boolean isHorizontal, int color1, int color2, double m ) {

    int r1 = ( color1 & 0xff0000 ) >> 16;
    int g1 = ( color1 & 0x00ff00 ) >> 8;
    int b1 = (  color1 & 0x0000ff );
    int r2 = ( color2 & 0xff0000 ) >> 16;
    int g2 = ( color2 & 0x00ff00 ) >> 8;
    int b2 = (  color2 & 0x0000ff );

    // Horizontal lines stack down the height, so the colour changes vertically; otherwise vertical
    // lines step across the width.
    int count = isHorizontal ? height : width;
    for( int i = 0; i < count; i++ ) {

      // For m between 0 and 1 this weight stays within [0, 1], because i / count is below 1.
      double ratio = Math.abs( m - (double)i / count ); 
      double m2 = 1.0 - ratio;

      g.setColor( (int)( ratio * r1 + m2 * r2 ), (int)( ratio * g1 + m2 * g2 ), (int)( ratio * b1 + m2 * b2 ) );
      if( isHorizontal ) {
        g.drawLine( x, y + i, x + width, y + i );
      } else {
        g.drawLine( x + i, y, x + i, y + height );
      }
    }
  }

  public abstract StyleSpec getActiveStyle();

  public abstract StyleSpec getHighlightStyle();

  public abstract StyleSpec getInactiveStyle();

  public abstract StyleSpec getPanelStyle();

  public abstract StyleSpec getScrollStyle();

  public int getTitleBarHeight() {
    return getInactiveStyle().font.getHeight() + 2;
  }

  public abstract Image getBackgroundImage();

  public abstract String getOkLabel();

  public abstract String getCancelLabel();

  public int getSoftKeyBarHeight() {
    return getActiveStyle().font.getHeight() + 2;
  }
  
  /**
   * Fills only the current clip rectangle, so a partial repaint covers just the dirty region.
   */
  public final void paintBackground( Graphics g ) {
    int color = getPanelStyle().endColor;
    int x = g.getClipX();
    int y = g.getClipY();
    int width = g.getClipWidth();
    int height = g.getClipHeight();
    g.setColor( color );
    g.fillRect( x, y, width, height );
  }
  
  /**
   * Width in pixels of the track and thumb that paintScrollBar places at the right edge of its
   * area.
   */
  public int getScrollBarWidth() {
    return 6;
  }
  
  public void paintSoftKeyBarBackground( Graphics g, int x, int y, int width, int height ) {
    drawGradient( g, x, y, width, height, true, 
                  getActiveStyle().endColor, 
                  getActiveStyle().selectionColor, 0.1 );
  }
  
  public final void paintScrollTrack( Graphics g, int x, int y, int width, int height ) {
    drawGradient( g, x, y, width, height, false, 
                  getHighlightStyle().endColor, getHighlightStyle().selectionColor, 0.8 );
  }
  
  public void paintTitleBarBackground( Graphics g, int x, int y, int width, int height ) {
    drawGradient( g, 0, 0, width, height, true, 
                  getInactiveStyle().endColor, getInactiveStyle().selectionColor, 0.6 );
  }
  
  /**
   * Each label is inset half a space width from its side and bottom-aligned on the bar. A null
   * label is skipped, and a selected one uses the border colour instead of the start colour.
   */
  public void paintSoftKeyBar( Graphics g, String left, boolean isLeftSelected, 
                                 String right, boolean isRightSelected, 
                                 int width, int height ) {
    StyleSpec style = getActiveStyle();
    paintSoftKeyBarBackground( g, 0, 0, width, height );
    g.setColor( style.lineColor );
    g.drawLine( 0, 0, width, 0 );
    int color = style.startColor;
    int colorS = style.borderColor;
    Font font = style.font;
    g.setFont( font );
    int xLeft = font.charWidth( ' ' ) / 2;
    int yBot = height;
    if( null != left ) {
      g.setColor( isLeftSelected ? colorS : color );
      g.drawString( left, xLeft, yBot, Graphics.BOTTOM | Graphics.LEFT );
    }
    if( null != right ) {
      g.setColor( isRightSelected ? colorS : color );
      g.drawString( right, width - xLeft, yBot, Graphics.BOTTOM | Graphics.RIGHT );
    }
  }
  
  public final void paintScrollThumb( Graphics g, int x, int y, int width, int height ) {
    g.setColor( getHighlightStyle().startColor );
    // The corner arc is half the bar width wide and 5 pixels high.
    g.fillRoundRect( x, y, width, height, width >> 1, 5 );
  }
  
  /**
   * Thumb height is proportional to the visible share of the content, but never less than twice
   * the bar width. Its offset scales offset over the scrollable range. Example: height 100 and
   * size 400 give a 25-pixel thumb, and offset 150 of range 300 places it at 150/300 * (100 - 24)
   * = 38.
   */
  public final void paintScrollBar( Graphics g, int x, int y, int width, int height, int offset, int size ) {
    int scrollWidth = getScrollBarWidth();
    int scrollX = x + width - scrollWidth;
    paintScrollTrack( g, scrollX, y, scrollWidth, height );
    int range = size - height;
    int barHeight = (int)MathUtil.round( height * ( (double)height / (double)size ) );
    barHeight = Math.max( barHeight, 2 * scrollWidth );
    int barRadius = barHeight / 2;
    int barOffset = (int)MathUtil.round( (double)offset / (double)range * ( height - 2 * barRadius ) );
    paintScrollThumb( g, scrollX, y + barOffset, scrollWidth, barHeight );
  }
  
  public final void paintTitle( Graphics g, String title, int width, int height, String hint, boolean hasHint ) {
    StyleSpec titleStyle = getInactiveStyle();
    paintTitleBarBackground( g, 0, 0, width, height );
    // the title is centred in the space left of the hint
    int titleWidth = width;
    if( hasHint ) {
      StyleSpec hintStyle = getActiveStyle();
      Font hintFont = hintStyle.font;
      // A null hint takes no width even when hasHint is set.
      int hintOffset = ( hint == null ) ? 0 : hintFont.stringWidth( " " + hint  );
      titleWidth -= hintOffset;
      g.setFont( hintFont );
      g.setColor( hintStyle.startColor );
      if( hint != null ) {
        g.drawString( hint, width, 1, Graphics.TOP | Graphics.RIGHT );
      }
    }
    Font font = titleStyle.font;
    g.setFont( font );
    int fontHeight = font.getHeight();
    g.setColor( titleStyle.startColor );
    // Subtraction binds tighter than >>, so y is (height - fontHeight) / 2 - 1; height 20 with a
    // 16-pixel font puts the title at y = 1.
    g.drawString( title, titleWidth >> 1, ( height - fontHeight >> 1 ) - 1, 
                  Graphics.HCENTER | Graphics.TOP );
  }
  
  public abstract void setBackgroundImage(Image image);
}
