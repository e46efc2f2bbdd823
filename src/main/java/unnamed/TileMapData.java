/*
 * Reads a tile table from a stream and extracts the bit fields packed into each entry's three
 * shorts. It also mirrors a region's position and direction for flipped tiles. read allocates the
 * arrays, so it must run before any getter.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileMapData {
	public Resource[] tiles;

	private short[] tileCodes;
	public short[] tileAttrs;
	private short[] tileMeta;

	public final void read(DataInputStream in) throws IOException {
		// Skips a leading short, then reads an unsigned byte count (0 to 255) followed by three
		// shorts per entry. Each entry's Resource is fetched by its 13-bit id.
		in.readShort();
		int size = in.read();
		tiles = new Resource[size];
		tileCodes = new short[size];
		tileAttrs = new short[size];
		tileMeta = new short[size];

		for (int i = 0; i < size; i++) {
			tileCodes[i] = in.readShort();
			tileAttrs[i] = in.readShort();
			tileMeta[i] = in.readShort();
			tiles[i] = Resource.getResource(this.getTileId(i));
		}
	}

	public final int getTileId(int index) {
		// The low 13 bits (8191 = 2^13 - 1) hold the id. getTileFlip takes the top 3 bits with an
		// arithmetic shift, so a code with bit 15 set gives a negative value.
		return (short) (tileCodes[index] & 8191);
	}

	public final int getTileFlip(int index) {
		return tileCodes[index] >> 13;
	}

	public final int getTileAttr(int index) {
		// Keeps the low 9 bits (511 = 2^9 - 1).
		return (short) (tileAttrs[index] & 511);
	}

	public final int getTileMeta(int index) {
		return tileMeta[index] & 511;
	}

	public final int getTileMetaExtra(int index) {
		// Upper 7 bits above the 9-bit field, with the shift carrying the sign.
		return tileMeta[index] >> 9;
	}

	/**
	 * 计算翻转后的坐标及方向
	 */
	public static int[] transformCoords(short[] geometry, int originX, int originY, int regionWidth, int regionHeight, int direction, int flags) {
		int resultX = originX;
		int resultY = originY;
		int resultDirection = direction;
		int width = geometry[2];
		int height = geometry[3];

		// flags 2 mirrors horizontally, 1 vertically and 3 both; any other value returns the input
		// unchanged. The result is {x, y, direction}. For example, region width 100, x 10 and
		// width 20 mirror to 70.
		switch (flags) {
			case 2 : {
				// 水平翻转
				if (direction == 0) {
					resultDirection = 2;

				} else if (direction == 2) {
					resultDirection = 0;

				} else if (direction == 1) {
					resultDirection = 3;

				} else if (direction == 3) {
					resultDirection = 1;
				}

				resultX = regionWidth - originX - width;
				break;
			}

			case 1 : {
				// 垂直翻转
				if (direction == 0) {
					resultDirection = 1;

				} else if (direction == 1) {
					resultDirection = 0;

				} else if (direction == 2) {
					resultDirection = 3;

				} else if (direction == 3) {
					resultDirection = 2;
				}

				resultY = regionHeight - originY - height;
				break;
			}

			case 3 : {
				// 水平翻转并垂直翻转
				if (direction == 0) {
					resultDirection = 3;

				} else if (direction == 1) {
					resultDirection = 2;

				} else if (direction == 2) {
					resultDirection = 1;

				} else if (direction == 3) {
					resultDirection = 0;
				}

				resultX = regionWidth - originX - width;
				resultY = regionHeight - originY - height;
				break;
			}
		}

		int[] result = new int[3];
		result[0] = resultX;
		result[1] = resultY;
		result[2] = resultDirection;

		return result;
	}
}
