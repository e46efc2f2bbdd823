/*
 * Handles the login flow's server replies and builds its outgoing requests: the server list,
 * bulletin pages and bodies, role tables, client update links, server transfers, activation and
 * anti-addiction checks. Text replies are split on backticks and newlines. Binary replies are read
 * from DataReader in fixed field order. Each outgoing packet is created under a named DataReader,
 * written, converted to bytes and released before PacketBatch.addPayload. Handlers share static state:
 * mode selects the screen, and parseServerList must fill mapKeys before parseTransferData matches
 * destination keys against mapKeys[2].
 */
package unnamed;

public final class LoginScreen2 {

	/**
	 * Screen code set by the handlers below: 52 for a bulletin body, 54 for the role table, 58 for
	 * transfer, 59 and 60 for page views and 61 for activation.
	 */
	public static int mode;

	private static final int defaultValue = ThreadUtil.getScreenHeight();

	private static final int UP_BUTTON = TipPanel.getFrameHeight(1);

	private static int ENTER_BUTTON = TipPanel.getFrameHeight(8);
	
	public static int loginCode;
	
	private static short[] idTableA = new short[] { 1755, 1762, 1760 };
	
	private static int iconHeight;
	
	private static String extraText = "";
	
	public static final String[] agreementInfo = new String[] { LocaleStrings.localize(1543, "re_说明用户协议",
			new String[][] { { "游戏名", new StringBuffer().append(LoginScreen2.gameName).append("").toString() } }) };
	
	private static String[][] countryNames;

	private static String noticeText;

	static final String[] labelTexts;

	/**
	 * Reset to -1 by parseRoleTable, and by onRoleRefresh outside UI mode 1.
	 */
	private static int pendingAction;

	/**
	 * Set to 1 when transfer data is parsed and to 2 when the transfer notice is shown outside UI
	 * mode 1.
	 */
	private static byte activationStep;

	/**
	 * Reset to -1 each time transfer data arrives; opponentName is cleared at the same time.
	 */
	private static long challengeTarget;

	private static String opponentName;

	/**
	 * Holds the closing text field of the transfer reply.
	 */
	private static String challengeText;

	/**
	 * Positions in mapKeys[2] of the destination keys named by the transfer reply, in reply order;
	 * keys that are not in the list are dropped.
	 */
	private static int[] transferServerIndices;

	/**
	 * Entries from index 3 on hold the last server-list status: 0 after a parsed list, or the
	 * reply's own code -1, -2 or -3.
	 */
	static byte[] flagBytes;

	/**
	 * These tables share the index [category][slot], and parseServerList sizes each category's
	 * arrays to the number of entries counted for it.
	 */
	static String[][] mapLabels;

	static String[][] mapKeys;

	static String[][] bannerTexts;

	static String[][] bannerLabels;

	static byte[][] serverLevels;

	static int[][] serverLoads;

	static int[][] intTable;

	static String[][] serverIcons;

	static byte[][] serverTypes;

	static String[][] menuTips;

	/**
	 * For each slot, the path parts that follow the first 'Y'-separated field, or the channel's
	 * res and other folders when there are none.
	 */
	static String[][][] layoutTexts;

	static int[][] iconSizes;
	
	/**
	 * Holds the URL most recently passed to PageView by onNoticeLoaded.
	 */
	private static String detailOverride;

	/**
	 * Parallel with levelNames, roleLevels, roleFlags, roleStates and roleDescs. parseRoleTable or
	 * parseTransferData refills all six, and the transfer path leaves states and descriptions
	 * null.
	 */
	private static long[] roleIds;

	private static String transferNotice;

	// Marks every entry from index 3 on with the given result code.
	private static void fillFlags(final int v) {
		// The loop starts at 3, so the first three entries keep their values.
		for (int i = 3; i < flagBytes.length; i++) {
			flagBytes[i] = (byte) v;
		}
	}
	
	/**
	 * Parses the server list reply, one entry per line with at least twelve backtick fields, and
	 * regroups the entries by category name into the per-category tables. A reply of -1, -2 or -3
	 * only stamps that code into flagBytes, and any other reply stamps 0 first. categories and
	 * every table array must exist before the call.
	 */
	public static void parseServerList(final String data) {
		if (data.equals("-1")) {
			fillFlags(-1);
			return;
		}
		if (data.equals("-2")) {
			fillFlags(-2);
			return;
		}
		if (data.equals("-3")) {
			fillFlags(-3);
			return;
		}
		fillFlags(0);
		String[] list = TextWrapper.splitText(data, "\n", true);
		// A null split counts as an empty list, so no table changes before initServerList runs.
		final int count = (list != null) ? list.length : 0;
		String[] gNames = new String[count];
		String[] gCodes = new String[count];
		String[] gUrls = new String[count];
		String[] addrList = new String[count];
		String[] gInfoUrls = new String[count];
		String[] gIcons = new String[count];
		int[] iVars1 = new int[count];
		int[] iVars2 = new int[count];
		int[] iVars3 = new int[count];
		byte[] sTypes = new byte[count];
		String[] resourceUrls = new String[count];
		byte[] resourceSizes = new byte[count];
		// Per-category counts taken in the first pass, so the second pass can allocate each
		// category's arrays at the exact size.
		final int[] iVars4 = new int[categories.length];
		for (int k = 0; k < count; k++) {
			String entry = list[k];
			String separator = "`";
			String[] fields = TextWrapper.splitText(entry, separator, true);
			// Field order: 0 category, 1 mapLabels, 2 bannerTexts, 3 bannerLabels, 4 the path
			// string, 5 iconSizes, 6 serverLoads, 7 serverTypes, 8 serverIcons, 9 serverLevels, 10
			// intTable, 11 mapKeys.
			gNames[k] = fields[0];
			gCodes[k] = fields[1];
			// entries of an unknown category are counted under category 2
			int category = 2;
			for (int j = 0; j < categories.length; j++) {
				if (categories[j].equals(gNames[k])) {
					category = j;
					break;
				}
			}
			iVars4[category]++;
			addrList[k] = fields[2];
			gInfoUrls[k] = fields[3];
			gUrls[k] = fields[4];
			iVars1[k] = ThreadUtil.parseInt(fields[5]);
			iVars2[k] = ThreadUtil.parseInt(fields[6]);
			sTypes[k] = (byte) ThreadUtil.parseInt(fields[7]);
			resourceUrls[k] = fields[8];
			resourceSizes[k] = (byte) ThreadUtil.parseInt(fields[9]);
			iVars3[k] = ThreadUtil.parseInt(fields[10]);
			gIcons[k] = fields[11];
		}
		String resPrefix = new StringBuffer().append("/game/").append(AppConfig.getChannelNum()).toString();
		// The second pass copies the entries of each category into consecutive slots, keeping the
		// reply's order. An entry with an unknown name enlarges category 2's arrays but matches no
		// name here, so its slot stays null or zero.
		for (int i = 0; i < categories.length; i++) {
			int slot = 0;
			for (int j = 0; j < count; j++) {
				if (gNames[j].equals(categories[i])) {
					// Arrays are allocated only when a category's mapLabels is empty, so a
					// category filled by an earlier call keeps the array lengths it got then.
					if (mapLabels[i] == null || mapLabels[i].length <= 0) {
						mapLabels[i] = new String[iVars4[i]];
						mapKeys[i] = new String[iVars4[i]];
						bannerTexts[i] = new String[iVars4[i]];
						bannerLabels[i] = new String[iVars4[i]];
						serverLevels[i] = new byte[iVars4[i]];
						serverLoads[i] = new int[iVars4[i]];
						intTable[i] = new int[iVars4[i]];
						serverIcons[i] = new String[iVars4[i]];
						serverTypes[i] = new byte[iVars4[i]];
						menuTips[i] = new String[iVars4[i]];
						layoutTexts[i] = new String[iVars4[i]][];
						iconSizes[i] = new int[iVars4[i]];
					}
					mapLabels[i][slot] = gCodes[j];
					bannerTexts[i][slot] = addrList[j];
					bannerLabels[i][slot] = gInfoUrls[j];
					serverLevels[i][slot] = resourceSizes[j];
					serverLoads[i][slot] = iVars2[j];
					intTable[i][slot] = iVars3[j];
					serverIcons[i][slot] = resourceUrls[j];
					serverTypes[i][slot] = sTypes[j];
					String index = gUrls[j];
					String pathSeparator = "Y";
					// Splits the path field on 'Y': the first part becomes the menu tip and the
					// rest become paths, so 'tipY/aY/b' gives tip 'tip' and paths '/a' and '/b'.
					String[] data2 = TextWrapper.splitText(index, pathSeparator, true);
					menuTips[i][slot] = data2[0];
					if (data2.length > 1) {
						layoutTexts[i][slot] = new String[data2.length - 1];
						for (int k = 0; k < data2.length - 1; k++) {
							layoutTexts[i][slot][k] = data2[k + 1];
						}
					} else {
						// Without extra parts the paths default to the channel folders; channel c
						// gives '/game/c/res/' and '/game/c/other/'.
						layoutTexts[i][slot] = new String[] {
								new StringBuffer().append(resPrefix).append("/res/").toString(),
								new StringBuffer().append(resPrefix).append("/other/").toString() };
					}
					iconSizes[i][slot] = iVars1[j];
					mapKeys[i][slot] = gIcons[j];
					slot++;
				}
			}
		}
		initServerList();
	}
	
	/**
	 * Only the reply "1" counts as success; any other reply shows the failure text.
	 */
	public static void onChangePasswordResult(final String arg) {
		if (arg.equals("1")) {
			ThreadUtil.log("修改密码成功");
			String thStr = LocaleStrings.localize(1524, "di_提示修密成功", null);
			TipPanel.showSureDialog(thStr);
		} else {
			ThreadUtil.log("修改密码失败");
			String thStr = LocaleStrings.localize(1525, "di_提示修密失败", null);
			TipPanel.showSureDialog(thStr);
		}
	}
	
	public static void onPingResult(final String arg) {
		if (arg.equals("1")) {
			return;
		}
	}
	
	public static void onHeartbeatResult(final String arg) {
		if (arg.equals("1")) {
			return;
		}
	}
	
	/**
	 * Holds the reply that onRoleListLoaded last opened as a page view.
	 */
	private static String roleListData;
	
	/**
	 * The bulletin arrays share indexes by position on the current page. parseItemList refills
	 * them, and selectServer fills bulletinBodies one entry at a time.
	 */
	private static String[] bulletinIds;
	
	private static int[] bulletinNumbers;
	
	private static String[] itemValues;
	
	private static String[] endTimes;
	
	private static String[] activityNames;
	
	private static byte[] bulletinMarks;
	
	private static String[] bulletinBodies;
	
	/**
	 * Category names; a name's position is the first index of the server tables, and
	 * parseServerList counts unmatched names under 2.
	 */
	static String[] categories;
	
	private static int pageCount;
	
	private static int currentPage;
	
	private static int diamondCount;
	
	private static String[] levelNames;
	
	private static int[] roleLevels;
	
	private static byte[] roleFlags;
	
	private static String[] roleStates;
	
	private static String[] roleDescs;
	
	private static int itemCount;
	
	/**
	 * A reply of "-1" only shows an error. Any other reply is stored, waiting is cleared, and the
	 * reply opens as a page view in mode 59.
	 */
	public static void onRoleListLoaded(final String arg) {
		if (arg.equals("-1")) {
			String thStr = LocaleStrings.localize(1526, "di_提示获取失败", null);
			TipPanel.showSureDialog(thStr);
			return;
		}
		roleListData = arg;
		boolean waiting = false;
		TipPanel.setTipVisible(waiting);
		mode = 59;
		PageView.open(roleListData, (short) -1, "", 0);
	}

	/**
	 * A reply of "-1" only shows an error. Otherwise the URL is stored and opened in a page view,
	 * with mode set to 60 and waiting cleared.
	 */
	public static void onNoticeLoaded(String url) {
		if (url.equals("-1")) {
			TipPanel.showSureDialog(LocaleStrings.localize(1406, "di_内容取失败", null));
			return;
		}
		detailOverride = url;
		PageView.open(url, (short) 5977, null, 0);
		mode = 60;
		TipPanel.setTipVisible(false);
	}
	
	private static void requestBulletinPage(int step) {
		// 此处请求了公告列表
		String url = new StringBuffer()
				.append("common/bulletin/list.action?session=")
				.append(PassportSession.getAccountName())
				.append("&currentPage=")
				.append(step)
				.append("&target=")
				.append("1,2,3,4,5,7,8,9,10,11,91").toString();
		// Sends the query as request 7, with step as the currentPage parameter.
		PassportSession.queueRequest(7, url);
	}

	/**
	 * Parses a bulletin page. Every line but the last is one bulletin, and the last line is a
	 * backtick summary whose fields 1 to 3 are page count, diamond count and current page.
	 */
	public static void parseItemList(final String data) {
		String[] lines;
		String[] data3;
		// A first field that starts with '-' and parses below zero marks an error reply, and the
		// second field is shown as its message.
		if ((data3 = TextWrapper.splitText(data, "`", true))[0].startsWith("-")
				&& ThreadUtil.parseInt(data3[0]) < 0) {
			TipPanel.showSureDialog(data3[1]);
			return;
		}

		lines = TextWrapper.splitText(data, "\n", true);
		// The summary line is excluded from the count, so four lines give three bulletins.
		itemCount = lines.length - 1;
		bulletinIds = new String[itemCount];
		bulletinNumbers = new int[itemCount];
		itemValues = new String[itemCount];
		endTimes = new String[itemCount];
		activityNames = new String[itemCount];
		bulletinBodies = new String[itemCount];
		bulletinMarks = new byte[itemCount];

		for (int k = 0; k < itemCount; k++) {
			String[] fields = TextWrapper.splitText(lines[k], "`", true);
			// A line with fewer than six fields becomes a blank entry, which keeps its index
			// aligned across the arrays. Non-numeric number fields stay 0 because the arrays are
			// new.
			if (fields.length > 5) {
				bulletinIds[k] = fields[0];
				if (ThreadUtil.isNumeric(fields[1])) {
					bulletinNumbers[k] = ThreadUtil.parseInt(fields[1]);
				}
				itemValues[k] = fields[2];
				endTimes[k] = fields[3];
				activityNames[k] = fields[4];
				if (ThreadUtil.isNumeric(fields[5])) {
					bulletinMarks[k] = (byte) ThreadUtil.parseInt(fields[5]);
				}
			} else {
				bulletinIds[k] = "";
				bulletinNumbers[k] = 0;
				itemValues[k] = "";
				endTimes[k] = "";
				activityNames[k] = "";
				bulletinMarks[k] = 0;
			}
		}
		// the last line holds the paging summary
		String[] summary = TextWrapper.splitText(lines[itemCount], "`", true);

		if (ThreadUtil.isNumeric(summary[0])) {
			ThreadUtil.parseInt(summary[0]);
		}
		if (ThreadUtil.isNumeric(summary[1])) {
			// Each summary value is updated only when its field is numeric and otherwise keeps its
			// earlier value.
			pageCount = ThreadUtil.parseInt(summary[1]);
		}
		if (ThreadUtil.isNumeric(summary[2])) {
			diamondCount = ThreadUtil.parseInt(summary[2]);
		}
		if (ThreadUtil.isNumeric(summary[3])) {
			currentPage = ThreadUtil.parseInt(summary[3]);
		}
		refreshBulletinList();
	}
	
	/**
	 * Linear search for the first element equal to val that skips null elements; returns -1 for a
	 * null array or when nothing matches.
	 */
	public static int indexOf2(final String[] vArr, final String val) {
		if (vArr != null) {
			for (int i = 0; i < vArr.length; i++) {
				if (vArr[i] != null) {
					if (vArr[i].equals(val)) {
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Handles a bulletin body reply 'id`body': stores the body at the index of that id on the
	 * current page and shows it in mode 52.
	 */
	public static void selectServer(final String data) {
		String[] parts;
		if ((parts = TextWrapper.splitText(data, "`", true))[0]
				.startsWith("-")
				&& ThreadUtil.parseInt(parts[0]) < 0) {
			TipPanel.showSureDialog(parts[1]);
			return;
		}
		parts = TextWrapper.splitText(data, "`", true);
		int i = indexOf2(bulletinIds, parts[0]);
		// An id that is not on the current page, or a reply without a body, only clears the
		// waiting state.
		if (i < 0 || parts.length < 2) {
			TipPanel.setTipVisible(false);
			return;
		}
		bulletinBodies[i] = parts[1];
		noticeText = bulletinBodies[i];
		mode = 52;
		showDetailPanel(noticeText);
		TipPanel.setTipVisible(false);
	}

	/**
	 * Reads a binary role table. A status byte comes first; on 0 a count byte follows, then per
	 * role a long id, level name, level int, flag byte, state string and description string, in
	 * that order. Any other status shows an error and leaves the arrays unchanged.
	 */
	public static void parseRoleTable(final String data) {
		final byte b = DataReader.readByte2(data);
		pendingAction = -1;
		if (b == 0) {
			final int num = DataReader.readByte2(data);
			roleIds = new long[num];
			levelNames = new String[num];
			roleLevels = new int[num];
			roleFlags = new byte[num];
			roleStates = new String[num];
			roleDescs = new String[num];
			for (int j = 0; j < num; j++) {
				roleIds[j] = DataReader.readLong2(data);
				levelNames[j] = DataReader.readUTF2(data);
				roleLevels[j] = DataReader.readInt2(data);
				roleFlags[j] = DataReader.readByte2(data);
				roleStates[j] = DataReader.readUTF2(data);
				roleDescs[j] = DataReader.readUTF2(data);
			}
			// The panel is drawn from the refilled arrays before the mode switches to 54.
			drawCharacterPanel();
			mode = 54;
			return;
		}
		String thStr = LocaleStrings.localize(1528, "di_提示角色表败", null);
		TipPanel.showSureDialog(thStr);
	}
	
	/**
	 * Packs the role id as one long and sends it as message 4118; the named buffer is released
	 * once its bytes are taken.
	 */
	public static void requestSelectCharacter(final long value) {
		String n_ = "reqSelCharater";
		DataReader.createOutput(n_);
		DataReader.writeLong(n_, value);
		final byte[] array = DataReader.toByteArray(n_);
		DataReader.closeOutput(n_);
		PacketBatch.addPayload((short) 4118, array);
	}
	
	/**
	 * Reads a status byte, then a message. Status 0 only clears waiting. In UI mode 1, -1
	 * reconnects with the current user, session and channel and shows the message with text 1451,
	 * and other codes show the message in a dialog. In the other mode, pendingAction is reset and
	 * non-zero codes show the message.
	 */
	public static void onRoleRefresh(final String data) {
		final byte b = DataReader.readByte2(data);
		final String str = DataReader.readUTF2(data);
		if (CopyerList.getMode() == 1) {
			if (b == 0) {
				TipPanel.setTipVisible(false);
				return;
			}
			if (b == -1) {
				LoginScreen.sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
				TipPanel.showTypedDialog((byte) 1, new StringBuffer().append(str).append("\n")
						.append(LocaleStrings.localize(1451, "di_重求角色", null)).toString(), (byte) 0);
				return;
			}
			TipPanel.showTypedDialog((byte) 0, str, (byte) 0);
			return;
		} else {
			pendingAction = -1;
			if (b == 0) {
				TipPanel.setTipVisible(false);
				return;
			}
			TipPanel.showSureDialog(str);
		}
	}

	/**
	 * Sends request 92 for the update address with client type and version joined by an encoded
	 * slash, so type T and version 2 give client=T%2f2, then shows text 1467 while the reply is
	 * pending.
	 */
	public static void requestClientUpdate() {
		PassportSession.queueRequest(92, new StringBuffer().append("resource/client.action?channel=").append(AppConfig.getChannelNum())
				.append("&client=").append(ServerConfig.getAuthKey()).append("%2f").append(AppConfig.getVersion())
				.append("&name=").append(".jad").toString());
		if (CopyerList.getMode() == 1) {
			TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1467, "di_联网更新地址", null), (byte) 0);
			return;
		}
		TipPanel.showInfoDialog(LocaleStrings.localize(1467, "di_联网更新地址", null));
	}
	
	private static String pendingUrl;
	
	/**
	 * A reply of "-1" reports failure. Any other non-empty reply opens as a URL and the
	 * application exits; an empty reply is only stored.
	 */
	public static void onUpdateUrlResult(final String bl) {
		if (bl.equals("-1")) {
			if (CopyerList.getMode() == 1) {
				String thStr = LocaleStrings.localize(1529, "di_提示更址失败", null);
				TipPanel.showTypedDialog((byte) 0, thStr, (byte) 0);
				return;
			}
			String thStr = LocaleStrings.localize(1529, "di_提示更址失败", null);
			TipPanel.showSureDialog(thStr);
			return;
		} else {
			pendingUrl = bl;
			if (!bl.equals("")) {
				ThreadUtil.openUrl(pendingUrl);
				ThreadUtil.exitApp();
			}
		}
	}
	
	/**
	 * Parses transfer options: status "1", role count n, four fields per role (id, name, flag,
	 * level), destination key count m, m keys, then a closing text. For example
	 * '1`1`7`A`0`30`2`k1`k2`text' gives one role with id 7 and level 30, keys k1 and k2, and
	 * closing text 'text'.
	 */
	public static void parseTransferData(final String data) {
		final String[] array;
		if ((array = TextWrapper.splitText(data, "`", true)) != null && array.length > 0) {
			int i = 0;
			// The index moves past the status only when there is more than one field, because the
			// && skips the read on a single field.
			if (array.length > 1 && array[i++].equals("1")) {
				int num = ThreadUtil.parseInt(array[i++]);
				// n roles take 4n fields, plus one for the key count and one for the closing text.
				// With ten fields, 10 - 2 - 2 = 6 and 6 / 4 = 1, so n may be at most 1.
				if (num < 0 || array.length - i < 2 || num > (array.length - i - 2) / 4) {
					String thStr = LocaleStrings.localize(1530, "di_提示转服失败", null);
					TipPanel.showSureDialog(thStr);
					return;
				}
				roleIds = new long[num];
				levelNames = new String[num];
				roleLevels = new int[num];
				roleFlags = new byte[num];
				roleStates = new String[num];
				roleDescs = new String[num];
				for (int k = 0; k < num; k++) {
					roleIds[k] = ThreadUtil.parseLong(array[i++]);
					levelNames[k] = array[i++];
					// Each role's flag comes before its level in this reply, which is the reverse
					// of the binary table.
					roleFlags[k] = (byte) ThreadUtil.parseInt(array[i++]);
					roleLevels[k] = ThreadUtil.parseInt(array[i++]);
					roleStates[k] = null;
					roleDescs[k] = null;
				}

				final int num2 = ThreadUtil.parseInt(array[i++]);
				// The m keys and the closing text must fit in the fields that remain.
				if (num2 < 0 || num2 > array.length - i - 1) {
					String thStr = LocaleStrings.localize(1530, "di_提示转服失败", null);
					TipPanel.showSureDialog(thStr);
					return;
				}
				// Two passes: the first counts keys found in mapKeys[2] to size the result, and
				// the second stores their positions. Keys k1 and k9 with mapKeys[2] = {k0, k1}
				// give {1}.
				int num3 = 0;
				final String[] intArray = new String[num2];
				for (int l = 0; l < num2; l++) {
					final String val = array[i++];
					intArray[l] = val;
					for (int n = 0; n < mapKeys[2].length; n++) {
						if (val.equals(mapKeys[2][n])) {
							num3++;
							break;
						}
					}
				}
				transferServerIndices = new int[num3];
				int found = 0;
				for (int n = 0; n < num2; n++) {
					for (int n2 = 0; n2 < mapKeys[2].length; n2++) {
						if (intArray[n].equals(mapKeys[2][n2])) {
							transferServerIndices[found++] = n2;
							break;
						}
					}
				}
				challengeText = array[i];
				mode = 58;
				activationStep = 1;
				drawCharacterPanel();
				challengeTarget = -1L;
				opponentName = null;
				TipPanel.setTipVisible(false);
				return;
			}
			// Any status other than "1" shows the second field as the message, or the generic
			// failure text when the reply has only one field.
			if (array.length == 1) {
				String thStr = LocaleStrings.localize(1530, "di_提示转服失败", null);
				TipPanel.showSureDialog(thStr);
				return;
			}
			final String str = array[1];
			TipPanel.showSureDialog(str);
			return;
		} else {
			String thStr = LocaleStrings.localize(1530, "di_提示转服失败", null);
			TipPanel.showSureDialog(thStr);
		}
	}
	
	/**
	 * Asks, as request 102, to move role value from server key v to destination key v2, with
	 * session and channel.
	 */
	static void sendMoveData(final String v, final long value, final String v2) {
		final StringBuffer sb = new StringBuffer();
		sb.append("/moveData?session=").append(PassportSession.getAccountName());
		sb.append("&channel=")
				.append(AppConfig.getChannelNum());
		sb.append("&serverKey=").append(v);
		sb.append("&characterID=").append(value);
		sb.append("&destServerKey=").append(v2);
		final String toStr = sb.toString();
		PassportSession.queueRequest(102, toStr);
	}
	
	/**
	 * Handles the transfer result. Status "1" alone shows the success text, and "1" with a message
	 * shows that message plus text 1452. Other statuses show the failure text or the given
	 * message. UI mode 1 uses dialogs and sets LoginScreen.state to 6 on success; the other mode
	 * calls enterLoginScreen on success.
	 */
	public static void onTransferServerResult(final String data) {
		String[] parts;
		if (CopyerList.getMode() == 1) {
			if ((parts = TextWrapper.splitText(data, "`", true)) != null
					&& parts.length > 0) {
				if (parts.length == 1) {
					if (parts[0].equals("1")) {
						final byte b = 2;
						String thStr = LocaleStrings.localize(1531, "di_提示转服成功",
								null);
						TipPanel.showTypedDialog(b, thStr, (byte) 0);
						TipPanel.setTipVisible(false);
						LoginScreen.state = 6;
						return;
					}
					String thStr = LocaleStrings.localize(1530, "di_提示转服失败", null);
					TipPanel.showTypedDialog((byte) 0, thStr, (byte) 0);
				} else {
					final byte b2 = parts[0].equals("1") ? (byte) 1 : 0;
					String str = parts[1].trim();
					if (b2 != 0) {
						final byte b3 = 2;
						final StringBuffer sb = new StringBuffer();
						sb.append(str).append("\n");
						final String totalInfo = sb.append(
								LocaleStrings.localize(1452, "di_直接登录", null)).toString();
						TipPanel.showTypedDialog(b3, totalInfo, (byte) 0);
						TipPanel.setTipVisible(false);
						LoginScreen.state = 6;
						return;
					}
					TipPanel.showTypedDialog((byte) 0, str, (byte) 0);
				}
			} else {
				final String str2 = "转服请求失败!请重新尝试";
				TipPanel.showTypedDialog((byte) 0, str2, (byte) 0);
			}
		} else {
			if ((parts = TextWrapper.splitText(data, "`", true)) == null
					|| parts.length <= 0) {
				final String str3 = "转服请求失败!请重新尝试";
				TipPanel.showSureDialog(str3);
				return;
			} else {
				if (parts.length == 1) {
					if (parts[0].equals("1")) {
						String thStr = LocaleStrings.localize(1531, "di_提示转服成功",
								null);
						enterLoginScreen(thStr);
						return;
					}
					String thStr = LocaleStrings.localize(1530, "di_提示转服失败", null);
					TipPanel.showSureDialog(thStr);
					return;
				} else {
					final byte b4 = parts[0].equals("1") ? (byte) 1 : 0;
					String str4 = parts[1].trim();
					if (b4 != 0) {
						final StringBuffer sb2 = new StringBuffer();
						sb2.append(str4).append("\n")
								.append(LocaleStrings.localize(1452, "di_直接登录", null));
						final String totalInfo2 = sb2.toString();
						enterLoginScreen(totalInfo2);
						return;
					}
					TipPanel.showSureDialog(str4);
				}
			}
		}
	}

	/**
	 * Stores a non-null notice and shows it. UI mode 1 opens a titled page view and sets
	 * LoginScreen.state to 3; the other mode sets activationStep to 2 and uses InfoPanel. Waiting is
	 * cleared in every case, null included.
	 */
	public static void onNoticeUrlResult(final String ch) {
		if (CopyerList.getMode() == 1) {
			if (ch != null) {
				transferNotice = ch;
				String title = LocaleStrings.localize(1542, "re_标题转服说明", null);
				PageView.openTitle(title, 0);
				LoginScreen.state = 3;
			}
		} else if (ch != null) {
			transferNotice = ch;
			final int num = 2;
			activationStep = (byte) num;
			InfoPanel.show(transferNotice);
		}
		final boolean b = false;
		TipPanel.setTipVisible(b);
	}
	
	/**
	 * Writes user id, session, channel, the payload and the flag in that order and sends them as
	 * message 4101.
	 */
	public static void sendDataPacket(final String data, final boolean error) {
		final String n_ = "data";
		DataReader.createOutput(n_);
		DataReader.writeUTF(n_, PassportSession.getAccountPassword());
		DataReader.writeUTF(n_, PassportSession.getAccountName());
		DataReader.writeUTF(n_, AppConfig.getChannelNum());
		DataReader.writeUTF(n_, data);
		DataReader.writeBoolean(n_, error);
		final byte[] array = DataReader.toByteArray(n_);
		DataReader.closeOutput(n_);
		PacketBatch.addPayload((short) 4101, array);
	}
	
	/**
	 * Reads one status byte. In UI mode 1, 0 reconnects with the current credentials and shows
	 * text 1611, and any other value clears the activation panel and shows text 1532. In the other mode, 1
	 * does nothing and any other value sets mode 61, lays out the activation panel and shows text
	 * 1532.
	 */
	public static void onActivationResult(final String data) {
		final byte b = DataReader.readByte2(data);
		if (CopyerList.getMode() == 1) {
			if (b == 0) {
				LoginScreen.sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
				TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1611, "di_联网加国失败", null), (byte) 0);
				return;
			}
			LoginScreen.initActivationPanel();
			String thStr = LocaleStrings.localize(1532, "di_提示无法激活", null);
			TipPanel.showTypedDialog((byte) 0, thStr, (byte) 0);
		} else {
			if (b == 1) {
				return;
			}
			mode = 61;
			layoutActivationPanel();
			String thStr = LocaleStrings.localize(1532, "di_提示无法激活", null);
			TipPanel.showSureDialog(thStr);
		}
	}

	/**
	 * A non-numeric reply or any reply at step 0 lets LoginScreen proceed. At step 1, code 0 shows a
	 * notice and a non-zero code offers a choice and sets GameStateMachine.state to 3. A non-numeric reply
	 * at a later step shows the failure text, and the other cases do nothing.
	 */
	public static void onIdentityCheckResult(final String info) {
		TipPanel.setTipVisible(false);
		if (!ThreadUtil.isNumeric(info)) {
			if (LoginScreen.getResultCode() == 0) {
				LoginScreen.proceed();
				return;
			}
			final String str = "di_提示身份失败";
			final String thStr = LocaleStrings.localize(1533, str, null);
			TipPanel.showSureDialog(thStr);
			return;
		} else {
			final int intValue = ThreadUtil.parseInt(info);
			if (intValue == 0) {
				if (LoginScreen.getResultCode() == 0) {
					LoginScreen.proceed();
					return;
				}
				if (LoginScreen.getResultCode() == 1) {
					final String v = "di_提示沉迷成功";
					final String msStr = LocaleStrings.localize(1534, v, null);
					TipPanel.showInfoDialog(msStr);
					return;
				}
			} else {
				if (LoginScreen.getResultCode() == 0) {
					LoginScreen.proceed();
					return;
				}
				if (LoginScreen.getResultCode() == 1) {
					final short cmd_CANCEL = -1;
					final short cmd_CONFIRM = -1;
					final short[] array = { cmd_CANCEL, cmd_CONFIRM };
					final String r8 = "di_提示迷未认证";
					final String msStr2 = LocaleStrings.localize(1535, r8, null);
					final String s2 = "认证";
					final String s3 = "关闭";
					final String[] array2 = { s2, s3 };
					TipPanel.showDialogWithButtons(msStr2, array, array2);
					GameStateMachine.state = 3;
				}
			}
		}
	}
	
	public static void sendFcmVerify(final String username, final String arg, final String arg2, final String n) {
		final StringBuffer sb = new StringBuffer();
		sb.append(username);
		final String toStr = sb.append("@gamebox").toString();
		final String n_ = "reqFCMVerify";
		DataReader.createOutput(n_);
		DataReader.writeUTF(n_, n);
		DataReader.writeUTF(n_, toStr);
		DataReader.writeUTF(n_, arg);
		DataReader.writeUTF(n_, arg2);
		DataReader.writeByte(n_, (byte) 1);
		final byte[] array = DataReader.toByteArray(n_);
		DataReader.closeOutput(n_);
		PacketBatch.addPayload((short) 4132, array);
	}
	
	/**
	 * Status 0 shows the success text and sets GameStateMachine.state to 4. Any other status shows the same
	 * two-option choice as onIdentityCheckResult and sets GameStateMachine.state to 3.
	 */
	public static void onFcmVerifyResult(final String data) {
		final byte b;
		if ((b = DataReader.readByte2(data)) == 0) {
			TipPanel.showSureDialog("您已成功通过了防沉迷认证，请重新登录游戏以刷新状态。祝您游戏愉快！");
			GameStateMachine.state = 4;
			return;
		}

		final short cmd_CANCEL = -1;
		final short cmd_CONFIRM = -1;
		final short[] array = { cmd_CANCEL, cmd_CONFIRM };
		final String r8 = "di_提示迷未认证";
		final String msStr2 = LocaleStrings.localize(1535, r8, null);
		final String s2 = "认证";
		final String s3 = "关闭";
		final String[] array2 = { s2, s3 };
		TipPanel.showDialogWithButtons(msStr2, array, array2);
		GameStateMachine.state = 3;
		return;
	}
}
