import javax.microedition.lcdui.Graphics;

/**
 * Anything on the battle map. Objects, thrown objects (kind 13) and effects (kind 132) are plain
 * Actors; the squad (CombatUnit) and the enemies (Summoner) extend it. x, y and every position
 * below are 8.8 fixed point, so x >> 8 is the pixel.
 */
public class Actor {

    public BattleScreen screen;
    public Animation animation;

    public int kind;
    public int state;
    public int x;
    public int y;
    // The next step of a move, and lastX/lastY its destination.
    public int anchorX;
    public int anchorY;
    public int lastX;
    public int lastY;
    public int velX;
    public int velY;
    public int speed;
    public int hp;
    // Work left on an object; see CombatUnit.setState(110).
    public int health;
    public int maxHealth;
    // Objects start without ammo (negative), which jobs 130 and 140 need.
    public int ammo;
    public int timer;
    // Enemies only aim at squad units whose threat is not negative; a dead unit's is.
    public int threat;
    public boolean visible;
    public boolean busy;
    public int moveFlags;
    public int passMask;
    // Screen position of the last paint, and the height above it where a marker goes.
    public int drawX;
    public int drawY;
    public int drawOffset;
    // Hit box in pixels around x, y.
    public int boundsX;
    public int boundsY;
    public int boundsWidth;
    public int boundsHeight;

    // Route finding over the 15x15 cells around the actor. openList and closedList hold cell
    // numbers row * 15 + col; per cell, costSoFar is the cost so far, estimates the estimate to the
    // goal, cameFrom the cell it was reached from, and visited 1 for open and 2 for closed. route
    // holds the route as map indices, last step first, and pathLength the steps left.
    public int[] openList;
    public int openCount;
    public int[] closedList;
    public int closedCount;
    public int[][] costSoFar;
    public int[][] estimates;
    public int[][] cameFrom;
    public int[][] visited;
    public int[] route;
    public int pathLength;

    public Actor(BattleScreen screen) {
        this.screen = screen;
        this.animation = new Animation();
    }

    /**
     * startX and startY are pixels. Objects get a 16x16 hit box; units set their own afterwards.
     */
    public void init(int kind, int startX, int startY, int sortY) {
        this.kind = kind;
        this.x = startX << 8;
        this.y = startY << 8;
        this.anchorX = this.x;
        this.anchorY = this.y;
        this.lastX = this.x;
        this.lastY = this.y;
        this.visible = true;
        this.ammo = -1;
        this.state = 2;
        if (kind == 132) {
            this.animation.play(320, true, false);
        } else if (kind == 13) {
            this.animation.play(360, true, true);
        } else {
            this.setBounds(-8, -16, 16, 16);
            this.animation.play(280, true, true);
        }
    }

    public final void setBounds(int dx, int dy, int width, int height) {
        this.boundsX = dx;
        this.boundsY = dy;
        this.boundsWidth = width;
        this.boundsHeight = height;
    }

    /**
     * Only the velocity toward the anchor; CombatUnit has its own state machine.
     */
    public void setState(int newState) {
        this.state = newState;
        this.velX = 0;
        this.velY = 0;
        if (newState == 4) {
            if (this.x < this.anchorX) {
                this.velX = this.speed;
            } else if (this.x > this.anchorX) {
                this.velX = -this.speed;
            }

            if (this.y < this.anchorY) {
                this.velY = this.speed;
            } else if (this.y > this.anchorY) {
                this.velY = -this.speed;
            }
            this.setTarget(this.anchorX, this.anchorY);
        }
    }

    /**
     * Faces a point: moveFlags 1 toward smaller y, 2 larger x, 4 larger y, 8 smaller x. An axis
     * counts when it is more than half the other, so diagonals are sums such as 3 or 12.
     */
    public final void setTarget(int targetX, int targetY) {
        int dx = targetX - this.x;
        int dy = targetY - this.y;
        this.moveFlags = 0;
        if (Math.abs(dx) * 2 > Math.abs(dy)) {
            this.moveFlags |= dx > 0 ? 2 : 8;
        }
        if (Math.abs(dy) * 2 > Math.abs(dx)) {
            this.moveFlags |= dy > 0 ? 4 : 1;
        }
    }

    /**
     * Sends a thrown object to a point, where update makes it explode after 600 ms of flight.
     */
    public final void setDestination(int destX, int destY) {
        this.lastX = destX;
        this.lastY = destY;
        this.timer = 600;
        this.velX = (destX - this.x) / 600;
        this.velY = (destY - this.y) / 600;
        this.state = 4;
    }

    /**
     * Objects and effects take no damage.
     */
    public void takeHit(int fromX, int fromY, int amount, int sourceKind) {
    }

    /**
     * An effect goes once its animation ends. A thrown object explodes on arrival, hitting the
     * enemies within 32 px, and goes after the explosion. An object being worked on loses health
     * with time; the worker finishes the job when it reaches 0.
     */
    public void update(int delta) {
        if (this.kind == 132 || this.kind == 13 && this.state == 9) {
            if (!this.animation.playing) {
                for (int i = 0; i < this.screen.sprites.length; ++i) {
                    if (this.screen.sprites[i] == this) {
                        this.screen.sprites[i] = null;
                    }
                }
            }
        } else if (this.kind == 13) {
            this.timer -= delta;
            if (this.timer <= 0) {
                this.x = this.lastX;
                this.y = this.lastY;
                this.setState(9);
                this.animation.play(400, true, false);
                this.screen.game.playSound(21);
                for (int i = 0; i < this.screen.sprites.length; ++i) {
                    Actor hit = this.screen.sprites[i];
                    if (hit instanceof Summoner && Actor.withinRange(this.x, this.y, hit.x, hit.y, 8192)) {
                        hit.takeHit(this.x, this.y, 10, 13);
                    }
                }
            }
        } else if (this.health > 0) {
            this.health -= delta;
        }
    }

    public void paint(Graphics graphics, GameScreen gameScreen) {
        if (this.visible) {
            this.drawX = (this.x >> 8) - (this.screen.cameraX >> 8);
            this.drawY = 22 + (this.y >> 8) - (this.screen.cameraY >> 8);
            this.drawOffset = -this.boundsY;
            this.animation.render(this.drawX, this.drawY, gameScreen);
        }
    }

    /**
     * Plans a route to a point and takes its first step.
     */
    public final void pathTo(int destX, int destY) {
        this.lastX = destX;
        this.lastY = destY;
        this.pathLength = 0;
        this.nextStep();
    }

    /**
     * Takes the next step of the route, planning the next stretch when the last one is used up.
     * The step into the destination's cell goes to the destination itself. When no cell brings
     * the actor nearer, the destination becomes where it stands, which ends the move.
     */
    public final void nextStep() {
        int w = GameScreen.mapInfo[3];
        int goal = this.screen.mapIndex(this.lastX >> 8, this.lastY >> 8);
        if (this.pathLength == 0 && this.screen.mapIndex(this.x >> 8, this.y >> 8) != goal) {
            this.planRoute();
            if (this.pathLength == 0) {
                this.lastX = this.x;
                this.lastY = this.y;
            }
        }

        if (this.pathLength > 0 && this.route[this.pathLength - 1] != goal) {
            int cell = this.route[--this.pathLength];
            this.anchorX = ((cell % w) << 12) + 2048;
            this.anchorY = ((cell / w) << 12) + 2048;
        } else {
            this.pathLength = 0;
            this.anchorX = this.lastX;
            this.anchorY = this.lastY;
        }
        this.setState(4);
    }

    /**
     * A* over the 15x15 cells centred on the actor, with passMask tested as in
     * CombatUnit.setState(4); a diagonal step also needs both cells beside it free. The route
     * leads to the goal, or when that lies outside or cannot be reached, to the explored cell
     * nearest to it.
     */
    private void planRoute() {
        if (this.openList == null) {
            this.openList = new int[225];
            this.closedList = new int[225];
            this.costSoFar = new int[15][15];
            this.estimates = new int[15][15];
            this.cameFrom = new int[15][15];
            this.visited = new int[15][15];
            this.route = new int[56];
        }
        int col0 = (this.x >> 12) - 7;
        int row0 = (this.y >> 12) - 7;
        int goalCol = (this.lastX >> 12) - col0;
        int goalRow = (this.lastY >> 12) - row0;
        for (int row = 0; row < 15; ++row) {
            for (int col = 0; col < 15; ++col) {
                this.visited[row][col] = 0;
            }
        }

        int best = 112;
        this.openList[0] = best;
        this.openCount = 1;
        this.closedCount = 0;
        this.visited[7][7] = 1;
        this.costSoFar[7][7] = 0;
        this.estimates[7][7] = estimate(7 - goalCol, 7 - goalRow);
        this.cameFrom[7][7] = -1;
        while (this.openCount > 0) {
            int pick = 0;
            for (int i = 1; i < this.openCount; ++i) {
                int cell = this.openList[i];
                int other = this.openList[pick];
                if (this.costSoFar[cell / 15][cell % 15] + this.estimates[cell / 15][cell % 15] < this.costSoFar[other / 15][other % 15] + this.estimates[other / 15][other % 15]) {
                    pick = i;
                }
            }
            int cell = this.openList[pick];
            this.openList[pick] = this.openList[--this.openCount];
            int row = cell / 15;
            int col = cell % 15;
            this.visited[row][col] = 2;
            this.closedList[this.closedCount++] = cell;
            if (this.estimates[row][col] < this.estimates[best / 15][best % 15]) {
                best = cell;
            }
            if (row == goalRow && col == goalCol) {
                break;
            }

            for (int dy = -1; dy <= 1; ++dy) {
                for (int dx = -1; dx <= 1; ++dx) {
                    int nextRow = row + dy;
                    int nextCol = col + dx;
                    if (nextRow < 0 || nextRow > 14 || nextCol < 0 || nextCol > 14 || this.visited[nextRow][nextCol] == 2
                            || this.blocked(col0 + nextCol, row0 + nextRow)
                            || dx != 0 && dy != 0 && (this.blocked(col0 + nextCol, row0 + row) || this.blocked(col0 + col, row0 + nextRow))) {
                        continue;
                    }
                    int cost = this.costSoFar[row][col] + (dx != 0 && dy != 0 ? 14 : 10);
                    if (this.visited[nextRow][nextCol] == 0) {
                        this.visited[nextRow][nextCol] = 1;
                        this.openList[this.openCount++] = nextRow * 15 + nextCol;
                        this.estimates[nextRow][nextCol] = estimate(nextCol - goalCol, nextRow - goalRow);
                    } else if (cost >= this.costSoFar[nextRow][nextCol]) {
                        continue;
                    }
                    this.costSoFar[nextRow][nextCol] = cost;
                    this.cameFrom[nextRow][nextCol] = cell;
                }
            }
        }

        // A route longer than the route array keeps its first 56 steps.
        int steps = 0;
        for (int cell = best; this.cameFrom[cell / 15][cell % 15] >= 0; cell = this.cameFrom[cell / 15][cell % 15]) {
            ++steps;
        }
        for (; steps > 56; --steps) {
            best = this.cameFrom[best / 15][best % 15];
        }
        this.pathLength = 0;
        for (int cell = best; this.cameFrom[cell / 15][cell % 15] >= 0; cell = this.cameFrom[cell / 15][cell % 15]) {
            this.route[this.pathLength++] = (row0 + cell / 15) * GameScreen.mapInfo[3] + col0 + cell % 15;
        }
    }

    private boolean blocked(int col, int row) {
        return col < 0 || row < 0 || col >= GameScreen.mapInfo[3] || row >= GameScreen.mapInfo[4]
                || (this.screen.tileMap[row * GameScreen.mapInfo[3] + col] & (~this.passMask | 64 | 16)) != 0;
    }

    // Octile distance in tenths of a cell.
    private static int estimate(int dx, int dy) {
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        return 10 * (dx + dy) - 6 * Math.min(dx, dy);
    }

    /**
     * Squared distance in pixels of two fixed-point points.
     */
    public static final int distanceSq(int x1, int y1, int x2, int y2) {
        int dx = (x1 - x2) >> 8;
        int dy = (y1 - y2) >> 8;
        return dx * dx + dy * dy;
    }

    /**
     * Fixed-point Manhattan distance below range.
     */
    public static final boolean withinRange(int x1, int y1, int x2, int y2, int range) {
        return Math.abs(x1 - x2) + Math.abs(y1 - y2) < range;
    }
}
