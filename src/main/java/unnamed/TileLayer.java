/*
 * A tile map layer: load reads a sprite id, animation index, grid size, tile size and an optional
 * grid of one-byte tile indices. draw paints each cell that overlaps the camera by clipping to the
 * cell and shifting the sprite frame so the wanted tile of the sheet shows through.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TileLayer extends Resource {
    public Sprite image;
    public short imageId;
    public byte animIndex;
    public int tileWidth = 16;
    public int tileHeight = 16;
    private byte skipGrid = 0;
    public byte[][] tileGrid;

    public final void load(DataInputStream dis) throws IOException {
        this.imageId = dis.readShort();
        this.animIndex = dis.readByte();
        // A negative id leaves no image, so draw paints nothing.
        if (this.imageId >= 0) {
            this.image = getSprite(this.imageId);
        } else {
            this.image = null;
        }
        short rows = dis.readShort();
        short cols = dis.readShort();
        this.tileWidth = dis.readShort();
        this.tileHeight = dis.readShort();
        // A flag of 1 stops before the grid and leaves tileGrid unchanged.
        this.skipGrid = dis.readByte();
        if (this.skipGrid == 1) {
            return;
        }
        this.tileGrid = new byte[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // read() returns 0..255 and the cast wraps values above 127 to negatives, which
                // draw() masks back to 0..255.
                this.tileGrid[r][c] = (byte) dis.read();
            }
        }
    }

    public final void draw(Graphics g, int cameraX, int cameraY, int cameraW) {
        if (this.image == null) return;

        // Tiles per sheet row, rounded up: a width of 100 with 16-wide tiles gives 6 remainder 4,
        // so 7.
        int cols = this.image.getWidth() / this.tileWidth;
        if (this.image.getWidth() % this.tileWidth != 0) cols++;

        int offsetX = 0;
        int offsetY = 0;

        for (int r = 0; r < this.tileGrid.length; r++) {
            for (int c = 0; c < this.tileGrid[r].length; c++) {
                // Cells that the inherited overlap test rejects are skipped before any clipping.
                if (!isOverlapping(cameraX, cameraY, c * this.tileWidth, r * this.tileHeight, this.tileWidth, this.tileHeight)) {
                    continue;
                }
                g.setClip(c * this.tileWidth - cameraX, r * this.tileHeight - cameraY, this.tileWidth, this.tileHeight);
                // Tile indices run row-major over the sheet: index 9 with 7 columns is column 2,
                // row 1, so with 16-unit tiles the frame shifts left 32 and up 16.
                int frameCol = this.tileGrid[r][c] & 0xFF;
                offsetX = this.tileWidth * (frameCol % cols);
                offsetY = this.tileHeight * (frameCol / cols);
                this.image.paintFrame(g,
                        c * this.tileWidth - offsetX - cameraX,
                        r * this.tileHeight - offsetY - cameraY,
                        this.animIndex, -1, 0);
            }
        }
    }
}
