package unnamed;

public final class FiefScreen {

	public static int state;
	// 字体的高度
	private static int fontHeight = UiDraw.getFontHeight();
	private static int padX = 5 * FiefScreen.screenWidth / 240;
	private static int padY = 5 * FiefScreen.screenHeight / 320;
	// the illustration panel width
	static int panelWidth = 0;
	// the illustration panel height
	static int panelHeight = 0;
	static long playerId = -1L;
	static int pendingAction;
	private static int[] frameRect;
	private static int[] titleRect;
	private static int[] tabRect;
	private static int[] hintRect;
	private static int tabCount;
	final static int titleHeight = GameScreen2.getTileY(1876, 0);
	static int listOffset = 0;
	static int listTotal;
	static short[] optionValues = {1, 2, 3, 4, 5, 6, 8};
	static int pageSize;
	static int refreshTick;
	// list kind and its sub-kind
	private static int counterD;
	private static int counterE;
	static long[] generalIds;
	static long[] cityIds;
	static long[] fiefIds;
	// selected list row
	static int selectedRow = 0;
	// true while the list data is being requested
	static boolean dirty2 = false;

	// ===== command cursor =====
	// focused control: 0 the list, 1-3 the page controls (or the extra button), 4 the close button
	static int cursorState = 0;
	// button rectangles {x, y, w, h}: close, next page, previous page, page number, extra action
	private static int[] arrayA;
	private static int[] arrayB;
	private static int[] arrayC;
	private static int[] arrayD;
	private static int[] arrayE;
	// whether the list is paged
	private static boolean flagP;
	// armies picked from the list (at most 5), -1 where not picked
	private static long[] armedFlags;
	// height of one list row
	static int itemRowHeight;
	// close button of the illustration panel
	private static int[] arrayF;
	private static int tabIndex;
	private static String labelText;
	private static short iconId;
	static int scrollOffset;
	private static String[] fiefCityNames;
	private static String[] fiefScales;
	private static int[][] fiefCoords;
	private static byte[] byteArrayA;
	private static int[] cityOccupied;
	private static int[] cityCapacity;
	private static byte[][] birthData;
	public static int totalItems;
	public static int itemsPerPage;
	public static int anchorY;
	public static int buildCount;
	public static int[] cityLevels;
	public static String[] commanderNames;
	public static byte[] itemTypes;
	public static byte[] itemGrades;
	public static int[] cachedLevels;
	public static String[] cityTitles;

	/**
	 * Runs once per frame for the item list. Returns 0 when the close button is confirmed, 1 when
	 * a list row (or, for kind 1/3, the extra button) is confirmed, and -1 otherwise, including
	 * while a page request is pending.
	 */
	static int processInput() {
		int confirmed = 0;
		int actionState;
		if ((actionState = TipPanel.getActionState()) == 0) {
			if (WindowRegistry.fillRect(1, arrayA[0], arrayA[1], arrayA[2], arrayA[3])) {
				cursorState = 4;
				TipPanel.markActionTime();
				WindowRegistry.clearInput();
			} else if (WindowRegistry.isKeyPressed(262144)) {
				cursorState = 4;
				TipPanel.markActionTime();
				WindowRegistry.clearInput();
			} else if (flagP) {
				if (WindowRegistry.fillRect(1, arrayC[0], arrayC[1], arrayC[2], arrayC[3])) {
					if (!dirty2) {
						cursorState = 1;
						TipPanel.markActionTime();
					}
					WindowRegistry.clearInput();
				} else if (WindowRegistry.fillRect(1, arrayB[0], arrayB[1], arrayB[2], arrayB[3])) {
					if (!dirty2) {
						cursorState = 2;
						TipPanel.markActionTime();
					}
					WindowRegistry.clearInput();
				} else if (WindowRegistry.fillRect(1, arrayD[0], arrayD[1], arrayD[2], arrayD[3])) {
					cursorState = 3;
					TipPanel.markActionTime();
					WindowRegistry.clearInput();
				}
			} else if (counterD == 1 && counterE == 3 && WindowRegistry.fillRect(1, arrayE[0], arrayE[1], arrayE[2], arrayE[3])) {
				cursorState = 1;
				TipPanel.markActionTime();
				WindowRegistry.clearInput();
			}

			if (cursorState != 0) {
				if (WindowRegistry.isKeyPressed(1)) {
					// Up on a paged list steps back through the controls. Moving from control 1
					// lands on 0, which puts focus back on the list.
					if (flagP) {
						cursorState += -1;
					} else if (counterD == 1 && counterE == 3) {
						// Without paging, kind 1/3 has only the extra button (1) and close (4), so
						// Up from 3 skips straight to 1.
						if (cursorState == 3) {
							cursorState = 1;
						} else {
							cursorState += -1;
						}
					} else {
						cursorState = 0;
					}

					WindowRegistry.presentFrame();
				} else if (WindowRegistry.isKeyPressed(65536)) {
					confirmed = 1;
					WindowRegistry.presentFrame();
				} else if (WindowRegistry.isKeyPressed(2)) {
					if (flagP) {
						// Down on a paged list stops at the close button (4).
						if (cursorState < 4) {
							cursorState += 1;
						}
					} else if (counterD == 1 && counterE == 3 && cursorState == 1) {
						cursorState = 4;
					}

					WindowRegistry.presentFrame();
				}
			}

			// Mode 3 lets the list take key input while it has focus. Mode 2 is used while focus
			// is on the controls.
			selectedRow = ListManager.handleInput("itemlist", cursorState == 0 ? 3 : 2);
			if (ListManager.getItemCount("itemlist") != 0) {
				// The list reports a confirmed row as the row index plus 10000, so the offset is
				// stripped before the row is used. For example, 10003 becomes row 3 and counts as
				// a confirm.
				if (selectedRow >= 10000) {
					selectedRow -= 10000;
					cursorState = 0;
					confirmed = 1;
					WindowRegistry.clearInput();
				} else if (selectedRow == ListManager.getItemCount("itemlist")) {
					selectedRow = ListManager.getItemCount("itemlist") - 1;
					if (flagP) {
						cursorState = 1;
					} else if (counterD == 1 && counterE == 3) {
						cursorState = 1;
					} else {
						cursorState = 4;
					}
				} else if (selectedRow == -1) {
					selectedRow = 0;
				} else if (selectedRow <= -100) {
					selectedRow = -selectedRow - 100;
					cursorState = 0;
				}
			} else if (cursorState == 0) {
				cursorState = 4;
			}
		}

		int pageChanged = 0;
		int targetPage = 1;
		String word;
		// The page-number input window is acted on only when its text is valid and differs from
		// the current page. Entering the page already shown does nothing, and the window stays
		// open.
		if (!(word = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(word) && !word.equals(new StringBuffer().append(buildCount).append("").toString())) {
			targetPage = ThreadUtil.parseInt(word);
			WindowRegistry.removeWindow("compage");
			// An out-of-range page still closes the input window, but no request is sent for it.
			if (targetPage >= 1 && targetPage <= anchorY) {
				pageChanged = 1;
			}
		}

		// Action state 2 is handled like a confirm key, so a finished button press and a key
		// confirm take the same path below.
		if (confirmed != 0 || actionState == 2) {
			if (cursorState == 4) {
				WindowRegistry.clearInput();
				return 0;
			}

			// While list data is still loading, a confirm on anything except close is ignored.
			if (dirty2) {
				return -1;
			}

			if (cursorState == 0) {
				if (counterD != 1 || counterE != 3) {
					WindowRegistry.clearInput();
					return 1;
				}

				// A row can be picked only if it is not already picked, its army's state is 0, and
				// the army has a non-negative troop count. Any other confirm on the row clears its
				// pick, so confirming a picked row toggles it off.
				if (armedFlags[selectedRow] < 0L && RecordStore2.getState(0, RecordStore2.indexOf(0, fiefIds[selectedRow])) == 0 && KeyValueTable.getCountByKey(RecordStore2.getStartTime(0, RecordStore2.indexOf(0, fiefIds[selectedRow]))) >= 0L) {
					int armedCount = 0;
					for (int j = 0; j < armedFlags.length; j++) {
						if (armedFlags[j] >= 0L) {
							armedCount++;
						}
					}

					// At most 5 armies may be picked at once. A sixth pick shows a notice instead.
					if (armedCount < 5) {
						armedFlags[selectedRow] = fiefIds[selectedRow];
					} else {
						TipPanel.showSureDialog(LocaleStrings.localize(630, "di_提示同时5个", null));
					}
				} else {
					armedFlags[selectedRow] = -1L;
				}
			} else if (flagP) {
				if (cursorState == 1) {
					// Page bounds are checked before stepping: page 1 cannot go back, and the last
					// page (anchorY) cannot go forward.
					if (buildCount <= 1) {
						return -1;
					}

					--buildCount;
					pageChanged = 1;
					targetPage = buildCount;
				} else if (cursorState == 2) {
					if (buildCount >= anchorY) {
						return -1;
					}

					++buildCount;
					pageChanged = 1;
					targetPage = buildCount;
				} else if (cursorState == 3) {
					// This opens the page-number input window pre-filled with the current page.
					// Its text is read back at the top of a later call.
					WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_标题输入页码", null), new StringBuffer().append(buildCount).append("").toString(), 0, 1, 5, 1, false);
					return -1;
				}
			} else if (counterD == 1 && counterE == 3 && cursorState == 1) {
				WindowRegistry.clearInput();
				return 1;
			}

			WindowRegistry.clearInput();
		}

		// Each list kind re-requests its own data for the new page. Only kind 0/4 marks the list
		// as loading; the others show an info dialog instead.
		if (pageChanged != 0) {
			if (counterD == 3) {
				if (ArmyPanel.garrisonKind == 0) {
					requestGarrisonList(playerId, targetPage);
				} else {
					BattleScreen.requestCityGarrisonList(BattleScreen.cityId, null, targetPage);
				}

				TipPanel.showInfoDialog(LocaleStrings.localize(102, "di_联网刷新中", null));
			} else if (counterD == 0) {
				if (counterE == 1) {
					BattleScreen.setCityMode(1);
					BattleScreen.requestCityFiefList(BattleScreen.cityId, BattleScreen.cityRegion, targetPage);
					TipPanel.showInfoDialog(LocaleStrings.localize(386, "di_联网翻页中", null));
				} else if (counterE == 4) {
					ArmyPanel.setScrollMode(0);
					ArmyPanel.sendCityFiefList(BattleScreen.battleName, targetPage);
					ArmyPanel.loadMode = 0;
					dirty2 = true;
				}
			} else if (counterD == 2 && counterE == 3) {
				TipPanel.showInfoDialog(LocaleStrings.localize(851, "di_联网迁封城池", null));
				requestMoveableCitys(targetPage);
			}
		}

		return -1;
	}

	/**
	 * Draws the list screen: a header message picked by list kind, the scroll bar, the buttons,
	 * and the visible rows. Each button is highlighted when cursorState points at it, using the
	 * same numbering as processInput.
	 */
	static void draw2() {
		// header text: different per list kind
		if (counterD == 0) {
			if (counterE == 5) {
				GameScreen.showMessageId((short) 2849);
			} else {
				GameScreen.showMessageId((short) 2753);
			}
		} else if (counterD == 1) {
			GameScreen.showMessageId((short) 2744);
		} else if (counterD == 2) {
			GameScreen.showMessageId((short) 2863);
		} else if (counterD == 3) {
			GameScreen.showMessageId((short) 2916);
		}
		ListManager.drawList("itemlist", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + 5, ListManager.getList("itemlist")[3]);
		// close button
		TipPanel.drawIconPanel(arrayA[0], arrayA[1], 8, arrayA[2], 2547, cursorState == 4);
		if (flagP) {
			// previous page
			TipPanel.drawIconPanel(arrayC[0], arrayC[1], 8, arrayC[2], 2612, cursorState == 1);
			// next page and page number
			TipPanel.drawIconPanel(arrayB[0], arrayB[1], 8, arrayB[2], 2617, cursorState == 2);
			TipPanel.drawTextPanel(arrayD[0], arrayD[1], 8, arrayD[2], new StringBuffer().append(buildCount).append("/").append(anchorY).toString(), cursorState == 3);
		}

		if (counterD == 1 && counterE == 3) {
			// extra action button for this list
			TipPanel.drawIconPanel(arrayE[0], arrayE[1], 8, arrayE[2], 2546, cursorState == 1);
		}
		// list area
		int listX = TipPanel.panelX + 10;
		// The list's scroll offset (params[4]) is subtracted here, so itemPos below is the row's
		// position within the whole list.
		int listY = TipPanel.contentY + 10 - ListManager.getList("itemlist")[4];
		int listW = ListManager.getList("itemlist")[2] - 10;
		int rowH = FiefScreen.itemRowHeight;
		// draw list items (text, icons, highlights)
		if (ListManager.getItemCount("itemlist") != 0 && !dirty2) {
			GameScreen.drawFooter();
			int[] savedClip = UiDraw.getClip();
			// Rows are clipped to the list viewport. The previous clip is restored after the loop.
			UiDraw.setClip(listX - 5, TipPanel.contentY + 5 - 3, listW, ListManager.getList("itemlist")[3]);
			for (int row = 0; row < ListManager.getItemCount("itemlist"); row++) {
				int itemPos;
				// Only rows that overlap the viewport are drawn. A row is skipped when its top is
				// at or below the viewport height, or when its bottom is at or above zero.
				if ((itemPos = ListManager.getItemOffset("itemlist", row)) - ListManager.getList("itemlist")[4] < ListManager.getList("itemlist")[3]
						&& itemPos - ListManager.getList("itemlist")[4] + rowH > 0) {
					// draw item background (option box)
					TipPanel.drawWindow(5, listX - 5, listY - 5 + itemPos, listW, rowH);
					// highlight current row
					if (selectedRow == row && cursorState == 0) {
						TipPanel.drawWindow(3, listX - 7, listY - 8 + itemPos, listW + 4, rowH + 6);
					}
					// draw icon, level, name etc depending on list kind (counterD / counterE)
					if (counterD == 0) {
						int height = rowH;
						int y = listY - 5 + itemPos;
						int x = listX;
						int index = row;
						int spare = 0;
						int iconH = GameScreen2.getTileY(64, 0);
						int iconW = GameScreen2.getTileX(64, 0);
						short icon;
						int lvl = FiefScreen.padX;
						String text;
						if (counterE == 1) {
							icon = TipPanel.pickFrame(GameStateLoader.getUnitTier(0, BattleScreen.fiefFlagsA[index]), 0);
							text = LocaleStrings.localize(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(BattleScreen.fiefFlagsA[index]).append("").toString()}});
							// The three text lines split the spare row height into four equal
							// gaps. For example, with a row 60 high and a font 12 high, each gap
							// is (60 - 36) / 4 = 6, so the lines start at 6, 24 and 42.
							UiDraw.drawText(BattleScreen.labelsA[index] + "(" + text + ")", x + iconW + lvl, y + (height - 3 * FiefScreen.fontHeight) / 4, 0, 16383799);
							UiDraw.drawText(BattleScreen.cityNames[index], x + iconW + lvl, y + 2 * (height - 3 * FiefScreen.fontHeight) / 4 + FiefScreen.fontHeight, 0, 16383799);
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(2171, "di_所在城", null)).append("：").append(BattleScreen.cityRegion).append("(").append(BattleScreen.cityRegionX).append(",").append(BattleScreen.cityRegionY).append(")").toString(), x + iconW + lvl, y + 3 * (height - 3 * FiefScreen.fontHeight) / 4 + 2 * FiefScreen.fontHeight, 0, 3381657);
						} else if (counterE == 3) {
							icon = TipPanel.pickFrame(GameStateLoader.getUnitTier(0, ClanDiscipleManager.npcTypes[index]), 0);
							text = LocaleStrings.localize(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(ClanDiscipleManager.npcTypes[index]).append("").toString()}});
							UiDraw.drawText(ClanDiscipleManager.npcNames[index] + "(" + text + ")", x + iconW + lvl, y, 0, 16383799);
							String msg = LocaleStrings.localize(243, "di_正常", null);
							if (ClanDiscipleManager.bannerStyle == 1) {
								msg = LocaleStrings.localize(244, "di_免战", null);
							} else if (ClanDiscipleManager.bannerStyle == 2) {
								msg = LocaleStrings.localize(245, "di_新手保护", null);
							}
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1978, "di_标题状态", null)).append(":").append(msg).toString(), x + iconW + lvl, y + height / 3, 0, 15204202);
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(2171, "di_所在城", null)).append("：").append(ClanDiscipleManager.npcTitles[index]).append("(").append(ClanDiscipleManager.npcLevels[index]).append(",").append(ClanDiscipleManager.npcValues[index]).append(")").toString(), x + iconW + lvl, y + height * 2 / 3, 0, 3381657);
						} else if (counterE == 4) {
							icon = TipPanel.pickFrame(GameStateLoader.getUnitTier(0, ArmyPanel.pendingTypes[index]), 0);
							UiDraw.drawText(ArmyPanel.pendingNames[index], x + iconW + 10, y, 0, 8321219);
							UiDraw.drawText(new StringBuffer().append(ArmyPanel.kingNames[index]).append("(").append(ArmyPanel.kingLevels[index]).append("级)").toString(), x + iconW + 10, y + 16, 0, 16383799);
							String text2 = LocaleStrings.localize(243, "di_正常", null);
							if (ArmyPanel.pendingGrades[index] == 1) {
								text2 = LocaleStrings.localize(244, "di_免战", null);
							} else if (ArmyPanel.pendingGrades[index] == 2) {
								text2 = LocaleStrings.localize(245, "di_新手保护", null);
							}
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1978, "di_标题状态", null)).append(":").append(text2).toString(), x + iconW + 10, y + 2 * 16, 0, 15204202);
						} else {
							int generalIdx;
							long cityId;
							// The city line is drawn only when the general's city is found in
							// ItemStore, that is, when its index is 0 or more.
							int cityIdx = ItemStore.indexOf(cityId = GameStateLoader.getCity(generalIdx = GameStateLoader.indexOf(generalIds[index])));
							icon = TipPanel.pickFrame(GameStateLoader.getUnitTier(0, GameStateLoader.getLevel(generalIdx)), 0);
							x += 5;
							UiDraw.drawText(new StringBuffer().append(GameStateLoader.getName(generalIdx)).append("(").append(LocaleStrings.localize(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(GameStateLoader.getLevel(generalIdx)).append("").toString()}})).append(")").toString(), x + iconW, y + 3, 0, 13421772);
							if (cityIdx >= 0) {
								// Only the first character of the scale name is shown. This
								// assumes the name is not empty.
								String scaleLetter = ItemStore.typeName(ItemStore.getType(cityId)).substring(0, 1);
								UiDraw.drawText(new StringBuffer().append(ItemStore.getName(cityId)).append("(").append(scaleLetter).append(" ").append(ItemStore.getX(cityId)).append(",").append(ItemStore.getY(cityId)).append(")").toString(), x + iconW, y + height / 2, 0, 3328089);
							}
						}

						GameScreen2.drawSprite(icon, x, y + (height - iconH) / 2, 0, false);
					} else if (counterD == 1) {
						int height = rowH;
						int y = listY - 5 + itemPos;
						int x = listX;
						int index = row;
						int armyIdx = RecordStore2.indexOf(0, fiefIds[index]);
						short icon;
						int iconH = GameScreen2.getTileY(icon = TipPanel.pickFrame(RecordStore2.getValue(0, armyIdx), 0), 0);
						int iconW = GameScreen2.getTileX(icon, 0);
						GameScreen2.drawImage(icon, x + 5, y + (height - iconH) / 2, 0);
						if (counterE == 3 && armedFlags[index] >= 0L) {
							GameScreen2.drawImage(1640, x + 5, y + 5, 0);
						}

						int textX = x + iconW + 10;
						int lineY = y;
						int selected;
						UiDraw.setColor((selected = selectedRow == index && cursorState == 0 ? 1 : 0) != 0 ? 5242587 : GameScreen.palette[2]);
						UiDraw.drawText(RecordStore2.getName(0, index), textX, y, 0);
						UiDraw.setColor(selected != 0 ? 16383799 : GameScreen.palette[2]);
						// State 0 shows the level and title. Any other state indexes a status name
						// instead.
						if (RecordStore2.getState(0, armyIdx) == 0) {
							UiDraw.drawText(new StringBuffer().append("(").append(LocaleStrings.localize(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(RecordStore2.getLevel(0, index)).append("").toString()}})).append(RecordStore2.getLabel(0, armyIdx)).append(")").toString(), textX + UiDraw.stringWidth(RecordStore2.getName(0, index)) + FiefScreen.padX, y, 0);
						} else {
							UiDraw.drawText(new StringBuffer().append("(").append(CityInfoPanel.statusNames[RecordStore2.getState(0, armyIdx)]).append(")").toString(), textX + UiDraw.stringWidth(RecordStore2.getName(0, index)) + FiefScreen.padX, y, 0);
						}

						lineY += 20;
						UiDraw.setColor(selected != 0 ? 5242587 : GameScreen.palette[2]);
						GameScreen2.drawImage(2004, textX, lineY + 4, 0);
						long troopCount = KeyValueTable.getCountByKey(RecordStore2.getStartTime(0, armyIdx));
						int troopType = KeyValueTable.getFlag(fiefIds[index]);
						Object spareRef = null;
						String troopText;
						// The troop count and type are shown only when both are non-negative.
						// Otherwise the row reads as having no troops assigned.
						if (troopCount >= 0L && troopType >= 0) {
							troopText = new StringBuffer().append(KeyValueTable.getCountByKey(RecordStore2.getStartTime(0, armyIdx))).append("/").append(RecordStore2.getScore(0, armyIdx)).append("(").append(DataTable.getName(troopType)).append(")").toString();
						} else {
							troopText = LocaleStrings.localize(30, "di_未配兵", null);
						}
						UiDraw.drawText(troopText, textX + GameScreen2.getTileX(2013, 0) + 5, lineY, 0);

						lineY += 20;
						GameScreen2.drawImage(2007, textX, lineY + 3, 0);
						UiDraw.drawText(new StringBuffer().append(RecordStore2.getStamina(0, armyIdx)).append("/").append(RecordStore2.getStaminaCap(0, armyIdx)).toString(), textX + GameScreen2.getTileX(2013, 0) + FiefScreen.padX, lineY, 0);
					} else if (counterD == 2) {
						int height = rowH;
						int y = listY - 5 + itemPos;
						int x = listX;
						int index = row;
						int icon;
						int width = GameScreen2.getTileX(icon = ItemStore.typeIcon(ItemStore.getType(cityIds[index])), 0);
						GameScreen2.drawImage(icon, x, y + (height - GameScreen2.getTileY(icon, 0)) / 2, 0);
						int textX = x + (width + FiefScreen.padX);

						if (counterE != 0 && counterE != 1) {
							String scaleLetter = fiefScales[index].substring(0, 1);
							UiDraw.drawText(new StringBuffer().append(fiefCityNames[index]).append("(").append(scaleLetter).append(" ").append(fiefCoords[index][0]).append(",").append(fiefCoords[index][1]).append(")").toString(), textX, y, 0, 16383799);
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(194, "di_税率", null)).append(byteArrayA[index]).append("%").toString(), textX, y + 18, 0, 6280918);
							// The talent label is placed after the width of a fixed "税率:" string
							// rather than the width of the localized label actually drawn.
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(193, "di_天赋", null)).append(ItemStore.getType(birthData[index][0])).append("").toString(), textX + UiDraw.stringWidth(new StringBuffer().append("税率:").append(byteArrayA[index]).append("%").toString()) + FiefScreen.padX, y + 18, 0, 15204202);
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1984, "di_标题封地", null)).append(cityOccupied[index]).append("/").append(cityCapacity[index]).toString(), textX, y + 36, 0, 13421772);
						} else {
							int spareRow = 0;
							UiDraw.drawText(ItemStore.getName(cityIds[index]), textX, y, 0, 16383799);
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(190, "di_规模", null)).append(ItemStore.typeName(ItemStore.getType(cityIds[index]))).toString(), textX, y + 18, 0, 6280918);
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(852, "di_坐标", null)).append("(").append(ItemStore.getX(cityIds[index])).append(",").append(ItemStore.getY(cityIds[index])).append(")").toString(), textX, y + 36, 0, 13421772);
						}
					} else if (counterD == 3) {
						int y = listY + itemPos - 5;
						int x = listX;
						int index = row;
						int selected = row == selectedRow && cursorState == 0 ? 1 : 0;
						short icon;
						GameScreen2.drawImage(icon = TipPanel.pickFrame(cityLevels[index], 0), x + 5, y + 5, 0);
						int iconW = GameScreen2.getTileX(icon, 0);
						UiDraw.drawText(commanderNames[index], x + 5 + FiefScreen.padX + iconW, y, 0, selected != 0 ? 8321219 : GameScreen.palette[2]);
						UiDraw.drawText(new StringBuffer().append("(").append(LocaleStrings.localize(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(itemTypes[index]).append("").toString()}})).append(")").toString(), x + 5 + 2 * FiefScreen.padX + iconW + UiDraw.stringWidth(commanderNames[index]), y, 0, selected != 0 ? 16383799 : GameScreen.palette[2]);
						UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(31, "di_带兵", null)).append(DataTable.getName(itemGrades[index])).append(cachedLevels[index]).toString(), x + 5 + FiefScreen.padX + iconW, y + 20, 0, selected != 0 ? 6280918 : GameScreen.palette[2]);
						UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1969, "di_标题君主", null)).append(cityTitles[index]).toString(), x + 5 + FiefScreen.padX + iconW, y + 40, 0, selected != 0 ? 16383799 : GameScreen.palette[2]);
					}
				}
			}
			UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
		} else {
			// empty list
			TipPanel.drawWindow(5, listX - 5, TipPanel.contentY + 5, listW + 10, ListManager.getList("itemlist")[3]);
			// The same frame serves both a loading list and an empty one. The message tells the
			// two apart by dirty2.
			TipPanel.drawOutlinedText(dirty2 ? LocaleStrings.localize(53, "di_联网数据请求", null) : LocaleStrings.localize(5, "di_列表为空", null), listX, TipPanel.contentY + 10, 13421772, 0, 0);
		}
	}

	/**
	 * Lays out the illustration panel. The close button sits at the bottom right, and the text
	 * area fills the rest of the content height. The text is scrolled through the "illu" cache
	 * entry, which is replaced on each call so the old entry's size is not reused.
	 */
	static void setTitle(int flag, String label, short icon) {
		arrayF = new int[]{TipPanel.panelX + TipPanel.panelWidth - (40 + 2 * FiefScreen.padX), TipPanel.panelY + TipPanel.panelHeight - FiefScreen.padY - 5 - TipPanel.getFrameHeight(8), 40 + FiefScreen.padX, TipPanel.getFrameHeight(8)};
		FiefScreen.panelWidth = TipPanel.panelWidth - 10;
		FiefScreen.panelHeight = TipPanel.footerY - 10 - 2 * FiefScreen.padY - TipPanel.getFrameHeight(8);
		ImageCache.removeEntry("illu");
		ImageCache.addEntry("illu", new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10), (short) (FiefScreen.panelWidth - 10), (short) FiefScreen.panelHeight});
		// A null label is treated as empty so that measuring and later drawing do not fail.
		if (label == null) label = "";
		int textHeight = TipPanel.measureText(label, FiefScreen.panelWidth - 10);
		// The scroll content height is the measured height of the wrapped text, so longer labels
		// scroll.
		ImageCache.setSize("illu", FiefScreen.panelWidth - 10, textHeight);
		FiefScreen.tabIndex = flag;
		FiefScreen.labelText = label;
		FiefScreen.iconId = icon;
	}

	/**
	 * Returns 0 once the panel is dismissed, by a finished button action or the confirm key, and
	 * -1 while it stays open. On close the label is cleared.
	 */
	static int handleClose() {
		int actionState;
		// Input is read only while no button action is in progress. A tap on the close button just
		// starts that action, and the close happens on a later call when the state reaches 2.
		if ((actionState = TipPanel.getActionState()) == 0) {
			if (WindowRegistry.fillRect(1, FiefScreen.arrayF[0], FiefScreen.arrayF[1], FiefScreen.arrayF[2], FiefScreen.arrayF[3])) {
				WindowRegistry.clearInput();
				TipPanel.markActionTime();
			}

			ImageCache.handleDrag("illu", 3);
			if (WindowRegistry.isKeyPressed(262144)) {
				TipPanel.markActionTime();
				WindowRegistry.clearInput();
			} else if (WindowRegistry.isKeyPressed(65536)) {
				actionState = 2;
			}
		}

		if (actionState == 2) {
			FiefScreen.labelText = "";
			return 0;
		}

		return -1;
	}

}
