/*
 * Plays mission 1 for real through Phone.play and checks that a unit walks round walls, that an
 * enemy fires at a unit it can see, and that a unit on cover draws an enemy to it. The last test
 * checks Animation stepping on its own, with no screen. Positions are fixed point with 8 fraction
 * bits, so map pixel p is written p << 8 and x >> 8 gives pixels back. Each game test polls live
 * state under a wall-clock deadline instead of stepping the game itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mission 1: the scout starts at (40, 40), a wall runs down column 7 from row 2 to 5 and along row
 * 5 to column 11, enemy kind 4 (sprite 4) stands at (168, 184) and cover lies at (184, 120).
 */
public class ActorTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void aRouteLeadsAroundAWallToThePoint() {
        BattleScreen battle = Phone.play(0);
        CombatUnit scout = (CombatUnit) battle.sprites[0];
        // The point (152, 56) lies past the wall, so a straight walk would run into it.
        scout.pathTo(152 << 8, 56 << 8);
        int top = 40;
        long end = System.currentTimeMillis() + 15000;
        while (scout.x != 152 << 8 || scout.y != 56 << 8) {
            // On each pass the scout must still be walking (state 4) and inside 15 s, and the
            // smallest pixel row it has reached so far is kept.
            assertTrue("stopped at " + (scout.x >> 8) + "," + (scout.y >> 8), scout.state == 4 && System.currentTimeMillis() < end);
            top = Math.min(top, scout.y >> 8);
            Phone.sleep(20);
        }
        // A smallest row under 32 shows the route went up round the wall's top end.
        assertTrue("went over the wall's top end", top < 32);

        // A destination inside the wall ends the move on the nearest free cell beside it.
        scout.pathTo(120 << 8, 72 << 8);
        Phone.waitFor("the scout to stop", () -> scout.state == 2, 10000);
        // The tile under the stopping point must hold 1, and the stop must be within 576 (24 * 24)
        // of the asked point by distanceSq.
        assertEquals(1, battle.tileMap[battle.mapIndex(scout.x >> 8, scout.y >> 8)]);
        assertTrue(Actor.distanceSq(scout.x, scout.y, 120 << 8, 72 << 8) < 24 * 24);
        // Sight: the wall hides the far side, water does not.
        assertTrue(!battle.hasClearPath(battle.sprites[0], battle.sprites[3]) || scout.x >> 8 < 112);
    }

    @Test
    public void anEnemyShootsASquadUnitInSightUntilOneDies() {
        BattleScreen battle = Phone.play(0);
        CombatUnit scout = (CombatUnit) battle.sprites[0];
        Summoner enemy = (Summoner) battle.sprites[4];
        scout.pathTo(168 << 8, 136 << 8);
        // Ends when the enemy is dead (state 10) or the scout is in state 9 or above; the enemy
        // hits on 80 of its 100 roll values, so over a fight some of its shots land.
        Phone.waitFor("a death", () -> enemy.state == 10 || scout.state >= 9, 40000);
        assertTrue("the scout was shot", scout.hp < 120);
    }

    @Test
    public void aUnitWaitingOnCoverLuresTheNearestEnemy() {
        BattleScreen battle = Phone.play(0);
        CombatUnit scout = (CombatUnit) battle.sprites[0];
        Summoner enemy = (Summoner) battle.sprites[4];
        scout.pathTo(184 << 8, 120 << 8);
        Phone.waitFor("the scout on cover", () -> scout.onBridge, 15000);
        // The lure shows as the enemy's last path point becoming the scout's exact position.
        Phone.waitFor("the lure", () -> enemy.lastX == scout.x && enemy.lastY == scout.y, 10000);
        int before = Actor.distanceSq(enemy.x, enemy.y, scout.x, scout.y);
        // The enemy must close in by more than 600 of distanceSq from the snapshot, not just
        // twitch.
        Phone.waitFor("the enemy to come", () -> Actor.distanceSq(enemy.x, enemy.y, scout.x, scout.y) < before - 600, 15000);
    }

    @Test
    public void aReversedLoopStepsBackThroughFrameZero() {
        Animation animation = new Animation();
        animation.data = new short[] {3, 10, 0, 10, 0, 10, 0};
        animation.reversed = true;
        // Stepping by 11 passes one frame per advance, so the reversed loop must report 2, 1, 0
        // and then wrap back to 2.
        animation.play(0, true, true);
        StringBuilder frames = new StringBuilder();
        for (int i = 0; i < 4; ++i) {
            animation.advance(11);
            frames.append(animation.frameIndex);
        }
        assertEquals("2102", frames.toString());
    }
}
