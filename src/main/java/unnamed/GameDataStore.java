/*
 * Keeps item records in static parallel arrays split into two groups: group 0, a catalog that
 * loadCatalog replaces whole, and group 1, a fixed table of 84 slots that loadEntries fills and
 * the remove methods clear. The same loaders also fill the lookup tables in IdTable, SpriteIndex
 * and IndexTables from DataReader. Each per-id getter first calls locate, which scans group 0 and
 * then group 1 and writes the hit into groupIndex and entryIndex. The getter then reads the
 * parallel arrays at that position and joins them with the lookup tables to derive names, levels,
 * stat values and description text. The derived getters read those lookup tables, so the item,
 * unit and effect tables need to be loaded before the getters run.
 */
package unnamed;

public final class GameDataStore {

   /**
    * Four localized labels, indexed by the kind that IdTable.getExtra returns for an entry's item
    * index; getTypeName reads them.
    */
   private static String[] typeNames= new String[]{ 
      LocaleStrings.localize(2089, "di_\u653b\u51fb", null), 
      LocaleStrings.localize(2224, "di_\u751f\u547d", null), 
      LocaleStrings.localize(2083, "di_\u9632\u5fa1", null), 
      LocaleStrings.localize(2225, "di_\u7edf\u5175", null) };
   /**
    * Localized labels indexed by an entry's level; getQualityName clamps the level into 0..3
    * before reading.
    */
   public static final String[] qualityNames= new String[]{ LocaleStrings.localize(1214, "di_\u666e\u901a", null), LocaleStrings.localize(1215, "di_\u826f\u597d", null), LocaleStrings.localize(1216, "di_\u4f18\u79c0", null), LocaleStrings.localize(1217, "di_\u5353\u8d8a", null) };
   public static String text = "";
   /**
    * Every array here is indexed [group][entry], with group 0 for the catalog and group 1 for the
    * active table; in group 1, an id of -1 marks a free slot.
    */
   private static long[][] ids;
   private static short[][] itemIndices;
   /**
    * Each entry owns a variable-length byte list: element 0 is read as the level and element 1 as
    * the stars by the getters below.
    */
   private static byte[][][] counts;
   private static short[][] extras;
   /**
    * Each entry holds two bytes, and getVariant picks one of them through its boolean flag.
    */
   private static byte[][][] pairs;
   private static short[][] ranks;
   /**
    * Parallel to the group 1 slots; each holds the key passed to the loadEntries call that stored
    * that slot, or -1 when the slot is free.
    */
   private static long[] keys;
   /**
    * Output of locate, read by the getters right after they call it; both are -1 when no entry was
    * found.
    */
   private static int groupIndex;
   private static int entryIndex;


   private static void ensureArrays() {
      // Only the two-group outer arrays are created here; the loaders allocate each group's inner
      // arrays.
      if((ids == null)) {
         ids = new long[2][];
         itemIndices = new short[2][];
         counts = new byte[2][][];
         extras = new short[2][];
         pairs = new byte[2][][];
         ranks = new short[2][];
      }
   }

   /**
    * After this, the next loadCatalog or loadEntries call rebuilds the outer arrays through
    * ensureArrays.
    */
   public static void reset() {
      ids = null;
      itemIndices = null;
      counts = null;
      extras = null;
      pairs = null;
      ranks = null;
      keys = null;
   }

   public static void loadItemTable(String input ) {
      String input1 = input;
      short count;
      IdTable.keys = new short[(count = DataReader.readShort2(input))];
      IdTable.flags = new boolean[count];
      IdTable.kindsList = new byte[count];
      IdTable.values = new short[count];
      IdTable.names = new String[count];
      IdTable.extras = new short[count];
      IdTable.labels = new String[count];
      IdTable.counts = new short[count];

      // Each DataReader call moves on through the same input, so the order of reads must match the
      // record layout exactly.
      for(           int i = 0; (i < count); i++) {
         IdTable.keys[i] = DataReader.readShort2(input1);
         IdTable.names[i] = DataReader.readUTF2(input1);
         IdTable.extras[i] = DataReader.readShort2(input1);
         IdTable.flags[i] = (DataReader.readByte2(input1) != 0);
         IdTable.labels[i] = DataReader.readUTF2(input1);
         IdTable.kindsList[i] = DataReader.readByte2(input1);
         IdTable.values[i] = DataReader.readShort2(input1);
         IdTable.counts[i] = DataReader.readShort2(input1);
         // The trailing byte of each record is read and dropped, which keeps the next record
         // aligned.
         DataReader.readByte2(input1);
      }

   }

   public static void loadUnitTable(String input ) {
      String input1 = input;
      short count;
      SpriteIndex.ids = new short[(count = DataReader.readShort2(input))];
      SpriteIndex.names = new String[count];
      SpriteIndex.sizes = new short[count];
      SpriteIndex.frames = new short[count][];
      SpriteIndex.groups = new short[count][][];

      for(           int i = 0; (i < count); i++) {
         SpriteIndex.ids[i] = DataReader.readShort2(input1);
         SpriteIndex.names[i] = DataReader.readUTF2(input1);
         SpriteIndex.sizes[i] = DataReader.readShort2(input1);
         byte frameCount = DataReader.readByte2(input1);
         SpriteIndex.frames[i] = new short[frameCount];

         for(           int j = 0; (j < frameCount); j++) {
            SpriteIndex.frames[i][j] = DataReader.readShort2(input1);
         }

         byte groupCount = DataReader.readByte2(input1);
         // Each group row holds two shorts, and every row is allocated up front.
         SpriteIndex.groups[i] = new short[groupCount][(int)2];

         for(           int j = 0; (j < groupCount); j++) {
            // The index in the stream counts from 1, so 1..groupCount maps to rows
            // 0..groupCount-1; a value outside that range throws.
            byte index = DataReader.readByte2(input1);
            SpriteIndex.groups[i][index - 1][0] = DataReader.readShort2(input1);
            SpriteIndex.groups[i][index - 1][1] = DataReader.readShort2(input1);
         }
      }

   }

   public static void loadEffectTable(String input ) {
      String input1 = input;
      short count;
      IndexTables.shortTable = new short[(count = DataReader.readShort2(input))];
      IndexTables.stringGrid = new String[count][];
      IndexTables.byteGrid = new byte[count][];

      for(           int i = 0; (i < count); i++) {
         IndexTables.shortTable[i] = DataReader.readShort2(input1);
         byte size = DataReader.readByte2(input1);
         IndexTables.stringGrid[i] = new String[size];
         IndexTables.byteGrid[i] = new byte[size];

         for(           int j = 0; (j < size); j++) {
            IndexTables.byteGrid[i][j] = DataReader.readByte2(input1);
            // A tag of 0, 1 or 2 is followed by a string; any other tag reads no string and leaves
            // the cell null. getDescription uses only tag-1 strings.
            if((IndexTables.byteGrid[i][j] == 0)) {
               IndexTables.stringGrid[i][j] = DataReader.readUTF2(input1);
            } else if((IndexTables.byteGrid[i][j] == 1)) {
               IndexTables.stringGrid[i][j] = DataReader.readUTF2(input1);
            } else if((IndexTables.byteGrid[i][j] == 2)) {
               IndexTables.stringGrid[i][j] = DataReader.readUTF2(input1);
            }
         }
      }

   }

   public static void loadCatalog(String input ) {
      // A call replaces all of group 0, and the earlier catalog arrays are dropped.
      ensureArrays();
      short count = DataReader.readShort2(input);
      ids[0] = new long[count];
      itemIndices[0] = new short[count];
      counts[0] = new byte[count][];
      extras[0] = new short[count];
      // Pairs always hold exactly two bytes, so the inner arrays are sized here and not per
      // record.
      pairs[0] = new byte[count][(int)2];
      ranks[0] = new short[count];

      for(           int i = 0; (i < count); i++) {
         ids[0][i] = DataReader.readLong2(input);
         itemIndices[0][i] = DataReader.readShort2(input);
         byte size = DataReader.readByte2(input);
         counts[0][i] = new byte[size];

         for(           int j = 0; (j < size); j++) {
            counts[0][i][j] = DataReader.readByte2(input);
         }

         extras[0][i] = DataReader.readShort2(input);
         pairs[0][i][0] = DataReader.readByte2(input);
         pairs[0][i][1] = DataReader.readByte2(input);
         ranks[0][i] = DataReader.readShort2(input);
      }

   }

   public static void loadEntries(String input, long key) {
      if((ids == null)) {
         ensureArrays();
      }

      // Group 1 is a fixed table of 84 slots; -1 marks a free slot
      if((ids[1] == null)) {
         ids[1] = new long[84];
         itemIndices[1] = new short[84];
         counts[1] = new byte[84][];
         extras[1] = new short[84];
         pairs[1] = new byte[84][];
         ranks[1] = new short[84];

         int slot;
         for(slot = 0; (slot < ids[1].length); slot++) {
            ids[1][slot] = -1L;
         }

         keys = new long[84];

         for(slot = 0; (slot < keys.length); slot++) {
            keys[slot] = -1L;
         }
      }

      byte count = DataReader.readByte2(input);

      for(int i = 0; (i < count); i++) {
         long id;
         // A record whose id is -1 consists of the id alone, and nothing more is read for it.
         if(((id = DataReader.readLong2(input)) != -1L)) {
            short itemIndex = DataReader.readShort2(input);
            byte byteCount;
            byte[] countBytes = new byte[(byteCount = DataReader.readByte2(input))];

            for(int i1 = 0; (i1 < byteCount); i1++) {
               countBytes[i1] = DataReader.readByte2(input);
            }

            short extra = DataReader.readShort2(input);
            byte[] pairBytes = new byte[]{ DataReader.readByte2(input), DataReader.readByte2(input) };
            short rank = DataReader.readShort2(input);
            boolean found = false;
            int i1 = 0;

            // If the id is already stored, its slot is overwritten in place, so a repeated id
            // never takes a second slot.
            while((i1 < ids[1].length)) {
               if((ids[1][i1] == id)) {
                  ids[1][i1] = id;
                  itemIndices[1][i1] = itemIndex;
                  counts[1][i1] = countBytes;
                  extras[1][i1] = extra;
                  pairs[1][i1] = pairBytes;
                  ranks[1][i1] = rank;
                  keys[i1] = key;
                  found = true;
                  break;
               }

               ++i1;
            }

            // Otherwise the first free slot is taken; when all 84 slots are in use, the record is
            // read but not stored.
            if(!found) {
               for(int slot = 0; (slot < ids[1].length); slot++) {
                  if((ids[1][slot] == -1L)) {
                     ids[1][slot] = id;
                     itemIndices[1][slot] = itemIndex;
                     counts[1][slot] = countBytes;
                     extras[1][slot] = extra;
                     pairs[1][slot] = pairBytes;
                     ranks[1][slot] = rank;
                     keys[slot] = key;
                     break;
                  }
               }
            }
         }
      }

   }

   public static void removeEntry(long id) {
      // Only group 1 is searched, and only the first slot with the id is cleared.
      if((ids[1] != null)) {
         for(int i = 0; (i < ids[1].length); i++) {
            if((ids[1][i] == id)) {
               ids[1][i] = -1L;
               itemIndices[1][i] = 0;
               counts[1][i] = null;
               extras[1][i] = 0;
               pairs[1][i] = null;
               ranks[1][i] = 0;
               keys[i] = -1L;
               return;
            }
         }
      }

   }

   public static void removeEntriesByKey(long key) {
      if((ids != null)) {
         if((ids[1] != null)) {
            for(int i = 0; (i < ids[1].length); i++) {
               // Clears every slot whose loadEntries key matches, so one call can free many
               // entries.
               if((keys[i] == key)) {
                  ids[1][i] = -1L;
                  itemIndices[1][i] = 0;
                  counts[1][i] = null;
                  extras[1][i] = 0;
                  pairs[1][i] = null;
                  ranks[1][i] = 0;
                  keys[i] = -1L;
               }
            }
         }

      }
   }

   // Sets groupIndex and entryIndex to the position of the id, or -1 if it is not stored
   private static void locate(long key ) {
      groupIndex = -1;
      entryIndex = -1;

      for(           int i = 0; (i < 2); i++) {
         long[] group = ids[i];
         boolean found = false;
         if((group != null)) {
            for(           int j = 0; (j < group.length); j++) {
               // The -1 test stops a search for -1 from ever matching a free slot.
               if(((group[j] != -1L) && (group[j] == key))) {
                  groupIndex = i;
                  entryIndex = j;
                  found = true;
                  break;
               }
            }
         }

         if(found) {
            break;
         }
      }

   }

   public static long[] getCatalogIds() {
      // Returns the stored group 0 array itself, so a caller's writes to it change the catalog.
      return ((ids == null) || (ids[0] == null))?new long[0]:ids[0];
   }

   public static long[] getActiveIds() {
      if((ids != null)) {
         if((ids[1] != null)) {
            int count = 0;

            // Counts first, then fills, so the result is sized exactly; the -1 free slots fail the
            // >= 0 test and are skipped.
            for(int i = 0; (i < ids[1].length); i++) {
               if((ids[1][i] >= 0L)) {
                  ++count;
               }
            }

            long[] result = new long[count];
            int n = 0;

            for(int j = 0; (j < ids[1].length); j++) {
               if((ids[1][j] >= 0L)) {
                  result[n] = ids[1][j];
                  ++n;
               }
            }

            return result;
         }
      }

      return new long[0];
   }

   public static long[] getIdsByKind(int mask, int kind) {
      long[] result = null;
      int count = 0;
      int i;
      // Bit 1 of mask selects catalog entries and bit 2 selects active entries; with mask 3 the
      // catalog matches come first, followed by the active ones.
      if((ids[0] != null) && (mask & 1) == 1) {
         for(i = 0; (i < ids[0].length); i++) {
            if((IdTable.getExtra((short)itemIndices[0][i]) == kind)) {
               ++count;
            }
         }

         result = new long[count];
         int n = 0;

         for(int j = 0; (j < ids[0].length); j++) {
            if((IdTable.getExtra((short)itemIndices[0][j]) == kind)) {
               result[n] = ids[0][j];
               ++n;
            }
         }
      }

      // The count carries on from the group 0 total, so the new array can hold both groups; the
      // earlier matches are copied to the front and the group 1 matches are added after them.
      if((ids[1] != null) && (mask & 2) == 2) {
         for(i = 0; (i < ids[1].length); i++) {
            if(((ids[1][i] >= 0L) && (IdTable.getExtra((short)itemIndices[1][i]) == kind))) {
               ++count;
            }
         }

         long[] previous = result;
         if((result == null)) {
            previous = new long[0];
         }

         result = new long[count];

         for(i = 0; (i < previous.length); i++) {
            result[i] = previous[i];
         }

         int added = 0;

         for(int j = 0; (j < ids[1].length); j++) {
            if(((ids[1][j] >= 0L) && (IdTable.getExtra((short)itemIndices[1][j]) == kind))) {
               result[previous.length + added] = ids[1][j];
               ++added;
            }
         }
      }

      if((result == null)) {
         result = new long[0];
      }

      return result;
   }

   public static int getCatalogSize() {
      return (ids == null)?0:((ids[0] == null)?0:ids[0].length);
   }

   public static int getLevel(long id) {
      locate(id);
      // Returns 0 for an unknown id; otherwise returns element 0 of the entry's byte list.
      return (groupIndex == -1 || entryIndex == -1)?0:counts[groupIndex][entryIndex][0];
   }

   public static String getQualityName(long id ) {
      int level;
      // Clamps into the label range, so a level of -2 gives label 0 and a level of 5 gives label
      // 3.
      if((level = getLevel(id)) < 0) {
         level = 0;
      }

      if(level >= qualityNames.length) {
         level = qualityNames.length - 1;
      }

      return qualityNames[level];
   }

   public static int getStars(long id) {
      locate(id);
      return (groupIndex == -1 || entryIndex == -1)?0:counts[groupIndex][entryIndex][1];
   }

   public static int getCooldown(long id) {
      locate(id);
      int index;
      // Maps the entry's item index to an IdTable row through indexOfKey; it returns -1 if the id
      // or that row is missing.
      return (groupIndex != -1 && entryIndex != -1 && (index = IdTable.indexOfKey(itemIndices[groupIndex][entryIndex])) >= 0)?IdTable.counts[index]:-1;
   }

   public static int getRange(long id) {
      locate(id);
      int index;
      return (groupIndex != -1 && entryIndex != -1 && (index = IdTable.indexOfKey(itemIndices[groupIndex][entryIndex])) >= 0)?IdTable.kindsList[index]:0;
   }

   public static String getName(long id) {
      locate(id);
      int index;
      return (groupIndex != -1 && entryIndex != -1 && (index = IdTable.indexOfKey(itemIndices[groupIndex][entryIndex])) >= 0)?IdTable.names[index]:"";
   }

   public static int getPower(long id) {
      locate(id);
      int index;
      return (groupIndex != -1 && entryIndex != -1 && (index = IdTable.indexOfKey(itemIndices[groupIndex][entryIndex])) >= 0)?IdTable.extras[index]:0;
   }

   public static String getTypeName(long id) {
      locate(id);
      return (groupIndex == -1 || entryIndex == -1)?"":typeNames[IdTable.getExtra((short)itemIndices[groupIndex][entryIndex])];
   }

   public static String getDescription(long id) {
      locate(id);
      if((groupIndex == -1 || entryIndex == -1)) {
         return "";
      } else {
         int kind;
         // The per-kind frame table is indexed by the entry's level, which is clamped into the
         // table's bounds first.
         short[] frames = SpriteIndex.getFramesById(kind = IdTable.getExtra((short)itemIndices[groupIndex][entryIndex]));
         int level;
         if((level = counts[groupIndex][entryIndex][0]) < 0) {
            level = 0;
         }

         if(level >= frames.length) {
            level = frames.length - 1;
         }

         // Base value plus stars times the frame value at the level; for example, a value of 100,
         // 2 stars and a frame value of 15 give 130.
         int base = IdTable.getValue((short)itemIndices[groupIndex][entryIndex]) + counts[groupIndex][entryIndex][1] * frames[level];
         int kindCopy = kind;
         int index;
         if((index = SpriteIndex.indexOfId(kind)) >= 0) {
            short size = SpriteIndex.sizes[index];
            int value = base;
            short sizeKey = size;
            String description = "";
            int j = 0;

            int found;
            int row;
            // Looks for the IndexTables row whose key equals the sprite size of this kind; if
            // there is none, the result is an empty string.
            for(found = -1; (j < IndexTables.shortTable.length); j++) {
               if((IndexTables.shortTable[j] == sizeKey)) {
                  found = j;
                  break;
               }
            }

            if((row = found) >= 0) {
               for(int col = 0; (col < IndexTables.stringGrid[row].length); col++) {
                  // Puts the number in place of the "#" in each tag-1 template; a later column
                  // overwrites description, so the last tag-1 string in the row wins.
                  if((IndexTables.byteGrid[row][col] == 1)) {
                     String template;
                     int marker;
                     description = ThreadUtil.replaceAt(template = IndexTables.stringGrid[row][col], marker = template.indexOf("#"), (new StringBuffer()).append(value).append("").toString());
                  }
               }
            }

            return description;
         } else {
            return "";
         }
      }
   }

   public static int getBaseValue(long id) {
      locate(id);
      return (groupIndex == -1 || entryIndex == -1)?0:IdTable.getValue((short)itemIndices[groupIndex][entryIndex]);
   }

   public static int getBonus(long id) {
      locate(id);
      if((groupIndex == -1 || entryIndex == -1)) {
         return 0;
      } else {
         int kind;
         // Same clamp as getDescription, but only the stars-times-frame part is returned, without
         // the base value.
         short[] frames = SpriteIndex.getFramesById(kind = IdTable.getExtra((short)itemIndices[groupIndex][entryIndex]));
         int level;
         if((level = counts[groupIndex][entryIndex][0]) < 0) {
            level = 0;
         }

         if(level >= frames.length) {
            level = frames.length - 1;
         }

         return counts[groupIndex][entryIndex][1] * frames[level];
      }
   }

   public static short[] getScaledPair(long id) {
      locate(id);
      if((groupIndex == -1 || entryIndex == -1)) {
         return null;
      } else {
         int kind = IdTable.getExtra((short)itemIndices[groupIndex][entryIndex]);
         byte stars = counts[groupIndex][entryIndex][1];
         byte level = counts[groupIndex][entryIndex][0];
         int scaled = stars + 1;
         int levelIndex = level;
         int kindCopy = kind;
         int index;
         if((index = SpriteIndex.indexOfId(kind)) >= 0) {
            if((levelIndex < 0)) {
               levelIndex = 0;
            }

            if((levelIndex >= SpriteIndex.groups[index].length)) {
               levelIndex = SpriteIndex.groups[index].length - 1;
            }

            short[] pair;
            int amount;
            // Scales the second short of the level's group row by (stars + 1) / 100 with integer
            // division, with a floor of 1; for example, 250 with 3 stars gives 250*4/100 = 10.
            if((amount = (pair = SpriteIndex.groups[index][levelIndex])[1] * scaled / 100) < 1) {
               amount = 1;
            }

            return new short[]{ pair[0], (short)amount };
         } else {
            return null;
         }
      }
   }

   public static String getAttributeName(long id) {
      locate(id);
      if((groupIndex == -1 || entryIndex == -1)) {
         return "";
      } else {
         int kind = IdTable.getExtra((short)itemIndices[groupIndex][entryIndex]);
         String[] names;
         // Builds the label array on every call and indexes it by kind.
         return (names = new String[]{ 
              LocaleStrings.localize(2089, "di_\u653b\u51fb", null), 
              LocaleStrings.localize(2224, "di_\u751f\u547d", null), 
              LocaleStrings.localize(2226, "di_\u62a4\u7532", null), 
              LocaleStrings.localize(1223, "di_\u7edf\u5e05", null) })[kind];
      }
   }

   public static int getBaseStat(long id) {
      locate(id);
      if((groupIndex == -1 || entryIndex == -1)) {
         // Returns -1 for an unknown id; otherwise returns the frame value at the clamped level.
         return -1;
      } else {
         int kind;
         short[] frames = SpriteIndex.getFramesById(kind = IdTable.getExtra((short)itemIndices[groupIndex][entryIndex]));
         int level;
         if((level = counts[groupIndex][entryIndex][0]) < 0) {
            level = 0;
         }

         if(level >= frames.length) {
            level = frames.length - 1;
         }

         return frames[level];
      }
   }

   public static int getTotal(long id) {
      locate(id);
      if((groupIndex == -1 || entryIndex == -1)) {
         return 0;
      } else {
         int kind = IdTable.getExtra((short)itemIndices[groupIndex][entryIndex]);
         // Gives the same total as the base in getDescription: value + stars * frames[level].
         int value = IdTable.getValue((short)itemIndices[groupIndex][entryIndex]);
         short[] frames = SpriteIndex.getFramesById(kind);
         int level;
         if((level = counts[groupIndex][entryIndex][0]) < 0) {
            level = 0;
         }

         if(level >= frames.length) {
            level = frames.length - 1;
         }

         if((frames != null)) {
            short[] frames1 = SpriteIndex.getFramesById(kind);
            value += counts[groupIndex][entryIndex][1] * frames1[level];
         }

         return value;
      }
   }

   public static int diffPower(long id1, long id2) {
      // An unknown id counts as 0; for example, totals of 130 and 100 give 30.
      return getTotal(id1) - getTotal(id2);
   }

   public static int getRank(long id) {
      locate(id);
      return (groupIndex == -1 || entryIndex == -1)?0:extras[groupIndex][entryIndex];
   }

   public static int getVariant(long id, boolean flag) {
      locate(id);
      return (groupIndex == -1 || entryIndex == -1)?0:pairs[groupIndex][entryIndex][flag?1:0];
   }

   public static int getSlot(long id) {
      locate(id);
      return (groupIndex == -1 || entryIndex == -1)?0:ranks[groupIndex][entryIndex];
   }

   public static long getKey(long id) {
      locate(id);
      // Only group 1 has keys, so catalog entries and unknown ids give -1.
      return (groupIndex == 1)?keys[entryIndex]:-1L;
   }

   public static String getNameByIndex(int index) {
      int index1 = index;
      int found;
      // Looks up an IdTable name by key and gives "" when the key is absent.
      return (found = IdTable.indexOfKey(index)) >= 0?IdTable.names[found]:"";
   }
}
