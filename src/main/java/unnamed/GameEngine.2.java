package unnamed;
import java.util.Timer;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Runs the menu screens and hands control to the game loop. Almost all state is static, so only
 * one engine's menus can be meaningful at a time.
 */
public final class GameEngine {

    private static boolean isPaused;
    private static int col;
    private static int row;
    private static boolean prevKeyPressed = false;
    private static int levelSize = 32;
    private int frameCounter = 0;
    private static int levelCount;
    private static byte[] level;
    private static int cmd;
    private static int[][] levelGrid;
    private static int penguinX;
    private static int penguinY;
    private static short[] fishPosition;
    private static byte[] animIndexes;
    private static GMath gmath;
    private static GameCanvas gcanvas;
    public static int gameMenuIndex;
    private static int animWalk;
    private static int restoreFrom = 0;
    private static int levelState = 0;
    public static int pageNo = 0;
    private static String menuStrs[][];
    private static int musicOn;
    private static int highLevel;
    public static int currentLevel;
    private boolean restoreMarkerLeftKey;
    String initialsInstruction = "";
    char inputName = ' ';
    long time;
    int tempCount = 999;
    byte set2 = 0;
    private boolean cursorBlink;
    String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public int slideState = 99;
    public int slideAmount = 0;
    private int winFishAnimFr = 0;
    private static int animWinSpin = 0;
    private boolean rockscorrect;
    private boolean penguinOnIce;
    private boolean exitScreen = false;
    private static int levelProgress = 0;
    private int oldState = 0;
    boolean diaRepaint = false;
    private static String scorename[] = {"XXX", "XXX", "XXX", "XXX"};
    private static short scoreval[] = {0, 0, 0, 0};
    private static String dispMsg1 = "";
    private static String dispMsg2 = "";
    private int sdkState;
    private Player player;

    /**
     * Draws the carousel highlight for the selected menu entry. While slideState is 0 or 1 the
     * label moves 8 pixels per call. Once slideAmount passes half the screen width (col << 2),
     * slideState becomes 99 and the label is drawn centred. Exceptions from drawing are swallowed,
     * so a bad label or image index only drops that frame's highlight.
     */
    private void drawRectangle(String selends, int startPoint) {
        try {
            gmath.drawRegion(0xFF, 0x83, 0xB4, 0xCE, 0);
            gmath.drawRegion(gmath.xoffset, gmath.yoffset + (row << 3) - 41 - 40, col << 3, 81, 5);
            // Compares against half the width, so a slide ends once the label has travelled past
            // the centre. For col = 30 that is 120 pixels, about 16 calls at 8 pixels each.
            if (Math.abs(slideAmount) <= col << 2) {
                slideAmount += 8;
            } else {
                slideState = 99;
            }
            int pixelsFromLeft = slideAmount;
            if (slideState == 99) {
                winFishAnimFr = 0;
                pixelsFromLeft = col << 2;
            } else {
                winFishAnimFr++;
                // State 1 (right key) moves the label in from the right edge by counting down from
                // the full width. State 0 (left key) uses slideAmount directly, so the label moves
                // in from the left.
                if (slideState == 1) {
                    pixelsFromLeft = (col << 3) - slideAmount;
                }
            }
            // two-word labels are split over two lines
            if (selends.equals(menuStrs[4][1])) {
                // substring(0, 5) and substring(6) assume the label has a five-character first
                // word and a separator at index 5. A shorter string throws, and the catch below
                // swallows it.
                drawText(selends.substring(0, 5), pixelsFromLeft, (row << 3) - 71 - 5 + 15 - 3,
                        startPoint == 0 ? 0 : 1, 17, 1);
                drawText(selends.substring(6), pixelsFromLeft, (row << 3) - 71 - 5 - 3 + 15
                        + 14, startPoint == 0 ? 0 : 1, 17, 1);
            } else if (selends.equals("GET FULL VERSION")) {
                drawText("GET FULL", pixelsFromLeft, (row << 3) - 71 - 5 + 15 - 3,
                        startPoint == 0 ? 0 : 1, 17, 1);
                drawText("VERSION", pixelsFromLeft, (row << 3) - 71 - 5 - 3 + 15 + 14,
                        startPoint == 0 ? 0 : 1, 17, 1);
            } else if (selends.equals("GET MORE GAMES")) {
                drawText("GET MORE", pixelsFromLeft, (row << 3) - 71 - 5 + 15 - 3,
                        startPoint == 0 ? 0 : 1, 17, 1);
                drawText("GAMES", pixelsFromLeft, (row << 3) - 71 - 5 - 3 + 15 + 14,
                        startPoint == 0 ? 0 : 1, 17, 1);
            } else {
                drawText(selends, pixelsFromLeft, (row << 3) - 71 - 5 + 15 + 3,
                        startPoint == 0 ? 0 : 1, 17, 1);
            }
            gmath.drawPanel(gmath.xoffset, gmath.yoffset, col << 2, row << 3, 1);
            gmath.drawSprite(gmath.xoffset, gmath.yoffset + (row << 3) - 5 + 1 + 3, 3, 0, 36);
            gmath.drawPanel(gmath.xoffset, gmath.yoffset, col << 2, row << 3, 2);
            gmath.drawPanel(gmath.xoffset + (col << 2), gmath.yoffset, col << 2, row << 3, 1);
            gmath.drawSprite(gmath.xoffset + (col << 3), gmath.yoffset + (row << 3) - 5 + 1 + 3, 3, 0,
                    40);
            // The second argument of drawRegion depends on gmath.im[3]. If that image is not
            // loaded, the exception ends the rest of this highlight, arrows included.
            gmath.drawSprite(gmath.xoffset, gmath.yoffset + (row << 3) - 5 - gmath.im[3].getHeight(),
                            4, 0,
                    36);
            gmath.drawPanel(gmath.xoffset + (col << 2), gmath.yoffset, col << 2, row << 3, 2);
            gmath.drawSprite(gmath.xoffset, gmath.yoffset + (row << 3) - gmath.im[3].getHeight(), 4, 0,
                    36);
            // blinking arrows while the selection is at rest
            if (slideState == 99) {
                // (animWinSpin >> 1 & 1) alternates between 0 and 1 every two frames, so each
                // arrow pair nudges one pixel back and forth.
                gmath.drawTile(gmath.xoffset + gmath.tileOffsetMod[3][0] + 5 + 7 + 10 - (animWinSpin >> 1 & 1),
                        gmath.yoffset + (row << 3) - 18 - 25 - 5, 3, 0, 3);
                gmath.drawTile(gmath.xoffset + gmath.tileOffsetMod[3][0] + 5 + 10 - (animWinSpin >> 1 & 1),
                        gmath.yoffset + (row << 3) - 18 - 25 - 5, 3, 0, 3);
                gmath.drawTile(gmath.xoffset + (col << 3) - gmath.tileOffsetMod[3][0] - 10 - 10 + (animWinSpin >> 1 & 1),
                        gmath.yoffset + (row << 3) - 18 - 25 - 5, 3, 0, 1);
                gmath.drawTile(gmath.xoffset + (col << 3) - gmath.tileOffsetMod[3][0] - 10 - 10 - 7 + (animWinSpin >> 1 & 1),
                        gmath.yoffset + (row << 3) - 18 - 25 - 5, 3, 0, 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Never returns. Each outer pass runs the menu loop until a choice sets pageNo to 17. It then
     * prepares and runs the game, and comes back to the menus afterwards.
     */
    public final void processComm() {
        gmath.setCanvasData(GameCanvas.canvasemulationwidth, GameCanvas.canvasemulationheight);
        while (true) {
            GameEngine.gcanvas.dispFish = false;
            GameEngine engine = this;
            // levelSize and gameMenuIndex are reset on every return from the game, so the menus
            // always reopen on their first entry.
            levelSize = 0;
            gameMenuIndex = 0;
            int keyup = 0;
            String winSend[] = {""};
            while (keyup == 0) {
                long tempTimenow = System.currentTimeMillis();
                animWinSpin++;
                gmath.drawBgImage();
                // Key input is discarded while a highlight slide is in progress, so the selection
                // cannot change again until the slide settles.
                if (engine.slideState != 99) {
                    clearKeys();
                }
                boolean upKeyPressed = isUpKeyPressed();
                boolean dowmKeyPressed = isDownKeyPressed();
                boolean rightKeyPressed = isRightKeyPressed();
                boolean leftKeyPressed = isLeftKeyPressed();
                boolean fireKeyPressed = gcanvas.keyStates[8];
                engine.restoreMarkerLeftKey = gcanvas.keyStates[14];
                boolean restoreMarkerFireKey = gcanvas.keyStates[15];
                // Pages 0 to 4 are the horizontal carousel menus that react to left and right.
                // Page 5 scrolls vertically with up and down.
                int pageChange = pageNo == 0 || pageNo == 1 || pageNo == 2 || pageNo == 3 || pageNo == 4 ? 1 : 0;
                int adjIndex = pageNo == 5 ? 1 : 0;
                if (upKeyPressed && adjIndex != 0) {
                    if (--restoreFrom <= 0) {
                        restoreFrom = 0;
                    }
                } else if (dowmKeyPressed && adjIndex != 0) {
                    // restoreFrom is the first visible row and levelState the number of rows
                    // shown. The cap keeps restoreFrom + levelState within the page's string
                    // array.
                    if (++restoreFrom >= menuStrs[pageNo].length - levelState) {
                        restoreFrom = menuStrs[pageNo].length - levelState;
                    }
                } else if (rightKeyPressed && pageChange != 0) {
                    System.out.println("Here in right");
                    if (pageNo == 0) {
                        // The main menu always has exactly eight entries (0 to 7), whatever the
                        // length of menuStrs[0]. Entries 5 to 7 are drawn with fixed labels
                        // further down.
                        gameMenuIndex = gameMenuIndex < 7 ? gameMenuIndex + 1 : 0;
                    } else {
                        gameMenuIndex = gameMenuIndex < menuStrs[pageNo].length - 1 ? gameMenuIndex + 1 : 0;
                    }
                    engine.slideState = 1;
                    engine.slideAmount = 0;
                    clearKeys();
                } else if (leftKeyPressed && pageChange != 0) {
                    if (pageNo == 0) {
                        gameMenuIndex = gameMenuIndex > 0 ? gameMenuIndex - 1 : 7;
                    } else {
                        gameMenuIndex = gameMenuIndex > 0 ? gameMenuIndex - 1 : menuStrs[pageNo].length - 1;
                    }
                    engine.slideState = 0;
                    engine.slideAmount = 0;
                    clearKeys();
                }
                // keyStates[15] acts as the back key. Each page returns to the parent screen.
                if (restoreMarkerFireKey) {
                    System.out.println("PAGE rightkey == " + pageNo);
                    if (pageNo == 3) {
                        pageNo = 2;
                        gameMenuIndex = 0;
                    } else if ((pageNo == 11)
                            || (pageNo == 7) || (pageNo == 8)
                            || (pageNo == 9)
                            || (pageChange != 0 && pageNo != 0 && pageNo != 1)) {
                        System.out.println("here in rightkey");
                        pageNo = 0;
                        engine.setMenu(0);
                        gameMenuIndex = 0;
                    } else if (pageNo == 14) {
                        musicOn = 0;
                        pageNo = 12;
                        engine.setMenu(5);
                        saveGame();
                        gameMenuIndex = 0;
                    } else if (pageNo == 15) {
                        pageNo = 4;
                        engine.setMenu(1);
                    } else if (pageNo == 10) {
                        pageNo = 4;
                        engine.setMenu(1);
                    } else if (pageNo == 5) {
                        pageNo = 1;
                        engine.oldState = 1;
                        engine.setMenu(0);
                    } else if (pageNo == 6) {
                        engine.setMenu(4);
                        engine.oldState = 0;
                        animWalk = 0;
                        engine.showScore();
                        if (checkNewHiscore() == 1) {
                            pageNo = 13;
                            engine.setMenu(6);
                            engine.initialsInstruction = "";
                        } else {
                            pageNo = 0;
                            engine.setMenu(0);
                            gameMenuIndex = 0;
                        }
                    }
                    clearKeys();
                }
                // keyStates[14] is the confirm/left soft key. Pages that handle it here clear both
                // the key flag and restoreMarkerLeftKey, so the fire block below does not act a
                // second time.
                if (engine.restoreMarkerLeftKey) {
                    System.out.println("PAGE leftkey == " + pageNo);
                    switch (pageNo) {
                        case 5: {
                            gcanvas.keyStates[14] = false;
                            engine.restoreMarkerLeftKey = false;
                            engine.penguinOnIce = false;
                            engine.setMenu(4);
                            System.out.println("22222222222");
                            engine.showScore();
                            if (checkNewHiscore() == 1) {
                                pageNo = 13;
                                engine.setMenu(6);
                                engine.initialsInstruction = "";
                            } else {
                                try {
                                    // Schedules ScheduledMenuTask on a new Timer after 500 ms. Any
                                    // failure to schedule is ignored, and the menu switch happens
                                    // anyway.
                                    new Timer().schedule(new ScheduledMenuTask(engine), 500L);
                                } catch (Exception e) {
                                }
                                pageNo = 0;
                                engine.setMenu(0);
                                gameMenuIndex = 0;
                            }
                        }
                        break;
                        case 6: {
                            gcanvas.keyStates[14] = false;
                            engine.oldState = 0;
                            animWalk = 0;
                            engine.restoreMarkerLeftKey = false;
                            keyup = 1;
                            isPaused = false;
                            engine.frameCounter = 0;
                            engine.rockscorrect = true;
                            engine.penguinOnIce = false;
                            System.out.println("55555");
                            // pageNo 17 ends the menu loop and starts the game. keyup = 1 also
                            // stops the inner while loop.
                            pageNo = 17;
                        }
                        break;
                        case 9: {
                            System.out.println("MENU_EXIT");
                            try {
                                // The SDK is shut down before the midlet is destroyed. Throwable
                                // is caught so that an SDK error does not stop the exit path from
                                // logging.
                                LicenseChecker.sdk.shutdown();
                                GameCanvas.midlet.destroyApp(true);
                            } catch (Throwable ex) {
                                System.out.println("Error in IASDK.destroyapp " + ex);
                            }
                            engine.restoreMarkerLeftKey = false;
                        }
                        break;
                        case 10: {
                            gcanvas.keyStates[14] = false;
                            engine.restoreMarkerLeftKey = false;
                            engine.resetScore();
                            pageNo = 11;
                            engine.setMenu(2);
                        }
                        break;
                        case 14: {
                            gcanvas.keyStates[14] = false;
                            engine.restoreMarkerLeftKey = false;
                            musicOn = 1;
                            pageNo = 12;
                            engine.setMenu(5);
                            saveGame();
                            gameMenuIndex = 0;
                        }
                        break;
                        case 19: {
                            GameCanvas.openFullGame();
                        }
                        break;
                        default:
                            break;
                    }
                    clearKeys();
                }
                // restoreMarkerLeftKey is still true here only for pages whose case above did not
                // clear it. The listed pages break out with no action, so the key is not handled
                // twice.
                if (fireKeyPressed || engine.restoreMarkerLeftKey) {
                    System.out.println("PAGE fire || leftkey == " + pageNo);
                    gcanvas.keyStates[8] = false;
                    gcanvas.keyStates[14] = false;
                    switch (pageNo) {
                        case 19:
                        case 5:
                        case 6:
                        case 10:
                        case 7:
                        case 8:
                        case 9:
                        case 14:
                        case 11:
                            break;
                        case 16: {
                            try {
                                new Timer().schedule(new ScheduledReturnTask(engine), 500L);
                            } catch (Exception e) {
                            }
                            pageNo = 0;
                            engine.setMenu(0);
                        }
                        break;
                        case 0: {
                            // Main menu actions by index: play, page 7 text, scores, options, page
                            // 8 text, more games, full game, exit prompt.
                            switch (gameMenuIndex) {
                                case 0:
                                    animWalk = 0;
                                    pageNo = 2;
                                    engine.setMenu(1);
                                    break;
                                case 1:
                                    pageNo = 7;
                                    levelState = 12;
                                    restoreFrom = 0;
                                    // levelState 12 is the number of text rows shown at once in
                                    // the scrolling text pages.
                                    winSend = engine.loadWinMidlet(9);
                                    engine.setMenu(2);
                                    break;
                                case 2:
                                    loadScores();
                                    pageNo = 11;
                                    engine.setMenu(2);
                                    break;
                                case 3:
                                    pageNo = 4;
                                    engine.setMenu(1);
                                    break;
                                case 4:
                                    pageNo = 8;
                                    levelState = 12;
                                    restoreFrom = 0;
                                    winSend = engine.loadWinMidlet(10);
                                    engine.setMenu(2);
                                    break;
                                case 5:
                                    GameCanvas.openMoreGames();
                                    break;
                                case 6:
                                    GameCanvas.openFullGame();
                                    break;
                                case 7:
                                    pageNo = 9;
                                    engine.setMenu(3);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                        case 2: {
                            engine.oldState = 0;
                            animWalk = 0;
                            if (gameMenuIndex == 0) {
                                currentLevel = 0;
                                keyup = 1;
                                engine.frameCounter = 0;
                                levelProgress = 0;
                                isPaused = false;
                                pageNo = 17;
                                engine.exitScreen = false;
                                try {
                                    // A new game discards any saved progress. A missing store
                                    // throws, and that is ignored.
                                    RecordStore.deleteRecordStore("savedata");
                                } catch (Exception ex) {
                                }
                                engine.runInstruction();
                            } else {
                                pageNo = 3;
                                restoreFrom = 0;
                                // For levels shown from page 3, levelState is derived from the
                                // screen height, for example row = 40 gives 320 % 18 - 3 = 11. It
                                // is then capped to the number of entries.
                                levelState = ((row << 3) % 18) - 3;
                                if (menuStrs[pageNo].length <= levelState) {
                                    levelState = menuStrs[pageNo].length;
                                }
                                gameMenuIndex = 0;
                            }
                        }
                        break;
                        case 3: {
                            engine.oldState = 0;
                            animWalk = 0;
                            // only unlocked levels can be started
                            if (gameMenuIndex <= highLevel) {
                                levelProgress = 0;
                                currentLevel = gameMenuIndex;
                                isPaused = false;
                                keyup = 1;
                                engine.frameCounter = 0;
                                pageNo = 17;
                                engine.exitScreen = false;
                                try {
                                    RecordStore.deleteRecordStore("savedata");
                                } catch (Exception ex) {
                                }
                                // Only the first level shows the instructions before play.
                                if (gameMenuIndex == 0) {
                                    engine.runInstruction();
                                }
                            }
                        }
                        break;
                        case 4: {
                            if (gameMenuIndex == 0) {
                                // 1 - musicOn toggles between 0 and 1. This only holds while
                                // musicOn stays 0 or 1.
                                musicOn = 1 - musicOn;
                                saveGame();
                            } else if (gameMenuIndex == 1) {
                                pageNo = 10;
                                engine.setMenu(3);
                            }
                        }
                        break;
                        case 1: {
                            if (gameMenuIndex == 0) {
                                // animWalk = 1 marks a resume from the pause menu, as opposed to
                                // the fresh start used on pages 2 and 3.
                                animWalk = 1;
                                keyup = 1;
                                pageNo = 17;
                                gcanvas.hasSound = false;
                            } else if (gameMenuIndex == 1) {
                                musicOn = 1 - musicOn;
                                saveGame();
                            } else if (gameMenuIndex == 2) {
                                gcanvas.hasSound = false;
                                pageNo = 5;
                                engine.setMenu(3);
                                levelState = 10;
                                if (menuStrs[pageNo].length <= levelState) {
                                    levelState = menuStrs[pageNo].length;
                                }
                                restoreFrom = 0;
                            }
                        }
                        break;
                        case 12: {
                            engine.stopSound();
                            engine.winFishAnimFr = 1;
                            dispMsg1 = "";
                            dispMsg2 = "";
                        }
                        break;
                        default:
                            pageNo = 0;
                            engine.setMenu(0);
                            break;
                    }
                    // Most pages reset the cursor after an action. Page 1 and page 3 keep it, and
                    // page 12 uses gameMenuIndex as a "music started" flag, so it is kept there
                    // too.
                    if (keyup == 0 && pageNo != 1 && pageNo != 3 && pageNo != 12) {
                        gameMenuIndex = 0;
                    }
                    clearKeys();
                }
                boolean showHighlightIndex = (pageNo == 0 || pageNo == 1 || pageNo == 2 || pageNo == 3 || pageNo == 4) ? true : false;
                boolean showVertScroll = (pageNo == 7 || pageNo == 8 || pageNo == 14 || pageNo == 5) ? true : false;
                // Leave the menu loop before drawing, so no menu frame is painted over the game.
                if (pageNo == 17) {
                    break;
                }
                if (pageNo == 12) {
                    gmath.drawSprite(gmath.xoffset, gmath.yoffset, 2, 0, 20);
                    gmath.drawRegion(0xFF, 0x83, 0xB4, 0XCE, 0);
                    gmath.drawRegion(gmath.xoffset + (col << 3) + 5 + engine.slideAmount, gmath.yoffset + (row << 3) - 41 - 40, col << 3, 81, 5);
                    gmath.drawPanel(gmath.xoffset + (col << 3) + 5 + engine.slideAmount, gmath.yoffset, col << 2, row << 3, 1);
                    gmath.drawSprite(gmath.xoffset + (col << 3) + 5 + engine.slideAmount, gmath.yoffset + (row << 3) + 1 + 3 - 5, 3, 0, 36);
                    gmath.drawPanel(gmath.xoffset + (col << 3) + 5 + engine.slideAmount, gmath.yoffset, col << 2, row << 3, 2);
                    gmath.drawPanel(gmath.xoffset + (col << 2) + (col << 3) + 5 + engine.slideAmount, gmath.yoffset,  col << 2, row << 3, 1);
                    gmath.drawSprite(gmath.xoffset + (col << 3) + (col << 3) + 5 + engine.slideAmount, gmath.yoffset + (row << 3) + 1 + 3 - 5, 3, 0, 40);
                    gmath.drawPanel(gmath.xoffset + (col << 2) + (col << 3) + 5 + engine.slideAmount, gmath.yoffset,  col << 2, row << 3, 2);
                    gmath.drawSprite(gmath.xoffset + (col << 3) + engine.slideAmount, gmath.yoffset + (row << 3) - gmath.im[3].getHeight(), 4, 0, 36);
                    // start the title music once when the page is first shown
                    if (gameMenuIndex == 0) {
                        gameMenuIndex = 1;
                        int penLevelStartX = -1;
                        int penLevelStartY = 0;
                        GameEngine gmctr = engine;
                        try {
                            if (musicOn == 1) {
                                if (gcanvas.isShown()) {
                                    if ((gmctr.player == null)
                                            || (gmctr.player.getState() != 400)) {
                                        gmctr.stopTitleMusic();
                                        if ((gmctr.player == null)
                                                || (gmctr.player.getState() == 0)) {
                                            gmctr.player = Manager.createPlayer(gmctr.getClass().getResourceAsStream("/" + 0 + ".mid"), "audio/midi");
                                            gmctr.player.realize();
                                            gmctr.player.prefetch();
                                            // A loop count of -1 makes the MIDI repeat until
                                            // stopped.
                                            gmctr.player.setLoopCount(-1);
                                            gmctr.player.start();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // slide the panel out, then return to the main menu
                    if (engine.winFishAnimFr != 0) {
                        // The title panel slides left 8 pixels per frame until it has moved about
                        // one image width off screen. Then sound stops and the main menu opens.
                        int relX = engine.slideAmount - 8;
                        if (relX >= -gmath.im[3].getWidth() + 7) {
                            engine.slideAmount -= 8;
                        } else {
                            engine.winFishAnimFr = 0;
                            engine.slideAmount = 0;
                            gameMenuIndex = 0;
                            engine.stopSound();
                            pageNo = 0;
                            engine.setMenu(0);
                        }
                    }
                } else if (showHighlightIndex) {
                    gmath.drawSprite(gmath.xoffset, gmath.yoffset, 2, 0, 20);
                } else {
                    redraw();
                }
                if (showHighlightIndex) {
                    if ((pageNo == 4 && gameMenuIndex == 0) || (pageNo == 1 && gameMenuIndex == 1)) {
                        // The music entry shows its current state using the on/off words at
                        // menuStrs[7][5] and [7][6].
                        String optionStr = menuStrs[pageNo][gameMenuIndex] + " " + (musicOn == 1 ? menuStrs[7][5] : menuStrs[7][6]);
                        GameEngine gmctr = engine;
                        engine.drawRectangle(optionStr, 0);
                    } else if (pageNo == 3 && gameMenuIndex > highLevel) {
                        engine.drawRectangle(menuStrs[pageNo][gameMenuIndex], 1);
                    } else if (pageNo == 0 && gameMenuIndex == 5) {
                        String optionStr = "GET MORE GAMES";
                        GameEngine gmctr = engine;
                        engine.drawRectangle(optionStr, 0);
                    } else if (pageNo == 0 && gameMenuIndex == 6) {
                        String optionStr = "GET FULL VERSION";
                        GameEngine gmctr = engine;
                        engine.drawRectangle(optionStr, 0);
                    } else if (pageNo == 0 && gameMenuIndex == 7) {
                        String optionStr = "EXIT";
                        GameEngine gmctr = engine;
                        engine.drawRectangle(optionStr, 0);
                    } else {
                        String optionStr = menuStrs[pageNo][gameMenuIndex];
                        GameEngine gmctr = engine;
                        engine.drawRectangle(optionStr, 0);
                    }
                } else {
                    if (pageNo == 19) {
                        engine.drawText("Do you want to buy full version?", col << 2, (row << 2) - 12, 0, 17, 0);
                    } else if (pageNo == 14) {
                        engine.drawText(menuStrs[7][22], col << 2, (row << 2) - 12, 0, 17, 0);
                    } else if (pageNo == 7 || pageNo == 8) {
                        if (pageNo == 7) {
                            engine.drawText(menuStrs[0][1], col << 2, 30, 0, 17, 1);
                        } else {
                            engine.drawText(menuStrs[0][4], col << 2, 30, 0, 17, 1);
                        }
                        // levelState - 1 is passed as the number of lines for the text scroll.
                        engine.displayWinScroll(winSend, levelState - 1, col << 2, 58);
                    } else if (showVertScroll) {
                        int vertSpacing = 55 - 10;
                        if (pageNo == 5) {
                            vertSpacing = 55 + 35;
                        }
                        // Draws only the visible window of rows from restoreFrom, with 16 pixels
                        // between rows.
                        for (int l = restoreFrom; l < restoreFrom + levelState; l++) {
                            engine.drawText(menuStrs[pageNo][l], col << 2, vertSpacing + (((l - restoreFrom)) << 4), 0, 17, 0);
                        }
                    } else if (pageNo == 9) {
                        engine.drawText(menuStrs[7][1], col << 2, (row << 2) - 12, 0, 17, 0);
                    } else if (pageNo == 10) {
                        engine.drawText(menuStrs[7][0], col << 2, (row << 2) - 20, 0, 17, 0);
                        engine.drawText(menuStrs[7][1], col << 2, (row << 2), 0, 17, 0);
                    } else if (pageNo == 6) {
                        for (int l = restoreFrom; l < restoreFrom + 2; l++) {
                            engine.drawText(menuStrs[pageNo][l], col << 2, 95 + ((l - restoreFrom) << 4), 0, 17, 0);
                        }
                        engine.drawText(menuStrs[pageNo][6], col << 2, 143, 0, 17, 0);
                        engine.drawText(menuStrs[pageNo][7], col << 2, 165, 0, 17, 0);
                    } else if (pageNo == 11 || pageNo == 16) {
                        engine.drawText(menuStrs[7][15], col << 2, 40, 0, 17, 1);
                        engine.drawText(menuStrs[7][16], 60, 95, 0, 36, 1);
                        engine.drawText(menuStrs[7][17], 130, 95, 0, 36, 1);
                        // The table always has exactly four entries, matching scorename and
                        // scoreval.
                        for (int l = 0; l < 4; l++) {
                            engine.drawText(scorename[l], 60, 123 + l * 28, 0, 36, 0);
                            engine.drawText("" + scoreval[l], 130, 123 + l * 28, 0, 36, 0);
                        }
                    } else if (pageNo == 13) {
                        // initials entry for a new high score
                        GameEngine gmctr = engine;
                        int XX_inp = (col << 2) - 10;
                        int YY_inp = (row << 2) + 10;
                        gmctr.drawText(menuStrs[7][18], col << 2, (row << 2) - 24 - 10, 0, 17, 0);
                        gmctr.cursorBlink = !gmctr.cursorBlink;
                        // Up to three initials are shown. While fewer are committed, the pending
                        // letter inputName is drawn after them.
                        if (gmctr.initialsInstruction.length() < 3) {
                            gmctr.drawText(gmctr.initialsInstruction + gmctr.inputName, XX_inp, YY_inp, 0, 36, 0);
                        } else {
                            gmctr.drawText(gmctr.initialsInstruction, XX_inp, YY_inp, 0, 36, 0);
                        }
                        // The cursor advances 7 pixels per committed letter (length * 8 - length).
                        // For two letters that is 14.
                        int mulfactor = (gmctr.initialsInstruction.length() << 3) - gmctr.initialsInstruction.length();
                        gmath.drawRegion(255, 0, 0, 100, 0);
                        if (gmctr.initialsInstruction.length() == 0 && gmctr.cursorBlink) {
                            gmath.drawRegion(gmath.xoffset + XX_inp, gmath.yoffset + YY_inp + 2, 8, 2, 5);
                        } else if (gmctr.initialsInstruction.length() < 3 && gmctr.cursorBlink) {
                            gmath.drawRegion(gmath.xoffset + XX_inp + mulfactor, gmath.yoffset + YY_inp + 2, 8, 2, 5);
                        }
                        gmath.drawRegion(gmath.xoffset + XX_inp - 10, gmath.yoffset + YY_inp - 15, 40, 20, 4);
                        // a pending letter is committed after two seconds
                        long tempTimenow1 = System.currentTimeMillis();
                        // Whole-second values are compared, so the commit fires in the frame where
                        // the second count is exactly two past the last keypress. A frame that
                        // lands later than that misses the commit.
                        boolean touch = tempTimenow1 / 1000L - gmctr.time / 1000L == 2L;
                        boolean otherCond = gmctr.inputName != ' ' && gmctr.initialsInstruction.length() < 3;
                        if (touch && otherCond) {
                            gmctr.initialsInstruction = gmctr.initialsInstruction + gmctr.inputName;
                            gmctr.tempCount = 999;
                            gmctr.inputName = ' ';
                            gmctr.time = System.currentTimeMillis();
                            gmctr.set2 = 0;
                        }
                    } else if (pageNo == 15) {
                        engine.drawPowerMeter();
                    }
                }
                // soft key labels
                if (pageNo == 12) {
                    engine.drawText(dispMsg1, 3, (row << 3) - 2 - 1, 0, 36, 1);
                } else if (engine.sdkState == 0 || engine.sdkState == 1) {
                    engine.drawText(dispMsg1, 20, (row << 3) - 2 - 5, 1, 36, 0);
                    engine.drawText(dispMsg2, (col << 3) - dispMsg2.length() * 7 + 2, (row << 3) - 2 - 5, 1, 40, 0);
                } else if (engine.sdkState == 6 || engine.sdkState == 2) {
                    engine.drawText(dispMsg1, 15, (row << 3) - 2 - 5, 1, 36, 0);
                    engine.drawText(dispMsg2, (col << 3) - dispMsg2.length() * 7 + 20, (row << 3) - 2 - 5, 1, 40, 0);
                } else if (engine.sdkState == 3) {
                    engine.drawText(dispMsg1, 10, (row << 3) - 2 - 5, 1, 36, 0);
                    engine.drawText(dispMsg2, (col << 3) - dispMsg2.length() * 12 + 10, (row << 3) - 2 - 5, 1, 40, 0);
                } else {
                    engine.drawText(dispMsg1, 5, (row << 3) - 2 - 5, 1, 36, 0);
                    engine.drawText(dispMsg2, (col << 3) - dispMsg2.length() * 12, (row << 3) - 2 - 5, 1, 40, 0);
                }
                // serviceRepaints blocks until the paint finishes, so the frame timing below
                // measures the full frame.
                gcanvas.repaint();
                gcanvas.serviceRepaints();
                // frame limiter
                while (System.currentTimeMillis() - tempTimenow < (55L << 1) - 20L) {
                    Thread.yield();
                }
            }
            // Reached only through pageNo 17. After gameScreen returns, the outer loop rebuilds
            // the menu state.
            if (pageNo == 17) {
                prepareGame();
                gameScreen();
            }
        }
    }

}
