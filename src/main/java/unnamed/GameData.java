/*
 * Keeps five numbered tables (0 to 4) of parallel record arrays in static state, filled by load
 * from a DataReader source and queried by key. load reads a table id and then that table's
 * records; tables 3 and 4 also carry header, timestamp or position fields. Each load sets a
 * per-table flag that consumeLoaded returns once and then clears. Lookups find a key's index in
 * keys[table] and return the entry at the same index in another array, or "" or 0 when the key is
 * absent. checkTag ranks a name against the table 3 header and strings.
 */
package unnamed;

public final class GameData {

   /**
    * Indexed by table id 0 to 4; entry i of keys, strings, shorts, bytes, smallValues and labels
    * for one table all come from the same record.
    */
   private static long[][] keys;
   private static String[][] strings;
   private static short[][] shorts;
   private static byte[][] bytes;
   private static byte[][] smallValues;
   private static String[][] labels;
   private static int[] values;
   private static byte[] byteValues;
   private static long[] longValues;
   /**
    * -1 means no table 3 has been read since start or the last clear; otherwise it holds the
    * subtype byte read for table 3.
    */
   private static int tableType = -1;
   private static int headerA;
   private static int headerB;
   private static String tagName;
   private static byte major;
   private static byte minor;
   private static String tag;
   private static int position;
   private static boolean[] loaded;
   private static boolean[] pending;
   private static boolean enabledA;
   private static boolean enabledB;

   /**
    * Allocates the five slots only while keys is null, so later loads keep the other tables and
    * replace just the one being read.
    */
   private static void ensureArrays() {
      if(keys == null) {
         keys = new long[5][];
         strings = new String[5][];
         shorts = new short[5][];
         bytes = new byte[5][];
         smallValues = new byte[5][];
         labels = new String[5][];
         loaded = new boolean[5];
      }
   }

   /**
    * Leaves byteValues, longValues, pending, the header fields, position and both enabled flags
    * untouched; getByteValue still answers 0 afterwards because keys is null.
    */
   public static void clear() {
      keys = null;
      strings = null;
      shorts = null;
      bytes = null;
      smallValues = null;
      labels = null;
      values = null;
      loaded = null;
      tableType = -1;
   }

   public static boolean consumeLoaded(int table) {
      if(loaded == null) {
         loaded = new boolean[5];
      }

      boolean wasLoaded = loaded[table];
      loaded[table] = false;
      return wasLoaded;
   }

   public static boolean consumePending(int table) {
      if(pending == null) {
         pending = new boolean[5];
      }

      boolean wasPending = pending[table];
      pending[table] = false;
      return wasPending;
   }

   public static void markPending(int table) {
      if(pending == null) {
         pending = new boolean[5];
      }

      pending[table] = true;
   }

   /**
    * Reads the table id byte first and returns it. Any id other than 0 to 4 reads nothing further
    * and then indexes loaded out of range, throwing ArrayIndexOutOfBoundsException.
    */
   public static int load(String source) {
      ensureArrays();
      byte table;
      if((table = DataReader.readByte2(source)) != 0 && table != 1 && table != 2) {
         if(table == 3) {
            // Subtype 0 reads header, headerA, records and timestamps; subtype 1 reads the same
            // without headerA; subtype 2 reads only headerA and headerB and keeps the earlier
            // table 3 records. Other subtypes read nothing more.
            if((tableType = DataReader.readByte2(source)) == 0) {
               readHeader(source);
               headerA = DataReader.readShort2(source);
               readTable(table, source);
               readTimestamps(source);
            } else if(tableType == 1) {
               readHeader(source);
               readTable(table, source);
               readTimestamps(source);
            } else if(tableType == 2) {
               headerA = DataReader.readShort2(source);
               headerB = DataReader.readShort2(source);
            }

            enabledA = tableType != 2;
         } else if(table == 4) {
            readTable(table, source);
            position = DataReader.readShort2(source);
            enabledB = keys[4] != null && keys[4].length > 0;
         }
      } else {
         readTable(table, source);
      }

      loaded[table] = true;
      return table;
   }

   private static void readHeader(String source) {
      DataReader.readLong2(source);
      tagName = DataReader.readUTF2(source);
      DataReader.readShort2(source);
      major = DataReader.readByte2(source);
      minor = DataReader.readByte2(source);
      tag = DataReader.readUTF2(source);
   }

   private static void readTimestamps(String source) {
      short count;
      byteValues = new byte[count = DataReader.readShort2(source)];
      longValues = new long[count];

      for(int index = 0; index < count; ++index) {
         byte marker;
         // Marker 0 means a byte and a long follow; any other marker stores zeros and reads
         // nothing more for that entry.
         if((marker = DataReader.readByte2(source)) == 0) {
            byteValues[index] = DataReader.readByte2(source);
            longValues[index] = DataReader.readLong2(source);
         } else {
            byteValues[index] = 0;
            longValues[index] = 0L;
         }
      }

   }

   private static void readTable(int table, String source) {
      if(keys == null) {
         ensureArrays();
      }

      // Each record is read as long key, UTF string, short, byte, byte, UTF label, plus an int for
      // table 2 only; a count of 0 leaves empty arrays.
      short count = DataReader.readShort2(source);
      keys[table] = new long[count];
      strings[table] = new String[count];
      shorts[table] = new short[count];
      bytes[table] = new byte[count];
      smallValues[table] = new byte[count];
      labels[table] = new String[count];
      if(table == 2) {
         values = new int[count];
      }

      for(int index = 0; index < count; ++index) {
         keys[table][index] = DataReader.readLong2(source);
         strings[table][index] = DataReader.readUTF2(source);
         shorts[table][index] = DataReader.readShort2(source);
         bytes[table][index] = DataReader.readByte2(source);
         smallValues[table][index] = DataReader.readByte2(source);
         labels[table][index] = DataReader.readUTF2(source);
         if(table == 2) {
            values[index] = DataReader.readInt2(source);
         }
      }

   }

   public static long[] getKeys(int table) {
      return keys == null?null:keys[table];
   }

   /**
    * Linear scan that returns the first match, so when keys repeat, later entries are never found.
    * The table must already be read, since keys[table] is dereferenced.
    */
   private static int indexOf(int table, long key) {
      for(int index = 0; index < keys[table].length; ++index) {
         if(keys[table][index] == key) {
            return index;
         }
      }

      return -1;
   }

   public static String getString(int table, long key) {
      int index;
      return (index = indexOf(table, key)) >= 0?strings[table][index]:"";
   }

   public static int getByteField(int table, long key) {
      int index;
      return (index = indexOf(table, key)) >= 0?bytes[table][index]:0;
   }

   public static int getFlag(int table, long key) {
      int index;
      return (index = indexOf(table, key)) >= 0?smallValues[table][index]:0;
   }

   public static String getLabel(int table, long key) {
      int index;
      return (index = indexOf(table, key)) >= 0?labels[table][index]:"";
   }

   public static int getIntValue(long key) {
      if(values != null) {
         for(int index = 0; index < keys[2].length; ++index) {
            if(keys[2][index] == key) {
               return values[index];
            }
         }
      }

      return 0;
   }

   /**
    * Returns the timestamp byte at the key's index in table 3; for example, a key at index 2 gives
    * byteValues[2]. Returns 0 when the key is absent or table 3 is not read.
    */
   public static byte getByteValue(long key) {
      if(byteValues != null && keys != null && keys[3] != null) {
         for(int index = 0; index < keys[3].length; ++index) {
            if(keys[3][index] == key) {
               return byteValues[index];
            }
         }
      }

      return 0;
   }

   public static int getTableType() {
      return tableType;
   }

   public static int getHeaderA() {
      return headerA;
   }

   public static void setHeaderA(int value) {
      headerA = value;
   }

   public static int getHeaderB() {
      return headerB;
   }

   public static void setHeaderB(int value) {
      headerB = value;
   }

   public static String getTagName() {
      return tagName;
   }

   public static int getMajor() {
      return major;
   }

   public static int getMinor() {
      return minor;
   }

   public static void setPosition(int value) {
      position = value;
   }

   public static String getTag() {
      return tag;
   }

   public static int getPosition() {
      return position;
   }

   /**
    * Returns 1 for the header tagName unless it is the current player's name. A name found in
    * strings[3] gives 0 under subtype 0 and 2 under any other subtype; all other cases give 3. For
    * example, under subtype 1 a name in strings[3] that is not tagName gives 2.
    */
   public static int checkTag(String name) {
      if(name == null || tableType == -1 || tableType == 2) {
         return 3;
      } else if(tagName != null && name.equals(tagName) && !name.equals(PlayerInfo.getPlayerName())) {
         return 1;
      } else {
         if(strings != null && strings[3] != null) {
            for(int index = 0; index < strings[3].length; ++index) {
               if(strings[3][index] != null && strings[3][index].equals(name)) {
                  if(tableType == 0) {
                     return 0;
                  }

                  return 2;
               }
            }
         }

         return 3;
      }
   }

   public static boolean isEnabledA() {
      return enabledA;
   }

   public static void setEnabledA(boolean value) {
      enabledA = value;
   }

   public static boolean isEnabledB() {
      return enabledB;
   }

   public static void setEnabledB(boolean value) {
      enabledB = value;
   }
}
