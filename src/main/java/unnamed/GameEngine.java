/*
 * Runs a MIDP platform game: the menu pages, the stage loop, the player, level entities, effects,
 * save data and high scores. processComm loops over menu frames, and when a choice sets pageNo to
 * 17 it calls runLevel. runLevel loads the stage map and entity list, then runs one frame per
 * pass: updateActors, updatePlayer, a walk over the spatial grid cells under the view that updates
 * each entity once, updateSprites and the HUD. Nearly all state is static and shared: playerState
 * holds the player as an int array, entities holds one int row per level object, and two 16-slot
 * pools (entities2 for moving shots, actors for short effects) are filled by enqueue methods and
 * emptied by release methods. Collision goes through getCollisionOffset, which checks moving
 * platforms first and then the tile map via slopeTable, and progress, a checkpoint and the score
 * table live in three record stores.
 */
package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Almost all engine state is static, and the constructor stores the canvas and renderer in static
 * fields, so a second GameEngine would share and overwrite the first one's state.
 */
public final class GameEngine {
	/**
	 * Toggled in updatePlayer by input bit 0x400. While set, damage is ignored and player input is
	 * cleared. getCollisionOffset reports 0 for the player's feet, falling platforms stop
	 * counting, and the camera follows pauseCursor and pauseScroll instead of the look-ahead
	 * offsets.
	 */
	private static boolean paused;
	private static int frameCounter;
	private static int stageTimer;
	/**
	 * Screen size in 8-pixel tiles, set once in the constructor; a 240 by 320 screen gives cols 30
	 * and rows 40. Layout code shifts them left by 3 for the full size in pixels or by 2 for the
	 * screen centre.
	 */
	private static int cols;
	private static int rows;
	/**
	 * Set by the exit entities (type 0 in state 2, or type 1 when touched); it ends runLevel's
	 * frame loop and leads to the stage results.
	 */
	private static boolean levelComplete = false;
	private static int maxEntities = 32;
	private int menuOffset = 0;

	// player was hit; while set, the player cannot be hit again
	private static final byte BIT_HURT = 8;

	/** Event queue */
	private static int[][] entities2;
	/**
	 * Free-slot ring for entities2: the positions from eventHead & 0xF onward hold the slot
	 * numbers still free. eventHead counts slots taken and eventTail counts slots given back, so
	 * eventHead - eventTail is the number in use, from 0 to 16. Both counters only grow, and the &
	 * 0xF mask wraps them into the 16-byte ring.
	 */
	private static byte[] byteBuffer;
	private static int eventHead;
	private static int eventTail;

	/** List Queue */
	private static int[][] actors;
	/**
	 * Free-slot ring for actors, run by listHead and listTail exactly as byteBuffer is run by
	 * eventHead and eventTail.
	 */
	private static byte[] listQueueSlots;

	/**
	 * Number of drawQueue entries filled this frame; flushDrawCommands draws them after
	 * updateSprites and sets the count back to 0.
	 */
	private static int drawCount;
	private static int[][] drawQueue;
	private static int gridWidth, gridHeight;
	/**
	 * Spatial grid built by loadEntity. Each cell covers 8 by 8 tiles (64 by 64 pixels), and
	 * cellHeadIndex holds the first entry of a cell's chain, or -1 when the cell is empty.
	 * cellNext links an entry to the next one in the same cell and cellIndex names the entity of
	 * each entry, so an entity spread over several cells has one entry per cell.
	 */
	private static short[] cellHeadIndex;
	private static short[] cellNext;
	private static byte[] cellIndex;

	/**
	 * One row of 13 ints per level object, filled by loadEntity. [0] is the type, [1] the
	 * animPhase of the frame in which it was last updated, and [2] and [3] its pixel position. The
	 * other fields depend on the type and serve as timers, states, ranges, offsets and velocities.
	 */
	private static int[][] entities;
	/**
	 * Player record shared by updatePlayer, the entity code and the save format: [0] and [1]
	 * position in pixels, [2] and [3] horizontal and vertical velocity in 1/256 pixel, [4] health
	 * (0 means dead), [6] pickups toward the next health point, [7] energy, [8] score, [9] the
	 * animPhase of the last hit or death, [10] animation frame, [11] flag bits, [12] the active
	 * switch colour, [14] this frame's input bits, [15] to [17] pickup counts by kind, [18]
	 * enemies defeated and [19] items brought to the counter.
	 */
	private static int[] playerState;
	/**
	 * Map size in tiles, read as powers of two by loadLevel. getTile uses levelWidth as the row
	 * stride, while the playable horizontal extent comes from renderer.levelLength.
	 */
	private static int levelWidth;
	private static int levelHeight;
	/**
	 * Number of platform entities put into activeActorIdx during the current grid walk.
	 * getCollisionOffset and updatePlayer's standing check loop over that many entries.
	 */
	private static int entityCount;
	private static int[] activeEntityIdx;
	/**
	 * Quarter sine wave of 256 entries read as unsigned 16-bit values, so 1.0 is 0x10000 in 16.16
	 * fixed point; getSinAngle folds the other quadrants onto it.
	 */
	private static short[] sinTable;
	/**
	 * Maps a tile number (its low 15 bits) to a collision class. getSlopeHeight uses the class to
	 * pick a slopeTable row, and updatePlayer and the bouncing shot test particular class values.
	 */
	private static byte[] altLayerData;

	/**
	 * Collision profiles: one row per collision class and one entry per pixel column of a tile.
	 * getSlopeHeight returns an entry as 0..255. getCollisionOffset compares its low nibble with
	 * the position inside the tile and uses its high nibble as the surface height within the tile.
	 */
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

	/**
	 * gmath and gcanvas, set in the constructor, point to these same two objects; the menu code
	 * uses the other names.
	 */
	private static Renderer renderer;
	private static GarfieldCanvas canvas;

	// Class variables
	private String message = "";
	public static int menuSelection;
	private static int hudTimer;
	/**
	 * First visible line of whatever scrolling text is on screen. It is shared by processComm,
	 * drawScrollList, the popup and the game-over page, so each of them sets it before showing a
	 * new list: to 0, or for game over to 0, 2 or 4.
	 */
	private static int textOffset = 0;
	private static int blinkTimer = 0;
	private static final byte GST_LOGO1 = 0;

	/**
	 * Given to pageNo at the end of showLoadingScreen, so the first menu page shown is 14. On that
	 * page keys 14 and 15 switch music on or off and lead to the title page 12.
	 */
	private static final byte GST_LOADING = 14;
	public static int gameState = GST_LOGO1;

	/**
	 * String groups read from the /str resource. loadResources also points texts and menuStrs at
	 * this same array, so group 7 holds the soft key and prompt labels used under all three names.
	 */
	private static String labels[][];

	// music variables
	private static int musicOn;
	/**
	 * Highest stage the player may start from the level list. saveProgress stores it with musicOn
	 * and playerLevel in the single record of the GAR store, and the constructor parses it back.
	 */
	private static int highestStage;
	private static int playerLevel;
	/**
	 * Number of filled bars in drawPowerMeter, changed one step at a time between 1 and 10 with
	 * the left and right keys.
	 */
	private static int powerLevel;

	private static Random random;
	private static Random random2;

	// Game variables
	public static int stageNumber;

	private static int cameraX;
	private static int cameraY;
	/**
	 * Count of items to bring to the counter in this stage, read from the level header. The HUD
	 * shows itemsRequired - playerState[19], and the type 0 exit completes the stage only when the
	 * two are equal.
	 */
	private static int itemsRequired;

	// Checkpoint coordinates
	private static int savedX, savedY;
	private static int lastPlayerX, lastPlayerY;

	private boolean initialised;
	String playerName = "";
	char currentLetter = ' ';
	/**
	 * Time in milliseconds of the last letter key on page 13; processComm commits the pending
	 * letter two whole seconds later.
	 */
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
		// Dropping the old arrays before System.gc() leaves them unreachable when collection is
		// requested, so their memory can be reclaimed for the new ones.
		entities2 = null;
		entities2 = new int[16][7];
		byteBuffer = null;
		byteBuffer = new byte[16];
		System.gc();
		eventHead = 0;
		eventTail = 0;

		// Every slot starts free and in order, so the first 16 events take slots 0, 1, 2 and so
		// on. After releases, slots are handed out in the order they were released.
		for (int i = 0; i < 16; ++i) {
			byteBuffer[i] = (byte) i;
		}
	}

	/**
	 * Adds a new event entry to the queue using provided parameters. The event is
	 * only added if the queue, which holds at most 16 entries, is not full.
	 */
	private static void enqueueEvent(int eventType, int xPos, int yPos, int param1, int param2, int param3) {
		// eventHead - eventTail is the number of slots in use; when it reaches 16 the event is
		// dropped without notice. For example, head 20 and tail 5 means 15 slots are in use, so
		// one more event fits.
		if (eventHead < eventTail + 16) {

			// Takes the slot number stored at the head of the free ring. Depending on the order of
			// earlier releases, that slot can be any of 0..15.
			int[] event = entities2[byteBuffer[eventHead++ & 0xF]];

			// Populate the event parameters
			event[0] = eventType;
			event[1] = xPos;
			event[2] = yPos;
			event[3] = param1;
			event[4] = param2;
			event[5] = param3;
			// Field 6 is a per-event counter; the bouncing type 5 counts its bounces here, so it
			// must start at 0.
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
		// Type 0 marks the slot empty for updateSprites and collideWithEntities. The slot number
		// is appended at the tail of the free ring, so each slot must be released only once, or it
		// would be handed out twice.
		entities2[eventSlotId][0] = 0;
		byteBuffer[eventTail++ & 0xF] = (byte) eventSlotId;
	}

	/**
	 * Resets the list queue by creating new slot structures and setting their
	 * index values sequentially.
	 */
	private static void resetListQueue() {
		// Same layout as resetEventQueue, but rows have six fields: [0] type, [1] age in frames,
		// and [2] to [5] position and motion, whose units depend on the type.
		actors = null;
		actors = new int[16][6];
		listQueueSlots = null;
		System.gc();
		listQueueSlots = new byte[16];
		listHead = 0;
		listTail = 0;
		for (int i = 0; i < 16; ++i) {
			listQueueSlots[i] = (byte) i;
		}
	}

	/**
	 * Adds a new entry to the list queue if there is space available.
	 */
	private static void enqueueListEntry(int type, int x, int y, int width, int height, int flag) {
		// Same ring rule as the event queue: at most 16 live entries, with listHead as the take
		// counter and listTail as the give-back counter.
		if (listHead < listTail + 16) {
			// The parameter named x is stored in entry[1], the age that updateActors raises every
			// frame, so the later arguments shift one field along. Most callers pass 0 there.
			// Types 4 and 5 receive a shot's direction value instead, which makes them start
			// older.
			int[] entry = actors[listQueueSlots[listHead++ & 0xF]];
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
		// Fields [4] and [5] start at 0. Callers use this for effects that do not move, such as
		// types 2 and 20, whose last two arguments are plain pixel coordinates.
		enqueueListEntry(type, x, y, width, 0, 0);
	}

	/**
	 * Releases a list queue slot back to the pool and resets its entry type.
	 */
	private static void releaseListSlot(int slot) {
		// Type 0 makes updateActors skip the slot; its age keeps counting until enqueueListEntry
		// reuses the row and resets it.
		actors[slot][0] = 0;
		// The released slot goes back at listTail; the caller must release each slot once only,
		// or two entries end up sharing one row.
		listQueueSlots[listTail++ & 0xF] = (byte) slot;
	}

	/**
	 * Adds a new draw command to the drawQueue if there is room (at most 4).
	 */
	private static void addDrawCommand(int xPos, int yPos, int width, int height) {
		// At most four commands per frame; further ones are dropped. Callers pass a pixel
		// position, a frame number and a transform value. flushDrawCommands hands these to
		// renderer.drawTileBlock in that order, with the 0 or 1 variant inserted before the
		// transform.
		if (drawCount < 4) {
			int[] drawCommand = drawQueue[drawCount++];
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
		// Stages 6 and up use variant 1 of the graphics, the same variant updatePlayer passes when
		// it draws the player.
		int layerOffset = stageNumber < 6 ? 0 : 1;
		for (int i = 0; i < drawCount; i++) {
			int[] drawCmd = drawQueue[i];
			renderer.drawTileBlock(drawCmd[0], drawCmd[1], drawCmd[2], layerOffset, drawCmd[3]);
		}
		drawCount = 0;
	}

	/**
	 * Used by the ground enemies in runLevel; this path never sets knockback velocity.
	 */
	private final void damagePlayer(int damage, boolean facingRight) {
		damagePlayerEx(damage, facingRight, false);
	}

	/**
	 * Every caller passes the current animPhase as damage, so playerState[9] becomes the time of
	 * the hit. updatePlayer ends blinking 64 frames later and gives control back after 24, and
	 * runLevel ends the run 48 frames after health reaches 0. Velocity is set only when
	 * knockbackOnly is true, which only the flying enemy passes.
	 */
	private final void damagePlayerEx(int damage, boolean facingRight, boolean knockbackOnly) {
		if (paused)
			return;
		if ((playerState[11] & BIT_HURT) != 0) {
			return; // already damaged
		}

		// lose heart
		playerState[9] = damage;
		// Health is playerState[4] and a fresh player has 3, so three hits end the run unless
		// pickups restore health in between.
		playerState[4]--;
		if (playerState[4] > 0) {
			// still alive
			if (knockbackOnly) {
				// Knockback throws the player up at -1180 and sideways at 668 subpixels per frame.
				// Callers pass dx < 0 as facingRight, where dx is the source's x minus the
				// player's x, so a source on the left pushes the player right, away from it.
				if (facingRight) {
					playerState[2] = 668;
					playerState[3] = -1180;
				} else {
					playerState[2] = -668;
					playerState[3] = -1180;
				}
			}
			// Sets the blinking bit and clears the control bit. Without control, updatePlayer
			// skips friction and input and draws sprite 159 until 24 frames have passed.
			playerState[11] |= 8;
			playerState[11] &= ~0x10;
		} else {
			// At zero health the music stops and a type 11 actor (the falling player) is queued.
			// It gets the player's position in 1/256 pixel, the facing value 0 or 1, and an upward
			// speed of -1280.
			stopMusic();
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
			// The old map is released first so the new one can be allocated. Each of the two
			// header bytes is the base-2 logarithm of a map side, so a byte of 7 gives 128 tiles.
			Renderer.tileMap = null;
			System.gc();
			levelWidth = (short) (1 << stream.readUnsignedByte());
			levelHeight = (short) (1 << stream.readUnsignedByte());
			renderer.mapWidth = levelWidth;
			renderer.mapHeight = levelHeight;
			renderer.rowLength = levelWidth;
			// renderer.levelLength is the playable width in tiles. getTile treats anything from
			// levelLength * 8 pixels onward as outside the map, even when the stored map is wider,
			// and a stage number above 7 keeps the previous value.
			if (stageNumber == 0) {
				renderer.levelLength = 170;
			} else if (stageNumber == 1) {
				renderer.levelLength = 200;
			} else if (stageNumber == 2) {
				renderer.levelLength = 190;
			} else if (stageNumber == 3) {
				renderer.levelLength = 358;
			} else if (stageNumber == 4) {
				renderer.levelLength = 325;
			} else if (stageNumber == 5) {
				renderer.levelLength = 380;
			} else if (stageNumber == 6) {
				renderer.levelLength = 190;
			} else if (stageNumber == 7) {
				renderer.levelLength = 345;
			}
			System.out.println("level    " + stageNumber);

			// levelWidth * levelHeight shorts follow, row by row, and loadEntity later reads the
			// level header and entities from the same stream. An exception leaves whatever was set
			// so far and is not reported.
			Renderer.tileMap = readShorts(stream, levelWidth * levelHeight);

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
		if (px < 0 || px >= renderer.levelLength << 3 || py >= levelHeight << 3)
			return 65535;
		if (py < 0)
			return 65534;

		int pos = (px >> 3) + (py >> 3) * levelWidth;
		return Renderer.tileMap[pos];
	}

	/**
	 * Returns the sine value using a fixed-point lookup table.
	 */
	private static int getSinValue(int idx) {
		if (idx < 256) {
			return sinTable[idx] & 0xFFFF;
		}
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

		if (tileValue == 65535) {
			return 8;
		}
		if (tileValue == 65534) {
			// above the top of the map
			return 0x80;
		}
		if (tileValue < 0) {
			// mirrored tile
			return slopeTable[altLayerData[tileValue & 0x7FFF]][7 - (tilePx & 0x7)] & 0xFF;
		} else {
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

		for (int i = 0; i < entityCount; ++i) {
			int[] entity = entities[activeActorIdx[i]];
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

		int verticalPos = ignoreMode == 0 ? (worldY + 27) : worldY;

		int topHeight = getSlopeHeight(worldX, verticalPos);
		int topQuantised = topHeight >> 4;
		int localY = verticalPos & 7;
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
		if ((topHeightAlt & 0xF) == 8) {
			altQuantised = (topHeightAlt >> 4) - 8;
		}
		return altQuantised - localY;
	}

	private int getWaveDelta(int amplify, int allWidth, int phase) {
		return triangleWave(amplify, allWidth, phase) - triangleWave(amplify - 1, allWidth, phase);
	}

	private static int triangleWave(int x, int amplitude, int phase) {
		if (amplitude == 0) {
			return 0;
		}
		int pos = ((x << 1) + phase) % (amplitude << 1);
		if (pos < amplitude) {
			return pos;
		}
		return (amplitude << 1) - pos;
	}

	public GameEngine(GarfieldCanvas gameCanvas, Renderer spriteLayer) {
		canvas = gameCanvas;
		renderer = spriteLayer;
		cols = GarfieldCanvas.screenWidth >> 3;
		rows = GarfieldCanvas.screenHeight >> 3;
		gcanvas = gameCanvas;
		gmath = spriteLayer;
		col = screenCols = cols;
		row = screenRows = rows;

		try {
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
			rs.closeRecordStore();
		} catch (Exception exception) {
			stageNumber = 0;
			musicOn = 1;
			playerLevel = 10;
		}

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
		GarfieldCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();

		renderer.loadImageRange(0, 49);
		GarfieldCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();
		GarfieldCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();
		activeActorIdx = null;
		activeActorIdx = new int[32];
		GarfieldCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();
		drawCount = 0;
		drawQueue = null;
		System.gc();
		drawQueue = new int[4][4];
		GarfieldCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();
		pageNo = GST_LOADING;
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
		GarfieldCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();
	}

	/**
	 * Loads palettes, sprite attributes, sprites, the sine table and the string
	 * tables.
	 */
	public final void loadResources() {
		try {
			GarfieldCanvas.loadCounter++;
			canvas.repaint();
			canvas.serviceRepaints();

			renderer.loadStage = 0;
			renderer.largeFontWidth = 13;
			renderer.largeFontHeight = 14;
			renderer.smallFontWidth = 8;
			renderer.smallFontHeight = 16;
			GarfieldCanvas.loadCounter++;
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
			renderer.sprites = new byte[174][];
			GarfieldCanvas.loadCounter++;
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

			GarfieldCanvas.loadCounter++;
			canvas.repaint();
			canvas.serviceRepaints();

			System.gc();
			DataInputStream dis3 = new DataInputStream(getClass().getResourceAsStream("/spr"));
			for (int i = renderer.attrCount; i < 174; ++i) {
				int iW = dis3.readUnsignedByte();
				int iH = dis3.readUnsignedByte();
				renderer.sprites[i] = null;
				System.gc();
				renderer.sprites[i] = new byte[iW * iH + 60];
				renderer.sprites[i][0] = (byte) iW;
				renderer.sprites[i][1] = (byte) iH;
				dis3.readFully(renderer.sprites[i], 2, iW * iH + 58);
				GarfieldCanvas.loadCounter++;
				canvas.repaint();
				canvas.serviceRepaints();
			}

			dis3.close();
			renderer.loadStage = 7;

			GarfieldCanvas.loadCounter++;
			canvas.repaint();
			canvas.serviceRepaints();
		} catch (Exception e) {
		}

		renderer.initSprites();
		try {
			renderer.setPalette(0);
		} catch (Exception exception8) {
		}
		GarfieldCanvas.loadCounter++;
		canvas.repaint();
		canvas.serviceRepaints();
		sinTable = loadResourceShorts("/sin", 256);

		GarfieldCanvas.loadCounter++;

		canvas.repaint();
		canvas.serviceRepaints();

		try {
			DataInputStream dis1 = new DataInputStream(getClass().getResourceAsStream("/str"));
			labels = new String[dis1.readByte()][];
			for (int i = 0; i < labels.length; ++i) {
				labels[i] = new String[dis1.readByte()];
				for (int j = 0; j < labels[i].length; ++j) {
					labels[i][j] = dis1.readUTF();
				}
			}
			menuStrs = texts = labels;
			dis1.close();
		} catch (Exception exception13) {
		}
		GarfieldCanvas.loadCounter++;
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
			if (slideState != 99 && fontSize == 1) {
				yy = y + Math.abs(4 - (winFishAnimFr + i) % 8);
			}

			// Draw the character using the renderer
			renderer.drawChar(drawX, yy, currentChar,
					anchor, fontSize);

			// Update the X coordinate for the next character
			drawX += fontSize == 1 ? 13 : 8;
		}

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

	/** Starts play with no key still held from the menu. */
	private static void prepareGame() {
		clearKeys();
	}

	private static void clearKeys() {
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


    private static boolean isPaused;
    private static int col;
    private static int row;
    private static boolean prevKeyPressed = false;
    private static int levelSize = 32;
    private static int levelCount;
    private static byte[] level;
    private static int cmd;
    private static int[][] levelGrid;
    private static int penguinX;
    private static int penguinY;
    private static short[] fishPosition;
    private static byte[] animIndexes;
    private static Renderer gmath;
    private static GarfieldCanvas gcanvas;
    public static int gameMenuIndex;
    private static int keepPlayerState;
    private static int restoreFrom = 0;
    private static int textLines = 0;
    public static int pageNo = 0;
    private static String menuStrs[][];
    private static int highLevel;
    public static int currentLevel;
    private boolean restoreMarkerLeftKey;
    String initialsInstruction = "";
    char inputName = ' ';
    long time;
    int lastLetterKey = 999;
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
    private int levelLoaded = 0;
    boolean diaRepaint = false;
    private static String scorename[] = {"XXX", "XXX", "XXX", "XXX"};
    private static short scoreval[] = {0, 0, 0, 0};
    private static String dispMsg1 = "";
    private static String dispMsg2 = "";
    private int currentMenu;
    private Player player;

    private void drawRectangle(String selends, int startPoint) {
        try {
            gmath.drawRegion(0xFF, 0x83, 0xB4, 0xCE, 0);
            gmath.drawRegion(gmath.xoffset, gmath.yoffset + (row << 3) - 41 - 40, col << 3, 81, 5);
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
                if (slideState == 1) {
                    pixelsFromLeft = (col << 3) - slideAmount;
                }
            }
            // two-word labels are split over two lines
            if (selends.equals(menuStrs[4][1])) {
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
            gmath.drawSprite(gmath.xoffset, gmath.yoffset + (row << 3) - 5 - gmath.im[3].getHeight(),
                            4, 0,
                    36);
            gmath.drawPanel(gmath.xoffset + (col << 2), gmath.yoffset, col << 2, row << 3, 2);
            gmath.drawSprite(gmath.xoffset, gmath.yoffset + (row << 3) - gmath.im[3].getHeight(), 4, 0,
                    36);
            // blinking arrows while the selection is at rest
            if (slideState == 99) {
                // (animTick >> 1 & 1) alternates between 0 and 1 every two frames, so each
                // arrow pair nudges one pixel back and forth.
                gmath.drawTile(gmath.xoffset + gmath.tileOffsetMod[3][0] + 5 + 7 + 10 - (animTick >> 1 & 1),
                        gmath.yoffset + (row << 3) - 18 - 25 - 5, 3, 0, 3);
                gmath.drawTile(gmath.xoffset + gmath.tileOffsetMod[3][0] + 5 + 10 - (animTick >> 1 & 1),
                        gmath.yoffset + (row << 3) - 18 - 25 - 5, 3, 0, 3);
                gmath.drawTile(gmath.xoffset + (col << 3) - gmath.tileOffsetMod[3][0] - 10 - 10 + (animTick >> 1 & 1),
                        gmath.yoffset + (row << 3) - 18 - 25 - 5, 3, 0, 1);
                gmath.drawTile(gmath.xoffset + (col << 3) - gmath.tileOffsetMod[3][0] - 10 - 10 - 7 + (animTick >> 1 & 1),
                        gmath.yoffset + (row << 3) - 18 - 25 - 5, 3, 0, 1);
            }
        } catch (Exception e) {
        }
    }

    public final void processComm() {
        gmath.setCanvasData(GarfieldCanvas.screenWidth, GarfieldCanvas.screenHeight);
        while (true) {
            GameEngine.gcanvas.numericInput = false;
            GameEngine engine = this;
            // animCounter and gameMenuIndex are reset on every return from the game, so the menus
            // always reopen on their first entry.
            animCounter = 0;
            gameMenuIndex = 0;
            int keyup = 0;
            String winSend[] = {""};
            while (keyup == 0) {
                long tempTimenow = System.currentTimeMillis();
                animTick++;
                gmath.drawBgImage();
                if (engine.slideState != 99) {
                    clearKeys();
                }
                boolean upKeyPressed = isKey1Pressed();
                boolean dowmKeyPressed = isKey6Pressed();
                boolean rightKeyPressed = isKey5Pressed();
                boolean leftKeyPressed = isKey2Pressed();
                boolean fireKeyPressed = gcanvas.keyStates[8];
                engine.restoreMarkerLeftKey = gcanvas.keyStates[14];
                boolean restoreMarkerFireKey = gcanvas.keyStates[15];
                int pageChange = pageNo == 0 || pageNo == 1 || pageNo == 2 || pageNo == 3 || pageNo == 4 ? 1 : 0;
                int adjIndex = pageNo == 5 ? 1 : 0;
                if (upKeyPressed && adjIndex != 0) {
                    if (--textOffset <= 0) {
                        textOffset = 0;
                    }
                } else if (dowmKeyPressed && adjIndex != 0) {
                    // textOffset is the first visible row and textLines the number of rows
                    // shown. The cap keeps textOffset + textLines within the page's string
                    // array.
                    if (++textOffset >= menuStrs[pageNo].length - textLines) {
                        textOffset = menuStrs[pageNo].length - textLines;
                    }
                } else if (rightKeyPressed && pageChange != 0) {
                    System.out.println("Here in right");
                    if (pageNo == 0) {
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
                        saveProgress();
                        gameMenuIndex = 0;
                    } else if (pageNo == 15) {
                        pageNo = 4;
                        engine.setMenu(1);
                    } else if (pageNo == 10) {
                        pageNo = 4;
                        engine.setMenu(1);
                    } else if (pageNo == 5) {
                        pageNo = 1;
                        engine.levelLoaded = 1;
                        engine.setMenu(0);
                    } else if (pageNo == 6) {
                        engine.setMenu(4);
                        engine.levelLoaded = 0;
                        keepPlayerState = 0;
                        engine.showLevelStats();
                        if (insertHighScore() == 1) {
                            pageNo = 13;
                            engine.setMenu(6);
                            engine.hintText = "";
                        } else {
                            pageNo = 0;
                            engine.setMenu(0);
                            gameMenuIndex = 0;
                        }
                    }
                    clearKeys();
                }
                if (engine.restoreMarkerLeftKey) {
                    System.out.println("PAGE leftkey == " + pageNo);
                    switch (pageNo) {
                        case 5: {
                            gcanvas.keyStates[14] = false;
                            engine.restoreMarkerLeftKey = false;
                            engine.dragging = false;
                            engine.setMenu(4);
                            System.out.println("22222222222");
                            engine.showLevelStats();
                            if (insertHighScore() == 1) {
                                pageNo = 13;
                                engine.setMenu(6);
                                engine.hintText = "";
                            } else {
                                try {
                                    // Schedules GameOverTickTask on a new Timer after 500 ms. Any
                                    // failure to schedule is ignored, and the menu switch happens
                                    // anyway.
                                    new Timer().schedule(new GameOverTickTask(engine), 500L);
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
                            engine.levelLoaded = 0;
                            keepPlayerState = 0;
                            engine.restoreMarkerLeftKey = false;
                            keyup = 1;
                            paused = false;
                            engine.animPhase = 0;
                            engine.continueFromCheckpoint = true;
                            engine.dragging = false;
                            System.out.println("55555");
                            pageNo = 17;
                        }
                        break;
                        case 9: {
                            System.out.println("MENU_EXIT");
                            try {
                                LicenseChecker.sdk.shutdown();
                                GarfieldCanvas.midlet.destroyApp(true);
                            } catch (Throwable ex) {
                                System.out.println("Error in IASDK.destroyapp " + ex);
                            }
                            engine.restoreMarkerLeftKey = false;
                        }
                        break;
                        case 10: {
                            gcanvas.keyStates[14] = false;
                            engine.restoreMarkerLeftKey = false;
                            engine.resetHighScores();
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
                            saveProgress();
                            gameMenuIndex = 0;
                        }
                        break;
                        case 19: {
                            GarfieldCanvas.openFullGame();
                        }
                        break;
                        default:
                            break;
                    }
                    clearKeys();
                }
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
                                new Timer().schedule(new GameOverTickTask(engine), 500L);
                            } catch (Exception e) {
                            }
                            pageNo = 0;
                            engine.setMenu(0);
                        }
                        break;
                        case 0: {
                            switch (gameMenuIndex) {
                                case 0:
                                    keepPlayerState = 0;
                                    pageNo = 2;
                                    engine.setMenu(1);
                                    break;
                                case 1:
                                    pageNo = 7;
                                    textLines = 12;
                                    textOffset = 0;
                                    // textLines 12 is the number of text rows shown at once in
                                    // the scrolling text pages.
                                    winSend = engine.loadMessages(9);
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
                                    textLines = 12;
                                    textOffset = 0;
                                    winSend = engine.loadMessages(10);
                                    engine.setMenu(2);
                                    break;
                                case 5:
                                    GarfieldCanvas.openMoreGames();
                                    break;
                                case 6:
                                    GarfieldCanvas.openFullGame();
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
                            engine.levelLoaded = 0;
                            keepPlayerState = 0;
                            if (gameMenuIndex == 0) {
                                stageNumber = 0;
                                keyup = 1;
                                engine.animPhase = 0;
                                totalScore = 0;
                                paused = false;
                                pageNo = 17;
                                engine.popupOpen = false;
                                try {
                                    RecordStore.deleteRecordStore("savedata");
                                } catch (Exception ex) {
                                }
                                engine.playCutscene();
                            } else {
                                pageNo = 3;
                                textOffset = 0;
                                // For levels shown from page 3, textLines is derived from the
                                // screen height, for example row = 40 gives 320 % 18 - 3 = 11. It
                                // is then capped to the number of entries.
                                textLines = ((row << 3) % 18) - 3;
                                if (menuStrs[pageNo].length <= textLines) {
                                    textLines = menuStrs[pageNo].length;
                                }
                                gameMenuIndex = 0;
                            }
                        }
                        break;
                        case 3: {
                            engine.levelLoaded = 0;
                            keepPlayerState = 0;
                            // only unlocked levels can be started
                            if (gameMenuIndex <= highestStage) {
                                totalScore = 0;
                                stageNumber = gameMenuIndex;
                                paused = false;
                                keyup = 1;
                                engine.animPhase = 0;
                                pageNo = 17;
                                engine.popupOpen = false;
                                try {
                                    RecordStore.deleteRecordStore("savedata");
                                } catch (Exception ex) {
                                }
                                if (gameMenuIndex == 0) {
                                    engine.playCutscene();
                                }
                            }
                        }
                        break;
                        case 4: {
                            if (gameMenuIndex == 0) {
                                musicOn = 1 - musicOn;
                                saveProgress();
                            } else if (gameMenuIndex == 1) {
                                pageNo = 10;
                                engine.setMenu(3);
                            }
                        }
                        break;
                        case 1: {
                            if (gameMenuIndex == 0) {
                                // keepPlayerState = 1 marks a resume from the pause menu, as opposed to
                                // the fresh start used on pages 2 and 3.
                                keepPlayerState = 1;
                                keyup = 1;
                                pageNo = 17;
                                gcanvas.wasHidden = false;
                            } else if (gameMenuIndex == 1) {
                                musicOn = 1 - musicOn;
                                saveProgress();
                            } else if (gameMenuIndex == 2) {
                                gcanvas.wasHidden = false;
                                pageNo = 5;
                                engine.setMenu(3);
                                textLines = 10;
                                if (menuStrs[pageNo].length <= textLines) {
                                    textLines = menuStrs[pageNo].length;
                                }
                                textOffset = 0;
                            }
                        }
                        break;
                        case 12: {
                            engine.stopMusic();
                            engine.winFishAnimFr = 1;
                            footerLine1 = "";
                            footerLine2 = "";
                        }
                        break;
                        default:
                            pageNo = 0;
                            engine.setMenu(0);
                            break;
                    }
                    if (keyup == 0 && pageNo != 1 && pageNo != 3 && pageNo != 12) {
                        gameMenuIndex = 0;
                    }
                    clearKeys();
                }
                boolean showHighlightIndex = (pageNo == 0 || pageNo == 1 || pageNo == 2 || pageNo == 3 || pageNo == 4) ? true : false;
                boolean showVertScroll = (pageNo == 7 || pageNo == 8 || pageNo == 14 || pageNo == 5) ? true : false;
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
                                    if ((gmctr.music == null)
                                            || (gmctr.music.getState() != 400)) {
                                        gmctr.stopTitleMusic();
                                        if ((gmctr.music == null)
                                                || (gmctr.music.getState() == 0)) {
                                            gmctr.music = Manager.createPlayer(gmctr.getClass().getResourceAsStream("/" + 0 + ".mid"), "audio/midi");
                                            gmctr.music.realize();
                                            gmctr.music.prefetch();
                                            gmctr.music.setLoopCount(-1);
                                            gmctr.music.start();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // slide the panel out, then return to the main menu
                    if (engine.winFishAnimFr != 0) {
                        int relX = engine.slideAmount - 8;
                        if (relX >= -gmath.im[3].getWidth() + 7) {
                            engine.slideAmount -= 8;
                        } else {
                            engine.winFishAnimFr = 0;
                            engine.slideAmount = 0;
                            gameMenuIndex = 0;
                            engine.stopMusic();
                            pageNo = 0;
                            engine.setMenu(0);
                        }
                    }
                } else if (showHighlightIndex) {
                    gmath.drawSprite(gmath.xoffset, gmath.yoffset, 2, 0, 20);
                } else {
                    drawHud();
                }
                if (showHighlightIndex) {
                    if ((pageNo == 4 && gameMenuIndex == 0) || (pageNo == 1 && gameMenuIndex == 1)) {
                        String optionStr = menuStrs[pageNo][gameMenuIndex] + " " + (musicOn == 1 ? menuStrs[7][5] : menuStrs[7][6]);
                        GameEngine gmctr = engine;
                        engine.drawRectangle(optionStr, 0);
                    } else if (pageNo == 3 && gameMenuIndex > highestStage) {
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
                        // textLines - 1 is passed as the number of lines for the text scroll.
                        engine.drawScrollList(winSend, textLines - 1, col << 2, 58);
                    } else if (showVertScroll) {
                        int vertSpacing = 55 - 10;
                        if (pageNo == 5) {
                            vertSpacing = 55 + 35;
                        }
                        // Draws only the visible window of rows from textOffset, with 16 pixels
                        // between rows.
                        for (int l = textOffset; l < textOffset + textLines; l++) {
                            engine.drawText(menuStrs[pageNo][l], col << 2, vertSpacing + (((l - textOffset)) << 4), 0, 17, 0);
                        }
                    } else if (pageNo == 9) {
                        engine.drawText(menuStrs[7][1], col << 2, (row << 2) - 12, 0, 17, 0);
                    } else if (pageNo == 10) {
                        engine.drawText(menuStrs[7][0], col << 2, (row << 2) - 20, 0, 17, 0);
                        engine.drawText(menuStrs[7][1], col << 2, (row << 2), 0, 17, 0);
                    } else if (pageNo == 6) {
                        for (int l = textOffset; l < textOffset + 2; l++) {
                            engine.drawText(menuStrs[pageNo][l], col << 2, 95 + ((l - textOffset) << 4), 0, 17, 0);
                        }
                        engine.drawText(menuStrs[pageNo][6], col << 2, 143, 0, 17, 0);
                        engine.drawText(menuStrs[pageNo][7], col << 2, 165, 0, 17, 0);
                    } else if (pageNo == 11 || pageNo == 16) {
                        engine.drawText(menuStrs[7][15], col << 2, 40, 0, 17, 1);
                        engine.drawText(menuStrs[7][16], 60, 95, 0, 36, 1);
                        engine.drawText(menuStrs[7][17], 130, 95, 0, 36, 1);
                        // The table always has exactly four entries, matching highNames and
                        // highScoreValues.
                        for (int l = 0; l < 4; l++) {
                            engine.drawText(highNames[l], 60, 123 + l * 28, 0, 36, 0);
                            engine.drawText("" + highScoreValues[l], 130, 123 + l * 28, 0, 36, 0);
                        }
                    } else if (pageNo == 13) {
                        // initials entry for a new high score
                        GameEngine gmctr = engine;
                        int XX_inp = (col << 2) - 10;
                        int YY_inp = (row << 2) + 10;
                        gmctr.drawText(menuStrs[7][18], col << 2, (row << 2) - 24 - 10, 0, 17, 0);
                        gmctr.cursorBlink = !gmctr.cursorBlink;
                        // Up to three initials are shown. While fewer are committed, the pending
                        // letter keyChar is drawn after them.
                        if (gmctr.hintText.length() < 3) {
                            gmctr.drawText(gmctr.hintText + gmctr.keyChar, XX_inp, YY_inp, 0, 36, 0);
                        } else {
                            gmctr.drawText(gmctr.hintText, XX_inp, YY_inp, 0, 36, 0);
                        }
                        int mulfactor = (gmctr.hintText.length() << 3) - gmctr.hintText.length();
                        gmath.drawRegion(255, 0, 0, 100, 0);
                        if (gmctr.hintText.length() == 0 && gmctr.cursorBlink) {
                            gmath.drawRegion(gmath.xoffset + XX_inp, gmath.yoffset + YY_inp + 2, 8, 2, 5);
                        } else if (gmctr.hintText.length() < 3 && gmctr.cursorBlink) {
                            gmath.drawRegion(gmath.xoffset + XX_inp + mulfactor, gmath.yoffset + YY_inp + 2, 8, 2, 5);
                        }
                        gmath.drawRegion(gmath.xoffset + XX_inp - 10, gmath.yoffset + YY_inp - 15, 40, 20, 4);
                        // a pending letter is committed after two seconds
                        long tempTimenow1 = System.currentTimeMillis();
                        boolean touch = tempTimenow1 / 1000L - gmctr.lastKeyTime / 1000L == 2L;
                        boolean otherCond = gmctr.keyChar != ' ' && gmctr.hintText.length() < 3;
                        if (touch && otherCond) {
                            gmctr.hintText = gmctr.hintText + gmctr.keyChar;
                            gmctr.lastLetterKey = 999;
                            gmctr.keyChar = ' ';
                            gmctr.lastKeyTime = System.currentTimeMillis();
                            gmctr.mode = 0;
                        }
                    } else if (pageNo == 15) {
                        engine.drawPowerMeter();
                    }
                }
                // soft key labels
                if (pageNo == 12) {
                    engine.drawText(footerLine1, 3, (row << 3) - 2 - 1, 0, 36, 1);
                } else if (engine.currentMenu == 0 || engine.currentMenu == 1) {
                    engine.drawText(footerLine1, 20, (row << 3) - 2 - 5, 1, 36, 0);
                    engine.drawText(footerLine2, (col << 3) - footerLine2.length() * 7 + 2, (row << 3) - 2 - 5, 1, 40, 0);
                } else if (engine.currentMenu == 6 || engine.currentMenu == 2) {
                    engine.drawText(footerLine1, 15, (row << 3) - 2 - 5, 1, 36, 0);
                    engine.drawText(footerLine2, (col << 3) - footerLine2.length() * 7 + 20, (row << 3) - 2 - 5, 1, 40, 0);
                } else if (engine.currentMenu == 3) {
                    engine.drawText(footerLine1, 10, (row << 3) - 2 - 5, 1, 36, 0);
                    engine.drawText(footerLine2, (col << 3) - footerLine2.length() * 12 + 10, (row << 3) - 2 - 5, 1, 40, 0);
                } else {
                    engine.drawText(footerLine1, 5, (row << 3) - 2 - 5, 1, 36, 0);
                    engine.drawText(footerLine2, (col << 3) - footerLine2.length() * 12, (row << 3) - 2 - 5, 1, 40, 0);
                }
                gcanvas.repaint();
                gcanvas.serviceRepaints();
                // frame limiter
                while (System.currentTimeMillis() - tempTimenow < (55L << 1) - 20L) {
                    Thread.yield();
                }
            }
            // Reached only through pageNo 17. After runLevel returns, the outer loop rebuilds
            // the menu state.
            if (pageNo == 17) {
                prepareGame();
                runLevel();
            }
        }
    }


    private static boolean optionFlag = false;
    private static int defaultStep = 32;
    private int animPhase = 0;
    // Short-lived sprites (projectiles, thrown objects): [type, dir, x, y, dx, dy, ...], fixed point << 8
    // Collision grid size in cells
    private static int mapWidth;
    private static int mapHeight;
    public static int status = 0;
    private static int spawnX;
    private static int spawnY;
    String text = "";
    private boolean hurryup;
    private int entityCount2 = 0;

    private void redraw() {
    	drawHud();
        drawText(labels[7][11], cols << 2, (rows << 2) - 12, 0, 0x11, 0);
        renderer.drawLayer(2);

        renderer.drawLayer(3);
        renderer.drawLayer(4);
        try { Thread.sleep(55L); } catch (Exception ex) {}
        canvas.repaint();
        canvas.serviceRepaints();
    }

    private void loadGame() {
        DataInputStream dis1 = null;
        ByteArrayInputStream bais = null;
        RecordStore rs;
        System.gc();
        continueFromCheckpoint = false;
        try {
            rs = RecordStore.openRecordStore("savedata", true);
            if (rs.getNumRecords() > 0) {
				byte[] data = rs.getRecord(1);
                if (data != null) {
                    bais = new ByteArrayInputStream(data);
                    dis1 = new DataInputStream(bais);
                    rs.closeRecordStore();
                    int ver;
                    // A save from another stage is ignored
                    if ((ver = dis1.readInt()) != stageNumber) throw new Exception();
                    // These fields are read in the exact order the save writes them. Adding or
                    // reordering one means changing both sides.
                    playerState[0] = dis1.readInt();
                    playerState[1] = dis1.readInt();
                    playerState[6] = dis1.readInt();
                    playerState[15] = dis1.readInt();
                    playerState[16] = dis1.readInt();
                    playerState[17] = dis1.readInt();
                    playerState[18] = dis1.readInt();
                    playerState[19] = dis1.readInt();
                    playerState[7] = dis1.readInt();
                    playerState[8] = dis1.readInt();
                    playerState[9] = dis1.readInt();
                    playerState[10] = dis1.readInt();
                    int f = dis1.readInt();
                    playerState[11] &= ~1;
                    if (f == 1) playerState[11] |= 1;
                    playerState[12] = dis1.readInt();
                    // Entity states follow, each introduced by its type id, in level order
                    try {
			    		int id = dis1.readInt();
                            for (int i = 0; i < entityCount2; i++) {
                                int[] t = entities[i];
                                if (id == t[0]) {
                                switch (id) {
                                    case 2: case 31:
                                    	t[7] = dis1.readInt();
                                        t[8] = dis1.readInt();
                                		t[10] = dis1.readInt();
	                                    t[9] = dis1.readInt();
                                    	break;
                                    case 3:
                                        t[6] = dis1.readInt();
                                        t[7] = dis1.readInt();
                                	    t[8] = dis1.readInt();
                                        t[9] = dis1.readInt();
                                        break;
                                    case 5: case 6: case 8: case 9: case 10: case 11:
                                        t[4] = dis1.readInt();
                                    	t[7] = dis1.readInt();
                                        break;
                                    case 12:
                                    	t[6] = dis1.readInt();
                                        break;
                                    case 13:
                                        t[6] = dis1.readInt();
                                        t[7] = dis1.readInt();
                                        t[8] = dis1.readInt();
                                        t[9] = dis1.readInt();
                                        t[10] = dis1.readInt();
                                        break;
                                    case 17:
                                        t[6] = dis1.readInt();
                                        break;
                                    case 20: case 21:
                                        t[6] = dis1.readInt();
                                     	t[8] = dis1.readInt();
                                        t[9] = dis1.readInt();
                                        break;
                                    case 24:
                                    	t[6] = dis1.readInt();
                                        t[7] = dis1.readInt();
                                        t[8] = dis1.readInt();
                                        t[9] = dis1.readInt();
                                        t[10] = dis1.readInt();
                                        break;
                                    case 25:
                                    	t[5] = dis1.readInt();
                                        t[6] = dis1.readInt();
                                        break;
                                    case 30:
                                        t[5] = dis1.readInt();
                                        break;
                                }
                                id = dis1.readInt();
                                }
                            }
                        }
                        catch (Exception ex) {}
                }
            }
            rs.closeRecordStore();
        } catch(Exception ex) {} finally {
            try {
                dis1.close();
                bais.close();
            } catch (Exception ex) {}
        }
    }

    private void loadEntity(DataInputStream dis1) {
        try {
            // Read fixed-size level header
            spawnX = dis1.readShort() << 3;
            spawnY = dis1.readShort() << 3;
            itemsRequired = dis1.readShort();
            entityCount2 = dis1.readShort();                // Number of entity objects in this level

            gridWidth = levelWidth >> 3;
            gridHeight = levelHeight >> 3;

            // Free previous collision grid
            cellHeadIndex = null;
            cellNext = null;
            cellIndex = null;
            entities = null;
            System.gc();

            // Total cells
            final int totalCells = gridWidth * gridHeight;

            // Allocate head markers (-1 = empty)
            cellHeadIndex = new short[totalCells];
            for (int i = 0; i < totalCells; i++) {
                cellHeadIndex[i] = -1;
            }

            // Allocate linked list storage
            int maxEntries = 350;        // Max entity-to-cell mappings
            cellNext   = new short[maxEntries];
            cellIndex   = new byte[maxEntries];

            // Allocate entity storage
            int maxEntities = 150;
            entities = new int[maxEntities][13];

            int entryCount = 0;  // Used when building linked entries

            for (int i = 0; i < entityCount2; i++) {
                int[] entity = entities[i];

                int tEntityType = dis1.readUnsignedByte();
                int tPosX     = dis1.readShort();                  // World X position (tiles)
                int tPosY     = dis1.readShort();                  // World Y position (tiles)
                int tParam1, tParam2, tParam3, tParam4;
                entity[0] = tEntityType;
                entity[2] = tPosX << 3;
                entity[3] = tPosY << 3;     // Convert to px

                // Area covered by the entity, in tiles
                int x0 = 0, y0 = 0;      // Top-left corner of entity
                int x1 = 0, y1 = 0;      // Bottom-right corner (covers multiple cells if large)
                switch (tEntityType) {
                    case 0: {
							x0 = tPosX - 7; y0 = tPosY - 4; x1 = tPosX + 6; y1 = tPosY - 1;
                            break;
                    }
                    case 1:
                    case 3:
                    case 15:
                    case 21: {
							tParam1 = dis1.readUnsignedByte();
							entity[5] = tParam1 << 3;
							entity[6] = (random.nextInt() & 0x7FFFFFFF) % (entity[5] + 1); // Random start phase
							entity[8] = random.nextInt() & 1;	  // Initial direction
                            x0 = tPosX - 7; y0 = tPosY - 4; x1 = tPosX + tParam1 + 6; y1 = tPosY - 1;
                            break;
                    }
                    case 2:
                    case 31: {
							tParam1 = dis1.readUnsignedByte();
                            tParam2 = dis1.readUnsignedByte();
                            tParam3 = dis1.readUnsignedByte();
                            entity[5] = tParam1 << 3;
                            entity[6] = tParam2 << 3;
                            entity[7] = entity[5] >> 1;    // Start in the middle of path
                            entity[10] = tParam3;
							x0 = tPosX - 1 - 6; y0 = tPosY - 1; x1 = tPosX + tParam1 + 6; y1 = tPosY + tParam2 + 6;
							break;
                    }
                    case 4: {
							x0 = tPosX - 3; y0 = tPosY; x1 = tPosX + 2; y1 = tPosY + 3;
							break;
                    }
                    case 5:
                    case 8: {
							tParam1 = dis1.readUnsignedByte();
                            tParam2 = dis1.readUnsignedByte();
                            tParam3 = dis1.readUnsignedByte();
                            tParam4 = dis1.readUnsignedByte();
                            entity[5] = tParam1 << 3;
                            entity[6] = tParam2 << 3;
                            entity[8] = tParam3 << 3;
                            entity[9] = tParam4;
							x0 = tPosX - 5; y0 = tPosY; x1 = tPosX + tParam1 + 5; y1 = tPosY + 2;
							break;
                    }
                    case 6:
                    case 9: {
							tParam1 = dis1.readUnsignedByte();
                            tParam2 = dis1.readUnsignedByte();
                            tParam3 = dis1.readUnsignedByte();
                            tParam4 = dis1.readUnsignedByte();
                            entity[5] = tParam1 << 3;
                            entity[6] = tParam2 << 3;
                            entity[8] = tParam3 << 3;
                            entity[9] = tParam4;
							x0 = tPosX - 5; y0 = tPosY; x1 = tPosX + 5; y1 = tPosY + tParam1 + 2;
							break;
                    }
                    case 7: {
                            entity[6] = dis1.readUnsignedByte();
	                        x0 = tPosX - 1; y0 = tPosY - 1; x1 = tPosX; y1 = tPosY;
                            break;
                    }
                    case 10: {
							tParam1 = dis1.readUnsignedByte();
                            tParam2 = dis1.readUnsignedByte();
                            entity[8] = tParam1 << 3;
                            entity[9] = tParam2;
							x0 = tPosX - 5; y0 = tPosY; x1 = tPosX + 5; y1 = tPosY + tParam1 + 2;
							break;
                    }
                    case 11: {
							tParam1 = dis1.readUnsignedByte();
                            tParam2 = dis1.readUnsignedByte();
                            tParam3 = dis1.readUnsignedByte();
                            entity[8] = tParam1 << 3;
                            entity[4] = tParam2;
                            entity[9] = tParam3;
                            entity[5] = 0;
							x0 = tPosX - 10; y0 = tPosY - 10; x1 = tPosX + 9; y1 = tPosY + 9;
							break;
                    }
                    case 12: {
							entity[5] = dis1.readUnsignedByte();
							x0 = tPosX - 2; y0 = tPosY - 3; x1 = tPosX + 1; y1 = tPosY - 1;
							break;
                    }
                    case 13: {
							tParam1 = dis1.readUnsignedByte();
							entity[5] = tParam1 << 3;
                            entity[6] = (random.nextInt() & 0x7FFFFFFF) % (entity[5] + 1); // Random start phase
                            entity[8] = random.nextInt() & 1;	  // Initial direction
                            entity[10] = 0;
							x0 = tPosX - 8; y0 = tPosY - 4; x1 = tPosX + tParam1 + 8; y1 = tPosY - 1;
							break;
                    }
                    case 17: {
							entity[5] = dis1.readUnsignedByte();
							x0 = tPosX - 1; y0 = tPosY - 3; x1 = tPosX + 1; y1 = tPosY - 1;
							break;
                    }
                    case 20: {
							tParam1 = dis1.readUnsignedByte();
							entity[5] = tParam1 << 3;
                            entity[6] = (random.nextInt() & 0x7FFFFFFF) % (entity[5] + 1); // Random start phase
                            entity[8] = random.nextInt() & 1;	  // Initial direction
							x0 = tPosX - 2; y0 = tPosY; x1 = tPosX + 1; y1 = tPosY + tParam1;
                            break;
                    }
                    case 24: {
							tParam1 = dis1.readUnsignedByte();
							entity[5] = tParam1 << 3;
                            entity[6] = (random.nextInt() & 0x7FFFFFFF) % (entity[5] + 1); // Random start phase
                            entity[8] = random.nextInt() & 1;	  // Initial direction
							x0 = tPosX - 4; y0 = tPosY - 4; x1 = tPosX + tParam1 + 3; y1 = tPosY - 1;
                            break;
                    }
                    case 25: {
							x0 = tPosX - 1; y0 = tPosY; x1 = tPosX; y1 = tPosY + 2;
							break;
                    }
                    case 26: {
							x0 = tPosX - 1; y0 = tPosY - 2; x1 = tPosX; y1 = tPosY - 1;
							break;
                    }
                    case 27: {
							entity[2] += 4;
                            entity[3] += 4;
                            entity[5] = 0;
							x0 = tPosX - 15; y0 = tPosY - 2; x1 = tPosX + 15; y1 = tPosY + 10;
							break;
                    }
                    case 28: {
							entity[5] = dis1.readUnsignedByte();
							x0 = tPosX - 2; y0 = tPosY - 3; x1 = tPosX + 1; y1 = tPosY - 1;
							entity[4] = 55;
							break;
                    }
                    case 29: case 30: case 32: {
							x0 = tPosX - 1; y0 = tPosY - 2; x1 = tPosX + 1; y1 = tPosY - 1;
							break;
                    }
                    case 33: {
							tParam1 = dis1.readUnsignedByte();
                            tParam2 = dis1.readUnsignedByte();
							entity[5] = tParam1;
                            entity[8] = tParam2;
							x0 = tPosX - 1; y0 = tPosY - 3; x1 = tPosX + 1; y1 = tPosY - 1;
							break;
                    }
                    case 34: case 36: {
							tParam1 = dis1.readUnsignedByte();
                            tParam2 = dis1.readUnsignedByte();
							entity[5] = tParam1;
                            entity[6] = tParam2;
							x0 = tPosX - 1; y0 = tPosY - 3; x1 = tPosX + 1; y1 = tPosY - 1;
							break;
                    }
                    case 35: {
							tParam1 = dis1.readUnsignedByte();
							tParam2 = dis1.readUnsignedByte();
							entity[5] = tParam1 << 3;
                            entity[6] = tParam2 << 3;
							x0 = tPosX - 5; y0 = tPosY; x1 = tPosX + 5; y1 = tPosY + 14;
							break;
                    }
                }

				// Spatial partition
                x0 = (x0 >> 3);
                y0 = (y0 >> 3);
                x1 = (x1 >> 3);
                y1 = (y1 >> 3);
                
                // Clamp to map bounds
                if (x0 < 0) x0 = 0;
                if (y0 < 0) y0 = 0;

                if (x1 >= gridWidth) x1 = gridWidth - 1;
                if (y1 >= gridHeight) y1 = gridHeight - 1;

                // Register this entity into all overlapping collision cells
                int topLeftCell = x0 + y0 * gridWidth;  // Starting cell
                int skipPerRow = gridWidth - (x1 - x0 + 1);  // How many cells to skip at end of each row

                // Loop over 2D region of cells covered by this entity
                for (int y = y0; y <= y1; y++, topLeftCell += skipPerRow) {
                    for (int x = x0; x <= x1; x++, topLeftCell++) {
                        // Store which entity this is
                        cellIndex[entryCount] = (byte)i;

                        // Insert this entry at head of linked list (LIFO)
                        cellNext[entryCount]   = cellHeadIndex[topLeftCell]; // Link to previous entry
                        cellHeadIndex[topLeftCell] = (short)entryCount;             // This is now the new head

                        // Move to next linear list entry
                        entryCount++;
                    }
                }
            }
			
            dis1.close();
        } catch (Exception ex) {
		}
    }

    private void updateSprites() {
		int[] sprite;
        for (int i = 0; i < 16; i++) {
            if ((sprite = entities2[i])[0] == 0) continue;
            int blocking = getCollisionOffset(sprite[2] >> 8, sprite[3] >> 8, 5) < 0 ? 1 : 0;

                switch (sprite[0]) {
	                case 1: {
	                    // Check if it has hit the ground
	                    if (getCollisionOffset(sprite[2] >> 8, (sprite[3] >> 8) + 15, 5) < 0) {
	                           enqueueSimpleEntry(20, 0, sprite[2] >> 8, sprite[3] >> 8);
			                    releaseEventSlot(i);
								break;
						}
						if ((sprite[2] >> 8) > renderer.cameraX + (cols << 3) + 16 || (sprite[2] >> 8) < renderer.cameraX - 16)
						{
		                    // Out of camera
			                releaseEventSlot(i);
							break;
						}
		                
            	        sprite[5] += 32; // gravity
            		        sprite[2] += sprite[4]; //x position
                		    sprite[3] += sprite[5]; //y position
	                   
    	                renderer.drawSprite(sprite[2] >> 8, sprite[3] >> 8, 0xa2, 0, ((animPhase >> 1) & 1) == 0 ? 4 : 0); 
						
	                    	break;
					}

	                case 3:
	                case 6:
    	            case 7: {
						// Destroy on contact with player
						int i2 = (sprite[2] >> 8) - playerState[0];
						int j2 = (sprite[3] >> 8) - playerState[1];
						boolean damagedPlayer = false;
						if (playerState[4] > 0 && (i2 > -24 && i2 < 24 && j2 > -4 && j2 < 24)) 
						{
							damagePlayerEx(animPhase, i2 < 0, false);
							blocking = 1;
							damagedPlayer = true;
						}
						if (blocking != 0) 
						{
							if (sprite[0] == 6) {
								enqueueSimpleEntry(2, 0, sprite[2] >> 8, sprite[3] >> 8);
							}
							else if ((sprite[0] == 7) && (damagedPlayer == false)) {
								enqueueSimpleEntry(4, sprite[1], sprite[2] >> 8, sprite[3] >> 8);
							}
							else if ((sprite[0] == 7) && (damagedPlayer != false)) {
								enqueueSimpleEntry(5, sprite[1], sprite[2] >> 8, sprite[3] >> 8);
		                    }
							else
							enqueueSimpleEntry(2, 0, sprite[2] >> 8, sprite[3] >> 8);
        	                releaseEventSlot(i);
	                        break;
						}

						if (sprite[0] == 7)
							sprite[5] += 128;
						else if (sprite[0] == 6)
							sprite[5] += 64;

        	            if (sprite[0] != 3) sprite[2] += sprite[4]; //x position
                	    sprite[3] += sprite[5]; //y position
	                   
						if (sprite[0] == 7) {
    	                	renderer.drawSprite(sprite[2] >> 8, (sprite[3] >> 8) - 6, 0x68, 0, sprite[1] == 0 ? 4 : 0);
						}
						else if (sprite[0] == 6)
		                    renderer.drawSprite(sprite[2] >> 8, sprite[3] >> 8, 0x30 + ((animPhase >> 1) & 1), 0, 0);
						else
		                    renderer.drawSprite(sprite[2] >> 8, sprite[3] >> 8, 0x7c, 0, 0);
    	                 break;
					}

	                case 5: {
						// Destroy on contact with player
						int i2 = (sprite[2] >> 8) - playerState[0];
						int j2 = (sprite[3] >> 8) - playerState[1];
						if (playerState[4] > 0 && (i2 > -12 && i2 < 12 && j2 > -4 && j2 < 40)) 
						{
							damagePlayerEx(animPhase, i2 < 0, false);
				        	enqueueSimpleEntry(2, 0, sprite[2] >> 8, sprite[3] >> 8);
        	                releaseEventSlot(i);
	                        break;
						}
						else
						{
						int r, r1 = 10;
						// Probe downwards along the fall path until something is hit
						for (r = 0; r < sprite[5] + 96; r += 96) {
							if ((r1 = getCollisionOffset((sprite[2] + sprite[4]) >> 8, (sprite[3] + r) >> 8, 5)) <= 0) break;
						} 
						if (r1 <= 0) {
							// Bounce
							sprite[5] = -1840 + (++sprite[6] < 6 ? sprite[6] * 300 : 1700);
							sprite[2] += sprite[4]; sprite[3] += sprite[5];
							r = getTile(sprite[2] >> 8, (sprite[3] + sprite[5]) >> 8);
							if (r != 0xFFFF && r != 0xFFFE) r = altLayerData[r & 0x7fff];
							if (r != 0 && r != 0x1 && r != 0x2)
								{enqueueSimpleEntry(2, 0, sprite[2] >> 8, sprite[3] >> 8); releaseEventSlot(i); break;} // hit a solid tile
						} else sprite[5] += 96;
						sprite[2] += sprite[4]; sprite[3] += sprite[5];
    	                renderer.drawSprite(sprite[2] >> 8, (sprite[3] >> 8) - 6, 0x4d, 0, 0);
						r = 0x4e;
						int transform;
						if ((sprite[6] % 2) == 0) {
							transform = Math.abs (( (sprite[6] - (sprite[4] > 0 ? 1 : 0) ) / 2) % 4 - (sprite[4] > 0 ? 0 : 3));
						} else {r = 0x4f; transform = Math.abs ((sprite[6] / 2) % 4 - (sprite[4] > 0 ? 0 : 3));}
 	                    renderer.drawSprite(sprite[2] >> 8, (sprite[3] >> 8) - 6, r, 0, transform);
    	                 break;
						}
					}
                }
        }
    }

    private static int animCounter = 32;
    private static int cameraOffsetX;
    private boolean dragging;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    private boolean isFacingLeft = false;
    private boolean popupOpen = false;
    private int popupTextIndex = 8;
    String hintText = "";
    byte mode = 0;

    private void updateActors() {
        for (int actorIndex = 0; actorIndex < 16; actorIndex++) {
            int[] actor = actors[actorIndex];
            switch (actor[0]) {
                case 2:
                    if (actor[1] >= 6) {
                        releaseListSlot(actorIndex);
                        break;
                    }

                    // Both coordinates are plain pixels here. Frames 46..48 advance once every
                    // two ticks, over 6 ticks of life.
                    renderer.drawSprite(actor[2], actor[3], 46 + (actor[1] >> 1), 0, 0);
                    break;
                case 4:
                    if (actor[1] >= 4) {
                        releaseListSlot(actorIndex);
                        break;
                    }
                    break;
                case 5:
                    if (actor[1] >= 1) {
                        releaseListSlot(actorIndex);
                    }
                    break;
                case 7:
                    actor[5] += 60;
                    actor[3] += actor[5];
                    if (actor[3] > (levelHeight << 11)) {
                        releaseListSlot(actorIndex);
                    } else {
                        renderer.drawSprite(actor[2] >> 8, actor[3] >> 8, 121, 0, actor[4] == 0 ? 4 : 0);
                    }
                    break;
                case 8:
                    actor[5] += 60;
                    actor[3] += actor[5];
                    if (actor[3] > ((levelHeight + 4) << 11)) {
                        releaseListSlot(actorIndex);
                    } else {
                        renderer.drawSprite(actor[2] >> 8, actor[3] >> 8, 86, 0, (animPhase & 4) == 0 ? 4 : 0);
                    }
                    break;
                case 9:
                case 10:
                    if (actor[1] >= 12) {
                        releaseListSlot(actorIndex);
                    } else {
                        addDrawCommand(actor[2] >> 8, (actor[3] >> 8) - 4, 169 + (actor[1] / 4), (animPhase & 2) == 0 ? 4 : 0);
                    }
                    break;
                case 11:
                    actor[5] = (actor[5] + 80) * 31 >> 5;
                    actor[3] += actor[5];
                    if (actor[3] > ((levelHeight + 4) << 11)) {
                        releaseListSlot(actorIndex);
                    } else if ((actor[3] >> 8) >= renderer.viewY + ((rows - 3) << 3)) {
                        addDrawCommand(actor[2] >> 8, actor[3] >> 8, 168, actor[4] == 0 ? 4 : 0);
                    } else {
                        addDrawCommand(actor[2] >> 8, actor[3] >> 8, 166 + ((animPhase >> 1) & 0x1), actor[4] == 0 ? 4 : 0);
                    }
                    break;
                case 12:
                    actor[5] += 60;
                    actor[3] += actor[5];
                    if (actor[3] > (levelHeight << 11)) {
                        releaseListSlot(actorIndex);
                    } else {
                        renderer.drawSprite(actor[2] >> 8, actor[3] >> 8, 113, 0, actor[4] == 0 ? 4 : 0);
                    }
                    break;
                case 14:
                    actor[4] += (random.nextInt() & 0x7f) - 64;
                    actor[5] += 16;
                    actor[2] += actor[4];
                    actor[3] += actor[5];
                    if (getCollisionOffset(actor[2] >> 8, actor[3] >> 8, 1) < 0 || (actor[3] >> 8) > renderer.viewY + (rows << 3) + 32) {
                        releaseListSlot(actorIndex);
                    } else {
                        renderer.drawSprite(actor[2] >> 8, actor[3] >> 8, 125 + (((animPhase + actorIndex) >> 2) & 1), 0, (((animPhase + actorIndex) >> 2) & 3) == 2 ? 4 : 0);
                    }
                    break;
                case 15:
                    actor[4] += (random.nextInt() & 0x1f) - 16;
                    actor[5] += 16;
                    actor[2] += actor[4];
                    actor[3] += actor[5];
                    if (getCollisionOffset(actor[2] >> 8, actor[3] >> 8, 1) < 0 || (actor[3] >> 8) > renderer.viewY + (rows << 3) + 32) {
                        releaseListSlot(actorIndex);
                    } else {
                        renderer.drawSprite(actor[2] >> 8, actor[3] >> 8, 54 + (((animPhase + actorIndex) >> 2) & 1), 0, (((animPhase + actorIndex) >> 2) & 3) == 2 ? 4 : 0);
                    }
                    break;
                case 16:
                    actor[4] += (random.nextInt() & 0xf) - 8;
                    actor[5] += 32;
                    actor[2] += actor[4];
                    actor[3] += actor[5];
                    if (getCollisionOffset(actor[2] >> 8, actor[3] >> 8, 1) < 0 || (actor[3] >> 8) > renderer.viewY + (rows << 3) + 32) {
                        releaseListSlot(actorIndex);
                    } else {
                        renderer.drawSprite(actor[2] >> 8, actor[3] >> 8, 50 + (((animPhase + actorIndex) >> 2) & 1), 0, (((animPhase + actorIndex) >> 2) & 3) == 2 ? 4 : 0);
                        renderer.drawSprite((actor[2] >> 8) - 1, actor[3] >> 8, 54 + (((animPhase + actorIndex) >> 2) & 1), 0, (((animPhase + actorIndex) >> 2) & 3) == 2 ? 4 : 0);
                        renderer.drawSprite((actor[2] >> 8) - 7, (actor[3] >> 8) + 4, 54 + (((animPhase + actorIndex) >> 2) & 1), 0, (((animPhase + actorIndex) >> 2) & 3) == 2 ? 4 : 0);
                        renderer.drawSprite((actor[2] >> 8) + 1, (actor[3] >> 8) + 5, 54 + (((animPhase + actorIndex) >> 2) & 1), 0, (((animPhase + actorIndex) >> 2) & 3) == 2 ? 4 : 0);
                    }
                    break;
                case 17:
                    actor[4] += (random.nextInt() & 0x7f) - 64;
                    actor[5] += 16;
                    actor[2] += actor[4];
                    actor[3] += actor[5];
                    if (getCollisionOffset(actor[2] >> 8, actor[3] >> 8, 1) < 0 || (actor[3] >> 8) > renderer.viewY + (rows << 3) + 32) {
                        releaseListSlot(actorIndex);
                    } else {
                        renderer.drawSprite(actor[2] >> 8, actor[3] >> 8, 117 + (((animPhase + actorIndex) >> 2) & 1), 0, (((animPhase + actorIndex) >> 2) & 3) == 2 ? 4 : 0);
                    }
                    break;
                case 20:
                    if (actor[1] >= 12) {
                        releaseListSlot(actorIndex);
                    } else {
                        // As in type 2, both coordinates are plain pixels here. The frame
                        // steps every 4 ticks over 163..165.
                        renderer.drawSprite(actor[2], actor[3], 163 + ((actor[1] >> 2) & 3), 0, 0);
                    }
                    break;
                case 21:
                    actor[5] -= 200;
                    actor[3] += actor[5];
                    if (actor[1] >= 15) {
                        releaseListSlot(actorIndex);
                    } else {
                        addDrawCommand(actor[2] >> 8, actor[3] >> 8, 173, 0);
                    }
                    break;
                case 22:
                    actor[4] -= 50;
                    actor[3] += actor[4] >> 8;
                    if (actor[1] >= 30) {
                        releaseListSlot(actorIndex);
                    } else if (stageNumber < 6) {
                        drawText("" + actor[5], actor[2] - renderer.viewX, actor[3] - renderer.viewY, 0, 17, 1);
                    } else {
                        drawText("" + actor[5], actor[2] - renderer.viewX, actor[3] - renderer.viewY, 0, 17, 1);
                    }
                    break;
            }

            actor[1]++;
        }
    }

    private void updateCursor() {
        animCounter++;
        // dragOffsetY eases down toward 18, in steps of 4 while far away and then by 1. It never
        // ends below 18.
        if (dragOffsetY - 4 > 18)
            dragOffsetY -= 4;
        else if (dragOffsetY > 18)
            dragOffsetY--;
        else
            dragOffsetY = 18;
        if (78 > dragOffsetX + 8)
            dragOffsetX += 8;
        else if (78 > dragOffsetX)
            dragOffsetX++;
        else if (78 < dragOffsetX - 8)
            dragOffsetX -= 8;
        else if (78 < dragOffsetX)
            dragOffsetX--;
        if (dragOffsetY > 18 || 78 != dragOffsetX) {
            // animCounter is incremented each call, so (animCounter >> 1) % 2 toggles the flip flag
            // every two calls.
            renderer.drawSprite(renderer.viewX + dragOffsetX, renderer.viewY + dragOffsetY, 16, 0, ((animCounter >> 1) % 2 > 0 ? 0 : 4));
        } else {
            dragging = false;
            playerState[19]++;
        }
    }

    private void collideWithEntities(int[] entity) {
        int minX = entity[2];
        int minY = entity[3];
        int maxX = entity[2];
        int maxY = entity[3];
        // Hit box depends on the entity type and its current state
        switch (entity[0]) {
            case 2:
                if (entity[9] != 4) {
                    minX += entity[7] - 8;
                    minY += entity[8] - 16;
                    maxX += entity[7] + 8;
                    maxY += entity[8] + 8 + 16;
                }
                break;
            case 3:
                minX += entity[6] - 8;
                minY -= 28;
                maxX += entity[6] + 8;
                break;
            case 12:
                if (entity[6] != 3) {
                    minX -= 8;
                    minY -= 24;
                    maxX += 8;
                    maxY += 24;
                }
                break;
            case 13:
                minX += entity[6] - 8;
                minY -= 24;
                maxX += entity[6] + 8;
                maxY += 16;
                break;
            case 20:
                if (entity[9] == 0) {
                    minY += entity[6] - 16;
                    minX -= 24;
                    maxY += entity[6] + 8;
                    maxX += 16;
                }
                break;
            case 21:
                if (entity[9] == 0) {
                    minX += entity[6] - 8;
                    minY -= 24;
                    maxX += entity[6] + 8;
                }
                break;
            case 24:
                if (entity[9] != 3) {
                    minX += entity[6] - 8;
                    minY -= 24;
                    maxX += entity[6] + 8;
                    maxY += 24;
                }
                break;
            case 26:
                if (entity[5] == 0) {
                    minX -= 8;
                    minY -= 24;
                    maxY += 24;
                    maxX += 8;
                }
                break;
            case 31:
                if (entity[9] != 4) {
                    minX += entity[7] - 8;
                    minY += entity[8] - 16;
                    maxX += entity[7] + 8;
                    maxY += entity[8] + 8 + 24;
                }
                break;
            default:
                break;
        }
        for (int entityIndex = 0; entityIndex < 16; entityIndex++) {
            int[] entity2;
            if ((entity2 = entities2[entityIndex])[0] == 1) {
                int cx = entity2[2] >> 8;
                int cy = (entity2[3] >> 8) + 4;
                if (cx > minX && cx < maxX && cy > minY && cy < maxY) {
                    isFacingLeft = true;
                    if (entity[0] == 20 || entity[0] == 21 || entity[0] == 2 || entity[0] == 31 || entity[0] == 24 || entity[0] == 12) {
                        playerState[18]++;
                    } else if (entity[0] == 13 && entity[10] == 0) {
                        playerState[18]++;
                    }
                    enqueueSimpleEntry(20, 0, entity2[2] >> 8, entity2[3] >> 8);
                    releaseEventSlot(entityIndex);
                    return;
                }
            }
        }
    }

    private void updateWalker(int[] walker) {
        renderer.drawShape(255, 0, 0, 0, 0);
        renderer.drawShape(walker[2] + (walker[5] >> 1) + 2, walker[3] + (renderer.frameSizes[120][1] >> 1), walker[2] + (walker[5] >> 1) + 2, walker[3] + (renderer.frameSizes[120][1] >> 1) + 54 - 8 + 32, 1);
        renderer.drawSprite(walker[2] + (walker[5] >> 1), walker[3] + (renderer.frameSizes[120][1] >> 1), 128, 0, 0);
        renderer.drawSprite(walker[2] + (walker[5] >> 1), walker[3] + (renderer.frameSizes[127][1] >> 1) + 54 - 4 + 32, 127, 0, 0);
        if (walker[9] != 4) {
            switch (walker[9]) {
                case 0: {
                    renderer.drawSprite(walker[2] + walker[7], walker[3] + walker[8], 119, 0, walker[10] < 1 ? 4 : 0);
                    int dx = walker[2] + walker[7] - playerState[0];
                    int dy = walker[3] + walker[8] - playerState[1];

                    if (playerState[4] > 0 && dx > -110 && dx < 110 && dy > -110 && dy < 110)
                        walker[9] = 1;
                    break;
                }
                case 1:
                case 2:
                    if (playerState[4] > 0) {
                        int dx = walker[2] + walker[7] - playerState[0];
                        int dy = walker[3] + walker[8] - playerState[1];
                        if (dx > -30 && dx < 30 && dy > -98 && dy < -6 && walker[4] == 10) {
                            enqueueEvent(3, 0, walker[2] + walker[7] << 8, walker[3] + walker[8] << 8, walker[2], walker[3] + 2304);
                        }
                    }

                    renderer.drawSprite(walker[2] + walker[7], walker[3] + walker[8], 120 + ((animPhase >> 2) % 3), 0, walker[10] < 1 ? 4 : 0);
                    if (++walker[4] >= 11) walker[4] = 0;
                    if (walker[9] == 1) {
                        if ((walker[7] < (walker[5] >> 1)) || (walker[8] < 0))
                            walker[9] = 2;
                    } else if (walker[9] == 2 && ((walker[7] < 0) || walker[8] > walker[6])) {
                        walker[10] = 1;
                        walker[9] = 3;
                    }
                    walker[11] = (walker[11] * 15 >> 4) + (walker[10] < 1 ? -30 : 30);
                    walker[7] += (walker[11] + 128) >> 8;
                    walker[12] = (walker[12] * 15 >> 4) + (walker[9] == 2 ? 20 : -20);
                    walker[8] += (walker[12] + 128) >> 8;
                    break;
                case 3:
                    renderer.drawSprite(walker[2] + walker[7], walker[3] + walker[8], 120 + ((animPhase >> 2) % 3), 0, walker[10] < 1 ? 4 : 0);
                    if (walker[7] > walker[5]) {
                        walker[10] = 0;
                        walker[9] = 1;
                    }
                    walker[11] = (walker[11] * 15 >> 4) + (walker[10] < 1 ? -70 : 70);
                    walker[7] += (walker[11] + 128) >> 8;
                    break;
            }
            int dx = walker[2] + walker[7] - playerState[0];
            int dy = walker[3] + walker[8] - playerState[1];
            if ((playerState[4] > 0) && (dx > -16 && dx < 16 && dy > -34 && dy < 30)) {
                if (((dy > 24) && (playerState[3] > 0))) {
                    isFacingLeft = true;
                    playerState[11] |= 0x20;
                    playerState[18]++;
                } else
                    damagePlayerEx(animPhase, dx < 0, false);
            }
            if (isFacingLeft) {
                walker[9] = 4;
                enqueueListEntry(22, 0, walker[2] + walker[7], walker[3] + walker[8], 0, 20);
                enqueueListEntry(7, 0, walker[2] + walker[7] << 8, walker[3] + walker[8] << 8, walker[10], -320);

                for (int i = 0; i < 3; i++)
                    enqueueListEntry(14, 0, walker[2] + walker[7] << 8, walker[3] + walker[8] << 8, (random.nextInt() & 0x1ff) - 256, -256 - (random.nextInt() & 0xff));
            }
        }
    }

    private void updateCrawler(int[] crawler) {
        if (crawler[9] != 4) {
            switch (crawler[9]) {
                case 0: {
                    renderer.drawSprite(crawler[2] + crawler[7], crawler[3] + crawler[8], 110 + (((animPhase % 100) > 10 && (animPhase % 100) < 15) ? 1 : 0), 0, crawler[10] < 1 ? 4 : 0);
                    int dx = crawler[2] + crawler[7] - playerState[0];
                    int dy = crawler[3] + crawler[8] - playerState[1];

                    if (playerState[4] > 0 && dx > -100 && dx < 100 && dy > -80 && dy < 80)
                        crawler[9] = 1;
                    break;
                }
                case 1:
                case 2:
                    renderer.drawSprite(crawler[2] + crawler[7], crawler[3] + crawler[8], 112 + ((animPhase >> 2) % 3), 0, crawler[10] < 1 ? 4 : 0);
                    if (++crawler[4] >= 15) crawler[4] = 0;
                    if (crawler[9] == 1) {
                        if ((crawler[7] < (crawler[5] >> 1)) || (crawler[8] < 0))
                            crawler[9] = 2;
                    } else if (crawler[9] == 2 && ((crawler[7] < 0) || crawler[8] > crawler[6])) {
                        crawler[10] = 1;
                        crawler[9] = 3;
                    }
                    crawler[11] = (crawler[11] * 15 >> 4) + (crawler[10] < 1 ? -30 : 30);
                    crawler[7] += (crawler[11] + 128) >> 8;
                    crawler[12] = (crawler[12] * 15 >> 4) + (crawler[9] == 2 ? 20 : -20);
                    crawler[8] += (crawler[12] + 128) >> 8;
                    break;
                case 3:
                    renderer.drawSprite(crawler[2] + crawler[7], crawler[3] + crawler[8], 112 + ((animPhase >> 2) % 3), 0, crawler[10] < 1 ? 4 : 0);
                    if (crawler[7] > crawler[5]) {
                        crawler[10] = 0;
                        crawler[9] = 1;
                    }
                    crawler[11] = (crawler[11] * 15 >> 4) + (crawler[10] < 1 ? -70 : 70);
                    crawler[7] += (crawler[11] + 128) >> 8;
                    break;
            }
            int dx = crawler[2] + crawler[7] - playerState[0];
            int dy = crawler[3] + crawler[8] - playerState[1];
            if ((playerState[4] > 0) && (dx > -32 && dx < 32 && dy > -19 && dy < 30)) {
                if (((dy > 24) && (playerState[3] > 0))) {
                    isFacingLeft = true;
                    playerState[11] |= 0x20;
                    playerState[18]++;
                } else
                    damagePlayerEx(animPhase, dx < 0, false);
            }
            if (isFacingLeft) {
                crawler[9] = 4;
                enqueueListEntry(22, 0, crawler[2] + crawler[7], crawler[3] + crawler[8], 0, 20);
                enqueueListEntry(12, 0, crawler[2] + crawler[7] << 8, crawler[3] + crawler[8] << 8, crawler[10], -320);

                for (int i = 0; i < 3; i++)
                    enqueueListEntry(17, 0, crawler[2] + crawler[7] << 8, crawler[3] + crawler[8] << 8, (random.nextInt() & 0x1ff) - 256, -256 - (random.nextInt() & 0xff));
            }
        }
    }

    private void updateFlyer(int[] flyer) {
        switch (flyer[9]) {
            case 0:
                int i = flyer[4] << 1;
                // 267031808 packs the wing animation as 2-bit frame offsets
                renderer.drawSprite(flyer[2] + flyer[6], flyer[3] - 4, 56 + ((267031808 >> i) & 3), 0, flyer[8] == 0 ? 4 : 0);
                if (flyer[10] == 0)
                    renderer.drawSprite(flyer[2] + flyer[6], flyer[3] - 4, 50 + ((267031808 >> i) & 3), 0, flyer[8] == 0 ? 4 : 0);
                if (++flyer[4] >= 12) flyer[4] = 0;
                if (flyer[8] == 0) {
                    if (flyer[6] < 0) flyer[8] = 1;
                } else {
                    if (flyer[6] > flyer[5]) flyer[8] = 0;
                }
                flyer[7] = (flyer[7] * 15 >> 4) + (flyer[8] * 80 - 40);
                flyer[6] += (flyer[7] + 128) >> 8;
                int dx = flyer[2] + flyer[6] - playerState[0];
                int dy = flyer[3] - playerState[1];
                if ((playerState[4] > 0)) {
                    if ((dx > -16 && dx < 16 && dy >= 8 && dy <= 48)) {
                        if (((dy > 28) && (playerState[3] > 0))) {
                            isFacingLeft = true;
                            playerState[11] |= 0x20;
                            if (flyer[10] == 0)
                                playerState[18]++;
                            break;
                        }
                        if ((playerState[11] & 8) == 0)
                            damagePlayerEx(animPhase, dx < 0, true);
                    }
                }
                break;
            case 1:
                if (isFacingLeft)
                    flyer[4] = 0;
                if (flyer[4] < 100) {
                    renderer.drawSprite(flyer[2] + flyer[6], flyer[3] - 16, 129 + ((animPhase >> 1) & 3), 0, 0);
                }
            case 2:
                if (flyer[4] < 4)
                    renderer.drawSprite(flyer[2] + flyer[6], flyer[3] - 4, 61, 0, flyer[8] == 0 ? 4 : 0);
                else
                    renderer.drawSprite(flyer[2] + flyer[6], flyer[3] - 4, 62, 0, flyer[8] == 0 ? 4 : 0);
                if ((++flyer[4] == 100 && flyer[9] == 1) || (flyer[4] == 8 && flyer[9] == 2)) {
                    if (flyer[9] != 2 || flyer[4] != 8)
                        flyer[4] = 0;
                    flyer[9]--;
                }
                flyer[7] = flyer[7] * 15 >> 4;
                flyer[6] += (flyer[7] + 128) >> 8;

                dx = flyer[2] + flyer[6] - playerState[0];
                dy = flyer[3] - playerState[1];
                if ((playerState[4] > 0) && (dx > -16 && dx < 16 && dy > 28 && dy < 48)) {
                    if (((playerState[3] > 0))) {
                        flyer[4] = 0;
                        flyer[9] = 2;
                        playerState[11] |= 0x40;
                        break;
                    }
                }
                break;
        }
        if (isFacingLeft) {
            if (flyer[10] == 0) {
                enqueueListEntry(22, 0, flyer[2] + flyer[6], flyer[3], 0, 20);
                enqueueListEntry(16, 0, flyer[2] + flyer[6] << 8, flyer[3] << 8, 0, -600 - (random.nextInt() & 0xff));
                for (int i = 0; i < 6; i++)
                    enqueueListEntry(15, 0, flyer[2] + flyer[6] << 8, flyer[3] << 8, (random.nextInt() & 0xff) - 128, -600 - (random.nextInt() & 0xff));
                flyer[10] = 1;
            }
            flyer[4] = 0;
            flyer[9] = 1;
        }
    }

    private void drawMenu() {
        renderer.drawShape(255, 255, 255, 255, 0);
        renderer.drawShape(renderer.viewX + 30, renderer.viewY + 20, (cols << 3) - 60, (rows << 2) - 20, 0x7);

        drawScrollList(labels[popupTextIndex], 4, cols << 2, 25);

        drawText(labels[7][24], cols << 2, 100, 0, 17, 0);
        if (isKey8Pressed()) {
            popupOpen = false;
            popupTextIndex = 8;
            clearKeys();
        }
    }
    char keyChar = ' ';
    private boolean continueFromCheckpoint;
    private int messageTimer = 0;
    boolean busy = false;

    private void updateTarget(int[] entry) {
        if (entry[6] == 0) {
            int animBase = 0;
            int animCount = 0;
            if (entry[5] == 0) {
                animCount = 2;
            } else if (entry[5] == 1) {
                animCount = 3;
                animBase = 3;
                renderer.drawFrame(entry[2], entry[3], 9, 0, 0);
            } else if (entry[5] == 2) {
                animCount = 1;
                animBase = 6;
            }

            int dx = entry[2] - playerState[0];
            int dy = entry[3] - playerState[1];
            boolean hit = false;
            int projectileDamage = 5;
            if (entry[5] <= 2) {
                if (playerState[4] > 0 && dx > -18 && dx < 18 && dy > -24 && dy < 32) {
                    if (entry[5] == 0) {
                        playerState[15]++;
                        projectileDamage = 5;
                    } else if (entry[5] == 1) {
                        playerState[17]++;
                        projectileDamage = 20;
                    } else if (entry[5] == 2) {
                        playerState[16]++;
                        projectileDamage = 10;
                    }
                    playerState[6]++;
                    hit = true;
                    // every 10 pickups grant one more life point, up to 3
                    if (playerState[6] >= 10 && playerState[4] < 3) {
                        playerState[4]++;
                        playerState[6] -= 10;
                    }
                }
            } else if (entry[5] == 3) {
                if (playerState[4] > 0 && dx > -18 && dx < 18 && dy > -24 && dy < 16) {
                    hit = true;
                }
            } else {
                if (playerState[4] > 0 && dx > -18 && dx < 18 && dy > -16 && dy < 16) {
                    playerState[7] = 9;
                    hit = true;
                }
            }

            if (hit) {
                entry[6] = 1;
                if (entry[5] <= 2) {
                    enqueueListEntry(22, 0, entry[2], entry[3], 0, projectileDamage);
                } else if (entry[5] == 3) {
                    dragging = true;
                    dragOffsetX = entry[2] - renderer.viewX;
                    dragOffsetY = entry[3] - renderer.viewY;
                }
            }

            entry[4]++;
            if (entry[4] == animCount << 1) {
                entry[4] = 0;
            }

            if (entry[5] <= 2) {
                renderer.drawFrame(entry[2], entry[3], animBase + 7 + (entry[4] >> 1) % animCount, 0, 0);
            } else {
                if (entry[5] == 3) {
                    int frame = 0;
                    int index = entry[4] / 4 % 4;
                    if (index < 2) {
                        frame = 0;
                    } else if (index == 2) {
                        frame = 2;
                    } else if (index == 3) {
                        frame = 4;
                    }

                    renderer.drawFrame(entry[2], entry[3], 14 + entry[4] / 4 % 2, 0, frame);
                } else {
                    renderer.drawFrame(entry[2], entry[3], 162, 0, 0);
                }

            }
        }
    }


    private static void updateRangedEffect(int[] entry) {
        if (entry[8] == 10 || playerState[12] == entry[8]) {
            int relX = entry[2] - playerState[0];
            int relY = entry[3] - playerState[1];
            if (playerState[4] > 0 && relX > -60 && relX < 60 && relY > -60 && relY < 60) {
                entry[4]++;

                if (entry[4] >= 15) {
                    entry[4] = 0;
                }

                int dirFlip = 0;
                int dx = 0;
                int dy = 0;
                if (entry[5] == 2) {
                    dirFlip = 0;
                    dx = 0;
                    dy = -renderer.frameSizes[3][0];
                } else if (entry[5] == 3) {
                    dirFlip = 2;
                    dx = 0;
                    dy = renderer.frameSizes[3][0];

                } else if (entry[5] == 0) {
                    dirFlip = 3;
                    dx = -renderer.frameSizes[3][0];
                    dy = 0;
                } else if (entry[5] == 1) {
                    dirFlip = 1;
                    dx = renderer.frameSizes[3][0];
                    dy = 0;
                }

                // draw one of three steps along the direction, cycling every 5 ticks
                for (int i = 0; i < 3; i++) {
                    if (entry[4] / 5 == i) {
                        int x3 = entry[2] + dx * (i + 1);
                        int y3 = entry[3] + dy * (i + 1);
                        renderer.drawFrame(x3, y3, 3, 0, dirFlip);
                    }
                }
            }
        }
    }

    private void updateCounterSprite(int[] entry) {
        int relX = entry[2] - playerState[0];
        int relY = entry[3] - playerState[1];

        if (entry[7] <= 15 && playerState[4] > 0 && relX > -60 && relX < 60 && relY > -60 && relY < 60) {
            entry[4]++;

            if (entry[4] >= 15) {
                entry[4] = 0;
            }

            int dirFlip = 0;
            int dx = 0;
            int dy = 0;

            if (entry[5] == 2) {
                dirFlip = 0;
                dx = 0;
                dy = -renderer.frameSizes[3][0];
                if (entry[7] > 0) {
                    entry[7]++;
                } else if (isKey1Pressed() && entry[7] == 0) {
                    entry[7]++;
                }
            } else if (entry[5] == 3) {
                dirFlip = 2;
                dx = 0;
                dy = renderer.frameSizes[3][0];

                if (entry[7] > 0) {
                    entry[7]++;
                } else if (isKey6Pressed() && entry[7] == 0) {
                    entry[7]++;
                }
            } else if (entry[5] == 0) {
                dirFlip = 3;
                dx = -renderer.frameSizes[3][0];
                dy = 0;
                if (entry[7] > 0) {
                    entry[7]++;
                } else if (isKey2Pressed() && entry[7] == 0) {
                    entry[7]++;
                }
            } else if (entry[5] == 1) {
                dirFlip = 1;
                dx = renderer.frameSizes[3][0];
                dy = 0;

                if (entry[7] > 0) {
                    entry[7]++;
                } else if (isKey5Pressed() && entry[7] == 0) {
                    entry[7]++;
                }
            } else if (entry[5] == 4) {
                if (entry[7] > 0) {
                    entry[7]++;
                } else if (isKey8Pressed() && entry[7] == 0) {
                    entry[7]++;
                }
            }

            if (entry[5] != 4) {
                renderer.drawFrame(entry[2], entry[3], 2, 0, 0);

                drawText("" + entry[6], entry[2] - renderer.viewX, entry[3] - 4 - renderer.viewY, 0,
                        17,
                        1);

                for (int i = 0; i < 3; i++) {
                    if (entry[4] / 5 == i) {
                        int x3 = entry[2] + dx * (i + 1);
                        int y3 = entry[3] + dy * (i + 1);
                        renderer.drawFrame(x3, y3, 3, 0, dirFlip);
                    }
                }
            } else {
                if (entry[4] < 10) {
                    renderer.drawFrame(entry[2], entry[3], 2, 0, 0);
                    drawText("" + entry[6], entry[2] - renderer.viewX, entry[3] - 4 - renderer.viewY, 0,
                            17, 1);
                }
            }
        }
    }

    private void saveGame(int[] entry) {
        if (entry[5] == 0) {
            int dx = entry[2] - playerState[0];
            int dy = entry[3] - playerState[1];
            if (playerState[4] > 0 && dx > -20 && dx < 20 && dy > -25 && dy < 34) {
                // The effect receives coordinates shifted left by 8, unlike the other enqueueListEntry
                // calls here, which pass plain pixel positions.
                enqueueListEntry(21, 0, entry[2] << 8, entry[3] << 8, 0, 0);

                entry[5] = 1;
                messageTimer = 1;

                System.gc();

                continueFromCheckpoint = false;
                try {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(output);
                    dos.writeInt(stageNumber);

                    // player state
                    dos.writeInt(playerState[0]);
                    dos.writeInt(playerState[1]);
                    dos.writeInt(playerState[6]);
                    dos.writeInt(playerState[15]);
                    dos.writeInt(playerState[16]);
                    dos.writeInt(playerState[17]);
                    dos.writeInt(playerState[18]);
                    dos.writeInt(playerState[19]);
                    dos.writeInt(playerState[7]);
                    dos.writeInt(playerState[8]);
                    dos.writeInt(playerState[9]);
                    dos.writeInt(playerState[10]);
                    dos.writeInt((playerState[11] & 0x0001));
                    dos.writeInt(playerState[12]);

                    // per-entity state; which fields are stored depends on the entity type
                    for (int i = 0; i < entityCount2; i++) {
                        int[] target = entities[i];
                        switch (target[0]) {
                            case 5:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                dos.writeInt(target[0]);
                                dos.writeInt(target[4]);
                                dos.writeInt(target[7]);
                                break;
                            case 17:
                                dos.writeInt(target[0]);
                                dos.writeInt(target[6]);
                                break;
                            case 20:
                            case 21:
                                dos.writeInt(target[0]);
                                dos.writeInt(target[6]);
                                dos.writeInt(target[8]);
                                dos.writeInt(target[9]);
                                break;

                            case 2:
                            case 31:
                                dos.writeInt(target[0]);
                                dos.writeInt(target[7]);
                                dos.writeInt(target[8]);
                                dos.writeInt(target[10]);
                                dos.writeInt(target[9]);
                                break;

                            case 12:
                                dos.writeInt(target[0]);
                                dos.writeInt(target[6]);
                                break;
                            case 25:
                                dos.writeInt(target[0]);
                                dos.writeInt(target[5]);
                                dos.writeInt(target[6]);
                                break;

                            case 13:
                                dos.writeInt(target[0]);
                                dos.writeInt(target[6]);
                                dos.writeInt(target[7]);
                                dos.writeInt(target[8]);
                                dos.writeInt(target[9]);
                                dos.writeInt(target[10]);
                                break;

                            case 24:
                                dos.writeInt(target[0]);
                                dos.writeInt(target[6]);
                                dos.writeInt(target[7]);
                                dos.writeInt(target[8]);
                                dos.writeInt(target[9]);
                                dos.writeInt(target[10]);
                                break;
                            case 30:
                                dos.writeInt(target[0]);
                                dos.writeInt(target[5]);
                                break;
                        }
                    }

                    byte[] data = output.toByteArray();
                    RecordStore store;
                    store = RecordStore.openRecordStore("savedata", true);
                    if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, data.length);
                    } else {
                        store.setRecord(1, data, 0, data.length);
                    }
                    store.closeRecordStore();
                    dos.close();
                    output.close();
                    System.gc();
                } catch (Exception ignored) {
                }
            }

            renderer.drawFrame(entry[2], entry[3], 173,
                    0,

                    0);
        }
    }

    private void drawBanner(int[] entry) {
        int dx = entry[2] - playerState[0];
        int dy = entry[3] - playerState[1];

        if (playerState[4] > 0 && dx > -24 && dx < 16 && dy > 14 && dy < 34) {
            damagePlayerEx(animPhase, dx < 0, false);

        }

        entry[4]++;
        if (entry[4] == 36) {
            entry[4] = 0;
        }

        for (int i = 0; i < 3; i++) {
            renderer.drawFrame(entry[2] + (i << 2), entry[3], 63, 0, 0);

            if (entry[4] >= (i << 3) && entry[4] < ((i + 1) << 3)) {
                int count = entry[4] / 8;
                int x = entry[2] + ((8 - (count << 2)) + 2);
                renderer.drawFrame(x, entry[3], 66, 0, (entry[4] % 8) / 2);
            }
        }

        if (entry[4] > 23) {
            int x2 = entry[2] + (((entry[4] - 24) / 4) << 2);
            renderer.drawFrame(x2, entry[3], 64 + (entry[4] % 2), 0, 0);
        }
    }



  private static int pauseScroll;





  private static byte[] playerData;
  private static int numEvents;
  private static int listHead;
  private static int listTail;
  private static int drawCmdN;
  private static int[][] drawCommands;


  private static short[] grid;
  private static short[] nextIdx;
  private static byte[] entityExtra;
  private static int[] activeActorIdx;
  private static byte[] bitArray4100;

  private String msg = "";

  public static int exitFlag;

  private static int attackTimer;



  private static int saveIndex;



  private static int levelIndex;
  private static int highlightPos;
  private static int animSpeed;
  private static int touchX;
  private static int cameraOffsetY;








  private int shakeStart = -16;






  private int animFrame2 = 0;



  private int playerSpritesLoaded = 0;


  private int stageTrack = 0;

  private int loadCount = 0;

  private int finalStage = 0;

  boolean countdownActive = false;

  private void runLevel() {
    random2 = null;
    System.gc();
    random2 = new Random(42L);
    canvas.numericInput = true;
    GarfieldCanvas.midlet.pauseRequested = false;
    do {
      if (levelLoaded == 0) {
        busy = false;
        int k = stageNumber;
        if (playerSpritesLoaded == 0) {
          for (int i = 152; i < 174; i++) {
            renderer.fillTile(i, 0);
            if ((++canvas.selection & 3) == 0) {
              canvas.repaint();
              canvas.serviceRepaints();
            }
          }

          playerSpritesLoaded = 1;
        }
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
          altLayerData = loadResourceBytes("/alt0", 74);
        } else if (stageNumber < 4) {
          renderer.setLayer(1);
          altLayerData = loadResourceBytes("/alt1", 85);
        } else if (stageNumber < 6) {
          renderer.setLayer(2);
          altLayerData = loadResourceBytes("/alt2", 74);
        } else if (stageNumber < 8) {
          renderer.setLayer(3);
          altLayerData = loadResourceBytes("/alt3", 96);
        }
        DataInputStream dis =
          new DataInputStream(getClass().getResourceAsStream("/m".concat(String.valueOf(k))));
        try {
          loadLevel(dis);
        } catch (Exception ex) { }
        // A new player state is built only when keepPlayerState is 0. When returning from the menu,
        // keepPlayerState is 1, which keeps the player's position and health.
        if (keepPlayerState == 0) {
          playerState = null;
          playerState = new int[20];
          playerState[4] = 3;
          playerState[7] = 5;
          playerState[12] = 0;
          playerState[8] = totalScore;
          // Both queues must be emptied before loadEntity fills them, or entries from the previous
          // stage would survive into this one.
          resetEventQueue();
          resetListQueue();
          loadEntity(dis);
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
          cameraOffsetX = 0;
          cameraOffsetY = 0;
        }
        keepPlayerState = 0;
        System.gc();
      }
      if (continueFromCheckpoint) {
        loadGame();
      }
      shakeStart = -16;
      renderer.setOrigin(playerState[0] - (cols << 2), playerState[1] - (rows << 2) - 16);
      levelComplete = false;
      if (stageNumber < 2) {
        stageTrack = 1;
      } else if (stageNumber < 4) {
        stageTrack = 2;
      } else if (stageNumber < 6) {
        stageTrack = 3;
      } else if (stageNumber < 8) {
        stageTrack = 4;
      }
      if (!busy) {
        playMusic(stageTrack, -1);
        msg = msg.concat(" SS");
      }
      if (!busy) {
        GarfieldCanvas.midlet.pauseRequested = false;
      }
      levelLoaded = 0;
      keepPlayerState = 0;
      // Each pass of the loop is one frame. levelComplete is set when a stage is completed.
      while (!levelComplete) {
        busy = false;
        try {
          long frameStart = System.currentTimeMillis();
          animPhase++;
          renderer.beginFrame();
          int keys =
            (isKey1Pressed() ? 1 : 0) | (isKey5Pressed() ? 2 : 0) |
            (isKey6Pressed() ? 4 : 0) | (isKey2Pressed() ? 8 : 0) |
            (isKey8Pressed() ? 16 : 0) | (canvas.keyStates[12] ? 256 : 0) |
            (canvas.keyStates[11] ? 512 : 0) | (canvas.keyStates[13] ? 1024 : 0) |
            (isKey14Pressed() ? 32 : 0);
          boolean fire;
          // a pending fire request counts once, then the fire key state is used
          if (GarfieldCanvas.midlet.pauseRequested) {
            GarfieldCanvas.midlet.pauseRequested = false;
            fire = true;
          } else {
            fire = canvas.keyStates[15];
          }
          playerState[14] = keys | (fire ? 64 : 0);
          if (paused) {
            if ((playerState[14] & 8) != 0) {
              pauseCursor -= 4;
            } else if ((playerState[14] & 2) != 0) {
              pauseCursor += 4;
            } else if ((playerState[14] & 1) != 0) {
              pauseScroll -= 4;
            } else if ((playerState[14] & 4) != 0) {
              pauseScroll += 4;
            }
          }
          int sx = playerState[0] - (cols << 2);
          int sy = playerState[1] - (rows << 2) - 8;
          int ox = sx + (paused ? pauseCursor : cameraOffsetX);
          int oy = sy + (paused ? pauseScroll : cameraOffsetY);
          // animPhase counts frames and shakeStart is reset to -16 before the loop, so this test
          // only passes once one of them has changed. Java's % keeps the sign of its left operand,
          // so each jitter step lies in -2..2.
          if (animPhase < shakeStart + 8) {
            ox += random.nextInt() % 3;
            oy += random.nextInt() % 3;
          }
          renderer.setCamera((short) ox, (short) oy);
          updateActors();
          updatePlayer();
          entityCount = 0;
          int tx0 = renderer.viewX >> 6;
          int ty0 = renderer.viewY >> 6;
          int tx1 = (renderer.viewX + (cols << 3) - 1) >> 6;
          int ty1 = (renderer.viewY + (rows << 3) - 1) >> 6;
          savedX = 0;
          savedY = 0;
          animFrame2 = 0;
          // walk the visible grid cells and update each entity once per frame
          for (int ty = ty0, gidx = tx0 + (ty0 * gridWidth); ty <= ty1; ty++) {
            for (int tx = tx0; tx <= tx1; tx++, gidx++) {
              // Each grid cell heads a singly linked chain through cellNext; 0xffff (an all-ones
              // short) ends the chain, so an empty cell stores 0xffff and the loop body never
              // runs.
              for (int ci = cellHeadIndex[gidx] & 0xffff; ci != 0xffff; ci = cellNext[ci] & 0xffff) {
                int idx = cellIndex[ci] & 0xff;
                int[] a;
                if ((a = entities[idx])[1] != animPhase) {
                  a[1] = animPhase;
                  isFacingLeft = false;
                  collideWithEntities(entities[idx]);
                  switch (a[0]) {
                    case 5: {
                      activeActorIdx[entityCount++] = idx;
                      a[4]++;
                      if ((a[7] & 1) != 0) {
                        playerState[0] += getWaveDelta(a[4], a[5], a[6]);
                      }
                      a[7] = 0;
                      int wx = triangleWave(a[4], a[5], a[6]);
                      renderer.addSprite(a[2] + wx + 16, a[3], 31, 0, 0);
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
                          // playerState[19] has reached itemsRequired, touching it completes the
                          // stage (state 2); otherwise it raises the buy prompt (state 1).
                          if (playerState[19] == itemsRequired && rx > -22 && rx < 22 && ry >= 0 && ry <= 40) {
                            e[5] = 2;
                            e[4] = 0;
                          } else if (rx > -22 && rx < 22 && ry >= 0 && ry <= 40) {
                            e[5] = 1;
                            e[4] = 0;
                            popupOpen = true;
                            textOffset = 0;
                          }
                          break;
                        }
                        case 2: {
                          levelComplete = true;
                          clearKeys();
                          playerState[14] = 0;
                          break;
                        }
                      }
                      // The prompt state is only released once the player has walked more than 35
                      // pixels away, so standing still does not retrigger popupOpen every frame.
                      if (!popupOpen && e[5] == 1 && (rx < -35 || rx > 35)) {
                        e[5] = 0;
                      }
                      break;
                    }
                    case 4: {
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
                          e[7] = ((e[7] * 15) >> 4) + ((e[8] * 80) - 40);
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
                          levelComplete = true;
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
                            renderer.addSprite(e[2], e[3] + e[6], 32 + (animPhase >> 2 & 1), 0, 0);
                          } else if (e[0] == 21) {
                            renderer.addSprite(e[2] + e[6], e[3] - 4, 36 + ((animPhase >> 2) % 3), 0, e[8] == 0 ? 4 : 0);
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
                            if (playerState[4] > 0 && rx > -32 && rx < 32 && e[8] == 1) {
                              e[6] += 4;
                            }
                          }
                          if (playerState[4] > 0 && rx > -16 && rx < 16 && ry > 5 && ry < 30) {
                            if (ry > 24 && playerState[3] > 0) {
                              isFacingLeft = true;
                              playerState[11] |= 0x20;
                              playerState[18]++;
                            } else {
                              damagePlayer(animPhase, rx < 0);
                            }
                          }
                          if (isFacingLeft) {
                            e[4] = 0;
                            e[9] = 1;
                            if (e[0] == 20) {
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
                                damagePlayer(animPhase, rx < 0);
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
                              damagePlayer(animPhase, rx < 0);
                            }
                          }
                        }
                        if (isFacingLeft) {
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
                            savedX = e[2] + e[6];
                            savedY = e[3];
                            animFrame2 = idx;
                            break;
                          }
                          case 2: {
                            renderer.addSprite(e[2] + e[6], e[3], 86, 0, e[8] == 0 ? 4 : 0);
                            if (++e[4] >= 8) {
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
                            damagePlayer(animPhase, rx < 0);
                          }
                        }
                        if (isFacingLeft) {
                          e[6] = 3;
                          enqueueListEntry(8, 0, e[2] << 8, e[3] << 8, 0, -640);
                          enqueueListEntry(22, 0, e[2], e[3], 0, 20);
                        }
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
                      if (e[4] == 100) {
                        e[4] = 3;
                      }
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
                          // (animPhase > playerState[9] + 48) fires after about 22 more frames.
                          playerState[9] = animPhase - 26;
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
                        int ta = e[2] - savedX;
                        int tb = e[3] - savedY;
                        int rx = e[2] + e[6] - playerState[0];
                        int ry = e[3] - playerState[1];
                        if (tb > 0 && tb < 24 && ta > -4 && ta < 4 && ry > -202 && ry < 48) {
                          if (rx > -26 && rx < 26) {
                            enqueueEvent(5, 0, e[2] << 8, e[3] + 16 << 8, rx < 0 ? 200 : -200, 0);
                            e[5] = 1;
                            entities[animFrame2][4] = 0;
                            entities[animFrame2][9] = 1;
                          } else if (rx > -64 && rx < 64) {
                            entities[animFrame2][4] = 0;
                            entities[animFrame2][9] = 2;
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
                      updateFlyer(entities[idx]);
                      break;
                    }
                    case 31: {
                      updateCrawler(entities[idx]);
                      break;
                    }
                    case 33: {
                      updateRangedEffect(entities[idx]);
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
                      if (e[7] == 0 && playerState[4] > 0 && rx > -20 && rx < 20 && ry > -60 && ry < 60) {
                        popupTextIndex = 8;
                        e[7]++;
                        popupOpen = true;
                        textOffset = 0;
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
            // grid row; for example, with gridWidth 20 and cells 3..7 visible, it adds 20 - 5 =
            // 15 to land on column 3 of the next row.
            gidx += gridWidth - (tx1 - tx0 + 1);
          }
          updateSprites();
          flushDrawCommands();
          if (paused) {
            renderer.addSprite(renderer.viewX, renderer.viewY, 1, 0, 0);
            renderer.addSprite(renderer.viewX + renderer.frameTable[1][0], renderer.viewY, 1, 0, 0);
            renderer.addSprite(renderer.viewX + renderer.frameTable[1][0], renderer.viewY + (rows << 3) + renderer.frameTable[1][1] + 17, 1, 0, 2);
            renderer.addSprite(renderer.viewX + (renderer.frameTable[1][0] << 1), renderer.viewY + (rows << 3) + renderer.frameTable[1][1] + 17, 1, 0, 2);
          } else {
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
            // This shows how many items are left: itemsRequired is the required count and
            // playerState[19] is the number collected.
            drawText("".concat(String.valueOf(itemsRequired - playerState[19])), 78, 18, 0, 36, 1);
          }
          if (popupOpen) {
            drawMenu();
          }
          if (dragging) {
            updateCursor();
          }
          if (playerState[4] == 0 && animPhase > playerState[9] + 48 && !levelComplete) {
            stopMusic();
            clearKeys();
            pageNo = 6;
            setMenu(3);
            textOffset = Math.abs(random.nextInt() % 3 << 1);
            return;
          }
          boolean gameOverFlag = (playerState[11] & 0x80) != 0;
          if (animPhase < 64 && !gameOverFlag) {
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
          if (messageTimer > 20) {
            messageTimer = 0;
          }
          canvas.repaint();
          canvas.serviceRepaints();
          if (!gameOverFlag) {
            while (System.currentTimeMillis() - frameStart < 55L) {
              Thread.yield();
            }
          } else {
            // Bit 0x80 of playerState[11] requests leaving to the menu. The sprite layers are
            // cleared, keepPlayerState and levelLoaded are set so that the next call skips reloading the
            // level and player state, and the bit is cleared so it does not trigger again.
            renderer.clearLayer(2);
            renderer.clearLayer(3);
            renderer.clearLayer(4);
            if (!canvas.wasHidden) {
              try {
                (new Timer()).schedule(new GameOverTickTask(this), 500L);
              } catch (Exception ex) { }
            }
            pageNo = 1;
            setMenu(0);
            keepPlayerState = 1;
            playerState[11] &= ~0x80;
            clearKeys();
            levelLoaded = 1;
            return;
          }
        } catch (Exception ex) { }
      }
      totalScore = playerState[8];
      if (levelComplete) {
        try {
          (new Timer()).schedule(new GameOverTickTaskB(this), 500L);
        } catch (Exception ex) { }
        stopMusic();
        clearKeys();
        // Only stages below 7 show the stage results, and stage 0 also shows the level intro.
        if (stageNumber < 7) {
          pageNo = 18;
          setMenu(4);
          System.out.println("33333333333333");
          fullGameMode = 1;
          showLevelStats();
          System.out.println("ggggggggggggggg");
          if (stageNumber < 1) {
            showLevelIntro();
            pageNo = 17;
            redraw();
          }
        }
        stageNumber++;
      }
      if (stageNumber >= 2) {
        canvas.numericInput = false;
        stopTitleMusic();
        setMenu(3);
        showBuyPrompt();
        return;
      }
      if (stageNumber > highestStage) {
        highestStage = stageNumber;
        saveProgress();
      }
      animPhase = 0;
    } while (true);
  }

  /** True while the game is paused; player input is ignored then. */
  private static int pauseCursor;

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

  /** Map height in tiles. */
  private static int mapRows;
  private static int activeObjectCount;

  /** Indices into {@code objects} of the objects that are currently active. */
  private static int[] activeObjects;

  /** Collision type of each tile. */
  private static byte[] tileTypes;
  private static int musicMode;

  /** Horizontal camera offset that follows the player's facing direction. */

  /** Vertical camera offset used while looking down. */




  /** When set, player input is ignored. */


  /** Track passed to the music player when the music has to be restarted. */
  private int frameIndex = 0;

  /** Horizontal push set by a jump; it decays while it is applied in the air. */
  private int jumpPush = 0;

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
  private int lastGroundDistance;

  /** True if the tile under the player has type 51. */
  private boolean onDeadlyTile;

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
      if (musicOn == 1 && this.music.getState() != 400)
        playMusic(this.stageTrack, -1);
      this.posX = playerState[0];
      this.posY = playerState[1];
      this.hitboxW = playerState[2];
      this.hitboxH = playerState[3];
      this.active = playerState[4];
      this.energy = playerState[7];
      this.lastTime = playerState[9];
      this.animFrame = playerState[10];
      int flags = playerState[11];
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
      this.endY = playerState[14];
      if (!musicStopped && (this.endY & 0x40) != 0 ||
          GarfieldCanvas.midlet.pauseRequested) {
        GarfieldCanvas.midlet.pauseRequested = false;
        musicStopped = true;
        stopMusic();
      }
      if (this.popupOpen)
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
            this.jumpPush = 712;
            this.hitboxH = -2980;
            this.hurt = true;
          } else {
            canControl = true;
            this.hitboxH = 0;
          }
        } else {
          this.hitboxH = (this.hitboxH + 128 + 50) * 31 >> 5;
        }
        int dy;
        if ((dy = (this.hitboxH + 200 >> 8)) < 0) {
          this.posY += dy;
          while ((this.endX = getCollisionOffset(this.posX, this.posY, 0)) < 0)
            this.posY++;
        } else {
          if (dy > this.endX)
            dy = this.endX;
          this.posY += dy;
          this.endX -= dy;
        }
        int tileBelow = getSlopeHeight(this.posX, this.posY + 24);
        this.onDeadlyTile = false;
        if ((tileBelow & 0xFF) == 51)
          this.onDeadlyTile = true;
        if (this.posY > (levelHeight << 3) - 8 - 24 || (this.endY & 0x80) != 0 ||
            this.onDeadlyTile) {
          this.active = 0;
          this.lastTime = this.animPhase - 26;
          if (this.onDeadlyTile) {
            enqueueListEntry(10, 0, this.posX << 8, this.posY + 8 << 8, 0, 0);
          } else {
            stopMusic();
            enqueueListEntry(11, 0, this.posX << 8, this.posY << 8, facingLeft ? 0 : 1, 0);
          }
        }
        this.lastGroundDistance = this.endX;
        int probeX = this.posX;
        int probeY = this.posY + 27;
        int tile;
        int slope;
        if ((tile = getTile(probeX, probeY)) != 65535 && tile != 65534) {
          int step;
          // Bit 15 of a tile mirrors it, which flips the slope sign; the low 15 bits index
          // altLayerData.
          switch (altLayerData[tile & 0x7FFF]) {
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
              slope = 3;
              break;
          }
        } else {
          slope = 3;
        }
        if (canControl)
          if (this.endX <= 0 && slope != 3) {
            this.hitboxW = (this.hitboxW * 61 >> 6) + slope * 24;
          } else {
            this.hitboxW = this.hitboxW * 23 >> 5;
          }
        boolean movingLeft = (!attacking && canControl && (this.endY & 0x8) != 0);
        boolean movingRight = (!attacking && canControl && (this.endY & 0x2) != 0);
        if (movingLeft ^ movingRight) {
          if (!walking && !attacking)
            this.animFrame = 0;
          walking = true;
          if (movingLeft) {
            facingLeft = true;
            if (this.endX > 0 ||
                getCollisionOffset(this.posX - 12, this.posY - 16, 0) > 0) {
              if (this.endX > 0 && getCollisionOffset(this.posX - 12, this.posY - 3, 0) <= 0) {
                this.hitboxW = 0;
              } else if (this.endX > 0) {
                this.jumpPush -= (this.jumpPush > 140) ? 36 : 0;
                this.hitboxW -= this.jumpPush;
              } else if (slope != 3) {
                this.hitboxW -= 40 + this.jumpForce;
              } else {
                this.hitboxW -= 328 + this.jumpForce;
              }
            } else {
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
                this.jumpPush -= (this.jumpPush > 140) ? 36 : 0;
                this.hitboxW += this.jumpPush;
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
        int steps = this.hitboxW + 128 >> 8;
        int stepDir = (steps > 0) ? 1 : -1;
        while (steps != 0) {
          int offset;
          if ((offset = getCollisionOffset(this.posX + stepDir, this.posY - 1, 0)) < 0) {
            this.hitboxW = 0;
            break;
          }
          this.posX += stepDir;
          if (offset < 3) {
            this.posY += offset - 1;
            this.endX = 0;
          } else {
            this.endX = offset - 1;
          }
          steps -= stepDir;
        }
        if (this.lastGroundDistance == 0 && this.endX != 0 && this.hitboxH == 0)
          this.hitboxH = -640;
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
        cameraOffsetY = ((this.endY & 0x4) != 0 && this.endX == 0)
            ? (cameraOffsetY + (56 - cameraOffsetY) / 8)
            : ((cameraOffsetY > 0) ? Math.max(0, cameraOffsetY - (56 - cameraOffsetY) / 8 - 1) : 0);
        if (this.endX == 0 && this.hitboxH >= 0) {
          int footX = this.posX;
          int footY = this.posY;
          int index = 0;
          // Mark the platforms and switches the player is standing on
          while (index < entityCount) {
            int[] object;
            switch ((object = entities[activeActorIdx[index]])[0]) {
              case 5:
              case 8: {
                int shift = triangleWave(object[4], object[5], object[6]);
                if (footX >= object[2] + shift && footX <= object[2] + shift + object[8] &&
                    footY == object[3] - 23)
                  object[7] = object[7] | 0x1;
                break;
              }
              case 6:
              case 9: {
                int shift = triangleWave(object[4], object[5], object[6]);
                if (footX >= object[2] && footX <= object[2] + object[8] && footY == object[3] + shift - 23)
                  object[7] = object[7] | 0x1;
                break;
              }
              case 10:
                if (footX >= object[2] - 10 && footX <= object[2] + object[8] + 10 && footY == object[3] - 23
                    && playerState[12] == object[9])
                  object[7] = object[7] | 0x1;
                break;
              case 11: {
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
                for (int segment = 1; segment < 12; segment++) {
                  if (footX >= object[2] + (segment * 6 * dirX >> 16) - 3 - 4 &&
                      footX <= object[2] + (segment * 6 * dirX >> 16) + 3 - 4 &&
                      footY >= object[3] + (segment * 6 * dirY >> 16) - 3 &&
                      footY <= object[3] + (segment * 6 * dirY >> 16) + 3) {
                    object[6] = object[6] | 0x1;
                    playerState[11] = playerState[11] | 0x200;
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
          if (this.animFrame == 6 && (this.endY & 0x4) == 0) {
            if (canControl)
              enqueueEvent(1, facingLeft ? 0 : 1,
                  this.posX + (facingLeft ? -16 : 16) << 8, this.posY << 8, facingLeft ? -1536 : 1536, -128);
            this.animFrame = 9;
          } else if (this.animFrame == 9) {
            if (canControl)
              enqueueEvent(1, facingLeft ? 0 : 1, this.posX +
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
        if (blinking && this.animPhase > this.lastTime + 64)
          blinking = false;
        if (!canControl && this.animPhase > this.lastTime + 24)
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
              sprite = 153 + (267031808 >> (this.animFrame << 1) & 0x3);
            } else {
              playerState[13] = 0;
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
            playerState[13] = 1;
          }
          spriteFlags = facingLeft ? 4 : 0;
        }
        int state;
        if ((state = playerState[11]) != 16 && state != 17 && state != 1040 &&
            state != 1041)
          playerState[13] = 1;
        int variant = (stageNumber < 6) ? 0 : 1;
        if (this.animFrame <= 115)
          this.animFrame++;
        if (!blinking || (this.animPhase & 0x1) == 0)
          renderer.drawSprite(this.posX, this.posY, sprite, variant, spriteFlags);
      }
      playerState[0] = this.posX;
      playerState[1] = this.posY;
      playerState[2] = this.hitboxW;
      playerState[3] = this.hitboxH;
      playerState[4] = this.active;
      playerState[7] = this.energy;
      playerState[9] = this.lastTime;
      playerState[10] = this.animFrame;
      playerState[11] = (facingLeft ? 1 : 0) |
          (walking ? 2 : 0) |
          (attacking ? 4 : 0) |
          (blinking ? 8 : 0) |
          (canControl ? 16 : 0) |
          (highBounce ? 32 : 0) |
          (bounce ? 64 : 0) |
          (musicStopped ? 128 : 0) | (
          reservedFlag ? 256 : 0);
    } catch (Exception exception) {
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
      dataInputStream.close();
    } catch (Exception exception) {}
    return messages;
  }

  /** Plays the cutscene and then shows the first message block until a key is pressed. */
  private void playCutscene() {
    try {
      stopMusic();
      try {
        for (int image = 152; image < 174; image++)
          renderer.freeImage(image, 0);
        this.playerSpritesLoaded = 0;
      } catch (Exception exception) {}
      renderer.loadImages(133, 151);
      DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/c"));
      renderer.setMode(4);
      loadLevel(dataInputStream);
      dataInputStream.close();
    } catch (Exception exception) {}
    clearKeys();
    textLines = 5;
    textOffset = 0;
    String[] messages = loadMessages(0);
    playMusic(7, -1);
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
    playMusic(4, -1);
    if (!skipped) {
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
          drawScrollList(messages, textLines, screenCols << 2, 90);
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
      stopMusic();
      for (int image = 133; image < 151; image++)
        renderer.freeImage(image, 0);
    } catch (Exception exception) {
    }
  }

   private static int[][] tileGrid;
   private static int playTime;
   private static short[] tileLayer;
   private static short[] objectLayer;
   private static byte[] levelData;
   // first visible line of the scrolling text list
   // number of lines the scrolling text list shows at once
   private static int flashPhase = 0;
   private static String[][] texts;
   char inputChar = ' ';
   long lastInputTime;
   public int charIndex = 99;
   public int charPosition = 0;
   private static int animTick = 0;
   private int fullGameMode = 0;
   private boolean fireFiring = false;
   // slot in the high score table reserved for the new entry
   private static String[] highNames = new String[]{"XXX", "XXX", "XXX", "XXX"};
   private static short[] highScoreValues = new short[]{0, 0, 0, 0};

   private void showBuyPrompt() {
      try {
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
      textLines = 10;
      textOffset = 0;
      int top = 65;
      if (lines.length < textLines) {
         top = 65 + 15 * ((textLines - lines.length) / 2);
      }

      while(true) {
         long frameStart = System.currentTimeMillis();
         this.fireFiring = canvas.keyStates[15];
         renderer.beginFrame();
         ++animTick;
         drawHud();
         this.drawScrollList(lines, textLines, cols << 2, top);
         this.setMenu(3);
         System.out.println("here in leftSoftKey " + footerLine1 + " rightSoftKey " + footerLine2);
         drawText(footerLine1, 10, (rows << 3) - 7, 1, 36, 0);
         drawText(footerLine2, (cols << 3) - 20, (rows << 3) - 7, 1, 40, 0);
         canvas.repaint();
         canvas.serviceRepaints();
         if (isKey8Pressed() || isKey14Pressed()) {
            clearKeys();
            System.out.println("here in 4444444444444");
            this.setMenu(4);
            System.out.println("4444444444444");
            GarfieldCanvas.openFullGame();
            this.showLevelStats();

            try {
               (new Timer()).schedule(new GameOverTickTask(this), 500L);
            } catch (Exception ignored) {
               ;
            }

            // pageNo 13 with menu 6 leads to name entry for the slot that insertHighScore
            // reserved.
            if (insertHighScore() == 1) {
               pageNo = 13;
               this.setMenu(6);
               this.hintText = "";
            } else {
               try {
                  (new Timer()).schedule(new GameOverTickTask(this), 500L);
               } catch (Exception ignored) {
                  ;
               }

               pageNo = 0;
               this.setMenu(0);
               gameMenuIndex = 0;
            }

            return;
         }

         if (this.fireFiring) {
            clearKeys();
            this.setMenu(4);
            this.showLevelStats();

            try {
               (new Timer()).schedule(new GameOverTickTask(this), 500L);
            } catch (Exception ignored) {
               ;
            }

            if (insertHighScore() == 1) {
               pageNo = 13;
               this.setMenu(6);
               this.hintText = "";
            } else {
               try {
                  (new Timer()).schedule(new GameOverTickTask(this), 500L);
               } catch (Exception ignored) {
                  ;
               }

               pageNo = 0;
               this.setMenu(0);
               gameMenuIndex = 0;
            }

            return;
         }

         while(System.currentTimeMillis() - frameStart < 55L) {
            Thread.yield();
         }
      }
   }

   private void showLevelStats() {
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

      if (this.fullGameMode != 1) {
         renderer.unloadGroup(2);
         renderer.unloadGroup(3);
         renderer.unloadGroup(4);
      }

      this.fullGameMode = 0;
      totalScore = finalScore;
      playerState[8] = finalScore;
      clearKeys();
   }

   /**
    * Shows the intro text for level stageNumber + 1 until a confirm key is pressed.
    */
   private void showLevelIntro() {
      gameMenuIndex = 3;
      paused = false;
      int level = stageNumber + 1;
      String[] emptyLines = new String[]{""};
      int shownFrames = 0;
      textLines = 10;
      textOffset = 0;
      String[] lines = this.loadMessages(level);

      int top = 65;
      if (lines.length < textLines) {
         top = 65 + 15 * ((textLines - lines.length) / 2);
      }

      while(true) {
         // animCounter is incremented once per frame while this screen runs.
         ++animCounter;
         long frameStart = System.currentTimeMillis();
         renderer.beginFrame();
         drawHud();
         // ignore the confirm key during the first two frames
         if ((isKey8Pressed() || isKey14Pressed()) && shownFrames >= 2) {
            GarfieldCanvas.midlet.pauseRequested = false;
            clearKeys();
            playerState[11] &= -257;
            return;
         }

         this.drawScrollList(lines, textLines, cols << 2, top);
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
    * Draws up to `visible` lines starting at textOffset and scrolls with keys 1 and 6 only when
    * there are more lines than fit.
    */
   private void drawScrollList(String[] lines, int visible, int x, int y) {
      boolean upPressed = canvas.keyStates[1];
      boolean downPressed = canvas.keyStates[6];

      for(int line = 0; line < (lines.length > visible ? visible : lines.length); ++line) {
         drawText(lines[textOffset + line], x, y + (line << 4), 0, 17, 0);
      }

      if (lines.length > visible) {
         if (downPressed) {
            ++textOffset;
            // Keeps textOffset within 0 to lines.length - visible, so lines[textOffset + line] stays
            // in range.
            if (textOffset >= lines.length - visible) {
               textOffset = lines.length - visible;
            }

            clearKeys();
         } else if (upPressed) {
            --textOffset;
            if (textOffset <= 0) {
               textOffset = 0;
            }

            clearKeys();
         }
      }

      int margin = 25;
      // blinking arrows show that more lines can be scrolled into view
      if (lines.length > visible && visible + textOffset < lines.length) {
         renderer.drawSprite(renderer.offsetX + (cols << 2) + 1, renderer.offsetY + (rows << 3) - margin - 25 - (animTick >> 1 & 1), 3, 0, 2);
      }

      if (lines.length > visible && textOffset > 0) {
         renderer.drawSprite(renderer.offsetX + (cols << 2) - 1, renderer.offsetY + (rows << 3) - margin - 10 - 25 + (animTick >> 1 & 1), 3, 0, 0);
      }

   }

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
            for(byte lower = 3; lower > slot; --lower) {
               highScoreValues[lower] = highScoreValues[lower - 1];
               highNames[lower] = highNames[lower - 1];
            }

            // scoreRank holds the reserved slot index between here and setHighScoreName.
            scoreRank = slot;
            return 1;
         }
      }

      return 0;
   }

   public final void setHighScoreName(String name) {
      highNames[scoreRank] = name;
      highScoreValues[scoreRank] = (short)playerState[8];
      saveScores();
   }

   private void resetHighScores() {
      for(int slot = 0; slot < 4; ++slot) {
         highNames[slot] = "XXX";
         highScoreValues[slot] = 0;
      }

      saveScores();
   }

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
         } else {
            store.closeRecordStore();
         }

         input.close();
         bytes.close();
         System.gc();
      } catch (Exception ignored) {
         ;
      }

   }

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
         store.closeRecordStore();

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

   private void drawPowerMeter() {
      short barX = 30;
      short baseY = (short)((rows << 2) + 15);
      if (musicOn == 1) {
         renderer.drawPrimitive(255, 255, 0, 0, 0);
      } else {
         renderer.drawPrimitive(255, 0, 0, 100, 0);
      }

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

   private void playMusic(int track, int option) {
      try {
         if (musicOn == 1 && !this.busy) {
            this.stopMusic();
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/" + track + ".mid"), "audio/midi");
            this.music.realize();
            this.music.prefetch();
            this.music.setLoopCount(-1);
            this.music.start();
         }
      } catch (Exception ignored) {
         ;
      }

   }

   public final void stopMusic() {
      try {
         if (musicOn == 1 && this.music != null && this.music.getState() == 400) {
            this.music.stop();
            this.music.deallocate();
            this.music.close();
         }

      } catch (Exception ignored) {
         ;
      }
   }

   static int getLastScore() {
      return totalScore;
   }
}
