/*
 * Draws and drives a scrollable item list and the panels that open from it, all through static
 * state shared between methods. drawEquipmentList is a pure paint routine that branches on
 * pendingCommand. Value 0 draws the list from bagItems and equipItems, or from record ids in mode
 * 4. Values 3 and 6 draw an item detail panel and a confirm dialog, and other values hand drawing
 * to other panels. resetList fills the list rows and the item arrays for equipMode.
 * layoutTitledPanel, openConfirmDialog and setOptionPanel compute the button rectangles that the
 * draw methods and pollSelection later read, so they must run before those are used. loadEntries
 * reads a byte stream into parallel cached arrays with deadlines based on elapsed time, and
 * remainingCooldown reads those deadlines back.
 */
package unnamed;

public final class CityInfoPanel {

    /**
     * Padding added on each side of every button, scaled from the screen width: a width of 240
     * gives 5*240/240 = 5, a width of 480 gives 10, and a width of 300 gives 1500/240 = 6 after
     * integer division.
     */
    private static int margin = 5 * CityInfoPanel.screenWidth / 240;
    /**
     * Height of a style-8 frame; the detail and dialog boxes subtract it, plus 8, from their
     * height so the button row fits underneath.
     */
    private static int lineHeight = TipPanel.getFrameHeight(8);
    /**
     * Font height, used to stack the two or three text lines of a list row and to lift the second
     * line of a two-line row above the icon's bottom edge.
     */
    private static int lineHeight2 = UiDraw.getFontHeight();

    static boolean active = false;
    static int selectedIndex;
    private static short[] contentRect;
    private static int[] confirmRect;
    static String message = "";
    static int activeTab2;
    private static boolean requesting;
    static int count;
    private static int tickCounter = 0;
    private static boolean fadeActive;
    private static String infoText;
    private static byte currentTab;
    /**
     * List key whose selected index picks the described item while busy is true, instead of
     * cursor.
     */
    private static String equipmentKey = "equiment";
    /**
     * Chooses what drawEquipmentList paints: 0 is the list itself, 3 the item detail with action
     * buttons, 6 the confirm dialog, and 1, 4, 7 to 10 and 12 hand drawing to other panels; any
     * other value draws nothing.
     */
    static byte pendingCommand;
    static int counter2;
    public static long timestamp;
    private static boolean busy = false;
    private static int busyCount;
    static int cursor2;
    /**
     * Key of the list holding one row per item; resetList sizes its rows and drawEquipmentList
     * reads its rectangle, scroll offset and selection.
     */
    private static String equipLabelListKey = "equiementLabeList";
    /**
     * List category: 0 to 3 each pick a default row icon and are passed to
     * GameDataStore.getIdsByKind, while 4 switches the rows to record ids of type 4.
     */
    private static byte equipMode;
    /**
     * First group of item ids; list rows 0 to bagItems.length-1 map here, and the rows after them
     * map into equipItems.
     */
    private static long[] bagItems;
    /**
     * Record ids shown in mode 4; resetList leaves this null in every other mode.
     */
    private static short[] iconIds2;
    private static long[] equipItems;
    /**
     * Index of the described item when busy is false, counted over bagItems followed by
     * equipItems.
     */
    private static int cursor;
    /**
     * Highlighted button: the detail panel compares it with 0 to 3, the confirm dialog with 0 and
     * 1.
     */
    private static int activeButton;
    /**
     * Detail panel buttons, each {x, y, width, height}: A sits at the right edge, B, C and D run
     * left to right from the left edge, and D is all zeros when the item offers only two actions.
     */
    private static int[] equipIdsA;
    private static int[] equipIdsB;
    private static int[] equipIdsC;
    private static int[] equipIdsD;
    static boolean active2;
    private static int equipHover;
    private static boolean equipDirty;
    /**
     * Confirm dialog buttons {x, y, width, height}: altBounds0 is the double-width left one,
     * altBounds1 the right one.
     */
    private static int[] altBounds0;
    private static int[] altBounds1;
    private static String equipNameA;
    private static short equipCodeA;
    private static String equipNameB;
    private static String equipNameC;
    private static short defaultIcon;
    /**
     * Option panel left button {x, y, width, height}; in wide mode it uses 60 plus padding instead
     * of 40.
     */
    private static int[] equipCostA;
    /**
     * Option panel right button {x, y, width, height}, placed flush with the right edge less 5.
     */
    private static int[] equipCostB;
    /**
     * Option panel choice: 0 is the right button, 1 the left; setOptionPanel starts it at 1 and
     * pollSelection moves or reports it.
     */
    private static int equipTotal;
    /**
     * Per-entry flag read by loadEntries; -1 marks an entry without a deadline, and
     * remainingCooldown sets it to -1 once the deadline has passed.
     */
    static long[] cachedTimes;
    /**
     * Keys searched by remainingCooldown; parallel with cachedTimes, cachedBytes, cachedNames and
     * cachedIds, and all five share the count read by loadEntries.
     */
    private static short[] cachedBounds;
    private static byte[] cachedBytes;
    private static String[] cachedNames;
    /**
     * Deadline of each entry in elapsed-time units: the offset read from the stream plus the
     * elapsed time at load, or 0 when the entry has none or has expired.
     */
    private static long[] cachedIds;
    /**
     * One flag per entry of the second stream block; only entries flagged true are copied into
     * cachedLabels and cachedHints.
     */
    private static boolean[] cachedValid;
    private static String[] cachedTitles;
    private static String[] cachedLabels;
    private static String[] cachedHints;
    // flag for expiry list changes
    private static boolean expiryChanged = false;

    /**
     * Paints one frame and changes no state, so resetList and the layout methods must already have
     * filled the arrays and rectangles indexed here. In mode 0 it clips to the list rectangle,
     * draws only the rows that overlap it and restores the previous clip afterwards.
     */
    static void drawEquipmentList() {
        if (pendingCommand == 0) {
            String listKey = equipLabelListKey;
            // draw background
            TipPanel.drawWindow(
                    6,
                    TipPanel.panelX,
                    TipPanel.contentY,
                    TipPanel.panelWidth,
                    TipPanel.footerY);
            // busyCount picks between two title icons; only the value 1 gives the first.
            if (busyCount == 1) {
                // draw title bar
                TipPanel.drawIconPanel(
                        TipPanel.panelX,
                        TipPanel.panelY,
                        9,
                        TipPanel.panelWidth,
                        3305,
                        false);
            } else {
                // draw title bar
                TipPanel.drawIconPanel(
                        TipPanel.panelX,
                        TipPanel.panelY,
                        9,
                        TipPanel.panelWidth,
                        2648,
                        false);
            }
            // draw tab strip for equipment list
            TabStrip.paintTab(listKey);
            // The menu receives currentTab == 1 as its flag; resetList sets currentTab to 0, which
            // is also the only value that lets the row selection frame appear.
            MenuManager.renderMenu(
                    listKey,
                    currentTab == 1,
                    false);
            // Slots 0 to 3 of the list record are its rectangle, slot 4 is the scroll offset
            // subtracted from every row y, and slot 5 is shared evenly among the rows below.
            short left = ListManager.getList(listKey)[0];
            short top = ListManager.getList(listKey)[1];
            short width = ListManager.getList(listKey)[2];
            short height = ListManager.getList(listKey)[3];
            // draw equipment list
            if (ListManager.getItemCount(listKey) > 0) {
                GameScreen.drawFooter();
                ListManager.drawList(
                        listKey,
                        left + width,
                        top,
                        height);
                // Slot 5 is split evenly across the rows and 3 pixels are left as a gap: a value
                // of 300 over 5 items gives 300/5-3 = 57 per row. The count is not zero here
                // because this branch is only entered when there are items.
                int rowHeight = ListManager.getList(listKey)[5] / ListManager.getItemCount(listKey) - 3;
                short scrollOffset = ListManager.getList(listKey)[4];
                // The clip starts 3 pixels above top so the selection frame, which reaches 3
                // pixels above a row, is not cut off on the first row.
                int[] savedClip = UiDraw.getClip();
                UiDraw.setClip(left, top - 3, width, height);

                for (int row = 0; row < ListManager.getItemCount(listKey); row++) {
                    // A row is drawn when its bottom lies below the list top and its top is not
                    // below height. With scroll 100 and row height 57, a row at offset 40 ends at
                    // -3 and is skipped, while one at offset 50 ends at 7 and is drawn.
                    int rowY;
                    // only rows inside the visible area are drawn
                    if ((rowY = ListManager.getItemOffset(listKey, row))
                            + rowHeight - scrollOffset > 0
                            && rowY - scrollOffset <= height) {
                        // if equipment selected
                        int selectedFlag = ListManager.getSelected(listKey) == row && currentTab == 0 ? 1 : 0;
                        // draw background for each equipment
                        TipPanel.drawWindow(
                                5,
                                left,
                                top + rowY - scrollOffset,
                                width,
                                rowHeight);
                        // default icon depends on the list mode
                        short iconId = 0;
                        // Modes 0 to 3 start from a fixed icon per mode, and any other mode starts
                        // from 0. Each branch below replaces that icon with the item's own frame
                        // when that layer exists.
                        if (equipMode == 0) {
                            iconId = 2122;
                        } else if (equipMode == 1) {
                            iconId = 2121;
                        } else if (equipMode == 2) {
                            iconId = 2124;
                        } else if (equipMode == 3) {
                            iconId = 2123;
                        }
                        // Mode 4 rows come from record ids: the name is looked up in ItemDatabase
                        // and the count is read from getRecordCountsByType(4) at the same row
                        // index as iconIds2.
                        if (4 == equipMode) {
                            short iconFrame;
                            if (GameScreen2.hasLayer(
                                    iconFrame = TipPanel.pickFrame(
                                            ItemDatabase.getItemValue(iconIds2[row]), 0))) {
                                iconId = iconFrame;
                            }
                            // get icon size
                            int iconWidth = GameScreen2.getTileX(iconId, 0);
                            int iconHeight = GameScreen2.getTileY(iconId, 0);
                            // if no icon, use default size
                            if (iconId == -1) {
                                iconWidth = 48;
                                iconHeight = 48;
                            }
                            // draw icon for item
                            GameScreen2.drawImage(iconId, left + 5,
                                    top + rowY - scrollOffset + (rowHeight - iconHeight) / 2,
                                    0);
                            // draw item name
                            UiDraw.drawText(
                                    ItemDatabase.getItemName(iconIds2[row]),
                                    left + 10 + iconWidth,
                                    top + rowY - scrollOffset + (rowHeight - iconHeight) / 2,
                                    0,
                                    15204202);
                            // draw item count
                            UiDraw.drawText(
                                    "" + LocaleStrings.localize(1808, "di_标题个数", null)
                                            + RecordDatabase.getRecordCountsByType(4)[row],
                                    left + 10 + iconWidth,
                                    top + rowY - scrollOffset - lineHeight2 + iconHeight,
                                    0,
                                    15204202);
                        } else {
                            // Rows below bagItems.length show bag items, and later rows show
                            // equipItems at row minus bagItems.length: with 3 bag items, row 5
                            // shows equipItems[2].
                            if (row < bagItems.length) {
                                short iconFrame;
                                if (GameScreen2.hasLayer(
                                        iconFrame = TipPanel.pickFrame(
                                                GameDataStore.getCooldown(bagItems[row]),
                                                0))) {
                                    iconId = iconFrame;
                                }
                                // get icon size
                                int iconWidth = GameScreen2.getTileX(iconId, 0);
                                int iconHeight = GameScreen2.getTileY(iconId, 0);
                                // if no icon, use default size
                                if (iconId == -1) {
                                    iconWidth = 48;
                                    iconHeight = 48;
                                }
                                // item name
                                String itemName = GameDataStore.getName(bagItems[row]);
                                // item quality
                                String starText = "★";
                                // The star string always has one star more than the level: level 2
                                // gives three stars, and level 0 or below gives one.
                                for (int starIndex = 0; starIndex < GameDataStore.getLevel(bagItems[row]); starIndex++) {
                                    starText = starText + "★";
                                }
                                // if enhanced, add enhancement number
                                if (GameDataStore.getStars(bagItems[row]) > 0) {
                                    // An enhancement count above 0 is appended as +n, for example
                                    // +3; a count of 0 adds nothing.
                                    itemName +=
                                            "+"
                                                    + GameDataStore.getStars(bagItems[row]);
                                }
                                int qualityIndex;
                                // The level is clamped to 0..qualityNames.length-1 before a colour
                                // is picked. The modulo below then keeps the index inside the
                                // four-colour table even if qualityNames has more entries.
                                if ((qualityIndex = GameDataStore.getLevel(bagItems[row])) < 0) {
                                    qualityIndex = 0;
                                }
                                if (qualityIndex >= GameDataStore.qualityNames.length) {
                                    qualityIndex = GameDataStore.qualityNames.length - 1;
                                }
                                // Text colour for each quality index, cycled with modulo 4.
                                int qualityColors[] = {
                                        14013395,
                                        2342629,
                                        2420745,
                                        16776960
                                };
                                // draw icon for item
                                GameScreen2.drawImage(iconId, left + 5,
                                        top + rowY - scrollOffset + (rowHeight - iconHeight) / 2,
                                        0);
                                // Top line: name and enhancement, then the range value with the
                                // localized level suffix in parentheses, aligned with the icon's
                                // top edge.
                                UiDraw.drawText(
                                        ""
                                                + itemName
                                                + "("
                                                + GameDataStore.getRange(bagItems[row])
                                                + LocaleStrings.localize(1586, "di_级", null) + ")",
                                        left + 10 + iconWidth,
                                        top + rowY - scrollOffset + (rowHeight - iconHeight) / 2,
                                        0,
                                        qualityColors[qualityIndex % qualityColors.length]);
                                // draw quality level
                                UiDraw.drawText(
                                        ""
                                                + LocaleStrings.localize(1813, "di_标题品质", null)
                                                + ":"
                                                + starText
                                                + "("
                                                + GameDataStore.getQualityName(bagItems[row])
                                                + ")",
                                        left + 10 + iconWidth,
                                        top + rowY - scrollOffset - lineHeight2 + iconHeight,
                                        0,
                                        qualityColors[qualityIndex % qualityColors.length]);
                            } else {
                                // Rows for the second group show three text lines centred as a
                                // block: with row height 57 and font height 15, the first line
                                // starts (57-45)/2 = 6 pixels below the row top.
                                int cyIndex = row - bagItems.length;
                                short iconFrame;
                                if (GameScreen2.hasLayer(
                                        iconFrame = TipPanel.pickFrame(
                                                GameDataStore.getCooldown(equipItems[cyIndex]),
                                                0))) {
                                    iconId = iconFrame;
                                }
                                // get icon size
                                int iconWidth = GameScreen2.getTileX(iconId, 0);
                                int iconHeight = GameScreen2.getTileY(iconId, 0);
                                // if no icon, use default size
                                if (iconId == -1) {
                                    iconWidth = 48;
                                    iconHeight = 48;
                                }
                                // item name
                                String itemName = GameDataStore.getName(equipItems[cyIndex]);
                                // item quality
                                String starText = "★";
                                for (int starIndex = 0; starIndex < GameDataStore.getLevel(equipItems[cyIndex]); starIndex++) {
                                    starText = starText + "★";
                                }
                                // if enhanced, add enhancement number
                                if (GameDataStore.getStars(equipItems[cyIndex]) > 0) {
                                    itemName += "+"
                                            + GameDataStore.getStars(equipItems[cyIndex]);
                                }
                                int qualityIndex;
                                if ((qualityIndex = GameDataStore.getLevel(equipItems[cyIndex])) < 0) {
                                    qualityIndex = 0;
                                }
                                if (qualityIndex >= GameDataStore.qualityNames.length) {
                                    qualityIndex = GameDataStore.qualityNames.length - 1;
                                }
                                int qualityColors[] = {
                                        14013395,
                                        2342629,
                                        2420745,
                                        16776960
                                };
                                // draw icon for equipment
                                GameScreen2.drawImage(iconId, left + 5,
                                        top + rowY - scrollOffset + (rowHeight - iconHeight) / 2,
                                        0);
                                // draw item name
                                UiDraw.drawText(
                                        ""
                                                + itemName
                                                + "("
                                                + GameDataStore.getRange(equipItems[cyIndex])
                                                + LocaleStrings.localize(1586, "di_级", null) + ")",
                                        left + 10 + iconWidth,
                                        top + rowY - scrollOffset + (rowHeight - 3 * lineHeight2)
                                                / 2,
                                        0,
                                        qualityColors[qualityIndex % qualityColors.length]);
                                UiDraw.drawText(
                                        ""
                                                + LocaleStrings.localize(1813, "di_标题品质", null)
                                                + ":"
                                                + starText
                                                + "("
                                                + GameDataStore.getQualityName(equipItems[cyIndex])
                                                + ")",
                                        left + 10 + iconWidth,
                                        top + rowY - scrollOffset + (rowHeight - 3 * lineHeight2)
                                                / 2 + lineHeight2,
                                        0,
                                        qualityColors[qualityIndex % qualityColors.length]);
                                // The item key is looked up once, and that result is looked up
                                // again to produce the value shown after the heading localized
                                // under 1814.
                                int gainValue = RecordStore2.getName(0, GameDataStore.getKey(equipItems[cyIndex]));
                                UiDraw.drawText(
                                        ""
                                                + LocaleStrings.localize(1814, "di_标题装备将领", null)
                                                + RecordStore2.getName(0, gainValue),
                                        left + 10 + iconWidth,
                                        top + rowY - scrollOffset + (rowHeight - 3 * lineHeight2)
                                                / 2 + 2*lineHeight2,
                                        0,
                                        qualityColors[qualityIndex % qualityColors.length]);
                            }
                        }
                        // draw selected frame if selected
                        if (selectedFlag != 0) {
                            // The selection frame extends 2 pixels past the row on the left and
                            // right and 3 pixels above and below it.
                            TipPanel.drawWindow(
                                    3,
                                    left - 2,
                                    top + rowY - 3 - scrollOffset,
                                    width + 4,
                                    rowHeight + 6);
                        }

                    }
                }
                // Restores the clip saved before the rows, so drawing after this method is not
                // confined to the list.
                UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            } else {
                // With no items, a single empty row box is drawn; its text shows the request
                // message while requesting is set, and the empty-list message otherwise.
                TipPanel.drawWindow(
                        5,
                        left,
                        top,
                        width,
                        height);
                // empty or requesting
                TipPanel.drawOutlinedText(
                        requesting
                                ? LocaleStrings.localize(
                                        53,
                                        "di_联网数据请求",
                                        null)
                                : LocaleStrings.localize(
                                        5,
                                        "di_列表为空",
                                        null),
                        left + 5,
                        top + 10,
                        8321219,
                        0,
                        0);
            }
        } else {
            if (pendingCommand == 1) {
                GeneralPanel.render();
            } else if (pendingCommand == 3) {
                // Detail panel: a header with icon 2545, a box showing infoText in the item's
                // quality colour, and the buttons placed by layoutTitledPanel.
                drawHeader((short) 2545);
                int panelX = TipPanel.panelX + 5;
                int panelY = TipPanel.panelY + 10
                        + GameScreen2.getTileY(2545, 0)
                        + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2;
                int flag = 0;
                long itemKey;
                // When busy, the item comes from the equipmentKey selection, split between
                // getPrimaryIds and getActiveIds just as rows are split between bag and equipped
                // items. Otherwise it comes from cursor over bagItems and equipItems.
                if (busy) {
                    if (ListManager.getSelected(equipmentKey)
                            < GameDataStore.getPrimaryIds().length) {
                        itemKey = GameDataStore.getPrimaryIds()[ListManager.getSelected(equipmentKey)];
                    } else {
                        int index = ListManager.getSelected(equipmentKey) - GameDataStore.getPrimaryIds().length;
                        itemKey = GameDataStore.getActiveIds()[index];
                    }
                } else if (cursor < bagItems.length) {
                    itemKey = bagItems[cursor];
                } else {
                    int index = cursor - bagItems.length;
                    itemKey = equipItems[index];
                }
                int level;
                // Clamped the same way as the list colour, then colors[level % 4] picks the info
                // text colour.
                if ((level = GameDataStore.getLevel(itemKey)) < 0) {
                    level = 0;
                }
                if (level >= GameDataStore.qualityNames.length) {
                    level = GameDataStore.qualityNames.length - 1;
                }
                int colors[] = {
                        14013395,
                        2342629,
                        2420745,
                        16776960
                };
                // The box spans the display width minus 10 and both panel margins.
                TipPanel.drawWindow(
                        5,
                        panelX,
                        panelY,
                        ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX,
                        TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9)
                                - lineHeight - 8);
                // draw info text
                TipPanel.drawShadowedText(
                        infoText,
                        panelX + 5,
                        panelY + 5,
                        panelX + 5,
                        panelY + 5,
                        ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10,
                        ThreadUtil.getScreenHeight() / 2 - 15,
                        colors[level % 4],
                        0);
                // Buttons A and C are always drawn, highlighted when activeButton is 2 and 1
                // respectively.
                TipPanel.drawIconPanel(
                        equipIdsA[0],
                        equipIdsA[1],
                        8,
                        equipIdsA[2],
                        2547,
                        activeButton == 2);
                TipPanel.drawIconPanel(
                        equipIdsC[0],
                        equipIdsC[1],
                        8,
                        equipIdsC[2],
                        2655,
                        activeButton == 1);
                // First-group items get buttons D and B, highlighted at 3 and 0. Second-group
                // items get B with a different icon and no D, matching the zeroed D rectangle set
                // by layoutTitledPanel.
                if (busy) {
                    if (ListManager.getSelected(equipmentKey)
                            < GameDataStore.getPrimaryIds().length) {
                        TipPanel.drawIconPanel(
                                equipIdsD[0],
                                equipIdsD[1],
                                8,
                                equipIdsD[2],
                                2865,
                                activeButton == 3);
                        TipPanel.drawIconPanel(
                                equipIdsB[0],
                                equipIdsB[1],
                                8,
                                equipIdsB[2],
                                2918,
                                activeButton == 0);
                    } else {
                        TipPanel.drawIconPanel(
                                equipIdsB[0],
                                equipIdsB[1],
                                8,
                                equipIdsB[2],
                                3304,
                                activeButton == 0);
                    }
                } else {
                    if (cursor < bagItems.length) {
                        TipPanel.drawIconPanel(
                                equipIdsD[0],
                                equipIdsD[1],
                                8,
                                equipIdsD[2],
                                2865,
                                activeButton == 3);
                        TipPanel.drawIconPanel(
                                equipIdsB[0],
                                equipIdsB[1],
                                8,
                                equipIdsB[2],
                                2918,
                                activeButton == 0);
                    } else {
                        TipPanel.drawIconPanel(
                                equipIdsB[0],
                                equipIdsB[1],
                                8,
                                equipIdsB[2],
                                3304,
                                activeButton == 0);
                    }
                }
            } else if (pendingCommand == 4) {
                DialogPanel.draw();
            } else if (pendingCommand == 6) {
                // Confirm dialog: a header with icon 2933, a box with wrapped infoText, and the
                // two buttons from openConfirmDialog. The right button is highlighted at
                // activeButton 1, the left at 0.
                drawHeader((short) 2933);
                int panelX = TipPanel.panelX + 5;
                int panelY = TipPanel.panelY + 10
                        + GameScreen2.getTileY(2933, 0)
                        + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2;

                TipPanel.drawWindow(
                        5,
                        panelX,
                        panelY,
                        ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX,
                        TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9)
                                - 8 - lineHeight);

                UiDraw.drawText(
                        "",
                        panelX,
                        panelY,
                        0,
                        GameScreen.palette[0]);
                // draw info text
                UiDraw.getWrappedTextBottom(
                        infoText,
                        panelX + 5,
                        panelY + 5,
                        panelX + 5,
                        panelY + 5,
                        ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10,
                        ThreadUtil.getScreenHeight() / 2 - 15);
                TipPanel.drawIconPanel(
                        altBounds1[0],
                        altBounds1[1],
                        8,
                        altBounds1[2],
                        2547,
                        activeButton == 1);
                TipPanel.drawIconPanel(
                        altBounds0[0],
                        altBounds0[1],
                        8,
                        altBounds0[2],
                        2856,
                        activeButton == 0);
            } else if (pendingCommand == 7) {
                GeneralPanel.drawGeneralPanel();
            } else if (pendingCommand == 8) {
                // Modes 8, 9 and 10 all draw the tip panel.
                TipPanel.drawTip();
            } else if (pendingCommand == 9) {
                TipPanel.drawTip();
            } else if (pendingCommand == 10) {
                TipPanel.drawTip();
            } else if (pendingCommand == 12) {
                RechargeMenu.render();
            }
        }
    }

    /**
     * Rebuilds the rows for equipMode. It clears the list and all three id arrays, adds one
     * size-60 row per record id in mode 4, or per bag and equipped item otherwise, then restores
     * the selection and puts focus back on the rows.
     */
    static void resetList() {
        ListManager.removeItems(equipLabelListKey);
        // Because all three arrays are cleared first, mode 4 leaves bagItems and equipItems null,
        // and the other modes leave iconIds2 null.
        bagItems = null;
        iconIds2 = null;
        equipItems = null;
        if (4 == equipMode) {
            if ((iconIds2 = RecordDatabase
                    .getRecordIdsByType(4)) != null) {
                // setItemSize is called once per record id with the same key and size; the loop
                // index is not passed.
                for (int idx = 0; idx < RecordDatabase.getRecordIdsByType(4).length; idx++) {
                    ListManager.setItemSize(
                            equipLabelListKey,
                            60);
                }
            }
        } else {
            bagItems = GameDataStore.getIdsByKind(1, equipMode);
            equipItems = GameDataStore.getIdsByKind(2, equipMode);
            // Rows are added only when bagItems is non-null, and they cover bagItems followed by
            // equipItems.
            if (bagItems != null) {
                for (int idx = 0; idx < bagItems.length + equipItems.length; idx++) {
                    ListManager.setItemSize(
                            equipLabelListKey,
                            60);
                }
            }
        }
        // keep the hovered row within the list
        if (equipHover > GameDataStore.getIdsByKind(1, equipMode).length
                + GameDataStore.getIdsByKind(2, equipMode).length - 1) {
            // The selection is clamped to the last index of the combined kind 1 and kind 2 lists:
            // with 4 and 2 items, an equipHover of 9 selects row 5. With both lists empty, the
            // last index is -1.
            ListManager.selectItem(
                    equipLabelListKey,
                    GameDataStore.getIdsByKind(1, equipMode).length
                    + GameDataStore.getIdsByKind(2, equipMode).length - 1);
        } else {
            ListManager.selectItem(equipLabelListKey, equipHover);
        }
        // Puts focus back on the rows, which drawEquipmentList needs before it draws the selection
        // frame.
        currentTab = 0;
    }

    // lays out the buttons of the item operation panel
    private static void layoutTitledPanel(String text) {
        // Buttons are 40 pixels plus padding on both sides: with margin 5 they are 50 wide and 50
        // high.
        int btnWidth = 40 + 2 * margin;
        int btnHeight = 40 + 2 * margin;
        int frameH = TipPanel.getFrameHeight(8);
        infoText = text;
        // calculates columnar spacing
        int gapX = (TipPanel.panelWidth - 10 - btnWidth * 4) / 3;
        int gapX2 = (TipPanel.panelWidth - 10 - btnWidth * 3) / 2;
        // calculates the ordinate
        int rowY = TipPanel.panelY
                + GameScreen2.getTileY(2933, 0)
                + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2
                + TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9)
                - GameScreen2.getTileY(2933, 0)
                - 3 - 3;

        // In rowY the tile-height terms cancel, leaving the top of the body window plus its height
        // less 6, so the buttons sit on the body's bottom edge. Button A is placed flush with the
        // right edge less 5.
        equipIdsA = new int[]{TipPanel.panelX + TipPanel.panelWidth - btnHeight - 5, rowY, btnHeight, frameH};
        // Uses the same item split as the detail drawing. First-group items get three left-side
        // buttons spaced by gapX and equipDirty false. Others get two, spaced by gapX2, with D
        // zeroed and equipDirty true.
        if (busy) {
            if (ListManager.getSelected(equipmentKey)
                    < GameDataStore.getPrimaryIds().length) {
                equipDirty = false;
                equipIdsB = new int[]{TipPanel.panelX + 5, rowY, btnHeight, frameH};
                equipIdsC = new int[]{TipPanel.panelX + 5 + btnWidth + gapX, rowY, btnHeight, frameH};
                equipIdsD = new int[]{TipPanel.panelX + 5 + btnWidth * 2 + gapX * 2, rowY, btnHeight, frameH};
            } else {
                equipDirty = true;
                equipIdsB = new int[]{TipPanel.panelX + 5, rowY, btnHeight, frameH};
                equipIdsC = new int[]{TipPanel.panelX + 5 + btnWidth + gapX2, rowY, btnHeight, frameH};
                equipIdsD = new int[]{0, 0, 0, 0};
            }
        } else {
            if (cursor < bagItems.length) {
                equipDirty = false;
                equipIdsB = new int[]{TipPanel.panelX + 5, rowY, btnHeight, frameH};
                equipIdsC = new int[]{TipPanel.panelX + 5 + btnWidth + gapX, rowY, btnHeight, frameH};
                equipIdsD = new int[]{TipPanel.panelX + 5 + btnWidth * 2 + gapX * 2, rowY, btnHeight, frameH};
            } else {
                equipDirty = true;
                equipIdsB = new int[]{TipPanel.panelX + 5, rowY, btnHeight, frameH};
                equipIdsC = new int[]{TipPanel.panelX + 5 + btnWidth + gapX2, rowY, btnHeight, frameH};
                equipIdsD = new int[]{0, 0, 0, 0};
            }
        }
        // Every new layout starts with button 0 highlighted.
        activeButton = 0;
    }

    // lays out the two buttons of the confirm dialog
    static void openConfirmDialog(String text) {
        // Stores the dialog text, places the two dialog buttons on the same row as the detail
        // panel buttons and highlights the right one.
        int btnWidth = 40 + 2 * margin;
        int frameH = TipPanel.getFrameHeight(8);
        infoText = text;

        // determine button coordinates
        int rowY = TipPanel.panelY
                + GameScreen2.getTileY(2933, 0)
                + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2
                + TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9)
                - GameScreen2.getTileY(2933, 0)
                - 6;
        // The right button is flush with the right edge less 5, and the left button starts at
        // panelX+5 and is twice the standard width.
        altBounds1 = new int[]{TipPanel.panelX + TipPanel.panelWidth - btnWidth - 5, rowY, btnWidth, frameH};
        altBounds0 = new int[]{TipPanel.panelX + 10 - 5, rowY, btnWidth * 2, frameH};
        activeButton = 1;
        GameScreen.skipFrame = true;
        active = false;
    }

    // draw title bar and background for the panel
    static void drawHeader(short messageId) {
        // The title bar sits (panelHeight/4 + frame height 9)/2 below panelY, and the body starts
        // one style-9 frame lower and fills the rest of the lower three quarters. With panelHeight
        // 200 and frame height 20, the title is at 35, and the body starts at 55 with height
        // 150-20 = 130.
        TipPanel.drawIconPanel(
                TipPanel.panelX,
                TipPanel.panelY
                        + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9))
                        / 2,
                9,
                TipPanel.panelWidth,
                messageId,
                false);
        TipPanel.drawWindow(
                4,
                TipPanel.panelX,
                TipPanel.panelY + TipPanel.getFrameHeight(9)
                        + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9))
                        / 2,
                TipPanel.panelWidth,
                TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9));
    }

    // draw title bar with a text label and background for the panel
    static void drawHeaderLabel(String text) {
        // Same layout as drawHeader, with a text label in the title bar instead of an icon.
        TipPanel.drawTextPanel(
                TipPanel.panelX,
                TipPanel.panelY
                        + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9))
                        / 2,
                9,
                TipPanel.panelWidth,
                text,
                false);
        TipPanel.drawWindow(
                4,
                TipPanel.panelX,
                TipPanel.panelY + TipPanel.getFrameHeight(9)
                        + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9))
                        / 2,
                TipPanel.panelWidth,
                TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9));
    }

    /**
     * Takes the result of pollSelection for name and 3. A trailing 2 is removed, a trailing 1, 3,
     * 4 or 5 keeps the string whole, and any other ending returns the literal no: ab2 becomes ab,
     * ab3 stays ab3 and ab7 gives no.
     */
    private static String stripLevelSuffix(
            String name) {
        String base;
        if ((base = MenuManager.pollSelection(
                name,
                3)).endsWith("2")) {
            return base.substring(
                    0,
                    base.length() - 1);
        }
        if (base.endsWith("1")) {
            return base;
        }
        if (base.endsWith("3")) {
            return base;
        }
        if (base.endsWith("4")) {
            return base;
        }
        if (base.endsWith("5")) {
            return base;
        }
        return "no";
    }

    /**
     * Prepares the two-button option panel that drawOptionPanel paints and pollSelection reads. It
     * stores the body text, the left button icon code and the header icon, and resets both text
     * fields to null. That makes drawOptionPanel use the icon header, and the icon left button
     * when codeA is non-zero.
     */
    static void setOptionPanel(
            String title,
            short codeA,
            String nameB,
            String nameC,
            short icon,
            boolean wide) {

        // The standard button is 40 plus padding and the wide one 60 plus padding: 50 and 70 with
        // margin 5. Here rowY ends 3 pixels lower than in the other layouts.
        int btnWidth = 40 + 2 * margin;
        int wideWidth = 60 + 2 * margin;
        int frameH = TipPanel.getFrameHeight(8);
        // calculates the ordinate
        int rowY = TipPanel.panelY
                + GameScreen2.getTileY(2933, 0)
                + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2
                + TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9)
                - GameScreen2.getTileY(2933, 0)
                - 3;

        equipNameA = title;
        equipNameB = null;
        equipCodeA = codeA;
        defaultIcon = icon;
        equipNameC = null;
        // right button
        equipCostB = new int[]{TipPanel.panelX + TipPanel.panelWidth - btnWidth - 5, rowY, btnWidth, frameH};
        // left button
        equipCostA = new int[]{TipPanel.panelX + 5, rowY, wide ? wideWidth : btnWidth, frameH};

        // The left button, value 1, is preselected.
        equipTotal = 1;
    }

    /**
     * Returns 0 for the right button, 1 for the left, or -1 while nothing is decided. Input is
     * read only when getActionState is 0. A hit in a button rectangle, or that button's key value
     * (262144 right, 131072 left), selects it; key values 1 and 2 toggle the choice; and 65536
     * confirms. For example, with equipTotal 1, a press of 65536 returns 1.
     */
    static int pollSelection() {
        int result = 0;
        int action;
        if ((action = TipPanel.getActionState()) == 0) {
            // hit right button
            if (!WindowRegistry.fillRect(
                    1,
                    equipCostB[0],
                    equipCostB[1],
                    equipCostB[2],
                    equipCostB[3])
                    && !WindowRegistry.isKeyPressed(
                            262144)) {
                // hit left button
                if (!WindowRegistry.fillRect(
                        1,
                        equipCostA[0],
                        equipCostA[1],
                        equipCostA[2],
                        equipCostA[3])
                        && !WindowRegistry.isKeyPressed(
                                131072)) {
                    // toggle between the two buttons
                    if (WindowRegistry.isKeyPressed(1)) {
                        if (equipTotal == 0) {
                            equipTotal = 1;
                        } else if (equipTotal == 1) {
                            equipTotal = 0;
                        }
                        // Clearing input after the toggle means the key 2 check below cannot
                        // toggle back within the same call.
                        WindowRegistry.clearInput();
                    }
                    if (WindowRegistry.isKeyPressed(2)) {
                        if (equipTotal == 0) {
                            equipTotal = 1;
                        } else if (equipTotal == 1) {
                            equipTotal = 0;
                        }
                        WindowRegistry.clearInput();
                    }
                    // confirm button pressed
                    if (WindowRegistry.isKeyPressed(65536)) {
                        result = 1;
                        WindowRegistry.clearInput();
                    }
                } // hit left button
                else {
                    equipTotal = 1;
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                }
            } // hit right button
            else {
                equipTotal = 0;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            }
        }
        // The choice is reported only when confirm was pressed in this call or the action state is
        // 2. A button hit alone just moves the selection and returns -1.
        if (result == 0 && action != 2) {
            return -1;
        }
        if (equipTotal == 0) {
            return 0;
        }
        if (equipTotal == 1) {
            return 1;
        }
        return -1;
    }

    // draw option panel
    static void drawOptionPanel() {
        // The header shows defaultIcon unless equipNameC holds a text label.
        if (equipNameC == null) {
            drawHeader(
                    defaultIcon);
        } else {
            drawHeaderLabel(equipNameC);
        }
        // get default x coordinate
        int panelX = TipPanel.panelX + 5;
        // get default y coordinate
        int panelY = TipPanel.panelY + 10
                + GameScreen2.getTileY(2933, 0)
                + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2;
        // draw background
        TipPanel.drawWindow(
                5,
                panelX,
                panelY,
                ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX,
                TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9)
                        - 8 - lineHeight);
        // draw info text
        TipPanel.drawShadowedText(equipNameA,
                panelX + 5,
                panelY + 5,
                panelX + 5,
                panelY + 5,
                ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10,
                ThreadUtil.getScreenHeight() / 2 - 15,
                8321219,
                0);
        // right button, selected when equipTotal == 0
        TipPanel.drawIconPanel(
                equipCostB[0],
                equipCostB[1],
                8,
                equipCostB[2],
                2547,
                equipTotal == 0);
        // left button, selected when equipTotal == 1
        if (equipNameB == null && equipCodeA != 0) {
            // The left button shows the icon code when only equipCodeA is set, and the text when
            // only equipNameB is set. With both or neither set it is not drawn, although
            // pollSelection still reacts to its rectangle.
            TipPanel.drawIconPanel(
                    equipCostA[0],
                    equipCostA[1],
                    8,
                    equipCostA[2],
                    equipCodeA,
                    equipTotal == 1);
        } else if (equipNameB != null && equipCodeA == 0) {
            TipPanel.drawTextPanel(
                    equipCostA[0],
                    equipCostA[1],
                    8,
                    equipCostA[2],
                    equipNameB,
                    equipTotal == 1);
        }
    }

    /**
     * Scans for the first entry whose key matches and whose time is not -1, and returns its
     * deadline minus the current elapsed time: a deadline of 5000 at elapsed 4200 gives 800. A
     * passed deadline returns 0, marks that entry expired (time -1, deadline 0) and sets
     * expiryChanged. No match also returns 0.
     */
    private static long remainingCooldown(
            long key) {
        long left = 0L;
        int index = 0;
        while (index < cachedBounds.length) {
            if (key != cachedBounds[index]
                    || cachedTimes[index] == -1L) {
                ++index;
                continue;
            }
            // expired entries are cleared
            if ((left = cachedIds[index] - GameStateMachine.getElapsed()) < 0L) {
                left = 0L;
                cachedTimes[index] = -1L;
                cachedIds[index] = 0L;
                expiryChanged = true;
            }
            break;
        }
        return left;
    }

    private static void resetServerState() {
        // Queues a packet with id 4416 whose payload is a single zero byte.
        PacketBatch.addPayload((short) 4416, new byte[] { 0 });
    }

    /**
     * Loads the cached entries from resource, then refreshes the role list slots and clears
     * fadeActive, in that order.
     */
    public static void initFromData(String resource) {
        loadEntries(resource);
        updateRoleListSlots();
        fadeActive = false;
    }

    /**
     * Reads two blocks in a fixed order. Block one has a count byte, then per entry a short key, a
     * byte, a UTF name and a long; when that long is not -1, another long follows and becomes a
     * deadline counted from now. Block two has a count byte, then a boolean and a UTF title per
     * entry. The stream must match this order exactly, since nothing marks the field boundaries.
     */
    private static void loadEntries(String resource) {
        long now = GameStateMachine.getElapsed();
        byte count;
        // The count is a signed byte, so a block holds at most 127 entries, and a value above 127
        // reads as negative, which makes the array allocation throw.
        cachedTimes = new long[count = DataReader.readByte2(resource)];
        cachedBounds = new short[count];
        cachedNames = new String[count];
        cachedIds = new long[count];
        cachedBytes = new byte[count];
        for (int idx = 0; idx < count; ++idx) {
            cachedBounds[idx] = DataReader.readShort2(resource);
            cachedBytes[idx] = DataReader.readByte2(resource);
            cachedNames[idx] = DataReader.readUTF2(resource);
            cachedTimes[idx] = DataReader.readLong2(resource);
            // Entries whose time is -1 carry no offset, so their deadline stays 0 and
            // remainingCooldown skips them.
            if (cachedTimes[idx] != -1L) {
                cachedIds[idx] = now + DataReader.readLong2(resource);
            }
        }
        byte count2;
        cachedValid = new boolean[count2 = DataReader.readByte2(resource)];
        cachedTitles = new String[count2];
        // Three localized hints, paired by position with the flags of block two.
        String[] titles = {
                LocaleStrings.localize(245, "di_新手保护", null),
                LocaleStrings.localize(1816, "di_标题王者之师", null),
                LocaleStrings.localize(1807, "di_标题师徒加成", null)
        };
        for (int idx = 0; idx < count2; ++idx) {
            cachedValid[idx] = DataReader.readBoolean2(resource);
            cachedTitles[idx] = DataReader.readUTF2(resource);
        }
        // Counting first sizes the compacted arrays exactly: flags true, false, true give two
        // labels, taken from titles 0 and 2 with hints 0 and 2.
        int activeCount = 0;
        for (int idx2 = 0; idx2 < cachedValid.length; ++idx2) {
            if (cachedValid[idx2]) {
                ++activeCount;
            }
        }
        cachedLabels = new String[activeCount];
        cachedHints = new String[activeCount];
        int outIdx = 0;
        // Copies each flagged title and its hint into the next free slot, so cachedLabels and
        // cachedHints stay parallel and keep the original order.
        for (int idx3 = 0; idx3 < cachedValid.length; ++idx3) {
            if (cachedValid[idx3]) {
                cachedLabels[outIdx] = cachedTitles[idx3];
                cachedHints[outIdx] = titles[idx3];
                ++outIdx;
            }
        }
    }
}
