/*
 * Draws a tile layer split into cells. cells holds the visible grid of cells, each a byte grid of
 * tile numbers, and origins gives each cell's position packed as two 16-bit halves. readTileBlock
 * parses cells from a stream into a cache keyed by packed (row, col); refreshCache shifts the
 * visible window, reusing overlapping cells, taking new ones from the cache and pushing departed
 * ones back. paintTiles reads cells without a null check, so refreshCache must run first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TileMap4 extends Resource {
	private short tileWidth;
	private short tileHeight;
	private short rowOffset = -1;
	private short colOffset = -1;
	private byte[][][][] cells;
	private int[][] origins;
	private Vector cacheKeys = new Vector();
	private Vector cacheHeights = new Vector();
	private Vector cacheCells = new Vector();

	/**
	 * Maps tile number minus 1 to a resource id; the table is shared by all instances, so
	 * setTileIds changes every map, and tile numbers must not exceed its length.
	 */
	private static short[] tileIds = new short[] { 16, 15, 13, 14, 17, 18 };

	public static void setTileIds(short[] values) {
		tileIds = values;
	}

	public final void readHeader(DataInputStream input) throws IOException {
		this.tileWidth = (short) input.readShort();
		this.tileHeight = (short) input.readShort();
	}

	/**
	 * Counts are read as signed bytes, so rows and width of 0 to 127 are usable. The stored origin
	 * packs height into the high half and cols into the low half, which paintTiles reads as y in
	 * half-tile steps and x in whole tiles. Returns the live cache key vector.
	 */
	public final Vector readTileBlock(DataInputStream input, int key1, int key2) throws IOException {
		int height = input.readShort();
		int rows = input.readByte();
		short cols = (short) input.readShort();
		int width = input.readByte();
		byte[][] data = new byte[rows][width];
		for (int i = 0; i < rows; i++) {
			for (int x = 0; x < width; x++) {
				data[i][x] = (byte) input.readByte();
			}
		}
		// keys pack two 16-bit values: high half and low half
		cacheHeights.addElement(new Integer((height << 16 & 0xffff0000) + (cols & 0xffff)));
		cacheCells.addElement(data);
		// Example: key1 = 3 and key2 = 5 give (3 << 16) + 5 = 196613; masking keeps only the low
		// 16 bits of each value.
		cacheKeys.addElement(new Integer((key1 << 16 & 0xffff0000) + (key2 & 0xffff)));
		return cacheKeys;
	}

	public final void paintTiles(Graphics g, int x, int y, int clipX, int clipY, int clipW, int clipH) {
		g.setClip(x, y, clipW, clipH);
		int drawX = 0;
		int drawY = 0;
		int tileLX = 0;
		int tileLY = 0;
		int tileDX = 0;
		int tileDY = 0;
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				byte[][] layer = cells[i][j];
				// The low half is the x position in whole tiles and the high half the y position
				// in half-tile steps; rows inside a cell also advance by half a tile height.
				tileLX = (origins[i][j] & 0xffff) * tileWidth;
				tileLY = (origins[i][j] >>> 16 & 0xffff) * (tileHeight / 2);
				for (int k = 0; k < layer.length; k++) {
					for (int l = 0; l < layer[k].length; l++) {
						int tileId;
						// A stored 0 means empty; values above 127 read as negative bytes and are
						// skipped as well.
						if ((tileId = layer[k][l] - 1) >= 0) {
							tileDX = tileLX + l * tileWidth;
							tileDY = tileLY + k * (tileHeight / 2);
							int edge;
							// The tile's box is twice tileWidth wide and one tileHeight high, and
							// it is drawn only when rectRelation returns 2 or 4 against the clip
							// rectangle.
							if ((edge = ThreadUtil.rectRelation(tileDX, tileDY, tileWidth << 1, tileHeight, clipX, clipY, clipW, clipH)) == 2 || edge == 4) {
								short id;
								if ((id = tileIds[tileId]) >= 0 && Resource.getResource(id) instanceof Sprite) {
									// skip tiles that spill over into the next cell
									int drawAllowed = 1;
									// The last column and last row are exempt; elsewhere a tile
									// whose midpoint passes the next cell boundary, (offset +
									// index + 1) times the cell size, is left to that cell.
									if (j < cells[i].length - 1 && tileDX + tileWidth / 2 > (colOffset + j + 1) * RenderConfig.cellWidth) {
										drawAllowed = 0;
									}
									if (i < cells.length - 1 && tileDY + tileHeight / 2 > (rowOffset + i + 1) * RenderConfig.cellHeight) {
										drawAllowed = 0;
									}
									if (drawAllowed != 0) {
										// Map coordinates become screen coordinates by subtracting
										// the clip origin and adding x and y.
										Resource.drawById(g, id, tileDX + x - clipX, tileDY + y - clipY, 0);
									}
								}
							}
						}
					}
				}
			}
		}
		// Restores a wide clip so later drawing is not confined to this map's area.
		g.setClip(0, 0, 32767, 32767);
	}

	/**
	 * Draws nothing; rendering goes through paintTiles.
	 */
	public final void draw(Graphics g, int x, int y, int anchor) {
	}

	/**
	 * width is the first grid dimension and height the second. Reuse assumes the previous window
	 * had the same size, since old indices are taken from the new window's ranges.
	 */
	public final Vector refreshCache(int row, int col, int offsetRow, int offsetCol, int width, int height) {
		if (cells == null) {
			cells = new byte[width][height][][];
			origins = new int[width][height];
		}
		byte[][][][] newCells = new byte[width][height][][];
		int[][] newOrigins = new int[width][height];
		byte[][] used = new byte[width][height];
		int i;
		int j;
		for (i = 0; i < width; i++) {
			for (j = 0; j < height; j++) {
				int targetRow = row + i;
				int targetCol = col + j;
				// Example: a 3 by 3 window moving from (10, 20) to (11, 20) reuses old rows 1 and
				// 2 as new rows 0 and 1, while new row 2 (absolute row 13) comes from the cache.
				if (offsetRow >= 0 && offsetCol >= 0 && targetRow >= offsetRow && targetRow < offsetRow + width && targetCol >= offsetCol && targetCol < offsetCol + height) {
					newCells[i][j] = cells[targetRow - offsetRow][targetCol - offsetCol];
					newOrigins[i][j] = origins[targetRow - offsetRow][targetCol - offsetCol];
					used[targetRow - offsetRow][targetCol - offsetCol] = 1;
				} else {
					Integer key = new Integer((targetRow << 16 & 0xffff0000) + (targetCol & 0xffff));
					// A cell missing from the cache leaves its slot null, and only a message is
					// printed.
					if (!cacheKeys.contains(key)) {
						System.out.println("wap层次刷新缓冲数据错误！");
					} else {
						int index = cacheKeys.indexOf(key);
						newCells[i][j] = (byte[][]) cacheCells.elementAt(index);
						newOrigins[i][j] = ((Integer) cacheHeights.elementAt(index)).intValue();
						// The entry is removed from all three parallel vectors at the same index,
						// which keeps them aligned.
						cacheKeys.removeElementAt(index);
						cacheHeights.removeElementAt(index);
						cacheCells.removeElementAt(index);
					}
				}
			}
		}
		// move cells that left the view back into the cache
		if (offsetRow >= 0 && offsetCol >= 0) {
			for (i = 0; i < width; i++) {
				for (j = 0; j < height; j++) {
					if (used[i][j] == 0) {
						// Departed cells go back under their old absolute key; any entry with that
						// key is dropped first, so the cell ends up appended as the newest entry.
						Integer key = new Integer(((offsetRow + i) << 16 & 0xffff0000) + ((offsetCol + j) & 0xffff));
						int index;
						if ((index = cacheKeys.indexOf(key)) >= 0) {
							cacheKeys.removeElementAt(index);
							cacheHeights.removeElementAt(index);
							cacheCells.removeElementAt(index);
						}
						cacheKeys.addElement(key);
						cacheHeights.addElement(new Integer(origins[i][j]));
						cacheCells.addElement(cells[i][j]);
					}
				}
			}
		}
		byte maxSize;
		// The oldest entries are at index 0, so trimming to RenderConfig.defaultCellSize evicts them
		// first.
		for (maxSize = RenderConfig.defaultCellSize; cacheKeys.size() > maxSize; cacheCells.removeElementAt(0)) {
			cacheKeys.removeElementAt(0);
			cacheHeights.removeElementAt(0);
		}
		cells = null;
		origins = null;
		cells = newCells;
		origins = newOrigins;
		// The new row and col become the offsets paintTiles uses for its cell-boundary checks.
		rowOffset = (short) row;
		colOffset = (short) col;
		return cacheKeys;
	}
}
