package unnamed;

/**
 * The soft-key bar along the bottom of the battle screen: a left key, a right key and a middle key
 * (the dungeon reinforcement, which BattleController draws itself at the middle position). The UI
 * of mode 1 uses the button image 5710 as the key; mode 0 draws framed panels of type 14.
 */
final class SoftKeys {
    /** {leftX, y, width, height, rightX, middleX}; null until bounds computes it. */
    private static int[] keyBounds;

    /**
     * The key rectangles, computed from the screen size on the first call after a reset. Keys sit 2
     * pixels inside the bottom corners, the middle key is centred.
     */
    static int[] bounds() {
        if (keyBounds == null) {
            int screenWidth = ThreadUtil.getScreenWidth();
            int screenHeight = ThreadUtil.getScreenHeight();
            int width;
            int height;
            if (CopyerList.getMode() == 1) {
                width = GameScreen2.getTileX(5710, 0);
                height = GameScreen2.getTileY(5710, 0);
            } else {
                width = GameScreen.buttonWidth;
                height = TipPanel.getFrameHeight(14);
            }
            keyBounds = new int[] {2, screenHeight - height - 2, width, height, screenWidth - width - 2,
                    (screenWidth - width) / 2};
        }
        return keyBounds;
    }

    /**
     * Draws the left and the right key with the given labels (image ids); a label of -1 hides its
     * key. selected draws both keys in their pressed frame.
     */
    static void draw(int leftFrame, int rightFrame, boolean selected) {
        int[] keys = bounds();
        drawKey(keys[0], keys[1], keys[2], leftFrame, selected);
        drawKey(keys[4], keys[1], keys[2], rightFrame, selected);
    }

    private static void drawKey(int x, int y, int width, int frame, boolean selected) {
        if (frame < 0) {
            return;
        }
        if (CopyerList.getMode() == 1) {
            int frameWidth = GameScreen2.getTileX(5710, 0);
            int frameHeight = GameScreen2.getTileY(5710, 0);
            GameScreen2.drawImage(selected ? 5711 : 5710, x, y, 0);
            GameScreen2.drawImage(frame, x + (frameWidth - GameScreen2.getTileX(frame, 0)) / 2,
                    y + (frameHeight - GameScreen2.getTileY(frame, 0)) / 2, 0);
        } else {
            TipPanel.drawIconPanel(x, y, 14, width, frame, selected);
        }
    }

    /**
     * Drops the rectangles, so the next bounds call measures the key images again (they are
     * reloaded after the battle's layers are released).
     */
    static void reset() {
        keyBounds = null;
    }
}
