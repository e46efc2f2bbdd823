/*
 * Gates entry into a scene on its resource ids being present. start saves the GameStateMachine
 * state, switches it to 58 and loads the scene's id list. With nothing missing it goes straight to
 * enterScene; otherwise a menu (state 1) lets the user start or toggle per-scene downloads.
 * resumeDownloads advances active scenes and marks finished ones 3, which update notices to
 * rebuild the menu. update and draw branch on state: 1 menu, 2 load progress, 3 shortage dialog, 4
 * switching into the scene. An id becomes -1 once its layer has been seen, and progress is judged
 * only by that mark.
 */
package unnamed;

/**
 * Checks the resources of a scene, offers to download missing ones and enters the scene.
 */
public final class ResourceLoader {

    /**
     * Read once when the class initialises; the panel position below is derived from these and is
     * never recomputed.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();

    // loading state
    private static int state;
    // target scene (0=封地, 1=战斗, 2=city map)
    private static int sceneId;
    // state to restore
    private static int savedState;

    // 面板尺寸
    private static int panelWidth = 0xEB;  // 235
    private static int panelHeight = 0x96;  // 150
    /**
     * Centres the panel: on a 240 by 320 screen, panelX is (240-235)/2 = 2 and panelY is
     * (320-150)/2 = 85.
     */
    private static int panelX = (screenWidth - panelWidth) / 2;
    private static int panelY = (screenHeight - panelHeight) / 2;

    /**
     * Height kept at the panel bottom for the button row; it shrinks the inner window and shifts
     * the buttons.
     */
    private static int buttonGap = TipPanel.getFrameHeight(8);

    // background redraw flag
    private static boolean needsRedraw;

    /**
     * Scene ids in sceneStates 1 or 2, in the same order as the per-scene items of the dlConfirm
     * menu, so a selected item index maps straight to its scene.
     */
    private static byte[] pendingIndices;

    /**
     * -1 means no id was set with setPendingId; entering scene 0 then picks one, and afterwards
     * this is set back to -1.
     */
    private static long pendingId = -1L;

    /**
     * Set by setBattle and passed to BattleController.startBattle when scene 1 is entered.
     */
    private static long battleSeed;
    private static int battleLevel;

    /**
     * One slot per scene, created by showConfirm: 0 untouched, 1 advanced by resumeDownloads, 2
     * skipped by it, 3 all resources present.
     */
    private static byte[] sceneStates;

    private static String backImagePath = "loading1/back";
    private static String progressImagePath = "loading1/progress";
    private static String dataPath = "loading2/data";
    private static String scenePath = "loading2/scene";
    private static String loginPath = "loading2/login";
    private static String dianPath = "loading2/dian";
    private static String numPath = "loading2/num";

    private static int timeoutMs = 10000;

    private static String[] loadNames = new String[10];
    private static boolean[] loadFlags = new boolean[10];

    /**
     * Rows for scenes 0 and 1 only, filled by loadResources; an id becomes -1 once that resource
     * is known to be present.
     */
    private static short[][] resourceIds;

    /**
     * Begin loading the given scene, asking to download missing resources first.
     */
    public static void start(int i) {
        // The saved state lets enterScene(0) restore it when there is nothing to download.
        savedState = GameStateMachine.getState();
        GameStateMachine.setState(58);

        sceneId = i;
        // loadResources returns true while any id is unmarked; the menu then offers the download,
        // and otherwise the scene is entered at once.
        if (loadResources(sceneId)) {
            state = 1;
            // Makes the next drawProgress paint its full-screen backdrop once.
            needsRedraw = true;
            showConfirm(sceneId);
        } else {
            enterScene(0);
        }
        TipPanel.setTipPending(true);
    }

    public static int update() {
        if (state == 1) {
            // While GameScreen2.isEnabled() is true, the shortage dialog replaces the menu.
            if (!GameScreen2.isEnabled()) {
                // a finished download rebuilds the menu instead of handling input
                boolean refreshed = false;
                // A scene that resumeDownloads marked 3 causes a rebuild, which drops it from
                // pendingIndices; input is not polled on that frame.
                for (int i = 0; i < pendingIndices.length; i++) {
                    if (sceneStates[pendingIndices[i]] == 3) {
                        showConfirm(sceneId);
                        refreshed = true;
                        break;
                    }
                }
                if (!refreshed) {
                    // Only a poll result ending in "2" is acted on; any other returns early and
                    // leaves input uncleared.
                    String sel = MenuManager.pollSelection("dlConfirm", 3);
                    if (!sel.endsWith("2")) {
                        return 0;
                    }
                    if (sel.indexOf("dlReturn") >= 0) {
                        GameStateMachine.goToDefaultState();
                    } else if (sel.indexOf("dlSure") >= 0) {
                        sceneStates[sceneId] = 1;
                        showConfirm(sceneId);
                    } else {
                        // The index is valid only because showConfirm adds the per-scene items
                        // first, in pendingIndices order.
                        byte selIndex = MenuManager.getSelected("dlConfirm");
                        byte scene = pendingIndices[selIndex];
                        String itemName = new StringBuffer().append("dl").append(scene).append("_").toString();
                        // Toggles between 1 and 2 and sets the item's label and image ids to the
                        // pair showConfirm gives that state, so a later rebuild looks the same.
                        if (sceneStates[scene] == 1) {
                            sceneStates[scene] = 2;
                            CommandQueue.setLabel(itemName, "启动");
                            CommandQueue.setPosition(itemName, 3193, 3193);
                        } else {
                            sceneStates[scene] = 1;
                            CommandQueue.setLabel(itemName, "暂停");
                            CommandQueue.setPosition(itemName, 3196, 3196);
                        }
                    }
                }
                // Reached after a rebuild or a handled selection.
                WindowRegistry.clearInput();
            } else {
                showCacheShortage();
            }
        } else if (state == 2) {
            // draw calls countLoaded too, and each call disposes and marks any newly found layers
            // in order.
            int loaded = countLoaded();
            TipPanel.setTipMessage(
                LocaleStrings.localize(1944, "re_提示资源加载进度",
                    new String[][]{
                        {"场景名", sceneId == 0 ? "封地" : "战斗"},
                        {"进度", new StringBuffer().append(loaded).append("/").append(resourceIds[sceneId].length).toString()}
                    })
            );
            if (GameScreen2.isEnabled()) {
                showCacheShortage();
            } else if (allLoaded()) {
                enterScene(1);
            } else {
                int result = TipPanel.checkTipResult();
                // A result of 0 abandons loading: layers and tip are cleared, and the previous
                // state is forced to 6 unless it is already 6 or 13.
                if (result == 0) {
                    GameScreen2.clearLayers();
                    TipPanel.setTipVisible(false);
                    int prevState = GameStateMachine.getPrevState();
                    if (prevState != 6 && prevState != 13) {
                        GameStateMachine.setPrevState(6);
                    }
                    GameStateMachine.goToDefaultState();
                    WindowRegistry.clearInput();
                }
            }
        } else if (state == 3) {
            // Result 0 from the shortage dialog clears layers and leaves for the default state.
            int result = TipPanel.checkTipResult();
            if (result == 0) {
                GameScreen2.clearLayers();
                GameStateMachine.goToDefaultState();
            }
        } else if (state == 4) {
            // State 4 does the switch; layers are also reset unless AppConfig.getOs() returns
            // "j2me".
            if (sceneId == 0) {
                GameScreen2.flushLayers();
                GameScreen2.clearAllText(true);
                if (!AppConfig.getOs().equals("j2me")) {
                    GameScreen2.resetLayers();
                }
                // The first active id is used, replaced by the one at FiefBuildMap's index when
                // that index lies within activeIds.
                if (pendingId < 0L) {
                    int mapIdx = FiefBuildMap.getFiefIndex();
                    pendingId = GameStateLoader.getIdAt(0);
                    if (mapIdx >= 0 && mapIdx < GameStateLoader.activeIds().length) {
                        pendingId = GameStateLoader.getIdAt(mapIdx);
                    }
                }
                // CopyerList mode 1 opens FiefMapScreen in state 9; any other mode opens the fief
                // build view in state 13.
                if (CopyerList.getMode() == 1) {
                    GameStateMachine.setState(9);
                    FiefMapScreen.enterMap(pendingId);
                } else {
                    FiefBuildMap.openFief(pendingId);
                    GameStateMachine.setState(13);
                }
                TipPanel.setTipVisible(false);
                // The next entry then picks again unless setPendingId is called first.
                pendingId = -1L;
            } else if (sceneId == 2) {
                GameScreen2.removeAnimation("newfiefmap", false);
                GameScreen2.removeAnimation(FiefBuildMap.mapKey, false);
                GameScreen2.removeAnimation("battleMap", false);
                GameScreen2.flushLayers();
                GameScreen2.clearAllText(true);
                if (!AppConfig.getOs().equals("j2me")) {
                    GameScreen2.resetLayers();
                }
                GameStateMachine.setState(6);
                CityMap.enterCityMap();
                WindowRegistry.clearInput();
            } else if (sceneId == 1) {
                GameScreen2.flushLayers();
                GameScreen2.clearAllText(true);
                if (!AppConfig.getOs().equals("j2me")) {
                    GameScreen2.resetLayers();
                }
            }
        }
        return 0;
    }

    public static void draw() {
        if (state == 2) {
            int lineH = UiDraw.getFontHeight();
            TipPanel.drawTip();
            int loaded = countLoaded();
            // The percent is truncated, and a nonzero count that truncates to 0 shows as 1%: 1 of
            // 150 gives 100/150 = 0, drawn as 1%.
            int pct = (loaded * 100) / resourceIds[sceneId].length;
            // The bar is inset 20 from the tip box sides and 40 from its bottom, with the text one
            // line above it.
            int barX = TipPanel.boxX + 20;
            int barY = TipPanel.boxY + TipPanel.boxHeight - 40;
            int barW = TipPanel.boxWidth - 40;
            TipPanel.drawProgressBar(barX, barY, barW, pct, 1);
            UiDraw.setColor(0x7EF8C3);
            String pctText = new StringBuffer().append(pct == 0 && loaded > 0 ? 1 : pct).append("%").toString();
            int textX = barX + (barW - UiDraw.stringWidth(pctText)) / 2;
            UiDraw.drawText(pctText, textX, barY - lineH - 2, 0);
        } else if (state == 1) {
            drawProgress();
        } else {
            TipPanel.drawTip();
        }
    }

    /**
     * Initialize scene states and build the confirm menu.
     */
    private static void showConfirm(int i) {
        int lineH = UiDraw.getFontHeight();
        // Created on the first call, with one slot for each of scenes 0 to 2.
        if (sceneStates == null) {
            sceneStates = new byte[3];
        }
        // The per-scene buttons are 0x32 (50) wide and sit 10 in from the panel's right edge.
        int btnX = panelX + panelWidth - 10 - 0x32;
        int btnY = panelY + 10;

        // Build the menu
        MenuManager.removeMenu("dlConfirm", true);
        MenuManager.addGroup("dlConfirm");
        int count = 0;
        for (int j = 0; j < sceneStates.length; j++) {
            String itemName = new StringBuffer().append("dl").append(j).append("_").toString();
            byte state = sceneStates[j];
            if (state == 1 || state == 2) {
                int img = state == 1 ? 3196 : 3193;
                String label = state == 1 ? "暂停" : "启动";
                CommandQueue.addPositionedCommand(itemName, 8, img, img, label, 0x32);
                // Rows step by twice (lineH + 1), start one step down and are raised by buttonGap:
                // with lineH 12 and gap 0, rows sit at btnY + 26 and btnY + 52.
                MenuManager.addItemAt("dlConfirm", itemName, btnX, btnY + (((lineH + 1) << 1)) * (count + 1) - buttonGap);
                count++;
            }
        }
        // A second pass with the same test keeps this order equal to the menu items.
        pendingIndices = new byte[count];
        int idx = 0;
        for (int j = 0; j < sceneStates.length; j++) {
            if (sceneStates[j] == 1 || sceneStates[j] == 2) {
                pendingIndices[idx++] = (byte) j;
            }
        }

        int bottomY = panelY + panelHeight - buttonGap - 5;
        CommandQueue.addPositionedCommand("dlReturn", 8, 2547, 2547, "返回", 0x32);
        // For a scene already requested only a centred return button is shown; otherwise confirm
        // sits left and return right, and return is selected.
        if (sceneStates[i] != 0) {
            MenuManager.addItemAt("dlConfirm", "dlReturn", (panelWidth - 0x32) / 2 + panelX, bottomY);
        } else {
            CommandQueue.addPositionedCommand("dlSure", 8, 0xa0a, 0xa0a, "确定", 0x32);
            MenuManager.addItemAt("dlConfirm", "dlSure", panelX + 5, bottomY);
            MenuManager.addItemAt("dlConfirm", "dlReturn", panelX + panelWidth - 5 - 0x32, bottomY);
        }
        MenuManager.setSelectedByName("dlConfirm", "dlReturn");
    }

    /**
     * Draw the progress overlay for downloading scenes.
     */
    private static void drawProgress() {
        int lineH = UiDraw.getFontHeight();
        // needsRedraw is set only by start, so the backdrop is painted on the first frame only;
        // later frames draw just the windows.
        if (needsRedraw) {
            needsRedraw = false;
            GameScreen.drawBox(1714690, 80, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        TipPanel.drawWindow(4, panelX, panelY, panelWidth, panelHeight);
        int innerX = panelX + 5;
        int innerY = panelY + 5;
        int innerW = panelWidth - 10;
        // The inner window leaves room for the button row.
        TipPanel.drawWindow(5, innerX, innerY, innerW, panelHeight - 10 - buttonGap);

        int y = innerY + 5;
        for (int j = 0; j < pendingIndices.length; j++) {
            byte scene = pendingIndices[j];
            int loaded = 0;
            int total = resourceIds[scene].length;
            if (total == 0) total = 1;

            // Counts ids already marked below 0; unlike countLoaded, this looks for no new layers.
            for (int r = 0; r < total; r++) {
                if (resourceIds[scene][r] < 0) {
                    loaded++;
                }
            }
            int pct = (loaded * 100) / total;

            UiDraw.setColor(0x7EF8C3);
            String header = LocaleStrings.localize(1943, "re_提示下载进度",
                new String[][]{
                    {"场景名", scene == 0 ? "封地" : "战斗"},
                    {"下载进度", new StringBuffer().append(loaded).append("/").append(total).toString()}
                });
            UiDraw.drawText(header, innerX + 5, y, 0);
            y += lineH * 2;
            // The bar is 0x46 (70) narrower than the inner window, and the percent and status text
            // is centred over it one line up.
            TipPanel.drawProgressBar(innerX + 5, y, innerW - 0x46, pct, 1);
            String pctText = new StringBuffer().append(pct).append("%").toString();
            // State 1 gets one localized status (1933), every other state another (1934).
            String status = sceneStates[scene] == 1
                ? new StringBuffer().append("【").append(LocaleStrings.localize(1933, "di_标题下载中", null)).append("...】").toString()
                : new StringBuffer().append("【").append(LocaleStrings.localize(1934, "di_标题暂停中", null)).append("】").toString();
            pctText = new StringBuffer().append(pctText).append(status).toString();
            int textCenterX = innerX + 5 + (innerW - 0x46 - UiDraw.stringWidth(pctText)) / 2;
            UiDraw.drawText(pctText, textCenterX, y - lineH, 0);
            y += 5;
        }

        String hint = "";
        UiDraw.setColor(0x7EF8C3);
        // An untouched scene gets prompt 1945, moved to two lines above the buttons when rows are
        // listed; a requested scene with no rows pending gets message 1935; otherwise the hint is
        // empty.
        if (sceneStates[sceneId] == 0) {
            hint = LocaleStrings.localize(1945, "re_提示场景提示下载",
                new String[][]{
                    {"场景名", sceneId == 0 ? "封地" : "战斗"}
                });
            if (pendingIndices.length > 0) {
                y = panelY + panelHeight - buttonGap - 5 - (lineH << 1) - 5;
            }
        } else if (pendingIndices.length == 0) {
            hint = LocaleStrings.localize(1935, "di_提示资源下完", null);
        }
        UiDraw.layoutText(hint, panelX + 10, y, panelX + 10, y, panelWidth - 20, 100, 1);
        MenuManager.drawMenu("dlConfirm", true);
    }

    /**
     * Count how many resources have been loaded (negative IDs = loaded).
     */
    private static int countLoaded() {
        // Each present layer is disposed and marked in order, but probing stops at the first
        // missing one. Example: ids -1, 5, 7, 9 with layers 5 and 9 present give 2, since 9 is not
        // probed until 7 arrives.
        int count = 0;
        boolean allLoaded = true;
        for (int i = 0; i < resourceIds[sceneId].length; i++) {
            short resId = resourceIds[sceneId][i];
            if (resId >= 0) {
                if (allLoaded && GameScreen2.hasLayer(resId)) {
                    GameScreen2.disposeLayer(resId);
                    resourceIds[sceneId][i] = -1;
                } else {
                    allLoaded = false;
                    continue;
                }
            }
            count++;
        }
        return count;
    }

    private static void showCacheShortage() {
        state = 3;
        TipPanel.showSureDialog(LocaleStrings.localize(1936, "di_提示缓存不足", null));
    }

    private static void enterScene(int i) {
        // i is 0 from start (nothing to download) and 1 after update sees all ids marked.
        state = 4;
        // A battle starts at once with the setBattle values; only the state chosen afterwards
        // depends on i.
        if (sceneId == 1) {
            GameScreen2.removeAnimation("newfiefmap", false);
            GameScreen2.removeAnimation(FiefBuildMap.mapKey, false);
            GameScreen2.flushLayers();
            if (!AppConfig.getOs().equals("j2me")) {
                GameScreen2.resetLayers();
            }
            TipPanel.showInfoDialog(LocaleStrings.localize(1938, "di_提示进入战斗", null));
            TipPanel.clearTipPending(false);
            BattleController.startBattle(battleSeed, battleLevel);
            TipPanel.setTipVisible(true);
            if (i == 0) {
                // Restores savedState as both current and previous, returning to where start was
                // called.
                GameStateMachine.setState(savedState);
                GameStateMachine.setPrevState(savedState);
            } else {
                GameStateMachine.goToDefaultState();
            }
        } else {
            // Other scenes only show the dialog here; update's state 4 branch does the switch.
            TipPanel.showInfoDialog(LocaleStrings.localize(1939, "di_提示进入场景", null));
            TipPanel.setTipVisible(false);
        }
    }

    public static void setPendingId(long id) {
        pendingId = id;
    }

    public static void setBattle(long seed, int level) {
        battleSeed = seed;
        battleLevel = level;
    }

    private static boolean allLoaded() {
        // With no list built there is nothing to wait for.
        if (resourceIds == null || resourceIds[sceneId] == null) {
            return true;
        }
        for (int i = 0; i < resourceIds[sceneId].length; i++) {
            if (resourceIds[sceneId][i] >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true if the scene still has resources to download
     */
    public static boolean loadResources(int i) {
        // For getResNum() 1 or 7, or for scene 2, nothing is checked and false is returned.
        if (!(AppConfig.getResNum() == 1 || AppConfig.getResNum() == 7 || i == 2)) {
            int j = i;
            if (resourceIds == null) {
                resourceIds = new short[2][];
            }
            // Read once per scene: a short count, then that many short ids from /data/fief.dat or
            // /data/fight.dat.
            if (resourceIds[j] == null) {
                String[] names = {"/data/fief.dat", "/data/fight.dat"};
                String ctx = "loadInfo";
                DataReader.openResource(names[j], ctx);
                short count = DataReader.readShort2(ctx);
                resourceIds[j] = new short[count];
                for (int i1 = 0; i1 < count; i1++) {
                    resourceIds[j][i1] = DataReader.readShort2(ctx);
                }
                DataReader.closeInput(ctx);
                String recName = "res_Rms";
                // Record 1 of res_Rms holds a count and then pairs of shorts; each pair's first
                // short marks the first matching unmarked id -1, and its second is skipped.
                if (DataReader.checkBlock(recName)) {
                    DataReader.openBlock(recName);
                    if (DataReader.hasBlockRecord(recName, 1)) {
                        byte[] data = DataReader.readBlock(recName, 1);
                        String dataCtx = "resRms";
                        DataReader.openBytes(data, dataCtx);
                        short num = DataReader.readShort2(dataCtx);
                        for (int i1 = 0; i1 < num; i1++) {
                            short recId = DataReader.readShort2(dataCtx);
                            DataReader.readShort2(dataCtx);
                            for (int k = 0; k < resourceIds[j].length; k++) {
                                if (resourceIds[j][k] != -1 && resourceIds[j][k] == recId) {
                                    resourceIds[j][k] = -1;
                                    break;
                                }
                            }
                        }
                        DataReader.closeInput(dataCtx);
                    }
                }
                // Runs whether or not the block existed.
                DataReader.closeBlock(recName);
            }
            // Later calls skip the reading and only rescan, returning true if any id is still
            // unmarked.
            if (resourceIds != null && resourceIds[i] != null) {
                for (int i1 = 0; i1 < resourceIds[i].length; i1++) {
                    if (resourceIds[i][i1] >= 0) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Advance active downloads and mark scenes whose resources are all present as finished.
     */
    public static void resumeDownloads() {
        // Nothing happens until showConfirm has made sceneStates and loadResources has built a
        // list.
        if (sceneStates == null || resourceIds == null) {
            return;
        }
        for (int i = 0; i < sceneStates.length; i++) {
            // Only state-1 scenes with a list are advanced; scene 2 is skipped because the list
            // has two rows.
            if (i < resourceIds.length && resourceIds[i] != null && sceneStates[i] == 1) {
                boolean done = true;
                // As in countLoaded, present layers are disposed and marked in order, and the scan
                // stops at the first missing one.
                for (int j = 0; j < resourceIds[i].length; j++) {
                    short resId = resourceIds[i][j];
                    if (resId >= 0) {
                        if (GameScreen2.hasLayer(resId)) {
                            GameScreen2.disposeLayer(resId);
                            resourceIds[i][j] = -1;
                        } else {
                            done = false;
                            break;
                        }
                    }
                }
                if (done) {
                    // Setting 3 is what makes update rebuild the menu.
                    sceneStates[i] = 3;
                }
            }
        }
    }
}
