/**
 * Plays a sprite animation sequence stored in the shared short table data: play picks a sequence
 * and a starting frame, advance is called each tick to step frames by elapsed time, and render
 * draws every part of the current frame. A sequence begins with its frame count, followed by
 * frames laid out as duration, partCount, then partCount triples of sprite, dx, dy, which
 * updateFrame walks to set dataPos, frameDuration and partCount.
 */
public final class Animation {

    private static int stride = 3;
    private int dataPos;
    public int seqId;
    public int frameDuration;
    public int frameIndex;
    public int elapsed;
    public int frameCount;
    public int partCount;
    public boolean initialized;
    public boolean playing;
    public boolean looping;
    public boolean reversed;
    public short[] data = GameScreen.animTable;

    public Animation() {
        // Overwrite Default values
        playing = false;
        initialized = false;
    }

    /**
     * Skips frameIndex frames from the first one; with stride 3, a frame of 2 parts takes 2 * 3 +
     * 2 = 8 shorts, so frameIndex 1 gives dataPos = seqId + 9.
     */
    private void updateFrame() {
        dataPos = seqId + 1;
        for (int i = 0; i < frameIndex; i++) {
            dataPos += data[dataPos + 1] * stride + 2;
        }
        frameDuration = data[dataPos];
        partCount = data[dataPos + 1];
    }

    public final void advance(int delta) {
        if (!playing) {
            return;
        }

        // The check comes before delta is added, so a frame ends one tick after elapsed passes its
        // duration; with duration 100 and delta 40, elapsed goes 40, 80, 120, and the switch
        // happens on the next call.
        if (elapsed > frameDuration) {
            if (reversed) {
                prevFrame();
            } else {
                nextFrame();
            }
        }
        elapsed += delta;

    }

    public final void nextFrame() {
        frameIndex++;
        if (frameIndex >= frameCount) { // End Of Animation
            if (looping) {
                frameIndex = 0;
            } else {
                frameIndex = frameCount - 1;
                playing = false;
            }
        }
        elapsed = 0;
        updateFrame();
    }

    public final void prevFrame() {
        frameIndex--;
        if (frameIndex < 0) { // End Of Animation
            if (looping) {
                frameIndex = frameCount - 1;
            } else {
                frameIndex = 0;
                playing = false;
            }
        }
        elapsed = 0;
        updateFrame();
    }

    public final void play(int start, boolean forced, boolean looping) {
        if (forced || seqId != start >> 1) {
            seqId = start >> 1;
            frameCount = data[seqId];
            if (reversed) {
                frameIndex = frameCount - 1;
            } else {
                frameIndex = 0;
            }
            elapsed = 0;
        } else {
            if (frameIndex >= frameCount) {
                frameIndex = 0;
            } else if (frameIndex < 0) {
                frameIndex = frameCount - 1;
            }
        }
        initialized = true;
        playing = true;
        this.looping = looping;
        updateFrame();
    }

    public final void render(int x, int y, GameScreen screen) {
        for (int i = 0; i < partCount; i++) {
            int j = i * stride;
            screen.drawSprite(data[dataPos + 2 + j],
                    x + data[dataPos + 2 + j + 1],
                    y + data[dataPos + 2 + j + 2]);
        }
    }
}
