package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

public final class GameEngine {
    private static boolean paused;
    private static int cameraOffsetX;
    private int animPhase = 0;
    private static int[][] entities;
    private static int[] playerState;
    private static SpriteLayer renderer;
    public static int gameState = 0;
    /**
     * Changing the save format needs a new value here so that older records can be told apart.
     */
    public static int saveVersion;          // first value written to the save record
    String hintText = "";
    char keyChar = ' ';
    long startTime;
    byte mode = 0;
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public int defaultChoice = 99;
    public int bonusCount = 0;
    private boolean isShaking;
    /**
     * Only the first entityCount2 entries are written on save; later entries are never stored.
     */
    private int entityCount2 = 0;           // number of entries in entities that are saved
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;
    private boolean dragging;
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
                // The pickup box is taller below the player (dy up to 32) than above (down to
                // -24), and it only applies while playerState[4] is above 0.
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
                    spawnEffect(22, 0, entry[2], entry[3], 0, projectileDamage);
                } else if (entry[5] == 3) {
                    // Type 3 starts a drag that keeps its screen position: the offset is taken
                    // relative to the current view.
                    dragging = true;
                    dragOffsetX = entry[2] - renderer.viewX;
                    dragOffsetY = entry[3] - renderer.viewY;
                }
            }

            entry[4]++;
            // entry[4] counts two ticks per animation frame, so it wraps at animCount * 2; with
            // animCount 3 it runs 0..5 and shows frames 0,0,1,1,2,2.
            if (entry[4] == animCount << 1) {
                entry[4] = 0;
            }

            if (entry[5] <= 2) {
                // Type 0 uses frames 7..8, type 1 uses 10..12 and type 2 uses 13, chosen by
                // animBase plus the current step.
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
        // This runs when entry[8] is 10 or matches playerState[12]; otherwise nothing is drawn.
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

        // entry[7] starts at 0, becomes 1 on the matching key press, then rises by one each tick;
        // once it passes 15 this sprite stops updating and drawing.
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
                // Type 4 has no direction arrows and shows its number only during the first 10 of
                // every 15 ticks, which makes it blink.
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
                // The effect receives coordinates shifted left by 8, unlike the other spawnEffect
                // calls here, which pass plain pixel positions.
                spawnEffect(21, 0, entry[2] << 8, entry[3] << 8, 0, 0);

                // Setting entry[5] to 1 before writing means this checkpoint saves only once, even
                // if the player stays inside the trigger box.
                entry[5] = 1;
                messageTimer = 1;

                System.gc();

                isShaking = false;
                try {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(output);
                    dos.writeInt(saveVersion);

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
                    // Only the lowest bit of playerState[11] is stored, so any higher bits are
                    // lost on save.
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
                    // The store holds one record: the first save adds record 1, later saves
                    // overwrite record 1 in place, so a reader should always load record 1.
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

        // The damage box is offset below and to the left of the entry; dx < 0 tells damagePlayerEx
        // which side the player is on.
        if (playerState[4] > 0 && dx > -24 && dx < 16 && dy > 14 && dy < 34) {
            damagePlayerEx(animPhase, dx < 0, false);

        }

        // One cycle lasts 36 ticks: three 8-tick phases, one per segment, followed by a 12-tick
        // final phase.
        entry[4]++;
        if (entry[4] == 36) {
            entry[4] = 0;
        }

        for (int i = 0; i < 3; i++) {
            renderer.drawFrame(entry[2] + (i << 2), entry[3], 63, 0, 0);

            if (entry[4] >= (i << 3) && entry[4] < ((i + 1) << 3)) {
                int count = entry[4] / 8;
                // The moving frame starts at offset 10 and shifts left by 4 per phase, giving x
                // offsets 10, 6 and 2 for phases 0, 1 and 2.
                int x = entry[2] + ((8 - (count << 2)) + 2);
                renderer.drawFrame(x, entry[3], 66, 0, (entry[4] % 8) / 2);
            }
        }

        // For ticks 24..35 the end frame moves right 4 pixels every 4 ticks and switches between
        // frames 64 and 65 on each tick.
        if (entry[4] > 23) {
            int x2 = entry[2] + (((entry[4] - 24) / 4) << 2);
            renderer.drawFrame(x2, entry[3], 64 + (entry[4] % 2), 0, 0);
        }
    }

}
