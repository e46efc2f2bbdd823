/*
 * Runs a set of login-flow screens: a server-transfer panel, an activation-code panel,
 * registration requests and their results, and the parsing of the login reply into server tables.
 * handleLoginResponse splits the reply into groups and servers and fills parallel static arrays
 * indexed [group][slot], where the same slot in every array describes the same server.
 * stepChallenge is polled once per frame and steps through activationStep; drawChallengePanel
 * paints the same state. Both read group 2 of the server tables through listServerIndices. All
 * state is static, so it persists between frames and between screens.
 */
package unnamed;

public final class LoginScreen2 {
	public static int mode;
	private static final int bottomMargin = TipPanel.getFrameHeight(8);
	private static int lineHeight = UiDraw.getFontHeight();
	private static int headerHeight2 = 40 + 2 * scaleUnit;
	/**
	 * Used as the height of the bottom button row when buttons are placed above the bottom edge of
	 * the area.
	 */
	private static int buttonMask = TipPanel.getFrameHeight(8);
	private static short[] idTableB = {1687, 1688, 1689, 3080, 1690, 1717};
	private static int retryCount;
	private static int loginStep;
	private static int arrowY;
	private static int itemGap;
	public static String userName = "";
	private static String password = "";
	private static String passwordConfirm = "";
	private static boolean autoLogin = true;
	/**
	 * Index 1 is the fallback password when a registration reply carries no third field.
	 */
	private static String[] registFields = {"", "", "", ""};
	private static byte registSucChoice;
	private static String emptyText = "";
	private static String accountName;
	private static String accountPassword;
	private static String[][] countryNames;
	private static short panelWidth;
	private static short detailHeight;
	/**
	 * Challenge flow state: 0 handles input, 1 builds the layout, 2 waits for the browser, 3
	 * awaits the transfer confirmation dialog, 4 awaits the dialog that precedes entering the
	 * chosen server.
	 */
	private static byte activationStep;
	/**
	 * Set to -1 when getRewardTime returns 0, otherwise to its positive result; step 3 sends the
	 * move request only while this is not negative.
	 */
	private static long challengeTarget;
	private static String roleName;
	private static String opponentName;
	private static String challengeText;
	/**
	 * One entry per list row, each an index into the group-2 rows of the server tables.
	 */
	private static int[] listServerIndices;
	/**
	 * 0 while the server list has focus, 1 while the button row has focus.
	 */
	private static int challengeFlag;
	/**
	 * Height of the text box above the server list; because the text height is floored at 60, this
	 * is always at least 70 once step 1 has run.
	 */
	private static int challengeListHeight;
	/**
	 * Panel rectangle as {x, y, width, height}.
	 */
	private static short[] activationBounds;
	/**
	 * Row 0 is the input field, row 1 the left button and row 2 the right button, each stored as
	 * {x, y, width, height}.
	 */
	private static short[][] activationFields;
	private static byte activationSelected;
	private static String activationAccount;
	/**
	 * Group ids, one per group. The three fixed groups come first as "1", "2" and "3", followed by
	 * the groups the server supplies.
	 */
	static String[] categories;
	static String[] connectNames;
	/**
	 * 0 for the three fixed groups and -100 for the groups the server supplies.
	 */
	static byte[] flagBytes;
	/**
	 * These arrays are all indexed [group][slot] and are filled together by handleLoginResponse.
	 */
	static String[][] mapLabels;
	static String[][] mapKeys;
	static String[][] bannerTexts;
	static String[][] bannerLabels;
	static byte[][] serverLevels;
	static int[][] serverLoads;
	static int[][] intTable;
	static String[][] serverIcons;
	static byte[][] serverByteFlags;
	static String[][] menuTips;
	static String[][][] layoutTexts;
	static int[][] iconSizes;
	/**
	 * Holds the last line of the login reply when that line is numeric; otherwise the previous
	 * value is kept.
	 */
	private static int loginExtraValue;
	private static String pendingUrl;

	/**
	 * Advances the challenge flow by one frame. It returns -1 while the flow should stay open. It
	 * returns 0 when the flow should close: when no reward time exists, when the move request is
	 * sent, or after step 4's failure tip or cancel.
	 */
	private static int stepChallenge() {
		if (activationStep == 0) {
			String groupName = "ChallengeOneCom";
			int confirmed = 0;
			int inputState = TipPanel.getActionState();
			// Focus is read here, before the key handling below can change it, so the action
			// chosen later uses the focus from the start of the frame.
			byte focus = MenuManager.getSelected(groupName);
			int action;
			// The labelled block lets a button result ending in "1" skip the list handling and the
			// confirm logic, leaving the action at -1.
			handleInput: {
				if (inputState == 0) {
					// While the buttons have focus and the first button is focused, key code 1
					// returns focus to the list.
					if (challengeFlag == 1 && MenuManager.getSelected(groupName) == 0) {
						if (WindowRegistry.isKeyPressed(1)) {
							challengeFlag = 0;
							WindowRegistry.clearInput();
						}
					}
					// Key 262144 moves focus to the last button; key 131072 moves it to the first
					// button and hands focus to the button row.
					if (WindowRegistry.isKeyPressed(262144)) {
						MenuManager.setSelected(groupName, MenuManager.countItems(groupName) - 1);
						TipPanel.markActionTime();
						WindowRegistry.clearInput();
					}
					if (WindowRegistry.isKeyPressed(131072)) {
						MenuManager.setSelected(groupName, 0);
						challengeFlag = 1;
						TipPanel.markActionTime();
						WindowRegistry.clearInput();
					}
					String result;
					// The button group is handled in mode 3 when it has focus and in mode 2
					// otherwise. A result ending in "2" confirms; a result ending in "1" gives
					// focus to the buttons and ends the frame.
					if ((result = MenuManager.pollSelection(groupName, challengeFlag == 1 ? 3 : 2)).endsWith("2")) {
						confirmed = 1;
						WindowRegistry.clearInput();
					} else if (result.endsWith("1")) {
						challengeFlag = 1;
						WindowRegistry.clearInput();
						action = -1;
						break handleInput;
					}
					int listResult;
					// An empty list never keeps focus. A list result equal to the item count while
					// the list has focus passes focus to the buttons. A result of -100 or lower
					// returns focus to the list. A result of 10000 or higher confirms the selected
					// row.
					if (ListManager.getItemCount(groupName) > 0 || challengeFlag != 0) {
						if ((listResult = ListManager.handleInput(groupName, challengeFlag == 0 ? 3 : 2)) == ListManager.getItemCount(groupName)
								&& challengeFlag == 0) {
							challengeFlag = 1;
							WindowRegistry.clearInput();
						} else if (listResult <= -100) {
							challengeFlag = 0;
						} else if (listResult >= 10000) {
							challengeFlag = 0;
							confirmed = 1;
						}
					} else {
						challengeFlag = 1;
					}
				}
				// A confirm decides the action. With the list focused, the transfer dialog for the
				// selected row opens and the flow moves to step 3. With the buttons focused, focus
				// 1 becomes action 0 and focus 0 becomes action 1.
				if (inputState == 2 || confirmed != 0) {
					if (challengeFlag == 0) {
						int selected;
						opponentName = mapKeys[2][listServerIndices[selected = ListManager.getSelected(groupName)]];
						TipPanel.showDialog(LocaleStrings.localize(1726, "re_\u63d0\u793a\u786e\u5b9a\u8f6c\u5165\u65b0\u670d", new String[][]{{"\u670d\u52a1\u5668\u540d",
								bannerTexts[2][listServerIndices[selected]]}}), 0);
						activationStep = 3;
						action = -1;
					} else if (challengeFlag == 1) {
						if (focus == 1) {
							action = 0;
						} else if (focus == 0) {
							action = 1;
						} else {
							action = -1;
						}
					} else {
						action = -1;
					}
				} else {
					action = -1;
				}
			}
			// Action 0 rebuilds the panel through step 1. Action 1 opens pendingUrl and waits in
			// step 2, or, when no URL is set, sends request 103 and shows a waiting message.
			if (action == 0) {
				activationStep = 1;
			} else if (action == 1) {
				if (pendingUrl != null && !pendingUrl.equals("")) {
					activationStep = 2;
					CountryScreen.initIlluPanel(pendingUrl);
				} else {
					PassportSession.queueRequest(103, "/instruction");
					TipPanel.showInfoDialog(LocaleStrings.localize(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
				}
			}
		} else if (activationStep == 1) {
			long target;
			// A result of 0 closes the flow. A negative result leaves the flow in step 1, so it is
			// asked again on the next frame.
			if ((target = getRewardTime()) == 0L) {
				challengeTarget = -1L;
				return 0;
			}
			if (target > 0L) {
				challengeTarget = target;
				String groupName = "ChallengeOneCom";
				String[] buttonNames = {"challenge_return", "challenge_deranation"};
				MenuManager.removeMenu(groupName, true);
				CommandQueue.addPositionedCommand(buttonNames[1], 8, 3540, 3540, "\u8f6c\u670d\u8bf4\u660e", 4 * headerHeight2 / 3);
				CommandQueue.addPositionedCommand(buttonNames[0], 8, 2547, 2547, "", headerHeight2);
				// Buttons are placed only while the group reports layout state 0, which keeps an
				// existing placement.
				if (MenuManager.addGroup(groupName) == 0) {
					MenuManager.addItemAt(groupName, buttonNames[1], TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - buttonMask);
					MenuManager.addItemAt(groupName, buttonNames[0], TipPanel.panelX + TipPanel.panelWidth - 5 - headerHeight2,
							TipPanel.panelY + TipPanel.panelHeight - 5 - buttonMask);
				}
				ListManager.removeList(groupName);
				int textHeight;
				// Example: text measuring 42 px is raised to 60, so challengeListHeight becomes
				// 70.
				if ((textHeight = TipPanel.measureText(challengeText, TipPanel.panelWidth - 20)) < 60) {
					textHeight = 60;
				}
				challengeListHeight = textHeight + 10;
				int listWidth = TipPanel.panelWidth - 15;
				// The list takes the content height left after the text box, one text line, the
				// bottom buttons and 25 px of margins.
				int listHeight = TipPanel.footerY - 25 - buttonMask - challengeListHeight - lineHeight;
				// Rows are added only when setBounds returns 0, one row of height 30 for each
				// server index.
				if (ListManager.addList(groupName, new short[] {(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 15 + challengeListHeight + lineHeight),
						(short) listWidth, (short) listHeight}) == 0
						&& listServerIndices != null) {
					for (int index = 0; index < listServerIndices.length; ++index) {
						ListManager.setItemSize(groupName, 30);
					}
				}
				challengeFlag = 0;
				activationStep = 0;
			}
		} else if (activationStep == 2) {
			int pollResult;
			// The flow returns to step 0 once CountryScreen.updateIllu reports 0.
			if ((pollResult = CountryScreen.updateIllu()) == 0) {
				activationStep = 0;
			}
		} else if (activationStep == 3) {
			int choice;
			// On confirm, roleName, opponentName and challengeTarget are checked in that order. A
			// failed check shows its tip and stays in step 3. Choice 1 returns to step 0.
			if ((choice = TipPanel.checkTipResult()) == 0) {
				if (roleName == null || roleName.equals("")) {
					TipPanel.showSureDialog(LocaleStrings.localize(1516, "di_\u63d0\u793a\u8f6c\u670d\u4e0d\u7a7a", null));
				} else if (opponentName == null || opponentName.equals("")) {
					TipPanel.showSureDialog(LocaleStrings.localize(1517, "di_\u63d0\u793a\u6311\u6218\u670d\u7a7a", null));
				} else {
					if (challengeTarget >= 0L) {
						TipPanel.showInfoDialog(LocaleStrings.localize(1466, "di_\u8054\u7f51\u8f6c\u670d\u8bf7\u6c42", null));
						sendMoveData(roleName, challengeTarget, opponentName);
						return 0;
					}
					TipPanel.showSureDialog(LocaleStrings.localize(1518, "di_\u63d0\u793a\u89d2\u8272\u7a7a", null));
				}
			} else if (choice == 1) {
				activationStep = 0;
			}
		} else if (activationStep == 4) {
			int choice;
			if ((choice = TipPanel.checkTipResult()) == 0) {
				int serverIndex = -1;
				// This is a linear search of the group-2 keys. A match enters that server with the
				// matching row's values and returns -1; no match shows a tip and returns 0.
				for (int index = 0; index < mapKeys[2].length; ++index) {
					if (opponentName.equals(mapKeys[2][index])) {
						serverIndex = index;
						break;
					}
				}
				if (serverIndex >= 0) {
					enterServer(intTable[2][serverIndex], bannerLabels[2][serverIndex], menuTips[2][serverIndex], layoutTexts[2][serverIndex],
							serverLevels[2][serverIndex]);
					return -1;
				}
				TipPanel.showSureDialog(LocaleStrings.localize(1519, "di_\u63d0\u793a\u767b\u8d25\u91cd\u65b0", null));
				return 0;
			}
			if (choice == 1) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Paints, in order: the title, the buttons, the text box, an image centred between the text
	 * box and the list, and then the visible list rows clipped to the list rectangle.
	 */
	private static void drawChallengePanel() {
		String groupName = "ChallengeOneCom";
		GameScreen.showMessageId((short) 3542);
		boolean buttonsFocused = challengeFlag == 1;
		MenuManager.renderMenu(groupName, buttonsFocused, false);
		short left = ListManager.getList(groupName)[0];
		short top = ListManager.getList(groupName)[1];
		short width = ListManager.getList(groupName)[2];
		short height = ListManager.getList(groupName)[3];
		TipPanel.drawWindow(5, left, TipPanel.contentY + 5, TipPanel.panelWidth - 10, challengeListHeight);
		TipPanel.drawShadowedText(challengeText, left + 5, TipPanel.contentY + 10, left + 5, TipPanel.contentY + 5, TipPanel.panelWidth - 10, challengeListHeight, 8321219, 0);
		// The list top set in step 1 is contentY + 15 + challengeListHeight + lineHeight, so the
		// gap is 10 + lineHeight. With a line height of 16 the gap is 26, and an image 20 px high
		// is drawn 3 px below the text box.
		int gap = top - (TipPanel.contentY + 5 + challengeListHeight);
		int imageHeight = GameScreen2.getTileY(3538, 0);
		GameScreen2.drawImage(3538, left, TipPanel.contentY + 5 + challengeListHeight + (gap - imageHeight) / 2, 0);
		// An empty list draws an empty panel with a tip and returns before the scrollbar and
		// clipping are set up.
		if (ListManager.getItemCount(groupName) <= 0) {
			TipPanel.drawWindow(5, left, top, width, height);
			TipPanel.drawOutlinedText(LocaleStrings.localize(1443, "di_\u65e0\u6311\u6218\u670d", null), left + 5, top + 10, 8321219, 0, 0);
			return;
		}
		ListManager.drawList(groupName, left + width, top, height);
		// Row height is bounds index 5 divided by the item count, minus 3. For example, 132 with 4
		// rows gives 30.
		int itemHeight = ListManager.getList(groupName)[5] / ListManager.getItemCount(groupName) - 3;
		short scrollOffset = ListManager.getList(groupName)[4];
		// The clip is saved here and restored after the loop, so drawing after the list is not
		// limited to the list rectangle.
		int[] savedClip = UiDraw.getClip();
		UiDraw.setClip(left, top - 3, width, height);

		for (int index = 0; index < ListManager.getItemCount(groupName); ++index) {
			int itemY;
			// only rows that are at least partly inside the visible list area are drawn
			if ((itemY = ListManager.getItemOffset(groupName, index)) + itemHeight - scrollOffset > 0 && itemY - scrollOffset <= height) {
				boolean selected = ListManager.getSelected(groupName) == index && challengeFlag == 0;
				TipPanel.drawWindow(5, left, top + itemY - scrollOffset, width, itemHeight);
				int clipY;
				// Text clipping is narrowed to the part of the row inside the list. Example: with
				// top 100, height 200, a row at y 280 and row height 30, clipY is 280 and
				// clipHeight is 20.
				if ((clipY = top + itemY - scrollOffset) < top) {
					clipY = top;
				}
				int clipHeight = itemHeight;
				if (clipY + itemHeight > top + height) {
					clipHeight = top + height - clipY;
				}
				String serverName = bannerTexts[2][listServerIndices[index]];
				TipPanel.drawShadowedText(serverName + "", left + 5 + 5, top + itemY - scrollOffset + (itemHeight - lineHeight) / 2, left + 5 + 5, clipY, width,
						clipHeight, 8321219, 0);
				if (selected) {
					TipPanel.drawWindow(3, left - 2, top + itemY - 3 - scrollOffset, width + 4, itemHeight + 6);
				}
			}
		}

		UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
		// The bar spans the screen width minus both side margins and 20 px.
		int barWidth = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 20;
		TipPanel.drawTextPanel(left, TipPanel.panelY + TipPanel.panelHeight - buttonMask - buttonMask / 2, 10, barWidth, "", false);
	}

	/**
	 * Builds a panel 220 px wide, centred on screen. Its height adds two frame heights, the label
	 * height, a 30 px input field and 20 px of padding. The method also resets the entered code
	 * and the selection.
	 */
	private static void layoutActivationPanel() {
		activationBounds = new short[4];
		activationBounds[2] = 220;
		activationBounds[0] = (short) ((ThreadUtil.getScreenWidth() - activationBounds[2]) / 2);
		String label = LocaleStrings.localize(1444, "di_\u60a8\u7684\u6fc0\u6d3b\u7801", null);
		int labelHeight = TipPanel.measureText(label, activationBounds[2]);
		activationBounds[3] = (short) (TipPanel.getFrameHeight(9) + TipPanel.getFrameHeight(8) + labelHeight + 30 + 20);
		activationBounds[1] = (short) ((ThreadUtil.getScreenHeight() - activationBounds[3]) / 2);
		activationFields = new short[3][];
		// Both buttons sit GameScreen.margin + 2 above the panel bottom; the left one is inset 5 px
		// from the left edge and the right one 5 px from the right edge.
		activationFields[1] = new short[] {(short) (activationBounds[0] + 5),
				(short) (activationBounds[1] + activationBounds[3] - GameScreen.margin - 2), (short) GameScreen.buttonWidth, (short) GameScreen.margin};
		activationFields[2] = new short[] {(short) (activationBounds[0] + activationBounds[2] - GameScreen.buttonWidth - 5),
				(short) (activationBounds[1] + activationBounds[3] - GameScreen.margin - 2), (short) GameScreen.buttonWidth, (short) GameScreen.margin};
		// The input field sits 10 px below the label and is 30 px tall.
		activationFields[0] = new short[] {(short) (activationBounds[0] + 5), (short) (activationBounds[1] + TipPanel.getFrameHeight(9) + labelHeight + 10),
				(short) (activationBounds[2] - 10), 30};
		activationAccount = "";
		activationSelected = 0;
	}

	/**
	 * Returns -1 with a tip when no code has been entered. Otherwise it sends the code, shows a
	 * waiting message and returns 1.
	 */
	private static int submitActivation() {
		if (activationAccount == null || activationAccount.equals("")) {
			TipPanel.showSureDialog(LocaleStrings.localize(1520, "di_\u63d0\u793a\u6fc0\u6d3b\u7801\u7a7a", null));
			return -1;
		} else {
			sendDataPacket(activationAccount, true);
			TipPanel.showInfoDialog(LocaleStrings.localize(1445, "di_\u6fc0\u6d3b\u7801", null) + ":" + activationAccount + "\n" + LocaleStrings.localize(1446, "di_\u6b63\u5728\u6fc0\u6d3b", null));
			return 1;
		}
	}

	/**
	 * Builds the registration query from the given values, then appends the client key and the
	 * target list. quick 1 selects target "1,3,4,91"; any other value selects "1,3,91".
	 */
	private static void sendRegisterRequest(String user, String pass, String passRepeat, String extra, int quick) {
		String clientType = "cType=" + ServerConfig.getAuthKey();
		String target = quick == 1 ? "1,3,4,91" : "1,3,91";
		String channel = AppConfig.getChannelNum();
		String source = "diwang.sanguo";
		String url = "system/user/register.action?" + "username=" + user + "&password=" + pass + "&repeatPassword=" + passRepeat + "&channelId=" + channel
				+ "&source=" + source + "&quick=" + quick;
		// The prefix check makes sure the client key is joined to the query by exactly one leading
		// "&".
		if (clientType != null) {
			if (!clientType.startsWith("&")) {
				clientType = "&" + clientType;
			}

			url = url + clientType;
		}

		url = url + "&target=" + target;
		PassportSession.queueRequest(1, url);
	}

	/**
	 * The codes "-1", "-8" and "-9" each show a toast and a tip. Any other reply is treated as
	 * success and split on backquotes: field 0 is the network account name, field 1 the account,
	 * and the optional field 2 the password.
	 */
	public static void handleRegisterResult(String response) {
		if (response.equals("-1")) {
			ThreadUtil.log("\u6ce8\u518c\u5931\u8d25\uff0c\u7528\u6237\u540d\u5df2\u5b58\u5728\u3002");
			TipPanel.showSureDialog(LocaleStrings.localize(1490, "di_\u63d0\u793a\u6ce8\u8d25\u540d\u5728", null));
		} else if (response.equals("-8")) {
			ThreadUtil.log("\u6ce8\u518c\u5931\u8d25\uff0c\u6ce8\u518c\u5df2\u5173\u95ed\u3002");
			TipPanel.showSureDialog(LocaleStrings.localize(1521, "di_\u63d0\u793a\u6ce8\u518c\u5173\u95ed", null));
		} else if (response.equals("-9")) {
			ThreadUtil.log("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
			TipPanel.showSureDialog(LocaleStrings.localize(1522, "di_\u63d0\u793a\u6ce8\u8d25\u5b83\u9519", null));
		} else {
			ThreadUtil.log("\u6ce8\u518c\u6210\u529f" + response);
			String separator = "`";
			String[] parts;
			PassportSession.setAccountName((parts = TextWrapper.splitText(response, separator, true))[0]);
			accountName = parts[1];
			if (parts.length >= 3) {
				accountPassword = parts[2];
			} else {
				accountPassword = registFields[1];
			}
			emptyText = LocaleStrings.localize(1447, "di_\u6ce8\u518c\u6210\u529f", null) + "\n" + LocaleStrings.localize(1366, "di_\u8d26\u53f7", null) + ":" + accountName + "\n"
					+ LocaleStrings.localize(1367, "di_\u5bc6\u7801", null) + ":" + accountPassword;
			// On success the screen switches to mode 46, and the new credentials prefill the login
			// fields.
			mode = 46;
			userName = accountName;
			password = accountPassword;
			WindowRegistry.clearInput();
			String groupName = "registsuc";
			String[] buttonNames = {"registsuc_login", "registsuc_return"};
			panelWidth = (short) (TipPanel.panelWidth - 10);
			detailHeight = (short) (TipPanel.footerY - 15 - bottomMargin);
			// Button width grows with screen width: a 240 px screen gives 50, a 480 px screen
			// gives 60.
			int buttonWidth = 40 + 10 * ThreadUtil.getScreenWidth() / 240;
			MenuManager.removeMenu(groupName, true);
			CommandQueue.addPositionedCommand(buttonNames[0], 8, 1736, 1736, "", buttonWidth);
			CommandQueue.addPositionedCommand(buttonNames[1], 8, 1724, 1724, "", buttonWidth);
			if (MenuManager.addGroup(groupName) == 0) {
				int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - TipPanel.getFrameHeight(8);
				MenuManager.addItemAt(groupName, buttonNames[0], TipPanel.panelX + 5, buttonY);
				MenuManager.addItemAt(groupName, buttonNames[1], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
			}
			String message = emptyText;
			String entryName = "registsuc";
			emptyText = message;
			// The text area entry is removed before it is added again, so repeated successes do
			// not leave an old entry behind.
			ImageCache.removeEntry(entryName);
			ImageCache.addEntry(entryName, new short[] {(short) (TipPanel.panelX + 10), (short) (TipPanel.contentY + 10), (short) (panelWidth - 10), (short) (detailHeight - 10)});
			int textHeight = TipPanel.measureText(emptyText, panelWidth - 15);
			ImageCache.setSize(entryName, panelWidth - 15, textHeight);
			registSucChoice = 1;
			// The waiting state is cleared only on the success path.
			TipPanel.setTipVisible(false);
		}
	}

	/**
	 * Drops most per-group server tables. categories, connectNames, flagBytes, mapKeys and
	 * intTable are left as they are.
	 */
	public static void clearServerData() {
		mapLabels = null;
		bannerTexts = null;
		bannerLabels = null;
		serverLevels = null;
		serverLoads = null;
		serverIcons = null;
		serverByteFlags = null;
		menuTips = null;
		layoutTexts = null;
		iconSizes = null;
	}

	public static void handleLoginResponse(String response) {
		String separator = "`";
		String[] status;
		// An error reply shows its second field, or a default tip, and returns without clearing
		// the waiting state.
		if ((status = TextWrapper.splitText(response, separator, true))[0].startsWith("-") && ThreadUtil.parseInt(status[0]) < 0) {
			if (status.length < 2) {
				TipPanel.showSureDialog(LocaleStrings.localize(1527, "di_\u63d0\u793a\u767b\u9646\u5931\u8d25", null));
				return;
			}

			TipPanel.showSureDialog(status[1]);
			return;
		}

		TipPanel.setTipVisible(false);
		String[] lines;
		String header = (lines = TextWrapper.splitText(response, "\n", false))[0];
		String fieldSeparator = "`";
		String[] headerFields;
		PassportSession.setAccountName((headerFields = TextWrapper.splitText(header, fieldSeparator, true))[0]);
		PassportSession.setAccountPassword(headerFields[1]);
		// the result is not used
		headerFields[2].equals("");

		// A header with more than 4 fields and a non-empty second-to-last field shows that field
		// in a dialog and turns waiting back on.
		if (!headerFields[headerFields.length - 2].equals("") && headerFields.length > 4) {
			TipPanel.setTipVisible(true);
			TipPanel.showDialog(headerFields[headerFields.length - 2], 1);
		}

		ThreadUtil.parseInt(headerFields[headerFields.length - 1]);
		String[] groupEntries = new String[0];
		if (!lines[1].equals("")) {
			groupEntries = TextWrapper.splitText(lines[1], "`", false);
		}

		String[] fixedGroups = new String[] {"\u6700\u8fd1", "\u63a8\u8350", "\u5168\u90e8"};
		int groupCount;
		categories = new String[groupCount = groupEntries.length + 3];
		connectNames = new String[groupCount];
		flagBytes = new byte[groupCount];

		for (int group = 0; group < groupCount; ++group) {
			if (group < 3) {
				categories[group] = group + 1 + "";
				connectNames[group] = fixedGroups[group];
				flagBytes[group] = 0;
			} else {
				String entry = groupEntries[group - 3];
				String pairSeparator = ":";
				String[] groupFields = TextWrapper.splitText(entry, pairSeparator, true);
				categories[group] = groupFields[0];
				connectNames[group] = groupFields[1];
				flagBytes[group] = -100;
			}
		}

		int trialOnly;
		String[] serverLines;
		if ((trialOnly = AppConfig.getSpecialAttr() == 1 ? 1 : 0) != 0) {
			int trialCount = 0;

			for (int line = 0; line < lines.length - 3; ++line) {
				if (lines[line + 2].indexOf("\u4f53\u9a8c") >= 0) {
					++trialCount;
				}
			}

			serverLines = new String[trialCount];
			int next = 0;

			for (int line = 0; line < lines.length - 3; ++line) {
				if (lines[line + 2].indexOf("\u4f53\u9a8c") >= 0) {
					serverLines[next] = lines[line + 2];
					++next;
				}
			}
		} else {
			serverLines = new String[lines.length - 3];

			for (int line = 0; line < serverLines.length; ++line) {
				serverLines[line] = lines[line + 2];
			}
		}

		int serverCount;
		String[] serverGroups = new String[serverCount = serverLines.length];
		String[] serverLabels = new String[serverCount];
		String[] serverKeys = new String[serverCount];
		String[] serverTexts = new String[serverCount];
		String[] serverBanners = new String[serverCount];
		String[] serverTips = new String[serverCount];
		int[] iconSizeValues = new int[serverCount];
		int[] loadValues = new int[serverCount];
		int[] tableValues = new int[serverCount];
		byte[] byteFlagValues = new byte[serverCount];
		String[] iconValues = new String[serverCount];
		byte[] levelValues = new byte[serverCount];
		int[] groupSizes = new int[groupCount];

		for (int server = 0; server < serverCount; ++server) {
			String serverLine = serverLines[server];
			String serverSeparator = "`";
			String[] serverFields = TextWrapper.splitText(serverLine, serverSeparator, true);
			serverGroups[server] = serverFields[0];
			serverLabels[server] = serverFields[1];
			// servers of an unknown group are counted in the third group
			int groupIndex = 2;

			for (int group = 0; group < categories.length; ++group) {
				if (categories[group].equals(serverGroups[server])) {
					groupIndex = group;
					break;
				}
			}

			// groupSizes fixes the length of each group's arrays in the second pass.
			++groupSizes[groupIndex];
			// Fields 2 to 11 are read by fixed position, so each server line must split into at
			// least 12 fields.
			serverTexts[server] = serverFields[2];
			serverBanners[server] = serverFields[3];
			serverTips[server] = serverFields[4];
			iconSizeValues[server] = ThreadUtil.parseInt(serverFields[5]);
			loadValues[server] = ThreadUtil.parseInt(serverFields[6]);
			byteFlagValues[server] = (byte) ThreadUtil.parseInt(serverFields[7]);
			iconValues[server] = serverFields[8];
			levelValues[server] = (byte) ThreadUtil.parseInt(serverFields[9]);
			tableValues[server] = ThreadUtil.parseInt(serverFields[10]);
			serverKeys[server] = serverFields[11];
		}

		mapLabels = new String[groupCount][];
		mapKeys = new String[groupCount][];
		bannerTexts = new String[groupCount][];
		bannerLabels = new String[groupCount][];
		serverLevels = new byte[groupCount][];
		serverLoads = new int[groupCount][];
		intTable = new int[groupCount][];
		serverIcons = new String[groupCount][];
		serverByteFlags = new byte[groupCount][];
		menuTips = new String[groupCount][];
		layoutTexts = new String[groupCount][][];
		iconSizes = new int[groupCount][];
		String gamePath = "/game/" + AppConfig.getChannelNum();

		// Slots within a group are filled in the order the server lines appear.
		for (int group = 0; group < groupCount; ++group) {
			mapLabels[group] = new String[groupSizes[group]];
			mapKeys[group] = new String[groupSizes[group]];
			bannerTexts[group] = new String[groupSizes[group]];
			bannerLabels[group] = new String[groupSizes[group]];
			serverLevels[group] = new byte[groupSizes[group]];
			serverLoads[group] = new int[groupSizes[group]];
			intTable[group] = new int[groupSizes[group]];
			serverIcons[group] = new String[groupSizes[group]];
			serverByteFlags[group] = new byte[groupSizes[group]];
			menuTips[group] = new String[groupSizes[group]];
			layoutTexts[group] = new String[groupSizes[group]][];
			iconSizes[group] = new int[groupSizes[group]];
			int slot = 0;

			for (int server = 0; server < serverCount; ++server) {
				if (serverGroups[server].equals(categories[group])) {
					mapLabels[group][slot] = serverLabels[server];
					bannerTexts[group][slot] = serverTexts[server];
					bannerLabels[group][slot] = serverBanners[server];
					serverLevels[group][slot] = levelValues[server];
					serverLoads[group][slot] = loadValues[server];
					intTable[group][slot] = tableValues[server];
					serverIcons[group][slot] = iconValues[server];
					serverByteFlags[group][slot] = byteFlagValues[server];
					String tipLine = serverTips[server];
					// The tip field is split on "Y": the first part becomes the menu tip and the
					// rest become layout texts. Example: "tipYaYb" gives the tip "tip" and the
					// layout texts {"a", "b"}. With no "Y", two default paths under
					// /game/<channel> are used.
					String tipSeparator = "Y";
					String[] tipParts = TextWrapper.splitText(tipLine, tipSeparator, true);
					menuTips[group][slot] = tipParts[0];
					if (tipParts.length > 1) {
						layoutTexts[group][slot] = new String[tipParts.length - 1];

						for (int part = 0; part < tipParts.length - 1; ++part) {
							layoutTexts[group][slot][part] = tipParts[part + 1];
						}
					} else {
						layoutTexts[group][slot] = new String[] {gamePath + "/res/", gamePath + "/other/"};
					}

					iconSizes[group][slot] = iconSizeValues[server];
					mapKeys[group][slot] = serverKeys[server];
					++slot;
				}
			}
		}

		String lastLine;
		if ((lastLine = lines[lines.length - 1]) != null && !lastLine.equals("") && ThreadUtil.isNumeric(lastLine)) {
			loginExtraValue = ThreadUtil.parseInt(lastLine);
		}

		// Runs only after the tables are complete. It resets the challenge state, updates the
		// login state and saves the current credentials together with the auto-login choice.
		resetChallenge();
		updateLoginState();
		AccountStore.saveAccount(userName, password, "", autoLogin);
	}
}
