/*
 * Loads a layer's placed objects from a stream and keeps them as y-ordered draw lists of Sprite2
 * instances. Raw short[] entries stand in for objects whose resource lookup returns null.
 * readObjects fills the inherited per-object arrays and calls rebuild, which sorts entries by y
 * through insertSorted into itemList, with each entry's alpha level held at the same index in
 * itemFlags. refresh and drawItems instead walk the per-layer vectors in layerLists, keyed by
 * Integer 0 to 4, whose alpha bytes sit at matching indexes in layerAlphas. refresh turns
 * resolvable placeholders into sprites and advances animations, and drawItems paints the sprites
 * that overlap a view rectangle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteLayer extends ObjectLayer {
    /**
     * One entry per draw layer 0..4, and a value of 1 makes refresh and drawItems skip that layer.
     * All five start at 0, so no layer is skipped until an entry is set to 1.
     */
    private byte[] skipFlags = new byte[5];

    /**
     * Maps Integer layer 0..4 to a Vector of Sprite2 or short[] entries. Each Vector must stay
     * index-aligned with the Vector under the same key in layerAlphas, because refresh removes
     * from both and drawItems reads the alpha at the sprite's own index.
     */
    public Hashtable layerLists = new Hashtable();
    public Hashtable layerAlphas = new Hashtable();

    /**
     * Output of rebuild: Sprite2 or short[] entries sorted by ascending y. itemFlags holds the
     * matching alpha level as a Byte at each index.
     */
    public Vector itemList = new Vector();
    public Vector itemFlags = new Vector();

    /**
     * Record layout is two skipped shorts and a short count, then per object a short id, a flag
     * byte, a layer byte, short x, short y and an alpha byte (9 bytes each). If the stream ends
     * early, the IOException leaves the arrays only partly filled.
     */
    public final void readObjects(DataInputStream di)
            throws IOException {
        
        di.readShort();
        di.readShort();
        
        short count = di.readShort();
        objects = new Resource[ count ];
        objectData = new short[ count ][ 4 ];
        objectFlags = new byte[ count ];
        objectStates = new Sprite2[ count ];
        
        for (int i = 0; i < objectData.length; ++i)
        {
            objectData[i][0] = di.readShort();
            objectFlags[i] = di.readByte();
            
            objects[i] = EffectPlayer.getResource(objectData[i][0], false);
            
            int layer = (int)di.readByte();
            objectData[i][1] = di.readShort();
            objectData[i][2] = di.readShort();
            // The packing holds while layer is 0..31 and alpha is 0..7, the ranges the decoders'
            // masks recover. For example, layer 2 and alpha 5 pack to 21, and 21>>>3 gives 2 while
            // 21&7 gives 5.
            int alpha = (int)di.readByte();
            // animation index in the upper bits, alpha level in the low three bits
            objectData[i][3] = (short)((layer << 3) + alpha);
        }
        
        // rebuild reads objectData, so it runs only after every record is in.
        rebuild();
    }

    /**
     * Builds fresh sorted vectors and swaps them in only at the end, because insertSorted reuses
     * sprites from the current itemList and removes them while it runs. Sprites that no entry
     * matched are left behind in the discarded vectors.
     */
    public final void rebuild()
    {
        Vector resortedList = new Vector();
        Vector resortedFlags = new Vector();
        
        // When not visible, the source is the loaded objectData, and the per-object arrays are
        // released afterwards. A later rebuild in this state therefore needs readObjects to load
        // objectData again first.
        if (visible == false)
        {
            for (int i = 0; i < objectData.length; ++i)
            {
                insertSorted(resortedList, resortedFlags, objectData[i]);
            }
            
            objects = null;
            objectData = null;
            objectFlags = null;
            objectStates = null;
        }
        else
        {
            // Otherwise entries come from the inherited cacheBlocks grid, each cell an array of
            // the same four-short entries.
            for (int i = 0; i < cacheBlocks.length; ++i)
            {
                for (int k = 0; k < cacheBlocks[i].length; ++k)
                {
                    short[][] blocks = cacheBlocks[i][k];
                    
                    for (int obj = 0; obj < blocks.length; ++obj)
                    {
                        insertSorted(resortedList, resortedFlags, blocks[obj]);
                    }
                }
            }
        }
        
        itemList = null;
        itemFlags = null;
        itemList = resortedList;
        itemFlags = resortedFlags;
    }
    
    /**
     * Adds one entry to the new vectors, keeping them ordered by y. A sprite is reused when the
     * old list holds one with the same resource id, x, y, animation index and alpha. Otherwise a
     * new Sprite2 is made, or the raw entry is kept when the lookup returns null. If the resource
     * exists but is not a TileLayer2, nothing is added.
     */
    private void insertSorted(
            Vector resortedList, Vector resortedFlags, short[] spriteInfo)
    {
        boolean foundMatch = false;
        Object objectToEnqueue = null;

        short objectID = spriteInfo[0];
        short x = spriteInfo[1];
        short y = spriteInfo[2];
        // Unpacks the word built by readObjects: bits 3-7 give the animation index and bits 0-2
        // give the alpha level.
        int layer = (int)((spriteInfo[3] >>> 3) & 0x1F);
        byte alphaLevel = (byte)(spriteInfo[3] & 0x7);
        
        // reuse a sprite from the current list when it matches this entry
        for (int i = 0; i < itemList.size(); ++i)
        {
            Object item = itemList.elementAt(i);
            byte level = ((Byte)itemFlags.elementAt(i)).byteValue();
            
            if (item instanceof Sprite2)
            {
                Sprite2 sprite = (Sprite2)item;
                
                Sprite2 spriteItem = sprite;
                TileLayer2 image = spriteItem.layers;
                
                if (image.id == objectID && spriteItem.tileX == x
                        && spriteItem.tileY == y && layer == spriteItem.getLayer())
                {
                    if (level == alphaLevel)
                    {
                        objectToEnqueue = spriteItem;
                        foundMatch = true;
                        
                        // Removing the match means each old sprite is reused for at most one
                        // entry. The loop breaks right after, so the removal never shifts an index
                        // it still has to visit.
                        itemList.removeElementAt(i);
                        itemFlags.removeElementAt(i);
                        
                        break;
                    }
                }
            }
        }

        if (foundMatch == false)
        {
            Resource imageObject =
                EffectPlayer.getResource(objectID, false);

            if (imageObject == null)
            {
                // The raw short[] is kept as a placeholder, and refresh replaces it with a sprite
                // once the resource resolves.
                objectToEnqueue = spriteInfo;
            }
            else
            {
                if (imageObject instanceof TileLayer2)
                {
                    Sprite2 itemSprite =
                        new Sprite2((TileLayer2)imageObject, x, y);
                    objectToEnqueue = itemSprite;
                    
                    itemSprite.startAnimation(layer, -1);
                }
            }
        }
        
        if (objectToEnqueue != null)
        {
            boolean inserted = false;

            // Inserts before the first entry with a larger y, so equal y values keep arrival
            // order. For example, with ys 10, 20, 20, 30 a new y of 20 goes to index 3, before 30,
            // and a y above all of them is appended below.
            for (int i = 0; i < resortedList.size(); ++i)
            {
                Object traverseItem = resortedList.elementAt(i);
                int verticalRange;
                
                if (traverseItem instanceof Sprite2)
                {
                    verticalRange = ((Sprite2)traverseItem).tileY;
                }
                else
                {
                    verticalRange = ((short[])traverseItem)[2];
                }
                
                if (verticalRange > y)
                {
                    resortedList.insertElementAt(objectToEnqueue, i);
                    // The alpha goes in at the same index so the two vectors stay aligned.
                    resortedFlags.insertElementAt(new Byte(alphaLevel), i);
                    inserted = true;
                    
                    break;
                }
            }
            
            if (inserted == false)
            {
                resortedList.addElement(objectToEnqueue);
                resortedFlags.addElement(new Byte(alphaLevel));
            }
        }
    }

    /**
     * Advances every sprite in the unskipped layers and tries to resolve placeholders. A
     * placeholder whose lookup still returns null stays for a later call.
     */
    public final void refresh()
    {
        int lengthFlags = skipFlags.length;
        
        // The index >= lengthFlags test lets a shorter skipFlags array leave the higher layers
        // enabled.
        for (int index = 0; index < 5; ++index)
        {
            if (index >= lengthFlags || skipFlags[index] != 1)
            {
                Integer key = new Integer(index);
                Vector layerVector = null;

                if (layerLists.containsKey(key))
                {
                    layerVector = (Vector)layerLists.get(key);
                }

                if (layerVector != null)
                {
                    // Walks backwards so removeElementAt only shifts entries that were already
                    // visited.
                    for (int i = (layerVector.size() - 1); i >= 0; --i)
                    {
                        Object item = layerVector.elementAt(i);

                        if (item instanceof Sprite2)
                        {
                            Sprite2 itemSprite = (Sprite2)item;
                            Sprite2 spriteItem = itemSprite;
                            
                            spriteItem.update();
                        }
                        else
                        {
                            short[] itemState = (short[])item;
                            short objectID = itemState[0];
                            short x = itemState[1];
                            short y = itemState[2];
                            int layer = (int)((itemState[3] >>> 3) & 0x1F);
                            Resource resource = null;
                            
                            resource =
                                EffectPlayer.getResource(objectID, false);
                            
                            if (resource != null)
                            {
                                if (resource instanceof TileLayer2)
                                {
                                    Sprite2 itemSprite = new Sprite2(
                                            (TileLayer2)resource, x, y);
                                    Sprite2 spriteItem = itemSprite;
                                    
                                    spriteItem.startAnimation(layer, -1);
                                    
                                    // The sprite replaces the placeholder in place, so its alpha
                                    // in layerAlphas stays at the same index.
                                    layerVector.setElementAt(spriteItem, i);
                                }
                                else
                                {
                                    // Only TileLayer2 resources become sprites here. Any other
                                    // resolved entry is dropped together with its alpha so both
                                    // vectors stay aligned.
                                    layerVector.removeElementAt(i);
                                    
                                    Vector alphaVector = (Vector)
                                        layerAlphas.get(key);
                                    alphaVector.removeElementAt(i);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints, starting with layer 0, each Sprite2 whose current frame overlaps the rectangle x, y,
     * width, height, and skips short[] placeholders. Within a layer entries draw in vector order,
     * so later ones paint over earlier ones.
     */
    public final void drawItems(
            Graphics g, int x, int y, int width, int height)
    {
        int lengthFlags = skipFlags.length;
        
        for (int index = 0; index < 5; ++index)
        {
            if (index >= lengthFlags || skipFlags[index] != 1)
            {
                Integer layer = new Integer(index);
                Vector layerVector = null;

                if (layerLists.containsKey(layer))
                {
                    layerVector = (Vector)layerLists.get(layer);
                }

                if (layerVector != null)
                {
                    for (int i = 0; i < layerVector.size(); ++i)
                    {
                        Object item = layerVector.elementAt(i);

                        if (item instanceof Sprite2)
                        {
                            Sprite2 itemSprite = (Sprite2)item;
                            Sprite2 spriteItem = itemSprite;
                            
                            int subframe = spriteItem.getLayer();
                            int offsetX = 0;
                            int offsetY = 0;
                            int imageWidth = 0;
                            int imageHeight = 0;
                            
                            // The frame's screen box starts at the sprite's tile position minus
                            // the frame offset. For example, tileX 100 with an x offset of 12
                            // gives a left edge of 88.
                            TileLayer2 chk = spriteItem.layers;
                            offsetX =
                                (int)chk.getXOffset(subframe);
                            offsetY =
                                (int)chk.getYOffset(subframe);
                            imageWidth = chk.getWidthAt(subframe);
                            imageHeight = chk.getHeightAt(subframe);
                            
                            offsetX = spriteItem.tileX - offsetX;
                            offsetY = spriteItem.tileY - offsetY;
                            
                            int overlap = ThreadUtil.rectRelation(
                                offsetX, offsetY, imageWidth, imageHeight,
                                x, y, width, height);

                            // Only rectRelation results 2 and 4 lead to painting. paintAt receives
                            // the view origin x, y and the alpha byte stored at this sprite's
                            // index under the same key in layerAlphas.
                            if (overlap == 2 || overlap == 4)
                            {
                                spriteItem.paintAt(g, x, y, 
                                    ((Byte)((Vector)layerAlphas.get(layer))
                                    .elementAt(i)).byteValue());
                            }
                        }
                    }
                }
            }
        }
    }
}
