/*
 * Holds a grid of byte cell codes loaded from a run-length encoded stream and draws it as filled
 * rectangles, one per non-zero cell. Resource.readResource creates it for map layer type 3 and
 * calls readTiles. readTiles must run before draw, because cells stays null until then.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// ------------------------------------------------------------------ Tile Grid ---
// 读取地图数据的
public final class TileGrid extends Resource
{
    /**
     * Cell size in pixels, 8 by 8 until readTiles overwrites it.
     */
    public int cellWidth;
    public int cellHeight;
    public byte[][] cells;
    
    public TileGrid() {
        this.cellWidth = 8;
        this.cellHeight = 8;
    }
    
    public final void readTiles(final DataInputStream dataInput) throws IOException {
        this.cellWidth = dataInput.readShort();
        this.cellHeight = dataInput.readShort();
        final int rows = dataInput.readShort();
        final int cols = dataInput.readShort();
        this.cells = new byte[rows][cols];
        for (int i = 0; i < rows; ++i) {
            final byte rowBytes;
            // A negative byte count leaves the row all 0; otherwise the row holds count / 2 pairs
            // of run length and value. With a count of 4 and the pairs (3, 1) and (2, 0), the row
            // becomes 1 1 1 0 0. The runs must not add up to more than the column count.
            if ((rowBytes = dataInput.readByte()) >= 0) {
                int col = 0;
                for (int j = 0; j < rowBytes; j += 2) {
                    final byte runLength = dataInput.readByte();
                    final byte value = dataInput.readByte();
                    for (int k = 0; k < runLength; ++k) {
                        this.cells[i][col++] = value;
                    }
                }
            }
        }
    }
    
    /**
     * Codes 1 to 6 pick fixed colors and code 0 is skipped; any other code is drawn in the color
     * last set on graphics. pose is ignored, and the grid is drawn unscaled starting at (x, y).
     */
    public final void draw(final Graphics graphics, final int x, final int y, final int pose) {
        for (int i = 0; i < this.cells.length; ++i) {
            for (int j = 0; j < this.cells[i].length; ++j) {
                final byte b;
                switch ((b = this.cells[i][j])) {
                    case 1: {
                        graphics.setColor(255, 0, 0);
                        break;
                    }
                    case 2: {
                        graphics.setColor(0, 0, 255);
                        break;
                    }
                    case 3: {
                        graphics.setColor(0, 255, 255);
                        break;
                    }
                    case 4: {
                        graphics.setColor(128, 128, 128);
                        break;
                    }
                    case 5: {
                        graphics.setColor(128, 0, 0);
                        break;
                    }
                    case 6: {
                        graphics.setColor(255, 255, 255);
                        break;
                    }
                }
                if (b != 0) {
                    graphics.fillRect(x + j * this.cellWidth, y + i * this.cellHeight, this.cellWidth, this.cellHeight);
                }
            }
        }
    }
}
