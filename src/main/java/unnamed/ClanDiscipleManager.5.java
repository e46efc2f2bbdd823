/*
 * Drives a set of panels built from static state: a master list, a brotherhood panel with buttons
 * and a list, a find-king name dialog, a "broMana" list with its buttons, and a mail form. Each
 * show method removes its menu group under a string key and rebuilds it through CommandQueue and
 * MenuManager, and often rebuilds a ListManager list too. Update methods then poll input and
 * return small result codes, and draw methods render rows from parallel arrays or GameData. Show
 * methods store geometry in the shared static fields that the draw methods read, so a show call
 * must come before its draw and update calls. runBrotherAction dispatches the numeric action ids
 * that handleBrotherClick picks from the clicked button.
 */
package unnamed;

// Brother, master, find-king and mail panels: layout, drawing and input handling.
public final class ClanDiscipleManager {
	private static int screenWidth=ThreadUtil.getScreenWidth();
	private static int screenHeight=ThreadUtil.getScreenHeight();
	private static int lineHeight=UiDraw.getFontHeight();
	/**
	 * Computed once at class load with integer division after the multiply, e.g. screenWidth 240
	 * gives 5*240/240 = 5 and 480 gives 10. A later change in screen size is not picked up.
	 */
	private static int scaleFactor=5*screenWidth/240;
	/**
	 * Set by showFindKing and showMailPanel and read by drawFindKingInput, so whichever of those
	 * ran last decides the dialog size.
	 */
	private static int panelWidth=0;
	private static int panelHeight=0;
	private static int rowHeight=TipPanel.getFrameHeight(8);
	/**
	 * With scaleFactor 5 this is 40+10 = 50; used as the width of the small confirm and return
	 * buttons.
	 */
	static int buttonWidth=40+2*scaleFactor;
	/**
	 * Despite its name this is used as a button width (and list-box offset), e.g. 60+2*5 = 70 at
	 * width 240.
	 */
	private static int bannerHeight=60+2*scaleFactor;
	static byte pendingAction;
	private static short[] bounds;
	/**
	 * innerBounds and listBounds are indexed as {x, y, width, height} by showBrotherList and must
	 * be non-null before it runs.
	 */
	private static short[] innerBounds;
	private static short[] listBounds;
	private static short[] outerBounds;
	private static int subState;
	private static byte channelByte;
	/**
	 * Picks the first index of the master arrays, so every drawn row reads
	 * masterNames[masterIndex][b] and its siblings.
	 */
	private static byte masterIndex;
	private static boolean isPaused;
	private static String inputName=""; //查找的国君名字
	private static byte brotherStage;
	private static boolean cityListLoaded2;
	private static String currentName;
	private static int listHeight;
	private static byte actionType2;
	private static byte manaState;
	private static boolean applyRequesting;
	/**
	 * Index into the apply arrays and into the three-entry icon table in drawManaList, so it must
	 * stay in 0..2; runBrotherAction(4) sets it to 2.
	 */
	private static byte heightByte;
	private static String mailTarget;
	private static long[] brotherIds; //兄弟数据集
	private static boolean brotherListRequesting;
	private static short boxX;
	private static short boxY;
	/**
	 * Parallel arrays: for a given first index, entry b of each describes list row b, so each row
	 * must hold at least as many entries as the list has items.
	 */
	private static long[][] applyEntries;
	private static String[][] applyNames;
	private static byte[][] applyGenders;
	private static byte[][] applyLevels;
	private static String[][] applyClasses;
	private static String[][] masterNames;
	private static byte[][] masterGenders;
	private static byte[][] masterLevels;
	private static String[][] masterClasses;
	private static byte findKingState=0;
	static byte action;
	static String adminName;
	static String armyName;
	static String cityName;
	static long deadline;
	static byte[] dataBytes;

	private static void showMasterList(){
		String listKey="chooseMaster";
		// Frame and title icon are drawn first so the tab, menu and list paint over them.
		TipPanel.drawWindow(5, TipPanel.panelX, TipPanel.panelY, TipPanel.panelWidth, 50);
		TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2906, false);
		TabStrip.paintTab(listKey);
		// channelByte 1 gives focus to the menu, and 0 gives it to the list (see the highlight
		// rule below).
		MenuManager.renderMenu(listKey, channelByte==1, false);

		short bx;short by;short bw;short bh;

		// With no registered list, a fallback rectangle is derived from the panel and a tile
		// offset. ext[3] is reduced by 5+rowHeight to leave room for a button row under the list.
		if(ListManager.getList(listKey)==null){
			int adjust=GameScreen2.getTileY(1876,0);
			short[] ext={(short)(TipPanel.panelX+5),(short)(TipPanel.contentY+adjust+5),(short)(TipPanel.panelWidth-15),(short)(TipPanel.footerY-adjust-10)};
			ext[3]-=(5+rowHeight);
			short[] r=ext;
			bx=r[0];by=r[1];bw=r[2];bh=r[3];
		}
		else{
			bx=ListManager.getList(listKey)[0];
			by=ListManager.getList(listKey)[1];
			bw=ListManager.getList(listKey)[2];
			bh=ListManager.getList(listKey)[3];
		}

		// Rows are drawn only when items exist and no request is pending. Otherwise the box shows
		// a requesting or empty-list message.
		if(ListManager.getItemCount(listKey)>0&&!isPaused){
			ListManager.drawList(listKey,bx+bw,by,bh);
			// Row pitch is list field 5 divided by the item count, minus 3 for spacing; e.g. 330
			// over 10 items gives 33-3 = 30.
			int step=(ListManager.getList(listKey)[5])/(ListManager.getItemCount(listKey))-3;
			short scrollY=ListManager.getList(listKey)[4];
			int[] old=UiDraw.getClip();
			// The clip starts 3 pixels above the box so the selection frame, drawn at w-3, is not
			// cut on the top row.
			UiDraw.setClip(bx,by-3,bw,bh);

			for(int b=0;b<ListManager.getItemCount(listKey);b++){
				// A row is kept when its bottom w+step-scrollY is above zero and its top w-scrollY
				// is within bh. For example, w=60, step=27, scrollY=90 gives -3, so that row is
				// skipped.
				int w=ListManager.getItemOffset(listKey,b);
				// skip rows scrolled out of view
				if(w+step-scrollY<=0||w-scrollY>bh) continue;
				boolean selFlag=(ListManager.getSelected(listKey)==b) && (channelByte==0);
				TipPanel.drawWindow(5,bx,by+w-scrollY,bw,step);
				String xingName=masterNames[masterIndex][b];
				String xingLv=masterClasses[masterIndex][b];
				byte xingGrade=masterLevels[masterIndex][b];
				String xingGen=((masterGenders[masterIndex][b]==0)?LocaleStrings.localize(222,"di_\u5973",null):LocaleStrings.localize(221,"di_\u7537",null));
				String zhiliao=(new String("  "+xingGen+" ("+xingLv+" "+xingGrade+LocaleStrings.localize(1586,"di_\u7ea7",null)+")"));
				// Vertical centring uses a fixed 30-pixel row height here rather than step.
				TipPanel.drawOutlinedText(xingName,bx+5,by+w-scrollY+(30-lineHeight)/2,8321219,0,0);
				// The detail text starts at bx+10 plus the name width, i.e. 5 pixels after the
				// name that starts at bx+5.
				TipPanel.drawOutlinedText(zhiliao,bx+15+UiDraw.stringWidth(xingName)-5,by+w-scrollY+(30-lineHeight)/2,3381657,0,0);
				if(selFlag){
					TipPanel.drawWindow(3,bx-2,by+w-3-scrollY,bw+4,step+6);
				}
			}
			// The previous clip is restored before returning so later drawing is not confined to
			// the list box.
			UiDraw.setClip(old[0],old[1],old[2],old[3]);
			return;
		}
		TipPanel.drawWindow(5,bx,by,bw,bh);
		TipPanel.drawOutlinedText(
				isPaused?LocaleStrings.localize(219,"di_\u8bf7\u6c42\u4e2d",null):LocaleStrings.localize(5,"di_\u5217\u8868\u4e3a\u7a7a",null),
				bx+5,by+10,8321219,
				0,0);
	}

	private static void showFindKing(){
		String key = "findKing";
		String[] ids={
			"findKing_input",
			"findKing_sure",
			"findKing_return" };
		int hZui=TipPanel.getFrameHeight(9);
		// With TipPanel.panelWidth 240 and screenWidth 240 this gives 180, and boxX = (240-180)/2
		// = 30.
		panelWidth=(TipPanel.panelWidth*3/4);
		panelHeight=(TipPanel.footerY/2);
		boxX=(short)((screenWidth-panelWidth)/2);
		boxY=(short)((screenHeight-panelHeight)/2);
		// Half of the leftover height after the title, margins, button row and a 25-pixel field;
		// e.g. panelHeight 200, hZui 20, rowHeight 30 gives (200-20-15-30-25)/2 = 55.
		int add=(panelHeight-hZui-15-rowHeight-25)/2;
		// Removing the group first keeps repeated openings from stacking duplicate items. Items
		// are placed only when addGroup returns 0.
		MenuManager.removeMenu(key, true);
		CommandQueue.addPositionedCommand(ids[0],11,-1,-1,"",panelWidth-20);
		CommandQueue.addPositionedCommand(ids[1],8,2570,2570,"",buttonWidth);
		CommandQueue.addPositionedCommand(ids[2],8,2547,2547,"",buttonWidth);
		if(MenuManager.addGroup(key)==0){
			MenuManager.addItemAt(key,ids[0],boxX+10,boxY+hZui+5+add+lineHeight);
			MenuManager.addItemAt(key,ids[1],boxX+5,boxY+panelHeight-5-rowHeight);
			MenuManager.addItemAt(key,ids[2],boxX+panelWidth-5-buttonWidth,boxY+panelHeight-5-rowHeight);
		}
		findKingState=0;
	}

	// returns 1 to search, 0 to close, -1 to stay
	private static int handleFindKingInput(){
		String key = "findKing";
		String str;
		// The name is only taken when the input window text is non-empty and differs, so clearing
		// the field keeps the previous name.
		if(!((str=WindowRegistry.getWindowText("findKing")).equals("")) && !(str.equals(inputName))){
			inputName=str;
			GameScreen.skipFrame=true;
		}
		// One key jumps to item 1, the confirm button. The other jumps to the last slot,
		// firstFreeSlot-1, which is 2 with three items.
		if(WindowRegistry.isKeyPressed(131072)){
			TipPanel.markActionTime();
			MenuManager.setSelected(key,1);
			WindowRegistry.clearInput();
		} else if(WindowRegistry.isKeyPressed(262144)){
			TipPanel.markActionTime();
			MenuManager.setSelected(key,(MenuManager.firstFreeSlot(key)-1));
			WindowRegistry.clearInput();
		}
		// A selection string ending in "2" is treated as activation of the currently selected
		// item.
		String present=MenuManager.pollSelection(key, 3);
		if(present.endsWith("2")){
			byte index = MenuManager.getSelected(key);
			if(index==0){
				String	disName=LocaleStrings.localize(1068,"di_\u6807\u9898\u541b\u4e3b\u540d\u5b57",null);
				// Opens an input window under the same "findKing" key, whose text the start of
				// this method later copies into inputName.
				WindowRegistry.addWindow("findKing", disName, inputName, 0, 0, 16, 0, false);
			} else if(index==1){
				// Returning 1 leaves the menu in place; only the return button removes it before
				// reporting 0.
				return 1;
			} else if(index==2){
				MenuManager.removeMenu(key, true);
				return 0;
			}
		}
		return -1;
	}

	private static void drawFindKingInput(){
		int hZui=TipPanel.getFrameHeight(9);
		// Position is recomputed from panelWidth and panelHeight rather than read from boxX and
		// boxY, which hold the same values.
		TipPanel.drawIconPanel((screenWidth-panelWidth)/2,(screenHeight-panelHeight)/2,9,panelWidth,2861,false);
		TipPanel.drawWindow(
				4,
				(screenWidth-panelWidth)/2,
				(screenHeight-panelHeight)/2+hZui,
				panelWidth,
				panelHeight-hZui);
		TipPanel.drawWindow(5,boxX+5,boxY+hZui+5,panelWidth-10,panelHeight-hZui-15-rowHeight);
		MenuManager.drawMenu("findKing", true);
		int x=boxX+10;
		int spare=0;
		int itemY=MenuManager.getItemY("findKing","findKing_input");
		// The label sits one lineHeight above the input item, offset by the same centring term
		// used for the name text.
		UiDraw.drawText(LocaleStrings.localize(1069,"di_\u6807\u9898\u8f93\u5165\u541b\u4e3b",null),x,itemY-(lineHeight-TipPanel.getFrameHeight(11))/2-lineHeight,0,3381657);
		if(!(inputName.equals(""))){
			// The usable text width is panelWidth-30, i.e. the 20 pixels the input button was made
			// narrower plus 10 more.
			int inputX=MenuManager.getItemX("findKing","findKing_input"), boxWidth=panelWidth-20-10;
			// names too wide for the box scroll
			if(UiDraw.stringWidth(inputName)>boxWidth){
				ScrollTextManager.showScrollText("fingKingName",inputName,inputX+5,itemY-(lineHeight-TipPanel.getFrameHeight(11))/2,boxWidth,boxWidth<UiDraw.stringWidth(inputName),16383799);
			} else {
				// Short names are drawn with a clip width 10 pixels wider than boxWidth.
				TipPanel.drawClippedText(inputName,inputX+5,itemY-(lineHeight-TipPanel.getFrameHeight(11))/2,boxWidth+10,16383799);
			}
		}
	}

	private static void showBrotherList() {
		String key = "brother";
		String ids[]={
			"bro_sendall",
			"bro_battle",
			"bro_mana",
			"bro_quit",
			"bro_wantbro",
			"bro_req",
			"bro_drenation"
		};
		MenuManager.removeMenu(key, true);
		CommandQueue.addPositionedCommand(ids[0], 8, 3126, 3126, "", bannerHeight);
		CommandQueue.addPositionedCommand(ids[1], 8, 3115, 3115, "", bannerHeight);
		CommandQueue.addPositionedCommand(ids[2], 8, 2881, 2881, "", bannerHeight);
		CommandQueue.addPositionedCommand(ids[3], 8, 3108, 3108, "", bannerHeight);
		CommandQueue.addPositionedCommand(ids[5], 8, -1, -1, "", bannerHeight+30);
		CommandQueue.addPositionedCommand(ids[6], 8, 3680, 3680, "\u7ed3\u62dc\u8bf4\u660e", bannerHeight+30);
		CommandQueue.addPositionedCommand(ids[4], 8, 3303, 3303, "\u6211\u8981\u7ed3\u62dc", bannerHeight);
		MenuManager.addGroup(key);
		// With brothers, the list loses 10 plus two button rows, which are placed inside
		// listBounds and innerBounds. The "want brother" button always sits just below
		// innerBounds.
		if(brotherIds!=null && brotherIds.length!=0) {
			listHeight=listBounds[3]-10-2*rowHeight;
			// Button pairs are centred as a block of 2*bannerHeight+5: screenWidth 240 and
			// bannerHeight 70 give x 47 and 47+75 = 122.
			MenuManager.addItemAt(key, ids[0], (screenWidth-2*bannerHeight-5)/2, listBounds[1]+listBounds[3]-2*rowHeight-5);
			MenuManager.addItemAt(key, ids[1], (screenWidth-2*bannerHeight-5)/2+5+bannerHeight, listBounds[1]+listBounds[3]-2*rowHeight-5);
			MenuManager.addItemAt(key, ids[2], (screenWidth-2*bannerHeight-5)/2, innerBounds[1]+innerBounds[3]-rowHeight-5);
			MenuManager.addItemAt(key, ids[3], (screenWidth-2*bannerHeight-5)/2+5+bannerHeight, innerBounds[1]+innerBounds[3]-rowHeight-5);
			MenuManager.addItemAt(key, ids[4], innerBounds[0], innerBounds[1]+innerBounds[3]+3);
		} else {
			// With no brothers the list keeps the full height, and half of it is split into three
			// gaps around two buttons; e.g. listHeight 200 and rowHeight 30 give (100-60)/3 = 13.
			int gap=((listHeight=listBounds[3])/2-2*rowHeight)/3;
			int spare=0;
			TipPanel.getDigitUnit(5);
			MenuManager.addItemAt(key, ids[5], (screenWidth-10-bannerHeight)/2, innerBounds[1]+gap+TipPanel.getFrameHeight(4));
			MenuManager.addItemAt(key, ids[6], (screenWidth-10-bannerHeight)/2, innerBounds[1]+gap*2+TipPanel.getFrameHeight(4)+rowHeight);
			MenuManager.addItemAt(key, ids[4], innerBounds[0], innerBounds[1]+innerBounds[3]+3);
		}
		ListManager.removeList(key);
		// setItemSize(key, 30) is called once per brother id, only when addList returns 0.
		if(ListManager.addList(key, new short[]{listBounds[0], listBounds[1], listBounds[2], (short) listHeight})==0 && brotherIds !=null){
			for(int t=0;t<brotherIds.length;t++) {
				ListManager.setItemSize(key, 30);
			}
		}
		// Stage 1 gives focus to the buttons; stage 0 means the list has focus.
		brotherStage = 1;
	}

	private static void handleBrotherClick(){
		// In list focus a click opens the selected brother's info through action 8.
		if(brotherStage == 0){
			runBrotherAction(8);
			pendingAction=6;
			return;
		}
		if(brotherStage == 1){
			String[] ids={
				"bro_sendall",
				"bro_battle",
				"bro_mana",
				"bro_quit",
				"bro_wantbro",
				"bro_req",
				"bro_drenation" };
			// currentName holds the clicked button id and must be non-null here. Both the mana and
			// the "req" buttons map to action 4; every path except the battle notice sets
			// pendingAction to 6.
			if(currentName.equals(ids[0])){
				runBrotherAction(0);
				pendingAction=6;
				return;
			}
			if(currentName.equals(ids[1])){
				TipPanel.showSureDialog(LocaleStrings.localize(68,"di_\u63d0\u793a\u672a\u5f00\u653e",null));
				return;
			}
			if(currentName.equals(ids[2])){
				runBrotherAction(4);
				pendingAction=6;
				return;
			}
			if(currentName.equals(ids[3])){
				runBrotherAction(6);
				pendingAction=6;
				return;
			}
			if(currentName.equals(ids[4])){
				runBrotherAction(10);
				pendingAction=6;
				return;
			}
			if(currentName.equals(ids[5])){
				runBrotherAction(4);
				pendingAction=6;
				return;
			}
			if(currentName.equals(ids[6])) {
				GameScreen.skipFrame=true;
				// the explanation text has to be fetched first
				if(GameScreen.pendingMessages == null || GameScreen.pendingMessages[7] == null) {
					TipPanel.showInfoDialog(LocaleStrings.localize(53,"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",null));
					GameScreen.sendUseItemRequest((byte)7);
					return;
				}
				pendingAction=6;
				runBrotherAction(13);
			}
		}
	}

	private static void drawBrotherList(){
		String key = "brother";
		// The menu is highlighted only in button stage with subState 0, and rows only in list
		// stage (see selFlag below).
		MenuManager.renderMenu("brother",brotherStage==1&&subState==0,false);
		// Requires the "brother" list registered by showBrotherList, since its bounds are read
		// unchecked.
		short bianK1 = ListManager.getList(key)[0];
		short bianK2 = ListManager.getList(key)[1];
		short bianK3 = ListManager.getList(key)[2];
		short bianK4 = ListManager.getList(key)[3];
		if(ListManager.getItemCount(key)>0&&!brotherListRequesting){
			ListManager.drawList(key, bianK1+bianK3, bianK2, bianK4);
			int step=(ListManager.getList(key)[5])/(ListManager.getItemCount(key))-3;
			short scrollY=ListManager.getList(key)[4];
			int[] old=UiDraw.getClip();
			UiDraw.setClip(bianK1,bianK2-3,bianK3,bianK4);

			for (int b=0;b<ListManager.getItemCount(key);b++) {
				int w=ListManager.getItemOffset(key,b);
				if(w+step-scrollY<=0||w-scrollY>bianK4) continue;
				boolean selFlag=(ListManager.getSelected(key)==b) && (brotherStage==0&&subState==0);
				TipPanel.drawWindow(5,bianK1,bianK2+w-scrollY,bianK3,step);
				int tempy=bianK2-scrollY+w;
				// Row b is described by brotherIds[b] looked up in GameData table 4, so brotherIds
				// must cover every list item.
				String xingName=GameData.getString(4,brotherIds[b]);
				String xingLv=GameData.getLabel(4, brotherIds[b]);
				int xingStor=GameData.getFlag(4,brotherIds[b]);
				String xingGen=((GameData.getByteField(4,brotherIds[b])==0)?LocaleStrings.localize(222,"di_\u5973",null):LocaleStrings.localize(221,"di_\u7537",null));
				String zhiliao=(new String("  "+xingGen+" ("+xingLv+" "+xingStor+LocaleStrings.localize(1586,"di_\u7ea7",null)+")"));
				// Unlike the master list, text here is centred within the computed step.
				TipPanel.drawOutlinedText(xingName,bianK1+5,tempy+(step-lineHeight)/2,8321219,0,0);
				TipPanel.drawOutlinedText(zhiliao,bianK1+15+UiDraw.stringWidth(xingName)-5,tempy+(step-lineHeight)/2,3381657,0,0);
				if(selFlag){
					TipPanel.drawWindow(3,bianK1-2,tempy-3,bianK3+4,step+6);
				}
			}
			UiDraw.setClip(old[0],old[1],old[2],old[3]);
			return;
		}
		int bHeigt1 = 0;
		int bAddH = TipPanel.getDigitUnit(5), bAddH2 = TipPanel.getDigitHeight(5);
		// shift is the button width minus the icon, digits and number width. With width 100, icon
		// 20 and digit unit 8 it is 100-43 = 57, giving x = (240-10-70+57)/2 = 108.
		int bAddW = GameScreen2.getTileX(2882,0), bAddH3 = GameScreen2.getTileY(2882,0);
		// centres the icon and the bracketed number inside the button width
		int shift = bannerHeight+30-(bAddW+3+bAddH*2+4);
		bHeigt1 = (listHeight/2-2*rowHeight)/3 + rowHeight;
		GameScreen2.drawImage(2882,(screenWidth-10-bannerHeight+shift)/2,innerBounds[1]+bHeigt1+(rowHeight-bAddH3)/2,0);
		TipPanel.drawDigit(14,5,(screenWidth-10-bannerHeight+shift)/2+bAddW+3, innerBounds[1]+bHeigt1+(rowHeight-bAddH2)/2);
		// Digit 14, the value of GameData.getPosition(), and digit 15 are drawn left to right
		// after the icon.
		TipPanel.drawNumber(5, GameData.getPosition(), -1, (screenWidth-10-bannerHeight+shift)/2+bAddW+3+bAddH+2,innerBounds[1]+bHeigt1+(rowHeight-bAddH2)/2,true);
		TipPanel.drawDigit(15,5,(screenWidth-10-bannerHeight+shift)/2+bAddW+3+bAddH*2+4, innerBounds[1]+bHeigt1+(rowHeight-bAddH2)/2);
		// quarter*2 is about listHeight/2, so the message box fills the lower half of the list
		// area.
		int quarter = listHeight/2/2;
		TipPanel.drawWindow(5, bianK1, bianK2+quarter*2, bianK3, listHeight/2);
		// cityListLoaded2 selects the requesting text over the not-yet-sworn text.
		TipPanel.drawOutlinedText(
				(cityListLoaded2)?LocaleStrings.localize(219,"di_\u8bf7\u6c42\u4e2d",null):LocaleStrings.localize(1070,"di_\u8fd8\u672a\u7ed3\u62dc",null),
				bianK1+5, bianK2+quarter*2,8321219,
				0,0);
	}

	public static void runBrotherAction(int actionID){
		// The id is stored in actionType2 before dispatch, so the last action stays readable after
		// this returns.
		if((actionType2=(byte)actionID)==0){
			showMailPanel(LocaleStrings.localize(1071,"di_\u6240\u6709\u7ed3\u62dc",null));
			return;
		}
		if(actionType2==2){
			requestBattleReport(1);
			return;
		}
		// Opens the broMana list on index 2 and marks a request pending. Until applyRequesting is
		// cleared the list shows the requesting text and the glass overlay.
		if(actionType2==4){
			GameScreen.skipFrame=true;
			showManaPanel(2);
			applyRequesting =true;
			PacketBatch.addPayload((short)6152,new byte[]{0});
			return;
		}
		if(actionType2==6){
			TipPanel.showDialog(LocaleStrings.localize(1072, "di_\u63d0\u793a\u9000\u51fa\u7ed3\u62dc", null), 0);
			return;
		}
		if(actionType2==8) {
			// The selected row indexes brotherIds directly, so a valid selection and non-null ids
			// are required.
			int index = ListManager.getSelected("brother");
			// another player's info has to be fetched, the own one is shown directly
			if(!GameData.getString(4, brotherIds[index]).equals(PlayerInfo.getPlayerName())){
				sendRoleInfoRequest(brotherIds[index],null);
				TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", null));
				openPage(0);
				return;
			}
			// For the player's own entry no request is sent; the city info layout opens as state
			// 42 with 6 recorded as the state to go back to.
			CityInfoPanel.initLayout();
			GameStateMachine.setState(42);
			GameStateMachine.setPrevState(6);
		} else {
			if(actionType2==10){
				showFindKing();
				return;
			}
			if(actionType2==13){
				// pendingMessages[7] is only reached after handleBrotherClick has confirmed it is
				// non-null.
				GameScreen.showDialog(GameScreen.pendingMessages[7],(short)3680,null,0);
			}
		}
	}

	private static void showManaPanel(int i){
		heightByte=(byte)i;
		String key = "broMana";
		String[] ids={
			"broMana_allrejust",
			"broMana_return" };
		MenuManager.removeMenu(key, true);
		CommandQueue.addPositionedCommand(ids[0],8,2893,2893,"\u5168\u90e8\u62d2\u7edd",bannerHeight);
		CommandQueue.addPositionedCommand(ids[1],8,2547,2547,"",buttonWidth);
		// Both buttons share the panel's bottom row, one at the left edge and one at the right.
		if(MenuManager.addGroup(key)==0){
			MenuManager.addItemAt(key,ids[0],TipPanel.panelX+5,TipPanel.panelY+TipPanel.panelHeight-5-rowHeight);
			MenuManager.addItemAt(key,ids[1],TipPanel.panelX+TipPanel.panelWidth-5-buttonWidth,TipPanel.panelY+TipPanel.panelHeight-5-rowHeight);
		}
		ListManager.removeList(key);
		// List rows are added only for a non-null applyEntries[heightByte], one 30-pixel size call
		// per entry.
		if(ListManager.addList(key, new short[]{
				(short) (TipPanel.panelX+5), (short) (TipPanel.contentY+5),
				(short) (TipPanel.panelWidth-15), (short) (TipPanel.footerY-15-rowHeight)
		})==0 && applyEntries !=null && applyEntries[heightByte]!=null){
			for(int t=0;t<applyEntries[heightByte].length;t++) {
				ListManager.setItemSize(key, 30);
			}
		}
		// manaState 0 means the list has focus and 1 means the menu has focus.
		manaState=0;
	}

	// returns 2 for a list entry, 1 to reject all, 0 to close, -1 to stay
	private static int updateManaPanel(){
		// Input is processed only when the action state is 0. A state of 2 from getActionState
		// also reaches the result check below.
		int gA = TipPanel.getActionState();
		String key = "broMana";
		if(gA==0){
			if (manaState == 1) {
				byte index = MenuManager.getSelected(key);
				// In menu focus with item 0 selected, key code 1 hands focus back to the list.
				if(WindowRegistry.isKeyPressed(1) && index==0) {
					manaState = 0;
					WindowRegistry.clearInput();
				}
			}
			if(WindowRegistry.isKeyPressed(131072)){
				manaState = 1;
				TipPanel.markActionTime();
				MenuManager.setSelected(key,0);
				WindowRegistry.clearInput();
			} else if(WindowRegistry.isKeyPressed(262144)){
				manaState = 1;
				TipPanel.markActionTime();
				MenuManager.setSelected(key,(MenuManager.firstFreeSlot(key)-1));
				WindowRegistry.clearInput();
			}
			String present=MenuManager.pollSelection(key, manaState == 1 ? 3 : 2);
			if(present.endsWith("2")){
				gA = 2;
			} else if(present.endsWith("1")){
				manaState = 1;
			}
			// handleInput returns the item count when moving past the last row (focus to menu),
			// -100 or below to return focus to the list, and 10000 or above for an activated row.
			int t = ListManager.handleInput(key, manaState == 0 ? 3 : 2);
			// An empty list always forces menu focus, so the buttons stay reachable.
			if (ListManager.getItemCount(key) <= 0 && manaState == 0)
				manaState = 1;
			else if (t == ListManager.getItemCount(key) && manaState == 0) {
				manaState = 1;
				WindowRegistry.clearInput();
			} else if (t <= -100)
				manaState = 0;
			else if (t >= 10000) {
				manaState = 0;
				gA = 2;
			}
		}
		if(applyRequesting) TipPanel.enableGlass();
		// Result: list focus gives 2 for an entry, menu item 1 tears down menu and list and gives
		// 0, and menu item 0 gives 1.
		if(gA==2){
			if(manaState==0){
				return 2;
			}
			if(manaState==1){
				byte index = MenuManager.getSelected(key);
				if(index==1) {
					MenuManager.removeMenu(key, true);
					ListManager.removeList(key);
					return 0;
				}
				if(index==0) {
					return 1;
				}
			}
		}
		return -1;
	}

	private static void drawManaList(){
		short icons[]={2854, 2900, 2882};
		// The title icon is chosen by heightByte, which must be 0..2.
		GameScreen.showMessageId(icons[heightByte]);
		String key = "broMana";
		boolean selFlag=false;
		MenuManager.renderMenu("broMana",manaState==1,false);
		short bianK1 = ListManager.getList(key)[0];
		short bianK2 = ListManager.getList(key)[1];
		short bianK3 = ListManager.getList(key)[2];
		short bianK4 = ListManager.getList(key)[3];
		if(ListManager.getItemCount(key)>0&&!applyRequesting){
			ListManager.drawList(key, bianK1+bianK3, bianK2, bianK4);
			int step=(ListManager.getList(key)[5])/(ListManager.getItemCount(key))-3;
			short scrollY=ListManager.getList(key)[4];
			int[] old=UiDraw.getClip();
			UiDraw.setClip(bianK1,bianK2-3,bianK3,bianK4);

			for (int b=0;b<ListManager.getItemCount(key);b++) {
				// The selection flag is set before the visibility test, but only visible rows use
				// it.
				selFlag=(ListManager.getSelected(key)==b) && (manaState==0);
				int w=ListManager.getItemOffset(key,b);
				if(w+step-scrollY<=0||w-scrollY>bianK4) continue;
				TipPanel.drawWindow(5,bianK1,bianK2+w-scrollY,bianK3,step);
				int tempy=bianK2-scrollY+w;
				String xingName=applyNames[heightByte][b];
				String xingLv=applyClasses[heightByte][b];
				byte xingGrade=applyLevels[heightByte][b];
				String xingGen=((applyGenders[heightByte][b]==0)?LocaleStrings.localize(222,"di_\u5973",null):LocaleStrings.localize(221,"di_\u7537",null));
				String zhiliao=(new String("  "+xingGen+" ("+xingLv+" "+xingGrade+LocaleStrings.localize(1586,"di_\u7ea7",null)+")"));
				TipPanel.drawOutlinedText(xingName,bianK1+5,tempy+(step-lineHeight)/2,8321219,0,0);
				TipPanel.drawOutlinedText(zhiliao,bianK1+15+UiDraw.stringWidth(xingName)-5,tempy+(step-lineHeight)/2,3381657,0,0);
				if (selFlag) {
					TipPanel.drawWindow(3,bianK1-2,tempy-3,bianK3+4,step+6);
				}
			}
			UiDraw.setClip(old[0],old[1],old[2],old[3]);
			return;
		}
		TipPanel.drawWindow(5, bianK1, bianK2, bianK3, bianK4);
		TipPanel.drawOutlinedText(
				(applyRequesting)?LocaleStrings.localize(219,"di_\u8bf7\u6c42\u4e2d",null):LocaleStrings.localize(5,"di_\u5217\u8868\u4e3a\u7a7a",null),
				bianK1+5, bianK2+10,8321219,
				0,0);
	}

	private static void showMailPanel(String gradTip) {
		String key = "mail";
		// Kept in mailTarget so it outlives this call.
		mailTarget=gradTip;
		String ids[]={
			"mail_inputTitle",
			"mail_inputCont",
			"mail_send",
			"mail_return"
		};
		int hZui=TipPanel.getFrameHeight(9);
		panelWidth = (TipPanel.panelWidth*3/4);
		panelHeight = (TipPanel.footerY*3/4);
		boxX=(short)((screenWidth-panelWidth)/2);
		boxY=(short)((screenHeight-panelHeight)/2);
		// A quarter of the height left after title, margins, button row and 75 reserved pixels;
		// e.g. panelHeight 300, hZui 20, rowHeight 30 gives (300-20-15-30-75)/4 = 40.
		int add=(panelHeight-hZui-15-rowHeight-75)/4;
		MenuManager.removeMenu(key, true);
		CommandQueue.addPositionedCommand(ids[0],11,-1,-1,"",panelWidth/2);
		CommandQueue.addPositionedCommand(ids[1],11,-1,-1,"",panelWidth/2);
		CommandQueue.addPositionedCommand(ids[2],8,2833,2833,"",buttonWidth);
		CommandQueue.addPositionedCommand(ids[3],8,2547,2547,"",buttonWidth);
		if(MenuManager.addGroup(key)==0){
			// Both text fields are shifted right by the width of their label strings and
			// vertically centred in a 25-pixel slot.
			MenuManager.addItemAt(key,ids[0],boxX+10+UiDraw.stringWidth("\u6807\u9898\uff1a"),boxY+hZui+5+add*2+25+(25-TipPanel.getFrameHeight(11))/2);
			MenuManager.addItemAt(key,ids[1],boxX+10+UiDraw.stringWidth("\u5185\u5bb9\uff1a"),boxY+hZui+5+add*3+50+(25-TipPanel.getFrameHeight(11))/2);
			MenuManager.addItemAt(key,ids[2],boxX+10,boxY+panelHeight-5-rowHeight);
			MenuManager.addItemAt(key,ids[3],boxX+panelWidth-5-buttonWidth,boxY+panelHeight-5-rowHeight);
		}
	}
}
