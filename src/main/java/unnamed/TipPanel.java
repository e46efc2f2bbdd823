/*
 * Draws and drives the game's tip dialogs along with a set of shared UI widgets: tiled window
 * frames, capped button strips, progress, sliding and scroll bars, bitmap digits, and wrapped or
 * tokenised text. A dialog is opened by showDialog, showSureDialog, showInfoDialog,
 * showTypedDialog and similar methods. These register button commands with CommandQueue, size the
 * box with measureText and hand off to setupMessageBox, which stores the box geometry, timeout and
 * layout mode in static fields and lays the buttons out as a MenuManager list. On each frame a
 * draw method (drawTipOverlay, drawTip or drawMessageBox) paints from those fields, while
 * pollDialogResult or checkTipResult asks pollTipResult for a timeout or a selection. Every field
 * is static, so there is only one tip box at a time, and each opening removes the previous button
 * list.
 */
package unnamed;

public final class TipPanel {

    /**
     * Each row is a capped strip for drawFramedPanel: indexes 0 and 1 are the end cap and the
     * repeated middle tile in the normal state, and 2 and 3 are the same pair in the selected
     * state. getFrameHeight reads the height of a row's first frame, so rows 8 and 9 also size the
     * dialog button rows and the content offset. The array reference is final, but resetFrames
     * replaces single rows.
     */
    private static final short[][] buttonFrames = {
            {1646, 1648, 1646, 1648}, {1646, 1648, 1646, 1648}, {1652, 1654, 1652, 1654},
            {1650, 1651, 1650, 1651}, {1866, 1865, 1868, 1867}, {1857, 1858, 1857, 1858},
            {1861, 1862, 1863, 1864}, {1859, 1860, 1857, 1858}, {1863, 1864, 1861, 1862},
            {1996, 1995, 1996, 1995}, {1997, 1997, 1997, 1997}, {2044, 2045, 2044, 2045},
            {1885, 1884, 4191, 4267}, {1873, 1875, 1873, 1875}, {1869, 1870, 1871, 1872},
            {2067, 2068, 2067, 2068}, {1897, 1898, 1897, 1898}, {1789, 1790, 1789, 1790},
            {1791, 1792, 1791, 1792}, {1964, 1964, 1964, 1964}, {2087, 2087, 2087, 2087},
            {2086, 2086, 2086, 2086}, {1863, 1864, 1861, 1862}, {1961, 1962, 1961, 1962},
            {3078, 3079, 3078, 3079}, {3631, 3630, 3654, 3632}, {3629, 3624, 3627, 3625},
            {3623, 3622, 3623, 3622}, {1863, 1864, 1861, 1862}, {1869, 1870, 1871, 1872},
            {4430, 4431, 4432, 4433}, {4434, 4435, 4434, 4435}, {4436, 4437, 4436, 4437},
            {4438, 4439, 4438, 4439}, {5822, 5823, 5824, 5825}, {5720, 5721, 5720, 5721},
            {5826, 5827, 5828, 5829}, {5736, 5737, 5736, 5737}, {7804, 7805, 7804, 7805},
            {7807, 7808, 7807, 7808}, {7809, 7810, 7809, 7810}, {7811, 7812, 7811, 7812}};
    /**
     * Each row skins a window for drawWindow: 0 is the corner, reused for all four corners with
     * different transforms, 1 the horizontal edge tile, 2 the vertical edge tile and 3 the
     * interior fill. Rows 4 and 5 are the outer and inner windows of drawTipOverlay, row 14 is the
     * window of drawTip and row 2 is the input field.
     */
    private static final short[][] panelFrames = {
            {1785, 1786, 1787, 1788}, {1624, 1625, 1626, 1623}, {1679, 1680, 1681, 1682},
            {1639, 1638, 1637, 1637}, {1968, 1969, 1970, 1971}, {5777, 6189, 7172, 7173},
            {2018, 2019, 2020, 2017}, {2082, 2083, 2084, 2081}, {2095, 2096, 2097, 2098},
            {1789, 1790, 1791, 1792}, {2086, 2086, 2086, 2086}, {581, 580, 580, 580},
            {3643, 3644, 3646, 3647}, {4440, 4441, 4442, 4443}, {4444, 4445, 4446, 4447},
            {4448, 4449, 4450, 4451}, {4452, 4453, 4454, 4455}, {4456, 4457, 4458, 4459},
            {1639, 1638, 1637, 1637}, {5729, 5730, 5731, 5732}, {6294, 6295, 6296, 6297},
            {6805, 6807, 6806, 6806}, {7813, 7814, 7815, 7816}};
    /**
     * Elapsed time of the last confirm or pointer hit; zero means no action is waiting, and
     * getActionState sets it back to zero once 100 ms have passed.
     */
    private static long actionTime;
    /**
     * Read once when the class loads; updateLayout keeps using this value for its under-320 height
     * test.
     */
    private static int screenHeight = ThreadUtil.getScreenHeight();
    /**
     * Panel geometry starts from the screen size and is recomputed by updateLayout. For a 240 by
     * 320 screen, panelWidth = 170 * 416 / 320 = 221, panelHeight = 195 * 528 / 340 = 302, and
     * panelX and panelY are both 9.
     */
    public static int panelWidth = 170 * (ThreadUtil.getScreenWidth() + 176) / 320;
    public static int panelHeight = screenHeight < 320 ? screenHeight - 5 : 195 * (ThreadUtil.getScreenHeight() + 208) / 340;
    public static int panelX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
    public static int panelY = (ThreadUtil.getScreenHeight() - panelHeight) / 2;
    /**
     * Top of the content area: the panel's top plus the height of buttonFrames[9][0].
     */
    public static int contentY = (ThreadUtil.getScreenHeight() - panelHeight) / 2 + getFrameHeight(9);
    /**
     * Although it is built from coordinates, this is a height: panelY cancels against contentY,
     * leaving panelHeight minus getFrameHeight(9).
     */
    public static int footerY = panelY + panelHeight - contentY;
    /**
     * Whether a tip box is up. isTipShowing also checks GameScreen.backupTaken, and a negative
     * poll result in pollDialogResult or checkTipResult clears this flag.
     */
    static boolean tipVisible = false;
    /**
     * Set when a sure or info tip opens. When GameScreen.getDisplayMode() is 1, drawTipOverlay
     * paints its full-screen fill and then clears this flag, so the fill happens once per opening.
     */
    static boolean tipPending = false;
    /**
     * Only index 0 of these frame pairs is read; it becomes the button frame of the sure, return
     * and cancel commands.
     */
    private static short[] sureFrame = {2570, 2570};
    static short[] returnFrame = {2547, 2547};
    private static short[] cancelFrame = {2569, 2569};
    /**
     * Command keys that both register the dialog buttons with CommandQueue and name their
     * MenuManager items.
     */
    public static String sureKey = "tip_sure";
    public static String returnKey = "tipreturn";
    static String cancelKey = "tipcancle";
    public static String rechargeKey = "tiprecharge";
    /**
     * Narrowest dialog button, the same width showDialog gives its cancel button.
     */
    static int minWidth = 50 + 5 * ThreadUtil.getScreenWidth() / 240;
    /**
     * Text of the current tip box. Every dialog opener and setTipMessage set it; drawTipOverlay
     * and drawTip draw it.
     */
    static String message;
    /**
     * Localized hints that drawSlider scrolls one at a time; resetTimer and drawSlider pick a
     * random index below the array length.
     */
    public static final String[] hintTexts = {
            LocaleStrings.localize(1860, "di_UtilAPI_\u63d0\u793a\u5956\u52b1", null),
            LocaleStrings.localize(1861, "di_UtilAPI_\u63d0\u793a\u4ea7\u91cf", null),
            LocaleStrings.localize(1862, "di_UtilAPI_\u63d0\u793a\u9ec4\u5dfe\u8d3c", null),
            LocaleStrings.localize(1863, "di_UtilAPI_\u63d0\u793a\u529d\u964d", null),
            LocaleStrings.localize(1864, "di_UtilAPI_\u63d0\u793a\u5175\u79cd\u76f8\u514b", null),
            LocaleStrings.localize(1865, "di_UtilAPI_\u63d0\u793a\u9700\u6c42\u7b54\u6848", null),
            LocaleStrings.localize(1866, "di_UtilAPI_\u63d0\u793a\u4f24\u5175\u8425", null),
            LocaleStrings.localize(1867, "di_UtilAPI_\u63d0\u793a\u7a81\u56f4", null),
            LocaleStrings.localize(1868, "di_UtilAPI_\u63d0\u793a\u4f53\u529b", null),
            LocaleStrings.localize(1869, "di_UtilAPI_\u63d0\u793a\u5f00\u8f9f\u5c01\u5730", null),
            LocaleStrings.localize(1870, "di_UtilAPI_\u63d0\u793a\u5fe0\u8bda\u5ea6", null),
            LocaleStrings.localize(1871, "di_UtilAPI_\u63d0\u793a\u62db\u52df", null),
            LocaleStrings.localize(1872, "di_UtilAPI_\u63d0\u793a\u5207\u6362\u9022\u4f4e", null),
            LocaleStrings.localize(1873, "di_UtilAPI_\u63d0\u793a\u767d\u94f6", null),
            LocaleStrings.localize(1874, "di_UtilAPI_\u63d0\u793a\u5171\u4eab\u635f\u5931", null),
            LocaleStrings.localize(1875, "di_UtilAPI_\u63d0\u793a\u6cc4\u9732\u635f\u5931", null),
            LocaleStrings.localize(1876, "di_UtilAPI_\u63d0\u793a\u6b3a\u8bc8", null),
            LocaleStrings.localize(1877, "di_UtilAPI_\u63d0\u793a\u4fdd\u7ba1", null)};
    /**
     * Slider state: scrollOffset is how far the header and hint have moved left in pixels,
     * nextScrollTime is the elapsed time the next step is measured from, and hintIndex selects the
     * hint in hintTexts.
     */
    private static int scrollOffset = 0;
    private static long nextScrollTime = 0L;
    private static byte hintIndex;
    /**
     * Position and size of the tip box. setupMessageBox stores them as shorts, and every box
     * drawing method reads them; values outside the short range would wrap.
     */
    static short boxX;
    static short boxY;
    static short boxWidth;
    static short boxHeight;
    /**
     * Timeout in milliseconds, counted from startTime; zero or less disables it. openDialog sets
     * 30000 only for mode 1.
     */
    private static int timeoutMs;
    private static long startTime;
    /**
     * 0 shows only text and buttons, 1 adds the sliding bar and 2 adds the progress bar. In
     * drawTipOverlay and drawTip, any value of 1 or more also shows the scrolling hint.
     */
    private static int layoutMode;
    /**
     * Name of the MenuManager list that holds the buttons: "tipCmdlist" when there are buttons and
     * null otherwise. While it is null, pollTipResult reports that nothing was chosen.
     */
    static String listId;
    /**
     * Height reserved at the bottom of the box for the button rows; the drawing methods subtract
     * it only when listId is set.
     */
    static int listHeight;
    /**
     * When false, a timeout seen by pollDialogResult or checkTipResult also hides the timeout
     * dialog and sets this back to true.
     */
    private static boolean autoClose = true;
    /**
     * Counts drawInputField calls to time the blinking caret.
     */
    private static int cursorTick;
    /**
     * State of the sliding bar in drawLongBar: the time of its last step and the knob's offset
     * from the bar's left end.
     */
    private static long lastSlideTime;
    private static int slideOffset;
    /**
     * Each row is a bar: 0 is the end cap and 1 the middle tile drawn by drawBarRow, and 2 and 3
     * are the end piece and middle piece of the fill in drawProgressBar. drawLongBar uses row 0
     * through its frame IDs 1854, 1853 and 1856.
     */
    private static final short[][] progressFrames = {{1854, 1853, 1855, 1856}, {1998, 1999, 2000, 2001},
            {1895, 1894, 1891, 1892}, {482, 483, 484, 485}};
    /**
     * Each row is a scroll bar: 0 is the end cap, 1 the track tile and 2 the thumb. In rows of
     * four, 3 is an outer end piece that is drawn first and shrinks the rest.
     */
    public static short[][] scrollFrames = {{1886, 1888, 1890}, {4462, 4462, 4460}, {5716, 5716, 5717, 5718},
            {7802, 7803, 7801, 7789}};
    /**
     * One digit strip per handle. getDigitUnit divides a strip's width into equal cells, and
     * drawDigit draws cell n for digit n.
     */
    private static short[] digitFrames = {1670, 1671, 1672, 1673, 1674, 1675, 1676, 579, 1677, 1678, 6802};
    /**
     * Switched by enableGlass and disableGlass; drawGlass does nothing while it is false.
     */
    private static boolean glassVisible;
    /**
     * Pieces of the last text given to parseTokens; parseTokens must run before drawTokens.
     */
    private static String tokens[];

    static {
        (new short[1][])[0] = new short[]{5734, 5735, 5733, 5733};
    }

    /**
     * Writes buttonFrames row 33 and panelFrames row 4 with the values they start with, and gives
     * panelFrames row 5 a different frame set, which changes the inner window drawn by
     * drawTipOverlay.
     */
    public static void resetFrames(int i) {
        buttonFrames[33] = new short[]{4438, 4439, 4438, 4439};
        panelFrames[4] = new short[]{1968, 1969, 1970, 1971};
        panelFrames[5] = new short[]{1973, 1974, 1975, 1972};
    }

    /**
     * Draws a horizontal strip rightX pixels wide from buttonFrames row panelIdx, using the
     * selected pair when selectedMode is set, and returns the strip height, which is the left
     * cap's height. The right cap is the left cap drawn with transform 2 at the far end. The gap
     * between the caps is filled with as many middle tiles as it takes to cover it, and the last
     * tile is clipped.
     */
    public static int drawFramedPanel(int x, int y, int panelIdx, int rightX,
                                      boolean selectedMode) {
        int[] clipBuf = null;

        short leftFrame = buttonFrames[panelIdx][0 + (selectedMode ? 2 : 0)];
        short midFrame = buttonFrames[panelIdx][1 + (selectedMode ? 2 : 0)];

        // All widths and heights come from the frames themselves through GameScreen2, so the strip
        // follows whatever art the row names.
        int sideW = GameScreen2.getTileX(leftFrame, 0);
        int topH = GameScreen2.getTileY(leftFrame, 0);
        int centerW = GameScreen2.getTileX(midFrame, 0);

        // an optional fifth frame is drawn centred on both ends
        if (buttonFrames[panelIdx].length > 4) {
            int offerW = GameScreen2.getTileX(buttonFrames[panelIdx][4], 0);
            int offerH = GameScreen2.getTileY(buttonFrames[panelIdx][4], 0);
            GameScreen2.drawImage(buttonFrames[panelIdx][4], x - offerW / 2, y + (topH - offerH) / 2, 0);
            GameScreen2.drawImage(buttonFrames[panelIdx][4], x + rightX - offerW / 2, y + (topH - offerH) / 2, 2);
        }

        GameScreen2.drawImage(leftFrame, x, y, 0);
        // When the strip is no wider than one cap, only the left cap is drawn.
        if (rightX > sideW) {
            GameScreen2.drawImage(leftFrame, x + (rightX - sideW), y, 2);
        }

        // Ceiling division: for rightX 90, sideW 10 and centerW 16, the gap is 70 pixels, which is
        // 4 full tiles plus a partial one, so cells is 5.
        int middleW = rightX - (sideW << 1);
        int cells = middleW > 0 ? middleW / centerW + (middleW % centerW == 0 ? 0 : 1) : 0;

        for (int cell = 0; cell < cells; ++cell) {
            int segX = x + sideW + cell * centerW;
            if (cell == cells - 1) {
                // clip the last tile so it does not run into the right edge
                clipBuf = UiDraw.getClip();
                int clipX = clipBuf[0];
                int clipY = clipBuf[1];
                int clipW = clipBuf[2];
                int clipH = clipBuf[3];

                int segH = topH;
                // Width from this tile's start to the right cap. In the example, the last tile
                // starts at x + 74, so segW is 90 - 10 - 74 = 6 pixels.
                int segW = x + rightX - sideW - segX;
                int newX = MathUtil.max(clipX, segX);
                int newY = MathUtil.max(clipY, y);

                // The tile's clip is also cut at the right and bottom edges of the caller's clip,
                // so the last tile does not draw outside it.
                if (segX + segW > clipX + clipW) {
                    segW = clipX + clipW - segX;
                }

                if (y + segH > clipY + clipH) {
                    segH = clipY + clipH - y;
                }

                UiDraw.setClip(newX, newY, segW, segH);
            }

            GameScreen2.drawImage(midFrame, segX, y, 0);
        }

        // The caller's clip is put back only if the last-tile branch ran; clipBuf stays null when
        // cells is 0.
        if (clipBuf != null) {
            UiDraw.setClip(clipBuf[0], clipBuf[1], clipBuf[2], clipBuf[3]);
        }

        return topH;
    }

    /**
     * Draws a strip as drawFramedPanel does and centres frame frameID_ on it both horizontally and
     * vertically; returns the strip height.
     */
    public static int drawIconPanel(int x1, int y1, int typeidx_, int width_, int frameID_,
                                    boolean isSelected_) {
        int panelH = drawFramedPanel(x1, y1, typeidx_, width_, isSelected_);
        int dis1 = GameScreen2.getTileX(frameID_, 0);
        int dis2_ = GameScreen2.getTileY(frameID_, 0);
        GameScreen2.drawImage(frameID_, x1 + (width_ - dis1) / 2, y1 + (panelH - dis2_) / 2, 0);

        return panelH;
    }

    /**
     * Draws a strip and centres the text on it, in one colour when isSelected is set and another
     * otherwise; a null text leaves just the strip. Returns the strip height.
     */
    public static int drawTextPanel(int x, int y, int typeIdx, int width,
                                    String text, boolean isSelected) {
        int h = drawFramedPanel(x, y, typeIdx, width, isSelected);
        if (text != null) {
            UiDraw.setColor(isSelected ? 16711680 : 16776960);
            UiDraw.drawText(text,
                    x + (width - UiDraw.stringWidth(text)) / 2,
                    y + (h - UiDraw.getFontHeight()) / 2, 0);
        }

        return h;
    }

    /**
     * Moves and confirms a selection over a grid given as rows of items, where currentSelected
     * counts items row by row across the whole grid. It returns the new flat index while nothing
     * is confirmed. After a confirm, it returns the flat index plus 100 on the first call once the
     * 100 ms window has passed. A pointer hit on an item returns the negative of its index plus
     * 100 at once. Mode 0 moves between rows and wraps within a row; mode 1 steps through the flat
     * order.
     */
    public static int selectItem(int currentSelected,
                                 short[][][] coords, short[][][] iconSizes,
                                 int unused1,
                                 int mode,
                                 int unused2) {
        // Confirms are delayed through actionTime: while the state is 1, the call returns
        // currentSelected unchanged, and state 2 arrives only once, on the first call 100 ms after
        // the action.
        int state = getActionState();
        int result = 0;

        int panelIdx;
        int itemIdx;

        // Turns the flat index into a row and a column; for rows of 3 and 2 items, index 4 is row
        // 1, column 1. If no item matches, both stay -1.
        if (state == 0) {
            panelIdx = -1;
            itemIdx = -1;
            int counter = 0;

            for (int row = 0; row < coords.length; ++row) {
                for (int col = 0; col < coords[row].length; ++col) {
                    if (counter == currentSelected) {
                        panelIdx = row;
                        itemIdx = col;
                        break;
                    }

                    ++counter;
                }

                if (panelIdx >= 0) {
                    break;
                }
            }

            boolean confirmed = false;

            // Key mask 65536 confirms without moving the selection; the return value stays the
            // plain index until the 100 ms window ends.
            if (WindowRegistry.isKeyPressed(65536)) {
                confirmed = true;
            } else if (mode == 0) {
                // Key masks 1 and 2 move to the previous or next row and stop at the first and
                // last row; moving into a shorter row clamps the column to that row's last item.
                if (WindowRegistry.isKeyPressed(1)) {
                    if (panelIdx > 0) {
                        --panelIdx;

                        if (itemIdx >= coords[panelIdx].length) {
                            itemIdx = coords[panelIdx].length - 1;
                        }
                    }
                } else if (WindowRegistry.isKeyPressed(2)) {
                    if (panelIdx < coords.length - 1) {
                        ++panelIdx;

                        if (itemIdx >= coords[panelIdx].length) {
                            itemIdx = coords[panelIdx].length - 1;
                        }
                    }
                } else if (WindowRegistry.isKeyPressed(4)) {
                    // Within a row the column wraps: stepping back from 0 lands on the last item,
                    // and stepping past the last item lands on 0.
                    --itemIdx;

                    if (itemIdx < 0) {
                        itemIdx = coords[panelIdx].length - 1;
                    }
                } else if (WindowRegistry.isKeyPressed(8)) {
                    ++itemIdx;

                    if (itemIdx >= coords[panelIdx].length) {
                        itemIdx = 0;
                    }
                } else {
                    // With no key pressed, the items are hit-tested in the same flat order, taking
                    // x and y from coords and width and height from iconSizes. A hit on item 3
                    // returns -103 at once, clears input and starts the action window.
                    int hitIndex = 0;

                    for (int row = 0; row < coords.length; ++row) {
                        for (int col = 0; col < coords[row].length; ++col) {
                            if (WindowRegistry.fillRect(1,
                                    coords[row][col][0],
                                    coords[row][col][1],
                                    iconSizes[row][col][0],
                                    iconSizes[row][col][1])) {
                                result = hitIndex + 100;
                                actionTime = GameStateMachine.getElapsed();
                                WindowRegistry.clearInput();
                                return -result;
                            }

                            ++hitIndex;
                        }
                    }
                }
            } else if (mode == 1) {
                // Key 1 steps back one item and key 2 forward one, crossing into the neighbouring
                // row at either end and stopping at the first and last item of the grid.
                if (WindowRegistry.isKeyPressed(1)) {
                    if (itemIdx == 0) {
                        if (panelIdx > 0) {
                            itemIdx = coords[panelIdx - 1].length - 1;
                            --panelIdx;
                        }
                    } else {
                        --itemIdx;
                    }
                } else if (WindowRegistry.isKeyPressed(2)) {
                    if (itemIdx >= coords[panelIdx].length - 1) {
                        if (panelIdx < coords.length - 1) {
                            ++panelIdx;
                            itemIdx = 0;
                        }
                    } else {
                        ++itemIdx;
                    }
                } else {
                    int hitIndex = 0;

                    for (int row = 0; row < coords.length; ++row) {
                        for (int col = 0; col < coords[row].length; ++col) {
                            if (WindowRegistry.fillRect(1,
                                    coords[row][col][0],
                                    coords[row][col][1],
                                    iconSizes[row][col][0],
                                    iconSizes[row][col][1])) {
                                result = hitIndex + 100;
                                actionTime = GameStateMachine.getElapsed();
                                WindowRegistry.clearInput();
                                return -result;
                            }

                            ++hitIndex;
                        }
                    }
                }
            }

            // Converts the row and column back to a flat index; if nothing matches,
            // currentSelected is returned as it was passed in.
            if (!confirmed) {
                int index = 0;

                for (int row = 0; row < coords.length; ++row) {
                    boolean found = false;

                    for (int col = 0; col < coords[row].length; ++col) {
                        if (panelIdx == row && itemIdx == col) {
                            currentSelected = index;
                            found = true;
                            break;
                        }

                        ++index;
                    }

                    if (found) {
                        break;
                    }
                }
            } else {
                // Starts the confirm's 100 ms window.
                actionTime = GameStateMachine.getElapsed();
            }
        } else if (state == 2) {
            result = 1;
        }

        // Only state 2 sets result, so the +100 marks a confirm whose window has just ended. For
        // example, if selection 2 is confirmed, calls return 2 until 100 ms pass and then return
        // 102 once.
        return currentSelected + (result == 0 ? 0 : 100);
    }

    /**
     * Starts an action window by hand, so getActionState reports 1 and then 2, as if a confirm had
     * happened.
     */
    public static void markActionTime() {
        actionTime = GameStateMachine.getElapsed();
    }

    /**
     * Cancels any pending action window, so getActionState returns 0 and no delayed confirm is
     * reported.
     */
    public static void clearActionTime() {
        actionTime = 0L;
    }

    // 0: idle, 1: action still within its 100 ms window, 2: window just elapsed
    public static int getActionState() {
        if (actionTime == 0L) {
            return 0;
        } else if (GameStateMachine.getElapsed() - actionTime >= 100L) {
            actionTime = 0L;
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Height of the normal left cap of buttonFrames row idx, which is also the strip height
     * drawFramedPanel returns; an index past the table gives 0.
     */
    public static int getFrameHeight(int idx) {
        if (idx >= buttonFrames.length) {
            return 0;
        } else {
            return GameScreen2.getTileY(buttonFrames[idx][0], 0);
        }
    }

    /**
     * Draws frame 1656 and, when selectMode is set, frame 1657 over it with their bottom edges
     * aligned; returns the width of 1657 in either case.
     */
    public static int drawLabelPair(int x1, int y1, boolean selectMode) {
        GameScreen2.drawImage(1656, x1, y1, 0);
        if (selectMode) {
            GameScreen2.drawImage(1657, x1,
                    y1 + (GameScreen2.getTileY(1656, 0) - GameScreen2.getTileY(1657, 0)), 0);
        }

        return GameScreen2.getTileX(1657, 0);
    }

    /**
     * Tiles window panelIndex from panelFrames into the given rectangle, with corners, edges
     * repeated along each side and fill in the middle. Full tiles are laid out in a grid first.
     * Then the bottom edge, right edge, last partial row, last partial column and the cell they
     * share are drawn under narrowed clips, so pieces that would overrun are cut off. The caller's
     * clip is read at the start and restored at the end.
     */
    public static void drawWindow(int panelIndex, int x, int y, int width, int height) {
        if (panelIndex >= panelFrames.length) {
            return;
        }

        short[] frames = panelFrames[panelIndex];
        int cornerW = GameScreen2.getTileX(frames[0], 0);
        int cornerH = GameScreen2.getTileY(frames[0], 0);
        int edgeW = GameScreen2.getTileX(frames[1], 0);
        int edgeH = GameScreen2.getTileY(frames[2], 0);
        // rows and cols count the edge tiles between the corners, rounded up. For height 100,
        // cornerH 20 and edgeH 16, the 60-pixel gap needs 3 full tiles plus a partial one, so rows
        // is 4.
        int rows = (height - (cornerH << 1)) / edgeH
                + ((height - (cornerH << 1)) % edgeH == 0 ? 0 : 1);
        int cols = (width - (cornerW << 1)) / edgeW
                + ((width - (cornerW << 1)) % edgeW == 0 ? 0 : 1);

        // A zero or negative gap between the corners means there are no edge tiles on that axis.
        if (height <= cornerH << 1) {
            rows = 0;
        }

        if (width <= cornerW << 1) {
            cols = 0;
        }

        if (rows < 0) {
            rows = 0;
        }

        if (cols < 0) {
            cols = 0;
        }

        int originY = y;
        int originX = x;
        int[] clip = UiDraw.getClip();
        // The grid loop covers indexes 0 to rows and 0 to cols. The last index on each axis holds
        // the partial tile, so the loop skips it unless that axis has no edge tiles.
        int rowCount = rows + 1;
        int colCount = cols + 1;

        for (int row = 0; row < rowCount; ++row) {
            // Row 0 sits at the top, row 1 one corner height below it, and each later row one edge
            // height further down; in the example, rows 1, 2 and 3 start at y + 20, y + 36 and y +
            // 52.
            y += row == 0 ? 0 : (row == 1 ? cornerH : edgeH);
            int curX = originX;

            for (int col = 0; col < colCount; ++col) {
                curX += col == 0 ? 0 : (col == 1 ? cornerW : edgeW);

                // the last row and column are drawn below; panels 3 and 21 keep their interior empty
                if ((row != rows || rows == 0) && (col != cols || cols == 0)
                        && (panelIndex != 3 && panelIndex != 21 || row <= 0 || row >= rows + 1
                        || col <= 0 || col >= cols + 1)) {
                    short frame;
                    int transform;

                    // The top row takes corners and horizontal edges. The other rows take vertical
                    // edges at both ends with fill between them, and the right-hand pieces use
                    // transform 2.
                    if (row == 0) {
                        if (col == 0) {
                            frame = frames[0];
                            transform = 0;
                        } else if (col == cols + 1) {
                            frame = frames[0];
                            transform = 2;
                        } else {
                            frame = frames[1];
                            transform = 0;
                        }
                    } else if (row == rows + 1) {
                        if (col == 0) {
                            frame = frames[0];
                            transform = 1;
                        } else if (col == cols + 1) {
                            frame = frames[0];
                            transform = 3;
                        } else {
                            frame = frames[1];
                            transform = 1;
                        }
                    } else if (col == 0) {
                        frame = frames[2];
                        transform = 0;
                    } else if (col == cols + 1) {
                        frame = frames[2];
                        transform = 2;
                    } else {
                        frame = frames[3];
                        transform = 0;
                    }

                    GameScreen2.drawImage(frame, curX, y, transform);
                }
            }
        }

        // bottom edge
        int stripX = originX;
        int bottomY;
        int stripY = bottomY = originY + height - cornerH;
        int stripH;

        // Without interior rows the window may be shorter than two corners, so the clip starts
        // below the top band and cuts off any part of the bottom pieces that would cover the top
        // ones.
        if (rows > 0) {
            stripH = cornerH;
        } else {
            stripH = height - cornerH;
            stripY = originY + cornerH;
        }

        if (overlapsClip(originX, stripY, width, stripH, clip)) {
            for (int col = 0; col < cols + 1; ++col) {
                // The bottom edge loop also stops short of the last column, which the
                // partial-column pass below fills.
                if (col != cols || cols == 0) {
                    stripX += col == 0 ? 0 : (col == 1 ? cornerW : edgeW);
                    short frame;
                    if (col == 0) {
                        frame = frames[0];
                    } else {
                        frame = frames[1];
                    }
                    GameScreen2.drawImage(frame, stripX, bottomY, 1);
                }
            }
        }

        // right edge
        int sideY = originY;
        int rightX;
        int sideX = rightX = originX + width - cornerW;
        int sideW;

        // As with the bottom edge, a window with no interior columns clips the right-hand pieces
        // so they do not cover the left band.
        if (cols > 0) {
            sideW = cornerW;
        } else {
            sideW = width - cornerW;
            sideX = originX + cornerW;
        }

        if (overlapsClip(sideX, originY, sideW, height, clip)) {
            for (int row = 0; row < rows + 1; ++row) {
                sideY += row == 0 ? 0 : (row == 1 ? cornerH : edgeH);

                if (row != rows || rows == 0) {
                    short frame;
                    if (row == 0) {
                        frame = frames[0];
                    } else {
                        frame = frames[2];
                    }
                    GameScreen2.drawImage(frame, rightX, sideY, 2);
                }
            }
        }

        overlapsClip(sideX, stripY, sideW, stripH, clip);
        // The bottom-right corner is the same corner frame drawn with transform 3.
        GameScreen2.drawImage(frames[0], originX + width - cornerW, originY + height - cornerH, 3);

        if (rows > 0) {
            // Height left for the partial row; in the example it is 100 - (40 + 3 * 16) = 12,
            // starting at y + 68, so it ends where the bottom band begins.
            int lastRowH = height - ((cornerH << 1) + (rows - 1) * edgeH);
            int cellX = originX;
            int lastRowY = originY + cornerH + (rows - 1) * edgeH;

            if (overlapsClip(originX, lastRowY, width, lastRowH, clip)) {
                for (int col = 0; col < cols + 2; ++col) {
                    // Index cols is skipped here, because the cell where the partial row meets the
                    // partial column is drawn once at the end; index cols + 1 is placed flush with
                    // the right edge.
                    if (col != cols) {
                        if (col == cols + 1) {
                            cellX = originX + width - cornerW;
                        } else {
                            cellX += col == 0 ? 0 : (col == 1 ? cornerW : edgeW);
                        }

                        if (panelIndex != 3 && panelIndex != 21 || col <= 0 || col >= cols + 1) {
                            short frame;
                            int transform;

                            if (col == 0) {
                                frame = frames[2];
                                transform = 0;
                            } else if (col == cols + 1) {
                                frame = frames[2];
                                transform = 2;
                            } else {
                                frame = frames[3];
                                transform = 0;
                            }

                            GameScreen2.drawImage(frame, cellX, lastRowY, transform);
                        }
                    }
                }
            }
        }

        if (cols > 0) {
            // The partial column works the same way along x, with horizontal edges at its top and
            // bottom and fill between them.
            int lastColW = width - ((cornerW << 1) + (cols - 1) * edgeW);
            int lastColX = originX + cornerW + (cols - 1) * edgeW;
            int cellY = originY;

            if (overlapsClip(lastColX, originY, lastColW, height, clip)) {
                for (int row = 0; row < rows + 2; ++row) {
                    if (row != rows) {
                        if (row == rows + 1) {
                            cellY = originY + height - cornerH;
                        } else {
                            cellY += row == 0 ? 0 : (row == 1 ? cornerH : edgeH);
                        }

                        if (panelIndex != 3 && panelIndex != 21 || row <= 0 || row >= rows + 1) {
                            short frame;
                            int transform;

                            if (row == 0) {
                                frame = frames[1];
                                transform = 0;
                            } else if (row == rows + 1) {
                                frame = frames[1];
                                transform = 1;
                            } else {
                                frame = frames[3];
                                transform = 0;
                            }

                            GameScreen2.drawImage(frame, lastColX, cellY, transform);
                        }
                    }
                }
            }
        }

        // This draws the shared partial cell. Ordinary windows draw it whenever either axis has
        // edge tiles, using fill, a horizontal edge when rows is 0, or a vertical edge when cols
        // is 0. Windows 3 and 21 draw it only when one axis has no edge tiles, which keeps their
        // interior empty.
        if ((panelIndex == 3 || panelIndex == 21) && (rows == 0 || cols == 0)
                || panelIndex != 3 && panelIndex != 21 && (rows > 0 || cols > 0)) {
            int cellX = originX + (cols > 0 ? cornerW + (cols - 1) * edgeW : 0);
            int cellY = originY + (rows > 0 ? cornerH + (rows - 1) * edgeH : 0);

            if (overlapsClip(cellX, cellY,
                    width - ((cornerW << 1) + (cols - 1) * edgeW),
                    height - ((cornerH << 1) + (rows - 1) * edgeH),
                    clip)) {
                GameScreen2.drawImage(frames[3 - (rows == 0 ? 2 : 0) - (cols == 0 ? 1 : 0)], cellX, cellY, 0);
            }
        }

        // Restores the caller's clip, because each overlapsClip call above leaves its own narrowed
        // clip in place.
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Recomputes the panel geometry from the current screen and copies the box size to GameScreen.
     * Layout type 1 replaces the width with the design width, type 2 replaces the height with the
     * design height, and type 3 replaces both; type 0 uses 170 as the width factor and the other
     * types use 200. The position still centres on the real screen size.
     */
    public static void updateLayout() {
        int width = ThreadUtil.getScreenWidth();
        int height = ThreadUtil.getScreenHeight();
        GameScreen.screenWidth = width;
        GameScreen.screenHeight = height;

        if (GameScreen.getLayoutType() != 0) {
            if (GameScreen.getLayoutType() == 2) {
                height = GameScreen.getDesignHeight();
            } else if (GameScreen.getLayoutType() == 1) {
                width = GameScreen.getDesignWidth();
            } else if (GameScreen.getLayoutType() == 3) {
                width = GameScreen.getDesignWidth();
                height = GameScreen.getDesignHeight();
            }
        }

        panelWidth = (GameScreen.getLayoutType() == 0 ? 170 : 200) * (width + 176) / 320;
        panelHeight = screenHeight < 320 ? screenHeight - 5 : 195 * (height + 208) / 340;
        panelX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
        panelY = (ThreadUtil.getScreenHeight() - panelHeight) / 2;
        contentY = (ThreadUtil.getScreenHeight() - panelHeight) / 2 + getFrameHeight(9);
        footerY = panelY + panelHeight - contentY;
        // GameScreen's box is the panel narrowed by 10 and, in height, the content area less 15
        // and less GameScreen.margin; both values are cast to short.
        GameScreen.boxWidth = (short) (panelWidth - 10);
        GameScreen.boxHeight = (short) (footerY - 15 - GameScreen.margin);
    }

    public static int getPanelWidth() {
        return panelWidth;
    }

    /**
     * Delays the slider's first step by 1500 ms, picks a random hint and starts it at offset 0;
     * openDialog calls this for modes 1 and above.
     */
    private static void resetTimer() {
        nextScrollTime = GameStateMachine.getElapsed() + 1500L;
        hintIndex = (byte) MathUtil.randomBelow(hintTexts.length);
        scrollOffset = 0;
    }

    /**
     * Scrolls the localized header, followed by the current hint, to the left inside a clip that
     * is maxWidth wide and one font height plus 4 tall. It moves 2 pixels each time 30 ms have
     * passed since nextScrollTime.
     */
    private static void drawSlider(int x2, int y2, int maxWidth) {
        String hdr = LocaleStrings.localize(1878, "di_UtilAPi_\u9644\u52a02", null);
        int totalWidth = UiDraw.stringWidth(new StringBuffer().append(hdr).append(
                hintTexts[hintIndex]).toString());
        if (GameStateMachine.getElapsed() - nextScrollTime >= 30L) {
            nextScrollTime = GameStateMachine.getElapsed();
            scrollOffset += 2;

            // once the text has scrolled out, pick another hint after a pause
            if (scrollOffset >= totalWidth) {
                scrollOffset = 0;
                hintIndex = (byte) MathUtil.randomBelow(hintTexts.length);
                // nextScrollTime was just set to the current time, so adding 1500 holds the next
                // step for about 1.5 s. A 120-pixel text takes 60 steps, at least 1.8 s, to scroll
                // out.
                nextScrollTime += 1500L;
            }
        }

        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x2, y2, maxWidth, UiDraw.getFontHeight() + 4);
        // The header is drawn first and the hint right after it, each in its own colour, and both
        // are shifted by the same offset.
        drawTextBox(hdr, x2 - scrollOffset, y2, 0, 16383799);
        drawTextBox(hintTexts[hintIndex], x2 - scrollOffset + UiDraw.stringWidth(hdr), y2,
                0, 3328089);
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Opens a text tip with a single sure button and marks it visible and pending; mode 0 means no
     * timeout and no bar.
     */
    public static void showSureDialog(String text) {
        tipVisible = true;
        tipPending = true;
        openDialog(text, new String[]{sureKey},
                new short[]{sureFrame[0]},
                new String[]{"\u786e\u5b9a"}, 0);
    }

    /**
     * Opens a tip with no buttons in mode 1, which gives a 30-second timeout, the sliding bar and
     * the scrolling hint.
     */
    public static void showInfoDialog(String text) {
        openDialog(text, null, null, null, 1);
        tipVisible = true;
        tipPending = true;
    }

    /**
     * Opens a mode 0 tip whose buttons depend on dlgType: 2 gives cancel, 0 gives sure and return,
     * 1 gives sure alone, and any other value gives no buttons. It clears tipPending, so
     * drawTipOverlay skips its full-screen fill for this dialog.
     */
    public static void showDialog(String strInfo, int dlgType) {
        tipPending = false;

        String[] strLabel = null;
        short[] currentFrame = null;
        String[] currentCMDLabel = null;

        if (dlgType == 2) {
            CommandQueue.addPositionedCommand(cancelKey, 8, cancelFrame[0], cancelFrame[0],
                    "\u53d6\u6d88", 50 + 5 * ThreadUtil.getScreenWidth() / 240);
            strLabel = new String[]{cancelKey};
            currentFrame = new short[]{cancelFrame[0]};
            currentCMDLabel = new String[]{"\u53d6\u6d88"};
        } else if (dlgType == 0) {
            strLabel = new String[]{sureKey, returnKey};
            currentFrame = new short[]{sureFrame[0], returnFrame[0]};
            currentCMDLabel = new String[]{"\u786e\u5b9a", "\u8fd4\u56de"};
        } else if (dlgType == 1) {
            strLabel = new String[]{sureKey};
            currentFrame = new short[]{sureFrame[0]};
            currentCMDLabel = new String[]{"\u786e\u5b9a"};
        }

        openDialog(strInfo, strLabel, currentFrame, currentCMDLabel, 0);
    }

    /**
     * Opens a mode 0 tip with two buttons under the sure and return keys, using the caller's
     * frames and labels. Both arrays need at least two entries; any entries past the second are
     * ignored.
     */
    public static void showDialogWithButtons(String text, short[] frames,
                                             String[] labels) {
        tipPending = false;
        openDialog(text, new String[]{sureKey, returnKey},
                new short[]{frames[0], frames[1]},
                new String[]{labels[0], labels[1]}, 0);
    }

    /**
     * Builds a tip box. It drops the previous button list, registers each label as a type 8
     * command, sizes the box from the text and the buttons, stores the text, and passes everything
     * to setupMessageBox centred on the screen. frames and tooltips must be at least as long as
     * labels. Mode 0 is a plain box. Modes 1 and above restart the slider and add room for a bar
     * and the hint, and only mode 1 gets a 30-second timeout.
     */
    static void openDialog(String text, String[] labels, short[] frames, String[] tooltips,
                           int mode) {
        MenuManager.removeMenu(listId, true);

        if (labels != null && labels.length > 0) {
            for (int i = 0; i < labels.length; ++i) {
                int btnSize;

                // A button is as wide as its frame plus 10, or as its tooltip text plus 10 when
                // the frame ID is negative, and never narrower than minWidth.
                if (frames[i] >= 0) {
                    btnSize = GameScreen2.getTileX(frames[i], 0) + 10;
                } else {
                    btnSize = UiDraw.stringWidth(tooltips[i]) + 10;
                }

                if (btnSize < minWidth) {
                    btnSize = minWidth;
                }

                CommandQueue.addPositionedCommand(labels[i], 8, frames[i], frames[i],
                        tooltips[i], btnSize);
            }
        }

        if (mode >= 1) {
            resetTimer();
        }

        // The base width is four fifths of panelWidth; for a panelWidth of 221, that is 884 / 5 =
        // 176.
        int width2 = panelWidth << 2;
        int dialogWidth = width2 / 5;
        int dialogHeight;

        // widen the dialog so that the widest row of buttons fits
        if (labels != null && labels.length > 2) {
            // Buttons are arranged as in setupMessageBox: count / 3 + 1 rows, with the remainder
            // in the first row. For 5 buttons that is a row of 2 and then a row of 3; for 3
            // buttons the first row is empty. Each button's width is read back from
            // CommandQueue.getCooldown under its key.
            int btnRows = labels.length / 3 + 1;
            int firstRowCount = labels.length % 3;
            int btnIdx = 0;
            int widestRow = 0;

            for (int row = 0; row < btnRows; ++row) {
                int rowCount = 3;
                int rowWidth = 0;

                if (row == 0) {
                    rowCount = firstRowCount;
                }

                for (int ii = 0; ii < rowCount; ++ii) {
                    rowWidth += CommandQueue.getCooldown(labels[btnIdx + ii]);
                }

                btnIdx += rowCount;
                widestRow = widestRow > rowWidth ? widestRow : rowWidth;
            }

            if (dialogWidth < widestRow + 10) {
                dialogWidth = widestRow + 10;
            }
        }

        // Each button row takes getFrameHeight(8), plus 5 overall; with no labels the area is 0.
        int buttonAreaHeight = labels == null ? 0 : (labels.length / 3 + 1) * getFrameHeight(8) + 5;
        int measuredHeight;

        // Mode 0 fits the text with 20 pixels of padding above the buttons, and the box never goes
        // below 100 pixels in height.
        if (mode == 0) {
            measuredHeight = measureText(text, dialogWidth - 20);
            int baseHeight = measuredHeight + 5 + 15;
            dialogHeight = baseHeight + buttonAreaHeight;

            if (dialogHeight < 100) {
                dialogHeight = 100;
            }

            if (measuredHeight + 5 + 5 + buttonAreaHeight > dialogHeight) {
                dialogHeight = measuredHeight + 5 + 5 + buttonAreaHeight;
            }
        } else {
            // Other modes add 10 to the text height and leave 30 pixels plus a font line for the
            // bar and the scrolling hint.
            measuredHeight = measureText(text, dialogWidth - 20);
            measuredHeight += 10;
            dialogHeight = 5 + measuredHeight + 30 + UiDraw.getFontHeight() + 5 + buttonAreaHeight;
        }

        message = text;
        // The box is centred on the real screen, not on the panel.
        setupMessageBox((ThreadUtil.getScreenWidth() - dialogWidth) / 2,
                (ThreadUtil.getScreenHeight() - dialogHeight) / 2, dialogWidth,
                dialogHeight, labels,
                mode == 1 ? 30000 : 0, mode);
    }

    /**
     * Replaces the timeout that setupMessageBox set. It is still measured from that call's
     * startTime, and 0 turns it off.
     */
    public static void setTimeout(int timeout) {
        timeoutMs = timeout;
    }

    /**
     * Stores the box geometry, timeout and layout mode. When there are labels, it rebuilds the
     * "tipCmdlist" menu with one item per label, laid out in rows of up to three along the bottom
     * of the box. startTime is taken here, so the timeout runs from the moment the box is set up.
     */
    public static void setupMessageBox(int x, int y, int width,
                                       int height, String[] labels,
                                       int timeout_in_ms, int layout) {
        boxX = (short) x;
        boxY = (short) y;
        boxWidth = (short) width;
        boxHeight = (short) height;
        timeoutMs = timeout_in_ms;
        startTime = GameStateMachine.getElapsed();
        layoutMode = layout;

        if (labels != null && labels.length > 0) {
            listId = "tipCmdlist";
            MenuManager.removeMenu("tipCmdlist", false);
            MenuManager.addGroup(listId);
            int rows = labels.length / 3 + 1;
            int firstRowCount = labels.length % 3;
            int labelIdx = 0;

            // Reserves the frame height plus 5 for each row; rowY is where the first row starts,
            // listHeight above the box bottom.
            listHeight = getFrameHeight(8) * rows + rows * 5;
            int rowY = boxY + boxHeight - listHeight;

            // the first row takes the remainder, every other row holds three buttons
            for (int row = 0; row < rows; ++row) {
                int rowCount = 3;

                if (row == 0) {
                    rowCount = firstRowCount;
                }

                // A lone button is centred on the box. When the label count is a multiple of
                // three, the first row has no buttons and adds no items, but it still takes up a
                // row of height.
                if (rowCount == 1) {
                    int btnWidth = CommandQueue.getCooldown(labels[labelIdx]);
                    MenuManager.addItemAt(listId, labels[labelIdx], x + (boxWidth - btnWidth) / 2, rowY);
                    ++labelIdx;
                } else {
                    int rowWidth = 0;

                    for (int col = 0; col < rowCount; ++col) {
                        rowWidth += CommandQueue.getCooldown(labels[labelIdx + col]);
                    }

                    // Two or more buttons spread from 5 pixels inside the left edge to 5 pixels
                    // inside the right edge. For width 176 and two 60-pixel buttons, the gap is
                    // (176 - 120 - 10) / 1 = 46, so the buttons start at x + 5 and x + 111, and
                    // the second ends at x + 171.
                    int gap = (width - rowWidth - 10) / (rowCount - 1);
                    int offset = 0;

                    for (int col = 0; col < rowCount; ++col) {
                        MenuManager.addItemAt(listId, labels[labelIdx + col],
                                x + 5 + col * gap + offset, rowY);
                        offset += CommandQueue.getCooldown(labels[labelIdx + col]);
                    }

                    labelIdx += rowCount;
                }

                rowY += 5 + getFrameHeight(8);
            }
        } else {
            listId = null;
        }
    }

    /**
     * Returns item i of the current button list as MenuManager gives it.
     */
    public static String getTipText(int i) {
        return MenuManager.getItem(listId, i);
    }

    // 200: timed out, 100: nothing chosen, otherwise the chosen button's index
    public static int pollTipResult() {
        if (timeoutMs > 0 && GameStateMachine.getElapsed() - startTime >= timeoutMs) {
            return 200;
        } else if (listId == null) {
            return 100;
        } else if (WindowRegistry.isKeyPressed(262144)) {
            actionTime = GameStateMachine.getElapsed();
            MenuManager.setSelected(listId, MenuManager.countItems(listId) - 1);
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(131072)) {
            actionTime = GameStateMachine.getElapsed();
            MenuManager.setSelected(listId, 0);
            WindowRegistry.clearInput();
        }

        // A selected key ending in "2" gives the selected index minus 100, which is negative for
        // indexes below 100; pollDialogResult and checkTipResult turn it back into the index by
        // adding 100. Any other selection returns the index as it is.
        String selected = MenuManager.pollSelection(listId, 3);

        if (selected == null) {
            return 100;
        } else {
            int n = MenuManager.getSelected(listId);
            if (selected.endsWith("2")) {
                n -= 100;
            }
            return n;
        }
    }

    /**
     * Draws the stored box with window panelIdx, an optional title and the button list. For layout
     * modes other than 0, it also draws a bar two thirds of the box wide. It shows no scrolling
     * hint.
     */
    public static void drawMessageBox(String title, int titleColor, int panelIdx,
                                      int flags) {
        short x = boxX;
        short y = boxY;
        short width = boxWidth;
        short height = boxHeight;
        String list = listId;
        drawWindow(panelIdx, x, y, width, height);

        if (title != null && !title.equals("")) {
            int strwidth = UiDraw.stringWidth(title);
            // Frame 1785 is panelFrames[0][0]; its height less 10 sets the title's top. The title
            // wraps inside the box width less 20 and is centred when it fits on one line.
            int ownHeight = GameScreen2.getTileY(1785, 0);
            int xTitle = x + 10;
            int yTitle = y + ownHeight - 10;
            int w2 = width - 20;
            int h3 = height - ownHeight;
            UiDraw.setColor(titleColor);

            if (strwidth <= w2) {
                UiDraw.getWrappedTextBottom(title, xTitle + (w2 - strwidth) / 2, yTitle, xTitle,
                        yTitle, w2, h3);
            } else {
                UiDraw.getWrappedTextBottom(title, xTitle, yTitle, xTitle, yTitle,
                        w2, h3);
            }
        }

        if (list != null) {
            MenuManager.drawMenu(list, true);
        }

        if (layoutMode != 0) {
            int btnswidth = (boxWidth << 1) / 3;
            short[] bounds;
            int barX = boxX + (boxWidth - btnswidth) / 2;
            int barY = 0;

            // The bar sits 10 pixels above bounds[1] from MenuManager.getBounds when the list
            // reports bounds; otherwise it sits one panel-0 edge height above the box bottom.
            if (TipPanel.listId != null && (bounds = MenuManager.getBounds(TipPanel.listId)) != null) {
                barY = bounds[1] - 10;
            }

            if (barY == 0) {
                barY = TipPanel.boxY + TipPanel.boxHeight
                        - GameScreen2.getTileY(panelFrames[0][1], 0);
            }

            if (layoutMode == 1) {
                drawLongBar(barX, barY, btnswidth);
            } else if (layoutMode == 2) {
                drawProgressBar(barX, barY, btnswidth, 0, 0);
            }
        }
    }

    /**
     * Polls the tip and returns a chosen index or -1. On a timeout, it opens a sure dialog with a
     * localized message in place of the old box, and if autoClose has been cleared, it hides that
     * dialog and sets autoClose back to true.
     */
    public static int pollDialogResult() {
        int result;

        if ((result = pollTipResult()) == 200) {
            showSureDialog(LocaleStrings.localize(1129, "di_\u8054\u7f51\u8d85\u65f6", null));

            if (!autoClose) {
                tipVisible = false;
                autoClose = true;
                tipPending = false;
            }
        }

        // Only a negative poll result counts as a choice: it hides the tip, clears input and adds
        // back the 100 that pollTipResult subtracted. A timeout (200) and nothing chosen (100)
        // both give -1.
        if (result < 0) {
            tipVisible = false;
            WindowRegistry.clearInput();
            result += 100;
            return result;
        } else {
            return -1;
        }
    }

    /**
     * Draws the current tip box in order: a full-screen fill the first time when the tip is
     * pending in display mode 1, the outer window 4, the inner window 5 inset by 5 above the
     * buttons, the message, the bar and hint for layout modes 1 and above, and the button list
     * last so it sits on top.
     */
    public static void drawTipOverlay() {
        if (tipPending && GameScreen.getDisplayMode() == 1) {
            tipPending = false;
            UiDraw.fillTiled(1714690, 40, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }

        drawWindow(4, boxX, boxY, boxWidth, boxHeight);
        int listH = 0;

        if (listId != null) {
            listH = listHeight;
        }

        drawWindow(5, boxX + 5, boxY + 5, boxWidth - 10, boxHeight - 10 - listH);
        UiDraw.setColor(8321219);

        // a message that fits on one line is centred
        if (UiDraw.stringWidth(message) < boxWidth - 14
                && measureText(message, boxWidth - 14) <= UiDraw.getFontHeight()) {
            // Both branches wrap the text to the box width less 20 and keep it above the buttons;
            // only the starting x differs, and the centred case adds half the spare width.
            UiDraw.getWrappedTextBottom(message,
                    boxX + 10 + (boxWidth - 14 - UiDraw.stringWidth(message)) / 2,
                    boxY + 7, boxX + 10, boxY + 7,
                    boxWidth - 20, boxHeight - 10 - listH);
        } else {
            UiDraw.getWrappedTextBottom(message, boxX + 10, boxY + 7,
                    boxX + 10, boxY + 7, boxWidth - 20,
                    boxHeight - 10 - listH);
        }

        if (layoutMode >= 1) {
            if (layoutMode == 1) {
                // The bar sits 30 pixels plus a font line above the button area, and the hint sits
                // 17 pixels plus a font line above it; both are inset from the box sides.
                drawLongBar(boxX + 20, boxY + boxHeight - 30 - UiDraw.getFontHeight() - listH,
                        boxWidth - 40);
            } else if (layoutMode == 2) {
                drawProgressBar(boxX + 20, boxY + boxHeight - 30 - UiDraw.getFontHeight() - listH,
                        boxWidth - 40, 0, 0);
            }

            drawSlider(boxX + 10, boxY + boxHeight - 17 - UiDraw.getFontHeight() - listH,
                    boxWidth - 20);
        }

        MenuManager.drawMenu(listId, true);
    }

    public static void setTipVisible(boolean b) {
        tipVisible = b;
    }

    /**
     * Stays hidden while GameScreen.backupTaken is set, even if tipVisible is true.
     */
    public static boolean isTipShowing() {
        return tipVisible && !GameScreen.backupTaken;
    }

    public static void setTipMessage(String str) {
        message = str;
    }

    public static String getTipMessage() {
        return message;
    }

    public static void setTipPending(boolean b) {
        tipPending = b;
    }

    /**
     * Draws window 2 as a field, with its text 5 pixels in from the left, vertically centred and
     * in the first palette colour, and a caret after the text when active.
     */
    public static void drawInputField(int i1, int i2, int i3, int i4, String str, boolean active) {
        drawWindow(2, i1, i2, i3, i4);
        int xx = i1 + 5;
        int yy = i2 + (i4 - UiDraw.getFontHeight()) / 2;
        UiDraw.setColor(GameScreen.palette[0]);
        UiDraw.drawText(str, xx, yy, 0);
        // cursorTick advances on every call, whether or not the field is active. The caret shows
        // for 20 of every 40 calls, and the count returns to 0 only during the visible phase after
        // passing 500.
        ++cursorTick;

        // blinking caret
        if (active && cursorTick % 40 < 20) {
            if (cursorTick > 500) {
                cursorTick = 0;
            }

            UiDraw.drawText("|", xx + UiDraw.stringWidth(str), yy, 0);
        }
    }

    /**
     * Draws the text four times in outlineColor, one pixel left, right, up and down, then once in
     * fillColor on top, which gives a one-pixel outline.
     */
    public static void drawOutlinedText(String str, int x1,
                                        int y1, int fillColor, int outlineColor, int flags) {
        UiDraw.setColor(outlineColor);
        UiDraw.drawText(str, x1 - 1, y1, 0);
        UiDraw.drawText(str, x1 + 1, y1, 0);
        UiDraw.drawText(str, x1, y1 - 1, 0);
        UiDraw.drawText(str, x1, y1 + 1, 0);
        UiDraw.setColor(fillColor);
        UiDraw.drawText(str, x1, y1, 0);
    }

    /**
     * Uses the same outline technique for wrapped text, moving the clip area along with the text.
     * It returns what the one-pixel-lower pass reports, not the result of the final pass.
     */
    public static int drawShadowedText(String str, int x1, int y1,
                                       int clipX1, int clipY1, int clipW,
                                       int clipH, int desiredColor, int shadowColor) {
        UiDraw.setColor(shadowColor);
        UiDraw.getWrappedTextBottom(str, x1 - 1, y1, clipX1 - 1, clipY1, clipW, clipH);
        UiDraw.getWrappedTextBottom(str, x1 + 1, y1, clipX1 + 1, clipY1, clipW, clipH);
        UiDraw.getWrappedTextBottom(str, x1, y1 - 1, clipX1, clipY1 - 1, clipW, clipH);
        int result = UiDraw.getWrappedTextBottom(str, x1, y1 + 1, clipX1, clipY1 + 1, clipW, clipH);
        UiDraw.setColor(desiredColor);
        UiDraw.getWrappedTextBottom(str, x1, y1, clipX1, clipY1, clipW, clipH);
        return result;
    }

    /**
     * Draws bar row barIdx as the background, then fills percentage percent of srcWidth from the
     * left with end and middle pieces, clipped to the filled width. For srcWidth 200 and 50
     * percent, the fill is 100 pixels. With 8-pixel pieces that is 13 pieces: an end piece at x,
     * middle pieces from x + 8 to x + 88, and a mirrored end piece at x + 92.
     */
    public static void drawProgressBar(int x, int y, int srcWidth,
                                       int percentage, int barIdx) {
        drawBarRow(x, y, srcWidth, barIdx);
        int fillWidth = srcWidth * percentage / 100;
        int barHeight = GameScreen2.getTileY(progressFrames[barIdx][0], 0);
        int pieceHeight = GameScreen2.getTileY(progressFrames[barIdx][3], 0);
        int pieceWidth = GameScreen2.getTileX(progressFrames[barIdx][3], 0);
        // The fill pieces are centred vertically on the height of the bar's end cap.
        int pieceY = y + (barHeight - pieceHeight) / 2;
        int[] clipBuff = UiDraw.getClip();
        int pieces = fillWidth / pieceWidth + (fillWidth % pieceWidth > 0 ? 1 : 0);
        overlapsClip(x + 1, y, fillWidth, barHeight, clipBuff);
        GameScreen2.drawImage(progressFrames[barIdx][2], x, pieceY, 0);

        for (int i = 1; i < pieces - 1; ++i) {
            GameScreen2.drawImage(progressFrames[barIdx][i == 0 ? 2 : 3], x + i * pieceWidth, pieceY, 0);
        }

        if (pieces - 1 > 0) {
            GameScreen2.drawImage(progressFrames[barIdx][2], x + fillWidth - pieceWidth, pieceY, 2);
        }

        UiDraw.setClip(clipBuff[0], clipBuff[1], clipBuff[2], clipBuff[3]);
    }

    // narrows the clip to the part of the rectangle inside rectVals; false if they do not meet
    private static boolean overlapsClip(int rectX, int rectY, int rectWidth,
                                        int rectHeight, int[] rectVals) {
        // Edges that only touch count as meeting, which produces a clip of zero width or height.
        // The new clip is the intersection with rectVals, not with whatever clip is currently set.
        if (rectX <= rectVals[0] + rectVals[2]
                && rectX + rectWidth >= rectVals[0]
                && rectY <= rectVals[1] + rectVals[3]
                && rectY + rectHeight >= rectVals[1]) {
            int left = rectVals[0] > rectX ? rectVals[0] : rectX;
            int top = rectVals[1] > rectY ? rectVals[1] : rectY;
            int right = rectVals[0] + rectVals[2] < rectX + rectWidth
                    ? rectVals[0] + rectVals[2] : rectX + rectWidth;
            int bottom = rectVals[1] + rectVals[3] < rectY + rectHeight
                    ? rectVals[1] + rectVals[3] : rectY + rectHeight;
            UiDraw.setClip(left, top, right - left, bottom - top);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws bar row 0 numIndex pixels wide, with frame 1856 as a knob that steps 8 pixels right
     * every 60 ms. When the offset plus the width of frame 1853 reaches numIndex less half the
     * width of frame 1854, the offset goes back to half that width. The knob starts at offset 0
     * the first time.
     */
    private static void drawLongBar(int x, int y, int numIndex) {
        int capWidth = GameScreen2.getTileX(1854, 0);
        int knobWidth = GameScreen2.getTileX(1853, 0);
        drawBarRow(x, y, numIndex, 0);

        if (GameStateMachine.getElapsed() - lastSlideTime >= 60L) {
            lastSlideTime = GameStateMachine.getElapsed();
            slideOffset += 8;

            if (slideOffset + knobWidth >= numIndex - capWidth / 2) {
                slideOffset = capWidth / 2;
            }
        }

        GameScreen2.drawImage(1856, x + slideOffset, y, 0);
    }

    /**
     * Draws bar row xIndex srcWidth pixels wide: middle tiles rounded up to cover the gap, then a
     * cap at each end, with the right cap using transform 2. The caps are drawn last so they cover
     * any part of the last tile that runs past the gap.
     */
    private static void drawBarRow(int x, int y, int srcWidth, int xIndex) {
        int capW = GameScreen2.getTileX(progressFrames[xIndex][0], 0);
        int midW = GameScreen2.getTileX(progressFrames[xIndex][1], 0);
        int tiles = (srcWidth - (capW << 1)) / midW + ((srcWidth - (capW << 1)) % midW == 0 ? 0 : 1);

        for (int i = 0; i < tiles; ++i) {
            GameScreen2.drawImage(progressFrames[xIndex][1], x + capW + i * midW, y, 0);
        }

        GameScreen2.drawImage(progressFrames[xIndex][0], x, y, 0);
        GameScreen2.drawImage(progressFrames[xIndex][0], x + srcWidth - capW, y, 2);
    }

    /**
     * Draws a vertical scroll bar from bar row panelIdx: optional outer end pieces, two caps, a
     * track tiled between the caps under a clip, and a thumb. The thumb's y is (height - thumb
     * height) * currentPosition / maxRange from the top of the inner area; for height 100, a
     * 20-pixel thumb and position 3 of 6, that is 40. A maxRange of 0 or less keeps the thumb at
     * the top.
     */
    public static void drawScrollBar(int x, int y, int height, int maxRange,
                                     int currentPosition, int panelIdx) {
        if (scrollFrames[panelIdx].length >= 4) {
            int topHeight = GameScreen2.getTileY(scrollFrames[panelIdx][3], 0);
            GameScreen2.drawImage(scrollFrames[panelIdx][3], x, y, 0);
            GameScreen2.drawImage(scrollFrames[panelIdx][3], x, y + height - topHeight, 1);
            y += topHeight;
            // The outer end pieces shrink the area that the caps, track and thumb use.
            height -= topHeight * 2;
        }

        int capH = GameScreen2.getTileY(scrollFrames[panelIdx][0], 0);
        int capW = GameScreen2.getTileX(scrollFrames[panelIdx][0], 0);
        int tileH = GameScreen2.getTileY(scrollFrames[panelIdx][1], 0);
        int tiles = 0;

        if (height > capH * 2) {
            tiles = (height - capH * 2) / tileH + ((height - capH * 2) % tileH == 0 ? 0 : 1);
        }

        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x, y + capH, capW, height - capH * 2);

        for (int i = 0; i < tiles; ++i) {
            GameScreen2.drawImage(scrollFrames[panelIdx][1], x, y + capH + i * tileH, 0);
        }

        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        GameScreen2.drawImage(scrollFrames[panelIdx][0], x, y, 0);
        GameScreen2.drawImage(scrollFrames[panelIdx][0], x, y + height - capH, 1);
        int progress = 0;

        if (maxRange > 0) {
            progress = (height - GameScreen2.getTileY(scrollFrames[panelIdx][2], 0))
                    * currentPosition / maxRange;
        }

        GameScreen2.drawImage(scrollFrames[panelIdx][2],
                x + (GameScreen2.getTileX(scrollFrames[panelIdx][0], 0)
                        - GameScreen2.getTileX(scrollFrames[panelIdx][2], 0)) / 2, y + progress, 0);
        GameScreen2.getTileX(scrollFrames[panelIdx][0], 0);
        GameScreen2.getTileX(scrollFrames[panelIdx][2], 0);
    }

    /**
     * Draws str at x, y in color.
     */
    public static void drawTextBox(String str, int x, int y, int totalWidth, int color) {
        UiDraw.setColor(color);
        UiDraw.drawText(str, x, y, 0);
    }

    /**
     * Clears every command and menu, then registers one command per label according to its prefix.
     * "popup" labels become type 7 commands 50 + 2 * limit wide, "big" labels type 8 commands 60 +
     * 2 * limit wide, and "small" labels type 8 commands 40 + 2 * limit wide. Other labels are
     * skipped. args needs an entry, giving two frames, at each matched label's index.
     */
    static void showPopups(String[] labels, short[][] args, int limit) {
        CommandQueue.clearAll();
        MenuManager.clearAll();

        for (int i = 0; i < labels.length; ++i) {
            if (labels[i].startsWith("popup")) {
                CommandQueue.addPositionedCommand(labels[i], 7, args[i][0], args[i][1],
                        "", 50 + limit * 2);
            } else if (labels[i].startsWith("big")) {
                CommandQueue.addPositionedCommand(labels[i], 8, args[i][0], args[i][1],
                        "", 60 + limit * 2);
            } else if (labels[i].startsWith("small")) {
                CommandQueue.addPositionedCommand(labels[i], 8, args[i][0], args[i][1],
                        "", 30 + limit * 2 + 10);
            }
        }
    }

    /**
     * Turns a count of seconds into HH:MM:SS with each part padded to two digits. Hours do not
     * wrap, so 90061 gives "25:01:01" and 360000 gives "100:00:00". Negative input gives
     * "00:00:00".
     */
    public static String formatTime(long current_long) {
        if (current_long < 0L) {
            return "00:00:00";
        } else {
            int hours = (int) (current_long / 3600L);
            int minutes = (int) (current_long % 3600L) / 60;
            int seconds = (int) (current_long % 3600L) % 60;
            String hourText = new StringBuffer().append(hours).append("").toString();

            if (hours <= 9) {
                hourText = new StringBuffer().append("0").append(hours).toString();
            }

            String minuteText = new StringBuffer().append(minutes).append("").toString();

            if (minutes <= 9) {
                minuteText = new StringBuffer().append("0").append(minutes).toString();
            }

            String secondText = new StringBuffer().append(seconds).append("").toString();

            if (seconds <= 9) {
                secondText = new StringBuffer().append("0").append(seconds).toString();
            }

            return new StringBuffer().append(hourText).append(":")
                    .append(minuteText).append(":").append(secondText)
                    .toString();
        }
    }

    /**
     * Joins six fields read from ThreadUtil.getDateField for the given value: three separated by
     * "-" without padding, then a space, then three separated by ":" and padded to two digits.
     */
    public static String formatDateTime(long current_long) {
        String result;
        String text = new StringBuffer().append(
                ThreadUtil.getDateField(current_long, 1)).append("-").toString();
        text = new StringBuffer().append(text).append(
                ThreadUtil.getDateField(current_long, 2)).append("-").toString();
        text = new StringBuffer().append(text).append(
                ThreadUtil.getDateField(current_long, 5)).append(" ").toString();
        int field;

        if ((field = ThreadUtil.getDateField(current_long, 11)) < 10) {
            text = new StringBuffer().append(text).append("0").append(field).append(":").toString();
        } else {
            text = new StringBuffer().append(text).append(field).append(":").toString();
        }

        if ((field = ThreadUtil.getDateField(current_long, 12)) < 10) {
            text = new StringBuffer().append(text).append("0").append(field).append(":").toString();
        } else {
            text = new StringBuffer().append(text).append(field).append(":").toString();
        }

        if ((field = ThreadUtil.getDateField(current_long, 13)) < 10) {
            result = new StringBuffer().append(text).append("0").append(field).toString();
        } else {
            result = new StringBuffer().append(text).append(field).append("").toString();
        }

        return result;
    }

    /**
     * Draws sec as bitmap hours, a separator, two-digit minutes, another separator and two-digit
     * seconds, each part starting where the previous one ended. Each separator is digit 16 drawn
     * one pixel higher, which drawDigit maps to cell 10 for handle 7. Hours are not padded.
     */
    public static void drawTimer(long sec, int handle, int x, int y) {
        int hours = (int) (sec / 3600L);
        int minutes = (int) (sec % 3600L) / 60;
        int hoursEnd = x + drawNumber(handle, hours, -1, x, y, true);
        int minutesStart = hoursEnd + drawDigit(16, handle, hoursEnd, y - 1);
        int minutesEnd = minutesStart + drawNumber(handle, minutes, 2, minutesStart, y, true);
        drawNumber(handle, (int) (sec % 3600L) % 60, 2,
                minutesEnd + drawDigit(16, handle, minutesEnd, y - 1), y, true);
    }

    /**
     * Width of one cell in the handle's digit strip: the strip width divided by 11 for handle 7,
     * by 12 for handle 9, and by 19 for every other handle.
     */
    public static int getDigitUnit(int handle_) {
        return handle_ == 7 ? GameScreen2.getTileX(digitFrames[handle_], 0) / 11 :
                (handle_ == 9 ? GameScreen2.getTileX(digitFrames[handle_], 0) / 12 :
                        GameScreen2.getTileX(digitFrames[handle_], 0) / 19);
    }

    /**
     * Width of the decimal form of number, in cells, with a minus sign counted as one cell;
     * nothing is drawn.
     */
    public static int measureNumber(int handle_, int number) {
        return getDigitUnit(handle_)
                * new StringBuffer().append("").append(number).toString().length();
    }

    public static int getDigitHeight(int handle_) {
        return GameScreen2.getTileY(digitFrames[handle_], 0);
    }

    /**
     * Draws the absolute value of number as bitmap digits, left-padded with zeros to padding
     * cells, or at its own length when padding is -1. With show false it only advances x, which
     * measures the number without drawing it. It returns padding times the cell width, so
     * drawNumber(h, 7, 2, ...) draws "07" and returns two cells; a number longer than padding is
     * drawn in full, but the return value still counts padding cells.
     */
    public static int drawNumber(int handle_, int number,
                                 int padding, int x, int y,
                                 boolean show) {
        String digits = new StringBuffer().append(MathUtil.abs(number)).append("").toString();
        int actDigitLen = digits.length();

        if (padding == -1) {
            padding = actDigitLen;
        }

        int unit = getDigitUnit(handle_);
        int diff = padding - actDigitLen;

        // leading zeros up to the requested width
        while (diff > 0) {
            --diff;

            if (show) {
                drawDigit(0, handle_, x, y);
            }

            x += unit;
        }

        for (int i = 0; i < actDigitLen; ++i) {
            // Each digit character is parsed on its own to pick its cell.
            int digit = ThreadUtil.parseInt(digits.substring(i, i + 1));

            if (show) {
                drawDigit(digit, handle_, x, y);
            }

            x += unit;
        }

        return padding * unit;
    }

    /**
     * Draws the decimal form of a long with digit strip 5 and returns its length times that
     * strip's cell width.
     */
    public static int drawLongNumber(int handle_, long number,
                                     int padding, int x, int y, boolean show) {
        String digits;
        int actDigitLen;
        int digitLen = actDigitLen = (digits = new StringBuffer().append(
                number).append("").toString()).length();
        int unit = getDigitUnit(5);
        int diff = digitLen - actDigitLen;

        while (diff > 0) {
            --diff;
            drawDigit(0, 5, x, y);
            x += unit;
        }

        for (int i = 0; i < actDigitLen; ++i) {
            int digit = ThreadUtil.parseInt(digits.substring(i, i + 1));
            drawDigit(digit, 5, x, y);
            x += unit;
        }

        return digitLen * unit;
    }

    /**
     * Draws cell digit_value of the handle's strip by passing GameScreen2.drawFrame an x offset of
     * digit_value times the cell width and one cell's size, then returns the cell width. Handle
     * 7's strip has 11 cells, so its separator 16 is moved to cell 10.
     */
    public static int drawDigit(int digit_value, int handle_,
                                int x_start, int y_start) {
        int digit_width_unit = getDigitUnit(handle_);
        if (handle_ == 7 && digit_value == 16) {
            digit_value = 10;
        }

        GameScreen2.drawFrame(digitFrames[handle_], x_start, y_start,
                digit_width_unit * digit_value, 0, digit_width_unit, getDigitHeight(handle_), 0, false);
        return digit_width_unit;
    }

    // height of the text wrapped to maxlimit; "\n" and "<br/>" force a line break
    public static int measureText(String text, int maxlimit) {
        // Wraps one character at a time, breaking the line before any character that would push it
        // past maxlimit. Every line but the last adds the font height plus 2 and the last line
        // adds only the font height, so empty text still measures one line. With 10-pixel
        // characters, maxlimit 100 and 25 characters there are 3 lines, measuring 2 * (F + 2) + F.
        int lineWidth = 0;
        int hsize = 0;
        int len = text.length();

        for (int l = 0; l < len; ++l) {
            String code = text.substring(l, l + 1);
            if (code.equals("\n")) {
                lineWidth = 0;
                hsize += UiDraw.getFontHeight() + 2;
            } else {
                // The five characters of "<br/>" are matched one at a time and then skipped by
                // advancing l four extra places.
                if (l + 4 < len
                        && code.equals("<")
                        && text.substring(l + 1, l + 2).equals("b")
                        && text.substring(l + 2, l + 3).equals("r")
                        && text.substring(l + 3, l + 4).equals("/")
                        && text.substring(l + 4, l + 5).equals(">")) {
                    lineWidth = 0;
                    hsize += UiDraw.getFontHeight() + 2;
                    l += 4;
                } else {
                    int charWidth = UiDraw.stringWidth(code);
                    if (lineWidth + charWidth > maxlimit) {
                        lineWidth = 0;
                        hsize += UiDraw.getFontHeight() + 2;
                    }

                    lineWidth += charWidth;
                }
            }
        }

        hsize += UiDraw.getFontHeight();
        return hsize;
    }

    /**
     * Draws the text in color, cut short with "..." when it is wider than maxWidth. Characters are
     * kept until the width so far plus twice the current character's width reaches maxWidth; if
     * that happens only at the last character, the whole text is drawn. With 10-pixel characters
     * and maxWidth 50, "abcdefg" becomes "abc...", since 30 + 20 reaches 50.
     */
    public static void drawClippedText(String text, int x, int y, int maxWidth, int color) {
        UiDraw.setColor(color);
        int sum = 0;
        String body = "";

        int textWidth = UiDraw.stringWidth(text);
        if (textWidth > maxWidth) {
            int ll = text.length();

            for (int i = 0; i < ll; ++i) {
                String ch_tmp = text.substring(i, i + 1);
                int ch_seg = UiDraw.stringWidth(ch_tmp);
                sum += ch_seg;
                body = new StringBuffer().append(body).append(ch_tmp).toString();
                if (i <= ll - 2 && sum + ch_seg * 2 >= maxWidth) {
                    body = new StringBuffer().append(body).append("...").toString();
                    break;
                }
            }
        } else {
            body = text;
        }

        UiDraw.drawText(body, x, y, 0);
    }

    public static void enableGlass() {
        glassVisible = true;
    }

    public static void disableGlass() {
        glassVisible = false;
    }

    /**
     * While glass is enabled, each call registers a GameScreen2 text item named "glass" with
     * handle 3030 at xx, yy, then sets its scroll, margin, reset and alignment in that order.
     */
    public static void drawGlass(int xx, int yy) {
        if (glassVisible) {
            String s1 = "glass";
            int highlightHandle = 3030;
            GameScreen2.addTextItem(s1, highlightHandle, xx, yy, false);
            GameScreen2.scrollText(s1, 0, -1);
            GameScreen2.setTextMargin(s1, xx, yy);
            GameScreen2.resetText(s1);
            GameScreen2.alignText(s1, 0);
        }
    }

    /**
     * Returns frame1 when GameScreen2 has that layer; otherwise returns frame 2126 when frame2 is
     * 0 and 2127 for any other frame2.
     */
    public static short pickFrame(int frame1, int frame2) {
        if (!GameScreen2.hasLayer(frame1)) {
            return (short) (frame2 == 0 ? 2126 : 2127);
        } else {
            return (short) frame1;
        }
    }

    /**
     * Splits the text on "%" with TextWrapper.splitText and keeps the pieces for drawTokens, where
     * each piece's first letter chooses how it is drawn.
     */
    public static void parseTokens(String text) {
        String fmt = "%";
        String msg = text;
        tokens = TextWrapper.splitText(msg, fmt, true);
    }

    /**
     * Draws the parsed tokens as flowing text from cursorX, cursorY inside the area given by
     * lineStartX, lineStartY, maxWidth and maxHeight. It returns the height used: the last line's
     * y plus one font height, less cursorY.
     */
    public static int drawTokens(int cursorX, int cursorY, int lineStartX,
                                 int lineStartY, int maxWidth, int maxHeight) {
        int lx = cursorX;
        int ly = cursorY;

        for (int idx = 0; idx < tokens.length; ++idx) {
            // The colour is reset for every token, so a "c" colour lasts only for its own token.
            UiDraw.setColor(8321219);

            // "p" tokens show a picture, "c" tokens start with a six-digit colour, "n" tokens start an indented line
            if (tokens[idx].startsWith("p")) {
                int[] clip = UiDraw.getClip();
                UiDraw.setClip(lineStartX, lineStartY, maxWidth, maxHeight);

                // A picture always starts on a fresh line, and the next token starts below it at
                // the left edge. A numeric frame that GameScreen2 has is drawn and advances y by
                // its height plus 3; a missing frame or non-numeric text shows a localized
                // placeholder line instead.
                if (lx != lineStartX) {
                    ly += UiDraw.getFontHeight() + 3;
                    lx = lineStartX;
                }

                String frameText;
                int frame;
                if (ThreadUtil.isNumeric(frameText = tokens[idx].substring(1))) {
                    if (GameScreen2.hasLayer(frame = ThreadUtil.parseInt(frameText))) {
                        GameScreen2.drawImage(frame, lx, ly, 0);
                        ly += GameScreen2.getTileY(frame, 0) + 3;
                    } else {
                        UiDraw.drawText(
                                LocaleStrings.localize(1879, "di_UtilAPi_\u9644\u52a0", null), lx, ly, 0);
                        ly += UiDraw.getFontHeight() + 3;
                    }

                    lx = lineStartX;
                } else {
                    UiDraw.drawText(
                            LocaleStrings.localize(1880, "di_UtilAPi_\u9644\u52a01", null), lx, ly, 0);
                    ly += UiDraw.getFontHeight() + 3;
                    lx = lineStartX;
                }

                UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            } else {
                String segment = tokens[idx];

                if (tokens[idx].startsWith("c")) {
                    // A "c" token needs at least seven characters, six hex digits for the colour
                    // followed by the text; a shorter token makes substring throw.
                    String hex = tokens[idx].substring(1, 7);
                    segment = tokens[idx].substring(7);
                    int logicalColorCode = ThreadUtil.parseHex(hex);
                    UiDraw.setColor(logicalColorCode);
                } else if (tokens[idx].startsWith("n")) {
                    // An "n" token indents by 20 pixels, first moving to a new line if the cursor
                    // is mid-line, and adds 3 pixels of spacing.
                    if (lx == lineStartX) {
                        lx += 20;
                    } else {
                        ly += UiDraw.getFontHeight();
                        lx = lineStartX + 20;
                    }

                    ly += 3;
                    segment = tokens[idx].substring(1);
                }

                // UiDraw.layoutText returns where the text ended. If less room is left before
                // cursorX + maxWidth than the width of localized string 2043, the next token
                // starts a new line at pos[1]; otherwise it continues at pos[0], one font height
                // above pos[1].
                int[] pos = UiDraw.layoutText(segment, lx, ly, lineStartX,
                        lineStartY, maxWidth, maxHeight, 0);

                if (pos[0] + UiDraw.stringWidth(
                        LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null)) > cursorX + maxWidth) {
                    lx = lineStartX;
                    ly = pos[1];
                } else {
                    lx = pos[0];
                    ly = pos[1] - UiDraw.getFontHeight();
                }
            }
        }

        int remaining = ly + UiDraw.getFontHeight() - cursorY;
        return remaining;
    }

    /**
     * Selects item 1 of the current button list.
     */
    public static void setListState(int handle_) {
        MenuManager.setSelected(listId, 1);
    }

    /**
     * Opens a tip through showInfoOrDialog: kind 0 gives a sure tip, 1 a timed info tip, and 2 a
     * plain dialog whose buttons are chosen by mode in the same way as showDialog's dlgType. Any
     * other kind opens nothing.
     */
    public static void showTypedDialog(byte kind, String text, byte mode) {
        if (kind == 0) {
            tipVisible = true;
            tipPending = true;
            showInfoOrDialog(text, new String[]{sureKey},
                    new short[]{sureFrame[0]},
                    new String[]{"\u786e\u5b9a"}, 0);
        }

        if (kind == 1) {
            showInfoOrDialog(text, null, null, null, 1);
            tipVisible = true;
            tipPending = true;
        }

        if (kind == 2) {
            String dialogText = text;
            tipPending = false;
            String[] keys = null;
            short[] frames = null;
            String[] labels = null;

            if (mode == 2) {
                CommandQueue.addPositionedCommand(cancelKey, 8, cancelFrame[0], cancelFrame[0],
                        "\u53d6\u6d88", 50 + 5 * ThreadUtil.getScreenWidth() / 240);
                keys = new String[]{cancelKey};
                frames = new short[]{cancelFrame[0]};
                labels = new String[]{"\u53d6\u6d88"};
            } else if (mode == 0) {
                keys = new String[]{sureKey, returnKey};
                frames = new short[]{sureFrame[0], returnFrame[0]};
                labels = new String[]{"\u786e\u5b9a", "\u8fd4\u56de"};
            } else if (mode == 1) {
                keys = new String[]{sureKey};
                frames = new short[]{sureFrame[0]};
                labels = new String[]{"\u786e\u5b9a"};
            }

            showInfoOrDialog(dialogText, keys, frames, labels, 0);
        }
    }

    /**
     * Same as openDialog, except it uses command type 28 and LoginScreen.panelWidth for the base
     * width.
     */
    static void showInfoOrDialog(String text, String[] labels, short[] frames, String[] tooltips,
                                 int mode) {
        MenuManager.removeMenu(listId, true);

        if (labels != null && labels.length > 0) {
            for (int i = 0; i < labels.length; ++i) {
                int btnSize;

                if (frames[i] >= 0) {
                    btnSize = GameScreen2.getTileX(frames[i], 0) + 10;
                } else {
                    btnSize = UiDraw.stringWidth(tooltips[i]) + 10;
                }

                if (btnSize < minWidth) {
                    btnSize = minWidth;
                }

                CommandQueue.addPositionedCommand(labels[i], 28, frames[i], frames[i],
                        tooltips[i], btnSize);
            }
        }

        if (mode >= 1) {
            resetTimer();
        }

        int dialogWidth = LoginScreen.panelWidth << 2;

        dialogWidth /= 5;
        int dialogHeight;

        if (labels != null && labels.length > 2) {
            int btnRows = labels.length / 3 + 1;
            int firstRowCount = labels.length % 3;
            int btnIdx = 0;
            int widestRow = 0;

            for (int row = 0; row < btnRows; ++row) {
                int rowCount = 3;
                int rowWidth = 0;

                if (row == 0) {
                    rowCount = firstRowCount;
                }

                for (int ii = 0; ii < rowCount; ++ii) {
                    rowWidth += CommandQueue.getCooldown(labels[btnIdx + ii]);
                }

                btnIdx += rowCount;
                widestRow = widestRow > rowWidth ? widestRow : rowWidth;
            }

            if (dialogWidth < widestRow + 10) {
                dialogWidth = widestRow + 10;
            }
        }

        int buttonAreaHeight = labels == null ? 0 : (labels.length / 3 + 1) * getFrameHeight(8) + 5;
        int measuredHeight;

        if (mode == 0) {
            measuredHeight = measureText(text, dialogWidth - 20);
            int baseHeight = measuredHeight + 5 + 15;
            dialogHeight = baseHeight + buttonAreaHeight;

            if (dialogHeight < 100) {
                dialogHeight = 100;
            }

            if (measuredHeight + 5 + 5 + buttonAreaHeight > dialogHeight) {
                dialogHeight = measuredHeight + 5 + 5 + buttonAreaHeight;
            }
        } else {
            measuredHeight = measureText(text, dialogWidth - 20);
            dialogHeight = 5 + (measuredHeight + 10) + 30 + UiDraw.getFontHeight() + 5
                    + buttonAreaHeight;
        }

        message = text;
        setupMessageBox((ThreadUtil.getScreenWidth() - dialogWidth) / 2, (ThreadUtil.getScreenHeight() - dialogHeight) / 2,
                dialogWidth, dialogHeight, labels,
                mode == 1 ? 30000 : 0, mode);
    }

    /**
     * Works like pollDialogResult, except that the timeout message is opened through
     * showTypedDialog kind 0, so its button uses command type 28.
     */
    public static int checkTipResult() {
        int result;

        if ((result = pollTipResult()) == 200) {
            showTypedDialog((byte) 0, LocaleStrings.localize(1129, "di_\u8054\u7f51\u8d85\u65f6", null),
                    (byte) 0);

            if (!autoClose) {
                tipVisible = false;
                autoClose = true;
                tipPending = false;
            }
        }

        if (result < 0) {
            tipVisible = false;
            WindowRegistry.clearInput();
            result += 100;
            return result;
        } else {
            return -1;
        }
    }

    /**
     * Draws the tip box with the single window 14, with no inner window or full-screen fill. It
     * then draws the message, bar and hint as drawTipOverlay does, and the buttons through
     * MenuManager.renderMenu.
     */
    static void drawTip() {
        drawWindow(14, boxX, boxY, boxWidth, boxHeight);
        int listH = 0;

        if (listId != null) {
            listH = listHeight;
        }

        UiDraw.setColor(8321219);

        if (UiDraw.stringWidth(message) < boxWidth - 14
                && measureText(message, boxWidth - 14) <= UiDraw.getFontHeight()) {
            UiDraw.getWrappedTextBottom(message,
                    boxX + 10 + (boxWidth - 14 - UiDraw.stringWidth(message)) / 2,
                    boxY + 7, boxX + 10, boxY + 7,
                    boxWidth - 20, boxHeight - 10 - listH);
        } else {
            UiDraw.getWrappedTextBottom(message, boxX + 10, boxY + 7,
                    boxX + 10, boxY + 7, boxWidth - 20,
                    boxHeight - 10 - listH);
        }

        if (layoutMode >= 1) {
            if (layoutMode == 1) {
                drawLongBar(boxX + 20, boxY + boxHeight - 30 - UiDraw.getFontHeight() - listH,
                        boxWidth - 40);
            } else if (layoutMode == 2) {
                drawProgressBar(boxX + 20, boxY + boxHeight - 30 - UiDraw.getFontHeight() - listH,
                        boxWidth - 40, 0, 0);
            }

            drawSlider(boxX + 10, boxY + boxHeight - 17 - UiDraw.getFontHeight() - listH,
                    boxWidth - 20);
        }

        MenuManager.renderMenu(listId, true, false);
    }

    public static void clearTipPending(boolean flag) {
        tipPending = false;
    }

    /**
     * Index of the largest value, taking the first one on ties; an empty array throws because
     * values[0] is read first.
     */
    public static int indexOfMax(int[] values) {
        int max = values[0];
        int maxIndex = 0;

        for (int i = 0; i < values.length; ++i) {
            if (max < values[i]) {
                max = values[i];
                maxIndex = i;
            }
        }

        return maxIndex;
    }

    /**
     * Returns true as soon as a flag is false; an empty array gives false.
     */
    public static boolean anyFalse(boolean b1, boolean[] flags) {
        for (int i = 0; i < flags.length; ++i) {
            if (false == flags[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Index of the first false flag, or -1 if there is none.
     */
    public static int indexOfFalse(boolean b, boolean[] flags) {
        for (int i = 0; i < flags.length; ++i) {
            if (false == flags[i]) {
                return i;
            }
        }

        return -1;
    }
}
