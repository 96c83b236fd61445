/*
 * Loads and hands out the game's images, picking the normal or _big file for most of them by
 * tileSize, which selectResolution sets to 16 or 20. Most getters cache their result in a static
 * field on the first call, so selectResolution must run before them. The map, power shield, timer
 * and bonus getters load a new Image on every call instead. Load failures are swallowed: the
 * getter returns null, or an array whose failed slots stay null, because the array is never
 * rebuilt once it exists.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameImages
{
	private static Image playerTankImage = null;
	private static Image[] playerTankFrames = null;
	private static Image enemyTankImage = null;
	private static Image[] enemyTankFrames = null;
	private static Image[] explosionImages = null;
	private static Image groundImage = null;
	private static Image shellImage = null;
	private static Image[] levelNumberImages = null;
	/**
	 * getEffectFrameWidths returns the two player arrays and getEffectFrameHeights the two enemy
	 * arrays, one entry per explosionImages slot; the Small sets serve 16-pixel tiles and the Big
	 * sets 20-pixel tiles.
	 */
	private static final int[] playerRectSmall = { 12, 16, 6, 16 };
	private static final int[] enemyRectSmall = { 12, 16, 16, 16 };
	private static final int[] playerRectBig = { 16, 20, 8, 20 };
	private static final int[] enemyRectBig = { 16, 20, 20, 20 };
	/**
	 * Changes only through selectResolution; Board reads it once, when its class loads.
	 */
	private static int tileSize = 16;
	/**
	 * Holds tileSize / newSize from the last updateScale call that saw a different size; it is 1.0
	 * until then.
	 */
	private static float scale = 1.0F;
    /** Highest index of the level number images (0 = level 1). */
    private static int maxLevelNumber = 1;	

	public static final Image getPlayerTankImage()
	{
		if (null == playerTankImage) 
		    try
			{
		    	// The choice is made at the first load; a later resolution change does not replace
		    	// the cached image.
		    	if (tileSize == 16) {
		    	    playerTankImage = Image.createImage("/images/tank.png");
		    	} else {
		    	    playerTankImage = Image.createImage("/images/tank_big.png");
		    	}
			}
		    catch (Exception localException)
			{
			}
		return playerTankImage;
	}

	public static Image[] getPlayerTankFrames()
	{
		if (null == playerTankFrames) {
		    try {
		    	// Cuts four 16x16 frames at y = 0, 16, 32 and 48 from tank.png, whatever the tile
		    	// size. If the sheet is shorter than 64 pixels, createImage throws and the later
		    	// slots stay null.
		    	playerTankFrames = new Image[4];
		    	Image img = Image.createImage("/images/tank.png");
		    	for (int i = 0; i < 4; i++)
		    		playerTankFrames[i] = Image.createImage(img, 0, i * 16, 16, 16, Sprite.TRANS_NONE);
		    }
		    catch (Exception localException) {
		    }
		}
		return playerTankFrames;
	}

	public static final Image getEnemyTankImage()
	{
		if (null == enemyTankImage) 
		    try
			{
		    	if (tileSize == 16) {
		    	    enemyTankImage = Image.createImage("/images/enemy_tanks.png");
		    	} else {
		    	    enemyTankImage = Image.createImage("/images/enemy_tanks_big.png");
		    	}
			}
		    catch (Exception localException)
			{
			}
		return enemyTankImage;
	}
	
	public static Image[] getEnemyTankFrames()
	{
		if (null == enemyTankFrames) {
		    try {
		    	enemyTankFrames = new Image[4];
		    	// Slices four frames the same way as getPlayerTankFrames, but from
		    	// enemy_tanks.png.
		    	Image img = Image.createImage("/images/enemy_tanks.png");
		    	for (int i = 0; i < 4; i++)
		    		enemyTankFrames[i] = Image.createImage(img, 0, i*16, 16, 16, Sprite.TRANS_NONE);
		    }
		    catch (Exception localException) {
		    }
		}
		return enemyTankFrames;
	}

	public static Image[] getExplosionImages()
	{
		if (explosionImages == null) {
		    try {
		    	// The array is allocated before loading, so a missing file leaves its slot and
		    	// every later slot null, with no retry.
		    	explosionImages = new Image[4];
			    if (tileSize == 16) {
			        explosionImages[0] = Image.createImage("/images/explosion.png");
			        explosionImages[1] = Image.createImage("/images/explosion_tank.png");
			        explosionImages[2] = Image.createImage("/images/shot.png");
			        explosionImages[3] = Image.createImage("/images/explosion_staff.png");
			    } else {
			        explosionImages[0] = Image.createImage("/images/explosion_big.png");
			        explosionImages[1] = Image.createImage("/images/explosion_tank_big.png");
			        explosionImages[2] = Image.createImage("/images/shot_big.png");
			        explosionImages[3] = Image.createImage("/images/explosion_staff_big.png");
			    }
		    }
		    catch (Exception localException) {
		    }
		}
		return explosionImages;
	}
	
	/** Selects the tile size (and with it the image set) for the given screen size. */	
	public static void selectResolution(int w, int h)
	{
		// Using min and max makes orientation irrelevant: 240x320 and 320x240 both give 20, while
		// 176x220 gives 16.
		if ((Math.min(w, h) >= 240) && (Math.max(w, h) >= 320)) {
		    tileSize = 20;
		} else {
		    tileSize = 16;
	    }	
	}
	
    /** Returns the current set tile size */	
	public static int getTileSize()
	{
		return tileSize;
	}
		
    public static Image getMapImage()
	{
		Image image = null;
		try
		{
			if (tileSize == 16) {
			    image = Image.createImage("/images/map_image.png");
			} else {
			    image = Image.createImage("/images/map_image_big.png");
		    }		    	
		}
		catch (Exception localException)
		{
		}
		return image;
	}

    /** Load ground layer image */	
	public static Image getGroundImage()
	{
		if (null == groundImage) {
			try{
			    if (tileSize == 16) {
			        groundImage = Image.createImage("/images/ground.png");
			    } else {
			        groundImage = Image.createImage("/images/ground_big.png");
			    }
			}
			catch (Exception localException){
			}	
		}
		return groundImage;
	}
	
    /** Load shell fired by a tank */
	public static Image getShellImage()
	{
	    if (null == shellImage) {
	        try{
	        	shellImage = Image.createImage("/images/shell.png");
	        }
	        catch (Exception localException){	            
	        }
	    }
		return shellImage;
	}

    public static Image getPowerShieldImage()
	{
		Image image = null;
		try
		{
			if (tileSize == 16) {
			    image = Image.createImage("/images/powershield.png");
			} else {
			    image = Image.createImage("/images/powershield_big.png");
		    }		    	
		}
		catch (Exception localException)
		{
		}
		return image;
	}
	
	public static Image getTimerImage()
	{
		Image image = null;
		try
		{
		    image = Image.createImage("/images/timer.png");
		}
		catch (Exception localException)
		{
		}
		return image;
	}

    /** Load the bonus image */	
	public static Image getBonusImage()
	{
		Image image = null;
		try
		{
			if (tileSize == 16) {
			    image = Image.createImage("/images/bonus.png");
			} else {
			    image = Image.createImage("/images/bonus_big.png");
		    }		    	
		}
		catch (Exception localException)
		{
		}
		return image;
	}

    /** Load level number images (0 = level 1, ...) */	
	public static Image getLevelNumberImage(int level)
	{
		if (levelNumberImages == null)
		{
			// With maxLevelNumber 1, this loads tn1.png and tn2.png into slots 0 and 1; a level
			// outside 0..1 throws ArrayIndexOutOfBoundsException.
			levelNumberImages = new Image[maxLevelNumber + 1];
			for (int i = 0; i <= maxLevelNumber; i++)
			{
			    StringBuffer filename = new StringBuffer();
			    filename.append("/images/tn");
			    filename.append(i + 1);
			    filename.append(".png");
			    try
			    {
				    levelNumberImages[i] = Image.createImage(filename.toString());
			    }
			    catch (Exception localException)
			    {
			    }
			}
		}
		return levelNumberImages[level];
	}
	    
    /** Frame widths of the effects (see getExplosionImages) for the current tile size */
	public static int[] getEffectFrameWidths()
	{
	    if (tileSize == 16) {
	        return playerRectSmall;
	    }   else {
		    return playerRectBig;
	    }
	}

    /** Frame heights of the effects (see getExplosionImages) for the current tile size */
	public static int[] getEffectFrameHeights()
	{
	    if (tileSize == 16) {
	        return enemyRectSmall;
	    }   else {
		    return enemyRectBig;
	    }
	}

    public static float getScale() {
	    return scale;
	}	
	
    /** Update the scale factor relative to the given size */
    public static void updateScale(int newSize) {	    
	    // For tileSize 20 and newSize 16, scale becomes 1.25. When the sizes match, scale keeps
	    // its previous value rather than resetting to 1. A newSize of 0 gives an infinite float
	    // rather than an exception.
	    if (tileSize != newSize)
	    {
	        scale = ((float) tileSize) / newSize;
	    }
    }
}
