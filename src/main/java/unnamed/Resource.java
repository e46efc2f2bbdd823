/*
 * Base type for drawable game resources, together with the reader that builds them from a binary
 * stream. readResource reads a short id and a type byte, then passes the rest of the record to a
 * subtype's own loader: a Sprite for types 1, 5, 6 and 13, a layered RenderConfig map for type 4,
 * and TileLayer2 for type 3. The static helpers fetch resources by id through
 * EffectPlayer.getResource, measure them by their concrete type, test visibility against the
 * screen size, and draw image regions through a fixed transform table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Resource
{
    /**
     * readResource sets this from the record header after the subtype has loaded.
     */
    public short id;
    public abstract void draw(Graphics g, int x, int y, int pose);
    
    public static Resource readResource(DataInputStream dataInput) throws IOException
    {
        Resource resource = null;
        short id = dataInput.readShort();
        final byte type = dataInput.readByte();
        GameState2.debugLog("读取资源||"+" resType = "+type+"   id = "+id);
        // Each case must read exactly its own record's bytes, so that the next readResource call
        // starts on a header.
        switch (type) {
            case 1: {
                final Sprite sprite = new Sprite(1);
                resource = sprite;
                sprite.readStaticImage(dataInput);
                break;
            }
            case 5: {
                final Sprite sprite = new Sprite(5);
                resource = sprite;
                sprite.readLinkedFrame(dataInput);
                break;
            }
            case 6: {
                final Sprite sprite = new Sprite(6);
                resource = sprite;
                sprite.readLinked(dataInput);
                break;
            }
            case 13: {
                final Sprite sprite = new Sprite(13);
                resource = sprite;
                sprite.readAnimation(dataInput);
                break;
            }
            case 4: {
                final RenderConfig tileMap;
                (tileMap = new RenderConfig()).id = id;
                tileMap.width = dataInput.readShort();
                tileMap.height = dataInput.readShort();
                // Each layer starts with a type byte; only types 1, 2, 3, 7, 8 and 9 build a
                // layer, and layers are added in the order they are read.
                final byte layerCount = dataInput.readByte();
                for (int i = 0; i < layerCount; ++i) {
                    final byte layerType;
                    if ((layerType = dataInput.readByte()) == 1) {
                        final TileLayer tileLayer;
                        (tileLayer = new TileLayer()).load(dataInput);
                        tileMap.layers.addElement(tileLayer);
                    }
                    else if (layerType == 2) {
                        final ObjectLayer objectLayer = new ObjectLayer();
                        objectLayer.load(dataInput);
                        tileMap.layers.addElement(objectLayer);
                    }
                    else if (layerType == 3) {
                        final TileGrid cursor = new TileGrid();
                        cursor.readTiles(dataInput);
                        // A type 3 grid is also kept as the map's cursor; if several appear, the
                        // last one is kept.
                        tileMap.cursor = cursor;
                        tileMap.layers.addElement(cursor);
                    }
                    else if (layerType == 7) {
                        final SpriteLayer spriteLayer = new SpriteLayer();
                        spriteLayer.readObjects(dataInput);
                        tileMap.layers.addElement(spriteLayer);
                    }
                    else if (layerType == 8) {
                        final TileMap map = new TileMap();
                        map.readMap(dataInput);
                        tileMap.layers.addElement(map);
                    }
                    else if (layerType == 9) {
                        final TileMap3 map3 = new TileMap3();
                        map3.readMap(dataInput);
                        tileMap.layers.addElement(map3);
                    }
                }
                return tileMap;
            }
            case 3: {
                final TileLayer2 layer2 = new TileLayer2();
                resource = layer2;
                layer2.load(dataInput);
                break;
            }
            // An unknown type closes the whole stream and returns null, so no more resources can
            // be read from it.
            default:
                dataInput.close();
                return null;
        }
        resource.id = id;
        return resource;
    }
    
    /**
     * Returns true when the rectangle at (n3, n4) of size n5 by n6 touches the screen-sized view
     * whose origin is (n, n2); touching edges count. With the view at x 0 and a screenWidth of
     * 240, an object at x 241 is outside and one at x 240 overlaps.
     */
    public static boolean isOverlapping(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        return (n3 + n5 < n || n4 + n6 < n2 || n3 > n + GameConstants.screenWidth || n4 > n2 + GameConstants.screenHeight) ? false : true;
    }
    
    public static void drawById(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final Resource resource;
        // The second argument, true, is passed through unchanged; a missing resource is only
        // logged.
        if ((resource = EffectPlayer.getResource(n, true)) != null) {
            resource.draw(graphics, n2, n3, n4);
            return;
        }
        GameState2.debugLog("绘制资源为空 ： " + n);
    }
    
    /**
     * Maps indices 0..7 to MIDP transform constants for drawRegion: 0 to 3 pass through, and 4, 5,
     * 6 and 7 become 7, 6, 5 and 4. A transformFlags value outside 0..7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] TRANSFORMS = {
            0, 1, 2, 3, 7, 6, 5, 4
    };

    static {
        int[] directions = {0, 6, 4, 2};
        int[] flipRotateFlags = {0, 16384, 8192, 180, 16474, 90, 270, 8282};
    }

    public static void drawRegion(Graphics g, Image img, int x_src, int y_src, int width, int height, int transformFlags, int x_dest, int y_dest, int anchor) {
        g.drawRegion(img, x_src, y_src, width, height, TRANSFORMS[transformFlags], x_dest, y_dest, anchor);
    }
    
    /**
     * n is used only for TileLayer2 resources; null or any other type gives 0.
     */
    public static int getWidth(Resource resource, int n) {
        if (resource != null) {
            if (resource instanceof Sprite) {
                return ((Sprite)resource).getWidth();
            }
            if (resource instanceof TileLayer2) {
                return ((TileLayer2)resource).getWidthAt(n);
            }
            if (resource instanceof RenderConfig) {
                return ((RenderConfig)resource).width;
            }
        }
        return 0;
    }
    
    /**
     * The id must name a Sprite, or the cast throws ClassCastException; an id with no resource
     * gives null.
     */
    public static Sprite getSprite(final int n) {
        final Resource resource;
        if ((resource = getResource(n)) != null) {
            return (Sprite)resource;
        }
        return null;
    }
    
    /**
     * The id must name a RenderConfig, or the cast throws ClassCastException.
     */
    public static RenderConfig getMap(final int n) {
        final Resource resource;
        if ((resource = getResource(n)) != null) {
            return (RenderConfig)resource;
        }
        return null;
    }
    
    /**
     * n is used only for TileLayer2 resources; null or any other type gives 0.
     */
    public static int getHeight(final Resource resource, final int n) {
        if (resource != null) {
            if (resource instanceof Sprite) {
                return ((Sprite)resource).getHeight();
            }
            if (resource instanceof TileLayer2) {
                return ((TileLayer2)resource).getHeightAt(n);
            }
            if (resource instanceof RenderConfig) {
                return ((RenderConfig)resource).height;
            }
        }
        return 0;
    }
    
    public static void drawResource(final Graphics graphics, final Resource resource, final int n, final int n2, final int n3) {
        if (resource != null) {
            resource.draw(graphics, n, n2, n3);
        }
    }
    
    public static Resource getResource(final int n) {
        return EffectPlayer.getResource(n, true);
    }
}
