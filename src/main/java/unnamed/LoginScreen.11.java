package unnamed;

public final class LoginScreen {
	public static byte state;

	private static boolean countryQueried = false;
	private static boolean busy = false;
	private static String helpListKey = "comlisthelp";
	private static short[] helpIds;
	private static int lineHeight;
	private static int labelWidth;
	static int panelWidth = 360;
	static int panelHeight2 = 240;
	static int originX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
	static int originY = (ThreadUtil.getScreenHeight() - panelHeight2) / 2;
	private static String beginListKey = "comlistbeginnewlogin";

	/** 当前闪烁计数 */
	private static int blinkTick;
	private static String accountName = "";
	/** 账号名称 */
	public static String accountName2 = "";

	private static String password = "";
	private static String channelId = "";
	private static int actionCode;

	/** 保存密码 */
	private static boolean rememberPassword = true;
	private static byte lastSelection;
	private static String activityKey = "activity";
	private static int retryCount;
	private static int[] guestButtonBounds;
	private static boolean bindingPending;
	private static String selectedHost = "";
	private static byte errorCode;
	private static byte loginMode;
	static byte inputMode;

	private static int serverIndex = 0;

	private static short[][] buttonRects;
	private static String[] channelLabels = null;
	private static String[] channelIds = null;
	private static short[] suffixBox;
	private static String accountTitle = "";
	static String[] areaNames;
	static String[] groupNames;
	static byte[] byteTable;
	static String[][] serverNames;
	static String[][] serverIds;
	static String[][] addressTable;
	static String[][] menuKeys;
	static byte[][] serverFlags;
	static int[][] levelTable;
	static int[][] flagTable;
	static String[][] extraTable;
	static byte[][] menuIcons;
	static String[][] hostTable;
	static String[][][] detailTable;
	static int[][] serverLoads;
	
	private static boolean autoLogin;
	private static String hostAddress;
	private static String defaultTitle = LocaleStrings.localize(2043, "di_标题无", null);
	private static String pendingRole;
	private static int joinStatus;

	static void selectServer(String name, int index, int result) {
		serverIndex = index;
		int resultCopy = result;
		int indexCopy = index;
		String nameCopy = name;
		bindingPending = true;
		if (resultCopy >= 0) {
			if (indexCopy == 0) {
				TipPanel.showInfoOrDialog(nameCopy,
						new String[] { "cancel_changeservice",
								TipPanel.returnKey },
						new short[] { 3611, 2547 },
						new String[] { "取消转服", "" }, 0);
			} else {
				TipPanel.showTypedDialog((byte) 0, nameCopy, (byte) 0);
				state = 4;
				beginSession();
			}
		}
		inputMode = (byte) 1;
	}

	private static int updateMenu() {
		if (TipPanel.tipVisible) {
			int result;
			if (!((result = TipPanel.pollDialogResult()) < 0)) {
				TipPanel.setTipVisible(false);
				beginSession();
				state = 4;
			}
		} else if (inputMode == 1) {
			int choice = TipPanel.checkTipResult();
			int choiceA = choice;
			int choiceB = choice;
			if (choice == 0) {
				TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1747, "di_提示确定要取消转服",
						null), (byte) 0);
				TipPanel.setListState(1);
				inputMode = (byte) 2;
			} else if (choiceB == 1) {
				state = 5;
				layoutServiceMenu();
			}
		} else if (inputMode == 2) {
			int result;
			if ((result = TipPanel.pollDialogResult()) == 0) {
				ServerShiftScreen.sendCancelShift();
				TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1613, "di_联网取消转服",
						null), (byte) 0);
			} else if (result == 1) {
				selectServer(ServerShiftScreen.pendingMessage, serverIndex, 0);
				inputMode = (byte) 1;
			}
		} else if (inputMode == 3) {
			int result;
			if ((result = TipPanel.pollDialogResult()) == 0) {
				int slotIndex = 0;
				loginMode = (byte) slotIndex;
				TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468,
						"di_联网角色信息", null), (byte) 0);
				sendLoginBaseInfo(PassportSession.getAccountPassword(),
						PassportSession.getAccountName(), AppConfig.getChannelNum());
			} else if (result == 1) {
				if (ServerShiftScreen.getShiftResult() == 0) {
					state = 4;
					beginSession();
				} else if (ServerShiftScreen.getShiftResult() == 1) {
					state = 1;
					initLayout();
				}
			}
		} else {
			int result;
			if (inputMode == 4 && (result = TipPanel.pollDialogResult()) == 0) {
				ServerShiftScreen.requestShiftStart();
				TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1750,
						"di_提示请求转服信", null), (byte) 0);
			}
		}
		return -1;
	}

	
	private static void drawLoginButtons() {
		drawLogo();
		GameScreen2.drawImage(6077, buttonRects[1][0], buttonRects[1][1],
				0);
		GameScreen2.drawImage(6079, buttonRects[2][0], buttonRects[2][1],
				0);
		if (!AppConfig.getMotherId().startsWith("appstoreTX")
				&& !AppConfig.getChannelId().equals("appstoreUCZBIOS")
				&& !AppConfig.getChannelId().startsWith("appstoreAppFame")) {
			GameScreen2.drawImage(6078, buttonRects[3][0], buttonRects[3][1],
					0);
		}
	}

	private static void showSuffixList() {
		String listKey = "suffixlist";
		int frameHeight;
		int totalHeight = (frameHeight = TipPanel.getFrameHeight(28)) + 15
				+ channelLabels.length * (40 + 5);
		suffixBox = new short[] {
				(short) ((GameScreen.screenWidth - 150) / 2),
				(short) ((GameScreen.screenHeight - totalHeight) / 2), 150,
				(short) totalHeight };
		MenuManager.removeMenu(listKey, true);
		CommandQueue.addPositionedCommand("suffixlist_return", 28, 2547,
				2547, "", 50);
		for (int i = 0; i < channelLabels.length; i++) {
			CommandQueue.addPositionedCommand("suffixlist_" + channelLabels[i], 28,
					-1, -1, "", 140);
		}
		if (MenuManager.addGroup(listKey) == 0) {
			for (int i = 0; i < channelLabels.length; i++) {
				MenuManager.addItemAt(listKey, "suffixlist_" + channelLabels[i],
						suffixBox[0],
						suffixBox[1] + 5 + i * (40 + 5));
			}
			MenuManager.addItemAt(listKey, "suffixlist_return", suffixBox[0]
					+ suffixBox[2] - 5 - 50, suffixBox[1]
					+ suffixBox[3] - frameHeight - 5);
		}
	}

	// 渠道列表

	private static int pickNextSuffix() {
		String listKey = "suffixlist";
		String picked;
		if (!(picked = MenuManager.pollSelection("suffixlist",
				3)).endsWith("2")) {
			return -1;
		}
		byte index;
		if ((index = MenuManager.getSelected(listKey)) == MenuManager
				.firstFreeSlot(listKey) - 1) {
			return 0;
		}
		String channelValue;
		channelId = channelValue = channelIds[index];
		String titleValue;
		accountTitle = titleValue = channelLabels[index];
		return 1;
	}

	private static void drawSuffixList() {
		drawLoginScreen();
		String listKey = "suffixlist";
		byte selected = MenuManager.getSelected(listKey);
		TipPanel.drawWindow(14, suffixBox[0], suffixBox[1],
				suffixBox[2], suffixBox[3]);
		int x = suffixBox[0] + 5;
		int y = suffixBox[1] + 5;
		for (int i = 0; i < channelLabels.length; i++) {
			TipPanel.drawWindow(15, x, y, suffixBox[2] - 10, 35);
			if (selected == i) {
				TipPanel.drawWindow(16, x, y, suffixBox[2] - 10, 35);
			}
			TipPanel.drawOutlinedText(channelLabels[i], x
					+ (suffixBox[2] - 10 - UiDraw
							.stringWidth(channelLabels[i])) / 2,
					y + (40 - GameScreen.fontHeight) / 2,
					GameScreen.palette[0], 0, 0);
			y += 40;
		}
		int frameHeight = TipPanel.getFrameHeight(28);
		TipPanel.drawIconPanel(suffixBox[0] + suffixBox[2] - 5 - 50,
				suffixBox[1] + suffixBox[3] - frameHeight - 5, 28,
				50, 2547, (selected == MenuManager
						.firstFreeSlot(listKey) - 1));
	}

	private static void drawLoginScreen() {
		GameScreen2.getTileY(4466, 0);
		int rememberWidth = GameScreen2.getTileX(4466, 0);
		TipPanel.drawWindow(13, originX, originY, panelWidth, panelHeight2);
		MenuManager.renderMenu(beginListKey, true, false);
		int accountInputWidth = GameScreen2.getTileX(4420, 0);
		GameScreen2.drawImage(4420,
				originX + (panelWidth - labelWidth - accountInputWidth - 5) / 2,
				MenuManager.getItemY(beginListKey, "beginAccountInput") + (3),
				0);
		GameScreen2.drawImage(4416,
				originX + (panelWidth - labelWidth - accountInputWidth - 5) / 2,
				MenuManager.getItemY(beginListKey, "beginpasswordInput") + (3),
				0);
		GameScreen2.drawImage(6303,
				MenuManager.getItemX(beginListKey, "beginAccountSuffix")
						- GameScreen2.getTileX(6303, 0),
				MenuManager.getItemY(beginListKey, "beginAccountSuffix")
						+ (lineHeight - GameScreen2.getTileY(6303, 0)) / 2,
				0);
		UiDraw.setColor(GameScreen.palette[0]);
		blinkTick++;
		if ((MenuManager.getSelected(beginListKey) == 0 || MenuManager.getSelected(
				beginListKey) == 1) && blinkTick % 40 < 20) {
			if (blinkTick > 300) {
				blinkTick = 0;
			}
			UiDraw.drawText(
					"|",
					MenuManager.getItemX(beginListKey, "beginAccountInput")
							+ (5)
							+ UiDraw.stringWidth(MenuManager
									.getSelected(beginListKey) == 0 ? accountName2
									: (password.length() == 0 ? ""
											: "******")),
					MenuManager.getItemY(
							beginListKey,
							MenuManager.getSelected(beginListKey) == 0 ? "beginAccountInput"
									: "beginpasswordInput")
							+ (GameScreen2.getTileY(4434, 0) - UiDraw
									.getFontHeight()) / 2, 0);
		}
		UiDraw.drawText(
				accountName2,
				MenuManager.getItemX(beginListKey, "beginAccountInput")
						+ (5),
				MenuManager.getItemY(beginListKey, "beginAccountInput")
						+ (lineHeight - GameScreen.fontHeight) / 2, 0,
				GameScreen.palette[0]);
		UiDraw.drawText(password.length() > 0 ? "******" : password,
				MenuManager.getItemX(beginListKey, "beginpasswordInput")
						+ (5),
				MenuManager.getItemY(beginListKey, "beginpasswordInput")
						+ (lineHeight - GameScreen.fontHeight) / 2, 0,
				GameScreen.palette[0]);
		UiDraw.drawText(
				accountTitle,
				MenuManager.getItemX(beginListKey, "beginAccountSuffix")
						+ (5),
				MenuManager.getItemY(beginListKey, "beginAccountSuffix")
						+ (lineHeight - GameScreen.fontHeight) / 2, 0,
				GameScreen.palette[0]);

		GameScreen2.drawImage(
				4466,
				MenuManager.getItemX(beginListKey, "beginRemenberPassword"),
				MenuManager.getItemY(beginListKey, "beginRemenberPassword"), 0);
		UiDraw.drawText(
				LocaleStrings.localize(1555, "di_记住密码", null),
				MenuManager.getItemX(beginListKey, "beginRemenberPassword")
						+ rememberWidth + (3),
				MenuManager.getItemY(beginListKey, "beginRemenberPassword") - (2),
				0,
				(MenuManager.getSelected(beginListKey) == 2) ? 0xff0000
						: GameScreen.palette[0]);
		if (rememberPassword) {
			GameScreen2.drawImage(
					4465,
					MenuManager.getItemX(beginListKey, "beginRemenberPassword"),
					MenuManager.getItemY(beginListKey, "beginRemenberPassword"), 0);
		}
		// 只绘制最后三个按钮的图标
		short[] imageIds = { -1, -1, -1, 4398, 4412, 4410, 6077, 6079, 6078 };
		String[] itemKeys = { "beginAccountInput", "beginpasswordInput",
				"beginRemenberPassword", "beginlogin", "beginRegedit",
				"beginGuest", "beginSetting", "beginFindPassword",
				"beginQuitGame" };
		for (int i = 6; i < 9; i++) {
			GameScreen2.drawImage(imageIds[i],
					MenuManager.getItemX(beginListKey, itemKeys[i]),
					MenuManager.getItemY(beginListKey, itemKeys[i]), 0);
		}
	}

	// 请求服务器列表
	private static void requestServerList() {
		countryQueried = false;
		busy = true;
		String versionQuery = new StringBuffer()
				.append("cType=").append(ServerConfig.getAuthKey())
				.append("&cVersion=").append(ServerConfig.getStoredVersion())
				.toString();
		String sessionCopy = accountName;
		String accountCopy = accountName2;
		String channelCopy = channelId;
		String passwordCopy = password;
		String channelNo = AppConfig.getChannelNum();
		String targetList = "1,2,3,5,11,12,13,14,15,16,17,18,19,20,21,31,32,33,34,41,91";
		String gameKey = "diwang.sanguo";
		String extraCopy = versionQuery;
		String source = "diwang.sanguo";
		String channelNo2 = channelNo;
		String passwordVal = passwordCopy;
		String channelVal = channelCopy;
		String accountVal = accountCopy;
		String sessionVal = sessionCopy;
		String encodedName = ThreadUtil.encodeUrl(accountVal);
		String urlBase = "common/area/list.action?";
		if (sessionVal != null && !sessionVal.equals("")) {
			urlBase = (new StringBuffer(urlBase))
					.append("session=").append(sessionVal)
					.append("&").toString();
		}
		String url1 = (new StringBuffer(urlBase))
				.append("username=").append(encodedName).toString();
		if (channelVal != null && !channelVal.equals("")) {
			url1 = (new StringBuffer(url1))
					.append("@").append(channelVal).toString();
		}
		String url2 = (new StringBuffer(url1))
				.append("&password=").append(passwordVal).toString();
		String url3 = (new StringBuffer(url2))
				.append("&channelId=").append(channelNo2).toString();
		String url4 = (new StringBuffer(url3))
				.append("&source=").append(source).toString();
		if (extraCopy != null) {
			if (!extraCopy.startsWith("&")) {
				extraCopy = (new StringBuffer("&")).append(extraCopy)
						.toString();
			}
			url4 = (new StringBuffer(url4)).append(extraCopy).toString();
		}
		String url5 = (new StringBuffer(url4)).append("&gameKey=")
				.append(gameKey).toString();
		String url6 = (new StringBuffer(url5)).append("&target=")
				.append(targetList).toString();
		PassportSession.queueRequest(50, url6);
	}

	public static void parseServerList(String data) {
		String sep = "`";
		String dataCopy = data;
		String[] head;
		if ((head = TextWrapper.splitText(data, sep, true))[0]
				.startsWith("-") && ThreadUtil.parseInt(head[0]) < 0) {
			if (head.length < 2) {
				TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1527,
						"di_提示登陆失败", null), (byte) 0);
				return;
			}
			TipPanel.showTypedDialog((byte) 0, head[1], (byte) 0);
			return;
		}
		TipPanel.setTipVisible(false);
		String[] sections;
		String firstSection = (sections = TextWrapper
				.splitText(data, "\n", false))[0];
		String[] firstFields;
		PassportSession.setAccountName((firstFields = TextWrapper
				.splitText(firstSection, sep, true))[0]);
		PassportSession.setAccountPassword(firstFields[1]);
		if (firstFields[2].equals("")
				&& CopyerList.getSetting(10) == 0) {
			TipPanel.setTipVisible(true);
			autoLogin = true;
		} else {
			autoLogin = false;
		}
		if (
				!firstFields[(firstFields.length - 2)].equals("")
						&& firstFields.length > 4) {
			TipPanel.setTipVisible(true);
			TipPanel.showTypedDialog((byte) 2,
					firstFields[(firstFields.length - 2)], (byte) 1);
		}
		ThreadUtil.parseInt(
				firstFields[(firstFields.length - 1)]);
		String[] areaRows = new String[0];
		if (!sections[1].equals("")) {
			areaRows = TextWrapper.splitText(sections[1], "`", false);
		}
		int unusedIndex = 0;
		String[] defaults = { "最近", "推荐", "全部" };
		int groupCount;
		areaNames = new String[(groupCount = areaRows.length + 3)];
		groupNames = new String[groupCount];
		byteTable = new byte[groupCount];
		for (int i = 0; i < groupCount; i++) {
			if (i < 3) {
				areaNames[i] = new StringBuffer().append(i + 1).append("").toString();
				groupNames[i] = defaults[i];
				byteTable[i] = 0;
			} else {
				String row = areaRows[i - 3];
				String sep2 = ":";
				String rowCopy = row;
				String[] rowParts;
				areaNames[i] = (rowParts = TextWrapper
						.splitText(row, sep2, true))[0];
				groupNames[i] = rowParts[1];
				byteTable[i] = -100;
			}
		}
		Object placeholder = null;
		int trial;
		String[] rows;
		// 体验模式下只保留体验服
		if ((trial = AppConfig.getSpecialAttr() == 1 ? 1 : 0) != 0) {
			int count = 0;
			for (int j = 0; j < sections.length - 3; j++) {
				if (sections[j + 2].indexOf("体验") >= 0) {
					count++;
				}
			}
			rows = new String[count];
			int k = 0;
			for (int m = 0; m < sections.length - 3; m++) {
				if (sections[(m + 2)].indexOf("体验") >= 0) {
					rows[k] = sections[(m + 2)];
					k++;
				}
			}
		} else {
			rows = new String[sections.length - 3];
			for (int count = 0; count < rows.length; count++) {
				rows[count] = sections[(count + 2)];
			}
		}
		int length;
		String[] groupKeys = new String[(length = rows.length)];
		String[] ids = new String[length];
		String[] notes = new String[length];
		String[] kinds = new String[length];
		String[] sortKeys = new String[length];
		String[] linkSpecs = new String[length];
		int[] costs = new int[length];
		int[] levels = new int[length];
		int[] durations = new int[length];
		byte[] stages = new byte[length];
		String[] tips = new String[length];
		byte[] flags = new byte[length];
		int[] rowCounts = new int[groupCount];
		for (int i = 0; i < length; i++) {
			int unusedJ = 0;
			String rowText = rows[i];
			String sep3 = "`";
			String rowCopy2 = rowText;
			String[] cells;
			groupKeys[i] = (cells = TextWrapper.splitText(rowText,
					sep3, true))[0];
			ids[i] = cells[1];
			int k = 2;
			for (int g = 0; g < areaNames.length; g++) {
				if (areaNames[g].equals(groupKeys[i])) {
					k = g;
					break;
				}
			}
			rowCounts[k]++;
			kinds[i] = cells[2];
			sortKeys[i] = cells[3];
			linkSpecs[i] = cells[4];
			costs[i] = ThreadUtil.parseInt(cells[5]);
			levels[i] = ThreadUtil.parseInt(cells[6]);
			stages[i] = (byte) ThreadUtil.parseInt(cells[7]);
			tips[i] = cells[8];
			flags[i] = (byte) ThreadUtil.parseInt(
					cells[9]);
			durations[i] = ThreadUtil.parseInt(
					cells[10]);
			notes[i] = cells[11];
		}
		serverNames = new String[groupCount][];
		serverIds = new String[groupCount][];
		addressTable = new String[groupCount][];
		menuKeys = new String[groupCount][];
		serverFlags = new byte[groupCount][];
		levelTable = new int[groupCount][];
		flagTable = new int[groupCount][];
		extraTable = new String[groupCount][];
		menuIcons = new byte[groupCount][];
		hostTable = new String[groupCount][];
		detailTable = new String[groupCount][][];
		serverLoads = new int[groupCount][];
		String gamePath = new StringBuffer().append("/game/").append(AppConfig.getChannelNum()).toString();
		for (int g = 0; g < groupCount; g++) {
			serverNames[g] = new String[rowCounts[g]];
			serverIds[g] = new String[rowCounts[g]];
			addressTable[g] = new String[rowCounts[g]];
			menuKeys[g] = new String[rowCounts[g]];
			serverFlags[g] = new byte[rowCounts[g]];
			levelTable[g] = new int[rowCounts[g]];
			flagTable[g] = new int[rowCounts[g]];
			extraTable[g] = new String[rowCounts[g]];
			menuIcons[g] = new byte[rowCounts[g]];
			hostTable[g] = new String[rowCounts[g]];
			detailTable[g] = new String[rowCounts[g]][];
			serverLoads[g] = new int[rowCounts[g]];
			int slot = 0;
			for (int m = 0; m < length; m++) {
				if (groupKeys[m].equals(areaNames[g])) {
					serverNames[g][slot] = ids[m];
					addressTable[g][slot] = kinds[m];
					menuKeys[g][slot] = sortKeys[m];
					serverFlags[g][slot] = flags[m];
					levelTable[g][slot] = levels[m];
					flagTable[g][slot] = durations[m];
					extraTable[g][slot] = tips[m];
					menuIcons[g][slot] = stages[m];
					String linkText = linkSpecs[m];
					String sep4 = "Y";
					String linkCopy = linkText;
					String[] linkParts = TextWrapper
							.splitText(linkText, sep4, true);
					hostTable[g][slot] = linkParts[0];
					if (linkParts.length > 1) {
						detailTable[g][slot] = new String[linkParts.length
								- 1];
						for (int n = 0; n < linkParts.length - 1; n++) {
							detailTable[g][slot][n] = linkParts[(n + 1)];
						}
					} else {
						detailTable[g][slot] = new String[] {
								(new StringBuffer(gamePath)).append("/res/").toString(),
								(new StringBuffer(gamePath)).append("/other/")
										.toString() };
					}
					serverLoads[g][slot] = costs[m];
					serverIds[g][slot] = notes[m];
					slot++;
				}
			}
		}
		ServerShiftScreen.syncServerData();
		String tail;
		if ((tail = sections[(sections.length - 1)]) != null
				&& !tail.equals("") && ThreadUtil.isNumeric(tail)) {
			ThreadUtil.parseInt(tail);
		}
		int resultIndex = 0;
		busy = false;
		pickDefaultServer();
		if (selectedHost.equals("")) {
			selectedHost = LocaleStrings.localize(2043, "di_标题无", null);
		}
		ServerConfig.setServerBase(pendingRole);
		if (joinStatus == 0) {
			String pendingCopy;
			ServerConfig.extraParam = pendingCopy = pendingRole;
			TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1465,
					"di_联网转服角色", null), (byte) 0);
			requestCharacterInfo(hostAddress);
		} else if (joinStatus == 1) {
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1635,
					"re_提示正维护",
					new String[][] { { "服务名", defaultTitle } }),
					(byte) 0);
			openLoginMenu();
			int slot = 3;
			errorCode = (byte) slot;
			state = 5;
		} else if (joinStatus == 2) {
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1636,
					"re_提示已人满",
					new String[][] { { "服务名", defaultTitle } }),
					(byte) 0);
			openLoginMenu();
			int slot = 3;
			errorCode = (byte) slot;
			state = 5;
		} else {
			int slot = 0;
			loginMode = (byte) slot;
			sendLoginBaseInfo(PassportSession.getAccountPassword(),
					PassportSession.getAccountName(), AppConfig.getChannelNum());
			TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468,
					"di_联网角色信息", null), (byte) 0);
		}
		AccountStore.saveAccount(accountName2,
				rememberPassword ? password : "", accountTitle,
				rememberPassword);
	}

	private static void fillGroupFlags(int flag) {
		for (int i = 3; i < byteTable.length; i++) {
			byteTable[i] = (byte) flag;
		}
	}
}
