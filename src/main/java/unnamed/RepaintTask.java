/*
 * Timer task that repaints the Canvas returned by isKey14Pressed. Any exception, including a
 * failed cast, is ignored.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask {

    public final void run() {
        try {
            Canvas canvas = (Canvas) LicenseChecker.gameEngine.isKey14Pressed();
            canvas.repaint();
        } catch (Exception e) {
        }

    }
}
