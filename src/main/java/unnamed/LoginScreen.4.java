/*
 * Builds and runs a login screen: it centres a fixed-size panel, lays out either an intro logo
 * with an animated row of frames or a menu of input fields and buttons depending on the
 * distribution channel, and turns menu action codes into validation, server requests,
 * registration, guest creation, settings or exit. Every method works on static fields shared
 * across the class, so panel size and origin must be set before any layout reads them. Layout
 * methods finish by recording the next screen state in pendingState. initLogo must run before
 * updateLogo and drawLogo, because it fills the logoRect, logoPosition and logoFrameIds that they
 * read.
 */
package unnamed;

public final class LoginScreen
{
	/**
	 * Chooses one of three layouts by channel: a logo screen with four tap rectangles for one
	 * group of channel prefixes, a full field-and-button menu for the dangleY prefix, or a logo or
	 * another menu chosen by startup mode for all other channels.
	 */
	private static void layoutLoginMenu2()
	{
		// Runs first so panelWidth is 360 and the origins are centred, since every width below is
		// derived from them.
		resetPanelSize();
		listOffset = 10;
		padding = 30;
		footerHeight = GameScreen2.getTileY(1863, 0);
		buttonHeight2 = GameScreen2.getTileY(1863, 0);
		buttonHeight = GameScreen2.getTileY(1869, 0);
		// With padding 30 and listOffset 10 this gives (360 - 60 - 40) / 3 = 86 after integer
		// division, then buttonWidth2 = 120 and buttonWidth3 = 43.
		buttonWidth = (panelWidth - 2 * padding - 4 * listOffset) / 3;
		buttonWidth2 = panelWidth / 3;
		buttonWidth3 = buttonWidth / 2;
		textWidth = GameScreen2.getTileY(4434, 0);
		if (AppConfig.getMotherId().startsWith("tencent") 
				|| AppConfig.getMotherId().startsWith("XUCZB")
				|| AppConfig.getMotherId().startsWith("Nine1") 
				|| (AppConfig.getMotherId().startsWith("Xrenren") && AppConfig.getOs().equals("android"))
				|| AppConfig.getMotherId().startsWith("appstoreTX") 
				|| AppConfig.getMotherId().startsWith("nine1IOS") 
				|| AppConfig.getChannelId().startsWith("appstoreUCZBIOS")
				|| AppConfig.getMotherId().startsWith("tiantian") 
				|| AppConfig.getChannelId().startsWith("appstoreAppFame") 
				|| AppConfig.getMotherId().startsWith("txdt") 
				|| AppConfig.getMotherId().startsWith("Qzone") 
				|| AppConfig.getMotherId().startsWith("m360"))
		{
			iosBonusFlag = -1;
			// initLogo fills logoPosition, which the logoRect below reads, so it must come first;
			// it also sets eight frame ids, which the next line replaces with six.
			initLogo();
			logoFrameIds = (new short[] { 7143, 7144, 7147, 7148, 7149, 7150 });
			int frameHeight = GameScreen2.getTileY(6783, 0);
			// The tap area starts one frame height above the logo row and is three frame heights
			// tall.
			logoRect = (new short[] { logoPosition[0], (short) (logoPosition[1] - frameHeight), (short) GameScreen2.getTileX(6783, 0), (short) (GameScreen2.getTileY(6783, 0) * 3) });
			buttonRects = new short[4][];
			int centerWidth = GameScreen2.getTileX(6302, 0);
			int centerHeight = GameScreen2.getTileY(6302, 0);
			int sideWidth = GameScreen2.getTileX(6077, 0);
			int sideHeight = GameScreen2.getTileY(6077, 0);
			// Entry 0 is centred on screen; entries 3, 2 and 1 are stacked up the right edge above
			// fireballBounds[1], each one sideHeight plus 5 pixels higher, so entry 1 is topmost.
			buttonRects[0] = (new short[] { (short) ((GameScreen.screenWidth - centerWidth) / 2), (short) ((GameScreen.screenHeight - centerHeight) / 2), (short) centerWidth, (short) centerHeight });
			buttonRects[3] = (new short[] { (short) (GameScreen.screenWidth - sideWidth), (short) (fireballBounds[1] - sideHeight - 5), (short) sideWidth, (short) sideHeight });
			buttonRects[2] = (new short[] { (short) (GameScreen.screenWidth - sideWidth), (short) (fireballBounds[1] - sideHeight * 2 - 10), (short) sideWidth, (short) sideHeight });
			buttonRects[1] = (new short[] { (short) (GameScreen.screenWidth - sideWidth), (short) (fireballBounds[1] - sideHeight * 3 - 15), (short) sideWidth, (short) sideHeight });
			pendingState = 1;
			if (AppConfig.getMotherId().startsWith("tencent"))
			{
				// Only this channel prefix clears the stored account name and password.
				accountName2 = "";
				password = "";
			}
		} else
		{
			if (AppConfig.getMotherId().startsWith("dangleY"))
			{
				if (AppConfig.getMotherId().startsWith("dangleY"))
				{
					String keyName = "gamebox";
					String itemKey = "sgdangleyl";
					String itemKey2 = "sgdangleyn";
					String titleText = "帝王号";
					String leftKey = "当乐-乐乐号";
					String rightKey = "当乐-用户名";
					// Labels and ids are parallel: channelIds[i] belongs to channelLabels[i].
					channelLabels = new String[] { titleText, leftKey, rightKey };
					channelIds = new String[] { keyName, itemKey, itemKey2 };
				} else
				{
					String keyName = "gamebox";
					String titleText = "三国号";
					channelLabels = (new String[] { titleText });
					channelIds = (new String[] { keyName });
				}
				// With no title chosen, the first pair becomes the default; with a title but no
				// id, the id is found by matching the label, and channelId stays empty when no
				// label matches.
				if (accountTitle == null || accountTitle.equals(""))
				{
					accountTitle = channelLabels[0];
					channelId = channelIds[0];
				} else if (channelId.equals(""))
					for (int i = 0; i < channelLabels.length; i++)
					{
						if (!channelLabels[i].equals(accountTitle))
							continue;
						channelId = channelIds[i];
						break;
					}
				int checkHeight = GameScreen2.getTileY(4466, 0);
				int checkWidth = GameScreen2.getTileX(4466, 0);
				int iconWidth = GameScreen2.getTileX(4420, 0);
				textWidth = GameScreen2.getTileY(4434, 0);
				int titleHeight = GameScreen2.getTileY(4464, 0);
				// lineHeight holds the width given to the text inputs: the panel width less both
				// paddings, the icon, a localized label's width and 10 pixels.
				lineHeight = (panelWidth - 2 * padding - iconWidth - UiDraw.stringWidth(LocaleStrings.localize(1554, "di_找回密码", null)) - 10);
				// Height left after two titles, three text rows, a button, the checkbox and the
				// footer is split into nine equal gaps; for example 90 spare pixels give a gap of
				// 10.
				countryIndex = (panelHeight2 - (titleHeight * 2) - 3 * textWidth - buttonHeight - checkHeight - footerHeight) / 9;
				// These four arrays are indexed together per menu item; -1 in the key arrays marks
				// items whose size is not read from GameScreen2.
				String[] keys = { "beginAccountInput", "beginpasswordInput", "beginRemenberPassword", "beginlogin", "beginRegedit", "beginGuest", "beginSetting", "beginFindPassword", "beginQuitGame", "beginAccountSuffix" };
				String[] texts = { "", "", "记住密码", "登陆", "注册", "游客登录", "游戏设置", "找回密码", "退出游戏", "" };
				short[] widthKeys = { -1, -1, -1, 4398, 4412, 4410, 6077, 6079, 6078, -1 };
				short[] lengthKeys = { -1, -1, -1, 4398, 4412, 4410, 6077, 6079, 6078, -1 };
				// Removing the group before re-adding it stops repeated layouts from piling up
				// duplicate items.
				MenuManager.removeMenu(beginListKey, true);
				MenuManager.addGroup(beginListKey);
				// The first input sits three gaps, a title and a text row below the panel top; the
				// suffix item at the last index is placed separately, two gaps below the top
				// title.
				int y = (originY + 3 * countryIndex + titleHeight + textWidth);
				// Settings, find-password and quit buttons are stacked along the right edge
				for (int index = 0; index < texts.length; index++)
					if (index < 2)
					{
						// Indexes 0 and 1 are the two text inputs; each moves y down by one gap
						// plus one text row.
						CommandQueue.addPositionedCommand(keys[index], 31, widthKeys[index], lengthKeys[index], texts[index], lineHeight);
						MenuManager.addItemAt(beginListKey, keys[index], originX + (panelWidth - lineHeight - iconWidth - 5) / 2 + iconWidth, y);
						y += countryIndex + textWidth;
					} else if (index == 2)
					{
						CommandQueue
								.addSimpleCommand(keys[index], checkWidth + UiDraw.stringWidth(LocaleStrings.localize(1554, "di_找回密码", null)), checkHeight);
						MenuManager.addItemAt(beginListKey, keys[index], originX + (panelWidth - buttonWidth2) / 2 + 10, y);
						y += countryIndex + checkHeight;
					} else if (index == 3)
					{
						CommandQueue.addPositionedCommand(keys[index], 29, widthKeys[index], lengthKeys[index], texts[index], buttonWidth2);
						MenuManager.addItemAt(beginListKey, keys[index], originX + (panelWidth - buttonWidth2) / 2, y);
						y += countryIndex + buttonHeight;
					} else if (index == 4)
					{
						CommandQueue.addPositionedCommand(keys[index], 28, widthKeys[index], lengthKeys[index], texts[index], buttonWidth);
						// y is not advanced here, so the next button shares this row; the two are
						// centred on the left and right thirds of the centred login button.
						MenuManager.addItemAt(beginListKey, keys[index], originX + (panelWidth - buttonWidth2) / 2 - buttonWidth / 2, y);
					} else if (index == 5)
					{
						CommandQueue.addPositionedCommand(keys[index], 28, widthKeys[index], lengthKeys[index], texts[index], buttonWidth);
						MenuManager.addItemAt(beginListKey, keys[index], originX + (panelWidth - buttonWidth2) / 2 + buttonWidth2 - buttonWidth / 2, y);
						// After the second row button, y jumps to the screen bottom less three
						// stacked side buttons with 6-pixel spacing and a 10-pixel margin, where
						// the right-edge column starts.
						y = ThreadUtil.getScreenHeight() - 10 - 3 * (6 + GameScreen2.getTileY(6077, 0));
					} else if (index == texts.length - 1)
					{
						CommandQueue.addPositionedCommand(keys[index], 31, widthKeys[index], lengthKeys[index], texts[index], lineHeight);
						MenuManager.addItemAt(beginListKey, keys[index], originX + (panelWidth - lineHeight - iconWidth - 5) / 2 + iconWidth,
								originY + 2 * countryIndex + titleHeight);
					} else
					{
						CommandQueue.addSimpleCommand(keys[index], GameScreen2.getTileX(widthKeys[index], 0), GameScreen2.getTileY(widthKeys[index], 0));
						// Side buttons sit 10 pixels from the right edge and are moved up by the
						// distance between fireballBounds[1] and the screen bottom.
						MenuManager.addItemAt(beginListKey, keys[index], ThreadUtil.getScreenWidth() - GameScreen2.getTileX(widthKeys[index], 0) - 10,
								y - (GameScreen.screenHeight - fireballBounds[1]));
						y += GameScreen2.getTileY(widthKeys[index], 0) + 6;
					}
				actionCode = 0;
				int selected;
				// Initial focus goes to the account field if it is empty, else to the password
				// field, else to index 3, the login button.
				if (accountName2.equals(""))
					selected = 0;
				else if (password.equals(""))
					selected = 1;
				else
					selected = 3;
				MenuManager.setSelected(beginListKey, selected);
				pendingState = 1;
			} else
			{
				if (AppConfig.getMotherId().startsWith("jifengy"))
				{
					String keyName = "jifengy";
					String titleText = "帝王号";
					accountTitle = titleText;
					channelId = keyName;
				}
				// Startup mode 0 shows the logo and records state 9; any other mode records state
				// 1 after building the other menu.
				if (CopyerList.getMode() == 0)
				{
					initLogo();
					pendingState = 9;
				} else
				{
					layoutLoginMenu();
					pendingState = 1;
				}
			}
		}
		// Every branch ends here, clearing contentLoaded and stamping the layout time.
		contentLoaded = false;
		lastUpdateTime = ThreadUtil.currentTimeMillis();
	}

	/**
	 * Dispatches one menu action code; codes with no branch do nothing.
	 */
	public static void onMenuAction(int action)
	{
		if (action == -100)
		{
			if (!AppConfig.getMotherId().equals("nine1IOS"))
			{
				if (AppConfig.getMotherId().equals("XUCZB"))
				{
					if (AppConfig.getChannelId().equals("UCZBIOS") || AppConfig.getChannelId().equals("UCDWSGIOS"))
						return;
				} else if (!AppConfig.getChannelId().equals("appstoreUCZBIOS"))
					if (AppConfig.getChannelId().equals("Xrenren"))
						;
			}
		} else if (action == 2);
		else if (action == 3)
		{
			// With accountRequired set, checks run in order (both empty, account empty, password
			// empty), and the first failure shows a tip and returns before any request.
			if (accountRequired)
			{
				if (accountName2.equals("") && password.equals(""))
				{
					TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1470, "di_提示账密不空", null), (byte) 0);
					return;
				}
				if (accountName2.equals(""))
				{
					TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1476, "di_提示账号不空", null), (byte) 0);
					return;
				}
				if (password.equals(""))
				{
					TipPanel.showTypedDialog((byte) 0, "密码不能为空", (byte) 0);
					return;
				}
				TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1505, "di_提示通行证登", null), (byte) 0);
				// The wait allows 30 seconds per server host plus one spare; three hosts give (3 +
				// 1) * 30000 = 120000 ms.
				TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
				requestServerList();
			} else
			{
				TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1505, "di_提示通行证登", null), (byte) 0);
				TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
				requestServerList();
			}
		} else if (action == 4)
		{
			// Registration: one prefix opens the suffix list with next state 6, another returns
			// with nothing changed, and all others open the register menu with next state 1; state
			// becomes 2 in both non-returning cases.
			if (AppConfig.getMotherId().startsWith("dangleY"))
			{
				showSuffixList();
				nextState = 6;
			} else if (AppConfig.getMotherId().startsWith("jifengy"))
			{
				return;
			} else
			{
				layoutRegisterMenu();
				nextState = 1;
			}
			state = 2;
		} else if (action == 5)
		{
			// Exact equality is used here, so channels that only start with these strings still
			// reach guest creation.
			if (AppConfig.getMotherId().equals("dangleY") || AppConfig.getMotherId().equals("jifengy"))
			{
				TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(68, "di_提示未开放", null), (byte) 0);
				return;
			}
			// Guest creation uses fixed credentials and type 1; this timeout counts
			// AppConfig.getPassports() entries rather than ServerConfig.serverHosts.
			createAccount("vistor4", "123456", "123456", null, 1);
			TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1368, "di_游客生成", null), (byte) 0);
			TipPanel.setTimeout((AppConfig.getPassports().length + 1) * 30000);
		} else if (action == 7)
		{
			state = 10;
			openGameSettings();
		} else if (action == 8)
		{
			// Exit marks content as loaded, records state 5 and shows a type 2 confirmation dialog
			// with its tip hidden.
			contentLoaded = true;
			pendingState = 5;
			TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1953, "di_提示退出游戏", null), (byte) 0);
			TipPanel.setTipVisible(false);
		}
	}

	/**
	 * Builds the help panel: a return button in the bottom-right corner and a list whose entries
	 * depend on the channel, starting from three defaults that some channels replace.
	 */
	private static void initHelpMenu()
	{
		// Insets the panel by padding on each side and by 20 pixels at the top and bottom.
		buttonBounds = (new short[] { (short) (originX + padding), (short) (originY + 20), (short) (panelWidth - 2 * padding), (short) (panelHeight2 - 40) });
		String keyname[] = { "HelpReturn" };
		MenuManager.removeMenu(helpListKey, false);
		MenuManager.addGroup(helpListKey);
		CommandQueue.addPositionedCommand(keyname[0], 8, 4415, 4415, "返回", buttonWidth);
		MenuManager.addItemAt(helpListKey, keyname[0], buttonBounds[0] + buttonBounds[2] - buttonWidth - 5, buttonBounds[1] + buttonBounds[3] - footerHeight - 5);
		helpNames = (new String[] { "helpconnectguesthelp", "helpfindpassword", "help_net" });
		helpLabels = (new String[] { "客服帮助", "找回密码", "访问官网" });
		helpIds = (new short[] { 3264, 5977, 6300 });
		if (AppConfig.getMotherId().startsWith("Nine1") || AppConfig.getMotherId().startsWith("jifengy"))
		{
			helpNames = (new String[] { "helpconnectguesthelp" });
			helpIds = (new short[] { 3264 });
		} else if (AppConfig.getMotherId().startsWith("tencent") || AppConfig.getMotherId().startsWith("txdt"))
		{
			helpNames = (new String[] { "helpconnectguesthelp", "help_netCenter", "help_netBBS" });
			helpLabels = (new String[] { "客服帮助", "游戏中心", "访问论坛" });
			helpIds = (new short[] { 3264, 6301, 7752 });
		} else if (AppConfig.getMotherId().startsWith("Xrenren") || AppConfig.getMotherId().startsWith("appstoreTX") || AppConfig.getMotherId().startsWith("tiantian") 
				|| AppConfig.getMotherId().startsWith("Qzone") || AppConfig.getMotherId().equals("YueNan"))
		{
			helpNames = (new String[] { "helpconnectguesthelp", "help_net" });
			helpLabels = (new String[] { "客服帮助", "访问官网" });
			helpIds = (new short[] { 3264, 6300 });
		} else if (AppConfig.getChannelId().startsWith("UCZBIOS") || AppConfig.getChannelId().startsWith("UCDWSGIOS") || AppConfig.getChannelId().startsWith("appstoreUCZBIOS"))
		{
			helpNames = (new String[] { "helpconnectguesthelp", "help_net" });
			helpLabels = (new String[] { "客服帮助", "访问官网" });
			helpIds = (new short[] { 3264, 6300 });
		} else if (AppConfig.getChannelId().startsWith("TXPS"))
		{
			helpNames = (new String[] { "helpconnectguesthelp", "helpfindpassword" });
			helpLabels = (new String[] { "客服帮助", "找回密码" });
			helpIds = (new short[] { 3264, 5977 });
		} else if (AppConfig.getChannelId().startsWith("FCM"))
		{
			helpNames = (new String[] { "helpconnectguesthelp" });
			helpLabels = (new String[] { "客服帮助" });
			helpIds = (new short[] { 3264 });
		} else if (AppConfig.getMotherId().startsWith("zhihuiyun") || AppConfig.getMotherId().startsWith("aigame"))
		{
			helpNames = (new String[] { "helpconnectguesthelp", "helpfindpassword" });
			helpLabels = (new String[] { "客服帮助", "找回密码" });
			helpIds = (new short[] { 3264, 5977 });
		} else if (AppConfig.getMotherId().startsWith("m360"))
		{
			helpNames = (new String[] { "helpconnectguesthelp" });
			helpLabels = (new String[] { "客服帮助" });
			helpIds = (new short[] { 3264 });
		}
		ListManager.removeItems(itemHelpKey);
		// With panelHeight2 240, buttonBounds[3] is 200, so listHeight is 185 less footerHeight;
		// with a footer of 25, three 20-pixel entries use 60 of 160 and the list moves down by 50.
		int listHeight = buttonBounds[3] - 5 - footerHeight - 10;
		int listY = buttonBounds[1] + 5;
		// Center the list vertically when its items do not fill the space
		if (helpNames.length * 20 < listHeight)
			listY += (listHeight - helpNames.length * 20) / 2;
		chooseBounds = (new short[] { (short) (buttonBounds[0] + 20), (short) listY, (short) (buttonBounds[2] - 20 - 15), (short) listHeight });
		ListManager.addList(itemHelpKey, chooseBounds);
		// Calls setItemSize once per help entry, each time with 20, the same 20 per entry used in
		// the centring above.
		for (int i = 0; i < helpNames.length; i++)
			ListManager.setItemSize(itemHelpKey, 20);

		// Selection restarts at the first help entry on every rebuild.
		helpSelected = 0;
	}

	/**
	 * Centres a panel of the given size; on a 480-pixel-wide screen a 360 panel gets originX 60,
	 * and a screen smaller than the panel gives a negative origin.
	 */
	private static void setPanelSize(int width, int height)
	{
		panelWidth = width;
		panelHeight2 = height;
		originX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
		originY = (ThreadUtil.getScreenHeight() - panelHeight2) / 2;
	}

	/**
	 * Restores the 360 by 240 default that the field initializers also use, and centres it the
	 * same way.
	 */
	private static void resetPanelSize()
	{
		panelWidth = 360;
		panelHeight2 = 240;
		originX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
		originY = (ThreadUtil.getScreenHeight() - panelHeight2) / 2;
	}

	/**
	 * Writes accountName, which is separate from the accountName2 that login validation reads.
	 */
	public static void setAccountName(String value)
	{
		accountName = value;
	}

	public static void setUserName(String value)
	{
		accountName2 = value;
	}

	public static void setPassword(String value)
	{
		password = value;
	}

	/**
	 * Prepares the intro: picks a static image for three channel cases, otherwise keeps the
	 * current logoFile, then sets the animation, the frame row position and the highlight timer.
	 */
	private static void initLogo()
	{
		if (AppConfig.getChannelId().equals("TTsgfy"))
			logoFile = "LOGO_TTSGFY.png";
		else if (AppConfig.getChannelId().equals("appstoreAppFame"))
			logoFile = "LOGO_YUDING.png";
		else if (AppConfig.getMotherId().equals("g139") || (AppConfig.getMotherId().equals("txdt") && AppConfig.getChannelId().equals("txdtSG")))
			logoFile = "logo_into.png";
		logoFrameIds = new short[] { 7143, 7144, 7145, 7146, 7147, 7148, 7149, 7150 };
		// The tap area covers the whole screen, so any tap ends the intro.
		logoRect = new short[] { 0, 0, (short) GameScreen.screenWidth, (short) GameScreen.screenHeight };
		GameScreen2.addTextItem("beginInto_logo", 6795, 0, 0);
		GameScreen2.resetText("beginInto_logo");
		int logoHeight = GameScreen2.getTextHeight("beginInto_logo");
		int frameWidth = GameScreen2.getTileX(6783, 0);
		int frameHeight = GameScreen2.getTileY(6783, 0);
		int centerX = GameScreen.screenWidth / 2;
		int centerY = GameScreen.screenHeight / 2;
		int logoX = (GameScreen.screenWidth - frameWidth) / 2;
		// The frame row starts half the animation height below the screen centre; for a 320-pixel
		// screen and a 100-pixel animation that is y 210, and some channels raise it by two frame
		// heights.
		int logoY = (GameScreen.screenHeight + logoHeight) / 2;
		int logoAction = 2;
		if (AppConfig.getMotherId().equals("XUCZB") && AppConfig.getChannelId().equals("ucsgzb"))
		{
			logoAction = 1;
			logoY -= frameHeight * 2;
		} else if (AppConfig.getMotherId().equals("tencentOpenPf"))
		{
			logoAction = 0;
			logoY -= frameHeight * 2;
		} else if (AppConfig.getMotherId().equals("XUCZB") && AppConfig.getChannelId().equals("UCZBIOS"))
		{
			logoAction = 1;
			logoY -= frameHeight * 2;
		} else if (AppConfig.getChannelId().equals("appstoreUCZBIOS"))
		{
			logoAction = 1;
			logoY -= frameHeight * 2;
		} else if (AppConfig.getMotherId().equals("appstoreTX") || AppConfig.getChannelId().equals("TXPS"))
		{
			logoAction = 0;
			logoY -= frameHeight * 2;
		} else if (AppConfig.getMotherId().equals("appstoreAppFame"))
		{
			logoAction = 0;
			logoY -= frameHeight * 2;
		}
		GameScreen2.scrollText("beginInto_logo", logoAction, -1);
		logoPosition = (new short[] { (short) logoX, (short) logoY });
		// The animation is centred on the screen, while the frame row is drawn from logoPosition.
		GameScreen2.setTextMargin("beginInto_logo", centerX, centerY);
		lastSelection = -1;
		// Back-dating the timer by 2000 ms while lastSelection is -1 makes the first highlight
		// sweep start 1000 ms after init instead of 3000.
		logoFrameTime = ThreadUtil.currentTimeMillis() - 2000L;
		if (AppConfig.getChannelId().equals("TTsgfy") || AppConfig.getChannelId().equals("appstoreAppFame") || AppConfig.getChannelId().equals("g139") || (AppConfig.getMotherId().equals("txdt") && AppConfig.getChannelId().equals("txdtSG")))
			UiDraw.loadImage(logoFile);
	}

	/**
	 * Returns 0 once a tap of kind 1 lands in logoRect, after resetting the registry, and returns
	 * -1 otherwise while it advances the highlight animation.
	 */
	private static int updateLogo()
	{
		if (WindowRegistry.fillRect(1, logoRect[0], logoRect[1], logoRect[2], logoRect[3]))
		{
			WindowRegistry.clearInput();
			return 0;
		}
		GameScreen2.resetText("beginInto_logo");
		long elapsed = ThreadUtil.currentTimeMillis() - logoFrameTime;
		// When idle (-1), the highlight waits 3000 ms and then starts at frame 0.
		if (lastSelection == -1 && elapsed >= 3000L)
		{
			lastSelection = 0;
		} else
		{
			// Returning here leaves the timestamp unchanged, so both the idle wait and the 45 ms
			// step are measured from the last change.
			if (lastSelection < 0 || elapsed < 45L)
				return -1;
			// Moving past the last frame returns to idle; with eight frames one sweep takes at
			// least 8 * 45 = 360 ms, followed by a 3-second pause.
			if (++lastSelection == logoFrameIds.length)
				lastSelection = -1;
		}
		logoFrameTime = ThreadUtil.currentTimeMillis();
		return -1;
	}

	/**
	 * Draws the static image or the animation, then the frame row left to right from logoPosition;
	 * some channels shift the row right by the width of the first frame.
	 */
	private static void drawLogo()
	{
		if (AppConfig.getChannelId().equals("TTsgfy") || AppConfig.getChannelId().equals("appstoreAppFame") || AppConfig.getChannelId().equals("g139") || (AppConfig.getMotherId().equals("txdt") && AppConfig.getChannelId().equals("txdtSG")))
			UiDraw.drawCachedImage(logoFile, (ThreadUtil.getScreenWidth() - UiDraw.getImageWidth(logoFile)) / 2, (ThreadUtil.getScreenHeight() - UiDraw.getImageHeight(logoFile)) / 2, 0, 0);
		else
			GameScreen2.alignText("beginInto_logo", 0);
		int x = logoPosition[0];
		short y = logoPosition[1];
		if (AppConfig.getMotherId().startsWith("tencent") 
				|| AppConfig.getMotherId().startsWith("XUCZB") 
				|| AppConfig.getMotherId().startsWith("Nine1")
				|| AppConfig.getMotherId().startsWith("nine1IOS") 
				|| AppConfig.getMotherId().equals("appstoreTX"))
		{
			x += GameScreen2.getTileX(logoFrameIds[0], 0);
		}
		// The highlighted frame is raised by half its height, its neighbours by a quarter
		for (int index = 0; index < logoFrameIds.length; index++)
		{
			int lift = 0;
			// Checking for -1 first keeps frame 0 still when idle, since index == lastSelection +
			// 1 would otherwise match 0; index == lastSelection never matches -1.
			if (lastSelection != -1 && (index == lastSelection - 1 || index == lastSelection + 1))
				lift = GameScreen2.getTileY(logoFrameIds[index], 0) / 4;
			else if (index == lastSelection)
				lift = GameScreen2.getTileY(logoFrameIds[index], 0) / 2;
			GameScreen2.drawImage(logoFrameIds[index], x, y - lift, 0);
			x += GameScreen2.getTileX(logoFrameIds[index], 0);
		}

	}

	/**
	 * Screen state written directly by onMenuAction: 2 for registration, 10 for settings.
	 */
	public static byte state = 0;

	private static boolean contentLoaded = false;

	/**
	 * Next state chosen by layouts and actions: 1 for a menu, 9 for the logo intro, 5 for the exit
	 * dialog.
	 */
	private static byte pendingState;

	private static byte iosBonusFlag;

	/**
	 * When true, login refuses empty account or password fields.
	 */
	private static boolean accountRequired = true;

	private static String helpListKey = "comlisthelp";

	private static String itemHelpKey = "itemlisthelp";

	private static short[] buttonBounds;

	private static short[] chooseBounds;

	private static int helpSelected;

	private static String helpNames[];

	private static String helpLabels[];

	private static short helpIds[];

	/**
	 * Holds the width of the login text inputs.
	 */
	private static int lineHeight;

	/**
	 * Holds a height read from GameScreen2 and used as the height of each text row.
	 */
	private static int textWidth;

	static int panelWidth = 360;

	static int panelHeight2 = 240;

	/**
	 * Computed once at class load with the same formula resetPanelSize uses.
	 */
	static int originX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;

	static int originY = (ThreadUtil.getScreenHeight() - panelHeight2) / 2;

	private static String beginListKey = "comlistbeginnewlogin";

	/**
	 * Holds the vertical gap between rows in the login layout.
	 */
	private static int countryIndex;

	static int footerHeight;

	private static int buttonHeight;

	private static int buttonHeight2;

	private static int buttonWidth;

	private static int buttonWidth2;

	private static int buttonWidth3;

	private static int listOffset;

	static int padding;

	private static String accountName = "";

	/**
	 * Account name checked by login validation and used to pick initial focus; empty counts as
	 * missing.
	 */
	public static String accountName2 = "";

	private static String password = "";

	private static String channelId = "";

	private static long lastUpdateTime;

	private static int actionCode;

	/**
	 * Frame ids for the logo row; initLogo resets this to eight ids and one layout trims it to
	 * six.
	 */
	private static short logoFrameIds[] =
	{ 7143, 7144, 7145, 7146, 7147, 7148, 7149, 7150 };

	private static short logoRect[] = null;

	/**
	 * Index of the raised frame, or -1 during the pause between sweeps.
	 */
	private static byte lastSelection = 0;

	/**
	 * Time of the last highlight change, compared against the 45 ms step and 3000 ms pause.
	 */
	private static long logoFrameTime;

	private static short logoPosition[];

	private static String logoFile = "";

	private static int retryCount;

	private static byte nextState;

	static byte inputMode;

	/**
	 * Four tap rectangles: entry 0 is the centre button, entries 1 to 3 form the right-edge
	 * column.
	 */
	private static short[][] buttonRects;

	private static String[] channelLabels = null;

	private static String[] channelIds = null;

	/**
	 * Selected channel label; null or empty means the first channel pair is used.
	 */
	private static String accountTitle = "";

	static String groupNames[];

	static byte byteTable[];

	static String serverIds[][];

	static String addressTable[][];

	static String extraTable[][];

	static int serverLoads[][];

	private static short fireballBounds[];
}
