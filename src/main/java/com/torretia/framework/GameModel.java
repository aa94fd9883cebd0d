package com.torretia.framework;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.GameScreen;

public class GameModel implements Runnable {

    // The MIDlet version, read from the MIDlet-Version property.
    public static String appVersion;
        
    // Default sound state, read from the defaultSound property.
    public static boolean soundEnabled;
    
    private boolean counting = true;
    private long elapsedTime = 0;
    public int minutes = 0;
    public int seconds = 0;
    public int millis = 0;
    
    public MIDlet midlet;

    public GameScreen gameCanvas;
    
    public Thread gameThread;
    
    // Milliseconds per frame.
    public long frameTime;

    // Indicates if the main loop should be running.
    // The main loop will run until this becomes false.
    public boolean running;

    // True if a transition is in progress.
    public boolean transitionPending;

    // The page of the paged text being shown.
    public int page;

    // The code of the key pressed during the current frame, 0 if none.
    public int keyCode = 0;
    
    // The current screen index.
    public int currentScreen = 0;

    // Indicates which screen we were at
    // before switching to the current one.
    public int previousScreen = -1;

    public int subState;

    // count the images that are available
    public int imageCount;

    public int extraCount;

    // count the text entries that are available
    public int stringCount;

    // the text blocks available for use
    public String[] textEntries;

    // the images available for use
    public Image[] images;

    // count of system tracks
    public int systemTrackCount;
    
    // contains a list of MIDI tracks
    public String[] midiFiles;

    // players for the system tracks
    public Player[] systemTrackPlayers;

    // player for the current music
    public Player musicPlayer;

    // currently loaded images
    public Image[] fontImages;

    // true when the paged text shown ends on the current page
    public boolean lastPage = false;
    
    public GameModel() {
        byte[] test = new byte[] {0, 0, 0, (byte) 1, (byte) 116, (byte) 82, (byte) 78, (byte) 83, (byte)  0, (byte) 64, (byte) 230, (byte) 216, (byte)  102};
        byte[] test2 = new byte[] {-119, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte)  10, (byte)  0, (byte)  0, (byte)  0, (byte)  13, (byte)  73, (byte) 72, (byte) 68, (byte) 82, (byte)  0, (byte)  0, (byte)  0, (byte)  0, (byte)  0, (byte)  0, (byte)  0, (byte)  0, (byte)  8, (byte)  3, (byte)  0, (byte)  0, (byte)  0};
        byte[] test3 = new byte[] {0, 0, 0, 0, (byte) 73, (byte) 69, (byte) 78, (byte) 68, (byte) 174, (byte) 66, (byte) 96, (byte) 130};
    }
    
    
    public GameModel(MIDlet mid) {
        midlet = mid;
        
        // Create the game canvas.
        gameCanvas = new GameScreen(this);

        // App properties.
        midlet.getAppProperty("MIDlet-Name");
        midlet.getAppProperty("MIDlet-Vendor");
        appVersion = midlet.getAppProperty("MIDlet-Version");
        midlet.getAppProperty("Support-Url");
        
        byte[] test = new byte[] {0, 0, 0, (byte) 1, (byte) 116, (byte) 82, (byte) 78, (byte) 83, (byte)  0, (byte) 64, (byte) 230, (byte) 216, (byte)  102};
        byte[] test2 = new byte[] {-119, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte)  10, (byte)  0, (byte)  0, (byte)  0, (byte)  13, (byte)  73, (byte) 72, (byte) 68, (byte) 82, (byte)  0, (byte)  0, (byte)  0, (byte)  0, (byte)  0, (byte)  0, (byte)  0, (byte)  0, (byte)  8, (byte)  3, (byte)  0, (byte)  0, (byte)  0};
        byte[] test3 = new byte[] {0, 0, 0, 0, (byte) 73, (byte) 69, (byte) 78, (byte) 68, (byte) 174, (byte) 66, (byte) 96, (byte) 130};
  
        // read the app properties into our variables
        readAppProperties();
    }

    // Allocates the image and text arrays and loads the MIDI tracks.
    public final void loadResources() {
        // Set imageCount, stringCount and midiFiles before calling this. The new images array
        // drops the splash image held in index 0, and a null midiFiles throws in loadTracks.
        images = new Image[imageCount];
        textEntries = new String[stringCount];
        loadMidiTracks();
    }
    
    /**
     * Each call starts another thread running the same model, so startApp's null check keeps this
     * to one.
     */
    public final void startThread(){
        // Spawn the game thread.
        gameThread = new Thread(this);
        gameThread.start();        
    }

    // Runs in a loop while the game is running,
    // maintaining a minimum frame rate.
    // This method should not need to be modified as a general rule

    public void run() {
        long frameCheck;
        
        // Specify that we want our main loop to run.
        running = true;

        // Reset the transition pending flag.
        transitionPending = false;

        // The canvas is made current on the game thread before the first frame is drawn.
        Display.getDisplay(midlet).setCurrent(gameCanvas);
        
        // Main loop.
        while(running) {
            
            // If we're transitioning to another screen...
            if(transitionPending) {
                // If there is no other screen we were on...
                if(previousScreen == -1) {
                    // Note the screen we were on.
                    previousScreen = currentScreen;

                    // Mark the current screen as being in transition.
                    currentScreen = -2;
                }
            }

            // Work out when we should be getting the next frame.
            frameCheck = System.currentTimeMillis() + frameTime;

            // Advance the timer by one frame.
            updateTimer();
            
            // Update the canvas.
            update();
            
            // Refresh the canvas.
            gameCanvas.refresh();

            
            // Sleep off the rest of the frame.
            while(frameCheck > System.currentTimeMillis()) {
                // Busy-waits until the deadline, giving other threads a turn on each pass instead
                // of sleeping.
                Thread.yield();
            }
        }

        // We have finished running this thread, notify the MIDlet.
        midlet.notifyDestroyed();
    }

    // Updates all game dynamics.

    public final void update() {
        // Reset the frame according to GameModel implementation.
        resetFrame();

        // Update the game.
        updateGame();
    }

    // Sets up whatever needs to be setup at the beginning of a frame.
    // This default method simply resets the key code to zero.

    private void resetFrame() {
        // onFrameStart sees keyCode as it stood before this reset. onGameUpdate runs after keyCode
        // has been zeroed.
        onFrameStart();
        keyCode = 0;
    }

    // Perform any custom initialization immediately before the update method gets called.

    public void onFrameStart() {}

    // Updates the game based on the current screen and the inputs received this frame.

    private void updateGame() {
        onGameUpdate();
    }

    
    // Override this function to add logic for game updates    
    public void onGameUpdate(){}

    
    public final void setScreen(int screenIndex) {
        // If the screen being set is the "previous" screen
        // as in, we're running this method twice with the same value.
        // this means the second call is requesting the release of transitions,
        // and shouldn't run most of the logic

        if(screenIndex == previousScreen && transitionPending) {
            // Set the new current screen.
            currentScreen = previousScreen;

            // Signal that the transition has been completed.
            previousScreen = -1;            
            
            // exit immeditely
            return;
        }

        // Run some custom code
        onScreenChanged(screenIndex);

        // Set the previous screen to be whatever is
        // the current screen index.

        previousScreen = currentScreen;
        
        // NOW we can change the screen
        // under the assumption that no 
        // more prerequisite code will be run.
        currentScreen = screenIndex;        
        
    }

    public void onScreenChanged(int screen){}
    
    // Mega function: loads MIDI music tracks
    public final void loadMidiTracks() {
        loadTracks(midiFiles, "audio/midi");
    }

    // Mega function: loads music tracks
    // An array of strings containing the filenames is passed in,
    // along with the MIME type used to create the players
    public final void loadTracks(String[] trackFileNames, String fileType) {

        // One slot per file name, so systemTrackPlayers[i] belongs to trackFileNames[i].
        systemTrackPlayers = new Player[trackFileNames.length];

        for(int i = 0; i < trackFileNames.length; i++) {
            loadTrack(trackFileNames[i], fileType, i);
        }

    }

    //Loads an individual music track
    public final void loadTrack(String trackName, String fileType, int i) {

        try {            
            // A track that fails to load leaves its slot null, and callers must check for that. A
            // name without a leading slash resolves against String's package, because the lookup
            // goes through String's class.
            systemTrackPlayers[i] = Manager.createPlayer("".getClass().getResourceAsStream(trackName), fileType);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    //Intelligently stops any currently playing music
    //and frees this up for more audio
    public final void stopMusicIfPlaying() {
        // if we're already playing music
        if (musicPlayer != null && musicPlayer.getState() == Player.STARTED) {
            try {
                stopMusic();
            }
            catch (Exception e) {}
        }
    }

    /**
     * Returns false only when stopping throws MediaException, and musicPlayer is kept in that
     * case. Returns true when there was no player or it was fully released.
     */
    public final boolean stopMusic() {
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
            } catch (MediaException e) {
                return false;
            }
        }

        return true;
    }

    public final void playMusic(String track) {
        boolean available = stopMusic();
        if (available) {
            if(musicPlayer!=null){
                musicPlayer.close();
                musicPlayer = null;
            }
            
            try {
                // If creation fails, musicPlayer stays null and nothing plays.
                musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(track), "audio/midi");
            } catch (Exception e) {
                return;
            }
            
            // Each step is caught on its own, so a failed realize or prefetch still lets the later
            // steps be tried.
            try {
				musicPlayer.realize();
			} catch (MediaException e) {}
            
			try {
				musicPlayer.prefetch();
			} catch (MediaException e) {}
			// A loop count of 1 plays the track once.
			musicPlayer.setLoopCount(1);
			try {
				musicPlayer.setMediaTime(0);
			} catch (MediaException e) {
		
			}
			try {
				musicPlayer.start();
			} catch (MediaException e) {}
        }
    }

    /**
     * Record ids are taken as list index + 1, which holds only while records were added in order
     * and none were deleted. dataList must be at least as long as nameList. Records are read once
     * before the loop, so a name repeated in nameList is added twice rather than replaced.
     */
    public final void saveSettings(String recordName, String[] nameList, String[] dataList) throws IllegalArgumentException, IOException, RecordStoreException, ArrayIndexOutOfBoundsException {
        boolean found = false;
        int key = 0;

        // get all the record strings
        String[] records = readRecords(recordName);

        //open or create the record store
        RecordStore rs = RecordStore.openRecordStore(recordName, true);

        // we go through each setting to save
        for(int n = 0; n < nameList.length; n++) {

            byte[] bytes;
            ByteArrayOutputStream stream;
            
            DataOutputStream dataStream = new DataOutputStream(stream = new ByteArrayOutputStream());
            // writeUTF adds a two-byte length prefix and throws UTFDataFormatException if the
            // encoded text exceeds 65535 bytes.
            dataStream.writeUTF(nameList[n] + "=" + dataList[n]);
            dataStream.flush();

            bytes = stream.toByteArray();
            found = false;
            key = 0;

            // we iterate through the record collection
            // to determine whether or not
            // the named entry already exists.
            for(int i = 0; i < records.length; i++) {
                // There is no break, so when several records share a key, the last one is the one
                // overwritten.
                if(getKey(records[i]).equals(nameList[n])) {

                    // if it does we note it.
                    found = true;

                    //establish the key
                    key = i + 1;
                }
            }

            try {
                // if the named entry already exists
                if(found) {
                    // we replace the existing entry
                    rs.setRecord(key, bytes, 0, bytes.length);
                } else {
                    // otherwise, we add a new entry, and fire it away
                    rs.addRecord(bytes, 0, bytes.length);
                }
            } catch(RecordStoreException e) {
                // The store is closed before rethrowing so that each open is matched by a close.
                rs.closeRecordStore();
                throw e;
            }

            //close the stream and record store
            dataStream.close();
            stream.close();
        }

        //close the record store
        rs.closeRecordStore();
    }

    /**
     * Same id rule as saveSettings: record id = index + 1, and the last matching record is the one
     * replaced.
     */
    public final void saveSetting(String recordName, String setting, String value) throws IllegalArgumentException, IOException, RecordStoreException {
        boolean found = false;
        int key = 0;

        // get all the record strings
        String[] records = readRecords(recordName);

        // We search through the list of record entries in the record store
        for(int n = 0; n < records.length; n++) {
            // We iterate through the record collection
            // to determine whether or not
            // the named entry already exists.
            if(getKey(records[n]).equals(setting)) {
                // if it does we note it.
                found = true;

                // Establish the key.
                key = n + 1;
            }
        }

        // Open or create the record store.
        RecordStore rs = RecordStore.openRecordStore(recordName, true);

        //Make a new byte stream
        ByteArrayOutputStream stream;
        DataOutputStream dataStream = new DataOutputStream(stream = new ByteArrayOutputStream());
        dataStream.writeUTF(setting + "=" + value);
        dataStream.flush();

        byte[] bytes = stream.toByteArray();

        try {
            // if the named entry already exists
            if(found) {
                // we replace the existing entry
                rs.setRecord(key, bytes, 0, bytes.length);
            } else {
                // otherwise, we add a new entry, and fire it away
                rs.addRecord(bytes, 0, bytes.length);
            }
        } catch(RecordStoreException e) {
            rs.closeRecordStore();
            throw e;
        }

        //close the stream and record store
        dataStream.close();
        stream.close();
        rs.closeRecordStore();        
    }

    public static String[] readRecords(String storeName)
    {
        String[] recordStrings = null;
        
        try 
        {
            RecordStore rs;
            // One slot per record, with record id i+1 stored in slot i. A zero-size record leaves
            // its slot null. On any exception, the array is returned null or only partly filled.
            recordStrings = new String[(rs = RecordStore.openRecordStore(storeName, true)).getNumRecords()];
                            
            for(int i=0; i < rs.getNumRecords(); i++) {
                // Poll the record store for saved data.
                if(rs.getRecordSize(i+1) > 0) {
                    
                    ByteArrayInputStream bis;
                    DataInputStream dis = new DataInputStream(bis = new ByteArrayInputStream(rs.getRecord(i+1)));
                    
                    recordStrings[i] = dis.readUTF();
                                                            
                    dis.close();
                    bis.close();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return recordStrings;
    }

    // workhorse method for general settings
    private static String getKey(String line) {
        // Splits at the first '=', so a key cannot hold '=' but a value can: "vol=a=b" gives key
        // "vol". A line without '=' makes substring throw.
        int stmIndex = line.indexOf('=');
        return line.substring(0, stmIndex);
    }

    private static String getValue(String line) {
        int stmIndex = line.indexOf('=');
        // Everything after the first '=' is the value, which may be empty.
        return line.substring(stmIndex + 1, line.length());
    }

    public final String getSetting(String recordName, String setting) {
        // read all the setting lines
        String[] records = readRecords(recordName);

        // delegate to helper function handling setting parsing
        return findValue(records, setting);
    }

    public final String findValue(String[] records, String setting) {
        String val = "";

        // The first matching record wins. When no record matches, the result is "", which looks
        // the same as a stored empty value.
        for(int i = 0; i < records.length; i++) {
            if(getKey(records[i]).equals(setting)) {
                val = getValue(records[i]);
                break;
            }
        }

        return val;
    }
    
    // Advances the timer by one frame while counting
    public final void updateTimer() {
        if (counting) {
            elapsedTime += frameTime;

            // At most one second is carried per frame. With frameTime 100 and millis 950, millis
            // becomes 50 and seconds advances by one. Seconds wraps from 59 to 0 and bumps
            // minutes, which never wraps.
            if (millis + frameTime >= 1000) {
                millis += frameTime - 1000;

                if (seconds == 59) {
                    seconds = 0;
                    minutes++;
                } else {
                    seconds++;
                }
            } else {
                millis += frameTime;
            }
        }
    }

    
    // reads the app properties as writted in the
    // jad file and uses them in logic
    private void readAppProperties() {
        // captures the value of app properties
        if (midlet.getAppProperty("enableCheat") != null) {
            if (midlet.getAppProperty("enableCheat").equals("true")) {}
        }

        // capture the value of netowrk support property
        if (midlet.getAppProperty("networkSupport") != null) {
            if (midlet.getAppProperty("networkSupport").equals("true")) {}
        }

        // capture the value of the force deploy language property
        if (midlet.getAppProperty("forceLanguage") != null) {
            if (midlet.getAppProperty("forceLanguage").equals("true")) {
                midlet.getAppProperty("forceLanguage");
            }
        }

        // default startup state of system sound properites
        if (midlet.getAppProperty("defaultSound") != null) {
            // Only the exact, case-sensitive text "true" enables sound; a missing property
            // disables it.
            soundEnabled = midlet.getAppProperty("defaultSound").equals("true");
        } else {
            soundEnabled = false;
        }

        // capture the value of the sound support property
        if (midlet.getAppProperty("soundSupport") != null) {
            if (midlet.getAppProperty("soundSupport").equals("true")) {}
        }

        // capture the value of the vibration support property
        if (midlet.getAppProperty("vibrateSupport") != null) {
            if (midlet.getAppProperty("vibrateSupport").equals("true")) {}
        }
    }
    
    
}
