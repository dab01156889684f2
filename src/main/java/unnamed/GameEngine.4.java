package unnamed;
import java.util.Random;

public final class GameEngine {
    private static int tileSize = 32;
    private int animPhase = 0;
    private static int[][] actors;
    private static int[] playerState;
    private static int[][] entities2;
    private static int eventHead;
    private static int levelHeight;
    private static Random random;
    public static int gameState = 0;
    private static int rows;
    private static int cols;
    private static String[][] labels;
    private static SpriteLayer renderer;
    private static byte[] byteBuffer;
    private static int cameraOffsetX;
    public static int saveVersion;
    private boolean dragging;
    private int dragOffsetX = 0;
    private int coyoteTime = 0;

    private boolean isFacingLeft = false;
    private boolean gameOver = false;
    private int animMax = 8;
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

                    // Here x (actor[2]) is used as plain pixels, while y is shifted down from 8.8
                    // fixed point. Frames 46..48 advance once every two ticks, over 6 ticks of
                    // life.
                    renderer.drawSprite(actor[2], actor[3] >> 8, 46 + (actor[1] >> 1), 0, 0);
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
                    // levelHeight << 11 equals levelHeight * 8 pixels in 8.8 fixed point. With
                    // levelHeight 20 that is 160 px, or 40960.
                    if (actor[3] > (levelHeight << 11)) {
                        releaseListSlot(actorIndex);
                    } else {
                        renderer.drawSprite(actor[2] >> 8, actor[3] >> 8, 121, 0, actor[4] == 0 ? 4 : 0);
                    }
                    break;
                case 8:
                    actor[5] += 60;
                    actor[3] += actor[5];
                    // This allows four extra rows (32 px) below the level before the slot is
                    // freed.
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
                    // Gravity of 80 is added, then the total is damped by 31/32. Speed settles
                    // where v = (v + 80) * 31 / 32, which gives v = 2480, about 9.7 px per frame.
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
                    // Each frame adds horizontal jitter in the range -64..63 (1/256 px units),
                    // with a gravity of 16.
                    actor[4] += (random.nextInt() & 0x7f) - 64;
                    actor[5] += 16;
                    actor[2] += actor[4];
                    actor[3] += actor[5];
                    // The particle is freed when it touches a collision tile or falls 32 px below
                    // the visible rows.
                    if (getCollisionOffset(actor[2] >> 8, actor[3] >> 8, 1) < 0 || (actor[3] >> 8) > renderer.viewY + (rows << 3) + 32) {
                        releaseListSlot(actorIndex);
                    } else {
                        // Adding actorIndex to the phase staggers particles so they do not animate
                        // in lockstep. The flip flag is set on one of every four 4-tick steps.
                        renderer.drawSprite(actor[2] >> 8, actor[3] >> 8, 125 + (((animPhase + actorIndex) >> 2) & 1), 0, (((animPhase + actorIndex) >> 2) & 3) == 2 ? 4 : 0);
                    }
                    break;
                case 15:
                    // This jitter range is narrower, -16..15.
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
                    // Jitter is -8..7 with double gravity (32). The four sprites below form one
                    // cluster at fixed pixel offsets.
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
                        // Unlike the other types, both coordinates are plain pixels here. The
                        // frame steps every 4 ticks over 163..165.
                        renderer.drawSprite(actor[2], actor[3], 163 + ((actor[1] >> 2) & 3), 0, 0);
                    }
                    break;
                case 21:
                    // Velocity decreases by 200 each frame, so this actor accelerates upward.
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
                    // Only the integer part of actor[4] moves y. Here y is in pixels and is
                    // converted to screen space by subtracting the view origin when drawn.
                    actor[3] += actor[4] >> 8;
                    if (actor[1] >= 30) {
                        releaseListSlot(actorIndex);
                    } else if (saveVersion < 6) {
                        drawText("" + actor[5], actor[2] - renderer.viewX, actor[3] - renderer.viewY, 0, 17, 1);
                    } else {
                        drawText("" + actor[5], actor[2] - renderer.viewX, actor[3] - renderer.viewY, 0, 17, 1);
                    }
                    break;
            }

            // This runs for every slot after the switch, so actor[1] counts frames since the slot
            // was filled. The "actor[1] >= n" checks above rely on it being incremented only here.
            actor[1]++;
        }
    }

    private void updateCursor() {
        tileSize++;
        // coyoteTime eases down toward 18, in steps of 4 while far away and then by 1. It never
        // ends below 18.
        if (coyoteTime - 4 > 18)
            coyoteTime -= 4;
        else if (coyoteTime > 18)
            coyoteTime--;
        else
            coyoteTime = 18;
        // dragOffsetX eases toward 78 from either side, in steps of 8 and then 1.
        if (78 > dragOffsetX + 8)
            dragOffsetX += 8;
        else if (78 > dragOffsetX)
            dragOffsetX++;
        else if (78 < dragOffsetX - 8)
            dragOffsetX -= 8;
        else if (78 < dragOffsetX)
            dragOffsetX--;
        // While either value is still moving the sprite is drawn. Once both have settled, dragging
        // is cleared and playerState[19] is incremented on every call that finds them settled.
        if (coyoteTime > 18 || 78 != dragOffsetX) {
            // tileSize is incremented each call, so (tileSize >> 1) % 2 toggles the flip flag
            // every two calls.
            renderer.drawSprite(renderer.viewX + dragOffsetX, renderer.viewY + coyoteTime, 16, 0, ((tileSize >> 1) % 2 > 0 ? 0 : 4));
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
                // The comparisons are strict, so a point exactly on an edge does not count. cy is
                // moved 4 px down from the projectile position.
                if (cx > minX && cx < maxX && cy > minY && cy < maxY) {
                    isFacingLeft = true;
                    // Only these types, or type 13 with entity[10] == 0, add to playerState[18].
                    // Other types still consume the projectile.
                    if (entity[0] == 20 || entity[0] == 21 || entity[0] == 2 || entity[0] == 31 || entity[0] == 24 || entity[0] == 12) {
                        playerState[18]++;
                    } else if (entity[0] == 13 && entity[10] == 0) {
                        playerState[18]++;
                    }
                    enqueueSimpleEntry(20, 0, entity2[2] >> 8, entity2[3] >> 8);
                    releaseEventSlot(entityIndex);
                    // At most one projectile is consumed per call.
                    return;
                }
            }
        }
    }

    private void updateWalker(int[] walker) {
        renderer.drawShape(255, 0, 0, 0, 0);
        // A vertical line is drawn from the anchor down through the sprite, using half of frame
        // 120's height.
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
                        // walker[4] wraps at 11, so this fires on only one frame in every 11. It
                        // fires only when the player is within 30 px horizontally and between 6
                        // and 98 px above.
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
                    // The velocity is damped by 15/16 and pushed by ±30. It settles at ±480 (about
                    // 1.9 px per frame). The +128 rounds to the nearest pixel.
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
                    // A stronger push of ±70 settles at ±1120, about 4.4 px per frame, so the
                    // return leg moves faster.
                    walker[11] = (walker[11] * 15 >> 4) + (walker[10] < 1 ? -70 : 70);
                    walker[7] += (walker[11] + 128) >> 8;
                    break;
            }
            int dx = walker[2] + walker[7] - playerState[0];
            int dy = walker[3] + walker[8] - playerState[1];
            // A contact counts as a stomp (dy > 24 with playerState[3] > 0) when the walker is
            // below the player's anchor. Any other overlap damages the player.
            if ((playerState[4] > 0) && (dx > -16 && dx < 16 && dy > -34 && dy < 30)) {
                if (((dy > 24) && (playerState[3] > 0))) {
                    isFacingLeft = true;
                    playerState[11] |= 0x20;
                    playerState[18]++;
                } else
                    damagePlayerEx(animPhase, dx < 0, false);
            }
            // isFacingLeft can also be set earlier in the frame, for example by
            // collideWithEntities. Setting state 4 stops further updates of this walker.
            if (isFacingLeft) {
                walker[9] = 4;
                enqueueListEntry(22, 0, walker[2] + walker[7], walker[3] + walker[8], 0, 20);
                enqueueListEntry(7, 0, walker[2] + walker[7] << 8, walker[3] + walker[8] << 8, walker[10], -320);

                // Three particles spawn with vx in -256..255 and vy in -511..-256.
                for (int i = 0; i < 3; i++)
                    enqueueListEntry(14, 0, walker[2] + walker[7] << 8, walker[3] + walker[8] << 8, (random.nextInt() & 0x1ff) - 256, -256 - (random.nextInt() & 0xff));
            }
        }
    }

    private void updateCrawler(int[] crawler) {
        if (crawler[9] != 4) {
            switch (crawler[9]) {
                case 0: {
                    // Frame 111 is shown while animPhase % 100 is 11..14, which gives a short
                    // blink every 100 frames.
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
            // The crawler's contact box is wider (±32) and shorter (-19..30) than the walker's.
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
                // flyer[4] cycles 0..11, so the shift covers bit pairs 0..22 of the packed value.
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
                // flyer[8] selects a push of -40 or +40. The turn checks above reverse direction
                // at 0 and flyer[5].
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
                        // Contact with the flyer does not damage the player while bit 8 of
                        // playerState[11] is set.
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
            // Case 1 falls through so it shares the drawing, the timer and the drift code with
            // state 2.
            case 2:
                if (flyer[4] < 4)
                    renderer.drawSprite(flyer[2] + flyer[6], flyer[3] - 4, 61, 0, flyer[8] == 0 ? 4 : 0);
                else
                    renderer.drawSprite(flyer[2] + flyer[6], flyer[3] - 4, 62, 0, flyer[8] == 0 ? 4 : 0);
                // State 1 returns to 0 after 100 ticks with its counter reset. State 2 drops to 1
                // after 8 ticks and keeps the counter at 8, so the following state-1 phase runs
                // from 8 to 100.
                if ((++flyer[4] == 100 && flyer[9] == 1) || (flyer[4] == 8 && flyer[9] == 2)) {
                    if (flyer[9] != 2 || flyer[4] != 8)
                        flyer[4] = 0;
                    flyer[9]--;
                }
                flyer[7] = flyer[7] * 15 >> 4;
                flyer[6] += (flyer[7] + 128) >> 8;

                // dx and dy are declared in case 0, but they are in scope for the whole switch, so
                // they are assigned here rather than redeclared.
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
            // flyer[10] is set once the burst has spawned, so a flyer that is hit again re-enters
            // state 1 without spawning more particles or adding to the score.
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
        // The panel is inset 30 px on each side horizontally. cols << 3 and rows << 2 convert
        // cells to pixels, with the height taken at half.
        renderer.drawShape(renderer.viewX + 30, renderer.viewY + 20, (cols << 3) - 60, (rows << 2) - 20, 0x7);

        drawScrollList(labels[animMax], 4, cols << 2, 25);

        drawText(labels[7][24], cols << 2, 100, 0, 17, 0);
        // Key 8 closes the menu. It also resets the list index to 8 and clears keys so the same
        // press is not read again.
        if (isKey8Pressed()) {
            gameOver = false;
            animMax = 8;
            clearKeys();
        }
    }
}
