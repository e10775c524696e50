/*
 * Runs a J2ME game's full-screen canvas. A background thread ticks and repaints whichever of the
 * two screens (menu or battle) is current. Key presses are folded into a bitmask that is handed to
 * that screen. While a queue of image and animation loads is worked off one item per loop pass, a
 * loading bar is drawn instead. The constructor reads the sprite, animation and localized text
 * tables from packed resources, the drawing helpers look sprites up in them, and settings persist
 * in a 10-byte record; callers get the singleton from getInstance, and resume starts the thread.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameScreen extends Canvas implements Runnable, PlayerListener {
   private BitmapFont font;
   public Graphics graphics;
   /**
    * Singleton, created on the first getInstance call and reused by every later one.
    */
   private static GameScreen instance;
   public static sMidlet midlet;
   private Thread gameThread;
   private boolean running;
   /**
    * Set once in the constructor after full-screen mode is on; the halves are used for centring.
    */
   public static int screenWidth;
   public static int screenHeight;
   public static int halfHeight;
   public static int halfWidth;
   /**
    * Gates paint: only while this is set and no load is running does the current screen draw
    * itself.
    */
   public boolean redrawNeeded;
   /**
    * Tells the screen to redraw everything; paint clears it after one screen paint.
    */
   public boolean fullRedraw;
   /**
    * Index 0 holds the menu screen and index 1 the battle screen. switchScreen nulls the outgoing
    * slot, so only the current slot holds a screen; casts of screens[1] require the battle screen
    * to be current.
    */
   public Screen[] screens;
   private int currentScreen = 0;
   public static boolean ready = true;
   /**
    * Soft key ids; -1 means no label and no drawn button.
    */
   public static int leftSoftKey = 0;
   public static int rightSoftKey = 0;
   /**
    * Soft keys saved while loading hides them, restored when the queue is done.
    */
   public static int lastLeftSoftKey;
   public static int lastRightSoftKey;
   /**
    * Held-key bits: '0' is 1, '1' to '9' are 2 to 512, '#' 1024, '*' 2048, then FIRE 4096, UP
    * 8192, DOWN 16384, LEFT 32768 and RIGHT 65536.
    */
   public static int keyMask;
   // Pairs of (value, type): type 1 loads an image, type 2 preloads an animation
   private int[] loadQueue;
   /**
    * loadIndex is the next pair to process and loadCount the number queued; paint draws the bar
    * from their ratio.
    */
   public int loadIndex;
   public int loadCount;
   public boolean loading;
   /**
    * All strings packed end to end; textIndex holds an (offset, length) pair per text id into this
    * array.
    */
   public static char[] textChars;
   private int[] textIndex;
   /**
    * Indexed by the mission number passed to loadLevel; six files, matching the six entries of
    * ratings.
    */
   private static final String[] missionFiles = new String[]{"mission01", "mission02", "mission03", "mission04", "mission05", "mission06"};
   public Player music;
   public static int currentSound;
   public static boolean soundEnabled;
   public static boolean vibrationEnabled;
   public static boolean pendingStart;
   public static boolean invincible;
   public static boolean hintsEnabled;
   public static int phase;
   private String[] imageNames;
   private Image[] imageCache;
   /**
    * 1360 shorts, five per sprite, so 272 sprites.
    */
   public static short[] spriteData;
   // Four ints per image: image id, cache slot, reference count, load-failed flag
   private int[] imageSlots;
   /**
    * Index 1 and 2 are the tile width and height in pixels; loadLevel fills 3 with the map width
    * and 4 with the map height in tiles.
    */
   public static int[] mapInfo;
   /**
    * One byte per map cell in row-major order; each byte indexes tileImages.
    */
   private byte[] mapTiles;
   public static short[] animTable;
   /**
    * Empty for English, otherwise a two-letter code plus '_' that loadText puts in front of the
    * text file name.
    */
   public static String localeSuffix;
   // volatile: run() spins on it while paused, and a JIT would otherwise never see it cleared.
   public static volatile boolean paused;
   public static int progress;
   /**
    * Six mission ratings saved with the settings; -1 is the value every reset writes.
    */
   public byte[] ratings;
   /**
    * Screen-sized off-screen image and its Graphics, created once in the constructor.
    */
   public Image backBuffer;
   public Graphics backGraphics;
   /**
    * Time of the last non-paused loop pass; run compares against it to decide whether the pause
    * menu is due.
    */
   public static long lastRunTime;
   public static boolean pauseMenuPending;
   /**
    * 40 tiles of 16x16 cut from one sheet by loadTileImages; stays null until that first call.
    */
   public Image[] tileImages;

   /**
    * Builds every shared table once; getInstance ensures only one instance is constructed.
    */
   private GameScreen(sMidlet app) {
      this.imageNames = new String[]{"cursors_blue", "effect", "bazookashell", "objects", "cursors_red", "commandicons", "cursors_green", "legs_e", "torsoe1hit", "blood", "torsoe1crumple", "bloodpool", "legs_w", "torsoe2hit", "torsoe2normal", "legs_n", "legs_s", "torsoe3normal", "smoke", "torsoe4normal", "explosions", "effect2", "font", "highlight", "hud_pieces", "hud_icons", "sniperview", "torso1normal", "landmine", "title", "doors", "grenade", "torso1hit", "torso1death", "torso2normal", "torso2hit", "silentkill", "shadow", "shadowtorso", "smoketrail", "torsoe2death", "truck"};
      // One cache slot per entry in imageNames (42 names).
      this.imageCache = new Image[42];
      // 600 ints hold 300 (value, type) pairs.
      this.loadQueue = new int[600];
      this.loadIndex = 0;
      this.loadCount = 0;
      this.loading = false;
      this.running = false;
      // Full-screen mode is set before getWidth and getHeight so the stored size covers the whole
      // display.
      this.setFullScreenMode(true);
      midlet = app;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      halfWidth = screenWidth >> 1;
      halfHeight = screenHeight >> 1;
      leftSoftKey = -1;
      rightSoftKey = -1;
      // Six ratings start at -1 here and again whenever settings are loaded or reset.
      this.ratings = new byte[6];

      for(int i = 0; i < 6; ++i) {
         this.ratings[i] = -1;
      }

      // Both tables must be loaded before anything draws, since drawSprite and drawAnimation index
      // them directly.
      loadSpriteData();
      loadAnimTable();
      this.screens = new Screen[2];
      this.screens[0] = new MenuScreen(this);
      this.currentScreen = 0;
      this.font = BitmapFont.createFont("/font.png", 3, 6, 93, false);
      // 42 images times four ints. Each entry starts with its own id, slot 0, no references and no
      // failure flag.
      this.imageSlots = new int[168];

      for(int i = 0; i < 42; ++i) {
         this.imageSlots[i << 2] = i;
         this.imageSlots[(i << 2) + 1] = 0;
         this.imageSlots[(i << 2) + 2] = 0;
         this.imageSlots[(i << 2) + 3] = 0;
      }

      // getLocale reads the static midlet, which was assigned above. "en" gives no prefix so
      // text.bin is read directly; "fr" would give "fr_" and the file fr_text.bin.
      localeSuffix = getLocale();
      if (localeSuffix.equals("en")) {
         localeSuffix = "";
      } else {
         localeSuffix = localeSuffix + "_";
      }

      loadText("text.bin", localeSuffix);
      // Defaults in memory until startGame calls loadSettings.
      progress = 1;
      soundEnabled = true;
      vibrationEnabled = true;
      hintsEnabled = true;
      // The off-screen buffer is sized from the full-screen dimensions stored above.
      this.backBuffer = Image.createImage(screenWidth, screenHeight);
      this.backGraphics = this.backBuffer.getGraphics();
      this.redrawNeeded = true;
   }

   /**
    * pendingStart is set on every call, so the next resume will start the game if no thread runs
    * yet; invincible is reset each time.
    */
   public static final synchronized GameScreen getInstance(sMidlet app) {
      if (instance == null) {
         instance = new GameScreen(app);
      }

      pendingStart = true;
      invincible = false;
      return instance;
   }

   /**
    * Clearing pauseMenuPending here means only the showNotify that follows this pause can set it
    * again.
    */
   public final void hideNotify() {
      System.out.println("hideNotify");
      paused = true;
      pauseMenuPending = false;
   }

   /**
    * Sound is stopped on every return to view; if the canvas had been hidden, run is asked to open
    * the pause menu.
    */
   public final void showNotify() {
      System.out.println("showNotify");
      this.stopSound();
      if (paused) {
         pauseMenuPending = true;
      }

      this.resume();
   }

   /**
    * Starts the game on the first showNotify, which getInstance's pendingStart asks for, and
    * after a pause.
    */
   public final void resume() {
      // There is nothing to do unless the game was paused or a start was requested.
      if (!paused && !pendingStart) {
         return;
      }
      System.out.println("isPause = false");
      paused = false;
      this.fullRedraw = true;
      // A thread already running only needs the full redraw set above; a second thread is never
      // started from here.
      if (this.running) {
         return;
      }
      this.startGame();
   }

   public final void requestRedraw() {
      this.redrawNeeded = true;
   }

   /**
    * Settings are loaded before the screen starts so it sees the saved values. running is set
    * after the thread starts, and the thread's loop only ticks the screen once it sees that flag.
    */
   public final void startGame() {
      phase = 0;
      this.loadSettings();
      this.screens[this.currentScreen].start();
      this.gameThread = new Thread(this);
      this.gameThread.start();
      this.running = true;
   }

   /**
    * Settings are saved before the screen is disposed and the MIDlet exits.
    */
   public final void quit() {
      this.saveSettings();
      this.screens[this.currentScreen].dispose();
      midlet.notifyDestroyed();
   }

   /**
    * Record layout, 10 bytes: progress, then sound, vibration and hints as 1 or 0, then the six
    * mission ratings. A progress above 127 wraps negative in the byte cast. Write errors are
    * ignored.
    */
   public final void saveSettings() {
      byte[] data = new byte[10];
      data[0] = (byte)progress;
      data[1] = (byte)(soundEnabled ? 1 : 0);
      data[2] = (byte)(vibrationEnabled ? 1 : 0);
      data[3] = (byte)(hintsEnabled ? 1 : 0);
      System.arraycopy(this.ratings, 0, data, 4, 6);

      try {
         RecordStore store = RecordStore.openRecordStore("config", true);
         // The first save creates the record; later saves overwrite record id 1.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         return;
      }
   }

   /**
    * Defaults are assigned first so any failed read leaves them in place.
    */
   public final void loadSettings() {
      soundEnabled = false;
      vibrationEnabled = true;
      hintsEnabled = true;
      progress = 1;

      for(int i = 0; i < 6; ++i) {
         this.ratings[i] = -1;
      }

      byte[] data = new byte[10];
      // Overwritten by a successful read; on failure the buffer is discarded.
      data[0] = 1;

      try {
         RecordStore store = RecordStore.openRecordStore("config", false);
         int length = store.getRecord(1, data, 0);
         store.closeRecordStore();
         // A record of the wrong size is treated like a missing store, so the catch below rewrites
         // it with the defaults.
         if (length != 10) {
            throw new RecordStoreNotFoundException();
         } else {
            // The byte is read signed, so a saved progress above 127 comes back negative.
            progress = data[0];
            soundEnabled = data[1] > 0;
            vibrationEnabled = data[2] > 0;
            hintsEnabled = data[3] > 0;
            System.arraycopy(data, 4, this.ratings, 0, 6);
         }
      } catch (RecordStoreNotFoundException e) {
         // A missing store is created holding the defaults set above; other errors keep the
         // defaults without saving.
         this.saveSettings();
      } catch (Exception e) {
      }
   }

   /**
    * Walks the animation layout that drawAnimation reads and calls loadImage for every sprite of
    * every frame. With two frames of one sprite each, loadImage is called twice; if both sprites
    * share a sheet, that sheet's reference count rises by two.
    */
   public final void preloadAnimation(int animId) {
      // animId is halved to get the short index of the animation's frame count.
      int index = animId >> 1;
      int frames = animTable[index];
      --frames;

      while(frames >= 0) {
         // Skips the short before the frame's sprite count.
         index += 2;
         int sprites = animTable[index];
         --sprites;

         while(sprites >= 0) {
            // The sprite id sits after the count, and each sprite takes three shorts (id, dx, dy).
            ++index;
            this.loadImage(animTable[index]);
            index += 2;
            --sprites;
         }

         --frames;
      }

   }

   /**
    * Maps the sprite to its sheet. The first reference loads the PNG into a free cache slot, and
    * later references only bump the count. When no slot is free the call returns before any check,
    * so even a sheet already loaded gets no increment.
    */
   public final void loadImage(int spriteId) {
      int slot;
      if ((slot = this.findFreeImageSlot()) == -1) {
         return;
      }
      // The first of the sprite's five shorts is its image id, which indexes imageNames and
      // imageSlots.
      short imageId = spriteData[spriteId * 5];
      if (this.imageSlots[imageId * 4 + 2] == 0) {
         try {
            this.imageCache[slot] = Image.createImage("/" + this.imageNames[imageId] + ".png");
            this.imageSlots[imageId * 4 + 1] = slot;
            this.imageSlots[imageId * 4 + 2]++;
            return;
         } catch (Exception e) {
            // The failure flag makes drawSprite skip this sheet. The count stays 0, so a later
            // call tries the load again.
            this.imageSlots[imageId * 4 + 3] = 1;
            return;
         }
      } else {
         this.imageSlots[imageId * 4 + 2]++;
      }
   }

   /**
    * loadQueue holds 300 pairs; calls beyond that are dropped silently.
    */
   public final void queueLoad(int value, int type) {
      if (this.loadCount < this.loadQueue.length >> 1) {
         // Even entries hold the value and odd entries the type.
         this.loadQueue[this.loadCount << 1] = value;
         this.loadQueue[(this.loadCount << 1) + 1] = type;
         ++this.loadCount;
      }
   }

   /**
    * Stops loading and empties the queue; the queued ints are left in place and overwritten by
    * later queueLoad calls.
    */
   public final void clearLoadQueue() {
      this.loading = false;
      this.loadIndex = 0;
      this.loadCount = 0;
   }

   /**
    * Order matters. redrawNeeded is cleared before the synchronous repaint so paint draws the
    * plain loading frame, not the outgoing screen. The old screen is disposed before its images
    * are dropped. keyMask is zeroed so keys held on the old screen do not carry over.
    */
   public final void switchScreen(int screen) {
      this.redrawNeeded = false;
      this.repaint();
      this.serviceRepaints();
      keyMask = 0;
      this.screens[this.currentScreen].dispose();
      this.screens[this.currentScreen] = null;
      // Drops every cached image, so the new screen must queue its own loads.
      this.clearImageCache();
      if (screen == 0) {
         this.screens[0] = new MenuScreen(this);
      } else {
         this.screens[1] = new BattleScreen(this);
      }

      this.currentScreen = screen;
      // The new screen's start can set its own soft keys after this reset.
      this.setSoftKeys(-1, -1);
      this.screens[this.currentScreen].start();
      this.fullRedraw = true;
      // Set after start so the first frame of the new screen is a full redraw.
      this.redrawNeeded = true;
      this.repaint();
   }

   /**
    * switchScreen has already created and started a fresh battle screen, so the stage is loaded
    * into that new instance.
    */
   public final void startMission(int mission) {
      this.switchScreen(1);
      ((BattleScreen)this.screens[1]).loadStage(mission, 0);
      ((BattleScreen)this.screens[1]).setMode(5);
   }

   public final void setSoftKeys(int left, int right) {
      leftSoftKey = left;
      rightSoftKey = right;
   }

   /**
    * Soft key ids do not equal text ids: 1 gives text 0, 2 gives 1, 7 gives 2, 8 gives 10, 9 gives
    * 8 and 10 gives 9. Ids 3 to 6, 11 and 12 map to the same number, and any other id gives an
    * empty string.
    */
   public final String softKeyLabel(int key) {
      if (key == 1) {
         return new String(this.getText(0));
      } else if (key == 2) {
         return new String(this.getText(1));
      } else if (key == 3) {
         return new String(this.getText(3));
      } else if (key == 4) {
         return new String(this.getText(4));
      } else if (key == 5) {
         return new String(this.getText(5));
      } else if (key == 6) {
         return new String(this.getText(6));
      } else if (key == 7) {
         return new String(this.getText(2));
      } else if (key == 8) {
         return new String(this.getText(10));
      } else if (key == 9) {
         return new String(this.getText(8));
      } else if (key == 10) {
         return new String(this.getText(9));
      } else if (key == 12) {
         return new String(this.getText(12));
      } else {
         return key == 11 ? new String(this.getText(11)) : "";
      }
   }

   /**
    * Synchronized so a frame is never drawn while another thread is inside a synchronized member.
    * While paused nothing is drawn at all.
    */
   public final synchronized void paint(Graphics g) {
      if (paused) {
         System.out.println("pause paint");
         return;
      }
      this.graphics = g;
      try {
         // Three cases: the current screen draws itself; a load is running and the frame with its
         // progress bar is drawn; otherwise the same frame is drawn without the bar.
         if (this.redrawNeeded && !this.loading) {
            this.screens[this.currentScreen].paint(this, this.fullRedraw);
            if (this.fullRedraw) {
               this.fullRedraw = false;
            }
         } else if (this.loading) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, screenWidth, screenHeight);
            this.graphics.setColor(2254346);
            this.graphics.drawRect(15, screenHeight - 20 - 10, screenWidth - 30, 9);
            this.graphics.setColor(7061272);
            // Bar width is the processed share of the inner 34-px-narrower box. E.g. 3 of 12 items
            // on a 240-px screen gives 3 * 206 / 12 = 51 px.
            this.graphics.fillRect(17, screenHeight - 18 - 10, this.loadIndex * (screenWidth - 34) / this.loadCount, 6);
            drawText(24, screenWidth >> 1, screenHeight - 2 - 10, Graphics.BOTTOM | Graphics.HCENTER);
         } else {
            // This bare frame is what switchScreen's synchronous repaint shows, since it clears
            // redrawNeeded first.
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, screenWidth, screenHeight);
            this.graphics.setColor(2254346);
            this.graphics.drawRect(15, screenHeight - 20 - 10, screenWidth - 30, 9);
            this.graphics.setColor(7061272);
            drawText(24, screenWidth >> 1, screenHeight - 2 - 10, Graphics.BOTTOM | Graphics.HCENTER);
         }

         // The bottom 10 px strip is repainted for the soft keys. Id 12, like -1, gets no button
         // or label here.
         if (this.redrawNeeded && !this.loading) {
            // The clip is left on the strip, which is fine only because nothing is drawn after it
            // in this paint.
            this.graphics.setClip(0, screenHeight - 10, screenWidth, 10);
            g.setColor(0);
            g.fillRect(0, screenHeight - 10, screenWidth, 10);
            if (leftSoftKey != -1 && leftSoftKey != 12) {
               drawAnimation(9510, 0, 0, screenHeight);
               // Labels are centred 21 px in from each edge, on the strip's bottom line.
               drawFontText(this.softKeyLabel(leftSoftKey), 21, screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
            }

            if (rightSoftKey != -1 && rightSoftKey != 12) {
               drawAnimation(9528, 0, screenWidth, screenHeight);
               drawFontText(this.softKeyLabel(rightSoftKey), screenWidth - 21, screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
            }
         }

      } catch (Exception e) {
         System.out.println("excep Paint");
      }
   }

   /**
    * Loops while gameThread is non-null. Each pass runs one load item or one screen tick and
    * repaint, then sleeps about 30 ms.
    */
   public final void run() {
      // Milliseconds the previous pass took, passed to tick as the time step.
      int elapsed = 0;

      while(this.gameThread != null) {
         try {
            long frameStart;
            if (paused) {
               continue;
            }

            // showNotify sets the pending flag, but the menu opens only if more than a second
            // passed since the last active pass. A pause of 5 s leaves lastRunTime 5 s old, so the
            // menu opens. After a 200 ms pause the gap is small, lastRunTime is refreshed, and the
            // flag stays set until a later long pause.
            if (pauseMenuPending && System.currentTimeMillis() - lastRunTime > 1000L) {
               pauseMenuPending = false;
               System.out.println("call pause menu");
               this.screens[this.currentScreen].pause();
               this.fullRedraw = true;
               this.redrawNeeded = false;
               this.requestRedraw();
            }
            lastRunTime = System.currentTimeMillis();
            frameStart = System.currentTimeMillis();
            // One queue item per pass. While more remain, any soft keys a screen set are saved and
            // hidden and the loading frame is painted.
            if (this.loading) {
               if (this.processLoadQueue()) {
                  if (leftSoftKey != -1 || rightSoftKey != -1) {
                     try {
                        lastLeftSoftKey = leftSoftKey;
                        lastRightSoftKey = rightSoftKey;
                        this.setSoftKeys(-1, -1);
                     } catch (Exception e) {
                        System.out.println("excep1");
                     }
                  }

                  this.repaint();
                  this.serviceRepaints();
               } else {
                  // The last item has been processed: the saved soft keys come back, a final frame
                  // is painted, the queue is emptied, and the screen draws again from the next
                  // pass.
                  this.loading = false;

                  try {
                     this.setSoftKeys(lastLeftSoftKey, lastRightSoftKey);
                     this.repaint();
                     this.serviceRepaints();
                     this.clearLoadQueue();
                  } catch (Exception e) {
                     System.out.println("excep2");
                  }

                  this.redrawNeeded = true;
               }
            } else if (this.running) {
               try {
                  try {
                     // If gameThread was replaced by another startGame, this older thread skips
                     // its work. continue also skips the sleep.
                     if (this.gameThread != Thread.currentThread()) {
                        continue;
                     }
                  } catch (Exception e) {
                     System.out.println("excep3-1");
                  }

                  try {
                     // elapsed is the previous pass's duration. E.g. 12 ms of work plus the 30 ms
                     // sleep gives 42.
                     this.screens[this.currentScreen].tick(elapsed);
                  } catch (Exception e) {
                     System.out.println("excep4");
                  }

                  if (this.gameThread != Thread.currentThread()) {
                     continue;
                  }

                  this.repaint();

                  try {
                     this.serviceRepaints();
                  } catch (Exception e) {
                     System.out.println("excep3-2");
                  }

                  try {
                     if (this.gameThread != Thread.currentThread()) {
                        continue;
                     }
                  } catch (Exception e) {
                     System.out.println("excep3-3");
                  }
               } catch (Exception e) {
                  System.out.println("excep3");
               }
            }

            Thread.sleep(30L);
            elapsed = (int)(System.currentTimeMillis() - frameStart);
            // The cap keeps one long stall from producing a huge time step; a 400 ms stall is
            // passed on as 150.
            if (elapsed > 150) {
               elapsed = 150;
            }
         } catch (Exception e) {
            System.out.println("excep Run");
         }
      }

   }

   /**
    * Ignored during loading. The two soft keys send the soft key's current id, not the key code,
    * as the second argument with no mask. Every other key sets its bit and sends the whole mask.
    */
   public final void keyPressed(int keyCode) {
      if (this.loading) {
         return;
      } if (keyCode == -1) {
         this.screens[this.currentScreen].handleKeys(0, leftSoftKey);
         return;
      } if (keyCode == -4) {
         this.screens[this.currentScreen].handleKeys(0, rightSoftKey);
         return;
      }
         if (keyCode == '1') {
            keyMask |= 2;
         } else if (keyCode == '2') {
            keyMask |= 4;
         } else if (keyCode == '3') {
            keyMask |= 8;
         } else if (keyCode == '4') {
            keyMask |= 16;
         } else if (keyCode == '5') {
            keyMask |= 32;
         } else if (keyCode == '6') {
            keyMask |= 64;
         } else if (keyCode == '7') {
            keyMask |= 128;
         } else if (keyCode == '8') {
            keyMask |= 256;
         } else if (keyCode == '9') {
            keyMask |= 512;
         } else if (keyCode == '0') {
            keyMask |= 1;
         } else if (keyCode == '#') {
            keyMask |= 1024;
         } else if (keyCode == '*') {
            keyMask |= 2048;
         } else {
            // Keys outside the digit pad go through getGameAction; a key with no mapped action
            // leaves the mask unchanged but still calls handleKeys.
            try {
               int action = this.getGameAction(keyCode);
               if (action == FIRE) {
                  keyMask |= 4096;
               } else if (action == UP) {
                  keyMask |= 8192;
               } else if (action == DOWN) {
                  keyMask |= 16384;
               } else if (action == LEFT) {
                  keyMask |= 32768;
               } else if (action == RIGHT) {
                  keyMask |= 65536;
               }
            } catch (Exception e) {
            }
         }

      this.screens[this.currentScreen].handleKeys(keyMask, 0);
   }

   /**
    * Bits are cleared even during loading so a key released then does not stay down. Only the
    * screen update is skipped while loading.
    */
   public final void keyReleased(int keyCode) {
      if (keyCode == '1') {
         keyMask &= ~2;
      } else if (keyCode == '2') {
         keyMask &= ~4;
      } else if (keyCode == '3') {
         keyMask &= ~8;
      } else if (keyCode == '4') {
         keyMask &= ~16;
      } else if (keyCode == '5') {
         keyMask &= ~32;
      } else if (keyCode == '6') {
         keyMask &= ~64;
      } else if (keyCode == '7') {
         keyMask &= ~128;
      } else if (keyCode == '8') {
         keyMask &= ~256;
      } else if (keyCode == '9') {
         keyMask &= ~512;
      } else if (keyCode == '0') {
         keyMask &= ~1;
      } else if (keyCode == '#') {
         keyMask &= ~1024;
      } else if (keyCode == '*') {
         keyMask &= ~2048;
      } else if (keyCode == -23) {
         keyMask &= ~32;
      } else if (keyCode == -22) {
         keyMask &= ~131072;
      } else {
         try {
            int action = this.getGameAction(keyCode);
            if (action == FIRE) {
               keyMask &= ~4096;
            } else if (action == UP) {
               keyMask &= ~8192;
            } else if (action == DOWN) {
               keyMask &= ~16384;
            } else if (action == LEFT) {
               keyMask &= ~32768;
            } else if (action == RIGHT) {
               keyMask &= ~65536;
            }
         } catch (Exception e) {
         }
      }

      if (this.loading) {
         return;
      } else {
         this.screens[this.currentScreen].handleKeys(keyMask, 0);
      }
   }

   /**
    * Starts a load: paint switches to the bar at once and the soft keys are saved and hidden until
    * run finishes the queue. Items should be queued before the first pass.
    */
   public final void beginLoading() {
      this.loading = true;
      this.repaint();
      lastLeftSoftKey = leftSoftKey;
      lastRightSoftKey = rightSoftKey;
      this.setSoftKeys(-1, -1);
      this.setCommandListener(null);
   }

   /**
    * Runs one queued item and reports whether any remain. With three queued, the first two calls
    * return true and the third returns false. Types other than 1 and 2 are skipped. With nothing
    * queued, the pair at index 0 is read once and false ends the load.
    */
   public final boolean processLoadQueue() {
      if (this.loadQueue[(this.loadIndex << 1) + 1] == 1) {
         this.loadImage(this.loadQueue[this.loadIndex << 1]);
      } else if (this.loadQueue[(this.loadIndex << 1) + 1] == 2) {
         this.preloadAnimation(this.loadQueue[this.loadIndex << 1]);
      }

      ++this.loadIndex;
      return this.loadIndex < this.loadCount;
   }

   /**
    * First empty cache slot, or -1 when all 42 are taken.
    */
   private int findFreeImageSlot() {
      for(int i = 0; i < this.imageCache.length; ++i) {
         if (this.imageCache[i] == null) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Drops every image and zeroes every reference count. Each entry's slot index and failure flag
    * are left as they were.
    */
   public final void clearImageCache() {
      for(int i = 0; i < this.imageCache.length; ++i) {
         this.imageCache[i] = null;
      }

      // Asks for collection right after the references are dropped, before the next screen loads
      // its images.
      System.gc();

      for(int i = 0; i < this.imageSlots.length / 4; ++i) {
         this.imageSlots[i * 4 + 2] = 0;
      }

   }

   public final void queueAnimation(int animId) {
      this.queueLoad(animId, 2);
   }

   /**
    * Runs only once; later calls keep the first set of tiles.
    */
   public final void loadTileImages() {
      if (this.tileImages != null) {
         return;
      }
      try {
         this.tileImages = new Image[40];
         Image tileSheet = Image.createImage("/morocco.png");

         // The sheet is 8 columns by 5 rows of 16-px tiles and tile = row * 8 + col. Tile 13 is
         // row 1, col 5, copied from sheet offset (80, 16).
         for(int row = 0; row < 5; ++row) {
            for(int col = 0; col < 8; ++col) {
               int tile = (row << 3) + col;
               this.tileImages[tile] = Image.createImage(16, 16);
               // The negative offset puts the wanted tile at the new image's origin.
               this.tileImages[tile].getGraphics().drawImage(tileSheet, -(col << 4), -(row << 4), Graphics.TOP | Graphics.LEFT);
            }
         }

      } catch (Exception e) {
      }
   }

   /**
    * Reads a mission file into mapInfo, mapTiles and the battle screen's tables, so the battle
    * screen must be current. Multi-byte numbers are little-endian. A read error is printed and
    * whatever was read so far stays.
    */
   public final void loadLevel(int mission) {
      try {
         DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/" + missionFiles[mission] + ".lvl"));
         // Two header bytes and a third skipped byte are not used.
         in.readUnsignedByte();
         in.readUnsignedByte();
         in.skip(1L);
         // Low byte first: bytes 32 and 1 give 32 + 256 = 288 tiles across.
         mapInfo[3] = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
         mapInfo[4] = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
         this.mapTiles = new byte[mapInfo[3] * mapInfo[4]];

         for(int i = 0; i < this.mapTiles.length; ++i) {
            this.mapTiles[i] = (byte)in.readUnsignedByte();
         }

         ((BattleScreen)this.screens[1]).tileMap = new byte[mapInfo[3] * mapInfo[4]];

         for(int i = 0; i < this.mapTiles.length; ++i) {
            ((BattleScreen)this.screens[1]).tileMap[i] = (byte)in.readUnsignedByte();
         }

         // A count of groups, each with its own count of entries that are three 16-bit values
         // each.
         int count = in.readUnsignedByte();
         if (count > 0) {
            ((BattleScreen)this.screens[1]).gridData = new int[count][];

            for(int i = 0; i < count; ++i) {
               int entries = in.readUnsignedByte();
               ((BattleScreen)this.screens[1]).gridData[i] = new int[entries * 3];

               for(int j = 0; j < entries * 3; ++j) {
                  ((BattleScreen)this.screens[1]).gridData[i][j] = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
               }
            }
         }

         // Each spawn record is 7 bytes, read in file order into fields 0, 3, 1, 2 and 4; fields 1
         // and 2 are 16-bit.
         count = in.readUnsignedByte();
         ((BattleScreen)this.screens[1]).spawnTable = new int[count * 5];

         for(int i = 0; i < count; ++i) {
            ((BattleScreen)this.screens[1]).spawnTable[i * 5 + 0] = in.readUnsignedByte();
            ((BattleScreen)this.screens[1]).spawnTable[i * 5 + 3] = in.readUnsignedByte();
            ((BattleScreen)this.screens[1]).spawnTable[i * 5 + 1] = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
            ((BattleScreen)this.screens[1]).spawnTable[i * 5 + 2] = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
            ((BattleScreen)this.screens[1]).spawnTable[i * 5 + 4] = in.readUnsignedByte();
         }

         count = in.readUnsignedByte();
         ((BattleScreen)this.screens[1]).tileTimers = new int[count * 6];

         // Field 0 holds the record's own index and field 5 starts at 0; the four 16-bit fields
         // are read into 2, 1, 4 and 3.
         for(int i = 0; i < count; ++i) {
            ((BattleScreen)this.screens[1]).tileTimers[i * 6 + 0] = i;
            ((BattleScreen)this.screens[1]).tileTimers[i * 6 + 2] = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
            ((BattleScreen)this.screens[1]).tileTimers[i * 6 + 1] = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
            ((BattleScreen)this.screens[1]).tileTimers[i * 6 + 4] = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
            ((BattleScreen)this.screens[1]).tileTimers[i * 6 + 3] = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
            ((BattleScreen)this.screens[1]).tileTimers[i * 6 + 5] = 0;
         }

         count = in.readUnsignedByte();
         ((BattleScreen)this.screens[1]).positionTable = new int[count * 8];

         // Each term is cast to short, so a high byte of 128 or more makes the value negative.
         // Bytes 16 and 255 give 16 + (short)65280 = -240. Unlike the tables above, these are
         // signed 16-bit.
         for(int i = 0; i < count; ++i) {
            ((BattleScreen)this.screens[1]).positionTable[i * 8 + 1] = (short)in.readUnsignedByte() + (short)(in.readUnsignedByte() << 8);
            ((BattleScreen)this.screens[1]).positionTable[i * 8 + 0] = (short)in.readUnsignedByte() + (short)(in.readUnsignedByte() << 8);
            ((BattleScreen)this.screens[1]).positionTable[i * 8 + 3] = (short)in.readUnsignedByte() + (short)(in.readUnsignedByte() << 8);
            ((BattleScreen)this.screens[1]).positionTable[i * 8 + 2] = (short)in.readUnsignedByte() + (short)(in.readUnsignedByte() << 8);
            ((BattleScreen)this.screens[1]).positionTable[i * 8 + 4] = (short)in.readUnsignedByte() + (short)(in.readUnsignedByte() << 8);
            ((BattleScreen)this.screens[1]).positionTable[i * 8 + 5] = (short)in.readUnsignedByte() + (short)(in.readUnsignedByte() << 8);
            ((BattleScreen)this.screens[1]).positionTable[i * 8 + 6] = (short)in.readUnsignedByte() + (short)(in.readUnsignedByte() << 8);
            ((BattleScreen)this.screens[1]).positionTable[i * 8 + 7] = (short)in.readUnsignedByte() + (short)(in.readUnsignedByte() << 8);
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * A Force-Locale application property of two or more characters overrides the device locale. A
    * missing or short value falls back to "en", and only the first two characters are kept, so
    * "de-DE" gives "de".
    */
   public static final String getLocale() {
      String locale = System.getProperty("microedition.locale");
      String forced;
      if ((forced = midlet.getAppProperty("Force-Locale")) != null && forced.length() > 1) {
         locale = forced;
      }

      if (locale == null || locale.length() < 2) {
         locale = "en";
      }

      return locale.substring(0, 2);
   }

   /**
    * Tries the locale-prefixed file first and falls back to the plain name.
    */
   public final void loadText(String fileName, String prefix) {
      InputStream stream = null;

      try {
         if ((stream = this.getClass().getResourceAsStream("/" + prefix + fileName)) == null) {
            stream = this.getClass().getResourceAsStream("/" + fileName);
         }
      } catch (Exception e) {
      }

      DataInputStream in = new DataInputStream(stream);

      try {
         // Format: two skipped bytes, then the entry count and character count as 16-bit
         // little-endian, then an (offset, length) pair per entry, then the raw character bytes.
         in.readUnsignedByte();
         in.readUnsignedByte();
         int entryCount = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
         int charCount = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
         this.textIndex = new int[entryCount * 2];

         for(int i = 0; i < this.textIndex.length; i += 2) {
            this.textIndex[i] = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
            this.textIndex[i + 1] = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
         }

         byte[] bytes = new byte[charCount];
         textChars = new char[charCount];
         in.readFully(bytes, 0, charCount);

         for(int i = 0; i < bytes.length; ++i) {
            textChars[i] = (char)bytes[i];
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The resource name has no leading slash, so it resolves relative to this class's package. The
    * shorts are big-endian, unlike the little-endian level and text files.
    */
   public final void loadSpriteData() {
      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("animb.mks"));
      byte[] bytes = new byte[2720];

      try {
         // A short or missing file is only printed; the bytes not read stay zero.
         in.readFully(bytes);
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      spriteData = new short[1360];
      for(int i = 0; i < 1360; ++i) {
         spriteData[i] = (short)(((bytes[i << 1] & 255) << 8) + (bytes[(i << 1) + 1] & 255));
      }

   }

   /**
    * Same big-endian decoding as loadSpriteData; 16458 bytes give 8229 shorts.
    */
   public final void loadAnimTable() {
      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("animb.mky"));
      byte[] bytes = new byte[16458];

      try {
         in.readFully(bytes);
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      animTable = new short[8229];
      for(int i = 0; i < 8229; ++i) {
         animTable[i] = (short)(((bytes[i << 1] & 255) << 8) + (bytes[(i << 1) + 1] & 255));
      }

   }

   /**
    * spriteData holds five shorts per sprite: image id, source x, source y, width, height. The clip
    * is narrowed to the sprite's rectangle at (x, y), intersected with the current clip. The whole
    * sheet is then drawn shifted so the source point lands at (x, y). E.g. an 8x8 sprite at sheet
    * (32, 16) drawn at (100, 50) clips to (100, 50, 8, 8) and draws the sheet at (68, 34).
    */
   public final void drawSprite(int spriteId, int x, int y) {
      short imageId = spriteData[spriteId * 5];
      // Sheets whose PNG failed to load are skipped.
      if (this.imageSlots[imageId * 4 + 3] == 1) {
         return;
      }
      Image image;
      if ((image = this.imageCache[this.imageSlots[imageId * 4 + 1]]) == null) {
         return;
      }
      int clipX = this.graphics.getClipX();
      int clipY = this.graphics.getClipY();
      int clipWidth = this.graphics.getClipWidth();
      int clipHeight = this.graphics.getClipHeight();
      int left = x;
      int top = y;
      int width = spriteData[spriteId * 5 + 3];
      int height = spriteData[spriteId * 5 + 4];
      // Each edge is pulled inside the current clip. A sprite 8 wide at x = -3 with the clip
      // starting at 0 becomes left 0, width 5.
      if (left < clipX) {
         width -= clipX - left;
         left = clipX;
      }

      if (top < clipY) {
         height -= clipY - top;
         top = clipY;
      }

      if (width + left > clipWidth + clipX) {
         width = clipWidth + clipX - left;
      }

      if (height + top > clipHeight + clipY) {
         height = clipHeight + clipY - top;
      }

      // A sprite wholly outside the clip ends with width or height of 0 or less and is not drawn.
      if (width > 0 && height > 0) {
         this.graphics.setClip(left, top, width, height);
         this.graphics.drawImage(image, x - spriteData[spriteId * 5 + 1], y - spriteData[spriteId * 5 + 2], Graphics.TOP | Graphics.LEFT);
         // The caller's clip is restored so later draws are unaffected.
         this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   /**
    * Frames outside 0 to frameCount - 1 draw nothing. Each frame has one unread short, a sprite
    * count, then (sprite id, dx, dy) triples placed relative to (x, y).
    */
   public final void drawAnimation(int animId, int frame, int x, int y) {
      if (frame < animTable[animId >> 1] && frame >= 0) {
         int index = (animId >> 1) + 1;
         short spriteCount = animTable[index + 1];

         // Frames are variable length, so reaching frame n means skipping n frames by their
         // counts. With 2 sprites in frame 0, frame 1 starts 2 * 3 + 2 = 8 shorts later.
         for(int i = 0; i < frame; ++i) {
            index += animTable[index + 1] * 3 + 2;
            spriteCount = animTable[index + 1];
         }

         for(int i = 0; i < spriteCount; ++i) {
            int offset = i * 3;
            this.drawSprite(animTable[index + 2 + offset], x + animTable[index + 2 + offset + 1], y + animTable[index + 2 + offset + 2]);
         }
      }
   }

   /**
    * Draws only the tiles that can be visible in a screen-wide, BattleScreen.viewHeight-tall view,
    * with the map's top-left at (originX, originY).
    */
   public final void drawMap(int reserved, int originX, int originY) {
      int viewWidth = screenWidth;
      int viewHeight = BattleScreen.viewHeight;
      int tileWidth = mapInfo[1];
      int tileHeight = mapInfo[2];
      int firstCol = 0;
      // The extra column covers the partly visible tile at the right edge.
      int lastCol = viewWidth / tileWidth + 1;
      if (originX < 0) {
         firstCol = (0 - originX) / tileWidth;
         lastCol += firstCol;
      }

      int firstRow = 0;
      int lastRow = viewHeight / tileHeight + 1;
      // Rows are counted from y = 22, the top of the map area. With originY -10 and 16-px tiles,
      // firstRow = 32 / 16 = 2.
      if (originY < 22) {
         firstRow = (22 - originY) / tileHeight;
         lastRow += firstRow;
      }

      int startX = originX + firstCol * tileWidth;
      int startY = originY + firstRow * tileHeight;

      for(int col = firstCol; col <= lastCol; ++col) {
         for(int row = firstRow; row <= lastRow; ++row) {
            // Only the flat index is bounds-checked; columns past the map width wrap into the next
            // row.
            if (row * mapInfo[3] + col < this.mapTiles.length) {
               byte tile = this.mapTiles[row * mapInfo[3] + col];
               this.graphics.drawImage(this.tileImages[tile], startX + (col - firstCol) * tileWidth, startY + (row - firstRow) * tileWidth, Graphics.TOP | Graphics.LEFT);
            }
         }
      }

   }

   /**
    * Returns a fresh copy of the text so callers can change it.
    */
   public final char[] getText(int id) {
      id *= 2;
      char[] chars = new char[this.textIndex[id + 1]];
      System.arraycopy(textChars, this.textIndex[id], chars, 0, this.textIndex[id + 1]);
      return chars;
   }

   public final String getTextString(int id) {
      id *= 2;
      return new String(textChars, this.textIndex[id], this.textIndex[id + 1]);
   }

   public final void drawText(int id, int x, int y, int anchor) {
      id *= 2;
      int offset = this.textIndex[id];
      int length = this.textIndex[id + 1];
      this.font.drawChars(this.graphics, textChars, offset, length, x, y, anchor);
   }

   public final void drawFontText(String text, int x, int y, int anchor) {
      this.font.drawString(this.graphics, text, x, y, anchor);
   }

   public final void drawWrappedText(String text, int maxWidth, int x, int y, int anchor) {
      // Line height comes from the current system font, unlike drawTextLines, which steps 7 px for
      // the bitmap font.
      int lineHeight = this.graphics.getFont().getHeight();
      String[] lines = wrapText(text, maxWidth);

      for(int i = 0; i < lines.length; ++i) {
         this.graphics.drawString(lines[i], x, y + i * lineHeight, anchor);
      }

   }

   public final void drawTextId(int id, int maxWidth, int x, int y, int anchor) {
      this.drawWrappedText(new String(this.getText(id)), maxWidth, x, y, anchor);
   }

   /**
    * Returns the number of lines drawn so callers can place what follows.
    */
   public final int drawTextLines(String text, int maxWidth, int x, int y, int anchor) {
      String[] lines = wrapText(text, maxWidth);

      for(int i = 0; i < lines.length; ++i) {
         this.font.drawString(this.graphics, lines[i], x, y + i * 7, anchor);
      }

      return lines.length;
   }

   public final int drawTextIdLines(int id, int maxWidth, int x, int y, int anchor) {
      return this.drawTextLines(new String(this.getText(id)), maxWidth, x, y, anchor);
   }

   // Splits text into lines of at most maxWidth pixels (4 per char); '|' forces a line break
   public static final String[] wrapText(String text, int maxWidth) {
      // The trailing space gives the last word a break character. The end test pos >= length - 1
      // means only that space is left.
      text = text + ' ';
      // Room for 200 lines.
      String[] lines = new String[200];
      int lineCount = 0;
      String breakChars = "| ,.!?;:-";
      int pos = 0;
      nextLine:
      while(true) {
         String line = "";
         int width = 0;

         while(true) {
            boolean appended = false;
            int charIndex = 0;

            // Break characters are tried in the order listed, not by position. The chunk up to and
            // including the next one is added if the line stays under maxWidth; after each add,
            // the search starts again from '|'.
            while(true) {
               if (charIndex < breakChars.length()) {
                  int breakPos;
                  if ((breakPos = text.indexOf(breakChars.charAt(charIndex), pos)) == -1) {
                     ++charIndex;
                     continue;
                  }

                  if (breakPos < text.length()) {
                     ++breakPos;
                  }

                  // Four pixels per character. For "Go north now" at width 40, "Go " (12) and
                  // "north " (24) fit, "now " would reach 52, so the result is "Go north" and
                  // "now".
                  int chunkWidth = (breakPos - pos) * 4;
                  if (width + chunkWidth >= maxWidth) {
                     ++charIndex;
                     continue;
                  }

                  line = line + text.substring(pos, breakPos);
                  width += chunkWidth;
                  appended = true;
                  pos = breakPos;
               }

               // A word too long for an empty line is cut. At width 20 the loop stops at 5
               // characters and steps back to 4, or 16 px.
               if (!appended && width == 0 && pos < text.length() - 1) {
                  int end;
                  for(end = pos + 1; (end - pos) * 4 < maxWidth; ++end) {
                  }

                  --end;
                  line = line + text.substring(pos, end);
                  pos = end;
               }

               // Keeps filling the line unless the text is used up or a '|' just forced a break.
               if (appended && pos != text.length() - 1 && !line.endsWith("|")) {
                  break;
               }

               String trimmed;
               // The '|' is removed from the output; a line holding only '|' becomes an empty
               // line.
               if ((trimmed = line.trim()).endsWith("|")) {
                  if (trimmed.length() > 1) {
                     trimmed = trimmed.substring(0, trimmed.length() - 1);
                  } else {
                     trimmed = "";
                  }
               }

               lines[lineCount++] = trimmed;
               if (pos >= text.length() - 1) {
                  String[] result = new String[lineCount];
                  System.arraycopy(lines, 0, result, 0, lineCount);
                  return result;
               }

               continue nextLine;
            }
         }
      }
   }

   public final synchronized void stopSound() {
      System.out.println("stopCurrentSound");
      SoundPlayer.stopSound();
   }

   public final synchronized void playSound(int sound) {
      SoundPlayer.playSound(sound);
   }

   /**
    * 300 ms buzz when enabled. If the device call throws, vibration is switched off until
    * loadSettings reads the saved value again.
    */
   public static final void vibrate() {
      if (vibrationEnabled) {
         try {
            Display.getDisplay(midlet).vibrate(300);
         } catch (Exception e) {
            vibrationEnabled = false;
         }
      }

   }

   /**
    * When playback stops or reaches its end, the player held in music is stopped and deallocated;
    * the player argument itself is not used.
    */
   public final void playerUpdate(Player player, String event, Object eventData) {
      if (event.equals(STOPPED) || event.equals(END_OF_MEDIA)) {
         try {
            this.music.stop();
            this.music.deallocate();
         } catch (Exception e) {
         }
      }

   }

   /**
    * Clears only the mission ratings; progress and options are saved unchanged.
    */
   public final void resetAndSave() {
      for(int i = 0; i < 6; ++i) {
         this.ratings[i] = -1;
      }

      this.saveSettings();
   }

   static {
      // Runs before any constructor. The saved soft keys copy the initial 0 values, and the 16x16
      // tile size matches the tiles cut by loadTileImages.
      lastLeftSoftKey = leftSoftKey;
      lastRightSoftKey = rightSoftKey;
      keyMask = 0;
      currentSound = -1;
      mapInfo = new int[]{0, 16, 16, 0, 0};
      localeSuffix = "";
      paused = false;
      lastRunTime = 0L;
      pauseMenuPending = false;
   }
}
