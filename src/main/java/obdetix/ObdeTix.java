package obdetix;

import com.torretia.framework.GameFrameworkMIDlet;

public class ObdeTix extends GameFrameworkMIDlet {
    public unnamed.ObdeTix game;
    
    public void startApp() {
        // startApp runs again after every resume from pause, so the null check keeps a second game
        // and thread from being created.
        if(game == null) {
            game = new unnamed.ObdeTix(this);
            game.startThread();
        }
    }

    public void destroyApp(boolean unconditional) {
        if(game != null) {
            // Cleared before saveContinue, which sees continueGame as false.
            game.continueGame = false;
            game.saveContinue();
            game.stopMusicIfPlaying();
        }
    }

    public void pauseApp() {
        // The host pauses the suite when it hides it; the game's canvas then asks to resume.
        if(game != null) {
            game.keys.hideNotify();
        }
    }
}
