package unnamed;

/**
 * The army panel (GameStateMachine state 15, also run inside the fief maps, the fief screen and
 * the role panel), the expedition panel that sends armies to a target, the barracks and graveyard
 * screen (state 36), and the look-ups of the player's armies used by the battle screen. All state
 * is static, so there is one panel at a time.
 *
 * An army is a general of the player with the troops he leads: the generals are RecordStore2's
 * group 0, kept where they stand (RecordStore2.findKeys(fiefId, 0) gives the armies of a fief),
 * their troops are KeyValueTable counts under the general's troop key, and state 0 means idle in
 * the fief. The war intelligence marches are GameData2's records, whose sub-ids are the generals
 * of each march.
 *
 * The army panel works for one fief (selectedId, its index selectedIndex, and the map position of
 * its city in cursor and scrollY, the origin of the target search). Across its top runs the strip
 * of the fief's armies (slotRects, selectedSlot). Below it two tabs (phase2 0: wild troops to
 * fight, 1: resource fields to hold) and one page of that tab's targets around the origin
 * ("fieldlist" in bounds, page scrollOffset of entryCount2), then the footer: march out (tick
 * returns 1, and the caller opens the fief screen on its generals to form the army), barracks
 * (state 36), help (phase2 16 shows the server's help text 4) and return (tick returns 0). A
 * target opens its detail (state 2); the attack button there opens the expedition panel on it
 * (state 4). Focus (mode2) is 0 on the list, 1 on the footer and 2 on the army strip.
 *
 * The expedition panel (open, update, render2) sends armies to any target: the armies given to
 * open, or the ones picked among the idle armies of the fief selectedId ("expedGene", state2 10).
 * The server then computes the march ("expedinfo", state2 0) and the player picks the battle
 * strategy ("expedMenu", state2 11), which goes out with the expedition. update returns -1 while
 * the panel is open, 0 once the expedition is sent and -100 when it is given up.
 *
 * Requests (reply code = request code + 0x7000):
 * - 0x1500 march preview: {byte type; long targetId; long fiefId; byte n; n x long generalId}
 *   -> 0x8500 {byte result; result 0: int seconds; int cost; short targetX; short targetY;
 *   otherwise: UTF message}
 * - 0x1502 expedition (0x1576 when type is 14, a dungeon, whose packed id is the target):
 *   {byte type; byte n; n x long generalId; long targetId; byte strategy; byte; byte; long}, the
 *   last two bytes and the long as the caller gives them (the panel sends 0, 0, -1)
 *   -> 0x8502 / 0x8576 {byte result; UTF message; result 0: the group 0 generals as
 *   RecordStore2.load reads them}
 * - 0x1510 recall: {byte kind (0 generals, 1 whole armies or marches); byte n; n x long id}
 *   -> 0x8510 {byte result; UTF message; result 0: the group 0 generals}
 * - 0x1512 strategy: {byte kind (0 a general, 1 a whole army); long id; byte strategy 0..3}
 *   -> 0x8512 {byte result; UTF message}
 * - 0x1520 march speed-up with an item: {long marchId; short itemId} -> 0x8520 {byte result;
 *   UTF message}
 * - 0x152B give up a resource field: {long id} -> 0x852B {byte result; UTF message}
 * - 0x1540 barracks of a fief: {long fiefId} -> 0x8540 {byte n; n x {byte troopType; UTF name;
 *   short icon; int count}}
 * - 0x1550 graveyard of a fief: {long fiefId} -> 0x8550 {byte n; n x {long generalId; UTF name;
 *   byte level; int cost}}
 * - 0x1552 revive a fallen general: {long generalId; long fiefId} -> 0x8552 {byte result; UTF
 *   message}
 * - 0x1560 targets: {byte tab; byte mode; short x; short y; byte page} -> 0x8560 {byte tab;
 *   byte page; byte pageCount; byte n; n x target}, where a target is {long id; UTF name; short
 *   icon; byte flag; short x; short y; int minPower; int maxPower; UTF title; byte d; d x {short
 *   itemId; byte count; byte chance}; byte g; g x {UTF name; short icon; byte tier; byte rank;
 *   byte troopType; int count}}
 * - 0x1310 a player's fiefs, by name: {byte 1; byte 1; UTF name; byte page} -> 0x8310 {byte 1
 *   (read by PacketPoller); byte page; byte pageCount; byte n; n x {long fiefId; UTF fiefName;
 *   byte level; UTF ownerName; byte ownerLevel; byte status (0 normal, 1 truce, 2 newcomer)}}
 * Pushed by the server:
 * - 0x8215 {byte 0; byte group (both read by PacketPoller); RecordStore2 group 0 or 1}
 * - 0x8229 a general's state: {long generalId; byte state}
 * - 0x8300 {byte 1 (read by PacketPoller); long cityId; byte n; n x {long garrisonId; UTF
 *   ownerName}}: the garrisons of a city; 0x831C {long garrisonId}: one of them left
 * - 0x8522 troops: {long troopKey; int count}; 0x8524 armies back home: {byte n; n x long
 *   generalId}; 0x8526 a notice: {UTF message}; 0x8528 the armies of a fief changed: {long
 *   fiefId}; 0x852D a march ended: {long marchId}
 * - 0x8542 barracks count: {byte troopType; int count}
 * - 0x8562 one target anew: {byte tab; target}; 0x8570 a target is gone: {long id}; 0x8572 a
 *   target's flag: {long id; byte flag}; 0x8574 a tab's targets changed: {byte tab}
 */
public final class ArmyPanel {
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int pad = 5 * screenWidth / 240;
    private static int rowHeight = 60;

    private static String listKey = "fieldlist";
    private static String footKey = "armyfoot";
    private static String footExped = "armyfoot_exped";
    private static String footCamp = "armyfoot_camp";
    private static String footHelp = "armyfoot_help";
    private static String footReturn = "armyfoot_return";
    private static String geneKey = "expedGene";
    private static String geneExped = "expedGene_exped";
    private static String geneReturn = "expedGene_return";
    private static String infoKey = "expedinfo";
    private static String infoSure = "exped_sure";
    private static String infoReturn = "exped_return";
    private static String infoHurdle = "exped_hurdle";
    private static String strategyKey = "expedMenu";
    private static String strategyReturn = "expedMenu_return";
    private static String[] strategyKeys = {"expedMenu_0", "expedMenu_1", "expedMenu_2", "expedMenu_3"};
    private static String campKey = "armycamp";

    // ---- the fief the panel works for ----
    /** The fief whose armies the panel shows and sends; -1 until start or reset picks one. */
    static long selectedId = -1L;
    /** Index of selectedId among GameStateLoader's fiefs, -1 when it is not loaded. */
    static int selectedIndex = -1;
    /** Map position of the fief's city: x in cursor and y in scrollY. */
    static int cursor = -1;
    static int scrollY = -1;

    // ---- the army panel ----
    /** 0 the target list, 2 the detail of one target, 4 the expedition panel opened from it. */
    static byte state;
    /** The tab: 0 wild troops, 1 resource fields; 16 while the help text is up. */
    static int phase2;
    private static int helpTab;
    /** Focus: 0 the target list, 1 the footer, 2 the army strip. */
    static int mode2;
    /** Page shown (from 1) and the page count of the targets. */
    static int scrollOffset = 1;
    static int entryCount2 = 1;
    /** False until the rows of the list are built for the target data. */
    static boolean loaded;
    /** The mode byte sent with the target request, as setTarget was given it. */
    private static int listMode;
    /** The tab whose targets were asked for last, and true until they arrive. */
    private static int listTab;
    private static boolean listPending;
    private static int selectedTarget;
    static int selectedSlot;
    private static int detailFocus;
    /** The list's area. */
    static short[] bounds;
    static short[][] slotRects;
    private static short[][] tabRects;
    private static short[] detailRect;
    static int[] detailButtonRect;
    private static int[] detailBackRect;

    // ---- the targets of the page shown, one entry per row ----
    static long[] armyKeys2;
    static String[] armyNames;
    /** Icon of each target. */
    static short[] barRect;
    static byte[] cityFlags;
    /** Map position of each target: x in buttonRect, y in cityRect. */
    static short[] buttonRect;
    static short[] cityRect;
    static int[] entryMinPower;
    static int[] entryMaxPower;
    /** The drops of each target: item ids, counts and chances in percent. */
    static short[][] entryPartIds;
    static byte[][] entryPartBytes;
    static byte[][] byteTable;
    /** The title a victory gives. */
    static String[] buttonLabels;
    /** The troop groups of each target: name, icon, tier, rank, troop type and count. */
    static String[][] armyNames2;
    static short[][] armyIcons;
    static byte[][] armyTierLevels;
    static byte[][] armyRanks;
    static byte[][] armyTypes;
    static int[][] armyCounts;

    // ---- the expedition panel ----
    private static boolean dispatchOpen;
    /** 10 picking armies, 14 waiting for the march, 0 the march, 11 the strategy, 13 waiting
     * for the answer, 12 the dungeon text, 15 refused (closes once the dialog is gone). */
    static int state2;
    private static int dispatchFocus;
    private static int dispatchType;
    private static long dispatchTarget;
    private static String dispatchName = "";
    /** True when open was given the armies, so there is nothing to pick. */
    private static boolean dispatchGiven;
    private static int sendResult;
    private static int hurdleReturn;
    /** The idle armies of the fief, and the one picked in each row (-1 when not picked); the
     * list opens on candidateCursor. */
    static long[] armyIds4;
    static long[] candidateIds;
    static int selectedCount;
    private static int candidateCursor;
    /** The armies that march, and how many they are. */
    static long[] armyIds3;
    static int armyCount2;
    /** The march: its cost, the time the estimate was taken, its length in milliseconds, the
     * time the text was last built, and the target's map position (x in flags, y in
     * codeShort). */
    static int cityTotal;
    static long arrivalTime;
    static long dateBase;
    static long lastTick;
    static short flags = -1;
    static short codeShort = -1;
    private static String[] infoLines;
    /** The area of the strategy choices. */
    static short[] cancelRect;
    /** True while the dungeon text (server message 10) is asked for; message holds it. */
    static boolean armed;
    static String message;
    /** The index of the general a caller sends to, kept for it. */
    static int target = -1;
    /** The march that a speed-up item is used on, -1 when none. */
    static long currentArmy = -1L;
    /** Who asked for the last recall: 2 and 3 the war intelligence, 6 the fief's garrison list,
     * which is asked for again once the recall is done. */
    static int callMode;

    // ---- garrisons and the feud check ----
    /** 0 the garrison of a fief, 1 the garrison of a city. */
    static int garrisonKind;
    /** While it is 0, ClanDiscipleManager's answer to the social table 2 checks the owner of
     * garrisonFief (garrisonOwnerName) against that table and, when he is not in it, opens the
     * attack on the fief (type 6, titled garrisonOwner) and sets garrisonState to 6; its own
     * requests set it to 1 through setPanelHeight. */
    static int garrisonIndex = 1;
    static long garrisonFief = -1L;
    static String garrisonOwner = "";
    static String garrisonOwnerName = "";
    static int garrisonState;
    /** Set by that check when the owner is in the table, which bars the attack. */
    static boolean autoBattle;
    /** The garrisons of a city and their owners; garrisonReady is 1 once they arrived. */
    static long[] garrisonIds;
    static String[] garrisonOwners;
    static int garrisonReady;

    // ---- a player's fiefs, as FiefScreen lists them (kind 0, 4) ----
    static long[] pendingIds;
    static String[] pendingNames;
    static byte[] pendingTypes;
    static String[] kingNames;
    static byte[] kingLevels;
    static byte[] pendingGrades;
    /** Page shown and page count. */
    static int currentGarrison = 1;
    static int listReady = 1;
    /** 1 when the list is not shown yet, 0 when it is shown and asks for another page. */
    static int loadMode;
    /** 0 puts the list back on its first row when a page arrives. */
    private static int scrollMode;

    // ---- barracks and graveyard (state 36) ----
    private static boolean campReady;
    private static int campTab;
    private static boolean campConfirm;
    private static int campRow;
    private static short[] campRect;
    private static short[][] campTabRects;
    private static int[] campBackRect;
    private static byte[] campTypes;
    private static String[] campNames;
    private static short[] campIcons;
    private static int[] campCounts;
    private static long[] graveIds;
    private static String[] graveNames;
    private static byte[] graveLevels;
    private static int[] graveCosts;

    // =====================================================================================
    // Opening the army panel
    // =====================================================================================

    /**
     * Opens the army panel on a fief: its armies, and the first page of wild troops around it.
     */
    public static void start(long fiefId) {
        selectFief(fiefId);
        phase2 = 0;
        clearPanel();
        layoutPanel();
        requestTargets(1);
    }

    /**
     * Puts the panel back on the player's first fief, with no target and no expedition, and lays
     * it out. The tab (phase2) is kept.
     */
    public static void reset() {
        long fiefId = -1L;
        if (GameStateLoader.activeIds().length > 0) {
            fiefId = GameStateLoader.activeIds()[0];
        }
        selectFief(fiefId);
        clearPanel();
        layoutPanel();
    }

    /**
     * Searches the targets around the map position x, y, sending mode with the request.
     */
    public static void setTarget(int mode, int x, int y) {
        listMode = mode;
        cursor = x;
        scrollY = y;
        requestTargets(1);
    }

    /**
     * Looks up the fiefs of a player by name. The first page lays out FiefScreen's list of them
     * (kind 0, 4) when it arrives.
     */
    public static void setTarget(String playerName) {
        garrisonOwnerName = playerName;
        loadMode = 1;
        setScrollMode(0);
        sendCityFiefList(playerName, 1);
    }

    /**
     * Shows a tab of targets, asking for its first page.
     */
    public static void setTab(int tab) {
        phase2 = tab;
        selectedTarget = 0;
        requestTargets(1);
    }

    /**
     * True when the fief is one of the player's.
     */
    public static boolean containsId(long fiefId) {
        return fiefId >= 0L && GameStateLoader.indexOfId(fiefId) >= 0;
    }

    public static int getSelectedSlot() {
        return selectedSlot;
    }

    /**
     * Forgets the row a touch was made on, so a release does not pick a row of the new list.
     */
    public static void clearPointState() {
        selectedTarget = 0;
        WindowRegistry.clearInput();
    }

    private static void selectFief(long fiefId) {
        selectedId = fiefId;
        selectedIndex = GameStateLoader.indexOfId(fiefId);
        cursor = -1;
        scrollY = -1;
        if (selectedIndex >= 0 && ItemStore.allIds() != null) {
            long city = GameStateLoader.getTimeAt(selectedIndex);
            cursor = ItemStore.getLevel(city);
            scrollY = ItemStore.getSize(city);
        }
    }

    private static void clearPanel() {
        state = 0;
        mode2 = 0;
        selectedSlot = 0;
        selectedTarget = 0;
        scrollOffset = 1;
        entryCount2 = 1;
        armyKeys2 = null;
        loaded = false;
        dispatchOpen = false;
        state2 = 0;
    }

    // =====================================================================================
    // The army panel
    // =====================================================================================

    /**
     * Runs the army panel one frame: -1 while it is open, 0 once it is closed, 1 when the player
     * asks to form the army in the fief screen.
     */
    public static int tick() {
        if (TipPanel.isTipShowing()) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.setTipVisible(false);
            }
            return -1;
        }
        if (state == 4) {
            int result = update();
            if (result == 0 || result == -100) {
                state = 0;
            }
            return -1;
        }
        if (phase2 == 16) {
            if (GameScreen.pollConfirmDialog() != -1) {
                phase2 = helpTab;
            }
            return -1;
        }
        if (bounds == null) {
            layoutPanel();
        }
        if (!loaded) {
            layoutList();
        }
        if (state == 2) {
            tickDetail();
            return -1;
        }
        return tickList();
    }

    private static int tickList() {
        if (WindowRegistry.isKeyPressed(262144)) {
            WindowRegistry.clearInput();
            return close(0);
        }
        long[] armies = fiefArmies();
        layoutSlots(armies.length);
        for (int i = 0; i < slotRects.length; i++) {
            if (WindowRegistry.fillRect(1, slotRects[i][0], slotRects[i][1], slotRects[i][2], slotRects[i][3])) {
                WindowRegistry.clearInput();
                if (i < armies.length) {
                    selectedSlot = i;
                }
                mode2 = 2;
                return -1;
            }
        }
        for (int tab = 0; tab < tabRects.length; tab++) {
            if (WindowRegistry.fillRect(1, tabRects[tab][0], tabRects[tab][1], tabRects[tab][2], tabRects[tab][3])) {
                WindowRegistry.clearInput();
                setTab(tab);
                return -1;
            }
        }
        int rows = ListManager.getItemCount(listKey);
        if (mode2 == 2) {
            // left and right step along the strip, down goes to the list
            if (WindowRegistry.isKeyPressed(4)) {
                if (selectedSlot > 0) {
                    selectedSlot--;
                }
            } else if (WindowRegistry.isKeyPressed(8)) {
                if (selectedSlot < armies.length - 1) {
                    selectedSlot++;
                }
            } else if (WindowRegistry.isKeyPressed(2)) {
                mode2 = rows > 0 ? 0 : 1;
                WindowRegistry.clearInput();
            }
        } else if (mode2 == 0 && rows == 0) {
            mode2 = 1;
        }
        int picked = -1;
        if (rows > 0) {
            int result = ListManager.handleInput(listKey, mode2 == 0 ? 3 : 2);
            if (result >= 10000) {
                picked = result - 10000;
            } else if (result <= -100) {
                picked = -result - 100;
                mode2 = 0;
            } else if (mode2 == 0 && result == -1) {
                mode2 = 2;
            } else if (mode2 == 0 && result == rows) {
                mode2 = 1;
            }
            if (mode2 == 0) {
                // left and right turn the page
                if (WindowRegistry.isKeyPressed(4)) {
                    if (scrollOffset > 1) {
                        requestTargets(scrollOffset - 1);
                    }
                } else if (WindowRegistry.isKeyPressed(8)) {
                    if (scrollOffset < entryCount2) {
                        requestTargets(scrollOffset + 1);
                    }
                }
            }
        }
        if (mode2 == 1) {
            byte item = MenuManager.getSelected(footKey);
            if (WindowRegistry.isKeyPressed(4)) {
                MenuManager.setSelected(footKey, item > 0 ? item - 1 : 3);
            } else if (WindowRegistry.isKeyPressed(8)) {
                MenuManager.setSelected(footKey, item < 3 ? item + 1 : 0);
            } else if (WindowRegistry.isKeyPressed(1)) {
                mode2 = rows > 0 ? 0 : 2;
                WindowRegistry.clearInput();
            }
        }
        String selection = MenuManager.pollSelection(footKey, mode2 == 1 ? 3 : 2);
        if (selection.endsWith("2")) {
            String command = selection.substring(0, selection.length() - 1);
            if (command.equals(footExped)) {
                return close(1);
            } else if (command.equals(footCamp)) {
                openCamp();
            } else if (command.equals(footHelp)) {
                openHelp();
            } else if (command.equals(footReturn)) {
                return close(0);
            }
        } else if (selection.endsWith("1")) {
            mode2 = 1;
        }
        if (picked >= 0 && armyKeys2 != null && picked < armyKeys2.length) {
            selectedTarget = picked;
            state = 2;
            initLayout();
        }
        return -1;
    }

    private static void tickDetail() {
        boolean confirmed = false;
        int actionState = TipPanel.getActionState();
        if (actionState == 0) {
            if (WindowRegistry.fillRect(1, detailButtonRect[0], detailButtonRect[1], detailButtonRect[2], detailButtonRect[3])) {
                detailFocus = 0;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            } else if (WindowRegistry.fillRect(1, detailBackRect[0], detailBackRect[1], detailBackRect[2], detailBackRect[3])) {
                detailFocus = 1;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(4)) {
                detailFocus = 0;
            } else if (WindowRegistry.isKeyPressed(8)) {
                detailFocus = 1;
            } else if (WindowRegistry.isKeyPressed(65536)) {
                confirmed = true;
            } else if (WindowRegistry.isKeyPressed(131072)) {
                detailFocus = 0;
                confirmed = true;
            } else if (WindowRegistry.isKeyPressed(262144)) {
                detailFocus = 1;
                confirmed = true;
            }
        }
        if (confirmed || actionState == 2) {
            WindowRegistry.clearInput();
            if (detailFocus == 0) {
                // wild troops are fought (type 3), resource fields are held (type 2)
                open(null, phase2 == 1 ? 2 : 3, armyKeys2[selectedTarget], armyNames[selectedTarget]);
                state = 4;
            } else {
                state = 0;
            }
        }
    }

    /**
     * The help text is the server's message 4, asked for once; GameScreen shows it when it comes
     * and sets phase2 to 16.
     */
    private static void openHelp() {
        helpTab = phase2;
        if (GameScreen.pendingMessages != null && GameScreen.pendingMessages[4] != null) {
            GameScreen.showDialog(GameScreen.pendingMessages[4], (short) 3503, null, 0);
            phase2 = 16;
        } else {
            TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
            GameScreen.sendUseItemRequest((byte) 4);
        }
    }

    private static int close(int result) {
        ListManager.removeList(listKey);
        MenuManager.removeMenu(footKey, true);
        bounds = null;
        return result;
    }

    /**
     * The armies of the fief, in RecordStore2's order.
     */
    private static long[] fiefArmies() {
        if (selectedId < 0L) {
            return new long[0];
        }
        return RecordStore2.findKeys(selectedId, 0);
    }

    private static boolean isIdle(int general) {
        return RecordStore2.getState(0, general) == 0
                && KeyValueTable.getCountByKey(RecordStore2.getStartTime(0, general)) >= 0L;
    }

    private static long troopsOf(int general) {
        long troops = KeyValueTable.getCountByKey(RecordStore2.getStartTime(0, general));
        return troops < 0L ? 0L : troops;
    }

    private static void requestTargets(int page) {
        listTab = phase2;
        listPending = true;
        String out = "reqFieldList";
        DataReader.createOutput(out);
        DataReader.writeByte(out, (byte) phase2);
        DataReader.writeByte(out, (byte) listMode);
        DataReader.writeShort(out, (short) cursor);
        DataReader.writeShort(out, (short) scrollY);
        DataReader.writeByte(out, (byte) page);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) 0x1560, payload);
    }

    // =====================================================================================
    // Layout
    // =====================================================================================

    private static void layoutPanel() {
        int x = TipPanel.panelX + 5;
        int width = TipPanel.panelWidth - 10;
        int buttonH = TipPanel.getFrameHeight(8);
        int top = TipPanel.contentY + 5;
        int slotH = 2 * UiDraw.getFontHeight() + 6;
        slotRects = null;
        layoutSlots(0);
        int tabY = top + slotH + 3;
        int tabW = (width - 3) / 2;
        tabRects = new short[][] {
                {(short) x, (short) tabY, (short) tabW, (short) buttonH},
                {(short) (x + tabW + 3), (short) tabY, (short) tabW, (short) buttonH}};
        int footY = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonH;
        int listY = tabY + buttonH + 3;
        bounds = new short[] {(short) x, (short) listY, (short) (width - 10), (short) (footY - 5 - listY)};
        int buttonW = (width - 9) / 4;
        MenuManager.removeMenu(footKey, true);
        CommandQueue.addPositionedCommand(footExped, 8, -1, -1, "\u51fa\u5f81", buttonW);
        CommandQueue.addPositionedCommand(footCamp, 8, -1, -1, "\u5175\u8425", buttonW);
        CommandQueue.addPositionedCommand(footHelp, 8, -1, -1, "\u5e2e\u52a9", buttonW);
        CommandQueue.addPositionedCommand(footReturn, 8, -1, -1, LocaleStrings.localize(167, "di_\u6309\u94ae\u8fd4\u56de", null), buttonW);
        if (MenuManager.addGroup(footKey) == 0) {
            MenuManager.addItemAt(footKey, footExped, x, footY);
            MenuManager.addItemAt(footKey, footCamp, x + buttonW + 3, footY);
            MenuManager.addItemAt(footKey, footHelp, x + 2 * (buttonW + 3), footY);
            MenuManager.addItemAt(footKey, footReturn, x + 3 * (buttonW + 3), footY);
        }
        loaded = false;
    }

    /**
     * One slot per army of the fief, at least four, across the panel's width.
     */
    private static void layoutSlots(int count) {
        int slots = count < 4 ? 4 : count;
        if (slotRects != null && slotRects.length == slots) {
            return;
        }
        int x = TipPanel.panelX + 5;
        int width = TipPanel.panelWidth - 10;
        int slotW = (width - 3 * (slots - 1)) / slots;
        int slotH = 2 * UiDraw.getFontHeight() + 6;
        slotRects = new short[slots][];
        for (int i = 0; i < slots; i++) {
            slotRects[i] = new short[] {(short) (x + i * (slotW + 3)), (short) (TipPanel.contentY + 5), (short) slotW, (short) slotH};
        }
    }

    private static void layoutList() {
        ListManager.removeList(listKey);
        ListManager.addList(listKey, bounds);
        int rows = armyKeys2 == null ? 0 : armyKeys2.length;
        for (int i = 0; i < rows; i++) {
            ListManager.setItemSize(listKey, rowHeight);
        }
        if (selectedTarget >= rows) {
            selectedTarget = 0;
        }
        if (rows > 0) {
            ListManager.selectItem(listKey, selectedTarget);
        }
        loaded = true;
    }

    /**
     * Lays out the detail of the chosen target: its window, the attack button and the back
     * button.
     */
    public static void initLayout() {
        int buttonH = TipPanel.getFrameHeight(8);
        int buttonW = 50 + 2 * pad;
        detailRect = new short[] {(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
                (short) (TipPanel.panelWidth - 10), (short) (TipPanel.panelY + TipPanel.panelHeight - TipPanel.contentY - 10)};
        int y = detailRect[1] + detailRect[3] - 5 - buttonH;
        detailButtonRect = new int[] {detailRect[0] + 5, y, buttonW, buttonH};
        detailBackRect = new int[] {detailRect[0] + detailRect[2] - 5 - buttonW, y, buttonW, buttonH};
        detailFocus = 0;
    }

    // =====================================================================================
    // Drawing the army panel
    // =====================================================================================

    /**
     * Draws the army panel, with the detail or the expedition panel over it.
     */
    public static void drawScreen() {
        if (phase2 == 16) {
            GameScreen.drawMessage();
            return;
        }
        if (bounds == null) {
            return;
        }
        GameScreen.showMessage(selectedIndex >= 0 ? GameStateLoader.getNameAt(selectedIndex) : "");
        int fontH = UiDraw.getFontHeight();
        long[] armies = fiefArmies();
        layoutSlots(armies.length);
        for (int i = 0; i < slotRects.length; i++) {
            short[] r = slotRects[i];
            TipPanel.drawWindow(5, r[0], r[1], r[2], r[3]);
            if (i < armies.length) {
                int general = RecordStore2.indexOf(0, armies[i]);
                UiDraw.setColor(isIdle(general) ? 13421772 : 11382189);
                UiDraw.drawText(RecordStore2.getName(0, general), r[0] + 2, r[1] + 2, 0);
                UiDraw.setColor(3381657);
                UiDraw.drawText(String.valueOf(troopsOf(general)), r[0] + 2, r[1] + 4 + fontH, 0);
                if (i == selectedSlot) {
                    TipPanel.drawWindow(3, r[0] - 2, r[1] - 2, r[2] + 4, r[3] + 4);
                }
            }
        }
        if (armies.length == 0) {
            UiDraw.setColor(13421772);
            UiDraw.drawText(LocaleStrings.localize(347, "di_\u63d0\u793a\u6ca1\u6709\u5175\u9a6c", null), slotRects[0][0] + 2, slotRects[0][1] + 2, 0);
        }
        String[] tabLabels = {"\u8ba8\u4f10", LocaleStrings.localize(659, "di_\u8d44\u6e90", null)};
        for (int tab = 0; tab < tabRects.length; tab++) {
            TipPanel.drawTextPanel(tabRects[tab][0], tabRects[tab][1], 8, tabRects[tab][2], tabLabels[tab], tab == phase2);
        }
        drawTargets();
        MenuManager.renderMenu(footKey, mode2 == 1, true);
        if (state == 2) {
            drawDetail();
        } else if (state == 4) {
            render2();
        }
        if (TipPanel.tipVisible) {
            TipPanel.drawTip();
        }
    }

    /**
     * Draws whichever panel is open: the expedition panel when it was opened by itself, the army
     * panel otherwise.
     */
    public static void draw() {
        if (dispatchOpen && state != 4) {
            render2();
        } else {
            drawScreen();
        }
    }

    /**
     * Dims the screen under a dialog shown over the panel.
     */
    public static void drawOverlay() {
        UiDraw.fillTiled(GameScreen.paletteGroups[2][0], GameScreen.paletteGroups[2][1], 0, 0, screenWidth, screenHeight);
    }

    private static void drawTargets() {
        int fontH = UiDraw.getFontHeight();
        int rows = ListManager.getItemCount(listKey);
        if (rows == 0 || armyKeys2 == null) {
            UiDraw.setColor(13421772);
            UiDraw.drawText(listPending ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null)
                    : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), bounds[0] + 5, bounds[1] + 5, 0);
            return;
        }
        short[] list = ListManager.getList(listKey);
        ListManager.drawList(listKey, bounds[0] + bounds[2] + 2, bounds[1], bounds[3]);
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
        for (int i = 0; i < rows && i < armyKeys2.length; i++) {
            int y = bounds[1] + 3 + ListManager.getItemOffset(listKey, i) - list[4];
            if (y + rowHeight < bounds[1] || y > bounds[1] + bounds[3]) {
                continue;
            }
            TipPanel.drawWindow(5, bounds[0], y, bounds[2], rowHeight);
            GameScreen2.drawImage(barRect[i], bounds[0] + 3, y + 3, 0);
            int textX = bounds[0] + 6 + GameScreen2.getTileX(barRect[i], 0);
            UiDraw.setColor(cityFlags[i] == 0 ? 16383799 : 11382189);
            UiDraw.drawText(armyNames[i], textX, y + 3, 0);
            UiDraw.setColor(3381657);
            UiDraw.drawText(new StringBuffer().append("(").append(buttonRect[i]).append(",").append(cityRect[i]).append(")").toString(), textX, y + 5 + fontH, 0);
            UiDraw.setColor(13421772);
            UiDraw.drawText(new StringBuffer().append(entryMinPower[i]).append("-").append(entryMaxPower[i]).toString(), textX, y + 7 + 2 * fontH, 0);
            if (i == selectedTarget && mode2 == 0) {
                TipPanel.drawWindow(3, bounds[0] - 2, y - 2, bounds[2] + 4, rowHeight + 4);
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        UiDraw.setColor(13421772);
        String page = new StringBuffer().append(scrollOffset).append("/").append(entryCount2).toString();
        UiDraw.drawText(page, bounds[0] + bounds[2] - UiDraw.stringWidth(page), bounds[1] + bounds[3] + 1, 0);
    }

    private static void drawDetail() {
        int i = selectedTarget;
        int fontH = UiDraw.getFontHeight();
        TipPanel.drawWindow(4, detailRect[0], detailRect[1], detailRect[2], detailRect[3]);
        int x = detailRect[0] + 8;
        int y = detailRect[1] + 8;
        UiDraw.setColor(16383799);
        UiDraw.drawText(armyNames[i], x, y, 0);
        y += fontH + 3;
        UiDraw.setColor(13421772);
        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(27, "di_\u519b\u961f\u76ee\u6807", null)).append("(")
                .append(buttonRect[i]).append(",").append(cityRect[i]).append(") ").append(entryMinPower[i]).append("-")
                .append(entryMaxPower[i]).toString(), x, y, 0);
        y += fontH + 3;
        if (buttonLabels[i] != null && buttonLabels[i].length() > 0) {
            UiDraw.drawText(buttonLabels[i], x, y, 0);
            y += fontH + 3;
        }
        for (int g = 0; armyNames2[i] != null && g < armyNames2[i].length; g++) {
            GameScreen2.drawImage(armyIcons[i][g], x, y, 0);
            UiDraw.setColor(3381657);
            UiDraw.drawText(new StringBuffer().append(armyNames2[i][g]).append(" ").append(armyTierLevels[i][g]).append(" x")
                    .append(armyCounts[i][g]).toString(), x + 3 + GameScreen2.getTileX(armyIcons[i][g], 0), y, 0);
            y += Math.max(fontH, GameScreen2.getTileY(armyIcons[i][g], 0)) + 2;
        }
        UiDraw.setColor(13421772);
        for (int d = 0; entryPartIds[i] != null && d < entryPartIds[i].length; d++) {
            UiDraw.drawText(new StringBuffer().append(ItemData.getName(entryPartIds[i][d])).append(" x").append(entryPartBytes[i][d])
                    .append(" ").append(byteTable[i][d]).append("%").toString(), x, y, 0);
            y += fontH + 2;
        }
        TipPanel.drawTextPanel(detailButtonRect[0], detailButtonRect[1], 8, detailButtonRect[2],
                phase2 == 1 ? LocaleStrings.localize(2196, "di_\u9a7b\u5b88", null) : "\u8ba8\u4f10", detailFocus == 0);
        TipPanel.drawTextPanel(detailBackRect[0], detailBackRect[1], 8, detailBackRect[2],
                LocaleStrings.localize(167, "di_\u6309\u94ae\u8fd4\u56de", null), detailFocus == 1);
    }

    // =====================================================================================
    // The expedition panel
    // =====================================================================================

    /**
     * Opens the expedition panel. ids are the armies to send, or null to pick them among the idle
     * armies of the fief selectedId; type is the kind of expedition the server is asked for (3
     * wild troops, 2 a resource field, 4 to 7 a city, 6 a fief, 8 sending to one's own fief, 14 a
     * dungeon whose packed id is targetId), and targetName titles the panel.
     */
    public static void open(long[] ids, int type, long targetId, String targetName) {
        dispatchOpen = true;
        dispatchType = type;
        dispatchTarget = targetId;
        dispatchName = targetName == null ? "" : targetName;
        dispatchGiven = ids != null;
        dispatchFocus = 0;
        sendResult = -1;
        cityTotal = 0;
        dateBase = 0L;
        flags = -1;
        codeShort = -1;
        infoLines = null;
        if (ids != null) {
            armyIds3 = ids;
            selectedCount = armyCount2 = ids.length;
            requestPreview();
        } else {
            fillCandidates();
            state2 = 10;
            layoutCandidates();
            if (armyIds4.length == 0) {
                // none of the fief's armies is free
                TipPanel.showSureDialog(LocaleStrings.localize(347, "di_\u63d0\u793a\u6ca1\u6709\u5175\u9a6c", null));
                state2 = 15;
            }
        }
    }

    /**
     * Runs the expedition panel one frame: -1 while it is open, 0 once the expedition is sent,
     * -100 when it is given up.
     */
    public static int update() {
        if (!dispatchOpen) {
            return 0;
        }
        if (TipPanel.isTipShowing()) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.setTipVisible(false);
            }
            return -1;
        }
        if (state2 == 15) {
            return closeDispatch(-100);
        }
        if (state2 == 13) {
            if (sendResult == 0) {
                return closeDispatch(0);
            }
            if (sendResult > 0) {
                state2 = 0;
            }
            return -1;
        }
        if (state2 == 14) {
            if (WindowRegistry.isKeyPressed(262144)) {
                return closeDispatch(-100);
            }
            return -1;
        }
        if (state2 == 12) {
            if (GameScreen.pollConfirmDialog() != -1) {
                state2 = hurdleReturn;
            }
            return -1;
        }
        if (state2 == 10) {
            return updateCandidates();
        }
        if (state2 == 11) {
            return updateStrategy();
        }
        return updateInfo();
    }

    /**
     * The transfer of the city panel: the expedition panel, reporting 1 while it is open.
     */
    public static int updateTransfer() {
        int result = update();
        return result == -1 ? 1 : result;
    }

    private static int closeDispatch(int result) {
        dispatchOpen = false;
        ListManager.removeList(geneKey);
        MenuManager.removeMenu(geneKey, true);
        MenuManager.removeMenu(infoKey, true);
        MenuManager.removeMenu(strategyKey, true);
        return result;
    }

    private static void fillCandidates() {
        long[] armies = fiefArmies();
        int idle = 0;
        for (int i = 0; i < armies.length; i++) {
            if (isIdle(RecordStore2.indexOf(0, armies[i]))) {
                idle++;
            }
        }
        armyIds4 = new long[idle];
        candidateIds = new long[idle];
        selectedCount = 0;
        candidateCursor = 0;
        long chosen = selectedSlot < armies.length ? armies[selectedSlot] : -1L;
        int row = 0;
        for (int i = 0; i < armies.length; i++) {
            if (isIdle(RecordStore2.indexOf(0, armies[i]))) {
                armyIds4[row] = armies[i];
                candidateIds[row] = -1L;
                // the list opens on the army chosen in the strip
                if (armies[i] == chosen) {
                    candidateCursor = row;
                }
                row++;
            }
        }
    }

    private static void layoutCandidates() {
        int buttonH = TipPanel.getFrameHeight(8);
        int buttonW = 50 + 2 * pad;
        int footY = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonH;
        short[] rect = {(short) (TipPanel.panelX + 10), (short) (TipPanel.contentY + 5), (short) (TipPanel.panelWidth - 30),
                (short) (footY - 5 - TipPanel.contentY - 5)};
        ListManager.removeList(geneKey);
        ListManager.addList(geneKey, rect);
        for (int i = 0; i < armyIds4.length; i++) {
            ListManager.setItemSize(geneKey, 2 * UiDraw.getFontHeight() + 8);
        }
        ListManager.selectItem(geneKey, candidateCursor);
        MenuManager.removeMenu(geneKey, true);
        CommandQueue.addPositionedCommand(geneExped, 8, -1, -1, "\u51fa\u5f81", buttonW);
        CommandQueue.addPositionedCommand(geneReturn, 8, -1, -1, LocaleStrings.localize(167, "di_\u6309\u94ae\u8fd4\u56de", null), buttonW);
        if (MenuManager.addGroup(geneKey) == 0) {
            MenuManager.addItemAt(geneKey, geneExped, TipPanel.panelX + 10, footY);
            MenuManager.addItemAt(geneKey, geneReturn, TipPanel.panelX + TipPanel.panelWidth - 10 - buttonW, footY);
        }
        dispatchFocus = armyIds4.length > 0 ? 0 : 1;
    }

    private static int updateCandidates() {
        if (WindowRegistry.isKeyPressed(262144)) {
            return closeDispatch(-100);
        }
        int rows = armyIds4.length;
        int picked = -1;
        if (rows > 0) {
            int result = ListManager.handleInput(geneKey, dispatchFocus == 0 ? 3 : 2);
            if (result >= 10000) {
                picked = result - 10000;
            } else if (result <= -100) {
                picked = -result - 100;
                dispatchFocus = 0;
            } else if (dispatchFocus == 0 && result == rows) {
                dispatchFocus = 1;
                WindowRegistry.clearInput();
            }
        }
        if (picked >= 0 && picked < rows) {
            // a pick is undone by choosing the row again
            if (candidateIds[picked] >= 0L) {
                candidateIds[picked] = -1L;
                selectedCount--;
            } else {
                candidateIds[picked] = armyIds4[picked];
                selectedCount++;
            }
        }
        if (dispatchFocus == 1 && rows > 0 && MenuManager.getSelected(geneKey) == 0 && WindowRegistry.isKeyPressed(1)) {
            dispatchFocus = 0;
        }
        String selection = MenuManager.pollSelection(geneKey, dispatchFocus == 1 ? 3 : 2);
        if (selection.endsWith("2")) {
            String command = selection.substring(0, selection.length() - 1);
            if (command.equals(geneExped)) {
                if (selectedCount <= 0) {
                    TipPanel.showSureDialog(LocaleStrings.localize(906, "di_\u63d0\u793a\u6ca1\u6709\u6307\u5b9a", null));
                } else {
                    armyIds3 = new long[selectedCount];
                    int n = 0;
                    for (int i = 0; i < candidateIds.length; i++) {
                        if (candidateIds[i] >= 0L) {
                            armyIds3[n++] = candidateIds[i];
                        }
                    }
                    armyCount2 = n;
                    requestPreview();
                }
            } else if (command.equals(geneReturn)) {
                return closeDispatch(-100);
            }
        } else if (selection.endsWith("1")) {
            dispatchFocus = 1;
        }
        return -1;
    }

    private static void requestPreview() {
        String out = "reqExpedPreview";
        DataReader.createOutput(out);
        DataReader.writeByte(out, (byte) dispatchType);
        DataReader.writeLong(out, dispatchTarget);
        DataReader.writeLong(out, selectedId);
        DataReader.writeByte(out, (byte) armyIds3.length);
        for (int i = 0; i < armyIds3.length; i++) {
            DataReader.writeLong(out, armyIds3[i]);
        }
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) 0x1500, payload);
        state2 = 14;
        TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
    }

    /**
     * Lays out the buttons under the march: send on, back, and for a dungeon its text.
     */
    public static void layoutExpedition() {
        int buttonH = TipPanel.getFrameHeight(8);
        int buttonW = (TipPanel.panelWidth - 26) / 3;
        int footY = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonH;
        MenuManager.removeMenu(infoKey, true);
        CommandQueue.addPositionedCommand(infoSure, 8, -1, -1, "\u786e\u5b9a", buttonW);
        CommandQueue.addPositionedCommand(infoReturn, 8, -1, -1, LocaleStrings.localize(167, "di_\u6309\u94ae\u8fd4\u56de", null), buttonW);
        CommandQueue.addPositionedCommand(infoHurdle, 8, -1, -1, LocaleStrings.localize(1145, "di_\u5173\u5361\u76ee\u6807", null), buttonW);
        if (MenuManager.addGroup(infoKey) == 0) {
            MenuManager.addItemAt(infoKey, infoSure, TipPanel.panelX + 8, footY);
            MenuManager.addItemAt(infoKey, infoReturn, TipPanel.panelX + TipPanel.panelWidth - 8 - buttonW, footY);
            if (dispatchType == 14) {
                MenuManager.addItemAt(infoKey, infoHurdle, TipPanel.panelX + 13 + buttonW, footY);
            }
        }
        MenuManager.resetSelection(infoKey);
    }

    /**
     * Builds the lines of the march: the target, the armies, the march time, the arrival and the
     * cost.
     */
    public static void buildInfoText() {
        StringBuffer armies = new StringBuffer();
        long troops = 0L;
        for (int i = 0; armyIds3 != null && i < armyIds3.length; i++) {
            int general = RecordStore2.indexOf(0, armyIds3[i]);
            if (general >= 0) {
                if (armies.length() > 0) {
                    armies.append("\u3001");
                }
                armies.append(RecordStore2.getName(0, general));
                troops += troopsOf(general);
            }
        }
        String position = flags >= 0 ? new StringBuffer().append("(").append(flags).append(",").append(codeShort).append(")").toString() : "";
        infoLines = new String[] {
                new StringBuffer().append(LocaleStrings.localize(27, "di_\u519b\u961f\u76ee\u6807", null)).append(dispatchName).append(position).toString(),
                new StringBuffer().append(LocaleStrings.localize(31, "di_\u5e26\u5175", null)).append(armies).append(" ").append(troops).toString(),
                new StringBuffer().append(LocaleStrings.localize(634, "di_\u884c\u519b", null)).append(" ").append(TipPanel.formatTime(dateBase / 1000L)).toString(),
                new StringBuffer().append(LocaleStrings.localize(44, "di_\u5230\u8fbe\u65f6\u95f4", null)).append(" ").append(TipPanel.formatDateTime(arrivalTime + dateBase)).toString(),
                new StringBuffer().append("\u6d88\u8017 ").append(cityTotal).toString()};
        lastTick = GameStateMachine.getElapsed();
    }

    private static int updateInfo() {
        long now = GameStateMachine.getElapsed();
        // the arrival follows the clock
        if (now - lastTick >= 1000L) {
            arrivalTime = now;
            buildInfoText();
        }
        if (WindowRegistry.isKeyPressed(262144)) {
            return backFromInfo();
        }
        byte item = MenuManager.getSelected(infoKey);
        int buttons = MenuManager.countItems(infoKey);
        if (WindowRegistry.isKeyPressed(4)) {
            MenuManager.setSelected(infoKey, item > 0 ? item - 1 : buttons - 1);
        } else if (WindowRegistry.isKeyPressed(8)) {
            MenuManager.setSelected(infoKey, item < buttons - 1 ? item + 1 : 0);
        }
        String selection = MenuManager.pollSelection(infoKey, 3);
        if (selection.endsWith("2")) {
            String command = selection.substring(0, selection.length() - 1);
            if (command.equals(infoSure)) {
                state2 = 11;
                openExpedMenu();
            } else if (command.equals(infoReturn)) {
                return backFromInfo();
            } else if (command.equals(infoHurdle)) {
                if (GameScreen.pendingMessages != null && GameScreen.pendingMessages[10] != null) {
                    message = GameScreen.pendingMessages[10];
                    setupHurdle();
                } else {
                    // GameScreen hands the text back through setupHurdle while armed is set
                    armed = true;
                    TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    GameScreen.sendUseItemRequest((byte) 10);
                }
            }
        }
        return -1;
    }

    private static int backFromInfo() {
        if (dispatchGiven) {
            return closeDispatch(-100);
        }
        state2 = 10;
        layoutCandidates();
        return -1;
    }

    /**
     * Shows the dungeon text held in message over the panel.
     */
    public static void setupHurdle() {
        GameScreen.showDialog(message, (short) 3706, null, 0);
        if (state2 != 12) {
            hurdleReturn = state2;
        }
        state2 = 12;
    }

    /**
     * Opens the choice of the battle strategy the expedition goes out with.
     */
    public static void openExpedMenu() {
        int itemH = TipPanel.getFrameHeight(8);
        int w = 60 + 2 * pad;
        int h = 5 * (itemH + 5) + 5;
        int x = (screenWidth - w) / 2;
        int y = (screenHeight - h) / 2;
        String[] names = {LocaleStrings.localize(37, "di_\u6700\u4f18\u653b\u51fb", null), LocaleStrings.localize(38, "di_\u6700\u5f3a\u653b\u51fb", null),
                LocaleStrings.localize(39, "di_\u527f\u706d\u653b\u51fb", null), LocaleStrings.localize(40, "di_\u57ce\u5899\u653b\u51fb", null)};
        MenuManager.removeMenu(strategyKey, true);
        for (int i = 0; i < strategyKeys.length; i++) {
            CommandQueue.addPositionedCommand(strategyKeys[i], 8, -1, -1, names[i], w);
        }
        CommandQueue.addPositionedCommand(strategyReturn, 8, -1, -1, LocaleStrings.localize(167, "di_\u6309\u94ae\u8fd4\u56de", null), w);
        if (MenuManager.addMenu(strategyKey, x, y, w, h) == 0) {
            for (int i = 0; i < strategyKeys.length; i++) {
                MenuManager.addItem(strategyKey, strategyKeys[i]);
            }
            MenuManager.addItem(strategyKey, strategyReturn);
        }
        MenuManager.resetSelection(strategyKey);
        cancelRect = new short[] {(short) x, (short) y, (short) w, (short) h};
    }

    private static int updateStrategy() {
        if (WindowRegistry.isKeyPressed(262144)) {
            state2 = 0;
            return -1;
        }
        String selection = MenuManager.pollSelection(strategyKey, 3);
        if (selection.endsWith("2")) {
            String command = selection.substring(0, selection.length() - 1);
            if (command.equals(strategyReturn)) {
                state2 = 0;
                return -1;
            }
            for (int s = 0; s < strategyKeys.length; s++) {
                if (command.equals(strategyKeys[s])) {
                    sendExpedition(dispatchType, armyIds3, dispatchTarget, (byte) s, (byte) 0, (byte) 0, -1L);
                    TipPanel.showInfoDialog(new StringBuffer().append(LocaleStrings.localize(47, "di_\u8054\u7f51\u6d3e\u9063\u5230", null)).append(dispatchName).toString());
                    sendResult = -1;
                    state2 = 13;
                }
            }
        }
        return -1;
    }

    /**
     * Draws the expedition panel.
     */
    public static void render2() {
        if (!dispatchOpen) {
            return;
        }
        if (state2 == 12) {
            GameScreen.drawMessage();
            return;
        }
        GameScreen.showMessage(dispatchName);
        if (state2 == 10 || state2 == 15) {
            drawCandidates();
        } else {
            drawInfo();
            if (state2 == 11) {
                TipPanel.drawWindow(4, cancelRect[0] - 5, cancelRect[1] - 5, cancelRect[2] + 10, cancelRect[3] + 10);
                MenuManager.drawMenu(strategyKey, true);
            }
        }
        if (TipPanel.tipVisible) {
            TipPanel.drawTip();
        }
    }

    private static void drawCandidates() {
        short[] list = ListManager.getList(geneKey);
        if (list == null) {
            return;
        }
        int fontH = UiDraw.getFontHeight();
        if (armyIds4.length == 0) {
            UiDraw.setColor(13421772);
            UiDraw.drawText(LocaleStrings.localize(347, "di_\u63d0\u793a\u6ca1\u6709\u5175\u9a6c", null), list[0] + 5, list[1] + 5, 0);
        }
        ListManager.drawList(geneKey, list[0] + list[2] + 2, list[1], list[3]);
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(list[0], list[1], list[2], list[3]);
        int selected = ListManager.getSelected(geneKey);
        for (int i = 0; i < armyIds4.length; i++) {
            int h = ListManager.getItemSize(geneKey, i);
            int y = list[1] + 3 + ListManager.getItemOffset(geneKey, i) - list[4];
            if (y + h < list[1] || y > list[1] + list[3]) {
                continue;
            }
            int general = RecordStore2.indexOf(0, armyIds4[i]);
            TipPanel.drawWindow(5, list[0], y, list[2], h);
            UiDraw.setColor(candidateIds[i] >= 0L ? 16383799 : 13421772);
            UiDraw.drawText(new StringBuffer().append(candidateIds[i] >= 0L ? "\u221a " : "").append(RecordStore2.getName(0, general))
                    .append("(").append(RecordStore2.getLevel(0, general)).append(")").toString(), list[0] + 5, y + 3, 0);
            UiDraw.setColor(3381657);
            UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(31, "di_\u5e26\u5175", null)).append(troopsOf(general)).toString(),
                    list[0] + 5, y + 5 + fontH, 0);
            if (i == selected && dispatchFocus == 0) {
                TipPanel.drawWindow(3, list[0] - 2, y - 2, list[2] + 4, h + 4);
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        MenuManager.renderMenu(geneKey, dispatchFocus == 1, true);
    }

    private static void drawInfo() {
        if (infoLines == null) {
            return;
        }
        int fontH = UiDraw.getFontHeight();
        int x = TipPanel.panelX + 10;
        int y = TipPanel.contentY + 10;
        UiDraw.setColor(13421772);
        for (int i = 0; i < infoLines.length; i++) {
            UiDraw.drawText(infoLines[i], x, y, 0);
            y += fontH + 4;
        }
        UiDraw.setColor(3381657);
        UiDraw.drawText(String.valueOf(armyCount2), x, y, 0);
        MenuManager.renderMenu(infoKey, state2 == 0, true);
    }

    // =====================================================================================
    // Requests
    // =====================================================================================

    /**
     * Sends armies on an expedition. A dungeon (type 14) goes out as 0x1576, every other type as
     * 0x1502.
     */
    public static void sendExpedition(int type, long[] ids, long targetId, byte strategy, byte second, byte third, long extra) {
        String out = "reqExpedition";
        DataReader.createOutput(out);
        DataReader.writeByte(out, (byte) type);
        DataReader.writeByte(out, (byte) ids.length);
        for (int i = 0; i < ids.length; i++) {
            DataReader.writeLong(out, ids[i]);
        }
        DataReader.writeLong(out, targetId);
        DataReader.writeByte(out, strategy);
        DataReader.writeByte(out, second);
        DataReader.writeByte(out, third);
        DataReader.writeLong(out, extra);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) (type == 14 ? 0x1576 : 0x1502), payload);
    }

    /**
     * Calls armies home: kind 0 the generals given, kind 1 whole armies or marches.
     */
    public static void recall(int kind, long[] ids) {
        String out = "reqRecall";
        DataReader.createOutput(out);
        DataReader.writeByte(out, (byte) kind);
        DataReader.writeByte(out, (byte) ids.length);
        for (int i = 0; i < ids.length; i++) {
            DataReader.writeLong(out, ids[i]);
        }
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) 0x1510, payload);
    }

    /**
     * Sets the battle strategy (0 to 3) of a general (kind 0) or of a whole army (kind 1).
     */
    public static void setStrategy(int kind, long id, int strategy) {
        String out = "reqStrategy";
        DataReader.createOutput(out);
        DataReader.writeByte(out, (byte) kind);
        DataReader.writeLong(out, id);
        DataReader.writeByte(out, (byte) strategy);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) 0x1512, payload);
    }

    /**
     * Speeds up a march with an item.
     */
    public static void requestExpeditionList(long marchId, int itemId) {
        String out = "reqMarchSpeed";
        DataReader.createOutput(out);
        DataReader.writeLong(out, marchId);
        DataReader.writeShort(out, (short) itemId);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) 0x1520, payload);
    }

    /**
     * Gives up a resource field the player holds.
     */
    public static void giveUpResource(long id) {
        String out = "reqGiveUpResource";
        DataReader.createOutput(out);
        DataReader.writeLong(out, id);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) 0x152B, payload);
    }

    /**
     * Asks for a page of a player's fiefs, by the player's name.
     */
    public static void sendCityFiefList(String playerName, int page) {
        String out = "reqRoleFiefList";
        DataReader.createOutput(out);
        DataReader.writeByte(out, (byte) 1);
        DataReader.writeByte(out, (byte) 1);
        DataReader.writeUTF(out, playerName);
        DataReader.writeByte(out, (byte) page);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload((short) 0x1310, payload);
    }

    public static void setScrollMode(int mode) {
        scrollMode = mode;
    }

    /**
     * Marks who asks for the social table: 1 ClanDiscipleManager, 0 the army panel's feud check.
     */
    public static void setPanelHeight(int owner) {
        garrisonIndex = owner;
    }

    // =====================================================================================
    // Barracks and graveyard (state 36)
    // =====================================================================================

    private static void openCamp() {
        close(0);
        GameStateMachine.setPrevState(GameStateMachine.getState());
        GameStateMachine.setState(36);
        campReady = false;
    }

    private static void layoutCamp() {
        int buttonH = TipPanel.getFrameHeight(8);
        int x = TipPanel.panelX + 5;
        int width = TipPanel.panelWidth - 10;
        int tabW = (width - 3) / 2;
        int top = TipPanel.contentY + 5;
        campTabRects = new short[][] {
                {(short) x, (short) top, (short) tabW, (short) buttonH},
                {(short) (x + tabW + 3), (short) top, (short) tabW, (short) buttonH}};
        int footY = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonH;
        campBackRect = new int[] {x + width - (50 + 2 * pad), footY, 50 + 2 * pad, buttonH};
        int listY = top + buttonH + 3;
        campRect = new short[] {(short) x, (short) listY, (short) (width - 10), (short) (footY - 5 - listY)};
        campTab = 0;
        campConfirm = false;
        campTypes = null;
        graveIds = null;
        layoutCampList();
        campReady = true;
        long fiefId = selectedId >= 0L ? selectedId : (GameStateLoader.activeIds().length > 0 ? GameStateLoader.activeIds()[0] : -1L);
        requestCamp((short) 0x1540, fiefId);
        requestCamp((short) 0x1550, fiefId);
        TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
    }

    private static void requestCamp(short code, long fiefId) {
        String out = "reqArmyCamp";
        DataReader.createOutput(out);
        DataReader.writeLong(out, fiefId);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload(code, payload);
    }

    private static void layoutCampList() {
        ListManager.removeList(campKey);
        ListManager.addList(campKey, campRect);
        int rows = campTab == 0 ? (campTypes == null ? 0 : campTypes.length) : (graveIds == null ? 0 : graveIds.length);
        for (int i = 0; i < rows; i++) {
            ListManager.setItemSize(campKey, 2 * UiDraw.getFontHeight() + 8);
        }
    }

    /**
     * Runs the barracks and graveyard one frame: -1 while it is open, 0 once it is closed. A
     * graveyard row offers to revive its general.
     */
    public static int updateMenu() {
        if (!campReady) {
            layoutCamp();
        }
        if (TipPanel.isTipShowing()) {
            int result;
            if ((result = TipPanel.checkTipResult()) >= 0) {
                TipPanel.setTipVisible(false);
                if (campConfirm && result == 0) {
                    String out = "reqRevive";
                    DataReader.createOutput(out);
                    DataReader.writeLong(out, graveIds[campRow]);
                    DataReader.writeLong(out, selectedId);
                    byte[] payload = DataReader.toByteArray(out);
                    DataReader.closeOutput(out);
                    PacketBatch.addPayload((short) 0x1552, payload);
                    TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                }
                campConfirm = false;
            }
            return -1;
        }
        if (WindowRegistry.isKeyPressed(262144) || WindowRegistry.fillRect(1, campBackRect[0], campBackRect[1], campBackRect[2], campBackRect[3])) {
            WindowRegistry.clearInput();
            ListManager.removeList(campKey);
            campReady = false;
            return 0;
        }
        for (int tab = 0; tab < 2; tab++) {
            if (WindowRegistry.fillRect(1, campTabRects[tab][0], campTabRects[tab][1], campTabRects[tab][2], campTabRects[tab][3])) {
                WindowRegistry.clearInput();
                campTab = tab;
                layoutCampList();
                return -1;
            }
        }
        if (WindowRegistry.isKeyPressed(4) || WindowRegistry.isKeyPressed(8)) {
            campTab = 1 - campTab;
            layoutCampList();
            return -1;
        }
        int rows = ListManager.getItemCount(campKey);
        if (rows > 0) {
            int result = ListManager.handleInput(campKey, 3);
            int picked = -1;
            if (result >= 10000) {
                picked = result - 10000;
            } else if (result <= -100) {
                picked = -result - 100;
            }
            if (picked >= 0 && campTab == 1 && picked < graveIds.length) {
                campRow = picked;
                campConfirm = true;
                TipPanel.showDialog(new StringBuffer().append(graveNames[picked]).append(" ").append(graveCosts[picked]).toString(), 0);
            }
        }
        return -1;
    }

    /**
     * Draws the barracks and graveyard.
     */
    public static void renderMenu() {
        if (!campReady) {
            return;
        }
        GameScreen.showMessage(campTab == 0 ? "\u5175\u8425" : "\u5893\u5730");
        String[] labels = {"\u5175\u8425", "\u5893\u5730"};
        for (int tab = 0; tab < 2; tab++) {
            TipPanel.drawTextPanel(campTabRects[tab][0], campTabRects[tab][1], 8, campTabRects[tab][2], labels[tab], tab == campTab);
        }
        short[] list = ListManager.getList(campKey);
        int fontH = UiDraw.getFontHeight();
        int rows = ListManager.getItemCount(campKey);
        ListManager.drawList(campKey, list[0] + list[2] + 2, list[1], list[3]);
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(list[0], list[1], list[2], list[3]);
        int selected = ListManager.getSelected(campKey);
        for (int i = 0; i < rows; i++) {
            int h = ListManager.getItemSize(campKey, i);
            int y = list[1] + 3 + ListManager.getItemOffset(campKey, i) - list[4];
            if (y + h < list[1] || y > list[1] + list[3]) {
                continue;
            }
            TipPanel.drawWindow(5, list[0], y, list[2], h);
            int x = list[0] + 5;
            if (campTab == 0) {
                GameScreen2.drawImage(campIcons[i], x, y + 3, 0);
                x += 3 + GameScreen2.getTileX(campIcons[i], 0);
                UiDraw.setColor(13421772);
                UiDraw.drawText(campNames[i], x, y + 3, 0);
                UiDraw.setColor(3381657);
                UiDraw.drawText(String.valueOf(campCounts[i]), x, y + 5 + fontH, 0);
            } else {
                UiDraw.setColor(13421772);
                UiDraw.drawText(new StringBuffer().append(graveNames[i]).append("(").append(graveLevels[i]).append(")").toString(), x, y + 3, 0);
                UiDraw.setColor(3381657);
                UiDraw.drawText(String.valueOf(graveCosts[i]), x, y + 5 + fontH, 0);
            }
            if (i == selected) {
                TipPanel.drawWindow(3, list[0] - 2, y - 2, list[2] + 4, h + 4);
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        TipPanel.drawTextPanel(campBackRect[0], campBackRect[1], 8, campBackRect[2], LocaleStrings.localize(167, "di_\u6309\u94ae\u8fd4\u56de", null), false);
        if (TipPanel.tipVisible) {
            TipPanel.drawTip();
        }
    }

    // =====================================================================================
    // The armies and marches of the battle screen
    // =====================================================================================

    /**
     * Where each general of RecordStore2's group 0 stands (the army or march he is in), by the
     * same index as RecordStore2.indexOf(0, id).
     */
    public static long[] armyIds() {
        long[] ids = new long[RecordStore2.activeKeys(0).length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = RecordStore2.getKey(0, i);
        }
        return ids;
    }

    public static int indexOfGeneral(long generalId) {
        return RecordStore2.indexOf(0, generalId);
    }

    /**
     * The war intelligence march whose generals include the unit, or -1.
     */
    public static int indexOfMarch(long unitId) {
        return GameData2.getIds() == null ? -1 : GameData2.indexOfSub(unitId);
    }

    public static long marchArmyId(int index) {
        return GameData2.getIds()[index];
    }

    /**
     * A refused fight info ends with the generals anew, their armies having changed.
     */
    public static void handleError(String key) {
        RecordStore2.load(0, key);
    }

    // =====================================================================================
    // Replies
    // =====================================================================================

    /**
     * The player's generals (group 0) or prisoners (group 1) anew.
     */
    public static void onPacket8215(int group, String key) {
        RecordStore2.load(group, key);
        refreshCandidates();
    }

    public static void onPacket8229(String key) {
        long generalId = DataReader.readLong2(key);
        byte generalState = DataReader.readByte2(key);
        int index;
        if ((index = RecordStore2.indexOf(0, generalId)) >= 0) {
            RecordStore2.setState(0, index, generalState);
        }
        refreshCandidates();
    }

    /**
     * The garrisons of a city.
     */
    public static void onPacket8300(String key) {
        DataReader.readLong2(key);
        int count = DataReader.readByte2(key);
        garrisonIds = new long[count];
        garrisonOwners = new String[count];
        for (int i = 0; i < count; i++) {
            garrisonIds[i] = DataReader.readLong2(key);
            garrisonOwners[i] = DataReader.readUTF2(key);
        }
        garrisonReady = 1;
    }

    /**
     * A page of a player's fiefs, laid out in FiefScreen's list of them.
     */
    public static void onPacket8310(String key) {
        TipPanel.setTipVisible(false);
        currentGarrison = DataReader.readByte2(key);
        listReady = DataReader.readByte2(key);
        int count = DataReader.readByte2(key);
        pendingIds = new long[count];
        pendingNames = new String[count];
        pendingTypes = new byte[count];
        kingNames = new String[count];
        kingLevels = new byte[count];
        pendingGrades = new byte[count];
        for (int i = 0; i < count; i++) {
            pendingIds[i] = DataReader.readLong2(key);
            pendingNames[i] = DataReader.readUTF2(key);
            pendingTypes[i] = DataReader.readByte2(key);
            kingNames[i] = DataReader.readUTF2(key);
            kingLevels[i] = DataReader.readByte2(key);
            pendingGrades[i] = DataReader.readByte2(key);
        }
        FiefScreen.listRequestPending = false;
        FiefScreen.setupList(0, 4);
        if (loadMode == 1 || scrollMode == 0) {
            FiefScreen.selectedRow = 0;
        }
        loadMode = 0;
    }

    public static void onPacket831C(String key) {
        long id = DataReader.readLong2(key);
        if (garrisonIds == null) {
            return;
        }
        int count = 0;
        for (int i = 0; i < garrisonIds.length; i++) {
            if (garrisonIds[i] != id) {
                count++;
            }
        }
        long[] ids = new long[count];
        String[] owners = new String[count];
        count = 0;
        for (int i = 0; i < garrisonIds.length; i++) {
            if (garrisonIds[i] != id) {
                ids[count] = garrisonIds[i];
                owners[count++] = garrisonOwners[i];
            }
        }
        garrisonIds = ids;
        garrisonOwners = owners;
    }

    /**
     * The march the server computed for the armies chosen. A march nobody waits for any more is
     * dropped.
     */
    public static void onPacket8500(String key) {
        if (!dispatchOpen || state2 != 14) {
            return;
        }
        TipPanel.setTipVisible(false);
        if (DataReader.readByte2(key) != 0) {
            TipPanel.showSureDialog(DataReader.readUTF2(key));
            if (dispatchGiven) {
                state2 = 15;
            } else {
                state2 = 10;
                layoutCandidates();
            }
            return;
        }
        dateBase = DataReader.readInt2(key) * 1000L;
        cityTotal = DataReader.readInt2(key);
        flags = DataReader.readShort2(key);
        codeShort = DataReader.readShort2(key);
        arrivalTime = GameStateMachine.getElapsed();
        state2 = 0;
        layoutExpedition();
        buildInfoText();
    }

    /**
     * The answer to an expedition.
     */
    public static void onPacket8502(String key) {
        TipPanel.setTipVisible(false);
        byte result = DataReader.readByte2(key);
        String text = DataReader.readUTF2(key);
        if (result == 0) {
            RecordStore2.load(0, key);
        }
        TipPanel.showSureDialog(text);
        sendResult = result == 0 ? 0 : 1;
    }

    public static void onPacket8576(String key) {
        onPacket8502(key);
    }

    /**
     * The answer to a recall.
     */
    public static void onPacket8510(String key) {
        TipPanel.setTipVisible(false);
        byte result = DataReader.readByte2(key);
        String text = DataReader.readUTF2(key);
        if (result == 0) {
            RecordStore2.load(0, key);
            if (callMode == 6) {
                FiefScreen.selectTab(6);
            }
        }
        callMode = 0;
        TipPanel.showSureDialog(text);
    }

    public static void onPacket8512(String key) {
        showResult(key);
    }

    public static void onPacket8520(String key) {
        showResult(key);
    }

    public static void onPacket852B(String key) {
        showResult(key);
    }

    public static void onPacket8552(String key) {
        if (showResult(key) == 0) {
            requestCamp((short) 0x1550, selectedId);
        }
    }

    private static int showResult(String key) {
        TipPanel.setTipVisible(false);
        byte result = DataReader.readByte2(key);
        TipPanel.showSureDialog(DataReader.readUTF2(key));
        return result;
    }

    public static void onPacket8522(String key) {
        long troopKey = DataReader.readLong2(key);
        KeyValueTable.putCount(troopKey, DataReader.readInt2(key));
    }

    public static void onPacket8524(String key) {
        int count = DataReader.readByte2(key);
        for (int i = 0; i < count; i++) {
            int index;
            if ((index = RecordStore2.indexOf(0, DataReader.readLong2(key))) >= 0) {
                RecordStore2.setState(0, index, 0);
            }
        }
        refreshCandidates();
    }

    public static void onPacket8526(String key) {
        TipPanel.showSureDialog(DataReader.readUTF2(key));
    }

    public static void onPacket8528(String key) {
        if (DataReader.readLong2(key) == selectedId) {
            refreshCandidates();
        }
    }

    public static void onPacket852D(String key) {
        if (DataReader.readLong2(key) == currentArmy) {
            currentArmy = -1L;
        }
    }

    /**
     * While armies are being picked, the idle ones are counted anew; picks that are still idle
     * stay picked.
     */
    private static void refreshCandidates() {
        if (!dispatchOpen || state2 != 10) {
            return;
        }
        long[] picked = candidateIds;
        fillCandidates();
        selectedCount = 0;
        for (int i = 0; i < armyIds4.length; i++) {
            candidateIds[i] = -1L;
            for (int j = 0; picked != null && j < picked.length; j++) {
                if (picked[j] == armyIds4[i]) {
                    candidateIds[i] = armyIds4[i];
                    selectedCount++;
                }
            }
        }
        layoutCandidates();
    }

    public static void onPacket8540(String key) {
        TipPanel.setTipVisible(false);
        int count = DataReader.readByte2(key);
        campTypes = new byte[count];
        campNames = new String[count];
        campIcons = new short[count];
        campCounts = new int[count];
        for (int i = 0; i < count; i++) {
            campTypes[i] = DataReader.readByte2(key);
            campNames[i] = DataReader.readUTF2(key);
            campIcons[i] = DataReader.readShort2(key);
            campCounts[i] = DataReader.readInt2(key);
        }
        if (campReady && campTab == 0) {
            layoutCampList();
        }
    }

    public static void onPacket8542(String key) {
        byte type = DataReader.readByte2(key);
        int count = DataReader.readInt2(key);
        for (int i = 0; campTypes != null && i < campTypes.length; i++) {
            if (campTypes[i] == type) {
                campCounts[i] = count;
            }
        }
    }

    public static void onPacket8550(String key) {
        TipPanel.setTipVisible(false);
        int count = DataReader.readByte2(key);
        graveIds = new long[count];
        graveNames = new String[count];
        graveLevels = new byte[count];
        graveCosts = new int[count];
        for (int i = 0; i < count; i++) {
            graveIds[i] = DataReader.readLong2(key);
            graveNames[i] = DataReader.readUTF2(key);
            graveLevels[i] = DataReader.readByte2(key);
            graveCosts[i] = DataReader.readInt2(key);
        }
        if (campReady && campTab == 1) {
            layoutCampList();
        }
    }

    /**
     * A page of targets. A page of a tab that is no longer shown is dropped.
     */
    public static void onPacket8560(String key) {
        byte tab = DataReader.readByte2(key);
        int page = DataReader.readByte2(key);
        int pages = DataReader.readByte2(key);
        int count = DataReader.readByte2(key);
        if (tab != listTab) {
            return;
        }
        scrollOffset = page;
        entryCount2 = pages;
        armyKeys2 = new long[count];
        armyNames = new String[count];
        barRect = new short[count];
        cityFlags = new byte[count];
        buttonRect = new short[count];
        cityRect = new short[count];
        entryMinPower = new int[count];
        entryMaxPower = new int[count];
        buttonLabels = new String[count];
        entryPartIds = new short[count][];
        entryPartBytes = new byte[count][];
        byteTable = new byte[count][];
        armyNames2 = new String[count][];
        armyIcons = new short[count][];
        armyTierLevels = new byte[count][];
        armyRanks = new byte[count][];
        armyTypes = new byte[count][];
        armyCounts = new int[count][];
        for (int i = 0; i < count; i++) {
            armyKeys2[i] = DataReader.readLong2(key);
            readTarget(key, i);
        }
        listPending = false;
        loaded = false;
    }

    /**
     * Reads one target, from its name on, into row i.
     */
    private static void readTarget(String key, int i) {
        armyNames[i] = DataReader.readUTF2(key);
        barRect[i] = DataReader.readShort2(key);
        cityFlags[i] = DataReader.readByte2(key);
        buttonRect[i] = DataReader.readShort2(key);
        cityRect[i] = DataReader.readShort2(key);
        entryMinPower[i] = DataReader.readInt2(key);
        entryMaxPower[i] = DataReader.readInt2(key);
        buttonLabels[i] = DataReader.readUTF2(key);
        int drops = DataReader.readByte2(key);
        entryPartIds[i] = new short[drops];
        entryPartBytes[i] = new byte[drops];
        byteTable[i] = new byte[drops];
        for (int d = 0; d < drops; d++) {
            entryPartIds[i][d] = DataReader.readShort2(key);
            entryPartBytes[i][d] = DataReader.readByte2(key);
            byteTable[i][d] = DataReader.readByte2(key);
        }
        int groups = DataReader.readByte2(key);
        armyNames2[i] = new String[groups];
        armyIcons[i] = new short[groups];
        armyTierLevels[i] = new byte[groups];
        armyRanks[i] = new byte[groups];
        armyTypes[i] = new byte[groups];
        armyCounts[i] = new int[groups];
        for (int g = 0; g < groups; g++) {
            armyNames2[i][g] = DataReader.readUTF2(key);
            armyIcons[i][g] = DataReader.readShort2(key);
            armyTierLevels[i][g] = DataReader.readByte2(key);
            armyRanks[i][g] = DataReader.readByte2(key);
            armyTypes[i][g] = DataReader.readByte2(key);
            armyCounts[i][g] = DataReader.readInt2(key);
        }
    }

    /**
     * One target anew: it replaces the entry with its id; a target not on the page makes the page
     * be asked for again.
     */
    public static void onPacket8562(String key) {
        byte tab = DataReader.readByte2(key);
        long id = DataReader.readLong2(key);
        int index = indexOfTarget(id);
        if (tab != phase2 || index < 0) {
            if (tab == phase2) {
                requestTargets(scrollOffset);
            }
            return;
        }
        readTarget(key, index);
    }

    /**
     * A target is gone: the page is asked for again.
     */
    public static void onPacket8570(String key) {
        if (indexOfTarget(DataReader.readLong2(key)) >= 0) {
            if (state == 2) {
                state = 0;
            }
            requestTargets(scrollOffset);
        }
    }

    public static void onPacket8572(String key) {
        int index = indexOfTarget(DataReader.readLong2(key));
        byte flag = DataReader.readByte2(key);
        if (index >= 0) {
            cityFlags[index] = flag;
        }
    }

    public static void onPacket8574(String key) {
        if (DataReader.readByte2(key) == phase2 && armyKeys2 != null) {
            if (state == 2) {
                state = 0;
            }
            requestTargets(scrollOffset);
        }
    }

    private static int indexOfTarget(long id) {
        for (int i = 0; armyKeys2 != null && i < armyKeys2.length; i++) {
            if (armyKeys2[i] == id) {
                return i;
            }
        }
        return -1;
    }
}
