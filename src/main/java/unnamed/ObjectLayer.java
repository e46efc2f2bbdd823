/*
 * Places map objects, each a resource drawn at a fixed position, and keeps a window of map blocks
 * cached as the view moves. load reads the object list and resolves each resource, giving
 * TileLayer2 objects a Sprite2 that starts on a random frame. draw retries unresolved resources
 * and paints those overlapping the view. cacheBlock stores blocks under a key packing block row
 * and column, and refreshCache builds the current window from the previous window and that cache,
 * so a block must go through cacheBlock before a refresh first needs it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ObjectLayer extends Resource
{
    /**
     * Parallel per-object arrays. objectData[p] holds the resource id, a frame or group, x, y and
     * a final byte passed to painting, in that order.
     */
    public Resource[] objects;
    public short[][]  objectData;
    public Sprite2[]  objectStates;
    public byte[]   objectFlags;
    public short originX = -1;
    public short originY = -1;
    public boolean    visible;
    /**
     * The current window of blocks, indexed [row][column] relative to originX and originY; each
     * block is a list of four-value entries.
     */
    public short[][][][]  cacheBlocks;

    /**
     * cacheKeys and cacheData stay index-aligned, with the oldest entries at the front.
     */
    private Vector cacheKeys = new Vector();
    private Vector cacheData = new Vector();

    public void load(DataInputStream dis) throws IOException
    {
        // The first two shorts are not kept; the third is the object count.
        dis.readShort();
        dis.readShort();
        short short1 = dis.readShort();

        this.objects      = new Resource[short1];
        this.objectData   = new short[short1][5];
        this.objectFlags  = new byte[short1];
        this.objectStates = new Sprite2[short1];

        for (int i = 0; i < this.objectData.length; ++i)
        {
            this.objectData[i][0] = dis.readShort();
            this.objectFlags[i] = dis.readByte();
            // A null here is retried from EffectPlayer at draw time.
            this.objects[i] = Resource.getResource(this.objectData[i][0]);
            this.objectData[i][1] = (short)dis.readByte();
            this.objectData[i][2] = dis.readShort();
            this.objectData[i][3] = dis.readShort();
            this.objectData[i][4] = (short)dis.readByte();

            if (this.objects[i] instanceof TileLayer2)
            {
                Random random = new Random();

                int j = ((TileLayer2)this.objects[i]).getGroupSize(this.objectData[i][1]);
                this.objectStates[i] = new Sprite2((TileLayer2)this.objects[i], this.objectData[i][2], this.objectData[i][3]);
                // The unsigned shift clears the sign bit, so the remainder lies in 0 to j-1.
                // Example: j of 4 and a shifted value of 10 start the sprite at frame 2 of its
                // group.
                this.objectStates[i].seek(this.objectData[i][1], (short)((random.nextInt() >>> 1) % j), false);
            }
        }
    }

    /**
     * Reads count entries of three shorts and a byte, then appends them under the key (i << 16) +
     * (j & 0xFFFF), so i 2 and j 3 give 0x00020003. Returns the live cacheKeys vector.
     */
    public final Vector cacheBlock(DataInputStream dis, int i, int j) throws IOException
    {
        short short1 = dis.readShort();
        short[][] data = new short[short1][4];
        for (int k = 0; k < short1; ++k)
        {
            data[k][0] = dis.readShort();
            data[k][1] = dis.readShort();
            data[k][2] = dis.readShort();
            data[k][3] = (short)dis.readByte();
        }
        this.cacheKeys.addElement(new Integer((i << 16 & 0xFFFF0000) + (j & 0x0000FFFF)));
        this.cacheData.addElement(data);
        return this.cacheKeys;
    }

    public final void draw(Graphics graphics, int i, int j, int k)
    {
        for (int l = 0; l < this.objectData.length; ++l)
        {
            // An object whose resource was unavailable at load is looked up again on each draw and
            // skipped until found.
            if (this.objects[l] == null)
            {
                this.objects[l] = EffectPlayer.getResource(this.objectData[l][0], false);
                if (this.objects[l] == null)
                {
                    continue;
                }
            }

            if (this.objects[l] instanceof TileLayer2)
            {
                TileLayer2 tl = (TileLayer2)this.objects[l];
                if (this.objectStates[l] == null)
                {
                    this.objectStates[l] = new Sprite2(tl, this.objectData[l][2], this.objectData[l][3]);
                }
                // The test starts from the stored position minus the group's x and y offsets, so
                // the TileLayer2 anchor need not be its top-left corner.
                if (Resource.isOverlapping(i, j, 
                    this.objectData[l][2] - tl.getXOffset(this.objectData[l][1]),
                    this.objectData[l][3] - tl.getYOffset(this.objectData[l][1]),
                    tl.getWidthAt(this.objectData[l][1]), tl.getHeightAt(this.objectData[l][1])))
                {
                    // The sprite advances only while its object overlaps the view, since update
                    // runs inside this test.
                    this.objectStates[l].startAnimation(this.objectData[l][1], -1);
                    this.objectStates[l].update();
                    this.objectStates[l].paint(graphics, this.objectData[l][4]);
                }
            }
            else if (this.objects[l] instanceof Sprite)
            {
                Sprite s = (Sprite)this.objects[l];
                if (Resource.isOverlapping(i, j, 
                    this.objectData[l][2], this.objectData[l][3],
                    s.getRect(this.objectData[l][1])[2], s.getRect(this.objectData[l][1])[3]))
                {
                    ((Sprite)this.objects[l]).paintFrame(graphics, 
                        this.objectData[l][2] - i, this.objectData[l][3] - j, 
                        this.objectFlags[l], this.objectData[l][1], this.objectData[l][4]);
                }
            }
        }
    }

    /**
     * Same window shift as TileMap3.refreshCache, without the index vector: blocks staying in view
     * are kept, leaving blocks go to the cache, trimmed from the oldest to
     * RenderConfig.defaultCellSize.
     */
    public final Vector refreshCache(int i, int j, int i0, int j0, int intRow, int intCol)
    {
        if (this.cacheBlocks == null)
            this.cacheBlocks = new short[intRow][intCol][][];

        short[][][][] data = new short[intRow][intCol][][];
        byte[][] mbyte = new byte[intRow][intCol];

        for (int i1 = 0; i1 < intRow; ++i1)
            for (int j1 = 0; j1 < intCol; ++j1)
            {
                // k1 and l1 are the absolute block coordinates of window cell (i1, j1).
                int k1 = i + i1;
                int l1 = j + j1;
                // A cell that was also in the previous window reuses that block, and mbyte marks
                // its old slot as kept. Example: a 3 by 3 window moving from origin (0,0) to (1,0)
                // takes new rows 0 and 1 from old rows 1 and 2, and new row 2 from the cache. A
                // negative i0 or j0 means there is no previous window.
                if (i0 >= 0 && j0 >= 0 && k1 >= i0 && k1 < i0 + intRow && l1 >= j0 && l1 < j0 + intCol)
                {
                    data[i1][j1] = this.cacheBlocks[k1 - i0][l1 - j0];
                    mbyte[k1 - i0][l1 - j0]  = 1;
                }
                else
                {
                    Integer integer = new Integer((k1 << 16 & 0xFFFF0000) + (l1 & 0x0000FFFF));
                    // A block leaves the cache when it enters the window; a missing one leaves the
                    // cell null and prints a message.
                    if (this.cacheKeys.contains(integer))
                    {
                        int i2 = this.cacheKeys.indexOf(integer);
                        data[i1][j1] = (short[][])this.cacheData.elementAt(i2);
                        this.cacheKeys.removeElementAt(i2);
                        this.cacheData.removeElementAt(i2);
                    }
                    else
                    {
                        System.out.println("地表层刷新数据错误！");
                    }
                }
            }

        if (i0 >= 0 && j0 >= 0)
        {
            for (int i1 = 0; i1 < intRow; ++i1)
                for (int j1 = 0; j1 < intCol; ++j1)
                {
                    // Old cells not reused go to the end of the cache, after any entry with the
                    // same key is removed, so each key appears once.
                    if (mbyte[i1][j1] == 0)
                    {
                        Integer integer = new Integer(((i0 + i1) << 16 & 0xFFFF0000) + ((j0 + j1) & 0x0000FFFF));
                        int icur = this.cacheKeys.indexOf(integer);
                        if (icur >= 0)
                        {
                            this.cacheKeys.removeElementAt(icur);
                            this.cacheData.removeElementAt(icur);
                        }
                        this.cacheKeys.addElement(integer);
                        this.cacheData.addElement(this.cacheBlocks[i1][j1]);
                    }
                }
        }

        byte byte1;
        for (int i1 = (byte1 = RenderConfig.defaultCellSize); this.cacheKeys.size() > i1;)
        {
            this.cacheKeys.removeElementAt(0);
            this.cacheData.removeElementAt(0);
        }

        this.cacheBlocks = null;
        this.cacheBlocks = data;

        // Origins are stored as shorts, so values outside the short range wrap.
        this.originX = (short)i; 
        this.originY = (short)j;
        return this.cacheKeys;
    }
}
