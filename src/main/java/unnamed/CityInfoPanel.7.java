/*
 * Holds static state for a city info panel and draws its pieces: bottom and tab button rectangles,
 * a garrison list, a trends summary list, a help command menu, and a per-mode item list with its
 * input handling. Layout methods copy the city from BattleScreen in certain phases and compute [x,
 * y, width, height] rectangles from TipPanel's panel geometry. Draw and input methods read those
 * arrays later, so a layout or load method must run before the matching draw or input call.
 * selectTrend turns a trends row into an even mode code and calls loadListForMode. handleInput
 * then sets dragType and fadeStep, and confirmSelection reads both to pick a FiefScreen tab and
 * switch to state 12.
 */
package unnamed;

public final class CityInfoPanel {

    private static int auxValue;
    /**
     * Scales 5 pixels by screenWidth against a 240-wide reference. A width of 480 gives 10, and
     * 320 gives 6 because integer division drops the 6.67 remainder.
     */
    private static int margin = 5 * screenWidth / 240;
    /**
     * Same scaling against a 320-high reference, so a height of 640 gives 10.
     */
    private static int scaleY = 5 * screenHeight / 320;
    /**
     * Static initializers run in textual order, so margin is already set here. With margin 5 this
     * is 50.
     */
    private static int buttonHeight = 40 + 2 * margin;
    private static int lineHeight = TipPanel.getFrameHeight(8);
    private static int lineHeight2 = UiDraw.getFontHeight();
    static boolean active = false;
    static int selectedIndex;
    /**
     * Read by drawTrendsList as x, y, width and height of the trends area.
     */
    private static short[] infoBounds;
    /**
     * Value 0 means the trends list has focus; only then are its rows and menu drawn highlighted.
     */
    private static int focusState;
    private static int selectedRow = 0;
    private static int rowHeight;
    /**
     * Snapshot of GameStateLoader.activeIds() taken by loadListForMode. It is indexed by fadeStep,
     * or by 0 when there is a single id.
     */
    private static long[] itemIds;
    static long cityId;
    private static String cityName;
    static byte displayMode;
    static boolean isPaused;
    static boolean dirty2;
    /**
     * Set by drawGarrisonPanel while FiefScreen.cityIds is null; it selects the "requesting"
     * placeholder instead of the empty-list text.
     */
    private static boolean requesting;
    static int count;
    private static int[] rightButtonRect;
    private static int[] cancelRect2;
    static boolean visible;
    /**
     * Despite their names, buildIds, buildLevels and buildCosts each hold an [x, y, width, height]
     * button rectangle set by layoutTabs.
     */
    private static int[] buildIds;
    private static int[] buildLevels;
    private static int[] buildCosts;
    /**
     * Focus index for the garrison view: 3, 2 and 0 highlight the three icon buttons, and 1 means
     * the list row has focus.
     */
    private static int buildCount;
    private static int buildHover;
    private static int listWidth;
    private static String taxListKey = "taxList";
    /**
     * Image ids for the help command menu, one command per entry; entries 6 and 7 also get a text
     * label.
     */
    private static short[] buttonIcons = {2723, 2721, 2729, 2725, 2713, 3280, 2716, 2724};
    /**
     * buttonStates and buttonCounts are the right and left [x, y, width, height] rectangles from
     * layoutCommandButtons.
     */
    private static int[] buttonStates;
    private static int[] buttonCounts;
    private static int buttonCursor;
    private static String homDownListKey = "homdownlist";
    private static String[] inputNames = {"bInput1"};
    private static final short[] closeIcon = {2547, 2570};
    private static int closeState;
    /**
     * dragX, dragY and dragMode are reused by drawTrendsList as totals shown in its rows.
     */
    private static int dragX = 0;
    private static int dragY = 0;
    private static int dragMode = 0;
    /**
     * Mode code: selectTrend sets the even values 0–12 as list modes, and handleInput sets 14–28
     * to tell confirmSelection which FiefScreen tab to open.
     */
    static byte dragType;
    private static int[] buttonRect;
    private static String buildListKey = "bulidlist";
    /**
     * Focus in the per-mode list view: 0 is the list, 1 is the button at buttonRect.
     */
    private static int buildListIndex;
    /**
     * The animFrame fields, tickCounter, altCount and fadeTarget are all reset and refilled as
     * totals by loadListForMode.
     */
    private static int animFrame1 = 0;
    private static int animFrame2 = 0;
    private static int animFrame3 = 0;
    private static int tickCounter = 0;
    private static int animFrame5 = 0;
    private static int animFrame6 = 0;
    private static int animFrame7 = 0;
    private static int animFrame8 = 0;
    private static int altCount;
    private static int fadeTarget;
    /**
     * Index of the selected row in the build list, used to pick from itemIds.
     */
    private static int fadeStep;
    static int cursor2;

    /**
     * Refreshes the city when in mode 43, asks BattleScreen for its trait info, then places two
     * equal-width buttons 2 px above the panel bottom. With panelX 0, panelWidth 240 and margin 5,
     * the left button is at x 5 and the right one at 240 - 50 - 5 = 185.
     */
    public static void layoutBottomButtons() {
        if (displayMode == 43) {
            cityId = BattleScreen.cityId;
            cityName = BattleScreen.cityName;
        }
        // Outside mode 43 the request uses whatever cityId was set earlier.
        BattleScreen.requestCityTraitInfo(cityId, ItemStore.getName(cityId));
        int var0 = 40 + 2 * margin;
        int var1 = 40 + 2 * margin;
        int var2 = TipPanel.getFrameHeight(8);
        cancelRect2 = new int[]{TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 2 - var2, var0, var2};
        rightButtonRect = new int[]{TipPanel.panelX + TipPanel.panelWidth - var1 - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - var2, var1, var2};
    }

    /**
     * In input phase 96 this takes the city from BattleScreen, lays out three button rectangles,
     * and rebuilds the garrison list.
     */
    public static void layoutTabs() {
        if (BattleScreen.inputPhase == 96) {
            cityId = BattleScreen.cityId;
            cityName = BattleScreen.cityName;
        }

        int var0 = 40 + 2 * margin;
        int var1 = 80 + 2 * margin;
        // The value GameScreen2 returns for image 2468 serves as a header offset in the rows
        // below.
        int var2 = GameScreen2.getTileY(2468, 0);
        int var3 = TipPanel.getFrameHeight(8);
        buildIds = new int[]{TipPanel.panelX + TipPanel.panelWidth - var0 - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - var3 - 5, var0, var3};
        // The left button is twice as wide as the others (80 + 2 * margin); both bottom buttons
        // sit 5 px higher than those in layoutBottomButtons.
        buildLevels = new int[]{TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 2 - var3 - 5, var1, var3};
        // This button sits in the header row beside the text window that drawGarrisonPanel draws
        // at the same y.
        buildCosts = new int[]{TipPanel.panelX + TipPanel.panelWidth - var0 - 5, TipPanel.contentY + 5 + 5 + var2 + 5, var0, var3};
        initGarrisonList();
    }

    /**
     * Does nothing while FiefScreen.cityIds is null, so the old list and buildCount stay until the
     * data arrives.
     */
    private static void initGarrisonList() {
        int var0 = GameScreen2.getTileY(2468, 0);
        if (FiefScreen.cityIds != null) {
            int var1 = TipPanel.getFrameHeight(8);
            // A row is three font lines but at least 60 px: a 16 px font gives 48, raised to 60,
            // and a 24 px font gives 72.
            rowHeight = 3 * UiDraw.getFontHeight();
            if (rowHeight < 60) {
                rowHeight = 60;
            }

            // Bounds are cast to short, so values above 32767 would wrap.
            short[] var2 = new short[]{
                    (short) (TipPanel.panelX + 5),
                    (short) (TipPanel.contentY + var0 * 2 + 20 + 25 + 5),
                    (short) (TipPanel.panelWidth - 15),
                    (short) (TipPanel.footerY - 15 - var1 - 10 - 25 - var0 * 3)
            };
            // Removed before being added so that repeated layout replaces the list instead of
            // stacking a second one.
            ListManager.removeList("garrisonlist");
            ListManager.addList("garrisonlist", var2);

            // setItemSize is called once per city id, each time with the same rowHeight.
            for (int var3 = 0; var3 < FiefScreen.cityIds.length; var3++) {
                ListManager.setItemSize("garrisonlist", rowHeight);
            }

            // Resets to the first row and puts focus on the buildCosts button (buildCount 0).
            ListManager.selectItem("garrisonlist", 0);
            selectedRow = 0;
            buildCount = 0;
        }
    }

    /**
     * Draws the garrison view. It shows a header, three icon buttons highlighted by buildCount,
     * and a caption picked by the city's color value. Below these is either a clipped, scrolled
     * list of cities or a placeholder text.
     */
    private static void drawGarrisonPanel() {
        if (FiefScreen.cityIds == null) {
            requesting = true;
        } else {
            requesting = false;
        }

        long var0 = cityId;
        GameScreen.showMessageId((short) 3282);
        int var1 = GameScreen2.getTileY(3491, 0);
        int var2 = GameScreen2.getTileY(2468, 0);
        GameScreen2.drawImage(3491, TipPanel.panelX + 5, TipPanel.contentY + (var2 + 5 + 5 + 5 - var1) / 2, 0);
        TipPanel.drawIconPanel(buildIds[0], buildIds[1], 8, buildIds[2], 2547, buildCount == 3);
        TipPanel.drawIconPanel(buildLevels[0], buildLevels[1], 8, buildLevels[2], 3279, buildCount == 2);
        TipPanel.drawIconPanel(buildCosts[0], buildCosts[1], 8, buildCosts[2], 3281, buildCount == 0);
        int var4 = 40 + 2 * margin;
        int var5 = TipPanel.panelX + 10;
        int var3 = 0;
        int var10 = 0;
        int var6;
        // In input phase 96 the color is read for BattleScreen's city instead of the copied
        // cityId.
        if (BattleScreen.inputPhase == 96) {
            var6 = ItemStore.getColor(BattleScreen.cityId);
        } else {
            var6 = ItemStore.getColor(var0);
        }

        // Clamped to at least 1 for indexing the label array, so 0 and negative values read entry
        // 1. The value -1 shows the permission text instead.
        int var7 = var6 <= 0 ? 1 : var6;
        TipPanel.drawWindow(5, var5 - 5, TipPanel.contentY + 5 + var2 + 5 + 5, ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 15 - var4, 25);
        TipPanel.drawOutlinedText(var6 == -1 ? LocaleStrings.localize(1853, "di_提示权限获取", null) : labelTexts[var7], var5, TipPanel.contentY + 5 + 5 + var2 + 5, 8321219, 0, 0);
        GameScreen2.drawImage(2482, TipPanel.panelX + 5, TipPanel.contentY + var2 + 5 + 5 + 5 + 25 + 5, 0);
        int var8;
        // The list is drawn only when it has items and the city data has arrived; otherwise the
        // else branch draws a placeholder.
        if (ListManager.getItemCount("garrisonlist") != 0 && !requesting) {
            var7 = ListManager.getList("garrisonlist")[2] - 10;
            int var9 = rowHeight;
            // Entry 3 of the list array acts as its visible height and entry 4 as its scroll
            // offset, subtracted from every row position.
            var10 = TipPanel.contentY + var2 * 2 + 25 + 10 + ListManager.getList("garrisonlist")[3];
            var8 = TipPanel.contentY + 10 + var2 * 2 + 20 + 25 - ListManager.getList("garrisonlist")[4];
            ListManager.drawList("garrisonlist", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + var2 + 5 + 5 + 5 + 25 + 5 + var2 + 5, var10 - 5 - (TipPanel.contentY + var2 + 5 + 5 + 5 + 25 + 5) - var2);
            GameScreen.drawFooter();
            // The clip is saved here and restored after the loop so later drawing is not cut to
            // the list area.
            int[] var16 = UiDraw.getClip();
            UiDraw.setClip(var5 - 5, TipPanel.contentY + var2 * 2 + 20 + 25 + 5 - 3, var7, ListManager.getList("garrisonlist")[3]);

            for (int var15 = 0; var15 < ListManager.getItemCount("garrisonlist"); var15++) {
                int var11 = ListManager.getItemOffset("garrisonlist", var15);
                // A row is drawn only when its position after scrolling falls inside the list
                // height.
                if (var11 - ListManager.getList("garrisonlist")[4] < ListManager.getList("garrisonlist")[3] && var11 - ListManager.getList("garrisonlist")[4] <= ListManager.getList("garrisonlist")[3]) {
                    TipPanel.drawWindow(5, var5 - 5, var8 - 5 + var11, var7, var9);
                    // The selection frame is drawn a few pixels larger than the row, and only
                    // while the list has focus.
                    if (selectedRow == var15 && buildCount == 1) {
                        TipPanel.drawWindow(3, var5 - 7, var8 - 8 + var11, var7 + 4, var9 + 6);
                    }

                    int var17 = var9;
                    int var12 = var8 - 5 + var11;
                    int var14 = var5;
                    int var13 = var15;
                    // Text highlight follows buildHover, while the frame above follows
                    // selectedRow.
                    boolean var18 = buildCount == 1 && buildHover == var13;
                    short var19;
                    // The icon is chosen from the city level and centered vertically. With a 60 px
                    // row and a 40 px image it sits 20 px down.
                    int var20 = GameScreen2.getTileY(var19 = TipPanel.pickFrame(FiefScreen.cityLevels[var13], 0), 0);
                    int var22 = GameScreen2.getTileX(var19, 0);
                    GameScreen2.drawImage(var19, var14, var12 + (var17 - var20) / 2, 0);
                    var14 += 5;
                    // Three text lines stack at one font height apart: title with level and
                    // profession, grade value, then the commander label and name.
                    UiDraw.drawText(FiefScreen.cityTitles[var13] + "(" + FiefScreen.itemTypes[var13] + LocaleStrings.localize(1586, "di_级", null) + LocaleStrings.localize(1820, "re_提示职业将", new String[][]{{"职业", RecordStore2.getText((int) FiefScreen.cityIds[var13])}}) + ")", var14 + var22 + margin, var12, 0, var18 ? 8321219 : GameScreen.palette[2]);
                    UiDraw.drawText(DataTable.getName(FiefScreen.itemGrades[var13]) + ":" + FiefScreen.cachedLevels[var13] + "", var14 + var22 + margin, var12 + UiDraw.getFontHeight(), 0, var18 ? GameScreen.palette[0] : GameScreen.palette[2]);
                    String var21 = LocaleStrings.localize(1969, "di_标题君主", null) + ":";
                    UiDraw.drawText(var21, var14 + var22 + margin, var12 + 2 * UiDraw.getFontHeight(), 0, var18 ? 3381657 : GameScreen.palette[2]);
                    UiDraw.drawText(FiefScreen.commanderNames[var13], var14 + var22 + margin + UiDraw.stringWidth(var21), var12 + 2 * UiDraw.getFontHeight(), 0, var18 ? GameScreen.palette[0] : GameScreen.palette[2]);
                }
            }

            UiDraw.setClip(var16[0], var16[1], var16[2], var16[3]);
        } else {
            TipPanel.drawWindow(5, var5 - 5,
                    TipPanel.contentY + var2 * 2 + 20 + 25 + 5,
                    ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 15, TipPanel.footerY - 15 - lineHeight - 10 - 25 - var2 * 3);
            TipPanel.drawOutlinedText(requesting ? LocaleStrings.localize(219, "di_请求中", null) : LocaleStrings.localize(5, "di_列表为空", null), var5, TipPanel.contentY + var2 * 2 + 20 + 25 + 10, 13421772, 0, 0);
        }
    }

    /**
     * Rebuilds the help menu group with one item per buttonIcons entry. Items are half the panel
     * width, centered horizontally, and stacked one frame height apart, starting so that nine rows
     * would be centered vertically.
     */
    private static void drawHelpCommands() {
        // With a width of 240 and panelX 0 this is 120, so items start at x (240 - 120) / 2 = 60.
        listWidth = (short) ((ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX) / 2);
        int lineHeight = TipPanel.getFrameHeight(0);
        int startY = TipPanel.contentY + (TipPanel.footerY - lineHeight * 9) / 2;
        // The old group is removed first, so calling again does not duplicate items.
        MenuManager.removeMenu(taxListKey, true);
        MenuManager.addGroup(taxListKey);

        int var2 = buttonIcons.length;
        for (int index = 0; index < var2; index++) {
            // Names run from "helpCmd10" to "helpCmd17" because the index is appended after the
            // digit 1.
            String itemName = "helpCmd1" + index;
            if (index == 7) {
                CommandQueue.addPositionedCommand(itemName, 8, buttonIcons[index], buttonIcons[index], "丞相", listWidth);
            } else if (index == 6) {
                CommandQueue.addPositionedCommand(itemName, 8, buttonIcons[index], buttonIcons[index], "大都督", listWidth);
            } else {
                CommandQueue.addPositionedCommand(itemName, 8, buttonIcons[index], buttonIcons[index], null, listWidth);
            }
            MenuManager.addItemAt(taxListKey, itemName, (ThreadUtil.getScreenWidth() - listWidth) / 2, startY + index * lineHeight);
        }
    }

    /**
     * Copies the city in input phase 94, sets the left and right bottom rectangles, and registers
     * an input field plus two icon commands in the homDownListKey group at those positions.
     */
    public static void layoutCommandButtons() {
        if (BattleScreen.inputPhase == 94) {
            cityId = BattleScreen.cityId;
            cityName = BattleScreen.cityName;
        }

        int var0 = 40 + 2 * margin;
        int var1 = TipPanel.getFrameHeight(8);
        int var2 = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
        buttonCounts = new int[]{TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 2 - var1, var0, var1};
        buttonStates = new int[]{TipPanel.panelX + var2 + 5 - var0, TipPanel.panelY + TipPanel.panelHeight - 2 - var1, var0, var1};
        MenuManager.addGroup(homDownListKey);
        int var3 = TipPanel.panelWidth - 10;
        // The input field is two font lines plus 5 px tall and spans the panel width minus 10.
        int var6 = 2 * UiDraw.getFontHeight() + 5;
        CommandQueue.addSimpleCommand(inputNames[0], var3, var6);
        MenuManager.addItemAt(homDownListKey, inputNames[0], TipPanel.panelX, TipPanel.contentY + 10 + 5 + 2 * UiDraw.getFontHeight());
        short var4 = closeIcon[0];
        // The right command uses closeIcon[0] and the left uses closeIcon[1]; each is sized to its
        // rectangle's width.
        CommandQueue.addPositionedCommand("cmd", 8, closeIcon[0], var4, null, buttonStates[2]);
        MenuManager.addItemAt(homDownListKey, "cmd", buttonStates[0], buttonStates[1]);
        CommandQueue.addPositionedCommand("cmd1", 8, closeIcon[1], closeIcon[1], null, buttonCounts[2]);
        MenuManager.addItemAt(homDownListKey, "cmd1", buttonCounts[0], buttonCounts[1]);
        buttonCursor = 0;
    }

    /**
     * Maps trends row n (0–6) to list mode 2n. For example, row 3 sets dragType 6 and loads mode
     * 6. Any other selection changes nothing.
     */
    private static void selectTrend() {
        int var0;
        if ((var0 = ListManager.getSelected("trends")) == 0) {
            selectedIndex = 4;
            dragType = 0;
            loadListForMode(0);
            GameScreen.skipFrame = true;
        } else if (var0 == 1) {
            selectedIndex = 4;
            dragType = 2;
            loadListForMode(2);
            GameScreen.skipFrame = true;
        } else if (var0 == 2) {
            selectedIndex = 4;
            dragType = 4;
            loadListForMode(4);
            GameScreen.skipFrame = true;
        } else if (var0 == 3) {
            selectedIndex = 4;
            dragType = 6;
            loadListForMode(6);
            GameScreen.skipFrame = true;
        } else if (var0 == 4) {
            selectedIndex = 4;
            dragType = 8;
            loadListForMode(8);
            GameScreen.skipFrame = true;
        } else if (var0 == 5) {
            selectedIndex = 4;
            dragType = 10;
            loadListForMode(10);
            GameScreen.skipFrame = true;
        } else if (var0 == 6) {
            selectedIndex = 4;
            dragType = 12;
            loadListForMode(12);
            GameScreen.skipFrame = true;
        }

    }

    /**
     * Draws the trends summary inside infoBounds. It totals counts over all active ids, builds
     * seven label and value pairs, and draws the rows that are visible after scrolling, all under
     * a clip that is restored at the end.
     */
    private static void drawTrendsList() {
        ListManager.drawList("trends", infoBounds[0] + infoBounds[2] - 5, infoBounds[1], infoBounds[3]);
        int[] var0 = UiDraw.getClip();
        UiDraw.setClip(infoBounds[0], infoBounds[1], infoBounds[2], infoBounds[3]);
        short var1 = infoBounds[0];
        short var2 = infoBounds[1];
        // The row width leaves room for a button: with margin 5 it is the area width minus 60.
        int var8 = infoBounds[2] - 10 - (40 + 2 * margin);
        // Row height is list entry 5 divided evenly among the items, minus 3. For example, 280
        // over 7 items gives 37. The list must have items here.
        int var9 = ListManager.getList("trends")[5] / ListManager.getItemCount("trends") - 3;
        short var10 = ListManager.getList("trends")[4];
        int var11 = ListManager.getSelected("trends");
        dragX = 0;
        int var5 = 0;
        int var6 = 0;
        int var12 = 0;
        int var13 = 0;
        boolean var14 = false;
        int var15 = 0;
        dragY = 0;
        dragMode = 0;
        long[] var3 = GameStateLoader.getActiveIds();

        dragMode = 0;

        for (int var17 = 0; var17 < var3.length; var17++) {
            // Negative ids are skipped.
            if (var3[var17] >= 0L) {
                int var18 = GameStateLoader.indexOfId(var3[var17]);
                var5 += GameStateLoader.countActiveRows(var18);
                var6 += GameStateLoader.getTierAt(var18);
                var12 += GameStateLoader.countMatchingRows(var18);
                var13 += GameStateLoader.getTierCountAt(var18);
                // These two calls take no index, so the values come from the last loop pass rather
                // than a sum.
                dragX = GameStateLoader.countIdleRows();
                dragY = GameStateLoader.countRowsStage3();
                int[] var4 = GameStateLoader.getRowInts2(var18);

                int var16;
                for (var16 = 0; var16 < var4.length; var16++) {
                    var15 += var4[var16];
                }

                var4 = GameStateLoader.getRowIntsAll()[var18];

                for (var16 = 0; var16 < var4.length; var16++) {
                    dragMode += var4[var16];
                }
            }
        }

        int var22 = 0;

        int var23;
        // Adds up KeyValueTable counts for every key in activeKeys(0). The total is kept in
        // closeState and added to dragMode in the sixth row.
        for (var23 = 0; var23 < RecordStore2.activeKeys(0).length; var23++) {
            var22 += KeyValueTable.getCount(RecordStore2.activeKeys(0)[var23]);
        }

        closeState = var22;
        String[] var7 = new String[]{
                new StringBuffer().append(LocaleStrings.localize(712, "di_建筑队列", null)).append("：").toString(),
                new StringBuffer().append(LocaleStrings.localize(1804, "di_标题征兵队列", null)).append("：").toString(),
                new StringBuffer().append(LocaleStrings.localize(1799, "di_标题研究队列", null)).append("：").toString(),
                new StringBuffer().append(LocaleStrings.localize(710, "di_将领", null)).append("：").toString(),
                new StringBuffer().append(LocaleStrings.localize(1982, "di_标题俘虏", null)).append("：").toString(),
                new StringBuffer().append(LocaleStrings.localize(1981, "di_标题兵力", null)).append("：").toString(),
                new StringBuffer().append(LocaleStrings.localize(945, "di_伤兵", null)).append("：").toString()
        };
        // Each value lines up with the label at the same index. Most are shown as "current/limit",
        // for example "3/5".
        String[] var21 = new String[]{
                new StringBuffer().append(var5).append("/").append(var6).toString(),
                new StringBuffer().append(var12).append("/").append(var13).toString(),
                new StringBuffer().append(dragX).append("/").append(dragY).toString(),
                new StringBuffer().append(RecordStore2.activeKeys(0).length).append("/").append(PlayerInfo.getSlotB()).toString(),
                new StringBuffer().append("").append(RecordStore2.activeKeys(1).length).append("/").append(PlayerInfo.getSlotB()).toString(),
                new StringBuffer().append("").append(dragMode + closeState).toString(),
                new StringBuffer().append("").append(var15).toString()
        };

        for (var23 = 0; var23 < ListManager.getItemCount("trends"); var23++) {
            int var24;
            // A row is drawn when its top is not below the area's bottom and its bottom is below
            // the area's top.
            if ((var24 = ListManager.getItemOffset("trends", var23)) - var10 <= infoBounds[3] && var24 - var10 + var9 > 0) {
                TipPanel.drawWindow(5, var1, var2 + var24 - var10, var8, var9);
                boolean var19 = focusState == 0 && var11 == var23;
                // Text is centered vertically: (row height - font height) / 2.
                UiDraw.drawText(var7[var23], var1 + 5, var2 + var24 - var10 + (var9 - lineHeight2) / 2, 0, var19 ? 16383799 : 8321219);
                UiDraw.drawText(var21[var23], var1 + 5 + UiDraw.stringWidth(var7[var23]), var2 + var24 - var10 + (var9 - lineHeight2) / 2, 0, var19 ? 16383799 : 8321219);
            }
        }

        MenuManager.renderMenu("trends", focusState == 0, false);
        UiDraw.setClip(var0[0], var0[1], var0[2], var0[3]);
    }

    /**
     * Opens FiefScreen for the chosen entry and switches to state 12. With a single active id it
     * always uses itemIds[0]; otherwise it uses the row stored in fadeStep. Tabs: 16 goes to 2, 14
     * to 1, 18 to 5, 24 to 3 and 26 to 4. Other codes such as 28 still switch state but select no
     * tab here.
     */
    private static void confirmSelection() {
        if (GameStateLoader.activeIds().length == 1) {
            FiefScreen.resetSession();
            FiefScreen.setSessionTime(itemIds[0]);
            if (dragType == 16) {
                FiefScreen.selectTab(2);
            } else if (dragType != 14 && dragType != 22) {
                if (dragType == 18 || dragType == 22) {
                    FiefScreen.selectTab(5);
                } else if (dragType == 24) {
                    FiefScreen.selectTab(3);
                } else if (dragType == 26) {
                    FiefScreen.selectTab(4);
                }
            } else {
                FiefScreen.selectTab(1);
            }

            GameStateMachine.setState(12);
        } else {
            FiefScreen.resetSession();
            FiefScreen.setSessionTime(itemIds[fadeStep]);
            if (dragType == 16) {
                FiefScreen.selectTab(2);
            } else if (dragType == 14) {
                FiefScreen.selectTab(1);
            } else if (dragType == 18) {
                FiefScreen.selectTab(5);
            } else if (dragType == 24) {
                FiefScreen.selectTab(3);
            } else if (dragType == 26) {
                FiefScreen.selectTab(4);
            }

            GameStateMachine.setState(12);
        }
    }

    /**
     * Resets every total, snapshots the active ids, and adds per-id totals for the given mode. It
     * then rebuilds the build list with one row per id and selects row 0 with focus on the list.
     */
    private static void loadListForMode(int var0) {
        byte var1 = 0;
        int var2 = GameScreen2.getTileY(2470, 0);
        tickCounter = 0;
        animFrame3 = 0;
        animFrame6 = 0;
        animFrame5 = 0;
        animFrame7 = 0;
        animFrame8 = 0;
        altCount = 0;
        fadeTarget = 0;
        itemIds = GameStateLoader.activeIds();
        int var3 = itemIds.length;
        animFrame2 = 0;
        animFrame1 = 0;

        for (int var4 = 0; var4 < var3; var4++) {
            int var5 = GameStateLoader.indexOfId(itemIds[var4]);
            if (var0 == 0) {
                tickCounter += GameStateLoader.countActiveSlots(var5);
                animFrame3 += GameStateLoader.getTierAt(var5);
            } else if (var0 == 2) {
                animFrame6 += GameStateLoader.countMatchingRows(var5);
                animFrame5 += GameStateLoader.getTierCountAt(var5);
            } else if (var0 == 4) {
                // These calls take no index, so each id adds the same value again.
                animFrame7 += GameStateLoader.countIdleRows();
                animFrame8 += GameStateLoader.countRowsStage3();
            } else if (var0 != 10 && var0 != 12) {
                if (var0 == 8) {
                    altCount += RecordStore2.activeKeys(1).length;
                } else if (var0 == 6) {
                    fadeTarget += RecordStore2.activeKeys(0).length;
                }
            }

        }

        int var13 = 40 + 2 * margin;
        int var6 = TipPanel.getFrameHeight(8);
        // The confirm button sits at the bottom right, 5 px from the panel edge and 2 px above its
        // bottom.
        buttonRect = new int[]{TipPanel.panelX + TipPanel.panelWidth - var13 - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - var6, var13, var6};
        ListManager.removeList(buildListKey);
        rowHeight = 3 * UiDraw.getFontHeight();
        if (rowHeight < 60) {
            rowHeight = 60;
        }

        short[] var19 = new short[]{
                (short) (TipPanel.panelX + 5),
                (short) (TipPanel.contentY + var2 + 5 + 5),
                (short) (TipPanel.panelWidth - 15),
                (short) (TipPanel.footerY - 15 - var6 - var2 - 15)
        };
        // Rows are added only when addList returns 0; otherwise the list stays empty and
        // animFrame1 and animFrame2 stay 0.
        if (ListManager.addList(buildListKey, var19) == 0) {
            for (int var14 = 0; var14 < var3; var14++) {
                ListManager.setItemSize(buildListKey, rowHeight);
                int var17 = GameStateLoader.indexOfId(itemIds[var14]);
                // Sums both row arrays for this id into the two overall totals.
                int[] var7 = GameStateLoader.getRowInts2All()[var17];
                int[] var8 = GameStateLoader.getRowIntsAll()[var17];
                int var9 = 0;
                int var10 = 0;

                int var11;
                for (var11 = 0; var11 < var7.length; var11++) {
                    var9 += var7[var11];
                }

                for (var11 = 0; var11 < var8.length; var11++) {
                    var10 += var8[var11];
                }

                animFrame2 += var10;
                animFrame1 += var9;
            }
        }

        ListManager.selectItem(buildListKey, 0);
        selectedRow = 0;
        buildListIndex = 0;
    }

    /**
     * Handles one frame of input for the list loaded in mode var0. Input is read only when
     * TipPanel's action state is 0; state 2 acts as a confirm without reading input. Confirming
     * while the button has focus returns 0. Confirming a row sets dragType for the mode, usually
     * prepares FiefScreen, and returns -1.
     */
    private static int handleInput(int var0) {
        int var1 = 0;
        int var2;
        if ((var2 = TipPanel.getActionState()) == 0) {
            // A tap inside buttonRect or key 262144 moves focus to the button.
            if (WindowRegistry.fillRect(1, buttonRect[0], buttonRect[1], buttonRect[2], buttonRect[3]) || WindowRegistry.isKeyPressed(262144)) {
                buildListIndex = 1;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            }

            // Keys 1 and 2 toggle focus between list and button, and key 65536 confirms.
            if (buildListIndex != 0) {
                if (WindowRegistry.isKeyPressed(1)) {
                    if (buildListIndex == 1) {
                        buildListIndex = 0;
                        WindowRegistry.clearInput();
                    } else if (buildListIndex == 0) {
                        buildListIndex = 1;
                        WindowRegistry.clearInput();
                    }
                } else if (WindowRegistry.isKeyPressed(65536)) {
                    var1 = 1;
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(2)) {
                    if (buildListIndex == 0) {
                        buildListIndex = 1;
                    } else if (buildListIndex == 1) {
                        buildListIndex = 0;
                    }

                    WindowRegistry.clearInput();
                }
            }

            // The return code carries both row and event. Values of 10000 or more mean a confirmed
            // row (10002 is row 2), and a value equal to the count means the cursor moved past the
            // last row. -1 becomes row 0, and -100 or less encodes a row (-103 is row 3) with
            // focus back on the list.
            selectedRow = ListManager.handleInput(buildListKey, 3);
            fadeStep = ListManager.getSelected(buildListKey);
            if (ListManager.getItemCount(buildListKey) != 0) {
                if (selectedRow >= 10000) {
                    selectedRow -= 10000;
                    buildListIndex = 0;
                    var1 = 1;
                } else if (selectedRow == ListManager.getItemCount(buildListKey)) {
                    selectedRow = ListManager.getItemCount(buildListKey) - 1;
                    if (selectedRow == ListManager.getItemCount(buildListKey) - 1) {
                        buildListIndex = 1;
                    }
                } else if (selectedRow == -1) {
                    selectedRow = 0;
                } else if (selectedRow <= -100) {
                    selectedRow = -selectedRow - 100;
                    buildListIndex = 0;
                }
            } else if (buildListIndex == 0) {
                buildListIndex = 1;
            }
        }

        if (var1 != 0 || var2 == 2) {
            if (buildListIndex == 1) {
                WindowRegistry.clearInput();
                return 0;
            }

            if (buildListIndex == 0) {
                // Mode 0 sets dragType 14 but does not call FiefScreen.setupList.
                if (var0 == 0) {
                    dragType = 14;
                    return -1;
                }

                if (var0 == 2) {
                    dragType = 14;
                    FiefScreen.setupList(0, 0);
                    return -1;
                }

                if (var0 == 6) {
                    dragType = 16;
                    FiefScreen.setupList(0, 0);
                    return -1;
                }

                if (var0 == 8) {
                    dragType = 18;
                    FiefScreen.setupList(0, 0);
                    return -1;
                }

                if (var0 == 10) {
                    dragType = 24;
                    FiefScreen.setupList(0, 0);
                    return -1;
                }

                if (var0 == 12) {
                    dragType = 26;
                    FiefScreen.setupList(0, 0);
                    return -1;
                }

                // In mode 4, if the entry has a stage-three id whose row stage is not 2,
                // FiefScreen opens directly at that group on tab 3 with dragType 28. Otherwise it
                // falls back to dragType 14.
                if (var0 == 4) {
                    if (GameStateLoader.getStageThreeId(GameStateLoader.indexOfId(itemIds[fadeStep])) != -1L && GameStateLoader.getRowStage(GameStateLoader.indexOfId(itemIds[fadeStep]), GameStateLoader.indexOfGroup(GameStateLoader.getStageThreeId(GameStateLoader.indexOfId(itemIds[fadeStep])))) != 2) {
                        dragType = 28;
                        FiefScreen.setSessionTime(itemIds[fadeStep]);
                        FiefScreen.selectedIndex2 = GameStateLoader.indexOfGroup(GameStateLoader.getStageThreeId(GameStateLoader.indexOfId(itemIds[fadeStep])));
                        FiefScreen.cursor = 3;
                        FiefScreen.buildTab = 3;
                        FiefScreen.reset();
                        return -1;
                    }

                    dragType = 14;
                    FiefScreen.setupList(0, 0);
                    return -1;
                }
            }
        }

        // Every path other than the button confirmation ends with -1, so a row confirmation shows
        // only through the dragType it set.
        return -1;
    }

}
