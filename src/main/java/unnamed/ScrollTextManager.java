/*
 * Draws a single line of text that scrolls left inside a clipped box, keeping per-key state in
 * four parallel arrays of 100 slots. The first showScrollText call for a key only registers it,
 * with a 1500 delay in GameStateMachine.getElapsed units, and draws nothing. Later calls refresh
 * position, width and text, move the offset by 2 whenever at least 30 has elapsed since the last
 * step, and draw within a clip that is restored afterwards. Keys are freed one at a time with
 * removeScrollText or all together with clearScrollTexts.
 */
package unnamed;

/** 滚动字符串绘制类，以字符串索引来区分不同滚动字符串的参数 */
public final class ScrollTextManager {

    /** 字符串名集合 */
    private static String[] keys;

    /** 字符串集合 */
    private static String[] texts;

    /** 滚动条参数集合 滚动起始x 滚动起始y 区域宽度 偏移量 字符串宽度*/
    private static short[][] scrollParams;

    /** 滚动时间 */
    private static long[] nextTimes;

    /**
     * 绘制滚动字符串.
     * 
     * @param uniqueKey
     *            标签
     * @param text
     *            字符串
     * @param startX
     *            字符串坐标X
     * @param startY
     *            字符串坐标Y
     * @param showWidth
     *            显示宽度
     * @param farward
     *            是否是前进
     * @param color
     *            字符串颜色
     * @return 返回字符串是否滚到最后
     */
    public static boolean showScrollText(String uniqueKey, String text, int startX, int startY, int showWidth,
            boolean farward, int color) {
        int index = 0;

        index = findScrollIndex(uniqueKey);
        if (index >= 0) {
            setScrollTextParams(uniqueKey, startX, startY);
            // Position, width and text are refreshed on every call, while the offset and timer
            // carry over between calls.
            scrollParams[index][2] = (short) showWidth;
            setScrollText(uniqueKey, text);
            // 每隔循环一定时间再滚动
            if (GameStateMachine.getElapsed() - ScrollTextManager.nextTimes[index] >= 30) {
                ScrollTextManager.nextTimes[index] = GameStateMachine.getElapsed();
                // Backward mode does not scroll the other way; it puts the offset back to 0 on
                // each step.
                if (farward) {
                    scrollParams[index][3] += 2;// 进行移动
                } else {
                    scrollParams[index][3] = 0;// 回到左端
                }
                // The end is reached once the offset passes the text width by 30; for width 100
                // that is offset 130 after 65 steps. The offset then returns to 0, the timer is
                // pushed 1500 ahead, and true is returned without drawing.
                if (scrollParams[index][3] >= scrollParams[index][4] + 30) {// 每次滚动后检查是否到达终点
                    scrollParams[index][3] = 0;
                    nextTimes[index] += 1500;
                    return true;
                }
            }
            // 缓存画布状态，并重设画布在合适的范围内
            int[] oriClip = UiDraw.getClip();
            int[] drawClip = new int[4];
            drawClip[0] = scrollParams[index][0];
            // The box covers the text row from 2 above its y down to font height plus 4, with the
            // stored width.
            drawClip[1] = scrollParams[index][1] - 2;
            drawClip[2] = scrollParams[index][2];
            drawClip[3] = UiDraw.getFontHeight() + 4;
            // The top and bottom are trimmed to the caller's clip where it is tighter, so this
            // call does not widen the area being drawn.
            if (oriClip[1] > scrollParams[index][1]) {
                drawClip[1] = oriClip[1];
            }
            if (oriClip[1] + oriClip[3] < scrollParams[index][1] + UiDraw.getFontHeight() + 4) {
                drawClip[3] = oriClip[1] + oriClip[3] - drawClip[1];
            }
            UiDraw.setClip(drawClip[0], drawClip[1], drawClip[2], drawClip[3]);
            UiDraw.drawText(texts[index], scrollParams[index][0] - scrollParams[index][3], scrollParams[index][1], 0,
                    color);
            // The caller's clip is restored so later drawing is unaffected.
            UiDraw.setClip(oriClip[0], oriClip[1], oriClip[2], oriClip[3]);
        } else {
            // Storage is created on the first registration, with room for 100 keys.
            if (keys == null) {
                keys = new String[100];
                texts = new String[100];
                nextTimes = new long[100];
                scrollParams = new short[100][];
            }

            if (findScrollIndex(uniqueKey) < 0) {
                for (int i = 0; i < keys.length; i++) {
                    // A new key takes the first free slot, including slots freed by
                    // removeScrollText.
                    if (keys[i] == null) {
                        keys[i] = uniqueKey;
                        texts[i] = text;
                        scrollParams[i] = new short[5];
                        scrollParams[i][0] = (short) startX;
                        scrollParams[i][1] = (short) startY;
                        scrollParams[i][2] = (short) showWidth;
                        scrollParams[i][3] = 0;
                        scrollParams[i][4] = (short) UiDraw.stringWidth(text);
                        // The first scroll step waits until 1500 after registration.
                        nextTimes[i] = GameStateMachine.getElapsed() + 1500;
                        return false;
                    }
                }
                // When all 100 slots are in use, only a log line is written and nothing is stored.
                ThreadUtil.log("添加滚动文本溢出！");
                return false;
            }
            ThreadUtil.log("滚动文本已存在！");
        }
        return false;
    }

    /** 清空所有记录 */
    public static void clearScrollTexts() {
        keys = null;
        texts = null;
        nextTimes = null;
        scrollParams = null;
    }

    /**
     * 清除某个滚动字符串记录.
     * 
     * @param uniqueKey
     *            键
     */
    public static void removeScrollText(String uniqueKey) {
        int index = -1;

        index = findScrollIndex(uniqueKey);
        if (index >= 0) {
            keys[index] = null;
            texts[index] = null;
            // -1 leaves the freed slot's timer unused; the next registration in this slot sets it
            // again.
            nextTimes[index] = -1;
            scrollParams[index] = null;
        }
    }

    /**
     * 查找存储列表中是否存在唯一标签的字符串.
     * 
     * @param uniqueKey
     *            标签
     * @return 如果存在则返回索引, 否则返回-1
     */
    private static int findScrollIndex(String uniqueKey) {
        int index = -1;
        // Null or empty keys never match, so findScrollIndex returns -1 for them.
        if ((keys == null) || (uniqueKey == null) || uniqueKey.equals("")) {
            return -1;
        }
        for (int i = 0; i < keys.length; i++) {
            if ((keys[i] != null) && keys[i].equals(uniqueKey)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * 设置存储列表里的某个字符串.
     * 
     * @param uniqueKey
     *            标签
     * @param text
     *            字符串
     */
    private static void setScrollText(String uniqueKey, String text) {
        int index = findScrollIndex(uniqueKey);
        if (index >= 0) {
            texts[index] = text;
            if (scrollParams[index] != null) {
                // The width is measured again with the new text, so the end-of-scroll check
                // follows text changes.
                scrollParams[index][4] = (short) UiDraw.stringWidth(text);
            }
        }
    }

    /**
     * 设置滚动字符串起点.
     * 
     * @param uniqueKey
     *            索引
     * @param startX
     *            起点x
     * @param startY
     *            起点y
     */
    private static void setScrollTextParams(String uniqueKey, int startX, int startY) {
        int index = 0;
        if ((index = findScrollIndex(uniqueKey)) >= 0) {
            scrollParams[index][0] = (short) startX;
            scrollParams[index][1] = (short) startY;
        }
    }

}
