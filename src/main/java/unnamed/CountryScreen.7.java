/*
 * Runs three country screens: a paged city list split into six tabs, a tech page, and a paged
 * member list. On the tech page, office holders spend free points and players donate copper or
 * gold for score. Each show method builds its buttons through CommandQueue and places them in a
 * MenuManager group. The matching handler is polled every frame and returns -1 to stay or 0 to
 * leave, so the show method must run first to create the groups, tabs and lists the handler reads.
 * Static fields hold each screen's focus and state machine plus cached server data, and requests
 * go out through requestCityList or DataReader with PacketBatch.
 */
package unnamed;

public final class CountryScreen {

	/**
	 * Screen size is read once, when the class is initialised, and later layout centres items
	 * against this width.
	 */
	private static int screenWidth = ThreadUtil.getScreenWidth();

	private static int screenHeight = ThreadUtil.getScreenHeight();

	/**
	 * Recomputed by showTechPage and showDonatePage before each layout.
	 */
	private static int contentWidth = TipPanel.panelWidth - 10;

	private static int buttonAreaHeight;

	private static int bodyHeight;

	private static int rowHeight = TipPanel.getFrameHeight(8);

	// The padding field is declared further down, so it is read through the class name here
	private static int buttonWidth = 40 + 2 * CountryScreen.buttonPadding;

	private static int wideButtonWidth = 60 + 2 * CountryScreen.buttonPadding;

	private static int lineHeight = UiDraw.getFontHeight();

	private static boolean loadingMembers = false;

	static int mode;

	/**
	 * Set to 18 when a city row is opened from the city list.
	 */
	private static byte subScreen;

	/** 1 while the city page menu has the focus, 0 while the city list has it. */
	private static byte cityFocus;

	/**
	 * Selected city tab; -1 means no tab has been loaded yet.
	 */
	private static byte cityIndex;

	/**
	 * Reset to 0 just before every requestCityList call.
	 */
	private static byte cityListState;

	/**
	 * Tech page state: 0 menu, 2 donate page, 4 amount entry, 5 awaiting point-add confirmation, 6
	 * awaiting donation confirmation.
	 */
	private static byte techState;

	/**
	 * Amount chosen in the adjust panel, kept until the donation confirmation is answered.
	 */
	private static long donateAmount;

	/**
	 * Focus index 0 to 2 of the pressed add button, sent as the point type byte.
	 */
	private static byte addPointType;

	/** 0 donates copper, 1 donates gold. */
	private static byte donateCurrency;

	/**
	 * Kept so the donate page can be rebuilt with the same text after the amount panel or a
	 * confirmation closes.
	 */
	private static String donateMessage;

	/**
	 * 1 while the donate buttons have focus, 0 while the scrolling text has it.
	 */
	private static byte donateFocus;

	/**
	 * 1 while the member menu has focus; 0 lets drawMemberList highlight the selected row.
	 */
	private static byte memberMode;

	/**
	 * Holds x, y, width and height of the area below the tab strip, as built in showCityPage.
	 */
	private static short[] cityListBounds;

	/** Per tab: [0] page count, [1] current page. */
	private static short[][] cityPages;

	/**
	 * Indexed [tab][row]; a null tab entry makes handleCityPage request page 1 of that tab.
	 */
	private static String[][] cityNames;

	/**
	 * Parallel to cityNames; compared with the user name when a row is opened.
	 */
	private static String[][] cityOwners;

	/** [0] page count, [1] current page. */
	private static short[][] memberPages;

	/**
	 * Only row [0] is read, indexed by list item; memberGenders and memberLevels follow the same
	 * layout.
	 */
	private static String[][] memberNames;

	private static byte[][] memberGenders;

	private static byte[][] memberLevels;

	/**
	 * Indexed by list item and turned into office text with SessionConfig.lookupText.
	 */
	private static short[] memberOffices;

	static short[][] armyStats;

	static short corpSlots;

	static int corpSize;

	static long corpTime;

	private static void showCityPage() {
		String[] buttons = new String[] { "up", "page", "down", "return" };

		String groupName = "city";
		int startX = TipPanel.panelX + 5;
		int startY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
		// Four buttons fill the panel width less a 10 pixel margin, with three equal gaps; for
		// example panelWidth 250 and buttonWidth 50 give (240 - 200) / 3 = 13.
		int buttonSpacing = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;

		// One id pair per tab, six tabs in all, passed to TabStrip.addTabItem in this order.
		short[][] tabTitleIds = new short[][] { { 2159, 2153 }, { 2231, 2230 }, { 2243, 2242 }, { 2237, 2236 }, { 2163, 2157 }, { 2241, 2240 } };

		// The list starts below the tab strip, so its top and height are offset by the tab image
		// height.
		int tabHeight = GameScreen2.getTileY(1876, 0);
		cityListBounds = new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + tabHeight + 5), (short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - tabHeight - 10) };

		CommandQueue.clearAll();
		MenuManager.removeMenu(groupName, true);

		CommandQueue.addPositionedCommand(buttons[0], 8, 2612, 2612, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[1], 8, -1, -1, "0/0", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[2], 8, 2617, 2617, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[3], 8, 2547, 2547, "", buttonWidth);
		// Positions are placed only when the group reports layout state 0, so an existing layout
		// is left as it is.
		if (MenuManager.addGroup(groupName) == 0) {
			MenuManager.addItemAt(groupName, buttons[0], startX, startY);
			MenuManager.addItemAt(groupName, buttons[1], startX + buttonWidth + buttonSpacing, startY);
			MenuManager.addItemAt(groupName, buttons[2], startX + 2 * (buttonWidth + buttonSpacing), startY);
			MenuManager.addItemAt(groupName, buttons[3], startX + 3 * (buttonWidth + buttonSpacing), startY);
		}

		// The tab strip is removed before it is added so repeated calls never stack tabs.
		TabStrip.removeTab("city");

		TabStrip.addTab("city", new short[] { (short) TipPanel.panelX, (short) TipPanel.contentY, (short) TipPanel.panelWidth, (short) TipPanel.footerY });

		for (int i = 0; i < tabTitleIds.length; ++i) {
			TabStrip.addTabItem("city", tabTitleIds[i], "");
		}

		ListManager.removeList("city");
		// The height leaves room for the button row: the bounds height less 5 and one rowHeight.
		ListManager.addList("city", new short[] { (short) (TipPanel.panelX + 5), cityListBounds[1], (short) (TipPanel.panelWidth - 15), (short) (cityListBounds[3] - 5 - rowHeight) });

		cityFocus = 1;
		// -1 never equals a tab index, so the first handleCityPage call takes the tab-changed
		// branch and loads the current tab.
		cityIndex = -1;
	}

	/**城市列表页 */
	private static int handleCityPage() {
		// A change of selected tab after the key handling means the list must be rebuilt for the
		// new tab.
		byte prevIndex = cityIndex;
		TabStrip.handleKey("city", 3);
		cityIndex = (byte) TabStrip.getSelectedIndex("city");

		if (prevIndex != cityIndex) {
			ListManager.removeItems("city");
			if (cityNames == null || cityNames[cityIndex] == null) {
				short[] newList = { (short) (TipPanel.panelX + 5), cityListBounds[1], (short) (TipPanel.panelWidth - 15), (short) (cityListBounds[3] - 5 - rowHeight) };
				ListManager.removeList("city");
				ListManager.addList("city", newList);
				cityListState = 0;
				requestCityList(cityIndex, 1);
			}
			else {
				short[] newList = { (short) (TipPanel.panelX + 5), cityListBounds[1], (short) (TipPanel.panelWidth - 15), (short) (cityListBounds[3] - 5 - rowHeight) };
				ListManager.removeList("city");
				ListManager.addList("city", newList);
				int h = 0;

				// Called once for each cached name of this tab, each time with height 60.
				for (int i = 0; i < cityNames[cityIndex].length; ++i) {
					ListManager.setItemSize("city", 60);
				}
				// The page button shows current over total, for example "2/5".
				CommandQueue.setLabel("page", cityPages[cityIndex][1] + "/" + cityPages[cityIndex][0]);
			}
			// Any page input window belongs to the previous tab, so it is closed.
			WindowRegistry.removeWindow("compage");
		}
		else {
			// Keys are processed only while the panel reports action state 0.
			int action = TipPanel.getActionState();
			boolean confirmed = false;

			if (action == 0) {
				// With the menu focused on its first button, key code 1 moves focus down into the
				// list.
				if (cityFocus == 1 && MenuManager.getSelected("city") == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
					cityFocus = 0;
					WindowRegistry.clearInput();
				}

				// This key gives focus back to the menu and moves its selection back one item.
				if (WindowRegistry.isKeyPressed(262144)) {
					cityFocus = 1;
					TipPanel.markActionTime();
					MenuManager.setSelected("city", MenuManager.getSelected("city") - 1);
					WindowRegistry.clearInput();
				}

				String selection;
				// pollSelection is given mode 3 while the menu has focus and 2 otherwise; a result
				// ending in "2" confirms the focused item, one ending in "1" returns focus to the
				// menu.
				if ((selection = MenuManager.pollSelection("city", cityFocus == 1 ? 3 : 2)).endsWith("2")) {
					confirmed = true;
					WindowRegistry.clearInput();
				}
				else if (selection.endsWith("1")) {
					cityFocus = 1;
				}
				// The action state is read again because the menu polling above may have changed
				// it.
				if ((action = TipPanel.getActionState()) == 0) {
					// The list result decides focus: the item count means it moved past the last
					// row, -100 or below keeps focus on the list, and 10000 or more is a confirm.
					int focus = ListManager.handleInput("city", cityFocus == 0 ? 3 : 2);

					// An empty list cannot hold focus, so focus goes back to the menu.
					if (ListManager.getItemCount("city") == 0 && cityFocus == 0) {
						cityFocus = 1;
					}
					else if (focus != -1) {
						if (focus == ListManager.getItemCount("city")) {
							cityFocus = 1;
						}
						else if (focus <= -100) {
							cityFocus = 0;
						}
						else if (focus >= 10000) {
							cityFocus = 0;
							confirmed = true;
						}
					}
				}
			}

			// A page number typed into the page input window
			String pageInput;
			int newPage;
			// A typed page is taken only if it is numeric, differs from the current page and lies
			// in 1..page count. With 5 pages on page 2, "4" requests page 4, while "2" or "6" is
			// ignored and the window stays open.
			if (!(pageInput = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(pageInput) && cityPages != null && cityPages[cityIndex] != null
					&& !pageInput.equals(cityPages[cityIndex][1] + "") && (newPage = ThreadUtil.parseInt(pageInput)) >= 1 && newPage <= cityPages[cityIndex][0]) {
				ListManager.removeItems("city");
				cityListState = 0;
				requestCityList(cityIndex, newPage);
				TipPanel.showInfoDialog(LocaleStrings.localize(386, "di_\u8054\u7f51\u7ffb\u9875\u4e2d", null));
				WindowRegistry.removeWindow("compage");
			}

			// The confirm acts on whichever element has focus: a menu button or the selected city
			// row.
			if (action == 2 || confirmed) {
				if (cityFocus == 1) {
					byte actionIndex;
					if ((actionIndex = MenuManager.getSelected("city")) == 0) {
						// The page defaults to 1 when no page data exists, so the up button then
						// requests nothing.
						short currentPage = 1;
						if (cityPages != null) {
							currentPage = cityPages[cityIndex][1];
						}
						if (currentPage > 1) {
							ListManager.removeItems("city");
							cityListState = 0;
							requestCityList(cityIndex, currentPage - 1);
							TipPanel.showInfoDialog(LocaleStrings.localize(386, "di_\u8054\u7f51\u7ffb\u9875\u4e2d", null));
						}
					}
					else if (actionIndex == 1) {
						// Opens the page input window filled with the current page number.
						WindowRegistry.addWindow("compage", "\u8bf7\u8f93\u5165\u9875\u7801", cityPages[cityIndex][1] + "", 0, 1, 5, 1, false);
					}
					else if (actionIndex == 2) {
						int maxPage = 0;
						short currentPage;
						// A next page is requested only while the current page is below the page
						// count.
						if (cityPages != null && (currentPage = cityPages[cityIndex][1]) < cityPages[cityIndex][0]) {
							ListManager.removeItems("city");
							cityListState = 0;
							requestCityList(cityIndex, currentPage + 1);
							TipPanel.showInfoDialog(LocaleStrings.localize(386, "di_\u8054\u7f51\u7ffb\u9875\u4e2d", null));
						}
					}
					else if (actionIndex == 3) {
						// The cache is dropped so the next visit loads fresh data; returning 0
						// leaves the screen.
						cityNames = null;
						return 0;
					}
				}
				else if (cityFocus == 0) {
					// The selected row indexes both cityOwners and cityNames of the current tab.
					int listIndex = ListManager.getSelected("city");
					int flag = 1;
					// Own cities and cities already known locally are opened with flag 0
					if (cityOwners[cityIndex][listIndex].equals(PlayerInfo.getPlayerName()) || GameStateLoader.idsForKind(cityNames[cityIndex][listIndex]).length > 0) {
						flag = 0;
					}
					// The city is requested by name with -1L, and subScreen 18 hands control to
					// the city view.
					BattleScreen.requestCityInfo(flag, -1L, cityNames[cityIndex][listIndex]);
					BattleScreen.setRequestType(1);
					TipPanel.showInfoDialog(LocaleStrings.localize(387, "di_\u8054\u7f51\u57ce\u6c60\u4fe1\u606f", null));
					subScreen = 18;
					BattleScreen.setEditMode(0);
				}
			}
		}
		// -1 keeps the city screen open.
		return -1;
	}

	/**
	 * Runs the tech page state machine held in techState; every branch returns -1 except the
	 * return button, which returns 0.
	 */
	private static int handleTechPage() {
		if (techState == 0) {

			// This key jumps the selection straight to index 3, the donate button.
			if (WindowRegistry.isKeyPressed(131072)) {
				TipPanel.markActionTime();
				MenuManager.setSelected("techinfo", 3);
				WindowRegistry.clearInput();
			}
			else if (WindowRegistry.isKeyPressed(262144)) {
				TipPanel.markActionTime();
				MenuManager.setSelected("techinfo", MenuManager.getSelected("techinfo") - 1);

				WindowRegistry.clearInput();
			}
			String op;

			if ((op = MenuManager.pollSelection("techinfo", 3)).endsWith("2")) {

				byte sel;
				// Indices 0 to 2 are the three add buttons, 3 is donate and 4 is return.
				if ((sel = MenuManager.getSelected("techinfo")) < 3) {
					String officeName;
					// Only these three offices may assign points
					if ((officeName = SessionConfig.lookupText(PlayerInfo.getIndex())).equals("\u56fd\u738b") || officeName.equals("\u4e1e\u76f8") || officeName.equals("\u5927\u90fd\u7763")) {
						// A point can be added only while free points remain; techState 5 then
						// waits for the dialog answer.
						if (SessionConfig.getFreePoints() > 0) {
							addPointType = sel;
							if(sel==0){
								TipPanel.showDialog("确定给国家攻击加成增加一点吗?",0);
							}else if(sel==1){
								TipPanel.showDialog("确定给国家防御加成增加一点吗?",0);
							}else if(sel==2){
								TipPanel.showDialog("确定给国家资源加成增加一点吗?",0);
							}
							techState = 5;
						}
						else {
							TipPanel.showSureDialog("\u6ca1\u6709\u53ef\u5206\u914d\u70b9\u6570!");
						}
					}
					else {
						TipPanel.showSureDialog(LocaleStrings.localize(401, "di_\u63d0\u793a\u5b98\u804c\u7b49\u7ea7", null));
					}
				}
				else {
					if (sel == 3) {
						// Donating is refused below level 30.
						if (PlayerInfo.getLevel() < 30) {
							TipPanel.showSureDialog("\u53ea\u6709\u7b49\u7ea7\u8d85\u8fc730\u7ea7\uff0c\u624d\u53ef\u4ee5\u5411\u56fd\u5bb6\u6350\u732e\u79ef\u5206!");
						}
						else {
							techState = 2;
							// The donate text fills a localized template with country level,
							// score, next-level score, the score still needed, acceptable score
							// and donatable copper. For example score 800 and next level 1000 give
							// 200 still needed.
							showDonatePage(LocaleStrings.localize(403, "re_\u56fd\u5bb6\u79d1\u6280", new String[][] { { "\u7b49\u7ea7", SessionConfig.getCountryLevel() + "" }, { "\u79ef\u5206", SessionConfig.getScore() + "" }, { "\u4e0b\u7ea7\u79ef\u5206", SessionConfig.getNextLevelScore() + "" }, { "\u8fd8\u9700\u79ef\u5206", (SessionConfig.getNextLevelScore() - SessionConfig.getScore()) + "" }, { "\u53ef\u63a5\u53d7\u79ef\u5206", SessionConfig.getAcceptableScore() + "" }, { "\u94dc\u94b1", SessionConfig.getDonatableCopper() + "" } }), new short[] { 5983, 5980, 2547 }, new String[] { "\u6350\u732e\u94dc\u94b1", "\u6350\u732e\u9ec4\u91d1", "\u8fd4\u56de" });
						}
					}
					else if (sel == 4) {
						MenuManager.removeMenu("techinfo", true);
						CommandQueue.clearAll();
						return 0;
					}
				}
			}
		}
		else if (techState == 2) {
			int choice;
			if ((choice = pollDonateChoice()) == 0) {
				// The check uses the player's copper, but the adjustable maximum is the donatable
				// copper from SessionConfig.
				if (PlayerInfo.getGold() <= 0L) {
					TipPanel.showSureDialog("\u6ca1\u6709\u94dc\u94b1!");
				}
				else {
					initAdjustPanel(0L, SessionConfig.getDonatableCopper(), "\u6bd4\u4f8b\uff1a100\u94dc\u94b1 = 1\u79ef\u5206\n\u62e5\u6709\u94dc\u94b1\uff1a" + PlayerInfo.getGold(), "\u6570\u91cf");
					techState = 4;
					donateCurrency = 0;
				}
			}
			else if (choice == 1) {
				if (AccountStore.getLastUpdateTime() <= 0L) {
					TipPanel.showSureDialog("\u6ca1\u6709\u9ec4\u91d1!");
				}
				else {
					initAdjustPanel(0L, AccountStore.getLastUpdateTime(), "\u6bd4\u4f8b\uff1a1\u9ec4\u91d1 = 100\u79ef\u5206\n\u62e5\u6709\u9ec4\u91d1\uff1a" + AccountStore.getLastUpdateTime(), "\u6570\u91cf");
					techState = 4;
					donateCurrency = 1;
				}
			}
			else if (choice == 2) {
				// Return rebuilds the tech menu and goes back to state 0.
				MenuManager.removeMenu("donate", true);
				techState = 0;
				showTechPage();
			}
		}
		else if(techState == 4) {
			long t;
			// updateAdjust returns -100 on cancel, an amount of 0 or more once chosen, and any
			// other negative value while still editing.
			if ((t = updateAdjust()) == -100L) {
				techState = 2;
				showDonatePage(donateMessage, new short[] { 5983, 5980, 2547 }, new String[] { "\u6350\u732e\u94dc\u94b1", "\u6350\u732e\u9ec4\u91d1", "\u8fd4\u56de" });
			}
			else if (t >= 0L) {
				donateAmount = t;
				if (donateCurrency == 0) {
					// The dialog shows the score for the amount: copper is divided by 100 (250
					// copper gives 2 points, as integer division), and gold is multiplied by 100
					// (3 gold gives 300).
					TipPanel.showDialog("您确定使用" + donateAmount + "个铜钱捐献" + donateAmount/100L + "积分吗?", 0);
				}
				else {
					TipPanel.showDialog("您确定使用" + donateAmount + "个黄金捐献" + donateAmount*100L + "积分吗?", 0);
				}
				techState = 6;
			}

		}
		else if (techState == 6) {
			int confirm;
			// checkTipResult returns 0 for confirm and 1 for cancel; any other value keeps waiting
			// in this state.
			if ((confirm = TipPanel.checkTipResult()) == 0) {
				byte mainType = donateCurrency;
				int amount = (int) donateAmount;
				String type = "reqCountryDonateIntegral";
				// The payload is the currency byte followed by the amount as an int, queued under
				// id 5130.
				DataReader.createOutput(type);
				DataReader.writeByte(type, (byte) mainType);
				DataReader.writeInt(type, amount);
				byte[] data = DataReader.toByteArray(type);
				DataReader.closeOutput(type);
				PacketBatch.addPayload((short) 5130, data);
				TipPanel.showInfoDialog("捐献积分");
				techState = 2;
				// Both answers return to the donate page, rebuilt from the saved message.
				showDonatePage(donateMessage, new short[] { 5983, 5980, 2547 }, new String[] { "\u6350\u732e\u94dc\u94b1", "\u6350\u732e\u9ec4\u91d1", "\u8fd4\u56de" });
			}
			else if (confirm == 1) {
				techState = 2;
				showDonatePage(donateMessage, new short[] { 5983, 5980, 2547 }, new String[] { "\u6350\u732e\u94dc\u94b1", "\u6350\u732e\u9ec4\u91d1", "\u8fd4\u56de" });
			}

		}
		else if(techState==5  ){
			int confirm;
			if ((confirm = TipPanel.checkTipResult()) == 0) {
				// The office is checked again at confirm time before the request is sent.
				if(SessionConfig.lookupText(PlayerInfo.getIndex()).equals("大都督")||SessionConfig.lookupText(PlayerInfo.getIndex()).equals("丞相")||SessionConfig.lookupText(PlayerInfo.getIndex()).equals("国王")){
					byte mainType = addPointType;
					int amount = 1;
					String type = "reqPointAdd";
					DataReader.createOutput(type);
					// The payload is the point type byte and a short of 1, queued under id 5128.
					DataReader.writeByte(type, (byte) mainType);
					DataReader.writeShort(type, (short) amount);
					byte[] data = DataReader.toByteArray(type);
					DataReader.closeOutput(type);
					PacketBatch.addPayload((short) 5128, data);
					TipPanel.showInfoDialog("科技加点");
				}else{
					TipPanel.showSureDialog("只有国王和丞相才能加点");
				}
				// The menu state is restored whether or not the request was sent.
				techState = 0;
			}
			else if (confirm == 1) {
				techState = 0;
			}
		}
		return -1;
	}

	/**科技页面 */
	private static void showTechPage() {
		String[] buttons = new String[] { "add1", "add2", "add3", "donate", "return" };

		String groupName = "techinfo";
		// Reset because showDonatePage also writes these shared layout fields.
		contentWidth = TipPanel.panelWidth - 10;
		buttonAreaHeight = TipPanel.footerY - 15 - rowHeight;
		CommandQueue.clearAll();
		MenuManager.removeMenu(groupName, true);

		CommandQueue.addPositionedCommand(buttons[0], 8, 2580, 2580, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[1], 8, 2580, 2580, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[2], 8, 2580, 2580, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[3], 8, 2693, 2693, "", wideButtonWidth);
		CommandQueue.addPositionedCommand(buttons[4], 8, 2547, 2547, "", buttonWidth);
		if (MenuManager.addGroup(groupName) == 0) {
			// The add buttons sit against the right edge of the content area, 5 pixels in.
			int rightX = TipPanel.panelX + 5 + contentWidth - 5 - buttonWidth;
			// The first add button starts three text lines below the content top.
			int topY = TipPanel.contentY + 5 + 3*lineHeight;
			int bottomY = TipPanel.panelY + TipPanel.panelHeight - 10 - 2 * rowHeight;
			int lineSpacing = rowHeight;

			// Row spacing is the larger of the text line height and rowHeight, so rows fit both
			// the text and the buttons.
			if (lineHeight > rowHeight) {
				lineSpacing = lineHeight;
			}
			MenuManager.addItemAt(groupName, buttons[0], rightX, topY);
			MenuManager.addItemAt(groupName, buttons[1], rightX, topY + lineSpacing);
			MenuManager.addItemAt(groupName, buttons[2], rightX, topY + lineSpacing*2);
			// bottomY + 5 + rowHeight equals the panel bottom less 5 and one rowHeight, the same
			// button row used by the city and member pages.
			MenuManager.addItemAt(groupName, buttons[3], TipPanel.panelX + 5, bottomY + 5 + rowHeight);
			MenuManager.addItemAt(groupName, buttons[4], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, bottomY + 5 + rowHeight);
		}

	}

	public static void showDonatePage(String countryMessage, short[] buttonTitleIds, String[] buttonLabels) {
		String groupName = "donate";
		donateMessage = countryMessage;
		contentWidth = TipPanel.panelWidth - 10;
		// All buttons but the last use frame 12, plus 5 pixels per button; three ids with a frame
		// height of 20 give 2 × 20 + 15 = 55.
		buttonAreaHeight = (buttonTitleIds.length - 1) * TipPanel.getFrameHeight(12) + buttonTitleIds.length * 5;
		// The scrolling text takes the footer area left after the button area, a row and 20 pixels
		// of margin.
		bodyHeight = TipPanel.footerY - 20 - rowHeight - buttonAreaHeight;

		MenuManager.removeMenu(groupName, true);
		// Old donate buttons are removed first because this method runs again each time the page
		// is rebuilt.
		for (int i = 0; i < buttonTitleIds.length; ++i) {
			CommandQueue.removeCommand("donate" + i);
		}
		for (int i = 0; i < buttonTitleIds.length - 1; ++i) {
			CommandQueue.addPositionedCommand("donate" + i, 12, buttonTitleIds[i], buttonTitleIds[i], buttonLabels[i], contentWidth / 2);
		}
		// The last button is always the return button with image 2547 and ignores the last title
		// id passed in.
		CommandQueue.addPositionedCommand("donate" + (buttonTitleIds.length - 1), 8, 2547, 2547, "", buttonWidth);
		if (MenuManager.addGroup(groupName) == 0) {
			int buttonY = TipPanel.contentY + 15 + bodyHeight;
			for (int i = 0; i < buttonTitleIds.length - 1; ++i) {
				// Donate buttons are half the content width, centred on the screen and stacked one
				// frame height plus 5 apart.
				MenuManager.addItemAt(groupName, "donate" + i, (screenWidth - contentWidth / 2) / 2, buttonY + i * (5 + TipPanel.getFrameHeight(12)));
			}
			MenuManager.addItemAt(groupName, "donate" + (buttonTitleIds.length - 1), TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
		}

		ImageCache.removeEntry(groupName);
		// The scroll area sits 10 pixels inside the panel and is 10 pixels shorter than the body.
		ImageCache.addEntry(groupName, new short[] { (short) (TipPanel.panelX + 10), (short) (TipPanel.contentY + 10), (short) contentWidth, (short) (bodyHeight - 10) });

		// The text is measured at contentWidth - 20, the same width drawDonateBox wraps it to, so
		// the scroll size matches what is drawn.
		int textHeight = TipPanel.measureText(donateMessage, contentWidth - 20);
		ImageCache.setSize(groupName, contentWidth, textHeight);
		donateFocus = 1;
	}

	private static int pollDonateChoice() {
		String groupName = "donate";
		int dragResult;
		// Focus is forced back to the buttons when drag handling returns 2, or when entry value
		// [7] is below [3].
		if ((dragResult = ImageCache.handleDrag("donate", donateFocus == 0 ? 3 : 2)) == 2 || ImageCache.getEntry(groupName)[7] < ImageCache.getEntry(groupName)[3]) {
			donateFocus = 1;
			if (dragResult == 2) {
				WindowRegistry.clearInput();
			}
		}
		// Focus moves into the text only from the first button, and only when entry value [7]
		// exceeds [3]; when they are equal neither rule applies.
		if (MenuManager.getSelected(groupName) == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && ImageCache.getEntry(groupName)[7] > ImageCache.getEntry(groupName)[3]) {
			donateFocus = 0;
			WindowRegistry.clearInput();
		}
		if (WindowRegistry.isKeyPressed(262144)) {
			donateFocus = 1;
			TipPanel.markActionTime();
			MenuManager.setSelected(groupName, MenuManager.getSelected(groupName) - 1);
			WindowRegistry.clearInput();
		}

		String op;
		if ((op = MenuManager.pollSelection(groupName, donateFocus == 1 ? 3 : 2)).endsWith("2")) {
			byte sel;
			// Returns the focused button index; with three buttons, 0 is copper, 1 is gold and 2
			// is return.
			return sel = MenuManager.getSelected(groupName);
		}
		return -1;
	}

	private static void drawDonateBox(short textKey) {
		String groupName = "donate";
		GameScreen.showMessageId(textKey);
		int viewX = TipPanel.panelX + 5;
		int viewY = TipPanel.contentY + 5;

		TipPanel.drawWindow(5, viewX, viewY, contentWidth, bodyHeight);
		// The scroll offset shifts the text up while it is clipped to the body window.
		short offsetY = ImageCache.getEntry(groupName)[5];
		ImageCache.drawEntry(groupName, viewX + contentWidth - 10, viewY + 3, bodyHeight - 6);

		UiDraw.setColor(3328089);
		UiDraw.getWrappedTextBottom(donateMessage, viewX + 5, viewY + 5 - offsetY, viewX + 5, viewY + 5, contentWidth - 20, bodyHeight - 10);
		// A second window below the body frames the buttons, sized by buttonAreaHeight from
		// showDonatePage.
		TipPanel.drawWindow(5, viewX, viewY + (bodyHeight + 5), contentWidth, buttonAreaHeight);
		MenuManager.renderMenu(groupName, donateFocus == 1, true);
	}

	private static void showMemberPage() {
		String groupName = "member";
		String[] buttons = new String[] { "membermana", "up", "page", "down", "return" };

		CommandQueue.clearAll();
		MenuManager.removeMenu(groupName, true);

		CommandQueue.addPositionedCommand(buttons[0], 8, 2678, 2678, "", wideButtonWidth);

		CommandQueue.addPositionedCommand(buttons[1], 8, 2612, 2612, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[2], 8, -1, -1, "0/0", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[3], 8, 2617, 2617, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[4], 8, 2547, 2547, "", buttonWidth);
		if (MenuManager.addGroup(groupName) == 0) {
			int startY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
			int buttonSpacing = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;
			// The manage button is centred on the screen one row above the paging row.
			int centerX = (screenWidth - wideButtonWidth) / 2;

			MenuManager.addItemAt(groupName, buttons[0], centerX, startY - 5 - rowHeight);

			MenuManager.addItemAt(groupName, buttons[1], TipPanel.panelX + 5, startY);
			MenuManager.addItemAt(groupName, buttons[2], TipPanel.panelX + 5 + buttonWidth + buttonSpacing, startY);
			MenuManager.addItemAt(groupName, buttons[3], TipPanel.panelX + 5 + 2 * (buttonWidth + buttonSpacing), startY);
			MenuManager.addItemAt(groupName, buttons[4], TipPanel.panelX + 5 + 3 * (buttonWidth + buttonSpacing), startY);
		}
		ListManager.removeList("member");
		// Items are added only when addList returns 0 and member names are cached, one item of
		// lineHeight + 6 per name.
		if (ListManager.addList("member", new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - 20 - 2 * rowHeight) }) == 0 && memberNames != null && memberNames[0] != null) {
			for (int i = 0; i < memberNames[0].length; ++i) {
				ListManager.setItemSize("member", lineHeight + 6);
			}
		}

		memberMode = 1;
		// A page input window from another screen is closed.
		WindowRegistry.removeWindow("compage");
	}

	private static void drawMemberList() {
		GameScreen.showMessageId((short) 2683);
		if (memberPages != null) {
			// The page label updates only once page data exists.
			CommandQueue.setLabel("page", memberPages[0][1] + "/" + memberPages[0][0]);
		}
		MenuManager.renderMenu("member", memberMode == 1, false);

		short viewX = ListManager.getList("member")[0];
		short viewY = ListManager.getList("member")[1];
		short viewWidth = ListManager.getList("member")[2];
		short viewHeight = ListManager.getList("member")[3];

		// An empty list draws a single placeholder line: the request text while loadingMembers is
		// set, otherwise the empty-list text.
		if (ListManager.getItemCount("member") <= 0) {
			TipPanel.drawWindow(5, viewX, viewY, viewWidth, viewHeight);
			TipPanel.drawOutlinedText(loadingMembers ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), viewX + 5, viewY + 10, 8321219, 0, 0);
			return;
		}
		ListManager.drawList("member", viewX + viewWidth, viewY, viewHeight);
		// Row height is the list's [5] value divided by the item count, less 3 as a gap; for
		// example 130 over 5 rows gives 23.
		int itemHeight = ListManager.getList("member")[5] / ListManager.getItemCount("member") - 3;
		short scrollY = ListManager.getList("member")[4];
		// The clip is saved here and restored after the rows so drawing outside the list is not
		// affected.
		int[] clipRegion = UiDraw.getClip();

		UiDraw.setClip(viewX, viewY - 3, viewWidth, viewHeight);
		for (int i = 0; i < ListManager.getItemCount("member"); ++i) {
			int itemTop;
			// Skip rows scrolled out of view
			if ((itemTop = ListManager.getItemOffset("member", i)) + itemHeight - scrollY <= 0 || itemTop - scrollY > viewHeight) {
				continue;
			}

			boolean selected = false;
			if (ListManager.getSelected("member") == i && memberMode == 0) {
				selected = true;
			}
			TipPanel.drawWindow(5, viewX, viewY + itemTop - scrollY, viewWidth, itemHeight);
			// A gender value of 0 picks one localized word, and any other value picks the other.
			String genderStr = memberGenders[0][i] == 0 ? LocaleStrings.localize(222, "di_\u5973", null) : LocaleStrings.localize(221, "di_\u7537", null);
			String description = SessionConfig.lookupText((int) memberOffices[i]);
			UiDraw.drawText(description, viewX + 5, viewY + 3 + itemTop - scrollY, 0, 6280918);
			// An empty name is replaced by a localized placeholder; otherwise the name is followed
			// by gender and level in brackets.
			String text = memberNames[0][i].equals("") ? LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null) : " " + memberNames[0][i] + "(" + genderStr + " " + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { { "\u7b49\u7ea7", memberLevels[0][i] + "" } }) + ")";
			// The name text starts right after the office text, offset by its measured width.
			UiDraw.drawText(text, viewX + 5 + UiDraw.stringWidth(description), viewY + 3 + itemTop - scrollY, 0, 8321219);

			if (!selected) {
				continue;
			}
			// The highlight frame extends 2 pixels on each side and 3 pixels above and below the
			// row.
			TipPanel.drawWindow(3, viewX - 2, viewY + itemTop - 3 - scrollY, viewWidth + 4, itemHeight + 6);
		}
		UiDraw.setClip(clipRegion[0], clipRegion[1], clipRegion[2], clipRegion[3]);
		TipPanel.drawTextPanel(viewX, viewY + viewHeight, 10, viewWidth, "", false);
	}

}
