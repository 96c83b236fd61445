/*
 * Choice item drawn inside a one-pixel rounded frame in the scroll style's selection colour; it is
 * never selectable.
 */
import javax.microedition.lcdui.Graphics;

public final class BorderedItem extends ChoiceItem {
  
  /**
   * Read from the theme once, on first paint, and shared by every instance; -1 means not read yet.
   */
  private static int cachedColor = -1;

  public BorderedItem( String text, BaseScreen targetScreen ) {
    super( text, targetScreen );
  }

  public final int[] measureImage( StyleSpec style, int maxW, int maxH ) {
    int[] result = super.measureImage( style, maxW, maxH );
    // Room for one pixel of frame on each side.
    result[ 0 ] += 2;
    result[ 1 ] += 2;
    return result;
  }

  public final boolean isSelectable() {
    return false;
  }
  
  public final void paintImage( Graphics g, int x, int y, int w, int h, boolean focused ) {
    if( -1 == cachedColor ) {
      cachedColor = AppContext.getTheme().getScrollStyle().selectionColor;
    }
    g.setColor( cachedColor );
    g.fillRoundRect( x, y, w, h, 5, 5 );
    super.paintImage( g, x + 1, y + 1, w - 2, h - 2, focused );
  }
}
