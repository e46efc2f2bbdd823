/*
 * Lays out and paints a three-column group panel. setupGroupPanel centres a fixed-size frame on
 * the screen and computes three equal column rectangles. It also registers a row of bottom buttons
 * whose set and spacing depend on filter. drawGroupPanel later paints the frame, headers, member
 * labels, per-member item rows and a status footer from those stored fields. All state is static
 * and shared, so setupGroupPanel must run first, and groupMembers, groupLevels, counts2, bitmaps,
 * cube, colors and filterName must be filled before drawing; on small screens the rows scroll
 * through a ListManager list registered during setup.
 */
package unnamed;

public final class BattleResultPanel {
	private static int screenWidth = ThreadUtil.getScreenWidth();
	private static int fontHeight = UiDraw.getFontHeight();

	/**
	 * Starts from TipPanel.panelWidth less 15, but setupGroupPanel overwrites it with bodyWidth -
	 * 15, i.e. 206 for the fixed 221-pixel body.
	 */
	private static int contentWidth = TipPanel.panelWidth - 15;

	private static int contentHeight = 0;

	/**
	 * Height of the frame-8 border piece; subtracted from the bottom edge to place the button row
	 * and to size the content.
	 */
	private static int bottomMargin = TipPanel.getFrameHeight(8);

	/**
	 * Only colors[0] is read here, as the colour for headers, placeholders and the loading text;
	 * it must be assigned before drawGroupPanel runs.
	 */
	private static int colors[];

	public static boolean active = false;
	static byte actionKind = 0;
	private static byte kind = 0;
	private static int colIndex = 0;

	private static byte filter = 0;
	private static int rowHeight2 = 0;

	/**
	 * Key of the MenuManager group holding the bottom buttons; setupGroupPanel removes and
	 * rebuilds it, and drawGroupPanel renders it.
	 */
	private static String createGroupComKey = "creategroupcom";
	/**
	 * Which area has focus: 0 the middle column, 1 the left column, 2 the right column, 3 the
	 * button row, where actionArg is the selected button index.
	 */
	private static int actionType = 0;

	private static int actionArg = 0;

	private static long elapsedB = (long) 0;

	private static boolean initialized = false;
	/**
	 * Left column rectangle as {x, y, width, height}; colSprites and rightPanelKeys use the same
	 * layout and share its y, width and height.
	 */
	private static short[] leftPanelKeys;
	private static short[] colSprites;
	private static short[] rightPanelKeys;
	private static int panelWidth;
	private static int bodyWidth;
	private static int bodyHeight;
	/**
	 * Left edge of the panel body, centred horizontally in setupGroupPanel.
	 */
	private static int originX;
	/**
	 * Top edge of the panel body, centred vertically; hoverX is this plus the title frame height.
	 */
	private static int cacheSlot;
	private static int hoverX;
	/**
	 * Holds cacheSlot + bodyHeight - hoverX, i.e. the body height left under the title frame; used
	 * to derive contentHeight and the footer height.
	 */
	private static int bottomY;
	/**
	 * Always set to 1 in setupGroupPanel and used as the pixel gap between adjacent columns.
	 */
	private static int focusIndex;
	private static int buttonWidth = 0;
	private static String itemListGroupInfoKey = "itemlistgrounpinfo";
	public static byte battleMode;
	/**
	 * Parallel to groupLevels, counts2, bitmaps and cube by member index; null makes
	 * drawGroupPanel show a loading message instead of members.
	 */
	private static String[] groupMembers;
	private static byte[] groupLevels;

	/**
	 * bitmaps[i][b] is the DataTable index for row b of member i; its icon comes from
	 * TipPanel.pickFrame on that entry.
	 */
	private static byte[][] bitmaps;

	/**
	 * cube[i][b][0] is the number printed beside row b's icon for member i; no other entries are
	 * read here.
	 */
	private static int[][][] cube;
	/**
	 * Cast to short and used as the ItemData id whose name and tier range form the title line.
	 */
	private static int checksum;

	/**
	 * When non-empty it is shown with the tier range inside parentheses in the title; when empty
	 * only the range is shown.
	 */
	private static String filterName;
	/**
	 * Number of item rows per member; drawGroupPanel copies this many entries from bitmaps and
	 * cube, so those must hold at least as many.
	 */
	private static int[] counts2;

	static short boxHeight2;

	static int frameCounter = 0;

	/**
	 * Computes all geometry and registers the buttons, with kind2 (stored in filter) choosing
	 * which buttons appear and where. It must run before drawGroupPanel, and calling it again
	 * rebuilds the button group from scratch.
	 */
	private static void setupGroupPanel(byte kind2) {
		focusIndex = 1;
		filter = kind2;
		rowHeight2 = 30;
		if (isSmallScreen()) {
			panelWidth = 240;
		} else {
			panelWidth = 320;
		}

		bodyWidth = 221;
		// bodyHeight is 235 for a 240-pixel panel and 302 otherwise.
		bodyHeight = (panelWidth < 320 ? (panelWidth - 5) : 302);

		// Because + binds tighter than >, the test is 9 + screenWidth > 240 (9 being (240 - 221) /
		// 2), so any screen wider than 231 centres the body: a 240-wide screen gives originX =
		// (240 - 221) / 2 = 9, and narrower screens pin it to 0.
		originX = ((240 - bodyWidth) / 2
				+ ThreadUtil.getScreenWidth() > 240) ? (ThreadUtil.getScreenWidth() - bodyWidth)
						/ 2
				: 0;

		// Same pattern vertically: with bodyHeight 302 the test is 9 + screenHeight > 320, and a
		// 320-high screen gives cacheSlot = 9.
		cacheSlot = ((320 - bodyHeight) / 2
				+ ThreadUtil.getScreenHeight() > 320) ? (ThreadUtil.getScreenHeight() - bodyHeight)
						/ 2
				: 0;
		// hoverX is the first y below the title frame.
		hoverX = cacheSlot + TipPanel.getFrameHeight(9);
		bottomY = (cacheSlot + bodyHeight - hoverX);
		leftPanelKeys = new short[4];

		colSprites = new short[4];

		rightPanelKeys = new short[4];

		leftPanelKeys[0] = (short) (originX + 5);
		// Columns start below the title strip and header row: two 30-pixel rows plus 11 pixels of
		// padding, i.e. hoverX + 71.
		leftPanelKeys[1] = (short) (hoverX + rowHeight2 * 2 + 5 + 5
				+ 1);

		// Each column is a third of the body less padding and the two 1-pixel gaps: (221 - 20 - 2)
		// / 3 = 66 on small screens, (221 - 10 - 2) / 3 = 69 otherwise.
		if (isSmallScreen()) {
			leftPanelKeys[2] = (short) ((bodyWidth - 10 - 10
					- 2 * focusIndex) / 3);
		} else {
			leftPanelKeys[2] = (short) ((bodyWidth - 10 - 2 * focusIndex) / 3);
		}
		// Column height is bodyHeight - 30 * 11 / 2 + 5 = bodyHeight - 160, so 142 for a 302-pixel
		// body and 75 for 235.
		leftPanelKeys[3] = (short) (bodyHeight - rowHeight2 * 11 / 2
				+ 5);

		// Middle column starts one column width plus the 1-pixel gap right of the left column.
		colSprites[0] = (short) (leftPanelKeys[0] + leftPanelKeys[2]
				+ focusIndex);
		colSprites[1] = leftPanelKeys[1];
		colSprites[2] = leftPanelKeys[2];
		colSprites[3] = leftPanelKeys[3];

		// Right column starts two widths plus two gaps from the left column; with width 69 that is
		// left x + 140.
		rightPanelKeys[0] = (short) (leftPanelKeys[0]
				+ leftPanelKeys[2] * 2 + 2 * focusIndex);
		rightPanelKeys[1] = leftPanelKeys[1];
		rightPanelKeys[2] = leftPanelKeys[2];
		rightPanelKeys[3] = leftPanelKeys[3];
		// keys and ids are index-aligned, keys[n] being registered with ids[n], except keys[5],
		// which is registered with 3712.
		String[] keys = { "creategroup_exp", "creategroup_jiesan",
				"creategroup_refresh", "creategroup_open",
				"creategroup_return", "creategroup_quit", "creategroup_join" };
		int[] ids = { 2628, 2586, 2574, 2566, 2547, 2546, 3776 };
		// contentHeight keeps 15 pixels plus the bottom margin clear beneath the area under the
		// title.
		contentWidth = bodyWidth - 15;
		contentHeight = bottomY - 15 - bottomMargin;
		buttonWidth = 50;
		// Dropping the old group first lets addGroup below start empty; positions are attached
		// only when addGroup returns 0.
		MenuManager.removeMenu(createGroupComKey, true);
		// Filters 0 and 1: three buttons at left, centre and right of the bottom row.
		if (filter == 0 || filter == 1) {
			CommandQueue.addPositionedCommand(keys[2], 8, ids[2],
					ids[2], "\u5237\u65b0", buttonWidth);
			CommandQueue.addPositionedCommand(keys[1], 8, ids[1],
					ids[1], "\u89e3\u6563", buttonWidth);
			CommandQueue.addPositionedCommand(keys[4], 8, ids[4],
					ids[4], "\u8fd4\u56de", buttonWidth);
			if (MenuManager.addGroup(createGroupComKey) == 0) {
				// All bottom-row buttons share y = cacheSlot + bodyHeight - 7 - bottomMargin; the
				// right one sits 10 pixels in from the body's right edge.
				MenuManager.addItemAt(createGroupComKey, keys[2],
						originX + 10, cacheSlot + bodyHeight
								- 7 - bottomMargin);
				MenuManager.addItemAt(createGroupComKey, keys[1],
						originX + (bodyWidth - buttonWidth) / 2,
						cacheSlot + bodyHeight - 7 - bottomMargin);
				MenuManager.addItemAt(createGroupComKey, keys[4],
						originX + bodyWidth - 10 - buttonWidth,
						cacheSlot + bodyHeight - 7 - bottomMargin);
			}
		} else if (filter == 2) {
			// Filter 2 adds a fourth button, and positions split the leftover width into three
			// gaps.
			CommandQueue.addPositionedCommand(keys[3], 8, ids[3],
					ids[3], "\u5f00\u542f", buttonWidth);
			CommandQueue.addPositionedCommand(keys[2], 8, ids[2],
					ids[2], "\u5237\u65b0", buttonWidth);
			CommandQueue.addPositionedCommand(keys[1], 8, ids[1],
					ids[1], "\u89e3\u6563", buttonWidth);
			CommandQueue.addPositionedCommand(keys[4], 8, ids[4],
					ids[4], "\u8fd4\u56de", buttonWidth);
			if (MenuManager.addGroup(createGroupComKey) == 0) {
				MenuManager.addItemAt(createGroupComKey, keys[3],
						originX + 10, cacheSlot + bodyHeight
								- 7 - bottomMargin);
				// The gap is (221 - 20 - 4 * 50) / 3 = 0 after integer division, so the second and
				// third buttons land at originX + 60 and originX + 110, and the last at originX +
				// 161.
				MenuManager
						.addItemAt(
								createGroupComKey,
								keys[2],
								originX + 10
										+ buttonWidth
										+ (bodyWidth - 20 - 4 * buttonWidth)
										/ 3, cacheSlot + bodyHeight
										- 7 - bottomMargin);
				MenuManager
						.addItemAt(
								createGroupComKey,
								keys[1],
								originX + 10
										+ 2
										* (buttonWidth + (bodyWidth - 20 - 4 * buttonWidth)
												/ 3), cacheSlot + bodyHeight
										- 7 - bottomMargin);
				MenuManager
						.addItemAt(
								createGroupComKey,
								keys[4],
								originX + bodyWidth - 10 - buttonWidth,
								cacheSlot + bodyHeight - 7 - bottomMargin);
			}
		} else if (filter == 3) {
			// Filter 3: keys[0]'s button sits inside the left column, centred and 20 pixels plus
			// bottomMargin above its bottom edge; the other three share the bottom row.
			CommandQueue.addPositionedCommand(keys[0], 8, ids[0],
					ids[0], "\u51fa\u5f81", buttonWidth);
			CommandQueue.addPositionedCommand(keys[2], 8, ids[2],
					ids[2], "\u5237\u65b0", buttonWidth);
			CommandQueue
					.addPositionedCommand(keys[5], 8, 3712,
							3712, "\u9000\u51fa", buttonWidth);
			CommandQueue.addPositionedCommand(keys[4], 8, ids[4],
					ids[4], "\u8fd4\u56de", buttonWidth);
			if (MenuManager.addGroup(createGroupComKey) == 0) {
				MenuManager
						.addItemAt(
								createGroupComKey,
								keys[0],
								originX + 5
										+ (leftPanelKeys[2] - buttonWidth) / 2,
								leftPanelKeys[1] + leftPanelKeys[3]
										- bottomMargin - 20);
				MenuManager.addItemAt(createGroupComKey, keys[2], originX
						+ 10, cacheSlot + bodyHeight - 7 - bottomMargin);
				// Middle button x = originX + 10 + 50 + (221 - 20 - 150) / 2 = originX + 85.
				MenuManager.addItemAt(createGroupComKey, keys[5], originX
						+ 10 + buttonWidth + (bodyWidth - 20
								- 3 * buttonWidth) / 2, cacheSlot + bodyHeight
						- 7 - bottomMargin);
				MenuManager.addItemAt(createGroupComKey, keys[4], originX
						+ bodyWidth - 10 - buttonWidth, cacheSlot
						+ bodyHeight - 7 - bottomMargin);
			}
		} else if (filter == 4) {
			// Filter 4: three bottom buttons, the middle one at originX + 10 + (221 - 50 - 20) / 2
			// = originX + 85.
			CommandQueue.addPositionedCommand(keys[2], 8, ids[2],
					ids[2], "\u5237\u65b0", buttonWidth);
			CommandQueue
					.addPositionedCommand(keys[5], 8, 3712,
							3712, "\u9000\u51fa", buttonWidth);
			CommandQueue.addPositionedCommand(keys[4], 8, ids[4],
					ids[4], "\u8fd4\u56de", buttonWidth);
			if (MenuManager.addGroup(createGroupComKey) == 0) {
				MenuManager.addItemAt(createGroupComKey, keys[2],
						originX + 10, cacheSlot + bodyHeight
								- 7 - bottomMargin);
				MenuManager
						.addItemAt(
								createGroupComKey,
								keys[5],
								originX + 10 + (bodyWidth
										- buttonWidth - 20) / 2,
								cacheSlot + bodyHeight - 7 - bottomMargin);
				MenuManager
						.addItemAt(
								createGroupComKey,
								keys[4],
								originX + bodyWidth - 10 - buttonWidth,
								cacheSlot + bodyHeight - 7 - bottomMargin);
			}
		} else if (filter == 5) {
			// Filter 5 pairs keys[6] with ids[6] on the left and keys[2] with ids[2] in the
			// centre, plus the return button on the right.
			CommandQueue.addPositionedCommand(keys[6], 8, ids[6],
					ids[6], "\u5237\u65b0", buttonWidth);
			CommandQueue.addPositionedCommand(keys[2], 8, ids[2],
					ids[2], "\u89e3\u6563", buttonWidth);
			CommandQueue.addPositionedCommand(keys[4], 8, ids[4],
					ids[4], "\u8fd4\u56de", buttonWidth);
			if (MenuManager.addGroup(createGroupComKey) == 0) {
				MenuManager.addItemAt(createGroupComKey, keys[6],
						originX + 10, cacheSlot + bodyHeight
								- 7 - bottomMargin);
				MenuManager.addItemAt(createGroupComKey, keys[2], originX
						+ (bodyWidth - buttonWidth) / 2, cacheSlot + bodyHeight
						- 7 - bottomMargin);
				MenuManager.addItemAt(createGroupComKey, keys[4], originX
						+ bodyWidth - 10 - buttonWidth, cacheSlot
						+ bodyHeight - 7 - bottomMargin);
			}
		}
		// Restores the previous button selection when focus was on the button row (actionType 3),
		// keeps it for column focus 1 or 2, and otherwise selects the first button; filter 5
		// always resets to 0.
		if (filter != 5) {
			if (actionType == 3) {
				MenuManager.setSelected(createGroupComKey, actionArg);
			} else if (actionType != 0x1 && actionType != 0x2) {
				MenuManager.setSelected(createGroupComKey, 0x0);
			}
		} else {
			MenuManager.setSelected(createGroupComKey, 0x0);
		}
		// Stores GameStateMachine.getElapsed() divided by 1000, truncated.
		elapsedB = GameStateMachine.getElapsed() / 1000L;
		initialized = true;
		// On small screens the rows scroll, so a list spanning all three columns is registered
		// here; counts2 must already be set.
		if (isSmallScreen()) {
			int mousewidth = 0;
			// Item size is the tile height of the frame DataTable.getDefense(0) maps to, reused as
			// every row's height.
			mousewidth = DataTable.getDefense(0);
			mousewidth = GameScreen2.getTileY(mousewidth, 0);

			// The list gets counts2[row] + 1 entries, row being what TipPanel.indexOfMax returns
			// for counts2.
			int row = TipPanel.indexOfMax(counts2);
			ListManager.removeList(itemListGroupInfoKey);
			// List area starts 5 pixels inside the left column and one font height down, is three
			// widths plus 6 wide, and leaves the header line out of its height.
			short[] listInfo = new short[] {
					(short) (leftPanelKeys[0] + 5),
					(short) (leftPanelKeys[1] + GameScreen.fontHeight),
					(short) (leftPanelKeys[2] * 3 + 6),
					(short) (leftPanelKeys[3] - GameScreen.fontHeight), };

			ListManager.addList(itemListGroupInfoKey, listInfo);
			for (int i = 0; i < counts2[row] + 1; i++) {
				ListManager.setItemSize(itemListGroupInfoKey, mousewidth);
			}
		}
	}

	/**
	 * Paints the panel from the fields setupGroupPanel computed and the member data; it builds its
	 * strings on every call and returns right after the footer and buttons when groupMembers is
	 * null.
	 */
	private static void drawGroupPanel() {
		String[] modes = { LocaleStrings.localize(1589, "di_\u56fd", null),
				LocaleStrings.localize(1171, "di_\u519b", null),
				LocaleStrings.localize(1172, "di_\u5e08", null),
				LocaleStrings.localize(1173, "di_\u4e49", null), "" };

		String[] modeNames = { "\u56fd\u5bb6", LocaleStrings.localize(146, "di_\u519b\u56e2", null),
				"\u5e08\u95e8", LocaleStrings.localize(149, "di_\u7ed3\u62dc", null), "" };

		for (int i = 0; i < modes.length; i++) {
			if (modes[i].equals(filterName)) {
				break;
			}
		}

		// kind 2 replaces the framed window with a message; any other kind draws the title frame
		// and the body window beneath it.
		if (kind != 0x2) {
			TipPanel.drawIconPanel(originX, cacheSlot, 9, bodyWidth,
					3739, false);
			TipPanel.drawWindow(
					0x4,
					originX,
					cacheSlot + TipPanel.getFrameHeight(9),
					bodyWidth,
					bodyHeight - TipPanel.getFrameHeight(9));
		} else {
			GameScreen.showMessage(LocaleStrings.localize(1174,
					"di_\u6807\u9898\u961f\u53cb\u8be6\u60c5", null));
		}

		// Title strip and header cells use x2 = originX + 5 and width w2 + 10 = bodyWidth - 10 =
		// 211; y2 is the header row, 40 pixels below hoverX.
		int x2 = originX + 5;
		int y2 = hoverX + rowHeight2 + 5 + 5;

		int w2 = contentWidth - 5;
		int h2 = (filter == 0) ? (contentHeight - rowHeight2 - 5 - 5)
				: (contentHeight - rowHeight2 * 2 - 5 - 5 - 3);

		// Footer height is cacheSlot + bottomY, plus 5 and the tile height GameScreen2 reports for
		// 2933, minus the column bottom plus 2.
		int footerHeight = cacheSlot + GameScreen2.getTileY(2933, 0) + 5 + bottomY
				- (leftPanelKeys[1] + leftPanelKeys[3] + 2);

		TipPanel.drawWindow(0x5, x2, y2 - rowHeight2 - 3, w2
				+ 10, rowHeight2);

		// Three header cells each (211 - 2) / 3 = 69 wide, at x2, x2 + 70 and x2 + 141, mirroring
		// the column gaps.
		TipPanel.drawWindow(0x5, x2, y2, (w2 + 10 - 2) / 3,
				rowHeight2);

		TipPanel.drawWindow(
				0x5,
				x2 + (w2 + 10 - 2) / 3 + 1,
				y2,
				(w2 + 10 - 2) / 3,
				rowHeight2);

		TipPanel.drawWindow(
				0x5,
				x2 + (w2 + 10 - 2) * 2 / 3 + 1 + 1,
				y2,
				(w2 + 10 - 2) / 3,
				rowHeight2);

		// header2[0] goes in the middle cell and header2[1] in the outer cells, matching the
		// middle-column placement of member 0.
		String[] header2 = { LocaleStrings.localize(1180, "di_\u961f\u957f", null),
				LocaleStrings.localize(1181, "di_\u961f\u5458", null) };

		UiDraw.drawText(
				header2[1],
				x2
						+ ((w2 + 10 - 2) / 3 - UiDraw
								.stringWidth(header2[0])) / 2,
				y2 + (rowHeight2 - fontHeight) / 2, 0, colors[0]);

		UiDraw.drawText(
				header2[0],
				x2
						+ ((w2 + 10 - 2) / 3 - UiDraw
								.stringWidth(header2[0])) / 2
						+ (w2 + 10 - 2) / 3 + 1, y2
						+ (rowHeight2 - fontHeight) / 2, 0, colors[0]);

		UiDraw.drawText(
				header2[1],
				x2
						+ ((w2 + 10 - 2) / 3 - UiDraw
								.stringWidth(header2[0])) / 2
						+ (w2 + 10 - 2) * 2 / 3 + 2, y2
						+ (rowHeight2 - fontHeight) / 2, 0, colors[0]);

		TipPanel.drawWindow(0x5, leftPanelKeys[0], leftPanelKeys[1],
				leftPanelKeys[2], leftPanelKeys[3]);

		TipPanel.drawWindow(0x5, colSprites[0], colSprites[1], colSprites[2],
				colSprites[3]);

		TipPanel.drawWindow(0x5, rightPanelKeys[0], rightPanelKeys[1],
				rightPanelKeys[2], rightPanelKeys[3]);

		// The focused column gets a style-3 outline one pixel larger than itself; actionType 3
		// instead highlights the button menu through renderMenu.
		if (actionType == 1) {
			TipPanel.drawWindow(0x3, leftPanelKeys[0] - 1,
					leftPanelKeys[1] - 1, leftPanelKeys[2] + 1,
					leftPanelKeys[3] + 1);
		} else if (actionType == 0) {
			TipPanel.drawWindow(0x3, colSprites[0] - 1, colSprites[1] - 1,
					colSprites[2] + 1, colSprites[3] + 1);
		} else if (actionType == 2) {
			TipPanel.drawWindow(0x3, rightPanelKeys[0] - 1,
					rightPanelKeys[1] - 1, rightPanelKeys[2] + 1,
					rightPanelKeys[3] + 1);
		}
		// Title line: item name, three spaces, then min--max from getTierInfo and a suffix,
		// wrapped with filterName in parentheses when filterName is non-empty; the same string is
		// built again to measure it and centre it in the strip.
		UiDraw.drawText(
				new StringBuffer()
						.append(ItemData.getName((short) checksum))
						.append("   ")
						.append(filterName
								.equals("") ? new StringBuffer()
								.append(ItemData
										.getTierInfo((short) checksum)[0])
								.append("--")
								.append(ItemData
										.getTierInfo((short) checksum)[1])
								.append("\u4eba").toString() : new StringBuffer()
								.append("(")
								.append(filterName)
								.append("   ")
								.append(ItemData
										.getTierInfo((short) checksum)[0])
								.append("--")
								.append(ItemData
										.getTierInfo((short) checksum)[1])
								.append("\u4eba").append(")").toString())
						.toString(),
				x2
						+ (w2 + 10 - UiDraw
								.stringWidth(new StringBuffer()
										.append(ItemData
												.getName((short) checksum))
										.append("   ")
										.append(filterName
												.equals("") ? new StringBuffer()
												.append(ItemData
														.getTierInfo((short) checksum)[0])
												.append("--")
												.append(ItemData
														.getTierInfo((short) checksum)[1])
												.append("\u4eba")
												.toString()
												: new StringBuffer()
														.append("(")
														.append(filterName)
														.append("   ")
														.append(ItemData
																.getTierInfo((short) checksum)[0])
														.append("--")
														.append(ItemData
																.getTierInfo((short) checksum)[1])
														.append("\u4eba")
														.append(")")
														.toString()).toString()))
						/ 2, y2 - rowHeight2 - 3
						+ (rowHeight2 - fontHeight) / 2, 0, 0x7EF8C3);

		// Footer status text, indexed by filter 0 to 5.
		final String[] temp = {
				LocaleStrings.localize(1175, "di_\u7b49\u5f85\u961f\u53cb", null),
				LocaleStrings.localize(1175, "di_\u7b49\u5f85\u961f\u53cb", null),
				LocaleStrings.localize(1176, "di_\u5f00\u542f\u526f\u672c", null),
				LocaleStrings.localize(1177, "di_\u52a0\u5165\u961f\u4f0d", null),
				LocaleStrings.localize(1178, "di_\u7b49\u5f85\u961f\u957f", null),
				LocaleStrings.localize(1175, "di_\u7b49\u5f85\u961f\u53cb", null) };

		TipPanel.drawWindow(0x5, x2, leftPanelKeys[1] + leftPanelKeys[3] + 1,
				w2 + 10, footerHeight);

		// Buttons are drawn before the early return below, so they appear even while member data
		// is missing.
		MenuManager.renderMenu(createGroupComKey, actionType == 0x3, false);

		UiDraw.drawText(
				temp[filter],
				x2
						+ (w2 + 10 - UiDraw.stringWidth(temp[filter]))
						/ 2,
				leftPanelKeys[1]
						+ leftPanelKeys[3]
						+ focusIndex
						+ (footerHeight - bottomMargin - fontHeight) / 2, 0,
				0xCCCCCC);
		final String text = new StringBuffer().append("(")
				.append(LocaleStrings.localize(1179, "di_\u51c6\u5907\u4e2d", null))
				.append(")").toString();

		final String levelSuffix = new StringBuffer().append(
				LocaleStrings.localize(1586, "di_\u7ea7", null)).append(")")
				.toString();

		// Without member data, a loading message is drawn in the middle column and nothing else.
		if (groupMembers == null) {

			UiDraw.drawText(
					LocaleStrings.localize(102, "di_\u8054\u7f51\u5237\u65b0\u4e2d", null),
					leftPanelKeys[0]
							+ (leftPanelKeys[2] - UiDraw.stringWidth(text))
							/ 2 + (leftPanelKeys[2] + focusIndex),
					leftPanelKeys[1] + (leftPanelKeys[3] - fontHeight) / 2, 0,
					colors[0]);
			return;
		}

		// Each member occupies column n, where members 0 and 1 swap columns and member 2 keeps
		// column 2; the x of column n is leftPanelKeys[0] + n * (width + 1).
		for (int i = 0; i < groupMembers.length; i++) {
			// the leader (index 0) is shown in the middle column
			int n = i;
			if (i == 0) {
				n = 1;
			} else if (i == 1) {
				n = 0;
			}

			// Labels wider than a column are cut to their first three characters plus "..."; the
			// label always ends in "(", a level and the suffix, so it has at least three
			// characters. If even that overflows, it scrolls under a per-member key.
			if (UiDraw.stringWidth(new StringBuffer()
					.append(groupMembers[i]).append("(")
					.append(groupLevels[i]).append(levelSuffix).toString()) > leftPanelKeys[2]) {
				String text2 = new StringBuffer()
						.append(groupMembers[i]).append("(")
						.append(groupLevels[i]).append(levelSuffix).toString();
				text2 = new StringBuffer()
						.append(text2.substring(0, 3)).append("...").toString();

				if (leftPanelKeys[2] < UiDraw.stringWidth(text2)) {
					ScrollTextManager
							.showScrollText(
									new StringBuffer()
											.append("copyerPopular").append(i)
											.toString(),
									text2,
									leftPanelKeys[0] + 5
											+ n * (leftPanelKeys[2] + 1),
									leftPanelKeys[1] + 2,
									leftPanelKeys[2] - 5, UiDraw
											.stringWidth(text2) > leftPanelKeys[2]
											- 5,
									0xCCCCCC);

				} else {
					UiDraw.drawText(text2,
							leftPanelKeys[0]
									+ (leftPanelKeys[2] - UiDraw
											.stringWidth(text2)) / 2
									+ n * (leftPanelKeys[2] + 1),

							leftPanelKeys[1] + 2, 0, 0xCCCCCC);
				}

			} else {
				UiDraw.drawText(
						groupMembers[i] + "(" + groupLevels[i] + levelSuffix,
						leftPanelKeys[0]
								+ (leftPanelKeys[2] - UiDraw
										.stringWidth(new StringBuffer()
												.append(groupMembers[i])
												.append("(")
												.append(groupLevels[i])
												.append(levelSuffix).toString())) / 2
								+ n * (leftPanelKeys[2] + 1), leftPanelKeys[1]
								+ 5, 0, 0xCCCCCC);
			}

			// A member with no rows, outside filter 2, shows the waiting text in its column; z
			// uses the same 0/1 swap as n.
			if (filter != 2 && counts2[i] == 0) {
				int z = 0;
				if (i == 0) {
					z = i + 1;
				} else if (i == 1) {
					z = i - 1;
				} else if (i == 2) {
					z = i;
				}
				UiDraw.drawText(
						text,
						leftPanelKeys[0] + (leftPanelKeys[2]
								- UiDraw.stringWidth(text)) / 2 + z
								* (leftPanelKeys[2] + focusIndex),

						leftPanelKeys[1] + (leftPanelKeys[3] - fontHeight) / 2,
						0, colors[0]);
			} else {

				// Copies the member's row indices and numbers into local arrays sized by
				// counts2[i].
				final int[] counsLev = new int[counts2[i]];
				final int[] itemIdx = new int[counts2[i]];
				for (int b = 0; b < counts2[i]; b++) {
					itemIdx[b] = bitmaps[i][b];
					counsLev[b] = cube[i][b][0];
				}
				short i_Icon = 0;
				int maxWidth3 = 0;
				// Icon width and height come from the first row's frame, or entry 0 when there are
				// no rows, and are applied to every row.
				short i_IconOriginal = TipPanel.pickFrame(DataTable
						.getDefense((itemIdx.length > 0) ? itemIdx[0] : 0), 1);

				int h = GameScreen2.getTileY(i_IconOriginal, 0);
				int w = GameScreen2.getTileX(i_IconOriginal, 0);
				// The largest number is measured so every row centres its icon-plus-number block
				// by the same width and the icons line up vertically.
				for (int q = 0; q < counsLev.length; q++) {
					if (maxWidth3 < counsLev[q]) {
						maxWidth3 = counsLev[q];
					}
				}

				// Small screens draw through the scrolling list; larger screens draw every row
				// directly.
				if (isSmallScreen()) {
					short[] listInfo = new short[] { leftPanelKeys[0],
							leftPanelKeys[1], (short) (leftPanelKeys[2] * 3),
							leftPanelKeys[3], };
					short row3 = 0;

					// The scroll bar sits 6 pixels right of the three-column area.
					ListManager.drawList(itemListGroupInfoKey,
							listInfo[0] + listInfo[2] + 2 * 3,
							listInfo[1], listInfo[3]);
					// row3 is the list's field 5 divided by the item count, less 3, and selIndex
					// (field 4) is the scroll offset subtracted from each row's y.
					row3 = ListManager.getList(itemListGroupInfoKey)[5];
					row3 /= ListManager.getItemCount(itemListGroupInfoKey);
					row3 -= 3;
					int selIndex = ListManager.getList(itemListGroupInfoKey)[4];

					// Clipping to the list area below the header line hides rows scrolled partly
					// out; the previous clip is restored afterwards.
					int[] oldClip = UiDraw.getClip();
					UiDraw.setClip(listInfo[0], listInfo[1] + fontHeight,
							listInfo[2], listInfo[3] - fontHeight - 2);

					for (int j = 0; j < counts2[i]; j++) {
						int offset = ListManager.getItemOffset(
								itemListGroupInfoKey, j);
						// only rows inside the visible list area are drawn
						if (offset + row3 - selIndex > 0
								&& offset - selIndex <= listInfo[3]) {

							// Row j sits at leftPanelKeys[1] + fontHeight + 4 + j * (h + 3) -
							// selIndex, with the number printed 3 pixels right of the icon.
							if (i == 0) {
								i_Icon = TipPanel.pickFrame(
										DataTable.getDefense(itemIdx[j]), 1);
								GameScreen2
										.drawImage(
												i_Icon,
												leftPanelKeys[0]
														+ (i + 1)
														* (leftPanelKeys[2] + 1)
														+ (leftPanelKeys[2]
																- w - UiDraw
																.stringWidth(maxWidth3
																		+ ""))
														/ 2,
												leftPanelKeys[1]
														+ fontHeight
														+ 4
														+ j
														* h
														+ j
														* 3
														- selIndex, 0);

								UiDraw.drawText(
										counsLev[j] + "",

										leftPanelKeys[0]
												+ (i + 1)
												* (leftPanelKeys[2] + 1)
												+ w
												+ 3
												+ (leftPanelKeys[2]
														- w - UiDraw.stringWidth(maxWidth3
														+ "")) / 2,
										leftPanelKeys[1] + fontHeight
												+ 4 + j * h
												+ j * 3
												- selIndex, 0, 0x32C859);
							} else if (i == 1) {
								i_Icon = TipPanel.pickFrame(
										DataTable.getDefense(itemIdx[j]), 1);

								GameScreen2
										.drawImage(
												i_Icon,
												leftPanelKeys[0]
														+ (i - 1)
														* (leftPanelKeys[2] + 1)
														+ (leftPanelKeys[2]
																- w - UiDraw
																.stringWidth(maxWidth3
																		+ ""))
														/ 2,
												leftPanelKeys[1]
														+ fontHeight
														+ 4
														+ j
														* h
														+ j
														* 3
														- selIndex, 0);
								UiDraw.drawText(
										counsLev[j] + "",

										leftPanelKeys[0]
												+ (i - 1)
												* (leftPanelKeys[2] + 1)
												+ w
												+ 3
												+ (leftPanelKeys[2]
														- w - UiDraw.stringWidth(maxWidth3
														+ "")) / 2,
										leftPanelKeys[1] + fontHeight
												+ 4 + j * h
												+ j * 3
												- selIndex, 0, 0x32C859);
							} else if (i == 2) {
								i_Icon = TipPanel.pickFrame(
										DataTable.getDefense(itemIdx[j]), 1);

								GameScreen2
										.drawImage(
												i_Icon,
												leftPanelKeys[0]
														+ i
														* (leftPanelKeys[2] + 1)
														+ (leftPanelKeys[2]
																- w - UiDraw
																.stringWidth(maxWidth3
																		+ ""))
														/ 2,
												leftPanelKeys[1] + fontHeight
														+ 4 + j * h
														+ j * 3
														- selIndex,
												0);
								UiDraw.drawText(
										counsLev[j] + "",

										leftPanelKeys[0]
												+ i
												* (leftPanelKeys[2] + 1)
												+ w
												+ 3
												+ (leftPanelKeys[2]
														- w - UiDraw.stringWidth(maxWidth3
														+ "")) / 2,
										leftPanelKeys[1] + fontHeight
												+ 4 + j * h
												+ j * 3
												- selIndex, 0, 0x32C859);
							}

						}
					}
					UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2],
							oldClip[3]);
				} else {
					// Same layout without scrolling: row j at leftPanelKeys[1] + fontHeight + 4 +
					// j * (h + 3).
					for (int j = 0; j < counts2[i]; j++) {

						// Members 0, 1 and 2 draw in columns 1, 0 and 2; a member past index 2
						// draws no rows.
						if (i == 0) {
							i_Icon = TipPanel.pickFrame(
									DataTable.getDefense(itemIdx[j]), 1);

							GameScreen2
									.drawImage(
											i_Icon,
											leftPanelKeys[0]
													+ (i + 1)
													* (leftPanelKeys[2] + 1)
													+ (leftPanelKeys[2] - w - UiDraw
															.stringWidth(maxWidth3
																	+ ""))
													/ 2,
											leftPanelKeys[1]
													+ fontHeight
													+ 4
													+ j * h
													+ j * 3, 0);
							UiDraw.drawText(
									counsLev[j] + "",

									leftPanelKeys[0]
											+ (i + 1)
											* (leftPanelKeys[2] + 1)
											+ w
											+ 3
											+ (leftPanelKeys[2] - w - UiDraw
													.stringWidth(maxWidth3
															+ "")) / 2,
									leftPanelKeys[1] + fontHeight
											+ 4 + j * h + j * 3, 0,
									0x32C859);
						} else if (i == 1) {
							i_Icon = TipPanel.pickFrame(
									DataTable.getDefense(itemIdx[j]), 1);

							GameScreen2
									.drawImage(
											i_Icon,
											leftPanelKeys[0]
													+ (i - 1)
													* (leftPanelKeys[2] + 1)
													+ (leftPanelKeys[2] - w - UiDraw
															.stringWidth(maxWidth3
																	+ ""))
													/ 2,
											leftPanelKeys[1]
													+ fontHeight
													+ 4
													+ j * h
													+ j * 3, 0);

							UiDraw.drawText(
									counsLev[j] + "",

									leftPanelKeys[0]
											+ (i - 1)
											* (leftPanelKeys[2] + 1)
											+ w
											+ 3
											+ (leftPanelKeys[2] - w - UiDraw
													.stringWidth(maxWidth3
															+ "")) / 2,
									leftPanelKeys[1] + fontHeight
											+ 4 + j * h + j * 3, 0,
									0x32C859);
						} else if (i == 2) {
							i_Icon = TipPanel.pickFrame(
									DataTable.getDefense(itemIdx[j]), 1);

							GameScreen2
									.drawImage(
											i_Icon,
											leftPanelKeys[0]
													+ i
													* (leftPanelKeys[2] + 1)
													+ (leftPanelKeys[2] - w - UiDraw
															.stringWidth(maxWidth3
																	+ ""))
													/ 2,
											leftPanelKeys[1]
													+ fontHeight
													+ 4
													+ j * h
													+ j * 3, 0);
							UiDraw.drawText(
									counsLev[j] + "",

									leftPanelKeys[0]
											+ i
											* (leftPanelKeys[2] + 1)
											+ w
											+ 3
											+ (leftPanelKeys[2] - w - UiDraw
													.stringWidth(maxWidth3
															+ "")) / 2,
									leftPanelKeys[1] + fontHeight
											+ 4 + j * h + j * 3, 0,
									0x32C859);

						}
					}
				}

				// After the last member, empty columns get a placeholder: one member leaves
				// columns 0 and 2 empty, two members leave column 2. This sits inside the row
				// branch, so it is skipped when the last member showed the waiting text.
				if (i == groupMembers.length - 1) {
					int j = 3 - groupMembers.length;
					String empty = new StringBuffer()
							.append("(")
							.append(LocaleStrings.localize(1182, "di_\u7a7a\u7f3a", null))
							.append(")").toString();
					// j == 2 is the one-member case.
					if (j == 2) {
						UiDraw.drawText(empty,
								leftPanelKeys[0]
										+ (leftPanelKeys[2] - UiDraw
												.stringWidth(empty)) / 2
										+ 0 * (leftPanelKeys[2] + focusIndex),

								leftPanelKeys[1] + (leftPanelKeys[3] - fontHeight)
										/ 2, 0, colors[0]);

						UiDraw.drawText(empty,
								leftPanelKeys[0]
										+ (leftPanelKeys[2] - UiDraw
												.stringWidth(empty)) / 2
										+ 2 * (leftPanelKeys[2] + focusIndex),

								leftPanelKeys[1] + (leftPanelKeys[3] - fontHeight)
										/ 2, 0, colors[0]);
					} else if (j == 1) {
						UiDraw.drawText(empty,
								leftPanelKeys[0]
										+ (leftPanelKeys[2] - UiDraw
												.stringWidth(empty)) / 2
										+ 2 * (leftPanelKeys[2] + focusIndex),

								leftPanelKeys[1] + (leftPanelKeys[3] - fontHeight)
										/ 2, 0, colors[0]);
					}
				}
			}
		}
	}

}
