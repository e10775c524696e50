/*
 * Runs the front-end menus as a state machine held in state, and setMode is the only method shown
 * that changes it. start sets up the entry state, tick advances a shared animation clock, and
 * handleKeys turns key bits and key codes into state changes and settings toggles. paint draws the
 * screen for the current state, then always draws the soft keys on top. cursor and inConfirm are
 * shared by several states, so setMode resets cursor when it enters the options screen (2) or the
 * hidden menu (64). The main menu leads to mission select (8), options (2), two scrolling text
 * pages (3, 4) and quit.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Screen {
    /**
     * Main-menu entry, wrapping through 0..4: 1-4 pick the mission list, options and the two text
     * pages, and 0 asks for quit confirmation.
     */
    private int menuChoice;
    /**
     * Current screen. paint, tick and handleKeys all branch on it, and setMode assigns it after
     * applying that mode's soft keys and resets.
     */
    public int state;
    /**
     * Description text id for each mission, indexed by selectedIndex. The hidden menu cycles
     * progress only through 1..6, which keeps the mission list inside these six entries.
     */
    public static final int[] missionTextIds = {76, 89, 102, 114, 127, 137};
    // key sequence on the main menu that opens the hidden menu (state 64)
    private int[] comboMasks = {2, 512, 128, 128, 1024};
    /**
     * How many entries of comboMasks have been matched in a row. Any press that misses resets it
     * to 0 without testing that press again, and a fifth match opens state 64.
     */
    private int comboStep;
    /**
     * Row marker shared by the main menu (wraps 0..1), options and the hidden menu (both wrap
     * 0..3). The marker is drawn at 10 pixels per row.
     */
    private int cursor;
    /**
     * Running total of tick deltas. Nothing shown resets it. It drives the main-menu arrow bobbing
     * and the 3000 limit on the splash in state 7.
     */
    private int animTick;
    /**
     * Highlighted mission in state 8. Key handling keeps it within 0..progress-1, and it indexes
     * missionTextIds and game.ratings.
     */
    private int selectedIndex;
    /**
     * True while a yes/no prompt is up, either quit on the main menu or reset on the options
     * screen. The key handler then takes only accept or cancel.
     */
    private boolean inConfirm;
    /**
     * Pixels the text in states 3 and 4 is shifted up. It moves in steps of 8 and is clamped to
     * 0..scrollMax.
     */
    public int scrollOffset;
    /**
     * Scroll limit, seeded to 50 by setMode and then recomputed on every paint as 6 times the
     * value drawTextIdLines returns.
     */
    public int scrollMax;
    /**
     * Makes the asset queueing and beginLoading in start run only once per instance.
     */
    private boolean initialized = false;
    private boolean introPending;
    /**
     * Index of the mission shown in the top row of the three-row list. It moves by one when
     * selectedIndex leaves the visible window.
     */
    public int pageOffset = 0;
    /**
     * Counts down by delta in tick while it is positive.
     */
    private int cooldown;

    public MenuScreen(GameScreen game) {
        super(game);
    }

    /**
     * Queues the menu animations and starts loading on the first call only. Every call resets the
     * menu choice, the prompt flag and the key mask, then enters the splash (7) if
     * GameScreen.ready is set, consuming that flag, and the main menu (1) otherwise.
     */
    public final synchronized void start() {
        if (!initialized) {
            super.game.queueAnimation(9860);
            super.game.queueAnimation(9362);
            super.game.queueAnimation(9374);
            super.game.queueAnimation(9546);
            super.game.queueAnimation(16274);
            super.game.beginLoading();
            initialized = true;
        }
        menuChoice = 1;
        inConfirm = false;
        GameScreen.keyMask = 0;
        introPending = true;
        if (GameScreen.ready) {
            setMode(7);
            GameScreen.ready = false;
            return;
        }
        setMode(1);
    }

    public final void pause() {
    }

    public final synchronized void dispose() {
    }

    /**
     * Clears to the background colour, draws whatever the current state needs, and finishes with
     * paintSoftKeys. States 5 and 10 draw only the background and soft keys.
     */
    public final void paint(GameScreen game, boolean fullRedraw) {
        Graphics graphics = game.graphics;
        clearBackground(graphics, game);
        if (this.state == 9) {
            // The clip is reset to the full screen here because state branches and paintSoftKeys
            // leave narrower clips set.
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            graphics.setColor(2254346);
            game.drawTextId(265, GameScreen.halfWidth + 20, GameScreen.halfWidth, 5, Graphics.TOP | Graphics.HCENTER);
        } else if (this.state == 7) {
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            game.drawAnimation(16274, 0, GameScreen.halfWidth, GameScreen.halfHeight);
        } else if (this.state == 10) {
            // nothing but the background and soft keys is drawn in this state
        } else if (this.state == 1) {
            super.game.setSoftKeys(3, -1);
            paintMainMenu(graphics, game);
        } else if (this.state == 2) {
            // The options panel leaves 29 pixels at the top for the title bar and frame. Its
            // height is the screen height less 58.
            int width = GameScreen.screenWidth;
            int height = GameScreen.screenHeight - 58;
            graphics.setColor(2836755);
            graphics.fillRect(0, 29, width, height);
            graphics.setColor(1122819);
            graphics.fillRect(0, 20, width - 1, 9);
            graphics.setColor(2254346);
            graphics.drawRect(0, 20, width - 1, 9);
            graphics.drawRect(0, 29, width - 1, height - 1);
            // Reset confirmation prompt, texts 40-44. While it is up, the option rows and marker
            // are hidden.
            if (inConfirm) {
                game.drawText(40, GameScreen.halfWidth, 28, Graphics.BOTTOM | Graphics.HCENTER);
                game.drawText(41, GameScreen.halfWidth, 39, Graphics.TOP | Graphics.HCENTER);
                game.drawText(42, GameScreen.halfWidth, 49, Graphics.TOP | Graphics.HCENTER);
                game.drawText(43, GameScreen.halfWidth, 59, Graphics.TOP | Graphics.HCENTER);
                game.drawText(44, GameScreen.halfWidth, 69, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.setColor(16777215);
                // Marker square beside the selected option row. For example, cursor 2 places it at
                // y = 2*10 + 39 = 59, the hints row.
                graphics.fillRect(10, cursor * 10 + 29 + 10, 4, 4);
                game.drawText(14, GameScreen.screenWidth >> 1, 28, Graphics.BOTTOM | Graphics.HCENTER);
                // Each option row picks one of two text ids, so the label shows the setting's
                // current on/off value.
                if (GameScreen.soundEnabled) {
                    game.drawText(26, 20, 39, Graphics.TOP | Graphics.LEFT);
                } else {
                    game.drawText(27, 20, 39, Graphics.TOP | Graphics.LEFT);
                }
                if (GameScreen.vibrationEnabled) {
                    game.drawText(28, 20, 49, Graphics.TOP | Graphics.LEFT);
                } else {
                    game.drawText(29, 20, 49, Graphics.TOP | Graphics.LEFT);
                }
                if (GameScreen.hintsEnabled) {
                    game.drawText(30, 20, 59, Graphics.TOP | Graphics.LEFT);
                } else {
                    game.drawText(31, 20, 59, Graphics.TOP | Graphics.LEFT);
                }
                game.drawText(32, 20, 69, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.state == 3) {
            int width = GameScreen.screenWidth - 20;
            int height = GameScreen.screenHeight - 38;
            graphics.setColor(2836755);
            graphics.fillRect(10, 19, width, height);
            graphics.setColor(1122819);
            graphics.fillRect(10, 10, width - 1, 9);
            graphics.setColor(2254346);
            graphics.drawRect(10, 10, width - 1, 9);
            graphics.drawRect(10, 19, width - 1, height - 1);
            game.drawText(15, GameScreen.screenWidth >> 1, 18, Graphics.BOTTOM | Graphics.HCENTER);
            // Up and down arrows appear only when scrolling that way is possible, judged from the
            // scrollMax left by the previous paint.
            if (this.scrollOffset > 0) {
                game.drawAnimation(9350, 0, GameScreen.screenWidth >> 1, 27);
            }
            if (this.scrollOffset < this.scrollMax) {
                game.drawAnimation(9314, 0, GameScreen.screenWidth >> 1, 19 + height - 11);
            }
            // Clips the body so text scrolled above y=30 or below the panel is hidden. Drawing
            // starts at 31 - scrollOffset.
            graphics.setClip(10, 30, width, height - 24);
            // The limit is recomputed after each draw, so a resize or different text changes it
            // without a mode switch. The new value takes effect on the next key press and paint.
            this.scrollMax = 6 * game.drawTextIdLines(19, width - 10, GameScreen.screenWidth >> 1, 31 - this.scrollOffset, Graphics.TOP | Graphics.HCENTER);
            System.out.println(new StringBuffer().append("textScrollMax :").append(this.scrollMax).toString());
        } else if (this.state == 64) {
            int width = GameScreen.screenWidth - 20;
            int height = GameScreen.screenHeight - 78;
            graphics.setColor(2836755);
            graphics.fillRect(10, 39, width, height);
            graphics.setColor(1122819);
            graphics.fillRect(10, 30, width - 1, 9);
            graphics.setColor(2254346);
            graphics.drawRect(10, 30, width - 1, 9);
            graphics.drawRect(10, 39, width - 1, height - 1);
            graphics.setColor(16777215);
            // Marker for the hidden menu, rows starting at y=49 at 10 pixels apart, like the
            // options screen but 10 pixels further in.
            graphics.fillRect(20, cursor * 10 + 39 + 10, 4, 4);
            game.drawText(33, GameScreen.screenWidth >> 1, 38, Graphics.BOTTOM | Graphics.HCENTER);
            if (GameScreen.pendingStart) {
                game.drawText(34, 30, 49, Graphics.TOP | Graphics.LEFT);
            } else {
                game.drawText(35, 30, 49, Graphics.TOP | Graphics.LEFT);
            }
            if (GameScreen.invincible) {
                game.drawText(36, 30, 59, Graphics.TOP | Graphics.LEFT);
            } else {
                game.drawText(37, 30, 59, Graphics.TOP | Graphics.LEFT);
            }
            // Progress and phase are shown as raw numbers after their labels so the cycling done
            // in handleKeys is visible.
            game.drawFontText(new StringBuffer().append(super.game.getTextString(38)).append(" ").append(GameScreen.progress).toString(), 30, 69, Graphics.TOP | Graphics.LEFT);
            game.drawFontText(new StringBuffer().append(super.game.getTextString(39)).append(" ").append(GameScreen.phase).toString(), 30, 79, Graphics.TOP | Graphics.LEFT);
        } else if (this.state == 4) {
            int width = GameScreen.screenWidth - 20;
            int height = GameScreen.screenHeight - 38;
            graphics.setColor(2836755);
            graphics.fillRect(10, 19, width, height);
            graphics.setColor(1122819);
            graphics.fillRect(10, 10, width - 1, 9);
            graphics.setColor(2254346);
            graphics.drawRect(10, 10, width - 1, 9);
            graphics.drawRect(10, 19, width - 1, height - 1);
            game.drawText(16, GameScreen.screenWidth >> 1, 18, Graphics.BOTTOM | Graphics.HCENTER);
            // Shows the MIDlet-Version application property under the page text.
            game.drawFontText(new StringBuffer().append("v").append(GameScreen.midlet.getAppProperty("MIDlet-Version")).toString(), 1, GameScreen.screenHeight - 10, Graphics.BOTTOM | Graphics.LEFT);
            if (this.scrollOffset > 0) {
                game.drawAnimation(9350, 0, GameScreen.screenWidth >> 1, 27);
            }
            if (this.scrollOffset < this.scrollMax) {
                game.drawAnimation(9314, 0, GameScreen.screenWidth >> 1, 19 + height - 11);
            }
            graphics.setClip(10, 30, width, height - 24);
            this.scrollMax = 6 * game.drawTextIdLines(18, width - 10, GameScreen.screenWidth >> 1, 31 - this.scrollOffset, Graphics.TOP | Graphics.HCENTER);
        } else if (this.state != 5) {
            // Mission select: a framed three-row list window over a detail box with the selected
            // mission's name, description and rating icons.
            if (this.state == 8) {
                graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                graphics.setColor(-16777216);
                // Left edge of a 120-pixel frame centred on the screen. For a 176-wide screen, x =
                // 88 - 61 = 27.
                int x = (GameScreen.screenWidth >> 1) - 61;
                int height = GameScreen.screenHeight - 15;
                int boxX = x + 4;
                int textX = boxX + 4;
                graphics.setColor(2254346);
                graphics.drawLine(x, 2, x + 120, 2);
                graphics.drawLine(x, 2, x, 2 + height - 6);
                graphics.drawLine(x, 2 + height - 6, x + 6, 2 + height);
                graphics.drawLine(x + 6, 2 + height, x + 120, 2 + height);
                graphics.drawLine(x + 120, 2, x + 120, 2 + height);
                graphics.drawLine(x, 75, x + 120, 75);
                graphics.setColor(0);
                graphics.fillRect(boxX, 22, 112, 42);
                graphics.setColor(2254346);
                graphics.drawRect(boxX, 22, 111, 41);
                game.drawAnimation(9350, 0, GameScreen.screenWidth >> 1, 20);
                game.drawAnimation(9314, 0, GameScreen.screenWidth >> 1, 66);
                game.drawText(20, GameScreen.screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
                // Draws three visible rows, for list indexes pageOffset..pageOffset+2, and
                // highlights the row equal to selectedIndex.
                for (int row = 0; row < 3; row++) {
                    if (row + pageOffset == this.selectedIndex) {
                        graphics.setColor(1671581);
                        graphics.fillRect(textX, 25 + row * 13, 104, 10);
                        graphics.setColor(16772783);
                        graphics.drawRect(textX, 25 + row * 13, 103, 9);
                    } else {
                        graphics.setColor(-16758693);
                        graphics.fillRect(textX, 25 + row * 13, 104, 10);
                        graphics.setColor(-16752261);
                        graphics.fillRect(textX, 25 + row * 13, 104, 1);
                    }
                    // Rows at or beyond progress show text 264 in place of a numbered mission
                    // label. The list is numbered from 1, so index 0 is shown as 1.
                    if (row + this.pageOffset >= GameScreen.progress) {
                        game.drawText(264, GameScreen.screenWidth >> 1, 27 + row * 13, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        game.drawFontText(new StringBuffer().append(super.game.getTextString(51)).append(" ").append((row + this.pageOffset) + 1).toString(), GameScreen.screenWidth >> 1, 27 + row * 13, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                graphics.setColor(2254346);
                graphics.drawRect(boxX, 79, 111, 43);
                game.drawFontText(new StringBuffer().append(super.game.getTextString(51)).append(" ").append(this.selectedIndex + 1).append(":").toString(), boxX + 4, 83, Graphics.TOP | Graphics.LEFT);
                // The description is wrapped to 104 pixels inside the detail box.
                game.drawTextIdLines(missionTextIds[this.selectedIndex], 104, boxX + 4, 92, Graphics.TOP | Graphics.LEFT);
                for (int row = 0; row < 5; row++) {
                    // Five icons per mission, frame 1 lit by thresholds on ratings: at least
                    // 50 lights icon 0, 60 icons 0-1, 70 icons 0-2, 80 icons 0-3, and 90 all five.
                    // For example, 65 lights icons 0 and 1 and leaves 2-4 at frame 0.
                    game.drawAnimation(9546, (super.game.ratings[this.selectedIndex] < 90 && (super.game.ratings[this.selectedIndex] < 80 || row >= 4) && ((super.game.ratings[this.selectedIndex] < 70 || row >= 3) && ((super.game.ratings[this.selectedIndex] < 60 || row >= 2) && (super.game.ratings[this.selectedIndex] < 50 || row != 0)))) ? 0 : 1, 21 + row * 18, 108);
                }
            } else if (this.state == 11) {
                // Static panel with a hard-coded heading and a wrapped message. No state-specific
                // key handling exists for it beyond the global back key.
                int width = GameScreen.screenWidth - 20;
                int height = GameScreen.screenHeight - 38;
                graphics.setColor(2836755);
                graphics.fillRect(10, 19, width, height);
                graphics.setColor(1122819);
                graphics.fillRect(10, 10, width - 1, 9);
                graphics.setColor(2254346);
                graphics.drawRect(10, 10, width - 1, 9);
                graphics.drawRect(10, 19, width - 1, height - 1);
                game.drawFontText("More Games", GameScreen.screenWidth >> 1, 18, Graphics.BOTTOM | Graphics.HCENTER);
                game.drawTextLines("Visit www.games.example for more games.", width - 10, GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
            }
        }
        // Drawn last so the soft-key strip sits over anything the state branch drew near the
        // bottom edge.
        paintSoftKeys(graphics, game);
    }

    /**
     * Clips to the bottom 10 pixels and draws a backing graphic for each soft key under the test
     * below. It then draws the labels 30 pixels in from each side, using the ids that setSoftKeys
     * last set.
     */
    public final void paintSoftKeys(Graphics graphics, GameScreen game) {
        graphics.setClip(0, GameScreen.screenHeight - 10, GameScreen.screenWidth, 10);
        if (GameScreen.leftSoftKey != -1 || super.game.softKeyLabel(GameScreen.leftSoftKey) != "") {
            game.drawAnimation(9510, 0, 0, GameScreen.screenHeight);
        }
        if (GameScreen.rightSoftKey != -1 || super.game.softKeyLabel(GameScreen.rightSoftKey) != "") {
            game.drawAnimation(9528, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        game.drawFontText(super.game.softKeyLabel(GameScreen.leftSoftKey), 30, GameScreen.screenHeight + 2, Graphics.BOTTOM | Graphics.HCENTER);
        game.drawFontText(super.game.softKeyLabel(GameScreen.rightSoftKey), GameScreen.screenWidth - 30, GameScreen.screenHeight + 2, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Fills the whole screen with the background colour at the start of every paint.
     */
    private void clearBackground(Graphics graphics, GameScreen game) {
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * Draws the title animation, a 110-pixel centred box, and either the quit prompt or the
     * current choice with two bobbing arrows and two fixed text lines.
     */
    private void paintMainMenu(Graphics graphics, GameScreen game) {
        game.drawAnimation(9860, 0, GameScreen.screenWidth >> 1, 33);
        // The quit prompt replaces the choice display and re-applies the prompt soft keys on every
        // paint. It returns before the arrows and footer are drawn.
        if (inConfirm) {
            graphics.setColor(4210752);
            graphics.fillRect(GameScreen.screenWidth - 110 >> 1, 64, 110, 20);
            graphics.setColor(10020094);
            graphics.drawRect(GameScreen.screenWidth - 110 >> 1, 64, 109, 20);
            game.drawTextIdLines(44, 120, GameScreen.screenWidth >> 1, 67, Graphics.TOP | Graphics.HCENTER);
            super.game.setSoftKeys(5, 6);
            return;
        }
        graphics.setColor(4210752);
        graphics.fillRect(GameScreen.screenWidth - 110 >> 1, 64, 110, 20);
        graphics.setColor(10020094);
        graphics.drawRect(GameScreen.screenWidth - 110 >> 1, 64, 109, 20);
        // The arrows move apart by (animTick >> 7) % 4 pixels, giving a 0-3 pixel cycle that
        // changes every 128 units. For example, animTick 300 gives 300 >> 7 = 2, so each arrow is
        // 2 pixels further out.
        game.drawAnimation(9362, 0, (GameScreen.screenWidth - 100 >> 1) + 10 - (animTick >> 7) % 4, 76);
        game.drawAnimation(9374, 0, ((GameScreen.screenWidth - 135 >> 1) + 120 - 10) + (animTick >> 7) % 4, 76);
        // Text ids 13-16 label choices 1-4, and 17 labels choice 0, which is quit.
        if (menuChoice == 1) {
            game.drawText(13, GameScreen.screenWidth >> 1, 72, Graphics.TOP | Graphics.HCENTER);
        } else if (menuChoice == 2) {
            game.drawText(14, GameScreen.screenWidth >> 1, 72, Graphics.TOP | Graphics.HCENTER);
        } else if (menuChoice == 3) {
            game.drawText(15, GameScreen.screenWidth >> 1, 72, Graphics.TOP | Graphics.HCENTER);
        } else if (menuChoice == 4) {
            game.drawText(16, GameScreen.screenWidth >> 1, 72, Graphics.TOP | Graphics.HCENTER);
        } else if (menuChoice == 0) {
            game.drawText(17, GameScreen.screenWidth >> 1, 72, Graphics.TOP | Graphics.HCENTER);
        }
        game.drawText(21, GameScreen.screenWidth >> 1, 88, Graphics.TOP | Graphics.HCENTER);
        game.drawText(22, GameScreen.screenWidth >> 1, 97, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Advances animTick and cooldown by delta, requests sound 0 while sound is on and the state is
     * outside 7, 8 and 9, and ends the splash.
     */
    public final void tick(int delta) {
        animTick += delta;
        if (GameScreen.soundEnabled && this.state != 9 && this.state != 7 && this.state != 8) {
            super.game.playSound(0);
        }
        if (cooldown > 0) {
            cooldown -= delta;
        }
        // animTick is never reset, so the splash ends once the running total passes 3000. With
        // deltas of 50, that takes 61 ticks.
        if (this.state == 7 && animTick > 3000) {
            setMode(9);
        }
    }

    /**
     * keys is a bit set of pressed directions and actions, tested with masks, and key is a single
     * code. Codes 1 (quit) and 4 (back to main menu) are handled before any state, then each state
     * branch reads its own bits.
     */
    public final void handleKeys(int keys, int key) {
        if (key == 1) {
            super.game.quit();
            return;
        }
        if (key == 4) {
            setMode(1);
            return;
        }
        // Any input in state 10 moves to state 9, and from state 9 the select bits or code 11 lead
        // to the main menu.
        if (this.state == 10) {
            setMode(9);
            return;
        }
        if (this.state == 11 && key == 4) {
            setMode(1);
        }
        if (this.state == 9 && ((keys & 4128) != 0 || key == 11)) {
            setMode(1);
            return;
        }
        if (this.state == 1) {
            // During the quit prompt, accept (select bits or code 5) runs openMenuChoice, which
            // quits because menuChoice is still 0. Code 6 closes the prompt, and other input is
            // ignored.
            if (inConfirm) {
                if ((keys & 4128) == 0 && key != 5) {
                    if (key == 6) {
                        inConfirm = false;
                        super.game.setSoftKeys(3, -1);
                    }
                    return;
                }
                openMenuChoice();
                return;
            }
            // The hidden-menu combo is checked on every press before navigation. When it
            // completes, the rest of this branch still runs for the same press.
            if (keys > 0) {
                if ((keys & comboMasks[this.comboStep]) != 0) {
                    this.comboStep++;
                    if (this.comboStep >= 5) {
                        setMode(64);
                        this.comboStep = 0;
                    }
                } else {
                    this.comboStep = 0;
                }
            }
            // Anything other than select only moves the choice. Up and down wrap menuChoice
            // through 0..4, and cursor through 0..1, each with sound 13.
            if ((keys & 4128) == 0 && key != 3) {
                if ((keys & 32784) != 0) {
                    menuChoice--;
                    if (menuChoice < 0) {
                        menuChoice = 4;
                    }
                    super.game.playSound(13);
                    cursor--;
                    if (cursor < 0) {
                        cursor = 1;
                    }
                }
                if ((keys & 65600) != 0) {
                    menuChoice++;
                    if (menuChoice > 4) {
                        menuChoice = 0;
                    }
                    super.game.playSound(13);
                    cursor++;
                    if (cursor > 1) {
                        cursor = 0;
                    }
                }
                return;
            }
            // Choice 0 does not quit at once. It raises the prompt and switches the soft keys to
            // accept/cancel, leaving the rest to the inConfirm branch.
            if (menuChoice == 0) {
                inConfirm = true;
                super.game.setSoftKeys(5, 6);
                return;
            }
            openMenuChoice();
            return;
        }
        if (this.state == 8) {
            // Accept starts the highlighted mission. Up and down then run for the same press as
            // well, since this branch does not return.
            if ((keys & 4128) != 0 || key == 3) {
                super.game.playSound(1);
                super.game.startMission(this.selectedIndex);
            }
            if ((keys & 8196) != 0) {
                super.game.playSound(13);
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                // Moving above the top visible row scrolls the window up one row. Moving down past
                // row pageOffset+2 scrolls it down one. For example, at index 2 with pageOffset 0,
                // pressing down gives index 3 and pageOffset 1.
                if (this.selectedIndex < this.pageOffset) {
                    this.pageOffset--;
                }
            }
            if ((keys & 16640) != 0) {
                super.game.playSound(13);
                this.selectedIndex++;
                // Down is clamped at the last reached mission, so locked rows can be shown but not
                // selected.
                if (this.selectedIndex >= GameScreen.progress) {
                    this.selectedIndex = GameScreen.progress - 1;
                }
                if (this.selectedIndex >= this.pageOffset + 3) {
                    this.pageOffset++;
                }
            }
        }
        if (this.state == 2) {
            if (inConfirm) {
                if (key == 6) {
                    inConfirm = false;
                    super.game.setSoftKeys(3, 4);
                    return;
                }
                // Accepting the reset prompt clears it, restores the options soft keys, calls
                // resetAndSave and returns the marker to the top row.
                if ((keys & 4128) != 0 || key == 5) {
                    inConfirm = false;
                    super.game.setSoftKeys(3, 4);
                    super.game.resetAndSave();
                    cursor = 0;
                }
                return;
            }
            // Select toggles the setting under the marker and then saves. Row 3 instead raises the
            // reset prompt and returns before saving.
            if ((keys & 4128) != 0 || key == 3) {
                if (cursor == 0) {
                    GameScreen.soundEnabled = !GameScreen.soundEnabled;
                    if (!GameScreen.soundEnabled) {
                        super.game.stopSound();
                    }
                }
                if (cursor == 1) {
                    GameScreen.vibrationEnabled = !GameScreen.vibrationEnabled;
                    // Called right after the toggle, so the vibration flag has already changed.
                    GameScreen.vibrate();
                }
                if (cursor == 2) {
                    GameScreen.hintsEnabled = !GameScreen.hintsEnabled;
                }
                if (cursor == 3) {
                    inConfirm = true;
                    super.game.setSoftKeys(5, 6);
                    return;
                }
                super.game.saveSettings();
            }
            if ((keys & 8196) != 0) {
                cursor--;
                if (cursor < 0) {
                    cursor = 3;
                }
            }
            if ((keys & 16640) != 0) {
                cursor++;
                if (cursor > 3) {
                    cursor = 0;
                }
            }
            return;
        }
        // Hidden menu: select toggles pendingStart or invincible, or cycles progress or phase, and
        // up and down wrap the marker through 0..3.
        if (this.state == 64) {
            if ((keys & 4128) != 0 || key == 3) {
                if (cursor == 0) {
                    GameScreen.pendingStart = !GameScreen.pendingStart;
                }
                if (cursor == 1) {
                    GameScreen.invincible = !GameScreen.invincible;
                }
                if (cursor == 2) {
                    // progress cycles 1..6, so 6 wraps to 1. phase below cycles 0..8.
                    GameScreen.progress++;
                    if (GameScreen.progress > 6) {
                        GameScreen.progress = 1;
                    }
                }
                if (cursor == 3) {
                    GameScreen.phase++;
                    if (GameScreen.phase > 8) {
                        GameScreen.phase = 0;
                    }
                }
            }
            if ((keys & 8196) != 0) {
                cursor--;
                if (cursor < 0) {
                    cursor = 3;
                }
            }
            if ((keys & 16640) != 0) {
                cursor++;
                if (cursor > 3) {
                    cursor = 0;
                }
            }
            return;
        }
        // Text pages scroll 8 pixels per press, clamped between 0 and the scrollMax from the last
        // paint.
        if (this.state == 4 || this.state == 3) {
            if ((keys & 8196) != 0) {
                this.scrollOffset -= 8;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                    return;
                }
                return;
            }
            if ((keys & 16640) != 0) {
                this.scrollOffset += 8;
                if (this.scrollOffset > this.scrollMax) {
                    this.scrollOffset = this.scrollMax;
                }
            }
        }
    }

    /**
     * Maps menuChoice to its action: 0 quits, and 1-4 open states 8, 2, 3 and 4.
     */
    private void openMenuChoice() {
        if (menuChoice == 0) {
            super.game.quit();
            return;
        }
        if (menuChoice == 1) {
            setMode(8);
            return;
        }
        if (menuChoice == 2) {
            setMode(2);
            return;
        }
        if (menuChoice == 3) {
            setMode(3);
            return;
        }
        if (menuChoice == 4) {
            setMode(4);
        }
    }

    /**
     * Clears the key mask so a key held during the switch is not read by the new state. It sets
     * that mode's soft keys and per-mode resets, stores the mode and asks for a repaint. Unknown
     * modes only change state.
     */
    public final void setMode(int mode) {
        GameScreen.keyMask = 0;
        if (mode == 1) {
            super.game.setSoftKeys(3, -1);
            if (introPending) {
                introPending = false;
            }
        } else if (mode == 2) {
            super.game.setSoftKeys(3, 4);
            cursor = 0;
        } else if (mode == 3) {
            // The scroll limit is seeded here because the real one is only known after the first
            // paint of the page.
            scrollOffset = 0;
            scrollMax = 50;
            super.game.setSoftKeys(-1, 4);
        } else if (mode == 4) {
            scrollOffset = 0;
            scrollMax = 50;
            super.game.setSoftKeys(-1, 4);
        } else if (mode == 5) {
            super.game.setSoftKeys(3, 4);
        } else if (mode == 64) {
            super.game.setSoftKeys(3, 4);
            cursor = 0;
        } else if (mode == 8) {
            super.game.setSoftKeys(3, 4);
        } else if (mode == 9) {
            super.game.setSoftKeys(11, -1);
        } else if (mode == 10) {
            super.game.setSoftKeys(-1, -1);
        } else if (mode == 11) {
            super.game.setSoftKeys(-1, 4);
        }
        this.state = mode;
        super.game.repaint();
    }
}
