/*
 * Builds and paints two list screens that share one set of static fields: a tabbed treasure list
 * filled from RecordDatabase, and an equipment list filled from GameDataStore. open() rebuilds the
 * treasure tab strip, the command buttons, the menu group and the list area, then restores or sets
 * the selected tab. drawList() rebuilds the rows when RecordDatabase reports its dirty flag, then
 * paints only the visible rows inside a clip. layoutEquipment() must run before drawEquipment(),
 * because it fills the rects and list rows the painter reads, and it needs entryCounts,
 * headerBounds and contentRect already set. handleEquipAction() acts on equipTab, the focused
 * equipment control, and opens a sub-panel, a detail text or a confirm prompt.
 */
package unnamed;

/**
 * Treasure list and equipment list panels.
 */
public final class CityInfoPanel {
    private static int panelX;
    private static int expandCount;
    private static int equipListHeight;
    /**
     * Scales 5 by screenWidth/240 with integer math; for example a width of 480 gives 5*480/240 =
     * 10.
     */
    private static int margin = 5 * CityInfoPanel.screenWidth / 240;
    /**
     * With margin 10 this is 60; open() uses it as the width of each bottom button slot.
     */
    private static int buttonHeight = 40 + 2 * CityInfoPanel.margin;
    private static int frameHeight = TipPanel.getFrameHeight(8);
    private static int lineHeight = UiDraw.getFontHeight();
    static boolean shown = false;
    static int panelState;
    private static short[] headerBounds;
    private static short[] contentRect;
    /**
     * Read as x, y, width, height: index 0 is the left edge, 1 the top, 2 the width and 3 the
     * height of the equipment area.
     */
    private static short[] entryCounts;
    private static int overlayState;
    private static int tickCounter = 0;
    private static int slotIndex;
    private static byte pageMode;
    private static int[] slotIds;
    private static int[] slotCounts;
    static String message = "";
    private static boolean active;
    private static int pendingCount = 0;
    private static short[] buttonRects;
    static byte confirmType;
    private static boolean discardPending = false;
    private static short[] buttonBounds;
    private static byte categoryIndex;
    private static byte focusState2;
    /**
     * Record ids of the current category, indexed by row; drawList pairs row i with count i from
     * the matching RecordDatabase count array.
     */
    private static short[] treasureList;
    private static int lookWidth;
    private static int lookHeight;
    public static boolean dirty3;
    /**
     * One icon pair per treasure tab; open() indexes this by tab position, so it needs at least as
     * many rows as there are tab labels (six).
     */
    private static short[][] equipIcons3 = new short[][]{{2159, 2153}, {2160, 2154}, {2161, 2155}, {2162, 2156}, {2229, 2228}, {2239, 2238}};
    private static short[] equipRectA;
    private static short[] equipRectB;
    private static byte equipTab;
    private static String equipmentKey = "equiment";
    private static short[] equipRectC;
    /**
     * Indexes stored ids first, then active ids offset by the stored length, the same mapping the
     * equipment rows use.
     */
    private static int selectedEquipIndex;
    private static byte equipKind;
    private static int equipIndex2;
    static byte subPanel;
    private static boolean detailShown = false;
    private static int returnMode;
    private static String equipLabelListKey = "equiementLabeList";
    /**
     * Selection that layoutEquipment restores, clamped to the last row.
     */
    private static int equipHover;

    /**
     * Must run before the first drawList, because it creates the tab, the menu and the list that
     * drawList reads by the key "treasureList".
     */
    public static void open() {
        String listKey = "treasureList";
        String[] buttons = new String[]{"up", "page", "down", "return", "refresh"};
        // This tile height pushes the list area down below the tab strip; buttonBounds is x+5,
        // contentY+height+5, width-15 and footerY-height-10.
        int height = GameScreen2.getTileY(1876, 0);
        buttonBounds = new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + height + 5), (short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - height - 10)};

        String[] tabLabels1 = new String[]{
            LocaleStrings.localize(1395, "di_\u5168\u90e8", null),
            LocaleStrings.localize(1651, "di_\u5b9d\u7269", null),
            LocaleStrings.localize(1650, "di_\u52a0\u901f", null),
            LocaleStrings.localize(1649, "di_\u751f\u4ea7", null),
            LocaleStrings.localize(660, "di_\u5b9d\u7bb1", null),
            LocaleStrings.localize(1809, "di_\u6807\u9898\u4efb\u52a1", null),};
        // Read before the tab is removed so that reopening keeps the tab the user had; -1 means
        // none and is handled at the end.
        int selectedIndex1 = TabStrip.getSelectedIndex("treasureList");
        TabStrip.removeTab(listKey);
        ListManager.removeList(listKey);
        TabStrip.addTab(listKey, new short[]{(short) TipPanel.panelX, (short) TipPanel.contentY, (short) TipPanel.panelWidth, (short) TipPanel.footerY});
        // The labels only set how many tabs are added; each tab shows an icon pair from
        // equipIcons3 and no text.
        for (int i = 0; i < tabLabels1.length; i++) {
            TabStrip.addTabItem(listKey, equipIcons3[i], null);
        }
        // Clears every queued command first, so only refresh and return stay registered.
        CommandQueue.clearAll();
        MenuManager.removeMenu(listKey, false);
        CommandQueue.addPositionedCommand(buttons[4], 8, 2574, 2574, "\u5237\u65b0", buttonHeight);
        CommandQueue.addPositionedCommand(buttons[3], 8, 2547, 2547, "", buttonHeight);

        // Button items are placed only when addGroup returns 0.
        if (MenuManager.addGroup(listKey) == 0) {
            int x0 = TipPanel.panelX + 5;
            int y0 = TipPanel.contentY + TipPanel.footerY - 5 - frameHeight;
            // Spreads four button slots across the panel width minus 10, with three equal gaps;
            // for a width of 300 and buttonHeight 60 the gap is (300-10-240)/3 = 16, so return
            // lands at x0 + 3*(60+16) = x0 + 228.
            int w0 = (TipPanel.panelWidth - 10 - 4 * buttonHeight) / (4 - 1);
            MenuManager.addItemAt(listKey, buttons[4], x0 + 5, y0);
            MenuManager.addItemAt(listKey, buttons[3], x0 + (buttonHeight + w0) * 3, y0);
        }

        // The height is cut by 15 plus one frame to leave room for the button row; drawList builds
        // the same rect, so both must change together.
        ListManager.addList(listKey, new short[]{buttonBounds[0], buttonBounds[1], buttonBounds[2], (short) (buttonBounds[3] - 5 - 10 - frameHeight)});
        categoryIndex = -1;
        // Focus value 0 is the list and 1 is the menu (see drawList); a pending discard keeps
        // whatever focus was current.
        if (!discardPending) {
            focusState2 = 0;
        }
        // With no earlier selection the first tab is chosen.
        if (selectedIndex1 == -1) {
            TabStrip.setSelectedIndex("treasureList", 0);
        } else {
            TabStrip.setSelectedIndex("treasureList", selectedIndex1);
        }
    }

    /**
     * Category 0 loads all records, category 5 loads type 5, and any other category c loads type
     * c-1, so tab 1 maps to type 0 and tab 4 to type 3; every row is 60 high.
     */
    private static void refreshTreasureList() {
        ListManager.removeItems("treasureList");
        treasureList = null;
        if (categoryIndex == 5) {
            treasureList = RecordDatabase.getRecordIdsByType(5);
            if (treasureList != null) {
                // Adds one 60-high row per record; the loop variable itself is not used.
                for (int i = 0; i < RecordDatabase.getRecordIdsByType(5).length; i++) {
                    ListManager.setItemSize("treasureList", 60);
                }
            }
        } else if (categoryIndex == 0) {
            treasureList = RecordDatabase.getRecordIds();
            if (treasureList != null) {
                for (int i = 0; i < treasureList.length; i++) {
                    ListManager.setItemSize("treasureList", 60);
                }
            }
        } else {
            treasureList = RecordDatabase.getRecordIdsByType(categoryIndex - 1);
            if (treasureList != null) {
                for (int i = 0; i < RecordDatabase.getRecordIdsByType(categoryIndex - 1).length; i++) {
                    ListManager.setItemSize("treasureList", 60);
                }
            }
        }
        // A pending discard skips the reset to row 0 and clears the flag, so it applies to one
        // rebuild only.
        if (!discardPending) {
            ListManager.selectItem("treasureList", 0);
        } else {
            discardPending = false;
        }
        // Clamps lookWidth to the last row; with 3 records and lookWidth 7, row 2 is selected.
        if (categoryIndex == 0) {
            if (lookWidth > treasureList.length - 1) {
                ListManager.selectItem("treasureList", treasureList.length - 1);
            } else {
                ListManager.selectItem("treasureList", lookWidth);
            }
        } else {
            if (lookWidth > RecordDatabase.getRecordIdsByType(categoryIndex - 1).length - 1) {
                ListManager.selectItem("treasureList", RecordDatabase.getRecordIdsByType(categoryIndex - 1).length - 1);
            } else {
                ListManager.selectItem("treasureList", lookWidth);
            }
        }
        // A nonzero lookHeight moves focus back to the list.
        if (lookHeight != 0) {
            focusState2 = 0;
        }
    }

    /**
     * Paints the panel frame, the tabs, the menu and then either an empty message or the visible
     * rows.
     */
    private static void drawList() {
        // When the dirty flag is consumed, lookHeight is cleared before the rebuild, so the
        // rebuild does not reset focus.
        if (RecordDatabase.consumeDirtyFlag()) {
            lookHeight = 0;
            refreshTreasureList();
        }

        String list1Key = "treasureList";
        TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2648, false);
        TabStrip.paintTab(list1Key);
        MenuManager.renderMenu(list1Key, focusState2 == 1, false);
        int offsetX = 0, offsetY = 0, itemCount1 = 0;
        short items = 0;

        // Same rect as the list registered in open(), with the button row space taken off.
        short[] rect4 = new short[]{buttonBounds[0], buttonBounds[1], buttonBounds[2], (short) (buttonBounds[3] - 5 - 10 - frameHeight)};
        int x12 = rect4[0] + offsetX;
        int y10 = rect4[1] + offsetY;
        int w12 = rect4[2];
        int h12 = rect4[3];
        // On an empty list the method returns before the clip is changed, so no restore is needed.
        if (ListManager.getItemCount(list1Key) <= 0) {
            TipPanel.drawWindow(5, x12, y10, w12, h12);
            // The network-request text shows whenever active or dirty3 is set; otherwise the
            // empty-list text shows.
            String msgText = !active && !dirty3
                    ? LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null)
                    : LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null);
            TipPanel.drawOutlinedText(msgText, x12 + 5, y10 + 10, 8321219, 0, 0);
            return;
        }
        GameScreen.drawFooter();

        ListManager.drawList(list1Key, x12 + w12, y10, h12);
        // Row height is the list's total height (slot 5) divided by the row count, minus 3; five
        // rows over 300 give 57. Slot 4 is the scroll offset.
        int rowHeight = ListManager.getList(list1Key)[5] / ListManager.getItemCount(list1Key) - 3;
        short scrollPos = ListManager.getList(list1Key)[4];
        // The saved clip is restored after the loop; these two calls must stay paired.
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x12, y10 - 3, w12, h12);

        for (int i = 0; i < ListManager.getItemCount(list1Key); i++) {
            int rowTop = ListManager.getItemOffset(list1Key, i);
            // skip rows scrolled out of the visible area
            if (rowTop + rowHeight - scrollPos <= 0) {
                continue;
            }
            // Skips rows whose top lies below the visible bottom.
            if (rowTop - scrollPos > h12) {
                continue;
            }
            // A row is highlighted only while focus is on the list (0), not on the menu.
            boolean selected = ListManager.getSelected(list1Key) == i && focusState2 == 0;
            TipPanel.drawWindow(5, x12, y10 + rowTop - scrollPos, w12 - 5, rowHeight);
            int iconW = 0, iconH = 0;
            short iconid = TipPanel.pickFrame(ItemDatabase.getItemValue(treasureList[i]), 0);
            iconW = GameScreen2.getTileX(iconid, 0);
            iconH = GameScreen2.getTileY(iconid, 0);
            // A missing icon (-1) still reserves 48x48, so the text keeps its place.
            if (iconid == -1) {
                iconW = 48;
                iconH = 48;
            }
            GameScreen2.drawImage(iconid, x12 + 5, y10 + rowTop - scrollPos + (rowHeight - iconH) / 2, 0);
            String itemName = ItemDatabase.getItemName(treasureList[i]);
            // The name line aligns with the icon top; the count line below is placed at icon
            // bottom minus one line height.
            UiDraw.drawText(itemName, x12 + 10 + iconW,
                    y10 + rowTop - scrollPos + (rowHeight - iconH) / 2, 0, 0xE7FF6A);

            // The count array must come from the same category as treasureList so that index i
            // matches the same record.
            if (categoryIndex == 0) {
                UiDraw.drawText(LocaleStrings.localize(1808, "di_\u6807\u9898\u4e2a\u6570", null) + RecordDatabase.getRecordCounts()[i],
                        x12 + 10 + iconW, y10 + rowTop - scrollPos - lineHeight + iconH, 0, 0xE7FF6A);
            } else if (categoryIndex == 5) {
                UiDraw.drawText(LocaleStrings.localize(1808, "di_\u6807\u9898\u4e2a\u6570", null) + RecordDatabase.getRecordCountsByType(5)[i],
                        x12 + 10 + iconW, y10 + rowTop - scrollPos - lineHeight + iconH, 0, 0xE7FF6A);
            } else {
                UiDraw.drawText(LocaleStrings.localize(1808, "di_\u6807\u9898\u4e2a\u6570", null) + RecordDatabase.getRecordCountsByType(categoryIndex - 1)[i],
                        x12 + 10 + iconW, y10 + rowTop - scrollPos - lineHeight + iconH, 0, 0xE7FF6A);
            }
            if (selected) {
                // The selection frame is drawn after the row, 2 px wider on each side and 3 px
                // taller at top and bottom.
                TipPanel.drawWindow(3, x12 - 2, y10 + rowTop - 3 - scrollPos, w12 - 5 + 4, rowHeight + 6);
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Stores the kind and index that handleEquipAction checks for equipTab 4; kind 2 with index 0
     * preselects an equipment label tab.
     */
    private static void setPendingAction(byte type2, int idx2) {
        equipKind = type2;
        equipIndex2 = idx2;
    }

    /**
     * Rebuilds all equipment rects and the list rows from entryCounts, headerBounds and
     * contentRect, and puts focus on the list.
     */
    private static void layoutEquipment() {
        panelX = entryCounts[2];
        int height3 = GameScreen2.getTileY(2005, 0);

        int itemHeight = TipPanel.getFrameHeight(8);
        // The value box holds two tile rows plus 12 px; for tiles 30 high it is 72.
        expandCount = height3 * 2 + 12;
        // The list gets what is left after the title line, one framed button and the value box.
        equipListHeight = entryCounts[3] - lineHeight - itemHeight - expandCount;
        // width3 is the right edge of the area; buttons are aligned to it.
        int width3 = entryCounts[0] + entryCounts[2];
        int width4 = 40 + 2 * margin;
        int height4 = 60 + 2 * margin;
        int y1 = entryCounts[1] + lineHeight;
        {
            // Right-aligned 5 px in from the edge and centred vertically in the value box: y1 +
            // (expandCount - itemHeight)/2.
            equipRectA = new short[]{(short) (width3 - width4 - 5), (short) (y1 + (expandCount - itemHeight) / 2),
                (short) width4, (short) TipPanel.getFrameHeight(8)};
        }

        // y2 starts one pixel below the value box.
        int y2 = y1 + (expandCount + 1);
        {
            equipRectB = new short[]{(short) (width3 - height4), (short) y2,
                (short) height4, (short) TipPanel.getFrameHeight(8)};
        }

        // This button sits 10 px below the top of headerBounds; equipRectC sits 3 px below the
        // bottom of contentRect and 3 px left of the area.
        buttonRects = new short[]{(short) (width3 - width4 - 5),
            (short) (headerBounds[1] + 10), (short) width4, (short) TipPanel.getFrameHeight(8)};
        equipRectC = new short[]{(short) (entryCounts[0] - 3),
            (short) (contentRect[1] + contentRect[3] + 3), (short) width4, (short) TipPanel.getFrameHeight(8)};

        // Removing the old list first stops rows from adding up when layout runs again.
        ListManager.removeList(equipmentKey);
        int width = entryCounts[0];
        int height = y2 + itemHeight + 1;
        short[] listRect = new short[]{(short) width, (short) height,
            (short) (entryCounts[2] - 15), (short) equipListHeight};
        int itemHeight2;

        // Row height is at least 60, else three lines plus 4; lineHeight 18 gives 54, so 60 is
        // used, and lineHeight 22 gives 66+4 = 70.
        if ((itemHeight2 = 3 * lineHeight) < 60) {
            itemHeight2 = 60;
        } else {
            itemHeight2 = 3 * lineHeight;
            itemHeight2 = itemHeight2 + 4;
        }
        ListManager.addList(equipmentKey, listRect);
        int count1 = GameDataStore.getActiveIds().length;

        // The row count is the catalog size plus the number of active ids.
        int equipCount2 = GameDataStore.getCatalogSize() + count1;
        for (int i = 0; i < equipCount2; i++) {
            ListManager.setItemSize(equipmentKey, itemHeight2);
        }
        // Focus value 2 is the list; 0, 1, 3 and 4 are the four buttons drawn at the end of
        // drawEquipment.
        equipTab = 2;

        if (equipHover > equipCount2 - 1) {
            ListManager.selectItem(equipmentKey, equipCount2 - 1);
        } else {
            ListManager.selectItem(equipmentKey, equipHover);
        }
    }

    /**
     * Paints the header, two value rows, the capacity counter, the list rows and four buttons, all
     * from rects set by layoutEquipment.
     */
    private static void drawEquipment() {
        short y = entryCounts[1];
        short x = entryCounts[0];
        int iconWidth = GameScreen2.getTileX(2005, 0);
        int iconHeight = GameScreen2.getTileY(2005, 0);
        int digitHeight = TipPanel.getDigitHeight(5);
        GameScreen2.drawImage(2479, x, y, 0);
        int boxY = y + lineHeight;
        TipPanel.drawWindow(5, x, boxY, panelX, expandCount);
        // two value rows spread evenly inside the box
        int gap = (expandCount - iconHeight * 2) / 3;
        int rowY = boxY + gap;
        GameScreen2.drawImage(2006, x + 5, boxY + gap, 0);
        // The numbers are centred vertically on their icon row: (iconHeight - digitHeight)/2.
        TipPanel.drawNumber(5, (int) PlayerInfo.getGold(), -1, x + iconWidth + 10, rowY + (iconHeight - digitHeight) / 2, true);
        int rowY2 = rowY + (iconHeight + gap);
        GameScreen2.drawImage(2005, x + 5, rowY2, 0);
        TipPanel.drawNumber(6, (int) PlayerInfo.getBonusPoints(), -1, x + iconWidth + 10, rowY2 + (iconHeight - digitHeight) / 2, true);
        int boxBottom;
        // Centres the title tile in the band of one frame height below the box: (2*boxBottom +
        // frameHeight - iconHeight)/2.
        int titleY = ((boxBottom = boxY + expandCount) + boxBottom + frameHeight - iconHeight) / 2;
        GameScreen2.drawImage(2480, x, titleY, 0);
        short listY = ListManager.getList(equipmentKey)[1];
        short listW = ListManager.getList(equipmentKey)[2];
        short listH = ListManager.getList(equipmentKey)[3];
        int digitUnit = TipPanel.getDigitUnit(5);
        int digitX = x + 5 + GameScreen2.getTileX(2478, 0);
        int digitY = (titleY + titleY + GameScreen2.getTileY(2478, 0) - TipPanel.getDigitHeight(5)) / 2;
        // The counter is glyph 14, the tens digit, the units digit and glyph 15, each placed one
        // digitUnit apart.
        TipPanel.drawDigit(14, 5, digitX, digitY);
        TipPanel.drawNumber(5, GameDataStore.getCatalogSize() / 10, -1, digitX + digitUnit, digitY, true);
        TipPanel.drawNumber(5, GameDataStore.getCatalogSize() % 10, -1, digitX + 2 * digitUnit, digitY, true);
        TipPanel.drawDigit(15, 5, digitX + 3 * digitUnit, digitY);
        if (ListManager.getItemCount(equipmentKey) <= 0) {
            TipPanel.drawWindow(5, x, listY, entryCounts[2], listH);
            // Unlike drawList, this message depends only on active.
            TipPanel.drawOutlinedText(active ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null)
                    : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, listY + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList(equipmentKey, x + 5 + listW, listY, listH);
            int rowHeight = ListManager.getList(equipmentKey)[5] / ListManager.getItemCount(equipmentKey) - 3;
            short scrollPos = ListManager.getList(equipmentKey)[4];
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(x, listY - 3, listW, listH);
            for (int i = 0; i < ListManager.getItemCount(equipmentKey); i++) {
                int rowTop;
                // Draws only rows that are at least partly inside the visible height, as drawList
                // does.
                if ((rowTop = ListManager.getItemOffset(equipmentKey, i)) + rowHeight - scrollPos > 0 && rowTop - scrollPos <= listH) {
                    // Highlighted only when the list has focus and overlayState is 0.
                    boolean selected = ListManager.getSelected(equipmentKey) == i && equipTab == 2 && overlayState == 0;
                    TipPanel.drawWindow(5, x, listY + rowTop - scrollPos, listW, rowHeight);
                    // Rows below the stored-id count show stored ids; later rows show active ids
                    // offset by that count.
                    if (i < GameDataStore.getStoredIds().length) {
                        int index = i;
                        short iconId = 0;
                        // Types 0 to 3 get a default icon; an item icon replaces it whenever
                        // hasImage confirms it.
                        if (GameDataStore.getEquipType(GameDataStore.getStoredIds()[index]) == 0) {
                            iconId = 2122;
                        } else if (GameDataStore.getEquipType(GameDataStore.getStoredIds()[index]) == 1) {
                            iconId = 2121;
                        } else if (GameDataStore.getEquipType(GameDataStore.getStoredIds()[index]) == 2) {
                            iconId = 2124;
                        } else if (GameDataStore.getEquipType(GameDataStore.getStoredIds()[index]) == 3) {
                            iconId = 2125;
                        }
                        short customIcon;
                        if (GameScreen2.hasLayer(customIcon = TipPanel.pickFrame(GameDataStore.getIconId(GameDataStore.getStoredIds()[index]), 0))) {
                            iconId = customIcon;
                        }
                        int iconW = GameScreen2.getTileX(iconId, 0);
                        int iconH = GameScreen2.getTileY(iconId, 0);
                        if (iconId == -1) {
                            iconW = 48;
                            iconH = 48;
                        }
                        GameScreen2.drawImage(iconId, x + 5, listY + rowTop - scrollPos + (rowHeight - iconH) / 2, 0);
                        long equipId = GameDataStore.getStoredIds()[index];
                        // Starts with one star and adds one per getStars, so 2 stars give three
                        // characters.
                        String stars = "\u2605";
                        for (int k = 0; k < GameDataStore.getStars(equipId); k++) {
                            stars = stars + "\u2605";
                        }
                        String name = GameDataStore.getName(equipId);
                        if (GameDataStore.getEnhanceLevel(equipId) > 0) {
                            name = name + "+" + GameDataStore.getEnhanceLevel(equipId);
                        }
                        int quality;
                        // Quality is clamped to 0..qualityLevels.length-1, and the colour is then
                        // picked with quality % 4, so it always falls inside the four colours.
                        if ((quality = GameDataStore.getStars(equipId)) < 0) {
                            quality = 0;
                        }
                        if (quality >= GameDataStore.qualityLevels.length) {
                            quality = GameDataStore.qualityLevels.length - 1;
                        }
                        int[] colors = {14013395, 2342629, 2420745, 16776960};
                        UiDraw.drawText(name + "(" + GameDataStore.getLevel(equipId)
                                + LocaleStrings.localize(1586, "di_\u7ea7", null) + ")", x + 10 + iconW,
                                listY + rowTop - scrollPos + (rowHeight - 2 * lineHeight) / 2, 0, colors[quality % 4]);
                        UiDraw.drawText(LocaleStrings.localize(1813, "di_\u6807\u9898\u54c1\u8d28", null) + ":"
                                + stars + "(" + GameDataStore.getQualityName(equipId) + ")", x + 10 + iconW,
                                listY + rowTop - scrollPos + lineHeight + (rowHeight - 2 * lineHeight) / 2, 0, colors[quality % 4]);
                    } else {
                        // Active rows have a third line for the owner, so the text block is
                        // centred on three lines instead of two.
                        int index = i - GameDataStore.getStoredIds().length;
                        short iconId = 0;
                        if (GameDataStore.getEquipType(GameDataStore.getActiveIds()[index]) == 0) {
                            iconId = 2122;
                        } else if (GameDataStore.getEquipType(GameDataStore.getActiveIds()[index]) == 1) {
                            iconId = 2121;
                        } else if (GameDataStore.getEquipType(GameDataStore.getActiveIds()[index]) == 2) {
                            iconId = 2124;
                        } else if (GameDataStore.getEquipType(GameDataStore.getActiveIds()[index]) == 3) {
                            iconId = 2125;
                        }
                        short customIcon;
                        if (GameScreen2.hasLayer(customIcon = TipPanel.pickFrame(GameDataStore.getIconId(GameDataStore.getActiveIds()[index]), 0))) {
                            iconId = customIcon;
                        }
                        int iconW = GameScreen2.getTileX(iconId, 0);
                        int iconH = GameScreen2.getTileY(iconId, 0);
                        if (iconId == -1) {
                            iconW = 48;
                            iconH = 48;
                        }
                        GameScreen2.drawImage(iconId, x + 5, listY + rowTop - scrollPos + (rowHeight - iconH) / 2, 0);
                        long equipId = GameDataStore.getActiveIds()[index];
                        String stars = "\u2605";
                        for (int k = 0; k < GameDataStore.getStars(equipId); k++) {
                            stars = stars + "\u2605";
                        }
                        String name = GameDataStore.getName(equipId);
                        if (GameDataStore.getEnhanceLevel(equipId) > 0) {
                            name = name + "+" + GameDataStore.getEnhanceLevel(equipId);
                        }
                        int quality = GameDataStore.getStars(equipId);
                        int ownerId = RecordStore2.indexOf(0, GameDataStore.getOwnerId(equipId));
                        if (quality < 0) {
                            quality = 0;
                        }
                        if (quality >= GameDataStore.qualityLevels.length) {
                            quality = GameDataStore.qualityLevels.length - 1;
                        }
                        int[] colors = {14013395, 2342629, 2420745, 16776960};
                        UiDraw.drawText(name + "(" + GameDataStore.getLevel(equipId)
                                + LocaleStrings.localize(1586, "di_\u7ea7", null) + ")", x + 10 + iconW,
                                listY + rowTop - scrollPos + (rowHeight - 3 * lineHeight) / 2, 0, colors[quality % 4]);
                        UiDraw.drawText(LocaleStrings.localize(1813, "di_\u6807\u9898\u54c1\u8d28", null) + ":"
                                + stars + "(" + GameDataStore.getQualityName(equipId) + ")", x + 10 + iconW,
                                listY + rowTop - scrollPos + lineHeight + (rowHeight - 3 * lineHeight) / 2, 0, colors[quality % 4]);
                        UiDraw.drawText(LocaleStrings.localize(1814, "di_\u6807\u9898\u88c5\u5907\u5c06\u9886", null)
                                + RecordStore2.indexOf(0, ownerId), x + 10 + iconW, listY + rowTop - scrollPos + 2 * lineHeight + (rowHeight - 3 * lineHeight) / 2,
                                0, colors[quality % 4]);
                    }
                    if (selected) {
                        TipPanel.drawWindow(3, x - 2, listY + rowTop - 3 - scrollPos, listW + 4, rowHeight + 6);
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // Each button is highlighted when equipTab matches it and overlayState is 0.
        TipPanel.drawIconPanel(equipRectA[0], equipRectA[1], 8, equipRectA[2], 2557, equipTab == 0 && overlayState == 0);
        TipPanel.drawIconPanel(equipRectB[0], equipRectB[1], 8, equipRectB[2], 2648, equipTab == 1 && overlayState == 0);
        TipPanel.drawIconPanel(buttonRects[0], buttonRects[1], 8, buttonRects[2], 2887, equipTab == 3 && overlayState == 0);
        TipPanel.drawIconPanel(equipRectC[0], equipRectC[1], 8, equipRectC[2], 2655, equipTab == 4 && overlayState == 0);
    }

    /**
     * Acts on the focused control: tabs 0, 1 and 4 open sub-panels, tab 2 shows the selected
     * item's detail text, and tab 3 asks to confirm growing the bag.
     */
    private static void handleEquipAction() {
        if (equipTab == 0) {
            // Tab 0 opens sub-panel 12 and tab 1 opens sub-panel 0, both under panelState 10 with
            // returnMode 0.
            panelState = 10;
            subPanel = 12;
            returnMode = 0;
            switchPanel();
            GameScreen.skipFrame = true;
            return;
        }
        if (equipTab == 1) {
            panelState = 10;
            subPanel = 0;
            returnMode = 0;
            switchPanel();
            GameScreen.skipFrame = true;
            return;
        }
        if (equipTab == 2) {
            panelState = 10;
            subPanel = 3;
            detailShown = true;
            String stars = "\u2605";
            long equipId;
            // Maps the list selection to an id the same way the rows are drawn: stored ids first,
            // then active ids.
            if (ListManager.getSelected(equipmentKey) < GameDataStore.getStoredIds().length) {
                int index = ListManager.getSelected(equipmentKey);
                equipId = GameDataStore.getStoredIds()[index];
            } else {
                int index = ListManager.getSelected(equipmentKey) - GameDataStore.getStoredIds().length;
                equipId = GameDataStore.getActiveIds()[index];
            }
            for (int k = 0; k < GameDataStore.getStars(equipId); k++) {
                stars = stars + "\u2605";
            }
            // Fills the placeholders of the localized template with level, effect, base, enhance,
            // stars and quality name.
            String detail = LocaleStrings.localize(1823, "re_\u63d0\u793a\u88c5\u5907\u8bf4\u660e",
                    new String[][]{{"\u6570\u91cf", GameDataStore.getLevel(equipId) + ""},
                    {"\u6548\u679c", GameDataStore.getEffect(equipId) + ""},
                    {"\u57fa\u7840", GameDataStore.getBaseValue(equipId) + ""},
                    {"\u5f3a\u5316", GameDataStore.getEnhanceValue(equipId) + ""}, {"\u661f\u503c", stars},
                    {"\u54c1\u8d28\u540d", GameDataStore.getQualityName(equipId)}});
            int ownerId = RecordStore2.indexOf(0, GameDataStore.getOwnerId(equipId));
            // The owner line is added only for rows taken from the active ids.
            if (ListManager.getSelected(equipmentKey) >= GameDataStore.getStoredIds().length) {
                detail = detail + "\n"
                        + LocaleStrings.localize(1814, "di_\u6807\u9898\u88c5\u5907\u5c06\u9886", null) + RecordStore2.indexOf(0, ownerId);
            }
            showDetail(detail);
            GameScreen.skipFrame = true;
            return;
        }
        if (equipTab == 3) {
            // At a bag size of 100 or more only a message is shown; otherwise panelState 8 with
            // confirmType 5 brings up the confirm prompt.
            if (RecordDatabase.getBagSize() >= 100) {
                TipPanel.showSureDialog(LocaleStrings.localize(1851, "di_\u63d0\u793a\u80cc\u5305\u5df2\u4e0a\u9650", null));
            } else {
                panelState = 8;
                confirmType = 5;
                String text;
                showConfirm(text = LocaleStrings.localize(1852, "di_\u8bf4\u660e\u80cc\u5305\u6269\u5bb9", null), (short) 2887, null, null,
                        (short) 2855, false);
            }
            GameScreen.skipFrame = true;
            return;
        }
        // Like tab 1 but with returnMode 1; a pending action of kind 2 with index 0 also selects
        // the label tab that matches the item's type.
        if (equipTab == 4) {
            panelState = 10;
            subPanel = 0;
            returnMode = 1;
            switchPanel();
            GameScreen.skipFrame = true;
            if (equipKind == 2 && equipIndex2 == 0) {
                long equipId;
                if (selectedEquipIndex < GameDataStore.getStoredIds().length) {
                    equipId = GameDataStore.getStoredIds()[selectedEquipIndex];
                } else {
                    int index = selectedEquipIndex - GameDataStore.getStoredIds().length;
                    equipId = GameDataStore.getActiveIds()[index];
                }
                int type = GameDataStore.getEquipType(equipId);
                TabStrip.setSelectedIndex(equipLabelListKey, type);
            }
        }
    }

    /**
     * Lets other code set the returnMode that the sub-panel switches store.
     */
    static void setReturnMode(int mode) {
        returnMode = mode;
    }
}
