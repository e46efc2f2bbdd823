/*
 * Manages up to 50 named scrolling lists in parallel static arrays, indexed by the slot that
 * findList returns for a name. Each list keeps its geometry, scroll offset and total content
 * height in data, its scrollbar placement in stats, its item heights in sizes (up to 200, ended by
 * the first 0) and its selected item in counts. Callers create a list with addList, append items
 * with setItemSize, and then call handleInput each frame. handleInput reads key and pointer state
 * from WindowRegistry, moves the selection, scrolls, and reports taps or confirms through coded
 * return values. All lists share the drag and key-repeat fields, so driving two lists in the same
 * frame mixes their drag and repeat state.
 */
package unnamed;

public final class ListManager {
    private static String[] names;
    /**
     * Per list: [0] x, [1] y, [2] width, [3] height, [4] scroll offset and [5] total content
     * height. getList hands out this same array.
     */
    private static short[][] data;
    private static short[][] stats;
    private static short[][] sizes;
    /**
     * Holds the selected item index of each list; selectItem and handleInput set it, and removing
     * a list resets it to 0.
     */
    private static short[]  counts;
    /**
     * Holds the item touched by the pointer while it is pressed; a release reports a tap only
     * while this is not -1.
     */
    private static short    selectedIndex = -1;
    /**
     * Holds the pointer y of the previous frame during a drag, or -1 when no drag is in progress;
     * lastAnchor and lastTime record where and when the press began.
     */
    private static int      lastY         = -1;
    private static int      lastAnchor;
    private static long     lastTime;
    /**
     * Is -1 before a drag starts, 0 while the list body is dragged and 1 while the scrollbar is
     * dragged. It goes back to -1 only in the release branch, when the whole-screen mode 1 check
     * fails.
     */
    private static byte     dragState     = -1;
    /**
     * Milliseconds to wait before the next repeated up or down step; 400 marks a fresh press.
     */
    private static int      repeatDelay   = 400;
    private static long     lastRepeat;

    // --- Management ---

    public static int addList(String name, short[] params) {
        // Storage for all 50 slots is created on the first call. Returns 2 when the name is
        // already in use, 1 when all 50 slots are full, and 0 otherwise.
        if (names == null) {
            names  = new String[50];
            data   = new short[50][];
            stats  = new short[50][];
            sizes  = new short[50][];
            counts = new short[50];
        }
        // Check for duplicate
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && names[i].equals(name)) return 2;
        }
        // Find empty slot
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) {
                names[i] = name;
                data[i] = new short[6];
                // Only the first params.length entries are copied, so params may hold at most 6
                // values. Missing values stay 0, including the scroll offset [4] and the total
                // height [5].
                for (int j = 0; j < params.length; j++) data[i][j] = params[j];
                // stats = {scrollbar x, scrollbar y, scrollbar height, scroll frame index}
                stats[i] = new short[] {
                    (short)(data[i][0] + data[i][2]), // scrollbar_x = listX + listW
                    data[i][1],                        // scrollbar_y = listY
                    data[i][3],                        // scrollbar_h = listH
                    (short)0                            // frame index
                };
                return 0;
            }
        }
        ThreadUtil.log("添加列表缓冲区溢出！");
        return 1;
    }

    /**
     * Replaces the scrollbar settings with up to 4 values from params, leaving any unfilled
     * entries at 0; the list geometry in data is not changed.
     */
    public static boolean updateList(String name, short[] params) {
        int idx = findList(name);
        if (idx >= 0) {
            stats[idx] = new short[4];
            for (int i = 0; i < params.length; i++) stats[idx][i] = params[i];
            return true;
        }
        ThreadUtil.log("找不到列表！");
        return false;
    }

    // --- Item Data ---

    public static void setItemSize(String name, int size) {
        // Appends one item of the given height in the first 0 slot of sizes and recomputes the
        // total height, counting 3 pixels of padding for every item including the last. For
        // heights [20, 30] and a new item of 40, the loop adds 23, then 33, then 3 and 40, giving
        // 99.
        int idx = findList(name);
        if (idx >= 0) {
            if (sizes[idx] == null) {
                sizes[idx] = new short[200];
            }
            int totalH = 0;
            for (int i = 0; i < sizes[idx].length; i++) {
                totalH += sizes[idx][i] + 3;
                if (sizes[idx][i] == 0) {
                    sizes[idx][i] = (short) size;
                    totalH += sizes[idx][i];
                    break;
                }
            }
            data[idx][5] = (short) totalH;
        }
    }

    /**
     * Removes every item, working from last to first. Each step subtracts that item's height plus
     * 3 from the total, shifts the later heights one slot left and zeroes the last slot. After
     * appending [20, 30, 40] (total 99), subtracting 43, 33 and 23 brings the total back to 0.
     */
    public static void removeItems(String name) {
        int idx = findList(name);
        if (idx < 0 || sizes[idx] == null) return;
        int count = getItemCount(name);
        for (int i = count - 1; i >= 0; i--) {
            int val = i;
            String listName = name;
            int li = findList(name);
            if (li >= 0 && sizes[li] != null && val >= 0 && val < sizes[li].length) {
                data[li][5] -= sizes[li][val] + 3;
                for (int j = 0; j < sizes[li].length; j++) {
                    if (j != sizes[li].length - 1) {
                        if (j >= val) sizes[li][j] = sizes[li][j + 1];
                    } else {
                        sizes[li][sizes[li].length - 1] = 0;
                    }
                }
            }
        }
    }

    /**
     * Changes the height of an existing item and recomputes the total from all non-zero heights,
     * this time without padding after the last item. For heights [20, 30] with item 1 set to 50,
     * the total is 23 + 53 - 3 = 73.
     */
    public static void setItemValue(String name, int itemIdx, int size) {
        if (size <= 0 || itemIdx < 0) return;
        int idx = findList(name);
        if (idx < 0 || sizes[idx] == null) return;

        short oldSize = sizes[idx][itemIdx];
        sizes[idx][itemIdx] = (short) size;

        // Calculate total height of all items
        int totalH = 0;
        for (int i = 0; i < sizes[idx].length; i++) {
            if (sizes[idx][i] != 0) {
                totalH += sizes[idx][i] + 3;
            } else {
                if (itemIdx >= i) {
                    // Target lies at or past the end of the list: undo
                    sizes[idx][itemIdx] = oldSize;
                    return;
                }
                break;
            }
        }

        // Subtract the 3px padding for the last item
        data[idx][5] = (short)(totalH - 3);
    }

    // --- Selection ---

    public static void selectItem(String name, int itemIdx) {
        // Selects an item and scrolls just enough to show all of it: an item above the view is
        // moved to the top, and an item below it is aligned to the bottom. With a list height of
        // 100, an offset of 0 and an item at y 90 with height 30, the item's bottom (120) exceeds
        // 100, so the offset becomes 20. An index outside the items changes nothing.
        int idx = findList(name);
        if (idx < 0) return;

        int count = getItemCount(name);
        if (itemIdx < 0 || itemIdx >= count) return;

        counts[idx] = (short) itemIdx;

        int itemY = getItemOffset(name, itemIdx);
        short listH    = data[idx][3];
        short scrollY  = data[idx][4];

        int itemTop = itemY - scrollY;
        if (itemTop < 0) {
            // getItemOffset for item 0 is 0 whenever sizes exist, so this puts the item at the top
            // edge.
            data[idx][4] = (short)(itemY - getItemOffset(name, 0));
        } else {
            int itemBottom = itemY + sizes[idx][itemIdx] - scrollY;
            if (itemBottom > listH) {
                data[idx][4] = (short)(itemY + sizes[idx][itemIdx] - listH);
            }
        }
    }

    /**
     * Sets the scroll offset directly, with no clamping against the content height.
     */
    public static void setOffset(String name, int offset) {
        int idx = findList(name);
        if (idx >= 0) data[idx][4] = (short) offset;
    }

    // --- Input & Scroll ---

    public static int handleInput(String name, int keys) {
        // Usually returns the selected index. It returns -1 when the list is missing or up is
        // pressed on the first item, and the item count when down is pressed on the last item. A
        // tap returns -(index + 100), for example -103 for item 3, and a confirm returns index +
        // 10000. Bit 1 of keys turns on key handling and bit 2 turns on pointer handling.
        long now = GameStateMachine.getElapsed();
        int idx = findList(name);
        if (idx < 0) return -1;

        short curItem = counts[idx];
        int   count   = getItemCount(name);
        short listX   = data[idx][0];
        // Item rows start 3 pixels below the list's top edge.
        int   listY   = data[idx][1] + 3;
        short listW   = data[idx][2];
        short listH   = data[idx][3];
        short offset  = data[idx][4];
        // Input is handled only while this is 0; a state of 2 is reported as a confirm, just like
        // key 65536.
        int   confirm = TipPanel.getActionState();

        if (confirm == 0) {
            if ((keys & 1) == 1 && WindowRegistry.isKeyPressed(65536)) {
                confirm     = 2;
                repeatDelay = 400;
                lastRepeat  = 0;
                WindowRegistry.clearInput();
            } else if ((keys & 1) == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                // Key repeat: a fresh press sets the delay to 420 and then subtracts 20, so the
                // second step waits 400 ms. The next repeat switches to 120 minus 20, and each
                // later repeat shortens the wait by 20, down to 40 ms.
                if (now - lastRepeat < (long)repeatDelay) return counts[idx];
                if (lastRepeat == 0)                         repeatDelay = 420;
                else if (repeatDelay == 400)                 repeatDelay = 120;
                lastRepeat = now;
                if (repeatDelay > 40)                        repeatDelay -= 20;

                // At the first item nothing moves and -1 is returned. Otherwise, if the previous
                // item is above the view, it is scrolled to the top before the selection moves.
                if (curItem <= 0) return -1;
                int py = getItemOffset(name, curItem - 1);
                if (py - offset < 0)
                    data[idx][4] = (short)(py - getItemOffset(name, 0));
                counts[idx]--;
                // Input is cleared only on the first press, so a held key keeps repeating.
                if (WindowRegistry.isKeyPressed(1)) WindowRegistry.clearInput();

            } else if ((keys & 1) == 1 && (WindowRegistry.isKeyPressed(2) || WindowRegistry.isKeyHeld(2))) {
                // Down repeats the same way as up, but after the first step it switches to 200
                // minus 20 and stops shortening at 60 ms.
                if (now - lastRepeat < (long)repeatDelay) return counts[idx];
                if (lastRepeat == 0)                         repeatDelay = 420;
                else if (repeatDelay == 400)                 repeatDelay = 200;
                lastRepeat = now;
                if (repeatDelay > 60)                        repeatDelay -= 20;

                // At the last item the count is returned and nothing moves.
                if (curItem >= count - 1) return count;
                int py = getItemOffset(name, curItem + 1);
                if (py + sizes[idx][curItem + 1] - offset > listH)
                    data[idx][4] = (short)(py + sizes[idx][curItem + 1] - listH);
                counts[idx]++;
                if (WindowRegistry.isKeyPressed(2)) WindowRegistry.clearInput();

            } else {
                // Neither key is down, so the repeat timing resets for the next press.
                if ((keys & 1) == 1) { repeatDelay = 400; lastRepeat = 0; }

                if ((keys & 2) == 2) {
                    int ey = 0;
                    int cx = WindowRegistry.getCursorX();
                    int cy = WindowRegistry.getCursorY();
                    short sbX = stats[idx][0];
                    short sbY = stats[idx][1];
                    short sbH = stats[idx][2];
                    // The scrollbar hit area is as wide as the frame's getTileX value, but at
                    // least 10 pixels. sbT, read through getTileY, is subtracted from the track
                    // height in the drag ratio.
                    int   sbW = GameScreen2.getTileX(TipPanel.scrollFrames[stats[idx][3]][2], 0);
                    int   sbT = GameScreen2.getTileY(TipPanel.scrollFrames[stats[idx][3]][2], 0);
                    if (sbW < 10) sbW = 10;

                    // fillRect with mode 8 over the whole screen chooses between this held-pointer
                    // branch and the release branch below.
                    if (WindowRegistry.fillRect(8, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight())) {
                        // The first region hit sets dragState, and later frames only keep that
                        // same target, so a drag that starts on the list never switches to the
                        // scrollbar.
                        if ((dragState == -1 || dragState == 0) &&
                            WindowRegistry.fillRect(8, listX, listY, listW, listH)) {
                            dragState = 0;
                        } else if ((dragState == -1 || dragState == 1) &&
                                   WindowRegistry.fillRect(8, sbX, sbY, sbW, sbH)) {
                            dragState = 1;
                        }

                        if (dragState == 0) {
                            // On the first frame of a list drag, this records the start point and
                            // time and picks the visible item under the cursor as the tap
                            // candidate.
                            if (lastY == -1) {
                                lastY = cy; lastAnchor = cy; lastTime = now;
                                for (int i = 0; i < count; i++) {
                                    // ey is the item's top in content coordinates; the two bounds
                                    // skip items that lie fully outside the view.
                                    if (ey - offset < listH &&
                                        ey + sizes[idx][i] - offset > 0 &&
                                        ThreadUtil.rectRelation(cx, cy, 2, 2,
                                            listX, ey - offset + listY, listW, sizes[idx][i]) != 1) {
                                        lastAnchor = cy;
                                        selectedIndex = (short) i;
                                        counts[idx]   = (short) i;
                                    }
                                    ey += sizes[idx][i] + 3;
                                }
                            } else {
                                // Later frames scroll by the cursor's movement; for example,
                                // moving from y 200 to 180 adds 20. The offset is then clamped to
                                // 0 .. total - height, and forced to 0 when the content is shorter
                                // than the view.
                                data[idx][4] += lastY - cy;
                                lastY = cy;
                                if (data[idx][4] > data[idx][5] - data[idx][3])
                                    data[idx][4] = (short)(data[idx][5] - data[idx][3]);
                                if (data[idx][4] < 0 || data[idx][5] - data[idx][3] < 0)
                                    data[idx][4] = 0;
                            }
                        } else if (dragState == 1) {
                            if (lastY == -1) { lastY = cy; lastAnchor = cy; lastTime = now; }
                            else {
                                // A scrollbar drag maps the cursor's position on the track to an
                                // offset. With 300 pixels of scroll range, sbH 120, sbT 20 and the
                                // cursor 50 below sbY, the offset is 300 * 50 / 100 = 150.
                                int ratio = (data[idx][5] - data[idx][3]) * (cy - sbY) / (sbH - sbT);
                                data[idx][4] = (short) ratio;
                                if (data[idx][4] > data[idx][5] - data[idx][3])
                                    data[idx][4] = (short)(data[idx][5] - data[idx][3]);
                                if (data[idx][4] < 0 || data[idx][5] - data[idx][3] < 0)
                                    data[idx][4] = 0;
                            }
                        }

                        // A press held for 250 ms or longer, or moved more than 50 pixels from its
                        // start, no longer counts as a tap.
                        if (now - lastTime      >= 250) selectedIndex = -1;
                        if (MathUtil.abs(cy - lastAnchor) > 50) selectedIndex = -1;
                    } else {
                        // When a tap candidate is released (cx is -1), this calls markActionTime,
                        // resets the drag and returns the coded tap value.
                        if (selectedIndex != -1 && cx == -1) {
                            TipPanel.markActionTime();
                            selectedIndex = -1;
                            lastY = -1;
                            WindowRegistry.clearInput();
                            return -(counts[idx] + 100);
                        }
                        // Mode 1 tests: outside the screen, any drag ends. Inside the list, the
                        // item under the cursor is selected and scrolled into view. On the
                        // scrollbar, the offset jumps to the matching position.
                        if (!WindowRegistry.fillRect(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                            dragState = -1;
                            lastY     = -1;
                        } else if (WindowRegistry.fillRect(1, listX, listY, listW, listH)) {
                            lastY = -1;
                            for (int i = 0; i < count; i++) {
                                if (ey - offset < listH &&
                                    ey + sizes[idx][i] - offset > 0 &&
                                    WindowRegistry.fillRect(1, listX, ey - offset + listY, listW, sizes[idx][i])) {
                                    lastAnchor = cy;
                                    selectedIndex = (byte) i;
                                    counts[idx]   = (short) i;
                                    int py = getItemOffset(name, i);
                                    if (py - offset < 0)
                                        data[idx][4] = (short)(py - getItemOffset(name, 0));
                                    else if (py + sizes[idx][i] - offset > listH)
                                        data[idx][4] = (short)(py + sizes[idx][i] - listH);
                                }
                                ey += sizes[idx][i] + 3;
                            }
                        } else if (WindowRegistry.fillRect(1, sbX, sbY, sbW, sbH)) {
                            lastY = -1;
                            int ratio = (data[idx][5] - data[idx][3]) * (cy - sbY) / (sbH - sbT);
                            data[idx][4] = (short) ratio;
                            if (data[idx][4] > data[idx][5] - data[idx][3])
                                data[idx][4] = (short)(data[idx][5] - data[idx][3]);
                            if (data[idx][4] < 0 || data[idx][5] - data[idx][3] < 0)
                                data[idx][4] = 0;
                        }
                    }
                }
            }
        }

        // On confirm, input is cleared and the selection is returned plus 10000, for example 10002
        // for item 2.
        if (confirm == 2) {
            WindowRegistry.clearInput();
            return counts[idx] + 10000;
        }
        // While the pointer is held over the list, TipPanel's action time is cleared on every
        // call.
        if (WindowRegistry.fillRect(8, listX, listY, listW, listH)) TipPanel.clearActionTime();
        return counts[idx];
    }

    public static int checkTimeout(String name, long timeout, long elapsed) {
        // Advances an automatic scroll by one pixel per call once timeout ms have passed since
        // elapsed; an elapsed of 0 is replaced by the current time.
        boolean expired = false;
        if (elapsed == 0) elapsed = GameStateMachine.getElapsed();
        if (GameStateMachine.getElapsed() - elapsed >= timeout) expired = true;

        int idx = findList(name);
        if (idx < 0) return -1;
        int maxScroll = data[idx][5] - data[idx][3];
        // Returns 2 when the content fits in the view and 3 after wrapping from the end back to 0.
        // Otherwise, including before the timeout passes, it returns 0.
        if (expired) {
            if (maxScroll <= 0)                           return 2;
            if (data[idx][4] == maxScroll) { data[idx][4] = 0; return 3; }
            data[idx][4]++;
            if (data[idx][4] > maxScroll)  data[idx][4] = 0;
        }
        return 0;
    }

    /**
     * Draws a scrollbar only when the content is taller than the view, passing the scroll range
     * and the current offset; pageSize is passed through unchanged.
     */
    public static void drawList(String name, int x, int y, int pageSize) {
        int idx = findList(name);
        if (idx >= 0 && data[idx][3] < data[idx][5])
            TipPanel.drawScrollBar(x, y, pageSize, data[idx][5] - data[idx][3], data[idx][4], 0);
    }

    // --- Getters ---

    public static short[] getList(String name) {
        int idx = findList(name);
        return idx >= 0 ? data[idx] : null;
    }

    public static int getSelected(String name) {
        int idx = findList(name);
        return idx >= 0 ? counts[idx] : -1;
    }

    /**
     * Frees the slot so a later addList can reuse it; the selection resets to 0.
     */
    public static void removeList(String name) {
        int idx = findList(name);
        if (idx >= 0) {
            names[idx] = null;
            data[idx]  = null;
            sizes[idx] = null;
            stats[idx] = null;
            counts[idx] = 0;
        }
    }

    public static void clearAll() {
        if (names == null) return;
        for (int i = 0; i < names.length; i++) {
            names[i] = null;
            data[i]  = null;
            sizes[i] = null;
            stats[i] = null;
            counts[i] = 0;
        }
    }

    // --- Internal helpers ---

    public static int getItemOffset(String name, int itemIdx) {
        // An item's top is the sum of height plus 3 for every earlier slot, for example 56 for
        // item 2 of [20, 30]. The scan does not stop at empty slots, so indices past the last item
        // still return a value. It returns -1 only for a missing list, a list with no items ever
        // added, or an index outside 0..199.
        int idx = findList(name);
        if (idx < 0) return -1;
        short[] arr = sizes[idx];
        if (arr == null) return -1;
        int y = 0;
        for (int i = 0; i < arr.length; i++) {
            if (i == itemIdx) return y;
            y += arr[i] + 3;
        }
        return -1;
    }

    public static int getItemSize(String name, int itemIdx) {
        int idx = findList(name);
        if (idx < 0) return -1;
        short[] arr = sizes[idx];
        if (arr == null || itemIdx >= arr.length || itemIdx < 0) return -1;
        return arr[itemIdx];
    }

    public static int getItemCount(String name) {
        // Counts heights up to the first 0, which marks the end of the list.
        int idx = findList(name);
        if (idx < 0) return 0;
        int count = 0;
        if (sizes[idx] != null) {
            for (int i = 0; i < sizes[idx].length; i++) {
                if (sizes[idx][i] == 0) break;
                count++;
            }
        }
        return count;
    }

    /**
     * name must not be null, because equals is called on it.
     */
    private static int findList(String name) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && name.equals(names[i]))
                    return i;
            }
        }
        return -1;
    }
}
