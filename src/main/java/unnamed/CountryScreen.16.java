/*
 * Runs the country screens as a state machine that is stepped once per frame. runCountryScreen
 * returns -1 while a screen stays open and 0 when the caller should close the country UI. The
 * static screenState picks between the country list, the registration form, the change dialog and
 * the preparation menu. Each sub-screen keeps its own step or mode byte, plus a cursor byte that
 * says whether input goes to a list or to a row of buttons. Menus, lists, tabs and scroll areas
 * are created and removed by string group name in MenuManager, ListManager, TabStrip and
 * ImageCache, so the same names must be used for both. Requests are written into named DataReader
 * buffers and queued through PacketBatch with a numeric payload type.
 */
package unnamed;

/**
 * Country screens: the country list, registering a new country and the
 * country-creation preparation menu.
 */
public final class CountryScreen {

    /* ===== sizes and layout ===== */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    /**
     * Starts as the tip panel width minus a 10 px margin and is recomputed each time the
     * registration form is built.
     */
    private static int panelWidth = TipPanel.panelWidth - 10;
    /**
     * Both are written while a form is laid out. bodyHeight is reused by the tool list in the
     * preparation screen, so its value depends on which layout ran last.
     */
    private static int panelHeight, bodyHeight;
    /**
     * Height of a button row from frame style 8. It is also the lower bound for the registration
     * row pitch.
     */
    private static int rowHeight = TipPanel.getFrameHeight(8);
    /**
     * Normal and wide button widths. Every button row and the centred apply box here take their
     * positions from these.
     */
    private static int buttonWidth = 40 + 2 * cellWidth;
    private static int wideButtonWidth = 60 + 2 * cellWidth;
    /**
     * Font height, used as the first candidate for the registration row pitch and for sizing the
     * registration scroll content.
     */
    private static int lineHeight = UiDraw.getFontHeight();
    static int mode;
    static byte mode3;

    /**
     * Bounds of the tool list area in the tool sub-mode as x, y, width and height. They are filled
     * only when that mode opens.
     */
    private static short[] panelBounds2;

    /* ===== state flags ===== */
    private static byte flagBits = 0;

    /* ===== country screen state ===== */
    private static byte screenState;
    /**
     * Values of screenState. Any other value makes runCountryScreen do nothing but return -1.
     */
    private static final int SCREEN = 0, REGIST = 2, CHANGECOUNTRY = 4, PREPARE = 6;
    // country list
    private static byte countrySelectState;
    /**
     * countrySelectState: SEL_LIST routes keys to the country list, SEL_BTNS to the button row
     * under it.
     */
    private static final int SEL_LIST = 0, SEL_BTNS = 1;
    /**
     * Set once the first page of tab 0 or tab 1 has been requested, so switching back to that tab
     * does not send the request again. This class never clears them.
     */
    private static boolean changeCountryActive, builderListed;
    /**
     * One-based page number and page count. Paging back needs countryPage > 1 and paging forward
     * needs countryPage < countryPageCount. Both are zeroed when the list screen is left.
     */
    private static short countryPage, countryPageCount;
    /**
     * Index of the selected tab. 0 lists countries (request type 0) and 1 lists builders (request
     * type 2).
     */
    private static byte countryKind;
    /**
     * Parallel per-row arrays. A list row index reads countryIds on tab 0 and builderNames on tab
     * 1, so each must be at least as long as the shown list. This class only reads or clears them.
     */
    private static long[] countryIds;
    private static String[] countryNames, builderNames;
    private static String[] countryCodes;
    private static short[] countryColors;

    // regist
    private static byte registStep;
    /**
     * registStep: REGIST_EDIT is the form, REGIST_TIME the two confirmation dialogs, REGIST_FIEF
     * the city picker and REGIST_INTERNET a single confirmation dialog.
     */
    private static final int REGIST_EDIT = 0, REGIST_TIME = 1, REGIST_FIEF = 3, REGIST_INTERNET = 4;
    /**
     * Row pitch of the registration form: the largest of lineHeight, the frame 11 height and
     * rowHeight.
     */
    private static short lineSpacing;
    private static byte registCursor;
    private static final int REGIST_CURSOR_LIST = 0, REGIST_CURSOR_BTNS = 1;
    /**
     * Values entered in the form. An empty string means nothing entered yet, and the submit checks
     * test for it.
     */
    private static String registName = "", registFlag = "", registCapitalText = "", registAnnounce = "";
    /**
     * -1 means no city has been picked. The submit check requires a value of 0 or more.
     */
    private static long selectedCityId;
    /**
     * Which confirmation dialog REGIST_TIME is showing: 0 for the first, 1 for the cost dialog
     * that sends the request when confirmed.
     */
    private static byte createStep;

    // prepare
    private static byte prepareMode;
    /**
     * prepareMode: 0 is the main preparation menu. The constants select the member list, the
     * removal confirmation, the tool list, the agree/reject box and the wait for city data.
     */
    private static final int PREPARE_PLAYER = 1, PREPARE_APPLY = 2;
    private static final int PREPARE_FIEF = 3, PREPARE_CORP = 4, PREPARE_BATTLE3 = 5;
    /**
     * 0 routes keys to the member list, 1 to the button row under it.
     */
    private static byte memberToggle;
    /**
     * Chooses what a chosen member row does: 0 opens the removal confirmation, 1 opens the
     * agree/reject box. Paging requests follow the same split.
     */
    private static byte applyState;
    /**
     * memberNames is indexed by the member list row. memberPage and memberPageCount bound the
     * paging buttons the same way as the country pages.
     */
    private static String[] memberNames;
    private static short memberPage, memberPageCount;
    /**
     * Set before every member list request. Paging is refused while it is true, and this class
     * only ever sets it.
     */
    private static boolean applyPending;
    /**
     * toolStep: 0 routes keys to the tool list, 1 to its buttons. toolIndex is the selected tool
     * tab and starts at -1, so the first frame always sees a tab change and loads that tab.
     */
    private static byte toolStep, toolIndex;
    /**
     * True after a tool page request is sent, false when cached names for the tab are shown
     * instead.
     */
    private static boolean hasTools;

    static short[][] armyStats;
    static String[][] allyNames, allianceNames;
    static short[][] allyCityCounts;
    /**
     * Set to 1 every time a country list request is sent.
     */
    private static byte layer;
    static short corpMembers;
    /**
     * Set to 1 just before a country detail request is sent.
     */
    private static byte cityStep;
    static String leaderName2, armyKey;
    static int corpScore;
    /**
     * Key passed to the member list request and to the join request.
     */
    private static long cityTime;
    /**
     * City opened by the prepare_city item.
     */
    private static long cityId;
    /**
     * Decides whether prepare_city may use locally stored city data, and whether finishing the
     * preparation menu closes everything (true) or returns to the country list (false).
     */
    private static boolean hasOwner;
    /**
     * Per tool tab. ownItemIds[tab][0] is compared as the page count and ownItemIds[tab][1] is the
     * current page. A null ownItemNames[tab] means that tab has not been loaded.
     */
    private static short[][] ownItemIds;
    private static String[][] ownItemNames;

    /* ========== country selection screen ========== */

    public static int runCountryScreen() {
        // List screen. TipPanel.getActionState gates it: input is handled only in state 0, and
        // state 2 runs the action for the focused row or button. Setting state to 1 after a
        // request skips the action for that frame.
        if (screenState == SCREEN) {
            // Set when the menu or list reports an activation during this same frame, so the
            // action block below runs even though state is not 2.
            int reopen = 0;
            int state = TipPanel.getActionState();
            final String groupName = "changecountry";

            if (state == 0) {
                // The tab is compared before and after key handling. A change means this frame
                // loads the new tab instead of handling list input.
                byte prevKind = countryKind;
                TabStrip.handleKey(groupName, 3);
                countryKind = (byte) TabStrip.getSelectedIndex(groupName);

                if (prevKind == countryKind) {
                    // Key 262144 jumps focus to the last occupied button slot. With four buttons,
                    // firstFreeSlot gives 4 and slot 3 is selected, which is the exit button.
                    // Returning -1 straight away stops the same key from being handled again
                    // below.
                    if (WindowRegistry.isKeyPressed(262144)) {
                        countrySelectState = SEL_BTNS;
                        TipPanel.markActionTime();
                        MenuManager.setSelected(groupName,
                                MenuManager.firstFreeSlot(groupName) - 1);
                        WindowRegistry.clearInput();
                        return -1;
                    }
                    // From the leftmost button (slot 0), key 1 moves focus back into the list.
                    if (countrySelectState == SEL_BTNS
                            && MenuManager.getSelected(groupName) == 0
                            && (WindowRegistry.isKeyPressed(1)
                            || WindowRegistry.isKeyHeld(1))) {
                        countrySelectState = SEL_LIST;
                        WindowRegistry.clearInput();
                    }

                    // Poll mode 3 is used while the buttons hold focus and 2 otherwise. A result
                    // ending in "2" is treated as activation; one ending in "1" moves focus to the
                    // buttons.
                    String selected = MenuManager.pollSelection(groupName,
                            countrySelectState == SEL_BTNS ? 3 : 2);
                    if (selected.endsWith("2")) {
                        reopen = 1;
                        WindowRegistry.clearInput();
                    } else if (selected.endsWith("1")) {
                        countrySelectState = SEL_BTNS;
                        return -1;
                    }

                    int item;
                    // An empty list forces focus onto the buttons. Otherwise handleInput's return
                    // is read as follows: equal to the item count means the cursor moved past the
                    // last row, so focus goes to the buttons; -100 or less returns focus to the
                    // list; 10000 or more activates the row.
                    if ((item = ListManager.getItemCount(groupName)) <= 0) {
                        countrySelectState = SEL_BTNS;
                    } else if ((item = ListManager.handleInput(groupName,
                            countrySelectState == 0 ? 3 : 2)) == ListManager.getItemCount(groupName)
                            && countrySelectState == 0) {
                        countrySelectState = SEL_BTNS;
                    } else if (item <= -100) {
                        countrySelectState = SEL_LIST;
                    } else if (item >= 10000) {
                        countrySelectState = 0;
                        reopen = 1;
                    }
                } else if (countryKind == 0 && !changeCountryActive) {
                    ListManager.removeItems(groupName);
                    changeCountryActive = true;
                    state = 1;
                    layer = (byte) 1;
                    sendNormalCountryRequest(1, 0);
                } else if (countryKind == 1 && !builderListed) {
                    ListManager.removeItems(groupName);
                    builderListed = true;
                    state = 1;
                    layer = (byte) 1;
                    sendNormalCountryRequest(1, 2);
                }
            }

            // Action block, reached by state 2 or by an activation found above in this frame.
            if (state == 2 || reopen != 0) {
                if (countrySelectState == 0) {
                    // The selected row indexes the per-row arrays of the current tab. Both
                    // branches show the same waiting dialog (string 1905) after sending.
                    int item = ListManager.getSelected(groupName);
                    if (countryKind == 0) {
                        cityStep = (byte) 1;
                        sendCountryInfoRequest(countryIds[item], null, 1);
                        TipPanel.showInfoDialog(LocaleStrings.localize(1905, "di_提示请国详情", null));
                    } else if (countryKind == 1) {
                        requestCreateCountry(-1L, builderNames[item]);
                        TipPanel.showInfoDialog(LocaleStrings.localize(1905, "di_提示请国详情", null));
                    }
                } else if (countrySelectState == 1) {
                    byte btnIdx = MenuManager.getSelected(groupName);
                    // Button 0 opens the registration form only after three checks, in this order:
                    // the player's title text must not equal localized string 330, the record
                    // count for id 112 must be positive, and ItemStore.filteredIds(3, 1) must not
                    // be empty. The first failing check shows its message and stops.
                    if (btnIdx == 0) {
                        if (SessionConfig.lookupText(PlayerInfo.getIndex())
                                .equals(LocaleStrings.localize(330, "di_国王", null))) {
                            TipPanel.showSureDialog(LocaleStrings.localize(504, "di_提示已是国王", null));
                        } else if (RecordDatabase.sumCountsForId(112L) <= 0) {
                            TipPanel.setTipVisible(true);
                            TipPanel.showDialog(LocaleStrings.localize(505, "di_提示没有玉玺", null), 1);
                        } else if (ItemStore.filteredIds(3, 1).length <= 0) {
                            TipPanel.showSureDialog(LocaleStrings.localize(506, "di_提示需要县城", null));
                        } else {
                            screenState = REGIST;
                            registStep = 0;
                            final String regGroup = "regist";
                            final String[] itemNames = {
                                    "regist_name", "regist_flag", "regist_city",
                                    "regist_annoice", "regist_create", "regist_return"
                            };
                            // Example: lineHeight 14, frame 11 height 18 and rowHeight 24 give
                            // lineSpacing 24. panelHeight is then bodyHeight - 10 - 120 - 5 for
                            // the scroll area under the five rows.
                            panelWidth = TipPanel.panelWidth - 10;
                            bodyHeight = TipPanel.footerY - 15 - rowHeight;
                            if ((lineSpacing = (short) lineHeight) < TipPanel.getFrameHeight(11)) {
                                lineSpacing = (short) TipPanel.getFrameHeight(11);
                            }
                            if (lineSpacing < rowHeight) {
                                lineSpacing = (short) rowHeight;
                            }
                            panelHeight = bodyHeight - 10 - 5 * lineSpacing - 5;

                            int fontHeight = TipPanel.getFrameHeight(11);
                            // Labels are drawn to the left of the fields, so fields start
                            // titleWidth past the panel edge. Example: panelWidth 220 and
                            // titleWidth 60 give valueX 150, and with buttonWidth 60 fieldWidth is
                            // 85, which leaves room for the city button and a 5 px gap.
                            int titleWidth = UiDraw.stringWidth(LocaleStrings.localize(510, "di_建国宣言", null));
                            int valueX = panelWidth - 10 - titleWidth;
                            int fieldWidth = valueX - buttonWidth - 5;

                            // The old group is removed first, so opening the form again does not
                            // stack duplicate commands. Type 11 commands are text fields; type 8
                            // commands are buttons with image ids and a label.
                            MenuManager.removeMenu(regGroup, true);
                            CommandQueue.addPositionedCommand(itemNames[0], 11, -1, -1, "", fieldWidth);
                            CommandQueue.addPositionedCommand(itemNames[1], 11, -1, -1, "", fieldWidth);
                            CommandQueue.addPositionedCommand(itemNames[2], 8, 3250, 3250,
                                    "城池", buttonWidth);
                            CommandQueue.addPositionedCommand(itemNames[3], 11, -1, -1, "", valueX);
                            CommandQueue.addPositionedCommand(itemNames[4], 8, 2895, 2895,
                                    "确定建国", wideButtonWidth);
                            CommandQueue.addPositionedCommand(itemNames[5], 8, 2547, 2547, "", buttonWidth);

                            // Item positions are set only when addGroup returns 0.
                            if (MenuManager.addGroup(regGroup) == 0) {
                                int labelX = TipPanel.panelX + 10 + titleWidth;
                                int topY = TipPanel.contentY + 10;
                                // Centres text of the frame 11 height inside a row. For example
                                // (24 - 18) / 2 = 3 px down.
                                int textOffset = (lineSpacing - fontHeight) / 2;
                                MenuManager.addItemAt(regGroup, itemNames[0],
                                        labelX, topY + textOffset);
                                MenuManager.addItemAt(regGroup, itemNames[1],
                                        labelX, topY + lineSpacing + textOffset);
                                // The city button sits on row 2, just right of the field width,
                                // and gets no text offset because it is a button.
                                MenuManager.addItemAt(regGroup, itemNames[2],
                                        labelX + fieldWidth, topY + 2 * lineSpacing);
                                MenuManager.addItemAt(regGroup, itemNames[3],
                                        labelX, topY + 3 * lineSpacing + textOffset);
                                // Create goes in the bottom-left corner and return in the
                                // bottom-right, each inset 5 px.
                                MenuManager.addItemAt(regGroup, itemNames[4],
                                        TipPanel.panelX + 5,
                                        TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
                                MenuManager.addItemAt(regGroup, itemNames[5],
                                        TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth,
                                        TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
                            }

                            ImageCache.removeEntry(regGroup);
                            // Scroll area below the five rows, given as x, y, width and height.
                            // The next call sets its content size to three lines plus the wrapped
                            // height of string 511.
                            ImageCache.addEntry(regGroup, new short[]{
                                    (short) (TipPanel.panelX + 10),
                                    (short) (TipPanel.contentY + 15 + 5 * lineSpacing),
                                    (short) panelWidth, (short) panelHeight});
                            int cityLabelY = 3 * lineHeight + TipPanel.measureText(
                                    LocaleStrings.localize(511, "di_建国国都", null), panelWidth - 10);
                            ImageCache.setSize(regGroup, panelWidth, cityLabelY);

                            // Every opening of the form starts empty, so nothing entered in an
                            // earlier attempt carries over.
                            registCursor = 0;
                            registName = "";
                            registFlag = "";
                            registCapitalText = "";
                            registAnnounce = "";
                            selectedCityId = -1L;
                        }
                    } else if (btnIdx == 1) {
                        if (countryPage > 1) {
                            if (countryKind == 0) {
                                ListManager.removeItems(groupName);
                                changeCountryActive = true;
                                state = 1;
                                layer = (byte) 1;
                                sendNormalCountryRequest(countryPage - 1, 0);
                            } else {
                                ListManager.removeItems(groupName);
                                builderListed = true;
                                state = 1;
                                layer = (byte) 1;
                                sendNormalCountryRequest(countryPage - 1, 2);
                            }
                        }
                    } else if (btnIdx == 2) {
                        if (countryPage < countryPageCount) {
                            if (countryKind == 0) {
                                ListManager.removeItems(groupName);
                                changeCountryActive = true;
                                state = 1;
                                layer = (byte) 1;
                                sendNormalCountryRequest(countryPage + 1, 0);
                            } else {
                                ListManager.removeItems(groupName);
                                builderListed = true;
                                state = 1;
                                layer = (byte) 1;
                                sendNormalCountryRequest(countryPage + 1, 2);
                            }
                        }
                    } else if (btnIdx == 3) {
                        countryPage = countryPageCount = 0;
                        countryNames = null;
                        countryCodes = null;
                        countryColors = null;
                        TabStrip.removeTab("changecountry");
                        ListManager.removeList("changecountry");
                        MenuManager.removeMenu("changecountry", true);
                        return 0;
                    }
                }
            }
            if ((changeCountryActive && countryKind == 0)
                    || (builderListed && countryKind == 1)) {
                TipPanel.enableGlass();
            }
            return -1;
        }

        int result;
        // Registration screen. Its result is -1 to stay, 0 to go back to the list and 1 to close
        // the country UI.
        if (screenState == REGIST) {
            if (registStep == REGIST_EDIT) {
                result = -1;
                String regGroup = "regist";
                int pick;
                // Dragging in the scroll area can report 1 or 2, which puts list focus on row 3 or
                // row 4.
                if ((pick = ImageCache.handleDrag("regist",
                        registCursor == REGIST_CURSOR_BTNS ? 3 : 2)) == 1) {
                    registCursor = REGIST_CURSOR_LIST;
                    MenuManager.setSelected(regGroup, 3);
                    WindowRegistry.clearInput();
                } else if (pick == 2) {
                    registCursor = REGIST_CURSOR_LIST;
                    MenuManager.setSelected(regGroup, 4);
                    WindowRegistry.clearInput();
                }

                // True when element 3 of the entry (the area height passed in) is below element 7.
                // Only then can keys 2 and 1 move focus from rows 3 or 4 to the buttons.
                boolean changed = ImageCache.getEntry(regGroup)[3]
                        < ImageCache.getEntry(regGroup)[7];
                // Input window text is copied in every frame. Empty window text never overwrites a
                // stored value, so a value cannot be cleared back to empty from here.
                String nameText = WindowRegistry.getWindowText("name");
                String flagText = WindowRegistry.getWindowText("flag");
                String annoiceText = WindowRegistry.getWindowText("annoice");
                if (!nameText.equals("") && !nameText.equals(registName)) registName = nameText;
                if (!flagText.equals("") && !nameText.equals(registFlag)) registFlag = flagText;
                if (!annoiceText.equals("") && !nameText.equals(registAnnounce)) {
                    registAnnounce = annoiceText;
                }

                byte choice = MenuManager.getSelected(regGroup);
                if (registCursor == REGIST_CURSOR_LIST && changed) {
                    if (choice == 3 && WindowRegistry.isKeyPressed(2)) {
                        registCursor = REGIST_CURSOR_BTNS;
                    } else if (choice == 4 && WindowRegistry.isKeyPressed(1)) {
                        registCursor = REGIST_CURSOR_BTNS;
                    }
                }

                // Key 131072 selects the second-to-last slot (create) and key 262144 the last slot
                // (return), without activating either.
                if (WindowRegistry.isKeyPressed(131072)) {
                    MenuManager.setSelected(regGroup,
                            MenuManager.firstFreeSlot(regGroup) - 2);
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(262144)) {
                    MenuManager.setSelected(regGroup,
                            MenuManager.firstFreeSlot(regGroup) - 1);
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                } else {
                    String sel = MenuManager.pollSelection(regGroup,
                            registCursor == REGIST_CURSOR_LIST ? 3 : 2);
                    if (sel.endsWith("2")) {
                        // The choice indexes follow the itemNames order: name, flag, city,
                        // announcement, create, return.
                        if (choice == 0) {
                            WindowRegistry.addWindow("name",
                                    LocaleStrings.localize(512, "di_标题输入国名", null),
                                    registName, 0, 3, 16, 0, false);
                        } else if (choice == 1) {
                            WindowRegistry.addWindow("flag", "输入国号",
                                    registFlag, 0, 0, 1, 0, false);
                        } else if (choice == 2) {
                            // City selection is handed to FiefScreen. Its outcome is read in the
                            // REGIST_FIEF step.
                            FiefScreen.setupList(2, 1);
                            registStep = REGIST_FIEF;
                        } else if (choice == 3) {
                            WindowRegistry.addWindow("annoice",
                                    LocaleStrings.localize(513, "di_标题建国宣言", null),
                                    registAnnounce, 0, 0, 25, 0, false);
                        } else if (choice == 4) {
                            // Checks run in order and stop at the first failure. For example, a
                            // name "AB" with the flag set passes the empty checks and is stopped
                            // by the length check. The city must be picked and must have a kind of
                            // 3 or less.
                            if (registName.equals("")) {
                                TipPanel.showSureDialog(LocaleStrings.localize(514, "di_提示国名为空", null));
                            } else if (registFlag.equals("")) {
                                TipPanel.showSureDialog(LocaleStrings.localize(515, "di_提示国号为空", null));
                            } else if (registName.length() < 3) {
                                TipPanel.showSureDialog("国名长度不能少于3位");
                            } else if (selectedCityId < 0L) {
                                TipPanel.showSureDialog(LocaleStrings.localize(516, "di_提示选择县城", null));
                            } else if (ItemStore.getKind(selectedCityId) > 3) {
                                TipPanel.showSureDialog(LocaleStrings.localize(516, "di_提示选择县城", null));
                            } else {
                                // A valid form goes to the two confirmation dialogs, starting with
                                // dialog 517.
                                createStep = 0;
                                registStep = REGIST_TIME;
                                TipPanel.showDialog(LocaleStrings.localize(517, "di_提示建国时间", null), 0);
                            }
                        } else if (choice == 5) {
                            MenuManager.removeMenu(regGroup, true);
                            result = 0;
                        }
                    }
                }
            } else if (registStep == REGIST_FIEF) {
                int fiefState;
                // From the picker, 0 goes back to the form unchanged and 1 stores the chosen city
                // id and its name. Any other value keeps the picker open.
                if ((fiefState = FiefScreen.processInput()) == 0) {
                    registStep = REGIST_EDIT;
                } else if (fiefState == 1) {
                    selectedCityId = FiefScreen.getSelectedCityId();
                    registCapitalText = ItemStore.getName(selectedCityId);
                    registStep = REGIST_EDIT;
                }
                result = -1;
            } else if (registStep == REGIST_TIME) {
                int dialogResult;
                // checkTipResult 0 is read as confirm and 1 as cancel. The first confirm shows the
                // cost dialog; the second sends the request.
                if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                    if (createStep == 0) {
                        createStep = 1;
                        TipPanel.showDialog(LocaleStrings.localize(507, "di_提示建国消耗", null), 0);
                    } else if (createStep == 1) {
                        // The step returns to the form before sending, so the form is shown again
                        // once the waiting dialog goes away.
                        registStep = REGIST_EDIT;
                        createStep = 0;
                        long cityCopy = selectedCityId;
                        String nameCopy = registName;
                        String flagCopy = registFlag;
                        String announceCopy = registAnnounce;

                        String flagArg = flagCopy;
                        String nameArg = nameCopy;
                        long cityArg = cityCopy;
                        final String requestName = "reqCreateCountry";
                        // Payload 5184 is the city id as a long followed by the name, flag and
                        // announcement strings. The receiver must read them in this order.
                        DataReader.createOutput(requestName);
                        DataReader.writeLong(requestName, cityArg);
                        DataReader.writeUTF(requestName, nameArg);
                        DataReader.writeUTF(requestName, flagArg);
                        DataReader.writeUTF(requestName, announceCopy);
                        byte[] payload = DataReader.toByteArray(requestName);
                        DataReader.closeOutput(requestName);
                        PacketBatch.addPayload((short) 5184, payload);
                        TipPanel.showInfoDialog(LocaleStrings.localize(508, "di_联网建国申请", null));
                    }
                } else if (dialogResult == 1) {
                    registStep = REGIST_EDIT;
                }
                result = -1;
            } else if (registStep == REGIST_INTERNET) {
                int dialogResult;
                result = -1;
                // Confirm sends a create request under the player's own name; cancel returns 1,
                // which closes the country UI.
                if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                    requestCreateCountry(-1L, PlayerInfo.getPlayerName());
                    TipPanel.showInfoDialog(LocaleStrings.localize(509, "di_联网建国信息", null));
                } else if (dialogResult == 1) {
                    result = 1;
                }
            } else {
                result = -1;
            }

            // 0 returns to the country list; 1 makes runCountryScreen return 0.
            if (result == 0) {
                screenState = SCREEN;
            } else if (result == 1) {
                return 0;
            }
        } else if (screenState == CHANGECOUNTRY) {
            int updated;
            // The change dialog uses the same result values: 0 back to the list, 1 close.
            if ((updated = updateChangeDialog()) == 0) {
                screenState = SCREEN;
            } else if (updated == 1) {
                return 0;
            }
        } else if (screenState == PREPARE) {
            int result2;
            // Main preparation menu. A polled result is an item name with a one-character suffix,
            // so a name is compared only after that suffix is removed.
            if (prepareMode == 0) {
                final String groupName = "prepare";
                final String[] items = {
                        "prepare_city", "prepare_mana", "prepare_apply", "prepare_tool",
                        "prepare_join", "prepare_return", "prepare_quit"
                };

                // Key 262144 moves the selection to the last item (quit) without activating it.
                if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    MenuManager.setSelected(groupName,
                            MenuManager.firstFreeSlot(groupName) - 1);
                    WindowRegistry.clearInput();
                }

                String selected = MenuManager.pollSelection(groupName, 3);
                if (selected.endsWith("2")) {
                    String itemName = selected.substring(0, selected.length() - 1);

                    // With an owner and the city stored locally, status 0 opens the battle screen
                    // directly (state 10) and status 1 requests city data with type 0; other
                    // statuses do nothing. Otherwise a type 1 request is sent and the menu waits
                    // in PREPARE_BATTLE3.
                    if (itemName.equals(items[0])) {
                        long cityKey = cityId;
                        if (hasOwner) {
                            if (ItemStore.indexOf(cityKey) >= 0) {
                                int status = ItemStore.getStatus(cityKey);
                                if (status == 0) {
                                    BattleScreen.setCityId(cityKey);
                                    BattleScreen.clearAll();
                                    GameStateMachine.setState(10);
                                } else if (status == 1) {
                                    BattleScreen.setRequestType(0);
                                    BattleScreen.requestCityInfo(0, cityKey, null);
                                    TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_联网城池数据", null));
                                }
                            } else {
                                BattleScreen.setRequestType(1);
                                BattleScreen.requestCityInfo(1, cityKey, null);
                                BattleScreen.setPendingFlag((byte) 1);
                                prepareMode = PREPARE_BATTLE3;
                                TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_联网城池数据", null));
                            }
                        } else {
                            BattleScreen.setRequestType(1);
                            BattleScreen.requestCityInfo(1, cityKey, null);
                            BattleScreen.setPendingFlag((byte) 1);
                            prepareMode = PREPARE_BATTLE3;
                            TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_联网城池数据", null));
                        }
                        result2 = -1;
                    } else if (itemName.equals(items[1])) {
                        // Member list: mark the request as pending, ask for page 1 and switch to
                        // the list mode.
                        applyPending = true;
                        requestCountryCreateRoleList(cityTime, null, 1);
                        prepareMode = PREPARE_PLAYER;
                        setMemberType(0);
                        result2 = -1;
                    } else if (itemName.equals(items[2])) {
                        // Applicant list: same flow as the member list, but page 1 comes from
                        // requestApplyRoleList.
                        requestApplyRoleList(1);
                        applyPending = true;
                        prepareMode = PREPARE_PLAYER;
                        setMemberType(1);
                        result2 = -1;
                    } else if (itemName.equals(items[3])) {
                        prepareMode = PREPARE_FIEF;
                        // The tool list sits under a header as tall as image 1876, with a 5 px
                        // margin.
                        int headerH = GameScreen2.getTileY(1876, 0);
                        panelBounds2 = new short[]{
                                (short) (TipPanel.panelX + 5),
                                (short) (TipPanel.contentY + headerH + 5),
                                (short) (TipPanel.panelWidth - 15),
                                (short) (TipPanel.footerY - headerH - 10)
                        };
                        // List height left above the button row.
                        bodyHeight = panelBounds2[3] - rowHeight - 5;

                        String toolGroup = "preparetool";
                        String[] toolItems = {
                                "preparetool_up", "preparetool_page",
                                "preparetool_down", "preparetool_return"
                        };
                        // Three tool tabs, each given a pair of icon ids. Tab index i matches
                        // ownItemIds[i] and ownItemNames[i].
                        short[][] toolIcons = {{3783, 3782}, {3784, 3780}, {3785, 3781}};
                        String[] toolLabels = {"虎符", "印绶", "令牌"};

                        TabStrip.removeTab(toolGroup);
                        TabStrip.addTab(toolGroup, new short[]{
                                (short) TipPanel.panelX, (short) TipPanel.contentY,
                                (short) TipPanel.panelWidth, (short) TipPanel.footerY});
                        for (int i = 0; i < toolIcons.length; i++) {
                            TabStrip.addTabItem(toolGroup, toolIcons[i], null);
                        }

                        MenuManager.removeMenu(toolGroup, true);
                        CommandQueue.addPositionedCommand(toolItems[0], 8, 2612, 2612,
                                "上一页", buttonWidth);
                        CommandQueue.addPositionedCommand(toolItems[1], 8, -1, -1,
                                "0/0", buttonWidth);
                        CommandQueue.addPositionedCommand(toolItems[2], 8, 2617, 2617,
                                "下一页", buttonWidth);
                        CommandQueue.addPositionedCommand(toolItems[3], 8, 2547, 2547,
                                "", buttonWidth);

                        if (MenuManager.addGroup(toolGroup) == 0) {
                            int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
                            int buttonX = TipPanel.panelX + 5;
                            // Spreads four buttons across the panel. Example: width 300 and
                            // buttonWidth 60 give gap (300 - 240 - 10) / 3 = 16, so buttons start
                            // at offsets 0, 76, 152 and 228 from panelX + 5.
                            int gap = (TipPanel.panelWidth - 4 * buttonWidth - 10) / 3;
                            MenuManager.addItemAt(toolGroup, toolItems[0], buttonX, buttonY);
                            MenuManager.addItemAt(toolGroup, toolItems[1],
                                    buttonX + buttonWidth + gap, buttonY);
                            MenuManager.addItemAt(toolGroup, toolItems[2],
                                    buttonX + 2 * (buttonWidth + gap), buttonY);
                            MenuManager.addItemAt(toolGroup, toolItems[3],
                                    buttonX + 3 * (buttonWidth + gap), buttonY);
                        }

                        layoutToolList();
                        // toolIndex -1 makes the next frame see a tab change and load the selected
                        // tab.
                        toolStep = 0;
                        toolIndex = -1;
                        result2 = -1;
                    } else if (itemName.equals(items[4])) {
                        // Join sends its request and leaves the menu in the same frame.
                        requestJoinCountryCreate(cityTime);
                        TipPanel.showInfoDialog(LocaleStrings.localize(523, "di_提示参与建国", null));
                        result2 = 0;
                    } else if (itemName.equals(items[5])) {
                        MenuManager.removeMenu(groupName, true);
                        result2 = 0;
                    } else if (itemName.equals(items[6])) {
                        // Quit sends payload 5199 holding a single zero byte.
                        PacketBatch.addPayload((short) 5199, new byte[]{0});
                        TipPanel.showInfoDialog(LocaleStrings.localize(524, "di_提示退出建国", null));
                        result2 = 0;
                    } else {
                        result2 = -1;
                    }
                } else {
                    result2 = -1;
                }
            } else if (prepareMode == PREPARE_PLAYER) {
                // Member list mode uses the same focus pattern as the country list, with
                // memberToggle as the cursor.
                int state = TipPanel.getActionState();
                final String groupName = "prepareMem";

                if (state == 0) {
                    if (memberToggle == 1) {
                        byte choice = MenuManager.getSelected(groupName);
                        if ((WindowRegistry.isKeyPressed(1)
                                || WindowRegistry.isKeyHeld(1)) && choice == 0) {
                            memberToggle = 0;
                            WindowRegistry.clearInput();
                        }
                    }
                    if (WindowRegistry.isKeyPressed(262144)) {
                        memberToggle = 1;
                        TipPanel.markActionTime();
                        MenuManager.setSelected(groupName,
                                MenuManager.firstFreeSlot(groupName) - 1);
                        WindowRegistry.clearInput();
                    } else {
                        String selected = MenuManager.pollSelection(groupName,
                                memberToggle == 1 ? 3 : 2);
                        if (selected.endsWith("2")) {
                            state = 2;
                        } else if (selected.endsWith("1")) {
                            memberToggle = 1;
                        }

                        int item = ListManager.handleInput(groupName, memberToggle == 0 ? 3 : 2);
                        if (ListManager.getItemCount(groupName) <= 0 && memberToggle == 0) {
                            memberToggle = 1;
                        } else if (item == ListManager.getItemCount(groupName)
                                && memberToggle == 0) {
                            memberToggle = 1;
                            WindowRegistry.clearInput();
                        } else if (item <= -100) {
                            memberToggle = 0;
                        } else if (item >= 10000) {
                            memberToggle = 0;
                            state = 2;
                        }
                    }
                }

                // A list row acts according to applyState. In the button row, 0 pages back, 2
                // pages forward and 3 returns to the main menu; other slots do nothing.
                if (state == 2) {
                    if (memberToggle == 0) {
                        int index = ListManager.getSelected(groupName);
                        if (applyState == 0) {
                            prepareMode = PREPARE_APPLY;
                            // The dialog text has the selected member's name filled into its
                            // placeholder. The removal is sent only when PREPARE_APPLY sees a
                            // confirm.
                            TipPanel.showDialog(LocaleStrings.localize(533, "re_提示确定剔除",
                                    new String[][]{{"君主名", memberNames[index]}}), 0);
                        } else if (applyState == 1) {
                            String applyGroup = "prepareapply";
                            String[] applyItems = {
                                    "prepareapply_agree", "prepareapply_rejust", "prepareapply_return"
                            };
                            String[] applyLabels = {"同意", "拒绝", "返回"};
                            short[] applyIconA = {3494, 3493, 2938};
                            short[] applyIconB = {3494, 3493, 2938};
                            MenuManager.removeMenu(applyGroup, true);
                            for (int i = 0; i < applyItems.length; i++) {
                                CommandQueue.addPositionedCommand(applyItems[i], 7,
                                        applyIconA[i], applyIconB[i], applyLabels[i], buttonWidth);
                            }
                            // The box holds three rows of frame 7 height plus 10 px and is centred
                            // on screen. For example, screenWidth 240 and wideButtonWidth 100 give
                            // x = 70.
                            int boxHeight = 3 * TipPanel.getFrameHeight(7) + 10;
                            if (MenuManager.addMenu(applyGroup,
                                    (screenWidth - wideButtonWidth) / 2,
                                    (screenHeight - boxHeight) / 2,
                                    wideButtonWidth, boxHeight) == 0) {
                                for (int j = 0; j < applyItems.length; j++) {
                                    MenuManager.addItem(applyGroup, applyItems[j]);
                                }
                            }
                            prepareMode = PREPARE_CORP;
                        }
                    } else if (memberToggle == 1) {
                        byte choice;
                        if ((choice = MenuManager.getSelected(groupName)) == 0) {
                            if (memberPage > 1 && !applyPending) {
                                applyPending = true;
                                ListManager.removeItems(groupName);
                                if (applyState == 0) {
                                    requestCountryCreateRoleList(cityTime, null, memberPage - 1);
                                } else if (applyState == 1) {
                                    requestApplyRoleList(memberPage - 1);
                                }
                            }
                        } else if (choice == 2) {
                            if (memberPage < memberPageCount && !applyPending) {
                                applyPending = true;
                                ListManager.removeItems(groupName);
                                if (applyState == 0) {
                                    requestCountryCreateRoleList(cityTime, null, memberPage + 1);
                                } else if (applyState == 1) {
                                    requestApplyRoleList(memberPage + 1);
                                }
                            }
                        } else if (choice == 3) {
                            MenuManager.removeMenu(groupName, true);
                            ListManager.removeList(groupName);
                            prepareMode = 0;
                        }
                    }
                }
                result2 = -1;
            } else if (prepareMode == PREPARE_APPLY) {
                int dialogResult;
                // Confirm sends payload 5200: a flag byte 1 and the name when the name is not
                // null, otherwise flag 0 and a long -1, then the current page as a short. Both
                // confirm and cancel return to the member list.
                if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                    String memberName = memberNames[ListManager.getSelected("prepareMem")];
                    {
                        short pageCopy = memberPage;
                        final String name = memberName;
                        long noCity = -1L;
                        final String requestName = "reqCountryCreateMemCtrl";
                        DataReader.createOutput(requestName);
                        if (name != null) {
                            DataReader.writeByte(requestName, (byte) 1);
                            DataReader.writeUTF(requestName, name);
                        } else {
                            DataReader.writeByte(requestName, (byte) 0);
                            DataReader.writeLong(requestName, noCity);
                        }
                        DataReader.writeShort(requestName, (short) pageCopy);
                        byte[] payload = DataReader.toByteArray(requestName);
                        DataReader.closeOutput(requestName);
                        PacketBatch.addPayload((short) 5200, payload);
                    }
                    TipPanel.showInfoDialog(LocaleStrings.localize(522, "di_联网剔除成员", null));
                    prepareMode = PREPARE_PLAYER;
                } else if (dialogResult == 1) {
                    prepareMode = PREPARE_PLAYER;
                }
                result2 = -1;
            } else if (prepareMode == PREPARE_FIEF) {
                // Tool list mode. Its focus handling matches the member list, with toolStep as the
                // cursor.
                final String groupName = "preparetool";
                int pressed = 0;
                int state;

                if ((state = TipPanel.getActionState()) == 0) {
                    byte prevIndex = toolIndex;
                    TabStrip.handleKey(groupName, 3);
                    toolIndex = (byte) TabStrip.getSelectedIndex(groupName);

                    if (prevIndex == toolIndex) {
                        if (toolStep == 1
                                && MenuManager.getSelected(groupName) == 0
                                && (WindowRegistry.isKeyPressed(1)
                                || WindowRegistry.isKeyHeld(1))) {
                            toolStep = 0;
                            WindowRegistry.clearInput();
                        }
                        if (WindowRegistry.isKeyPressed(262144)) {
                            toolStep = 1;
                            TipPanel.markActionTime();
                            MenuManager.setSelected(groupName,
                                    MenuManager.firstFreeSlot(groupName) - 1);
                            WindowRegistry.clearInput();
                        } else {
                            String selected = MenuManager.pollSelection(groupName,
                                    toolStep == 1 ? 3 : 2);
                            if (selected.endsWith("1")) {
                                toolStep = 1;
                                WindowRegistry.clearInput();
                            } else {
                                if (selected.endsWith("2")) {
                                    pressed = 1;
                                    WindowRegistry.clearInput();
                                }

                                int item = ListManager.handleInput(groupName, toolStep == 0 ? 3 : 2);
                                if (ListManager.getItemCount(groupName) > 0 || toolStep != 0) {
                                    if (item == ListManager.getItemCount(groupName)
                                            && toolStep == 0) {
                                        toolStep = 1;
                                        WindowRegistry.clearInput();
                                    } else if (item <= -100) {
                                        toolStep = 0;
                                    } else if (item >= 10000) {
                                        toolStep = 0;
                                    }
                                }
                            }
                        }
                    } else {
                        // 切换道具目录
                        if (ownItemNames == null || ownItemNames[toolIndex] == null) {
                            // A tab without cached names requests its stored current page, or page
                            // 1 if nothing is stored. A tab that has names is laid out again from
                            // the cache.
                            short level = 1;
                            if (ownItemIds != null && ownItemIds[toolIndex] != null) {
                                level = ownItemIds[toolIndex][1];
                            }
                            requestOwnItemRoleList(level, toolIndex);
                            hasTools = true;
                            ListManager.removeItems(groupName);
                        } else {
                            layoutToolList();
                            hasTools = false;
                        }
                    }
                }

                // Button actions read ownItemIds[toolIndex], so they need that tab's page data to
                // be present. Back needs page > 1 and forward needs page < ownItemIds[tab][0].
                if (state == 2 || pressed != 0) {
                    if (toolStep == 1) {
                        byte navIdx = MenuManager.getSelected(groupName);
                        short level = ownItemIds[toolIndex][1];
                        if (navIdx == 0) {
                            if (level > 1) {
                                requestOwnItemRoleList(level - 1, toolIndex);
                                hasTools = true;
                                ListManager.removeItems(groupName);
                            }
                        } else if (navIdx == 2) {
                            if (level < ownItemIds[toolIndex][0]) {
                                requestOwnItemRoleList(level + 1, toolIndex);
                                hasTools = true;
                                ListManager.removeItems(groupName);
                            }
                        } else if (navIdx == 3) {
                            // Leaving the tool list drops the cached pages, so the next opening
                            // loads them again.
                            MenuManager.removeMenu(groupName, true);
                            TabStrip.removeTab(groupName);
                            ListManager.removeList(groupName);
                            ownItemNames = null;
                            ownItemIds = null;
                            prepareMode = 0;
                        }
                    }
                }
                result2 = -1;
            } else if (prepareMode == PREPARE_CORP) {
                final String groupName = "prepareapply";
                int outcome;
                // Agree (0) and reject (1) send requestCountryRoleList with action 0 or 1 for the
                // selected member and page. Return (2) removes the box. All three go back to the
                // member list.
                String selected = MenuManager.pollSelection("prepareapply", 3);
                if (selected.endsWith("2")) {
                    byte choice;
                    if ((choice = MenuManager.getSelected(groupName)) == 0) {
                        requestCountryRoleList(0, -1L,
                                memberNames[ListManager.getSelected("prepareMem")], memberPage);
                        TipPanel.showInfoDialog(LocaleStrings.localize(531, "di_联网同意参与", null));
                        outcome = 0;
                    } else if (choice == 1) {
                        requestCountryRoleList(1, -1L,
                                memberNames[ListManager.getSelected("prepareMem")], memberPage);
                        TipPanel.showInfoDialog(LocaleStrings.localize(532, "di_联网拒绝参与", null));
                        outcome = 0;
                    } else if (choice == 2) {
                        MenuManager.removeMenu(groupName, true);
                        outcome = 0;
                    } else {
                        outcome = -1;
                    }
                } else {
                    outcome = -1;
                }
                if (outcome == 0) {
                    prepareMode = PREPARE_PLAYER;
                }
                result2 = -1;
            } else if (prepareMode == PREPARE_BATTLE3) {
                // The menu waits until the battle screen reports a result or its input poll
                // returns 0, and then returns to the main preparation menu.
                if (BattleScreen.getLastResult() != 0) {
                    prepareMode = 0;
                    result2 = -1;
                } else if (BattleScreen.pollPlayerInput() == 0) {
                    prepareMode = 0;
                    result2 = -1;
                } else {
                    result2 = -1;
                }
            } else {
                result2 = -1;
            }

            // Leaving the preparation menu closes everything when the city has an owner, and
            // otherwise goes back to the country list.
            if (result2 == 0) {
                if (hasOwner) return 0;
                screenState = SCREEN;
            }
        }
        // Every branch that does not close the UI ends here, so the caller keeps calling on the
        // next frame.
        return -1;
    }

}
