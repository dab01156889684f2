package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the ad SDK's session object (the SDK and its ad server are not
 * available). It shows a plain advert screen, runs AdLoader against an ad
 * server that cannot be reached, records the reports it is sent, and hands
 * back to the MIDlet's start once the start advert has loaded. Its licence
 * check always refuses.
 */
final class VSERV_BCI_CLASS_000 {

    /** Request mode: 3 asks for one advert pair; mode 1 would decode remotely. */
    int levelWidth = 3;
    int mode;
    boolean canvas;
    boolean message;
    boolean active = true;
    boolean animFrames;
    boolean powerLevel;
    int energy;
    /** Request paths appended to the server bases. */
    String cameraOffsetX = "ad";
    String secondaryOffset = "img";
    /** Content name, screen width and height, application id of each request. */
    String listQueueSlots;
    String drawQueue;
    String bulletCount;
    String appKey;
    final AdRenderer renderer = new AdRenderer();

    /** Reports the game sent: {kind, value, score, stage}, kind 0 or 1. */
    final Vector reports = new Vector();
    int requests;
    int menu;

    private final GarfieldMidlet midlet;
    private final Canvas screen = new Canvas() {
        protected void paint(Graphics g) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.drawString(AdRenderer.loading ? "Advert" : "Advert loaded", getWidth() / 2,
                    getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        }
    };
    private Timer repaints;
    private boolean atStart;

    VSERV_BCI_CLASS_000(GarfieldMidlet midlet, Hashtable config) {
        this.midlet = midlet;
        listQueueSlots = midlet.getAppProperty("IA-X-contentName");
        drawQueue = String.valueOf(screen.getWidth());
        bulletCount = String.valueOf(screen.getHeight());
        appKey = (String) config.get(config.containsKey("appId_start") ? "appId_start" : "appId_end");
        if (config.get("categoryId") != null) {
            AdRenderer.slots[0] = (String) config.get("categoryId");
        }
        LicenseChecker.gameEngine = this;
        LicenseChecker.sdk = this;
    }

    /** The licence server cannot be reached: the check always refuses. */
    byte checkLicense(GarfieldMidlet app) {
        return 1;
    }

    void showAtStart() {
        show(true);
    }

    void showAtEnd() {
        show(false);
    }

    private void show(boolean start) {
        atStart = start;
        AdRenderer.loading = true;
        Display.getDisplay(midlet).setCurrent(screen);
        repaints = new Timer();
        repaints.schedule(new RepaintTask(), 0, 100);
        new Thread(new AdLoader()).start();
    }

    /** The advert screen that RepaintTask repaints. */
    Canvas isKey14Pressed() {
        return screen;
    }

    /** Shows the loading progress on the advert screen. */
    void isKey8Pressed() {
        screen.repaint();
    }

    /** The ad server cannot be reached: every request gets an empty answer. */
    byte[] requestData(String url, String[] params, boolean post) {
        requests++;
        return new byte[0];
    }

    /** Menu 1 ends the loading; after the start advert the MIDlet's start goes on. */
    void setMenu(int menu) {
        this.menu = menu;
        if (menu == 1 && repaints != null) {
            repaints.cancel();
            if (atStart) {
                atStart = false;
                midlet.startApp();
            }
        }
    }

    void getCollisionOffset(int value, int score, int stage) {
        reports.addElement(new int[] { 0, value, score, stage });
    }

    void getWaveDelta(int value, int score, int stage) {
        reports.addElement(new int[] { 1, value, score, stage });
    }

    void shutdown() {
        if (repaints != null) {
            repaints.cancel();
        }
        AdRenderer.loading = false;
    }
}
