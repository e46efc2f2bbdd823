package unnamed;

/**
 * Client-side handlers for fief and garrison packets. All state is static, so there is one screen
 * at a time, and each reply handler overwrites the fields it reads.
 */
public final class FiefScreen {

    private static int lineHeight = Fonts.getFontHeight();
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int listHeight = 0;
    private static int buttonHeight = UiManager.getFrameHeight(8);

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
        PacketStream.createOutput(key);
        PacketStream.writeLong(key, id);
        PacketStream.writeByte(key, (byte) kind);
        byte data[] = PacketStream.toByteArray(key);
        PacketStream.closeOutput(key);
        Network.send((short) 4652, data);
    }

    public static void readGarrisonReply(String key) {
        long id = PacketStream.readLong2(key);
        byte result = PacketStream.readByte2(key);
        if (result == 0) {
            readFiefData(key);
        } else {
            ArmyData.load(key);
        }
    }

    public static void readItemUpdate(String key) {
        byte result = PacketStream.readByte2(key);
        long id = PacketStream.readLong2(key);
        byte kind = PacketStream.readByte2(key);
        if (result == 0) {
            byte listResult;
            // The list sub-result picks the payload format: 0 means fief rows follow, and anything
            // else is read as army data. The item-state block is read after either format.
            if ((listResult = PacketStream.readByte2(key)) == 0) {
                readFiefData(key);
            } else {
                ArmyData.load(key);
            }
            byte count = PacketStream.readByte2(key);
            // Item states are applied only to ids already present in table 0. Unknown ids are read
            // and then dropped so the stream stays aligned.
            for (int i = 0; i < count; i++) {
                long itemId = PacketStream.readLong2(key);
                byte itemState = PacketStream.readByte2(key);
                int index;
                if ((index = ItemTable.indexOf(0, itemId)) >= 0) {
                    ItemTable.setState(0, index, itemState);
                }
            }
        }
        // The tip is hidden and the layout rebuilt even when result is not 0.
        UiManager.setTipVisible(false);
        initGarrisonLayout(GameState.garrisonKind);
    }

    private static void readFiefData(String key) {
        buildMode = PacketStream.readShort2(key);
        countF = PacketStream.readShort2(key);
        buildCount = PacketStream.readInt2(key);
        anchorY = PacketStream.readByte2(key);
        anchorX = PacketStream.readByte2(key);
        byte count;
        // The count is a signed byte, so a single reply carries at most 127 entries. All eight
        // arrays share this length and are filled in step, so index i refers to the same entry in
        // each.
        cityIds = new long[count = PacketStream.readByte2(key)];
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
            cityIds[i] = PacketStream.readLong2(key);
            cityLevels[i] = PacketStream.readInt2(key);
            cityTitles[i] = PacketStream.readUTF2(key);
            itemTypes[i] = PacketStream.readByte2(key);
            itemGrades[i] = PacketStream.readByte2(key);
            cachedLevels[i] = PacketStream.readInt2(key);
            itemTimes[i] = PacketStream.readLong2(key);
            commanderNames[i] = PacketStream.readUTF2(key);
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
            }) == 0 && PlayerData.getGroupIndex() != 5) {
                for (int i = 0; i < cityIds.length; i++) {
                    ListManager.setItemSize("garrison", defaultSlot);
                }

            }
        } else {
            UiManager.setTipVisible(false);
            selectedRow = 0;
            ListManager.removeList("itemlist");
            if (ListManager.addList("itemlist", new short[]{
                (short) (UiManager.panelX + 5),
                (short) (UiManager.contentY + 5),
                (short) (UiManager.panelWidth - 10),
                (short) (UiManager.footerY - 15 - buttonHeight)
            }) == 0) {
                for (int i = 0; i < cityIds.length; i++) {
                    ListManager.setItemSize("itemlist", itemRowHeight);
                }

            }
        }
    }

    public static void readGarrisonChange(String key) {
        PacketStream.readByte2(key);
        PacketStream.readLong2(key);
        if (PacketStream.readByte2(key) == 0) {
            byte count = PacketStream.readByte2(key);
            for (int i = 0; i < count; i++) {
                long itemId = PacketStream.readLong2(key);
                byte itemState = PacketStream.readByte2(key);
                int index;
                if ((index = ItemTable.indexOf(0, itemId)) >= 0) {
                    ItemTable.setState(0, index, itemState);
                }
            }
            // cityIds is cleared before the layout is rebuilt, so initGarrisonLayout does not see
            // the previous reply's entries. readFiefData then allocates fresh arrays.
            cityIds = null;
            initGarrisonLayout(GameState.garrisonKind);
            readFiefData(key);
        } else {
            ArmyData.load(key);
        }
        UiManager.setTipVisible(false);
    }

    public static void handleCancel(String key) {
        byte result;
        // -3, -4 and 0 each carry a different payload. Every result except -5 is followed by
        // research effects, so those must be read last.
        if ((result = PacketStream.readByte2(key)) == -3) {
            ArmyData.load(key);
            UnitData.load(key);
        } else if (result == -4) {
            long id = PacketStream.readLong2(key);
            ArmyData.loadBuildings(id, key);
        } else if (result == 0) {

            RecordData.loadRecords(key);
            // Gold is read before bonus points, after the records.
            PlayerData.setGold(PacketStream.readLong2(key));
            PlayerData.setBonusPoints(PacketStream.readLong2(key));
        }
        if (result != -5) {
            ArmyData.loadResearchEffects(key);
        }
        // Any non-zero result, including -3 and -4, ends in the failure dialog.
        if (result == 0) {
            UiManager.tipVisible = false;
            loadSoldierData();
            cursorIndex = 0;
        } else {
            UiManager.showDialog((new StringBuffer()).append(Lang
                    .localize(1346, "di_\u63d0\u793a\u53d6\u6d88\u5931\u8d25", null))
                    .append("\n")
                    .append(Lang
                            .localize(803,
                                    "di_\u63d0\u793a\u53d6\u6d88\u79d1\u6280", null))
                    .toString(), 0);
        }
    }

    public static void readSlotArrays(String key) {
        byte result = PacketStream.readByte2(key);
        long id = PacketStream.readLong2(key);
        // row comes from ArmyData.indexOfId. It is passed to the setters without any check on its
        // value.
        int row = ArmyData.indexOfId(id);
        byte count;
        // The slot count is a signed byte. Each slot is read as a byte followed by an int.
        byte slotBytes[] = new byte[count = PacketStream.readByte2(key)];
        int slotInts[] = new int[count];
        for (int j = 0; j < count; j++) {
            slotBytes[j] = PacketStream.readByte2(key);
            slotInts[j] = PacketStream.readInt2(key);
        }

        ArmyData.setRowBytes(row, slotBytes);
        ArmyData.setRowInts(row, slotInts);
        // Negative results mean failure. The slot arrays are stored before this check, so they are
        // applied even when it fails.
        if (result >= 0) {
            UiManager.tipVisible = false;
        } else {
            UiManager.showSureDialog(Lang.localize(944, "di_\u63d0\u793a\u89e3\u6563\u5931\u8d25",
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
        PacketStream.createOutput(key);
        // The kind parameter is not sent; the request always writes 0.
        PacketStream.writeByte(key, (byte) 0);
        PacketStream.writeLong(key, id);
        byte data[] = PacketStream.toByteArray(key);
        PacketStream.closeOutput(key);
        Network.send((short) 4678, data);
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
        if ((result = PacketStream.readByte2(key)) == 0) {
            long id;
            // Only non-negative ids carry entry and building data.
            if ((id = PacketStream.readLong2(key)) >= 0L) {
                ArmyData.loadEntry(id, key);
                ArmyData.loadBuildings(id, key);
            }
        }
    }
}
