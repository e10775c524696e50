import java.io.File;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator, headless, on the project's device and
 * descriptor, and presses its keys through GameScreen.keyPressed/keyReleased.
 */
final class Phone {

    static final int LEFT_SOFT = -1;
    static final int RIGHT_SOFT = -4;
    static final int UP = -11;
    static final int DOWN = -12;
    static final int LEFT = -13;
    static final int RIGHT = -14;
    static final int FIRE = -15;

    static GameScreen game;

    static GameScreen start() {
        Headless.main(new String[] {"--quiet", "--appclassloader", "system", "--classpath", new File(".").toURI().toString(),
            "-d", "device/device.xml", "sMidlet", "--propertiesjad", "target/squad.jad"});
        waitFor("the game screen", () -> GameScreen.midlet != null && GameScreen.midlet.game != null, 10000);
        game = GameScreen.midlet.game;
        return game;
    }

    static void key(int code) {
        game.keyPressed(code);
        game.keyReleased(code);
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; ++i) {
            key(code);
        }
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a mission the way the mission list does, and plays it past the briefing. */
    static BattleScreen play(int mission) {
        waitFor("the title", () -> !(game.screens[0] instanceof MenuScreen) || ((MenuScreen) game.screens[0]).state == 9, 10000);
        game.startMission(mission);
        waitFor("the briefing", () -> !game.loading && GameScreen.leftSoftKey == 11, 10000);
        key(FIRE);
        return (BattleScreen) game.screens[1];
    }

    /** From the title, through the main menu and the mission list, to mission 1's briefing. */
    static BattleScreen startMission1() {
        waitFor("the title", () -> game.screens[0] instanceof MenuScreen && ((MenuScreen) game.screens[0]).state == 9, 10000);
        key('5');
        key(FIRE);
        key(FIRE);
        waitFor("the briefing", () -> game.screens[1] instanceof BattleScreen && !game.loading && GameScreen.leftSoftKey == 11, 10000);
        return (BattleScreen) game.screens[1];
    }
}
