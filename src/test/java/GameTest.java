import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, as the phone window starts it, and presses
 * its keys as the canvas receives them; the game's own thread advances the frames.
 */
public abstract class GameTest {
    /**
     * Negative codes as the canvas receives them; digits, '*' and '#' are pressed as their
     * characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;

    obdetix.ObdeTix midlet;
    unnamed.ObdeTix game;

    static MIDlet startMidlet(String className) {
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "ObdeTix.jad", className});
        return MIDletBridge.getCurrentMIDlet();
    }

    @Before
    public void startGame() {
        // No server answers here: the game's requests are refused at once.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Nothing listens on port 1 of this host, so connections fail at once instead of waiting
        // for a timeout.
        System.setProperty("http.proxyPort", "1");
        midlet = (obdetix.ObdeTix) startMidlet("obdetix.ObdeTix");
        game = midlet.game;
        // Every test starts from screen 26, the sound prompt.
        waitFor(() -> game.currentScreen == 26);
    }

    @After
    public void stopGame() throws InterruptedException {
        game.running = false;
        game.gameThread.join(5000);
    }

    // Ends the game's thread as a phone does that kills the suite, with no destroyApp (its
    // notifyDestroyed then finds no MIDlet), and starts the game again on the record stores it left.
    void restart() throws InterruptedException {
        game.midlet = null;
        stopGame();
        // The next lines must read the game that startApp leaves, not the stopped one.
        midlet.game = null;
        midlet.startApp();
        game = midlet.game;
        waitFor(() -> game.currentScreen != 0);
    }

    // Presses each key once the game has handled the one before, then lets a frame pass.
    void press(int... keys) {
        for (int key : keys) {
            // keyCode returns to 0 once the game has taken the key before.
            waitFor(() -> game.keyCode == 0);
            game.keys.keyPressed(key);
            // Also waits out a request the key started, so assertions see the server's answer.
            waitFor(() -> game.keyCode == 0 && !game.networkBusy);
            sleep(120);
        }
    }

    // Answers the sound prompt with the key given, waits out the logo and opens the title menu item.
    void open(int soundAnswer, int menuItem) {
        press(soundAnswer);
        // Moving the last input back 2000 ms skips the two seconds of logo.
        game.lastInputTime -= 2000;
        waitFor(() -> game.currentScreen == 2);
        for (int i = 0; i < menuItem; i++) {
            press(RIGHT);
        }
        press(SELECT);
    }

    // Deals a hand at the table and lets the hold keys through at once.
    void deal() {
        press('7');
        // Moving the deal time back lets the hold keys through, which would otherwise wait.
        game.lastDealTime -= 2000;
    }

    // Holds all five cards of the hand given and draws.
    void drawHolding(int... cards) {
        // The hand is overwritten before the draw; all five are held, so ranking sees exactly
        // these cards.
        System.arraycopy(cards, 0, game.hand, 0, 5);
        press('1', '2', '3', '4', '5', '7');
    }

    static void waitFor(BooleanSupplier condition) {
        // Ten seconds at most, then a failed assertion instead of a hung test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for the game", System.currentTimeMillis() < end);
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
