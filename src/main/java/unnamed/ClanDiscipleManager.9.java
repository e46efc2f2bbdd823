/*
 * Decodes server replies about social relations, teachers, disciples, role details, city lists and
 * NPC lists into static parallel arrays, and builds the matching outgoing requests. Every request
 * follows one pattern: open a named DataReader output, write a flag byte that picks a name or a long
 * id, write action bytes, take the bytes, close the output, then queue them on PacketBatch under a
 * numeric message code. Every reader consumes fields in a fixed order from a named stream,
 * including fields it throws away, so later fields stay aligned. Flags such as relationLoading,
 * discipleListLoading and waitingTeacherList are cleared when the matching reply has been parsed,
 * and roleStatus tracks the outcome of a role lookup.
 */
package unnamed;

public final class ClanDiscipleManager {
    private static int noticeHeight = NoticeBar.getHeight();
    private static int fontHeight = UiDraw.getFontHeight();
    private static int listWidth = 0;
    private static int listHeight = 0;
    private static int buttonBarHeight = TipPanel.getFrameHeight(8);
    /**
     * Button width is 40 plus a margin on each side.
     */
    static int buttonWidth = 40 + 2 * ClanDiscipleManager.buttonMargin;
    /**
     * Reset to 0 after a successful add in handleDiscipleResult.
     */
    static byte relationCursor;
    private static int currentRelationType;
    private static boolean pageLoaded;
    private static String pageTitle;
    private static byte tabIndex;
    private static byte subTabIndex;
    private static boolean waitingTeacherList;
    private static boolean relationLoading;
    private static byte currentGroup;
    private static boolean discipleListLoading;
    /**
     * Re-read from SocialData after every successful add or delete, so it follows
     * currentRelationType or, for teacher action 7, type 3.
     */
    private static long[] relationKeys;
    private static int viewMode;
    private static byte currentPage;
    private static byte cityCursor;
    private static boolean cityDetailOpen;
    /**
     * Jagged arrays indexed [group][row], with groups 0 to 2 filled by readRelationList. Only the
     * row arrays are allocated there, so each outer array must already exist before the first
     * call.
     */
    private static long[][] groupIds;
    private static String[][] groupNames;
    private static byte[][] groupLevels;
    private static byte[][] groupStates;
    private static String[][] groupNotes;
    private static boolean groupsLoaded;
    /**
     * Allocated on the first readTeacherList call with three group slots. Each slot is replaced
     * whole when its group arrives.
     */
    private static long[][] teacherIds;
    private static String[][] teacherNames;
    private static byte[][] teacherLevels;
    private static byte[][] teacherStates;
    private static String[][] teacherNotes;
    /**
     * Two group slots, allocated on the first readDiscipleList call. Rows in discipleInfos stay
     * null until updateDiscipleInfo fills them.
     */
    private static long[][] discipleIds;
    private static String[][] discipleNames;
    private static byte[][] discipleFlags;
    private static String[][] discipleInfos;
    /**
     * 0 while a lookup is pending or after a reset, 1 when the role was found, -1 when it was not.
     */
    private static byte roleStatus = 0;
    static String roleName;
    static long roleId;
    private static byte roleKind;
    static byte roleCamp;
    static String roleTitle;
    private static String roleClanName;
    static long roleClanId;
    static int rolePower;
    static String roleCountryName;
    static String roleSpouseName;
    private static byte roleRank;
    static long roleExp;
    private static short roleLevel;
    private static byte roleVip;
    private static byte roleOfficial;
    static byte roleOnline;
    static long roleMoney;
    private static short roleCityCount;
    private static short roleHeroCount;
    private static byte cityPage;
    private static byte cityOwnerFlag;
    /**
     * Parallel arrays that all share one length. readCityList replaces them together, so a given
     * index always refers to the same city in every array.
     */
    private static long[] cityIds;
    private static byte[] cityTypes;
    private static String[] cityNames;
    private static short[] cityLevels;
    private static short[] cityPopulations;
    private static byte[] cityStates;
    private static byte[] cityTerrains;
    private static byte[] cityFlags;
    private static int[] cityTargetX;
    private static int[] cityTargetY;
    private static int[] cityPosX;
    private static int[] cityPosY;
    private static int[] cityGold;
    private static int[] cityFood;
    private static short[] cityTroops;
    private static short[] cityDefense;
    private static String[] cityGenerals;
    private static byte[] cityStatus;
    private static String[] cityDescriptions;
    private static String[] cityNotes;
    private static String npcOwnerName;
    private static String npcOwnerTitle;
    static String[] npcNames;
    private static long[] npcIds;
    static byte[] npcTypes;
    static String[] npcTitles;
    private static byte[] npcStates;
    static short[] npcLevels;
    static short[] npcValues;

    /**
     * Reads a short row count, then for each row: a long id, a UTF name, a short that is read and
     * dropped, a level byte, a state byte and a UTF note. The dropped short must still be consumed
     * or every later field shifts. A count of 0 leaves empty row arrays and sets the group's
     * counter to 0.
     */
    private static void readRelationList(int group, String stream) {
        short count = DataReader.readShort2(stream);

        groupIds[group] = new long[count];
        groupNames[group] = new String[count];
        groupLevels[group] = new byte[count];
        groupStates[group] = new byte[count];
        groupNotes[group] = new String[count];

        for (int index = 0; index < count; index++) {
            groupIds[group][index] = DataReader.readLong2(stream);
            groupNames[group][index] = DataReader.readUTF2(stream);
            DataReader.readShort2(stream);
            groupLevels[group][index] = DataReader.readByte2(stream);
            groupStates[group][index] = DataReader.readByte2(stream);
            groupNotes[group][index] = DataReader.readUTF2(stream);
        }

        // each group updates its own counter in the social data
        if (group == 0) {
            GameData.setHeaderA(groupIds[group].length);
        } else if (group == 1) {
            GameData.setHeaderB(groupIds[group].length);
        } else if (group == 2) {
            GameData.setPosition(groupIds[group].length);
        }

        groupsLoaded = true;
        // Lists for groups that are not on screen are stored silently. Only the visible group
        // clears the loading flag and redraws.
        if (group == currentGroup) {
            relationLoading = false;
            refreshRelationPage(group);
        }
    }

    /**
     * Payload is a single type byte, queued under code 6148. Values above 127 wrap when cast to
     * byte.
     */
    private static void requestClanRoleList(int type) {
        String output = "reqClanReqRoleList";
        DataReader.createOutput("reqClanReqRoleList");

        DataReader.writeByte(output, (byte) type);

        byte[] payload = DataReader.toByteArray(output);

        DataReader.closeOutput(output);

        PacketBatch.addPayload((short) 6148, payload);
    }

    /**
     * Reads a group byte and a count byte, so one reply holds at most 127 rows. The row layout
     * matches readRelationList, including the dropped short. Groups 0 and 1 open their teacher
     * page. Group 2 ends the wait started for the member chooser and opens that panel.
     */
    public static void readTeacherList(String stream) {
        byte group = DataReader.readByte2(stream);
        byte count = DataReader.readByte2(stream);

        if (teacherIds == null) {
            teacherIds = new long[3][];
            teacherNames = new String[3][];
            teacherLevels = new byte[3][];
            teacherStates = new byte[3][];
            teacherNotes = new String[3][];
        }

        teacherIds[group] = new long[count];
        teacherNames[group] = new String[count];
        teacherLevels[group] = new byte[count];
        teacherStates[group] = new byte[count];
        teacherNotes[group] = new String[count];

        for (int index = 0; index < count; index++) {
            teacherIds[group][index] = DataReader.readLong2(stream);
            teacherNames[group][index] = DataReader.readUTF2(stream);
            DataReader.readShort2(stream);
            teacherLevels[group][index] = DataReader.readByte2(stream);
            teacherStates[group][index] = DataReader.readByte2(stream);
            teacherNotes[group][index] = DataReader.readUTF2(stream);
        }

        if (group < 2) {
            openTeacherGroup(group);
        } else {
            waitingTeacherList = false;
            openChooseMemberPanel();
        }
    }

    /**
     * Clears the pending list before group 2 is replaced, so the reward reply arrives as a fresh
     * group 2 relation list.
     */
    public static void readDiscipleReward(String stream) {
        clearPendingList();
        readRelationList(2, stream);
    }

    /**
     * Allocation is keyed on discipleNames alone, because all four arrays are created together.
     * Rows carry only an id, a name and a flag byte, with no info string.
     */
    public static void readDiscipleList(String stream) {
        if (discipleNames == null) {
            discipleIds = new long[2][];
            discipleNames = new String[2][];
            discipleFlags = new byte[2][];
            discipleInfos = new String[2][];
        }

        byte group = DataReader.readByte2(stream);
        byte count = DataReader.readByte2(stream);

        discipleIds[group] = new long[count];
        discipleNames[group] = new String[count];
        discipleFlags[group] = new byte[count];
        discipleInfos[group] = new String[count];

        for (int index = 0; index < count; index++) {
            discipleIds[group][index] = DataReader.readLong2(stream);
            discipleNames[group][index] = DataReader.readUTF2(stream);
            discipleFlags[group][index] = DataReader.readByte2(stream);
        }

        initArmyButtons();
        discipleListLoading = false;
    }

    /**
     * Needs readDiscipleList to have run first, since discipleIds is walked directly. One UTF
     * string is read for each row whose id matches, so an id listed in two rows consumes two
     * strings. With no match, the string is left unread. A matched row gets its flag set to 1.
     */
    public static void updateDiscipleInfo(String stream) {
        long discipleId = DataReader.readLong2(stream);

        for (int group = 0; group < discipleIds.length; group++) {
            for (int index = 0; index < discipleIds[group].length; index++) {
                if (discipleIds[group][index] == discipleId) {
                    discipleInfos[group][index] = DataReader.readUTF2(stream);
                    discipleFlags[group][index] = 1;
                }
            }
        }
    }

    /**
     * Layout: flag byte (1 means a name follows, 0 means a long id follows), then relation and
     * action as bytes. Queued under code 4386.
     */
    public static void sendRoleRelationAction(long roleId, String roleName, int relation, int action) {
        String output = "ReqActRoleRelation";

        DataReader.createOutput("ReqActRoleRelation");

        // a name, when given, is sent instead of the id
        if (roleName != null) {
            DataReader.writeByte(output, (byte) 1);
            DataReader.writeUTF(output, roleName);
        } else {
            DataReader.writeByte(output, (byte) 0);
            DataReader.writeLong(output, roleId);
        }

        DataReader.writeByte(output, (byte) relation);
        DataReader.writeByte(output, (byte) action);

        byte[] payload = DataReader.toByteArray(output);

        DataReader.closeOutput(output);

        PacketBatch.addPayload((short) 4386, payload);
    }

    /**
     * Result 0 means success, and action 0 means an add. An add reply carries three SocialData
     * blocks and a delete carries one. They must all be loaded before getKeys is called, so the
     * keys reflect the new state.
     */
    public static void handleDiscipleResult(String stream) {
        byte result = DataReader.readByte2(stream);
        byte action = DataReader.readByte2(stream);

        TipPanel.setTipVisible(false);
        if (result == 0) {
            if (action == 0) {
                TipPanel.showSureDialog(LocaleStrings.localize(1099, "di_\u63d0\u793a\u6dfb\u52a0\u6210\u529f", null));

                relationCursor = 0;

                GameData.load(stream);
                GameData.load(stream);
                GameData.load(stream);
                relationKeys = GameData.getKeys(currentRelationType);
                refreshRelationView();
            } else {
                TipPanel.showSureDialog(LocaleStrings.localize(1100, "di_\u63d0\u793a\u5220\u9664\u6210\u529f", null));

                GameData.load(stream);
                relationKeys = GameData.getKeys(currentRelationType);

                onRelationDeleted();
                refreshRelationView();
            }
        } else {
            // Codes -1 to -7 each map to their own localized key from 1101 to 1107. Any other code
            // leaves the initial message unchanged.
            String message = "";
            if (result == -1) {
                message = LocaleStrings.localize(1101, "di_\u63d0\u793a\u6807\u541b\u4e0d\u5728", null);
            } else if (result == -2) {
                message = LocaleStrings.localize(1102, "di_\u63d0\u793a\u540d\u989d\u4e0d\u8db3", null);
            } else if (result == -3) {
                message = LocaleStrings.localize(1103, "di_\u63d0\u793a\u5df2\u6709\u5173\u7cfb", null);
            } else if (result == -4) {
                message = LocaleStrings.localize(1104, "di_\u63d0\u793a\u5bf9\u8c61\u81ea\u5df1", null);
            } else if (result == -5) {
                message = LocaleStrings.localize(1105, "di_\u63d0\u793a\u4ec7\u4e0d\u80fdNPC", null);
            } else if (result == -6) {
                message = LocaleStrings.localize(1106, "di_\u63d0\u793a\u4ec7\u4e0d\u80fd\u7ed3", null);
            } else if (result == -7) {
                message = LocaleStrings.localize(1107, "di_\u63d0\u793a\u4ec7\u4e0d\u80fd\u5e08", null);
            }
            TipPanel.showSureDialog(message);
        }
    }

    /**
     * A first byte of 0 only hides the tip. Any other value shows the failure dialog keyed 1108.
     */
    public static void handleInviteResult(String stream) {
        if (DataReader.readByte2(stream) == 0) {
            TipPanel.setTipVisible(false);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(1108, "di_\u63d0\u793a\u9080\u8bf7\u5931\u8d25", null));
        }
    }

    /**
     * Same name-or-id prefix as the other requests, then an action byte. Queued under code 4388.
     */
    private static void sendClanControl(long roleId, String roleName, int action) {
        String output = "reqActClanCtrl";

        DataReader.createOutput("reqActClanCtrl");

        if (roleName != null) {
            DataReader.writeByte(output, (byte) 1);
            DataReader.writeUTF(output, roleName);
        } else {
            DataReader.writeByte(output, (byte) 0);
            DataReader.writeLong(output, roleId);
        }

        DataReader.writeByte(output, (byte) action);

        byte[] payload = DataReader.toByteArray(output);

        DataReader.closeOutput(output);

        PacketBatch.addPayload((short) 4388, payload);
    }

    /**
     * A SocialData block and a list-type byte are always read before the result is checked, so
     * lists refresh even when the operation failed. List type 1 fills group 0, type 2 fills group
     * 1, and any other value parses no list.
     */
    public static void handleTeacherResult(String stream) {
        byte result = DataReader.readByte2(stream);
        byte action = DataReader.readByte2(stream);

        GameData.load(stream);

        byte listType = DataReader.readByte2(stream);
        if (listType == 1) {
            readRelationList(0, stream);
        } else if (listType == 2) {
            readRelationList(1, stream);
        }

        if (result == 0) {
            // Actions 0 and 2 show the dialog keyed 1109. Action 7 switches relationKeys to type 3
            // and opens the disciple list before initRelationPage runs. Every other action only
            // hides the tip.
            if (action != 0 && action != 2) {
                TipPanel.setTipVisible(false);
                if (action == 7) {
                    relationKeys = GameData.getKeys(3);
                    openDiscipleList();
                    initRelationPage();
                }
            } else {
                TipPanel.showSureDialog(LocaleStrings.localize(1109, "di_\u63d0\u793a\u7b49\u5f85\u786e\u8ba4", null));
            }
        } else {
            // Each failure code picks its own localized key. Code -2 uses a literal string instead
            // of a lookup, and codes that are not listed fall back to key 558.
            String message;
            if (result == -1) {
                message = LocaleStrings.localize(1110, "di_\u63d0\u793a\u4e0d\u80fd\u5e08\u5df1", null);
            } else if (result == -2) {
                message = "\u5bf9\u8c61\u4e0d\u5b58\u5728\uff01";
            } else if (result == -3) {
                message = LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null);
            } else if (result == -4) {
                message = LocaleStrings.localize(1111, "di_\u63d0\u793a\u5bf9\u65b9\u5c4f\u5e08", null);
            } else if (result == -5) {
                message = LocaleStrings.localize(1112, "di_\u63d0\u793a\u5bf9\u65b9\u5c4f\u5f92", null);
            } else if (result == -6) {
                message = LocaleStrings.localize(1113, "di_\u63d0\u793a\u5df2\u6709\u4e00\u5e08", null);
            } else if (result == -15) {
                message = LocaleStrings.localize(1114, "di_\u63d0\u793a\u5df2\u6709\u5e08\u95e8", null);
            } else if (result == -7) {
                message = LocaleStrings.localize(1115, "di_\u63d0\u793a\u5bf9\u65b9\u662f\u5f92", null);
            } else if (result == -8) {
                message = LocaleStrings.localize(1116, "di_\u63d0\u793a\u5e08\u95e8\u5df2\u6ee1", null);
            } else if (result == -9) {
                message = LocaleStrings.localize(1117, "di_\u63d0\u793a\u5bf9\u65b9\u67d0\u5e08", null);
            } else if (result == -10) {
                message = LocaleStrings.localize(1118, "di_\u63d0\u793a\u5b66\u5f92\u4e0d\u5f92", null);
            } else if (result == -12) {
                message = LocaleStrings.localize(1119, "di_\u63d0\u793a\u4e0d\u56fd\u4e0d\u5e08", null);
            } else if (result == -13) {
                message = LocaleStrings.localize(1120, "di_\u63d0\u793a\u4ec7\u4eba\u4e0d\u5e08", null);
            } else if (result == -11) {
                message = LocaleStrings.localize(1121, "di_\u63d0\u793a\u4e0d\u80fd\u5254\u5df1", null);
            } else if (result == -14) {
                message = LocaleStrings.localize(1122, "di_\u63d0\u793a\u5e08\u7ea7\u5c0f\u5f92", null);
            } else if (result == -16) {
                message = LocaleStrings.localize(1123, "di_\u63d0\u793a30\u7ea7\u4ee5\u4e0a", null);
            } else if (result == -17) {
                message = LocaleStrings.localize(1124, "di_\u63d0\u793a\u5efa\u56fd\u671f\u4e0d", null);
            } else if (result == -17) {
                message = LocaleStrings.localize(1125, "di_\u63d0\u793a\u5bf9\u65b9\u5728\u5efa", null);
            } else {
                message = LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null);
            }

            TipPanel.showSureDialog(message);
        }
    }

    /**
     * Same prefix layout, with an action byte, queued under code 4390.
     */
    private static void sendBrotherControl(long roleId, String roleName, int action) {
        String output = "ReqActBrotherCtrl";

        DataReader.createOutput("ReqActBrotherCtrl");

        if (roleName != null) {
            DataReader.writeByte(output, (byte) 1);
            DataReader.writeUTF(output, roleName);
        } else {
            DataReader.writeByte(output, (byte) 0);
            DataReader.writeLong(output, roleId);
        }

        DataReader.writeByte(output, (byte) action);

        byte[] payload = DataReader.toByteArray(output);

        DataReader.closeOutput(output);

        PacketBatch.addPayload((short) 4390, payload);
    }

    /**
     * The message string comes before any list data and is shown only on failure. Action 1 carries
     * a SocialData block and a group 2 list, action 2 carries only the block, action 3 carries
     * only the list, and action 0 carries neither. The panel is shown for every action.
     */
    public static void handleBrotherResult(String stream) {
        byte result = DataReader.readByte2(stream);
        byte action = DataReader.readByte2(stream);
        String message = DataReader.readUTF2(stream);

        if (action == 1) {
            GameData.load(stream);
            clearPendingList();
            readRelationList(2, stream);
        } else if (action == 2) {
            GameData.load(stream);
        } else if (action == 3) {
            clearPendingList();
            readRelationList(2, stream);
        }

        showManaPanel(2);
        relationLoading = true;
        if (result == 0) {
            if (action == 0) {
                TipPanel.showSureDialog(LocaleStrings.localize(1109, "di_\u63d0\u793a\u7b49\u5f85\u786e\u8ba4", null));
            } else {
                TipPanel.setTipVisible(false);
            }
        } else {
            TipPanel.showSureDialog(message);
        }
    }

    /**
     * Queued under code 4384. roleStatus is set back to 0 so that getRoleStatus reports pending
     * until readRoleDetail sets it to 1 or -1.
     */
    static void sendRoleInfoRequest(long roleId, String roleName) {
        String output = "reqRoleInfo";

        DataReader.createOutput("reqRoleInfo");

        if (roleName != null) {
            DataReader.writeByte(output, (byte) 1);
            DataReader.writeUTF(output, roleName);
        } else {
            DataReader.writeByte(output, (byte) 0);
            DataReader.writeLong(output, roleId);
        }

        byte[] payload = DataReader.toByteArray(output);

        DataReader.closeOutput(output);

        PacketBatch.addPayload((short) 4384, payload);
        roleStatus = 0;
    }

    private static void setRoleStatus(boolean found) {
        if (found) {
            roleStatus = 1;
        } else {
            roleStatus = -1;
        }
    }

    static void resetRoleStatus() {
        roleStatus = 0;
    }

    static int getRoleStatus() {
        return roleStatus;
    }

    /**
     * A first byte of 0 means the role exists. The fields that follow are read in a fixed order,
     * and one short and one byte are dropped.
     */
    public static void readRoleDetail(String stream) {
        if (DataReader.readByte2(stream) == 0) {
            roleKind = DataReader.readByte2(stream);
            roleId = DataReader.readLong2(stream);
            roleName = DataReader.readUTF2(stream);
            DataReader.readShort2(stream);
            DataReader.readByte2(stream);
            roleCamp = DataReader.readByte2(stream);
            roleTitle = DataReader.readUTF2(stream);
            roleClanName = DataReader.readUTF2(stream);
            roleClanId = DataReader.readLong2(stream);
            rolePower = DataReader.readInt2(stream);
            roleCountryName = DataReader.readUTF2(stream);
            roleSpouseName = DataReader.readUTF2(stream);
            roleRank = DataReader.readByte2(stream);
            roleExp = DataReader.readLong2(stream);
            roleMoney = DataReader.readLong2(stream);
            roleLevel = DataReader.readShort2(stream);
            roleVip = DataReader.readByte2(stream);
            roleOfficial = DataReader.readByte2(stream);
            roleOnline = DataReader.readByte2(stream);
            roleCityCount = DataReader.readShort2(stream);
            roleHeroCount = DataReader.readShort2(stream);
            // Unless the game is in state 6, 9, 13 or 14 with panel mode 21, the reply counts as a
            // plain profile lookup. The current page opens and the status becomes found.
            if (GameStateMachine.state != 6 && GameStateMachine.state != 9 && GameStateMachine.state != 13 && GameStateMachine.state != 14 || ChatPanel.panelMode != 21) {
                openPage(currentPage);
                TipPanel.setTipVisible(false);
                setRoleStatus(true);
                return;
            }

            // the role was requested to start a private chat
            if (roleKind == 0) {
                ChatPanel.startPrivateChat();
                TipPanel.setTipVisible(false);
                return;
            }

            // For any other kind, the chat mode is reset, the status becomes not found, roleId is
            // set to -1 and the dialog keyed 1126 is shown.
            ChatPanel.chatState = 0;
            ChatPanel.subMode = 0;
            TipPanel.setTipVisible(false);
            setRoleStatus(false);
            roleId = -1L;
            TipPanel.showSureDialog(LocaleStrings.localize(1126, "di_\u63d0\u793a\u79c1\u804aNPC", null));
            return;
        }

        // On the not-found path, chat mode is reset only in state 6, 12 or 13 with panel mode 21.
        if ((GameStateMachine.state == 6 || GameStateMachine.state == 12 || GameStateMachine.state == 13) && ChatPanel.panelMode == 21) {
            ChatPanel.chatState = 0;
            ChatPanel.subMode = 0;
        }

        TipPanel.setTipVisible(false);
        setRoleStatus(false);
        roleId = -1L;
        TipPanel.showSureDialog("\u6b64\u541b\u4e3b\u4e0d\u5b58\u5728");
    }

    /**
     * Adds a page byte after the name-or-id prefix. Queued under code 4879.
     */
    public static void sendCityListRequest(long roleId, String roleName, int page) {
        String output = "reqRoleCityList";

        DataReader.createOutput("reqRoleCityList");

        if (roleName != null) {
            DataReader.writeByte(output, (byte) 1);
            DataReader.writeUTF(output, roleName);
        } else {
            DataReader.writeByte(output, (byte) 0);
            DataReader.writeLong(output, roleId);
        }

        DataReader.writeByte(output, (byte) page);

        byte[] payload = DataReader.toByteArray(output);

        DataReader.closeOutput(output);

        PacketBatch.addPayload((short) 4879, payload);
    }

    /**
     * Does nothing if no city list is loaded or the id is not in it. Only the first matching city
     * is updated. Both arrays are read as [x, y], so each needs at least two elements.
     */
    public static void updateCityPosition(long cityId, int[] position, int[] target) {
        if (cityIds == null) {
            return;
        }
        for (int index = 0; index < cityIds.length; index++) {
            if (cityId == cityIds[index]) {
                cityPosX[index] = position[0];
                cityPosY[index] = position[1];
                cityTargetX[index] = target[0];
                cityTargetY[index] = target[1];
                return;
            }
        }
    }

    /**
     * With a first byte of 0 and a second byte of 0, the rest of the stream goes to
     * PlayerInfoPanel. A nonzero second byte in that case does nothing. With a nonzero first byte,
     * a second byte of 0 starts the city list and any other value shows the player-missing dialog.
     */
    public static void readCityList(String stream) {
        if (DataReader.readByte2(stream) == 0) {
            if (DataReader.readByte2(stream) == 0) {
                PlayerInfoPanel.setPlayerDetail(stream);
                return;
            }
        } else {
            if (DataReader.readByte2(stream) == 0) {
                cityOwnerFlag = DataReader.readByte2(stream);
                cityPage = DataReader.readByte2(stream);
                byte count = DataReader.readByte2(stream);
                cityIds = new long[count];
                cityTypes = new byte[count];
                cityNames = new String[count];
                cityLevels = new short[count];
                cityPopulations = new short[count];
                cityStates = new byte[count];
                cityTerrains = new byte[count];
                cityFlags = new byte[count];
                cityTargetX = new int[count];
                cityTargetY = new int[count];
                cityPosX = new int[count];
                cityPosY = new int[count];
                cityGold = new int[count];
                cityFood = new int[count];
                cityTroops = new short[count];
                cityDefense = new short[count];
                cityGenerals = new String[count];
                cityStatus = new byte[count];
                cityDescriptions = new String[count];
                cityNotes = new String[count];

                for (int index = 0; index < count; index++) {
                    cityIds[index] = DataReader.readLong2(stream);
                    cityTypes[index] = DataReader.readByte2(stream);
                    cityNames[index] = DataReader.readUTF2(stream);
                    cityLevels[index] = DataReader.readShort2(stream);
                    cityPopulations[index] = DataReader.readShort2(stream);
                    cityStates[index] = DataReader.readByte2(stream);
                    cityTerrains[index] = DataReader.readByte2(stream);
                    cityFlags[index] = DataReader.readByte2(stream);
                    cityTargetX[index] = DataReader.readInt2(stream);
                    cityTargetY[index] = DataReader.readInt2(stream);
                    cityPosX[index] = DataReader.readInt2(stream);
                    cityPosY[index] = DataReader.readInt2(stream);
                    cityGold[index] = DataReader.readInt2(stream);
                    cityFood[index] = DataReader.readInt2(stream);
                    cityTroops[index] = DataReader.readShort2(stream);
                    cityDefense[index] = DataReader.readShort2(stream);
                    cityGenerals[index] = DataReader.readUTF2(stream);
                    cityStatus[index] = DataReader.readByte2(stream);
                    cityDescriptions[index] = DataReader.readUTF2(stream);
                    cityNotes[index] = DataReader.readUTF2(stream);
                }

                // The list leaves a 15-pixel margin on each axis, and its height also excludes the
                // button bar.
                TipPanel.setTipVisible(false);
                viewMode = 1;
                listWidth = TipPanel.panelWidth - 15;
                listHeight = TipPanel.footerY - buttonBarHeight - 15;
                String group = "king_citylist";
                String[] commands = {"king_citylist_up", "king_citylist_down", "king_citylist_return"};
                MenuManager.removeMenu(group, true);
                CommandQueue.addPositionedCommand(commands[0], 8, 2612, 2612, "", buttonWidth);
                CommandQueue.addPositionedCommand(commands[1], 8, 2617, 2617, "", buttonWidth);
                CommandQueue.addPositionedCommand(commands[2], 8, 2547, 2547, "", buttonWidth);
                // The three buttons are placed only when the group is empty, so reopening the list
                // does not duplicate them. The gap makes the third button end 5 pixels inside the
                // panel's right edge. Example: panelWidth 240 and buttonWidth 50 give gap
                // (240-150-30-10)/2 = 25, so the third button starts at left+180 and ends at
                // panelX+235.
                if (MenuManager.addGroup(group) == 0) {
                    int left = TipPanel.panelX + 5;
                    int top = TipPanel.panelY + TipPanel.panelHeight - buttonBarHeight - 5;
                    int gap = (TipPanel.panelWidth - 3 * buttonWidth - 30 - 10) / 2;
                    MenuManager.addItemAt(group, commands[0], left, top);
                    MenuManager.addItemAt(group, commands[1], left + buttonWidth, top);
                    MenuManager.addItemAt(group, commands[2], left + (gap * 2 + 30 + 2 * buttonWidth), top);
                }

                // The old list is dropped first so initList starts from nothing.
                ListManager.removeList("citylist");
                short[] bounds = {(short) (TipPanel.panelX + 5), (short) (TipPanel.panelY + 5), (short) listWidth, (short) listHeight};
                int rowHeight;
                // Row height is three lines of text but never less than 60. A font height of 16
                // gives 48, which is raised to 60. A font height of 24 gives 72.
                if ((rowHeight = 3 * fontHeight) < 60) {
                    rowHeight = 60;
                }

                // Row sizes are set only when initList returns 0, with one call per city.
                if (ListManager.addList("citylist", bounds) == 0) {
                    for (int index = 0; index < cityIds.length; index++) {
                        ListManager.setItemSize("citylist", rowHeight);
                    }
                }

                cityCursor = 0;
                cityDetailOpen = false;
                return;
            }
            TipPanel.showSureDialog(LocaleStrings.localize(2176, "di_\u73a9\u5bb6\u4e0d\u5b58\u5728", null));
        }
    }

    /**
     * A status byte of 0 is followed by the owner name, the owner title, a count byte and then the
     * rows. Each row holds an id, a name, a type, a title, a state, a level and a value.
     */
    public static void readNpcList(String stream) {
        if (DataReader.readByte2(stream) == 0) {
            npcOwnerName = DataReader.readUTF2(stream);
            npcOwnerTitle = DataReader.readUTF2(stream);

            byte count = DataReader.readByte2(stream);
            npcNames = new String[count];
            npcTypes = new byte[count];
            npcTitles = new String[count];
            npcStates = new byte[count];
            npcIds = new long[count];
            npcLevels = new short[count];
            npcValues = new short[count];

            for (int index = 0; index < count; index++) {
                npcIds[index] = DataReader.readLong2(stream);
                npcNames[index] = DataReader.readUTF2(stream);
                npcTypes[index] = DataReader.readByte2(stream);
                npcTitles[index] = DataReader.readUTF2(stream);
                npcStates[index] = DataReader.readByte2(stream);
                npcLevels[index] = DataReader.readShort2(stream);
                npcValues[index] = DataReader.readShort2(stream);
            }

            TipPanel.setTipVisible(false);
            viewMode = 3;

            FiefScreen.setupList(0, 3);
        } else {
            TipPanel.showSureDialog("\u6ca1\u6709\u6b64\u541b\u4e3b");
        }
    }

    /**
     * Reads a count byte and then that many typed entries. Types 1, 2 and 4 carry a short that
     * sets a counter. Types 3, 5, 6, 7 and 8 carry nothing and mark the pending slots 3, 4, 2, 0
     * and 1. An unknown type consumes only its type byte.
     */
    public static void readNetworkUpdate(String stream) {
        NoticeBar.showNotice(LocaleStrings.localize(1127, "di_\u8054\u7f51\u66f4\u65b0\u793e\u4ea4", null));

        byte count = DataReader.readByte2(stream);
        for (int index = 0; index < count; index++) {
            byte updateType;
            if ((updateType = DataReader.readByte2(stream)) == 1) {
                GameData.setHeaderA(DataReader.readShort2(stream));
            } else if (updateType == 2) {
                GameData.setHeaderB(DataReader.readShort2(stream));
            } else if (updateType == 3) {
                GameData.markPending(3);
            } else if (updateType == 4) {
                GameData.setPosition(DataReader.readShort2(stream));
            } else if (updateType == 5) {
                GameData.markPending(4);
            } else if (updateType == 6) {
                GameData.markPending(2);
            } else if (updateType == 7) {
                GameData.markPending(0);
            } else if (updateType == 8) {
                GameData.markPending(1);
            }
        }

        // Two booleans always close the message and are read after every entry has been consumed.
        GameData.setEnabledA(DataReader.readBoolean2(stream));
        GameData.setEnabledB(DataReader.readBoolean2(stream));
    }
}
