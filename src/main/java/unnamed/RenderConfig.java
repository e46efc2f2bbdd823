/*
 * Holds a map as a back-to-front list of layer resources and loads, paints and scrolls it. load
 * fills the layers and their block data from a stream. setOrigin moves the window of loaded cells
 * by letting each layer refresh its cache from the old and new origin, and getCells reports the
 * cells that window covers. paintLayers draws each layer type clipped to the view rectangle. The
 * first SpriteLayer in the list acts as an overlay whose per-level item lists are built by
 * resetOverlay and insertSorted and drawn by paintOverlay. Cell size and window size are static,
 * so all instances share them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RenderConfig
extends Resource {
    /**
     * Cell size used to turn block indices into positions; set by load and shared by all
     * instances.
     */
    public static short cellWidth;
    public static short cellHeight;
    /**
     * Window size in cells that setOrigin, scrollDirection and getCells use for the loaded area.
     */
    public static byte rowCount;
    public static byte columnCount;
    /**
     * Top-left cell of the loaded window; both start at -1 until setOrigin assigns a window.
     */
    public short originRow = (short)-1;
    public short originCol = (short)-1;
    public static byte defaultCellSize = 20;
    /**
     * Integers left by the last layer that returned a value from load or setOrigin; getCells
     * unpacks them as extra cells.
     */
    public Vector extraCells = new Vector();
    /**
     * Painted from the last element to the first, so element 0 ends up on top.
     */
    public Vector layers = new Vector();
    public TileGrid cursor;
    public int width;
    public int height;
    /**
     * First block coordinate pair from the last load; handed out once by takeStartPoint.
     */
    private short[] startPoint;

    /**
     * Paints each layer into the screen rectangle at (x, y) of size viewWidth by viewHeight,
     * showing map area from (viewX, viewY). Each branch sets its own clip and the clip is reset to
     * the full range after every layer, so no layer's clip leaks into the next.
     */
    public final void paintLayers(Graphics graphics, int x, int y, int viewX, int viewY, int viewWidth, int viewHeight) {
        int layerIndex = this.layers.size() - 1;
        while (layerIndex >= 0) {
            Resource drawable = (Resource)this.layers.elementAt(layerIndex);
            if (drawable instanceof TileLayer) {
                TileLayer tileLayer = (TileLayer)drawable;
                if (tileLayer.image == null) {
                    // The tile sheet is fetched on first paint; while it cannot be loaded the
                    // layer is skipped and the fetch is retried on the next paint.
                    tileLayer.image = EffectPlayer.getImage(tileLayer.imageId, false);
                }
                if (tileLayer.image != null) {
                    // Rounds up, so a 100 pixel wide sheet with 16 pixel tiles counts 6 + 1 = 7
                    // tiles per row.
                    int tilesPerRow = tileLayer.image.getWidth() / tileLayer.tileWidth + (tileLayer.image.getWidth() % tileLayer.tileWidth == 0 ? 0 : 1);
                    // The last column adds a rounded-up view width to the first, one more than a
                    // view aligned to tiles needs, to cover a partly shown tile at each edge;
                    // viewX 40, viewWidth 100 and 16 pixel tiles give columns 2 to 9, clamped to
                    // the grid below.
                    int firstCol = viewX / tileLayer.tileWidth;
                    int firstRow = viewY / tileLayer.tileHeight;
                    int lastCol = firstCol + ThreadUtil.ceilDiv(viewWidth, tileLayer.tileWidth);
                    int lastRow = firstRow + ThreadUtil.ceilDiv(viewHeight, tileLayer.tileHeight);
                    if (firstCol < 0) {
                        firstCol = 0;
                    }
                    if (firstRow < 0) {
                        firstRow = 0;
                    }
                    if (lastCol >= tileLayer.tileGrid[0].length) {
                        lastCol = tileLayer.tileGrid[0].length - 1;
                    }
                    if (lastRow >= tileLayer.tileGrid.length) {
                        lastRow = tileLayer.tileGrid.length - 1;
                    }
                    for (int row = firstRow; row <= lastRow; row++) {
                        for (int col = firstCol; col <= lastCol; col++) {
                            // Shifts every tile left by the part of the first tile that is
                            // scrolled past; with viewX 40 and 16 pixel tiles, column 2 starts at
                            // x - 8.
                            int tileX = (col - firstCol) * tileLayer.tileWidth + x - viewX % tileLayer.tileWidth;
                            int tileY = (row - firstRow) * tileLayer.tileHeight + y - viewY % tileLayer.tileHeight;
                            int clipX = tileX > x ? tileX : x;
                            int clipY = tileY > y ? tileY : y;
                            // Clips to the part of this tile inside the view: the left and top
                            // edges start no earlier than x and y, and the width stops at the
                            // tile's right edge or the view's right edge, whichever comes first.
                            graphics.setClip(clipX, clipY, tileX + tileLayer.tileWidth < x + viewWidth ? tileLayer.tileWidth - (clipX - tileX) : x + viewWidth - clipX, tileY + tileLayer.tileHeight < y + viewHeight ? tileLayer.tileHeight - (clipY - tileY) : y + viewHeight - clipY);
                            // source position of the tile inside the tile sheet
                            int sourceX = (tileLayer.tileGrid[row][col] & 0xFF) % tilesPerRow * tileLayer.tileWidth;
                            int sourceY = (tileLayer.tileGrid[row][col] & 0xFF) / tilesPerRow * tileLayer.tileHeight;
                            // Draws the whole sheet shifted so the chosen tile lands on (tileX,
                            // tileY); the clip set above hides the rest of the sheet.
                            tileLayer.image.paintFrame(graphics, tileX - sourceX, tileY - sourceY, tileLayer.animIndex, -1, 0);
                        }
                    }
                    graphics.setClip(0, 0, 32767, 32767);
                }
            } else if (drawable instanceof ObjectLayer && !(drawable instanceof SpriteLayer)) {
                ObjectLayer gridLayer = (ObjectLayer)drawable;
                // With visible false the layer draws its own object list; row i of objectData
                // holds the resource id, frame, x, y and a value passed on to the paint call.
                if (!gridLayer.visible) {
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    for (int objectIndex = 0; objectIndex < gridLayer.objectData.length; objectIndex++) {
                        if (gridLayer.objects[objectIndex] == null) {
                            // Objects whose resource cannot be fetched yet are skipped and looked
                            // up again on the next paint.
                            gridLayer.objects[objectIndex] = EffectPlayer.getResource(gridLayer.objectData[objectIndex][0], false);
                            if (gridLayer.objects[objectIndex] == null) {
                                continue;
                            }
                        }
                        if (gridLayer.objects[objectIndex] instanceof TileLayer2) {
                            TileLayer2 frameSet = (TileLayer2)gridLayer.objects[objectIndex];
                            // The bounds of a TileLayer2 frame are shifted by that frame's offsets
                            // before testing against the view; the object is drawn only when
                            // rectRelation returns 2 or 4.
                            int overlap = ThreadUtil.rectRelation(gridLayer.objectData[objectIndex][2] - frameSet.getXOffset(gridLayer.objectData[objectIndex][1]), gridLayer.objectData[objectIndex][3] - frameSet.getYOffset(gridLayer.objectData[objectIndex][1]), frameSet.getWidthAt(gridLayer.objectData[objectIndex][1]), frameSet.getHeightAt(gridLayer.objectData[objectIndex][1]), viewX, viewY, viewWidth, viewHeight);
                            if (overlap == 2 || overlap == 4) {
                                // The object state is moved to screen space and restarted on its
                                // frame each paint before it is drawn.
                                gridLayer.objectStates[objectIndex].setPosition(gridLayer.objectData[objectIndex][2] + x - viewX, gridLayer.objectData[objectIndex][3] + y - viewY);
                                gridLayer.objectStates[objectIndex].startAnimation(gridLayer.objectData[objectIndex][1], -1);
                                gridLayer.objectStates[objectIndex].paint(graphics, gridLayer.objectData[objectIndex][4]);
                            }
                        } else if (gridLayer.objects[objectIndex] instanceof Sprite) {
                            Sprite sprite = (Sprite)gridLayer.objects[objectIndex];
                            int overlap = ThreadUtil.rectRelation(gridLayer.objectData[objectIndex][2], gridLayer.objectData[objectIndex][3], sprite.getRect(gridLayer.objectData[objectIndex][1])[2], sprite.getRect(gridLayer.objectData[objectIndex][1])[3], viewX, viewY, viewWidth, viewHeight);
                            if (overlap == 2 || overlap == 4) {
                                ((Sprite)gridLayer.objects[objectIndex]).paintFrame(graphics, gridLayer.objectData[objectIndex][2] + x - viewX, gridLayer.objectData[objectIndex][3] + y - viewY, gridLayer.objectFlags[objectIndex], gridLayer.objectData[objectIndex][1], gridLayer.objectData[objectIndex][4]);
                            }
                        }
                    }
                    graphics.setClip(0, 0, 32767, 32767);
                } else if (gridLayer.cacheBlocks != null) {
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    for (int blockRow = 0; blockRow < gridLayer.cacheBlocks.length; blockRow++) {
                        for (int blockCol = 0; blockCol < gridLayer.cacheBlocks[blockRow].length; blockCol++) {
                            short[][] entries = gridLayer.cacheBlocks[blockRow][blockCol];
                            for (int entryIndex = 0; entryIndex < entries.length; entryIndex++) {
                                short[] entry = entries[entryIndex];
                                short resourceId = entry[0];
                                short entryX = entry[1];
                                short entryY = entry[2];
                                // The fourth short packs the frame in bits 3 to 7 and draw flags
                                // in bits 0 to 2, so 43 gives frame 5 and flags 3.
                                int frame = entry[3] >>> 3 & 0x1F;
                                int flags = entry[3] & 7;
                                Resource resource = EffectPlayer.getResource(resourceId, true);
                                if (resource != null) {
                                    // objects starting in an earlier block are painted by that block
                                    boolean paint = true;
                                    if (resource instanceof TileLayer2) {
                                        TileLayer2 frameSet = (TileLayer2)resource;
                                        short offsetLeft = frameSet.getXOffset(frame);
                                        short offsetTop = frameSet.getYOffset(frame);
                                        int overlap = ThreadUtil.rectRelation(entryX - offsetLeft, entryY - offsetTop, frameSet.getWidthAt(frame), frameSet.getHeightAt(frame), viewX, viewY, viewWidth, viewHeight);
                                        if (overlap == 2 || overlap == 4) {
                                            // An entry whose left or top edge lies before the
                                            // start of its block, computed from originY plus
                                            // blockCol times cellWidth and from originX plus
                                            // blockRow times cellHeight, is skipped for blocks
                                            // after the first row or column.
                                            if (blockCol > 0 && entryX - offsetLeft < (gridLayer.originY + blockCol) * RenderConfig.cellWidth) {
                                                paint = false;
                                            }
                                            if (blockRow > 0 && entryY - offsetTop < (gridLayer.originX + blockRow) * RenderConfig.cellHeight) {
                                                paint = false;
                                            }
                                            if (paint) {
                                                frameSet.draw(graphics, entryX + x - viewX, entryY + y - viewY, flags);
                                            }
                                        }
                                    } else if (resource instanceof Sprite) {
                                        Sprite sprite = (Sprite)resource;
                                        int overlap = ThreadUtil.rectRelation(entryX, entryY, sprite.getWidth(), sprite.getHeight(), viewX, viewY, viewWidth, viewHeight);
                                        if (overlap == 2 || overlap == 4) {
                                            // The same block-boundary test as for frame sets, but
                                            // a Sprite has no frame offset, so its entry position
                                            // is its edge.
                                            if (blockCol > 0 && entryX < (gridLayer.originY + blockCol) * RenderConfig.cellWidth) {
                                                paint = false;
                                            }
                                            if (blockRow > 0 && entryY < (gridLayer.originX + blockRow) * RenderConfig.cellHeight) {
                                                paint = false;
                                            }
                                            if (paint) {
                                                sprite.draw(graphics, entryX + x - viewX, entryY + y - viewY, flags);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    graphics.setClip(0, 0, 32767, 32767);
                }
            } else if (drawable instanceof TileMap) {
                ((TileMap)drawable).paintMap(graphics, x, y, viewX, viewY, viewWidth, viewHeight);
            } else if (drawable instanceof TileMap3) {
                ((TileMap3)drawable).drawLayer(graphics, x, y, viewX, viewY, viewWidth, viewHeight);
            } else if (drawable instanceof TileMap4) {
                ((TileMap4)drawable).paintTiles(graphics, x, y, viewX, viewY, viewWidth, viewHeight);
            }
            graphics.setClip(0, 0, 32767, 32767);
            --layerIndex;
        }
    }

    /**
     * Draws every layer except TileGrid instances at (x, y) with anchor 0, from last to first,
     * resetting the clip before each one; the anchor argument is not passed on.
     */
    public final void draw(Graphics graphics, int x, int y, int anchor) {
        int layerIndex = this.layers.size() - 1;
        while (layerIndex >= 0) {
            // TileGrid layers are left out of the plain draw.
            if (!(this.layers.elementAt(layerIndex) instanceof TileGrid)) {
                graphics.setClip(0, 0, 32767, 32767);
                ((Resource)this.layers.elementAt(layerIndex)).draw(graphics, x, y, 0);
            }
            --layerIndex;
        }
    }

    /**
     * Only the first SpriteLayer in the list is drawn; any later ones are ignored.
     */
    public final void paintOverlay(Graphics graphics, int x, int y, int viewX, int viewY) {
        int layerIndex = 0;
        while (layerIndex < this.layers.size()) {
            Resource drawable = (Resource)this.layers.elementAt(layerIndex);
            if (drawable instanceof SpriteLayer) {
                ((SpriteLayer)drawable).drawItems(graphics, x, y, viewX, viewY);
                break;
            }
            ++layerIndex;
        }
    }

    /**
     * Rebuilds the overlay of the first SpriteLayer: all level lists and their flag lists are
     * dropped, and level 0 gets every item with the matching itemFlags entry at the same index, so
     * itemFlags must be at least as long as itemList.
     */
    public final void resetOverlay() {
        int layerIndex = 0;
        while (layerIndex < this.layers.size()) {
            if (this.layers.elementAt(layerIndex) instanceof SpriteLayer) {
                SpriteLayer overlayLayer = (SpriteLayer)this.layers.elementAt(layerIndex);
                overlayLayer.layerLists.clear();
                overlayLayer.layerAlphas.clear();
                Vector vector = new Vector();
                Vector vector2 = new Vector();
                int itemIndex = 0;
                // Raw short[] items whose resource is a TileLayer2 are replaced in place by animated
                // Markers. Level 0 is then rebuilt from the whole item list together with its
                // flags.
                while (itemIndex < overlayLayer.itemList.size()) {
                    // Items already converted by an earlier call are Sprite2 objects and are
                    // copied as they are.
                    Object object = overlayLayer.itemList.elementAt(itemIndex);
                    if (!(object instanceof Sprite2)) {
                        short[] itemData = (short[])object;
                        Resource drawable = EffectPlayer.getResource(itemData[0], false);
                        // Raw items whose resource is missing or not a TileLayer2 stay as short
                        // arrays in both itemList and the new level list.
                        if (drawable != null && drawable instanceof TileLayer2) {
                            short markerX = itemData[1];
                            short markerY = itemData[2];
                            int frame = itemData[3] >>> 3 & 0x1F;
                            Sprite2 marker = new Sprite2((TileLayer2)drawable, markerX, markerY);
                            marker.startAnimation(frame, -1);
                            overlayLayer.itemList.setElementAt(marker, itemIndex);
                        }
                    }
                    vector.addElement(overlayLayer.itemList.elementAt(itemIndex));
                    vector2.addElement(overlayLayer.itemFlags.elementAt(itemIndex));
                    ++itemIndex;
                }
                overlayLayer.layerLists.put(new Integer(0), vector);
                overlayLayer.layerAlphas.put(new Integer(0), vector2);
                break;
            }
            ++layerIndex;
        }
    }

    /**
     * Adds a marker to level 'level' of the first SpriteLayer, creating that level's list and flag
     * list together if absent; level 5 or above is dropped, and nothing happens when no
     * SpriteLayer exists.
     */
    public final void insertSorted(int level, Sprite2 marker, int flag) {
        int layerIndex = 0;
        while (layerIndex < this.layers.size()) {
            if (this.layers.elementAt(layerIndex) instanceof SpriteLayer) {
                SpriteLayer overlayLayer = (SpriteLayer)this.layers.elementAt(layerIndex);
                if (level >= 5) {
                    return;
                }
                Integer key = new Integer(level);
                Vector vector = null;
                Vector vector2 = null;
                if (overlayLayer.layerLists.containsKey(key)) {
                    vector = (Vector)overlayLayer.layerLists.get(key);
                    vector2 = (Vector)overlayLayer.layerAlphas.get(key);
                } else {
                    vector = new Vector();
                    vector2 = new Vector();
                    overlayLayer.layerLists.put(key, vector);
                    overlayLayer.layerAlphas.put(key, vector2);
                }
                // keep the list ordered by y position
                boolean inserted = false;
                int itemIndex = 0;
                // Inserts before the first item with a greater y, so the new marker goes after
                // items of equal y. Existing ys 10, 20, 20, 30 and a new y of 20 place it at index
                // 3. Raw items use their third short as y.
                while (itemIndex < vector.size()) {
                    int itemY;
                    Object object = vector.elementAt(itemIndex);
                    if (object instanceof Sprite2) {
                        itemY = ((Sprite2)object).tileY;
                    } else {
                        itemY = ((short[])object)[2];
                    }
                    if (itemY > marker.tileY) {
                        vector.insertElementAt(marker, itemIndex);
                        // The flag vector is kept index-aligned with the item vector, so each
                        // insert goes into both at the same position.
                        vector2.insertElementAt(new Byte((byte)flag), itemIndex);
                        inserted = true;
                        break;
                    }
                    ++itemIndex;
                }
                if (!inserted) {
                    vector.addElement(marker);
                    vector2.addElement(new Byte((byte)flag));
                }
                return;
            }
            ++layerIndex;
        }
    }

    /**
     * Only the first SpriteLayer is refreshed.
     */
    public final void refreshOverlay() {
        int layerIndex = 0;
        while (layerIndex < this.layers.size()) {
            if (this.layers.elementAt(layerIndex) instanceof SpriteLayer) {
                ((SpriteLayer)this.layers.elementAt(layerIndex)).refresh();
                break;
            }
            ++layerIndex;
        }
    }

    /**
     * Reads, in order: map width and height, the shared cell size, a layer count with one type
     * byte per layer plus layer-specific header data, then block coordinates and the per-block
     * data for each layer. Types 2 and 7 create an ObjectLayer or SpriteLayer with no header data;
     * types 8, 9 and 10 read a header into a TileMap, TileMap3 or TileMap4.
     */
    public final void load(DataInputStream dataInputStream) throws IOException {
        this.width = dataInputStream.readShort();
        this.height = dataInputStream.readShort();
        cellWidth = dataInputStream.readShort();
        cellHeight = dataInputStream.readShort();
        // existing layers are reused instead of being created again
        boolean reuseLayers = this.layers.size() > 0;
        byte layerCount = dataInputStream.readByte();
        int layerIndex = 0;
        while (layerIndex < layerCount) {
            int layerType = dataInputStream.readByte();
            if (layerType == 2) {
                if (reuseLayers) {
                    this.layers.elementAt(layerIndex);
                } else {
                    ObjectLayer gridLayer = new ObjectLayer();
                    gridLayer.visible = true;
                    this.layers.addElement(gridLayer);
                }
            } else if (layerType == 7) {
                if (reuseLayers) {
                    this.layers.elementAt(layerIndex);
                } else {
                    SpriteLayer overlayLayer = new SpriteLayer();
                    overlayLayer.visible = true;
                    this.layers.addElement(overlayLayer);
                }
            } else if (layerType == 8) {
                TileMap textLayer;
                if (reuseLayers) {
                    textLayer = (TileMap)this.layers.elementAt(layerIndex);
                } else {
                    textLayer = new TileMap();
                    this.layers.addElement(textLayer);
                }
                textLayer.readTileSet(dataInputStream);
                // Row and column counts round up, so a height of 250 with 16 pixel tiles gives 15
                // + 1 = 16 rows.
                textLayer.setMapRows(this.height / textLayer.getTileHeight() + (this.height % textLayer.getTileHeight() == 0 ? 0 : 1));
                textLayer.setMapCols(this.width / textLayer.getTileWidth() + (this.width % textLayer.getTileWidth() == 0 ? 0 : 1));
            } else if (layerType == 9) {
                TileMap3 imageLayer;
                if (reuseLayers) {
                    imageLayer = (TileMap3)this.layers.elementAt(layerIndex);
                } else {
                    imageLayer = new TileMap3();
                    this.layers.addElement(imageLayer);
                }
                imageLayer.load(dataInputStream);
                imageLayer.setMapRows(this.height / imageLayer.getTileHeight() + (this.height % imageLayer.getTileHeight() == 0 ? 0 : 1));
                imageLayer.setMapCols(this.width / imageLayer.getTileWidth() + (this.width % imageLayer.getTileWidth() == 0 ? 0 : 1));
            } else if (layerType == 10) {
                TileMap4 blockLayer;
                if (reuseLayers) {
                    blockLayer = (TileMap4)this.layers.elementAt(layerIndex);
                } else {
                    blockLayer = new TileMap4();
                    this.layers.addElement(blockLayer);
                }
                blockLayer.readHeader(dataInputStream);
            }
            ++layerIndex;
        }
        // Each block coordinate pair is read before any block data; the first pair is kept as the
        // start point.
        int blockCount = dataInputStream.readByte();
        short[][] blockCoords = new short[blockCount][2];
        int blockIndex = 0;
        while (blockIndex < blockCount) {
            blockCoords[blockIndex][0] = dataInputStream.readShort();
            blockCoords[blockIndex][1] = dataInputStream.readShort();
            ++blockIndex;
        }
        if (blockCount > 0) {
            this.startPoint = blockCoords[0];
        }
        blockIndex = 0;
        while (blockIndex < blockCount) {
            // In each block, the k-th entry is handed to the layer at position k, so a block lists
            // its layer entries in layer order and its type byte must match that layer's class.
            int entryCount = dataInputStream.readByte();
            if (entryCount > 0) {
                int entryIndex = 0;
                while (entryIndex < entryCount) {
                    int layerType = dataInputStream.readByte();
                    if (layerType == 2) {
                        // Each layer's result replaces extraCells, so after load only the result
                        // of the last entry read remains.
                        this.extraCells = ((ObjectLayer)this.layers.elementAt(entryIndex)).cacheBlock(dataInputStream, blockCoords[blockIndex][0], blockCoords[blockIndex][1]);
                    } else if (layerType == 7) {
                        this.extraCells = ((SpriteLayer)this.layers.elementAt(entryIndex)).cacheBlock(dataInputStream, blockCoords[blockIndex][0], blockCoords[blockIndex][1]);
                    } else if (layerType == 8) {
                        this.extraCells = ((TileMap)this.layers.elementAt(entryIndex)).readBlock(dataInputStream, blockCoords[blockIndex][0], blockCoords[blockIndex][1]);
                    } else if (layerType == 9) {
                        this.extraCells = ((TileMap3)this.layers.elementAt(entryIndex)).cacheBlock(dataInputStream, blockCoords[blockIndex][0], blockCoords[blockIndex][1]);
                    } else if (layerType == 10) {
                        this.extraCells = ((TileMap4)this.layers.elementAt(entryIndex)).readTileBlock(dataInputStream, blockCoords[blockIndex][0], blockCoords[blockIndex][1]);
                    }
                    ++entryIndex;
                }
            }
            ++blockIndex;
        }
    }

    /**
     * Returns the start point once and clears it, so later calls return null until another load
     * supplies blocks.
     */
    public final short[] takeStartPoint() {
        short[] point = this.startPoint;
        this.startPoint = null;
        return point;
    }

    /**
     * Scrolls the window in one direction (0 left, 1 right, 2 up, 3 down) so that the cell at
     * (row, col) sits at least half the window from that edge, moving by at most maxStep cells.
     */
    public final void scrollDirection(int row, int col, int direction, int maxStep) {
        int newRow = this.originRow;
        int newCol = this.originCol;
        int step = 0;
        if (direction == 0) {
            // Distance short of half the window on the left. With columnCount 5, originCol 10 and
            // col 11 the step is 2 - 1 = 1, so newCol becomes 9.
            step = columnCount / 2 - (col - this.originCol);
            if (step > maxStep) {
                step = maxStep;
            }
            newCol = this.originCol - step;
        } else if (direction == 1) {
            // Distance short of half the window on the right. With columnCount 5, originCol 10 and
            // col 14 the step is 2 - 0 = 2, so newCol becomes 12.
            step = columnCount / 2 - (this.originCol + columnCount - 1 - col);
            if (step > maxStep) {
                step = maxStep;
            }
            newCol = this.originCol + step;
        } else if (direction == 2) {
            step = rowCount / 2 - (row - this.originRow);
            if (step > maxStep) {
                step = maxStep;
            }
            newRow = this.originRow - step;
        } else if (direction == 3) {
            step = rowCount / 2 - (this.originRow + rowCount - 1 - row);
            if (step > maxStep) {
                step = maxStep;
            }
            newRow = this.originRow + step;
        }
        // A step of zero or less means the cell is already far enough from the edge, and the
        // window is left alone.
        if (step > 0) {
            this.setOrigin(newRow, newCol);
        }
    }

    /**
     * Each layer refreshes its cache while originRow and originCol still hold the old window, so
     * the fields are updated only after the loop; a SpriteLayer is refreshed as an ObjectLayer and
     * then also rebuilt.
     */
    public final void setOrigin(int row, int col) {
        int layerIndex = 0;
        while (layerIndex < this.layers.size()) {
            Resource drawable = (Resource)this.layers.elementAt(layerIndex);
            if (drawable instanceof ObjectLayer) {
                // extraCells ends up holding the result of the last layer in the list that
                // refreshes.
                this.extraCells = ((ObjectLayer)drawable).refreshCache(row, col, this.originRow, this.originCol, rowCount, columnCount);
                if (drawable instanceof SpriteLayer) {
                    ((SpriteLayer)drawable).rebuild();
                }
            } else if (drawable instanceof TileMap) {
                this.extraCells = ((TileMap)drawable).loadBlocks(row, col, this.originRow, this.originCol, rowCount, columnCount);
            } else if (drawable instanceof TileMap3) {
                this.extraCells = ((TileMap3)drawable).refreshCache(row, col, this.originRow, this.originCol, rowCount, columnCount);
            } else if (drawable instanceof TileMap4) {
                this.extraCells = ((TileMap4)drawable).refreshCache(row, col, this.originRow, this.originCol, rowCount, columnCount);
            }
            ++layerIndex;
        }
        this.originRow = (short)row;
        this.originCol = (short)col;
    }

    /**
     * Lists the window cells row by row, then the extra cells. With rowCount 2, columnCount 3 and
     * origin (4, 7), cells 0 to 5 run from (4, 7) to (5, 9), and the extras follow from index 6.
     */
    public final short[][] getCells() {
        int gridCount = rowCount * columnCount;
        int extraCount = this.extraCells.size();
        short[][] cells = new short[gridCount + extraCount][2];
        int row = 0;
        while (row < rowCount) {
            int col = 0;
            while (col < columnCount) {
                cells[row * columnCount + col][0] = (short)(this.originRow + row);
                cells[row * columnCount + col][1] = (short)(this.originCol + col);
                ++col;
            }
            ++row;
        }
        int extraIndex = 0;
        while (extraIndex < extraCount) {
            // packed as row in the high 16 bits, column in the low 16 bits
            int packed = (Integer)this.extraCells.elementAt(extraIndex);
            cells[gridCount + extraIndex][0] = (short)(packed >>> 16);
            cells[gridCount + extraIndex][1] = (short)packed;
            ++extraIndex;
        }
        return cells;
    }
}
