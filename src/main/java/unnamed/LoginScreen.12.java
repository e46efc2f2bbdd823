package unnamed;

public final class LoginScreen {

	public static byte state;
	private static boolean contentLoaded;
	private static byte pendingState;
	static int panelWidth = 360, panelHeight2 = 240;
	private static String beginListKey = "comlistbeginnewlogin";
	static int padding;
	
	public static String accountName2 = "";
	private static String password = "";
	private static int actionCode;
	private static boolean rememberPassword = true;
	private static int retryCount;
	private static short[] layoutWidths;
	private static int serverCount;
	private static String[] bulletinLinks;
	private static int bulletinTotal;
	private static int bulletinPageCount;
	private static String accountLengthText = "";
	private static String defaultKey = "";
	private static boolean hasCredentials = false;
	private static byte nextStep;
	public static short[] activationBox;
	private static byte errorCode;
	private static byte countryState2;
	private static String[] passwordFieldKeys = {
		"passwordupdateinputpass", "passwordupdateinputnew", "passwordupdateinputrepain"
	};
	private static String[] changePasswordFields = {
		"", "", ""
	};
	static byte inputMode;
	private static String accountTitle = "";
	static String[] areaNames;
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
	private static String currentUsername = "";
	private static String currentPassword = "";
	private static String pendingLoginData = "";
	private static String[] bulletinIds;
	private static int[] bulletinPriorities;
	private static String[] bulletinDates;
	private static String[] bulletinSummaries;
	private static byte[] bulletinFlags;
	private static String[] bulletinBodies;
	private static String selectedServerKey;
	private static int[] characterSlots;
	private static long[] characterIds;
	private static String[] characterNames;
	private static int[] characterLevels;
	private static byte[] characterClasses;
	private static String[] characterTitles;
	private static String[] characterGuilds;
	private static byte TYPE_ERROR = -1;
	private static byte TYPE_SUCCESS = 1;
	private static byte TYPE_REQUEST_COUNTRY = 2;
	private static byte TYPE_CLOSED = 3;
	private static byte TYPE_BUSY = 4;
	private static byte TYPE_MESSAGE = 6;
	private static byte TYPE_OK = 8;
	private static long[][] itemIds;
	private static String[][] itemNames;
	private static String[][] itemIcons;
	private static String[][] itemDescs;
	private static byte[][] itemRarities;
	private static int[][] itemCounts;

	public static void loadServerList(String serverData) {
		if (serverData.equals("-1")) {
			fillGroupFlags(-1);
			return;
		}
		if (serverData.equals("-2")) {
			fillGroupFlags(-2);
			return;
		}
		if (serverData.equals("-3")) {
			fillGroupFlags(-3);
			return;
		}
		fillGroupFlags(0);
		String lineSep = "\n";
		String lineParam0 = serverData;
		boolean lineParam1 = true;
		String[] lines = TextWrapper.splitText(lineParam0, lineSep, lineParam1);
		int lineCount = (lines == null) ? 0 : lines.length;
		String[] groupNames = new String[lineCount];
		String[] tmpNames = new String[lineCount];
		String[] tmpIds = new String[lineCount];
		String[] tmpAddrs = new String[lineCount];
		String[] tmpKeys = new String[lineCount];
		String[] tmpHosts = new String[lineCount];
		int[] tmpLoads = new int[lineCount];
		int[] tmpLevels = new int[lineCount];
		int[] tmpFlags = new int[lineCount];
		byte[] tmpIcons = new byte[lineCount];
		String[] tmpExtras = new String[lineCount];
		byte[] tmpSrvFlags = new byte[lineCount];
		int[] groupCounts = new int[areaNames.length];
		for (int i = 0; i < lineCount; i++) {
			byte groupIdx = 0;
			String line = lines[i];
			String sep = "`";
			String str = line;
			boolean s = true;
			String[] fields = TextWrapper.splitText(str, sep, s);
			groupNames[i] = fields[0];
			tmpNames[i] = fields[1];
			// servers of an unknown area are counted in area 2
			int area = 2;
			for (int a = 0; a < areaNames.length; a++) {
				if (areaNames[a].equals(groupNames[i])) {
					area = a;
					break;
				}
			}
			groupCounts[area]++;
			tmpAddrs[i] = fields[2];
			tmpKeys[i] = fields[3];
			tmpHosts[i] = fields[4];
			tmpLoads[i] = ThreadUtil.parseInt(fields[5]);
			tmpLevels[i] = ThreadUtil.parseInt(fields[6]);
			tmpIcons[i] = (byte) ThreadUtil.parseInt(fields[7]);
			tmpExtras[i] = fields[8];
			tmpSrvFlags[i] = (byte) ThreadUtil.parseInt(fields[9]);
			tmpFlags[i] = ThreadUtil.parseInt(fields[10]);
			tmpIds[i] = fields[11];
		}
		String str2 = new StringBuffer().append("/game/").append(AppConfig.getChannelId()).toString();
		for (int s2 = 0; s2 < areaNames.length; s2++) {
			int idx = 0;
			for (int i = 0; i < lineCount; i++) {
				if (!groupNames[i].equals(areaNames[s2])) {
					continue;
				}
				if (serverNames[s2] == null || serverNames[s2].length <= 0) {
					serverNames[s2] = new String[groupCounts[s2]];
					serverIds[s2] = new String[groupCounts[s2]];
					addressTable[s2] = new String[groupCounts[s2]];
					menuKeys[s2] = new String[groupCounts[s2]];
					serverFlags[s2] = new byte[groupCounts[s2]];
					levelTable[s2] = new int[groupCounts[s2]];
					flagTable[s2] = new int[groupCounts[s2]];
					extraTable[s2] = new String[groupCounts[s2]];
					menuIcons[s2] = new byte[groupCounts[s2]];
					hostTable[s2] = new String[groupCounts[s2]];
					detailTable[s2] = new String[groupCounts[s2]][];
					serverLoads[s2] = new int[groupCounts[s2]];
				}
				serverNames[s2][idx] = tmpNames[i];
				addressTable[s2][idx] = tmpAddrs[i];
				menuKeys[s2][idx] = tmpKeys[i];
				serverFlags[s2][idx] = tmpSrvFlags[i];
				levelTable[s2][idx] = tmpLevels[i];
				flagTable[s2][idx] = tmpFlags[i];
				extraTable[s2][idx] = tmpExtras[i];
				menuIcons[s2][idx] = tmpIcons[i];
				String str3 = tmpHosts[i];
				String str4 = "Y";
				boolean s3 = true;
				String[] arr = TextWrapper.splitText(str3, str4, s3);
				hostTable[s2][idx] = arr[0];
				if (arr.length > 1) {
					detailTable[s2][idx] = new String[arr.length - 1];
					for (int j = 0; j < arr.length - 1; j++) {
						detailTable[s2][idx][j] = arr[j + 1];
					}
				} else {
					detailTable[s2][idx] = new String[] {
						new StringBuffer().append(str2).append("/res/").toString(),
						new StringBuffer().append(str2).append("/other/").toString()
					};
				}
				serverLoads[s2][idx] = tmpLoads[i];
				serverIds[s2][idx] = tmpIds[i];
				idx++;
			}
		}
		initLayout();
	}

	private static void sendRegister(String userName, String pass, String repeatPass, String unusedArg, int quickMode) {
		String cTypeParam = new StringBuffer().append("cType=").append(ServerConfig.getAuthKey()).toString();
		String targetList = (quickMode == 1) ? "1,3,4,91" : "1,3,91";
		String channelId = AppConfig.getChannelId();
		int quickCopy = quickMode;
		String targetCopy = targetList;
		String cTypeCopy = cTypeParam;
		String sourceName = "diwang.sanguo";
		String channelCopy = channelId;
		String repeatCopy = repeatPass;
		String passCopy = pass;
		String base = new StringBuffer().append("system/user/register.action?").append("username=").append(userName).toString();
		base = new StringBuffer().append(base).append("&password=").append(passCopy).toString();
		base = new StringBuffer().append(base).append("&repeatPassword=").append(repeatCopy).toString();
		base = new StringBuffer().append(base).append("&channelId=").append(channelCopy).toString();
		base = new StringBuffer().append(base).append("&source=").append(sourceName).toString();
		base = new StringBuffer().append(base).append("&quick=").append(quickCopy).toString();
		if (cTypeCopy != null) {
			if (!cTypeCopy.startsWith("&")) {
				cTypeCopy = new StringBuffer().append("&").append(cTypeCopy).toString();
			}
			base = new StringBuffer().append(base).append(cTypeCopy).toString();
		}
		base = new StringBuffer().append(base).append("&target=").append(targetCopy).toString();
		PassportSession.queueRequest(51, base);
	}

	public static void onRegisterResult(String result) {
		if (result.equals("-1")) {
			accountLengthText = LocaleStrings.localize(1490, "di_\u63d0\u793a\u6ce8\u8d25\u540d\u5728", null);
			ThreadUtil.log("\u6ce8\u518c\u5931\u8d25\uff0c\u7528\u6237\u540d\u5df2\u5b58\u5728\u3002");
			byte counts = 0;
			byte mask = 1;
			TipPanel.showTypedDialog(counts, accountLengthText, mask);
			return;
		}
		if (result.equals("-8")) {
			accountLengthText = LocaleStrings.localize(1521, "di_\u63d0\u793a\u6ce8\u518c\u5173\u95ed", null);
			ThreadUtil.log("\u6ce8\u518c\u5931\u8d25\uff0c\u6ce8\u518c\u5df2\u5173\u95ed\u3002");
			byte counts = 0;
			byte mask = 1;
			TipPanel.showTypedDialog(counts, accountLengthText, mask);
			return;
		}
		if (result.equals("-9")) {
			accountLengthText = LocaleStrings.localize(1522, "di_\u63d0\u793a\u6ce8\u8d25\u5b83\u9519", null);
			ThreadUtil.log("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
			byte counts = 0;
			byte mask = 1;
			TipPanel.showTypedDialog(counts, accountLengthText, mask);
			return;
		}
		hasCredentials = true;
		ThreadUtil.log(new StringBuffer().append("\u6ce8\u518c\u6210\u529f").append(result).toString());
		String sep = "`";
		String str = result;
		boolean s = true;
		String[] arr = TextWrapper.splitText(str, sep, s);
		PassportSession.setAccountName(arr[0]);
		currentUsername = arr[1];
		if (arr.length >= 3) {
			currentPassword = arr[2];
		} else {
			currentPassword = defaultKey;
		}
		TipPanel.setTipVisible(false);
		accountName2 = currentUsername;
		password = currentPassword;
		String str2 = currentUsername;
		String str3 = rememberPassword ? currentPassword : "";
		String channel = accountTitle;
		boolean s2 = rememberPassword;
		AccountStore.saveAccount(str2, str3, channel, s2);
		TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1505, "di_\u63d0\u793a\u901a\u884c\u8bc1\u767b", null), (byte) 0);
		TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
		requestServerList();
	}

	static void loginSavedAccount() {
		hasCredentials = true;
		String savedLine = pendingLoginData;
		String savedSep = "`";
		String savedCopy = savedLine;
		boolean savedS = true;
		String[] parts = TextWrapper.splitText(savedCopy, savedSep, savedS);
		PassportSession.setAccountName(parts[0]);
		currentUsername = parts[1];
		currentPassword = defaultKey;
		TipPanel.setTipVisible(false);
		accountName2 = currentUsername;
		password = currentPassword;
		String str2 = currentUsername;
		String str3 = rememberPassword ? currentPassword : "";
		String channel = accountTitle;
		boolean s2 = rememberPassword;
		AccountStore.saveAccount(str2, str3, channel, s2);
		TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1505, "di_\u63d0\u793a\u901a\u884c\u8bc1\u767b", null), (byte) 0);
		TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
		requestServerList();
	}

	private static void sendChangePassword(String userName, String oldPass, String newPass, String repeatPass) {
		PassportSession.queueRequest(52,
				new StringBuffer().append("system/user/password.action?username=").append(userName).append("&oldPassword=")
						.append(oldPass).append("&newPassword=").append(newPass).append("&repeatPassword=").append(repeatPass)
						.toString());
	}

	public static void onChangePasswordResult(String result) {
		if (result.equals("1")) {
			nextStep = 8;
			for (int i = 0; i < 3; i++) {
				KeyValueTable.remove(passwordFieldKeys[i]);
			}
			password = changePasswordFields[1];
			changePasswordFields = new String[] {
				"", "", ""
			};
			TipPanel.setTipVisible(false);
			byte counts = 0;
			byte mask = 0;
			TipPanel.showTypedDialog(counts, LocaleStrings.localize(1524, "di_\u63d0\u793a\u4fee\u5bc6\u6210\u529f", null), mask);
		} else {
			byte counts = 0;
			byte mask = 0;
			TipPanel.showTypedDialog(counts, LocaleStrings.localize(1525, "di_\u63d0\u793a\u4fee\u5bc6\u5931\u8d25", null), mask);
		}
	}

	public static void onFetchResult(String result) {
		if (result.equals("-1")) {
			TipPanel.showSureDialog(LocaleStrings.localize(1526, "di_\u63d0\u793a\u83b7\u53d6\u5931\u8d25", null));
		} else {
			TipPanel.setTipVisible(false);
			nextStep = 4;
			int i = 0;
			String x = result;
			TextPager.open(x, i);
		}
	}

	public static void onContentResult(String result) {
		TipPanel.setTipVisible(false);
		if (result.equals("-1")) {
			TipPanel.showSureDialog(LocaleStrings.localize(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null));
		} else {
			pendingState = 3;
			int i = 0;
			String x = result;
			TextPager.open(x, i);
			contentLoaded = true;
		}
	}

	private static void requestBulletinPage(int page) {
		PassportSession.queueRequest(57,
				new StringBuffer().append("common/bulletin/list.action?session=").append(PassportSession.getAccountName()).append("&currentPage=")
						.append(page).append("&target=1,2,3,4,5,7,8,9,10,11,91").toString());
	}

	public static void parseBulletinHeader(String text) {
		String sep = "`";
		String str = text;
		boolean s = true;
		String[] fields = TextWrapper.splitText(str, sep, s);
		if (fields[0].startsWith("-") && ThreadUtil.parseInt(fields[0]) < 0) {
			TipPanel.showTypedDialog((byte) 0, fields[1], (byte) 0);
			refreshServerList();
			return;
		}
		String lineSep = "\n";
		String str2 = text;
		boolean s2 = true;
		String[] entries = TextWrapper.splitText(str2, lineSep, s2);
		// the last line holds the paging data
		int count = entries.length - 1;
		serverCount = count;
		bulletinIds = new String[count];
		bulletinPriorities = new int[count];
		bulletinDates = new String[count];
		bulletinSummaries = new String[count];
		bulletinLinks = new String[count];
		bulletinBodies = new String[count];
		bulletinFlags = new byte[count];
		for (int i = 0; i < count; i++) {
			String entry = entries[i];
			String str3 = entry;
			String sep3 = "`";
			String str4 = entry;
			boolean s3 = true;
			String[] parts = TextWrapper.splitText(str4, sep3, s3);
			if (parts.length > 0) {
				bulletinIds[i] = parts[0];
				if (ThreadUtil.isNumeric(parts[1])) {
					bulletinPriorities[i] = ThreadUtil.parseInt(parts[1]);
				}
				bulletinDates[i] = parts[2];
				bulletinSummaries[i] = parts[3];
				bulletinLinks[i] = parts[4];
				if (ThreadUtil.isNumeric(parts[5])) {
					bulletinFlags[i] = (byte) ThreadUtil.parseInt(parts[5]);
				}
			} else {
				bulletinIds[i] = "";
				bulletinPriorities[i] = 0;
				bulletinDates[i] = "";
				bulletinSummaries[i] = "";
				bulletinLinks[i] = "";
				bulletinFlags[i] = 0;
			}
		}
		String metaLine = entries[count];
		String metaSep = "`";
		String str8 = metaLine;
		boolean s4 = true;
		String[] meta = TextWrapper.splitText(str8, metaSep, s4);
		if (ThreadUtil.isNumeric(meta[0])) {
			ThreadUtil.parseInt(meta[0]);
		}
		if (ThreadUtil.isNumeric(meta[1])) {
			bulletinPageCount = ThreadUtil.parseInt(meta[1]);
		}
		if (ThreadUtil.isNumeric(meta[2])) {
			ThreadUtil.parseInt(meta[2]);
		}
		if (ThreadUtil.isNumeric(meta[3])) {
			bulletinTotal = ThreadUtil.parseInt(meta[3]);
		}
	}

	private static void requestBulletinDetail(String bulletinId) {
		PassportSession.queueRequest(58,
				new StringBuffer().append("common/bulletin/read.action?session=").append(PassportSession.getAccountName()).append("&bulletinId=")
						.append(bulletinId).append("&target=1,6,91").toString());
	}

	public static void onBulletinDetail(String text) {
		String sep = "`";
		String str = text;
		boolean s = true;
		String[] fields = TextWrapper.splitText(str, sep, s);
		if (fields[0].startsWith("-") && ThreadUtil.parseInt(fields[0]) < 0) {
			TipPanel.showTypedDialog((byte) 0, fields[1], (byte) 0);
			return;
		}
		String sep2 = "`";
		String str2 = text;
		boolean s2 = true;
		String[] parts = TextWrapper.splitText(str2, sep2, s2);
		String bulletinKey = parts[0];
		int index = LoginScreen2.indexOf2(bulletinIds, bulletinKey);
		bulletinBodies[index] = parts[1];
		nextStep = 10;
		String x = bulletinBodies[index];
		int i = 0;
		TextPager.open(x, i);
		TipPanel.setTipVisible(false);
	}

	private static void requestCharacterInfo(String serverKey) {
		selectedServerKey = serverKey;
		PassportSession.queueRequest(101, new StringBuffer().append("/getCharacterInfo?session=").append(PassportSession.getAccountName()).append("&channel=").append(AppConfig.getChannelId())
				.append("&serverKey=").append(serverKey).toString());
	}

	public static void onCharacterList(String text) {
		String sep = "`";
		String str = text;
		boolean s = true;
		String[] parts = TextWrapper.splitText(str, sep, s);
		if (parts != null && parts.length > 0) {
			int pos = 1;
			if (parts[0].equals("1")) {
				pos++;
				int count = ThreadUtil.parseInt(parts[1]);
				characterIds = new long[count];
				characterNames = new String[count];
				characterLevels = new int[count];
				characterClasses = new byte[count];
				characterTitles = new String[count];
				characterGuilds = new String[count];
				for (int i = 0; i < count; i++) {
					characterIds[i] = ThreadUtil.parseLong(parts[pos++]);
					characterNames[i] = parts[pos++];
					characterClasses[i] = (byte) ThreadUtil.parseInt(parts[pos++]);
					characterLevels[i] = ThreadUtil.parseInt(parts[pos++]);
					characterTitles[i] = null;
					characterGuilds[i] = null;
				}
				int extraCount = ThreadUtil.parseInt(parts[pos++]);
				int matchCount = 0;
				String[] idList = new String[extraCount];
				for (int j = 0; j < extraCount; j++) {
					String id = parts[pos++];
					idList[j] = id;
					for (int k = 0; k < serverIds[2].length; k++) {
						if (id.equals(serverIds[2][k])) {
							matchCount++;
							break;
						}
					}
				}
				characterSlots = new int[matchCount];
				int slot = 0;
				for (int j = 0; j < extraCount; j++) {
					for (int k = 0; k < serverIds[2].length; k++) {
						if (idList[j].equals(serverIds[2][k])) {
							characterSlots[slot++] = k;
							break;
						}
					}
				}
				initChallengePanel();
				state = 9;
				TipPanel.setTipVisible(false);
			} else {
				if (parts.length == 1) {
					TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1530, "di_\u63d0\u793a\u8f6c\u670d\u5931\u8d25", null), (byte) 0);
				} else {
					TipPanel.showTypedDialog((byte) 0, parts[1], (byte) 0);
				}
				if (state != 5) {
					openLoginMenu();
					int unusedSlot = 3;
					errorCode = 3;
					state = 5;
				}
			}
		} else {
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1530, "di_\u63d0\u793a\u8f6c\u670d\u5931\u8d25", null), (byte) 0);
			if (state != 5) {
				openLoginMenu();
				int unusedSlot = 3;
				errorCode = 3;
				state = 5;
			}
		}
	}

	public static void onLoginPacket(byte[] packet) {
		String readerKey = "accountLogin";
		DataReader.openBytes(packet, readerKey);
		byte code = DataReader.readByte2(readerKey);
		long packetId = DataReader.readLong2(readerKey);
		TipPanel.setTipVisible(false);
		if (code == TYPE_ERROR) {
			int errorCodeVal = -2;
			Core.handleError(errorCodeVal);
			PacketBatch.setBatchId(packetId);
		} else if (code == 0) {
			int packetType = 4100;
			byte[] gameData = buildGameLoginData();
			PacketBatch.addPayload((short) packetType, gameData);
			String str = accountName2;
			String str2 = rememberPassword ? password : "";
			String channel = accountTitle;
			boolean s2 = rememberPassword;
			AccountStore.saveAccount(str, str2, channel, s2);
		} else if (code == TYPE_SUCCESS) {
			String str = accountName2;
			String str2 = rememberPassword ? password : "";
			String channel = accountTitle;
			boolean s2 = rememberPassword;
			AccountStore.saveAccount(str, str2, channel, s2);
			PacketBatch.setBatchId(packetId);
			String keyCopy = readerKey;
			int countryIndex = 2;
			itemIds = new long[countryIndex][];
			itemIcons = new String[countryIndex][];
			itemNames = new String[countryIndex][];
			itemDescs = new String[countryIndex][];
			itemRarities = new byte[countryIndex][];
			itemCounts = new int[countryIndex][];
			for (int countryIterator12 = 0; countryIterator12 < countryIndex; countryIterator12++) {
				byte rowCount = DataReader.readByte2(keyCopy);
				itemIds[countryIterator12] = new long[rowCount];
				itemIcons[countryIterator12] = new String[rowCount];
				itemNames[countryIterator12] = new String[rowCount];
				itemDescs[countryIterator12] = new String[rowCount];
				itemRarities[countryIterator12] = new byte[rowCount];
				itemCounts[countryIterator12] = new int[rowCount];
				for (int countryIterator13 = 0; countryIterator13 < rowCount; countryIterator13++) {
					itemIds[countryIterator12][countryIterator13] = DataReader.readLong2(keyCopy);
					itemNames[countryIterator12][countryIterator13] = DataReader.readUTF2(keyCopy);
					itemIcons[countryIterator12][countryIterator13] = DataReader.readUTF2(keyCopy);
					itemDescs[countryIterator12][countryIterator13] = DataReader.readUTF2(keyCopy);
					itemRarities[countryIterator12][countryIterator13] = DataReader.readByte2(keyCopy);
					itemCounts[countryIterator12][countryIterator13] = DataReader.readInt2(keyCopy);
				}
			}
		} else if (code == TYPE_REQUEST_COUNTRY) {
			int targetId = 1;
			countryState2 = 1;
			byte counts = 1;
			byte mask = 0;
			TipPanel.showTypedDialog(counts, LocaleStrings.localize(1594, "di_\u56fd\u5bb6\u6570\u636e", null), mask);
			int mapWidth = 3;
			requestCountryData(targetId, mapWidth);
		} else if (code == TYPE_CLOSED) {
			byte counts = 0;
			byte mask = 0;
			TipPanel.showTypedDialog(counts, LoginScreen2.statusMessages[8], mask);
		} else if (code == TYPE_BUSY) {
			byte counts = 0;
			byte mask = 0;
			TipPanel.showTypedDialog(counts, LoginScreen2.statusMessages[9], mask);
		} else if (code == TYPE_MESSAGE) {
			byte counts = 0;
			String messageKey = readerKey;
			String message = DataReader.readUTF2(messageKey);
			byte mask = 0;
			TipPanel.showTypedDialog(counts, message, mask);
		} else if (code != TYPE_OK) {
			byte counts = 0;
			byte mask = 0;
			TipPanel.showTypedDialog(counts, LoginScreen2.statusMessages[10], mask);
		}
		DataReader.closeInput(readerKey);
	}

	private static byte[] buildGameLoginData() {
		Object placeholder = null;
		String key = "gameLogin";
		DataReader.createOutput(key);
		long stateVal = -1;
		DataReader.writeLong(key, stateVal);
		byte[] data = DataReader.toByteArray(key);
		DataReader.closeOutput(key);
		return data;
	}

	private static void requestCountryData(int countryIndex, int pageMode) {
		String key = "reqNormalCountry";
		DataReader.createOutput(key);
		short actionCode2 = 1;
		DataReader.writeShort(key, actionCode2);
		byte mapCount = 3;
		DataReader.writeByte(key, mapCount);
		byte[] data = DataReader.toByteArray(key);
		DataReader.closeOutput(key);
		int packetType = 5158;
		PacketBatch.addPayload((short) packetType, data);
	}

}
