/*
 * Runs a tabbed, paged shop window. openPanel computes every rectangle from the screen and font
 * sizes and registers a tab strip and a scrolling list. Each frame, update turns pointer, key and
 * list input into a focus index (menuIndex) and the action for it, and draw paints the sub-screen
 * that panelMode selects. Goods arrive asynchronously: requestCategory queues a category/page
 * request, and parseGoodsData later stores the reply in arrays indexed by category, or in a
 * separate page set for category 9. All state is static and shared, so openPanel must run before
 * update or draw read the rectangles.
 */
package unnamed;

/**
 * All members are static, so there is a single shared panel state, and reopening the panel reuses
 * the same fields.
 */
public final class MallPanel {
    /**
     * Discards the cached goods and paging data, then lays out the window, content, inner, button
     * and list areas from the current screen, font and frame sizes. It ends in panelMode 2 with
     * the focus on the top button. update and draw index these rectangles without null checks, so
     * this must run first.
     */
    public static void openPanel() {
        panelState = 1;
        // Nulling the cache makes parseGoodsData allocate fresh arrays on the next reply, and
        // makes update request the selected category instead of refilling the list from old data.
        categoryPageCounts = null;
        goodsIds = null;
        goodsPrices = null;
        goodsIcons = null;
        goodsCounts = null;
        goodsFlags = null;
        pageNumber = 1;
        // Height of every row in the goods list: the fill methods size each item with it, and
        // drawGoodsPanel draws and culls rows with it.
        scrollStep = 60;
        int buttonH = TipPanel.getFrameHeight(8);
        // Width of each button: unitSize is 5 per 240 pixels of screen width, so a 480-pixel
        // screen gives unitSize 10 and a button width of 10 * 2 + 40 = 60.
        int tabBtnW = unitSize * 2 + 40;
        // A tile height used as a vertical offset: innerRect starts this far below contentRect's
        // top, and its height is reduced by the same amount.
        int panelW = GameScreen2.getTileY(1876, 0);
        int screenW = ThreadUtil.getScreenWidth();
        int screenH = ThreadUtil.getScreenHeight();
        // Only the length of this array is read, to decide how many tab items to add; the tab
        // images themselves come from tabImageIds.
        String[] tabLabels = {"热卖", "特价", "装备", "生产", "加速", "宝物", "宝箱", "其他"};
        short[] vp = GameScreen.computeViewport();
        int winW = vp[0], winH = vp[1];
        // Centres a viewport-sized window on the screen: a 480x800 screen with a 400x600 viewport
        // puts the origin at (40, 100).
        windowRect = new short[]{(short) ((screenW - winW) / 2), (short) ((screenH - winH) / 2), (short) winW, (short) winH};
        contentRect = new short[4];
        // contentRect is inset 10 pixels on each side and starts one font height plus 10 below the
        // window top.
        contentRect[0] = (short) (windowRect[0] + 10);
        contentRect[1] = (short) (windowRect[1] + UiDraw.getFontHeight() + 10);
        contentRect[2] = (short) (windowRect[2] - 20);
        // The height subtracts two font heights, the button frame height and 9 pixels, leaving
        // space under contentRect for the bottom button row placed 3 pixels below it.
        contentRect[3] = (short) (windowRect[3] - UiDraw.getFontHeight() * 2 - 4 - buttonH - 5);
        innerRect = new short[4];
        innerRect[0] = (short) (contentRect[0] + 5);
        innerRect[1] = (short) (contentRect[1] + panelW + 5);
        innerRect[2] = (short) (contentRect[2] - 10);
        innerRect[3] = (short) (contentRect[3] - panelW - 10);
        // Gap that spreads four button widths over contentRect's width with three spaces;
        // tabThreeRect and infoRect are shifted right by one and two gaps. Example: width 380 and
        // buttons 60 wide give (380 - 240) / 3 = 46.
        int tabGap = (contentRect[2] - tabBtnW * 4) / 3;
        // Height of the strip that shows the two account values, two and a half font heights, e.g.
        // 40 for a 16-pixel font.
        rowHeight = UiDraw.getFontHeight() * 5 / 2;
        // Top of the goods list, just below the account strip that drawGoodsPanel paints at
        // innerRect[1].
        int dropY = innerRect[1] + rowHeight + 5;
        tabOneRect = new int[4];
        // This button sits at the right edge beside the account strip, not in the bottom row;
        // update gives it menuIndex 0, which opens the recharge menu.
        tabOneRect[0] = contentRect[0] + contentRect[2] - tabBtnW - 10;
        // The font-height terms cancel, so y reduces to contentRect[1] + rowHeight / 2 + 8.
        tabOneRect[1] = (2 * (contentRect[1] - UiDraw.getFontHeight()) + 4 * UiDraw.getFontHeight() + rowHeight - 2 * UiDraw.getFontHeight())
                / 2 + 5 + 3;
        tabOneRect[2] = tabBtnW;
        tabOneRect[3] = buttonH;
        tabLastRect = new int[4];
        // Rightmost button of the bottom row: menuIndex 5, whose action leaves the shop for the
        // default game state.
        tabLastRect[0] = (short) (contentRect[0] + contentRect[2] - tabBtnW - 2);
        tabLastRect[1] = (short) (contentRect[1] + contentRect[3] + 3);
        tabLastRect[2] = (short) tabBtnW;
        tabLastRect[3] = (short) buttonH;
        tabTwoRect = new int[4];
        // Leftmost bottom button: menuIndex 2, whose action requests the previous page.
        tabTwoRect[0] = (short) (contentRect[0] + 5);
        tabTwoRect[1] = (short) (contentRect[1] + contentRect[3] + 3);
        tabTwoRect[2] = (short) tabBtnW;
        tabTwoRect[3] = (short) buttonH;
        tabThreeRect = new int[4];
        // Second bottom button, one width plus one gap to the right: menuIndex 3, whose action
        // requests the next page.
        tabThreeRect[0] = (short) (contentRect[0] + 5 + tabBtnW + tabGap);
        tabThreeRect[1] = (short) (contentRect[1] + contentRect[3] + 3);
        tabThreeRect[2] = (short) tabBtnW;
        tabThreeRect[3] = (short) buttonH;
        infoRect = new int[4];
        // Third slot of the bottom row holds the current/total page text that drawGoodsPanel
        // draws; update runs no hit test on it.
        infoRect[0] = (short) (contentRect[0] + 5 + tabBtnW * 2 + tabGap * 2);
        infoRect[1] = (short) (contentRect[1] + contentRect[3] + 3);
        infoRect[2] = (short) tabBtnW;
        infoRect[3] = (short) buttonH;
        // Rebuilds the tab strip under panelName with one item per label, each using the image
        // pair at the same index of tabImageIds.
        TabStrip.removeTab(panelName);
        TabStrip.addTab(panelName, contentRect);
        for (int i = 0; i < tabLabels.length; i++) {
            TabStrip.addTabItem(panelName, tabImageIds[i], null);
        }
        // The goods list is registered under listKey. It spans from dropY down to 7 pixels above
        // contentRect's bottom, and its width stops 20 short of contentRect to leave room at the
        // right.
        ListManager.clearAll();
        short[] listRect = new short[4];
        listRect[0] = (short) (contentRect[0] + 5);
        listRect[1] = (short) dropY;
        listRect[2] = (short) (contentRect[2] - 20);
        listRect[3] = (short) (contentRect[1] + contentRect[3] - dropY - 7);
        ListManager.addList(listKey, listRect);
        // lastButton -1 differs from every tab index, so the first update treats the selected tab
        // as new and loads its goods.
        menuIndex = 0;
        scrollPos = 0;
        lastButton = -1;
        GameScreen.layoutIcon();
        // Mode 2 is the main goods screen: update handles it inline and draw paints it with
        // drawGoodsPanel.
        panelMode = 2;
        GameScreen.setEnabled(false);
    }

    /**
     * Per-frame input step. It returns -1 while the shop stays open. In mode 22 it passes on a
     * CityInfoPanel.tick result other than -1, and in mode 24 a non-zero RechargeMenu.update
     * result. A visible tip takes the whole frame. Otherwise panelMode picks the handler: 2 is the
     * goods list, 4 and 26 poll FiefScreen's buy state, 20 an option prompt, 22 and 24 delegate,
     * and 25 is a separate page view. The even modes 6 to 16 do nothing.
     */
    public static int update() {
        // While a tip is shown, no other input is processed; the tip is hidden as soon as
        // checkTipResult gives a non-negative answer.
        if (TipPanel.tipVisible) {
            int result = TipPanel.checkTipResult();
            if (result >= 0) TipPanel.tipVisible = false;
        } else if (panelState == 1) {
            // Set when a key or list input should run the focused action this same frame, as if
            // the action state had been 2.
            boolean forceConfirm = false;
            if (panelMode == 2) {
                // A value of 0 lets this frame run hit tests and navigation; a value of 2 runs the
                // action for the current menuIndex further below.
                int actionResult = TipPanel.getActionState();
                if (actionResult == 0) {
                    // A pointer hit on one of the four buttons moves the focus there and stamps
                    // the action time. The rightmost button is also chosen by key code 262144 or
                    // by an icon click that returns 1. Nothing is bought or paged in this branch.
                    if (WindowRegistry.fillRect(1, tabLastRect[0], tabLastRect[1], tabLastRect[2], tabLastRect[3])
                            || WindowRegistry.isKeyPressed(262144)
                            || GameScreen.pollIconClick() == 1) {
                        menuIndex = 5;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.fillRect(1, tabThreeRect[0], tabThreeRect[1], tabThreeRect[2], tabThreeRect[3])) {
                        menuIndex = 3;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.fillRect(1, tabTwoRect[0], tabTwoRect[1], tabTwoRect[2], tabTwoRect[3])) {
                        menuIndex = 2;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.fillRect(1, tabOneRect[0], tabOneRect[1], tabOneRect[2], tabOneRect[3])) {
                        menuIndex = 0;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else {
                        if (menuIndex == 1) ;
                        else if (WindowRegistry.isKeyPressed(65536)) {
                            // This key confirms the focused element at once through forceConfirm.
                            forceConfirm = true;
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(1)) {
                            // Key 1 moves the focus backwards through 5, 3, 2, 1, 0. From 2 it
                            // skips the list and goes straight to 0 when the list is empty, and at
                            // 0 it stays.
                            if (menuIndex == 5) {
                                menuIndex = 3;
                            } else if (menuIndex != 0) {
                                if (menuIndex == 2) {
                                    if (ListManager.getItemCount(listKey) <= 0)
                                        menuIndex = 0;
                                    else
                                        menuIndex--;
                                } else {
                                    menuIndex--;
                                }
                            }
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(2)) {
                            // Key 2 moves the focus forwards through 0, 1, 2, 3, 5. From 0 it
                            // skips the empty list and goes to 2, and at 5 it stays.
                            if (menuIndex == 3) {
                                menuIndex = 5;
                            } else if (menuIndex == 5) {
                                menuIndex = 5;
                            } else if (menuIndex == 0) {
                                if (ListManager.getItemCount(listKey) <= 0)
                                    menuIndex = 2;
                                else
                                    menuIndex++;
                            } else {
                                menuIndex++;
                            }
                            WindowRegistry.clearInput();
                        }
                        // The tab strip gets key handling on every idle frame, so a tab change can
                        // happen on the same frame as a focus move.
                        TabStrip.handleKey(panelName, 3);
                        int tabIdx = TabStrip.getSelectedIndex(panelName);
                        // A tab change maps tab index i to category i + 1. If goods for that
                        // category are cached, the list is refilled from the cache. Otherwise the
                        // list is cleared and page 1 is requested, and parseGoodsData refills it
                        // when the reply arrives. When no cache exists at all yet, only the
                        // request is sent.
                        if (tabIdx != lastButton) {
                            lastButton = tabIdx;
                            if (lastButton == 0) {
                                category = 1;
                                if (goodsIds != null) {
                                    if (goodsIds[1] == null) {
                                        ListManager.removeItems(listKey);
                                        requestCategory(1, 1);
                                    } else {
                                        fillCategory1();
                                    }
                                } else {
                                    requestCategory(1, 1);
                                }
                            } else if (lastButton == 1) {
                                category = 2;
                                if (goodsIds != null) {
                                    if (goodsIds[2] == null) {
                                        ListManager.removeItems(listKey);
                                        requestCategory(2, 1);
                                    } else {
                                        fillCategory2();
                                    }
                                } else {
                                    requestCategory(2, 1);
                                }
                            } else if (lastButton == 2) {
                                category = 3;
                                if (goodsIds != null) {
                                    if (goodsIds[3] == null) {
                                        ListManager.removeItems(listKey);
                                        requestCategory(3, 1);
                                    } else {
                                        fillCategory3();
                                    }
                                } else {
                                    requestCategory(3, 1);
                                }
                            } else if (lastButton == 3) {
                                category = 4;
                                if (goodsIds != null) {
                                    if (goodsIds[4] == null) {
                                        ListManager.removeItems(listKey);
                                        requestCategory(4, 1);
                                    } else {
                                        fillCategory4();
                                    }
                                } else {
                                    requestCategory(4, 1);
                                }
                            } else if (lastButton == 4) {
                                category = 5;
                                if (goodsIds != null) {
                                    if (goodsIds[5] == null) {
                                        ListManager.removeItems(listKey);
                                        requestCategory(5, 1);
                                    } else {
                                        fillCategory5();
                                    }
                                } else {
                                    requestCategory(5, 1);
                                }
                            } else if (lastButton == 5) {
                                category = 6;
                                if (goodsIds != null) {
                                    if (goodsIds[6] == null) {
                                        ListManager.removeItems(listKey);
                                        requestCategory(6, 1);
                                    } else {
                                        fillCategory6();
                                    }
                                } else {
                                    requestCategory(6, 1);
                                }
                            } else if (lastButton == 6) {
                                category = 7;
                                if (goodsIds != null) {
                                    if (goodsIds[7] == null) {
                                        ListManager.removeItems(listKey);
                                        requestCategory(7, 1);
                                    } else {
                                        fillCategory7();
                                    }
                                } else {
                                    requestCategory(7, 1);
                                }
                            } else if (lastButton == 7) {
                                category = 8;
                                if (goodsIds != null) {
                                    if (goodsIds[8] != null) {
                                        fillCategory8();
                                    } else {
                                        ListManager.removeItems(listKey);
                                        requestCategory(8, 1);
                                    }
                                } else {
                                    requestCategory(8, 1);
                                }
                            }
                            // pageNumber follows the visible category: its cached current page
                            // (element 1) when goods are cached, else 1 for the first page just
                            // requested.
                            pageNumber = (goodsIds != null && goodsIds[category] != null)
                                    ? categoryPageCounts[category][1] : 1;
                        }

                        // handleInput returns an encoded value. 10000 or more confirms the row at
                        // value - 10000. A value equal to the item count moves the focus down to
                        // the previous-page button and clamps to the last row. -1 moves the focus
                        // up to the top button. -100 or less focuses the row at -value - 100, so
                        // -103 becomes row 3. Other values only update the highlighted row.
                        scrollPos = ListManager.handleInput(listKey, 3);
                        // itemIndex, not scrollPos, picks the goods entry that is handed over when
                        // a purchase is queued.
                        itemIndex = ListManager.getSelected(listKey);
                        if (ListManager.getItemCount(listKey) != 0) {
                            if (scrollPos >= 10000) {
                                scrollPos -= 10000;
                                menuIndex = 1;
                                forceConfirm = true;
                            } else if (scrollPos == ListManager.getItemCount(listKey)) {
                                scrollPos = ListManager.getItemCount(listKey) - 1;
                                menuIndex = 2;
                            } else if (scrollPos == -1) {
                                menuIndex = 0;
                            } else if (scrollPos <= -100) {
                                scrollPos = -scrollPos - 100;
                                menuIndex = 1;
                            }
                        }
                    }
                }
                // Runs the focused element's action: 1 queues the selected goods for purchase, 2
                // and 3 page backwards and forwards, 5 leaves the shop, and 0 opens the recharge
                // menu.
                if (actionResult == 2 || forceConfirm) {
                    if (menuIndex == 1) {
                        panelMode = 4;
                        // Hands the selected goods' icon, id, price, count and flag to FiefScreen,
                        // then mode 4 polls the buy state. These arrays are indexed without null
                        // checks, so the current category must already have been parsed.
                        FiefScreen.queueUse(
                                goodsIcons[category][itemIndex],
                                goodsIds[category][itemIndex],
                                goodsPrices[category][itemIndex],
                                goodsCounts[category][itemIndex],
                                goodsFlags[category][itemIndex]
                        );
                        // skipFrame makes draw fill the whole screen before painting the buy
                        // panel; draw clears it once panelMode is back to 2.
                        GameScreen.skipFrame = true;
                    } else if (menuIndex == 2) {
                        // Going back a page needs cached goods and a cached current page other
                        // than 1. The list is emptied, and needRefresh keeps the loading text and
                        // enableGlass active until parseGoodsData receives the reply.
                        if (category == 1) {
                            if (!category1Empty && categoryPageCounts[category][1] != 1) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                // pageNumber never goes below 1, so if it is already 1 the request
                                // still asks for page 1.
                                if (pageNumber > 1) pageNumber--;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 2) {
                            if (!category2Empty && categoryPageCounts[category][1] != 1) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (pageNumber > 1) pageNumber--;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 3) {
                            if (!category3Empty && categoryPageCounts[category][1] != 1) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (pageNumber > 1) pageNumber--;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 4) {
                            if (!category4Empty && categoryPageCounts[category][1] != 1) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (pageNumber > 1) pageNumber--;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 5) {
                            if (!category5Empty && categoryPageCounts[category][1] != 1) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (pageNumber > 1) pageNumber--;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 6) {
                            if (!category6Empty && categoryPageCounts[category][1] != 1) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (pageNumber > 1) pageNumber--;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 7) {
                            if (!category7Empty && categoryPageCounts[category][1] != 1) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (pageNumber > 1) pageNumber--;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 8) {
                            if (!category8Empty && categoryPageCounts[category][1] != 1) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (pageNumber > 1) pageNumber--;
                                requestCategory(category, pageNumber);
                            }
                        }
                    } else if (menuIndex == 3) {
                        // Going forward a page needs a cached current page that differs from the
                        // cached total (element 0), and pageNumber rises at most to that total.
                        // Example: on page 2 of 5 the request asks for page 3.
                        if (category == 1) {
                            if (!category1Empty && categoryPageCounts[category][1] != categoryPageCounts[category][0]) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (categoryPageCounts[category][0] > pageNumber) pageNumber++;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 2) {
                            if (!category2Empty && categoryPageCounts[category][1] != categoryPageCounts[category][0]) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (categoryPageCounts[category][0] > pageNumber) pageNumber++;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 3) {
                            if (!category3Empty && categoryPageCounts[category][1] != categoryPageCounts[category][0]) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (categoryPageCounts[category][0] > pageNumber) pageNumber++;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 4) {
                            if (!category4Empty && categoryPageCounts[category][1] != categoryPageCounts[category][0]) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (categoryPageCounts[category][0] > pageNumber) pageNumber++;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 5) {
                            if (!category5Empty && categoryPageCounts[category][1] != categoryPageCounts[category][0]) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (categoryPageCounts[category][0] > pageNumber) pageNumber++;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 6) {
                            if (!category6Empty && categoryPageCounts[category][1] != categoryPageCounts[category][0]) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (categoryPageCounts[category][0] > pageNumber) pageNumber++;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 7) {
                            if (!category7Empty && categoryPageCounts[category][1] != categoryPageCounts[category][0]) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (categoryPageCounts[category][0] > pageNumber) pageNumber++;
                                requestCategory(category, pageNumber);
                            }
                        } else if (category == 8) {
                            if (!category8Empty && categoryPageCounts[category][1] != categoryPageCounts[category][0]) {
                                ListManager.removeItems(listKey);
                                needRefresh = true;
                                if (categoryPageCounts[category][0] > pageNumber) pageNumber++;
                                requestCategory(category, pageNumber);
                            }
                        }
                    } else if (menuIndex == 5) {
                        // Clears input, menus, queued commands and scrolling texts, then switches
                        // the game state machine to its default state.
                        WindowRegistry.clearInput();
                        MenuManager.clearAll();
                        CommandQueue.clearAll();
                        ScrollTextManager.clearScrollTexts();
                        GameStateMachine.goToDefaultState();
                    } else if (menuIndex == 0) {
                        // In mode 24, each frame asks RechargeMenu.update for a result. A non-zero
                        // result is returned to the caller, and a result of 0 drops straight back
                        // to mode 2.
                        panelMode = 24;
                        RechargeMenu.start();
                        GameScreen.skipFrame = true;
                    }
                }
                // enableGlass is called on every frame while a page request is pending or the
                // selected category has no cached goods. The empty flags it tests are set by
                // drawGoodsPanel.
                if (needRefresh
                        || (category1Empty && category == 1)
                        || (category2Empty && category == 2)
                        || (category3Empty && category == 3)
                        || (category4Empty && category == 4)
                        || (category5Empty && category == 5)
                        || (category6Empty && category == 6)
                        || (category7Empty && category == 7)
                        || (category8Empty && category == 8)
                ) {
                    TipPanel.enableGlass();
                }
            } else if (panelMode == 4) {
                // Result 0 returns to the goods list. Result 1 switches FiefScreen to purchase
                // mode 1 and opens an option panel with the localized request text, which mode 20
                // then polls.
                int buyResult = FiefScreen.updateBuyState();
                if (buyResult == 0) {
                    panelMode = 2;
                } else if (buyResult == 1) {
                    FiefScreen.setPurchaseMode(1);
                    panelMode = 20;
                    CityInfoPanel.setOptionPanel(
                            LocaleStrings.localize(53, "di_联网数据请求", null),
                            (short) 3117, (String) null, (String) null, (short) 3111, true);
                }
            } else if (panelMode != 6 && panelMode != 8 && panelMode != 10
                    && panelMode != 12 && panelMode != 14 && panelMode != 16) {
                if (panelMode == 20) {
                    // Result 0 cancels back to the goods list. Result 1 prepares CityInfoPanel,
                    // sets its role to 3 and moves the state machine to state 42, after which mode
                    // 22 ticks the panel.
                    int result2 = CityInfoPanel.pollSelection();
                    if (result2 == 0) {
                        panelMode = 2;
                    } else if (result2 == 1) {
                        panelMode = 22;
                        CityInfoPanel.initLayout();
                        CityInfoPanel.setRole(3);
                        GameStateMachine.setState(42);
                    }
                } else if (panelMode == 22) {
                    // Any result other than -1 ends this call with that value and leaves panelMode
                    // at 22, so the next frame ticks the panel again.
                    int result3 = CityInfoPanel.tick();
                    if (result3 != -1) {
                        return result3;
                    }
                } else if (panelMode == 24) {
                    int result4 = RechargeMenu.update();
                    if (result4 != 0) {
                        return result4;
                    }
                    panelMode = 2;
                } else if (panelMode == 25) {
                    // In the page view, pageViewMode 1 puts the focus on the paging menu
                    // (goodsListKey) and 0 on the item list (itemListKey). The labelled block
                    // works out pageAction, -1 for nothing or the chosen menu index, and the page
                    // change is applied after the block.
                    int actionState = TipPanel.getActionState();
                    boolean pageNav = false;
                    byte pageAction;
                    pollPage:
                    {
                        if (actionState == 0) {
                            // A menu selection ending in 2 acts as confirm. One ending in 1 moves
                            // the focus to the menu and leaves the block at once with no action.
                            String menuItem = MenuManager.pollSelection(goodsListKey,
                                    pageViewMode == 1 ? 3 : 2);
                            if (menuItem.endsWith("2")) {
                                actionState = 2;
                            } else if (menuItem.endsWith("1")) {
                                pageViewMode = 1;
                                pageAction = -1;
                                break pollPage;
                            }
                            // Same encoding as the main list. 10000 plus an index buys at once.
                            // The item count moves the focus to the menu, and -1 only clears
                            // input. -100 minus an index focuses that row without buying.
                            int selIdx = ListManager.handleInput(itemListKey,
                                    pageViewMode == 0 ? 3 : 2);
                            if (ListManager.getItemCount(itemListKey) != 0) {
                                if (selIdx >= 10000) {
                                    selIdx -= 10000;
                                    pageViewMode = 0;
                                    pageNav = true;
                                    itemIndex = selIdx;
                                } else if (selIdx == ListManager.getItemCount(itemListKey)) {
                                    ListManager.getItemCount(itemListKey);
                                    pageViewMode = 1;
                                    WindowRegistry.clearInput();
                                } else if (selIdx == -1) {
                                    WindowRegistry.clearInput();
                                } else if (selIdx <= -100) {
                                    selIdx = -selIdx - 100;
                                    pageViewMode = 0;
                                    itemIndex = selIdx;
                                }
                            }
                        }
                        // enableGlass stays on while a page request is outstanding; draw clears
                        // pageChanged once page data exists.
                        if (pageChanged) TipPanel.enableGlass();
                        // With the menu focused, the selected menu index becomes pageAction. With
                        // the list focused, the selected item is queued for purchase in mode 26
                        // with mall mode 0.
                        if (actionState == 2 || pageNav) {
                            if (pageViewMode == 1) {
                                pageAction = MenuManager.getSelected(goodsListKey);
                            } else {
                                if (pageViewMode == 0) {
                                    panelMode = 26;
                                    FiefScreen.queueUse(pageIcons[itemIndex], pageIds[itemIndex],
                                            pagePrices[itemIndex], pageCounts[itemIndex],
                                            pageLabels[itemIndex]);
                                    FiefScreen.setMallMode(0);
                                    GameScreen.skipFrame = true;
                                }
                                pageAction = -1;
                            }
                        } else {
                            pageAction = -1;
                        }
                    }
                    // pageAction 0 and 3 return to the goods list. 1 and 2 move currentPage within
                    // 1 to pageBounds[0] and request category 9 for that page, clearing the item
                    // list until parseGoodsData refills it.
                    if (pageAction == 0) {
                        panelMode = 2;
                    } else if (pageAction == 1) {
                        if (currentPage > 1) {
                            currentPage--;
                            pageChanged = true;
                            ListManager.removeItems(itemListKey);
                            requestCategory(9, currentPage);
                        }
                    } else if (pageAction == 2) {
                        if (currentPage < pageBounds[0]) {
                            currentPage++;
                            pageChanged = true;
                            ListManager.removeItems(itemListKey);
                            requestCategory(9, currentPage);
                        }
                    } else if (pageAction == 3) {
                        panelMode = 2;
                    }
                } else if (panelMode == 26) {
                    // Same buy-state handling as mode 4, except that result 0 returns to the page
                    // view (mode 25) instead of the goods list.
                    int buyResult2 = FiefScreen.updateBuyState();
                    if (buyResult2 == 0) {
                        panelMode = 25;
                    } else if (buyResult2 == 1) {
                        FiefScreen.setPurchaseMode(1);
                        panelMode = 20;
                        CityInfoPanel.setOptionPanel(
                                LocaleStrings.localize(53, "di_联网数据请求", null),
                                (short) 3117, (String) null, (String) null, (short) 3111, true);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Paints the current panelMode's screen and then a visible tip on top. Outside mode 2,
     * dispatchMenuCommand runs first. While skipFrame is set, the screen is filled with the
     * current palette pair, and only mode 2 clears the flag, so the other sub-screens repaint that
     * fill on every frame.
     */
    public static void draw() {
        if (panelState == 1) {
            GameScreen.releaseBackup();
            if (panelMode != 2) {
                GameScreen.dispatchMenuCommand();
            }
            if (GameScreen.skipFrame) {
                if (panelMode == 2) {
                    GameScreen.skipFrame = false;
                }
                GameScreen.drawBox(
                        GameScreen.paletteGroups[GameScreen.getDisplayMode()][0],
                        GameScreen.paletteGroups[GameScreen.getDisplayMode()][1],
                        0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            }
            if (panelMode == 2) {
                drawGoodsPanel();
            } else if (panelMode == 4) {
                FiefScreen.drawBuyPanel();
            } else if (panelMode == 6) ;
            else if (panelMode != 8 && panelMode != 10 && panelMode != 12
                    && panelMode != 14 && panelMode != 16) {
                if (panelMode == 20) {
                    CityInfoPanel.drawOptionPanel();
                } else if (panelMode == 22) {
                    CityInfoPanel.render();
                } else if (panelMode == 24) {
                    RechargeMenu.render();
                } else if (panelMode == 25) {
                    // 此布局没有设置列表区域
                    short[] pageListRect = null;
                    // draw also settles page state: once page data exists the pending flag is
                    // dropped, and currentPage is synced to the page that parseGoodsData stored.
                    if (pageIds != null) {
                        pageChanged = false;
                    }
                    if (pageBounds != null) {
                        currentPage = pageBounds[1];
                    }
                    GameScreen.showMessageId((short) 6746);
                    // Page counter text: current/total from pageBounds, or 0/0 while a request is
                    // pending.
                    TipPanel.drawTextPanel(
                            (GameScreen.screenWidth - GameScreen.buttonWidth) / 2,
                            MenuManager.getItemY(goodsListKey, "silvermalluppage"),
                            8, GameScreen.buttonWidth,
                            pageChanged ? "0/0" : pageBounds[1] + "/" + pageBounds[0],
                            false);
                    GameScreen2.drawImage(fontId,
                            MenuManager.getItemX(goodsListKey, "silvermalluppage"),
                            MenuManager.getItemY(goodsListKey, "silvermalluppage"), 0);
                    GameScreen2.drawImage(fontId,
                            MenuManager.getItemX(goodsListKey, "silverdownpage"),
                            MenuManager.getItemY(goodsListKey, "silverdownpage"), 2);
                    // The menu is drawn focused only when pageViewMode is 1.
                    MenuManager.drawMenu(goodsListKey, pageViewMode == 1);
                    if (ListManager.getItemCount(itemListKey) <= 0) {
                        UiDraw.drawText(
                                pageChanged
                                        ? LocaleStrings.localize(53, "di_联网数据请求", null)
                                        : LocaleStrings.localize(1593, "di_暂无数据", null),
                                pageListRect[0] + 5, pageListRect[1] + 10, 0, GameScreen.palette[0]);
                    } else {
                        ListManager.drawList(itemListKey,
                                pageListRect[0] + pageListRect[2] + 5, pageListRect[1] + 7,
                                pageListRect[3] - 14);
                        int[] savedClip = UiDraw.getClip();
                        UiDraw.setClip(pageListRect[0], pageListRect[1] + 3, pageListRect[2], pageListRect[3]);
                        short listScrollPos = ListManager.getList(itemListKey)[4];
                        // Row height is the list's total height (element 5) split evenly among the
                        // items, minus 3 for spacing: 300 over 5 items gives 57.
                        int rowH = ListManager.getList(itemListKey)[5]
                                / ListManager.getItemCount(itemListKey) - 3;
                        int rowW = pageListRect[2] - 5;
                        int itemLeft = pageListRect[0] + 3;
                        int itemTop = pageListRect[1] + 3;
                        final int widgetBg = 8190976;
                        int widgetBgDark = GameScreen.palette[0];
                        int widgetBgHighlight = 16711680;
                        int[] widgetColors = {widgetBg, widgetBgDark, widgetBgHighlight};
                        for (int idx = 0; idx < ListManager.getItemCount(itemListKey); idx++) {
                            int itemY = ListManager.getItemOffset(itemListKey, idx);
                            // Rows that end at or above the scroll offset, or that start below the
                            // list area, are skipped.
                            if (itemY + rowH - listScrollPos <= 0
                                    || itemY > pageListRect[1] + pageListRect[3]) continue;
                            short iconId = ItemDatabase.getItemValue(pageIcons[idx]);
                            iconId = TipPanel.pickFrame(iconId, 0);
                            int iconWidth = GameScreen2.getTileX(iconId, 0);
                            int numImgWidth = GameScreen2.getTileX(2005, 0);
                            GameScreen2.getTileY(2005, 0);
                            TipPanel.drawWindow(5, itemLeft,
                                    itemTop + itemY - listScrollPos, rowW, rowH);
                            // The highlight frame goes only on the selected row, and only while
                            // the item list has focus.
                            boolean isHighlighted = ListManager.getSelected(itemListKey) == idx
                                    && pageViewMode == 0;
                            if (isHighlighted)
                                TipPanel.drawWindow(3, itemLeft,
                                        itemTop + itemY - listScrollPos, rowW, rowH);
                            GameScreen2.drawImage(iconId, itemLeft + 5,
                                    itemTop + itemY - listScrollPos
                                            + (rowH - GameScreen2.getTileY(iconId, 0)) / 2, 0);
                            // Name and value lines are centred as a two-line block in the row, and
                            // use a different colour on the highlighted row.
                            UiDraw.drawText(ItemDatabase.getItemName(pageIcons[idx]),
                                    itemLeft + 5 + iconWidth + 10,
                                    itemTop + itemY - listScrollPos
                                            + (rowH - 2 * GameScreen.fontHeight) / 2, 0,
                                    isHighlighted ? 8321219 : GameScreen.palette[0]);
                            UiDraw.drawText(pageLabels[idx] + "",
                                    itemLeft + 5 + iconWidth + 10 + numImgWidth + 5,
                                    itemTop + itemY - listScrollPos
                                            + (rowH - 2 * GameScreen.fontHeight) / 2
                                            + GameScreen.fontHeight, 0,
                                    isHighlighted ? 8321219 : GameScreen.palette[0]);
                            GameScreen2.drawImage(2005, itemLeft + 5 + iconWidth + 10,
                                    itemTop + itemY - listScrollPos
                                            + (rowH - 2 * GameScreen.fontHeight) / 2
                                            + GameScreen.fontHeight + 2, 0);
                        }
                        // Restores the clip saved before the rows, so later drawing is not cut to
                        // the list area.
                        UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                    }
                } else if (panelMode == 26) {
                    FiefScreen.drawBuyPanel();
                }
            }
        }
        // The tip is drawn after the panel in every state, so it stays on top.
        if (TipPanel.tipVisible) TipPanel.drawTip();
    }

    /**
     * 1 while the shop panel is open, as openPanel sets it.
     */
    public static int getState() {
        return panelState;
    }

    /**
     * Resetting lastButton makes the next update treat the tab as newly selected, even when it is
     * the same index, so that category's goods are refilled or requested again.
     */
    public static void selectTab(int tabIndex) {
        lastButton = -1;
        TabStrip.setSelectedIndex(panelName, tabIndex);
    }

    /**
     * Recomputes the eight empty flags from the cache, marking every category empty when goodsIds
     * is null, and stores them for update. Then it paints the window, the tab strip and the
     * account strip. It draws the four buttons with the focused one highlighted and the page
     * counter. Last comes either a status message or the visible rows of the goods list.
     */
    static void drawGoodsPanel() {
        int maxEntries = 0;
        boolean buy2Empty = true;
        boolean buy3Empty = true;
        boolean buy4Empty = true;
        boolean buy5Empty = true;
        boolean buy6Empty = true;
        boolean buy7Empty = true;
        boolean buy8Empty = true;
        boolean buy1Empty;
        if (goodsIds != null) {
            if (goodsIds[1] == null) buy1Empty = true;
            else buy1Empty = false;
            if (goodsIds[2] == null) buy2Empty = true;
            else buy2Empty = false;
            if (goodsIds[3] == null) buy3Empty = true;
            else buy3Empty = false;
            if (goodsIds[4] == null) buy4Empty = true;
            else buy4Empty = false;
            if (goodsIds[5] == null) buy5Empty = true;
            else buy5Empty = false;
            if (goodsIds[6] == null) buy6Empty = true;
            else buy6Empty = false;
            if (goodsIds[7] == null) buy7Empty = true;
            else buy7Empty = false;
            if (goodsIds[8] == null) buy8Empty = true;
            else buy8Empty = false;
        } else {
            buy1Empty = true;
        }
        // update's paging checks and glass check read these fields, so they reflect the cache as
        // it was at the last drawn frame.
        category1Empty = buy1Empty;
        category2Empty = buy2Empty;
        category3Empty = buy3Empty;
        category4Empty = buy4Empty;
        category5Empty = buy5Empty;
        category6Empty = buy6Empty;
        category7Empty = buy7Empty;
        category8Empty = buy8Empty;
        int footerH = TipPanel.getFrameHeight(8);
        GameScreen.drawBackgroundImage();
        TipPanel.drawWindow(1, windowRect[0], windowRect[1], windowRect[2], windowRect[3]);
        TipPanel.drawWindow(6, contentRect[0],
                contentRect[1] - TipPanel.getFrameHeight(9), contentRect[2],
                TipPanel.getFrameHeight(4) + TipPanel.getFrameHeight(9));
        TipPanel.drawWindow(6, contentRect[0],
                contentRect[1] + contentRect[3] - 3, contentRect[2], footerH + 9);
        TipPanel.drawIconPanel(contentRect[0],
                contentRect[1] - TipPanel.getFrameHeight(9), 9,
                contentRect[2], 2658, false);
        GameScreen.drawIcon();
        TabStrip.paintTab(panelName);
        int innerLeft = innerRect[0];
        TipPanel.drawWindow(5, contentRect[0] + 5, innerRect[1],
                contentRect[2] - 10, rowHeight);
        int textY = innerRect[1] + (rowHeight - 2 * UiDraw.getFontHeight()) / 2;
        int bufferW = GameScreen2.getTileX(2005, 0);
        GameScreen2.getTileY(2005, 0);
        // Each account line is an icon followed by a prefix and an AccountStore value. Both texts
        // are offset by the width of image 2005, so they line up.
        GameScreen2.drawImage(2006, innerLeft + 5, textY + 2, 0);
        String accountMoneyText = "\uFF1A";
        String accountMoney = accountMoneyText;
        String moneyText = accountMoney + AccountStore.getLastUpdateTime();
        UiDraw.drawText(moneyText, innerLeft + bufferW + 10, textY, 0, 8321219);
        GameScreen2.drawImage(2005, innerLeft + 5, textY + UiDraw.getFontHeight() + 2, 0);
        String money2 = "\uFF1A" + AccountStore.getLastSyncTime();
        UiDraw.drawText(money2, innerLeft + bufferW + 10,
                textY + UiDraw.getFontHeight(), 0, 8321219);
        TipPanel.drawIconPanel(tabLastRect[0], tabLastRect[1], 8, tabLastRect[2],
                2547, menuIndex == 5);
        TipPanel.drawIconPanel(tabOneRect[0], tabOneRect[1], 8, tabOneRect[2],
                2557, menuIndex == 0);
        TipPanel.drawIconPanel(tabTwoRect[0], tabTwoRect[1], 8, tabTwoRect[2],
                2612, menuIndex == 2);
        TipPanel.drawIconPanel(tabThreeRect[0], tabThreeRect[1], 8, tabThreeRect[2],
                2617, menuIndex == 3);
        // Page counter for the selected category, current/total from categoryPageCounts, or 0/0
        // when the category has no cached goods or no category has been chosen.
        String defaultLabel = "0/0";
        if (category == 1) {
            TipPanel.drawTextPanel(infoRect[0], infoRect[1], 8, infoRect[2],
                    buy1Empty ? defaultLabel
                            : categoryPageCounts[1][1] + "/"
                            + categoryPageCounts[1][0], false);
        } else if (category == 2) {
            TipPanel.drawTextPanel(infoRect[0], infoRect[1], 8, infoRect[2],
                    buy2Empty ? defaultLabel
                            : categoryPageCounts[2][1] + "/"
                            + categoryPageCounts[2][0], false);
        } else if (category == 3) {
            TipPanel.drawTextPanel(infoRect[0], infoRect[1], 8, infoRect[2],
                    buy3Empty ? defaultLabel
                            : categoryPageCounts[3][1] + "/"
                            + categoryPageCounts[3][0], false);
        } else if (category == 4) {
            TipPanel.drawTextPanel(infoRect[0], infoRect[1], 8, infoRect[2],
                    buy4Empty ? defaultLabel
                            : categoryPageCounts[4][1] + "/"
                            + categoryPageCounts[4][0], false);
        } else if (category == 5) {
            TipPanel.drawTextPanel(infoRect[0], infoRect[1], 8, infoRect[2],
                    buy5Empty ? defaultLabel
                            : categoryPageCounts[5][1] + "/"
                            + categoryPageCounts[5][0], false);
        } else if (category == 6) {
            TipPanel.drawTextPanel(infoRect[0], infoRect[1], 8, infoRect[2],
                    buy6Empty ? defaultLabel
                            : categoryPageCounts[6][1] + "/"
                            + categoryPageCounts[6][0], false);
        } else if (category == 7) {
            TipPanel.drawTextPanel(infoRect[0], infoRect[1], 8, infoRect[2],
                    buy7Empty ? defaultLabel
                            : categoryPageCounts[7][1] + "/"
                            + categoryPageCounts[7][0], false);
        } else if (category == 8) {
            TipPanel.drawTextPanel(infoRect[0], infoRect[1], 8, infoRect[2],
                    buy8Empty ? defaultLabel
                            : categoryPageCounts[8][1] + "/"
                            + categoryPageCounts[8][0], false);
        } else {
            TipPanel.drawTextPanel(infoRect[0], infoRect[1], 8, infoRect[2],
                    defaultLabel, false);
        }
        int listTop = innerRect[1] + rowHeight + 5;
        int listW = contentRect[2] - 10;
        // Empty list: msg1 is shown while the category's goods are missing or a page request is
        // pending, and msg2 once a reply has arrived with no rows.
        if (ListManager.getItemCount(listKey) <= 0) {
            // The frame's top reduces to contentRect[1] + font height + rowHeight + 10.
            TipPanel.drawWindow(5, contentRect[0] + 5,
                    contentRect[1] - UiDraw.getFontHeight()
                            + 2 * UiDraw.getFontHeight() + 5 + rowHeight + 5,
                    contentRect[2] - 10,
                    contentRect[1] + contentRect[3] - listTop - 10);
            String msg1 = LocaleStrings.localize(1642, "di_\u5546\u54C1\u8BF7\u6C42", null);
            String msg2 = LocaleStrings.localize(1643, "di_\u6682\u65E0\u5546\u54C1", null);
            int drawY = listTop + 10;
            if (category == 1) {
                TipPanel.drawOutlinedText(
                        (buy1Empty || needRefresh) ? msg1 : msg2,
                        innerLeft + 5, drawY, 8321219, 0, 0);
            } else if (category == 2) {
                TipPanel.drawOutlinedText(
                        (buy2Empty || needRefresh) ? msg1 : msg2,
                        innerLeft + 5, drawY, 8321219, 0, 0);
            } else if (category == 3) {
                TipPanel.drawOutlinedText(
                        (buy3Empty || needRefresh) ? msg1 : msg2,
                        innerLeft + 5, drawY, 8321219, 0, 0);
            } else if (category == 4) {
                TipPanel.drawOutlinedText(
                        (buy4Empty || needRefresh) ? msg1 : msg2,
                        innerLeft + 5, drawY, 8321219, 0, 0);
            } else if (category == 5) {
                TipPanel.drawOutlinedText(
                        (buy5Empty || needRefresh) ? msg1 : msg2,
                        innerLeft + 5, drawY, 8321219, 0, 0);
            } else if (category == 6) {
                TipPanel.drawOutlinedText(
                        (buy6Empty || needRefresh) ? msg1 : msg2,
                        innerLeft + 5, drawY, 8321219, 0, 0);
            } else if (category == 7) {
                TipPanel.drawOutlinedText(
                        (buy7Empty || needRefresh) ? msg1 : msg2,
                        innerLeft + 5, drawY, 8321219, 0, 0);
            } else if (category == 8) {
                TipPanel.drawOutlinedText(
                        (buy8Empty || needRefresh) ? msg1 : msg2,
                        innerLeft + 5, drawY, 8321219, 0, 0);
            }
        } else {
            // Non-empty list: the list's own drawing goes at the right edge, and the rows are
            // clipped to the list area.
            ListManager.drawList(listKey, contentRect[0] + listW - 4, listTop,
                    contentRect[1] + contentRect[3] - listTop - 10);
            int[] savedClip = UiDraw.getClip();
            UiDraw.setClip(contentRect[0] + 5, listTop - 3, listW,
                    ListManager.getList(listKey)[3] + 3);
            short listScrollPos = ListManager.getList(listKey)[4];
            for (int idx = 0; idx < ListManager.getItemCount(listKey); idx++) {
                int itemY = ListManager.getItemOffset(listKey, idx);
                // Culling: a row is skipped if it ends at or above the scroll offset, or starts
                // below the visible height minus the footer. With scrollStep 60 and offset 120,
                // the row at offset 60 is skipped because 60 + 60 - 120 = 0.
                if (itemY + scrollStep - listScrollPos <= 0
                        || itemY - listScrollPos > contentRect[1]
                        + contentRect[3] - listTop - 5 - footerH) continue;
                TipPanel.drawWindow(5, innerLeft, listTop + itemY - listScrollPos,
                        listW - 15, scrollStep);
                int itemLeft = innerLeft;
                int itemTop = listTop + itemY - listScrollPos;
                int itemHeight = scrollStep;
                // The icon frame comes from the item database value for the goods' icon id, then
                // is chosen by pickFrame with frame 0.
                short equipId = ItemDatabase.getItemValue(goodsIcons[category][idx]);
                equipId = TipPanel.pickFrame(equipId, 0);
                int equipHeight = GameScreen2.getTileY(equipId, 0);
                int equipWidth = GameScreen2.getTileX(equipId, 0);
                int coinHeight = GameScreen2.getTileY(2006, 0);
                GameScreen2.drawImage(equipId, itemLeft + 5,
                        itemTop + (itemHeight - equipHeight) / 2, 0);
                int textLeft = itemLeft + equipWidth + 5 + 5;
                // Rows are numbered from 1 on screen, while the arrays are indexed from 0.
                UiDraw.drawText((idx + 1) + ". "
                                + ItemDatabase.getItemName(goodsIcons[category][idx]),
                        textLeft,
                        itemTop + (itemHeight - 2 * UiDraw.getFontHeight()) / 2,
                        0, 8321219);
                String priceLabel = LocaleStrings.localize(1640, "di_\u4EF7\u683C", null);
                // The second line shows the localized label and the goods' count value. It is
                // indented by the width of the "n. " prefix so it lines up under the name, and
                // image 2006 follows, centred on that line's height.
                String priceText = priceLabel + goodsCounts[category][idx] + "";
                UiDraw.drawText(priceText,
                        textLeft + UiDraw.stringWidth((idx + 1) + ". "),
                        itemTop + (itemHeight - 2 * UiDraw.getFontHeight()) / 2
                                + UiDraw.getFontHeight(), 0, 8321219);
                GameScreen2.drawImage(2006,
                        textLeft + UiDraw.stringWidth(
                                (idx + 1) + ". "
                                        + priceLabel
                                        + goodsCounts[category][idx] + ""
                        ) + 5,
                        itemTop + (itemHeight - 2 * UiDraw.getFontHeight()) / 2
                                + UiDraw.getFontHeight()
                                + (UiDraw.getFontHeight() - coinHeight) / 2, 0);
                // The highlight frame goes only on the row at scrollPos, and only while the list
                // has focus (menuIndex 1).
                if (scrollPos == idx && menuIndex == 1)
                    TipPanel.drawWindow(3, innerLeft - 2, itemTop - 3,
                            listW - 11, scrollStep + 6);
            }
            UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
    }

    /**
     * Rebuilds the goods list with category1Count rows of scrollStep height and selects the first
     * row; the other seven fill methods do the same for their own counts. The rows hold no data:
     * drawGoodsPanel reads names and values from the goods arrays by row index.
     */
    private static void fillCategory1() {
        ListManager.removeItems(listKey);
        int totalItems = category1Count;
        for (int i = 0; i < totalItems; i++)
            ListManager.setItemSize(listKey, scrollStep);
        ListManager.selectItem(listKey, 0);
    }

    private static void fillCategory2() {
        ListManager.removeItems(listKey);
        int totalItems = category2Count;
        for (int i = 0; i < totalItems; i++)
            ListManager.setItemSize(listKey, scrollStep);
        ListManager.selectItem(listKey, 0);
    }

    private static void fillCategory3() {
        ListManager.removeItems(listKey);
        int totalItems = category3Count;
        for (int i = 0; i < totalItems; i++)
            ListManager.setItemSize(listKey, scrollStep);
        ListManager.selectItem(listKey, 0);
    }

    private static void fillCategory4() {
        ListManager.removeItems(listKey);
        int totalItems = category4Count;
        for (int i = 0; i < totalItems; i++)
            ListManager.setItemSize(listKey, scrollStep);
        ListManager.selectItem(listKey, 0);
    }

    private static void fillCategory5() {
        ListManager.removeItems(listKey);
        int totalItems = category5Count;
        for (int i = 0; i < totalItems; i++)
            ListManager.setItemSize(listKey, scrollStep);
        ListManager.selectItem(listKey, 0);
    }

    private static void fillCategory6() {
        ListManager.removeItems(listKey);
        int totalItems = category6Count;
        for (int i = 0; i < totalItems; i++)
            ListManager.setItemSize(listKey, scrollStep);
        ListManager.selectItem(listKey, 0);
    }

    private static void fillCategory7() {
        ListManager.removeItems(listKey);
        int totalItems = category7Count;
        for (int i = 0; i < totalItems; i++)
            ListManager.setItemSize(listKey, scrollStep);
        ListManager.selectItem(listKey, 0);
    }

    private static void fillCategory8() {
        ListManager.removeItems(listKey);
        int totalItems = category8Count;
        for (int i = 0; i < totalItems; i++)
            ListManager.setItemSize(listKey, scrollStep);
        ListManager.selectItem(listKey, 0);
    }

    /**
     * Patches every cached entry whose id equals goodsId in every category, so an id listed in
     * several categories changes everywhere. flags is stored in goodsPrices, price in goodsCounts
     * and extra in goodsFlags; both shorts keep only the low 16 bits, so a price of 70000 becomes
     * 4464. It does nothing before the first reply, and it leaves the category-9 page arrays
     * untouched.
     */
    public static void updateGoodsPrice(long goodsId, int flags, int price, int extra) {
        if (goodsIds != null)
            for (int m = 0; m < goodsIds.length; m++) {
                if (goodsIds[m] != null)
                    for (int n = 0; n < goodsIds[m].length; n++) {
                        if (goodsIds[m][n] == goodsId) {
                            goodsPrices[m][n] = flags;
                            goodsCounts[m][n] = (short) price;
                            goodsFlags[m][n] = (short) extra;
                        }
                    }
            }
    }

    /**
     * Writes a one-byte category and a two-byte page into a buffer named reqMallGoods, closes it
     * and queues the bytes as payload 4353. parseGoodsData reads replies that begin with the same
     * category byte.
     */
    private static void requestCategory(int category, int page) {
        String id = "reqMallGoods";
        DataReader.createOutput("reqMallGoods");
        DataReader.writeByte(id, (byte) category);
        DataReader.writeShort(id, (short) page);
        byte[] data = DataReader.toByteArray(id);
        DataReader.closeOutput(id);
        PacketBatch.addPayload((short) 4353, data);
    }

    /**
     * Decodes one goods reply. It reads a category byte, two page shorts and an item-count byte.
     * Then each item gives an 8-byte id, an icon short, a price int, a count short and a flag
     * short. Categories 0 to 8 fill their slot of the nine-entry arrays, and 9 fills the separate
     * page arrays. The list is rebuilt only when the reply matches the selected tab.
     */
    public static void parseGoodsData(String input) {
        // The nine-slot arrays are created lazily on the first reply after openPanel nulled them,
        // and all six are allocated together.
        if (categoryPageCounts == null) {
            categoryPageCounts = new short[9][];
            goodsIds = new long[9][];
            goodsPrices = new int[9][];
            goodsIcons = new short[9][];
            goodsCounts = new short[9][];
            goodsFlags = new short[9][];
        }
        byte cat = DataReader.readByte2(input);
        // Category values 0 to 8, and 9, are accepted; anything else, including negative bytes, is
        // dropped without reading further.
        if (cat < 0 || (cat != 9 && cat >= categoryPageCounts.length)) {
            return;
        }
        int i;
        if (cat == 9) {
            pageBounds = new short[]{DataReader.readShort2(input),
                    DataReader.readShort2(input)};
            // The stored current page is raised by one and capped at the total. With a total of 3,
            // a value of 0 becomes 1 and a value of 5 becomes 3.
            pageBounds[1]++;
            if (pageBounds[1] > pageBounds[0])
                pageBounds[1] = pageBounds[0];
            byte itemCount = DataReader.readByte2(input);
            // A negative count stops here; pageBounds has already been replaced, but the old item
            // arrays stay as they were.
            if (itemCount < 0) {
                return;
            }
            pageIds = new long[itemCount];
            pagePrices = new int[itemCount];
            pageIcons = new short[itemCount];
            pageCounts = new short[itemCount];
            pageLabels = new short[itemCount];
            for (i = 0; i < itemCount; i++) {
                pageIds[i] = DataReader.readLong2(input);
                pageIcons[i] = DataReader.readShort2(input);
                pagePrices[i] = DataReader.readInt2(input);
                pageCounts[i] = DataReader.readShort2(input);
                pageLabels[i] = DataReader.readShort2(input);
            }
            // The item list gets one 60-pixel row per item, and the data stays in the page arrays.
            totalCategories = itemCount;
            ListManager.removeItems(itemListKey);
            int totalItems = totalCategories;
            for (int j = 0; j < totalItems; j++)
                ListManager.setItemSize(itemListKey, 60);
        } else {
            // Stored as read, {total, current}, without the adjustment that category 9 gets; a
            // negative count below still leaves this pair replaced.
            categoryPageCounts[cat] = new short[]{DataReader.readShort2(input),
                    DataReader.readShort2(input)};
            byte itemCount = DataReader.readByte2(input);
            if (itemCount < 0) {
                return;
            }
            goodsIds[cat] = new long[itemCount];
            goodsPrices[cat] = new int[itemCount];
            goodsIcons[cat] = new short[itemCount];
            goodsCounts[cat] = new short[itemCount];
            goodsFlags[cat] = new short[itemCount];
            for (i = 0; i < itemCount; i++) {
                goodsIds[cat][i] = DataReader.readLong2(input);
                goodsIcons[cat][i] = DataReader.readShort2(input);
                goodsPrices[cat][i] = DataReader.readInt2(input);
                goodsCounts[cat][i] = DataReader.readShort2(input);
                goodsFlags[cat][i] = DataReader.readShort2(input);
            }
            // Clearing needRefresh ends the pending state for any category's reply, not only the
            // selected one.
            needRefresh = false;
            if (cat == 1) {
                category1Count = itemCount;
            } else if (cat == 2) {
                category2Count = itemCount;
            } else if (cat == 3) {
                category3Count = itemCount;
            } else if (cat == 4) {
                category4Count = itemCount;
            } else if (cat == 5) {
                category5Count = itemCount;
            } else if (cat == 6) {
                category6Count = itemCount;
            } else if (cat == 7) {
                category7Count = itemCount;
            } else if (cat == 8) {
                category8Count = itemCount;
            }
            // Only a reply for the selected tab (tab index = category - 1) rebuilds the list;
            // other replies just fill the cache for a later tab switch.
            if (lastButton + 1 == cat) {
                if (cat == 1) {
                    fillCategory1();
                } else if (cat == 2) {
                    fillCategory2();
                } else if (cat == 3) {
                    fillCategory3();
                } else if (cat == 4) {
                    fillCategory4();
                } else if (cat == 5) {
                    fillCategory5();
                } else if (cat == 6) {
                    fillCategory6();
                } else if (cat == 7) {
                    fillCategory7();
                } else if (cat == 8) {
                    fillCategory8();
                }
            }
        }
    }

    /**
     * Key under which the tab strip is registered and queried.
     */
    private static String panelName = "MallPanel";

    /**
     * Set to 1 by openPanel; update's per-mode handling and draw run only while it is 1, and
     * nothing in this class resets it.
     */
    private static byte panelState;

    /**
     * Selects the sub-screen that update and draw handle; the values are listed on update.
     */
    private static byte panelMode;

    private static short[] windowRect;

    /**
     * Read once when the class is initialized, unlike openPanel, which reads the screen size on
     * every call.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();

    private static int screenHeight = ThreadUtil.getScreenHeight();

    /**
     * Scale unit for button widths, 5 per 240 pixels of screen width at class initialization: 10
     * on a 480-pixel screen.
     */
    private static int unitSize = (5 * screenWidth) / 240;

    private static short[] contentRect;

    private static short[] innerRect;

    /**
     * Image id drawn at the page-up and page-down menu items in mode 25.
     */
    private static short fontId = 4468;

    /**
     * Focused element on the goods screen: 0 is the top button, 1 the list, 2 the previous-page
     * button, 3 the next-page button and 5 the exit button. No code here ever sets it to 4.
     */
    private static int menuIndex;

    /**
     * Tab index last acted on by update; -1 forces the next update to load the selected tab.
     */
    private static int lastButton;

    /**
     * Height of the account strip, also used to place the list below it.
     */
    private static int rowHeight;

    private static int[] tabOneRect;

    private static int[] tabLastRect;

    private static int[] tabTwoRect;

    private static int[] tabThreeRect;

    private static int[] infoRect;

    /**
     * Key of the goods list registered by openPanel.
     */
    private static String listKey = "malllist";

    /**
     * Row height of the goods list, set to 60 by openPanel.
     */
    private static int scrollStep;

    /**
     * Decoded list position from handleInput; drawGoodsPanel highlights the row at this index
     * while menuIndex is 1.
     */
    private static int scrollPos;

    /**
     * Page of the selected category that is sent with the next previous or next request; kept at 1
     * or above.
     */
    private static int pageNumber;
    /**
     * Item count of the last category-9 reply, used to size the item list.
     */
    private static int totalCategories;
    /**
     * Selected category, 1 to 8, set from the tab index; 0 before any tab has been handled, which
     * makes drawGoodsPanel show 0/0.
     */
    private static int category;

    // 分页页码数据
    private static short[][] categoryPageCounts;
    /**
     * True from a previous or next page request until any category reply is parsed; it keeps the
     * loading text up and enableGlass active.
     */
    private static boolean needRefresh;
    /**
     * True when the matching category has no cached goods; written by drawGoodsPanel every frame
     * and read by update.
     */
    private static boolean category1Empty;
    private static boolean category2Empty;
    private static boolean category3Empty;
    private static boolean category4Empty;
    private static boolean category5Empty;
    private static boolean category6Empty;
    private static boolean category7Empty;
    private static boolean category8Empty;


    // 分类下项目数量
    private static int category1Count;
    private static int category2Count;
    private static int category3Count;
    private static int category4Count;
    private static int category5Count;
    private static int category6Count;
    private static int category7Count;
    private static int category8Count;

    /**
     * Row of the selected goods in the current category, or in the page arrays in mode 25, used
     * when queueing a purchase.
     */
    private static int itemIndex;

    // 页签图标
    private static short[][] tabImageIds = new short[][]{
            {2367, 2366},
            {2373, 2372},
            {2129, 2128},
            {2162, 2156},
            {2161, 2155},
            {2160, 2154},
            {2229, 2228},
            {3231, 3232}
    };

    /**
     * Key of the item list that shows the category-9 page items.
     */
    private static String itemListKey = "itemlistsilvermall";
    /**
     * Key of the menu whose items page the category-9 view and leave it.
     */
    private static String goodsListKey = "comlistsilvermall";
    /**
     * Focus within the page view: 0 for the item list, 1 for the paging menu.
     */
    private static int pageViewMode;
    /**
     * True while a category-9 page request is pending; draw clears it once page data exists.
     */
    private static boolean pageChanged;

    /**
     * Goods per category, indexed [category][row]. A null row means that category has not been
     * received. All five arrays share this shape and are filled together by parseGoodsData.
     */
    private static long[][] goodsIds;
    private static int[][] goodsPrices;
    private static short[][] goodsIcons;
    private static short[][] goodsCounts;
    private static short[][] goodsFlags;

    /**
     * Page of the category-9 view that is sent with the next request; draw resets it from
     * pageBounds[1].
     */
    private static int currentPage;
    // 分页：{总页数, 当前页}
    private static short[] pageBounds;

    /**
     * Items of the last category-9 reply, one entry per row of the item list, in the same field
     * order as the category arrays.
     */
    private static long[] pageIds;
    private static int[] pagePrices;
    private static short[] pageIcons;
    private static short[] pageCounts;
    private static short[] pageLabels;
}
