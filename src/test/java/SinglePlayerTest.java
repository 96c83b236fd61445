/*
 * Plays the one-player game by building GameEngine(false) directly inside the emulator that
 * MidletHost starts. The tests drive the player's tank with held keys, place enemies, set bonuses
 * and push packets into the engine's inbox. GameData.reset runs before each test; afterwards the
 * engine leaves to the menu if its screen still exists. play waits past the stage screen until
 * engine state 2 with a player tank, then sets Tank.enemiesFrozen. Many checks rely on timing: key
 * holds, sleeps and 10 s waits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The one-player game, played through its own classes in the headless emulator. */
public class SinglePlayerTest {

    /**
     * Set by play and left null by tests that never call it, such as the tile table check.
     */
    private GameEngine engine;

    @BeforeClass
    public static void startMidlet() {
        MidletHost.start();
    }

    @Before
    public void newGame() {
        GameData.reset();
    }

    @After
    public void leave() {
        // softKeysPauseResumeAndLeave already leaves, which clears engine.screen, so exitToMenu is
        // skipped then.
        if (engine != null && engine.screen != null) {
            engine.exitToMenu();
        }
    }

    private Tank play() {
        engine = new GameEngine(false);
        engine.start();
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return MidletHost.shown() instanceof StageScreen;
            }
        });
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return engine.state == 2 && engine.screen.player != null;
            }
        });
        // The flag is static, so it outlives the test; play sets it again for each game.
        Tank.enemiesFrozen = true; // the clock: enemies stand still
        return engine.screen.player;
    }

    private int count(Class kind) {
        int n = 0;
        // Counts layers from lastSpriteIndex down to index 2. Indexes 0 and 1 are left out, and
        // index 0 is where the Bonus sits.
        for (int i = engine.layers.lastSpriteIndex(); i > 1; i--) {
            if (kind.isInstance(engine.layers.getLayerAt(i))) {
                n++;
            }
        }
        return n;
    }

    private Enemy enemyInFrontOf(Tank player, int flags) {
        Enemy enemy = new Enemy(engine, 0, (byte) flags);
        // One tile above the player, in the path of a shell fired upward.
        enemy.placeAt(player.posX, player.posY - GameImages.getTileSize());
        return enemy;
    }

    private void fireUntil(MidletHost.Condition done) {
        // Gives up after 10 s. Each round holds FIRE for 120 ms and then waits 200 ms, so about
        // three shots a second.
        long end = System.currentTimeMillis() + 10000L;
        while (!done.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            MidletHost.hold(MidletHost.FIRE, 120);
            MidletHost.sleep(200);
        }
    }

    @Test
    public void stageShowsThenTankMovesFiresAndEnemiesComeIn() {
        final Tank player = play();
        assertTrue(MidletHost.shown() instanceof GameScreen);
        assertEquals(1, engine.getStage());
        int x = player.posX;
        // Holding LEFT for 300 ms turns the tank to direction 4 and moves it left.
        MidletHost.hold(MidletHost.LEFT, 300);
        MidletHost.sleep(100);
        assertEquals(4, player.direction);
        assertTrue(player.posX < x);
        MidletHost.hold(MidletHost.UP, 100);
        MidletHost.hold(MidletHost.FIRE, 100);
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return count(Enemy.class) > 0;
            }
        });
        // The first enemy on the field brings the count left to come down to 19.
        assertEquals(19, engine.getEnemiesLeft());
    }

    @Test
    public void movingStopsAtWallsWaterAndTheEdge() {
        Tank player = play();
        Board board = engine.board;
        // A tank spans two half-cells across, so the cells above both cellX and cellX + 1 are
        // blocked.
        int cellX = player.posX / Board.halfCell, cellY = player.posY / Board.halfCell;
        // Cell value 10 is the steel that tileAfterHit never breaks without a class 3 shell.
        board.setCellAt(cellX, cellY - 1, 10);
        board.setCellAt(cellX + 1, cellY - 1, 10);
        MidletHost.hold(MidletHost.UP, 300);
        // posY staying at cellY * halfCell shows the tank did not move into the blocked row.
        assertEquals(cellY * Board.halfCell, player.posY);
        board.setCellAt(cellX, cellY - 1, 0);
        board.setCellAt(cellX + 1, cellY - 1, 0);
        // Only the left column gets water, and that alone must stop the tank.
        board.waterLayer.setCell(cellX, cellY - 1, 65);
        MidletHost.hold(MidletHost.UP, 300);
        assertEquals(cellY * Board.halfCell, player.posY);
        MidletHost.hold(MidletHost.DOWN, 500);
        // Holding DOWN for 500 ms reaches the bottom edge, where posY stops at the board's pixel
        // height minus the tank's frame height.
        assertEquals(Board.getPixelHeight() - player.frameHeight, player.posY);
    }

    @Test
    public void shellKillsEnemyForItsValueArmouredTakeFour() {
        final Tank player = play();
        // Flags 0x01 give an enemy worth 100 points that dies to one shell.
        final Enemy basic = enemyInFrontOf(player, 0x01);
        fireUntil(new MidletHost.Condition() {
            public boolean holds() {
                return basic.dead;
            }
        });
        assertEquals(100, engine.getCurrentScore());
        MidletHost.sleep(600);
        final Enemy armoured = enemyInFrontOf(player, 0x04);
        // One shot is not enough for flags 0x04.
        MidletHost.hold(MidletHost.FIRE, 120);
        MidletHost.sleep(400);
        assertFalse(armoured.dead);
        fireUntil(new MidletHost.Condition() {
            public boolean holds() {
                return armoured.dead;
            }
        });
        // 100 for the first kill plus 400 for the armoured one gives 500; slot 3 of the current
        // array holds the armoured kill's 400.
        assertEquals(500, engine.getCurrentScore());
        assertEquals(400, engine.getCurrentArray()[3]);
    }

    @Test
    public void bonusTankDropsABonusAndTheNextOneClearsIt() {
        play();
        Bonus bonus = (Bonus) engine.layers.getLayerAt(0);
        // Flags 0x11 at index 1; a single update leaves it dead and the bonus at layer 0 visible.
        Enemy carrier = new Enemy(engine, 1, (byte) 0x11);
        assertFalse(bonus.isVisible());
        carrier.update();
        assertTrue(carrier.dead);
        assertTrue(bonus.isVisible());
        // Creating the next carrier, 0x12, hides the bonus that is still lying there.
        new Enemy(engine, 2, (byte) 0x12);
        assertFalse(bonus.isVisible());
    }

    private void pickUp(Tank player, int kind) {
        Bonus bonus = (Bonus) engine.layers.getLayerAt(0);
        // The bonus is set right at the tank's position; after 200 ms the game must have taken it,
        // which hides it.
        bonus.setState(kind, player.posX, player.posY);
        MidletHost.sleep(200);
        assertFalse(bonus.isVisible());
    }

    @Test
    public void bonusesTakeEffect() {
        Tank player = play();
        Tank.enemiesFrozen = false;
        // Bonus kinds as the messages name them: 0 helmet, 1 shovel, 2 clock, 3 grenade, 4 tank, 5
        // star.
        pickUp(player, 2);
        assertTrue("clock", Tank.enemiesFrozen);
        pickUp(player, 1);
        // The shovel turns wall cell (11, 24) into steel, value 10.
        assertEquals("shovel", 10, engine.board.wallLayer.getCell(11, 24));
        player.helmetOn = false;
        pickUp(player, 0);
        assertTrue("helmet", player.helmetOn);
        int lives = engine.getCurrentLives();
        pickUp(player, 4);
        assertEquals("tank", lives + 1, engine.getCurrentLives());
        pickUp(player, 5);
        assertEquals("star", 1, player.tier);
        Enemy enemy = new Enemy(engine, 2, (byte) 0x01);
        pickUp(player, 3);
        assertTrue("grenade", enemy.dead);
        // Six pickups at 500 points each give 3000.
        assertEquals(6 * 500, engine.getCurrentScore());
    }

    @Test
    public void clearedStageShowsResultsSavesAndGoesOn() {
        play();
        engine.getCurrentPlayer().score = 700;
        // Twenty spawn steps empty the stage's enemy queue, so only the enemies already on the
        // field remain.
        for (int i = 0; i < 20; i++) {
            engine.loop.advanceSpawn();
        }
        GameLoop.setGrenade(true); // a grenade takes what is on the field
        MidletHost.waitForScreen(ResultForm.class);
        // The cleared stage saves the next stage and the score; GameData.load below shows both
        // come back from storage.
        assertEquals(2, GameData.getDefaultStage());
        assertEquals(700, GameData.getScore());
        GameData.load();
        assertEquals(2, GameData.getDefaultStage());
        MidletHost.press(MidletHost.LEFT_SOFT);
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return engine.state == 2;
            }
        });
        assertEquals(2, engine.getStage());
        engine.exitToMenu();

        // A new engine, with no reset in between, starts at the saved stage 2 with the saved 700
        // points.
        play();
        assertEquals(2, engine.getStage());
        assertEquals(700, engine.getCurrentScore());
    }

    @Test
    public void lastLifeLostLeadsToResultsThenNameFormWhoseCancelClearsTheSave() {
        Tank player = play();
        // Saving stage 5 makes it visible when the cancel later clears the save back to stage 1.
        GameData.setGameStage(5);
        GameData.save();
        // Player 0 is left with one life and no helmet, so one update of the tank ends the game.
        engine.setPlayerLives(0, 1);
        player.helmetOn = false;
        player.update();
        MidletHost.waitForScreen(ResultForm.class);
        assertEquals(3, engine.state);
        MidletHost.press(MidletHost.LEFT_SOFT);
        MidletHost.waitForScreen(ScoreForm.class);
        // The right soft key cancels the name form; the save is cleared, so load gives stage 1.
        MidletHost.press(MidletHost.RIGHT_SOFT);
        MidletHost.waitForScreen(MainMenu.class);
        GameData.load();
        assertEquals(1, GameData.getDefaultStage());
    }

    @Test
    public void softKeysPauseResumeAndLeave() {
        play();
        // The right soft key toggles the pause flag: the first press pauses, the second resumes.
        MidletHost.press(MidletHost.RIGHT_SOFT);
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return engine.timePaused;
            }
        });
        MidletHost.press(MidletHost.RIGHT_SOFT);
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return !engine.timePaused;
            }
        });
        GameScreen screen = engine.screen;
        MidletHost.press(MidletHost.LEFT_SOFT);
        MidletHost.waitForScreen(MainMenu.class);
        // Leaving clears engine.screen while the old GameScreen object still exists.
        assertNull(engine.screen);
        assertNotNull(screen);
    }

    @Test
    public void shellsBreakBricksBySideAndSteelOnlyFromClassThree() {
        // a full brick loses the side the shell comes from
        assertEquals(2, Board.tileAfterHit(2, 1, false));
        assertEquals(3, Board.tileAfterHit(64, 1, false));
        assertEquals(5, Board.tileAfterHit(4, 1, false));
        assertEquals(4, Board.tileAfterHit(32, 1, false));
        // a half brick hit across becomes a quarter, hit along it goes
        assertEquals(8, Board.tileAfterHit(2, 4, false));
        assertEquals(7, Board.tileAfterHit(4, 3, false));
        assertEquals(0, Board.tileAfterHit(2, 2, false));
        assertEquals(0, Board.tileAfterHit(64, 7, false));
        // steel stands unless the shell is a class 3 one, which takes bricks whole too
        assertEquals(10, Board.tileAfterHit(2, 10, false));
        // The third argument marks a class 3 shell.
        assertEquals(0, Board.tileAfterHit(2, 10, true));
        assertEquals(0, Board.tileAfterHit(32, 1, true));
        assertEquals(0, Board.tileAfterHit(2, 11, false));
    }

    @Test
    public void packetsOfTheQueueReachTheirParts() {
        Tank player = play();
        int x = player.posX;
        // Each packet is a type byte and its data. 0x25 sets wall cell (3, 4) to 10, 0x34 turns
        // player 0 left, 0x51 places bonus kind 5 at 16 and 32, and 0x17 pauses.
        engine.inbox.send(new Packet((byte) 0x25, new byte[] {3, 4, 10}));
        engine.inbox.send(new Packet((byte) 0x34, new byte[] {0, 0, GameScreen.left}));
        engine.inbox.send(new Packet((byte) 0x51, new byte[] {16, 0, 32, 0, 5}));
        engine.inbox.send(new Packet((byte) 0x17, new byte[0]));
        // 200 ms for the game loop to handle all four; drain then returns null because the inbox
        // is empty.
        MidletHost.sleep(200);
        assertEquals(10, engine.board.wallLayer.getCell(3, 4));
        assertEquals(4, player.direction);
        assertTrue(player.posX <= x);
        Bonus bonus = (Bonus) engine.layers.getLayerAt(0);
        assertTrue(bonus.isVisible());
        assertEquals(5, bonus.kind);
        assertTrue(engine.timePaused);
        assertNull(engine.inbox.drain());
    }

    @Test
    public void enemiesComeInQueueOrderNoMoreThanTheLevelAllows() {
        play();
        final byte first = engine.getSpawnQueue()[0];
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return count(Enemy.class) == 1;
            }
        });
        Enemy enemy = (Enemy) engine.layers.getLayerAt(engine.layers.lastSpriteIndex());
        // The low four bits of a queue byte, minus one, give the tier; for example 0x03 gives tier
        // 2.
        assertEquals((first & 0xf) - 1, enemy.tier);
        MidletHost.sleep(10000);
        // After 10 s, three enemies are on the field and 20 − 3 = 17 are still to come.
        assertEquals(3, count(Enemy.class)); // level 1 allows 3 at once on the first loop
        assertEquals(17, engine.getEnemiesLeft());
        // After one update of that enemy, another comes in within 3.6 s and the count left drops
        // to 16.
        enemy.update();
        MidletHost.sleep(3600);
        assertEquals(16, engine.getEnemiesLeft());
    }
}
