package unnamed;

public final class FiefScreen
{
  public  static int state;
  private static int screenWidth = ThreadUtil.getScreenWidth();
  private static int screenHeight = ThreadUtil.getScreenHeight();
  private static int fontHeight = UiDraw.getFontHeight();
  /**
   * Padding scales from 5 pixels on a 240x320 screen; for example a 480-wide screen gives padX 10.
   */
  private static int padX = 5 * FiefScreen.screenWidth / 240;
  private static int padY = 5 * FiefScreen.screenHeight / 320;
  static int panelWidth = 0;
  static int panelHeight = 0;
  static int listHeight = 0;
  private static int lineHeight = 0;
  private static int buttonHeight = TipPanel.getFrameHeight(8);
  /**
   * Button width is 40 plus the horizontal padding on both sides, the same width button1Rect uses.
   */
  private static int buttonWidth = 40 + 2 * FiefScreen.padX;
  static long playerId = -1L;
  static int cityId;
  static short[] panelRect;
  static short[] bufferB;
  static short[] panelBounds;
  static int pageIndex;
  private static int[] wallCache;
  private static int[] flagCache;
  private static int[] tileCache;
  private static int lastSelection;
  static final int titleHeight = GameScreen2.getTileY(1876, 0);
  static int selectedIndex2 = 0;
  static int scrollOffset;
  static short[] levelSteps = { 1, 2, 3, 4, 5, 6, 8 };
  private static int panelFrame;
  private static byte cancelStep = 0;
  private static int idleChoice;
  private static int hoverA;
  private static int hoverB;
  private static byte garrisonFocus;
  private static int[] button1Rect;
  private static int[] button2Rect;
  static short defaultSlot;
  private static int resultCode;
  static boolean dirty2 = false;
  static int pendingAction = 0;
  public  static long cachedFief;
  public  static int buildMode;
  public  static int countF;
  public  static int buildCount;
  public  static long[] cityIds;
  public  static int[] cityLevels;
  public  static String[] cityTitles;
  public  static byte[] itemTypes;
  public  static byte[] itemGrades;
  public  static int[] cachedLevels;
  public  static long[] itemTimes;
  public  static String[] commanderNames;

  private static void showRemoveDialog() {
		GameScreen.showMessageId((short)2750);
		TipPanel.drawWindow(5, TipPanel.panelX + padX, TipPanel.contentY + padY, panelWidth, panelHeight);
		MenuManager.drawMenu("removetype", true);
		UiDraw.setColor(16383799);
		UiDraw.drawText(LocaleStrings.localize(821, "di_\u62c6\u9664\u7c7b\u578b", null), (screenWidth - UiDraw.stringWidth(LocaleStrings.localize(821, "di_\u62c6\u9664\u7c7b\u578b", null))) / 2, TipPanel.contentY + padY + panelHeight / 2, 0);
	}

	private static void openRemoveConfirm(int frame) {
		panelFrame = frame;
		panelWidth = TipPanel.panelWidth - 10;
		panelHeight = TipPanel.footerY - buttonHeight - 15;
		String menuName = "removesure";
		MenuManager.removeMenu("removesure", true);
		CommandQueue.addPositionedCommand("removesure_sure", 8, 2570, 2570, "", buttonWidth);
		CommandQueue.addPositionedCommand("removesure_return", 8, 2547, 2547, "", buttonWidth);
		// Buttons are placed only into an empty menu, so reopening doesn't add the same pair
		// twice.
		if(MenuManager.addGroup(menuName) == 0) {
			int buttonY = TipPanel.footerY + TipPanel.contentY - 5 - buttonHeight;
			MenuManager.addItemAt(menuName, "removesure_sure", TipPanel.panelX + 5, buttonY);
			MenuManager.addItemAt(menuName, "removesure_return", TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
		}

	}

	private static int handleRemoveResult() {
		if(WindowRegistry.isKeyPressed(131072)) {
			TipPanel.markActionTime();
			MenuManager.setSelected("removesure", 0);
			WindowRegistry.clearInput();
		} else if(WindowRegistry.isKeyPressed(262144)) {
			TipPanel.markActionTime();
			// Focus is moved back by one without a lower bound check here.
			MenuManager.setSelected("removesure", MenuManager.getSelected("removesure") - 1);
			WindowRegistry.clearInput();
		}

		String pressed = MenuManager.pollSelection("removesure", 3);
		// Only a menu result ending in "2" is taken as a confirmed press; any other result leaves
		// this returning -1.
		if(pressed.endsWith("2")) {
			byte choice = MenuManager.getSelected("removesure");
			if(choice == 0) {
				// Frame 0 sends the removal at once. Frame 1 first needs the item list, then a
				// stock count above zero before sending; with none in stock it moves to frame 2,
				// whose help text replaces frame 1's.
				if(panelFrame == 0) {
					MenuManager.removeMenu("removesure", true);
					FiefScreen.sendFiefMove(1, playerId, Fiefs.buildingKind(cityId, selectedIndex2), Fiefs.buildingLevel(cityId, selectedIndex2));
					TipPanel.showInfoDialog(LocaleStrings.localize(822, "di_\u8054\u7f51\u5c1d\u8bd5\u62c6\u9664", null));
					// Return codes: 2 waits on the network, 1 waits on loading items, 0 is cancel,
					// -1 is no decision yet.
					return 2;
				}

				if(panelFrame == 1) {
					short[] items;
					// While the item list isn't loaded it is requested and 1 is returned, so the
					// user confirms again once it arrives.
					if((items = ItemTable.find(1)) == null) {
						FiefScreen.loadItems(1, 0x120D);
						return 1;
					}

					int count;
					if((count = Stock.count((long)items[0])) > 0) {
						MenuManager.removeMenu("removesure", true);
						FiefScreen.setBuildSelection(playerId, Fiefs.buildingId(cityId, selectedIndex2));
						TipPanel.showInfoDialog(LocaleStrings.localize(823, "di_\u8054\u7f51\u62c6\u9664\u5168\u90e8", null));
						return 2;
					}

					panelFrame = 2;
				} else if(panelFrame == 2) {
					MenuManager.removeMenu("removesure", true);
					FiefScreen.loadItems(1, 0x120D);
					return 1;
				}
			} else if(choice == 1) {
				MenuManager.removeMenu("removesure", true);
				return 0;
			}
		}

		return -1;
	}

	private static void showRemoveHelp() {
		if(panelFrame == 0) {
			GameScreen.showMessageId((short)2750);
		} else {
			GameScreen.showMessageId((short)2764);
		}

		String[] texts = new String[] {LocaleStrings.localize(824, "di_\u8bf4\u660e\u62c6\u9664", null), LocaleStrings.localize(2072, "di_\u786e\u8ba4\u5f7b\u5e95", null), LocaleStrings.localize(2259, "di_\u63d0\u793a\u7f3a\u5c11\u706b\u836f\u6876", null)};
		TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
		UiDraw.setColor(5242587);
		// panelFrame indexes texts, so only frames 0, 1 and 2 are valid.
		UiDraw.getWrappedTextBottom(texts[panelFrame], TipPanel.panelX + 10, TipPanel.contentY + 10, TipPanel.panelX + 10, TipPanel.contentY + 10, panelWidth - 15, panelHeight);
		MenuManager.drawMenu("removesure", true);
	}

	private static void openCancelBuild(int step) {
		cancelStep = (byte)step;
		panelWidth = TipPanel.panelWidth - 10;
		panelHeight = TipPanel.footerY - 15 - buttonHeight;
		String menuName = "cancelbuild";
		MenuManager.removeMenu("cancelbuild", true);
		CommandQueue.addPositionedCommand("cancelbuild_sure", 8, 2570, 2570, "", buttonWidth);
		CommandQueue.addPositionedCommand("cancelbuild_return", 8, 2547, 2547, "", buttonWidth);
		if(MenuManager.addGroup(menuName) == 0) {
			int buttonY = TipPanel.contentY + TipPanel.footerY - 5 - buttonHeight;
			MenuManager.addItemAt(menuName, "cancelbuild_sure", TipPanel.panelX + 5, buttonY);
			MenuManager.addItemAt(menuName, "cancelbuild_return", TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
		}

	}

  private static void updateIdleSoldiers()
  {
    // Rebuilds only when the row count differs from the soldier type count, so a changed type with
    // an unchanged count keeps the old rows.
    if (ListManager.getItemCount("idlesoldier") == Fiefs.soldierTypes(cityId).length) return;
    int savedFocus = ListManager.getSelected("idlesoldier");
    // Index 4 of the list state is read as the scroll offset, both here and when drawing.
    short scrollY = ListManager.getList("idlesoldier")[4];
    ListManager.removeList("idlesoldier");
    // Rows are added only when create returns 0; the list is 15 pixels narrower and 5 shorter than
    // panelBounds.
    if (ListManager.addList("idlesoldier", new short[] { panelBounds[0], panelBounds[1], (short)(panelBounds[2] - 15), (short)(panelBounds[3] - 5) }) == 0) {
        for (int i = 0; i < Fiefs.soldierTypes(cityId).length; i++) {
            ListManager.setItemSize("idlesoldier", 60);
        }
    }
    // A saved selection past the new end is clamped to the last row; a negative one is passed
    // through as is.
    if (savedFocus >= 0 && savedFocus >= ListManager.getItemCount("idlesoldier")) {
        ListManager.selectItem("idlesoldier", ListManager.getItemCount("idlesoldier") - 1);
    } else {
        ListManager.selectItem("idlesoldier", savedFocus);
    }

    // keep the scroll position across the rebuild
    ListManager.getList("idlesoldier")[4] = scrollY;
  }

  private static void openSoldierDetail()
  {
    // state is set both before and after the clear calls, so it stays 5 even if clearing changes
    // it.
    state = 5;
    CommandQueue.clearAll();
    MenuManager.clearAll();
    state = 5;
    hoverA = 6;
    // idleChoice must be a valid index into this city's soldier types.
    final byte soldierKindId = Fiefs.soldierTypes(cityId)[idleChoice];
    showKingIntro(soldierKindId, 1);
    GameScreen.skipFrame = true;
  }

  private static void drawSoldierList()
  {
    int xOffset = panelBounds[0] + 5;
    short yOffset = panelBounds[1];
    int numRows;
    // An empty list shows a notice inside the panel and draws no scrollbar.
    if ((numRows = ListManager.getItemCount("idlesoldier")) <= 0) {
        TipPanel.drawWindow(5, xOffset, yOffset, panelBounds[2] - 10, panelBounds[3]);
        TipPanel.drawOutlinedText(LocaleStrings.localize(2087, "di_\u5c01\u5730\u6ca1\u5175", null), xOffset + 5, yOffset + 10, 8321219, 0, 0);
        return;
    }
    ListManager.drawList("idlesoldier", panelBounds[0] + panelBounds[2] - 5, panelBounds[1] + 5, ListManager.getList("idlesoldier")[3]);
    // Row height is the list content height split evenly across rows, less a 3-pixel gap.
    int rowH = ListManager.getList("idlesoldier")[5] / numRows - 3;
    short rowW = ListManager.getList("idlesoldier")[2];
    short scrollY = ListManager.getList("idlesoldier")[4];
    int[] saveRect = UiDraw.getClip();
    UiDraw.setClip(xOffset - 5, yOffset - 3, panelBounds[2], panelBounds[3] - 5);
    int baseY = yOffset - scrollY;

    for (int index = 0; index < numRows; index++) {
        int entryY = ListManager.getItemOffset("idlesoldier", index);
        // Rows lying wholly outside the clipped area are skipped rather than drawn.
        if (entryY - scrollY >= panelBounds[3] - 5 || entryY - scrollY + rowH <= 0) {
          continue;
        }
        TipPanel.drawWindow(5, xOffset, baseY + entryY, rowW, rowH);
        // The frame shows only while the soldier page is active.
        if ((index == idleChoice) && (pageIndex == 1)){
          TipPanel.drawWindow(3, xOffset - 2, baseY - 3 + entryY, rowW + 4, rowH + 6);
        }
        byte soldierKindId = Fiefs.soldierTypes(cityId)[index];
        short iconIndex = TipPanel.pickFrame(DataTable.iconId(soldierKindId), 0);
        int iconHeight = GameScreen2.getTileY(iconIndex, 0);
        int iconWidth = GameScreen2.getTileX(iconIndex, 0);
        GameScreen2.drawImage(iconIndex, xOffset + 5, baseY + (rowH - iconHeight) / 2 + entryY, 0);
        String name = DataTable.getName(soldierKindId) + "(" + LocaleStrings.localize(349, "di_\u6570\u91cf", null) + Fiefs.soldierCount(cityId, soldierKindId) + ")";
        UiDraw.drawText(name, xOffset + iconWidth + 10, baseY + entryY, 0, 13421772);
        int attack = DataTable.attack(soldierKindId);
        int defense = DataTable.defense(soldierKindId);
        int hp = DataTable.health(soldierKindId);
        int moveSpeed = DataTable.moveSpeed(soldierKindId);
        int attackRange = DataTable.attackRange(soldierKindId);
        int attackSpeed = DataTable.attackSpeed(soldierKindId);
        int valueBaseX = xOffset + 10 + iconWidth;
        int row1Y = baseY + 20 + entryY;
        int labelW = GameScreen2.getTileX(2007, 0);
        int labelH = GameScreen2.getTileY(2007, 0);
        // Each number column is kept as wide as the text "100", so values of three digits or fewer
        // keep the icons aligned.
        int numW = UiDraw.stringWidth("100");
        // Centres the stat icons on the text line; a negative value lifts an icon taller than the
        // font.
        int labelYOff = (fontHeight - labelH) / 2;
        GameScreen2.drawImage(2009, valueBaseX, row1Y + labelYOff, 0);
        UiDraw.drawText(attack + "", valueBaseX + labelW, row1Y, 0, 3328089);
        GameScreen2.drawImage(2016, valueBaseX + labelW + numW, row1Y + labelYOff, 0);
        UiDraw.drawText(defense + "", valueBaseX + labelW * 2 + numW, row1Y, 0, 3328089);
        GameScreen2.drawImage(2007, valueBaseX + 2 * (labelW + numW), row1Y + labelYOff, 0);
        UiDraw.drawText(hp + "", valueBaseX + labelW * 3 + numW * 2, row1Y, 0, 3328089);
        int row2Y = row1Y + 16;
        GameScreen2.drawImage(2011, valueBaseX, row2Y + labelYOff, 0);
        UiDraw.drawText(moveSpeed + "", valueBaseX + labelW, row2Y, 0, 3328089);
        GameScreen2.drawImage(2015, valueBaseX + labelW + numW, row2Y + labelYOff, 0);
        UiDraw.drawText(attackRange + "", valueBaseX + labelW * 2 + numW, row2Y, 0, 3328089);
        GameScreen2.drawImage(2008, valueBaseX + 2 * (labelW + numW), row2Y + labelYOff, 0);
        UiDraw.drawText(attackSpeed + "", valueBaseX + labelW * 3 + numW * 2, row2Y, 0, 3328089);
    }

    // Restores the caller's clip; an early return between the setClip above and here would leave
    // it narrowed.
    UiDraw.setClip(saveRect[0], saveRect[1], saveRect[2], saveRect[3]);
  }

  static void initGarrisonLayout(int mode)
  {
      Panels.mode = (byte)mode;
      short[] size = GameScreen.computeViewport();
      short width = size[0];
      short height = size[1];

      panelRect = new short[] { (short)((screenWidth - width) / 2), (short)((screenHeight - height) / 2), (short)width, (short)height };
      bufferB = new short[] { (short)(panelRect[0] + 10), (short)(panelRect[1] + 35), (short)(panelRect[2] - 20), (short)(panelRect[3] - 70) };

      panelBounds = new short[] {
              (short)(bufferB[0] + 5), (short)(bufferB[1] + titleHeight + 5), (short)(bufferB[2] - 10),
              (short)(bufferB[3] - titleHeight - 10) };

      panelWidth = panelBounds[2] - 10;
      // panelHeight and lineHeight both hold two text lines plus 3 pixels each.
      lineHeight = panelHeight = 2 * (UiDraw.getFontHeight() + 3);
      int rowHeight = TipPanel.getFrameHeight(8);

      // The list takes the space left under two button rows, the text box and 15 pixels of
      // margins.
      listHeight = panelBounds[3] - rowHeight * 2 - panelHeight - 15;
      ListManager.removeList("garrison");
      // The list top must match the clip top in drawGarrisonPanel.
      short[] listRect = new short[] { (short)(panelBounds[0] + 5), (short)(panelBounds[1] + 2 * buttonHeight + lineHeight + 5 + 5 + 2), (short)(panelWidth - 15), (short)listHeight };

      defaultSlot = 60;
      // Rows are added only if create returns 0, the city list is loaded and the rank is not 5;
      // otherwise the list stays empty.
      if ((ListManager.addList("garrison", listRect) == 0) && (cityIds != null) && (Player.rank() != 5)) {
        for (int i = 0; i < cityIds.length; i++) {
          ListManager.setItemSize("garrison", defaultSlot);
        }
      }
      int buttonRowHeight = TipPanel.getFrameHeight(8);

      button1Rect = new int[] { panelBounds[0] + panelBounds[2] - (40 + 2 * padX) - 5,
              panelBounds[1] + 5, 40 + 2 * padX, buttonRowHeight };

      button2Rect = new int[] { panelBounds[0] + panelBounds[2] - (50 + 2 * padX) - 5,
              panelBounds[1] + lineHeight + rowHeight + 10, 50 + 2 * padX, buttonRowHeight };

      // Each layout starts with focus on the first button.
      garrisonFocus = 0;
    }

  static int handleGarrisonInput()
  {
      int open = 0;
      if (WindowRegistry.fillRect(1, button1Rect[0], button1Rect[1], button1Rect[2], button1Rect[3])) {
          garrisonFocus = 0;
          TipPanel.markActionTime();
          WindowRegistry.clearInput();

          // A tap on either button only moves focus and returns 1 without acting.
          return 1;
      }

      if (WindowRegistry.fillRect(1, button2Rect[0], button2Rect[1], button2Rect[2], button2Rect[3])) {
          garrisonFocus = 1;
          TipPanel.markActionTime();
          WindowRegistry.clearInput();

          return 1;
      }
      // While the list holds focus, the arrow and select keys are left to the list's own polling
      // below.
      if (garrisonFocus != 2) {
	      if (WindowRegistry.isKeyPressed(2)) {
	          WindowRegistry.clearInput();
	          garrisonFocus = ( byte)(garrisonFocus + 1);
	          // Focus 2 is the list; when the list has no rows the step is undone and 3 is
	          // returned, so focus never rests on an empty list.
	          if ((garrisonFocus == 2) && (ListManager.getItemCount("garrison") == 0)) {
	              garrisonFocus = ( byte)(garrisonFocus - 1);

	              return 3;
	          }
	      } else if (WindowRegistry.isKeyPressed(1)) {
	          WindowRegistry.clearInput();
	          if (garrisonFocus > 0){
	        	  garrisonFocus = ( byte)(garrisonFocus - 1);
	          } else if (garrisonFocus == 0) {
	              // Moving up from the first button returns 2 and leaves focus at 0.
	              return 2;
	          }
	      } else if (WindowRegistry.isKeyPressed(65536)) {
	          WindowRegistry.clearInput();
	          open = 1;
	      }
      }

      if (ListManager.getItemCount("garrison") > 0) {
          hoverB = ListManager.handleInput("garrison", 3);
          if (hoverB == -1) {
              garrisonFocus = 1;
          } else {
              // A result equal to the row count is past the last row and is reported like moving
              // down off an empty list.
              if (hoverB == ListManager.getItemCount("garrison")){
                  return 3;
              }
              // offsets encode how a row was picked
              if (hoverB >= 10000) {
                  hoverB -= 10000;
                  garrisonFocus = 2;
                  handleGarrisonSelect();
              } else if (hoverB <= -100) {
                  hoverB = -hoverB - 100;
                  garrisonFocus = 2;
                  return 1;
              }
          }
      }

      if (open != 0) {
          GameScreen.skipFrame = true;
          handleGarrisonSelect();
      }
      return 0;
  }

  static void handleGarrisonSelect() {
	  if(Player.rank() == 5){
		  TipPanel.showSureDialog(LocaleStrings.localize(827, "di_\u63d0\u793a\u6e38\u6c11\u64cd\u4f5c", null));
		  return;
	  }

	  if(garrisonFocus == 0) {
		  if(Panels.mode == 0) {
			  state = 6;
			  Panels.prepare(playerId);
			  Panels.open(null, 6, playerId, Fiefs.description(Fiefs.indexOf(playerId)));
		  } else {
			  CityView.nextState = CityView.currentState;
			  if(!Panels.isLoaded(Panels.current)) {
				Panels.load();
			  }

			  Panels.open(null, 5, CityView.cityId, Cities.detail(CityView.cityId));
		  }

		  resultCode = 0;
		  return;
	  }else if(garrisonFocus == 1) {
      // office level the city's owner requires
      int requiredLevel = Cities.officeLevel(CityView.cityId);
      // Office levels fold in pairs: 2 and 3 become 2, 4 and 5 become 3, 6 and 7 become 4, 8
      // becomes 5; any other value passes through unchanged.
      requiredLevel = requiredLevel == 2 || requiredLevel == 3?2:(requiredLevel == 4 || requiredLevel == 5?3:(requiredLevel == 6 || requiredLevel == 7?4:(requiredLevel == 8?5:requiredLevel)));
      // Indexed by Player.rank(), so a lower rank number gives a higher level: rank 0 maps to 5,
      // rank 5 maps to 0. A rank outside 0..5 would throw here.
      int[] rankLevels = new int[] {5, 4, 3, 2, 1, 0};
		  // The city's owner always passes both checks; anyone else must have a rank other than 5
		  // and a mapped level at least the required one.
		  if(Cities.ownerName(CityView.cityId).equals(Player.name()) || Player.rank() != 5) {
				if(Cities.ownerName(CityView.cityId).equals(Player.name()) || rankLevels[Player.rank()] >= requiredLevel) {
					if(cityIds != null) {
						if(Panels.mode == 0) {
							state = 6;
						} else {
							CityView.nextState = CityView.currentState;
						}

						// resultCode 4 follows a garrison entry and 10 a list row; 0 is set after
						// opening the info panel.
						resultCode = 4;
						FiefScreen.setBuildSelection(3, 0);
					}
				} else {
					TipPanel.showSureDialog(LocaleStrings.localize(828, "di_\u63d0\u793a\u5b98\u804c\u592a\u4f4e", null));
					return;
				}

				return;
			}

			return;
		}

	  else if(garrisonFocus == 2) {
      // Same fold and rank table as the focus 1 branch; the two branches and the drawing check
      // must stay in step, or a row could be drawn as usable yet refused, or the reverse.
      int requiredLevel = Cities.officeLevel(CityView.cityId);
      requiredLevel = requiredLevel == 2 || requiredLevel == 3?2:(requiredLevel == 4 || requiredLevel == 5?3:(requiredLevel == 6 || requiredLevel == 7?4:(requiredLevel == 8?5:requiredLevel)));
      int[] rankLevels = new int[] {5, 4, 3, 2, 1, 0};
		  if(Cities.ownerName(CityView.cityId).equals(Player.name()) || Player.rank() != 5) {
				if(Cities.ownerName(CityView.cityId).equals(Player.name()) || rankLevels[Player.rank()] >= requiredLevel) {
					if(Panels.mode == 0) {
						state = 6;
					} else {
						CityView.nextState = CityView.currentState;
					}

					resultCode = 10;
					// hoverB indexes cityIds and itemTimes directly, so both arrays must hold at
					// least as many entries as the garrison list has rows.
					FiefScreen.openTargetMenu(cityIds[hoverB], itemTimes[hoverB], 0);
				}
			}
	  }
  }

  static void drawGarrisonPanel()
  {
    int top = panelBounds[1] + 5;
    int left = panelBounds[0] + 5;
    boolean active = false;
    if(Panels.mode == 0) {
        active = pageIndex == 1;
    } else {
        active = CityView.focus == 1;
    }

    int pad = TipPanel.getFrameHeight(8);

    // This local hides the static titleHeight; the second heading below is also placed with it.
    int titleHeight = GameScreen2.getTileY(2481, 0);
    GameScreen2.drawImage(2481, left, top + pad - titleHeight, 0);
    top += pad;
    TipPanel.drawWindow(5, left, top, panelWidth, panelHeight);
    if (Player.rank() == 5)
      UiDraw.drawText(LocaleStrings.localize(829, "di_\u63d0\u793a\u6e38\u6c11\u67e5\u770b", null), left + 5, top + 3, 0, 6280918);
    else {
      UiDraw.drawText(LocaleStrings.localize(2195, "di_\u9a7b\u9632\u90e8\u961f", null) + "\uFF1A" + buildMode + "/" + countF, left + 5, top + 3, 0, 6280918);
      UiDraw.drawText(LocaleStrings.localize(830, "di_\u58eb\u5175\u4eba\u6570", null) + buildCount, left + 5, top + UiDraw.getFontHeight() + 6, 0, 6280918);
    }

    top += lineHeight + 5;
    // the second heading is placed with the first heading's icon height
    GameScreen2.drawImage(2482, left, top + pad - titleHeight, 0);
    top += pad;
    top += 2;
    int requiredLevel = Cities.officeLevel(CityView.cityId);
    requiredLevel = requiredLevel == 2 || requiredLevel == 3?2:(requiredLevel == 4 || requiredLevel == 5?3:(requiredLevel == 6 || requiredLevel == 7?4:(requiredLevel == 8?5:requiredLevel)));
    int[] rankLevels = new int[] {5, 4, 3, 2, 1, 0};
    // The same rules as handleGarrisonSelect decide whether the list or a notice is drawn.
    if(!Cities.ownerName(CityView.cityId).equals(Player.name()) && Player.rank() == 5) {
      TipPanel.drawWindow(5, left, top, panelWidth, listHeight);
      UiDraw.drawText(LocaleStrings.localize(829, "di_\u63d0\u793a\u6e38\u6c11\u67e5\u770b", null), left + 5, top + 3, 0, 6280918);
    } else if(!Cities.ownerName(CityView.cityId).equals(Player.name()) && rankLevels[Player.rank()] < requiredLevel) {
       TipPanel.drawWindow(5, left, top, panelWidth, listHeight);
       UiDraw.drawText(LocaleStrings.localize(828, "di_\u63d0\u793a\u5b98\u804c\u592a\u4f4e", null), left + 5, top + 3, 0, 6280918);
    } else {
      int[] savedClip = UiDraw.getClip();
      // The clip top repeats the list top from initGarrisonLayout less 3 pixels, leaving room for
      // the 3-pixel selection frame drawn around a row.
      UiDraw.setClip(panelBounds[0], panelBounds[1] + 2 * buttonHeight + lineHeight + 5 + 5 + 2 - 3, panelBounds[2], listHeight + 3);
      ListManager.drawList("garrison", left + panelWidth - 2, top, listHeight);
      int rowWidth = panelWidth - 5;
      short rowHeight = defaultSlot;

      if (cityIds == null) {
        TipPanel.drawWindow(5, left, top, panelWidth, listHeight);
        UiDraw.drawText(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null), left + 5, top + 5, 0, 8321219);
      } else if (cityIds.length == 0) {
        TipPanel.drawWindow(5, left, top, panelWidth, listHeight);
        UiDraw.drawText(LocaleStrings.localize(831, "di_\u65e0\u9a7b\u9632\u5c06", null), left + 5, top + 5, 0, 8321219);
      } else {
	      // Only as many rows as both cityLevels and the list hold are drawn, so a list rebuilt
	      // from a different count cannot index past cityLevels.
	      for (int row = 0; row < (cityLevels.length >= ListManager.getItemCount("garrison") ? ListManager.getItemCount("garrison") : cityLevels.length); row++) {
	        int rowY = ListManager.getItemOffset("garrison", row);
	        short scrollH = ListManager.getList("garrison")[4];
	        // Rows wholly above the scroll window or starting below listHeight + 3 are skipped.
	        if (rowY - ListManager.getList("garrison")[4] < listHeight + 3 && rowY - ListManager.getList("garrison")[4] + rowHeight > 0) {
	          TipPanel.drawWindow(5, left, top + rowY - scrollH, rowWidth, rowHeight);

	          boolean selected = (row == hoverB) && (garrisonFocus == 2) && active;
	          short icon = TipPanel.pickFrame(cityLevels[row], 0);

	          int iconWidth = GameScreen2.getTileX(icon, 0);
	          GameScreen2.drawImage(icon, left + 5, top + rowY + 5 - scrollH, 0);
	          UiDraw.drawText(cityTitles[row], left + 5 + padX + iconWidth, top + rowY - scrollH, 0, selected?8321219:GameScreen.palette[2]);
	          UiDraw.drawText("(" + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { { "\u7b49\u7ea7", new StringBuffer().append(itemTypes[row]).append("").toString() } }) + ")", left + 5 + 2 * padX + iconWidth + UiDraw.stringWidth(cityTitles[row]), top + rowY - scrollH, 0, selected? 16383799: GameScreen.palette[2]);
	          UiDraw.drawText(LocaleStrings.localize(31, "di_\u5e26\u5175", null) + DataTable.getName(itemGrades[row]) + cachedLevels[row], left + 5 + padX + iconWidth, top + rowY + 20 - scrollH, 0, selected? 6280918: GameScreen.palette[2]);
	          UiDraw.drawText(LocaleStrings.localize(1969, "di_\u6807\u9898\u541b\u4e3b", null) + "\uFF1A" + commanderNames[row], left + 5 + padX + iconWidth, top + rowY + 40 - scrollH, 0, selected? 16383799: GameScreen.palette[2]);
	          if (selected) {
	        	  TipPanel.drawWindow(3, left - 2, top + rowY - 3 - scrollH, rowWidth + 4, rowHeight + 6);
	          }
	        }
	      }
	    }

        UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      }
      TipPanel.drawIconPanel(button1Rect[0], button1Rect[1], 8, button1Rect[2], 2544, (garrisonFocus == 0) && active);

      TipPanel.drawIconPanel(button2Rect[0], button2Rect[1], 8, button2Rect[2], 2581, (garrisonFocus == 1) && active);
    }

}
