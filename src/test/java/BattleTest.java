/*
 * Drives the battle screen with key presses only. The tests run in name order and share one
 * GameScreen, the current BattleScreen and the cursor through static fields, so each test starts
 * where the one before stopped. Test a enters mission 1, b moves a unit, bb pauses and resumes, c
 * fails mission 1 and goes back to the menu. Test d then wins mission 1 and opens mission 2, and e
 * plays mission 2. Renaming or reordering the tests breaks this chain.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays the battle screen from the keys. The cursor starts at (88, 94) in the view and a press
 * moves it 8 px; orders go to the point under it, in map pixels.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

    static GameScreen game;
    static BattleScreen battle;
    /**
     * The cursor is tracked by the test in view pixels, not read from the game, so it must be
     * reset whenever a new battle starts.
     */
    static int cursorX;
    static int cursorY;

    @BeforeClass
    public static void start() {
        game = Phone.start();
    }

    static void begin(BattleScreen screen) {
        battle = screen;
        cursorX = 88;
        cursorY = 94;
        // FIRE leaves the briefing; soft keys 7 and 2 show that play has begun.
        Phone.key(Phone.FIRE);
        assertTrue(GameScreen.leftSoftKey == 7 && GameScreen.rightSoftKey == 2);
    }

    /** Moves the cursor onto a map point (x a multiple of 8, y 6 more) and presses a key there. */
    static void order(int mapX, int mapY, int key) {
        // Turns map pixels into view pixels by taking off the camera, which is kept with 8
        // fraction bits.
        int x = mapX - (battle.cameraX >> 8);
        int y = mapY - (battle.cameraY >> 8);
        // Each press moves 8 px and the division drops any remainder. With the camera at the
        // origin, order(88, 62) gives |62 - 94| = 32, which is 4 UP presses and no sideways ones.
        Phone.keys(x > cursorX ? Phone.RIGHT : Phone.LEFT, Math.abs(x - cursorX) / 8);
        Phone.keys(y > cursorY ? Phone.DOWN : Phone.UP, Math.abs(y - cursorY) / 8);
        cursorX = x;
        cursorY = y;
        Phone.key(key);
    }

    static void arrive(Actor unit, int mapX, int mapY) {
        // Arrival needs the exact fixed-point point and state 2, the standing state.
        Phone.waitFor("arrival at " + mapX + "," + mapY, () -> unit.x == mapX << 8 && unit.y == mapY << 8 && unit.state == 2, 20000);
    }

    @Test
    public void a_startGoesThroughTheBriefingToPlay() {
        BattleScreen screen = Phone.startMission1();
        // The briefing shows no right soft key (-1) until FIRE is pressed.
        assertEquals(-1, GameScreen.rightSoftKey);
        begin(screen);
        assertEquals(0, battle.targetIndex);
        // A change in sprite 2's elapsed animation time proves the game loop is ticking.
        int before = battle.sprites[2].animation.elapsed;
        Phone.waitFor("the game ticks", () -> battle.sprites[2].animation.elapsed != before, 2000);
    }

    @Test
    public void b_aCursorOrderMovesTheSelectedUnitThere() {
        CombatUnit scout = (CombatUnit) battle.sprites[0];
        order(88, 62, Phone.FIRE);
        // A move order sets subState 1, and arrival leaves the unit in subState 5.
        assertEquals(1, scout.subState);
        arrive(scout, 88, 62);
        assertEquals(5, scout.subState);
    }

    @Test
    public void bb_comingBackFromTheBackgroundOpensThePauseMenu() {
        // A background stay of 1.2 s must bring the pause menu up on return, with soft keys 9 and
        // 10.
        game.hideNotify();
        Phone.sleep(1200);
        game.showNotify();
        Phone.waitFor("the pause menu", () -> GameScreen.leftSoftKey == 9 && GameScreen.rightSoftKey == 10, 5000);
        assertTrue(battle.paused);
        // While paused, elapsed animation time must not change over 200 ms.
        int elapsed = battle.sprites[2].animation.elapsed;
        Phone.sleep(200);
        assertEquals(elapsed, battle.sprites[2].animation.elapsed);
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(GameScreen.leftSoftKey == 7 && !battle.paused);
    }

    @Test
    public void c_losingAUnitFailsTheMission() {
        Actor scout = battle.sprites[0];
        // Eight hits of 3 from kind 4 must put the scout in state 9 (dying).
        for (int i = 0; i < 8; ++i) {
            scout.takeHit(scout.x, scout.y, 3, 4);
        }
        assertEquals(9, scout.state);
        Phone.waitFor("mission failed", () -> GameScreen.leftSoftKey == 8, 5000);
        // A failed mission 0 rates -1, and the left soft key then goes back to the main menu
        // (state 1).
        assertEquals(-1, game.ratings[0]);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the menu", () -> game.screens[0] instanceof MenuScreen && !game.loading, 10000);
        assertEquals(1, ((MenuScreen) game.screens[0]).state);
    }

    @Test
    public void d_meetingTheObjectiveCompletesTheMissionAndOpensTheNext() throws Exception {
        // From the main menu, two FIRE presses open the mission list and start mission 1.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the briefing", () -> !game.loading && GameScreen.leftSoftKey == 11, 10000);
        begin((BattleScreen) game.screens[1]);
        CombatUnit scout = (CombatUnit) battle.sprites[0];
        order(168, 38, Phone.FIRE);
        arrive(scout, 168, 38);
        // The radio mast, an object of work type 110, stands at (184, 56).
        order(184, 46, Phone.FIRE);
        // Ordering onto the mast starts work: subState 6 with work type 110.
        assertEquals(6, scout.subState);
        assertEquals(110, scout.buildingType);
        // Selecting a unit while it works leaves the job alone.
        order(168, 30, Phone.FIRE);
        // The unit stays selected (0) and its job target (2) is not changed.
        assertEquals(0, battle.targetIndex);
        assertEquals(2, scout.targetIndex);
        Phone.waitFor("mission complete", () -> GameScreen.leftSoftKey == 8, 10000);
        // Winning rates mission 0 at 50 or more and raises progress to 2. Both values are saved in
        // record 1 of the "config" store, progress in byte 0 and the rating in byte 4.
        assertTrue(game.ratings[0] >= 50);
        assertEquals(2, GameScreen.progress);
        RecordStore store = RecordStore.openRecordStore("config", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(2, record[0]);
        assertEquals(game.ratings[0], record[4]);

        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the menu", () -> game.screens[0] instanceof MenuScreen && !game.loading, 10000);
        // A restart reads the settings back before the menu starts.
        GameScreen.progress = 1;
        // The settings must restore progress from the store, because choosing mission 2 with DOWN
        // below depends on it.
        game.loadSettings();
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("mission 2", () -> game.screens[1] != null && !game.loading && GameScreen.leftSoftKey == 11, 10000);
        // Sprite 3 being kind 24 confirms that mission 2, not mission 1, was loaded.
        assertEquals(24, ((BattleScreen) game.screens[1]).sprites[3].kind);
    }

    /**
     * Mission 2: water fills rows 4 and 5; sentries stand on its bank at (88, 104) and (184, 104),
     * kind 25 at (184, 152).
     */
    @Test
    public void e_everyOrderReachesTheSquad() {
        begin((BattleScreen) game.screens[1]);
        CombatUnit scout = (CombatUnit) battle.sprites[0];
        CombatUnit gunner = (CombatUnit) battle.sprites[1];
        Actor sentry = battle.sprites[2];
        order(88, 70, Phone.FIRE);
        arrive(scout, 88, 70);
        // This is an order onto the sentry at (88, 104). subState 11 starts a carry, which ends
        // with the sentry in state 10, one hit counted and the scout standing again.
        order(88, 94, Phone.FIRE);
        assertEquals(11, scout.subState);
        Phone.waitFor("the carry", () -> sentry.state == 10 && battle.hits == 1 && scout.state == 2, 10000);
        assertEquals(1, battle.stepCounter);

        // The left soft key moves the selection on to unit 1, the gunner.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, battle.targetIndex);
        order(136, 54, Phone.FIRE);
        arrive(gunner, 136, 54);
        // Key '1' puts the gunner on hold (subState 5).
        Phone.key('1');
        assertEquals(5, gunner.subState);
        // This is an order onto kind 25 at (184, 152): the gunner attacks (subState 2) with
        // commandIndex set to sprite 4, then goes back to hold once the target is dead.
        order(184, 142, Phone.FIRE);
        assertEquals(2, gunner.subState);
        assertEquals(4, gunner.commandIndex);
        Phone.waitFor("the attack", () -> battle.sprites[4].state == 10, 20000);
        Phone.waitFor("the gunner back on hold", () -> gunner.subState == 5 && gunner.state == 2, 5000);

        Actor second = battle.sprites[3];
        // Key '9' throws a grenade at the other sentry at (184, 104), which uses up the only
        // grenade.
        order(184, 102, '9');
        Phone.waitFor("the grenade", () -> second.state == 10, 20000);
        assertEquals(0, battle.grenades);
        // Nothing is left to throw: the gunner goes back to holding.
        Phone.key('9');
        // With no grenades left, '9' only sends the gunner back to hold, and the count stays 0.
        Phone.waitFor("the gunner back on hold", () -> gunner.subState == 5, 20000);
        assertEquals(0, battle.grenades);
        // Key '3' turns forceAttack on.
        Phone.key('3');
        assertTrue(gunner.forceAttack);
    }
}
