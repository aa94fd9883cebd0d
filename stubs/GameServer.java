/*
 * Stand-in for the game's server and its ad server (g.server.example), which cannot be had here.
 * It is written from the calls that unnamed.ServerConnection makes and keeps only what they need:
 * accounts (made at a screen name's first log-in, then checked by password), session tokens, each
 * account's online balance with one open transaction, the progressive jackpot, ad addresses that
 * it serves itself as blank PNG files of the asked size, and the statistics that the game sends.
 * Every answer is "STATUS|MESSAGE|..." as ServerConnection.parseStatus reads it. The game reaches
 * it through the JVM's HTTP proxy setting, so requests arrive with the full address; each one is
 * logged. Run it with: java stubs/GameServer.java [PORT] (8080 by default).
 */

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class GameServer implements Runnable {

    static class Account {
        String name;
        String password;
        int balance;
        // the open transaction: its id, amount and kind ('W' or 'D'), or id 0 for none
        int openId;
        int openAmount;
        char openKind;
        final List<String> stats = new ArrayList<>();
    }

    // Every request line with its answer, in the order they came.
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private final ServerSocket socket;
    private final int startingBalance;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int jackpot = 0;
    private int lastTransaction = 0;

    public GameServer(int port, int startingBalance) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.startingBalance = startingBalance;
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, 10000);
        System.out.println("game server stand-in on 127.0.0.1:" + server.getPort());
        server.run();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void close() throws IOException {
        socket.close();
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                serve(client);
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.out.println("error: " + e);
                }
            }
        }
    }

    private void serve(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        if (requestLine == null) {
            return;
        }
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // the headers are not needed
        }
        String[] parts = requestLine.split(" ");
        String target = parts.length > 1 ? parts[1] : "/";
        // Through a proxy the target is the full address: keep only the path and the query.
        if (target.startsWith("http://")) {
            int slash = target.indexOf('/', 7);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int question = target.indexOf('?');
        String path = question < 0 ? target : target.substring(0, question);
        Map<String, String> query = parseQuery(question < 0 ? "" : target.substring(question + 1));

        byte[] body;
        String type = "text/plain";
        String logged;
        synchronized (this) {
            if (path.startsWith("/ad/") && path.endsWith(".png")) {
                String[] size = path.substring(4, path.length() - 4).split("x");
                body = blankPng(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
                type = "image/png";
                logged = body.length + " bytes of PNG";
            } else {
                String answer = answer(path, query);
                body = answer.getBytes(StandardCharsets.ISO_8859_1);
                logged = answer;
            }
        }
        String entry = requestLine + " -> " + logged;
        log.add(entry);
        System.out.println(entry);

        OutputStream out = client.getOutputStream();
        String head = "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        whole.write(head.getBytes(StandardCharsets.ISO_8859_1));
        whole.write(body);
        out.write(whole.toByteArray());
        out.flush();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                // The statistics keep their '|' as sent.
                values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private String answer(String path, Map<String, String> query) {
        switch (path) {
            case "/cs/l/":
                return logIn(query.get("sn"), query.get("pw"));
            case "/cs/ad/":
                return ad(number(query.get("x")), number(query.get("y")));
            default:
                break;
        }
        Account account = sessions.get(query.get("ut"));
        if (account == null) {
            return "1|PLEASE LOG-IN AGAIN.";
        }
        switch (path) {
            case "/cs/b/":
                return bank(account, query.get("ac"), query.get("am"), query.get("id"));
            case "/cs/p/":
                jackpot += Math.max(0, number(query.get("am")));
                if ("y".equals(query.get("win"))) {
                    account.balance += jackpot;
                    jackpot = 0;
                }
                return "0|" + jackpot;
            case "/cs/st/":
                account.stats.add(query.get("st"));
                return "0";
            default:
                return "1|UNKNOWN REQUEST.";
        }
    }

    private String logIn(String name, String password) {
        // A location report alone names no account.
        if (name == null || password == null || name.isEmpty()) {
            return "1|PLEASE LOG-IN.";
        }
        Account account = accounts.get(name);
        if (account == null) {
            account = new Account();
            account.name = name;
            account.password = password;
            account.balance = startingBalance;
            accounts.put(name, account);
        } else if (!account.password.equals(password)) {
            return "1|WRONG PASSWORD FOR " + name + ".";
        }
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(token, account);
        return "0|" + name + "|" + token;
    }

    private String bank(Account account, String action, String amountText, String id) {
        if ("b".equals(action)) {
            return "0|" + account.balance;
        }
        if ("w".equals(action) || "d".equals(action)) {
            if (account.openId != 0) {
                return "4|A PRIOR TRANSACTION IS STILL OPEN.";
            }
            int amount = number(amountText);
            if (amount <= 0) {
                return "1|INVALID AMOUNT.";
            }
            if ("w".equals(action) && amount > account.balance) {
                return "1|NOT ENOUGH MONEY IN THE ONLINE BANK.";
            }
            account.openId = ++lastTransaction;
            account.openAmount = amount;
            account.openKind = "w".equals(action) ? 'W' : 'D';
            return "0|" + ("w".equals(action) ? "WITHDRAW $" : "DEPOSIT $") + amount + "?|" + account.openId;
        }
        if (account.openId == 0) {
            return "1|NO OPEN TRANSACTION.";
        }
        if ("q".equals(action)) {
            return "0|" + account.openId + "|" + account.openAmount + "|" + account.openKind;
        }
        if ("x".equals(action)) {
            account.openId = 0;
            return "0|TRANSACTION CANCELLED.";
        }
        if ("c".equals(action)) {
            if (!String.valueOf(account.openId).equals(id)) {
                return "1|NO SUCH TRANSACTION.";
            }
            if (account.openKind == 'W' && account.openAmount > account.balance) {
                return "1|NOT ENOUGH MONEY IN THE ONLINE BANK.";
            }
            account.balance += account.openKind == 'W' ? -account.openAmount : account.openAmount;
            account.openId = 0;
            return "0|TRANSACTION COMPLETED.|" + account.openAmount;
        }
        return "1|UNKNOWN ACTION.";
    }

    private static String ad(int width, int height) {
        if (width <= 0 || height <= 0 || width > 1000 || height > 1000) {
            return "1|NO AD OF THAT SIZE.";
        }
        return "0|http://g.server.example/ad/" + width + "x" + height + ".png";
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // A PNG of one flat colour: 8-bit RGB rows, each behind filter byte 0.
    private static byte[] blankPng(int width, int height) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) 240;
                row[2 + x * 3] = (byte) 240;
                row[3 + x * 3] = (byte) 200;
            }
            for (int y = 0; y < height; y++) {
                deflate.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream fields = new DataOutputStream(header);
        fields.writeInt(width);
        fields.writeInt(height);
        fields.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
