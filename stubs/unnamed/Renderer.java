/*
 * A plain stand-in for the game's renderer: the original renderer class is not available.
 * It draws plainly with MIDP Graphics into an off-screen frame Image: sprite frames as
 * outlined boxes of the frame's size, tiles as grey boxes, menu images, primitives and text.
 * It holds only the members that GameEngine and GarfieldCanvas use, under every name they use.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer {

	/** Number of sprite frames (sprite table entries). */
	private static final int FRAMES = 174;

	/** Tile map of the loaded level, row by row, rowLength tiles a row; 0 is an empty tile. */
	public static short[] tileMap;

	/** Map size in tiles and the length of one tileMap row (all set by GameEngine.loadLevel). */
	public int mapWidth, mapHeight, rowLength;
	/** Playable level length in tiles (GameEngine.getTile treats columns past it as solid). */
	public int levelLength;

	/** World position of the screen's top-left corner, under every name the engine reads. */
	public int viewX, viewY, offsetX, offsetY, xoffset, yoffset, cameraX;

	/** Frame sizes: [frame][0] width, [frame][1] height, one array under five names. */
	public final int[][] frameSizes = new int[FRAMES][2];
	public final int[][] frameTable = frameSizes;
	public final int[][] imageSizes = frameSizes;
	public final int[][] spriteSizes = frameSizes;
	public final int[][] tileOffsetMod = frameSizes;

	/** Menu images, loaded by loadImage(n) from "/n.png"; null where loading failed. */
	public Image[] im = new Image[7];

	/** Data written by GameEngine.loadResources: two palettes, attribute count, sprite table. */
	public byte[][] palettes;
	public int attrCount;
	/** Entries below attrCount hold 4 attribute bytes, the others width, height, pixels. */
	public byte[][] sprites;
	public int loadStage;
	public int largeFontWidth, largeFontHeight, smallFontWidth, smallFontHeight;
	/** Image numbers the engine assigns after loading them. */
	public int heroImage, heroAltImage, effectImage, effectAltImage;

	private Image frame;
	private Graphics g;
	private int width, height;
	/** Colour chosen by the last mode-0 primitive call. */
	private int color;
	/** Set by beginFrame: the tile layer is drawn before the first draw of the frame. */
	private boolean tilesDue;

	public Renderer() {
		setCanvasData(240, 320);
	}

	/** Sets the canvas size and makes a blank frame of that size. */
	public void setCanvasData(int w, int h) {
		if (w <= 0 || h <= 0 || (frame != null && w == width && h == height)) {
			return;
		}
		width = w;
		height = h;
		frame = Image.createImage(w, h);
		g = frame.getGraphics();
		clear();
	}

	// ----- frame start and present -----

	/**
	 * Starts a game frame: clears the frame; the visible tiles are drawn before the first
	 * draw call, so that they use the view set after this call.
	 */
	public void beginFrame() {
		clear();
		tilesDue = true;
	}

	/** Starts a menu frame: clears the frame (no tile layer). */
	public void drawBgImage() {
		clear();
		tilesDue = false;
	}

	/** Draws the frame onto the canvas graphics at (x, y). */
	public void drawScreen(Graphics target, int x, int y) {
		target.drawImage(frame, x, y, Graphics.TOP | Graphics.LEFT);
	}

	private void clear() {
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
	}

	/** The frame graphics, after drawing the tile layer if the frame still needs it. */
	private Graphics gfx() {
		if (tilesDue) {
			tilesDue = false;
			drawTiles();
		}
		return g;
	}

	/** Draws a grey 8x8 box for each non-zero tile inside the view. */
	private void drawTiles() {
		short[] map = tileMap;
		if (map == null || rowLength <= 0) {
			return;
		}
		int tx0 = Math.max(0, viewX >> 3);
		int ty0 = Math.max(0, viewY >> 3);
		int tx1 = Math.min(rowLength - 1, (viewX + width - 1) >> 3);
		int ty1 = Math.min(map.length / rowLength - 1, (viewY + height - 1) >> 3);
		g.setColor(0x808080);
		for (int ty = ty0; ty <= ty1; ty++) {
			for (int tx = tx0; tx <= tx1; tx++) {
				if (map[tx + ty * rowLength] != 0) {
					g.fillRect((tx << 3) - viewX, (ty << 3) - viewY, 8, 8);
				}
			}
		}
	}

	// ----- view origin -----

	/** Sets the world position of the screen's top-left corner (all its names), kept inside the map. */
	public void setView(int x, int y) {
		if (mapWidth > 0) {
			x = Math.max(0, Math.min(x, (mapWidth << 3) - width));
			y = Math.max(0, Math.min(y, (mapHeight << 3) - height));
		}
		viewX = offsetX = xoffset = cameraX = x;
		viewY = offsetY = yoffset = y;
	}

	public void setOrigin(int x, int y) { setView(x, y); }

	public void setCamera(int x, int y) { setView(x, y); }

	// ----- sprite frames and images -----

	/** Draws sprite frame {@code frame} at world (x, y) as an outlined box of its size. */
	public void drawFrame(int x, int y, int frame, int palette, int flags) {
		if (frame < 0 || frame >= FRAMES) {
			return;
		}
		int w = frameSizes[frame][0];
		int h = frameSizes[frame][1];
		if ((flags & 1) != 0) {
			// Flags 1 and 3 turn the frame by a quarter.
			int t = w;
			w = h;
			h = t;
		}
		Graphics gr = gfx();
		gr.setColor(0xFFFFFF);
		gr.drawRect(x - viewX, y - viewY, w, h);
	}

	/**
	 * Draws sprite frame {@code n} with flags below 16; with a MIDP anchor (20, 36, 40...)
	 * draws the whole menu image im[n] at world (x, y) instead.
	 */
	public void drawSprite(int x, int y, int n, int palette, int flags) {
		if (flags < 16) {
			drawFrame(x, y, n, palette, flags);
		} else if (n >= 0 && n < im.length && im[n] != null) {
			gfx().drawImage(im[n], x - viewX, y - viewY, flags);
		}
	}

	public void addSprite(int x, int y, int frame, int palette, int flags) { drawFrame(x, y, frame, palette, flags); }

	public void drawTile(int x, int y, int frame, int palette, int flags) { drawFrame(x, y, frame, palette, flags); }

	public void drawTileBlock(int x, int y, int frame, int palette, int flags) { drawFrame(x, y, frame, palette, flags); }

	// ----- primitives -----

	/**
	 * Mode 0: (a, r, g, b) sets the colour. Else (x1, y1, x2|w, y2|h) in world coordinates:
	 * 1 line to (x2, y2), 2 oval w x h, 4 rectangle outline, 5 filled rectangle,
	 * 7 filled rounded panel, 10 gauge: filled arc from angle c sweeping d.
	 */
	public void drawPrimitive(int a, int b, int c, int d, int mode) {
		if (mode == 0) {
			color = (b & 0xFF) << 16 | (c & 0xFF) << 8 | (d & 0xFF);
			return;
		}
		Graphics gr = gfx();
		gr.setColor(color);
		int x = a - viewX;
		int y = b - viewY;
		switch (mode) {
			case 1: gr.drawLine(x, y, c - viewX, d - viewY); break;
			case 2: gr.drawArc(x, y, c, d, 0, 360); break;
			case 4: gr.drawRect(x, y, c, d); break;
			case 5: gr.fillRect(x, y, c, d); break;
			case 7: gr.fillRoundRect(x, y, c, d, 10, 10); break;
			case 10: gr.fillArc(x, y, 24, 24, c, d); break;
			default: break;
		}
	}

	public void drawShape(int a, int b, int c, int d, int mode) { drawPrimitive(a, b, c, d, mode); }

	public void drawRegion(int a, int b, int c, int d, int mode) { drawPrimitive(a, b, c, d, mode); }

	public void fill(int a, int b, int c, int d, int mode) { drawPrimitive(a, b, c, d, mode); }

	public void addDrawCommand(int a, int b, int c, int d, int mode) { drawPrimitive(a, b, c, d, mode); }

	/** Mode 1 clips drawing to the world rectangle (x, y, w, h); mode 2 restores the full frame. */
	public void drawPanel(int x, int y, int w, int h, int mode) {
		Graphics gr = gfx();
		if (mode == 1) {
			gr.setClip(x - viewX, y - viewY, w, h);
		} else if (mode == 2) {
			gr.setClip(0, 0, width, height);
		}
	}

	/**
	 * Draws one character at screen (x, y), top-left, with the default font. The variant
	 * (0 or 1 from drawText) is shown as black or white; the size is not used.
	 */
	public void drawChar(int x, int y, char ch, int variant, int fontSize) {
		Graphics gr = gfx();
		gr.setFont(Font.getDefaultFont());
		gr.setColor(variant == 0 ? 0x000000 : 0xFFFFFF);
		gr.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// ----- loading -----

	/** (Re)loads menu image n from "/n.png"; it stays null if that fails. */
	public void loadImage(int n) {
		if (n < 0) {
			return;
		}
		if (n >= im.length) {
			Image[] grown = new Image[n + 1];
			System.arraycopy(im, 0, grown, 0, im.length);
			im = grown;
		}
		im[n] = null;
		try {
			im[n] = Image.createImage("/" + n + ".png");
		} catch (Exception e) {
		}
	}

	public void drawLayer(int n) { loadImage(n); }

	public void clearLayer(int n) { loadImage(n); }

	public void unloadGroup(int n) { loadImage(n); }

	/** Takes the sizes of all frames from the sprite table. */
	public void initSprites() {
		loadImageRange(0, FRAMES - 1);
	}

	/** "Loads" frames first..last (inclusive): takes their sizes from the sprite table. */
	public void loadImageRange(int first, int last) {
		for (int i = Math.max(0, first); i <= last && i < FRAMES; i++) {
			fillTile(i, 0);
		}
	}

	public void loadImages(int first, int last) { loadImageRange(first, last); }

	public void clearRange(int first, int last) { loadImageRange(first, last); }

	/** "Loads" one frame: width and height are the first two (unsigned) bytes of its entry. */
	public void fillTile(int frame, int palette) {
		if (sprites == null || frame < attrCount || frame < 0 || frame >= FRAMES || frame >= sprites.length) {
			return;
		}
		byte[] s = sprites[frame];
		if (s != null && s.length >= 2) {
			frameSizes[frame][0] = s[0] & 0xFF;
			frameSizes[frame][1] = s[1] & 0xFF;
		}
	}

	/** Frees one frame; the stand-in keeps no decoded frames, so nothing is freed. */
	public void freeImage(int frame, int palette) {
	}

	public void releaseImage(int frame, int palette) { freeImage(frame, palette); }

	/** Selects the tile set; the stand-in draws every tile as a grey box, so there is none to pick. */
	public void setLayer(int n) {
	}

	public void setMode(int n) { setLayer(n); }

	/** Selects the palette; the stand-in draws no sprite pixels, so there is none to pick. */
	public void setPalette(int n) {
	}
}
