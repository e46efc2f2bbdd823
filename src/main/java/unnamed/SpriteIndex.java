package unnamed;

/**
 * Parallel static tables; the arrays at index i all describe the sprite whose id is ids[i].
 */
final class SpriteIndex
{
    /** 精灵ID数组. */
    static short[] ids;

    /** 精灵名称数组. */
    static String[] names;

    /** 按ID下标存放的尺寸数据. */
    static short[] sizes;

    /** 按ID下标存放的帧数据. */
    static short[][] frames;

    /** 按ID下标存放的分组数据. */
    static short[][][] groups;

    /**
     * 通过精灵ID获取下标.
     * @param spriteID 精灵ID.
     * @return 下标, 未找到返回 <code>-1</code>.
     */
    static int indexOfId(int spriteID)
    {
        // Linear search; when an id occurs more than once, the first match wins.
        for (int i = 0; i < ids.length; i++)
        {
            if (ids[i] == spriteID)
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * 通过精灵ID获取帧数组.
     * @param spriteID 精灵ID.
     * @return 精灵帧数组.
     */
    static short[] getFramesById(int spriteID)
    {
        // Returns null for an unknown id.
        short[] ret = null;
        int index = indexOfId(spriteID);
        if (index >= 0)
        {
            ret = frames[index];
        }
        return ret;
    }
}
