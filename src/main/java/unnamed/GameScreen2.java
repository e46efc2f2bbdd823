/*
 * Static drawing and media helper built on one shared Graphics, two name-keyed Hashtables and a
 * MusicPlayer2 that is created on first use. setGraphics stores the canvas, and every draw method
 * here (drawImage, drawSprite, drawFrame, alignText, drawAnimation, renderAnimation) passes that
 * stored canvas on to Resource, Sprite2 or MapView. Text items are Sprite2 objects that
 * addTextItem builds from a TileLayer2 resource; they are then moved, scrolled, measured and
 * disposed through the same name. Animations are MapView objects built from a map resource or from
 * raw bytes, and each accessor returns 0, -1 or null, or does nothing, when the name is absent.
 * The music methods act on the one player that playMusic creates and reuses.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;

/** 绘制辅助类 */
public final class GameScreen2 {
    /**
     * Null until setGraphics is first called; later calls replace the reference, so drawing always
     * uses the most recently set canvas.
     */
    private static Graphics graphics = null; //当前屏幕画布
    
    /**
     * Maps item name to Sprite2; a name stays until removeText or clearAllText, and addTextItem
     * never overwrites an existing name.
     */
    private static Hashtable textItems = new Hashtable();
    /**
     * Maps animation name to MapView; addAnimation keeps an existing entry, while
     * loadAnimationData replaces it.
     */
    private static Hashtable animations = new Hashtable();
    
    /**
     * Stays null until the first playMusic, so until then stopMusic, resetMusic and releaseMusic
     * do nothing, getMusicVolume returns 0 and isMusicPlaying returns -1.
     */
    private static MusicPlayer2 musicPlayer;

    /**
     * 设置当前绘图画布
     * @param g 画布
     */
    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * 隐藏图层
     * @param imageId 图层ID
     */
    public static void hideLayer(int imageId) {
        EffectPlayer.setMaxCacheBytes(imageId);
    }
    
    /**
     * 显示图层
     * @param imageId 图层ID
     */
    public static void showLayer(int imageId) {
        EffectPlayer.setRmsSize(imageId);
    }
    
    /** 开启页面逻辑 */
    public static void openDialog(String imageName, String contentUrl, int timeout) {
        ResourceCache cache = new ResourceCache();
        // A new ResourceCache is made on each call and opened with 5 * 1024 = 5120 as its size
        // argument before EffectPlayer takes it as its remote source.
        cache.open(imageName, contentUrl, 5 * 1024);
        EffectPlayer.setRemoteSource(cache);
    }
    
    /** 卸载所有图层 */
    public static void clearLayers() {
        EffectPlayer.cancelLoads();
    }
    
    /** 判断页面是否可用 */
    public static boolean isEnabled() {
        // Reports Config2.storeFull directly, so true means the store is full.
        return Config2.storeFull;
    }
    
    /** 获取宽度 */
    public static int getTileX(int imageId, int imageIndex) {
        // Resolves the resource by id, then asks Resource for the width of frame imageIndex inside
        // it; getTileY does the same for the height.
        return Resource.getWidth(Resource.getResource(imageId), imageIndex);
    }
    
    /** 获取高度 */
    public static int getTileY(int imageId, int imageIndex) {
        return Resource.getHeight(Resource.getResource(imageId), imageIndex);
    }
    
    /** 清空所有图层 */
    public static void resetLayers() {
        EffectPlayer.clearCache();
    }
    
    /**
     * 卸载图层
     * @param imageId 图层ID
     */
    public static void disposeLayer(int imageId) {
        EffectPlayer.removeResource(imageId);
    }

    /**
     * 判断图层是否存在
     * @param imageId 图层ID
     * @return 存在返回true，不存在返回false
     */
    public static boolean hasLayer(int imageId) {
        // Passes false for the flag that addTextItem exposes as force; any non-null resource
        // counts as present.
        if (EffectPlayer.getResource(imageId, false) != null) return true;
        return false;
    }

    /**
     * 按ID绘制图层
     * @param imageId 图层ID
     * @param imageIndex 图片索引
     * @param cursorId 选标
     * @param drawFlag 绘制标志
     */
    public static void drawImage(int imageId, int imageIndex, int cursorId, int drawFlag) {
        Resource.drawById(graphics, imageId, imageIndex,cursorId,drawFlag);
    }

    /**
     * 绘制图层资源
     * @param imageId 图层ID
     * @param imageIndex 当前图片索引
     * @param x 图片横坐标
     * @param y 图片纵坐标
     * @param drawFlag 绘制标志
     */
    public static void drawSprite(int imageId, int imageIndex, int x, int y, boolean drawFlag) {
        Resource resource = EffectPlayer.getResource(imageId, false);
        Resource.drawResource(graphics, resource, imageIndex, x, 0);
    }

    /**
     * 绘制图片区域
     * @param imageId 图层ID
     * @param drawFlag 绘制标志
     */
    public static void drawFrame(int imageId, int srcX, int srcY, int width, int height, int imageIndex, int x, int y, boolean drawFlag) {
        Sprite sprite;
        // Draws only when EffectPlayer returns a Sprite for the id, so an unknown id draws nothing
        // and does not throw here.
        if ((sprite = EffectPlayer.getImage(imageId, drawFlag)) != null) {
            Resource.drawRegion(graphics, sprite.getImage(), width, 0, imageIndex, x, 0, srcX, srcY, 0);
        }
    }
    
    /** 释放图片 */
    public static void flushLayers() {
        EffectPlayer.releaseImages();
    }
    
    /** 重新读入图片 */
    public static void refreshLayers() {
        EffectPlayer.reloadImages();
    }
    
    /** 加载文本 */
    public static int addTextItem(String itemName, int textId, int tileX, int tileY) {
        // This overload fixes force to true, so the resource lookup in the main overload receives
        // true.
        return addTextItem(itemName, textId, tileX, tileY, true);
    }
    
    /** 添加文本 */
    public static int addTextItem(String itemName, int textId, int tileX, int tileY, boolean force) {
        // Result codes: 0 when a new item was created, 1 when EffectPlayer has no resource for
        // textId, 2 when the name is already taken; in that last case the existing item is left as
        // it was.
        int state;
        if (textItems.containsKey(itemName)) { //物品存在
            state = 2;
        } else {
            Resource resource = null;
            if ((resource = EffectPlayer.getResource(textId, force)) != null) { //资源存在
                // The cast requires the resource for textId to be a TileLayer2; any other Resource
                // subtype throws ClassCastException here.
                Sprite2 sprite2 = new Sprite2((TileLayer2) resource, tileX, tileY); //创建元件
                textItems.put(itemName, sprite2); //添加到队列
                state = 0;
            } else { //资源不存在
                state = 1;
            }
        }
        return state;
    }
    
    /** 文本设置 */
    public static void setTextTarget(String itemName, int textId) {
        Object obj;
        Sprite2 sprite2;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            sprite2 = (Sprite2) obj;
            Resource resource = null;
            // The layers are swapped only if the item exists and the resource is a TileLayer2; in
            // any other case the call has no effect.
            if ((resource = EffectPlayer.getResource(textId, false)) != null) { //资源存在
                if (resource instanceof TileLayer2) {
                    sprite2.setLayers((TileLayer2) resource);
                }
            }
        }
    }
    
    /** 文本滚屏定位 */ 
    public static void scrollText (String itemName, int anim, int index) {
        Object obj;
        Sprite2 sprite2;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            sprite2 = (Sprite2) obj;
            // Forwards anim and index to Sprite2.startAnimation; an unknown name is ignored.
            sprite2.startAnimation(anim, index);
        }
    }
    
    /** 文本滚屏设置 */
    public static void setTextScroll (String itemName, int time, int count, boolean pixelsOrChars) {
        Object obj;
        Sprite2 sprite2;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            sprite2 = (Sprite2) obj;
            // Forwards time, count and the pixels-or-chars flag to Sprite2.seek for the named
            // item.
            sprite2.seek(time, count, pixelsOrChars);
        }
    }
    
    /** 获取页面滚屏状态 */
    public static int getTextState(String itemName) {
        Object obj;
        // Returns 0 while the item's playing flag is set, 1 once it is cleared, and 2 when no item
        // has this name.
        int state = 0;
        Sprite2 sprite2;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            sprite2 = (Sprite2) obj;
            if (sprite2.playing == true) {
                state = 0;
            } else {
                state = 1;
            }
        } else {
            state = 2;
        }
        return state;
    }
    
    /** 重置页面 */
    public static void resetText (String itemName) {
        Object obj;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            ((Sprite2) obj).update();
        }
    }
    
    /** 页面外边距设置 */
    public static void setTextMargin (String itemName, int tileX, int tileY) {
        Object obj;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            ((Sprite2) obj).setPosition(tileX, tileY);
        }
    }
    
    /** 页面停靠设置 */
    public static void alignText (String itemName, int alignType) {
        Object obj;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            Sprite2 sprite2;
            sprite2 = (Sprite2) obj;
            int areaWidth = 0, areaHeight = 0, x = 0, y = 0;
            short offX, offY;
            int tile; //取到当前页指针
            // Width, height and both offsets are read for the item's current layer index, so
            // alignment follows whichever page is showing.
            tile = sprite2.getLayer();
            areaWidth = sprite2.layers.getWidthAt(tile);
            areaHeight = sprite2.layers.getHeightAt(tile);
            offX = sprite2.layers.getXOffset(tile);
            offY = sprite2.layers.getYOffset(tile);
            // Types 2 and 3 set x to width minus twice the x offset, type 1 sets y to height minus
            // twice the y offset, and any other type leaves both at 0; for example width 100 and x
            // offset 10 give x = 80.
            switch (alignType) {
            case 2:
            case 3:
                x = areaWidth - offX * 2;
                break;
            case 1:
                y = areaHeight - offY * 2;
                break;
            default:
            }
            // The align type is passed along with the computed offsets, so paintAt receives both.
            sprite2.paintAt(graphics, x, y, alignType);
        }
    }
    
    /** 获取页面行数 */
    public static int getTextLines (String itemName) {
        Object obj;
        Sprite2 sprite2;
        int pageShows = 0;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            sprite2 = (Sprite2) obj;
            int tile; //取到当前页指针
            tile = sprite2.getLayer();
            // The line count is the group size of the current layer; an unknown name gives 0.
            pageShows = sprite2.layers.getGroupSize(tile);
        }
        return pageShows;
    }
    
    /** 获取物当前指针 */
    public static int getTextIndex (String itemName) {
        Object obj;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            // -1 marks an unknown name; getTextCount uses the same marker.
            return ((Sprite2) obj).getLayer();
        }
        return -1;
    }
    
    /** 获取帧数 */
    public static int getTextCount (String itemName) {
        Object obj;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            return ((Sprite2) obj).getFrame();
        }
        return -1;
    }
    
    /** 获取外层偏移 */
    public static int getTextX(String itemName) {
        int marginX = 0;
        if (textItems.get(itemName) != null) { //物品存在
            // An unknown name yields 0, as in getTextY, so a missing item reads the same as one at
            // offset 0.
            marginX = ((Sprite2) textItems.get(itemName)).tileX;
        }
        return marginX;
    }
    
    /** 获取外层偏移 */
    public static int getTextY(String itemName) {
        Object obj;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            return ((Sprite2) obj).tileY;
        }
        return 0;
    }
    
    /** 获取页宽 */
    public static int getTextWidth(String itemName) {
        Object obj;
        Sprite2 sprite2;
        int areaWidth = 0;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            sprite2 = (Sprite2) obj;
            int tile; //取到当前页指针
            tile = sprite2.getLayer();
            // Like getTextHeight, getTextAreaX and getTextAreaY, this reads the current layer's
            // value and returns 0 for an unknown name.
            areaWidth = sprite2.layers.getWidthAt(tile);
        }
        return areaWidth;
    }
    
    /** 获取当前页高 */
    public static int getTextHeight(String itemName) {
        Object obj;
        Sprite2 sprite2;
        int areaHeight = 0;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            sprite2 = (Sprite2) obj;
            int tile; //取到当前页指针
            tile = sprite2.getLayer();
            areaHeight = sprite2.layers.getHeightAt(tile);
        }
        return areaHeight;
    }
    
    /** 获取页面内边距横向 */
    public static int getTextAreaX(String itemName) {
        Object obj;
        Sprite2 sprite2;
        short offX = 0;
        int tile;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            sprite2 = (Sprite2) obj;
            tile = sprite2.getLayer(); //取到当前页指针
            offX = sprite2.layers.getXOffset(tile);
        }
        return offX;
    }
    
    /** 获取页面内边距纵向 */
    public static int getTextAreaY(String itemName) {
        Object obj;
        Sprite2 sprite2;
        short offY = 0;
        int tile;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            sprite2 = (Sprite2) obj;
            tile = sprite2.getLayer(); //取到当前页指针
            offY = sprite2.layers.getYOffset(tile);
        }
        return offY;
    }
    
    /** 外层偏移设置 */
    public static void setTextX(String itemName, int value) {
        Object obj;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            ((Sprite2) obj).tileX = value;
        }
    }
    
    /** 设置外层偏移 */
    public static void setTextY(String itemName, int value) {
        Object obj;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            ((Sprite2) obj).tileY = value;
        }
    }
    
    /** 卸载文本 */
    public static void removeText (String itemName, boolean force) {
        Object obj;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            Sprite2 text = (Sprite2) obj;
            // The item is disposed before its entry is removed, and force is passed through to
            // Sprite2.dispose.
            text.dispose(force);
            textItems.remove(itemName);
        }
    }
    
    /** 清空所有文本 */
    public static void clearAllText (boolean force) {
        // Walks the keys and fetches each item so every Sprite2 is disposed with force before the
        // table is emptied.
        Enumeration it = textItems.keys();
        Sprite2 text;
        String temp;
        while (it.hasMoreElements()) {
            temp = (String) it.nextElement();
            text = (Sprite2) textItems.get(temp);
            // Disposes with the force argument, as removeText does.
            text.dispose(force);
        }
        // After clearing, the field also gets a fresh Hashtable, so later adds start from an empty
        // map.
        textItems.clear();
        textItems = new Hashtable();
    }
    
    
    /** 根据对象Y坐标升序排序 */
    public static String[] sortTexts(String[] itemNames) {
        // Insertion sort on tileY: each known name goes before the first placed name whose y is
        // strictly greater, so equal y keep input order. Null and unknown names are dropped, and a
        // name listed twice appears twice. Example: a(y=5), b(y=2), c(y=5) give [b, a, c].
        Object obj;
        Sprite2 sprite;
        Vector vec = new Vector();
        boolean inserted = false;
        int y;
        String temp;
        for (int i = 0; i < itemNames.length; i++) {
            inserted = false;
            if (itemNames[i] != null) {
                if ((obj = textItems.get(itemNames[i])) != null) {
                    sprite = (Sprite2) obj;
                    for (int j = 0; j < vec.size(); j++) {
                        temp = (String) vec.elementAt(j);
                        if ((y = getTextY(temp)) > sprite.tileY) {
                            vec.insertElementAt(itemNames[i], j);
                            inserted = true;
                            break;
                        }
                    }
                    if (inserted == false) {
                        vec.addElement(itemNames[i]);
                    }
                }
            }
        }
        // The output holds only names found in textItems, so it can be shorter than the input.
        String[] sortAnims = new String[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            sortAnims[i] = (String) vec.elementAt(i);
        }
        return sortAnims;
    }
    
    /** 设置地图参数 */
    public static void setAnimationConfig(int baseNumX, int baseNumY, int baseNumZ) {
        // Both counts are narrowed to byte, so values above 127 wrap (128 becomes -128); the cell
        // size is set to 50 on every call.
        RenderConfig.rowCount = (byte) baseNumX;
        RenderConfig.columnCount = (byte) baseNumY;
        RenderConfig.defaultCellSize = 50;
    }
    
    /** 加载调色板 */
    public static void setPalette(short [] pal) {
        TileMap4.setTileIds(pal);
    }
    
    /** 加载数据 */
    public static byte [] loadBinaryData (String imageName, String contentUrl, String name, boolean isUsed) {
        byte [] image = EffectPlayer.loadRemoteFile(imageName, contentUrl, name, false);
        return image;
    }
    
    /** 添加动画 */
    public static void addAnimation(String animName, int imageId, int tileX, int tileY) {
        // An existing name returns at once, so the map resource and position from the first call
        // stay in place.
        if (animations.containsKey(animName)) { //特效存在
            return;
        }
        RenderConfig resource = Resource.getMap(imageId); //取到地图资源
        MapView drawing = new MapView(resource);
        // Coordinates are narrowed to short before storing, so values outside the short range
        // wrap.
        drawing.viewX = (short) tileX;
        drawing.viewY = (short) tileY;
        animations.put(animName, drawing);
    }
    
    /** 运行动画 */
    public static void playAnimation (String animName) {
        if (!animations.containsKey(animName)) { //特效不存在
            return;
        }
        MapView drawing = (MapView) animations.get(animName);
        // Playing resets the MapView; an unknown name is ignored.
        drawing.reset();
    }
    
    /** 设置特效 */
    public static void loadAnimationData (String animName, int baseNumX, int baseNumY, byte [] anim) {
        // Any earlier animation under this name is dropped first, so the call always leaves a new
        // MapView loaded from the given bytes.
        animations.remove(animName);
        MapView drawing = new MapView();
        // 记录二进制数据
        drawing.load(baseNumX, baseNumY, anim);
        animations.put(animName, drawing);
    }
    
    /** 更新动画 */
    public static void appendAnimationData(String animName, byte [] anim) {
        if (!animations.containsKey(animName)) { //特效不存在
            return;
        }
        MapView drawing = (MapView) animations.get(animName); //取得动画
        // Pending data is accepted only once the MapView reports it is loaded; before that the
        // bytes are discarded.
        if (!drawing.isLoaded()) return; //未加载完成
        drawing.setPendingData(anim);
    }
    
    /** 从指定位置获取动画 */
    public static int getAnimationValue(String name, int tileX, int tileY, int type) {
        int value = -1;
        MapView drawing;
        if (!animations.containsKey(name)) { //动画不存在
            value = -1;
            return value;
        }
        drawing = (MapView) animations.get(name); //取得动画
        // Returns -1 for an unknown name, otherwise whatever MapView.move yields for the cell and
        // type.
        value = drawing.move(tileX, tileY, type);
        return value;        
    }
    
    /** 渲染特效 */
    public static void drawAnimation(String animName, int offX, int offY) {
        if (!animations.containsKey(animName)) {
            return;
        }
        MapView drawing = (MapView) animations.get(animName); //取得动画
        // Draws the model overlay at the stored view position, shifted by offX and offY.
        drawing.model.paintOverlay(graphics, drawing.viewX, drawing.viewY, offX, offY);
    }
    
    /**
     * Returns what MapView.takePending hands back for the named animation, or null when the name
     * is unknown.
     */
    public static short [][] getAnimationFrames(String anim) {
        short [][] frames = null;
        MapView drawing;
        if (!animations.containsKey(anim)) return null; //取不到资源
        drawing = (MapView) animations.get(anim); //取得动画
        frames = drawing.takePending(); //取得队列
        return frames;
    }
    
    /** 获取动画宽度 */
    public static int getAnimationWidth(String animName) {
        if (!animations.containsKey(animName)) {
            return 0;
        }
        // Width is read from model.originRow and height from model.originCol; an unknown name
        // gives 0.
        return ((MapView) animations.get(animName)).model.originRow;
    }
    
    /** 获取动画高度 */
    public static int getAnimationHeight(String animName) {
        if (!animations.containsKey(animName)) {
            return 0;
        }
        return ((MapView) animations.get(animName)).model.originCol;
    }
    
    /** 获取格子宽度 */
    public static int getAnimationColumns(String animName) {
        if (!animations.containsKey(animName)) {
            return 0;
        }
        // The lookup result is not used; the value returned comes from the global RenderConfig for
        // every animation name.
        animations.get(animName);
        return RenderConfig.cellWidth;
    }
    
    /** 获取格子高度 */
    public static int getAnimationRows(String animName) {
        if (!animations.containsKey(animName)) {
            return 0;
        }
        // As in getAnimationColumns, the lookup result is discarded and the global
        // RenderConfig.cellHeight is returned.
        animations.get(animName);
        return RenderConfig.cellHeight;
    }
    
    /** 载入二进制数组 */
    public static short [][] getAnimationData(String animName) {
        if (!animations.containsKey(animName)) {
            return null;
        }
        // Returns the model's cell grid from getCells, or null for an unknown name.
        return ((MapView) animations.get(animName)).model.getCells(); 
    }
    
    /** 启动动画 */
    public static void startAnimation(String animName) {
        if (!animations.containsKey(animName))  return;
        ((MapView) animations.get(animName)).model.resetOverlay();
    }
    
    /** 停止动画 */
    public static void stopAnimation(String animName) {
        if (!animations.containsKey(animName))  return;
        ((MapView) animations.get(animName)).model.refreshOverlay();
    }
    
    /** 渲染动画 */
    public static void renderAnimation(String animName) {
        if (!animations.containsKey(animName))  return;
        MapView drawing = (MapView) animations.get(animName);
        if (drawing != null) {
            drawing.paint(graphics);
        }
    }
    
    /** 获取当前索引 */
    public static int getAnimationIndex(String animName) {
        if (!animations.containsKey(animName)) {
            return 0;
        }
        // Index comes from MapView.getMapWidth and length from getMapHeight; an unknown name gives
        // 0.
        return ((MapView) animations.get(animName)).getMapWidth();
    }
    
    /** 获取总宫格数 */
    public static int getAnimationLength(String animName) {
        if (!animations.containsKey(animName)) {
            return 0;
        }
        return ((MapView) animations.get(animName)).getMapHeight();
    }
    
    /** 获取动画绘制坐标 */
    public static int getAnimationX(String animName) {
        if (!animations.containsKey(animName)) {
            return 0;
        }
        return ((MapView) animations.get(animName)).viewX;
    }
    
    /** 获取动画绘制坐标 */
    public static int getAnimationY(String animName) {
        if (!animations.containsKey(animName)) {
            return 0;
        }
        return ((MapView) animations.get(animName)).viewY;
    }
    
    /** 设置动画绘制坐标 */
    public static void setAnimationX(String animName, int tileX) {
        if (!animations.containsKey(animName)) {
            return;
        }
        ((MapView) animations.get(animName)).viewX = tileX;
    }
    
    /** 设置动画绘制坐标 */
    public static void setAnimationY(String animName, int tileY) {
        if (!animations.containsKey(animName)) {
            return;
        }
        ((MapView) animations.get(animName)).viewY = tileY;
    }
    
    /** 挂接文本 */
    public static void linkAnimationText(String animName, int index, String itemName, int animId) {
        if (!animations.containsKey(animName)) { //特效不存在
            return;
        }
        Object obj;
        if ((obj = textItems.get(itemName)) != null) { //物品存在
            Sprite2 drawing = (Sprite2) obj;
            MapView animation = (MapView) animations.get(animName);
            // The Sprite2 is inserted into the model only when both names exist, always with 0 as
            // the first and last arguments.
            animation.model.insertSorted(0, drawing, 0);
        }
    }
    
    /** 擦除动画 */
    public static void removeAnimation (String animName, boolean xor) {
        MapView drawing;
        // Removes the entry by name; an unknown name leaves the table unchanged.
        if ((drawing = (MapView) animations.get(animName)) != null) {
            animations.remove(animName); //从动画列表删除
        }
    }
    
    /** 播放音乐 */
    public static void playMusic (String relativePath, int count) {
        // The player is created once and reused; every call stops the current playback before
        // loading the new path.
        if (musicPlayer == null) {
            musicPlayer = new MusicPlayer2();
        }
        musicPlayer.stop();

        // Loading and starting sit in separate try blocks, so a failure in play() still lets the
        // second block set the loop count and start any player that exists.
        try {
        	musicPlayer.play(relativePath);

            if (musicPlayer.player != null)
            	musicPlayer.player.setLoopCount(count);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        try {
            if (musicPlayer.player != null) {
            	musicPlayer.player.setLoopCount(count);
                int currentState;
                // 未在播放时开始播放音乐
                if ((currentState = musicPlayer.player.getState()) != 400) {
                    // start() is skipped only when getState() returns 400.
                    musicPlayer.player.start();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /** 停止音乐 */
    public static void stopMusic () {
        if (musicPlayer != null) {
            try {
                // Only the underlying player is stopped; musicPlayer and its player stay assigned
                // for reuse by playMusic.
                if (musicPlayer.player != null)
                    musicPlayer.player.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /** 重置音乐 */
    public static void resetMusic () {
        // Unlike stopMusic, this calls MusicPlayer2.stop instead of stopping the player directly;
        // releaseMusic does the same.
        if (musicPlayer != null)
            musicPlayer.stop();
    }
    
    /** 取得当前音量 */
    public static int getMusicVolume () {
        if (musicPlayer != null) {
        	
                if (musicPlayer.player != null) {
                	// Reads the level through the player's VolumeControl; 0 is returned when no
                	// player exists.
                	return ((VolumeControl) ((Controllable)musicPlayer.player).getControl("VolumeControl")).getLevel();
            }
        }
        return 0;
    }
    
    /** 设置当前音量 */
    public static void setMusicVolume(int volume) {
        if (musicPlayer != null) {
                if (musicPlayer.player != null) {
                	VolumeControl vc = (VolumeControl) ((Controllable)musicPlayer.player).getControl("VolumeControl");
                	// Unmutes before setting the level, so the new level is audible even if the
                	// control was muted.
                	vc.setMute(false);
                	vc.setLevel(volume);
            }
        }
    }
    
    /** 判断声音状态 */
    public static int isMusicPlaying () {
        if (musicPlayer != null) {
            if (musicPlayer.player != null) {
                // Returns 0 only when the state is 400, and -1 for any other state or when no
                // player exists.
                if (musicPlayer.player.getState() != 400) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
        return -1;
    }
    
    /** 释放音乐资源 */
    public static void releaseMusic() {
        if (musicPlayer != null)
            musicPlayer.stop();
    }
}
