/*
 * Exercises helpers of the running game directly: settings records read and written by name, word
 * splitting, wrapped text split into pages, and multi-tap name entry at the log-in screen. The
 * text tests draw into an anonymous Graphics that only records the rows used, so no real screen is
 * needed. Settings go to a separate Rules record store rather than the game's own.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.torretia.framework.GameModel;

import unnamed.GameScreen;

public class RulesTest extends GameTest {

    @Test
    public void settingsAreReplacedOrAddedByName() throws Exception {
        game.saveSetting("Rules", "a", "1");
        // Saving a twice keeps one record. saveSettings then replaces a and appends b, and the
        // records read back as name=value text in that order.
        game.saveSetting("Rules", "a", "2");
        game.saveSettings("Rules", new String[] {"a", "b"}, new String[] {"3", "4"});
        assertArrayEquals(new String[] {"a=3", "b=4"}, GameModel.readRecords("Rules"));
        assertEquals("4", game.getSetting("Rules", "b"));
        // A name that was never saved gives the empty string, not null.
        assertEquals("", game.getSetting("Rules", "c"));
    }

    @Test
    public void wordsAreSplitOnSingleSpaces() {
        // Words are split on each single space, so two spaces leave an empty word between A and B.
        assertArrayEquals(new String[] {"A", "", "B"}, GameScreen.splitWords("A  B"));
        assertArrayEquals(new String[] {"AB"}, GameScreen.splitWords("AB"));
    }

    // Draws one page of text, 11-pixel lines on 22 pixels, and gives the rows drawn on.
    List<Integer> page(String text, int width, int page, boolean endsHere) {
        List<Integer> rows = new ArrayList<>();
        // Only the y of each drawImage is recorded, once per value, so the result counts rows
        // rather than characters.
        Graphics g = new Graphics() {
            public void drawImage(Image img, int x, int y, int anchor) {
                if (!rows.contains(y)) {
                    rows.add(y);
                }
            }
        };
        // The boolean returned says whether the text ends on the page asked for.
        assertEquals(endsHere, game.keys.drawWrappedText(g, game.fontImages, text, page, 0, 0, width, 22, 1, 0, 20));
        return rows;
    }

    @Test
    public void wrappedTextBreaksAtTheWidthAtNewLinesAndAtPageBreaks() {
        assertEquals(Arrays.asList(0), page("AAA BBB", 100, 0, true));
        // At width 30 each three-letter word takes a row. Two 11-pixel rows fill the 22 pixels, so
        // CCC goes to page 1.
        assertEquals(Arrays.asList(0, 11), page("AAA BBB CCC", 30, 0, false));
        assertEquals(Arrays.asList(0), page("AAA BBB CCC", 30, 1, true));
        // A new line breaks the row and keeps the page, whereas a carriage return ends the page.
        assertEquals(Arrays.asList(0, 11), page("A \nB", 100, 0, true));
        assertEquals(Arrays.asList(0), page("A \rB", 100, 0, false));
        assertEquals(Arrays.asList(0), page("A \rB", 100, 1, true));
    }

    @Test
    public void namesAreTypedByMultiTap() {
        open(SOFT1, 1);
        press(SELECT);
        assertEquals(18, game.currentScreen);
        // Three presses of 2 cycle to C. RIGHT ends that letter, so the next 2 starts a new one.
        press('2', '2', '2');
        assertEquals("C", game.nameEntry);
        press(RIGHT, '2', '3');
        assertEquals("CBD", game.nameEntry);
        press(LEFT);
        assertEquals("CB", game.nameEntry);
        // DOWN moves to the password and leaves the name as it was.
        press(DOWN, '5');
        assertEquals("J", game.passwordEntry);
        assertEquals("CB", game.nameEntry);
        for (int i = 0; i < 20; i++) {
            press('2' + i % 2);
        }
        assertEquals("JADADADADADADADADADE", game.passwordEntry);
        assertFalse(game.loggedIn);
    }
}
