/*
 * The world-city screen, GameStateMachine state 10 ("攻占城镇"), and the city pieces that other
 * screens borrow from it. All state is static and shared, as in the screens beside it.
 *
 * - State 10: processInput runs the input and tick draws the frame; drawScreen draws the main
 *   city panel, which GameScreen.dispatchMenuCommand also paints behind the sub-views. A caller
 *   opens it with setCityId and clearAll, then GameStateMachine.setState(10); the screen goes back
 *   to the state that was current when clearAll ran. currentState picks the view: the city's
 *   information with its three buttons, the fiefs inside the city (FiefScreen's list, kind 0/1),
 *   the city's garrison (FiefScreen's garrison panel in city mode) and the action flow of a
 *   garrison row (FiefScreen.update and draw). FiefScreen stores currentState in nextState when a
 *   garrison row starts an action, and reads focus to draw the garrison panel active.
 * - The city-information popup: requestCityInfo asks the server for a city, by id or by name.
 *   With request type 0 a successful reply opens state 10 on it; with type 1 it opens the popup
 *   over the calling screen (getDialogState, pollPlayerInput, drawDetail). ClanDiscipleManager
 *   opens the same popup on a row of its city list with setCityInfo and openDetail, and polls it
 *   with update. The popup has two pages, flipped with the left and right keys; setEditMode picks
 *   the page it starts on.
 * - The announcement editor of the country screens: showAnnouncement, pollAnnounce (0 leave, 1
 *   edit, 2 submit), resetAnnounce and draw; announceText holds the text being edited.
 * - The scout page of a lord's fief (ClanDiscipleManager): initScout, updateScout, drawPage.
 * - The fief list of a city (labelsA, fiefFlagsA, cityNames, fiefKeys, cityRegion...), which
 *   FiefScreen's list and CityInfoPanel's expel list draw.
 *
 * Requests (big-endian, DataReader):
 *   0x1300 city information: byte 0 (sub-type); byte flag (0: a city of the player's store, 1: any
 *          other city); long cityId (-1 when asked by name); UTF name ("" when asked by id)
 *   0x1302 fiefs of a city: long cityId; UTF cityName; byte page (from 1)
 *   0x1304 garrison of a city: long cityId; UTF cityName; byte page (from 1)
 *   0x1308 talent of a city: long cityId; UTF cityName
 *   0x1312 scout a fief: long fiefId
 *   0x1320 force out of a city (an army of its garrison, or a fief): long cityId; UTF cityName;
 *          long targetId
 * Replies (PacketPoller has read the sub-type byte of 0x8300 already):
 *   0x8300 byte result; result != 0: UTF message. result 0: byte flag; flag 0: the detail record
 *          of ItemStore.loadRecord (long id; byte kind; UTF name; short x; short y; byte state
 *          (0 normal, 1 truce, 2 newbie protection); byte talent level; short talent percent;
 *          int fiefs; int fief limit; short defence; short troops; UTF description; byte talent
 *          category (1 grain, 2 copper, 3 conscription; 0 none); UTF lord; int copper; int grain;
 *          int copper output; int grain output). flag 1: long id; UTF name; UTF lord; byte owner
 *          type; UTF lord's country; UTF note; int copper; int grain; int copper output; int
 *          grain output; short x; short y; int fiefs; int fief limit; byte kind; byte state; byte
 *          talent category; byte talent percent; short troops; short defence; boolean besieged;
 *          UTF besieger; byte war side; byte n, n x UTF attacking lord; byte m, m x UTF
 *          defending lord.
 *   0x8302 byte result; result != 0: UTF message. result 0: UTF city name; short x; short y;
 *          byte page; byte pages; byte count; count x {long fiefId; UTF fief name; short level;
 *          UTF lord}.
 *   0x8304 byte result; result != 0: UTF message. result 0: the garrison block that
 *          FiefScreen.readGarrisonReply reads (long cityId; byte 0; short; short; int; byte
 *          pages; byte page; byte count; count x {long; int; UTF; byte; byte; int; long; UTF}).
 *   0x8308 byte result; result != 0: UTF message. result 0: long cityId; byte talent level; short
 *          talent percent; int upgrade cost; int upgrade time (ms); int remaining time (ms).
 *   Every other 0x83xx of this screen, 0x8312 and 0x8320 among them: byte result; UTF message,
 *   shown when not empty. After a successful 0x8320 the open garrison is asked for again.
 */
package unnamed;

public final class BattleScreen {
    /**
     * Read once when the class loads, like the other screens; the button width grows with the
     * screen at 5 pixels per 240 of width on each side.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int margin = 5 * screenWidth / 240;
    private static int buttonWidth = 40 + 2 * margin;

    /** The views of state 10, kept in currentState. */
    private static final int VIEW_MAIN = 0;
    private static final int VIEW_FIEFS = 1;
    private static final int VIEW_GARRISON = 2;
    private static final int VIEW_ACTION = 3;

    private static final String MAIN_MENU = "cityview";
    private static final String[] MAIN_KEYS = {"cityview_fief", "cityview_garrison", "cityview_return"};
    private static final String DETAIL_MENU = "citydetail";
    private static final String DETAIL_RETURN = "citydetail_return";
    private static final String ANNOUNCE_MENU = "announce_menu";
    private static final String[] ANNOUNCE_KEYS = {"announce_input", "announce_sure", "announce_return"};
    private static final String SCOUT_MENU = "cityscout";
    private static final String[] SCOUT_KEYS = {"cityscout_go", "cityscout_return"};

    /** The colour of a city's name, so that it stands out from the labels below it. */
    private static final int NAME_COLOR = 16383799;

    /** The city shown by state 10. */
    static long cityId;
    static String cityName = "";
    /**
     * The id that the last city-information reply carried; a city asked for by name (-1L) learns
     * its id from it.
     */
    static long cityId2 = -1L;
    /** The view of state 10: VIEW_MAIN, VIEW_FIEFS, VIEW_GARRISON or VIEW_ACTION. */
    static int currentState;
    /**
     * The view to go back to when a garrison row's action flow ends. FiefScreen sets it to
     * currentState as the action starts; -1 while no action runs.
     */
    static int nextState = -1;
    /** In the garrison view: 1 while FiefScreen's garrison panel has the input, 2 on return. */
    static int focus;
    /**
     * The city page of CityInfoPanel (93 to 99) that runs for this screen's city, or 0: while it
     * holds a page's value, that page takes the city from this screen. Opening the screen resets
     * it.
     */
    static int inputPhase;
    /**
     * Nonzero while a city page runs over this screen (CountryScreen's role lookup sets 17);
     * opening the screen resets it.
     */
    static int pageState;
    /** The state that was current when the screen was opened, to go back to on leaving. */
    private static int returnState;

    /**
     * The fief list of a city (reply 0x8302): its city, where it stands, the page shown (from 1)
     * and the number of pages, and per fief its id, name, level and lord.
     */
    static String cityRegion;
    static int cityRegionX;
    static int cityRegionY;
    static int cityRegionW;
    static int cityRegionH;
    static long[] fiefKeys;
    static String[] labelsA;
    static int[] fiefFlagsA;
    static String[] cityNames;
    /**
     * Who asked for the fief list: 0 this screen (the reply opens its fief view), 1 FiefScreen's
     * list turning a page (the reply rebuilds it), any other value a screen that only reads the
     * list.
     */
    private static int cityMode;

    /** 0: a successful city-information reply opens state 10; 1: it opens the popup. */
    private static int requestType;
    /** Set while a caller waits on the city-information reply; the reply clears it. */
    private static byte pendingFlag;
    /** The result byte of the last city-information reply, 0 until it fails. */
    private static int lastResult;
    /** The popup: 0 closed or failed, 1 shown, 2 waiting for the city-information reply. */
    private static int dialogState;
    /** The page of the city information, 0 the city and 1 its forces. */
    private static int editMode;

    /** The city shown by the popup and by the main view of state 10, in setCityInfo's order. */
    private static String detailName = "";
    private static String detailLord = "";
    private static String detailCountry = "";
    private static String detailNote = "";
    private static long detailId = -1L;
    private static int detailCopper;
    private static int detailGrain;
    private static int detailCopperOutput;
    private static int detailGrainOutput;
    private static int detailX;
    private static int detailY;
    private static int detailFiefs;
    private static int detailFiefLimit;
    private static int detailKind = -1;
    private static int detailState;
    private static int detailBonusType;
    private static int detailBonusPercent;
    private static int detailTroops;
    private static int detailDefense;
    private static boolean detailBesieged;
    private static String detailBesieger = "";
    private static String[] detailAttackers;
    private static String[] detailDefenders;

    /** The announcement being edited; CountryScreen sends it once it is submitted. */
    static String announceText = "";

    /** The help text of the city pages' help popup (drawPopup); null while none is open. */
    static String popupText;

    /** The fief on the scout page and its lord, as ClanDiscipleManager's fief list holds them. */
    private static String scoutCity = "";
    private static int scoutX;
    private static int scoutY;
    private static String scoutLord = "";
    private static String scoutLordTitle = "";
    private static String scoutFief = "";
    private static String scoutLordCity = "";
    private static int scoutLordLevel;
    private static long scoutFiefId;
    private static int scoutFiefLevel;
    private static int scoutLordState;

    // ---- state 10

    /**
     * Sets the city that state 10 shows, from the player's city store.
     */
    public static void setCityId(long id) {
        cityId = id;
        cityName = ItemStore.getName(id);
        detailFromStore(id);
    }

    /**
     * Opens the screen on its main view for the city set by setCityId, and records the state to go
     * back to. The caller sets state 10 next.
     */
    public static void clearAll() {
        int state = GameStateMachine.getState();
        if (state != 10) {
            returnState = state;
        }
        currentState = VIEW_MAIN;
        nextState = -1;
        focus = 0;
        inputPhase = 0;
        pageState = 0;
        editMode = 0;
        layoutMain();
        GameScreen.skipFrame = true;
    }

    /**
     * The bottom row of the main view: fiefs on the left, garrison in the middle, return on the
     * right.
     */
    private static void layoutMain() {
        int buttonHeight = TipPanel.getFrameHeight(8);
        int y = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight;
        MenuManager.removeMenu(MAIN_MENU, true);
        CommandQueue.addPositionedCommand(MAIN_KEYS[0], 8, 2933, 2933, "", buttonWidth);
        CommandQueue.addPositionedCommand(MAIN_KEYS[1], 8, 2544, 2544, "", buttonWidth);
        CommandQueue.addPositionedCommand(MAIN_KEYS[2], 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup(MAIN_MENU) == 0) {
            MenuManager.addItemAt(MAIN_MENU, MAIN_KEYS[0], TipPanel.panelX + 5, y);
            MenuManager.addItemAt(MAIN_MENU, MAIN_KEYS[1], (screenWidth - buttonWidth) / 2, y);
            MenuManager.addItemAt(MAIN_MENU, MAIN_KEYS[2], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, y);
        }
        MenuManager.setSelected(MAIN_MENU, 0);
    }

    /**
     * State 10's input, once a frame. A dialog takes all input until it is answered, except in
     * the garrison action flow, whose confirm dialogs FiefScreen answers itself.
     */
    public static void processInput() {
        if (currentState == VIEW_ACTION) {
            if (FiefScreen.update() == 0) {
                currentState = nextState < 0 ? VIEW_GARRISON : nextState;
                nextState = -1;
                focus = 1;
                // An expedition ends on FiefScreen's own garrison tab (kind 0): the city's is
                // asked for again.
                if (ArmyPanel.garrisonKind == 0) {
                    ArmyPanel.garrisonKind = 1;
                    requestCityGarrisonList(cityId, cityName, 1);
                }
            }
            return;
        }
        if (TipPanel.tipVisible) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.tipVisible = false;
            }
            return;
        }
        if (currentState == VIEW_MAIN) {
            updateMain();
        } else if (currentState == VIEW_FIEFS) {
            if (FiefScreen.processInput() == 0) {
                backToMain();
            }
        } else if (currentState == VIEW_GARRISON) {
            updateGarrison();
        }
    }

    private static void updateMain() {
        // The left and right keys turn the page of the city's information.
        if (WindowRegistry.isKeyPressed(4) || WindowRegistry.isKeyPressed(8)) {
            editMode = editMode == 0 ? 1 : 0;
            WindowRegistry.clearInput();
            return;
        }
        if (WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            MenuManager.setSelected(MAIN_MENU, MenuManager.firstFreeSlot(MAIN_MENU) - 1);
            WindowRegistry.clearInput();
        }
        String selected = MenuManager.pollSelection(MAIN_MENU, 3);
        if (!selected.endsWith("2")) {
            return;
        }
        String item = selected.substring(0, selected.length() - 1);
        if (item.equals(MAIN_KEYS[0])) {
            setCityMode(0);
            requestCityFiefList(cityId, cityName, 1);
            TipPanel.showInfoDialog(LocaleStrings.localize(189, "di_\u8054\u7f51\u5c01\u5730\u5217\u8868", null));
        } else if (item.equals(MAIN_KEYS[1])) {
            // FiefScreen's garrison panel and its actions work on a city while the kind is 1.
            ArmyPanel.garrisonKind = 1;
            requestCityGarrisonList(cityId, cityName, 1);
            TipPanel.showInfoDialog(LocaleStrings.localize(102, "di_\u8054\u7f51\u5237\u65b0\u4e2d", null));
        } else if (item.equals(MAIN_KEYS[2])) {
            leave();
        }
    }

    /**
     * The garrison view: FiefScreen's panel has the input while focus is 1. Moving down past it
     * puts the focus on the return button; a row or button that starts an action (FiefScreen sets
     * nextState) hands the frames to the action flow.
     */
    private static void updateGarrison() {
        int buttonHeight = TipPanel.getFrameHeight(8);
        int returnX = TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth;
        int returnY = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight;
        if (WindowRegistry.fillRect(1, returnX, returnY, buttonWidth, buttonHeight) || WindowRegistry.isKeyPressed(262144)) {
            WindowRegistry.clearInput();
            backToMain();
            return;
        }
        if (focus == 2) {
            if (WindowRegistry.isKeyPressed(1)) {
                focus = 1;
            } else if (WindowRegistry.isKeyPressed(65536)) {
                WindowRegistry.clearInput();
                backToMain();
                return;
            }
            WindowRegistry.clearInput();
            return;
        }
        int result = FiefScreen.handleGarrisonInput();
        if (nextState != -1) {
            currentState = VIEW_ACTION;
        } else if (result == 3) {
            focus = 2;
        } else if (result == 1) {
            focus = 1;
        }
    }

    private static void backToMain() {
        currentState = VIEW_MAIN;
        nextState = -1;
        focus = 0;
        GameScreen.skipFrame = true;
    }

    /**
     * Leaves state 10 for the state it was opened from; with none recorded, for the default
     * state.
     */
    private static void leave() {
        MenuManager.removeMenu(MAIN_MENU, true);
        backToMain();
        if (returnState > 0) {
            GameStateMachine.setState(returnState);
        } else {
            GameStateMachine.goToDefaultState();
        }
    }

    /**
     * State 10's frame: the main panel is painted behind the sub-views (through
     * GameScreen.dispatchMenuCommand, as the other screens do), then the view, then any dialog.
     */
    public static void tick() {
        GameScreen.releaseBackup();
        if (currentState != VIEW_MAIN) {
            GameScreen.dispatchMenuCommand();
        }
        if (GameScreen.skipFrame) {
            if (currentState == VIEW_MAIN) {
                GameScreen.skipFrame = false;
            }
            GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        if (currentState == VIEW_MAIN) {
            drawScreen();
        } else if (currentState == VIEW_FIEFS) {
            FiefScreen.draw2();
        } else if (currentState == VIEW_GARRISON) {
            GameScreen.showMessageId((short) 2783);
            FiefScreen.drawGarrisonPanel();
            int buttonHeight = TipPanel.getFrameHeight(8);
            TipPanel.drawIconPanel(TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, 8, buttonWidth, 2547, focus == 2);
        } else if (currentState == VIEW_ACTION) {
            FiefScreen.draw();
            return;
        }
        if (TipPanel.isTipShowing()) {
            TipPanel.drawTip();
        }
    }

    /**
     * The main panel of state 10: the city's information and the bottom buttons.
     */
    public static void drawScreen() {
        GameScreen.showMessageId((short) 2783);
        int buttonHeight = TipPanel.getFrameHeight(8);
        int x = TipPanel.panelX + 5;
        int y = TipPanel.contentY + 5;
        drawCityInfo(x, y, TipPanel.panelWidth - 10, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - 5 - y);
        MenuManager.renderMenu(MAIN_MENU, true, false);
    }

    // ---- the city's information, shared by state 10 and the popup

    /**
     * Copies a city of the player's store into the shown city, in the meaning the detail record
     * of 0x8300 gives ItemStore's columns. A city whose details have not come yet shows its name,
     * kind and position only.
     */
    private static void detailFromStore(long id) {
        boolean detailed = ItemStore.getStatus(id) == 0;
        int[] resources = detailed ? ItemStore.getRangePair(id) : new int[2];
        int[] outputs = detailed ? ItemStore.getRangePair2(id) : new int[2];
        setCityInfo(ItemStore.getName(id), detailed ? ItemStore.getExtra(id) : "", 0, "", "", id,
                resources[0], resources[1], outputs[0], outputs[1],
                ItemStore.getLevel(id), ItemStore.getSize(id),
                ItemStore.getCount(id), ItemStore.getMaxCount(id), ItemStore.getKind(id),
                ItemStore.getGroup(id), ItemStore.getCategory(id), ItemStore.getTag(id),
                ItemStore.getPrice(id), ItemStore.getCost(id), false, "", -1, null, null);
    }

    /**
     * Sets the city the popup shows. The owner type and the war side are carried by the callers'
     * rows but not shown.
     */
    public static void setCityInfo(String name, String lord, int ownerType, String country, String note, long id,
            int copper, int grain, int copperOutput, int grainOutput, int x, int y, int fiefs, int fiefLimit,
            int kind, int state, int bonusType, int bonusPercent, int troops, int defense,
            boolean besieged, String besieger, int warSide, String[] attackers, String[] defenders) {
        detailName = name;
        detailLord = lord;
        detailCountry = country;
        detailNote = note;
        detailId = id;
        detailCopper = copper;
        detailGrain = grain;
        detailCopperOutput = copperOutput;
        detailGrainOutput = grainOutput;
        detailX = x;
        detailY = y;
        detailFiefs = fiefs;
        detailFiefLimit = fiefLimit;
        detailKind = kind;
        detailState = state;
        detailBonusType = bonusType;
        detailBonusPercent = bonusPercent;
        detailTroops = troops;
        detailDefense = defense;
        detailBesieged = besieged;
        detailBesieger = besieger;
        detailAttackers = attackers;
        detailDefenders = defenders;
    }

    /**
     * Draws the shown city's information, page editMode, inside a framed box, with the page number
     * at its bottom right.
     */
    private static void drawCityInfo(int x, int y, int width, int height) {
        TipPanel.drawWindow(5, x, y, width, height);
        int lineHeight = UiDraw.getFontHeight() + 3;
        int textX = x + 5;
        int textY = y + 5;
        if (editMode == 0) {
            UiDraw.drawText(detailName, textX, textY, 0, NAME_COLOR);
            // The kind's first character and the position follow the name, as in the city lists.
            String kindName = detailKind >= 0 && detailKind <= 4 ? ItemStore.getCityName(detailKind).substring(0, 1) + " " : "";
            UiDraw.drawText("(" + kindName + detailX + "," + detailY + ")" + detailNote, textX + UiDraw.stringWidth(detailName), textY, 0, 13421772);
            textY += lineHeight;
            UiDraw.drawText(LocaleStrings.localize(192, "di_\u57ce\u4e3b", null) + ":" + detailLord
                    + (detailCountry.equals("") ? "" : "(" + detailCountry + ")"), textX, textY, 0, 6280918);
            textY += lineHeight;
            UiDraw.drawText(LocaleStrings.localize(1978, "di_\u6807\u9898\u72b6\u6001", null) + ":" + stateText(detailState), textX, textY, 0, 15204202);
            textY += lineHeight;
            String talent = detailBonusType >= 1 && detailBonusType <= 3
                    ? ItemStore.getCategoryName(detailBonusType) + "+" + detailBonusPercent + "%"
                    : LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
            UiDraw.drawText(LocaleStrings.localize(193, "di_\u5929\u8d4b", null) + ":" + talent, textX, textY, 0, 3381657);
            textY += lineHeight;
            UiDraw.drawText(LocaleStrings.localize(388, "di_\u5c01\u5730\u6570", null) + detailFiefs + "/" + detailFiefLimit, textX, textY, 0, 3381657);
            textY += lineHeight;
            if (detailBesieged) {
                UiDraw.drawText(LocaleStrings.localize(11, "di_\u72b6\u6001\u6218\u6597", null) + ":" + detailBesieger, textX, textY, 0, 16711680);
            }
        } else {
            UiDraw.drawText(LocaleStrings.localize(1981, "di_\u6807\u9898\u5175\u529b", null) + ":" + detailTroops, textX, textY, 0, 3381657);
            textY += lineHeight;
            UiDraw.drawText(LocaleStrings.localize(127, "di_\u57ce\u5899\u5269\u4f59", null) + ":" + detailDefense, textX, textY, 0, 3381657);
            textY += lineHeight;
            UiDraw.drawText(LocaleStrings.localize(1919, "di_\u6807\u9898\u94dc\u94b1", null) + ":" + detailCopper + "  "
                    + LocaleStrings.localize(744, "di_\u94dc\u94b1\u4ea7\u91cf", null) + ":" + detailCopperOutput, textX, textY, 0, 6280918);
            textY += lineHeight;
            UiDraw.drawText(LocaleStrings.localize(1918, "di_\u6807\u9898\u7cae\u98df", null) + ":" + detailGrain + "  "
                    + LocaleStrings.localize(743, "di_\u7cae\u98df\u4ea7\u91cf", null) + ":" + detailGrainOutput, textX, textY, 0, 6280918);
            textY += lineHeight;
            UiDraw.drawText(LocaleStrings.localize(43, "di_\u6765\u72af\u541b\u4e3b", null) + ":" + joinNames(detailAttackers), textX, textY, 0, 15204202);
            textY += lineHeight;
            UiDraw.drawText(LocaleStrings.localize(2196, "di_\u9a7b\u5b88", null) + ":" + joinNames(detailDefenders), textX, textY, 0, 15204202);
        }
        String pageText = (editMode + 1) + "/2";
        UiDraw.drawText(pageText, x + width - 5 - UiDraw.stringWidth(pageText), y + height - 3 - UiDraw.getFontHeight(), 0, 13421772);
    }

    /** 0 normal, 1 truce, 2 newbie protection, in the words FiefScreen's fief rows use. */
    private static String stateText(int state) {
        if (state == 1) {
            return LocaleStrings.localize(244, "di_\u514d\u6218", null);
        }
        if (state == 2) {
            return LocaleStrings.localize(245, "di_\u65b0\u624b\u4fdd\u62a4", null);
        }
        return LocaleStrings.localize(243, "di_\u6b63\u5e38", null);
    }

    private static String joinNames(String[] names) {
        if (names == null || names.length == 0) {
            return LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
        }
        StringBuffer text = new StringBuffer(names[0]);
        for (int i = 1; i < names.length; i++) {
            text.append(",").append(names[i]);
        }
        return text.toString();
    }

    // ---- city-information requests and the popup

    /**
     * Asks for a city's information (0x1300), by id or, with id -1 and a name, by name. flag 0 asks
     * for the detail record of a city the player's store holds, 1 for any other city.
     */
    public static void requestCityInfo(int flag, long id, String name) {
        String key = "reqCityInfo";
        DataReader.createOutput(key);
        DataReader.writeByte(key, (byte) 0);
        DataReader.writeByte(key, (byte) flag);
        DataReader.writeLong(key, id);
        DataReader.writeUTF(key, name == null ? "" : name);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1300, payload);
        lastResult = 0;
        dialogState = 2;
    }

    /**
     * What a successful city-information reply opens: 0 state 10, 1 the popup over the caller.
     */
    public static void setRequestType(int type) {
        requestType = type;
    }

    public static void setPendingFlag(byte flag) {
        pendingFlag = flag;
    }

    /** The page the popup starts on: 0 the city, 1 its forces. */
    public static void setEditMode(int mode) {
        editMode = mode;
    }

    public static int getLastResult() {
        return lastResult;
    }

    public static int getDialogState() {
        return dialogState;
    }

    /**
     * The popup's input for a caller that waits on the city-information reply: -1 while the reply
     * is awaited or the popup is open, 0 once it is closed (or the request failed).
     */
    public static int pollPlayerInput() {
        if (pendingFlag != 0 || dialogState == 2) {
            return -1;
        }
        if (dialogState == 1) {
            return update();
        }
        return 0;
    }

    /**
     * Reply 0x8300 with sub-type 0: the city's information. Layout in the class comment.
     */
    public static void onPacket8300(String key) {
        pendingFlag = 0;
        byte result = DataReader.readByte2(key);
        lastResult = result;
        if (result != 0) {
            dialogState = 0;
            TipPanel.showSureDialog(DataReader.readUTF2(key));
            return;
        }
        TipPanel.setTipVisible(false);
        long id;
        if (DataReader.readByte2(key) == 0) {
            id = ItemStore.loadRecord(key);
            detailFromStore(id);
        } else {
            id = DataReader.readLong2(key);
            String name = DataReader.readUTF2(key);
            String lord = DataReader.readUTF2(key);
            byte ownerType = DataReader.readByte2(key);
            String country = DataReader.readUTF2(key);
            String note = DataReader.readUTF2(key);
            int copper = DataReader.readInt2(key);
            int grain = DataReader.readInt2(key);
            int copperOutput = DataReader.readInt2(key);
            int grainOutput = DataReader.readInt2(key);
            short x = DataReader.readShort2(key);
            short y = DataReader.readShort2(key);
            int fiefs = DataReader.readInt2(key);
            int fiefLimit = DataReader.readInt2(key);
            byte kind = DataReader.readByte2(key);
            byte state = DataReader.readByte2(key);
            byte bonusType = DataReader.readByte2(key);
            byte bonusPercent = DataReader.readByte2(key);
            short troops = DataReader.readShort2(key);
            short defense = DataReader.readShort2(key);
            boolean besieged = DataReader.readBoolean2(key);
            String besieger = DataReader.readUTF2(key);
            byte warSide = DataReader.readByte2(key);
            String[] attackers = new String[DataReader.readByte2(key)];
            for (int i = 0; i < attackers.length; i++) {
                attackers[i] = DataReader.readUTF2(key);
            }
            String[] defenders = new String[DataReader.readByte2(key)];
            for (int i = 0; i < defenders.length; i++) {
                defenders[i] = DataReader.readUTF2(key);
            }
            setCityInfo(name, lord, ownerType, country, note, id, copper, grain, copperOutput, grainOutput, x, y,
                    fiefs, fiefLimit, kind, state, bonusType, bonusPercent, troops, defense, besieged, besieger,
                    warSide, attackers, defenders);
        }
        cityId2 = id;
        if (requestType == 0) {
            dialogState = 0;
            cityId = id;
            cityName = detailName;
            clearAll();
            GameStateMachine.setState(10);
        } else {
            openDetail();
        }
    }

    /**
     * Opens the popup on the city set by setCityInfo, with its return button at the bottom right.
     */
    public static void openDetail() {
        int buttonHeight = TipPanel.getFrameHeight(8);
        MenuManager.removeMenu(DETAIL_MENU, true);
        CommandQueue.addPositionedCommand(DETAIL_RETURN, 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup(DETAIL_MENU) == 0) {
            MenuManager.addItemAt(DETAIL_MENU, DETAIL_RETURN, TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight);
        }
        dialogState = 1;
        GameScreen.skipFrame = true;
    }

    /**
     * The popup's input: the left and right keys turn its page; the return button, or the right
     * soft key, closes it. Returns 0 once closed and -1 while it stays open.
     */
    public static int update() {
        if (dialogState != 1) {
            return 0;
        }
        if (WindowRegistry.isKeyPressed(4) || WindowRegistry.isKeyPressed(8)) {
            editMode = editMode == 0 ? 1 : 0;
            WindowRegistry.clearInput();
            return -1;
        }
        boolean close = WindowRegistry.isKeyPressed(262144);
        if (close) {
            WindowRegistry.clearInput();
        } else {
            close = MenuManager.pollSelection(DETAIL_MENU, 3).endsWith("2");
        }
        if (close) {
            MenuManager.removeMenu(DETAIL_MENU, true);
            dialogState = 0;
            GameScreen.skipFrame = true;
            return 0;
        }
        return -1;
    }

    /**
     * Draws the popup while it is open.
     */
    public static void drawDetail() {
        if (dialogState != 1) {
            return;
        }
        GameScreen.showMessageId((short) 2783);
        int buttonHeight = TipPanel.getFrameHeight(8);
        int x = TipPanel.panelX + 5;
        int y = TipPanel.contentY + 5;
        drawCityInfo(x, y, TipPanel.panelWidth - 10, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - 5 - y);
        MenuManager.renderMenu(DETAIL_MENU, true, false);
    }

    // ---- the fiefs and the garrison of a city

    /** Who the next fief-list reply is for; see cityMode. */
    public static void setCityMode(int mode) {
        cityMode = mode;
    }

    /**
     * Asks for a page (from 1) of the fiefs inside a city (0x1302).
     */
    public static void requestCityFiefList(long id, String name, int page) {
        String key = "reqCityFiefList";
        DataReader.createOutput(key);
        DataReader.writeLong(key, id);
        DataReader.writeUTF(key, name == null ? "" : name);
        DataReader.writeByte(key, (byte) page);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1302, payload);
    }

    /**
     * Reply 0x8302: a page of the fiefs inside a city. For this screen it opens the fief view on
     * FiefScreen's list, for FiefScreen's list turning a page it rebuilds the list.
     */
    public static void onPacket8302(String key) {
        TipPanel.setTipVisible(false);
        if (DataReader.readByte2(key) != 0) {
            TipPanel.showSureDialog(DataReader.readUTF2(key));
            return;
        }
        cityRegion = DataReader.readUTF2(key);
        cityRegionX = DataReader.readShort2(key);
        cityRegionY = DataReader.readShort2(key);
        cityRegionW = DataReader.readByte2(key);
        cityRegionH = DataReader.readByte2(key);
        int count = DataReader.readByte2(key);
        fiefKeys = new long[count];
        labelsA = new String[count];
        fiefFlagsA = new int[count];
        cityNames = new String[count];
        for (int i = 0; i < count; i++) {
            fiefKeys[i] = DataReader.readLong2(key);
            labelsA[i] = DataReader.readUTF2(key);
            fiefFlagsA[i] = DataReader.readShort2(key);
            cityNames[i] = DataReader.readUTF2(key);
        }
        if (cityMode == 0) {
            FiefScreen.setupList(0, 1);
            currentState = VIEW_FIEFS;
        } else if (cityMode == 1) {
            FiefScreen.setupList(0, 1);
        }
    }

    /**
     * Asks for a page (from 1) of the armies garrisoned in a city (0x1304).
     */
    public static void requestCityGarrisonList(long id, String name, int page) {
        String key = "reqCityGarrisonList";
        DataReader.createOutput(key);
        DataReader.writeLong(key, id);
        DataReader.writeUTF(key, name == null ? "" : name);
        DataReader.writeByte(key, (byte) page);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1304, payload);
    }

    /**
     * Reply 0x8304: the city's garrison, read into FiefScreen's garrison panel. From the main view
     * it opens the garrison view; in the garrison view it lays the panel out again.
     */
    public static void onPacket8304(String key) {
        TipPanel.setTipVisible(false);
        if (DataReader.readByte2(key) != 0) {
            TipPanel.showSureDialog(DataReader.readUTF2(key));
            return;
        }
        if (currentState == VIEW_MAIN || currentState == VIEW_GARRISON) {
            FiefScreen.initGarrisonLayout(1);
            currentState = VIEW_GARRISON;
            nextState = -1;
            focus = 1;
        }
        FiefScreen.readGarrisonReply(key);
    }

    /**
     * Forces an army of the city's garrison, or a fief, out of the city (0x1320).
     */
    public static void requestCityForceExpel(long id, String name, long targetId) {
        String key = "cityForceExpel";
        DataReader.createOutput(key);
        DataReader.writeLong(key, id);
        DataReader.writeUTF(key, name == null ? "" : name);
        DataReader.writeLong(key, targetId);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1320, payload);
    }

    /**
     * Reply 0x8320: after a success the garrison shown is asked for again; otherwise the message
     * is shown.
     */
    public static void onPacket8320(String key) {
        byte result = DataReader.readByte2(key);
        String text = DataReader.readUTF2(key);
        if (result == 0 && GameStateMachine.getState() == 10 && currentState == VIEW_GARRISON) {
            requestCityGarrisonList(cityId, cityName, 1);
            TipPanel.showInfoDialog(LocaleStrings.localize(102, "di_\u8054\u7f51\u5237\u65b0\u4e2d", null));
            return;
        }
        showText(text);
    }

    /**
     * Asks for the talent of a city (0x1308); CityInfoPanel's talent page draws it from ItemStore
     * once the reply has stored it.
     */
    public static void requestCityTraitInfo(long id, String name) {
        String key = "reqCityTraitInfo";
        DataReader.createOutput(key);
        DataReader.writeLong(key, id);
        DataReader.writeUTF(key, name == null ? "" : name);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1308, payload);
    }

    /**
     * Reply 0x8308: the city's talent level and percent, the cost and time of its upgrade and the
     * time left on an upgrade under way, into ItemStore.
     */
    public static void onPacket8308(String key) {
        if (DataReader.readByte2(key) != 0) {
            TipPanel.showSureDialog(DataReader.readUTF2(key));
            return;
        }
        long id = DataReader.readLong2(key);
        ItemStore.setRank(id, DataReader.readByte2(key));
        ItemStore.setTag(id, DataReader.readShort2(key));
        ItemStore.setDuration(id, DataReader.readInt2(key));
        ItemStore.setSpeed(id, DataReader.readInt2(key));
        ItemStore.restartTimer(id, DataReader.readInt2(key));
    }

    // ---- the announcement editor

    /**
     * Opens the editor on a text: the text box, which opens the input window, then submit and
     * return below it.
     */
    public static void showAnnouncement(String text) {
        announceText = text == null ? "" : text;
        WindowRegistry.removeWindow("announce");
        int buttonHeight = TipPanel.getFrameHeight(8);
        int y = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight;
        int fieldWidth = TipPanel.panelWidth - 20;
        MenuManager.removeMenu(ANNOUNCE_MENU, true);
        CommandQueue.addPositionedCommand(ANNOUNCE_KEYS[0], 11, -1, -1, announceText, fieldWidth);
        CommandQueue.addPositionedCommand(ANNOUNCE_KEYS[1], 8, 2570, 2570, "", buttonWidth);
        CommandQueue.addPositionedCommand(ANNOUNCE_KEYS[2], 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup(ANNOUNCE_MENU) == 0) {
            MenuManager.addItemAt(ANNOUNCE_MENU, ANNOUNCE_KEYS[0], TipPanel.panelX + 10, y - 10 - TipPanel.getFrameHeight(11));
            MenuManager.addItemAt(ANNOUNCE_MENU, ANNOUNCE_KEYS[1], TipPanel.panelX + 5, y);
            MenuManager.addItemAt(ANNOUNCE_MENU, ANNOUNCE_KEYS[2], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, y);
        }
        MenuManager.setSelected(ANNOUNCE_MENU, 0);
    }

    /**
     * The editor's input. Text typed in the "announce" window replaces announceText. Returns 1
     * when the text box is chosen (the caller opens the window), 2 on submit, 0 on return (the
     * editor closes) and -1 otherwise.
     */
    public static int pollAnnounce() {
        String typed = WindowRegistry.getWindowText("announce");
        if (!typed.equals("") && !typed.equals(announceText)) {
            announceText = typed;
            CommandQueue.setLabel(ANNOUNCE_KEYS[0], typed);
            WindowRegistry.removeWindow("announce");
        }
        if (WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            MenuManager.setSelected(ANNOUNCE_MENU, 2);
            WindowRegistry.clearInput();
        }
        String selected = MenuManager.pollSelection(ANNOUNCE_MENU, 3);
        if (!selected.endsWith("2")) {
            return -1;
        }
        int item = MenuManager.getSelected(ANNOUNCE_MENU);
        if (item == 0) {
            GameScreen.skipFrame = true;
            return 1;
        }
        if (item == 1) {
            return 2;
        }
        MenuManager.removeMenu(ANNOUNCE_MENU, true);
        WindowRegistry.removeWindow("announce");
        return 0;
    }

    /**
     * Puts the editor's selection on an item again (0 the text box) and drops any input window.
     */
    public static void resetAnnounce(int item) {
        MenuManager.setSelected(ANNOUNCE_MENU, item);
        WindowRegistry.removeWindow("announce");
    }

    /**
     * Draws the editor under a title: the title text when given, otherwise the title image
     * titleId.
     */
    public static void draw(int titleId, String title) {
        if (title != null) {
            GameScreen.showMessage(title);
        } else {
            GameScreen.showMessageId((short) titleId);
        }
        int buttonHeight = TipPanel.getFrameHeight(8);
        int x = TipPanel.panelX + 5;
        int y = TipPanel.contentY + 5;
        int width = TipPanel.panelWidth - 10;
        int height = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - 20 - TipPanel.getFrameHeight(11) - y;
        TipPanel.drawWindow(5, x, y, width, height);
        UiDraw.setColor(8321219);
        UiDraw.getWrappedTextBottom(announceText, x + 5, y + 5, x + 5, y + 5, width - 10, height - 10);
        MenuManager.renderMenu(ANNOUNCE_MENU, true, false);
    }

    // ---- the help popup of the city pages

    /**
     * Draws the help popup of CityInfoPanel's city pages over them: popupText in a framed box with
     * a return button.
     */
    public static void drawPopup() {
        if (popupText == null) {
            return;
        }
        int buttonHeight = TipPanel.getFrameHeight(8);
        int x = TipPanel.panelX + 10;
        int y = TipPanel.contentY + 10;
        int width = TipPanel.panelWidth - 20;
        int height = TipPanel.footerY - 20;
        TipPanel.drawWindow(4, x, y, width, height);
        UiDraw.setColor(8321219);
        UiDraw.getWrappedTextBottom(popupText, x + 5, y + 5, x + 5, y + 5, width - 10, height - buttonHeight - 15);
        TipPanel.drawIconPanel(x + width - 5 - buttonWidth, y + height - 5 - buttonHeight, 8, buttonWidth, 2547, true);
    }

    // ---- the scout page of a lord's fief

    /**
     * Opens the scout page on a fief of ClanDiscipleManager's list of a lord's fiefs: the city it
     * stands in and where, its lord, the lord's title, the fief, the lord's city and level, the
     * fief's id and level and the lord's state (0 normal, 1 truce, 2 newbie protection). The row's
     * state and whether the lord is an NPC are not shown.
     */
    public static void initScout(String city, int rowState, int x, int y, String lord, String lordTitle,
            String fief, String lordCity, int lordLevel, int npc, long fiefId, int fiefLevel, int lordState) {
        scoutCity = city;
        scoutX = x;
        scoutY = y;
        scoutLord = lord;
        scoutLordTitle = lordTitle;
        scoutFief = fief;
        scoutLordCity = lordCity;
        scoutLordLevel = lordLevel;
        scoutFiefId = fiefId;
        scoutFiefLevel = fiefLevel;
        scoutLordState = lordState;
        int buttonHeight = TipPanel.getFrameHeight(8);
        int buttonY = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight;
        MenuManager.removeMenu(SCOUT_MENU, true);
        CommandQueue.addPositionedCommand(SCOUT_KEYS[0], 8, -1, -1, LocaleStrings.localize(2215, "di_\u4fa6\u67e5", null), buttonWidth);
        CommandQueue.addPositionedCommand(SCOUT_KEYS[1], 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup(SCOUT_MENU) == 0) {
            MenuManager.addItemAt(SCOUT_MENU, SCOUT_KEYS[0], TipPanel.panelX + 5, buttonY);
            MenuManager.addItemAt(SCOUT_MENU, SCOUT_KEYS[1], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
        }
        MenuManager.setSelected(SCOUT_MENU, 0);
        GameScreen.skipFrame = true;
    }

    /**
     * The scout page's input: scout sends 0x1312 for the fief and waits for the reply; return
     * closes the page (0). -1 while the page stays.
     */
    public static int updateScout() {
        if (TipPanel.tipVisible) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.tipVisible = false;
            }
            return -1;
        }
        if (WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            MenuManager.setSelected(SCOUT_MENU, 1);
            WindowRegistry.clearInput();
        }
        String selected = MenuManager.pollSelection(SCOUT_MENU, 3);
        if (!selected.endsWith("2")) {
            return -1;
        }
        if (MenuManager.getSelected(SCOUT_MENU) == 0) {
            String key = "reqScoutFief";
            DataReader.createOutput(key);
            DataReader.writeLong(key, scoutFiefId);
            byte[] payload = DataReader.toByteArray(key);
            DataReader.closeOutput(key);
            PacketBatch.addPayload((short) 0x1312, payload);
            TipPanel.showInfoDialog(LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null));
            return -1;
        }
        MenuManager.removeMenu(SCOUT_MENU, true);
        return 0;
    }

    /**
     * Draws the scout page and, over it, any dialog.
     */
    public static void drawPage() {
        GameScreen.showMessageId((short) 2783);
        int buttonHeight = TipPanel.getFrameHeight(8);
        int x = TipPanel.panelX + 5;
        int y = TipPanel.contentY + 5;
        int width = TipPanel.panelWidth - 10;
        TipPanel.drawWindow(5, x, y, width, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - 5 - y);
        int lineHeight = UiDraw.getFontHeight() + 3;
        int textX = x + 5;
        int textY = y + 5;
        UiDraw.drawText(LocaleStrings.localize(1984, "di_\u6807\u9898\u5c01\u5730", null) + ":" + scoutFief + "("
                + LocaleStrings.localize(223, "di_\u7b49\u7ea7", null) + scoutFiefLevel + ")", textX, textY, 0, NAME_COLOR);
        textY += lineHeight;
        UiDraw.drawText(LocaleStrings.localize(2171, "di_\u6240\u5728\u57ce", null) + ":" + scoutCity + "(" + scoutX + "," + scoutY + ")", textX, textY, 0, 3381657);
        textY += lineHeight;
        UiDraw.drawText(LocaleStrings.localize(1969, "di_\u6807\u9898\u541b\u4e3b", null) + ":" + scoutLord + "(" + scoutLordTitle + ")", textX, textY, 0, 6280918);
        textY += lineHeight;
        UiDraw.drawText(LocaleStrings.localize(223, "di_\u7b49\u7ea7", null) + ":" + scoutLordLevel + "  "
                + LocaleStrings.localize(148, "di_\u57ce\u6c60", null) + ":" + scoutLordCity, textX, textY, 0, 6280918);
        textY += lineHeight;
        UiDraw.drawText(LocaleStrings.localize(1978, "di_\u6807\u9898\u72b6\u6001", null) + ":" + stateText(scoutLordState), textX, textY, 0, 15204202);
        MenuManager.renderMenu(SCOUT_MENU, true, false);
        if (TipPanel.isTipShowing()) {
            TipPanel.drawTip();
        }
    }

    // ---- replies that carry a result and a message

    /**
     * Hides the waiting dialog, and shows the reply's message when there is one.
     */
    private static void showText(String text) {
        TipPanel.setTipVisible(false);
        if (!text.equals("")) {
            TipPanel.showSureDialog(text);
        }
    }

    private static void showResult(String key) {
        DataReader.readByte2(key);
        showText(DataReader.readUTF2(key));
    }

    /** Reply to the scout request 0x1312: where the report goes, or why there is none. */
    public static void onPacket8312(String key) {
        showResult(key);
    }

    public static void onPacket8305(String key) {
        showResult(key);
    }

    public static void onPacket8306(String key) {
        showResult(key);
    }

    public static void onPacket830B(String key) {
        showResult(key);
    }

    public static void onPacket830D(String key) {
        showResult(key);
    }

    public static void onPacket8314(String key) {
        showResult(key);
    }

    public static void onPacket8316(String key) {
        showResult(key);
    }

    public static void onPacket8318(String key) {
        showResult(key);
    }

    public static void onPacket831B(String key) {
        showResult(key);
    }

    public static void onPacket8322(String key) {
        showResult(key);
    }

    public static void onPacket8324(String key) {
        showResult(key);
    }

    public static void onPacket8326(String key) {
        showResult(key);
    }

    public static void onPacket832B(String key) {
        showResult(key);
    }

    public static void onPacket832D(String key) {
        showResult(key);
    }

    public static void onPacket8330(String key) {
        showResult(key);
    }

    public static void onPacket8332(String key) {
        showResult(key);
    }

    public static void onPacket8334(String key) {
        showResult(key);
    }

    public static void onPacket8340(String key) {
        showResult(key);
    }

    public static void onPacket8342(String key) {
        showResult(key);
    }

    public static void onPacket8344(String key) {
        showResult(key);
    }

    public static void onPacket8346(String key) {
        showResult(key);
    }
}
