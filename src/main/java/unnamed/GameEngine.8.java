package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameEngine {
   private static boolean paused;
   private static int frameSkip;
   private static int cols;
   private static int rows;
   private static int tileSize = 32;
   private static int cameraOffsetX;
   private static int cachedLevelCount;
   private static int activeCount;
   private static int[][] tileGrid;
   private static int playTime;
   private static int bonusCount;
   private static short[] tileLayer;
   private static short[] objectLayer;
   private static byte[] levelData;
   private static int[] playerState;
   private static Renderer renderer;
   private static GarfieldCanvas canvas;
   public static int menuSelection;
   // first visible line of the scrolling text list
   private static int exitDelay = 0;
   // number of lines the scrolling text list shows at once
   private static int flashPhase = 0;
   public static int gameState = 0;
   private static String[][] texts;
   private static int musicOn;
   private static int highestStage;
   private static int playerLevel;
   private static int powerLevel;
   public static int saveVersion;
   String hintText = "";
   char inputChar = ' ';
   long lastInputTime;
   public int charIndex = 99;
   public int charPosition = 0;
   private static int animTick = 0;
   private static int dirtyFlags = 0;
   private int fullGameMode = 0;
   boolean busy = false;
   private boolean fireFiring = false;
   // slot in the high score table reserved for the new entry
   private static byte musicState;
   private static String[] highNames = new String[]{"XXX", "XXX", "XXX", "XXX"};
   private static short[] highScoreValues = new short[]{0, 0, 0, 0};
   private static String footerLine1 = "";
   private static String footerLine2 = "";
   private int currentMenu;
   private Player music;

   /**
    * Shows the buy prompt until either confirm key or fire is pressed, then runs the level stats
    * screen and goes on to name entry or the title menu.
    */
   private void showBuyPrompt() {
      try {
         // Releases images 56 to 132 before System.gc() so their memory can be reclaimed while the
         // prompt is shown.
         for(int image = 56; image < 133; ++image) {
            renderer.releaseImage(image, 0);
         }
      } catch (Exception ignored) {
         ;
      }

      System.gc();
      clearKeys();
      animTick = 0;
      String[] lines = new String[]{"DO YOU WANT TO BUY ", "FULL VERSION?"};
      flashPhase = 10;
      exitDelay = 0;
      // Centres the lines vertically: with 2 lines and 10 visible, top = 65 + 15 * 4 = 125.
      int top = 65;
      if (lines.length < flashPhase) {
         top = 65 + 15 * ((flashPhase - lines.length) / 2);
      }

      while(true) {
         long frameStart = System.currentTimeMillis();
         this.fireFiring = canvas.keyStates[15];
         renderer.beginFrame();
         ++animTick;
         drawHud();
         this.drawScrollList(lines, flashPhase, cols << 2, top);
         this.setMenu(3);
         System.out.println("here in leftSoftKey " + footerLine1 + " rightSoftKey " + footerLine2);
         drawText(footerLine1, 10, (rows << 3) - 7, 1, 36, 0);
         drawText(footerLine2, (cols << 3) - 20, (rows << 3) - 7, 1, 40, 0);
         canvas.repaint();
         canvas.serviceRepaints();
         // Both confirm keys and fire end the same way: stats screen, then name entry if the score
         // made the table, otherwise the title menu.
         if (isKey8Pressed() || isKey14Pressed()) {
            clearKeys();
            System.out.println("here in 4444444444444");
            this.setMenu(4);
            System.out.println("4444444444444");
            GarfieldCanvas.openFullGame();
            this.showLevelStats();

            try {
               (new Timer()).schedule(new GameOverExitTask(this), 500L);
            } catch (Exception ignored) {
               ;
            }

            // gameState 13 with menu 6 leads to name entry for the slot that insertHighScore
            // reserved.
            if (insertHighScore() == 1) {
               gameState = 13;
               this.setMenu(6);
               this.hintText = "";
            } else {
               try {
                  (new Timer()).schedule(new TitleReturnTask(this), 500L);
               } catch (Exception ignored) {
                  ;
               }

               gameState = 0;
               this.setMenu(0);
               menuSelection = 0;
            }

            return;
         }

         if (this.fireFiring) {
            clearKeys();
            this.setMenu(4);
            this.showLevelStats();

            try {
               (new Timer()).schedule(new HighScoreEntryTask(this), 500L);
            } catch (Exception ignored) {
               ;
            }

            if (insertHighScore() == 1) {
               gameState = 13;
               this.setMenu(6);
               this.hintText = "";
            } else {
               try {
                  (new Timer()).schedule(new MenuReturnTask(this), 500L);
               } catch (Exception ignored) {
                  ;
               }

               gameState = 0;
               this.setMenu(0);
               menuSelection = 0;
            }

            return;
         }

         // Holds each frame to at least 55 ms by yielding until the time has passed.
         while(System.currentTimeMillis() - frameStart < 55L) {
            Thread.yield();
         }
      }
   }

   /**
    * Counts each bonus up on screen, then adds the total to playerState[8] once the player
    * confirms.
    */
   private void showLevelStats() {
      // Bonus values per item: 5, 10, 20 and 20. For example 7 items of the first kind give 35.
      int firstBonus = playerState[15] * 5;
      int secondBonus = playerState[16] * 10;
      int thirdBonus = playerState[17] * 20;
      int fourthBonus = playerState[18] * 20;
      int bonusTotal = firstBonus + secondBonus + thirdBonus + fourthBonus;
      int finalScore = playerState[8] + bonusTotal;
      int shownFirst = 0;
      int shownSecond = 0;
      int shownThird = 0;
      int shownFourth = 0;
      paused = false;

      while(true) {
         long frameStart = System.currentTimeMillis();
         // true while any bonus value is still counting up
         boolean stillCounting = false;
         renderer.beginFrame();
         drawHud();
         renderer.drawSprite(renderer.offsetX + 45 + (renderer.spriteSizes[7][0] >> 1), renderer.offsetY + 75 - (renderer.spriteSizes[7][1] >> 1), 7, 0, 0);
         drawText(" X " + playerState[15], 45 + renderer.spriteSizes[7][0], 75, 0, 36, 0);
         // Steps the shown value up by the bonus unit each frame and jumps to the exact total on
         // the last step, so 35 shows as 5, 10, ... 30, then 35.
         if (shownFirst + 5 < firstBonus) {
            stillCounting = true;
            shownFirst += 5;
            drawText(": " + shownFirst, (cols << 2) + 45, 75, 0, 36, 0);
         } else {
            drawText(": " + firstBonus, (cols << 2) + 45, 75, 0, 36, 0);
         }

         renderer.drawSprite(renderer.offsetX + 45 + (renderer.spriteSizes[7][0] >> 1), renderer.offsetY + 75 - (renderer.spriteSizes[13][1] >> 1) + 30, 13, 0, 0);
         drawText(" X " + playerState[16], 45 + renderer.spriteSizes[7][0], 105, 0, 36, 0);
         if (shownSecond + 10 < secondBonus) {
            stillCounting = true;
            shownSecond += 10;
            drawText(": " + shownSecond, (cols << 2) + 45, 105, 0, 36, 0);
         } else {
            drawText(": " + secondBonus, (cols << 2) + 45, 105, 0, 36, 0);
         }

         renderer.drawSprite(renderer.offsetX + 45 + (renderer.spriteSizes[9][0] >> 1), renderer.offsetY + 75 - (renderer.spriteSizes[9][1] >> 1) + 60, 9, 0, 0);
         drawText(" X " + playerState[17], 45 + renderer.spriteSizes[9][0] + 2, 135, 0, 36, 0);
         if (shownThird + 20 < thirdBonus) {
            stillCounting = true;
            shownThird += 20;
            drawText(": " + shownThird, (cols << 2) + 45, 135, 0, 36, 0);
         } else {
            drawText(": " + thirdBonus, (cols << 2) + 45, 135, 0, 36, 0);
         }

         drawText(texts[7][20], 45, 165, 0, 36, 0);
         if (shownFourth + 20 < fourthBonus) {
            stillCounting = true;
            shownFourth += 20;
            drawText(": " + shownFourth, (cols << 2) + 45, 165, 0, 36, 0);
         } else {
            drawText(": " + fourthBonus, (cols << 2) + 45, 165, 0, 36, 0);
         }

         // The total and the final score read 0 until every counter has finished.
         drawText(texts[7][23], 45, 195, 0, 36, 0);
         if (stillCounting) {
            drawText(": 0", (cols << 2) + 45, 195, 0, 36, 0);
         } else {
            drawText(": " + bonusTotal, (cols << 2) + 45, 195, 0, 36, 0);
         }

         drawText(texts[7][21], 45, 225, 0, 36, 0);
         if (stillCounting) {
            drawText(": 0", (cols << 2) + 45, 225, 0, 36, 0);
         } else {
            drawText(": " + finalScore, (cols << 2) + 45, 225, 0, 36, 0);
         }

         // Confirm only leaves the screen after counting is done; a press during counting is
         // cleared so it is not carried over.
         if ((isKey8Pressed() || isKey14Pressed()) && !stillCounting) {
            break;
         }

         if ((isKey8Pressed() || isKey14Pressed()) && stillCounting) {
            clearKeys();
         }

         if (!stillCounting) {
            drawText(footerLine1, 5, (rows << 3) - 7, 1, 36, 0);
            drawText(footerLine2, (cols << 3) - footerLine2.length() * 13 + 8, (rows << 3) - 7, 1, 40, 0);
         }

         canvas.repaint();
         canvas.serviceRepaints();

         while(System.currentTimeMillis() - frameStart < 55L) {
            Thread.yield();
         }
      }

      // Groups 2 to 4 stay loaded only when fullGameMode is 1, and the mode is reset to 0 on every
      // exit.
      if (this.fullGameMode != 1) {
         renderer.unloadGroup(2);
         renderer.unloadGroup(3);
         renderer.unloadGroup(4);
      }

      this.fullGameMode = 0;
      // Keeps the final score for getLastScore as well as in playerState[8].
      dirtyFlags = finalScore;
      playerState[8] = finalScore;
      clearKeys();
   }

   /**
    * Shows the intro text for level saveVersion + 1 until a confirm key is pressed.
    */
   private void showLevelIntro() {
      menuSelection = 3;
      paused = false;
      int level = saveVersion + 1;
      String[] emptyLines = new String[]{""};
      int shownFrames = 0;
      flashPhase = 10;
      exitDelay = 0;
      String[] lines = this.getLevelIntroLines(level);

      int top = 65;
      if (lines.length < flashPhase) {
         top = 65 + 15 * ((flashPhase - lines.length) / 2);
      }

      while(true) {
         // tileSize is incremented once per frame while this screen runs.
         ++tileSize;
         long frameStart = System.currentTimeMillis();
         renderer.beginFrame();
         drawHud();
         // ignore the confirm key during the first two frames
         if ((isKey8Pressed() || isKey14Pressed()) && shownFrames >= 2) {
            GarfieldCanvas.midlet.introPending = false;
            clearKeys();
            // Clears bit 256 of playerState[11] when the intro is dismissed.
            playerState[11] &= -257;
            return;
         }

         this.drawScrollList(lines, flashPhase, cols << 2, top);
         // Counts frames only up to 2, which is all the confirm check needs.
         shownFrames = shownFrames < 2 ? shownFrames + 1 : shownFrames;
         drawText(footerLine1, 5, (rows << 3) - 7, 0, 36, 1);
         drawText(footerLine2, (cols << 3) - footerLine2.length() * 13 + 8, (rows << 3) - 7, 0, 40, 0);
         canvas.repaint();
         canvas.serviceRepaints();

         while(System.currentTimeMillis() - frameStart < 55L) {
            Thread.yield();
         }
      }
   }

   /**
    * Draws up to `visible` lines starting at exitDelay and scrolls with keys 1 and 6 only when
    * there are more lines than fit.
    */
   private void drawScrollList(String[] lines, int visible, int x, int y) {
      boolean upPressed = canvas.keyStates[1];
      boolean downPressed = canvas.keyStates[6];

      for(int line = 0; line < (lines.length > visible ? visible : lines.length); ++line) {
         drawText(lines[exitDelay + line], x, y + (line << 4), 0, 17, 0);
      }

      if (lines.length > visible) {
         if (downPressed) {
            ++exitDelay;
            // Keeps exitDelay within 0 to lines.length - visible, so lines[exitDelay + line] stays
            // in range.
            if (exitDelay >= lines.length - visible) {
               exitDelay = lines.length - visible;
            }

            clearKeys();
         } else if (upPressed) {
            --exitDelay;
            if (exitDelay <= 0) {
               exitDelay = 0;
            }

            clearKeys();
         }
      }

      int margin = 25;
      // blinking arrows show that more lines can be scrolled into view
      if (lines.length > visible && visible + exitDelay < lines.length) {
         // (animTick >> 1 & 1) moves the arrow by one pixel every two frames.
         renderer.drawSprite(renderer.offsetX + (cols << 2) + 1, renderer.offsetY + (rows << 3) - margin - 25 - (animTick >> 1 & 1), 3, 0, 2);
      }

      if (lines.length > visible && exitDelay > 0) {
         renderer.drawSprite(renderer.offsetX + (cols << 2) - 1, renderer.offsetY + (rows << 3) - margin - 10 - 25 + (animTick >> 1 & 1), 3, 0, 0);
      }

   }

   /**
    * Writes the progress record as "stage~music!level@", for example "3~1!2@", always into record
    * 1.
    */
   private static void saveProgress() {
      try {
         RecordStore store = RecordStore.openRecordStore("GAR", true);
         String record = Integer.toString(highestStage) + "~" + musicOn + "!" + playerLevel + "@";
         byte[] bytes = record.getBytes();
         if (store.getNumRecords() == 0) {
            store.addRecord(bytes, 0, bytes.length);
         } else {
            store.setRecord(1, bytes, 0, bytes.length);
         }

         store.closeRecordStore();
      } catch (Exception ignored) {
         ;
      }

   }

   // Shifts lower entries down and returns 1 if the current score earns a place in the table.
   private static byte insertHighScore() {
      int score = playerState[8];

      for(byte slot = 0; slot < 4; ++slot) {
         if (highScoreValues[slot] < score && score != 0) {
            // Moves entries at and below the slot down by one; the previous last entry is dropped.
            for(byte lower = 3; lower > slot; --lower) {
               highScoreValues[lower] = highScoreValues[lower - 1];
               highNames[lower] = highNames[lower - 1];
            }

            // musicState holds the reserved slot index between here and setHighScoreName.
            musicState = slot;
            return 1;
         }
      }

      return 0;
   }

   public final void setHighScoreName(String name) {
      highNames[musicState] = name;
      // The score is cast to short to match the stored format.
      highScoreValues[musicState] = (short)playerState[8];
      saveScores();
   }

   private void resetHighScores() {
      for(int slot = 0; slot < 4; ++slot) {
         highNames[slot] = "XXX";
         highScoreValues[slot] = 0;
      }

      saveScores();
   }

   /**
    * Reads four name and score pairs from record 1, in the same order saveScores writes them.
    */
   public static void loadScores() {
      DataInputStream input = null;
      ByteArrayInputStream bytes = null;
      System.gc();

      try {
         RecordStore store = RecordStore.openRecordStore("scores", true);
         if (store.getNumRecords() > 0) {
            byte[] record = store.getRecord(1);
            bytes = new ByteArrayInputStream(record);
            input = new DataInputStream(bytes);
            store.closeRecordStore();
            if (record != null) {
               for(byte slot = 0; slot < 4; ++slot) {
                  highNames[slot] = input.readUTF();
                  highScoreValues[slot] = input.readShort();
               }
            }
         }

         // When the store is empty, input is still null here; the exception is swallowed, so the
         // defaults stay in place.
         input.close();
         bytes.close();
         System.gc();
      } catch (Exception ignored) {
         ;
      }

   }

   /**
    * Stores four pairs, each a writeUTF name followed by a writeShort score, as record 1 of
    * "scores".
    */
   private static void saveScores() {
      System.gc();

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);

         for(byte slot = 0; slot < 4; ++slot) {
            output.writeUTF(highNames[slot]);
            output.writeShort(highScoreValues[slot]);
         }

         byte[] record = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore("scores", true);
         if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, record.length);
         } else {
            store.setRecord(1, record, 0, record.length);
         }

         output.close();
         bytes.close();
         System.gc();
      } catch (Exception ignored) {
         ;
      }

   }

   // Picks the left and right soft key labels for the given menu.
   final void setMenu(int menu) {
      this.currentMenu = menu;
      if (menu == 0) {
         footerLine1 = texts[7][7];
         footerLine2 = "";
      } else if (menu == 1) {
         footerLine1 = texts[7][7];
         footerLine2 = texts[7][9];
      } else if (menu == 2) {
         footerLine1 = "";
         footerLine2 = texts[7][9];
      } else if (menu == 3) {
         footerLine1 = texts[7][2];
         footerLine2 = texts[7][3];
      } else if (menu == 4) {
         footerLine1 = texts[7][10];
         footerLine2 = "";
      } else if (menu == 5) {
         footerLine1 = texts[7][8];
         footerLine2 = "";
      } else if (menu == 6) {
         footerLine1 = texts[7][13];
         footerLine2 = texts[7][14];
      } else if (menu == 7) {
         footerLine1 = texts[7][19];
         footerLine2 = "";
      }

   }

   /**
    * Draws ten bars of growing height (bar * 3 pixels, 6 pixels apart) and fills those up to
    * powerLevel.
    */
   private void drawPowerMeter() {
      short barX = 30;
      short baseY = (short)((rows << 2) + 15);
      if (musicOn == 1) {
         renderer.drawPrimitive(255, 255, 0, 0, 0);
      } else {
         renderer.drawPrimitive(255, 0, 0, 100, 0);
      }

      // For example, with powerLevel 4 the first four bars are filled and all ten get an outline.
      for(byte bar = 1; bar <= 10; ++bar) {
         if (bar <= powerLevel) {
            renderer.drawPrimitive(renderer.offsetX + barX, renderer.offsetY + baseY - bar * 3, 3, bar * 3, 5);
         }

         renderer.drawPrimitive(renderer.offsetX + barX, renderer.offsetY + baseY - bar * 3, 3, bar * 3, 4);
         barX += 6;
      }

      if (musicOn == 1) {
         renderer.drawSprite(renderer.offsetX + (cols << 2) - renderer.spriteSizes[3][0] - (animTick >> 1 & 1), renderer.offsetY + baseY + 20, 3, 0, 3);
         renderer.drawSprite(renderer.offsetX + (cols << 2) + renderer.spriteSizes[3][0] + (animTick >> 1 & 1), renderer.offsetY + baseY + 20 - 2, 3, 0, 1);
      }

      // Keys 5 and 2 change powerLevel only when musicOn is 1, and keep it within 1 to 10.
      if (isKey5Pressed() && powerLevel < 10 && musicOn == 1) {
         ++powerLevel;
         clearKeys();
      } else if (isKey2Pressed() && powerLevel > 1 && musicOn == 1) {
         --powerLevel;
         clearKeys();
      }

   }

   private void stopTitleMusic() {
      try {
         if (musicOn != 1 || this.busy) {
            return;
         }

         if (!canvas.isShown()) {
            return;
         }

         if (this.music == null) {
            return;
         }

         // 400 is Player.STARTED
         if (this.music.getState() == 400) {
            return;
         }

         System.out.println("is here in stopTitle");
         this.music.stop();
         this.music.deallocate();
         this.music.close();
         this.music = null;
      } catch (Exception ignored) {
         ;
      }

   }

   /**
    * Replaces any current player with a looping MIDI resource named "/<track>.mid". Nothing
    * happens when music is off or busy is set.
    */
   private void playMusic(int track, int option) {
      try {
         if (musicOn == 1 && !this.busy) {
            this.stopMusic();
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/" + track + ".mid"), "audio/midi");
            this.music.realize();
            this.music.prefetch();
            // A loop count of -1 repeats the track without end.
            this.music.setLoopCount(-1);
            this.music.start();
         }
      } catch (Exception ignored) {
         ;
      }

   }

   public final void stopMusic() {
      try {
         // Releases the player only when music is on and it is in the STARTED state (400).
         if (musicOn == 1 && this.music != null && this.music.getState() == 400) {
            this.music.stop();
            this.music.deallocate();
            this.music.close();
         }

      } catch (Exception ignored) {
         ;
      }
   }

   /**
    * Returns the final score stored by the last completed stats screen.
    */
   static int getLastScore() {
      return dirtyFlags;
   }
}
