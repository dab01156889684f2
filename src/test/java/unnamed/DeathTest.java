/*
 * Drives one game through the emulator to check two things. First, losing every heart leads to
 * game over, and continuing puts the player back near the saved checkpoint with three hearts.
 * Second, hiding the canvas or shrinking the screen starts the pause paths. Both tests share the
 * canvas and the engine state, so the fixed name order matters: the second test interrupts the
 * play that the first test's continue resumed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Losing the last heart, continuing from the checkpoint, and interruptions, in one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathTest {

    static GarfieldCanvas canvas;

    /**
     * Answers the sound prompt, presses fire to reach page 2, and presses fire twice more to start
     * play. It ends once the player is at x 240 or beyond. A failed assertion here fails the class
     * before any test runs.
     */
    @BeforeClass
    public static void start() throws Exception {
        canvas = Emu.startBehindLicence();
        assertTrue(Emu.toMainMenu());
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitForPage(2, 2000));
        Emu.press(Emu.FIRE);
        Thread.sleep(1000);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(Emu.reaches(240, true), 3000));
    }

    /**
     * Holds the key until the heart count drops, then keeps holding until the player is past x in
     * that direction, so each pass ends on the far side of the enemy. The results of both waits
     * are ignored; the return value is a fresh comparison against the count passed in.
     */
    static boolean hit(int key, int x, boolean right, int hearts) throws Exception {
        // The anonymous condition can only capture a final local, hence the copy.
        final int before = hearts;
        Emu.display().keyPressed(key);
        try {
            Emu.waitFor(new Emu.Condition() {
                public boolean holds() throws Exception {
                    return Emu.player()[4] < before;
                }
            }, 2500);
            Emu.waitFor(Emu.reaches(x, right), 2500);
        } finally {
            // Released in finally so that no key stays down into the next pass, even if a read
            // throws.
            Emu.display().keyReleased(key);
        }
        return Emu.player()[4] < before;
    }

    @Test
    public void a_losingTheLastHeartLeadsToGameOverAndContinueRestartsAtTheCheckpoint() throws Exception {
        Emu.holdUntil(Emu.RIGHT, Emu.reaches(440, true), 3000);
        // Right stays held while up is tapped, so the jump carries the player on toward the
        // checkpoint.
        Emu.display().keyPressed(Emu.RIGHT);
        Emu.press(Emu.UP);
        // walk through the enemy (a heart lost) on to the checkpoint
        Emu.waitFor(Emu.reaches(930, true), 10000);
        Emu.display().keyReleased(Emu.RIGHT);
        // One heart was lost from the starting three on the way through.
        assertEquals(2, Emu.player()[4]);
        assertTrue(PlayTest.saved());
        final int checkpointX = Emu.player()[0];
        // back and forth through the enemy until the hearts are gone
        for (int i = 0; i < 8 && Emu.player()[4] > 0; i++) {
            // Even passes go left to x 760 and odd passes go right to x 860, each starting from
            // the current count. The limit of eight passes ends the loop if some passes miss the
            // enemy.
            hit(i % 2 == 0 ? Emu.LEFT : Emu.RIGHT, i % 2 == 0 ? 760 : 860, i % 2 != 0, Emu.player()[4]);
        }
        assertEquals(0, Emu.player()[4]);
        assertTrue(Emu.waitForPage(6, 5000));
        // The left soft key on the game-over page continues from the checkpoint and returns to
        // play on page 17.
        Emu.press(Emu.LEFT_SOFT);
        assertTrue(Emu.waitForPage(17, 2000));
        Thread.sleep(500);
        assertEquals(Boolean.FALSE, Emu.get("continueFromCheckpoint"));
        // The player is within 40 pixels of the recorded checkpoint x, and the hearts are back to
        // three.
        assertTrue(Math.abs(Emu.player()[0] - checkpointX) < 40);
        assertEquals(3, Emu.player()[4]);
    }

    @Test
    public void b_hidingTheCanvasGoesToThePauseMenuAndAShortScreenShowsTheNotice() throws Exception {
        // Called directly, as the platform would on an interruption; page 1 is the pause menu.
        canvas.hideNotify();
        assertTrue(Emu.waitForPage(1, 2000));
        J2SEDeviceDisplay screen = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // 240 by 240 is shorter than the 240 by 320 the emulator was booted with. The flag is
        // cleared so that only a request made while the short screen is shown makes the check
        // pass.
        screen.setDisplayRectangle(new Rectangle(0, 0, 240, 240));
        Emu.display().sizeChanged();
        Emu.midlet.pauseRequested = false;
        Thread.sleep(500);
        assertTrue(Emu.midlet.pauseRequested);
        // Restores the boot size so later classes in the same JVM see the normal screen.
        screen.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        Emu.display().sizeChanged();
    }
}
