/*
 * Plays practice mode at the table, reached with open(SOFT1, 0), with no server answering. The
 * bank starts at 2000 and each deal at the default bet of 50 leaves 1950. Hands are set by writing
 * card numbers into game.hand before the draw, using card's suit * 13 + rank rule. The tests cover
 * a deal, hold, draw and payout; bet choice; leaving mid-hand; a pause and resume; and the payout
 * of every hand rank.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TableTest extends GameTest {

    // A card is suit * 13 + rank, rank 0 being the ace.
    static int card(int suit, int rank) {
        return suit * 13 + rank;
    }

    @Test
    public void handIsDealtHeldDrawnRankedAndPaid() {
        open(SOFT1, 0);
        assertEquals(0, game.subState);
        deal();
        assertEquals(1, game.subState);
        assertEquals(1950, game.bankBalance);
        int[] dealt = game.hand.clone();
        // The five dealt cards are all different.
        assertEquals(5, java.util.Arrays.stream(dealt).distinct().count());

        // a pair of aces held: jacks or better at least
        game.hand[0] = card(0, 0);
        game.hand[1] = card(1, 0);
        // '1' and '2' hold the first two cards and '7' draws the other three.
        press('1', '2', '7');
        assertEquals(0, game.subState);
        assertEquals(card(0, 0), game.hand[0]);
        assertEquals(card(1, 0), game.hand[1]);
        // The deal used deck[0] to deck[4], so the three cards drawn come from deck[5], deck[6]
        // and deck[7].
        for (int i = 2; i < 5; i++) {
            assertEquals(game.deck[3 + i], game.hand[i]);
        }
        // The payout is the rank's multiplier times the bet of 50.
        int payout = unnamed.ObdeTix.payoutMultiplier(game.handRank) * 50;
        assertTrue(game.handRank >= 0);
        assertEquals(1950 + payout, game.bankBalance);
        assertTrue(game.winMask[0] && game.winMask[1]);

        // the dealer's bubble names the hand, then the win
        game.lastDealTime -= 2100;
        // Backdating the deal time moves the bubble on: first to the hand's name, then to the
        // amount won.
        waitFor(() -> game.dealerMessages[0].equals(game.handName(game.handRank) + "!"));
        game.lastDealTime -= 2000;
        waitFor(() -> game.dealerMessages[0].equals("YOU GOT $" + payout + "!"));
    }

    @Test
    public void betIsChosenFromThreeAmounts() {
        open(SOFT1, 0);
        press('9');
        assertEquals(2, game.subState);
        // DOWN and SELECT pick level 1 from the list. In the next line, '9' then '3' picks level 2
        // directly.
        press(DOWN, SELECT);
        assertEquals(1, game.betLevel);
        assertEquals(0, game.subState);
        press('9', '3');
        assertEquals(2, game.betLevel);
        deal();
        // Level 2 costs 200 per deal: 2000 − 200 = 1800.
        assertEquals(1800, game.bankBalance);
    }

    @Test
    public void leavingTheTableDuringAHandAsksFirst() {
        open(SOFT1, 0);
        deal();
        // SOFT2 in the middle of a hand asks first, in sub-state 5, with the draw still pending.
        press(SOFT2);
        assertEquals(5, game.subState);
        assertTrue(game.awaitingDraw);
        press('#');
        assertEquals(1, game.subState);
        // '#' asks again and '*' answers yes. The game goes to the title menu and drops the hand,
        // and the bet of 50 is not returned.
        press('#', '*');
        assertEquals(2, game.currentScreen);
        assertFalse(game.awaitingDraw);
        assertEquals(1950, game.bankBalance);
    }

    @Test
    public void handHiddenByThePhoneIsResumed() {
        open(SOFT1, 0);
        deal();
        int[] hand = game.hand.clone();
        // the phone window pauses the suite when it is minimized
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        // A pause during a hand brings up screen 29. SOFT1 there resumes the same hand, while
        // SOFT2 goes to the title menu.
        waitFor(() -> game.currentScreen == 29);
        press(SOFT1);
        assertEquals(15, game.currentScreen);
        assertEquals(1, game.subState);
        assertArrayEquals(hand, game.hand);

        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        waitFor(() -> game.currentScreen == 29);
        press(SOFT2);
        assertEquals(2, game.currentScreen);
    }

    @Test
    public void everyHandRankPaysItsMultipleOfTheBet() {
        open(SOFT1, 0);
        int[][] hands = {
            {card(0, 9), card(0, 10), card(0, 11), card(0, 12), card(0, 0)},
            {card(1, 4), card(1, 5), card(1, 6), card(1, 7), card(1, 8)},
            {card(0, 7), card(1, 7), card(2, 7), card(3, 7), card(0, 2)},
            {card(0, 3), card(1, 3), card(2, 3), card(3, 8), card(0, 8)},
            {card(2, 1), card(2, 4), card(2, 6), card(2, 9), card(2, 11)},
            {card(0, 9), card(1, 10), card(2, 11), card(3, 12), card(0, 0)},
            {card(0, 0), card(1, 1), card(2, 2), card(3, 3), card(0, 4)},
            {card(0, 5), card(1, 5), card(2, 5), card(3, 1), card(0, 9)},
            {card(0, 5), card(1, 5), card(2, 9), card(3, 9), card(0, 12)},
            {card(0, 11), card(1, 11), card(2, 2), card(3, 6), card(0, 8)},
            {card(0, 3), card(1, 3), card(2, 9), card(3, 6), card(0, 8)},
            {card(0, 1), card(1, 3), card(2, 9), card(3, 6), card(0, 11)},
        };
        // Two hands have rank 3: 10 to ace and ace to 5. A pair of fours (rank 3 is the four)
        // gives −10 and five unmatched cards give −1, and neither pays. The queens, card rank 11,
        // give rank 0 and pay even money: 1 × 50.
        int[] ranks = {8, 7, 6, 5, 4, 3, 3, 2, 1, 0, -10, -1};
        int[] multiples = {250, 50, 25, 9, 6, 4, 4, 3, 2, 1, 0, 0};
        for (int i = 0; i < hands.length; i++) {
            deal();
            int before = game.bankBalance;
            drawHolding(hands[i]);
            assertEquals("hand " + i, ranks[i], game.handRank);
            assertEquals("hand " + i, before + multiples[i] * 50, game.bankBalance);
        }
        assertEquals("ONE PAIR", game.handName(-10));
        assertEquals("HIGH CARD", game.handName(-1));
    }
}
