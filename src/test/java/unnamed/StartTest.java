/*
 * Checks the start path and the ad loading without playing. One test pauses during the start
 * advert and expects the licence-refused branch. One checks the loader's handling of empty
 * answers. One checks that an entry with thumbnail id -1 gets only its image. Each test builds its
 * own MIDlet through Emu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class StartTest {

    /**
     * Reads the private flag that the platform's MIDlet class keeps, since there is no public
     * getter.
     */
    private static boolean destroyed(MIDlet m) throws Exception {
        Field f = MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        return f.getBoolean(m);
    }

    @Test
    public void startShowsBothAdvertsAndEndsWhenTheLicenceIsRefused() throws Exception {
        final GarfieldMidlet m = Emu.newMidlet();
        m.startApp();
        // a call comes in while the start advert shows, before the game canvas exists
        m.pauseApp();
        assertTrue(GarfieldMidlet.isStartInstanceRunning);
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() throws Exception {
                return destroyed(m);
            }
        }, 5000));
        // the second entry ran the refused branch: end advert config, no game canvas
        assertTrue(GarfieldMidlet.vservConfigHashTable.containsKey("appId_end"));
        assertEquals(null, GarfieldCanvas.midlet);
    }

    @Test
    public void adLoaderEndsOnTheEmptyAnswers() throws Exception {
        VSERV_BCI_CLASS_000 sdk = new VSERV_BCI_CLASS_000(Emu.newMidlet(), new Hashtable());
        // Set beforehand so the run can be seen clearing it.
        AdRenderer.loading = true;
        new AdLoader().run();
        assertFalse(AdRenderer.loading);
        assertTrue(sdk.powerLevel);
        assertEquals(1, sdk.menu);
        assertEquals(1, sdk.requests);
        // The loader leaves slot 9 empty, not null.
        assertEquals("", sdk.renderer.ads[9]);
    }

    /**
     * An entry list holds one vector of four fields, with the thumbnail id in the fourth.
     */
    private static Vector entry(String thumbnailId) {
        Vector fields = new Vector();
        fields.addElement("1");
        fields.addElement("");
        fields.addElement("5");
        fields.addElement(thumbnailId);
        Vector entry = new Vector();
        entry.addElement(fields);
        return entry;
    }

    @Test
    public void anAdvertWithoutAThumbnailGetsOnlyItsImage() throws Exception {
        VSERV_BCI_CLASS_000 sdk = new VSERV_BCI_CLASS_000(Emu.newMidlet(), new Hashtable());
        AdLoader.categoryIds[6] = "2";
        AdLoader.entryLists = new Vector[] { entry("6"), entry("-1") };
        Method load = AdLoader.class.getDeclaredMethod("loadEntries", int.class, boolean.class);
        load.setAccessible(true);
        // Private, so it is called by reflection. The first entry gets two images, and the one
        // with id -1 gets just one.
        load.invoke(new AdLoader(), 2, true);
        assertEquals(2, ((Vector) sdk.renderer.entries.elementAt(0)).size());
        assertEquals(1, ((Vector) sdk.renderer.entries.elementAt(1)).size());
    }
}
