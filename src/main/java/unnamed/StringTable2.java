package unnamed;

final class StringTable2 {
	static byte[] codes;
	static String[] texts;

	static String lookup(int code) {
		int _index = -1;
		for (int i = 0; i<codes.length; i++) {
			if (codes[i] == code) {
				_index = i;
				break;
			}
		}
		return _index >= 0 ? texts[_index] : "";
	} // lookup
}
