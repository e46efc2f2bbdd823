/*
 * Runs several static sub-screens: a paged walker list with a button bar, a four-tab paged member
 * rank list, a two-button recover dialog, and scrolling help-text panels. Each update method polls
 * input once per frame and returns -1 to stay, 0 to leave, or 1 when a member row is chosen; the
 * matching draw method renders from the same static fields. showMemberRank must run before
 * updateMemberRank and drawMemberRank, because it creates the tabs, buttons and list they use and
 * resets id, join and warPower. Page loads go out through sendWalkerRequest,
 * sendVagrantListRequest and setMemberPage, and a bit per tab in warPower marks a request still
 * pending.
 */
package unnamed;

public final class CountryScreen {

	/**
	 * Screen size is read once at class load, so all layout below uses these values.
	 */
	private static int SCREEN_W = ThreadUtil.getScreenWidth();
	private static int SCREEN_H = ThreadUtil.getScreenHeight();

	private static int WIDTH = TipPanel.panelWidth - 10;

	/**
	 * The gap scales with screen width; a 480-wide screen gives 5 * 480 / 240 = 10, and BTN_W then
	 * becomes 40 + 20 = 60.
	 */
	private static int SPACE = 5 * CountryScreen.SCREEN_W / 240;

	/**
	 * Height of one button row, reserved below the member rank list and the info panel.
	 */
	private static int MIN_H = TipPanel.getFrameHeight(8);

	private static int BTN_W = 40 + 2 * CountryScreen.SPACE;

	static int mode;

	private static int page;

	private static short[][] cityRank;

	private static short[] title;

	private static short[] countryRank;

	private static short[] junWang;

	private static byte countrytExit;

	private static int currTab;

	private static byte isContributionExpl;

	private static byte isSortExpl;

	private static byte mode3;

	static byte kingInfoPanelOpen;

	private static byte mode4;

	private static short[] awardBounds;

	private static boolean isFirstShow;

	private static byte recruitSate;

	/**
	 * Focus for the walker screen: 0 while the list has it and rows are highlighted, 1 while the
	 * button bar has it.
	 */
	private static byte walkerSate;

	// 0 explanation, 2 member rank list, 3 add confirmation, 4 recover dialog
	private static byte recruitStep;

	private static byte id;

	/**
	 * Same focus rule for the member rank screen: 0 for the list, 1 for the button bar.
	 */
	private static byte join;

	// bit set of rank tabs whose page request is still pending
	private static byte warPower = 0;

	/**
	 * Chooses the branch taken by handleRewardAction, from 0 to 4.
	 */
	private static byte armyMode;

	/**
	 * These help texts are loaded once at class load and later joined into one string by
	 * handleRewardAction.
	 */
	private static String awardInfoText = LocaleStrings.localize(448,
		"di_\u8bf4\u660e\u6218\u529f\u4f5c\u7528", null);

	private static String awardInfo = LocaleStrings.localize(450,
		"di_\u8bf4\u660e\u6218\u529f\u83b7\u53d6", null);

	private static String awardInfoText1 = LocaleStrings.localize(449,
		"di_\u8bf4\u660e\u6218\u529f\u8870\u51cf", null);

	private static String contributionInfoText = LocaleStrings.localize(451,
		"di_\u8bf4\u660e\u8d21\u732e\u4f5c\u7528", null);

	private static String contributionInfo = LocaleStrings.localize(452,
		"di_\u8bf4\u660e\u8d21\u732e\u83b7\u53d6", null);

	private static String contributionInfoText1 = LocaleStrings.localize(453,
		"di_\u8bf4\u660e\u8d21\u732e\u8870\u51cf", null);

	private static String infoPanelId = "Infopanel_Common ";

	/**
	 * Return button area of the info panel as x, y, width, height; showInfoText fills it, and it
	 * is used both for the touch test and for drawing.
	 */
	private static int[] infoBounds;

	private static int descriptionPageIndex;

	/**
	 * 1 or 2, picks the title image drawn by drawInfoPanel; any other value draws no title and no
	 * text.
	 */
	private static int panelKind;

	private static String descriptionText;

	/**
	 * Sub-screen code set by handleRewardAction (0, 3, 5, 13 or 19) together with mode = 2.
	 */
	public static byte time;

	// per rank tab: [0] page count, [1] current page
	private static short[][] rankPages;

	/**
	 * Indexed by rank tab and then by row; tab 0 rows pair with force, and tabs 1 to 3 pair with
	 * healFee, costValues and durationValues.
	 */
	private static String[][] memberName;

	private static short[] force;

	private static long[] healFee;

	private static long[] costValues;

	private static long[] durationValues;

	/**
	 * Set to 1 each time a member rank page is requested.
	 */
	private static byte align;

	// [0] page count, [1] current page of the walker list
	private static short[] walkerPages;

	/**
	 * These three arrays run parallel to the rows of the "walker" list.
	 */
	private static String[] walkerNames;

	private static byte[] walkerSexes;

	private static byte[] walkerLevels;

	static short[][] listPages;

	static String[][] listNames;

	static long[][] listValues;

	static String[][] listTexts;

	static String[][] listTitles;

	static short selectedIndex;

	static String currentTitle;

	/**
	 * Returns 0 only when button 6 is activated, otherwise -1. The list runs first and then the
	 * bar; an activation (poll result 2 or flag 2) acts on whichever of the two has focus.
	 */
	private static int updateWalker() {
		byte flag = -1;
		int key = TipPanel.getActionState();
		if (key == 0) {
			int item = ListManager.handleInput("walker", walkerSate == 0 ? 3 : 2);

			// An empty list moves focus to the bar while recruitSate is 0, so the player is never
			// left focused on nothing.
			if (ListManager.getItemCount("walker") == 0 && recruitSate == 0) {
				walkerSate = 1;
			} else if (item == ListManager.getItemCount("walker") && walkerSate == 0) {
				walkerSate = 1;
				WindowRegistry.clearInput();
			} else if (item <= -100) {
				walkerSate = 0;
			} else if (item >= 10000) {
				flag = 2;
				walkerSate = 0;
			}

			// The bar is handled only if a second poll still returns 0.
			key = TipPanel.getActionState();
		}
		if (key == 0) {

			// Input 1 on the first button hands focus back to the list.
			if (MenuManager.getSelected("walker") == 0
					&& (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
				walkerSate = 0;
				WindowRegistry.clearInput();
			}
			// Input 262144 jumps straight to the last button of the bar.
			if (WindowRegistry.isKeyPressed(262144)) {
				walkerSate = 1;
				TipPanel.markActionTime();
				int sum = MenuManager.countItems("walker");
				MenuManager.setSelected("walker", sum - 1);
				WindowRegistry.clearInput();
			}
			String key2;

			key2 = MenuManager.pollSelection("walker", walkerSate == 1 ? 3 : 2);

			// The bar reports an activation by a key ending in "2" and a focus change by one
			// ending in "1".
			if (key2.endsWith("2")) {
				flag = 2;
			} else if (key2.endsWith("1")) {
				walkerSate = 1;
			}
		}
		if (key == 2 || flag == 2) {

			// Activating a row opens the recover dialog for that walker.
			if (walkerSate == 0) {
				mode4 = 6;
				recruitStep = 4;
				refreshPanel();
			} else if (walkerSate == 1) {

				byte walKerVal = MenuManager.getSelected("walker");
				if (walKerVal == 0) {
					mode4 = 6;
					recruitStep = 2;
					refreshPanel();
				} else if (walKerVal == 1) {
					// Request type 1 carries walkerPages[0], the page count, and no name.
					sendWalkerRequest(1, -1L, null,
							walkerPages[0], -1, -1,
							-1, -1);
					TipPanel.showInfoDialog(LocaleStrings.localize(428,
							"di_\u8054\u7f51\u5168\u90e8\u6062\u590d",
							null));
				} else if (walKerVal == 2) {
					mode4 = 6;
					recruitStep = 0;
					refreshPanel();
				} else if (walKerVal == 3) {
					// Paging keeps the current page within 1..count; on page 1 of 3 the previous
					// button does nothing, and on 3 of 3 the next button does nothing. Clearing
					// the list and setting isFirstShow makes drawWalkerList show the first text
					// while the new page loads.
					if (walkerPages[1] > 1) {
						ListManager.removeItems("walker");
						isFirstShow = true;
						sendVagrantListRequest(walkerPages[1] - 1);
					}
					return -1;
				} else if (walKerVal == 5) {
					if (walkerPages[1] < walkerPages[0]) {
						ListManager.removeItems("walker");
						isFirstShow = true;
						sendVagrantListRequest(walkerPages[1] + 1);
					}

					return -1;
				} else if (walKerVal == 6) {
					return 0;
				}
			}

		}
		return -1;
	}

	/**
	 * The list is drawn only when it has rows; otherwise a boxed message appears, and which one
	 * depends on isFirstShow.
	 */
	private static void drawWalkerList() {

		if (walkerPages != null) {
			// Page label shows current over count, for example "2/5".
			CommandQueue.setLabel("page", new StringBuffer().append(walkerPages[1]).append("/").append(walkerPages[0]).toString());
		}

		MenuManager.renderMenu("walker", walkerSate == 1, false);
		short px = ListManager.getList("walker")[0];
		short py = ListManager.getList("walker")[1];
		short w = ListManager.getList("walker")[2];
		short h = ListManager.getList("walker")[3];

		if (ListManager.getItemCount("walker") <= 0) {
			TipPanel.drawWindow(5, px, py, w, h);
			TipPanel.drawOutlinedText(
					isFirstShow ? LocaleStrings.localize(429,
							"di_\u6e38\u6c11\u5217\u8868",
							null)
							: LocaleStrings.localize(430,
									"di_\u6ca1\u6709\u6e38\u6c11",
									null),
					px + 5, py + 10,
					8321219, 0, 0);
		} else {
			ListManager.drawList("walker", px + w, py, h);

			// Row height is the list's total content height over the row count minus a 3-pixel
			// gap; 300 over 10 rows gives 27.
			int one_h = ListManager.getList("walker")[5]
					/ ListManager.getItemCount("walker")
					- 3;
			short y = ListManager.getList("walker")[4];

			int scr[] = UiDraw.getClip();
			UiDraw.setClip(px, py - 3, w, h);
			int twoPage = 0;
			int i = 0;
			for (; i < ListManager.getItemCount("walker"); i++) {
				twoPage = ListManager.getItemOffset("walker", i);

				// Rows lying wholly above the scroll offset y or below the visible height are
				// skipped, and the clip keeps partial rows inside the box.
				if (twoPage + one_h - y <= 0
						|| twoPage - y > h) {
					continue;
				}
				boolean isCurr = ListManager.getSelected("walker") == i && walkerSate == 0;

				TipPanel.drawWindow(5, px, py + twoPage - y, w, one_h);

				// A sex value of 0 picks text 222 and any other value picks text 221.
				String sexStat = walkerSexes[i] == 0 ? LocaleStrings.localize(222, "di_\u5973", null) : LocaleStrings.localize(221, "di_\u7537", null);

				String xStr = new StringBuffer()
						.append(walkerNames[i]).append(" (").append(sexStat).append(" ").append(LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { { "\u7b49\u7ea7", new StringBuffer()
						.append(walkerLevels[i]).append("").toString() } })).append(")").toString();
				UiDraw.drawText(xStr, px + 5, py + 3 + twoPage - y, 0, 3381657);

				// The selection frame is drawn only while the list has focus.
				if (isCurr) {
					TipPanel.drawWindow(3, px - 2, py
							+ twoPage
							- 3 - y,
							w + 4, one_h + 6);

				}
			}
			// The caller's clip is restored so later drawing is not cut to the list.
			UiDraw.setClip(scr[0], scr[1], scr[2], scr[3]);
			TipPanel.drawTextPanel(px - 2, py + h, 10, w + 10, "",
					false);
		}
	}

	/**
	 * Builds the panel for the current recruitStep: step 0 the explanation, step 2 the member rank
	 * screen, step 4 the recover dialog.
	 */
	private static void refreshPanel() {
		if (recruitStep == 0) {
			initIlluPanel(LocaleStrings.localize(431, "di_\u8bf4\u660e\u6e38\u6c11", null));
		} else if (recruitStep == 2) {
			showMemberRank();
		}

		else if (recruitStep == 4) {
			String panelKey = "walkerrecover";
			String btnNames[] = { "walkerrecover_rec",
					"walkerrecover_return" };
			MenuManager.removeMenu(panelKey, true);
			CommandQueue.addPositionedCommand(btnNames[0], 7, 3318, 3318, "恢复", BTN_W);
			CommandQueue.addPositionedCommand(btnNames[1], 7, 2938, 2938, "返回", BTN_W);
			// The dialog is centred on screen and is two size-7 lines tall plus 30.
			int h = 2 * TipPanel.getFrameHeight(7) + 30;
			int len = MenuManager.addMenu(panelKey,
					(SCREEN_W - BTN_W) / 2,
					(SCREEN_H - h) / 2,
					BTN_W, h);
			// layout returns how many buttons the bar already holds; adding only when it is 0
			// keeps repeated calls from duplicating them.
			if (len == 0) {
				MenuManager.addItem(panelKey, btnNames[0]);
				MenuManager.addItem(panelKey, btnNames[1]);
			}
		}
	}

	/**
	 * Moves through the recruit steps: 2 picks a member, 3 confirms, and 0 in that step sends the
	 * add request. Returns 0 to leave and -1 to stay.
	 */
	private static int handleMemberMenu() {

		if (recruitStep == 0) {
			return updateIlluPanel();
		}
		else if (recruitStep == 2) {
			int result;
			// A result of 1 means a row was activated; the confirm dialog names the member in that
			// row of the current tab.
			if ((result = updateMemberRank()) == 1) {
				String leaderName = memberName[id][ListManager.getSelected("memberrank")];
				TipPanel.showDialog(
						LocaleStrings.localize(432,
								"re_\u63d0\u793a\u6dfb\u52a0\u6e38\u6c11",
								new String[][] { { "\u541b\u4e3b\u540d",
										leaderName } }), 0);
				recruitStep = 3;
			} else if (result == 0) {
				GameScreen.skipFrame = true;
				return 0;
			} else {
				return -1;
			}
		} else if (recruitStep == 3) {
			int k;
			// A confirm result of 1 goes back to the list, and 0 sends request type 2 with the
			// chosen name and the page counts of all four tabs.
			if ((k = TipPanel.checkTipResult()) == 1) {
				recruitStep = 2;
			} else if (k == 0) {
				sendWalkerRequest(2, -1L,
						memberName[id][ListManager.getSelected("memberrank")],
						1, rankPages[0][0], rankPages[1][0], rankPages[2][0], rankPages[3][0]);
				TipPanel.showInfoDialog("\u6dfb\u52a0\u6e38\u6c11");

				return 0;
			} else {
				return -1;
			}
		} else if (recruitStep == 4) {
			String panelKey = "walkerrecover";
			String key;
			// The bar is reset after any activation, so the next refreshPanel lays it out again.
			if ((key = MenuManager.pollSelection("walkerrecover", 3)).endsWith("2")) {
				byte choice;
				choice = MenuManager.getSelected(panelKey);
				MenuManager.removeMenu(panelKey, true);
				if (choice == 0) {
					sendWalkerRequest(0, -1L,
							walkerNames[ListManager.getSelected("walker")],
							walkerPages[0], -1, -1, -1, -1);
					TipPanel.showInfoDialog(LocaleStrings.localize(433,
							"di_\u8054\u7f51\u6062\u590d\u56fd\u6c11",
							null));

					return 0;
				}
				else if (choice == 1) {
					return 0;
				}
			}

			return -1;
		}
		return -1;
	}

	/**
	 * Tests one tab's pending bit; with warPower 5 (tabs 0 and 2 pending), hasFlag(4) is true and
	 * hasFlag(2) is false.
	 */
	private static boolean hasFlag(int bit) {
		if ((warPower & bit) <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Bits are only added here; showMemberRank clears the whole set.
	 */
	private static void setFlag(int bit) {
		warPower = (byte) (warPower | bit);
	}

	/**
	 * Builds four tabs, a list placed below the header image, and up/page/down/return buttons. The
	 * buttons are recreated each time so their labels reset, but they are placed in the bar only
	 * while it is empty.
	 */
	private static void showMemberRank() {
		String panelID = "memberrank";
		String[] btn = {
				"up", "page", "down", "return"
		};
		int hEx = GameScreen2.getTileY(1876, 0);
		awardBounds = new short[] {
				(short) (TipPanel.panelX + 5),
				(short) (TipPanel.contentY + hEx + 5),
				(short) (TipPanel.panelWidth - 15),
				(short) (TipPanel.footerY
						- hEx - 10) };
		short[][] scrllBr = {
				{
					2349, 2348
				}, {
					2369, 2368
				}, {
					2345, 2344
				}, {
					2387, 2386
			} };
		TabStrip.removeTab(panelID);
		TabStrip.addTab(
				panelID,
				new short[] {
						(short) TipPanel.panelX,
						(short) TipPanel.contentY,
						(short) TipPanel.panelWidth,
						(short) TipPanel.footerY });
		for (int i = 0; i < scrllBr.length; i++) {
			TabStrip.addTabItem(panelID, scrllBr[i], "");
		}

		TabStrip.setSelectedIndex(panelID, 1);

		MenuManager.removeMenu(panelID, false);
		for (int i = 0; i < btn.length; i++) {
			CommandQueue.removeCommand(btn[i]);
		}
		CommandQueue.addPositionedCommand(btn[0], 8,
				2612, 2612, "", BTN_W);
		CommandQueue.addPositionedCommand(btn[1], 8, -1, -1, "0/0", BTN_W);

		CommandQueue.addPositionedCommand(btn[2], 8,
				2617, 2617, "", BTN_W);
		CommandQueue.addPositionedCommand(btn[3], 8,
				2547, 2547, "", BTN_W);

		if (MenuManager.addGroup(panelID) == 0) {
			int xP = TipPanel.panelX + 5;
			int yP = TipPanel.contentY
					+ TipPanel.footerY - 5
					- MIN_H;
			// Buttons are spread evenly across the width; with contentWidth 300 and BTN_W 60 the
			// gap is (290 - 240) / 3 = 16, so the buttons sit at offsets 0, 76, 152 and 228.
			int xInt = (TipPanel.panelWidth - 10 - btn.length
					* BTN_W)
					/ (btn.length - 1);
			MenuManager.addItemAt(panelID, btn[0], xP, yP);
			MenuManager.addItemAt(panelID, btn[1], xP
					+ BTN_W + xInt, yP);
			MenuManager.addItemAt(panelID, btn[2], xP
					+ 2
					* (BTN_W + xInt), yP);
			MenuManager.addItemAt(panelID, btn[3], xP
					+ 3
					* (BTN_W + xInt), yP);
		}

		ListManager.removeList(panelID);
		ListManager.addList(
				panelID,
				new short[] {
						awardBounds[0],
						awardBounds[1],
						awardBounds[2],
						(short) (awardBounds[3] - 5 - MIN_H) });
		// id = -1 makes the next updateMemberRank see a tab change and request that tab's page.
		// Focus starts on the bar, pending bits are cleared, and stale page input is dropped.
		id = -1;
		join = 1;
		warPower = 0;

		WindowRegistry.removeWindow("compage");
	}

	/**
	 * Tab indexes outside 0..3 are ignored.
	 */
	private static void setMemberRank(int id) {
		if (id < 0 || id > 3) {
			return;
		}
		TabStrip.setSelectedIndex("memberrank", id);
	}

	/**
	 * Returns 1 when a row is activated, 0 on the return button (after dropping the loaded rank
	 * data so the next visit reloads), and -1 otherwise. A changed tab triggers a load instead of
	 * input handling.
	 */
	private static int updateMemberRank() {

		String panelID = "memberrank";
		byte _flag = -1;
		int key = TipPanel.getActionState();
		TabStrip.handleKey(panelID, 3);
		int tab = TabStrip.getSelectedIndex(panelID);
		if (key == 0) {
			if (id == tab) {
				int item;
				item = ListManager.handleInput(panelID, join == 0 ? 3 : 2);

				if (ListManager.getItemCount(panelID) == 0
						&& join == 0) {
					join = 1;
				} else if (item == ListManager.getItemCount(panelID)
						&& join == 0) {
					join = 1;
				} else if (item <= -100) {
					join = 0;
				} else if (item >= 10000) {
					_flag = 2;
					join = 0;
				}

				if ((key = TipPanel.getActionState()) == 0) {
					if ((WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))
							&& MenuManager.getSelected(panelID) == 0) {
						join = 0;
						WindowRegistry.clearInput();
					}
					if (WindowRegistry.isKeyPressed(262144)) {
						join = 1;
						TipPanel.markActionTime();
						MenuManager.setSelected(panelID, MenuManager.countItems(panelID) - 1);
						WindowRegistry.clearInput();
					}
					String btnKey;
					if ((btnKey = MenuManager.pollSelection(panelID, join == 1 ? 3 : 2)).endsWith("2")) {
						_flag = 2;
						join = 1;
						WindowRegistry.clearInput();
					} else if (btnKey.endsWith("1")) {
						join = 1;
						WindowRegistry.clearInput();
					}
				}
			}
			else if (id != tab) {
				id = (byte) tab;
				align = 1;
				// A page is requested only when no request is pending for that tab; tab 3 uses bit
				// 2^3 = 8. It resumes at the tab's remembered current page when that is above 0,
				// otherwise at page 1.
				if ((rankPages == null || rankPages[tab] == null || memberName != null) && !hasFlag((byte) (int) MathUtil.power(2, tab))) {
					ListManager.removeList(panelID);
					short startPage = 1;
					setFlag((byte) (int) MathUtil.power(2, tab));
					if (rankPages != null && rankPages[tab] != null && rankPages[tab][1] > 0) {
						startPage = rankPages[tab][1];
					}
					setMemberPage(tab, startPage);
				}
			}
		}
		String key2;
		// Typed page text is applied only if it is numeric, differs from the current page, no
		// request is pending, and it lies within 1..count. With 5 pages, "7" is not applied and
		// stays in the field.
		if (!(key2 = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(key2) && rankPages != null && rankPages[id] != null && !key2.equals(new StringBuffer().append(rankPages[id][1]).append("").toString()) && !hasFlag((byte) (int) MathUtil.power(2, tab))) {
			int l = -2;
			if ((l = ThreadUtil.parseInt(key2)) >= 1 && l <= rankPages[id][0]) {
				setMemberPage(id, l);
				setFlag((byte) (int) MathUtil.power(2, tab));
				align = 1;
				WindowRegistry.removeWindow("compage");
			}
		}
		if (key == 2 || _flag == 2) {

			if (join == 0) {
				return 1;
			}

			else if (join == 1) {
				byte choice;
				if ((choice = MenuManager.getSelected(panelID)) == 0) {
					if (rankPages != null && rankPages[id][1] > 1 && !hasFlag((byte) (int) MathUtil.power(2, id))) {
						align = 1;
						setMemberPage(id, rankPages[id][1] - 1);
						setFlag((byte) (int) MathUtil.power(2, tab));

					}
				}

				else if (choice == 1) {

					// Opens numeric page input filled with the current page; the check above picks
					// up the result on a later frame.
					WindowRegistry.addWindow("compage", LocaleStrings.localize(115,
							"di_\u6807\u9898\u8f93\u5165\u9875\u7801",
							null),
							new StringBuffer().append(rankPages[id][1]).append("").toString(), 0, 1, 5, 1, false);
				}
				else if (choice == 2) {
					if (rankPages != null && rankPages[id][1] < rankPages[id][0] && !hasFlag((byte) (int) MathUtil.power(2, id))) {
						align = 1;
						setMemberPage(id, rankPages[id][1] + 1);
						setFlag((byte) (int) MathUtil.power(2, tab));

					}
				} else if (choice == 3) {

					memberName = null;
					rankPages = null;
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * While the current tab has a pending request, a message replaces the rows even if old rows
	 * remain. Tab 0 rows show a title from force plus the player name; other tabs show the name
	 * followed by a bracketed value, such as "Name (120)".
	 */
	private static void drawMemberRank() {
		String panelID = "memberrank";
		TipPanel.drawWindow(6, TipPanel.panelX + 1,
				TipPanel.panelY, TipPanel.panelWidth - 2,
				50);
		TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9,
				TipPanel.panelWidth, 2683, false);

		TabStrip.paintTab(panelID);
		if (rankPages != null && id != -1) {
			CommandQueue.setLabel("page", new StringBuffer().append(rankPages[id][1]).append("/").append(rankPages[id][0]).toString());
		}

		MenuManager.renderMenu(panelID, join == 1,
				false);
		short px = ListManager.getList(panelID)[0];
		short py = ListManager.getList(panelID)[1];
		short w = ListManager.getList(panelID)[2];
		short h = ListManager.getList(panelID)[3];

		if (ListManager.getItemCount(panelID) <= 0
				|| hasFlag((byte) (int) MathUtil.power(2, id))) {
			TipPanel.drawWindow(5, px, py, w, h);
			TipPanel.drawOutlinedText(
					hasFlag((byte) (int) MathUtil.power(2, id)) ? LocaleStrings.localize(53,
							"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",
							null)
							: LocaleStrings.localize(5,
									"di_\u5217\u8868\u4e3a\u7a7a",
									null),
					px + 5, py + 10,
					8321219, 0, 0);
		} else {
			ListManager.drawList(panelID, px + w,
					py, h);

			int one_h = ListManager.getList(panelID)[5]
					/ ListManager.getItemCount(panelID)
					- 3;
			short y = ListManager.getList(panelID)[4];

			int scr[] = UiDraw.getClip();
			UiDraw.setClip(px,
					py - 3, w, h);
			int twoPage = 0;
			int i;
			for (i = 0; i < ListManager.getItemCount(panelID); i++) {
				twoPage = ListManager.getItemOffset(panelID, i);

				if (twoPage + one_h - y <= 0
						|| twoPage - y > h) {
					continue;
				}
				boolean isCurr = ListManager.getSelected(panelID) == i && join == 0;

				TipPanel.drawWindow(5,
						px,
						py + twoPage
								- y, w - 5,
						one_h);

				String name = memberName[id][i];

				if (id == 0) {
					UiDraw.drawText(SessionConfig.lookupText((int) force[i]), px + 5, py + 3
							+ twoPage - y, 0, 15204202);
					// An empty name shows text 2043 instead.
					String playerName = name.equals("") == true ? LocaleStrings.localize(2043,
							"di_\u6807\u9898\u65e0",
							null) : new StringBuffer().append(" ").append(name).toString();
					UiDraw.drawText(playerName, px + 5 + UiDraw.stringWidth(SessionConfig.lookupText((int) force[i])), py + 3
							+ twoPage - y, 0, 6280918);
				}
				else {
					UiDraw.drawText(name, px + 5, py
							+ twoPage - y,
							0, 6280918);
					if (id == 1) {
						UiDraw.drawText(new StringBuffer().append("(").append(healFee[i]).append(")").toString(), px + 5 + UiDraw.stringWidth(name) + 5, py
								+ twoPage - y,
								0, 15204202);
					}
					else if (id == 2) {
						UiDraw.drawText(new StringBuffer().append("(").append(costValues[i]).append(")").toString(), px + 5 + UiDraw.stringWidth(name) + 5, py
								+ twoPage - y,
								0, 15204202);
					}
					else if (id == 3) {
						UiDraw.drawText(new StringBuffer().append("(").append(durationValues[i]).append(")").toString(), px + 5 + UiDraw.stringWidth(name) + 5, py
								+ twoPage - y,
								0, 15204202);
					}

				}
				// The frame spans w - 5 plus 4 so it lines up with the narrowed rows and clears
				// the scroll bar.
				if (isCurr) {
					TipPanel.drawWindow(3, px - 2, py
							+ twoPage
							- 3 - y,
							(w - 5) + 4, one_h + 6);

				}
			}
			UiDraw.setClip(scr[0], scr[1], scr[2], scr[3]);
		}
	}

	private static void handleRewardAction() {
		if (armyMode == 0) {

			mode = 2;
			time = 0;
			GameScreen.skipFrame = true;
			if (time == 0) {
				showMemberRank();
			}

			setMemberRank(0);
		}
		else if (armyMode == 1) {
			// The player's title name decides the branch: the two texts compared first only show a
			// tip, the ruler text opens sub-screen 13, and any other title sends subsidy request
			// 1.
			String job = SessionConfig.lookupText(Player.titleId());
			if (job.equals(LocaleStrings.localize(
							434,
							"di_\u6e38\u6c11",
							null))
					|| job.equals(LocaleStrings.localize(
							435,
							"di_\u56fd\u6c11",
							null))) {

				TipPanel.showSureDialog(
						LocaleStrings.localize(
								436,
								"di_\u63d0\u793a\u5b98\u5458\u9886\u53d6",
								null));

			} else {
				if (!job.equals(LocaleStrings.localize(
						330,
						"di_\u56fd\u738b",
						null))) {
					sendSubsidyRequest(1);
					TipPanel.showInfoDialog(
							LocaleStrings.localize(
									437,
									"di_\u9886\u53d6\u4ff8\u7984",
									null));
				} else {

					GameScreen.skipFrame = true;
					mode = 2;
					time = 13;
					// handleDisownChoice gets 1 while SessionConfig.getSecondsUntilDeadline() is above 0, otherwise
					// 0.
					if (SessionConfig.getSecondsUntilDeadline() > 0) {
						handleDisownChoice(1);
					}
					else {
						handleDisownChoice(0);
					}
				}
			}
		}
		else if (armyMode == 2) {
			mode = 2;
			time = 3;
			panelKind = 1;
			showInfoText(new StringBuffer()
			.append(
					LocaleStrings.localize(
							438,
							"di_\u6218\u529f\u4f5c\u7528",
							null))
			.append("\n")
			.append(awardInfoText)
			.append(
					LocaleStrings.localize(
							439,
							"di_\u6218\u529f\u83b7\u53d6",
							null))
			.append(awardInfo)
			.append(
					LocaleStrings.localize(
							440,
							"di_\u6218\u529f\u8870\u51cf",
							null))
			.append(awardInfoText1)

			.toString());
		}
		else if (armyMode == 3) {
			mode = 2;
			time = 5;
			panelKind = 2;
			showInfoText(new StringBuffer()
			.append(
					LocaleStrings.localize(
							441,
							"di_\u8d21\u732e\u4f5c\u7528",
							null))
			.append("\n")
			.append(contributionInfoText)
			.append(
					LocaleStrings.localize(
							442,
							"di_\u8d21\u732e\u83b7\u53d6",
							null))
			.append(contributionInfo)
			.append(
					LocaleStrings.localize(
							443,
							"di_\u8d21\u732e\u8870\u51cf",
							null))
			.append(contributionInfoText1)
			.toString());
		}
		else if (armyMode == 4) {
			GameScreen.skipFrame = true;
			// Without page data slot 5, this only shows loading and requests it; the page opens on
			// a later call once the data is present.
			if (GameScreen.pendingMessages == null || GameScreen.pendingMessages[5] == null) {
				TipPanel.showInfoDialog(LocaleStrings.localize(
						53,
						"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",
						null));
				GameScreen.sendUseItemRequest((byte) 5);
			}
			else {
				mode = 2;
				time = 19;

				GameScreen.showDialog(GameScreen.pendingMessages[5], (short) 2822,
						null, 0);
			}

		}

	}

	/**
	 * Here h holds the button width (40 + 2 * SPACE) and w the font height, placing the return
	 * button at the bottom-right corner. The panel fills the space between the title image and 20
	 * pixels above that button.
	 */
	private static void showInfoText(String text) {
		int h = 40 + 2 * SPACE;
		int w = TipPanel.getFrameHeight(8);
		infoBounds = new int[] {
				TipPanel.panelX
						+ TipPanel.panelWidth - h
						- 5,
				TipPanel.panelY
						+ TipPanel.panelHeight - 2 - w, h,
				w };

		int panelY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0);

		// With contentY 20, contentHeight 300, a title image 30 high and font height 16, panelY is
		// 60 and panelH is 20 + 300 - 2 - 16 - 20 - 60 = 222.
		int panelH = TipPanel.panelY + TipPanel.panelHeight - 2 - w - 20 - panelY;
		descriptionPageIndex = 0;
		GameScreen.skipFrame = true;
		descriptionText = text;

		short[] panelBounds = {
				(short) (TipPanel.panelX + 5),
				(short) (panelY + 5),
				(short) (ThreadUtil.getScreenWidth() - 10 - 2
						* TipPanel.panelX), (short) panelH };
		ImageCache.addEntry(
				infoPanelId,
				panelBounds);
		// Scroll range is the text height wrapped at WIDTH - 10, plus GameScreen.margin.
		int tH = TipPanel.measureText(text, WIDTH - 10);
		ImageCache.setSize(infoPanelId,
				panelBounds[2], tH
						+ GameScreen.margin);

	}

	/**
	 * Returns 0 on input 65536 or a poll result of 2, and -1 otherwise; touching the button area
	 * or input 262144 only resets descriptionPageIndex and consumes the input.
	 */
	private static int updateInfoPanel() {
		int _flag = -1;
		int k;
		if ((k = TipPanel.getActionState()) == 0) {
			if (WindowRegistry.fillRect(1, infoBounds[0],
					infoBounds[1],
					infoBounds[2],
					infoBounds[3])
					|| WindowRegistry.isKeyPressed(262144)) {
				descriptionPageIndex = 0;
				TipPanel.markActionTime();
				WindowRegistry.clearInput();

			}
			if (WindowRegistry.isKeyPressed(65536)) {
				_flag = 2;
				WindowRegistry.clearInput();
			}
			ImageCache.handleDrag(infoPanelId, 3);
		}
		if (_flag == 2 || k == 2) {

			return 0;
		}

		return -1;
	}

	private static void drawInfoPanel() {
		int h = TipPanel.getFrameHeight(8);

		if (panelKind == 1) {
			GameScreen.showMessageId((short) 2748);
		} else if (panelKind == 2) {
			GameScreen.showMessageId((short) 3297);
		}
		int px = TipPanel.panelX + 5;
		int py = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0);

		int panelH = TipPanel.panelY + TipPanel.panelHeight - 2 - h - 20 - py;

		short pointY;
		// Element 5 of the panel state is the scroll offset; the text is drawn that far up and
		// clipped to the panel box.
		pointY = ImageCache.getEntry(infoPanelId)[5];
		TipPanel.drawWindow(5, px, py, ThreadUtil.getScreenWidth() - 10 - 2
				* TipPanel.panelX, panelH);

		if (panelKind == 1) {
			TipPanel.drawShadowedText(
					descriptionText,
					px + 5,
					py + 5 - pointY,
					px + 5,
					py + 5,
					ThreadUtil.getScreenWidth() - 10 - 2
							* TipPanel.panelX - 15,
					(panelH - 15), 8321219,
					0);
		} else if (panelKind == 2) {
			TipPanel.drawShadowedText(
					descriptionText,
					px + 5,
					py + 5 - pointY,
					px + 5,
					py + 5,
					ThreadUtil.getScreenWidth() - 10 - 2
							* TipPanel.panelX - 15,
					(panelH - 15), 8321219,
					0);
		}
		ImageCache.drawEntry(infoPanelId,
				px
						+ ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX
						- 8, py + 2,
				panelH
						- 4);

		TipPanel.drawIconPanel(infoBounds[0],
				infoBounds[1], 8,
				infoBounds[2], 2547,
				true);

	}
}
