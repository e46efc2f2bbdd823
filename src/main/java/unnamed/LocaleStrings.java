/*
 * Resolves localized strings from a text table that init splits into raw entries; localize parses
 * an entry on first use, caches its key and value, and returns the value only when the caller's
 * key matches. Keys starting with "re" also get ${name} placeholders replaced from name/value
 * pairs.
 */
package unnamed;

public final class LocaleStrings {
    private static boolean ready = false;
    private static String[] keys = null;
    private static String[] values = null;
    private static String[] rawLines = null;

    public static String localize(int index, String key, String[][] replacements) {
        if (!ready || keys == null) {
            ThreadUtil.log("多语言提取器未被初始化！！！");
            CopyerList.loadSentences();
        }

        // The index is 1-based: entry n lives at slot n-1, and an index beyond the table throws.
        index--;
        if (keys[index] == null) {
            String escapedNewline = "\\n";
            int escapedLength = escapedNewline.length();
            // An empty raw entry leaves the key null, so the match below fails and an empty string
            // results every time.
            if (!rawLines[index].equals("")) {
                String tab = "\t";
                String[] split = null;
                // Fields are tab separated, field 1 the key and field 2 the value; with fewer than
                // three fields nothing is cached, so the entry is parsed again on the next call.
                if ((split = TextWrapper.splitText(rawLines[index], tab, true)).length < 3) {
                    ThreadUtil.log("多语言提取器初始化，格式不合法：" + rawLines[index]);
                    return "";
                }

                keys[index] = split[1].trim();
                values[index] = split[2].trim();

                int len;
                // Turns each literal backslash-n pair into a real newline.
                while ((len = values[index].indexOf(escapedNewline)) >= 0) {
                    String left = values[index].substring(0, len);
                    String right = values[index].substring(len + escapedLength);
                    values[index] = left + "\n" + right;
                }
            }
        }

        // A mismatch gives an empty string rather than the wrong text when index and key disagree.
        if (!key.equals(keys[index])) {
            return "";
        }

        String value = values[index];
        if (!key.startsWith("re")) {
            return value;
        }

        if (replacements != null) {
            for (int k = 0; k < replacements.length; k++) {
                if (replacements[k] != null && replacements[k].length >= 2) {
                    String old = "${" + replacements[k][0] + "}";
                    int oldLen = old.length();

                    int pos;
                    int from = 0;
                    while ((pos = value.indexOf(old, from)) >= 0) {
                        String left = value.substring(0, pos);
                        String right = value.substring(pos + oldLen);
                        value = left + replacements[k][1] + right;
                        // Resuming after the inserted text keeps a replacement that contains its
                        // own placeholder from looping forever; e.g. "a${n}b" with n=5 becomes
                        // "a5b" and the search resumes at position 2.
                        from = value.length() - right.length();
                    }
                }
            }
        }

        return value;
    }

    public static void init(byte[] data) {
        ThreadUtil.log("多语言提取器正在初始化！！！");
        ready = false;
        keys = null;
        values = null;
        String content = ThreadUtil.bytesToString(data);
        String sep = "\r\n#";
        // Each boundary between entries is a CRLF followed by #.
        rawLines = TextWrapper.splitText(content, sep, true);
        // Keys and values start null and are filled lazily by localize.
        keys = new String[rawLines.length];
        values = new String[rawLines.length];
        ready = true;
    }
}
