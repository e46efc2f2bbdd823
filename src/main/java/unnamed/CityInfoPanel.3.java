/*
 * Draws and drives a static info panel whose page is chosen by selectedIndex and then by a
 * per-page step byte (dialogType with sceneSubstate, pageStep, statePopupMode or expandStep).
 * render() runs once per frame: it paints the background and gradient, sends the current step to a
 * local or shared drawing routine, and ends by drawing any visible dialog on top. initLayout2
 * derives nested rectangles from the screen and panel size and registers the "info" list, its
 * buttons and the widget group that drawMenu and handleSelection later read. handleSelection turns
 * the info list's selection into new page fields, so the next render shows the chosen page. Every
 * method shares these static fields, and resetState clears the shared registries and cached
 * arrays.
 */
package unnamed;

public final class CityInfoPanel {
    /**
     * Screen width and height are read once in the static initializer, and every layout value
     * below derives from them.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int panelX;
    /**
     * Scaled from a 240-pixel-wide baseline with integer division: width 480 gives 10, width 320
     * gives 1600/240 = 6.
     */
    private static int margin;
    private static int lineHeight;
    static boolean active;
    /**
     * Top-level page read by render: 0 draws the menu, while 2, 4, 6, 8, 10 and 12 each pick a
     * separate branch; any other value draws only the background and dialog.
     */
    static int selectedIndex;
    /**
     * Panel rectangle {x, y, width, height}, centered on screen by initLayout2; contentRect and
     * infoBounds are inset from it.
     */
    private static short[] headerBounds;
    private static short[] contentRect;
    private static short[] infoBounds;
    /**
     * Only entries 0 and 1 are read here, as the position of the footer button in drawMenu.
     */
    private static short[] footerBounds;
    /**
     * The footer button in drawMenu is drawn highlighted when this is 1.
     */
    private static int focusState;
    /**
     * Chooses which tab body drawMenu draws (0 to 4); setRole sets -1 so no tab body is drawn
     * until it changes.
     */
    private static int menuState;
    private static int playerRank;
    private static int extraState;
    /**
     * Sub-page under selectedIndex 2: 0 income list, 1 rank view, 2 shop, 4 city list, 6 the
     * screen from drawScreen.
     */
    private static byte dialogType;
    /**
     * Read as {x, y, width} of the income-list button drawn with image 2547, highlighted when
     * listType4 is 2.
     */
    private static int[] entryCounts;
    /**
     * {x, y, width} of the income-list button with image 2659, highlighted when listType4 is 1.
     */
    private static int[] switchButton;
    /**
     * {x, y, width, height}, filled in handleSelection when no city is owned, and drawn in
     * expandStep 2 with confirmChoice 0 as its highlight.
     */
    private static int[] confirmButton;
    private static int[] actionButton;
    /**
     * Focus inside the income list: 0 means the rows, 1 the switch button, 2 the entryCounts
     * button.
     */
    private static int listType4;
    /**
     * Row that gets the outer outline while listType4 is 0.
     */
    private static int cursor2;
    /**
     * Used as the height of each income-list row.
     */
    private static int rowHeight;
    /**
     * Row ids for the income list, indexed by row number and resolved through GameData.resolveId
     * before drawing.
     */
    private static long[] itemIds;
    static byte sceneSubstate;
    /**
     * Vertical offset where income rows begin: header image height plus bufferSize.
     */
    private static int itemBaseY;
    private static int bufferSize;
    /**
     * Selects the income kind shown; a value other than 1 or 2 draws the shared frame and rows
     * with no content.
     */
    private static int fontHeight;
    private static int moneyOutput;
    private static int grainOutput;
    /**
     * Row whose text uses the highlight colours while listType4 is 0.
     */
    private static int highlightRow;
    static byte displayMode;
    /**
     * Ids of owned cities, filled by handleSelection with exactly one slot per owned city.
     */
    private static long[] cityEntries;
    static boolean needsRefresh;
    private static String cityTitle;
    /**
     * Key of the scroll area that holds the help text shown when no city is owned.
     */
    private static String citySayKey;
    private static int pageIndex;
    static String messageText;
    static int pendingValue;
    static boolean pendingFlag;
    static byte pageStep;
    private static int stepCounter;
    private static int statusCount;
    private static int cardIndex;
    private static int statusLimit;
    /**
     * Step of the selectedIndex 6 page: 0 state popup, 1 and 111 confirm, 112 dialog, 113 tip for
     * the chosen state card.
     */
    private static byte statePopupMode;
    /**
     * Step of the selectedIndex 8 page; values 0 to 8, 10 and 11 each draw a different view in
     * render.
     */
    static byte expandStep;
    /**
     * Highlighted button in expandStep 2: 0 the confirm button, 1 actionButton, 2 cancelRect3.
     */
    private static int confirmChoice;
    private static String infoText;
    /**
     * actionButton is drawn only when hasExtra and canStart are both true; cancelRect3 only when
     * canTrade is true.
     */
    private static boolean hasExtra;
    private static boolean canStart;
    private static boolean canTrade;
    private static int[] cancelRect3;
    /**
     * Scroll area key for the wrapped info text in expandStep 2; its metrics supply the scroll
     * offset.
     */
    private static String infoPanelLook;
    /**
     * Chooses the actionButton image: 1 gives 2899, anything else 2566.
     */
    private static int fontSize;
    static int viewMode;
    static boolean refreshFlag;
    /**
     * Cached arrays that resetState sets back to null.
     */
    static long[] cachedIds;
    private static short[] cachedShorts;
    private static byte[] cachedBytes;
    private static String[] cachedStrings;
    private static long[] cachedLongs;
    /**
     * Card titles indexed by cardIndex; render compares the selected one against localized titles
     * to choose a tip.
     */
    private static String[] stateNames;

    static {
        screenWidth = ThreadUtil.getScreenWidth();
        screenHeight = ThreadUtil.getScreenHeight();
        // Evaluated once at class load, so a later screen size change does not update margin.
        margin = 5 * screenWidth / 240;
        lineHeight = TipPanel.getFrameHeight(8);
        active = false;
        playerRank = 0;
        listType4 = 0;
        cursor2 = 0;
        // Gap above the income header image, also added into itemBaseY.
        bufferSize = 32;
        // Localized title used only for measuring the help text height in handleSelection.
        cityTitle = LocaleStrings.localize(1828, "di_\u8bf4\u660e\u57ce\u6c60\u8bf4\u660e", null);
        citySayKey = "Infopanel_CitySay";
        messageText = "";
        stepCounter = 0;
        canStart = true;
        infoPanelLook = "infopanel_look";
    }

    /**
     * Draws one frame of whichever page the static state selects; callers must have run the
     * matching init, because the branches read arrays that the init fills.
     */
    public static void render() {
        GameScreen.releaseBackup();
        // Every page except the menu is dimmed, unless the rank view is in mode 6.
        if (selectedIndex != 0 && RankView.mode != 6) {
            GameScreen.dispatchMenuCommand();
        }
        // The flag is cleared only on the menu page, so sub-pages repaint the gradient every frame
        // while it stays set.
        if (GameScreen.skipFrame) {
            if (selectedIndex == 0) {
                GameScreen.skipFrame = false;
            }
            GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        if (selectedIndex == 0) {
            drawMenu();
        } else if (selectedIndex == 2) {
            if (dialogType == 0) {
                if (sceneSubstate == 0) {
                    // income list: 1 = money, 2 = grain
                    if (fontHeight == 1) {
                        GameScreen.showMessageId((short) 2715);
                    } else if (fontHeight == 2) {
                        GameScreen.showMessageId((short) 2714);
                    }
                    int headerH;
                    // Rows start one header height plus bufferSize down; for example a 40-pixel
                    // header gives itemBaseY 72.
                    itemBaseY = (headerH = GameScreen2.getTileY(2468, 0)) + bufferSize;
                    if (fontHeight == 1) GameScreen2.drawImage(2468, TipPanel.panelX + 5, TipPanel.contentY + bufferSize, 0);
                    else if (fontHeight == 2) GameScreen2.drawImage(2467, TipPanel.panelX + 5, TipPanel.contentY + bufferSize, 0);
                    // Subtracting bounds[4], the scroll offset, moves every row up as the list
                    // scrolls; the width keeps 10 pixels for the scrollbar.
                    int listY = TipPanel.panelX + 10, listX = TipPanel.contentY + 10 + itemBaseY - ListManager.getList("itemlists")[4], listW = ListManager.getList("itemlists")[2] - 10;
                    int entryCount = rowHeight;
                    TipPanel.getFrameHeight(8);
                    if (fontHeight == 1) {
                        // Total bar is 25 pixels tall; the text's y of top + 5 + 12 minus half a
                        // font height centers it near the bar's middle.
                        TipPanel.drawWindow(5, listY - 5, TipPanel.contentY + 5, listW + 15, 25);
                        TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(2198, "di_\u603b\u4ea7\u94b1", null)).append(" :").append("").append(moneyOutput).append("/").append(LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null)).toString(), listY, TipPanel.contentY + 5 + 12 - UiDraw.getFontHeight() / 2, 8321219, 0, 0);
                    } else if (fontHeight == 2) {
                        TipPanel.drawWindow(5, listY - 5, TipPanel.contentY + 5, listW + 15, 25);
                        TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(1786, "di_\u6807\u9898\u603b\u4ea7\u7cae", null)).append(" :").append("").append(grainOutput).append("/").append(LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null)).toString(), listY, TipPanel.contentY + 5 + 12 - UiDraw.getFontHeight() / 2, 8321219, 0, 0);
                    }
                    ListManager.drawList("itemlists", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + bufferSize + headerH + 5, ListManager.getList("itemlists")[3]);
                    TipPanel.drawIconPanel(entryCounts[0], entryCounts[1], 8, entryCounts[2], 2547, listType4 == 2);
                    TipPanel.drawIconPanel(switchButton[0], switchButton[1], 8, switchButton[2], 2659, listType4 == 1);
                    // An empty list shows a single placeholder box and message instead of rows, so
                    // the clip is never changed on this path.
                    if (ListManager.getItemCount("itemlists") == 0) {
                        TipPanel.drawWindow(5, listY - 5, TipPanel.contentY + 5, listW + 15, ListManager.getList("itemlists")[3]);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listY, TipPanel.contentY + 10, 13421772, 0, 0);
                    } else {
                        GameScreen.drawFooter();
                        // The clip is narrowed to the list viewport so rows that are partly
                        // scrolled out are cut off, then restored after the loop.
                        int[] savedClip = UiDraw.getClip();
                        UiDraw.setClip(listY - 5, TipPanel.contentY + itemBaseY + 5 - 3, listW, ListManager.getList("itemlists")[3]);
                        for (int row = 0; row < ListManager.getItemCount("itemlists"); row++) {
                            int rowOffset;
                            // A row is drawn only if any part of it is in view: offset 100, scroll
                            // 80, row 40 and viewport 120 give 20 < 120 and 60 > 0, so it is
                            // drawn.
                            if ((rowOffset = ListManager.getItemOffset("itemlists", row)) - ListManager.getList("itemlists")[4] < ListManager.getList("itemlists")[3] && rowOffset - ListManager.getList("itemlists")[4] + entryCount > 0) {
                                TipPanel.drawWindow(5, listY - 5, listX - 5 + rowOffset, listW, entryCount);
                                // The cursor outline extends 2 pixels left and right and 3 pixels
                                // above and below the row box.
                                if (cursor2 == row && listType4 == 0)
                                    TipPanel.drawWindow(3, listY - 7, listX - 8 + rowOffset, listW + 4, entryCount + 6);
                                if (fontHeight == 1) {
                                    int itemH = entryCount;
                                    int itemY = listX - 5 + rowOffset;
                                    int itemX = listY;
                                    int index = row;
                                    // Highlight colours apply only while focus is on the rows and
                                    // this row matches highlightRow.
                                    int highlighted = listType4 == 0 && highlightRow == index ? 1 : 0;
                                    // Icon, name and output all come from the resolved id, not
                                    // from the raw itemIds entry.
                                    int cityId = GameData.resolveId(itemIds[index]);
                                    short icon;
                                    int iconH = GameScreen2.getTileY(icon = TipPanel.pickFrame(GameData.iconKey(0, GameData.iconIndex(cityId)), 0), 0);
                                    int iconW = GameScreen2.getTileX(icon, 0);
                                    // Icon is centered in the row: row 40 and icon 30 give a
                                    // 5-pixel top offset; the name starts at that same y.
                                    GameScreen2.drawImage(icon, itemX, itemY + (itemH - iconH) / 2, 0);
                                    itemX += 5;
                                    UiDraw.drawText(GameData.name(cityId), itemX + iconW, itemY + (itemH - iconH) / 2, 0, highlighted != 0 ? 8321219 : GameScreen.palette[2]);
                                    // Output line sits one font height below the name, after the
                                    // icon width plus 5 pixels.
                                    UiDraw.drawText(new StringBuffer().append(GameData.moneyOutput(cityId)).append("/").append(LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null)).toString(), itemX + iconW, itemY + (itemH - iconH) / 2 + UiDraw.getFontHeight(), 0, highlighted != 0 ? GameScreen.palette[0] : 8421504);
                                } else if (fontHeight == 2) {
                                    int itemH = entryCount;
                                    int itemY = listX - 5 + rowOffset;
                                    int itemX = listY;
                                    int index = row;
                                    int highlighted = listType4 == 0 && highlightRow == index ? 1 : 0;
                                    int cityId = GameData.resolveId(itemIds[index]);
                                    short icon;
                                    // Same row layout as the money branch, but it uses icon key
                                    // set 2 and the grain output value.
                                    int iconH = GameScreen2.getTileY(icon = TipPanel.pickFrame(GameData.iconKey(2, GameData.iconIndex(cityId)), 0), 0);
                                    int iconW = GameScreen2.getTileX(icon, 0);
                                    GameScreen2.drawImage(icon, itemX, itemY + (itemH - iconH) / 2, 0);
                                    itemX += 5;
                                    UiDraw.drawText(GameData.name(cityId), itemX + iconW, itemY + (itemH - iconH) / 2, 0, highlighted != 0 ? 8321219 : 8421504);
                                    UiDraw.drawText(new StringBuffer().append(GameData.grainOutput(cityId)).append("/").append(LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null)).toString(), itemX + iconW, itemY + (itemH - iconH) / 2 + UiDraw.getFontHeight(), 0, highlighted != 0 ? GameScreen.palette[0] : 8421504);
                                }
                            }
                        }
                        // Restores the clip saved before the loop so later drawing is not confined
                        // to the list.
                        UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                    }
                } else if (sceneSubstate == 11) {
                    SceneController.drawConfirm();
                } else if (sceneSubstate == 102) {
                    drawStatusDetails();
                } else if (sceneSubstate == 103) {
                    SceneController.drawConfirm();
                } else if (sceneSubstate == 104) {
                    GameScreen.drawMessage();
                }
            } else if (dialogType != 0) {
                if (dialogType == 4) {
                    // The city list is skipped when exactly one city is returned.
                    if (GameData.cities().length != 1) {
                        SceneController.drawCityList();
                    }
                } else if (dialogType == 2) {
                    if (sceneSubstate == 2) {
                        ShopView.drawList();
                    } else if (sceneSubstate == 3) {
                        TipPanel.drawTipOverlay();
                    } else if (sceneSubstate == 5) {
                        ShopView.drawList();
                    }
                } else if (dialogType == 6) {
                    drawScreen();
                } else if (dialogType == 1) {
                    RankView.draw();
                }
            }
        } else if (selectedIndex == 4) {
            // Only even steps draw here: 0 to 12 pass the step to showStatePopup, 16 is the city
            // list, 28 the message; 14, 22 and others draw nothing.
            if (pageStep == 0) {
                showStatePopup(0);
            } else if (pageStep == 2) {
                showStatePopup(2);
            } else if (pageStep == 4) {
                showStatePopup(4);
            } else if (pageStep == 6) {
                showStatePopup(6);
            } else if (pageStep == 8) {
                showStatePopup(8);
            } else if (pageStep == 10) {
                showStatePopup(10);
            } else if (pageStep == 12) {
                showStatePopup(12);
            } else if (pageStep != 14) {
                if (pageStep == 16) {
                    if (GameData.cities().length != 1) {
                        SceneController.drawCityList();
                    }
                } else if (pageStep != 22 && pageStep == 28) {
                    SceneController.drawMessage();
                }
            }
        } else if (selectedIndex == 6) {
            if (statePopupMode == 0) {
                // Frame is 10 pixels larger than the statepop group on each side and is drawn
                // before the group so it sits behind it.
                TipPanel.drawWindow(4, MenuManager.getBounds("statepop")[0] - 10, MenuManager.getBounds("statepop")[1] - 10, MenuManager.getBounds("statepop")[2] + 20, MenuManager.getBounds("statepop")[3] + 20);
                MenuManager.renderMenu("statepop", true, false);
            } else if (statePopupMode == 1) {
                SceneController.drawConfirm();
            } else if (statePopupMode == 111) {
                SceneController.drawConfirm();
            } else if (statePopupMode == 112) {
                TipPanel.drawTipOverlay();
            } else if (statePopupMode == 113) {
                // Tip id is chosen by matching the card title against three localized titles; any
                // other title falls back to tip 2659.
                if (stateNames[cardIndex].equals(LocaleStrings.localize(1807, "di_\u6807\u9898\u5e08\u5f92\u52a0\u6210", null)))
                    Tips.show(null, (short) 3301);
                else if (stateNames[cardIndex].equals(LocaleStrings.localize(245, "di_\u65b0\u624b\u4fdd\u62a4", null)))
                    Tips.show(null, (short) 7882);
                else if (stateNames[cardIndex].equals(LocaleStrings.localize(1816, "di_\u6807\u9898\u738b\u8005\u4e4b\u5e08", null)))
                    Tips.show(null, (short) 3302);
                else
                    Tips.show(null, (short) 2659);
            }
        } else if (selectedIndex == 8) {
            if (expandStep == 0) {
                drawList();
            } else if (expandStep == 1) {
                TipPanel.drawWindow(4, MenuManager.getBounds("treasurepop")[0] - 10, MenuManager.getBounds("treasurepop")[1] - 10, MenuManager.getBounds("treasurepop")[2] + 20, MenuManager.getBounds("treasurepop")[3] + 20);
                MenuManager.renderMenu("treasurepop", true, false);
            } else if (expandStep == 2) {
                int startX = TipPanel.panelX + 5;
                drawHeader((short) 2545);
                int innerX = TipPanel.panelX + 5;
                // Text box top is below the header image plus half of a quarter of the area height
                // and one font line.
                int innerY = TipPanel.panelY + 10 + GameScreen2.getTileY(2545, 0) + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2;
                // Box spans the screen width less 10 and both side insets; its height subtracts
                // the line and button spaces from three quarters of the area.
                TipPanel.drawWindow(5, innerX, innerY, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX, TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9) - lineHeight - 5 - 4);
                TipPanel.drawIconPanel(confirmButton[0], confirmButton[1], 8, confirmButton[2], 2547, confirmChoice == 0);
                if (canTrade)
                    TipPanel.drawIconPanel(cancelRect3[0], cancelRect3[1], 8, cancelRect3[2], 2865, confirmChoice == 2);
                if (hasExtra && canStart)
                    TipPanel.drawIconPanel(actionButton[0], actionButton[1], 8, actionButton[2], fontSize == 1 ? 2899 : 2566, confirmChoice == 1);
                // The scroll offset is subtracted from the text origin while the unscrolled origin
                // is passed too, so the text moves inside a fixed box.
                short textOffset = ImageCache.getEntry(infoPanelLook)[5];
                TipPanel.drawShadowedText(infoText, innerX + 5, innerY + 5 - textOffset, innerX + 5, innerY + 5, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10, ThreadUtil.getScreenHeight() / 2 - 15, GameScreen.palette[0], 0);
                // Scrollbar sits 5 pixels inside the right edge of the text box and spans half the
                // screen height less 4.
                ImageCache.drawEntry(infoPanelLook, startX + ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 8 + 3, innerY + 3, ThreadUtil.getScreenHeight() / 2 - 4);
            } else if (expandStep == 3) {
                TipPanel.drawTipOverlay();
            } else if (expandStep == 4) {
                TipPanel.drawTipOverlay();
            } else if (expandStep == 5) {
                drawPopupDialog();
            } else if (expandStep == 7) {
                drawPopupDialog();
            } else if (expandStep == 6) {
                drawPopupDialog();
            } else if (expandStep == 8) {
                ExchangeView.draw();
            } else if (expandStep == 10) {
                DetailView.draw();
            } else if (expandStep == 11) {
                // Draws the list popup and any dialog above it; the dialog is drawn again at the
                // end of render when it is visible.
                ListPopup.draw(1);
                if (TipPanel.tipVisible)
                    TipPanel.drawTipOverlay();
            }
        } else if (selectedIndex == 10) {
            drawEquipmentList();
        } else if (selectedIndex == 12) {
            ShopView.render();
        }
        // Runs after every page so a visible dialog always ends up above the page drawn this
        // frame.
        if (TipPanel.tipVisible)
            TipPanel.drawTipOverlay();
    }

    /**
     * Clears the shared list, widget, button, scroll and tab registries and drops the cached
     * arrays, so the next open has to rebuild them.
     */
    public static void resetState() {
        ListManager.clearAll();
        MenuManager.clearAll();
        CommandQueue.clearAll();
        ImageCache.clearAll();
        TabStrip.reset();
        cachedIds = null;
        cachedShorts = null;
        cachedBytes = null;
        cachedStrings = null;
        cachedLongs = null;
    }

    /**
     * Selects a tab of the "role" bar and sets menuState to -1, so drawMenu draws no tab body
     * until menuState is set again.
     */
    public static void setRole(int index) {
        menuState = -1;
        TabStrip.setSelectedIndex("role", index);
    }

    /**
     * Draws the menu frame, tab bar, current tab body and header line; it needs initLayout2 to
     * have set the rectangles first.
     */
    public static void drawMenu() {
        GameScreen.drawBackgroundImage();
        TipPanel.drawWindow(1, headerBounds[0], headerBounds[1], headerBounds[2], headerBounds[3]);
        // Upper box runs from 8 pixels below the panel top to 2 pixels above infoBounds.
        TipPanel.drawWindow(6, contentRect[0], headerBounds[1] + 8, contentRect[2], infoBounds[1] - headerBounds[1] - 10);
        // Bottom strip starts 3 pixels above the content bottom and is one text line plus 9 pixels
        // tall.
        TipPanel.drawWindow(6, contentRect[0], contentRect[1] + contentRect[3] - 3, contentRect[2], lineHeight + 9);
        GameScreen.drawIcon();
        TabStrip.paintTab("role");
        String playerName = Player.name();
        String levelText = new StringBuffer().append(Player.level()).append("").toString();
        if (menuState == 0) {
            drawInfoPanel();
        } else if (menuState == 1) {
            drawTrendsList();
        } else if (menuState == 2) {
            drawRoleStatusList();
        } else if (menuState == 3) {
            drawTreasurePanel();
        } else if (menuState == 4) {
            drawEquipment();
        }
        // Tabs 3 and 4 show bag use as bag items plus stored count over capacity, tab 2 shows
        // status count over limit, and any other tab shows the player line.
        if (menuState == 3) {
            TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(1777, "di_\u6807\u9898\u80cc\u5305\u4e0a\u9650", null)).append(": ").append(Bag.items().length + Bag.count()).append("/").append(Bag.capacity()).toString(), contentRect[0] + 2, headerBounds[1] + 10, 8321219, 0, 0);
        } else if (menuState == 4) {
            TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(1777, "di_\u6807\u9898\u80cc\u5305\u4e0a\u9650", null)).append(": ").append(Bag.items().length + Bag.count()).append("/").append(Bag.capacity()).toString(), contentRect[0] + 2, headerBounds[1] + 10, 8321219, 0, 0);
        } else if (menuState == 2) {
            TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(1778, "di_\u6807\u9898\u541b\u4e3b\u72b6\u6001", null)).append(": ").append(statusCount).append("/").append(statusLimit).toString(), contentRect[0] + 2, headerBounds[1] + 10, 8321219, 0, 0);
        } else {
            int levelIndex = 0;
            if (Honor.data != null) {
                // Level stays 0 when there is no honor data, which selects colour 0.
                levelIndex = (int) Honor.levelOf(Honor.points);
            }
            UiDraw.drawText(playerName, contentRect[0] + 2, headerBounds[1] + 10, 0, 8321219);
            String noneText = LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
            // Honor title is drawn in angle brackets only when one is set and it is neither empty
            // nor the localized "none" text; its colour index is level - 1, so level 3 uses
            // colors[2].
            UiDraw.drawText((Honor.current != null) && !Honor.name.equals(noneText) && !Honor.name.equals("") ? new StringBuffer().append("<").append(Honor.name).append(">").toString() : "", contentRect[0] + 2 + UiDraw.stringWidth(playerName), headerBounds[1] + 10, 0, Honor.colors[levelIndex <= 0 ? 0 : levelIndex - 1]);
            // Level text is placed after the combined width of the name and any bracketed title,
            // so the three parts run on in one line.
            UiDraw.drawText(new StringBuffer().append("(").append(levelText).append(LocaleStrings.localize(1586, "di_\u7ea7", null)).append(")").toString(), contentRect[0] + 2 + UiDraw.stringWidth(new StringBuffer().append(playerName).append((Honor.current != null) && !Honor.name.equals(noneText) && !Honor.name.equals("") ? new StringBuffer().append("<").append(Honor.name).append(">").toString() : "").toString()), headerBounds[1] + 10, 0, 8321219);
        }
        // Footer button width matches btnWidth in initLayout2: 40 plus twice the margin.
        TipPanel.drawIconPanel(footerBounds[0], footerBounds[1], 8, 40 + 2 * margin, 2547, focusState == 1);
    }

    /**
     * Builds the menu rectangles and registers the "info" list, buttons and widgets; it must run
     * before drawMenu or handleSelection.
     */
    public static void initLayout2() {
        int titleHeight = GameScreen2.getTileY(1876, 0);
        short[] sizes;
        short sizeW = (sizes = GameScreen.computeViewport())[0];
        short sizeH = sizes[1];
        // Centers the panel: a 240x320 screen with a 220x300 panel gives origin (10, 10).
        headerBounds = new short[]{(short) ((screenWidth - sizeW) / 2), (short) ((screenHeight - sizeH) / 2), (short) sizeW, (short) sizeH};
        // Content area is inset 10 pixels on each side, starts 35 below the panel top and leaves
        // 35 at the bottom.
        contentRect = new short[]{(short) (headerBounds[0] + 10), (short) (headerBounds[1] + 35), (short) (headerBounds[2] - 20), (short) (headerBounds[3] - 70)};
        // Info area starts 5 pixels below the title image and is inset 5 on each side within the
        // content area.
        infoBounds = new short[]{(short) (contentRect[0] + 5), (short) (contentRect[1] + titleHeight + 5), (short) (contentRect[2] - 10), (short) (contentRect[3] - titleHeight - 10)};
        infoBounds = new short[]{(short) (contentRect[0] + 5), (short) (contentRect[1] + titleHeight + 5), (short) (contentRect[2] - 10), (short) (contentRect[3] - titleHeight - 10)};
        playerRank = Player.rank();
        String infoKey = "info";
        String[] labels = {"inforank", "infoCheckAchi", "infoCheckAchiName", "infocheck1", "infocheck2", "infocheck3", "infoaccess", "infomana"};
        short[][] itemSizes = {{2891, 2891}, {2545, 2545}, {2545, 2545}, {2545, 2545},
                {2545, 2545}, {2545, 2545}, {2545, 2545}, {2823, 2823}};
        int frameH = TipPanel.getFrameHeight(8);
		int btnWidth = 40 + 2 * margin;
        ListManager.removeList("info");
        // The 11 rows, each one text line plus 6 pixels tall, are added only when ListManager.addList
        // returns 0.
        if (ListManager.addList("info", new short[]{infoBounds[0], infoBounds[1], infoBounds[2], infoBounds[3]}) == 0)
            for (int i = 0; i < 11; i++)
                ListManager.setItemSize("info", frameH + 6);
        CommandQueue.clearAll();

        // Every label gets a button with the same width as the footer button; sizes come from the
        // matching itemSizes row.
        for(int i = 0; i < labels.length; i++)
            if((i == 0)) CommandQueue.addPositionedCommand(labels[i], 8, itemSizes[i][0], itemSizes[i][1], "", btnWidth);
            else CommandQueue.addPositionedCommand(labels[i], 8, itemSizes[i][0], itemSizes[i][1], "", btnWidth);
        // The widget group is filled only while empty; each label goes at the right edge of the
        // info area, lined up with list rows from row 4 on.
        if (MenuManager.addGroup(infoKey) == 0)
            for (int i = 0; i < labels.length; i++)
                MenuManager.addItemAt(infoKey, labels[i], infoBounds[0] + infoBounds[2] - 10 - btnWidth, ListManager.getItemOffset("info", i + 4) + infoBounds[1]);
        // Starts the info selection at 1.
        ListManager.selectItem(infoKey, 1);
    }

    // opens the page picked in the info list
    private static void handleSelection() {
        int choice;
        // Choices 0 and 6 to 10 open a page under selectedIndex 2; 1 and 2 hand off to the honor
        // screen.
        if ((choice = ListManager.getSelected("info")) == 0) {
            selectedIndex = 2;
            dialogType = 1;
            RankView.open();
        } else if (choice == 1) {
            // Returns early, so choice 1 leaves the repaint flag unchanged.
            GameStateMachine.setState(66);
            Honor.setTab(0);
            Honor.open(0);
            return;
        } else if (choice == 2) {
            GameStateMachine.setState(66);
            Honor.open(1);
            Honor.setTab(0);
        } else if (choice == 6) {
            selectedIndex = 2;
            dialogType = 0;
            initItemList(1);
        } else if (choice == 7) {
            selectedIndex = 2;
            dialogType = 0;
            initItemList(2);
        } else if (choice == 8) {
            selectedIndex = 2;
            dialogType = 2;
            sceneSubstate = 2;
            ShopView.open();
        } else if (choice == 9) {
            selectedIndex = 2;
            dialogType = 4;
            SceneController.open(0, 0);
        } else {
            // Choices 3 to 5 and any value above 10 return with no state change.
            if (choice != 10) return;
            selectedIndex = 2;
            dialogType = 6;
            needsRefresh = false;
            ViewState.offsetX = 100;
            ViewState.offsetY = 100;
            int unusedCount = 0;
            int ownedCount = 0;
            int idCount = Cities.ids().length;
            // First pass only counts owned cities, so cityEntries can be sized exactly before the
            // second pass.
            for (int index = 0; index < idCount; index++) {
                long id;
                if (Cities.isOwned(id = Cities.keys()[index])) ownedCount++;
            }
            if (ownedCount == 0) {
                // no city owned: show the help text instead of the list
                sceneSubstate = 7;
                // With no owned city, the help text is laid out in a scroll area between the title
                // image and the confirm button at the bottom right.
                ImageCache.removeEntry(citySayKey);
                int btnSize = 40 + 2 * margin;
                int frameH = TipPanel.getFrameHeight(8);
                int listY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0);
                int listH = TipPanel.panelY + TipPanel.panelHeight - 2 - frameH - 20 - listY;
                confirmButton = new int[]{TipPanel.panelX + TipPanel.panelWidth - btnSize - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - frameH, btnSize, frameH};
                confirmChoice = 0;
                short[] bounds = {(short) (TipPanel.panelX + 5), (short) (listY + 5), (short) (ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX), (short) listH};
                ImageCache.addEntry(citySayKey, bounds);
                int titleW = TipPanel.measureText(cityTitle, ThreadUtil.getScreenWidth() - 10);
                // Content height is the title's measured text height at nearly the full screen
                // width, which tells the scroll area how far it can scroll.
                ImageCache.setSize(citySayKey, bounds[2], titleW);
            } else {
                // Second pass stores the id at the same index as each owned key, so it relies on
                // ids() and keys() being in the same order.
                cityEntries = new long[ownedCount];
                int k = 0;
                for (int i = 0; i < idCount; i++) {
                    long id;
                    if (Cities.isOwned(id = Cities.keys()[i])) {
                        cityEntries[k] = Cities.ids()[i];
                        k++;
                    }
                }
                // Starts the city page at its first page before initLayout3 lays it out.
                sceneSubstate = 6;
                pageIndex = 0;
                initLayout3();
            }
        }
        // Forces render to repaint the gradient for the newly chosen page.
        GameScreen.skipFrame = true;
    }

}
