/*
 * Lays out and paints the in-game display around the board. drawHud loads the images, tiles the
 * background, gets the board rectangle from computeLayout, draws the corners, the frame and the
 * two command texts, then scales and places the level, lives, score and reserve panels. Those
 * positions go into fields that drawLevel, drawLives, drawScore and drawEnemyReserve read later,
 * so drawHud must run first and again after a screen size change. Landscape stacks the badges in a
 * right-hand column of 20-pixel rows; portrait uses rows above and below the board.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameHud {

    /**
     * Outline color of the frame drawn one pixel outside the board rectangle.
     */
    private final int frameColor = 8423304;
    
	/**
	 * Screen text color.
	 */
	private int textColor;
    private Image levelIcon = null;
    private int levelX;
    private int levelY;
    private Font levelFont = null;

    private Image livesIcon = null;
    private int livesX;
    private int livesY;
    private Image scoreIcon;
    private int scoreX;
    private int scoreY;

    private Image panelImage = null;
    private int leftPanelX;
    private int leftPanelY;
    private int rightPanelX;
    private int rightPanelY;
    /**
     * Copy of panelImage flipped top to bottom, drawn at the right panel position.
     */
    private Image mirroredPanel = null;

    /**
     * Text font.
     */
    private Font textFont = null;
    /**
     * Preferable count of slots.
     */
    private int slotCount = 4;
    /**
     * Orientation type.
     */
    private boolean landscape = false; 
    /**
     * Side panel width in landscape mode.
     */
    private int panelWidth = 0;   
    
    // Left text hit area
    private int leftTextX;
    private int leftTextY;
    private int leftTextWidth;
    private int leftTextHeight;
    
    // Right text hit area
    private int rightTextX;
    private int rightTextY;
    private int rightTextWidth;
    private int rightTextHeight;
    
    /**
     * Height of one badge row, set by computeLayout: fixed at 20 in landscape and at least 20 in
     * portrait. drawHud uses it to size and place the icons.
     */
    private int rowHeight;
    
    /** Default constructor. */
    public GameHud() {
    	super();
    	textColor = 0xFFFFFF;
    	// levelFont sizes the level label and also the landscape column width.
    	levelFont = BaseTheme.boldFont;
    	textFont = BaseTheme.boldFont;
    }


	public final void drawHud(Graphics gr, int scrw, int scrh, String leftTxt, String rigthTxt) {
        Image planb = null;
        Image tmp = null;
        // Images are reloaded on every call, so the scaling and cropping below start from the
        // original files each time instead of compounding on earlier results.
        try {
            planb = Image.createImage("/images/gamebg.png");
            tmp = Image.createImage("/images/gameconer.png");
            levelIcon = Image.createImage("/images/gamelevel.png");
            livesIcon = Image.createImage("/images/gamelives.png");
            scoreIcon = Image.createImage("/images/gamescore.png");
            panelImage = Image.createImage("/images/gamepanel.png");
        } catch (IOException e) {
        }

        int i;
        landscape = (scrw > scrh);

        // The background is stretched to the screen width when narrower, then tiled downward in
        // steps of its own height until it covers scrh.
        i = planb.getHeight();
        if (scrw > planb.getWidth()) {
            planb = ImageScaler.scale(planb, scrw, i);
        }
        for (int j = 0; j < scrh; j += i) {
            gr.drawImage(planb, 0, j, Graphics.TOP | Graphics.LEFT);
        }

        // The column is as wide as the widest of a sample level label, a command word and the
        // lives icon, so each landscape badge fits in it.
        if (landscape) {
            // Calculate panel width
            panelWidth = Math.max(levelFont.stringWidth("Cấp độ 00"),
                                 textFont.stringWidth("Thoát"));
            panelWidth = Math.max(panelWidth, livesIcon.getWidth());
        }

        // Must follow the landscape and panelWidth settings, since computeLayout reads both and
        // sets the rowHeight used below. area holds x, y, width and height.
        int[] area = computeLayout(scrw, scrh);

        // One corner image serves all four corners through transforms: plain at top-left, flipped
        // vertically at bottom-left, flipped horizontally at top-right and rotated 180 at
        // bottom-right. Landscape skips the two left corners.
        Sprite spr = new Sprite(tmp);
        if (!landscape) {
            gr.drawImage(tmp, 0, 0, Graphics.TOP | Graphics.LEFT);
            spr.setTransform(Sprite.TRANS_MIRROR_ROT180);
            spr.setPosition(0, scrh - tmp.getHeight());
            spr.paint(gr);
        }
        spr.setTransform(Sprite.TRANS_MIRROR);
        spr.setPosition(scrw - tmp.getWidth(), 0);
        spr.paint(gr);
        spr.setTransform(Sprite.TRANS_ROT180);
        spr.setPosition(scrw - tmp.getWidth(), scrh - tmp.getHeight());
        spr.paint(gr);

        gr.setColor(frameColor);
        // drawRect covers width+1 by height+1 pixels, so starting one pixel up and left with size
        // +1 puts the border exactly one pixel outside the board.
        gr.drawRect(area[0] - 1, area[1] - 1, area[2] + 1, area[3] + 1);

        if (null != leftTxt) {
            i = 0;
            gr.setColor(textColor);
            gr.setFont(textFont);
            // Records the box that hitsLeftText tests. In landscape the text sits at the
            // bottom-right corner, in portrait at the bottom-left, 5 pixels in from the side and 1
            // from the bottom.
            leftTextWidth = textFont.stringWidth(leftTxt);
            leftTextHeight = textFont.getHeight();
            if (landscape) {
                leftTextX = scrw - 5 - leftTextWidth;
                leftTextY = scrh - 1 - leftTextHeight;                	
                gr.drawString(leftTxt, scrw - 5, scrh - 1, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                leftTextX = 5;
                leftTextY = scrh - 1 - leftTextHeight;                	                	
                gr.drawString(leftTxt, 5, scrh - 1, Graphics.BOTTOM | Graphics.LEFT);
            }
        }

        if (null != rigthTxt) {
            gr.setColor(textColor);
            gr.setFont(textFont);
            // Box for hitsRightText: the top-right corner in landscape, the bottom-right in
            // portrait.
            rightTextWidth = textFont.stringWidth(rigthTxt);
            rightTextHeight = textFont.getHeight();
            if (landscape) {
                rightTextX = scrw - 5 - rightTextWidth;
                rightTextY = 1;
                gr.drawString(rigthTxt, scrw - 5, 1, Graphics.TOP | Graphics.RIGHT);
            } else {
                rightTextX = scrw - 5 - rightTextWidth;
                rightTextY = scrh - 1 - rightTextHeight;
                gr.drawString(rigthTxt, scrw - 5, scrh - 1, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        // Level icon
        if (landscape) {
            // Landscape: the level icon shrinks to the column width and sits at the right edge,
            // one 20-pixel row down.
            if (levelIcon.getWidth() > panelWidth) {
                levelIcon = ImageScaler.scale(levelIcon, panelWidth, levelIcon.getHeight());
            }
            levelX = scrw - levelIcon.getWidth();
            levelY = rowHeight;
        } else {
            // Portrait: the icon shrinks to the row height and is centered on the top row.
            if (levelIcon.getHeight() > rowHeight) {
                levelIcon = ImageScaler.scale(levelIcon, levelIcon.getWidth(), rowHeight);
            }
            levelX = (scrw - levelIcon.getWidth()) >> 1;
            levelY = 0;
        }

        i = 0;
        if (landscape) {
            livesX = levelX;
            // Landscape rows stack at fixed 20-pixel steps: level, lives, score, then the two
            // reserve panels.
            livesY = levelY + 20;
            livesIcon = ImageScaler.scale(livesIcon, panelWidth, 20);
        } else {
            livesX = 0;
            // The portrait lives row starts one pixel below the board. In compact mode its width
            // is one tank frame plus three digits; otherwise it is half the screen.
            livesY = area[1] + area[3] + 1;
            if (isCompact()) {
                i = GameImages.getPlayerTankFrames()[0].getWidth() +
                    textFont.stringWidth("000");
            } else {
                i = (scrw >> 1);
            }
            // With LEFT alignment, fitImage crops away the icon's left side when it is too wide
            // and keeps its right part.
            livesIcon = fitImage(livesIcon, i, rowHeight, Graphics.LEFT);
        }

        if (landscape) {
            scoreX = levelX;
            scoreY = livesY + 20;
            scoreIcon = ImageScaler.scale(scoreIcon, panelWidth, 20);
        } else {
            if (isCompact()) {
                // Compact portrait puts the score on the lives row, just right of the lives icon,
                // sized for eight digits. Otherwise the score takes the next row, and i still
                // holds half the screen width from the lives step.
                scoreX = livesIcon.getWidth() + 1;
                scoreY = livesY;
                i = textFont.stringWidth("00000000");
            } else {
                scoreX = 0;
                scoreY = area[1] + area[3] + rowHeight + 1;
            }
            // HCENTER makes fitImage scale the width down to i rather than crop it.
            scoreIcon = fitImage(scoreIcon, i, rowHeight, Graphics.HCENTER);
        }

        if (landscape) {
            i = 0;
            panelImage = ImageScaler.scale(panelImage, panelWidth, 20);
            i = panelImage.getWidth();
            // The mirrored copy is flipped top to bottom, and both panels are stacked under the
            // score in the column.
            mirroredPanel = Image.createImage(panelImage, 0, 0, i, panelImage.getHeight(),
                                            Sprite.TRANS_MIRROR_ROT180);
            leftPanelX = rightPanelX = levelX;
            leftPanelY = scoreY + 20;
            rightPanelY = leftPanelY + 20;
        } else {
            // The portrait panel is as wide as the space the score icon leaves. In compact mode
            // the lives icon is subtracted too, since all three share one row. RIGHT keeps the
            // panel's left part when cropping, and the panels are aligned to the screen edge.
            i = scrw - scoreIcon.getWidth();
            if (isCompact()) {
                i -= livesIcon.getWidth() + 1;
            }
            panelImage = fitImage(panelImage, i, rowHeight, Graphics.RIGHT);
            i = panelImage.getWidth();
            mirroredPanel = Image.createImage(panelImage, 0, 0, i, panelImage.getHeight(),
                                            Sprite.TRANS_MIRROR_ROT180);
            rightPanelX = leftPanelX = scrw - i;
            // The left panel shares the lives row and the right panel the score row. In compact
            // mode these rows coincide, so drawEnemyReserve then skips the mirrored panel.
            leftPanelY = livesY;
            rightPanelY = scoreY;
        }
    }

    public final void drawLevel(Graphics gr, int level) {
        drawLevelBadge(gr, levelX, levelY, level);
    }

    private void drawLevelBadge(Graphics gr, int x, int y, int level) {
        int minsz = 0;
        int ypos = 0;

        gr.setFont(levelFont);
        gr.setColor(textColor);
        
        // Badge frame
        gr.drawImage(levelIcon, x, y, Graphics.TOP | Graphics.LEFT);

        // The label is centered on the icon horizontally and vertically, raised one pixel.
        minsz = (levelIcon.getWidth() >> 1);

        ypos = (levelIcon.getHeight() - levelFont.getHeight()) >> 1;

        String lvlStr = "Cấp độ" + level;
        gr.drawString(lvlStr, x + minsz, y + ypos - 1, Graphics.TOP | Graphics.HCENTER);
    }

    public final void drawLives(Graphics gr, int cnt, int tier) {
        // Shows one fewer than cnt and never goes below zero: cnt 3 draws 2, while cnt 0 or -1
        // draws 0.
        if (cnt > 0) {
            cnt--;
        } else {
            cnt = 0;
        }
        drawLivesBadge(gr, livesX, livesY, cnt, tier);
    }

    private void drawLivesBadge(Graphics gr, int x, int y, int cnt, int tier) {
        // Badge frame
        gr.drawImage(livesIcon, x, y, Graphics.TOP | Graphics.LEFT);

        // The tank frame chosen by tier is treated as 16 pixels tall, centered vertically and
        // placed 2 pixels in from the left.
        int yoffs = (livesIcon.getHeight() - 16) >> 1;
        gr.drawImage(GameImages.getPlayerTankFrames()[tier], x + 2, y +
                     yoffs, Graphics.TOP | Graphics.LEFT);

        // The count is centered at the icon's right edge minus half the width beyond 16 pixels. A
        // 60-pixel icon puts it 38 pixels in, since 60 - (44 >> 1) = 38. This uses livesX, not x.
        int xpos = livesX + livesIcon.getWidth() - ((livesIcon.getWidth() - 16) >>
            1);

        yoffs = (livesIcon.getHeight() - textFont.getHeight()) >> 1;

        gr.setColor(textColor);
        gr.setFont(textFont);
        gr.drawString(String.valueOf(cnt), xpos, y + yoffs,
                      Graphics.TOP | Graphics.HCENTER);
    }

	public final void drawScore(Graphics gr, int score) {
        drawScoreBadge(gr, scoreX, scoreY, score);
	}

    private void drawScoreBadge(Graphics gr, int x, int y, int score) {
        // The score is right-aligned 4 pixels inside the icon's right edge and centered
        // vertically.
        int yoffs = (scoreIcon.getHeight() - textFont.getHeight()) >> 1;

        gr.drawImage(scoreIcon, x, y, Graphics.TOP | Graphics.LEFT);

        gr.setColor(textColor);
        gr.setFont(textFont);
        gr.drawString(String.valueOf(score), x + scoreIcon.getWidth() - 4,
                      y + yoffs, Graphics.TOP | Graphics.RIGHT);
    }

    public final void drawEnemyReserve(Graphics gr, byte[] arr, int lastidx) {
        gr.drawImage(panelImage, leftPanelX, leftPanelY, Graphics.TOP | Graphics.LEFT);
        // The mirrored panel is drawn unless the layout is compact portrait, where it would share
        // the left panel's row.
        if (!isCompact() || landscape) {
            gr.drawImage(mirroredPanel, rightPanelX, rightPanelY,
                         Graphics.TOP | Graphics.LEFT);            
        }

        // With no array, only the empty panels are drawn.
        if (null == arr) {
            return;
        }

        Image img[] = GameImages.getEnemyTankFrames();

        int xpos = 10;
        
        int ypos = (panelImage.getHeight() - img[0].getHeight()) >> 1;
        int pos = 0;
        int imghi = img[0].getWidth();
        int lastpanel = panelImage.getWidth();
        
        // lastidx counts the entries still to show. They are the last lastidx entries of arr, read
        // in order from arr.length - lastidx.
        pos = arr.length - lastidx;
        
        // Icons start 10 pixels in and advance by their width plus 2 while the next one ends
        // before the panel's right end. A 100-pixel panel with 12-pixel icons fits six, at 10, 24,
        // 38, 52, 66 and 80.
        while (xpos + imghi < lastpanel && lastidx > 0) { // Start from the left side
        	// (arr[pos] - 1) & 3 maps types 1 to 4 onto frames 0 to 3 and wraps larger values, so
        	// 5 maps to 0.
        	gr.drawImage(img[(arr[pos] - 1) & 3], leftPanelX + xpos, leftPanelY + ypos, Graphics.TOP | Graphics.LEFT);
            xpos += imghi + 2;
            lastidx--;
            pos++;
        }

        // Compact portrait has only the left panel, so entries that do not fit there are not
        // drawn.
        if (isCompact() && !landscape) {
            return;
        }

        xpos = 10;
        
        // Continues with the same pos and lastidx, so the right panel shows the entries after
        // those on the left.
        while (xpos + imghi < lastpanel && lastidx > 0) { // Start from the right side
        	gr.drawImage(img[(arr[pos] - 1) & 3], rightPanelX + xpos, rightPanelY + ypos, Graphics.TOP | Graphics.LEFT);
            xpos += imghi + 2;
            lastidx--;
            pos++;
        }
    }

    /**
     * Compute gaming area layout based on screen geometry.
     * 
     * @param scrw screen width
     * @param scrh screen height
     * @return display coordinates,
     */
    public final int[] computeLayout(int scrw, int scrh) {
    	
        // Returns x, y, width and height of the board and sets rowHeight. It reads landscape and
        // panelWidth, so drawHud sets those first.
        int[] out = new int[4];
        int areaW = Board.getPixelWidth();
        int areaH = Board.getPixelHeight();
        
        if (landscape) {
        	
        	// Will center game area if available height is more than game area height
            if (scrh >= areaH) {
            	
                out[1] = (scrh - areaH) >> 1;
                out[3] = areaH; // Y axis
                
            } else {

                out[1] = 0;
                out[3] = scrh;
            }

            // Will center game area if available width is more than game area width
            int aside = scrw - panelWidth;
            
            // The board is clipped to the space left of the side column when that space is
            // narrower; otherwise it is centered in it.
            if (aside < areaW) {
            	
                out[0] = 0;
                out[2] = aside;
                
            } else {

                out[0] = (aside - areaW) >> 1;
                out[2] = areaW; // X axis
            }

            // Landscape rows are fixed at 20 pixels, matching the offsets drawHud uses.
            rowHeight = 20;
            
        } else { // Portrait

            updateSlotCount(scrh);

            // Row height from the height left over by the game area
            int fullhi = Math.min(scrh - (slotCount * 20), areaH);

            // Each row gets at least 20 pixels, since fullhi is at most scrh - slotCount*20. For a
            // 208-pixel board, scrh 320 gives 4 slots, fullhi 208 and rowHeight 112 / 4 = 28. scrh
            // 260 gives 3 slots, fullhi 200 and rowHeight 20, and the board is cut to 200.
            rowHeight = (scrh - fullhi) / slotCount;

            // Will center game area if available width is more than game area width
            if (scrw >= areaW) {

                out[0] = (scrw - areaW) >> 1;
                out[2] = areaW; // Width
                
            } else {

                out[0] = 0;
                out[2] = scrw;
            }
            
            // Game area starts below the first row
            out[1] = rowHeight;

            // Apply game field height
            if (fullhi >= areaH) {

                out[3] = areaH; // Height
                
            } else {

                // fullhi never exceeds areaH, so this branch runs whenever it is smaller.
                out[3] = fullhi;
            }
        }

        return out;
    }

    /**
     * Fits an image into the given area. The height is scaled down to
     * maxh; the width is scaled down to maxw only for centered images.
     * An image still wider than maxw is cropped: right alignment keeps
     * its left part, other alignments keep its right part.
     * 
     * @param input graphical object to fit into desired area.
     * @param maxw limit image width value to apply.
     * @param maxh limit image height value to apply.
     * @param vertpos horizontal image alignment.
     * @return Image scaled to fit requested parameters.
     */
    private static final Image fitImage(Image input, int maxw, int maxh,
                                        int vertpos) {

        // For a 120x30 image with maxw 80 and maxh 20, HCENTER gives 80x20. LEFT scales it to
        // 120x20, then keeps the rightmost 80 columns; RIGHT keeps the leftmost 80.
        int w = input.getWidth();
        int h = input.getHeight();
        int neww = w;
        int newh = h;
        
        if (h > maxh) {
            newh = maxh;
        }

        if (w > maxw && vertpos == Graphics.HCENTER) {
            neww = maxw;
        }

        if (newh != h || neww != w) {
            input = ImageScaler.scale(input, neww, newh);
            h = newh;
            w = neww;
        }

        if (w > maxw) {
            int cut = w - maxw;
            int cropx = cut;
            if (vertpos == Graphics.RIGHT) {
                cropx = 0;
            }
            input = Image.createImage(input, cropx, 0, w - cut, h,
                                      Sprite.TRANS_NONE);
        }

        return input;
    }

    /**
     * Uses three rows when the screen is less than 80 pixels taller than
     * the board, four otherwise.
     */
    private void updateSlotCount(int scrh) {
        if (scrh < (Board.getPixelHeight() + 80)) {
            slotCount = 3;
        } else {
            slotCount = 4;
        }
    }

    /**
     * Tells whether the portrait layout uses fewer than four rows.
     * 
     * @return true when fewer than four rows are used.
     */
    private boolean isCompact() {
        // slotCount is only updated by portrait layouts, so in landscape this reflects the last
        // portrait value or the initial 4.
        if (slotCount < 4) {
            return true;
        }
        return false;
    }
    
    public final boolean hitsLeftText(int coordx, int coordy) {
    	// Bounds are inclusive, so the box is one pixel wider and taller than the text. Before any
    	// left text is drawn, all fields are 0 and only (0, 0) hits; a later call with null text
    	// leaves the old box in place.
    	if (coordx >= leftTextX && coordx <= (leftTextX+leftTextWidth) && coordy >= leftTextY && coordy <= (leftTextY+leftTextHeight)) {
    		return true;
    	}
    	return false;
    }
    
    public final boolean hitsRightText(int coordx, int coordy) {
    	// Uses the same inclusive test against the right text box.
    	if (coordx >= rightTextX && coordx <= (rightTextX+rightTextWidth) && coordy >= rightTextY && coordy <= (rightTextY+rightTextHeight)) {
    		return true;
    	}
    	return false;
    }
}
