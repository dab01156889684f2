/*
 * Drives the game's startup and then its frame loop on one canvas. The constructor loads the
 * loader and logo images and starts a thread on run(), which builds the Renderer and GameEngine
 * while raising loadCounter and forcing blocking repaints, so paint() can draw a progress ring.
 * paint() then steps through loadPhase 2, 3 and 4 on its own frame counts until it sets
 * gameRunning, after which run() calls engine.processComm() each pass and paint() hands frames to
 * the renderer. Key events fill keyStates for the engine, except on page 13 where they edit a
 * high-score name directly.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is also the Runnable for its own loader thread, so run() and paint() share the static
 * counters below.
 */
public final class GarfieldCanvas extends Canvas implements Runnable {
    
    /** Loading states
        2 - loading image & resources,
        3 - shaking loader,
        4 - showing the logo before starting the main loop
        
    **/
    private static int loadPhase = 2;
    /**
     * Layout size used by every drawing call; the constructor ends with 240 by 320.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Shared progress counter: run() raises it during phase 2, and paint() raises it itself in
     * phases 3 and 4 as a frame count. It starts at -3 so the three steps in run() bring it to 0
     * before engine.loadResources().
     */
    public static int loadCounter = -3;
    private static int iconSize;
    /**
     * Offsets applied to the loader image and ring in phase 3, chosen from loadCounter modulo 4.
     */
    private static int shakeX, shakeY;
    private static int tickCount = 0;
    public static GarfieldMidlet midlet;
    private GameEngine engine;
    private static Thread loaderThread;
    private Renderer renderer;
    private Image loadingImage;
    /** intro logo image */
    private Image logoImage;
    /**
     * Indexed by MIDP game action codes, plus slots 13 to 15 for the keys setKeyState() handles
     * specially; 16 entries cover both.
     */
    public boolean[] keyStates;
    private boolean gameRunning;
    /**
     * When false, digit keys 1 to 8 are dropped outside name entry.
     */
    public boolean numericInput;
    public int selection;
    boolean wasHidden;
    
    public GarfieldCanvas(GarfieldMidlet gameMidlet) {
        wasHidden = false;
        setFullScreenMode(true);
        // Rounds down to a multiple of 8, e.g. a height of 245 becomes 240.
        screenHeight = getHeight() & ~7;
        screenWidth = getWidth() & ~7;
        midlet = gameMidlet;
                // These fixed values replace the measured ones for layout; paint() checks
                // getHeight() separately.
                screenWidth = 240;
                screenHeight = 320;

        // The thread is created here but started only after the images are loaded, so the first
        // loader frames can draw them.
        loaderThread = new Thread(this);
        keyStates = new boolean [16];
        selection = 0;
        try {
                loadingImage = Image.createImage("/l");
                logoImage = Image.createImage("/iglogo");
        } catch (Exception exception) {
        }
        loaderThread.start();
    }
    protected final void hideNotify() {
        // Before run() has built the engine there is nothing to pause.
        if (engine == null) {
            return;
        }
        // Marks the engine busy and asks the midlet to pause when the canvas leaves the screen; on
        // page 12 busy is cleared again at once, though the pause request and music stop still
        // apply.
        engine.busy = true;
        midlet.pauseRequested=true;
        wasHidden=true;
        if (GameEngine.pageNo == 12) {
            engine.busy = false;
        }
        engine.stopMusic();
    }
    
    public final void showNotify() {
        if (engine == null) {
            return;
        }
        // Showing the canvas again only sets busy; it does not clear pauseRequested or wasHidden.
        engine.busy = true;
    }
    /**
     * Synchronized so frames never overlap; any exception ends the frame silently.
     */
    protected final synchronized void paint(Graphics graphics) {
        try {
            // gameRunning is set once the logo phase ends, and from then on it marks the main
            // game phase. In that phase a canvas shorter than 320 pixels shows a notice and pauses
            // play instead of drawing the game.
            if (gameRunning) {
                // Short canvas: pauses the same way as hideNotify() and draws a notice instead of
                // the game, on every frame until the height is back to at least 320.
                if (getHeight() < 320) {
                    if (engine == null) {
                        return;
                    }
                    engine.busy = true;
                    midlet.pauseRequested=true;
                    if (GameEngine.pageNo == 12) {
                        engine.busy = false;
                    }
                    engine.stopMusic();
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 240);
                    graphics.setColor(0xffffff);
                    graphics.drawString("This Game does not support this mode.", getWidth()/2, (getHeight()-20)/2 , Graphics.HCENTER |Graphics.TOP);
                    graphics.drawString("Slide back to resume", getWidth()/2, (getHeight()+20)/2, Graphics.HCENTER |Graphics.TOP);
                    return;
                } else {
                        // Full layout clip, so the renderer starts from a known clip after the
                        // loader phases narrowed it.
                        graphics.setClip(0, 0, screenWidth, screenHeight);                        
                    renderer.drawScreen(graphics, 0, 0);
                    return;
                }
            }
            switch (loadPhase) {
                case 2:
                    // Clamped so the ring angle stays within the range reached by loading.
                    if (loadCounter >= 49) {
                        loadCounter = 49;
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // Converts progress to an angle: at loadCounter 10, j is 9210/100 = 92 and the
                    // red arc covers 268 degrees; at the 38 set by run() after loading, j is 349
                    // and only 11 degrees of red remain, so white replaces red as loading
                    // advances.
                    int j = (loadCounter * 921) / 100;
                    j %= 350;
                    iconSize = 38;
                    // The clip limits the loader image to an 89 by 99 box, placed left of centre
                    // by iconSize minus 5.
                    graphics.setClip(screenWidth / 2 - (iconSize-5), screenHeight / 2 - iconSize, 89, 99);
                    graphics.drawImage(loadingImage, screenWidth / 2 - (iconSize-5), screenHeight / 2 - iconSize, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0xffffff);
                    graphics.fillArc(screenWidth / 2 - (iconSize >> 1)+6, (screenHeight / 2)+8+5 - (iconSize >> 1), iconSize + 2, iconSize + 2, 0, 360);
                    graphics.setColor(0xff0000);
                    // The red arc starts at 90 degrees and sweeps counter-clockwise over 360 minus
                    // j degrees on top of the full white disc.
                    graphics.fillArc(screenWidth / 2 - (iconSize >> 1)+6, (screenHeight / 2)+8+5 - (iconSize >> 1), iconSize + 2, iconSize + 2, 90, 360 - j);
                        graphics.setClip(0, 0, screenWidth, screenHeight);

                    return;
                case 3:
                    graphics.setColor(0);
                        graphics.fillRect(0, 0,  screenWidth, screenHeight);    
                    iconSize = 38;
                    // Four-frame cycle: left and up, rest, right and up, rest, giving a shake of 4
                    // pixels sideways and 2 up.
                    if(loadCounter%4==0){
                    shakeY = -2;
                    shakeX=-4;
            }
                    else if(loadCounter%4==1){
                    shakeY = 0;
                    shakeX=0;
                    } else if(loadCounter%4==2){
                    shakeY = -2;
                    shakeX=4;
                    }
                                                else if(loadCounter%4==3){
                    shakeY = 0;
                    shakeX=0;
            }

                    graphics.setClip(screenWidth / 2 - (iconSize-5)+(shakeX), screenHeight / 2 - iconSize + shakeY, 89, 99);
                    graphics.drawImage(loadingImage, screenWidth / 2 - (iconSize-5)+(shakeX), screenHeight / 2 - iconSize + shakeY, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0xffffff);
                    graphics.fillArc(screenWidth / 2 - (iconSize >> 1)+shakeX+6, (screenHeight / 2)+8+5 - (iconSize >> 1) + shakeY, iconSize + 2, iconSize + 2, 0, 360);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    // Post-increment: the phase runs while loadCounter goes from 1 to 31, and on
                    // the frame where it was 31 it resets to 0 and moves to the logo.
                    if (loadCounter++ > 30) {
                        loadCounter = 0;
                        loadPhase = 4;
                        shakeY = 0;
                        try {
                            Image.createImage("/beatthis.png");
                        } catch (Exception exception) {
                            return;
                        }
                    }
                    return;
                case 4:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0,  screenWidth, screenHeight);
                    graphics.drawImage(logoImage, screenWidth / 2 - logoImage.getWidth() / 2, screenHeight / 2 - logoImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    try {
                        // The logo stays for 52 frames, counter 0 through 51, before play begins.
                        if (loadCounter++ > 50) {
                            // Both images are dropped before play starts so the collector can
                            // reclaim them.
                            loadingImage = null;
                            logoImage = null;
                            System.gc();
                            System.gc();

                                // Gives the engine a fixed slide and menu state before the first
                                // game frame.
                                engine.slideAmount = 0;
                            engine.slideState = 99;
                            GameEngine.gameMenuIndex = 0;
                            // Setting this flag hands each later frame to the renderer and each
                            // loop pass to engine.processComm(), so this branch runs only once.
                            gameRunning = true;
                        }
                        return;
                    } catch (Exception e) {
                    }
                    break;
            }
        } catch (Exception exception1) {
        }
    }
    /**
     * Maps a key code to a keyStates slot: codes -6 and -7 go to slots 14 and 15 and KEY_NUM0 to
     * 13; other keys use their game action as the index, with KEY_POUND forced to GAME_D and
     * KEY_STAR to GAME_C. Actions of 15 or more are ignored, and an exception from getGameAction()
     * for an invalid code is swallowed.
     */
    private void setKeyState(int keyCode, boolean flag) {
        if (keyCode == -6) {
            keyStates[14] = flag;
            return;
        }
        if (keyCode == -7) {
            keyStates[15] = flag;
            return;
        }
        if (keyCode == 48) {
            keyStates[13] = flag;
            return;
        }
        try {
            int gamePad = getGameAction(keyCode);
            if (keyCode == 35) {
                gamePad = Canvas.GAME_D;
            }
            if (keyCode == 42) {
                gamePad = Canvas.GAME_C;
            }
            if (gamePad < 15) {
                keyStates[gamePad] = flag;
            }
            return;
        } catch (Exception exception1) {
        }
    }
    /**
     * Before gameRunning, presses are dropped entirely; afterwards page 13 edits the name and
     * other pages update keyStates.
     */
    protected final void keyPressed(int key) {
        if (key == -10) {
            return;
        }
        if (gameRunning) {
            if (GameEngine.pageNo == 13) {
                if (key == -6) {
                    // Commit: the pending keyChar is appended unless it is a space (32) or the
                    // name already has three characters; the name is then saved, scores loaded and
                    // the page switched to 16 with menu 4.
                    if (engine.keyChar != 32 && engine.hintText.length() < 3) {
                        engine.hintText += engine.keyChar;
                    }
                    engine.setHighScoreName(engine.hintText);
                    GameEngine.loadScores();
                    GameEngine.pageNo = 16;
                    engine.setMenu(4);
                    engine.keyChar = 32;
                } else if (key == -7) {
                    // With a '-' pending and more than one character entered, the last character
                    // is removed; otherwise a first press turns the pending letter into '-' and a
                    // second press clears the whole name.
                    if (engine.hintText.length() > 1 && engine.keyChar == '-') {
                        if (engine.hintText.length() <= 3) {
                            engine.hintText = new String(engine.hintText.substring(0, engine.hintText.length() - 1));
                        }
                        engine.mode = 0;
                    } else if (engine.keyChar != '-') {
                        engine.keyChar = '-';
                        engine.mode = 0;
                    } else {
                        engine.hintText = "";
                        engine.keyChar = '-';
                    }
                } else if (key >= 50 && key <= 57 && engine.hintText.length() < 3) {
                    if (key != 55 && key != 57) {
                        if (engine.mode > 2) {
                            engine.mode = 0;
                        }
                        if (key == 56) {
                            // Key 8 is shifted by one because key 7 holds four letters: key 8 with
                            // mode 0 reads index 3*6+0+1 = 19, and key 9 with mode 0 reads 3*7+1 =
                            // 22.
                            engine.keyChar = engine.alphabet.charAt((3 * (key - 50) + engine.mode) + 1);
                        } else {
                            engine.keyChar = engine.alphabet.charAt(3 * (key - 50) + engine.mode);
                        }
                    }
                    if (key == 55 || key == 57) {
                        if (engine.mode > 3) {
                            engine.mode = 0;
                        }
                        if (key == 57) {
                            engine.keyChar = engine.alphabet.charAt((3 * (key - 50) + engine.mode) + 1);
                        } else {
                            engine.keyChar = engine.alphabet.charAt(3 * (key - 50) + engine.mode);
                        }
                    }
                    // Pressing the same key again, or any key while lastLetterKey is 999, advances
                    // mode for the next press; a different key restarts at mode 0 and becomes
                    // lastLetterKey. lastKeyTime is stamped either way.
                    if (engine.lastLetterKey == key || engine.lastLetterKey == 999) {
                        engine.mode++;
                        engine.lastKeyTime = System.currentTimeMillis();
                    } else {
                        engine.lastLetterKey = key;
                        engine.lastKeyTime = System.currentTimeMillis();
                        engine.mode = 0;
                    }
                }
            } else {
                // Digit keys 1 to 8 pass only when numericInput is true and the page is not 18; 0
                // and 9 always pass.
                if (!numericInput) {
                    if (key > 48 && key < 57) {
                        return;
                    }
                }
                if (numericInput && GameEngine.pageNo == 18) {
                    if (key > 48 && key < 57) {
                        return;
                    }
                }
                setKeyState(key, true);
            }
        }
    }

    /**
     * Releases are always recorded, even before gameRunning, so no slot stays stuck true.
     */
    protected final void keyReleased(int key) {
        setKeyState(key, false);
    }

    /**
     * Loader and game loop in one thread. Outside phase 2 and before gameRunning it only repaints,
     * letting paint() advance phases 3 and 4.
     */
    public final void run() {
        try {
            do {
                if (gameRunning) {
                    engine.processComm();
                } else if (loadPhase == 2) {
                    // Each increment is followed by a blocking repaint, so the ring updates
                    // between the slow construction steps.
                    loadCounter++;
                    repaint();
                    serviceRepaints();
                    renderer = new Renderer();
                    loadCounter++;
                    repaint();
                    serviceRepaints();
                    engine = new GameEngine(this, renderer);
                    loadCounter++;
                    repaint();
                    serviceRepaints();
                    engine.loadResources();
                    engine.showLoadingScreen();
                    System.out.println("***********  set this value to TOTAL_LOAD_COUNT " + loadCounter);
                    // Forces the ring close to complete whatever value loadResources() left, then
                    // resets the counter to 1 for the shake phase.
                    loadCounter = 38;
                    repaint();
                    serviceRepaints();
                    loadPhase = 3;
                    loadCounter = 1;
                }
                // serviceRepaints() waits for the frame to finish, so painting paces every pass of
                // the loop.
                repaint();
                serviceRepaints();
            } while (true);
        } catch (Exception exception) {
        }
    }

    /**
     * Opens the URL in the FullGame_URL application property; any exception from the lookup or the
     * request is ignored.
     */
    public static void openFullGame() {
        try {
            String s = midlet.getAppProperty("FullGame_URL");
            midlet.platformRequest(s);
        } catch (Exception exception) {
        }
    }

    /**
     * Same as openFullGame(), using the GET_MORE_GAMES property.
     */
    public static void openMoreGames() {
        try {
            String s = midlet.getAppProperty("GET_MORE_GAMES");
            midlet.platformRequest(s);
        } catch (Exception exception) {
        }
    }


}
