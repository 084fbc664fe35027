/*
 * The constructor sets currentLevel and stores the level's brae pairs in the static layerTable,
 * then fills tiles, heights and objects from the file; a read error only prints, keeping whatever
 * was read before it. A tile is the index row * columns + column, and the geometry methods turn it
 * into column, row and pixel positions. canMove checks a step against bounds and walls,
 * frontSprite, animateSprite and drawSprite draw objects against Girl.scrollX and scrollY, and
 * scanSprite and place change objects while the map is shown.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * One level's map, read from the .me3 file that GameData.mapTable names, with its name and
 * encounters from mapTable and mapSettings. The tiles form a diamond grid: a step to the next
 * column is 16 px right and 8 px down, a step to the next row 16 px left and 8 px down.
 *
 * The .me3 file, read with DataInputStream: short columns, short rows; byte count of b, lf and brae
 * images; for each b image two bytes, the brae images drawn over it in turn (layerTable); for each
 * tile a byte 1 when it can be walked (0 a wall) and a signed byte, its height in px (what stands
 * on it is drawn that much lower); short object count and for each object, back to front: byte b
 * image, short tile (-1 the ground at the map's corner), byte NPC (a GameData.npcFrames row
 * of /npc.png, 0 none), short row of the .npp table drawn with it (-1 none).
 */
public final class MapData {
	/** Level -> map id, the folder of the level's images and its .npp table. */
	public static final byte[] mapIDTable = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
			18, 19, 20, 21, 22, 23, 24, 25, 26 };
	/** For each map id, for each b image, its two brae images. */
	public static byte[][][] layerTable = new byte[mapIDTable.length][][];
	/** The level now loaded. */
	public static byte currentLevel = 0;
	/**
	 * Space above the map: every tile's y and the map height are shifted down by it.
	 */
	private static final int TOP = 32;
	/**
	 * Shared by all maps and advanced by every animateSprite call, so the more objects are drawn
	 * per frame, the faster the brae pictures and .npp frames turn.
	 */
	private static int animTick = 0;
	public String mapName;
	public int encounterMin;
	public int encounterMax;
	public int encounterId;
	public boolean encounterEnabled;
	public int columns;
	public int rows;
	public int mapWidth;
	public int mapHeight;
	/** 1 where the tile can be walked. */
	public byte[] tiles = new byte[0];
	private byte[] heights = new byte[0];
	/**
	 * Number of b, lf and brae images, as countImages reports them.
	 */
	private final int[] counts = new int[3];
	/** Per object: b image, tile, NPC, .npp row, 1 while shown. */
	public short[][] objects = new short[0][];

	public MapData(int level, GameScene scene) {
		currentLevel = (byte) level;
		mapName = GameData.mapTable[level][0];
		encounterMin = GameData.mapSettings[level][0];
		encounterMax = GameData.mapSettings[level][1];
		encounterId = GameData.mapSettings[level][5];
		// A negative encounter id turns random fights off on this map.
		encounterEnabled = encounterId >= 0;
		try {
			// A missing file fails at the first read and lands in the catch.
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(GameData.mapTable[level][1]));
			columns = in.readShort();
			rows = in.readShort();
			for (int i = 0; i < 3; i++)
				counts[i] = in.readByte();
			// One pair per b image, read in the file's order.
			byte[][] layers = new byte[counts[0]][2];
			for (int i = 0; i < layers.length; i++)
				in.readFully(layers[i]);
			// Stored by map id, not level, so levels sharing a map id share the pairs.
			layerTable[currentMapId()] = layers;
			tiles = new byte[columns * rows];
			heights = new byte[tiles.length];
			for (int i = 0; i < tiles.length; i++) {
				// Walkable flag and height alternate per tile, row by row.
				tiles[i] = in.readByte();
				heights[i] = in.readByte();
			}
			short[][] list = new short[in.readShort()][];
			for (int i = 0; i < list.length; i++)
				list[i] = new short[] { in.readByte(), in.readShort(), in.readByte(), in.readShort(), 1 };
			objects = list;
			in.close();
		} catch (Exception e) {
			System.out.println("Error:cannot read map " + GameData.mapTable[level][1] + " in MapData.java");
		}
		// Diamond bounds, worked out even after a failed read: a 10 by 6 map is (10+6)*16 = 256 px
		// wide and 16*8+32+16 = 176 px tall.
		mapWidth = (columns + rows) * 16;
		mapHeight = (columns + rows) * 8 + TOP + 16;
	}

	public static int currentMapId() {
		return mapIDTable[currentLevel];
	}

	public final int countImages(int kind) {
		return counts[kind];
	}

	public final short columnOf(int tile) {
		return (short) (tile % columns);
	}

	public final short rowOf(int tile) {
		return (short) (tile / columns);
	}

	public final short pixelX(int tile) {
		// Adding rows - 1 keeps x from going negative: on a 10 by 6 map, column 0 row 5 is at 0
		// and column 9 row 0 at (9+5)*16 = 224.
		return (short) ((columnOf(tile) - rowOf(tile) + rows - 1) * 16);
	}

	/** The y of the tile's top corner, or of its centre. */
	public final short pixelY(int tile, boolean centre) {
		// Tile 23 on a 10-column map is column 3, row 2: top at 5*8+32 = 72, centre at 80.
		return (short) ((columnOf(tile) + rowOf(tile)) * 8 + TOP + (centre ? 8 : 0));
	}

	public final short heightAt(int tile) {
		return heights[tile];
	}

	/** How far the tile lowers what stands on it. */
	public final int dropAt(int tile) {
		return heights[tile] > 0 ? heights[tile] : 0;
	}

	/** How far the tile lifts what stands on it. */
	public final int liftAt(int tile) {
		// A height of -6 lifts by 6 and drops by 0; a height of 6 the other way round.
		return heights[tile] < 0 ? -heights[tile] : 0;
	}

	/** Direction 0 is a row up, 1 a column on, 2 a row down, 3 a column back. */
	public final boolean canMove(int dir, int tile) {
		// Checks the neighbour's column and row rather than adding to the index, so a step off the
		// edge is refused, not wrapped: column 9 stepping on in a 10-column map gives 10, out of
		// range.
		int column = columnOf(tile) + (dir == 1 ? 1 : dir == 3 ? -1 : 0);
		int row = rowOf(tile) + (dir == 2 ? 1 : dir == 0 ? -1 : 0);
		return column >= 0 && column < columns && row >= 0 && row < rows && tiles[row * columns + column] != 0;
	}

	public final boolean isActive(int i) {
		return objects[i][4] != 0;
	}

	private int depthOf(int i) {
		// Depth is column + row, the diagonal a tile lies on; ground objects (tile -1) get -1,
		// behind everything.
		return objects[i][1] < 0 ? -1 : columnOf(objects[i][1]) + rowOf(objects[i][1]);
	}

	/** The last shown object not in front of the hero: he is drawn right after it. */
	public final int frontSprite(int dir, int tile, int moveTimer) {
		// dir and moveTimer do not change the result; with no qualifying object it returns 0, as
		// for the first object.
		int depth = columnOf(tile) + rowOf(tile);
		int last = 0;
		for (int i = 0; i < objects.length; i++) {
			if (isActive(i) && depthOf(i) <= depth)
				last = i;
		}
		return last;
	}

	private int screenX(int i) {
		// Ground objects sit at x 0 with their bottom at mapHeight.
		return (objects[i][1] < 0 ? 0 : pixelX(objects[i][1])) - Girl.scrollX;
	}

	/** The bottom of the object's image. */
	private int screenY(int i) {
		return (objects[i][1] < 0 ? mapHeight : pixelY(objects[i][1], false) + 16) - Girl.scrollY;
	}

	/**
	 * Draws object i with its b image and, in turn every 4 frames, its two brae images over it.
	 * Returns true when an NPC stands on it.
	 */
	public final boolean animateSprite(GameView view, Image b, Image braeA, Image braeB, int i) {
		int x = screenX(i);
		int y = screenY(i);
		// Images stand on the tile's bottom corner, 16 px below its top, and grow upwards.
		view.drawClippedImage(x, y - b.getHeight(), b.getWidth(), b.getHeight(), 0, 0, b);
		// animTick grows before the pick: counts 1 to 3 and 8 to 11 show braeA, 4 to 7 braeB; a
		// null brae skips the overlay.
		Image over = ++animTick / 4 % 2 == 0 ? braeA : braeB;
		if (over != null)
			view.drawClippedImage(x, y - over.getHeight(), over.getWidth(), over.getHeight(), 0, 0, over);
		return objects[i][2] > 0;
	}

	/** Draws the NPC of object i from its npcFrames row: source x, y, width, height, offset x, y. */
	public final void drawSprite(GameView view, int i, Image npc) {
		short[] box = GameData.npcFrames[objects[i][2]];
		// The NPC is placed from the tile's top, then moved by its offset.
		view.drawClippedImage(screenX(i) + box[4], screenY(i) - 16 + box[5], box[2], box[3], box[0], box[1], npc);
	}

	/**
	 * Draws row pos of the .npp table with object i: columns 0 and 1 the offset, 2 and 3 the source
	 * x and y, 5 and 6 the size, 7 the frames laid side by side (played two ticks each).
	 */
	public final void drawSprite(GameView view, int i, int pos, Image lf) {
		short[] row = GameData.spriteTable[pos];
		// The frame advances every two animTick counts: three frames run 0, 0, 1, 1, 2, 2.
		int frame = row[7] > 1 ? animTick / 2 % row[7] : 0;
		view.drawClippedImage(screenX(i) + row[0], screenY(i) + row[1], row[5], row[6], row[2] + frame * row[5], row[3], lf);
	}

	public final int spriteLink(int i) {
		return objects[i][3];
	}

	/** Shows or hides object i if an NPC stands on it, and says whether one does. */
	public final boolean scanSprite(GameView view, int i, boolean show, int unused) {
		// Objects without an NPC are left as they are, whatever show says.
		if (objects[i][2] == 0)
			return false;
		objects[i][4] = (short) (show ? 1 : 0);
		return true;
	}

	/** Puts object obj, shown or not, with b image image and .npp row link on a tile. */
	public final void place(int obj, int column, int row, int image, int active, int link) {
		// A new row keeps the object's NPC and changes only this object; column 2 row 3 on a
		// 10-column map is tile 32.
		objects[obj] = new short[] { (short) image, (short) (row * columns + column), objects[obj][2], (short) link,
				(short) active };
	}
}
