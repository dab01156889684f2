/*
 * MIDlet lifecycle that shows a start advert on the first startApp and runs the license check and
 * game canvas on later calls. Exit is scheduled through a timer.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GarfieldMidlet extends MIDlet {

	public boolean pauseRequested;

	private GarfieldCanvas gameCanvas;

	private Display display;

	static Hashtable vservConfigHashTable;

	static boolean isStartInstanceRunning;

	protected void VSERV_BCI_orgApp_Start_001() {
		try {
			// check for licensing
			byte b = 0;

			try {
				// An exception here leaves b at 0, so the game starts as if the check passed.
				b = LicenseChecker.gameEngine.checkLicense(this);
			} catch (Exception e) {
			}

			// A nonzero result schedules exit and shows the end advert.
			if (b != 0) {
				destroyApp(true);
				vservConfigHashTable = new Hashtable();
				vservConfigHashTable.put("showAt", "both");
				vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
				vservConfigHashTable.put("categoryId", "23");
				vservConfigHashTable.put("viewMandatory_end", "true");

				new VSERV_BCI_CLASS_000(this, vservConfigHashTable)
						.showAtEnd();
			} else {
				// The canvas is created once. Later starts only call showNotify on the existing
				// canvas.
				if (gameCanvas == null) {
					try {
						gameCanvas = new GarfieldCanvas(this);
						display = Display.getDisplay(this);
						display.setCurrent(gameCanvas);
					} catch (Exception e) {
						return;
					}
				} else {
					gameCanvas.showNotify();
				}
			}
		} catch (Throwable tt) {
			System.out.println("Error in IASDK.start " + tt);
		}
	}

	protected void destroyApp(boolean unconditional) {
		try {
			Timer t = new Timer();
			// Exit is delayed 500 ms by ExitTask rather than performed here.
			t.schedule(new ExitTask(this), 500);

		} catch (Exception e) {
			System.out.println("Error in destroy app" + e);
		}
	}

	protected void pauseApp() {
		if (gameCanvas != null) {
			gameCanvas.hideNotify();
		}
	}

	public void VSERV_BCI_orgApp_Start_000() {

		getAppProperty("IA-X-contentName");

	}

	protected void startApp() {
		// check for start ad
		if (isStartInstanceRunning) {
			VSERV_BCI_orgApp_Start_001();
			return;
		} else {
			isStartInstanceRunning = true;
			// show advert

			vservConfigHashTable = new Hashtable();
			vservConfigHashTable.put("showAt", "both");
			vservConfigHashTable.put("appId_start", "YOUR_APP_ID");
			vservConfigHashTable.put("categoryId", "23");
			vservConfigHashTable.put("viewMandatory_start", "true");

			VSERV_BCI_CLASS_000 showAd = new VSERV_BCI_CLASS_000(this,
					vservConfigHashTable);

			showAd.showAtStart();
		}

	}

}
