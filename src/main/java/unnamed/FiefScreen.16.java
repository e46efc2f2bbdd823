package unnamed;

/**
 * Fief screen state plus the request builders and reply handlers for fief actions. Each reply
 * handler must read fields in the exact order and count the server writes them, because every read
 * advances the shared stream named by the key.
 */
public final class FiefScreen {
    public static int state;

    static int panelWidth = 0;

    /**
     * Holds -1 until a successful build reply stores the id read from the packet.
     */
    static long playerId = -1L;

    static int cityId;

    private static long lastTick;

    static short[] panelRect;

    static short[] bufferB;

    static short[] panelBounds;

    static int pageIndex;

    private static int subState;

    private static String changeName = "";

    private static short[][][] layoutGrid;

    /**
     * Computed once, when the class is first loaded.
     */
    static final int titleHeight = GameScreen2.getTileY(1876, 0);

    static int selectedIndex2 = 0;

    static int cursor;

    static int scrollOffset;

    /**
     * Seven fixed steps; the gap from 6 to 8 is part of the table.
     */
    static short[] levelSteps = new short[]{1, 2, 3, 4, 5, 6, 8};

    private static byte flagC;

    static short defaultSlot;

    private static String cachedReport;

    private static int counterA;

    static int rowIndex;

    static long[] recordIds;

    static long[] recordStarts;

    static long[] recordEnds;

    static int listOffset = 0;

    static boolean pendingRefresh = false;

    static int listCount = 0;

    static int selectedSlot;

    private static long copperAmount;

    public static long cachedFief;

    public static long totalCopper;

    public static int optionIndex;

    public static int optionCount;

    public static int[] optionValues;

    public static String[] optionLabels;

    public static void applyBuild(String key) {
        // Zero means success; only on success do the ids, time and nested blocks follow in the
        // stream, so every other code ends the payload here.
        byte code = DataReader.readByte2(key);
        if (code == 0) {
            playerId = DataReader.readLong2(key);
            lastTick = DataReader.readLong2(key);
            // The time is stored at whatever index indexOfId returns for the id just read.
            GameStateLoader.setTimeAt(GameStateLoader.indexOfId(playerId), lastTick);
            // A nested status: the record list and the capital flag are present only when it is
            // also zero.
            byte code2 = DataReader.readByte2(key);
            if (code2 == 0) {
                RecordDatabase.loadRecords(key);
                boolean isCapital = DataReader.readBoolean2(key);
                if (isCapital) {
                    ItemStore.load(key);
                }
            }
        }
        // The pending tip is hidden before any dialog so the result dialog is not covered.
        TipPanel.setTipVisible(false);
        if (code == -1) {
            TipPanel.showSureDialog(LocaleStrings.localize(906, "di_提示没有指定", null));
        } else if (code == -2) {
            TipPanel.showSureDialog(LocaleStrings.localize(907, "di_提示迁封无效", null));
        } else if (code == -3) {
            TipPanel.showSureDialog(LocaleStrings.localize(908, "di_提示没有空封", null));
        } else if (code == -4) {
            TipPanel.showSureDialog(LocaleStrings.localize(909, "di_提示无可迁城", null));
        } else if (code == -5) {
            TipPanel.showSureDialog(LocaleStrings.localize(910, "di_提示原封地城池", null));
        } else if (code == -6) {
            TipPanel.showSureDialog(LocaleStrings.localize(314, "di_提示其他错误", null));
        } else if (code == -7) {
            TipPanel.showSureDialog(LocaleStrings.localize(705, "di_提示基地迁封", null));
        } else if (code == -8) {
            TipPanel.showSureDialog(LocaleStrings.localize(137, "di_提示没有城池", null));
        } else if (code == -9) {
            TipPanel.showSureDialog(LocaleStrings.localize(911, "di_提示不属于您", null));
        } else if (code == 0) {
            ClanDiscipleManager.sendRoleInfoRequest(-1L, PlayerInfo.getPlayerName());
            requestFiefInfo(0, playerId);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(912, "di_提示迁封失败", null));
        }
        // Success returns to the info tab at state 0; any failure keeps the current view and moves
        // the sub-state to 8.
        if (code == 0) {
            state = 0;
            layoutInfoTab();
        } else {
            subState = 8;
        }
    }

    public static void applyRelocate(String key) {
        byte code2 = DataReader.readByte2(key);
        // Code -6 goes down the same path as success: fief data is reloaded and the city map is
        // entered. Only other codes show the failure dialog.
        if (code2 == 0 || code2 == -6) {
            GameStateLoader.load(key);
            // The base block follows only when this extra status byte is zero.
            if (DataReader.readByte2(key) == 0) {
                ItemStore.load(key);
            }
        }
        TipPanel.setTipVisible(false);
        if (code2 != 0 && code2 != -6) {
            TipPanel.showSureDialog(LocaleStrings.localize(913, "di_提示弃封失败", null));
            state = 0;
            layoutInfoTab();
            return;
        }
        // Layers are always flushed, but they are reset only when the platform is not "j2me".
        GameScreen2.flushLayers();
        if (!AppConfig.getOs().equals("j2me")) {
            GameScreen2.resetLayers();
        }
        CityMap.enterCityMap();
        GameStateMachine.setState(6);
    }


    /**
     * The message type comes from the caller, so one payload layout serves more than one request.
     */
    private static void sendItemUse(int msgType, long targetId, int itemType, long playerId) {
        String packetName2 = "buildItemUse";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, targetId);
        DataReader.writeShort(packetName2, (short) itemType);
        DataReader.writeLong(packetName2, playerId);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        PacketBatch.addPayload((short) msgType, mOutBuf);
    }

    public static void applyItemUse(String key) {
        byte code2 = DataReader.readByte2(key);
        // Code -1 carries a full fief and base reload; 0 and -2 carry only one fief's buildings,
        // and only 0 also carries records.
        if (code2 == -1) {
            GameStateLoader.load(key);
            ItemStore.load(key);
        } else if (code2 == 0 || code2 == -2) {
            long playerId = DataReader.readLong2(key);

            GameStateLoader.loadBuildings(playerId, key);
            if (code2 == 0) {
                RecordDatabase.loadRecords(key);
            }
        }
        if (code2 == 0) {
            TipPanel.tipVisible = false;
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(914, "di_提示使用失败", null));
        }
    }

    public static void applySpecialItemUse(String key) {
        byte code2 = DataReader.readByte2(key);
        // The branches differ from applyItemUse: success here carries research data, an optional
        // update and records, but no building list.
        if (code2 == -1) {
            GameStateLoader.load(key);
            ItemStore.load(key);
        } else if (code2 == 0) {
            GameStateLoader.loadResearch(key);
            // The update block is present only when this status byte is zero.
            if (DataReader.readByte2(key) == 0) {
                GameStateLoader.applyUpdate(key);
            }
            RecordDatabase.loadRecords(key);
        } else if (code2 == -2) {
            long playerId = DataReader.readLong2(key);
            GameStateLoader.loadBuildings(playerId, key);
        }
        if (code2 == 0) {
            TipPanel.tipVisible = false;
        }
        else {
            TipPanel.showSureDialog(LocaleStrings.localize(914, "di_提示使用失败", null));
        }
    }

    public static void applySpeedUp(String key) {
        byte code = DataReader.readByte2(key);
        if (code == -1) {
            GameStateLoader.load(key);
            ItemStore.load(key);
        } else if (code == -2) {
            long fiefId = DataReader.readLong2(key);
            GameStateLoader.loadBuildings(fiefId, key);
        } else if (code == 0) {
            GameStateLoader.loadRecords(key);
            RecordDatabase.loadRecords(key);

            // A signed byte, so one reply holds at most 127 entries. Each entry is a byte count
            // followed by an int id.
            byte count = DataReader.readByte2(key);
            byte[] itemCounts = new byte[count];
            int[] itemIds =new int[count];
            for (int i = 0; i < count; i++) {
                itemCounts[i] = DataReader.readByte2(key);
                itemIds[i] = DataReader.readInt2(key);
            }
            // The rows are written at cityId, not at an index taken from the packet, so cityId
            // must already point at the city being sped up.
            GameStateLoader.setRowBytes(FiefScreen.cityId, itemCounts);
            GameStateLoader.setRowInts(FiefScreen.cityId, itemIds);
        }

        if (code == 0) {
            TipPanel.tipVisible = false;
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(699, "di_提示加速失败", null));
        }
        // The panel is refreshed on cursor 3 whatever the result.
        cursor = 3;
        refreshPanel();
    }


    private static void sendBuildQueueAdd(long playerId, long targetId) {
        String packetName2 = "buildQueueAdd";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, playerId);
        DataReader.writeLong(packetName2, targetId);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        // The payload is two longs, the player id and then the target id, sent as message 4621.
        PacketBatch.addPayload((short) 4621, mOutBuf);
    }

    public static void applyDismantle(String key) {
        byte code = DataReader.readByte2(key);
        if (code == -1) {
            GameStateLoader.load(key);
            ItemStore.load(key);
        } else if (code == 0 || code == -2) {
            // Code -2 also reloads buildings, but it still ends in the failure dialog below.
            long fiefId = DataReader.readLong2(key);
            GameStateLoader.loadBuildings(fiefId, key);
            if (code == 0) {
                RecordDatabase.loadRecords(key);
            }
        }
        if (code == 0) {
            TipPanel.tipVisible = false;
            layoutBuildTab();
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(915, "di_提示拆除失败", null));
        }
    }

    static void sendFiefMove(int type, long playerId, final int num, final int slotIndex) {
        String packetName2 = "fiefMove";
        DataReader.createOutput(packetName2);
        DataReader.writeByte(packetName2, (byte) type);
        DataReader.writeLong(packetName2, playerId);
        // num and slotIndex are cut to 16 bits and type to 8 bits, so larger values wrap. For
        // example, a slot of 65537 is sent as 1.
        DataReader.writeShort(packetName2, (short) num);
        DataReader.writeShort(packetName2, (short) slotIndex);
        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);
        PacketBatch.addPayload((short) 4608, mOutBuf);
    }

    public static void reportPreconditionError(String key) {
        byte code = DataReader.readByte2(key);
        // The second byte is read only to move past it.
        DataReader.readByte2(key);
        long fiefId = DataReader.readLong2(key);
        final int targetIndex = GameStateLoader.indexOfId(fiefId);
        // Buildings are reloaded only for a fief already known to GameStateLoader.
        if (targetIndex >= 0) {
            GameStateLoader.loadBuildings(fiefId, key);
        }
        // Codes 0 and 6 both count as success and rebuild the build tab.
        if (code == 0 || code == 6) {
            TipPanel.setTipVisible(false);

            layoutBuildTab();
        } else {
            // A code not listed here leaves the message empty, and an empty dialog is still shown.
            String errorMessage = "";
            if (code == 1) {
                errorMessage = LocaleStrings.localize(916, "di_提示封地不在", null);
            } else if (code == 2) {
                errorMessage = LocaleStrings.localize(917, "di_提示建筑不在", null);
            } else if (code == 3) {
                errorMessage = LocaleStrings.localize(918, "di_提示位置错误", null);
            } else if (code == 4) {
                errorMessage = LocaleStrings.localize(919, "di_提示条件不足", null);
            } else if (code == -1) {
                errorMessage = LocaleStrings.localize(920, "di_提示前提不足", null);
            } else if (code == -2) {
                errorMessage = LocaleStrings.localize(921, "di_提示前提不足1", null);
            } else if (code == -3) {
                errorMessage = LocaleStrings.localize(922, "di_提示君主不足", null);
            } else if (code == -4) {
                errorMessage = LocaleStrings.localize(923, "di_提示人口数量", null);
            } else if (code == -5) {
                errorMessage = LocaleStrings.localize(924, "di_提示前提不足2", null);
            } else if (code == -6) {
                errorMessage = LocaleStrings.localize(201, "di_提示铜钱不足", null);
            } else if (code == -7) {
                errorMessage = LocaleStrings.localize(302, "di_提示粮食不够", null);
            } else if (code == -8) {
                errorMessage = LocaleStrings.localize(925, "di_提示正在训练", null);
            } else if (code == -9) {
                errorMessage = LocaleStrings.localize(926, "di_提示书院一个", null);
            } else if (code == 5) {
                errorMessage = LocaleStrings.localize(940, "di_提示队列已满1", null);
            }
            TipPanel.showSureDialog(errorMessage);
        }
    }

    private static void sendHurtSoldierCureInfo(
            long playerId, final int type, int unitId) {
        String packetName2 = "reqHurtSoldierCurePreInfo";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, playerId);
        DataReader.writeShort(packetName2, (short) type);
        DataReader.writeInt(packetName2, unitId);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        PacketBatch.addPayload((short) 4657, mOutBuf);
    }

    public static void describeTreatment(String key) {
        // The leading long is skipped.
        DataReader.readLong2(key);
        short unitId = DataReader.readShort2(key);
        // The cost is kept in copperAmount for later use; the report itself is only cached, not
        // shown here.
        copperAmount = DataReader.readLong2(key);
        long amount = DataReader.readLong2(key);

        String report;
        // a negative unit id means the cure covers all wounded soldiers
        if (unitId < 0) {
            report = LocaleStrings.localize(836, "di_现有铜钱", null) + PlayerInfo.getGold() + "\n"
                    + LocaleStrings.localize(837, "di_现有黄金", null) + PlayerInfo.getGold() + "\n"
                    + LocaleStrings.localize(927, "re_提示治疗全部", new String[][]{{"数量", amount+""}, {"数量1", copperAmount+""}});
        } else {
            String unitName = DataTable.getName(unitId);
            report = LocaleStrings.localize(836, "di_现有铜钱", null) + PlayerInfo.getGold() + "\n"
                    + LocaleStrings.localize(837, "di_现有黄金", null) + PlayerInfo.getGold() + "\n"
                    + LocaleStrings.localize(928, "re_提示治疗单兵", new String[][]{
                    {"数量", counterA+""},
                    {"兵种名称", unitName+""},
                    {"数量1", amount+""},
                    {"数量2", copperAmount+""}
            });
        }
        cachedReport = report;
    }

    private static void sendGeneralWithSoldier(long playerId, final int code, final int type, final int num, final int i) {
        String packetName2 = "generalWithSoldier";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, playerId);
        DataReader.writeByte(packetName2, (byte) code);
        DataReader.writeShort(packetName2, (short) type);
        DataReader.writeInt(packetName2, num);
        DataReader.writeByte(packetName2, (byte) i);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        PacketBatch.addPayload((short) 4656, mOutBuf);
    }

    public static void applyTreatment(String key) {
        byte code = DataReader.readByte2(key);
        // Two longs are skipped; a status byte then says whether a troop-change block follows.
        DataReader.readLong2(key);
        DataReader.readLong2(key);
        // Troop changes are applied whenever present, even when the code reports a failure.
        if (DataReader.readByte2(key) == 0) applyTroopChanges(key);
        // Status is refreshed before the code is checked, so failures also see the updated
        // figures.
        refreshStatus();
        if (code == 0) {
            TipPanel.setTipVisible(false);
            return;
        }
        String errorMessage = "";
        if (code == -1) {
            errorMessage = LocaleStrings.localize(201, "di_提示铜钱不足", null) + LocaleStrings.localize(929, "di_提示治疗失败", null);
        } else if (code == -2) {
            errorMessage = LocaleStrings.localize(929, "di_提示治疗失败", null);
        } else if (code == -3) {
            // This prefix is a literal string, not a localized one.
            errorMessage = "黄金不足" + LocaleStrings.localize(929, "di_提示治疗失败", null);
        }
        // A code not listed here shows an empty message.
        TipPanel.showSureDialog(errorMessage);
    }

    private static void applyTroopChanges(String key) {
        long fiefId = DataReader.readLong2(key);
        // Both lists are read only when the fief is known. The first list fills the primary rows
        // and the second fills the secondary rows.
        int fiefIndex = GameStateLoader.indexOfId(fiefId);
        if (fiefIndex >= 0) {
            byte count = DataReader.readByte2(key);
            byte[] counts = new byte[count];
            int[] itemIds = new int[count];
            for (int i = 0; i < count; i++) {
                counts[i] = DataReader.readByte2(key);
                itemIds[i] = DataReader.readInt2(key);
            }
            GameStateLoader.setRowBytes(fiefIndex, counts);
            GameStateLoader.setRowInts(fiefIndex, itemIds);
            count = DataReader.readByte2(key);
            counts = new byte[count];
            itemIds = new int[count];
            for (int i = 0; i < count; i++) {
                counts[i] = DataReader.readByte2(key);
                itemIds[i] = DataReader.readInt2(key);
            }
            GameStateLoader.setRowBytes2(fiefIndex, counts);
            GameStateLoader.setRowInts2(fiefIndex, itemIds);
        }
    }

    private static void sendGeneralRecall(long generalId, final int quantity, final int slotIndex) {
        // The buffer name matches sendGeneralWithSoldier, but the message type (4658) and the
        // field layout differ.
        String packetName2 = "generalWithSoldier";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, generalId);
        DataReader.writeByte(packetName2, (byte) quantity);
        DataReader.writeShort(packetName2, (short) slotIndex);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        PacketBatch.addPayload((short) 4658, mOutBuf);
    }

    public static void applyTreatmentAll(String key) {
        byte code = DataReader.readByte2(key);
        if (code == 0) applyTroopChanges(key);
        TipPanel.setTipVisible(false);
        refreshStatus();
    }

    static void sendPrisonerControl(int type, long playerId) {
        String packetName2 = "reqPrisonerCtrlInfo";
        DataReader.createOutput(packetName2);
        DataReader.writeByte(packetName2, (byte) type);
        DataReader.writeLong(packetName2, playerId);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        PacketBatch.addPayload((short) 4659, mOutBuf);
    }

    public static void applyRansomPrisoner(String key) {
        byte code = DataReader.readByte2(key);
        // When this byte is 1, only the "not there" dialog is shown and nothing else is read; the
        // tip is not hidden on this path.
        final int num = DataReader.readByte2(key);
        if (num == 1) {
            TipPanel.showSureDialog(LocaleStrings.localize(930, "di_提示俘虏不在", null));
            return;
        }
        TipPanel.setTipVisible(false);
        String errorMessage;
        // Code 0 looks the general up in list 1 and sets filter mode 4. Code 1 looks it up in list
        // 0 and sets filter mode 2. Both store the two amounts in the public cachedFief and
        // totalCopper.
        if (code == 0) {
            cachedFief = DataReader.readLong2(key);
            totalCopper = DataReader.readLong2(key);
            final int quantity = RecordStore2.indexOf(1, PrisonScreen.generalId);
            errorMessage = LocaleStrings.localize(931, "re_提示劝降俘虏", new String[][]{{"将领名", RecordStore2.getName(1, quantity)}, {"数量", cachedFief+""}, {"数量1", totalCopper+""}});
            PrisonScreen.showResumeMenu(errorMessage);
            PrisonScreen.filterMode = 4;
        } else if (code == 1) {
            cachedFief = DataReader.readLong2(key);
            totalCopper = DataReader.readLong2(key);
            final int quantity = RecordStore2.indexOf(0, PrisonScreen.generalId);
            errorMessage = LocaleStrings.localize(932, "re_提示营救被俘", new String[][]{{"将领名", RecordStore2.getName(0, quantity)}, {"数量", cachedFief+""}, {"数量1", totalCopper+""}});
            PrisonScreen.showResumeMenu(errorMessage);
            PrisonScreen.filterMode = 2;
        }
    }

    /**
     * type becomes the message id, and quantity is cut to one byte.
     */
    static void sendPrisonerLure(int type, long generalId, long playerId, int quantity) {
        String packetName2 = "prisonerLure";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, generalId);
        DataReader.writeLong(packetName2, playerId);
        DataReader.writeByte(packetName2, (byte) quantity);
        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);
        PacketBatch.addPayload((short) type, mOutBuf);
    }

    public static void applyReleaseGeneral(String key) {
        byte i = DataReader.readByte2(key);
        String msg = DataReader.readUTF2(key);
        // List 0 is in the stream only on success; list 1 always follows, so this order of loads
        // must be kept.
        if (i == 0) {
            RecordStore2.load(0, key);
        }
        RecordStore2.load(1, key);
        // The server text is shown as is, whatever the status.
        TipPanel.showDialog(msg, 1);
        state = 0;
        initPrisonList();
        PrisonScreen.initLayout((byte) 0);
    }

    public static void applyReleasePrisoner(String key) {
        byte i = DataReader.readByte2(key);
        if (i == 0) {
            RecordStore2.load(1, key);
        }
        TipPanel.setTipVisible(false);
        if (i != 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(933, "di_提示释放失败", null));
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(934, "di_提示释放成功", null));
        }
        state = 0;
        initPrisonList();
    }

    public static void applyRescue(String key) {
        byte i = DataReader.readByte2(key);
        // A flag chooses a full load or a refresh of list 0; either way that block comes before
        // the result handling.
        if (DataReader.readBoolean2(key)) {
            RecordStore2.load(0, key);
        } else {
            RecordStore2.refresh(0, key);
        }
        TipPanel.setTipVisible(false);
        // -20 is checked first and gets its own message; other non-zero codes give the generic
        // failure.
        if (i == -20) {
            TipPanel.showSureDialog(LocaleStrings.localize(935, "di_提示已被劝降", null));
        } else if (i == 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(936, "di_提示营救成功", null));
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(937, "di_提示营救失败", null));
        }
        state = 0;
        PrisonScreen.initLayout((byte) 0);
    }

    public static void applyAbandon(String key) {
        byte i = DataReader.readByte2(key);
        if (i == 0) {
            RecordStore2.load(0, key);
        }
        TipPanel.setTipVisible(false);
        if (i != 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(702, "di_提示放弃失败", null));
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(938, "di_提示放弃成功", null));
        }
        state = 0;
        PrisonScreen.initLayout((byte) 0);
    }

    private static void sendSoldierRecruit(long ctrlId, final int soldierType, final int soldierCount, int speedUp, final int recruitMode) {
        String packetName2 = "soldierRecruit";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, ctrlId);
        DataReader.writeByte(packetName2, (byte) soldierType);
        // The soldier count is cut to 16 bits, and the type and mode to one byte each.
        DataReader.writeShort(packetName2, (short) soldierCount);
        DataReader.writeInt(packetName2, speedUp);
        DataReader.writeByte(packetName2, (byte) recruitMode);
        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);
        PacketBatch.addPayload((short) 4669, mOutBuf);
    }

    public static void applyRecruit(String key) {
        byte code = DataReader.readByte2(key);
        DataReader.readLong2(key);
        int recruitCount = DataReader.readInt2(key);
        long gold;
        // One record block is read per recruited entry. Gold and bonus points follow on every
        // code, so they are updated even on failure.
        for (int i = 0; i < recruitCount; i++) {
            GameStateLoader.loadRecords(key);
        }

        gold = DataReader.readLong2(key);
        PlayerInfo.setGold(gold);

        gold = DataReader.readLong2(key);
        PlayerInfo.setBonusPoints(gold);

        if (code == 0) {
            TipPanel.tipVisible = false;
            return;
        }

        String errorMessage;
        // Any code outside 1 to 4 falls back to the generic recruit failure text.
        if (code == 1) {
            errorMessage = LocaleStrings.localize(939, "di_提示资源不足", null);
        } else if (code == 2) {
            errorMessage = LocaleStrings.localize(940, "di_提示队列已满1", null);
        } else if (code == 3) {
            errorMessage = LocaleStrings.localize(941, "di_提示兵营已满", null);
        } else if (code == 4) {
            errorMessage = LocaleStrings.localize(942, "di_提示超时", null);
        } else {
            errorMessage = LocaleStrings.localize(943, "di_提示招募失败", null);
        }
        TipPanel.showSureDialog(errorMessage);
    }

    private static void sendAverageRecruit(long playerId, final int recruiter, final int type, int soldierCount, int recruitMode) {
        String packetName2 = "soldierAverageRecuit";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, playerId);
        DataReader.writeInt(packetName2, recruiter);
        DataReader.writeInt(packetName2, type);
        DataReader.writeInt(packetName2, soldierCount);
        DataReader.writeInt(packetName2, recruitMode);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        PacketBatch.addPayload((short) 4680, mOutBuf);
    }

    public static void applyRecruitCheck(String key) {
        int i = DataReader.readInt2(key);
        String msg = DataReader.readUTF2(key);
        // Zero hides the tip, shows the message in mode 0 and sets flagC to 9. Any other value
        // keeps the tip visible and shows the message in mode 1.
        if (i == 0) {
            TipPanel.setTipVisible(false);
            TipPanel.showDialog(msg, 0);
            flagC = 9;
        } else {
            TipPanel.setTipVisible(true);
            TipPanel.showDialog(msg, 1);
        }
    }

    private static void sendRecruitCancel(long playerId1, long playerId2, long value) {
        String packetName2 = "soldierRecruitCancle";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, playerId1);
        DataReader.writeLong(packetName2, playerId2);
        DataReader.writeLong(packetName2, value);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);
        PacketBatch.addPayload((short) 4674, mOutBuf);
    }

    public static void applyCancelTask(String key) {
        byte code = DataReader.readByte2(key);
        // Each failure code carries its own reload block; only success carries records, gold and
        // bonus points.
        if (code == -3) {
            GameStateLoader.load(key);
            ItemStore.load(key);
        } else if (code == -4) {
            long fiefId = DataReader.readLong2(key);
            GameStateLoader.loadBuildings(fiefId, key);
        } else if (code == 0) {
            RecordDatabase.loadRecords(key);

            long gold = DataReader.readLong2(key);
            PlayerInfo.setGold(gold);
            long bonusPoints = DataReader.readLong2(key);
            PlayerInfo.setBonusPoints(bonusPoints);
        }

        // This record block follows every code and must be read after the branch.
        GameStateLoader.loadRecords(key);
        if (code == 0) {
            TipPanel.tipVisible = false;
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(1346, "di_提示取消失败", null));
        }
        // The panel is redrawn at cursor 3, as after a speed-up.
        cursor = 3;
        refreshPanel();
    }

    private static void sendTechResearch(long playerId, final int code, final int code2, int cost, int scriptId, int quantity) {
        String packetName2 = "techResearch";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, playerId);
        DataReader.writeByte(packetName2, (byte) code);
        DataReader.writeShort(packetName2, (short) code2);
        DataReader.writeByte(packetName2, (byte) cost);
        // this field is always sent as zero, scriptId is not written
        DataReader.writeByte(packetName2, (byte) 0);
        DataReader.writeByte(packetName2, (byte) quantity);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);
        PacketBatch.addPayload((short) 4671, mOutBuf);
    }

    public static void applyTechResult(String key) {
        byte code = DataReader.readByte2(key);
        // The message and the tech info are read on every code; the message is shown only on
        // failure.
        String msg = DataReader.readUTF2(key);
        GameStateLoader.loadTechInfo(key);
        if (code == 0) {
            TipPanel.setTipVisible(false);
        } else {
            TipPanel.showDialog(msg, 1);
        }
    }
}
