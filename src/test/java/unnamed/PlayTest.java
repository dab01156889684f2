/*
 * Plays one game from the main menu. It covers a new game with its cutscene, stage zero walked end
 * to end, stage one ended where the demo stops, the name entry, level select, pause, a moving
 * platform and a thrown ball. Each test continues from the state the previous one left, so the
 * name order is the run order. The helpers read engine fields by reflection and poll them, because
 * the game loop runs on its own thread.
 */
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
        // Seeded so that the first test can show that a new game deletes it.
        Emu.putRecord("savedata", new byte[] { 1 });
        Emu.startCanvas();
        assertTrue(Emu.toMainMenu());
    }

    /**
     * Checks only that a store named savedata exists, not what it holds.
     */
    static boolean saved() {
        return Arrays.asList(RecordStore.listRecordStores()).contains("savedata");
    }

    /** The player's shot in the event queue. */
    static int[] shot() throws Exception {
        // The rows are the engine's own arrays, so a returned row shows later frames' changes. A
        // row whose first value is 1 is the player's shot.
        int[][] events = (int[][]) Emu.get("entities2");
        for (int i = 0; i < events.length; i++) {
            if (events[i][0] == 1) {
                return events[i];
            }
        }
        // Reached when no row has that type, which fails the calling test.
        throw new AssertionError("no shot");
    }

    static Emu.Condition field(final String name, final Object value) {
        return new Emu.Condition() {
            public boolean holds() throws Exception {
                // value.equals means an int argument must arrive boxed as an Integer to match an
                // int field.
                return value.equals(Emu.get(name));
            }
        };
    }

    static void openLevelSelect() throws Exception {
        Emu.press(Emu.FIRE);
        // Fire opens page 2, where entry 1 opens level select on page 3.
        assertTrue(Emu.waitForPage(2, 2000));
        assertTrue(Emu.open(1, 3));
    }

    static void startStageOne() throws Exception {
        // Entry 1 on level select starts play on page 17. The wait ends when stage 1 has placed
        // the player at its starting x of 264.
        assertTrue(Emu.open(1, 17));
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() throws Exception {
                return GameEngine.stageNumber == 1 && Emu.player()[0] == 264;
            }
        }, 3000));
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
        assertEquals(0, GameEngine.stageNumber);
        // Stage zero starts the player at x 240.
        assertEquals(240, Emu.player()[0]);
    }

    @Test
    public void b_stageZeroRunsFromItsStartToItsExit() throws Exception {
        // up the slope, then the wall stops the walk
        assertFalse(Emu.holdUntil(Emu.RIGHT, Emu.reaches(460, true), 3000));
        // The walk stopped beyond x 400 but short of 460.
        assertTrue(Emu.player()[0] > 400);
        // a jump over the wall takes the pickup on the way
        Emu.display().keyPressed(Emu.RIGHT);
        // Right stays held while up is tapped, so the jump clears the wall.
        Emu.press(Emu.UP);
        Emu.waitFor(Emu.reaches(680, true), 5000);
        Emu.display().keyReleased(Emu.RIGHT);
        // Index 15 counts the pickup.
        assertEquals(1, Emu.player()[15]);
        // the special item above flies to the HUD counter
        Thread.sleep(800);
        Emu.press(Emu.UP);
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() throws Exception {
                // Index 19 has reached 1, and the dragging flag is false.
                return Emu.player()[19] == 1 && Emu.get("dragging").equals(Boolean.FALSE);
            }
        }, 3000));
        Thread.sleep(300);
        assertEquals(1, Emu.player()[19]);
        // fire throws a shot that flies on
        Emu.press(Emu.FIRE);
        final int[] shot = shot();
        final int x = shot[2];
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() {
                // The condition holds once the shot's x changes or its row type changes. The
                // assertion below then shows that it moved rather than vanished.
                return shot[2] != x || shot[0] != 1;
            }
        }, 1000));
        assertEquals(1, shot[0]);
        // a jump onto the enemy stomps it
        Emu.holdUntil(Emu.RIGHT, Emu.reaches(735, true), 3000);
        Thread.sleep(500);
        // Up goes down 60 ms before right, and both are released 330 ms later; this timing sets
        // the jump that lands on the enemy.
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
        // The stomp, counted at index 18, cost no heart.
        assertEquals(3, Emu.player()[4]);
        // the checkpoint saves, the sign opens its panel and fire closes it
        assertTrue(Emu.holdUntil(Emu.RIGHT, field("popupOpen", Boolean.TRUE), 8000));
        assertTrue(saved());
        Emu.press(Emu.FIRE);
        assertEquals(Boolean.FALSE, Emu.get("popupOpen"));
        // the door ends the stage: the results add the bonus, the intro shows, stage 1 starts
        assertTrue(Emu.holdUntil(Emu.RIGHT, new Emu.Condition() {
            public boolean holds() {
                return GameEngine.pageNo == 18;
            }
        }, 8000));
        Thread.sleep(1500);
        Emu.press(Emu.FIRE);
        // After the first fire press on the results page, index 8 reads 25 with the bonus
        // included.
        assertEquals(25, Emu.player()[8]);
        Thread.sleep(500);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitFor(field("levelWidth", 256), 3000));
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() throws Exception {
                return GameEngine.stageNumber == 1 && Emu.player()[0] == 264;
            }
        }, 3000));
        // Music is still off from the prompt, and the last field now reads 10.
        assertEquals("1~0!10@", Emu.record("GAR"));
    }

    static Emu.Condition page(final int page) {
        return new Emu.Condition() {
            public boolean holds() {
                return GameEngine.pageNo == page;
            }
        };
    }

    @Test
    public void c_theDemoEndsAfterStageOneWithTheBuyPromptAndTheResults() throws Exception {
        // the runner behind the start ends stage 1
        assertTrue(Emu.holdUntil(Emu.LEFT, page(18), 5000));
        Thread.sleep(1500);
        Emu.press(Emu.FIRE);
        Thread.sleep(500);
        // Ending stage 1 has moved the stage number on to 2.
        assertEquals(2, GameEngine.stageNumber);
        // The left soft key on the buy prompt requests the full-version URL from the JAD.
        Emu.press(Emu.LEFT_SOFT);
        assertTrue(Emu.requests.contains("http://localhost/full"));
        Thread.sleep(1500);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitForPage(13, 3000));
        // the game-over report reaches the SDK with the stage and the last score
        final int score = Emu.player()[8];
        assertEquals(25, score);
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() {
                for (int i = 0; i < LicenseChecker.gameEngine.reports.size(); i++) {
                    int[] r = (int[]) LicenseChecker.gameEngine.reports.elementAt(i);
                    // A matching report has 0 and 22 in its first two slots, then the final score
                    // and stage 2.
                    if (r[0] == 0 && r[1] == 22 && r[2] == score && r[3] == 2) {
                        return true;
                    }
                }
                return false;
            }
        }, 2000));
    }

    @Test
    public void d_nameEntryCyclesLettersCommitsDeletesAndSaves() throws Exception {
        // Two presses of key 2 cycle to B. The hint then turns to B, which commits the letter, so
        // key 3 starts a new one at D.
        Emu.press('2');
        Emu.press('2');
        assertEquals(Character.valueOf('B'), Emu.get("keyChar"));
        assertTrue(Emu.waitFor(field("hintText", "B"), 3500));
        Emu.press('3');
        assertEquals(Character.valueOf('D'), Emu.get("keyChar"));
        // The right soft key deletes D, key 2 adds A, and the left soft key saves "BA" and moves
        // to page 16.
        Emu.press(Emu.RIGHT_SOFT);
        Emu.press('2');
        Emu.press(Emu.LEFT_SOFT);
        assertTrue(Emu.waitForPage(16, 2000));
        // Reloading from the store shows the saved name and score at the top.
        GameEngine.loadScores();
        assertEquals("BA", ((String[]) Emu.get("highNames"))[0]);
        assertEquals(Emu.player()[8], ((short[]) Emu.get("highScoreValues"))[0]);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitForPage(0, 2000));
    }

    @Test
    public void e_levelSelectStartsOnlyTheStagesReached() throws Exception {
        openLevelSelect();
        Emu.select(2);
        Emu.press(Emu.FIRE);
        // Entry 2 is refused: only stages 0 and 1 have been reached, so the page stays 3.
        Thread.sleep(300);
        assertEquals(3, GameEngine.pageNo);
        startStageOne();
    }

    @Test
    public void f_pauseFreezesPlayAndThePauseMenuResumesTogglesAndQuits() throws Exception {
        int x = Emu.player()[0];
        // Key 0 toggles the pause. While paused, holding right leaves x unchanged but moves the
        // pause cursor.
        Emu.press('0');
        assertEquals(Boolean.TRUE, Emu.get("paused"));
        Emu.hold(Emu.RIGHT, 500);
        assertEquals(x, Emu.player()[0]);
        assertTrue(((Integer) Emu.get("pauseCursor")).intValue() > 0);
        Emu.press('0');
        assertEquals(Boolean.FALSE, Emu.get("paused"));
        // The right soft key opens the pause menu on page 1, and fire there resumes play with x
        // unchanged.
        Emu.press(Emu.RIGHT_SOFT);
        assertTrue(Emu.waitForPage(1, 2000));
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitForPage(17, 2000));
        Thread.sleep(300);
        assertEquals(x, Emu.player()[0]);
        Emu.press(Emu.RIGHT_SOFT);
        assertTrue(Emu.waitForPage(1, 2000));
        Emu.select(1);
        // The second pause-menu entry turns music on and rewrites the record's middle field.
        Emu.press(Emu.FIRE);
        assertEquals(1, Emu.get("musicOn"));
        assertEquals("1~1!10@", Emu.record("GAR"));
        // Entry 2 opens page 5. The left soft key and then fire lead back to the main menu.
        assertTrue(Emu.open(2, 5));
        Emu.press(Emu.LEFT_SOFT);
        Thread.sleep(1000);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.waitForPage(0, 2000));
    }

    @Test
    public void g_aMovingPlatformCarriesThePlayer() throws Exception {
        openLevelSelect();
        startStageOne();
        // past the colour switch, a jump lands on the platform that moves left and right
        Emu.display().keyPressed(Emu.RIGHT);
        Emu.waitFor(Emu.reaches(285, true), 3000);
        Emu.press(Emu.UP);
        Thread.sleep(100);
        Emu.display().keyReleased(Emu.RIGHT);
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() throws Exception {
                // The jump has landed when the player's y reads 281.
                return Emu.player()[1] == 281;
            }
        }, 2000));
        // with no key held it goes one way and then back, the player on it
        int min = Emu.player()[0], max = min;
        boolean back = false;
        // Samples x every 50 ms for up to 3 seconds. "Back" means the range exceeds 12 and the
        // current x is more than 6 from both ends: for example, with min 300, max 320 and x 310
        // the loop stops.
        for (int i = 0; i < 60 && !back; i++) {
            Thread.sleep(50);
            int x = Emu.player()[0];
            min = Math.min(min, x);
            max = Math.max(max, x);
            back = max - min > 12 && x > min + 6 && x < max - 6;
        }
        assertTrue(back);
        // The player stayed on the platform the whole time.
        assertEquals(281, Emu.player()[1]);
    }

    @Test
    public void h_aThrownBallThatHitsThePlayerLeavesItsEffectWhereItHit() throws Exception {
        final int y = Emu.player()[1];
        java.lang.reflect.Method spawn = GameEngine.class.getDeclaredMethod("enqueueEvent",
                int.class, int.class, int.class, int.class, int.class, int.class);
        spawn.setAccessible(true);
        // Static, so it is invoked with null. The queue takes positions shifted left by 8 bits,
        // while the effect row stores plain pixels.
        spawn.invoke(null, 6, 0, Emu.player()[0] << 8, y << 8, 0, 0);
        // the effect (type 2) is drawn in pixels at the point of the hit
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() throws Exception {
                int[][] effects = (int[][]) Emu.get("actors");
                for (int i = 0; i < effects.length; i++) {
                    // Only the first type-2 actor decides the check; until one appears the
                    // condition is false.
                    if (effects[i][0] == 2) {
                        return effects[i][3] == y;
                    }
                }
                return false;
            }
        }, 2000));
    }
}
