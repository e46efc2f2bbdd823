/*
 * Handles the country screen's server replies and builds its outgoing requests, keeping all
 * results in static fields that the screen's drawing and input code read. Each request opens an
 * output buffer keyed by a service name through DataReader, writes its fields in a fixed order,
 * takes the bytes, closes the buffer and sends them under a numeric command through PacketBatch.
 * Each on-handler reads its reply one field at a time, in the exact order the server wrote them,
 * so a skipped or reordered read shifts every later value. Most handlers read a result byte and a
 * message first, with 0 meaning success. They then parse details into the static arrays, clear the
 * busy flag, and either refresh a panel or show the message.
 */
package unnamed;

// This part of CountryScreen holds the packet handlers and request senders for the country screen.
// It relies on these members declared in other parts of the class:
//   private static int cellWidth
//   public static void showCountryPanel()
//   private static void layoutToolList()
//   private static void setMemberType(int)
//   private static void openArmyPanel(int)
public final class CountryScreen {
    private static int rowHeight = TipPanel.getFrameHeight(8);
    /**
     * Computed once when the class initializes, from whatever cellWidth holds at that moment; for
     * example, a cellWidth of 10 gives 60, and later changes to cellWidth do not resize it.
     */
    private static int buttonWidth = 40 + 2 * cellWidth;
    private static int wideButtonWidth = 60 + 2 * cellWidth;
    private static int lineHeight = UiDraw.getFontHeight();
    private static boolean countryLoaded = false;
    static int mode;
    private static short[][] iconIds = {
        {2189, 2183},
        {2190, 2184},
        {2191, 2185},
        {2192, 2186},
        {2193, 2187}
    };
    private static short[] dialogBounds;
    private static short[] panelBounds;
    private static short[] listBounds;
    private static short[] dutyBounds;
    private static short[] rightButtonBounds;
    private static short[] pageBounds;
    private static int hasSelection;
    private static int pageIndex;
    private static short[][] cityRowBounds;
    private static byte armyIndex;
    static byte mode3;
    private static int armyCount2;
    private static byte flagBits = 0;
    private static short[] armyBounds;
    private static byte phaseDetailState;
    private static byte registStep;
    private static byte applyState;
    private static boolean applyPending;
    private static byte toolIndex;
    private static boolean hasTools;
    static short[][] armyStats;
    static String[][] allianceNames;
    static short[][] allyCityCounts;
    static short corpMembers;
    /**
     * A negative value means no country data is loaded; onCountryInfo sets -1 when the server
     * answers 1, and parseCountryInfo stops reading when it sees a negative value.
     */
    private static long cityTime;
    private static String countryName;
    private static long cityId;
    private static String leaderName;
    private static short locationX;
    private static short level;
    /**
     * An absolute time on the game clock, not the remaining time that the server sends.
     */
    private static long deadline;
    private static String creatorName;
    private static int participantCount;
    private static int applicantCount;
    private static String declarationText;
    private static short[][] cityPos;
    private static boolean hasOwner;
    /**
     * Holds exactly two shorts, read before the name list in parseRoleList.
     */
    private static short[] applyLimits;
    private static String[] applyNames2;
    private static byte[] applyTypes;
    private static short[] applyLimits2;
    private static String[] memberRoleNamesAlt;
    private static byte[] memberRoleLevelsAlt;
    /**
     * Allocated lazily with three slots, one per tab index; each slot holds the two leading shorts
     * of a reply, not one entry per item.
     */
    private static short[][] ownItemIds;
    private static String[][] ownItemNames;
    private static short[][] ownItemCounts;
    private static short[][] armyTypes;
    private static short[][] armyCounts;

    /**
     * The service string also keys the output buffer, so createOutput, the writes, toByteArray and
     * closeOutput must all use the same name.
     */
    private static void requestChooseCountry(long _countryId) {
        String service = "reqChooseCountry";
        DataReader.createOutput(service);
        DataReader.writeLong(service, _countryId);
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 4107, packet);
    }

    /**
     * All three fields are read before the result is checked, so the stream is fully consumed on
     * failure too. On success, the country info request, the player reset and the ping run before
     * the screen switch. Channel mode 0 resets ActionHandler2 and goes to screen 4; any other mode
     * shows the login and goes to screen 71.
     */
    public static void onChooseCountryReply(String _data) {
        byte result = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        long countryId = DataReader.readLong2(_data);
        if (result == 0) {
            sendCountryInfoRequest(countryId, null, 0);
            PlayerInfo.reset();
            sendPing();
        }
        if (result == 0) {
            TipPanel.showHint(LocaleStrings.localize(0x24f, "di_联网更换国家", null));
            if (CopyerList.getMode() == 0) {
                ActionHandler2.resetState();
                GameStateMachine.setState(4);
            } else {
                LoginScreen.show();
                GameStateMachine.setState(71);
            }
        } else
            TipPanel.showDialog(msg, 1);
    }

    public static void sendPing() {
        PacketBatch.addPayload((short) 4427, new byte[]{0});
    }

    /**
     * PlayerInfo.loadAllState consumes the whole reply, and the view is refreshed only after all of it
     * is loaded.
     */
    public static void onRefreshPanel(String _data) {
        PlayerInfo.loadAllState(_data);
        ActionHandler2.refreshView();
    }

    public static void onTimerTick(String _data) {
        long countryId = DataReader.readLong2(_data);
        String name = DataReader.readUTF2(_data);
        SessionConfig.setTaskTime(countryId);
        GameStateMachine.setState(1);
    }

    /**
     * registStep becomes 4 only on success. The shown text is the server message followed by a
     * localized suffix, in style 0; failures show the bare message in style 1.
     */
    public static void onCountryView(String _data) {
        byte result = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        if (result == 0) {
            long gold = DataReader.readLong2(_data);
            PlayerInfo.setGold(gold);
            TipPanel.setTipVisible(false);
            registStep = 4;
            String text = new StringBuffer().append(msg).append(LocaleStrings.localize(0x250, "di_建国查看", null)).toString();
            TipPanel.showDialog(text, 0);
        } else
            TipPanel.showDialog(msg, 1);
    }

    /**
     * A flag byte tells the server which form follows. A non-null name writes 1 and then the
     * string, with the id omitted; a null name writes 0 and then the id as a long.
     */
    private static void requestCreateCountry(long _countryId, String _name) {
        String service = "reqCreateCountry";
        DataReader.createOutput(service);
        if (_name != null) {
            DataReader.writeByte(service, (byte) 1);
            DataReader.writeUTF(service, _name);
        } else {
            DataReader.writeByte(service, (byte) 0);
            DataReader.writeLong(service, _countryId);
        }
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 5186, packet);
    }

    /**
     * Busy is cleared and the panel is shown on both paths, so showCountryPanel sees cityTime -1
     * whenever the server reports 1. On that path hasOwner and the other fields keep their
     * previous values.
     */
    public static void onCountryInfo(String _data) {
        byte result = DataReader.readByte2(_data);
        if (result == 1)
            cityTime = -1L;
        else {
            hasOwner = DataReader.readBoolean2(_data);
            parseCountryInfo(_data);
        }
        TipPanel.setTipVisible(false);
        showCountryPanel();
    }

    /**
     * An early return on a negative cityTime leaves every later field holding the previous reply's
     * data.
     */
    private static void parseCountryInfo(String _data) {
        cityTime = DataReader.readLong2(_data);
        if (cityTime < 0L)
            return;
        countryName = DataReader.readUTF2(_data);
        String categoryName = DataReader.readUTF2(_data);
        cityId = DataReader.readLong2(_data);
        leaderName = DataReader.readUTF2(_data);
        locationX = DataReader.readShort2(_data);
        level = DataReader.readShort2(_data);
        long remainingTime = DataReader.readLong2(_data);
        // Converts the relative time to a deadline; for example, a current time of 1,000,000 and a
        // remaining time of 60,000 give 1,060,000.
        deadline = GameStateMachine.getElapsed() + remainingTime;
        creatorName = DataReader.readUTF2(_data);
        participantCount = DataReader.readShort2(_data);
        applicantCount = DataReader.readShort2(_data);
        // Always four positions of two shorts each, so exactly eight shorts are read here before
        // the declaration text.
        cityPos = new short[4][];
        for (int i1 = 0; i1 < cityPos.length; i1++)
            cityPos[i1] = new short[] {
                DataReader.readShort2(_data),
                DataReader.readShort2(_data)
            };

        declarationText = DataReader.readUTF2(_data);
    }

    /**
     * Always writes op byte 0 followed by the id, never the string form. _i is truncated to a
     * short, and the command differs from requestCountryRoleList although the service name is the
     * same.
     */
    private static void requestCountryCreateRoleList(long _countryId, String _s, int _i) {
        String service = "reqCountryCreateRoleList";
        DataReader.createOutput(service);
        DataReader.writeByte(service, (byte) 0);
        DataReader.writeLong(service, _countryId);
        DataReader.writeShort(service, (short) _i);
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 5190, packet);
    }

    /**
     * Result 1 skips parsing, so the previous list stays in place, but applyPending is cleared
     * either way. setMemberType(0) runs only when applyState is 0, so a reply that arrives after
     * applyState has changed updates the data without switching the view.
     */
    public static void onCreateRoleList(String _data) {
        byte result = DataReader.readByte2(_data);
        if (result != 1)
            parseRoleList(_data);
        applyPending = false;
        if (applyState == 0)
            setMemberType(0);
    }

    /**
     * Layout is two limit shorts, a count byte, then count pairs of a string and a type byte. The
     * count is a signed byte, so one reply carries at most 127 entries.
     */
    private static void parseRoleList(String _data) {
        applyLimits = new short[] {
            DataReader.readShort2(_data),
            DataReader.readShort2(_data)
        };
        byte len = DataReader.readByte2(_data);
        applyNames2 = new String[len];
        applyTypes = new byte[len];
        for (int i1 = 0; i1 < len; i1++) {
            applyNames2[i1] = DataReader.readUTF2(_data);
            applyTypes[i1] = DataReader.readByte2(_data);
        }

    }

    private static void requestApplyRoleList(int _i) {
        String service = "reqCountryCreateApplyRoleList";
        DataReader.createOutput(service);
        DataReader.writeShort(service, (short) _i);
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 5192, packet);
    }

    /**
     * Mirrors onCreateRoleList for the apply list, and refreshes the view only when applyState is
     * 1.
     */
    public static void onApplyRoleList(String _data) {
        byte result = DataReader.readByte2(_data);
        if (result != 1)
            parseApplyRoleList(_data);
        applyPending = false;
        if (applyState == 1)
            setMemberType(1);
    }

    /**
     * Uses the same wire layout as parseRoleList, but fills the separate alternate arrays so that
     * both lists can be held at once.
     */
    private static void parseApplyRoleList(String _data) {
        applyLimits2 = new short[] {
            DataReader.readShort2(_data),
            DataReader.readShort2(_data)
        };
        byte len = DataReader.readByte2(_data);
        memberRoleNamesAlt = new String[len];
        memberRoleLevelsAlt = new byte[len];
        for (int i1 = 0; i1 < len; i1++) {
            memberRoleNamesAlt[i1] = DataReader.readUTF2(_data);
            memberRoleLevelsAlt[i1] = DataReader.readByte2(_data);
        }

    }

    /**
     * Page and tab are each truncated to a short.
     */
    private static void requestOwnItemRoleList(int _page, int _tab) {
        String service = "reqCountryCreateOwnItemRoleList";
        DataReader.createOutput(service);
        DataReader.writeShort(service, (short) _page);
        DataReader.writeShort(service, (short) _tab);
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 5195, packet);
    }

    /**
     * The leading byte picks one of three slots and must be 0 to 2, or the array store throws.
     * Only that slot is replaced, and the others keep their cached data. The tool list is rebuilt,
     * with hasTools cleared, only when the slot matches the current toolIndex.
     */
    public static void onOwnItemRoleList(String _data) {
        byte index = DataReader.readByte2(_data);
        if (ownItemIds == null) {
            ownItemIds = new short[3][];
            ownItemNames = new String[3][];
            ownItemCounts = new short[3][];
        }
        ownItemIds[index] = new short[] {
            DataReader.readShort2(_data),
            DataReader.readShort2(_data)
        };
        byte len = DataReader.readByte2(_data);
        ownItemNames[index] = new String[len];
        ownItemCounts[index] = new short[len];
        for (int i1 = 0; i1 < len; i1++) {
            ownItemNames[index][i1] = DataReader.readUTF2(_data);
            ownItemCounts[index][i1] = DataReader.readShort2(_data);
        }

        if (index == toolIndex) {
            hasTools = false;
            layoutToolList();
        }
    }

    /**
     * Writes the op byte, then either 1 and the string or 0 and the id, then _i as a short. For
     * example, op 2 with a null string, id 7 and _i 3 sends 2, 0, the long 7, then the short 3.
     */
    private static void requestCountryRoleList(int op, long _countryId, String _s, int _i) {
        String service = "reqCountryCreateRoleList";
        DataReader.createOutput(service);
        DataReader.writeByte(service, (byte) op);
        if (_s != null) {
            DataReader.writeByte(service, (byte) 1);
            DataReader.writeUTF(service, _s);
        } else {
            DataReader.writeByte(service, (byte) 0);
            DataReader.writeLong(service, _countryId);
        }
        DataReader.writeShort(service, (short) _i);
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 5197, packet);
    }

    /**
     * Type 0 means a refreshed apply list follows, plus the participant and applicant counts; any
     * other type carries only the message, which is always shown.
     */
    public static void onRoleListReply(String _data) {
        byte action = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        byte type = DataReader.readByte2(_data);
        if (type == 0) {
            parseApplyRoleList(_data);
            participantCount = DataReader.readShort2(_data);
            applicantCount = DataReader.readShort2(_data);
        }
        TipPanel.showDialog(msg, 1);
        if (applyState == 1)
            setMemberType(1);
    }

    /**
     * The result byte is not checked, so the country fields are re-parsed, and the message shown,
     * on every reply.
     */
    public static void onCountryState(String _data) {
        byte result = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        parseCountryInfo(_data);
        TipPanel.showDialog(msg, 1);
    }

    /**
     * hasList 0 means a role list and the participant count follow, without the applicant count
     * that onRoleListReply also reads. Busy is cleared only on success; a failure shows the
     * message and leaves busy as it was.
     */
    public static void onRoleCreateResult(String _data) {
        byte result = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        byte hasList = DataReader.readByte2(_data);
        if (hasList == 0) {
            parseRoleList(_data);
            participantCount = DataReader.readShort2(_data);
        }
        if (result == 0) {
            TipPanel.setTipVisible(false);
            if (applyState == 0)
                setMemberType(0);
        } else
            TipPanel.showDialog(msg, 1);
    }

    private static void requestConvertSoldiers(int _i) {
        String service = "reqCountryCreateCanConverSoldiers";
        DataReader.createOutput(service);
        DataReader.writeByte(service, (byte) _i);
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 5202, packet);
    }

    /**
     * As with the item slots, three slots are allocated on the first reply and only the indexed
     * one is replaced. Each slot holds len pairs of a type and a count, and the army panel for
     * that index is then always opened.
     */
    public static void onSoldierConversion(String _data) {
        byte index = DataReader.readByte2(_data);
        if (armyTypes == null) {
            armyTypes = new short[3][];
            armyCounts = new short[3][];
        }
        byte len = DataReader.readByte2(_data);
        armyTypes[index] = new short[len];
        armyCounts[index] = new short[len];
        for (int i1 = 0; i1 < len; i1++) {
            armyTypes[index][i1] = DataReader.readShort2(_data);
            armyCounts[index][i1] = DataReader.readShort2(_data);
        }

        openArmyPanel(index);
    }

    /**
     * BagData.load reads its own section of the stream, so it must run between the round byte and
     * the bonus points. When GameStateLoader has no matching city, the per-city byte and int pairs are
     * left unread. The message is shown on both outcomes.
     */
    public static void onTroopTransfer(String _data) {
        byte result = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        if (result == 0) {
            byte round = DataReader.readByte2(_data);
            SessionConfig.setRoundIndex(round);
            BagData.load(_data);
            long bonusPoints = DataReader.readLong2(_data);
            PlayerInfo.setBonusPoints(bonusPoints);
            long cap = DataReader.readLong2(_data);
            PlayerInfo.setCap(cap);
            long cityName = DataReader.readLong2(_data);
            // A negative index means the city is unknown locally, and the row update is skipped.
            int index = GameStateLoader.indexOfId(cityName);
            if (index >= 0) {
                byte count = DataReader.readByte2(_data);
                byte[] field1 = new byte[count];
                int[] field2 = new int[count];
                for (int i1 = 0; i1 < count; i1++) {
                    field1[i1] = DataReader.readByte2(_data);
                    field2[i1] = DataReader.readInt2(_data);
                }

                GameStateLoader.setRowBytes(index, field1);
                GameStateLoader.setRowInts(index, field2);
            }
        }
        TipPanel.showDialog(msg, 1);
    }

    /**
     * Busy is cleared before the result is read, so it happens on both paths. On success, mode
     * becomes 2 and phaseDetailState becomes 15 before the box opens. The time shown is
     * getTimeLeft() divided by 1000; for example, 90000 is formatted as 90.
     */
    public static void onTitleTimeLeft(String _data) {
        TipPanel.setTipVisible(false);
        byte result = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        if (result == 0) {
            String str = DataReader.readUTF2(_data);
            long timeLeft = DataReader.readLong2(_data);
            SessionConfig.setExtraText(str);
            SessionConfig.setExtraValue(timeLeft);
            mode = 2;
            phaseDetailState = 15;
            MessageBox.show(
                new StringBuffer()
                    .append(msg)
                    .append("\n")
                    .append(LocaleStrings.localize(0x70d, "di_标题剩余时间", null))
                    .append(TipPanel.formatTime(SessionConfig.getSecondsUntilDeadline() / 1000L))
                    .toString(),
                (short) 3268, null, null, (short) 3248, true);
        } else
            TipPanel.showSureDialog(msg);
    }

    private static void sendCancelRequest() {
        PacketBatch.addPayload((short) 5165, new byte[] {
            0
        });
    }

    /**
     * Unlike the other handlers, the type here is a four-byte int. The text and time are stored
     * whatever the type; type 0 shows one localized hint, and any other value shows the other.
     */
    public static void onCancelResult(String _data) {
        TipPanel.setTipVisible(false);
        int type = DataReader.readInt2(_data);
        String text = DataReader.readUTF2(_data);
        long timeLeft = DataReader.readLong2(_data);
        SessionConfig.setExtraText(text);
        SessionConfig.setExtraValue(timeLeft);
        if (type == 0)
            TipPanel.showSureDialog(LocaleStrings.localize(0x251, "di_提示取消成功", null));
        else
            TipPanel.showSureDialog(LocaleStrings.localize(0x2a5, "di_提示徒弟资源", null));
    }

}
