/*
 * Starts the game when the platform starts the MIDlet. A new GameState becomes the current screen,
 * and a thread of its own runs it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/* Game start: shows the game screen and runs its loop */
public class GameMIDlet extends MIDlet {
    protected void startApp() {
        GameState screen = new GameState();
        Display.getDisplay(this).setCurrent(screen);
        // The screen is a Runnable that its own thread drives, so startApp returns at once. Each
        // call builds a fresh screen and thread.
        new Thread(screen).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
