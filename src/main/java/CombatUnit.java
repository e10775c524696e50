/*
 * Runs one battle unit as a numbered state machine on a shared BattleScreen. setState enters a
 * state and sets up its velocity, timers, messages and side effects. update runs each tick: it
 * first checks the tile under the unit, then hands off by kind to updateState (kind 1),
 * updateTasks (kind 2) or updateBasic (any other kind). updateAnimation picks the sequence for the
 * current kind, state and direction flags. subState holds the standing order that decides how
 * states end: 2 follows commandIndex, 4 is a moveTo trip, 6, 7 and 8 are jobs on targetIndex, and
 * 11 is a trip to commandIndex. The unit changes other sprites' health, state and position
 * directly, so the sprite indices it holds must stay valid.
 */
import javax.microedition.lcdui.Graphics;

public final class CombatUnit extends Actor {


    /**
     * Index into screen.sprites of the job target for orders 6, 7 and 8, or -1 when there is none.
     * takeHit sets that sprite's health to -1 and clears this index.
     */
    public int targetIndex;
    /**
     * Position of the job target. Job walks end within distanceSq 2048 of it, and setState(110)
     * needs 7680 or 8192. Both coordinates reset to -1 when the job is out of reach.
     */
    public int targetX;
    public int targetY;

    /**
     * Raised only by hits from source kind 25, by the same amount as the hp lost.
     */
    public int experience;

    /**
     * Passed to the attacked sprite's takeHit by updateTasks; init sets it to 3.
     */
    public int damage;

    /**
     * Length of the state 12 cooldown after an attack; init sets 1000.
     */
    public int idleDelay;
    /**
     * Compared with a 0..99 roll in updateTasks; a hit needs a roll above this value.
     */
    public int missChance;

    /**
     * Chooses the health that setState(110) gives the target for order 6, and is passed to
     * screen.handleEvent when the job finishes.
     */
    public int buildingType;
    public int subState;
    /**
     * Order restored after a moveTo trip or a lost follow; moveTo stores 5 here when the unit was
     * holding, else 0.
     */
    public int prevSubState;

    /**
     * When set, a request for state 4 is stored as 2, states 9 and 10 leave threat alone, and
     * death always uses sequence 10562.
     */
    public boolean locked;
    /**
     * Destination of a far moveTo. updateTasks hands it to the spawned unit once the walk comes
     * within range.
     */
    public int moveX;
    public int moveY;
    /**
     * onWater tracks tile value 4 and onBridge tile value 32 under the unit; update refreshes both
     * each tick.
     */
    public boolean onWater;
    public boolean onBridge;
    /**
     * Lets a kind 2 unit attack on its own and join the player's attack.
     */
    public boolean forceAttack;
    /**
     * Counts down to the next kind 132 spawn and is reloaded with 400.
     */
    public int effectTimer;

    /**
     * attackIndex is the sprite being shot; commandIndex is the sprite named by order 2 or 11.
     */
    public int attackIndex;
    public int commandIndex;

    public CombatUnit(BattleScreen screen) {
        super(screen);
    }

    /**
     * Resets the unit for a new spawn. The pathfinding buffers cover a 15 by 15 grid (225 cells),
     * route holds 56 entries, and all are allocated anew on every call. Kind 32 gets speed 8 and
     * 60 hp; every other kind gets speed 9 and 120 hp.
     */
    public final void init(int kind, int startX, int startY, int sortY) {
        super.init(kind, startX, startY, sortY);
        this.kind = kind;
        super.openList = new int[225];
        this.openCount = 0;
        super.closedList = new int[225];
        this.closedCount = 0;
        this.costSoFar = new int[15][15];
        this.estimates = new int[15][15];
        this.cameFrom = new int[15][15];
        super.visited = new int[15][15];
        this.route = new int[56];
        this.pathLength = 0;
        // 117 is bits 1, 4, 16, 32 and 64. The blocking mask ~passMask | 64 | 16 therefore passes
        // only tiles whose bits lie within 1, 4 and 32. For example, tile 4 (water) and tile 32
        // (bridge) pass, while tile 16 blocks.
        this.passMask = 117;
        this.setState(2);
        this.setBounds(-6, -27, 12, 27);
        this.damage = 3;
        this.idleDelay = 1000;
        this.missChance = 5;
        this.experience = 0;
        this.targetIndex = -1;
        this.targetX = -1;
        this.targetY = -1;
        this.locked = false;
        if (kind == 32) {
            this.speed = 8;
            this.hp = 60;
        } else {
            this.speed = 9;
            this.hp = 120;
        }

        this.subState = 0;
        this.prevSubState = 0;
        this.attackIndex = -1;
        this.commandIndex = -1;
        // x and y carry 8 fraction bits, so >> 8 gives the whole coordinate that mapIndex takes.
        this.onWater = this.screen.tileMap[this.screen.mapIndex(this.x >> 8, this.y >> 8)] == 4;
        // Plays again now that onWater, targetIndex and locked are set, because the setState(2)
        // above chose its sequence from their older values. Flag 4 faces +y.
        this.updateAnimation(4);
    }

    /**
     * Enters newState and does its entry work. Asking for 110 while already in 110 does nothing,
     * and once the unit is in state 9 or 10 every call does nothing. Branches that fall back call
     * setState again; those that then return leave the closing animation and dirty-flag update to
     * that inner call.
     */
    public final void setState(int newState) {
        if (this.state != newState || this.state != 110) {
            if (this.state != 10 && this.state != 9) {
                this.visible = true;
                this.busy = false;
                this.state = newState;
                // A locked unit cannot walk: a request for 4 is stored as 2. Because the walking
                // branch checks !locked, velocity is not set up in that case.
                if (this.locked && this.state == 4) {
                    this.state = 2;
                }

                if (newState == 4 && !this.locked) {
                    // The waypoint's tile uses the same blocking mask as update. A blocked
                    // waypoint ends the walk where the unit stands.
                    byte tile = this.screen.tileMap[this.screen.mapIndex(this.anchorX >> 8, this.anchorY >> 8)];
                    if ((tile & (~this.passMask | 64 | 16)) != 0) {
                        this.anchorX = this.x;
                        this.anchorY = this.y;
                        this.lastX = this.x;
                        this.lastY = this.y;
                        this.setState(2);
                        return;
                    }

                    // Each axis moves at full speed toward the anchor and sets one direction bit:
                    // 2 for +x, 8 for -x, 4 for +y and 1 for -y. A diagonal of -y and +x gives
                    // flags 3, which updateAnimation maps to its own sequence.
                    this.onBridge = false;
                    this.moveFlags = 0;
                    if (this.x < this.anchorX) {
                        this.velX = this.speed;
                        this.moveFlags |= 2;
                    } else if (this.x > this.anchorX) {
                        this.velX = -this.speed;
                        this.moveFlags |= 8;
                    } else {
                        this.velX = 0;
                    }

                    if (this.y < this.anchorY) {
                        this.velY = this.speed;
                        this.moveFlags |= 4;
                    } else if (this.y > this.anchorY) {
                        this.velY = -this.speed;
                        this.moveFlags |= 1;
                    } else {
                        this.velY = 0;
                    }
                } else if (newState == 9) {
                    this.onBridge = false;
                    this.onWater = false;
                    this.screen.targetIndex = -1;
                    this.threat = -100;
                    this.screen.updateCameraTarget();
                    this.screen.game.playSound(8);
                    GameScreen.vibrate();
                    this.velX = 0;
                    this.velY = 0;
                    this.timer = 3000;
                } else if (newState == 6) {
                    if (this.kind == 1) {
                        this.screen.flashKind1 = true;
                    } else if (this.kind == 2) {
                        this.screen.flashKind2 = true;
                    }

                    this.velX = 0;
                    this.velY = 0;
                    this.timer = 200;
                } else if (newState == 2) {

                    // Idle with a job order (6, 7 or 8) pending goes straight on to the work state
                    // 110. Orders 1 and 3 become hold order 5 with message 186.
                    if (this.subState != 6 && this.subState != 8 && this.subState != 7) {
                        if (this.subState == 1 || this.subState == 3) {
                            this.screen.showMessage(this.screen.game.getText(186), 2);
                            this.subState = 5;
                        }

                        // On a bridge, timer 700 is the wait before the idle bridge check in
                        // updateState or updateTasks enters state 14.
                        if (this.onBridge) {
                            this.timer = 700;
                        }

                        this.velX = 0;
                        this.velY = 0;
                    } else {
                        this.setState(110);
                        return;
                    }
                } else if (newState == 110) {
                    if (this.targetIndex > 0 && this.screen.sprites[this.targetIndex].health > 0) {
                        this.screen.showMessage(this.screen.game.getText(217), 2);
                        this.targetIndex = -1;
                        this.subState = 0;
                        this.setState(2);
                        return;
                    }

                    if (this.subState == 6 || this.subState == 7) {
                        if (Actor.distanceSq(this.x, this.y, this.targetX, this.targetY) <= 7680) {
                            if (this.subState == 6) {
                                // buildingType 110 and 210 give 1500. 130 gives 3000 and 140 gives
                                // 800, but both stop without a message when the target's ammo is 0
                                // or more. 160 gives 500 and 170 gives 4000. Any other type sets
                                // nothing.
                                if (this.buildingType != 110 && this.buildingType != 210) {
                                    if (this.buildingType == 130) {
                                        if (this.screen.sprites[this.targetIndex].ammo >= 0) {
                                            this.subState = 0;
                                            this.setState(2);
                                            return;
                                        }

                                        this.screen.sprites[this.targetIndex].health = 3000;
                                        this.screen.sprites[this.targetIndex].maxHealth = 3000;
                                        this.screen.showMessage(this.screen.game.getText(197), 2);
                                    } else if (this.buildingType == 140) {
                                        if (this.screen.sprites[this.targetIndex].ammo >= 0) {
                                            this.subState = 0;
                                            this.setState(2);
                                            return;
                                        }

                                        this.screen.sprites[this.targetIndex].health = 800;
                                        this.screen.sprites[this.targetIndex].maxHealth = 800;
                                        this.screen.showMessage(this.screen.game.getText(198), 2);
                                    } else if (this.buildingType == 160) {
                                        this.screen.sprites[this.targetIndex].health = 500;
                                        this.screen.sprites[this.targetIndex].maxHealth = 500;
                                        this.screen.showMessage(this.screen.game.getText(199), 2);
                                    } else if (this.buildingType == 170) {
                                        this.screen.sprites[this.targetIndex].health = 4000;
                                        this.screen.sprites[this.targetIndex].maxHealth = 4000;
                                        this.screen.showMessage(this.screen.game.getText(200), 2);
                                    }
                                } else {
                                    this.screen.sprites[this.targetIndex].health = 1500;
                                    this.screen.sprites[this.targetIndex].maxHealth = 1500;
                                    this.screen.showMessage(this.screen.game.getText(193), 2);
                                }
                            } else {
                                this.screen.sprites[this.targetIndex].health = 1000;
                                this.screen.sprites[this.targetIndex].maxHealth = 1000;
                                this.screen.showMessage(this.screen.game.getText(201), 2);
                                this.screen.sprites[this.targetIndex].animation.play(9986, true, false);
                                this.visible = false;
                            }
                        } else {
                            this.targetX = -1;
                            this.targetY = -1;
                            this.screen.showMessage(this.screen.game.getText(202), 2);
                            this.subState = 5;
                        }
                    }

                    if (this.subState == 8) {
                        // Order 8 reaches farther, to 8192, and gives 4000 whatever weaponType is.
                        if (Actor.distanceSq(this.x, this.y, this.targetX, this.targetY) <= 8192) {
                            if (this.screen.weaponType == 2) {
                                this.screen.sprites[this.targetIndex].health = 4000;
                                this.screen.sprites[this.targetIndex].maxHealth = 4000;
                            } else {
                                this.screen.sprites[this.targetIndex].health = 4000;
                                this.screen.sprites[this.targetIndex].maxHealth = 4000;
                            }

                            this.screen.showMessage(this.screen.game.getText(194), 2);
                        } else {
                            this.targetX = -1;
                            this.targetY = -1;
                            this.screen.showMessage(this.screen.game.getText(202), 2);
                            this.subState = 5;
                        }
                    }

                    if (this.onBridge) {
                        this.timer = 700;
                    }

                    this.velX = 0;
                    this.velY = 0;
                } else if (newState == 11) {
                    this.onWater = false;
                    this.onBridge = false;
                    this.velX = 0;
                    this.velY = 0;
                    this.timer = 300;
                    // With subState 2, only the commanded sprite is attacked, and only if it is in
                    // clear view within range 42496. Otherwise the nearest unit from
                    // findNearestEnemy is attacked, or the unit idles when that returns -1.
                    if (this.subState == 2) {
                        Actor target = this.screen.sprites[this.commandIndex];
                        if (this.screen.hasClearPath(this, target) && Actor.withinRange(this.x, this.y, target.x, target.y, 42496)) {
                            this.screen.game.playSound(25);
                            this.attackIndex = this.commandIndex;
                            this.setTarget(target.x, target.y);
                        } else {
                            this.setState(2);
                        }
                    } else if ((this.attackIndex = this.findNearestEnemy()) < 0) {
                        this.setState(2);
                    } else {
                        this.screen.game.playSound(25);
                        Actor target = this.screen.sprites[this.attackIndex];
                        this.setTarget(target.x, target.y);
                    }
                } else if (newState == 12) {
                    this.onWater = false;
                    this.busy = false;
                    this.timer = this.idleDelay;
                } else if (newState == 13) {
                    this.onWater = true;
                    this.busy = true;
                    this.velX = 0;
                    this.velY = 0;
                    if (this.commandIndex < 0) {
                        this.setState(2);
                    } else {
                        super.animation.play(15488, true, false);
                    }
                } else if (newState == 0) {
                    this.velX = 0;
                    this.velY = 0;
                } else if (newState == 14) {
                    if ((this.attackIndex = this.findNearestEnemy()) >= 0) {
                        this.screen.showMessage(this.screen.game.getText(203), 2);
                        ((Summoner) this.screen.sprites[this.attackIndex]).summon(this.x, this.y, this.kind);
                        this.timer = 500;
                        this.setTarget(this.screen.sprites[this.attackIndex].x, this.screen.sprites[this.attackIndex].y);
                    } else {
                        this.setState(2);
                    }
                }

                // Every entry that reaches here chooses the animation and marks the screen dirty:
                // bit 1 for kind 1, bit 2 for the others.
                this.updateAnimation(this.moveFlags);
                if (this.kind == 1) {
                    this.screen.dirtyFlags |= 1;
                } else {
                    this.screen.dirtyFlags |= 2;
                }

            }
        }
    }

    /**
     * Runs once per tick with the elapsed delta. The tile test comes first and can cancel the
     * step; the blocked branches back out one step of velX*delta and velY*delta. Only on an
     * allowed tile do the water, bridge and per-state updates run.
     */
    public final void update(int delta) {
        byte tile = this.screen.tileMap[this.screen.mapIndex(this.x >> 8, this.y >> 8)];
        // A tile outside the passable bits stops the unit where it is, with message 204.
        if ((tile & (~this.passMask | 64 | 16)) != 0) {
            this.x -= this.velX * delta;
            this.y -= this.velY * delta;
            this.anchorX = this.x;
            this.anchorY = this.y;
            this.lastX = this.x;
            this.lastY = this.y;
            this.setState(2);
            this.screen.showMessage(this.screen.game.getText(204), 2);
        } else if (this.subState == 11 && (tile & 4) == 0) {
            this.x -= this.velX * delta;
            this.y -= this.velY * delta;
            this.lastX = this.x;
            this.lastY = this.y;
            this.anchorX = this.x;
            this.anchorY = this.y;
            this.screen.showMessage(this.screen.game.getText(205), 2);
            this.subState = 0;
            this.setState(2);
        } else {
            // A dying or dead unit that is not locked gets threat -25600.
            if ((this.state == 9 || this.state == 10) && !this.locked) {
                this.threat = -25600;
            }

            // Water status follows the exact tile value 4 and, when it changes, refreshes the
            // animation and sets dirty bit 16. Entering water is skipped while attacking or
            // cooling down (states 11 and 12); leaving it is not.
            if (this.onWater && this.screen.tileMap[this.screen.mapIndex(this.x >> 8, this.y >> 8)] != 4) {
                this.onWater = false;
                this.updateAnimation(this.moveFlags);
                this.screen.dirtyFlags |= 16;
            }

            if (!this.onWater && this.state != 11 && this.state != 12 && this.screen.tileMap[this.screen.mapIndex(this.x >> 8, this.y >> 8)] == 4) {
                this.onWater = true;
                this.updateAnimation(this.moveFlags);
                this.screen.dirtyFlags |= 16;
            }

            // Leaving a tile of value 32 ends bridge mode and resets the order to 0.
            if (this.onBridge && this.screen.tileMap[this.screen.mapIndex(this.x >> 8, this.y >> 8)] != 32) {
                this.onBridge = false;
                this.subState = 0;
                this.updateAnimation(this.moveFlags);
            }

            // Bridge mode starts only when the unit is idle or cooling down, and only for orders
            // 0, 1 and 5 unless the unit is kind 1. A nonzero order becomes hold order 5.
            if (!this.onBridge && (this.state == 2 || this.state == 12) && (this.subState == 0 || this.subState == 5 || this.subState == 1 || this.kind == 1) && this.screen.tileMap[this.screen.mapIndex(this.x >> 8, this.y >> 8)] == 32) {
                if (this.subState != 0) {
                    this.subState = 5;
                }

                this.onBridge = true;
                this.updateAnimation(this.moveFlags);
            }

            if (this.state == 0) {
                // Overshooting the anchor on an axis snaps to it and stops that axis. ~10 clears
                // the horizontal bits 2 and 8, and ~5 below the vertical bits 1 and 4.
                if (this.velX < 0 && this.x < this.anchorX || this.velX > 0 && this.x > this.anchorX) {
                    this.velX = 0;
                    this.moveFlags &= ~10;
                    this.updateAnimation(this.moveFlags);
                    this.x = this.anchorX;
                }

                if (this.velY < 0 && this.y < this.anchorY || this.velY > 0 && this.y > this.anchorY) {
                    this.y = this.anchorY;
                    this.moveFlags &= ~5;
                    this.updateAnimation(this.moveFlags);
                    this.velY = 0;
                }
            } else if (this.state == 9) {
                this.timer -= delta;
                if (this.timer <= 0) {
                    this.setState(10);
                    this.screen.setMode(8);
                }
            } else if (this.kind == 1) {
                this.updateState(delta);
            } else if (this.kind == 2) {
                this.updateTasks(delta);
            } else {
                this.updateBasic(delta);
            }
        }

    }

    /**
     * Per-tick logic for kind 1. The if blocks run one after another, so a state entered in one
     * block is handled by later blocks in the same tick. For example, state 2 entered when a walk
     * ends is checked for the bridge timer at once.
     */
    public final void updateState(int delta) {
        if (this.state == 4) {
            // Overshoot snaps each axis to the anchor; with the equality test further down, this
            // makes arrival exact.
            if (this.velX < 0 && this.x < this.anchorX || this.velX > 0 && this.x > this.anchorX) {
                this.velX = 0;
                this.x = this.anchorX;
            }

            if (this.velY < 0 && this.y < this.anchorY || this.velY > 0 && this.y > this.anchorY) {
                this.y = this.anchorY;
                this.velY = 0;
            }

            // A walk on an active order is abandoned with message 206. This happens when both the
            // unit and its destination lie beyond distanceSq 51200 from targetX/targetY, and only
            // while screen.lastX is positive.
            if (this.screen.lastX > 0 && this.subState != 0 && this.subState != 5 && Actor.distanceSq(this.x, this.y, this.targetX, this.targetY) > 51200 && Actor.distanceSq(this.lastX, this.lastY, this.targetX, this.targetY) > 51200) {
                this.screen.showMessage(this.screen.game.getText(206), 2);
                this.setState(2);
                return;
            }

            // Job walks stop within 2048 of the target and go to work in state 110.
            if (this.subState == 6 && Actor.distanceSq(this.x, this.y, this.targetX, this.targetY) <= 2048) {
                this.setState(110);
                return;
            }

            if (this.subState == 8 && Actor.distanceSq(this.x, this.y, this.targetX, this.targetY) <= 2048) {
                this.setState(110);
                return;
            }

            // Order 2 ends with message 187 if the commanded sprite is gone, dying or dead. When
            // that sprite is the nearest visible enemy, the unit attacks it.
            if (this.subState == 2) {
                if (this.screen.sprites[this.commandIndex] == null || this.screen.sprites[this.commandIndex].state == 10 || this.screen.sprites[this.commandIndex].state == 9) {
                    this.subState = 0;
                    this.screen.dirtyFlags |= 2;
                    this.setState(2);
                    this.screen.showMessage(this.screen.game.getText(187), 4);
                }

                if (this.findNearestEnemy() == this.commandIndex) {
                    this.setState(11);
                }
            }

            // Order 11 walks to commandIndex and becomes pickup state 13 once within range 6144.
            if (this.subState == 11) {
                if (this.screen.sprites[this.commandIndex] == null || this.screen.sprites[this.commandIndex].state == 10 || this.screen.sprites[this.commandIndex].state == 9) {
                    this.subState = 0;
                    this.screen.dirtyFlags |= 2;
                    this.setState(2);
                    this.screen.showMessage(this.screen.game.getText(187), 4);
                }

                if (this.screen.sprites[this.commandIndex] != null && Actor.withinRange(this.x, this.y, this.screen.sprites[this.commandIndex].x, this.screen.sprites[this.commandIndex].y, 6144)) {
                    this.subState = 0;
                    this.setState(13);
                }
            }

            // Reaching the anchor ends the trip only when it equals the destination lastX/lastY.
            // Otherwise nextStep() is called. subState 7 then begins work in state 110.
            if (this.x == this.anchorX && this.y == this.anchorY) {
                if (this.x == this.lastX && this.y == this.lastY) {
                    if (this.subState == 7) {
                        this.setState(110);
                    } else {
                        this.setState(2);
                    }
                } else {
                    this.nextStep();
                }
            }
        }

        // A job ends when the target's health reaches 0 or below. Message 189 is shown, the unit
        // becomes visible again (order 7 hid it), and screen.handleEvent receives buildingType and
        // targetIndex.
        if (this.state == 110 && (this.subState == 6 || this.subState == 8 || this.subState == 7)) {
            if (this.targetIndex < 0) {
                this.subState = 0;
                this.setState(2);
            }

            if (this.screen.sprites[this.targetIndex].health <= 0) {
                this.screen.showMessage(this.screen.game.getText(189), 2);
                this.subState = 0;
                this.setState(2);
                this.visible = true;
                this.screen.handleEvent(this.buildingType, this.targetIndex);
            }
        }

        // The same pickup check runs while idle, so a unit already standing next to the sprite
        // starts state 13.
        if (this.state == 2) {
            if (this.subState == 11) {
                if (this.screen.sprites[this.commandIndex] == null || this.screen.sprites[this.commandIndex].state == 10 || this.screen.sprites[this.commandIndex].state == 9) {
                    this.subState = 0;
                    this.screen.dirtyFlags |= 2;
                    this.setState(2);
                    this.screen.showMessage(this.screen.game.getText(187), 4);
                }

                if (this.screen.sprites[this.commandIndex] != null && Actor.withinRange(this.x, this.y, this.screen.sprites[this.commandIndex].x, this.screen.sprites[this.commandIndex].y, 6144)) {
                    this.subState = 0;
                    this.setState(13);
                }
            }

            // Standing on a bridge counts down the timer 700 that was set on entering idle, then
            // enters 14.
            if (this.onBridge) {
                this.timer -= delta;
                if (this.timer < 0) {
                    this.setState(14);
                }
            }
        }

        // State 14 lasts timer 500 and state 11 lasts timer 300; state 12 waits idleDelay and then
        // clears the order.
        if (this.state == 14) {
            this.timer -= delta;
            if (this.timer < 0) {
                this.setState(2);
            }
        }

        if (this.state == 11) {
            this.timer -= delta;
            if (this.timer < 0) {
                this.setState(12);
            }
        }

        if (this.state == 12) {
            this.timer -= delta;
            if (this.timer < 0) {
                this.subState = 0;
                this.setState(2);
            }
        }

        // Once the pickup animation passes its first frame, the carried sprite is put in state 10
        // and hidden with sequence 15424 on each tick. When the animation stops, it is placed on
        // this unit, stopped and shown.
        if (this.state == 13) {
            if (super.animation.frameIndex > 0) {
                Actor carried = this.screen.sprites[this.commandIndex];
                carried.state = 10;
                carried.visible = false;
                carried.animation.play(15424, true, false);
            }

            if (!super.animation.playing) {
                this.screen.sprites[this.commandIndex].x = this.x;
                this.screen.sprites[this.commandIndex].y = this.y;
                this.screen.sprites[this.commandIndex].velX = 0;
                this.screen.sprites[this.commandIndex].velY = 0;
                this.screen.sprites[this.commandIndex].visible = true;
                // checkpoints holds 9 values per checkpoint. Value 2 equal to 1 makes pickups
                // count, and value 3 is the count that sets allowFinish. For checkpointIndex 1,
                // entries 11 and 12 are read.
                if (this.screen.checkpoints[this.screen.checkpointIndex * 9 + 2] == 1) {
                    ++this.screen.stepCounter;
                    if (this.screen.stepCounter >= this.screen.checkpoints[this.screen.checkpointIndex * 9 + 3]) {
                        this.screen.allowFinish = true;
                    }
                }

                ++this.screen.hits;
                ++this.screen.combo;
                this.setState(2);
            }
        }

        // Kind 132 effects appear every 400 within 15 whole units of the unit. nextInt() % 16
        // keeps the sign, so each offset lies in -15..15.
        if (this.state == 6) {
            this.timer -= delta;
            this.effectTimer -= delta;
            if (this.effectTimer < 0) {
                this.effectTimer = 400;
                int effectX = (this.x >> 8) + this.screen.random.nextInt() % 16;
                int effectY = (this.y >> 8) + this.screen.random.nextInt() % 16;
                this.screen.spawnUnit(132, effectX, effectY, effectY);
            }

            if (!super.animation.playing) {
                this.busy = false;
                // && binds before ||, so the walk resumes whenever x differs from lastX, or when y
                // differs and weaponType is not 3. Otherwise the unit idles.
                if (this.lastX != this.x || this.lastY != this.y && this.screen.weaponType != 3) {
                    this.setState(4);
                } else {
                    this.setState(2);
                }
            }
        }

    }

    /**
     * Per-tick logic for kind 2, which acts around the sprite at screen.playerIndex. That sprite
     * is cast to CombatUnit, so the index must hold one. As in updateState, the blocks run in
     * sequence and later ones see states set by earlier ones.
     */
    public final void updateTasks(int delta) {
        CombatUnit player = (CombatUnit) this.screen.sprites[this.screen.playerIndex];
        int effectX;
        int effectY;
        // findNearestEnemy starts at index 2 and never returns 0 or 1, so > 0 here means an enemy
        // was found.
        if (this.findNearestEnemy() > 0 && this.state != 11 && (this.subState == 3 || this.forceAttack) && this.state != 12) {
            this.setState(11);
        }

        // Joining the player: a unit on order 0 or 5 starts its own attack when the player attacks
        // with forceAttack or screen.paused set, or when the player is in hit reaction 6.
        if ((player.state == 11 && (this.forceAttack || this.screen.paused) || player.state == 6) && this.state != 11 && this.state != 12 && (this.subState == 0 || this.subState == 5)) {
            this.setState(11);
        }

        // A follow order given while prevSubState is 0 is dropped once the player stops attacking.
        if (this.subState == 2 && this.prevSubState == 0 && player.state != 11) {
            this.subState = this.prevSubState;
            this.setState(2);
        }

        if (this.state == 4) {
            if (this.velX < 0 && this.x < this.anchorX || this.velX > 0 && this.x > this.anchorX) {
                this.velX = 0;
                this.x = this.anchorX;
            }

            if (this.velY < 0 && this.y < this.anchorY || this.velY > 0 && this.y > this.anchorY) {
                this.velY = 0;
                this.y = this.anchorY;
            }

            if (this.subState == 6 && Actor.distanceSq(this.x, this.y, this.targetX, this.targetY) <= 2048) {
                this.setState(110);
                return;
            }

            if (this.subState == 8 && Actor.distanceSq(this.x, this.y, this.targetX, this.targetY) <= 2048) {
                this.setState(110);
                return;
            }

            // Following the player stops within distanceSq 4096, and the idle check restarts it
            // beyond 5120. Between those two values the unit neither starts nor stops.
            if (this.subState == 0 && Actor.distanceSq(this.x, this.y, player.x, player.y) <= 4096) {
                this.setState(2);
            }

            // A commanded sprite that is gone restores prevSubState with message 187. One in clear
            // view within range 42496 is attacked.
            if (this.subState == 2) {
                Actor commanded = this.screen.sprites[this.commandIndex];
                if (commanded == null || commanded.state == 10 || commanded.state == 9) {
                    this.subState = this.prevSubState;
                    this.screen.dirtyFlags |= 2;
                    this.setState(2);
                    this.screen.showMessage(this.screen.game.getText(187), 4);
                }

                if (this.screen.hasClearPath(this, commanded) && Actor.withinRange(this.x, this.y, commanded.x, commanded.y, 42496)) {
                    this.setState(11);
                }
            }

            // subState 4 is the moveTo order. Within range 24576 of the destination, one unit of
            // kind 13 is spawned and sent to moveX/moveY. screen.grenades is a stock read with
            // post-decrement: 1 spawns and leaves 0, while 0 becomes -1, is reset to 0 and shows
            // message 207.
            if (this.subState == 4 && Actor.withinRange(this.x, this.y, this.lastX, this.lastY, 24576)) {
                if (this.screen.grenades-- > 0) {
                    int spawned = this.screen.spawnUnit(13, this.x >> 8, this.y >> 8, this.y >> 8);
                    this.screen.sprites[spawned].setDestination(this.moveX, this.moveY);
                } else {
                    this.screen.grenades = 0;
                    this.screen.showMessage(this.screen.game.getText(207), 3);
                }

                this.screen.dirtyFlags |= 2;
                this.lastX = this.x;
                this.lastY = this.y;
                this.setState(2);
                this.subState = this.prevSubState;
                this.prevSubState = 0;
            }

            // At the destination, orders 1 and 3 become hold order 5 with message 186, and job 7
            // starts work.
            if (this.x == this.anchorX && this.y == this.anchorY) {
                if (this.x == this.lastX && this.y == this.lastY) {
                    if (this.subState == 1 || this.subState == 3) {
                        this.screen.showMessage(this.screen.game.getText(186), 2);
                        this.subState = 5;
                    }

                    if (this.subState == 7) {
                        this.setState(110);
                    } else {
                        this.setState(2);
                    }
                } else {
                    this.nextStep();
                }
            }
        }

        // A job ends as in updateState: message 189, the unit is shown, and screen.handleEvent is
        // told.
        if (this.state == 110 && (this.subState == 6 || this.subState == 8 || this.subState == 7) && this.screen.sprites[this.targetIndex].health <= 0) {
            this.screen.showMessage(this.screen.game.getText(189), 2);
            this.subState = 0;
            this.setState(2);
            this.visible = true;
            this.screen.handleEvent(this.buildingType, this.targetIndex);
        }

        if (this.state == 2) {
            // Idle on order 0 walks back to the player beyond 5120. Order 5 holds until the player
            // is beyond 49152, then drops to 0 with message 189 and walks back.
            if (this.subState == 0 && Actor.distanceSq(this.x, this.y, player.x, player.y) > 5120) {
                this.pathTo(player.x, player.y);
            }

            if (this.subState == 5 && Actor.distanceSq(this.x, this.y, player.x, player.y) > 49152) {
                this.screen.showMessage(this.screen.game.getText(189), 2);
                this.subState = 0;
                this.pathTo(player.x, player.y);
            }

            // Order 2 re-paths toward the commanded sprite on every idle tick while that sprite
            // lives; otherwise it falls back to prevSubState with message 187.
            if (this.subState == 2) {
                if (this.screen.sprites[this.commandIndex] != null && this.screen.sprites[this.commandIndex].state != 10 && this.screen.sprites[this.commandIndex].state != 9) {
                    this.pathTo(this.screen.sprites[this.commandIndex].x, this.screen.sprites[this.commandIndex].y);
                } else {
                    this.screen.showMessage(this.screen.game.getText(187), 3);
                    this.subState = this.prevSubState;
                    this.screen.dirtyFlags |= 2;
                }
            }

            if (this.onBridge) {
                this.timer -= delta;
                if (this.timer < 0) {
                    this.setState(14);
                }
            }
        }

        if (this.state == 6) {
            this.timer -= delta;
            this.effectTimer -= delta;
            if (this.effectTimer < 0) {
                this.effectTimer = 400;
                effectX = (this.x >> 8) + this.screen.random.nextInt() % 16;
                effectY = (this.y >> 8) + this.screen.random.nextInt() % 16;
                this.screen.spawnUnit(132, effectX, effectY, effectY);
            }

            if (!super.animation.playing) {
                this.busy = false;
                // After a hit reaction at its destination, a unit with an order other than 0 or a
                // job (6, 7, 8) switches to hold order 5 and fights back. A unit short of its
                // destination resumes walking.
                if (this.lastX == this.x && this.lastY == this.y) {
                    if (this.subState != 6 && this.subState != 8 && this.subState != 7 && this.subState != 0) {
                        this.subState = 5;
                        this.prevSubState = 0;
                        this.setState(11);
                    } else {
                        this.setState(2);
                    }
                } else {
                    this.setState(4);
                }
            }
        }

        if (this.state == 11) {
            this.effectTimer -= delta;
            // Effects spawn on the attacked sprite every 400 while it has a clear path to this
            // unit.
            if (this.effectTimer < 0 && this.screen.hasClearPath(this.screen.sprites[this.attackIndex], this)) {
                this.effectTimer = 400;
                effectX = (this.screen.sprites[this.attackIndex].x >> 8) + this.screen.random.nextInt() % 16;
                effectY = (this.screen.sprites[this.attackIndex].y >> 8) + this.screen.random.nextInt() % 16;
                this.screen.spawnUnit(132, effectX, effectY, effectY);
            }

            this.timer -= delta;
            if (this.timer < 0) {
                this.busy = false;
                // The hit lands only with a clear path and a roll of Math.abs(nextInt()) % 100
                // above missChance. With 5 that means rolls 6..99, 94 in 100.
                if (this.screen.hasClearPath(this, this.screen.sprites[this.attackIndex]) && Math.abs(this.screen.random.nextInt()) % 100 > this.missChance) {
                    // takeHit gets the target's own position as the source point, together with
                    // damage and this unit's kind.
                    this.screen.sprites[this.attackIndex].takeHit(this.screen.sprites[this.attackIndex].x, this.screen.sprites[this.attackIndex].y, this.damage, this.kind);
                }

                // The cooldown follows whether or not the shot landed.
                this.setState(12);
            }
        }

        if (this.state == 12) {
            this.effectTimer -= delta;
            if (this.effectTimer < 0 && this.screen.hasClearPath(this.screen.sprites[this.attackIndex], this)) {
                this.effectTimer = 400;
                effectX = (this.screen.sprites[this.attackIndex].x >> 8) + this.screen.random.nextInt() % 16;
                effectY = (this.screen.sprites[this.attackIndex].y >> 8) + this.screen.random.nextInt() % 16;
                this.screen.spawnUnit(132, effectX, effectY, effectY);
            }

            this.timer -= delta;
            // After the cooldown, orders 3 and 5 keep fighting while an enemy is in view. With
            // none, order 3 resumes its walk and order 5 restores prevSubState. Order 2 attacks
            // again only while the commanded sprite lives, is in clear view and lies within 42496.
            // All other orders go idle.
            if (this.timer < 0) {
                if (this.subState != 3 && this.subState != 5) {
                    if (this.subState == 2) {
                        if (this.screen.sprites[this.commandIndex] != null && this.screen.sprites[this.commandIndex].state != 10 && this.screen.sprites[this.commandIndex].state != 9 && this.screen.hasClearPath(this, this.screen.sprites[this.commandIndex]) && Actor.withinRange(this.x, this.y, this.screen.sprites[this.commandIndex].x, this.screen.sprites[this.commandIndex].y, 42496)) {
                            this.setState(11);
                        } else {
                            this.setState(2);
                        }
                    } else {
                        this.setState(2);
                    }
                } else if (this.findNearestEnemy() > 0) {
                    this.setState(11);
                } else if (this.subState == 3) {
                    this.setState(4);
                } else {
                    this.subState = this.prevSubState;
                    this.setState(2);
                }
            }
        }

        // With weaponType 2 at checkpoint 2 the method returns here, which also skips the
        // off-screen recall and the state 14 countdown below.
        if (this.screen.weaponType == 2 && this.screen.checkpointIndex == 2) {
            return;
        }

        // Positions relative to the camera are still fixed point, so the screen sizes are shifted
        // left by 8 before comparing.
        int screenX = this.x - this.screen.cameraX;
        int screenY = this.y - this.screen.cameraY;
        if (screenX > GameScreen.screenWidth << 8 || screenX < 0 || screenY > BattleScreen.viewHeight << 8 || screenY < 0) {
            // Off screen, orders 1, 3 and 5 are cancelled with message 189 and the unit walks back
            // to the player. For other nonzero orders, the player is made to idle when this unit
            // is farther than the view size less 16 from the player on either axis. Minus binds
            // before the shift, so a width of 176 gives an x limit of 160 << 8 = 40960.
            if (this.subState != 1 && this.subState != 3 && this.subState != 5) {
                if (this.subState != 0) {
                    int offsetX = this.x - player.x;
                    int offsetY = this.y - player.y;
                    if (offsetX > GameScreen.screenWidth - 16 << 8 || offsetX < -(GameScreen.screenWidth - 16 << 8) || offsetY > BattleScreen.viewHeight - 16 << 8 || offsetY < -(BattleScreen.viewHeight - 16 << 8)) {
                        player.setState(2);
                    }
                }
            } else {
                this.screen.showMessage(this.screen.game.getText(189), 2);
                this.subState = 0;
                this.pathTo(player.x, player.y);
            }
        }

        if (this.state == 14) {
            this.timer -= delta;
            if (this.timer < 0) {
                this.setState(2);
            }
        }

    }

    /**
     * Per-tick logic for every kind other than 1 and 2: walk, follow the player sprite and recover
     * from hits. While walking on order 0 it stops within distanceSq 4096 of the player.
     */
    public final void updateBasic(int delta) {
        Actor player = this.screen.sprites[this.screen.playerIndex];
        if (this.state == 4) {
            if (this.velX < 0 && this.x < this.anchorX || this.velX > 0 && this.x > this.anchorX) {
                this.velX = 0;
                this.x = this.anchorX;
            }

            if (this.velY < 0 && this.y < this.anchorY || this.velY > 0 && this.y > this.anchorY) {
                this.velY = 0;
                this.y = this.anchorY;
            }

            if (this.subState == 0 && Actor.distanceSq(this.x, this.y, player.x, player.y) <= 4096) {
                this.setState(2);
            }

            if (this.x == this.anchorX && this.y == this.anchorY) {
                if (this.x == this.lastX && this.y == this.lastY) {
                    this.setState(2);
                } else {
                    this.nextStep();
                }
            }
        }

        // Idle re-paths on each tick while the player is beyond 6144. There is no order check
        // here, so any order walks back to the player.
        if (this.state == 2 && Actor.distanceSq(this.x, this.y, player.x, player.y) > 6144) {
            this.pathTo(player.x, player.y);
        }

        if (this.state == 6) {
            this.timer -= delta;
            this.effectTimer -= delta;
            if (this.effectTimer < 0) {
                this.effectTimer = 400;
                int effectX = (this.x >> 8) + this.screen.random.nextInt() % 16;
                int effectY = (this.y >> 8) + this.screen.random.nextInt() % 16;
                this.screen.spawnUnit(132, effectX, effectY, effectY);
            }

            // The hit reaction ends when its animation stops, and the unit then idles.
            if (!super.animation.playing) {
                this.busy = false;
                this.setState(2);
            }
        }

    }

    /**
     * Draws the unit only while visible. After Actor's paint, drawX, drawY and drawOffset are
     * shifted by -2, +4 and +10; kind 32 in hit reaction then sets drawOffset to 38 and adds a
     * health bar.
     */
    public final void paint(Graphics graphics, GameScreen gameScreen) {
        if (this.visible) {
            super.paint(graphics, gameScreen);
            drawX -= 2;
            drawY += 4;
            drawOffset += 10;
            if (this.state == 6 && this.kind == 32) {
                drawOffset = 38;
                graphics.setColor(-10066330);
                // The bar is 14 by 4 at screen x - 7 and screen y - 16 (22 - 38), with a grey
                // back, green fill and white frame. Fill width is hp * 14 / 60, matching the 60 hp
                // of kind 32: 30 hp fills 7 pixels, and 4 hp rounds down to 0.
                graphics.fillRect((this.x >> 8) - (this.screen.cameraX >> 8) - 7, 22 + ((this.y >> 8) - (this.screen.cameraY >> 8)) - 38, 14, 4);
                graphics.setColor(-16711936);
                graphics.fillRect((this.x >> 8) - (this.screen.cameraX >> 8) - 7, 22 + ((this.y >> 8) - (this.screen.cameraY >> 8)) - 38, this.hp * 14 / 60, 4);
                graphics.setColor(-1);
                graphics.drawRect((this.x >> 8) - (this.screen.cameraX >> 8) - 7, 22 + ((this.y >> 8) - (this.screen.cameraY >> 8)) - 38, 14, 4);
            }
        }
    }

    /**
     * Gives order 2 for sprites[index] and starts walking to that sprite's current position.
     * prevSubState is left unchanged, so updateTasks falls back to whatever it holds.
     */
    public final void setFollowTarget(int index) {
        this.subState = 2;
        this.commandIndex = index;
        this.pathTo(this.screen.sprites[index].x, this.screen.sprites[index].y);
    }

    /**
     * Sets order 4 toward destX/destY and keeps hold order 5 in prevSubState so it comes back
     * afterwards. Within range 24576 a kind 13 unit is spawned and sent there at once, while stock
     * lasts. Farther away the unit walks, and updateTasks does the spawn at moveX/moveY once in
     * range. setState(2) runs before the order is restored, so it still sees order 4 and does no
     * order handling.
     */
    public final void moveTo(int destX, int destY) {
        if (this.subState == 5) {
            this.prevSubState = 5;
        } else {
            this.prevSubState = 0;
        }

        this.subState = 4;
        if (Actor.withinRange(this.x, this.y, destX, destY, 24576)) {
            if (this.screen.grenades-- > 0) {
                int spawned = this.screen.spawnUnit(13, this.x >> 8, this.y >> 8, this.y >> 8);
                this.screen.sprites[spawned].setDestination(destX, destY);
            } else {
                this.screen.grenades = 0;
                this.screen.showMessage(this.screen.game.getText(207), 3);
            }

            this.screen.dirtyFlags |= 2;
            this.lastX = this.x;
            this.lastY = this.y;
            this.setState(2);
            this.subState = this.prevSubState;
            this.prevSubState = 0;
        } else {
            this.pathTo(destX, destY);
            this.moveX = destX;
            this.moveY = destY;
        }

    }

    /**
     * Returns the index of the closest live enemy in clear view, or -1 if there is none. The scan
     * starts at index 2. Kinds 3, 4, 24 and 25 qualify, and kind 6 only when not in state 2;
     * states 9 and 10 are excluded. A candidate must lie within Manhattan distance 31744 (124
     * whole units). The smallest distanceSq wins, with ties going to the lower index.
     */
    private int findNearestEnemy() {
        int nearest = -1;

        for (int index = 2; index < this.screen.sprites.length; ++index) {
            Actor candidate = this.screen.sprites[index];
            if (candidate != null && (candidate.kind == 3 || candidate.kind == 24 || candidate.kind == 4 || candidate.kind == 6 && candidate.state != 2 || candidate.kind == 25) && candidate.state != 10 && candidate.state != 9 && this.screen.hasClearPath(this, candidate) && 31744 > Math.abs(this.x - candidate.x) + Math.abs(this.y - candidate.y)) {
                if (nearest == -1) {
                    nearest = index;
                } else if (Actor.distanceSq(candidate.x, candidate.y, this.x, this.y) < Actor.distanceSq(this.screen.sprites[nearest].x, this.screen.sprites[nearest].y, this.x, this.y)) {
                    nearest = index;
                }
            }
        }

        return nearest;
    }

    /**
     * Applies a hit from a sprite of sourceKind at fromX/fromY. Job orders and pickup trip 11 are
     * cancelled even when the hit is then ignored. A busy unit ignores hits except from kinds 20,
     * 13, 34, 129 and 46, and a dying or dead unit ignores all hits.
     */
    public final void takeHit(int fromX, int fromY, int amount, int sourceKind) {
        if (this.subState != 6 && this.subState != 8 && this.subState != 7) {
            if (this.subState == 11) {
                this.subState = 0;
            }
        } else {
            this.subState = 0;
        }

        if (!this.busy || sourceKind == 20 || sourceKind == 13 || sourceKind == 34 || sourceKind == 129 || sourceKind == 46) {
            if (this.state != 9 && this.state != 10) {
                // A hit during pickup drops the carried sprite at this unit's position and still
                // adds to combo.
                if (this.state == 13) {
                    this.screen.sprites[this.commandIndex].x = this.x;
                    this.screen.sprites[this.commandIndex].y = this.y;
                    this.screen.sprites[this.commandIndex].velX = 0;
                    this.screen.sprites[this.commandIndex].velY = 0;
                    this.screen.sprites[this.commandIndex].visible = true;
                    ++this.screen.combo;
                }

                this.setTarget(fromX, fromY);
                this.screen.dirtyFlags |= 3;
                // While GameScreen.invincible is set, no damage is taken and the job target is
                // kept. hp loss is amount*2 on a bridge and amount*5 elsewhere, so damage 3 costs
                // 6 or 15 hp. Source kind 25 adds the same figure to experience.
                if (!GameScreen.invincible) {
                    if (this.onBridge) {
                        this.hp -= amount * 2;
                        if (sourceKind == 25) {
                            this.experience += amount * 2;
                        }
                    } else {
                        this.hp -= amount * 5;
                        if (sourceKind == 25) {
                            this.experience += amount * 5;
                        }
                    }

                    // Being hit interrupts a job. The target's health and maxHealth become -1,
                    // kinds 16, 26, 42, 43 and 44 play 9974 unless they are in state 10, and
                    // targetIndex is cleared.
                    if (this.targetIndex >= 0) {
                        if (this.screen.sprites[this.targetIndex].state != 10 && (this.screen.sprites[this.targetIndex].kind == 16 || this.screen.sprites[this.targetIndex].kind == 26 || this.screen.sprites[this.targetIndex].kind == 42 || this.screen.sprites[this.targetIndex].kind == 43 || this.screen.sprites[this.targetIndex].kind == 44)) {
                            this.screen.sprites[this.targetIndex].animation.play(9974, true, false);
                        }

                        this.screen.sprites[this.targetIndex].health = -1;
                        this.screen.sprites[this.targetIndex].maxHealth = -1;
                        this.targetIndex = -1;
                    }
                }


                // hp at 0 or below starts death, and hp is clamped to 0 afterwards. Otherwise hit
                // reaction 6 follows, except during a moveTo trip (order 4) and for a kind 32 unit
                // in state 100.
                if (this.hp <= 0) {
                    this.setState(9);
                    this.hp = 0;
                } else if (this.kind != 32 || this.state != 100) {
                    if (this.subState != 4) {
                        this.setState(6);
                    }
                }

                // Kind 1 vibrates the device; other kinds show message 190.
                if (this.kind == 1) {
                    GameScreen.vibrate();
                } else {
                    this.screen.showMessage(this.screen.game.getText(190), 1);
                }
            }
        }
    }

    /**
     * Stores flags as moveFlags and plays a sequence chosen by kind, state and direction. animId
     * starts from the current seqId << 1, so a combination with no entry keeps the current
     * sequence. Later checks override earlier ones in this order: the kind tables, death (state
     * 9), water, then work in state 110.
     */
    public final void updateAnimation(int flags) {
        this.moveFlags = flags;
        int animId = super.animation.seqId << 1;
        // In state 10 the method returns before playing anything, after moveFlags has already been
        // stored.
        if (this.state == 10) {
            return;
        }

        // Kind 32 has one idle sequence and two moving ones: flags 1, 2, 3 and 6 use 9622, and all
        // other flags use 9688.
        if (this.kind == 32) {
            if (this.state == 2) {
                animId = 9604;
            } else if (flags != 1 && flags != 2 && flags != 3 && flags != 6) {
                animId = 9688;
            } else {
                animId = 9622;
            }
        } else if (this.kind == 1) {
            // On a bridge, kind 1 has sequences only for states 11 and 14; other states keep the
            // current sequence.
            if (this.onBridge) {
                if (this.state == 11 || this.state == 14) {
                    if (flags == 1) {
                        animId = 12088;
                    } else if (flags == 2) {
                        animId = 12018;
                    } else if (flags == 4) {
                        animId = 12298;
                    } else if (flags == 8) {
                        animId = 12508;
                    } else if (flags == 3) {
                        animId = 12158;
                    } else if (flags == 6) {
                        animId = 12368;
                    } else if (flags == 12) {
                        animId = 12438;
                    } else if (flags == 9) {
                        animId = 12228;
                    }
                }
            } else if (this.state == 2) {
                if (flags == 1) {
                    animId = 11892;
                } else if (flags == 2) {
                    animId = 11874;
                } else if (flags == 4) {
                    animId = 11946;
                } else if (flags == 8) {
                    animId = 12000;
                } else if (flags == 3) {
                    animId = 11910;
                } else if (flags == 6) {
                    animId = 11964;
                } else if (flags == 12) {
                    animId = 11982;
                } else if (flags == 9) {
                    animId = 11928;
                }
            } else if (this.state == 4) {
                if (flags == 1) {
                    animId = 12644;
                } else if (flags == 2) {
                    animId = 12578;
                } else if (flags == 4) {
                    animId = 12842;
                } else if (flags == 8) {
                    animId = 13040;
                } else if (flags == 3) {
                    animId = 12710;
                } else if (flags == 6) {
                    animId = 12908;
                } else if (flags == 12) {
                    animId = 12974;
                } else if (flags == 9) {
                    animId = 12776;
                }
            } else if (this.state == 6) {
                if (flags == 1) {
                    animId = 10964;
                } else if (flags == 2) {
                    animId = 10834;
                } else if (flags == 4) {
                    animId = 11354;
                } else if (flags == 8) {
                    animId = 11744;
                } else if (flags == 3) {
                    animId = 11094;
                } else if (flags == 6) {
                    animId = 11484;
                } else if (flags == 12) {
                    animId = 11614;
                } else if (flags == 9) {
                    animId = 11224;
                }
            } else if (this.state == 11) {
                if (flags == 1) {
                    animId = 12088;
                } else if (flags == 2) {
                    animId = 12018;
                } else if (flags == 4) {
                    animId = 12298;
                } else if (flags == 8) {
                    animId = 12508;
                } else if (flags == 3) {
                    animId = 12158;
                } else if (flags == 6) {
                    animId = 12368;
                } else if (flags == 12) {
                    animId = 12438;
                } else if (flags == 9) {
                    animId = 12228;
                }
            }
        } else if (this.kind == 2) {
            // Kind 2 follows the same layout as kind 1, except that its state 14 off a bridge also
            // uses the attack table.
            if (this.onBridge) {
                if (this.state == 11 || this.state == 14) {
                    if (flags == 1) {
                        animId = 14394;
                    } else if (flags == 2) {
                        animId = 14324;
                    } else if (flags == 4) {
                        animId = 14604;
                    } else if (flags == 8) {
                        animId = 14814;
                    } else if (flags == 3) {
                        animId = 14464;
                    } else if (flags == 6) {
                        animId = 14674;
                    } else if (flags == 12) {
                        animId = 14744;
                    } else if (flags == 9) {
                        animId = 14534;
                    }
                }
            } else if (this.state == 2) {
                if (flags == 1) {
                    animId = 14198;
                } else if (flags == 2) {
                    animId = 14180;
                } else if (flags == 4) {
                    animId = 14252;
                } else if (flags == 8) {
                    animId = 14306;
                } else if (flags == 3) {
                    animId = 14216;
                } else if (flags == 6) {
                    animId = 14270;
                } else if (flags == 12) {
                    animId = 14288;
                } else if (flags == 9) {
                    animId = 14234;
                }
            } else if (this.state == 4) {
                if (flags == 1) {
                    animId = 14950;
                } else if (flags == 2) {
                    animId = 14884;
                } else if (flags == 4) {
                    animId = 15148;
                } else if (flags == 8) {
                    animId = 15346;
                } else if (flags == 3) {
                    animId = 15016;
                } else if (flags == 6) {
                    animId = 15214;
                } else if (flags == 12) {
                    animId = 15280;
                } else if (flags == 9) {
                    animId = 15082;
                }
            } else if (this.state == 6) {
                if (flags == 1) {
                    animId = 13270;
                } else if (flags == 2) {
                    animId = 13140;
                } else if (flags == 4) {
                    animId = 13660;
                } else if (flags == 8) {
                    animId = 14050;
                } else if (flags == 3) {
                    animId = 13400;
                } else if (flags == 6) {
                    animId = 13790;
                } else if (flags == 12) {
                    animId = 13920;
                } else if (flags == 9) {
                    animId = 13530;
                }
            } else if (this.state == 11 || this.state == 14) {
                if (flags == 1) {
                    animId = 14394;
                } else if (flags == 2) {
                    animId = 14324;
                } else if (flags == 4) {
                    animId = 14604;
                } else if (flags == 8) {
                    animId = 14814;
                } else if (flags == 3) {
                    animId = 14464;
                } else if (flags == 6) {
                    animId = 14674;
                } else if (flags == 12) {
                    animId = 14744;
                } else if (flags == 9) {
                    animId = 14534;
                }
            }
        }

        // Death overrides the kind tables: 10562 when locked or for flags 1, 2, 3 and 6, otherwise
        // 10698.
        if (this.state == 9) {
            if (this.locked) {
                animId = 10562;
            } else if (flags != 1 && flags != 2 && flags != 3 && flags != 6) {
                animId = 10698;
            } else {
                animId = 10562;
            }
        }

        // In water, except while attacking, idle and walking each split on flags 1, 2, 3 and 9.
        // Kind 32 uses 15454 while walking and 15436 in any other state.
        if (this.onWater && this.state != 11) {
            if (this.state == 4) {
                if (flags != 1 && flags != 3 && flags != 9 && flags != 2) {
                    animId = 15788;
                } else {
                    animId = 15722;
                }
            }

            if (this.state == 2) {
                if (flags != 1 && flags != 3 && flags != 9 && flags != 2) {
                    animId = 15704;
                } else {
                    animId = 15686;
                }
            }

            if (this.kind == 32) {
                if (this.state == 4) {
                    animId = 15454;
                } else {
                    animId = 15436;
                }
            }
        }

        // While working in state 110 on a target with health above 0, the work sequence wins:
        // 10528 for kind 1 and 13106 otherwise. setState(110) sets that health before this runs,
        // so the sequence starts together with the job.
        if (this.targetIndex >= 0 && this.screen.sprites[this.targetIndex].health > 0 && this.state == 110) {
            if (this.kind == 1) {
                animId = 10528;
            } else {
                animId = 13106;
            }
        }

        // The two play flags differ per state: (false, true) for attack and most states, (false,
        // false) for death, and (true, false) for the hit reaction. State 13 is left out so the
        // pickup sequence started in setState is not replaced.
        if (this.state == 11) {
            super.animation.play(animId, false, true);
        } else if (this.state == 9) {
            super.animation.play(animId, false, false);
        } else if (this.state == 6) {
            super.animation.play(animId, true, false);
        } else if (this.state != 13) {
            super.animation.play(animId, false, true);
        }

    }
}
