/*
 * Runs one frame of the login flow. It first animates a layered background (fire, horses,
 * soldiers, fireballs and two scrolling cloud strips) on a 30 ms tick, then branches on `state` to
 * the handler for the current screen: login menu, registration, role creation, server list,
 * country choice, settings and others. Each handler polls dialogs, command lists, item lists or
 * input windows, turns the choice into a small action code, and moves on by setting `state`,
 * `pendingState`, `nextState` or another phase byte and calling the matching layout method before
 * the next frame. All state lives in static fields shared with the rest of the class: typed
 * account text, the parallel server tables indexed by group and entry, and the sub-phase bytes.
 * The method returns -1 except in state 9, where it passes on the result of `updateWaitScreen`.
 */
package unnamed;

/**
 * Every member shown here is static, so the whole login flow keeps one set of state per process,
 * and each screen's fields persist until they are overwritten.
 */
public final class LoginScreen {
	// Current screen of the login flow
	public static byte state;
	/**
	 * Frame counter for the delayed direct connection: -1 means idle, and any value of 0 or more
	 * blocks every screen until the counter reaches 5.
	 */
	private static byte lastAction = -1;
	private static boolean countryQueried = false;
	private static boolean busy = false;
	private static boolean contentLoaded;
	/**
	 * Sub-screen of state 1, where 1 is the main menu, 2 and 3 are info prompts, 4 a list, 5 a
	 * quit confirmation, 6 help, 7 the suffix picker, 8 the homepage confirmation, 9 the logo, 10
	 * the change-password form and 11 its confirmation.
	 */
	private static byte pendingState;
	/**
	 * When this reads -1 for the matching channels, state 1 yields -100 exactly once and then sets
	 * it to 0, so the bonus path cannot repeat.
	 */
	private static byte iosBonusFlag;
	private static String helpListKey = "comlisthelp";
	private static String itemHelpKey = "itemlisthelp";
	private static short[] chooseBounds;
	private static int helpSelected;
	private static String[] helpNames;
	private static String[] helpLabels;
	private static int lineHeight;
	/**
	 * The panel is 360 by 240 and centred; for an 800 by 480 screen, originX is (800 - 360) / 2 =
	 * 220 and originY is (480 - 240) / 2 = 120.
	 */
	static int panelWidth = 360;
	static int panelHeight2 = 240;
	/**
	 * The width and height above are declared first, so they are already set when these static
	 * initialisers run.
	 */
	static int originX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
	static int originY = (ThreadUtil.getScreenHeight() - panelHeight2) / 2;
	private static String beginListKey = "comlistbeginnewlogin";
	private static String infoPanelKey = "infopanelbegin";
	private static int buttonHeight2;
	private static int buttonWidth2;
	private static int buttonWidth3;
	private static int listOffset;
	static int padding;
	private static int blinkTick;
	public static String accountName2 = "";
	private static String password = "";
	private static String channelId = "";
	private static int actionCode;
	/**
	 * Flipped each time the login menu returns selection 2.
	 */
	private static boolean rememberPassword = true;
	private static int retryCount;
	/**
	 * State 10 only acts when this equals `defaultSettingIndex` (the settings list) or
	 * `resourceDownloading` (the update prompt); any other value leaves that state idle.
	 */
	private static byte resourceState;
	private static byte defaultSettingIndex = 1;
	private static byte resourceDownloading = 2;
	/**
	 * Sub-screen of state 2: 1 is the form, 2 and 4 are info prompts, 5 the agreement reader, 6
	 * the suffix picker and 7 the register confirmation.
	 */
	private static byte nextState;
	private static String accountLengthText = "";
	private static String regeditKey = "comlistregedit";
	private static String accountText = "";
	private static String defaultKey = "";
	private static String confirmText = "";
	/**
	 * Serves as the agreement checkbox: form item 3 toggles it, and submitting while it is false
	 * shows the not-agreed message instead of sending.
	 */
	private static boolean showHint = true;
	private static int regPhase;
	/**
	 * Index into `tabNames` for the agreement page being shown; the up and down buttons keep it
	 * within 0 and length - 1.
	 */
	private static byte selectedTab = 0;
	/**
	 * Focus in the agreement reader: 0 while the scroll text takes input, 1 once the buttons do.
	 */
	private static byte checkFlag;
	private static String[] tabNames;
	private static int panelWidth2;
	private static int panelHeight;
	private static boolean hasCredentials = false;
	private static String roleName = "";
	private static int buttonIndex;
	private static long countryId = 1L;
	private static boolean bindingPending;
	private static String nickname = "";
	private static long selectedServerId;
	public static short[] activationBox;
	private static byte dialogMode;
	/**
	 * Selects how the server list is read: 2 always uses entry [0][0], while 0 and 1 use
	 * `selectedCountry` and the current list selection.
	 */
	private static int chooseTabScroll;
	private static String serviceListKey = "servicelist";
	private static int selectedCountry;
	private static byte countryState;
	private static String[] countryNames2;
	private static String countryLabelKey = "lablecountrychoose";
	private static String countryListKey = "comlistcountrychoose";
	private static int countryIndex2;
	private static boolean countryDataMissing;
	private static long countryRequestTime;
	private static int countryMessageIndex;
	private static byte charPhase;
	private static String[] changePasswordFields = {"", "", ""};
	static byte inputMode;
	private static short[][] buttonRects;
	private static String accountTitle = "";
	static String[] groupNames;
	/**
	 * The tables from here to `serverLoads` run in parallel, indexed [group][entry], so one
	 * selection index reads the matching name, id, address, flag and detail from each.
	 */
	static String[][] serverNames;
	static String[][] serverIds;
	static String[][] addressTable;
	static String[][] menuKeys;
	static byte[][] serverFlags;
	static int[][] levelTable;
	static int[][] flagTable;
	static String[][] extraTable;
	static byte[][] menuIcons;
	static String[][] hostTable;
	static String[][][] detailTable;
	static int[][] serverLoads;
	private static long playerKey = 1L;
	private static long[] cityCodes;
	private static String[] cityLabels;
	private static String lastServerTag = "";
	private static String hostAddress;
	private static String defaultTitle = LocaleStrings.localize(2043, "di_标题无", null);
	private static String pendingRole;
	/**
	 * 1 makes the join attempt show the maintenance message and 2 the server-full message; any
	 * other value lets login go ahead.
	 */
	private static int joinStatus;
	/**
	 * Wrap width for the cloud and fire offsets; while it is 0, `startX` and `startY` go back to 0
	 * on every tick.
	 */
	private static short backgroundOffset = 0;
	private static String[] cloudBackgroundNames = {"bak_yun0", "bak_yun1"};
	private static String[] soldierSprites = {"Bak_soldier1", "Bak_soldier2", "Bak_soldier3", "Bak_soldier4", "Bak_soldier5", "Bak_soldier6", "Bak_soldier7", "Bak_soldier8"};
	/**
	 * Soldiers start past the right edge and move left together with `horseOffset`.
	 */
	private static short[] soldierOffsets = {(short) (GameScreen.screenWidth + 350), (short) (GameScreen.screenWidth + 410), (short) (GameScreen.screenWidth + 320), (short) (GameScreen.screenWidth + 350), (short) (GameScreen.screenWidth + 385), (short) (GameScreen.screenWidth + 320), (short) (GameScreen.screenWidth + 450), (short) (GameScreen.screenWidth + 360)};
	private static String horseSprite1 = "Bak_horse1";
	private static String horseSprite2 = "Bak_horse2";
	private static short[][] horseRects = {{(short) (GameScreen.screenWidth + 150), 500}, {(short) (GameScreen.screenWidth + 110), 540}};
	private static String[] fireSprites = {"Bak_fire1", "Bak_fire2", "Bak_fire3", "Bak_fire4", "Bak_fire5", "Bak_fire6"};
	/**
	 * The first four fires follow `startY` and the last two follow `startX`, so the two groups
	 * drift at different speeds.
	 */
	private static short[] fireOffsets = {185, 414, 185, 414, 547, 547};
	private static short fireBallLimit = 365;
	private static String[] fireballSprites = {"Bak_fireball1", "Bak_fireball2"};
	/**
	 * [0] is the x where a fireball restarts and [1] is its base y; a fireball sitting at [1] - 10
	 * is parked, waiting to be launched.
	 */
	private static short[] fireballPositions;
	private static short startX;
	private static short startY;
	/**
	 * Falls by 5 every tick and wraps at -660 - screenWidth; with an 800-pixel screen it wraps
	 * after reaching -1460, about 292 ticks or 8.8 seconds.
	 */
	private static short horseOffset;
	private static long lastAnimTime;
	private static short[] fireballBounds;

	/**
	 * Called once per frame. Drawing happens on every call, but animation offsets advance only on
	 * the 30 ms tick, so movement speed does not depend on frame rate.
	 */
	public static int updateScreen() {
		// Offsets change only after 30 ms have passed since the last tick; a faster frame loop
		// redraws the same positions.
		if (GameStateMachine.getElapsed() - lastAnimTime >= 30L) {
			lastAnimTime = GameStateMachine.getElapsed();
			startX++;
			// Clouds and the first four fires move two pixels per tick, twice the speed of
			// `startX`.
			startY += 2;
			horseOffset -= 5;
			if (startX >= backgroundOffset) {
				startX = 0;
			}

			if (startY >= backgroundOffset) {
				startY = 0;
			}

			// Horses and soldiers share this offset, so the whole column crosses the screen and
			// restarts together.
			if (horseOffset <= -660 - GameScreen.screenWidth) {
				horseOffset = 0;
			}

			// Fireballs that are not parked move on each tick: direction 1 falls diagonally, 10
			// left and 15 down, and any other direction drifts 1 right.
			for (int index = 0; index < fireballSprites.length; ++index) {
				if (GameScreen2.getTextY(fireballSprites[index]) != fireballPositions[1] - 10) {
					if (GameScreen2.getTextIndex(fireballSprites[index]) == 1) {
						GameScreen2.setTextMargin(fireballSprites[index], GameScreen2.getTextX(fireballSprites[index]) - 10, GameScreen2.getTextY(fireballSprites[index]) + 15);
					} else {
						GameScreen2.setTextMargin(fireballSprites[index], GameScreen2.getTextX(fireballSprites[index]) + 1, GameScreen2.getTextY(fireballSprites[index]));
					}
				}
			}
		}

		// Layers are drawn in this order: fire, horses, soldiers, fireballs and finally clouds, so
		// the clouds cover everything behind them.
		for (int index = 0; index < fireSprites.length; ++index) {
			// For example, fire 4 with `startX` at 30 is placed at 547 + 30 = 577, while fire 0
			// uses `startY` instead.
			GameScreen2.setTextMargin(fireSprites[index], fireOffsets[index] + (index >= 4 ? startX : startY), GameScreen2.getTextY(fireSprites[index]));
			GameScreen2.resetText(fireSprites[index]);
		}

		GameScreen2.setTextMargin(horseSprite1, horseRects[0][0] + horseOffset, GameScreen2.getTextY(horseSprite1));
		GameScreen2.resetText(horseSprite1);
		GameScreen2.setTextMargin(horseSprite2, horseRects[1][0] + horseOffset, GameScreen2.getTextY(horseSprite2));
		GameScreen2.resetText(horseSprite2);

		for (int index = 0; index < soldierSprites.length; ++index) {
			GameScreen2.setTextMargin(soldierSprites[index], soldierOffsets[index] + horseOffset, GameScreen2.getTextY(soldierSprites[index]));
			GameScreen2.resetText(soldierSprites[index]);
		}

		for (int index = 0; index < fireballSprites.length; ++index) {
			GameScreen2.resetText(fireballSprites[index]);
			int currentY;
			// A parked fireball is launched only when the other one is parked too or has fallen to
			// at least fireballBounds[0] + 265, so the two stay staggered instead of falling
			// together.
			if ((currentY = GameScreen2.getTextY(fireballSprites[index])) == fireballPositions[1] - 10) {
				int otherIndex = index == 0 ? 1 : 0;
				int otherY;
				// With fireballBounds[0] at 100, the other fireball must reach y 365 or more
				// before this one is released.
				if ((otherY = GameScreen2.getTextY(fireballSprites[otherIndex])) >= fireballBounds[0] + fireBallLimit - 100 || otherY == fireballPositions[1] - 10) {
					GameScreen2.setTextMargin(fireballSprites[index], GameScreen2.getTextX(fireballSprites[index]), fireballPositions[1]);
					GameScreen2.scrollText(fireballSprites[index], 1, -1);
				}
			} else if (GameScreen2.getTextIndex(fireballSprites[index]) == 1) {
				// A falling fireball stops 25 pixels above the limit line and switches to action
				// 0, its impact animation.
				int limitY = fireballBounds[0] + fireBallLimit - 25;
				if (GameScreen2.getTextY(fireballSprites[index]) >= limitY) {
					GameScreen2.scrollText(fireballSprites[index], 0, 0);
				}
			} else if (GameScreen2.getTextIndex(fireballSprites[index]) == 0 && GameScreen2.getTextState(fireballSprites[index]) == 1) {
				fireballPositions[0] = (short) (GameScreen.screenWidth * 3 / 4 + MathUtil.absolute((GameScreen.screenWidth << 1) / 3));
				GameScreen2.setTextMargin(fireballSprites[index], fireballPositions[0], fireballPositions[1] - 10);
				GameScreen2.scrollText(fireballSprites[index], 1, -1);
			}
		}

		// The two cloud strips sit `backgroundOffset` apart, so as `startY` wraps the second strip
		// fills the gap the first one leaves, giving a seamless scroll.
		GameScreen2.setTextMargin(cloudBackgroundNames[0], startY, GameScreen2.getTextY(cloudBackgroundNames[0]));
		GameScreen2.setTextMargin(cloudBackgroundNames[1], startY - backgroundOffset, GameScreen2.getTextY(cloudBackgroundNames[1]));
		GameScreen2.resetText(cloudBackgroundNames[0]);
		GameScreen2.resetText(cloudBackgroundNames[1]);
		// Delayed direct-connection attempt; nothing else runs until it is done
		if (lastAction >= 0) {
			// Starting from 0, the counter reaches 5 on the fifth frame, and only then is the
			// connection attempted.
			if (++lastAction >= 5) {
				// A status of -1 from the compression setup shows the direct-connection failure
				// message; either way the counter goes back to -1 afterwards.
				int status = DataReader.initCompression(ServerConfig.getPasswordUrl());
				if (status == -1) {
					TipPanel.showSureDialog(LocaleStrings.localize(1618, "di_提示失败直连", null));
				}

				lastAction = -1;
			}

			// Returning here skips all screen handling while the countdown runs.
			return -1;
		}

		// State 1 is the main login screen with its sub-screens in `pendingState`.
		if (state == 1) {
			int result;
			// Sub-screen handlers either break out with a chosen result or fall through to -1 at
			// the end of the block.
			selection:
			{
				if (TipPanel.tipVisible) {
					int dialogResult;
					if ((dialogResult = TipPanel.pollDialogResult()) >= 0) {
						// Dismissing the server-retry message while a server list is loaded jumps
						// straight to the server list in mode 3 instead of staying on the login
						// menu.
						if (pendingState == 1 && TipPanel.getTipMessage().equals(LocaleStrings.localize(1619, "di_提示服异重试", null))
								&& groupNames != null) {
							openLoginMenu();
							setServerState((byte) 3);
							state = 5;
						}

						TipPanel.setTipVisible(false);
					}
				} else if (pendingState == 9) {
					int logoState;
					if ((logoState = updateLogo()) == 0) {
						layoutLoginMenu2();
						pendingState = 1;
					}
				} else if (pendingState == 1) {
					byte selectedIndex;
					// These channel prefixes use the touch layout with four button rectangles
					// instead of the command list.
					if (AppConfig.getMotherId().startsWith("tencent") || AppConfig.getMotherId().startsWith("XUCZB") || AppConfig.getMotherId().startsWith("Nine1") || AppConfig.getMotherId().startsWith("Xrenren") && AppConfig.getOs().equals("android") || AppConfig.getMotherId().startsWith("appstoreTX") || AppConfig.getMotherId().startsWith("nine1IOS") || AppConfig.getChannelId().startsWith("appstoreUCZBIOS") || AppConfig.getMotherId().startsWith("tiantian") || AppConfig.getChannelId().startsWith("appstoreAppFame") || AppConfig.getMotherId().startsWith("txdt") || AppConfig.getMotherId().startsWith("Qzone") || AppConfig.getMotherId().startsWith("m360")) {
						// Touch-driven login screen
						int touchIndex;
						int logoState;
						// A finished logo counts as pressing the login button (3), so these
						// channels continue without a tap.
						if ((logoState = updateLogo()) == 0) {
							touchIndex = 3;
						} else if (WindowRegistry.fillRect(1, buttonRects[0][0], buttonRects[0][1], buttonRects[0][2], buttonRects[0][3])) {
							WindowRegistry.clearInput();
							touchIndex = 3;
						} else if (WindowRegistry.fillRect(1, buttonRects[1][0], buttonRects[1][1], buttonRects[1][2], buttonRects[1][3])) {
							WindowRegistry.clearInput();
							touchIndex = 6;
						} else if (WindowRegistry.fillRect(1, buttonRects[2][0], buttonRects[2][1], buttonRects[2][2], buttonRects[2][3])) {
							WindowRegistry.clearInput();
							touchIndex = 7;
						} else if (WindowRegistry.fillRect(1, buttonRects[3][0], buttonRects[3][1], buttonRects[3][2], buttonRects[3][3])) {
							WindowRegistry.clearInput();
							// The fourth button does nothing for these channels; elsewhere it logs
							// a tracking event and returns 8.
							if (!AppConfig.getMotherId().startsWith("appstoreTX") && !AppConfig.getChannelId().equals("appstoreUCZBIOS") && !AppConfig.getChannelId().startsWith("appstoreAppFame")) {
								ThreadUtil.log("dianjidianjidianji");
								touchIndex = 8;
							} else {
								touchIndex = -1;
							}
						} else {
							touchIndex = -1;
						}

						selectedIndex = (byte) touchIndex;
					} else if (AppConfig.getMotherId().startsWith("dangleY")) {
						String accountInput;
						// Input windows return their text once it is non-empty; empty text keeps
						// the earlier value, so reopening a window does not erase what was typed.
						if (!(accountInput = WindowRegistry.getWindowText("beginAccountInput")).equals("")) {
							accountName2 = accountInput;
						}

						String passwordInput;
						if (!(passwordInput = WindowRegistry.getWindowText("beginpasswordInput")).equals("")) {
							password = passwordInput;
						}

						int loginState;
						if ((loginState = TipPanel.getActionState()) == 0) {
							// On the last item, key 2 is consumed here so it cannot also move the
							// selection.
							if (MenuManager.getSelected(beginListKey) == MenuManager.firstFreeSlot(beginListKey) - 1 && WindowRegistry.isKeyPressed(2)) {
								WindowRegistry.clearInput();
							}

							String menuCommand;
							// A command ending in "2" activates the selected item and one ending
							// in "1" resets `actionCode`; other results leave the menu as it is.
							if ((menuCommand = MenuManager.pollSelection(beginListKey, 3)).endsWith("2")) {
								loginState = 2;
							} else if (menuCommand.endsWith("1")) {
								actionCode = 0;
							}
						}

						if (loginState == 2) {
							// Item 0 opens the account window and item 1 the masked password
							// window (last argument true); both return -1 because the value
							// arrives later through `getWindowText`.
							if (MenuManager.getSelected(beginListKey) == 0) {
								WindowRegistry.addWindow("beginAccountInput", LocaleStrings.localize(1366, "di_账号", null), accountName2, 0, 3, 16, 3, false);
								selectedIndex = -1;
							} else if (MenuManager.getSelected(beginListKey) == MenuManager.firstFreeSlot(beginListKey) - 1) {
								selectedIndex = 9;
							} else if (MenuManager.getSelected(beginListKey) != 1) {
								selectedIndex = MenuManager.getSelected(beginListKey);
							} else {
								WindowRegistry.addWindow("beginpasswordInput", LocaleStrings.localize(1367, "di_密码", null), password, 0, 6, 12, 3, true);
								selectedIndex = -1;
							}
						} else {
							selectedIndex = -1;
						}
					} else {
						String accountInput;
						if (!(accountInput = WindowRegistry.getWindowText("beginAccountInput")).equals("")) {
							accountName2 = accountInput;
						}

						String passwordInput;
						if (!(passwordInput = WindowRegistry.getWindowText("beginpasswordInput")).equals("")) {
							password = passwordInput;
						}

						int loginState;
						if ((loginState = TipPanel.getActionState()) == 0) {
							if (MenuManager.getSelected(beginListKey) == MenuManager.firstFreeSlot(beginListKey) - 1 && WindowRegistry.isKeyPressed(2)) {
								WindowRegistry.clearInput();
							}

							String menuCommand;
							if ((menuCommand = MenuManager.pollSelection(beginListKey, 3)).endsWith("2")) {
								loginState = 2;
							} else if (menuCommand.endsWith("1")) {
								actionCode = 0;
							}
						}

						if (loginState == 2) {
							if (MenuManager.getSelected(beginListKey) == 0) {
								String labelKey = LocaleStrings.localize(1366, "di_账号", null);
								if (AppConfig.getMotherId().equals("jifengy")) {
									labelKey = "机锋号";
								}

								WindowRegistry.addWindowOfType(0, "beginAccountInput", labelKey, accountName2, 0, 3, 16, 3, false);
								selectedIndex = -1;
							} else if (MenuManager.getSelected(beginListKey) != 1) {
								selectedIndex = MenuManager.getSelected(beginListKey);
							} else {
								WindowRegistry.addWindowOfType(0, "beginpasswordInput", LocaleStrings.localize(1367, "di_密码", null), password, 0, 6, 12, 3, true);
								selectedIndex = -1;
							}
						} else {
							selectedIndex = -1;
						}
					}

					// Final mapping of the selection: 2 toggles remember-password, 6 opens help, 7
					// opens settings, 9 opens the suffix list, and any other code, such as 3 for
					// login, leaves the block as the result.
					if (selectedIndex == 2) {
						rememberPassword = !rememberPassword;
					} else if (selectedIndex == 6) {
						contentLoaded = true;
						pendingState = 6;
						layoutPasswordPanel();
					} else if (selectedIndex == 7) {
						state = 10;
						openGameSettings();
					} else {
						if (selectedIndex != 9) {
							result = selectedIndex;
							break selection;
						}

						contentLoaded = false;
						pendingState = 7;
						showSuffixList();
					}
				} else if (pendingState == 2) {
					int dialogResult;
					if ((dialogResult = GameScreen.pollInfoDialog()) == 0) {
						pendingState = 1;
						initLayout();
					}
				} else if (pendingState == 3) {
					int dialogResult;
					if ((dialogResult = GameScreen.pollInfoDialog()) == 0) {
						pendingState = 6;
						layoutPasswordPanel();
					}
				} else if (pendingState == 4) {
					int dialogResult;
					// Only result 4 from the list leaves this sub-screen; 0 to 3 keep it open.
					if ((dialogResult = handleListInput()) != 0 && dialogResult != 1 && dialogResult != 2 && dialogResult != 3) {
						if (dialogResult == 4) {
							pendingState = 1;
							initLayout();
						}
					}
				} else if (pendingState == 5) {
					int dialogResult;
					// In the quit confirmation, 0 goes back to the splash route and 1 returns to
					// the login menu.
					if ((dialogResult = TipPanel.pollDialogResult()) == 0) {
						SplashScreen.routeSplash();
					} else if (dialogResult == 1) {
						pendingState = 1;
						initLayout();
					}
				} else if (pendingState == 6) {
					boolean closeHelp = false;
					int helpAction;
					helpChoice:
					{
						int dialogResult;
						if ((dialogResult = TipPanel.getActionState()) == 0) {
							// Key 262144 jumps focus to the command bar and marks the action time.
							if (WindowRegistry.isKeyPressed(262144)) {
								TipPanel.markActionTime();
								helpSelected = 1;
								WindowRegistry.clearInput();
							}

							if (helpSelected != 0) {
								if (helpSelected == 1) {
									// On the command bar, key 1 returns focus to the list and key
									// 65536 confirms the focused button.
									if (WindowRegistry.isKeyPressed(1)) {
										helpSelected = 0;
										WindowRegistry.clearInput();
									} else if (WindowRegistry.isKeyPressed(65536)) {
										closeHelp = true;
										WindowRegistry.clearInput();
									}
								}
							}

							String listKey2;
							// Each control is polled with mode 3 when it has focus and mode 2 when
							// it does not, so only the focused one reacts to keys.
							if ((listKey2 = MenuManager.pollSelection(helpListKey, helpSelected == 1 ? 3 : 2)).endsWith("2")) {
								dialogResult = 2;
							} else if (listKey2.endsWith("1")) {
								helpSelected = 1;
								helpAction = -1;
								break helpChoice;
							}

							String itemKey;
							int itemResult = ListManager.handleInput(itemKey = itemHelpKey, helpSelected == 0 ? 3 : 2);
							if (ListManager.getItemCount(itemKey) != 0) {
								// Item list results: 10000 or more confirms an item, a value equal
								// to the item count moves focus to the buttons, and -1 or -100 and
								// below move focus back to the list.
								if (itemResult >= 10000) {
									WindowRegistry.clearInput();
									closeHelp = true;
								} else if (itemResult == ListManager.getItemCount(itemKey)) {
									ListManager.getItemCount(itemKey);
									helpSelected = 1;
									WindowRegistry.clearInput();
								} else if (itemResult == -1) {
									helpSelected = 0;
									WindowRegistry.clearInput();
								} else if (itemResult <= -100) {
									helpSelected = 0;
									WindowRegistry.clearInput();
								}
							}
						}

						if (dialogResult == 2 || closeHelp) {
							if (helpSelected == 1) {
								helpAction = 0;
							} else if (helpSelected == 0) {
								int helpIndex = ListManager.getSelected(itemHelpKey);
								// The confirmed help item's name selects the action: 1 contact
								// info, 2 password recovery, 3 or 4 website prompts, 5 forum, 6
								// change password, and 0 for anything else, which behaves like
								// closing help.
								helpAction = helpNames[helpIndex].equals("helpconnectguesthelp") ? 1
										: helpNames[helpIndex].equals("helpfindpassword") ? 2
										: helpNames[helpIndex].equals("help_netCenter") ? 4
										: helpNames[helpIndex].equals("help_net") ? 3
										: helpNames[helpIndex].equals("help_netBBS") ? 5
										: helpNames[helpIndex].equals("updatePasswordhelp") ? 6 : 0;
							} else {
								helpAction = -1;
							}
						} else {
							helpAction = -1;
						}
					}

					if (helpAction == 0) {
						pendingState = 1;
						initLayout();
					} else if (helpAction == 1) {
						pendingState = 3;
						// The contact line depends on the channel prefix and id; every branch
						// except one also adds the localized suffix line.
						String xhFlag = LocaleStrings.localize(1407, "di_gamebox", null) + "\n";
						String title = LocaleStrings.localize(1551, "di_客服电话", null);
						String tipText;
						if (AppConfig.getMotherId().startsWith("tencent")) {
							tipText = "0000-0000001\n" + xhFlag;
						} else if (AppConfig.getMotherId().startsWith("txdt")) {
							tipText = "0000-0000002\n" + xhFlag;
						} else if (AppConfig.getMotherId().startsWith("Nine")) {
							tipText = "0000-0000003\n" + xhFlag;
						} else if (AppConfig.getMotherId().startsWith("XUCZB") || AppConfig.getMotherId().startsWith("appstore91") || AppConfig.getChannelId().startsWith("appstoreUCZBIOS")) {
							if (AppConfig.getChannelId().startsWith("UCDWSGIOS")) {
								tipText = "0000-0000003\n" + xhFlag;
							} else {
								tipText = "0000-0000005\n" + xhFlag;
							}
						} else if (!AppConfig.getMotherId().startsWith("Xrenren") && !AppConfig.getMotherId().equals("jifengy")) {
							if (AppConfig.getMotherId().startsWith("g139")) {
								tipText = "0000-0000004\n" + xhFlag;
							} else if (AppConfig.getMotherId().startsWith("appstoreTX")) {
								tipText = "0000-0000001\n" + xhFlag;
							} else if (AppConfig.getChannelId().startsWith("FCM")) {
								tipText = "00.00000006\n";
							} else {
								tipText = "00.00000006\n" + xhFlag;
							}
						} else {
							tipText = "0000-0000003\n" + xhFlag;
						}

						GameScreen.showPrompt(title + tipText, 0);
					} else if (helpAction == 2) {
						TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1554, "di_找回密码", null), (byte) 0);
						// Request 56 carries the device id as the channel parameter; the busy
						// dialog stays up until the request completes.
						PassportSession.queueRequest(56, "system/user/reset-password.action?channelId=" + ServerConfig.getDeviceId());
					} else if (helpAction == 3) {
						// Both website items go through sub-screen 8, which asks for confirmation
						// before opening the homepage.
						pendingState = 8;
						TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(2162, "di_是访问官网", null), (byte) 0);
						TipPanel.setTipVisible(false);
					} else if (helpAction == 4) {
						pendingState = 8;
						TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1620, "di_提示访问中心", null), (byte) 0);
						TipPanel.setTipVisible(false);
					} else if (helpAction == 5) {
						// Only two channel prefixes have a forum link; for the others this item
						// does nothing.
						if (AppConfig.getMotherId().startsWith("tencent")) {
							ThreadUtil.openUrl("http://bbs.g.qq.com/forum.php?mod=forumdisplay&fid=91");
						} else if (AppConfig.getMotherId().startsWith("txdt")) {
							ThreadUtil.openUrl("http://bbs.g.qq.com/");
						}
					} else {
						// Action 6 opens the change-password panel; -1 leaves the block as the
						// result and the menu stays.
						if (helpAction != 6) {
							result = helpAction;
							break selection;
						}

						pendingState = 10;
						layoutSecondMenu();
					}
				} else if (pendingState == 8) {
					int dialogResult;
					// Result 0 opens the homepage and 1 declines; both return to help.
					if ((dialogResult = TipPanel.pollDialogResult()) == 0) {
						ThreadUtil.openUrl(SplashScreen.getVisitUrl());
						pendingState = 6;
					} else if (dialogResult == 1) {
						pendingState = 6;
					}
				} else if (pendingState == 7) {
					int suffixResult;
					// Any non-negative result from the suffix picker returns to the main menu.
					if ((suffixResult = pickNextSuffix()) >= 0) {
						pendingState = 1;
					}
				} else if (pendingState == 10) {
					int passwordAction;
					// Password form: 3 goes back to help, and 4 runs the field checks in order,
					// showing the first failing message or, if all pass, asking for confirmation
					// in sub-screen 11.
					if ((passwordAction = handlePasswordInput()) == 3) {
						pendingState = 6;
						layoutPasswordPanel();
					} else {
						if (passwordAction != 4) {
							result = passwordAction;
							break selection;
						}

						if (changePasswordFields[1].equals("")) {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1628, "di_提示有效密码", null), (byte) 0);
						} else if (changePasswordFields[2].equals("")) {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1539, "di_标题新密码", null), (byte) 0);
						} else if (changePasswordFields[3].equals("")) {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1539, "di_标题新密码", null), (byte) 0);
						} else if (!changePasswordFields[2].equals(changePasswordFields[3])) {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1622, "di_提示重密不同", null), (byte) 0);
						} else if (changePasswordFields[2].length() < 6) {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1481, "di_提示新密6位", null), (byte) 0);
						} else if (changePasswordFields[3].length() < 6) {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1623, "di_提示重密6位", null), (byte) 0);
						} else if (ThreadUtil.isValidText(changePasswordFields[2]) && ThreadUtil.isValidText(changePasswordFields[3]) && ThreadUtil.isValidText(changePasswordFields[2])) {
							pendingState = 11;
							TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1630, "di_提示确定更密", null), (byte) 0);
						} else {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1621, "di_提示密码12位", null), (byte) 0);
						}
					}
				} else if (pendingState == 11) {
					int dialogResult;
					// Confirming sends the change request and shows a busy dialog; declining lays
					// the panel out again without the account field.
					if ((dialogResult = TipPanel.checkTipResult()) == 0) {
						pendingState = 10;
						sendChangePassword(changePasswordFields[0], changePasswordFields[1], changePasswordFields[2], changePasswordFields[3]);
						TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1610, "di_联网正修密码", null), (byte) 0);
					} else if (dialogResult == 1) {
						pendingState = 10;
						layoutPasswordPanelNoAccount();
					}
				}

				// Reached only when no handler broke out with a result.
				result = -1;
			}

			// `respResult` is -100 only on the one-time bonus path for the matching channels; it
			// is -1 everywhere else.
			int respResult;
			if (AppConfig.getMotherId().equals("nine1IOS")) {
				respResult = -1;
			} else if (AppConfig.getMotherId().equals("XUCZB")) {
				if ((AppConfig.getChannelId().equals("UCZBIOS") || AppConfig.getChannelId().equals("UCDWSGIOS")) && iosBonusFlag == -1) {
					iosBonusFlag = 0;
					respResult = -100;
				} else {
					respResult = -1;
				}
			} else if (AppConfig.getChannelId().equals("appstoreUCZBIOS")) {
				if (iosBonusFlag == -1) {
					iosBonusFlag = 0;
					respResult = -100;
				} else {
					respResult = -1;
				}
			} else {
				AppConfig.getMotherId().startsWith("tiantian");
				respResult = -1;
			}

			// Channels using command-list layouts: -100 goes to `onMenuAction` and ends the frame,
			// and any other result falls through to the final `onMenuAction`.
			if (!AppConfig.getMotherId().startsWith("Nine1") && (!AppConfig.getMotherId().startsWith("Xrenren") || !AppConfig.getOs().equals("android")) && !AppConfig.getMotherId().startsWith("appstoreTX") && !AppConfig.getMotherId().startsWith("nine1IOS") && !AppConfig.getMotherId().startsWith("XUCZB") && !AppConfig.getMotherId().startsWith("tiantian") && !AppConfig.getChannelId().startsWith("appstoreAppFame") && !AppConfig.getMotherId().startsWith("txdt") && !AppConfig.getMotherId().startsWith("Qzone") && !AppConfig.getChannelId().startsWith("appstoreUCZBIOS") && !AppConfig.getMotherId().startsWith("m360")) {
				if (respResult == -100) {
					onMenuAction(respResult);
					return -1;
				}
			} else {
				// On touch channels, result 3 (login) is handled per channel: one shows a
				// connecting dialog and opens menu 0, some ignore it, and the rest pass it on
				// unless their id is excluded.
				if (AppConfig.getMotherId().startsWith("Nine1") && result == 3) {
					TipPanel.showInfoDialog(LocaleStrings.localize(1609, "di_联网进入登面", null));
					MainMenu.showMenu((byte) 0);
					return -1;
				}

				if (AppConfig.getMotherId().startsWith("nine1IOS") && result == 3
						|| AppConfig.getMotherId().startsWith("Xrenren") && AppConfig.getOs().equals("android") && result == 3
						|| AppConfig.getMotherId().startsWith("m360") && result == 3) {
					return -1;
				}

				if (!AppConfig.getMotherId().startsWith("appstoreTX") || result != 3) {
					if ((!AppConfig.getChannelId().equals("UCZBIOS") && !AppConfig.getChannelId().equals("UCDWSGIOS") || result != 3)
							&& !AppConfig.getChannelId().equals("appstoreUCZBIOS") && (!AppConfig.getMotherId().startsWith("tiantian") || result != 3)
							&& !AppConfig.getChannelId().startsWith("appstoreAppFame")
							&& ((!AppConfig.getMotherId().startsWith("txdt") || result != 3) && (!AppConfig.getMotherId().startsWith("Qzone") || result != 3))) {
						onMenuAction(result);
					}

					return -1;
				}

				// This point is reached only with the prefix tested above and result 3, so it
				// always returns, and the final call below serves only the command-list channels.
				if (result == 3 || result != 7) {
					return -1;
				}
			}

			onMenuAction(result);
		} else if (state == 2) {
			byte regAction;
			if (TipPanel.tipVisible) {
				int dialogResult;
				if ((dialogResult = TipPanel.pollDialogResult()) >= 0) {
					TipPanel.setTipVisible(false);
				}

				regAction = -1;
			} else if (nextState == 1) {
				String accountInput;
				// As on the login menu, typed values replace the stored fields only when
				// non-empty.
				if (!(accountInput = WindowRegistry.getWindowText("regeditAccountInput")).equals("")) {
					accountText = accountInput;
				}

				String passwordInput;
				if (!(passwordInput = WindowRegistry.getWindowText("regeditpasswordInput")).equals("")) {
					defaultKey = passwordInput;
				}

				String confirmInput;
				if (!(confirmInput = WindowRegistry.getWindowText("regeditpasswordagain")).equals("")) {
					confirmText = confirmInput;
				}

				int loginState;
				if ((loginState = TipPanel.getActionState()) == 0) {
					String menuCommand;
					if ((menuCommand = MenuManager.pollSelection(regeditKey, 3)).endsWith("2")) {
						loginState = 2;
					} else if (menuCommand.endsWith("1")) {
						regPhase = 0;
					}
				}

				if (loginState == 2) {
					// Items 0 to 2 open the account, password and repeat windows, item 3 toggles
					// agreement, and other items pass their index on as the action.
					if (MenuManager.getSelected(regeditKey) == 0) {
						WindowRegistry.addWindowOfType(0, "regeditAccountInput", LocaleStrings.localize(1366, "di_账号", null), accountText, 0, 3, 16, 3, false);
						regAction = -1;
					} else if (MenuManager.getSelected(regeditKey) == 1) {
						WindowRegistry.addWindowOfType(0, "regeditpasswordInput", LocaleStrings.localize(1367, "di_密码", null), defaultKey, 0, 6, 12, 3, false);
						regAction = -1;
					} else if (MenuManager.getSelected(regeditKey) == 2) {
						WindowRegistry.addWindowOfType(0, "regeditpasswordagain", "重复", confirmText, 0, 6, 12, 3, false);
						regAction = -1;
					} else if (MenuManager.getSelected(regeditKey) != 3) {
						regAction = MenuManager.getSelected(regeditKey);
					} else {
						showHint = !showHint;
						regAction = -1;
					}
				} else {
					regAction = -1;
				}
			} else if (nextState == 2) {
				int dialogResult;
				// Result 1 switches to account login: the busy dialog waits 30 s for each server
				// URL plus one, for example 90000 ms with two URLs, and then requests the server
				// list.
				if ((dialogResult = GameScreen.pollInfoDialog()) == 0) {
					nextState = 1;
				} else if (dialogResult == 1) {
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1505, "di_提示通行证登", null), (byte) 0);
					TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
					requestServerList();
					initLayout();
					state = 1;
				}

				regAction = -1;
			} else if (nextState == 4) {
				int dialogResult;
				if ((dialogResult = GameScreen.pollInfoDialog()) == 0) {
					nextState = 1;
					layoutRegisterMenu();
				}

				regAction = -1;
			} else if (nextState == 5) {
				String treatyKey = "treaty";
				int dragValue;
				// Buttons take focus once the drag handler returns 2 or entry field 3 reaches
				// field 7 of the scroll text.
				if ((dragValue = ImageCache.handleDrag("treaty", checkFlag == 0 ? 3 : 2)) == 2
						|| ImageCache.getEntry(treatyKey)[3] >= ImageCache.getEntry(treatyKey)[7]) {
					checkFlag = 1;
					if (dragValue == 2) {
						WindowRegistry.clearInput();
					}
				}

				byte selected = MenuManager.getSelected(treatyKey);
				// Key 1 on the first button gives focus back to the scroll text.
				if (WindowRegistry.isKeyPressed(1) && checkFlag == 1 && selected == 0) {
					checkFlag = 0;
					WindowRegistry.clearInput();
				}

				// Key 262144 selects the last button, the return button.
				if (WindowRegistry.isKeyPressed(262144)) {
					TipPanel.markActionTime();
					MenuManager.setSelected(treatyKey, MenuManager.firstFreeSlot(treatyKey) - 1);
					WindowRegistry.clearInput();
				}

				String treatyCommand;
				int treatyAction;
				if ((treatyCommand = MenuManager.pollSelection(treatyKey, checkFlag == 1 ? 3 : 2)).endsWith("2")) {
					// Buttons 0 and 1 page backwards and forwards through `tabNames`, doing
					// nothing at either end; button 2 drops the pages and returns to the form.
					if (selected == 0) {
						if (selectedTab > 0) {
							--selectedTab;
							showTreatyDialog(tabNames[selectedTab]);
						}

						treatyAction = -1;
					} else if (selected == 1) {
						if (selectedTab < tabNames.length - 1) {
							++selectedTab;
							showTreatyDialog(tabNames[selectedTab]);
						}

						treatyAction = -1;
					} else if (selected == 2) {
						tabNames = null;
						treatyAction = 0;
					} else {
						treatyAction = -1;
					}
				} else {
					if (treatyCommand.endsWith("1")) {
						checkFlag = 1;
					}

					treatyAction = -1;
				}

				if (treatyAction == 0) {
					nextState = 1;
				}

				regAction = -1;
			} else if (nextState == 6) {
				int suffixResult;
				// Suffix result 1 continues only for the one account title that is checked; a null
				// title or any other title goes back to login, the latter after showing a message.
				if ((suffixResult = pickNextSuffix()) == 1) {
					if (accountTitle == null) {
						regAction = 6;
					} else if (!accountTitle.equals("帝王号")) {
						TipPanel.showSureDialog(LocaleStrings.localize(1624, "di_提示该账号类", null));
						regAction = 6;
					} else {
						layoutRegisterMenu();
						nextState = 1;
						regAction = -1;
					}
				} else if (suffixResult == 0) {
					regAction = 6;
				} else {
					regAction = -1;
				}
			} else {
				if (nextState == 7) {
					int confirmResult;
					// Confirmation 3 goes back to the form and 2 sends the registration.
					if ((confirmResult = pollRegisterConfirm()) == 3) {
						nextState = 1;
						layoutRegisterMenu();
					} else if (confirmResult == 2) {
						TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1458, "di_联网账号注册", null), (byte) 1);
						sendRegister(accountText, defaultKey, confirmText, "", 0);
					}
				}

				regAction = -1;
			}

			// Action 4 builds the agreement reader; with padding 10 the panel becomes 340 by 220.
			if (regAction == 4) {
				contentLoaded = true;
				nextState = 5;
				tabNames = LoginScreen2.agreementInfo;
				String treatyKey = "treaty";
				String[] treatyButtons = {"treaty_up", "treaty_down", "treaty_return"};
				panelWidth2 = (short) (panelWidth - 2 * padding);
				panelHeight = (short) (panelHeight2 - 20);
				int buttonW = buttonWidth3;
				MenuManager.removeMenu(treatyKey, true);
				CommandQueue.addPositionedCommand(treatyButtons[0], 28, 2612, 2612, "", buttonW);
				CommandQueue.addPositionedCommand(treatyButtons[1], 28, 2617, 2617, "", buttonW);
				CommandQueue.addPositionedCommand(treatyButtons[2], 28, 4415, 4415, "", buttonW);
				// Buttons are added only when the group is empty, so reopening the reader does not
				// add them twice.
				if (MenuManager.addGroup(treatyKey) == 0) {
					// Buttons sit in one row 3 pixels above the panel's bottom edge: two at the
					// left, one buttonWidth3 + 10 apart, and the return button at the right edge.
					int treatyY = originY + 10 + panelHeight - 3 - buttonHeight2;
					MenuManager.addItemAt(treatyKey, treatyButtons[0], originX + padding + 5, treatyY);
					MenuManager.addItemAt(treatyKey, treatyButtons[1], originX + padding + 5 + buttonWidth3 + 10, treatyY);
					MenuManager.addItemAt(treatyKey, treatyButtons[2], originX + padding + panelWidth2 - buttonWidth3 - 5, treatyY);
				}

				showTreatyDialog(tabNames[selectedTab]);
				checkFlag = 0;
				selectedTab = 0;
			} else if (regAction == 5) {
				if (!accountText.equals("") && !defaultKey.equals("") && !confirmText.equals("")) {
					if (!ThreadUtil.isValidText(accountText) || !ThreadUtil.isValidText(defaultKey) || !ThreadUtil.isValidText(confirmText)) {
						accountLengthText = LocaleStrings.localize(1471, "di_提示账密不符", null);
						TipPanel.showTypedDialog((byte) 0, accountLengthText, (byte) 0);
					} else if (!defaultKey.equals(confirmText)) {
						accountLengthText = LocaleStrings.localize(2125, "di_两次输入的密码", null);
						TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(2125, "di_两次输入的密码", null) + "!", (byte) 0);
					} else if (defaultKey.length() >= 6 && confirmText.length() >= 6) {
						if (!showHint) {
							accountLengthText = LocaleStrings.localize(1625, "di_提示未同条款", null);
							TipPanel.showTypedDialog((byte) 0, accountLengthText, (byte) 0);
						} else {
							TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1458, "di_联网账号注册", null), (byte) 1);
							sendRegister(accountText, defaultKey, confirmText, "", 0);
						}
					} else {
						accountLengthText = LocaleStrings.localize(1472, "di_提示密码6位", null);
						TipPanel.showTypedDialog((byte) 0, accountLengthText, (byte) 0);
					}
				} else {
					accountLengthText = LocaleStrings.localize(1470, "di_提示账密不空", null);
					TipPanel.showTypedDialog((byte) 0, accountLengthText, (byte) 0);
				}
			} else if (regAction == 6) {
				initLayout();
				state = 1;
			} else if (regAction == 7) {
				// Guest registration uses mode 1, and its wait time is 30 s for each passport plus
				// one.
				sendRegister("vistor4", "123456", "123456", null, 1);
				TipPanel.showInfoDialog(LocaleStrings.localize(1368, "di_游客生成", null));
				TipPanel.setTimeout((AppConfig.getPassports().length + 1) * 30000);
			} else if (regAction == 8) {
				nextState = 4;
				contentLoaded = true;
				String message = "\u968f\u4fbf\u968f\u4fbf\u554a\u968f\u4fbf\u968f\u4fbf\u554a\u968f\n\u4fbf\u968f\u968f\u4fbf\u968f\u4fbf\u554a\u968f\u4fbf\u968f\u968f\u4fbf\u968f\u4fbf\u554a\u968f\u4fbf\u968f\u968f\u4fbf\u968f\u4fbf\u554a\u968f\u4fbf\u968f\u968f\u4fbf\u968f\u4fbf\u554a\u968f\n\u4fbf\u968f\u968f\u4fbf\u968f\u4fbf\u554a\u968f\u4fbf\u968f\u968f\u4fbf\u968f\u4fbf\u554a\u968f\u4fbf\u968f\n";
				GameScreen.showPrompt(message, 0);
			}
		} else if (state == 3) {
			int roleAction = updateRoleScreen();
			if (roleAction == 7) {
				if (hasCredentials) {
					hasCredentials = false;
				}

				// The name must be 2 to 10 characters long; only then is the create request sent.
				if (roleName.equals("")) {
					TipPanel.showTypedDialog((byte) 0, "角色姓名不能为空!", (byte) 0);
				} else if (roleName.length() < 2) {
					TipPanel.showTypedDialog((byte) 0, "角色姓名长度不能小于两位!", (byte) 0);
				} else if (roleName.length() > 10) {
					TipPanel.showTypedDialog((byte) 0, "角色姓名长度不能大于十位!", (byte) 0);
				} else {
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1461, "di_联网创建角色", null), (byte) 0);
					playerKey = countryId;
					int bodyType = 0;
					// Buttons 0 to 3 give body type 1 and all others give 0.
					if (buttonIndex < 4) {
						bodyType = 1;
					} else if (buttonIndex >= 4 && buttonIndex < 8) {
						bodyType = 0;
					}

					String playerNameCopy = roleName;
					int curButtonIndexCopy = buttonIndex;
					long playerKeyCopy = playerKey;
					int buttonIndexCopy = curButtonIndexCopy;
					byte bodyTypeCopy = (byte) bodyType;
					String nameText = playerNameCopy;
					// Payload order: name, body type, button index as a byte, then the long key;
					// it is built in the "data" buffer, closed once its bytes are taken, and
					// queued as message 4103.
					DataReader.createOutput("data");
					DataReader.writeUTF("data", nameText);
					DataReader.writeByte("data", bodyTypeCopy);
					DataReader.writeByte("data", (byte) buttonIndexCopy);
					DataReader.writeLong("data", playerKeyCopy);
					byte[] payload = DataReader.toByteArray("data");
					DataReader.closeOutput("data");
					PacketBatch.addPayload((short) 4103, payload);
				}
			} else if (roleAction == 6) {
				if (hasCredentials) {
					hasCredentials = false;
				}

				initLayout();
				state = 1;
			} else if (roleAction == 5) {
				state = 5;
				setServerState((byte) 1);
				openLoginMenu();
			}
		} else if (state == 4) {
			// State 4: 0 returns to login, 1 lays out the password menu except for two channels, 2
			// opens the server list in mode 0, and 4 and 8 try to join.
			int action = runStateMachine();
			if (action == 0) {
				state = 1;
				initLayout();
			} else if (action == 1) {
				if (!AppConfig.getMotherId().startsWith("Nine1") && !AppConfig.getMotherId().equals("nine1IOS")) {
					layoutPasswordMenu();
				}
			} else if (action == 2) {
				state = 5;
				setServerState((byte) 0);
				openLoginMenu();
			} else if (action != 3) {
				if (action == 4) {
					if (joinStatus == 1) {
						TipPanel.showTypedDialog((byte) 0, defaultTitle + LocaleStrings.localize(1631, "di_提示区服维护", null), (byte) 0);
					} else if (joinStatus == 2) {
						TipPanel.showTypedDialog((byte) 0, defaultTitle + LocaleStrings.localize(1632, "di_提示区服人满", null), (byte) 0);
					} else {
						applyLoginResult();
					}
				} else if (action != 5) {
					if (action == 6) {
						// Action 6 moves to state 7 with phase 1 and a panel without the account
						// field.
						state = 7;
						charPhase = 1;
						layoutPasswordPanelNoAccount();
					} else if (action == 7) {
						handleActivationInput();
					} else if (action == 8) {
						if (joinStatus == 1) {
							TipPanel.showTypedDialog((byte) 0, defaultTitle + LocaleStrings.localize(1631, "di_提示区服维护", null), (byte) 0);
						} else if (joinStatus == 2) {
							TipPanel.showTypedDialog((byte) 0, defaultTitle + LocaleStrings.localize(1632, "di_提示区服人满", null), (byte) 0);
						} else if (lastServerTag.equals(nickname)) {
							applyLoginResult();
						} else {
							LoginScreen2.requestSelectCharacter(selectedServerId);
						}
					}
				}
			}
		} else if (state == 5) {
			// State 5 is the server list; `dialogMode` 1 is the list itself, 2 an activation
			// dialog and 3 the transfer menu.
			int menuResult;
			if (TipPanel.tipVisible) {
				int dialogResult;
				if ((dialogResult = TipPanel.pollDialogResult()) >= 0) {
					TipPanel.setTipVisible(false);
				}

				menuResult = -1;
			} else if (dialogMode == 1) {
				int menuResult2;
				// List results 1 and 2 are remapped by server mode: mode 2 returns 2 (back to
				// login), modes 0, 1 and 3 return 3 (join), and other results pass through
				// unchanged.
				if ((menuResult2 = getSubState()) != 2 && menuResult2 != 1) {
					menuResult = menuResult2;
				} else if (getServerState() == 0) {
					menuResult = 3;
				} else if (getServerState() == 1) {
					menuResult = 3;
				} else if (getServerState() == 2) {
					menuResult = 2;
				} else if (getServerState() == 3) {
					menuResult = 3;
				} else {
					menuResult = -1;
				}
			} else {
				if (dialogMode == 2) {
					int dialogResult;
					if ((dialogResult = TipPanel.pollDialogResult()) == 0) {
						handleActivationInput();
					}
				} else if (dialogMode == 3) {
					updateTransferMenu();
				}

				menuResult = -1;
			}

			if (menuResult == 0) {
				// Going back depends on the mode: 0 returns to state 4, 1 to role creation, 3 to
				// login.
				if (getServerState() == 0) {
					state = 4;
					handleActivationInput();
				} else if (getServerState() == 1) {
					state = 3;
					initRoleScreen();
				} else if (getServerState() == 3) {
					state = 1;
					initLayout();
				}
			} else if (menuResult == 1) {
				if (getServerState() == 0) {
					if (chooseTabScroll == 2) {
						setPromptInfo(addressTable[0][0], ListManager.getSelected(serviceListKey), selectedCountry, chooseTabScroll);
					} else if (chooseTabScroll == 0) {
						setPromptInfo(addressTable[selectedCountry][ListManager.getSelected(serviceListKey)], ListManager.getSelected(serviceListKey), selectedCountry, chooseTabScroll);
					}
				} else if (getServerState() == 1) {
					if (chooseTabScroll == 2) {
						// In tab 2, only entry [0][0] is used, and only if the table has at least
						// one entry.
						if (serverIds != null && serverIds[0] != null && serverIds[0].length >= 1) {
							applyServerInfo(serverIds[0][0], serverNames[0][0], addressTable[0][0], 0, selectedCountry, chooseTabScroll, levelTable[0][0], flagTable[0][0], menuKeys[0][0], hostTable[0][0], detailTable[0][0], serverFlags[0][0], extraTable[0][0]);
							setPromptInfo(addressTable[0][0], ListManager.getSelected(serviceListKey), selectedCountry, chooseTabScroll);
						}
					} else if (chooseTabScroll == 0 || chooseTabScroll == 1) {
						int selIdx = ListManager.getSelected(serviceListKey);
						applyServerInfo(serverIds[selectedCountry][selIdx], serverNames[selectedCountry][selIdx], addressTable[selectedCountry][selIdx], selIdx, selectedCountry, chooseTabScroll, levelTable[selectedCountry][selIdx], flagTable[selectedCountry][selIdx], menuKeys[selectedCountry][selIdx], hostTable[selectedCountry][selIdx], detailTable[selectedCountry][selIdx], serverFlags[selectedCountry][selIdx], extraTable[selectedCountry][selIdx]);
						setPromptInfo(addressTable[selectedCountry][ListManager.getSelected(serviceListKey)], ListManager.getSelected(serviceListKey), selectedCountry, chooseTabScroll);
					}

					// `joinStatus` 0 takes the transfer path; otherwise the selected entry's flag
					// picks a full or maintenance message, or sends a mode 0 login.
					if (joinStatus == 0) {
						ServerConfig.setExtraParam(pendingRole);
						TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1465, "di_联网转服角色", null), (byte) 0);
						requestCharacterInfo(hostAddress);
					} else if (serverFlags[selectedCountry][ListManager.getSelected(serviceListKey)] == 2) {
						TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1639, "di_提示人满为患", null), (byte) 0);
					} else if (serverFlags[selectedCountry][ListManager.getSelected(serviceListKey)] == 1) {
						TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1633, "di_提示区服维护1", null), (byte) 0);
					} else {
						ServerConfig.setServerBase(pendingRole);
						setLoginMode((byte) 0);
						sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
						TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468, "di_联网角色信息", null), (byte) 0);
					}

					setRoleInfo();
				}
			} else if (menuResult == 2) {
				state = 1;
				initLayout();
			} else if (menuResult == 3) {
				// Join: flag 0 transfers, 1 and 2 show maintenance or full messages, anything else
				// logs in with mode 1. With no usable selection the flag stays -1, so login is
				// sent with an empty host.
				byte currentFlag = -1;
				String hostValue = "";
				String pendingServerName = "";
				if (chooseTabScroll == 2) {
					if (serverIds != null && serverIds[0] != null && serverIds[0].length >= 1) {
						currentFlag = serverFlags[0][0];
						hostValue = menuKeys[0][0];
						pendingServerName = serverIds[0][0];
					}
				} else if (chooseTabScroll == 0 || chooseTabScroll == 1) {
					int selIdx = ListManager.getSelected(serviceListKey);
					currentFlag = serverFlags[selectedCountry][selIdx];
					hostValue = menuKeys[selectedCountry][selIdx];
					pendingServerName = serverIds[selectedCountry][selIdx];
				}

				if (currentFlag == 0) {
					ServerConfig.setExtraParam(hostValue);
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1465, "di_联网转服角色", null), (byte) 0);
					requestCharacterInfo(pendingServerName);
				} else if (currentFlag == 1) {
					TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1633, "di_提示区服维护1", null), (byte) 0);
				} else if (currentFlag == 2) {
					TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1639, "di_提示人满为患", null), (byte) 0);
				} else {
					ServerConfig.setServerBase(hostValue);
					setLoginMode((byte) 1);
					sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468, "di_联网角色信息", null), (byte) 0);
				}
			} else if (menuResult == 4) {
				// Result 4 applies the selected entry and always logs in with mode 0, without
				// checking its flag.
				if (chooseTabScroll == 2) {
					if (serverIds != null && serverIds[0] != null && serverIds[0].length >= 1) {
						applyServerInfo(serverIds[0][0], serverNames[0][0], addressTable[0][0], 0, selectedCountry, chooseTabScroll, levelTable[0][0], flagTable[0][0], menuKeys[0][0], hostTable[0][0], detailTable[0][0], serverFlags[0][0], extraTable[0][0]);
						ServerConfig.setServerBase(pendingRole);
						setLoginMode((byte) 0);
						sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
						TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468, "di_联网角色信息", null), (byte) 0);
					}
				} else if (chooseTabScroll == 0) {
					int selIdx = ListManager.getSelected(serviceListKey);
					applyServerInfo(serverIds[selectedCountry][selIdx], serverNames[selectedCountry][selIdx], addressTable[selectedCountry][selIdx], selIdx, selectedCountry, chooseTabScroll, levelTable[selectedCountry][selIdx], flagTable[selectedCountry][selIdx], menuKeys[selectedCountry][selIdx], hostTable[selectedCountry][selIdx], detailTable[selectedCountry][selIdx], serverFlags[selectedCountry][selIdx], extraTable[selectedCountry][selIdx]);
					ServerConfig.setServerBase(pendingRole);
					setLoginMode((byte) 0);
					sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468, "di_联网角色信息", null), (byte) 0);
				} else if (chooseTabScroll == 1) {
					int selIdx = ListManager.getSelected(serviceListKey);
					applyServerInfo(serverIds[selectedCountry][selIdx], serverNames[selectedCountry][selIdx], addressTable[selectedCountry][selIdx], selIdx, selectedCountry, chooseTabScroll, levelTable[selectedCountry][selIdx], flagTable[selectedCountry][selIdx], menuKeys[selectedCountry][selIdx], hostTable[selectedCountry][selIdx], detailTable[selectedCountry][selIdx], serverFlags[selectedCountry][selIdx], extraTable[selectedCountry][selIdx]);
					ServerConfig.setServerBase(pendingRole);
					setLoginMode((byte) 0);
					sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468, "di_联网角色信息", null), (byte) 0);
				}
			}
		} else if (state == 6) {
			// State 6 is country choice; country data is fetched only when the highlighted country
			// has no cached labels.
			byte countryAction;
			if (TipPanel.tipVisible) {
				int dialogResult;
				if ((dialogResult = TipPanel.pollDialogResult()) >= 0) {
					TipPanel.setTipVisible(false);
				}

				countryAction = -1;
			} else if (countryState == 1) {
				// Cached data for the current country clears the request time, so the timeout
				// message below is not shown.
				if (cityLabels != null && cityLabels[countryIndex2] != null) {
					countryRequestTime = 0L;
				}

				// Waiting more than ten seconds for country data
				if (countryRequestTime != 0L && GameStateMachine.getElapsed() - countryRequestTime > 10000L) {
					countryMessageIndex = 1;
				} else {
					countryMessageIndex = 0;
				}

				int countryActionResult;
				if ((countryActionResult = TipPanel.getActionState()) == 0) {
					int prevCountry = countryIndex2;
					TabStrip.handleKey(countryLabelKey, 3);
					countryIndex2 = TabStrip.getSelectedIndex(countryLabelKey);
					String countryCommand;
					if ((countryCommand = MenuManager.pollSelection(countryListKey, 3)).endsWith("2")) {
						countryActionResult = 2;
					}

					// A request is sent only when the highlighted country changes and has no data
					// yet, so scrolling back to a loaded country does not fetch it again.
					if (countryIndex2 != prevCountry && (cityLabels == null || cityLabels[countryIndex2] == null)) {
						countryRequestTime = GameStateMachine.getElapsed();
						requestCountryInfo(cityCodes[TabStrip.getSelectedIndex(countryLabelKey)], null, 1);
					}
				}

				if (countryActionResult == 2) {
					countryAction = MenuManager.getSelected(countryListKey);
				} else {
					if (countryMessageIndex == 0 && countryDataMissing) {
						TipPanel.enableGlass();
					}

					countryAction = -1;
				}
			} else {
				countryAction = -1;
			}

			// Detail action 0 is the new-role path (setCountry, then role creation); 1 is the bind
			// path, which sends the choice or goes back to state 4.
			if (getCountryDetailAction() == 0) {
				if (countryAction == 1) {
					initRoleScreen();
					state = 3;
				} else if (countryAction == 0) {
					setCountry(countryNames2[TabStrip.getSelectedIndex(countryLabelKey)], cityCodes[TabStrip.getSelectedIndex(countryLabelKey)]);
					initRoleScreen();
					state = 3;
				}
			} else if (getCountryDetailAction() == 1) {
				if (countryAction == 1) {
					handleActivationInput();
					state = 4;
				} else if (countryAction == 0) {
					bindingPending = true;
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1612, "di_联网选择加国", null), (byte) 0);
					playerKey = cityCodes[TabStrip.getSelectedIndex(countryLabelKey)];
					sendCountryChoice();
				}
			}
		} else if (state == 7) {
			// State 7 runs the role-status handler only in phase 1; result 4 returns to state 4.
			int roleResult;
			if (TipPanel.tipVisible) {
				int dialogResult;
				if ((dialogResult = TipPanel.pollDialogResult()) >= 0) {
					TipPanel.setTipVisible(false);
				}

				roleResult = -1;
			} else if (charPhase == 1) {
				roleResult = handleRoleStatus();
			} else {
				roleResult = -1;
			}

			if (roleResult == 4) {
				state = 4;
				layoutPasswordMenu();
			}
		} else if (state == 8) {
			int statusResult;
			// Both results from the status update lead to the same server list in mode 3.
			if ((statusResult = handleStatusUpdate()) == 0) {
				state = 5;
				setServerState((byte) 3);
				openLoginMenu();
			} else if (statusResult == 1) {
				state = 5;
				setServerState((byte) 3);
				openLoginMenu();
			}
		} else {
			if (state == 9) {
				// The only branch whose return value is not -1: the wait screen's result is passed
				// on to the caller.
				return updateWaitScreen();
			}

			if (state == 10) {
				int gameStateResult;
				// State 10: the settings list runs until it returns 1, which shows the
				// resource-update prompt; 0 returns to login.
				if (resourceState == defaultSettingIndex) {
					int settingsResult;
					if ((settingsResult = handleGameSettingsInput()) != 1) {
						gameStateResult = settingsResult;
					} else {
						GameScreen.showPrompt(LocaleStrings.localize(1545, "di_说明资源更新", null), 1);
						MenuManager.setSelected("illu", 1);
						resourceState = resourceDownloading;
						gameStateResult = -1;
					}
				} else {
					if (resourceState == resourceDownloading) {
						int dialogResult;
						// In the update prompt, 0 goes back to settings and 1 clears all stores
						// and quits.
						if ((dialogResult = GameScreen.pollInfoDialog()) == 0) {
							resourceState = defaultSettingIndex;
							initGameSettings();
						} else if (dialogResult == 1) {
							CopyerList.clearAllStores();
							resourceState = defaultSettingIndex;
							ThreadUtil.exitApp();
						}
					}

					gameStateResult = -1;
				}

				if (gameStateResult == 0) {
					state = 1;
					initLayout();
				}
			} else if (state == 11) {
				// State 11 delegates to `updateMenu` and always yields -1.
				updateMenu();
				return -1;
			}
		}

		return -1;
	}

}
