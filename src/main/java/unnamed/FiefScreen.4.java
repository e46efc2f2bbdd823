package unnamed;

public final class FiefScreen {
	private static int screenWidth = ThreadUtil.getScreenWidth();
	static int panelWidth = 0;
	static int listHeight = 0;
	public static int state;
	static long playerId = -1L;
	static int cityId;
	static short[] panelRect;
	static short[] bufferB;
	static short[] panelBounds;
	private static short[] bufferD;
	static int pageIndex;
	static final int frameImageHeight = GameScreen2.getTileY(1876, 0);
	/** Height of a building row: two text lines plus padding, at least 60. */
	private static int buildRowHeight;
	static int selectedIndex2 = 0;
	static int cursor;
	private static int actionType;
	static int scrollOffset;
	static short[] optionValues = { 1, 2, 3, 4, 5, 6, 8 };
	static short defaultSlot;
	static long[] fiefIds;
	static int itemRowHeight;
	static int colIndex;
	static int frameCount;
	public static long cachedFief;
	public static long totalCopper;
	public static int[] cityLevels;
	public static String[] cityTitles;
	public static byte[] itemTypes;
	public static byte[] itemGrades;
	public static int[] cachedLevels;
	public static String[] commanderNames;



	private static void layoutBuildTab() {
		// This does nothing until the panel bounds have been set.
		if (panelBounds == null) return;

		// A row needs two font lines plus 4 pixels, but never less than 60. A 12-pixel font gives
		// 28, which is raised to 60.
		if ((buildRowHeight = (UiDraw.getFontHeight() << 1) + 4) < 60)
			buildRowHeight = 60;
		// The old list is dropped first so that it is rebuilt for the current city's slots.
		ListManager.removeList("buildTabName");
		byte[] buildings = GameStateLoader.getBuildingTypes()[cityId];

		// Rows are added only when the list is newly created with a return of 0. If any other
		// value comes back, the list keeps its existing rows.
		if (ListManager.addList("buildTabName", panelBounds) == 0) {
			for (int slot = 0; slot < buildings.length; ++slot) {
				// empty slots get a short row
				if (buildings[slot] < 0)
					ListManager.setItemSize("buildTabName", 30);
				else
					ListManager.setItemSize("buildTabName", buildRowHeight);
			}
		}

		ListManager.selectItem("buildTabName", selectedIndex2);
	}

	private static void resetBuildState() {
		state = 3;
		CommandQueue.clearAll();
		MenuManager.clearAll();
		setBuildSelection(playerId, selectedIndex2);
	}

	/**
	 * The action and cursor depend on the slot's status. 0 means a new house, 1 means upgrade, or
	 * action 11 once the level reaches the maximum for this id, 2 means upgrading and 3 means
	 * demolishing. Any other status leaves actionType and cursor as they were.
	 */
	static void setBuildSelection(long id, int index) {
		setSessionTime(id);
		selectedIndex2 = index;
		int city = GameStateLoader.getCityIndex(id);
		int status = GameStateLoader.getBuildingStatus(city, index);
		if (status == 0) {
			actionType = 1;
			cursor = 4;
			openBuildHouse();
			GameScreen.skipFrame = true;
		} else if (status == 1) {
			if (GameStateLoader.getBuildingLevel(city, index) < GameStateLoader.getMaxLevel(id,
					GameStateLoader.getBuildingType(city, index)))
				actionType = 0;
			else
				actionType = 11;
			GameScreen.skipFrame = true;
			refreshPanel();
			cursor = 3;
		} else if (status == 2) {
			actionType = 2;
			cursor = 1;
			layoutBuildPop();
		} else if (status == 3) {
			actionType = 10;
			layoutBuildPop();
			cursor = 1;
		}

	}

	private static void drawBuildTab() {
		int[] clip = UiDraw.getClip();
		ListManager.drawList("buildTabName", panelBounds[0] + panelBounds[2] - 3, panelBounds[1],
				panelBounds[3]);
		short top = bufferD[1];
		int labelX = (screenWidth - 30) / 2;
		int nameWidth = TipPanel.drawNumber(1, GameStateLoader.getCityName(cityId), -1, labelX, top + 3, true);
		int flagWidth = TipPanel.drawDigit(11, 1, labelX + nameWidth, top + 3);
		TipPanel.drawNumber(1, GameStateLoader.getCitySubtitle(cityId), -1, labelX + nameWidth + flagWidth, top + 3,
				true);
		UiDraw.setClip(panelBounds[0], panelBounds[1] - 3, panelBounds[2], panelBounds[3]);
		short listTop = ListManager.getList("buildTabName")[1];
		short scroll = ListManager.getList("buildTabName")[4];

		for (int index = 0; index < GameStateLoader.getBuildingTypes()[cityId].length; ++index) {
			int y;
			// Rows are drawn only when they overlap the visible panel: the row's offset from the
			// list top must not exceed the panel height, and its bottom edge must lie below the
			// list top.
			if ((y = ListManager.getItemOffset("buildTabName", index) + listTop - scroll) - listTop <= panelBounds[3]
					&& y - listTop
							+ (GameStateLoader.getBuildingTypes()[cityId][index] == -1 ? 30 : buildRowHeight) > 0) {
				int x = panelBounds[0] + 5;
				int width = panelBounds[2] - 10 - 3;
				int height = GameStateLoader.getBuildingTypes()[cityId][index] == -1 ? 30 : buildRowHeight;
				byte type = GameStateLoader.getBuildingTypes()[cityId][index];
				// status: 0 abandoned, 1 built, 2 upgrading, 3 demolishing
				int status = GameStateLoader.getBuildingStatus(cityId, index);
				byte level = GameStateLoader.getBuildingLevel(cityId, index);
				x += 2;
				TipPanel.drawWindow(5, x, y, width, height);
				x += 4;
				if (status == 0) {
					UiDraw.setColor(GameScreen.palette[2]);
					UiDraw.drawText(LocaleStrings.localize(727, "di_基地放弃", null), x,
							y + (height - UiDraw.getFontHeight()) / 2, 0);
				} else {
					short icon;
					int iconWidth = GameScreen2.getTileX(
							icon = TipPanel.pickFrame(GameStateLoader.getBuildingIcon(type, level), 0), 0);
					int iconHeight = GameScreen2.getTileY(icon, 0);
					int halfHeight = height / 2;
					GameScreen2.drawImage(icon, x, y + (height - iconHeight) / 2, 0);
					int textX = x + (iconWidth + 2);
					// Text starts 3 pixels below the row top, and halfHeight places the second
					// line.
					y += 3;
					UiDraw.setColor(pageIndex == 1 && selectedIndex2 == index ? 8321219 : GameScreen.palette[2]);
					UiDraw.drawText(GameStateLoader.getBuildingName(type), textX, y, 0);
					String[] bonusLabels = new String[] { LocaleStrings.localize(728, "di_铜钱加成", null),
							LocaleStrings.localize(729, "di_人口加成", null), LocaleStrings.localize(730, "di_粮食加成", null) };

					String levelText;
					if (status == 1) {
						UiDraw.setColor(pageIndex == 1 && selectedIndex2 == index ? 15204202 : GameScreen.palette[2]);
						levelText = "(" + level + LocaleStrings.localize(1586, "di_级", null) + ")";
						UiDraw.drawText(levelText, textX + UiDraw.stringWidth(GameStateLoader.getBuildingName(type)) + 1, y, 0);
						UiDraw.setColor(pageIndex == 1 && selectedIndex2 == index ? 15121270 : GameScreen.palette[2]);

						String researching;
						byte tech;
						int techIndex;
						// Type 3 rows show the first tech with status 0 that belongs to playerId,
						// or the idle text when none is found.
						if (type == 3) {
							researching = "";
							for (techIndex = 0; techIndex < GameStateLoader.getTechList().length; ++techIndex) {
								if (GameStateLoader.getTechStatus(tech = GameStateLoader.getTechList()[techIndex]) == 0 && GameStateLoader.getTechOwner(tech) == playerId) {
									researching = LocaleStrings.localize(731, "di_正在研究", null) + GameStateLoader.getTechName(tech);
									break;
								}
							}

							if (!researching.equals("")) {
								TipPanel.drawClippedText(researching, textX, y + halfHeight,
										width - iconWidth - 10,
										pageIndex == 1 && selectedIndex2 == index ? 15121270
												: GameScreen.palette[2]);
							} else {
								UiDraw.drawText(LocaleStrings.localize(732, "di_空闲中", null), textX, y + halfHeight, 0);
							}
						} else if (type > 3) {
							if (GameStateLoader.getRecruitment(cityId, index) != null) {
								String unitName = DataTable.getName(GameStateLoader.getRecruitUnits(cityId, index)[0]);
								UiDraw.drawText(LocaleStrings.localize(733, "re_招募兵中", new String[][] {
										{ "兵种名", unitName + "" } }), textX, y + halfHeight, 0);
							} else {
								UiDraw.drawText(LocaleStrings.localize(732, "di_空闲中", null), textX, y + halfHeight, 0);
							}
						} else if (type == 0) {
							// For types 0 to 2 the type value also indexes bonusLabels, so the
							// label order must follow the type numbering.
							UiDraw.drawText(bonusLabels[type] + GameStateLoader.getCopperBonus(type, level), textX, y + halfHeight, 0);
						} else if (type == 1) {
							UiDraw.drawText(bonusLabels[type] + GameStateLoader.getPopulationBonus(type, level), textX, y + halfHeight, 0);
						} else if (type == 2) {
							UiDraw.drawText(bonusLabels[type] + GameStateLoader.getFoodBonus(type, level), textX, y + halfHeight, 0);
						}
					} else if (status == 2) {
						UiDraw.setColor(pageIndex == 1 && selectedIndex2 == index ? 15204202 : GameScreen.palette[2]);
						UiDraw.drawText(LocaleStrings.localize(734, "di_升级中", null), textX + UiDraw.stringWidth(GameStateLoader.getBuildingName(type)), y, 0);
						int totalTime = GameStateLoader.getUpgradeTime(type, GameStateLoader.getBuildingLevel(cityId, index) + 1);
						int secondsLeft;
						// The remaining time is divided by 1000 to turn it into whole seconds
						// before it is formatted.
						UiDraw.drawText(TipPanel.formatTime((long) (secondsLeft = GameStateLoader.getTimeLeft(cityId, index) / 1000)), textX,
								y + UiDraw.getFontHeight(), 0,
								pageIndex == 1 && selectedIndex2 == index ? 15121270 : GameScreen.palette[2]);
						TipPanel.drawProgressBar(textX, y + height - 3 - 10, width - iconWidth - 15,
								(totalTime - secondsLeft) * 100 / totalTime, 1);
					} else if (status == 3) {
						UiDraw.setColor(pageIndex == 1 && selectedIndex2 == index ? 15204202 : GameScreen.palette[2]);
						UiDraw.drawText(LocaleStrings.localize(735, "di_拆除中", null), textX + UiDraw.stringWidth(GameStateLoader.getBuildingName(type)), y, 0);
						// A demolition takes half the upgrade time of the current level, so the
						// timer is measured against that half. For example, an upgrade time of 600
						// gives 300 seconds.
						int totalTime = GameStateLoader.getUpgradeTime(type, GameStateLoader.getBuildingLevel(cityId, index)) / 2;
						int secondsLeft;
						UiDraw.drawText(TipPanel.formatTime((long) (secondsLeft = GameStateLoader.getTimeLeft(cityId, index) / 1000)), textX,
								y + UiDraw.getFontHeight(), 0,
								pageIndex == 1 && selectedIndex2 == index ? 15121270 : GameScreen.palette[2]);
						TipPanel.drawProgressBar(textX, y + height - 3 - 10, width - iconWidth - 15,
								100 - (totalTime - secondsLeft) * 100 / totalTime, 1);
					}
				}
			}
		}

		// The selection frame is drawn only on page 1 and only when the index is inside the slot
		// array. It spans 3 pixels around the row on each side.
		if (pageIndex == 1 && selectedIndex2 >= 0
				&& selectedIndex2 < GameStateLoader.getBuildingTypes()[cityId].length) {
			TipPanel.drawWindow(3, panelBounds[0] + 4, ListManager.getItemOffset("buildTabName", selectedIndex2) + listTop - scroll - 3,
					panelBounds[2] - 10 + 3,
					(GameStateLoader.getBuildingTypes()[cityId][selectedIndex2] == -1 ? 30 : buildRowHeight) + 6);
		}

		// The clip saved on entry is restored so that later drawing is not limited to the panel.
		UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
	}



	static void resetPanels() {
		CommandQueue.clearAll();
		MenuManager.clearAll();
	}

}
