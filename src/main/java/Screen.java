public abstract class Screen {

    public GameScreen game;

    public Screen(GameScreen application) {
        this.game = application;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void update();

    public abstract void setGame(GameScreen game, boolean backing);

    public abstract void onKeyPressed(int key);
    
    public abstract void onPointerPressed(int x, int y);
}
