package unnamed;

/**
 * The generals (heroes) panel. The player's generals are the group 0 records of RecordStore2, the
 * captives held in the fiefs its group 1 records; this class shows them and sends what changes
 * them.
 *
 * <p>It has two parts:
 * <ul>
 * <li>The generals tab of the fief screen (FiefScreen tab 2, built by initLayout(0)): the list of
 * the fief's generals under the ListManager key tabName, driven by handleInput and drawn by
 * drawTab; confirming a row (processRecruit) opens the frame on that general in FiefScreen state
 * 4, and with no general it asks for the recruit list.</li>
 * <li>The frame, run by runRecruitFrame and drawn by drawGeneralPanel, which returns -1 while it
 * stays open and 0 when it closes. Its view (doState) is 0 the recruit list, 1 a general's detail
 * (generalIds[selectedIndex]), 2 an equipment item (open), 3 a captive (openDetail with group 1).
 * It runs in GameStateMachine state 16, over the fief map (FiefMapScreen action 10, opened by the
 * recruit list reply after building 2 set enablePendingFlag), in FiefScreen states 4 and 8, and in
 * the role panel (CityInfoPanel commands 1 and 7).</li>
 * </ul>
 * It also shows a general of the rankings (openGeneral, showGeneralPanel(2), pollSelectedTab,
 * drawGeneralInfo2), runs the rename popup that the role panel uses too (openRename, pollRename,
 * draw(kind)), and lends parseResponse, the poll of a popup menu, to the screens that open one.
 *
 * <p>Keys: up and down move in a list or between the buttons, left and right go to the previous
 * or next general (or equipped item), fire confirms, the left soft key is the first button and the
 * right soft key goes back.
 *
 * <p>Requests, all big-endian as DataOutputStream writes them (UTF = writeUTF):
 * <ul>
 * <li><b>0x1214</b> {@code long fiefId; byte kind} (kind 0: the fief's generals): the generals
 * list, asked when the generals tab is laid out.</li>
 * <li><b>0x1216</b> (experience), <b>0x1218</b> (stamina), <b>0x121D</b> (reset the points)
 * {@code long generalId; short itemId; short count}: an item used on a general, sent from the
 * item list that the detail opens (FiefScreen.handleInput). <b>0x122A</b> {@code long
 * generalId; short itemId}: a status item.</li>
 * <li><b>0x121B</b> {@code byte kind} (0: the current candidates, 1: a new draw paid with an item
 * of the item list): the recruit list.</li>
 * <li><b>0x121F</b> {@code long fiefId; long candidateId}: hire a candidate into the fief.</li>
 * <li><b>0x1220</b> {@code long generalId; UTF name}: rename a general.</li>
 * <li><b>0x1222</b> {@code long generalId; long equipId; byte flag} (0: put on, 1: take off).</li>
 * <li><b>0x1224</b> {@code long equipId; byte levels}: strengthen an equipment item.</li>
 * <li>The captives and the captured generals go through FiefScreen's senders and replies:
 * 0x1233 {@code byte kind (0: persuade a captive, 1: rescue an own general); long generalId}
 * &rarr; 0x8233 (the price, shown by showResumeMenu); then {@code long generalId; long fiefId;
 * byte 0} as 0x1234 (persuade), 0x1236 (release), 0x1238 (rescue) or 0x123B (abandon a captured
 * general) &rarr; 0x8234, 0x8236, 0x8238, 0x823B.</li>
 * </ul>
 *
 * <p>Replies. BAG is the bag as RecordDatabase.loadRecords reads it, GENERAL one general as
 * RecordStore2.refresh reads it ({@code long generalId} and its record, as in 0x8004), LINKS a
 * general's equipment as RecordStore2.loadLinks reads it ({@code long generalId; byte k; k x long
 * equipId; byte m; m x equipment}). Every reply starts with {@code byte result (0: done); UTF
 * message}; the message, when not empty, is shown.
 * <ul>
 * <li><b>0x8214</b>, on 0: the generals, group 0 (RecordStore2.load); {@code byte n; n x
 * LINKS}.</li>
 * <li><b>0x8216</b>, <b>0x8218</b>, <b>0x821D</b>, <b>0x822A</b>, on 0: BAG; GENERAL.</li>
 * <li><b>0x821B</b>, on 0: {@code byte n; n x {long candidateId; UTF name; byte level; byte
 * titleCode; short imageId; short power; short defense; short speed; int price}}.</li>
 * <li><b>0x821F</b>, on 0: {@code long candidateId}; the generals, group 0.</li>
 * <li><b>0x8220</b>, on 0: {@code long generalId; UTF name}.</li>
 * <li><b>0x8222</b>, on 0: BAG; LINKS; GENERAL.</li>
 * <li><b>0x8224</b>, on 0: BAG; {@code boolean worn}; LINKS when worn.</li>
 * <li><b>0x8223</b>, <b>0x8225</b>, <b>0x8226</b>, <b>0x8228</b>, <b>0x8250</b>, <b>0x8252</b>,
 * <b>0x8254</b>, <b>0x8260</b>, <b>0x8262</b>, <b>0x8270</b> to <b>0x8278</b> (even codes), whose
 * requests the client does not send: on 0, GENERAL, a general the server changed.</li>
 * </ul>
 *
 * <p>Item groups of ItemDatabase opened by the detail: 4 experience, 5 stamina, 3 reset, 14
 * status; the recruit list's new draw opens group 2.
 */
public final class GeneralPanel {
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int padX = 5 * screenWidth / 240;
    private static int buttonHeight = TipPanel.getFrameHeight(8);
    private static final int ROW_HEIGHT = 60;

    private static final int KEY_UP = 1;
    private static final int KEY_DOWN = 2;
    private static final int KEY_LEFT = 4;
    private static final int KEY_RIGHT = 8;
    private static final int KEY_FIRE = 65536;
    private static final int KEY_SOFT_LEFT = 131072;
    private static final int KEY_SOFT_RIGHT = 262144;

    // title image of the general views (the same as FiefScreen's general picker) and of an item
    private static final short HEADER = 2744;
    private static final short ITEM_HEADER = 2545;
    // stat icons as the rankings draw them, then the troop and stamina icons of the fief lists
    private static final short ICON_POWER = 2013;
    private static final short ICON_DEFENSE = 2012;
    private static final short ICON_SPEED = 2014;
    private static final short ICON_TROOPS = 2004;
    private static final short ICON_STAMINA = 2007;

    private static final int VIEW_RECRUIT = 0;
    private static final int VIEW_DETAIL = 1;
    private static final int VIEW_EQUIP = 2;
    private static final int VIEW_CAPTIVE = 3;

    private static final int PHASE_VIEW = 0;
    private static final int PHASE_ITEMS = 1;
    private static final int PHASE_CONFIRM = 2;
    private static final int PHASE_RENAME = 3;

    /**
     * Button keys; index i of buttonKeys has the label buttonLabels[i] and the images
     * popupIdPairs[i] (-1: a text button).
     */
    private static final int B_HIRE = 0;
    private static final int B_REFRESH = 1;
    private static final int B_EXP = 2;
    private static final int B_STAMINA = 3;
    private static final int B_RESET = 4;
    private static final int B_STATUS = 5;
    private static final int B_RENAME = 6;
    private static final int B_EQUIP = 7;
    private static final int B_TAKE_OFF = 8;
    private static final int B_STRENGTHEN = 9;
    private static final int B_PERSUADE = 10;
    private static final int B_RELEASE = 11;
    private static final int B_RESCUE = 12;
    private static final int B_RETURN = 13;
    private static final int B_ABANDON = 14;
    // confirm and return of the popups (confirm menu, rename) drawn over the frame's buttons
    private static final int B_POPUP_SURE = 15;
    private static final int B_POPUP_RETURN = 16;

    private static String[] buttonKeys = {"genHire", "genRefresh", "genExp", "genStamina", "genReset",
            "genStatus", "genRename", "genEquip", "genTakeOff", "genStrengthen", "genPersuade",
            "genRelease", "genRescue", "genReturn", "genAbandon", "genPopupSure",
            "genPopupReturn"};
    private static String[] buttonLabels = {"\u62db\u52df", "\u5237\u65b0", "\u7ecf\u9a8c",
            "\u4f53\u529b", "\u6d17\u70b9", "\u72b6\u6001", "\u6539\u540d", "\u88c5\u5907",
            "\u5378\u4e0b", "\u5f3a\u5316", "\u529d\u964d", "\u91ca\u653e", "\u8425\u6551", "",
            "\u653e\u5f03", "", ""};
    /**
     * Image pairs (normal, focused) of the panel's buttons, in buttonKeys order; -1 draws the
     * label on a plain button. Entry 13 is the return button, which FiefScreen's help panel
     * borrows for its close button.
     */
    static short[][] popupIdPairs = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1},
            {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {2547, 2547},
            {-1, -1}, {2570, 2570}, {2547, 2547}};

    private static final String FRAME_MENU = "genFrame";
    private static final String RESUME_MENU = "genResume";
    private static final String RENAME_MENU = "genRenameMenu";
    private static final String RENAME_WINDOW = "genRename";
    private static final String RECRUIT_LIST = "genRecruit";
    private static final String RANK_MENU = "comGeneral";
    private static final String RANK_RETURN = "comGeneral_return";

    // general states as RecordStore2 keeps them; 3 is captured, 5 training
    private static String[] stateNames = {"\u7a7a\u95f2", "\u51fa\u5f81", "\u9632\u5b88",
            "\u88ab\u4fd8", "\u5fd9\u788c", "\u4fee\u70bc", "\u4f5c\u6218"};

    /**
     * Fief the panel works on: FiefScreen.setSessionTime mirrors its fief id and index here.
     */
    static long cityId2 = -1L;
    static int cityId;

    /**
     * What the list holds: 0 the generals of the fief cityId2, 1 all the player's generals, 2 a
     * general of the rankings (no list).
     */
    static int mode;
    /**
     * ListManager key of the generals list.
     */
    static String tabName = "generalList";
    /**
     * The listed generals and the one shown; the item list of the detail sends its items to
     * generalIds[selectedIndex].
     */
    static long[] generalIds = new long[0];
    static int selectedIndex;
    /**
     * Result of loadList.
     */
    static long[] listIds = new long[0];
    /**
     * Not 0 once something changed the generals while the frame was open: its hosts rebuild the
     * list (showGeneralPanel) when it closes.
     */
    static int pendingAction2;
    /**
     * 1 while an equip request sent by the role panel is out; its reply then leaves the frame's
     * views as they are.
     */
    static int mode2;
    /**
     * Flag of the last equip request: 0 put on, 1 take off.
     */
    static int counter;
    /**
     * Kind of recruit list the item list's new draw asks for.
     */
    static int nextState;
    /**
     * What parseResponse answers while nothing was chosen.
     */
    static String responseKey = "";
    static String renameText = "";

    /**
     * General (own or captive) that the last captive or rescue request is about, and the request
     * that the confirm popup sends: 1 release a captive, 2 rescue a captured general, 3 abandon
     * it, 4 persuade a captive, 5 strengthen the shown item.
     */
    static long generalId = -1L;
    static int filterMode;

    private static int doState;
    private static int phase;
    private static boolean refreshFlag;
    private static int pendingFlag;
    // 0: the list has the keys, 1: the buttons
    private static int focus;

    private static long[] candidateIds;
    private static String[] candidateNames;
    private static byte[] candidateLevels;
    private static byte[] candidateTitles;
    private static short[] candidateImages;
    private static short[][] candidateStats;
    private static int[] candidatePrices;
    private static int recruitIndex;
    private static long recruitFiefId = -1L;

    private static long equipId = -1L;
    private static long equipOwner = -1L;
    // index in generalIds of the general whose detail opened the item view, -1 for none
    private static int equipFrom = -1;
    private static int strongerLevel;
    private static boolean strongerShown;

    private static String resumeText = "";
    private static int resumeReturn;
    private static int renameKind;
    private static int renameFocus;

    private static String rankName;
    private static byte rankTitle;
    private static byte rankLevel;
    private static boolean rankCaptured;
    private static short[] rankStats;
    private static short rankIcon;

    private static int left;
    private static int top;
    private static int width;
    private static int contentBottom;

    // --- the generals list ---

    /**
     * Lays out the generals list of the fief screen's generals tab and asks the server for the
     * fief's generals. The captive replies call it too once the generals changed; a general's
     * detail then follows its general, or closes (consumeRefreshFlag) when it is gone.
     */
    static void initLayout(byte kind) {
        long shown = currentGeneral();
        layoutList(kind);
        if (doState == VIEW_DETAIL && shown >= 0L) {
            refreshFlag = MathUtil.indexOf(shown, generalIds) < 0;
            selectedIndex = indexOfId(shown);
        }
        if (kind == 0) {
            String out = "reqGeneralList";
            DataReader.createOutput(out);
            DataReader.writeLong(out, cityId2);
            DataReader.writeByte(out, kind);
            byte[] payload = DataReader.toByteArray(out);
            DataReader.closeOutput(out);
            PacketBatch.addPayload((short) 0x1214, payload);
        }
    }

    /**
     * Rebuilds the view of the given mode: the generals list (0 or 1, keeping the selection in
     * range) or the ranking general given by openGeneral (2).
     */
    static void showGeneralPanel(int newMode) {
        if (newMode == 2) {
            mode = 2;
            layoutArea();
            MenuManager.removeMenu(RANK_MENU, true);
            int w = 40 + 2 * padX;
            CommandQueue.addPositionedCommand(RANK_RETURN, 8, 2547, 2547, "", w);
            if (MenuManager.addGroup(RANK_MENU) == 0) {
                MenuManager.addItemAt(RANK_MENU, RANK_RETURN, left + width - w,
                        TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight);
            }
            return;
        }
        layoutList((byte) newMode);
    }

    private static void layoutList(byte kind) {
        mode = kind;
        generalIds = loadList(kind);
        short[] area = FiefScreen.panelBounds;
        if (kind != 0 || area == null) {
            // outside the fief screen: the panel's content area above one button row
            area = new short[] {(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
                    (short) (TipPanel.panelWidth - 10),
                    (short) (TipPanel.panelY + TipPanel.panelHeight - 15 - buttonHeight - TipPanel.contentY)};
        }
        ListManager.removeList(tabName);
        if (ListManager.addList(tabName, new short[] {area[0], area[1], (short) (area[2] - 15),
                (short) (area[3] - 5)}) == 0) {
            for (int i = 0; i < generalIds.length; i++) {
                ListManager.setItemSize(tabName, ROW_HEIGHT);
            }
        }
        if (selectedIndex >= generalIds.length) {
            selectedIndex = generalIds.length - 1;
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        ListManager.selectItem(tabName, selectedIndex);
    }

    /**
     * Fills listIds with the generals of the fief (kind 0) or all the player's generals in the
     * order RecordStore2 keeps them (kind 1), and returns it.
     */
    static long[] loadList(byte kind) {
        if (kind == 0) {
            listIds = RecordStore2.findKeys(cityId2, 0);
        } else {
            listIds = RecordStore2.activeKeys(0);
        }
        return listIds;
    }

    /**
     * Input of the generals tab, in the fief screen's result codes: 1 the list took the focus, 2
     * up past the first row, 3 down past the last, 0 otherwise.
     */
    static int handleInput() {
        int count = ListManager.getItemCount(tabName);
        if (count <= 0) {
            if (FiefScreen.pageIndex == 1 && WindowRegistry.isKeyPressed(KEY_FIRE)) {
                WindowRegistry.clearInput();
                processRecruit();
                return 0;
            }
            if (WindowRegistry.isKeyPressed(KEY_DOWN)) {
                return 3;
            }
            if (WindowRegistry.isKeyPressed(KEY_UP)) {
                return 2;
            }
            return 0;
        }
        int row = ListManager.handleInput(tabName, FiefScreen.pageIndex == 1 ? 3 : 2);
        if (row == -1) {
            return 2;
        }
        if (row == count) {
            return 3;
        }
        if (row >= 10000) {
            selectedIndex = row - 10000;
            processRecruit();
            return 0;
        }
        if (row <= -100) {
            selectedIndex = -row - 100;
            return 1;
        }
        selectedIndex = row;
        return 0;
    }

    /**
     * Confirm on the generals tab: opens the selected general's detail in FiefScreen state 4, or
     * asks for the recruit list when the fief has no general.
     */
    static void processRecruit() {
        if (generalIds.length == 0) {
            sendNotifyInfo(0);
            TipPanel.showInfoDialog(LocaleStrings.localize(51, "di_\u63d0\u793a\u62db\u52df\u5c06\u9886", null));
            return;
        }
        selectedIndex = ListManager.getSelected(tabName);
        doState = VIEW_DETAIL;
        phase = PHASE_VIEW;
        pendingAction2 = 0;
        layoutFrame();
        FiefScreen.state = 4;
    }

    static void drawTab() {
        short[] area = FiefScreen.panelBounds;
        if (ListManager.getItemCount(tabName) <= 0) {
            TipPanel.drawWindow(5, area[0], area[1], area[2], area[3]);
            TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null),
                    area[0] + 5, area[1] + 13, 0x7EF8C3, 0, 0);
            return;
        }
        drawGeneralRows(area[0], area[1], area[2] - 5, area[3], FiefScreen.pageIndex == 1);
    }

    private static void drawGeneralRows(int x, int y, int w, int h, boolean focused) {
        ListManager.drawList(tabName, x + w, y + 5, h - 10);
        int[] clip = UiDraw.getClip();
        short scroll = ListManager.getList(tabName)[4];
        UiDraw.setClip(x, y - 3, w, h);
        for (int row = 0; row < generalIds.length; row++) {
            int offset = ListManager.getItemOffset(tabName, row);
            if (offset - scroll >= ListManager.getList(tabName)[3] || offset - scroll + ROW_HEIGHT <= 0) {
                continue;
            }
            int index = RecordStore2.indexOf(0, generalIds[row]);
            if (index < 0) {
                continue;
            }
            int rowY = y + 3 + offset - scroll;
            boolean selected = focused && ListManager.getSelected(tabName) == row;
            TipPanel.drawWindow(5, x, rowY, w - 10, ROW_HEIGHT);
            short icon = TipPanel.pickFrame(RecordStore2.getValue(0, index), 0);
            GameScreen2.drawImage(icon, x + 5, rowY + (ROW_HEIGHT - GameScreen2.getTileY(icon, 0)) / 2, 0);
            int textX = x + 10 + GameScreen2.getTileX(icon, 0);
            String name = RecordStore2.getName(0, index);
            UiDraw.drawText(name, textX, rowY, 0, selected ? 0x339999 : GameScreen.palette[2]);
            UiDraw.drawText("(" + levelText(RecordStore2.getLevel(0, index)) + stateText(index) + ")",
                    textX + UiDraw.stringWidth(name) + padX, rowY, 0, selected ? 0xF9FF37 : GameScreen.palette[2]);
            GameScreen2.drawImage(ICON_TROOPS, textX, rowY + 24, 0);
            UiDraw.drawText(troopText(index, generalIds[row]), textX + GameScreen2.getTileX(ICON_TROOPS, 0) + 5, rowY + 20, 0,
                    selected ? 0x5FD6D6 : GameScreen.palette[2]);
            GameScreen2.drawImage(ICON_STAMINA, textX, rowY + 43, 0);
            UiDraw.drawText(RecordStore2.getStamina(0, index) + "/" + RecordStore2.getStaminaCap(0, index),
                    textX + GameScreen2.getTileX(ICON_STAMINA, 0) + 5, rowY + 40, 0,
                    selected ? 0x5FD6D6 : GameScreen.palette[2]);
            if (selected) {
                TipPanel.drawWindow(3, x - 2, rowY - 3, w - 6, ROW_HEIGHT + 6);
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    // --- the frame ---

    static void setDoState(byte view) {
        doState = view;
        phase = PHASE_VIEW;
    }

    /**
     * Lays the frame out for its view over all the player's generals (mode 1); the caller sets
     * selectedIndex after it.
     */
    static void initLayout2() {
        layoutList((byte) 1);
        layoutFrame();
    }

    /**
     * Opens the item view on an equipment item: from is the index in generalIds of the general
     * whose detail opened it (-1 for none), owner the general wearing it (-1 in the bag).
     */
    static void open(long itemId, int from, long owner, int view) {
        equipId = itemId;
        equipFrom = from;
        equipOwner = owner;
        doState = view;
        phase = PHASE_VIEW;
        strongerShown = false;
        layoutFrame();
    }

    /**
     * Levels that one strengthening of the shown item asks for.
     */
    static void setStrongerLevel(int levels) {
        strongerLevel = levels;
    }

    /**
     * Offers (1) or hides (0) the strengthen button of the item view, then lays it out again.
     */
    static void toggleStronger(int on) {
        strongerShown = on != 0;
        layoutFrame();
    }

    /**
     * Opens the frame on a general of RecordStore2's group: a captive (1) or one of the player's
     * generals (0).
     */
    static void openDetail(long id, int group) {
        phase = PHASE_VIEW;
        pendingAction2 = 0;
        if (group == 1) {
            generalId = id;
            doState = VIEW_CAPTIVE;
        } else {
            layoutList((byte) 1);
            selectedIndex = indexOfId(id);
            doState = VIEW_DETAIL;
        }
        layoutFrame();
    }

    /**
     * Runs one frame of the panel. Returns -1 while it stays open and 0 when it closes; in state
     * 16 closing goes back to the default state.
     */
    static int runRecruitFrame() {
        if (TipPanel.tipVisible) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.tipVisible = false;
            }
            return -1;
        }
        int result = -1;
        if (phase == PHASE_ITEMS) {
            if (FiefScreen.handleInput() != -1) {
                phase = PHASE_VIEW;
                layoutFrame();
            }
        } else if (phase == PHASE_CONFIRM) {
            runConfirm();
        } else if (phase == PHASE_RENAME) {
            int answer = pollRename(0);
            if (answer == 1) {
                sendRename(currentGeneral(), renameText);
                TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
            }
            if (answer != -1) {
                phase = PHASE_VIEW;
                layoutFrame();
            }
        } else if (doState == VIEW_RECRUIT) {
            result = runRecruitList();
        } else if (doState == VIEW_DETAIL) {
            result = runDetail();
        } else if (doState == VIEW_EQUIP) {
            result = runEquip();
        } else {
            result = runCaptive();
        }
        if (result == 0) {
            MenuManager.removeMenu(FRAME_MENU, true);
            WindowRegistry.clearInput();
            if (GameStateMachine.getState() == 16) {
                GameStateMachine.goToDefaultState();
            }
        }
        return result;
    }

    /**
     * True once after a reply removed or replaced what the frame shows; the fief map then closes
     * the frame.
     */
    static boolean consumeRefreshFlag() {
        boolean flag = refreshFlag;
        refreshFlag = false;
        return flag;
    }

    /**
     * 1: the next recruit list opens the frame over the fief map.
     */
    static void enablePendingFlag(int flag) {
        pendingFlag = flag;
    }

    private static int runRecruitList() {
        if (WindowRegistry.isKeyPressed(KEY_SOFT_RIGHT)) {
            return 0;
        }
        if (WindowRegistry.isKeyPressed(KEY_SOFT_LEFT)) {
            hireSelected();
            return -1;
        }
        int count = ListManager.getItemCount(RECRUIT_LIST);
        if (count <= 0) {
            focus = 1;
        }
        if (focus == 0) {
            int row = ListManager.handleInput(RECRUIT_LIST, 3);
            if (row >= 10000) {
                recruitIndex = row - 10000;
                hireSelected();
            } else if (row == count) {
                focus = 1;
                WindowRegistry.clearInput();
            } else if (row <= -100) {
                recruitIndex = -row - 100;
            } else if (row >= 0) {
                recruitIndex = row;
            }
        } else {
            if (count > 0 && MenuManager.getSelected(FRAME_MENU) == 0 && WindowRegistry.isKeyPressed(KEY_UP)) {
                focus = 0;
                WindowRegistry.clearInput();
            }
            int row = ListManager.handleInput(RECRUIT_LIST, 2);
            if (row <= -100) {
                recruitIndex = -row - 100;
                focus = 0;
            }
        }
        String chosen = pollMenu(FRAME_MENU, focus == 1 ? 3 : 2);
        if (chosen.equals(buttonKeys[B_HIRE])) {
            hireSelected();
        } else if (chosen.equals(buttonKeys[B_REFRESH])) {
            nextState = 1;
            openItems(2, 4635);
        } else if (chosen.equals(buttonKeys[B_RETURN])) {
            return 0;
        }
        return -1;
    }

    /**
     * Hires the selected candidate; a full roster (PlayerInfo's general limit) is refused here.
     */
    private static void hireSelected() {
        if (candidateIds == null || recruitIndex < 0 || recruitIndex >= candidateIds.length) {
            return;
        }
        if (RecordStore2.activeKeys(0).length >= PlayerInfo.getSlotB()) {
            TipPanel.showSureDialog("\u5c06\u9886\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650");
            return;
        }
        String out = "reqGeneralHire";
        DataReader.createOutput(out);
        DataReader.writeLong(out, recruitFiefId);
        DataReader.writeLong(out, candidateIds[recruitIndex]);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) 0x121F, payload);
        TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
    }

    private static int runDetail() {
        int count = generalIds.length;
        long id = currentGeneral();
        int index = RecordStore2.indexOf(0, id);
        if (index < 0 || WindowRegistry.isKeyPressed(KEY_SOFT_RIGHT)) {
            return 0;
        }
        if (WindowRegistry.isKeyPressed(KEY_LEFT)) {
            selectedIndex = (selectedIndex + count - 1) % count;
            ListManager.selectItem(tabName, selectedIndex);
            layoutFrame();
            return -1;
        }
        if (WindowRegistry.isKeyPressed(KEY_RIGHT)) {
            selectedIndex = (selectedIndex + 1) % count;
            ListManager.selectItem(tabName, selectedIndex);
            layoutFrame();
            return -1;
        }
        String chosen = pollMenu(FRAME_MENU, 3);
        if (chosen.equals(buttonKeys[B_EXP])) {
            openItems(4, 4630);
        } else if (chosen.equals(buttonKeys[B_STAMINA])) {
            openItems(5, 4632);
        } else if (chosen.equals(buttonKeys[B_RESET])) {
            openItems(3, 4637);
        } else if (chosen.equals(buttonKeys[B_STATUS])) {
            openItems(14, 4650);
        } else if (chosen.equals(buttonKeys[B_RENAME])) {
            openRename();
            phase = PHASE_RENAME;
        } else if (chosen.equals(buttonKeys[B_EQUIP])) {
            long[] worn = RecordStore2.getLinks(id);
            if (worn == null || worn.length == 0) {
                TipPanel.showSureDialog("\u8be5\u5c06\u9886\u6ca1\u6709\u88c5\u5907");
            } else {
                open(worn[0], selectedIndex, id, VIEW_EQUIP);
                setStrongerLevel(1);
                toggleStronger(1);
            }
        } else if (chosen.equals(buttonKeys[B_RESCUE])) {
            generalId = id;
            sendControl(1, id);
        } else if (chosen.equals(buttonKeys[B_ABANDON])) {
            generalId = id;
            showResumeMenu("\u786e\u5b9a\u653e\u5f03\u8be5\u5c06\u9886?");
            filterMode = 3;
        } else if (chosen.equals(buttonKeys[B_RETURN])) {
            return 0;
        }
        return -1;
    }

    private static int runEquip() {
        if (WindowRegistry.isKeyPressed(KEY_SOFT_RIGHT)) {
            return leaveEquip();
        }
        long[] worn = equipOwner >= 0L ? RecordStore2.getLinks(equipOwner) : null;
        if (equipFrom >= 0 && worn != null && worn.length > 1) {
            int at = MathUtil.indexOf(equipId, worn);
            if (WindowRegistry.isKeyPressed(KEY_LEFT)) {
                open(worn[(at + worn.length - 1) % worn.length], equipFrom, equipOwner, VIEW_EQUIP);
                toggleStronger(1);
                return -1;
            }
            if (WindowRegistry.isKeyPressed(KEY_RIGHT)) {
                open(worn[(at + 1) % worn.length], equipFrom, equipOwner, VIEW_EQUIP);
                toggleStronger(1);
                return -1;
            }
        }
        String chosen = pollMenu(FRAME_MENU, 3);
        if (chosen.equals(buttonKeys[B_STRENGTHEN])) {
            showResumeMenu("\u786e\u5b9a\u5f3a\u5316\u8be5\u88c5\u5907?");
            filterMode = 5;
        } else if (chosen.equals(buttonKeys[B_TAKE_OFF])) {
            mode2 = 0;
            sendGeneralEquip(equipOwner, equipId, 1);
            TipPanel.showInfoDialog(LocaleStrings.localize(1352, "di_\u8054\u7f51\u5378\u8f7d\u88c5\u5907", null));
        } else if (chosen.equals(buttonKeys[B_RETURN])) {
            return leaveEquip();
        }
        return -1;
    }

    // An item view opened from a general's detail goes back to it; otherwise the frame closes.
    private static int leaveEquip() {
        if (equipFrom < 0) {
            return 0;
        }
        doState = VIEW_DETAIL;
        layoutFrame();
        return -1;
    }

    private static int runCaptive() {
        if (RecordStore2.indexOf(1, generalId) < 0 || WindowRegistry.isKeyPressed(KEY_SOFT_RIGHT)) {
            return 0;
        }
        String chosen = pollMenu(FRAME_MENU, 3);
        if (chosen.equals(buttonKeys[B_PERSUADE])) {
            sendControl(0, generalId);
        } else if (chosen.equals(buttonKeys[B_RELEASE])) {
            showResumeMenu("\u786e\u5b9a\u91ca\u653e\u8be5\u4fd8\u864f?");
            filterMode = 1;
        } else if (chosen.equals(buttonKeys[B_RETURN])) {
            return 0;
        }
        return -1;
    }

    // The price request of a captive (kind 0) or of a captured general of the player's (kind 1).
    private static void sendControl(int kind, long id) {
        FiefScreen.sendPrisonerControl(kind, id);
        TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
    }

    private static void openItems(int group, int action) {
        FiefScreen.loadItems(group, action);
        phase = PHASE_ITEMS;
    }

    /**
     * Shows a text with a confirm and a return button over the frame; filterMode, set by the
     * caller, picks what the confirm sends.
     */
    static void showResumeMenu(String text) {
        resumeText = text;
        resumeReturn = phase == PHASE_CONFIRM ? resumeReturn : phase;
        phase = PHASE_CONFIRM;
        int w = 40 + 2 * padX;
        int boxW = TipPanel.panelWidth - 20;
        int boxH = TipPanel.panelHeight / 2;
        int x = (screenWidth - boxW) / 2;
        int y = (screenHeight - boxH) / 2;
        MenuManager.removeMenu(RESUME_MENU, false);
        addButton(B_POPUP_SURE, w);
        addButton(B_POPUP_RETURN, w);
        if (MenuManager.addGroup(RESUME_MENU) == 0) {
            MenuManager.addItemAt(RESUME_MENU, buttonKeys[B_POPUP_SURE], x + 10, y + boxH - 10 - buttonHeight);
            MenuManager.addItemAt(RESUME_MENU, buttonKeys[B_POPUP_RETURN], x + boxW - 10 - w, y + boxH - 10 - buttonHeight);
        }
    }

    private static void runConfirm() {
        String chosen = pollMenu(RESUME_MENU, 3);
        if (WindowRegistry.isKeyPressed(KEY_SOFT_LEFT)) {
            chosen = buttonKeys[B_POPUP_SURE];
        } else if (WindowRegistry.isKeyPressed(KEY_SOFT_RIGHT)) {
            chosen = buttonKeys[B_POPUP_RETURN];
        }
        if (chosen.equals(buttonKeys[B_POPUP_SURE])) {
            if (filterMode == 5) {
                String out = "reqEquipStrengthen";
                DataReader.createOutput(out);
                DataReader.writeLong(out, equipId);
                DataReader.writeByte(out, (byte) strongerLevel);
                byte[] payload = DataReader.toByteArray(out);
                DataReader.closeOutput(out);
                PacketBatch.addPayload((short) 0x1224, payload);
            } else if (filterMode == 4) {
                FiefScreen.sendPrisonerLure(0x1234, generalId, cityId2, 0);
            } else if (filterMode == 1) {
                FiefScreen.sendPrisonerLure(0x1236, generalId, cityId2, 0);
            } else if (filterMode == 2) {
                FiefScreen.sendPrisonerLure(0x1238, generalId, cityId2, 0);
            } else if (filterMode == 3) {
                FiefScreen.sendPrisonerLure(0x123B, generalId, cityId2, 0);
            }
            TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
        } else if (!chosen.equals(buttonKeys[B_POPUP_RETURN])) {
            return;
        }
        filterMode = 0;
        MenuManager.removeMenu(RESUME_MENU, false);
        phase = resumeReturn;
        WindowRegistry.clearInput();
    }

    /**
     * Builds the buttons of the current view in rows of four along the bottom of the panel.
     */
    private static void layoutFrame() {
        layoutArea();
        refreshFlag = false;
        int[] keys;
        if (doState == VIEW_RECRUIT) {
            keys = new int[] {B_HIRE, B_REFRESH, B_RETURN};
            layoutRecruitList();
        } else if (doState == VIEW_DETAIL) {
            int index = RecordStore2.indexOf(0, currentGeneral());
            if (index >= 0 && RecordStore2.getState(0, index) == 3) {
                keys = new int[] {B_RESCUE, B_ABANDON, B_RETURN};
            } else {
                keys = new int[] {B_EXP, B_STAMINA, B_RESET, B_STATUS, B_RENAME, B_EQUIP, B_RETURN};
            }
        } else if (doState == VIEW_EQUIP) {
            if (strongerShown && equipOwner >= 0L) {
                keys = new int[] {B_STRENGTHEN, B_TAKE_OFF, B_RETURN};
            } else if (strongerShown) {
                keys = new int[] {B_STRENGTHEN, B_RETURN};
            } else if (equipOwner >= 0L) {
                keys = new int[] {B_TAKE_OFF, B_RETURN};
            } else {
                keys = new int[] {B_RETURN};
            }
        } else {
            keys = new int[] {B_PERSUADE, B_RELEASE, B_RETURN};
        }
        int gap = 4;
        int w = (width - 3 * gap) / 4;
        int rows = (keys.length + 3) / 4;
        int bottom = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight;
        MenuManager.removeMenu(FRAME_MENU, false);
        for (int i = 0; i < keys.length; i++) {
            CommandQueue.removeCommand(buttonKeys[keys[i]]);
            addButton(keys[i], w);
        }
        if (MenuManager.addGroup(FRAME_MENU) == 0) {
            for (int i = 0; i < keys.length; i++) {
                int row = i / 4;
                MenuManager.addItemAt(FRAME_MENU, buttonKeys[keys[i]], left + (i % 4) * (w + gap),
                        bottom - (rows - 1 - row) * (buttonHeight + gap));
            }
        }
        contentBottom = bottom - (rows - 1) * (buttonHeight + gap) - 5;
        focus = doState == VIEW_RECRUIT && candidateIds != null && candidateIds.length > 0 ? 0 : 1;
    }

    private static void addButton(int button, int w) {
        CommandQueue.addPositionedCommand(buttonKeys[button], 8, popupIdPairs[button][0],
                popupIdPairs[button][1], buttonLabels[button], w);
    }

    private static void layoutArea() {
        left = TipPanel.panelX + 5;
        top = TipPanel.contentY + 5;
        width = TipPanel.panelWidth - 10;
        contentBottom = TipPanel.panelY + TipPanel.panelHeight - 10 - buttonHeight;
    }

    private static void layoutRecruitList() {
        int keep = recruitIndex;
        ListManager.removeList(RECRUIT_LIST);
        int count = candidateIds == null ? 0 : candidateIds.length;
        int bottom = TipPanel.panelY + TipPanel.panelHeight - 10 - buttonHeight;
        if (ListManager.addList(RECRUIT_LIST, new short[] {(short) left, (short) top, (short) (width - 15),
                (short) (bottom - top - 5)}) == 0) {
            for (int i = 0; i < count; i++) {
                ListManager.setItemSize(RECRUIT_LIST, ROW_HEIGHT);
            }
        }
        recruitIndex = keep >= count ? count - 1 : keep;
        if (recruitIndex < 0) {
            recruitIndex = 0;
        }
        ListManager.selectItem(RECRUIT_LIST, recruitIndex);
    }

    // --- drawing of the frame ---

    static void drawGeneralPanel() {
        if (GameStateMachine.getState() == 16) {
            GameScreen.drawBackgroundImage();
        }
        if (phase == PHASE_ITEMS) {
            FiefScreen.draw3();
        } else {
            GameScreen.showMessageId(doState == VIEW_EQUIP ? ITEM_HEADER : HEADER);
            TipPanel.drawWindow(5, left, top, width, contentBottom - top);
            if (doState == VIEW_RECRUIT) {
                drawRecruitList();
            } else if (doState == VIEW_DETAIL) {
                int index = RecordStore2.indexOf(0, currentGeneral());
                if (index >= 0) {
                    drawGeneralInfo(0, index, currentGeneral());
                }
            } else if (doState == VIEW_EQUIP) {
                drawEquip();
            } else {
                int index = RecordStore2.indexOf(1, generalId);
                if (index >= 0) {
                    drawGeneralInfo(1, index, generalId);
                }
            }
            MenuManager.renderMenu(FRAME_MENU, phase == PHASE_VIEW && focus == 1, true);
            if (phase == PHASE_CONFIRM) {
                drawConfirm();
            } else if (phase == PHASE_RENAME) {
                draw(renameKind);
            }
        }
        if (GameStateMachine.getState() == 16 && TipPanel.tipVisible) {
            TipPanel.drawTipOverlay();
        }
    }

    private static void drawRecruitList() {
        int count = candidateIds == null ? 0 : candidateIds.length;
        if (count == 0) {
            TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null),
                    left + 5, top + 10, 0x7EF8C3, 0, 0);
            return;
        }
        int listW = ListManager.getList(RECRUIT_LIST)[2];
        ListManager.drawList(RECRUIT_LIST, left + listW + 5, top, ListManager.getList(RECRUIT_LIST)[3]);
        int[] clip = UiDraw.getClip();
        short scroll = ListManager.getList(RECRUIT_LIST)[4];
        UiDraw.setClip(left, top, listW + 5, ListManager.getList(RECRUIT_LIST)[3]);
        for (int row = 0; row < count; row++) {
            int offset = ListManager.getItemOffset(RECRUIT_LIST, row);
            if (offset - scroll >= ListManager.getList(RECRUIT_LIST)[3] || offset - scroll + ROW_HEIGHT <= 0) {
                continue;
            }
            int rowY = top + 3 + offset - scroll;
            boolean selected = focus == 0 && recruitIndex == row;
            TipPanel.drawWindow(5, left + 3, rowY, listW - 3, ROW_HEIGHT);
            short icon = TipPanel.pickFrame(candidateImages[row], 0);
            GameScreen2.drawImage(icon, left + 8, rowY + (ROW_HEIGHT - GameScreen2.getTileY(icon, 0)) / 2, 0);
            int textX = left + 13 + GameScreen2.getTileX(icon, 0);
            UiDraw.drawText(candidateNames[row] + "(" + levelText(candidateLevels[row]) + RecordStore2.getText(candidateTitles[row]) + ")",
                    textX, rowY, 0, selected ? 0x339999 : GameScreen.palette[2]);
            drawStats(textX, rowY + 20, candidateStats[row][0], candidateStats[row][1], candidateStats[row][2],
                    selected ? 0xF9FF37 : GameScreen.palette[2]);
            UiDraw.drawText("\u94dc\u94b1:" + candidatePrices[row], textX, rowY + 40, 0,
                    selected ? 0x5FD6D6 : GameScreen.palette[2]);
            if (selected) {
                TipPanel.drawWindow(3, left + 1, rowY - 3, listW + 1, ROW_HEIGHT + 6);
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void drawStats(int x, int y, int power, int defense, int speed, int color) {
        short[] icons = {ICON_POWER, ICON_DEFENSE, ICON_SPEED};
        int[] values = {power, defense, speed};
        int lineGap = (UiDraw.getFontHeight() - GameScreen2.getTileY(ICON_POWER, 0)) / 2;
        for (int i = 0; i < 3; i++) {
            GameScreen2.drawImage(icons[i], x, y + lineGap, 0);
            x += GameScreen2.getTileX(icons[i], 0);
            UiDraw.drawText("" + values[i], x, y, 0, color);
            x += UiDraw.stringWidth("" + values[i]) + 5;
        }
    }

    /**
     * A general of RecordStore2's group at index: portrait, name, level and title, then its
     * numbers; the player's generals add troops, stamina, equipment and skills, a captured one its
     * captor and time left, a captive where it was taken and the time left to decide.
     */
    private static void drawGeneralInfo(int group, int index, long id) {
        int x = left + 5;
        int y = top + 5;
        int line = UiDraw.getFontHeight() + 2;
        int color = GameScreen.palette[2];
        short icon = TipPanel.pickFrame(RecordStore2.getValue(group, index), 0);
        GameScreen2.drawImage(icon, x, y, 0);
        int textX = x + GameScreen2.getTileX(icon, 0) + padX;
        String name = RecordStore2.getName(group, index);
        UiDraw.drawText(name, textX, y, 0, 0x339999);
        UiDraw.drawText("(" + levelText(RecordStore2.getLevel(group, index)) + RecordStore2.getLabel(group, index) + ")",
                textX + UiDraw.stringWidth(name) + padX, y, 0, 0xF9FF37);
        drawStats(textX, y + line, RecordStore2.getPower(group, index), RecordStore2.getDefense(group, index),
                RecordStore2.getSpeed(group, index), color);
        int rowY = y + Math.max(GameScreen2.getTileY(icon, 0), 2 * line) + 5;
        if (group == 1) {
            UiDraw.drawText("\u88ab\u4fd8\u4e8e:" + RecordStore2.getTitle(index), x, rowY, 0, color);
            UiDraw.drawText(RecordStore2.getHint(index), x, rowY + line, 0, color);
            UiDraw.drawText("\u5269\u4f59:" + timeText(RecordStore2.getRemainingDeadline(index)), x, rowY + 2 * line, 0, color);
            return;
        }
        UiDraw.drawText(stateNames[stateIndex(RecordStore2.getState(0, index))] + "  \u7ecf\u9a8c:" + RecordStore2.getExp(0, index),
                x, rowY, 0, color);
        rowY += line;
        GameScreen2.drawImage(ICON_TROOPS, x, rowY + 3, 0);
        UiDraw.drawText(troopText(index, id), x + GameScreen2.getTileX(ICON_TROOPS, 0) + 5, rowY, 0, color);
        rowY += line;
        GameScreen2.drawImage(ICON_STAMINA, x, rowY + 3, 0);
        UiDraw.drawText(RecordStore2.getStamina(0, index) + "/" + RecordStore2.getStaminaCap(0, index),
                x + GameScreen2.getTileX(ICON_STAMINA, 0) + 5, rowY, 0, color);
        rowY += line;
        if (RecordStore2.getState(0, index) == 3) {
            UiDraw.drawText("\u88ab\u4fd8\u4e8e:" + RecordStore2.getNote(id), x, rowY, 0, color);
            UiDraw.drawText("\u5269\u4f59:" + timeText(RecordStore2.getRemainingReady(index)), x, rowY + line, 0, color);
            return;
        }
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(left, rowY, width, contentBottom - rowY);
        long[] worn = RecordStore2.getLinks(id);
        String equipText = LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
        if (worn != null && worn.length > 0) {
            equipText = "";
            for (int i = 0; i < worn.length; i++) {
                equipText = equipText + (i > 0 ? "," : "") + GameDataStore.getName(worn[i]);
            }
        }
        rowY = UiDraw.getWrappedTextBottom(buttonLabels[B_EQUIP] + ":" + equipText, x, rowY, x, rowY, width - 10, contentBottom - rowY);
        short[] skills = RecordStore2.getTags(id);
        if (skills != null) {
            UiDraw.drawText("\u6280\u80fd:", x, rowY, 0, color);
            rowY += line;
            for (int i = 0; i < skills.length && rowY < contentBottom; i++) {
                rowY = UiDraw.getWrappedTextBottom(TextTable.formatMessage(skills[i]), x, rowY, x, rowY, width - 10, contentBottom - rowY);
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void drawEquip() {
        int x = left + 5;
        int y = top + 5;
        String stars = "";
        for (int i = 0; i < GameDataStore.getStars(equipId); i++) {
            stars = stars + "\u2605";
        }
        String text = GameDataStore.getName(equipId) + "\n"
                + LocaleStrings.localize(223, "di_\u7b49\u7ea7", null) + ": " + levelText(GameDataStore.getStars(equipId)) + "\n"
                + GameDataStore.getDescription(equipId) + GameDataStore.text + "\n"
                + LocaleStrings.localize(1813, "di_\u6807\u9898\u54c1\u8d28", null) + ": " + stars + "("
                + GameDataStore.getQualityName(equipId) + ")";
        int owner = RecordStore2.indexOf(0, equipOwner);
        if (owner >= 0) {
            text = text + "\n" + LocaleStrings.localize(1814, "di_\u6807\u9898\u88c5\u5907\u5c06\u9886", null)
                    + RecordStore2.getName(0, owner);
        }
        UiDraw.setColor(GameScreen.palette[2]);
        UiDraw.getWrappedTextBottom(text, x, y, x, y, width - 10, contentBottom - y);
    }

    private static void drawConfirm() {
        int boxW = TipPanel.panelWidth - 20;
        int boxH = TipPanel.panelHeight / 2;
        int x = (screenWidth - boxW) / 2;
        int y = (screenHeight - boxH) / 2;
        TipPanel.drawWindow(4, x, y, boxW, boxH);
        UiDraw.setColor(0x7EF8C3);
        UiDraw.getWrappedTextBottom(resumeText, x + 10, y + 10, x + 10, y + 10, boxW - 20, boxH - 25 - buttonHeight);
        MenuManager.renderMenu(RESUME_MENU, true, true);
    }

    // --- rename popup ---

    /**
     * Opens the rename popup with an empty name.
     */
    static void openRename() {
        renameText = "";
        renameFocus = 0;
        WindowRegistry.removeWindow(RENAME_WINDOW);
        int w = 40 + 2 * padX;
        int boxW = TipPanel.panelWidth - 20;
        int boxH = 3 * UiDraw.getFontHeight() + buttonHeight + 40;
        int x = (screenWidth - boxW) / 2;
        int y = (screenHeight - boxH) / 2;
        MenuManager.removeMenu(RENAME_MENU, false);
        addButton(B_POPUP_SURE, w);
        addButton(B_POPUP_RETURN, w);
        if (MenuManager.addGroup(RENAME_MENU) == 0) {
            MenuManager.addItemAt(RENAME_MENU, buttonKeys[B_POPUP_SURE], x + 10, y + boxH - 10 - buttonHeight);
            MenuManager.addItemAt(RENAME_MENU, buttonKeys[B_POPUP_RETURN], x + boxW - 10 - w, y + boxH - 10 - buttonHeight);
        }
    }

    /**
     * One frame of the rename popup for a general (kind 0) or the monarch (kind 1). Returns 1
     * with a valid name in renameText, 0 when left, -1 while open; an empty name, or one longer
     * than ten characters, is refused with a notice.
     */
    static int pollRename(int kind) {
        renameKind = kind;
        if (WindowRegistry.getWindowText(RENAME_WINDOW).length() > 0) {
            renameText = WindowRegistry.getWindowText(RENAME_WINDOW);
        }
        int boxW = TipPanel.panelWidth - 20;
        int boxH = 3 * UiDraw.getFontHeight() + buttonHeight + 40;
        int x = (screenWidth - boxW) / 2;
        int y = (screenHeight - boxH) / 2;
        boolean edit = WindowRegistry.fillRect(1, x + 10, y + 15 + UiDraw.getFontHeight(), boxW - 20, UiDraw.getFontHeight() + 4);
        if (renameFocus == 0) {
            if (WindowRegistry.isKeyPressed(KEY_FIRE)) {
                edit = true;
            } else if (WindowRegistry.isKeyPressed(KEY_DOWN)) {
                renameFocus = 1;
                WindowRegistry.clearInput();
            }
        } else if (MenuManager.getSelected(RENAME_MENU) == 0 && WindowRegistry.isKeyPressed(KEY_UP)) {
            renameFocus = 0;
            WindowRegistry.clearInput();
        }
        if (edit) {
            renameFocus = 0;
            WindowRegistry.clearInput();
            WindowRegistry.addWindow(RENAME_WINDOW, renameTitle(kind), renameText, 0, 1, 10, 0, false);
            return -1;
        }
        String chosen = pollMenu(RENAME_MENU, renameFocus == 1 ? 3 : 2);
        if (WindowRegistry.isKeyPressed(KEY_SOFT_LEFT)) {
            chosen = buttonKeys[B_POPUP_SURE];
        } else if (WindowRegistry.isKeyPressed(KEY_SOFT_RIGHT)) {
            chosen = buttonKeys[B_POPUP_RETURN];
        }
        if (chosen.equals(buttonKeys[B_POPUP_SURE])) {
            if (renameText == null || renameText.length() == 0) {
                TipPanel.showSureDialog(LocaleStrings.localize(715, "di_\u63d0\u793a\u540d\u5b57\u4e0d\u4e3a\u7a7a", null));
                return -1;
            }
            if (renameText.length() > 10) {
                TipPanel.showSureDialog(LocaleStrings.localize(717, "di_\u63d0\u793a\u540d\u5b57\u6700\u5927", null));
                return -1;
            }
            MenuManager.removeMenu(RENAME_MENU, false);
            WindowRegistry.removeWindow(RENAME_WINDOW);
            return 1;
        }
        if (chosen.equals(buttonKeys[B_POPUP_RETURN])) {
            MenuManager.removeMenu(RENAME_MENU, false);
            WindowRegistry.removeWindow(RENAME_WINDOW);
            return 0;
        }
        return -1;
    }

    /**
     * Draws the rename popup of the given kind.
     */
    static void draw(int kind) {
        int boxW = TipPanel.panelWidth - 20;
        int boxH = 3 * UiDraw.getFontHeight() + buttonHeight + 40;
        int x = (screenWidth - boxW) / 2;
        int y = (screenHeight - boxH) / 2;
        TipPanel.drawWindow(4, x, y, boxW, boxH);
        UiDraw.drawText(renameTitle(kind), x + 10, y + 10, 0, 0x7EF8C3);
        TipPanel.drawInputField(x + 10, y + 15 + UiDraw.getFontHeight(), boxW - 20, UiDraw.getFontHeight() + 4,
                renameText, renameFocus == 0);
        MenuManager.renderMenu(RENAME_MENU, renameFocus == 1, true);
    }

    private static String renameTitle(int kind) {
        return kind == 1 ? "\u541b\u4e3b\u6539\u540d" : "\u5c06\u9886\u6539\u540d";
    }

    private static void sendRename(long id, String name) {
        String out = "reqGeneralRename";
        DataReader.createOutput(out);
        DataReader.writeLong(out, id);
        DataReader.writeUTF(out, name);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) 0x1220, payload);
    }

    // --- a general of the rankings ---

    /**
     * Keeps a general of the rankings for showGeneralPanel(2): name, title code, level, whether it
     * is held captive, its five numbers and its portrait.
     */
    static void openGeneral(String name, byte title, byte level, boolean captured, short[] stats, short icon) {
        rankName = name;
        rankTitle = title;
        rankLevel = level;
        rankCaptured = captured;
        rankStats = stats;
        rankIcon = icon;
    }

    /**
     * The button chosen on the ranking general's view ("comGeneral_return"), or "".
     */
    static String pollSelectedTab() {
        if (WindowRegistry.isKeyPressed(KEY_SOFT_RIGHT)) {
            WindowRegistry.clearInput();
            return RANK_RETURN;
        }
        return pollMenu(RANK_MENU, 3);
    }

    static void drawGeneralInfo2() {
        GameScreen.showMessageId(HEADER);
        TipPanel.drawWindow(5, left, top, width, contentBottom - top);
        int x = left + 5;
        int y = top + 5;
        int line = UiDraw.getFontHeight() + 2;
        short icon = TipPanel.pickFrame(rankIcon, 0);
        GameScreen2.drawImage(icon, x, y, 0);
        int textX = x + GameScreen2.getTileX(icon, 0) + padX;
        UiDraw.drawText(rankName, textX, y, 0, 0x339999);
        UiDraw.drawText("(" + levelText(rankLevel) + RecordStore2.getText(rankTitle) + ")",
                textX + UiDraw.stringWidth(rankName) + padX, y, 0, 0xF9FF37);
        drawStats(textX, y + line, rankStats[1], rankStats[2], rankStats[3], GameScreen.palette[2]);
        UiDraw.drawText(rankStats[0] + " / " + rankStats[4], textX, y + 2 * line, 0, GameScreen.palette[2]);
        if (rankCaptured) {
            UiDraw.drawText(LocaleStrings.localize(1982, "di_\u6807\u9898\u4fd8\u864f", null), textX, y + 3 * line, 0, 0xFF0000);
        }
        MenuManager.renderMenu(RANK_MENU, true, true);
    }

    // --- requests used by the other screens ---

    /**
     * Asks for the recruit list (0x121B) of the given kind. The candidates are hired into the fief
     * the fief map shows, or else the fief the panel works on (the first fief before any).
     */
    static void sendNotifyInfo(int kind) {
        recruitFiefId = GameStateMachine.getState() == 9 ? FiefMapScreen.currentMapId
                : cityId2 >= 0L ? cityId2 : GameStateLoader.getIdAt(0);
        String out = "reqRecruitList";
        DataReader.createOutput(out);
        DataReader.writeByte(out, (byte) kind);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) 0x121B, payload);
    }

    /**
     * An item used on a general; type is the request code (0x1216, 0x1218, 0x121D).
     */
    static void sendItemUse(int type, long id, int itemId, int count) {
        String out = "reqGeneralItemUse";
        DataReader.createOutput(out);
        DataReader.writeLong(out, id);
        DataReader.writeShort(out, (short) itemId);
        DataReader.writeShort(out, (short) count);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) type, payload);
    }

    static void sendGeneralUseItem(long id, int itemId) {
        String out = "reqGeneralStatus";
        DataReader.createOutput(out);
        DataReader.writeLong(out, id);
        DataReader.writeShort(out, (short) itemId);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) 0x122A, payload);
    }

    /**
     * Puts an item on a general (flag 0) or takes it off (flag 1).
     */
    static void sendGeneralEquip(long id, long itemId, int flag) {
        counter = flag;
        String out = "reqGeneralEquip";
        DataReader.createOutput(out);
        DataReader.writeLong(out, id);
        DataReader.writeLong(out, itemId);
        DataReader.writeByte(out, (byte) flag);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) 0x1222, payload);
    }

    /**
     * Polls a popup menu and returns the key of the item confirmed this frame, or responseKey.
     */
    static String parseResponse(String menu) {
        return pollMenu(menu, 3);
    }

    private static String pollMenu(String menu, int flags) {
        String selection = MenuManager.pollSelection(menu, flags);
        if (selection.endsWith("2")) {
            return selection.substring(0, selection.length() - 1);
        }
        return responseKey;
    }

    /**
     * Drops what the panel holds, at logout.
     */
    static void clearCache() {
        candidateIds = null;
        generalIds = new long[0];
        listIds = new long[0];
        selectedIndex = 0;
        doState = VIEW_DETAIL;
        phase = PHASE_VIEW;
        refreshFlag = false;
        pendingFlag = 0;
        pendingAction2 = 0;
        mode2 = 0;
        filterMode = 0;
        generalId = -1L;
    }

    // --- replies ---

    /**
     * Generals list: on 0 the generals (group 0) and their equipment; the list keeps its row.
     */
    static void onPacket8214(String key) {
        if (readResult(key) == 0) {
            RecordStore2.load(0, key);
            byte count = DataReader.readByte2(key);
            for (int i = 0; i < count; i++) {
                RecordStore2.loadLinks(key);
            }
            int row = ListManager.getSelected(tabName);
            if (row >= 0) {
                selectedIndex = row;
            }
            if (mode != 2) {
                layoutList((byte) mode);
            }
        }
    }

    static void onPacket8216(String key) {
        readItemUse(key);
    }

    static void onPacket8218(String key) {
        readItemUse(key);
    }

    static void onPacket821D(String key) {
        readItemUse(key);
    }

    static void onPacket822A(String key) {
        readItemUse(key);
    }

    /**
     * Recruit list: opens the recruit view over the fief map when building 2 asked for it (or the
     * view is already there), in the fief screen when it is shown, and otherwise in state 16.
     */
    static void onPacket821B(String key) {
        int pending = pendingFlag;
        pendingFlag = 0;
        if (readResult(key) != 0) {
            return;
        }
        int count = DataReader.readByte2(key);
        candidateIds = new long[count];
        candidateNames = new String[count];
        candidateLevels = new byte[count];
        candidateTitles = new byte[count];
        candidateImages = new short[count];
        candidateStats = new short[count][3];
        candidatePrices = new int[count];
        for (int i = 0; i < count; i++) {
            candidateIds[i] = DataReader.readLong2(key);
            candidateNames[i] = DataReader.readUTF2(key);
            candidateLevels[i] = DataReader.readByte2(key);
            candidateTitles[i] = DataReader.readByte2(key);
            candidateImages[i] = DataReader.readShort2(key);
            candidateStats[i][0] = DataReader.readShort2(key);
            candidateStats[i][1] = DataReader.readShort2(key);
            candidateStats[i][2] = DataReader.readShort2(key);
            candidatePrices[i] = DataReader.readInt2(key);
        }
        recruitIndex = 0;
        doState = VIEW_RECRUIT;
        phase = PHASE_VIEW;
        layoutFrame();
        int state = GameStateMachine.getState();
        boolean showing = state == 16 || state == 12 && FiefScreen.state == 4
                || state == 9 && FiefMapScreen.sceneState == 1 && FiefMapScreen.pendingAction == 10;
        if (!showing) {
            pendingAction2 = 0;
        }
        if (state == 9 && (pending == 1 || showing)) {
            FiefMapScreen.pendingAction = 10;
            FiefMapScreen.sceneState = 1;
        } else if (state == 12) {
            FiefScreen.state = 4;
        } else if (state != 16) {
            GameStateMachine.setPrevState(state);
            GameStateMachine.setState(16);
        }
    }

    /**
     * Hire: on 0 the candidate leaves the list and the generals are read again.
     */
    static void onPacket821F(String key) {
        if (readResult(key) == 0) {
            long hired = DataReader.readLong2(key);
            RecordStore2.load(0, key);
            pendingAction2 = 1;
            int at = candidateIds == null ? -1 : MathUtil.indexOf(hired, candidateIds);
            if (at >= 0) {
                removeCandidate(at);
            }
            if (doState == VIEW_RECRUIT && phase == PHASE_VIEW) {
                layoutFrame();
            }
        }
    }

    static void onPacket8220(String key) {
        if (readResult(key) == 0) {
            int index = RecordStore2.indexOf(0, DataReader.readLong2(key));
            String name = DataReader.readUTF2(key);
            if (index >= 0) {
                RecordStore2.setName(0, index, name);
            }
            pendingAction2 = 1;
        }
    }

    /**
     * Equip: on 0 the bag, the general's equipment and the general. An item taken off in the
     * item view leaves it for the general's detail, or for the bag.
     */
    static void onPacket8222(String key) {
        int fromRolePanel = mode2;
        mode2 = 0;
        if (readResult(key) != 0) {
            return;
        }
        RecordDatabase.loadRecords(key);
        RecordStore2.loadLinks(key);
        RecordStore2.refresh(0, key);
        pendingAction2 = 1;
        if (fromRolePanel == 0 && doState == VIEW_EQUIP && counter == 1) {
            equipOwner = -1L;
            if (equipFrom >= 0) {
                doState = VIEW_DETAIL;
            }
            layoutFrame();
        }
    }

    static void onPacket8224(String key) {
        if (readResult(key) == 0) {
            RecordDatabase.loadRecords(key);
            if (DataReader.readBoolean2(key)) {
                RecordStore2.loadLinks(key);
            }
        }
    }

    static void onPacket8223(String key) {
        readGeneral(key);
    }

    static void onPacket8225(String key) {
        readGeneral(key);
    }

    static void onPacket8226(String key) {
        readGeneral(key);
    }

    static void onPacket8228(String key) {
        readGeneral(key);
    }

    static void onPacket8250(String key) {
        readGeneral(key);
    }

    static void onPacket8252(String key) {
        readGeneral(key);
    }

    static void onPacket8254(String key) {
        readGeneral(key);
    }

    static void onPacket8260(String key) {
        readGeneral(key);
    }

    static void onPacket8262(String key) {
        readGeneral(key);
    }

    static void onPacket8270(String key) {
        readGeneral(key);
    }

    static void onPacket8272(String key) {
        readGeneral(key);
    }

    static void onPacket8274(String key) {
        readGeneral(key);
    }

    static void onPacket8276(String key) {
        readGeneral(key);
    }

    static void onPacket8278(String key) {
        readGeneral(key);
    }

    // Closes the waiting notice and shows the reply's message; returns the result byte.
    private static byte readResult(String key) {
        byte result = DataReader.readByte2(key);
        String message = DataReader.readUTF2(key);
        TipPanel.setTipVisible(false);
        if (message.length() > 0) {
            TipPanel.showSureDialog(message);
        }
        return result;
    }

    private static void readItemUse(String key) {
        if (readResult(key) == 0) {
            RecordDatabase.loadRecords(key);
            RecordStore2.refresh(0, key);
            pendingAction2 = 1;
        }
    }

    private static void readGeneral(String key) {
        if (readResult(key) == 0) {
            RecordStore2.refresh(0, key);
            pendingAction2 = 1;
        }
    }

    private static void removeCandidate(int at) {
        int count = candidateIds.length - 1;
        long[] ids = new long[count];
        String[] names = new String[count];
        byte[] levels = new byte[count];
        byte[] titles = new byte[count];
        short[] images = new short[count];
        short[][] stats = new short[count][];
        int[] prices = new int[count];
        for (int i = 0, j = 0; i <= count; i++) {
            if (i == at) {
                continue;
            }
            ids[j] = candidateIds[i];
            names[j] = candidateNames[i];
            levels[j] = candidateLevels[i];
            titles[j] = candidateTitles[i];
            images[j] = candidateImages[i];
            stats[j] = candidateStats[i];
            prices[j] = candidatePrices[i];
            j++;
        }
        candidateIds = ids;
        candidateNames = names;
        candidateLevels = levels;
        candidateTitles = titles;
        candidateImages = images;
        candidateStats = stats;
        candidatePrices = prices;
    }

    // --- helpers ---

    private static long currentGeneral() {
        if (selectedIndex >= 0 && selectedIndex < generalIds.length) {
            return generalIds[selectedIndex];
        }
        return -1L;
    }

    private static int indexOfId(long id) {
        int at = MathUtil.indexOf(id, generalIds);
        return at < 0 ? 0 : at;
    }

    private static int stateIndex(int state) {
        return state >= 0 && state < stateNames.length ? state : 4;
    }

    private static String stateText(int index) {
        int state = RecordStore2.getState(0, index);
        return state == 0 ? RecordStore2.getLabel(0, index) : stateNames[stateIndex(state)];
    }

    private static String levelText(int level) {
        return LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] {{"\u7b49\u7ea7", level + ""}});
    }

    // Troops led, out of the general's capacity, and their soldier type; or "no troops".
    private static String troopText(int index, long id) {
        long troops = KeyValueTable.getCountByKey(RecordStore2.getStartTime(0, index));
        int type = KeyValueTable.getFlag(id);
        if (troops >= 0L && type >= 0) {
            return troops + "/" + RecordStore2.getScore(0, index) + "(" + DataTable.getName(type) + ")";
        }
        return LocaleStrings.localize(30, "di_\u672a\u914d\u5175", null);
    }

    private static String timeText(long millis) {
        long seconds = millis / 1000L;
        long minutes = seconds / 60L % 60L;
        long secs = seconds % 60L;
        return seconds / 3600L + ":" + (minutes < 10L ? "0" : "") + minutes + ":" + (secs < 10L ? "0" : "") + secs;
    }
}
