/*
 * Builds the game model once on first start, loads the splash image into its one-slot image array,
 * and starts the model's game thread; pause and destroy do nothing.
 */
package com.torretia.framework;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameFrameworkMIDlet extends MIDlet {
    
    public GameModel model;

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    public void startApp() {
        // startApp can run again after a pause, so this check stops a second model and thread
        // being created.
        if (model == null) {
            createModel();
        }
    }

    public void createModel() {
        model = new GameModel(this);
        model.images = new Image[1];
        
        try {
            // Load the splash screen image, which should be assigned 
            // to index 0.
            model.images[0] = Image.createImage("/splash.png");
        } catch (IOException e) {
            // On failure images[0] stays null and the thread still starts.
            System.out.println("Error loading splash screen!");
        }

        // Start the game thread.
        model.startThread();
    }
}
