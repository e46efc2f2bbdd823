/*
 * Draws one frame of the country, legion and ally screens by branching on a set of static page
 * bytes. render() starts the frame and paints the overlay and background. It then picks a drawing
 * branch from mode and that mode's page field (countryPage, managePage, treasuryPage, armyPage,
 * allyPage and so on), and draws any pending tip last so it sits above everything. All state is
 * held in static fields that are set outside render. Apart from clearing skipFrame and the update
 * calls on the input and battle pages, render only reads that state, so changing a page byte is
 * what switches what appears.
 */
package unnamed;

// 国家、军团和盟国面板的界面绘制类
public final class CountryScreen {
    /**
     * Computed once when the class loads, so later changes to TipPanel.panelWidth are not picked up.
     * Frames drawn at TipPanel.panelX + 5 with this width leave 5 pixels free on each side of the
     * tip panel.
     */
    private static int panelWidth = TipPanel.panelWidth - 10;    // 当前面板宽度
    /**
     * Height of the upper frame on single-panel pages; the lower frame on those pages starts
     * panelHeight + 5 below the upper one.
     */
    private static int panelHeight;
    /**
     * Height of the lower frame, and of the scrolling text areas drawn inside it.
     */
    private static int bodyHeight;
    /**
     * Bar height for style 8, read once at class load. Used to place the bottom bar on the city
     * list and as the minimum row spacing on the tech page.
     */
    private static int rowHeight = TipPanel.getFrameHeight(8);
    /**
     * Read once at class load. Successive text lines are stacked by adding multiples of this value
     * to a base y.
     */
    private static int lineHeight = UiDraw.getFontHeight();    // 正文行高
    private static boolean loaded = false;
    /**
     * 0 draws the main panels and 1 the country sub-pages chosen by countryPage. 2 draws screens
     * chosen by nextScreen, 3 enemy trends, 4 legion pages, 5 ally pages and 6 onYouHuiScreen. Any
     * non-zero mode also gets the overlay.
     */
    static int mode;                 // 主界面模式
    private static short[] areaBounds;
    private static short[] scrollBounds;
    private static short[][] rowBounds;
    private static int listCursor;
    /**
     * In mode 1 a value of 0 draws nothing; 2, 4, 6, 8, 10, 12, 14, 16, 18 and 20 each select a
     * sub-page in render.
     */
    private static byte countryPage;
    private static byte toolPage;
    private static byte listState;
    /**
     * Treasury sub-page: 0 info, 2 and 4 donate boxes, 7 aid, 9 application form, 6 and 19
     * onDonateAction, 13 adjust, 17 member rank.
     */
    static byte treasuryPage;
    /**
     * applyCopper, applyGrain and applyReason are the values shown in the application form on
     * treasury page 9. applyReason must not be null there, because equals is called on it.
     */
    private static int applyCopper;
    private static int applyGrain;
    private static String applyReason;
    /**
     * aidMenuFocus and storeMenuFocus equal to 1 mean the aid or treasury info menu is drawn with
     * focus.
     */
    private static byte aidMenuFocus;
    private static byte storeMenuFocus;
    private static String treasuryText; // 说明文本缓存
    /**
     * 0 gives focus to the city list, so the selected row gets a highlight frame; 1 gives focus to
     * the "city" menu instead.
     */
    private static byte cityFocus;
    /**
     * First index into all the per-country city arrays below; it picks which country's cities are
     * listed.
     */
    private static byte countryIndex;
    /**
     * The list is drawn only when this is non-zero and the list has items. Otherwise -1 shows the
     * empty-list text, and any other value, including 0, shows the network request text.
     */
    private static byte cityListState;
    private static byte techPage;
    private static byte managePage;
    private static byte manageTab;
    private static boolean showAll;
    /**
     * Compared against 0 and popupOpen on manage page 2: 0 draws the recruit settings and
     * popupOpen draws the "pop" menu.
     */
    private static byte popupState;
    private static byte popupClosed = 0;
    private static byte popupOpen = 1;
    private static int counter;
    private static byte pointPage;
    private static byte optionState;
    private static byte walkerPage;
    public static byte nextScreen;
    private static byte battlePage;
    private static byte enemyPage;
    /**
     * While set, the enemy trends detail page shows the refreshing text instead of the wall and
     * troop figures.
     */
    private static boolean refreshing;         // 是否显示“联网刷新中”提示
    private static byte armyPage;
    private static byte armyWarType;
    private static byte armyMemberTab;
    private static byte armyFocus;
    private static String armyName;
    /**
     * x, y, width and height of the legion name input bar. The focus frame extends 2 px left, 4 px
     * up and 8 px taller than these bounds.
     */
    private static short[] armyNameBounds;
    private static byte allyPage;
    /**
     * On ally page 4 this picks what stays visible under the popup: 0 nothing, 1 the ally rows,
     * any other value the application rows.
     */
    private static byte allyPopupSource;
    /**
     * cityNames through fiefLimits are parallel arrays read at [countryIndex][i] for every item
     * index i of the "city" list. Each must therefore hold at least that many entries for the
     * chosen country.
     */
    private static String[][] cityNames;    // 城市名称列表（按国家分）
    private static byte[][] cityTypes;
    private static short[][] cityX;
    private static short[][] cityY;
    private static String[][] cityLords;
    private static int[][] fiefCounts;
    private static int[][] fiefLimits;
    private static String locationName;
    private static String countryLeader;
    /**
     * Only its first character is drawn on the enemy trends detail page, in brackets together with
     * commanderX and commanderY.
     */
    private static String commanderName = "";
    private static int commanderX;
    private static int commanderY;
    /**
     * wallLeft, ourTroopsLeft and enemyTroopsLeft are printed on the enemy trends detail page when
     * refreshing is false.
     */
    private static long wallLeft;
    private static long ourTroopsLeft;
    private static long enemyTroopsLeft;
    static short[][] statTable;
    static long[][] valueTable;
    static byte[][] flagTable;
    static short memberCount;
    static short cityLevel;
    static int score;
    static int rank;

    /**
     * The drawing order matters: frame start, overlay and background come first so page content
     * covers them, and the tip is drawn last so it covers the page.
     */
    public static void render() {
        GameScreen.releaseBackup();
        if (mode != 0) {
            GameScreen.dispatchMenuCommand();
        }
        // The gradient repaint runs whenever skipFrame is set. This method clears the flag only in
        // mode 0, so other modes repaint the background every frame while the flag stays set.
        if (GameScreen.skipFrame) {
            if (mode == 0) GameScreen.skipFrame = false;
            // The two gradient stops come from the row of backgroundColors for the current theme,
            // and the fill covers the whole screen.
            GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0],
                    GameScreen.paletteGroups[GameScreen.getDisplayMode()][1],
                    0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }

        if (mode == 0) {
            drawPanels();
        } else if (mode == 1) {
            if (countryPage != 0) {
                if (countryPage == 2) {
                    int action;
                    // A result of 0 draws nothing from this branch this frame; -1 cancels the
                    // input and 1 draws it.
                    if ((action = InputHandler.update()) != 0) {
                        if (action == -1) InputHandler.cancel();
                        else if (action == 1) InputHandler.draw();
                    }
                } else if (countryPage == 4) {
                    RankScreen.draw();
                } else if (countryPage == 6) {
                    // City list page: a header frame, a title bar and the "city" tab strip, then
                    // the list or a placeholder below them.
                    TipPanel.drawWindow(6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 50);
                    TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2687, false);
                    TabStrip.paintTab("city");
                    int x = TipPanel.panelX + 5;
                    // The list's y and height come from indices 1 and 3 of the "city" bounds. The
                    // width leaves room for the scroll bar drawn at x + w + 3.
                    int y = ListManager.getList("city")[1];
                    int h = ListManager.getList("city")[3];
                    int w = TipPanel.panelWidth - 15 - 3;
                    if (ListManager.getItemCount("city") != 0 && cityListState != 0) {
                        // The bottom bar sits one and a half rows above the panel's bottom edge,
                        // plus 2. With rowHeight 20 it is at top + height - 28.
                        TipPanel.drawTextPanel(TipPanel.panelX + 2,
                                TipPanel.panelY + TipPanel.panelHeight - rowHeight - rowHeight / 2 + 2,
                                10, TipPanel.panelWidth - 4, "", false);
                        ListManager.drawList("city", x + w + 3, y + 3, h - 6);
                        // Index 4 of the bounds is the scroll offset and index 5 the total content
                        // height, which is split evenly across items. For example, 210 over 3
                        // items gives rows of 70, drawn 67 tall with a 3 px gap. The division is
                        // reached only when itemCount is non-zero.
                        int offset = ListManager.getList("city")[4];
                        int itemHeight = ListManager.getList("city")[5] / ListManager.getItemCount("city");
                        int item = itemHeight - 3;
                        // The current clip is saved, narrowed to the list area starting 3 px above
                        // y so rows are cut at its edges, and restored after the loop; without the
                        // restore, later drawing would stay clipped.
                        int[] lastclip = UiDraw.getClip();
                        UiDraw.setClip(x, y - 3, w, h);
                        // 城池列表
                        for (int i = 0; i < ListManager.getItemCount("city"); i++) {
                            int vy = ListManager.getItemOffset("city", i);
                            // 只绘制落在可视区域内的条目
                            if (vy + item - offset > 0 && vy - offset <= h) {
                                // The highlight needs both list focus and a matching selection, so
                                // a selected row is not highlighted while the menu has focus.
                                boolean isSelected = (cityFocus == 0 && ListManager.getSelected("city") == i);
                                TipPanel.drawWindow(5, x, y + vy - offset, w, item);

                                // The icon comes from the city type, and its width sets how far
                                // the text is indented past it.
                                short icon = TipPanel.pickFrame(ItemStore.iconKey(cityTypes[countryIndex][i]), 0);
                                int iconWidth = GameScreen2.getTileX(icon, 0);
                                // Centres the icon vertically in the row: (item - image height) /
                                // 2 below the row top.
                                GameScreen2.drawImage(icon, x + 5, y + vy - offset + (item - GameScreen2.getTileY(icon, 0)) / 2, 0);
                                // Only the first character of the type name is shown, in brackets
                                // before the coordinates.
                                String sub = ItemStore.typeName(cityTypes[countryIndex][i]).substring(0, 1);
                                UiDraw.drawText(cityNames[countryIndex][i] + "(" + sub + " " + cityX[countryIndex][i] + "," + cityY[countryIndex][i] + ")", x + 10 + iconWidth, y + vy - offset, 0, 13421772);
                                // The lord and fief lines sit 18 and 36 px below the name line, so
                                // a row needs about 54 px of text height.
                                UiDraw.drawText(LocaleStrings.localize(192, "di_城主", null) + cityLords[countryIndex][i], x + 10 + iconWidth, y + vy - offset + 18, 0, 6280918);
                                UiDraw.drawText(LocaleStrings.localize(388, "di_封地数", null) + fiefCounts[countryIndex][i] + "/" + fiefLimits[countryIndex][i], x + 10 + iconWidth, y + vy - offset + 18 * 2, 0, 3381657);
                                if (isSelected) {
                                    // The focus frame starts 2 px left and 3 px above the row, and
                                    // is 6 px taller and 6 px narrower than the row frame.
                                    TipPanel.drawWindow(3, x - 2, y + vy - 3 - offset, w - 6, item + 6);
                                }
                            }
                        }
                        UiDraw.setClip(lastclip[0], lastclip[1], lastclip[2], lastclip[3]);
                    } else {
                        TipPanel.drawWindow(5, x, y, TipPanel.panelWidth - 10, h);
                        TipPanel.drawOutlinedText(cityListState == -1 ? LocaleStrings.localize(5, "di_列表为空", null) :
                                LocaleStrings.localize(1683, "di_联网请求内容", null), x + 5, y + 10, 8321219, 0, 0);
                    }
                    // Drawn whether the list or the placeholder is shown; it has focus only when
                    // cityFocus is 1.
                    MenuManager.renderMenu("city", cityFocus == 1, false);
                } else if (countryPage == 18) {
                    int action;
                    // Only an update result of 1 finishes the battle screen; other non-zero
                    // results are ignored here.
                    if ((action = BattleScreen.update()) != 0 && action == 1) BattleScreen.finish();
                } else if (countryPage == 8) {
                    // Manage page 0 is tabbed: tab 0 draws recruiting, 1 points and 2 the walker
                    // list; other tab values draw only the header.
                    if (managePage == 0) {
                        TipPanel.drawWindow(6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 60);
                        TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2685, false);
                        TabStrip.paintTab("manage");
                        if (manageTab == 0) drawRecruit();
                        else if (manageTab == 1) drawPoint();
                        else if (manageTab == 2) drawWalkerList();
                    } else if (managePage == 2) {
                        if (popupState == 0) {
                            drawRecruitSet();
                        } else if (popupState == popupOpen) {
                            // The popup frame starts 10 px left of and above the "pop" menu
                            // bounds.
                            TipPanel.drawWindow(4, MenuManager.getBounds("pop")[0] - 10, MenuManager.getBounds("pop")[1] - 10, MenuManager.getBounds("pop")[2] + 20, MenuManager.getBounds("pop")[3] + 10);
                            MenuManager.renderMenu("pop", true, false);
                        }
                    } else if (managePage == 4) {
                        if (pointPage == 0) {
                            drawNotice(null, (short) 2659);
                        } else if (pointPage == 2) {
                            drawSoldierConversion();
                        } else if (pointPage == 3) {
                            // pointPop is framed with 10 px padding on every side, since the width
                            // and height each grow by 20.
                            TipPanel.drawWindow(4, MenuManager.getBounds("pointPop")[0] - 10, MenuManager.getBounds("pointPop")[1] - 10, MenuManager.getBounds("pointPop")[2] + 20, MenuManager.getBounds("pointPop")[3] + 20);
                            MenuManager.renderMenu("pointPop", true, false);
                        } else if (pointPage == 4) {
                            drawMemberRank();
                        }
                    } else if (managePage == 6) {
                        if (walkerPage == 0) {
                            drawNotice(null, (short) 2659);
                        } else if (walkerPage == 2) {
                            drawMemberRank();
                        } else if (walkerPage == 3) {
                            TipPanel.drawTip();
                        } else if (walkerPage == 4) {
                            // walkerrecover uses a tighter 5 px padding on every side.
                            TipPanel.drawWindow(4, MenuManager.getBounds("walkerrecover")[0] - 5, MenuManager.getBounds("walkerrecover")[1] - 5, MenuManager.getBounds("walkerrecover")[2] + 10, MenuManager.getBounds("walkerrecover")[3] + 10);
                            MenuManager.renderMenu("walkerrecover", true, true);
                        }
                    } else if (managePage == 8) {
                        drawMemberList();
                    } else if (managePage == 10) {
                        drawMemberRank();
                    } else if (managePage == 12) {
                        InputHandler.draw();
                    }
                } else if (countryPage == 10) {
                    if (techPage == 0) {
                        GameScreen.showMessageId((short) 2686);
                        int tx = TipPanel.panelX + 5;
                        int ty = TipPanel.contentY + 5;
                        // The last two bonus lines step by the larger of rowHeight and lineHeight.
                        // With lineHeight 16 and rowHeight 20, defence sits at ty + 68 and
                        // resources at ty + 88.
                        int spacing = rowHeight;
                        if (lineHeight > rowHeight) spacing = lineHeight;
                        TipPanel.drawWindow(5, tx, ty, panelWidth, panelHeight);
                        // The frame is drawn at tx first; only the labels are shifted 5 px inside
                        // it.
                        tx += 5;
                        TipPanel.drawOutlinedText(LocaleStrings.localize(333, "di_科技等级", null) + SessionConfig.techLevel(), tx, ty, 8321219, 0, 0);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(404, "di_科技积分", null) + SessionConfig.techPoints() + "/" + SessionConfig.techPointsMax(), tx, ty + lineHeight, 8321219, 0, 0);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(405, "di_可配点数", null) + SessionConfig.assignablePoints(), tx, ty + 2 * lineHeight, 8321219, 0, 0);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(406, "di_攻击加成", null) + SessionConfig.attackBonus() + "%", tx, ty + 3 * lineHeight, 8321219, 0, 0);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(407, "di_防御加成", null) + SessionConfig.defenseBonus() + "%", tx, ty + 3 * lineHeight + spacing, 8321219, 0, 0);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(408, "di_资源加成", null) + SessionConfig.resourceBonus() + "%", tx, ty + 3 * lineHeight + spacing * 2, 8321219, 0, 0);
                        MenuManager.renderMenu("techinfo", true, false);
                    } else if (techPage == 2) {
                        drawDonateBox((short) 2693);
                    } else if (techPage == 4) {
                        drawAdjust();
                    } else if (techPage == 5 || techPage == 6) {
                        TipPanel.drawTip();
                    }
                } else if (countryPage == 12) {
                    // Country pages 12 and 16 share BattleScreen.draw and differ only in the first
                    // argument.
                    BattleScreen.draw(2788, null);
                } else if (countryPage == 16) {
                    BattleScreen.draw(3112, null);
                } else if (countryPage == 14) {
                    if (treasuryPage == 0) {
                        // 国库
                        GameScreen.showMessageId((short) 2689);
                        int cx = TipPanel.panelX + 5;
                        int cy = TipPanel.contentY + 5;
                        TipPanel.drawWindow(5, cx, cy, panelWidth, panelHeight);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.treasuryCopper(), cx + 5, cy + 10, 8321219, 0, 0);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.treasuryGrain(), cx + 5, cy + 10 + lineHeight, 8321219, 0, 0);
                        // The separator bar and the scrolling info area both start two text lines
                        // below the first label, at cy + 10 + 2 * lineHeight.
                        TipPanel.drawTextPanel(cx + 5, cy + 10 + 2 * lineHeight, 10, panelWidth - 15, "", false);
                        int infoY = cy + (10 + 2 * lineHeight);
                        // Index 5 of the "storeinfo" bounds is the scroll amount; the text start
                        // is moved up by it.
                        short scroll = ImageCache.getEntry("storeinfo")[5];
                        ImageCache.drawEntry("storeinfo", cx + panelWidth - 5 - 2, infoY + 3, bodyHeight - 6);
                        UiDraw.setColor(3328089);
                        treasuryText = LocaleStrings.localize(376, "di_说明国库", null);
                        // The first position moves with the scroll while the second position and
                        // the size stay fixed, so the text scrolls inside a fixed box.
                        UiDraw.getWrappedTextBottom(treasuryText, cx + 5, infoY + 5 - scroll + 0, cx + 5, infoY + 5, panelWidth - 5 - 5, bodyHeight - 5 - 5);
                        MenuManager.renderMenu("storeinfo", storeMenuFocus == 1, false);
                    } else if (treasuryPage == 2) {
                        drawDonateBox((short) 2697);
                    } else if (treasuryPage == 4) {
                        drawDonateBox((short) 2694);
                    } else if (treasuryPage == 7) {
                        String menuKey = "takeadd";
                        GameScreen.showMessageId((short) 2698);
                        int cx = TipPanel.panelX + 5;
                        int cy = TipPanel.contentY + 5;
                        // The aid page uses the "takeadd" key both for scrolling the explanation
                        // and for its menu.
                        short scroll = ImageCache.getEntry(menuKey)[5];
                        TipPanel.drawWindow(5, cx, cy, panelWidth, panelHeight);
                        ImageCache.drawEntry(menuKey, cx + panelWidth - 5, cy + 3, panelHeight - 6);
                        String tip = LocaleStrings.localize(372, "di_说明国家援助", null);
                        UiDraw.setColor(GameScreen.palette[2]);
                        UiDraw.getWrappedTextBottom(tip, cx + 5, cy - scroll + 5, cx + 5, cy + 5, panelWidth - 5 - 5 - 5, panelHeight - 5 - 5);
                        // The remaining-aid frame begins 5 px below the explanation frame.
                        int infoY = cy + (panelHeight + 5);
                        TipPanel.drawWindow(5, cx, infoY, panelWidth, bodyHeight);
                        UiDraw.drawText(LocaleStrings.localize(375, "di_还可援助", null), cx + 5, infoY, 0, 13421772);
                        UiDraw.drawText(LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.aidCopperLeft(), cx + 5, infoY + lineHeight, 0, 13421772);
                        UiDraw.drawText(LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.aidGrainLeft(), cx + 5, infoY + 2 * lineHeight, 0, 13421772);
                        MenuManager.renderMenu(menuKey, aidMenuFocus == 1, false);
                    } else if (treasuryPage == 9) {
                        GameScreen.showMessageId((short) 2703);
                        int tx = TipPanel.panelX + 5;
                        int ty = TipPanel.contentY + 5;
                        // 输入框内文字的垂直居中偏移
                        int yOff = (TipPanel.getFrameHeight(11) - lineHeight) / 2;
                        TipPanel.drawWindow(5, tx, ty, panelWidth, panelHeight);
                        UiDraw.drawText(LocaleStrings.localize(370, "di_还可分配", null), tx + 5, ty, 0, 8321219);
                        UiDraw.drawText(LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.allocCopperLeft(), tx + 5, ty + lineHeight, 0, 8321219);
                        UiDraw.drawText(LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.allocGrainLeft(), tx + 5, ty + 2 * lineHeight, 0, 8321219);
                        TipPanel.drawWindow(5, tx, ty + (panelHeight + 5), panelWidth, bodyHeight);
                        MenuManager.renderMenu("apply", true, true);
                        // Each label is aligned with its input row by taking that row's y from the
                        // "apply" menu. All three values use input1's x, so the inputs are
                        // expected to share one column.
                        int ix = MenuManager.getItemX("apply", "input1");
                        int iy = MenuManager.getItemY("apply", "input1");
                        UiDraw.drawText(LocaleStrings.localize(1919, "di_标题铜钱", null) + ":", tx + 5, iy + yOff, 0, 13421772);
                        UiDraw.drawText("" + applyCopper, ix + 5, iy + yOff, 0, 15204202);
                        iy = MenuManager.getItemY("apply", "input2");
                        UiDraw.drawText(LocaleStrings.localize(1918, "di_标题粮食", null) + ":", tx + 5, iy + yOff, 0, 13421772);
                        UiDraw.drawText("" + applyGrain, ix + 5, iy + yOff, 0, 15204202);
                        iy = MenuManager.getItemY("apply", "input3");
                        UiDraw.drawText(LocaleStrings.localize(371, "di_理由", null), tx + 5, iy + yOff, 0, 13421772);
                        // The reason is drawn only when non-empty, clipped to half the panel width
                        // minus 10.
                        if (!applyReason.equals("")) {
                            TipPanel.drawClippedText(applyReason, ix + 5, iy + yOff, panelWidth / 2 - 10, 15204202);
                        }
                    } else if (treasuryPage == 6 || treasuryPage == 19) {
                        // Pages 6 and 19 call onDonateAction from render, so it runs once per
                        // frame while either page is showing.
                        onDonateAction();
                    } else if (treasuryPage == 17) {
                        drawMemberRank();
                    } else if (treasuryPage == 13) {
                        drawAdjust();
                    }
                } else if (countryPage == 20) {
                    // Tool pages: 0 tool panel, 1 legion panel, 2 notice, 3 tip.
                    if (toolPage == 0) {
                        drawToolPanel();
                    } else if (toolPage == 1) {
                        drawArmyPanel();
                    } else if (toolPage == 2) {
                        drawNotice(null, (short) 2659);
                    } else if (toolPage == 3) {
                        TipPanel.drawTip();
                    }
                }
            }
        } else if (mode == 2) {
            // nextScreen 3 and 5 both draw the info panel; 13 branches further on battlePage.
            if (nextScreen == 0) {
                drawMemberRank();
            } else if (nextScreen == 1) {
                InputHandler.draw();
            } else if (nextScreen == 3) {
                drawInfoPanel();
            } else if (nextScreen == 5) drawInfoPanel();
            else if (nextScreen == 13) {
                if (battlePage == 7) {
                    TipPanel.drawTip();
                } else if (battlePage == 9) {
                    drawMemberRank();
                } else if (battlePage == 11) {
                    TipPanel.drawTip();
                } else if (battlePage == 15) {
                    ZhengbaoScreen.draw();
                } else if (battlePage == 17) {
                    TipPanel.drawTip();
                }
            } else if (nextScreen == 19) {
                GameScreen.drawMessage();
            }
        } else if (mode == 3) {
            // Enemy page 0 lists trends; page 1 shows one entry with its location and the current
            // battle figures.
            if (enemyPage == 0) {
                drawEnemyTrends();
            } else if (enemyPage == 1) {
                GameScreen.showMessageId((short) 2618);
                String menuKey = "trendsEnemy";
                int cx = TipPanel.panelX + 5;
                int cy = TipPanel.contentY + 5;
                TipPanel.drawWindow(5, cx, cy, panelWidth, panelHeight);
                UiDraw.drawText(locationName, cx + 5, cy + 5, 0, 8321219);
                // Shows the leader name, then the first character of commanderName and the
                // coordinates in brackets.
                UiDraw.drawText(LocaleStrings.localize(461, "di_地点", null) + countryLeader + "(" + commanderName.substring(0, 1) + " " + commanderX + "," + commanderY + ")", cx + 5, cy + 5 + lineHeight, 0, 8321219);
                // cy moves past the upper frame plus 5 to a heading line, then down lineHeight + 2
                // to the lower frame.
                cy += panelHeight + 5;
                UiDraw.drawText(LocaleStrings.localize(463, "di_目前战况", null), cx + 5, cy + 5, 0, 16383799);
                cy += 2 + lineHeight;
                TipPanel.drawWindow(5, cx, cy, panelWidth, bodyHeight);
                if (refreshing) {
                    UiDraw.drawText(LocaleStrings.localize(102, "di_联网刷新中", null), cx + 5, cy + 5, 0, 838860);
                } else {
                    UiDraw.drawText(LocaleStrings.localize(127, "di_城墙剩余", null) + wallLeft, cx + 5, cy + 5, 0, 838860);
                    UiDraw.drawText(LocaleStrings.localize(464, "di_我军剩余", null) + ourTroopsLeft, cx + 5, cy + 5 + lineHeight, 0, 13421772);
                    UiDraw.drawText(LocaleStrings.localize(465, "di_敌军剩余", null) + enemyTroopsLeft, cx + 5, cy + 5 + 2 * lineHeight, 0, 13421772);
                }
                MenuManager.renderMenu(menuKey, true, true);
            }
        } else if (mode == 4) {
            // Legion page 0 is the create form: a name input, a scrolling explanation and the
            // "army" menu.
            if (armyPage == 0) {
                GameScreen.showMessageId((short) 2820);
                int cx = TipPanel.panelX + 5;
                int cy = TipPanel.contentY + 5;
                TipPanel.drawWindow(5, cx, cy, panelWidth, panelHeight);
                UiDraw.drawText(LocaleStrings.localize(489, "di_军团名称", null), cx + 5, cy + 3, 0, 13421772);
                // 军团名称输入框
                TipPanel.drawTextPanel(armyNameBounds[0], armyNameBounds[1], 11, armyNameBounds[2], armyName, false);
                // armyFocus 0 highlights the name input and 2 gives the menu focus; other values
                // highlight neither.
                if (armyFocus == 0) {
                    TipPanel.drawWindow(3, armyNameBounds[0] - 2, armyNameBounds[1] - 4, armyNameBounds[2] + 4, armyNameBounds[3] + 8);
                }
                cy += panelHeight + 5;
                TipPanel.drawWindow(5, cx, cy, panelWidth, bodyHeight);
                String tip = LocaleStrings.localize(485, "di_说明军团", null);
                short scroll = ImageCache.getEntry("createarmy")[5];
                // The scroll bar sits 10 px in from the right, and the wrapped text is narrowed by
                // 20 to stay clear of it.
                ImageCache.drawEntry("createarmy", cx + panelWidth - 10, cy + 3, bodyHeight - 6);
                UiDraw.setColor(GameScreen.palette[2]);
                UiDraw.getWrappedTextBottom(tip, cx + 5, cy - scroll, cx + 5, cy + 3, panelWidth - 10 - 10, bodyHeight - 6);
                MenuManager.renderMenu("army", armyFocus == 2, false);
            } else if (armyPage == 1) {
                TipPanel.drawWindow(4, MenuManager.getBounds("addPop")[0] - 10, MenuManager.getBounds("addPop")[1] - 10, MenuManager.getBounds("addPop")[2] + 20, MenuManager.getBounds("addPop")[3] + 20);
                MenuManager.renderMenu("addPop", true, false);
            } else if (armyPage == 2) {
                drawArmyMemberList();
            } else if (armyPage == 3) {
                TipPanel.drawWindow(4, MenuManager.getBounds("memberPop")[0] - 10, MenuManager.getBounds("memberPop")[1] - 10, MenuManager.getBounds("memberPop")[2] + 20, MenuManager.getBounds("memberPop")[3] + 20);
                MenuManager.renderMenu("memberPop", true, false);
            } else if (armyPage == 4) {
                InputHandler.draw();
            } else if (armyPage == 5) {
                TipPanel.drawWindow(6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 50);
                TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2695, false);
                TabStrip.paintTab("armymembermana");
                // Legion page 5 is tabbed: tab 0 is member choice, 1 the point list.
                if (armyMemberTab == 0) {
                    drawChooseMemberList();
                } else if (armyMemberTab == 1) {
                    drawPointList();
                }
            } else if (armyPage == 6) {
                drawRecruitSet();
            } else if (armyPage == 7) {
                TipPanel.drawWindow(4, MenuManager.getBounds("armymana_pop")[0] - 10, MenuManager.getBounds("armymana_pop")[1] - 10, MenuManager.getBounds("armymana_pop")[2] + 20, MenuManager.getBounds("armymana_pop")[3] + 20);
                MenuManager.renderMenu("armymana_pop", true, false);
            } else if (armyPage == 8) {
                drawDeputyList();
            } else if (armyPage == 9) {
                TipPanel.drawTip();
            } else if (armyPage == 10) {
                if (armyWarType == 0) {
                    BattleScreen.draw(2788, null);
                } else {
                    BattleScreen.draw(2788, null);
                }
            } else if (armyPage == 11) {
                TipPanel.drawTip();
            } else if (armyPage == 12) {
                TipPanel.drawTip();
            } else if (armyPage == 13) {
                RankScreen.draw();
            } else if (armyPage == 14) {
                drawArmyApplyList();
            } else if (armyPage == 15) {
                InputHandler.draw();
            }
        } else if (mode == 5) {
            // Ally pages: 0 ally rows, 2 application rows, 4 popup, 6 and 7 the change panel.
            if (allyPage == 0) {
                drawAllyRows();
            } else if (allyPage == 2) {
                drawApplyRows();
            } else if (allyPage == 4) {
                // 弹窗下方仍绘制打开它的列表
                if (allyPopupSource != 0) {
                    if (allyPopupSource == 1) {
                        drawAllyRows();
                    } else {
                        drawApplyRows();
                    }
                }
                // The ally popup is framed with 10 px padding on every side, after the list
                // underneath has been drawn.
                TipPanel.drawWindow(4, MenuManager.getBounds("ally_pop")[0] - 10, MenuManager.getBounds("ally_pop")[1] - 10, MenuManager.getBounds("ally_pop")[2] + 20, MenuManager.getBounds("ally_pop")[3] + 20);
                MenuManager.renderMenu("ally_pop", true, false);
            } else if (allyPage == 6) {
                drawChangePanel();
            } else if (allyPage == 7) {
                drawChangePanel();
            }
        } else if (mode == 6) onYouHuiScreen();

        // Runs after every branch so a pending tip covers whatever page was drawn.
        if (TipPanel.isTipShowing()) {
            TipPanel.drawTip();
            return;
        }
    }
}
