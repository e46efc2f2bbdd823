package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Layer resource made of groups of {@link TileMapData} elements. Each group has its own
 * pixel offset and size, read from the stream in {@link #load}, so one element of a group
 * can be drawn at the correct location.
 */
public final class TileLayer2 extends Resource
{
	/** The list of groups; each element is a {@link Vector} of {@link TileMapData}. */
	public Vector groups = new Vector();

	/** Per-group X offsets subtracted from the draw position. */
	private short[] px;

	/** Per-group Y offsets subtracted from the draw position. */
	private short[] py;

	/** Per-group widths passed to the tile placement. */
	private short[] widths;

	/** Per-group heights passed to the tile placement. */
	private short[] heights;

	/** Value read at the start of the layer data. */
	public short anchor;

	public final void load(DataInputStream inputstream) 
			throws IOException
	{
		// Clears earlier groups so loading twice does not append to old data.
		this.groups.removeAllElements();

		// Stream order is fixed: anchor, group count, then per group the tile count, width,
		// height, X offset, Y offset and the tile records.
		this.anchor = inputstream.readShort();

		// readByte is signed, so counts above 127 read as negative; the array allocation then
		// throws.
		int groupCount = inputstream.readByte();

		this.px = new short[groupCount];
		this.py = new short[groupCount];
		this.widths = new short[groupCount];
		this.heights = new short[groupCount];

		for(int i = 0; i < groupCount; ++i)
		{
			Vector groupVec = new Vector();

			int tileCount = inputstream.readByte();
			this.widths[i] = inputstream.readShort();
			this.heights[i] = inputstream.readShort();
			this.px[i] = inputstream.readShort();
			this.py[i] = inputstream.readShort();

			int m;

			for(m = 0; m < tileCount; m++)
			{
				TileMapData tmd = new TileMapData();
				tmd.read(inputstream);
				groupVec.addElement(tmd);
			}
			this.groups.addElement(groupVec);
		}
	}

	/** Removes every tile used by this layer from the shared resource cache. */
	public final void releaseCachedItems()
	{
		for(int i = 0; i < this.groups.size(); i++)
		{
			Vector group = (Vector)this.groups.elementAt(i);

			for(int j = 0; j < group.size(); j++)
			{
				TileMapData tmd = (TileMapData)group.elementAt(j);

				for(int k = 0; k < tmd.tiles.length; k++) 
				{
					// Tile IDs are boxed as Integer keys to match how the shared cache stores
					// them.
					Integer key = new Integer(tmd.getTileId(k));

					if(EffectPlayer.cache.containsKey(key))
					{
						EffectPlayer.cache.remove(key);
					}
				}
			}
		}
	}

	public final void draw(Graphics g, int posX, int posY, int renderMode) 
	{
		drawGroup(g, posX, posY, -1, 0, 0, renderMode);
	}

	public final void drawGroup(Graphics g, int posX, int posY, int frameIndexOverride, int groupIndex, int elementIndex, int renderMode) 
	{
		int numGroup = groupIndex;
		int element = elementIndex;

		if(numGroup >= 0 && numGroup < this.groups.size()) 
		{
			Vector group = (Vector)this.groups.elementAt(numGroup);

			// Out-of-range element skips drawing; a negative one falls back to the first element.
			if(element >= group.size()) 
			{
				return;
			}

			if (element < 0)
			{
				element = 0;
			}

			TileMapData tmd = (TileMapData)group.elementAt(element);
			
			// Group offsets are subtracted so the element lines up at the group's own origin.
			int correctOffsetX = posX - getXOffset(numGroup);
			int correctOffsetY = posY - getYOffset(numGroup);
			
			int correctWidth = getWidthAt(numGroup);
			int correctHeight = getHeightAt(numGroup);
			
			int p;
			
			for(p = 0; p < tmd.tiles.length; p++)
			{
				// Load the tile resource on first use
				if(tmd.tiles[p] == null)
				{
					tmd.tiles[p] = Resource.getResource(tmd.getTileId(p));
				}

				if(tmd.tiles[p] instanceof Sprite)
				{
					// Frame index is kept in the bits above bit 9 of the attribute; 63 means none
					int currentItemFrameIndex;
					// Unsigned shift keeps the sign bit out; 63 is the all-ones value of a 6-bit
					// field and stands for no fixed frame.
					short itemFrameOffset = (short)(tmd.tileAttrs[p] >>> 9);

					if(itemFrameOffset == 63)
					{
						currentItemFrameIndex = -1;
					}
					else 
					{
						currentItemFrameIndex = itemFrameOffset;
					}
					
					// Override applies only to type 13 sprites and only when within the sprite's
					// frame count.
					if(((Sprite)tmd.tiles[p]).type == 13 && frameIndexOverride != -1)
					{
						if(frameIndexOverride < ((Sprite)tmd.tiles[p]).frameCount)
						{ 
							currentItemFrameIndex = frameIndexOverride;
						}
					}
					
					short[] paintFrame = ((Sprite)tmd.tiles[p]).getRect(tmd.getTileMetaExtra(p));
					 
					int x = 0;
					int y = 0;
					int paintAnchor = 0;

					// Placement is computed three times with the same arguments; x, y and anchor
					// come from elements 0, 1 and 2.
					x = TileMapData.transformCoords(
							paintFrame, 
							tmd.getTileAttr(p), 
							tmd.getTileMeta(p), 
							correctWidth, 
							correctHeight, 
							tmd.getTileFlip(p), 
							renderMode
					)[0];
					
					y = TileMapData.transformCoords(
							paintFrame, 
							tmd.getTileAttr(p), 
							tmd.getTileMeta(p), 
							correctWidth, 
							correctHeight, 
							tmd.getTileFlip(p), 
							renderMode
					)[1];
					
					paintAnchor = TileMapData.transformCoords(
							paintFrame, 
							tmd.getTileAttr(p), 
							tmd.getTileMeta(p), 
							correctWidth, 
							correctHeight, 
							tmd.getTileFlip(p), 
							renderMode
					)[2];

					((Sprite)tmd.tiles[p]).paintFrame(g, correctOffsetX + x, correctOffsetY + y, 
							currentItemFrameIndex, tmd.getTileMetaExtra(p), paintAnchor);
				}
			}
		}
	}

	public final short getXOffset(int levelIndex) 
	{
		if(levelIndex < 0) 
		{
			levelIndex = 0;
		}

		// Out-of-range indices are clamped to the first or last group instead of failing; an empty
		// layer still throws here.
		if (levelIndex > this.px.length - 1) 
		{
			levelIndex = this.px.length - 1;
		} 
		
		return this.px[levelIndex];
	}

	public final short getYOffset(int levelIndex) 
	{
		if (levelIndex < 0) 
		{
			levelIndex = 0;
		}

		if (levelIndex > this.py.length - 1) 
		{
			levelIndex = this.py.length - 1;
		} 
		
		return this.py[levelIndex];
	}

	public final int getGroupSize(int index) 
	{
		if(index >= 0 && index < this.groups.size()) 
		{
			return ((Vector)this.groups.elementAt(index)).size();
		}
		
		// -1 marks an index outside the group list, unlike the clamping getters.
		return -1;
	}

	public final int getWidthAt(int siblingIndex) 
	{
		if(siblingIndex < 0) 
		{
			siblingIndex = 0;
		}

		if (siblingIndex > this.widths.length - 1)
		{
			siblingIndex = this.widths.length - 1;
		} 
		
		return this.widths[siblingIndex];
	}

	public final int getHeightAt(int layer) 
	{
		if(layer < 0)
		{
			layer = 0;
		}

		if (layer > this.heights.length - 1) 
		{
			layer = this.heights.length - 1;
		} 
		
		return this.heights[layer];
	}
}
