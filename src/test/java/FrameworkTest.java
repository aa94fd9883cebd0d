/*
 * Starts the framework's own MIDlet alone in the headless emulator and waits until its model runs
 * and has loaded its first image. It then paints the canvas once into a Graphics that records only
 * drawString text and compares the three strings drawn. Clearing running and joining gameThread
 * stops the model's loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import com.torretia.framework.GameFrameworkMIDlet;
import com.torretia.framework.GameModel;

public class FrameworkTest {

    @Test
    public void splashShowsTheSuitesSizeNameConfigurationAndVersion() throws InterruptedException {
        GameFrameworkMIDlet midlet = (GameFrameworkMIDlet) GameTest.startMidlet("com.torretia.framework.GameFrameworkMIDlet");
        GameModel model = midlet.model;
        GameTest.waitFor(() -> model.running);
        assertNotNull(model.images[0]);
        List<String> drawn = new ArrayList<>();
        model.gameCanvas.paint(new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                drawn.add(text);
            }
        });
        assertEquals(Arrays.asList("Dim = 176, 220", "Video Poker", "CLDC-1.1/MIDP-2.0, v.1.0.0"), drawn);
        model.running = false;
        model.gameThread.join(5000);
    }
}
