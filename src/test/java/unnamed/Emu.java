package unnamed;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Test helper: MicroEmulator in-process and headless, as its Headless class starts it. */
final class Emu {

    /**
     * These are the negative codes the emulated device sends for the arrows, fire and the soft
     * keys. Digit keys go by their characters.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** URLs the MIDlet asked the platform to open. */
    static final Vector requests = new Vector();

    static GarfieldMidlet midlet;

    private static Common common;

    /** Boots the emulator once per JVM and makes a new MIDlet, without calling startApp. */
    static GarfieldMidlet newMidlet() throws Exception {
        // The emulator is built once per JVM; later calls reuse it and only get a new store and
        // MIDlet.
        if (common == null) {
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent display = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return display; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) {
                    // Resources come from the current MIDlet's class, so the game's files must be
                    // on the test classpath.
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }
                public boolean platformRequest(String url) {
                    // The URL is recorded, not opened. This Vector is never cleared, so it holds
                    // requests from every earlier test in the JVM.
                    requests.addElement(url);
                    return false;
                }
            };
            common = new Common(context);
            // This gives an in-memory RMS, a resizable 240x320 screen and the JAD properties from
            // game.jad in the working directory.
            common.initParams(new java.util.ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--resizableDevice", "240", "320",
                    "--propertiesjad", "game.jad" })), new DeviceEntry("Default device", null,
                    DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
            // initMIDlet would read the JAD; the tests read it themselves
            java.lang.reflect.Field jad = Common.class.getDeclaredField("jad");
            // The jad field is private, so reflection fills it from the same file.
            jad.setAccessible(true);
            java.io.FileInputStream in = new java.io.FileInputStream("game.jad");
            ((org.microemu.util.JadProperties) jad.get(common)).read(in);
            in.close();
        }
        // A fresh in-memory store for each MIDlet, so records written by an earlier test class are
        // gone. Records must be put after this call.
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        // The thread's MIDlet context is cleared around construction so none left from an earlier
        // MIDlet applies.
        MIDletBridge.setThreadMIDletContext(null);
        midlet = (GarfieldMidlet) GarfieldMidlet.class.newInstance();
        MIDletBridge.setCurrentMIDlet(midlet);
        MIDletBridge.setThreadMIDletContext(null);
        return midlet;
    }

    /** What VSERV_BCI_orgApp_Start_001 does once the licence check passes; tests begin here. */
    static GarfieldCanvas startBehindLicence() throws Exception {
        newMidlet();
        return startCanvas();
    }

    static GarfieldCanvas startCanvas() throws Exception {
        new VSERV_BCI_CLASS_000(midlet, new java.util.Hashtable());
        final GarfieldCanvas canvas = new GarfieldCanvas(midlet);
        Display.getDisplay(midlet).setCurrent(canvas);
        // the loader, the shake and the logo end when the canvas hands its loop to the engine
        final java.lang.reflect.Field loop = GarfieldCanvas.class.getDeclaredField("gameRunning");
        loop.setAccessible(true);
        if (!waitFor(new Condition() {
            public boolean holds() throws Exception {
                return loop.getBoolean(canvas);
            }
        }, 20000)) {
            throw new AssertionError("the loader did not hand over to the engine");
        }
        return canvas;
    }

    /** A field of the engine, read as the engine holds it. */
    static Object get(String name) throws Exception {
        java.lang.reflect.Field f = GameEngine.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(engine());
    }

    static GameEngine engine() throws Exception {
        java.lang.reflect.Field f = GarfieldCanvas.class.getDeclaredField("engine");
        f.setAccessible(true);
        // Valid only while the game canvas is current. Any other displayable makes the cast or the
        // field read fail.
        return (GameEngine) f.get(Display.getDisplay(midlet).getCurrent());
    }

    static String record(String store) throws Exception {
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, false);
        // Reads only record 1, decoded with the platform charset.
        String s = new String(rs.getRecord(1));
        rs.closeRecordStore();
        return s;
    }

    static void putRecord(String store, byte[] data) throws Exception {
        // The store is created if missing. addRecord appends, so on a fresh store this becomes
        // record 1.
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, true);
        rs.addRecord(data, 0, data.length);
        rs.closeRecordStore();
    }

    /** Answers the sound prompt with music off and leaves the title for the main menu. */
    static boolean toMainMenu() throws Exception {
        press(RIGHT_SOFT);
        // The result here is ignored; only reaching the main menu (page 0) decides the return
        // value.
        waitForPage(12, 3000);
        press(FIRE);
        return waitForPage(0, 5000);
    }

    /** Moves a carousel menu to the entry, one slide at a time. */
    static void select(int index) throws Exception {
        // This only moves right and has no limit, so an index the menu never shows makes it loop
        // forever. Each step waits up to 3 s for the slide to settle (slideState 99).
        while (GameEngine.gameMenuIndex != index) {
            press(RIGHT);
            waitFor(new Condition() {
                public boolean holds() throws Exception {
                    return ((Integer) get("slideState")).intValue() == 99;
                }
            }, 3000);
        }
    }

    /** Moves a carousel menu to the entry and opens it; true if the page came. */
    static boolean open(int index, int page) throws Exception {
        select(index);
        press(FIRE);
        return waitForPage(page, 2000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, holding it for a few frames. */
    static void press(int code) throws InterruptedException {
        hold(code, 300);
    }

    static void hold(int code, long ms) throws InterruptedException {
        display().keyPressed(code);
        Thread.sleep(ms);
        display().keyReleased(code);
        // The gap after release lets the next press count as a new one.
        Thread.sleep(150);
    }

    /** Holds a key until the condition holds; false if it did not come in time. */
    static boolean holdUntil(int code, Condition condition, long ms) throws Exception {
        display().keyPressed(code);
        try {
            return waitFor(condition, ms);
        } finally {
            // The key is released even if the condition throws, so no later test starts with it
            // held.
            display().keyReleased(code);
        }
    }

    static int[] player() throws Exception {
        return (int[]) get("playerState");
    }

    /** A condition on the player's x position: at least x when right, at most x otherwise. */
    static Condition reaches(final int x, final boolean right) {
        return new Condition() {
            public boolean holds() throws Exception {
                return right ? player()[0] >= x : player()[0] <= x;
            }
        };
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to the given time for the condition; true if it came. */
    static boolean waitFor(Condition condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // This polls every 20 ms. The condition is checked once more at the deadline, so with 0 ms
        // it is still checked once.
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.holds();
    }

    static boolean waitForPage(final int page, long ms) throws Exception {
        return waitFor(new Condition() {
            public boolean holds() {
                return GameEngine.pageNo == page;
            }
        }, ms);
    }
}
