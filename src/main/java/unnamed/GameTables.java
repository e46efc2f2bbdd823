package unnamed;

final class GameTables {
	static short[] keys;
	static byte[] flags;
	static String[] texts;
	static String[] names;
	static short[] values;
	static short[][] valueLists;
	static short[] extraValues;
	static byte[][] attrs;
	static byte[][] levels;
	static byte[][] types;
	static byte[][] slots;
	static byte[][] marks;
	static byte[][] states;
	static int[][] stats;
	static int[][] costs;
	static int[][] rates;
	static int[][] ranges;
	static int[][] times;
	static int[][] limits;
	static int[][] bonuses;
	static int[][] growths;
	static int[][] drops;
	static int[][] prices;
	static int[][] counts;
	static int[][] offsets;
	static byte[][] extras;

	/**
	 * Linear search that returns the first matching index, or -1 if the key is absent. keys must
	 * be loaded beforehand.
	 */
	static int indexOfKey(int id) {
		for (int i = 0; i < keys.length; i++) {
			if (id == keys[i]) {
				return i;
			}
		}
		return -1;
	}
}
