import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The mission screen, screens[1]. Modes: 5 briefing, 1 play, 2 pause menu, 8 mission failed and
 * 9 mission complete. The map view lies between the 22 px HUD and the 10 px soft keys.
 */
public final class BattleScreen extends Screen {

    public static int viewHeight;
    // Filled by GameScreen.loadLevel.
    public byte[] tileMap;
    public int[][] gridData;
    /**
     * Five ints per record: kind, x and y in pixels, then for objects the work type that
     * CombatUnit.buildingType takes and the work subState (6, 7 or 8) that reaching it starts.
     * Spawned in order into empty slots, so record i is sprite i.
     */
    public int[] spawnTable;
    public int[] tileTimers;
    public int[] positionTable;

    public Actor[] sprites;
    // The kind 1 unit, which the others follow.
    public int playerIndex;
    // The selected squad unit, which orders go to and the camera follows.
    public int targetIndex;
    public Random random;
    // Top left of the view in map coordinates, fixed point.
    public int cameraX;
    public int cameraY;
    // Bit 1 the kind 1 unit changed, 2 another; the HUD is redrawn while any bit is set.
    public int dirtyFlags;
    // The HUD flashes the kind 1 unit, or the kind 2 unit, after a hit.
    public boolean flashKind1;
    public boolean flashKind2;
    public int weaponType;
    /**
     * One record of 9 ints per mission: work type that counts toward the objective, how many
     * finished jobs of it complete the mission, 1 when carried enemies count instead, how many,
     * weaponType, grenades; the rest unused.
     */
    public int[] checkpoints = {
        110, 1, 0, 0, 1, 2, 0, 0, 0,
        0, 0, 1, 2, 1, 1, 0, 0, 0,
        150, 1, 0, 0, 2, 2, 0, 0, 0,
        120, 1, 0, 0, 3, 1, 0, 0, 0,
        130, 2, 0, 0, 1, 2, 0, 0, 0,
        170, 1, 0, 0, 1, 3, 0, 0, 0
    };
    public int checkpointIndex;
    public int stepCounter;
    public boolean allowFinish;
    public int hits;
    public int combo;
    public int grenades;
    // x of the last order; 0 until the first.
    public int lastX;
    public boolean paused;

    private int mode;
    private int mission;
    private int cursorX;
    private int cursorY;
    private int heldKeys;
    private int holdTimer;
    private char[] message;
    private int messageTimer;
    private int flashTimer;
    private int rating;

    public BattleScreen(GameScreen game) {
        super(game);
        this.sprites = new Actor[48];
        this.random = new Random();
        this.targetIndex = -1;
    }

    public final void start() {
        viewHeight = GameScreen.screenHeight - 22 - 10;
        this.cursorX = GameScreen.halfWidth;
        this.cursorY = viewHeight >> 1;
    }

    /**
     * The pause menu, when the game comes back from the background during play.
     */
    public final void pause() {
        if (this.mode == 1) {
            this.setMode(2);
        }
    }

    public final void dispose() {
        super.game.stopSound();
    }

    /**
     * Queues one animation for each image the battle draws (drawSprite finds an image by its id,
     * whichever animation loaded it), then loads the map and spawns its actors.
     */
    public final void loadStage(int mission, int checkpoint) {
        this.mission = mission;
        this.checkpointIndex = mission;
        int[] animations = {9510, 11946, 14252, 9604, 200, 240, 280, 320, 360, 400, 15454, 10964, 13270, 10562, 15488,
                15424, 9986};
        for (int i = 0; i < animations.length; ++i) {
            super.game.queueAnimation(animations[i]);
        }
        super.game.beginLoading();
        super.game.loadTileImages();
        super.game.loadLevel(mission);
        for (int i = 0; i < this.spawnTable.length; i += 5) {
            this.spawnUnit(this.spawnTable[i], this.spawnTable[i + 1], this.spawnTable[i + 2], this.spawnTable[i + 2]);
        }
        this.weaponType = this.checkpoints[this.checkpointIndex * 9 + 4];
        this.grenades = this.checkpoints[this.checkpointIndex * 9 + 5];
        this.targetIndex = this.playerIndex;
        this.moveCamera();
    }

    public final void setMode(int mode) {
        GameScreen.keyMask = 0;
        if (mode == 5) {
            super.game.setSoftKeys(11, -1);
        } else if (mode == 1) {
            super.game.setSoftKeys(7, 2);
        } else if (mode == 2) {
            super.game.setSoftKeys(9, 10);
        } else {
            super.game.setSoftKeys(8, -1);
            if (mode == 8) {
                super.game.playSound(3);
            }
        }
        this.paused = mode == 2;
        this.mode = mode;
        this.dirtyFlags |= 3;
        super.game.repaint();
    }

    public final int mapIndex(int px, int py) {
        return (py >> 4) * GameScreen.mapInfo[3] + (px >> 4);
    }

    public final void showMessage(char[] text, int seconds) {
        this.message = text;
        this.messageTimer = seconds * 1000;
    }

    /**
     * Squad kinds 1, 2 and 32 are CombatUnits, enemy kinds Summoners, the rest plain Actors. The
     * first empty slot is taken.
     */
    public final int spawnUnit(int kind, int px, int py, int sortY) {
        int index = 0;
        while (this.sprites[index] != null) {
            ++index;
        }
        Actor actor;
        if (kind == 1 || kind == 2 || kind == 32) {
            actor = new CombatUnit(this);
        } else if (kind == 3 || kind == 4 || kind == 24 || kind == 25 || kind == 6) {
            actor = new Summoner(this);
        } else {
            actor = new Actor(this);
        }
        if (kind == 1) {
            this.playerIndex = index;
        }
        this.sprites[index] = actor;
        actor.init(kind, px, py, sortY);
        return index;
    }

    /**
     * Walls (16 and 64) block sight; water and cover do not. The line is sampled every 8 px.
     */
    public final boolean hasClearPath(Actor from, Actor to) {
        int steps = (Math.abs(to.x - from.x) + Math.abs(to.y - from.y)) >> 11;
        for (int i = 1; i < steps; ++i) {
            int px = (from.x + (to.x - from.x) * i / steps) >> 8;
            int py = (from.y + (to.y - from.y) * i / steps) >> 8;
            if ((this.tileMap[this.mapIndex(px, py)] & 80) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A finished job leaves its object done, in state 10, and counts toward the objective when of
     * the mission's work type.
     */
    public final void handleEvent(int buildingType, int index) {
        this.sprites[index].state = 10;
        super.game.playSound(2);
        int record = this.checkpointIndex * 9;
        if (buildingType == this.checkpoints[record] && ++this.stepCounter >= this.checkpoints[record + 1]) {
            this.allowFinish = true;
        }
    }

    /**
     * Keeps the selection on a live squad unit of kind 1 or 2: a dead one gives way to the first
     * live one.
     */
    public final void updateCameraTarget() {
        if (this.targetIndex < 0 || this.sprites[this.targetIndex].state == 9 || this.sprites[this.targetIndex].state == 10) {
            this.targetIndex = -1;
            for (int i = 0; i < this.sprites.length && this.targetIndex < 0; ++i) {
                if (this.isSquad(i)) {
                    this.targetIndex = i;
                }
            }
        }
        this.dirtyFlags |= 3;
    }

    private boolean isSquad(int index) {
        Actor unit = this.sprites[index];
        return unit instanceof CombatUnit && (unit.kind == 1 || unit.kind == 2) && unit.state != 9 && unit.state != 10;
    }

    /**
     * One game tick: moves the cursor while a direction is held, then moves, animates and updates
     * every sprite, and ends the mission once its objective is met.
     */
    public final void tick(int delta) {
        if (this.mode != 1) {
            return;
        }
        // A tap steps the cursor (handleKeys); a direction held past 250 ms glides it.
        this.holdTimer = (GameScreen.keyMask & 123220) == 0 ? 0 : this.holdTimer + delta;
        if (this.holdTimer > 250) {
            this.moveCursor(GameScreen.keyMask, delta / 10);
        }
        for (int i = 0; i < this.sprites.length; ++i) {
            Actor actor = this.sprites[i];
            if (actor != null) {
                actor.x += actor.velX * delta;
                actor.y += actor.velY * delta;
                actor.animation.advance(delta);
                actor.update(delta);
            }
        }
        this.moveCamera();
        this.messageTimer -= delta;
        if (this.flashKind1 || this.flashKind2) {
            this.flashTimer += delta;
            if (this.flashTimer > 300) {
                this.flashTimer = 0;
                this.flashKind1 = false;
                this.flashKind2 = false;
                this.dirtyFlags |= 3;
            }
        }
        if (this.allowFinish && this.mode == 1) {
            this.completeMission();
        }
    }

    /**
     * The rating runs from 50 with the squad's health all lost to 100 with none lost; a mission
     * keeps its best. The next mission opens and both are saved.
     */
    private void completeMission() {
        int left = 0;
        int full = 0;
        for (int i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i] instanceof CombatUnit) {
                left += this.sprites[i].hp;
                full += this.sprites[i].kind == 32 ? 60 : 120;
            }
        }
        this.rating = 50 + 50 * left / full;
        if (this.rating > super.game.ratings[this.mission]) {
            super.game.ratings[this.mission] = (byte) this.rating;
        }
        if (GameScreen.progress < this.mission + 2 && this.mission < 5) {
            GameScreen.progress = this.mission + 2;
        }
        super.game.saveSettings();
        super.game.playSound(4);
        this.setMode(9);
    }

    private void moveCursor(int keys, int step) {
        if ((keys & 8196) != 0) {
            this.cursorY = Math.max(0, this.cursorY - step);
        }
        if ((keys & 16640) != 0) {
            this.cursorY = Math.min(viewHeight - 1, this.cursorY + step);
        }
        if ((keys & 32784) != 0) {
            this.cursorX = Math.max(0, this.cursorX - step);
        }
        if ((keys & 65600) != 0) {
            this.cursorX = Math.min(GameScreen.screenWidth - 1, this.cursorX + step);
        }
    }

    // Centres the view on the selected unit, within the map.
    private void moveCamera() {
        if (this.targetIndex >= 0) {
            int maxX = (GameScreen.mapInfo[3] << 4) - GameScreen.screenWidth;
            int maxY = (GameScreen.mapInfo[4] << 4) - viewHeight;
            this.cameraX = Math.max(0, Math.min(maxX, (this.sprites[this.targetIndex].x >> 8) - GameScreen.halfWidth)) << 8;
            this.cameraY = Math.max(0, Math.min(maxY, (this.sprites[this.targetIndex].y >> 8) - (viewHeight >> 1))) << 8;
        }
    }

    /**
     * keys is GameScreen.keyMask and softKey a soft-key command. In play, a press of a direction
     * steps the cursor by 8 px, FIRE or 5 gives the order that fits what lies under it, 1 holds,
     * 3 toggles fire at will, 7 moves fighting on the way and 9 throws a grenade there. The left
     * soft key selects the next unit and the right one pauses.
     */
    public final void handleKeys(int keys, int softKey) {
        int pressed = keys & ~this.heldKeys;
        this.heldKeys = keys;
        if (this.mode == 5) {
            if (softKey == 11 || (pressed & 4128) != 0) {
                this.setMode(1);
            }
        } else if (this.mode == 2) {
            if (softKey == 9) {
                this.setMode(1);
            } else if (softKey == 10) {
                super.game.switchScreen(0);
            }
        } else if (this.mode == 8 || this.mode == 9) {
            if (softKey == 8) {
                super.game.switchScreen(0);
            }
        } else if (this.mode == 1) {
            if (softKey == 2) {
                this.setMode(2);
            } else if (softKey == 7) {
                for (int i = 1; i <= this.sprites.length; ++i) {
                    if (this.isSquad((this.targetIndex + i) % this.sprites.length)) {
                        this.targetIndex = (this.targetIndex + i) % this.sprites.length;
                        break;
                    }
                }
                this.dirtyFlags |= 3;
            } else {
                this.moveCursor(pressed, 8);
                if (this.targetIndex >= 0 && (pressed & 4778) != 0) {
                    this.giveOrder((CombatUnit) this.sprites[this.targetIndex], pressed);
                }
            }
        }
    }

    private void giveOrder(CombatUnit unit, int keys) {
        int px = (this.cursorX + (this.cameraX >> 8)) << 8;
        int py = (this.cursorY + (this.cameraY >> 8)) << 8;
        int index = -1;
        for (int i = 0; i < this.sprites.length; ++i) {
            Actor actor = this.sprites[i];
            if (actor != null && actor.visible && px >> 8 >= (actor.x >> 8) + actor.boundsX && px >> 8 < (actor.x >> 8) + actor.boundsX + actor.boundsWidth
                    && py >> 8 >= (actor.y >> 8) + actor.boundsY && py >> 8 < (actor.y >> 8) + actor.boundsY + actor.boundsHeight) {
                index = i;
            }
        }
        Actor target = index < 0 ? null : this.sprites[index];
        if ((keys & 8) != 0) {
            unit.forceAttack = !unit.forceAttack;
            this.showMessage(super.game.getText(unit.forceAttack ? 208 : 209), 2);
        } else if ((keys & 512) != 0 && unit.kind != 2) {
            this.showMessage(super.game.getText(210), 2);
        } else if ((keys & 4128) != 0 && index >= 0 && this.isSquad(index)) {
            this.targetIndex = index;
            this.dirtyFlags |= 3;
        } else if (!unit.busy) {
            // A new task drops the job target, and keeps the order's point as the target that
            // CombatUnit measures the move against. A unit carrying (busy) finishes first.
            this.lastX = px;
            unit.targetIndex = -1;
            unit.targetX = px;
            unit.targetY = py;
            if ((keys & 2) != 0) {
                unit.subState = 5;
                unit.anchorX = unit.x;
                unit.anchorY = unit.y;
                unit.lastX = unit.x;
                unit.lastY = unit.y;
                unit.setState(2);
            } else if ((keys & 128) != 0) {
                unit.subState = 3;
                unit.pathTo(px, py);
            } else if ((keys & 512) != 0) {
                unit.moveTo(px, py);
            } else if (target instanceof Summoner && unit.kind == 1) {
                unit.subState = 11;
                unit.commandIndex = index;
                unit.pathTo(target.x, target.y);
            } else if (target != null && index * 5 < this.spawnTable.length && this.spawnTable[index * 5 + 3] != 0 && target.state != 10) {
                unit.subState = this.spawnTable[index * 5 + 4];
                unit.buildingType = this.spawnTable[index * 5 + 3];
                unit.targetIndex = index;
                unit.targetX = target.x;
                unit.targetY = target.y;
                unit.pathTo(target.x, target.y);
            } else if (target instanceof CombatUnit || target instanceof Summoner) {
                // As in moveTo: a unit that was holding goes back to holding afterwards, while an
                // order given from plain following lapses once the player stops attacking.
                unit.prevSubState = unit.subState == 5 ? 5 : 0;
                unit.setFollowTarget(index);
            } else {
                unit.subState = 1;
                unit.pathTo(px, py);
            }
            super.game.playSound(15 + (this.random.nextInt() & 3));
        }
    }

    public final void paint(GameScreen game, boolean fullRedraw) {
        Graphics graphics = game.graphics;
        int width = GameScreen.screenWidth;
        graphics.setClip(0, 0, width, GameScreen.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, GameScreen.screenHeight);
        if (this.mode == 1 || this.mode == 2) {
            graphics.setClip(0, 22, width, viewHeight);
            game.drawMap(0, -(this.cameraX >> 8), 22 - (this.cameraY >> 8));
            for (int i = 0; i < this.sprites.length; ++i) {
                if (this.sprites[i] != null) {
                    this.sprites[i].paint(graphics, game);
                }
            }
            graphics.setColor(16777215);
            if (this.targetIndex >= 0) {
                Actor unit = this.sprites[this.targetIndex];
                graphics.fillTriangle(unit.drawX - 2, unit.drawY - unit.drawOffset, unit.drawX + 6, unit.drawY - unit.drawOffset, unit.drawX + 2, unit.drawY - unit.drawOffset + 4);
            }
            graphics.drawLine(this.cursorX - 4, 22 + this.cursorY, this.cursorX + 4, 22 + this.cursorY);
            graphics.drawLine(this.cursorX, 18 + this.cursorY, this.cursorX, 26 + this.cursorY);
            if (this.messageTimer > 0) {
                game.drawTextLines(new String(this.message), width - 8, width >> 1, 12 + viewHeight, Graphics.TOP | Graphics.HCENTER);
            }
            if (this.mode == 2) {
                game.drawText(195, width >> 1, 22 + (viewHeight >> 1), Graphics.TOP | Graphics.HCENTER);
            }
            this.paintHud(game, fullRedraw);
        } else if (this.mode == 5) {
            game.drawFontText(new StringBuffer().append(game.getTextString(51)).append(" ").append(this.mission + 1).toString(), width >> 1, 10, Graphics.TOP | Graphics.HCENTER);
            int lines = game.drawTextIdLines(MenuScreen.missionTextIds[this.mission], width - 20, width >> 1, 30, Graphics.TOP | Graphics.HCENTER);
            if (GameScreen.hintsEnabled) {
                game.drawTextIdLines(MenuScreen.missionTextIds[this.mission] + 1, width - 20, width >> 1, 40 + lines * 7, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (this.mode == 8 || this.mode == 9) {
            game.drawText(this.mode == 8 ? 188 : 191, width >> 1, 40, Graphics.TOP | Graphics.HCENTER);
            if (this.mode == 9) {
                game.drawFontText(new StringBuffer().append(game.getTextString(192)).append(" ").append(this.rating).toString(), width >> 1, 60, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * The HUD is drawn into GameScreen.backBuffer when something changed and copied every frame:
     * a panel per squad unit with its health, the selected one outlined, flashed red after a hit,
     * and the grenades left.
     */
    private void paintHud(GameScreen game, boolean fullRedraw) {
        Graphics graphics = game.graphics;
        if (fullRedraw || this.dirtyFlags != 0) {
            this.dirtyFlags = 0;
            game.graphics = game.backGraphics;
            game.graphics.setClip(0, 0, GameScreen.screenWidth, 22);
            game.graphics.setColor(1122819);
            game.graphics.fillRect(0, 0, GameScreen.screenWidth, 22);
            for (int i = 0; i < 2; ++i) {
                Actor unit = this.sprites[i];
                boolean flash = unit.kind == 1 ? this.flashKind1 : this.flashKind2;
                game.graphics.setColor(flash ? 16711680 : 2836755);
                game.graphics.fillRect(2 + i * 58, 2, 54, 18);
                if (i == this.targetIndex) {
                    game.graphics.setColor(16777215);
                    game.graphics.drawRect(2 + i * 58, 2, 53, 17);
                }
                game.drawText(unit.kind == 1 ? 212 : 213, 5 + i * 58, 4, Graphics.TOP | Graphics.LEFT);
                game.graphics.setColor(65280);
                game.graphics.fillRect(5 + i * 58, 13, unit.hp * 48 / 120, 4);
            }
            game.drawFontText(new StringBuffer().append(game.getTextString(196)).append(" ").append(this.grenades).toString(), GameScreen.screenWidth - 2, 4, Graphics.TOP | Graphics.RIGHT);
            game.graphics = graphics;
        }
        graphics.setClip(0, 0, GameScreen.screenWidth, 22);
        graphics.drawImage(game.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
