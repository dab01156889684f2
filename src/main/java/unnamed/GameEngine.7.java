package unnamed;
import java.io.DataInputStream;
import javax.microedition.media.Player;

public final class GameEngine {
  /** True while the game is paused; player input is ignored then. */
  private static boolean paused;
  private static int pauseCursor;
  private static int pauseScroll;

  /** Screen width in 8-pixel tiles. */
  private static int screenCols;

  /** Screen height in 8-pixel tiles. */
  private static int screenRows;
  private static boolean stateFlag = false;

  /** Frame counter. */
  private int tick = 0;
  private static int[][] mapLayers;
  private static byte[] mapBytes;

  /** Level objects; entry 0 of each one is its type. */
  private static int[][] objects;

  /** Player state, read at the start and written back at the end of each player update. */
  private static int[] player;

  /** Map height in tiles. */
  private static int mapRows;
  private static int activeObjectCount;

  /** Indices into {@code objects} of the objects that are currently active. */
  private static int[] activeObjects;

  /** Collision type of each tile. */
  private static byte[] tileTypes;
  private static Renderer renderer;
  private static GarfieldCanvas canvas;
  public static int status;
  private static int textOffset = 0;
  private static int textLines = 0;
  public static int score = 0;
  private static int musicMode;
  public static int levelIndex;

  /** Horizontal camera offset that follows the player's facing direction. */
  private static int cameraOffsetX;

  /** Vertical camera offset used while looking down. */
  private static int cameraOffsetY;
  String hintText = "";

  char keyChar = ' ';

  long startTime;

  byte mode = 0;

  /** When set, player input is ignored. */
  private boolean gameOver = false;

  private int attempts = 0;

  /** Track passed to the music player when the music has to be restarted. */
  private int frameIndex = 0;

  /** Horizontal push set by a jump; it decays while it is applied in the air. */
  private int bulletCooldown = 0;

  /** Player X position. */
  private int posX;

  /** Player Y position. */
  private int posY;

  /** Player horizontal velocity in 8.8 fixed-point subpixels. */
  private int hitboxW;

  /** Player vertical velocity in 8.8 fixed-point subpixels. */
  private int hitboxH;

  /** Player active flag (0 once the player has died). */
  private int active;

  /** Must be positive for an attack to start. */
  private int energy;

  /** Tick at which the player last died. */
  private int lastTime;

  /** Animation counter of the player sprite. */
  private int animFrame;

  /** Distance from the player's feet to the ground. */
  private int endX;

  /** Input bits of the current frame. */
  private int endY;

  /** Distance to the ground in the previous step. */
  private int checkpoint;

  /** True if the tile under the player has type 51. */
  private boolean isBossActive;

  /** Set when the player has just been launched upwards. */
  private boolean hurt;

  /** Extra horizontal acceleration added while walking. */
  private int jumpForce = 300;

  /** Text drawn at the bottom left. */
  private static String footerLine1 = "";

  /** Text drawn at the bottom right. */
  private static String footerLine2 = "";

  private Player music;

  /** Moves, animates and draws the player for one frame. */
  private void updatePlayer() {
    try {
      if (musicMode == 1 && this.music.getState() != 400)
        playMusic(this.frameIndex, -1);
      this.posX = player[0];
      this.posY = player[1];
      this.hitboxW = player[2];
      this.hitboxH = player[3];
      this.active = player[4];
      this.energy = player[7];
      this.lastTime = player[9];
      this.animFrame = player[10];
      int flags = player[11];
      boolean facingLeft = ((flags & 0x1) != 0);
      boolean walking = ((flags & 0x2) != 0);
      boolean attacking = ((flags & 0x4) != 0);
      boolean blinking = ((flags & 0x8) != 0);
      boolean canControl = ((flags & 0x10) != 0);
      boolean highBounce = ((flags & 0x20) != 0);
      boolean bounce = ((flags & 0x40) != 0);
      boolean musicStopped = ((flags & 0x80) != 0);
      boolean reservedFlag = ((flags & 0x100) != 0);
      this.hurt = false;
      this.endY = player[14];
      if (!musicStopped && (this.endY & 0x40) != 0 ||
          GarfieldCanvas.midlet.suspended) {
        GarfieldCanvas.midlet.suspended = false;
        musicStopped = true;
        stopMusic();
      }
      if (this.gameOver)
        this.endY = 0;
      if ((this.endY & 0x400) != 0) {
        paused = !paused;
        pauseCursor = 0;
        pauseScroll = 0;
        this.endY = 0;
        clearKeys();
      }
      if (paused)
        this.endY = 0;
      if (this.active != 0) {
        this.endX = getCollisionOffset(this.posX, this.posY, 0);
        if (!blinking && !attacking && canControl && (this.endY & 0x10) != 0 && this.energy > 0) {
          this.animFrame = 0;
          attacking = true;
        }
        if (highBounce) {
          this.hitboxH = -3880;
          highBounce = false;
          this.hurt = true;
        }
        if (bounce) {
          this.hitboxH = -3248;
          bounce = false;
          this.hurt = true;
        } else if (this.hitboxH >= 0 && this.endX <= 0) {
          if (!attacking && canControl && (this.endY & 0x1) != 0) {
            this.bulletCooldown = 712;
            this.hitboxH = -2980;
            this.hurt = true;
          } else {
            canControl = true;
            this.hitboxH = 0;
          }
        } else {
          // Airborne: adds gravity (128 plus 50), then keeps 31/32 of the result as drag, e.g.
          // -2980 becomes (-2980 + 178) * 31 >> 5 = -2715.
          this.hitboxH = (this.hitboxH + 128 + 50) * 31 >> 5;
        }
        int dy;
        // Velocity is in 8.8 subpixels; the +200 bias rounds toward falling, so a velocity of -200
        // still yields a dy of 0.
        if ((dy = (this.hitboxH + 200 >> 8)) < 0) {
          this.posY += dy;
          // After an upward move the player may sit inside solid ground (negative offset); step
          // down one pixel at a time until clear.
          while ((this.endX = getCollisionOffset(this.posX, this.posY, 0)) < 0)
            this.posY++;
        } else {
          // Falling distance is clamped to the gap below the feet, so the player lands exactly on
          // the ground and never passes through it.
          if (dy > this.endX)
            dy = this.endX;
          this.posY += dy;
          this.endX -= dy;
        }
        // The probe 24 pixels below the position reads the tile under the feet; only its low byte
        // is compared with type 51.
        int tileBelow = getSlopeHeight(this.posX, this.posY + 24);
        this.isBossActive = false;
        if ((tileBelow & 0xFF) == 51)
          this.isBossActive = true;
        // The player dies when below the bottom map row, when input bit 0x80 is set, or when
        // standing on a type-51 tile.
        if (this.posY > (mapRows << 3) - 8 - 24 || (this.endY & 0x80) != 0 ||
            this.isBossActive) {
          this.active = 0;
          // Backdating by 26 ticks shortens the following no-control window (24 ticks) and blink
          // window (64 ticks) measured from lastTime.
          this.lastTime = this.tick - 26;
          if (this.isBossActive) {
            spawnEffect(10, 0, this.posX << 8, this.posY + 8 << 8, 0, 0);
          } else {
            stopMusic();
            spawnEffect(11, 0, this.posX << 8, this.posY << 8, facingLeft ? 0 : 1, 0);
          }
        }
        this.checkpoint = this.endX;
        int probeX = this.posX;
        int probeY = this.posY + 27;
        int tile;
        int slope;
        // 65535 and 65534 are returned for positions with no ordinary tile; they are treated like
        // flat ground (slope 3).
        if ((tile = getTile(probeX, probeY)) != 65535 && tile != 65534) {
          int step;
          // Bit 15 of a tile mirrors it, which flips the slope sign; the low 15 bits index
          // tileTypes.
          switch (tileTypes[tile & 0x7FFF]) {
            case 8:
              step = -1;
              slope = ((tile & 0x8000) == 0) ? step : -step;
              break;
            case 3:
            case 11:
              step = 1;
              slope = ((tile & 0x8000) == 0) ? step : -step;
              break;
            case 17:
            case 18:
            case 19:
              step = 1;
              slope = ((tile & 0x8000) == 0) ? step : -step;
              break;
            default:
              // 3 means "not a slope"; every later slope test compares against this value.
              slope = 3;
              break;
          }
        } else {
          slope = 3;
        }
        if (canControl)
          if (this.endX <= 0 && slope != 3) {
            // On a slope the velocity keeps 61/64 and gains 24 per slope unit, so the player
            // drifts downhill.
            this.hitboxW = (this.hitboxW * 61 >> 6) + slope * 24;
          } else {
            // Elsewhere horizontal velocity keeps 23/32 each frame, e.g. 512 becomes 368.
            this.hitboxW = this.hitboxW * 23 >> 5;
          }
        boolean movingLeft = (!attacking && canControl && (this.endY & 0x8) != 0);
        boolean movingRight = (!attacking && canControl && (this.endY & 0x2) != 0);
        // Pressing left and right together cancels both, and the player stops walking.
        if (movingLeft ^ movingRight) {
          if (!walking && !attacking)
            this.animFrame = 0;
          walking = true;
          if (movingLeft) {
            facingLeft = true;
            if (this.endX > 0 ||
                getCollisionOffset(this.posX - 12, this.posY - 16, 0) > 0) {
              // In the air, a wall at head height but none near the feet stops horizontal movement
              // entirely.
              if (this.endX > 0 && getCollisionOffset(this.posX - 12, this.posY - 3, 0) <= 0) {
                this.hitboxW = 0;
              } else if (this.endX > 0) {
                // The jump push decays by 36 per frame while above 140, e.g. 712 falls to 680,
                // then 644.
                this.bulletCooldown -= (this.bulletCooldown > 140) ? 36 : 0;
                this.hitboxW -= this.bulletCooldown;
              } else if (slope != 3) {
                this.hitboxW -= 40 + this.jumpForce;
              } else {
                this.hitboxW -= 328 + this.jumpForce;
              }
            } else {
              // A wall at head height on the ground stops the player and ends the walk animation.
              this.hitboxW = 0;
              canControl = true;
              walking = false;
            }
          } else {
            facingLeft = false;
            if (this.endX > 0 ||
                getCollisionOffset(this.posX + 12, this.posY - 16, 0) > 0) {
              if (this.endX > 0 && getCollisionOffset(this.posX + 12, this.posY - 3, 0) <= 0) {
                this.hitboxW = 0;
              } else if (this.endX > 0) {
                this.bulletCooldown -= (this.bulletCooldown > 140) ? 36 : 0;
                this.hitboxW += this.bulletCooldown;
              } else if (slope != 3) {
                this.hitboxW += 40 + this.jumpForce;
              } else {
                this.hitboxW += 328 + this.jumpForce;
              }
            } else {
              this.hitboxW = 0;
              canControl = true;
              walking = false;
            }
          }
        } else {
          walking = false;
        }
        // Rounds velocity to whole pixels (+128 in 8.8); the player then moves one pixel per loop
        // so no wall is skipped.
        int steps = this.hitboxW + 128 >> 8;
        int stepDir = (steps > 0) ? 1 : -1;
        while (steps != 0) {
          int offset;
          // A negative offset one pixel ahead means a wall; movement stops there and velocity is
          // zeroed.
          if ((offset = getCollisionOffset(this.posX + stepDir, this.posY - 1, 0)) < 0) {
            this.hitboxW = 0;
            break;
          }
          this.posX += stepDir;
          // Small steps (offset below 3) are followed up or down so the player walks along slopes
          // and steps.
          if (offset < 3) {
            this.posY += offset - 1;
            this.endX = 0;
          } else {
            this.endX = offset - 1;
          }
          steps -= stepDir;
        }
        // Walking off a ledge, being grounded in the previous step but airborne now with zero
        // velocity, starts a small downward velocity.
        if (this.checkpoint == 0 && this.endX != 0 && this.hitboxH == 0)
          this.hitboxH = -640;
        // The camera eases toward about 2⅓ screen widths in the facing direction, moving 1/8 of
        // the gap per frame (at least 1 when facing left) and clamped at twice screenCols.
        if (facingLeft) {
          if (cameraOffsetX <= screenCols) {
            cameraOffsetX = (cameraOffsetX > -(screenCols << 1)) ?
                cameraOffsetX - ((screenCols << 1) + screenCols / 3 + cameraOffsetX >> 3 != 0
                    ? (screenCols << 1) + screenCols / 3 + cameraOffsetX >> 3 : 1)
                : -(screenCols << 1);
          } else {
            cameraOffsetX = cameraOffsetX - ((screenCols << 1) + (screenCols >> 1) - cameraOffsetX) / 6;
          }
        } else if (cameraOffsetX < -screenCols) {
          cameraOffsetX = cameraOffsetX - (-(screenCols << 1) - (screenCols >> 1) - cameraOffsetX) / 6;
        } else if (cameraOffsetX < screenCols << 1) {
          cameraOffsetX = cameraOffsetX - (((-screenCols << 1) - screenCols / 3 + cameraOffsetX) / 8 != 0
              ? ((-screenCols << 1) - screenCols / 3 + cameraOffsetX) / 8 : 0);
        } else {
          cameraOffsetX = screenCols << 1;
        }
        // Holding down (bit 0x4) on the ground eases the vertical offset toward 56; otherwise it
        // eases back and never goes below 0.
        cameraOffsetY = ((this.endY & 0x4) != 0 && this.endX == 0)
            ? (cameraOffsetY + (56 - cameraOffsetY) / 8)
            : ((cameraOffsetY > 0) ? (cameraOffsetY - (56 - cameraOffsetY) / 8 - 1) : 0);
        // Only a grounded player who is not rising can mark objects; a feet Y 23 above an object's
        // top means standing on it.
        if (this.endX == 0 && this.hitboxH >= 0) {
          int footX = this.posX;
          int footY = this.posY;
          int index = 0;
          // Mark the platforms and switches the player is standing on
          while (index < activeObjectCount) {
            int[] object;
            switch ((object = objects[activeObjects[index]])[0]) {
              case 5:
              case 8: {
                // Types 5 and 8 oscillate horizontally, so the shift from triangleWave moves the
                // hit range along X.
                int shift = triangleWave(object[4], object[5], object[6]);
                if (footX >= object[2] + shift && footX <= object[2] + shift + object[8] &&
                    footY == object[3] - 23)
                  object[7] = object[7] | 0x1;
                break;
              }
              case 6:
              case 9: {
                // Types 6 and 9 oscillate vertically, so the shift applies to the surface height
                // instead.
                int shift = triangleWave(object[4], object[5], object[6]);
                if (footX >= object[2] && footX <= object[2] + object[8] && footY == object[3] + shift - 23)
                  object[7] = object[7] | 0x1;
                break;
              }
              case 10:
                if (footX >= object[2] - 10 && footX <= object[2] + object[8] + 10 && footY == object[3] - 23
                    && player[12] == object[9])
                  object[7] = object[7] | 0x1;
                break;
              case 11: {
                // Type 11 is a platform on a 60-pixel arm; sin/cos return 16.16 values, so the >>
                // 16 gives pixels. The hit range widens by 4 on the side opposite the facing
                // direction.
                int angle = object[4] << 2;
                int armX = 60 * getSinAngle(angle) >> 16;
                int armY = (60 * getCosAngle(angle) >> 16) - 4;
                if (footX >= object[2] + armX - 16 - (facingLeft ? 0 : 4) &&
                    footX <= object[2] + armX + 16 + (facingLeft ? 4 : 0) &&
                    footY == object[3] + armY - 23)
                  object[6] = object[6] | 0x1;
                break;
              }
              case 27: {
                int dirX = getSinAngle(0);
                int dirY = getCosAngle(0);
                // Type 27 is tested as 11 points spaced 6 pixels apart, each with a ±3-pixel box;
                // the first hit also sets player flag 0x200.
                for (int segment = 1; segment < 12; segment++) {
                  if (footX >= object[2] + (segment * 6 * dirX >> 16) - 3 - 4 &&
                      footX <= object[2] + (segment * 6 * dirX >> 16) + 3 - 4 &&
                      footY >= object[3] + (segment * 6 * dirY >> 16) - 3 &&
                      footY <= object[3] + (segment * 6 * dirY >> 16) + 3) {
                    object[6] = object[6] | 0x1;
                    player[11] = player[11] | 0x200;
                    break;
                  }
                }
                break;
              }
              default:
                break;
            }
            index++;
          }
        }
        if (attacking) {
          // Frame 6 fires a slow projectile unless down is held; jumping to frame 9 skips the
          // frames between. Frame 9 fires a fast one, and frame 12 ends the attack.
          if (this.animFrame == 6 && (this.endY & 0x4) == 0) {
            if (canControl)
              spawnProjectile(1, facingLeft ? 0 : 1,
                  this.posX + (facingLeft ? -16 : 16) << 8, this.posY << 8, facingLeft ? -1536 : 1536, -128);
            this.animFrame = 9;
          } else if (this.animFrame == 9) {
            if (canControl)
              spawnProjectile(1, facingLeft ? 0 : 1, this.posX +
                  (facingLeft ? -16 : 16) << 8, this.posY << 8, facingLeft ? -3072 : 3072, -128);
          } else if (this.animFrame == 12) {
            this.animFrame = 0;
            attacking = false;
          }
        } else if (walking) {
          if (this.animFrame == 14)
            this.animFrame = 0;
        } else if (this.animFrame == 168) {
          this.animFrame = 0;
        }
        if (blinking && this.tick > this.lastTime + 64)
          blinking = false;
        if (!canControl && this.tick > this.lastTime + 24)
          canControl = true;
        int sprite;
        int spriteFlags;
        if (!canControl) {
          sprite = 159;
          spriteFlags = (this.hitboxW > 0) ? 4 : 0;
        } else {
          if (attacking) {
            sprite = 160 + this.animFrame / 6;
          } else if (this.hitboxH >= 0 && this.endX <= 0) {
            if (walking) {
              // The constant packs 2-bit walk-frame offsets, so animFrame selects one of sprites
              // 153–156; animFrame wraps at 14.
              sprite = 153 + (267031808 >> (this.animFrame << 1) & 0x3);
            } else {
              player[13] = 0;
              this.animFrame = 0;
              sprite = 152;
            }
          } else {
            if (this.hurt) {
              sprite = 157;
            } else if (this.hitboxH <= -128) {
              sprite = 158;
            } else {
              sprite = 159;
            }
            player[13] = 1;
          }
          spriteFlags = facingLeft ? 4 : 0;
        }
        int state;
        // player[13] is forced to 1 unless the stored flags are exactly "canControl", optionally
        // with facing-left and/or 0x400.
        if ((state = player[11]) != 16 && state != 17 && state != 1040 &&
            state != 1041)
          player[13] = 1;
        int variant = (levelIndex < 6) ? 0 : 1;
        // The counter stops at 116, which keeps it bounded while the player is idle.
        if (this.animFrame <= 115)
          this.animFrame++;
        // While blinking, the sprite is drawn only on even ticks.
        if (!blinking || (this.tick & 0x1) == 0)
          renderer.drawSprite(this.posX, this.posY, sprite, variant, spriteFlags);
      }
      // Writes everything back, including the flag bits; flags not rebuilt here, such as 0x200 set
      // above, are dropped.
      player[0] = this.posX;
      player[1] = this.posY;
      player[2] = this.hitboxW;
      player[3] = this.hitboxH;
      player[4] = this.active;
      player[7] = this.energy;
      player[9] = this.lastTime;
      player[10] = this.animFrame;
      player[11] = (facingLeft ? 1 : 0) |
          (walking ? 2 : 0) |
          (attacking ? 4 : 0) |
          (blinking ? 8 : 0) |
          (canControl ? 16 : 0) |
          (highBounce ? 32 : 0) |
          (bounce ? 64 : 0) |
          (musicStopped ? 128 : 0) | (
          reservedFlag ? 256 : 0);
    } catch (Exception exception) {
      // Any exception abandons the frame without writing back state, so the player data keeps its
      // previous values.
      return;
    }
  }

  /** Reads the block of strings with the given index from the messages resource. */
  private String[] loadMessages(int index) {
    String[] messages = null;
    try {
      System.gc();
      DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("messages"));
      dataInputStream.skipBytes(0);
      // Layout: a length-prefixed header is skipped, then a 3-byte index entry (count byte, offset
      // short). The offset is counted from the end of that entry. Returns null if reading fails.
      dataInputStream.skipBytes(dataInputStream.readShort());
      dataInputStream.skipBytes(index * 3);
      byte count = dataInputStream.readByte();
      short offset = dataInputStream.readShort();
      messages = null;
      System.gc();
      messages = new String[count];
      dataInputStream.skipBytes(offset);
      int line = 0;
      while (line < count) {
        messages[line] = dataInputStream.readUTF();
        line++;
      }
    } catch (Exception exception) {}
    return messages;
  }

  /** Plays the cutscene and then shows the first message block until a key is pressed. */
  private void playCutscene() {
    try {
      releaseMusic();
      try {
        // Frees the player sprites 152–173 to make room for the cutscene images 133–150 loaded
        // below.
        for (int image = 152; image < 174; image++)
          renderer.freeImage(image, 0);
        this.attempts = 0;
      } catch (Exception exception) {}
      renderer.loadImages(133, 151);
      DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/c"));
      renderer.setMode(4);
      loadData(dataInputStream);
      dataInputStream.close();
    } catch (Exception exception) {}
    clearKeys();
    textLines = 5;
    textOffset = 0;
    String[] messages = loadMessages(0);
    playTrack(7);
    int baseX = (screenCols << 1) - 20;
    int baseY = (screenRows << 1) - 12;
    int figureX = baseX + (renderer.imageSizes[133][0] >> 1);
    int figureY = 140;
    int shadowX = figureX + 4;
    int shadowY = 140 + (renderer.imageSizes[133][1] >> 1);
    int actorX = baseX + 178 - 30 + 50;
    int actorY = 130;
    int frame = 0;
    int figureSprite = 133;
    int actorSprite = 139;
    boolean skipped = false;
    try {
      renderer.setView(24, 8);
    } catch (Exception exception) {}
    // The first part lasts 78 frames of at least 55 ms each. A skip key ends it and also skips the
    // second part.
    while (frame < 78) {
      long currentTimeMillis = System.currentTimeMillis();
      boolean skip = canvas.keyStates[8] | canvas.keyStates[14];
      renderer.beginFrame();
      renderer.fill(0, 0, 0, 0, 0);
      renderer.fill(0, (short) (screenRows << 3) - 10, screenCols << 3, 20, 5);
      renderer.drawPanel(renderer.offsetX + baseX + 20 - 20 + 2, renderer.offsetY + baseY + 50 - 60, 178, 228, 1);
      renderer.drawSprite(renderer.offsetX + actorX + 20 - 20, renderer.offsetY + actorY + 50, actorSprite, 0, 0);
      renderer.drawSprite(renderer.offsetX + shadowX + 20 - 20, renderer.offsetY + shadowY + 50, 149, 0, 0);
      renderer.drawSprite(renderer.offsetX + figureX + 20 - 20, renderer.offsetY + figureY + 50, figureSprite, 0, 0);
      if (figureSprite == 136) {
        renderer.drawSprite(renderer.offsetX + figureX, renderer.offsetY + figureY, 151, 0, 0);
      }
      renderer.drawPanel(renderer.offsetX + baseX + 20, renderer.offsetY + baseY - 50, 178, 228, 2);
      if (frame <= 8) {
        renderer.drawSprite(renderer.offsetX + figureX + 10, renderer.offsetY + figureY + 17, 150, 0, 0);
      }
      if (frame == 4) {
        // Actor positions change by image sizes, so the choreography follows the loaded sprite
        // dimensions.
        actorY -= renderer.imageSizes[139][1];
        actorX -= renderer.imageSizes[139][0];
      } else if (frame == 8) {
        actorY += renderer.imageSizes[139][1];
        actorX -= renderer.imageSizes[139][0] >> 1;
        actorSprite = 140;
      } else if (frame == 10) {
        actorSprite = 141;
      } else if (frame == 12) {
        actorX += 10;
        figureSprite = 134;
      } else if (frame == 16) {
        actorX -= 10;
      } else if (frame == 20) {
        actorX -= 10;
      } else if (frame == 24) {
        actorX += 10;
      } else if (frame == 28) {
        actorX += 10;
      } else if (frame == 32) {
        actorX -= 10;
      } else if (frame == 36) {
        actorX -= 10;
      } else if (frame == 40) {
        actorX += 10;
      } else if (frame == 44) {
        actorX += 10;
      } else if (frame == 48) {
        actorSprite = 142;
        figureSprite = 135;
      } else if (frame == 52) {
        shadowX = 0;
        figureSprite = 136;
        figureY -= renderer.imageSizes[136][1] >> 1;
      } else if (frame == 56) {
        figureY += renderer.imageSizes[136][1] >> 2;
      } else if (frame == 60) {
        figureY -= renderer.imageSizes[136][1] >> 2;
      } else if (frame == 64) {
        figureY += renderer.imageSizes[136][1] >> 2;
      } else if (frame == 68) {
        figureSprite = 137;
        actorSprite = 143;
      } else if (frame == 72) {
        figureSprite = 138;
        actorX += renderer.imageSizes[143][0];
        actorY -= renderer.imageSizes[143][1];
      }
      frame++;
      drawText(footerLine1, 5, (screenRows << 3) - 7, 0, 36, 1);
      drawText(footerLine2, (screenCols << 3) - footerLine2.length() * 13 + 8, (screenRows << 3) - 7, 0, 40, 0);
      canvas.repaint();
      canvas.serviceRepaints();
      if (skip) {
        clearKeys();
        skipped = true;
        break;
      }
      while (System.currentTimeMillis() - currentTimeMillis < 55L)
        Thread.yield();
    }
    int sceneFrame = 0;
    int walkX = baseX;
    short viewX = (short) (24 + (screenCols << 3));
    try {
      renderer.setView(viewX, 8);
    } catch (Exception exception) {}
    playTrack(4);
    if (!skipped) {
      // The second part runs until a skip key is pressed. From frame 32 the message box stays up,
      // and frames wait at least 110 ms each.
      while (true) {
        long currentTimeMillis = System.currentTimeMillis();
        boolean skip = canvas.keyStates[8] | canvas.keyStates[14];
        renderer.beginFrame();
        renderer.drawPanel(renderer.offsetX + baseX, renderer.offsetY + baseY + 50 - 60, 178, 228, 1);
        renderer.drawSprite(renderer.offsetX + walkX, renderer.offsetY + actorY + 50, actorSprite, 0, 0);
        renderer.drawPanel(renderer.offsetX + baseX + 10, renderer.offsetY + baseY + 50 - 50, 178, 228, 2);
        if (sceneFrame == 4) {
          actorSprite = 144;
          walkX += renderer.imageSizes[143][0];
          actorY += renderer.imageSizes[143][1];
        } else if (sceneFrame == 10) {
          actorSprite = 145;
          walkX += renderer.imageSizes[143][0] >> 2;
        } else if (sceneFrame == 13) {
          walkX += renderer.imageSizes[143][0] >> 2;
        } else if (sceneFrame == 16) {
          walkX += renderer.imageSizes[143][0] >> 2;
        } else if (sceneFrame >= 20 && sceneFrame <= 32) {
          // Cycles sprites 146–148, changing every 4 frames, while moving 5 pixels per frame.
          actorSprite = 146 + sceneFrame / 4 % 3;
          walkX += 5;
        }
        if (sceneFrame >= 32) {
          renderer.fill(255, 255, 255, 255, 0);
          renderer.fill(
            renderer.offsetX + 30 - 10,
            renderer.offsetY + 20 + 10,
            (screenCols << 3) - 40,
            (screenRows << 2) - 20 + 70 + 20,
            7
          );
          drawTextBlock(messages, textLines, screenCols << 2, 90);
        }
        sceneFrame++;
        drawText(footerLine1, 5, (screenRows << 3) - 7, 0, 36, 1);
        drawText(footerLine2, (screenCols << 3) - footerLine2.length() * 13 + 8, (screenRows << 3) - 7, 0, 40, 0);
        canvas.repaint();
        canvas.serviceRepaints();
        if (skip) {
          clearKeys();
          break;
        }
        while (System.currentTimeMillis() - currentTimeMillis < 55L << 1) {
          Thread.yield();
        }
      }
    }
    try {
      releaseMusic();
      // Frees the cutscene images loaded at the start; failures are ignored.
      for (int image = 133; image < 151; image++)
        renderer.freeImage(image, 0);
    } catch (Exception exception) {
    }
  }

}
