/*
 * Holds game data as static arrays shared across the program. Nothing here fills them, and the
 * only code that reads one is indexOfKey, which maps an id to its position in unitKeys.
 */
package unnamed;

final class GameTables {
	/**
	 * Each key widens to int before indexOfKey compares it, so only ids within the short range can
	 * match. Duplicate keys resolve to the lowest index.
	 */
	static short[] unitKeys;
	static byte[] unitValues;
	static String[] unitNames;
	static String[] unitTitles;
	static short[] unitTypes;
	static short[][] unitIcons;
	static short[] unitGroups;
	static byte[][] levelCodes;
	static byte[][] levelRanks;
	static byte[][] levelSteps;
	static byte[][] levelGrades;
	static byte[][] levelMarks;
	static byte[][] levelTypes;
	static int[][] levelValues;
	static int[][] upgradeCosts;
	static int[][] upgradeTimes;
	static int[][] upgradeLimits;
	static int[][] upgradeOutputs;
	static int[][] bonusCosts;
	static int[][] bonusTimes;
	static int[][] bonusLimits;
	static int[][] bonusOutputs;
	static int[][] statValues;
	static int[][] statExtras;
	static int[][] statTotals;
	static byte[][] levelFlags;

	/**
	 * Linear search that returns the first matching index, or -1 if the key is absent. unitKeys must
	 * be loaded beforehand.
	 */
	static int indexOfKey(int id) {
		for (int i = 0; i < unitKeys.length; i++) {
			if (id == unitKeys[i]) {
				return i;
			}
		}
		return -1;
	}
}
