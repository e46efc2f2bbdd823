/*
 * Looks up text by byte code in parallel arrays, returning the first match or an empty string.
 */
package unnamed;

final class StringTable2 {
	static byte[] codes;
	static String[] texts;

	static String lookup(int code) {
		int index = -1;
		for (int i = 0; i<codes.length; i++) {
			if (codes[i] == code) {
				index = i;
				break;
			}
		}
		return index >= 0 ? texts[index] : "";
	} // lookup
}
