/*
 * Drives the sovereign-info screen, the paged city list and the chat box, and sends and handles
 * the social and clan-request packets. renderView picks a draw routine from currentView. setupMenu
 * must run first, because it sets subW and subH and builds the "kinginfo" buttons and scroll entry
 * that drawKingInfo reads. handleCityListClick moves between the list and the detail view, or
 * requests another page. Outgoing requests are built with the DataReader begin, write, toBytes
 * and end sequence, and replies are routed by pendingFlag, which setSocialMode sets.
 */
package unnamed;

// Handles the king-info and city-list screens, the social request sends and the clan request replies.
public final class ClanDiscipleManager {

    /**
     * Screen and font sizes are read once, when the class loads, so later size changes don't reach
     * these fields.
     */
    private static int screenW = ThreadUtil.getScreenWidth();
    private static int screenH = ThreadUtil.getScreenHeight();
    private static int textH = UiDraw.getFontHeight();

    /**
     * Content-box width and height stay 0 until setupMenu assigns them from the TipPanel geometry,
     * so the draw code depends on setupMenu having run.
     */
    private static int subW = 0;
    private static int subH = 0;
    private static int btnH = TipPanel.getFrameHeight(8);
    /**
     * Button width grows with scaleFactor: 40 plus twice its value, so a scaleFactor of 5 gives
     * 50.
     */
    static int btnW = 40 + 2 * ClanDiscipleManager.scaleFactor;

    private static int headerH = 60 + 2 * ClanDiscipleManager.scaleFactor;

    static byte pendingAction;

    private static int pendingTarget;

    private static boolean dirty;

    private static String label;

    private static byte mode;

    private static short[][] buttonIds = { { 3096, 3095 }, { 3100, 3099 } };

    private static byte tabIndex;

    private static boolean shituPending;

    private static long[] brotherIds;

    private static boolean cityListLoaded2;

    private static boolean pending;

    private static boolean isActive;

    /**
     * Selects the branch renderView draws. 0 is the sovereign info and 1 is the city list. Views
     * 5, 7, 11, 13 and 14 draw the sovereign info with a dialog on top, and view 15 adds a
     * full-screen shade under the dialog.
     */
    private static int currentView;

    /**
     * Layout chosen by the last setupMenu call: 0 is the info layout with social buttons, 1 is the
     * agree, reject and return layout. handleCityListClick reuses it to rebuild the same layout.
     */
    private static byte menuId;

    /**
     * Focus in the city list: 0 means the rows have focus, so the selected row is outlined and a
     * click opens its detail; 1 means the page and return menu has focus.
     */
    private static byte cityListState;

    /**
     * Selected row, used as the index into all the parallel city arrays below.
     */
    private static byte cityIndex;

    /**
     * Set to true just before a page request is sent. While it is true, the rows are not drawn and
     * the request notice is shown instead.
     */
    private static boolean cityListLoaded;

    private static short boxX;

    private static short boxY;

    private static String chatInput = "";

    private static String chatSenderName;

    private static byte pendingFlag;

    private static long[][] applyEntries;

    private static String[][] applyNames;

    private static byte[][] applyGenders;

    private static byte[][] applyLevels;

    private static String[][] applyClasses;

    static String kingName;

    static long kingCityId;

    static byte lastMode;

    static String adminName;

    private static String hostName;

    static long elapsedMs;

    static int count;

    static String cityName;

    static String armyName;

    private static byte armyRankId;

    static long deadline;

    private static short authLevel;

    private static byte badgeType;

    private static byte alignByte;

    static byte bannerStyle;

    static long battleWins;

    private static short badgeWidth;

    private static short bufferLimitS;

    /**
     * Current page number of the city list. Paging keeps it between 1 and cityFlag.
     */
    private static byte anchorByte;

    /**
     * Total number of city-list pages, drawn after the slash and used as the upper bound for
     * next-page.
     */
    private static byte cityFlag;

    /**
     * Parallel per-city arrays, all indexed by row. byteBuffer holds each city's type byte, which
     * picks its icon colour and type name.
     */
    private static long[] cityIdList;
    private static byte[] byteBuffer;
    private static String[] cityNames;
    private static short[] cityLevels;
    private static short[] cityDefense;
    private static byte[] cityStates;
    private static byte[] bonusTypes;
    private static byte[] bonusPercents;
    private static int[] cityTroops;
    private static int[] cityFoods;
    private static int[] cityGold;
    private static int[] cityWood;
    private static int[] cityCenterX;
    private static int[] cityCenterY;
    private static short[] cityUnits;
    private static short[] cityBuildings;
    private static String[] cityLabels;
    private static byte[] cityOwnerTypes;
    private static String[] cityOwnerNames;
    private static String[] cityExtras;

    /**
     * Each frame draws exactly one view, chosen by currentView. Values with no branch draw
     * nothing.
     */
    static void renderView() {
        if (currentView == 0) {
            drawKingInfo(); // 渲染君主信息视图
        } else if (currentView == 1) {
            GameScreen.showMessageId((short) 2783);
            int listX = TipPanel.panelX + 5; // 列表绘制起始X
            int listY = TipPanel.contentY + 5; // 列表绘制起始Y
            ListManager.drawList("citylist", listX + subW + 2, listY, subH); // 渲染城池列表区域
            GameScreen.drawFooter(); // 渲染底部栏
            MenuManager.renderMenu("king_citylist", cityListState == 1, false); // 渲染城池列表菜单
            int midY = MenuManager.getItemY("king_citylist", "king_citylist_up"); // 上翻按钮Y
            int btnX = MenuManager.getItemX("king_citylist", "king_citylist_return"); // 返回按钮X
            int downX = MenuManager.getItemX("king_citylist", "king_citylist_down"); // 下翻按钮X
            // Puts the page text in the gap between the end of the down button and the return
            // button, keeping 30 pixels for the text itself. With downX 100, btnX 200 and btnW 50,
            // this gives 100 + (200-100-50-30)/2 + 50 = 160.
            int pageX = downX + (btnX - downX - btnW - 30) / 2 + btnW; // 页码绘制X
            // Each draw call returns the width it used, so the slash and the total are placed one
            // after another from pageX.
            int txtX = TipPanel.drawNumber(1, anchorByte, -1, pageX, midY + 3, true); // 绘制页码文本
            int slashX = TipPanel.drawDigit(11, 1, pageX + txtX, midY + 3); // 绘制斜杠
            TipPanel.drawNumber(1, cityFlag, -1, pageX + txtX + slashX, midY + 3, true); // 绘制总页数
            if (ListManager.getItemCount("citylist") > 0 && !cityListLoaded) { // 列表非空且未在请求数据
                int[] oldClip = UiDraw.getClip(); // 保存原裁剪区域
                UiDraw.setClip(listX, listY - 3, subW, subH); // 设置新裁剪区域
                short scrollY = ListManager.getList("citylist")[4]; // 当前滚动偏移
                // Row height is the list's total height (slot 5) split evenly across the items,
                // less a 3-pixel gap. A total of 300 over 3 items gives 97.
                int itemHeight = ListManager.getList("citylist")[5] / ListManager.getItemCount("citylist") - 3; // 每项高度
                int relY = listY - scrollY; // 相对起始Y
                // Three text lines share one row with four equal gaps. With itemHeight 97 and
                // textH 15, lineH is (97-45)/4 = 13, so the lines start at 13, 41 and 69.
                int lineH = (itemHeight - 3 * textH) / 4; // 行高
                for (int i = 0; i < ListManager.getItemCount("citylist"); i++) { // 循环绘制可见行
                    int curY = ListManager.getItemOffset("citylist", i); // 当前项Y偏移
                    // Draws a row only when part of it falls inside the clip. Its top, less the
                    // scroll, must be above subH, and its bottom must be below 0.
                    if (curY - scrollY < subH && curY - scrollY + itemHeight > 0) { // 行在可视区内
                        int b2 = cityIndex == i && cityListState == 0 ? 1 : 0; // 是否已选中
                        TipPanel.drawWindow(5, listX, relY + curY - 3, subW, itemHeight); // 绘制行背景
                        short color = TipPanel.pickFrame(ItemStore.getColor(byteBuffer[i]), 0); // 获取图标标识
                        int iconW = GameScreen2.getTileX(color, 0); // 图标宽度
                        GameScreen2.drawImage(color, listX + 5, relY + curY + (itemHeight - GameScreen2.getTileY(color, 0)) / 2, 0); // 绘制图标
                        String actName = ItemStore.getCityName(byteBuffer[i]); // 获取城市类型名
                        // Only the first character of the city type name is shown, inside the
                        // brackets after the city name.
                        String cityShort = actName.substring(0, 1); // 取首字
                        UiDraw.drawText(cityNames[i] + "(" + cityShort + " " + cityLevels[i] + "," + cityDefense[i] + ")" + cityExtras[i], listX + 10 + iconW, relY + curY + lineH, 0, 16383799); // 绘制城池名
                        String s3 = LocaleStrings.localize(193, "di_天赋", null); // 标签“天赋”
                        UiDraw.drawText(s3, listX + 10 + iconW, relY + curY + lineH * 2 + textH, 0, 3381657); // 绘制标签
                        UiDraw.drawText(ItemStore.getCategoryName(bonusTypes[i]) + "+" + bonusPercents[i] + "%", listX + 10 + iconW + UiDraw.stringWidth(s3), relY + curY + lineH * 2 + textH, 0, 3381657); // 绘制增益百分比
                        String s5 = LocaleStrings.localize(1984, "di_标题封地", null); // 标签“封地”
                        UiDraw.drawText(s5, listX + 10 + iconW, relY + curY + lineH * 3 + 2 * textH, 0, GameScreen.palette[2]); // 绘制标签
                        UiDraw.drawText(cityCenterX[i] + "/" + cityCenterY[i], listX + 10 + iconW + UiDraw.stringWidth(s5), relY + curY + lineH * 3 + 2 * textH, 0, GameScreen.palette[2]);
                        if (b2 != 0) { // 如果选中
                            TipPanel.drawWindow(3, listX - 2, relY + curY - 2, subW + 4, itemHeight + 4); // 绘制选中边框
                        }
                    }
                }
                // The clip saved before the rows is restored so that later drawing is not cut to
                // the list box. The empty branch never changes the clip.
                UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]); // 恢复裁剪
            } else { // 列表为空或正在请求
                TipPanel.drawWindow(5, listX, listY, subW, subH); // 绘制提示框
                // The same flag picks the text. While a request is pending it shows the
                // network-request notice; otherwise the list really is empty.
                String s1 = cityListLoaded ? LocaleStrings.localize(53, "di_联网数据请求", null) : LocaleStrings.localize(5, "di_列表为空", null); // 根据状态选提示
                TipPanel.drawOutlinedText(s1, listX + 5, listY + 10, 8321219, 0, 0); // 绘制提示文本
            }
        } else if (currentView == 2) {
            BattleScreen.drawDetail();
        } else if (currentView == 3) {
            FiefScreen.draw();
        } else if (currentView == 4) {
            BattleScreen.drawPage();
        } else if (currentView == 11) {
            drawKingInfo();
            TipPanel.drawTipOverlay();
        } else if (currentView == 5) {
            drawKingInfo();
            TipPanel.drawTipOverlay();
        } else if (currentView == 14) {
            drawKingInfo();
            TipPanel.drawTipOverlay();
        } else if (currentView == 13) {
            drawKingInfo();
            TipPanel.drawTipOverlay();
        } else if (currentView == 7) {
            drawKingInfo();
            TipPanel.drawTipOverlay();
        } else if (currentView == 10) {
            drawMailPage(); // 渲染邮件页面
        } else if (currentView == 9) {
            // Chat box: the title bar and outer frame are centred on the screen. The inner box and
            // the labels are placed from boxX and boxY, which this view only reads.
            int titleH = TipPanel.getFrameHeight(9); // 标题高度
            TipPanel.drawIconPanel((screenW - subW) / 2, (screenH - subH) / 2, 9, subW, 2600, false); // 绘制标题面板
            TipPanel.drawWindow(4, (screenW - subW) / 2, (screenH - subH) / 2 + titleH, subW, subH - titleH); // 绘制外框
            TipPanel.drawWindow(5, boxX + 5, boxY + titleH + 5, subW - 10, subH - titleH - 15 - btnH); // 绘制内容框
            MenuManager.drawMenu("chat", true); // 绘制聊天菜单
            int nameX = boxX + 10; // 姓名标签X
            int nameY = boxY + titleH + 5; // 姓名标签Y
            TipPanel.getFrameHeight(11);
            UiDraw.drawText(LocaleStrings.localize(169, "di_名字", null) + "：" + chatSenderName, nameX, nameY + textH, 0, 3381657); // 绘制名字
            UiDraw.drawText(LocaleStrings.localize(170, "di_内容", null) + "：", nameX, nameY + 2 * textH + 5, 0, 3381657); // 绘制内容标签
            // The message body is drawn only after something has been typed, wrapped at the input
            // item's x position.
            if (!chatInput.equals("")) { // 如果有输入内容
                int inputX = MenuManager.getItemX("chat", "chat_input"); // 输入框X
                TipPanel.drawClippedText(chatInput, inputX, nameY + 2 * textH + 5, subH / 2, 16383799); // 绘制文本
            }
        } else if (currentView == 15) {
            drawKingInfo(); // 渲染君主信息
            GameScreen.drawBox(1714690, 80, 0, 0, screenW, screenH); // 绘制遮罩
            TipPanel.drawTipOverlay();
        } else if (currentView == 16) {
            CountryScreen.draw();
        } else if (currentView == 17) {
            AchievementPanel.draw();
        } else if (currentView == 18) {
            AchievementPanel.draw();
        }

    }

    /**
     * Rebuilds the "kinginfo" menu from scratch for layout page. The three arrays are parallel,
     * with 16 entries each, and every command is registered before the group is filled. Buttons
     * are placed only when addGroup returns 0. The call also resets the scroll entry that
     * drawKingInfo uses.
     */
    private static void setupMenu(int page) {
        menuId = (byte) page;
        subW = TipPanel.panelWidth - 10;
        // The content height leaves room for two rows of buttons under the box, plus margins.
        subH = TipPanel.footerY - 20 - 2 * btnH;
        String panel = "kinginfo";
        String[] btnKeys = { "kinginfo_AchieveCheck", "kinginfo_AchiNameCheck", "kinginfo_citycheck", "kinginfo_fiefcheck",
                "kinginfo_rescheck", "kinginfo_siliao", "kinginfo_baishi", "kinginfo_shoutu", "kinginfo_jiebai",
                "kinginfo_befriend", "kinginfo_sendmail", "kinginfo_return", "kinginfo_agree", "king_rejust", "king_kick", "king_resource" };
        short[] ids = { 2545, 2545, 2545, 2545, 2545, 2842, 2830, 2615, 2606, 3298, 3307, 2547, 3130, 3118, 3271, 3251 };
        String[] texts = { "", "", "", "", "", "私聊", "拜师", "", "", "", "", "", "同意", "拒绝", "剔除", "发资" };
        // The old group is removed first, so repeated calls don't stack duplicate items.
        MenuManager.removeMenu(panel, true);
        for (int i = 0; i < 16; i++) {
            CommandQueue.addPositionedCommand(btnKeys[i], 8, ids[i], ids[i], texts[i], btnW);
        }
        if (MenuManager.addGroup(panel) == 0) {
            if (menuId == 0) {
                // The four check buttons are stacked in the right column, starting below five text
                // lines, one btnH apart. drawKingInfo steps its lower rows by the same btnH.
                MenuManager.addItemAt(panel, btnKeys[0], TipPanel.panelX + subW - btnW, TipPanel.contentY + 10 + 5 * textH);
                MenuManager.addItemAt(panel, btnKeys[1], TipPanel.panelX + subW - btnW, TipPanel.contentY + 10 + 5 * textH + btnH);
                MenuManager.addItemAt(panel, btnKeys[2], TipPanel.panelX + subW - btnW, TipPanel.contentY + 10 + 5 * textH + 2 * btnH);
                MenuManager.addItemAt(panel, btnKeys[3], TipPanel.panelX + subW - btnW, TipPanel.contentY + 10 + 5 * textH + 3 * btnH);
                int sx = TipPanel.panelX + 5;
                int midY = TipPanel.panelY + TipPanel.panelHeight - 10 - 2 * btnH;
                // Four buttons spread across the panel width with three equal gaps. With
                // panelWidth 240 and btnW 50, the gap is (240-200-10)/3 = 10, so the buttons sit
                // at sx, sx+60, sx+120 and sx+180.
                int spacing = (TipPanel.panelWidth - 4 * btnW - 10) / 3;
                MenuManager.addItemAt(panel, btnKeys[5], sx, midY);
                // The middle slots depend on the table type. Types 2 and -1 get buttons 6 and 7 in
                // slots one and two. Type 0 gets one centred button: the kick button when
                // checkTag(kingName) is 0, otherwise button 7. Type 1 gets neither.
                if (GameData.getTableType() != 2 && GameData.getTableType() != -1) {
                    if (GameData.getTableType() == 0) {
                        if (GameData.checkTag(kingName) == 0) {
                            MenuManager.addItemAt(panel, btnKeys[14], (screenW - btnW) / 2, midY);
                        } else {
                            MenuManager.addItemAt(panel, btnKeys[7], (screenW - btnW) / 2, midY);
                        }
                    }
                } else {
                    MenuManager.addItemAt(panel, btnKeys[6], sx + spacing + btnW, midY);
                    MenuManager.addItemAt(panel, btnKeys[7], sx + 2 * (spacing + btnW), midY);
                }
                MenuManager.addItemAt(panel, btnKeys[8], sx + 3 * (spacing + btnW), midY);
                int botY = midY + (btnH + 5);
                int spacing2 = (TipPanel.panelWidth - 4 * btnW - 10) / 3;
                MenuManager.addItemAt(panel, btnKeys[9], sx, botY);
                MenuManager.addItemAt(panel, btnKeys[10], sx + spacing2 + btnW, botY);
                MenuManager.addItemAt(panel, btnKeys[15], sx + 2 * (spacing2 + btnW), botY);
                MenuManager.addItemAt(panel, btnKeys[11], sx + 3 * (spacing2 + btnW), botY);
                // pending and isActive are one-shot requests for the first selection, and they are
                // cleared once applied. isActive is checked second, so its selection wins when
                // both are set.
                if (pending) {
                    if (GameData.getTableType() == 1) {
                        MenuManager.setSelected(panel, 6);
                    } else if (GameData.getTableType() == 0) {
                        MenuManager.setSelected(panel, 7);
                    } else {
                        MenuManager.setSelected(panel, 8);
                    }
                    pending = false;
                }
                if (isActive) {
                    MenuManager.setSelected(panel, 7);
                    isActive = false;
                }
            } else if (menuId == 1) {
                MenuManager.addItemAt(panel, btnKeys[0], TipPanel.panelX + subW - btnW, TipPanel.contentY + 10 + 5 * textH);
                MenuManager.addItemAt(panel, btnKeys[1], TipPanel.panelX + subW - btnW, TipPanel.contentY + 10 + 5 * textH + btnH);
                MenuManager.addItemAt(panel, btnKeys[2], TipPanel.panelX + subW - btnW, TipPanel.contentY + 10 + 5 * textH + 2 * btnH);
                MenuManager.addItemAt(panel, btnKeys[3], TipPanel.panelX + subW - btnW, TipPanel.contentY + 10 + 5 * textH + 3 * btnH);
                int sx = TipPanel.panelX + 5;
                int botY = TipPanel.panelY + TipPanel.panelHeight - 5 - btnH;
                // The second layout has three buttons across with two gaps, so the gap is
                // (panelWidth - 3*btnW - 10)/2.
                int spacing = (TipPanel.panelWidth - 3 * btnW - 10) / 2;
                MenuManager.addItemAt(panel, btnKeys[12], sx, botY);
                MenuManager.addItemAt(panel, btnKeys[13], sx + (spacing + btnW), botY);
                MenuManager.addItemAt(panel, btnKeys[11], sx + 2 * (spacing + btnW), botY);
            }
        }
        ImageCache.removeEntry(panel);
        // The scroll region covers the content box. Its scrollable content height is 14 text lines
        // plus 10, and drawKingInfo reads the scroll offset from this entry.
        ImageCache.addEntry(panel, new short[] {
                (short) (TipPanel.panelX + 5),
                (short) (TipPanel.contentY + 5),
                (short) TipPanel.panelWidth,
                (short) subH });
        ImageCache.setSize(panel, TipPanel.panelWidth, 14 * textH + 10);
    }

    /**
     * Draws the sovereign's fields in two columns inside a clipped, scrollable box. The text is
     * shifted up by the scroll offset, and the menu items built by setupMenu are then drawn over
     * it.
     */
    private static void drawKingInfo() {
        GameScreen.showMessageId((short) 2790);
        TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, subW, subH);
        String panel = "kinginfo";
        ImageCache.drawEntry("kinginfo", TipPanel.panelX + subW, TipPanel.contentY + 5, subH);
        int[] oldClip = UiDraw.getClip();
        UiDraw.setClip(TipPanel.panelX + 5, TipPanel.contentY + 10 - 3, subW, subH - 10);
        short skip = ImageCache.getEntry(panel)[5];
        int sx = TipPanel.panelX + 10;
        // Subtracting the scroll offset moves every row together when the content is scrolled.
        int y = TipPanel.contentY + 10 - skip;
        String s = LocaleStrings.localize(1969, "di_标题君主", null);
        String s1 = LocaleStrings.localize(191, "di_属国", null);
        String s2 = LocaleStrings.localize(223, "di_等级", null) + ":";
        String s3 = LocaleStrings.localize(224, "di_官职", null);
        String s4 = LocaleStrings.localize(1920, "di_标题声望", null) + ":";
        String s5 = LocaleStrings.localize(1896, "di_标题战功", null) + ":";
        String s6 = LocaleStrings.localize(332, "di_排名", null);
        String s7 = LocaleStrings.localize(444, "di_贡献", null);
        String s8 = LocaleStrings.localize(146, "di_军团", null);
        String s9 = LocaleStrings.localize(146, "di_军团", null) + ":" + LocaleStrings.localize(2043, "di_标题无", null);
        String s10 = LocaleStrings.localize(1779, "di_标题成就", null) + ":";
        String s11 = LocaleStrings.localize(1780, "di_标题称号", null) + ":";
        String s12 = LocaleStrings.localize(148, "di_城池", null) + ":";
        String s13 = LocaleStrings.localize(1984, "di_标题封地", null) + ":";
        String s14 = LocaleStrings.localize(659, "di_资源", null) + ":";
        UiDraw.drawText(s, sx, y, 0, 3381657);
        UiDraw.drawText(kingName == null ? "" : kingName, sx + UiDraw.stringWidth(s), y, 0, 6280918);
        int y1 = y + textH;
        UiDraw.drawText(s1, sx, y1, 0, 3381657);
        UiDraw.drawText(adminName + "(" + hostName + ")", sx + UiDraw.stringWidth(s1), y1, 0, 8321219);
        UiDraw.drawText(s2, sx + subW / 2, y1, 0, 3381657);
        UiDraw.drawText(lastMode + "", sx + subW / 2 + UiDraw.stringWidth(s2), y1, 0, 16383799);
        int y2 = y1 + textH;
        UiDraw.drawText(s3 + cityName, sx, y2, 0, 3381657);
        UiDraw.drawText(s4, sx + subW / 2, y2, 0, 3381657);
        // The value scrolls only when its width is wider than the space left between the label and
        // the panel's right edge, less 15.
        ScrollTextManager.showScrollText("kinginfofriend", elapsedMs + "", sx + subW / 2 + UiDraw.stringWidth(s4), y2, TipPanel.panelX + TipPanel.panelWidth - (sx + subW / 2 + UiDraw.stringWidth(s4)) - 15, UiDraw.stringWidth(elapsedMs + "") > TipPanel.panelX + TipPanel.panelWidth - (sx + subW / 2 + UiDraw.stringWidth(s4)) - 15, 16383799);
        int y3 = y2 + textH;
        UiDraw.drawText(s5 + battleWins, sx, y3, 0, 3381657);
        UiDraw.drawText(s6 + count, sx + subW / 2, y3, 0, 3381657);
        int y4 = y3 + textH;
        UiDraw.drawText(s7 + deadline, sx, y4, 0, 3381657);
        // The army line shows the name with its role title only when armyName is non-empty.
        // Otherwise it shows the label followed by the "none" text.
        if (armyName != null && !armyName.equals("")) {
            UiDraw.drawText(s8, sx + subW / 2, y4, 0, 3381657);
            ScrollTextManager.showScrollText("armyGroulkjname", armyName + "(" + SessionConfig.getRoleTitle(armyRankId) + ")", sx + subW / 2 + UiDraw.stringWidth(s8), y4, TipPanel.panelX + TipPanel.panelWidth - (sx + subW / 2 + UiDraw.stringWidth(s8)) - 15, UiDraw.stringWidth(armyName + "(" + SessionConfig.getRoleTitle(armyRankId) + ")") > TipPanel.panelX + TipPanel.panelWidth - (sx + subW / 2 + UiDraw.stringWidth(s8)) - 15, 16383799);
        } else {
            UiDraw.drawText(s9, sx + subW / 2, y4, 0, 3381657);
        }
        int y5 = y4 + textH;
        // A badgeWidth of -100 shows "-" on both the achievement line and the title line.
        UiDraw.drawText(s10 + (badgeWidth == -100 ? "-" : badgeWidth + ""), sx, y5, 0, 3381657);
        // From here the rows step by btnH instead of textH, so they share the spacing of the check
        // buttons placed in setupMenu.
        int y6 = y5 + btnH;
        UiDraw.drawText(s11 + (badgeWidth == -100 ? "-" : bufferLimitS + ""), sx, y6, 0, 3381657);
        int y7 = y6 + btnH;
        UiDraw.drawText(s12 + authLevel, sx, y7, 0, 3381657);
        int y8 = y7 + btnH;
        UiDraw.drawText(s13 + badgeType, sx, y8, 0, 3381657);
        int y9 = y8 + btnH;
        UiDraw.drawText(s14 + alignByte, sx, y9, 0, 3381657);
        byte selected = MenuManager.getSelected(panel);
        // The first four items are the check buttons, drawn while the clip is still set so they
        // are cut to the box. The clip is then restored, and the rest are drawn unclipped up to
        // firstFreeSlot.
        for (int i = 0; i < 4; i++) {
            MenuManager.renderItem(panel, MenuManager.getItem(panel, i), selected == i, true);
        }
        UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        for (int i = 4; i < MenuManager.firstFreeSlot(panel); i++) {
            MenuManager.renderItem(panel, MenuManager.getItem(panel, i), selected == i, true);
        }
    }

    /**
     * A click either opens the detail of the selected city (row focus) or runs the focused page or
     * return button (menu focus).
     */
    private static void handleCityListClick() {
        if (cityListState == 0) {
            currentView = 2;
            // Every field of the selected row is copied into the detail screen, and view 2 then
            // draws that detail.
            BattleScreen.setCityInfo(cityNames[cityIndex], cityLabels[cityIndex], cityOwnerTypes[cityIndex], cityOwnerNames[cityIndex], cityExtras[cityIndex], cityIdList[cityIndex], cityTroops[cityIndex], cityFoods[cityIndex], cityGold[cityIndex], cityWood[cityIndex], cityLevels[cityIndex], cityDefense[cityIndex], cityCenterX[cityIndex], cityCenterY[cityIndex], byteBuffer[cityIndex], cityStates[cityIndex], bonusTypes[cityIndex], bonusPercents[cityIndex], cityUnits[cityIndex], cityBuildings[cityIndex], false, "", (byte) -1, null, null);
            BattleScreen.openDetail();
        } else if (cityListState == 1) {
            String id = "king_citylist";
            byte action;
            // Menu items 0, 1 and 2 are previous page, next page and return. Paging does nothing
            // at the first or last page.
            if ((action = MenuManager.getSelected("king_citylist")) == 0) {
                if (anchorByte > 1) {
                    // The pending flag is set and the old list is dropped before the request goes
                    // out, so renderView shows the request notice until the reply arrives.
                    cityListLoaded = true;
                    ListManager.removeList(id);
                    sendCityListRequest(kingCityId, null, anchorByte - 1);
                }
            } else if (action == 1) {
                if (anchorByte < cityFlag) {
                    cityListLoaded = true;
                    ListManager.removeList(id);
                    sendCityListRequest(kingCityId, null, anchorByte + 1);
                }
            } else if (action == 2) {
                // Returning removes the city-list menu and list, switches back to view 0, and
                // rebuilds the info menu with the previous layout.
                MenuManager.removeMenu(id, true);
                ListManager.removeList(id);
                currentView = 0;
                setupMenu(menuId);
            }
        }
    }

    /**
     * Sends a single byte, type, as the social-info request. The same key must be used for begin,
     * write, toBytes and end.
     */
    public static void requestSocialInfo(int type) {
        String key = "reqSocialInfo";
        DataReader.createOutput("reqSocialInfo");
        DataReader.writeByte(key, (byte) type);
        byte[] data = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 6144, data);
    }

    /**
     * Must be set before the reply arrives, because handleSocialResponse reads it to decide what
     * the reply contains.
     */
    public static void setSocialMode(int mode) {
        pendingFlag = (byte) mode; // 设置社交请求模式
    }

    /**
     * Clears the loading state and then handles the reply according to pendingFlag. Mode 0
     * refreshes a social page chosen by the located position, and mode 1 fills the mail contact
     * picker. The garrison check afterwards runs in every mode.
     */
    public static void handleSocialResponse(String fileId) {
        TipPanel.setTipVisible(false);
        int pos = GameData.locate(fileId);
        if (pendingFlag == 0) {
            // Positions 0 to 2 rebuild the relation page, but only while garrisonIndex is
            // non-zero.
            if (pos < 3) {
                if (ArmyPanel.garrisonIndex != 0) {
                    cityListLoaded2 = false;
                    initRelationPage(); // 初始化关系页面
                }
            } else if (pos == 4) {
                shituPending = false;
                setupShituButtons(); // 设置师徒按钮
            } else if (pos == 3) {
                dirty = false;
                showBrotherList(); // 显示兄弟列表
            }
        } else if (pendingFlag == 1) { // 联系人列表模式
            int size;
            // With no contacts, only senderNames is cleared. The other sender arrays keep their
            // previous contents.
            if ((size = GameData.getKeys(0).length) == 0) { // 无联系人
                MailScreen.senderNames = null; // 清空发件人名
            } else {
                MailScreen.senderNames = new String[size]; // 创建名字数组
                MailScreen.senderSexes = new byte[size]; // 创建性别数组
                MailScreen.senderLevels = new byte[size]; // 创建等级数组
                MailScreen.senderServers = new String[size]; // 创建服务器数组
                for (int idx = 0; idx < size; idx++) { // 遍历联系人
                    long key = GameData.getKeys(0)[idx]; // 获取键
                    MailScreen.senderNames[idx] = GameData.getString(0, key);
                    MailScreen.senderSexes[idx] = (byte) GameData.getByteField(0, key);
                    MailScreen.senderLevels[idx] = (byte) GameData.getFlag(0, key);
                    MailScreen.senderServers[idx] = GameData.getLabel(0, key);
                }
            }
            MailScreen.setContacts(MailScreen.senderNames, MailScreen.senderSexes, MailScreen.senderLevels, MailScreen.senderServers); // 更新联系人
            MailScreen.openChooseMailer(); // 打开联系人选择器
            MailScreen.requestBusy = false; // 清除忙状态
        }
        // When garrisonIndex is 0, table 2 is searched for the garrison owner's name. A match sets
        // autoBattle and blocks the action with a notice. Otherwise the action opens and
        // garrisonState becomes 6.
        if (ArmyPanel.garrisonIndex == 0) {
            if ((brotherIds = GameData.getKeys(2)) != null) {
                for (int idx = 0; idx < brotherIds.length; idx++) {
                    // Each non-matching entry resets autoBattle to false, and a match breaks out
                    // with it true. If table 2 has no keys, autoBattle keeps its earlier value.
                    if (ArmyPanel.garrisonOwnerName.equals(GameData.getString(2, brotherIds[idx]))) {
                        ArmyPanel.autoBattle = true;
                        break; // 找到后跳出
                    }
                    ArmyPanel.autoBattle = false;
                }
            }
            if (ArmyPanel.autoBattle) {
                TipPanel.showSureDialog(LocaleStrings.localize(1098, "di_提示无法仇封", null)); // 提示无法仇封
                return;
            }
            ArmyPanel.openAction(null, 6, ArmyPanel.garrisonFief, ArmyPanel.garrisonOwner);
            ArmyPanel.garrisonState = 6;
        }
    }

    /**
     * Allocates the three groups of request arrays only once. Each group's inner arrays are left
     * null here.
     */
    private static void ensureClanRequestArrays() {
        if (applyEntries == null) { // 检查数组是否已初始化
            int count = 3; // 分组数量
            applyEntries = new long[count][];
            applyNames = new String[count][];
            applyGenders = new byte[count][];
            applyLevels = new byte[count][];
            applyClasses = new String[count][];
        }
    }

    /**
     * The parameter hides the tabIndex field, so the field is not changed by this call.
     */
    private static void requestClanRequestList(int tabIndex) {
        String key = "reqClanReqList"; // 存储标识
        DataReader.createOutput("reqClanReqList");
        DataReader.writeByte(key, (byte) tabIndex);
        byte[] data = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 6146, data);
    }

    /**
     * The arrays must exist before loadGroup fills them. The group byte is read first, so it has
     * to be the first value in the stream.
     */
    public static void loadClanRequests(String key) {
        ensureClanRequestArrays();
        byte group;
        loadGroup(group = DataReader.readByte2(key), key);
    }

}
