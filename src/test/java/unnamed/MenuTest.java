/*
 * Seeds the record stores with settings and a four-entry score table before the canvas loads.
 * Then, in one running game, it checks the loaded data, the sound prompt, moving the carousel, and
 * the help, high-score, options, link and exit entries. Each test starts on the page the previous
 * one left, so the name order is the run order, and one failure can make the later tests fail too.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu jobs in one run of the game, each test starting where the last one left it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.newMidlet();
        // The tests show the first number being read as highestStage, the second as musicOn and
        // the third as playerLevel.
        Emu.putRecord("GAR", "1~0!7@".getBytes());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each score is written as a UTF name followed by a short value, in descending order: AAA
        // 400 down to DDD 100.
        DataOutputStream out = new DataOutputStream(bytes);
        String[] names = { "AAA", "BBB", "CCC", "DDD" };
        for (int i = 0; i < 4; i++) {
            out.writeUTF(names[i]);
            out.writeShort(400 - i * 100);
        }
        Emu.putRecord("scores", bytes.toByteArray());
        // newMidlet installs a fresh in-memory record store manager, so the stores must be filled
        // after it and before the canvas reads them.
        Emu.startCanvas();
    }

    @Test
    public void a_loadingReadsTheDataFilesAndTheSavedSettings() throws Exception {
        // Page 14 is the sound prompt that the next test answers.
        assertEquals(14, GameEngine.pageNo);
        assertEquals(1, Emu.get("highestStage"));
        assertEquals(7, Emu.get("playerLevel"));
        assertEquals("AAA", ((String[]) Emu.get("highNames"))[0]);
        assertEquals("PLAY", ((String[][]) Emu.get("labels"))[0][0]);
        short[] sin = (short[]) Emu.get("sinTable");
        assertEquals(256, sin.length);
        // The literal is above the short range, so the cast wraps it to a negative value.
        assertEquals((short) 46341, sin[128]);
    }

    @Test
    public void b_soundPromptSavesMusicOnAndTheTitleSlidesToTheMenu() throws Exception {
        // The left soft key turns music on, and the settings record is rewritten straight away
        // with 1 in its middle field.
        Emu.press(Emu.LEFT_SOFT);
        assertTrue(Emu.waitForPage(12, 3000));
        assertEquals(1, Emu.get("musicOn"));
        assertEquals("1~1!7@", Emu.record("GAR"));
        // the title makes its tune player a few frames later; a machine's first use of Java Sound builds its soundbank
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() throws Exception {
                return Emu.get("music") != null;
            }
        }, 120000));
        Emu.press(Emu.FIRE);
        // The long limit allows for the soundbank build described above.
        assertTrue(Emu.waitForPage(0, 60000));
    }

    @Test
    public void c_mainMenuMovesBothWaysAndOpensAnEntry() throws Exception {
        Emu.select(1);
        // Pressing right once from entry 0 and then left returns to 0; the wait also covers the
        // end of the slide.
        Emu.press(Emu.LEFT);
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() throws Exception {
                return GameEngine.gameMenuIndex == 0 && ((Integer) Emu.get("slideState")).intValue() == 99;
            }
        }, 3000));
        Emu.press(Emu.LEFT);
        // The index changes when the key is pressed, before the slide ends, so the wrap from 0 to
        // 7 can be checked at once.
        assertEquals(7, GameEngine.gameMenuIndex);
        // Going right from 7 wraps to entry 0, which opens page 2.
        assertTrue(Emu.open(0, 2));
        Emu.press(Emu.RIGHT_SOFT);
        assertTrue(Emu.waitForPage(0, 2000));
    }

    @Test
    public void d_helpShowsItsMessagesAndScrolls() throws Exception {
        assertTrue(Emu.open(1, 7));
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        // Each down press moves the offset by one, and up moves it back.
        assertEquals(2, Emu.get("textOffset"));
        Emu.press(Emu.UP);
        assertEquals(1, Emu.get("textOffset"));
        Emu.press(Emu.RIGHT_SOFT);
        assertTrue(Emu.waitForPage(0, 2000));
    }

    @Test
    public void e_highScoresShowTheSavedTable() throws Exception {
        assertTrue(Emu.open(2, 11));
        // The values are those seeded before load, in the same order.
        assertArrayEquals(new short[] { 400, 300, 200, 100 }, (short[]) Emu.get("highScoreValues"));
        Emu.press(Emu.RIGHT_SOFT);
        assertTrue(Emu.waitForPage(0, 2000));
    }

    @Test
    public void f_optionsToggleMusicAndResetTheScores() throws Exception {
        assertTrue(Emu.open(3, 4));
        // Fire on the first option turns music off and saves the settings record back to its
        // seeded form.
        Emu.press(Emu.FIRE);
        assertEquals(0, Emu.get("musicOn"));
        assertEquals("1~0!7@", Emu.record("GAR"));
        // The second option leads to page 10; confirming with the left soft key shows the emptied
        // table.
        assertTrue(Emu.open(1, 10));
        Emu.press(Emu.LEFT_SOFT);
        assertTrue(Emu.waitForPage(11, 2000));
        assertArrayEquals(new short[] { 0, 0, 0, 0 }, (short[]) Emu.get("highScoreValues"));
        // Reloading from the store shows that the zeros were written there, not only held in
        // memory.
        GameEngine.loadScores();
        assertArrayEquals(new short[] { 0, 0, 0, 0 }, (short[]) Emu.get("highScoreValues"));
        Emu.press(Emu.RIGHT_SOFT);
        assertTrue(Emu.waitForPage(0, 2000));
    }

    @Test
    public void g_moreGamesAndFullVersionOpenTheJadUrls() throws Exception {
        Emu.select(5);
        Emu.press(Emu.FIRE);
        Emu.select(6);
        Emu.press(Emu.FIRE);
        // Entries 5 and 6 each pass a URL from the JAD to the platform request, which Emu records.
        assertTrue(Emu.requests.contains("http://localhost/more"));
        assertTrue(Emu.requests.contains("http://localhost/full"));
    }

    @Test
    public void h_exitShutsTheSdkDownAndEndsTheMidlet() throws Exception {
        assertTrue(Emu.open(7, 9));
        // Set beforehand so that the assertion below shows exit clearing it.
        AdRenderer.loading = true;
        Emu.press(Emu.LEFT_SOFT);
        // The MIDlet is ended by a timer after the end advert, so the private destroyed flag is
        // polled for up to 3 seconds.
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() throws Exception {
                Field f = MIDlet.class.getDeclaredField("destroyed");
                f.setAccessible(true);
                return f.getBoolean(Emu.midlet);
            }
        }, 3000));
        assertEquals(false, AdRenderer.loading);
    }
}
