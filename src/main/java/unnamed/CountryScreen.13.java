/*
 * Draws and lays out several list panels: a member chooser, a tabbed member list, an applicant
 * list with paging buttons, deputy appointment slots and a deputy detail list, plus popup menus
 * centered on the screen. Each layout method tears down and rebuilds a named set of commands, a
 * menu group and a list area from TipPanel geometry, then adds one sized row per loaded record.
 * The matching draw method reads those same names back from ListManager on every frame. All state
 * is static and shared: parallel arrays hold per-row fields by list index, dirty or loaded flags
 * choose a loading message over an empty-list message, and byte focus flags decide whether the
 * list selection or the menu buttons are highlighted. initArmyManager must run before
 * layoutRecruitPanel, layoutPointPanel or drawArmyMemberList, because those read the panelBounds2
 * rectangle it fills.
 */
package unnamed;

public final class CountryScreen {
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    /**
     * Height of one button row, used to reserve footer space below the lists and to place the
     * button rows.
     */
    private static int rowHeight = TipPanel.getFrameHeight(8);
    /**
     * Button widths are a fixed base plus two cellWidth units, so wide buttons are always 20
     * pixels wider than normal ones; with a cellWidth of 10 they come to 60 and 80.
     */
    private static int buttonWidth = 40 + 2 * CountryScreen.cellWidth;
    private static int wideButtonWidth = 60 + 2 * CountryScreen.cellWidth;
    private static int lineHeight = UiDraw.getFontHeight();
    /**
     * When true, the empty member chooser shows the loading text instead of the empty-list text.
     */
    private static boolean countryLoaded = false;
    static byte mode3;
    /**
     * Content rectangle as {x, y, width, height} below the tab strip, built by initArmyManager and
     * used as the base bounds of the recruit, point and member lists.
     */
    private static short[] panelBounds2;
    private static byte categorySelect;
    private static boolean armyLoaded;
    private static boolean armyBusy;
    private static boolean allyMenuShown;
    private static byte recruitMode;
    private static byte memberState;
    private static byte strTabIdx = 0;
    private static byte tab = 1;
    private static int armyCount;
    private static long corpId;
    /**
     * A value of 1 draws the chooser's icon panel in its highlighted state.
     */
    private static byte chooseState;
    private static byte armyIndex2;
    /**
     * While set, drawRecruitList shows the loading text even if rows already exist.
     */
    private static boolean recruitListDirty;
    /**
     * Focus flag for the point panel: 0 highlights the selected list row, 1 highlights the menu.
     */
    private static byte pointIndex;
    /**
     * While set, drawPointList shows the loading text instead of the rows.
     */
    private static boolean corpInfoDirty;
    private static byte popType;
    /**
     * First index into the per-group member arrays. Group 0 shows armyRanksA as its second line
     * and group 1 shows armyRanksB; -1 stops the page label from being updated.
     */
    private static byte armyToggle;
    /**
     * Focus flag for the member list: 0 highlights the selected row, 1 highlights the menu.
     */
    private static byte memberMenu;
    private static boolean corpMemDirty;
    private static boolean armyMemDirty;
    /**
     * A value of 0 draws member text and reserves two button rows below the list; any other value
     * draws only row frames and reserves one row.
     */
    private static byte layoutMode;
    private static String deputyHeaderCom = "deputyheadercom";
    private static String deputyHeaderList = "deputyheaderlist";
    /**
     * Focus flag for the deputy list: 1 gives focus to the menu, 0 highlights the selected row.
     */
    private static int deputyState;
    /**
     * Set when initDeputyPanel sends a request because deputy data is missing; drawDeputyList then
     * shows the loading text.
     */
    private static boolean deputyOffline;
    static short[][] armyStats;
    static byte[][] armyFlags;
    static short[][] allyCityCounts;
    private static int pointCount;
    /**
     * Deputy fields are parallel arrays indexed by list row; deputyNames.length is also the number
     * of filled slots in the point list.
     */
    private static String[] deputyNames;
    private static long[] deputyIds;
    private static byte[] deputyGenders;
    private static byte[] deputyLevels;
    private static long[] deputyWins;
    private static long[] deputyReputations;
    /**
     * Per-group paging pair, indexed by armyToggle; the page label is drawn as "[1]/[0]".
     */
    private static short[][] armyPosTable;
    /**
     * Member arrays indexed [group][row]; the chooser list always reads group 0.
     */
    private static String[][] memberNames3;
    private static byte[][] armyFlagsC;
    private static byte[][] armyFlagsD;
    private static byte[][] armyFlagsE;
    private static long[] armyRanksA;
    private static long[] armyRanksB;
    /**
     * Paging pair for the recruit list, shown on the page button as "[1]/[0]".
     */
    private static short[] rankLimits;
    /**
     * Recruit fields are parallel arrays indexed by list row; recruitNames2.length sets how many
     * rows layoutRecruitPanel adds.
     */
    private static String[] recruitNames2;
    private static byte[] recruitFlagsA;
    private static byte[] recruitFlagsB;

    private static void drawChooseMemberList() {
        GameScreen.showMessageId((short) 2707);
        short[] btn = (short[]) null;
        TipPanel.drawIconPanel(btn[0], btn[1], 8, btn[2], 2547, chooseState == 1);
        // List bounds come back as {x, y, width, height, scroll, ...}; entries 0 to 3 give the
        // drawing rectangle.
        short px = ListManager.getList("choosemember")[0];
        short py = ListManager.getList("choosemember")[1];
        short pw = ListManager.getList("choosemember")[2];
        short ph = ListManager.getList("choosemember")[3];

        // With no rows, one frame fills the area and countryLoaded picks between the loading text
        // and the empty-list text.
        if (ListManager.getItemCount("choosemember") <= 0) {
            TipPanel.drawWindow(5, px, py, pw, ph);
            String msg = countryLoaded ? LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null) :
                    LocaleStrings.localize(5, "di_列表为空", (String[][]) null);
            TipPanel.drawOutlinedText(msg, px + 5, py + 10, 8321219, 0, 0);
            return;
        }

        // The list's own scroll indicator is drawn at the right edge, x = px + pw.
        ListManager.drawList("choosemember", px + pw, py, ph);
        int itemH = ListManager.getList("")[5] / ListManager.getItemCount("") - 3;
        // Entry 4 is the current scroll offset; every row's y is shifted up by it.
        short scrollY = ListManager.getList("choosemember")[4];
        // The current clip is saved and restored after the loop. The new clip starts 3 pixels
        // above the list so that row frames drawn at cy - 3 are not cut off.
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(px, py - 3, pw, ph);
        int ci = 0;
        // Worked example with itemH 30, scrollY 50 and ph 100: the row at cy 10 gives 10 + 30 - 50
        // = -10, so it is skipped as fully above; the row at cy 40 gives 20 and 40 - 50 = -10 ≤
        // 100, so it is drawn.
        while (ci < ListManager.getItemCount("choosemember")) {
            int cy = ListManager.getItemOffset("choosemember", ci);
            // rows outside the visible area are skipped
            if (cy + itemH - scrollY <= 0 || cy - scrollY > ph) {
                ++ci;
                continue;
            }
            boolean sel = ListManager.getSelected("choosemember") == ci;
            TipPanel.drawWindow(5, px, py + cy - scrollY - 3, pw, itemH);
            // A gender flag of 0 picks the first localized label; any other value picks the
            // second.
            String gender = armyFlagsC[0][ci] == 0 ? LocaleStrings.localize(222, "di_女", (String[][]) null) :
                    LocaleStrings.localize(221, "di_男", (String[][]) null);
            String jobTitle = LocaleStrings.localize(32, "res_将领等级",
                    new String[][]{{"等级", armyFlagsD[0][ci] + ""}});
            String roleTitle = SessionConfig.getRoleTitle(armyFlagsE[0][ci]);
            // The first line combines name, gender, level text from the level template, and the
            // role title looked up from the role flag.
            String txt = memberNames3[0][ci] + "(" + gender + " " + jobTitle + roleTitle + ")";
            UiDraw.drawText(txt, px + 5, py + cy - scrollY, 0, 6280918);
            String rep = LocaleStrings.localize(1920, "di_标题声望", (String[][]) null) + ":" + armyRanksA[ci];
            // The second line sits one lineHeight below the first and shows reputation from
            // armyRanksA at the same row index.
            UiDraw.drawText(rep, px + 5, py + cy - scrollY + lineHeight, 0, 8321219);
            if (sel) {
                // The selection frame extends 2 pixels on each side and 3 above and below the row
                // (height itemH + 6).
                TipPanel.drawWindow(3, px - 2, py + cy - 3 - scrollY, pw + 4, itemH + 6);
            }
            ++ci;
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void initArmyManager() {
        // Height taken by the tab strip; the content area starts below it.
        int tabTop = GameScreen2.getTileY(1876, 0);
        int contentLeft = TipPanel.panelX + 5;
        // Example with panelX 10, contentY 40, tabTop 20, panelWidth 200 and footerY 300: the
        // content rectangle is x 15, y 65, width 185, height 270.
        int contentTop = TipPanel.contentY + tabTop + 5;
        int contentW = TipPanel.panelWidth - 15;
        int contentH = TipPanel.footerY - tabTop - 10;
        // Values are cast to short; this rectangle is reused by every list layout in this class.
        panelBounds2 = new short[]{(short) contentLeft, (short) contentTop, (short) contentW, (short) contentH};
        short[] tabs = new short[]{(short) TipPanel.panelX, (short) TipPanel.contentY, (short) TipPanel.panelWidth,
                (short) TipPanel.footerY};
        short[][] items = {{2179, 2175}};
        // Removing the tab strip before adding it lets this method be called again without a
        // duplicate strip.
        TabStrip.removeTab("armymembermana");
        TabStrip.addTab("armymembermana", tabs);
        for (int i = 0; i < items.length; ++i) {
            TabStrip.addTabItem("armymembermana", items[i], "");
        }
        // Resets armyIndex2 to -1 each time the manager is initialised.
        armyIndex2 = -1;
    }

    private static void layoutRecruitPanel() {
        // The order of these names fixes their placement: entries 0 to 2 form the wide top row,
        // and entries 3 to 6 form the bottom row.
        String[] btnNames = new String[]{"allagree", "alldelete", "recruitset", "up", "page", "down", "recruit_return"};
        String mid = "recruit";
        // Any existing menu and commands with these names are removed first, so repeated layouts
        // rebuild them instead of adding duplicates.
        MenuManager.removeMenu(mid, true);
        short ci = 0;
        while (ci < btnNames.length) {
            CommandQueue.removeCommand(btnNames[ci]);
            ++ci;
        }
        CommandQueue.addPositionedCommand(btnNames[0], 8, 2701, 2701, "", wideButtonWidth);
        CommandQueue.addPositionedCommand(btnNames[1], 8, 2640, 2640, "", wideButtonWidth);
        CommandQueue.addPositionedCommand(btnNames[2], 8, 2709, 2709, "", wideButtonWidth);
        CommandQueue.addPositionedCommand(btnNames[3], 8, 2612, 2612, "", buttonWidth);
        // The page button has no graphic (-1) and starts with the text "0/0"; drawRecruitList
        // overwrites it from rankLimits.
        CommandQueue.addPositionedCommand(btnNames[4], 8, -1, -1, "0/0", buttonWidth);
        CommandQueue.addPositionedCommand(btnNames[5], 8, 2617, 2617, "", buttonWidth);
        CommandQueue.addPositionedCommand(btnNames[6], 8, 2547, 2547, "", buttonWidth);
        // Item positions are added only when addGroup returns 0.
        if (MenuManager.addGroup(mid) == 0) {
            int bx = TipPanel.panelX + 5;
            // Two button rows sit above the footer, each rowHeight tall, with 5 pixels between
            // them and the bottom.
            int rowY1 = TipPanel.contentY + TipPanel.footerY - 10 - 2 * rowHeight;
            int rowY2 = TipPanel.contentY + TipPanel.footerY - 5 - rowHeight;
            // Gaps split the leftover width evenly. With panelWidth 300, wide 80 and normal 60:
            // hGap = (290 - 240) / 2 = 25 and vGap = (290 - 240) / 3 = 16, using integer division.
            int hGap = (TipPanel.panelWidth - 10 - 3 * wideButtonWidth) / 2;
            int vGap = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;
            MenuManager.addItemAt(mid, btnNames[0], bx, rowY1);
            MenuManager.addItemAt(mid, btnNames[1], bx + wideButtonWidth + hGap, rowY1);
            MenuManager.addItemAt(mid, btnNames[2], bx + 2 * (wideButtonWidth + hGap), rowY1);
            MenuManager.addItemAt(mid, btnNames[3], bx, rowY2);
            MenuManager.addItemAt(mid, btnNames[4], bx + buttonWidth + vGap, rowY2);
            MenuManager.addItemAt(mid, btnNames[5], bx + 2 * (buttonWidth + vGap), rowY2);
            MenuManager.addItemAt(mid, btnNames[6], bx + 3 * (buttonWidth + vGap), rowY2);
        }
        ListManager.removeList(mid);
        // The list takes the content rectangle minus the two button rows and a 10-pixel margin.
        ListManager.addList(mid, new short[]{
                panelBounds2[0], panelBounds2[1], panelBounds2[2],
                (short) (panelBounds2[3] - 2 * rowHeight - 10)
        });
        // One row of height lineHeight + 6 is added per recruit name; with no names the list stays
        // empty and shows the empty-list text.
        if (recruitNames2 != null) {
            ci = 0;
            while (ci < recruitNames2.length) {
                ListManager.setItemSize("recruit", lineHeight + 6);
                ++ci;
            }
        }
        // Focus starts on the list, so the selected row is highlighted rather than the buttons.
        recruitMode = 0;
    }

    private static void drawRecruitList() {
        if (rankLimits != null) {
            // Updates the page button text every frame, for example "2/5" when rankLimits is {5,
            // 2}.
            CommandQueue.setLabel("page", new StringBuffer().append(rankLimits[1]).append("/")
                    .append(rankLimits[0]).toString());
        }
        // Menu buttons are drawn highlighted only while recruitMode is 1.
        MenuManager.renderMenu("recruit", recruitMode == 1, false);
        short px = ListManager.getList("recruit")[0];
        short py = ListManager.getList("recruit")[1];
        short pw = ListManager.getList("recruit")[2];
        short ph = ListManager.getList("recruit")[3];

        // A pending request hides existing rows behind the loading text until recruitListDirty is
        // cleared.
        if (ListManager.getItemCount("recruit") <= 0 || recruitListDirty) {
            TipPanel.drawWindow(5, px, py, pw, ph);
            String msg = recruitListDirty ? LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null) :
                    LocaleStrings.localize(5, "di_列表为空", (String[][]) null);
            TipPanel.drawOutlinedText(msg, px + 5, py + 10, 8321219, 0, 0);
            return;
        }

        ListManager.drawList("recruit", px + pw, py, ph);
        // Per-row height is list entry 5 divided by the row count, minus 3; the count is known to
        // be positive here because of the check above.
        int itemH = ListManager.getList("recruit")[5] / ListManager.getItemCount("recruit") - 3;
        short scrollY = ListManager.getList("recruit")[4];
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(px, py - 3, pw, ph);
        int ci = 0;
        while (ci < ListManager.getItemCount("recruit")) {
            int cy = ListManager.getItemOffset("recruit", ci);
            if (cy + itemH - scrollY <= 0 || cy - scrollY > ph) {
                ++ci;
                continue;
            }
            // The selection frame appears only while the list has focus (recruitMode 0).
            boolean sel = ListManager.getSelected("recruit") == ci && recruitMode == 0;
            TipPanel.drawWindow(5, px, py + cy - scrollY, pw, itemH);
            String gender = recruitFlagsA[ci] == 0 ? LocaleStrings.localize(222, "di_女", (String[][]) null) :
                    LocaleStrings.localize(221, "di_男", (String[][]) null);
            String jobTitle = LocaleStrings.localize(32, "res_将领等级",
                    new String[][]{{"等级", recruitFlagsB[ci] + ""}});
            String txt = recruitNames2[ci] + "(" + gender + " " + jobTitle + ")";
            UiDraw.drawText(txt, px + 5, py + cy - scrollY, 0, 3381657);
            if (sel) {
                TipPanel.drawWindow(3, px - 2, py + cy - 3 - scrollY, pw + 4, itemH + 6);
            }
            ++ci;
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        // Draws a text panel directly under the list's bottom edge.
        TipPanel.drawTextPanel(px, py + ph, 10, pw, "", false);
    }

    private static void layoutPointPanel() {
        String mid = "point";
        String[] btnNames = new String[]{"point_return"};
        MenuManager.removeMenu(mid, true);
        CommandQueue.removeCommand(btnNames[0]);
        // The single return button is placed at the bottom-right corner of the panel, 5 pixels in
        // from both edges.
        CommandQueue.addPositionedCommand(btnNames[0], 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup(mid) == 0) {
            MenuManager.addItemAt(mid, btnNames[0],
                    TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth,
                    TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
        }
        ListManager.removeList(mid);
        // The list starts one lineHeight lower than panelBounds2 to leave room for the count title
        // drawn by drawPointList, and its height gives up that line plus one button row and 5
        // pixels.
        ListManager.addList(mid, new short[]{
                panelBounds2[0], (short) (panelBounds2[1] + lineHeight), panelBounds2[2],
                (short) (panelBounds2[3] - rowHeight - 5 - lineHeight)
        });
        int ci = 0;
        // One row is added per slot, pointCount in total, whether or not a deputy fills it.
        while (ci < pointCount) {
            ListManager.setItemSize("point", lineHeight + 6);
            ++ci;
        }
        // Focus starts on the list.
        pointIndex = 0;
    }

    private static void drawPointList() {
        MenuManager.renderMenu("point", pointIndex == 1, false);
        if (deputyNames != null) {
            // The title shows filled slots over total slots, for example "2/3" with two names and
            // pointCount 3.
            String title = LocaleStrings.localize(1894, "di_标题副团长", (String[][]) null) + ":" +
                    deputyNames.length + "/" + pointCount;
            TipPanel.drawOutlinedText(title, TipPanel.panelX + 5, panelBounds2[1], 16383799, 0, 0);
        }
        short px = ListManager.getList("point")[0];
        short py = ListManager.getList("point")[1];
        short pw = ListManager.getList("point")[2];
        short ph = ListManager.getList("point")[3];

        // As in the other lists, corpInfoDirty forces the loading text even when rows exist.
        if (ListManager.getItemCount("point") <= 0 || corpInfoDirty) {
            TipPanel.drawWindow(5, px, py, pw, ph);
            String msg = corpInfoDirty ? LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null) :
                    LocaleStrings.localize(5, "di_列表为空", (String[][]) null);
            TipPanel.drawOutlinedText(msg, px + 5, py + 10, 8321219, 0, 0);
            return;
        }

        ListManager.drawList("point", px + pw, py, ph);
        int itemH = ListManager.getList("point")[5] / ListManager.getItemCount("point") - 3;
        short scrollY = ListManager.getList("point")[4];
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(px, py - 3, pw, ph);
        int ci = 0;
        while (ci < ListManager.getItemCount("point")) {
            int cy = ListManager.getItemOffset("point", ci);
            if (cy + itemH - scrollY <= 0 || cy - scrollY > ph) {
                ++ci;
                continue;
            }
            boolean sel = ListManager.getSelected("point") == ci && pointIndex == 0;
            TipPanel.drawWindow(5, px, py + cy - scrollY, pw, itemH);
            // rows past the appointed deputies are empty slots
            if (ci < deputyNames.length) {
                String gender = deputyGenders[ci] == 0 ? LocaleStrings.localize(222, "di_女", (String[][]) null) :
                        LocaleStrings.localize(221, "di_男", (String[][]) null);
                String jobTitle = LocaleStrings.localize(32, "res_将领等级",
                        new String[][]{{"等级", deputyLevels[ci] + ""}});
                String txt = deputyNames[ci] + "(" + gender + jobTitle + ")";
                // Text is centered vertically in the row; with itemH 30 and lineHeight 14 it sits
                // 8 pixels below the row top.
                int ty = py + cy - scrollY + (itemH - lineHeight) / 2;
                UiDraw.drawText(txt, px + 5, ty, 0, 3381657);
            } else {
                String emptyMsg = LocaleStrings.localize(478, "di_没有任命", (String[][]) null);
                int ty = py + cy - scrollY + (itemH - lineHeight) / 2;
                UiDraw.drawText(emptyMsg, px + 5, ty, 0, 3381657);
            }
            if (sel) {
                TipPanel.drawWindow(3, px - 2, py + cy - 3 - scrollY, pw + 4, itemH + 6);
            }
            ++ci;
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        // The bottom text panel is 2 pixels left of the list and 10 pixels wider.
        TipPanel.drawTextPanel(px - 2, py + ph, 10, pw + 10, "", false);
    }

    private static void showPopMenu(int type) {
        popType = 0;
        String mid = "armymana_pop";
        String[] btnIds = null;
        String[] btnLabels = null;
        short[] btnLabelIds = null;
        short[] btnGfxIds = null;

        // Each branch fills four parallel arrays of equal length (command id, label id, graphic
        // id, fallback label). The layout loops below index all four by the same counter.
        if (popType == 0) {
            btnIds = new String[]{"checkapply", "agree", "remove_apply", "pop_return"};
            btnLabelIds = new short[]{2933, 3494, 3493, 2938};
            btnGfxIds = new short[]{2933, 3494, 3493, 2938};
            btnLabels = new String[]{"查看", "同意", "拒绝", "返回"};
        } else if (popType == 1) {
            btnIds = new String[]{"checkvice", "recharge", "remove", "pop_return"};
            btnLabelIds = new short[]{2933, 2923, 2930, 2938};
            btnGfxIds = new short[]{2933, 2923, 2930, 2938};
            btnLabels = new String[]{"查看", "更换", "撤消", "返回"};
        } else if (popType == 2) {
            btnIds = new String[]{"point", "pop_return"};
            btnLabelIds = new short[]{2926, 2938};
            btnGfxIds = new short[]{2926, 2938};
            btnLabels = new String[]{"任命", "返回"};
        }

        int btnH = TipPanel.getFrameHeight(7);
        // The menu height allows btnH + 10 per button; for example, four buttons with btnH 20 give
        // 120.
        int totalH = btnIds.length * (btnH + 10);
        MenuManager.removeMenu(mid, true);

        short ci = 0;
        while (ci < btnIds.length) {
            CommandQueue.removeCommand(btnIds[ci]);
            ++ci;
        }
        ci = 0;
        while (ci < btnIds.length) {
            CommandQueue.addPositionedCommand(btnIds[ci], 7, btnGfxIds[ci], btnLabelIds[ci],
                    btnLabels[ci], wideButtonWidth);
            ++ci;
        }

        // Centered on the screen; with screenWidth 240 and a wide button of 80 the menu starts at
        // x 80.
        int mx = (screenWidth - wideButtonWidth) / 2;
        int my = (screenHeight - totalH) / 2;
        // Entries are added only when addMenu returns 0, in the same order as btnIds.
        if (MenuManager.addMenu(mid, mx, my, wideButtonWidth, totalH) == 0) {
            ci = 0;
            while (ci < btnIds.length) {
                MenuManager.addItem(mid, btnIds[ci]);
                ++ci;
            }
        }
    }

    /**
     * type 0 offers view only, 1 offers view, appoint deputy and kick, and 2 offers view, revoke
     * and kick; the return entry is always added last.
     */
    private static void showMemberPop(int type) {
        String mid = "memberPop";
        String[] btnIds = new String[]{"memberpop_check", "memberpop_remove",
                "memberpop_pointvice", "memberpop_kick", "popmember_return"};
        String[] btnLabels = new String[]{"查看", "撤消", "任命副团", "剔除", "返回"};

        MenuManager.removeMenu(mid, true);
        short ci = 0;
        while (ci < btnIds.length) {
            CommandQueue.removeCommand(btnIds[ci]);
            ++ci;
        }
        CommandQueue.addPositionedCommand(btnIds[0], 7, 2933, 2933, btnLabels[0], wideButtonWidth);
        CommandQueue.addPositionedCommand(btnIds[1], 7, 2930, 2930, btnLabels[1], wideButtonWidth);
        CommandQueue.addPositionedCommand(btnIds[2], 7, 2927, 2927, btnLabels[2], wideButtonWidth);
        CommandQueue.addPositionedCommand(btnIds[3], 7, 2928, 2928, btnLabels[3], wideButtonWidth);
        CommandQueue.addPositionedCommand(btnIds[4], 7, 2938, 2938, btnLabels[4], wideButtonWidth);

        int btnH = TipPanel.getFrameHeight(7);
        int mx = (screenWidth - wideButtonWidth) / 2;
        // The height is fixed at four button slots whatever the type, so the centering position
        // does not depend on the type.
        int totalH = 4 * (btnH + 10);
        int my = (screenHeight - totalH) / 2;

        if (MenuManager.addMenu(mid, mx, my, wideButtonWidth, totalH) == 0) {
            if (type == 0) {
                MenuManager.addItem(mid, btnIds[0]);
            } else if (type == 1) {
                MenuManager.addItem(mid, btnIds[0]);
                MenuManager.addItem(mid, btnIds[2]);
                MenuManager.addItem(mid, btnIds[3]);
            } else if (type == 2) {
                MenuManager.addItem(mid, btnIds[0]);
                MenuManager.addItem(mid, btnIds[1]);
                MenuManager.addItem(mid, btnIds[3]);
            }
            MenuManager.addItem(mid, btnIds[4]);
        }
    }

    private static void drawArmyMemberList() {
        String mid = "armymember";
        // The header background and icon panel are drawn before the tab strip so that the tabs
        // paint on top.
        TipPanel.drawWindow(6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 50);
        TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2695, false);
        TabStrip.paintTab(mid);

        if (armyPosTable != null && armyToggle != -1 && layoutMode == 0) {
            // The page label follows the group chosen by armyToggle, and only in layoutMode 0,
            // which is the mode with the paging button row.
            CommandQueue.setLabel("page", new StringBuffer().append(armyPosTable[armyToggle][1])
                    .append("/").append(armyPosTable[armyToggle][0]).toString());
        }
        MenuManager.renderMenu(mid, memberMenu == 1, false);

        short px = panelBounds2[0];
        short py = panelBounds2[1];
        short pw = panelBounds2[2];
        // Example with a content height of 200 and rowHeight 30: mode 0 leaves 200 - 10 - 60 = 130
        // for the list, and any other mode leaves 160.
        int ph = panelBounds2[3] - 10 - (layoutMode == 0 ? 2 * rowHeight : rowHeight);

        if (ListManager.getItemCount(mid) <= 0) {
            TipPanel.drawWindow(5, px, py, pw, ph);
            // The loading flag depends on the group: corpMemDirty for group 0, armyMemDirty for
            // any other group.
            boolean loading = armyToggle == 0 ? corpMemDirty : armyMemDirty;
            String msg = loading ? LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null) :
                    LocaleStrings.localize(5, "di_列表为空", (String[][]) null);
            TipPanel.drawOutlinedText(msg, px + 5, py + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList(mid, px + pw, py, ph);
            int itemH = ListManager.getList(mid)[5] / ListManager.getItemCount(mid) - 3;
            short scrollY = ListManager.getList(mid)[4];
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(px, py - 3, pw, ph);

            int ci = 0;
            while (ci < ListManager.getItemCount(mid)) {
                int cy = ListManager.getItemOffset(mid, ci);
                if (cy + itemH - scrollY <= 0 || cy - scrollY > ph) {
                    ++ci;
                    continue;
                }
                boolean sel = ListManager.getSelected(mid) == ci && memberMenu == 0;
                TipPanel.drawWindow(5, px, py + cy - scrollY, pw, itemH);
                // Outside layoutMode 0, rows get only their frame and selection highlight, with no
                // text.
                if (layoutMode == 0) {
                    String gender = armyFlagsC[armyToggle][ci] == 0 ?
                            LocaleStrings.localize(222, "di_女", (String[][]) null) :
                            LocaleStrings.localize(221, "di_男", (String[][]) null);
                    String jobTitle = LocaleStrings.localize(32, "res_将领等级",
                            new String[][]{{"等级", armyFlagsD[armyToggle][ci] + ""}});
                    String roleTitle = SessionConfig.getRoleTitle(armyFlagsE[armyToggle][ci]);
                    String txt = memberNames3[armyToggle][ci] + "(" + gender + " " + jobTitle + roleTitle + ")";
                    UiDraw.drawText(txt, px + 5, py + cy - scrollY, 0, 6280918);
                    // The second line shows reputation for group 0 and war merit for group 1;
                    // other groups get no second line.
                    if (armyToggle == 0) {
                        String rep = LocaleStrings.localize(1920, "di_标题声望", (String[][]) null) + ":" + armyRanksA[ci];
                        UiDraw.drawText(rep, px + 5, py + cy - scrollY + lineHeight, 0, 8321219);
                    } else if (armyToggle == 1) {
                        String rep = LocaleStrings.localize(1896, "di_标题战功", (String[][]) null) + ":" + armyRanksB[ci];
                        UiDraw.drawText(rep, px + 5, py + cy - scrollY + lineHeight, 0, 8321219);
                    }
                }
                if (sel) {
                    TipPanel.drawWindow(3, px - 2, py + cy - 3 - scrollY, pw + 4, itemH + 6);
                }
                ++ci;
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        // The footer text panel is drawn whether the list is empty or not.
        TipPanel.drawTextPanel(px - 2, py + ph, 10, pw + 10, "", false);
    }

    private static void initDeputyPanel() {
        MenuManager.removeMenu(deputyHeaderCom, false);
        // The button's fallback label and its graphic id are set independently here.
        CommandQueue.addPositionedCommand("depheadreturn", 8, 2547, 2547,
                "提升成员上限", buttonWidth);

        // The only button is right-aligned in a single row above the footer.
        if (MenuManager.addGroup(deputyHeaderCom) == 0) {
            int bx = TipPanel.panelX + 5;
            int by = TipPanel.contentY + TipPanel.footerY - 5 - rowHeight;
            MenuManager.addItemAt(deputyHeaderCom, "depheadreturn",
                    bx + TipPanel.panelWidth - 10 - buttonWidth, by);
        }

        ListManager.removeList(deputyHeaderList);
        // These bounds must match the box that drawDeputyList rebuilds, because the list rows are
        // sized against them.
        short[] bounds = new short[]{
                (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
                (short) (TipPanel.panelWidth - 10), (short) (GameScreen.boxHeight - 5)
        };
        // Rows fit three text lines but are never shorter than 70; lineHeight 16 gives 48, raised
        // to 70, while lineHeight 25 gives 75.
        int itemH = 3 * lineHeight;
        if (itemH < 70) {
            itemH = 70;
        }

        int count = 0;
        // deputy data not loaded yet: request it and show the loading text
        if (deputyNames == null) {
            sendCountryCorpInfoRequest(corpId);
            deputyOffline = true;
        } else if (deputyIds == null) {
            count = 0;
        } else {
            // Row count follows deputyIds; drawDeputyList indexes the name, gender, level, wins
            // and reputation arrays by the same row, so they need at least this length.
            count = deputyIds.length;
        }

        ListManager.addList(deputyHeaderList, bounds);
        int ci = 0;
        while (ci < count) {
            ListManager.setItemSize(deputyHeaderList, itemH);
            ++ci;
        }
        // Focus starts on the menu, so no row is highlighted until deputyState becomes 0.
        deputyState = 1;
    }

    private static void drawDeputyList() {
        GameScreen.showMessageId((short) 3774);
        MenuManager.renderMenu(deputyHeaderCom, deputyState == 1, false);

        short[] box = new short[]{
                (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
                (short) (TipPanel.panelWidth - 10), (short) (GameScreen.boxHeight - 5)
        };
        short px = box[0];
        short py = box[1];
        short pw = box[2];
        short ph = box[3];

        // With no rows the text depends on deputyOffline: the loading text if a request was sent,
        // otherwise a fixed info string.
        if (ListManager.getItemCount(deputyHeaderList) <= 0) {
            TipPanel.drawWindow(5, px, py, pw, ph);
            String msg = deputyOffline ? LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null) :
                    LocaleStrings.localize(483, "di_副团信息", (String[][]) null);
            UiDraw.drawText(msg, px + 5, py + 5, 0, GameScreen.palette[0]);
            return;
        }

        // The text panel sits one and a half button rows above the panel's bottom edge and is
        // drawn before the list.
        int panelY = TipPanel.panelY + TipPanel.panelHeight - 2 - rowHeight - rowHeight / 2;
        TipPanel.drawTextPanel(px, panelY, 10, pw, "", false);
        ListManager.drawList(deputyHeaderList, px + pw, py, ph);

        int itemH = ListManager.getList(deputyHeaderList)[5] / ListManager.getItemCount(deputyHeaderList) - 3;
        short scrollY = ListManager.getList(deputyHeaderList)[4];
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(px, py - 3, pw, ph);

        int ci = 0;
        while (ci < ListManager.getItemCount(deputyHeaderList)) {
            int cy = ListManager.getItemOffset(deputyHeaderList, ci);
            if (cy + itemH - scrollY <= 0 || cy - scrollY > ph) {
                ++ci;
                continue;
            }
            boolean sel = ListManager.getSelected(deputyHeaderList) == ci && deputyState == 0;
            TipPanel.drawWindow(5, px, py + cy - scrollY, pw, itemH);

            String[] genderStrs = new String[]{
                    LocaleStrings.localize(222, "di_女", (String[][]) null),
                    LocaleStrings.localize(221, "di_男", (String[][]) null)
            };
            String jobTitle = LocaleStrings.localize(32, "res_将领等级",
                    new String[][]{{"等级", deputyLevels[ci] + ""}});
            // The gender byte indexes the two-entry array directly, so only 0 and 1 are valid
            // values.
            String headerLine1 = deputyNames[ci] + "(" + genderStrs[deputyGenders[ci]] + jobTitle + ")";

            String warMerit = LocaleStrings.localize(1896, "di_标题战功", (String[][]) null) + ":" + deputyWins[ci];
            String reputation = LocaleStrings.localize(1920, "di_标题声望", (String[][]) null) + deputyReputations[ci];

            // three text lines spread evenly over the row height
            int divH = itemH - 3 * lineHeight;
            // Example with itemH 70 and lineHeight 16: divH is 22, so the three lines start 5, 27
            // and 48 pixels below the row top (22/4, 44/4 + 16, 66/4 + 32).
            int ty1 = py + cy - scrollY + divH / 4;
            UiDraw.drawText(headerLine1, px + 5, ty1, 0, 6280918);

            divH = itemH - 3 * lineHeight;
            int ty2 = py + cy - scrollY + 2 * divH / 4 + lineHeight;
            UiDraw.drawText(warMerit, px + 5, ty2, 0, 8321219);

            divH = itemH - 3 * lineHeight;
            int ty3 = py + cy - scrollY + 3 * divH / 4 + 2 * lineHeight;
            UiDraw.drawText(reputation, px + 5, ty3, 0, 8321219);

            if (sel) {
                TipPanel.drawWindow(3, px - 2, py + cy - 3 - scrollY, pw + 4, itemH + 6);
            }
            ++ci;
        }
        // Restores the clip saved before the loop so that later drawing is not confined to the
        // list area.
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
}
