package unnamed;

/**
 * 从资源流中读取的记录表, 各字段按记录索引存放在并列的数组中.
 */
final class RecordTable2 {
	static byte[] kinds;
	static byte[] levels;
	static long[] starts;
	static long[] ends;
	static long[] durations;
	static boolean[] flags;
	
	static byte[] keys;
	static String[] labels;
	static short[] sizes;
	static byte[] tags;
	static byte[] colors;
	static byte[] codes;
	static String[][] names;
	static byte[][] frames;
	static byte[][] offsets;
	static byte[][] widths;
	static short[][] heights;
	static byte[][] rows;
	static byte[][] cols;
	static byte[][] lengths;
	static int[][] indices;
	static byte[][] masks;
	static int[][] counts;
	static int[][] limits;
	static int[][] steps;
	static byte[][] params;
	static short[][][] grids;
	
	/** 读取记录数, 创建${count}个记录单元的数组, 再逐条载入记录 */
	static void initArrays(String resFile) {
		byte count = StreamStore.readByte2(resFile);
		kinds = new byte[count];
		levels = new byte[count];
		starts = new long[count];
		ends = new long[count];
		durations = new long[count];
		flags = new boolean[count];
		for (int i = 0; i < count; i++)
			loadRecord(resFile);
	}
	
	static void loadRecord(String resFile) {
		int key;
		int findIndex;
		key = StreamStore.readByte2(resFile);
		findIndex = findKey(key);
		if (findIndex >= 0){
			kinds[findIndex] = StreamStore.readByte2(resFile);
			levels[findIndex] = StreamStore.readByte2(resFile);
			starts[findIndex] = StreamStore.readLong2(resFile);
			ends[findIndex] = StreamStore.readLong2(resFile);
			durations[findIndex] = StreamStore.readLong2(resFile);
		}
	} // loadRecord
	
	static int findKey(int name){
		if(keys!=null){
			for(int i=0;i<keys.length;i++){
				if(keys[i]==name){
					return i;
				}
			}
		}
		return -1;
	} // findKey

	static int findFrame(int key, int frameIndex) {
		int keyFind = findKey(key);
		if(keyFind >= 0){
			for(int i = 0; i<frames[keyFind].length; i++)
				if(frames[keyFind][i] == frameIndex)
					return i;
		}
		return -1;
	}
	
	static int findTagIndex(int key, int labelHash){
		int keyFind = findKey(key);
		if(keyFind >= 0){
			for(int i = 0; i<masks[keyFind].length; i++)
				if(masks[keyFind][i] == labelHash)
					return i;
		}
		return -1;
	}
}
