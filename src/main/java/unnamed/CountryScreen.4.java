/*
 * Holds the layout, painting and selection dispatch for a five-tab country screen, with every
 * value kept in static fields shared by all methods. layoutPanels2 must run first: it centres the
 * dialog on the viewport, derives the panel and inner rectangles, and registers the "country" tab
 * strip. layoutCityRows then builds the seven-row "situation" list and its button rectangles from
 * those bounds, so drawPanels needs both before it can paint page 0. drawPanels paints whichever
 * page pageIndex names, and the selection fields choose which control is highlighted. selectAction
 * turns the current selection into a subScreen code, and runAction then switches game state, opens
 * a sub-page or sends a request.
 */
package unnamed;

// 国家主界面
public final class CountryScreen {
	/**
	 * The screen size is read only once, when the class is initialised, and every size below is
	 * derived from these two values, so a later change in display size is not picked up.
	 */
	private static int screenWidth = ThreadUtil.getScreenWidth();
	private static int screenHeight = ThreadUtil.getScreenHeight();
	private static int layoutOffset;

	/**
	 * Integer scaling against a 240x320 reference: at width 240 cellWidth is 5, at 480 it is 10,
	 * and at 200 it is 1000/240 = 4 after truncation. The common button width 40 + 2 * cellWidth
	 * is therefore 50 at the reference size.
	 */
	private static int cellWidth = 5 * screenWidth / 240;
	private static int cellHeight = 5 * screenHeight / 320;
	/**
	 * Used only for the height of the bottom strip in drawPanels, which is rowHeight + 9.
	 */
	private static int rowHeight = TipPanel.getFrameHeight(8);
	private static int lineHeight = UiDraw.getFontHeight();

	static int mode;
	/**
	 * One icon pair per tab, so the five entries give the tab strip five items and make pageIndex
	 * range from 0 to 4.
	 */
	private static short[][] iconIds = {{2189, 2183}, {2190, 2184}, {2191, 2185}, {2192, 2186}, {2193, 2187}};
	private static short[] dialogBounds;
	private static short[] panelBounds;
	private static short[] innerBounds;
	private static short[] dutyBounds;
	private static short[] rightButtonBounds;
	private static short[] pageBounds;
	/**
	 * Focus area: 0 highlights the duty button at the top right, 2 highlights the bottom-right
	 * button, and 1 puts focus inside the page, where armyMode or memberState2 picks the control.
	 */
	private static int hasSelection;
	/**
	 * -1 means no page content is painted; layoutPanels2 and openPage both reset the value to -1.
	 */
	private static int pageIndex;
	private static short[][] cityRowBounds;
	private static short[] noticeBounds;
	private static short[] declareBounds;
	private static short[] listBounds;
	/**
	 * On page 0 with hasSelection 1: 0 means a list row chosen by selectedIndex, 1 the notice
	 * button, 2 the declaration button, 3 the pageBounds button and 4 the listBounds button.
	 */
	private static byte armyMode;
	private static int selectedIndex;
	private static byte subScreen;
	private static byte armyFlag;
	static byte mode3;
	private static int armyCount2;
	private static byte cityListState;
	private static byte donateState;
	private static long donateAmount;
	private static String armyTitle;
	private static byte armyOpen;
	private static byte dutyStep;
	private static short[] menuRect;
	private static byte memberState2;
	private static short[] armyBounds;
	private static short[] rankBounds;
	private static short[] prestigeBounds;
	private static long corpId;
	private static byte armyIndex3;
	private static short[] actionBounds0;
	private static short[] actionBounds1;
	private static short[] actionBounds2;

	private static short[][] cityCounts;
	private static String[][] cityNames;
	private static byte[][] cityIcons;
	private static short[][] cityX;
	private static short[][] cityY;
	private static String[][] cityOwners;
	private static short[][] cityFlags;
	private static short[][] cityLevels;
	private static int[][] cityOccupied;
	private static int[][] cityCapacity;

	private static short[][] memberInfo;
	private static String[][] memberNames2;
	private static byte[][] memberGenders;
	private static byte[][] memberFlags;
	private static short[] memberIcons;
	private static long[] memberScores;
	private static long[] costValues;
	private static long[] durationValues;
	private static byte listDirty;

	private static short[][] militaryInfo;
	private static String[] militaryLabels;
	private static String[] detailLabels;
	private static long[] detailTimes;
	private static short[] iconRects;
	private static String[] recruitNames;
	private static byte[] iconBytes;
	private static byte[] recruitLevels;

	/**
	 * -1 is the idle value that clearCache restores.
	 */
	private static int applyStatus = -1;
	private static String[] pointNames;
	private static String[][] buttonTexts;
	private static short[][] dutyIds;
	private static String[][] buttonNames;
	private static byte[][] buttonFlags;
	private static short[] highlightRect;
	private static String[] walkerNames;
	private static byte[] highlightBytes;
	private static byte[] highlightFlags;
	private static String distributeTarget;
	private static long availableCoin;
	private static long availableFood;

	static short[][] armyStats;
	static String[][] allyNames;
	static long[][] allyStamps;
	static String[][] allianceNames;
	static String[][] allyKings;
	static byte[][] armyFlags;
	static short[][] allyCityCounts;
	private static String[][] applyNames;
	private static String[][] applyRanks;
	private static long[][] applyTimes;
	private static short[][] armyPosTable2;
	private static long[][] armyIds;
	private static String[][] armyNames;
	private static String[][] armyTitles;
	private static short[][] armyLevels;
	private static short[][] armyRanks;
	private static String[][] armyTexts;
	private static byte[][] armyFlagsA;
	private static byte[][] armyFlagsB;
	private static int pointCount;
	private static String[] deputyNames;
	private static long[] deputyIds;
	private static byte[] deputyGenders;
	private static byte[] deputyLevels;
	private static long[] deputyWins;
	private static long[] deputyReputations;
	private static short[][] armyPosTable;
	private static String[][] memberNames3;
	private static long[][] armyIdTable;
	private static byte[][] armyFlagsC;
	private static byte[][] armyFlagsD;
	private static byte[][] armyFlagsE;
	private static long[] armyRanksA;
	private static long[] armyRanksB;
	static String promptText;
	static String inputText;
	static int inputIndex;
	static int inputCount;

	// 释放界面缓存与各列表数据
	public static void clearCache() {
		// Drops every fetched list, table and total and resets the shared managers. The rectangle
		// arrays such as dialogBounds and cityRowBounds are left in place, so the layout survives
		// this call.
		ListManager.clearAll();
		MenuManager.clearAll();
		CommandQueue.clearAll();
		ImageCache.clearAll();
		TabStrip.reset();
		armyStats = null;
		allyNames = null;
		allianceNames = null;
		allyKings = null;
		allyCityCounts = null;
		allyStamps = null;
		armyFlags = null;
		applyNames = null;
		applyRanks = null;
		applyTimes = null;
		cityCounts = null;
		cityNames = null;
		cityIcons = null;
		cityX = null;
		cityY = null;
		cityOwners = null;
		cityFlags = null;
		cityLevels = null;
		cityOccupied = null;
		cityCapacity = null;
		armyPosTable2 = null;
		armyIds = null;
		armyNames = null;
		armyTitles = null;
		armyLevels = null;
		armyRanks = null;
		armyTexts = null;
		armyFlagsA = null;
		armyFlagsB = null;
		// Clears the sub-page data through its own helper, between the army tables and the
		// remaining point and deputy data.
		clearSubPageData();
		armyPosTable = null;
		memberNames3 = null;
		armyIdTable = null;
		armyFlagsC = null;
		armyFlagsD = null;
		armyFlagsE = null;
		armyRanksA = null;
		armyRanksB = null;
		pointCount = 0;
		deputyNames = null;
		deputyIds = null;
		deputyGenders = null;
		deputyLevels = null;
		deputyWins = null;
		deputyReputations = null;
		// Restored to -1 to match the field initialiser, so the state after clearing equals the
		// initial state.
		applyStatus = -1;
		pointNames = null;
		buttonTexts = null;
		dutyIds = null;
		buttonNames = null;
		buttonFlags = null;
		militaryInfo = null;
		militaryLabels = null;
		detailLabels = null;
		detailTimes = null;
		iconRects = null;
		recruitNames = null;
		iconBytes = null;
		recruitLevels = null;
		memberInfo = null;
		memberNames2 = null;
		memberGenders = null;
		memberFlags = null;
		memberIcons = null;
		memberScores = null;
		costValues = null;
		durationValues = null;
		highlightRect = null;
		walkerNames = null;
		highlightBytes = null;
		highlightFlags = null;
		distributeTarget = null;
		availableCoin = 0L;
		availableFood = 0L;
	}

	// 切换到指定标签
	public static void openPage(int page) {
		// Setting -1 first leaves drawPanels painting only the frame until pageIndex is given a
		// page number again.
		pageIndex = -1;
		TabStrip.setSelectedIndex("country", page);
	}

	/**
	 * Computes every frame rectangle as {x, y, width, height} and rebuilds the tab strip.
	 * layoutCityRows reads panelBounds and innerBounds, so it must run after this method.
	 */
	public static void layoutPanels2() {
		int tabOffset = GameScreen2.getTileY(1876, 0);
		short[] viewport = GameScreen.computeViewport();
		short viewWidth = viewport[0];
		short viewHeight = viewport[1];
		// Centres the viewport-sized dialog: with screen width 240 and viewport width 200, x =
		// (240 - 200) / 2 = 20.
		dialogBounds = new short[]{(short) ((screenWidth - viewWidth) / 2), (short) ((screenHeight - viewHeight) / 2), viewWidth, viewHeight};
		// Insets the panel by 10 on each side, and by 35 at the top and 35 at the bottom, so 70 is
		// taken from the height.
		panelBounds = new short[]{(short) (dialogBounds[0] + 10), (short) (dialogBounds[1] + 35), (short) (dialogBounds[2] - 20), (short) (dialogBounds[3] - 70)};
		// Insets the content a further 5 on every side and moves it down by tabOffset, leaving
		// room for the tab row.
		innerBounds = new short[]{(short) (panelBounds[0] + 5), (short) (panelBounds[1] + tabOffset + 5), (short) (panelBounds[2] - 10), (short) (panelBounds[3] - tabOffset - 10)};
		int frameHeight = TipPanel.getFrameHeight(8);
		// Centres the title row in the gap above the panel: with a margin of 5, (35 - 4 - 5) / 2 =
		// 13, so the duty button sits at dialog y + 8 + 13.
		int titleOffset = (panelBounds[1] - dialogBounds[1] - 4 - GameScreen.margin) / 2;
		dutyBounds = new short[]{(short) (panelBounds[0] + panelBounds[2] - (40 + 2 * cellWidth) - 2), (short) (dialogBounds[1] + 8 + titleOffset), (short) (40 + 2 * cellWidth), (short) frameHeight};
		rightButtonBounds = new short[]{(short) (panelBounds[0] + panelBounds[2] - (40 + 2 * cellWidth) - 2), (short) (panelBounds[1] + panelBounds[3] + 3), (short) (40 + 2 * cellWidth),
				(short) frameHeight};
		// Removing the tab first keeps a repeated layout call from registering "country" a second
		// time.
		TabStrip.removeTab("country");
		TabStrip.addTab("country", panelBounds);
		for (int k = 0; k < iconIds.length; k++)
			TabStrip.addTabItem("country", iconIds[k], "");
		hasSelection = 0;
		// Starts with focus on the duty button and no page chosen.
		pageIndex = -1;
		GameScreen.layoutIcon();
	}

	/**
	 * Paints the frame, the tabs and then the content for pageIndex. The title text and the two
	 * fixed buttons are drawn last, whatever the page.
	 */
	public static void drawPanels() {
		GameScreen.drawBackgroundImage();
		TipPanel.drawWindow(1, dialogBounds[0], dialogBounds[1], dialogBounds[2], dialogBounds[3]);
		TipPanel.drawWindow(6, panelBounds[0], dialogBounds[1] + 8, panelBounds[2], innerBounds[1] - dialogBounds[1] - 8);
		TipPanel.drawWindow(6, panelBounds[0], panelBounds[1] + panelBounds[3] - 3, panelBounds[2], rowHeight + 9);
		GameScreen.drawIcon();
		TabStrip.paintTab("country");
		// Page 0 reads cityRowBounds, noticeBounds, declareBounds, pageBounds and listBounds, so
		// layoutCityRows must have run first.
		if (pageIndex == 0) {
			ListManager.drawList("situation", innerBounds[0] + innerBounds[2] - 5, innerBounds[1], ListManager.getList("situation")[3]);
			int[] clip = UiDraw.getClip();
			UiDraw.setClip(innerBounds[0], innerBounds[1], innerBounds[2], ListManager.getList("situation")[3]);
			short listX = ListManager.getList("situation")[0];
			short listY = ListManager.getList("situation")[1];
			// Row height is element 5 of the list record divided by the row count, less 3 for
			// spacing. For example, 252 over 7 rows gives 36 - 3 = 33.
			int itemHeight = ListManager.getList("situation")[5] / ListManager.getItemCount("situation") - 3;
			// Leaves room on the right of each row for a cellWidth gap and a 40 + 2 * cellWidth
			// button.
			int textWidth = ListManager.getList("situation")[2] - cellWidth - (40 + 2 * cellWidth);
			short scroll = ListManager.getList("situation")[4];
			// labels and values each hold seven entries indexed by row, matching the seven rows
			// that layoutCityRows registers.
			String[] labels = {LocaleStrings.localize(329, "di_\u56fd\u90fd", null),
					new StringBuffer().append(LocaleStrings.localize(330, "di_\u56fd\u738b", null)).append(":").toString(),
					LocaleStrings.localize(331, "di_\u6548\u7387", null), LocaleStrings.localize(332, "di_\u6392\u540d", null),
					LocaleStrings.localize(1891, "di_\u6807\u9898\u57ce\u6c60\u6570", null),
					new StringBuffer().append(LocaleStrings.localize(1895, "di_\u6807\u9898\u6210\u5458", null)).append(":").toString(),
					LocaleStrings.localize(333, "di_\u79d1\u6280\u7b49\u7ea7", null)};
			String[] values = {SessionConfig.getRankLabel(), SessionConfig.getBonusLabel(), new StringBuffer().append(SessionConfig.getGameMode()).append("%").toString(),
					new StringBuffer().append(SessionConfig.getPhase()).append("").toString(),
					new StringBuffer().append(SessionConfig.getItemLimit()).append("/").append(SessionConfig.getItemMax()).toString(),
					new StringBuffer().append(SessionConfig.getItemCount()).append("").toString(),
					new StringBuffer().append(SessionConfig.getLevelCount()).append("").toString()};
			for (int row = 0; row < ListManager.getItemCount("situation"); row++) {
				int offset;
				// 只绘制可见区域内的行
				if ((offset = ListManager.getItemOffset("situation", row)) - scroll <= ListManager.getList("situation")[3]
						&& offset - scroll + itemHeight > 0) {
					TipPanel.drawWindow(5, listX, listY + offset - scroll, textWidth, itemHeight);
					// A row is highlighted only while focus is inside the page, in row mode, and
					// on this row.
					boolean selected = hasSelection == 1 && armyMode == 0 && selectedIndex == row;
					UiDraw.drawText(labels[row], listX + 5, listY + offset - scroll + (itemHeight - lineHeight) / 2, 0, selected ? 16383799 : 8321219);
					UiDraw.drawText(values[row], listX + 5 + UiDraw.stringWidth(labels[row]), listY + offset - scroll + (itemHeight - lineHeight) / 2, 0, selected ? 16383799 : 8321219);
					// Row 2 has a null entry, so it is drawn without a button.
					if (cityRowBounds[row] != null)
						TipPanel.drawIconPanel(cityRowBounds[row][0], cityRowBounds[row][1], 8, cityRowBounds[row][2], 2545, selected);
				}
			}
			// Restores the clip saved before the rows, so the notice, declaration and bottom
			// buttons below the list are not cut off.
			UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
			TipPanel.drawClippedText(new StringBuffer().append(LocaleStrings.localize(1899, "di_\u6807\u9898\u516c\u544a", null)).append(":")
					.append(SessionConfig.getHeaderText()).toString(), innerBounds[0], noticeBounds[1], textWidth, 16383799);
			// The notice and declaration buttons highlight for armyMode 1 and 2, while the bottom
			// pair highlights for 3 and 4.
			TipPanel.drawIconPanel(noticeBounds[0], noticeBounds[1], 8, noticeBounds[2], 2618, hasSelection == 1 && armyMode == 1);
			TipPanel.drawTextPanel(innerBounds[0], noticeBounds[1] + TipPanel.getFrameHeight(8) + 3, 10, innerBounds[2], "", false);
			TipPanel.drawClippedText(new StringBuffer().append(LocaleStrings.localize(1900, "di_\u6807\u9898\u5ba3\u8a00", null)).append(":")
					.append(SessionConfig.getFooterText()).toString(), innerBounds[0], declareBounds[1], textWidth, 16383799);
			TipPanel.drawIconPanel(declareBounds[0], declareBounds[1], 8, declareBounds[2], 2618, hasSelection == 1 && armyMode == 2);
			TipPanel.drawIconPanel(pageBounds[0], pageBounds[1], 8, pageBounds[2], 2827, hasSelection == 1 && armyMode == 3);
			TipPanel.drawIconPanel(listBounds[0], listBounds[1], 8, listBounds[2], 2913, hasSelection == 1 && armyMode == 4);
		} else if (pageIndex == 1) {
			TipPanel.drawWindow(5, innerBounds[0], innerBounds[1], innerBounds[2], innerBounds[3]);
			// Page 1 uses memberState2 from 0 to 4 for its five buttons, in place of armyMode.
			TipPanel.drawIconPanel(menuRect[0], menuRect[1], 8, menuRect[2], 2545, memberState2 == 0 && hasSelection == 1);
			int textX = innerBounds[0] + 5;
			int textY = innerBounds[1] + 5;
			// Each text line advances by a button height plus 5, so the text lines match the
			// button rows.
			int lineStep = TipPanel.getFrameHeight(8) + 5;
			TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(1896, "di_\u6807\u9898\u6218\u529f", null)).append(":").append(" ")
					.append(PlayerInfo.getPool()).toString(), textX, textY, 8321219, 0, 0);
			textY += lineStep;
			TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(444, "di_\u8d21\u732e", null)).append(PlayerInfo.getTickA()).toString(), textX, textY,
					8321219, 0, 0);
			textY += lineStep;
			TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(224, "di_\u5b98\u804c", null)).append(SessionConfig.lookupText(PlayerInfo.getIndex())).toString(), textX, textY,
					8321219, 0, 0);
			textY += lineStep;
			TipPanel.drawOutlinedText(LocaleStrings.localize(445, "di_\u8f6e\u9009\u65f6\u95f4", null), textX, textY, 8321219, 0, 0);
			textY += lineStep;
			// Formats the seconds left until the deadline.
			TipPanel.drawOutlinedText(TipPanel.formatTime(SessionConfig.getSecondsUntilDeadline()), textX, textY, 6280918, 0, 0);
			// These two lines appear only while the extra value is positive. The second is drawn
			// one step lower without moving textY.
			if (SessionConfig.getExtraValue() > 0L) {
				textY += lineStep;
				TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(446, "di_\u56fd\u738b\u8ba9\u4f4d", null)).append(SessionConfig.getExtraText()).toString(),
						textX, textY, 8321219, 0, 0);
				// Dividing by 1000 passes the value at the scale used for the deadline above; for
				// example, 90000 becomes 90.
				TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(447, "di_\u8fd8\u5269\u4f59", null)).append(TipPanel.formatTime(SessionConfig.getExtraValue() / 1000L))
						.toString(), textX, textY + lineStep, 6280918, 0, 0);
			}
			// The pageBounds button has three icon forms: two when the looked-up title equals
			// localised entry 330, chosen by whether the extra value is positive, and one
			// otherwise.
			if (SessionConfig.lookupText(PlayerInfo.getIndex()).equals(LocaleStrings.localize(330, "di_\u56fd\u738b", null))) {
				if (SessionConfig.getExtraValue() > 0L)
					TipPanel.drawIconPanel(pageBounds[0], pageBounds[1], 8, pageBounds[2], 3268, memberState2 == 1 && hasSelection == 1);
				else
					TipPanel.drawIconPanel(pageBounds[0], pageBounds[1], 8, pageBounds[2], 2862, memberState2 == 1 && hasSelection == 1);
			} else
				TipPanel.drawIconPanel(pageBounds[0], pageBounds[1], 8, pageBounds[2], 2828, memberState2 == 1 && hasSelection == 1);
			TipPanel.drawIconPanel(armyBounds[0], armyBounds[1], 8, armyBounds[2], 2659, memberState2 == 2 && hasSelection == 1);
			TipPanel.drawIconPanel(rankBounds[0], rankBounds[1], 8, rankBounds[2], 2659, memberState2 == 3 && hasSelection == 1);
			TipPanel.drawIconPanel(prestigeBounds[0], prestigeBounds[1], 8, prestigeBounds[2], 2659, memberState2 == 4 && hasSelection == 1);
		} else if (pageIndex == 2)
			drawTrends();
		else if (pageIndex == 3) {
			// A corpId of -1 shows the member list. Any other value shows one of three sub-views,
			// chosen by armyIndex3, under three tab buttons.
			if (corpId == -1L)
				drawMemberList2();
			else {
				if (armyIndex3 == 0)
					drawArmyInfo();
				else if (armyIndex3 == 1)
					drawUnopenedList();
				else if (armyIndex3 == 2)
					drawListWithButton();
				// Each tab button uses its active icon and highlight only when armyIndex3 matches
				// its own index.
				TipPanel.drawIconPanel(actionBounds0[0], actionBounds0[1], 12, actionBounds0[2], armyIndex3 == 0 ? 2401 : 2395, armyIndex3 == 0);
				TipPanel.drawIconPanel(actionBounds1[0], actionBounds1[1], 12, actionBounds1[2], armyIndex3 == 1 ? 2402 : 2396, armyIndex3 == 1);
				TipPanel.drawIconPanel(actionBounds2[0], actionBounds2[1], 12, actionBounds2[2], armyIndex3 == 2 ? 2403 : 2397, armyIndex3 == 2);
			}
		} else if (pageIndex == 4)
			drawAllyList();
		String hostName = SessionConfig.getHostName();
		String primaryName = SessionConfig.getPrimaryName();
		// Indexed by getFlagByte, so that byte must be 0 to 4.
		String[] ranks = {LocaleStrings.localize(1888, "di_\u6807\u9898\u5c0f\u56fd", null), LocaleStrings.localize(1889, "di_\u6807\u9898\u5019\u56fd", null),
				LocaleStrings.localize(327, "di_\u516c\u56fd", null), LocaleStrings.localize(328, "di_\u738b\u56fd", null),
				LocaleStrings.localize(1890, "di_\u6807\u9898\u5e1d\u56fd", null)};
		TipPanel.drawOutlinedText(new StringBuffer().append(hostName).append("(").append(primaryName).append(",").append(ranks[SessionConfig.getFlagByte()]).append(")").toString(),
				panelBounds[0] + 2, dutyBounds[1] + (dutyBounds[3] - UiDraw.getFontHeight()) / 2, 8321219, 0, 0);
		// Both fixed buttons are drawn at the common width 40 + 2 * cellWidth.
		TipPanel.drawIconPanel(dutyBounds[0], dutyBounds[1], 8, 40 + 2 * cellWidth, 2824, hasSelection == 0);
		TipPanel.drawIconPanel(rightButtonBounds[0], rightButtonBounds[1], 8, 40 + 2 * cellWidth, 2547, hasSelection == 2);
	}

	/**
	 * Registers the seven-row "situation" list and places one button at the right end of each row.
	 * It also sets the notice, declaration and bottom buttons, and then gives focus to the
	 * pageBounds button.
	 */
	public static void layoutCityRows() {
		int buttonWidth = 40 + 2 * cellWidth;
		int frameHeight = TipPanel.getFrameHeight(8);
		int buttonX = innerBounds[0] + innerBounds[2] - 10 - buttonWidth;
		ListManager.removeList("situation");
		// Rows are sized only when addList returns 0, each at button height + 6. The list height
		// gives up two button heights and 2 * cellHeight to fit the notice and declaration buttons
		// below it.
		if (ListManager.addList("situation", new short[]{innerBounds[0], innerBounds[1], (short) (innerBounds[2] - 10), (short) (innerBounds[3] - frameHeight * 2 - 2 * cellHeight)}) == 0) {
			for (int k = 0; k < 7; k++)
				ListManager.setItemSize("situation", frameHeight + 6);
		}
		cityRowBounds = new short[7][4];
		// A button's y is its row offset plus the inner top, so the buttons line up with their
		// rows.
		cityRowBounds[0] = new short[]{(short) buttonX, (short) (ListManager.getItemOffset("situation", 0) + innerBounds[1]), (short) buttonWidth, (short) frameHeight};
		cityRowBounds[1] = new short[]{(short) buttonX, (short) (ListManager.getItemOffset("situation", 1) + innerBounds[1]), (short) buttonWidth, (short) frameHeight};
		// 第 2 行没有按钮
		cityRowBounds[2] = null;
		cityRowBounds[3] = new short[]{(short) buttonX, (short) (ListManager.getItemOffset("situation", 3) + innerBounds[1]), (short) buttonWidth, (short) frameHeight};
		cityRowBounds[4] = new short[]{(short) buttonX, (short) (ListManager.getItemOffset("situation", 4) + innerBounds[1]), (short) buttonWidth, (short) frameHeight};
		cityRowBounds[5] = new short[]{(short) buttonX, (short) (ListManager.getItemOffset("situation", 5) + innerBounds[1]), (short) buttonWidth, (short) frameHeight};
		cityRowBounds[6] = new short[]{(short) buttonX, (short) (ListManager.getItemOffset("situation", 6) + innerBounds[1]), (short) buttonWidth, (short) frameHeight};
		// The notice button sits two button heights plus cellWidth above the inner bottom. The
		// declaration button sits one button height above it.
		noticeBounds = new short[]{(short) buttonX, (short) (innerBounds[1] + innerBounds[3] - frameHeight * 2 - cellWidth), (short) buttonWidth, (short) frameHeight};
		declareBounds = new short[]{(short) buttonX, (short) (innerBounds[1] + innerBounds[3] - frameHeight), (short) buttonWidth, (short) frameHeight};
		// Both bottom buttons share the row of rightButtonBounds and are 60 + 2 * cellHeight wide,
		// which is 70 at height 320. The second one therefore starts at panel x + 75.
		pageBounds = new short[]{(short) (panelBounds[0]), (short) (panelBounds[1] + panelBounds[3] + 3), (short) (60 + 2 * cellHeight), (short) frameHeight};
		listBounds = new short[]{(short) (panelBounds[0] + (60 + 2 * cellHeight) + 5), (short) (panelBounds[1] + panelBounds[3] + 3), (short) (60 + 2 * cellHeight), (short) frameHeight};
		// The initial focus is the pageBounds button (armyMode 3) inside the page.
		armyMode = 3;
		hasSelection = 1;
	}

	/**
	 * Maps the focused control to an even subScreen code and calls runAction. runAction sets mode
	 * to 1 every time, so the mode values set here do not survive the call.
	 */
	private static void selectAction() {
		if (armyMode == 0) {
			// Row indices 0 to 6 map to codes 0, 2, 4, 6, 8 and 10, with row 2 skipped.
			if (selectedIndex == 0) {
				subScreen = 0;
				runAction();
			} else if (selectedIndex == 1) {
				subScreen = 2;
				runAction();
				GameScreen.skipFrame = true;
			} else if (selectedIndex == 3) {
				subScreen = 4;
				mode = 0;
				runAction();
			} else if (selectedIndex == 4) {
				subScreen = 6;
				runAction();
			} else if (selectedIndex == 5) {
				subScreen = 8;
				runAction();
			} else if (selectedIndex == 6) {
				subScreen = 10;
				runAction();
			}
		} else if (armyMode == 1) {
			mode = 1;
			subScreen = 12;
			runAction();
		} else if (armyMode == 2) {
			mode = 1;
			subScreen = 16;
			runAction();
		} else if (armyMode == 3) {
			mode = 1;
			subScreen = 14;
			runAction();
		} else if (armyMode == 4) {
			mode = 1;
			subScreen = 20;
			runAction();
		}
	}

	/**
	 * Runs the action for subScreen. Most branches set GameScreen.skipFrame first, then open a
	 * page or switch game state.
	 */
	private static void runAction() {
		mode = 1;
		if (subScreen == 0) {
			long rankTime;
			int status;
			// Status 0 moves straight into state 10 for the current rank time. Status 1 sends a
			// city-info request and shows a waiting dialog. Any other status does nothing.
			if ((status = ItemStore.getStatus(rankTime = SessionConfig.getRankTime())) != 0) {
				if (status == 1) {
					BattleScreen.requestCityInfo(0, rankTime, null);
					BattleScreen.setRequestType(0);
					TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", null));
				}
			} else {
				BattleScreen.setCityId(rankTime);
				BattleScreen.onTick();
				GameStateMachine.setState(10);
			}
		} else if (subScreen == 2) {
			// When the bonus label matches the player's own name, the local info panel opens with
			// state 6 recorded as the previous state. Otherwise a role-info request is sent and a
			// dialog is shown.
			if (SessionConfig.getBonusLabel().equals(PlayerInfo.getPlayerName())) {
				CityInfoPanel.initLayout();
				GameStateMachine.setState(42);
				GameStateMachine.setPrevState(6);
			} else {
				ClanDiscipleManager.sendRoleInfoRequest(SessionConfig.getBonusTime(), SessionConfig.getBonusLabel());
				TipPanel.showInfoDialog(LocaleStrings.localize(1902, "di_\u63d0\u793a\u67e5\u770b\u541b\u4e3b\u4fe1\u606f", null));
			}
		} else if (subScreen == 4) {
			GameScreen.skipFrame = true;
			RankScreen.enter();
			RankScreen.selectTab(2);
		} else if (subScreen == 6) {
			GameScreen.skipFrame = true;
			showCityPage();
		} else if (subScreen == 8) {
			GameScreen.skipFrame = true;
			String title;
			// A title that is none of the three fixed strings opens the rank view with armyOpen
			// 10. One of those titles opens the member page with armyOpen 8 and requests the roles
			// list.
			if (!(title = SessionConfig.lookupText(PlayerInfo.getIndex())).equals("\u56fd\u738b") && !title.equals("\u4e1e\u76f8") && !title.equals("\u5927\u90fd\u7763")) {
				GameScreen.skipFrame = true;
				armyOpen = 10;
				showMemberRank();
			} else {
				armyOpen = 8;
				showMemberPage();
				TipPanel.showInfoDialog("\u8bf7\u6c42\u56fd\u5bb6\u6210\u5458");
				requestRolesList(4, 1);
				// Cleared after the request is sent.
				listDirty = 0;
			}
		} else if (subScreen == 10) {
			GameScreen.skipFrame = true;
			// Resets the donation step before the tech page opens.
			donateState = 0;
			showTechPage();
		} else if (subScreen == 12) {
			GameScreen.skipFrame = true;
			BattleScreen.showAnnouncement(SessionConfig.getHeaderText());
		} else if (subScreen == 16) {
			GameScreen.skipFrame = true;
			BattleScreen.showAnnouncement(SessionConfig.getFooterText());
		} else if (subScreen == 14) {
			GameScreen.skipFrame = true;
			// Resets mode3 before the store menu opens.
			mode3 = 0;
			showStoreMenu();
		} else if (subScreen == 20) {
			GameScreen.skipFrame = true;
			layoutToolPanel();
			// Cleared after the tool panel is laid out.
			armyFlag = 0;
		}
	}

}
