/*
 * answer builds a connection with only its response text set and runs parseStatus, so these tests
 * check how status and messages are read without any network. A leading digit from 0 to 5 becomes
 * the status, and the fields after it, split on '|', become the messages with empty fields kept.
 * An empty or non-numeric answer gives status 6 and a connection-error message; the two cases
 * differ only in the characters before the line break.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.ServerConnection;

public class ServerConnectionTest {

    static ServerConnection answer(String response) {
        ServerConnection connection = new ServerConnection();
        connection.response = response;
        connection.parseStatus();
        return connection;
    }

    @Test
    public void statusDigitAndMessagesAreRead() {
        for (int status = 0; status <= 5; status++) {
            assertEquals(status, answer(status + "|X").status);
        }
        assertArrayEquals(new String[] {"A", "", "B"}, answer("0|A||B").messages);
        ServerConnection bare = answer("4");
        assertEquals(4, bare.status);
        assertEquals(0, bare.messages.length);
    }

    @Test
    public void emptyOrUnknownAnswerIsAConnectionError() {
        ServerConnection empty = answer("");
        assertEquals(6, empty.status);
        assertArrayEquals(new String[] {"\nCONNECTION ERROR. PLEASE TRY AGAIN."}, empty.messages);
        ServerConnection bad = answer("<html>");
        assertEquals(6, bad.status);
        assertArrayEquals(new String[] {" \nCONNECTION ERROR. PLEASE TRY AGAIN."}, bad.messages);
    }
}
