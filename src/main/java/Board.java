/*
 * Keeps the battlefield as three 26x26 tiled layers of half-tile cells (forest, wall, water),
 * which loadLevel fills from the level resource. Shots and tanks query the wall layer. On a server
 * with a connection, setCellAt and hitBase also send wall changes and the base's destruction to
 * the peer as packets. The static geometry is fixed when the class loads, using
 * GameImages.getTileSize(), so the tile size must be chosen before then.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board
{
	public static int columns = 13;
	public static int rows = 13;
	public static int halfCell = 8;
	public static int[] origin = new int[] {0, 0};

	public SyncTiledLayer forestLayer = null;
	public SyncTiledLayer wallLayer = null;
	public SyncTiledLayer waterLayer = null;

	private boolean baseStanding = true;
	private static int tileSize = 16;
	private PacketQueue connection = null;
	private GameEngine game = null;
	
	static {
	    // With 16-pixel tiles, halfCell is 8, the board is 208 pixels square and origin is (104,
	    // 200), the centre of the base block of cells at columns 12-13, rows 24-25.
	    halfCell = GameImages.getTileSize() >> 1;		//8 or 10;		
		tileSize = GameImages.getTileSize();
		origin[0] = Board.getPixelWidth() >> 1;
		origin[1] = Board.getPixelHeight() - halfCell;
	}

	private Board(Image paramImage)
	{
		this.forestLayer = new SyncTiledLayer(26, 26, paramImage, this.halfCell, this.halfCell);	
		this.wallLayer = new SyncTiledLayer(26, 26, paramImage, this.halfCell, this.halfCell);
		this.waterLayer = new SyncTiledLayer(26, 26, paramImage, this.halfCell, this.halfCell);
	}

	public Board(GameEngine paramGameEngine, Image paramImage)
	{
		this(paramImage);
		this.game = paramGameEngine;
		this.connection = paramGameEngine.outbox;
	}

	public final void loadLevel()
	{
		// A missing resource or a short read is swallowed, and the cells set so far are kept.
		try
		{
			DataInputStream localDataInputStream = new DataInputStream(getClass().getResourceAsStream("/level" + game.getSubStage()));
			// These 21 bytes are the enemy count and spawn queue that GameLoop.loadLevel reads;
			// 676 cell bytes follow, row by row.
			localDataInputStream.skipBytes(21);
			for (int row = 0; row < 26; row++)
			{
				for (int col = 0; col < 26; col++)
				{
					int tileValue = localDataInputStream.readByte();					
					if (tileValue != 0)
					{
						// The upper nibble selects the layer
						int i = tileValue & 0xF0;
						// The index is the upper nibble minus 16, plus the low nibble, plus 1:
						// byte 0x31 becomes forest cell 34 and byte 0x12 becomes wall cell 3.
						// Upper nibbles other than 0x30 and 0x50 go to the wall layer.
						int j = i - 16 + (tileValue & 0xF) + 1;
						if (i == 48)
						{
							forestLayer.setCell(col, row, j);
						}
						else if (i == 80)
						{
							waterLayer.setCell(col, row, j);
						}
						else
						{
							wallLayer.setCell(col, row, j);
						}
					}
				}
			}
			localDataInputStream.close();
		}
		catch (Exception localException)
		{
		}
	}

	public final void addLayersTo(LayerStack paramLayerStack)
	{
		paramLayerStack.insert(this.forestLayer, 1);
		paramLayerStack.insert(this.wallLayer, 2);
		paramLayerStack.insert(this.waterLayer, 3);
	}

	/**
	 * Piercing shots clear tiles 1-10, and tiles 6-9 always clear; a normal shot leaves tile 10
	 * unchanged. Tiles 1-5 step to a partial tile chosen by the direction code: direction 4 turns
	 * 1 into 5, and a second direction-4 hit turns 5 into 0. Any other tile, or a direction other
	 * than 2, 4, 32 or 64, gives 0.
	 */
	public static int tileAfterHit(int direction, int tile, boolean piercing)
	{
		if ((tile >= 1) && (tile < 10))
		{
			if (piercing)
			{
				return 0;
			}
			if ((tile >= 6) && (tile <= 9))
			{
				return 0;
			}
			switch (direction)
			{
			case 2:
				switch (tile)
				{
				case 2: case 3:
					return 0;
				case 1:
					return 2;
				case 4:
					return 8;
				case 5:
					return 6;
				}
				break;
			case 4:
				switch (tile)
				{
				case 4:
				case 5:
					return 0;
				case 3:
					return 7;
				case 2:
					return 6;
				case 1:
					return 5;
				}
				break;
			case 32:
				switch (tile)
				{
				case 4:
				case 5:
					return 0;
				case 3:
					return 9;
				case 2:
					return 8;
				case 1:
					return 4;
				}
				break;
			case 64:
				switch (tile)
				{
				case 2: case 3:
					return 0;
				case 4:
					return 9;
				case 5:
					return 7;
				case 1:
					return 3;
				}
				break;
			}
		}
		else if (tile == 10)
		{
			if (piercing)
			{
				return 0;
			}
			return tile;
		}
		return 0;
	}

	/**
	 * Tiles 17-21 are the base. Only the first such hit plays the effect, sends packet 36 with no
	 * payload (server only), ends the game and returns true; later hits return false.
	 */
	public final boolean hitBase(int tile)
	{
		if ((tile >= 17) && (tile <= 21))
		{
			if (this.baseStanding)
			{
				createBaseEffect();
				if (this.game.isServer())
				{
					if (this.connection != null)
					{
						this.connection.send(new Packet((byte)36, new byte[0]));
					}
				}
				this.game.gameOver();
				this.baseStanding = false;
				return true;
			}
		}
		return false;
	}

	public final void createBaseEffect()
	{
		new AnimatedEffect(this, 3, this.origin[0] - this.halfCell, this.origin[1] - this.halfCell);
	}

	public final void showWreckedBase()
	{
		// Adds 4 to the index of each of the four base cells, so repeated calls keep shifting
		// them.
		this.wallLayer.setCell(12, 24, this.wallLayer.getCell(12, 24) + 4);
		this.wallLayer.setCell(13, 24, this.wallLayer.getCell(13, 24) + 4);
		this.wallLayer.setCell(12, 25, this.wallLayer.getCell(12, 25) + 4);
		this.wallLayer.setCell(13, 25, this.wallLayer.getCell(13, 25) + 4);
	}

	public static int[] getOrigin()
	{
		return origin;
	}

	public static int getPixelWidth()
	{
		return 26 * halfCell;
	}

	public static int getPixelHeight()
	{
		return 26 * halfCell;
	}

	public final boolean collidesWithWalls(GameSprite paramTankSprite)
	{
		return paramTankSprite.collidesWith(this.wallLayer, false);
	}

	public final void setBaseWalls(boolean paramBoolean)
	{
		// Sets the eight cells around the base block to tile 10 when true and to 1 otherwise; on a
		// server, each cell goes out as its own packet through setCellAt.
		int i = 1;
		if (paramBoolean)
		{
			i = 10;
		}
		setCellAt(11, 25, i);
		setCellAt(11, 24, i);
		setCellAt(11, 23, i);
		setCellAt(12, 23, i);
		setCellAt(13, 23, i);
		setCellAt(14, 23, i);
		setCellAt(14, 24, i);
		setCellAt(14, 25, i);
	}

	public final int getCellAt(int paramInt1, int paramInt2)
	{
		// Takes pixel coordinates, unlike setCellAt, which takes cell indices: pixel (100, 50)
		// with halfCell 8 reads cell (12, 6).
		return wallLayer.getCell(paramInt1 / this.halfCell, paramInt2 / this.halfCell);
	}

	public final void setCellAt(int paramInt1, int paramInt2, int paramInt3)
	{
		wallLayer.setCell(paramInt1, paramInt2, paramInt3);
		if (game.isServer())
		{
			if (this.connection != null)
			{ 
				byte[] data = new byte[] {
					(byte) (paramInt1 & 0xFF), 
					(byte) (paramInt2 & 0xFF), 
					(byte) paramInt3};
				this.connection.send(new Packet((byte)37, data));
			}
		}
	}

	public static void drawGround(Graphics context)
	{
		Image groundImage = GameImages.getGroundImage();
		for(int i = 0; i < columns; i++)
		    for(int j = 0; j < rows; j++)
			{
			    context.drawImage(groundImage, i * Board.tileSize, j * Board.tileSize, Graphics.TOP | Graphics.LEFT);
			}
	}

	public final boolean collidesWithWater(GameSprite paramTankSprite)
	{
		return paramTankSprite.collidesWith(this.waterLayer, false);
	}
}
