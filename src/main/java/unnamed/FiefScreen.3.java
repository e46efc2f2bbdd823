package unnamed;

public final class FiefScreen
{
	public static int state;
	private static int screenWidth = ThreadUtil.getScreenWidth();
	private static int screenHeight = ThreadUtil.getScreenHeight();
	private static int lineHeight = UiDraw.getFontHeight();
	/**
	 * The horizontal padding scales with the screen width, using a 240-pixel-wide screen as the
	 * base. For example, a 480-pixel width gives padX = 10.
	 */
	private static int padX = 5 * FiefScreen.screenWidth / 240;
	static int panelWidth = 0;
	static int panelHeight = 0;
	static int listHeight = 0;
	private static int buttonHeight = TipPanel.getFrameHeight(8);
	private static int btnWSmall = 40 + 2 * FiefScreen.padX;
	private static int btnWLarge = 60 + 2 * FiefScreen.padX;

	static long playerId = -1L;
	static int cityId;
	private static long lastTick;

	/**
	 * There is one icon pair per main tab, and the order matches the tab indexes 0 to 6.
	 */
	private static short[][] buttonPairs = {{2253, 2245}, {2254, 2246}, {2255, 2247}, {2256, 2248}, {2258, 2250}, {2259, 2251},
			{2257, 2249}};

	static short[] panelRect;
	static short[] bufferB;
	static short[] panelBounds;
	private static short[] backRect;
	private static short[] actionRect;
	private static short[] bufferD;
	private static short[] confirmRect;

	static int pageIndex;
	private static int mainTab;
	private static int listIndex;

	private static int[] cellTypes;
	private static int[] cellFlags;
	private static int[] bonusCounts;
	private static int[] buttonIconIds;
	private static int[] counters;
	private static int[] colCounts;
	private static int[] generalFlags;

	private static int subState;
	private static int lastIndex = -1;
	private static String changeName = "";
	private static int inputCount = 0;
	private static short[][][] leftRects;
	private static short[][][] layoutGrid;
	private static short[][] iconIds;
	private static int fiefCount;
	private static int cityY;

	static final int titleHeight = GameScreen2.getTileY(1876, 0);
	static int scrollOffset;
	/**
	 * Level step values. The last step jumps from 6 to 8.
	 */
	static short[] levelSteps = {1, 2, 3, 4, 5, 6, 8};
	private static short[][] barSprites = {{2281, 2273}, {2282, 2274}, {2283, 2275}, {2284, 2276}, {2285, 2277}, {2286, 2278},
			{2287, 2279}};
	private static int subPhase;
	static short defaultSlot;
	private static int healPhase;
	private static String cachedReport;
	static int colIndex;
	static long[] fiefIds;
	static long[] cityIds2;
	static int selectedRow = 0;
	static boolean dirty2 = false;
	static int cursorState = 0;
	static int hoverA;

	public static long cachedFief;
	public static int countF;
	public static int buildCount;
	public static int anchorY;
	public static int anchorX;
	public static long[] cityIds;
	public static int[] cityLevels;
	public static byte[] itemTypes;

	public static void render()
	{
		GameScreen.releaseBackup();

		// States 0 and 9 draw their own full screens, so no overlay is drawn under them.
		if(state != 0 && state != 9) {
			GameScreen.dispatchMenuCommand();
		}

		// skipFrame asks for the background gradient to be repainted. Only the main state clears
		// the flag; the other states keep repainting it every frame.
		if(GameScreen.skipFrame)
		{
			if(state == 0)
			{
				GameScreen.skipFrame = false;
			}
			GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
		}
		if(state == 0)
		{
			drawFiefMain();
		}
		else if(state == 1)
		{
			draw2();
		}
		else if(state == 2)
		{
			if(subState == 0)
			{
				GameScreen.showMessageId((short)2868);
				TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
				if(fiefCount > 0)
				{
					int nameY = (screenHeight - 4 * UiDraw.getFontHeight()) / 2;
					UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(719, "di_\u539f\u540d\u5b57", null)).append(GameStateLoader.fiefName(cityId)).toString(), TipPanel.panelX + 5 + 2 * padX, nameY, 0, GameScreen.palette[2]);
					UiDraw.drawText(LocaleStrings.localize(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null), TipPanel.panelX + 5 + 2 * padX, nameY + UiDraw.getFontHeight(), 0, GameScreen.palette[2]);
					TipPanel.drawInputField(TipPanel.panelX + 5 + 2 * padX + UiDraw.stringWidth(LocaleStrings.localize(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null)), nameY + UiDraw.getFontHeight(), (panelWidth - UiDraw.stringWidth(LocaleStrings.localize(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null))) * 3 / 4, UiDraw.getFontHeight(), changeName, inputCount == 0);
				} else
				{
					UiDraw.setColor(GameScreen.palette[2]);
					UiDraw.getWrappedTextBottom(LocaleStrings.localize(720, "di_\u63d0\u793a\u7f3a\u5c11\u65cc\u65d7", null), TipPanel.panelX + 10, TipPanel.contentY + 10, TipPanel.panelX + 10, TipPanel.contentY + 10, panelWidth - 10, panelHeight);
				}
				TipPanel.drawIconPanel(leftRects[1][0][0], leftRects[1][0][1], 8, layoutGrid[1][0][0], iconIds[1][0], inputCount == 1);
				TipPanel.drawIconPanel(leftRects[2][0][0], leftRects[2][0][1], 8, layoutGrid[2][0][0], iconIds[2][0], inputCount == 2);
			}
			else if(subState == 2)
			{
				drawSoldierDetail();
			}
			else if(subState == 4)
			{
				drawFiefPanel();
			}
			else if(subState == 5)
			{
				draw2();
			}
			else if(subState == 6)
			{
				TipPanel.drawTipOverlay();
			}
			else if(subState == 7)
			{
				TipPanel.drawTipOverlay();
			}
			else if(subState == 8)
			{
				drawItemList2();
			}
		}
		else if(state == 3)
		{
			drawBuildPanel2();
		}
		else if(state == 4)
		{
			GeneralPanel.draw();
		}
		else if(state == 5)
		{
			if (subPhase == 6)
			{
				drawSelectionPanel();
			} else if (subPhase == 8)
			{
				updateWaitDialog();
			}
		} else if(state == 6)
		{
			draw();
		} else
		if(state == 7)
		{
			if (healPhase == 2)
			{
				updateWaitDialog();
			} else if (healPhase == 4)
			{
				drawFrame();
			} else
			if (healPhase == 6)
			{
				TipPanel.drawWindow(4, MenuManager.getBounds("woundpop")[0] - 10, MenuManager.getBounds("woundpop")[1] - 10, MenuManager.getBounds("woundpop")[2] + 20, MenuManager.getBounds("woundpop")[3] + 20);
				MenuManager.drawMenu("woundpop", true);
			} else
			if (healPhase == 8)
			{
				GameScreen.showMessageId((short)2599);
				TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
				int textX = TipPanel.panelX + 10;
				int textY = TipPanel.contentY + 10;
				UiDraw.setColor(13421772);
				TipPanel.drawShadowedText(cachedReport, textX, textY, textX, textY, panelWidth - 10, panelHeight - 10, 0xcccccc, 0);
				MenuManager.renderMenu("healSoldier", true, false);
			} else
			if (healPhase == 1)
			{
				TipPanel.drawTipOverlay();
			} else
			if (healPhase == 9)
			{
				TipPanel.drawTipOverlay();
			}
		} else
		if(state == 8)
		{
			GeneralPanel.drawDetail();
		} else
		if(state == 9)
		{
			ArmyPanel.draw();
		} else if(state == 10)
		{
			GameScreen.drawMessage();
		}
		// A visible popup is drawn last so it sits on top of every state. The army screen gets its
		// overlay first.
		if(TipPanel.tipVisible)
		{
			if(state == 9)
			{
				ArmyPanel.drawOverlay();
			}
			TipPanel.drawTipOverlay();
		}
	}

	public static void releaseResources()
	{
		CommandQueue.clearAll();
		MenuManager.clearAll();
		ListManager.clearAll();
	}

	/**
	 * Out-of-range tabs are ignored. Valid tabs are 0 to 6, one for each entry in buttonPairs.
	 */
	public static void selectTab(int newTab) {
		if (newTab < 0 || newTab >= 7) return;
		mainTab = newTab;
		// The strip is scrolled back to the start before the new tab is selected.
		TabStrip.setSelectedIndex("fTab", 0);
		TabStrip.setSelectedIndex("fTab", mainTab);
		if (mainTab == 0) {
			layoutInfoTab();
		} else if (mainTab == 1) {
			layoutBuildTab();
		} else if (mainTab == 2) {
			GeneralPanel.init((byte) 0);
		} else if (mainTab == 3) {
			ListManager.removeList("idlesoldier");
			short[] listBounds = {
					panelBounds[0], panelBounds[1], (short) (panelBounds[2] - 15),
					(short) (panelBounds[3] - 5)
			};
			int result = ListManager.addList("idlesoldier", listBounds);
			// Rows are added only when create returns 0, with one 60-pixel row per idle soldier of
			// the city.
			if (result == 0) {
				for (int i = 0; i < GameStateLoader.idleSoldiers(cityId).length; i++) {
					ListManager.setItemSize("idlesoldier", 60);
				}
			}
		} else if (mainTab == 4) {
			initWoundList();
		} else if (mainTab == 5) {
			initPrisonList();
		} else if (mainTab == 6) {
			// The garrison ids are dropped before the list is requested again, so stale entries
			// are not shown while the reply is pending.
			cityIds = null;
			initGarrisonLayout(0);
			requestGarrisonList(playerId, 1);
		}
	}

	/**
	 * Layout order matters: panelRect feeds bufferB, bufferB feeds panelBounds, and the tab strip
	 * and info tab are built from those.
	 */
	static void initLayout()
	{
		state = 0;
		short[] viewport;
		short viewWidth = (viewport = GameScreen.computeViewport())[0];
		short viewHeight = viewport[1];
		panelRect = new short[] {
				(short)((screenWidth - viewWidth) / 2), (short)((screenHeight - viewHeight) / 2), viewWidth, viewHeight
		};
		// The content area is inset 10 pixels on each side. It leaves 35 pixels on top for the
		// title and back button, and 35 below for the bottom buttons.
		bufferB = new short[] {
				(short)(panelRect[0] + 10), (short)(panelRect[1] + 35), (short)(panelRect[2] - 20), (short)(panelRect[3] - 70)
		};
		// The inner panel sits below the tab strip row (titleHeight) with a 5-pixel margin.
		panelBounds = new short[] {
				(short)(bufferB[0] + 5), (short)(bufferB[1] + titleHeight + 5), (short)(bufferB[2] - 10), (short)(bufferB[3] - titleHeight - 10)
		};
		int rowH = TipPanel.getFrameHeight(8);
		int btnW = 40 + 2 * padX;
		// The back button is right-aligned in the title strip and centred vertically in it.
		backRect = new short[] {
				(short)(bufferB[0] + bufferB[2] - btnW - 2), (short)(panelRect[1] + 6 + (bufferB[1] - panelRect[1] - 3 - rowH) / 2), (short)btnW, (short)rowH
		};
		actionRect = new short[] {
				(short)(bufferB[0] + 2), (short)(bufferB[1] + bufferB[3] + 3), (short)btnWLarge, (short)rowH
		};

		short[] tmpBounds = { (short)(bufferB[0]+2) , (short)(bufferB[1]+bufferB[3]+3), (short)btnW, (short)rowH };

		bufferD = new short[] {
				(short)(bufferB[0] + bufferB[2] - btnW - 2), (short)(bufferB[1] + bufferB[3] + 3), (short)btnW, (short)rowH
		};
		confirmRect = new short[] {
				(short)(bufferB[0] + bufferB[2] / 2 - btnW / 2 + 5), (short)(bufferB[1] + bufferB[3] + 3), (short)btnW, (short)rowH
		};

		String  tabTitle = "fTab";


		TabStrip.removeTab(tabTitle);
		TabStrip.addTab(tabTitle, bufferB);
		for(int idx = 0; idx < buttonPairs.length; idx++){
			TabStrip.addTabItem(tabTitle, buttonPairs[idx], null);
		}

		mainTab = TabStrip.getSelectedIndex(tabTitle);
		layoutInfoTab();

		// Focus starts on the first row of buttons.
		pageIndex = 1;
		GameScreen.layoutIcon();
	}

	static void drawFiefMain()
	{
		GameScreen.drawBackgroundImage();

		TipPanel.drawWindow(1, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);

		TipPanel.drawWindow(6, bufferB[0], panelRect[1] + 6, bufferB[2], bufferB[1] - panelRect[1] - 3 + TipPanel.getFrameHeight(4) - 2);

		TipPanel.drawWindow(6, bufferB[0], bufferB[1] + bufferB[3] - 3, bufferB[2], buttonHeight + 9);


		GameScreen.drawIcon();

		String tabTitle = "fTab";


		TabStrip.paintTab(tabTitle);
		if(mainTab == 0)
		{
			ListManager.drawList("infotab", panelBounds[0] + panelBounds[2] - 5, panelBounds[1], panelBounds[3] - 15 - TipPanel.getFrameHeight(8));
			short scrollTop = ListManager.getList("infotab")[4];
			int textX = panelBounds[0] + 5;
			int textY = panelBounds[1] - scrollTop;
			String labels[] ={(new StringBuffer()).append(LocaleStrings.localize(708, "di_\u63d0\u793a\u6240\u5728\u57ce\u6c60", null)).append(":").toString(),
					(new StringBuffer()).append(LocaleStrings.localize(709, "di_\u5efa\u7b51", null)).append(":").toString(),
					(new StringBuffer()).append(LocaleStrings.localize(710, "di_\u5c06\u9886", null)).append(":").toString(),
					(new StringBuffer()).append(LocaleStrings.localize(711, "di_\u95f2\u5175", null)).append(":").toString(),
					(new StringBuffer()).append(LocaleStrings.localize(195, "di_\u9a7b\u9632", null)).append(":").toString(), LocaleStrings.localize(1782, "di_\u6807\u9898\u4ea7\u94b1", null), LocaleStrings.localize(1783, "di_\u6807\u9898\u4ea7\u7cae", null), (new StringBuffer()).append(LocaleStrings.localize(712, "di_\u5efa\u7b51\u961f\u5217", null)).append(":").toString(), (new StringBuffer()).append(LocaleStrings.localize(1804, "di_\u6807\u9898\u5f81\u5175\u961f\u5217", null)).append(":").toString()
			};
			String values[] ={
					ItemStore.getName(GameStateLoader.cityOf(cityId)), (new StringBuffer()).append(GameStateLoader.buildingCount(cityId)).append("/").append(GameStateLoader.buildingLimit()).toString(), (new StringBuffer()).append(RecordStore2.findKeys(FiefScreen.playerId,0).length).append("/").append(PlayerInfo.getSlotB()).toString(), (new StringBuffer()).append(GameStateLoader.idleSoldierCount(cityId)).append("").toString(), (new StringBuffer()).append(GameStateLoader.garrisonCount(cityId)).append("/").append(GameStateLoader.garrisonLimit(cityId)).toString(), (new StringBuffer()).append(GameStateLoader.moneyPerHour(cityId)).append("/").append(LocaleStrings.localize(614, "di_\u5c0f\u65f6", null)).toString(),
					(new StringBuffer()).append(GameStateLoader.foodPerHour(cityId)).append("/").append(LocaleStrings.localize(614, "di_\u5c0f\u65f6", null)).toString(),  (new StringBuffer()).append(GameStateLoader.buildQueueUsed(cityId)).append("/").append(GameStateLoader.buildQueueSize(cityId)).toString(), (new StringBuffer()).append(GameStateLoader.recruitQueueUsed(cityId)).append("/").append(GameStateLoader.recruitQueueSize(cityId)).toString()
			};
			int savedClip[] = UiDraw.getClip();
			// The clip is set to the list viewport. textY already subtracts scrollTop, so adding
			// it back gives the list's fixed top.
			UiDraw.setClip(textX - 5, textY + scrollTop, panelBounds[2], ListManager.getList("infotab")[3]);

			// The row height comes from the list's total height (state index 5) split evenly
			// across its rows, less a 3-pixel gap. It assumes rowCount("infotab") is not zero.
			int rowH = ListManager.getList("infotab")[5] / ListManager.getItemCount("infotab") - 3;
			for(int i = 0; i < 9; i++)
			{
				int txtY = ListManager.getItemOffset("infotab", i);
				// only rows inside the visible part of the list are drawn
				if(txtY - scrollTop >= ListManager.getList("infotab")[3] || txtY - scrollTop + rowH <= 0)
					continue;

				TipPanel.drawWindow(5, textX - 5, textY + txtY, ListManager.getList("infotab")[2], rowH);
				UiDraw.setColor(GameScreen.palette[2]);
				UiDraw.drawText(labels[i], textX, textY + txtY, 0);

				UiDraw.drawText(values[i], textX + UiDraw.stringWidth(labels[i]), textY + txtY, 0);


			}
			// The three row buttons are drawn inside the list clip, because they scroll with rows
			// 0, 5 and 6. The bottom four buttons are drawn after the clip is restored.
			TipPanel.drawIconPanel(cellTypes[0], cellTypes[1], 8, cellTypes[2], 2047, listIndex == 0 && pageIndex == 1);
			TipPanel.drawIconPanel(cellFlags[0], cellFlags[1], 8, cellFlags[2], 2549, listIndex == 1 && pageIndex == 1);
			TipPanel.drawIconPanel(bonusCounts[0], bonusCounts[1], 8, bonusCounts[2], 2549, listIndex == 2 && pageIndex == 1);
			// The full clip must be restored before the fixed bottom buttons are drawn, or they
			// would be cut off by the list viewport.
			UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
			TipPanel.drawIconPanel(buttonIconIds[0], buttonIconIds[1], 8, buttonIconIds[2], 3308, listIndex == 3 && pageIndex == 1);
			TipPanel.drawIconPanel(counters[0], counters[1], 8, counters[2], 2763, listIndex == 4 && pageIndex == 1);
			TipPanel.drawIconPanel(colCounts[0], colCounts[1], 8, colCounts[2], 2582, listIndex == 5 && pageIndex == 1);
			TipPanel.drawIconPanel(generalFlags[0], generalFlags[1], 8, generalFlags[2], 2651, listIndex == 6 && pageIndex == 1);
		} else
			if(mainTab == 1)
			{
				drawBuildTab();
			} else
				if(mainTab == 2)
				{
					GeneralPanel.drawTab();
				} else
					if(mainTab == 3)
					{
						drawIdleSoldierTab();
					} else
						if(mainTab == 4)
						{
							drawWoundTab();
						} else
							if(mainTab == 5)
							{
								drawPrisonTab();
							} else
								if(mainTab == 6)
								{
									drawGarrisonPanel();
								}
		String s;
		// The fief name is drawn only when one is known.
		if((s = GameStateLoader.fiefName(cityId)) != null)
		{
			TipPanel.drawOutlinedText(s, bufferB[0] + 2, backRect[1] + (backRect[3] - UiDraw.getFontHeight()) / 2, 8321219, 0, 0);
		}
		TipPanel.drawIconPanel(backRect[0], backRect[1], 8, backRect[2], 2548, pageIndex == 0);
		if(mainTab == 2)
		{
			TipPanel.drawIconPanel(actionRect[0], actionRect[1], 8, actionRect[2], 2546, pageIndex == 2);
		} else
			if(mainTab != 4)
			{
				if(mainTab == 5)
				{
					TipPanel.drawIconPanel(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2659, pageIndex == 4);
					TipPanel.drawIconPanel(actionRect[0], actionRect[1], 8, actionRect[2], 2883, pageIndex == 2);
				} else
				{
					TipPanel.drawIconPanel(actionRect[0], actionRect[1], 8, actionRect[2], 2883, pageIndex == 2);
				}
			}
		TipPanel.drawIconPanel(bufferD[0], bufferD[1], 8, bufferD[2], 2547, pageIndex == 3);
	}

	private static void layoutInfoTab()
	{
		short[] tabBounds = new short[4];
		tabBounds[0] = panelBounds[0];
		tabBounds[1] = panelBounds[1];
		tabBounds[2] = (short)(panelBounds[2] * 3 / 4);
		tabBounds[3] = (short)(panelBounds[3] - 10 - TipPanel.getFrameHeight(8));

		ListManager.removeList("infotab");

		int itemH = UiDraw.getFontHeight();
		itemH -= 3;

		// Rows are never shorter than a button, so the buttons placed on rows 0, 5 and 6 fit
		// inside their row.
		if(itemH < TipPanel.getFrameHeight(8))
		{
			itemH = TipPanel.getFrameHeight(8);
		}
		if(ListManager.addList("infotab", tabBounds) == 0)
		{
			for(int idx = 0; idx < 9; idx++)
			{
				ListManager.setItemSize("infotab", itemH);
			}
		}



		int btnW = 40 + 2*padX;
		// Four buttons share the panel width with three equal gaps between them. For example, a
		// 200-pixel width with btnW = 50 leaves a gap of 0. A narrower panel gives a negative gap,
		// and the buttons overlap.
		int gap = (panelBounds[2] - btnW*4)/3;


		// These buttons line up with info rows 0, 5 and 6, so their y comes from the list row
		// offsets. The list must be built before this point.
		cellTypes = (new int[] {
				panelBounds[0] + panelBounds[2] -  btnW - 5,  panelBounds[1] + ListManager.getItemOffset("infotab", 0), btnW, TipPanel.getFrameHeight(8)
		});
		cellFlags = (new int[] {
				panelBounds[0] + panelBounds[2] -  btnW - 5,  panelBounds[1] + ListManager.getItemOffset("infotab", 5), btnW, TipPanel.getFrameHeight(8)
		});
		bonusCounts = (new int[] {
				panelBounds[0] + panelBounds[2] -  btnW - 5,  panelBounds[1] + ListManager.getItemOffset("infotab", 6), btnW, TipPanel.getFrameHeight(8)
		});

		buttonIconIds = (new int[] {
				panelBounds[0],  panelBounds[1] + panelBounds[3] - TipPanel.getFrameHeight(8), btnW, TipPanel.getFrameHeight(8)
		});
		counters = (new int[] {
				panelBounds[0] + gap + btnW,  panelBounds[1] + panelBounds[3] - TipPanel.getFrameHeight(8), btnW, TipPanel.getFrameHeight(8)
		});
		colCounts= (new int[] {
				panelBounds[0] + 2*(gap + btnW),  panelBounds[1] + panelBounds[3] - TipPanel.getFrameHeight(8), btnW, TipPanel.getFrameHeight(8)
		});
		generalFlags = (new int[] {
				panelBounds[0] + panelBounds[2] - btnW ,  panelBounds[1] + panelBounds[3] - TipPanel.getFrameHeight(8), btnW, TipPanel.getFrameHeight(8)
		});

	}

	private static void handleInfoAction()
	{

		GameScreen.skipFrame = true;
		// The index of the focused info-tab button picks the action. Indexes 4 to 6 are refused
		// with a toast when cityId is 0.
		if(listIndex == 0)
		{
			long fiefId = GameStateLoader.cityOf(cityId);
			int rs = ItemStore.loadState(fiefId);
			// A nonzero result means the city data is not ready. Only result 1 starts a request
			// and shows progress; any other nonzero result just returns.
			if(rs != 0)
			{
				if(rs == 1)
				{
					CityList.requestData(0, fiefId, null);
					CityList.setPending(1);
					TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", null));
				}
				return;
			}
			// The city view opens only once the data has loaded.
			GameStateMachine.setState(10);
			CityList.reset();
			CityList.show(fiefId);
		} else
			if(listIndex == 1)
			{

				state = 2;
				subState = 2;
				loadItems(7, 4610);

			} else
				if(listIndex == 2)
				{

					state = 2;
					subState = 2;
					loadItems(8, 4612);
				} else
					if(listIndex == 3)
					{
						state = 2;
						setSubState(4);
					} else
						if(listIndex == 4)
						{
							// City 0 is the base. Moving, renaming and giving up are all refused
							// for it.
							if(cityId == 0)
							{
								TipPanel.showSureDialog(LocaleStrings.localize(705, "di_\u63d0\u793a\u57fa\u5730\u8fc1\u5c01", null));
								return;
							}
							loadItems(10, 4626);
							subState = 2;
							state = 2;
						} else
							if(listIndex == 5)
							{
								if(cityId == 0)
								{
									TipPanel.showSureDialog(LocaleStrings.localize(706, "di_\u63d0\u793a\u57fa\u5730\u6539\u540d", null));
									return;
								}
								state = 2;
								setSubState(0);
							} else
								if(listIndex == 6)
								{
									if(cityId == 0)
									{
										TipPanel.showSureDialog(LocaleStrings.localize(707, "di_\u63d0\u793a\u57fa\u5730\u653e\u5f03", null));
										return;
									}
									state = 2;
									subState = 6;
									TipPanel.showDialog(LocaleStrings.localize(725, "di_\u63d0\u793a\u786e\u5b9a\u5f03\u5c01", null), 0);
								}
	}

	/**
	 * Setting the sub-state through this method also builds its layout. Sub-states 0 and 4 need
	 * their rectangles built before render draws them.
	 */
	private static void setSubState(int newState)
	{
		subState = newState;
		if(subState == 0)
		{
			initSelectView();
		} else
			if(subState == 4)
			{
				initFiefPanel();
			}
	}

	private static void initSelectView()
	{
		int btnCount = 3;
		panelWidth = TipPanel.panelWidth - 10;
		panelHeight = TipPanel.footerY - 15 - buttonHeight;
		// This reads element 0 of the type-11 table, so that table must not be empty.
		fiefCount = RecordDatabase.sumCountsForId((long) ItemTable.ofType(11)[0]);
		leftRects = new short[btnCount][1][2];
		layoutGrid = new short[btnCount][1][2];
		iconIds = new short[btnCount][1];
		int bottomY = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight;
		leftRects[0][0][0] = (short)(TipPanel.panelX + 5 + 2 * padX + UiDraw.stringWidth("\u65b0\u540d\u5b57\uff1a"));
		leftRects[0][0][1] = (short)((screenHeight - 4 * UiDraw.getFontHeight()) / 2 + UiDraw.getFontHeight());
		layoutGrid[0][0][0] = (short)((panelWidth - UiDraw.stringWidth(LocaleStrings.localize(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null))) * 3 / 4);
		layoutGrid[0][0][1] = (short)TipPanel.getFrameHeight(8);
		leftRects[1][0][0] = (short)(TipPanel.panelX + 5);
		leftRects[1][0][1] = (short)bottomY;
		// The left button's icon depends on whether any matching item is held. With none, render
		// shows a hint text instead of the name input.
		iconIds[1][0] = fiefCount <= 0 ? (short)2560 : 2570;
		layoutGrid[1][0][0] = (short)(40 + 2 * padX);
		layoutGrid[1][0][1] = (short)TipPanel.getFrameHeight(8);
		leftRects[2][0][0] = (short)(TipPanel.panelX + TipPanel.panelWidth - 5 - btnWSmall);
		leftRects[2][0][1] = (short)bottomY;
		iconIds[2][0] = 2547;
		layoutGrid[2][0][0] = (short)(40 + 2 * padX);
		layoutGrid[2][0][1] = (short)TipPanel.getFrameHeight(8);
		// Focus starts on the left button (index 1), not on the text input (index 0).
		inputCount = 1;
	}

	private static void initFiefPanel()
	{
		panelWidth = TipPanel.panelWidth - 10;
		panelHeight = TipPanel.footerY - 15 - buttonHeight;
		int total = GameStateLoader.bonusSlotCount() + GameStateLoader.extraSlotCount();
		String stateKey = "fiefstate";
		String[] labels = new String[total + 2];
		// Every slot but the last gets a button key, "increaseopen" plus its index. The last array
		// entry stays null and is never used, because both button loops stop at length - 1.
		for(int idx = 0; idx < labels.length; idx++)
		{
			if(idx != labels.length - 1)
			{
				labels[idx] = (new StringBuffer()).append("increaseopen").append(idx).toString();
			}
		}
		ListManager.removeList(stateKey);
		short[] listBounds = {
				(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 10 + lineHeight), (short)panelWidth,
				(short)(panelHeight - 10 - lineHeight - 5)
		};
		if(ListManager.addList(stateKey, listBounds) == 0)
		{
			// The loop bound is inclusive, so it adds total + 1 rows: one for concurrent building
			// plus one per bonus slot. The list is filled only when create returns 0.
			for(int idx = 0; idx <= total; idx++)
			{
				int itemHeight = 2 * lineHeight + 3;
				ListManager.setItemSize(stateKey, itemHeight);
			}
		}
		// The command queue is cleared before the buttons are queued, so only this panel's buttons
		// remain in it.
		CommandQueue.clearAll();
		MenuManager.removeMenu(stateKey, true);
		for(int idx = 0; idx < labels.length - 1; idx++)
		{
			CommandQueue.addPositionedCommand(labels[idx], 8, 2566, 2566, "", btnWSmall);
		}
		// Menu items are added only when the group is still empty. This stops repeat entries from
		// doubling the buttons.
		if(MenuManager.addGroup(stateKey) == 0)
		{
			int rowTop = TipPanel.contentY + 10 + lineHeight;
			int rowLeft = TipPanel.panelX + panelWidth - btnWSmall;
			for(int idx2 = 0; idx2 < labels.length - 1; idx2++)
			{
				MenuManager.addItemAt(stateKey, labels[idx2], rowLeft, rowTop + ListManager.getItemOffset("comNm", idx2));
			}
		}
		MenuManager.removeMenu("fiefstateReturn", true);
		MenuManager.addGroup("fiefstateReturn");
		CommandQueue.addPositionedCommand("Fiefreturn", 8, 2547, 2547, "", btnWSmall);
		MenuManager.addItemAt("fiefstateReturn", "Fiefreturn", TipPanel.panelX + panelWidth - btnWSmall, TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight);
	}

	private static void drawFiefPanel()
	{
		GameScreen.showMessageId((short)2774);
		int x0 = TipPanel.panelX + 10;
		int y0 = TipPanel.contentY + 10;
		int count = GameStateLoader.bonusSlotCount() + GameStateLoader.extraSlotCount();
		// One entry more than the slot total, because row 0 holds the concurrent-building bonus.
		// This matches the total + 1 rows that initFiefPanel adds to the "fiefstate" list.
		long remainTimes[] = new long[count + 1];
		String hints[] = new String[count + 1];
		// row 0: concurrent building, then the food rows, then the money rows
		remainTimes[0] = GameStateLoader.buildBonusTimeLeft(cityId, 0);
		hints[0] = LocaleStrings.localize(721, "re_\u63d0\u793a\u540c\u65f6\u5efa\u7b51", new String[][]{
				{
						"\u6570\u91cf", (new StringBuffer()).append(GameStateLoader.buildBonusCount(cityId, 0)).append("").toString()
				}
		});
		for(int idx1 = 0; idx1 < GameStateLoader.bonusSlotCount(); idx1++)
		{
			remainTimes[idx1 + 1] = GameStateLoader.foodBonusTimeLeft(cityId, idx1);
			hints[idx1 + 1] = (new StringBuffer()).append(LocaleStrings.localize(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null)).append(GameStateLoader.foodBonusPercent(cityId, idx1)).append("%").toString();
		}
		for(int idx1 = 0; idx1 < GameStateLoader.bonusSlotCount(); idx1++)
		{
			// Money rows start after row 0 and all the food rows. With bonusSlotCount() = 2, food
			// fills rows 1..2 and money fills rows 3..4.
			remainTimes[1 + GameStateLoader.bonusSlotCount() + idx1] = GameStateLoader.moneyBonusTimeLeft(cityId, idx1);
			hints[1 + GameStateLoader.bonusSlotCount() + idx1] = (new StringBuffer()).append(LocaleStrings.localize(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null)).append(GameStateLoader.moneyBonusPercent(cityId, idx1)).append("%").toString();
		}
		TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
		UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(724, "di_\u63d0\u793a\u5f53\u524d\u5c01\u5730", null)).append(":").toString(), x0, y0, 0, 0x339999);
		UiDraw.drawText(GameStateLoader.fiefName(cityId), x0 + UiDraw.stringWidth((new StringBuffer()).append(LocaleStrings.localize(724, "di_\u63d0\u793a\u5f53\u524d\u5c01\u5730", null)).append(":").toString()), y0, 0, 8321219);
		// Focus goes to the return button when cityY is 1 and to the list when cityY is 0.
		MenuManager.drawMenu("fiefstateReturn", cityY == 1);
		short listY = ListManager.getList("fiefstate")[1];
		short listH = ListManager.getList("fiefstate")[3];
		int rowGap = ListManager.getList("fiefstate")[5] / ListManager.getItemCount("fiefstate") - 3;
		short scrollTop = ListManager.getList("fiefstate")[4];
		int clip[] = UiDraw.getClip();
		// The clip is kept 3 pixels above and 5 below the list, so row text at the edges is not
		// cut. It is put back from the saved clip once the loop ends.
		UiDraw.setClip(x0, listY - 3, panelWidth, listH + 8);
		MenuManager.renderMenu("fiefstate", cityY == 0, true);
		for(int idx = 0; idx < ListManager.getItemCount("fiefstate"); idx++)
		{
			int entryY;
			// A row is skipped when it lies wholly above the scrolled top or starts below the
			// visible list height. Only rows that are at least partly in view get their hint and
			// timer text.
			if((entryY = ListManager.getItemOffset("fiefstate", idx)) + rowGap - scrollTop <= 0 || entryY - scrollTop > listH)
			{
				continue;
			}
			UiDraw.drawText(hints[idx], x0, (listY + entryY) - scrollTop, 0, 0x339999);
			// The remaining-time line is drawn only while a bonus is active. A zero or negative
			// time left shows the hint alone.
			if(remainTimes[idx] > 0L)
			{
				UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null)).append(TipPanel.formatTime(remainTimes[idx])).toString(), x0, ((listY + entryY) - scrollTop) + lineHeight, 0, 8321219);
			}
		}
		UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

}
