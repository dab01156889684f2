package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A game from the main menu through both stages to the name entry, each test going on from the last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.newMidlet();
        Emu.putRecord("savedata", new byte[] { 1 });
        Emu.startCanvas();
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitForPage(12, 3000);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitForPage(0, 5000));
    }

    static boolean saved() {
        return Arrays.asList(RecordStore.listRecordStores()).contains("savedata");
    }

    static Emu.Condition field(final String name, final Object value) {
        return new Emu.Condition() {
            public boolean holds() throws Exception {
                return value.equals(Emu.get(name));
            }
        };
    }

    @Test
    public void a_newGameDeletesTheSaveAndPlaysTheCutsceneBeforeStageZero() throws Exception {
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitForPage(2, 2000));
        Emu.press(Emu.FIRE);
        // the cutscene's map is 64 tiles wide, the stage's 256
        assertTrue(Emu.waitFor(field("levelWidth", 64), 2000));
        assertFalse(saved());
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(field("levelWidth", 256), 3000));
        assertEquals(17, GameEngine.pageNo);
        assertEquals(0, GameEngine.saveVersion);
        assertEquals(240, Emu.player()[0]);
    }

    @Test
    public void b_stageZeroRunsFromItsStartToItsExit() throws Exception {
        // up the slope, then the wall stops the walk
        assertFalse(Emu.holdUntil(Emu.RIGHT, Emu.reaches(460, true), 3000));
        assertTrue(Emu.player()[0] > 400);
        // a jump over the wall takes the pickup on the way
        Emu.display().keyPressed(Emu.RIGHT);
        Emu.press(Emu.UP);
        Emu.waitFor(Emu.reaches(680, true), 5000);
        Emu.display().keyReleased(Emu.RIGHT);
        assertEquals(1, Emu.player()[15]);
        // the special item above flies to the HUD counter
        Thread.sleep(800);
        Emu.press(Emu.UP);
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() throws Exception {
                return Emu.player()[19] == 1 && Emu.get("dragging").equals(Boolean.FALSE);
            }
        }, 3000));
        Thread.sleep(300);
        assertEquals(1, Emu.player()[19]);
        // a jump onto the enemy stomps it
        Emu.holdUntil(Emu.RIGHT, Emu.reaches(735, true), 3000);
        Thread.sleep(500);
        Emu.display().keyPressed(Emu.UP);
        Thread.sleep(60);
        Emu.display().keyPressed(Emu.RIGHT);
        Thread.sleep(330);
        Emu.display().keyReleased(Emu.UP);
        Emu.display().keyReleased(Emu.RIGHT);
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() throws Exception {
                return Emu.player()[18] == 1;
            }
        }, 2000));
        assertEquals(3, Emu.player()[4]);
        // the checkpoint saves, the sign opens its panel and fire closes it
        assertTrue(Emu.holdUntil(Emu.RIGHT, field("gameOver", Boolean.TRUE), 8000));
        assertTrue(saved());
        Emu.press(Emu.FIRE);
        assertEquals(Boolean.FALSE, Emu.get("gameOver"));
        // the door ends the stage: the results add the bonus, the intro shows, stage 1 starts
        assertTrue(Emu.holdUntil(Emu.RIGHT, new Emu.Condition() {
            public boolean holds() {
                return GameEngine.pageNo == 18;
            }
        }, 8000));
        Thread.sleep(1500);
        Emu.press(Emu.FIRE);
        assertEquals(25, Emu.player()[8]);
        Thread.sleep(500);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(field("levelWidth", 256), 3000));
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() throws Exception {
                return GameEngine.saveVersion == 1 && Emu.player()[0] == 264;
            }
        }, 3000));
        assertEquals("1~0!10@", Emu.record("GAR"));
    }
}
