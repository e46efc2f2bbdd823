/*
 * Loads a bundled properties resource into parallel key and value arrays and answers typed lookups
 * from them. loadConfig reads the resource's bytes through DataReader under a handle name, turns
 * them into a string and splits it into lines. Each line is then split at its first '='. Every
 * getter goes through lookup, which returns "" for a missing key. loadConfig must run before any
 * getter, because keys stays null until a load succeeds.
 */
package unnamed;

public final class AppConfig {

	private static String[] keys;
	private static String[] values;
	private static String rawConfig = null;

	/**
	 * Scans linearly, so with duplicate keys the earliest line wins.
	 */
	private static String lookup(String key) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(key)) {
				return values[i];
			}
		}
		return "";
	}

	public static void loadConfig() {
		byte[] data = null;
		DataReader.openResource("/script/defautConfig.properties", "defautconfig");
		data = DataReader.readAllBytes("defautconfig");
		DataReader.closeInput("defautconfig");
		if ((rawConfig = ThreadUtil.bytesToString(data)) != null) {
			String[] lines;
			if ((lines = TextWrapper.splitText(rawConfig, "\n", true)) != null && lines.length > 0) {
				for (int i = 0; i < lines.length; i++) {
					// Strips the trailing carriage return left by CRLF line endings, so values do
					// not end in "\r".
					if (lines[i].endsWith("\r")) {
						lines[i] = lines[i].substring(0, lines[i].length() - 1);
					}
				}
				keys = new String[lines.length];
				values = new String[lines.length];
				for (int j = 0; j < lines.length; j++) {
					int separator;
					// An index of 0 or below means either no '=' or a leading '='. In both cases
					// the whole line becomes the key with an empty value. For "version.num=1.2"
					// the separator is 11, giving key "version.num" and value "1.2".
					if ((separator = lines[j].indexOf("=")) <= 0) {
						keys[j] = lines[j];
						values[j] = "";
					} else {
						keys[j] = lines[j].substring(0, separator);
						values[j] = lines[j].substring(separator + 1);
					}
				}
			}
		}
	}

	public static String getVersion() {
		String s;
		s = lookup("version.num");
		return s;
	}

	public static String getFullVersion() {
		String s;
		s = lookup("version.fullnum");
		return s;
	}

	public static String getResVersion() {
		String s;
		s = lookup("version.res");
		return s;
	}

	public static String getGwChannel() {
		String s;
		s = lookup("channel.gw");
		return s;
	}

	public static String getExitNetChannel() {
		String s;
		s = lookup("channel.channelExitNet");
		return s;
	}

	/**
	 * The gateway (host:port, such as "127.0.0.1:8080") that HttpLoader sends proxied requests through.
	 * A missing key returns "".
	 */
	public static String getProxyUrl() {
		String s;
		s = lookup("channel.proxy");
		return s;
	}

	/**
	 * The address ("socket://host:port") of the resource channel that SocketClient opens. A missing
	 * key returns "".
	 */
	public static String getSocketUrl() {
		String s;
		s = lookup("channel.socket");
		return s;
	}

	/**
	 * Splits the comma-separated value with TextWrapper.splitText, passing true as its third
	 * argument.
	 */
	public static String[] getPassports() {
		String[] ss;
		ss = TextWrapper.splitText(lookup("channel.passport"), ",", true);
		return ss;
	}

	public static String getMotherId() {
		String s;
		s = lookup("channel.motherId");
		return s;
	}

	public static String getChannelId() {
		String s;
		s = lookup("channel.id");
		return s;
	}

	public static String getChannelNum() {
		String s;
		s = lookup("channel.num");
		return s;
	}

	public static String getOs() {
		String s;
		s = lookup("macros.os");
		return s;
	}

	public static String getTypeNum() {
		String s;
		s = lookup("macros.typeNum");
		return s;
	}

	/**
	 * Falls back to 1 whenever ThreadUtil.isNumeric rejects the stored value.
	 */
	public static int getResNum() {
		String value;
		int resNum = 1;
		if (ThreadUtil.isNumeric(value = lookup("macros.resNum"))) {
			resNum = ThreadUtil.parseInt(value);
		}
		return resNum;
	}

	public static String getResType() {
		String s;
		s = lookup("macros.resType");
		return s;
	}

	/**
	 * The byte cast keeps only the low 8 bits, so 300 becomes 44. Any value that is empty or
	 * non-numeric yields 0.
	 */
	public static byte getSpecialAttr() {
		String s;
		if ((s = lookup("channel.specilAttr")) != null && !s.equals("") && ThreadUtil.isNumeric(s)) {
			return (byte) ThreadUtil.parseInt(s);
		}
		return 0;
	}
}
