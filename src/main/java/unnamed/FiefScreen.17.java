package unnamed;

/**
 * Client-side handlers for fief and garrison packets. All state is static, so there is one screen
 * at a time, and each reply handler overwrites the fields it reads.
 */
public final class FiefScreen {

    private static int lineHeight = UiDraw.getFontHeight();
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int listHeight = 0;
    private static int buttonHeight = TipPanel.getFrameHeight(8);

    static long playerId = -1;
    static int cityId;
    private static boolean dirty;

    static short[] bufferB;
    static short[] panelBounds;
    private static int[] colCounts;
    private static byte cursorIndex;

    private static void requestGarrisonList(long id, int kind) {
        Object output = null;
        String key = "reqGarrisonList";
        DataReader.createOutput(key);
        DataReader.writeLong(key, id);
        DataReader.writeByte(key, (byte) kind);
        byte data[] = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 4652, data);
    }

    public static void readGarrisonReply(String key) {
        long id = DataReader.readLong2(key);
        byte result = DataReader.readByte2(key);
        if (result == 0) {
            readFiefData(key);
        } else {
            GameStateLoader.load(key);
        }
    }

    public static void readItemUpdate(String key) {
        byte result = DataReader.readByte2(key);
        long id = DataReader.readLong2(key);
        byte kind = DataReader.readByte2(key);
        if (result == 0) {
            byte listResult;
            // The list sub-result picks the payload format: 0 means fief rows follow, and anything
            // else is read as army data. The item-state block is read after either format.
            if ((listResult = DataReader.readByte2(key)) == 0) {
                readFiefData(key);
            } else {
                GameStateLoader.load(key);
            }
            byte count = DataReader.readByte2(key);
            // Item states are applied only to ids already present in table 0. Unknown ids are read
            // and then dropped so the stream stays aligned.
            for (int i = 0; i < count; i++) {
                long itemId = DataReader.readLong2(key);
                byte itemState = DataReader.readByte2(key);
                int index;
                if ((index = RecordStore2.indexOf(0, itemId)) >= 0) {
                    RecordStore2.setState(0, index, itemState);
                }
            }
        }
        // The tip is hidden and the layout rebuilt even when result is not 0.
        TipPanel.setTipVisible(false);
        initGarrisonLayout(GameState.garrisonKind);
    }

    private static void readFiefData(String key) {
        buildMode = DataReader.readShort2(key);
        countF = DataReader.readShort2(key);
        buildCount = DataReader.readInt2(key);
        anchorY = DataReader.readByte2(key);
        anchorX = DataReader.readByte2(key);
        byte count;
        // The count is a signed byte, so a single reply carries at most 127 entries. All eight
        // arrays share this length and are filled in step, so index i refers to the same entry in
        // each.
        cityIds = new long[count = DataReader.readByte2(key)];
        cityLevels = new int[count];
        cityTitles = new String[count];
        itemTypes = new byte[count];
        itemGrades = new byte[count];
        cachedLevels = new int[count];
        itemTimes = new long[count];
        commanderNames = new String[count];
        for (int i = 0; i < count; i++) {
            // Field order per entry must match the sender exactly: long, int, UTF, byte, byte,
            // int, long, UTF. Reading one field out of order shifts every later read.
            cityIds[i] = DataReader.readLong2(key);
            cityLevels[i] = DataReader.readInt2(key);
            cityTitles[i] = DataReader.readUTF2(key);
            itemTypes[i] = DataReader.readByte2(key);
            itemGrades[i] = DataReader.readByte2(key);
            cachedLevels[i] = DataReader.readInt2(key);
            itemTimes[i] = DataReader.readLong2(key);
            commanderNames[i] = DataReader.readUTF2(key);
        }

        // When state is 0 the rows go into the "garrison" list below the panel header. Any other
        // state uses the full-panel "itemlist". Each list is removed before it is re-added, so its
        // row sizes are rebuilt from the new entry count.
        if (state == 0) {
            ListManager.removeList("garrison");
            if (ListManager.addList("garrison", new short[]{
                (short) (panelBounds[0] + 5),
                (short) (panelBounds[1] + (2 * lineHeight) + panelHeight + 10),
                (short) (panelWidth - 15),
                (short) listHeight
            }) == 0 && PlayerInfo.getGroupIndex() != 5) {
                for (int i = 0; i < cityIds.length; i++) {
                    ListManager.setItemSize("garrison", defaultSlot);
                }

            }
        } else {
            TipPanel.setTipVisible(false);
            selectedRow = 0;
            ListManager.removeList("itemlist");
            if (ListManager.addList("itemlist", new short[]{
                (short) (TipPanel.panelX + 5),
                (short) (TipPanel.contentY + 5),
                (short) (TipPanel.panelWidth - 10),
                (short) (TipPanel.footerY - 15 - buttonHeight)
            }) == 0) {
                for (int i = 0; i < cityIds.length; i++) {
                    ListManager.setItemSize("itemlist", itemRowHeight);
                }

            }
        }
    }

    public static void readGarrisonChange(String key) {
        DataReader.readByte2(key);
        DataReader.readLong2(key);
        if (DataReader.readByte2(key) == 0) {
            byte count = DataReader.readByte2(key);
            for (int i = 0; i < count; i++) {
                long itemId = DataReader.readLong2(key);
                byte itemState = DataReader.readByte2(key);
                int index;
                if ((index = RecordStore2.indexOf(0, itemId)) >= 0) {
                    RecordStore2.setState(0, index, itemState);
                }
            }
            // cityIds is cleared before the layout is rebuilt, so initGarrisonLayout does not see
            // the previous reply's entries. readFiefData then allocates fresh arrays.
            cityIds = null;
            initGarrisonLayout(GameState.garrisonKind);
            readFiefData(key);
        } else {
            GameStateLoader.load(key);
        }
        TipPanel.setTipVisible(false);
    }

    public static void handleCancel(String key) {
        byte result;
        // -3, -4 and 0 each carry a different payload. Every result except -5 is followed by
        // research effects, so those must be read last.
        if ((result = DataReader.readByte2(key)) == -3) {
            GameStateLoader.load(key);
            ItemStore.load(key);
        } else if (result == -4) {
            long id = DataReader.readLong2(key);
            GameStateLoader.loadBuildings(id, key);
        } else if (result == 0) {

            RecordTable.loadRecords(key);
            // Gold is read before bonus points, after the records.
            PlayerInfo.setGold(DataReader.readLong2(key));
            PlayerInfo.setBonusPoints(DataReader.readLong2(key));
        }
        if (result != -5) {
            GameStateLoader.loadResearchEffects(key);
        }
        // Any non-zero result, including -3 and -4, ends in the failure dialog.
        if (result == 0) {
            TipPanel.tipVisible = false;
            loadSoldierData();
            cursorIndex = 0;
        } else {
            TipPanel.showDialog((new StringBuffer()).append(LocaleStrings
                    .localize(1346, "di_\u63d0\u793a\u53d6\u6d88\u5931\u8d25", null))
                    .append("\n")
                    .append(LocaleStrings
                            .localize(803,
                                    "di_\u63d0\u793a\u53d6\u6d88\u79d1\u6280", null))
                    .toString(), 0);
        }
    }

    public static void readSlotArrays(String key) {
        byte result = DataReader.readByte2(key);
        long id = DataReader.readLong2(key);
        // row comes from GameStateLoader.indexOfId. It is passed to the setters without any check on its
        // value.
        int row = GameStateLoader.indexOfId(id);
        byte count;
        // The slot count is a signed byte. Each slot is read as a byte followed by an int.
        byte slotBytes[] = new byte[count = DataReader.readByte2(key)];
        int slotInts[] = new int[count];
        for (int j = 0; j < count; j++) {
            slotBytes[j] = DataReader.readByte2(key);
            slotInts[j] = DataReader.readInt2(key);
        }

        GameStateLoader.setRowBytes(row, slotBytes);
        GameStateLoader.setRowInts(row, slotInts);
        // Negative results mean failure. The slot arrays are stored before this check, so they are
        // applied even when it fails.
        if (result >= 0) {
            TipPanel.tipVisible = false;
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(944, "di_\u63d0\u793a\u89e3\u6563\u5931\u8d25",
                    null));
        }
        updateIdleSoldiers();
    }

    public static int state;

    static short defaultSlot;

    static int selectedRow = 0;

    static boolean dirty2 = false;

    static int itemRowHeight;

    static int colIndex;

    static int frameCount;

    public static void requestFiefInfo(int kind, long id) {
        Object output = null;
        String key = "reqFiefInfo";
        DataReader.createOutput(key);
        // The kind parameter is not sent; the request always writes 0.
        DataReader.writeByte(key, (byte) 0);
        DataReader.writeLong(key, id);
        byte data[] = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 4678, data);
    }

    public static long cachedFief;
    public static long totalCopper;
    public static int buildMode;
    public static int countF;
    public static int buildCount;
    public static int anchorY;
    public static int anchorX;
    public static long[] cityIds;
    public static int[] cityLevels;
    public static String[] cityTitles;
    public static byte[] itemTypes;
    public static byte[] itemGrades;
    public static int[] cachedLevels;
    public static long[] itemTimes;
    public static String[] commanderNames;

    public static void handleTimedEvent(String key) {
        byte result;
        if ((result = DataReader.readByte2(key)) == 0) {
            long id;
            // Only non-negative ids carry entry and building data.
            if ((id = DataReader.readLong2(key)) >= 0L) {
                GameStateLoader.loadEntry(id, key);
                GameStateLoader.loadBuildings(id, key);
            }
        }
    }
}
