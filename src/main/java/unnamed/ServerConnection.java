package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

public final class ServerConnection {
    public String userToken;
    public String response;
    public String[] messages;

    private int posX;
    private int posY;

    public byte status;

    public int contentLength;
    public byte[] imageData;

    public ServerConnection() {
        userToken = "";
        response = "";
        messages = new String[0];
        status = 0;
        contentLength = 0;
    }

    // generates an HTTP request at the specified URL
    private final void request(String url) throws IOException {
        StreamConnection httpConn = null;
        InputStream is = null;
        StringBuffer sb = new StringBuffer();

        int ch = 0;

        try {
            httpConn = (StreamConnection) Connector.open(url);
            is = httpConn.openInputStream();
            while((ch = is.read()) != -1) {
                // Each byte becomes one char, so a multi-byte character in the body arrives as
                // several chars.
                sb.append((char) ch);
            }
            response = sb.toString();
        } catch(Exception e) {
            // Any failure to open or read leaves "-1", which parseStatus maps to status 6. Only a
            // failing close can throw out of this method.
            response = "-1";
        } finally {
            if(is != null) {
                is.close();
            }

            if(httpConn != null) {
                httpConn.close();
            }
        }
    }

    // percent-encodes a value for use in a query string
    private static String encode(String value) {
        // A null value becomes the text "null", as string concatenation would produce.
        if (value == null) {
            return "null";
        }
        String hex = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == '-' || ch == '_' || ch == '.' || ch == '~' || ch >= 128) {
                sb.append(ch);
            } else {
                sb.append('%');
                sb.append(hex.charAt(ch >> 4));
                sb.append(hex.charAt(ch & 15));
            }
        }
        return sb.toString();
    }

    // loads an image from a URL
    public final Image downloadImage(String url) throws IOException {
        ContentConnection connection = (ContentConnection) Connector.open(url);
        InputStream is = null;
        ByteArrayOutputStream boutput = null;
        Image img = null;
        
        try {
            is = connection.openInputStream();
            // getLength returns -1 when the server sends no length, and that case reads to the end
            // of the stream instead.
            int size = (int) connection.getLength();
            if(size != -1) {
                // if the length is known
                imageData = new byte[size];
                contentLength = size;
                // readFully waits for exactly size bytes and throws EOFException if the stream
                // ends first.
                new DataInputStream(is).readFully(imageData);
            } else {
                boutput = new ByteArrayOutputStream();
                // read until the end of the stream
                int ch;
                while((ch = is.read()) != -1) {
                    boutput.write(ch);
                }
                imageData = boutput.toByteArray();
                contentLength = imageData.length;
                boutput.close();
            }
            
            // creates our image
            img = Image.createImage(imageData, 0, imageData.length);
            
        } finally {
            if(is != null) {
                is.close();
            }

            if(connection != null) {
                connection.close();
            }

            if (boutput != null) {
                boutput.close();
            }
        }

        return img;
    }

    // Reports the location of the player to the server.
    public final void reportLocation() {
        try {
            request("http://g.server.example/cs/l/?gm=vp" + "&x=" + posX + "&y=" + posY);
        } catch(IOException e1) {
            e1.printStackTrace();
        }
    }

    // Requests an ad image address from the advertising server.
    public final void requestAd(int level, int scorePercentage, int amount) {
        try {
            // userToken goes into the query as is, so it must already be query-safe; only username
            // and password in login go through encode.
            request("http://g.server.example/cs/ad/?ut=" + userToken + "&gm=vp" + "&x=" + level + "&y=" + scorePercentage + "&av=" + amount);
            // The logged copy of the address masks the token.
            System.out.println("URL: http://g.server.example/cs/ad/?ut=" + "***" + "&gm=vp" + "&x=" + level + "&y=" + scorePercentage + "&av=" + amount);
            System.out.println("IMAGE URL: " + response);
        } catch(IOException e1) {
            e1.printStackTrace();
        }
    }

    // logs a user in using a username and password
    public final void login(String username, String password) {
        try {
            request("http://g.server.example/cs/l/?gm=vp" + "&x=" + posX + "&y=" + posY + "&sn=" + encode(username) + "&pw=" + encode(password));
        } catch(IOException e1) {
            e1.printStackTrace();
        }
    }

    // reports the start of a user session
    public final void reportBegin() {
        try {
            request("http://g.server.example/cs/b/?ut=" + userToken + "&gm=vp" + "&ac=b");
        } catch(IOException e1) {
            e1.printStackTrace();
        }
    }

    // records what stage of the action a player is at for that session.
    public final void reportStage(String stageID) {
        try {
            // stageID goes into the query unencoded.
            request("http://g.server.example/cs/st/?ut=" + userToken + "&gm=vp&st=" + stageID);
        } catch(IOException e1) {
            e1.printStackTrace();
        }
    }

    // Records the amount obtained by the player, flagging a win.
    public final void reportAmount(int amount, boolean won) {
        try {
            if(won) {
                request("http://g.server.example/cs/p/?ut=" + userToken + "&gm=vp&am=" + amount + "&win=y");
            } else {
                request("http://g.server.example/cs/p/?ut=" + userToken + "&gm=vp&am=" + amount);
            }
        } catch(IOException e1) {
            e1.printStackTrace();
        }
    }

    // Sends an action with an amount to the server.
    public final void sendAction(char action, int amount) {
        try {
            request("http://g.server.example/cs/b/?ut=" + userToken + "&ac=" + action + "&gm=vp" + "&am=" + amount);
        } catch(IOException e1) {
            e1.printStackTrace();
        }
    }

    // Sends an action, optionally with a target id, to the server.
    public final void sendActionWithId(char action, String targetObject) {
        try {
            if(targetObject != null) {
                request("http://g.server.example/cs/b/?ut=" + userToken + "&gm=vp" + "&ac=" + action + "&id=" + targetObject);
            } else {
                request("http://g.server.example/cs/b/?ut=" + userToken + "&gm=vp" + "&ac=" + action);
            }
        } catch(IOException e1) {
            e1.printStackTrace();
        }
    }

    // Parses the input numerical status, splitting it into an array of messages.
    public final void parseStatus() {
        // dont parse if our string is empty...
        if(response.equals("")) {
            // An empty response counts as a connection error, status 6.
            status = 6;
            messages = new String[1];
            messages[0] = "\nCONNECTION ERROR. PLEASE TRY AGAIN.";
            return;
        }

        // master status check
        switch(response.charAt(0)) {
            // Only the first character sets the status, 0 to 5; anything else, including the "-1"
            // from a failed request, is treated as an error.
            case '0': {
                status = 0;
                break;
            }

            case '1': {
                status = 1;
                break;
            }

            case '2': {
                status = 2;
                break;
            }

            case '3': {
                status = 3;
                break;
            }

            case '4': {
                status = 4;
                break;
            }

            case '5': {
                status = 5;
                break;
            }

            // default caseis treated as an error
            default: {
                status = 6;
                messages = new String[1];
                messages[0] = " \nCONNECTION ERROR. PLEASE TRY AGAIN.";
                return;
            }
        }

        // count the number of messages
        int msgCount = 0;

        for(int i = 0; i < response.length(); i++) {
            if(response.charAt(i) == '|') {
                msgCount++;
            }
        }

        // dont do anything if theres no messages available
        if(msgCount == 0) {
            // With no '|' in the response, messages keeps whatever array it held before.
            return;
        }

        // prepare the array of strings of our desired size
        messages = new String[msgCount];

        //load each message into the string buffer
        int index = 0;

        int start = response.indexOf('|');

        int end = 0; // dummy initialization value

        // Each message is the text after a '|', up to the next one, and text before the first '|'
        // is dropped. "0|a|b" gives ["a", "b"], and a trailing '|' adds an empty last message.
        while((end = response.indexOf('|', start + 1)) != -1) {
            messages[index++] = response.substring(start + 1, end);
            start = end;
        }

        // dont forget to load the last message into the string buffer (uses remander of sring)
        messages[index] = response.substring(start + 1);
    }
}
