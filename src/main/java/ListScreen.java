import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for all 'compound' UI screens.
 */
public abstract class ListScreen extends BaseScreen 
{
    // --- STANDARD MANAGEMENT ---
    
    /**
     * Ctor. Sets the soft key labels from the current style.
     */
    public ListScreen() {
        BaseTheme sheet = AppContext.getTheme();
        
        // Left key gets the cancel label, right key the OK label.
        setSoftLabels(sheet.getCancelLabel(), sheet.getOkLabel());
    }
        
    /**
     * Overridden to hide all child items.
     */
    public final void onShow() {
        // Hide all items
        for(Enumeration e = items.elements(); e.hasMoreElements(); ) {
            ((UiComponent)e.nextElement()).setVisible(false);
        }
        // Items are hidden first; paintContent shows again only those inside the view.
        super.onShow();
    }
    
    
    // --- ITEM MANAGEMENT ---

    /** Collection of menu items in the screen. */
    private Vector items = new Vector();
    
    /** The index of "currently selected" item or -1 if there is none. */
    public int selectedIndex = -1;
    
    /** Standard padding on left/right side of each control within the item. */
    private int padding = 5;

    /** Vertical gap between contained items, in pixels. Init. to default padding. */
    private int itemGap = padding;
    
    /** Number of pixels the screen is scrolled from top. */
    private int scrollOffset = 0;
    
    /** 
     * When computing layout, itemWidths[i] shall contain the width reported
     * by the i-th item; used for hit testing.
     */
    private int[] itemWidths = null;

    /** 
     * When computing layout, itemOffsets[i] shall contain 'first y position of items[i]'.
     * The last entry contains the bottom of the last item plus the item gap.
     */
    private int[] itemOffsets = null;

    /** Whether the layout has been invalidated and needs to be re-computed. */
    public boolean layoutDirty;
    
    /** Whether the entire contents is big enough to scroll. */
    public boolean scrollable;
    
    /** The Y coordinate of the last pointer event. Used for identifying dragging events. */
    private int lastPointerY = 0;
    
    /** Image to be used as a background. */
    private Image backgroundImage = null;
    
    /** Appends a new menu item. */
    public final synchronized void addItem(UiComponent item) {
        // Offsets are recomputed on the next paint or on isScrollable.
        invalidateLayout();
        
        // Append the new item; the positions of all items get recomputed
        // on next layout.
        items.addElement(item);

    }
        
    /**
     * Removes an item. In case when item is currently selected item
     * the selection is cleared; if not, the selected index is adjusted.
     */
    public final void removeItem(UiComponent item) {
        int index = items.indexOf(item);
        // An item not in the list gives -1, which removeItemAt ignores.
        removeItemAt(index);
    }
    
    /**
     * Removes an item. In case when item is currently selected item
     * the selection is cleared; if not, the selected index is adjusted.
     */
    public final synchronized void removeItemAt(int index) {
        if(index < 0) return;
        invalidateLayout();

        // Remove the item
        items.removeElementAt(index);
        // Keeps the selection on the same item when one before it is removed.
        if(selectedIndex == index) {
            selectedIndex = -1;
        } else if(selectedIndex > index) {
            selectedIndex--;
        }
    }
    
    /**
     * Removes all items.
     */
    public final synchronized void clearItems() {
        invalidateLayout();
        items.removeAllElements();
        selectedIndex = -1;
    }
    
    /**
     * Returns total number of items.
     */
    public final int getItemCount() {
        return items.size();
    }
    
    /** 
     * Returns item at specified index. 
     */
    public final UiComponent getItem(int index) {
        // Out-of-range indexes, -1 included, give null.
        return (index < 0 || index >= items.size()) ? null :
                (UiComponent)items.elementAt(index);
	}
    
    /** 
     * Returns index of the item which is "selected" or -1 if
     * there is none. 
     */
    public final int getSelectedIndex() {
        return selectedIndex < 0 ? -1 : selectedIndex;
    }
    
    public final void setItemGap(int gap) {
        // Negative gaps are ignored, and an unchanged gap does not trigger a relayout.
        if((gap < 0) || (itemGap == gap)) return;
        
        // Make sure the layout will get recomputed next time
        itemGap = gap;
        invalidateLayout();
    }
    
    // --- SCROLLING AND LAYOUT MANAGEMENT ---

    /**
     * Returns width of the content within the screen.
     */
    public final int getViewWidth() {
        int w = super.getViewWidth();
        // Padding on both sides, plus the scroll bar when scrollable; this may compute the layout.
        w -= 2*padding;
        // Compensate for scroll bar width
        if(isScrollable()) {
            w -= AppContext.getTheme().getScrollBarWidth();
        }
        return w;
    }
    
    /**
     * Returns whether the entire contents is big enough to scroll.
     * Updates layout if required; invalidateLayout() should be
     * called always after changing the contents, size of the screen, or
     * padding.
     */
    public final synchronized boolean isScrollable() {
     
        // layoutDirty is left set here; only paintContent clears it, so each call before the next
        // paint recomputes the layout.
        int viewHeight = getContentHeight();
        int viewWidth = super.getViewWidth() - 2 * padding;
        
        // Remember whether the layout was computed here, so that it is
        // recomputed for the narrower width only in that case
        boolean recomputeLayout = false;
        BaseTheme style = null;
                
        // Compute the layout if required
        if((layoutDirty) || (itemOffsets == null)) {
            
            // Compute layout assuming scrollbar won't be required
            style = AppContext.getTheme();
            // First pass at full width, assuming no scroll bar.
            computeLayout(style, viewWidth, viewHeight);
            recomputeLayout = true;
        }
        
        // Determine whether the component is scrollable or not.
        int itemsHeight = itemOffsets[itemOffsets.length - 1];
        if(itemsHeight > viewHeight) {
            
            // Decrease the width to compensate for scroll bar and update layout
            if(recomputeLayout) {
                // Items may get taller at the narrower width; the second pass runs only when the
                // first ran in this call.
                computeLayout(style, viewWidth - style.getScrollBarWidth(), viewHeight);
            }
            scrollable = true;
            
        } else {
            scrollable = false;
        }
        return scrollable;
    }

    
    // --- SCROLLING AND LAYOUT MANAGEMENT
    
    /**
     * Invalidates the layout. Should be called whenever adding/removing items,
     * changing fonts etc. Changing the text contained inside an item does not
     * require call to this method, as long as the text doesn't get multi-line because
     * of new dimensions. 
     */
    public final void invalidateLayout() {
        layoutDirty = true;
    }
    
    /** 
     * Recomputes the layout while keeping the selected item at the same
     * position relative to the top of the view.
     */
    private synchronized void relayoutItems() {
        
        // Without a selection the first item is the anchor.
        int item = 0;
        int deltaTop = 0; 
        if(itemOffsets != null) {
            if(selectedIndex >= 0) {
                // If the selection was set, keep it in the future layout, too
                item = selectedIndex;
            }

            // Remember the position of the item relative to the top of the view
            deltaTop = itemOffsets[item] - scrollOffset;
        }
        
        // Throw away cached sizes and compute the new ones
        itemWidths = itemOffsets = null;
        // Offsets are dropped and the scroll reset so isScrollable rebuilds the layout from the
        // top.
        scrollOffset = 0;
        isScrollable();
        
        // If there was an item selected, keep it in the future layout
        if(item != 0) {
            selectedIndex = item;
            // Restores the anchor's distance from the view top, as measured in the old layout.
            scrollOffset = itemOffsets[item] - deltaTop;
        }
    }
    
   /**
     * Computes new layout of the screen. The total height may be bigger
     * than the height of the display.
     * <p>
     * itemWidths[i] receives the width reported by the i-th item.
     * itemOffsets[i] receives the first y position of the i-th item; the
     * last entry receives the bottom of the last item plus the item gap.
     * The first item starts at the padding.
     * 
     * @param style current style to use
     * @param width width of the view (already excluding padding)
     * @param height height of the view
     */
    private synchronized void computeLayout(BaseTheme style, int width, int height) {
        
        // One entry per item plus one for the total height; an empty list gives a single entry
        // equal to the padding.
        itemWidths = new int[items.size() + 1];
        itemOffsets = new int[itemWidths.length];
        int y = padding;
        StyleSpec spec = style.getScrollStyle();
                
        // Recompute bounding boxes of all items
        int index = 0;
        for(Enumeration e = items.elements(); e.hasMoreElements(); ) {
            itemOffsets[index] = y;
            
            UiComponent component = (UiComponent)e.nextElement();
            
            // whsize[0] is the width, whsize[1] the height of the item
            int[] whsize = component.getPreferredSize(spec, width, height);
            itemWidths[index] = whsize[0];
            
            y += whsize[1] + itemGap;
            index++;
        }
        // A layout always leaves an item selected, index 0 even when the list is empty.
        if(selectedIndex < 0) {
            selectedIndex = 0;
        }
        // With padding 5, gap 5 and heights 20 and 30, offsets are {5, 30, 65}.
        itemOffsets[itemOffsets.length - 1] = y;
    }
    
    /**
     * Finds the item to select when scrolling by the given distance.
     * @param next if set, scrolls forward, otherwise backwards
     * @param offset scroll distance in pixels
     * @return index of the item to select
     */
    private int findNextItem(boolean next, int offset) {
        int item = 0 ;
        if(next) {
            // Scroll forward. Iterate through items following the
            // selected one.
            int last = (selectedIndex < 0) ? scrollOffset : scrollOffset
                                    + getContentHeight();
            last += offset;
            int count = getItemCount();
            for(int i = selectedIndex + 1; i < count; i++) {
                UiComponent itm;
                // The slot bottom includes the trailing gap.
                int itemOffset = itemOffsets[i+1];
                // An item ending past the reach stops the search at the item before it, unless
                // that is the current selection.
                if(itemOffset > last) {
                    item = i-1;                    
                    if (item == selectedIndex) {
                        return i;
                    }
                    return item;
                }
                itm = getItem(i);
                // stop at the first selectable item
                if (itm.isSelectable()) {
                    return i;
                }
            }
            // No item stopped the search, so the last item is chosen.
            item = count - 1;            
        } else if (selectedIndex > 0){
            // Scroll backwards. Iterate through items preceding the
            // selected one.
            int first = scrollOffset;
            first -= offset;
            for(int i = selectedIndex - 1; i >= 0; i--) {
                UiComponent itm;
                int itemOffset = itemOffsets[i];
                // An item starting above the reach stops the search at the item after it, unless
                // that is the current selection.
                if (itemOffset < first) {
                    if (i+1 == selectedIndex)
                        return i;
                    return i+1;
                }
                itm = getItem(i);
                // stop at the first selectable item
                if (itm.isSelectable()) {
                    return i;
                }
            }
        }
        // Backwards from index 0 or from no selection gives item 0.
        return item;
    }

    /**
     * Scrolls the screen by at most nine tenths of a page and moves the
     * selection accordingly. Fires a repaint when done.
     * @param down the direction of the scroll
     */
    public final void scrollBy(boolean down) {

        // Rebuild the layout if required
        if(itemOffsets == null) {
            // Must come before any offsets are read.
            isScrollable();
        }
        if (items.size() == 0) {
            return;
        }
        // Scroll by nearly one screen - leave some padding
        int height = getContentHeight();
        // Largest allowed scrollOffset.
        int bottomSpace = itemOffsets[itemOffsets.length - 1] - height;
        int scrollBottom = scrollOffset + height;
        
        // Nine tenths of the view: 200 pixels scroll at most 180.
        height *= 9;
        height /= 10;
        
        int deltaY = 0;
        int previousIndex = selectedIndex;
        selectedIndex = findNextItem(down, height);
        if(isScrollable()) 
        { 

            int itemOffset;
            int itemBottom;
            int previousOffset;
            if (down) {
                // bottom of the previously selected item
                previousOffset = itemOffsets[previousIndex+1];
                // scroll whole screen
                if (previousOffset > scrollBottom) {
                    deltaY = height;
                }  else {

                    itemOffset = itemOffsets[selectedIndex];
                    itemBottom = itemOffsets[selectedIndex + 1];
                    if (itemOffset > scrollOffset && itemBottom < scrollBottom)
                    {   // new item is fully visible
                        deltaY = 0;
                    }  else {
                        // Brings the new item's top near the view top but no further than its
                        // bottom lies below the previous item's bottom.
                        deltaY = Math.min(Math.max(0, 
                                        itemOffset - scrollOffset - padding), 
                                        (itemBottom - previousOffset));
                    }
                }
            } else {
                // top of the previously selected item, or of the view when none was
                previousOffset = (previousIndex < 0) ? scrollOffset : itemOffsets[previousIndex];
                if(previousOffset < scrollOffset) 
                { 
                    deltaY = height;
                } else if (selectedIndex == 0) {
                    // Going back to the first item scrolls fully to the top.
                    deltaY = scrollOffset; // scroll to top
                } else {
                    int itemTop = itemOffsets[selectedIndex];
                    itemOffset = itemTop - itemGap;
                    deltaY = scrollOffset - itemOffset;
                    if (itemOffset >= scrollOffset) {
                        deltaY = 0;
                    } 
                }
            }
            if (deltaY > height) {
                deltaY = height;
            }
            
            
            
            if(!down) { 
                deltaY *= -1; 
            }
        
            // Change the current offset
            scrollOffset += deltaY;
    
            // Fix the top offset
            if(scrollOffset < 0) {
                scrollOffset = 0;
            } else if((scrollOffset) > bottomSpace) {
                scrollOffset = bottomSpace;
            }
        }
        enterFullScreen();
    }
    
   
    /** Sets the soft keys label. Fires relayout. */
    public final void setSoftLabels(String left, String right) 
    { 
        super.setSoftLabels(left, right); 
        invalidateLayout();
    }
    
    /** Overridden to handle changes in title. */ 
    public final void setTitle(String title) {
        super.setTitle(title);
        invalidateLayout();
    }
    
    
    // Overridden to suppress calls to child items.
    public final void keyReleased(int code)
    {
        // parent event handler
        super.keyReleased(code);
    }
    
    // Overridden to suppress calls to child items.
    public final void keyRepeated(int code)
    {
        // parent event handler
        super.keyRepeated(code);
    }
    
    
    public void keyPressed(int code) // custom handling of key press with focus
    {
        // let the selected item handle the key first
        UiComponent selected = getItem(selectedIndex);
        if (selected != null)
        {
            selected.onKeyPressed(code);
        }

        switch(code) 
        {
            case Canvas.KEY_NUM8:
            case -6: // scroll one page down and select next item
            {
                scrollBy(true);
                break;
            }
            case Canvas.KEY_NUM2:
            case -1: // scroll one page up and select previous item
            {
                scrollBy(false);
                break;
            }
            default: 
            {
                // default handling
                super.keyPressed(code);
            }
        }
    }
    
    /**
     * Handles taps on the scroll bar and forwards other taps to the
     * item under the pointer, which also becomes selected.
     * @param x x coordinate of the event
     * @param y y coordinate of the event
     */
    public final void pointerPressed(int x, int y) 
    {
        boolean isScrolling = false;
        lastPointerY = y;
        
        // check handle scrollbar 
        if (scrollable) {
            // The scroll bar occupies the rightmost part of the screen
            int screenWidth = getWidth();
            int scrollBarWidth = AppContext.getTheme().getScrollBarWidth();

            // Only the strip of scroll bar width at the right edge acts as a scroll bar.
            if(x >= screenWidth - scrollBarWidth) { // simulate key press up/down in the available scrolling space
                isScrolling = true;

                // Determine whether we should scroll up or down
                int totalHeight = itemOffsets[itemOffsets.length - 1];
                int viewHeight = getContentHeight();
                int maxScrollOffset = totalHeight - viewHeight;
                // Same thumb size and position as BaseTheme.paintScrollBar, so the tap is compared
                // with the drawn thumb.
                int barHeight = (int)MathUtil.round(viewHeight * ((double) viewHeight / (double) totalHeight));

                // The slider is at least twice the bar width high
                barHeight = Math.max(barHeight, 2 * scrollBarWidth);
                int halfBarHeight = barHeight / 2;

                // Compare the tap with the middle of the slider
                if(y < halfBarHeight + (int)MathUtil.round(((double) scrollOffset / (double) maxScrollOffset) * (viewHeight - 2 * halfBarHeight))) {
                    // Tap above the slider middle
                    scrollBy(false); // go up like a key
                } else {
                    // Tap below the slider middle
                    scrollBy(true); // go down like a key
                }
            } 
        }
        if (!isScrolling) {

            // Look for item on overlapping positions
            selectedIndex = findItemAt(x, y);
            UiComponent item = getItem(selectedIndex);
            if (null != item) 
            {
                // Coordinates are passed relative to the item's position.
                item.onPointerEvent(x - item.posX, y - item.posY);
            }
        }
        // always let the parent process the event
        super.pointerPressed(x, y);

    }
    
    /** 
     * Overriden because of potential dragging of the scrollbar.
     */
    public final void pointerDragged(int x, int y) {
        // If we started scrolling, update the offset
        if(scrollable) {

            // Determine whether we are scrolling and by how much
            int screenWidth = getWidth();
            int scrollBarWidth = AppContext.getTheme().getScrollBarWidth();
            if(x >= screenWidth - scrollBarWidth) { // perform scroll towards
                int deltaY  = (y - lastPointerY); 
                // Moves of a single pixel are ignored; lastPointerY is not updated then, so slow
                // drags add up.
                if (deltaY > 1 || deltaY < -1)
                {                 
                    // Change the scroll offset in the specified way
                    int viewHeight = getContentHeight();
                    int totalHeight = itemOffsets[itemOffsets.length - 1];
                    // Thumb movement is scaled to content: 10 pixels with total 600 and view 200
                    // scroll 30.
                    scrollOffset  += (deltaY * totalHeight / viewHeight);

                    // Apply the scroll
                    int scrollLimit = totalHeight - viewHeight;
                    if(scrollOffset <= 0) { scrollOffset = 0; }
                    else if (scrollOffset > scrollLimit) {
                        scrollOffset = scrollLimit;
                    }
                    enterFullScreen();
                    lastPointerY = y;
                }
            }
        } else { // content is not scrollable

            lastPointerY = y;
        }
        // always let the parent process the event
        super.pointerDragged(x, y);
    }
    
    public final void pointerReleased(int x, int y) 
    {
        super.pointerReleased(x, y);
    }
    
    // --- PAINTING
    
    /** 
     * Returns the background image: the screen's own one or the theme's. 
     */
    public final Image getBackgroundImage() {
        return (null != backgroundImage) ? backgroundImage: AppContext.getTheme().getBackgroundImage();
    }
    
    /** 
     * Paints the frame: the parent's one when there is no background
     * image, otherwise a solid fill and the background image.
     */
    public final void paintFrame(Graphics g) 
    {
        // Paint background (if any)
        Image bkg = getBackgroundImage();
        if(null == bkg) {
            super.paintFrame(g);
        }   else {
            fillBackground(g);
            
            drawBackgroundImage(g);                        
        }
    }
    
    /**
     * Fills the clip area with the background color of the panel style. 
     */
    public static void fillBackground(Graphics g) 
    {
        // get current theme background color
        int bkgcolor = AppContext.getTheme().getPanelStyle().endColor;
        int x = g.getClipX();
        int y = g.getClipY();
        int w = g.getClipWidth();
        int h = g.getClipHeight();
        g.setColor(bkgcolor);
        g.fillRect(x, y, w, h);
    }
    
    private void setCachedImage(Image img)
    {
        // The scaled image goes back where getBackgroundImage will find it, so scaling happens
        // once per width.
        if (backgroundImage == null)
        {
            // no own image - store the scaled image in the theme
            AppContext.getTheme().setBackgroundImage(img);
        }
        else
        {
            // replace the screen's own image
            backgroundImage = img;
        }
        
        System.gc();
        System.gc();
        
    }
    
    public void drawBackgroundImage(Graphics g)
    {
        // the image spans the screen's width from its top left corner, whatever the clip
        int w = getWidth();
        
        // check for image size modification + cache scaled image for next paint
        Image img = getBackgroundImage();
        
        // Scaled only when the width differs and the screen is wider than 50 pixels; height keeps
        // the aspect, so 240 x 320 at width 176 becomes 176 x 234.
        if (img.getWidth() != w && w > 50)
        {
            img = ImageScaler.scale(img, w, (img.getHeight() * w) / img.getWidth());
            setCachedImage(img);
        }
                
        // draw the background image
        g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
    }                        
    
    /** 
     * Renders the content of the screen. Overridden to paint the 
     * scroll bar if needed. 
     */
    public final synchronized void paintContent(Graphics g) 
    {
        // The cached layout no longer matches the number of items
        if (itemOffsets != null)
        {
            
            // The item count changed since the last layout; the loop below needs exactly one
            // offset per item plus one.
            if (itemOffsets.length != items.size() + 1)
            {
                itemOffsets = null;
                layoutDirty = true;
            }
        }
        
        
        // Re-layout all items 
        if(layoutDirty) 
        {
            relayoutItems();
            // Cleared only after the relayout, so isScrollable below uses the cached offsets.
            layoutDirty = false;
        }
                
        BaseTheme sheet = AppContext.getTheme();
        // Paint the visible items
        int viewHeight = getContentHeight();
        
        // Paint the scroll bar if appropriate
        if(isScrollable()) 
        {
            // Full width: paintScrollBar places the bar against the right edge itself.
            int viewWidth = super.getViewWidth();
            int itemsTotalHeight = itemOffsets[itemOffsets.length - 1];
            drawScrollBar(g, 0, 0, viewWidth, viewHeight, scrollOffset, 
                                                        itemsTotalHeight);
        }
        
        // Paint each of the items but only if it is visible
        int viewWidth = getViewWidth();
        int bottomY = scrollOffset + viewHeight;
        
        Enumeration items = this.items.elements();
        StyleSpec spec = sheet.getScrollStyle();
        for(int i = 0; i < (itemOffsets.length - 1); i++) {

            UiComponent item = (UiComponent)items.nextElement();
            int top = itemOffsets[i];
            // The gap below an item is not part of its painted area.
            int bottom = itemOffsets[i + 1] - itemGap; 

            // If the current item first Y is further away than the total
            // height, then we skip it.
            if(top >= bottomY) {
                
                item.setVisible(false);
                continue;
            }
            
            // If the last y of the item is smaller than top, it will
            // also be invisible.
            if(bottom <= scrollOffset) {
                item.setVisible(false);
                continue;
            }
            
            // At last, we paint only visible items
            item.setVisible(true);
            
            int posx = padding;
            int posy = top - scrollOffset;
            int width = viewWidth;
            int height = bottom - top;
            
            // draw component if its rect is in the clip range
            if (intersects(g, posx, posy, width, height))
            {
                item.paintAt(g, spec, this, posx, posy, width, height, i == selectedIndex);            
            }
        }
    }
    
    /** 
     * Paints the scroll bar for the given area and scroll position.
     */
     public static void drawScrollBar(Graphics g, int x, int y, int w, int h, 
            int scrollOffset, int scrollTotal) {
         BaseTheme sheet = AppContext.getTheme();
         sheet.paintScrollBar(g, x, y, w, h, scrollOffset, scrollTotal);
     }
     
     /**
      * Finds an item at specific coordinates.
      */
     private int findItemAt(int x, int y) {

         // Converts the view coordinate to content coordinates.
         y += scrollOffset;
         int index = -1;
         
         // Check each item
         for(int i = 0; i < itemOffsets.length - 1; i++) {
             int top = itemOffsets[i];
             int bottom = itemOffsets[i + 1] - itemGap;
             
             // Taps in the gap between items, or right of an item's reported width, hit nothing.
             if((y >= top) && (y < bottom)) {
                 int left = padding;
                 int right = left + itemWidths[i];
                 if((x >= left) && (x < right)) {
                     index = i; 
                 }
             }
             
             // Bailout once we know we can't find any further matches
             if(y < itemOffsets[i + 1]) {
                 break;
             }

         }
        return index;
     }
   
    public final UiComponent getItemSafe(int index) {
        UiComponent item = null;
        // Returns null for an index at or past the end.
        if (items.size() > index)
        {
            item = (UiComponent)items.elementAt(index);
        }
        return item;
        
    }    

    /**
    * Sets selected item in the listing.
    */
    public final synchronized void setSelectedIndex(int index) {
        if(index < 0 || index >= items.size())
            throw new IndexOutOfBoundsException(String.valueOf(index));
        selectedIndex = index;

        // Builds the layout if it is missing or was made for another item count; layoutDirty is
        // left as it is.
        if (itemOffsets == null || itemOffsets.length != items.size() + 1)
        {
            computeLayout(AppContext.getTheme(), getViewWidth(), getContentHeight());
        }
        // Force scroll the item to visible location
        if(scrollable) {

            // Get the top/bottom offsets of the item and then the top/bottom
            // offsets of the visible part of the screen.
            int offTop = itemOffsets[index] - itemGap;
            int offBot = itemOffsets[index + 1];
            int viewTop = scrollOffset;
            int viewBot = viewTop + getContentHeight();
            
            // If the item is within visible range, nothing needs to
            // get scrolled.
            if((offTop >= viewTop) && (offBot <= viewBot)) {
                return;
            }

            // Either top of the item is smaller, or its bottom is below
            // visible area
            if((offTop < viewTop) && (offBot > viewTop)) {

                // Top is off-screen, but only by some pixels.
                // Scroll just by those pixels
                scrollOffset = offTop;
                return;
            } else if((offTop < viewBot) && (offBot > viewBot)) {

                // Bottom is off screen, but only by some pixels.
                // Scroll down so that item is completely visible
                scrollOffset = offBot - getContentHeight();
                return;
            }  else {
                // Scroll the item to the top of the view
                
                // check for first item
                if (index == 0)
                {
                    // will show both by setting to 0 to prevent truncation of first item on panel
                    scrollOffset = 0; 
                }
                else
                {
                    scrollOffset = itemOffsets[index] - itemGap ;
                }
                
                // make sure the last item will not scroll above the bottom of the panel
                int bottomSpace = itemOffsets[itemOffsets.length - 1] - getContentHeight();
                
                if(bottomSpace <= 0) // no scrolling will be in action 
                {
                    // Content fits the view, so it stays at the top.
                    scrollOffset = 0;
                    return;
                }
            
                if(scrollOffset > bottomSpace) {
                    scrollOffset = bottomSpace;
                }
                
            }                         
        }
    }
    
    /**
     * Sets given item as the "focused" item. Has no effect when no such item.
     */
    public final void focusItem(UiComponent item) {
        
        // Find index of the item
        int i = 0;
        for(Enumeration e = items.elements(); e.hasMoreElements(); ) {
            // Compared by identity; an item not in the list leaves i equal to the item count.
            if(e.nextElement() == item) {
                break;
            }
            i++;
        }
        
        // Set selection
        if(i < getItemCount()) {
            setSelectedIndex(i);
        }
    }
}
