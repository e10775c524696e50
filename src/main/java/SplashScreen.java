import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows an animated logo made of filled rectangles that fade in from white, then hands control to
 * the midlet. A thread started by showNotify repaints a screen region and waits 20 ms per step.
 * Each paint call advances frame, which sets the fade of four rectangle groups, until frame
 * reaches 100 or a key forces it there; run then calls switchToGame.
 */
public final class SplashScreen extends Canvas implements Runnable {

    private int frame;
    private int width;
    private int height;
    private int startX;
    private int startY;
    /**
     * Each row is x, y, width, height relative to startX, startY; the counts passed to drawRects
     * match the row counts of these tables.
     */
    private byte[][] rectsOne = // color:808080
            {{1, 13, 12, 2}, {11, 12, 1, 1}, {11, 0, 3, 14}, {16, 2, 3, 13}, {17, 1, 3, 2},
            {18, 0, 13, 2},
            {29, 1, 3, 2}, {19, 7, 11, 2}, {30, 2, 3, 13}, {35, 1, 3, 14}, {36, 0, 3, 1},
            {38, 1, 2, 1}, {38, 2, 3, 3}, {39, 5, 3, 3}, {40, 8, 3, 2}, {41, 10, 5, 3},
            {42, 13, 3, 2}, {44, 8, 3, 2}, {45, 5, 3, 3}, {46, 2, 3, 3}, {47, 1, 2, 1},
            {48, 0, 3, 1}, {49, 1, 3, 14}, {54, 0, 3, 15}, {57, 0, 9, 2}, {64, 1, 3, 2},
            {65, 2, 3, 2}, {57, 13, 11, 2}, {65, 12, 1, 1}, {66, 3, 3, 11}, {71, 2, 3, 13},
            {72, 1, 3, 2}, {73, 0, 13, 2}, {84, 1, 3, 2}, {85, 2, 3, 13}, {74, 7, 11, 2},
            {90, 0, 17, 2}, {97, 2, 3, 13}, {108, 2, 1, 4}, {109, 1, 1, 1}, {109, 6, 1, 1},
            {110, 0, 3, 1}, {110, 2, 1, 4}, {110, 7, 3, 1}, {111, 2, 1, 1}, {111, 4, 1, 1},
            {112, 3, 1, 1}, {112, 5, 1, 1}, {113, 1, 1, 1}, {113, 6, 1, 1}, {114, 2, 1, 4},
            {70, 18, 5, 1}, {70, 19, 1, 2}, {72, 19, 1, 2}, {74, 19, 1, 2}, {76, 19, 1, 1},
            {77, 18, 4, 1}, {77, 20, 4, 1}, {81, 19, 1, 1}, {83, 16, 1, 5}, {84, 18, 4, 1},
            {84, 20, 4, 1}, {88, 19, 1, 1}, {90, 16, 1, 1}, {90, 18, 1, 3}, {92, 16, 1, 5},
            {93, 20, 1, 1}, {96, 18, 1, 2}, {97, 20, 3, 1}, {99, 18, 1, 1}, {97, 17, 2, 3}
        };
    private byte[][] rectsTwo = // color:2e0276
            {{4, 28, 1, 2}, {5, 26, 1, 6}, {6, 25, 7, 8}, {8, 24, 2, 1}, {13, 26, 1, 6},
        {14, 28, 1, 2},
        {7, 33, 5, 1}
        };
    private byte[][] rectsThree = // color:7558a5
            {{1, 16, 1, 6}, {2, 15, 1, 8}, {3, 14, 9, 9}, {4, 13, 7, 1}, {6, 12, 3, 1},
        {12, 15, 1, 8},
        {13, 16, 1, 6}, {3, 23, 4, 1}, {4, 24, 1, 1}, {11, 23, 1, 1}
        };
    private byte[][] rectsFour = // color:c0b0e0
            {{5, 7, 1, 4}, {6, 5, 1, 5}, {7, 4, 1, 6}, {8, 3, 1, 7}, {9, 2, 1, 9}, {10, 1, 1, 10},
        {11, 1, 2, 11},
        {13, 0, 1, 13}, {14, 0, 1, 14}, {15, 0, 1, 16}, {16, 1, 2, 17}, {18, 2, 2, 15},
        {20, 3, 1, 13}, {21, 4, 1, 11}, {22, 6, 1, 7}
        };
    private sMidlet midlet;
    private Thread animThread;

    public SplashScreen(sMidlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.frame = 0;
        this.height = getHeight();
        this.width = getWidth();
        // Centres the 116-pixel-wide text horizontally; its top sits at mid-height, and the moving
        // groups are drawn 35 pixels above it.
        this.startX = (this.width / 2) - (116 / 2); // Starting point for x
        this.startY = (this.height / 2); // Starting point for y at screen center
    }

    /**
     * Any key sets frame to 100, which ends the loop in run and stops paint from drawing, so the
     * switch to the game follows.
     */
    public final void keyPressed(int keyCode) {
        /*
         * stop logo and call menu here:
         */
        frame = 100;
    }

    public final void paint(Graphics g) {
        if (frame < 100) {
            int sX = g.getClipX();
            int sY = g.getClipY();
            int sW = g.getClipWidth();
            int sH = g.getClipHeight();
            int[] fade = new int[4];

            g.setColor(255, 255, 255);  // white BG color
            g.fillRect(sX, sY, sW, sH); // fill BG

            // Each group ramps its fade from 0 to 10 over ten frames, starting at frames 15, 45,
            // 60 and 75; frame 20 gives fade[0] = 5.
            if (frame < 15) {
                fade[0] = 0;
            } else if (frame >= 15 && frame <= 25) {
                fade[0] = frame - 15;
            } else {
                fade[0] = 10;
            }

            if (frame < 45) {
                fade[1] = 0;
            } else if (frame >= 45 && frame <= 55) {
                fade[1] = frame - 45;
            } else {
                fade[1] = 10;
            }

            if (frame < 60) {
                fade[2] = 0;
            } else if (frame >= 60 && frame <= 70) {
                fade[2] = frame - 60;
            } else {
                fade[2] = 10;
            }

            if (frame < 75) {
                fade[3] = 0;
            } else if (frame >= 75 && frame <= 85) {
                fade[3] = frame - 75;
            } else {
                fade[3] = 10;
            }

            // The clip origin shows which region run asked for: a repaint of the upper region
            // skips the text group, a repaint of the text region skips the three upper groups, and
            // a clip starting elsewhere draws all four.
            if (sX != startX + 40) {
                drawRects(g, rectsOne, 71, 128, 128, 128, fade[0], 0);
            }

            if (sX != startX) {
                drawRects(g, rectsTwo, 7, 46, 2, 118, fade[1], 1);
                drawRects(g, rectsThree, 10, 117, 88, 165, fade[2], 1);
                drawRects(g, rectsFour, 15, 192, 176, 224, fade[3], 1);
            }
        }
        // frame counts every paint, partial or full, so it drives both the fades and the end of
        // the loop in run.
        frame++;
    }

    private void drawRects(Graphics g, byte[][] rect, int count, int colR, int colG, int colB, int fade, int moving) {
        // Blends from white toward the given colour: fade 0 gives white, fade 10 gives the colour
        // itself, and fade 5 with red 128 gives 5 * 127 / 10 + 128 = 191.
        g.setColor((10 - fade) * (255 - colR) / 10 + colR,
                (10 - fade) * (255 - colG) / 10 + colG,
                (10 - fade) * (255 - colB) / 10 + colB);
        for (int i = 0; i < count; i++) {
            // moving 1 shifts a group 40 pixels right and 35 up, into the region that run repaints
            // from frame 26.
            g.fillRect(startX + rect[i][0] + 40 * moving, startY + rect[i][1] - 35 * moving, rect[i][2], rect[i][3]);
        }
    }

    public final void showNotify() {
        // No serviceRepaints here: MicroEmulator calls showNotify before the canvas is current,
        // and serviceRepaints then throws on its event thread. run() serves the repaint.
        repaint();

        animThread = new Thread(this);
        animThread.start();
    }

    public final void hideNotify() {
        animThread = null;
    }

    public final void run() {
        while (frame < 100) {
            // hideNotify drops animThread and a later showNotify starts another, so a thread
            // that is no longer animThread leaves the animation and the switch to that one.
            if (animThread != Thread.currentThread()) {
                return;
            }
            // The text group finishes fading at frame 25, so from frame 26 only the 24 by 35
            // region above it is repainted.
            if (frame < 26) {
                repaint(startX, startY, 116, 21); // repaint first part
            } else {
                repaint(startX + 40, startY - 35, 24, 35);// repaint second part
            }
            serviceRepaints();
            try {
                Thread.sleep(20); // wait ~20ms
            } catch (InterruptedException ex) {
                // An interrupt also ends the loop, and the code below still repaints and switches
                // to the game.
                break;
            }
        }
        repaint();
        serviceRepaints();

        midlet.switchToGame();
    }
}
