/*
 * Draws and opens the master/disciple screens: an overview panel whose layout depends on
 * GameData.getTableType(), and panels for apply requests, disciples, member choice and master
 * choice. Each panel is a named menu of positioned commands plus a named ListManager list, and its
 * draw method later reads that list back by the same name. dispatchAction turns a numeric action
 * code into requests and panel openers. An open method must run before its draw method, because
 * drawing reads the list geometry the open call registered. Row focus versus menu focus is kept in
 * the stage bytes mode, subState, applyStage and actionType.
 */
package unnamed;

// Master/disciple ("shitu") screens: drawing the overview and the request, disciple and member lists,
// and opening the panels with their menus and lists.
public final class ClanDiscipleManager
{

    /**
     * Screen and font metrics, set once in the static initializer and used for layout only.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int lineHeight;
    private static int rowHeight;
    /**
     * Scaled width of the right-hand return button on every panel.
     */
    static int buttonWidth;
    /**
     * Scaled width of the wide left-hand button; drawMasterPanel also uses it to centre the stat
     * rows.
     */
    private static int bannerHeight;
    static byte pendingAction;
    /**
     * Overview area as x, y, width, height, read by drawMasterPanel.
     */
    private static short[] listBounds;
    private static int subState;
    private static byte mode;
    /**
     * While true, drawMasterPanel draws only a titled window and returns before the menu and list.
     */
    private static boolean dirty;
    private static byte actionCode;
    private static byte manaMode;
    /**
     * Focus for the applymana and tudiMa panels: 0 highlights the selected row, 1 hands the
     * highlight to the menu.
     */
    private static byte applyStage;
    /**
     * Image id pairs for the two tabs of the shimenMana strip.
     */
    private static short buttonIds[][];
    /**
     * Same row/menu focus rule as applyStage, for the choseMem panel.
     */
    private static byte actionType;
    /**
     * While true, the member list shows the "requesting" text instead of rows; dispatchAction sets
     * it when it sends the role request.
     */
    private static boolean chooseRequesting;
    /**
     * Content rectangle below the 1876 header image, leaving a 5-pixel margin; openApplyPanel
     * reuses it, so one of the panels that assigns it must open first.
     */
    private static short listBounds2[];
    private static byte channelByte;
    /**
     * refreshMasterEntries fills the master list only for the entry row equal to this index.
     */
    private static byte masterIndex;
    private static boolean applyRequesting;
    private static byte heightByte;
    /**
     * Ids of the rows on the overview and disciple list; the overview prints its length out of 30.
     */
    private static long brotherIds[];
    private static boolean cityListLoaded2;
    /**
     * Apply data indexed by [row][entry]; the shown drawing and sizing use row 0 only.
     */
    private static long applyEntries[][];
    private static String applyNames[][];
    private static byte applyGenders[][];
    private static byte applyLevels[][];
    private static String applyClasses[][];
    /**
     * Choose data indexed by [row][entry]; the member list uses row 2, and the master list uses
     * the row equal to masterIndex.
     */
    private static long chooseEntries[][];
    private static String chooseNames[][];
    private static byte chooseGenders[][];
    private static byte chooseLevels[][];
    private static String chooseClasses[][];
    static String kingName;
    static long kingCityId;
    static byte lastMode;
    static String adminName;
    static long elapsedMs;
    static int count;
    static String cityName;
    static String armyName;
    static long deadline;
    static long battleWins;
    static String nameList[];
    static byte dataBytes[];
    static short buttonRects[];

    /**
     * Draws the overview. After the menu it branches on table type: type 2 draws two stat rows and
     * a wrapped text window and returns early, type 1 draws the master row and the count line, and
     * type 0 draws only the count line. Types 0 and 1 then fall through to the scrolling row list.
     */
    private static void drawMasterPanel()
    {
        String s = "shitu";
        if(dirty)
        {
            TipPanel.drawWindow(5, listBounds[0], listBounds[1], listBounds[2], listBounds[3]);
            String s1 = LocaleStrings.localize(1045, "di_联网师徒关系", null);
            TipPanel.drawOutlinedText(s1, listBounds[0] + 0 + 5, listBounds[1] + 10, 0x7ef8c3, 0, 0);
            return;
        }
        // The menu is highlighted only when mode is 2 and subState is 0.
        MenuManager.renderMenu(s, mode == 2 && subState == 0, false);
        if(GameData.getTableType() == 2)
        {
            // The window covers the lower half of the area, and the stat rows are laid out from
            // the top of the area.
            short word0 = listBounds[0];
            int i = listBounds[1] + listBounds[3] / 2;
            TipPanel.drawWindow(5, word0, i, listBounds[2], listBounds[3] / 2);
            UiDraw.setColor(0x339999);
            // j is the left edge of a block bannerHeight + 30 wide, centred on the screen with the
            // 5-pixel margin taken off.
            int j = (screenWidth - bannerHeight - 5) / 2;
            int k = listBounds[3] / 2;
            // Fits three row slots and four equal gaps into half the area height: a half height of
            // 100 with rowHeight 20 gives gaps of (100 - 60) / 4 = 10.
            k = (k - 3 * rowHeight) / 4;
            int l = 0;
            int i1 = TipPanel.getDigitUnit(5);
            int j1 = TipPanel.getDigitHeight(5);
            int k1 = GameScreen2.getTileX(2900, 0);
            int l1 = GameScreen2.getTileY(2900, 0);
            // Centres icon, gap, two bracket digits and the number inside the block: with
            // bannerHeight 60, icon width 20 and digit width 8, the group is 20 + 3 + 16 + 4 = 43
            // wide, so i2 = (90 - 43) / 2 = 23.
            int i2 = ((bannerHeight + 30) - (k1 + 3 + i1 * 2 + 4)) / 2;
            GameScreen2.drawImage(2854, j + i2, (listBounds[1] + k) + (rowHeight - l1) / 2, 0);
            TipPanel.drawDigit(14, 5, j + i2 + k1 + 3, (listBounds[1] + k) + (rowHeight - j1) / 2);
            // The number is drawn between the opening digit 14 and the closing digit 15.
            TipPanel.drawNumber(5, GameData.getUpperStat(), -1, (j + i2 + k1 + 3 + i1) + 2, (listBounds[1] + k) + (rowHeight - j1) / 2, true);
            TipPanel.drawDigit(15, 5, j + i2 + k1 + 3 + i1 * 2 + 4, (listBounds[1] + k) + (rowHeight - j1) / 2);
            // The second row sits one gap and one row slot below the first.
            GameScreen2.drawImage(2900, j + i2, (listBounds[1] + k * 2 + rowHeight) + (rowHeight - l1) / 2, 0);
            TipPanel.drawDigit(14, 5, j + i2 + k1 + 3, (listBounds[1] + k * 2 + rowHeight) + (rowHeight - j1) / 2);
            TipPanel.drawNumber(5, GameData.getLowerStat(), -1, (j + i2 + k1 + 3 + i1) + 2, (listBounds[1] + k * 2 + rowHeight) + (rowHeight - j1) / 2, true);
            TipPanel.drawDigit(15, 5, j + i2 + k1 + 3 + i1 * 2 + 2, (listBounds[1] + k * 2 + rowHeight) + (rowHeight - j1) / 2);
            String s3 = LocaleStrings.localize(1048, "di_未有师徒", null);
            UiDraw.getWrappedTextBottom(s3, word0 + 0 + 5, i + 0 + 5, word0 + 0 + 5, i + 0 + 5, listBounds[2] - 10, listBounds[3] / 2 - 10);
            return;
        } else
        if(GameData.getTableType() == 1)
        {
            short word1 = listBounds[0];
            int j2 = listBounds[1];
            int l2 = GameScreen2.getTileX(3489, 0);
            // A 25-pixel header strip comes before the master row, so j2 advances by 25 and then
            // by the 30-pixel row height.
            GameScreen2.drawImage(3492, word1, j2 + (l2 - 25) / 2, 0);
            j2 += 25;
            TipPanel.drawWindow(5, word1, j2, listBounds[2], 30);
            // Mode 0 puts the highlight frame, 2 pixels larger on each side, around the master
            // row.
            if(mode == 0)
                TipPanel.drawWindow(3, word1 - 2, j2 - 2, listBounds[2] + 4, 34);
            String s14 = GameData.getMasterName();
            String s16 = GameData.getMasterClass();
            int j4 = GameData.getMasterLevel();
            String s12 = GameData.getMasterGender() != 0 ? LocaleStrings.localize(221, "di_男", null) : LocaleStrings.localize(222, "di_女", null);
            String s7 = "  " + s12 + " (" + s16 + " " + j4 + LocaleStrings.localize(1586, "di_级", null) + ")";
            TipPanel.drawOutlinedText(s14, word1 + 0 + 5, j2 + (30 - lineHeight) / 2, 0x7ef8c3, 0, 0);
            // The detail text starts 10 pixels right of the name's end, measured with stringWidth.
            TipPanel.drawOutlinedText(s7, word1 + 5 + 10 + UiDraw.stringWidth(s14) - 5, j2 + (30 - lineHeight) / 2, 0x339999, 0, 0);
            j2 += 30;
            int k4 = GameScreen2.getTileX(3489, 0);
            // Count of disciples over a fixed cap of 30.
            String s2 = brotherIds.length + "/" + 30;
            UiDraw.drawText(s2, word1 + k4 + 5, j2 + (30 - lineHeight) / 2, 0, 0xf9ff37);
            GameScreen2.drawImage(3489, word1, j2 + (l2 - 25) / 2, 0);
        } else
        if(GameData.getTableType() == 0)
        {
            short word2 = listBounds[0];
            short word4 = listBounds[1];
            int l4 = GameScreen2.getTileY(3489, 0);
            int i5 = GameScreen2.getTileX(3489, 0);
            String s5 = brotherIds.length + "/" + 30;
            UiDraw.drawText(s5, word2 + i5 + 5, word4 + (25 - GameScreen.fontHeight) / 2, 0, 0xf9ff37);
            GameScreen2.drawImage(3489, word2, word4 + (25 - l4) / 2, 0);
        }
        short word3 = ListManager.getList(s)[0];
        short word5 = ListManager.getList(s)[1];
        short word6 = ListManager.getList(s)[2];
        short word7 = ListManager.getList(s)[3];
        // cityListLoaded2 forces the empty-state window even when rows exist.
        if(ListManager.getItemCount(s) > 0 && !cityListLoaded2)
        {
            ListManager.drawList(s, word3 + word6, word5, word7);
            // Row height is the list's total content height (slot 5) divided evenly by the item
            // count, less 3 pixels of spacing; slot 4 holds the scroll offset.
            int k5 = ListManager.getList(s)[5] / ListManager.getItemCount(s) - 3;
            short word9 = ListManager.getList(s)[4];
            int ai[] = UiDraw.getClip();
            // Clipping to the list rectangle keeps partly scrolled rows from drawing outside it;
            // the caller's clip is restored after the loop.
            UiDraw.setClip(word3, word5 - 3, word6, word7);
            for(int i6 = 0; i6 < ListManager.getItemCount(s); i6++)
            {
                int k6;
                // only rows inside the visible part of the list are drawn
                if((k6 = ListManager.getItemOffset(s, i6)) + k5 - word9 <= 0 || k6 - word9 > word7)
                    continue;
                int i7 = ListManager.getSelected(s) == i6 && mode == 1 && subState == 0 ? 1 : 0;
                TipPanel.drawWindow(5, word3, word5 + k6 - word9, word6, k5);
                int j7 = word5 - word9 + k6;
                String s15 = GameData.getString(3, brotherIds[i6]);
                String s17 = GameData.getLabel(3, brotherIds[i6]);
                int k7 = GameData.getFlag(3, brotherIds[i6]);
                String s13 = GameData.getMasterGender() == 0 ? LocaleStrings.localize(222, "di_女", null) : LocaleStrings.localize(221, "di_男", null);
                String s10 = "  " + s13 + " (" + s17 + " " + k7 + LocaleStrings.localize(1586, "di_级", null) + ")";
                String s8 = LocaleStrings.localize(1050, "di_入门等级", null) + "：" + GameData.getByteValue(brotherIds[i6]) + " " + LocaleStrings.localize(1586, "di_级", null);
                String s4 = s15 + s10 + s8;
                // ScrollTextManager scrolls the combined line only when it is wider than the row less
                // its 10 pixels of padding.
                ScrollTextManager.showScrollText("StudentInfo", s4, word3 + 0 + 5, word5 - word9 + k6 + (k5 - lineHeight) / 2, word6 - 10, word6 - 10 < UiDraw.stringWidth(s4), 0x7ef8c3);
                if(i7 != 0)
                    TipPanel.drawWindow(3, word3 - 2, j7 - 3, word6 + 4, k5 + 6);
            }

            UiDraw.setClip(ai[0], ai[1], ai[2], ai[3]);
        } else
        {
            TipPanel.drawWindow(5, word3, word5, word6, word7);
            String s6 = dirty ? LocaleStrings.localize(219, "di_请求中", null) : LocaleStrings.localize(1049, "di_没有徒弟", null);
            TipPanel.drawOutlinedText(s6, word3 + 0 + 5, word5 + 0 + 10, 0x7ef8c3, 0, 0);
        }
    }

    /**
     * Stores the code, sets skipFrame, then runs the branch for that code; a code with no branch
     * only records the code and sets skipFrame.
     */
    static void dispatchAction(int i)
    {
        actionCode = (byte)i;
        GameScreen.skipFrame = true;
        if(actionCode == 0)
        {
            // Code 0 requests the clan request list for heightByte and shows the mana panel for
            // the same value.
            requestClanRequestList(heightByte);
            showManaPanel(heightByte);
        } else
        if(actionCode == 6)
        {
            openChooseMasterPanel();
        } else
        if(actionCode == 8)
        {
            // Sends role request 2 and opens the member panel in the requesting state, so it shows
            // the waiting text until chooseRequesting is cleared.
            sendClanRoleRequest(2);
            chooseRequesting = true;
            openChooseMemberPanel();
        } else
        if(actionCode == 10)
        {
            // Codes 10 and 13 only show confirmation dialogs here.
            TipPanel.showDialog(LocaleStrings.localize(1051, "di_提示退出师门", null), 0);
        } else
        if(actionCode == 11)
        {
            String s = LocaleStrings.localize(1053, "di_师门所有", null);
            showMailPanel(s);
        } else
        if(actionCode == 13)
        {
            TipPanel.showDialog(LocaleStrings.localize(1052, "di_提示解散师门", null), 0);
        } else
        if(actionCode == 15)
        {
            requestBattleReport(0);
        } else
        if(actionCode == 17)
        {
            // Code 17 requests list 0 before opening the shimenMana panel.
            requestClanRequestList(0);
            openShimenPanel();
        } else
        if(actionCode == 18)
        {
            // Code 18 opens the achievement panel and selects its third menu entry (index 2).
            AchieveTaskScreen.openPanel();
            AchieveTaskScreen.selectMenu(2);
        } else
        if(actionCode == 20)
            GameScreen.showDialog(GameScreen.pendingMessages[6], (short)3679, null, 0);
    }

    /**
     * Builds the shimenMana screen: computes listBounds2 below the header image, a two-tab strip
     * using buttonIds, and a bottom menu with the wide reject-all command on the left and the
     * return button on the right.
     */
    private static void openShimenPanel()
    {
        String s = "shimenMana";
        String s1[] = {
            "shimenMana_rejust", "shimenMana_return"
        };
        String s2[] = {
            "申请管理", "徒弟管理"
        };
        int i = GameScreen2.getTileY(1876, 0);
        listBounds2 = (new short[] {
            (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + i + 5), (short)(TipPanel.panelWidth - 15), (short)((TipPanel.footerY - i) - 10)
        });
        TabStrip.removeTab(s);
        TabStrip.addTab(s, new short[] {
            (short)TipPanel.panelX, (short)TipPanel.contentY, (short)TipPanel.panelWidth, (short)TipPanel.footerY
        });
        // Only the length of s2 is used, to set how many tabs are added.
        for(int j = 0; j < s2.length; j++)
            TabStrip.addTabItem(s, buttonIds[j], null);

        // The old menu is removed and the commands registered again, so reopening does not stack
        // duplicates.
        MenuManager.removeMenu(s, true);
        CommandQueue.addPositionedCommand(s1[0], 8, 2893, 2893, "全部拒绝", bannerHeight);
        CommandQueue.addPositionedCommand(s1[1], 8, 2547, 2547, "", buttonWidth);
        // Items are placed only when addGroup returns 0.
        if(MenuManager.addGroup(s) == 0)
        {
            int k = TipPanel.panelX + 5;
            // Both buttons share one row, set rowHeight above the footer edge with 5 pixels of
            // margin.
            int l = (TipPanel.contentY + TipPanel.footerY - 5) - rowHeight;
            MenuManager.addItemAt(s, s1[0], k, l);
            MenuManager.addItemAt(s, s1[1], (TipPanel.panelX + TipPanel.panelWidth - 5) - buttonWidth, l);
        }
        manaMode = -1;
    }

    /**
     * Builds the applymana menu and list inside listBounds2, so that field must already be set.
     * The list height loses 5 + rowHeight to leave room for the button row.
     */
    private static void openApplyPanel()
    {
        String s = "applymana";
        String s1[] = {
            "applymana_allrejust", "applymana_return"
        };
        MenuManager.removeMenu(s, true);
        CommandQueue.addPositionedCommand(s1[0], 8, 2893, 2893, "全部拒绝", bannerHeight);
        CommandQueue.addPositionedCommand(s1[1], 8, 2547, 2547, "", buttonWidth);
        if(MenuManager.addGroup(s) == 0)
        {
            MenuManager.addItemAt(s, s1[0], TipPanel.panelX + 5, (TipPanel.panelY + TipPanel.panelHeight - 5) - rowHeight);
            MenuManager.addItemAt(s, s1[1], (TipPanel.panelX + TipPanel.panelWidth - 5) - buttonWidth, (TipPanel.panelY + TipPanel.panelHeight - 5) - rowHeight);
        }
        ListManager.removeList(s);
        // Adds one 30-pixel item per apply entry in row 0, and only when addList returns 0 and the
        // row exists; otherwise the list stays empty and shows the empty-state text.
        if(ListManager.addList(s, (new short[] {
    listBounds2[0], listBounds2[1], listBounds2[2], (short)((listBounds2[3] - 5) - rowHeight)
}    )) == 0 && applyEntries != null && applyEntries[0] != null)
        {
            for(int i = 0; i < applyEntries[0].length; i++)
                ListManager.setItemSize(s, 30);

        }
        // Starts with row focus, so the selected row is highlighted and the menu is not.
        applyStage = 0;
    }

    /**
     * Draws the apply list with the same visible-row culling, clipping and clip restore as the
     * overview, taking names, classes, levels and genders from row 0 of the apply arrays.
     */
    private static void drawApplyList()
    {
        String s = "applymana";
        MenuManager.renderMenu("applymana", applyStage == 1, false);
        short word0 = ListManager.getList(s)[0];
        short word1 = ListManager.getList(s)[1];
        short word2 = ListManager.getList(s)[2];
        short word3 = ListManager.getList(s)[3];
        // While applyRequesting is true the list is replaced by the "requesting" text even if
        // items exist.
        if(ListManager.getItemCount(s) > 0 && !applyRequesting)
        {
            ListManager.drawList(s, word0 + word2, word1, word3);
            int i = ListManager.getList(s)[5] / ListManager.getItemCount(s) - 3;
            short word5 = ListManager.getList(s)[4];
            int ai[] = UiDraw.getClip();
            UiDraw.setClip(word0, word1 - 3, word2, word3);
            for(int j = 0; j < ListManager.getItemCount(s); j++)
            {
                int l;
                if((l = ListManager.getItemOffset(s, j)) + i - word5 <= 0 || l - word5 > word3)
                    continue;
                int i1 = ListManager.getSelected(s) == j && applyStage == 0 ? 1 : 0;
                TipPanel.drawWindow(5, word0, word1 + l - word5, word2, i);
                int k = word1 - word5 + l;
                String s1 = applyNames[0][j];
                String s2 = applyClasses[0][j];
                byte byte0 = applyLevels[0][j];
                // A gender byte other than 0 selects string 221, and 0 selects 222.
                String s3 = applyGenders[0][j] != 0 ? LocaleStrings.localize(221, "di_男", null) : LocaleStrings.localize(222, "di_女", null);
                String s4 = "  " + s3 + " (" + s2 + " " + byte0 + LocaleStrings.localize(1586, "di_级", null) + ")";
                TipPanel.drawOutlinedText(s1, word0 + 0 + 5, k + (i - lineHeight) / 2, 0x7ef8c3, 0, 0);
                TipPanel.drawOutlinedText(s4, word0 + 5 + 10 + UiDraw.stringWidth(s1) - 5, k + (i - lineHeight) / 2, 0x339999, 0, 0);
                if(i1 != 0)
                    TipPanel.drawWindow(3, word0 - 2, k - 3, word2 + 4, i + 6);
            }

            UiDraw.setClip(ai[0], ai[1], ai[2], ai[3]);
        } else
        {
            TipPanel.drawWindow(5, word0, word1, word2, word3);
            String s5 = applyRequesting ? LocaleStrings.localize(219, "di_请求中", null) : LocaleStrings.localize(5, "di_列表为空", null);
            TipPanel.drawOutlinedText(s5, word0 + 0 + 5, word1 + 0 + 10, 0x7ef8c3, 0, 0);
        }
    }

    /**
     * Builds the tudiMa panel: one return button, a fresh listBounds2, and one 30-pixel item per
     * id in brotherIds. It resets the applyStage byte it shares with the apply panel.
     */
    private static void openDiscipleList()
    {
        String s = "tudiMa";
        String s1[] = {
            "tudiMa_return"
        };
        int i = GameScreen2.getTileY(1876, 0);
        MenuManager.removeMenu(s, true);
        CommandQueue.addPositionedCommand(s1[0], 8, 2547, 2547, "", buttonWidth);
        if(MenuManager.addGroup(s) == 0)
            MenuManager.addItemAt(s, s1[0], (TipPanel.panelX + TipPanel.panelWidth - 5) - buttonWidth, (TipPanel.panelY + TipPanel.panelHeight - 5) - rowHeight);
        listBounds2 = (new short[] {
            (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + i + 5), (short)(TipPanel.panelWidth - 15), (short)((TipPanel.footerY - i) - 10)
        });
        ListManager.removeList(s);
        if(ListManager.addList(s, (new short[] {
    listBounds2[0], listBounds2[1], listBounds2[2], (short)((listBounds2[3] - 5) - rowHeight)
}    )) == 0 && brotherIds != null)
        {
            for(int j = 0; j < brotherIds.length; j++)
                ListManager.setItemSize(s, 30);

        }
        applyStage = 0;
    }

    /**
     * Draws the disciple rows from brotherIds through GameData lookups, reading gender per row
     * with getByteField. There is no requesting state, only the empty-list text.
     */
    private static void drawDiscipleList()
    {
        String s = "tudiMa";
        MenuManager.renderMenu("tudiMa", applyStage == 1, false);
        short word0 = ListManager.getList(s)[0];
        short word1 = ListManager.getList(s)[1];
        short word2 = ListManager.getList(s)[2];
        short word3 = ListManager.getList(s)[3];
        if(ListManager.getItemCount(s) > 0)
        {
            ListManager.drawList(s, word0 + word2, word1, word3);
            int i = ListManager.getList(s)[5] / ListManager.getItemCount(s) - 3;
            short word5 = ListManager.getList(s)[4];
            int ai[] = UiDraw.getClip();
            UiDraw.setClip(word0, word1 - 3, word2, word3);
            for(int j = 0; j < ListManager.getItemCount(s); j++)
            {
                int l;
                if((l = ListManager.getItemOffset(s, j)) + i - word5 <= 0 || l - word5 > word3)
                    continue;
                // Rows follow applyStage, so the focus left by the apply panel carries over unless
                // openDiscipleList has reset it.
                int i1 = ListManager.getSelected(s) == j && applyStage == 0 ? 1 : 0;
                TipPanel.drawWindow(5, word0, word1 + l - word5, word2, i);
                int k = word1 - word5 + l;
                String s1 = GameData.getString(3, brotherIds[j]);
                String s2 = GameData.getLabel(3, brotherIds[j]);
                int j1 = GameData.getFlag(3, brotherIds[j]);
                String s3 = GameData.getByteField(3, brotherIds[j]) != 0 ? LocaleStrings.localize(221, "di_男", null) : LocaleStrings.localize(222, "di_女", null);
                String s4 = "  " + s3 + " (" + s2 + " " + j1 + LocaleStrings.localize(1586, "di_级", null) + ")";
                TipPanel.drawOutlinedText(s1, word0 + 0 + 5, word1 - word5 + l + (i - lineHeight) / 2, 0x7ef8c3, 0, 0);
                TipPanel.drawOutlinedText(s4, word0 + 5 + 10 + UiDraw.stringWidth(s1) - 5, word1 - word5 + l + (i - lineHeight) / 2, 0x339999, 0, 0);
                if(i1 != 0)
                    TipPanel.drawWindow(3, word0 - 2, k - 3, word2 + 4, i + 6);
            }

            UiDraw.setClip(ai[0], ai[1], ai[2], ai[3]);
        } else
        {
            TipPanel.drawWindow(5, word0, word1, word2, word3);
            String s5 = LocaleStrings.localize(5, "di_列表为空", null);
            TipPanel.drawOutlinedText(s5, word0 + 0 + 5, word1 + 0 + 10, 0x7ef8c3, 0, 0);
        }
    }

    /**
     * Builds the choseMem panel with a find button and a return button. Its list rectangle is
     * computed directly from the panel with no header offset, and one item is added per entry in
     * row 2 of chooseEntries.
     */
    private static void openChooseMemberPanel()
    {
        String s = "choseMem";
        String s1[] = {
            "choseMem_find", "choseMem_return"
        };
        MenuManager.removeMenu(s, true);
        CommandQueue.addPositionedCommand(s1[0], 8, 2919, 2919, "自行查找", bannerHeight);
        CommandQueue.addPositionedCommand(s1[1], 8, 2547, 2547, "", buttonWidth);
        if(MenuManager.addGroup(s) == 0)
        {
            MenuManager.addItemAt(s, s1[0], TipPanel.panelX + 5, (TipPanel.panelY + TipPanel.panelHeight - 5) - rowHeight);
            MenuManager.addItemAt(s, s1[1], (TipPanel.panelX + TipPanel.panelWidth - 5) - buttonWidth, (TipPanel.panelY + TipPanel.panelHeight - 5) - rowHeight);
        }
        ListManager.removeList(s);
        if(ListManager.addList(s, (new short[] {
    (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 5), (short)(TipPanel.panelWidth - 10), (short)((TipPanel.footerY - 15) - rowHeight)
}    )) == 0 && chooseEntries != null && chooseEntries[2] != null)
        {
            for(int i = 0; i < chooseEntries[2].length; i++)
                ListManager.setItemSize(s, 30);

        }
        // actionType 0 gives the list focus; drawChooseMemberList highlights the menu only at 1.
        actionType = 0;
    }

    /**
     * Draws the title image and then the member rows from row 2 of the choose arrays, using the
     * same culling and clip handling as the other lists.
     */
    private static void drawChooseMemberList()
    {
        GameScreen.showMessageId((short)2908);
        String s = "choseMem";
        MenuManager.renderMenu("choseMem", actionType == 1, false);
        short word0 = ListManager.getList(s)[0];
        short word1 = ListManager.getList(s)[1];
        short word2 = ListManager.getList(s)[2];
        short word3 = ListManager.getList(s)[3];
        if(ListManager.getItemCount(s) > 0 && !chooseRequesting)
        {
            ListManager.drawList(s, word0 + word2, word1, word3);
            int i = ListManager.getList(s)[5] / ListManager.getItemCount(s) - 3;
            short word5 = ListManager.getList(s)[4];
            int ai[] = UiDraw.getClip();
            UiDraw.setClip(word0, word1 - 3, word2, word3);
            for(int j = 0; j < ListManager.getItemCount(s); j++)
            {
                int l;
                if((l = ListManager.getItemOffset(s, j)) + i - word5 <= 0 || l - word5 > word3)
                    continue;
                int i1 = ListManager.getSelected(s) == j && actionType == 0 ? 1 : 0;
                TipPanel.drawWindow(5, word0, word1 + l - word5, word2, i);
                int k = word1 - word5 + l;
                String s1 = chooseNames[2][j];
                String s2 = chooseClasses[2][j];
                byte byte0 = chooseLevels[2][j];
                String s3 = chooseGenders[2][j] != 0 ? LocaleStrings.localize(221, "di_男", null) : LocaleStrings.localize(222, "di_女", null);
                String s4 = "  " + s3 + " (" + s2 + " " + byte0 + LocaleStrings.localize(1586, "di_级", null) + ")";
                TipPanel.drawOutlinedText(s1, word0 + 0 + 5, word1 + l + (i - lineHeight) / 2 - word5, 0x7ef8c3, 0, 0);
                TipPanel.drawOutlinedText(s4, word0 + 5 + 10 + UiDraw.stringWidth(s1) - 5, word1 + l + (i - lineHeight) / 2 - word5, 0x339999, 0, 0);
                if(i1 != 0)
                    TipPanel.drawWindow(3, word0 - 2, k - 3, word2 + 4, i + 6);
            }

            UiDraw.setClip(ai[0], ai[1], ai[2], ai[3]);
        } else
        {
            TipPanel.drawWindow(5, word0, word1, word2, word3);
            String s5 = chooseRequesting ? LocaleStrings.localize(219, "di_请求中", null) : LocaleStrings.localize(5, "di_列表为空", null);
            TipPanel.drawOutlinedText(s5, word0 + 0 + 5, word1 + 0 + 10, 0x7ef8c3, 0, 0);
        }
    }

    /**
     * Builds the chooseMaster screen: header-offset bounds, two image tabs, find and return
     * buttons, and an empty list. refreshMasterEntries fills that list later.
     */
    private static void openChooseMasterPanel()
    {
        String s = "chooseMaster";
        String s1[] = {
            "chooseMaster_find", "chooseMaster_return"
        };
        int i = GameScreen2.getTileY(1876, 0);
        listBounds2 = (new short[] {
            (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + i + 5), (short)(TipPanel.panelWidth - 15), (short)((TipPanel.footerY - i) - 10)
        });
        short aword0[][] = {
            {
                2341, 2340
            }, {
                2377, 2376
            }
        };
        TabStrip.removeTab(s);
        TabStrip.addTab(s, new short[] {
            (short)TipPanel.panelX, (short)TipPanel.contentY, (short)TipPanel.panelWidth, (short)TipPanel.footerY
        });
        for(int j = 0; j < aword0.length; j++)
            TabStrip.addTabItem(s, aword0[j], "");

        MenuManager.removeMenu(s, true);
        CommandQueue.addPositionedCommand(s1[0], 8, 2919, 2919, "自行查找", bannerHeight);
        CommandQueue.addPositionedCommand(s1[1], 8, 2547, 2547, "", buttonWidth);
        if(MenuManager.addGroup(s) == 0)
        {
            int k = TipPanel.panelX + 5;
            int l = (TipPanel.contentY + TipPanel.footerY - 5) - rowHeight;
            MenuManager.addItemAt(s, s1[0], k, l);
            MenuManager.addItemAt(s, s1[1], (TipPanel.panelX + TipPanel.panelWidth - 5) - buttonWidth, l);
        }
        ListManager.removeList(s);
        ListManager.addList(s, (new short[] {
            listBounds2[0], listBounds2[1], listBounds2[2], (short)((listBounds2[3] - 5) - rowHeight)
        }));
        // With masterIndex at -1 no valid row index matches, so refreshMasterEntries adds nothing
        // until masterIndex changes.
        masterIndex = -1;
        channelByte = 1;
    }

    /**
     * Adds one 30-pixel chooseMaster item per entry of row i. It returns without change when the
     * data or the row is missing, or when i is not the current masterIndex.
     */
    private static void refreshMasterEntries(int i)
    {
        if(chooseEntries == null)
            return;
        if(chooseEntries[i] == null)
            return;
        if(i != masterIndex)
            return;
        for(int j = 0; j < chooseEntries[i].length; j++)
            ListManager.setItemSize("chooseMaster", 30);

    }

    /**
     * Metrics are read once when the class loads, so a later screen or font change is not picked
     * up.
     */
    static
    {
        screenWidth = ThreadUtil.getScreenWidth();
        screenHeight = ThreadUtil.getScreenHeight();
        lineHeight = UiDraw.getFontHeight();
        rowHeight = TipPanel.getFrameHeight(8);
        // Both button widths grow by twice scaleFactor over their base widths of 40 and 60.
        buttonWidth = 40 + 2 * scaleFactor;
        bannerHeight = 60 + 2 * scaleFactor;
        buttonIds = (new short[][] {
            {
                3096, 3095
            }, {
                3100, 3099
            }
        });
    }
}
