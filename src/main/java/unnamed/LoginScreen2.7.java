/*
 * Builds and runs the login screen's server picker under the shared key "LoginPartition".
 * setupPartition lays out the panel, the tabs, the server list and two menu buttons.
 * updatePartition reads input each frame and moves focus between the list (0), the menu buttons
 * (1) and the recent-server bar (2); on a confirm it either changes mode, queues a character-info
 * request, or calls enterServer. drawPartition paints the same rectangles that updatePartition
 * hit-tests, and resetPartitionList refills the list whenever the tab changes. setupPartition must
 * run first, because listBounds is only assigned there and drawPartition reads it without a null
 * check.
 */
package unnamed;

// Partition and server picker of the login screen: building the panels, handling input each
// frame, drawing the list, and entering the chosen server. Besides the members declared here,
// this code uses these members of the class:
//   private static int buttonPadding
//   private static void computeLayout()
//   private static void restoreAccount()
//   private static void layoutPanels()
//   private static void resetSelection()
//   public static void clearServerData()
//   private static void startResourceUpdate(int, String)
//   public static void selectItem(int)
public final class LoginScreen2 {

	/** Active screen mode. */
	public static int mode;
	private static final int channelMode = TipPanel.getFrameHeight(1);
	private static final int textHeight = UiDraw.getFontHeight();
	/**
	 * Holds the display width; used as the screen width when centring the panel and background.
	 */
	private static int inputDelay = ThreadUtil.getScreenWidth();
	/**
	 * Holds the display height; it is both the panel height and the height used for vertical
	 * centring, so the panel's y comes out as 0.
	 */
	private static int headerHeight = ThreadUtil.getScreenHeight();
	/**
	 * Font height used to centre the recent-server text vertically inside its 25 or 28 pixel row.
	 */
	private static int lineHeight = UiDraw.getFontHeight();
	/**
	 * Width of the return button: 40 plus the padding on both sides.
	 */
	private static int headerHeight2 = 40 + 2 * buttonPadding;
	/**
	 * Width of the account button; drawPartition also right-aligns the number and its glyphs
	 * inside this width.
	 */
	private static int barWidth = 60 + 2 * buttonPadding;
	/**
	 * Height used to centre the image and digits drawn on the account button.
	 */
	private static int buttonMask = TipPanel.getFrameHeight(8);
	private static int colorIndexB = UiDraw.getFontHeight();
	private static int gridCols;
	private static int gridRows;
	private static int dialogLeft;
	private static int dialogTop;
	private static String[][] countryNames;
	/**
	 * Set by resetPartitionList after it saves a screen backup; drawPartition restores that backup
	 * at its start and clears the flag at its end, so it stays true for only one frame.
	 */
	private static boolean busy;
	/**
	 * x, y, width, height of the server list area; only setupPartition assigns it.
	 */
	private static short[] listBounds;
	/** Focused area: 0 server list, 1 menu buttons, 2 recent-server bar. */
	private static byte focus;
	/** Selected tab, one above the TabStrip index. */
	private static byte tabIndex;
	/**
	 * x, y, width, height of the outer panel; updatePartition and drawPartition rebuild it with
	 * the same formula if it is null.
	 */
	private static short[] panelBounds;
	/**
	 * Server argument list kept while the version-update dialog is open.
	 */
	private static String[] pendingArgs;
	/**
	 * Height of the recent-server bar; it also pushes the tab area down by the same amount.
	 */
	private static int barHeight;
	/**
	 * Set to 4 by enterLoginScreen.
	 */
	private static byte activationStep;
	/**
	 * Server key of the recent server whose character info was last requested.
	 */
	private static String roleName;
	/** Area type ids sent when the server lists are requested. */
	static String[] categories;
	/** Tab names; each one picks its tab image. */
	static String[] connectNames;
	/** Load state of each tab's server list. */
	static byte[] flagBytes;
	/** Server entries per tab; their count sets the list length. */
	static String[][] mapLabels;
	/** Server key of each entry. */
	static String[][] mapKeys;
	/** Visible names of the servers. */
	static String[][] bannerTexts;
	/** Per-server value handed to ServerConfig when entering. */
	static String[][] bannerLabels;
	/** Status of each server; indexes the status labels and colours. */
	static byte[][] serverLevels;
	/** Version each server is checked against. */
	static int[][] serverLoads;
	/** Numeric value per server passed on when entering it. */
	static int[][] intTable;
	/** Per-server value stored as ServerConfig.clientId. */
	static String[][] serverIcons;
	static byte[][] byteGrid;
	/** Per-server value stored as ServerConfig.platformId. */
	static String[][] menuTips;
	/**
	 * Argument list per server: element 0 goes to GameScreen2.openDialog, element 1 goes to
	 * startResourceUpdate, and element 2 (if present) prefixes the script base path.
	 */
	static String[][][] layoutTexts;
	/**
	 * Text colour per server status, indexed by the same value as helpTexts2.
	 */
	private static int[] iconColors;
	/**
	 * Status label per server status value; the width of entry 0 is reserved beside each list
	 * name.
	 */
	static String[] helpTexts2;
	/**
	 * Number drawn between two digit glyphs on the account button.
	 */
	private static int displayedNumber;
	/**
	 * Reset to 1 when the account button is confirmed.
	 */
	private static int currentPage;

	/**
     * 构建分区选择面板：分区标签、按钮与服务器列表。
     */
    private static void setupPartition() {
        // Switches the state machine and recomputes layout values before any geometry below is
        // derived.
        GameStateMachine.setState(4);
        computeLayout();
        mode = 28;
        String partition = "LoginPartition";
        barHeight = 28;
        // Height of the tab title image; the list starts this far below the top of the tab area.
        int titleH = GameScreen2.getTileY(1876, 0);
        int panelH = headerHeight;
        int panelW;
        if ((panelW = TipPanel.panelWidth) < 240) panelW = TipPanel.panelWidth;
        // One image-id pair per known tab name, chosen by matching the name below; entry 15 is
        // also the fallback for unmatched names.
        short[][] tabIds = {
            {3464, 3463}, {3450, 3449}, {3460, 3459}, {3470, 3469},
            {3436, 3435}, {3454, 3453}, {3422, 3421}, {3414, 3413},
            {3442, 3441}, {3466, 3465}, {3420, 3419}, {3486, 3485},
            {3404, 3487}, {3482, 3481}, {3484, 3483}, {3448, 3447},
            {3408, 3407}, {3444, 3443}, {3412, 3411}, {3476, 3475},
            {3446, 3445}, {3410, 3409}, {3406, 3405}, {3426, 3425},
            {3428, 3427}, {3452, 3451}, {3438, 3437}, {3474, 3473},
            {3430, 3429}, {3432, 3431}, {3480, 3479}, {3462, 3461},
            {3424, 3423}, {3416, 3415}, {3478, 3477}, {3440, 3439},
            {3458, 3457}, {3418, 3417}, {3456, 3455},
        };
        String[] accountKeys = { "PartitionAccount", "PartitionReturn" };
        short[] returnKeys = { -1, 2547 };
        // Centres the panel horizontally. For example, a screen width of 320 and a panel width of
        // 240 give x 40, and y is 0 because panelH equals headerHeight.
        panelBounds = new short[] {
            (short) ((inputDelay - panelW) / 2),
            (short) ((headerHeight - panelH) / 2), (short) panelW,
            (short) panelH
        };
        // Tab area inset 10 px on each side, starting below a 35 px header plus the recent bar.
        // With panelBounds {40,0,240,320} and barHeight 28 this gives {50,63,220,222}.
        short[] panelRect = {
            (short) (panelBounds[0] + 10),
            (short) (panelBounds[1] + 35 + barHeight),
            (short) (panelBounds[2] - 20),
            (short) (panelBounds[3] - 70 - barHeight)
        };
        // Drops any earlier menu and tab strip under this key so that rebuilding does not stack
        // duplicates.
        MenuManager.removeMenu(partition, true);
        TabStrip.removeTab(partition);
        CommandQueue.addPositionedCommand(accountKeys[0], 8, returnKeys[0], returnKeys[0], "", barWidth);
        CommandQueue.addPositionedCommand(accountKeys[1], 8, returnKeys[1], returnKeys[1], "", headerHeight2);
        // The two buttons are placed only when addGroup returns 0; both sit 3 px below the tab
        // area, with the account button at the left and the return button right-aligned 10 px from
        // the panel edge.
        if (MenuManager.addGroup(partition) == 0) {
            MenuManager.addItemAt(partition, accountKeys[0], (short) (TipPanel.panelX + 10), (short) (panelRect[1] + panelRect[3] + 3));
            MenuManager.addItemAt(partition, accountKeys[1], (short) (TipPanel.panelX + TipPanel.panelWidth - headerHeight2 - 10), (short) (panelRect[1] + panelRect[3] + 3));
        }
        TabStrip.addTab(partition, panelRect);
        // The first tab name is skipped when the first tab has no entries.
        for (int idx = 0; idx < connectNames.length - (mapLabels[0].length <= 0 ? 1 : 0); idx++) {
            String tabName;
            // Names must match exactly; every known name adds its own fixed image pair.
            if ((tabName = connectNames[idx + (mapLabels[0].length <= 0 ? 1 : 0)]).equals("\u63a8\u8350")) TabStrip.addTabItem(partition, tabIds[0], null); else if (tabName.equals("\u5168\u90e8")) TabStrip.addTabItem(partition, tabIds[1], null); else if (tabName.equals("\u53cc\u7ebf")) TabStrip.addTabItem(partition, tabIds[2], null); else if (tabName.equals("\u79fb\u52a8")) TabStrip.addTabItem(partition, tabIds[3], null); else if (tabName.equals("\u8054\u901a")) TabStrip.addTabItem(partition, tabIds[4], null); else if (tabName.equals("\u4e09\u7ebf")) TabStrip.addTabItem(partition, tabIds[5], null); else if (tabName.equals("\u591a\u7ebf")) TabStrip.addTabItem(partition, tabIds[6], null); else if (tabName.equals("\u5317\u65b9")) TabStrip.addTabItem(partition, tabIds[7], null); else 
            if (tabName.equals("\u5357\u65b9")) TabStrip.addTabItem(partition, tabIds[8], null); else 
            if (tabName.equals("\u7f51\u901a")) TabStrip.addTabItem(partition, tabIds[9], null); else 
            if (tabName.equals("\u7535\u4fe1")) TabStrip.addTabItem(partition, tabIds[10], null); else 
            if (tabName.equals("\u6700\u70ed")) TabStrip.addTabItem(partition, tabIds[11], null); else 
            if (tabName.equals("\u6700\u65b0")) TabStrip.addTabItem(partition, tabIds[12], null); else 
            if (tabName.equals("\u6700\u706b")) TabStrip.addTabItem(partition, tabIds[13], null); else 
            if (!tabName.equals("\u6700\u8fd1"))
            	if (tabName.equals("\u5176\u4ed6")) TabStrip.addTabItem(partition, tabIds[15], null);
            	else
            	{
            // The chain continues here, and any name not listed falls through to tabIds[15].
            if (tabName.equals("IOS")) TabStrip.addTabItem(partition, tabIds[16], null); else 
            if (tabName.equals("\u8bfa\u57fa\u4e9a")) TabStrip.addTabItem(partition, tabIds[17], null); else 
            if (tabName.equals("\u5b89\u5353")) TabStrip.addTabItem(partition, tabIds[18], null); else 
            if (tabName.equals("\u667a\u80fd")) TabStrip.addTabItem(partition, tabIds[19], null); else 
            if (tabName.equals("\u666e\u901a")) TabStrip.addTabItem(partition, tabIds[20], null); else 
            if (tabName.equals("IPHONE")) TabStrip.addTabItem(partition, tabIds[21], null); else 
            if (tabName.equals("ANDROID")) TabStrip.addTabItem(partition, tabIds[22], null); else 
            if (tabName.equals("\u6d77\u5916")) TabStrip.addTabItem(partition, tabIds[23], null); else 
            if (tabName.equals("\u97e9\u56fd")) TabStrip.addTabItem(partition, tabIds[24], null); else 
            if (tabName.equals("\u65e5\u672c")) TabStrip.addTabItem(partition, tabIds[25], null); else 
            if (tabName.equals("\u7f8e\u56fd")) TabStrip.addTabItem(partition, tabIds[26], null); else 
            if (tabName.equals("\u8d8a\u5357")) TabStrip.addTabItem(partition, tabIds[27], null); else 
            if (tabName.equals("\u5408\u533a")) TabStrip.addTabItem(partition, tabIds[28], null); else 
            if (tabName.equals("\u6df7\u533a")) TabStrip.addTabItem(partition, tabIds[29], null); else 
            if (tabName.equals("\u7efc\u5408")) TabStrip.addTabItem(partition, tabIds[30], null); else 
            if (tabName.equals("\u6311\u6218")) TabStrip.addTabItem(partition, tabIds[31], null); else 
            if (tabName.equals("\u9ad8\u7ea7")) TabStrip.addTabItem(partition, tabIds[32], null); else 
            if (tabName.equals("\u521d\u7ea7")) TabStrip.addTabItem(partition, tabIds[33], null); else 
            if (tabName.equals("\u4e2d\u7ea7")) TabStrip.addTabItem(partition, tabIds[34], null); else 
            if (tabName.equals("\u514d\u8d39")) TabStrip.addTabItem(partition, tabIds[35], null); else 
            if (tabName.equals("\u6536\u8d39")) TabStrip.addTabItem(partition, tabIds[36], null); else 
            if (tabName.equals("\u9053\u5177")) TabStrip.addTabItem(partition, tabIds[37], null); else 
            if (tabName.equals("\u65f6\u95f4")) TabStrip.addTabItem(partition, tabIds[38], null); else
            	TabStrip.addTabItem(partition, tabIds[15], null);
            	}
        }
        // With panelRect y 63, height 222 and titleH 20, listY is 88 and the list height is
        // 63+222-88-5 = 192.
        int listY = panelRect[1] + titleH + 5;
        listBounds = new short[] {
            (short) (panelRect[0] + 5), (short) listY,
            (short) (panelRect[2] - 10),
            (short) (panelRect[1] + panelRect[3] - listY - 5)
        };
        // The interactive list is the drawn frame shrunk by 3 px at the top and the bottom.
        ListManager.addList(partition, new short[] {
            listBounds[0], (short) (listBounds[1] + 3),
            listBounds[2], (short) (listBounds[3] - 6)
        });
        // -1 differs from any index 1 or higher that updatePartition computes, so the first update
        // sees a tab change and fills the list.
        tabIndex = -1;
        // Initial focus is the recent-server bar.
        focus = 2;
    }

	/**
	 * Handles one frame of input and returns -1 on every path. Focus changes and confirms are read
	 * from the tab strip, the menu, the bar hit-test and the list, in that order; a confirm then
	 * runs the selection block at the end.
	 */
	private static int updatePartition() {
        // Set when the bar's confirm key or a list activation arrives; together with actionState 2
        // it triggers the selection handling.
        int needUpdate = 0;
        String partition = "LoginPartition";
        int actionState;
        // Input is read only when actionState is 0; otherwise the returned state goes straight to
        // the selection check below.
        if ((actionState = TipPanel.getActionState()) == 0) {
            byte prevIndex = tabIndex;
            tabIndex = (byte) TabStrip.getSelectedIndex(partition);
            TabStrip.handleKey(partition, 3);
            byte newIndex;
            // Stores the TabStrip index plus one. For example, TabStrip index 2 gives tabIndex 3;
            // comparing it with prevIndex detects a tab change.
            tabIndex = (byte) ((newIndex = (byte) TabStrip.getSelectedIndex(partition)) + 1);
            if (prevIndex == tabIndex) {
                // These two keys jump the focus to the first or the last menu button.
                if (WindowRegistry.isKeyPressed(131072)) {
                    focus = 1;
                    TipPanel.markActionTime();
                    MenuManager.setSelected(partition, 0);
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(262144)) {
                    focus = 1;
                    TipPanel.markActionTime();
                    // The slot before firstFreeSlot is the last button in use.
                    MenuManager.setSelected(partition, MenuManager.firstFreeSlot(partition) - 1);
                    WindowRegistry.clearInput();
                } else {
                    if (focus == 1) {
                        // With the menu focused, key 2 on the last button is swallowed. Key 1 on
                        // the first button leaves the menu, going to the list when it has rows and
                        // to the bar otherwise.
                        if (!WindowRegistry.isKeyHeld(2) && !WindowRegistry.isKeyPressed(2) || MenuManager.getSelected(partition) != MenuManager.firstFreeSlot(partition) - 1) {
                            if ((WindowRegistry.isKeyHeld(1) || WindowRegistry.isKeyPressed(1)) && MenuManager.getSelected(partition) == 0) {
                                if (ListManager.getItemCount(partition) <= 0) focus = 2; else focus = 0;
                                WindowRegistry.clearInput();
                                return -1;
                            }
                        } else WindowRegistry.clearInput();
                    } else if (focus == 2) {
                        // From the bar, key 2 moves to the list, or to the menu when the list is
                        // empty.
                        if (WindowRegistry.isKeyHeld(2)) {
                            if (ListManager.getItemCount(partition) <= 0) focus = 1; else focus = 0;
                            WindowRegistry.clearInput();
                            return -1;
                        }
                        if (WindowRegistry.isKeyHeld(65536)) {
                            needUpdate = 1;
                            WindowRegistry.clearInput();
                        }
                    }
                    String pollResult;
                    // A poll result ending in "2" counts as activating the selected button; one
                    // ending in "1" moves focus to the menu and ends the frame.
                    if ((pollResult = MenuManager.pollSelection(partition, (focus == 1) ? 3 : 2)).endsWith("2")) actionState = 2; else if (pollResult.endsWith("1")) {
                        focus = 1;
                        WindowRegistry.clearInput();
                        return -1;
                    }
                    if (panelBounds == null) {
                        int screenHeight = headerHeight;
                        int panelW;
                        if ((panelW = TipPanel.panelWidth) < 240) panelW = TipPanel.panelWidth;
                        panelBounds = new short[] {
                            (short) ((inputDelay - panelW) / 2),
                            (short) ((headerHeight - screenHeight) / 2),
                            (short) panelW, (short) screenHeight
                        };
                    }
                    int rowH = TipPanel.getFrameHeight(12);
                    // Same rectangle that drawPartition draws for the recent bar; a true result
                    // moves focus there.
                    if (WindowRegistry.fillRect(1, panelBounds[0] + 10, panelBounds[1] + 10 + rowH + 1, panelBounds[2] - 20, barHeight)) {
                        focus = 2;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    }
                    int inputResult = ListManager.handleInput(partition, (focus == 0) ? 3 : 2);
                    // List results are read only when the list has rows: 10000 or more activates a
                    // row, a value equal to the row count moves focus down to the menu, -1 moves
                    // it up to the bar, and -100 or less keeps focus on the list.
                    if (ListManager.getItemCount(partition) != 0) if (inputResult >= 10000) {
                        focus = 0;
                        needUpdate = 1;
                    } else if (inputResult == ListManager.getItemCount(partition)) {
                        ListManager.getItemCount(partition);
                        focus = 1;
                        WindowRegistry.clearInput();
                    } else if (inputResult == -1) {
                        focus = 2;
                        WindowRegistry.clearInput();
                    } else if (inputResult <= -100) focus = 0;
                }
            } else {
                // Tab changed: request the server lists once, then rebuild the list.
                if (flagBytes[tabIndex] < 0) {
                    String typeList = "";
                    for (int idx = 3; idx < flagBytes.length; idx++) {
                        flagBytes[idx] = 100;
                        typeList = new StringBuffer().append(typeList).append(categories[idx]).append((idx != flagBytes.length - 1) ? "," : "").toString();
                    }
                    // One request covers all those tabs at once.
                    PassportSession.queueRequest(9, new StringBuffer()
                    .append("common/area/type.action?session=")
                    .append(PassportSession.getAccountName())
                    .append("&channelId=")
                    .append(AppConfig.getChannelNum())
                    .append("&gameKey=")
                    .append("diwang.sanguo")
                    .append("&typeId=")
                    .append(typeList)
                    .append("&target=11,12,13,14,15,16,17,18,19,20,21,91")
                    .toString());
                }
                // Rebuilds the list on every tab change, whether or not a request was sent.
                resetPartitionList();
            }
        }
        // For menu focus, button 0 switches to mode 50 at page 1, and button 1 restores the
        // account and clears server data.
        if (actionState == 2 || needUpdate != 0) if (focus == 1) {
            byte menuState;
            if ((menuState = MenuManager.getSelected("LoginPartition")) == 0) {
                mode = 50;
                currentPage = 1;
                resetSelection();
                layoutPanels();
            } else if (menuState == 1) {
                restoreAccount();
                clearServerData();
            }
        } else if (focus == 0 || focus == 2) {
            Object placeholder1 = null, placeholder2 = null, placeholder3 = null, placeholder4 = null, placeholder5 = null;
            int hitIndex = 0, hitCount = 0, hitFlag = 0, selIdx = ListManager.getSelected("LoginPartition");
            String mapKey;
            int load;
            int serverId;
            String bannerLabel;
            String menuTip;
            String[] texts;
            byte level;
            String iconName;
            // The bar always stands for entry [0][0] and does nothing when tab 0 has no names.
            if (focus == 2) {
                if (bannerTexts == null || bannerTexts[0] == null || bannerTexts[0].length == 0) return -1;
                mapKey = mapKeys[0][0];
                load = serverLoads[0][0];
                serverId = intTable[0][0];
                bannerLabel = bannerLabels[0][0];
                menuTip = menuTips[0][0];
                texts = layoutTexts[0][0];
                level = serverLevels[0][0];
                iconName = serverIcons[0][0];
            } else {
                mapKey = mapKeys[tabIndex][selIdx];
                load = serverLoads[tabIndex][selIdx];
                serverId = intTable[tabIndex][selIdx];
                bannerLabel = bannerLabels[tabIndex][selIdx];
                menuTip = menuTips[tabIndex][selIdx];
                texts = layoutTexts[tabIndex][selIdx];
                level = serverLevels[tabIndex][selIdx];
                iconName = serverIcons[tabIndex][selIdx];
               }
            String platform = menuTip;
            // platformId and clientId are stored before branching, so they are already set on all
            // three paths below.
            ServerConfig.platformId = menuTip;
            String clientId = iconName;
            ServerConfig.clientId = iconName;
            // A server version above the stored one goes to selectItem(29). Status 0 takes the
            // character-info path with request 101 and keeps the key in roleName. Any other status
            // enters the server, passing intTable's value rather than the load.
            if (load > ServerConfig.getStoredVersion()) selectItem(29); else if (level == 0) {
                String extra = bannerLabel;
                ServerConfig.extraParam = bannerLabel;
                TipPanel.showInfoDialog(LocaleStrings.localize(1465, "di_\u8054\u7f51\u8f6c\u670d\u89d2\u8272", null));
                String serverKey = mapKey;
                roleName = mapKey;
                PassportSession.queueRequest(101, new StringBuffer().append("/getCharacterInfo?session=").append(PassportSession.getAccountName()).append("&channel=").append(AppConfig.getChannelNum()).append("&serverKey=").append(serverKey).toString());
            } else enterServer(serverId, bannerLabel, menuTip, texts, level);
        }
        return -1;
    }

	/**
	 * Applies a server's settings and then, by kind, either selects a fixed item, offers a version
	 * update, or opens the server and starts the resource update (mode 40). argList needs at least
	 * two entries on the last path.
	 */
	private static void enterServer(int serverId, String bannerLabel, String menuTip, String[] argList, int kind) {
        String platform = menuTip;
        ServerConfig.platformId = menuTip;
        ServerConfig.setServerBase(bannerLabel);
        ServerConfig.setConnectTimeout(serverId);
        // With fewer than three arguments, basePath keeps its previous value.
        if (argList.length >= 3) CopyerList.basePath = new StringBuffer().append(argList[2]).append("COMScript/").toString();
        // Kinds 0, 1 and 2 map to items 32, 33 and 34 and stop. Other kinds compare serverId with
        // the stored version, and only when enough time has passed since gameDate.
        if (kind == 0) selectItem(32); else if (kind == 1) selectItem(33); else if (kind == 2) selectItem(34); else if (serverId > ServerConfig.getStoredVersion() && GameStateMachine.getElapsed() - CopyerList.gameDate >= 604800000L) {
            // Offer the update at most once a week.
            CopyerList.setGameDate(GameStateMachine.getElapsed());
            // Two mother-id prefixes keep the current mode; all others switch to mode 53.
            if (!AppConfig.getMotherId().startsWith("tiantian") && !AppConfig.getMotherId().startsWith("GBL")) mode = 53;
            String[] actions = { "update", TipPanel.returnKey };
            short[] actionKeys = { 3295, 2547 };
            String[] actionLabels = { "\u7248\u672c\u66f4\u65b0", "\u8fd4\u56de" };
            String curVer;
            String title;
            // The dialog text carries the current full version and serverId as the newest version.
            TipPanel.openDialog(title = LocaleStrings.localize(1515, "re_\u63d0\u793a\u66f4\u6700\u65b0\u7248", new String[][] { { "\u5f53\u524d\u7248\u672c", curVer = AppConfig.getFullVersion() }, { "\u6700\u65b0\u7248\u672c", new StringBuffer().append("").append(serverId).toString() } }), actions, actionKeys, actionLabels, 0);
            TipPanel.setTipPending(true);
            // Keeps the arguments until the dialog is answered.
            pendingArgs = argList;
        } else {
            GameScreen2.openDialog(
              ServerConfig.platformId, argList[0], 5120);
            // The palette comes from cacheSizes, indexed by setting 4.
            GameScreen2.hideLayer(CopyerList.cacheSizes[CopyerList.getSetting(4)]);
            startResourceUpdate(0, argList[1]);
            mode = 40;
        }
    }

	/**
	 * Paints the panel, the tabs, the recent-server bar, the server list (or a status message),
	 * the menu and the account-button number, using the same geometry as the input code.
	 */
	private static void drawPartition() {
        // Restores the backup saved by resetPartitionList; it is cancelled at the end of this
        // frame.
        if (busy) GameScreen.restoreScreenBackup();
        String partition = "LoginPartition";
        GameScreen2.drawImage(1622, (inputDelay - GameScreen2.getTileX(1622, 0)) / 2, (headerHeight - GameScreen2.getTileY(1622, 0)) / 2, 0);
        TipPanel.drawWindow(1, (inputDelay - TipPanel.panelWidth) / 2, 0, TipPanel.panelWidth, headerHeight);
        TabStrip.paintTab(partition);
        TipPanel.drawWindow(5, listBounds[0], listBounds[1], listBounds[2], listBounds[3]);
        if (panelBounds == null) {
            int screenH = headerHeight;
            int panelW;
            if ((panelW = TipPanel.panelWidth) < 240) panelW = TipPanel.panelWidth;
            panelBounds = new short[] {
                (short) ((inputDelay - panelW) / 2),
                (short) ((headerHeight - screenH) / 2), (short) panelW,
                (short) screenH
            };
        }
        int rowH = TipPanel.getFrameHeight(12);
        TipPanel.drawTextPanel(panelBounds[0] + 10, panelBounds[1] + 10, 12, panelBounds[2] - 20, "", false);
        GameScreen2.drawImage(1700, panelBounds[0] + 15, panelBounds[1] + 10 + (rowH - GameScreen2.getTileY(1700, 0)) / 2, 0);
        TipPanel.drawWindow(5, panelBounds[0] + 10, panelBounds[1] + 10 + rowH + 1, panelBounds[2] - 20, barHeight);
        // Focus frame drawn 2 px left and 3 px above the bar and 6 px larger in each dimension.
        if (focus == 2) TipPanel.drawWindow(3, panelBounds[0] + 10 - 2, panelBounds[1] + 10 + rowH + 1 - 3, panelBounds[2] - 20 + 6, barHeight + 6);
        if (bannerTexts != null && bannerTexts[0] != null && bannerTexts[0].length != 0) {
            // While a backup exists the name is drawn statically; otherwise it scrolls only when
            // the bar is focused and the name is wider than the space.
            if (GameScreen.backupTaken) UiDraw.drawText(bannerTexts[0][0], panelBounds[0] + 10 + 10, panelBounds[1] + 10 + rowH + 1 + (25 - lineHeight) / 2, 0, 8321219); else ScrollTextManager.showScrollText("ServerRecentlyName", bannerTexts[0][0], panelBounds[0] + 10 + 10, panelBounds[1] + 10 + rowH + 1 + (25 - lineHeight) / 2, panelBounds[2] - 20 - 10, focus == 2 && UiDraw.stringWidth(bannerTexts[0][0]) > panelBounds[2] - 20 - 10, 8321219);
            String name;
            // Status label right-aligned 5 px inside the text area. With panel x 40 and width 240,
            // the area starts at 60 and is 210 wide, so the label ends at 265.
            TipPanel.drawOutlinedText(name = helpTexts2[serverLevels[0][0]], panelBounds[0] + 10 + 10 + (panelBounds[2] - 20 - 10) - 5 - UiDraw.stringWidth(name), panelBounds[1] + 10 + rowH + 1 + (25 - lineHeight) / 2, iconColors[serverLevels[0][0]], 0, 0);
        } else TipPanel.drawOutlinedText(LocaleStrings.localize(1439, "di_\u65e0\u8fd1\u4fe1\u606f", null), panelBounds[0] + 10 + 10, panelBounds[1] + 10 + rowH + 1 + (28 - lineHeight) / 2, 8321219, 0, 0);
        if (ListManager.getItemCount(partition) <= 0) {
            // Clamps the initial -1 before it is used as an array index.
            if (tabIndex == -1) tabIndex = 0;
            byte flag = flagBytes[tabIndex];
            Object placeholder = null;
            String msg;
            // Flag 0 and flag 100 each have their own message; any other value shows the third
            // message.
            if (flag == 0) msg = LocaleStrings.localize(1440, "di_\u65e0\u670d\u4fe1\u606f", null); else if (flag == 100) msg = LocaleStrings.localize(1441, "di_\u670d\u52a1\u5668\u5217", null); else msg = LocaleStrings.localize(1442, "di_\u670d\u5217\u5931\u8d25", null);
            TipPanel.drawOutlinedText(msg, listBounds[0] + 10, listBounds[1] + 5, 8321219, 0, 0);
        } else {
            if (tabIndex == -1) tabIndex = 0;
            ListManager.drawList(partition, listBounds[0] + listBounds[2] - 10, listBounds[1] + 7, listBounds[3] - 14);
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(listBounds[0], listBounds[1], listBounds[2], listBounds[3] - 6);
            // Slot 4 is taken as the scroll offset, and slot 5 divided by the row count, minus 3,
            // gives the row height. For example, 150 over 5 rows gives 27.
            short firstOffset = ListManager.getList(partition)[4];
            int itemH = ListManager.getList(partition)[5] / ListManager.getItemCount(partition) - 3;
            int textW = listBounds[2] - UiDraw.stringWidth(helpTexts2[0]) - 30;
            int rightX = listBounds[2] - 15;
            int leftX = listBounds[0] + 3;
            int topY = listBounds[1] + 3;
            for (int idx = 0; idx < ListManager.getItemCount(partition); idx++) {
                int itemY;
                // Skips rows that lie entirely outside the visible range.
                if ((itemY = ListManager.getItemOffset(partition, idx) - firstOffset) + itemH <= 0 || itemY > listBounds[1] + listBounds[3]) continue;
                int selected = (ListManager.getSelected(partition) == idx && focus == 0) ? 1 : 0;
                // Tab 0 is padded to three rows by resetPartitionList; the padding rows show the
                // placeholder text.
                if (tabIndex == 0 && idx >= bannerTexts[tabIndex].length) TipPanel.drawOutlinedText(LocaleStrings.localize(1439, "di_\u65e0\u8fd1\u4fe1\u606f", null), leftX + 5, topY + itemY + (itemH - textHeight) / 2, 8321219, 0, 0); else {
                    // Each row has its own scroll key, so rows scroll independently.
                    if (GameScreen.backupTaken) UiDraw.drawText(bannerTexts[tabIndex][idx], leftX + 5, topY + itemY + (itemH - textHeight) / 2, 0, 8321219); else ScrollTextManager.showScrollText(new StringBuffer().append("targetName").append(idx).toString(), bannerTexts[tabIndex][idx], leftX + 5, topY + itemY + (itemH - textHeight) / 2, textW, selected != 0 && UiDraw.stringWidth(bannerTexts[tabIndex][idx]) > textW, 8321219);
                    String label;
                    TipPanel.drawOutlinedText(label = helpTexts2[serverLevels[tabIndex][idx]], leftX + rightX - 5 - UiDraw.stringWidth(label), topY + itemY + (itemH - textHeight) / 2, iconColors[serverLevels[tabIndex][idx]], 0, 0);
                }
                // Separator drawn 25 px below the row top, matching the 25 px row size.
                TipPanel.drawTextPanel(leftX + 5, topY + itemY + 25, 10, rightX - 10, "", false);
                if (selected != 0) TipPanel.drawWindow(3, leftX - 2, topY + itemY - 3, rightX + 6, itemH + 9);
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        MenuManager.renderMenu(partition, focus == 1, true);
        int digitUnit = TipPanel.getDigitUnit(5);
        int digitHeight = TipPanel.getDigitHeight(5);
        // Vertically centres image 2788 inside the button height; the digits below are centred the
        // same way.
        int digitTop =  (buttonMask - GameScreen2.getTileY(2788, 0)) / 2;
        int menuX = MenuManager.getItemX(partition, "PartitionAccount");
        int menuY = MenuManager.getItemY(partition, "PartitionAccount");
        GameScreen2.drawImage(2788, menuX + (barWidth - digitUnit * 4 - GameScreen2
        		.getTileX(2788, 0)) / 2, menuY + digitTop, 0);
        int digitY =  (buttonMask - digitHeight) / 2;
        // Glyph 14, the number, then glyph 15 fill the right four digit widths of the account
        // button.
        TipPanel.drawDigit(14, 5, menuX + barWidth - digitUnit * 4, menuY +digitY);
        TipPanel.drawNumber(5, displayedNumber, -1, menuX + barWidth - digitUnit * 3, menuY + digitY, true);
        TipPanel.drawDigit(15, 5, menuX + barWidth - digitUnit * 2, menuY + digitY);
        // The backup lasts only this one frame.
        if (busy) {
            busy = false;
            GameScreen.cancelBackup();
        }
    }

	/**
	 * Clears and refills the list for the current tab, saving a screen backup so the next draw
	 * starts from it.
	 */
	private static void resetPartitionList() {
        busy = true;
        GameScreen.saveScreenBackup(true);
        String partition = "LoginPartition";
        ListManager.removeItems("LoginPartition");
        int count = mapLabels[tabIndex].length;
        // Tab 0 with one or two entries is padded to three rows; for example, 2 entries give 3
        // rows.
        if (tabIndex == 0 && mapLabels[tabIndex].length < 3 && mapLabels[tabIndex].length > 0) count = 3;
        // An empty tab moves focus to the bar.
        if (count == 0) focus = 2;
        for (int idx = 0; idx < count; idx++) ListManager.setItemSize(partition, 25);
        ListManager.selectItem(partition, 0);
    }

	/**
	 * Switches to mode 58 at activation step 4, shows the target dialog, and hides the tip.
	 */
	private static void enterLoginScreen(String target) {
        mode = 58;
        activationStep = 4;
        TipPanel.showDialog(target, 0);
        TipPanel.setTipPending(false);
        TipPanel.setTipVisible(false);
    }
}
