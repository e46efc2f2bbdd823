/*
 * Drives the client as one static state machine: tick advances the byte state each frame and
 * render draws the matching screen, so both must branch on the same values. State -100 halts
 * updates, -1 and 50 wait for a confirm tip and then return to a login screen chosen by
 * CopyerList.getMode(), 52 runs country selection, and 68 runs a real-name check that returns to
 * savedState. Other states first run shared per-frame services (pending account messages,
 * heartbeat packets, polling, timers) and then dispatch to one screen's update. prevState records
 * where a closing panel returns through goToDefaultState, and getElapsed supplies the game clock
 * from baseTime and baseClock.
 */
package unnamed;

// 游戏主状态机 - 管理所有游戏状态（登录、城市、战斗等）
public final class GameStateMachine {

    /**
     * Current screen id, read by both tick and render and written by many screens through
     * setState. It is a byte, so any int cast into it keeps only its low eight bits.
     */
    public static byte state;
    /**
     * Screen to return to. goToDefaultState picks 6, 13 or 9 from it, and states -3 and 70 copy it
     * straight back into state after their panel closes. showServiceStatus saves state here unless
     * state is already -1.
     */
    private static int prevState;
    /**
     * Set by enterCountrySwitch and read in state 50. 0 leads to country selection (52), 1 to a
     * login screen plus a country info request, and any other value to a login screen after
     * clearing layers and window input.
     */
    private static int enterCode; // 灭国/换国提示的类型
    /**
     * getElapsed value at the moment the last heartbeat packet was queued. tick compares it
     * against heartbeatInterval.
     */
    private static long lastHeartbeat = 0L;
    /**
     * Gap between heartbeats in getElapsed units, which advance in milliseconds, so 20000 gives
     * one heartbeat every 20 seconds while in an in-game state.
     */
    private static int heartbeatInterval = 20000;
    /**
     * Heartbeats sent since the counter was last cleared. tick clears it in states 4 and below and
     * in 71, and resetFailCount clears it on demand. Reaching 15 shows the offline tip with code
     * -5; with no clears in between, that is about 300 seconds at the 20000 interval.
     */
    private static int failCount;

    private static long baseClock;  // 基准当前时间（毫秒）
    /**
     * Only a positive time is stored here. While it is 0, getElapsed seeds it from the local
     * clock, so the first call returns the current local time.
     */
    private static long baseTime;   // 基准游戏时间

    /**
     * Set to true only by setEnabledFromFlag, which never sets it back to false.
     */
    private static boolean enabled;

    private static byte savedState; // 实名认证结束后要返回的状态

    /**
     * Step inside state 68. 1 asks whether to verify, 2 shows the name and ID form, 3 shows a
     * failed-check dialog offering another try, and 4 shows a plain notice that returns to
     * savedState once it is answered. render draws from the same values.
     */
    public static byte subState;

    /**
     * Last message returned by AccountStore.consumePendingMessage, possibly null. The general
     * branch overwrites it every frame it runs, but state 68 skips that branch, so subState 2 can
     * reshow the same prompt when runRealNameInput returns 3.
     */
    private static String text = "";

    /**
     * Indexed by checkResult from the ID check in tick: 0 for format errors, 1 for length, 2 for
     * the birth date range, 4 for the area code and 5 for age under 18. The chosen entry is placed
     * in front of the retry question.
     */
    private static String[] errorMessages = new String[]{
        "\u683c\u5f0f\u4e0d\u5408\u6cd5",
        "\u8bf7\u4f7f\u752818\u4f4d\u4e8c\u4ee3\u8eab\u4efd\u8bc1!",
        "\u8eab\u4efd\u8bc1\u53f7\u7801\u51fa\u751f\u65e5\u671f\u8d85\u51fa\u8303\u56f4\u6216\u542b\u6709\u975e\u6cd5\u5b57\u7b26!",
        "\u8eab\u4efd\u8bc1\u53f7\u7801\u6821\u9a8c\u9519\u8bef!",
        "\u8eab\u4efd\u8bc1\u5730\u533a\u975e\u6cd5!",
        "\u672a\u6210\u5e74!"
    };

    /**
     * Only column 0 is read. The first two characters of an ID number must equal one of these
     * two-digit strings, or checkResult becomes 4.
     */
    private static String[][] regionCodes = new String[][] {
        {"11", "\u5317\u4eac"}, {"12", "\u5929\u6d25"}, {"13", "\u6cb3\u5317"}, {"14", "\u5c71\u897f"}, {"15", "\u5185\u8499\u53e4"}, {"21", "\u8fbd\u5b81"}, {"22", "\u5409\u6797"}, {"23", "\u9ed1\u9f99\u6c5f"}, {"31", "\u4e0a\u6d77"}, {"32", "\u6c5f\u82cf"},
        {"33", "\u6d59\u6c5f"}, {"34", "\u5b89\u5fbd"}, {"35", "\u798f\u5efa"}, {"36", "\u6c5f\u897f"}, {"37", "\u5c71\u4e1c"}, {"41", "\u6cb3\u5357"}, {"42", "\u6e56\u5317"}, {"43", "\u6e56\u5357"}, {"44", "\u5e7f\u4e1c"}, {"45", "\u5e7f\u897f"},
        {"46", "\u6d77\u5357"}, {"50", "\u91cd\u5e86"}, {"51", "\u56db\u5ddd"}, {"52", "\u8d35\u5dde"}, {"53", "\u4e91\u5357"}, {"54", "\u897f\u85cf"}, {"61", "\u9655\u897f"}, {"62", "\u7518\u8083"}, {"63", "\u9752\u6d77"}, {"64", "\u5b81\u590f"},
        {"65", "\u65b0\u7586"}, {"71", "\u53f0\u6e7e"}, {"81", "\u9999\u6e2f"}, {"82", "\u6fb3\u95e8"}, {"91", "\u56fd\u5916"}};

    // 重置状态机 - 初始化到启动画面
    public static void reset() {
        // State 0 routes tick to SplashScreen.updateSplash and render to drawSplash, so setting it
        // together with startSplash begins the splash on both sides.
        state = 0;
        SplashScreen.startSplash(0);
    }

    // 每帧更新 - 状态机的核心循环
    public static void tick() {
        // -100 stops every part of the per-frame logic in tick.
        if (state == -100) {
            return;
        }
		// State -1 is set by showServiceStatus. It waits until the tip is confirmed
		// (checkTipResult returns 0), then goes to the account login 71 when CopyerList.getMode()
		// is 1, and otherwise to the direct login 4.
		if (state == -1) {
            int status;
            if ((status = TipPanel.checkTipResult()) == 0) {
                if (CopyerList.getMode() == 1) {
                    int nextState = 71;
					state = (byte) nextState;
                    // The login screen is reset only when actually switching to it. If the status
                    // tip was raised from this same login screen, its contents are kept.
                    if (prevState != nextState) {
                        PlayerInfo.reset();
                        LoginScreen.show();
                    }
                } else {
                    int nextState = 4;
					state = (byte) nextState;
                    if (prevState != nextState) {
                        GameScreen2.flushLayers();
				        GameScreen2.resetLayers();

                        PlayerInfo.reset();
                        LoginScreen2.reset();
                    } else {
                        // Returning to the same direct login only clears its selection and keeps
                        // the rest of its state.
                        LoginScreen2.clearSelection();
                    }
                }
            }
        } else if (state == 50) {
            // State 50 comes from enterCountrySwitch and acts on enterCode once the tip is
            // confirmed. Host polling at the end of this branch runs every frame, whether or not
            // the tip has closed yet.
            int status;
            if ((status = TipPanel.checkTipResult()) == 0) {
                // Code 0 comes from the fallen-country check in the general branch and sends the
                // player on to choose a new country.
                if (GameStateMachine.enterCode == 0) {
                    state = 52; // 跳转到国家选择界面
					CountryScreen.showCountryPanel();
                } else if (GameStateMachine.enterCode == 1) {
                    // Code 1: after the player reset, the new country info is requested with the
                    // current event time and a ping is sent. An info dialog is shown over the
                    // login screen while this happens.
                    PlayerInfo.reset();
                    if (CopyerList.getMode() == 0) {
                        LoginScreen2.reset();
                        int nextState = 4;
						state = (byte) nextState;
                    } else {
                        LoginScreen.show();
                        int nextState = 71;
						state = (byte) nextState;
                    }
                    CountryScreen.sendCountryInfoRequest(SessionConfig.getEventTime(), (String) null, 0);
                    CountryScreen.sendPing();
                    TipPanel.showInfoDialog(LocaleStrings.localize(591, "di_\u8054\u7f51\u66f4\u6362\u56fd\u5bb6", null));
                } else {
                    // Any other code clears the layers before going back to login, and clears
                    // window input after the switch.
                    GameScreen2.flushLayers();
				    GameScreen2.resetLayers();

				    PlayerInfo.reset();

                    if (CopyerList.getMode() == 0) {
                        LoginScreen2.reset();
                        int nextState = 4;
						state = (byte) nextState;
                    } else {
                        LoginScreen.show();
                        int nextState = 71;
						state = (byte) nextState;
                    }
                    WindowRegistry.clearInput();
                }
            }
            PacketPoller.pollHosts();
        } else if (state == 52) {
            // Country selection; polling goes on while it is open. A showing tip takes the keys
            // until it is confirmed, as in the country screen (CountryScreen.update).
            TipPanel.disableGlass();
            // Only a result of 0 (selection finished) leaves state 52. Any other value keeps the
            // country screen for another frame.
            int result;
            if (TipPanel.isTipShowing()) {
                if (TipPanel.checkTipResult() == 0) {
                    TipPanel.setTipVisible(false);
                }
            } else if ((result = CountryScreen.runCountryScreen()) == 0) { // 国家选择完成
                if (CopyerList.getMode() == 0) {
                    int nextState = 4;
					state = (byte) nextState; // 跳转到直接登录界面
                    LoginScreen2.reset();
                } else {
                    LoginScreen.show();
                    int nextState = 71;
					state = (byte) nextState; // 跳转到帐号登录界面
                }
            }
            PacketPoller.pollHosts();
        } else if (state == 64) { // 剧情动画场景
            SceneController.update();
        } else {
            // -2 does nothing in tick; render only draws the tip for it.
            if (state == -2) {
                return;
            }
            // State 68 is the real-name check. It keeps passport processing, host polling and
            // downloads running but skips the general branch, so no heartbeats are sent and
            // failCount does not grow while it is open.
            if (state == 68) {
                PassportSession.processPending();
                PacketPoller.pollHosts();
                ResourceLoader.resumeDownloads();
                int status2;
                // Except in subState 3, whose answer is read further down, an answered tip
                // (checkTipResult 0 or more) is hidden here. For subState 4 this is the only exit,
                // and it goes back to savedState.
                if (TipPanel.isTipShowing() && subState != 3 && (status2 = TipPanel.checkTipResult()) >= 0) {
                    TipPanel.setTipVisible(false);
                    if (subState == 4) {
                        state = GameStateMachine.savedState;
                    }
                }
                // subState 1: answer 0 opens a fresh real-name form (subState 2), answer 1 returns
                // to savedState, and any other value keeps waiting.
                if (subState == 1) {
                    if ((status2 = TipPanel.checkTipResult()) != 0) {
                        if (status2 == 1) {
                            state = GameStateMachine.savedState;
                        }
                    } else {
                        subState = 2;
                        LoginScreen.initRealNameForm();
                        LoginScreen.setResultCode((byte) 1);
                    }
                } else if (subState == 2) {
                    // A return of 3 goes back to the original prompt in subState 1, reusing text.
                    // A return of 2 means the form was submitted. Any other value keeps the form
                    // open for another frame.
                    if ((status2 = LoginScreen.runRealNameInput()) == 3) {
                        subState = 1;
                        short[] buttons = new short[]{-1, -1};
                        String[] buttonLabels = new String[]{"\u8ba4\u8bc1", "\u5173\u95ed"};
                        TipPanel.showDialogWithButtons(GameStateMachine.text, buttons, buttonLabels);
                    } else { // FCM验证结果
                        if (status2 != 2) {
                            return;
                        }
                        // Submitted fields are checked in this order: empty name, empty ID, name
                        // length 1 to 20, ID length 18. Each failure shows a one-button notice and
                        // stays in subState 2.
                        if (LoginScreen.fcmInputs[0].equals("")) {
                            TipPanel.showSureDialog("姓名不能为空,请输入正确的身份信息！");
                        } else if (LoginScreen.fcmInputs[1].equals("")) {
                            TipPanel.showSureDialog("身份号码不能为空,请输入正确的身份信息！");
                        } else if (LoginScreen.fcmInputs[0].length() >= 1 && LoginScreen.fcmInputs[0].length() <= 20) { // valid name

                            if (LoginScreen.fcmInputs[1].length() != 18) {
                                TipPanel.showSureDialog("身份证号输入有误,请输入正确的身份信息！");
                            } else {
                                int checkResult;
                                // The labelled block computes checkResult. -1 means the ID passed;
                                // any other value is an index into errorMessages, and each failing
                                // test breaks out of the block with its code.
                                label_checkIDInfo:
                                {
                                    String code = LoginScreen.fcmInputs[1];
                                    String trimmedCode;
                                    // Whitespace-only input falls through to code 0. After
                                    // trimming, a length other than 18 gives code 1.
                                    if ((trimmedCode = code.trim()) != null && !trimmedCode.equals("")) {

                                        int length;
                                        if ((length = trimmedCode.length()) != 18) {
                                            checkResult = 1;
                                            break label_checkIDInfo;
                                        }

                                        String areaCode = trimmedCode.substring(0, 2);
                                        boolean hasIndex = false;
                                        for (int index = 0; index < GameStateMachine.regionCodes.length; ++index) {
                                            if (areaCode.equals(GameStateMachine.regionCodes[index][0])) {
                                                hasIndex = true;
                                                break;
                                            }
                                        }
                                        if (!hasIndex) {
                                            checkResult = 4;
                                            break label_checkIDInfo;
                                        }

                                        String info;
                                        String year;
                                        String month;
                                        String day;
                                        String num;
                                        String verification;
                                        // The 18 characters have a fixed layout: 0-1 area, 2-5
                                        // further digits, 6-9 birth year, 10-11 month, 12-13 day,
                                        // 14-16 sequence and 17 the check character.
                                        info = trimmedCode.substring(2, 6);
                                        year = trimmedCode.substring(6, 10);
                                        month = trimmedCode.substring(10, 12);
                                        day = trimmedCode.substring(12, 14);
                                        num = trimmedCode.substring(14, 17);
                                        verification = trimmedCode.substring(17, 18);

                                        int nowYear;
                                        int nowMonth;
                                        int nowDay;
                                        // Today's date is read from the getElapsed clock through
                                        // ThreadUtil.getDateField, with fields 1, 2 and 5 going
                                        // into the year, month and day used by the age test.
                                        nowYear  = ThreadUtil.getDateField(getElapsed(), 1);
                                        nowMonth = ThreadUtil.getDateField(getElapsed(), 2);
                                        nowDay   = ThreadUtil.getDateField(getElapsed(), 5);
                                        ThreadUtil.log("info = " + info + ",year=" + year + ",month=" + month + ",day=" + day + ",num=" + num + ",verification=" + verification);
                                        // Every part except the year must be all digits, and the
                                        // last character may also be x or X; any failure gives
                                        // code 0. The year is tested separately below, where a
                                        // non-numeric year also gives 0.
                                        if (!ThreadUtil.isNumeric(info)) {
                                            checkResult = 0;
                                            break label_checkIDInfo;
                                        }
                                        if (!ThreadUtil.isNumeric(month)) {
                                            checkResult = 0;
                                            break label_checkIDInfo;
                                        }
                                        if (!ThreadUtil.isNumeric(day)) {
                                            checkResult = 0;
                                            break label_checkIDInfo;
                                        }
                                        if (!ThreadUtil.isNumeric(num)) {
                                            checkResult = 0;
                                            break label_checkIDInfo;
                                        }
                                        if (!ThreadUtil.isNumeric(verification) && !verification.equals("x") && !verification.equals("X")) {
                                            checkResult = 0;
                                            break label_checkIDInfo;
                                        }
                                        if (ThreadUtil.isNumeric(year)) {
                                            int scyear, scmonth, scday;
                                            scyear  = ThreadUtil.parseInt(year);
                                            scmonth = ThreadUtil.parseInt(month);
                                            scday   = ThreadUtil.parseInt(day);
                                            // Birth year must be from 1900 to the current year.
                                            // Day 0 fails the day range checks below.
                                            if (scyear >= 1900 && scyear <= nowYear) {
                                                // Day limits per month are 31 for months 1, 3, 5, 7,
                                                // 8, 10 and 12, 30 for months 4, 6, 9 and 11, and 28
                                                // or 29 for month 2. A month outside 1 to 12, or a
                                                // day outside its limit, gives code 2.
                                                if (scmonth == 1 || scmonth == 3 || scmonth == 5 || scmonth == 7 || scmonth == 8 || scmonth == 10 || scmonth == 12) {
                                                    if (scday < 1 || scday > 31) {
                                                        checkResult = 2;
                                                        break label_checkIDInfo;
                                                    }
                                                } else if (scmonth == 4 || scmonth == 6 || scmonth == 9 || scmonth == 11) {
                                                    if (scday < 1 || scday > 30) {
                                                        checkResult = 2;
                                                        break label_checkIDInfo;
                                                    }
                                                } else if (scmonth == 2) {
                                                    // Gregorian leap years only, so 1900-02-29 is
                                                    // rejected.
                                                    if (scyear % 4 == 0 && scyear % 100 != 0 || scyear % 400 == 0) {
                                                        // A year divisible by 400 allows day 29. A year
                                                        // divisible by 100 but not by 400 falls to the
                                                        // 28-day limit.
                                                        if (scday < 1 || scday > 29) {
                                                            checkResult = 2;
                                                            break label_checkIDInfo;
                                                        }
                                                    } else if (scday < 1 || scday > 28) {
                                                        checkResult = 2;
                                                        break label_checkIDInfo;
                                                    }
                                                } else {
                                                    checkResult = 2;
                                                    break label_checkIDInfo;
                                                }
                                                scyear = ThreadUtil.parseInt(year);
                                                scmonth = ThreadUtil.parseInt(month);
                                                scday = ThreadUtil.parseInt(day);
                                                // Age test against today: a year difference below 18
                                                // gives code 5. A difference of exactly 18 still
                                                // gives 5 until the birth month and day are reached.
                                                // Example: on month 3 day 10, a birth 18 years back
                                                // on month 3 day 11 gives 5, while month 3 day 10
                                                // passes.
                                                if (nowYear - scyear < 18) {
                                                    checkResult = 5;
                                                    break label_checkIDInfo;
                                                }
                                                if (nowYear - scyear == 18 && (scmonth > nowMonth || scmonth == nowMonth && scday > nowDay)) {
                                                    checkResult = 5;
                                                    break label_checkIDInfo;
                                                }
                                                checkResult = -1; // 校验通过
                                            } else {
                                                checkResult = 2;
                                                break label_checkIDInfo;
                                            }
                                        } else {
                                            checkResult = 0;
                                            break label_checkIDInfo;
                                        }
                                    } else {
                                        checkResult = 0;
                                    }
                                }
                                // On a pass, a waiting notice is shown and the name, ID and first
                                // passport are sent through LoginScreen2.sendFcmVerify. subState
                                // is left at 2 while the reply is awaited.
                                int errorIndex = checkResult;
                                if (checkResult == -1) {
                                    TipPanel.showInfoDialog("身份验证中，请稍候...");
				                    LoginScreen2.sendFcmVerify(LoginScreen.accountName2, LoginScreen.fcmInputs[0], LoginScreen.fcmInputs[1], AppConfig.getPassports()[0]);
                                } else { // show error message
                                    // On a failure, the matching errorMessages entry and a retry
                                    // question are shown with two buttons, and the step moves to
                                    // subState 3.
                                    short[] buttons = new short[]{-1, -1};
                                    String[] buttonLabels = new String[]{"\u8ba4\u8bc1", "\u5173\u95ed"};
				    TipPanel.showDialogWithButtons(new StringBuffer().append(GameStateMachine.errorMessages[errorIndex]).append("您未能通过认证，将继续被游戏纳入防沉迷系统管理。是否再次尝试认证？").toString(),
						    buttons, buttonLabels);
                                    subState = 3;
                                }
                            }
                        } else {
                            TipPanel.showSureDialog("姓名输入有误,请输入正确的身份信息！");
                        }
                    }
                } else if (subState == 3) {
                    // subState 3: answer 0 reopens a fresh form in subState 2, and answer 1
                    // returns to savedState.
                    if ((status2 = TipPanel.checkTipResult()) == 0) {
                        subState = 2;
                        LoginScreen.initRealNameForm();
                        LoginScreen.setResultCode((byte) 1);
                    } else if (status2 == 1) {
                        state = GameStateMachine.savedState;
                    }
                }
            } else {
				// 一般情况
                AccountStore.consumePendingReset();
                String message;
                // A pending account message interrupts the current screen: the state is saved in
                // savedState and the machine moves to 68. When AccountStore.getMode() is 3, only a
                // one-button notice is shown (subState 4); otherwise the two-button prompt starts
                // the real-name flow at subState 1. The shared updates below still run for the
                // rest of this frame.
                GameStateMachine.text = message = AccountStore.consumePendingMessage();
                if (message != null) {
                    if (AccountStore.getMode() != 3) {
                        TipPanel.showDialogWithButtons(message,
                            new short[]{-1, -1},
				            new String[]{"\u8ba4\u8bc1", "\u5173\u95ed"});
                        GameStateMachine.savedState = (byte) state;
                        state = 68;
                        subState = 1;
                    } else {
                        GameStateMachine.savedState = (byte) state;
                        state = 68;
                        subState = 4;
                        TipPanel.showSureDialog(message);
                    }
                }
                if (GameStateMachine.failCount >= 15) {
                    GameStateMachine.failCount = 0;
                    GameStateMachine.showServiceStatus(-5);// 提示掉线
                    return;
                }
                // Login and pre-login states keep the counter at zero, because heartbeats are sent
                // only when state is 6 or more and not 71.
                if (state <= 4 || state == 71) {
                    GameStateMachine.failCount = 0;
                }
                // An event time of -1 in an in-game state (6 and up, not 71) means the player's
                // country has fallen; show that tip and stop this frame.
                if (SessionConfig.getEventTime() == -1L && state >= 6 && state != 71) {
                    GameStateMachine.enterCountrySwitch(0);// 提示灭国
                    return;
                }
                // Shared per-frame services run for every state that reaches this point, before
                // any screen-specific update.
                TipPanel.disableGlass();
                PlayerInfo.updateTimers();
                GameStateLoader.tick();
                ItemStore.tickPending();
                RecordStore2.regenerate();
                CityBattlePanel.tick();

                // Heartbeat: once heartbeatInterval units have passed on getElapsed, an empty
                // payload of type 4368 is queued and failCount goes up. Example: with the last
                // heartbeat at 100000, a frame at 120000 reaches the 20000 gap and sends one.
                if (getElapsed() - GameStateMachine.lastHeartbeat >= (long) GameStateMachine.heartbeatInterval
                    && state >= 6
                    && state != 71) {
                    PacketBatch.addPayload((short) 4368, new byte[0]);
                    GameStateMachine.lastHeartbeat = getElapsed();
                    GameStateMachine.failCount++;
                }
                GameData2.expireTimers();
                AchieveTaskScreen.updateTimeLeft();
                PassportSession.processPending();
                PacketPoller.pollHosts();
                ResourceLoader.resumeDownloads();
                MusicPlayer.update();
                // While the guide is active it takes the whole frame, and no screen update below
                // runs.
                if (GuideManager.isActive()) {
                    GuideManager.update();
                    return;
                }
                // When the achievement list should be requested and no achievement tip is open,
                // the old prevState goes to setPendingAction and the current state becomes
                // prevState. The panel is then reset and set to idle screen 9.
                if (state > 4 && !AchievementPanel.isTipShowing() //
				    && AchievementPanel.shouldRequestList()) {
                    AchievementPanel.setPendingAction(prevState);
                    byte nextState = state; // 设置提示后返回状态
                    prevState = nextState;
                    AchievementPanel.resetPanel();
                    AchievementPanel.setIdleScreen(9);
                }
                // The system mail page also ends the frame early, skipping the dispatch below.
                if (state == 56) {
                    SystemMailPage.update();
                    return;
                }
                if (state == 0) {
                    SplashScreen.updateSplash(); // 启动画面动画
                } else {
					if (state == 1) {
                        // State 1 waits until a full-screen WindowRegistry.fillRect returns true,
                        // then moves to the direct login 4.
                        if (WindowRegistry.fillRect(1, 0, 0,
                            ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight())) {
                            int nextState = 4;
							state = (byte) nextState;

                            LoginScreen2.reset();
                            WindowRegistry.clearInput();
                        }
                    } else {
						// 服务器登录界面
                        if (state == 4) {
                            LoginScreen2.update();
                        }
						// 显示主菜单
                        else if (state == 2) {
                            MainMenu2.updateMainMenu();
                        }
						// 玩家所在城镇 - 拥有自己的角色 - 逛街
                        else if (state == 6) {
                            CityMap.updateCityMap();
                        }
						// 国家
                        else if (state == 8) {
                            CountryScreen.update();
                        }
						// 攻占城镇
                        else if (state == 10) {
                            BattleScreen.processInput();
                        }
						// 领地内部地图
                        else if (state == 12) {
                            FiefScreen.updateState();
                        }
						// 领地光照图
                        else if (state == 13) {
                            FiefBuildMap.update();
                        }
						// 领地外部地图
                        else if (state == 9) {
                            FiefMapScreen.tick();
                        }
						// 战斗中状态
                        else if (state == 14) {
                            BattleController.update();
                        }
						// 查看出战队伍
                        else if (state == 15) {
                            int choice;
                            // ArmyPanel.tick returns 0 when the panel closes, which goes back
                            // through goToDefaultState. A return of 1 is the march button, which
                            // opens the fief interior map (12) for the selected army.
                            if ((choice = ArmyPanel.tick()) != 0) {
								// 点击出征按钮
                                if (choice == 1) {
                                    int prev;
                                    prevState = prev = prevState;
                                    FiefScreen.resetSession(); // 进入领地内部地图
                                    FiefScreen.setSessionTime(ArmyPanel.selectedId);

                                    FiefScreen.selectTab(ArmyPanel.getSelectedSlot()); // 选择队伍
                                    int nextState = 12;
									state = (byte) nextState;

                                    // selectTab is called first with the army slot and then with
                                    // 2; the call with 2 comes last.
                                    FiefScreen.selectTab(2);
                                }
                            } else {
                                GameStateMachine.goToDefaultState(); // 关闭出战界面
                            }
                        }
						// 查看武将
                        else if (state == 16) {
                            GeneralPanel.runRecruitFrame();
                        }
						// 此状态无需更新
                        else if (state == 18) {
                        }
						// 门客
                        else if (state == 20) {
                            ClanDiscipleManager.tickMenu();
                        }
						// 成就,任务
                        else if (state == 22) {
                            // Panels in this chain report closing by returning 0 (mail uses a
                            // negative value), and goToDefaultState then picks the screen from
                            // prevState.
                            if (AchieveTaskScreen.updateState() == 0) {
                                GameStateMachine.goToDefaultState(); // 关闭成就界面
                            }
                        }
						// 信件
                        else if (state == 24) {
                            if (MailScreen.update() < 0) {
                                GameStateMachine.goToDefaultState(); // 关闭信件界面
                            }
                        }
						// 交易市场
                        else if (state == 26) {
                            TradeMarket.update();
                        }
                        // 集市
                        else if (state == 28) {
                            if (MallPanel.update() == 0) {
                                GameStateMachine.goToDefaultState(); // 关闭集市界面
                            }
                        }
                        // 聊天室
                        else if (state == 30) {
                            ChatPanel.update();
                        }
						 // 城镇高级场景主界面
                        else if (state == 32) {
                            CityMenu.update();
                        }
						//  排行榜
                        else if (state == 34) {
                            int status;
                            if ((status = RankScreen.update()) == 0) {
                                WindowRegistry.clearInput();
                                GameStateMachine.goToDefaultState(); // 关闭排行榜
                            }

                        }
						// 领地外部地图>队伍界面>兵营/墓地
                        else if (state == 36) {
                            if (ArmyPanel.updateMenu() == 0) {
                                GameStateMachine.goToDefaultState();
                            }
                        }
						// 领地内部地图>编辑科技
                        else if (state == 40) {
                            if (FiefScreen.updateOwnTech() == 0) {
                                GameStateMachine.goToDefaultState();
                            }
                        }
						// 城镇内部移动时点城镇信息按钮
                        else if (state == 42) {
                            if (CityInfoPanel.tick() == 0) {
                                GameStateMachine.goToDefaultState();
                            }
                        }
						// 游戏内教程
                        else if (state == 3) {
                            if (TutorialMenu.updateMenu() == 0) {
                                int nextState = 2;
								state = (byte) nextState;

                                MainMenu2.showMainMenu();
                            }
                        }
                        // 资源加载
                        else if (state == 58) {
                            ResourceLoader.update();
                        }
                        // 城市攻防
                        else if (state == 60) {
                            if (CityBattlePanel.update() == 0) {
                                CityBattlePanel.hurdleIndex = -1;
                                GameStateMachine.goToDefaultState();
                            }
                        }
                        // 选项菜单界面
                        else if (state == 62) {
                            if (MenuController.update() == 0) {
                                GameStateMachine.goToDefaultState();
                            }
                        }
                        // 成就主界面
                        else if (state == 66) {
                            if (AchievementPanel.tick() == 0) {
                                GameStateMachine.goToDefaultState();
                            }
                        }
                        // 更换服务器
                        else if (state == -3) {
                            // Server shift and the new-player tutorial (70) call goToDefaultState
                            // for its screen setup and then overwrite state with prevState.
                            // prevState therefore decides the final state, even when it is not 6,
                            // 13 or 9.
                            if (ServerShiftScreen.updateShiftState() == 0) {
                                GameStateMachine.goToDefaultState();
								state = (byte) prevState;
                            }
                        }
                        // 战斗结果界面
                        else if (state == 69) {
                            if (BattleResultPanel.update() == 0) {
                                // BattleResultPanel.getMode() picks where to return: 0, 2 and 3
                                // re-enter the city map (6), 1 reopens city battle (60) with
                                // open(0, 0), and 4 uses goToDefaultState. Any other mode leaves
                                // state at 69.
                                if (BattleResultPanel.getMode() == 0) { //0返回到地图
                                    CityMap.enterCityMap();
                                    int nextState = 6;
                                    state = (byte) nextState;

                                } else if (BattleResultPanel.getMode() == 1) { //1返回到攻防城市
                                    int nextState = 60;
                                    state = (byte) nextState;

                                    CityBattlePanel.open(0, 0);
                                } else if (BattleResultPanel.getMode() == 2) { //2返回到地图
                                    CityMap.enterCityMap();
                                    int nextState = 6;
                                    state = (byte) nextState;

                                } else if (BattleResultPanel.getMode() == 3) { //3返回到城镇
                                    CityMap.enterCityMap();
                                    int nextState = 6;
                                    state = (byte) nextState;

                                } else if (BattleResultPanel.getMode() == 4) { //4返回缺省界面
                                    GameStateMachine.goToDefaultState();
                                }
                            }

                        }
                        // 新手教程
                        else if (state == 70) {
                            if (GuideScreen.update() == 0) {
                                GameStateMachine.goToDefaultState();
								state = (byte) prevState;
                            }
                        }
						// 账号登陆界面
                        else if (state == 71) {
                            LoginScreen.updateScreen();
                        }
						// 新手引导剧情
                        else if (state == 74) {
                            TutorialGuide.update();
                        }
						// 命令界面
                        else if (state == 75) {
                            // CommandHandler.update returns -1 when it is done. The city map is
                            // entered before state 6 is set.
                            if (CommandHandler.update() == -1) {
                                CityMap.enterCityMap();
                                int nextState = 6;
								state = (byte) nextState;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    // 渲染当前状态 - 绘制当前帧的画面内容
    public static String render() {
        // Splash state 0 draws its background here and then falls through the chain below, which
        // has no case for 0.
        if (state != -100 && state == 0) {
            SplashScreen.drawSplash(); // 绘制启动画面背景
        }
		if (state == -1) {
            TipPanel.drawTip();
        } else if (state == -2) {
            TipPanel.drawTip();
        } else if (state == 68) {
            GameScreen.releaseBackup();
            if (state != 56 && GuideManager.isActive()) {
                GuideManager.draw();
            }
            if (subState == 1) {
                TipPanel.drawTip();
            } else if (subState == 2) {
                LoginScreen.drawRealNameForm();
            } else if (subState == 3) {
                TipPanel.drawTip();
            }
            if (TipPanel.isTipShowing()) {
                TipPanel.drawTip();
            }
        } else if (state == 1) {
            UiDraw.setColor(0);
            UiDraw.drawText(LocaleStrings.localize(594, "di_\u52a8\u753b\u6f14\u793a", null), 100, 100, 0);
        } else if (state == 4) {
            LoginScreen2.paint();
        } else if (state == 2) {
            MainMenu2.drawTitleScreen();
        } else if (state == 6) {
            CityMap.drawCityMap();
        } else if (state == 8) {
            CountryScreen.render();
        } else if (state == 10) {
            BattleScreen.tick();
        } else if (state == 12) { // 领地内部地图
            FiefScreen.render();
        } else if (state == 13) {
            FiefBuildMap.render();
        } else if (state == 9) {
            FiefMapScreen.render();
        } else if (state == 14) {
            BattleController.render();
        } else if (state == 15) {
            ArmyPanel.drawScreen();
        } else if (state == 16) {
            GeneralPanel.drawGeneralPanel();
        } else if (state != 18) {
            if (state == 20) {
                ClanDiscipleManager.update();
            } else if (state == 22) {
                AchieveTaskScreen.render();
            } else if (state == 24) {
                MailScreen.draw();
            } else if (state == 26) {
                TradeMarket.draw();
            } else if (state == 28) {
                MallPanel.draw();
            } else if (state == 30) {
                ChatPanel.draw();
            } else if (state == 32) {
                CityMenu.draw();
            } else if (state == 34) {
                RankScreen.render();
            } else if (state == 36) {
                ArmyPanel.renderMenu();
            } else if (state == 40) {
                FiefScreen.drawTechList();
            } else if (state == 42) {
                CityInfoPanel.render();
            } else if (state == 50) {
                // States 50, 52 and 68 release the backup screen before drawing their tip or
                // panel.
                GameScreen.releaseBackup();
                TipPanel.drawTip();
            } else if (state == 52) {
                GameScreen.releaseBackup();
                CountryScreen.renderScreen();
                if (TipPanel.isTipShowing()) {
                    TipPanel.drawTip();
                }
            } else if (state == 56) {
                SystemMailPage.draw();
            } else if (state == 3) {
                TutorialMenu.drawMenu();
            } else if (state == 58) {
                ResourceLoader.draw();
            } else if (state == 60) {
                CityBattlePanel.render();
            } else if (state == 62) {
                MenuController.render();
            } else if (state == 64) {
                SceneController.render();
            } else if (state == 66) {
                AchievementPanel.draw();
            } else if (state == -3) {
                ServerShiftScreen.drawShiftScreen();
            } else if (state == 69) {
                BattleResultPanel.paint();
            } else if (state == 70) {
                GuideScreen.render();
            } else if (state == 71) {
                LoginScreen.drawScreen();
            } else if (state == 74) { // TutorialGuide 新手引导剧情场景
                TutorialGuide.render();
            } else if (state == 75) {
                CommandHandler.draw();
            }
        }
        // Overlays drawn after every screen, in this order: the achievement tip, the guide
        // (skipped for 56, and for 68, which draws it itself), the glass and the chat bubbles.
        if (AchievementPanel.isTipShowing()) {
            AchievementPanel.updateTip();
        }

        if (state != 56 && GuideManager.isActive() && state != 68) {
            GuideManager.draw();
        }
        // The glass is centred on the screen: each coordinate is half of the screen size minus the
        // tile size, with the same tile id passed to getTileX and getTileY. Example: a 240-wide
        // screen and a 200-wide tile give x 20.
        TipPanel.drawGlass((ThreadUtil.getScreenWidth() - GameScreen2.getTileX('\u0bd6', 0)) / 2,
            (ThreadUtil.getScreenHeight() - GameScreen2.getTileY('\u0bd6', 0)) / 2);

        CityMap.drawChatBubble(); // 气泡框
        // The color is left at white (16777215) after the frame.
        UiDraw.setColor(16777215);
        return "aa";
    }

    public static void setState(int newState) {
		// The cast keeps the low 8 bits, so values outside -128 to 127 wrap; for example, 200
		// becomes -56.
		state = (byte) newState;
    }

    public static int getState() {
        return state;
    }

    public static void setPrevState(int prev) {
        prevState = prev;
    }

    public static int getPrevState() {
        return prevState;
    }

    // 返回到默认状态 - 根据前一个状态返回到相应界面
    public static void goToDefaultState() {
        // Only 6, 13 and 9 are recognised. Each re-enters its screen before setting state, and any
        // other prevState falls back to the city map.
        if (prevState == 6) { // 前一个是城镇地图
            CityMap.enterCityMap();
            int nextState = 6;
			state = (byte) nextState;
        } else if (prevState == 13) { // 前一个是内部地图
            FiefBuildMap.refresh();
            int nextState = 13;
			state = (byte) nextState;

        } else if (prevState == 9) { // 前一个是外部地图
            FiefMapScreen.enterMap(FiefMapScreen.getCurrentMapId());
            int nextState = 9;
			state = (byte) nextState;

        } else { // 其他情况返回城镇地图
            CityMap.enterCityMap();
            int nextState = 6;
			state = (byte) nextState;
        }
    }

    // 显示服务状态提示 - 根据错误码显示相应的提示信息
    public static void showServiceStatus(int code) {
        // A repeated call while already in -1 keeps the earlier prevState, so the login reset
        // check in tick compares against the screen that was open before the first error.
        if (state != -1) {
            prevState = state;
        }
		state = -1;
        String message = "";
        // Codes -1 to -5 each pick a localized message; any other code shows an empty message.
        if (code == -1) {
            message = LocaleStrings.localize(2209, "di_\u670d\u52a1\u542f\u52a8", null);
        } else if (code == -2) {
            message = LocaleStrings.localize(2210, "di_\u670d\u52a1\u7206\u6ee1", null);
        } else if (code == -3) {
            message = LocaleStrings.localize(2211, "di_\u670d\u52a1\u5173\u95ed", null);
        } else if (code == -4) {
            message = LocaleStrings.localize(2212, "di_\u5e10\u53f7\u5f02\u5e38", null);
        } else if (code == -5) {
            message = LocaleStrings.localize(2213, "di_\u63d0\u793a\u6389\u7ebf", null);
        }
        TipPanel.showSureDialog(message);
    }

    // 显示灭国或换国成功的提示
    public static void enterCountrySwitch(int result) {
        // Unlike showServiceStatus, this leaves prevState untouched. Codes other than 0 and 1 show
        // an empty message and later take the plain return-to-login path in tick.
        state = 50;
		enterCode = result;
        String message = "";
        if (result == 0) {
            message = LocaleStrings.localize(2255, "di_\u63d0\u793a\u706d\u56fd", null);
        } else if (result == 1) {
            message = LocaleStrings.localize(2256, "di_\u63d0\u793a\u6362\u56fd\u6210\u529f", null);
        }
        TipPanel.showSureDialog(message);
    }

    // 重置心跳时间 - 更新最后心跳的时间戳
    public static void resetHeartbeat() {
        // Moves the next heartbeat a full interval away from now.
        lastHeartbeat = getElapsed();
    }

    // 重置失败计数 - 清零失败重试计数
    public static void resetFailCount() {
        failCount = 0;
    }

    // 设置基准时间 - 设置游戏的基准时间点
    public static void setBaseTime(long time) {
        if (time > 0L) { // 只有在传入时间大于0时才更新基准时间
            baseTime = time;
            // baseClock is read right after baseTime is stored, so getElapsed counts forward from
            // this moment.
            baseClock = ThreadUtil.currentTimeMillis();
        }
    }

    // 获取游戏运行时间 - 基准时间加上从基准时间到现在的时间差
    public static long getElapsed() {
        // Example: after setBaseTime(5000) at local time 1000, a call at local time 1300 returns
        // 5300.
        if (baseTime == 0L) { // 初始化基准时间
            setBaseTime(ThreadUtil.currentTimeMillis());
        }
        return baseTime + (ThreadUtil.currentTimeMillis() - baseClock);
    }

    // 回到登录界面 - 设置到登录状态并显示登录界面
    public static void enterStartup() {
        // Layers are flushed before the player reset. Then login 71 (with activationBox cleared)
        // or login 4 is chosen by CopyerList.getMode(), the same test used in the -1 branch of
        // tick.
        GameScreen2.flushLayers();

        PlayerInfo.reset();
        if (CopyerList.getMode() == 1) {
		    int nextState = 71;
		    state = (byte) nextState;

		    LoginScreen.activationBox = null;
		    LoginScreen.show();
        } else {
		    int nextState = 4;
		    state = (byte) nextState;

		    LoginScreen2.reset();
        }
    }

    // 根据标志设置使能状态 - 根据标志字符串启用相关功能
    public static void setEnabledFromFlag(String flag) {
        // Only the exact string "1" sets the flag; null or any other value leaves it as it was.
        if (flag != null && flag.equals("1")) {
            enabled = true;
        }
    }
}
