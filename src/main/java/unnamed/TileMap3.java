/*
 * Draws a layered tile map, either from a full grid read by readMap or from blocks streamed into a
 * sliding window. With a full grid, drawLayer draws the visible rows and columns of each layer
 * from tile-sheet images. In streamed mode, load supplies the per-layer tile ids and cacheBlock
 * stores decoded blocks under packed block keys. refreshCache then rebuilds the intRow by intCol
 * window from the previous window and the cache, and drawLayer draws from that window. The three
 * cache vectors stay index-aligned and oldest first, trimmed to RenderConfig.defaultCellSize after
 * each refresh.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TileMap3 extends Resource
{
    private int tileWidth;
    private int tileHeight;
    private int mapRows;
    private int mapCols;
    /**
     * tileIndices[layer][n] holds each layer's tile resource ids; tileImages holds the resources
     * resolved from them at the same positions, null where the id is negative.
     */
    private short[][]    tileIndices;
    private Resource[][] tileImages;
    /**
     * tileMap[layer][row][col] holds each cell's value for a full map, with negative meaning
     * empty. It stays null in streamed mode, and drawLayer picks its branch by that.
     */
    private byte[][][]   tileMap;

    /**
     * Origin of the current window in block coordinates, set by refreshCache and used by
     * drawLayer's edge test.
     */
    private short cacheX     = -1;
    private short cacheY     = -1;
    /**
     * cachedBlocks[row][col] is the decoded block at each window cell, laid out [layer][row][col]
     * inside; cachedFlags holds the matching packed header word from cacheBlock.
     */
    private byte[][][][][]  cachedBlocks;
    private int[][]         cachedFlags;

    /**
     * Parallel vectors: block key, packed header word and decoded block share a position.
     */
    private Vector cacheKeys = new Vector();
    private Vector cacheIndices = new Vector();
    private Vector cacheData = new Vector();

    public final int getTileWidth() { return this.tileWidth; }

    public final int getTileHeight() { return this.tileHeight; }

    /**
     * readMap overwrites the row and column counts from the stream.
     */
    public final void setMapRows(int mapRows) { this.mapRows = mapRows; }

    public final void setMapCols(int mapCols) { this.mapCols = mapCols; }

    /**
     * Reads tile size and the per-layer tile id lists. The lists are built only on the first call;
     * later calls still read and drop every id so the stream stays aligned. The tile size is
     * replaced on every call.
     */
    public final void load(DataInputStream dis) throws IOException
    {
        tileWidth  = dis.readShort();
        tileHeight = dis.readShort();

        byte byte1 = dis.readByte();
        if (this.tileIndices == null)
        {
            this.tileIndices = new short[byte1][];
            this.tileImages  = new Resource[byte1][];
            for (int i = 0; i < byte1; ++i)
            {
                byte byte2;
                this.tileIndices[i]  = new short[byte2 = dis.readByte()];
                this.tileImages[i] = new Resource[byte2];
                for (int j = 0; j < byte2; ++j)
                    if ((this.tileIndices[i][j] = dis.readShort()) >= 0)
                    {
                        this.tileImages[i][j] = EffectPlayer.getResource(this.tileIndices[i][j], true);
                    }
            }
        }
        else
        {
            // tiles already loaded: skip the stored tile ids
            for (int i = 0; i < byte1; ++i)
            {
                byte byte2 = dis.readByte();
                for (int j = 0; j < byte2; ++j)
                {
                    dis.readShort();
                }
            }
        }
    }

    /**
     * Reads a full map: tile size, row and column counts, the per-layer tile id lists, then for
     * each layer mapRows times mapCols cell bytes, row by row. Unlike load, it always replaces
     * tileIndices and tileImages.
     */
    public final void readMap(DataInputStream dis) throws IOException
    {
        tileWidth  = dis.readShort();
        tileHeight = dis.readShort();
        mapRows  = dis.readShort();
        mapCols  = dis.readShort();

        byte byte1;
        this.tileIndices = new short[byte1 = dis.readByte()][];
        this.tileImages  = new Resource[byte1][];
        for (int i = 0; i < byte1; ++i)
        {
            byte byte2;
            this.tileIndices[i] = new short[byte2 = dis.readByte()];
            this.tileImages[i]  = new Resource[byte2];
            for (int j = 0; j < byte2; ++j)
                if ((this.tileIndices[i][j] = dis.readShort()) >= 0)
                {
                    this.tileImages[i][j] = EffectPlayer.getResource(this.tileIndices[i][j], true);
                }
        }

        this.tileMap = new byte[byte1][this.mapRows][this.mapCols];
        for (int i = 0; i < byte1; ++i)
            for (int j = 0; j < this.mapRows; ++j)
            {
                for (int k = 0; k < this.mapCols; ++k)
                    this.tileMap[i][j][k] = dis.readByte();
            }
    }

    /**
     * Reads a block header of a short, a byte row count, a short and a byte column count. Then,
     * for each cell, it reads a byte count followed by that many packed tile bytes. Cells without
     * an entry on a layer stay -1.
     */
    public final Vector cacheBlock(DataInputStream dis, int i, int j) throws IOException
    {
        short w        = dis.readShort();
        byte byte1 = dis.readByte();
        short h        = dis.readShort();
        byte byte2 = dis.readByte();
        
        int byteTileLayerNum;
        byte[][][] tiles = new byte[byteTileLayerNum = this.tileIndices.length][byte1][byte2];
        
        if (byteTileLayerNum > 0)
        {
            for (int j1 = 0; j1 < byte1; ++j1)
            {
                for (int k1 = 0; k1 < byte2; ++k1)
                    for (int i1 = 0; i1 < byteTileLayerNum; ++i1)
                        tiles[i1][j1][k1] = -1;
            }

            for (int i1 = 0; i1 < byte1; ++i1)
            {
                for (int j1 = 0; j1 < byte2; ++j1)
                {
                    byte byte4 = dis.readByte();
                    for (int k1 = 0; k1 < byte4; ++k1)
                    {
                        byte byte5;
                        // Bits 5 to 7 pick the layer and bits 0 to 4 the tile, so 0x45 puts tile 5
                        // on layer 2. The & 7 keeps the layer right even when a negative byte
                        // sign-extends under >>. Tile values therefore run from 0 to 31.
                        tiles[(byte5 = dis.readByte()) >> 5 & 7][i1][j1] = (byte)(byte5 & 31);
                    }
                }
            }
        }

        // Both words pack two values into 16 bits each: the key holds i and j, so i 1 and j 4 give
        // 0x00010004, and the second holds the two header shorts.
        this.cacheKeys.addElement(new Integer((i << 16 & 0xFFFF0000) + (j & 0x0000FFFF)));
        this.cacheIndices.addElement(new Integer((w << 16 & 0xFFFF0000) + (h & 0x0000FFFF)));
        this.cacheData.addElement(tiles);
        return this.cacheKeys;
    }
    
    /**
     * Follows ObjectLayer.refreshCache, but carries cachedFlags alongside the blocks and
     * cacheIndices alongside the cache, so the three vectors gain and lose entries together.
     */
    public final Vector refreshCache(int i, int j, int i0, int j0, int intRow, int intCol)
    {
        if (this.cachedBlocks == null)
        {
            this.cachedBlocks = new byte[intRow][intCol][tileIndices.length][][];
            this.cachedFlags = new int[intRow][intCol];
        }

        byte[][][][][] tiles = new byte[intRow][intCol][tileIndices.length][][];
        int[][]        indices = new int[intRow][intCol];
        // Indexed by old window position; marks cells the new window reuses.
        byte[][]                mflags = new byte[intRow][intCol];

        for (int i1 = 0; i1 < intRow; ++i1)
            for (int j1 = 0; j1 < intCol; ++j1)
            {
                int k1 = i + i1;
                int l1 = j + j1;
                if (i0 >= 0 && j0 >= 0 && k1 >= i0 && k1 < i0 + intRow && l1 >= j0 && l1 < j0 + intCol)
                {
                    tiles[i1][j1]  = this.cachedBlocks[k1 - i0][l1 - j0];
                    indices[i1][j1] = this.cachedFlags[k1 - i0][l1 - j0];
                    mflags[k1 - i0][l1 - j0]      = 1;
                }
                else
                {
                    Integer integer = new Integer((k1 << 16 & 0xFFFF0000) + (l1 & 0x0000FFFF));
                    // A block missing from the cache leaves its window cell null and only prints a
                    // message.
                    if (this.cacheKeys.contains(integer))
                    {
                        int i2 = this.cacheKeys.indexOf(integer);
                        tiles[i1][j1]  = (byte[][][]) this.cacheData.elementAt(i2);
                        indices[i1][j1] = ((Integer) this.cacheIndices.elementAt(i2)).intValue();
                        this.cacheKeys.removeElementAt(i2);
                        this.cacheIndices.removeElementAt(i2);
                        this.cacheData.removeElementAt(i2);
                    }
                    else
                    {
                        System.out.println("规则层刷新缓冲去错误");
                    }
                }
            }
        
        if (i0 >= 0 && j0 >= 0)
        {
            for (int i1 = 0; i1 < intRow; ++i1)
                for (int j1 = 0; j1 < intCol; ++j1)
                {
                    if (mflags[i1][j1] == 0)
                    {
                        Integer integer = new Integer(((i0 + i1) << 16 & 0xFFFF0000) + ((j0 + j1) & 0x0000FFFF));
                        int i2 = this.cacheKeys.indexOf(integer);
                        if (i2 >= 0)
                        {
                            this.cacheKeys.removeElementAt(i2);
                            this.cacheIndices.removeElementAt(i2);
                            this.cacheData.removeElementAt(i2);
                        }
                        this.cacheKeys.addElement(integer);
                        // An evicted block keeps its packed header word, so the word comes back
                        // when the block re-enters the window.
                        this.cacheIndices.addElement(new Integer(this.cachedFlags[i1][j1]));
                        this.cacheData.addElement(this.cachedBlocks[i1][j1]);
                    }
                }
        }
        byte byte5;
        // Oldest entries sit at index 0, so trimming from the front keeps the most recently
        // evicted blocks up to the RenderConfig.defaultCellSize limit.
        for (int i1 = (byte5 = RenderConfig.defaultCellSize); this.cacheKeys.size() > i1; )
        {
            this.cacheKeys.removeElementAt(0);
            this.cacheIndices.removeElementAt(0);
            this.cacheData.removeElementAt(0);
        }

        this.cachedBlocks = null;
        this.cachedFlags = null;
        this.cachedBlocks = tiles;
        this.cachedFlags = indices;

        this.cacheX = (short)i; 
        this.cacheY = (short)j;
        return this.cacheKeys;
    }

    /**
     * Draws into the screen rectangle at xStart, yStart of size width by height, where xOffset and
     * yOffset are the map pixel shown at its top-left. The final clip reset stops later drawing
     * from being confined to this rectangle.
     */
    public final void drawLayer(Graphics graphics, int xStart, int yStart, int xOffset, int yOffset, int width, int height)
    {
        graphics.setClip(xStart, yStart, width, height);

        if (this.tileMap != null)
        {
            // Example: xOffset 50 and tileWidth 16 give first column 3 and a shift of 50 % 16 = 2.
            // Column 3 then starts 2 pixels left of xStart, and column 4 at xStart + 14.
            int intBeginX = xOffset / this.tileWidth;
            int intBeginY = yOffset / this.tileHeight;
            int intEndX = intBeginX + ThreadUtil.ceilDiv(width, this.tileWidth);
            int intEndY = intBeginY + ThreadUtil.ceilDiv(height, this.tileHeight);
            
            // Begin indices are raised to 0 and end indices capped at the last row and column; the
            // loops below include both ends.
            if (intBeginX < 0) intBeginX = 0;
            if (intBeginY < 0) intBeginY = 0;
            // Clamps against tileMap[0][0].length, which is mapCols, and tileMap[0].length, which
            // is mapRows.
            if (intEndX >= this.tileMap[0][0].length) intEndX = this.tileMap[0][0].length - 1;
            if (intEndY >= this.tileMap[0].length) intEndY = this.tileMap[0].length - 1;

            for (int i = 0; i < this.tileIndices.length; ++i)
            {
                for (int settleY = intBeginY; settleY <= intEndY; ++settleY)
                {
                    for (int settleX = intBeginX; settleX <= intEndX; ++settleX)
                    {
                        byte mapByte;
                        if ((mapByte = this.tileMap[i][settleY][settleX]) >= 0 && this.tileImages[i][mapByte] != null)
                        {
                            int i1 = (settleX - intBeginX) * this.tileWidth + xStart - xOffset % this.tileWidth;
                            int j1 = (settleY - intBeginY) * this.tileHeight + yStart - yOffset % this.tileHeight;

                            // Clips to the part of this tile's cell inside the target rectangle,
                            // so the sheet image drawn below shows only this tile.
                            graphics.setClip(i1 > xStart ? i1 : xStart, j1 > yStart ? j1 : yStart,
                                i1 + this.tileWidth < xStart + width? this.tileWidth  - ((i1 > xStart ? i1 : xStart) - i1) : xStart + width  - (i1 > xStart ? i1 : xStart),
                                j1 + this.tileHeight < yStart + height? this.tileHeight - ((j1 > yStart ? j1 : yStart) - j1) : yStart + height - (j1 > yStart ? j1 : yStart));

                            // The image is a sheet of tiles tileWidth wide, with its column count
                            // rounded up. A cell value draws from sheet column value % columns and
                            // row value / columns. Example: a 64-pixel sheet with tileWidth 16 has
                            // 4 columns, so value 6 uses column 2, row 1, shifting the image 32
                            // left and 16 up.
                            int intLayerIndex  = Resource.getWidth(this.tileImages[i][mapByte], 0);
                            int maxTileIndex   = intLayerIndex / this.tileWidth + (intLayerIndex % this.tileWidth == 0 ? 0 : 1);
                            int intfromwidth   = this.tileMap[i][settleY][settleX] % maxTileIndex * this.tileWidth;
                            int intfromheight  = this.tileMap[i][settleY][settleX] / maxTileIndex * this.tileHeight;

                            Resource.drawResource(graphics, this.tileImages[i][mapByte], i1 - intfromwidth, j1 - intfromheight, 0);
                        }
                    }
                }
            }
        }
        else
        {
            int intBeginX = 0;
            int intBeginY = 0;
            int intEndX = 0;
            int intEndY = 0;
            int intXtempIndex = 0;

            for (int i = 0; i < this.cachedBlocks.length; ++i)
            {
                for (int settleY = 0; settleY < this.cachedBlocks[i].length; ++settleY)
                {
                    byte[][][] cacheDatas = this.cachedBlocks[i][settleY];
                    // The low 16 bits of the block's packed word times tileWidth give its pixel x;
                    // the high 16 bits times tileHeight give its pixel y.
                    intBeginX = (this.cachedFlags[i][settleY] & 0x0000FFFF) * this.tileWidth;
                    intBeginY = (this.cachedFlags[i][settleY] >>> 16 & 0x0000FFFF) * this.tileHeight;
                    
                    // Inside a block, j is the layer, settleX the row and k the column.
                    for (int j = 0; j < cacheDatas.length; ++j)
                        for (int settleX = 0; settleX < cacheDatas[j].length; ++settleX)
                            for (int k = 0; k < cacheDatas[j][settleX].length; ++k)
                            {
                                byte b;
                                if ((b = cacheDatas[j][settleX][k]) >= 0)
                                {
                                    intEndX = intBeginX + k * this.tileWidth;
                                    intEndY = intBeginY + settleX * this.tileHeight;

                                    // Only overlap results 2 and 4 from ThreadUtil.rectRelation are
                                    // drawn.
                                    if ((intXtempIndex = ThreadUtil.rectRelation(intEndX, intEndY, this.tileWidth, this.tileHeight,
                                        xOffset, yOffset, width, height)) == 2 || intXtempIndex == 4)
                                    {
                                        if (this.tileIndices[j][b] >= 0)
                                        {
                                            boolean bOverlapBool = true;
                                            // A tile reaching past the right edge of its window
                                            // cell, (cacheY + settleY + 1) *
                                            // RenderConfig.cellWidth, is skipped unless it is in
                                            // the last window column. The bottom test does the
                                            // same with cacheX and cellHeight. Example: cacheY 2,
                                            // settleY 0 and cellWidth 64 give an edge of 192, so a
                                            // 16-wide tile at x 176 is drawn and one at 184 is
                                            // not.
                                            if (settleY < this.cachedBlocks[i].length - 1)
                                                if (intEndX + this.tileWidth > (this.cacheY + settleY + 1) * RenderConfig.cellWidth)
                                                {
                                                    bOverlapBool = false;
                                                }

                                            if (i < this.cachedBlocks.length - 1)
                                                if (intEndY + this.tileHeight > (this.cacheX + i + 1) * RenderConfig.cellHeight)
                                                {
                                                    bOverlapBool = false;
                                                }

                                            // Map pixels become screen positions by adding xStart
                                            // and yStart and removing the offsets.
                                            if (bOverlapBool)
                                                Resource.drawById(graphics, this.tileIndices[j][b], intEndX + xStart - xOffset, 
                                                    intEndY + yStart - yOffset, 0);
                                        }
                                    }
                                }
                            }
                }
            }
        }

        graphics.setClip(0, 0, 32767, 32767);
    }

    /**
     * Drawing goes through drawLayer; this Resource hook draws nothing.
     */
    public final void draw(Graphics graphics, int i, int j, int k) {}
}
