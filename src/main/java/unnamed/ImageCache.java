/*
 * Keeps up to ten named scroll panels in parallel static arrays, each panel an eight-slot short
 * array holding its screen rectangle, scroll offset and content size, found by a linear key
 * search. addEntry creates a panel and setSize fills in the content size. handleDrag (keys or
 * touch), updateTimer (timed stepping) and drawEntry (scroll bar) then read or move the offset at
 * index 5. All state is static and shared: drag positions are kept per slot, but the thumb-drag
 * flag is one value for every panel. clearAll drops the tables, and the next addEntry rebuilds
 * them with fresh drag slots.
 */
package unnamed;

public final class ImageCache {

    /**
     * Slot i of cacheKeys names the panel whose data is cacheData[i]; a null key marks a free
     * slot.
     */
    private static String[] cacheKeys;
    private static short[][] cacheData;
    // index: 0=screenX, 1=screenY, 2=width, 3=height, 5=scroll offset, 6=content width, 7=content height

    private static short[] dragStartTime;
    /**
     * dragStartTime and dragLastTime hold, per slot, the cursor Y from the previous frame of a
     * content drag and of a thumb drag; -1 means no drag, so the first frame of a drag only
     * records a position.
     */
    private static short[] dragLastTime;

    /**
     * Once a thumb drag starts, this widens the thumb test to the whole screen so the drag goes on
     * when the cursor leaves the thumb, until the offset reaches an end or neither test passes.
     */
    private static boolean touchActive;

    public static int addEntry(String key, short[] values) {
        // All four arrays are built lazily with ten slots, and the drag positions start at -1 so
        // no panel begins mid-drag.
        if (cacheKeys == null) {
            cacheKeys = new String[10];
            cacheData = new short[10][];
            dragStartTime = new short[10];
            dragLastTime = new short[10];
            for (int i = 0; i < 10; i++) {
                dragStartTime[i] = -1;
                dragLastTime[i] = -1;
            }
        }
        // An existing key returns 2 and leaves its stored values untouched.
        int existing = indexOf(key);
        if (existing >= 0) {
            return 2;
        }

        // values is copied into a new eight-element array, so indices not supplied stay 0; a
        // longer array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < cacheKeys.length; i++) {
            if (cacheKeys[i] == null) {
                cacheKeys[i] = key;
                cacheData[i] = new short[8];
                for (int j = 0; j < values.length; j++) {
                    cacheData[i][j] = values[j];
                }
                return 0;
            }
        }

        ThreadUtil.log("\u6dfb\u52a0\u4fe1\u606f\u9762\u677f\u7f13\u51b2\u533a\u6ea2\u51fa\uff01");
        // With all ten slots taken, the key and data tables are replaced by empty ones of the same
        // length, dropping every panel but keeping the drag arrays; the new entry then lands in
        // slot 0 and 0 is returned.
        cacheKeys = new String[cacheKeys.length];
        cacheData = new short[cacheData.length][];
        for (int i = 0; i < cacheKeys.length; i++) {
            if (cacheKeys[i] == null) {
                cacheKeys[i] = key;
                cacheData[i] = new short[8];
                for (int j = 0; j < values.length; j++) {
                    cacheData[i][j] = values[j];
                }
                ThreadUtil.log("\u5220\u9664\u7f13\u5b58\u5e76\u6dfb\u52a0\u4fe1\u606f\u9762\u677f\u7f13\u51b2\u533a\u6210\u529f\uff01");
                return 0;
            }
        }
        return 1;
    }

    public static void removeEntry(String key) {
        // Unknown keys are ignored; a freed slot can be reused by the next addEntry.
        int i = indexOf(key);
        if (i >= 0) {
            cacheKeys[i] = null;
            cacheData[i] = null;
        }
    }

    public static void clearAll() {
        // With the tables null, indexOf finds nothing, and the next addEntry rebuilds all four
        // arrays.
        cacheKeys = null;
        cacheData = null;
    }

    public static void setSize(String key, int width, int height) {
        // Content height minus panel height (index 3) becomes the scroll range for the other
        // methods; both values are narrowed to short.
        int i = indexOf(key);
        if (i >= 0) {
            cacheData[i][6] = (short) width;
            cacheData[i][7] = (short) height;
        }
    }

    /**
     * Drag/scroll handler.
     * Used for info panel scrolling.
     * mode: 1=key scroll (up/down), 2=touch scroll
     * Returns: -1=unknown key, 0=otherwise, 1=already at top, 2=cannot scroll further down
     */
    public static int handleDrag(String key, int mode) {
        // scrollSpeed is used below as the thumb's height and itemHeight as its width.
        int scrollSpeed = GameScreen2.getTileY(4460, 0);
        int itemHeight = GameScreen2.getTileX(4460, 0);

        int i = indexOf(key);
        if (i < 0) return -1;

        // Keys are tested before touch, and a handled key returns at once.
        if ((mode & 1) == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
            // Key up - scroll up
            if (cacheData[i][5] == 0) return 1;
            // Steps by 10 and clamps at 0, so offset 7 becomes 0.
            cacheData[i][5] = (short) (cacheData[i][5] - 10);
            if (cacheData[i][5] < 0) cacheData[i][5] = 0;
            return 0;
        }

        // The range is content height minus panel height, and content that fits returns 2 at once.
        // Example: content 100, panel 60 gives range 40; offset 35 steps to 45 and is clamped to
        // 40.
        if ((mode & 1) == 1 && (WindowRegistry.isKeyPressed(2) || WindowRegistry.isKeyHeld(2))) {
            // Key down - scroll down
            int totalPages = cacheData[i][7] - cacheData[i][3];
            if (totalPages <= 0) return 2;
            if (cacheData[i][5] == totalPages) return 2;
            cacheData[i][5] = (short) (cacheData[i][5] + 10);
            if (cacheData[i][5] > totalPages) cacheData[i][5] = (short) totalPages;
            return 0;
        }

        if ((mode & 2) == 2) {
            // The thumb's top is panel Y plus the offset scaled from the range onto a track of
            // panel height less thumb height. Example: Y 50, height 60, thumb 20, range 40, offset
            // 20 gives track 40 and top 50 + 40*20/40 = 70.
            short pos = cacheData[i][5];
            int totalPages = cacheData[i][7] - cacheData[i][3];
            int panelHeight = cacheData[i][3] - scrollSpeed;
            int scrollPos = cacheData[i][1];
            if (totalPages > 0) {
                scrollPos += (panelHeight * pos) / totalPages;
            }

            // The thumb hit box sits against the panel's right edge with a 5-unit margin on each
            // side; the panelHeight > 0 test also guards the division below.
            if (panelHeight > 0 && (WindowRegistry.fillRect(8,
                    cacheData[i][0] + cacheData[i][2] - itemHeight - 5,
                    scrollPos - 5,
                    itemHeight + 10,
                    scrollSpeed + 10)
                || (touchActive && WindowRegistry.fillRect(8, 5, 5,
                        GameScreen.screenWidth, GameScreen.screenHeight)))) {

                int touchY = WindowRegistry.getCursorY();
                touchActive = true;
                // A thumb drag applies the inverse of the thumb placement: with range 40, a
                // 10-unit cursor move scrolls 10 on a 40-long track but 5 on an 80-long track.
                // Hitting either end clears touchActive.
                if (dragLastTime[i] != -1) {
                    int delta = touchY - dragLastTime[i];
                    int scrollAmount = (delta * totalPages) / panelHeight;

                    cacheData[i][5] = (short) (cacheData[i][5] + scrollAmount);
                    if (cacheData[i][5] > totalPages) {
                        cacheData[i][5] = (short) totalPages;
                        touchActive = false;
                        dragLastTime[i] = -1;
                    }
                    if (cacheData[i][5] < 0) {
                        cacheData[i][5] = 0;
                        touchActive = false;
                        dragLastTime[i] = -1;
                    }
                }
                dragLastTime[i] = (short) touchY;

            } else if (!touchActive && WindowRegistry.fillRect(8,
                    cacheData[i][0], cacheData[i][1],
                    cacheData[i][2], cacheData[i][3])) {

                // A content drag applies only while no thumb drag is active, and the offset moves
                // by previous Y minus current Y, so moving the cursor up 10 scrolls 10 further
                // down.
                int touchY = WindowRegistry.getCursorY();
                if (dragStartTime[i] != -1) {
                    cacheData[i][5] = (short) (cacheData[i][5] + dragStartTime[i] - touchY);
                    // When the content fits, the maximum is negative and the second clamp wins:
                    // max -20 first sets -20, then 0.
                    int maxScroll = cacheData[i][7] - cacheData[i][3];
                    if (cacheData[i][5] > maxScroll) cacheData[i][5] = (short) maxScroll;
                    if (cacheData[i][5] < 0) cacheData[i][5] = 0;
                }
                dragStartTime[i] = (short) touchY;
            } else {
                // Neither area was hit, so both kinds of drag end and the next hit starts fresh.
                dragStartTime[i] = -1;
                touchActive = false;
                dragLastTime[i] = -1;
            }
        }
        return 0;
    }

    /**
     * Timer-based auto-scroll: advances the scroll offset once the duration has elapsed.
     */
    public static int updateTimer(String key, long duration, long startTime) {
        // A startTime of 0 means now, so the elapsed difference then starts from about zero.
        int elapsed = 0;
        if (startTime == 0L) {
            startTime = GameStateMachine.getElapsed();
        }
        if (GameStateMachine.getElapsed() - startTime >= duration) {
            elapsed = 1;
        }

        int i = indexOf(key);
        if (i < 0) return -1;

        // Returns -1 for an unknown key, 0 before the duration, 2 once elapsed if the content
        // fits, and 3 after a step or wrap.
        int totalPages = cacheData[i][7] - cacheData[i][3];
        if (elapsed != 0) {
            if (totalPages > 0) {
                // The offset climbs by 1 per call up to the full content height, not just the
                // range: with panel 60 and content 100 it reaches 100, and the next call sets it
                // to 0.
                if (cacheData[i][5] - cacheData[i][3] == totalPages) {
                    cacheData[i][5] = 0;
                    return 3;
                }
                cacheData[i][5]++;
                // An offset already past the content height is sent back to 0.
                if (cacheData[i][5] - cacheData[i][3] > totalPages) {
                    cacheData[i][5] = 0;
                }
                return 3;
            }
            return 2;
        }
        return 0;
    }

    public static void drawEntry(String key, int x, int y, int arg) {
        // The bar is drawn only when content is taller than the panel, and it is given the range
        // and the offset.
        int i = indexOf(key);
        if (i >= 0 && cacheData[i][3] < cacheData[i][7]) {
            TipPanel.drawScrollBar(x, y, arg, cacheData[i][7] - cacheData[i][3], cacheData[i][5], 1);
        }
    }

    public static short[] getEntry(String key) {
        // Returns the stored array itself, so a caller's writes change the panel; an unknown key
        // gets a new all-zero array that is not stored.
        int i = indexOf(key);
        if (i >= 0) return cacheData[i];
        return new short[]{0, 0, 0, 0, 0, 0, 0, 0};
    }

    private static int indexOf(String key) {
        // Free slots are skipped, and the search returns -1 before the table exists; key.equals is
        // called, so key must be non-null once any slot is used.
        if (cacheKeys != null) {
            for (int i = 0; i < cacheKeys.length; i++) {
                if (cacheKeys[i] != null && key.equals(cacheKeys[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
