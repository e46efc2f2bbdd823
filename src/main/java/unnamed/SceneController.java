/*
 * Plays scripted cut-scenes. A script resource or byte array is split into phases, and each phase
 * is parsed into a command list plus one parameter table per command type. A frame counter then
 * fires each command once its start frame is reached. startMap or loadScript only prepares
 * loading: render draws a loading screen and advances loadState, and the update call after that
 * parses the phases. Later update calls step the frame at most once per 30 elapsed units and run
 * the due commands, and render draws map, image effects, sprites, text box, rectangles and the
 * skip button from the same static state. Commands that report false stay pending and run again
 * each step, so pans, moves, texts and image effects span many steps. Pause bits in loadOption
 * freeze the frame until a key, a tap or a battle result clears them, and when a phase ends
 * finishScript clears the tables and loads the next phase, while after the last one loadCommands
 * leaves according to menuChoice.
 */
package unnamed;

public final class SceneController {
    /**
     * Script clock of the current phase, counted in update steps. loadCommands sets it to -1 so
     * the first step's increment makes it 0. It does not advance while loadOption is non-zero, and
     * a dialog's return option can set it back to an earlier value.
     */
    public static short frame = -1;
    /**
     * Loading handshake shared by render and update. -1 follows a load request; render moves it to
     * 0; update then parses the script and sets 1; render moves it to 2. -100 means failed or
     * stopped, and both methods stay idle in that state.
     */
    public static byte loadState = -1;
    /**
     * Resource id of the map animation shown on layerName. Only values above zero are drawn and
     * restarted each step as a script map; a battle command sets it to 0 because the battle map is
     * drawn by BattleController.
     */
    public static short mapSlot = -1;
    /**
     * Name of the animation layer that acts as the camera: pans, clamping and every map-to-screen
     * conversion read its position. It is "carton" for script maps and becomes "battleMap" once a
     * battle command runs.
     */
    public static String layerName = "carton";

    //region Constants
    private static final byte STOP_LOAD_DIALOGUE = 2;
    /**
     * Data table loaded only on the first battle command, guarded by soldierLoaded, before the
     * battle script itself is read.
     */
    private static final String SCRIPT_SOLDIER = "/script/scriptSoldier.sc";
    //endregion

    //region Fields
    private static final String[] DEFAULT_MAP_PATHS = {
            "/script/carton0.sc",
            "/script/carton1.sc",
            "/script/carton2.sc"
    };

    /**
     * Elapsed time of the last accepted step. The value -1 lets the first update after a load pass
     * the 30-unit gate at once.
     */
    private static long lastTick = -1L;
    /**
     * Path of the built-in script being played, or null for a dynamic script from loadScript. It
     * only picks the exit after the last phase: loadCommands compares it with the first two
     * DEFAULT_MAP_PATHS entries, and the second one chains into the third through startMap(2).
     */
    private static String scriptPath;
    /**
     * Screen rectangle (x, y, w, h) of the continue prompt under a finished skippable text. It is
     * non-null only while that prompt is up, and update then treats a tap inside it, or any listed
     * key, as the order to close the text.
     */
    private static short[] hitBox;
    /**
     * Handle of the image shown inside the continue prompt; the prompt code removes and re-adds it
     * each time a skippable text finishes.
     */
    private static String pauseSprite = "pausespr";
    /**
     * Pause bits. While any bit is set the frame does not advance and sprites stop animating; 0
     * means the script is playing. Ending a wait clears the whole value, while the continue prompt
     * clears only the stopLoadOption bit.
     */
    private static byte loadOption = 0;
    /**
     * The pause bit that a key or tap clears. It has to be a single bit, because the code tests
     * it with & and clears it with &= ~.
     */
    private static byte stopLoadOption = STOP_LOAD_DIALOGUE;
    /**
     * Text origin of the open text box. Only index 1, the y of the first line, is read; mode 1
     * moves it upward over time to scroll the text.
     */
    private static short[] textPos;
    /**
     * Size of image 664, read once at class load, so render can center that image on a labelled
     * sprite's map position.
     */
    private static int labelIconWidth = GameScreen2.getTileX(664, 0);
    private static int labelIconHeight = GameScreen2.getTileY(664, 0);
    /**
     * Set when the continue prompt is answered. The running text command sees it on the next step,
     * closes the text and clears it.
     */
    private static boolean skipFrame = false;
    /**
     * Tip-panel labels of the dialog options. A dialog's option code indexes this array and
     * commandIcons, and update recognizes the chosen option by comparing the returned text with
     * these entries, so their order fixes what each option code does.
     */
    private static String[] commandNames = {"CARTON_SURE", "CARTON_RETURN", "CARTON_GOON", "CARTON_RETURN1", "CARTON_QUIT"};
    /**
     * Icons paired by index with commandNames.
     */
    private static short[] commandIcons = {2570, 2547, 2570, 2547, 2570};
    /**
     * Frame to rewind to when the CARTON_RETURN option is chosen; showDialog copies it from the
     * value attached to option code 1.
     */
    private static short selectedValue;
    private static String[] pendingNames;
    /**
     * Sprite pool made of parallel arrays indexed by slot. spriteIds holds the script's sprite id,
     * or -1 for a free slot. A spawn fills the first free slot and grows every array by 50 when
     * none is free; removeSprite frees a slot again.
     */
    private static short[] spriteIds;
    private static short[][] spritePos; // x, y, label offset y
    private static String[] spriteTags; // label text
    /**
     * GameScreen2 item name of each slot, "sprite" plus the slot number, so a reused slot reuses
     * the same name.
     */
    private static String[] spriteHandles;
    /**
     * Value passed to GameScreen2.alignText when the sprite is drawn.
     */
    private static byte[] spriteLayers;
    /**
     * 1 once the one-shot animation command has started on the sprite, 0 otherwise.
     */
    private static byte[] spriteAnim;
    private static byte[][] spriteRange; // first and last animation frame
    private static byte[] spriteTimer; // animation tick counter
    private static byte[] spriteVisible; // remaining animation ticks, -1 loops
    private static int[] spriteDelay; // label color
    /**
     * Image effects placed by the CMD_FADE handler: id (-1 free), image id, draw layer and
     * [position mode, x, y]. render draws only entries whose id is above zero.
     */
    private static short[] effectIds;
    private static short[] effectTypes;
    private static byte[] effectLayers;
    private static short[][] effectPos;
    /**
     * Command type codes as they appear in the script bytes; loadCommands and update branch on
     * them in matching order. Codes 2, 3, 4 and 7 read no parameters and have no action in update.
     */
    private static final byte CMD_MAP = 1;
    private static final byte CMD_PAN = 5;
    private static final byte CMD_SHOWIMAGE = 2;
    private static final byte CMD_SHOWIMAGE_SING = 3;
    private static final byte CMD_SHOWIMAGE_NAME = 4;
    private static final byte CMD_TEXT = 6;
    private static final byte CMD_SPAWN = 9;
    private static final byte CMD_END = 8;
    private static final byte CMD_SHAKE = 11;
    private static final byte CMD_MOVE = 10;
    private static final byte CMD_DIALOG = 14;
    private static final byte CMD_FADE = 12;
    private static final byte CMD_FADE2 = 13;
    private static final byte CMD_PLAYMUSIC = 15;
    private static final byte CMD_STOPMUSIC = 16;
    private static final byte CMD_WAITING = 17;
    private static final byte CMD_BATTLE = 18;
    private static final byte CMD_EFFECT_OTHER = 7;
    /**
     * Timed colored rectangles started by CMD_FADE2. The color doubles as the slot marker: -100
     * marks a free slot, and drawing and interpolation handle only values of zero or more.
     * moveFrom is the rectangle for this step, moveStart and moveEnd its end points, all in
     * percent of the screen.
     */
    private static int[] moveIds;
    private static short[][] moveFrom;
    private static short[][] moveStart;
    private static short[][] moveEnd;
    private static short[] moveStartTime;
    private static short[] moveEndTime;
    private static byte[] moveType;
    private static byte[] moveAlpha;
    private static byte[] moveEndAlpha;
    private static byte[] moveStartAlpha;
    /**
     * Color of the text now in the box, copied from the text table when a text command starts.
     */
    private static int textColor;
    /**
     * Window style of the open box; 100 selects the double window in render.
     */
    private static byte boxStyle;
    /**
     * Layout mode of the open text: 0 fits the box to the text, 1 scrolls it, 2 draws parsed
     * tokens.
     */
    private static byte textMode;
    /**
     * Screen rectangle (x, y, w, h) of the open text box, or null when no text is shown. render
     * draws the box only while both textBox and textLines are set.
     */
    private static short[] textBox;
    /**
     * Lines of the shown text; mode 2 keeps the whole text in one entry. When a text ends, its
     * first line is compared with textLines[0] to learn whether it still owns the box.
     */
    private static String[] textLines;
    /**
     * Image drawn beside the box; a value of 0 or less draws none, and a value below 0 also
     * centers lines that fit.
     */
    private static short textIcon;
    private static String textIconName;
    /**
     * Icon side: 0 puts it left of the box, 1 right of it. In mode 0, values 1 and 3 also keep a
     * shrunken one-line box flush with its right edge.
     */
    private static byte textIconAlign;
    /**
     * Image shown by the wait command, named "stop" plus its image id. It is non-null only while
     * that wait holds the script, and stopType selects the single key that ends it.
     */
    private static String stopSprite;
    private static byte stopType;
    /**
     * File name of the battle now running, or null when none runs. battleStart is the frame from
     * which that battle may finish.
     */
    private static String battleName = null;
    private static int battleStart = -1;
    /**
     * Whether the soldier table and city layout were loaded; it is set on the first battle and not
     * cleared afterwards.
     */
    private static boolean soldierLoaded;
    private static byte[] commandType; // 内部のタイプ (internal type)
    private static int[] commandTime; // 内部の時間 (internal time)
    private static short[] commandArg; // 内部の引数 (internal arguments)
    private static boolean[] commandDone; // 未完了のコマンド (command still pending)
    /**
     * Map table for CMD_MAP: resource id (-1 free) and the camera center for each slot.
     */
    private static short[] chainIds;
    private static short[][] chainPos;
    /**
     * Pan table. panIds holds the duration in frames (-1 free or finished), panFrom the target
     * center, panDelta the distance to cover measured at the start, panOrigin the start frame and
     * panStart the frames elapsed.
     */
    private static int[] panIds;
    private static int[] panStart;
    private static int[] panOrigin;
    private static short[][] panFrom;
    private static short[][] panDelta;
    /**
     * Text table for CMD_TEXT, one slot per text: duration (-1 free), start frame (-1 not
     * showing), icon image, icon alignment, message, box rectangle in percent of the screen,
     * color, window style, mode and skippable flag.
     */
    private static int[] textDuration;
    private static int[] textStart;
    private static short[] textSize;
    private static byte[] textAlignArr;
    private static String[] textMessages;
    private static short[][] textRect;
    private static int[] textColors;
    private static byte[] textStyle;
    private static byte[] textMode2;
    private static byte[] textSkippable;
    /**
     * 1 makes finishScript remove the map layer when the phase ends, except in state 14.
     */
    private static byte endMode;
    private static short[] spawnIds; // SpawnId for the command
    private static short[] spawnTypes; // mapped resource id
    private static String[] spawnNames;
    private static byte[] spawnLayer;
    private static byte[] spawnFlags;
    /**
     * Animation ticks to run after spawning, -1 to loop; copied into spriteVisible.
     */
    private static byte[] spawnAlpha;
    /**
     * First and last animation frame, assigned to spriteRange.
     */
    private static byte[][] spawnPos;
    private static short[][] spawnTarget;
    /**
     * Sprite move table: sprite id (-1 free), duration, target position, and per run the delta to
     * cover, the start frame (moveCmdProgress) and the frames elapsed (moveCmdStart). The run
     * fields are 0 and -1 while idle.
     */
    private static short[] moveCmdIds;
    private static byte[] moveCmdFlags;
    private static byte[] moveCmdLayer;
    private static int[] moveCmdTime;
    private static int[] moveCmdStart;
    private static int[] moveCmdProgress;
    private static short[][] moveCmdDelta;
    private static short[][] moveCmdTarget;
    private static byte[] moveCmdAlpha;
    private static byte[][] moveCmdPos;
    /**
     * One-shot animation table: sprite id, animation set to play (a negative value removes without
     * playing) and the flag handed to removeSprite as fadeOut.
     */
    private static short[] shakeIds;
    private static byte[] shakeAmp;
    private static byte[] shakeDur;
    /**
     * Image-effect table for CMD_FADE: effect id, image id, duration in frames, start frame (-1
     * not running), [position mode, x, y] in fadeColor and the draw layer in fadeAlpha, all handed
     * to addEffect.
     */
    private static short[] fadeIds;
    private static short[] fadeTarget;
    private static int[] fadeDur;
    private static int[] fadeStart;
    private static short[][] fadeColor;
    private static byte[] fadeAlpha;
    /**
     * Rectangle moves waiting for CMD_FADE2: color (-100 free or already started), start and end
     * rectangles, duration, and in flashR, flashG and flashB the render pass, start alpha and end
     * alpha.
     */
    private static int[] flashIds;
    private static short[][] flashColors;
    private static short[][] flashEnd;
    private static short[] flashDur;
    private static byte[] flashR;
    private static byte[] flashG;
    private static byte[] flashB;
    private static String[] dialogTexts; // 対話の文字列 (dialogue text)
    private static byte[][] dialogOptions; // 対話のオプション (dialogue options)
    private static int[][] dialogValues; // 対話のオプションの値 (dialogue option values)
    /**
     * Music table for CMD_PLAYMUSIC: track name (null marks a free slot) and the count passed to
     * playMusic.
     */
    private static String[] stopNames;
    private static byte[] stopTypes;
    /**
     * Wait table for CMD_WAITING: image id (set to -1 once shown), screen position, animation set
     * and the index of the key that ends the wait.
     */
    private static short[] stopIds;
    private static short[][] stopPos;
    private static byte[] stopFlagsArr;
    private static byte[] stopTypeArr;
    private static String[] battleNames; // バトル名 (battle name)
    private static int[] battleStarts; // バトルの終わりの時間 (battle end time)
    /**
     * Index of the next script entry to load. loadCommands increments it after each phase, and
     * reset puts it back to 0.
     */
    private static byte commandPhase = 0;
    private static byte[][] scriptCommands; // スクリプトコマンド (script commands)
    /**
     * Exit route used when the script ends or is aborted, set from outside through setMenuChoice.
     */
    private static byte menuChoice;
    /**
     * Screen size read once at class load. It places the skip button and clamps the battle scroll,
     * while other code asks ThreadUtil each time.
     */
    private static int screenW = ThreadUtil.getScreenWidth();
    private static int screenH = ThreadUtil.getScreenHeight();
    /**
     * Rectangle of the skip button in the bottom-right corner; update hit-tests it and render
     * draws it.
     */
    private static short[] bottomBar;
    /**
     * One-shot flag read by consumeFinished. It is set when a script cannot load or leaves through
     * the fallback exit route.
     */
    private static boolean finished = false;
    //endregion

    //region Loading
    /**
     * @param index index into DEFAULT_MAP_PATHS
     */
    public static void startMap(int index) {
        // Restarts from a built-in script: removes the old map layer, rewinds all clocks and opens
        // the path under the stream name that update reads. Nothing is parsed yet; the next render
        // moves loadState to 0, and the update after it reads the entries. An index outside 0 to 2
        // throws from the array access.
        GameScreen2.removeAnimation(layerName, false);
        loadState = -1;
        loadOption = 0;
        frame = -1;
        lastTick = -1L;
        DataReader.openResource(scriptPath = DEFAULT_MAP_PATHS[index], "cartondis");
        finished = false;
        // The skip button's rectangle must exist before update hit-tests it, which can happen
        // before render builds it lazily.
        updateBottomBar();
    }

    /**
     * Prepares a dynamic script picked by name from CopyerList. A null or empty name, or a lookup
     * result of 0 or less, marks the load failed: loadState becomes -100, finished is set and -100
     * is returned. Otherwise the bytes are opened for update to parse, leftover layers are cleared
     * and 0 is returned.
     */
    public static int loadScript(String filename) {
        String SC_CARTON = "cartondis";
        loadState = -1;
        loadOption = 0;
        frame = -1;
        lastTick = -1L;
        // null marks a dynamic script, so the exit routes keyed on the built-in paths do not apply
        // to it.
        scriptPath = null;
        if (filename != null && !filename.equals("")) {
            int scriptIndex;
            if ((scriptIndex = CopyerList.selectDynamicScript(filename)) <= 0) {
                finished = true;
                loadState = -100;
                return -100;
            }
            DataReader.openBytes(CopyerList.loadDynamicScript(scriptIndex), SC_CARTON);
            finished = false;
            updateBottomBar();
            // Backup, game, map and script layers are all cleared so the cut-scene starts on an
            // empty screen.
            GameScreen.discardBackup();
            GameScreen2.removeAnimation(CopyerList.gameName, false);
            GameScreen2.removeAnimation("newfiefmap", false);
            GameScreen2.removeAnimation(layerName, false);
            GameScreen2.flushLayers();
            GameScreen2.resetLayers();
            return 0;
        }
        finished = true;
        loadState = -100;
        return -100;
    }
    //endregion

    //region Update
    public static int update() {
        // Runs one script step and returns -1 on every path. The first call after render has moved
        // loadState to 0 only parses the script. Later calls handle an open dialog, the skip
        // button, the 30-unit step gate, pause release, then every due pending command in list
        // order, and finally sprites, rectangles and a running battle.
        if (loadState == 0) {
            loadState = 1;
            String SC_CARTON = "cartondis";
            // Stream layout: entry count, then each entry as a length followed by that many bytes.
            // Each entry is one phase's command block.
            scriptCommands = new byte[DataReader.readInt2("cartondis")][];
            for (int entry = 0; entry < scriptCommands.length; entry++) {
                int entrySize = DataReader.readInt2(SC_CARTON);
                scriptCommands[entry] = new byte[entrySize];
                DataReader.readBytesInto(SC_CARTON, scriptCommands[entry]);
            }
            DataReader.closeInput(SC_CARTON);
            // Phase 0 starts at once, and loadCommands moves commandPhase on to 1.
            if (scriptCommands != null && scriptCommands[0] != null)
                loadCommands(0);
            return -1;
        }
        // Only -1 and -100 keep update idle; state 1 already runs commands even before render
        // moves it to 2.
        if (loadState == -1 || loadState == -100)
            return -1;
        // While a dialog is open, script time stands still: the frame does not advance and no
        // command runs until an option is picked.
        if (TipPanel.isTipShowing()) {
            int tipResult;
            if ((tipResult = TipPanel.checkTipResult()) >= 0) {
                String tmpTipText = TipPanel.getTipText(tipResult);
                TipPanel.setTipVisible(false);
                // Options are recognized by their label text, matched against commandNames, not by
                // the index the panel returns.
                if (tmpTipText.equals(commandNames[0])) { //CARTON_SURE
                    // CARTON_SURE ends the current phase and loads the next one.
                    finishScript();
                } else if (tmpTipText.equals(commandNames[1])) { //CARTON_RETURN
                    // Rewind: the frame jumps to the value given with the option, and every
                    // command due at or after it is marked pending again so it replays. Example: a
                    // selectedValue of 120 re-arms the commands at 120 and later, while earlier
                    // ones stay done.
                    frame = selectedValue;
                    for (int i = 0; i < commandType.length; i++)
                        if (commandTime[i] >= frame)
                            commandDone[i] = true;
                    return -1;
                } else if (tmpTipText.equals(commandNames[2])) { //CARTON_GOON
                    TipPanel.setTipVisible(false);
                } else if (tmpTipText.equals(commandNames[3])) { //CARTON_RETURN1
                    TipPanel.setTipVisible(false);
                } else if (tmpTipText.equals(commandNames[4])) { //CARTON_QUIT
                    // CARTON_QUIT returns to the previous game state and drops all script data.
                    TipPanel.setTipVisible(false);
                    GameStateMachine.setState(GameStateMachine.getPrevState());
                    reset();
                }
            }
        } else {
            boolean cancelDialogue;
            // The skip button works only while MainMenu2 is ready and the state is not 14, the
            // same condition under which render draws it.
            if (MainMenu2.isReady() && GameStateMachine.getState() != 14) {
                cancelDialogue = false;
                int actionState;
                // A true result from WindowRegistry.fillRect over bottomBar, or key 0x40000, only
                // starts TipPanel's action timer. The abort happens when getActionState reports 2,
                // or at once on key 0x10000.
                if ((actionState = TipPanel.getActionState()) == 0)
                    if (WindowRegistry.fillRect(1, bottomBar[0], bottomBar[1], bottomBar[2], bottomBar[3]) || WindowRegistry.isKeyPressed(0x40000))
                        TipPanel.markActionTime();
                cancelDialogue = WindowRegistry.isKeyPressed(0x10000);
                if (!cancelDialogue && actionState != 2) {
                    cancelDialogue = false;
                } else {
                    // Abort: all script data is dropped and the game leaves by menuChoice, like
                    // the natural end in loadCommands but without its scriptPath checks, and with
                    // state 3 for choice 3.
                    reset();
                    if (menuChoice == 0) {
                        GameStateMachine.setState(2);
                        MainMenu2.showMainMenu();
                        MusicPlayer.setTrack(0, 1, "login.mp3", -1);
                    } else if (menuChoice == 1) {
                        LoginScreen2.centerCamera();
                        LoginScreen2.selectItem(36);
                        GameStateMachine.setState(4);
                    } else if (menuChoice == 2) {
                        GameStateMachine.setState(4);
                        LoginScreen2.openCountryList();
                    } else if (menuChoice == 3) {
                        GameStateMachine.setState(3);
                    } else {
                        finished = true;
                    }
                    cancelDialogue = true;
                }
                if (cancelDialogue)
                    return -1;
            }
            GameStateMachine.getElapsed();
            // Step gate: at most one step per 30 elapsed units. Example: with lastTick 1000,
            // elapsed 1020 returns at once, while elapsed 1035 runs a step.
            if (GameStateMachine.getElapsed() - lastTick < 30L) {
                return -1;
            } else {
                // lastTick takes the current time, so a long gap still gives one step, not
                // several.
                lastTick = GameStateMachine.getElapsed();
                // The frame advances only when no pause bit is set. With a wait image up, this
                // branch instead checks the one key chosen by stopType or a tap on the image.
                if (loadOption == 0) {
                    frame++;
                } else if (stopSprite != null) {
                    GameScreen2.resetText(stopSprite);
                    // Left and top of the wait image on screen.
                    int spriteX = GameScreen2.getTextX(stopSprite) - GameScreen2.getTextAreaX(stopSprite);
                    int spriteY = GameScreen2.getTextY(stopSprite) - GameScreen2.getTextAreaY(stopSprite);
                    int spriteWidth = GameScreen2.getTextWidth(stopSprite);
                    int spriteHeight = GameScreen2.getTextHeight(stopSprite);
                    // stopType picks the key mask: 0 is 8192, 1 to 9 are 16 up to 4096 doubling
                    // each time, 10 is 0x20000, 11 is 0x40000, 12 is 0x10000, 13 is 0x8000, 14 is
                    // 0x4000. The tap area is centered on the image at double size: an image at x
                    // 100 and 40 wide accepts taps from 80 to 160.
                    if ((WindowRegistry.isKeyPressed(8192) && stopType == 0) ||
                            (WindowRegistry.isKeyPressed(16) && stopType == 1) ||
                            (WindowRegistry.isKeyPressed(32) && stopType == 2) ||
                            (WindowRegistry.isKeyPressed(64) && stopType == 3) ||
                            (WindowRegistry.isKeyPressed(128) && stopType == 4) ||
                            (WindowRegistry.isKeyPressed(256) && stopType == 5) ||
                            (WindowRegistry.isKeyPressed(512) && stopType == 6) ||
                            (WindowRegistry.isKeyPressed(1024) && stopType == 7) ||
                            (WindowRegistry.isKeyPressed(2048) && stopType == 8) ||
                            (WindowRegistry.isKeyPressed(4096) && stopType == 9) ||
                            (WindowRegistry.isKeyPressed(0x20000) && stopType == 10) ||
                            (WindowRegistry.isKeyPressed(0x40000) && stopType == 11) ||
                            (WindowRegistry.isKeyPressed(0x10000) && stopType == 12) ||
                            (WindowRegistry.isKeyPressed(0x8000) && stopType == 13) ||
                            (WindowRegistry.isKeyPressed(0x4000) && stopType == 14) ||
                            WindowRegistry.fillRectSolid(1, spriteX - spriteWidth / 2, spriteY - spriteHeight / 2, spriteWidth * 2, spriteHeight * 2)) {
                        // Ending the wait clears every pause bit, not only one, and removes the
                        // wait image.
                        GameScreen2.removeText(stopSprite, false);
                        stopSprite = null;
                        stopType = -1;
                        loadOption = 0;
                    }
                }

                if (mapSlot > 0) {
                    GameScreen2.startAnimation(layerName);
                    GameScreen2.stopAnimation(layerName);
                }

                // While the continue prompt is shown, any key or a tap on it clears the pause bit.
                // skipFrame then tells the text command to close on the next step.
                if (WindowRegistry.isKeyPressed(0x20000) ||
                        WindowRegistry.isKeyPressed(0x40000) ||
                        WindowRegistry.isKeyPressed(8192) ||
                        WindowRegistry.isKeyPressed(16) ||
                        WindowRegistry.isKeyPressed(32) ||
                        WindowRegistry.isKeyPressed(64) ||
                        WindowRegistry.isKeyPressed(128) ||
                        WindowRegistry.isKeyPressed(256) ||
                        WindowRegistry.isKeyPressed(512) ||
                        WindowRegistry.isKeyPressed(1024) ||
                        WindowRegistry.isKeyPressed(2048) ||
                        WindowRegistry.isKeyPressed(4096) ||
                        WindowRegistry.isKeyPressed(4096) ||
                        WindowRegistry.isKeyPressed(0x10000) ||
                        WindowRegistry.isKeyPressed(0x8000) ||
                        WindowRegistry.isKeyPressed(0x4000) ||
                        (hitBox != null && WindowRegistry.fillRectSolid(1, hitBox[0], hitBox[1], hitBox[2], hitBox[3])))
                    if (hitBox != null && loadOption > 0 && (loadOption & stopLoadOption) > 0) {
                        loadOption &= ~stopLoadOption;
                        skipFrame = true;
                    }

                // Keys seen this step are dropped once the pause checks have used them.
                WindowRegistry.clearInput();
                // A command fires when its frame is reached and commandDone is still true. A
                // handler result of true marks it done; false leaves it pending so it runs again
                // next step, which is how pans, moves, texts and image effects last several steps.
                if (commandType != null)
                    for (int frm = 0; frm < commandType.length; frm++) {
                        cancelDialogue = false;
                        byte cmdType;
                        if ((cmdType = commandType[frm]) >= 0) {
                            if (frame >= commandTime[frm] && commandDone[frm] == true) {
                                if (cmdType == CMD_MAP) {
                                    boolean mappingResult = true;
                                    short mapId = commandArg[frm];
                                    // commandArg holds the chainIds slot filled by loadCommands,
                                    // and a free slot does nothing. Switching to another map
                                    // removes the old layer first.
                                    if (chainIds != null && mapId >= 0 && mapId < chainIds.length && chainIds[mapId] >= 0) {
                                        if (mapSlot != chainIds[mapId]) {
                                            GameScreen2.removeAnimation(layerName, false);
                                            mapSlot = chainIds[mapId];
                                        }
                                        // The layer is re-added and centered on the stored point,
                                        // clamped so the view stays inside the map.
                                        if (mapSlot > 0) {
                                            layerName = "carton";
                                            GameScreen2.removeAnimation("carton", false);
                                            GameScreen2.addAnimation(layerName, mapSlot, 0, 0);
                                            short[] adjustedMapXY = clampCamera(chainPos[mapId][0], chainPos[mapId][1]);
                                            GameScreen2.setAnimationX(layerName, adjustedMapXY[0]);
                                            GameScreen2.setAnimationY(layerName, adjustedMapXY[1]);
                                        }
                                    }
                                    // A map command finishes in one step whether or not its slot
                                    // was valid.
                                    cancelDialogue = mappingResult;
                                } else if (cmdType != CMD_SHOWIMAGE &&
                                        cmdType != CMD_SHOWIMAGE_SING &&
                                        cmdType != CMD_SHOWIMAGE_NAME) {
                                    if (cmdType == CMD_PAN) {
                                        boolean panResult = true;
                                        short panId = commandArg[frm];
                                        if (panIds != null && panId >= 0 && panId < panIds.length && panIds[panId] >= 0) {
                                            // Without a map (mapSlot below 0) the pan finishes at
                                            // once.
                                            if (mapSlot < 0)
                                                panResult = true;
                                            else {
                                                int viewW = ThreadUtil.getScreenWidth();
                                                int viewH = ThreadUtil.getScreenHeight();
                                                int camX = panFrom[panId][0];
                                                int camY = panFrom[panId][1];
                                                // First run: the delta becomes the target minus the
                                                // current view center, and the start frame is
                                                // recorded.
                                                if (panDelta[panId][0] == 0 && panDelta[panId][0] == 0 && panStart[panId] == -1 && panOrigin[panId] == -1) {
                                                    panDelta[panId][0] = (short) (panFrom[panId][0] - (GameScreen2.getAnimationX(layerName) + viewW / 2));
                                                    panDelta[panId][1] = (short) (panFrom[panId][1] - (GameScreen2.getAnimationY(layerName) + viewH / 2));
                                                    panStart[panId] = 0;
                                                    panOrigin[panId] = frame;
                                                }
                                                if (panIds[panId] >= 0) {
                                                    // Camera center = target - delta + delta * elapsed /
                                                    // duration. Example: on a 240x320 screen with the
                                                    // layer at (0,0) the view center is (120,160), so
                                                    // target (400,300) gives delta (280,140); with
                                                    // duration 10 at elapsed 5 the center is (260,230),
                                                    // and clampCamera turns it into top-left (140,70).
                                                    // Duration 0 jumps straight to the target.
                                                    panStart[panId] = frame - panOrigin[panId];
                                                    if (panStart[panId] > panIds[panId])
                                                        panStart[panId] = panIds[panId];
                                                    int deltaX = panIds[panId] == 0 ? panDelta[panId][0] : (panDelta[panId][0] * panStart[panId]) / panIds[panId];
                                                    int deltaY = panIds[panId] == 0 ? panDelta[panId][1] : (panDelta[panId][1] * panStart[panId]) / panIds[panId];
                                                    camX = panFrom[panId][0] - panDelta[panId][0] + deltaX;
                                                    camY = panFrom[panId][1] - panDelta[panId][1] + deltaY;
                                                }
                                                short[] adjustedCamXY = clampCamera(camX, camY);
                                                GameScreen2.setAnimationX(layerName, adjustedCamXY[0]);
                                                GameScreen2.setAnimationY(layerName, adjustedCamXY[1]);
                                                // During a battle the scroll is copied into
                                                // BattleController, which draws that map.
                                                if (layerName.equals("battleMap")) {
                                                    BattleController.scrollX = adjustedCamXY[0];
                                                    BattleController.scrollY = adjustedCamXY[1];
                                                }
                                                // Once the full duration has passed the slot is
                                                // freed (duration -1), so a replayed pan finds no
                                                // entry and finishes at once.
                                                if (panStart[panId] == panIds[panId]) {
                                                    panIds[panId] = -1;
                                                    panStart[panId] = -1;
                                                    panOrigin[panId] = -1;
                                                    panDelta[panId][0] = 0;
                                                    panDelta[panId][1] = 0;
                                                    panResult = true;
                                                } else {
                                                    panResult = false;
                                                }
                                            }
                                        }
                                        cancelDialogue = panResult;
                                    } else if (cmdType == CMD_TEXT) {
                                        boolean textResult = true;
                                        short command = commandArg[frm];
                                        if (textMessages != null && command >= 0 && command < textMessages.length && textDuration[command] >= 0) {
                                            // Setup runs once per showing, while textStart is -1.
                                            // The box state is copied into the shared text fields,
                                            // replacing whatever text was shown before.
                                            if (textStart[command] == -1) {
                                                textStart[command] = frame;
                                                textColor = textColors[command];
                                                String tmpMessage = textMessages[command];
                                                // The text before the first full-width colon "："
                                                // becomes the name drawn beside the icon, and the
                                                // rest is the message.
                                                String[] halves = TextWrapper.splitText(tmpMessage, "：", true);
                                                if (halves.length > 1) {
                                                    tmpMessage = halves[1];
                                                    textIconName = halves[0];
                                                } else {
                                                    tmpMessage = halves[0];
                                                    textIconName = null;
                                                }

                                                boxStyle = textStyle[command];
                                                textPos = new short[2];
                                                textMode = textMode2[command];
                                                textIcon = textSize[command];
                                                textIconAlign = textAlignArr[command];
                                                // The rectangle is in percent of the screen.
                                                // Example: (10, 70, 80, 25) on 240x320 gives a box
                                                // at (24, 224), 192 wide and 80 high.
                                                int textX = ThreadUtil.getScreenWidth() * textRect[command][0] / 100;
                                                int textY = ThreadUtil.getScreenHeight() * textRect[command][1] / 100;
                                                int textW = ThreadUtil.getScreenWidth() * textRect[command][2] / 100;
                                                int textH = ThreadUtil.getScreenHeight() * textRect[command][3] / 100;
                                                textBox = new short[]{(short) textX, (short) textY, (short) textW, (short) textH};
                                                textPos[1] = (short) (textBox[1] + 10);
                                                // The first "#" found by indexOf is handed to
                                                // ThreadUtil.replaceAt together with
                                                // CopyerList.gameName.
                                                String tmpTextLocalized = ThreadUtil.replaceAt(tmpMessage, tmpMessage.indexOf("#"), CopyerList.gameName);
                                                // Mode 2 is token text drawn by the tip panel, and
                                                // textLines holds the whole text. Mode 0
                                                // fits the box to the text, and mode 1 scrolls it
                                                // upward.
                                                if (textMode == 2) {
                                                    TipPanel.parseTokens(tmpTextLocalized);
                                                    textLines = new String[]{tmpTextLocalized};
                                                } else {
                                                    textLines = TextWrapper.splitText(tmpTextLocalized, "<br/>", true);
                                                    if (textMode == 0) {
                                                        int textHeight = 0;
                                                        for (int i = 0; i < textLines.length; i++)
                                                            textHeight += TipPanel.measureText(textLines[i], textW - 20);
                                                        textBox[3] = (short) (textHeight + 30);
                                                        if (textLines.length == 1 && UiDraw.stringWidth(textLines[0]) < textW - 20) {
                                                            if (textIconAlign == 1 || textIconAlign == 3)
                                                                textBox[0] = (short) (textBox[0] + textBox[2] - UiDraw.stringWidth(textLines[0]) - 20);
                                                            textBox[2] = (short) (UiDraw.stringWidth(textLines[0]) + 20);
                                                        }
                                                    }
                                                }
                                            }

                                            // Scrolling and the skippable pause run only while the
                                            // text is not being closed and no pause bit is set.
                                            if (!skipFrame && (loadOption & stopLoadOption) == 0) {
                                                if (textMode == 1) {
                                                    if (textBox != null) {
                                                        // Mode 1 scrolls from the bottom of the box toward
                                                        // the top over the duration and stops 10 below the
                                                        // top. Example: height 80, duration 40 and 10 frames
                                                        // elapsed give y = top + 60.
                                                        int tmpTextY = textBox[3] * (frame - textStart[command]) / textDuration[command];
                                                        textPos[1] = (short) (textBox[1] + textBox[3] - tmpTextY);
                                                        if (textPos[1] <= textBox[1] + 10)
                                                            textPos[1] = (short) (textBox[1] + 10);
                                                    }
                                                }
                                                // A skippable text that has run its duration sets
                                                // the pause bit, which freezes the frame, and opens
                                                // the continue prompt in the box's bottom-right
                                                // corner. The guard above keeps this from running
                                                // again while paused.
                                                if (frame - textStart[command] >= textDuration[command] && textSkippable[command] == 1) {
                                                    loadOption |= stopLoadOption;
                                                    // Prompt width: the width of image 3523 plus 10,
                                                    // plus 6 for each 240 pixels of screen width.
                                                    int skippableWidth = GameScreen2.getTileX(3523, 0) + 10 + 6 * ThreadUtil.getScreenWidth() / 240;
                                                    hitBox = new short[]{
                                                            (short) (textBox[0] + textBox[2] - 5 - skippableWidth),
                                                            (short) (textBox[1] + textBox[3] - TipPanel.getFrameHeight(8) - 5),
                                                            (short) skippableWidth,
                                                            (short) TipPanel.getFrameHeight(8)
                                                    };
                                                    GameScreen2.removeText(pauseSprite, false);
                                                    GameScreen2.addTextItem(pauseSprite, 3526, textBox[0] + textBox[2] - 5 - (skippableWidth + GameScreen2.getTileX(3526, 0)) / 2, textBox[1] + textBox[3] - (TipPanel.getFrameHeight(8) + GameScreen2.getTileY(3526, 0)) / 2 - 3, false);
                                                    GameScreen2.scrollText(pauseSprite, 0, -1);
                                                }
                                            }

                                            // The text ends once its duration passes if it is not
                                            // skippable, or on the step after the prompt was
                                            // answered. textStart goes back to -1 so a rewind can
                                            // show it again.
                                            if ((frame - textStart[command] >= textDuration[command] && textSkippable[command] == 0) || skipFrame) {
                                                skipFrame = false;
                                                textStart[command] = -1;
                                                // The first line is rebuilt the same way as at
                                                // setup, to compare it with what the box shows.
                                                String tmpMessage2 = textMessages[command];
                                                String[] halves = TextWrapper.splitText(tmpMessage2, "：", true);
                                                if (halves.length > 1)
                                                    tmpMessage2 = halves[1];
                                                else
                                                    tmpMessage2 = halves[0];

                                                String tmpTextLocalized2 = ThreadUtil.replaceAt(tmpMessage2, tmpMessage2.indexOf("#"), CopyerList.gameName);
                                                String[] newLines = null;
                                                if (textMode == 2) {
                                                    TipPanel.parseTokens(tmpTextLocalized2);
                                                    newLines = new String[]{tmpTextLocalized2};
                                                } else {
                                                    newLines = TextWrapper.splitText(tmpTextLocalized2, "<br/>", true);
                                                }

                                                // The box is cleared only if the box still shows
                                                // this text; a newer text that already replaced it
                                                // stays.
                                                if (textLines != null && textLines[0].equals(newLines[0])) {
                                                    textLines = null;
                                                    textBox = null;
                                                    textPos = null;
                                                    textIconName = null;
                                                    hitBox = null;
                                                }
                                                textResult = true;
                                            } else {
                                                textResult = false;
                                            }
                                        }
                                        // A text reports false while on screen, so it stays
                                        // pending and is handled every step until it closes.
                                        cancelDialogue = textResult;
                                    } else if (cmdType == CMD_SPAWN) {
                                        boolean spawnSpriteResult = true;
                                        int spawnCommand = commandArg[frm];

                                        // A spawn for an id already in the pool reuses that
                                        // sprite. It waits while the sprite still plays a counted
                                        // animation away from its first frame, then changes
                                        // animation, position, label and frame range in place.
                                        if (spawnIds != null && spawnCommand >= 0 && spawnCommand < spawnIds.length && spawnIds[spawnCommand] >= 0) {
                                            int spriteIndex;
                                            if ((spriteIndex = indexOf(spawnIds[spawnCommand], spriteIds)) >= 0) {
                                                boolean spawnPropCond = spriteVisible[spriteIndex] != 0 && GameScreen2.getTextCount(spriteHandles[spriteIndex]) != spriteRange[spriteIndex][0];
                                                if (spawnPropCond)
                                                    spawnSpriteResult = false;
                                                else {
                                                    GameScreen2.scrollText(spriteHandles[spriteIndex], spawnFlags[spawnCommand], -1);
                                                    if (spawnPos[spawnCommand][0] >= GameScreen2.getTextLines(spriteHandles[spriteIndex]))
                                                        spawnPos[spawnCommand][0] = 0;
                                                    GameScreen2.setTextScroll(spriteHandles[spriteIndex], spawnFlags[spawnCommand], spawnPos[spawnCommand][0], true);
                                                    // The item is placed at its map point minus the
                                                    // current layer position.
                                                    GameScreen2.setTextX(spriteHandles[spriteIndex], spawnTarget[spawnCommand][0] - GameScreen2.getAnimationX(layerName));
                                                    GameScreen2.setTextY(spriteHandles[spriteIndex], spawnTarget[spawnCommand][1] - GameScreen2.getAnimationY(layerName));
                                                    // spritePos and spriteRange are assigned the spawn
                                                    // table's arrays by reference, so later position
                                                    // changes made by move commands also land in
                                                    // spawnTarget.
                                                    spriteTags[spriteIndex] = spawnNames[spawnCommand];
                                                    spritePos[spriteIndex] = spawnTarget[spawnCommand];
                                                    spriteLayers[spriteIndex] = spawnLayer[spawnCommand];
                                                    spriteVisible[spriteIndex] = spawnAlpha[spawnCommand];
                                                    spriteRange[spriteIndex] = spawnPos[spawnCommand];
                                                    spriteTimer[spriteIndex] = 0;
                                                    spawnSpriteResult = true;
                                                }
                                            } else {
                                                short spriteId = spawnIds[spawnCommand];
                                                short spawnType = spawnTypes[spawnCommand];
                                                String tag = spawnNames[spawnCommand];
                                                byte spawnFlag = spawnFlags[spawnCommand];
                                                byte position0 = spawnPos[spawnCommand][0];
                                                byte position1 = spawnPos[spawnCommand][1];
                                                byte alpha = spawnAlpha[spawnCommand];
                                                short spawnTarget0 = spawnTarget[spawnCommand][0];
                                                short spawnTarget1 = spawnTarget[spawnCommand][1];
                                                byte layer = spawnLayer[spawnCommand];

                                                // The pool starts with 50 free slots; when none is
                                                // free, every parallel array is replaced by one 50
                                                // slots longer with the old entries copied to the
                                                // front.
                                                if (spriteIds == null) {
                                                    spriteIds = new short[50];
                                                    spritePos = new short[50][3];
                                                    spriteTags = new String[50];
                                                    spriteHandles = new String[50];
                                                    spriteLayers = new byte[50];
                                                    spriteVisible = new byte[50];
                                                    spriteTimer = new byte[50];
                                                    spriteRange = new byte[50][2];
                                                    spriteAnim = new byte[50];
                                                    spriteDelay = new int[50];
                                                    for (int i = 0; i < spriteIds.length; i++)
                                                        spriteIds[i] = -1;
                                                } else {
                                                    if (indexOf(-1, spriteIds) < 0) {
                                                        short[] expandedSpriteIds = new short[spriteIds.length + 50];
                                                        short[][] expandedSpritePos = new short[expandedSpriteIds.length][3];
                                                        String[] expandedSpriteTags = new String[expandedSpriteIds.length];
                                                        String[] expandedSpriteHandles = new String[expandedSpriteIds.length];
                                                        byte[] expandedSpriteLayers = new byte[expandedSpriteIds.length];
                                                        byte[] expandedSpriteAnim = new byte[expandedSpriteIds.length];
                                                        byte[] expandedSpriteVisible = new byte[expandedSpriteIds.length];
                                                        byte[][] expandedSpriteRange = new byte[expandedSpriteIds.length][2];
                                                        byte[] expandedSpriteTimer = new byte[expandedSpriteIds.length];
                                                        int[] expandedSpriteDelay = new int[expandedSpriteIds.length];
                                                        for (int i = 0; i < expandedSpriteIds.length; i++)
                                                            expandedSpriteIds[i] = -1;
                                                        for (int j = 0; j < spriteIds.length; j++) {
                                                            expandedSpriteIds[j] = spriteIds[j];
                                                            expandedSpritePos[j] = spritePos[j];
                                                            expandedSpriteHandles[j] = spriteHandles[j];
                                                            expandedSpriteTags[j] = spriteTags[j];
                                                            expandedSpriteLayers[j] = spriteLayers[j];
                                                            expandedSpriteAnim[j] = spriteAnim[j];
                                                            expandedSpriteVisible[j] = spriteVisible[j];
                                                            expandedSpriteRange[j] = spriteRange[j];
                                                            expandedSpriteTimer[j] = spriteTimer[j];
                                                            expandedSpriteDelay[j] = spriteDelay[j];
                                                        }
                                                        spriteIds = expandedSpriteIds;
                                                        spritePos = expandedSpritePos;
                                                        spriteHandles = expandedSpriteHandles;
                                                        spriteTags = expandedSpriteTags;
                                                        spriteLayers = expandedSpriteLayers;
                                                        spriteAnim = expandedSpriteAnim;
                                                        spriteVisible = expandedSpriteVisible;
                                                        spriteRange = expandedSpriteRange;
                                                        spriteTimer = expandedSpriteTimer;
                                                        spriteDelay = expandedSpriteDelay;
                                                    }
                                                }

                                                int freeIdx;
                                                // A free slot exists here, either found or created
                                                // by the growth above; the label color starts at -1.
                                                if ((freeIdx = indexOf(-1, spriteIds)) >= 0) {
                                                    spriteIds[freeIdx] = spriteId;
                                                    spritePos[freeIdx][0] = spawnTarget0;
                                                    spritePos[freeIdx][1] = spawnTarget1;
                                                    spriteLayers[freeIdx] = layer;
                                                    spriteAnim[freeIdx] = 0;
                                                    spriteTags[freeIdx] = tag;
                                                    spriteVisible[freeIdx] = alpha;
                                                    spriteRange[freeIdx][0] = position0;
                                                    spriteRange[freeIdx][1] = position1;
                                                    spriteTimer[freeIdx] = 0;
                                                    spriteDelay[freeIdx] = -1;
                                                    // The item name is derived from the slot, so
                                                    // GameScreen2 items map one-to-one to pool slots.
                                                    String spriteHandle = "sprite" + freeIdx;
                                                    spriteHandles[freeIdx] = spriteHandle;
                                                    if (spriteTags[freeIdx] != null)
                                                        spriteTags[freeIdx].equals("null");
                                                    // Positions are kept in map coordinates; the item
                                                    // goes to map position minus layer position, and
                                                    // updateSprites repeats that each step as the camera
                                                    // moves.
                                                    GameScreen2.addTextItem(spriteHandle, spawnType, spawnTarget0 - GameScreen2.getAnimationX(layerName), spawnTarget1 - GameScreen2.getAnimationY(layerName));
                                                    GameScreen2.setTextTarget(spriteHandle, spawnType);
                                                    GameScreen2.setTextScroll(spriteHandle, spawnFlag, position0, false);
                                                    // Label distance above the sprite: 100 when
                                                    // CopyerList.getMode() is 1, otherwise 80.
                                                    if (CopyerList.getMode() == 1) {
                                                        spritePos[freeIdx][2] = 100;
                                                    } else {
                                                        spritePos[freeIdx][2] = 80;
                                                    }
                                                }
                                                spawnSpriteResult = true;
                                            }
                                        }
                                        cancelDialogue = spawnSpriteResult;
                                    } else if (cmdType == CMD_END) {
                                        // Ends the phase: the tables are cleared and the next
                                        // phase is loaded, so the loop stops here because
                                        // commandType now belongs to another phase or is null.
                                        finishScript();
                                        break;
                                    } else if (cmdType == CMD_EFFECT_OTHER) {
                                    } else if (cmdType == CMD_SHAKE) {
                                        boolean shakeResult = true;
                                        short shakeCommand = commandArg[frm];
                                        if (shakeIds != null && shakeCommand >= 0 && shakeCommand < shakeIds.length && shakeIds[shakeCommand] >= 0) {
                                            short shakeId = shakeIds[shakeCommand];
                                            byte animState = 0;
                                            int target;
                                            // Starts animation set shakeAmp on the sprite once,
                                            // marked by spriteAnim 1, then waits until its
                                            // remaining ticks reach 0 before removing the sprite
                                            // with shakeDur as the fade flag. A negative set
                                            // removes a present sprite at once, and a missing
                                            // sprite keeps the command pending.
                                            if ((target = indexOf(shakeId, spriteIds)) >= 0) {
                                                String spriteHandle = spriteHandles[target];
                                                if (spriteAnim[target] != 1 && shakeAmp[shakeCommand] >= 0) {
                                                    spriteAnim[target] = 1;
                                                    GameScreen2.scrollText(spriteHandle, shakeAmp[shakeCommand], 0);
                                                    GameScreen2.setTextScroll(spriteHandle, shakeAmp[shakeCommand], 0, true);
                                                }

                                                if ((spriteAnim[target] == 1 && spriteVisible[target] == 0) || shakeAmp[shakeCommand] < 0)
                                                    animState = 1;
                                            }

                                            if (animState != 0) {
                                                removeSprite(shakeId, shakeDur[shakeCommand]);
                                                shakeResult = true;
                                            } else {
                                                shakeResult = false;
                                            }
                                        }
                                        cancelDialogue = shakeResult;
                                    } else if (cmdType == CMD_MOVE) {
                                        boolean moveResult = true;
                                        short moveCommand = commandArg[frm];
                                        if (moveCmdIds != null && moveCommand >= 0 && moveCommand < moveCmdIds.length && moveCmdIds[moveCommand] >= 0) {
                                            short moveCmdId = moveCmdIds[moveCommand];
                                            int target;
                                            // A move for a sprite that is not in the pool finishes
                                            // at once.
                                            if ((target = indexOf(moveCmdId, spriteIds)) < 0) {
                                                moveResult = true;
                                            } else {
                                                int startX = 0;
                                                int startY = 0;
                                                // First run: record the delta from the current
                                                // position to the target and the start frame, and
                                                // switch the sprite's animation, layer, tick count
                                                // and frame range.
                                                if (moveCmdDelta[moveCommand][0] == 0 && moveCmdDelta[moveCommand][0] == 0 && moveCmdStart[moveCommand] == -1 && moveCmdProgress[moveCommand] == -1) {
                                                    moveCmdDelta[moveCommand][0] = (short) (moveCmdTarget[moveCommand][0] - spritePos[target][0]);
                                                    moveCmdDelta[moveCommand][1] = (short) (moveCmdTarget[moveCommand][1] - spritePos[target][1]);
                                                    moveCmdStart[moveCommand] = 0;
                                                    moveCmdProgress[moveCommand] = frame;
                                                    GameScreen2.scrollText(spriteHandles[target], moveCmdFlags[moveCommand], -1);
                                                    GameScreen2.setTextScroll(spriteHandles[target], moveCmdFlags[moveCommand], moveCmdPos[moveCommand][0], true);
                                                    spriteLayers[target] = moveCmdLayer[moveCommand];
                                                    spriteVisible[target] = moveCmdAlpha[moveCommand];
                                                    spriteRange[target] = moveCmdPos[moveCommand];
                                                    spriteTimer[target] = 0;
                                                }

                                                if (moveCmdTime[moveCommand] > 0) {
                                                    // Position = target - delta + delta * elapsed /
                                                    // duration, with Java division truncating toward
                                                    // zero. Example: delta (60,-30), duration 20 and 5
                                                    // frames elapsed give offsets (15,-7), so the sprite
                                                    // sits at target plus (-45,23).
                                                    moveCmdStart[moveCommand] = frame - moveCmdProgress[moveCommand];
                                                    if (moveCmdStart[moveCommand] > moveCmdTime[moveCommand])
                                                        moveCmdStart[moveCommand] = moveCmdTime[moveCommand];
                                                    startX = moveCmdDelta[moveCommand][0] * moveCmdStart[moveCommand] / moveCmdTime[moveCommand];
                                                    startY = moveCmdDelta[moveCommand][1] * moveCmdStart[moveCommand] / moveCmdTime[moveCommand];
                                                    spritePos[target][0] = (short) (moveCmdTarget[moveCommand][0] - moveCmdDelta[moveCommand][0] + startX);
                                                    spritePos[target][1] = (short) (moveCmdTarget[moveCommand][1] - moveCmdDelta[moveCommand][1] + startY);
                                                }

                                                // setTextMargin receives the screen position, while
                                                // spritePos stays in map coordinates.
                                                GameScreen2.setTextMargin(spriteHandles[target], spritePos[target][0] - GameScreen2.getAnimationX(layerName), spritePos[target][1] - GameScreen2.getAnimationY(layerName));
                                                // Done when the elapsed frames reach the duration. A
                                                // duration of 0 finishes on the first step, after
                                                // the animation switch, with the sprite left where
                                                // it was.
                                                if (moveCmdStart[moveCommand] == moveCmdTime[moveCommand]) {
                                                    moveCmdStart[moveCommand] = -1;
                                                    moveCmdProgress[moveCommand] = -1;
                                                    moveCmdDelta[moveCommand][0] = 0;
                                                    moveCmdDelta[moveCommand][1] = 0;
                                                    moveResult = true;
                                                } else {
                                                    moveResult = false;
                                                }
                                            }
                                        }
                                        cancelDialogue = moveResult;
                                    } else if (cmdType == CMD_FADE) {
                                        boolean fadeResult = true;
                                        short fadeCommand = commandArg[frm];
                                        if (fadeIds != null && fadeCommand >= 0 && fadeCommand < fadeIds.length && fadeIds[fadeCommand] >= 0) {
                                            // First run places the image: an effect with the same
                                            // id is moved and re-layered, otherwise addEffect
                                            // creates one, with fadeColor giving [position mode,
                                            // x, y] and fadeAlpha the layer. The image stays until
                                            // duration frames after the start frame, then
                                            // removeEffect takes it down.
                                            if (fadeStart[fadeCommand] < 0) {
                                                int target;
                                                if ((target = indexOf(fadeIds[fadeCommand], effectIds)) >= 0) {
                                                    effectPos[target][0] = fadeColor[fadeCommand][0];
                                                    effectPos[target][1] = fadeColor[fadeCommand][1];
                                                    effectPos[target][2] = fadeColor[fadeCommand][2];
                                                    effectLayers[target] = fadeAlpha[fadeCommand];
                                                } else {
                                                    target = addEffect(fadeIds[fadeCommand], fadeTarget[fadeCommand], fadeColor[fadeCommand][0], fadeColor[fadeCommand][1], fadeColor[fadeCommand][2], fadeAlpha[fadeCommand]);
                                                }

                                                if (target >= 0)
                                                    fadeStart[fadeCommand] = frame;
                                            }

                                            if (frame - fadeStart[fadeCommand] >= fadeDur[fadeCommand]) {
                                                removeEffect(fadeIds[fadeCommand]);
                                                fadeStart[fadeCommand] = -1;
                                                fadeResult = true;
                                            } else {
                                                fadeResult = false;
                                            }
                                        }
                                        cancelDialogue = fadeResult;
                                    } else if (cmdType == CMD_FADE2) {
                                        boolean fadeResult2 = true;
                                        short fade2Command = commandArg[frm];
                                        if (flashIds != null && fade2Command >= 0 && fade2Command < flashIds.length && flashIds[fade2Command] > -100) {
                                            // Hands the rectangle to the move pool, starting now
                                            // and ending duration frames later; the slot is then
                                            // marked -100 so the command cannot start it twice.
                                            // Because -100 is the marker, a color of -1 still
                                            // counts as an entry.
                                            addMove(frame, (short) (frame + flashDur[fade2Command]), flashR[fade2Command], flashIds[fade2Command], flashG[fade2Command], flashB[fade2Command], flashColors[fade2Command], flashEnd[fade2Command]);
                                            flashIds[fade2Command] = -100;
                                            flashColors[fade2Command] = null;
                                            flashEnd[fade2Command] = null;
                                            fadeResult2 = true;
                                        }
                                        cancelDialogue = fadeResult2;
                                    } else if (cmdType == CMD_DIALOG) {
                                        short dialogCommand = commandArg[frm];
                                        // The dialog opens over the script, and update stops
                                        // stepping until an option is picked.
                                        cancelDialogue = showDialog(dialogCommand);
                                    } else if (cmdType == CMD_PLAYMUSIC) {
                                        short playCommand = commandArg[frm];
                                        cancelDialogue = true;
                                        if (stopNames != null && stopNames[playCommand] != null) {
                                            // Plays the named track with the stored count; the
                                            // command is done in one step either way.
                                            GameScreen2.playMusic(stopNames[playCommand], stopTypes[playCommand]);
                                            cancelDialogue = true;
                                        }
                                    } else if (cmdType == CMD_STOPMUSIC) {
                                        GameScreen2.resetMusic();
                                        cancelDialogue = true;
                                    } else if (cmdType == CMD_WAITING) {
                                        short waitCommand = commandArg[frm];
                                        boolean waitResult = false;
                                        // Pauses the script by setting the pause bit and shows the
                                        // wait image at its screen position. The slot is consumed
                                        // so the image is shown once; the pause ends in the
                                        // loadOption branch near the top of the step.
                                        if (stopIds != null && waitCommand >= 0 && waitCommand < stopIds.length && stopIds[waitCommand] > 0) {
                                            loadOption |= stopLoadOption;
                                            stopSprite = "stop" + stopIds[waitCommand];
                                            stopType = stopTypeArr[waitCommand];
                                            GameScreen2.addTextItem(stopSprite, stopIds[waitCommand], stopPos[waitCommand][0], stopPos[waitCommand][1]);
                                            GameScreen2.scrollText(stopSprite, stopFlagsArr[waitCommand], -1);
                                            stopIds[waitCommand] = -1;
                                            stopPos[waitCommand] = null;
                                            stopFlagsArr[waitCommand] = -1;
                                            stopTypeArr[waitCommand] = -1;
                                            waitResult = true;
                                        }
                                        cancelDialogue = waitResult;
                                    } else if (cmdType == CMD_BATTLE) {
                                        short battleCommand = commandArg[frm];
                                        if (battleNames != null && battleNames[battleCommand] != null) {
                                            // Only one battle runs at a time; a battle command
                                            // arriving while one runs is consumed without starting
                                            // anything.
                                            if (battleName == null) {
                                                battleName = battleNames[battleCommand];
                                                // battleStart is the frame from which the battle may
                                                // end: the current frame plus the stored count.
                                                battleStart = frame + battleStarts[battleCommand];
                                                GameScreen2.removeAnimation(layerName, false);
                                                // Soldier data and the city layout are loaded only
                                                // on the first battle.
                                                if (!soldierLoaded) {
                                                    soldierLoaded = true;
                                                    String SC_SOLDIER = "soldier";
                                                    DataReader.openResource(SCRIPT_SOLDIER, SC_SOLDIER);
                                                    DataTable.load(SC_SOLDIER);
                                                    DataReader.closeInput(SC_SOLDIER);
                                                    CityMap.computeLayout();
                                                }
                                                BattleController.battleMode = 6;
                                                String SC_FIGHT = "fight";
                                                DataReader.openResource("/script/" + battleNames[battleCommand], SC_FIGHT);
                                                BattleController.handleWatchInfo(SC_FIGHT);
                                                DataReader.closeInput(SC_FIGHT);
                                                // From here the camera layer is the battle map.
                                                // mapSlot 0 keeps render from drawing a script map,
                                                // and the scroll is clamped so the view ends at the
                                                // map's right margin and bottom edge.
                                                layerName = "battleMap";
                                                mapSlot = 0;
                                                if (BattleController.scrollX + screenW > BattleController.mapWidth - BattleController.marchMargins[1])
                                                    BattleController.scrollX = BattleController.mapWidth - BattleController.marchMargins[1] - screenW;
                                                if (BattleController.scrollY + screenH > BattleController.mapHeight)
                                                    BattleController.scrollY = BattleController.mapHeight - screenH;
                                                GameScreen2.setAnimationX(layerName, BattleController.scrollX);
                                                GameScreen2.setAnimationY(layerName, BattleController.scrollY);
                                            }
                                            // The slot is consumed whether or not a battle
                                            // started.
                                            battleNames[battleCommand] = null;
                                            battleStarts[battleCommand] = -1;
                                        }
                                        cancelDialogue = true;
                                    }
                                }

                                // Stops the loop if a handler cleared the command tables.
                                if (commandType == null)
                                    break;
                                if (cancelDialogue)
                                    commandDone[frm] = false;
                            }
                        }
                    }
                if (hitBox != null)
                    GameScreen2.resetText(pauseSprite);
                updateSprites();
                updateMoves();
                // A battle freezes the frame once it reaches battleStart. When BattleController
                // reports a result at or after that frame, the battle is torn down and all pause
                // bits are cleared; a result before it only sets battleResultReady.
                if (battleName != null) {
                    if (loadOption == 0 && frame >= battleStart)
                        loadOption |= stopLoadOption;
                    BattleController.updateEvents();
                    WindowRegistry.clearInput();
                    BattleController.cameraLocked = true;
                    if (BattleController.pollBattleResult()) {
                        if (frame >= battleStart) {
                            BattleController.resetBattleState();
                            GameScreen2.removeAnimation(layerName, false);
                            battleStart = -1;
                            battleName = null;
                            loadOption = 0;
                        } else {
                            BattleController.battleResultReady = true;
                        }
                    }
                }
            }
        }
        WindowRegistry.clearInput();
        return -1;
    }
    //endregion

    //region Render
    public static void render() {
        // Draws one frame from the state update left. While loading, -1 becomes 0 so update will
        // parse, 1 becomes 2 so the script runs, and only the loading message is drawn. Otherwise
        // the draw order is map, battle, rectangles of pass 0, image effects, sprites with labels,
        // text box with icon and prompt, rectangles of pass 1, wait image, dialog and skip button.
        if (loadState == -1 || loadState == 1) {
            loadState++;
            UiDraw.setColor(0);
            UiDraw.fillRect(0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            String tmpInfo = LocaleStrings.localize(144, "di_载入动画", null);
            // The loading message is centered on a black screen.
            TipPanel.drawOutlinedText(tmpInfo, (ThreadUtil.getScreenWidth() - UiDraw.stringWidth(tmpInfo)) / 2, (ThreadUtil.getScreenHeight() - UiDraw.getFontHeight()) / 2, GameScreen.palette[0], 0, 0);
            return;
        } else if (loadState == -100)
            return;

        // Only a script map (mapSlot above 0) is drawn here; a battle map is drawn by
        // BattleController.render.
        if (mapSlot > 0) {
            GameScreen2.renderAnimation(layerName);
            GameScreen2.drawAnimation(layerName, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }

        if (battleName != null)
            BattleController.render();
        renderMoves(0);
        if (effectIds != null) {
            for (int i = 0; i < effectIds.length; i++) {
                if (effectIds[i] > 0) {
                    int effectX;
                    int effectY;
                    // position mode 0 is in percent of the screen, otherwise in map coordinates
                    if (effectPos[i][0] == 0) {
                        effectX = ThreadUtil.getScreenWidth() * effectPos[i][1] / 100;
                        effectY = ThreadUtil.getScreenHeight() * effectPos[i][2] / 100;
                    } else {
                        effectX = effectPos[i][1] - GameScreen2.getAnimationX(layerName);
                        effectY = effectPos[i][2] - GameScreen2.getAnimationY(layerName);
                    }
                    // Image 1844 is drawn through MainMenu2.drawBackground, ignoring the effect's
                    // position and layer.
                    if (effectTypes[i] == 1844) {
                        MainMenu2.drawBackground();
                    } else {
                        GameScreen2.drawImage(effectTypes[i], effectX, effectY, effectLayers[i]);
                    }
                }
            }
        }
        if (spriteIds != null) {
            // sortTexts gives the draw order, and each sorted name is matched back to its slot to
            // find the label data.
            String[] activeEntries = GameScreen2.sortTexts(spriteHandles);
            for (int i = 0; i < activeEntries.length; i++)
                for (int handleIdx = 0; handleIdx < spriteHandles.length; handleIdx++) {
                    if (spriteHandles[handleIdx] == null || spriteHandles[handleIdx].equals(""))
                        continue;
                    if (activeEntries[i].equals(spriteHandles[handleIdx])) {
                        String txt = activeEntries[i];
                        // Skips sprites whose box lies fully off screen: left = textX - areaX,
                        // drawn when left + width >= 0 and left <= screen width, and the same for
                        // y.
                        if (GameScreen2.getTextX(txt) - GameScreen2.getTextAreaX(txt) + GameScreen2.getTextWidth(txt) >= 0 &&
                                GameScreen2.getTextX(txt) - GameScreen2.getTextAreaX(txt) <= ThreadUtil.getScreenWidth() &&
                                GameScreen2.getTextY(txt) - GameScreen2.getTextAreaY(txt) + GameScreen2.getTextHeight(txt) >= 0 &&
                                GameScreen2.getTextY(txt) - GameScreen2.getTextAreaY(txt) <= ThreadUtil.getScreenHeight()) {
                            // A labelled sprite, whose tag is neither null nor "null", gets image
                            // 664 centered on its map position and its label drawn spritePos[2]
                            // pixels above the item; "#" shows the game name in a fixed color.
                            if (spriteTags[handleIdx] != null && !spriteTags[handleIdx].equals("null"))
                                GameScreen2.drawImage(664, spritePos[handleIdx][0] - GameScreen2.getAnimationX(layerName) - labelIconWidth / 2, spritePos[handleIdx][1] - GameScreen2.getAnimationY(layerName) - labelIconHeight / 2, 0);
                            GameScreen2.alignText(txt, spriteLayers[handleIdx]);
                            if (spriteTags[handleIdx] != null && !spriteTags[handleIdx].equals("null")) {
                                int labelColor = spriteDelay[handleIdx];
                                String str1;
                                if ((str1 = spriteTags[handleIdx]).equals("#")) {
                                    labelColor = 10040013;
                                    str1 = CopyerList.gameName;
                                }
                                TipPanel.drawOutlinedText(str1, GameScreen2.getTextX(txt) - UiDraw.stringWidth(str1) / 2, GameScreen2.getTextY(txt) - spritePos[handleIdx][2], labelColor, 0, 0);
                            }
                        }
                        break;
                    }
                }
        }

        GameStateMachine.getElapsed();
        if (textBox != null && textLines != null) {
            // Style 100 draws window 4 with window 5 inset by 5 on each side; any other style is
            // passed through as the window type.
            if (boxStyle == 100) {
                TipPanel.drawWindow(4, textBox[0], textBox[1], textBox[2], textBox[3]);
                TipPanel.drawWindow(5, textBox[0] + 5, textBox[1] + 5, textBox[2] - 10, textBox[3] - 10);
            } else {
                TipPanel.drawWindow(boxStyle, textBox[0], textBox[1], textBox[2], textBox[3]);
            }
            // Mode 2 draws the parsed tokens clipped to the inner area, 10 in from each edge.
            if (textMode == 2) {
                int left = textBox[0] + 10;
                int width = textBox[2] - 20;
                TipPanel.drawTokens(left, textPos[1], left, textBox[1] + 10, width, textBox[3] - 20);
            } else {
                int left = textBox[0] + 10;
                int width = textBox[2] - 20;
                int lineOffset = 0;
                for (int i = 0; i < textLines.length; i++) {
                    String str2 = textLines[i];
                    int j = left;
                    int k = 2 * UiDraw.getFontHeight();
                    if (UiDraw.stringWidth(str2) <= width) {
                        if (textIcon < 0)
                            j = (short) (left + (width - UiDraw.stringWidth(str2)) / 2);
                        k = UiDraw.getFontHeight();
                    }
                    TipPanel.drawShadowedText(str2, j, textPos[1] + lineOffset, left, textBox[1] + 10, width, textBox[3] - 20, textColor, 0);
                    lineOffset += k;
                }
            }

            // The icon sits left of the box with its right edge 5 pixels off (alignment 0) or 5
            // pixels right of it (alignment 1); other alignments leave it at (0,0). The name goes
            // 3 pixels below the icon. A "#" name swaps in CopyerList.gameStage and the game name
            // and keeps them for later frames.
            if (textIcon > 0 && textIcon >= 0) {
                int xPos = GameScreen2.getTileX(textIcon, 0);
                int yPos = GameScreen2.getTileY(textIcon, 0);
                int aoX = 0;
                short aoY = 0;
                if (textIconAlign == 0) {
                    aoX = textBox[0] - 5 - xPos;
                    aoY = textBox[1];
                } else if (textIconAlign == 1) {
                    aoX = textBox[0] + textBox[2] + 5;
                    aoY = textBox[1];
                }
                if (textIconName != null) {
                    if (textIconName.equals("#")) {
                        textIcon = CopyerList.gameStage;
                        textIconName = CopyerList.gameName;
                    }
                    TipPanel.drawOutlinedText(textIconName, aoX, aoY + yPos + 3, GameScreen.palette[0], 0, 0);
                }

                GameScreen2.drawImage(textIcon, aoX, aoY, 0);
            }

            // The continue prompt is drawn over the box while hitBox is set.
            if (hitBox != null) {
                TipPanel.drawTextPanel(hitBox[0], hitBox[1], 8, hitBox[2], "", true);
                GameScreen2.alignText(pauseSprite, 0);
            }
        }

        // Pass 1 rectangles are drawn above the text box, while pass 0 went under the image
        // effects and sprites.
        renderMoves(1);
        if (stopSprite != null)
            GameScreen2.alignText(stopSprite, 0);
        CopyerList.isJ2meBuild();
        if (TipPanel.isTipShowing())
            TipPanel.drawTip();
        if (loadOption != 0 && stopSprite != null)
            GameScreen2.alignText(stopSprite, 0);
        // The skip button shows under the same condition update uses to hit-test it; its rectangle
        // is built here if loading did not build it.
        if (MainMenu2.isReady() && GameStateMachine.getState() != 14) {
            if (bottomBar == null) {
                int barWidth = GameScreen2.getTileX(3575, 0);
                int barHeight = GameScreen2.getTileY(3575, 0);
                bottomBar = new short[]{
                        (short) (screenW - barWidth - 10),
                        (short) (screenH - 10 - barHeight),
                        (short) barWidth,
                        (short) barHeight};
            }

            GameScreen2.drawImage(3575, bottomBar[0], bottomBar[1], 0);
        }
    }
    //endregion

    //region SpriteAndMove
    private static void updateSprites() {
        // Runs once per step after the commands. It keeps every live sprite on its map position as
        // the camera moves and advances its animation frame. Animation runs only while no pause
        // bit is set and the sprite has ticks left (above 0, counted down each step) or loops
        // (-1).
        if (spriteIds != null)
            for (int i = 0; i < spriteIds.length; i++) {
                if (spriteIds[i] >= 0) {
                    String tmpSpriteHandle = spriteHandles[i];
                    GameScreen2.setTextX(tmpSpriteHandle, spritePos[i][0] - GameScreen2.getAnimationX(layerName));
                    GameScreen2.setTextY(tmpSpriteHandle, spritePos[i][1] - GameScreen2.getAnimationY(layerName));
                    int textCount = GameScreen2.getTextCount(tmpSpriteHandle);
                    int textIndex = GameScreen2.getTextIndex(tmpSpriteHandle);
                    if ((spriteVisible[i] > 0 || spriteVisible[i] == -1) && loadOption == 0) {
                        if (spriteVisible[i] > 0) {
                            spriteVisible[i] = (byte) (spriteVisible[i] - 1);
                            // On the step where the count reaches 0 the rest is skipped, including
                            // the scroll update, so the sprite holds its last frame.
                            if (spriteVisible[i] == 0)
                                continue;
                        }
                        spriteTimer[i] = (byte) (spriteTimer[i] + 1);
                        // One frame every third step. endIdx is the range's last frame, or the
                        // item's last line when that bound is 0 or too high. A frame below the
                        // range jumps to its start, the end wraps to the start, and a frame above
                        // the end stays. Example: range (2,5) plays 2, 3, 4, 5, 2.
                        if (spriteTimer[i] == 3) {
                            spriteTimer[i] = 0;
                            int endIdx = spriteRange[i][1];
                            if (spriteRange[i][1] == 0 || endIdx >= GameScreen2.getTextLines(tmpSpriteHandle))
                                endIdx = GameScreen2.getTextLines(tmpSpriteHandle) - 1;
                            if (textCount >= spriteRange[i][0] && textCount < endIdx) {
                                textCount++;
                            } else if (textCount < spriteRange[i][0]) {
                                textCount = spriteRange[i][0];
                            } else if (textCount == endIdx) {
                                textCount = spriteRange[i][0];
                            }
                        }
                    }
                    GameScreen2.setTextScroll(tmpSpriteHandle, textIndex, textCount, false);
                }
            }
    }

    /**
     * Advances every live rectangle by one step. Once the frame passes the end frame the slot is
     * freed (-100); otherwise rectangle and alpha are interpolated linearly. Example: start frame
     * 10, end 30, height 0 to 100, alpha 0 to 100, so at frame 20 both are 50. Equal start and end
     * frames leave the start values.
     */
    private static void updateMoves() {
        if (moveIds != null && moveEndTime != null) {
            for (int i = 0; i < moveIds.length; i++)
                if (moveIds[i] >= 0) {
                    if (moveEndTime[i] < frame) {
                        moveIds[i] = -100;
                        moveEndTime[i] = -1;
                        moveFrom[i] = null;
                        moveStart[i] = null;
                        moveEnd[i] = null;
                        moveStartTime[i] = -1;
                        moveType[i] = -1;
                        moveAlpha[i] = -1;
                    } else if (moveEndTime[i] > moveStartTime[i]) {
                        int j = frame - moveStartTime[i];
                        int k = moveEndTime[i] - moveStartTime[i];
                        moveFrom[i][0] = (short) (moveStart[i][0] + j * (moveEnd[i][0] - moveStart[i][0]) / k);
                        moveFrom[i][1] = (short) (moveStart[i][1] + j * (moveEnd[i][1] - moveStart[i][1]) / k);
                        moveFrom[i][2] = (short) (moveStart[i][2] + j * (moveEnd[i][2] - moveStart[i][2]) / k);
                        moveFrom[i][3] = (short) (moveStart[i][3] + j * (moveEnd[i][3] - moveStart[i][3]) / k);
                        moveAlpha[i] = (byte) (moveStartAlpha[i] + j * (moveEndAlpha[i] - moveStartAlpha[i]) / k);
                    }
                }
        }
    }

    /**
     * Stores a rectangle move in the first free slot (-100), creating 100 slots or growing by 100.
     * id is the color and must be 0 or more to be drawn. moveFrom gets a copy of from, so
     * interpolation never writes into the start rectangle; from and to are kept as the end points.
     * Returns the slot.
     */
    private static int addMove(short st, short en, byte type, int id, byte startAlpha, byte endAlpha, short[] from, short[] to) {
        int i;
        if (moveIds == null) {
            moveIds = new int[100];
            moveFrom = new short[100][];
            moveStart = new short[100][];
            moveEnd = new short[100][];
            moveStartTime = new short[100];
            moveEndTime = new short[100];
            moveType = new byte[100];
            moveAlpha = new byte[100];
            moveStartAlpha = new byte[100];
            moveEndAlpha = new byte[100];
            for (int j = 0; j < moveIds.length; j++)
                moveIds[j] = -100;
            i = 0;
        } else if ((i = MathUtil.indexOf(-100, moveIds)) < 0) {
            int newLength = moveIds.length + 100;
            i = moveIds.length;
            int[] tmpMoveIds = new int[newLength];
            short[][] tmpMoveFrom = new short[newLength][];
            short[][] tmpMoveStart = new short[newLength][];
            short[][] tmpMoveEnd = new short[newLength][];
            short[] tmpMoveStartTime = new short[newLength];
            short[] tmpMoveEndTime = new short[newLength];
            byte[] tmpMoveType = new byte[newLength];
            byte[] tmpMoveAlpha = new byte[newLength];
            byte[] tmpMoveEndAlpha = new byte[newLength];
            byte[] tmpMoveStartAlpha = new byte[newLength];
            for (int n = 0; n < tmpMoveIds.length; n++)
                tmpMoveIds[n] = -100;
            for (int n = 0; n < moveIds.length; n++) {
                tmpMoveIds[n] = moveIds[n];
                tmpMoveFrom[n] = moveFrom[n];
                tmpMoveStart[n] = moveStart[n];
                tmpMoveEnd[n] = moveEnd[n];
                tmpMoveStartTime[n] = moveStartTime[n];
                tmpMoveEndTime[n] = moveEndTime[n];
                tmpMoveType[n] = moveType[n];
                tmpMoveAlpha[n] = moveAlpha[n];
                tmpMoveStartAlpha[n] = moveStartAlpha[n];
                tmpMoveEndAlpha[n] = moveEndAlpha[n];
            }
            moveIds = tmpMoveIds;
            moveFrom = tmpMoveFrom;
            moveStart = tmpMoveStart;
            moveEnd = tmpMoveEnd;
            moveStartTime = tmpMoveStartTime;
            moveEndTime = tmpMoveEndTime;
            moveType = tmpMoveType;
            moveAlpha = tmpMoveAlpha;
            moveStartAlpha = tmpMoveStartAlpha;
            moveEndAlpha = tmpMoveEndAlpha;
        }
        if (i >= 0) {
            moveIds[i] = id;
            moveFrom[i] = new short[]{from[0], from[1], from[2], from[3]};
            moveStart[i] = from;
            moveEnd[i] = to;
            moveStartTime[i] = st;
            moveEndTime[i] = en;
            moveType[i] = type;
            moveStartAlpha[i] = startAlpha;
            moveEndAlpha[i] = endAlpha;
            moveAlpha[i] = startAlpha;
            return i;
        }
        return -1;
    }

    /**
     * Draws the moves of one pass, the type given at creation, as boxes in the move's color and
     * current alpha. Rectangles are in percent of the screen, so x 50 on a 240-wide screen is 120.
     */
    private static void renderMoves(int type) {
        if (moveIds != null && moveType != null) {
            for (int i = 0; i < moveIds.length; i++) {
                if (moveIds[i] >= 0 && type == moveType[i]) {
                    UiDraw.setColor(moveIds[i]);
                    int j = ThreadUtil.getScreenWidth() * moveFrom[i][0] / 100;
                    int k = ThreadUtil.getScreenHeight() * moveFrom[i][1] / 100;
                    int m = ThreadUtil.getScreenWidth() * moveFrom[i][2] / 100;
                    int n = ThreadUtil.getScreenHeight() * moveFrom[i][3] / 100;
                    GameScreen.drawBox(moveIds[i], moveAlpha[i], j, k, m, n);
                }
            }
        }
    }
    //endregion

    //region Reset
    public static void reset() {
        // Drops everything the script holds: per-phase tables and sprites through
        // resetBattleState, the map layer, all screen layers and the parsed script, and returns to
        // phase 0. Called on abort, on quit from a dialog and when the last phase ends.
        resetBattleState();
        GameScreen2.removeAnimation(layerName, false);
        GameScreen2.flushLayers();
        GameScreen2.resetLayers();
        scriptCommands = null;
        commandPhase = 0;
    }

    /**
     * Clears the per-phase tables so the next loadCommands allocates them fresh, removes every
     * sprite item from GameScreen2 before dropping the pool, tears down a running battle, closes
     * the text box and removes the continue image. finishScript and reset both use it.
     */
    private static void resetBattleState() {
        textDuration = null;
        textMessages = null;
        textRect = null;
        textStart = null;
        textColors = null;
        textStyle = null;
        textMode2 = null;
        textSize = null;
        textAlignArr = null;
        chainIds = null;
        chainPos = null;
        panIds = null;
        panFrom = null;
        panDelta = null;
        spawnIds = null;
        spawnTypes = null;
        spawnFlags = null;
        spawnLayer = null;
        spawnTarget = null;
        spawnAlpha = null;
        spawnNames = null;
        spawnPos = null;
        moveCmdIds = null;
        moveCmdTime = null;
        moveCmdTarget = null;
        moveCmdDelta = null;
        moveCmdStart = null;
        moveCmdProgress = null;
        moveCmdFlags = null;
        moveCmdLayer = null;
        moveCmdPos = null;
        moveCmdAlpha = null;
        shakeIds = null;
        shakeAmp = null;
        shakeDur = null;
        flashIds = null;
        flashColors = null;
        flashEnd = null;
        flashDur = null;
        flashR = null;
        flashG = null;
        flashB = null;
        fadeIds = null;
        fadeTarget = null;
        fadeAlpha = null;
        fadeDur = null;
        fadeColor = null;
        fadeStart = null;
        dialogTexts = null;
        dialogOptions = null;
        dialogValues = null;
        stopNames = null;
        stopTypes = null;
        stopIds = null;
        stopPos = null;
        stopFlagsArr = null;
        battleNames = null;
        battleStarts = null;
        commandTime = null;
        commandType = null;
        commandArg = null;
        commandDone = null;
        pendingNames = null;
        // Sprite items are removed here while their names are still known.
        if (spriteHandles != null)
            for (int i = 0; i < spriteHandles.length; i++) {
                if (spriteHandles[i] == null || spriteHandles[i].equals(""))
                    continue;
                GameScreen2.removeText(spriteHandles[i], false);
            }

        spriteIds = null;
        spritePos = null;
        spriteHandles = null;
        spriteLayers = null;
        spriteAnim = null;
        spriteTags = null;
        spriteVisible = null;
        spriteRange = null;
        spriteTimer = null;
        spriteDelay = null;
        effectIds = null;
        effectTypes = null;
        effectLayers = null;
        effectPos = null;
        moveIds = null;
        moveFrom = null;
        moveEnd = null;
        moveStartTime = null;
        moveEndTime = null;
        moveType = null;
        moveAlpha = null;
        moveStartAlpha = null;
        moveEndAlpha = null;
        if (battleName != null)
            BattleController.resetBattleState();
        textBox = null;
        textLines = null;
        textPos = null;
        hitBox = null;
        battleName = null;
        GameScreen2.removeText(pauseSprite, true);
    }

    /**
     * Ends the current phase and loads the next, since commandPhase already points past it; when
     * none is left, loadCommands performs the exit. endMode 1 also removes the map layer unless
     * the state is 14. Returns true.
     */
    private static boolean finishScript() {
        resetBattleState();
        if (endMode == 1 && GameStateMachine.getState() != 14)
            GameScreen2.removeAnimation(layerName, false);
        loadCommands(commandPhase);
        return true;
    }
    //endregion

    //region Dialog
    private static boolean showDialog(int index) {
        // Opens the tip-panel dialog of one dialog slot. Each option code indexes commandNames and
        // commandIcons, and code 1 also sets selectedValue to its value. Example: codes {0,1} with
        // values {0,120} show CARTON_SURE and CARTON_RETURN, and choosing the second rewinds to
        // frame 120. Returns true whether or not the slot exists, so the command never waits.
        if (dialogTexts != null &&
                index >= 0 &&
                index < dialogTexts.length &&
                dialogTexts[index] != null) {
            String[] commandNamesFiltered = new String[dialogOptions[index].length];
            short[] commandIconsFiltered = new short[dialogOptions[index].length];
            for (int i = 0; i < dialogOptions[index].length; i++) {
                commandNamesFiltered[i] = commandNames[dialogOptions[index][i]];
                commandIconsFiltered[i] = commandIcons[dialogOptions[index][i]];
                if (dialogOptions[index][i] == 1)
                    selectedValue = (short) dialogValues[index][i];
            }

            TipPanel.openDialog(dialogTexts[index], commandNamesFiltered, commandIconsFiltered, new String[dialogOptions.length], 0);
            TipPanel.setTipVisible(true);
            return true;
        }
        return true;
    }
    //endregion

    //region Commands
    public static void setMenuChoice(int i) {
        // Sets the exit route: 0 shows MainMenu2 in state 2, 1 selects LoginScreen2 item 36 in
        // state 4, 2 opens LoginScreen2's country list in state 4, 3 depends on scriptPath, and
        // any other value sets finished. The value is stored as a byte.
        menuChoice = (byte) i;
    }

    /**
     * Parses one script entry into the command list and the per-type tables. Each command is a
     * type byte and a start frame followed by the fields of its type, and the table slot it lands
     * in goes into commandArg. A missing or out-of-range entry means the script is over:
     * everything is reset and the game leaves by menuChoice.
     */
    private static void loadCommands(int index) {
        if (scriptCommands == null || index >= scriptCommands.length || scriptCommands[index] == null) {
            scriptCommands = null;
            commandPhase = 0;
            frame = -1;
            reset();
            if (menuChoice == 0) {
                GameStateMachine.setState(2);
                // At the natural end, the first built-in script goes to the press-key screen
                // instead of the main menu.
                if (DEFAULT_MAP_PATHS[0].equals(scriptPath)) {
                    MainMenu2.enterPressKeyState();
                } else {
                    MainMenu2.showMainMenu();
                    MusicPlayer.setTrack(0, 1, "login.mp3", -1);
                }
            } else if (menuChoice == 1) {
                LoginScreen2.centerCamera();
                LoginScreen2.selectItem(36);
                GameStateMachine.setState(4);
            } else if (menuChoice == 2) {
                GameStateMachine.setState(4);
                LoginScreen2.openCountryList();
            } else if (menuChoice == 3) {
                // Choice 3 chains scripts: the first built-in script goes to the press-key state,
                // the second starts the third, and anything else returns to the previous state.
                if (DEFAULT_MAP_PATHS[0].equals(scriptPath)) {
                    MainMenu2.enterPressKeyState();
                    GameStateMachine.setState(2);
                } else if (DEFAULT_MAP_PATHS[1].equals(scriptPath)) {
                    startMap(2);
                } else {
                    GameStateMachine.setState(GameStateMachine.getPrevState());
                }
            } else {
                finished = true;
            }
            return;
        } else {
            String SC_COMMAND = "command";
            DataReader.openBytes(scriptCommands[index], SC_COMMAND);
            // The block starts with the command count. The fields read per type must match the
            // block exactly, or every later command is read from the wrong offset.
            commandType = new byte[DataReader.readInt2(SC_COMMAND)];
            commandTime = new int[commandType.length];
            commandArg = new short[commandType.length];
            commandDone = new boolean[commandType.length];
            for (int i = 0; i < commandType.length; i++) {
                commandType[i] = DataReader.readByte2(SC_COMMAND);
                commandTime[i] = DataReader.readShort2(SC_COMMAND);
                // Every command starts pending.
                commandDone[i] = true;
                // -1 means no slot was taken; commandArg then keeps 0, so the command reads slot 0
                // of its table.
                int argIndex = -1;
                byte cmdType;
                if ((cmdType = commandType[i]) == CMD_MAP) {
                    short mapId = DataReader.readShort2(SC_COMMAND);
                    short mapX = DataReader.readShort2(SC_COMMAND);
                    short mapY = DataReader.readShort2(SC_COMMAND);
                    // The stored value is the resource id mapped by PathHelper, not the raw id
                    // from the script.
                    short resourceId = PathHelper.mapResourceId(mapId);
                    // Map table: 10 slots at first, growing by 5 when full, with -1 marking a free
                    // slot.
                    if (chainIds == null) {
                        chainIds = new short[10];
                        chainPos = new short[10][2];
                        for (int j = 0; j < chainIds.length; j++)
                            chainIds[j] = -1;
                    } else if (indexOf(-1, chainIds) < 0) {
                        short[] tmpM = chainIds;
                        chainIds = new short[tmpM.length + 5];
                        short[][] tmpMPos = chainPos;
                        chainPos = new short[chainIds.length][2];
                        for (int k = 0; k < chainIds.length; k++)
                            chainIds[k] = -1;
                        for (int k = 0; k < tmpM.length; k++) {
                            chainIds[k] = tmpM[k];
                            chainPos[k] = tmpMPos[k];
                        }
                    }
                    int slot;
                    if ((slot = indexOf(-1, chainIds)) >= 0) {
                        chainIds[slot] = resourceId;
                        chainPos[slot][0] = mapX;
                        chainPos[slot][1] = mapY;
                        argIndex = slot;
                    }
                } else if (cmdType != CMD_SHOWIMAGE &&
                        cmdType != CMD_SHOWIMAGE_SING &&
                        cmdType != CMD_SHOWIMAGE_NAME) {
                    if (cmdType == CMD_PAN) {
                        // Pan fields: duration, then the target center x and y in map coordinates.
                        int duration = DataReader.readInt2(SC_COMMAND);
                        short panX = DataReader.readShort2(SC_COMMAND);
                        short panY = DataReader.readShort2(SC_COMMAND);
                        // Pan table: 10 slots, growing by 10.
                        if (panIds == null) {
                            panIds = new int[10];
                            panFrom = new short[10][2];
                            panDelta = new short[10][2];
                            panOrigin = new int[10];
                            panStart = new int[10];
                            for (int j = 0; j < panIds.length; j++)
                                panIds[j] = -1;
                        } else if (MathUtil.indexOf(-1, panIds) < 0) {
                            int[] tmpMapCmdDuration = panIds;
                            panIds = new int[tmpMapCmdDuration.length + 10];
                            short[][] tmpMapCmdFrom = panFrom;
                            panFrom = new short[panIds.length][2];
                            short[][] tmpMapCmdTo = panDelta;
                            panDelta = new short[panIds.length][2];
                            int[] tmpMapCmdOrigin = panOrigin;
                            panOrigin = new int[panIds.length];
                            int[] tmpMapCmdStart = panStart;
                            panStart = new int[panIds.length];
                            for (int j = 0; j < panIds.length; j++)
                                panIds[j] = -1;
                            for (int j = 0; j < tmpMapCmdDuration.length; j++) {
                                panIds[j] = tmpMapCmdDuration[j];
                                panFrom[j] = tmpMapCmdFrom[j];
                                panDelta[j] = tmpMapCmdTo[j];
                                panOrigin[j] = tmpMapCmdOrigin[j];
                                panStart[j] = tmpMapCmdStart[j];
                            }
                        }
                        int slot;
                        if ((slot = MathUtil.indexOf(-1, panIds)) >= 0) {
                            panIds[slot] = duration;
                            panFrom[slot][0] = panX;
                            panFrom[slot][1] = panY;
                            panDelta[slot][0] = 0;
                            panDelta[slot][1] = 0;
                            panOrigin[slot] = -1;
                            panStart[slot] = -1;
                            argIndex = slot;
                        }
                    } else if (cmdType == CMD_TEXT) {
                        // Text fields in order: duration, icon image, window style, mode, color,
                        // message, box x, y, w and h in percent, skippable flag and icon
                        // alignment.
                        int duration = DataReader.readInt2(SC_COMMAND);
                        short icon = DataReader.readShort2(SC_COMMAND);
                        byte style = DataReader.readByte2(SC_COMMAND);
                        byte mode = DataReader.readByte2(SC_COMMAND);
                        int color = DataReader.readInt2(SC_COMMAND);
                        String message = DataReader.readUTF2(SC_COMMAND);
                        short rectX = DataReader.readShort2(SC_COMMAND);
                        short rectY = DataReader.readShort2(SC_COMMAND);
                        short rectW = DataReader.readShort2(SC_COMMAND);
                        short rectH = DataReader.readShort2(SC_COMMAND);
                        byte skippable = DataReader.readByte2(SC_COMMAND);
                        byte align = DataReader.readByte2(SC_COMMAND);
                        // Text table: 30 slots, growing by 30; the first slot with duration -1
                        // takes the text.
                        if (textDuration == null) {
                            textDuration = new int[30];
                            textMessages = new String[30];
                            textRect = new short[30][4];
                            textStart = new int[30];
                            textColors = new int[30];
                            textStyle = new byte[30];
                            textMode2 = new byte[30];
                            textSize = new short[30];
                            textSkippable = new byte[30];
                            textAlignArr = new byte[30];
                            for (int j = 0; j < textDuration.length; j++)
                                textDuration[j] = -1;
                        } else if (MathUtil.indexOf(-1, textDuration) < 0) {
                            int[] tmpTextDuration = textDuration;
                            textDuration = new int[tmpTextDuration.length + 30];
                            String[] tmpTextMessages = textMessages;
                            textMessages = new String[textDuration.length];
                            short[][] tmpTextRect = textRect;
                            textRect = new short[textDuration.length][4];
                            int[] tmpTextStart = textStart;
                            textStart = new int[textDuration.length];
                            int[] tmpTextColors = textColors;
                            textColors = new int[textDuration.length];
                            byte[] tmpTextStyle = textStyle;
                            textStyle = new byte[textDuration.length];
                            byte[] tmpTextMode2 = textMode2;
                            textMode2 = new byte[textDuration.length];
                            short[] tmpTextSize = textSize;
                            textSize = new short[textDuration.length];
                            byte[] tmpTextSkippable = textSkippable;
                            textSkippable = new byte[textDuration.length];
                            byte[] tmpTextAlignArr = textAlignArr;
                            textAlignArr = new byte[textDuration.length];
                            for (int j = 0; j < textDuration.length; j++)
                                textDuration[j] = -1;
                            for (int j = 0; j < tmpTextDuration.length; j++) {
                                textDuration[j] = tmpTextDuration[j];
                                textMessages[j] = tmpTextMessages[j];
                                textRect[j] = tmpTextRect[j];
                                textStart[j] = tmpTextStart[j];
                                textColors[j] = tmpTextColors[j];
                                textStyle[j] = tmpTextStyle[j];
                                textMode2[j] = tmpTextMode2[j];
                                textSize[j] = tmpTextSize[j];
                                textSkippable[j] = tmpTextSkippable[j];
                                textAlignArr[j] = tmpTextAlignArr[j];
                            }
                        }
                        int slot;
                        if ((slot = MathUtil.indexOf(-1, textDuration)) >= 0) {
                            textDuration[slot] = duration;
                            textStyle[slot] = style;
                            textMode2[slot] = mode;
                            textMessages[slot] = message;
                            textColors[slot] = color;
                            textRect[slot][0] = rectX;
                            textRect[slot][1] = rectY;
                            textRect[slot][2] = rectW;
                            textRect[slot][3] = rectH;
                            textStart[slot] = -1;
                            textSize[slot] = icon;
                            textSkippable[slot] = skippable;
                            textAlignArr[slot] = align;
                            argIndex = slot;
                        }
                    } else if (cmdType == CMD_EFFECT_OTHER) {
                    } else if (cmdType == CMD_END) {
                        // endMode is read here and kept for the phase teardown; a later END
                        // command overwrites it.
                        endMode = DataReader.readByte2(SC_COMMAND);
                        argIndex = 0;
                    } else if (cmdType == CMD_SPAWN) {
                        // Spawn fields: sprite id, image id, label, animation set, first and last
                        // frame, tick count, layer, then target x and y in map coordinates.
                        short spawnId = DataReader.readShort2(SC_COMMAND);
                        short resourceId = DataReader.readShort2(SC_COMMAND);
                        String tmpInfo = DataReader.readUTF2(SC_COMMAND);
                        byte spriteType = DataReader.readByte2(SC_COMMAND);
                        byte position0 = DataReader.readByte2(SC_COMMAND);
                        byte position1 = DataReader.readByte2(SC_COMMAND);
                        byte alpha = DataReader.readByte2(SC_COMMAND);
                        byte layer = DataReader.readByte2(SC_COMMAND);
                        short targetX = DataReader.readShort2(SC_COMMAND);
                        short targetY = DataReader.readShort2(SC_COMMAND);
                        // Spawn table: 50 slots, growing by 50; the image id is mapped through
                        // PathHelper as map ids are.
                        short currentSpawnId = PathHelper.mapResourceId(resourceId);
                        if (spawnIds == null) {
                            spawnIds = new short[50];
                            spawnTypes = new short[50];
                            spawnFlags = new byte[50];
                            spawnNames = new String[50];
                            spawnLayer = new byte[50];
                            spawnAlpha = new byte[50];
                            spawnTarget = new short[50][2];
                            spawnPos = new byte[50][2];
                            for (int j = 0; j < spawnIds.length; j++)
                                spawnIds[j] = -1;
                        } else if (indexOf(-1, spawnIds) < 0) {
                            short[] tmpSpawnId = spawnIds;
                            spawnIds = new short[tmpSpawnId.length + 50];
                            short[] tmpSpawnType = spawnTypes;
                            spawnTypes = new short[spawnIds.length];
                            byte[] tmpSpawnFlags = spawnFlags;
                            spawnFlags = new byte[spawnIds.length];
                            String[] tmpSpawnNames = spawnNames;
                            spawnNames = new String[spawnIds.length];
                            byte[] tmpSpawnLayer = spawnLayer;
                            spawnLayer = new byte[spawnIds.length];
                            byte[] tmpSpawnAlpha = spawnAlpha;
                            spawnAlpha = new byte[spawnIds.length];
                            short[][] tmpSpawnTarget = spawnTarget;
                            spawnTarget = new short[spawnIds.length][2];
                            byte[][] tmpSpawnPos = spawnPos;
                            spawnPos = new byte[spawnIds.length][2];
                            for (int j = 0; j < spawnIds.length; j++)
                                spawnIds[j] = -1;
                            for (int j = 0; j < tmpSpawnId.length; j++) {
                                spawnIds[j] = tmpSpawnId[j];
                                spawnTypes[j] = tmpSpawnType[j];
                                spawnFlags[j] = tmpSpawnFlags[j];
                                spawnLayer[j] = tmpSpawnLayer[j];
                                spawnTarget[j] = tmpSpawnTarget[j];
                                spawnAlpha[j] = tmpSpawnAlpha[j];
                                spawnNames[j] = tmpSpawnNames[j];
                                spawnPos[j] = tmpSpawnPos[j];
                            }
                        }
                        int slot;
                        if ((slot = indexOf(-1, spawnIds)) >= 0) {
                            spawnIds[slot] = spawnId;
                            spawnTypes[slot] = currentSpawnId;
                            spawnFlags[slot] = spriteType;
                            spawnLayer[slot] = layer;
                            spawnTarget[slot][0] = targetX;
                            spawnTarget[slot][1] = targetY;
                            spawnAlpha[slot] = alpha;
                            spawnNames[slot] = tmpInfo;
                            spawnPos[slot][0] = position0;
                            spawnPos[slot][1] = position1;
                            argIndex = slot;
                        }
                    } else if (cmdType == CMD_SHAKE) {
                        // Fields: sprite id, animation set and removal flag.
                        short shakeId = DataReader.readShort2(SC_COMMAND);
                        byte shakeAmplitude = DataReader.readByte2(SC_COMMAND);
                        byte shakeDuration = DataReader.readByte2(SC_COMMAND);

                        // Table of 50 slots, growing by 50.
                        if (shakeIds == null) {
                            shakeIds = new short[50];
                            shakeAmp = new byte[50];
                            shakeDur = new byte[50];
                            for (int j = 0; j < shakeIds.length; j++)
                                shakeIds[j] = -1;
                        } else if (indexOf(-1, shakeIds) < 0) {
                            short[] tmpShakeIds = shakeIds;
                            shakeIds = new short[tmpShakeIds.length + 50];
                            byte[] tmpShakeAmp = shakeAmp;
                            shakeAmp = new byte[shakeIds.length];
                            byte[] tmpShakeDur = shakeDur;
                            shakeDur = new byte[shakeIds.length];
                            for (int j = 0; j < shakeIds.length; j++)
                                shakeIds[j] = -1;
                            for (int j = 0; j < tmpShakeIds.length; j++) {
                                shakeIds[j] = tmpShakeIds[j];
                                shakeAmp[j] = tmpShakeAmp[j];
                                shakeDur[j] = tmpShakeDur[j];
                            }
                        }
                        int slot;
                        if ((slot = indexOf(-1, shakeIds)) >= 0) {
                            shakeIds[slot] = shakeId;
                            shakeAmp[slot] = shakeAmplitude;
                            shakeDur[slot] = shakeDuration;
                            argIndex = slot;
                        }
                    } else if (cmdType == CMD_MOVE) {
                        // Move fields: duration, sprite id, animation set, first and last frame,
                        // tick count, layer, then target x and y.
                        int duration = DataReader.readInt2(SC_COMMAND);
                        short moveId = DataReader.readShort2(SC_COMMAND);
                        byte flags = DataReader.readByte2(SC_COMMAND);
                        byte position0 = DataReader.readByte2(SC_COMMAND);
                        byte position1 = DataReader.readByte2(SC_COMMAND);
                        byte alpha = DataReader.readByte2(SC_COMMAND);
                        byte layer = DataReader.readByte2(SC_COMMAND);
                        short targetX = DataReader.readShort2(SC_COMMAND);
                        short targetY = DataReader.readShort2(SC_COMMAND);

                        // Move table: 100 slots, growing by 100; the run fields start idle.
                        if (moveCmdIds == null) {
                            moveCmdIds = new short[100];
                            moveCmdFlags = new byte[100];
                            moveCmdLayer = new byte[100];
                            moveCmdTime = new int[100];
                            moveCmdTarget = new short[100][2];
                            moveCmdDelta = new short[100][2];
                            moveCmdStart = new int[100];
                            moveCmdProgress = new int[100];
                            moveCmdAlpha = new byte[100];
                            moveCmdPos = new byte[100][2];
                            for (int j = 0; j < moveCmdIds.length; j++)
                                moveCmdIds[j] = -1;
                        } else if (indexOf(-1, moveCmdIds) < 0) {
                            short[] tmpMoveCmdIds = moveCmdIds;
                            moveCmdIds = new short[tmpMoveCmdIds.length + 100];
                            byte[] tmpMoveCmdFlags = moveCmdFlags;
                            moveCmdFlags = new byte[moveCmdIds.length];
                            byte[] tmpMoveCmdLayer = moveCmdLayer;
                            moveCmdLayer = new byte[moveCmdIds.length];
                            int[] tmpMoveCmdTime = moveCmdTime;
                            moveCmdTime = new int[moveCmdIds.length];
                            short[][] tmpMoveCmdTarget = moveCmdTarget;
                            moveCmdTarget = new short[moveCmdIds.length][2];
                            short[][] tmpMoveCmdDelta = moveCmdDelta;
                            moveCmdDelta = new short[moveCmdIds.length][2];
                            int[] tmpMoveCmdStart = moveCmdStart;
                            moveCmdStart = new int[moveCmdIds.length];
                            int[] tmpMoveCmdProgress = moveCmdProgress;
                            moveCmdProgress = new int[moveCmdIds.length];
                            byte[] tmpMoveCmdAlpha = moveCmdAlpha;
                            moveCmdAlpha = new byte[moveCmdIds.length];
                            byte[][] tmpMoveCmdPos = moveCmdPos;
                            moveCmdPos = new byte[moveCmdIds.length][2];
                            for (int j = 0; j < moveCmdIds.length; j++)
                                moveCmdIds[j] = -1;
                            for (int j = 0; j < tmpMoveCmdIds.length; j++) {
                                moveCmdIds[j] = tmpMoveCmdIds[j];
                                moveCmdFlags[j] = tmpMoveCmdFlags[j];
                                moveCmdLayer[j] = tmpMoveCmdLayer[j];
                                moveCmdTime[j] = tmpMoveCmdTime[j];
                                moveCmdTarget[j] = tmpMoveCmdTarget[j];
                                moveCmdDelta[j] = tmpMoveCmdDelta[j];
                                moveCmdStart[j] = tmpMoveCmdStart[j];
                                moveCmdProgress[j] = tmpMoveCmdProgress[j];
                                moveCmdAlpha[j] = tmpMoveCmdAlpha[j];
                                moveCmdPos[j] = tmpMoveCmdPos[j];
                            }
                        }
                        int slot;
                        if ((slot = indexOf(-1, moveCmdIds)) >= 0) {
                            moveCmdIds[slot] = moveId;
                            moveCmdLayer[slot] = layer;
                            moveCmdFlags[slot] = flags;
                            moveCmdTime[slot] = duration;
                            moveCmdTarget[slot][0] = targetX;
                            moveCmdTarget[slot][1] = targetY;
                            moveCmdDelta[slot][0] = 0;
                            moveCmdDelta[slot][1] = 0;
                            moveCmdStart[slot] = -1;
                            moveCmdProgress[slot] = -1;
                            moveCmdAlpha[slot] = alpha;
                            moveCmdPos[slot][0] = position0;
                            moveCmdPos[slot][1] = position1;
                            argIndex = slot;
                        }
                    } else if (cmdType == CMD_FADE) {
                        // Fields: duration, effect id, image id, position mode, x, y and layer;
                        // the last four end up in fadeColor and fadeAlpha.
                        int duration = DataReader.readInt2(SC_COMMAND);
                        short fadeId = DataReader.readShort2(SC_COMMAND);
                        short target = DataReader.readShort2(SC_COMMAND);
                        short color0 = DataReader.readShort2(SC_COMMAND);
                        short color1 = DataReader.readShort2(SC_COMMAND);
                        short color2 = DataReader.readShort2(SC_COMMAND);
                        byte fadeAlphaStart = DataReader.readByte2(SC_COMMAND);
                        if (fadeIds == null) {
                            fadeIds = new short[50];
                            fadeTarget = new short[50];
                            fadeAlpha = new byte[50];
                            fadeDur = new int[50];
                            fadeColor = new short[50][3];
                            fadeStart = new int[50];
                            for (int j = 0; j < fadeIds.length; j++)
                                fadeIds[j] = -1;
                        } else if (indexOf(-1, fadeIds) < 0) {
                            short[] tmpFadeIds = fadeIds;
                            fadeIds = new short[tmpFadeIds.length + 50];
                            short[] tmpFadeTarget = fadeTarget;
                            fadeTarget = new short[fadeIds.length];
                            byte[] tmpFadeAlpha = fadeAlpha;
                            fadeAlpha = new byte[fadeIds.length];
                            short[][] tmpFadeColor = fadeColor;
                            fadeColor = new short[fadeIds.length][3];
                            int[] tmpFadeDur = fadeDur;
                            fadeDur = new int[fadeIds.length];
                            int[] tmpFadeStart = fadeStart;
                            fadeStart = new int[fadeIds.length];
                            for (int j = 0; j < fadeIds.length; j++)
                                fadeIds[j] = -1;
                            for (int j = 0; j < tmpFadeIds.length; j++) {
                                fadeIds[j] = tmpFadeIds[j];
                                fadeTarget[j] = tmpFadeTarget[j];
                                fadeAlpha[j] = tmpFadeAlpha[j];
                                fadeColor[j] = tmpFadeColor[j];
                                fadeDur[j] = tmpFadeDur[j];
                                fadeStart[j] = tmpFadeStart[j];
                            }
                        }
                        int slot;
                        if ((slot = indexOf(-1, fadeIds)) >= 0) {
                            fadeIds[slot] = fadeId;
                            fadeTarget[slot] = target;
                            fadeAlpha[slot] = fadeAlphaStart;
                            fadeDur[slot] = duration;
                            fadeColor[slot][0] = color0;
                            fadeColor[slot][1] = color1;
                            fadeColor[slot][2] = color2;
                            fadeStart[slot] = -1;
                            argIndex = slot;
                        }
                    } else if (cmdType == CMD_FADE2) {
                        // Fields: duration, render pass, color, start and end alpha, then the
                        // start and end rectangles, each x, y, w, h in percent of the screen.
                        short duration = DataReader.readShort2(SC_COMMAND);
                        byte layer = DataReader.readByte2(SC_COMMAND);
                        int color = DataReader.readInt2(SC_COMMAND);
                        byte startAlpha = DataReader.readByte2(SC_COMMAND);
                        byte endAlpha = DataReader.readByte2(SC_COMMAND);
                        short[] startRect = new short[4];
                        short[] endRect = new short[4];
                        startRect[0] = DataReader.readShort2(SC_COMMAND);
                        startRect[1] = DataReader.readShort2(SC_COMMAND);
                        startRect[2] = DataReader.readShort2(SC_COMMAND);
                        startRect[3] = DataReader.readShort2(SC_COMMAND);
                        endRect[0] = DataReader.readShort2(SC_COMMAND);
                        endRect[1] = DataReader.readShort2(SC_COMMAND);
                        endRect[2] = DataReader.readShort2(SC_COMMAND);
                        endRect[3] = DataReader.readShort2(SC_COMMAND);
                        int slot;
                        // This table uses -100 for a free slot because the stored value is a
                        // color.
                        if (flashIds == null) {
                            flashIds = new int[100];
                            flashColors = new short[100][];
                            flashEnd = new short[100][];
                            flashDur = new short[100];
                            flashR = new byte[100];
                            flashG = new byte[100];
                            flashB = new byte[100];
                            for (int j = 0; j < flashIds.length; j++)
                                flashIds[j] = -100;
                            slot = 0;
                        } else if ((slot = MathUtil.indexOf(-100, flashIds)) < 0) {
                            int[] tmpFlashId = flashIds;
                            slot = tmpFlashId.length;
                            flashIds = new int[tmpFlashId.length + 100];
                            short[][] tmpFlashColor = flashColors;
                            flashColors = new short[flashIds.length][];
                            short[][] tmpFlashColor2 = flashEnd;
                            flashEnd = new short[flashIds.length][];
                            short[] tmpFlashDur = flashDur;
                            flashDur = new short[flashIds.length];
                            byte[] tmpFlashR = flashR;
                            flashR = new byte[flashIds.length];
                            byte[] tmpFlashG = flashG;
                            flashG = new byte[flashIds.length];
                            byte[] tmpFlashB = flashB;
                            flashB = new byte[flashIds.length];
                            for (int j = 0; j < flashIds.length; j++)
                                flashIds[j] = -100;
                            for (int j = 0; j < tmpFlashId.length; j++) {
                                flashIds[j] = tmpFlashId[j];
                                flashColors[j] = tmpFlashColor[j];
                                flashEnd[j] = tmpFlashColor2[j];
                                flashDur[j] = tmpFlashDur[j];
                                flashR[j] = tmpFlashR[j];
                                flashG[j] = tmpFlashG[j];
                                flashB[j] = tmpFlashB[j];
                            }
                        }
                        if (slot >= 0) {
                            flashIds[slot] = color;
                            flashColors[slot] = startRect;
                            flashEnd[slot] = endRect;
                            flashDur[slot] = duration;
                            flashR[slot] = layer;
                            flashG[slot] = startAlpha;
                            flashB[slot] = endAlpha;
                            argIndex = slot;
                        }
                    } else if (cmdType == CMD_DIALOG) {
                        // Fields: dialog text, option count, then a code and a value for each
                        // option.
                        String dialogText = DataReader.readUTF2(SC_COMMAND);
                        byte[] options = new byte[DataReader.readInt2(SC_COMMAND)];
                        int[] optionValues = new int[options.length];
                        for (int j = 0; j < options.length; j++) {
                            options[j] = DataReader.readByte2(SC_COMMAND);
                            optionValues[j] = DataReader.readInt2(SC_COMMAND);
                        }
                        // The dialog table has 10 fixed slots and does not grow; when all are
                        // taken argIndex stays -1 and the command uses slot 0.
                        if (dialogTexts == null) {
                            dialogTexts = new String[10];
                            dialogOptions = new byte[10][];
                            dialogValues = new int[10][];
                        }
                        for (int j = 0; j < dialogTexts.length; j++) {
                            if (dialogTexts[j] == null) {
                                dialogTexts[j] = dialogText;
                                dialogOptions[j] = options;
                                dialogValues[j] = optionValues;
                                argIndex = j;
                                break;
                            }
                        }
                    } else if (cmdType == CMD_PLAYMUSIC) {
                        String musicName = DataReader.readUTF2(SC_COMMAND);
                        byte bgmLoopCount = DataReader.readByte2(SC_COMMAND);
                        int slot = -1;
                        // Music table: a null name marks a free slot; 5 slots at first, growing by
                        // 5.
                        if (stopNames != null) {
                            for (int j = 0; j < stopNames.length; j++) {
                                if (stopNames[j] == null) {
                                    slot = j;
                                    break;
                                }
                            }
                            if (slot == -1) {
                                String[] tmpStopNames = stopNames;
                                slot = tmpStopNames.length;
                                stopNames = new String[tmpStopNames.length + 5];
                                byte[] tmpStopTypes = stopTypes;
                                stopTypes = new byte[stopNames.length];
                                for (int j = 0; j < tmpStopNames.length; j++) {
                                    stopNames[j] = tmpStopNames[j];
                                    stopTypes[j] = tmpStopTypes[j];
                                }
                            }
                        } else {
                            stopNames = new String[5];
                            stopTypes = new byte[5];
                            slot = 0;
                        }

                        if (slot >= 0) {
                            stopNames[slot] = musicName;
                            stopTypes[slot] = bgmLoopCount;
                            argIndex = slot;
                        }
                    } else if (cmdType == CMD_STOPMUSIC) {
                        argIndex = 0;
                    } else if (cmdType == CMD_WAITING) {
                        // Wait fields: image id, screen x and y, animation set and key index.
                        int waitId = DataReader.readInt2(SC_COMMAND);
                        short[] waitPos = {DataReader.readShort2(SC_COMMAND), DataReader.readShort2(SC_COMMAND)};
                        byte waitFlags = DataReader.readByte2(SC_COMMAND);
                        byte waitType = DataReader.readByte2(SC_COMMAND);
                        int slot;
                        if (stopIds == null) {
                            stopIds = new short[10];
                            stopPos = new short[10][];
                            stopFlagsArr = new byte[10];
                            stopTypeArr = new byte[10];
                            slot = 0;
                        } else if ((slot = MathUtil.indexOf(waitId, stopIds)) < 0) {
                            short[] tmpStopIds = stopIds;
                            slot = tmpStopIds.length;
                            stopIds = new short[tmpStopIds.length + 10];
                            short[][] tmpStopPos = stopPos;
                            stopPos = new short[stopIds.length][];
                            byte[] tmpStopFlags = stopFlagsArr;
                            stopFlagsArr = new byte[stopIds.length];
                            byte[] tmpStopTypes = stopTypeArr;
                            stopTypeArr = new byte[stopIds.length];
                            for (int j = 0; j < tmpStopIds.length; j++) {
                                stopIds[j] = tmpStopIds[j];
                                stopPos[j] = tmpStopPos[j];
                                stopFlagsArr[j] = tmpStopFlags[j];
                                stopTypeArr[j] = tmpStopTypes[j];
                            }
                        }

                        if (slot >= 0) {
                            stopIds[slot] = (short) waitId;
                            stopPos[slot] = waitPos;
                            stopFlagsArr[slot] = waitFlags;
                            stopTypeArr[slot] = waitType;
                            argIndex = slot;
                        }
                    } else if (cmdType == CMD_BATTLE) {
                        // Battle fields: script file name under /script/ and the frame count added
                        // to the current frame when it starts.
                        String battleFile = DataReader.readUTF2(SC_COMMAND);
                        int battleDuration = DataReader.readInt2(SC_COMMAND);
                        int slot = -1;
                        // Battle table: 5 slots at first, growing by 2.
                        if (battleNames != null) {
                            for (int j = 0; j < battleNames.length; j++) {
                                if (battleNames[j] == null) {
                                    slot = j;
                                    break;
                                }
                            }
                            if (slot < 0) {
                                String[] tmpBattleNames = battleNames;
                                slot = tmpBattleNames.length;
                                battleNames = new String[tmpBattleNames.length + 2];
                                int[] tmpBattleStartTimes = battleStarts;
                                battleStarts = new int[battleNames.length];
                                for (int j = 0; j < tmpBattleNames.length; j++) {
                                    battleNames[j] = tmpBattleNames[j];
                                    battleStarts[j] = tmpBattleStartTimes[j];
                                }
                            }
                        } else {
                            battleNames = new String[5];
                            battleStarts = new int[5];
                            slot = 0;
                        }
                        if (slot >= 0) {
                            battleNames[slot] = battleFile;
                            battleStarts[slot] = battleDuration;
                            argIndex = slot;
                        }
                    }
                }
                if (argIndex >= 0)
                    commandArg[i] = (short) argIndex;
            }
            DataReader.closeInput(SC_COMMAND);
            // The entry's bytes are dropped once parsed; commandPhase moves to the next entry, and
            // frame restarts at -1 so the first step is frame 0.
            scriptCommands[index] = null;
            commandPhase = (byte) (commandPhase + 1);
            frame = -1;
        }
    }
    //endregion

    private static short[] clampCamera(int cameraX, int cameraY) {
        // Turns a wanted view center into the top-left position of layerName, kept inside the
        // layer. Example: center (100,500) on a 240x320 screen over an 800x600 layer gives
        // (-20,340), clamped to (0,280). The lower bound is applied last, so a layer smaller than
        // the screen ends at 0.
        int minX = 0;
        int minY = 0;
        int screenWidth = ThreadUtil.getScreenWidth();
        int screenHeight = ThreadUtil.getScreenHeight();
        cameraX = minX + cameraX - screenWidth / 2;
        cameraY = minY + cameraY - screenHeight / 2;
        if (cameraX + screenWidth > GameScreen2.getAnimationWidth(layerName))
            cameraX = GameScreen2.getAnimationWidth(layerName) - screenWidth;
        if (cameraX < 0)
            cameraX = 0;
        if (cameraY + screenHeight > GameScreen2.getAnimationLength(layerName))
            cameraY = GameScreen2.getAnimationLength(layerName) - screenHeight;
        if (cameraY < 0)
            cameraY = 0;
        return new short[]{(short) cameraX, (short) cameraY};
    }

    /**
     * Frees the first pool slot with the given id and removes its item, passing fadeOut 1 to
     * removeText as true. The freed slot (-1) can be reused by the next spawn; its position and
     * tag are left as they were.
     */
    private static void removeSprite(short spriteId, byte fadeOut) {
        if (spriteIds != null)
            for (int i = 0; i < spriteIds.length; i++) {
                if (spriteIds[i] == spriteId) {
                    spriteIds[i] = -1;
                    GameScreen2.removeText(spriteHandles[i], (fadeOut == 1));
                    spriteHandles[i] = null;
                    spriteLayers[i] = -1;
                    spriteAnim[i] = 0;
                    spriteTimer[i] = 1;
                    spriteVisible[i] = 0;
                    spriteDelay[i] = -1;
                    return;
                }
            }
    }

    /**
     * Adds an image effect in the first free slot (-1), creating 50 slots or growing by 50, and
     * returns the slot.
     */
    private static int addEffect(short effectId, short effectType, short positionMode, short posX, short posY, byte layer) {
        if (effectIds == null) {
            effectIds = new short[50];
            effectTypes = new short[50];
            effectPos = new short[50][3];
            effectLayers = new byte[50];
            for (int i = 0; i < effectIds.length; i++)
                effectIds[i] = -1;
        } else {
            if (indexOf(-1, effectIds) < 0) {
                short[] tmpEffectIds = effectIds;
                effectIds = new short[tmpEffectIds.length + 50];
                short[] tmpEffectTypes = effectTypes;
                effectTypes = new short[effectIds.length];
                short[][] tmpEffectPos = effectPos;
                effectPos = new short[effectIds.length][3];
                byte[] tmpEffectLayers = effectLayers;
                effectLayers = new byte[effectIds.length];
                for (int i = 0; i < effectIds.length; i++)
                    effectIds[i] = -1;
                for (int i = 0; i < tmpEffectIds.length; i++) {
                    effectIds[i] = tmpEffectIds[i];
                    effectTypes[i] = tmpEffectTypes[i];
                    effectPos[i] = tmpEffectPos[i];
                    effectLayers[i] = tmpEffectLayers[i];
                }
            }
        }

        int slot;
        if ((slot = indexOf(-1, effectIds)) >= 0) {
            // Image 1844 is drawn by the main menu, so the main menu loads it first.
            if (effectType == 1844)
                MainMenu2.chooseBackground();
            effectIds[slot] = effectId;
            effectTypes[slot] = effectType;
            effectPos[slot][0] = positionMode;
            effectPos[slot][1] = posX;
            effectPos[slot][2] = posY;
            effectLayers[slot] = layer;
            return slot;
        }
        return -1;
    }

    /**
     * Frees the first effect with the given id; render stops drawing it because the id is now -1.
     */
    private static void removeEffect(short id) {
        if (effectIds != null)
            for (int i = 0; i < effectIds.length; i++) {
                if (effectIds[i] == id) {
                    effectIds[i] = -1;
                    effectTypes[i] = -1;
                    effectLayers[i] = 0;
                    return;
                }
            }
    }

    /**
     * Linear search returning the first index holding value, or -1 for no match or a null list.
     * The pools call it with -1 to find a free slot.
     */
    private static int indexOf(int value, short[] list) {
        int index = -1;
        if (list == null)
            return -1;
        for (int i = 0; i < list.length; i++) {
            if (list[i] == value) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Places the skip button 10 pixels in from the bottom-right corner using the size of image
     * 3575. Example: a 240x320 screen and a 40x20 image give (190, 290, 40, 20).
     */
    private static void updateBottomBar() {
        int barWidth = GameScreen2.getTileX(3575, 0);
        int barHeight = GameScreen2.getTileY(3575, 0);
        bottomBar = new short[]{
                (short) (screenW - barWidth - 10),
                (short) (screenH - 10 - barHeight),
                (short) barWidth,
                (short) barHeight};
    }

    /**
     * Stops the running script: update() and render() stay idle, as after a failed load, until
     * the next startMap or loadScript.
     */
    public static void stop() {
        loadState = -100;
    }

    /**
     * Raises the finished flag for consumeFinished.
     */
    static void markFinished() {
        finished = true;
    }

    /**
     * Reports the finished flag once: returns true and clears it, so a caller polling each frame
     * reacts a single time.
     */
    public static boolean consumeFinished() {
        if (finished) {
            finished = false;
            return true;
        }
        return false;
    }
}
