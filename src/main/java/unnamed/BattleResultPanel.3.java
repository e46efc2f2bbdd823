/*
 * Draws and drives a full-screen panel whose content is chosen each frame from shared static
 * state. paint() first branches on lastCode, then on a sub-selector: actionKind, cellKind,
 * battleState or exitStage. For the list pages, openPage() sets the page kind, rebuilds the bottom
 * button row and either lays out the list or requests chapter data. handleListInput() runs each
 * frame to move focus between the list and the buttons, open a chapter's stage detail or the group
 * set-up, and returns 0 when the return button is confirmed. drawEntries() renders the rows laid
 * out by layoutEntries() from the parallel chapter arrays.
 */
package unnamed;

public final class BattleResultPanel
{
    private static int fontHeight = UiDraw.getFontHeight();
    /**
     * Recomputed in openPage(); used as the width of the list and of the detail text area.
     */
    private static int clipWidth = TipPanel.panelWidth - 15;
    /**
     * Set only in openPage(), so layoutEntries() and drawEntries() depend on openPage() having run
     * first.
     */
    private static int clipHeight;
    /**
     * Narrow return-button width; the description button on the next line is 20 pixels wider.
     */
    private static int buttonWidth = 40 + 2 * BattleResultPanel.buttonPadding;
    private static int wideButtonWidth = 60 + 2 * BattleResultPanel.buttonPadding;
    private static int margin = TipPanel.getFrameHeight(8);

    /**
     * Element 0 is the text colour for the group title and the cost lines in drawEntries().
     */
    private static int[] colors;

    /**
     * When busy2 or pending is set, paint() redraws the backdrop once and then clears both flags.
     */
    private static boolean busy2;
    private static boolean pending;
    /**
     * Top-level selector for paint(): 0 dispatches on actionKind, 4 on cellKind, 1 on battleState
     * and 5 on exitStage; handleListInput() sets it to 0 when a chapter is entered.
     */
    private static byte lastCode;
    private static byte exitStage = 0;
    private static byte nextStage = 0;

    private static String bakImageKey = "copyergroupbakimage";
    public static boolean active;

    /**
     * Sub-state under lastCode 0; 1 and 5 draw the list, 2 draws the stage detail, 6 is set when
     * group set-up opens, and 8 and 16 draw a pending message.
     */
    static byte actionKind;

    /**
     * Only read under actionKind 19; values other than 1 and 2 draw nothing there.
     */
    private static byte joinPhase;
    private static short markerId;
    /**
     * Page shown by the list: 0 is the chapter list and 1 is the group list; set by openPage().
     */
    private static byte kind;

    private static String unitListKey = "copyunitelist";
    /**
     * 0 means focus is on the list rows, and 1 means focus is on the bottom button row.
     */
    private static int chooseMode;
    /**
     * 30 on the group page to leave room for its title bar, otherwise 0; it moves the list top
     * down and shortens the list by the same amount.
     */
    private static int headerHeight;
    /**
     * Selected chapter row, which indexes every per-chapter array; colIndex holds the group-list
     * selection instead.
     */
    private static int currentIndex;
    private static int colIndex;

    /**
     * True while chapter data has been requested; it enables the glass overlay and triggers the
     * deferred layout in handleListInput().
     */
    private static boolean busy;

    private static String chooseComKey = "copyerchoosecom";
    private static String chooseSelKey = "copyerchoosesel";
    private static String infoPanelKey = "copyerinfopanel";
    /**
     * Which detail-screen menu draws as focused: 0 highlights the selection menu and 2 the command
     * menu.
     */
    private static int detailFocus;
    /**
     * Height unit of the detail screen: the title bar is one unit tall and the stage strip two.
     */
    private static int itemWidth = 30;
    /**
     * Index of the stage within the current chapter; it picks the title name, the info text and
     * the highlighted cell.
     */
    private static int selectedIndex;
    private static int firstItemX;
    private static int selectedItemY;
    /**
     * Horizontal shift applied to every cell of the stage strip and to the highlight frame.
     */
    private static int columnOffset;

    private static String createGroupKey = "creategroupsetcom";
    private static int anchorY;
    /**
     * The first four entries are overwritten from AccountStore when group set-up opens; the last
     * is always set true.
     */
    private static boolean[] difficultyFlags = {
        false, false, false, false, true
    };

    private static byte cellKind;
    private static byte battleState;
    private static int savedIndex;

    public static byte battleMode;
    private static byte lastChoice;

    /**
     * Parallel per-chapter arrays share the chapter index; chapterUnits, memberOpen and
     * memberLevels are further indexed by stage.
     */
    private static short[] chapterIds;
    private static String[] chapterNames;
    private static short[] costIds;
    private static short[] costs;
    private static short[] rewards;
    private static boolean[] unlocked;
    private static short[][] chapterUnits;
    private static boolean[][] memberOpen;
    /**
     * A level of -1 is drawn as zero stars.
     */
    private static byte[][] memberLevels;
    private static short[] copyerIds;

    static short selectedId;
    static int frameCounter;

    /**
     * Matches case 1 of the cellKind switch in paint().
     */
    private static final byte REWARD_EXPLOITS = 1;

    public static void paint()
    {
        // Runs at the start of every frame, before any branch draws.
        GameScreen.releaseBackup();
        if(!active)
        {
            // When the panel is inactive, a full-screen box is drawn only for layout type 0
            // combined with CopyerList mode 1.
            if(GameScreen.getLayoutType() == 0 && CopyerList.getMode() == 1)
                GameScreen.drawBox(GameScreen.paletteGroups[2][0], GameScreen.paletteGroups[2][1], 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        if(busy2)
        {
            // Unless lock mode is 1, the city map is rendered into a cached image with the group
            // panel on top, then base graphics are restored and the image is blitted; with lock
            // mode 1 only the group panel is drawn.
            if(lastCode == 1)
            {
                if(GameScreen.getLockMode() != 1)
                    UiDraw.initCachedImage(bakImageKey);
                if(GameScreen.getLockMode() != 1)
                    CityMap.drawCityMap();
                drawGroupPanel();
                if(GameScreen.getLockMode() != 1)
                {
                    UiDraw.initBaseGraphics();
                    UiDraw.drawCachedImage(bakImageKey, 0, 0, 0, 0);
                }
            }
            // A tint is laid over the whole display, and both flags are cleared so this backdrop
            // pass runs once per request.
            UiDraw.fillTiled(0, 20, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            busy2 = false;
            pending = false;
        }
        if(lastCode == 0)
        {
            if(actionKind == 1)
            {
                drawEntries();
            }else
            if(actionKind == 2)
            {
                // The title is the chapter's image when that layer exists; otherwise it falls back
                // to the chapter name as text.
                if(GameScreen2.hasLayer(costs[currentIndex]))
                {
                    GameScreen.showMessageId(costs[currentIndex]);
                } else
                {
                    GameScreen.showMessage(chapterNames[currentIndex]);
                }
                // top leaves room for the header tile, a one-unit title bar and gaps; for example,
                // panelY 20 and tile height 40 give 20+10+40+30+10 = 110, so the title bar sits at
                // 77 with height 30.
                int left =  TipPanel.panelX + 5;
                int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + itemWidth + 10;
                int width =  ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
                int height =  TipPanel.panelY + TipPanel.panelHeight - 4 - margin - 5 - top;
                TipPanel.drawWindow(5, left, top - itemWidth - 3, width, itemWidth);
                GameScreen2.hasLayer(costs[currentIndex]);
                // The stage name is centred horizontally in the title bar and vertically by
                // (itemWidth - fontHeight) / 2.
                TipPanel.drawOutlinedText(ItemData.getName(chapterUnits[currentIndex][selectedIndex]), left + (width - UiDraw.stringWidth(ItemData.getName(chapterUnits[currentIndex][selectedIndex]))) / 2, (top - itemWidth - 3)+(itemWidth-fontHeight)/2, 0x7b0000, 0xfeff91, 0);
                TipPanel.drawWindow(5, left, top, width, itemWidth * 2);
                // The same image is drawn at both ends of the strip with different last arguments,
                // inset 5 pixels from each edge.
                int arrowWidth = GameScreen2.getTileX(1644, 2);
                int arrowHeight = GameScreen2.getTileY(1644, 2);
                GameScreen2.drawImage(1644, (left + 5), top + MathUtil.abs(itemWidth - arrowHeight) / 2 + 3, 2);
                GameScreen2.drawImage(1644, (left + width - 5 - arrowWidth), top + MathUtil.abs(itemWidth - arrowHeight) / 2 + 3, 0);
                TipPanel.drawWindow(5, left, top + itemWidth * 2 + 3, width, height - itemWidth * 2);
                MenuManager.renderMenu(chooseSelKey, detailFocus == 0, false);
                TipPanel.pickFrame(ItemData.getLevel(chapterUnits[currentIndex][selectedIndex]), 0);
                // Cell size is read from the "sel0" command and used for every cell of the strip.
                int cellHeight = CommandQueue.getDuration("sel0");
                int cellWidth = CommandQueue.getCooldown("sel0");
                // stripWidth is the space left between the two arrows.
                int stripWidth = ((left + width) - 5 - arrowWidth) - ((left + 5) + arrowWidth);
                String cellKeys[] = new String[chapterUnits[currentIndex].length];
                int frames[] = new int[chapterUnits[currentIndex].length];
                // Each stage's frame is chosen from its level so that every cell can be drawn
                // below.
                for(int idx = 0; idx < chapterUnits[currentIndex].length; idx++)
                {
                    cellKeys[idx] = (new StringBuffer()).append("sel").append(idx).toString();
                    frames[idx] = TipPanel.pickFrame(ItemData.getLevel(chapterUnits[currentIndex][idx]), 0);
                }

                // Each cell takes cellWidth + 6. For example, stripWidth 210 and cellWidth 34 fit
                // 5 cells, and the 10 pixels left over are split to centre the row (5 each side).
                int visibleCells = stripWidth / (cellWidth + 6);
                // Position of the selected cell before columnOffset, minus 3 so that the highlight
                // frame, 6 pixels larger than a cell, surrounds it.
                firstItemX =((left + 5) + arrowWidth + 3) + selectedIndex * (cellWidth + 6) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 - 3;
                int savedClip[] = UiDraw.getClip();
                // The clip covers only whole cell slots, so cells shifted out by columnOffset are
                // cut off; the caller's clip is restored after the loop.
                UiDraw.setClip(((left) + arrowWidth + 5) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 - 3, top - 3, stripWidth - (stripWidth - visibleCells * (cellWidth + 6))+3, 2 * itemWidth);
                for(int cell = 0; cell < cellKeys.length; cell++)
                {
                    // Cell x is the strip start plus cell times (cellWidth + 6), plus the centring
                    // margin and columnOffset; each cell is vertically centred in the two-unit
                    // strip.
                    GameScreen2.drawImage(frames[cell], (((left + 5) + arrowWidth + 3) + cell * (cellWidth + 6) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 + columnOffset), top + MathUtil.abs((itemWidth * 2 - cellHeight) / 2), 0);
                    // Stages that are not open get an overlay image and no stars.
                    if(!memberOpen[currentIndex][cell])
                    {
                        GameScreen2.drawImage(3719, (((left + 5) + arrowWidth + 3) + cell * (cellWidth + 6) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 + columnOffset), top + MathUtil.abs((itemWidth * 2 - cellHeight) / 2), 0);
                    }else{
                        int xx = (((left + 5) + arrowWidth + 3) + cell * (cellWidth + 6) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 + columnOffset);
                        int yy = top + MathUtil.abs((itemWidth * 2 - cellHeight) / 2) + cellHeight - GameScreen2.getTileY(3718, 0)-3;
                        // A level of -1 is treated as 0, so no stars are drawn.
                        byte level=(byte)(memberLevels[currentIndex][cell]!=-1?memberLevels[currentIndex][cell]:0);
                        // one star per level, centered under the cell
                        for(int star=0; star<level; star++){
                            // The start offset centres the whole star row; for example, cellWidth
                            // 34, star width 8 and level 3 give (34 - 24) / 2 = 5, and xx then
                            // advances one star width per star.
                            GameScreen2.drawImage(3718, xx+(cellWidth-level*GameScreen2.getTileX(3718, 0))/2, yy, 0);
                            xx+=GameScreen2.getTileX(3718, 0);
                        }
                        // Every open cell except the selected one gets a type-8 frame; the test
                        // matches the cell's x against firstItemX + 3.
                        if((firstItemX + columnOffset) + 3!=(((left + 5) + arrowWidth + 3) + cell * (cellWidth + 6) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 + columnOffset))
                            TipPanel.drawWindow(8, (((left + 5) + arrowWidth + 3) + cell * (cellWidth + 6) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 + columnOffset), top + MathUtil.abs((itemWidth * 2 - cellHeight) / 2), cellWidth, cellHeight);
                    }
                }
                // The highlight uses the stored selectedItemY, not the strip top computed in this
                // frame.
                TipPanel.drawWindow(3, ((firstItemX) + columnOffset), selectedItemY, cellWidth + 6, cellHeight + 6);
                UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                MenuManager.renderMenu(chooseComKey, detailFocus == 2, false);
                // Element 5 of the info panel entry is its scroll offset; the wrapped text below
                // is shifted up by that amount.
                short scrollOffset = ImageCache.getEntry(infoPanelKey)[5];
                ImageCache.drawEntry(infoPanelKey, (left + clipWidth), top + 2 * itemWidth + 3, height - 2 * itemWidth);
                UiDraw.drawText(LocaleStrings.localize(1136, "di_\u5173\u5361\u8be6\u60c5", null), left, top + 2 * itemWidth + 3 + 5, 0, 0x337719);
                UiDraw.setColor(0x5fd6d6);
                // Shows the stage's info when it is open, otherwise a localized fallback, wrapped
                // within clipWidth - 5 and below the heading line.
                UiDraw.getWrappedTextBottom(memberOpen[currentIndex][selectedIndex] ? ItemData.getInfo(chapterUnits[currentIndex][selectedIndex]) : LocaleStrings.localize(2091, "di_\u5173\u5361\u672a\u89e3", null), left + 5, ((top + 2 * itemWidth + 3 + 5) - scrollOffset) + fontHeight, left + 5, (top + 2 * itemWidth + 3 + 5) + fontHeight, (clipWidth - 5), (height - 2 * itemWidth - 5) - fontHeight);
}else if(actionKind  == 3)
drawResultPanel();
else if(actionKind  == 4)
drawChests();
else if(actionKind  == 5)
drawEntries();
else if(actionKind  == 6)
drawMenuLabels();
else if(actionKind  == 7)
ArmyPanel.render2();
else if(actionKind  == 8)
GameScreen.drawMessage();
else if(actionKind  == 16)
GameScreen.drawMessage();
else if(actionKind  == 9)
drawGongluePanel();
else if(actionKind  == 10)
{
	// actionKind 10 draws the same panel as 9, plus a framed popup that extends 10 pixels past the
	// "statepop" menu bounds on every side.
	drawGongluePanel();
	TipPanel.drawWindow(4, MenuManager.getBounds("statepop")[0] - 10, MenuManager.getBounds("statepop")[1] - 10, MenuManager.getBounds("statepop")[2] + 20, MenuManager.getBounds("statepop")[3] + 20);
	MenuManager.renderMenu("statepop", true, false);
}else if(actionKind  == 11)
SceneController.render();
else if(actionKind  == 12)
{
	// For this state paint() draws the script download panel.
	CopyerList.drawPanel();
}else if(actionKind  == 13)
ArmyPanel.render2();
else if(actionKind  == 14)
TipPanel.drawTip();
else if(actionKind  == 15)
ClanDiscipleManager.renderView();
else if(actionKind  == 17)
TipPanel.drawTip();
else if(actionKind  == 18)
FiefScreen.drawBuyPanel();
else if(actionKind  == 19)
{
	// Phase 1 shows the result panel with a tip, phase 2 the army panel.
	if(joinPhase==1)
	{
		drawResultPanel();
		TipPanel.drawTip();
	}else if(joinPhase==2)
	{
		ArmyPanel.render2();
	}
}
}else
if(lastCode == 4)
{
	// Values 1 and 4 both draw the result panel; values outside 1–5 draw nothing.
	switch(cellKind )
	{
		case REWARD_EXPLOITS:
		{
			
			drawResultPanel();
			break;
		}
		case 2:
		{
			drawRewardPanel();
			break;
		}
		case 3:
		{
			drawRewardList();
			break;
		}
		case 4:
		{
			drawResultPanel();
			break;
		}
		case 5:
		{
			// Stages 1 and 2 show only the tip; any other value renders the cartoon scene.
			if((nextStage  == 2) || (nextStage  == 1))
			{
				TipPanel.drawTip();
			}else
			SceneController.render();
			break;
		}
	}
}else
if(lastCode == 1)
{
	// Same one-shot backdrop pass as above, but the map is redrawn and tinted only when lock mode
	// is not 1, and no group panel is drawn into the cache.
	if(busy2 || pending)
	{
		if(GameScreen.getLockMode() != 1)
			UiDraw.initCachedImage(bakImageKey);
		if(GameScreen.getLockMode() != 1)
			CityMap.drawCityMap();
		if(GameScreen.getLockMode() != 1)
		{
			UiDraw.initBaseGraphics();
			UiDraw.drawCachedImage(bakImageKey, 0, 0, 0, 0);
			UiDraw.fillTiled(0x1a2a02, 80, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
		}
		busy2 = false;
		pending = false;
	}
	// battleState values outside 1–5 draw nothing beyond the backdrop.
	if(battleState == 1)
	{
		drawGroupPanel();
	}else
	if(battleState == 2)
	{
		TipPanel.drawTip();
	}else
	if(battleState == 3)
	{
		ArmyPanel.render2();
	}else
	if(battleState == 4)
	{
		drawList();
	}else
	if(battleState == 5)
	{
		ClanDiscipleManager.renderView();
	}
}else
if(lastCode == 5)
{
	if((exitStage  == 2) || (exitStage  == 1))
	{
		TipPanel.drawTip();
	}else
	SceneController.render();
}
// Drawn last so that the tip sits above every panel.
if(TipPanel.tipVisible)
TipPanel.drawTip();
}

    private static void openPage(byte pageIndex)
    {
        kind = pageIndex;
        headerHeight = 0;
        // Index 0 is the return button and index 1 the description button; the order matters
        // because MenuManager slot 0 is treated as the description button in handleListInput().
        String[] commandKeys = new String[]
        {
            "maincopy_return", "maincopy_deranation"
        };
        // Sizes are recomputed on every open so that the list follows the current panel geometry.
        clipWidth = TipPanel.panelWidth - 15;
        clipHeight = TipPanel.footerY - 15 - margin;
        // The previous button menu is removed before commands are re-added, so reopening does not
        // stack buttons.
        MenuManager.removeMenu(unitListKey, true);
        if(kind == 0)
        {
            // lastChoice is reset only when the chapter page opens.
            lastChoice = -1;
            CommandQueue.addPositionedCommand(commandKeys[1], 8, 3706, 3706, "\u526f\u672c\u8bf4\u660e", wideButtonWidth);
            CommandQueue.addPositionedCommand(commandKeys[0], 8, 2547, 2547, "", buttonWidth);
        }else if(kind == 1){
            headerHeight = 30;
            CommandQueue.addPositionedCommand(commandKeys[1], 8, 3715, 3715, "\u7ec4\u961f\u8bf4\u660e", wideButtonWidth);
            CommandQueue.addPositionedCommand(commandKeys[0], 8, 2547, 2547, "", buttonWidth);
        }
        // Items are placed only when addGroup returns 0: the description button goes bottom-left
        // and the return button bottom-right.
        if(MenuManager.addGroup(unitListKey) == 0)
        {
            MenuManager.addItemAt(unitListKey, commandKeys[1], TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - margin);
            MenuManager.addItemAt(unitListKey, commandKeys[0], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - margin);
        }
        // The old list is dropped and focus returns to the rows; the new list is built either
        // below or later in handleListInput().
        ListManager.removeList(unitListKey);
        chooseMode = 0;
        if(kind == 0)
        {
            // chapter data not loaded yet: request it and lay out the list once it arrives
            if (chapterNames == null)
            {
                busy = true;
                // busy stays set until handleListInput() sees chapterNames filled and lays the
                // list out.
                sendLeave();
            } else
            {
                layoutEntries();
            }
        } else
        if (kind == 1)
        {
            layoutEntries();
        }
    }

    private static void layoutEntries()
    {
        // Row height is 3 * fontHeight but never below 60: a font height of 16 gives 48, raised to
        // 60, while 24 gives 72.
        int rowHeight;
        if((rowHeight = 3 * fontHeight) < 60)
            rowHeight = 60;
        // On the chapter page the list is 5 pixels wider; the header height pushes the list down
        // and shortens it by the same amount.
        short[] bounds = {
            (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + headerHeight + 5), (short)(kind == 0 ? clipWidth + 5 : clipWidth), (short)(clipHeight - headerHeight - 5)
        };
        if(ListManager.addList(unitListKey, bounds) == 0)
        {
            // Rows are one per chapter on page 0; otherwise they are one per group entry of the
            // currently selected stage, so currentIndex and selectedIndex must be valid.
            for(int entry = 0; entry < (kind == 0 ? chapterIds.length : getGroupEntries(chapterUnits[currentIndex][selectedIndex]).length); entry++)
                ListManager.setItemSize(unitListKey, rowHeight);
        }
        // The first row is selected each time the list is rebuilt.
        ListManager.selectItem(unitListKey, 0);
    }

    /**
     * Returns 0 only when the return button is confirmed; every other outcome, including state
     * changes, returns -1.
     */
    private static int handleListInput()
    {
        // This is the deferred layout for a chapter list whose data arrived after openPage()
        // requested it.
        if(kind == 0 && chapterNames != null && busy)
        {
            busy = false;
            layoutEntries();
        }
        String listKey = unitListKey;
        int confirmed = 0;
        int actionState = TipPanel.getActionState();
        // The list selection is copied into currentIndex or colIndex on every call, even when no
        // input is handled.
        if(kind == 0){
            currentIndex = ListManager.getSelected(listKey);
        }else if (kind == 1){
            colIndex = ListManager.getSelected(listKey);
        }
        int k = 0;
        // The button selection is captured before any key handling moves it.
        byte selectedButton = MenuManager.getSelected(listKey);
        // Keys are handled only when the tip panel's action state is 0.
        if(actionState == 0)
        {
            // In button mode, key 1 on the first button hands focus back to the list.
            if(chooseMode == 1 && MenuManager.getSelected(listKey) == 0 && WindowRegistry.isKeyPressed(1))
            {
                chooseMode = 0;
                WindowRegistry.clearInput();
            }
            // This key moves focus to the last button and the next key to the first; both consume
            // input and return at once.
            if(WindowRegistry.isKeyPressed(0x40000))
            {
                chooseMode = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(listKey, MenuManager.firstFreeSlot(listKey) - 1);
                WindowRegistry.clearInput();
                return -1;
            }
            if(WindowRegistry.isKeyPressed(0x20000))
            {
                chooseMode = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(listKey, 0);
                WindowRegistry.clearInput();
                return -1;
            }
            // A selection ending in "2" confirms; one ending in "1" moves focus to the buttons.
            String selection = MenuManager.pollSelection(listKey, chooseMode != 1 ? 2 : 3);
            if(selection.endsWith("2"))
            {
                confirmed = 1;
                WindowRegistry.clearInput();
            }else
            if(selection.endsWith("1"))
            {
                chooseMode = 1;
                WindowRegistry.clearInput();
                return -1;
            }
            // An empty list forces button mode, since there are no rows to focus.
            if(ListManager.getItemCount(listKey) <= 0 && chooseMode == 0)
            {
                chooseMode = 1;
            }else
            {
                // Result codes: equal to the item count means the cursor moved past the last row,
                // so focus goes to the buttons; -100 or below returns focus to the list; 10000 or
                // above confirms the row.
                int result = ListManager.handleInput(listKey, chooseMode == 0 ? 3 : 2);
                if(result == ListManager.getItemCount(listKey) && chooseMode == 0)
                {
                    chooseMode = 1;
                    WindowRegistry.clearInput();
                }else
                if(result <= -100)
                    chooseMode = 0;
                else
                if(result >= 10000)
                {
                    chooseMode = 0;
                    confirmed = 1;
                    WindowRegistry.clearInput();
                }
            }
        }
        // A glass overlay is shown while chapter data is still outstanding.
        if(busy)
            TipPanel.enableGlass();
        // Acts on action state 2 or on a confirm from the key handling above.
        if(actionState == 2 || confirmed != 0)
        {
            if(kind  == 0)
            {
                if(chooseMode == 0)
                {
                	// Scans for the first stage that is not open; hasLocked is true only when the
                	// loop breaks on one.
                	if(unlocked[currentIndex]){
                		int firstLocked=0;
                		boolean hasLocked=false;
                		for(int stage = 0; stage < memberOpen[currentIndex].length; stage++){
                			if(!memberOpen[currentIndex][stage]){
                				firstLocked=stage;
                				hasLocked=true;
                				break;
                			}
                			hasLocked=false;
                		}
                		// A chapter with no stages shows a dialog and stays on the list.
                		if(memberOpen[currentIndex].length<=0){
                			TipPanel.showSureDialog(LocaleStrings.localize(1134, "di_\u63d0\u793a\u8be5\u7ae0\u65e0\u5173", null));
                			return -1;
                		}
                		lastCode = 0;
                		// select the last open stage of the chapter
                		selectedIndex = hasLocked?(firstLocked>0?(firstLocked-1):0):(memberOpen[currentIndex].length>0?(memberOpen[currentIndex].length-1):0);
                        // For example, open flags {true, true, false} select stage 1; all three
                        // open selects stage 2; and a closed first stage selects stage 0.
                        layoutButtons();
                        selectStage(hasLocked?(firstLocked>0?(firstLocked-1):0):(memberOpen[currentIndex].length>0?(memberOpen[currentIndex].length-1):0));
                        // Switching to actionKind 2 makes paint() draw the stage detail screen.
                        actionKind = 2;
                        return -1;
                	}else
                		TipPanel.showSureDialog(LocaleStrings.localize(1133, "di_\u63d0\u793a\u8be5\u7ae0\u672a\u89e3", null));
                } else{
                    if(chooseMode == 1)
                        if(selectedButton == 0){
                        	// A cached message in slot 10 is shown straight away under actionKind
                        	// 8; otherwise an info dialog appears and the message is requested
                        	// with code 10.
                        	if(GameScreen.pendingMessages != null && GameScreen.pendingMessages[10] != null)
                        	{
                        		actionKind = 8;
                        		GameScreen.showDialog(GameScreen.pendingMessages[10], (short)3706, null, 0);
                        	}else
                        	{
                        		TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                        		GameScreen.sendUseItemRequest((byte)10);
                        	}
                        }
                        else if(selectedButton == 1)
                            return 0;
                }
            } else if (kind  == 1)
            {
                if(chooseMode == 0)
                {
                    // The first four flags are refreshed from the stored account options before
                    // the set-up screen is built.
                    AccountStore.loadFlags();
                    difficultyFlags[0] = AccountStore.isOptionOne();
                    difficultyFlags[1] = AccountStore.isOptionTwo();
                    difficultyFlags[2] = AccountStore.isOptionThree();
                    difficultyFlags[3] = AccountStore.isOptionFour();
                    difficultyFlags[4] = true;
                    actionKind = 6;
                    String keys[] = new String[] {
                        "selfCountry", "selfArmy", "selfTeacher", "selfBrother","startFlight", 
                        "createGroupSet", "createroupReturn"
                        
                    };
                    int left = TipPanel.panelX + 5;
                    int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + 10;
                    int width = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
                    int height = TipPanel.panelY + TipPanel.panelHeight - 4 - margin - 5 - top;
                    MenuManager.removeMenu(createGroupKey, true);
                    // anchorY is height / 9 rounded up: for example, a height of 172 gives 180 / 9
                    // = 20.
                    anchorY = (height+8) / 9;
                    top=top-8;
                    int rowY=anchorY*2;
                    // Only the first five keys are option toggles and are right-aligned. Option
                    // indices 3 and 4 add a double gap, so with anchorY 20 the rows sit at 40, 60,
                    // 80, 100 and 140 below top.
                    for(int option = 0; option < keys.length-2; option++){                        
                        CommandQueue.addSimpleCommand(keys[option], GameScreen2.getTileY(1656, 0), GameScreen2.getTileY(1656, 0));
                        MenuManager.addGroup(createGroupKey);
                        MenuManager.addItemAt(createGroupKey, keys[option],(left + width - GameScreen2.getTileY(1656, 0)) - 15, top + rowY);
                        if(option==keys.length-3||option==keys.length-4)
                        	rowY+=anchorY*2;
                        else
                        	rowY+=anchorY;
                    }
                    
                    // The last two keys become the bottom buttons: the set button at the left edge
                    // and the return button at the right.
                    CommandQueue.addPositionedCommand(keys[5], 8, 3704, 3704, "", buttonWidth);
                    CommandQueue.addPositionedCommand(keys[6], 8, 2547, 2547, "", buttonWidth);
                    MenuManager.addItemAt(createGroupKey, keys[5],TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - margin);
                    MenuManager.addItemAt(createGroupKey, keys[6], TipPanel.panelX + width - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - margin);
                    
                } else
                if(chooseMode == 1){
                    if(selectedButton == 0){

                    	// Same as the chapter page, but it uses message slot 11, request code 11
                    	// and actionKind 16, which paint() draws like 8.
                    	if(GameScreen.pendingMessages != null && GameScreen.pendingMessages[11] != null)
                    	{
                    		actionKind = 16;
                    		GameScreen.showDialog(GameScreen.pendingMessages[11], (short)3706, null, 0);
                    	}else
                    	{
                    		TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    		GameScreen.sendUseItemRequest((byte)11);
                    	}
                    }
                    else if(selectedButton == 1)
                        return 0;
                }               
            }
        }
        return -1;
    }

    private static void drawEntries()
    {
        // A null chapterNames means data is still pending; the empty-list text then shows the
        // request message.
        boolean noData = false;
        if(chapterNames == null)
            noData = true;
        if(kind == 0)
        {
            GameScreen.showMessageId((short)3735);
        } else
        {
            GameScreen.showMessageId((short)3714);
        }
        // The bottom buttons draw as focused only in button mode.
        MenuManager.renderMenu(unitListKey, chooseMode == 1, false);
        short x = (short)(TipPanel.panelX + 5);
        short y = (short)(TipPanel.contentY + headerHeight + 5);
        // The width matches the list bounds built in layoutEntries(), minus 5.
        int width = (short)(kind == 0 ? clipWidth + 5 : clipWidth) - 5;
        short height = (short)(clipHeight - headerHeight - 5);
        if(kind == 1)
        {
            // The group page's title bar fills the headerHeight space just above the list.
            TipPanel.drawWindow(5, (x), (y - headerHeight - 3), (width+5), headerHeight);
            String title = LocaleStrings.localize(1135, "di_\u521b\u5efa\u7ec4\u961f", null);
            UiDraw.drawText(title, (x) + (width+10-UiDraw.stringWidth(title))/2, (y - headerHeight - 3) + (headerHeight - fontHeight)/2,0,colors[0]);
        }
        // With no rows, only an empty window and a status line are drawn, and the method returns
        // before any list geometry is read.
        if(ListManager.getItemCount(unitListKey) <= 0)
        {
            TipPanel.drawWindow(5, (x), (y), width, (height));
            TipPanel.drawOutlinedText(noData ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), ((x) + 5), ((y) + 10), 0x7ef8c3, 0, 0);
            return;
        }
        GameScreen.layoutIcon();
        ListManager.drawList(unitListKey, ((x) + width), ((y)), height);
        // Element 5 is the list's total height and element 4 its scroll; for example, 189 over 3
        // rows gives 63 - 3 = 60 per row.
        int rowHeight = ListManager.getList(unitListKey)[5] / ListManager.getItemCount(unitListKey) - 3;
        short scroll = ListManager.getList(unitListKey)[4];
        int savedClip[] = UiDraw.getClip();
        UiDraw.setClip((x), ((y) - 3), width, height);
        for(int row = 0; row < ListManager.getItemCount(unitListKey); row++)
        {
            int offset = ListManager.getItemOffset(unitListKey, row);
            // skip rows scrolled out of view
            if((offset + rowHeight - scroll) <= 0 || (offset - scroll) > height)
                continue;
            boolean selected = false;
            // The row highlight appears only while focus is on the list.
            if(ListManager.getSelected(unitListKey) == row && chooseMode == 0)
                selected = true;
            TipPanel.drawWindow(5, ((x)), ((y) + offset - scroll), (width - 10), rowHeight);
            if(kind  == 0)
            {
                int cellHeight = rowHeight;
                int cellWidth = width;
                int cellY = (y) + offset - scroll;
                int cellX = (x) + 5;
                int entry = row;
                short icon;
                // The chapter icon is a frame chosen from its reward value; a locked chapter gets
                // an overlay image on top.
                int iconHeight = GameScreen2.getTileY((icon = TipPanel.pickFrame(rewards[entry], 0)), 0);
                int iconWidth = GameScreen2.getTileX(icon, 0);
                GameScreen2.drawImage(icon, (cellX + 5),(cellY + (cellHeight - iconHeight) / 2), 0);
                if(!unlocked[entry]){
                	GameScreen2.drawImage(3719, (cellX + 5),(cellY + (cellHeight - iconHeight) / 2), 0);
                }
                int lineHeight = GameScreen2.getTileY(3841, 0);
                // Two centred image lines: costIds on the first, then costs offset by one line
                // height when the chapter is unlocked, otherwise a fixed image.
                if(GameScreen2.hasLayer(costIds[entry]))
                    GameScreen2.drawImage(costIds[entry], (cellX + iconWidth + (cellWidth - iconWidth - 5 - GameScreen2.getTileX(costIds[entry], 0)) / 2), (cellY + (cellHeight - 2 * GameScreen2.getTileY(costs[entry], 0)) / 2), 0);
                if(unlocked[entry] && GameScreen2.hasLayer(costs[entry]))
                    GameScreen2.drawImage(costs[entry], (cellX + iconWidth + (cellWidth - iconWidth - 5 - GameScreen2.getTileX(costs[entry], 0)) / 2), (cellY + (cellHeight - 2 * GameScreen2.getTileY(costs[entry], 0)) / 2 + lineHeight), 0);
                else
                    GameScreen2.drawImage(3731, (cellX + iconWidth + (cellWidth - iconWidth - 5 - GameScreen2.getTileX(3731, 0)) / 2), (cellY + (cellHeight - 2 * GameScreen2.getTileY(3731, 0)) / 2 + lineHeight), 0);
            } else if(kind  == 1){
                int cellHeight = rowHeight;
                int cellWidth = width;
                int cellY = (y) + offset - scroll;
                int cellX = (x)-2;
                int entry = row;
                ListManager.getSelected(unitListKey);
                // Group rows show an icon chosen by the item's level, the name on the first line
                // and its linked costs on the second.
                short icon = TipPanel.pickFrame(ItemData.getLevel(copyerIds[entry]), 0);
                int linkCount = 0;
                int iconWidth = GameScreen2.getTileX(icon, 0);
                GameScreen2.drawImage(icon, (cellX + 10),(cellY + (cellHeight - GameScreen2.getTileY(icon, 0)) / 2), 0);
                // costOpen is "(" plus a fixed word, and costClosed adds ")"; both are used to
                // size and centre the cost line.
                String costWord="\u6d88\u8017";
                String costOpen=(new StringBuffer()).append("(").append(costWord).toString();
                String costClosed=(new StringBuffer()).append("(").append(costWord).append(")").toString();
                String itemWord="\u9053\u5177";
                TipPanel.drawOutlinedText(ItemData.getName(copyerIds[entry]), ((cellX + 10) + iconWidth) + (cellWidth-10-iconWidth-UiDraw.stringWidth(ItemData.getName(copyerIds[entry]))) / 2, ((cellY + (cellHeight - 2 * (fontHeight)) / 2)), 0x7b0000, 0xfeff91, 0);
                // With one link the line reads "(word name x count)", and an empty item name falls
                // back to itemWord.
                if(ItemData.getLinks(copyerIds[entry]).length == 1){
                    UiDraw.drawText((new StringBuffer()).append(costOpen).append("" + (ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0]).equals("") ? itemWord : ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0]))).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).append(")").toString(),
                    				((cellX + 10) + iconWidth) + (cellWidth-10-iconWidth-UiDraw.stringWidth((new StringBuffer()).append(costOpen).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).append(")").toString())) / 2,  (cellY + (cellHeight - 2 * (fontHeight)) / 2 + (fontHeight)), 0, colors[0]);
                } else{
                    // With several links the pieces are drawn separately; every piece's width is
                    // estimated from the first link's text.
                    linkCount=ItemData.getLinks(copyerIds[entry]).length;
                    UiDraw.drawText(costOpen,
                    		((cellX + 10) + iconWidth) + (cellWidth-10-iconWidth-UiDraw.stringWidth(costClosed)-linkCount*UiDraw.stringWidth((new StringBuffer()).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).toString())) / 2, (cellY + (cellHeight - 2 * (fontHeight)) / 2 + (fontHeight)), 0, colors[0]);
                    for(int link=0; link<linkCount; link++){
                        UiDraw.drawText((new StringBuffer()).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[link][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[link][1]).toString(), ((cellX + 10) + iconWidth) + link*UiDraw.stringWidth((new StringBuffer()).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).toString())+UiDraw.stringWidth(costOpen)+5+(cellWidth-10-iconWidth-UiDraw.stringWidth(costClosed)-linkCount*UiDraw.stringWidth((new StringBuffer()).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).append(")").toString())) / 2,(cellY + (cellHeight - 2 * (fontHeight)) / 2 + (fontHeight)), 0, colors[0]);
                    }
                    UiDraw.drawText(")", ((cellX + 10) + iconWidth) + UiDraw.stringWidth(costOpen)+(linkCount*UiDraw.stringWidth((new StringBuffer()).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).toString()))+(cellWidth-10-iconWidth-UiDraw.stringWidth(costOpen)-linkCount*UiDraw.stringWidth((new StringBuffer()).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).toString())) / 2,  (cellY + (cellHeight - 2 * (fontHeight)) / 2 + (fontHeight)), 0, colors[0]);
                }
            }
            // The highlight frame is 4 pixels wider and 6 pixels taller than the row, centred on
            // it.
            if(selected)
                TipPanel.drawWindow(3, ((x)-2), ((y) + offset -3 - scroll), (width - 10)+4, (rowHeight+6));
        }
        // The caller's clip is restored after all rows are drawn.
        UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }
}
