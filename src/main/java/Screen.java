/**
 * Abstract base for screens run inside GameScreen, keeping the host in game and leaving lifecycle,
 * per-tick updates, key handling and painting to subclasses.
 */
public abstract class Screen {

    public GameScreen game;

    public Screen(GameScreen application) {
        this.game = application;
    }

    public abstract void start();

    public abstract void pause();

    public abstract void dispose();

    public abstract void paint(GameScreen game, boolean fullRedraw);

    public abstract void tick(int delta);
    
    public abstract void handleKeys(int keys, int softKey);
}
