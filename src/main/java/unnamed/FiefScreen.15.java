package unnamed;

public final class FiefScreen {
    public static int dialogState;
    private static int fontHeight = Gfx.fontHeight();
    private static int spacing = 5 * FiefScreen.screenWidth / 240;
    static int panelWidth = 0;
    static int panelHeight = 0;
    private static int buttonHeight = Ui.buttonHeight(8);
    private static int buttonWidth = 60 + 2 * FiefScreen.spacing;
    static long playerId = -1L;
    static int cityId;
    static short[] rowA;
    static short[] rowB;
    static short[] rowC;
    static int subTab;
    static final int titleHeight = Sprites.height(1876, 0);
    private static int typeTab;
    static int tabIndex = 0;
    private static byte orderState;
    private static byte techScreen = 0;
    static short[] optionValues = {1, 2, 3, 4, 5, 6, 8};
    private static short[][] tabTextIds = {{2281, 2273}, {2282, 2274}, {2283, 2275}, {2284, 2276}, {2285, 2277},
            {2286, 2278}, {2287, 2279}};
    static short boostItemId;
    static long[] fiefIds;
    static long[] cityIds;
    static int selectedRow = 0;
    static boolean requesting = false;
    static int cursorState = 0;
    private static int[] backButtonRect;
    private static int[] secondButtonRect;
    private static int[] firstButtonRect;
    private static int[] pageButtonRect;
    private static boolean showActions;
    static int itemRowHeight;
    private static int returnScreen;
    private static int savedScreen;
    private static byte choiceFlag;
    static int colIndex;
    private static int cityIndex;
    private static short[] itemIdList;
    private static int category;
    private static byte subPhase;
    private static int ownTechState;
    private static short[] ownTechRect;
    private static byte detailOpen;
    private static long[] techEntries;
    private static String cityName;
    private static byte mallFlag;
    private static long[] goodsIds;
    private static int[] goodsPrices;
    private static short[] goodsStocks;
    private static short[] goodsLimits;
    private static byte confirmFlag;
    private static String[] cityNames;
    private static String[] cityTypes;
    private static int[][] cityPositions;
    private static byte[] taxRates;
    private static int[] cityOccupied;
    private static int[] cityCapacity;
    private static byte[][] cityTalents;
    private static int[][] cityBonusValues;
    public static long selectedCityId;
    public static int selectedX;
    public static int selectedY;
    public static int totalPages;
    public static int currentPage;

    public static void drawTechList() {
        Screen.releaseBackup();
        if (ownTechState == 0) {
            Screen.showMessageId((short) 2772);
            Ui.drawButton(ownTechRect[0], ownTechRect[1], 8, ownTechRect[2], 2547, detailOpen == 1);

            int x = Ui.panelX + 5;
            int y = Ui.contentY + 5;
            if (techEntries == null || techEntries.length == 0) {
                Ui.drawFrame(5, x, y, panelWidth, panelHeight);
                String msg = Texts.localize(650, "di_\u521d\u59cb\u5217\u8868", null);
                if (techEntries != null && techEntries.length == 0) {
                    msg = Texts.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null);
                }
                Ui.drawTextBlock(msg, x + 5, y + 10, 0x7EF8C3, 0, 0);
            } else {
                int[] clip = Gfx.getClip();
                ScrollLists.setScrollBar("owntech", x + panelWidth - 5, y, panelHeight);
                Ui.drawTextButton(x, y + panelHeight, 10, panelWidth, "", false);
                Gfx.setClip(x, y - 3, panelWidth, panelHeight);
                int width = panelWidth - 10;
                // Row height is the list's total height divided by its item count, minus 3 for the
                // gap between frames; this branch is reached only with a non-empty list, so the
                // count is non-zero when each entry was added.
                int height = ScrollLists.getMetrics("owntech")[5] / ScrollLists.count("owntech") - 3;
                short off = ScrollLists.getMetrics("owntech")[4];

                for (int i = 0; i < techEntries.length; i++) {
                    int itemY = 0;
                    // A row is drawn only if part of it lies inside the visible window: its bottom
                    // is below the scroll offset and its top is above offset plus panelHeight.
                    if ((itemY = ScrollLists.itemY("owntech", i)) + height - off > 0 && itemY - off < panelHeight) {
                        Ui.drawFrame(5, x, y + itemY - off, width, height);
                        if (detailOpen == 0 && ScrollLists.selectedIndex("owntech") == i) {
                            Ui.drawFrame(3, x - 2, y + itemY - off - 3, width + 6, height + 6);
                        }

                        int iconX = x + 5;

                        // each entry packs the building id and the fief id
                        int techId = (int) FiefData.unpack(techEntries[i], 1);
                        long fiefId = FiefData.unpack(techEntries[i], 0);
                        int pageIdx = FiefData.pageOf(techEntries[i]);

                        byte level = FiefData.levelOf(techId, pageIdx);
                        int status = FiefData.statusOf(techId, pageIdx);

                        short imgId = Ui.iconFor(FiefData.iconIdFor(3, level), 0);
                        int imgW = Sprites.width(imgId, 0);
                        int imgH = Sprites.height(imgId, 0);
                        Sprites.draw(imgId, iconX, y + (height - imgH) / 2 + itemY - off, 0);
                        int tx = iconX + imgW + 5;

                        boolean isFocused = (detailOpen == 0 && i == ScrollLists.selectedIndex("owntech"));

                        Ui.drawText(Texts.localize(804, "di_\u4e66\u9662", null), tx, y + itemY - off, 0, 0x7EF8C3);
                        Gfx.setColor(0x32C859);
                        Gfx.drawString(Texts.localize(2092, "di_\u5f52\u5c5e", null) + "\uff1a" + FiefData.ownerName(techId), tx, y + 20 + itemY - off, 0);

                        if (status == 1) {
                            String str_level = new StringBuffer().append("(").append(Texts.localize(32, "res_\u5c06\u9886\u7b49\u7ea7",
                                    new String[][]{{"\u7b49\u7ea7", new StringBuffer().append(level).append("").toString()}})).append(")").toString();

                            Ui.drawText(str_level, tx + Gfx.stringWidth(Texts.localize(804, "di_\u4e66\u9662", null)), y + itemY - off, 0, 0x7EF8C3);

                            String msg = "";
                            for (int j = 0; j < FiefData.researchSlots().length; j++) {
                                byte buildingId = FiefData.researchSlots()[j];
                                if (FiefData.researchState(buildingId) == 0 && FiefData.researchFiefId(buildingId) == fiefId) {
                                    msg = Texts.localize(731, "di_\u6b63\u5728\u7814\u7a76", null) + FiefData.researchName(buildingId);
                                    break;
                                }
                            }
                            if (!msg.equals("")) {
                                Ui.drawWrappedText(msg, tx, y + itemY - off + 40, width - imgW - 10, 0x32C859);
                            } else {
                                String msg_2 = Texts.localize(732, "di_\u7a7a\u95f2\u4e2d", null);
                                Ui.drawText(msg_2, tx, y + 40 + itemY - off, 0, 0x32C859);
                            }
                        } else if (status == 2) {
                            // Progress is the elapsed share of the next level's upgrade time: with
                            // total 600 s and 150 s remaining, (600 - 150) * 100 / 600 = 75. A
                            // total of zero would divide by zero.
                            int total = FiefData.upgradeTime(3, level + 1);
                            int process = FiefData.remainingMillis(techId, pageIdx) / 1000;
                            Ui.drawProgressBar(tx, y + 40 + 4 + itemY - off, width - imgW - 15, (total - process) * 100 / total, 1);
                            Gfx.setColor(isFocused ? 0xE7FF6A : Screen.palette[2]);

                            String remain = new StringBuffer().append("(").append(Texts.localize(734, "di_\u5347\u7ea7\u4e2d", null)).append(":")
                                    .append(Ui.formatTime((long) process)).append(")").toString();

                            Gfx.drawString(remain, tx + Gfx.stringWidth(Texts.localize(804, "di_\u4e66\u9662", null)), y + itemY - off, 0);
                        } else if (status == 3) {
                            int total = FiefData.upgradeTime(3, level + 1);
                            int process = FiefData.remainingMillis(techId, pageIdx) / 1000;
                            Ui.drawProgressBar(tx, y + 40 + 4 + itemY - off, width - imgW - 15, (total - process) * 100 / total, 1);
                            Gfx.setColor(isFocused ? 0xE7FF6A : Screen.palette[2]);

                            String remain = new StringBuffer().append("(").append(Texts.localize(893, "di_\u8054\u7f51\u62c6\u9664\u4e2d", null)).append(":")
                                    .append(Ui.formatTime((long) process)).append(")").toString();

                            Gfx.drawString(remain, tx + Gfx.stringWidth(Texts.localize(804, "di_\u4e66\u9662", null)), y + itemY - off, 0);
                        }
                    }
                }

                // Restores the clip saved before the list so later drawing is not confined to the
                // list area.
                Gfx.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
        } else if (ownTechState == 1) {
            drawBuildPanel2();
        }

        if (Ui.loading) {
            Ui.drawLoading();
        }
    }

    private static void loadTechList() {
        techEntries = FiefData.academyEntries();
        // The list fills the content area minus the bottom button row and 15 pixels of margins.
        panelHeight = (Ui.contentHeight - 15 - buttonHeight);
        panelWidth = (Ui.panelWidth - 10);
        short[] rect = {(short) (Ui.panelX + 5), (short) (Ui.contentY + 5), (short) panelWidth, (short) panelHeight};
        ScrollLists.remove("owntech");
        // Items are added only when creation returns 0 and there are entries; each row is 60
        // pixels high.
        if (ScrollLists.create("owntech", rect) == 0 && techEntries != null) {
            for (int i = 0; i < techEntries.length; i++) {
                ScrollLists.addItem("owntech", 60);
            }
        }

        int x = Ui.panelX + Ui.panelWidth - 5 - buttonWidth;
        int y = Ui.panelY + Ui.panelHeight - 5 - buttonHeight;
        ownTechRect = new short[]{(short) x, (short) y, (short) buttonWidth, (short) buttonHeight};
        detailOpen = 0;
    }

    private static void drawItemList2() {
        Screen.showMessageId((short) 2863);
        ScrollLists.setScrollBar("itemlist", Ui.panelX + Ui.panelWidth - 10, Ui.contentY + 5 + itemRowHeight, ScrollLists.getMetrics("itemlist")[3]);

        Ui.drawButton(backButtonRect[0], backButtonRect[1], 8, backButtonRect[2], 2547, cursorState == 4);

        if (showActions) {
            Ui.drawButton(firstButtonRect[0], firstButtonRect[1], 8, firstButtonRect[2], 2612, cursorState == 1);
            Ui.drawButton(secondButtonRect[0]
                    , secondButtonRect[1]
                    , 8
                    , secondButtonRect[2]
                    , 2617
                    , cursorState == 2);
            Ui.drawTextButton(pageButtonRect[0], pageButtonRect[1], 8, pageButtonRect[2], currentPage + "/" + totalPages, cursorState == 3);
        }

        int x = Ui.panelX + 10;
        int y = (Ui.contentY + 10 - ScrollLists.getMetrics("itemlist")[4]);
        // Despite its name, tx is the top of the first row: the scrolled content top plus the
        // header row holding the city name input.
        int tx = y + itemRowHeight;
        int width = ScrollLists.getMetrics("itemlist")[2] - 10;
        int height = itemRowHeight;
        Ui.drawFrame(5, x - 5, Ui.contentY + 5, width + 10, itemRowHeight - 3);
        Ui.drawText(Texts.localize(896, "di_\u6307\u5b9a\u57ce\u6c60", null), x, Ui.contentY + 5, 0, Screen.palette[0]);
        Ui.drawInputBox(x, Ui.contentY + 5 + ((itemRowHeight - 3 - fontHeight - (fontHeight + 4)) / 2) + fontHeight, width * 3 / 5 - 5, fontHeight + 4, cityName, true);
        ScrollBars.draw("itemlist", cursorState == 5, false);
        // While a request is pending, the empty-list message is replaced by a loading notice even
        // if old rows exist.
        if (ScrollLists.count("itemlist") == 0 || requesting) {
            Ui.drawFrame(5, x - 5, Ui.contentY + 5, width + 10, ScrollLists.getMetrics("itemlist")[3]);
            Ui.drawTextBlock(requesting ? Texts.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null)
                    : Texts.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x, Ui.contentY + 10, 13421772, 0, 0);
        } else {
            Screen.drawFooter();
            int[] clip = Gfx.getClip();
            Gfx.setClip(x - 5, Ui.contentY + 5 + itemRowHeight - 3, width, ScrollLists.getMetrics("itemlist")[3]);
            for (int i = 0; i < ScrollLists.count("itemlist"); i++) {
                int y2 = ScrollLists.itemY("itemlist", i);
                if (y2 - ScrollLists.getMetrics("itemlist")[4] < ScrollLists.getMetrics("itemlist")[3] && (y2 - ScrollLists.getMetrics("itemlist")[4] + height > 0)) {
                    Ui.drawFrame(5, x - 5, tx - 5 + y2, width, height);
                    if (selectedRow == i && cursorState == 0) {
                        Ui.drawFrame(3, x - 7, tx - 8 + y2, width + 4, height + 6);
                    }
                    drawCityRow(i, x, tx - 3 + y2, height);
                }
            }
            Gfx.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    private static void drawCityRow(int index, int x, int y, int height) {
        String[] cityType = {Texts.localize(251, "di_\u90fd\u57ce", null), Texts.localize(897, "di_\u5dde\u57ce", null)
                , Texts.localize(898, "di_\u90e1\u57ce", null), Texts.localize(900, "di_\u53bf\u57ce", null), Texts.localize(899, "di_\u5c0f\u57ce", null)};
        int index2 = 0;
        // The row's type string is matched against the five localized type names to pick an icon;
        // an unmatched type falls back to index 0.
        for (int i = 0; i < cityType.length; i++) {
            if (cityTypes[index].equals(cityType[i])) {
                index2 = i;
                break;
            }
        }
        int id = CityInfo.cityTypeIcon(index2);
        int iconWidth = Sprites.width(id, 0);
        Sprites.draw(id, x, y + (height - Sprites.height(id, 0)) / 2, 0);
        int iconX = x + (iconWidth + spacing);

        Ui.drawText(cityNames[index] + "(" + cityTypes[index].substring(0, 1) + " " + cityPositions[index][0] + " , " + cityPositions[index][1] + ")", iconX, y, 0, 0xF9FF37);
        Ui.drawText(Texts.localize(194, "di_\u7a0e\u7387", null) + taxRates[index] + "%", iconX, y + 18, 0, 0x5FD6D6);
        // The talent label is offset by the width of a fixed tax string rather than the localized
        // one, so the two can differ in width.
        Ui.drawText(Texts.localize(193, "di_\u5929\u8d4b", null) + CityInfo.talentName(cityTalents[index][0]) + "", iconX + Gfx.stringWidth("\u7a0e\u7387:" + taxRates[index] + "%") + spacing, y + 18, 0, 0xE7FF6A);
        Ui.drawText(Texts.localize(1984, "di_\u6807\u9898\u5c01\u5730", null) + ":" + cityOccupied[index] + "/" + cityCapacity[index], iconX, y + 36, 0, 0xCCCCCC);
    }

    private static void requestMallGoods(int goodsType) {
        Object result = null;
        String key = "reqItemMallGoods";
        Packets.begin("reqItemMallGoods");
        Packets.write(key, (short) goodsType);
        byte[] payload = Packets.toBytes(key);
        Packets.release(key);
        Net.send((short) 4352, payload);
    }

    public static void setMallMode(int flag) {
        mallFlag = (byte) flag;
    }

    public static void loadMallGoods(String data) {
        Packets.readShort2(data);
        byte count;
        // Fields are read in the order short (skipped), count byte, then per entry long id, int
        // price, short stock, short limit; reordering these reads desynchronises every later
        // field. The count is a signed byte, so a value above 127 reads as negative and the array
        // allocation throws.
        goodsIds = new long[count = Packets.readByte2(data)];
        goodsPrices = new int[count];
        goodsStocks = new short[count];
        goodsLimits = new short[count];
        for (int i = 0; i < count; i++) {
            goodsIds[i] = Packets.readLong2(data);
            goodsPrices[i] = Packets.readInt2(data);
            goodsStocks[i] = Packets.readShort2(data);
            goodsLimits[i] = Packets.readShort2(data);
        }
        // bring the first goods entry that is still in stock to the front
        if (goodsStocks.length <= 0 || goodsStocks[0] == 0) {
            for (int i = 0; i < goodsStocks.length; i++) {
                if (goodsStocks[i] > 0) {
                    long id = goodsIds[i];
                    int price = goodsPrices[i];
                    short stock = goodsStocks[i];
                    short limit = goodsLimits[i];
                    goodsIds[i] = goodsIds[0];
                    goodsPrices[i] = goodsPrices[0];
                    goodsStocks[i] = goodsStocks[0];
                    goodsLimits[i] = goodsLimits[0];
                    goodsIds[0] = id;
                    goodsPrices[0] = price;
                    goodsStocks[0] = stock;
                    goodsLimits[0] = limit;
                    break;
                }
            }
        }
        Ui.loading = false;
        if (goodsIds.length <= 0) {
            Ui.showSureDialog(Texts.localize(901, "di_\u63d0\u793a\u5546\u54c1\u552e\u5b8c", null));
            // With mall mode 1 and nothing to sell, the game state is reset to 0 and the goods
            // layout is not built.
            if (mallFlag != 0 && mallFlag == 1) {
                GameState.state = 0;
                return;
            }
        } else {
            if (mallFlag == 0) {
                returnScreen = savedScreen;
            } else if (mallFlag == 1) {
                GameState.setState(26);
            }
            subPhase = 2;
            initGoodsLayout();
            initGoodsList();
        }
    }

    public static void setPurchaseMode(int mode) {
        confirmFlag = (byte) mode;
    }

    public static void applyTradeResult(String data) {
        byte result = Packets.readByte2(data);
        String msg = Packets.readUTF2(data);
        Account.loadRecords(data);
        // Resource fields are read as long, int, short, short, in that order; Java evaluates the
        // arguments left to right, which keeps them in stream order.
        Resources.update(Packets.readLong2(data)
                , Packets.readInt2(data)
                , Packets.readShort2(data)
                , Packets.readShort2(data));

        // The item list is reloaded before the result is shown, so counts reflect the trade
        // whether it succeeded or not.
        if (choiceFlag == 0) {
            loadItems(category, colIndex);
        } else {
            showItems(itemIdList, colIndex);
        }

        // With confirm mode 1 both outcomes show the same option panel with the server message;
        // otherwise only a failure shows a dialog.
        if (result == 0) {
            Ui.setTipVisible(false);
            if (confirmFlag == 1) {
                Popups.setOptionPanel(msg
                        , (short) 3117
                        , null
                        , null
                        , (short) 3111
                        , true);
            }
        } else {
            if (confirmFlag == 1) {
                Ui.setTipVisible(false);
                Popups.setOptionPanel(msg
                        , (short) 3117
                        , null
                        , null
                        , (short) 3111
                        , true);
            } else {
                Ui.showDialog(msg, 1);
            }
        }
    }

    private static void sendItemUse(int command, long fiefId, int itemId) {
        Object result = null;
        String key = "fiefItemUse";
        Packets.begin("fiefItemUse");
        Packets.write(key, fiefId);
        Packets.write(key, (short) itemId);
        byte[] payload = Packets.toBytes(key);
        Packets.release(key);
        Net.send((short) command, payload);
    }

    public static void showCopperBoost(String data) {
        byte result = Packets.readByte2(data);
        if (result == -1) {
            FiefData.load(data);
            CityInfo.load(data);
        } else if (result == 0) {
            Account.loadRecords(data);
            long fiefId = Packets.readLong2(data);
            int index = FiefData.indexOf(fiefId);
            // The fief update is applied only if the fief is still known locally; otherwise its
            // remaining fields are left unread.
            if (index >= 0) {
                FiefData.setShortAt(index, Packets.readShort2(data));
                FiefData.readFief(index, data);
            }
        }

        if (result == 0) {
            int key = 0;
            String msg = Texts.localize(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null) + "25%";
            // Items 105 and 106 give the 50% copper boost and use the second remaining-time slot;
            // every other item is reported as 25%.
            if (itemIdList[cityIndex] == 105 || itemIdList[cityIndex] == 106) {
                msg = Texts.localize(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null) + "50%";
                key = 1;
            }
            msg += "\n" + Texts.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":" + Ui.formatTime(FiefData.getPageRemainSecs(cityId, key)) + "\n";
            Ui.showDialog(msg, 0);
        } else {
            Ui.showSureDialog(Texts.localize(902, "di_\u63d0\u793a\u589e\u4ea7\u5931\u8d25", null));
        }
    }

    public static void showGrainBoost(String data) {
        byte result = Packets.readByte2(data);
        if (result == -1) {
            FiefData.load(data);
            CityInfo.load(data);
        } else if (result == 0) {
            Account.loadRecords(data);
            long fiefId = Packets.readLong2(data);
            int index = FiefData.indexOf(fiefId);
            if (index >= 0) {
                FiefData.setCountAt(index, Packets.readShort2(data));
                FiefData.readFief(index, data);
            }
        }

        if (result == 0) {
            int key = 0;
            String msg = Texts.localize(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null) + "25%";
            // Items 103 and 104 give the 50% grain boost and use the second remaining-time slot.
            if (itemIdList[cityIndex] == 103 || itemIdList[cityIndex] == 104) {
                msg = Texts.localize(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null) + "50%";
                key = 1;
            }
            msg += "\n" + Texts.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":" + Ui.formatTime(FiefData.getRemainSecs(FiefScreen.cityId, key)) + "\n";
            Ui.showDialog(msg, 0);
        } else {
            Ui.showSureDialog(Texts.localize(902, "di_\u63d0\u793a\u589e\u4ea7\u5931\u8d25", null));
        }
    }

    public static void showConscriptBoost(String data) {
        byte result = Packets.readByte2(data);
        if (result == -1) {
            FiefData.load(data);
            CityInfo.load(data);
        } else if (result == 0) {
            Account.loadRecords(data);
            long fiefId = Packets.readLong2(data);
            int index = FiefData.indexOf(fiefId);
            if (index >= 0) {
                // This byte is read only to advance the stream before the fief record.
                Packets.readByte2(data);
                FiefData.readFief(index, data);
            }
        }

        if (result == 0) {
            String msg = Texts.localize(903, "di_\u5fad\u5f79\u4ee4\u4f7f", null) + "" + FiefData.getTierAt(cityId) + "\n" + Texts.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":" + Ui.formatTime(FiefData.getExtraSecs(cityId, 0));
            Ui.showDialog(msg, 1);
        } else {
            Ui.showSureDialog(Texts.localize(1339, "di_\u63d0\u793a\u589e\u52a0\u5931\u8d25", null));
        }
    }

    public static void applyRename(String data) {
        byte result;
        // The id and new name are present only on success; other results carry no further fields.
        if ((result = Packets.readByte2(data)) == 0) {
            long fiefId = Packets.readLong2(data);
            String name = Packets.readUTF2(data);
            int index;
            if ((index = FiefData.indexOf(fiefId)) >= 0) {
                FiefData.setName(index, name);
            }
        }
        if (result == 0) {
            Ui.loading = false;
        } else if (result == 1) {
            Ui.showSureDialog(Texts.localize(904, "di_\u63d0\u793a\u540d\u79f0\u4e0d\u7b26", null));
        } else if (result == 2) {
            Ui.showSureDialog(Texts.localize(905, "di_\u63d0\u793a\u9053\u5177\u4e0d\u8db3", null));
        }
        // The dialog state is reset and the panel redrawn whatever the result.
        FiefScreen.dialogState = 0;
        refreshPanel();
    }

    private static void requestMovableCities(int page) {
        Object result = null;
        String key = "fiefMoveAbleCitys";
        Packets.begin("fiefMoveAbleCitys");
        Packets.write(key, Session.playerId());
        Packets.write(key, (short) page);
        Packets.write(key, FiefData.fiefKey(cityId));
        byte[] payload = Packets.toBytes(key);
        Packets.release(key);
        Net.send((short) 4624, payload);
    }

    public static void loadMovableCities(String data) {
        byte result;
        // The lists are rebuilt only when the result byte is non-zero; on zero the previous
        // cityIds and related arrays are kept, and the scroll list below is rebuilt from them, so
        // cityIds must already be non-null before the first zero reply.
        if ((result = Packets.readByte2(data)) != 0) {
            totalPages = Packets.readShort2(data);
            currentPage = Packets.readShort2(data);
            byte count;
            cityIds = new long[count = Packets.readByte2(data)];
            cityNames = new String[count];
            cityTypes = new String[count];
            cityPositions = new int[count][2];
            taxRates = new byte[count];
            cityOccupied = new int[count];
            cityCapacity = new int[count];
            cityTalents = new byte[count][];
            cityBonusValues = new int[count][];
            // Per city the read order is id, name, tax byte, type string, x, y, occupied,
            // capacity, then a talent count followed by that many byte/int pairs; the pairs must
            // be read even when unused to stay aligned with the stream.
            for (int i = 0; i < count; i++) {
                cityIds[i] = Packets.readLong2(data);
                cityNames[i] = Packets.readUTF2(data);
                taxRates[i] = Packets.readByte2(data);
                cityTypes[i] = Packets.readUTF2(data);
                cityPositions[i][0] = Packets.readInt2(data);
                cityPositions[i][1] = Packets.readInt2(data);
                cityOccupied[i] = Packets.readInt2(data);
                cityCapacity[i] = Packets.readInt2(data);
                int talentCount = Packets.readInt2(data);
                cityTalents[i] = new byte[talentCount];
                cityBonusValues[i] = new int[talentCount];
                for (int j = 0; j < talentCount; j++) {
                    cityTalents[i][j] = Packets.readByte2(data);
                    cityBonusValues[i][j] = Packets.readInt2(data);
                }
            }
        }
        Ui.setTipVisible(false);
        ScrollLists.clear("itemlist");
        for (int i = 0; i < cityIds.length; i++) {
            ScrollLists.addItem("itemlist", itemRowHeight);
        }
        ScrollLists.select("itemlist", 0);
    }

    private static void sendFiefMove(long fiefId, int page, int mode, long targetId, String targetName) {
        Object result = null;
        String key = "fiefMove";
        Packets.begin("fiefMove");
        Packets.write(key, fiefId);
        Packets.write(key, (short) page);
        Packets.write(key, (byte) mode);
        // mode 0 addresses the target by id, any other mode by name
        if (mode == 0) {
            Packets.write(key, targetId);
        } else {
            Packets.writeString(key, targetName);
        }
        byte[] payload = Packets.toBytes(key);
        Packets.release(key);
        Net.send((short) 4626, payload);
    }
}
