/**
 * Decodes incoming game packets and applies them to the GameEngine, its board, its sprite loop and
 * its bonus layer. handleMessage keeps the packet's data in a field, then routes by packet type
 * (0x10 game, 0x20 board, 0x30 actor, 0x40 shell, 0x50 bonus) to a handler that switches on the
 * subtype. Handlers read fixed byte offsets after a hasBytes length check, combine two-byte values
 * low byte first, and scale coordinates by the current image scale. Unknown types and subtypes are
 * ignored, as are cases whose payload is shorter than they read.
 */
public final class CommandDispatcher {
    private GameEngine game = null;
    /**
     * Payload of the packet being handled; handleMessage sets it and every handler reads it. Index
     * 0 is never read here.
     */
    private byte[] data = null;
    /**
     * Refreshed from game.loop at the start of each shell and actor handler.
     */
    private GameLoop sprites = null;

    public CommandDispatcher(GameEngine game) {
        this.game = game;
    }

    public final void handleMessage(Packet packet) {
        if (packet != null) {
            this.data = packet.data;
            switch (packet.getType()) {
                case 0x10:
                    this.handleGameCommand(packet);
                    break;
                case 0x20:
                    this.handleBoardCommand(packet);
                    break;
                case 0x30:
                    this.handleActorCommand(packet);
                    break;
                case 0x40:
                    this.handleShellCommand(packet);
                    break;
                case 0x50:
                    this.handleBonusCommand(packet);
                    break;
            }
        }
    }

    /**
     * True when data exists and holds at least count bytes, so indices up to count - 1 can be
     * read.
     */
    private boolean hasBytes(int count) {
        return this.data != null && this.data.length >= count;
    }

    private void handleGameCommand(Packet packet) {
        switch (packet.getSubtype()) {
            // Full player setup: byte 1 is the stage, 2 the lives, 3 the image scale, 4 the tank
            // class and 5-6 the score. Bytes 5 = 0x34 and 6 = 0x12 give a score of 0x1234 = 4660.
            case 0x001: {
                if (!this.hasBytes(7)) break;
                this.game.setPlayerLives(1, this.data[2]);
                this.game.setPlayerTankClass(1, this.data[4]);
                // Masking both bytes with 0xFF stops a negative byte from sign-extending into the
                // upper bits.
                int score = (this.data[6] & 0xFF) << 8 | this.data[5] & 0xFF;
                this.game.setPlayerScore(1, score);
                this.game.setStage(this.data[1]);
                this.game.showStage(this.data[1]);
                GameImages.updateScale(this.data[3]);
                break;
            }

            case 0x002: {
                this.game.onOpponentReady();
                break;
            }
            case 0x003: {
                if (!this.hasBytes(5)) break;
                // Bytes 1 and 2 go to setPlayerState together with the score from bytes 3-4, low
                // byte first.
                int score = (this.data[4] & 0xFF) << 8 | this.data[3] & 0xFF;
                this.game.setPlayerState(this.data[1], this.data[2], score);
                break;
            }
            case 0x004: {
                if (!this.hasBytes(4)) break;
                int amount = (this.data[3] & 0xFF) << 8 | this.data[2] & 0xFF;
                this.game.updatePlayer(1, this.data[1], amount);
                break;
            }
            case 0x005: {
                this.game.nextLevel();
                break;
            }
            case 0x006: {
                this.game.restart();
                break;
            }
            case 0x007: {
                this.game.togglePause();
                break;
            }
            // A client calls exit(false); any other side forfeits instead.
            case 0x008: {
                if (this.game.isClient()) {
                    this.game.exit(false);
                } else {
                    this.game.forfeit();
                }
                break;
            }
            case 0x009: {
                this.game.gameOver();
            }
        }
        return;
    }

    private void handleBoardCommand(Packet packet) {
        switch (packet.getSubtype()) {
            case 0x004: {
                this.game.board.createBaseEffect();
                break;
            }
            case 0x005: {
                if (!this.hasBytes(4)) break;
                // Bytes 1, 2 and 3 are passed straight to setCellAt.
                this.game.board.setCellAt(this.data[1], this.data[2], this.data[3]);
            }
        }
        return;
    }

    private void handleShellCommand(Packet packet) {
        this.sprites = this.game.loop;
        if (!this.hasBytes(3)) return;
        // Every shell message starts with a two-byte sprite id in bytes 1-2.
        int spriteId = (this.data[2] & 0xFF) << 8 | this.data[1] & 0xFF;
        float scale = GameImages.getScale();
        switch (packet.getSubtype()) {
            case 0x001: {
                if (!this.hasBytes(8)) break;
                // The high byte is shifted without masking, so x and y are signed 16-bit values
                // before scaling; the byte pair 0xFF, 0xFF reads as -1.
                int x = (int) ((this.data[4] << 8 | this.data[3] & 0xFF) * scale);
                int y = (int) ((this.data[6] << 8 | this.data[5] & 0xFF) * scale);
                byte direction = this.data[7];
                this.sprites.addObject(spriteId, new Shell(x, y, direction));
                break;
            }
            case 0x002: {
                if (!this.hasBytes(7)) break;
                int x = (int) ((this.data[4] << 8 | this.data[3] & 0xFF) * scale);
                int y = (int) ((this.data[6] << 8 | this.data[5] & 0xFF) * scale);
                this.sprites.updateObjectPosition(spriteId, x, y);
                break;
            }
            case 0x003: {
                if (!this.hasBytes(5)) break;
                // Bytes 3 and 4 are passed to vanishAt; the message is dropped when the id does
                // not belong to a Shell.
                Object object = this.sprites.getObject(spriteId);
                byte dirX = this.data[3];
                byte dirY = this.data[4];
                if (object instanceof Shell) {
                    ((Shell) object).vanishAt(dirX, dirY);
                }
            }
        }
        return;
    }

    private void handleActorCommand(Packet packet) {
        this.sprites = this.game.loop;
        if (!this.hasBytes(3)) return;
        int actorId = (this.data[2] & 0xFF) << 8 | this.data[1] & 0xFF;
        Tank hero = null;
        float scale = GameImages.getScale();
        switch (packet.getSubtype()) {
            case 0x001: {
                // Spawn: bytes 3-6 hold an unsigned position and byte 8 the tier. A byte 9 of 0xFF
                // marks an enemy; any other value builds a player Tank.
                if (!this.hasBytes(10)) break;
                // Both bytes are masked here, so coordinates run from 0 to 65535 before scaling.
                int x = (int) (((this.data[4] & 0xFF) << 8 | this.data[3] & 0xFF) * scale);
                int y = (int) (((this.data[6] & 0xFF) << 8 | this.data[5] & 0xFF) * scale);
                byte tier = this.data[8];
                boolean isEnemy = this.data[9] == -1;
                if (isEnemy) {
                    this.sprites.addObject(actorId, new Enemy(x, y, tier));
                    this.sprites.advanceSpawn();
                } else {
                    hero = new Tank(this.game, actorId, x, y, tier);
                    this.sprites.addObject(actorId, hero);
                    // Actor id 1 becomes the screen's player, and every player tank spawned here
                    // starts with its helmet on.
                    if (actorId == 1) {
                        this.game.screen.player = hero;
                    }
                    hero.helmetOn = true;
                }
                break;
            }
            case 0x002: {
                if (!this.hasBytes(8)) break;
                int x = (int) (((this.data[4] & 0xFF) << 8 | this.data[3] & 0xFF) * scale);
                int y = (int) (((this.data[6] & 0xFF) << 8 | this.data[5] & 0xFF) * scale);
                byte direction = this.data[7];
                this.sprites.updateObjectState(actorId, x, y, direction);
                break;
            }
            case 0x003: {
                // Destroys any BaseTank with this id. Only when the id equals Tank.backIndex does
                // it also cost a life, reset the tank class to 0 and refresh the view.
                Object object = this.sprites.getObject(actorId);
                if (object instanceof BaseTank) {
                    ((BaseTank) object).destroy();
                }
                if (actorId != Tank.backIndex) break;
                this.game.losePlayerLife(actorId);
                this.game.setPlayerTankClass(actorId, 0);
                this.game.refreshView();
                break;
            }
            case 0x004: {
                if (!this.hasBytes(4)) break;
                this.game.setPlayerByte(actorId, this.data[3]);
                break;
            }
            case 0x005: {
                if (!this.hasBytes(4)) break;
                GameSprite actor = this.sprites.getObject(actorId);
                if (!(actor instanceof Tank)) break;
                hero = (Tank) actor;
                // Byte 3 equal to 1 turns the helmet on; any other value turns it off.
                hero.helmetOn = this.data[3] == 1;
                break;
            }
            case 0x006: {
                if (!this.hasBytes(5)) break;
                GameSprite actor = this.sprites.getObject(actorId);
                // Byte 3 is the tier and byte 4 the lives. The tier is recorded even when no Tank
                // has this id, but the level and lives change only when one does.
                byte tier = this.data[3];
                this.game.setPlayerTankClass(actorId, tier);
                if (!(actor instanceof Tank)) break;
                hero = (Tank) actor;
                hero.setLevel(tier);
                this.game.setPlayerLives(actorId, this.data[4]);
                this.game.setPlayerTankClass(actorId, tier);
                this.game.refreshView();
                break;
            }
            case 0x007: {
                if (!this.hasBytes(4)) break;
                GameSprite actor = this.sprites.getObject(actorId);
                if (!(actor instanceof Tank)) break;
                hero = (Tank) actor;
                // Stunned only when byte 3 equals 1, and cleared for any other value.
                hero.stunned = this.data[3] == 1;
            }
        }
        return;
    }

    private void handleBonusCommand(Packet packet) {
        Bonus groundLayer = this.game.loop.bonus;
        switch (packet.getSubtype()) {
            case 0x001: {
                if (!this.hasBytes(6)) break;
                // Bonus placement: bytes 1-4 hold an unsigned position and byte 5 the state.
                float scale = GameImages.getScale();
                int x = (int) (((this.data[2] & 0xFF) << 8 | this.data[1] & 0xFF) * scale);
                int y = (int) (((this.data[4] & 0xFF) << 8 | this.data[3] & 0xFF) * scale);
                byte state = this.data[5];
                groundLayer.setState(state, x, y);
                break;
            }
            case 0x003: {
                groundLayer.hide();
            }
        }
        return;
    }
}
