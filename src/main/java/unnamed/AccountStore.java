/*
 * Keeps the saved login (user name, password, server address, auto-login) and four option flags in
 * static fields, and persists each group through DataReader under its own block name. Saving and
 * loading follow one pattern: save sets the fields, serialises them to a byte array through an
 * output stream, then writes that array as the record; load reads the record back in the same
 * field order. The pending reset and pending message are one-shot values, each handed out once by
 * its consume method.
 */
package unnamed;

/**
 * Static holder for the saved login and four option flags. Each group is stored as record 1 of its
 * own DataReader block.
 */
public final class AccountStore {
	/**
	 * These defaults hold until loadAccount finds a stored record; auto-login starts enabled.
	 */
	private static String userName = "";
	private static String password = "";
	private static boolean autoLogin = true;
	private static String serverAddress = "";

	private static long lastUpdateTime;
	private static long lastSyncTime;
	private static boolean pendingReset = false;
	private static byte mode;

	private static String pendingMessage;
	private static boolean optionOne;
	private static boolean optionTwo;
	private static boolean optionThree;
	private static boolean optionFour;

	public static String getUserName() {
		return userName;
	}

	public static String getPassword() {
		return password;
	}

	public static boolean isAutoLogin() {
		return autoLogin;
	}

	public static String getServerAddress() {
		return serverAddress;
	}

	public static void setLastUpdateTime(long time) {
		lastUpdateTime = time;
	}

	public static long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public static void setLastSyncTime(long time) {
		lastSyncTime = time;
	}

	public static long getLastSyncTime() {
		return lastSyncTime;
	}

	public static void setPendingReset(boolean val) {
		pendingReset = val;
	}

	/**
	 * Returns true at most once per setPendingReset(true), because the flag is cleared by the same
	 * call that reports it.
	 */
	public static boolean consumePendingReset() {
		if (pendingReset) {
			pendingReset = false;
			return true;
		}
		return false;
	}

	public static byte getMode() {
		return mode;
	}

	public static void setMode(byte v) {
		mode = v;
	}

	/**
	 * Null and empty messages both yield null; a non-empty message is returned once and then
	 * cleared, while an empty string stays stored and keeps yielding null.
	 */
	public static String consumePendingMessage() {
		String r = null;
		if (pendingMessage != null && !pendingMessage.equals("")) {
			r = pendingMessage;
			pendingMessage = null;
		}
		return r;
	}

	public static void setPendingMessage(String v) {
		pendingMessage = v;
	}

	/**
	 * Fields are read in the order saveAccount writes them, so both methods must change together.
	 * If the block or its record 1 is absent, or the read returns null, every field keeps its
	 * current value.
	 */
	public static void loadAccount() {
		if (DataReader.checkBlock("king_account135")) {
			DataReader.openBlock("king_account135");
			byte[] data;
			if (DataReader.hasBlockRecord("king_account135", 1) && (data = DataReader.readBlock("king_account135", 1)) != null) {
				DataReader.openBytes(data, "king_account135");
				userName = DataReader.readUTF2("king_account135");
				password = DataReader.readUTF2("king_account135");
				serverAddress = DataReader.readUTF2("king_account135");
				autoLogin = DataReader.readBoolean2("king_account135");
				DataReader.closeInput("king_account135");
			}
			DataReader.closeBlock("king_account135");
		}
	}

	/**
	 * The output stream is turned into bytes and closed before the block is opened; the one record
	 * holds the whole account and is overwritten on every save.
	 */
	public static void saveAccount(String u, String p, String s, boolean a) {
		userName = u;
		password = p;
		serverAddress = s;
		autoLogin = a;
		DataReader.createOutput("king_account135");
		DataReader.writeUTF("king_account135", u);
		DataReader.writeUTF("king_account135", p);
		DataReader.writeUTF("king_account135", s);
		DataReader.writeBoolean("king_account135", a);
		byte[] data;
		data = DataReader.toByteArray("king_account135");
		DataReader.closeOutput("king_account135");
		DataReader.openBlock("king_account135");
		DataReader.writeBlock("king_account135", 1, data);
		DataReader.closeBlock("king_account135");
	}

	/**
	 * Reads the layout saveFlags writes, four booleans in option order; a missing block or record
	 * leaves all four flags unchanged.
	 */
	public static void loadFlags() {
		if (DataReader.checkBlock("king_copyercreate34")) {
			DataReader.openBlock("king_copyercreate34");
			byte[] data;
			if (DataReader.hasBlockRecord("king_copyercreate34", 1) && (data = DataReader.readBlock("king_copyercreate34", 1)) != null) {
				DataReader.openBytes(data, "king_copyercreate34");
				optionOne = DataReader.readBoolean2("king_copyercreate34");
				optionTwo = DataReader.readBoolean2("king_copyercreate34");
				optionThree = DataReader.readBoolean2("king_copyercreate34");
				optionFour = DataReader.readBoolean2("king_copyercreate34");
				DataReader.closeInput("king_copyercreate34");
			}
			DataReader.closeBlock("king_copyercreate34");
		}
	}

	/**
	 * Writes the flags in order one to four, which loadFlags depends on.
	 */
	public static void saveFlags(boolean a, boolean b, boolean c, boolean d) {
		optionOne = a;
		optionTwo = b;
		optionThree = c;
		optionFour = d;
		DataReader.createOutput("king_copyercreate34");
		DataReader.writeBoolean("king_copyercreate34", optionOne);
		DataReader.writeBoolean("king_copyercreate34", optionTwo);
		DataReader.writeBoolean("king_copyercreate34", optionThree);
		DataReader.writeBoolean("king_copyercreate34", optionFour);
		byte[] data;
		data = DataReader.toByteArray("king_copyercreate34");
		DataReader.closeOutput("king_copyercreate34");
		DataReader.openBlock("king_copyercreate34");
		DataReader.writeBlock("king_copyercreate34", 1, data);
		DataReader.closeBlock("king_copyercreate34");
	}

	public static boolean isOptionOne() {
		return optionOne;
	}

	public static boolean isOptionTwo() {
		return optionTwo;
	}

	public static boolean isOptionThree() {
		return optionThree;
	}

	public static boolean isOptionFour() {
		return optionFour;
	}
}
