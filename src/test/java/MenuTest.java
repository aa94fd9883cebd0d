/*
 * Checks the title menu and the screens it opens, starting each test where GameTest.startGame
 * leaves the game, at screen 26. Most tests go through open, whose menu index chooses the screen:
 * 0 gives 15, 2 gives 32, 3 gives 4, 4 gives 3, 5 gives 6 and 6 gives 5. SELECT or SOFT2 leads
 * back to the title menu at screen 2. Settings are read back from the ObdeTix record store, and
 * one test restarts the game to show they are used again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends GameTest {

    @Test
    public void soundPromptIsAnsweredThenTheLogoShowsForTwoSeconds() {
        assertEquals(26, game.currentScreen);
        // '#' answers the sound prompt with no. Sound is then off and saved as "false", and screen
        // 17 follows.
        press('#');
        assertFalse(game.soundEnabled);
        assertEquals("false", game.getSetting("ObdeTix", "Sounds"));
        assertEquals(17, game.currentScreen);
        // After one second the game still shows screen 17; it moves to the title menu only after
        // two seconds.
        sleep(1000);
        assertEquals(17, game.currentScreen);
        waitFor(() -> game.currentScreen == 2);
    }

    @Test
    public void musicPlaysWhileSoundIsOn() {
        press(SOFT1);
        assertEquals("true", game.getSetting("ObdeTix", "Sounds"));
        Player intro = game.musicPlayer;
        assertNotNull(intro);
        assertEquals(Player.STARTED, intro.getState());
        // Backdating the last input ends the wait at once, and the title menu then starts a
        // different music player.
        game.lastInputTime -= 2000;
        waitFor(() -> game.musicPlayer != intro && game.musicPlayer != null);
        assertEquals(2, game.currentScreen);
        assertEquals(Player.STARTED, game.musicPlayer.getState());

        // OPTIONS, SOUNDS off
        press(LEFT, LEFT, LEFT, SELECT, SELECT);
        // Turning sounds off releases the player, leaving no music player.
        assertNull(game.musicPlayer);
    }

    @Test
    public void titleMenuCyclesAndOpensTheItemShown() {
        open(SOFT1, 0);
        assertEquals(15, game.currentScreen);
        press(SOFT2, SOFT1);
        assertEquals(2, game.currentScreen);
        press(LEFT);
        assertEquals("EXIT", game.menuItems[game.menuSel]);
        // LEFT from item 0 wraps to EXIT, the last item. RIGHT then wraps to item 0, and '6', '6',
        // '4' step like RIGHT, RIGHT, LEFT, ending at item 1, BANK.
        press(RIGHT, '6', '6', '4');
        assertEquals("BANK", game.menuItems[game.menuSel]);
        // Two more steps reach item 3, and SELECT opens it at screen 4, as open(SOFT1, 3) does.
        press(RIGHT, RIGHT, SELECT);
        assertEquals(4, game.currentScreen);
    }

    @Test
    public void payoutTableIsPaged() {
        open(SOFT1, 2);
        assertEquals(32, game.currentScreen);
        assertFalse(game.lastPage);
        // SOFT1 turns to the next page. Page 1 is already the last, so the payout table has two
        // pages.
        press(SOFT1);
        assertEquals(1, game.page);
        assertTrue(game.lastPage);
        press(SOFT2);
        assertEquals(0, game.page);
        press(SOFT2);
        assertEquals(2, game.currentScreen);
    }

    @Test
    public void helpShowsEachTopicPaged() {
        open(SOFT1, 3);
        assertEquals(4, game.currentScreen);
        int[] topics = {23, 24, 25};
        for (int i = 0; i < 3; i++) {
            // '1' + i is the key code of digit 1, 2 or 3, which opens topic 23, 24 or 25.
            press('1' + i);
            assertEquals(topics[i], game.currentScreen);
            int pages = 1;
            while (game.currentScreen != 4) {
                press(SOFT1);
                pages++;
            }
            // pages counts the presses plus one, and the last press returns to the topic list at
            // screen 4. Passing this check therefore takes at least two presses per topic.
            assertTrue(pages > 2);
        }
        press(SOFT2);
        assertEquals(2, game.currentScreen);
    }

    @Test
    public void optionsAreKeptInTheRecordStore() throws InterruptedException {
        open(SOFT1, 4);
        assertEquals(3, game.currentScreen);
        press(SELECT);
        // The first SELECT turns sounds off.
        assertFalse(game.soundEnabled);
        // GAME MODE and AUTO-UPDATE JACKPOT wait for a log-in
        press('2', '3');
        // '2' and '3' leave GAME MODE and AUTO-UPDATE JACKPOT off while no one is logged in.
        assertFalse(game.competeMode);
        assertFalse(game.autoUpdate);
        press(SOFT2);
        assertEquals(2, game.currentScreen);
        assertEquals("false", game.getSetting("ObdeTix", "Sounds"));
        assertEquals("false", game.getSetting("ObdeTix", "GameMode"));
        // the next start skips the sound prompt
        restart();
        assertFalse(game.soundEnabled);
        // The stored Sounds value "false" is read at start, so the game goes straight to screen
        // 17.
        assertEquals(17, game.currentScreen);
    }

    @Test
    public void aboutShowsTheVersionPaged() {
        open(SOFT1, 5);
        assertEquals(6, game.currentScreen);
        // The about text at index 23 carries the version string.
        assertTrue(game.textEntries[23].contains("VERSION 1.0.0 "));
        int pages = 1;
        while (game.currentScreen != 2) {
            press(SELECT);
            pages++;
        }
        assertTrue(pages > 2);
    }

    @Test
    public void exitAsksThenEndsTheMidlet() throws InterruptedException {
        open(SOFT1, 6);
        assertEquals(5, game.currentScreen);
        press(SOFT2);
        assertEquals(2, game.currentScreen);
        // SELECT on EXIT opens screen 5 again, and SOFT1 there confirms. The game thread then
        // ends, and the emulator no longer reports this MIDlet as current.
        press(SELECT);
        press(SOFT1);
        game.gameThread.join(5000);
        assertFalse(game.gameThread.isAlive());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
