/*
 * Runs a family of country screens from shared static state: a numeric adjust panel with a slider,
 * a scrolling text panel, and request builders and reply parsers for server data. Each panel
 * follows an init, update, draw cycle over the same fields. Init lays out menu items and bounds,
 * update reads input once per frame and returns a sentinel until the user finishes, and draw
 * renders from the values update left behind. Request methods build a payload under a named output
 * buffer and queue it with a numeric message id. Handle methods read replies from a keyed input in
 * the fixed order the server writes them, fill per-tab arrays or pass values on to PlayerInfo and
 * SessionConfig, and show a dialog for negative result codes.
 */
package unnamed;

public final class CountryScreen {

    /**
     * These static initializers run once, when the class loads, so they capture the ThreadUtil and
     * Canvas values of that moment. Only panelWidth and panelHeight are recomputed later, by the
     * init methods.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    /**
     * Each init method re-reads this, so both panels follow the current Canvas width rather than
     * the width at class load.
     */
    private static int panelWidth = TipPanel.panelWidth - 10;
    private static int panelHeight;
    private static int bodyHeight;
    private static int rowHeight = TipPanel.getFrameHeight(8);
    private static int buttonWidth = 40 + 2 * CountryScreen.cellWidth;
    private static int lineHeight = UiDraw.getFontHeight();
    static int mode;
    private static short[] declareBounds;
    private static short[] listBounds;
    private static byte phase;
    static byte mode3;
    private static String applyReason;
    private static byte cityIndex;
    /**
     * Set to -1 once the list for the displayed city tab has arrived and the "city" list has been
     * rebuilt.
     */
    private static byte cityListState;
    private static String armyTitle;
    private static short[] panelBounds2;
    private static byte memberIndex;
    /**
     * A bitmask with one bit per member tab. parseMemberList clears the bit of each tab whose
     * reply it processes while listDirty is 1.
     */
    private static byte flagBits = 0;
    private static byte activeTab;
    private static boolean cityLoaded;
    private static boolean leftFlag;
    /**
     * maxValue and minValue bound the adjust panel. initAdjustPanel starts currentValue at
     * maxValue, and updateAdjust moves it by slider, keys or typed input.
     */
    private static long maxValue;
    private static long minValue;
    private static long currentValue;
    /**
     * Slider track as {x, y, width, height}. updateAdjust maps pointer x against it, and
     * drawAdjust places the bar and thumb in it.
     */
    private static short[] adjustRect;
    private static String adjustTitle;
    private static String adjustLabel;
    private static String illuText;
    /**
     * When 1, the return button has focus: its menu is rendered active and polled with mode 3.
     * When 0, input goes to the scroll entry, which is driven with mode 3 instead.
     */
    private static byte illuState;
    /**
     * City reply data, indexed [tab][row] for six tabs. cityCounts[tab] holds two shorts that
     * appear as "second/first" on the page label.
     */
    private static short[][] cityCounts;
    private static String[][] cityNames;
    private static byte[][] cityIcons;
    private static short[][] cityX;
    private static short[][] cityY;
    private static String[][] cityOwners;
    private static short[][] cityFlags;
    private static short[][] cityLevels;
    private static int[][] cityOccupied;
    private static int[][] cityCapacity;
    /**
     * Member reply data for four tabs. The extra column differs by tab and lives in a separate 1-D
     * array (icons for tab 0, scores for tab 1, costs for tab 2, durations for tab 3), so each
     * holds only the latest reply for its tab.
     */
    private static short[][] memberInfo;
    private static String[][] memberNames2;
    private static byte[][] memberGenders;
    private static byte[][] memberFlags;
    private static short[] memberIcons;
    private static long[] memberScores;
    private static long[] costValues;
    private static long[] durationValues;
    /**
     * Chooses which list a member reply rebuilds: 0 rebuilds "member" from tab 0, and 1 rebuilds
     * "memberrank" for memberIndex.
     */
    private static byte listDirty;
    /**
     * Military reply data for two tabs. Tab 0 fills militaryScores and militaryLabels, and tab 1
     * fills detailTimes and detailLabels.
     */
    private static short[][] militaryInfo;
    private static String[] militaryLabels;
    private static long[] militaryScores;
    private static String[] detailLabels;
    private static long[] detailTimes;
    static short[][] armyStats;
    static String[][] allyNames;
    static long[][] allyStamps;
    static String[][] allianceNames;
    static String[][] allyKings;
    static short corpSlots;
    static String captionText;

    /**
     * Must run before updateAdjust and drawAdjust, which rely on adjustRect, bodyHeight and the
     * "adjust" menu. Items are added in the order input, sure, max, return, so selection indices 0
     * to 3 match the choices handled in updateAdjust.
     */
    static void initAdjustPanel(long minimum, long maximum, String title, String label) {
        int sliderWidth;
        int iconSize;
        int textWidth;
        int buttonY;
        int sliderY;
        String[] layoutTags;
        String menuName;

        minValue = minimum;
        maxValue = maximum;
        currentValue = maximum;
        adjustTitle = title;
        adjustLabel = new StringBuffer().append(label).append("：").toString();
        layoutTags = new String[]{"inputadjust", "adjustmax", "adjustsure", "adjustreturn"};
        menuName = "adjust";
        // Computed before panelWidth is refreshed below, so it uses the width already stored. For
        // example, a width of 230 gives 172.
        sliderWidth = (panelWidth * 3) / 4;
        // The slider band is three times as tall as image 1893, which drawAdjust later uses as the
        // thumb.
        iconSize = GameScreen2.getTileY(1893, 0) * 3;
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = TipPanel.footerY - rowHeight - 15;
        buttonY = (TipPanel.panelY + TipPanel.panelHeight) - rowHeight - 5;
        TipPanel.measureText(title, panelWidth - 20);
        bodyHeight = iconSize + 25 + 10;
        // Places the body band at the bottom of the panel, bodyHeight pixels up. drawAdjust
        // derives its y1 the same way, so the two stay aligned.
        sliderY = TipPanel.contentY + 5 + panelHeight - bodyHeight;
        textWidth = UiDraw.stringWidth(adjustLabel);
        MenuManager.removeMenu(menuName, true);
        CommandQueue.addPositionedCommand(layoutTags[0], 11, -1, -1, "", panelWidth / 2);
        CommandQueue.addPositionedCommand(layoutTags[1], 8, 2663, 2663, "", buttonWidth);
        CommandQueue.addPositionedCommand(layoutTags[2], 8, 2570, 2570, "", buttonWidth);
        CommandQueue.addPositionedCommand(layoutTags[3], 8, 2547, 2547, "", buttonWidth);
        // Items are placed only when addGroup returns 0. The commands above are re-registered on
        // every call.
        if (MenuManager.addGroup(menuName) == 0) {
            // Centres the label and input field as one unit, with the field starting right after
            // the label width. With screenWidth 240, panelWidth 230 and textWidth 40: (240 - 155)
            // / 2 + 40 = 82, so the label occupies 42 to 82 and the field 82 to 197.
            MenuManager.addItemAt(menuName, layoutTags[0], ((screenWidth - (panelWidth / 2 + textWidth)) / 2) + textWidth, sliderY + 5 + (25 - TipPanel.getFrameHeight(11)) / 2);
            MenuManager.addItemAt(menuName, layoutTags[2], TipPanel.panelX + 5, buttonY);
            MenuManager.addItemAt(menuName, layoutTags[1], (screenWidth - buttonWidth) / 2, buttonY);
            MenuManager.addItemAt(menuName, layoutTags[3], ((TipPanel.panelX + TipPanel.panelWidth) - 5) - buttonWidth, buttonY);
        }
        // Starts the selection on index 1, the sure button placed at the left.
        MenuManager.setSelected(menuName, 1);
        // The track sits 30 pixels below sliderY, under the input row.
        adjustRect = new short[]{(short) ((screenWidth - sliderWidth) / 2), (short) (sliderY + 30), (short) sliderWidth, (short) iconSize};
    }

    /**
     * Resets currentValue to 1 and then raises it to minValue or lowers it to maxValue. For
     * example, min 5 and max 100 give 5, and min 0 and max 0 give 0.
     */
    public static void clampValue(long value) {
        currentValue = 1L;
        if (1L < minValue) {
            currentValue = minValue;
        }
        if (currentValue > maxValue) {
            currentValue = maxValue;
        }
    }

    /**
     * Returns -1 while the panel stays open, currentValue when sure (index 1) is activated, and
     * -100 after return (index 3) has removed the menu. Callers poll it once per frame.
     */
    static long updateAdjust() {
        int cursorX;
        String input;
        long parsed;
        int offset;
        String action;
        byte choice;

        // Typed text is taken only when it is non-empty, differs from the current value and is
        // numeric. Values below minValue are raised to it. Non-numeric text leaves the window
        // open.
        if (!(input = WindowRegistry.getWindowText("adjust")).equals("")) {
            if (!input.equals(new StringBuffer().append(currentValue).append("").toString())) {
                if (ThreadUtil.isNumeric(input)) {
                    if ((parsed = ThreadUtil.parseLong(input)) < minValue) {
                        currentValue = minValue;
                    } else {
                        currentValue = parsed;
                    }
                    WindowRegistry.removeWindow("adjust");
                }
            }
        }
        // A press (1) or drag (8) anywhere across the panel-wide strip at track height counts as
        // slider input. This strip is wider than the track itself.
        if (WindowRegistry.fillRect(1, TipPanel.panelX + 5, adjustRect[1], panelWidth, adjustRect[3])
                || WindowRegistry.fillRect(8, TipPanel.panelX + 5, adjustRect[1], panelWidth, adjustRect[3])) {
            // pointer on the slider: map its position to a value
            cursorX = WindowRegistry.getCursorX();
            // Maps the offset proportionally: with maxValue 1000, a track width of 172 and an
            // offset of 43, the value is 1000 * 43 / 172 = 250. An offset at or left of the track
            // start gives 0, and one at or past its end gives maxValue.
            if ((offset = cursorX - adjustRect[0]) > 0) {
                if (offset < adjustRect[2]) {
                    currentValue = (maxValue * offset) / adjustRect[2];
                } else if (offset >= adjustRect[2]) {
                    currentValue = maxValue;
                }
            } else if (offset <= 0) {
                currentValue = 0L;
            }
        } else {
            // This key jumps the selection to index 1. The other key below jumps it to the last
            // item, firstFreeSlot minus one.
            if (WindowRegistry.isKeyPressed(131072)) {
                TipPanel.markActionTime();
                MenuManager.setSelected("adjust", 1);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected("adjust", MenuManager.firstFreeSlot("adjust") - 1);
                WindowRegistry.clearInput();
            } else {
                // Pressing or holding these keys steps the value by one, and it stops at minValue
                // or maxValue.
                if (WindowRegistry.isKeyPressed(4) || WindowRegistry.isKeyHeld(4)) {
                    if (currentValue > minValue) {
                        currentValue = currentValue - 1L;
                    }
                } else if (WindowRegistry.isKeyPressed(8) || WindowRegistry.isKeyHeld(8)) {
                    if (currentValue < maxValue) {
                        currentValue = currentValue + 1L;
                    }
                }
                // A returned selection string ending in "2" marks activation of the selected item.
                action = MenuManager.pollSelection("adjust", 3);
                if (action.endsWith("2")) {
                    choice = MenuManager.getSelected("adjust");
                    if (choice == 0) {
                        GameScreen.skipFrame = true;
                        // Choosing the input field opens a numeric input window, limited to 10
                        // characters, prefilled with the current value. Its text is picked up at
                        // the top of a later updateAdjust call.
                        WindowRegistry.addWindow("adjust", LocaleStrings.localize(542, "di_\u6807\u9898\u8c03\u6574\u6570\u503c", null),
                            new StringBuffer().append(currentValue).append("").toString(), 0, 0, 10, 1, false);
                    } else if (choice == 1) {
                        return currentValue;
                    } else if (choice == 2) {
                        currentValue = maxValue;
                    } else if (choice == 3) {
                        MenuManager.removeMenu("adjust", true);
                        return -100L;
                    }
                }
            }
        }
        return -1L;
    }

    /**
     * Draws from the state left by initAdjustPanel and updateAdjust. The thumb's x is the track
     * start plus width * progress / 100, centred by half the tile width.
     */
    static void drawAdjust() {
        int tileHeight;
        int tileWidth;
        int x0;
        int y0;
        int y1;
        int progress;

        GameScreen.showMessageId((short) 2558);
        tileHeight = GameScreen2.getTileY(1893, 0);
        tileWidth = GameScreen2.getTileX(1893, 0);
        x0 = TipPanel.panelX + 5;
        y0 = TipPanel.contentY + 5;
        progress = 0;
        // A range whose maximum is zero or less shows a full bar. Otherwise, for example, 250 of
        // 1000 gives 25 percent, and anything above the maximum is capped at 100.
        if (maxValue <= 0L) {
            progress = 100;
        } else {
            progress = (int) ((currentValue * 100L) / maxValue);
            if (progress > 100) {
                progress = 100;
            }
        }
        TipPanel.drawWindow(5, x0, y0, panelWidth, panelHeight);
        UiDraw.setColor(13421772);
        UiDraw.getWrappedTextBottom(adjustTitle, x0 + 10, y0 + 5, x0 + 10, y0, panelWidth - 10, panelHeight);
        // Same body-band top as sliderY in initAdjustPanel, so the separator and label line up
        // with the placed input field.
        y1 = y0 + (panelHeight - bodyHeight);
        TipPanel.drawTextPanel(x0 + 2, y1 - 5, 10, panelWidth - 5, "", false);
        y1 += 5;
        int inputX = MenuManager.getItemX("adjust", "inputadjust");
        // The label is right-aligned against the input item's x, so it ends exactly where the
        // field begins.
        UiDraw.drawText(adjustLabel, inputX - UiDraw.stringWidth(adjustLabel), y1 + 2, 0, 3381657);
        TipPanel.drawProgressBar(adjustRect[0], adjustRect[1] + (adjustRect[3] / 3), adjustRect[2], progress, 2);
        GameScreen2.drawImage(1893, (adjustRect[0] + ((adjustRect[2] * progress) / 100)) - (tileWidth / 2), (adjustRect[1] + ((adjustRect[3] - tileHeight) / 2)) - 3, 0);
        // The field's text is refreshed from currentValue every frame, so slider and key changes
        // show immediately.
        CommandQueue.setLabel("inputadjust", new StringBuffer().append(currentValue).append("").toString());
        MenuManager.renderMenu("adjust", true, true);
    }

    /**
     * Must run before updateIllu and drawIllu. The scroll entry's visible area is the panel, and
     * its content height is the measured text plus one line.
     */
    public static void initIlluPanel(String text) {
        illuText = text;
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = TipPanel.footerY - 15 - rowHeight;
        int contentWidth = TipPanel.measureText(illuText, panelWidth - 20);
        ImageCache.removeEntry("illu");
        ImageCache.addEntry("illu", new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
            (short) panelWidth, (short) panelHeight});
        ImageCache.setSize("illu", panelWidth, contentWidth + lineHeight);
        MenuManager.removeMenu("illu", true);
        CommandQueue.addPositionedCommand("illureturn", 8, 2547, 2547, "", buttonWidth);
        // The single return button is placed only when addMenu returns 0, at the bottom right of
        // the panel.
        if (MenuManager.addMenu("illu", (TipPanel.panelX + panelWidth) - buttonWidth, (TipPanel.panelY + TipPanel.panelHeight) - 5 - rowHeight, buttonWidth, rowHeight) == 0) {
            MenuManager.addItem("illu", "illureturn");
        }
        // Starts with the return button focused.
        illuState = 1;
    }

    /**
     * Returns 0 after the return button is activated, and clears illuText; otherwise returns -1.
     */
    public static int updateIllu() {
        int dragResult;

        // Focus goes back to the button when the drag call returns 2, or when entry slot 3 is at
        // least slot 7. Input is cleared only in the drag case.
        if ((dragResult = ImageCache.handleDrag("illu", illuState == 0 ? 3 : 2)) == 2
            || ImageCache.getEntry("illu")[3] >= ImageCache.getEntry("illu")[7]) {
            illuState = 1;
            if (dragResult == 2) {
                WindowRegistry.clearInput();
            }
        }
        // This key hands focus from the button to the scroll entry. Clearing input stops the same
        // press from acting again this frame.
        if (WindowRegistry.isKeyPressed(1) && illuState == 1) {
            illuState = 0;
            WindowRegistry.clearInput();
        }
        if (WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            MenuManager.setSelected("illu", MenuManager.firstFreeSlot("illu") - 1);
            WindowRegistry.clearInput();
        }
        // The button is polled with mode 3 only while it has focus.
        String action = MenuManager.pollSelection("illu", illuState == 1 ? 3 : 2);
        if (action.endsWith("2")) {
            illuText = null;
            return 0;
        }
        return -1;
    }

    /**
     * A non-null title string takes priority over the message id.
     */
    public static void drawIllu(String title, short titleId) {
        if (title != null) {
            GameScreen.showMessage(title);
        } else {
            GameScreen.showMessageId(titleId);
        }
        MenuManager.renderMenu("illu", illuState == 1, false);
        int x0 = TipPanel.panelX + 5;
        int y0 = TipPanel.contentY + 5;
        // Entry slot 5 gives the scroll offset. Text is drawn shifted up by it and clipped from y0
        // + 5.
        short scrollOffset = ImageCache.getEntry("illu")[5];
        TipPanel.drawWindow(5, x0, y0, panelWidth, panelHeight);
        ImageCache.drawEntry("illu", x0 + panelWidth - 5, y0 + 3, panelHeight - 6);
        UiDraw.setColor(6280918);
        UiDraw.getWrappedTextBottom(illuText, x0 + 5, y0 + 5 - scrollOffset, x0 + 5, y0 + 5, panelWidth - 15, panelHeight - 10);
    }

    /**
     * Writes a header from SessionConfig.getEventTime, then the tab byte and page short, and
     * queues the bytes as message 5124. The same key is used for create, write, toByteArray and
     * close, and the buffer is closed after its bytes are taken.
     */
    private static void requestCityList(int tab, int page) {
        String key = "reqCityList";
        DataReader.createOutput("reqCityList");
        DataReader.openResource(key, SessionConfig.getEventTime());
        DataReader.writeByte(key, (byte) tab);
        DataReader.writeShort(key, (short) page);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 5124, payload);
    }

    /**
     * Reply layout: result byte, then, only when it is 0, a tab byte, two count shorts, a row
     * count byte, and for each row a name, icon byte, x, y, owner, flags, level and two ints. The
     * tab must be 0 to 5, and the signed count byte limits a reply to 127 rows.
     */
    public static void handleCityList(String key) {
        byte result = DataReader.readByte2(key);
        if (result == 0) {
            byte tab = DataReader.readByte2(key);
            // The outer arrays for all six tabs are allocated once, on the first reply. After
            // that, only the arrays for the received tab are replaced.
            if (cityNames == null) {
                cityNames = new String[6][];
                cityIcons = new byte[6][];
                cityX = new short[6][];
                cityY = new short[6][];
                cityOwners = new String[6][];
                cityFlags = new short[6][];
                cityLevels = new short[6][];
                cityOccupied = new int[6][];
                cityCapacity = new int[6][];
                cityCounts = new short[6][2];
            }
            cityCounts[tab][0] = DataReader.readShort2(key);
            cityCounts[tab][1] = DataReader.readShort2(key);
            byte count = DataReader.readByte2(key);
            cityNames[tab] = new String[count];
            cityIcons[tab] = new byte[count];
            cityX[tab] = new short[count];
            cityY[tab] = new short[count];
            cityOwners[tab] = new String[count];
            cityFlags[tab] = new short[count];
            cityLevels[tab] = new short[count];
            cityOccupied[tab] = new int[count];
            cityCapacity[tab] = new int[count];
            int i = 0;
            do {
                if (i >= count) {
                    // Replies for a tab other than the displayed cityIndex are stored but leave
                    // the list untouched.
                    if (tab != cityIndex) {
                        break;
                    }
                    ListManager.removeItems("city");
                    int j = 0;
                    do {
                        if (j >= count) {
                            // Sets the page label to "second/first": cityCounts {5, 2} gives
                            // "2/5".
                            CommandQueue.setLabel("page", new StringBuffer().append(cityCounts[tab][1]).append("/").append(cityCounts[tab][0]).toString());
                            cityListState = -1;
                            TipPanel.setTipVisible(false);
                            break;
                        }
                        ListManager.setItemSize("city", 60);
                        ++j;
                    } while (true);
                    break;
                }
                cityNames[tab][i] = DataReader.readUTF2(key);
                cityIcons[tab][i] = DataReader.readByte2(key);
                cityX[tab][i] = DataReader.readShort2(key);
                cityY[tab][i] = DataReader.readShort2(key);
                cityOwners[tab][i] = DataReader.readUTF2(key);
                cityFlags[tab][i] = DataReader.readShort2(key);
                cityLevels[tab][i] = DataReader.readShort2(key);
                cityOccupied[tab][i] = DataReader.readInt2(key);
                cityCapacity[tab][i] = DataReader.readInt2(key);
                ++i;
            }
            while (true);
        }
    }

    /**
     * Same layout as requestCityList (header, tab, page), queued as message 5126.
     */
    private static void requestRolesList(int tab, int page) {
        String key = "reqRolesList";
        DataReader.createOutput("reqRolesList");
        DataReader.openResource(key, SessionConfig.getEventTime());
        DataReader.writeByte(key, (byte) tab);
        DataReader.writeShort(key, (short) page);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 5126, payload);
    }

    /**
     * A result of 0 leads to parsing the member list that follows. Any other result shows a dialog
     * and leaves the rest of the reply unread.
     */
    public static void handleCountryJoin(String key) {
        byte result = DataReader.readByte2(key);
        if (result == 0) {
            parseMemberList(key);
            TipPanel.setTipVisible(false);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null));
        }
    }

    /**
     * Reply layout: tab byte, two shorts, a row count byte, and for each row a name, gender byte,
     * flag byte and the tab's extra column (a short for tab 0, a long otherwise). A tab value of 4
     * is stored as tab 0.
     */
    private static void parseMemberList(String key) {
        byte tab = DataReader.readByte2(key);
        if (tab == 4) {
            tab = 0;
        }
        if (memberNames2 == null) {
            memberNames2 = new String[4][];
            memberGenders = new byte[4][];
            memberFlags = new byte[4][];
            memberInfo = new short[4][2];
        }
        memberInfo[tab][0] = DataReader.readShort2(key);
        memberInfo[tab][1] = DataReader.readShort2(key);
        byte count = DataReader.readByte2(key);
        if (tab == 0) {
            memberIcons = new short[count];
        } else if (tab == 1) {
            memberScores = new long[count];
        } else if (tab == 2) {
            costValues = new long[count];
        } else if (tab == 3) {
            durationValues = new long[count];
        }
        memberNames2[tab] = new String[count];
        memberGenders[tab] = new byte[count];
        memberFlags[tab] = new byte[count];
        for (int i = 0; i < count; ++i) {
            memberNames2[tab][i] = DataReader.readUTF2(key);
            memberGenders[tab][i] = DataReader.readByte2(key);
            memberFlags[tab][i] = DataReader.readByte2(key);
            if (tab == 0) {
                memberIcons[i] = DataReader.readShort2(key);
            } else if (tab == 1) {
                memberScores[i] = DataReader.readLong2(key);
            } else if (tab == 2) {
                costValues[i] = DataReader.readLong2(key);
            } else if (tab == 3) {
                durationValues[i] = DataReader.readLong2(key);
            }
        }
        // With listDirty 0, the "member" list is always rebuilt from tab 0, whatever tab this
        // reply carried, with one row per tab-0 member.
        if (listDirty == 0) {
            if (memberNames2 != null && memberNames2[0] != null) {
                ListManager.removeList("member");
                ListManager.addList("member", new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
                        (short) (TipPanel.panelWidth - 15), (short) ((TipPanel.footerY - 20) - 2 * rowHeight)});
                for (int i = 0; i < memberNames2[0].length; ++i) {
                    ListManager.setItemSize("member", lineHeight + 6);
                }
            }
        } else if (listDirty == 1) {
            // Requires panelBounds2 to be set. The "memberrank" list is rebuilt only for the tab
            // currently shown, with its height reduced by one button row.
            if (tab == memberIndex) {
                ListManager.removeList("memberrank");
                ListManager.addList("memberrank", new short[]{panelBounds2[0], panelBounds2[1], panelBounds2[2],
                    (short) ((panelBounds2[3] - 5) - rowHeight)});
                for (int i = 0; i < memberNames2[tab].length; ++i) {
                    ListManager.setItemSize("memberrank", lineHeight + 6);
                }
            }
            // clear this tab's pending bit
            int mask = 255 ^ (byte) (int) MathUtil.power(2, tab);
            flagBits &= mask;
        }
    }

    /**
     * Reply layout: result byte, three resource longs, status byte, and the country block only
     * when status is 0. Result dialogs are shown only when status is 0, and a result of 0 just
     * hides the tip.
     */
    public static void handleTechResult(String key) {
        byte result = DataReader.readByte2(key);
        readResourceData(key);
        byte status = DataReader.readByte2(key);
        if (status == 0) {
            readCountryData(key);
            TipPanel.setTipVisible(false);
            if (result == -1) {
                TipPanel.showSureDialog(LocaleStrings.localize(544, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u57281", null));
                return;
            }
            if (result == -2) {
                TipPanel.showSureDialog(LocaleStrings.localize(545, "di_\u63d0\u793a\u5347\u7ea7\u6743\u9650", null));
                return;
            }
            if (result == -3) {
                TipPanel.showSureDialog(LocaleStrings.localize(546, "di_\u63d0\u793a\u70b9\u6570\u4e0d\u591f", null));
                return;
            }
            if (result == -4) {
                TipPanel.showSureDialog(LocaleStrings.localize(547, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u591f", null));
                return;
            }
            if (result == -5) {
                TipPanel.showSureDialog(LocaleStrings.localize(548, "di_\u63d0\u793a\u7cae\u4e0d\u591f\u52a0\u70b9", null));
                return;
            }
            if (result == -6) {
                TipPanel.showSureDialog(LocaleStrings.localize(549, "di_\u63d0\u793a\u52a0\u70b9\u5931\u8d25", null));
                return;
            }
            if (result == -5) {
                TipPanel.showSureDialog(LocaleStrings.localize(550, "di_\u63d0\u793a\u79d1\u6280\u5df2\u6ee1", null));
            }
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null));
        }
    }

    /**
     * Reads three longs whose order must match the reply: gold, bonus points, then the last update
     * time.
     */
    private static void readResourceData(String key) {
        PlayerInfo.setGold(DataReader.readLong2(key));
        PlayerInfo.setBonusPoints(DataReader.readLong2(key));
        AccountStore.setLastUpdateTime(DataReader.readLong2(key));
    }

    /**
     * Reads ten fields in a fixed order (int, long, long, int, long, long, then four shorts). Any
     * change to the reply order shifts every later read.
     */
    private static void readCountryData(String key) {
        SessionConfig.setLevelCount(DataReader.readInt2(key));
        SessionConfig.setStartTime(DataReader.readLong2(key));
        SessionConfig.setEndTime(DataReader.readLong2(key));
        SessionConfig.setPhase(DataReader.readInt2(key));
        SessionConfig.setLastTick(DataReader.readLong2(key));
        SessionConfig.setFrameCount(DataReader.readLong2(key));
        SessionConfig.setScoreLimit(DataReader.readShort2(key));
        SessionConfig.setLivesLeft(DataReader.readShort2(key));
        SessionConfig.setSpeedLevel(DataReader.readShort2(key));
        SessionConfig.setCoinLimit(DataReader.readShort2(key));
    }

    /**
     * Reads the same resources as handleTechResult, plus a PlayerInfo tick long. Country data and
     * timers are read only when status is 0. On success, the message built from the refreshed
     * SessionConfig values is stored in armyTitle, and no dialog is shown.
     */
    public static void handleDonateResult(String key) {
        byte result = DataReader.readByte2(key);
        readResourceData(key);
        PlayerInfo.setTickA(DataReader.readLong2(key));
        byte status = DataReader.readByte2(key);
        if (status == 0) {
            readCountryData(key);
            SessionConfig.readTimers(key);
        }
        if (result == 0) {
            TipPanel.setTipVisible(false);
            String message = LocaleStrings.localize(403, "re_\u56fd\u5bb6\u79d1\u6280",
                    new String[][]{{"\u7b49\u7ea7", new StringBuffer().append(SessionConfig.getLevelCount()).append("").toString()},
                    {"\u79ef\u5206", new StringBuffer().append(SessionConfig.getStartTime()).append("").toString()},
                    {"\u4e0b\u7ea7\u79ef\u5206", new StringBuffer().append(SessionConfig.getEndTime()).append("").toString()},
                    {"\u4e0b\u7ea7\u79ef\u5206", new StringBuffer().append(SessionConfig.getEndTime()).append("").toString()},
                    {"\u79ef\u5206", new StringBuffer().append(SessionConfig.getStartTime()).append("").toString()},
                    {"\u53ef\u63a5\u53d7\u79ef\u5206", new StringBuffer().append(SessionConfig.getSlotTime1()).append("").toString()},
                    {"\u94dc\u94b1", new StringBuffer().append(SessionConfig.getSlotTime2()).append("").toString()}});
            String firstCopy = message;
            String secondCopy = message;
            armyTitle = message;
            return;
        }
        // Each failure code maps to its own dialog text; some codes use an inline string instead
        // of a localized one.
        String text = "";
        if (result == -1) {
            text = LocaleStrings.localize(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null);
        } else if (result == -2) {
            text = LocaleStrings.localize(552, "di_\u63d0\u793a\u6350\u732e\u5931\u8d25", null);
        } else if (result == -3) {
            text = LocaleStrings.localize(551, "di_\u63d0\u793a\u65b0\u624b\u6350\u732e", null);
        } else if (result == -4) {
            text = "\u6350\u732e\u989d\u5ea6\u8d85\u8fc7\u4e2a\u4eba\u5355\u65e5\u80fd\u591f\u6350\u732e\u7684\u6570\u91cf!";
        } else if (result == -5) {
            text = LocaleStrings.localize(215, "di_\u63d0\u793a\u6ca1\u6709\u9ec4\u91d1", null);
        } else if (result == -6) {
            text = "\u56fd\u5bb6\u5f53\u65e5\u5df2\u7ecf\u65e0\u6cd5\u518d\u63a5\u53d7\u66f4\u591a\u79ef\u5206!";
        }
        TipPanel.showSureDialog(text);
    }

    /**
     * Writes three longs with no header, unlike the list requests, and queues them as message
     * 5132.
     */
    private static void requestDonate(long firstAmount, long secondAmount, long thirdAmount) {
        String key = "REQ_COUNTRY_DONATE_RESOUTCE";
        DataReader.createOutput("REQ_COUNTRY_DONATE_RESOUTCE");
        DataReader.writeLong(key, firstAmount);
        DataReader.writeLong(key, secondAmount);
        DataReader.writeLong(key, thirdAmount);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 5132, payload);
    }

    /**
     * The reply has the same layout as handleDonateResult. When status is nonzero, both the status
     * dialog and the result dialog below are requested in turn.
     */
    public static void handleDonateReply(String key) {
        byte result = DataReader.readByte2(key);
        readResourceData(key);
        PlayerInfo.setTickA(DataReader.readLong2(key));
        byte status = DataReader.readByte2(key);
        if (status == 0) {
            readCountryData(key);
            SessionConfig.readTimers(key);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null));
        }
        if (result == 0) {
            TipPanel.showSureDialog("\u6350\u732e\u6210\u529f!");
            return;
        }
        String text = "";
        if (result == -1) {
            text = LocaleStrings.localize(552, "di_\u63d0\u793a\u6350\u732e\u5931\u8d25", null);
        } else if (result == -2) {
            text = LocaleStrings.localize(551, "di_\u63d0\u793a\u65b0\u624b\u6350\u732e", null);
        } else if (result == -3) {
            text = LocaleStrings.localize(553, "di_\u63d0\u793a\u6350\u732e\u6700\u503c", null);
        } else if (result == -4) {
            text = LocaleStrings.localize(554, "di_\u63d0\u793a\u6350\u732e\u8d85\u8fc7", null);
        } else if (result == -5) {
            text = LocaleStrings.localize(555, "di_\u63d0\u793a\u65e0\u6cd5\u63a5\u53d7\u7cae", null);
        } else if (result == -6) {
            text = LocaleStrings.localize(215, "di_\u63d0\u793a\u6ca1\u6709\u9ec4\u91d1", null);
        }
        TipPanel.showSureDialog(text);
    }

    /**
     * Writes the notice type byte and then the text, and queues them as message 5134.
     */
    private static void requestNoticeModify(int noticeType, String text) {
        String key = "reqCountryNoticeModify";
        DataReader.createOutput("reqCountryNoticeModify");
        DataReader.writeByte(key, (byte) noticeType);
        DataReader.writeUTF(key, text);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 5134, payload);
    }

    /**
     * The reply carries no text. On success, CountryNotice.announceText must already hold the
     * edited notice, because it is copied into task progress for type 0 or task target for type 1.
     */
    public static void handleNoticeModify(String key) {
        byte result = DataReader.readByte2(key);
        byte noticeType = DataReader.readByte2(key);
        if (result == 0) {
            if (noticeType == 0) {
                SessionConfig.setTaskProgress(CountryNotice.announceText);
            } else if (noticeType == 1) {
                SessionConfig.setTaskTarget(CountryNotice.announceText);
            }
            TipPanel.setTipVisible(false);
            return;
        }
        String text = "";
        if (result == -1) {
            text = LocaleStrings.localize(498, "di_\u6ca1\u6709\u56fd\u5bb6", null);
        } else if (result == -2) {
            text = LocaleStrings.localize(307, "di_\u63d0\u793a\u6ca1\u6709\u6743\u9650", null);
        } else if (result == -3) {
            text = LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null);
        } else if (result == -4) {
            text = LocaleStrings.localize(556, "di_\u63d0\u793a\u8d85\u51fa\u8303\u56f4", null);
        }
        TipPanel.showSureDialog(text);
    }

    /**
     * Same tab and page layout as the list requests but with no header, queued as message 5164.
     */
    private static void requestCountryNews(int tab, int page) {
        String key = "reqCountryNews";
        DataReader.createOutput("reqCountryNews");
        DataReader.writeByte(key, (byte) tab);
        DataReader.writeShort(key, (short) page);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 5164, payload);
    }

    /**
     * militaryInfo is allocated before the result is read, and the tab byte is read even on
     * failure. Tab 0 rows are a long then a name, and tab 1 rows are a time long then a label.
     */
    public static void handleMilitaryList(String key) {
        if (militaryInfo == null) {
            militaryInfo = new short[2][2];
        }
        byte result = DataReader.readByte2(key);
        byte tab = DataReader.readByte2(key);
        if (result == 0) {
            militaryInfo[tab][0] = DataReader.readShort2(key);
            militaryInfo[tab][1] = DataReader.readShort2(key);
            byte count = DataReader.readByte2(key);
            if (tab == 0) {
                militaryScores = new long[count];
                militaryLabels = new String[count];
            } else if (tab == 1) {
                detailLabels = new String[count];
                detailTimes = new long[count];
            }
            for (int i = 0; i < count; ++i) {
                if (tab == 0) {
                    militaryScores[i] = DataReader.readLong2(key);
                    militaryLabels[i] = DataReader.readUTF2(key);
                } else if (tab == 1) {
                    detailTimes[i] = DataReader.readLong2(key);
                    detailLabels[i] = DataReader.readUTF2(key);
                }
            }
            // Clears the loading flag of the tab that arrived. The view is refreshed only when
            // that tab is activeTab.
            if (tab == 0) {
                cityLoaded = false;
                if (tab == activeTab) {
                    clearTrendTitles();
                }
            } else if (tab == 1) {
                leftFlag = false;
                if (tab == activeTab) {
                    clearTrendContents();
                }
            }
        } else {
            // On failure, both loading flags are cleared, so neither tab stays waiting.
            cityLoaded = false;
            leftFlag = false;
        }
    }

    /**
     * Writes the role id, then the int value, then the text, which is not the parameter order, and
     * queues them as message 5166.
     */
    private static void requestMilitary(long roleId, String text, int value) {
        String key = "reqCountryMilitary";
        DataReader.createOutput("reqCountryMilitary");
        DataReader.writeLong(key, roleId);
        DataReader.writeInt(key, value);
        DataReader.writeUTF(key, text);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 5166, payload);
    }
}
