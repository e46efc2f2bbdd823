package unnamed;

public final class FiefScreen {

    public static int state;

    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int padX = (5 * screenWidth) / 240;
    private static int padY = (5 * screenHeight) / 320;
    
    // 面板尺寸
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int listHeight = 0;
    
    // 按钮尺寸
    private static int buttonHeight = TipPanel.getFrameHeight(8);
    private static int buttonWidth = 40 + padX * 2;
    private static int buttonWidth2 = 60+padX*2;
    
    static long playerId = -1;
    static int cityId;
    static short panelRect[];
    static short bufferB[];
    static short slotB[];
    private static short slotD[];
    private static short slotE[];
    static int pageIndex;
    private static int bonusCounts[];
    private static int lastIndex = -1;
    private static String changeName = "";

    private static short activeImages[][][];
    private static short topImages[][][];
    private static int fiefCount;
    static final int BUTTON_HEIGHT = GameScreen2.getTileY(1876, 0);
    static int selectedIndex2 = 0;
    static int scrollOffset;
    private static byte flagK;
    static short defaultSlot;
    private static int resultCode;
    private static byte actionType2;       // 驱逐类型 0驱逐 1出征 2召回
    private static long actionTarget;
    private static String targetName;
    private static long endTime;
    private static long lastSaveTime;
    private static byte flagM;
    private static int countB;
    private static String clickedButton;
    private static byte dataBytes[];
    private static int indexA;
    private static int healPhase;
    private static byte dismissFlag;
    private static byte healType;
    private static String cachedReport;
    private static int healIndex;
    private static int selectedSoldierType;

    // 监狱
    static int cityY;
    static long itemValues[];
    private static int counterC;
    private static int counterD;
    private static int counterE;
    static long fiefIds[];
    static long cityIds2[];
    static long amountSlots[];
    static int selectedRow = 0;
    static int cursorState = 0;
    private static int arrayA[];
    private static int arrayB[];
    private static int arrayC[];
    private static int arrayD[];
    private static int arrayE[];
    private static boolean flagP;
    private static long armedFlags[];
    static int itemRowHeight;
    public static long selectedItemId;
    public static int anchorY;
    public static int anchorX;
    public static long[] itemTimes;
    public static int[] itemKinds;
    public static long[] itemOwners;
    
    /**
     * Drives the fief screen by resultCode: 0 army panel, 4 item list, 6 confirm dialog, 8 waiting
     * on role info, 10 target action menu, 12 picking a destination fief. Returns 0 to leave the
     * screen and -1 to stay on it.
     */
    static int update(){
        int j;
        if(resultCode == 0)
        {
            // Only a result of 0 or -100 from ArmyPanel leaves this screen. It switches to tab 6.
            // Any other result keeps the army panel running.
            if((j = ArmyPanel.update()) != 0 && j != -100);
            else
            {
                selectTab(6);
                return 0;
            }
        } else
        if(resultCode == 4)
        {
            // A result of 1 opens the action menu for the chosen row. flag 1 lets "expel_return"
            // come back to this list.
            j = processInput();
            if(j == 1)
            {
                resultCode = 10;
                openTargetMenu(itemTimes[selectedRow], itemOwners[selectedRow], 1);
            } else
            if(j == 0)
                return 0;
        } else
        if(resultCode == 6)
        {
            // Dialog result 0 confirms and sends the action picked in showConfirm. Result 1
            // cancels and leaves the screen.
            if((j = TipPanel.checkTipResult()) == 0)
            {
                // The waiting text is localized only for expel (actionType2 0). Send and recall
                // use the fixed text.
                TipPanel.showInfoDialog(actionType2 != 0 ? "\u6d3e\u9063" : LocaleStrings.localize(2149, "di_\u9a71\u9010", null));
                if(actionType2 == 0)
                {
                    if(ArmyPanel.garrisonKind == 0)
                    {
                        // The payload for packet 4655 is two longs in this order: playerId, then
                        // endTime. The receiver reads them by position.
                        long l1 = playerId;
                        long l2 = endTime;
                        String s1 = "fiefForceExpel";
                        DataReader.createOutput(s1);
                        DataReader.writeLong(s1,l1);
                        DataReader.writeLong(s1,l2);
                        byte payload[] = DataReader.toByteArray(s1);
                        DataReader.closeOutput(s1);
                        PacketBatch.addPayload((short)4655, payload);
                    } else
                    if(ArmyPanel.garrisonKind == 1)
                    {
                        BattleScreen.requestCityForceExpel(BattleScreen.cityId, null, endTime);
                    }
                } else
                if(actionType2 == 1)
                {
                    ArmyPanel.sendExpedition(8, new long[] {
                        endTime
                    }, actionTarget, (byte)0, (byte)0, (byte)0, -1L);
                } else
                {
                    long ids[] = {
                        endTime
                    };
                    ArmyPanel.sendForceRecallList(0, ids);
                    // callMode is set after the recall list is queued. ArmyPanel then knows a
                    // forced recall is pending.
                    ArmyPanel.callMode = 6;
                }
                return 0;
            }
            if(j == 1)
                return 0;
        } else
        if(resultCode == 8)
        {
            return ClanDiscipleManager.handleInput();
        } else
        if(resultCode == 10)
        {
            String response;
            // "expel" is the default value, so an empty or unknown menu response is handled as
            // expel.
            if((response = GeneralPanel.parseResponse("expel")).equals("expel"))
            {
                resultCode = 6;
                showConfirm(0);
            } else
            if(response.equals("call"))
            {
                resultCode = 6;
                showConfirm(2);
            } else
            if(response.equals("send"))
            {
                setupList(0, 0);
                selectedRow = 0;
                resultCode = 12;
            } else
            if(response.equals("check"))
            {
                // The player's own role (matching session id) opens the local city info state 42.
                // Other roles need a server request and wait in state 8.
                if(PlayerInfo.getSessionId() == lastSaveTime)
                {
                    CityInfoPanel.initLayout();
                    GameStateMachine.setState(42);
                } else
                {
                    ClanDiscipleManager.sendRoleInfoRequest(lastSaveTime, null);
                    TipPanel.showInfoDialog(LocaleStrings.localize(158, "di_\u63d0\u793a\u73a9\u5bb6\u4fe1\u606f", null));
                    resultCode = 8;
                    ClanDiscipleManager.openPage(0);
                }
            } else if(response.equals("expel_return"))
            {
                // flagM is set only when the menu was opened from the item list. In that case
                // returning goes back to the list instead of leaving the screen.
                if(flagM != 0){
                	resultCode = 4;
                }else {
                	return 0;
                }
            } else
            {
                response.equals(GeneralPanel.responseKey);
            }
            return -1;
        } else
        if(resultCode == 12)
        {
            j = processInput();
            if(j == 0)
                return 0;
            if(j == 1)
            {
                // actionTarget must be assigned before showConfirm(1) builds its text from
                // targetName. The state 6 handler later sends the expedition to actionTarget.
                targetName = GameStateLoader.nameAt(GameStateLoader.indexOfId(actionTarget = fiefIds[selectedRow]));
                showConfirm(1);
                resultCode = 6;
            }
        }
        return -1;
    }
    
    
    /**
     * Draws the view for the same resultCode states that update handles.
     */
    static void draw(){
        if(resultCode == 0)
        {
            ArmyPanel.draw();
            return;
        }
        if(resultCode == 4)
        {
            drawItemList();
            return;
        }
        if(resultCode == 6)
        {
            TipPanel.drawTipOverlay();
        } else
        if(resultCode == 8)
        {
            ClanDiscipleManager.renderView();
        } else if(resultCode == 10)
        {
        	// The list stays visible under the action menu only when the menu was opened from the
        	// list.
        	if(flagM!=0) {
        		drawItemList();
        	}
            // The frame is drawn 10 px wider and 5 px higher on each side than the menu bounds.
            // With bounds x=100, w=50 it spans x 90 to 160.
            TipPanel.drawWindow(4, MenuManager.getBounds("expel")[0] - 10, MenuManager.getBounds("expel")[1] - 5, MenuManager.getBounds("expel")[2] + 20, MenuManager.getBounds("expel")[3] + 10);
            MenuManager.drawMenu("expel", true);
        }else if(resultCode==12) {
        	drawItemList();
        }
    }
    
    /**
     * Stores the action type that the state 6 handler in update dispatches on: 0 expel, 1 send, 2
     * recall. Only recall uses its own prompt.
     */
    private static void showConfirm(int i)
    {
        if((actionType2 = (byte)i) == 2)
        {
            TipPanel.showDialog(LocaleStrings.localize(832, "di_\u63d0\u793a\u53ec\u56de\u5c06\u9886", null), 0);
        } 
        else {
        	TipPanel.showDialog(LocaleStrings.localize(833, "re_\u63d0\u793a\u662f\u5426\u64cd\u4f5c", new String [][]{{"\u7c7b\u578b",(new StringBuffer()).append(actionType2).append("").toString()},{"\u76ee\u6807\u5c01\u5730\u540d",(new StringBuffer()).append(targetName).append("").toString()}}), 0);
        }
    }

    /**
     * The parameter names are stored as given: the first long is the target id and the second is
     * the role id compared with the session id on "check". Neither one is a time.
     */
    private static void openTargetMenu(long endTime,long lastSaveTime,int flag) {

        FiefScreen.endTime = endTime;
        flagM = (byte)flag;
        FiefScreen.lastSaveTime = lastSaveTime;

        flagK = 3;
        boolean flag1 = false;
        // flag1 is true when endTime is among the ids listed in RecordStore2 slot 0. It decides
        // between call/expel and whether "send" is offered.
        for(int i1 = 0; i1 < RecordStore2.listIds(0).length; i1++)
            if(RecordStore2.listIds(0)[i1] == endTime)
            {
                flag1 = true;
                break;
            }

        // Sized for three rows of font height 7 plus 5 px, and centred on screen.
        int h = 3 * (TipPanel.getFrameHeight(7) + 5);
        int w = 50 + padX * 2;
        MenuManager.removeMenu("expel", true);
        CommandQueue.addPositionedCommand("expel", 7, 2934, 2934, "", w);
        CommandQueue.addPositionedCommand("send", 7, 3230, 3230, "", w);
        CommandQueue.addPositionedCommand("call", 7, 2961, 2961, "", w);
        CommandQueue.addPositionedCommand("check", 7, 2933, 2933, "", w);
        CommandQueue.addPositionedCommand("expel_return", 7, 2938, 2938, "", w);
        // Items are added only when the menu is newly created (result 0). The five commands above
        // are registered first so addItem can find them.
        if(MenuManager.addMenu("expel", (screenWidth - w) / 2, (screenHeight - h) / 2, w, h) == 0)
        {
            // Garrison kind 0 offers call or expel. Kind 1 offers send only when the target was
            // found in the list. "check" and "return" are always present.
            if(ArmyPanel.garrisonKind == 0)
                MenuManager.addItem("expel", flag1 ? "call" : "expel");
            else
            if(ArmyPanel.garrisonKind == 1)
                if(flag1)
                    MenuManager.addItem("expel", "send");
            MenuManager.addItem("expel", "check");
            MenuManager.addItem("expel", "expel_return");
        }
    }
    
    
    private static void initWoundList() {
    	
    	ListManager.removeList("woundlist");
        short bounds[] = {
        		slotB[0], slotB[1], (short)(slotB[2] - 5), slotB[3]
        };
        // One list row of 55 px for each byte. Each byte is a soldier type, and its index lines up
        // with the counts from getRowInts2.
        dataBytes = GameStateLoader.getRowBytes2(GameStateLoader.indexOfId(playerId));
        if(ListManager.addList("woundlist", bounds) == 0 && dataBytes != null)
        {
            for(int i1 = 0; i1 < dataBytes.length; i1++)
                ListManager.setItemSize("woundlist", 55);

        }
        String listName = "woundlist";
        String keys[] ={"woundlist_healall","woundlist_dismissall","woundlist_illu"};
        MenuManager.removeMenu(listName, true);
        CommandQueue.addPositionedCommand(keys[0], 8, 2598, 2598, "", buttonWidth2);
        CommandQueue.addPositionedCommand(keys[1], 8, 2597, 2597, "", buttonWidth2);
        if(MenuManager.addGroup(listName) == 0)
        {
            int i1 = bufferB[0] + 5;
            int i2 = (bufferB[1]+bufferB[3]) + 3;
            // i3 is the gap that spaces the two wide buttons within the panel width, after 10 px
            // of margins and room for a narrow button.
            int i3 = (bufferB[2] - 10 - 2*buttonWidth2- buttonWidth)/2;
            MenuManager.addItemAt(listName, keys[0], i1, i2);
            MenuManager.addItemAt(listName, keys[1], i1+buttonWidth2+i3, i2);
        }
        // Resets to list mode so handleWoundPopup starts from the popup branch.
        countB = 0;    
    	
    }
    
    
    
    /**
     * Rebuilds the wound list only when the number of entries changed. The selection and scroll
     * offset are kept where possible.
     */
    private static void refreshStatus(){
    	dataBytes = GameStateLoader.getRowBytes2(cityId);
    	if(dataBytes.length==ListManager.getItemCount("woundlist")) {
    		return;
    	}
    	int i1 = ListManager.getSelected("woundlist");
    	// 保留列表的滚动位置
    	short info2 = ListManager.getList("woundlist")[4];
        
    	ListManager.removeItems("woundlist");
    	for(int j1 = 0; j1 < dataBytes.length; j1++)
            ListManager.setItemSize("woundlist", 55);
    	// A negative selection (nothing selected) is kept as is, without restoring the scroll.
    	if(i1<0) {
    		ListManager.selectItem("woundlist", i1);
    		return;
    	}
    	// If the list shrank below the old selection, the last row is selected. With 3 rows left
    	// and old index 5, row 2 is selected.
    	if(i1>=ListManager.getItemCount("woundlist")) {
    		ListManager.selectItem("woundlist", ListManager.getItemCount("woundlist")-1);
    		return;
    	}
    	ListManager.selectItem("woundlist", i1);
    	short info[] = ListManager.getList("woundlist");
    	info[4] = info2;
    }
    
    /**
     * countB 0 opens the popup for the selected wound row. countB 1 acts on the wound list's
     * bottom buttons through clickedButton. Both paths end in state 7.
     */
    private static void handleWoundPopup()
    {
        if(countB == 0)
        {
        	
        	GameScreen.skipFrame = true;
    		healPhase = 6;
    		MenuManager.removeMenu("woundpop", true);
    		CommandQueue.addPositionedCommand("woundpop_healall", 8, 2598, 2598, "治疗全部", 60+padX*2);
    		CommandQueue.addPositionedCommand("woundpop_heal", 8, 2599, 2599, "治疗", 40+padX*2);
    		CommandQueue.addPositionedCommand("woundpop_dismiss", 8, 2596, 2596, "遣散", 40+padX*2);
    		CommandQueue.addPositionedCommand("woundpop_return", 8, 2547, 2547, "返回", 40+padX*2);
    		CommandQueue.addPositionedCommand("woundpop_illu", 8, 2776, 2776, "伤兵说明", 60+padX*2);
    		int h = 5 * (TipPanel.getFrameHeight(7) + 3);
    		int x = 60+padX*2;
    		if(MenuManager.addMenu("woundpop", (screenWidth - x)/ 2, (screenHeight -h)/ 2, x, h) == 0)
    		{
    			MenuManager.addItem("woundpop", "woundpop_healall");
    			MenuManager.addItem("woundpop", "woundpop_heal");
    			MenuManager.addItem("woundpop", "woundpop_dismiss");
    			MenuManager.addItem("woundpop", "woundpop_return");
    			MenuManager.addItem("woundpop", "woundpop_illu");
    		}
    		indexA = ListManager.getSelected("woundlist");
    		// The soldier type is read from the selected row. This relies on the selection being a
    		// valid index into dataBytes.
    		selectedSoldierType = dataBytes[indexA];
        }
        else if(countB == 1)
        {
            if(clickedButton.equals("woundlist_healall"))
            {
                healType = 2;
                healPhase = 8;
                healIndex = -1;
                openTargetMenu(playerId, -1, -1);
                openHealMenu(2,LocaleStrings.localize(836, "di_现有铜钱", null)+PlayerInfo.getGold()+"\n"+LocaleStrings.localize(837, "di_现有黄金", null)+AccountStore.getLastUpdateTime()+"\n"+LocaleStrings.localize(838, "di_治疗请求", null));
            } else 
            if(clickedButton.equals("woundlist_dismissall"))
            {
            	dismissFlag = 1;
            	TipPanel.showDialog(LocaleStrings.localize(839, "di_提示遣散全部", null), 0);
            	healPhase = 9;
            }else if(clickedButton.equals("woundlist_illu"))
            {
            	healPhase = 4;
            	setTitle(1, LocaleStrings.localize(840, "di_说明伤兵", null), (short)2776);
            }
        }
        FiefScreen.state = 7;
    }
    
    private static void drawWoundList() {

       short i = ListManager.getList("woundlist")[0]; 
       short j = ListManager.getList("woundlist")[1];
       short k = ListManager.getList("woundlist")[2];
       short l = ListManager.getList("woundlist")[3];
       
       if(ListManager.getItemCount("woundlist")<=0) {
    		TipPanel.drawWindow(5,i,j,k,l);
    		TipPanel.drawOutlinedText(LocaleStrings.localize(841, "di_封无伤兵", null), i+5, j+10, 0x7EF8C3,0,0);
       } else {
           ListManager.drawList("woundlist", i+k, j , l);
           // Row height is the list's total height (index 5) divided by the row count, less 3 px
           // of spacing.
           int i1 = ListManager.getList("woundlist")[5]/ListManager.getItemCount("woundlist")-3;
           short j2 = ListManager.getList("woundlist")[4];
           int clip[] = UiDraw.getClip();
           UiDraw.setClip(i, j-3, k, l);
           for(int j1 = 0; j1 < ListManager.getItemCount("woundlist"); j1++)
           {
               int k1;
               // Skips rows that are fully above or below the visible area after the scroll offset
               // j2.
               if((k1 = ListManager.getItemOffset("woundlist", j1)) + i1 - j2 <= 0 || k1 - j2 > l){
                   continue;
               }
               boolean flag = ListManager.getSelected("woundlist") == j1;
               boolean flag1 = flag && pageIndex == 1 && countB == 0;
               TipPanel.drawWindow(5, i, j+k1-j2, k, i1);
               short icon = TipPanel.pickFrame(DataTable.iconOf(dataBytes[j1]), 0);
               int iconWidth = GameScreen2.getTileX(icon, 0);
               GameScreen2.drawImage(icon, i+5, j+k1+(i1-GameScreen2.getTileY(icon, 0))/2-j2, 0);
               
               UiDraw.drawText(LocaleStrings.localize(843, "di_兵种", null) +DataTable.nameOf(dataBytes[j1]), i+5+padY+iconWidth, j+k1-j2, 0, flag1 ? 0x5FD6D6 : GameScreen.palette[2]);
               UiDraw.drawText(LocaleStrings.localize(842, "di_伤兵人数", null)+ (GameStateLoader.getRowInts2(cityId))[j1], i+5+padY+iconWidth, j+k1+27- j2, 0,flag1 ? 0xF9FF37 : GameScreen.palette[2]);
               if(flag1)
                   TipPanel.drawWindow(3, i-2, j+k1-3-j2, k+4, i1+6);
           }

           // Restores the caller's clip, which was narrowed to the list area for drawing the rows.
           UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
       }
       MenuManager.renderMenu("woundlist", countB == 1 && pageIndex == 1, false);
    	
    }
    
    /**
     * Stores the heal type and the report text shown with the copper/gold heal buttons. The
     * buttons sit on one row 5 px above the panel bottom.
     */
    private static void openHealMenu(int i, String s){
    	healType = (byte)i;
    	cachedReport = s;
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = TipPanel.footerY - buttonHeight - 15;
        String listName = "healSoldier";
        String keys[] ={"healSoldier_heal","healSoldier_gold","healSoldier_return"};
        MenuManager.removeMenu(listName, true);
        CommandQueue.addPositionedCommand(keys[0], 8, 2901, 2901, LocaleStrings.localize(2230, "di_铜钱治疗", null), buttonWidth2);
        CommandQueue.addPositionedCommand(keys[1], 8, 2876, 2876, LocaleStrings.localize(2231, "di_黄金治疗", null), buttonWidth2);
        CommandQueue.addPositionedCommand(keys[2], 8, 2547, 2547, "", buttonWidth);
        if(MenuManager.addGroup(listName) == 0)
        {
            int i1 = (TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight);
            MenuManager.addItemAt(listName, keys[0], TipPanel.panelX+ 5, i1);
            MenuManager.addItemAt(listName, keys[1], (screenWidth - buttonWidth2) / 2, i1);
            MenuManager.addItemAt(listName, keys[2], TipPanel.panelX+ TipPanel.panelWidth - 5 - buttonWidth, i1);
        }   	
    	
    }
    
    
    private static void initPrisonList() {
        ListManager.removeList("prison");
        // Prison row height is two text lines, but never less than 60 px.
        counterC = 2 * UiDraw.getFontHeight();
        if(counterC < 60)
            counterC = 60;
        itemValues = RecordStore2.idsOwnedBy(playerId, 1);
        if(ListManager.addList("prison", new short[] {
            slotB[0], slotB[1], slotB[2], (short)(slotB[3] - 5)
        }) == 0)
        {
            for(int i1 = 0; i1 < itemValues.length; i1++)
                ListManager.setItemSize("prison", counterC);
        }
    }

    
    
    /**
     * Opens the detail view for the prisoner at cityY and switches to state 8.
     */
    private static void openPrisonerDetail()
    {
        state = 8;
        GeneralPanel.openDetail(itemValues[cityY], 1);
    }
    
    private static void drawPrisonList() {
    	int j = slotB[1]+3;
    	short i = slotB[0];
    	
    	if(ListManager.getItemCount("prison") <= 0)
    	{ 
    		TipPanel.drawWindow(5, slotB[0], slotB[1], slotB[2], slotB[3]);
    		TipPanel.drawOutlinedText(LocaleStrings.localize(848, "di_提示封无俘虏", null),  slotB[0]+5, j+10, 0x7EF8C3,0,0);
        } else
        {
            ListManager.drawList("prison", slotB[0]+ slotB[2]-5, slotB[1]+5, slotB[3]-10);
        	
            int clip[] = UiDraw.getClip();
            int j1 = ListManager.getList("prison")[4];
            UiDraw.setClip(slotB[0], slotB[1]-3, slotB[2], slotB[3]);
            for(int i1 = 0; i1 < itemValues.length; i1++)
            {
                int k;
                // Culls rows that lie outside the list viewport after applying the scroll offset
                // at index 4.
                if((k = ListManager.getItemOffset("prison", i1))- ListManager.getList("prison")[4] >= ListManager.getList("prison")[3] || k- ListManager.getList("prison")[4] + counterC <= 0){
                    continue;
                }
                boolean flag = pageIndex == 1 && cityY == i1;
                TipPanel.drawWindow(5, i, j+k-j1, slotB[2]-10, counterC);
                int j2 = RecordStore2.indexOf(1, itemValues[i1]);
                short icon = TipPanel.pickFrame(RecordStore2.portraitOf(1, j2), 0);
                int iconWidth = GameScreen2.getTileX(icon, 0);
                GameScreen2.drawImage(icon, i+5, j+k+3-j1, 0);
                
                UiDraw.drawText(RecordStore2.nameOf(1, j2), i+5+iconWidth+padX, j+k-j1, 0, flag? 0x339999 : GameScreen.palette[2]);
                UiDraw.drawText((new StringBuffer()).append("(").append(LocaleStrings.localize(32, "res_将领等级", new String[][] {
                    new String[] {
                        "\u7B49\u7EA7", (new StringBuffer()).append(RecordStore2.levelOf(1, j2)).append("").toString()
                    }
                })).append(RecordStore2.titleOf(1, j2)).append(")").toString(), i+5+iconWidth+2* padX+UiDraw.stringWidth(RecordStore2.nameOf(1, j2)), j+k-j1, 0, flag? 0xF9FF37 : GameScreen.palette[2]);
                UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(1995, "di_标题成长", null)).append(":").append(RecordStore2.growthOf(1, j2)).toString(), i+5+iconWidth+padX, j+k + counterC / 2- j1, 0, flag? 0x5FD6D6 : GameScreen.palette[2]);
                UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(849, "di_忠诚", null)).append(RecordStore2.loyaltyOf(1, j2)).toString(), i+5+iconWidth+2*padX+UiDraw.stringWidth((new StringBuffer()).append(LocaleStrings.localize(1995, "di_标题成长", null)).append(":").append(RecordStore2.growthOf(1, j2)).toString()), j+k + counterC / 2-j1, 0, flag? 0xF9FF37 : GameScreen.palette[2]);
                
                if(flag)
                    TipPanel.drawWindow(3, i-2, j+k-j1-3, slotB[2]-6, counterC + 6);
                
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    	
    }
    
    
    /**
     * i picks the data source (0 fiefs, 1 generals, 2 cities, 3 item times) and j picks the
     * variant within it. flagP adds the extra left-side buttons.
     */
    static void setupList(int i,int j){
    	
        counterD = i;
        counterE = j;
        int i1 = 0;
        flagP = false;
        if(counterD == 0)
        {
        	if(counterE ==0) {
        		fiefIds = GameStateLoader.activeIds();
        	}else if(counterE == 1) {
                flagP = true;
                anchorX = BattleScreen.cityRegionW;
                anchorY= BattleScreen.cityRegionH;
                fiefIds = BattleScreen.fiefKeys;
        	}else if(counterE==2) {
        		flagP = false;
        		fiefIds = GameStateLoader.idsInGroup(BattleScreen.cityId);
        	}else if(counterE==3) {
        		flagP =false;
        		fiefIds = new long[ClanDiscipleManager.npcNames.length];
        	}else if(counterE==4) {
                anchorX = ArmyPanel.currentGarrison;
                anchorY = ArmyPanel.listReady;
                if(ArmyPanel.pendingIds==null) {
                	fiefIds = new long[0];
                }else {
                	fiefIds = ArmyPanel.pendingIds;
                }
                flagP = true;
        	}else if(counterE==5) {
        		// 排除当前选中的一项
        		fiefIds = new long[GameStateLoader.activeIds().length-1];
        		int k =0;
        		for(int i2=0;i2<GameStateLoader.activeIds().length;i2++) {
        			if(GameStateLoader.activeIds()[i2]==ArmyPanel.selectedId) {
        				continue;
        			}
        			fiefIds[k]=GameStateLoader.activeIds()[i2];
        			k++;
        		}			
        	}
            i1 = fiefIds.length;
            
            
        } else
        if(counterD == 1)
        {
        	   if(counterE==0){
        		   GeneralPanel.loadList((byte)1);
        		   amountSlots = GeneralPanel.listIds;
        	   }else if(counterE==1){
        		   GeneralPanel.loadList((byte)0);
        		   amountSlots = GeneralPanel.listIds;
        	   }else if(counterE==3) {
        		   amountSlots = RecordStore2.idsOwnedBy(ArmyPanel.selectedId,0);
        		   // Every armed flag starts at -1, meaning none is assigned.
        		   armedFlags = new long[amountSlots.length];
        		   for(int i2=0;i2<armedFlags.length;i2++) {
        			   armedFlags[i2] = -1;
        		   }
        	   }else if(counterE==2) {
        		   amountSlots = ArmyPanel.candidateIds;
        	   }
            i1 = amountSlots.length;
        } else
        if(counterD == 2)
        {
        	if(counterE ==0) {
        		cityIds2 = ItemStore.allIds();
        	}else if(counterE==1) {
        		cityIds2 = ItemStore.idsOf(3, 1);
        	}else if(counterE==3) {
        		TipPanel.showInfoDialog(LocaleStrings.localize(850, "di_联网城池列表", null));
        		// This city list arrives from the network. cityIds2 keeps its previous value until
        		// the reply arrives, and a null value gives an empty list.
        		requestMoveableCitys(1);
        		flagP=true;
        	}
           
            if(cityIds2 != null){
            	i1 = cityIds2.length;
            }
            else{
            	i1=0;
            }
        } else
        if(counterD==3)
        {
            flagP = true;
            i1 = itemTimes.length;
        }
        
    	int i2 = 40 + padX*2;
    	int l = TipPanel.getFrameHeight(8);
    	// i3 is the spare width left after three buttons and 40 px, split into thirds to use as a
    	// gap.
    	int i3 = (TipPanel.panelWidth - 10 - i2*3-30)/3;
        arrayA = new int[] {
            TipPanel.panelX+TipPanel.panelWidth - i2 - 5, TipPanel.panelY+TipPanel.panelHeight - 5 - l, i2, l
        };
        if(flagP)
        {
            arrayC = (new int[] {
            		TipPanel.panelX+5, TipPanel.panelY+TipPanel.panelHeight - 5 - l, i2, l
            });
            arrayB = (new int[] {
            		TipPanel.panelX+5 + i2, TipPanel.panelY+TipPanel.panelHeight - 5 - l, i2, l
            });
            arrayD = (new int[] {
            		TipPanel.panelX+5 + i2*2+i3, TipPanel.panelY+TipPanel.panelHeight - 5 - l, i2, l
            });
        }
        if(counterD==1 && counterE==3) {
        	arrayE = (new int[] {
        			TipPanel.panelX+5 , TipPanel.panelY+TipPanel.panelHeight - 5 - l, i2, l
        	});
	    }
        ListManager.removeList("itemlist");
        // Every data source used here has a fixed row height of 60. Other values fall back to
        // three text lines, with a minimum of 60.
        if(counterD==0 || counterD==1 || counterD==2 || counterD==3) {
            itemRowHeight=60;
        }else {
            itemRowHeight = 3 * UiDraw.getFontHeight();
            if(itemRowHeight < 60)
                itemRowHeight = 60;
        }
        if(ListManager.addList("itemlist", new short[] {
                (short)(TipPanel.panelX +5), (short)(TipPanel.contentY +5), (short)(TipPanel.panelWidth- 10), (short)(TipPanel.footerY - 15- l)
            }) == 0)
            {
            for(int j1 = 0; j1 < i1; j1++)
                ListManager.setItemSize("itemlist", itemRowHeight);

        }
        // Always starts the list at the first row with the cursor state reset.
        ListManager.selectItem("itemlist", 0);
        selectedRow = 0;
        cursorState = 0;  	
    	
    	
    }
    
    
    /**
     * Returns -1 when there is no city list or it is empty. Otherwise returns the id at the
     * selected row.
     */
    public static long getSelectedCityId(){
    	if(cityIds2==null || cityIds2.length==0) {
    		return -1;
    	}
    	return cityIds2[selectedRow];
    }
    
    public static int getSelectedRow(){
    	return selectedRow;
    }
}
