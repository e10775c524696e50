/*
 * Scans the main sources with regular expressions for text, animation and level ids, then loads
 * each one through GameScreen's own tables and readers. Animations are walked frame by frame down
 * to their sprites and images, which records the images the battle classes need. Each of missions
 * 0 to 5 is then started to check its map, its first two units and that those images are in
 * memory. A second test checks that every named sound file is on the classpath and that MIDI files
 * parse.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Image;
import javax.sound.midi.MidiSystem;

import org.junit.Test;

/**
 * Every text id, animation id and level that the sources use loads through GameScreen's own
 * readers, and each mission loads every image that the battle's animations use. The ids are read
 * off the sources, so new code is covered without a list here. Every sound SoundPlayer names is
 * built, and each MIDI one parses.
 */
public class ResourcesTest {

    /**
     * idsIn matches file names in src/main/java itself (no subfolders) against files. For each
     * match of pattern it takes group 1 and adds every digit run in it to a sorted set without
     * duplicates, so "3, 5" gives 3 and 5.
     */
    static TreeSet<Integer> idsIn(String files, String pattern) throws Exception {
        TreeSet<Integer> ids = new TreeSet<Integer>();
        for (File file : new File("src/main/java").listFiles((dir, name) -> name.matches(files))) {
            Matcher call = Pattern.compile(pattern).matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            while (call.find()) {
                Matcher number = Pattern.compile("\\d+").matcher(call.group(1));
                while (number.find()) {
                    ids.add(Integer.valueOf(number.group()));
                }
            }
        }
        return ids;
    }

    @Test
    public void everyTextAnimationAndLevelLoads() throws Exception {
        GameScreen game = Phone.start();

        // Group 1 stops at the first comma or bracket, so only the first argument is read.
        TreeSet<Integer> texts = idsIn(".*", "(?:getText|getTextString|drawText|drawTextId|drawTextIdLines)\\(([^,)]*)");
        // Each mission's text id and the one after it are checked as well.
        for (int id : MenuScreen.missionTextIds) {
            texts.add(id);
            texts.add(id + 1);
        }
        for (int key = 1; key <= 11; ++key) {
            // Soft key labels 1 to 11 must not be empty, except for 7.
            assertTrue("soft key " + key, game.softKeyLabel(key).length() > 0 || key == 7);
        }
        assertTrue(texts.size() > 80);
        for (int id : texts) {
            assertTrue("text " + id, game.getText(id).length > 0);
        }

        // imageNames is private and is read through reflection.
        Field names = GameScreen.class.getDeclaredField("imageNames");
        names.setAccessible(true);
        String[] imageNames = (String[]) names.get(game);
        // Only a literal number right after these forms is found, so ids held in variables are
        // missed; the int[] animations lists are read separately for that reason.
        String played = "(?:animId = |play\\(|drawAnimation\\(|queueAnimation\\()(\\d+)";
        TreeSet<Integer> animations = idsIn(".*", played);
        animations.addAll(idsIn(".*", "int\\[\\] animations = \\{([^}]*)"));
        assertTrue(animations.size() > 90);
        // The battle draws a sprite only if its image was loaded with the stage.
        TreeSet<Integer> battleAnimations = idsIn("(CombatUnit|Actor|Summoner|BattleScreen).java", played);
        TreeSet<Integer> battleImages = new TreeSet<Integer>();
        for (int id : animations) {
            // This is the table layout as the loop reads it. Entry id >> 1 holds the frame count,
            // and each frame then has a part count at index + 1 and three words per part, the
            // first being the sprite. A frame with 2 parts moves index on by 2 * 3 + 2 = 8.
            int frames = GameScreen.animTable[id >> 1];
            assertTrue("animation " + id, frames > 0);
            int index = (id >> 1) + 1;
            for (int frame = 0; frame < frames; ++frame) {
                for (int part = 0; part < GameScreen.animTable[index + 1]; ++part) {
                    int sprite = GameScreen.animTable[index + 2 + part * 3];
                    // spriteData has five entries per sprite: the image index at 0 and two sizes
                    // at 3 and 4, both of which must be positive.
                    assertTrue("sprite size in " + id, GameScreen.spriteData[sprite * 5 + 3] > 0 && GameScreen.spriteData[sprite * 5 + 4] > 0);
                    assertNotNull(Image.createImage("/" + imageNames[GameScreen.spriteData[sprite * 5]] + ".png"));
                    if (battleAnimations.contains(id)) {
                        battleImages.add((int) GameScreen.spriteData[sprite * 5]);
                    }
                }
                index += GameScreen.animTable[index + 1] * 3 + 2;
            }
        }

        // imageSlots holds four ints per image, and a positive third int is taken as loaded.
        Field slots = GameScreen.class.getDeclaredField("imageSlots");
        slots.setAccessible(true);
        Phone.waitFor("the title", () -> ((MenuScreen) game.screens[0]).state == 9, 10000);
        for (int mission = 0; mission < 6; ++mission) {
            game.startMission(mission);
            Phone.waitFor("mission " + mission, () -> !game.loading, 10000);
            BattleScreen battle = (BattleScreen) game.screens[1];
            // The tile map must hold mapInfo[3] * mapInfo[4] cells, and sprites 0 and 1 must be
            // kinds 1 and 2.
            assertEquals(GameScreen.mapInfo[3] * GameScreen.mapInfo[4], battle.tileMap.length);
            assertEquals(1, battle.sprites[0].kind);
            assertEquals(2, battle.sprites[1].kind);
            assertTrue(battle.spawnTable.length >= 25);
            assertNotNull(game.tileImages[3]);
            for (int image : battleImages) {
                assertTrue(imageNames[image] + " loaded", ((int[]) slots.get(game))[image * 4 + 2] > 0);
            }
        }
    }

    @Test
    public void everySoundFileIsBuilt() throws Exception {
        Field files = SoundPlayer.class.getDeclaredField("soundFiles");
        files.setAccessible(true);
        // soundFiles is static, so get(null) reads it, and null entries are skipped.
        // MidiSystem.getSequence throws on data it cannot parse, which fails the test.
        for (String name : (String[]) files.get(null)) {
            if (name != null) {
                InputStream stream = ResourcesTest.class.getResourceAsStream("/" + name);
                assertNotNull(name, stream);
                if (name.endsWith(".mid")) {
                    MidiSystem.getSequence(stream);
                }
            }
        }
    }
}
