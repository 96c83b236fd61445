/*
 * Drives the game on its own thread, choosing what to do on each pass by game.state. State 1
 * resets the per-level fields and may spawn players, states 2 and 8 run one timed frame, and
 * states 3, 6 and 7 sleep 40 ms; every pass then feeds waiting packets to the CommandDispatcher. A
 * frame spawns enemies from the queue that loadLevel reads, moves shells and enemies, and applies
 * a pending grenade. After a 3000 ms countdown it restarts or advances the level. On clients,
 * objectTable maps network ids to sprites.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

public final class GameLoop implements Runnable
{
	/**
	 * Counts the enemies alive now and is shared across threads through the synchronized static
	 * methods; onEnemyKilled never takes it below 0.
	 */
	private static byte enemiesOnField = 0;
	private volatile boolean running = true;
    /**
     * Caps the enemies alive at once at the level's first byte plus game.stage, for example 2 + 3
     * = 5.
     */
    private byte enemyTotal = 0;
	public byte[] spawnQueue = new byte[20];
	private byte spawnIndex = 0;
	public Bonus bonus;

	/**
	 * Spawn point index, cycling 1, 2, 0, 1, ... and starting from 1 at each level start.
	 */
	private byte spawnSide = 1;
	private LayerStack scene = null;
	private int spawnDelay = 3000;
	public static boolean grenadeRequested = false;
	private boolean grenadeThisFrame = false;
	private boolean levelCleared = false;

	/**
	 * Milliseconds, in 50 ms steps, since the level was cleared or state 8 began.
	 */
	private int levelTimer = 0;
	private long[] frameTimes = new long[10];
	private int frameIndex = 0;
	private long frameStart = 0L;
	private long now = 0L;
	private long frameTimeSum = 0L;
	private GameEngine game = null;
	private boolean useFrameLimit = true;
	private boolean fastMode = false;
	private PacketQueue inbox = null;
	private CommandDispatcher messageHandler = null;
    public Hashtable objectTable = null;
	
	public GameLoop(GameEngine paramGameEngine)
	{
		this.game = paramGameEngine;
		initObjectTable();
		this.messageHandler = new CommandDispatcher(paramGameEngine);		
		// Together with useFrameLimit, this picks the frame routine in run: without multiplayer it
		// is updateAndRenderFrameAlt, for a multiplayer host updateAndRenderFrame, and for other
		// multiplayer peers updateLightFrame.
		fastMode = paramGameEngine.multiplayer;
		useFrameLimit = paramGameEngine.isHost;
		inbox = paramGameEngine.inbox;
		scene = paramGameEngine.layers;
	}

	public final void start()
	{
		Thread localThread = new Thread(this);
		localThread.start();
	}

	public final synchronized void stop()
	{
		this.running = false;
	}

	public final void run()
	{
		while (this.running)
		{
		    switch (game.state)
		    {
			    case 1:
				    resetLevel();
                    // Players are spawned here only when isHost is set or the game is not
                    // multiplayer.
                    if (useFrameLimit || !fastMode)
                    {
                    	processEvents();
                    }
				    game.markStarted();
				    break;
			    case 2:
			    case 8:
				    if (!fastMode)
				    {
					    updateAndRenderFrameAlt();
				    }
				    else if (useFrameLimit)
				    {
					    updateAndRenderFrame();
				    }
				    else
				    {
					    updateLightFrame();
				    }
				    break;
			    case 3:
			    case 6:
                case 7:			    
				    try
				    {
				    	Thread.sleep(40L);
				    }
				    catch (InterruptedException localInterruptedException1)
				    {
				    	localInterruptedException1.printStackTrace();
				    }
		    }
		    // Runs after every pass, so packets are handled even in the sleeping states.
		    handleInbox();
		}
	}

	private void resetLevel()
	{
	    this.levelCleared = false;
	    this.spawnSide = 1;
	    // Starting at 3000 makes the first spawn happen on the second unpaused frame, once
	    // spawnDelay has reached 3050.
	    this.spawnDelay = 3000;
	    this.grenadeThisFrame = false;
	    this.levelTimer = 0;
	    setGrenade(false);	    
	    // Layer 0 of the scene must be the Bonus, or this cast throws.
	    bonus = (Bonus)scene.getLayerAt(0);	    
	}
			
    public final void loadLevel()
    {
	    try
	    {
	    	DataInputStream dataIn = new DataInputStream(
	    	    getClass().getResourceAsStream("/level" + this.game.getSubStage() )
	    	);
	    	this.enemyTotal = (byte) (dataIn.readByte() + this.game.stage);	      
	    	// These 20 bytes fill the whole queue. If an exception occurs, every field not yet
	    	// reached keeps its old value.
	    	for (byte i = 0; i < 20; i++)
	    	    this.spawnQueue[i] = dataIn.readByte();
	    
	    	dataIn.close();
	    	this.spawnIndex = 0;
            enemiesOnField = 0; // used for resetting counter
	    }
	    catch (Exception localException)
	    {
	    }
	}

	private void spawnEnemy()
	{
		// Nothing spawns once all 20 entries are used, or while the alive count has reached
		// enemyTotal. spawnDelay is then left above 3000, so the spawn is tried again on the next
		// frame.
		if ((this.spawnIndex < 20) && (this.enemiesOnField < this.enemyTotal))
		{
		    byte enemyType = this.spawnQueue[this.spawnIndex];
		    new Enemy(game, this.spawnSide, enemyType);
		    if (this.spawnSide < 2) {
			    this.spawnSide += 1;
		    } else {
		        this.spawnSide = 0;
		    }
		    onEnemySpawned();
		    this.spawnDelay = 0;
		    advanceSpawn();
		}
	}

	public final void advanceSpawn()
	{
		this.spawnIndex = (byte) (this.spawnIndex + 1);
	    this.game.refreshView();
	}
	
	private void processEvents() {
	    this.game.spawnPlayers();
	}
		
	public final int getEnemiesLeft()
	{
		return 20 - this.spawnIndex;
	}

	public static synchronized void setGrenade(boolean requested)
	{
		grenadeRequested = requested;
	}

	public static synchronized void onEnemyKilled()
	{
		if (enemiesOnField > 0)
		{
			enemiesOnField--;
		}
	}

	private static synchronized void onEnemySpawned()
	{
		enemiesOnField++;
	}

	/* Full frame update, used in fast mode on the host */
	private void updateAndRenderFrame()
	{
	    // Any exception, such as a failed sprite cast, ends the frame at once and skips the sleep.
	    try
	    {	    	
	        // Runs the same steps as updateAndRenderFrameAlt; only the mode check in run tells
	        // them apart.
	        boolean shouldMeasure = GameScreen.getShowStats();
			this.frameStart = GameEngine.getElapsedTime();
			if (!game.timePaused)
		    {
		      // Spawns come 61 frames apart: spawnDelay is 50 at the end of a spawn frame and
		      // exceeds 3000 only at the start of the 61st frame after it.
		      if (this.spawnDelay > 3000)
			  {
			      spawnEnemy();
			  }
		      game.checkEnd();
		      
		      // Copying and then clearing the shared flag spends one request on exactly this
		      // frame; a request made during the frame waits for the next one.
		      this.grenadeThisFrame = grenadeRequested;
		      if (this.grenadeThisFrame)
		      {
		          setGrenade(false);
		      }
		      int totalChildren = this.scene.lastSpriteIndex();
		      // Walks from the top layer down to index 2, so layers 0 and 1 are never treated as
		      // sprites. Shells (getType 2) advance. Enemy tanks (getType 1 with type -1) are
		      // destroyed and counted off on a grenade frame; otherwise they move unless frozen
		      // and are touched.
		      for (int i = totalChildren; i > 1; i--)
		      {
			        GameSprite sprite = (GameSprite)this.scene.getLayerAt(i);
			        if (sprite.isVisible())
			        {                
			            if (sprite.getType() == 2)
			            {                        
							((Shell)sprite).advance();
					    } else if ((sprite.getType() == 1) && (sprite.type == -1))
			            {
                            if (this.grenadeThisFrame)
			                {
								((BaseTank)sprite).destroy();
                                onEnemyKilled();						 
					        }
					        else
					        {
					            if (!Tank.enemiesFrozen) 
					                ((Enemy)sprite).updateMovement();
						        sprite.touch();
						    }	        
				        }
			        }
                }
		        game.resetAll();
		        this.scene.removeHiddenLayers();
		        this.bonus.animate();
		        GameScreen.overlay.advanceEffects();
		        // The level counts as cleared only when the whole queue has spawned and no enemy
		        // is left alive.
		        if ((this.spawnIndex == 20) && (enemiesOnField == 0)) levelCleared = true;		        		        
		        if ((levelCleared) || (this.game.state == 8))
		        {
		        	this.levelTimer += 50;
		        	// The timer passes 3000 after 61 frames. From then on, restart or nextLevel is
		        	// called on each later frame of this routine until resetLevel zeroes the
		        	// timer.
		        	if (this.levelTimer > 3000)
		        	{
		        		if (!this.levelCleared)
		        		    this.game.restart();
		        		else
		                    this.game.nextLevel();        				        		    
		        	}
		        }
		        this.spawnDelay += 50;
		    }
			/* Rolling average over the last 10 frame times */
            if (shouldMeasure)
            {
                this.now = System.currentTimeMillis();
                // Keeps a ring of the last 10 durations: with every frame at 20 ms, the sum
                // settles at 200 and GameScreen.fps at 20. During the first nine measured frames,
                // the empty zero slots pull the value lower.
                this.frameTimeSum -= this.frameTimes[this.frameIndex]; // Substract from the sum the value being replaced
                this.frameTimes[this.frameIndex] = (this.now - this.frameStart);
                this.frameTimeSum += this.frameTimes[this.frameIndex];
                if (this.frameIndex >= 9) {                
                   	this.frameIndex = 0;
                } else {                
                	this.frameIndex = (this.frameIndex + 1);
                }
                GameScreen.fps = this.frameTimeSum / 10;
            }
			// Sleeps for the rest of a 50 ms frame; a frame that ran over sleeps 0.
			long l = 50L - (GameEngine.getElapsedTime() - this.frameStart);
			Thread.sleep(l > 0L ? l : 0);
	    }
	    catch (Exception localException)
	    {
	    }   	   
	}

	/* Lightweight version of game run, used in fast mode when not host */
	private void updateLightFrame()
	{
		try
		{
			this.frameStart = GameEngine.getElapsedTime();
		    this.scene.removeHiddenLayers();
 		    this.bonus.animate();
			GameScreen.overlay.advanceEffects();
			long sleepTime = 10L - (GameEngine.getElapsedTime() - this.frameStart);
			Thread.sleep(sleepTime > 0L ? sleepTime : 0);		 	
	    }
 	    catch (InterruptedException localInterruptedException)
	    {
	        localInterruptedException.printStackTrace();
	    }
	}

	/* Full frame update, used when not in fast mode */
	private void updateAndRenderFrameAlt()
	{
	    try
	    {
	        boolean shouldMeasure = GameScreen.getShowStats();
			this.frameStart = GameEngine.getElapsedTime();
			if (!game.timePaused)
		    {
		      if (this.spawnDelay > 3000)
			  {
			      spawnEnemy();
			  }
		      game.checkEnd();
		      this.grenadeThisFrame = grenadeRequested;
		      if (this.grenadeThisFrame)
		      {
		          setGrenade(false);
		      }
		      int totalChildren = this.scene.lastSpriteIndex();
		      for (int i = totalChildren; i > 1; i--)
		      {
			        GameSprite sprite = (GameSprite)this.scene.getLayerAt(i);
			        if (sprite.isVisible())
			        {			        	
			            if (sprite.getType() == 2)
			            {                        
							((Shell)sprite).advance();
					    } else if ((sprite.getType() == 1) && (sprite.type == -1)) 
			            {
                            if (this.grenadeThisFrame)
			                {
								((BaseTank)sprite).destroy();
	                            onEnemyKilled();						 
						    }
						    else
						    {
						        if (!Tank.enemiesFrozen) 
						            ((Enemy)sprite).updateMovement();
							    sprite.touch();
						    }	        
				        }
			        }
                }
		        game.resetAll();
		        this.scene.removeHiddenLayers();
		        this.bonus.animate();
		        GameScreen.overlay.advanceEffects();
		        if ((this.spawnIndex == 20) && (enemiesOnField == 0)) levelCleared = true;
	            if ((levelCleared) || (this.game.state == 8))
		        {
		        	this.levelTimer += 50;
		        	if (this.levelTimer > 3000)
		        	{
		        		if (!this.levelCleared)
		        		    this.game.restart();
		        		else
		                    this.game.nextLevel();        				        		    
		        	}
		        }
		        this.spawnDelay += 50;
		    }
			/* Rolling average over the last 10 frame times */
			if (shouldMeasure)
			{
                this.now = System.currentTimeMillis();
                this.frameTimeSum -= this.frameTimes[this.frameIndex]; // Substract from the sum the value being replaced
                this.frameTimes[this.frameIndex] = (this.now - this.frameStart);
                this.frameTimeSum += this.frameTimes[this.frameIndex];
                if (this.frameIndex >= 9) {                
                	this.frameIndex = 0;
                } else {                
                	this.frameIndex = (this.frameIndex + 1);
                }
                GameScreen.fps = this.frameTimeSum / 10;
			}
			long l = 50L - (GameEngine.getElapsedTime() - this.frameStart);
			Thread.sleep(l > 0L ? l : 0);
	    }
	    catch (Exception localException)
	    {
	    }
	}

	private void handleInbox()
	{
		// A null result is skipped; packets are handled in array order.
		Packet[] pkts = this.inbox.drain();
		if (pkts != null)
		{
			for (int i = 0; i < pkts.length; i++)
				this.messageHandler.handleMessage(pkts[i]);
		}	
	}

    /**
     * Appends the sprite to the scene and maps it by id. Reusing an id replaces the mapping, but
     * the older sprite stays in the scene.
     */
    public final void addObject(int paramInt, GameSprite paramTankSprite)
    {
	    scene.append(paramTankSprite);
        this.objectTable.put(new Integer(paramInt), paramTankSprite);
    }

    /**
     * Returns null for an unknown id; the sprite stays in the scene either way.
     */
    public final GameSprite removeObject(int paramInt)
    {
	    GameSprite tankSprite = null;
		Integer localInteger = new Integer(paramInt);
	    if (this.objectTable.containsKey(localInteger))
	    {
			if ((tankSprite = (GameSprite)this.objectTable.get(localInteger)) != null)
			{
				this.objectTable.remove(localInteger);
			}
		}
        return tankSprite;
	}

    /**
     * Unknown ids are ignored; a known id must map to a Shell, or the cast throws.
     */
    public final void updateObjectPosition(int paramInt1, int paramInt2, int paramInt3)
    {
	    GameSprite localTankSprite = null;
		Integer localInteger = new Integer(paramInt1);
	    if (this.objectTable.containsKey(localInteger))
	  	{
  	        if ((localTankSprite = (GameSprite)this.objectTable.get(localInteger)) != null)
		    {
                ((Shell)localTankSprite).moveTo(paramInt2, paramInt3);
		    }
		}
    }

    public final GameSprite getObject(int paramInt)
    {
	    GameSprite localTankSprite = null;
		Integer localInteger = new Integer(paramInt);
	    if (this.objectTable.containsKey(localInteger))
	    {
			localTankSprite = (GameSprite)this.objectTable.get(localInteger);
		}
        return localTankSprite;
	}
    
    /**
     * Uses the same lookup as updateObjectPosition, but the sprite must be a BaseTank.
     */
    public final void updateObjectState(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
	    GameSprite tankSprite = null;
		Integer localInteger = new Integer(paramInt1);
	    if (this.objectTable.containsKey(localInteger))
	  	{
  	        if ((tankSprite = (GameSprite)this.objectTable.get(localInteger)) != null)
		    {
                ((BaseTank)tankSprite).setState(paramInt2, paramInt3, paramInt4);
		    }
		}
    }

    public final void initObjectTable() {
	    // Only clients get a table; elsewhere objectTable stays null and the object methods throw
	    // NullPointerException.
	    if (this.game.isClient())
		    this.objectTable = new Hashtable();	    
	}
}
