/*
 * Runs the menu in name order on one shared GameScreen: splash, title, main menu, about screen,
 * the hidden menu and then a confirmed exit. Test b ends the MIDlet, so it must stay last. Test aa
 * checks BitmapFont's vertical centring on a bare image, apart from the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static GameScreen game;

    @BeforeClass
    public static void start() {
        game = Phone.start();
    }

    static MenuScreen menu() {
        return (MenuScreen) game.screens[0];
    }

    @Test
    public void a_startShowsSplashThenTitleThenMenuAndAboutShowsTheVersion() {
        // The menu goes through state 7 (splash) to 9 (title), and '5' opens the main menu (state
        // 1).
        Phone.waitFor("the splash state", () -> game.screens[0] != null && menu().state == 7, 10000);
        Phone.waitFor("the title", () -> menu().state == 9, 10000);
        Phone.key('5');
        assertEquals(1, menu().state);

        // The fourth item opens the about screen (state 4), where the version comes from the
        // descriptor, and the right soft key goes back.
        Phone.keys(Phone.RIGHT, 3);
        Phone.key(Phone.FIRE);
        assertEquals(4, menu().state);
        assertEquals("1.0.0", GameScreen.midlet.getAppProperty("MIDlet-Version"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, menu().state);
    }

    @Test
    public void aa_textCentredVerticallyHasItsMiddleOnY() {
        Image image = Image.createImage(8, 20);
        BitmapFont.createFont("/font.png", 3, 6, 93, false).drawString(image.getGraphics(), "A", 0, 10, Graphics.LEFT | Graphics.VCENTER);
        int[] column = new int[20];
        // This reads one column, x 1, of the 8 x 20 image.
        image.getRGB(column, 0, 1, 1, 0, 1, 20);
        int top = 0;
        // This counts white rows from the top with alpha masked off, so top is the first row the
        // glyph touches.
        while ((column[top] & 0xFFFFFF) == 0xFFFFFF) {
            ++top;
        }
        assertEquals(7, top);
    }

    @Test
    public void b_exitConfirmedEndsTheMidletWithSettingsSaved() throws Exception {
        // The hidden menu raises progress without saving it; only the exit can.
        Phone.keys(Phone.LEFT, 3);
        // The key run 1, 9, 7, 7, # from the first item opens the hidden menu (state 64).
        Phone.key('1');
        Phone.key('9');
        Phone.key('7');
        Phone.key('7');
        Phone.key('#');
        assertEquals(64, menu().state);
        // Its third item sets progress to 2.
        Phone.keys(Phone.DOWN, 2);
        Phone.key(Phone.FIRE);
        assertEquals(2, GameScreen.progress);
        Phone.key(Phone.RIGHT_SOFT);

        // Exit asks for confirmation with soft keys 5 and 6, and the left soft key confirms.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertTrue(GameScreen.leftSoftKey == 5 && GameScreen.rightSoftKey == 6);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(GameScreen.midlet) == null, 5000);

        // Byte 0 of the stored record holding 2 shows that the exit wrote progress.
        RecordStore store = RecordStore.openRecordStore("config", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(2, record[0]);
        assertNull(MIDletBridge.getMIDletContext(GameScreen.midlet));
    }
}
