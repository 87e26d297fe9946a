/*
 * Sets up and drives the game in the headless emulator for tests. restart boots it once and resets
 * it, and the key and position helpers act on the shared screen. Each helper blocks by polling
 * GameScreen.frameCount through waitFor, so steps run in order and a stalled game fails with an
 * AssertionError.
 */
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* The game as the MIDlet starts it in the headless emulator, played through its keys */
public class Phone {
    /**
     * NUM5 equals the MIDP key code of '5' (53); the negative codes are device-specific keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7, NUM5 = 53;
    public static GameState screen;

    //Start the game once, then anew before each test as a lost battle does, on the game's thread
    public static void restart() {
        // screen is set only here, so the emulator starts once per test run and later calls only
        // reset the game.
        if (screen == null) {
            Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
            waitFor(() -> {
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                // The cast below needs the current displayable to be a GameState, so this waits
                // until one is shown.
                return midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameState;
            });
            screen = (GameState) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        GameState.message = null;
        GameState.state = 0;
        // The game is reset by setting state to 0, and this blocks until the game's own thread has
        // moved it on to 2.
        waitFor(() -> GameState.state == 2);
        frames(1);
    }

    public static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds from the first check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there");
            }
            try {
                // Polls every 2 ms; an interrupt is swallowed and polling goes on.
                Thread.sleep(2);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void frames(int count) {
        // The target is fixed before waiting: at frameCount 40 with count 3, this returns once the
        // count reaches 43.
        int end = GameScreen.frameCount + count;
        waitFor(() -> GameScreen.frameCount >= end);
    }

    //Hold a key for count frames
    public static void hold(int key, int count) {
        screen.keyPressed(key);
        frames(count);
        // Two frames after the release let the game see the key come up before the next key
        // arrives.
        screen.keyReleased(key);
        frames(2);
    }

    public static void press(int key) {
        hold(key, 2);
    }

    public static void place(int column, int row) {
        GameState.player.setTilePosition(GameState.currentMap, column, row);
        // One frame lets the game process the new tile position before the test checks anything.
        frames(1);
    }
}
