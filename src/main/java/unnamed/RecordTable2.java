/*
 * Holds per-record tables in parallel static arrays indexed by a record's position in techIds, and
 * loads research state for each record from a resource. findKey maps a byte key to that position.
 * findFrame and findTagIndex use it to search that record's reqKeys or tagKeys row. techIds must
 * be filled before initArrays, or every record is skipped.
 */
package unnamed;

/**
 * 从资源流中读取的记录表, 各字段按记录索引存放在并列的数组中.
 */
final class RecordTable2 {
	static byte[] researchStates;
	static byte[] researchLevels;
	static long[] researchRefs;
	static long[] researchHolders;
	static long[] researchEndTimes;
	static boolean[] researchDirty;
	
	static byte[] techIds;
	static String[] techNames;
	static short[] techIcons;
	static byte[] techKinds;
	static byte[] techLevels;
	static byte[] codes;
	static String[][] names;
	static byte[][] reqKeys;
	static byte[][] reqTypes;
	static byte[][] reqLevels;
	static short[][] reqIds;
	static byte[][] reqKinds;
	static byte[][] reqFlags;
	static byte[][] reqGroups;
	static int[][] reqAmounts;
	static byte[][] tagKeys;
	static int[][] tagValues;
	static int[][] tagExtras;
	static int[][] tagTotals;
	static byte[][] effectKeys;
	static short[][][] effectArgs;
	
	/** 读取记录数, 创建${count}个记录单元的数组, 再逐条载入记录 */
	static void initArrays(String resFile) {
		// A negative count makes the array allocations throw.
		byte count = DataReader.readByte2(resFile);
		researchStates = new byte[count];
		researchLevels = new byte[count];
		researchRefs = new long[count];
		researchHolders = new long[count];
		researchEndTimes = new long[count];
		researchDirty = new boolean[count];
		for (int i = 0; i < count; i++)
			loadRecord(resFile);
	}
	
	static void loadRecord(String resFile) {
		int key;
		int findIndex;
		key = DataReader.readByte2(resFile);
		// Records land at the key's techIds position, not in file order.
		findIndex = findKey(key);
		if (findIndex >= 0){
			researchStates[findIndex] = DataReader.readByte2(resFile);
			researchLevels[findIndex] = DataReader.readByte2(resFile);
			researchRefs[findIndex] = DataReader.readLong2(resFile);
			researchHolders[findIndex] = DataReader.readLong2(resFile);
			researchEndTimes[findIndex] = DataReader.readLong2(resFile);
		} else {
			// Unknown keys still make the same five reads, so the next record starts at the right
			// place.
			DataReader.readByte2(resFile);
			DataReader.readByte2(resFile);
			DataReader.readLong2(resFile);
			DataReader.readLong2(resFile);
			DataReader.readLong2(resFile);
		}
	} // loadRecord
	
	/**
	 * Linear search returning the first match, or -1 when techIds is null; techIds holds signed
	 * bytes, so a key like 200 never matches.
	 */
	static int findKey(int name){
		if(techIds!=null){
			for(int i=0;i<techIds.length;i++){
				if(techIds[i]==name){
					return i;
				}
			}
		}
		return -1;
	} // findKey

	static int findFrame(int key, int frameIndex) {
		int keyFind = findKey(key);
		if(keyFind >= 0){
			// Returns the position of frameIndex within the record's reqKeys row, or -1 if the key
			// or entry is absent.
			for(int i = 0; i<reqKeys[keyFind].length; i++)
				if(reqKeys[keyFind][i] == frameIndex)
					return i;
		}
		return -1;
	}
	
	static int findTagIndex(int key, int labelHash){
		int keyFind = findKey(key);
		if(keyFind >= 0){
			// Same search over the record's tagKeys row.
			for(int i = 0; i<tagKeys[keyFind].length; i++)
				if(tagKeys[keyFind][i] == labelHash)
					return i;
		}
		return -1;
	}
}
