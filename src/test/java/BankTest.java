/*
 * Drives the game's online bank end to end against a GameServer that each test starts on a free
 * loopback port and reaches through the JVM's HTTP proxy properties. Tests log in through the bank
 * screen and move money between the online balance, which the server keeps per account, and the
 * local balance, which the game keeps. After each step they check both sides, including
 * transactions left open when the game is restarted before they are answered. Other tests cover
 * compete-mode bets and the progressive jackpot, a hand resumed after a restart, ads taking the
 * logos' places, a picture download split across two writes, and statistics sent at a sync. The
 * helpers logIn, type, transfer and toTable are built on GameTest's press, which waits for each
 * key to be handled before the next.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BankTest extends GameTest {

    GameServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back by getPort. 10000 is the balance each
        // account gets at its first log-in, so checkBalance sees 10000 and a confirmed withdrawal
        // of 500 leaves 9500.
        server = new GameServer(0, 10000);
        // run keeps accepting until the socket is closed, so it needs its own thread while the
        // test thread presses keys.
        new Thread(server).start();
        // JUnit runs GameTest.startGame before this method; that method points the proxy at port 1
        // and waits for the first screen. Setting the proxy again here sends every later request
        // of the game to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        // Closing the socket makes the accept blocked in run throw; run then sees the socket
        // closed and ends its loop without printing an error. JUnit runs GameTest.stopGame after
        // this.
        server.close();
    }

    // Opens the bank from the sound prompt and logs in as A with password D.
    void logIn() {
        open(SOFT1, 1);
        // One press of 2 gives A and one press of 3 gives D by multi-tap, with DOWN moving from
        // the name to the password. Because A is new to the server it is created with password D,
        // and later log-ins as A must give D again.
        press(SELECT, '2', DOWN, '3', SELECT, SOFT2);
        assertTrue(game.loggedIn);
        assertEquals(19, game.currentScreen);
    }

    void type(int amount) {
        // Amounts are typed one key per decimal digit, so 500 presses '5', '0', '0'.
        for (char digit : String.valueOf(amount).toCharArray()) {
            press(digit);
        }
    }

    // Withdraws (bank key 3) or deposits (key 4) an amount and answers the confirmation.
    void transfer(char key, int amount, int answer) {
        press(key);
        type(amount);
        // SOFT1 confirms the question the server sent back and SOFT2 declines it, as
        // withdrawalIsConfirmedOrCancelled shows: the first moves 500 and the second ends with
        // TRANSACTION CANCELLED.
        press(SELECT, answer);
    }

    // From the bank to the table, through the title menu.
    void toTable() {
        // From the bank, SOFT2 returns to the title menu and LEFT steps from the bank item (index
        // 1 in open) to item 0, the table that open(SOFT1, 0) also reaches.
        press(SOFT2, LEFT, SELECT);
        assertEquals(15, game.currentScreen);
    }

    @Test
    public void logInIsCheckedByTheServerAndLogOutReturnsToPractice() {
        open(SOFT1, 1);
        assertEquals(19, game.currentScreen);
        assertFalse(game.loggedIn);
        // Nothing has been typed yet, so these keys reach the name entry at screen 18 without
        // logging in.
        press(SELECT, SELECT);
        assertEquals(18, game.currentScreen);
        press('2', DOWN, '3', SELECT);
        assertEquals(27, game.currentScreen);
        // A log-in made here rather than through logIn ends at screen 27 and turns compete mode on
        // along with the log-in.
        assertTrue(game.loggedIn && game.competeMode);
        // The screen name comes back from the server's "0|A|token" answer.
        assertEquals("A", game.screenName);

        // These keys log out, which clears both flags and empties the stored session token.
        press(SOFT2, SELECT);
        assertFalse(game.loggedIn || game.competeMode);
        assertEquals("", game.session.userToken);
        // The password typed now differs from D, so the server refuses with status 1. The game
        // shows the server's message after a line break and stays logged out.
        press(SOFT2, SELECT, LEFT, '4', SELECT);
        assertEquals(27, game.currentScreen);
        assertEquals("\nWRONG PASSWORD FOR A.", game.message);
        assertFalse(game.loggedIn);
    }

    @Test
    public void logOutAfterARestartInCompeteModeGivesThePracticeBank() throws InterruptedException {
        logIn();
        // restart keeps the record stores, so the game comes back still in compete mode and logged
        // in.
        restart();
        open(SOFT1, 1);
        // Pressing 1 at the bank logs out. The local balance then shows 2000, the practice bank,
        // not the 0 held while logged in.
        press('1');
        assertFalse(game.loggedIn || game.competeMode);
        assertEquals(2000, game.bankBalance);
    }

    @Test
    public void checkBalanceShowsTheOnlineAndLocalBank() {
        logIn();
        press('2');
        assertEquals(22, game.currentScreen);
        // onlineBank is the server's balance for A, the starting 10000, and nothing has been
        // withdrawn to the local bank yet.
        assertEquals(10000, game.onlineBank);
        assertEquals(0, game.bankBalance);
        press(SOFT2);
        assertEquals(19, game.currentScreen);
    }

    @Test
    public void withdrawalIsConfirmedOrCancelled() throws InterruptedException {
        logIn();
        // The local balance goes from 0 to 500 and the online balance from 10000 to 9500.
        transfer('3', 500, SOFT1);
        assertEquals(500, game.bankBalance);
        assertEquals(9500, server.account("A").balance);
        press(SOFT2);
        transfer('3', 100, SOFT2);
        assertEquals(" \n \nTRANSACTION CANCELLED!", game.message);
        // the declined one is cancelled on the server too
        assertEquals(0, server.account("A").openId);
        // This starts a withdrawal of 100 and submits it, but gives no answer, so the server keeps
        // it open.
        press(SOFT2, '3', '1', '0', '0', SELECT);
        // ended before it was confirmed, it is still open on the server and is cancelled first
        restart();
        open(SOFT1, 1);
        transfer('3', 200, SOFT2);
        assertEquals(" \n \nTRANSACTION CANCELLED!", game.message);
        assertEquals(0, server.account("A").openId);
        // The open 100 was cancelled, not committed, so the local balance is still the 500 from
        // the first withdrawal.
        assertEquals(500, game.bankBalance);
        press(SOFT2);
        transfer('3', 200, SOFT1);
        // 500 + 200 locally and 10000 − 500 − 200 = 9300 online.
        assertEquals(700, game.bankBalance);
        assertEquals(9300, server.account("A").balance);
    }

    @Test
    public void depositMovesLocalMoneyOnline() {
        logIn();
        transfer('3', 500, SOFT1);
        press(SOFT2);
        // Local: 500 − 200 = 300. Online: 9500 + 200 = 9700.
        transfer('4', 200, SOFT1);
        assertEquals(300, game.bankBalance);
        // The local balance is also written as text to the ObdeTix record store under LocalBank,
        // where it outlives a restart.
        assertEquals("300", game.getSetting("ObdeTix", "LocalBank"));
        assertEquals(9700, server.account("A").balance);
    }

    @Test
    public void anOpenTransactionIsCommittedWithItsOwnKind() throws InterruptedException {
        logIn();
        transfer('3', 500, SOFT1);
        // This deposit of 100 is submitted but not answered; screen 28 is where the game waits for
        // the answer.
        press(SOFT2, '4', '1', '0', '0', SELECT);
        assertEquals(28, game.currentScreen);
        // ended before the deposit was confirmed, it is still open on the server
        restart();
        open(SOFT1, 1);
        assertEquals(19, game.currentScreen);
        // The numbers show that the confirmation given here committed the open deposit of 100, not
        // a new withdrawal of 300: locally 500 − 100 = 400, online 9500 + 100 = 9600.
        transfer('3', 300, SOFT1);
        assertEquals(400, game.bankBalance);
        assertEquals(9600, server.account("A").balance);
    }

    @Test
    public void competeBetsFeedTheJackpotAndAskToUpdateIt() {
        logIn();
        transfer('3', 1000, SOFT1);
        // OPTIONS: AUTO-UPDATE JACKPOT on
        press(SOFT2, SOFT2, RIGHT, RIGHT, RIGHT, SELECT, '3', SOFT2);
        assertTrue(game.autoUpdate);
        press(LEFT, LEFT, LEFT, LEFT, SELECT);
        // Each pass deals with '7' and draws with a second '7'. Ten hands at the default bet leave
        // 10 in the pool, one per hand.
        for (int i = 0; i < 10; i++) {
            deal();
            press('7');
        }
        assertEquals(10, game.progressivePool);
        // Backdating the last deal by 6 seconds lets the game's timed check pass at once, which
        // brings up screen 30 asking to update the jackpot.
        game.lastDealTime -= 6000;
        waitFor(() -> game.currentScreen == 30);
        // Accepting sends the pool to the server, which adds it to its jackpot and answers with
        // the new total. The local pool is then 0 and the jackpot 10.
        press(SOFT1);
        assertEquals(15, game.currentScreen);
        assertEquals(0, game.progressivePool);
        assertEquals(10, game.progressiveJackpot);
    }

    @Test
    public void competeHandIsResumedAfterTheGameWasEnded() throws InterruptedException {
        logIn();
        transfer('3', 500, SOFT1);
        press(SOFT2);
        toTable();
        deal();
        int[] hand = game.hand.clone();
        // The deal took the first five cards of the deck, so the five after them are the ones a
        // full draw must bring in.
        int[] next = Arrays.copyOfRange(game.deck, 5, 10);
        restart();
        assertTrue(game.loggedIn && game.competeMode);
        // Because a hand was left undrawn, opening the table first shows screen 29; SOFT1 there
        // resumes the hand in sub-state 1 with the same cards.
        open(SOFT1, 0);
        assertEquals(29, game.currentScreen);
        press(SOFT1);
        assertEquals(15, game.currentScreen);
        assertEquals(1, game.subState);
        assertArrayEquals(hand, game.hand);
        // DOWN, SELECT draws all five: the cards that were next in the deck
        press(DOWN, SELECT);
        assertArrayEquals(next, game.hand);
        // After the draw the stored Continue setting is "false", so a later restart has no hand to
        // resume.
        assertEquals("false", game.getSetting("ObdeTix", "Continue"));
        // These keys leave the table and come back to it, and the table is then in sub-state 0,
        // with no hand pending.
        press(SOFT2, SOFT1, SELECT);
        assertEquals(15, game.currentScreen);
        assertEquals(0, game.subState);
    }

    @Test
    public void royalFlushClaimsTheJackpot() {
        logIn();
        transfer('3', 500, SOFT1);
        press(SOFT2);
        toTable();
        deal();
        // By TableTest's card rule, cards 9 to 12 and 0 are the 10, jack, queen, king and ace of
        // suit 0: a royal flush, rank 8.
        drawHolding(9, 10, 11, 12, 0);
        assertEquals(8, game.handRank);
        // 500 withdrawn, less the bet of 50, plus 250 times 50 for the royal flush: 12950.
        assertEquals(450 + 250 * 50, game.bankBalance);
        game.lastDealTime -= 6000;
        waitFor(() -> game.currentScreen == 33);
        press(SOFT1);
        // The server's jackpot is 1, this hand's share of the pool. The win claims it, so A's
        // online balance is 9500 + 1 and the jackpot is 0.
        assertEquals(9501, server.account("A").balance);
        assertEquals(0, game.progressiveJackpot);
        assertEquals(0, game.handRank);
    }

    @Test
    public void competeModeRefusesBetsAndDealsTheBankCannotPay() {
        logIn();
        transfer('3', 120, SOFT1);
        press(SOFT2);
        toTable();
        // With 120 in the bank, '9' opens the bet choice and '3' asks for the top bet, 200 (see
        // TableTest). That bet is refused, so the choice stays open at level 0.
        press('9', '3');
        assertEquals(2, game.subState);
        assertEquals(0, game.betLevel);
        // '2' picks level 1, 100, which 120 can cover.
        press('2');
        assertEquals(1, game.betLevel);
        deal();
        // Cards 1, 16, 35, 45 and 11 are five different ranks in mixed suits, so the draw pays
        // nothing and 120 − 100 = 20 remains.
        drawHolding(1, 16, 35, 45, 11);
        assertEquals(20, game.bankBalance);
        // With 20 left, below every bet level but the first, '9' does not open the bet choice.
        press('9');
        assertEquals(0, game.subState);
        // Backdating the last message lets the refusal below replace the dealer's bubble without
        // waiting.
        game.lastMessageTime -= 6000;
        // Another deal at 100 is refused because only 20 is left, and the balance is unchanged.
        press('7');
        assertEquals(0, game.subState);
        assertEquals("NOT ENOUGH FUNDS!!", game.dealerMessages[0]);
        assertEquals(20, game.bankBalance);
    }

    @Test
    public void amountsAreLimitedToSixDigitsAndToTheBank() {
        logIn();
        // '3' opens a withdrawal. The '0' typed first does not stay in the text, and the seventh
        // digit of 1234567 is dropped, so six digits remain.
        press('3', '0');
        type(1234567);
        assertEquals("123456", unnamed.ObdeTix.typedText);
        // LEFT deletes the last digit typed.
        press(LEFT);
        assertEquals("12345", unnamed.ObdeTix.typedText);
        // 12345 is more than the 10000 online, so the amount is refused before any transaction is
        // opened.
        press(SELECT);
        assertEquals("\nMONEY SHOULD \nBE LESS THAN OR \nEQUAL TO THE ONLINE BANK.", game.message);
        press(SOFT2);
        // The local balance is still 0, so a deposit of 100 is refused with the local-bank
        // message.
        transfer('4', 100, SOFT1);
        assertEquals("\nMONEY SHOULD \nBE LESS THAN OR \nEQUAL TO THE \nLOCAL BANK.", game.message);
    }

    @Test
    public void adsTakeTheLogosPlacesAfterFiveViewsAndASync() throws Exception {
        logIn();
        // Each pass opens the balance screen and goes back, so these four views and the one at the
        // end make five.
        for (int i = 0; i < 4; i++) {
            press('2', SOFT2);
        }
        // These keys leave for the title menu and go to the table and back three times. RIGHT,
        // SELECT and '2' then open the bank and its balance screen again, which is the sync.
        press(SOFT2, LEFT);
        for (int i = 0; i < 3; i++) {
            press(SELECT, SOFT2, SOFT1);
        }
        press(RIGHT, SELECT, '2');
        assertNotNull(game.bankAd);
        // The bank ad is sized to the menu logo and the in-game ad to the table logo, so each
        // takes a logo's place.
        assertEquals(game.menuLogoWidth, game.bankAd.getWidth());
        assertEquals(game.menuLogoHeight, game.bankAd.getHeight());
        assertNotNull(game.inGameAd);
        assertEquals(game.logoWidth, game.inGameAd.getWidth());
        assertEquals(game.logoHeight, game.inGameAd.getHeight());
        RecordStore ads = RecordStore.openRecordStore("AdsRecord", false);
        // The ad pictures are kept in the AdsRecord store, which holds two records after the sync.
        assertEquals(2, ads.getNumRecords());
        ads.closeRecordStore();
    }

    // An ad picture, sent in two parts a moment apart, with its length given or not.
    void assertDownloaded(boolean withLength) throws Exception {
        // The expected bytes are the logo.png test resource, whose width the download must give as
        // 120.
        byte[] png = BankTest.class.getResourceAsStream("/logo.png").readAllBytes();
        // A backlog of one is enough because only one request is made. Pointing the proxy here
        // replaces the GameServer set by startServer for this download.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // The request is read up to the blank line that ends its headers, and then the
                    // answer is sent.
                    while (!in.readLine().isEmpty()) {
                        // the request's headers
                    }
                    OutputStream out = client.getOutputStream();
                    // With HTTP/1.0 and no Content-Length, the body ends only when the socket
                    // closes, so the reader must read to the end of the stream.
                    out.write(("HTTP/1.0 200 OK\r\n" + (withLength ? "Content-Length: " + png.length + "\r\n" : "") + "\r\n").getBytes());
                    // The first 20 bytes are flushed and the rest follow after 200 ms, so a single
                    // read cannot return the whole picture.
                    out.write(png, 0, 20);
                    out.flush();
                    Thread.sleep(200);
                    out.write(png, 20, png.length - 20);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            unnamed.ServerConnection connection = new unnamed.ServerConnection();
            Image image = connection.downloadImage("http://g.server.example/ad.png");
            assertEquals(120, image.getWidth());
            // what saveAdImage keeps of it
            assertArrayEquals(png, Arrays.copyOf(connection.imageData, connection.contentLength));
        }
    }

    @Test
    public void adPictureIsReadWholeWithOrWithoutItsLength() throws Exception {
        // Both ways of ending the body are checked: by the stated length and by the connection
        // closing.
        assertDownloaded(true);
        assertDownloaded(false);
    }

    @Test
    public void statisticsAreSentAtABankSyncThenReset() {
        logIn();
        transfer('3', 500, SOFT1);
        press(SOFT2);
        toTable();
        // Two hands at the default bet of 50 give 2 hands and 100 bet, the middle fields of the
        // statistics line.
        for (int i = 0; i < 2; i++) {
            deal();
            press('7');
        }
        String sent = "0|2|100|" + game.moneyWon;
        // Leaving the table and opening the bank's balance screen makes the sync that sends the
        // statistics.
        press(SOFT2, SOFT1, RIGHT, SELECT, '2');
        List<String> stats = server.account("A").stats;
        // The server stores the st value URL-decoded, with its '|' kept, as the last entry of A's
        // stats.
        assertEquals(sent, stats.get(stats.size() - 1));
        assertEquals(0, game.handsPlayed);
        // After sending, the hand count is reset both in memory and in the NoOfHands record.
        assertEquals("0", game.getSetting("ObdeTix", "NoOfHands"));
    }
}
