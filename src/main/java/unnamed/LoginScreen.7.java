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
	static int panelX = (ScreenInfo.width() - panelWidth) / 2;
	static int panelY = (ScreenInfo.height() - panelHeight) / 2;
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
	private static String countryName = Strings.get(1958, "di_国汉", null);
	private static String roleInfoListKey = "createrolelist";
	/**
	 * A Clock.now() based time passed to ListStore.scroll. It is pushed 5000 ms ahead each time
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
	private static String defaultTitle = Strings.get(2043, "di_标题无", null);

	/**
	 * Draws the frames, the portrait, two gender checkboxes and three labelled value rows. It then
	 * adds a caret or focus frame and a clipped, scrolling info list. Coordinates come from the
	 * layout arrays and from ConfigReader item positions for createRoleListKey.
	 */
	private static void buildRoleCreatePage(){
		// Rows 1 and 2 take their y from itemKeys[row]. Row 3 reuses itemKeys[2] plus an offset,
		// and itemKeys[0] positions the caret.
		String[] itemKeys = new String[] {"RoleNameInput", "ramonRoleName", "changeServiceCreate", "ChangeCountry", "EneterGame", "createReturn"};
		TipPanel.drawFrame(13, panelX, panelY, panelWidth, panelHeight);
		TipPanel.drawFrame(14, createRichBox[0], createRichBox[1], createRichBox[2], createRichBox[3]);
		String maleText = Strings.get(221, "di_男", null);
		String femaleText = Strings.get(222, "di_女", null);
		String nameLabel = Strings.get(1604, "di_君主名", null);
		String countryLabel = Strings.get(2093, "di_国家", null) + ":";
		String serverLabel = Strings.get(1605, "di_区服", null) + ":";
		String greeting = Strings.get(2138, "di_您好", null);
		String greetingName = "";
		ConfigReader.setMenuState(createRoleListKey, true, false);
		int portraitHeight = Config.imageHeight(portraitIds[0], 0);
		Config.imageWidth(portraitIds[0], 0);
		short portraitId = portraitIds[buttonIndex];
		// large-screen layout
		if (ChannelManager.getUiMode() == 1 && Palette.screenWidth >= 800 && Palette.screenHeight >= 480) {
			// The large-screen set replaces the height and the chosen portrait; the same
			// buttonIndex selects the matching entry.
			portraitHeight = Config.imageHeight(portraitIdsLarge[0], 0);
			Config.imageWidth(portraitIdsLarge[0], 0);
			portraitId = portraitIdsLarge[buttonIndex];
		}

		Config.drawImage(4468, leftFrameRect[0], leftFrameRect[1], 0);
		// Centres the portrait vertically in createRichBox while leaving one font line below it. A
		// box height of 200, portrait 120 and font 20 gives an offset of (200 - 120 - 20) / 2 =
		// 30.
		Config.drawImage(portraitId, leftFrameRect[0] + Config.imageWidth(4468, 0), createRichBox[1] + (createRichBox[3] - portraitHeight - Palette.fontHeight) / 2, 0);
		Config.drawImage(4468, rightFrameRect[0], rightFrameRect[1], 2);
		int checkWidth = Config.imageWidth(4466, 0);
		int checkHeight = Config.imageHeight(4466, 0);
		// Places the gender pair so it ends 7 px before the right frame's end. With left x 10,
		// right end 300, check width 16 and label width 14, this gives 10 + (300 - 10 - 32 - 5 -
		// 28) - 7 = 228.
		int genderX = leftFrameRect[0] + (rightFrameRect[0] + rightFrameRect[2] - leftFrameRect[0] - checkWidth * 2 - 5 - 2 * TextMetrics.stringWidth(maleText)) - 7;
		if (ChannelManager.getUiMode() == 1 && Palette.screenWidth >= 800 && Palette.screenHeight >= 480) {
			genderX = leftFrameRect[0] + leftFrameRect[2] + 3;
		}

		// Puts the gender row directly under the portrait, using the same vertical centring
		// offset.
		int genderY = createRichBox[1] + (createRichBox[3] - portraitHeight - Palette.fontHeight) / 2 + portraitHeight;
		TipPanel.drawText(femaleText, genderX, genderY, 0, Palette.colors[0]);
		// The checkbox positions use maleText's width for both labels, so the spacing assumes the
		// two labels are about equally wide.
		Config.drawImage(4466, genderX + TextMetrics.stringWidth(femaleText), genderY, 0);
		TipPanel.drawText(maleText, genderX + checkWidth + TextMetrics.stringWidth(maleText) + 5, genderY, 0, Palette.colors[0]);
		Config.drawImage(4466, genderX + checkWidth + 2 * TextMetrics.stringWidth(maleText) + 5, genderY, 0);
		String[] labels = new String[] {"", nameLabel, countryLabel, serverLabel};
		String[] values = new String[] {"", roleName, countryName, defaultTitle};
		// All value texts share one column that starts after the name label's width plus 5 px,
		// measured from the label column.
		int valueX = rightFrameRect[0] + rightFrameRect[2] + indent + TextMetrics.stringWidth(nameLabel) + 5;

		// The selection marker is drawn at the position ConfigReader holds for the chosen checkbox
		// item.
		if (chooseRole[0]) {
			Config.drawImage(4465, ConfigReader.getItemX(createRoleListKey, "choosewoman"), ConfigReader.getItemY(createRoleListKey, "choosewoman"), 0);
		} else if (chooseRole[1]) {
			Config.drawImage(4465, ConfigReader.getItemX(createRoleListKey, "chooseman"), ConfigReader.getItemY(createRoleListKey, "chooseman"), 0);
		}

		// Rows start at 1 because slot 0 of labels and values is empty padding.
		for (int row = 1; row < 4; ++row) {
			if (row == 3) {
				// Pushes the third row down. With box height 200, footerHeight 30 and lineHeight
				// 10, this gives (200 - 90) / 4 + 10 = 27 + 10 = 37 px.
				int rowOffset = (createRichBox[3] - 3 * footerHeight) / 4 + lineHeight;
				TipPanel.drawText(labels[row], rightFrameRect[0] + rightFrameRect[2] + indent, ConfigReader.getItemY(createRoleListKey, itemKeys[row - 1]) + (rowHeight - Palette.fontHeight) / 2 + rowOffset, 0, Palette.colors[0]);
				if (row == 1 && TextMetrics.stringWidth(values[row]) > maxNameWidth && values[row].length() > 7) {
					InputBox.drawScrollText("roleName", roleName, valueX + 5, ConfigReader.getItemY(createRoleListKey, itemKeys[row - 1]) + (rowHeight - Palette.fontHeight) / 2 + rowOffset, maxNameWidth - 10, TextMetrics.stringWidth(values[row]) > maxNameWidth, 16753920);
				} else {
					TipPanel.drawText(values[row], valueX + 5, ConfigReader.getItemY(createRoleListKey, itemKeys[row - 1]) + (rowHeight - Palette.fontHeight) / 2 + rowOffset, 0, 16753920);
				}
			} else {
				TipPanel.drawText(labels[row], rightFrameRect[0] + rightFrameRect[2] + indent, ConfigReader.getItemY(createRoleListKey, itemKeys[row]) + (rowHeight - Palette.fontHeight) / 2, 0, Palette.colors[0]);
				// A name wider than maxNameWidth and longer than 7 characters scrolls inside a
				// window maxNameWidth - 10 wide. Any other value is drawn as plain text.
				if (row == 1 && TextMetrics.stringWidth(values[row]) > maxNameWidth && values[row].length() > 7) {
					InputBox.drawScrollText("roleName", roleName, valueX + 5, ConfigReader.getItemY(createRoleListKey, itemKeys[row]) + (rowHeight - Palette.fontHeight) / 2, maxNameWidth - 10, TextMetrics.stringWidth(values[row]) > maxNameWidth, 16753920);
				} else {
					TipPanel.drawText(values[row], valueX + 5, ConfigReader.getItemY(createRoleListKey, itemKeys[row]) + (rowHeight - Palette.fontHeight) / 2, 0, 16753920);
				}
			}
		}

		// Counts draw calls and drives the caret blink below.
		++blinkTick;

		// blinking caret in the name field
		if (ConfigReader.getFocus(createRoleListKey) == 2 && blinkTick % 40 < 20) {
			// The caret shows for 20 ticks out of every 40. The counter is reset only here, while
			// the caret is showing and after passing 300.
			if (blinkTick > 300) {
				blinkTick = 0;
			}

			TextMetrics.setColor(Palette.colors[0]);
			// The caret x is clamped to maxNameWidth - 10 for wide names, so it sits at the edge
			// of the scrolling window instead of past it.
			TextMetrics.drawString("|", ConfigReader.getItemX(createRoleListKey, itemKeys[0]) + 5 + (TextMetrics.stringWidth(roleName) > maxNameWidth ? maxNameWidth - 10 : TextMetrics.stringWidth(roleName)), ConfigReader.getItemY(createRoleListKey, itemKeys[0]) + (Config.imageHeight(4434, 0) - TextMetrics.getHeight()) / 2, 0);
		} else if (ConfigReader.getFocus(createRoleListKey) == 0) {
			// Focus 0 and 1 outline the female and male checkboxes with a frame 2 px larger than
			// the check image.
			TipPanel.drawFrame(3, ConfigReader.getItemX(createRoleListKey, "choosewoman"), ConfigReader.getItemY(createRoleListKey, "choosewoman"), checkWidth + 2, checkHeight + 2);
		} else if (ConfigReader.getFocus(createRoleListKey) == 1) {
			TipPanel.drawFrame(3, ConfigReader.getItemX(createRoleListKey, "chooseman"), ConfigReader.getItemY(createRoleListKey, "chooseman"), checkWidth + 2, checkHeight + 2);
		}

		// A result of 3 schedules the next scroll step 5 seconds later.
		if (ListStore.scroll(roleInfoListKey, 50L, deadline) == 3) {
			deadline = Clock.now() + 5000L;
		}

		// An empty list returns before the clip is touched, so there is nothing to restore on this
		// path.
		if (ListStore.size(roleInfoListKey) <= 0) {
			TipPanel.drawText("", roleInfoBox[0] + 5, roleInfoBox[1] + 10, 0, Palette.colors[0]);
			return;
		}

		// The caller's clip is saved here and put back after the loop, so later drawing is not
		// limited to roleInfoBox.
		int[] clip = TextMetrics.getClip();
		TextMetrics.setClip(roleInfoBox[0], roleInfoBox[1], roleInfoBox[2], roleInfoBox[3] - 3);
		short scrollOffset = ListStore.getScrollInfo(roleInfoListKey)[4];
		// Gives an even share of the total scroll height per row, less 3 px. For example, 300 over
		// 3 rows gives 97.
		int itemHeight = ListStore.getScrollInfo(roleInfoListKey)[5] / ListStore.size(roleInfoListKey) - 3;
		int textX = roleInfoBox[0] + 5;
		short top = roleInfoBox[1];

		for (int index = 0; index < ListStore.size(roleInfoListKey); ++index) {
			int itemY;
			// itemY is relative to the box top. A row is drawn only if its bottom (row 2 uses
			// hintY as height) is below 0 and its top is not beyond the box's bottom edge.
			if ((itemY = ListStore.rowY(roleInfoListKey, index) - scrollOffset) + (index == 2 ? hintY : itemHeight) > 0 && itemY <= roleInfoBox[1] + roleInfoBox[3]) {
				if (bindingPending) {
					if (index == 0) {
						TipPanel.drawText(greeting, textX, top + itemY, 0, 1502486);
						TipPanel.drawText(greetingName, textX + TextMetrics.stringWidth(greeting), top + itemY, 0, 16737095);
					} else if (index == 1) {
						TextMetrics.setColor(15591958);
						// The second replacement pair carries the current password value into the
						// formatted text.
						String text = Strings.get(1579, "re_密保资料", new String[][]{{"君主名", ""}, {"密码", password}});
						TextMetrics.drawWrappedText(text, textX, top + itemY, textX, top + 2, roleInfoBox[2], roleInfoBox[3] - 6, 0);
					} else {
						TextMetrics.setColor(15591958);
						String text = Strings.get(1581, "di_请设角色", null);
						// This prompt row is shifted down one font line, unlike the prompt row in
						// the non-binding branch.
						TextMetrics.drawWrappedText(text, textX, top + itemY + Palette.fontHeight, textX, top + 2, roleInfoBox[2], roleInfoBox[3] - 6, 0);
					}
				} else if (index == 0) {
					TipPanel.drawText(greeting, textX, top + itemY, 0, 1502486);
					TipPanel.drawText(greetingName, textX + TextMetrics.stringWidth(greeting), top + itemY, 0, 16737095);
				} else {
					TextMetrics.setColor(15591958);
					String text = Strings.get(1581, "di_请设角色", null);
					TextMetrics.drawWrappedText(text, textX, top + itemY, textX, top + 2, roleInfoBox[2], roleInfoBox[3] - 6, 0);
				}
			}
		}

		TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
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
		nextRefreshTime = Clock.now() + 5000L;
	}

	/**
	 * Runs one input step for the current nextStep and returns -1 to keep control. Other values
	 * come straight from menu actions or sub-handlers. While a dialog is showing, only the dialog
	 * is polled.
	 */
	private static int runStateMachine(){
		if (TipPanel.dialogShowing) {
			// Any dialog result of 0 or more hides the dialog. Step 6 is the exception: it returns
			// to step 1 and leaves the dialog flag as it is.
			if (TipPanel.getDialogResult() >= 0) {
				if (nextStep == 6) {
					nextStep = 1;
				} else {
					TipPanel.setDialogShowing(false);
				}
			}
		} else if (nextStep == 1) {
			// Rebuilds the login list rows: a header, an optional double-height notice row, two
			// more rows, then one row per bulletin link. With font height 20, a wide notice and
			// two links, the heights are 18, 36, 18, 18, 23, 23.
			if (bulletinLinks != null && bulletinLinks.length > 0 && listLoaded) {
				ListStore.reset(loginItemKey);
				int itemHeight = Palette.fontHeight - 2;
				ListStore.setBounds(loginItemKey, activationBox);
				ListStore.addRow(loginItemKey, itemHeight);
				if (autoLogin && TextMetrics.stringWidth(noticeText) > activationBox[2] - 5) {
					ListStore.addRow(loginItemKey, itemHeight * 2);
				}

				ListStore.addRow(loginItemKey, itemHeight);
				ListStore.addRow(loginItemKey, itemHeight);

				for (int row = 0; row < bulletinLinks.length; ++row) {
					ListStore.addRow(loginItemKey, itemHeight + 5);
				}

				listLoaded = false;
			}

			int action;
			// The labelled block computes action; breaking out early means the command only moved
			// focus back to the menu.
			readAction: {
				int overlay;
				if ((overlay = TipPanel.getOverlayState()) == 0) {
					// The polled command carries a trailing digit. "2" means activation and "1"
					// means focus moved to the menu.
					lastCommand = ConfigReader.pollCommand(loginListKey, 3);

					if (lastCommand.endsWith("2")) {
						overlay = 2;
					} else if (lastCommand.endsWith("1")) {
						loginStep = 0;
						action = -1;
						break readAction;
					}

					int listResult = ListStore.handleInput(loginItemKey, loginStep == 1 ? 3 : 2);

					if (ListStore.size(loginItemKey) != 0) {
						// Traces the list result: 10000 or more sends focus to the menu, a value
						// equal to the row count or -100 or less sends it to the list, and -1 only
						// clears keys.
						if (listResult >= 10000) {
							loginStep = 0;
						} else if (listResult == ListStore.size(loginItemKey)) {
							ListStore.size(loginItemKey);
							loginStep = 1;
							Input.clearKeys();
						} else if (listResult == -1) {
							Input.clearKeys();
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
					} else if (loginStep == 1 && ListStore.getSelected(loginItemKey) >= (autoLogin ? 3 : 2)) {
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
				ConfigReader.setMenuActive(chooseRoleKey, true);
				ConfigReader.clearMenu(chooseRoleKey);
				ButtonFactory.createButton(buttonKeys[0], 28, buttonImages[0], buttonImages[0], buttonTexts[0], buttonWidth);
				// The select button sits at the bottom-left and the return button at the
				// bottom-right, both footerHeight + 5 above the box bottom.
				ConfigReader.setItemPosition(chooseRoleKey, buttonKeys[0], chooseRoleBox[0] + 10, chooseRoleBox[1] + chooseRoleBox[3] - 5 - footerHeight);
				ButtonFactory.createButton(buttonKeys[1], 28, buttonImages[1], buttonImages[1], buttonTexts[1], buttonWidth);
				ConfigReader.setItemPosition(chooseRoleKey, buttonKeys[1], chooseRoleBox[0] + chooseRoleBox[2] - buttonWidth - 10, chooseRoleBox[1] + chooseRoleBox[3] - 5 - footerHeight);
				// Leaves 15 px on the right and room for the footer. With box height 220 and
				// footerHeight 30, the list height is 220 - 30 - 13 = 177.
				chooseRoleListBox = new short[] {(short)(chooseRoleBox[0] + 5), (short)(chooseRoleBox[1] + 3), (short)(chooseRoleBox[2] - 5 - 15), (short)(chooseRoleBox[3] - footerHeight - 5 - 5 - 3)};
				ListStore.create(chooseRoleListKey);
				ListStore.setBounds(chooseRoleListKey, chooseRoleListBox);
				// One 60-px row is added per itemPrices entry. The other item arrays are indexed
				// by the same selected row, so they must be at least as long.
				int count = itemPrices.length;
				for (int row = 0; row < count; ++row) {
					ListStore.addRow(chooseRoleListKey, 60);
				}

				chooseRoleMode = 0;
			} else if (action == 5) {
				TipPanel.showDialog((byte)1, Strings.get(1453, "di_联网绑定信息", null), (byte)0);
				// Shows a waiting dialog and sends a bind request tagged 55 that includes the
				// channel id.
				NetSession.request(55, "system/user/bind.action?channelId=" + AppInfo.getChannelId());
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
					Input.clearText(passwordFieldKeys[field]);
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
					TipPanel.showDialog((byte)0, Strings.get(1628, "di_提示有效密码", null), (byte)0);
				} else if (changePasswordFields[1].equals("")) {
					TipPanel.showDialog((byte)0, Strings.get(1539, "di_标题新密码", null), (byte)0);
				} else if (changePasswordFields[2].equals("")) {
					TipPanel.showDialog((byte)0, Strings.get(1479, "di_提示二次密码", null), (byte)0);
				} else if (!changePasswordFields[1].equals(changePasswordFields[2])) {
					TipPanel.showDialog((byte)0, Strings.get(1622, "di_提示重密不同", null), (byte)0);
				} else if (changePasswordFields[1].length() < 6) {
					TipPanel.showDialog((byte)0, Strings.get(1481, "di_提示新密6位", null), (byte)0);
				} else if (changePasswordFields[2].length() < 6) {
					TipPanel.showDialog((byte)0, Strings.get(1623, "di_提示重密6位", null), (byte)0);
				} else if (!changePasswordFields[0].equals(password)) {
					TipPanel.showDialog((byte)0, Strings.get(1629, "di_提示旧密有误", null), (byte)0);
				} else if (ScreenInfo.isValidText(changePasswordFields[1]) && ScreenInfo.isValidText(changePasswordFields[1]) && ScreenInfo.isValidText(changePasswordFields[1])) {
					nextStep = 7;
					TipPanel.showDialog((byte)2, Strings.get(1630, "di_提示确定更密", null), (byte)0);
				} else {
					TipPanel.showDialog((byte)0, Strings.get(1621, "di_提示密码12位", null), (byte)0);
				}
			}
		} else if (nextStep == 3) {
			int selected = 0;
			int overlay;
			if ((overlay = TipPanel.getOverlayState()) == 0) {
				// The two key masks jump focus to the select or return button and count as an
				// immediate activation.
				if (Input.isPressed(131072)) {
					chooseRoleMode = 1;
					ConfigReader.setFocus(chooseRoleKey, 0);
					selected = 1;
					Input.clearKeys();
				} else if (Input.isPressed(262144)) {
					chooseRoleMode = 1;
					ConfigReader.setFocus(chooseRoleKey, 1);
					selected = 1;
					Input.clearKeys();
				}

				// Pressing mask 1 while the first button is focused in button mode hands focus
				// back to the list.
				if (chooseRoleMode == 1 && ConfigReader.getFocus(chooseRoleKey) == 0 && Input.isPressed(1)) {
					chooseRoleMode = 0;
					Input.clearKeys();
				}

				String command = ConfigReader.pollCommand(chooseRoleKey, chooseRoleMode == 1 ? 3 : 2);
				if (command.endsWith("2")) {
					overlay = 2;
				} else if (command.endsWith("1")) {
					chooseRoleMode = 1;
				}

				int listResult = ListStore.handleInput(chooseRoleListKey, chooseRoleMode == 0 ? 3 : 2);
				if (ListStore.size(chooseRoleListKey) != 0) {
					if (listResult >= 10000) {
						chooseRoleMode = 0;
						selected = 1;
					} else if (listResult == ListStore.size(chooseRoleListKey)) {
						ListStore.size(chooseRoleListKey);
						chooseRoleMode = 1;
						Input.clearKeys();
					} else if (listResult == -1) {
						Input.clearKeys();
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
					if (ConfigReader.getFocus(chooseRoleKey) == 0) {
						setRoleInfo(itemId, itemPrices[ListStore.getSelected(chooseRoleListKey)], itemIcons2[ListStore.getSelected(chooseRoleListKey)], selectedHost,
								itemNames2[ListStore.getSelected(chooseRoleListKey)],
								itemFlags[ListStore.getSelected(chooseRoleListKey)],
								itemDescs2[ListStore.getSelected(chooseRoleListKey)], defaultTitle);
						result = 0;
					} else if (ConfigReader.getFocus(chooseRoleKey) == 1) {
						result = 0;
					} else {
						result = -1;
					}
				} else if (chooseRoleMode == 0) {
					setRoleInfo(itemId, itemPrices[ListStore.getSelected(chooseRoleListKey)], itemIcons2[ListStore.getSelected(chooseRoleListKey)], selectedHost,
							itemNames2[ListStore.getSelected(chooseRoleListKey)],
							itemFlags[ListStore.getSelected(chooseRoleListKey)],
							itemDescs2[ListStore.getSelected(chooseRoleListKey)], defaultTitle);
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
			int result = Palette.updateTextView();
			if (result != 0) {
				return result;
			}

			nextStep = 1;
			layoutPasswordMenu();
		} else if (nextStep == 5) {
			// Result 0 confirms through ActionHandler2 and result 1 just cancels. Any other result
			// keeps waiting in step 5.
			int result = TipPanel.getDialogResult();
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
			int result = TipPanel.getDialogResult();
			if (result == 0) {
				nextStep = 2;
				// The machine stays in step 2 while the change request runs, with a progress
				// dialog on top.
				submitPasswordChange(accountName, changePasswordFields[0], changePasswordFields[1], changePasswordFields[2]);
				TipPanel.showDialog((byte)1, Strings.get(1610, "di_联网正修密码", null), (byte)0);
			} else if (result == 1) {
				nextStep = 2;
				layoutPasswordPanelNoAccount();
			}
		} else if (nextStep == 8) {
			if (TipPanel.getDialogResult() == 0) {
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
					TipPanel.showDialog((byte)1, Strings.get(53, "di_联网数据请求", null), (byte)0);
					requestBulletinDetail(bulletinIds[listCursor]);
				} else {
					nextStep = 10;
					Palette.showTextView(bulletinBodies[bulletinIndex], 0);
				}
			} else if (result == 4) {
				nextStep = 1;
				layoutLoginMenu();
			}
		} else if (nextStep == 10) {
			// When the text view finishes with result 0, the screen returns to the bulletin list
			// and lays it out again.
			int result = Palette.updateTextView();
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
		if (ChannelManager.getUiMode() == 1 && Palette.screenWidth >= 800 && Palette.screenHeight >= 480) {
			charInfo = PathHelper.toLargeIcon((short)iconId);
		} else {
			charInfo = iconId;
		}
		nickname = name;
		infoFlag = flag;
		infoText = info;
		promptText = prompt;
		if (nickname.equals("")) {
			nickname = Strings.get(2043, "di_标题无", null);
		} else if (infoText.equals("")) {
			infoText = Strings.get(2043, "di_标题无", null);
		} else if (promptText.equals("")) {
			promptText = Strings.get(1580, "di_请选择", null);
		}
	}

}
