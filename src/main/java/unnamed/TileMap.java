/*
 * A tile layer that works in one of two modes, and paintMap picks the mode by whether tileMap is
 * set. In full-map mode readMap loads the tile images and a row-major grid of tile indices, and
 * paintMap cuts each visible tile out of its sheet image. In block mode readBlock stores tile
 * blocks in three parallel vectors (packed position key, packed origin, tile data), and loadBlocks
 * moves blocks between those vectors and a blockRows×blockCols window. paintMap then draws that
 * window by tile id. The three vectors always change together at the same index, so their lengths
 * and order stay matched.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TileMap extends Resource {

    public final int getTileWidth() {
        return this.tileWidth;
    }

    public final int getTileHeight() {
        return this.tileHeight;
    }

    public final void draw(Graphics g, int x, int y, int anchor) {
    }

    public final void setMapRows(int mapRows) {
        this.mapRows = mapRows;
    }

    public final void setMapCols(int mapCols) {
        this.mapCols = mapCols;
    }

    /**
     * Only the first call builds tileIds and tileImages; later calls still read the id list so the
     * stream stays at the right position.
     */
    public final void readTileSet(DataInputStream dis) throws IOException {
        this.tileWidth = (short) dis.readShort();
        this.tileHeight = (short) dis.readShort();
        int tileCount = dis.readByte();
        if (this.tileIds == null) {
            this.tileIds = new short[tileCount];
            this.tileImages = new Resource[tileCount];
            for (int i = 0; i < tileCount; ++i) {
                this.tileIds[i] = (short) dis.readShort();
                this.tileImages[i] = EffectPlayer.getResource(this.tileIds[i], true);
            }
        } else {
            // Tile set already loaded: skip the ids
            for (int i = 0; i < tileCount; ++i) {
                dis.readShort();
            }
        }
    }

    /**
     * Reads tile size, map rows and cols, a count, that many tile ids, then rows×cols index bytes
     * in row-major order; unlike readTileSet it replaces the tile arrays on every call.
     */
    public final void readMap(DataInputStream dis) throws IOException {
        this.tileWidth = (short) dis.readShort();
        this.tileHeight = (short) dis.readShort();
        this.mapRows = dis.readShort();
        this.mapCols = dis.readShort();
        int byteCount = dis.readByte();
        this.tileIds = new short[byteCount];
        this.tileImages = new Resource[byteCount];
        for (int i = 0; i < byteCount; ++i) {
            this.tileIds[i] = (short) dis.readShort();
            this.tileImages[i] = EffectPlayer.getResource(this.tileIds[i], true);
        }
        this.tileMap = new byte[this.mapRows][this.mapCols];
        for (int row = 0; row < this.mapRows; ++row) {
            for (int col = 0; col < this.mapCols; ++col) {
                this.tileMap[row][col] = (byte) dis.readByte();
            }
        }
    }

    /**
     * Reads one block (origin y, row count, origin x, col count, then the tile bytes) and appends
     * it to the cache vectors under its grid position; the shared cacheKeys vector is returned.
     */
    public final Vector readBlock(DataInputStream dis, int row, int col) throws IOException {
        int y = dis.readShort();
        int tileRows = dis.readByte();
        int x = dis.readShort();
        int tileCols = dis.readByte();
        byte[][] tileData = new byte[tileRows][tileCols];
        for (int i = 0; i < tileRows; ++i) {
            for (int j = 0; j < tileCols; ++j) {
                tileData[i][j] = (byte) dis.readByte();
            }
        }
        // Packs y into the high 16 bits and x into the low 16 bits: y = 3 and x = 5 give
        // 0x00030005. The position key uses the same packing, and loadBlocks searches for it.
        int key = ((y << 16) & 0xFFFF0000) + (x & 0xFFFF);
        int position = ((row << 16) & 0xFFFF0000) + (col & 0xFFFF);
        this.cacheKeys.addElement(new Integer(position));
        this.cacheOffsets.addElement(new Integer(key));
        this.cacheData.addElement(tileData);
        return this.cacheKeys;
    }

    public final void paintMap(Graphics g, int screenX, int screenY, int scrollX, int scrollY, int screenW, int screenH) {
        g.setClip(screenX, screenY, screenW, screenH);
        if (this.tileMap != null) {
            // With scrollX 50, tileWidth 16 and screenW 100, startCol is 3 and endCol is 3 + 7 =
            // 10, and the first column is drawn 50 % 16 = 2 pixels left of screenX.
            int startCol = scrollX / this.tileWidth;
            int startRow = scrollY / this.tileHeight;
            int endCol = startCol + ThreadUtil.ceilDiv(screenW, this.tileWidth);
            int endRow = startRow + ThreadUtil.ceilDiv(screenH, this.tileHeight);
            if (startCol < 0) {
                startCol = 0;
            }
            if (startRow < 0) {
                startRow = 0;
            }
            // The end indices are clamped to the last row and column, so a view that runs past the
            // map edge draws no out-of-range tiles.
            if (endCol >= this.tileMap[0].length) {
                endCol = this.tileMap[0].length - 1;
            }
            if (endRow >= this.tileMap.length) {
                endRow = this.tileMap.length - 1;
            }
            for (int row = startRow; row <= endRow; ++row) {
                for (int col = startCol; col <= endCol; ++col) {
                    int tileX = screenX + (col - startCol) * this.tileWidth - scrollX % this.tileWidth;
                    int tileY = screenY + (row - startRow) * this.tileHeight - scrollY % this.tileHeight;
                    // The clip is the overlap of this tile and the viewport, so a partly visible
                    // tile at the border does not draw outside the view.
                    int clipX = tileX > screenX ? tileX : screenX;
                    int clipY = tileY > screenY ? tileY : screenY;
                    int clipW = tileX + this.tileWidth < screenX + screenW ? tileX + this.tileWidth - clipX : screenX + screenW - clipX;
                    int clipH = tileY + this.tileHeight < screenY + screenH ? tileY + this.tileHeight - clipY : screenY + screenH - clipY;
                    g.setClip(clipX, clipY, clipW, clipH);
                    int imageWidth = Resource.getWidth(this.tileImages[this.tileMap[row][col]], 0);
                    // The tile value picks both the image and the frame in it: with a
                    // 64-pixel-wide sheet and 16-pixel tiles there are 4 per row, so value 5 takes
                    // the frame at srcX 16, srcY 16. The image is then shifted so that frame lands
                    // on the clipped tile.
                    int tilesPerRow = imageWidth / this.tileWidth + (imageWidth % this.tileWidth == 0 ? 0 : 1);
                    int srcX = this.tileMap[row][col] % tilesPerRow * this.tileWidth;
                    int srcY = this.tileMap[row][col] / tilesPerRow * this.tileHeight;
                    Resource.drawResource(g, this.tileImages[this.tileMap[row][col]], tileX - srcX, tileY - srcY, 0);
                }
            }
        } else {
            int blockCol = 0;
            int blockRow = 0;
            byte[][] blockData = null;
            for (int rowIdx = 0; rowIdx < this.blockCache.length; ++rowIdx) {
                for (int colIdx = 0; colIdx < this.blockCache[rowIdx].length; ++colIdx) {
                    blockData = this.blockCache[rowIdx][colIdx];
                    // The low half of the packed origin gives the pixel x and the high half the
                    // pixel y, matching readBlock's packing.
                    blockRow = (this.blockOffsets[rowIdx][colIdx] & 0xFFFF) * this.tileWidth;
                    blockCol = ((this.blockOffsets[rowIdx][colIdx] >>> 16) & 0xFFFF) * this.tileHeight;
                    for (int tileRow = 0; tileRow < blockData.length; ++tileRow) {
                        for (int tileCol = 0; tileCol < blockData[tileRow].length; ++tileCol) {
                            byte tileIndex = blockData[tileRow][tileCol];
                            // Negative indices mark empty cells and are skipped, as are tiles
                            // whose id is negative.
                            if (tileIndex >= 0) {
                                int worldX = blockRow + tileCol * this.tileWidth;
                                int worldY = blockCol + tileRow * this.tileHeight;
                                int overlap = ThreadUtil.rectRelation(worldX, worldY, this.tileWidth, this.tileHeight, scrollX, scrollY, screenW, screenH);
                                // A tile is drawn only when rectRelation returns 2 or 4 for the
                                // tile against the scrolled view.
                                if (overlap == 2 || overlap == 4) {
                                    short tileId = this.tileIds[tileIndex];
                                    if (tileId >= 0) {
                                        boolean draw = true;
                                        // A tile in a block that is not the last in its row or
                                        // column is skipped if it reaches past the next cell
                                        // boundary, measured from cacheRow/cacheCol in
                                        // RenderConfig cell sizes.
                                        if ((colIdx < this.blockCache[rowIdx].length - 1 && worldX + this.tileWidth > (this.cacheCol + colIdx + 1) * RenderConfig.cellWidth) || (rowIdx < this.blockCache.length - 1 && worldY + this.tileHeight > (this.cacheRow + rowIdx + 1) * RenderConfig.cellHeight)) {
                                            draw = false;
                                        }
                                        if (draw) {
                                            Resource.drawById(g, tileId, worldX + screenX - scrollX, worldY + screenY - scrollY, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resets the clip to the largest positive short extent so later drawing is not limited by
        // the last tile clip.
        g.setClip(0, 0, 32767, 32767);
    }

    /**
     * Rebuilds the block window at origin newRow, newCol. Blocks that overlap the previous window
     * at oldRow, oldCol are moved over directly, and other blocks come out of the cache vectors.
     * Old blocks that fall out of the window go back into the cache.
     */
    public final Vector loadBlocks(int newRow, int newCol, int oldRow, int oldCol, int blockRows, int blockCols) {
        if (this.blockCache == null) {
            this.blockCache = new byte[blockRows][blockCols][][];
            this.blockOffsets = new int[blockRows][blockCols];
        }
        byte[][][][] newBlockCache = new byte[blockRows][blockCols][][];
        int[][] newBlockOffsets = new int[blockRows][blockCols];
        byte[][] usedFlags = new byte[blockRows][blockCols];
        for (int row = 0; row < blockRows; ++row) {
            for (int col = 0; col < blockCols; ++col) {
                int targetRow = newRow + row;
                int targetCol = newCol + col;
                // Every block counts as new when oldRow or oldCol is negative, which means there
                // is no previous window.
                if (oldRow < 0 || oldCol < 0 || targetRow < oldRow || targetRow >= oldRow + blockRows || targetCol < oldCol || targetCol >= oldCol + blockCols) {
                    int cacheKey = ((targetRow << 16) & 0xFFFF0000) + (targetCol & 0xFFFF);
                    Integer keyInt = new Integer(cacheKey);
                    if (this.cacheKeys.contains(keyInt)) {
                        int cacheIndex = this.cacheKeys.indexOf(keyInt);
                        // A block taken from the cache is removed from all three vectors at the
                        // same index, so the vectors stay matched.
                        newBlockCache[row][col] = (byte[][]) this.cacheData.elementAt(cacheIndex);
                        newBlockOffsets[row][col] = ((Integer) this.cacheOffsets.elementAt(cacheIndex)).intValue();
                        this.cacheKeys.removeElementAt(cacheIndex);
                        this.cacheOffsets.removeElementAt(cacheIndex);
                        this.cacheData.removeElementAt(cacheIndex);
                    } else {
                        // A block that is not found in the cache is only logged, and its slot in
                        // the new window stays null.
                        System.out.println("随机层刷新缓冲区错误！");
                    }
                } else {
                    newBlockCache[row][col] = this.blockCache[targetRow - oldRow][targetCol - oldCol];
                    newBlockOffsets[row][col] = this.blockOffsets[targetRow - oldRow][targetCol - oldCol];
                    // Marks the old slot as reused so the pass below does not push it into the
                    // cache.
                    usedFlags[targetRow - oldRow][targetCol - oldCol] = 1;
                }
            }
        }
        // Moving a 3×3 window from (0,0) to (0,1) sends old column 0 to the cache; it is appended
        // at the end after any older copy under the same key is removed.
        if (oldRow >= 0 && oldCol >= 0) {
            for (int row = 0; row < blockRows; ++row) {
                for (int col = 0; col < blockCols; ++col) {
                    if (usedFlags[row][col] == 0) {
                        int key = ((oldRow + row << 16) & 0xFFFF0000) + ((oldCol + col) & 0xFFFF);
                        Integer keyInt = new Integer(key);
                        int existIndex;
                        if ((existIndex = this.cacheKeys.indexOf(keyInt)) >= 0) {
                            this.cacheKeys.removeElementAt(existIndex);
                            this.cacheOffsets.removeElementAt(existIndex);
                            this.cacheData.removeElementAt(existIndex);
                        }
                        this.cacheKeys.addElement(keyInt);
                        this.cacheOffsets.addElement(new Integer(this.blockOffsets[row][col]));
                        this.cacheData.addElement(this.blockCache[row][col]);
                    }
                }
            }
        }
        // Drops entries from the front, which holds the oldest, until at most
        // RenderConfig.defaultCellSize remain.
        byte cacheLimit = RenderConfig.defaultCellSize;
        while (this.cacheKeys.size() > cacheLimit) {
            this.cacheKeys.removeElementAt(0);
            this.cacheOffsets.removeElementAt(0);
            this.cacheData.removeElementAt(0);
        }
        this.blockCache = null;
        this.blockOffsets = null;
        this.blockCache = newBlockCache;
        this.blockOffsets = newBlockOffsets;
        // The new origin is recorded for paintMap's cell-boundary test and as the base of the
        // window indices.
        this.cacheRow = (short) newRow;
        this.cacheCol = (short) newCol;
        return this.cacheKeys;
    }

    private int tileWidth;
    private int tileHeight;
    private int mapRows;
    private int mapCols;
    private short[] tileIds;
    private Resource[] tileImages;
    /**
     * Stays null in block mode, and paintMap uses that to choose the block path.
     */
    private byte[][] tileMap;
    /**
     * -1 until loadBlocks first sets the window origin.
     */
    private short cacheRow = -1;
    private short cacheCol = -1;
    private byte[][][][] blockCache;
    private int[][] blockOffsets;
    /**
     * Parallel to cacheOffsets and cacheData: the packed grid position of each cached block,
     * oldest first.
     */
    private Vector cacheKeys = new Vector();
    private Vector cacheOffsets = new Vector();
    private Vector cacheData = new Vector();
}
