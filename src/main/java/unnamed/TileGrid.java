package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// ------------------------------------------------------------------ Tile Grid ---
// 读取地图数据的
public final class TileGrid extends Resource
{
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
        final int n = dataInput.readShort();
        final int n2 = dataInput.readShort();
        this.cells = new byte[n][n2];
        for (int i = 0; i < n; ++i) {
            final byte byte2;
            if ((byte2 = dataInput.readByte()) >= 0) {
                int n3 = 0;
                for (int j = 0; j < byte2; j += 2) {
                    final byte byte3 = dataInput.readByte();
                    final byte byte4 = dataInput.readByte();
                    for (int k = 0; k < byte3; ++k) {
                        this.cells[i][n3++] = byte4;
                    }
                }
            }
        }
    }
    
    public final void draw(final Graphics graphics, final int n, final int n2, final int n3) {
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
                    graphics.fillRect(n + j * this.cellWidth, n2 + i * this.cellHeight, this.cellWidth, this.cellHeight);
                }
            }
        }
    }
}
