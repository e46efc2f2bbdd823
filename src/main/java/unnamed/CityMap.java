package unnamed;

import java.util.Hashtable;

/**
 * The player's town screen, GameStateMachine state 6: the world map around the player's cities,
 * streamed from the server block by block through GameScreen2's map animation, with the world
 * cities of ItemStore drawn on it. It is the screen the game goes back to by default in UI mode 0
 * (goToDefaultState), and the map reply that the game login asks for (sendCityCache) is what
 * takes the game from the login screen into it.
 *
 * <p>It also owns the bars that the fief maps draw over their own maps (FiefBuildMap, state 13,
 * and FiefMapScreen, state 9): the top bar (name, level), the status bar (copper, grain,
 * population), the navigation bar (army, fief, country, monarch, city battles; handled by the
 * caller through handleNavigationButtons), the menu buttons (war news, mail, tasks, social, fief)
 * with their flicker markers, the two soft-key entries, the task panel, the online-gift timer, the
 * music button, the command menu (enterCityEdit) with its settings page, and the notice bubble
 * drawn over every in-game screen. The force map of a country (CountryScreen's change dialog) is
 * drawn here too.
 *
 * <p>Keys: arrows scroll the map, fire opens the city nearest the screen centre, the left soft
 * key opens the command menu and the right one goes to the fief; digits 1 to 5 choose the
 * navigation buttons and 6 to 9 the first four menu buttons. Chat runs inline over the map.
 *
 * <p>Requests and replies, all big-endian as DataOutputStream writes them (UTF = writeUTF):
 * <ul>
 * <li><b>0x1008</b> {@code int centreX; int centreY; byte rowCount; byte columnCount} (pixels of
 * the world map; the block window the client keeps) &rarr; <b>0x8008</b>: the map around that
 * point, in the layout RenderConfig.load reads and with no header of its own: {@code short
 * width; short height; short blockWidth; short blockHeight; byte layerCount; layers; byte
 * blockCount (at least 1; the first block is the window's top-left); blockCount x {short row;
 * short column}; blockCount x {byte entryCount; entries}}.</li>
 * <li><b>0x100D</b> {@code byte n; n x {short row; short column}} (blocks the view needs next)
 * &rarr; <b>0x800D</b>: the same layout as 0x8008, holding the blocks asked for.</li>
 * <li><b>0x1010</b> (empty) &rarr; <b>0x8010</b> {@code short n; n x {long cityId; UTF
 * countryTitle; short flagId}}: the owned world cities, with their country's title and flag
 * image. getCountryId answers from these titles.</li>
 * <li><b>0x1012</b> {@code long countryId} &rarr; <b>0x8012</b> {@code byte result}, then for 0
 * {@code UTF countryTitle; short flagId; short n; n x {long cityId; UTF name; short x; short y;
 * byte kind}} (x and y in 64-pixel map cells, as ItemStore holds them) and otherwise {@code UTF
 * message}: the cities of one country for its force map.</li>
 * <li><b>0x1190</b> (empty) &rarr; <b>0x8190</b> {@code long taskId (-1: none); UTF title; byte
 * status (1: done)}: the task the task panel follows.</li>
 * <li><b>0x1192</b> {@code long taskId} &rarr; <b>0x8192</b> {@code byte result (0: rewarded);
 * UTF message; long taskId; UTF title; byte status}: the reward of a done task, followed by the
 * next task to follow.</li>
 * <li>In the 0x8110 sync, after GameStateLoader's sections: {@code UTF notice} (setSyncValue),
 * empty when there is nothing new; a notice is shown in the bubble for a few seconds.</li>
 * </ul>
 */
public final class CityMap {
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int textHeight = UiDraw.getFontHeight();

    // map animation name in GameScreen2
    private static String mapKey = "cityMap";
    // blocks kept around the view (RenderConfig.rowCount and columnCount)
    private static final int BLOCK_ROWS = 3;
    private static final int BLOCK_COLUMNS = 3;
    /**
     * ItemStore keeps a city's x and y in map cells of 64 pixels. A city covers two cells across
     * and one down, so its centre is 64 px right of and 32 px below its cell corner.
     */
    private static final int CELL = 64;
    private static final int SCROLL_STEP = 16;

    private static final int KEY_UP = 1;
    private static final int KEY_DOWN = 2;
    private static final int KEY_LEFT = 4;
    private static final int KEY_RIGHT = 8;
    private static final int KEY_FIRE = 65536;
    private static final int KEY_SOFT_LEFT = 131072;
    private static final int KEY_SOFT_RIGHT = 262144;
    // digits 1 to 5 choose the navigation buttons
    private static final int[] NAV_KEYS = {16, 32, 64, 128, 256};
    // digits 6 to 9 choose the first four menu buttons; the fief has the right soft key
    private static final int[] MENU_KEYS = {512, 1024, 2048, 4096};

    /**
     * Sub-state of the town: 0 the map, 1 the command menu, 7 a task's detail (set by
     * AchieveTaskScreen once the task it was asked for has arrived).
     */
    public static int state;

    private static int viewX;
    private static int viewY;
    // set by sendCityCache until the map it asked for arrives
    private static boolean mapRequested;
    private static int lastTouchX = -1;
    private static int lastTouchY = -1;
    // city pressed on the map, opened when the pointer is released without a drag
    private static long pressedCity = -1L;
    // city nearest the screen centre, opened by the fire key
    private static long focusCity = -1L;

    /**
     * Task panel box, under these names because TutorialGuide sets and reads them for its copy of
     * the box: rightX is its left edge and bottomY its top (just under the status bar), leftX its
     * width and topY the height of its body under the header.
     */
    public static short leftX;
    public static short topY;
    public static short rightX;
    public static short bottomY;
    /**
     * First navigation button (the army), which the tutorial points at.
     */
    public static int focusX;
    public static int focusY;
    public static int spotW;
    public static int spotH;
    /**
     * Sprite names of the navigation buttons' titles, made by loadTitleSprites.
     */
    public static String[] guideNames = {"navTitle0", "navTitle1", "navTitle2", "navTitle3", "navTitle4"};

    private static int topBarHeight;
    private static int statusBarHeight;
    private static int[] layoutRects;
    private static short[][] navRects;
    private static short[][] menuRects;
    private static short[] bagRect;
    private static short[] musicRect;
    private static int navChoice = -1;
    // title sprites of the navigation buttons, one animation each
    private static short[] navTitleIds = {7960, 7961, 7962, 7963, 7964};
    private static String[] navLabels = {"\u519b\u961f", "\u9886\u5730", "\u56fd\u5bb6", "\u541b\u4e3b", "\u653b\u9632"};
    private static String[] menuLabels = {"\u519b\u60c5", "\u4fe1\u4ef6", "\u4efb\u52a1", "\u793e\u4ea4", "\u9886\u5730"};
    private static boolean[] flickers = new boolean[5];

    // command menu and its settings page
    private static String commandKey = "cityCommand";
    private static String settingKey = "citySetting";
    private static boolean settingsOpen;
    private static String[] commandNames = {"cmd_general", "cmd_social", "cmd_mall", "cmd_rank", "cmd_tech", "cmd_help", "cmd_guide", "cmd_invite", "cmd_market", "cmd_set", "cmd_return"};
    private static String[] commandLabels = {"\u6b66\u5c06", "\u793e\u4ea4", "\u5546\u57ce", "\u6392\u884c", "\u79d1\u6280", "\u5e2e\u52a9",
            LocaleStrings.localize(54, "di_\u6807\u9898\u4f34\u6e38", null), "\u9080\u8bf7\u5bc6\u53cb",
            LocaleStrings.localize(1972, "di_\u6807\u9898\u5e02\u573a", null), "\u8bbe\u7f6e", "\u8fd4\u56de"};
    private static String[] settingNames = {"set_music", "set_sound", "set_view", "set_bars", "set_return"};
    // CopyerList setting each settings row cycles, and how many values it takes
    private static int[] settingIndexes = {2, 3, 1, 8};
    private static int[] settingCounts = {2, 2, 3, 3};

    // world city owners (0x8010): city id to country title, and country title to flag image
    private static Hashtable cityOwners = new Hashtable();
    private static Hashtable countryFlags = new Hashtable();
    private static long ownersTime = -1L;

    // force map (0x8012)
    private static boolean forceReady;
    private static String forceTitle = "";
    private static long[] forceIds;
    private static String[] forceNames;
    private static short[] forceX;
    private static short[] forceY;
    private static int forceFocus;

    // task panel (0x8190, 0x8192)
    private static long taskId = -1L;
    private static String taskTitle = "";
    private static int taskStatus;
    private static long taskTime = -1L;

    // notice bubble (setSyncValue)
    private static String notice;
    private static long noticeTime;

    /**
     * Enters the town: the layout, the bars' sprites and the online gift are set up, and the map
     * is asked for when none is loaded yet. The caller sets state 6.
     */
    public static void enterCityMap() {
        state = 0;
        settingsOpen = false;
        GameStateMachine.setPrevState(6);
        computeLayout();
        loadTitleSprites();
        initOnlineBag();
        lastTouchX = -1;
        lastTouchY = -1;
        pressedCity = -1L;
        // the chat line shown over the map
        ChatPanel.open();
        if (GameScreen2.getAnimationIndex(mapKey) > 0) {
            GameScreen2.setAnimationX(mapKey, viewX);
            GameScreen2.setAnimationY(mapKey, viewY);
            GameScreen2.playAnimation(mapKey);
        } else if (!mapRequested) {
            sendCityCache(viewX + screenWidth / 2, viewY + screenHeight / 2);
            TipPanel.showInfoDialog(LocaleStrings.localize(1463, "di_\u8054\u7f51\u5730\u56fe\u52a0\u8f7d", null));
        }
        // The owners are asked for again once a minute, the followed task whenever the town opens.
        if (ownersTime == -1L || GameStateMachine.getElapsed() - ownersTime >= 60000L) {
            ownersTime = GameStateMachine.getElapsed();
            PacketBatch.addPayload((short) 0x1010, new byte[0]);
        }
        requestTask();
        if (MusicPlayer.getTrackName() != null && !MusicPlayer.getTrackName().startsWith("map")) {
            MusicPlayer.playMapMusic();
        } else if (MusicPlayer.getTrackName() == null) {
            MusicPlayer.setVolume(0, 100);
            MusicPlayer.setTrack(0, 1, "map1.mp3", 0);
        }
        GameScreen.clearPendingFlag();
        GameScreen.setEnabled(false);
        WindowRegistry.clearInput();
    }

    /**
     * Asks for the map around (cx, cy), in world map pixels. The view is centred on that point
     * until setViewOffset places it. The reply (onPacket8008) enters the town.
     */
    public static void sendCityCache(int cx, int cy) {
        viewX = cx - screenWidth / 2;
        viewY = cy - screenHeight / 2;
        if (viewX < 0) {
            viewX = 0;
        }
        if (viewY < 0) {
            viewY = 0;
        }
        String key = "cityCache";
        DataReader.createOutput(key);
        DataReader.writeInt(key, cx);
        DataReader.writeInt(key, cy);
        DataReader.writeByte(key, (byte) BLOCK_ROWS);
        DataReader.writeByte(key, (byte) BLOCK_COLUMNS);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1008, payload);
        mapRequested = true;
    }

    public static void setViewOffset(int left, int top) {
        viewX = left;
        viewY = top;
        GameScreen2.setAnimationX(mapKey, viewX);
        GameScreen2.setAnimationY(mapKey, viewY);
    }

    /**
     * The map asked for by sendCityCache. The login and the growth guide wait for it behind an
     * info dialog, so from any other state its arrival takes the game into the town; a login in
     * UI mode 1 goes on to the fief, that mode's home.
     */
    public static void onPacket8008(byte[] data) {
        GameScreen2.setAnimationConfig(BLOCK_ROWS, BLOCK_COLUMNS, 0);
        GameScreen2.loadAnimationData(mapKey, viewX, viewY, data);
        mapRequested = false;
        TipPanel.setTipVisible(false);
        int current = GameStateMachine.getState();
        if (CopyerList.getMode() == 1 && (current == 4 || current == 71)) {
            ResourceLoader.start(0);
        } else if (current != 6) {
            GameStateMachine.setState(6);
            enterCityMap();
            // A new role chooses its country (LoginScreen2's list, mode 32) before it first enters
            // the town: in UI mode 0 that entry starts the step guide.
            if (current == 4 && LoginScreen2.mode == 32) {
                GuideManager.start();
            }
        } else {
            GameScreen2.playAnimation(mapKey);
        }
    }

    /**
     * Blocks asked for while scrolling; the map parses them on its next move.
     */
    public static void onPacket800D(byte[] data) {
        GameScreen2.appendAnimationData(mapKey, data);
    }

    public static void onPacket8010(String key) {
        int count = DataReader.readShort2(key);
        cityOwners.clear();
        for (int i = 0; i < count; i++) {
            long cityId = DataReader.readLong2(key);
            String title = DataReader.readUTF2(key);
            short flagId = DataReader.readShort2(key);
            cityOwners.put(new Long(cityId), title);
            countryFlags.put(title, new Short(flagId));
        }
    }

    public static void onPacket8012(String key) {
        TipPanel.setTipVisible(false);
        if (DataReader.readByte2(key) != 0) {
            TipPanel.showSureDialog(DataReader.readUTF2(key));
            return;
        }
        forceTitle = DataReader.readUTF2(key);
        countryFlags.put(forceTitle, new Short(DataReader.readShort2(key)));
        int count = DataReader.readShort2(key);
        forceIds = new long[count];
        forceNames = new String[count];
        forceX = new short[count];
        forceY = new short[count];
        for (int i = 0; i < count; i++) {
            forceIds[i] = DataReader.readLong2(key);
            forceNames[i] = DataReader.readUTF2(key);
            forceX[i] = DataReader.readShort2(key);
            forceY[i] = DataReader.readShort2(key);
            DataReader.readByte2(key);
        }
        forceFocus = 0;
        forceReady = true;
    }

    public static void onPacket8190(String key) {
        readTask(key);
    }

    public static void onPacket8192(String key) {
        TipPanel.setTipVisible(false);
        byte result = DataReader.readByte2(key);
        String message = DataReader.readUTF2(key);
        readTask(key);
        if (result == 0) {
            message = LocaleStrings.localize(1930, "di_\u6807\u9898\u9886\u53d6\u6210\u529f", null) + "!\n" + message;
        }
        TipPanel.showSureDialog(message);
    }

    private static void readTask(String key) {
        taskId = DataReader.readLong2(key);
        taskTitle = DataReader.readUTF2(key);
        taskStatus = DataReader.readByte2(key);
    }

    private static void requestTask() {
        taskTime = GameStateMachine.getElapsed();
        PacketBatch.addPayload((short) 0x1190, new byte[0]);
    }

    public static void setSyncValue(String value) {
        if (value != null && !value.equals("")) {
            notice = value;
            noticeTime = GameStateMachine.getElapsed();
        }
    }

    /**
     * Flag image of a country, from the titles that the city owner and force map replies carry.
     * A title not seen yet gives 1360, the plain flag.
     */
    public static short getCountryId(String title) {
        Short flag;
        if (title != null && (flag = (Short) countryFlags.get(title)) != null) {
            return flag.shortValue();
        }
        return 1360;
    }

    /**
     * Drops the map and everything read for the town, as at a new login.
     */
    public static void releaseCityData() {
        GameScreen2.removeAnimation(mapKey, false);
        mapRequested = false;
        cityOwners.clear();
        countryFlags.clear();
        ownersTime = -1L;
        forceReady = false;
        forceIds = null;
        taskId = -1L;
        taskTitle = "";
        taskStatus = 0;
        notice = null;
        state = 0;
        flickers = new boolean[5];
    }

    // ---------------------------------------------------------------- the town

    public static void updateCityMap() {
        if (TipPanel.isTipShowing()) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.setTipVisible(false);
            }
            return;
        }
        if (state == 1) {
            if (handleCityCommands() == -1) {
                state = 0;
            }
            return;
        }
        if (state == 7) {
            AchieveTaskScreen.updateDetail();
            return;
        }
        if (AchieveTaskScreen.hasNewTasks()) {
            flickers[2] = true;
        }
        if (ChatPanel.update() == 0) {
            if (AchieveTaskScreen.getTimeLeft() != -1L && tickOnlineBag() == 1) {
                AchieveTaskScreen.setReturnTo((byte) 1);
                AchieveTaskScreen.requestTaskList();
                TipPanel.showInfoDialog(LocaleStrings.localize(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", null));
                return;
            }
            if (checkMenuClick() == 1) {
                return;
            }
            handleMenuSelection();
            toggleMusicButton();
            updateMenuBar(0);
            updateTaskPanel();
            if (GameStateMachine.getState() != 6 || TipPanel.isTipShowing()) {
                return;
            }
            int nav;
            if ((nav = handleNavigationButtons()) >= 100) {
                runNavigation(nav - 100);
                return;
            }
            int[] rects = getLayoutRects();
            if (WindowRegistry.isKeyPressed(KEY_SOFT_LEFT)
                    || WindowRegistry.fillRect(1, rects[0], rects[1], rects[2], rects[3])) {
                WindowRegistry.clearInput();
                state = 1;
                enterCityEdit();
                return;
            }
            if (WindowRegistry.isKeyPressed(KEY_SOFT_RIGHT)
                    || WindowRegistry.fillRect(1, rects[4], rects[1], rects[2], rects[3])) {
                WindowRegistry.clearInput();
                ResourceLoader.start(0);
                return;
            }
        }
        if (ChatPanel.getStatus() == 0) {
            moveMap();
        }
    }

    private static void moveMap() {
        int direction = 0;
        int stepX = SCROLL_STEP;
        int stepY = SCROLL_STEP;
        if (WindowRegistry.isKeyHeld(KEY_LEFT)) {
            direction |= 1;
        } else if (WindowRegistry.isKeyHeld(KEY_RIGHT)) {
            direction |= 2;
        }
        if (WindowRegistry.isKeyHeld(KEY_UP)) {
            direction |= 4;
        } else if (WindowRegistry.isKeyHeld(KEY_DOWN)) {
            direction |= 8;
        }
        int curX = WindowRegistry.getCursorX();
        int curY = WindowRegistry.getCursorY();
        if (WindowRegistry.fillRect(8, 0, 0, screenWidth, screenHeight)) {
            // A drag moves the map against the finger and cancels the pressed city.
            if (lastTouchX != -1) {
                int dx = lastTouchX - curX;
                int dy = lastTouchY - curY;
                direction = (dx > 0 ? 2 : (dx < 0 ? 1 : 0)) | (dy > 0 ? 8 : (dy < 0 ? 4 : 0));
                stepX = MathUtil.abs(dx);
                stepY = MathUtil.abs(dy);
                if (stepX > 3 || stepY > 3) {
                    pressedCity = -1L;
                }
            }
            lastTouchX = curX;
            lastTouchY = curY;
        } else if (WindowRegistry.fillRect(1, 0, 0, screenWidth, screenHeight)) {
            if (lastTouchX == -1) {
                lastTouchX = curX;
                lastTouchY = curY;
                pressedCity = cityAt(curX, curY);
            }
        } else {
            // A release leaves the cursor at -1; a city pressed and not dragged is opened then.
            if (pressedCity != -1L && curX == -1) {
                openCity(pressedCity);
            }
            pressedCity = -1L;
            lastTouchX = -1;
            lastTouchY = -1;
        }
        // The map is moved every frame, even standing still, so that blocks parsed in the
        // meantime are taken in and the ones the view will need are asked for.
        GameScreen2.getAnimationValue(mapKey, direction, stepX, stepY);
        if (GameScreen2.getAnimationIndex(mapKey) > 0) {
            viewX = GameScreen2.getAnimationX(mapKey);
            viewY = GameScreen2.getAnimationY(mapKey);
        }
        requestBlocks(GameScreen2.getAnimationFrames(mapKey));
        focusCity = cityNear(screenWidth / 2, screenHeight / 2, CELL * 2);
        if (WindowRegistry.isKeyPressed(KEY_FIRE) && focusCity != -1L) {
            WindowRegistry.clearInput();
            openCity(focusCity);
        }
    }

    /**
     * Blocks already held come back as -1 and are not asked for.
     */
    private static void requestBlocks(short[][] blocks) {
        if (blocks == null) {
            return;
        }
        int count = 0;
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i][0] != -1) {
                count++;
            }
        }
        if (count == 0) {
            return;
        }
        String key = "cityBlocks";
        DataReader.createOutput(key);
        DataReader.writeByte(key, (byte) count);
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i][0] != -1) {
                DataReader.writeShort(key, blocks[i][0]);
                DataReader.writeShort(key, blocks[i][1]);
            }
        }
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x100D, payload);
    }

    private static int cityScreenX(long cityId) {
        return ItemStore.getLevel(cityId) * CELL + CELL - viewX;
    }

    private static int cityScreenY(long cityId) {
        return ItemStore.getSize(cityId) * CELL + CELL / 2 - viewY;
    }

    private static long cityAt(int x, int y) {
        return cityNear(x, y, CELL / 2);
    }

    /**
     * The world city whose centre is nearest (x, y) on screen, within the given distance on each
     * axis, or -1.
     */
    private static long cityNear(int x, int y, int reach) {
        long[] ids = ItemStore.allIds();
        long best = -1L;
        int bestDistance = reach * 2 + 1;
        if (ids == null) {
            return best;
        }
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] < 0L) {
                continue;
            }
            int dx = MathUtil.abs(cityScreenX(ids[i]) - x);
            int dy = MathUtil.abs(cityScreenY(ids[i]) - y);
            if (dx <= reach && dy <= reach && dx + dy < bestDistance) {
                bestDistance = dx + dy;
                best = ids[i];
            }
        }
        return best;
    }

    /**
     * A city whose details are held opens the city screen (state 10) at once; otherwise they are
     * asked for, and the reply opens it.
     */
    private static void openCity(long cityId) {
        GameStateMachine.setPrevState(GameStateMachine.getState());
        if (ItemStore.getStatus(cityId) == 0) {
            BattleScreen.setCityId(cityId);
            BattleScreen.clearAll();
            GameStateMachine.setState(10);
        } else {
            BattleScreen.setRequestType(0);
            BattleScreen.requestCityInfo(0, cityId, null);
            TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", null));
        }
    }

    private static void runNavigation(int index) {
        WindowRegistry.clearInput();
        if (index == 1) {
            ResourceLoader.start(0);
            return;
        }
        GameStateMachine.setPrevState(GameStateMachine.getState());
        if (index == 0) {
            GameStateMachine.setState(15);
            ArmyPanel.start(GameStateLoader.getIdAt(0));
        } else if (index == 2) {
            GameStateMachine.setState(8);
            CountryScreen.reset();
        } else if (index == 3) {
            GameStateMachine.setState(42);
            CityInfoPanel.initLayout();
            CityInfoPanel.setRole(3);
        } else if (index == 4) {
            GameStateMachine.setState(60);
            CityBattlePanel.open(0, 0);
        }
    }

    public static void drawCityMap() {
        if (GameScreen2.getAnimationIndex(mapKey) > 0) {
            GameScreen2.renderAnimation(mapKey);
            GameScreen2.drawAnimation(mapKey, screenWidth, screenHeight);
        } else {
            UiDraw.setColor(0);
            UiDraw.fillRect(0, 0, screenWidth, screenHeight);
        }
        drawCities();
        if (ChatPanel.getStatus() != 1 && state != 7) {
            drawMenuBar(0);
            drawTopBar();
            if (AchieveTaskScreen.getTimeLeft() != -1L) {
                drawOnlineTimer();
            }
            drawStatusBar();
            drawMenuButtons();
            drawMusicButton();
            drawMenuEntries(2998, 3001, true);
            drawTaskPanel();
        }
        ChatPanel.draw();
        if (state == 1) {
            drawCityInfo();
        } else if (state == 7) {
            AchieveTaskScreen.drawDetail();
        }
        // Other screens draw the town as their backdrop and their own tips over it.
        if (GameStateMachine.getState() == 6 && TipPanel.isTipShowing()) {
            TipPanel.drawTip();
        }
    }

    private static void drawCities() {
        long[] ids = ItemStore.allIds();
        if (ids == null) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] < 0L) {
                continue;
            }
            int x = cityScreenX(ids[i]);
            int y = cityScreenY(ids[i]);
            if (x < -CELL * 2 || x > screenWidth + CELL * 2 || y < -CELL || y > screenHeight + CELL) {
                continue;
            }
            int kind = ItemStore.getKind(ids[i]);
            int icon = kind >= 0 && kind < 5 ? ItemStore.getColor(kind) : ItemStore.getColor(4);
            int iconW = GameScreen2.getTileX(icon, 0);
            int iconH = GameScreen2.getTileY(icon, 0);
            GameScreen2.drawImage(icon, x - iconW / 2, y - iconH / 2, 0);
            String title = (String) cityOwners.get(new Long(ids[i]));
            if (title != null) {
                short flag = TipPanel.pickFrame(getCountryId(title), 0);
                GameScreen2.drawImage(flag, x - iconW / 2 - GameScreen2.getTileX(flag, 0), y - iconH / 2, 0);
            }
            String name = ItemStore.getName(ids[i]);
            TipPanel.drawOutlinedText(name, x - UiDraw.stringWidth(name) / 2, y + iconH / 2 + 2, 16777215, 0, 0);
            if (ids[i] == focusCity) {
                TipPanel.drawWindow(3, x - iconW / 2 - 3, y - iconH / 2 - 3, iconW + 6, iconH + 6);
            }
        }
    }

    /**
     * The notice from the sync, in a bubble under the top bar for six seconds, over whatever
     * in-game screen is up.
     */
    public static void drawChatBubble() {
        if (notice == null) {
            return;
        }
        long shown = GameStateMachine.getElapsed() - noticeTime;
        if (shown >= 6000L) {
            notice = null;
            return;
        }
        int current = GameStateMachine.getState();
        if (current < 6 || current == 71) {
            return;
        }
        ensureLayout();
        int width = screenWidth - 40;
        int height = textHeight + 10;
        int x = 20;
        int y = topBarHeight + statusBarHeight + 4;
        TipPanel.drawWindow(22, x, y, width, height);
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x + 5, y, width - 10, height);
        int textWidth = UiDraw.stringWidth(notice);
        int textX = x + 5;
        // Text wider than the bubble scrolls left at 30 px a second.
        if (textWidth > width - 10) {
            textX -= (int) (shown * 30L / 1000L) % (textWidth + width);
            textX += width / 2;
        }
        UiDraw.setColor(16776960);
        UiDraw.drawText(notice, textX, y + 5, 0);
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    // ---------------------------------------------------------------- bars shared with the fiefs

    public static void computeLayout() {
        screenWidth = ThreadUtil.getScreenWidth();
        screenHeight = ThreadUtil.getScreenHeight();
        topBarHeight = (GameScreen2.getTileY(2099, 0) << 1) + 9;
        statusBarHeight = GameScreen2.getTileY(1919, 0);
        leftX = (short) 100;
        topY = (short) 100;
        rightX = (short) (screenWidth - 100);
        bottomY = (short) (topBarHeight + statusBarHeight);
        int entryW = GameScreen2.getTileX(2998, 0);
        int entryH = GameScreen2.getTileY(2998, 0);
        layoutRects = new int[] {2, screenHeight - entryH - 2, entryW, entryH, screenWidth - entryW - 2};
        // The navigation bar fills the bottom row between the two entries.
        int buttonH = TipPanel.getFrameHeight(0);
        if (buttonH < textHeight + 6) {
            buttonH = textHeight + 6;
        }
        int barX = entryW + 6;
        int buttonW = (screenWidth - 2 * barX) / navLabels.length;
        navRects = new short[navLabels.length][];
        for (int i = 0; i < navLabels.length; i++) {
            navRects[i] = new short[] {(short) (barX + i * buttonW), (short) (screenHeight - buttonH - 2), (short) (buttonW - 2), (short) buttonH};
        }
        focusX = navRects[0][0];
        focusY = navRects[0][1];
        spotW = navRects[0][2];
        spotH = navRects[0][3];
        // At the left, under the status bar: the online gift, the music button, then the menu
        // buttons in a column.
        int smallW = UiDraw.stringWidth(menuLabels[0]) + 12;
        bagRect = new short[] {2, (short) (bottomY + 3), (short) (smallW + TipPanel.getDigitUnit(6) * 8), (short) buttonH};
        musicRect = new short[] {2, (short) (bagRect[1] + buttonH + 3), (short) smallW, (short) buttonH};
        menuRects = new short[menuLabels.length][];
        for (int i = 0; i < menuLabels.length; i++) {
            menuRects[i] = new short[] {2, (short) (musicRect[1] + (i + 1) * (buttonH + 3)), (short) smallW, (short) buttonH};
        }
    }

    private static void ensureLayout() {
        if (layoutRects == null) {
            computeLayout();
        }
    }

    /**
     * {x, y, width, height} of the left soft-key entry, then the right entry's x (same y and
     * size).
     */
    public static int[] getLayoutRects() {
        ensureLayout();
        return layoutRects;
    }

    /**
     * Makes the navigation buttons' title sprites afresh. A sprite whose art is not loaded yet is
     * left out this time and its art asked for, as FiefBuildMap does with its markers.
     */
    public static void loadTitleSprites() {
        ensureLayout();
        for (int i = 0; i < guideNames.length; i++) {
            GameScreen2.removeText(guideNames[i], false);
            GameScreen2.addTextItem(guideNames[i], navTitleIds[i], navRects[i][0] + navRects[i][2] / 2, navRects[i][1], false);
            GameScreen2.scrollText(guideNames[i], 0, -1);
        }
    }

    public static void setFlickerVisible(int key, boolean visible) {
        if (key >= 0 && key < flickers.length) {
            flickers[key] = visible;
        }
    }

    public static void drawPanelFrame(int x, int y, int width) {
        drawStrip(1919, x, y, width);
    }

    // tile id repeated across width, one tile high
    private static void drawStrip(int tileId, int x, int y, int width) {
        int tileW = GameScreen2.getTileX(tileId, 0);
        int tileH = GameScreen2.getTileY(tileId, 0);
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x, y, width, tileH);
        if (tileW <= 0) {
            UiDraw.fillTiled(0, 60, x, y, width, tileH);
        } else {
            for (int dx = 0; dx < width; dx += tileW) {
                GameScreen2.drawImage(tileId, x + dx, y, 0);
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void drawButton(short[] rect, String label, boolean flicker) {
        TipPanel.drawWindow(5, rect[0], rect[1], rect[2], rect[3]);
        TipPanel.drawOutlinedText(label, rect[0] + (rect[2] - UiDraw.stringWidth(label)) / 2,
                rect[1] + (rect[3] - textHeight) / 2, 15785089, 3348224, 0);
        // A flickering button is framed every other 300 ms.
        if (flicker && GameStateMachine.getElapsed() / 300L % 2L == 0L) {
            TipPanel.drawWindow(3, rect[0] - 2, rect[1] - 2, rect[2] + 4, rect[3] + 4);
        }
    }

    public static void drawTopBar() {
        ensureLayout();
        int rowH = GameScreen2.getTileY(2099, 0);
        drawStrip(2099, 0, 3, screenWidth);
        drawStrip(2099, 0, rowH + 6, screenWidth);
        String name = PlayerInfo.getPlayerName() == null ? "" : PlayerInfo.getPlayerName();
        TipPanel.drawOutlinedText(name, 5, 3 + (rowH - textHeight) / 2, 16776960, 0, 0);
        String level = "Lv." + PlayerInfo.getLevel();
        TipPanel.drawOutlinedText(level, screenWidth - UiDraw.stringWidth(level) - 5, 3 + (rowH - textHeight) / 2, 16777215, 0, 0);
        String resources = "\u94dc\u94b1 " + PlayerInfo.getGold() + "  \u7cae\u98df " + PlayerInfo.getBonusPoints();
        TipPanel.drawOutlinedText(resources, 5, rowH + 6 + (rowH - textHeight) / 2, 16777215, 0, 0);
    }

    public static void drawStatusBar() {
        ensureLayout();
        drawPanelFrame(0, topBarHeight, screenWidth);
        String people = "\u4eba\u53e3 " + PlayerInfo.getTickB() + "/" + PlayerInfo.getTickC();
        TipPanel.drawOutlinedText(people, 5, topBarHeight + (statusBarHeight - textHeight) / 2, 11599837, 0, 0);
    }

    /**
     * Handles the navigation bar for a frame: a tap or digits 1 to 5 choose a button, which
     * handleNavigationButtons then hands to the screen. Mode 0 is the town, 1 a fief map.
     */
    public static void updateMenuBar(int mode) {
        ensureLayout();
        for (int i = 0; i < navRects.length; i++) {
            if (WindowRegistry.isKeyPressed(NAV_KEYS[i])
                    || WindowRegistry.fillRect(1, navRects[i][0], navRects[i][1], navRects[i][2], navRects[i][3])) {
                WindowRegistry.clearInput();
                navChoice = i;
                return;
            }
        }
    }

    /**
     * 100 plus the navigation button chosen since the last call (0 army, 1 fief, 2 country, 3
     * monarch, 4 city battles), or -1.
     */
    public static int handleNavigationButtons() {
        int choice = navChoice;
        navChoice = -1;
        return choice < 0 ? -1 : 100 + choice;
    }

    public static void drawMenuBar(int mode) {
        ensureLayout();
        for (int i = 0; i < navRects.length; i++) {
            // In a fief map the fief button switches fiefs.
            drawButton(navRects[i], mode == 1 && i == 1 ? "\u5207\u6362" : navLabels[i], false);
            GameScreen2.setTextMargin(guideNames[i], navRects[i][0] + navRects[i][2] / 2, navRects[i][1]);
            GameScreen2.resetText(guideNames[i]);
            GameScreen2.alignText(guideNames[i], 0);
        }
    }

    public static void drawMenuButtons() {
        ensureLayout();
        for (int i = 0; i < menuRects.length; i++) {
            drawButton(menuRects[i], menuLabels[i], flickers[i]);
        }
    }

    /**
     * A tap on a menu button opens its screen and returns 1, so the caller ends its frame;
     * otherwise 0.
     */
    public static int checkMenuClick() {
        ensureLayout();
        for (int i = 0; i < menuRects.length; i++) {
            if (WindowRegistry.fillRect(1, menuRects[i][0], menuRects[i][1], menuRects[i][2], menuRects[i][3])) {
                WindowRegistry.clearInput();
                openMenuButton(i);
                return 1;
            }
        }
        return 0;
    }

    /**
     * The menu buttons' keys, 6 to 9.
     */
    public static void handleMenuSelection() {
        for (int i = 0; i < MENU_KEYS.length; i++) {
            if (WindowRegistry.isKeyPressed(MENU_KEYS[i])) {
                WindowRegistry.clearInput();
                openMenuButton(i);
                return;
            }
        }
    }

    private static void openMenuButton(int index) {
        flickers[index] = false;
        if (index == 4) {
            // The fief button only leaves the town; a fief map is the fief already.
            if (GameStateMachine.getState() == 6) {
                ResourceLoader.start(0);
            }
            return;
        }
        GameStateMachine.setPrevState(GameStateMachine.getState());
        if (index == 0) {
            GameStateMachine.setState(32);
            CityMenu.init();
        } else if (index == 1) {
            GameStateMachine.setState(24);
            MailScreen.open();
        } else if (index == 2) {
            GameStateMachine.setState(22);
            AchieveTaskScreen.openPanel();
        } else if (index == 3) {
            GameStateMachine.setState(20);
            ClanDiscipleManager.reset();
        }
    }

    public static void drawMenuEntries(int leftId, int rightId, boolean enabled) {
        int[] rects = getLayoutRects();
        GameScreen2.drawImage(leftId, rects[0], rects[1], 0);
        GameScreen2.drawImage(rightId, rects[4], rects[1], 0);
        if (!enabled) {
            UiDraw.fillTiled(0, 50, rects[0], rects[1], rects[2], rects[3]);
            UiDraw.fillTiled(0, 50, rects[4], rects[1], rects[2], rects[3]);
        }
    }

    /**
     * A tap on the task panel claims the followed task once it is done, and otherwise opens its
     * detail through AchieveTaskScreen, which comes back to the screen it was opened from.
     */
    public static void updateTaskPanel() {
        ensureLayout();
        if (taskTime == -1L || GameStateMachine.getElapsed() - taskTime >= 60000L) {
            requestTask();
        }
        int headerH = GameScreen2.getTileY(1919, 0);
        if (!WindowRegistry.fillRect(1, rightX - 3, bottomY, leftX + 3, headerH + topY)) {
            return;
        }
        WindowRegistry.clearInput();
        if (taskId != -1L && taskStatus == 1) {
            String key = "cityTaskAward";
            DataReader.createOutput(key);
            DataReader.writeLong(key, taskId);
            byte[] payload = DataReader.toByteArray(key);
            DataReader.closeOutput(key);
            PacketBatch.addPayload((short) 0x1192, payload);
            TipPanel.showInfoDialog(LocaleStrings.localize(1911, "di_\u63d0\u793a\u9886\u53d6\u4efb\u52a1", null));
            return;
        }
        int current = GameStateMachine.getState();
        AchieveTaskScreen.setReturnTo((byte) (current == 13 ? 2 : (current == 9 ? 4 : 1)));
        AchieveTaskScreen.selectedTaskId = taskId;
        AchieveTaskScreen.requestTaskList();
        TipPanel.showInfoDialog(LocaleStrings.localize(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", null));
    }

    public static void drawTaskPanel() {
        ensureLayout();
        int x = rightX - 3;
        int width = leftX + 3;
        int headerH = GameScreen2.getTileY(1919, 0);
        drawPanelFrame(x, bottomY, width);
        String header = LocaleStrings.localize(1809, "di_\u6807\u9898\u4efb\u52a1", null);
        TipPanel.drawOutlinedText(header, x + 3, bottomY + (headerH - textHeight) / 2, 11599837, 0, 0);
        TipPanel.drawWindow(22, x, bottomY + headerH - 1, width, topY);
        String text;
        if (taskId == -1L) {
            text = "\u6682\u65e0\u4efb\u52a1";
        } else {
            text = "[" + header + "]" + taskTitle;
            if (taskStatus == 1) {
                text += LocaleStrings.localize(2020, "di_\u9644\u52a0\u5b8c\u6210", null);
            }
        }
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x, bottomY + headerH, width, topY);
        UiDraw.setColor(taskStatus == 1 ? 65280 : 5361956);
        UiDraw.getWrappedTextBottom(text, x + 3, bottomY + headerH + 7, x + 3, bottomY + headerH + 7, width - 6, topY - 10);
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public static void initOnlineBag() {
        ensureLayout();
        bagRect[1] = (short) (bottomY + 3);
    }

    /**
     * 1 when the online gift is tapped (the callers then open its detail), otherwise 0.
     */
    public static int tickOnlineBag() {
        ensureLayout();
        if (WindowRegistry.fillRect(1, bagRect[0], bagRect[1], bagRect[2], bagRect[3])) {
            WindowRegistry.clearInput();
            return 1;
        }
        return 0;
    }

    /**
     * The gift button with the time left, or its claim label once the time has run out.
     */
    public static void drawOnlineTimer() {
        ensureLayout();
        long left = AchieveTaskScreen.getTimeLeft();
        String label = "\u793c\u5305";
        TipPanel.drawWindow(5, bagRect[0], bagRect[1], bagRect[2], bagRect[3]);
        int labelW = UiDraw.stringWidth(label);
        TipPanel.drawOutlinedText(label, bagRect[0] + 5, bagRect[1] + (bagRect[3] - textHeight) / 2, 15785089, 3348224, 0);
        if (left > 0L) {
            TipPanel.drawTimer(left / 1000L, 6, bagRect[0] + labelW + 8, bagRect[1] + (bagRect[3] - TipPanel.getDigitHeight(6)) / 2);
        } else {
            String claim = "\u9886\u53d6";
            TipPanel.drawOutlinedText(claim, bagRect[0] + labelW + 8, bagRect[1] + (bagRect[3] - textHeight) / 2, 65280, 0, 0);
        }
    }

    /**
     * Music is on while CopyerList setting 2 is 0, as MusicPlayer.canPlay reads it.
     */
    public static void toggleMusicButton() {
        ensureLayout();
        if (WindowRegistry.fillRect(1, musicRect[0], musicRect[1], musicRect[2], musicRect[3])) {
            WindowRegistry.clearInput();
            switchMusic(CopyerList.getSetting(2) == 0);
            CopyerList.saveSettings();
        }
    }

    private static void switchMusic(boolean off) {
        CopyerList.setSetting(2, off ? 1 : 0);
        if (off) {
            MusicPlayer.setTrack(0, 0, null, 0);
        } else {
            // mode 2 restarts the last track and clears the stop
            MusicPlayer.setTrack(0, 2, null, 0);
            MusicPlayer.playMapMusic();
        }
    }

    public static void drawMusicButton() {
        ensureLayout();
        drawButton(musicRect, CopyerList.getSetting(2) == 0 ? "\u97f3\u4e50" : "\u9759\u97f3", false);
    }

    // ---------------------------------------------------------------- command menu and settings

    /**
     * Opens the command menu; handleCityCommands runs it and drawCityInfo draws it.
     */
    public static void enterCityEdit() {
        settingsOpen = false;
        openList(commandKey, commandNames, commandLabels);
    }

    private static void openList(String key, String[] names, String[] labels) {
        int width = TipPanel.panelWidth - 30;
        MenuManager.removeMenu(key, true);
        MenuManager.addMenu(key, TipPanel.panelX + 15, TipPanel.contentY + 5, width, TipPanel.panelHeight - TipPanel.getFrameHeight(9) - 10);
        for (int i = 0; i < names.length; i++) {
            CommandQueue.removeCommand(names[i]);
            CommandQueue.addPositionedCommand(names[i], 0, -1, -1, labels[i], width);
            MenuManager.addItem(key, names[i]);
        }
        MenuManager.setSelected(key, 0);
    }

    /**
     * -1 once the menu is closed or has opened a screen, 0 while it stays, and 0 too when it has
     * opened the invite page inside the fief map of UI mode 1 (its sceneState 20).
     */
    public static int handleCityCommands() {
        if (TipPanel.isTipShowing()) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.setTipVisible(false);
            }
            return 0;
        }
        if (settingsOpen) {
            if (handleSettingsSelect() == 4) {
                enterCityEdit();
            }
            return 0;
        }
        if (WindowRegistry.isKeyPressed(KEY_SOFT_RIGHT)) {
            WindowRegistry.clearInput();
            MenuManager.removeMenu(commandKey, true);
            return -1;
        }
        String selected = MenuManager.pollSelection(commandKey, 3);
        if (!selected.endsWith("2")) {
            return 0;
        }
        String name = selected.substring(0, selected.length() - 1);
        if (name.equals("cmd_set")) {
            showSettingsMenu();
            settingsOpen = true;
            return 0;
        }
        MenuManager.removeMenu(commandKey, true);
        if (name.equals("cmd_return")) {
            return -1;
        }
        GameStateMachine.setPrevState(GameStateMachine.getState());
        if (name.equals("cmd_general")) {
            // As the fief's general building: the list is asked for, and its reply opens state 16.
            GeneralPanel.sendNotifyInfo(0);
            GeneralPanel.enablePendingFlag(1);
            TipPanel.showInfoDialog(LocaleStrings.localize(51, "di_\u63d0\u793a\u62db\u52df\u5c06\u9886", null));
        } else if (name.equals("cmd_social")) {
            GameStateMachine.setState(20);
            ClanDiscipleManager.reset();
        } else if (name.equals("cmd_mall")) {
            GameStateMachine.setState(28);
            MallPanel.openPanel();
        } else if (name.equals("cmd_rank")) {
            GameStateMachine.setState(34);
            RankScreen.enter();
        } else if (name.equals("cmd_tech")) {
            FiefScreen.setSessionTime(currentFief());
            FiefScreen.resetOwnTech();
            GameStateMachine.setState(40);
        } else if (name.equals("cmd_help")) {
            GameStateMachine.setState(62);
            MenuController.start();
        } else if (name.equals("cmd_guide")) {
            // its reply (0x8022) opens the growth guide, state 70
            GuideScreen.requestNetData();
        } else if (name.equals("cmd_invite")) {
            // the page waits behind the tip until its reply (0xE002) lays it out
            TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
            PacketBatch.addPayload((short) 0x6002, new byte[0]);
            if (CopyerList.getMode() == 1) {
                FiefMapScreen.sceneState = 20;
                return 0;
            }
            GameStateMachine.setState(75);
        } else if (name.equals("cmd_market")) {
            GameStateMachine.setState(26);
            TradeMarket.open();
            TradeMarket.selectTab(0);
        }
        return -1;
    }

    // the fief a fief map shows, or the first fief from the town
    private static long currentFief() {
        if (GameStateMachine.getState() == 13) {
            return FiefBuildMap.fiefId;
        }
        if (GameStateMachine.getState() == 9) {
            return FiefMapScreen.getCurrentMapId();
        }
        return GameStateLoader.getIdAt(0);
    }

    public static void drawCityInfo() {
        UiDraw.fillTiled(0, 50, 0, 0, screenWidth, screenHeight);
        if (settingsOpen) {
            drawSettingsMenu();
            return;
        }
        TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY, TipPanel.panelWidth, TipPanel.panelHeight);
        MenuManager.drawMenu(commandKey, true);
    }

    public static void showSettingsMenu() {
        String[] labels = new String[settingNames.length];
        for (int i = 0; i < settingNames.length; i++) {
            labels[i] = settingLabel(i);
        }
        openList(settingKey, settingNames, labels);
    }

    private static String settingLabel(int row) {
        String[] titles = {"\u97f3\u4e50", "\u97f3\u6548", "\u5730\u56fe\u663e\u793a", "\u754c\u9762", "\u8fd4\u56de"};
        if (row >= settingIndexes.length) {
            return titles[row];
        }
        int value = CopyerList.getSetting(settingIndexes[row]);
        if (row < 2) {
            return titles[row] + ":" + (value == 0 ? "\u5f00" : "\u5173");
        }
        return titles[row] + ":" + (value + 1);
    }

    /**
     * The settings row chosen this frame (0 music, 1 sound effects, 2 map display, 3 bars, 4
     * back), or -1. Rows 0 to 3 cycle their setting and save it; back and the right soft key
     * answer 4.
     */
    public static int handleSettingsSelect() {
        if (WindowRegistry.isKeyPressed(KEY_SOFT_RIGHT)) {
            WindowRegistry.clearInput();
            MenuManager.removeMenu(settingKey, true);
            return 4;
        }
        String selected = MenuManager.pollSelection(settingKey, 3);
        if (!selected.endsWith("2")) {
            return -1;
        }
        int row = MenuManager.getSelected(settingKey);
        if (row == 4) {
            MenuManager.removeMenu(settingKey, true);
            return 4;
        }
        if (row == 0) {
            switchMusic(CopyerList.getSetting(2) == 0);
        } else {
            int index = settingIndexes[row];
            CopyerList.setSetting(index, (CopyerList.getSetting(index) + 1) % settingCounts[row]);
        }
        CopyerList.saveSettings();
        CommandQueue.setLabel(settingNames[row], settingLabel(row));
        return row;
    }

    public static void drawSettingsMenu() {
        TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY, TipPanel.panelWidth, TipPanel.panelHeight);
        MenuManager.drawMenu(settingKey, true);
    }

    // ---------------------------------------------------------------- force map

    /**
     * Asks for the cities of a country; drawForceMap shows them over the world once they arrive.
     */
    public static void loadCityData(long countryId) {
        forceReady = false;
        forceIds = null;
        String key = "cityForce";
        DataReader.createOutput(key);
        DataReader.writeLong(key, countryId);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1012, payload);
        TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", null));
    }

    /**
     * 0 once the force map is left (right soft key or a tap on it), -1 while it stays. Left and
     * right step through the country's cities.
     */
    public static int updateForceCountry() {
        if (TipPanel.isTipShowing()) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.setTipVisible(false);
                if (!forceReady) {
                    return 0;
                }
            }
            return -1;
        }
        if (WindowRegistry.isKeyPressed(KEY_SOFT_RIGHT)
                || WindowRegistry.fillRect(1, TipPanel.panelX, TipPanel.panelY, TipPanel.panelWidth, TipPanel.panelHeight)) {
            WindowRegistry.clearInput();
            return 0;
        }
        if (forceReady && forceIds.length > 0) {
            if (WindowRegistry.isKeyPressed(KEY_LEFT) || WindowRegistry.isKeyPressed(KEY_UP)) {
                forceFocus = (forceFocus + forceIds.length - 1) % forceIds.length;
            } else if (WindowRegistry.isKeyPressed(KEY_RIGHT) || WindowRegistry.isKeyPressed(KEY_DOWN)) {
                forceFocus = (forceFocus + 1) % forceIds.length;
            }
        }
        return -1;
    }

    /**
     * The world in small: every known city as a grey dot, the country's cities in yellow, the
     * focused one framed and named under the map.
     */
    public static void drawForceMap() {
        int x = TipPanel.panelX;
        int y = TipPanel.panelY;
        int width = TipPanel.panelWidth;
        int height = TipPanel.panelHeight;
        TipPanel.drawWindow(4, x, y, width, height);
        short flag = TipPanel.pickFrame(getCountryId(forceTitle), 0);
        GameScreen2.drawImage(flag, x + 8, y + 8, 0);
        int titleH = GameScreen2.getTileY(flag, 0);
        if (titleH < textHeight) {
            titleH = textHeight;
        }
        UiDraw.setColor(16776960);
        UiDraw.drawText(forceTitle, x + 12 + GameScreen2.getTileX(flag, 0), y + 8, 0);
        int mapX = x + 8;
        int mapY = y + titleH + 14;
        int mapW = width - 16;
        int mapH = height - titleH - textHeight - 30;
        TipPanel.drawWindow(5, mapX, mapY, mapW, mapH);
        if (!forceReady) {
            return;
        }
        // The scale fits the furthest city of the world or of the country.
        int maxX = 1;
        int maxY = 1;
        long[] ids = ItemStore.allIds();
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ids[i] >= 0L) {
                maxX = Math.max(maxX, ItemStore.getLevel(ids[i]) + 1);
                maxY = Math.max(maxY, ItemStore.getSize(ids[i]) + 1);
            }
        }
        for (int i = 0; i < forceIds.length; i++) {
            maxX = Math.max(maxX, forceX[i] + 1);
            maxY = Math.max(maxY, forceY[i] + 1);
        }
        UiDraw.setColor(8421504);
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ids[i] >= 0L) {
                UiDraw.fillRect(mapX + 4 + ItemStore.getLevel(ids[i]) * (mapW - 8) / maxX, mapY + 4 + ItemStore.getSize(ids[i]) * (mapH - 8) / maxY, 2, 2);
            }
        }
        for (int i = 0; i < forceIds.length; i++) {
            int dotX = mapX + 4 + forceX[i] * (mapW - 8) / maxX;
            int dotY = mapY + 4 + forceY[i] * (mapH - 8) / maxY;
            UiDraw.setColor(16776960);
            UiDraw.fillRect(dotX - 1, dotY - 1, 4, 4);
            if (i == forceFocus) {
                UiDraw.setColor(16711680);
                UiDraw.drawRect(dotX - 3, dotY - 3, 7, 7);
            }
        }
        if (forceIds.length > 0) {
            String name = forceNames[forceFocus] + "(" + forceX[forceFocus] + "," + forceY[forceFocus] + ")";
            UiDraw.setColor(16777215);
            UiDraw.drawText(name, x + 8, mapY + mapH + 5, 0);
        }
    }
}
