/*
 * Plays game sounds through a single shared MMAPI Player, picking the resource and MIME type for a
 * sound id from two parallel tables. playSound stops whatever is playing, loads the new clip
 * through loadPlayer and starts it. Sound 0 loops and is not restarted while it is already
 * current. stopSound releases the player and clears GameScreen.currentSound, and lock serialises
 * these changes.
 */
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    /**
     * The one active player. It is null when nothing is playing or after stopSound.
     */
    private static Player player;
    private static final Object lock = new Object();
    /**
     * Indexed by sound id. A null entry means the id has no sound, and playSound and loadPlayer
     * ignore it.
     */
    private static final String[] soundFiles = {
        "titleintro.mid",
        "missionintro.mid",
        "objective.mid",
        "missionfailed.mid",
        "missioncompleted.mid",
        "activate.amr",
        "alert.mid",
        "deathshort.amr",
        "deathshort.amr",
        "gunshot.amr",
        "m16burst.amr",
        null,
        null,
        null,
        null,
        "rogerthat.amr",
        "affirmative.amr",
        "yescommander.amr",
        "loudandclearsir.amr",
        null,
        null,
        "explosion2.amr",
        null,
        null,
        "m16burst.amr",
        "xm8burst.amr",
        "explosion2.amr",
        null,
        "doorcreak.amr",
        "landmine.amr"
    };
    /**
     * MIME type for the same index in soundFiles. Both tables must keep the same length and null
     * positions.
     */
    private static final String[] mimeTypes = {
        "audio/midi",
        "audio/midi",
        "audio/midi",
        "audio/midi",
        "audio/midi",
        "audio/amr",
        "audio/midi",
        "audio/amr",
        "audio/amr",
        "audio/amr",
        "audio/amr",
        null,
        null,
        null,
        null,
        "audio/amr",
        "audio/amr",
        "audio/amr",
        "audio/amr",
        null,
        null,
        "audio/amr",
        null,
        null,
        "audio/amr",
        "audio/amr",
        "audio/amr",
        null,
        "audio/amr",
        "audio/amr"
    };

    /**
     * Returns a realized player for the id, or null for an out-of-range or empty id or when
     * loading fails.
     */
    public static final Player loadPlayer(int index) {
        if (index < soundFiles.length && soundFiles[index] != null) {
            Player loaded = null;
            try {
                InputStream stream = null;
                try {
                    // First tries a path prefixed with GameScreen.localeSuffix. When that resource
                    // is missing, getResourceAsStream returns null and createPlayer throws, which
                    // falls through to the plain path.
                    stream = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(GameScreen.localeSuffix).append(soundFiles[index]).toString());
                    loaded = Manager.createPlayer(stream, mimeTypes[index]);
                } catch (Exception ex) {
                    stream = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(soundFiles[index]).toString());
                    loaded = Manager.createPlayer(stream, mimeTypes[index]);
                }
                loaded.realize();
                return loaded;
            } catch (Exception ex) {
                // Any failure in either attempt or in realize ends here. If loaded is still null,
                // the close fails inside its own catch and null is returned either way.
                try {
                    loaded.close();
                } catch (Exception ex2) {
                }
                return null;
            }
        }
        return null;
    }

    public static final void playSound(int soundId) {
        // Keeps the looping sound 0 from restarting on repeated calls while it is already playing.
        if (soundId == GameScreen.currentSound && soundId == 0) {
            return;
        }
        if (soundId < soundFiles.length && soundFiles[soundId] != null) {
            if (GameScreen.soundEnabled) {
                synchronized (lock) {
                    // Stops the old player before loading, so only one player exists at a time.
                    // Java monitors are re-entrant, so stopSound can take lock again here.
                    stopSound();
                    player = loadPlayer(soundId);
                    if (player == null) return;
                    try {
                        // Sound 0 loops forever (loop count -1), and all other sounds play once.
                        if (soundId == 0) {
                            player.setLoopCount(-1);
                        }
                        player.start();
                        // Set only after start succeeds. A failed start goes through stopSound,
                        // which leaves it at -1.
                        GameScreen.currentSound = soundId;
                    } catch (Exception ex) {
                        stopSound();
                    }
                }
            } else {
                // With sound disabled, a request for a valid id silences whatever is still
                // playing.
                stopSound();
            }
        }
    }

    public static final void stopSound() {
        if (player != null) {
            synchronized (lock) {
                GameScreen.currentSound = -1;
                // Each release step has its own catch, so a failing stop does not skip deallocate
                // or close.
                try {
                    player.stop();
                } catch (Exception ex) {
                }
                try {
                    player.deallocate();
                } catch (Exception ex) {
                }
                try {
                    player.close();
                } catch (Exception ex) {
                }
                player = null;
            }
        }
    }
}
