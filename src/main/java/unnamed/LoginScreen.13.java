/*
 * Handles the login, server-pick and country-pick steps by reading replies from named DataReader
 * slots and queuing requests through named output streams passed to PacketBatch.addPayload.
 * Replies move the shared byte state between the values 3, 4, 5, 6 and 8, sometimes through
 * beginSession or initRoleScreen. applyServerInfo copies one row of the static server tables
 * (serverIds, addressTable, levelTable and so on) into the current-server fields and ServerConfig,
 * and later steps read those fields. showCountrySelect must run before readCountryInfo, because it
 * sets selectedCountryIndices, aliases countryNames2 and clears cityLabels, which readCountryInfo
 * needs.
 */
package unnamed;

public final class LoginScreen {
	/**
	 * Screen stage; the code here sets it to 3 (role screen), 4 (session), 5 (login menu), 6
	 * (country select) or 8 (activation).
	 */
	public static byte state;
	private static boolean countryQueried = false;
	private static boolean busy = false;
	private static boolean contentLoaded;
	private static byte pendingState;
	private static String helpListKey = "comlisthelp";
	static int panelWidth = 360;
	static int panelHeight2 = 240;
	/**
	 * Computed once at class initialisation from the starting 360x240 panel, so it centres that
	 * panel: an 800x480 screen gives originX 220 and originY 120.
	 */
	static int originX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
	static int originY = (ThreadUtil.getScreenHeight() - panelHeight2) / 2;
	static int footerHeight;
	private static int buttonWidth;
	static int padding;
	private static int actionCode;
	private static short[] layoutWidths;
	private static int[] guestButtonBounds;
	private static byte nextState2;
	private static String countryName = LocaleStrings.localize(1958, "di_\u56fd\u6c49", null);
	private static String countryPrompt = LocaleStrings.localize(1580, "di_\u8bf7\u9009\u62e9", null);
	private static int promptY;
	private static int loginStage;
	private static String selectedHost = "";
	public static short[] activationBox;
	private static byte errorCode;
	private static byte loginMode;
	private static int chooseTabScroll;
	private static String serviceListKey = "servicelist";
	private static int selectedCountry;
	private static byte countryState;
	private static byte countryState2;
	/**
	 * Fourteen image-id pairs, one per tab item, picked by the values in selectedCountryIndices,
	 * so those values must stay below 14.
	 */
	private static short[][] countryButtonPositions = { { 4377, 4376 }, { 4379, 4378 }, { 4381, 4380 },
			{ 4393, 4392 }, { 4387, 4386 }, { 4395, 4394 }, { 4383, 4382 }, { 4397, 4396 }, { 6251, 6262 },
			{ 6254, 6252 }, { 6255, 6253 }, { 6258, 6256 }, { 6261, 6260 }, { 6259, 6257 } };
	private static int[] selectedCountryIndices;
	private static String[] countryNames2;
	private static short[] countryBounds;
	private static String countryLabelKey = "lablecountrychoose";
	private static String countryListKey = "comlistcountrychoose";
	private static int countryPanelOffset;
	private static boolean countryDataMissing;
	static String[] groupNames;
	static byte[] byteTable;
	static String[][] serverNames;
	static String[][] serverIds;
	static String[][] addressTable;
	static String[][] menuKeys;
	static byte[][] serverFlags;
	static int[][] levelTable;
	static int[][] flagTable;
	static String[][] extraTable;
	static String[][] hostTable;
	static String[][][] detailTable;
	/**
	 * Written as the only field of the packet built by sendPlayerData; it starts at 1 and nothing
	 * shown changes it.
	 */
	private static long playerKey = 1L;
	private static String[] countryIds;
	private static long[] cityCodes;
	private static String[] countryLabels;
	private static String[] countryKingNames;
	private static byte[] countryFlags;
	private static short[] countryWidths;
	private static String[] cityLabels;
	private static String[] countryImageKeys;
	private static String[] serverAddressList;
	private static String[] countryRanks;
	private static String[] countryScaleNames;
	private static int[] countrySizes;
	private static int[] countryEfficiencies;
	private static short[] countryPlaces;
	private static short[] countryMembers;
	private static int[] countryWins;
	private static long[] countryNotices;
	private static long[] itemPrices;
	private static short[] itemIcons2;
	private static String[] itemNames2;
	private static byte[] itemFlags;
	private static String[] itemDescs2;
	private static String[] playerExtraList;
	private static long itemId;
	private static String lastServerTag = "";
	private static byte selectedPlayerIndex;
	private static String hostAddress;
	private static String defaultTitle = LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
	private static int serverPort;
	private static int serverTypeCode;
	private static int serverFlagCode;
	private static int latestVersion;
	private static int serverCount2;
	private static String pendingRole;
	private static String pendingServerAddr;
	private static String[] pendingServerInfo;
	private static int joinStatus;
	private static String pendingServerKey;

	/**
	 * Copies row 1 of the CountryScreen alliance tables into this class's arrays, then builds the
	 * country tab and its two buttons, or falls back to the session or role screen when no country
	 * can be offered.
	 */
	public static void showCountrySelect(String slot) {
		// One byte is read and dropped before CountryScreen.readSlotData reads the rest of the
		// same slot, so the two reads must stay in this order.
		DataReader.readByte2(slot);
		CountryScreen.readSlotData(1, slot);
		// Each array takes its length from its own source row, but the loop below runs over
		// allyStamps[1].length, so every other source row must be at least that long.
		LoginScreen.countryIds = new String[CountryScreen.allyStamps[1].length];
		LoginScreen.cityCodes = new long[CountryScreen.allyStamps[1].length];
		LoginScreen.countryLabels = new String[CountryScreen.allianceNames[1].length];
		LoginScreen.countryKingNames = new String[CountryScreen.allyKings[1].length];
		LoginScreen.countryFlags = new byte[CountryScreen.armyFlags[1].length];
		LoginScreen.countryWidths = new short[CountryScreen.allyCityCounts[1].length];
		for (int i = 0; i < CountryScreen.allyStamps[1].length; i++) {
			LoginScreen.countryIds[i] = CountryScreen.allyNames[1][i];
			LoginScreen.cityCodes[i] = CountryScreen.allyStamps[1][i];
			LoginScreen.countryLabels[i] = CountryScreen.allianceNames[1][i];
			LoginScreen.countryKingNames[i] = CountryScreen.allyKings[1][i];
			LoginScreen.countryFlags[i] = CountryScreen.armyFlags[1][i];
			LoginScreen.countryWidths[i] = CountryScreen.allyCityCounts[1][i];
		}
		TipPanel.setTipVisible(false);
		LoginScreen.state = 6;
		setPanelSize(360, LoginScreen.panelHeight2);
		LoginScreen.countryNames2 = null;
		LoginScreen.cityLabels = null;
		// countryNames2 becomes the same array as countryLabels, not a copy, and readCountryInfo
		// later looks names up in it.
		LoginScreen.countryNames2 = LoginScreen.countryLabels;
		if (LoginScreen.countryNames2.length >= 1) {
			// If countryName is not among the labels, index stays 0 and the first tab is selected.
			int index = 0;
			for (int i = 0; i < LoginScreen.countryNames2.length; i++) {
				if (LoginScreen.countryNames2[i].equals(LoginScreen.countryName)) {
					index = i;
					break;
				}
			}
			// Sized to the shorter of the two name lists: 5 labels and 3 known names give room for
			// 3 matches.
			int[] matches = new int[LoginScreen.countryNames2.length > LoginScreen.countryNames.length
					? LoginScreen.countryNames.length
					: LoginScreen.countryNames2.length];
			int found = 0;
			// The check j < countryNames.length stops matching once j reaches the number of known
			// names, and break allows one match per label, so found can never exceed
			// matches.length.
			for (int j = 0; j < LoginScreen.countryNames2.length; j++)
				for (int k = 0; k < LoginScreen.countryNames.length && j < LoginScreen.countryNames.length; k++)
					if (LoginScreen.countryNames2[j].equals(LoginScreen.countryNames[k])) {
						matches[found] = k;
						found++;
						break;
					}
			// With no match, the player goes to the session at state 4 when countryState2 is 1,
			// and otherwise to the role screen at state 3.
			if (found == 0) {
				TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null),
						(byte) 0);
				if (LoginScreen.countryState2 == 1) {
					beginSession();
					LoginScreen.state = 4;
				} else {
					initRoleScreen();
					LoginScreen.state = 3;
				}
			} else {
				// Stored so readCountryInfo can size its per-country arrays to the number of
				// matches.
				LoginScreen.selectedCountryIndices = matches;
				LoginScreen.countryState = 1;
				int buttonHeight = GameScreen2.getTileY(4419, 0);
				GameScreen2.getTileX(4419, 0);
				int listHeight;
				// The list takes three fifths of the panel height but at least seven rows of
				// fontHeight + 5 plus the frame: with panel 240 and fontHeight 16, 144 is under
				// 147 + frame, so the minimum is used.
				if ((listHeight = 3 * LoginScreen.panelHeight2 / 5) < 7 * (GameScreen.fontHeight + 5) + TipPanel
						.getFrameHeight(4))
					listHeight = 7 * (GameScreen.fontHeight + 5) + TipPanel.getFrameHeight(4);
				// A quarter of the height left after the list, footer and button becomes the gap;
				// the list sits two gaps plus one button height below originY.
				LoginScreen.countryPanelOffset = (LoginScreen.panelHeight2 - listHeight - LoginScreen.footerHeight
						- buttonHeight) / 4;
				// Bounds are x, y, width and height, inset by padding on both sides.
				LoginScreen.countryBounds = new short[] {
						(short) (LoginScreen.originX + LoginScreen.padding),
						(short) (LoginScreen.originY + 2 * LoginScreen.countryPanelOffset + buttonHeight),
						(short) (LoginScreen.panelWidth - 2 * LoginScreen.padding), (short) listHeight };
				// Removing the tab before adding it again keeps repeated calls from leaving a
				// duplicate tab.
				TabStrip.removeTab(LoginScreen.countryLabelKey);
				TabStrip.addTabLarge(LoginScreen.countryLabelKey, LoginScreen.countryBounds);
				for (int k = 0; k < LoginScreen.selectedCountryIndices.length; k++)
					TabStrip.addTabItem(LoginScreen.countryLabelKey,
							LoginScreen.countryButtonPositions[LoginScreen.selectedCountryIndices[k]], (short[]) null);
				MenuManager.removeMenu(LoginScreen.countryListKey, true);
				MenuManager.addGroup(LoginScreen.countryListKey);
				// Both buttons share one y, and equal gaps of (panelWidth - 2 * buttonWidth) / 3
				// surround them: width 360 and buttonWidth 80 give a gap of 66, so the buttons sit
				// at originX + 66 and originX + 214.
				CommandQueue.addPositionedCommand("countrychoose", 28, 5979, 5979, "\u9009\u62e9",
						LoginScreen.buttonWidth);
				MenuManager.addItemAt(LoginScreen.countryListKey, "countrychoose", LoginScreen.originX
						+ (LoginScreen.panelWidth - 2 * LoginScreen.buttonWidth) / 3, LoginScreen.originY
						+ LoginScreen.panelHeight2 - LoginScreen.countryPanelOffset - LoginScreen.footerHeight);
				CommandQueue.addPositionedCommand("countryreturn", 28, 4415, 4415, "\u8fd4\u56de",
						LoginScreen.buttonWidth);
				MenuManager.addItemAt(LoginScreen.countryListKey, "countryreturn", LoginScreen.originX
						+ LoginScreen.panelWidth - LoginScreen.buttonWidth
						- (LoginScreen.panelWidth - 2 * LoginScreen.buttonWidth) / 3,
						LoginScreen.originY + LoginScreen.panelHeight2 - LoginScreen.countryPanelOffset
								- LoginScreen.footerHeight);
				LoginScreen.countryDataMissing = true;
			}
			// Runs after both branches above, selects the tab matching countryName, then requests
			// details for that tab's city code.
			TabStrip.setSelectedIndex(LoginScreen.countryLabelKey, index);
			sendCountryInfoRequest(LoginScreen.cityCodes[TabStrip
					.getSelectedIndex(LoginScreen.countryLabelKey)], null, 1);
		} else {
			// An empty label list takes the same fallback as finding no matches.
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1634, "di_\u63d0\u793a\u56fd\u5217\u4e3a\u7a7a", null),
					(byte) 0);
			if (LoginScreen.countryState2 == 1) {
				beginSession();
				LoginScreen.state = 4;
			} else {
				initRoleScreen();
				LoginScreen.state = 3;
			}
		}
	}

	/**
	 * Packet 4106 holds byte 0, the long id and byte 1. The named stream is serialised and closed
	 * before queuing, so the name "reqCountryInfo" is free for the next request.
	 */
	private static void sendCountryInfoRequest(long countryId, String text, int flag) {
		String store = "reqCountryInfo";
		DataReader.createOutput("reqCountryInfo");
		DataReader.writeByte(store, (byte) 0);
		DataReader.writeLong(store, countryId);
		DataReader.writeByte(store, (byte) 1);
		byte[] bytes = DataReader.toByteArray(store);
		DataReader.closeOutput(store);
		PacketBatch.addPayload((short) 4106, bytes);
	}

	/**
	 * On the first call after showCountrySelect cleared cityLabels, allocates one slot per matched
	 * country. Each reply then fills the one row whose name it carries.
	 */
	public static void readCountryInfo(String slot, int showMsg) {
		if (LoginScreen.cityLabels == null) {
			LoginScreen.cityLabels = new String[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryImageKeys = new String[LoginScreen.selectedCountryIndices.length];
			LoginScreen.serverAddressList = new String[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryRanks = new String[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryScaleNames = new String[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countrySizes = new int[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryEfficiencies = new int[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryPlaces = new short[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryMembers = new short[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryWins = new int[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryNotices = new long[LoginScreen.selectedCountryIndices.length];
		}
		// The label comes before the name in the slot. A name not found in countryNames2 falls to
		// row 0 and overwrites it.
		String label = DataReader.readUTF2(slot);
		String name = DataReader.readUTF2(slot);
		int index = 0;
		for (int i = 0; i < LoginScreen.countryNames2.length; i++)
			if (LoginScreen.countryNames2[i].equals(name)) {
				index = i;
				break;
			}
		LoginScreen.cityLabels[index] = label;
		LoginScreen.countryImageKeys[index] = name;
		LoginScreen.serverAddressList[index] = DataReader.readUTF2(slot);
		LoginScreen.countryRanks[index] = DataReader.readUTF2(slot);
		LoginScreen.countryScaleNames[index] = DataReader.readUTF2(slot);
		LoginScreen.countrySizes[index] = DataReader.readInt2(slot);
		LoginScreen.countryEfficiencies[index] = DataReader.readInt2(slot);
		LoginScreen.countryPlaces[index] = DataReader.readShort2(slot);
		LoginScreen.countryMembers[index] = DataReader.readShort2(slot);
		LoginScreen.countryWins[index] = DataReader.readInt2(slot);
		LoginScreen.countryNotices[index] = DataReader.readLong2(slot);
		// The trailing int and long are read only so the slot is fully consumed.
		DataReader.readInt2(slot);
		DataReader.readLong2(slot);
		// A non-zero showMsg also shows a confirmation dialog after the row is stored.
		if (showMsg != 0)
			TipPanel.showSureDialog(LocaleStrings.localize(590, "di_\u63d0\u793a\u56fd\u5bb6\u52a0\u8f7d", null));
	}

	/**
	 * Code 0 shows a progress dialog (type 1) and sends sendPlayerData. Codes 1 to 4 show fixed
	 * texts, and any other code shows the server's message.
	 */
	public static void onCreatePlayerResult(byte[] bytes) {
		String store = "createPlayer";
		DataReader.openBytes(bytes, store);
		byte code = DataReader.readByte2(store);
		String msg = DataReader.readUTF2(store);
		if (code == 0) {
			TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(2075, "di_\u767b\u5f55\u56fd\u5bb6", null), (byte) 0);
			sendPlayerData();
		} else if (code == 1)
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1496, "di_\u63d0\u793a\u521b\u8d25\u540d\u4e0d", null),
					(byte) 0);
		else if (code == 2)
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1497, "di_\u63d0\u793a\u521b\u8d25\u5df2\u5728", null),
					(byte) 0);
		else if (code == 3)
			TipPanel.showTypedDialog((byte) 0, "\u89d2\u8272\u6570\u5df2\u8fbe\u4e0a\u9650", (byte) 0);
		else if (code == 4)
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1499, "di_\u63d0\u793a\u521b\u8d25\u672a\u77e5", null),
					(byte) 0);
		else
			TipPanel.showTypedDialog((byte) 0, msg, (byte) 0);
		// Reached on every branch, so the named input "createPlayer" is always released.
		DataReader.closeInput(store);
	}

	/**
	 * Packet 4107 carries only playerKey as a long.
	 */
	private static void sendPlayerData() {
		long key = LoginScreen.playerKey;
		DataReader.createOutput("data");
		DataReader.writeLong("data", key);
		byte[] bytes = DataReader.toByteArray("data");
		DataReader.closeOutput("data");
		PacketBatch.addPayload((short) 4107, bytes);
	}

	/**
	 * Code 0 sets the tutorial stage to -100 and queues packet 4100 with buildGameLoginData. A
	 * positive code shows the server message. A negative code also hides the tip and records
	 * contentLoaded with nextState2 = 5.
	 */
	public static void onLoginResult(String slot) {
		TipPanel.setTipVisible(false);
		byte code = DataReader.readByte2(slot);
		String msg = DataReader.readUTF2(slot);
		if (code == 0) {
			TutorialGuide.stage = -100;
			PacketBatch.addPayload((short) 4100, buildGameLoginData());
			TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1606, "di_\u8054\u7f51\u767b\u5f55\u6e38\u620f", null),
					(byte) 0);
		} else if (code > 0)
			TipPanel.showTypedDialog((byte) 0, msg, (byte) 0);
		else if (code < 0) {
			TipPanel.showTypedDialog((byte) 0, msg, (byte) 0);
			TipPanel.setTipVisible(false);
			LoginScreen.contentLoaded = true;
			LoginScreen.nextState2 = 5;
		}
	}

	/**
	 * Same request path as code 0 of onLoginResult but without the tutorial reset. Any non-zero
	 * code only shows the message.
	 */
	public static void onLoginPending(String slot) {
		TipPanel.setTipVisible(false);
		byte code = DataReader.readByte2(slot);
		String msg = DataReader.readUTF2(slot);
		if (code == 0) {
			PacketBatch.addPayload((short) 4100, buildGameLoginData());
			TipPanel.showTypedDialog((byte) 1,
					LocaleStrings.localize(1614, "di_\u8054\u7f51\u767b\u5f55\u4e2d", null), (byte) 0);
		} else
			TipPanel.showTypedDialog((byte) 0, msg, (byte) 0);
	}

	/**
	 * Packet 4099 holds three UTF strings in the order account, password, extra.
	 */
	public static void sendLoginBaseInfo(String account, String password, String extra) {
		String store = "loginBaseinfo";
		DataReader.createOutput("loginBaseinfo");
		DataReader.writeUTF(store, account);
		DataReader.writeUTF(store, password);
		DataReader.writeUTF(store, extra);
		byte[] bytes = DataReader.toByteArray(store);
		DataReader.closeOutput(store);
		PacketBatch.addPayload((short) 4099, bytes);
	}

	/**
	 * Every reply carries code, message and batch id first. Code 0 adds the player list and code
	 * 100 adds an id and text, so each branch must read exactly its own fields.
	 */
	public static void onServiceListResult(String slot) {
		TipPanel.tipVisible = false;
		byte code = DataReader.readByte2(slot);
		String msg = DataReader.readUTF2(slot);
		PacketBatch.setBatchId(DataReader.readLong2(slot));
		long extraId = -1L;
		String extraText = "";
		if (code == 0) {
			LoginScreen.itemId = DataReader.readLong2(slot);
			LoginScreen.selectedPlayerIndex = DataReader.readByte2(slot);
			int count = DataReader.readInt2(slot);
			// A negative count or a selected index outside 0..count-1 turns success into -1, which
			// protects the array reads under code 0 below: count 2 with index 2 becomes -1.
			if (count < 0 || LoginScreen.selectedPlayerIndex < 0 || LoginScreen.selectedPlayerIndex >= count) {
				code = -1;
				msg = LocaleStrings.localize(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null);
			} else {
				// All six arrays share count, so entry i of each belongs to the same player.
				LoginScreen.itemPrices = new long[count];
				LoginScreen.itemIcons2 = new short[count];
				LoginScreen.itemNames2 = new String[count];
				LoginScreen.itemFlags = new byte[count];
				LoginScreen.itemDescs2 = new String[count];
				LoginScreen.playerExtraList = new String[count];
				for (int i = 0; i < count; i++) {
					LoginScreen.itemPrices[i] = DataReader.readLong2(slot);
					LoginScreen.itemIcons2[i] = DataReader.readShort2(slot);
					LoginScreen.itemNames2[i] = DataReader.readUTF2(slot);
					LoginScreen.itemFlags[i] = DataReader.readByte2(slot);
					LoginScreen.itemDescs2[i] = DataReader.readUTF2(slot);
					LoginScreen.playerExtraList[i] = DataReader.readUTF2(slot);
				}
			}
		} else if (code == 100) {
			extraId = DataReader.readLong2(slot);
			extraText = DataReader.readUTF2(slot);
		}
		// In loginMode 1 the current server row is applied again before the code is handled: tab 2
		// uses row [0][0] when it exists, and tabs 0 and 1 use the selectedCountry row at the
		// list's selection.
		if (LoginScreen.loginMode == 1)
			if (LoginScreen.chooseTabScroll == 2) {
				// With no server ids at all, the tab-2 case applies nothing.
				if (LoginScreen.serverIds == null || LoginScreen.serverIds[0] == null
						|| LoginScreen.serverIds[0].length < 1)
					;
				else {
					applyServerInfo(LoginScreen.serverIds[0][0], LoginScreen.serverNames[0][0],
							LoginScreen.addressTable[0][0], 0, LoginScreen.selectedCountry,
							LoginScreen.chooseTabScroll, LoginScreen.levelTable[0][0], LoginScreen.flagTable[0][0],
							LoginScreen.menuKeys[0][0], LoginScreen.hostTable[0][0], LoginScreen.detailTable[0][0],
							LoginScreen.serverFlags[0][0], LoginScreen.extraTable[0][0]);
					setPromptInfo(LoginScreen.addressTable[0][0], ListManager.getSelected(LoginScreen.serviceListKey),
							LoginScreen.selectedCountry, LoginScreen.chooseTabScroll);
				}
			} else if (LoginScreen.chooseTabScroll == 0 || LoginScreen.chooseTabScroll == 1) {
				int serviceIndex = ListManager.getSelected(LoginScreen.serviceListKey);
				applyServerInfo(LoginScreen.serverIds[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.serverNames[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.addressTable[LoginScreen.selectedCountry][serviceIndex], serviceIndex,
						LoginScreen.selectedCountry, LoginScreen.chooseTabScroll,
						LoginScreen.levelTable[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.flagTable[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.menuKeys[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.hostTable[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.detailTable[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.serverFlags[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.extraTable[LoginScreen.selectedCountry][serviceIndex]);
				setPromptInfo(LoginScreen.addressTable[LoginScreen.selectedCountry][ListManager
						.getSelected(LoginScreen.serviceListKey)], ListManager.getSelected(LoginScreen.serviceListKey),
						LoginScreen.selectedCountry, LoginScreen.chooseTabScroll);
			}
		// On success the selected entry feeds setRoleInfo along with selectedHost and
		// defaultTitle, then state becomes 4 before beginSession runs.
		if (code == 0) {
			LoginScreen.lastServerTag = LoginScreen.itemNames2[LoginScreen.selectedPlayerIndex];
			setRoleInfo(LoginScreen.itemId, LoginScreen.itemPrices[LoginScreen.selectedPlayerIndex],
					LoginScreen.itemIcons2[LoginScreen.selectedPlayerIndex], LoginScreen.selectedHost,
					LoginScreen.itemNames2[LoginScreen.selectedPlayerIndex],
					LoginScreen.itemFlags[LoginScreen.selectedPlayerIndex],
					LoginScreen.itemDescs2[LoginScreen.selectedPlayerIndex], LoginScreen.defaultTitle);
			LoginScreen.state = 4;
			beginSession();
		} else if (code == 100) {
			// joinStatus comes from the serverFlags entry passed to applyServerInfo. Values 0, 1
			// and 2 each pick a dialog with defaultTitle filled in, then return to the login menu
			// at state 5 with errorCode 3.
			if (LoginScreen.joinStatus >= 0 && LoginScreen.joinStatus < 3) {
				Object tempValue = null;
				if (LoginScreen.joinStatus == 0)
					TipPanel.showTypedDialog((byte) 0,
							LocaleStrings.localize(1637, "re_\u63d0\u793a\u5df2\u7edf\u4e00",
									new String[][] { { "\u670d\u52a1\u540d", LoginScreen.defaultTitle } }),
							(byte) 0);
				else if (LoginScreen.joinStatus == 1)
					TipPanel.showTypedDialog((byte) 0,
							LocaleStrings.localize(1635, "re_\u63d0\u793a\u6b63\u7ef4\u62a4",
									new String[][] { { "\u670d\u52a1\u540d", LoginScreen.defaultTitle } }),
							(byte) 0);
				else if (LoginScreen.joinStatus == 2)
					TipPanel.showTypedDialog((byte) 0,
							LocaleStrings.localize(1636, "re_\u63d0\u793a\u5df2\u4eba\u6ee1",
									new String[][] { { "\u670d\u52a1\u540d", LoginScreen.defaultTitle } }),
							(byte) 0);
				openLoginMenu();
				int retry = 3;
				LoginScreen.errorCode = 3;
				LoginScreen.state = 5;
			} else {
				// Any other joinStatus opens role creation. The current title, the row index
				// stored in serverPort and serverFlagCode are copied into countryPrompt, promptY
				// and loginStage before setCountry uses the code-100 id and text.
				LoginScreen.state = 3;
				initRoleScreen();
				resetRoleState();
				String savedTitle = LoginScreen.defaultTitle;
				int savedPort = LoginScreen.serverPort;
				int savedType = LoginScreen.serverTypeCode;
				int savedFlag = LoginScreen.serverFlagCode;
				int typeCopy = savedType;
				int portCopy = savedPort;
				String titleCopy = savedTitle;
				LoginScreen.countryPrompt = savedTitle;
				LoginScreen.promptY = portCopy;
				LoginScreen.loginStage = savedFlag;
				setCountry(extraText, extraId);
				randomizeRoleName();
			}
		} else if (code == 6) {
			// Code 6 leads to the activation panel at state 8.
			LoginScreen.state = 8;
			initActivationPanel();
		} else {
			// Code 7 goes back to the login menu like other failures but returns before any dialog
			// is shown.
			if (code == 7) {
				openLoginMenu();
				int retry = 3;
				LoginScreen.errorCode = 3;
				LoginScreen.state = 5;
				return;
			}
			openLoginMenu();
			int retry = 3;
			LoginScreen.errorCode = 3;
			LoginScreen.state = 5;
			// Only -104 swaps in a local text; every other failure code shows the server's
			// message.
			if (code == -104)
				msg = LocaleStrings.localize(1638, "di_\u63d0\u793a\u7248\u672c\u4e0d\u914d", null);
			TipPanel.showTypedDialog((byte) 0, msg, (byte) 0);
		}
	}

	/**
	 * Tries row 0's first server, then the first entry with flag 3 or 4 in row 1, then in row 2.
	 * It returns 0 once one is applied and -1 otherwise; when rows 0 and 1 yield nothing,
	 * serverNames must have a third row.
	 */
	private static int selectFirstServer() {
		if (LoginScreen.serverNames == null)
			return -1;
		if (LoginScreen.serverNames[0] != null && LoginScreen.serverNames[0].length > 0
				&& LoginScreen.serverNames[0][0] != null) {
			applyServerInfo(LoginScreen.serverIds[0][0], LoginScreen.serverNames[0][0], LoginScreen.addressTable[0][0],
					0, 0, 2, LoginScreen.levelTable[0][0], LoginScreen.flagTable[0][0],
					LoginScreen.menuKeys[0][0], LoginScreen.hostTable[0][0],
					LoginScreen.detailTable[0][0], LoginScreen.serverFlags[0][0],
					LoginScreen.extraTable[0][0]);
			// Only the row-0 choice copies the applied title into selectedHost.
			LoginScreen.selectedHost = LoginScreen.defaultTitle;
			return 0;
		}
		if (LoginScreen.serverNames[1] != null) {
			for (int i = 0; i < LoginScreen.serverNames[1].length; i++)
				if (LoginScreen.serverNames[1][i] != null && (LoginScreen.serverFlags[1][i] == 3
						|| LoginScreen.serverFlags[1][i] == 4)) {
					applyServerInfo(LoginScreen.serverIds[1][i], LoginScreen.serverNames[1][i],
							LoginScreen.addressTable[1][i], i, 1, 0, LoginScreen.levelTable[1][i],
							LoginScreen.flagTable[1][i], LoginScreen.menuKeys[1][i],
							LoginScreen.hostTable[1][i], LoginScreen.detailTable[1][i],
							LoginScreen.serverFlags[1][i], LoginScreen.extraTable[1][i]);
					return 0;
				}
		}
		if (LoginScreen.serverNames[2] != null) {
			for (int i = 0; i < LoginScreen.serverNames[2].length; i++)
				if (LoginScreen.serverNames[2][i] != null && (LoginScreen.serverFlags[2][i] == 3
						|| LoginScreen.serverFlags[2][i] == 4)) {
					applyServerInfo(LoginScreen.serverIds[2][i], LoginScreen.serverNames[2][i],
							LoginScreen.addressTable[2][i], i, 2, 0, LoginScreen.levelTable[2][i],
							LoginScreen.flagTable[2][i], LoginScreen.menuKeys[2][i],
							LoginScreen.hostTable[2][i], LoginScreen.detailTable[2][i],
							LoginScreen.serverFlags[2][i], LoginScreen.extraTable[2][i]);
					return 0;
				}
		}
		return -1;
	}

	/**
	 * Stores the arguments by position. At every call site the third argument comes from
	 * addressTable and the fourth is the list index, so defaultTitle and serverPort hold those
	 * values; status is the entry's serverFlags value.
	 */
	private static void applyServerInfo(String address, String serverName, String title, int port, int typeCode, int flagCode, int version, int count, String role, String pendingAddr, String[] infos, int status, String key) {
		LoginScreen.hostAddress = address;
		LoginScreen.defaultTitle = title;
		LoginScreen.serverPort = port;
		LoginScreen.serverTypeCode = typeCode;
		LoginScreen.serverFlagCode = flagCode;
		LoginScreen.latestVersion = version;
		LoginScreen.serverCount2 = count;
		LoginScreen.pendingRole = role;
		LoginScreen.pendingServerAddr = pendingAddr;
		LoginScreen.pendingServerInfo = infos;
		LoginScreen.joinStatus = status;
		LoginScreen.pendingServerKey = key;
		// ServerConfig takes its base from role, its platform id from pendingAddr and its connect
		// timeout from count.
		ServerConfig.setServerBase(role);
		String addr = pendingAddr;
		ServerConfig.platformId = pendingAddr;
		ServerConfig.setConnectTimeout(count);
		// infos[0] is read unconditionally below, so infos must have at least one entry; basePath
		// changes only when it has three or more.
		if (infos.length >= 3)
			CopyerList.basePath = new StringBuffer().append(infos[2]).append("HDScript/").toString();
		GameScreen2.openDialog(ServerConfig.platformId, infos[0], 5120);
		// The cache size is the cacheSizes entry picked by setting 4.
		GameScreen2.hideLayer(CopyerList.cacheSizes[CopyerList.getSetting(4)]);
	}

	// Draws the images leftwards from start, then rightwards from start, then continues to the right.
	private static void drawWrapped(int start, int y, short[] ids) {
		int pos = start;
		// The first ids.length steps go backwards from the last id, subtracting each width first
		// so each image ends at pos: widths 10 and 20 with start 100 draw id1 at 80 and id0 at 70.
		for (int k = 0; k < 2 * ids.length; k++) {
			if (k < ids.length) {
				int width = GameScreen2.getTileX(ids[ids.length - 1 - k], 0);
				// An image is drawn only when part of it can fall on screen, but pos moves on
				// either way.
				if (pos >= 0 && pos - width < GameScreen.screenWidth)
					GameScreen2.drawImage(ids[ids.length - 1 - k], pos - width, y, 0);
				pos -= width;
			} else {
				// pos returns to start, so the forward pass begins where the backward pass began:
				// in the same example, id0 at 100 and id1 at 110, leaving pos at 130.
				if (k == ids.length)
					pos = start;
				int width = GameScreen2.getTileX(ids[k - ids.length], 0);
				if (pos < GameScreen.screenWidth && pos + width >= 0)
					GameScreen2.drawImage(ids[k - ids.length], pos, y, 0);
				pos += width;
			}
		}
		int j = 0;
		int width;
		// One more copy of the sequence follows, stopping as soon as pos reaches screenWidth;
		// skipped images still advance pos through the loop's update clause.
		for (; j < ids.length && pos < GameScreen.screenWidth; pos += width, j++) {
			width = GameScreen2.getTileX(ids[j], 0);
			if (pos >= GameScreen.screenWidth || pos + width < 0)
				continue;
			GameScreen2.drawImage(ids[j], pos, y, 0);
		}
	}
}
