package unnamed;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameEngine {
	private static boolean paused;
	private static int frameCounter;
	private static int stageTimer;
	private static int cols;
	private static int rows;
	private static boolean levelComplete = false;
	private static int maxEntities = 32;
	private int menuOffset = 0;

	// player was hit; while set, the player cannot be hit again
	private static final byte BIT_HURT = 8;

	/** Event queue */
	private static int[][] entities2;
	private static byte[] byteBuffer;
	private static int eventHead;
	private static int eventTail;

	/** List Queue */
	private static int[][] actors;
	private static byte[] listQueueSlots;
	private static int activeCount, frameSkip;

	private static int cachedLevelCount;
	private static int[][] drawQueue;
	private static int bulletCount, bulletTimer;
	private static short[] cellHeadIndex;
	private static short[] cellNext;
	private static byte[] cellIndex;

	private static int[][] entities;
	private static int[] playerState;
	private static int levelWidth;
	private static int levelHeight;
	private static int entityCount;
	private static int[] activeEntityIdx;
	private static short[] sinTable;
	private static byte[] altLayerData;

	private static final int[][] slopeTable = {
			{ 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80 },
			{ 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8 },
			{ 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01 },
			{ 0x1, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x78 },
			{ 0x78, 0x67, 0x56, 0x45, 0x34, 0x23, 0x12, 0x1 },
			{ 0x23, 0x12, 0x1, 0x01, 0x01, 0x01, 0x01, 0x01 },
			{ 1, 1, 1, 1, 1, 1, 0x12, 0x23 },
			{ 1, 1, 1, 0x12, 0x23, 0x34, 0x45, 0x67 },
			{ 0x78, 0x68, 0x58, 0x48, 0x38, 0x28, 0x18, 0x8 }, // 8
			{ 0x78, 0x78, 0x68, 0x68, 0x58, 0x58, 0x48, 0x48 },
			{ 0x38, 0x38, 0x28, 0x28, 0x18, 0x18, 0x08, 0x08 },
			{ 0x08, 0x18, 0x28, 0x38, 0x48, 0x58, 0x68, 0x78 },
			{ 0x08, 0x08, 0x18, 0x18, 0x28, 0x28, 0x38, 0x38 },
			{ 0x48, 0x48, 0x58, 0x58, 0x68, 0x68, 0x78, 0x78 },
			{ 0x08, 0x18, 0x18, 0x28, 0x28, 0x38, 0x38, 0x48 },
			{ 0x48, 0x58, 0x58, 0x68, 0x68, 0x78, 0x78, 0x80 },
			{ 51, 51, 51, 51, 51, 51, 51, 51 },
			{ 18, 18, 35, 35, 52, 52, 69, 69 },
			{ 86, 86, 103, 103, 120, 120, 128, 128 },
			{ 128, 128, 128, 128, 128, 128, 0x01, 0x01 } };

	private static SpriteLayer renderer;
	private static GameCanvas canvas;

	// Class variables
	private String message = "";
	public static int menuSelection;
	private static int hudTimer;
	private static int exitDelay = 0;
	private static int blinkTimer = 0;
	private static final byte GST_LOGO1 = 0;

	private static final byte GST_LOADING = 14;
	public static int gameState = GST_LOGO1;

	private static String labels[][];

	// music variables
	private static int musicOn;
	private static int highestStage;
	private static int playerLevel;
	private static int powerLevel;

	private static Random random;
	private static Random random2;

	// Game variables
	public static int saveVersion;

	private static int cameraX;
	private static int cameraY;
	private static int levelId;

	// Checkpoint coordinates
	private static int savedX, savedY;
	private static int lastPlayerX, lastPlayerY;

	private boolean initialised;
	String playerName = "";
	char currentLetter = ' ';
	long lastKeyTime;
	int keyDelay = 999;
	byte letterIndex = 0;
	private boolean nameEntered;
	String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public int defaultChoice = 99;
	public int choiceIndex = 0;
	private int animFrames = 0;
	private static int bonusCount = 0;
	private boolean jumpHeld;
	private int scrollOffset = 0;
	private int titleY = -16;
	private int fadeLevel = 0;
	private int shakeTimer = 0;
	private boolean bossActive;
	private boolean showHelp = false;
	private boolean showCredits = false;
	private int menuCursor = 0;
	private int menuTop = 0;
	private int menuCount = 0;
	private int stepSize = 8;
	private int bonusTimer = 0;
	private int deathTimer = 0;
	private static int totalScore = 0;
	private int score = 0;
	private int coins = 0;
	private int lives = 0;
	boolean vibrationOn = false;
	private int comboCount = 0;
	private int markerX;
	private int markerY;
	private int markerFrame;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int cursorX;
	private int cursorY;
	private int cursorFrame;
	private int cursorTimer;
	private boolean cursorVisible;
	private boolean panelOpen;
	private int timeLeft = 300;
	private boolean timeUp = false;
	private static byte scoreRank;
	private static String[] highScoreNames = { "XXX", "XXX", "XXX", "XXX" };
	private static short[] highScores = { 0, 0, 0, 0 };
	private static String scoreLine = "";
	private static String nameLine = "";
	private int volume;
	private Player musicPlayer;

	/**
	 * Resets the event queue buffer, clears all event slots, and populates the slot
	 * index array with sequential values.
	 */
	private static void resetEventQueue() {
		entities2 = null;
		entities2 = new int[16][7];
		byteBuffer = null;
		byteBuffer = new byte[16];
		System.gc();
		eventHead = 0;
		eventTail = 0;

		for (int i = 0; i < 16; ++i) {
			byteBuffer[i] = (byte) i;
		}
	}

	/**
	 * Adds a new event entry to the queue using provided parameters. The event is
	 * only added if the queue, which holds at most 16 entries, is not full.
	 */
	private static void enqueueEvent(int eventType, int xPos, int yPos, int param1, int param2, int param3) {
		// The queue is full when head has run 16 ahead of tail; both counters only grow and are
		// masked with 0xF to index the ring, so they may pass 127 without harm until int overflow.
		if (eventHead < eventTail + 16) {

			// Takes a free slot index from the ring rather than using eventHead directly, so slots
			// released out of order are reused in release order.
			int[] event = entities2[byteBuffer[eventHead++ & 0xF]];

			// Populate the event parameters
			event[0] = eventType;
			event[1] = xPos;
			event[2] = yPos;
			event[3] = param1;
			event[4] = param2;
			event[5] = param3;
			// Field 6 starts at zero for every new event; the other fields are overwritten, so
			// stale data from a reused slot never survives.
			event[6] = 0;
		}
	}

	/**
	 * Releases a specific event slot by identifier, clearing its type and returning
	 * it to the queue for future reuse.
	 *
	 * @param eventSlotId The index of the slot to release.
	 */
	private static void releaseEventSlot(int eventSlotId) {
		entities2[eventSlotId][0] = 0;
		// Returns the slot number to the ring at the tail; releasing a slot twice would put it in
		// the ring twice and let two events share one row.
		byteBuffer[eventTail++ & 0xF] = (byte) eventSlotId;
	}

	/**
	 * Resets the list queue by creating new slot structures and setting their
	 * index values sequentially.
	 */
	private static void resetListQueue() {
		actors = null;
		actors = new int[16][6];
		listQueueSlots = null;
		System.gc();
		listQueueSlots = new byte[16];
		activeCount = 0;
		frameSkip = 0;
		for (int i = 0; i < 16; ++i) {
			listQueueSlots[i] = (byte) i;
		}
	}

	/**
	 * Adds a new entry to the list queue if there is space available.
	 */
	private static void enqueueListEntry(int type, int x, int y, int width, int height, int flag) {
		// Same ring rule as the event queue: at most 16 live entries, with activeCount as the take
		// counter and frameSkip as the give-back counter.
		if (activeCount < frameSkip + 16) {
			int[] entry = actors[listQueueSlots[activeCount++ & 0xF]];
			entry[0] = type;
			entry[1] = x;
			entry[2] = y;
			entry[3] = width;
			entry[4] = height;
			entry[5] = flag;
		}
	}

	/**
	 * Adds a new entry to the list queue with only four parameters; the last two
	 * are set to zero.
	 */
	private static void enqueueSimpleEntry(int type, int x, int y, int width) {
		enqueueListEntry(type, x, y, width, 0, 0);
	}

	/**
	 * Releases a list queue slot back to the pool and resets its entry type.
	 */
	private static void releaseListSlot(int slot) {
		actors[slot][0] = 0;
		// The released slot goes back at frameSkip; the caller must release each slot once only,
		// or two entries end up sharing one row.
		listQueueSlots[frameSkip++ & 0xF] = (byte) slot;
	}

	/**
	 * Adds a new draw command to the drawQueue if there is room (at most 4).
	 */
	private static void addDrawCommand(int xPos, int yPos, int width, int height) {
		// Commands past the fourth are dropped silently until flushDrawCommands empties the queue.
		if (cachedLevelCount < 4) {
			int[] drawCommand = drawQueue[cachedLevelCount++];
			drawCommand[0] = xPos;
			drawCommand[1] = yPos;
			drawCommand[3] = height;
			drawCommand[2] = width;
		}
	}

	/**
	 * Draws all queued commands and clears the queue. Levels from 6 on use the
	 * second layer.
	 */
	private static void flushDrawCommands() {
		int layerOffset = saveVersion < 6 ? 0 : 1;
		for (int i = 0; i < cachedLevelCount; i++) {
			int[] drawCmd = drawQueue[i];
			renderer.drawTileBlock(drawCmd[0], drawCmd[1], drawCmd[2], layerOffset, drawCmd[3]);
		}
		cachedLevelCount = 0;
	}

	private final void damagePlayer(int damage, boolean facingRight) {
		damagePlayerEx(damage, facingRight, false);
	}

	private final void damagePlayerEx(int damage, boolean facingRight, boolean knockbackOnly) {
		if (paused)
			return;
		// While the hurt bit is set, all further damage is ignored, including a killing blow.
		if ((playerState[11] & BIT_HURT) != 0) {
			return; // already damaged
		}

		// lose heart
		playerState[9] = damage;
		// Field 4 counts hearts; once it reaches zero or below the death branch runs instead of
		// knockback.
		playerState[4]--;
		if (playerState[4] > 0) {
			// still alive
			if (knockbackOnly) {
				if (facingRight) {
					// Knockback velocity: 668 sideways and 1180 upward, with the sideways sign
					// following facingRight.
					playerState[2] = 668;
					playerState[3] = -1180;
				} else {
					playerState[2] = -668;
					playerState[3] = -1180;
				}
			}
			playerState[11] |= 8;
			// Setting hurt clears bit 0x10, which getCollisionOffset also tests before triggering
			// a platform.
			playerState[11] &= ~0x10;
		} else {
			stopMusic();
			// Coordinates are shifted left by 8, so the death entry holds position with 8
			// fractional bits; -1280 is its start value in the same scale.
			enqueueListEntry(11, 0, playerState[0] << 8, playerState[1] << 8, facingRight ? 0 : 1, -1280);
		}
	}

	/**
	 * Loads the tile map of the current level from a stream.
	 *
	 * @param stream the inputstream to load from
	 */
	private static void loadLevel(DataInputStream stream) {
		try {
			SpriteLayer.tileMap = null;
			System.gc();
			// Width and height are stored as powers of two: a byte of 6 gives 64 tiles.
			levelWidth = (short) (1 << stream.readUnsignedByte());
			levelHeight = (short) (1 << stream.readUnsignedByte());
			renderer.mapWidth = levelWidth;
			renderer.mapHeight = levelHeight;
			renderer.rowLength = levelWidth;
			if (saveVersion == 0) {
				renderer.levelLength = 170;
			} else if (saveVersion == 1) {
				renderer.levelLength = 200;
			} else if (saveVersion == 2) {
				renderer.levelLength = 190;
			} else if (saveVersion == 3) {
				renderer.levelLength = 358;
			} else if (saveVersion == 4) {
				renderer.levelLength = 325;
			} else if (saveVersion == 5) {
				renderer.levelLength = 380;
			} else if (saveVersion == 6) {
				renderer.levelLength = 190;
			} else if (saveVersion == 7) {
				renderer.levelLength = 345;
			}
			System.out.println("level    " + saveVersion);

			// The tile map is read only after the size is known, so the count is width times
			// height; a short stream leaves tileMap null because the exception is swallowed.
			SpriteLayer.tileMap = readShorts(stream, levelWidth * levelHeight);

		} catch (Exception e) {
		}
	}

	/**
	 * Retrieves the tile at the given pixel coordinates.
	 *
	 * @param px the pixel x
	 * @param py the pixel y
	 * @return the tile value, 65534 above the map, 65535 outside it otherwise
	 */
	private static int getTile(int px, int py) {
		// The x limit is levelLength, not levelWidth, so tiles past the playable length read as
		// solid edge even if the map row is wider. Tiles are 8 pixels, hence the shift by 3.
		if (px < 0 || px >= renderer.levelLength << 3 || py >= levelHeight << 3)
			return 65535;
		// Checked after the horizontal test, so a point above the map and off its side still gets
		// 65535.
		if (py < 0)
			return 65534;

		// Example with levelWidth 64: pixel (20, 17) is tile column 2, row 2, index 130.
		int pos = (px >> 3) + (py >> 3) * levelWidth;
		return SpriteLayer.tileMap[pos];
	}

	/**
	 * Returns the sine value using a fixed-point lookup table.
	 */
	private static int getSinValue(int idx) {
		if (idx < 256) {
			// Masked to unsigned because full-scale table entries near 1.0 do not fit a signed
			// short.
			return sinTable[idx] & 0xFFFF;
		}
		// Index 256 is reached only from a quadrant boundary (angle 0x100 or 0x300) and stands for
		// exactly 1.0 in 16.16 fixed point.
		return 0x10000; // at 256, map to 1.0
	}

	/**
	 * Computes the sine of an angle (0..1024 is a full period) using the
	 * precomputed quarter-wave table.
	 *
	 * @param hexAngle the fixed-point angle
	 * @return the sine value of the angle
	 */
	private static int getSinAngle(int hexAngle) {

		// 1024 units make a full turn; for example 0x180 folds to getSinValue(0x80), and 0x280 to
		// -getSinValue(0x80).
		hexAngle &= 0x3FF;
		switch (hexAngle & 0x300) {
			case 0:
				return getSinValue(hexAngle);
			case 0x100:
				return getSinValue(0x200 - hexAngle);
			case 0x200:
				return -getSinValue(hexAngle - 0x200);
			case 0x300:
				return -getSinValue(0x400 - hexAngle);
		}

		return 0;
	}

	/**
	 * Returns the cosine of the given angle: the sine a quarter period (0x100)
	 * later.
	 */
	private static int getCosAngle(int tmp2) {
		return getSinAngle(tmp2 + 0x100);
	}

	/**
	 * Looks up the slope height entry for the tile at the given pixel; mirrored
	 * tiles (negative values) read the row backwards.
	 */
	private int getSlopeHeight(int tilePx, int tilePy) {
		int tileValue = getTile(tilePx, tilePy);

		// Points off the map's side or bottom use slope row 1.
		if (tileValue == 65535) {
			return 8;
		}
		if (tileValue == 65534) {
			// above the top of the map
			return 0x80;
		}
		// The sign bit marks a mirrored tile; its low 15 bits still index altLayerData, and the
		// column inside the tile is read from 7 down.
		if (tileValue < 0) {
			// mirrored tile
			return slopeTable[altLayerData[tileValue & 0x7FFF]][7 - (tilePx & 0x7)] & 0xFF;
		} else {
			// Each entry packs the surface height in the high nibble and a threshold in the low
			// nibble, both used by getCollisionOffset.
			return slopeTable[altLayerData[tileValue]][tilePx & 0x7] & 0xFF;
		}
	}

	/**
	 * Returns the vertical distance from a world position to the nearest surface,
	 * checking the active platforms first and then the tile map.
	 *
	 * @param worldX     The x coordinate to test.
	 * @param worldY     The y coordinate to test.
	 * @param ignoreMode 0 measures from the player's feet, 5 tests the underside
	 *                   of platforms, 6 skips platforms.
	 * @return The vertical offset to the surface.
	 */
	private int getCollisionOffset(int worldX, int worldY, int ignoreMode) {

		if (paused) {
			if (ignoreMode == 0) {
				return 0;
			}
		}
		// widens the platform edge on the side given by the player's flag bit 1
		boolean facingRight = (playerState[11] & 1) != 0;

		// In mode 6 every platform is skipped, so only the tile map is tested.
		for (int i = 0; i < entityCount; ++i) {
			int[] entity = entities[activeEntityIdx[i]];
			if (ignoreMode == 6) {
				continue;
			}

			int entityX = entity[2];
			int entityY = entity[3];

			switch (entity[0]) {
				case 4: {
					if (ignoreMode == 5) {
						if (worldX >= entityX - 16 - (facingRight ? 0 : 4)
								&& worldX <= entityX + 16 + (facingRight ? 4 : 0)
								&& worldY >= entityY - 8 && worldY <= entityY) {
							return entityY - worldY - 2;
						}

					} else {
						if (worldX >= entityX - 16 - 10 - (facingRight ? 0 : 4)
								&& worldX <= entityX + 16 + 10 + (facingRight ? 4 : 0)
								&& worldY >= entityY - 38 && worldY <= entityY - 30) {
							// Zero means the feet rest exactly on the platform; only then, with
							// bit 0x10 set, bit 0 of field 14 set and no upward speed, is the
							// platform's field 4 set to 16.
							int feetOffset = entityY - worldY - 30;
							if (feetOffset == 0 && (playerState[11] & 0x10) != 0
									&& (playerState[14] & 1) != 0
									&& playerState[3] >= 0) {
								entity[4] = 16;
							}
							return feetOffset;
						}
					}
				}
				break;
				case 5:
				case 8: {
					// Moving platforms shift along a triangle wave, so the hit box moves with them
					// each frame.
					int waveOffset = triangleWave(entity[4], entity[5], entity[6]);

					if (ignoreMode == 5) {
						if (worldX >= entityX + waveOffset - 4
								&& worldX <= entityX + waveOffset + entity[8] + 4
								&& worldY >= entityY
								&& worldY <= entityY + 8) {
							return -(entityY - worldY + 8);
						}
					} else if (worldX > entityX + waveOffset - 10
							&& worldX <= entityX + waveOffset + entity[8] + 10
							&& worldY >= entityY - 30 - 10
							&& worldY <= entityY - 22) {
						return entityY - worldY - 23;
					}
				}
				break;
				case 6:
				case 9: {
					int waveValue = triangleWave(entity[4], entity[5], entity[6]);

					if (ignoreMode == 5) {
						if (worldX >= entityX - 4
								&& worldX <= entityX + entity[8] + 4
								&& worldY >= entityY + waveValue
								&& worldY <= entityY + waveValue + 8) {
							return -(entityY + waveValue - worldY + 8);
						}
					} else if (worldX > entityX - 10
							&& worldX < entityX + entity[8] + 10
							&& worldY >= entityY + waveValue - 30 - 10
							&& worldY <= entityY + waveValue - 22) {
						return entityY + waveValue - worldY - 23;
					}
				}
				break;
				case 10: {
					if (ignoreMode == 5) {
						if (worldX >= entityX - 4
								&& worldX <= entityX + entity[8] + 4
								&& worldY >= entityY
								&& worldY <= entityY + 8
								&& playerState[12] == entity[9]) {
							return -(entityY - worldY + 8);
						}
					} else if (worldX > entityX - 10
							&& worldX < entityX + entity[8] + 10
							&& worldY >= entityY - 30 - 10
							&& worldY <= entityY - 22
							&& playerState[12] == entity[9]) {
						return entityY - worldY - 23;
					}
				}
				break;

				case 11: {
					// Field 4 is shifted by 2 to fit the 1024-unit angle scale; the platform rides
					// a 60-pixel arm.
					int angle = entity[4] << 2;
					int swingX = 60 * getSinAngle(angle) >> 16;
					int swingY = (60 * getCosAngle(angle) >> 16) - 4;

					if (ignoreMode == 5) {
						if (worldX >= entityX + swingX - 16
								&& worldX <= entityX + swingX + 16
								&& worldY >= entityY + swingY
								&& worldY <= entityY + swingY + 8) {
							return -(entityY + swingY - worldY + 8);
						}
					} else {
						if (worldX >= entityX + swingX - 16 - (facingRight ? 0 : 4)
								&& worldX <= entityX + swingX + 16 + (facingRight ? 4 : 0)
								&& worldY >= entityY + swingY - 30
								&& worldY <= entityY + swingY - 22) {
							return entityY + swingY - worldY - 23;
						}
					}
				}
				break;

				case 27: {
					int sin = getSinAngle(0);
					int cos = getCosAngle(0);
					for (int link = 1; link < 12; link++) {
						if (worldX >= entityX + (link * 6 * sin >> 16) - 3 - 4
								&& worldX <= entityX + (link * 6 * sin >> 16) + 3 - 4
								&& worldY >= entityY + (link * 6 * cos >> 16) - 3
								&& worldY <= entityY + (link * 6 * cos >> 16) + 3) {
							// Touching any link of the chain sets player flag 0x200 and returns a
							// fixed offset of 5.
							playerState[11] |= 0x200;
							return 5;
						}
					}
				}
				break;

				default:
					break;
			}
		}

		// In mode 0 the probe is moved 27 pixels down, from the player's origin to the feet.
		int verticalPos = ignoreMode == 0 ? (worldY + 27) : worldY;

		int topHeight = getSlopeHeight(worldX, verticalPos);
		int topQuantised = topHeight >> 4;
		int localY = verticalPos & 7;
		// If the point is below this tile's threshold the surface is looked for in the tile
		// beneath, offset by 8 pixels.
		if (localY >= (topHeight & 0xF)) {
			int bottomHeight = getSlopeHeight(worldX, verticalPos + 8);
			int offsetBase = 8;
			return offsetBase + (bottomHeight >> 4) - localY;
		}
		if (topQuantised != 0) {
			return topQuantised - localY;
		}
		int topHeightAlt = getSlopeHeight(worldX, verticalPos - 8);
		int altQuantised = 0;
		// Only a tile above with threshold 8 counts as a surface reached from below.
		if ((topHeightAlt & 0xF) == 8) {
			altQuantised = (topHeightAlt >> 4) - 8;
		}
		return altQuantised - localY;
	}

	private int getWaveDelta(int amplify, int allWidth, int phase) {
		// The change in wave position over one step, for moving what rides the platform.
		return triangleWave(amplify, allWidth, phase) - triangleWave(amplify - 1, allWidth, phase);
	}

	private static int triangleWave(int x, int amplitude, int phase) {
		if (amplitude == 0) {
			return 0;
		}
		// The doubled x makes a period of 2×amplitude over amplitude steps; with amplitude 10, x 7
		// and phase 0, pos is 14 and the result is 6.
		int pos = ((x << 1) + phase) % (amplitude << 1);
		if (pos < amplitude) {
			return pos;
		}
		return (amplitude << 1) - pos;
	}

	public GameEngine(GameCanvas gameCanvas, SpriteLayer spriteLayer) {
		canvas = gameCanvas;
		renderer = spriteLayer;
		cols = GameCanvas.screenWidth >> 3;
		rows = GameCanvas.screenHeight >> 3;

		try {
			// Saved data is one record of numbers split by "~", "!" and "@"; a missing store or
			// bad text drops into the defaults below.
			RecordStore rs = RecordStore.openRecordStore("GAR", false);
			if (rs.getNumRecords() == 1) {
				byte tsave[] = rs.getRecord(1);

				String msg2 = (new String(tsave));
				int index_saveVersion = msg2.indexOf("~");
				highestStage = Integer.parseInt(msg2.substring(0, index_saveVersion));
				int index_songIndex = msg2.indexOf("!");
				musicOn = Integer.parseInt(msg2.substring(index_saveVersion + 1, index_songIndex));
				int index_musOn = msg2.indexOf("@");
				playerLevel = Integer.parseInt(msg2.substring(index_songIndex + 1, index_musOn));
			}
			// Not reached if parsing throws, so the store is then left open.
			rs.closeRecordStore();
		} catch (Exception exception) {
			saveVersion = 0;
			musicOn = 1;
			playerLevel = 10;
		}

		// Scores load even when settings fall back to their defaults.
		GameEngine.loadScores();
	}

	// ------------------------------------------------------------------------
	// Resource handling
	// ------------------------------------------------------------------------
	/**
	 * Loads what is needed to draw the loading screen: random generator, queues
	 * and the first images. The loading bar is advanced after each step.
	 */
	public final void showLoadingScreen() {
		System.out.println("Loading ");
		random = null;
		System.gc();
		random = new Random();
		GameCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();

		renderer.loadImageRange(0, 49);
		GameCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();
		GameCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();
		activeEntityIdx = null;
		activeEntityIdx = new int[32];
		GameCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();
		cachedLevelCount = 0;
		drawQueue = null;
		System.gc();
		drawQueue = new int[4][4];
		GameCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();
		// The state changes only after the queues exist, since the loading state draws with them.
		gameState = GST_LOADING;
		setMenu(3);
		System.out.println("is here ");

		renderer.loadImage(2);
		renderer.loadImage(3);
		renderer.loadImage(4);
		renderer.loadImage(5);
		renderer.effectImage = 5;
		renderer.loadImage(6);
		renderer.effectAltImage = 6;

		renderer.loadImage(0);
		renderer.heroImage = 0;
		renderer.loadImage(1);
		renderer.heroAltImage = 1;
		GameCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();
	}

	/**
	 * Loads palettes, sprite attributes, sprites, the sine table and the string
	 * tables.
	 */
	public final void loadResources() {
		try {
			GameCanvas.loadCounter++;
			canvas.repaint();
			canvas.serviceRepaints();

			renderer.loadStage = 0;
			renderer.largeFontWidth = 13;
			renderer.largeFontHeight = 14;
			renderer.smallFontWidth = 8;
			renderer.smallFontHeight = 16;
			GameCanvas.loadCounter++;
			canvas.repaint();
			canvas.serviceRepaints();

			System.gc();
			DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/pal"));

			renderer.palettes = null;

			renderer.palettes = new byte[2][];
			for (int i = 0; i < 2; ++i) {
				renderer.palettes[i] = readBytes(is, 780);
			}
			is.close();

			System.gc();
			DataInputStream dis2 = new DataInputStream(getClass().getResourceAsStream("/pngAtt"));
			renderer.attrCount = dis2.readShort();
			renderer.sprites = null;
			System.gc();
			// The first attrCount entries hold 4 attribute bytes each; the rest up to 174 hold
			// image data.
			renderer.sprites = new byte[174][];
			GameCanvas.loadCounter++;
			canvas.repaint();
			canvas.serviceRepaints();
			for (int i = 0; i < renderer.attrCount; ++i) {
				renderer.sprites[i] = null;
				System.gc();
				renderer.sprites[i] = new byte[4];
				for (int j2 = 0; j2 < 4; ++j2) {
					renderer.sprites[i][j2] = dis2.readByte();
				}
			}
			dis2.close();

			GameCanvas.loadCounter++;
			canvas.repaint();
			canvas.serviceRepaints();

			System.gc();
			DataInputStream dis3 = new DataInputStream(getClass().getResourceAsStream("/spr"));
			for (int i = renderer.attrCount; i < 174; ++i) {
				int iW = dis3.readUnsignedByte();
				int iH = dis3.readUnsignedByte();
				renderer.sprites[i] = null;
				System.gc();
				// Two size bytes lead the image, then width×height pixels and 58 more bytes, which
				// readFully fills from offset 2.
				renderer.sprites[i] = new byte[iW * iH + 60];
				renderer.sprites[i][0] = (byte) iW;
				renderer.sprites[i][1] = (byte) iH;
				dis3.readFully(renderer.sprites[i], 2, iW * iH + 58);
				GameCanvas.loadCounter++;
				canvas.repaint();
				canvas.serviceRepaints();
			}

			dis3.close();
			renderer.loadStage = 7;

			GameCanvas.loadCounter++;
			canvas.repaint();
			canvas.serviceRepaints();
		} catch (Exception e) {
		}

		// Runs even if loading failed partway, so it may see null sprites.
		renderer.initSprites();
		try {
			renderer.setPalette(0);
		} catch (Exception exception8) {
		}
		GameCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();
		sinTable = loadResourceShorts("/sin", 256);

		GameCanvas.loadCounter++;

		canvas.repaint();
		canvas.serviceRepaints();

		try {
			DataInputStream dis1 = new DataInputStream(new Object().getClass().getResourceAsStream("/str"));
			// Counts are signed bytes, so each table holds at most 127 entries.
			labels = new String[dis1.readByte()][];
			for (int i = 0; i < labels.length; ++i) {
				labels[i] = new String[dis1.readByte()];
				for (int j = 0; j < labels[i].length; ++j) {
					labels[i][j] = dis1.readUTF();
				}
			}
		} catch (Exception exception13) {
		}
		GameCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();

	}

	// ------------------------------------------------------------------------
	// Resource loading
	// ------------------------------------------------------------------------
	/**
	 * Reads exactly len bytes from the stream.
	 */
	private static byte[] readBytes(DataInputStream is, int len)
			throws IOException {
		byte[] result = new byte[len];
		is.readFully(result);
		return result;
	}

	/**
	 * Loads a byte array from a resource file.
	 */
	private byte[] loadResourceBytes(String s, int i) {
		DataInputStream dis;
		byte[] temp2 = null;
		System.gc();
		try {
			dis = new DataInputStream(getClass().getResourceAsStream(s));
			temp2 = readBytes(dis, i);
			dis.close();
		} catch (IOException exception2) {
		}
		return temp2;
	}

	private static short[] readShorts(DataInputStream is, int len)
			throws IOException {
		short[] result = new short[len];
		for (int i = 0; i < len; ++i) {
			result[i] = is.readShort();
		}
		return result;
	}

	private short[] loadResourceShorts(String s,
			int i) {
		DataInputStream dis;
		short[] temp2 = null;
		System.gc();
		try {
			dis = new DataInputStream(getClass().getResourceAsStream(
					s));
			temp2 = readShorts(dis, 256);
			dis.close();
		} catch (IOException exception2) {
		}
		return temp2;
	}

	// ------------------------------------------------------------------------
	// Game logic methods
	// ------------------------------------------------------------------------

	/**
	 * Draws text character by character.
	 *
	 * @param text     The text to be drawn.
	 * @param x        The X coordinate for drawing.
	 * @param y        The Y coordinate for drawing.
	 * @param anchor   Passed on to the renderer with each character.
	 * @param style    Alignment as a Graphics anchor: 17 = HCENTER|TOP,
	 *                 36 = LEFT|BOTTOM, 40 = RIGHT|BOTTOM.
	 * @param fontSize 1 for the large font, else the small one.
	 * @return always 0
	 */
	private int drawText(String text, int x, int y, int anchor, int style, int fontSize) {
		// Adjust drawing position based on alignment
		int drawX;

		drawX = x;
		int offsetX = 0;
		switch (style) {
			case 17:
				offsetX = fontSize == 1 ? 13 : 8;
				// Centring: an even length shifts half the text; an odd length shifts a further
				// half character, so 3 large chars at x=100 start at 100−13−6=81.
				if ((text.length() % 2) == 0) {
					drawX = x - offsetX * (text.length() / 2);
				} else {
					drawX = x - offsetX * (text.length() / 2)
							- offsetX / 2;
				}
				break;

			case 36:
				drawX = x;
				y -= (fontSize == 1 ? 14 : 16);
				break;
			case 40:
				y -= (fontSize == 1 ? 14 : 16);
				drawX = x - (fontSize == 1 ? 13 : 8) * text.length();
				break;

			default:
				drawX = x;
				break;
		}

		// Draw each character of the text
		for (int i = 0; i < text.length(); i++) {
			char currentChar = text.charAt(i);

			int yy = y;
			// When a choice is pending, large text bobs up to 4 pixels, each letter one frame out
			// of step with the last.
			if (defaultChoice != 99 && fontSize == 1) {
				yy = y + Math.abs(4 - (animFrames + i) % 8);
			}

			// Draw the character using the renderer
			renderer.drawChar(drawX, yy, currentChar,
					anchor, fontSize);

			// Update the X coordinate for the next character
			drawX += fontSize == 1 ? 13 : 8;
		}

		// Callers get no width back; the result is always 0.
		return 0;
	}

	// -------------------
	// Keyboard input helpers
	// -------------------
	private static boolean isKey1Pressed() {
		return canvas.keyStates[1];
	}

	private static boolean isKey5Pressed() {
		return canvas.keyStates[5];
	}

	private static boolean isKey2Pressed() {
		return canvas.keyStates[2];
	}

	private static boolean isKey6Pressed() {
		return canvas.keyStates[6];
	}

	private static boolean isKey8Pressed() {
		return canvas.keyStates[8];
	}

	private static boolean isKey14Pressed() {
		return canvas.keyStates[14];
	}

	private static void clearKeys() {
		// Clearing every state forces a fresh press after a screen change.
		for (int i = 0; i < canvas.keyStates.length; i++) {
			canvas.keyStates[i] = false;
		}
	}

	// -------------------
	private static void drawHud() {
		renderer.drawPrimitive(255, 255, 150, 0, 0);
		renderer.drawPrimitive(renderer.viewX, renderer.viewY, cols << 3, rows << 3,
				5);
		renderer.drawPrimitive(255, 255, 255, 255, 0);
		renderer.drawPrimitive(renderer.viewX + 10, renderer.viewY + 20, (cols << 3) - 20,
				(rows << 3) - 50, 7);
	}

}
