/*
 * Holds an item table in six parallel arrays filled by loadTable and answers lookups by item id.
 * Each getter turns the id into an array index with a linear scan, then reads that field,
 * returning -1 for numbers and an empty string for text when the id is missing or no table has
 * been loaded.
 */
package unnamed;

public final class ItemTable {

	/** 物品编号. */
	private static short[] ids;

	/** 物品等级. */
	private static short[] levels;

	/** 物品名称. */
	private static String[] names;

	/** 物品描述. */
	private static String[] descriptions;

	/** 物品图标文件名. */
	private static String[] iconNames;

	/** 物品类型. */
	private static byte[] types;

	/**
	 * 物品类型.
	 * 
	 * @param id
	 *            编号.
	 * @return 返回物品类型.
	 */
	public static byte getType(short id) {
		int index = indexOfId(id);
		if (index >= 0) {
			return types[index];
		}
		return -1;
	}

	/**
	 * 物品等级.
	 * 
	 * @param id
	 *            编号.
	 * @return 返回物品等级.
	 */
	public static short getLevel(short id) {
		int index = indexOfId(id);
		if (index >= 0) {
			return levels[index];
		}
		return -1;
	}

	/**
	 * 物品名称.
	 * 
	 * @param id
	 *            编号.
	 * @return 返回物品名称.
	 */
	public static String getName(short id) {
		int index = indexOfId(id);
		if (index >= 0) {
			return names[index];
		}
		return "";
	}

	/**
	 * 获取物品描述.
	 * 
	 * @param id
	 *            编号.
	 * @return 返回物品描述.
	 */
	public static String getDescription(short id) {
		int index = indexOfId(id);
		if (index >= 0) {
			return descriptions[index];
		}
		return "";
	}

	/**
	 * 取得物品图标文件名.
	 * 
	 * @param id
	 *            编号.
	 * @return 返回物品图标文件名.
	 */
	public static String getIconName(short id) {
		int index = indexOfId(id);
		if (index >= 0) {
			return iconNames[index];
		}
		return "";
	}

	/**
	 * 通过物品编号获取下标.
	 * 
	 * @param id
	 *            编号.
	 * @return 返回物品下标.
	 */
	private static int indexOfId(short id) {
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				// The first match wins, so a later row that repeats an id can never be reached.
				if (ids[i] == id) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 加载物品表.
	 * 
	 * @param tableName
	 *            表名.
	 */
	public static void loadTable(String tableName) {
		// The first short is the row count; a negative count makes the array allocations throw
		// NegativeArraySizeException.
		int length = DataReader.readShort2(tableName);
		ids = new short[length];
		levels = new short[length];
		names = new String[length];
		descriptions = new String[length];
		iconNames = new String[length];
		types = new byte[length];
		for (int i = 0; i < length; i++) {
			ids[i] = DataReader.readShort2(tableName);
			levels[i] = DataReader.readShort2(tableName);
			names[i] = DataReader.readUTF2(tableName);
			descriptions[i] = DataReader.readUTF2(tableName);
			// The type byte comes before the icon name in each row, which is why it is read here.
			types[i] = DataReader.readByte2(tableName);
			iconNames[i] = DataReader.readUTF2(tableName);
			// The remaining row fields (four bytes, a short, a byte and an int) are read and
			// dropped so the next row starts at the right place.
			DataReader.readByte2(tableName);
			DataReader.readByte2(tableName);
			DataReader.readByte2(tableName);
			DataReader.readByte2(tableName);
			DataReader.readShort2(tableName);
			DataReader.readByte2(tableName);
			DataReader.readInt2(tableName);
		}
	}

}
