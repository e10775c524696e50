import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class sMidlet extends MIDlet {

    public GameScreen game;
    public SplashScreen canvas = null;

    public sMidlet() {
        canvas = new SplashScreen(this);
    }

    public final void startApp() throws MIDletStateChangeException {
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas); // Set current display screen
            try {
                // The logo animation runs in the thread that SplashScreen.showNotify starts.
                if (game == null) {
                    game = GameScreen.getInstance(this);
                }
            } catch (Error e) {
                /*
                 * If there is any problem notify that midlet is destroyed
                 */
                this.notifyDestroyed();
            }
        }
    }

    // Switch from canvas to game screen
    public final void switchToGame() {
        canvas = null;
        if (game == null) {
            game = GameScreen.getInstance(this);
        }
        Display.getDisplay(this).setCurrent(game); //Set current display screen
        
    }

    // Pause
    public final synchronized void pauseApp() {
        GameScreen.paused = true;
        GameScreen.pauseMenuPending = false;
    }

    // Destroy MIDlet
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        game = null;
    }
}
