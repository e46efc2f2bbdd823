package unnamed;

public final class CityInfoPanel {
	/**
	 * Screen size is read once, when the class loads. The margins derived from it below keep that
	 * size even if the display changes later.
	 */
	private static int screenWidth = ThreadUtil.getScreenWidth();
	private static int screenHeight = ThreadUtil.getScreenHeight();
	private static int panelX;
	private static int margin;
	private static int scaleY;
	private static int buttonHeight;
	static boolean active;
	static int selectedIndex;
	private static short[][] iconIds;
	private static int selectedRow;
	/**
	 * rowHeight is the height of every list row window, and the space in which each row's icon and
	 * text are centred.
	 */
	private static int rowHeight;
	/**
	 * Ids of the listed cities, indexed by list row. drawTroopList resolves each one through
	 * GameStateLoader.indexOfId, so the array needs at least as many entries as the list store reports
	 * items.
	 */
	private static long[] itemIds;
	private static int activeTab;
	static byte displayMode;
	static boolean needsRefresh;
	static boolean dirty2;
	static String message;
	static int activeTab2;
	static int count;
	static boolean visible;
	static int itemCount;
	private static int closeState;
	private static int dragX;
	private static int dragY;
	/**
	 * Rectangle of the button drawn beneath the list. Indexes 0 and 1 give its position, and index
	 * 2 is passed as the width argument to TipPanel.drawIconPanel.
	 */
	private static int[] buttonRect;
	private static String buildListKey;
	/**
	 * Focus switch for the list screen. At 0 the list rows get the selection frame and highlight
	 * colours; at 1 the button under the list is highlighted instead.
	 */
	private static int buildListIndex;
	private static int animFrame1;
	private static int animFrame2;
	private static int animFrame3;
	private static int tickCounter;
	private static int animFrame5;
	private static int animFrame6;
	private static int fadeStep;
	private static int cardIndex;
	private static int iconH;
	private static byte pageStep;
	public static boolean dirty3;
	static int cursor2;
	/**
	 * One timer per trailing entry of the role status list. initRoleStatus maps a selected entry
	 * onto this array by subtracting iconH minus its length.
	 */
	static long[] cachedTimes;

	static {
		// Margins scale with screen size relative to a 240 by 320 layout, and integer division
		// rounds down. For example, a 480 wide screen gives margin 10, and a 300 wide screen gives
		// 6, since 1500/240 is 6.25.
		margin = 5 * screenWidth / 240;
		scaleY = 5 * screenHeight / 320;
		// With margin 5, as on a 240 wide screen, the button height is 40 + 10 = 50.
		buttonHeight = 40 + 2 * margin;
		active = false;
		iconIds = new short[][]{{2170, 2165}, {2171, 2166}, {2172, 2167}, {2173, 2168}, {2129, 2128}};
		selectedRow = 0;
		message = "";
		dragX = 0;
		dragY = 0;
		buildListKey = "bulidlist";
		animFrame1 = 0;
		animFrame2 = 0;
		animFrame3 = 0;
		tickCounter = 0;
		animFrame5 = 0;
		animFrame6 = 0;
	}

	// Draws the header counter for the given mode and the scrollable list of cities below it.
	private static void drawTroopList(int mode) {
		// The header lays out the label image, a 10 pixel gap and five digit widths as one block
		// centred in the panel, and each x adds 5 for the inner border. Example: panelWidth 200,
		// labelWidth 40 and digitUnit 8 give a block of 90, with its left edge at panelX + 55 + 5.
		// The first value starts 50 past that edge, glyph 11 sits two digit widths into the value
		// area, the second value three, and glyph 15 five. Modes not handled here draw no header
		// but still draw the list.
		int digitUnit = TipPanel.getDigitUnit(5);
		int digitHeight = TipPanel.getDigitHeight(5);
		int labelWidth = GameScreen2.getTileX(2726, 0);
		int labelHeight = GameScreen2.getTileY(2726, 0);
		int frameHeight = TipPanel.getFrameHeight(9);
		if (mode == 0) {
			GameScreen.showMessage("");
			GameScreen2.drawImage(2470, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2726, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight) / 2, 0);
			TipPanel.drawDigit(14, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			TipPanel.drawNumber(5, tickCounter, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(11, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 2 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			TipPanel.drawNumber(5, animFrame3, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 3 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(15, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 5 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		} else if (mode == 2) {
			GameScreen.showMessage("");
			GameScreen2.drawImage(2473, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2590, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight) / 2, 0);
			TipPanel.drawDigit(14, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			TipPanel.drawNumber(5, animFrame6, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			// Three-digit values push the following glyphs one digit to the right.
			int countShift = 0;
			// Example: animFrame6 = 125 moves glyph 11 and the second value right by digitUnit. If
			// animFrame5 also reaches three digits, the closing glyph moves right by two digit
			// widths.
			int maxShift = 0;
			if (animFrame6 / 100 != 0) {
				countShift = digitUnit;
			}

			TipPanel.drawDigit(11, 5, TipPanel.panelX + countShift + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 2 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			TipPanel.drawNumber(5, animFrame5, -1, TipPanel.panelX + countShift + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 3 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			if (animFrame5 / 100 != 0) {
				maxShift = digitUnit;
			}

			TipPanel.drawDigit(15, 5, TipPanel.panelX + countShift + maxShift + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 5 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		} else if (mode == 4) {
			GameScreen.showMessage("");
			GameScreen2.drawImage(2472, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2733, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight) / 2, 0);
			TipPanel.drawDigit(14, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			TipPanel.drawNumber(5, dragY, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			// dragY of 10 or more takes two digits, so the closing glyph moves one more digit
			// width right. A single digit leaves it one width past the value start.
			int countShift = 0;
			if (dragY / 10 > 0) {
				countShift = digitUnit;
			}

			TipPanel.drawDigit(15, 5, TipPanel.panelX + countShift + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		} else if (mode == 10) {
			GameScreen.showMessage("");
			int labelWidth2 = GameScreen2.getTileX(2737, 0);
			int labelHeight2 = GameScreen2.getTileY(2737, 0);
			GameScreen2.drawImage(2466, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2737, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth2 + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight2) / 2, 0);
			TipPanel.drawDigit(14, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth2 + 10 + digitUnit * 5)) / 2 + labelWidth2 + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			// The width returned by drawNumberField places the closing glyph right after the
			// value, whatever its digit count.
			int numberWidth = TipPanel.drawNumber(5, animFrame2 + closeState, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth2 + 10 + digitUnit * 5)) / 2 + labelWidth2 + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(15, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth2 + 10 + digitUnit * 5)) / 2 + labelWidth2 + 10 + numberWidth + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		} else if (mode == 6) {
			// Modes 6, 8 and 12 take their block size from image 2838, whichever label image they
			// draw, so their centring follows that image's size.
			labelWidth = GameScreen2.getTileX(2838, 0);
			labelHeight = GameScreen2.getTileY(2838, 0);
			GameScreen.showMessage("");
			GameScreen2.drawImage(2476, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2838, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight) / 2, 0);
			TipPanel.drawDigit(14, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			// Header counts in modes 6 and 8 are the number of active Armies keys of kind 0 or
			// kind 1. The second figure in mode 6 comes from PlayerInfo.getSlotB.
			TipPanel.drawNumber(5, RecordStore2.activeKeys(0).length, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(11, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 2 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			TipPanel.drawNumber(5, PlayerInfo.getSlotB(), -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 3 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(15, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 5 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		} else if (mode == 8) {
			labelWidth = GameScreen2.getTileX(2838, 0);
			labelHeight = GameScreen2.getTileY(2838, 0);
			GameScreen.showMessage("");
			GameScreen2.drawImage(2475, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2834, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight) / 2, 0);
			// Mode 8 shifts the whole value group right by one digit width. This puts the opening
			// glyph exactly at the column where the other modes start their value.
			TipPanel.drawDigit(14, 5, TipPanel.panelX + digitUnit + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			int numberWidth = TipPanel.drawNumber(5, RecordStore2.activeKeys(1).length, -1, TipPanel.panelX + digitUnit + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(15, 5, TipPanel.panelX + digitUnit + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + numberWidth + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		} else if (mode == 12) {
			labelWidth = GameScreen2.getTileX(2838, 0);
			labelHeight = GameScreen2.getTileY(2838, 0);
			GameScreen.showMessage("");
			GameScreen2.drawImage(2471, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2728, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight) / 2, 0);
			TipPanel.drawDigit(14, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			int numberWidth = TipPanel.drawNumber(5, animFrame1, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(15, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + numberWidth + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		}

		// The list sits below the header image, with its top at contentY plus that image's height
		// plus two 5 pixel gaps. Image 2470's height is used in every mode, whichever image was
		// drawn.
		int listHeaderHeight = GameScreen2.getTileY(2470, 0);
		// ListManager entries read here: index 2 is the list width, index 3 its visible height, and
		// index 4 the scroll offset subtracted from each row position. Index 5 is divided by the
		// item count to give a row height for the visibility test.
		ListManager.drawList(buildListKey, TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + listHeaderHeight + 5 + 5, ListManager.getList(buildListKey)[3]);
		TipPanel.drawIconPanel(buttonRect[0], buttonRect[1], 8, buttonRect[2], 2547, buildListIndex == 1);
		int listX = TipPanel.panelX + 10;
		// listTop already subtracts the scroll offset, so listTop plus an item offset gives that
		// row's scrolled screen position.
		int listTop = TipPanel.contentY + 5 + listHeaderHeight + 5 - ListManager.getList(buildListKey)[4];
		int listWidth = ListManager.getList(buildListKey)[2] - 10;
		int entryHeight = rowHeight;
		// An empty list draws only a framed box and a localized notice, and skips the clip setup.
		if (ListManager.getItemCount(buildListKey) == 0) {
			TipPanel.drawWindow(5, listX - 5, TipPanel.contentY + listHeaderHeight + 5 + 5, listWidth + 5 + 10, ListManager.getList(buildListKey)[3]);
			TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listX, TipPanel.contentY + listHeaderHeight + 5 + 10, 13421772, 0, 0);
		} else {
			GameScreen.drawFooter();
			// The current clip is saved here and restored after the loop, so rows scrolled partly
			// out of view are cut off without affecting later drawing.
			int[] clip = UiDraw.getClip();
			UiDraw.setClip(listX - 5, TipPanel.contentY + listHeaderHeight + 5 - 3, listWidth, ListManager.getList(buildListKey)[3]);

			for (int idx = 0; idx < ListManager.getItemCount(buildListKey); ++idx) {
				int offset;
				// Only rows that fall inside the visible part of the scrolled list are drawn.
				if ((offset = ListManager.getItemOffset(buildListKey, idx)) - ListManager.getList(buildListKey)[4] < ListManager.getList(buildListKey)[3] && offset - ListManager.getList(buildListKey)[4] + ListManager.getList(buildListKey)[5] / ListManager.getItemCount(buildListKey) - 3 > 0) {
					TipPanel.drawWindow(5, listX - 5, listTop - 5 + offset, listWidth, entryHeight);
					// While the list has focus, the selection frame is drawn 2 to 3 pixels larger
					// on every side around the selected row's window.
					if (selectedRow == idx && buildListIndex == 0) {
						TipPanel.drawWindow(3, listX - 7, listTop - 8 + offset, listWidth + 4, entryHeight + 6);
					}

					int rowY = listTop - 5 + offset;
					int itemX = listX;
					// col picks the highlight colour set for the row at fadeStep, again only while
					// the list has focus. Otherwise every text line of the row uses
					// GameScreen.palette[2].
					int col = buildListIndex == 0 && fadeStep == idx ? 1 : 0;
					int cityIndex = GameStateLoader.indexOfId(itemIds[idx]);
					short iconId;
					// The row icon is chosen from the city's level through GameStateLoader.getUnitTier
					// and TipPanel.pickFrame. Its width and height drive the text offsets and the
					// vertical centring below.
					int imageHeight = GameScreen2.getTileY(iconId = TipPanel.pickFrame(GameStateLoader.getUnitTier(0, GameStateLoader.getLevelAt(cityIndex)), 0), 0);
					int imageWidth = GameScreen2.getTileX(iconId, 0);
					GameScreen2.drawImage(iconId, itemX, rowY + (entryHeight - imageHeight) / 2, 0);
					int[] rowValues = GameStateLoader.getRowInts2All()[cityIndex];
					int sum = 0;
					int calculatedValue = 0;
					int rowTotal = 0;
					int rowMax = 0;
					// matchGroups has dragX slots. The first loop fills one slot for each group
					// whose getStatB is 0, and the second scans those slots for a group whose
					// getStatC equals this row's id.
					int[] matchGroups = new int[dragX];
					byte group = 0;
					int matchedGroupIndex = 0;
					int matchFound = 0;

					// Collect the groups that are currently idle.
					for (int groupIndex = 0; groupIndex < GameStateLoader.getGroupsArray().length; ++groupIndex) {
						if (GameStateLoader.getStatB(GameStateLoader.getGroupsArray()[groupIndex]) == 0) {
							matchGroups[matchedGroupIndex] = groupIndex;
							++matchedGroupIndex;
						}
					}

					for (int groupIndex = 0; groupIndex < matchGroups.length; ++groupIndex) {
						// group keeps the last group examined. After a break it is the matching
						// group whose name and remaining time mode 4 shows.
						if (GameStateLoader.getStatC(group = GameStateLoader.getGroupsArray()[matchGroups[groupIndex]]) == itemIds[idx]) {
							matchFound = 1;
							break;
						}
					}

					// Counts per mode: modes 0 and 2 ask GameStateLoader by row index, mode 4 uses counts
					// that do not depend on the row, and mode 12 sums the city's row values. Other
					// modes leave all of these at 0.
					if (mode == 0) {
						rowTotal = GameStateLoader.countActiveSlots(idx);
						rowMax = GameStateLoader.getTierAt(idx);
					} else if (mode == 2) {
						rowTotal = GameStateLoader.countMatchingRows(idx);
						rowMax = GameStateLoader.getTierCountAt(idx);
					} else if (mode == 4) {
						rowTotal = GameStateLoader.countIdleRows();
						rowMax = GameStateLoader.countRowsStage3();
					} else if (mode == 12) {
						for (int valueIndex = 0; valueIndex < rowValues.length; ++valueIndex) {
							sum += rowValues[valueIndex];
						}
					}

					// CityList.loadGenerals is called for every drawn row, before the general keys
					// are read.
					CityList.loadGenerals((byte) 0);

					// calculatedValue totals KeyValueTable.getCountByKey over every kind 0 key that
					// Armies returns for this city, and it is shown only in mode 10. findKeys runs
					// again on every step of the loop.
					for (int keyIndex = 0; keyIndex < RecordStore2.findKeys(itemIds[idx], 0).length; ++keyIndex) {
						calculatedValue = (int) (calculatedValue + KeyValueTable.getCountByKey(KeyValueTable.getValue(RecordStore2.findKeys(itemIds[idx], 0)[keyIndex])));
					}

					itemX += 5;
					// This reduces to listWidth - 5 - imageWidth - margin. For example, listWidth
					// 180, imageWidth 40 and margin 5 leave 130 pixels for the name and level.
					int textSpace = itemX - 5 + listWidth - itemX - imageWidth - margin;
					String levelSuffix = LocaleStrings.localize(1586, "di_\u7ea7", null);
					int fullNameWidth = UiDraw.stringWidth((new StringBuffer()).append(GameStateLoader.getNameAt(cityIndex)).append("(").append(GameStateLoader.getLevelAt(cityIndex)).append(levelSuffix).append(")").toString());
					int statusHeight = 0;
					int textY = 0;
					int academyTime = GameStateLoader.getTimeAt(GameStateLoader.getStageThreeId(GameStateLoader.indexOfId(itemIds[idx])));
					// Both branches draw the name and level on one line and always set
					// statusHeight and textY. Only mode 10 with enough room centres that line for
					// three text rows instead of against the icon.
					if (textSpace >= fullNameWidth) {
						if (mode == 10) {
							UiDraw.drawText(GameStateLoader.getNameAt(cityIndex), itemX + imageWidth, rowY + (entryHeight - 3 * UiDraw.getFontHeight()) / 2, 0, col != 0 ? 8321219 : GameScreen.palette[2]);
							UiDraw.drawText((new StringBuffer()).append("(").append(GameStateLoader.getLevelAt(cityIndex)).append(levelSuffix).append(")").toString(), itemX + imageWidth + UiDraw.stringWidth(GameStateLoader.getNameAt(cityIndex)), rowY + (entryHeight - 3 * UiDraw.getFontHeight()) / 2, 0, col != 0 ? 16383799 : GameScreen.palette[2]);
						} else {
							UiDraw.drawText(GameStateLoader.getNameAt(cityIndex), itemX + imageWidth, rowY + (entryHeight - imageHeight) / 2, 0, col != 0 ? 8321219 : GameScreen.palette[2]);
							UiDraw.drawText((new StringBuffer()).append("(").append(GameStateLoader.getLevelAt(cityIndex)).append(levelSuffix).append(")").toString(), itemX + imageWidth + UiDraw.stringWidth(GameStateLoader.getNameAt(cityIndex)), rowY + (entryHeight - imageHeight) / 2, 0, col != 0 ? 16383799 : GameScreen.palette[2]);
						}

						statusHeight = UiDraw.getFontHeight();
						textY = rowY + (entryHeight - imageHeight) / 2;
					} else if (textSpace < fullNameWidth) {
						UiDraw.drawText(GameStateLoader.getNameAt(cityIndex), itemX + imageWidth, rowY + (entryHeight - imageHeight) / 2, 0, col != 0 ? 8321219 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append("(").append(GameStateLoader.getLevelAt(cityIndex)).append(levelSuffix).append(")").toString(), itemX + imageWidth + UiDraw.stringWidth(GameStateLoader.getNameAt(cityIndex)), rowY + (entryHeight - imageHeight) / 2, 0, col != 0 ? 16383799 : GameScreen.palette[2]);
						statusHeight = UiDraw.getFontHeight();
						textY = rowY + (entryHeight - imageHeight) / 2;
					}

					String label;
					if (mode == 10) {
						// Mode 10 shows three lines centred in the row: the name, then two status
						// lines one font height apart. With entryHeight 60 and font height 14, the
						// name sits 9 pixels down and the status lines at 23 and 37.
						int statusY = rowY + (entryHeight - 3 * UiDraw.getFontHeight()) / 2;
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(1300, "di_\u5c06\u9886\u5e26\u5175", null)).append(":").toString(), itemX + imageWidth, statusY + statusHeight, 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						// The value is placed after its label by measuring the label's width, the
						// same pattern every status line uses.
						UiDraw.drawText((new StringBuffer()).append("").append(calculatedValue).toString(), itemX + imageWidth + UiDraw.stringWidth(label), statusY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(1800, "di_\u6807\u9898\u9884\u5907\u5175", null)).append(": ").toString(), itemX + imageWidth, statusY + statusHeight + UiDraw.getFontHeight(), 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append("").append(GameStateLoader.getReserveTroops(cityIndex)).toString(), itemX + imageWidth + UiDraw.stringWidth(label), statusY + statusHeight + UiDraw.getFontHeight(), 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
					} else if (mode == 12) {
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(945, "di_\u4f24\u5175", null)).append(":").toString(), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append(sum).append("").toString(), itemX + imageWidth + UiDraw.stringWidth(label), textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
					} else if (mode == 4) {
						// Mode 4 picks one of four messages, checked in order. First comes -1 from
						// getStageThreeId. Next comes a matching group, shown with its name and
						// remaining time. Then a row stage of 2 for the time read into
						// academyTime. Otherwise the fallback text is shown.
						if (GameStateLoader.getStageThreeId(GameStateLoader.indexOfId(itemIds[idx])) == -1L) {
							UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(1801, "di_\u6807\u9898\u65e0\u4e66\u9662", null)).append(":").toString(), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						} else if (matchFound != 0) {
							UiDraw.drawText(LocaleStrings.localize(1827, "re_\u63d0\u793a\u7814\u7a76\u79d1\u6280", new String[][]{{"\u79d1\u6280", GameStateLoader.getStatName(group)}, {"\u65f6\u95f4", TipPanel.formatTime((long) GameStateLoader.getStatRemain(group))}}), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
						} else if (GameStateLoader.getRowStage(GameStateLoader.indexOfId(itemIds[idx]), academyTime) == 2) {
							UiDraw.drawText(LocaleStrings.localize(1802, "di_\u6807\u9898\u4e66\u9662\u6b63\u5728\u5347\u7ea7\u4e2d", null), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
						} else {
							UiDraw.drawText(LocaleStrings.localize(1803, "di_\u6807\u9898\u65e0\u7814\u7a76\u961f\u5217", null), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
						}
					} else if (mode == 6) {
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(710, "di_\u5c06\u9886", null)).append(": ").toString(), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append(RecordStore2.findKeys(itemIds[idx], 0).length).append("").toString(), itemX + imageWidth + UiDraw.stringWidth(label), textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
					} else if (mode == 8) {
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(1982, "di_\u6807\u9898\u4fd8\u864f", null)).append(":").toString(), itemX + imageWidth, textY + statusHeight, 0, activeTab == 0 ? 3381657 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append(RecordStore2.findKeys(itemIds[idx], 1).length).append("").toString(), itemX + imageWidth + UiDraw.stringWidth(label), textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
					} else if (mode == 0) {
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(712, "di_\u5efa\u7b51\u961f\u5217", null)).append(":").toString(), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append(rowTotal).append("/").append(rowMax).toString(), itemX + imageWidth + UiDraw.stringWidth(label), textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
					} else {
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(1804, "di_\u6807\u9898\u5f81\u5175\u961f\u5217", null)).append(":").toString(), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append(rowTotal).append("/").append(rowMax).toString(), itemX + imageWidth + UiDraw.stringWidth(label), textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
					}
				}
			}

			// Restores the clip saved before the loop, so drawing after the list is not limited to
			// the list area.
			UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
	}

	/**
	 * Resets the role status view and opens a popup chosen by the selected list entry. Entries
	 * before the cached block get state 3, cached entries with a positive timer get state 1, and
	 * all others get state 0. The selection is stored in cardIndex, selectedIndex becomes 6 and
	 * pageStep becomes 0.
	 */
	private static void initRoleStatus() {
		int selected;
		cardIndex = selected = ListManager.getSelected("roleStatusList");
		selectedIndex = 6;
		pageStep = 0;
		// Entries before the cached block have no timer of their own.
		if (selected < iconH - cachedTimes.length) {
			showStatePopup(3);
		} else {
			// Example: iconH 10 with four cached times puts entries 0 to 5 in the first group, and
			// entry 7 reads cachedTimes[1]. The selection must stay below iconH for this index to
			// stay in range.
			int v = selected - (iconH - cachedTimes.length);
			// A zero or negative timer opens state 0. A value of 21 and every other positive value
			// both lead to state 1.
			if (cachedTimes[v] > 0L) {
				if (cachedTimes[v] == 21L) {
					showStatePopup(1);
				} else {
					showStatePopup(1);
				}
			} else {
				showStatePopup(0);
			}
		}
	}

}
