package unnamed;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

public final class GameEngine {

  private static boolean paused;

  private static int cameraOffsetX;
  private static int cameraOffsetY;

  private static int cols;
  private static int rows;

  private static boolean isLocked = false;

  private static int tileSize = 32;

  private int shakeTimer = 0;

  private static int[][] actors;
  private static byte[] playerData;
  private static int numEvents;
  private static int eventHead;
  private static int[][] entities2;
  private static int listHead;
  private static int listTail;
  private static int drawCmdN;
  private static int[][] drawCommands;

  private static int bulletCount;

  private static short[] grid;
  private static short[] nextIdx;
  private static byte[] entityExtra;
  private static int[][] entities;
  private static int[] playerState;
  private static int entityCount;
  private static int[] activeActorIdx;
  private static byte[] bitArray4100;
  private static SpriteLayer renderer;
  private static GameCanvas canvas;

  private String msg = "";

  public static int exitFlag;

  private static int attackTimer;
  private static int exitDelay = 0;

  public static int gameState = 0;

  private static String[][] labels;

  private static int saveIndex;

  private static Random random;
  private static Random random2;

  public static int stageNumber;

  private static int spawnX;
  private static int spawnY;
  private static int levelIndex;
  private static int highlightPos;
  private static int animSpeed;
  private static int touchX;
  private static int touchY;

  String hintText = "";

  char keyChar = ' ';
  long startTime;

  byte mode = 0;

  String alphabet =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

  public int defaultChoice = 99;

  public int bonusCount = 0;

  private boolean isShaking;

  private int jumpHeight = -16;

  private boolean dragging;

  private boolean isFacingLeft = false;

  private boolean gameOver = false;

  private int savedX = 0;

  private int savedY = 0;

  private int animFrame2 = 0;

  private int animMax = 8;

  private int messageTimer = 0;

  private int attempts = 0;

  private static int dirtyFlags = 0;

  private int charIdx = 0;

  private int loadCount = 0;

  private int finalStage = 0;

  boolean countdownActive = false;

  private void runLevel() {
    random2 = null;
    System.gc();
    random2 = new Random(42L);
    canvas.numericInput = true;
    GameCanvas.midlet.fireRequested = false;
    do {
      if (loadCount == 0) {
        countdownActive = false;
        int k = stageNumber;
        if (attempts == 0) {
          // Tiles 152..173 are filled only on the first run. The screen repaints every 4 tiles as
          // a progress display.
          for (int i = 152; i < 174; i++) {
            renderer.fillTile(i, 0);
            if ((++canvas.selection & 3) == 0) {
              canvas.repaint();
              canvas.serviceRepaints();
            }
          }

          attempts = 1;
        }
        // Each pair of stages shares a tile layer and a resource set; stage numbers of 8 or more
        // get none of these branches.
        if (stageNumber < 2) {
          renderer.clearRange(50, 62);
          renderer.clearRange(120, 132);
        } else if (stageNumber < 4) {
          renderer.clearRange(63, 66);
          renderer.clearRange(120, 132);
        } else if (stageNumber < 6) {
          renderer.clearRange(67, 90);
        } else if (stageNumber < 8) {
          renderer.clearRange(91, 118);
        }
        System.gc();
        if (stageNumber < 2) {
          renderer.setLayer(0);
          bitArray4100 = loadResourceBytes("/alt0", 74);
        } else if (stageNumber < 4) {
          renderer.setLayer(1);
          bitArray4100 = loadResourceBytes("/alt1", 85);
        } else if (stageNumber < 6) {
          renderer.setLayer(2);
          bitArray4100 = loadResourceBytes("/alt2", 74);
        } else if (stageNumber < 8) {
          renderer.setLayer(3);
          bitArray4100 = loadResourceBytes("/alt3", 96);
        }
        // The level stream is named after the stage number, for example "/m3" for stage 3. Read
        // errors are silently ignored, so a partly read level still runs.
        DataInputStream dis =
          new DataInputStream(getClass().getResourceAsStream("/m".concat(String.valueOf(k))));
        try {
          loadLevel(dis);
        } catch (IOException ex) { }
        // A new player state is built only when attackTimer is 0. When returning from the menu,
        // attackTimer is 1, which keeps the player's position and health.
        if (attackTimer == 0) {
          playerState = null;
          playerState = new int[20];
          playerState[4] = 3;
          playerState[7] = 5;
          playerState[12] = 0;
          // The flags are carried in from the previous stage and written back at line 970 when the
          // loop ends.
          playerState[8] = dirtyFlags;
          // Both queues must be emptied before loadLevel2 fills them, or entries from the previous
          // stage would survive into this one.
          resetEventQueue();
          resetListQueue();
          loadLevel2(dis);
          playerState[0] = spawnX;
          playerState[1] = spawnY;
          playerState[2] = 0;
          playerState[3] = 0;
          playerState[4] = 3;
          playerState[6] = 0;
          playerState[15] = 0;
          playerState[17] = 0;
          playerState[16] = 0;
          playerState[18] = 0;
          playerState[19] = 0;
          playerState[7] = 5;
          playerState[9] = 0;
          playerState[10] = 0;
          playerState[11] = 16;
          highlightPos = 0;
          animSpeed = 0;
          touchX = 0;
          touchY = 0;
        }
        attackTimer = 0;
        System.gc();
      }
      if (isShaking) {
        updateSprites();
      }
      jumpHeight = -16;
      // This centres the view on the player: cols << 2 is half of the cols << 3 view width, and
      // the extra 16 lifts the camera above the player's position.
      renderer.setOrigin(playerState[0] - (cols << 2), playerState[1] - (rows << 2) - 16);
      isLocked = false;
      if (stageNumber < 2) {
        charIdx = 1;
      } else if (stageNumber < 4) {
        charIdx = 2;
      } else if (stageNumber < 6) {
        charIdx = 3;
      } else if (stageNumber < 8) {
        charIdx = 4;
      }
      if (!countdownActive) {
        playMusic(charIdx, -1);
        msg = msg.concat(" SS");
      }
      if (!countdownActive) {
        GameCanvas.midlet.fireRequested = false;
      }
      loadCount = 0;
      attackTimer = 0;
      // Each pass of the loop is one frame. isLocked is set when a stage is completed.
      while (!isLocked) {
        countdownActive = false;
        try {
          long frameStart = System.currentTimeMillis();
          shakeTimer++;
          renderer.beginFrame();
          int keys =
            (isKey1Pressed() ? 1 : 0) | (isKey5Pressed() ? 2 : 0) |
            (isKey6Pressed() ? 4 : 0) | (isKey2Pressed() ? 8 : 0) |
            (isKey8Pressed() ? 16 : 0) | (canvas.keyStates[12] ? 256 : 0) |
            (canvas.keyStates[11] ? 512 : 0) | (canvas.keyStates[13] ? 1024 : 0) |
            (isKey14Pressed() ? 32 : 0);
          boolean fire;
          // a pending fire request counts once, then the fire key state is used
          if (GameCanvas.midlet.fireRequested) {
            GameCanvas.midlet.fireRequested = false;
            fire = true;
          } else {
            fire = canvas.keyStates[15];
          }
          // playerState[14] holds the input bit mask for this frame: 1, 2, 4, 8, 16 and 32 are
          // keys, 64 is fire, and 256, 512 and 1024 come from keyStates 12, 11 and 13.
          playerState[14] = keys | (fire ? 64 : 0);
          // While paused, the direction bits pan the free camera 4 pixels per frame; the else-if
          // chain means only one axis moves per frame, and bit 8 wins over the others.
          if (paused) {
            if ((playerState[14] & 8) != 0) {
              cameraOffsetX -= 4;
            } else if ((playerState[14] & 2) != 0) {
              cameraOffsetX += 4;
            } else if ((playerState[14] & 1) != 0) {
              cameraOffsetY -= 4;
            } else if ((playerState[14] & 4) != 0) {
              cameraOffsetY += 4;
            }
          }
          // This recomputes the centred origin every frame, with an 8 pixel lift here where the
          // first frame used 16, and then applies the pan offset on top.
          int sx = playerState[0] - (cols << 2);
          int sy = playerState[1] - (rows << 2) - 8;
          int ox = sx + (paused ? cameraOffsetX : touchX);
          int oy = sy + (paused ? cameraOffsetY : touchY);
          // shakeTimer counts frames and jumpHeight is reset to -16 before the loop, so this test
          // only passes once one of them has changed. Java's % keeps the sign of its left operand,
          // so each jitter step lies in -2..2.
          if (shakeTimer < jumpHeight + 8) {
            ox += random.nextInt() % 3;
            oy += random.nextInt() % 3;
          }
          renderer.setCamera((short) ox, (short) oy);
          updateActors();
          updatePlayer();
          // entityCount is reset every frame because the platform cases below refill
          // activeActorIdx with the platforms that are currently visible.
          entityCount = 0;
          // View coordinates are shifted right by 6, so each grid cell covers 64 pixels; the far
          // edge subtracts 1 so a view ending exactly on a cell border does not pull in the next
          // cell.
          int tx0 = renderer.viewX >> 6;
          int ty0 = renderer.viewY >> 6;
          // cols << 3 is the view width in pixels, which assumes 8 pixels per column.
          int tx1 = (renderer.viewX + (cols << 3) - 1) >> 6;
          int ty1 = (renderer.viewY + (rows << 3) - 1) >> 6;
          savedX = 0;
          savedY = 0;
          animFrame2 = 0;
          // walk the visible grid cells and update each entity once per frame
          for (int ty = ty0, gidx = tx0 + (ty0 * bulletCount); ty <= ty1; ty++) {
            for (int tx = tx0; tx <= tx1; tx++, gidx++) {
              // Each grid cell heads a singly linked chain through nextIdx; 0xffff (an all-ones
              // short) ends the chain, so an empty cell stores 0xffff and the loop body never
              // runs.
              for (int ci = grid[gidx] & 0xffff; ci != 0xffff; ci = nextIdx[ci] & 0xffff) {
                int idx = entityExtra[ci] & 0xff;
                int[] a;
                // An entity can be linked from several visible cells; stamping a[1] with the frame
                // counter makes sure it is collided, moved and drawn only once per frame.
                if ((a = entities[idx])[1] != shakeTimer) {
                  a[1] = shakeTimer;
                  // isFacingLeft serves as a per-entity "stomped" flag in the cases below, so it
                  // has to be cleared before each entity is handled.
                  isFacingLeft = false;
                  collideWithEntities(entities[idx]);
                  switch (a[0]) {
                    case 5: {
                      activeActorIdx[entityCount++] = idx;
                      a[4]++;
                      // Bit 0 of a[7] is cleared after each frame, so the platform only carries
                      // the player along by its movement delta on frames where that bit was set
                      // before this entity was processed.
                      if ((a[7] & 1) != 0) {
                        playerState[0] += getWaveDelta(a[4], a[5], a[6]);
                      }
                      a[7] = 0;
                      int wx = triangleWave(a[4], a[5], a[6]);
                      renderer.addSprite(a[2] + wx + 16, a[3], 31, 0, 0);
                      // The second sprite is the right end cap: a[8] is the platform's width, so
                      // it is drawn a[8] - 32 + 18 pixels from the left edge, and flag 4 draws it
                      // mirrored.
                      renderer.addSprite(a[2] + wx + (a[8] - 32) + 18, a[3], 31, 0, 4);
                      break;
                    }
                    case 6: {
                      activeActorIdx[entityCount++] = idx;
                      a[4]++;
                      if ((a[7] & 1) != 0) {
                        playerState[1] += getWaveDelta(a[4], a[5], a[6]);
                      }
                      a[7] = 0;
                      int wy = triangleWave(a[4], a[5], a[6]);
                      renderer.addSprite(a[2] + 16, a[3] + wy, 31, 0, 0);
                      renderer.addSprite(a[2] + (a[8] - 32) + 18, a[3] + wy, 31, 0, 4);
                      break;
                    }
                    case 8: {
                      activeActorIdx[entityCount++] = idx;
                      // Switch-gated platforms only advance their motion while the player's
                      // selected switch, playerState[12], matches this platform's colour a[9].
                      if (playerState[12] == a[9]) {
                        a[4]++;
                        if ((a[7] & 1) != 0) {
                          playerState[0] += getWaveDelta(a[4], a[5], a[6]);
                        }
                      }
                      a[7] = 0;
                      int wx = triangleWave(a[4], a[5], a[6]);
                      renderer.addSprite(a[2] + wx + 16, a[3], 20 + a[9] - 1, 0, 0);
                      renderer.addSprite(a[2] + wx + (a[8] - 32) + 18, a[3], 20 + a[9] - 1, 0, 4);
                      break;
                    }
                    case 9: {
                      activeActorIdx[entityCount++] = idx;
                      if (playerState[12] == a[9]) {
                        a[4]++;
                        if ((a[7] & 1) != 0) {
                          playerState[1] += getWaveDelta(a[4], a[5], a[6]);
                        }
                      }
                      a[7] = 0;
                      int wy2 = triangleWave(a[4], a[5], a[6]);
                      renderer.addSprite(a[2] + 16, a[3] + wy2, 20 + a[9] - 1, 0, 0);
                      renderer.addSprite(a[2] + (a[8] - 32) + 18, a[3] + wy2, 20 + a[9] - 1, 0, 4);
                      break;
                    }
                    case 11: {
                      activeActorIdx[entityCount++] = idx;
                      if (playerState[12] == a[9]) {
                        a[4]++;
                        if ((a[6] & 1) != 0) {
                          // The angle steps 4 units per tick. The player is moved by the
                          // difference between this tick's and last tick's positions on a 60-pixel
                          // circle, where sin and cos are treated as 16.16 fixed point (hence >>
                          // 16).
                          int ang0 = (a[4] + a[5]) << 2;
                          playerState[0] += (60 * getSinAngle(ang0) >> 16) - (60 * getSinAngle(ang0 - 4) >> 16);
                          playerState[1] += (60 * getCosAngle(ang0) >> 16) - (60 * getCosAngle(ang0 - 4) >> 16);
                        }
                      }
                      a[6] = 0;
                      int ang = a[4] << 2;
                      int sv = getSinAngle(ang);
                      int cv = getCosAngle(ang);
                      renderer.addSprite(a[2] + (sv * 60 >> 16), a[3] + (cv * 60 >> 16) - 4, 20 + a[9] - 1, 0, 0);
                      renderer.addSprite(a[2] + (sv * 60 >> 16) + (a[8] - 32), a[3] + (cv * 60 >> 16) - 4, 20 + a[9] - 1, 0, 4);
                      break;
                    }
                    case 10: {
                      activeActorIdx[entityCount++] = idx;
                      if (playerState[12] == a[9]) {
                        // The first 16 ticks after activation blink the highlighted frame every
                        // other pair of ticks; after that the platform shows its normal frame.
                        // Deactivating it resets the counter.
                        if (++a[4] < 16 && (a[4] >> 1 & 1) == 0) {
                          renderer.addSprite(a[2] + 16, a[3], 20 + a[9] + 2, 0, 0);
                          renderer.addSprite(a[2] + (a[8] - 32) + 18, a[3], 20 + a[9] + 2, 0, 4);
                        } else {
                          renderer.addSprite(a[2] + 16, a[3], 20 + a[9] - 1, 0, 0);
                          renderer.addSprite(a[2] + (a[8] - 32) + 18, a[3], 20 + a[9] - 1, 0, 4);
                        }
                      } else {
                        a[4] = 0;
                        renderer.addSprite(a[2] + 16, a[3], 20 + a[9] + 2, 0, 0);
                        renderer.addSprite(a[2] + (a[8] - 32) + 18, a[3], 20 + a[9] + 2, 0, 4);
                      }
                      a[7] = 0;
                      break;
                    }
                    case 0: {
                      int[] e = entities[idx];
                      int rx = e[2] - playerState[0];
                      int ry = e[3] - playerState[1];
                      renderer.addSprite(e[2], e[3] - 12, 6, 0, 0);
                      switch (e[5]) {
                        case 0: {
                          // The trigger box is 22 pixels either side and 0..40 pixels below. When
                          // playerState[19] has reached levelIndex, touching it completes the
                          // stage (state 2); otherwise it raises the buy prompt (state 1).
                          if (playerState[19] == levelIndex && rx > -22 && rx < 22 && ry >= 0 && ry <= 40) {
                            e[5] = 2;
                            e[4] = 0;
                          } else if (rx > -22 && rx < 22 && ry >= 0 && ry <= 40) {
                            e[5] = 1;
                            e[4] = 0;
                            gameOver = true;
                            exitDelay = 0;
                          }
                          break;
                        }
                        case 2: {
                          isLocked = true;
                          clearKeys();
                          playerState[14] = 0;
                          break;
                        }
                      }
                      // The prompt state is only released once the player has walked more than 35
                      // pixels away, so standing still does not retrigger gameOver every frame.
                      if (!gameOver && e[5] == 1 && (rx < -35 || rx > 35)) {
                        e[5] = 0;
                      }
                      break;
                    }
                    case 4: {
                      // Only the first 16 ticks count the crumbling block as solid. Ticks 16..25
                      // draw it sinking one pixel per tick with a changing frame, and the counter
                      // wraps back to 0 after 75 so the block reappears.
                      if (a[4] < 16) {
                        activeActorIdx[entityCount++] = idx;
                      }
                      if (a[4] < 26) {
                        renderer.addSprite(a[2], a[3] + 3 + (a[4] < 16 ? 0 : (a[4] - 16) + 1), 26
                            + (a[4] < 16 ? 0 : (a[4] - 16) >> 1), 0, 0);
                      }
                      if (paused || a[4] > 0) {
                        if (!paused && ++a[4] > 75) {
                          a[4] = 0;
                        }
                      } else {
                        int rx = a[2] - playerState[0];
                        int ry = a[3] - playerState[1];
                        // The crumble only starts when the player is alive, level with the block
                        // (ry exactly 30, within 30 pixels horizontally) and has no vertical
                        // speed, which means the player is standing on it.
                        if (playerState[4] > 0 && rx >= -30 && rx <= 30 && ry == 30
                            && playerState[3] == 0) {
                          a[4]++;
                        }
                      }
                      break;
                    }
                    case 1: {
                      int[] e = entities[idx];
                      switch (e[9]) {
                        case 0: {
                          renderer.addSprite(e[2] + e[6], e[3] - 23, 106 + (e[4] / 3), 0, e[8] == 0 ? 4 : 0);
                          if (++e[4] >= 12) {
                            e[4] = 0;
                          }
                          if (e[8] == 0) {
                            if (e[6] < 0) {
                              e[8] = 1;
                              e[4] = 0;
                            }
                          } else if (e[6] > e[5]) {
                            e[8] = 0;
                            e[4] = 0;
                          }
                          // Velocity is damped by 15/16 each tick and pushed by +40 or -40
                          // depending on the direction flag. Position is kept as 8.8 fixed point
                          // and rounded by adding 128 before the shift.
                          e[7] = ((e[7] * 15) >> 4) + ((e[8] * 80) - 40);
                          // For example, with e[7] = 0 and e[8] = 1 the velocity becomes 40, and
                          // (40 + 128) >> 8 = 0, so the first frame does not move yet.
                          e[6] += (e[7] + 128) >> 8;
                          int rx = e[2] + e[6] - playerState[0];
                          int ry = e[3] - playerState[1] - 8;
                          if (rx > -16 && rx < 16 && (ry >= 15 && ry <= 40)) {
                            e[9] = 1;
                            e[4] = 0;
                          }
                          break;
                        }
                        case 1: {
                          renderer.addSprite(e[2] + e[6], e[3] - 23, 109, 0, 0);
                          isLocked = true;
                          clearKeys();
                          playerState[14] = 0;
                          break;
                        }
                      }
                      break;
                    }
                    case 21:
                    case 20: {
                      int[] e = entities[idx];
                      switch (e[9]) {
                        case 0: {
                          if (e[0] == 20) {
                            if (stageNumber < 6) {
                              renderer.addDrawCommand(255, 0, 0, 0, 0);
                            } else {
                              renderer.addDrawCommand(255, 166, 162, 162, 0);
                            }
                            renderer.addDrawCommand(e[2], e[3] - 8, e[2], e[3] + e[6], 1);
                            renderer.addSprite(e[2], e[3] + e[6], 32 + (shakeTimer >> 2 & 1), 0, 0);
                          } else if (e[0] == 21) {
                            renderer.addSprite(e[2] + e[6], e[3] - 4, 36 + ((shakeTimer >> 2) % 3), 0, e[8] == 0 ? 4 : 0);
                          }
                          if (++e[4] >= 12) {
                            e[4] = 0;
                          }
                          if (e[8] == 0) {
                            e[6]--;
                            if (e[6] < 0) {
                              e[8] = 1;
                            }
                          } else {
                            e[6]++;
                            if (e[6] > e[5]) {
                              e[8] = 0;
                            }
                          }
                          int rx, ry;
                          if (e[0] == 21) {
                            rx = e[2] + e[6] - playerState[0];
                            ry = e[3] - playerState[1];
                          } else {
                            rx = e[2] - playerState[0];
                            ry = e[3] + e[6] - playerState[1];
                            // While the player is close horizontally and the hazard is travelling
                            // down (e[8] == 1), it drops 4 extra pixels per frame.
                            if (playerState[4] > 0 && rx > -32 && rx < 32 && e[8] == 1) {
                              e[6] += 4;
                            }
                          }
                          // A hit in the lower band (ry > 24) while the player is falling,
                          // playerState[3] > 0, counts as a stomp; any other overlap damages the
                          // player, knocked away from the side of the hazard.
                          if (playerState[4] > 0 && rx > -16 && rx < 16 && ry > 5 && ry < 30) {
                            if (ry > 24 && playerState[3] > 0) {
                              isFacingLeft = true;
                              playerState[11] |= 0x20;
                              playerState[18]++;
                            } else {
                              damagePlayer(shakeTimer, rx < 0);
                            }
                          }
                          if (isFacingLeft) {
                            e[4] = 0;
                            e[9] = 1;
                            if (e[0] == 20) {
                              // The kill effect is placed at the hazard's current moving position;
                              // type 20 moves on y and type 21 on x.
                              enqueueListEntry(22, 0, e[2], e[3] + e[6], 0, 20);
                            } else {
                              enqueueListEntry(22, 0, e[2] + e[6], e[3], 0, 20);
                            }
                          }
                          break;
                        }
                        case 1: {
                          if (e[0] == 20) {
                            renderer.addSprite(e[2], e[3] + e[6], 34 + (e[4] / 3), 0, 0);
                          } else if (e[0] == 21) {
                            renderer.addSprite(e[2] + e[6], e[3], 39 + (e[4] / 3), 0, 0);
                          }
                          if (++e[4] >= 6) {
                            e[4] = 0;
                            e[9] = 2;
                          }
                          break;
                        }
                      }
                      break;
                    }
                    case 26: {
                      int[] e = entities[idx];
                      switch (e[5]) {
                        case 0: {
                          if (++e[4] < 96) {
                            // After a 6-tick rise, the motion repeats every 40 ticks in 20 phases
                            // of 2 ticks each, tracing a diamond path. Phases 0, 19, 9 and 10 are
                            // pause frames at the corners.
                            int phase = (e[4] - 6) % 40 / 2;
                            int fx = e[2], fy = e[3], fi = 3, fm = 0;
                            if (e[4] < 6) {
                              fi = e[4] / 3;
                            } else if (phase == 0 || phase == 19) {
                              fi = 2;
                            } else if (phase == 9 || phase == 10) {
                              fi = 2;
                              fm = 4;
                            } else if (phase < 5) {
                              fx += phase;
                              fy -= phase;
                            } else if (phase < 9) {
                              fx += phase;
                              fy -= 10 - phase;
                              fm = 4;
                            } else if (phase < 15) {
                              fx += 10 - phase;
                              fy -= phase - 10;
                              fm = 4;
                            } else {
                              fx += 10 - phase;
                              fy -= 10 - phase;
                            }
                            renderer.addSprite(fx, fy, fi + 91, 0, fm);
                            int rx = e[2] - playerState[0];
                            int ry = e[3] - playerState[1];
                            if (playerState[4] > 0 && rx > -25 && rx < 25 && ry >= -24 && ry < 48) {
                              if (ry > 28 && playerState[3] > -24) {
                                isFacingLeft = true;
                                playerState[11] |= 0x20;
                              } else {
                                damagePlayer(shakeTimer, rx < 0);
                              }
                            }
                            if (isFacingLeft) {
                              e[4] = 0;
                              e[5] = 1;
                            }
                          } else {
                            e[4] = 0;
                            e[5] = 1;
                          }
                          break;
                        }
                        case 2:
                        case 1: {
                          // The post-increment means frames 95..98 are shown for counts 1..8. The
                          // object re-arms after 70 ticks.
                          if (e[4]++ < 8) {
                            renderer.addSprite(e[2], e[3], 95 + ((e[4] - 1) >> 1), 0, 0);
                          }
                          if (e[4] > 70) {
                            e[4] = 0;
                            e[5] = 0;
                          }
                          break;
                        }
                      }
                      break;
                    }
                    case 24: {
                      int rx, ry;
                      int[] e = entities[idx];
                      // State 3 means already destroyed, so nothing is drawn and no collision is
                      // checked.
                      if (e[9] != 3) {
                        if (playerState[4] > 0) {
                          rx = e[2] + e[6] - playerState[0];
                          ry = e[3] - playerState[1];
                          if (rx > -16 && rx < 16 && ry > 0 && ry < 40) {
                            if (ry > 28 && playerState[3] > 0) {
                              isFacingLeft = true;
                              playerState[18]++;
                              playerState[11] |= 0x20;
                            } else if (e[9] != 2) {
                              damagePlayer(shakeTimer, rx < 0);
                            }
                          }
                        }
                        if (isFacingLeft) {
                          // A stomp on an unshielded enemy (e[10] == 0) kills it and spawns its
                          // effects. A shielded one only enters the stunned state 2.
                          if (e[10] == 0) {
                            e[9] = 3;
                            enqueueListEntry(8, 0, e[2] + e[6] << 8, e[3] << 8, 0, -640);
                            enqueueListEntry(22, 0, e[2] + e[6], e[3], 0, 20);
                          } else {
                            e[4] = 0;
                            e[9] = 2;
                          }
                        }
                        switch (e[9]) {
                          case 0: {
                            int shift = e[4] << 1;
                            // The shift steps through 2-bit fields packed into the constant,
                            // picking one of four frames per tick across a 14-tick cycle; the two
                            // offset constants are read the same way.
                            renderer.addSprite(e[2] + e[6], e[3], 80 + (267031808 >> shift & 3), 0, e[8] == 0 ? 4 : 0);
                            if (e[10] != 0) {
                              renderer.addSprite(e[2] + e[6] + (((e[8] << 1) - 1) * (1392810 >> shift & 3)), e[3] + (88085760 >> shift & 3), 86, 0, e[8] == 0 ? 4 : 0);
                            }
                            if (e[8] == 0) {
                              if (e[6] < 0) {
                                e[8] = 1;
                              }
                            } else if (e[6] > e[5]) {
                              e[8] = 0;
                            }
                            e[7] = (e[7] >> 1) + (e[8] * 824 - 412);
                            e[6] += (e[7] + 128) >> 8;
                            if (++e[4] >= 14) {
                              e[4] = 0;
                            }
                            // This enemy's position and index are recorded for the type 25 case
                            // later in the same frame. That case only works if it runs after this
                            // one, and it falls back to index 0 when no such enemy is visible.
                            savedX = e[2] + e[6];
                            savedY = e[3];
                            animFrame2 = idx;
                            break;
                          }
                          case 2: {
                            renderer.addSprite(e[2] + e[6], e[3], 86, 0, e[8] == 0 ? 4 : 0);
                            if (++e[4] >= 8) {
                              // Leaving the stunned state gives a larger velocity kick, 1012
                              // instead of 412, and restarts the walk cycle at tick 4.
                              e[7] = (e[7] >> 1) + (e[8] * 2024 - 1012);
                              e[6] += (e[7] + 128) >> 8;
                              e[4] = 4;
                              e[9] = 0;
                            }
                            break;
                          }
                          case 1: {
                            if (e[4] < 6) {
                              renderer.addSprite(e[2] + e[6], e[3], 86 + (e[4] / 3), 0, 0);
                            } else if (e[4] > 12) {
                              renderer.addSprite(e[2] + e[6], e[3], 86 + ((18 - e[4]) / 3), 0, 0);
                            } else {
                              renderer.addSprite(e[2] + e[6], e[3], 88, 0, 0);
                            }
                            if (++e[4] >= 19) {
                              e[4] = 4;
                              e[9] = 0;
                            }
                            break;
                          }
                        }
                      }
                      break;
                    }
                    case 2: {
                      updateWalker(entities[idx]);
                      break;
                    }
                    case 12: {
                      int[] e = entities[idx];
                      // The emitter's offset is half the width of frame 67 minus 4, and its sign
                      // follows the facing bit e[5] & 1.
                      int pt = (e[5] & 1) == 0 ? -(renderer.frameTable[67][0] - 4) : renderer.frameTable[67][0] - 4;
                      if (e[6] != 3) {
                        int rx = e[2] - playerState[0];
                        int ry = e[3] - playerState[1];
                        if (playerState[4] > 0 && rx > -16 && rx < 16 && ry > 0 && ry < 40) {
                          if (ry > 28 && playerState[3] > 0) {
                            isFacingLeft = true;
                            playerState[18]++;
                            playerState[11] |= 0x20;
                          } else {
                            damagePlayer(shakeTimer, rx < 0);
                          }
                        }
                        if (isFacingLeft) {
                          e[6] = 3;
                          enqueueListEntry(8, 0, e[2] << 8, e[3] << 8, 0, -640);
                          enqueueListEntry(22, 0, e[2], e[3], 0, 20);
                        }
                        // The entity fires every 64 ticks: three shots with increasing speed, plus
                        // one muzzle effect. Ticks 50..63 show the wind-up frames.
                        if (++e[4] == 64) {
                          e[4] = 0;
                          int bx = e[2] + pt + ((e[5] & 1) * 12) - 6;
                          int by = e[3] - 9;
                          enqueueEvent(6, 0, bx << 8, by - 4 << 8, ((e[5] & 1) * 1000) - 500, -500);
                          enqueueEvent(6, 0, bx << 8, by - 2 << 8, ((e[5] & 1) * 1100) - 550, -550);
                          enqueueEvent(6, 0, bx << 8, by << 8, ((e[5] & 1) * 1200) - 600, -600);
                          enqueueSimpleEntry(2, 0, bx, by);
                        }
                        if (e[4] >= 50) {
                          renderer.addSprite(e[2], e[3], 89 + (e[4] < 60 ? 0 : 1), 0, (e[5] & 1) == 0 ? 4 : 0);
                        } else {
                          renderer.addSprite(e[2], e[3], 80, 0, (e[5] & 1) == 0 ? 4 : 0);
                        }
                      }
                      renderer.addSprite(e[2] + pt, e[3], 67 + (e[4] >= 60 ? 1 : 0), 0, (e[5] & 1) == 0 ? 4 : 0);
                      break;
                    }
                    case 17: {
                      updateTarget(entities[idx]);
                      break;
                    }
                    case 7: {
                      // A switch is hidden once it matches the selected colour; touching a visible
                      // one selects its colour.
                      if (playerState[12] != entities[idx][6]) {
                        int rx = entities[idx][2] - playerState[0];
                        int ry = entities[idx][3] - playerState[1];
                        if (playerState[4] > 0 && rx > -16 && rx < 16 && ry > -24 && ry < 32) {
                          playerState[12] = entities[idx][6];
                        }
                        if (++entities[idx][4] == 12) {
                          entities[idx][4] = 0;
                        }
                        renderer.addSprite(entities[idx][2], entities[idx][3], 17 + (entities[idx][6] - 1), 0, entities[idx][4] / 4);
                      }
                      break;
                    }
                    case 28: {
                      int[] e = entities[idx];
                      renderer.addSprite(e[2], e[3] - 8, 99, 0, 0);
                      // A value of 100 is a restart marker that rewinds the sequence to tick 3.
                      if (e[4] == 100) {
                        e[4] = 3;
                      }
                      // Ticks up to 28 play the animation and spawn events; after that, the entity
                      // only checks whether it touches the player.
                      if (++e[4] < 29 && playerState[4] != 0) {
                        int frame;
                        if (e[4] < 7) {
                          frame = 100;
                        } else if (e[4] < 10) {
                          frame = 101;
                        } else if (e[4] < 13) {
                          if (e[4] == 10) {
                            enqueueEvent(7, 1, e[2] - 30 << 8, e[3] - 10 << 8, -200, -300);
                          }
                          enqueueEvent(7, 0, e[2] + 30 << 8, e[3] - 10 << 8, 200, -300);
                          frame = 102;
                        } else if (e[4] < 17) {
                          frame = 103;
                        } else if (e[4] < 21) {
                          try {
                            Thread.sleep(10L);
                          } catch (Exception ex) { }
                          frame = 102;
                        } else if (e[4] < 25) {
                          try {
                            Thread.sleep(10L);
                          } catch (Exception ex) { }
                          frame = 103;
                        } else {
                          frame = 102;
                        }
                        renderer.addSprite(e[2], e[3] - 12, frame, 0, 0);
                        break;
                      }
                      if (playerState[4] != 0) {
                        int rx = e[2] - playerState[0];
                        int ry = e[3] - playerState[1];
                        if (rx > -16 && rx < 16 && ry > 0 && ry < 40) {
                          playerState[4] = 0;
                          // The death time is set 26 ticks in the past, so the game-over check
                          // (shakeTimer > playerState[9] + 48) fires after about 22 more frames.
                          playerState[9] = shakeTimer - 26;
                          enqueueListEntry(9, 0, e[2] << 8, e[3] - 19 << 8, 0, 0);
                        }
                      }
                      break;
                    }
                    case 30: {
                      saveGame(entities[idx]);
                      break;
                    }
                    case 29: {
                      drawBanner(entities[idx]);
                      break;
                    }
                    case 25: {
                      int[] e = entities[idx];
                      if (e[5] != 0) {
                        break;
                      }
                      if (playerState[4] > 0) {
                        // ta and tb place this entity relative to the enemy recorded earlier in
                        // the frame; the trigger only applies when that enemy is just above it and
                        // within 4 pixels horizontally.
                        int ta = e[2] - savedX;
                        int tb = e[3] - savedY;
                        int rx = e[2] + e[6] - playerState[0];
                        int ry = e[3] - playerState[1];
                        if (tb > 0 && tb < 24 && ta > -4 && ta < 4 && ry > -202 && ry < 48) {
                          if (rx > -26 && rx < 26) {
                            enqueueEvent(5, 0, e[2] << 8, e[3] + 16 << 8, rx < 0 ? 200 : -200, 0);
                            e[5] = 1;
                            // animFrame2 is the enemy index saved by the type 24 case; this forces
                            // that enemy into state 1 or 2.
                            entities[animFrame2][4] = 0;
                            entities[animFrame2][9] = 1;
                          } else if (rx > -64 && rx < 64) {
                            entities[animFrame2][4] = 0;
                            entities[animFrame2][9] = 2;
                            // Toggles between 0 and 1 to shake the sprite while the player is at a
                            // medium distance.
                            e[6] = Math.abs(e[6] - 1);
                          }
                        } else {
                          e[6] = 0;
                        }
                      }
                      renderer.addSprite(e[2] + e[6], e[3] - 3, 77, 0, 0);
                      renderer.addSprite(e[2] + e[6], e[3] - 4, 78, 0, 0);
                      break;
                    }
                    case 32: {
                      int[] e = entities[idx];
                      renderer.addSprite(e[2], e[3], 69 + (e[4] >> 1 & 7), 0, 0);
                      if (++e[4] > 16) {
                        e[4] = 0;
                      }
                      break;
                    }
                    case 13: {
                      updateMover(entities[idx]);
                      break;
                    }
                    case 31: {
                      updateCrawler(entities[idx]);
                      break;
                    }
                    case 33: {
                      updateFlyer(entities[idx]);
                      break;
                    }
                    case 34: {
                      updateCounterSprite(entities[idx]);
                      break;
                    }
                    case 35: {
                      int[] e = entities[idx];
                      int rx = e[2] - playerState[0];
                      int ry = e[3] - playerState[1];
                      if (e[7] == 0) {
                        if (++e[4] >= 15) {
                          e[4] = 0;
                        }
                        if (playerState[4] > 0 && rx > -16 && rx < 16 && ry > -8 && ry < 32) {
                          e[7] = 1;
                        }
                        if (e[4] < 10) {
                          renderer.addDrawCommand(255, 255, 0, 0, 0);
                          renderer.addDrawCommand((short) e[2], (short) e[3], 30, 30, 2);
                          renderer.addDrawCommand((short) (e[5] + 57), (short) e[6] + 175, 50, 14, 4);
                        }
                      }
                      break;
                    }
                    case 36: {
                      int[] e = entities[idx];
                      int rx = e[2] - playerState[0];
                      int ry = e[3] - playerState[1];
                      // e[7] makes the trigger fire only once.
                      if (e[7] == 0 && playerState[4] > 0 && rx > -20 && rx < 20 && ry > -60 && ry < 60) {
                        animMax = 8;
                        e[7]++;
                        gameOver = true;
                        exitDelay = 0;
                        clearKeys();
                      }
                      break;
                    }
                    default: {
                      break;
                    }
                  }
                }
              }
            }
            // The inner loop advanced gidx by the visible width, so this skips the rest of the
            // grid row; for example, with bulletCount 20 and cells 3..7 visible, it adds 20 - 5 =
            // 15 to land on column 3 of the next row.
            gidx += bulletCount - (tx1 - tx0 + 1);
          }
          updateCursor();
          flushDrawCommands();
          if (paused) {
            renderer.addSprite(renderer.viewX, renderer.viewY, 1, 0, 0);
            renderer.addSprite(renderer.viewX + renderer.frameTable[1][0], renderer.viewY, 1, 0, 0);
            renderer.addSprite(renderer.viewX + renderer.frameTable[1][0], renderer.viewY + (rows << 3) + renderer.frameTable[1][1] + 17, 1, 0, 2);
            renderer.addSprite(renderer.viewX + (renderer.frameTable[1][0] << 1), renderer.viewY + (rows << 3) + renderer.frameTable[1][1] + 17, 1, 0, 2);
          } else {
            // The health bar is 57 pixels per hit point, so 3 points fill 171 of the 170-pixel
            // frame; the colour goes from green to yellow to red as health drops.
            int hp = 57 * playerState[4];
            renderer.addDrawCommand(255, 0, 0, 0, 0);
            renderer.addDrawCommand(renderer.viewX + 12, renderer.viewY + 12, 230, 170, 10);
            if (playerState[4] < 2) {
              renderer.addDrawCommand(255, 255, 0, 0, 0);
            } else if (playerState[4] < 3) {
              renderer.addDrawCommand(255, 255, 255, 0, 0);
            } else {
              renderer.addDrawCommand(255, 0, 255, 0, 0);
            }
            renderer.addDrawCommand(renderer.viewX + 12, renderer.viewY + 12, 230, hp, 10);
            renderer.addSprite(renderer.viewX, renderer.viewY, 0, 0, 0);
            // This shows how many items are left: levelIndex is the required count and
            // playerState[19] is the number collected.
            drawText("".concat(String.valueOf(levelIndex - playerState[19])), 78, 18, 0, 36, 1);
          }
          if (gameOver) {
            showBuyPrompt();
          }
          if (dragging) {
            showLevelStats();
          }
          // Death is handled only after a 48-frame delay from playerState[9], and not when the
          // stage has already been completed on this frame.
          if (playerState[4] == 0 && shakeTimer > playerState[9] + 48 && !isLocked) {
            stopMusic();
            clearKeys();
            gameState = 6;
            setMenu(3);
            // The shift binds tighter than the cast to a sign-neutral value, so this gives a delay
            // of 0, 2 or 4.
            exitDelay = Math.abs(random.nextInt() % 3 << 1);
            return;
          }
          boolean gameOverFlag = (playerState[11] & 0x80) != 0;
          // The stage title is shown for the first 64 frames of each stage.
          if (shakeTimer < 64 && !gameOverFlag) {
            drawText(labels[3][stageNumber], cols << 2, rows - 1 << 2, 0, 17, 1);
          }
          if (messageTimer >= 1) {
            if (stageNumber < 6) {
              drawText("".concat(String.valueOf(labels[7][25])), cols << 2, 65, 0, 17, 0);
            } else {
              drawText("".concat(String.valueOf(labels[7][25])), cols << 2, 65, 1, 17, 0);
            }
            messageTimer++;
          }
          // The message stays up for about 20 frames once messageTimer has been started at 1
          // somewhere.
          if (messageTimer > 20) {
            messageTimer = 0;
          }
          canvas.repaint();
          canvas.serviceRepaints();
          if (!gameOverFlag) {
            // Busy-waits, yielding, until each frame has taken at least 55 ms. Frames that run
            // longer are not made up.
            while (System.currentTimeMillis() - frameStart < 55L) {
              Thread.yield();
            }
          } else {
            // Bit 0x80 of playerState[11] requests leaving to the menu. The sprite layers are
            // cleared, attackTimer and loadCount are set so that the next call skips reloading the
            // level and player state, and the bit is cleared so it does not trigger again.
            renderer.clearLayer(2);
            renderer.clearLayer(3);
            renderer.clearLayer(4);
            if (!canvas.wasHidden) {
              try {
                (new Timer()).schedule(new GameOverTickTask(this), 500L);
              } catch (Exception ex) { }
            }
            gameState = 1;
            setMenu(0);
            attackTimer = 1;
            playerState[11] &= ~0x80;
            clearKeys();
            loadCount = 1;
            return;
          }
        } catch (Exception ex) { }
      }
      dirtyFlags = playerState[8];
      if (isLocked) {
        try {
          (new Timer()).schedule(new GameOverTickTaskB(this), 500L);
        } catch (Exception ex) { }
        stopMusic();
        clearKeys();
        // Only stages below 7 show the loading transition, and stage 0 also shows the level intro.
        if (stageNumber < 7) {
          gameState = 18;
          setMenu(4);
          System.out.println("33333333333333");
          finalStage = 1;
          showLoadingScreen();
          System.out.println("ggggggggggggggg");
          if (stageNumber < 1) {
            showLevelIntro();
            gameState = 17;
            redraw();
          }
        }
        stageNumber++;
      }
      // Reaching stage 2 ends the run and shows the ending, so the later stage branches are never
      // played here.
      if (stageNumber >= 2) {
        canvas.numericInput = false;
        stopTitleMusic();
        setMenu(3);
        showEnding();
        return;
      }
      // Progress is saved only when a stage beyond the highest recorded one is reached.
      if (stageNumber > saveIndex) {
        saveIndex = stageNumber;
        saveProgress();
      }
      // Resetting the frame counter restarts per-stage timing such as the title display and the
      // shake window.
      shakeTimer = 0;
    } while (true);
  }

}
