/*
 * Builds and draws the login panel: the main login menu, the password submenu, the
 * server-selection tabs, and a role summary above a scrolling notice list. It also moves the
 * pending server's data into ServerConfig. Static fields hold the shared layout. originX and
 * originY place a panelWidth by panelHeight2 panel on the screen, and padding, buttonWidth,
 * rowSpacing and footerHeight position every button from there. layoutLoginMenu or
 * layoutPasswordMenu must run before drawServerInfo, so that the menu under loginListKey and the
 * list under loginItemKey exist when it renders them. openLoginMenu sizes the panel and then
 * builds the service tabs, while applyLoginResult either stops with a prompt or starts the
 * resource download.
 */
package unnamed;

public final class LoginScreen
{
	public static byte state = 0;
	private static short buttonBounds[];
	private static short chooseBounds[];
	private static int helpSelected;
	private static String helpNames[];
	private static String helpLabels[];
	private static short helpIds[];
	static int panelWidth = 360;
	static int panelHeight2 = 240;
	/**
	 * Computed once when the class loads, from the default width; for example an 800-pixel-wide
	 * screen gives (800 - 360) / 2 = 220.
	 */
	static int originX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
	/**
	 * Also computed once at class load; a 480-pixel-high screen gives (480 - 240) / 2 = 120.
	 */
	static int originY = (ThreadUtil.getScreenHeight() - panelHeight2) / 2;
	static int footerHeight;
	private static int buttonHeight;
	private static int buttonWidth;
	private static int buttonWidth2;
	static int padding;
	private static int actionCode;
	private static String bulletinLinks[];
	private static byte nextStep;
	private static int loginStage;
	private static int rowSpacing;
	private static int listHeight;
	/**
	 * MenuManager group holding the login or password buttons; both layout methods remove and
	 * re-add it, so only one button set exists at a time.
	 */
	private static String loginListKey = "comlistLogin";
	private static String greetingText = "lkjklsdjklfjklsjdflkjkls";
	private static long lastLoginTime = 0L;
	private static String nickname = "";
	private static long charInfo;
	private static byte infoFlag = 0;
	private static String infoText = "";
	private static long nextRefreshTime;
	/**
	 * Rectangle {x, y, width, height} of the notice list, set by layoutLoginMenu and used by
	 * drawServerInfo as both list bounds and clip.
	 */
	public static short activationBox[];
	private static String loginItemKey = "loginitemlist";
	private static int loginStep;
	private static boolean listLoaded;
	private static byte dialogMode;
	private static byte errorCode;
	private static byte loginMode;
	/**
	 * Each row is the pair of ids passed to TabStrip.addTabItem for one server tab;
	 * layoutServiceMenu picks rows through resultsId.
	 */
	private static short tabButtonIds[][] = {
		{
			4391, 4390
		}, {
			4385, 4384
		}, {
			4389, 4388
		}
	};
	private static String chooseServiceTabKey = "lableTabChooseService";
	private static String chooseServiceListKey = "comlistchooseservice";
	private static short chooseTabBounds[];
	private static short chooseTabListBounds[];
	private static int chooseTabHeight;
	private static int chooseTabScroll;
	private static short chooseListRect[];
	private static String serviceListKey = "servicelist";
	private static int selectedCountry;
	private static int downloadState;
	private static int downloadStep;
	private static String downloadVersion;
	private static String downloadFiles[];
	private static byte downloadChecksums[][];
	private static long downloadStartTime;
	private static boolean downloading;
	private static String accountTitle = "";
	static String groupNames[];
	static String serverNames[][];
	static String addressTable[][];
	static String menuKeys[][];
	private static boolean autoLogin;
	private static String emptyText = "";
	private static String bulletinDates[];
	private static String bulletinSummaries[];
	private static String hostAddress;
	/**
	 * Localized once at class load and shown as the value of the fourth summary row in
	 * drawServerInfo.
	 */
	private static String defaultTitle = LocaleStrings.localize(2043, "di_\u6807\u9898\u65E0", null);
	private static int latestVersion;
	private static int serverCount2;
	private static String pendingRole;
	private static String pendingServerAddr;
	private static String pendingServerInfo[];
	private static int joinStatus;
	private static String pendingServerKey;

	/**
	 * Rebuilds the main login buttons for the current channel, recreates the notice list under
	 * loginItemKey and resets loginStep, so it must run again after any change to panel size or
	 * channel.
	 */
	private static void layoutLoginMenu()
	{
		greetingText = LocaleStrings.localize(2138, "di_\u60A8\u597D", null) + "," + ".";
		// Only mode 1 on screens of at least 800 by 480 sizes the list to the role image; all
		// other cases use six text lines.
		if(CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
			// Masking with -1 keeps every bit, and the int cast keeps the low 32 bits of charInfo
			// as the image id, the same id drawServerInfo draws.
			listHeight = GameScreen2.getTileY((int)(charInfo & -1), 0) + GameScreen.fontHeight;
		} else {
			listHeight = 6 * GameScreen.fontHeight;
		}
		TipPanel.measureText(greetingText, panelWidth - 2 * padding + 10);
		rowSpacing = 10;
		// Height adds the list, one button, the footer, five text lines and six row gaps; with
		// fontHeight 20, listHeight 120, buttonHeight 40 and footerHeight 40 that is 120 + 40 + 40
		// + 100 + 60 = 360.
		setPanelSize(panelWidth, listHeight + buttonHeight + footerHeight + 5 * GameScreen.fontHeight + 6 * rowSpacing);
		String menuKeys[] = {
			"LoginChangeAccount", "passwordmanager", "loginchooseservice", "loginChangeRole", "loginEnterGame"
		};
		String menuTitles[] = {
			"\u5207\u6362\u8D26\u53F7", "\u5BC6\u7801\u7BA1\u7406", "\u9009\u62E9\u533A\u670D", "\u89D2\u8272\u5207\u6362", "\u8FDB\u5165\u6E38\u620F"
		};
		short menuIds[] = {
			4405, 4403, 4409, 4401, 4399
		};
		// some channels manage passwords themselves, so the password button is left out
		if(AppConfig.getMotherId().startsWith("dangleY") && !accountTitle.equals("\u5E1D\u738B\u53F7") || AppConfig.getMotherId().startsWith("tencent") || AppConfig.getMotherId().startsWith("XUCZB") && !accountTitle.equals("\u5E1D\u738B\u53F7") || AppConfig.getMotherId().startsWith("jifengy") || AppConfig.getMotherId().startsWith("Xrenren") || AppConfig.getMotherId().startsWith("appstoreTX") || AppConfig.getChannelId().startsWith("UCZBIOS") || AppConfig.getChannelId().startsWith("UCDWSGIOS") || AppConfig.getChannelId().startsWith("appstoreUCZBIOS") || AppConfig.getChannelId().startsWith("appstoreAppFame") || AppConfig.getMotherId().startsWith("m360")) {
			menuKeys = (new String[] {
				"LoginChangeAccount", "loginchooseservice", "loginChangeRole", "loginEnterGame"
			});
			menuTitles = (new String[] {
				"\u5207\u6362\u8D26\u53F7", "\u9009\u62E9\u533A\u670D", "\u89D2\u8272\u5207\u6362", "\u8FDB\u5165\u6E38\u620F"
			});
			menuIds = (new short[] {
				4405, 4409, 4401, 4399
			});
		} else if(AppConfig.getMotherId().startsWith("tiantian") || AppConfig.getMotherId().startsWith("txdt") || AppConfig.getMotherId().startsWith("Qzone")) {
			menuKeys = (new String[] {
				"loginchooseservice", "loginChangeRole", "loginEnterGame"
			});
			menuTitles = (new String[] {
				"\u9009\u62E9\u533A\u670D", "\u89D2\u8272\u5207\u6362", "\u8FDB\u5165\u6E38\u620F"
			});
			menuIds = (new short[] {
				4409, 4401, 4399
			});
		}
		MenuManager.removeMenu(loginListKey, true);
		MenuManager.addGroup(loginListKey);
		// Spare width is the inner width minus all but the last button (each four fifths of
		// buttonWidth), shared out per button; with panelWidth 360, padding 20, buttonWidth 80 and
		// five keys, (320 - 256) / 5 = 12.
		int exactSpare = (((panelWidth - 2 * padding) - ((menuKeys.length - 1) << 2) * buttonWidth / 5) / menuKeys.length) - 0;
		int x = (originX + padding) + exactSpare;
		// The first row sits above the footer. The last button then moves down by rowSpacing plus
		// footerHeight onto a row of its own.
		int y = (originY + panelHeight2) - buttonHeight - footerHeight - 3 * rowSpacing - 5;
		for(int i = 0; i < menuKeys.length; i++)
			if(i < menuKeys.length - 1) {
				CommandQueue.addPositionedCommand(menuKeys[i], 28, menuIds[i], menuIds[i], menuTitles[i], 4 * buttonWidth / 5);
				MenuManager.addItemAt(loginListKey, menuKeys[i], x, y);
				x += exactSpare + 4 * buttonWidth / 5;
			} else if(i == menuKeys.length - 1) {
				// the last button sits centred on its own row
				x = originX + (panelWidth - buttonWidth2) / 2;
				y += rowSpacing + footerHeight;
				CommandQueue.addPositionedCommand(menuKeys[i], 29, menuIds[i], menuIds[i], menuTitles[i], buttonWidth2);
				MenuManager.addItemAt(loginListKey, menuKeys[i], x, y);
			}

		// The slot just before the first free one is the last button added, so the enter-game
		// entry starts selected whichever channel set was used.
		MenuManager.setSelected(loginListKey, MenuManager.firstFreeSlot(loginListKey) - 1);
		ListManager.removeList(loginItemKey);
		// The notice box starts rowSpacing below the panel top, spans the inner width plus
		// padding, and is five text lines plus 3 pixels high.
		activationBox = (new short[] {
			(short)(originX + padding), (short)(originY + rowSpacing), (short)((panelWidth - 2 * padding) + padding), (short)(5 * GameScreen.fontHeight + 3)
		});
		int lineSpace = GameScreen.fontHeight - 2;
		ListManager.addList(loginItemKey, activationBox);
		ListManager.setItemSize(loginItemKey, lineSpace);
		if(autoLogin && UiDraw.stringWidth(emptyText) > activationBox[2] - 5) {
			ListManager.setItemSize(loginItemKey, lineSpace * 2);
		}
		ListManager.setItemSize(loginItemKey, lineSpace);
		ListManager.setItemSize(loginItemKey, lineSpace);
		// Cleared so that drawServerInfo shows no notice rows until bulletinLinks is filled again
		// after the page request.
		bulletinLinks = null;
		if(null == null) {
			requestBulletinPage(1);
			listLoaded = true;
		}
		loginStep = 0;
	}

	/**
	 * Replaces the login buttons with the password submenu in the same loginListKey group. It does
	 * not resize the panel or touch the notice list, so the list built by layoutLoginMenu stays in
	 * place.
	 */
	private static void layoutPasswordMenu()
	{
		greetingText = LocaleStrings.localize(2138, "di_\u60A8\u597D", null) + "," + ".";
		listHeight = 5 * GameScreen.fontHeight;
		TipPanel.measureText(greetingText, panelWidth - 2 * padding + 10);
		rowSpacing = 10;
		String menuKeys[] = {
			"PassWrodBangding", "passwordChange", "passwordReturn", "passwordEnterGame"
		};
		String menuTitles[] = {
			"\u624B\u673A\u7ED1\u5B9A", "\u5BC6\u7801\u4FEE\u6539", "\u8FD4\u56DE", "\u8FDB\u5165\u6E38\u620F"
		};
		short menuIds[] = {
			4414, 4402, 4415, 4399
		};
		MenuManager.removeMenu(loginListKey, true);
		MenuManager.addGroup(loginListKey);
		// Gap between the three top buttons; with panelWidth 360, padding 20 and buttonWidth 80,
		// (340 - 40 - 240) / 2 = 30, giving left edges 25, 135 and 245 from originX.
		int exactSpare = ((((panelWidth - 10) - 2 * padding) - 2 * buttonWidth - buttonWidth) / 2) - 0;
		int x = (originX + padding) + 5;
		int y = (originY + panelHeight2) - buttonHeight - footerHeight - 3 * rowSpacing - 5;
		for(int i = 0; i < menuKeys.length; i++)
			if(i < 3) {
				CommandQueue.addPositionedCommand(menuKeys[i], 28, menuIds[i], menuIds[i], menuTitles[i], buttonWidth);
				MenuManager.addItemAt(loginListKey, menuKeys[i], x, y);
				x += exactSpare + buttonWidth;
			} else if(i == 3) {
				x = originX + (panelWidth - buttonWidth2) / 2;
				y += rowSpacing + footerHeight;
				CommandQueue.addPositionedCommand(menuKeys[i], 29, menuIds[i], menuIds[i], menuTitles[i], buttonWidth2);
				MenuManager.addItemAt(loginListKey, menuKeys[i], x, y);
			}

	}

	/**
	 * Draws one frame: the panel, the role image with four label and value rows, the loginListKey
	 * menu, and then the notice list clipped to activationBox. It relies on the layout methods
	 * having created both keys.
	 */
	private static void drawServerInfo()
	{
		TipPanel.drawWindow(13, originX, originY, panelWidth, panelHeight2);
		String title = LocaleStrings.localize(2138, "di_\u60A8\u597D", null);
		String loadingText = "";
		// The inner window begins five text lines plus rowSpacing and 5 pixels below the panel
		// top, which leaves the notice box above it clear.
		TipPanel.drawWindow(14, originX + padding, (originY + 5 * GameScreen.fontHeight + rowSpacing) + 5, panelWidth - 2 * padding, listHeight);
		int moduleId;
		int characterWidth = GameScreen2.getTileX(moduleId = (int)(charInfo & -1), 0);
		int characterHeight = GameScreen2.getTileY(moduleId, 0);
		// The image sits 10 pixels inside the inner edge and a quarter of the spare list height
		// down from the window top.
		GameScreen2.drawImage(moduleId, ((originX + padding) + 10) - 0, ((originY + 5 * GameScreen.fontHeight + rowSpacing) + 5) - 0 + (listHeight - characterHeight) / 4, 0);
		// Each row is three short labels stepped labelSpacing apart, then a full-width colon, then
		// the value from stateValues at the same index.
		String stateData[][] = {
			{
				LocaleStrings.localize(1582, "di_\u541B", null), LocaleStrings.localize(1583, "di_\u4E3B", null), LocaleStrings.localize(1584, "di_\u540D", null)
			}, {
				LocaleStrings.localize(1585, "di_\u7B49", null), "", LocaleStrings.localize(1586, "di_\u7EA7", null)
			}, {
				LocaleStrings.localize(1589, "di_\u56FD", null), "", LocaleStrings.localize(1590, "di_\u5BB6", null)
			}, {
				LocaleStrings.localize(1587, "di_\u533A", null), "", LocaleStrings.localize(1588, "di_\u670D", null)
			}
		};
		// The second value joins infoFlag's number with the level suffix, and the third falls back
		// to the localized default title when infoText is empty.
		String stateValues[] = {
			nickname, infoFlag + LocaleStrings.localize(1586, "di_\u7EA7", null), infoText.equals("") ? LocaleStrings.localize(2043, "di_\u6807\u9898\u65E0", null) : infoText, defaultTitle
		};
		int rowY = ((originY + 5 * GameScreen.fontHeight + rowSpacing) + 5 + GameScreen.fontHeight) - 0;
		int valueX = 0;
		// One fixed column step for every label cell, the width of this localized string, so all
		// four rows line up.
		int labelSpacing = UiDraw.stringWidth(LocaleStrings.localize(2043, "di_\u6807\u9898\u65E0", null));
		for(int row = 0; row < stateData.length; row++) {
			int cellX = ((originX + padding) + 10) - 0 + characterWidth + 20;
			for(int cell = 0; cell < stateData[row].length; cell++) {
				UiDraw.drawText(stateData[row][cell], cellX, rowY + ((listHeight - 2 * GameScreen.fontHeight) / 4 - GameScreen.fontHeight) / 2, 0, GameScreen.palette[0]);
				cellX += labelSpacing;
			}

			UiDraw.drawText("\uFF1A", cellX, rowY + ((listHeight - 2 * GameScreen.fontHeight) / 4 - GameScreen.fontHeight) / 2, 0, GameScreen.palette[0]);
			cellX += labelSpacing;
			// Room left for the value, from its start to the inner right edge of the panel.
			valueX = (originX + panelWidth - padding) - 0 - cellX;
			// values too wide for the panel scroll instead of being clipped
			if(UiDraw.stringWidth(stateValues[row]) > valueX) {
				// The key carries the row index, so each row keeps its own scroll state.
				ScrollTextManager.showScrollText("rolestatevalue" + row, stateValues[row], cellX, rowY + ((listHeight - 2 * GameScreen.fontHeight) / 4 - GameScreen.fontHeight) / 2, valueX, UiDraw.stringWidth(stateValues[row]) > valueX, 0xffa500);
			} else {
				UiDraw.drawText(stateValues[row], cellX, rowY + ((listHeight - 2 * GameScreen.fontHeight) / 4 - GameScreen.fontHeight) / 2, 0, 0xffa500);
			}
			// Rows are one line apart plus half of (a quarter of the spare height minus a line);
			// listHeight 120 with fontHeight 20 gives 0 extra, and listHeight 200 gives 10.
			rowY += GameScreen.fontHeight + ((listHeight - 2 * GameScreen.fontHeight) / 4 - GameScreen.fontHeight) / 2;
		}
		MenuManager.renderMenu(loginListKey, true, false);
		int event;
		// Result 3 pushes the next refresh five seconds past the current elapsed time.
		if((event = ListManager.checkTimeout(loginItemKey, 50L, nextRefreshTime)) == 3)
			nextRefreshTime = GameStateMachine.getElapsed() + 5000L;
		// An empty list returns before the clip is changed, so nothing needs restoring.
		if(ListManager.getItemCount(loginItemKey) <= 0) {
			UiDraw.drawText("", activationBox[0] + 5, activationBox[1] + 10, 0, GameScreen.palette[0]);
			return;
		}
		// The caller's clip is saved and restored at the end, so later drawing is not confined to
		// the notice box.
		int oldClip[] = UiDraw.getClip();
		UiDraw.setClip(activationBox[0], activationBox[1], activationBox[2], activationBox[3] - 2);
		// Entry 4 of the list record is read as the scroll offset; entry 5 divided by the item
		// count, minus 3, gives the per-row step.
		int scroll = (int)ListManager.getList(loginItemKey)[4];
		int increment = (int)ListManager.getList(loginItemKey)[5] / ListManager.getItemCount(loginItemKey) - 3;
		int x = activationBox[0] - 0;
		int y = activationBox[1] - 0;
		for(int i = 0; i < ListManager.getItemCount(loginItemKey); i++) {
			int pixelRow;
			// Rows wholly above the box top after scrolling, or starting below its bottom, are
			// skipped.
			if((pixelRow = ListManager.getItemOffset(loginItemKey, i) - scroll) + increment <= 0 || pixelRow > activationBox[1] + activationBox[3] - 0)
				continue;
			// y is never reset inside the loop, so with exactly two items every drawn row adds
			// three more steps.
			if(ListManager.getItemCount(loginItemKey) == 2)
				y += 3 * increment;
			int clrs[] = {
				0x16ed16, 0xedea16, 0xff6347, 0x48d1cc
			};
			// Row 0 shows the title, with loadingText in a second colour right after it.
			if(i == 0) {
				UiDraw.drawText(title, x, y + pixelRow, 0, clrs[0]);
				UiDraw.drawText(loadingText, x + UiDraw.stringWidth(title), y + pixelRow, 0, clrs[2]);
				continue;
			}
			// with the extra notice row shown, every following row moves down by one
			if(autoLogin) {
				if(i == 1) {
					UiDraw.setColor(clrs[0]);
					UiDraw.getWrappedTextBottom(emptyText, x, y + pixelRow, x, y, activationBox[2] - 5, activationBox[3]);
				} else if(i == 2) {
					String s1 = "";
					s1 = LocaleStrings.localize(1591, "di_\u4E0A\u6B21\u767B\u5F55", null);
					UiDraw.drawText(s1, x, y + pixelRow, 0, clrs[0]);
					UiDraw.drawText(TipPanel.formatDateTime(lastLoginTime), x + UiDraw.stringWidth(s1), y + pixelRow, 0, clrs[0]);
				} else if(i == 3)
					UiDraw.drawText(LocaleStrings.localize(1592, "di_\u6D3B\u52A8\u516C\u544A", null), x, y + pixelRow, 0, clrs[1]);
				// Notices start at row 4 here, so row 4 shows bulletinLinks[0] numbered 1; without
				// autoLogin the same mapping starts at row 3.
				if(bulletinLinks != null && bulletinLinks.length > 0 && i > 3) {
					new StringBuffer().append(bulletinDates == null ? "" : bulletinDates[i - 4]).append("---").append(bulletinSummaries == null ? "" : bulletinSummaries[i - 4]).toString();
					UiDraw.drawText(bulletinLinks == null ? LocaleStrings.localize(53, "di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null) : new StringBuffer().append(i - 3).append("\u3001").append(bulletinLinks[i - 4]).toString(), x, y + pixelRow, 0, clrs[3]);
					if(bulletinLinks != null)
						UiDraw.drawLine(x + UiDraw.stringWidth(new StringBuffer().append(i - 2).append("\u3001").toString()), (y + pixelRow + GameScreen.fontHeight) - 3, x + UiDraw.stringWidth(bulletinLinks[i - 4]) + UiDraw.stringWidth(new StringBuffer().append(i - 2).append("\u3001").toString()), (y + pixelRow + GameScreen.fontHeight) - 3);
				}
			} else {
				// Without the extra notice row, row 1 holds the last login time and row 2 the
				// notice header.
				if(i == 1) {
					String s4 = "";
					s4 = LocaleStrings.localize(1591, "di_\u4E0A\u6B21\u767B\u5F55", null);
					UiDraw.drawText(s4, x, y + pixelRow, 0, clrs[0]);
					UiDraw.drawText(TipPanel.formatDateTime(lastLoginTime), x + UiDraw.stringWidth(s4), y + pixelRow, 0, clrs[0]);
				} else if(i == 2)
					UiDraw.drawText(LocaleStrings.localize(1592, "di_\u6D3B\u52A8\u516C\u544A", null), x, y + pixelRow, 0, clrs[1]);
				if(bulletinLinks != null && bulletinLinks.length > 0 && i > 2) {
					UiDraw.drawText(bulletinLinks == null ? LocaleStrings.localize(53, "di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null) : new StringBuffer().append(i - 2).append("\u3001").append(bulletinLinks[i - 3]).toString(), x, y + pixelRow, 0, clrs[3]);
					if(bulletinLinks != null)
						UiDraw.drawLine(x + UiDraw.stringWidth(new StringBuffer().append(i - 2).append("\u3001").toString()), (y + pixelRow + GameScreen.fontHeight) - 3, x + UiDraw.stringWidth(bulletinLinks[i - 3]) + UiDraw.stringWidth(new StringBuffer().append(i - 2).append("\u3001").toString()), (y + pixelRow + GameScreen.fontHeight) - 3);
				}
			}
		}

		UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
	}

	private static void setLoginMode(byte mode)
	{
		loginMode = mode;
	}

	public static void setServerState(byte state)
	{
		errorCode = state;
	}

	private static byte getServerState()
	{
		return errorCode;
	}

	/**
	 * Uses a 320-high panel on screens 320 pixels high or less, otherwise 360, and builds the
	 * server tabs at that size.
	 */
	public static void openLoginMenu()
	{
		if(GameScreen.screenHeight <= 320)
			setPanelSize(360, 320);
		else
			setPanelSize(360, 360);
		dialogMode = 1;
		layoutServiceMenu();
	}

	/**
	 * Copies the pending server fields into ServerConfig, then stops at the first case that
	 * applies: a newer server version, a role still to fetch, a status message, an update offer,
	 * or the resource download. It always returns -1.
	 */
	private static int applyLoginResult()
	{
		String add = null;
		int ver = 0;
		int sCount = 0;
		String outIp = null;
		String serverName = null;
		String descriptionList[] = null;
		int charState = 0;
		String serverIds = "";
		if(loginStage == 2) {
			// At stage 2 an empty address table returns before any ServerConfig field changes.
			if(addressTable == null || addressTable[0] == null || addressTable[0].length == 0)
				return -1;
			add = hostAddress;
			ver = latestVersion;
			sCount = serverCount2;
			outIp = pendingRole;
			serverName = pendingServerAddr;
			descriptionList = pendingServerInfo;
			charState = joinStatus;
			serverIds = pendingServerKey;
		} else {
			add = hostAddress;
			ver = latestVersion;
			sCount = serverCount2;
			outIp = pendingRole;
			serverName = pendingServerAddr;
			descriptionList = pendingServerInfo;
			charState = joinStatus;
			serverIds = pendingServerKey;
		}
		ServerConfig.platformId = serverName;
		ServerConfig.clientId = serverIds;
		// A server version above the stored one ends here with status message 29.
		if(ver > ServerConfig.getStoredVersion()) {
			TipPanel.showTypedDialog((byte)0, LoginScreen2.statusMessages[29], (byte)0);
			return -1;
		}
		// Status 0 stores the role value, shows a waiting dialog and requests character info for
		// the host address before returning.
		if(charState == 0) {
			ServerConfig.extraParam = outIp;
			TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1465, "di_\u8054\u7F51\u8F6C\u670D\u89D2\u8272", null), (byte)0);
			requestCharacterInfo(add);
			return -1;
		}
		// From here on ver holds the server count, which is passed as the connect timeout.
		ver = sCount;
		String headUrl = serverName;
		ServerConfig.platformId = headUrl;
		ServerConfig.setServerBase(outIp);
		ServerConfig.setConnectTimeout(ver);
		// The script base path needs a third entry. Entries 0 and 1 are read without a length
		// check in the download branch.
		if(descriptionList.length >= 3)
			CopyerList.basePath = descriptionList[2] + "HDScript/";
		if(charState == 0)
			TipPanel.showTypedDialog((byte)0, LoginScreen2.statusMessages[32], (byte)0);
		else
		if(charState == 1)
			TipPanel.showTypedDialog((byte)0, LoginScreen2.statusMessages[33], (byte)0);
		else
		if(charState == 2)
			TipPanel.showTypedDialog((byte)0, LoginScreen2.statusMessages[34], (byte)0);
		else
		// a newer client is offered at most once every seven days
		if(ver > ServerConfig.getStoredVersion() && GameStateMachine.getElapsed() - CopyerList.gameDate >= 604800000L) {
			// Stamping the current time restarts the seven-day wait before the next offer.
			CopyerList.setGameDate(GameStateMachine.getElapsed());
			nextStep = 5;
			String menuKeys[] = {
				"update", TipPanel.returnKey
			};
			short buttonIds[] = {
				3295, 2547
			};
			String buttonLabels[] = {
				"\u7248\u672c\u66F4\u65B0", "\u8FD4\u56DE"
			};
			String current = AppConfig.getFullVersion();
			TipPanel.showInfoOrDialog(LocaleStrings.localize(1515, "re_\u63D0\u793A\u66F4\u6700\u65B0\u7248", new String[][] {
				{
					"\u5F53\u524D\u7248\u672C", current
				}, {
					"\u6700\u65B0\u7248\u672C", (new StringBuffer()).append(ver).append("").toString()
				}
			}), menuKeys, buttonIds, buttonLabels, 0);
		} else {
			// Entry 0 of the description list opens the connection, and entry 1 becomes the
			// resource version key.
			GameScreen2.openDialog(ServerConfig.platformId, descriptionList[0], 5120);
			GameScreen2.hideLayer(CopyerList.cacheSizes[CopyerList.getSetting(4)]);
			String resKey = descriptionList[1];
			// downloadState is set to 0 just before the test, so this path always requests the
			// resource list and records the start time.
			downloadState = 0;
			downloadVersion = resKey;
			downloadFiles = null;
			downloadChecksums = null;
			if(downloadState == 0) {
				downloadStep = 0;
				CopyerList.requestResourceList(resKey);
				TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1190, "di_\u8054\u7F51\u8D44\u6E90\u7248\u672C", null), (byte)0);
				TipPanel.setTipVisible(false);
				downloading = true;
				downloadStartTime = GameStateMachine.getElapsed();
			} else if(downloadState == 1) {
				downloadStep = 2;
				TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1456, "di_\u8054\u7F51\u8D44\u6E90\u4E0B\u8F7D", null), (byte)0);
				TipPanel.setTipVisible(false);
				downloading = true;
			}
			nextStep = 6;
		}
		return -1;
	}

	/**
	 * Builds the server tab strip with choose and return buttons and an empty server list. Only
	 * groups whose name matches one of three fixed titles get a tab, and the scroll and selection
	 * are reset.
	 */
	private static void layoutServiceMenu()
	{
		chooseTabHeight = footerHeight;
		int titleHeight = GameScreen2.getTileY(1876, 0);
		int searchBoxHeight = GameScreen2.getTileY(4418, 0);
		int bannerHeight = GameScreen2.getTileY(1700, 0);
		String titles[] = {
			"\u63A8\u8350", "\u5168\u90E8", "\u6311\u6218"
		};
		// the first group is skipped when it has no servers
		String resultTitles[] = new String[groupNames.length - (serverNames[0].length <= 0 ? 1 : 0)];
		int count = 0;
		for(int i = serverNames[0].length <= 0 ? 1 : 0; i < groupNames.length; i++)
			for(int j = 0; j < titles.length; j++)
				if(groupNames[i].equals(titles[j]) && count < resultTitles.length) {
					resultTitles[count] = groupNames[i];
					count++;
				}

		short resultsId[] = new short[count];
		for(int i = 0; i < resultTitles.length; i++)
			for(int j = 0; j < titles.length; j++)
				if(titles[j].equals(resultTitles[i])) {
					// Position i stores i itself, so tab i uses row i of tabButtonIds.
					resultsId[i] = (short)i;
					break;
				}

		TabStrip.removeTab(chooseServiceTabKey);
		// The tab box lies below the banner, the search box and one tab height, and ends above the
		// footer and title area.
		chooseTabBounds = (new short[] {
			(short)(originX + padding), (short)((((originY + 20) + bannerHeight) + searchBoxHeight + chooseTabHeight) - 2), (short)(panelWidth - 2 * padding), (short)(((panelHeight2 - 40 - searchBoxHeight - chooseTabHeight) - footerHeight - titleHeight) + 10)
		});
		// The list sits inside the tabs, below the title plus 5 pixels, and is 20 pixels narrower
		// than the tab box.
		chooseTabListBounds = (new short[] {
			chooseTabBounds[0], (short)(chooseTabBounds[1] + titleHeight + 5), (short)(chooseTabBounds[2] - 20), (short)((chooseTabBounds[3] - titleHeight) - 10)
		});
		TabStrip.addTabLarge(chooseServiceTabKey, chooseTabBounds);
		for(int i = 0; i < resultsId.length; i++)
			TabStrip.addTabItem(chooseServiceTabKey, tabButtonIds[resultsId[i]], null);

		chooseListRect = (new short[] {
			(short)(originX + padding), (short)((originY + 20) + bannerHeight + searchBoxHeight), chooseTabBounds[2], (short)chooseTabHeight
		});
		MenuManager.removeMenu(chooseServiceListKey, true);
		MenuManager.addGroup(chooseServiceListKey);
		CommandQueue.addPositionedCommand("ServiceTabchoose", 28, 5979, 5979, "\u9009\u62E9", buttonWidth);
		// Both buttons share one row 10 pixels above the footer, inset 5 from the left and right
		// inner edges.
		MenuManager.addItemAt(chooseServiceListKey, "ServiceTabchoose", (originX + padding + 5) - 0, (originY + panelHeight2 - 10 - footerHeight) - 0);
		CommandQueue.addPositionedCommand("ServiceTabreturn", 28, 4415, 4415, "\u8FD4\u56DE", buttonWidth);
		MenuManager.addItemAt(chooseServiceListKey, "ServiceTabreturn", ((originX + panelWidth - padding - buttonWidth) - 5) - 0, (originY + panelHeight2 - 10 - footerHeight) - 0);
		ListManager.removeList(serviceListKey);
		ListManager.addList(serviceListKey, chooseTabListBounds);
		chooseTabScroll = 0;
		// -1 means no country is chosen yet after a rebuild.
		selectedCountry = -1;
	}
}
