package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.rms.RecordStore;

public final class GameEngine {

    private static int cols;
    private static int rows;
    private static boolean optionFlag = false;
    private static int defaultStep = 32;
    private int animPhase = 0;
    // Short-lived sprites (projectiles, thrown objects): [type, dir, x, y, dx, dy, ...], fixed point << 8
    private static int[][] entities2;
    // Collision grid size in cells
    private static int bulletCount;
    private static int bulletTimer;
    private static short[] cellHeadIndex;
    private static short[] cellNext;
    private static byte[] cellIndex;
    private static int[][] entities;
    private static int[] playerState;
    private static int mapWidth;
    private static int mapHeight;
    private static byte[] altLayerData;
    private static Renderer renderer;
    private static GameScreen canvas;
    public static int status = 0;
    private static String[][] labels;
    private static Random random;
    public static int saveVersion;
    private static int refreshPlayerHp;
    private static int loadHpPw;
    private static int levelId;
    String text = "";
    long startTime;
    private boolean hurryup;
    private int entityCount2 = 0;

    /**
     * The layers are drawn in order 2, 3, 4, so each one paints over the one before it. The HUD
     * and the label are drawn before all three layers.
     */
    private void redraw() {
    	drawHud();
        // cols << 3 is the screen width in pixels (see the camera test in updateSprites), so cols
        // << 2 is its horizontal middle. With cols = 30 the text is centred at x = 120.
        drawText(labels[7][11], cols << 2, (rows << 2) - 12, 0, 0x11, 0);
        renderer.drawLayer(2);

        renderer.drawLayer(3);
        renderer.drawLayer(4);
        // This pause sets the pace of the redraw loop. serviceRepaints then blocks until the paint
        // has finished.
        try { Thread.sleep(55L); } catch (Exception ex) {}
        canvas.repaint();
        canvas.serviceRepaints();
    }

    private void loadGame() {
        DataInputStream dis1 = null;
        ByteArrayInputStream bais = null;
        RecordStore rs;
        System.gc();
        hurryup = false;
        try {
            // The second argument creates the store if it is missing. A new store has no records,
            // so nothing is loaded and the current state stays as it is.
            rs = RecordStore.openRecordStore("savedata", true);
            if (rs.getNumRecords() > 0) {
				byte[] data = rs.getRecord(1);
                if (data != null) {
                    bais = new ByteArrayInputStream(data);
                    dis1 = new DataInputStream(bais);
                    rs.closeRecordStore();
                    int ver;
                    // A save from another version is ignored
                    if ((ver = dis1.readInt()) != saveVersion) throw new Exception();
                    // These fields are read in the exact order the save writes them. Adding or
                    // reordering one means changing both sides and bumping saveVersion.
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
                    // Only bit 0 of playerState[11] comes from the save. It is cleared first so
                    // that a stored 0 switches it off, and the other bits are kept.
                    playerState[11] &= ~1;
                    if (f == 1) playerState[11] |= 1;
                    playerState[12] = dis1.readInt();
                    // Entity states follow, each introduced by its type id, in level order
                    try {
			    		// Each record is a type id followed by that type's fields. Entities are
			    		// walked in load order, and a record is consumed only when its id matches
			    		// the entity reached. The next id is read right after. The stream ends
			    		// with an EOF exception, which the empty catch below turns into the normal
			    		// end of loading.
			    		int id = dis1.readInt();
                            for (int i = 0; i < entityCount2; i++) {
                                int[] t = entities[i];
                                if (id == t[0]) {
                                // The number of ints read for each type must match what the save
                                // wrote for it. Types not listed here carry no extra fields, but
                                // they still consume their id.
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
            refreshPlayerHp = dis1.readShort() << 3;
            loadHpPw = dis1.readShort() << 3;
            levelId = dis1.readShort();
            entityCount2 = dis1.readShort();                // Number of entity objects in this level

            // The collision grid has one cell per 8 tiles in each direction. A 320 x 160 tile map
            // gives a 40 x 20 grid, which is 800 cells.
            bulletCount = mapWidth >> 3;
            bulletTimer = mapHeight >> 3;

            // Free previous collision grid
            cellHeadIndex = null;
            cellNext = null;
            cellIndex = null;
            entities = null;
            // The old arrays are dropped before the new ones are allocated, so both sets never
            // have to fit in memory at once.
            System.gc();

            // Total cells
            final int totalCells = bulletCount * bulletTimer;

            // Allocate head markers (-1 = empty)
            cellHeadIndex = new short[totalCells];
            for (int i = 0; i < totalCells; i++) {
                // -1 marks an empty cell list. cellNext uses the same marker to end a chain.
                cellHeadIndex[i] = -1;
            }

            // Allocate linked list storage
            int maxEntries = 350;        // Max entity-to-cell mappings
            cellNext   = new short[maxEntries];
            cellIndex   = new byte[maxEntries];

            // Allocate entity storage
            int maxEntities = 150;
            // At most 150 entities, each with 13 int fields. Index 0 holds the type, and 2 and 3
            // hold the position in pixels.
            entities = new int[maxEntities][13];

            int entryCount = 0;  // Used when building linked entries

            for (int i = 0; i < entityCount2; i++) {
                int[] entity = entities[i];

                // Every record starts with a type byte and an X and Y short in tiles. Any further
                // bytes depend on the type, so each case must read exactly its own count or every
                // later record is misread.
                int tEntityType = dis1.readUnsignedByte();
                int tPosX     = dis1.readShort();                  // World X position (tiles)
                int tPosY     = dis1.readShort();                  // World Y position (tiles)
                int tParam1, tParam2, tParam3, tParam4;
                entity[0] = tEntityType;
                // << 3 converts tiles to pixels. For example, tile 12 becomes pixel 96.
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
							// Masking with 0x7FFFFFFF makes the value non-negative, so the phase
							// falls in 0..entity[5]. The + 1 keeps the divisor non-zero when the
							// parameter is 0.
							entity[6] = (random.nextInt() & 0x7FFFFFFF) % (entity[5] + 1); // Random start phase
							entity[8] = random.nextInt() & 1;	  // Initial direction
                            // The box stretches right by tParam1 tiles, the length of the path,
                            // plus a margin of 7 tiles to the left and 6 to the right.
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
                            // entity[7] starts at half of entity[5]. A path of 10 tiles is 80
                            // pixels, so the start is 40.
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
							// Adding 4 pixels (half a tile) moves the position to the tile's
							// centre.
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

                if (x1 >= bulletCount) x1 = bulletCount - 1;
                if (y1 >= bulletTimer) y1 = bulletTimer - 1;

                // Register this entity into all overlapping collision cells
                int topLeftCell = x0 + y0 * bulletCount;  // Starting cell
                // After a row of width x1 - x0 + 1 this jumps to x0 on the next row. With a grid
                // of 40 and x0 = 2, x1 = 4, it adds 37 after three cells, a total step of 40.
                int skipPerRow = bulletCount - (x1 - x0 + 1);  // How many cells to skip at end of each row

                // Loop over 2D region of cells covered by this entity
                for (int y = y0; y <= y1; y++, topLeftCell += skipPerRow) {
                    for (int x = x0; x <= x1; x++, topLeftCell++) {
                        // Store which entity this is
                        cellIndex[entryCount] = (byte)i;

                        // Insert this entry at head of linked list (LIFO)
                        cellNext[entryCount]   = cellHeadIndex[topLeftCell]; // Link to previous entry
                        // Entries are pushed onto the front of the list, so a cell lists its
                        // entities newest first. Lookups must follow cellNext until they reach -1.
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
        // There are 16 sprite slots, and type 0 marks a free one. Positions and velocities are
        // fixed point << 8, so 256 is one pixel.
        for (int i = 0; i < 16; i++) {
            if ((sprite = entities2[i])[0] == 0) continue;
            // This is measured at the position before this frame's move. The types below use it as
            // "already inside something solid".
            int blocking = getCollisionOffset(sprite[2] >> 8, sprite[3] >> 8, 5) < 0 ? 1 : 0;

                switch (sprite[0]) {
	                case 1: {
	                    // Check if it has hit the ground
	                    if (getCollisionOffset(sprite[2] >> 8, (sprite[3] >> 8) + 15, 5) < 0) {
	                           enqueueSimpleEntry(20, 0, sprite[2] >> 8, sprite[3] >> 8);
			                    releaseEventSlot(i);
								break;
						}
						// A 16 pixel margin on each side of the screen stops sprites from being
						// freed while part of them is still visible.
						if ((sprite[2] >> 8) > renderer.cameraX + (cols << 3) + 16 || (sprite[2] >> 8) < renderer.cameraX - 16)
						{
		                    // Out of camera
			                releaseEventSlot(i);
							break;
						}
		                
            	        // The speed grows by 32/256 pixel per frame every frame. After 8 frames
            	        // the sprite falls one pixel per frame.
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
						// The hit box is relative to the player: ±24 pixels horizontally and -4 to
						// +24 vertically. It applies only while playerState[4] is above 0.
						if (playerState[4] > 0 && (i2 > -24 && i2 < 24 && j2 > -4 && j2 < 24)) 
						{
							damagePlayerEx(animPhase, i2 < 0, false);
							blocking = 1;
							damagedPlayer = true;
						}
						if (blocking != 0) 
						{
							if (sprite[0] == 6) {
								enqueueSimpleEntry(2, 0, sprite[2] >> 8, sprite[3]);
							}
							else if ((sprite[0] == 7) && (damagedPlayer == false)) {
								enqueueSimpleEntry(4, sprite[1], sprite[2] >> 8, sprite[3]);
							}
							else if ((sprite[0] == 7) && (damagedPlayer != false)) {
								enqueueSimpleEntry(5, sprite[1], sprite[2] >> 8, sprite[3]);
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

        	            // Type 3 moves only vertically. Types 6 and 7 also gain downward speed
        	            // (+64 and +128 per frame) before they move.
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
							// Tile values 0xFFFF and 0xFFFE are used as they are. Any other value
							// is masked to 15 bits and mapped through altLayerData.
							if (r != 0xFFFF && r != 0xFFFE) r = altLayerData[r & 0x7fff];
							// Mapped values 0, 1 and 2 let the bounce go on. Any other value ends
							// the sprite with an effect.
							if (r != 0 && r != 0x1 && r != 0x2)
								{enqueueSimpleEntry(2, 0, sprite[2] >> 8, sprite[3] >> 8); releaseEventSlot(i);} // hit a solid tile
						} else sprite[5] += 96;
						sprite[2] += sprite[4]; sprite[3] += sprite[5];
    	                renderer.drawSprite(sprite[2] >> 8, (sprite[3] >> 8) - 6, 0x4d, 0, 0);
						r = 0x4e;
						int transform;
						if ((sprite[6] % 2) == 0) {
							// The second sprite and its transform come from the bounce count and
							// the horizontal direction, so the spin turns the other way when
							// moving left.
							transform = Math.abs (( (sprite[6] - (sprite[4] > 0 ? 1 : 0) ) / 2) % 4 - (sprite[4] > 0 ? 0 : 3));
						} else {r = 0x4f; transform = Math.abs ((sprite[6] / 2) % 4 - (sprite[4] > 0 ? 0 : 3));}
 	                    renderer.drawSprite(sprite[2] >> 8, (sprite[3] >> 8) - 6, r, 0, transform);
    	                 break;
						}
					}
                }
        }
    }

}
