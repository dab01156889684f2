package unnamed;

import java.util.TimerTask;

/**
 * Timer task that ends the MIDlet; destroyApp schedules it so that the end
 * advert gets a moment on screen first.
 */
final class ExitTask extends TimerTask {

    private final GarfieldMidlet midlet;

    ExitTask(GarfieldMidlet midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        // Runs on the Timer's thread after the delay and ends the MIDlet.
        midlet.notifyDestroyed();
    }
}
