package unnamed;

public final class FiefScreen {
    public static int dialogState;
    private static int fontHeight = UiDraw.getFontHeight();
    private static int spacing = 5 * FiefScreen.screenWidth / 240;
    static int panelWidth = 0;
    static int panelHeight = 0;
    private static int buttonHeight = TipPanel.getFrameHeight(8);
    private static int buttonWidth = 60 + 2 * FiefScreen.spacing;
    static long playerId = -1L;
    static int cityId;
    static short[] rowA;
    static short[] rowB;
    static short[] rowC;
    static int subTab;
    static final int titleHeight = GameScreen2.getTileY(1876, 0);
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
        GameScreen.releaseBackup();
        if (ownTechState == 0) {
            GameScreen.showMessageId((short) 2772);
            TipPanel.drawIconPanel(ownTechRect[0], ownTechRect[1], 8, ownTechRect[2], 2547, detailOpen == 1);

            int x = TipPanel.panelX + 5;
            int y = TipPanel.contentY + 5;
            if (techEntries == null || techEntries.length == 0) {
                TipPanel.drawWindow(5, x, y, panelWidth, panelHeight);
                String msg = LocaleStrings.localize(650, "di_\u521d\u59cb\u5217\u8868", null);
                if (techEntries != null && techEntries.length == 0) {
                    msg = LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null);
                }
                TipPanel.drawOutlinedText(msg, x + 5, y + 10, 0x7EF8C3, 0, 0);
            } else {
                int[] clip = UiDraw.getClip();
                ListManager.drawList("owntech", x + panelWidth - 5, y, panelHeight);
                TipPanel.drawTextPanel(x, y + panelHeight, 10, panelWidth, "", false);
                UiDraw.setClip(x, y - 3, panelWidth, panelHeight);
                int width = panelWidth - 10;
                // Row height is the list's total height divided by its item count, minus 3 for the
                // gap between frames; this branch is reached only with a non-empty list, so the
                // count is non-zero when each entry was added.
                int height = ListManager.getList("owntech")[5] / ListManager.getItemCount("owntech") - 3;
                short off = ListManager.getList("owntech")[4];

                for (int i = 0; i < techEntries.length; i++) {
                    int itemY = 0;
                    // A row is drawn only if part of it lies inside the visible window: its bottom
                    // is below the scroll offset and its top is above offset plus panelHeight.
                    if ((itemY = ListManager.getItemOffset("owntech", i)) + height - off > 0 && itemY - off < panelHeight) {
                        TipPanel.drawWindow(5, x, y + itemY - off, width, height);
                        if (detailOpen == 0 && ListManager.getSelected("owntech") == i) {
                            TipPanel.drawWindow(3, x - 2, y + itemY - off - 3, width + 6, height + 6);
                        }

                        int iconX = x + 5;

                        // each entry packs the building id and the fief id
                        int techId = (int) GameStateLoader.unpack(techEntries[i], 1);
                        long fiefId = GameStateLoader.unpack(techEntries[i], 0);
                        int pageIdx = GameStateLoader.pageOf(techEntries[i]);

                        byte level = GameStateLoader.levelOf(techId, pageIdx);
                        int status = GameStateLoader.statusOf(techId, pageIdx);

                        short imgId = TipPanel.pickFrame(GameStateLoader.iconIdFor(3, level), 0);
                        int imgW = GameScreen2.getTileX(imgId, 0);
                        int imgH = GameScreen2.getTileY(imgId, 0);
                        GameScreen2.drawImage(imgId, iconX, y + (height - imgH) / 2 + itemY - off, 0);
                        int tx = iconX + imgW + 5;

                        boolean isFocused = (detailOpen == 0 && i == ListManager.getSelected("owntech"));

                        UiDraw.drawText(LocaleStrings.localize(804, "di_\u4e66\u9662", null), tx, y + itemY - off, 0, 0x7EF8C3);
                        UiDraw.setColor(0x32C859);
                        UiDraw.drawText(LocaleStrings.localize(2092, "di_\u5f52\u5c5e", null) + "\uff1a" + GameStateLoader.ownerName(techId), tx, y + 20 + itemY - off, 0);

                        if (status == 1) {
                            String str_level = new StringBuffer().append("(").append(LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7",
                                    new String[][]{{"\u7b49\u7ea7", new StringBuffer().append(level).append("").toString()}})).append(")").toString();

                            UiDraw.drawText(str_level, tx + UiDraw.stringWidth(LocaleStrings.localize(804, "di_\u4e66\u9662", null)), y + itemY - off, 0, 0x7EF8C3);

                            String msg = "";
                            for (int j = 0; j < GameStateLoader.researchSlots().length; j++) {
                                byte buildingId = GameStateLoader.researchSlots()[j];
                                if (GameStateLoader.researchState(buildingId) == 0 && GameStateLoader.researchFiefId(buildingId) == fiefId) {
                                    msg = LocaleStrings.localize(731, "di_\u6b63\u5728\u7814\u7a76", null) + GameStateLoader.researchName(buildingId);
                                    break;
                                }
                            }
                            if (!msg.equals("")) {
                                TipPanel.drawClippedText(msg, tx, y + itemY - off + 40, width - imgW - 10, 0x32C859);
                            } else {
                                String msg_2 = LocaleStrings.localize(732, "di_\u7a7a\u95f2\u4e2d", null);
                                UiDraw.drawText(msg_2, tx, y + 40 + itemY - off, 0, 0x32C859);
                            }
                        } else if (status == 2) {
                            // Progress is the elapsed share of the next level's upgrade time: with
                            // total 600 s and 150 s remaining, (600 - 150) * 100 / 600 = 75. A
                            // total of zero would divide by zero.
                            int total = GameStateLoader.upgradeTime(3, level + 1);
                            int process = GameStateLoader.remainingMillis(techId, pageIdx) / 1000;
                            TipPanel.drawProgressBar(tx, y + 40 + 4 + itemY - off, width - imgW - 15, (total - process) * 100 / total, 1);
                            UiDraw.setColor(isFocused ? 0xE7FF6A : GameScreen.palette[2]);

                            String remain = new StringBuffer().append("(").append(LocaleStrings.localize(734, "di_\u5347\u7ea7\u4e2d", null)).append(":")
                                    .append(TipPanel.formatTime((long) process)).append(")").toString();

                            UiDraw.drawText(remain, tx + UiDraw.stringWidth(LocaleStrings.localize(804, "di_\u4e66\u9662", null)), y + itemY - off, 0);
                        } else if (status == 3) {
                            int total = GameStateLoader.upgradeTime(3, level + 1);
                            int process = GameStateLoader.remainingMillis(techId, pageIdx) / 1000;
                            TipPanel.drawProgressBar(tx, y + 40 + 4 + itemY - off, width - imgW - 15, (total - process) * 100 / total, 1);
                            UiDraw.setColor(isFocused ? 0xE7FF6A : GameScreen.palette[2]);

                            String remain = new StringBuffer().append("(").append(LocaleStrings.localize(893, "di_\u8054\u7f51\u62c6\u9664\u4e2d", null)).append(":")
                                    .append(TipPanel.formatTime((long) process)).append(")").toString();

                            UiDraw.drawText(remain, tx + UiDraw.stringWidth(LocaleStrings.localize(804, "di_\u4e66\u9662", null)), y + itemY - off, 0);
                        }
                    }
                }

                // Restores the clip saved before the list so later drawing is not confined to the
                // list area.
                UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
        } else if (ownTechState == 1) {
            drawBuildPanel2();
        }

        if (TipPanel.tipVisible) {
            TipPanel.drawTipOverlay();
        }
    }

    private static void loadTechList() {
        techEntries = GameStateLoader.academyEntries();
        // The list fills the content area minus the bottom button row and 15 pixels of margins.
        panelHeight = (TipPanel.footerY - 15 - buttonHeight);
        panelWidth = (TipPanel.panelWidth - 10);
        short[] rect = {(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) panelWidth, (short) panelHeight};
        ListManager.removeList("owntech");
        // Items are added only when creation returns 0 and there are entries; each row is 60
        // pixels high.
        if (ListManager.addList("owntech", rect) == 0 && techEntries != null) {
            for (int i = 0; i < techEntries.length; i++) {
                ListManager.setItemSize("owntech", 60);
            }
        }

        int x = TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth;
        int y = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight;
        ownTechRect = new short[]{(short) x, (short) y, (short) buttonWidth, (short) buttonHeight};
        detailOpen = 0;
    }

    private static void drawItemList2() {
        GameScreen.showMessageId((short) 2863);
        ListManager.drawList("itemlist", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + 5 + itemRowHeight, ListManager.getList("itemlist")[3]);

        TipPanel.drawIconPanel(backButtonRect[0], backButtonRect[1], 8, backButtonRect[2], 2547, cursorState == 4);

        if (showActions) {
            TipPanel.drawIconPanel(firstButtonRect[0], firstButtonRect[1], 8, firstButtonRect[2], 2612, cursorState == 1);
            TipPanel.drawIconPanel(secondButtonRect[0]
                    , secondButtonRect[1]
                    , 8
                    , secondButtonRect[2]
                    , 2617
                    , cursorState == 2);
            TipPanel.drawTextPanel(pageButtonRect[0], pageButtonRect[1], 8, pageButtonRect[2], currentPage + "/" + totalPages, cursorState == 3);
        }

        int x = TipPanel.panelX + 10;
        int y = (TipPanel.contentY + 10 - ListManager.getList("itemlist")[4]);
        // Despite its name, tx is the top of the first row: the scrolled content top plus the
        // header row holding the city name input.
        int tx = y + itemRowHeight;
        int width = ListManager.getList("itemlist")[2] - 10;
        int height = itemRowHeight;
        TipPanel.drawWindow(5, x - 5, TipPanel.contentY + 5, width + 10, itemRowHeight - 3);
        UiDraw.drawText(LocaleStrings.localize(896, "di_\u6307\u5b9a\u57ce\u6c60", null), x, TipPanel.contentY + 5, 0, GameScreen.palette[0]);
        TipPanel.drawInputField(x, TipPanel.contentY + 5 + ((itemRowHeight - 3 - fontHeight - (fontHeight + 4)) / 2) + fontHeight, width * 3 / 5 - 5, fontHeight + 4, cityName, true);
        MenuManager.renderMenu("itemlist", cursorState == 5, false);
        // While a request is pending, the empty-list message is replaced by a loading notice even
        // if old rows exist.
        if (ListManager.getItemCount("itemlist") == 0 || requesting) {
            TipPanel.drawWindow(5, x - 5, TipPanel.contentY + 5, width + 10, ListManager.getList("itemlist")[3]);
            TipPanel.drawOutlinedText(requesting ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null)
                    : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x, TipPanel.contentY + 10, 13421772, 0, 0);
        } else {
            GameScreen.drawFooter();
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(x - 5, TipPanel.contentY + 5 + itemRowHeight - 3, width, ListManager.getList("itemlist")[3]);
            for (int i = 0; i < ListManager.getItemCount("itemlist"); i++) {
                int y2 = ListManager.getItemOffset("itemlist", i);
                if (y2 - ListManager.getList("itemlist")[4] < ListManager.getList("itemlist")[3] && (y2 - ListManager.getList("itemlist")[4] + height > 0)) {
                    TipPanel.drawWindow(5, x - 5, tx - 5 + y2, width, height);
                    if (selectedRow == i && cursorState == 0) {
                        TipPanel.drawWindow(3, x - 7, tx - 8 + y2, width + 4, height + 6);
                    }
                    drawCityRow(i, x, tx - 3 + y2, height);
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    private static void drawCityRow(int index, int x, int y, int height) {
        String[] cityType = {LocaleStrings.localize(251, "di_\u90fd\u57ce", null), LocaleStrings.localize(897, "di_\u5dde\u57ce", null)
                , LocaleStrings.localize(898, "di_\u90e1\u57ce", null), LocaleStrings.localize(900, "di_\u53bf\u57ce", null), LocaleStrings.localize(899, "di_\u5c0f\u57ce", null)};
        int index2 = 0;
        // The row's type string is matched against the five localized type names to pick an icon;
        // an unmatched type falls back to index 0.
        for (int i = 0; i < cityType.length; i++) {
            if (cityTypes[index].equals(cityType[i])) {
                index2 = i;
                break;
            }
        }
        int id = ItemStore.cityTypeIcon(index2);
        int iconWidth = GameScreen2.getTileX(id, 0);
        GameScreen2.drawImage(id, x, y + (height - GameScreen2.getTileY(id, 0)) / 2, 0);
        int iconX = x + (iconWidth + spacing);

        UiDraw.drawText(cityNames[index] + "(" + cityTypes[index].substring(0, 1) + " " + cityPositions[index][0] + " , " + cityPositions[index][1] + ")", iconX, y, 0, 0xF9FF37);
        UiDraw.drawText(LocaleStrings.localize(194, "di_\u7a0e\u7387", null) + taxRates[index] + "%", iconX, y + 18, 0, 0x5FD6D6);
        // The talent label is offset by the width of a fixed tax string rather than the localized
        // one, so the two can differ in width.
        UiDraw.drawText(LocaleStrings.localize(193, "di_\u5929\u8d4b", null) + ItemStore.talentName(cityTalents[index][0]) + "", iconX + UiDraw.stringWidth("\u7a0e\u7387:" + taxRates[index] + "%") + spacing, y + 18, 0, 0xE7FF6A);
        UiDraw.drawText(LocaleStrings.localize(1984, "di_\u6807\u9898\u5c01\u5730", null) + ":" + cityOccupied[index] + "/" + cityCapacity[index], iconX, y + 36, 0, 0xCCCCCC);
    }

    private static void requestMallGoods(int goodsType) {
        Object result = null;
        String key = "reqItemMallGoods";
        DataReader.createOutput("reqItemMallGoods");
        DataReader.writeShort(key, (short) goodsType);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 4352, payload);
    }

    public static void setMallMode(int flag) {
        mallFlag = (byte) flag;
    }

    public static void loadMallGoods(String data) {
        DataReader.readShort2(data);
        byte count;
        // Fields are read in the order short (skipped), count byte, then per entry long id, int
        // price, short stock, short limit; reordering these reads desynchronises every later
        // field. The count is a signed byte, so a value above 127 reads as negative and the array
        // allocation throws.
        goodsIds = new long[count = DataReader.readByte2(data)];
        goodsPrices = new int[count];
        goodsStocks = new short[count];
        goodsLimits = new short[count];
        for (int i = 0; i < count; i++) {
            goodsIds[i] = DataReader.readLong2(data);
            goodsPrices[i] = DataReader.readInt2(data);
            goodsStocks[i] = DataReader.readShort2(data);
            goodsLimits[i] = DataReader.readShort2(data);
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
        TipPanel.tipVisible = false;
        if (goodsIds.length <= 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(901, "di_\u63d0\u793a\u5546\u54c1\u552e\u5b8c", null));
            // With mall mode 1 and nothing to sell, the game state is reset to 0 and the goods
            // layout is not built.
            if (mallFlag != 0 && mallFlag == 1) {
                GameStateMachine.state = 0;
                return;
            }
        } else {
            if (mallFlag == 0) {
                returnScreen = savedScreen;
            } else if (mallFlag == 1) {
                GameStateMachine.setState(26);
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
        byte result = DataReader.readByte2(data);
        String msg = DataReader.readUTF2(data);
        GameStateLoader.loadRecords(data);
        // Resource fields are read as long, int, short, short, in that order; Java evaluates the
        // arguments left to right, which keeps them in stream order.
        Resources.update(DataReader.readLong2(data)
                , DataReader.readInt2(data)
                , DataReader.readShort2(data)
                , DataReader.readShort2(data));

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
            TipPanel.setTipVisible(false);
            if (confirmFlag == 1) {
                CityInfoPanel.setOptionPanel(msg
                        , (short) 3117
                        , null
                        , null
                        , (short) 3111
                        , true);
            }
        } else {
            if (confirmFlag == 1) {
                TipPanel.setTipVisible(false);
                CityInfoPanel.setOptionPanel(msg
                        , (short) 3117
                        , null
                        , null
                        , (short) 3111
                        , true);
            } else {
                TipPanel.showDialog(msg, 1);
            }
        }
    }

    private static void sendItemUse(int command, long fiefId, int itemId) {
        Object result = null;
        String key = "fiefItemUse";
        DataReader.createOutput("fiefItemUse");
        DataReader.writeLong(key, fiefId);
        DataReader.writeShort(key, (short) itemId);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) command, payload);
    }

    public static void showCopperBoost(String data) {
        byte result = DataReader.readByte2(data);
        if (result == -1) {
            GameStateLoader.load(data);
            ItemStore.load(data);
        } else if (result == 0) {
            GameStateLoader.loadRecords(data);
            long fiefId = DataReader.readLong2(data);
            int index = GameStateLoader.indexOf(fiefId);
            // The fief update is applied only if the fief is still known locally; otherwise its
            // remaining fields are left unread.
            if (index >= 0) {
                GameStateLoader.setShortAt(index, DataReader.readShort2(data));
                GameStateLoader.readFief(index, data);
            }
        }

        if (result == 0) {
            int key = 0;
            String msg = LocaleStrings.localize(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null) + "25%";
            // Items 105 and 106 give the 50% copper boost and use the second remaining-time slot;
            // every other item is reported as 25%.
            if (itemIdList[cityIndex] == 105 || itemIdList[cityIndex] == 106) {
                msg = LocaleStrings.localize(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null) + "50%";
                key = 1;
            }
            msg += "\n" + LocaleStrings.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":" + TipPanel.formatTime(GameStateLoader.getPageRemainSecs(cityId, key)) + "\n";
            TipPanel.showDialog(msg, 0);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(902, "di_\u63d0\u793a\u589e\u4ea7\u5931\u8d25", null));
        }
    }

    public static void showGrainBoost(String data) {
        byte result = DataReader.readByte2(data);
        if (result == -1) {
            GameStateLoader.load(data);
            ItemStore.load(data);
        } else if (result == 0) {
            GameStateLoader.loadRecords(data);
            long fiefId = DataReader.readLong2(data);
            int index = GameStateLoader.indexOf(fiefId);
            if (index >= 0) {
                GameStateLoader.setCountAt(index, DataReader.readShort2(data));
                GameStateLoader.readFief(index, data);
            }
        }

        if (result == 0) {
            int key = 0;
            String msg = LocaleStrings.localize(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null) + "25%";
            // Items 103 and 104 give the 50% grain boost and use the second remaining-time slot.
            if (itemIdList[cityIndex] == 103 || itemIdList[cityIndex] == 104) {
                msg = LocaleStrings.localize(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null) + "50%";
                key = 1;
            }
            msg += "\n" + LocaleStrings.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":" + TipPanel.formatTime(GameStateLoader.getRemainSecs(FiefScreen.cityId, key)) + "\n";
            TipPanel.showDialog(msg, 0);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(902, "di_\u63d0\u793a\u589e\u4ea7\u5931\u8d25", null));
        }
    }

    public static void showConscriptBoost(String data) {
        byte result = DataReader.readByte2(data);
        if (result == -1) {
            GameStateLoader.load(data);
            ItemStore.load(data);
        } else if (result == 0) {
            GameStateLoader.loadRecords(data);
            long fiefId = DataReader.readLong2(data);
            int index = GameStateLoader.indexOf(fiefId);
            if (index >= 0) {
                // This byte is read only to advance the stream before the fief record.
                DataReader.readByte2(data);
                GameStateLoader.readFief(index, data);
            }
        }

        if (result == 0) {
            String msg = LocaleStrings.localize(903, "di_\u5fad\u5f79\u4ee4\u4f7f", null) + "" + GameStateLoader.getTierAt(cityId) + "\n" + LocaleStrings.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":" + TipPanel.formatTime(GameStateLoader.getExtraSecs(cityId, 0));
            TipPanel.showDialog(msg, 1);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(1339, "di_\u63d0\u793a\u589e\u52a0\u5931\u8d25", null));
        }
    }

    public static void applyRename(String data) {
        byte result;
        // The id and new name are present only on success; other results carry no further fields.
        if ((result = DataReader.readByte2(data)) == 0) {
            long fiefId = DataReader.readLong2(data);
            String name = DataReader.readUTF2(data);
            int index;
            if ((index = GameStateLoader.indexOf(fiefId)) >= 0) {
                GameStateLoader.setNameAt(index, name);
            }
        }
        if (result == 0) {
            TipPanel.tipVisible = false;
        } else if (result == 1) {
            TipPanel.showSureDialog(LocaleStrings.localize(904, "di_\u63d0\u793a\u540d\u79f0\u4e0d\u7b26", null));
        } else if (result == 2) {
            TipPanel.showSureDialog(LocaleStrings.localize(905, "di_\u63d0\u793a\u9053\u5177\u4e0d\u8db3", null));
        }
        // The dialog state is reset and the panel redrawn whatever the result.
        FiefScreen.dialogState = 0;
        refreshPanel();
    }

    private static void requestMovableCities(int page) {
        Object result = null;
        String key = "fiefMoveAbleCitys";
        DataReader.createOutput("fiefMoveAbleCitys");
        DataReader.writeLong(key, PlayerInfo.getSessionId());
        DataReader.writeShort(key, (short) page);
        DataReader.writeLong(key, GameStateLoader.fiefKey(cityId));
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 4624, payload);
    }

    public static void loadMovableCities(String data) {
        byte result;
        // The lists are rebuilt only when the result byte is non-zero; on zero the previous
        // cityIds and related arrays are kept, and the scroll list below is rebuilt from them, so
        // cityIds must already be non-null before the first zero reply.
        if ((result = DataReader.readByte2(data)) != 0) {
            totalPages = DataReader.readShort2(data);
            currentPage = DataReader.readShort2(data);
            byte count;
            cityIds = new long[count = DataReader.readByte2(data)];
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
                cityIds[i] = DataReader.readLong2(data);
                cityNames[i] = DataReader.readUTF2(data);
                taxRates[i] = DataReader.readByte2(data);
                cityTypes[i] = DataReader.readUTF2(data);
                cityPositions[i][0] = DataReader.readInt2(data);
                cityPositions[i][1] = DataReader.readInt2(data);
                cityOccupied[i] = DataReader.readInt2(data);
                cityCapacity[i] = DataReader.readInt2(data);
                int talentCount = DataReader.readInt2(data);
                cityTalents[i] = new byte[talentCount];
                cityBonusValues[i] = new int[talentCount];
                for (int j = 0; j < talentCount; j++) {
                    cityTalents[i][j] = DataReader.readByte2(data);
                    cityBonusValues[i][j] = DataReader.readInt2(data);
                }
            }
        }
        TipPanel.setTipVisible(false);
        ListManager.removeItems("itemlist");
        for (int i = 0; i < cityIds.length; i++) {
            ListManager.setItemSize("itemlist", itemRowHeight);
        }
        ListManager.selectItem("itemlist", 0);
    }

    private static void sendFiefMove(long fiefId, int page, int mode, long targetId, String targetName) {
        Object result = null;
        String key = "fiefMove";
        DataReader.createOutput("fiefMove");
        DataReader.writeLong(key, fiefId);
        DataReader.writeShort(key, (short) page);
        DataReader.writeByte(key, (byte) mode);
        // mode 0 addresses the target by id, any other mode by name
        if (mode == 0) {
            DataReader.writeLong(key, targetId);
        } else {
            DataReader.writeUTF(key, targetName);
        }
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 4626, payload);
    }
}
