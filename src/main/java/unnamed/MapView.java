/*
 * Scrolls a tile map within a window of loaded cells. Drawing goes through an off-screen cache one
 * tile larger than the screen, used as a wrap-around ring, so a scroll repaints only the strip of
 * tiles that came into view. load parses map data into a fresh RenderConfig and places the loaded
 * window. move then shifts viewX and viewY, clamps them to the map and to the window, and works
 * out which neighbouring row or column of cells must be fetched; takePending hands that list out.
 * Once those cells are in extraCells, applyPending scrolls the model window. The cache image and
 * its redraw flag are static, so every instance shares them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView {
	public RenderConfig model;
	public int viewX;
	public int viewY;

	// 记录当前地图的属性(描述地图属性的基本信息)
	private int mapWidth;
	private int mapHeight;
	private int tileCols;
	private int tileRows;
	private int blockCols;
	private int blockRows;
	private byte[] blockBytes;
	@SuppressWarnings("unused")
	private byte lastRowBits = 8;

	private static boolean needsRedraw = true;
	private static Image cacheImage = null;
	private static Graphics cacheGraphics = null;

	private int lastTileCol = 0;	// 记录之前(虚拟屏幕坐标系中)所在最后一列
	private int lastTileRow = 0;	// 记录之前(虚拟屏幕坐标系中)所在最后一行
	private int anchorX = 0;		// 记录虚拟屏幕的起始左上角坐标 x
	private int anchorY = 0;		// 记录虚拟屏幕的起始左上角坐标 y

	private static int tileW = 32;
	private static int tileH = 32;

	private int offsetX = 0;
	private int offsetY = 0;
	private int lastX = 0;
	private int lastY = 0;

	private boolean loaded;

	private long lastRequestTime;

	private byte[] pendingData;
	private boolean dirty;

	public MapView() {}

	public MapView(RenderConfig model) {
		this.model = model;

		mapWidth = this.model.width;
		mapHeight = this.model.height;
		tileCols = model.cursor.cellWidth;
		tileRows = model.cursor.cellHeight;
		// Counts cell columns by ceiling division, then packs eight per byte. For example, a width
		// of 300 with 32-pixel cells gives 10 columns, which pack into 2 bytes per row.
		blockCols = (mapWidth / tileCols) + ((mapWidth % tileCols) != 0 ? 1 : 0);

		// 转换列值为打包后的字节数 ( byte )
		blockCols = (blockCols / 8) + ((blockCols % 8) != 0 ? 1 : 0);
		blockRows = (mapHeight / tileRows) + ((mapHeight % tileRows) != 0 ? 1 : 0);
		blockBytes = new byte[blockCols * blockRows];

		// 打包阻挡信息( bit -> byte )
		for (int i = 0; i < blockRows; i++) {
			for (int j = 0; j < blockCols; j++) {
				blockBytes[(i * blockCols) + j] = blockByte(i, j);
			}
		}

		// Bits used in the last byte of a row: 10 columns leave 2. An exact multiple of 8 gives 0,
		// which becomes a full 8.
		lastRowBits = (byte) ((mapWidth / tileCols + ((mapWidth % tileCols) != 0 ? 1 : 0)) % 8);
		lastRowBits = (lastRowBits == 0) ? 8 : lastRowBits;
		this.reset();
	}

	/**
	 * Packs the cells of one row from col*8 onward, first cell in bit 7. With 10 cells per row and
	 * col 1, cells 8 and 9 are shifted in, then the byte is shifted left by 6 so they sit in bits
	 * 7 and 6.
	 */
	private byte blockByte(int row, int col) {
		byte result = 0x00;
		int cell = col << 3;
		// The bound stops at the row length. A partial byte holds fewer bits and is shifted up
		// so its first cell sits in the high bit.
		int maxCell = (((col + 1) << 3) < model.cursor.cells[0].length) ? ((col + 1) << 3) : model.cursor.cells[0].length;
		while (cell < maxCell) {
			result = (byte) ((result << 1) | model.cursor.cells[row][cell]);
			cell++;
		}
		result = (byte) (result << (((col + 1) << 3) - maxCell));
		return result;
	}

	/**
	 * 获取当前地图宽度(像素).
	 */
	public final int getMapWidth() {
		return this.model.width;
	}

	/**
	 * 获取当前地图高度(像素).
	 */
	public final int getMapHeight() {
		return this.model.height;
	}

	/**
	 * Makes the next paint rebuild the whole cache and re-anchor it at the current view.
	 * needsRedraw is static, so this affects every instance.
	 */
	public final void reset() {
		needsRedraw = true;
		lastTileCol = 0;
		lastTileRow = 0;
		anchorX = 0;
		anchorY = 0;
		offsetX = 0;
		offsetY = 0;
	}

	public final void paint(Graphics g) {
		int x = viewX;
		int y = viewY;
		int regionWidth = GameConstants.screenWidth;
		int regionHeight = GameConstants.screenHeight;

		// A jump of more than one tile cannot be covered by repainting single strips, so the whole
		// cache is rebuilt.
		if (Math.abs(x - lastX) > tileW || Math.abs(y - lastY) > tileH) {
			reset();
		}

		lastX = x;
		lastY = y;

		// The cache is one tile larger than the screen in each direction, e.g. a 240-pixel width
		// with 32-pixel tiles gives 32*(1+8)=288.
		int virtualWidth = tileW * (1 + ThreadUtil.ceilDiv(regionWidth, tileW));
		int virtualHeight = tileH * (1 + ThreadUtil.ceilDiv(regionHeight, tileH));

		if (needsRedraw) {
			needsRedraw = false;

			// 创建虚拟屏幕(缓存数据)
			if (cacheImage == null) {
				cacheImage = Image.createImage(virtualWidth, virtualHeight);
			}

			// 获得虚拟屏幕的 Graphics
			cacheGraphics = cacheImage.getGraphics();
			// 记录虚拟屏幕的起始点坐标(左上角坐标)
			anchorX = x;
			anchorY = y;
			// 记录缓存图像的偏移值
			offsetX = x % tileW;
			offsetY = y % tileH;
			lastTileCol = 0;
			lastTileRow = 0;

			// 绘制地图于 virtualScreen 上
			model.paintLayers(cacheGraphics, 0, 0, x, y, virtualWidth, virtualHeight);
		}

		// Snaps x down to the cache's tile grid. With offsetX 10 and 32-pixel tiles, x 80 gives
		// (70/32)*32+10 = 74.
		int originX = (((x - offsetX) / tileW) * tileW) + offsetX;
		int originY = (((y - offsetY) / tileH) * tileH) + offsetY;

		// Java division truncates toward zero, so for x below offsetX the snap would land above x.
		// For example, x 5 gives 10, and subtracting a tile makes it -22.
		if (x < offsetX) {
			originX -= tileW;
		}

		if (y < offsetY) {
			originY -= tileH;
		}

		// ------------------------------------
		if (x < anchorX) {
			// Moving the anchor back a full cache width keeps x - anchorX non-negative while the
			// view is within one cache width of the old anchor.
			anchorX -= virtualWidth;
		}

		if (y < anchorY) {
			anchorY -= virtualHeight;
		}

		// col and row are the cache slot holding the view's top-left tile. With a 288-wide cache
		// and x - anchorX = 300, 300 % 288 = 12 gives slot 0.
		int col = (((x - anchorX) % virtualWidth) / tileW);
		int row = (((y - anchorY) % virtualHeight) / tileH);

		// Java's % keeps the sign of the dividend, so a negative slot is wrapped back by the slot
		// count.
		if (col < 0) {
			col += (virtualWidth / tileW);
		}

		if (row < 0) {
			row += (virtualHeight / tileH);
		}
		// ------------------------------------

		if (cacheImage != null) {
			// A new column slot means a strip of tiles has scrolled in. By default the strip at
			// the right screen edge is drawn into the old slot lastTileCol, which the ring now
			// places last. A one-slot step left, or a first change from slot 0 by more than one,
			// draws the left edge into the new slot instead.
			if (col != lastTileCol) {
				int fixedX = originX + (tileW * ((virtualWidth / tileW) - 1));

				if ((lastTileCol == 0 && Math.abs(col - lastTileCol) != 1) || (col < lastTileCol && Math.abs(col - lastTileCol) == 1)) {
					fixedX = originX;
					lastTileCol = col;
				}

				int srcX = tileW * lastTileCol;
				int srcY = row * tileH;
				int w = tileW;
				int h = cacheImage.getHeight() - srcY;

				// The strip is painted in two pieces because cache rows wrap at row. The first
				// piece runs from that slot down to the cache bottom; the second covers the top
				// rows, which hold the map area below originY + h.
				model.paintLayers(cacheGraphics, srcX, srcY, fixedX, originY, w, h);
				model.paintLayers(cacheGraphics, srcX, 0, fixedX, originY + h, w, srcY);
				lastTileCol = col;
			}

			// Same scheme for rows: a new row slot repaints a horizontal strip, split where the
			// cache columns wrap at col.
			if (row != lastTileRow) {
				int fixedY = originY + (tileH * ((virtualHeight / tileH) - 1));

				if ((lastTileRow == 0 && Math.abs(row - lastTileRow) != 1) || (row < lastTileRow && Math.abs(row - lastTileRow) == 1)) {
					fixedY = originY;
					lastTileRow = row;
				}

				int srcX = col * tileW;
				int srcY = tileH * lastTileRow;
				int w = cacheImage.getWidth() - srcX;
				int h = tileH;

				model.paintLayers(cacheGraphics, srcX, srcY, originX, fixedY, w, h);
				model.paintLayers(cacheGraphics, 0, srcY, originX + w, fixedY, srcX, h);
				lastTileRow = row;
			}

			int dx = x - anchorX;
			int dy = y - anchorY;
			// 绘制缓存图像于 当前屏幕 上.
			g.setClip(0, 0, regionWidth, regionHeight);
			// The four draws place the cache's quadrants around the wrap point. The part from slot
			// col,row to the cache edges goes at the top-left, shifted by the sub-tile offset, and
			// the wrapped parts follow to its right and below.
			Resource.drawRegion(g, cacheImage, col * tileW, row * tileH, virtualWidth - col * tileW, virtualHeight - row * tileH, 0, 0 - dx % tileW, 0 - dy % tileH, 0);
			Resource.drawRegion(g, cacheImage, col * tileW, 0, virtualWidth - col * tileW, row * tileH, 0, 0 - dx % tileW, (0 - dy % tileH + virtualHeight - row * tileH), 0);
			Resource.drawRegion(g, cacheImage, 0, row * tileH, col * tileW, virtualHeight - row * tileH, 0, (0 - dx % tileW + virtualWidth - col * tileW), 0 - dy % tileH, 0);
			Resource.drawRegion(g, cacheImage, 0, 0, col * tileW, row * tileH, 0, (0 - dx % tileW + virtualWidth - col * tileW), (0 - dy % tileH + virtualHeight - row * tileH), 0);
		}
	}
//----------------------------------------------
	/**
	 * 加载逻辑信息.
	 */
	public final void load(int cx, int cy, byte[] data) {
		// loaded must be set before processPending, because parse does nothing while it is false.
		loaded = true;
		model = new RenderConfig();
		viewX = cx;
		viewY = cy;
		pendingData = data;
		processPending(true);

		this.mapWidth = model.width;
		this.mapHeight = model.height;
		// The start cell is clamped so the whole window fits inside the map. With 20 rows,
		// rowCount 5 and start row 18, only 2 rows remain, so row becomes 15. A map smaller than
		// the window clamps to 0.
		short[] start = model.takeStartPoint();
		int row = start[0];
		int col = start[1];
		row = row < 0 ? 0 : row;
		col = col < 0 ? 0 : col;
		int maxRow = (mapHeight / RenderConfig.cellHeight) + (((mapHeight % RenderConfig.cellHeight) == 0) ? 0 : 1);
		int maxCol = (mapWidth / RenderConfig.cellWidth) + (((mapWidth % RenderConfig.cellWidth) == 0) ? 0 : 1);
		row = ((maxRow - row) < RenderConfig.rowCount) ? (maxRow - RenderConfig.rowCount) : row;
		col = ((maxCol - col) < RenderConfig.columnCount) ? (maxCol - RenderConfig.columnCount) : col;
		model.setOrigin((row < 0) ? 0 : row, (col < 0) ? 0 : col);

		clearPending();
		// The next move adds 1 to its result to report the new window.
		dirty = true;
	}

	public final boolean isLoaded() {
		return loaded;
	}

	private void clearPending() {
		pendingDir = -1;// 清空想记录的移动
		pendingStep = -1;// 目的移动位置
		moving = false;
	}

	public final void setPendingData(byte[] data) {
		pendingData = data;
	}

	public final void parse(byte[] logicMapData) {
		// Parses only after load has set loaded. IOExceptions are printed and not passed on to the
		// caller.
		if (loaded) {
			// -------------------------- Load logic map data --------------------
			if (model == null) {
				model = new RenderConfig();
			}

			// ----- Parsing data
			ByteArrayInputStream bis = new ByteArrayInputStream(logicMapData);
			DataInputStream dis = new DataInputStream(bis);
			try {
				model.load(dis);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				bis.close();
				dis.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Requested scroll direction: 0 left, 1 right, 2 up, 3 down, or -1 when none is pending.
	 */
	private int pendingDir = -1;
	private int pendingStep;
	private short[][] pendingBlocks;
	public boolean moving;

	/**
	 * Applies a recorded scroll only while moving is true. It scrolls the model window by
	 * pendingStep in pendingDir around the cell under the screen centre, then clears the request
	 * and marks the view dirty.
	 */
	private boolean applyPending() {
		if (model != null && loaded && moving && pendingDir != -1) {
			int row = (this.viewY + (GameConstants.screenHeight >> 1)) / RenderConfig.cellHeight;
			int col = (this.viewX + (GameConstants.screenWidth >> 1)) / RenderConfig.cellWidth;
			model.scrollDirection(row, col, pendingDir, pendingStep);
			clearPending();
			dirty = true;
			return true;
		}
		return false;
	}

	private void processPending(boolean force) {
		if (pendingData == null) {
			return;
		}
		if (force) {
			parse(pendingData);
			pendingData = null;
			moving = true;
			return;
		}
		// Without force, parsing is handed to EffectPlayer rather than done here.
		EffectPlayer.pendingWrite = this;
		EffectPlayer.pendingData = pendingData;
		pendingData = null;
	}

	/**
	 * 移动属性层与地图背景.
	 * @param direction 方向位标志 (1 左, 2 右, 4 上, 8 下)
	 * @param px 水平移动量
	 * @param py 垂直移动量
	 * @return 阻挡标志, 地图区块更新后加 1
	 */
	public final int move(int direction, int px, int py) {
		int flags = 0;
		final int COLLISION_BLOCKED = 0x2;

		// Without force, pending data goes to EffectPlayer. applyPending then scrolls only if
		// moving is already true.
		processPending(false);
		applyPending();

		// ---------------- Move model layer. --------------
		if ((direction & 1) == 1) {
			viewX -= px;
			int edge = (model.originCol * RenderConfig.cellWidth);

			if (edge != 0) {
				edge += (tileW << 1);
			}

			if (viewX < 0) {
				viewX = 0;

			} else if (viewX < edge) {
				// 边界对齐并具有阻挡标志
				viewX = edge;
				flags = COLLISION_BLOCKED;
			}
		}

		// Right: the map bound is checked first, so clamping to the map's width sets no flag.
		// Otherwise the view stops two tiles short of the window's right edge.
		if ((direction & 2) == 2) {
			viewX += px;
			int cellW = RenderConfig.cellWidth;
			int edge = ((model.originCol + RenderConfig.columnCount) * cellW) - (tileW << 1);

			if (viewX + GameConstants.screenWidth > this.mapWidth) {
				viewX = this.mapWidth - GameConstants.screenWidth;

			} else if (viewX + GameConstants.screenWidth > edge) {
				// 边界对齐并具有阻挡标志
				viewX = edge - GameConstants.screenWidth;
				flags = COLLISION_BLOCKED;
			}
		}

		// Up and down follow the same rules as left and right, using rows, cell height and screen
		// height.
		if ((direction & 4) == 4) {
			viewY -= py;
			int edge = model.originRow * RenderConfig.cellHeight;

			if (edge != 0) {
				edge += (tileH << 1);
			}

			if (viewY < 0) {
				viewY = 0;

			} else if (viewY < edge) {
				// 边界对齐并具有阻挡标志
				viewY = edge;
				flags = COLLISION_BLOCKED;
			}
		}

		if ((direction & 8) == 8) {
			viewY += py;
			int cellH = RenderConfig.cellHeight;
			int edge = ((model.originRow + RenderConfig.rowCount) * cellH) - (tileH << 1);

			if (viewY + GameConstants.screenHeight > this.mapHeight) {
				viewY = this.mapHeight - GameConstants.screenHeight;

			} else if (viewY + GameConstants.screenHeight > edge) {
				// 边界对齐并具有阻挡标志
				viewY = edge - GameConstants.screenHeight;
				flags = COLLISION_BLOCKED;
			}
		}

		// ---------------- 计算需要预载区块的方向 --------------
		int tileCol = (this.viewX + (GameConstants.screenWidth >> 1)) / RenderConfig.cellWidth;
		int tileRow = (this.viewY + (GameConstants.screenHeight >> 1)) / RenderConfig.cellHeight;
		int mapCol = model.originCol + (RenderConfig.columnCount >> 1);
		int mapRow = model.originRow + (RenderConfig.rowCount >> 1);
		int prevDir;
		// The axis where the centre cell is farther from the window centre decides the side: 0
		// left, 1 right, 2 up, 3 down. If the window already touches the map edge on that side, a
		// side on the other axis is chosen instead.
		if (Math.abs(tileRow - mapRow) > Math.abs(tileCol - mapCol)) {
			if (tileRow > mapRow) {
				prevDir = 3;
				if (model.originRow + RenderConfig.rowCount >= (this.mapHeight / RenderConfig.cellHeight) + (((this.mapHeight % RenderConfig.cellHeight) == 0) ? 0 : 1)) {
					prevDir = tileCol > mapCol ? 1 : 0;
				}
			} else {
				prevDir = 2;
				if (model.originRow == 0) {
					prevDir = tileCol > mapCol ? 1 : 0;
				}
			}
		} else if (tileCol > mapCol) {
			prevDir = 1;
			if (model.originCol + RenderConfig.columnCount >= (this.mapWidth / RenderConfig.cellWidth) + (((this.mapWidth % RenderConfig.cellWidth) == 0) ? 0 : 1)) {
				prevDir = tileRow > mapRow ? 3 : 2;
			}
		} else {
			prevDir = 0;
			if (model.originCol == 0) {
				prevDir = tileRow > mapRow ? 3 : 2;
			}
		}

		short[][] requiredBlocks = null;

		// A request is made only when none is pending, and only once the centre cell has passed
		// the window centre toward a side with cells beyond it. The list holds the row or column
		// just outside the window; for example, left lists rows originRow through
		// originRow+rowCount-1 at column originCol-1.
		if (prevDir != -1 && loaded && pendingDir == -1) {
			tileCol = (this.viewX + (GameConstants.screenWidth >> 1)) / RenderConfig.cellWidth;
			tileRow = (this.viewY + (GameConstants.screenHeight >> 1)) / RenderConfig.cellHeight;
			int c = 0;
			mapCol = model.originCol + (RenderConfig.columnCount >> 1);
			mapRow = model.originRow + (RenderConfig.rowCount >> 1);

			if (prevDir == 0 && model.originCol > 0) {
				if (tileCol < mapCol) {
					pendingDir = prevDir;
					pendingStep = 1;
					requiredBlocks = new short[RenderConfig.rowCount][2];
					c = requiredBlocks.length;
					for (int i = 0; i < c; i++) {
						requiredBlocks[i][0] = (short) (model.originRow + i);
						requiredBlocks[i][1] = (short) (model.originCol - 1);
					}
				}

			} else if (prevDir == 1 && model.originCol + RenderConfig.columnCount < (this.mapWidth / RenderConfig.cellWidth) + (((this.mapWidth % RenderConfig.cellWidth) == 0) ? 0 : 1)) {
				if (mapCol < tileCol) {
					pendingDir = prevDir;
					pendingStep = 1;
					requiredBlocks = new short[RenderConfig.rowCount][2];
					c = requiredBlocks.length;
					for (int i = 0; i < c; i++) {
						requiredBlocks[i][0] = (short) (model.originRow + i);
						requiredBlocks[i][1] = (short) (model.originCol + RenderConfig.columnCount);
					}
				}

			} else if (prevDir == 2 && model.originRow > 0) {
				if (tileRow < mapRow) {
					pendingDir = prevDir;
					pendingStep = 1;
					requiredBlocks = new short[RenderConfig.columnCount][2];
					c = requiredBlocks.length;
					for (int i = 0; i < c; i++) {
						requiredBlocks[i][0] = (short) (model.originRow - 1);
						requiredBlocks[i][1] = (short) (model.originCol + i);
					}
				}

			} else if (prevDir == 3 && model.originRow + RenderConfig.rowCount < (this.mapHeight / RenderConfig.cellHeight) + (((this.mapHeight % RenderConfig.cellHeight) == 0) ? 0 : 1) && mapRow < tileRow) {
				pendingDir = prevDir;
				pendingStep = 1;
				requiredBlocks = new short[RenderConfig.columnCount][2];
				c = requiredBlocks.length;
				for (int i = 0; i < c; i++) {
					requiredBlocks[i][0] = (short) (model.originRow + RenderConfig.rowCount);
					requiredBlocks[i][1] = (short) (model.originCol + i);
				}
			}

			// moving is cleared whenever this check runs, so applyPending waits until it is set
			// true again.
			moving = false;
		}

		if (requiredBlocks != null) {
			boolean completed = true;
			int c = requiredBlocks.length;
			for (int i = 0; i < c; i++) {
				// Packs row and column into one key. Row 3, column 5 gives 0x00030005.
				Integer code = new Integer((requiredBlocks[i][0] << 16 & 0xFFFF0000) + (requiredBlocks[i][1] & 0xFFFF));
				if (model.extraCells.contains(code)) {
					// Cells already loaded are marked -1, so the list keeps only the coordinates
					// still missing.
					requiredBlocks[i][0] = -1;
					requiredBlocks[i][1] = -1;
				} else {
					completed = false;
				}
			}

			// If every cell is present, the scroll is applied at once and no list is handed out.
			if (completed) {
				requiredBlocks = null;
				moving = true;
				applyPending();
			}
		}

		// This field is replaced on every move. A list is built only while pendingDir is -1, so
		// only the move that built it offers it; later moves reset it to null.
		pendingBlocks = requiredBlocks;
		final long currentTime = System.currentTimeMillis();
		// A pending direction that has gone unapplied for 60 s since the last list was built is
		// dropped, so a new request can be made.
		if (pendingBlocks != null) {
			lastRequestTime = currentTime;
		} else if ((currentTime - lastRequestTime) > 60000) {
			// 60 seconds
			clearPending();
			lastRequestTime = currentTime;
		}

		// The result is 0 to 3: flag 2 for hitting a window edge, plus 1 when the model window
		// changed since the last call.
		if (dirty) {
			flags++;
			dirty = false;
		}
		return flags;
	}

	/**
	 * Returns the list once; later calls return null until move builds another.
	 */
	public final short[][] takePending() {
		short[][] blocks = pendingBlocks;
		pendingBlocks = null;
		return blocks;
	}
}
