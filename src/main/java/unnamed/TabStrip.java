/*
 * Keeps a static registry of up to 15 horizontal tab strips, each found by its label and holding
 * up to 20 items that are either an icon pair (short[]) or a text string. All per-strip state
 * lives in parallel static arrays indexed by the slot that addTab, addTabStyled or addTabLarge
 * claims. These arrays are created lazily on the first add and dropped by reset. layoutItems
 * assigns each item an x offset once, and setSelectedIndex, handleKey and the paint methods then
 * share the selected index and scrollOffset, scrolling so the selected item stays inside the
 * visible band between the scroll arrows. hasOverflow decides whether that band reserves room for
 * arrows, and getItemSpan gives each item's width.
 */
package unnamed;

public final class TabStrip {
    /**
     * Screen width read once at class load; getItemSpan scales its item padding from it.
     */
    private static int tickSeed;

    private static String[] tabLabels;
    /**
     * Per slot: x, y, width and height of the strip, in the order paintTab reads them.
     */
    private static short[][] tabBounds;
    /**
     * Per slot, 20 item places. Each is a short[] whose [0] is the normal icon and [1] the icon
     * used for the selected overlay, or null when the item is the text at the same index in
     * tabTexts.
     */
    private static short[][][] tabItems;
    private static String[][] tabTexts;
    private static byte[] selectedIndex;
    /**
     * Per slot, how far items are shifted left, so an item's screen x is its itemOffsets entry
     * minus this value. Every write path clamps it at 0 or above.
     */
    private static short[] scrollOffset;
    /**
     * Per slot, each item's unscrolled x as set by layoutItems. A first entry of 0 means the strip
     * has not been laid out yet.
     */
    private static short[][] itemOffsets;
    private static byte[] styleIndex;
    private static byte[] itemFontSize;
    private static byte[] frameStyle;
    /**
     * Width used for the visible band. It starts as tabBounds[2] and setTabWidth can change it.
     */
    private static short[] viewWidth;
    private static boolean clipped;
    /**
     * Per slot, -1 until the body window has been drawn into the cached image, then the frame
     * style that was used.
     */
    private static byte[] highlightMode;
    /**
     * Pointer x from the previous drag event, or -1 when no drag is in progress.
     */
    private static int dragAnchor = -1;

    /**
     * Rows are {item panel kind, image id for the scroll arrows, frame style}. The getTileX value
     * of the id serves as the arrow width in every layout calculation.
     */
    private static short[][] styleTable = {
        {4, 1876, 4},
        {40, 7792, 4}
    };

    static {
        tickSeed = ThreadUtil.getScreenWidth();
    }

    /**
     * Sizes every per-slot array to 15 and marks each cache state as -1. The add methods call it
     * whenever tabLabels is null, which includes after reset.
     */
    private static void initArrays() {
        tabLabels = new String[15];
        tabBounds = new short[15][];
        tabItems = new short[15][][];
        tabTexts = new String[15][];
        selectedIndex = new byte[15];
        scrollOffset = new short[15];
        itemOffsets = new short[15][];
        itemFontSize = new byte[15];
        styleIndex = new byte[15];
        frameStyle = new byte[15];
        clipped = false;
        highlightMode = new byte[15];
        viewWidth = new short[15];
        
        for (int i1 = 0; i1 < 15; i1++) {
            highlightMode[i1] = -1;
        }
    }

    /**
     * Claims the first free slot for a new label, using the style row 0 defaults. Returns false
     * without change when the label is already registered, or after logging when all 15 slots are
     * in use. s2 is stored by reference, and s2[2] becomes the initial view width.
     */
    public static boolean addTab(String s1, short[] s2) {
        if (tabLabels == null) {
            initArrays();
        }
        
        int g1;
        if ((g1 = indexOf(s1)) >= 0) {
            return false;
        }
        
        for (int i1 = 0; i1 < tabLabels.length; i1++) {
            if (tabLabels[i1] == null) {
                tabLabels[i1] = s1;
                tabBounds[i1] = s2;
                tabItems[i1] = new short[20][];
                tabTexts[i1] = new String[20];
                itemOffsets[i1] = new short[20];
                itemFontSize[i1] = 4;
                frameStyle[i1] = 4;
                styleIndex[i1] = 0;
                viewWidth[i1] = s2[2];
                return true;
            }
        }
        
        ThreadUtil.log("\u6dfb\u52a0\u6807\u7b7e\u9762\u677f\u7f13\u51b2\u533a\u6ea2\u51fa\uff01");
        return false;
    }

    /**
     * Same as addTab, but takes the panel kind and frame style from styleTable row 1, so items
     * follow the kind-40 width rule in getItemSpan.
     */
    public static boolean addTabStyled(String s1, short[] s2, int i1) {
        if (tabLabels == null) {
            initArrays();
        }
        
        int g1;
        if ((g1 = indexOf(s1)) >= 0) {
            return false;
        }
        
        for (int i2 = 0; i2 < tabLabels.length; i2++) {
            if (tabLabels[i2] == null) {
                tabLabels[i2] = s1;
                tabBounds[i2] = s2;
                tabItems[i2] = new short[20][];
                tabTexts[i2] = new String[20];
                itemOffsets[i2] = new short[20];
                itemFontSize[i2] = (byte)styleTable[1][0];
                frameStyle[i2] = (byte)styleTable[1][2];
                viewWidth[i2] = s2[2];
                styleIndex[i2] = 1;
                return true;
            }
        }
        
        ThreadUtil.log("\u6dfb\u52a0\u6807\u7b7e\u9762\u677f\u7f13\u51b2\u533a\u6ea2\u51fa\uff01");
        return false;
    }

    /**
     * Stores the item in the first place where both icon and text are null. The item is dropped
     * without notice when the label is unknown or all 20 places are taken. Offsets are computed
     * only on the first layoutItems call that sees offset 0, so items added afterwards get no
     * offset from it.
     */
    public static void addTabItem(
            String s1, short[] s2, String s3) {
        int g1;
        if ((g1 = indexOf(s1)) >= 0) {
            for (int i1 = 0; i1 < tabItems[g1].length; i1++) {
                if (tabItems[g1][i1] == null
                        && tabTexts[g1][i1] == null) {
                    tabItems[g1][i1] = s2;
                    tabTexts[g1][i1] = s3;
                    return;
                }
            }
        }
    }

    /**
     * Frees the slot so a later add can reuse it, and the label stops matching in indexOf.
     */
    public static void removeTab(String s) {
        int g1;
        if ((g1 = indexOf(s)) >= 0) {
            tabLabels[g1] = null;
            tabBounds[g1] = null;
            tabItems[g1] = null;
            tabTexts[g1] = null;
            selectedIndex[g1] = 0;
            scrollOffset[g1] = 0;
            itemOffsets[g1] = null;
            highlightMode[g1] = -1;
            viewWidth[g1] = 0;
            styleIndex[g1] = 0;
        }
    }

    /**
     * Drops all slots. Label lookups return -1 until the next add reallocates the arrays.
     */
    public static void reset() {
        tabLabels = null;
        tabBounds = null;
        tabItems = null;
        tabTexts = null;
        selectedIndex = null;
        scrollOffset = null;
        itemOffsets = null;
        highlightMode = null;
        viewWidth = null;
        itemFontSize = null;
        frameStyle = null;
        highlightMode = null;
        styleIndex = null;
    }

    public static int getSelectedIndex(String s) {
        int g1;
        if ((g1 = indexOf(s)) >= 0) {
            return selectedIndex[g1];
        }
        return -1;
    }

    /**
     * Width of item i2 in slot i1. Panel kind 19 gives the fixed width a1, and kind 40 gives the
     * icon's getTileX value plus 16. Otherwise an icon gets padding plus its getTileX value, and
     * text gets padding plus its string width but no less than a1. Padding is 5 at a 240-pixel
     * screen and 10 at 480, so text 30 wide on a 240 screen spans 35.
     */
    private static int getItemSpan(int i1, int i2) {
        int a1 = GameScreen2.getTileX(1964, 0);
        int i3 = 5 * tickSeed / 240;
        int i4;
        if (itemFontSize[i1] == 19) {
            i4 = a1;
        } else if (itemFontSize[i1] == 40) {
            i4 = GameScreen2.getTileX(tabItems[i1][i2][0], 0) + 16;
        } else if (tabItems[i1][i2] != null) {
            i4 = i3 + GameScreen2.getTileX(tabItems[i1][i2][0], 0);
        } else {
            i4 = i3 + UiDraw.stringWidth(tabTexts[i1][i2]);
            if (i4 < a1) {
                i4 = a1;
            }
        }
        return i4;
    }

    /**
     * Selects item i1 and scrolls only as far as needed to show it whole inside the band [i3, i3 +
     * i2], then clamps the scroll at 0.
     */
    public static void setSelectedIndex(String s, int i1) {
        int g1;
        if ((g1 = indexOf(s)) >= 0) {
            layoutItems(s);
            int a1 = getItemSpan(g1, i1);
            short s1 = tabBounds[g1][0];
            short s2 = viewWidth[g1];
            int a2 = GameScreen2.getTileX(styleTable[styleIndex[g1]][1], 0);
            GameScreen2.getTileY(styleTable[styleIndex[g1]][1], 0);
            boolean a3 = hasOverflow(g1);
            // The band loses 2 px on each side, plus one arrow width on each side when the items
            // overflow.
            int i2 = s2 - 4 - (a3 ? a2 << 1 : 0);
            int i3 = s1 + (a3 ? a2 : 0) + 2;
            selectedIndex[g1] = (byte)i1;
            // For example, with band start 12, width 100, and an item at 150 spanning 30 at scroll
            // 0, the right edge of 180 passes 112. Scroll then becomes 150 + 30 - 12 - 100 = 68,
            // and the item ends exactly at 112.
            if (itemOffsets[g1][i1] + a1 - scrollOffset[g1] > i3 + i2) {
                scrollOffset[g1] = (short)(itemOffsets[g1][i1] + a1 - i3 - i2);
            } else if ((itemOffsets[g1][i1] - scrollOffset[g1]) < i3) {
                scrollOffset[g1] = (short)(itemOffsets[g1][i1] - i3);
            }
            if (scrollOffset[g1] < 0) {
                scrollOffset[g1] = 0;
            }
        }
    }

    /**
     * Applies one input step to the strip. Bit 1 of i1 enables key handling and bit 2 pointer
     * handling, with keys checked first. Returns -1 for an unknown label and 0 otherwise.
     */
    public static int handleKey(String s, int i1) {
        int g1;
        if ((g1 = indexOf(s)) < 0) {
            return -1;
        }
        
        layoutItems(s);
        byte b1 = selectedIndex[g1];
        int f1 = countItems(s);
        short s1 = tabBounds[g1][0];
        int a1 = GameScreen2.getTileX(styleTable[styleIndex[g1]][1], 0);
        int b2 = GameScreen2.getTileY(styleTable[styleIndex[g1]][1], 0);
        boolean a2 = hasOverflow(g1);
        int i2 = viewWidth[g1] - 4 - (a2 ? a1 << 1 : 0);
        int i3 = s1 + (a2 ? a1 : 0) + 2;
        
        int i4 = 0;
        // A held key counts the same as a fresh press, so holding it repeats the move on each
        // call.
        if (WindowRegistry.isKeyHeld(4)) {
            i4 = 1;
        } else if (WindowRegistry.isKeyHeld(8)) {
            i4 = 2;
        }
        
        // Key 4 moves the selection one place left and scrolls only if the new item's left edge
        // falls before the band. The input is cleared even when the first item is already
        // selected.
        if ((i1 & 1) == 1 && (WindowRegistry.isKeyPressed(4) || i4 == 1)) {
            if (b1 > 0) {
                int i5 = b1 - 1;
                if ((itemOffsets[g1][i5] - scrollOffset[g1]) < i3) {
                    scrollOffset[g1] = (short)(itemOffsets[g1][i5] - i3);
                }
                selectedIndex[g1]--;
            }
            WindowRegistry.clearInput();
        } else if ((i1 & 1) == 1 && (WindowRegistry.isKeyPressed(8) || i4 == 2)) {
            // Key 8 moves one place right and scrolls only if the new item's right edge passes the
            // band end.
            if (b1 < f1 - 1) {
                int i5 = b1 + 1;
                int a3 = getItemSpan(g1, i5);
                
                if (itemOffsets[g1][i5] + a3 - scrollOffset[g1]
                        > i3 + i2) {
                    scrollOffset[g1] = (short)
                        (itemOffsets[g1][i5] + a3 - i3 - i2);
                }
                selectedIndex[g1]++;
            }
            WindowRegistry.clearInput();
        }
        else if ((i1 & 2) == 2) {
            // Drag path, taken only when items overflow and the fillRect check with code 8 holds
            // for a band twice the arrow height, centred on the strip's y.
            if (a2 && WindowRegistry.fillRect(
                        8, tabBounds[g1][0], tabBounds[g1][1] - b2 / 2,
                        tabBounds[g1][2], b2 << 1)) {
                int a3 = WindowRegistry.getCursorX();
                int b3 = WindowRegistry.getCursorY();
                
                // The first event of a drag records the anchor and selects the first item whose
                // rectRelation with a 2x2 box at the pointer is not 1.
                if (dragAnchor == -1) {
                    dragAnchor = a3;
                    for (int i5 = 0; i5 < f1; i5++) {
                        int a4 = getItemSpan(g1, i5);
                        if (ThreadUtil.rectRelation(
                                a3, b3, 2, 2,
                                itemOffsets[g1][i5] - scrollOffset[g1],
                                tabBounds[g1][1] - 5, a4, b2 + 10) == 1) {
                            continue;
                        }
                        selectedIndex[g1] = (byte)i5;
                        break;
                    }
                } else {
                    // Later events scroll by the pointer's movement since the previous event, so
                    // anchor 100 with pointer 90 adds 10 and moves the content left. The scroll is
                    // then held at 0 or above, and pulled back if the last item's right edge would
                    // end left of the band end.
                    int i5 = dragAnchor - a3;
                    scrollOffset[g1] += i5;
                    if (scrollOffset[g1] < 0) {
                        scrollOffset[g1] = 0;
                    }
                    
                    int i6 = f1 - 1;
                    int a4 = getItemSpan(g1, i6);
                    if (itemOffsets[g1][i6] + a4 - scrollOffset[g1]
                            < i3 + i2) {
                        scrollOffset[g1] = (short)
                            (itemOffsets[g1][i6] + a4 - i3 - i2);
                    }
                    dragAnchor = a3;
                }
            } else {
                // No drag is active, so the anchor is reset and the event is treated as a tap,
                // either on an item inside the band or, with overflow, on one of the arrow areas.
                dragAnchor = -1;
                if (WindowRegistry.fillRectSolid(
                            1, i3, tabBounds[g1][1] - 5, i2, b2 + 10)) {
                    for (int i5 = 0; i5 < f1; i5++) {
                        int a3 = getItemSpan(g1, i5);
                        if (WindowRegistry.fillRect(
                                1, itemOffsets[g1][i5] - scrollOffset[g1],
                                tabBounds[g1][1] - 5, a3, b2 + 10)) {
                            selectedIndex[g1] = (byte)i5;
                            
                            if (itemOffsets[g1][i5] + a3 - scrollOffset[g1]
                                    > i3 + i2) {
                                scrollOffset[g1] = (short)
                                    (itemOffsets[g1][i5] + a3 - i3 - i2);
                            } else if ((itemOffsets[g1][i5]
                                    - scrollOffset[g1]) < i3) {
                                scrollOffset[g1] =
                                    (short)(itemOffsets[g1][i5] - i3);
                            }
                            
                            WindowRegistry.clearInput();
                            break;
                        }
                    }
                } else if (a2) {
                    // Arrow taps scroll by the selected item's span: the left area at the strip's
                    // x moves back and the right area at the band end moves forward. The same
                    // bounds as the drag path are applied afterwards, even when neither area was
                    // hit.
                    int i5 = 0;
                    if (WindowRegistry.fillRect(
                            1, tabBounds[g1][0], tabBounds[g1][1] - 5,
                            a1, b2 + 10)) {
                        i5 = -getItemSpan(g1, b1);
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.fillRect(
                            1, i3 + i2, tabBounds[g1][1] - 5,
                            a1, b2 + 10)) {
                        i5 = getItemSpan(g1, b1);
                        WindowRegistry.clearInput();
                    }
                    
                    scrollOffset[g1] += i5;
                    if (scrollOffset[g1] < 0) {
                        scrollOffset[g1] = 0;
                    }
                    
                    int i6 = f1 - 1;
                    int a3 = getItemSpan(g1, i6);
                    if (itemOffsets[g1][i6] + a3 - scrollOffset[g1]
                            < i3 + i2) {
                        scrollOffset[g1] = (short)
                            (itemOffsets[g1][i6] + a3 - i3 - i2);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Draws the items that fall in the band, clipped to it, with the selected one 2 px higher. It
     * then draws an arrow on each side where items lie beyond the band, redraws the selected item
     * at the lower edge with its overlay icon, and finally draws the body window under the strip.
     * The caller's clip is restored after each clipped stage.
     */
    public static void paintTab(String s1) {
        int g1;
        if ((g1 = indexOf(s1)) < 0) {
            return;
        }
        
        layoutItems(s1);
        int f1 = countItems(s1);
        short[][] items = tabItems[g1];
        byte b1 = selectedIndex[g1];
        short s2 = scrollOffset[g1];
        short s3 = tabBounds[g1][0];
        short s4 = tabBounds[g1][1];
        short s5 = tabBounds[g1][2];
        short s6 = tabBounds[g1][3];
        int a1 = GameScreen2.getTileX(styleTable[styleIndex[g1]][1], 0);
        int b2 = GameScreen2.getTileY(styleTable[styleIndex[g1]][1], 0);
        boolean a2 = hasOverflow(g1);
        int i1 = viewWidth[g1] - 4 - (a2 ? a1 << 1 : 0);
        int i2 = s3 + (a2 ? a1 : 0) + 2;
        int[] is = UiDraw.getClip();
        UiDraw.setClip(i2, s4 - 4, i1, b2 + 4);
        int b3 = TipPanel.getFrameHeight(itemFontSize[g1]);
        
        for (int i3 = 0; i3 < f1; i3++) {
            int a3 = getItemSpan(g1, i3);
            int i4;
            // An item is drawn when any part of it lies in [i2, i2 + i1), meaning its right edge
            // reaches i2 and its left edge starts before the band end.
            if (((i4 = itemOffsets[g1][i3] - s2) + a3 >= i2)
                    && i4 < i2 + i1) {
                int i5 = 0;
                if (i3 == b1) {
                    i5 = 2;
                }
                if (items[i3] != null) {
                    TipPanel.drawIconPanel(
                        i4, s4 + (b2 - b3) / 2 - i5, itemFontSize[g1],
                        a3, items[i3][0], false);
                } else {
                    TipPanel.drawTextPanel(
                        i4, s4 + (b2 - b3) / 2 - i5, itemFontSize[g1], a3,
                        tabTexts[g1][i3], false);
                }
            }
        }
        
        UiDraw.setClip(is[0], is[1], is[2], is[3]);
        short s7;
        // The left arrow shows only when the strip is scrolled away from the start.
        if ((s7 = scrollOffset[g1]) > 0) {
            GameScreen2.drawImage(styleTable[styleIndex[g1]][1], s3 + 2, s4, 0);
        }
        
        // Recomputes the band end for this slot, which equals i2 + i1, to decide whether the last
        // item runs past it and so needs the right arrow.
        int i3 = g1;
        int b4 = countItemsAt(g1);
        short s8 = scrollOffset[i3];
        short s9 = tabBounds[i3][0];
        int a3 = GameScreen2.getTileX(styleTable[styleIndex[i3]][1], 0);
        boolean a4 = hasOverflow(i3);
        int i4 = viewWidth[i3] - 4;
        if (a4) {
            i4 -= a3 * 2;
        }
        if (itemOffsets[i3][b4 - 1] + getItemSpan(i3, b4 - 1) - s8
                > s9 + (a4 ? a3 : 0) + 2 + i4) {
            GameScreen2.drawImage(
                styleTable[styleIndex[g1]][1], s3 + viewWidth[g1] - a1 - 2,
                s4, 2);
        }
        UiDraw.setClip(i2, s4 - 1, i1, b2 + 2);
        // The selected item is redrawn last, with the true flag and icon [1], at the strip's lower
        // edge so it sits over its neighbours.
        if (items[b1] != null) {
            TipPanel.drawIconPanel(
                itemOffsets[g1][b1] - s2, s4 + b2 - b3, itemFontSize[g1],
                getItemSpan(g1, b1), items[b1][1], true);
        } else {
            TipPanel.drawTextPanel(
                itemOffsets[g1][b1] - s2, s4 + b2 - b3, itemFontSize[g1],
                getItemSpan(g1, b1), tabTexts[g1][b1], true);
        }
        
        UiDraw.setClip(is[0], is[1], is[2], is[3]);
        // With clipped set, the body window is rendered into a cached image keyed by the label
        // when highlightMode is -1 and createBlankImage returns false, and that image is drawn on
        // each call. Otherwise the window is drawn directly below the strip each time, with height
        // tabBounds[3] less the arrow height.
        if (clipped) {
            if (highlightMode[g1] == -1
                    && !UiDraw.createBlankImage(
                            s1, tabBounds[g1][2], s6 - b2)) {
                highlightMode[g1] = frameStyle[g1];
                UiDraw.initCachedImage(s1);
                TipPanel.drawWindow(
                    frameStyle[g1], 0, 0, s5, s6 - b2);
                UiDraw.initBaseGraphics();
            }
            UiDraw.drawCachedImage(s1, s3, s4 + b2, 0, 0);
        } else {
            TipPanel.drawWindow(
                frameStyle[g1], s3, s4 + b2, s5, s6 - b2);
        }
    }

    /**
     * Variant that always reserves arrow space on both sides and always draws both arrows,
     * whatever the scroll, and draws no body window.
     */
    public static void paintTabFlat(String s1) {
        int g1;
        if ((g1 = indexOf(s1)) < 0) {
            return;
        }
        
        layoutItems(s1);
        int f1 = countItems(s1);
        short[][] items = tabItems[g1];
        byte b1 = selectedIndex[g1];
        short s2 = scrollOffset[g1];
        short s3 = tabBounds[g1][0];
        short s4 = tabBounds[g1][1];
        int a1 = GameScreen2.getTileX(styleTable[styleIndex[g1]][1], 0);
        int b2 = GameScreen2.getTileY(styleTable[styleIndex[g1]][1], 0);
        boolean a2 = hasOverflow(g1);
        int i1 = viewWidth[g1] - 4 - (a1 << 1);
        int i2 = s3 + a1 + 2;
        int[] is = UiDraw.getClip();
        UiDraw.setClip(i2, s4 - 2, i1, b2 + 2);
        int b3 = TipPanel.getFrameHeight(itemFontSize[g1]);
        
        for (int i3 = 0; i3 < f1; i3++) {
            int a3 = getItemSpan(g1, i3);
            int i4;
            if (((i4 = itemOffsets[g1][i3] - s2) + a3 >= i2) &&
                    i4 < i2 + i1) {
                int i5 = 0;
                if (i3 == b1) {
                    i5 = 2;
                }
                if (items[i3] != null) {
                    TipPanel.drawIconPanel(
                        i4, s4 + (b2 - b3) / 2 - i5, itemFontSize[g1],
                        a3, items[i3][0], false);
                } else {
                    TipPanel.drawTextPanel(
                        i4, s4 + (b2 - b3) / 2 - i5, itemFontSize[g1], a3,
                        tabTexts[g1][i3], false);
                }
            }
        }
        
        UiDraw.setClip(is[0], is[1], is[2], is[3]);
        GameScreen2.drawImage(styleTable[styleIndex[g1]][1], s3 + 2, s4, 0);
        GameScreen2.drawImage(
            styleTable[styleIndex[g1]][1], s3 + viewWidth[g1] - a1 - 2,
            s4, 2);
    }

    /**
     * True when the last item's right edge, measured from the strip's x, exceeds viewWidth - 4. It
     * reads the item at count - 1, so it expects at least one item. For example, strip x 10, last
     * offset 150, span 40 and view width 160 give 180 > 156, which is an overflow.
     */
    private static boolean hasOverflow(int i1) {
        int b1 = countItemsAt(i1);
        int i2 = viewWidth[i1] - 4;
        int i3;
        if ((i3 = itemOffsets[i1][b1 - 1] - tabBounds[i1][0]
                    + getItemSpan(i1, b1 - 1)) > i2) {
            return true;
        }
        return false;
    }

    /**
     * Lays the items end to end once, starting at x + a1 + 2 to leave room for a left arrow. If
     * the result does not overflow, every offset moves left by a1 so the items start at x + 2. For
     * example, x 10, a1 8 and spans 30 and 40 give offsets 20 and 50, shifted to 12 and 42.
     */
    private static void layoutItems(String s) {
        int g1;
        if ((g1 = indexOf(s)) < 0) {
            return;
        }
        
        if (itemOffsets[g1][0] == 0) {
            int f1 = countItems(s);
            
            short s2 = tabBounds[g1][0];
            int a1 = GameScreen2.getTileX(styleTable[styleIndex[g1]][1], 0);
            int i1 = s2 + a1 + 2;
            
            for (int i2 = 0; i2 < f1; i2++) {
                int a2 = getItemSpan(g1, i2);
                itemOffsets[g1][i2] = (short)i1;
                i1 += a2;
            }
            
            if (!hasOverflow(g1)) {
                for (int i2 = 0; i2 < f1; i2++) {
                    itemOffsets[g1][i2] -= a1;
                }
            }
        }
    }

    /**
     * Counts items by label up to the first place that holds neither icon nor text, and returns 0
     * for an unknown label.
     */
    private static int countItems(String s) {
        int g1;
        if ((g1 = indexOf(s)) < 0) {
            return 0;
        }
        
        short[][] items = tabItems[g1];
        int i1 = 0;
        
        for (int i2 = 0; i2 < items.length; i2++) {
            if (items[i2] == null && tabTexts[g1][i2] == null) {
                break;
            }
            i1++;
        }
        return i1;
    }

    /**
     * Same count, taken for a known slot index instead of a label.
     */
    private static int countItemsAt(int i1) {
        short[][] items = tabItems[i1];
        int i2 = 0;
        
        for (int i3 = 0; i3 < items.length; i3++) {
            if (items[i3] == null && tabTexts[i1][i3] == null) {
                break;
            }
            i2++;
        }
        return i2;
    }

    /**
     * Switches the strip to panel kind 19, which gives every item the fixed width in getItemSpan,
     * and sets frame style 4.
     */
    public static void disableTab(String s, int i1, int i2) {
        int g1;
        if ((g1 = indexOf(s)) >= 0) {
            itemFontSize[g1] = 19;
            frameStyle[g1] = 4;
        }
    }

    /**
     * Changes the band width used by later layout and drawing. Offsets already laid out are kept,
     * and only the overflow and arrow decisions see the new width.
     */
    public static void setTabWidth(String s, int i1) {
        int g1;
        if ((g1 = indexOf(s)) >= 0) {
            viewWidth[g1] = (short)i1;
        }
    }

    /**
     * Scans the 15 slots with equals, skipping free ones, and returns -1 when the label is absent
     * or before the first add.
     */
    private static int indexOf(String s) {
        if (tabLabels == null) {
            return -1;
        }
        
        int i1 = 0;
        while (i1 < tabLabels.length) {
            if (tabLabels[i1] != null) {
                if (s.equals(tabLabels[i1])) {
                    return i1;
                }
            }
            i1++;
        }
        return -1;
    }

    /**
     * Like addTab, but with panel kind 30 and frame style 14. styleIndex keeps the slot's current
     * value, which initArrays and removeTab leave at 0.
     */
    public static boolean addTabLarge(String s1, short[] s2) {
        if (tabLabels == null) {
            initArrays();
        }
        
        int g1;
        if ((g1 = indexOf(s1)) >= 0) {
            return false;
        }
        
        for (int i1 = 0; i1 < tabLabels.length; i1++) {
            if (tabLabels[i1] == null) {
                tabLabels[i1] = s1;
                tabBounds[i1] = s2;
                tabItems[i1] = new short[20][];
                tabTexts[i1] = new String[20];
                itemOffsets[i1] = new short[20];
                itemFontSize[i1] = 30;
                frameStyle[i1] = 14;
                viewWidth[i1] = s2[2];
                return true;
            }
        }
        
        ThreadUtil.log("\u6dfb\u52a0\u6807\u7b7e\u9762\u677f\u7f13\u51b2\u533a\u6ea2\u51fa\uff01");
        return false;
    }
}
