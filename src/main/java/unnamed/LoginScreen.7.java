/*
 * Draws the role-creation page and runs the login screen's step-based state machine. That machine
 * covers the login menu, password change, role selection, the bulletin list and dialog waits. All
 * state is held in static fields shared by drawing and input handling. nextStep picks which branch
 * runStateMachine takes on each call. The method returns -1 while the screen keeps control and
 * passes any other value to its caller. Layout arrays such as createRichBox, leftFrameRect,
 * rightFrameRect, roleInfoBox and activationBox must be filled before the drawing and list code
 * index them.
 */
package unnamed;

public final class LoginScreen {
	public static byte state;
	private static boolean alertEnabled = true;
	private static String helpListKey = "comlisthelp";
	private static String helpItemListKey = "itemlisthelp";
	private static short[] helpRect;
	private static short[] helpListRect;
	private static int rowHeight;
	static int panelWidth = 360;
	static int panelHeight = 240;
	/**
	 * Evaluated once when the class initialises, this centres the panel. For example, a 800-wide
	 * screen gives (800 - 360) / 2 = 220. Later changes to panelWidth do not move panelX by
	 * themselves.
	 */
	static int panelX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
	static int panelY = (ThreadUtil.getScreenHeight() - panelHeight) / 2;
	private static String infoPanelKey = "infopanelbegin";
	static int footerHeight;
	private static int lineHeight;
	private static int buttonWidth;
	private static int layoutGap;
	static int padding;
	private static int blinkTick;
	public static String accountName = "";
	private static String password = "";
	private static int pageIndex;
	private static int listCursor;
	private static String[] bulletinLinks;
	/**
	 * Index 0 marks the "choosewoman" item and index 1 marks "chooseman". If both are true, only
	 * index 0 gets its marker drawn.
	 */
	private static boolean[] chooseRole = {true, false};
	/**
	 * When true, the role info list draws three distinct rows (greeting, details text, prompt)
	 * instead of a greeting followed by prompt rows.
	 */
	private static boolean bindingPending = false;
	private static int[] createRichBox;
	private static String createRoleListKey = "comlistcreaterole";
	private static short[] leftFrameRect;
	private static short[] rightFrameRect;
	private static String roleName = "";
	private static int indent;
	private static int maxNameWidth;
	private static int buttonIndex;
	/**
	 * Both portrait arrays hold eight entries and are indexed by buttonIndex, so it must stay in
	 * 0..7.
	 */
	private static short[] portraitIds = {128, 129, 130, 131, 132, 717, 718, 719};
	private static short[] portraitIdsLarge = {5724, 5725, 5726, 5727, 5832, 5833, 5834, 5835};
	private static String countryName = LocaleStrings.localize(1958, "di_国汉", null);
	private static String roleInfoListKey = "createrolelist";
	/**
	 * A ThreadUtil.currentTimeMillis() based time passed to ListManager.checkTimeout. It is pushed 5000 ms ahead each time
	 * the scroll call returns 3.
	 */
	private static long deadline;
	private static short[] roleInfoBox;
	private static int hintY;
	/**
	 * Selects the runStateMachine branch. Values 1 to 10 are used, and 1 is the main login menu.
	 */
	private static byte nextStep;
	private static boolean passwordPageOpened;
	private static int promptValue;
	private static int promptMode;
	private static String loginListKey = "comlistLogin";
	private static String lastCommand = "";
	private static long lastLoginTime = 0L;
	private static String selectedHost = "";
	private static String nickname = "";
	private static long selectedServerId;
	private static long charInfo;
	private static byte infoFlag = 0;
	private static String infoText = "";
	private static String promptText = "";
	private static long nextRefreshTime;
	public static short[] activationBox;
	private static String loginItemKey = "loginitemlist";
	/**
	 * 0 while input goes to the menu commands and 1 while it goes to the bulletin list. It also
	 * picks the list's input mode (3 when 1, else 2).
	 */
	private static int loginStep;
	/**
	 * One-shot flag: when set while bulletinLinks is non-empty, the login list rows are rebuilt
	 * once and the flag is cleared.
	 */
	private static boolean listLoaded;
	private static String chooseRoleKey = "comlistchooseRole";
	private static String chooseRoleListKey = "itemlistchooserole";
	/**
	 * 0 while the role list has input focus and 1 while the select/return buttons have it.
	 */
	private static int chooseRoleMode;
	private static short[] chooseRoleBox;
	private static short[] chooseRoleListBox;
	/**
	 * Slot order is current password, new password, repeated new password. The validation in step
	 * 2 relies on this order.
	 */
	private static String[] passwordFieldKeys = {"passwordupdateinputpass", "passwordupdateinputnew", "passwordupdateinputrepain"};
	private static String[] changePasswordFields = {"", "", ""};
	static String[] captionList;
	static String[][] captionTable;
	static byte[][] flagTable;
	static int[][] valueTable;
	private static boolean autoLogin;
	private static String noticeText = "";
	private static String[] bulletinIds;
	private static String[] bulletinBodies;
	private static long[] itemPrices;
	private static short[] itemIcons2;
	private static String[] itemNames2;
	private static byte[] itemFlags;
	private static String[] itemDescs2;
	private static long itemId;
	private static String defaultTitle = LocaleStrings.localize(2043, "di_标题无", null);

	/**
	 * Draws the frames, the portrait, two gender checkboxes and three labelled value rows. It then
	 * adds a caret or focus frame and a clipped, scrolling info list. Coordinates come from the
	 * layout arrays and from MenuManager item positions for createRoleListKey.
	 */
	private static void buildRoleCreatePage(){
		// Rows 1 and 2 take their y from itemKeys[row]. Row 3 reuses itemKeys[2] plus an offset,
		// and itemKeys[0] positions the caret.
		String[] itemKeys = new String[] {"RoleNameInput", "ramonRoleName", "changeServiceCreate", "ChangeCountry", "EneterGame", "createReturn"};
		TipPanel.drawWindow(13, panelX, panelY, panelWidth, panelHeight);
		TipPanel.drawWindow(14, createRichBox[0], createRichBox[1], createRichBox[2], createRichBox[3]);
		String maleText = LocaleStrings.localize(221, "di_男", null);
		String femaleText = LocaleStrings.localize(222, "di_女", null);
		String nameLabel = LocaleStrings.localize(1604, "di_君主名", null);
		String countryLabel = LocaleStrings.localize(2093, "di_国家", null) + ":";
		String serverLabel = LocaleStrings.localize(1605, "di_区服", null) + ":";
		String greeting = LocaleStrings.localize(2138, "di_您好", null);
		String greetingName = "";
		MenuManager.renderMenu(createRoleListKey, true, false);
		int portraitHeight = GameScreen2.getTileY(portraitIds[0], 0);
		GameScreen2.getTileX(portraitIds[0], 0);
		short portraitId = portraitIds[buttonIndex];
		// large-screen layout
		if (CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
			// The large-screen set replaces the height and the chosen portrait; the same
			// buttonIndex selects the matching entry.
			portraitHeight = GameScreen2.getTileY(portraitIdsLarge[0], 0);
			GameScreen2.getTileX(portraitIdsLarge[0], 0);
			portraitId = portraitIdsLarge[buttonIndex];
		}

		GameScreen2.drawImage(4468, leftFrameRect[0], leftFrameRect[1], 0);
		// Centres the portrait vertically in createRichBox while leaving one font line below it. A
		// box height of 200, portrait 120 and font 20 gives an offset of (200 - 120 - 20) / 2 =
		// 30.
		GameScreen2.drawImage(portraitId, leftFrameRect[0] + GameScreen2.getTileX(4468, 0), createRichBox[1] + (createRichBox[3] - portraitHeight - GameScreen.fontHeight) / 2, 0);
		GameScreen2.drawImage(4468, rightFrameRect[0], rightFrameRect[1], 2);
		int checkWidth = GameScreen2.getTileX(4466, 0);
		int checkHeight = GameScreen2.getTileY(4466, 0);
		// Places the gender pair so it ends 7 px before the right frame's end. With left x 10,
		// right end 300, check width 16 and label width 14, this gives 10 + (300 - 10 - 32 - 5 -
		// 28) - 7 = 228.
		int genderX = leftFrameRect[0] + (rightFrameRect[0] + rightFrameRect[2] - leftFrameRect[0] - checkWidth * 2 - 5 - 2 * UiDraw.stringWidth(maleText)) - 7;
		if (CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
			genderX = leftFrameRect[0] + leftFrameRect[2] + 3;
		}

		// Puts the gender row directly under the portrait, using the same vertical centring
		// offset.
		int genderY = createRichBox[1] + (createRichBox[3] - portraitHeight - GameScreen.fontHeight) / 2 + portraitHeight;
		UiDraw.drawText(femaleText, genderX, genderY, 0, GameScreen.palette[0]);
		// The checkbox positions use maleText's width for both labels, so the spacing assumes the
		// two labels are about equally wide.
		GameScreen2.drawImage(4466, genderX + UiDraw.stringWidth(femaleText), genderY, 0);
		UiDraw.drawText(maleText, genderX + checkWidth + UiDraw.stringWidth(maleText) + 5, genderY, 0, GameScreen.palette[0]);
		GameScreen2.drawImage(4466, genderX + checkWidth + 2 * UiDraw.stringWidth(maleText) + 5, genderY, 0);
		String[] labels = new String[] {"", nameLabel, countryLabel, serverLabel};
		String[] values = new String[] {"", roleName, countryName, defaultTitle};
		// All value texts share one column that starts after the name label's width plus 5 px,
		// measured from the label column.
		int valueX = rightFrameRect[0] + rightFrameRect[2] + indent + UiDraw.stringWidth(nameLabel) + 5;

		// The selection marker is drawn at the position MenuManager holds for the chosen checkbox
		// item.
		if (chooseRole[0]) {
			GameScreen2.drawImage(4465, MenuManager.getItemX(createRoleListKey, "choosewoman"), MenuManager.getItemY(createRoleListKey, "choosewoman"), 0);
		} else if (chooseRole[1]) {
			GameScreen2.drawImage(4465, MenuManager.getItemX(createRoleListKey, "chooseman"), MenuManager.getItemY(createRoleListKey, "chooseman"), 0);
		}

		// Rows start at 1 because slot 0 of labels and values is empty padding.
		for (int row = 1; row < 4; ++row) {
			if (row == 3) {
				// Pushes the third row down. With box height 200, footerHeight 30 and lineHeight
				// 10, this gives (200 - 90) / 4 + 10 = 27 + 10 = 37 px.
				int rowOffset = (createRichBox[3] - 3 * footerHeight) / 4 + lineHeight;
				UiDraw.drawText(labels[row], rightFrameRect[0] + rightFrameRect[2] + indent, MenuManager.getItemY(createRoleListKey, itemKeys[row - 1]) + (rowHeight - GameScreen.fontHeight) / 2 + rowOffset, 0, GameScreen.palette[0]);
				if (row == 1 && UiDraw.stringWidth(values[row]) > maxNameWidth && values[row].length() > 7) {
					ScrollTextManager.showScrollText("roleName", roleName, valueX + 5, MenuManager.getItemY(createRoleListKey, itemKeys[row - 1]) + (rowHeight - GameScreen.fontHeight) / 2 + rowOffset, maxNameWidth - 10, UiDraw.stringWidth(values[row]) > maxNameWidth, 16753920);
				} else {
					UiDraw.drawText(values[row], valueX + 5, MenuManager.getItemY(createRoleListKey, itemKeys[row - 1]) + (rowHeight - GameScreen.fontHeight) / 2 + rowOffset, 0, 16753920);
				}
			} else {
				UiDraw.drawText(labels[row], rightFrameRect[0] + rightFrameRect[2] + indent, MenuManager.getItemY(createRoleListKey, itemKeys[row]) + (rowHeight - GameScreen.fontHeight) / 2, 0, GameScreen.palette[0]);
				// A name wider than maxNameWidth and longer than 7 characters scrolls inside a
				// window maxNameWidth - 10 wide. Any other value is drawn as plain text.
				if (row == 1 && UiDraw.stringWidth(values[row]) > maxNameWidth && values[row].length() > 7) {
					ScrollTextManager.showScrollText("roleName", roleName, valueX + 5, MenuManager.getItemY(createRoleListKey, itemKeys[row]) + (rowHeight - GameScreen.fontHeight) / 2, maxNameWidth - 10, UiDraw.stringWidth(values[row]) > maxNameWidth, 16753920);
				} else {
					UiDraw.drawText(values[row], valueX + 5, MenuManager.getItemY(createRoleListKey, itemKeys[row]) + (rowHeight - GameScreen.fontHeight) / 2, 0, 16753920);
				}
			}
		}

		// Counts draw calls and drives the caret blink below.
		++blinkTick;

		// blinking caret in the name field
		if (MenuManager.getSelected(createRoleListKey) == 2 && blinkTick % 40 < 20) {
			// The caret shows for 20 ticks out of every 40. The counter is reset only here, while
			// the caret is showing and after passing 300.
			if (blinkTick > 300) {
				blinkTick = 0;
			}

			UiDraw.setColor(GameScreen.palette[0]);
			// The caret x is clamped to maxNameWidth - 10 for wide names, so it sits at the edge
			// of the scrolling window instead of past it.
			UiDraw.drawText("|", MenuManager.getItemX(createRoleListKey, itemKeys[0]) + 5 + (UiDraw.stringWidth(roleName) > maxNameWidth ? maxNameWidth - 10 : UiDraw.stringWidth(roleName)), MenuManager.getItemY(createRoleListKey, itemKeys[0]) + (GameScreen2.getTileY(4434, 0) - UiDraw.getFontHeight()) / 2, 0);
		} else if (MenuManager.getSelected(createRoleListKey) == 0) {
			// Focus 0 and 1 outline the female and male checkboxes with a frame 2 px larger than
			// the check image.
			TipPanel.drawWindow(3, MenuManager.getItemX(createRoleListKey, "choosewoman"), MenuManager.getItemY(createRoleListKey, "choosewoman"), checkWidth + 2, checkHeight + 2);
		} else if (MenuManager.getSelected(createRoleListKey) == 1) {
			TipPanel.drawWindow(3, MenuManager.getItemX(createRoleListKey, "chooseman"), MenuManager.getItemY(createRoleListKey, "chooseman"), checkWidth + 2, checkHeight + 2);
		}

		// A result of 3 schedules the next scroll step 5 seconds later.
		if (ListManager.checkTimeout(roleInfoListKey, 50L, deadline) == 3) {
			deadline = ThreadUtil.currentTimeMillis() + 5000L;
		}

		// An empty list returns before the clip is touched, so there is nothing to restore on this
		// path.
		if (ListManager.getItemCount(roleInfoListKey) <= 0) {
			UiDraw.drawText("", roleInfoBox[0] + 5, roleInfoBox[1] + 10, 0, GameScreen.palette[0]);
			return;
		}

		// The caller's clip is saved here and put back after the loop, so later drawing is not
		// limited to roleInfoBox.
		int[] clip = UiDraw.getClip();
		UiDraw.setClip(roleInfoBox[0], roleInfoBox[1], roleInfoBox[2], roleInfoBox[3] - 3);
		short scrollOffset = ListManager.getList(roleInfoListKey)[4];
		// Gives an even share of the total scroll height per row, less 3 px. For example, 300 over
		// 3 rows gives 97.
		int itemHeight = ListManager.getList(roleInfoListKey)[5] / ListManager.getItemCount(roleInfoListKey) - 3;
		int textX = roleInfoBox[0] + 5;
		short top = roleInfoBox[1];

		for (int index = 0; index < ListManager.getItemCount(roleInfoListKey); ++index) {
			int itemY;
			// itemY is relative to the box top. A row is drawn only if its bottom (row 2 uses
			// hintY as height) is below 0 and its top is not beyond the box's bottom edge.
			if ((itemY = ListManager.getItemOffset(roleInfoListKey, index) - scrollOffset) + (index == 2 ? hintY : itemHeight) > 0 && itemY <= roleInfoBox[1] + roleInfoBox[3]) {
				if (bindingPending) {
					if (index == 0) {
						UiDraw.drawText(greeting, textX, top + itemY, 0, 1502486);
						UiDraw.drawText(greetingName, textX + UiDraw.stringWidth(greeting), top + itemY, 0, 16737095);
					} else if (index == 1) {
						UiDraw.setColor(15591958);
						// The second replacement pair carries the current password value into the
						// formatted text.
						String text = LocaleStrings.localize(1579, "re_密保资料", new String[][]{{"君主名", ""}, {"密码", password}});
						UiDraw.layoutText(text, textX, top + itemY, textX, top + 2, roleInfoBox[2], roleInfoBox[3] - 6, 0);
					} else {
						UiDraw.setColor(15591958);
						String text = LocaleStrings.localize(1581, "di_请设角色", null);
						// This prompt row is shifted down one font line, unlike the prompt row in
						// the non-binding branch.
						UiDraw.layoutText(text, textX, top + itemY + GameScreen.fontHeight, textX, top + 2, roleInfoBox[2], roleInfoBox[3] - 6, 0);
					}
				} else if (index == 0) {
					UiDraw.drawText(greeting, textX, top + itemY, 0, 1502486);
					UiDraw.drawText(greetingName, textX + UiDraw.stringWidth(greeting), top + itemY, 0, 16737095);
				} else {
					UiDraw.setColor(15591958);
					String text = LocaleStrings.localize(1581, "di_请设角色", null);
					UiDraw.layoutText(text, textX, top + itemY, textX, top + 2, roleInfoBox[2], roleInfoBox[3] - 6, 0);
				}
			}
		}

		UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	/**
	 * Stores the prompt text, value and mode into the shared prompt fields. promptText is also
	 * overwritten by setRoleInfo.
	 */
	private static void setPromptInfo(String text, int value, int unusedArg, int mode){
		promptText = text;
		promptValue = value;
		promptMode = mode;
	}

	/**
	 * Resets the panel size before laying out the login menu and starts the machine at step 1. The
	 * next refresh is set 5 seconds ahead.
	 */
	private static void beginSession(){
		resetPanelSize();

		nextStep = 1;
		layoutLoginMenu();
		nextRefreshTime = ThreadUtil.currentTimeMillis() + 5000L;
	}

	/**
	 * Runs one input step for the current nextStep and returns -1 to keep control. Other values
	 * come straight from menu actions or sub-handlers. While a dialog is showing, only the dialog
	 * is polled.
	 */
	private static int runStateMachine(){
		if (TipPanel.tipVisible) {
			// Any dialog result of 0 or more hides the dialog. Step 6 is the exception: it returns
			// to step 1 and leaves the dialog flag as it is.
			if (TipPanel.checkTipResult() >= 0) {
				if (nextStep == 6) {
					nextStep = 1;
				} else {
					TipPanel.setTipVisible(false);
				}
			}
		} else if (nextStep == 1) {
			// Rebuilds the login list rows: a header, an optional double-height notice row, two
			// more rows, then one row per bulletin link. With font height 20, a wide notice and
			// two links, the heights are 18, 36, 18, 18, 23, 23.
			if (bulletinLinks != null && bulletinLinks.length > 0 && listLoaded) {
				ListManager.removeList(loginItemKey);
				int itemHeight = GameScreen.fontHeight - 2;
				ListManager.addList(loginItemKey, activationBox);
				ListManager.setItemSize(loginItemKey, itemHeight);
				if (autoLogin && UiDraw.stringWidth(noticeText) > activationBox[2] - 5) {
					ListManager.setItemSize(loginItemKey, itemHeight * 2);
				}

				ListManager.setItemSize(loginItemKey, itemHeight);
				ListManager.setItemSize(loginItemKey, itemHeight);

				for (int row = 0; row < bulletinLinks.length; ++row) {
					ListManager.setItemSize(loginItemKey, itemHeight + 5);
				}

				listLoaded = false;
			}

			int action;
			// The labelled block computes action; breaking out early means the command only moved
			// focus back to the menu.
			readAction: {
				int overlay;
				if ((overlay = TipPanel.getActionState()) == 0) {
					// The polled command carries a trailing digit. "2" means activation and "1"
					// means focus moved to the menu.
					lastCommand = MenuManager.pollSelection(loginListKey, 3);

					if (lastCommand.endsWith("2")) {
						overlay = 2;
					} else if (lastCommand.endsWith("1")) {
						loginStep = 0;
						action = -1;
						break readAction;
					}

					int listResult = ListManager.handleInput(loginItemKey, loginStep == 1 ? 3 : 2);

					if (ListManager.getItemCount(loginItemKey) != 0) {
						// Traces the list result: 10000 or more sends focus to the menu, a value
						// equal to the row count or -100 or less sends it to the list, and -1 only
						// clears keys.
						if (listResult >= 10000) {
							loginStep = 0;
						} else if (listResult == ListManager.getItemCount(loginItemKey)) {
							ListManager.getItemCount(loginItemKey);
							loginStep = 1;
							WindowRegistry.presentFrame();
						} else if (listResult == -1) {
							WindowRegistry.presentFrame();
						} else if (listResult <= -100) {
							loginStep = 1;
						}
					}
				}

				// Activation can come either from the overlay state or from a "2" command suffix.
				if (overlay == 2) {
					if (loginStep == 0) {
						// Strips the suffix before matching, so "loginEnterGame2" becomes
						// "loginEnterGame" and maps to action 4.
						lastCommand = lastCommand.substring(0, lastCommand.length() - 1);
						String[] commands = new String[] {"LoginChangeAccount", "passwordmanager", "loginchooseservice", "loginChangeRole", "loginEnterGame", "PassWrodBangding", "passwordChange", "passwordReturn", "passwordEnterGame"};
						if (lastCommand.equals(commands[0])) {
							action = 0;
						} else if (lastCommand.equals(commands[1])) {
							action = 1;
						} else if (lastCommand.equals(commands[2])) {
							action = 2;
						} else if (lastCommand.equals(commands[3])) {
							action = 3;
						} else if (lastCommand.equals(commands[4])) {
							action = 4;
						} else if (lastCommand.equals(commands[5])) {
							action = 5;
						} else if (lastCommand.equals(commands[6])) {
							action = 6;
						} else if (lastCommand.equals(commands[7])) {
							action = 7;
						} else if (lastCommand.equals(commands[8])) {
							action = 8;
						} else {
							action = -1;
						}
					} else if (loginStep == 1 && ListManager.getSelected(loginItemKey) >= (autoLogin ? 3 : 2)) {
						action = 9;
					} else {
						action = -1;
					}
				} else {
					action = -1;
				}
			}

			// Actions 6, 3, 5 and 9 are handled inside this screen. Every other action, including
			// -1, is returned to the caller at once.
			if (action == 6) {
				passwordPageOpened = true;
				nextStep = 2;
				layoutPasswordPanelNoAccount();
			} else if (action == 3) {
				nextStep = 3;

				// Insets the role box by padding + 35 on each side and 10 px top and bottom. With
				// panelX 220 and padding 5, x is 260 and the width is 360 - 80 = 280.
				chooseRoleBox = new short[] {(short)(panelX + padding + 35), (short)(panelY + 10), (short)(panelWidth - 2 * (padding + 35)), (short)(panelHeight - 20)};
				String[] buttonKeys = new String[] {"chooseroleselect", "chooserolereturn"};
				String[] buttonTexts = new String[] {"选择", "返回"};
				short[] buttonImages = new short[] {5979, 4415};
				MenuManager.removeMenu(chooseRoleKey, true);
				MenuManager.addGroup(chooseRoleKey);
				CommandQueue.addPositionedCommand(buttonKeys[0], 28, buttonImages[0], buttonImages[0], buttonTexts[0], buttonWidth);
				// The select button sits at the bottom-left and the return button at the
				// bottom-right, both footerHeight + 5 above the box bottom.
				MenuManager.setItemPosition(chooseRoleKey, buttonKeys[0], chooseRoleBox[0] + 10, chooseRoleBox[1] + chooseRoleBox[3] - 5 - footerHeight);
				CommandQueue.addPositionedCommand(buttonKeys[1], 28, buttonImages[1], buttonImages[1], buttonTexts[1], buttonWidth);
				MenuManager.setItemPosition(chooseRoleKey, buttonKeys[1], chooseRoleBox[0] + chooseRoleBox[2] - buttonWidth - 10, chooseRoleBox[1] + chooseRoleBox[3] - 5 - footerHeight);
				// Leaves 15 px on the right and room for the footer. With box height 220 and
				// footerHeight 30, the list height is 220 - 30 - 13 = 177.
				chooseRoleListBox = new short[] {(short)(chooseRoleBox[0] + 5), (short)(chooseRoleBox[1] + 3), (short)(chooseRoleBox[2] - 5 - 15), (short)(chooseRoleBox[3] - footerHeight - 5 - 5 - 3)};
				ListManager.removeList(chooseRoleListKey);
				ListManager.addList(chooseRoleListKey, chooseRoleListBox);
				// One 60-px row is added per itemPrices entry. The other item arrays are indexed
				// by the same selected row, so they must be at least as long.
				int count = itemPrices.length;
				for (int row = 0; row < count; ++row) {
					ListManager.setItemSize(chooseRoleListKey, 60);
				}

				chooseRoleMode = 0;
			} else if (action == 5) {
				TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1453, "di_联网绑定信息", null), (byte)0);
				// Shows a waiting dialog and sends a bind request tagged 55 that includes the
				// channel id.
				PassportSession.queueRequest(55, "system/user/bind.action?channelId=" + AppConfig.getChannelId());
			} else {
				if (action != 9) {
					return action;
				}
				nextStep = 9;
				initListLayout();
			}
		} else if (nextStep == 2) {
			// A result of 3 goes back to the menu and wipes both the input boxes and the copied
			// field values. A result of 4 runs validation, and any other result is returned.
			int result = handlePasswordInput2();
			if (result == 3) {
				nextStep = 1;
				layoutPasswordMenu();

				for (int field = 0; field < 3; ++field) {
					WindowRegistry.removeWindow(passwordFieldKeys[field]);
				}

				changePasswordFields = new String[]{"", "", ""};
			} else {
				if (result != 4) {
					return result;
				}
				// Checks run in order and the first failure shows its dialog while staying in step
				// 2. For example, a new password and repeat of "abc12" pass the match check but
				// stop at the 6-character minimum. Passing all checks moves to the step 7
				// confirmation.
				if (changePasswordFields[0].equals("")) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1628, "di_提示有效密码", null), (byte)0);
				} else if (changePasswordFields[1].equals("")) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1539, "di_标题新密码", null), (byte)0);
				} else if (changePasswordFields[2].equals("")) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1479, "di_提示二次密码", null), (byte)0);
				} else if (!changePasswordFields[1].equals(changePasswordFields[2])) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1622, "di_提示重密不同", null), (byte)0);
				} else if (changePasswordFields[1].length() < 6) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1481, "di_提示新密6位", null), (byte)0);
				} else if (changePasswordFields[2].length() < 6) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1623, "di_提示重密6位", null), (byte)0);
				} else if (!changePasswordFields[0].equals(password)) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1629, "di_提示旧密有误", null), (byte)0);
				} else if (ThreadUtil.isValidText(changePasswordFields[1]) && ThreadUtil.isValidText(changePasswordFields[1]) && ThreadUtil.isValidText(changePasswordFields[1])) {
					nextStep = 7;
					TipPanel.showTypedDialog((byte)2, LocaleStrings.localize(1630, "di_提示确定更密", null), (byte)0);
				} else {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1621, "di_提示密码12位", null), (byte)0);
				}
			}
		} else if (nextStep == 3) {
			int selected = 0;
			int overlay;
			if ((overlay = TipPanel.getActionState()) == 0) {
				// The two key masks jump focus to the select or return button and count as an
				// immediate activation.
				if (WindowRegistry.isKeyPressed(131072)) {
					chooseRoleMode = 1;
					MenuManager.setSelected(chooseRoleKey, 0);
					selected = 1;
					WindowRegistry.presentFrame();
				} else if (WindowRegistry.isKeyPressed(262144)) {
					chooseRoleMode = 1;
					MenuManager.setSelected(chooseRoleKey, 1);
					selected = 1;
					WindowRegistry.presentFrame();
				}

				// Pressing mask 1 while the first button is focused in button mode hands focus
				// back to the list.
				if (chooseRoleMode == 1 && MenuManager.getSelected(chooseRoleKey) == 0 && WindowRegistry.isKeyPressed(1)) {
					chooseRoleMode = 0;
					WindowRegistry.presentFrame();
				}

				String command = MenuManager.pollSelection(chooseRoleKey, chooseRoleMode == 1 ? 3 : 2);
				if (command.endsWith("2")) {
					overlay = 2;
				} else if (command.endsWith("1")) {
					chooseRoleMode = 1;
				}

				int listResult = ListManager.handleInput(chooseRoleListKey, chooseRoleMode == 0 ? 3 : 2);
				if (ListManager.getItemCount(chooseRoleListKey) != 0) {
					if (listResult >= 10000) {
						chooseRoleMode = 0;
						selected = 1;
					} else if (listResult == ListManager.getItemCount(chooseRoleListKey)) {
						ListManager.getItemCount(chooseRoleListKey);
						chooseRoleMode = 1;
						WindowRegistry.presentFrame();
					} else if (listResult == -1) {
						WindowRegistry.presentFrame();
					} else if (listResult <= -100) {
						chooseRoleMode = 0;
					}
				}
			}

			int result;
			// The select button, or activation from the list, stores the selected row through
			// setRoleInfo. The return button gives result 0 without storing anything. Either way
			// the screen goes back to step 1.
			if (overlay == 2 || selected != 0) {
				if (chooseRoleMode == 1) {
					if (MenuManager.getSelected(chooseRoleKey) == 0) {
						setRoleInfo(itemId, itemPrices[ListManager.getSelected(chooseRoleListKey)], itemIcons2[ListManager.getSelected(chooseRoleListKey)], selectedHost,
								itemNames2[ListManager.getSelected(chooseRoleListKey)],
								itemFlags[ListManager.getSelected(chooseRoleListKey)],
								itemDescs2[ListManager.getSelected(chooseRoleListKey)], defaultTitle);
						result = 0;
					} else if (MenuManager.getSelected(chooseRoleKey) == 1) {
						result = 0;
					} else {
						result = -1;
					}
				} else if (chooseRoleMode == 0) {
					setRoleInfo(itemId, itemPrices[ListManager.getSelected(chooseRoleListKey)], itemIcons2[ListManager.getSelected(chooseRoleListKey)], selectedHost,
							itemNames2[ListManager.getSelected(chooseRoleListKey)],
							itemFlags[ListManager.getSelected(chooseRoleListKey)],
							itemDescs2[ListManager.getSelected(chooseRoleListKey)], defaultTitle);
					result = 0;
				} else {
					result = -1;
				}
			} else {
				result = -1;
			}

			if (result != 0) {
				return result;
			}
			nextStep = 1;
			layoutLoginMenu();
		} else if (nextStep == 4) {
			// A nonzero text view result is passed up; zero closes the view and restores the
			// password menu layout.
			int result = GameScreen.pollInfoDialog();
			if (result != 0) {
				return result;
			}

			nextStep = 1;
			layoutPasswordMenu();
		} else if (nextStep == 5) {
			// Result 0 confirms through ActionHandler2 and result 1 just cancels. Any other result
			// keeps waiting in step 5.
			int result = TipPanel.checkTipResult();
			if (result == 0) {
				ActionHandler2.confirm();
				nextStep = 1;
			} else if (result == 1) {
				nextStep = 1;
			}
		} else if (nextStep == 6) {
			// Updates resources on every call. Leaving this step happens through the dialog branch
			// at the top, which sets step 1.
			updateResources();
		} else if (nextStep == 7) {
			int result = TipPanel.checkTipResult();
			if (result == 0) {
				nextStep = 2;
				// The machine stays in step 2 while the change request runs, with a progress
				// dialog on top.
				submitPasswordChange(accountName, changePasswordFields[0], changePasswordFields[1], changePasswordFields[2]);
				TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1610, "di_联网正修密码", null), (byte)0);
			} else if (result == 1) {
				nextStep = 2;
				layoutPasswordPanelNoAccount();
			}
		} else if (nextStep == 8) {
			if (TipPanel.checkTipResult() == 0) {
				nextStep = 1;
				layoutLoginMenu();
			}
		} else if (nextStep == 9) {
			int result = handleListInput();
			if (result == 0) {
				// The bulletin's position is found by id lookup. A missing body triggers a request
				// with a loading dialog; a cached body opens step 10 directly.
				int bulletinIndex = ActionHandler2.indexOf(bulletinIds, bulletinIds[listCursor]);
				if (bulletinBodies[bulletinIndex] == null) {
					TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(53, "di_联网数据请求", null), (byte)0);
					requestBulletinDetail(bulletinIds[listCursor]);
				} else {
					nextStep = 10;
					GameScreen.showPrompt(bulletinBodies[bulletinIndex], 0);
				}
			} else if (result == 4) {
				nextStep = 1;
				layoutLoginMenu();
			}
		} else if (nextStep == 10) {
			// When the text view finishes with result 0, the screen returns to the bulletin list
			// and lays it out again.
			int result = GameScreen.pollInfoDialog();
			if (result != 0) {
				return result;
			}

			nextStep = 9;
			initListLayout();
		}

		return -1;
	}

	/**
	 * Stores the chosen server and role details. On large screens the icon is converted with
	 * PathHelper.toLargeIcon. Only the first empty field, checked in the order nickname, infoText,
	 * promptText, gets fallback text. For example, if nickname and info are both empty, only
	 * nickname is replaced.
	 */
	private static void setRoleInfo(long loginTime, long serverId, int iconId, String host, String name, byte flag, String info, String prompt){
		lastLoginTime = loginTime;
		selectedHost = host;
		selectedServerId = serverId;
		if (CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
			charInfo = PathHelper.toLargeIcon((short)iconId);
		} else {
			charInfo = iconId;
		}
		nickname = name;
		infoFlag = flag;
		infoText = info;
		promptText = prompt;
		if (nickname.equals("")) {
			nickname = LocaleStrings.localize(2043, "di_标题无", null);
		} else if (infoText.equals("")) {
			infoText = LocaleStrings.localize(2043, "di_标题无", null);
		} else if (promptText.equals("")) {
			promptText = LocaleStrings.localize(1580, "di_请选择", null);
		}
	}

}
