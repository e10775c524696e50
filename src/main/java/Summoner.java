/**
 * An enemy, kinds 3, 4, 24, 25 and 6. It stands guard and shoots the first squad unit it sees,
 * walks to a point it is lured to, and dies in state 9 then 10. Kind 1 can carry it off, which
 * CombatUnit does by putting it in state 10 itself.
 */
public final class Summoner extends Actor {

    public Summoner(BattleScreen screen) {
        super(screen);
    }

    /**
     * Enemies keep to ground and cover (passMask 33), so water and walls stop them.
     */
    public final void init(int kind, int startX, int startY, int sortY) {
        super.init(kind, startX, startY, sortY);
        this.passMask = 33;
        this.speed = 6;
        this.hp = 30;
        this.setBounds(-6, -27, 12, 27);
        this.animation.play(200, true, true);
    }

    /**
     * Lures the enemy to a point, unless it is busy shooting or dead.
     */
    public final void summon(int x, int y, int kind) {
        if (this.state == 2 || this.state == 4) {
            this.pathTo(x, y);
        }
    }

    /**
     * States: 2 guard, 4 walking to a lure point, 11 aiming, 12 reloading, 9 dying, 10 dead. A
     * lured enemy looks for targets only once it has arrived.
     */
    public final void update(int delta) {
        if (this.state == 9) {
            this.timer -= delta;
            if (this.timer <= 0) {
                this.state = 10;
                this.animation.play(15424, true, false);
            }
        } else if (this.state == 4) {
            if (this.velX < 0 && this.x < this.anchorX || this.velX > 0 && this.x > this.anchorX) {
                this.velX = 0;
                this.x = this.anchorX;
            }

            if (this.velY < 0 && this.y < this.anchorY || this.velY > 0 && this.y > this.anchorY) {
                this.velY = 0;
                this.y = this.anchorY;
            }

            if (this.x == this.anchorX && this.y == this.anchorY) {
                if (this.x == this.lastX && this.y == this.lastY) {
                    this.setState(2);
                } else {
                    this.nextStep();
                }
            }
        } else if (this.state == 2) {
            if (this.findTarget() >= 0) {
                this.setState(11);
                this.timer = 500;
            }
        } else if (this.state != 10) {
            this.timer -= delta;
            if (this.timer < 0) {
                if (this.state == 11) {
                    this.shoot();
                    this.setState(12);
                    this.timer = 700;
                } else {
                    this.setState(2);
                }
            }
        }
    }

    /**
     * Four shots in five hit, each for damage 3 as the squad's own.
     */
    private void shoot() {
        int index = this.findTarget();
        if (index >= 0) {
            Actor target = this.screen.sprites[index];
            this.setTarget(target.x, target.y);
            this.screen.game.playSound(9);
            if (Math.abs(this.screen.random.nextInt()) % 100 >= 20) {
                target.takeHit(this.x, this.y, 3, this.kind);
            }
        }
    }

    /**
     * The first squad unit in clear view within range 20480 that is alive (threat not negative),
     * shown and not under water. The squad sees further, 31744.
     */
    private int findTarget() {
        for (int index = 0; index < this.screen.sprites.length; ++index) {
            Actor unit = this.screen.sprites[index];
            if (unit instanceof CombatUnit && unit.threat >= 0 && unit.visible && !((CombatUnit) unit).onWater
                    && Actor.withinRange(this.x, this.y, unit.x, unit.y, 20480) && this.screen.hasClearPath(this, unit)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Each hit costs amount * 5 hp, as for the squad; at 0 the enemy falls.
     */
    public final void takeHit(int fromX, int fromY, int amount, int sourceKind) {
        if (this.state != 9 && this.state != 10) {
            this.setTarget(fromX, fromY);
            this.hp -= amount * 5;
            if (this.hp <= 0) {
                this.setState(9);
                this.timer = 800;
                this.animation.play(240, true, false);
                this.screen.game.playSound(7);
            }
        }
    }
}
