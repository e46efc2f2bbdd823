/*
 * Runs the alliance screens: the current ally list, a paged list of nations that could become
 * allies, and a two-tab list of alliance applications, each drawn from parallel static arrays
 * indexed first by list or tab and then by row. setupTab must run first, because it builds the
 * rectangles, tab strip and list components that the draw methods and handleAllyMenu read.
 * handleAllyMenu is a state machine keyed on mode3 (0 candidates, 2 applications, 4 popup, 6 and 7
 * change dialog). It moves focus between list and buttons through step11 or walkerMode, opens
 * popups through openPopup, and sends requests through the send helpers.
 */
package unnamed;

public final class CountryScreen {
	/**
	 * Screen size and the sizes derived from it are read once, at class initialisation.
	 */
	private static int width = ThreadUtil.getScreenWidth();

	private static int height = ThreadUtil.getScreenHeight();

	/**
	 * Scales with screen width, e.g. a width of 240 gives 5 and a width of 480 gives 10.
	 */
	private static int padding = 5 * width / 240;

	private static int menuHeight = TipPanel.getFrameHeight(8);

	/**
	 * At a width of 240 this is 50, and menuWideWidth is 70.
	 */
	private static int menuButtonWidth = 40 + 2 * padding;

	private static int menuWideWidth = 60 + 2 * padding;

	private static int lineHeight = UiDraw.getFontHeight();
	
	/**
	 * Read by drawAllyRows to pick the "requesting" text over the "empty" text when the candidate
	 * list has no rows.
	 */
	private static boolean loadflag_country_index_2 = false;

	static int mode;
	private static short[] _country_rect = null;// 对话框参数.
	private static short[] _content_rect2 = null;// 标签化界面内容区域矩形.
	private static short[] _list_rect = null;// 列表组件框.
	private static short[] _addbar_rect = null;

	/**
	 * drawAllyList highlights a row or bar only while this is 1.
	 */
	private static int hasSelection;

	static byte viewMode;

	private static short[] _applylist_rect = null;// 列表组件框

	private static byte mode2;

	private static int dutyIndex;

	private static byte dutyStep;

	private static byte applyStep;

	private static byte pageStep;

	private static byte popupStep;

	/**
	 * Chooses the setupTab branch, and which of the two bars drawAllyList highlights.
	 */
	private static byte _cityGenType;

	private static short[] _ctlbar_rect = null;

	private static boolean allyRequesting;

	private static byte mode3;

	private static byte menu_state;

	/**
	 * Focus in the candidate screen: 0 means the "allyadd" list, 1 means its page menu.
	 */
	private static byte step11;

	/**
	 * Focus in the application screen: 0 means the "allyapply" list, 1 means the return button.
	 */
	private static byte walkerMode;

	/**
	 * Index of the application tab whose data is shown; -1 means no tab has been chosen yet.
	 */
	private static byte catetory;

	private static short[] menu_init_rect = null;

	// One flag per apply tab: set once its list has been requested.
	private static boolean[] loadflag_apply_tab = { false, false };
	
	/**
	 * Row 1 holds the candidate paging, with [1][0] the total pages and [1][1] the current page;
	 * [0][0] and [1][0] are passed to sendAllyAction.
	 */
	static short[][] _cityinfo_data;
	
	/**
	 * Index 0 holds ally rows and index 1 holds candidate rows; the nation, king, city-count and
	 * longInfo arrays share these row indexes.
	 */
	static String[][] simpleAlliPlayerInfoArray;
	
	static long[][] longInfo;
	
	static String[][] simpleAlliNationCityInfoArray;
	
	static String[][] allyKings;
	
	static short[][] allyCityCounts;
	
	private static byte load_country_2;
	
	/**
	 * These three arrays are indexed by application tab and then row; tab 0 rows offer withdrawal,
	 * and tab 1 rows offer agree or reject.
	 */
	private static String[][] buddyRequestTitleInfo;
	
	private static String[][] buddyRequestCountryInfo;
	
	private static long[][] buddyRequestTimeInfo;
	
	static short currentPage;
	
	/**
	 * Set to 5 or 6 just before sendCountryInfoRequest, depending on which popup asked for the
	 * nation info.
	 */
	private static byte cityStep;

	/**
	 * The rectangles are built only on the first call; the "ally" list is rebuilt on every call.
	 */
	private static void initAllyLayout() {

		int _list_size = 50 + 2 * padding;
		int Sec_Line_Height = TipPanel.getFrameHeight(8);

		// Removing the list first makes the following addList start from an empty list.
		ListManager.removeList("ally");

		if (_list_rect == null) {
			int third_line_h = GameScreen2.getTileY(1876, 0);

			int h = height;
			int w = width - 20;
			// The frame is 20 narrower than the screen at full height; at a width of 240 it starts
			// at x 10, and the content area starts at x 20 and is 200 wide.
			_country_rect = new short[] { (short) ((width - w) / 2),
					(short) ((height - h) / 2), (short) w, (short) h };

			_content_rect2 = new short[] { (short) (_country_rect[0] + 10),
					(short) (_country_rect[1] + 35),
					(short) (_country_rect[2] - 20),
					(short) (_country_rect[3] - 35 - 35) };

			// The list sits below a header whose height comes from getTileY(1876, 0), inset 5 on
			// each side.
			_list_rect = new short[] { (short) (_content_rect2[0] + 5),
					(short) (_content_rect2[1] + third_line_h + 5),
					(short) (_content_rect2[2] - 10),
					(short) (_content_rect2[3] - third_line_h - 10) };
		}

		if (ListManager.addList("ally", new short[] { _list_rect[0],
				_list_rect[1], (short) (_list_rect[2] - 10), _list_rect[3] }) == 0) {
			if (simpleAlliPlayerInfoArray != null && simpleAlliPlayerInfoArray[0] != null) {
				// Adds one item of size 60 per ally row, so list index i matches array row i.
				for (int i = 0; i < simpleAlliPlayerInfoArray[0].length; i++) {
					ListManager.setItemSize("ally", 60);
				}
			}
		}

		// The control bar is centred on GameScreen.screenWidth and the add bar is left-aligned;
		// both sit 3 below the content area, which only the first call creates.
		_ctlbar_rect = new short[] {
				(short) ((GameScreen.screenWidth - _list_size) / 2),
				(short) (_content_rect2[1] + _content_rect2[3] + 3),
				(short) _list_size, (short) Sec_Line_Height };

		_addbar_rect = new short[] { _content_rect2[0],
				(short) (_content_rect2[1] + _content_rect2[3] + 3),
				(short) _list_size, (short) Sec_Line_Height };
	}

	private static void setupTab() {

		if (_cityGenType == 0) {
			// The ally view opens the release popup at once, with mode3 set to 4 so handleAllyMenu
			// polls it.
			mode = 5;
			mode3 = 4;
			openPopup(0);
			
		} else if (_cityGenType == 1) {

			// The candidate view requests page 1 and shows a waiting dialog; mode3 is left
			// unchanged here.
			load_country_2 = 0;
			sendNormalCountryRequest(1, 0);
			TipPanel.showInfoDialog(LocaleStrings.localize(490, "di_联网所有国家", null));

		} else if (_cityGenType == 2) {
			mode = 5;
			mode3 = 2;
			int _content_rect1H = GameScreen2.getTileY(1876, 0);
			// The application list starts below the tab header, using the same header height as
			// initAllyLayout.
			_applylist_rect = new short[] {
					(short) (TipPanel.panelX + 5),
					(short) (TipPanel.contentY + _content_rect1H + 5),
					(short) (TipPanel.panelWidth - 15),
					(short) (TipPanel.footerY - _content_rect1H - 10) };

			String cmdlabel = "allyapply";
			// One pair of title ids per tab, giving two tabs to match the two loadflag_apply_tab
			// entries.
			short[][] tab_titles = new short[][] {{2225, 2224}, {2227, 2226} };
			TabStrip.removeTab(cmdlabel);
			TabStrip.addTab(cmdlabel,
					new short[] { (short) TipPanel.panelX, (short) TipPanel.contentY,(short) TipPanel.panelWidth, (short) TipPanel.footerY });

			for (int tb = 0; tb < tab_titles.length; tb++) {
				TabStrip.addTabItem(cmdlabel,tab_titles[tb], "" );
			}

			// Puts the return button 5 from the panel's bottom-right corner.
			int _returncmd_rectY = (TipPanel.contentY + TipPanel.footerY) - 5 - menuHeight;
			menu_init_rect = new short[] {
					(short) (TipPanel.panelX + TipPanel.panelWidth - 5 - menuButtonWidth),
					(short) _returncmd_rectY,
					(short) menuButtonWidth,
					(short) menuHeight };

			ListManager.removeList(cmdlabel);
			// The list is shortened by the button height plus 5 so the two do not overlap.
			ListManager.addList(cmdlabel, new short[] {
					_applylist_rect[0],
					_applylist_rect[1],
					_applylist_rect[2],
					(short) (_applylist_rect[3] - 5 - menuHeight) });

			walkerMode = 0;
			// With catetory at -1, the first handleAllyMenu pass sees a tab change and requests
			// that tab's data.
			catetory = -1;
			GameScreen.skipFrame = true;
		}
	}

	private static void drawAllyList(){
		TipPanel.getFrameHeight(8);
		short _rectx = (short) _list_rect[0];
		short _recty = (short) _list_rect[1];
		// True while ally row data is absent, which selects the "requesting" text over the "empty"
		// text.
		allyRequesting = ! (simpleAlliPlayerInfoArray!=null&&simpleAlliPlayerInfoArray[0] != null);
		if (ListManager.getItemCount("ally") <= 0) {
			TipPanel.drawWindow(5, _rectx, _recty,
					_list_rect[2], _list_rect[3]);
			// <<列表为空>>
			TipPanel.drawOutlinedText(
							allyRequesting ? LocaleStrings.localize(53,
									"di_联网数据请求", null) : LocaleStrings.localize(
									5, "di_列表为空", null), _rectx + 5, _recty + 10,
							8321219, 0, 0);
		} else {
			ListManager.drawList("ally", _list_rect[0]
					+ _list_rect[2] - 5, _recty,
					_list_rect[3]);

			short list_data[] = ListManager.getList("ally");

			// Item height is the list's total height, list_data[5], split evenly minus a 3 gap;
			// for example, 180 over 3 items gives 57.
			int _itemH = list_data[5] / ListManager.getItemCount("ally") - 3;
			short scroll_y = list_data[4];
			
			// The clip is saved so that it can be restored after the rows are drawn clipped to the
			// list.
			int[] clip_info = UiDraw.getClip();
			UiDraw.setClip(_list_rect[0],
					_recty - 3, _list_rect[2], _list_rect[3]);
			
			for (int i = 0; i < ListManager.getItemCount("ally"); i++) {
				int item_y = ListManager.getItemOffset("ally", i);
				// Skips rows whose bottom is above the list top or whose top is below the list
				// height, after scrolling.
				if (item_y + _itemH - scroll_y <= 0
						|| item_y - scroll_y > _list_rect[3]) {
				} else {
					boolean focus = false;
					if (hasSelection == 1
							&& ListManager.getSelected("ally") == i
							&& _cityGenType == 0 ) {
						focus = true;
					}

					TipPanel.drawWindow(5, _rectx, _recty
							+ item_y - scroll_y, _list_rect[2] - 10, _itemH);
					short _country_icon_id = CityMap.getCountryId(simpleAlliNationCityInfoArray[0][i]);
					if(_country_icon_id==1360){
						_country_icon_id = 2126;
					}
					short drawFrame=TipPanel.pickFrame(_country_icon_id, 0);

					// The getTileY result centres the icon vertically, and the getTileX result
					// offsets the text horizontally.
					int icon_w = GameScreen2.getTileY(drawFrame, 0);
					int icon_h = GameScreen2.getTileX(drawFrame, 0);
					GameScreen2.drawImage(drawFrame, _rectx + 5,
							_recty + (_itemH - icon_w) / 2 + item_y
									- scroll_y, 0);
					
					// Three text lines start at (_itemH - 3*lineHeight)/3; with _itemH 57 and
					// lineHeight 12, the lines sit at 7, 19 and 31.
					UiDraw.drawText(simpleAlliPlayerInfoArray[0][i]+"("+simpleAlliNationCityInfoArray[0][i]+")" ,_rectx + 10 + icon_h,
							_recty + (_itemH - lineHeight * 3) / 3 + item_y - scroll_y, 0, 0xF9FF37);
					UiDraw.drawText(LocaleStrings.localize(330, "di_国王", null)
									+ ":" + allyKings[0][i], _rectx + 10 + icon_h,
							_recty + (_itemH - lineHeight * 3) / 3 + lineHeight
									* 1 + item_y - scroll_y, 0,
							0x7EF8C3);
					UiDraw.drawText(LocaleStrings.localize(1891, "di_标题城池数", null)
									+ ":" + allyCityCounts[0][i],
									_rectx + 10 + icon_h,
									_recty + (_itemH - lineHeight * 3) / 3 + lineHeight * 2
											+ item_y - scroll_y, 0, 0xE6BB76);

					// The focus frame is drawn after the contents and is 2 to 3 larger on each
					// side, so it stays on top.
					if (focus) {
						TipPanel.drawWindow(3, _rectx - 2, _recty
								+ item_y - 3 - scroll_y,
								_list_rect[2] + 4 - 10, _itemH + 6);
					}
				}
			}

			UiDraw.setClip(clip_info[0], clip_info[1], clip_info[2],
					clip_info[3]);
		}
		
		// Each bar is highlighted only while hasSelection is 1 and _cityGenType matches that bar.
		TipPanel.drawIconPanel(_addbar_rect[0], _addbar_rect[1], 8,
				_addbar_rect[2], 2821, hasSelection == 1 && _cityGenType == 1);
		
		TipPanel.drawIconPanel(_ctlbar_rect[0], _ctlbar_rect[1], 8,
				_ctlbar_rect[2], 2829, hasSelection == 1 && _cityGenType == 2);
		
		
	}

	// Returns 0 when the screen is to be closed, -1 otherwise.
	private static int handleAllyMenu(){
		if (mode3 == 0) {
			String cmdName = "allyadd";
			String buttonName=null;
			boolean key_down = false;
			int state = TipPanel.getActionState();
			if(state==0){
				// From menu item 0, key 1 returns focus to the list, but only if the list has
				// rows.
				if (MenuManager.getSelected(cmdName) == 0 && step11 == 1) {
					if ((WindowRegistry.isKeyPressed(1) || WindowRegistry
							.isKeyHeld(1))
							&& ListManager.getItemCount(cmdName) > 0) {
						step11 = 0;
						WindowRegistry.clearInput();
					}
				}
				// Key 262144 focuses the last menu item (firstFreeSlot minus 1) and clears input
				// so no other handler sees it.
				if (WindowRegistry.isKeyPressed(262144)) {
					step11 = 1;
					TipPanel.markActionTime();

					MenuManager.setSelected(cmdName, MenuManager
							.firstFreeSlot(cmdName) - 1);
					WindowRegistry.clearInput();
				}

				// A returned name ending in "1" moves focus to the menu; one ending in "2" also
				// activates the focused item.
				buttonName = MenuManager.pollSelection(cmdName,
						step11 == 1 ? 3 : 2);
				if (buttonName.endsWith("1")) {
					step11 = 1;
					WindowRegistry.clearInput();
				} else if (buttonName.endsWith("2")) {
					step11 = 1;
					key_down = true;
					WindowRegistry.clearInput();
				}

				// The state is read again because polling the menu can change it before the list
				// takes input.
				state = TipPanel.getActionState();
				if (state == 0) {
					int rs_index = ListManager.handleInput(cmdName,
							step11 == 0 ? 3 : 2);
					// Moving past the last row sends focus to the menu, a result of -100 or less
					// sends it back to the list, and 10000 or more activates the row.
					if (ListManager.getItemCount(cmdName) == rs_index
							&& step11 == 0) {
						step11 = 1;
					} else if (rs_index <= -100) {
						step11 = 0;
					} else if (rs_index >= 10000) {
						key_down = true;
					}
				}

			}
			

			int selected = -1;
			// On the list this opens the candidate popup; on the menu, item 0 goes back a page,
			// item 2 goes forward, and item 3 closes the screen.
			if (key_down || state == 2) {
				if (step11 == 0) {
					selected = 1;
				} else if (step11 == 1) {
					byte menuIndex = MenuManager.getSelected(cmdName);
					if (menuIndex == 0) {
						// Paging is bounded by the page count; on page 2 of 5, item 0 requests
						// page 1, while on page 1 it does nothing.
						if (_cityinfo_data[1][1] > 1) {
							load_country_2 = 0;
							
							sendNormalCountryRequest(_cityinfo_data[1][1] - 1, 0);
							
							TipPanel.showInfoDialog("上一页");
						}
					} else if (menuIndex == 1) {

					} else if (menuIndex == 2) {

						{
							if (_cityinfo_data[1][1] < _cityinfo_data[1][0]) {
								load_country_2 = 0;
								
								sendNormalCountryRequest(_cityinfo_data[1][1] + 1, 0);
								
								TipPanel.showInfoDialog("下一页");
							}
						}
					} else if (menuIndex == 3) {
						return 0;
					}

				}
			}

			if (selected == 0) {
				return 0;
			} else if (selected == 1) {
				mode3 = 4;
				openPopup(1);

			}
		} else if (mode3 == 2) {
			String cmdName = "allyapply";
			
			boolean key_down = false;
			int state = TipPanel.getActionState();
			TabStrip.handleKey(cmdName, 3);
			int _selected = TabStrip.getSelectedIndex(cmdName);
			if (state == 0) {
				// While the tab stays the same, input goes to the list; a tab change instead loads
				// that tab.
				if(catetory == _selected){
					int rs_index = ListManager.handleInput(cmdName, walkerMode==0?3:2);
					
					// An empty list, or moving past the last row, sends focus to the return
					// button.
					if(ListManager.getItemCount(cmdName)<=0&&walkerMode==0){
						walkerMode =1;
					}else if(rs_index==ListManager.getItemCount(cmdName) && walkerMode==0){
						walkerMode =1;
					}else
					
					if (rs_index <= -100) {
						walkerMode = 0;
						return -1;
					} else if (rs_index >= 10000) {
						
						walkerMode = 0;
						key_down = true;
					}
					
					// fillRect(1, ...) reporting true for the return button's rectangle focuses
					// the button, like key 262144 does.
					if(WindowRegistry.fillRect(1, menu_init_rect[0], menu_init_rect[1], menu_init_rect[2], menu_init_rect[3])){
						walkerMode = 1;
						TipPanel.markActionTime();
						WindowRegistry.clearInput();
					}else if((WindowRegistry.isKeyPressed(1) || WindowRegistry
								.isKeyHeld(1)) && walkerMode ==1){
						walkerMode =0;
						WindowRegistry.clearInput();
					}else if (WindowRegistry.isKeyPressed(65536) && walkerMode ==1) {
						key_down = true;
						WindowRegistry.clearInput();
					} else if (WindowRegistry.isKeyPressed(262144)) {
						walkerMode =1;
						TipPanel.markActionTime();
						WindowRegistry.clearInput();
					}
				}else{
					if(catetory != _selected){
						catetory =(byte) _selected;
						// A request goes out only once per tab until the flags are reset on close;
						// the packet is a tab byte followed by the short 1.
						if(loadflag_apply_tab[catetory]==false){

							ListManager.removeItems(cmdName);

							byte section = catetory;

							String streamName = "reqNormalCountry";
							DataReader.createOutput("reqNormalCountry");
							DataReader.writeByte(streamName, (byte) section);
							DataReader.writeShort(streamName, (short) 1);

							byte[] data = DataReader.toByteArray(streamName);

							DataReader.closeOutput(streamName);
							PacketBatch.addPayload((short) 5162, data);
							loadflag_apply_tab[catetory] = true;
						}
					}

				}

			}

			
			// catetory is clamped because it is -1 before the first tab load.
			if(loadflag_apply_tab[catetory <0 ? 0 :catetory]){
				TipPanel.enableGlass();
			}
			if (state == 2||key_down) {
				// From the list, tab 0 opens popup 2 and tab 1 opens popup 3; from the return
				// button, both tab flags are reset so the next visit requests again.
				if (walkerMode == 0) {
					mode3 = 4;
					if (catetory == 0) {
						openPopup(2);
					} else {
						openPopup(3);
					}
				} else if (walkerMode == 1) {
					loadflag_apply_tab = new boolean[]{false,false};
					return 0;
				}

			} 
		} else if (mode3 == 4) {
			String cmd = MenuManager.pollSelection("ally_pop", 3);
			// Only names ending in "2", which marks activation, are handled; that suffix is
			// removed and the rest is matched by prefix.
			if (cmd.endsWith("2")) {
				cmd = cmd.substring(0, cmd.length()-1);
				if (cmd.startsWith("release")) {
					// Release uses the selected "ally" row and _cityinfo_data[0][0], while the
					// ally request below uses the "allyadd" row and _cityinfo_data[1][0].
					sendAllyAction(3,simpleAlliPlayerInfoArray[0][ListManager.getSelected("ally")], _cityinfo_data[0][0]);

					TipPanel.showInfoDialog(LocaleStrings.localize(491, "di_联网解除同盟", null));
					return 0;
				} else if (cmd.startsWith("checkadd")) {
					cityStep = (byte) 5;
					
					sendCountryInfoRequest(longInfo[1]
					[ListManager.getSelected("allyadd")],
					simpleAlliPlayerInfoArray[1]
							[ListManager.getSelected("allyadd")],
							1);
					
					
				} else if (cmd.startsWith("ally")) {
					sendAllyAction(1,simpleAlliPlayerInfoArray[1][ListManager.getSelected("allyadd")], _cityinfo_data[1][0]);
					TipPanel.showInfoDialog(LocaleStrings.localize(
							492, "di_联网请求同盟", null));
					// After the request, control goes back to the candidate list rather than
					// closing the screen.
					mode3 = 0;
				} else if (cmd.startsWith("checkmyapl")) {
					cityStep = (byte) 6;
					// Both info views pass -1L and the selected application row of the current
					// tab.
					sendCountryInfoRequest(-1L,
							buddyRequestTitleInfo[catetory]
									[ListManager.getSelected("allyapply")],
									1);
				} else if (cmd.startsWith("removeapply")) {
					sendAllyAction(5,buddyRequestTitleInfo[0][ListManager.getSelected("allyapply")],1);

					TipPanel.showInfoDialog(LocaleStrings.localize(
							493, "di_联网撤销申请", null));
					return 0;
				} else if (cmd.startsWith("checkallyapl")) {
					cityStep = (byte) 6;
					sendCountryInfoRequest(-1L,
							buddyRequestTitleInfo[catetory]
									[ListManager.getSelected("allyapply")],1);
				} else if (cmd.startsWith("agreeally")) {
					sendAllyAction(2,buddyRequestTitleInfo[1][ListManager.getSelected("allyapply")],1);

					TipPanel.showInfoDialog(LocaleStrings.localize(494, "di_联网同意申请", null));
					return 0;
				} else if (cmd.startsWith("rejust")) {
					sendAllyAction(4, buddyRequestTitleInfo[1][ListManager.getSelected("allyapply")],1);

					TipPanel.showInfoDialog(LocaleStrings.localize(495, "di_联网拒绝申请", null));
					return 0;
				} else if (cmd.startsWith("pop_return1")) {
					return 0;
				} else if (cmd.startsWith("pop_return2")) {
					mode3 = 0;
				} else if (cmd.startsWith("pop_return3")) {
					mode3 = 2;
				}

			}
		} else if (mode3 == 6) {
			// When the change dialog returns 0, control goes back to the list that opened it (6 to
			// 0, 7 to 2); in mode 6, a result of 1 closes the screen.
			int ret = updateChangeDialog();
			if (ret == 0) {
				mode3 = 0;
			} else if (ret == 1) {
				return 0;
			}
		} else if (mode3 == 7) {
			int ret = updateChangeDialog();
			if (ret == 0) {
				mode3 = 2;
			}
		}
		return  -1;
		
	}

	private static void openPopup(int state) {

		menu_state = (byte) state;
		String cmdName = "ally_pop";
		String[] btn_name = null;
		short[] btn_title = null;
		short[] btn_title2 = null;
		// Each popup ends with the return button that brings control back to the right mode; the
		// two title arrays always hold the same ids.
		if (menu_state == 0) {
			btn_name = new String[] { "release","pop_return1"};
			btn_title = new short[] { 2925,2938};
			btn_title2 = new short[] { 2925,2938};
		} else if (menu_state == 1) {
			btn_name = new String[] { "checkadd", "ally","pop_return2"};
			btn_title = new short[] { 2933,2924,2938};
			btn_title2 = new short[] { 2933,2924,2938 };
		} else if (menu_state == 2) {
			btn_name = new String[] { "checkmyapl", "removeapply","pop_return3"};
			btn_title2 = new short[] { 2933,2922,2938};
			btn_title = new short[] { 2933,2922,2938 };
		} else if (menu_state == 3) {
			btn_name = new String[] { "checkallyapl", "agreeally", "rejust","pop_return3"};
			btn_title2 = new short[] { 2933,2929,2922,2938};
			btn_title = new short[] { 2933,2929,2922,2938};
		}

		// Height grows per button; for example, 3 buttons with a frame height of 20 give 90.
		int BgH = btn_name.length * (TipPanel.getFrameHeight(7) + 10);
		// The old menu and commands are removed first, so reopening a popup does not add duplicate
		// buttons.
		MenuManager.removeMenu(cmdName, true);
		for (int i = 0; i < btn_name.length; i++) {
			CommandQueue.removeCommand(btn_name[i]);
		}

		for (int i = 0; i < btn_name.length; i++) {
			CommandQueue.addPositionedCommand(btn_name[i],
					7, btn_title[i], btn_title2[i], "" , menuWideWidth);
		}

		// The menu is centred on the screen and gets its items only if addMenu returns 0.
		if (MenuManager.addMenu(cmdName, (width - menuWideWidth) / 2,
				(height - BgH) / 2, menuWideWidth, BgH ) == 0) {
			for (int i = 0; i < btn_name.length; i++) {
				MenuManager.addItem(cmdName, btn_name[i]);
			}
		}
	}

	private static void drawAllyRows(){
		String cmdName = "allyadd";
		GameScreen.showMessageId((short) 2706);
		if (_cityinfo_data != null) {
			// The page label reads current over total, e.g. "2/5".
			CommandQueue.setLabel(
					"page",
					new StringBuffer().append(_cityinfo_data[1][1]).append("/")
							.append(_cityinfo_data[1][0])
							.toString());
		}
		// The menu draws as focused only while step11 is 1.
		MenuManager.renderMenu(cmdName, step11 == 1,false);

		short _rectx = ListManager.getList(cmdName)[0];
		short _recty = ListManager.getList(cmdName)[1];
		short _rectW = ListManager.getList(cmdName)[2];
		short _rectH = ListManager.getList(cmdName)[3];

		if (ListManager.getItemCount(cmdName) <= 0) {
			TipPanel.drawWindow(5, _rectx, _recty, _rectW, _rectH);
			boolean emptyList_ally = loadflag_country_index_2;
			TipPanel.drawOutlinedText(
					emptyList_ally ? LocaleStrings.localize(53,
							"di_联网数据请求", null) : LocaleStrings.localize(
							5, "di_列表为空", null), _rectx + 5, _recty + 10,
					8321219, 0, 0);
			return;
		}
		ListManager.drawList(cmdName, _rectx + _rectW,
				_recty, _rectH);

		short listData[] = ListManager.getList( cmdName);

		// Row height uses the same even split as drawAllyList.
		int _itemH = listData[5] / ListManager.getItemCount(cmdName) - 3;
		short scrollY = listData[4];

		int[] clipRect = UiDraw.getClip();
		UiDraw.setClip(_rectx, _recty - 3, _rectW, _rectH);

		for (int i = 0; i < ListManager.getItemCount(cmdName); i++) {
			int itemY = ListManager.getItemOffset(cmdName, i);
			if (itemY + _itemH - scrollY <= 0
					|| itemY - scrollY > _rectH) {
				continue;
			}

			boolean focused = false;
			// Row focus shows only while step11 is 0, so it never appears together with menu
			// focus.
			if (ListManager.getSelected(cmdName) == i	&& step11 == 0) {
				focused = true;
			}

			TipPanel.drawWindow(5, _rectx, _recty + itemY
					- scrollY, _rectW, _itemH);
			short _country_icon_id = CityMap.getCountryId(simpleAlliNationCityInfoArray[1][i]);
			if(_country_icon_id==1360){
				_country_icon_id = 2126;
			}

			short drawFrame=TipPanel.pickFrame(_country_icon_id, 0);
			int icon_h = GameScreen2.getTileX(drawFrame, 0);
			GameScreen2.drawImage(drawFrame, _rectx + 5,
					_recty + (_itemH - GameScreen2.getTileY(drawFrame, 0)) / 2 + itemY
							- scrollY, 0);
			
			// These lines use fixed offsets of 0, 20 and 40 instead of lineHeight.
			UiDraw.drawText(simpleAlliPlayerInfoArray[1][i]+"("+simpleAlliNationCityInfoArray[1][i]+")" ,
					_rectx + 10 + icon_h,_recty + itemY - scrollY, 0, 0x7EF8C3);
		
			UiDraw.drawText(LocaleStrings.localize(330, "di_国王", null)+":"+allyKings[1][i] ,
					_rectx + 10 + icon_h,_recty + itemY - scrollY+20, 0, 0x32C859);
	
			UiDraw.drawText(LocaleStrings.localize(1891, "di_标题城池数", null) +":"+allyCityCounts[1][i] ,
					_rectx + 10 + icon_h,_recty + itemY - scrollY+40, 0, 0x32C859);

			if (focused) {
				TipPanel.drawWindow(3, _rectx - 2, _recty
						+ itemY - 3 - scrollY, _rectW + 4,
						_itemH + 6);
			}
		}

		UiDraw.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
	}

	private static void drawApplyRows(){
		String cmdName = "allyapply";

		// Draws the backdrop, the header panel, the tabs, then the return button, which is
		// highlighted while walkerMode is 1.
		TipPanel.drawWindow(6, TipPanel.panelX + 1, TipPanel.panelY
				+ TipPanel.getFrameHeight(9) - 2, TipPanel.panelWidth - 2,
				TipPanel.getFrameHeight(4) + 3);
		// 画主面板
		TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9,
				TipPanel.panelWidth, 2829, false);

		TabStrip.paintTab(cmdName);

		// 画按钮
		TipPanel.drawIconPanel(menu_init_rect[0],
				menu_init_rect[1], 8,
				menu_init_rect[2], 2547, walkerMode == 1);
		short _rectx = ListManager.getList(cmdName)[0];
		short _recty = ListManager.getList(cmdName)[1];
		short _rectW = ListManager.getList(cmdName)[2];
		short _rectH = ListManager.getList(cmdName)[3];

		if (ListManager.getItemCount(cmdName) <= 0) {
			TipPanel.drawWindow(5, _rectx, _recty, _rectW, _rectH);

			// The same clamp as handleAllyMenu, since catetory is -1 until a tab has loaded.
			byte catetory_index = catetory;
			if (catetory < 0) {
				catetory_index = 0;
			}

			// A set flag means the request is out, so the "requesting" text is shown instead of
			// the "empty" text.
			boolean emptyList_ally = 
					loadflag_apply_tab [catetory_index];

			TipPanel.drawOutlinedText(
					emptyList_ally ? LocaleStrings.localize(53,
							"di_联网数据请求", null) : LocaleStrings.localize(
							5, "di_列表为空", null), _rectx + 5, _recty + 10,
					8321219, 0, 0);

			return;
		}
		
		ListManager.drawList(cmdName, _rectx + _rectW, _recty, _rectH);

		short listData[] = ListManager.getList(cmdName);

		int _itemH = listData[5] / ListManager.getItemCount(cmdName) - 3;
		short scrollY = listData[4];

		int[] clipRect = UiDraw.getClip();
		UiDraw.setClip(_rectx, _recty - 3, _rectW, _rectH);

		for (int i = 0; i < ListManager.getItemCount(cmdName); i++) {
			int itemY = ListManager.getItemOffset(cmdName, i);
			if (itemY + _itemH - scrollY <= 0
					|| itemY - scrollY > _rectH) {
				continue;
			}

			boolean focused = false;
			if (ListManager.getSelected(cmdName) == i	&& walkerMode == 0) {
				focused = true;
			}

			TipPanel.drawWindow(5, _rectx, _recty + itemY
					- scrollY, _rectW, _itemH);

			// The icon comes from the row's nation text in the current tab, with no id
			// substitution here.
			short frameId = TipPanel.pickFrame(CityMap.getCountryId(buddyRequestCountryInfo[catetory][ i]), 0);
			int icon_h = GameScreen2.getTileX(frameId, 0);
			GameScreen2.drawImage(frameId, _rectx + 5,_recty + itemY- 3- scrollY + (_itemH - GameScreen2.getTileY(frameId, 0)) / 2, 0);

			UiDraw.drawText(new StringBuffer().append(buddyRequestTitleInfo[catetory][i]).append("(").append(buddyRequestCountryInfo[catetory][i]).append(")").toString() ,
					_rectx + 10 + icon_h,_recty + itemY - scrollY, 0, 0x7EF8C3);
		
			UiDraw.drawText(LocaleStrings.localize(496, "di_结盟时间", null) ,
					_rectx + 10 + icon_h,_recty + itemY - scrollY +20, 0, 0x7EF8C3);
	
			// The third line shows the row's time value through formatDateTime.
			UiDraw.drawText(TipPanel.formatDateTime(buddyRequestTimeInfo[catetory][ i]) ,
					_rectx + 10 + icon_h,_recty + itemY - scrollY +40, 0, 0x7EF8C3);

			if (focused) {
				TipPanel.drawWindow(3, _rectx - 2, _recty
						+ itemY - 3 - scrollY, _rectW + 4,
						_itemH + 6);
			}

		}


		UiDraw.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
		// Drawn after the clip is restored, so the panel below the list is not cut off.
		TipPanel.drawTextPanel(_rectx - 2, _recty + _rectH, 10, _rectW + 13,
				"", false);

	}



}
