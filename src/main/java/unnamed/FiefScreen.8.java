package unnamed;

public final class FiefScreen {
    public static int state;
    private static int lineHeight = UiDraw.getFontHeight();
    /**
     * Scales a 5-pixel margin from a 240-pixel reference width, e.g. 5 at width 240 and 10 at
     * width 480. It reads screenWidth during class initialization, so that field must already hold
     * its final value when this class is first touched.
     */
    private static int padX = 5 * FiefScreen.screenWidth / 240;
    static int panelWidth = 0;
    static int headerHeight = 0;
    static int listHeight = 0;
    private static int buttonHeight = TipPanel.getFrameHeight(8);
    /**
     * Both button widths include padX on each side, so they grow with the screen width through
     * padX. At width 240 buttonWidth is 50 and buttonWidth2 is 70.
     */
    private static int buttonWidth = 40 + 2 * padX;
    private static int buttonWidth2 = 60 + 2 * padX;
    /**
     * -1 marks that no player or general has been chosen yet. The value is sent unchanged as the
     * id in recruit and dismiss packets.
     */
    static long playerId = -1;
    static int cityId;
    private static long lastTick;
    private static boolean dirty;

    /**
     * Each row pairs two image ids. The pairs are used together and must keep their order.
     */
    private static short[][] buttonPairs = {
        {2253, 2245},{2254, 2246},{2255, 2247},{2256, 2248},{2258, 2250},{2259, 2251},{2257, 2249}
    };

    static short[] panelRect;
    static short[] bufferB;
    static short[] panelBounds;
    static int pageIndex;
    static final int titleHeight = GameScreen2.getTileY(1876, 0);
    static int selectedIndex2 = 0;
    static int scrollOffset;
    /**
     * The steps are not evenly spaced, since 7 is skipped. Any code that indexes this table must
     * stay within its 7 entries.
     */
    static short[] levelSteps = {1, 2, 3, 4, 5, 6, 8};
    private static byte detailReady;
    private static byte flagG;
    private static int audioPosA;
    private static int audioPosB;
    private static byte actionMode;
    private static int audioLength;
    private static boolean audioEnabled;
    private static int audioIndex;
    private static byte cursorIndex;
    private static int lastSoundId = -1;
    private static short[] returnRect;
    private static short[] recruitRect;
    private static short[] dismissRect;

    /**
     * Returns -1 while no menu item has been activated, 0 for return or a failed check, 1 for
     * recruit, 2 for hurried recruit and 3 for dismiss. The caller maps these codes to the dialog
     * modes 0, 2 and 1.
     */
    private static int pollRecruitChoice() {
        int scrollResult;
        // Focus moves to the menu (detailReady = 1) once the scroll view reports 2, or once the
        // scroll offset at index 3 reaches the limit at index 7 while the text still has focus.
        // Clearing the keys stops the same press from also acting on the menu in this frame.
        if ((scrollResult = ImageCache.handleDrag("soldierdetail1", detailReady == 0 ? 3 : 2)) == 2 || (ImageCache.getEntry("soldierdetail1")[3] >= ImageCache.getEntry("soldierdetail1")[7] && detailReady == 0)) {
            detailReady = 1;
            WindowRegistry.clearInput();
        }
        // Pressing key 1 on the first menu item hands focus back to the scrolling text. This only
        // happens while the menu holds focus.
        if (MenuManager.getSelected("kingIntro") == 0) {
            if (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) {
                if (detailReady == 1) {
                    detailReady = 0;
                    WindowRegistry.clearInput();
                }
            }
        }
        // These two keys jump straight to the first and last menu item and also move focus to the
        // menu.
        if (WindowRegistry.isKeyPressed(131072)) {
            detailReady = 1;
            TipPanel.markActionTime();
            MenuManager.setSelected("kingIntro", 0);
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(262144)) {
            detailReady = 1;
            TipPanel.markActionTime();
            MenuManager.setSelected("kingIntro", MenuManager.countItems("kingIntro") - 1);
            WindowRegistry.clearInput();
        }
        String selection;
        // The menu signals an activated item by adding the suffix "2" to its key. The suffix is
        // removed before the key is compared.
        if ((selection = MenuManager.pollSelection("kingIntro", detailReady == 1 ? 3 : 2)).endsWith("2")) {
            String key = selection.substring(0, selection.length() - 1);
            MenuManager.removeMenu("kingIntro", true);
            if (key.equals("kingIntro_recruit")) {
                // Recruiting needs the barracks level required by this soldier type, and at least
                // one unit allowed by maxCount. Hurried recruiting runs the same checks but reads
                // maxCount with argument 0, not 1.
                if (DataTable.requiredBarracksLevel(flagG) > GameStateLoader.buildingLevel(cityId, selectedIndex2)) {
                    TipPanel.showSureDialog(LocaleStrings.localize(768, "di_\u63d0\u793a\u5175\u8425\u7b49\u7ea7", null));
                    return 0;
                }
                if (DataTable.calcCount(flagG, 0) > 0) return 1;
                TipPanel.showSureDialog(LocaleStrings.localize(769, "di_\u63d0\u793a\u4eba\u8d44\u4e0d\u8db3", null));
                return 0;
            }
            if (key.equals("kingIntro_hurry")) {
                if (DataTable.requiredBarracksLevel(flagG) > GameStateLoader.buildingLevel(cityId, selectedIndex2)) {
                    TipPanel.showSureDialog(LocaleStrings.localize(768, "di_\u63d0\u793a\u5175\u8425\u7b49\u7ea7", null));
                    return 0;
                }
                if (DataTable.calcCount(flagG, 0) > 0) return 2;
                TipPanel.showSureDialog(LocaleStrings.localize(769, "di_\u63d0\u793a\u4eba\u8d44\u4e0d\u8db3", null));
                return 0;
            }
            if (key.equals("kingIntro_return")) {
                return 0;
            }
            if (key.equals("kingIntro_dismiss")) {
                return 3;
            }
        }
        return -1;
    }

    /**
     * Draws the detail page for soldier type flagG: the header, the scrolling stats, the
     * description and the costs, then the action menu. Everything between the two setClip calls is
     * clipped to the list area.
     */
    private static void drawSoldierDetail() {
        GameScreen.showMessageId((short) 2770);
        int x = TipPanel.panelX + 10;
        int y = TipPanel.contentY + 10;
        short icon;
        int iconHeight = GameScreen2.getTileY(icon = TipPanel.pickFrame(DataTable.iconId(flagG), 0), 0);
        int iconWidth = GameScreen2.getTileX(icon, 0);
        int idleCount = GameStateLoader.idleSoldiers(cityId, flagG);
        String soldierName = DataTable.getName(flagG);
        short[] statIcons = {2009, 2016, 2007, 2011, 2015, 2008};
        TipPanel.drawWindow(5, x - 5, y - 5, panelWidth, headerHeight);
        GameScreen2.drawImage(icon, x, y, 0);
        UiDraw.drawText(soldierName, x + iconWidth + 5, y, 0, 16383799);
        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(349, "di_\u6570\u91cf", null)).append(idleCount).toString(), x + iconWidth + 5, y + iconHeight - lineHeight, 0, 16383799);
        y += iconHeight + 5;
        TipPanel.drawTextPanel(x, y - 3, 10, panelWidth - 10, "", false);
        ImageCache.drawEntry("soldierdetail1", x + panelWidth - 15, y + 2, listHeight - 4);
        int[] savedClip = UiDraw.getClip();
        UiDraw.setClip(x, y, panelWidth, listHeight - 10);
        int[] clip = UiDraw.getClip();
        // Moves the content up by the scroll offset stored at index 5, so the rows scroll under
        // the fixed clip.
        y -= ImageCache.getEntry("soldierdetail1")[5];
        GameScreen2.drawImage(2495, x, y, 0);
        y += GameScreen2.getTileY(2495, 0);
        String[] statNames = {
                LocaleStrings.localize(770, "di_\u653b\u51fb\u529b", null),
                LocaleStrings.localize(771, "di_\u9632\u5fa1\u529b", null),
                LocaleStrings.localize(772, "di_\u751f\u547d\u529b", null),
                LocaleStrings.localize(773, "di_\u653b\u51fb\u901f\u5ea6", null),
                LocaleStrings.localize(774, "di_\u79fb\u52a8\u901f\u5ea6", null),
                LocaleStrings.localize(775, "di_\u5360\u7528\u4eba\u53e3", null),
        };

        String[] statValues = {DataTable.attack(flagG) + "", DataTable.defense(flagG) + "", DataTable.health(flagG) + "", DataTable.attackSpeed(flagG) + "", DataTable.moveSpeed(flagG) + "", DataTable.getLimit(flagG) + ""};
        for (int row = 0; row < statValues.length; row++) {
            int statIconWidth = GameScreen2.getTileX(statIcons[row], 0);
            int statIconHeight = GameScreen2.getTileY(statIcons[row], 0);
            // Centers each stat icon vertically within a line. For example, a 16-pixel icon on a
            // 20-pixel line is offset by 2.
            GameScreen2.drawImage(statIcons[row], x, y + row * lineHeight + (lineHeight - statIconHeight) / 2, 0);
            UiDraw.drawText(statNames[row], x + statIconWidth, y + row * lineHeight, 0, 6280918);
            UiDraw.drawText(statValues[row], x + statIconWidth + UiDraw.stringWidth(statNames[row]), y + row * lineHeight, 0, 8321219);
        }
        y += statValues.length * lineHeight;
        UiDraw.drawText(LocaleStrings.localize(776, "di_\u5175\u79cd\u8bf4\u660e", null), x, y, 0, 3328089);
        y += lineHeight;
        UiDraw.setColor(13421772);
        // drawWrappedText returns the y value below the last wrapped line. The cost block starts
        // there, so it follows the description however many lines it takes.
        int costY = UiDraw.getWrappedTextBottom(DataTable.getDescription(flagG), x, y, clip[0], clip[1], clip[2] - 20, clip[3]);
        UiDraw.drawText(LocaleStrings.localize(777, "di_\u5175\u79cd\u6210\u672c", null), x, costY, 0, 3328089);
        costY += lineHeight;
        String[] costNames = {
                LocaleStrings.localize(739, "di_\u9700\u8981\u7cae\u98df", null) + ":",
                LocaleStrings.localize(740, "di_\u9700\u8981\u94dc\u94b1", null) + ":",
                LocaleStrings.localize(778, "di_\u9700\u8981\u65f6\u95f4", null) + ":",
        };
        String[] costValues = {DataTable.getLevel(flagG) + "", DataTable.getPriceTier(flagG) + "", TipPanel.formatTime((long) DataTable.trainTime(flagG))};
        for (int row = 0; row < costValues.length; row++) {
            UiDraw.drawText(costNames[row], x, costY + row * lineHeight, 0, 6280918);
            UiDraw.drawText(costValues[row], x + UiDraw.stringWidth(costNames[row]), costY + row * lineHeight, 0, 8321219);
        }
        // Restores the caller's clip before the menu is drawn, so the menu is not cut off by the
        // list area.
        UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        MenuManager.renderMenu("kingIntro", detailReady == 1, false);
    }

    // mode: 0 recruit, 1 dismiss, 2 hurried recruit, 3 heal
    private static void showRecruitDialog(int mode, int soldierType) {
        audioLength = soldierType;
        audioEnabled = false;
        if (mode == 0) {
            audioPosA = DataTable.calcCount(audioLength, 0);
            String soldierName = DataTable.getName(soldierType);
            int idleCount = GameStateLoader.idleSoldiers(cityId, soldierType);
            // Integer division truncates, so these are whole-unit counts. For example, 1000 copper
            // at a cost of 30 allows 33. A zero copper, food or population cost in the table would
            // throw ArithmeticException.
            int byCopper = (int) (PlayerInfo.getGold() / DataTable.getPriceTier(soldierType));
            int byFood = (int) (PlayerInfo.getBonusPoints() / DataTable.getLevel(soldierType));
            int affordable = byCopper < byFood ? byCopper : byFood;
            int byPopulation = (int) ((PlayerInfo.getTickC() - PlayerInfo.getTickB()) / DataTable.getLimit(soldierType));
            CountryScreen.openAdjust(1, audioPosA, new StringBuffer().append(LocaleStrings.localize(779, "di_\u62db\u52df\u6570\u91cf", null))
                .append(LocaleStrings.localize(780, "di_\u5f53\u524d\u7a7a\u95f2", null)).append(soldierName).append(" ").append(idleCount).append("\n")
                .append(LocaleStrings.localize(781, "di_\u8d44\u6e90\u53ef\u62db", null)).append(" ").append(affordable).append("\n")
                .append(LocaleStrings.localize(782, "di_\u4eba\u53e3\u53ef\u62db", null)).append(" ").append(byPopulation).toString(), LocaleStrings.localize(783, "di_\u62db\u52df\u6570", null));
        } else if (mode == 2) {
            audioPosA = DataTable.calcCount(audioLength, 1);
            String soldierName = DataTable.getName(soldierType);
            int idleCount = GameStateLoader.idleSoldiers(cityId, soldierType);
            // A hurried recruit costs twice as much, so the divisor is doubled with << 1. At a
            // cost of 30, 1000 copper allows 16.
            int byCopper = (int) (PlayerInfo.getGold() / (DataTable.getPriceTier(soldierType) << 1));
            int byFood = (int) (PlayerInfo.getBonusPoints() / (DataTable.getLevel(soldierType) << 1));
            int affordable = byCopper < byFood ? byCopper : byFood;
            int byPopulation = (int) ((PlayerInfo.getTickC() - PlayerInfo.getTickB()) / DataTable.getLimit(soldierType));
            CountryScreen.openAdjust(1, audioPosA, new StringBuffer().append(LocaleStrings.localize(784, "di_\u89e3\u6563\u6570\u91cf", null))
                .append("\n").append(LocaleStrings.localize(780, "di_\u5f53\u524d\u7a7a\u95f2", null)).append(soldierName).append(" ").append(idleCount).append("\n")
                .append(LocaleStrings.localize(781, "di_\u8d44\u6e90\u53ef\u62db", null)).append(" ").append(affordable).append("\n")
                .append(LocaleStrings.localize(782, "di_\u4eba\u53e3\u53ef\u62db", null)).append(" ").append(byPopulation).toString(), LocaleStrings.localize(783, "di_\u62db\u52df\u6570", null));
        } else if (mode == 1) {
            audioPosA = GameStateLoader.idleSoldiers(cityId, audioLength);
            int idleCount = GameStateLoader.idleSoldiers(cityId, soldierType);
            String soldierName = DataTable.getName(soldierType);
            CountryScreen.openAdjust(1, audioPosA, new StringBuffer().append(LocaleStrings.localize(784, "di_\u89e3\u6563\u6570\u91cf", null))
                .append("\n").append(LocaleStrings.localize(785, "di_\u7a7a\u95f2\u6570", null)).append(soldierName).append(" ").append(idleCount).toString(), LocaleStrings.localize(786, "di_\u89e3\u6563\u6570", null));
        } else if (mode == 3) {
            // Heal mode reads wounded soldiers through indexA, not through soldierType, so indexA
            // must be set before this mode is opened.
            audioPosA = GameStateLoader.woundedSoldiers(cityId, indexA);
            String soldierName = DataTable.getName(soldierType);
            CountryScreen.openAdjust(1, audioPosA, new StringBuffer().append(LocaleStrings.localize(787, "di_\u6cbb\u6108\u6570\u91cf", null))
                .append("\n").append(LocaleStrings.localize(788, "di_\u5f53\u524d\u4f24\u5175", null)).append(":").append(soldierName).append(" ").append(audioPosA)
                .toString(), LocaleStrings.localize(789, "di_\u6cbb\u7597\u6570", null));
        }
        // The mode is saved last, and pollRecruitResponse branches on it.
        actionMode = (byte) mode;
    }

    /**
     * This runs in two phases. While audioEnabled is false it polls the amount picker, and while
     * it is true it polls the confirm dialog. It returns 0 when the picker is cancelled, 1 when a
     * request has been sent or heal is done, and -1 while it is still waiting.
     */
    private static int pollRecruitResponse() {
        if (audioEnabled) {
            int choice;
            String buttonKey;
            if ((buttonKey = TipPanel.getTipText(choice = TipPanel.checkTipResult())).equals(TipPanel.sureKey)) {
                if (actionMode == 0) {
                    sendSoldierRecruit(playerId, GameStateLoader.buildingId(cityId, selectedIndex2), audioLength, audioPosB, 0);
                    TipPanel.showInfoDialog(LocaleStrings.localize(757, "di_\u8054\u7f51\u6b63\u5728\u62db\u52df", null));
                    return 1;
                }
                if (actionMode == 1) {
                    // Dismissal is sent inline as packet 4651: the general id as a long, the type
                    // as a short and the count as an int. The server reads these fields in this
                    // order.
                    long generalId = playerId;
                    int soldierType = audioLength;
                    int count = audioPosB;
                    int type = soldierType;
                    long id = generalId;
                    Object ignored = null;
                    String stream = "generalWithSoldier";
                    DataReader.createOutput(stream);
                    DataReader.writeLong(stream, id);
                    DataReader.writeShort(stream, (short) type);
                    DataReader.writeInt(stream, count);
                    byte[] payload = DataReader.toByteArray(stream);
                    // Releases the named stream after toBytes so the name "generalWithSoldier" can
                    // be reused by the next call to begin.
                    DataReader.closeOutput(stream);
                    PacketBatch.addPayload((short) 4651, payload);
                    TipPanel.showInfoDialog(LocaleStrings.localize(790, "di_\u8054\u7f51\u6b63\u5728\u89e3\u6563", null));
                    return 1;
                }
                if (actionMode == 2) {
                    sendSoldierRecruit(playerId, GameStateLoader.buildingId(cityId, selectedIndex2), audioLength, audioPosB, 1);
                    TipPanel.showInfoDialog(LocaleStrings.localize(757, "di_\u8054\u7f51\u6b63\u5728\u62db\u52df", null));
                    return 1;
                }
                if (actionMode == 3) return 1;
            } else if (buttonKey.equals(TipPanel.cancelKey)) {
                // Cancel goes back to the amount picker without closing this screen.
                audioEnabled = false;
            } else if (buttonKey.equals("allaverage")) {
                int averageMode = -1;
                audioIndex = -1;
                // The fourth argument picks the averaging scope: 0 for all and 1 for idle. The
                // last argument sends 0 for a normal recruit and 1 for any other mode.
                sendAverageRecruit(playerId, audioLength, audioPosB, 0, (byte) (actionMode == 0 ? 0 : 1));
                audioEnabled = false;
                TipPanel.showInfoDialog(LocaleStrings.localize(791, "di_\u8054\u7f51\u5e73\u5747\u62db\u52df", null));
            } else if (buttonKey.equals("idleaverge")) {
                int averageMode = -2;
                audioIndex = -2;
                sendAverageRecruit(playerId, audioLength, audioPosB, 1, (byte) (actionMode == 0 ? 0 : 1));
                audioEnabled = false;
                TipPanel.showInfoDialog(LocaleStrings.localize(791, "di_\u8054\u7f51\u5e73\u5747\u62db\u52df", null));
            }
        } else {
            long amount;
            // -100 from updateAdjust means the picker was cancelled. Other negative values mean it
            // is still open.
            if ((amount = CountryScreen.updateAdjust()) == -100) return 0;
            if (amount >= 0) {
                audioEnabled = true;
                audioPosB = (int) amount;
                Object ignored = null;
                if (actionMode == 0) {
                    TipPanel.openDialog(LocaleStrings.localize(792, "re_\u63d0\u793a\u62db\u52df\u5175\u79cd", new String[][]{{"\u6570\u91cf", audioPosB + ""}, {"\u5175\u79cd\u540d", DataTable.getName(audioLength)}}), new String[]{TipPanel.sureKey, "allaverage", "idleaverge", TipPanel.cancelKey}, new short[]{3265, 3270, 3263, TipPanel.returnFrame[0]}, new String[]{
                        LocaleStrings.localize(793, "di_\u63d0\u793a\u666e\u901a\u62db\u52df", null),
                        LocaleStrings.localize(794, "di_\u63d0\u793a\u5168\u90e8\u5e73\u5747", null),
                        LocaleStrings.localize(795, "di_\u63d0\u793a\u7a7a\u95f2\u5e73\u5747", null),
                        LocaleStrings.localize(167, "di_\u6309\u94ae\u8fd4\u56de", null)
                    }, 0);
                } else if (actionMode == 1) {
                    // The dismiss count is capped at the number of idle soldiers that was read
                    // when the picker opened.
                    if (audioPosB > audioPosA) audioPosB = audioPosA;
                    String message;
                    TipPanel.showDialog(message = LocaleStrings.localize(796, "re_\u63d0\u793a\u786e\u5b9a\u89e3\u6563", new String[][]{{"\u6570\u91cf", audioPosB + ""}, {"\u5175\u79cd\u540d", DataTable.getName(audioLength)}}), 0);
                    // Preselects button 1 in the dismiss confirm dialog, so the default choice is
                    // not the confirm.
                    MenuManager.setSelected(TipPanel.listId, 1);
                } else if (actionMode == 2) {
                    TipPanel.openDialog(LocaleStrings.localize(797, "re_\u63d0\u793a\u786e\u5b9a\u6025\u62db", new String[][]{{"\u6570\u91cf", audioPosB + ""}, {"\u5175\u79cd\u540d", DataTable.getName(audioLength) + ""}}), new String[]{TipPanel.sureKey, "allaverage", "idleaverge", TipPanel.cancelKey}, new short[]{3265, 3270, 3263, TipPanel.returnFrame[0]}, new String[]{
                        LocaleStrings.localize(798, "di_\u666e\u901a\u6025\u62db", null),
                        LocaleStrings.localize(794, "di_\u63d0\u793a\u5168\u90e8\u5e73\u5747", null),
                        LocaleStrings.localize(795, "di_\u63d0\u793a\u7a7a\u95f2\u5e73\u5747", null),
                        LocaleStrings.localize(167, "di_\u6309\u94ae\u8fd4\u56de", null)
                    }, 0);
                } else if (actionMode == 3) {
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * Draws whichever phase pollRecruitResponse is in, using the same audioEnabled flag.
     */
    private static void updateWaitDialog() {
        if (audioEnabled) TipPanel.drawTipOverlay();
        else CountryScreen.drawAdjust();
    }

    private static byte[] buildingLevels;
    private static byte buttonFocus;
    private static int selectedIndex;
    private static int listRowHeight;
    static short defaultSlot;
    private static int indexA;
    static int cityY;
    static long[] itemValues;
    static long[] fiefIds;
    static int cursorState = 0;
    static int itemRowHeight;
    static int colIndex;
    static int frameCount;
    public static long cachedFief;
    public static long totalCopper;
    public static int buildMode;
    public static int countF;
    public static int anchorX;
    public static long[] cityIds;

    /**
     * Reloads the tech list and layout, and puts the cursor back on the first entry.
     */
    public static void reset() {
        loadSoldierData();
        cursorIndex = 0;
    }

    /**
     * lastSoundId is set back to -1, which hides the in-progress research block in
     * drawBuildingPanel.
     */
    private static void loadSoldierData() {
        buildingLevels = GameStateLoader.techIds();
        lastSoundId = -1;
        layoutSoldierList();
    }

    /**
     * Derives the panel geometry from the content area. It must run again whenever the content
     * area or the building icon changes.
     */
    private static void layoutSoldierList() {
        byte type = GameStateLoader.buildingType(cityId, selectedIndex2);
        short icon;
        int iconHeight = GameScreen2.getTileY(icon = TipPanel.pickFrame(GameStateLoader.buildingIcon(type, 1), 0), 0);
        int tabHeight = TipPanel.getFrameHeight(12);
        panelWidth = TipPanel.panelWidth - 10;
        headerHeight = 6 + iconHeight;
        // The list gets the content height left after the header, the margins, the tab strip and
        // one button row.
        listHeight = TipPanel.footerY - headerHeight - 20 - tabHeight - buttonHeight;
        int buttonX = TipPanel.panelX + panelWidth - buttonWidth;
        int top = TipPanel.contentY;
        int bottomY = TipPanel.contentY + TipPanel.footerY - 5 - buttonHeight;
        // A row is two text lines tall, but at least 60 pixels. For example, a 14-pixel font gives
        // 28, which is raised to 60.
        if ((listRowHeight = 2 * UiDraw.getFontHeight()) < 60) listRowHeight = 60;
        // Spaces the two buttons evenly inside the first row. With a row of 60 and a button height
        // of 12, the gap is 12, so they sit at top+12 and top+36.
        recruitRect = new short[]{(short) buttonX, (short) (top + (listRowHeight - 2 * buttonHeight) / 3), (short) buttonWidth, (short) buttonHeight};
        dismissRect = new short[]{(short) buttonX, (short) (top + 2 * (listRowHeight - 2 * buttonHeight) / 3 + buttonHeight), (short) buttonWidth, (short) buttonHeight};
        returnRect = new short[]{(short) buttonX, (short) bottomY, (short) buttonWidth, (short) buttonHeight};
        // Removes the old list before creating it again. Rows are only added when create returns
        // 0, which avoids adding duplicate rows.
        ListManager.removeList("itemlist_study");
        if (ListManager.addList("itemlist_study", new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10 + tabHeight + headerHeight), (short) (TipPanel.panelWidth - 10), (short) listHeight}) == 0) {
            for (int index = 0; index < buildingLevels.length; index++) {
                ListManager.setItemSize("itemlist_study", listRowHeight);
            }
        }
        buttonFocus = 0;
    }

    private static void drawBuildingPanel() {
        GameScreen.showMessageId((short) 2773);
        int x = TipPanel.panelX + 5;
        int y = TipPanel.contentY + 5;
        TipPanel.drawWindow(5, x, y, panelWidth, headerHeight);
        byte type = GameStateLoader.buildingType(cityId, selectedIndex2);
        byte level = GameStateLoader.buildingLevel(cityId, selectedIndex2);
        short icon;
        GameScreen2.getTileY(icon = TipPanel.pickFrame(GameStateLoader.buildingIcon(type, level), 0), 0);
        int iconWidth = GameScreen2.getTileX(icon, 0);
        GameScreen2.drawImage(icon, x + 5, y + 3, 0);
        TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(804, "di_\u4e66\u9662", null)).append("(")
            .append(LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", level + ""}})).append(")").toString(), x + iconWidth + 10, y, 16383799, 0, 0);
        UiDraw.drawText(LocaleStrings.localize(805, "di_\u7814\u7a76\u79d1\u6280", null), x + iconWidth + 10, y + lineHeight, 0, 13421772);
        y += headerHeight;
        if (lastSoundId >= 0) {
            GameScreen2.drawImage(2538, x, y + (lineHeight - 16) / 2, 0);
            y += lineHeight;
            short techIcon;
            GameScreen2.getTileY(techIcon = TipPanel.pickFrame(GameStateLoader.techIcon(lastSoundId), 0), 0);
            int techIconWidth = GameScreen2.getTileX(techIcon, 0);
            int techLevel = GameStateLoader.techLevel(lastSoundId);
            // The progress uses the upgrade time for the next level. If that total is 0, the
            // division below throws ArithmeticException.
            int totalTime = GameStateLoader.techUpgradeTime(lastSoundId, techLevel + 1);
            int remainingTime = GameStateLoader.techRemainingTime(lastSoundId);
            TipPanel.drawWindow(5, x, y, panelWidth, headerHeight);
            GameScreen2.drawImage(techIcon, x + 5, y + 3, 0);
            UiDraw.drawText(GameStateLoader.techName(lastSoundId), x + 5 + 5 + techIconWidth, y + 3, 0, 16383799);
            UiDraw.drawText("(" + techLevel + ">" + (techLevel + 1) + ")", x + 5 + 5 + techIconWidth + UiDraw.stringWidth(GameStateLoader.techName(lastSoundId)), y + 3, 0, GameScreen.palette[2]);
            UiDraw.drawText(TipPanel.formatTime((long) remainingTime), x + (2 * padX) + techIconWidth, y + UiDraw.getFontHeight(), 0, GameScreen.palette[2]);
            // Progress is given as a whole percentage. For example, a total of 600 with 150
            // remaining gives 75.
            TipPanel.drawProgressBar(x + 10 + techIconWidth, y + 2 * UiDraw.getFontHeight() + 3, panelWidth - techIconWidth - 20 - buttonWidth, (totalTime - remainingTime) * 100 / totalTime, 1);
            y += headerHeight;
            GameScreen2.drawImage(2534, x, y + (lineHeight - 16) / 2, 0);
            y += lineHeight;
            // The button images depend on whether research is running. Focus values 0, 1 and 3 are
            // the buttons, and 2 is the list.
            TipPanel.drawIconPanel(recruitRect[0], recruitRect[1], 8, recruitRect[2], 2585, buttonFocus == 0);
            TipPanel.drawIconPanel(dismissRect[0], dismissRect[1], 8, dismissRect[2], 2569, buttonFocus == 1);
            TipPanel.drawIconPanel(returnRect[0], returnRect[1], 8, returnRect[2], 2547, buttonFocus == 3);
        } else {
            GameScreen2.drawImage(2534, x, y + (lineHeight - 16) / 2, 0);
            y += lineHeight;
            TipPanel.drawIconPanel(recruitRect[0], recruitRect[1], 8, recruitRect[2], 2573, buttonFocus == 0);
            TipPanel.drawIconPanel(dismissRect[0], dismissRect[1], 8, dismissRect[2], 2552, buttonFocus == 1);
            TipPanel.drawIconPanel(returnRect[0], returnRect[1], 8, returnRect[2], 2547, buttonFocus == 3);
        }
        ListManager.drawList("itemlist_study", x + panelWidth - 5, y, listHeight);
        int[] savedClip = UiDraw.getClip();
        UiDraw.setClip(x, y - 3, panelWidth, listHeight);
        short scrollTop = ListManager.getList("itemlist_study")[4];
        y -= scrollTop;
        for (int row = 0; row < buildingLevels.length; row++) {
            int rowOffset;
            // Skips rows that lie wholly below or above the visible window, so only rows in view
            // are drawn.
            if ((rowOffset = ListManager.getItemOffset("itemlist_study", row)) - scrollTop >= listHeight) continue;
            if (rowOffset - scrollTop + listRowHeight <= 0) continue;
            TipPanel.drawWindow(5, x, y + rowOffset, panelWidth - 10, listRowHeight);
            boolean selected = (row == selectedIndex && buttonFocus == 2);
            if (selected) {
                TipPanel.drawWindow(3, x - 2, y + rowOffset - 3, panelWidth - 6, listRowHeight + 6);
            }
            short rowIcon;
            int rowIconHeight = GameScreen2.getTileY(rowIcon = TipPanel.pickFrame(GameStateLoader.techIcon(buildingLevels[row]), 0), 0);
            GameScreen2.drawImage(rowIcon, x + padX, y + (listRowHeight - rowIconHeight) / 2 + rowOffset, 0);
            UiDraw.drawText(GameStateLoader.techName(buildingLevels[row]), x + padX * 2 + rowIconHeight, y + rowOffset, 0, selected ? 3381657 : GameScreen.palette[2]);
            int techLevel = GameStateLoader.techLevel(buildingLevels[row]);
            // An upgrade state of 0 shows which fief is upgrading the tech, in place of its level.
            if (GameStateLoader.techUpgradeState(buildingLevels[row]) == 0) {
                int fiefIndex = GameStateLoader.fiefIndex(GameStateLoader.techUpgradeFief(buildingLevels[row]));
                String fiefName = GameStateLoader.fiefName(fiefIndex);
                UiDraw.drawText(LocaleStrings.localize(806, "re_\u5728\u5c01\u5347\u7ea7", new String[][]{{"\u5c01\u5730\u540d", fiefName}}), x + padX * 2 + rowIconHeight + UiDraw.stringWidth(GameStateLoader.techName(buildingLevels[row])), y + rowOffset, 0, selected ? 16383799 : GameScreen.palette[2]);
            } else {
                UiDraw.drawText("(" + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", techLevel + ""}}) + ")", x + padX * 2 + rowIconHeight + UiDraw.stringWidth(GameStateLoader.techName(buildingLevels[row])), y + rowOffset, 0, selected ? 16383799 : GameScreen.palette[2]);
            }
            int effectType = GameStateLoader.techEffectType(buildingLevels[row]);
            // A maxed tech shows its current effect. Any other tech shows the effect at the next
            // level.
            boolean maxed = techLevel >= GameStateLoader.techMaxLevel(buildingLevels[row]);
            String effect = GameStateLoader.effectText(effectType, GameStateLoader.techEffectValue(buildingLevels[row], maxed ? techLevel : techLevel + 1));
            int maxChars = panelWidth / 3 * UiDraw.stringWidth("是");
            // The effect text is cut to maxChars characters and "..." is added, so the line fits
            // the row.
            if (maxChars < effect.length()) effect = effect.substring(0, maxChars) + "...";
            TipPanel.drawClippedText(maxed ? LocaleStrings.localize(802, "di_\u63d0\u793a\u5df2\u6ee1\u7ea7", null) + ":" + effect : LocaleStrings.localize(807, "di_\u5347\u7ea7", null) + ":" + effect, x + padX * 2 + rowIconHeight, y + listRowHeight / 2 + rowOffset, panelWidth - rowIconHeight - padX * 3, selected ? 8321219 : GameScreen.palette[2]);
        }
        // Restores the clip that was saved before the list was drawn.
        UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }
}
