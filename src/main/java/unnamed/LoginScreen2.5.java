/*
 * Builds, draws and handles input for the screens around login, all as static methods over shared
 * static state: the account menu, account binding, password change, help list, icon selection,
 * country list and country detail. Each init method sets mode, deletes and recreates a named menu
 * group, registers its commands in CommandQueue and places them with MenuManager. The draw methods
 * read those positions back with getItemX/getItemY and the sizes with getCooldown/getDuration.
 * Server replies are read from DataReader streams and routed through selectItem. Country data is
 * loaded into parallel [group][row] arrays and then shown by the list and detail screens.
 */
package unnamed;

public final class LoginScreen2 {

	/**
	 * Screen state chosen by the init methods: 8 account menu, 10 password change, 20 help list,
	 * 32 country list.
	 */
	public static int mode;

	// 屏幕宽高
	private static final int screenWidth = ThreadUtil.getScreenWidth();

	private static final int screenHeight = ThreadUtil.getScreenHeight();

	private static final int bottomMargin = TipPanel.getFrameHeight(8);

	private static final int textHeight = UiDraw.getFontHeight();

	/**
	 * Starts out as the screen width despite its name, and is used as that width when scaling and
	 * centering.
	 */
	private static int inputDelay = ThreadUtil.getScreenWidth();

	/**
	 * Starts out as the screen height.
	 */
	private static int headerHeight = ThreadUtil.getScreenHeight();

	private static int lineHeight = UiDraw.getFontHeight();

	/**
	 * Scale step from the width: 240 px gives 5 and 480 px gives 10, truncated by integer
	 * division. Static initializers run in textual order, so inputDelay must stay declared above
	 * this line or this reads 0.
	 */
	private static int scaleUnit = 5 * LoginScreen2.inputDelay / 240;

	/**
	 * For example, a 240 px wide screen gives 40 + 2 * 5 = 50.
	 */
	private static int headerHeight2 = 40 + 2 * LoginScreen2.scaleUnit;

	/**
	 * originX, loginCode, outputZ and outputW are passed as x, y, width and height of the main
	 * window frame. The alter and help panels lay out from them too.
	 */
	public static int originX;

	public static int loginCode;

	public static int outputZ;

	public static int outputW;

	private static int rowHeight;

	/**
	 * Set in showCountryList to a third of outputZ, and used by drawMapPanel as the width of its
	 * two icon panels.
	 */
	private static int columnWidth;

	/**
	 * Extra vertical space added between the password-change input rows.
	 */
	private static int itemGap;

	private static String headerText = LocaleStrings.localize(1373, "di_注请阅读", null);

	/**
	 * Parallel to bindingButtons. Index 3 is the back entry, which is given command type 1 and
	 * pinned near the bottom.
	 */
	private static short[] bindCodes = { 1720, 1718, 1722, 1762 };

	private static String[] bindingButtons = new String[] { "账号绑定", "修改密码", "找回密码", "返回" };

	/**
	 * Set by initAccountPanel to half the screen width and used as the button width.
	 * initAlterPanel reads it without setting it, so it gets whatever value was last stored here.
	 */
	private static int bindingIndex;

	private static String accMenuKey = "accM";

	private static boolean bindingEnabled;

	/**
	 * The first three entries are the label icons of the three binding inputs.
	 */
	private static short[] labelIds = new short[] { 1751, 1743, 1746, 1725, 1723 };

	// 账号绑定
	private static String bindAccount = "";

	private static String bindPassword = "";

	private static String bindTel = "";

	private static String bindingKey = "binding";

	private static int bindChoice;

	/**
	 * Entries 0 to 2 are the input rows and entries 3 and 4 the buttons. The y of entry 4 anchors
	 * the note text below them.
	 */
	private static String[] bindItemNames = { "bInput1", "bInput2", "bInput3", "bindB1", "bindB2" };

	// 修改密码
	private static int alterChoice;

	/**
	 * Entries 0 to 3 are the icons beside the four input rows. Entries 4 and 5 are the command
	 * codes of the two buttons.
	 */
	private static short[] alterCodes = { 1751, 1748, 1747, 1744, 1767, 1762 };

	private static String alterAccount = "";

	private static String alterTextB = "";

	private static String alterTextC = "";

	private static String alterTextD = "";

	private static String alterPwKey = "alterPW";

	private static String alterCmdKey = "alterCmd";

	/**
	 * The last entry is the back button, which is placed at the bottom of the window.
	 */
	private static short[] helpCodes = { 1665, 1666, 1667, 1668, 1669, 1762 };

	private static String helpListKey = "helpList";

	private static short helpButtonWidth;

	/**
	 * Focus position on the icon screen as one running index: row A slots come first, then row B
	 * slots, then the text field, then the two icon panels.
	 */
	private static int cursorIndex2;

	private static short[] iconCodesA;

	private static short[] iconCodesB;

	private static String iconText;

	/**
	 * Indexed [group][slot][0 for x, 1 for y]. Groups 0 and 1 are the icon rows, 2 the text field,
	 * and 3 and 4 the two panels.
	 */
	private static short[][][] coordinates;

	/**
	 * Entry [3][0] supplies the width and height of the highlight frame around the two panels.
	 */
	private static short[][][] iconCoordinates;

	private static int cellHeight;

	private static int cellWidth;

	private static int fieldHeight;

	private static int fieldWidth;

	private static int visibleCount;

	private static int scrollOffset;

	private static short cursorIconId;

	/**
	 * Uses the same running index as cursorIndex2 and marks the chosen icon with cursorIconId.
	 */
	private static int selectedCountry;

	// 向左向右箭头位置
	private static int leftArrowX;

	private static int rightArrowX;

	private static int arrowRowY;

	// 国家信息
	private static byte countryMode;

	/**
	 * Despite the name, each entry holds CityMap.getCountryId of that row's title, which
	 * drawCountryList turns into a flag icon.
	 */
	private static short[] countryWidths;

	/**
	 * Which of the two loaded country groups is being shown.
	 */
	private static short countryIndex;

	private static short countryRowHeight;

	/**
	 * 0 gives the country list the keys and the row highlight, 1 gives them to the button menu.
	 */
	private static byte listMenuFocus;

	/**
	 * These six arrays are parallel, indexed [group][row], and filled together by loadCountryData.
	 * The byte entry is shown beside the king with the level suffix.
	 */
	private static long[][] countryIds;

	private static String[][] countryNames;

	private static String[][] countryTitles;

	private static String[][] countryKings;

	private static byte[][] byteGrid;

	private static int[][] countryCities;

	// 国家详细信息界面
	private static short panelWidth;

	private static short detailHeight;

	/**
	 * 0 means the scroll panel has focus, 1 means the button menu has it.
	 */
	private static byte detailMenuFocus;

	static final String[] statusMessages;

	private static int pendingAction;

	static String[][] bannerTexts;

	static String[][] bannerLabels;

	static int[][] serverLoads;

	static int[][] iconSizes;

	// 初始化账号管理菜单
	private static void initAccountPanel() {
		// The back button uses button1Height and the others button2Height, so both frame heights
		// are read up front.
		mode = 8;
		bindingIndex = (short) (screenWidth / 2);
		int button1Height = TipPanel.getFrameHeight(0);
		int button2Height = TipPanel.getFrameHeight(1);
		// Centers the first three buttons vertically. With height 320 and button2Height 30: (320 -
		// 40 * 3) / 2 = 100, so the buttons sit at y 100, 140 and 180.
		int startY = (screenHeight - (button2Height + 10) * (bindCodes.length - 1)) / 2;
		// Removing the group before re-adding it keeps repeated calls from stacking duplicate
		// items.
		MenuManager.removeMenu(accMenuKey, true);
		MenuManager.addGroup(accMenuKey);
		for (int i = 0; i < bindCodes.length; i++) {
			String itemName = "accCmd" + i;
			CommandQueue.addPositionedCommand(itemName, i == 3 ? 1 : 0, bindCodes[i], bindCodes[i], bindingButtons[i],
					bindingIndex);
			if (i == 3) {
				// The back button sits 20 px above the bottom edge rather than in the centered
				// column.
				MenuManager.addItemAt(accMenuKey, itemName, (screenWidth - bindingIndex) / 2,
						screenHeight - 20 - button1Height);
			} else {
				MenuManager.addItemAt(accMenuKey, itemName, (screenWidth - bindingIndex) / 2,
						startY + i * (button2Height + 10));
			}
		}
	}

	// 绘制账号绑定界面
	private static void initBindPanel() {
		drawBackground();
		MenuManager.renderMenu(bindingKey, true, false);
		// Only the three input rows are drawn by hand. The buttons come from renderMenu above.
		for (int i = 0; i < 3; i++) {
			int x = MenuManager.getItemX(bindingKey, bindItemNames[i]);
			int y = MenuManager.getItemY(bindingKey, bindItemNames[i]);
			int width = CommandQueue.getCooldown(bindItemNames[i]);
			int height = CommandQueue.getDuration(bindItemNames[i]);
			short iconId = labelIds[i];
			String text = "";
			if (i == 0) {
				text = bindAccount;
			} else if (i == 1) {
				// Masks any non-empty password with a fixed-length string, so its length is not
				// shown.
				text = bindPassword.equals("") ? "" : "******";
			} else if (i == 2) {
				text = bindTel;
			}
			// Centers the label icon in the row height, for example (30 - 20) / 2 = 5 px down.
			GameScreen2.drawImage(iconId, x, y + (height - GameScreen2.getTileY(iconId, 0)) / 2, 0);
			// Every field is offset by the width of labelIds[2], not its own label's width, so all
			// three fields line up in one column.
			TipPanel.drawInputField(x + GameScreen2.getTileX(labelIds[2], 0) + 4, y, width, height, text,
					bindChoice == i);
		}
		int textX = MenuManager.getItemX(bindingKey, bindItemNames[0]);
		int width = ThreadUtil.getScreenHeight();
		// The note text starts 20 px below the last button.
		int textY = MenuManager.getItemY(bindingKey, bindItemNames[4]) + 20;
		TipPanel.drawShadowedText("\n" + headerText, textX, textY, textX, textY, outputZ - 30, width / 2, 8708054,
				19736);
		TipPanel.drawOutlinedText(LocaleStrings.localize(1404, "di_绑定说明", null), textX, textY, 16737288, 4851720, 0);
		// The tiled overlay is drawn before the tip, so the tip stays on top of the covered
		// screen.
		if (bindingEnabled) {
			UiDraw.fillTiled(1714690, 80, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
			TipPanel.drawTip();
		}
	}

	// 初始化修改密码界面
	private static void initAlterPanel() {
		mode = 10;
		alterChoice = 0;
		// Six px taller than a text line leaves room inside the field frame.
		rowHeight = UiDraw.getFontHeight() + 6;
		int iconWidth = GameScreen2.getTileX(1744, 0);
		int offsetX = originX + 15;
		int offsetY = loginCode + outputW / 10;
		MenuManager.removeMenu(alterPwKey, true);
		MenuManager.addGroup(alterPwKey);
		for (int i = 0; i < 4; i++) {
			String name = alterCmdKey + i;
			// Field width is the window width less a 30 px margin and the icon width. For example
			// 200 - 30 - 20 = 150.
			CommandQueue.addSimpleCommand(name, outputZ - 30 - iconWidth, rowHeight);
			// Fields start iconWidth to the right, leaving the space where drawAlterPanel draws
			// each icon at x minus its width.
			MenuManager.addItemAt(alterPwKey, name, offsetX + iconWidth, offsetY + i * (itemGap + rowHeight));
		}
		int buttonHeight = TipPanel.getFrameHeight(1);
		// Stacks the two buttons upward from 5 px above the bottom edge. With height 320 and
		// button height 30: 320 - 5 - 80 = 235, so they sit at 235 and 275.
		int bottomY = screenHeight - 5 - 2 * (buttonHeight + 10);
		for (int i = 0; i < 2; i++) {
			String name = alterCmdKey + (i + 4);
			CommandQueue.addPositionedCommand(name, 1, alterCodes[i + 4], alterCodes[i + 4], null, bindingIndex);
			MenuManager.addItemAt(alterPwKey, name, (screenWidth - bindingIndex) / 2, bottomY + i * (buttonHeight + 10));
		}
		// Every opening of the screen starts with all four inputs empty.
		alterAccount = "";
		alterTextB = "";
		alterTextC = "";
		alterTextD = "";
		WindowRegistry.clearWindows();
	}

	// 绘制修改密码界面
	private static void drawAlterPanel() {
		drawBackground();
		// The three password inputs are masked whenever they are non-empty. Only the account text
		// is shown as typed.
		String textB = alterTextB.equals("") ? "" : "******";
		String textC = alterTextC.equals("") ? "" : "******";
		String textD = alterTextD.equals("") ? "" : "******";
		String[] inputTexts = new String[] { alterAccount, textB, textC, textD };
		for (int i = 0; i < 4; i++) {
			String name = alterCmdKey + i;
			int x = MenuManager.getItemX(alterPwKey, name);
			int y = MenuManager.getItemY(alterPwKey, name);
			int width = CommandQueue.getCooldown(name);
			int height = CommandQueue.getDuration(name);
			// Each icon sits just left of its field, measured by that icon's own width and
			// centered in the row height.
			GameScreen2.drawImage(alterCodes[i], x - GameScreen2.getTileX(alterCodes[i], 0),
					y + (height - GameScreen2.getTileY(alterCodes[i], 0)) / 2, 0);
			TipPanel.drawInputField(x, y - 4, width, height, inputTexts[i], i == alterChoice);
		}
		MenuManager.renderMenu(alterPwKey, true, true);
	}

	// 初始化帮助列表
	private static void initHelpPanel() {
		mode = 20;
		helpButtonWidth = (short) (screenWidth / 2);
		int button1Height = TipPanel.getFrameHeight(0);
		int button2Height = TipPanel.getFrameHeight(1);
		// Splits the window height into seven equal gaps after seven button heights. With outputW
		// 280 and a button height of 30: (280 - 210) / 7 = 10, so item i sits at loginCode + 10 *
		// (i + 1) + 30 * i.
		int gap = (outputW - button1Height * 7) / 7;
		MenuManager.removeMenu(helpListKey, true);
		MenuManager.addGroup(helpListKey);
		int count = helpCodes.length;
		for (int i = 0; i < count; i++) {
			String name = "helpCmd" + i;
			CommandQueue.addPositionedCommand(name, i == count - 1 ? 1 : 0, helpCodes[i], helpCodes[i], null,
					helpButtonWidth);
			if (i == count - 1) {
				// The last item, the back button, is anchored one gap above the window bottom
				// instead of following the column.
				MenuManager.addItemAt(helpListKey, name, (screenWidth - helpButtonWidth) / 2,
						loginCode + outputW - gap - button2Height);
			} else {
				MenuManager.addItemAt(helpListKey, name, (screenWidth - helpButtonWidth) / 2,
						loginCode + (i + 1) * gap + i * button1Height);
			}
		}
	}

	// 处理创建角色反馈信息
	public static void handleCreatePlayerReply(byte[] data) {
		String streamId = "createPlayer";
		// The reply is read through a fixed stream id, which is closed at the end of the method.
		DataReader.openBytes(data, streamId);
		byte res = DataReader.readByte2(streamId);
		// The message string is read only to move past it. Only the result code decides the
		// outcome.
		DataReader.readUTF2(streamId);
		// Codes 0 to 3 map to items 18 to 21. Any other code, including a negative one, falls to
		// 22.
		if (res == 0) {
			selectItem(18);
		} else if (res == 1) {
			selectItem(19);
		} else if (res == 2) {
			selectItem(20);
		} else if (res == 3) {
			selectItem(21);
		} else {
			selectItem(22);
		}
		DataReader.closeInput(streamId);
	}

	// 绘制图标选择界面
	private static void drawMapPanel() {
		// Centers the background image on the screen.
		GameScreen2.drawImage(1622, (screenWidth - GameScreen2.getTileX(1622, 0)) / 2,
				(screenHeight - GameScreen2.getTileY(1622, 0)) / 2, 0);
		TipPanel.drawWindow(1, originX, loginCode, outputZ, outputW);
		GameScreen2.drawImage(1644, leftArrowX, arrowRowY, 2);
		GameScreen2.drawImage(1644, rightArrowX, arrowRowY, 0);
		int cursor = 0;
		// Draws only the visibleCount slots starting at scrollOffset. This needs visibleCount no
		// larger than a coordinate row, and scrollOffset + visibleCount no larger than the icon
		// arrays.
		for (int j = 0; j < visibleCount; j++) {
			GameScreen2.drawImage(iconCodesA[scrollOffset + j], coordinates[0][j][0], coordinates[0][j][1], 2);
			// In row A a slot's running index is scrollOffset + j.
			if (0 + j + scrollOffset == selectedCountry) {
				GameScreen2.drawImage(cursorIconId, coordinates[0][j][0], coordinates[0][j][1], 0);
			}
			if (scrollOffset + j == cursorIndex2) {
				TipPanel.drawWindow(3, coordinates[0][j][0] - 3, coordinates[0][j][1] - 3, cellWidth + 6,
						cellHeight + 6);
			}
		}
		// Row B's indices start after all of row A's slots, not just the visible ones. With 4
		// slots per row and scrollOffset 1, the first visible B slot has index 4 + 0 + 1 = 5.
		cursor = cursor + coordinates[0].length;
		for (int j = 0; j < visibleCount; j++) {
			GameScreen2.drawImage(iconCodesB[j + scrollOffset], coordinates[1][j][0], coordinates[1][j][1], 2);
			if (cursor + j + scrollOffset == selectedCountry) {
				GameScreen2.drawImage(cursorIconId, coordinates[1][j][0], coordinates[1][j][1], 0);
			}
			if (scrollOffset + j + coordinates[0].length == cursorIndex2) {
				TipPanel.drawWindow(3, coordinates[1][j][0] - 3, coordinates[1][j][1] - 3, cellWidth + 6,
						cellHeight + 6);
			}
		}
		// After both rows, cursor is the text field's index. It is then bumped once for each
		// panel, so with 4 + 4 slots the field is 8 and the panels are 9 and 10.
		cursor = cursor + coordinates[1].length;
		GameScreen2.drawImage(1636, coordinates[2][0][0], coordinates[2][0][1], 0);
		TipPanel.drawInputField(coordinates[2][0][0] + GameScreen2.getTileX(1636, 0), coordinates[2][0][1], fieldWidth,
				fieldHeight, iconText, cursorIndex2 == cursor);
		cursor++;
		TipPanel.drawIconPanel(coordinates[3][0][0], coordinates[3][0][1], 1, columnWidth, 1753,
				cursorIndex2 == cursor);
		cursor++;
		TipPanel.drawIconPanel(coordinates[4][0][0], coordinates[4][0][1], 1, columnWidth, 1762,
				cursorIndex2 == cursor);
		short rangeX = coordinates[3][0][0];
		short rangeY = coordinates[3][0][1];
		// The frame for the focused panel is drawn last, sized from iconCoordinates rather than
		// columnWidth.
		if (cursorIndex2 == cursor) {
			TipPanel.drawWindow(3, coordinates[4][0][0] - 3, coordinates[4][0][1] - 3, iconCoordinates[3][0][0] + 6,
					iconCoordinates[3][0][1] + 6);
		} else if (cursorIndex2 == cursor - 1) {
			TipPanel.drawWindow(3, rangeX - 3, rangeY - 3, iconCoordinates[3][0][0] + 6, iconCoordinates[3][0][1] + 6);
		}
	}

	// 初始化国家列表界面
	public static void openCountryList() {
		mode = 32;
		showCountryList((short) 0);
	}

	// 按分组建立国家列表及菜单
	private static void showCountryList(short level) {
		// Mode 0 is the list state; initCountryDetail switches it to 2.
		LoginScreen2.countryMode = 0;
		countryIndex = level;
		// Sized to the chosen group's row count. drawCountryList indexes this by list row, so the
		// two counts must match.
		countryWidths = new short[countryIds[level].length];
		for (int i = 0; i < countryIds[level].length; i++) {
			countryWidths[i] = CityMap.getCountryId(LoginScreen2.countryTitles[level][i]);
		}
		countryRowHeight = 55;
		ListManager.removeList("chooseCountry");
		// Rows are added only if the list was created, one setItemSize call per country with the
		// fixed 55 px height.
		if (ListManager.addList("chooseCountry",
				new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
						(short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - 15 - bottomMargin) }) == 0) {
			for (int i = 0; i < countryIds[level].length; i++) {
				ListManager.setItemSize("chooseCountry", countryRowHeight);
			}
		}
		columnWidth = outputZ / 3;
		// The two button widths grow with screen width: 240 px gives 50 and 70, and 480 px gives
		// 60 and 80.
		int button1Height = 40 + 10 * ThreadUtil.getScreenWidth() / 240;
		int button2Height = 60 + 10 * ThreadUtil.getScreenWidth() / 240;
		String[] commandNames = new String[] { "countrylist_change", "countrylist_illu", "countrylist_return" };

		MenuManager.removeMenu("chooseCountry", true);
		CommandQueue.addPositionedCommand(commandNames[0], 8, 3137, 3137, "国家", button2Height);
		CommandQueue.addPositionedCommand(commandNames[1], 8, 3139, 3139, "选国说明", button2Height);
		CommandQueue.addPositionedCommand(commandNames[2], 8, 2547, 2547, "", button1Height);
		if (MenuManager.addGroup("chooseCountry") == 0) {
			// All three buttons share one row near the panel bottom: left edge, screen center and
			// right edge.
			int itemY = TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin;
			MenuManager.addItemAt("chooseCountry", commandNames[0], TipPanel.panelX + 5, itemY);
			MenuManager.addItemAt("chooseCountry", commandNames[1], (ThreadUtil.getScreenWidth() - button2Height) / 2, itemY);
			MenuManager.addItemAt("chooseCountry", commandNames[2], TipPanel.panelX + TipPanel.panelWidth - 5 - button1Height,
					itemY);
		}
		// Focus starts on the list rather than the buttons.
		listMenuFocus = 0;
	}

	// 解析两组国家列表数据
	private static void loadCountryData(String s) {
		// All six arrays are replaced, so data from any earlier load is dropped.
		countryIds = new long[2][];
		countryTitles = new String[2][];
		countryNames = new String[2][];
		countryKings = new String[2][];
		byteGrid = new byte[2][];
		countryCities = new int[2][];
		for (int i = 0; i < 2; i++) {
			// Each group starts with a signed byte count. A negative count makes the array
			// allocations throw NegativeArraySizeException.
			byte b = DataReader.readByte2(s);
			countryIds[i] = new long[b];
			countryTitles[i] = new String[b];
			countryNames[i] = new String[b];
			countryKings[i] = new String[b];
			byteGrid[i] = new byte[b];
			countryCities[i] = new int[b];
			for (int j = 0; j < b; j++) {
				// The read order must match the stream layout: long id, name, title, king, byte,
				// short. The name is read before the title.
				countryIds[i][j] = DataReader.readLong2(s);
				countryNames[i][j] = DataReader.readUTF2(s);
				countryTitles[i][j] = DataReader.readUTF2(s);
				countryKings[i][j] = DataReader.readUTF2(s);
				byteGrid[i][j] = DataReader.readByte2(s);
				countryCities[i][j] = DataReader.readShort2(s);
			}
		}
	}

	// 处理服务器反馈结果
	public static void handleSimpleReply(String streamId) {
		// Only the result byte and the message are consumed. The caller owns opening and closing
		// the stream.
		byte b1 = DataReader.readByte2(streamId);
		DataReader.readUTF2(streamId);
		if (b1 == 0) {
			// On success the game-login payload is queued under 4100 before moving to item 1.
			PacketBatch.addPayload((short) 4100, loadGameLoginData());
			selectItem(1);
		} else {
			selectItem(26);
		}
	}

	// 绘制选择国家列表界面
	private static void drawCountryList() {
		GameScreen2.drawImage(1622, (screenWidth - GameScreen2.getTileX(1622, 0)) / 2,
				(screenHeight - GameScreen2.getTileY(1622, 0)) / 2, 0);
		TipPanel.drawWindow(1, originX, loginCode, outputZ, outputW);
		TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2872, false);
		TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth,
				TipPanel.panelHeight - TipPanel.getFrameHeight(9));
		// Buttons are drawn focused only while listMenuFocus is 1.
		MenuManager.renderMenu("chooseCountry", listMenuFocus == 1, true);
		short listX = ListManager.getList("chooseCountry")[0];
		short listY = ListManager.getList("chooseCountry")[1];
		short listWidth = ListManager.getList("chooseCountry")[2];
		short listHeight = ListManager.getList("chooseCountry")[3];
		// An empty list draws a placeholder and returns before the scrollbar and clip are touched.
		if (ListManager.getItemCount("chooseCountry") <= 0) {
			TipPanel.drawWindow(5, listX, listY, listWidth, listHeight);
			TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_列表为空", null), listX + 5, listY + 10, 8321219, 0,
					0);
			return;
		}
		ListManager.drawList("chooseCountry", listX + listWidth, listY, listHeight);
		// Spreads element 5 of the list bounds evenly over the items and keeps 3 px between
		// frames. For example 165 / 3 - 3 = 52.
		int itemHeight = ListManager.getList("chooseCountry")[5] / ListManager.getItemCount("chooseCountry") - 3;
		short scrollY = ListManager.getList("chooseCountry")[4];
		// The current clip is saved so it can be restored after the rows are drawn.
		int[] clip = UiDraw.getClip();
		UiDraw.setClip(listX, listY - 3, listWidth, listHeight);
		for (int i = 0; i < ListManager.getItemCount("chooseCountry"); i++) {
			int itemY;
			// 只绘制处于可见区域内的条目
			if ((itemY = ListManager.getItemOffset("chooseCountry", i)) + itemHeight - scrollY > 0
					&& itemY - scrollY <= listHeight) {
				// The row highlight shows only while the list, not the menu, has focus.
				boolean selected = ListManager.getSelected("chooseCountry") == i && listMenuFocus == 0;
				TipPanel.drawWindow(5, listX, listY + itemY - scrollY, listWidth, itemHeight);
				int rowY = listY - scrollY + itemY;
				short flagIcon = TipPanel.pickFrame(countryWidths[i], 0);
				int flagWidth = GameScreen2.getTileX(flagIcon, 0);
				int flagHeight = GameScreen2.getTileY(flagIcon, 0);
				// The flag is centered in the fixed 55 px row. Text lines sit at rowY, rowY + 18
				// and rowY + 34.
				GameScreen2.drawImage(flagIcon, listX + 5, rowY + (countryRowHeight - flagHeight) / 2, 0);
				TipPanel.drawOutlinedText(countryNames[countryIndex][i] + "(" + countryTitles[countryIndex][i] + ")",
						listX + flagWidth + 15, rowY, 8321219, 0, 0);
				TipPanel.drawOutlinedText(LocaleStrings.localize(330, "di_国王", null) + ":"
						+ countryKings[countryIndex][i] + "(" + byteGrid[countryIndex][i]
						+ LocaleStrings.localize(1586, "di_级", null) + ")", listX + flagWidth + 15,
						rowY + countryRowHeight / 3, 3381657, 0, 0);
				TipPanel.drawOutlinedText(LocaleStrings.localize(148, "di_城池", null) + ":"
						+ countryCities[countryIndex][i], listX + flagWidth + 15, rowY + countryRowHeight / 3 + 16,
						3381657, 0, 0);
				if (selected) {
					TipPanel.drawWindow(3, listX - 2, listY + itemY - 3 - scrollY, listWidth + 4, itemHeight + 6);
				}
			}
		}
		UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
		TipPanel.drawTextPanel(listX, listY + listHeight, 10, listWidth, "", false);
	}

	// 初始化国家详细信息界面
	static void initCountryDetail() {
		// Detail state; pendingAction is reset to -1 in the same step.
		countryMode = 2;
		pendingAction = -1;
		String menuKey = "countrydetail";
		String[] commandNames = { "countrydetail_join", "countrydetail_return", "countrydetail_force" };
		// Scales with width: 360 px gives padding 10 and a button width of 70.
		int padding = 5 * screenWidth / 180;
		int footerHeight = TipPanel.getFrameHeight(8);
		int buttonWidth = 50 + padding * 2;
		panelWidth = (short) (TipPanel.panelWidth - 10);
		detailHeight = (short) (TipPanel.footerY - 15 - footerHeight);
		MenuManager.removeMenu(menuKey, true);
		// 已加入国家时显示更换加入与势力地图
		if (PlayerInfo.getCap() >= 0L) {
			CommandQueue.addPositionedCommand(commandNames[0], 8, 2869, 2869, "更换加入", buttonWidth);
			CommandQueue.addPositionedCommand(commandNames[2], 8, 3616, 3616, "势力地图", buttonWidth);
		} else {
			CommandQueue.addPositionedCommand(commandNames[0], 8, 2851, 2851, "直接加入", buttonWidth);
		}
		CommandQueue.addPositionedCommand(commandNames[1], 8, 2547, 2547, "", buttonWidth);
		if (MenuManager.addGroup(menuKey) == 0) {
			int itemY = TipPanel.panelY + TipPanel.panelHeight - 5 - footerHeight;
			// With three buttons the join button is centered between force on the left and return
			// on the right. Otherwise join takes the left slot.
			if (PlayerInfo.getCap() >= 0L) {
				MenuManager.addItemAt(menuKey, commandNames[2], TipPanel.panelX + 5, itemY);
				MenuManager.addItemAt(menuKey, commandNames[0], (inputDelay - buttonWidth) / 2, itemY);
			} else {
				MenuManager.addItemAt(menuKey, commandNames[0], TipPanel.panelX + 5, itemY);
			}
			MenuManager.addItemAt(menuKey, commandNames[1], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth,
					itemY);
		}
		ImageCache.removeEntry(menuKey);
		ImageCache.addEntry(menuKey, new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
				panelWidth, detailHeight });
		ListManager.getSelected("chooseCountry");
		int iconHeight = GameScreen2.getTileY(2126, 0);
		String description = CountryScreen.corpAlias;
		// Content height is the flag height, 5 px, eight text lines and the wrapped description.
		// For example 40 + 5 + 8 * 16 + 48 = 221.
		int contentHeight = iconHeight + 5 + 8 * textHeight + TipPanel.measureText(description, panelWidth - 20);
		ImageCache.setSize(menuKey, panelWidth, contentHeight);
		// The detail screen opens with the menu focused, not the scroll panel.
		detailMenuFocus = 1;
	}

	// 处理国家详细信息界面的输入, 返回 1 加入, 0 返回, 2 势力地图, -1 无操作
	static int updateCountryDetail() {
		String menuKey = "countrydetail";
		// Focus goes back to the menu when the panel update returns 2, or while the panel has
		// focus and state entry 3 has reached entry 7. Clearing keys stops the same press from
		// acting twice.
		if (ImageCache.handleDrag("countrydetail", detailMenuFocus == 0 ? 3 : 2) == 2
				|| ImageCache.getEntry(menuKey)[3] >= ImageCache.getEntry(menuKey)[7] && detailMenuFocus == 0) {
			detailMenuFocus = 1;
			WindowRegistry.presentFrame();
		}
		// Key code 1, pressed or held, on the first menu item hands focus to the scroll panel.
		if (detailMenuFocus == 1 && MenuManager.getSelected(menuKey) == 0
				&& (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
			detailMenuFocus = 0;
			WindowRegistry.presentFrame();
		}
		// These two shortcut codes jump to the first or the last menu item and force focus onto
		// the menu.
		if (WindowRegistry.isKeyPressed(131072)) {
			detailMenuFocus = 1;
			TipPanel.markActionTime();
			MenuManager.setSelected(menuKey, 0);
			WindowRegistry.presentFrame();
		} else if (WindowRegistry.isKeyPressed(262144)) {
			detailMenuFocus = 1;
			TipPanel.markActionTime();
			MenuManager.setSelected(menuKey, MenuManager.countItems(menuKey) - 1);
			WindowRegistry.presentFrame();
		}
		String command;
		// Only commands ending in "2" are acted on. The prefix picks 1 for join, 0 for return or 2
		// for the map, and anything else gives -1.
		if ((command = MenuManager.pollSelection(menuKey, detailMenuFocus == 1 ? 3 : 2)).endsWith("2")) {
			String[] commandNames = { "countrydetail_join", "countrydetail_return", "countrydetail_force" };
			if (command.startsWith(commandNames[0])) {
				return 1;
			}
			if (command.startsWith(commandNames[1])) {
				return 0;
			}
			if (command.startsWith(commandNames[2])) {
				return 2;
			}
		}
		return -1;
	}

	// 绘制国家详细信息界面
	static void drawCountryDetail() {
		TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2835, false);
		TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth,
				TipPanel.panelHeight - TipPanel.getFrameHeight(9));
		String menuKey = "countrydetail";
		MenuManager.renderMenu("countrydetail", detailMenuFocus == 1, false);
		int x = TipPanel.panelX + 5;
		int y = TipPanel.contentY + 5;
		TipPanel.drawWindow(5, x, y, panelWidth, detailHeight);
		x += 5;
		y += 5;
		// The flag comes from the detail title, the same way the list derives flags from titles.
		short flagIcon = TipPanel.pickFrame(CityMap.getCountryId(CountryScreen.corpMotto), 0);
		int flagHeight = GameScreen2.getTileY(flagIcon, 0);
		int flagWidth = GameScreen2.getTileX(flagIcon, 0);
		GameScreen2.drawImage(flagIcon, x, y, 0);
		UiDraw.drawText(CountryScreen.corpName + "(" + CountryScreen.corpMotto + ")", x + flagWidth + 5, y + 3, 0,
				16383799);
		UiDraw.drawText(LocaleStrings.localize(330, "di_国王", null) + ":" + CountryScreen.leaderName2,
				x + flagWidth + 5, y + flagHeight / 2, 0, 13421772);
		int textTop = y + (flagHeight + 5);
		TipPanel.drawTextPanel(x, textTop - 2, 10, panelWidth - 10, "", false);
		ImageCache.drawEntry(menuKey, x + panelWidth - 15, textTop + 3, detailHeight - flagHeight - 20);
		int[] clip = UiDraw.getClip();
		// Clips to the text area below the header so scrolled rows don't draw over the flag.
		UiDraw.setClip(x, textTop, panelWidth, detailHeight - flagHeight - 15);
		int clipTop = textTop;
		// Rows move up by the scroll offset held in state entry 5.
		int rowY = textTop - ImageCache.getEntry(menuKey)[5];
		String[] labels = { LocaleStrings.localize(190, "di_规模", null), LocaleStrings.localize(331, "di_效率", null),
				LocaleStrings.localize(332, "di_排名", null), LocaleStrings.localize(1892, "di_标题科技", null),
				LocaleStrings.localize(1891, "di_标题城池数", null) + ":",
				LocaleStrings.localize(1895, "di_标题成员", null) + ":",
				LocaleStrings.localize(1896, "di_标题战功", null) + ":" };
		String[] values = { CountryScreen.armyKey, "" + CountryScreen.corpScore + "%", "" + CountryScreen.corpRank,
				"" + CountryScreen.corpLocation + LocaleStrings.localize(1586, "di_级", null),
				"" + CountryScreen.corpGrade, "" + CountryScreen.corpSize, "" + CountryScreen.corpTime };
		// Labels and values are parallel arrays. Each value is drawn right after its label's
		// width.
		for (int i = 0; i < labels.length; i++) {
			UiDraw.drawText(labels[i], x, rowY + i * textHeight, 0, 3381657);
			UiDraw.drawText(values[i], x + UiDraw.stringWidth(labels[i]), rowY + i * textHeight, 0, 8321219);
		}
		// The description follows directly after the last label row.
		int descY = rowY + values.length * textHeight;
		UiDraw.setColor(3328089);
		UiDraw.getWrappedTextBottom(CountryScreen.corpAlias, x, descY, x, clipTop, panelWidth - 20,
				detailHeight - flagHeight - 15);
		// Restores the clip saved before the scrolled content.
		UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

}
