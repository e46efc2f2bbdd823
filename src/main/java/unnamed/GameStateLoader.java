/*
 * Keeps per-fief state as static parallel arrays: ten fief entries, each with building slots,
 * production totals, timed page lists and merged type/amount lists, filled from payload strings
 * read through DataReader. It also fills unit and tech tables in GameTables and RecordTable2. load
 * must run first: it replaces every per-fief array with ten entries (id -1 when unused), and
 * loadEntry, loadPages and loadBuildings read their fields in a fixed order that the stream must
 * match. tick is the periodic driver: it advances building timers, runs SlotTable production
 * against PlayerInfo's stock and cap, completes research and queues request packets, then
 * refreshes changed fiefs through FiefScreen. Most other methods are index-based getters and
 * setters over the same arrays. clearAll nulls these arrays along with several SlotTable item
 * arrays.
 */
package unnamed;

public final class GameStateLoader {
   /**
    * Fief id per entry, or -1 for an unused entry. The position of an id in this array is the
    * index used by every per-fief array below. It stays null until load runs, so indexOfId returns
    * -1 before that.
    */
   private static long[] fiefIds;
   private static byte[] levels;
   private static byte[] fiefTypes;
   private static String[] names;
   /**
    * Compared with an owner id in idsInGroup and idsForKind, and also read and written through
    * setTimeAt, getTimeAt and cityOf.
    */
   private static long[] ownerIds;
   /**
    * Per-fief values replaced by kind-4 updates in applyUpdate; rateBValues below is replaced by
    * kind-3 updates.
    */
   private static int[] rateAValues;
   private static int[] rateBValues;
   private static short[] recordShorts1;
   private static short[] recordShorts2;
   private static byte[] tiers;
   /**
    * Updated by fief id through loadRecordLevels.
    */
   private static short[] flagValues;
   private static short[] nextValues;
   private static byte[] tierCounts;
   /**
    * Shared across fiefs rather than indexed by fief. Each loadPages call replaces it, so it holds
    * the codes of the last fief loaded. remainTypes and extraCodes behave the same way.
    */
   private static byte[] pageCodes;
   /**
    * Per fief, the page, remain and extra pairs each hold a slot byte and an absolute end time:
    * the clock at load plus the duration that was read.
    */
   private static byte[][] pageSlots;
   private static long[][] pageEndTimes;
   private static byte[] remainTypes;
   private static byte[][] remainSlots;
   private static long[][] remainEndTimes;
   private static byte[] extraCodes;
   private static byte[][] extraSlots;
   private static long[][] extraEndTimes;
   /**
    * Per fief, a type list paired by position with rowAmounts. tick adds produced units here, and
    * loadQueues merges server updates into it. rowTypes2 and rowAmounts2 form a second list that
    * follows the same merge rules.
    */
   private static byte[][] rowTypes;
   private static int[][] rowAmounts;
   private static byte[][] rowTypes2;
   private static int[][] rowAmounts2;
   /**
    * Building slots per fief. load overwrites this default with the first byte of its input before
    * loadBuildings sizes any per-fief building array.
    */
   public static int maxSlots = 12;
   /**
    * Per fief and slot, the building id, or -1 for an empty slot. A SlotTable row belongs to a
    * building by holding the same id in SlotTable.slotIds.
    */
   static long[][] buildingIds;
   /**
    * -1 marks an empty slot; countRowStates counts the other values and getRowStage treats any
    * negative value as empty.
    */
   private static byte[][] buildingStates;
   private static byte[][] buildingLevels;
   /**
    * Time left on a slot's level change. tick counts it down by the clock time since the slot's
    * stamp; a slot with 0 or less is skipped.
    */
   private static int[][] buildingRemain;
   /**
    * One-off amounts that the next tick subtracts from the remaining time and then resets to 0.
    * loadBuildings also forces them to 0.
    */
   private static int[][] buildingReductions;
   /**
    * Clock value of the last count-down step. Its sign carries the direction: when the timer runs
    * out, a positive stamp raises the level and a negative stamp lowers it.
    */
   private static long[][] buildingStamps;
   /**
    * -1 means no position yet. loadBuildings gives every slot past the loaded ones the lowest
    * position still unused.
    */
   private static byte[][] buildingPositions;
   private static byte[][] buildingFlags;
   /**
    * Up to four slot indices whose building tick removed, filled front to back, with -1 for unused
    * entries. A fifth removal before takeFreeSlots is not recorded.
    */
   private static int[] freedSlots = new int[]{-1, -1, -1, -1};
   /**
    * Lowest level for tiers 1 to 5, in ascending order; tierForLevel scans it from the top.
    */
   private static int[] tierThresholds = new int[]{1, 2, 4, 7, 10};

   /**
    * Besides nulling the fields, this makes tick skip its building and production passes and makes
    * indexOfId return -1 until load runs again. RecordTable2's research tables and the GameTables
    * unit data are left as they are.
    */
   public static void clearAll() {
      fiefIds = null;
      levels = null;
      fiefTypes = null;
      names = null;
      ownerIds = null;
      rateAValues = null;
      rateBValues = null;
      recordShorts1 = null;
      recordShorts2 = null;
      tiers = null;
      flagValues = null;
      nextValues = null;
      tierCounts = null;
      pageSlots = null;
      pageEndTimes = null;
      remainSlots = null;
      remainEndTimes = null;
      extraSlots = null;
      extraEndTimes = null;
      rowTypes = null;
      rowAmounts = null;
      rowTypes2 = null;
      rowAmounts2 = null;
      buildingIds = null;
      buildingStates = null;
      buildingLevels = null;
      buildingRemain = null;
      buildingReductions = null;
      buildingStamps = null;
      buildingPositions = null;
      buildingFlags = null;
      SlotTable.slotIds = null;
      SlotTable.itemIds = null;
      SlotTable.itemStates = null;
      SlotTable.itemTypes = null;
      SlotTable.itemCounts = null;
      SlotTable.itemTotals = null;
      SlotTable.itemRemainTimes = null;
      SlotTable.itemFlags = null;
   }

   /**
    * Reads the clock afresh at several points rather than once. The building pass is skipped until
    * load has run, and the research pass until RecordTable2 has its arrays. Fiefs touched by a
    * level change are gathered in changed and refreshed only at the end, once per fief however
    * many of its slots finished.
    */
   public static void tick() {
      boolean[] changed = null;
      long now = GameStateMachine.getElapsed();
      if (buildingRemain != null) {
         // load allocates fiefIds together with buildingRemain, so both are non-null here; the
         // array is sized by the ten fief entries.
         changed = new boolean[fiefIds.length];

         for(int fief = 0; fief < buildingRemain.length; ++fief) {
            // Entries with no loaded fief have no building arrays and are skipped.
            if (buildingRemain[fief] != null) {
               for(int slot = 0; slot < buildingRemain[fief].length; ++slot) {
                  if (buildingRemain[fief][slot] > 0) {
                     long stamp = buildingStamps[fief][slot];
                     // Subtracts the clock time since the last step, using the stamp's absolute
                     // value because its sign only marks direction. Example: remain 5000, stamp
                     // 1000 and now 3000 give 5000 - 2000 = 3000.
                     buildingRemain[fief][slot] = (int)(buildingRemain[fief][slot] - (now - (stamp > 0L ? stamp : -stamp)));
                     // A pending reduction is applied once and then cleared. The result is floored
                     // at 0 here, so 3000 - 4000 becomes 0, which finishes the timer below.
                     if (buildingReductions[fief][slot] != 0) {
                        buildingRemain[fief][slot] -= buildingReductions[fief][slot];
                        if (buildingRemain[fief][slot] < 0) {
                           buildingRemain[fief][slot] = 0;
                        }

                        buildingReductions[fief][slot] = 0;
                     }

                     // a negative timestamp marks a building that is being torn down
                     if (buildingStamps[fief][slot] < 0L) {
                        // Restamping with the current clock while keeping the sign means the next
                        // tick subtracts only the time that passed after this one.
                        buildingStamps[fief][slot] = -now;
                     } else {
                        buildingStamps[fief][slot] = now;
                     }

                     // The timer ran out; the sign of the stamp just written decides whether the
                     // level goes down (negative) or up (positive).
                     if (buildingRemain[fief][slot] <= 0) {
                        if (buildingStamps[fief][slot] < 0L) {
                           // Lowers the level by one. A building that reaches level 0 loses its
                           // id, state and all timers, so getRowStage then reports the slot as
                           // empty.
                           buildingLevels[fief][slot]--;
                           if (buildingLevels[fief][slot] <= 0) {
                              buildingIds[fief][slot] = -1L;
                              buildingStates[fief][slot] = -1;
                              buildingLevels[fief][slot] = 0;
                              buildingRemain[fief][slot] = 0;
                              buildingReductions[fief][slot] = 0;
                              buildingStamps[fief][slot] = 0L;

                              // Stores the freed slot index in the first unused entry of
                              // freedSlots, where takeFreeSlots collects it.
                              for(int k = 0; k < freedSlots.length; ++k) {
                                 if (freedSlots[k] < 0) {
                                    freedSlots[k] = slot;
                                    break;
                                 }
                              }
                           }

                           changed[fief] = true;
                        } else {
                           // Raising the level ends the timer: remain, reductions and stamp all go
                           // to 0, so later ticks skip this slot until a new timer is loaded.
                           buildingLevels[fief][slot]++;
                           buildingRemain[fief][slot] = 0;
                           buildingReductions[fief][slot] = 0;
                           buildingStamps[fief][slot] = 0L;
                           changed[fief] = true;
                        }
                     }
                  }
               }
            }
         }
      }

      // Production pass over SlotTable rows. A row with a negative id is empty and skipped.
      if (SlotTable.slotIds != null) {
         for(int row = 0; row < SlotTable.slotIds.length; ++row) {
            if (SlotTable.slotIds[row] >= 0L) {
               for(int item = 0; item < SlotTable.itemStates[row].length; ++item) {
                  // Only states 0 and 3 are processed below. State 1 items just have their last
                  // time refreshed, so time spent waiting is not later counted as production.
                  // State 2 items are left alone.
                  if (SlotTable.itemStates[row][item] != 0 && SlotTable.itemStates[row][item] != 3) {
                     if (SlotTable.itemStates[row][item] == 1) {
                        SlotTable.itemLastTimes[row][item] = GameStateMachine.getElapsed();
                     }
                  } else {
                     long produced;
                     compute: {
                        if (SlotTable.slotIds[row] >= 0L) {
                           long current = GameStateMachine.getElapsed();
                           byte state = SlotTable.itemStates[row][item];
                           // An item with no count left is forced to state 2 and reports -1. That
                           // ends this row's pass and promotes the next waiting item.
                           if (SlotTable.itemCounts[row][item] == 0 && state != 2) {
                              state = 2;
                              SlotTable.itemStates[row][item] = 2;
                           }

                           if (SlotTable.itemCounts[row][item] == 0 || state == 2) {
                              produced = -1L;
                           } else {
                              // capacity is the room left below the cap from PlayerInfo.getTickC.
                              // unitCost, from DataTable.getLimit for the item type, is the room
                              // that the checks below require for one unit.
                              long stock = PlayerInfo.getTickB();
                              int unitCost = DataTable.getLimit(SlotTable.itemTypes[row][item]);
                              long capacity = PlayerInfo.getTickC() - stock;
                              int interval = SlotTable.itemIntervals[row][item];
                              // State 3 holds an item paused for room. While one unit still does
                              // not fit, it stays paused and its clock moves up, so the wait is
                              // never produced later. Otherwise it resumes as state 0.
                              if (state == 3) {
                                 if (unitCost > capacity) {
                                    SlotTable.itemLastTimes[row][item] = current;
                                    produced = 0L;
                                    break compute;
                                 }

                                 state = 0;
                              }

                              long elapsed = current - SlotTable.itemLastTimes[row][item];
                              // Whole intervals are produced and the remainder is carried to the
                              // next tick. Example: interval 1000, carry 200 and elapsed 2500 give
                              // amount 2700 / 1000 = 2 and carry 700. interval must be non-zero
                              // for this integer division.
                              long amount = (elapsed + SlotTable.itemCarry[row][item]) / interval;
                              SlotTable.itemCarry[row][item] = (elapsed + SlotTable.itemCarry[row][item]) % interval;
                              // Production never exceeds the units still counted on the item.
                              if (amount >= SlotTable.itemCounts[row][item]) {
                                 amount = SlotTable.itemCounts[row][item];
                              }

                              // only as much as still fits into the storage is produced
                              if ((amount + 1L) * unitCost > capacity) {
                                 // Production is capped at what fits, and the intervals of the
                                 // units not produced go back into carry so they come out once
                                 // there is room. Example: capacity 5, unitCost 2, amount 4: (4 +
                                 // 1) * 2 = 10 > 5, so fits = 2, carry grows by 2 intervals and
                                 // the item pauses in state 3. Because the test uses amount + 1,
                                 // the item also pauses when the amount fits exactly but one more
                                 // unit would not.
                                 long fits = capacity / unitCost;
                                 SlotTable.itemCarry[row][item] += (amount - fits) * interval;
                                 amount = fits;
                                 state = 3;
                              }

                              // The count falls by the units produced. Reaching 0 finishes the
                              // item as state 2 even if it was just paused.
                              SlotTable.itemCounts[row][item] = (int)(SlotTable.itemCounts[row][item] - amount);
                              if (SlotTable.itemCounts[row][item] == 0) {
                                 state = 2;
                              }

                              // The remaining time falls by the whole elapsed time, however much
                              // was produced, and is floored at 0.
                              SlotTable.itemRemainTimes[row][item] = (int)(SlotTable.itemRemainTimes[row][item] - elapsed);
                              if (SlotTable.itemRemainTimes[row][item] < 0) {
                                 SlotTable.itemRemainTimes[row][item] = 0;
                              }

                              // Saving the clock and the state closes this step; the next tick
                              // measures elapsed time from here.
                              SlotTable.itemLastTimes[row][item] = current;
                              SlotTable.itemStates[row][item] = state;
                              // The stock grows by the number of units produced, so any later item
                              // in this same tick reads the raised stock.
                              PlayerInfo.setTickB(stock + amount);

                              // Adds the units to the rowAmounts entry whose type equals the item
                              // type, in the fief whose building holds this row's id. Nothing is
                              // added when that fief has no entry of this type. The search stops
                              // at the first fief that holds the id.
                              for(int fief = 0; fief < buildingIds.length; ++fief) {
                                 boolean found = false;

                                 for(int slot = 0; buildingIds[fief] != null && slot < buildingIds[fief].length; ++slot) {
                                    if (buildingIds[fief][slot] == SlotTable.slotIds[row]) {
                                       byte[] types = rowTypes[fief];

                                       for(int k = 0; k < types.length; ++k) {
                                          if (SlotTable.itemTypes[row] != null && types[k] == SlotTable.itemTypes[row][item]) {
                                             rowAmounts[fief][k] = (int)(rowAmounts[fief][k] + amount);
                                             break;
                                          }
                                       }

                                       found = true;
                                       break;
                                    }
                                 }

                                 if (found) {
                                    break;
                                 }
                              }

                              // An item that finished by reaching zero count reports -1, so the
                              // row stops here and hands over to the next waiting item.
                              if (SlotTable.itemStates[row][item] != 2) {
                                 produced = amount;
                              } else {
                                 produced = -1L;
                              }
                           }
                        } else {
                           produced = -1L;
                        }
                     }

                     // A finished or empty item promotes the first state-1 item to state 0 and
                     // ends this row's item loop. The promoted item is first processed on the next
                     // tick.
                     if (produced < 0L) {
                        for(int next = 0; next < SlotTable.itemStates[row].length; ++next) {
                           if (SlotTable.itemStates[row][next] == 1) {
                              SlotTable.itemStates[row][next] = 0;
                              break;
                           }
                        }
                        break;
                     }
                  }
               }

               // A row whose items are all in state 2, including a row with no items, is cleared
               // through SlotTable.clearSlot.
               boolean allDone = true;

               for(int item = 0; item < SlotTable.itemStates[row].length; ++item) {
                  if (SlotTable.itemStates[row][item] != 2) {
                     allDone = false;
                     break;
                  }
               }

               if (allDone) {
                  SlotTable.clearSlot(row);
               }
            }
         }
      }

      // A research entry in state 0 whose end time has passed becomes state 2. Its level goes up
      // by one, its refs and holders become -1 and its end time 0. researchDirty marks it for the
      // request below.
      if (RecordTable2.researchLevels != null) {
         for(int k = 0; k < RecordTable2.researchStates.length; ++k) {
            if (RecordTable2.researchStates[k] == 0 && RecordTable2.researchEndTimes[k] <= GameStateMachine.getElapsed()) {
               RecordTable2.researchStates[k] = 2;
               RecordTable2.researchLevels[k]++;
               RecordTable2.researchRefs[k] = -1L;
               RecordTable2.researchHolders[k] = -1L;
               RecordTable2.researchEndTimes[k] = 0L;
               RecordTable2.researchDirty[k] = true;
            }
         }
      }

      // Each dirty entry has its flag cleared and sends one request carrying its tech id as a
      // short, queued through PacketBatch under code 4677. researchDirty must be at least as long
      // as techIds.
      byte[] techIds = RecordTable2.techIds;
      if (techIds != null) {
         for(int k = 0; k < techIds.length; ++k) {
            boolean dirty = RecordTable2.researchDirty[k];
            RecordTable2.researchDirty[k] = false;
            if (dirty) {
               byte techId = techIds[k];
               String stream = "reqTechResearchInfo";
               // The output stream is named by the same string used for every write. It is
               // created, written, copied to bytes and closed, in that order, before the payload
               // is queued.
               DataReader.createOutput("reqTechResearchInfo");
               DataReader.writeShort(stream, (short)techId);
               byte[] payload = DataReader.toByteArray(stream);
               DataReader.closeOutput(stream);
               PacketBatch.addPayload((short)4677, payload);
            }
         }
      }

      // Each changed fief triggers one FiefScreen.requestFiefInfo call, with first argument 0 and
      // the fief's id.
      if (changed != null) {
         for(int fief = 0; fief < changed.length; ++fief) {
            if (changed[fief]) {
               FiefScreen.requestFiefInfo(0, fiefIds[fief]);
            }
         }
      }

   }

   /**
    * Gives the caller the current array and starts a fresh one, so each freed slot index is
    * returned only once. Unused entries stay -1; for example, one removal in slot 3 returns {3,
    * -1, -1, -1}.
    */
   public static int[] takeFreeSlots() {
      int[] slots = freedSlots;
      freedSlots = new int[]{-1, -1, -1, -1};
      return slots;
   }

   /**
    * Reads maxSlots, then a fief count and, for each fief, its id followed by its loadEntry and
    * loadBuildings data. Every per-fief array is first replaced by a ten-entry array, so the count
    * must not exceed ten, and a new load discards everything loaded before.
    */
   public static void load(String input) {
      maxSlots = DataReader.readByte2(input);
      fiefIds = new long[10];
      levels = new byte[10];
      fiefTypes = new byte[10];
      names = new String[10];
      ownerIds = new long[10];
      rateAValues = new int[10];
      rateBValues = new int[10];
      recordShorts1 = new short[10];
      recordShorts2 = new short[10];
      tiers = new byte[10];
      flagValues = new short[10];
      nextValues = new short[10];
      tierCounts = new byte[10];
      pageSlots = new byte[10][];
      pageEndTimes = new long[10][];
      remainSlots = new byte[10][];
      remainEndTimes = new long[10][];
      extraSlots = new byte[10][];
      extraEndTimes = new long[10][];
      rowTypes = new byte[10][];
      rowAmounts = new int[10][];
      rowTypes2 = new byte[10][];
      rowAmounts2 = new int[10][];
      buildingIds = new long[10][];
      buildingStates = new byte[10][];
      buildingLevels = new byte[10][];
      buildingRemain = new int[10][];
      buildingReductions = new int[10][];
      buildingStamps = new long[10][];
      buildingPositions = new byte[10][];
      buildingFlags = new byte[10][];

      // Unused entries keep id -1, which activeIds and the other id lists filter out.
      for(int k = 0; k < 10; ++k) {
         fiefIds[k] = -1L;
      }

      // count is a signed byte, so a byte read as negative loads no fief.
      byte count = DataReader.readByte2(input);

      for(int k = 0; k < count; ++k) {
         // Storing the id first lets loadEntry and loadBuildings find this entry through
         // indexOfId. If the same id appeared earlier, indexOfId returns that earlier entry, and
         // its data is overwritten.
         fiefIds[k] = DataReader.readLong2(input);
         loadEntry(fiefIds[k], input);
         loadBuildings(fiefIds[k], input);
      }

   }

   /**
    * Reads one fief's fields in stream order: level, type, name, owner id, the two rates, two
    * record shorts, tier, flag, next and tier count, then the page lists and the two type/amount
    * lists. When id is not a loaded fief nothing is read, so the id must already be in fiefIds for
    * the input to stay aligned.
    */
   public static void loadEntry(long id, String input) {
      int index;
      if ((index = indexOfId(id)) >= 0) {
         levels[index] = DataReader.readByte2(input);
         fiefTypes[index] = DataReader.readByte2(input);
         names[index] = DataReader.readUTF2(input);
         ownerIds[index] = DataReader.readLong2(input);
         rateAValues[index] = DataReader.readInt2(input);
         rateBValues[index] = DataReader.readInt2(input);
         recordShorts1[index] = DataReader.readShort2(input);
         recordShorts2[index] = DataReader.readShort2(input);
         tiers[index] = DataReader.readByte2(input);
         flagValues[index] = DataReader.readShort2(input);
         nextValues[index] = DataReader.readShort2(input);
         tierCounts[index] = DataReader.readByte2(input);
         loadPages(index, input);
         byte count = DataReader.readByte2(input);
         // Each list is replaced outright and sized by its own count byte.
         rowTypes[index] = new byte[count];
         rowAmounts[index] = new int[count];

         for(int k = 0; k < count; ++k) {
            rowTypes[index][k] = DataReader.readByte2(input);
            rowAmounts[index][k] = DataReader.readInt2(input);
         }

         byte count2 = DataReader.readByte2(input);
         rowTypes2[index] = new byte[count2];
         rowAmounts2[index] = new int[count2];

         for(int k = 0; k < count2; ++k) {
            rowTypes2[index][k] = DataReader.readByte2(input);
            rowAmounts2[index][k] = DataReader.readInt2(input);
         }
      }

   }

   /**
    * Reads three lists of (slot byte, duration long, code byte) for the fief at index. Each
    * duration becomes an absolute end time by adding the current clock, so the remaining-seconds
    * getters need no stored start. Example: clock 60000 and duration 5000 give an end time of
    * 65000.
    */
   public static void loadPages(int index, String input) {
      long now = GameStateMachine.getElapsed();
      byte count = DataReader.readByte2(input);
      // The code arrays are rebuilt for every fief and are not per fief, so they end up holding
      // the last fief's codes. The slot and end-time arrays are kept per fief.
      pageCodes = new byte[count];
      pageSlots[index] = new byte[count];
      pageEndTimes[index] = new long[count];

      for(int k = 0; k < count; ++k) {
         pageSlots[index][k] = DataReader.readByte2(input);
         pageEndTimes[index][k] = now + DataReader.readLong2(input);
         pageCodes[k] = DataReader.readByte2(input);
      }

      byte count2 = DataReader.readByte2(input);
      remainTypes = new byte[count2];
      remainSlots[index] = new byte[count2];
      remainEndTimes[index] = new long[count2];

      for(int k = 0; k < count2; ++k) {
         remainSlots[index][k] = DataReader.readByte2(input);
         remainEndTimes[index][k] = now + DataReader.readLong2(input);
         remainTypes[k] = DataReader.readByte2(input);
      }

      byte count3 = DataReader.readByte2(input);
      extraCodes = new byte[count3];
      extraSlots[index] = new byte[count3];
      extraEndTimes[index] = new long[count3];

      for(int k = 0; k < count3; ++k) {
         extraSlots[index][k] = DataReader.readByte2(input);
         extraEndTimes[index][k] = now + DataReader.readLong2(input);
         extraCodes[k] = DataReader.readByte2(input);
      }

   }

   /**
    * Rebuilds one fief's building arrays from count entries of (position, id, state, level,
    * remain, reduction, stamp). Each entry is followed by that building's SlotTable data, read by
    * SlotTable.loadSlots. Slots past the loaded ones stay empty with id -1 and state -1 but still
    * receive a free position. An unknown fief id only logs an error and reads nothing.
    */
   public static void loadBuildings(long id, String input) {
      int index;
      if ((index = indexOfId(id)) >= 0) {
         buildingFlags[index] = new byte[maxSlots];
         long now = GameStateMachine.getElapsed();
         buildingIds[index] = new long[maxSlots];
         buildingStates[index] = new byte[maxSlots];
         buildingLevels[index] = new byte[maxSlots];
         buildingRemain[index] = new int[maxSlots];
         buildingReductions[index] = new int[maxSlots];
         buildingStamps[index] = new long[maxSlots];
         buildingPositions[index] = new byte[maxSlots];
         byte count = DataReader.readByte2(input);

         // Every slot starts empty; the loop below overwrites only the first count slots.
         for(int slot = 0; slot < maxSlots; ++slot) {
            buildingIds[index][slot] = -1L;
            buildingStates[index][slot] = -1;
            buildingPositions[index][slot] = -1;
         }

         for(int slot = 0; slot < count; ++slot) {
            // Entries past maxSlots are read and dropped field by field, so the stream stays
            // aligned for the SlotTable data and the fiefs that follow.
            if (slot >= maxSlots) {
               DataReader.readByte2(input);
               DataReader.readLong2(input);
               DataReader.readByte2(input);
               DataReader.readByte2(input);
               DataReader.readInt2(input);
               DataReader.readInt2(input);
               DataReader.readLong2(input);
            } else {
               buildingPositions[index][slot] = DataReader.readByte2(input);
               buildingIds[index][slot] = DataReader.readLong2(input);
               buildingStates[index][slot] = DataReader.readByte2(input);
               buildingLevels[index][slot] = DataReader.readByte2(input);
               buildingRemain[index][slot] = DataReader.readInt2(input);
               buildingReductions[index][slot] = DataReader.readInt2(input);
               buildingStamps[index][slot] = DataReader.readLong2(input);
               // The reduction just read is discarded. Only the stamp's sign survives; its value
               // becomes the current clock, so tick counts remain down from load time.
               buildingReductions[index][slot] = 0;
               if (buildingStamps[index][slot] < 0L) {
                  buildingStamps[index][slot] = -now;
               } else {
                  buildingStamps[index][slot] = now;
               }
            }

            // Runs for every entry, discarded ones included, so each building's SlotTable record
            // must follow it in the stream.
            SlotTable.loadSlots(input);
         }

         // Gives each slot past the loaded ones the lowest position that no slot holds. Example
         // with maxSlots 4 and loaded positions {0, 2}: slot 2 gets position 1, then slot 3 gets
         // position 3.
         for(int slot = count; slot < maxSlots; ++slot) {
            if (buildingPositions[index][slot] < 0) {
               byte[] positions = buildingPositions[index];
               int free;

               // lowest position that no slot uses yet
               for(free = 0; free < maxSlots; ++free) {
                  boolean used = false;

                  for(int other = 0; other < positions.length; ++other) {
                     if (positions[other] >= 0 && positions[other] == free) {
                        used = true;
                        break;
                     }
                  }

                  if (!used) {
                     break;
                  }
               }

               positions[slot] = (byte)free;
            }
         }

      } else {
         // The message reports a failed fief building update, together with the id.
         ThreadUtil.logError("更新封地建筑失败：" + id);
      }
   }

   /**
    * For each listed fief, merges two type/amount lists into rowTypes/rowAmounts and
    * rowTypes2/rowAmounts2. A type that is sent again replaces its old amount, types not sent keep
    * theirs, and any entry with an amount of 0 or less is dropped. Old survivors come first and
    * new entries after. Example: old {A:5, B:3} with new {B:7, C:0} gives {A:5, B:7}. An unknown
    * fief id still has both lists read, keeping the stream aligned, but nothing is stored.
    */
   public static void loadQueues(String input) {
      byte count = DataReader.readByte2(input);

      for(int entry = 0; entry < count; ++entry) {
         long id = DataReader.readLong2(input);
         int index = indexOfId(id);
         byte newCount = DataReader.readByte2(input);
         byte[] newTypes = new byte[newCount];
         int[] newAmounts = new int[newCount];
         int total = 0;

         for(int k = 0; k < newCount; ++k) {
            newTypes[k] = DataReader.readByte2(input);
            newAmounts[k] = DataReader.readInt2(input);
            // total first counts the positive new amounts; the old survivors are added below to
            // size the rebuilt arrays.
            if (newAmounts[k] > 0) {
               ++total;
            }

            if (index >= 0) {
               for(int old = 0; old < rowTypes[index].length; ++old) {
                  // Zeroing the old amount of a type that is sent again removes that entry in the
                  // rebuild, so the new amount takes its place. Only the first old entry of that
                  // type is zeroed.
                  if (rowTypes[index][old] == newTypes[k]) {
                     rowAmounts[index][old] = 0;
                     break;
                  }
               }
            }
         }

         if (index >= 0) {
            byte[] oldTypes = rowTypes[index];
            int[] oldAmounts = rowAmounts[index];

            for(int k = 0; k < oldTypes.length; ++k) {
               if (oldAmounts[k] > 0) {
                  ++total;
               }
            }

            rowTypes[index] = new byte[total];
            rowAmounts[index] = new int[total];
            int pos = 0;

            for(int k = 0; k < oldTypes.length; ++k) {
               if (oldAmounts[k] > 0) {
                  rowTypes[index][pos] = oldTypes[k];
                  rowAmounts[index][pos++] = oldAmounts[k];
               }
            }

            for(int k = 0; k < newTypes.length; ++k) {
               if (newAmounts[k] > 0) {
                  rowTypes[index][pos] = newTypes[k];
                  rowAmounts[index][pos++] = newAmounts[k];
               }
            }
         }

         // The second list follows the same read, zeroing and rebuild steps.
         byte newCount2 = DataReader.readByte2(input);
         byte[] newTypes2 = new byte[newCount2];
         int[] newAmounts2 = new int[newCount2];
         int total2 = 0;

         for(int k = 0; k < newCount2; ++k) {
            newTypes2[k] = DataReader.readByte2(input);
            newAmounts2[k] = DataReader.readInt2(input);
            if (newAmounts2[k] > 0) {
               ++total2;
            }

            if (index >= 0) {
               for(int old = 0; old < rowTypes2[index].length; ++old) {
                  if (rowTypes2[index][old] == newTypes2[k]) {
                     rowAmounts2[index][old] = 0;
                     break;
                  }
               }
            }
         }

         if (index >= 0) {
            byte[] oldTypes = rowTypes2[index];
            int[] oldAmounts = rowAmounts2[index];

            for(int k = 0; k < oldTypes.length; ++k) {
               if (oldAmounts[k] > 0) {
                  ++total2;
               }
            }

            rowTypes2[index] = new byte[total2];
            rowAmounts2[index] = new int[total2];
            int pos = 0;

            for(int k = 0; k < oldTypes.length; ++k) {
               if (oldAmounts[k] > 0) {
                  rowTypes2[index][pos] = oldTypes[k];
                  rowAmounts2[index][pos++] = oldAmounts[k];
               }
            }

            for(int k = 0; k < newTypes2.length; ++k) {
               if (newAmounts2[k] > 0) {
                  rowTypes2[index][pos] = newTypes2[k];
                  rowAmounts2[index][pos++] = newAmounts2[k];
               }
            }
         }
      }

   }

   /**
    * Each pair of fief id and short sets flagValues; ids that are not loaded are read and skipped.
    */
   public static void loadRecordLevels(String input) {
      byte count = DataReader.readByte2(input);

      for(int k = 0; k < count; ++k) {
         long id = DataReader.readLong2(input);
         short value = DataReader.readShort2(input);
         int index;
         if ((index = indexOfId(id)) >= 0) {
            flagValues[index] = value;
         }
      }

   }

   /**
    * Gives the input to RecordTable2.initArrays, the same call loadUnitsSection makes.
    */
   public static void loadResearch(String input) {
      RecordTable2.initArrays(input);
   }

   public static void loadResearchEffects(String input) {
      RecordTable2.loadRecord(input);
   }

   /**
    * Rebuilds every GameTables unit array from a count and per-unit records: key, a skipped byte,
    * name, value, a skipped short, title, icon ids, type, group, then four groups of sections.
    * Each section starts with a kind byte, and only kind 0 (and kind 1 in the second group) has a
    * body read, so any other kind is read as a bare byte. Any exception is printed and stops the
    * read, leaving the tables filled only up to that point.
    */
   public static void loadTechTree(String input) {
      try {
         short count;
         GameTables.unitKeys = new short[count = DataReader.readShort2(input)];
         GameTables.unitValues = new byte[count];
         GameTables.unitNames = new String[count];
         GameTables.unitTitles = new String[count];
         GameTables.unitTypes = new short[count];
         GameTables.unitIcons = new short[count][];
         GameTables.unitGroups = new short[count];
         GameTables.levelCodes = new byte[count][];
         GameTables.levelRanks = new byte[count][];
         GameTables.levelSteps = new byte[count][];
         GameTables.levelGrades = new byte[count][];
         GameTables.levelMarks = new byte[count][];
         GameTables.levelTypes = new byte[count][];
         GameTables.levelValues = new int[count][];
         GameTables.upgradeCosts = new int[count][];
         GameTables.upgradeTimes = new int[count][];
         GameTables.upgradeLimits = new int[count][];
         GameTables.upgradeOutputs = new int[count][];
         GameTables.bonusCosts = new int[count][];
         GameTables.bonusTimes = new int[count][];
         GameTables.bonusLimits = new int[count][];
         GameTables.bonusOutputs = new int[count][];
         GameTables.statValues = new int[count][];
         GameTables.statExtras = new int[count][];
         GameTables.statTotals = new int[count][];
         GameTables.levelFlags = new byte[count][];

         for(int unit = 0; unit < count; ++unit) {
            GameTables.unitKeys[unit] = DataReader.readShort2(input);
            DataReader.readByte2(input);
            GameTables.unitNames[unit] = DataReader.readUTF2(input);
            GameTables.unitValues[unit] = DataReader.readByte2(input);
            DataReader.readShort2(input);
            GameTables.unitTitles[unit] = DataReader.readUTF2(input);
            byte iconCount = DataReader.readByte2(input);
            GameTables.unitIcons[unit] = new short[iconCount];

            for(int k = 0; k < iconCount; ++k) {
               GameTables.unitIcons[unit][k] = DataReader.readShort2(input);
            }

            GameTables.unitTypes[unit] = DataReader.readShort2(input);
            GameTables.unitGroups[unit] = DataReader.readShort2(input);
            byte sections = DataReader.readByte2(input);

            for(int section = 0; section < sections; ++section) {
               if (DataReader.readByte2(input) == 0) {
                  byte rows = DataReader.readByte2(input);
                  GameTables.levelCodes[unit] = new byte[rows];
                  GameTables.levelRanks[unit] = new byte[rows];
                  GameTables.levelSteps[unit] = new byte[rows];
                  GameTables.levelGrades[unit] = new byte[rows];
                  GameTables.levelMarks[unit] = new byte[rows];
                  GameTables.levelTypes[unit] = new byte[rows];
                  GameTables.levelValues[unit] = new int[rows];

                  for(int k = 0; k < rows; ++k) {
                     // Each row carries a 1-based level that sets its array position, so rows may
                     // arrive in any order. Level 3 lands at index 2. A level of 0, or one above
                     // the row count, throws and ends the whole load through the catch below.
                     int level = DataReader.readByte2(input);
                     level--;
                     // Read as shorts but stored as bytes, so values outside -128..127 wrap.
                     GameTables.levelCodes[unit][level] = (byte)DataReader.readShort2(input);
                     GameTables.levelRanks[unit][level] = DataReader.readByte2(input);
                     GameTables.levelSteps[unit][level] = DataReader.readByte2(input);
                     GameTables.levelGrades[unit][level] = (byte)DataReader.readShort2(input);
                     GameTables.levelMarks[unit][level] = DataReader.readByte2(input);
                     GameTables.levelTypes[unit][level] = (byte)DataReader.readShort2(input);
                     GameTables.levelValues[unit][level] = DataReader.readInt2(input);
                     // One trailing byte per row is read and discarded.
                     DataReader.readByte2(input);
                  }
               }
            }

            byte sections2 = DataReader.readByte2(input);

            for(int section = 0; section < sections2; ++section) {
               byte kind;
               // Kind 0 fills the upgrade tables and kind 1 the bonus tables. Both use the same
               // row layout of four ints keyed by level, and a repeated section of either kind
               // replaces the earlier arrays.
               if ((kind = DataReader.readByte2(input)) == 0) {
                  byte rows = DataReader.readByte2(input);
                  GameTables.upgradeCosts[unit] = new int[rows];
                  GameTables.upgradeTimes[unit] = new int[rows];
                  GameTables.upgradeLimits[unit] = new int[rows];
                  GameTables.upgradeOutputs[unit] = new int[rows];

                  for(int k = 0; k < rows; ++k) {
                     int level = DataReader.readByte2(input);
                     level--;
                     GameTables.upgradeCosts[unit][level] = DataReader.readInt2(input);
                     GameTables.upgradeTimes[unit][level] = DataReader.readInt2(input);
                     GameTables.upgradeLimits[unit][level] = DataReader.readInt2(input);
                     GameTables.upgradeOutputs[unit][level] = DataReader.readInt2(input);
                  }
               } else if (kind == 1) {
                  byte rows = DataReader.readByte2(input);
                  GameTables.bonusCosts[unit] = new int[rows];
                  GameTables.bonusTimes[unit] = new int[rows];
                  GameTables.bonusLimits[unit] = new int[rows];
                  GameTables.bonusOutputs[unit] = new int[rows];

                  for(int k = 0; k < rows; ++k) {
                     int level = DataReader.readByte2(input);
                     level--;
                     GameTables.bonusCosts[unit][level] = DataReader.readInt2(input);
                     GameTables.bonusTimes[unit][level] = DataReader.readInt2(input);
                     GameTables.bonusLimits[unit][level] = DataReader.readInt2(input);
                     GameTables.bonusOutputs[unit][level] = DataReader.readInt2(input);
                  }
               }
            }

            byte sections3 = DataReader.readByte2(input);

            for(int section = 0; section < sections3; ++section) {
               if (DataReader.readByte2(input) == 0) {
                  byte rows = DataReader.readByte2(input);
                  GameTables.statValues[unit] = new int[rows];
                  GameTables.statExtras[unit] = new int[rows];
                  GameTables.statTotals[unit] = new int[rows];

                  for(int k = 0; k < rows; ++k) {
                     int level = DataReader.readByte2(input);
                     level--;
                     GameTables.statValues[unit][level] = DataReader.readInt2(input);
                     GameTables.statExtras[unit][level] = DataReader.readInt2(input);
                     GameTables.statTotals[unit][level] = DataReader.readInt2(input);
                  }
               }
            }

            byte sections4 = DataReader.readByte2(input);

            // levelFlags holds one byte per level, placed by the same 1-based level as the other
            // tables.
            for(int section = 0; section < sections4; ++section) {
               if (DataReader.readByte2(input) == 0) {
                  byte rows = DataReader.readByte2(input);
                  GameTables.levelFlags[unit] = new byte[rows];

                  for(int k = 0; k < rows; ++k) {
                     int level = DataReader.readByte2(input);
                     level--;
                     GameTables.levelFlags[unit][level] = DataReader.readByte2(input);
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Rebuilds RecordTable2's tech arrays from a count and per-tech records: id (a short narrowed
    * to a byte), name, kind, icon and level, then three section groups for requirements, tags and
    * effects. Unlike loadTechTree, rows here are stored in stream order, not by level. A section
    * whose kind byte is not 0 has no body read. Any exception is printed and leaves the arrays
    * partly filled.
    */
   public static void loadUnitTypes(String input) {
      try {
         short count;
         RecordTable2.techIds = new byte[count = DataReader.readShort2(input)];
         RecordTable2.techNames = new String[count];
         RecordTable2.techIcons = new short[count];
         RecordTable2.techKinds = new byte[count];
         RecordTable2.techLevels = new byte[count];
         RecordTable2.reqKeys = new byte[count][];
         RecordTable2.reqTypes = new byte[count][];
         RecordTable2.reqLevels = new byte[count][];
         RecordTable2.reqIds = new short[count][];
         RecordTable2.reqKinds = new byte[count][];
         RecordTable2.reqFlags = new byte[count][];
         RecordTable2.reqGroups = new byte[count][];
         RecordTable2.reqAmounts = new int[count][];
         RecordTable2.tagKeys = new byte[count][];
         RecordTable2.tagValues = new int[count][];
         RecordTable2.tagExtras = new int[count][];
         RecordTable2.tagTotals = new int[count][];
         RecordTable2.effectKeys = new byte[count][];
         RecordTable2.effectArgs = new short[count][][];

         for(int tech = 0; tech < count; ++tech) {
            RecordTable2.techIds[tech] = (byte)DataReader.readShort2(input);
            RecordTable2.techNames[tech] = DataReader.readUTF2(input);
            RecordTable2.techKinds[tech] = DataReader.readByte2(input);
            RecordTable2.techIcons[tech] = DataReader.readShort2(input);
            RecordTable2.techLevels[tech] = (byte)DataReader.readShort2(input);
            byte sections = DataReader.readByte2(input);

            for(int section = 0; section < sections; ++section) {
               if (DataReader.readByte2(input) == 0) {
                  byte rows = DataReader.readByte2(input);
                  RecordTable2.reqKeys[tech] = new byte[rows];
                  RecordTable2.reqTypes[tech] = new byte[rows];
                  RecordTable2.reqLevels[tech] = new byte[rows];
                  RecordTable2.reqIds[tech] = new short[rows];
                  RecordTable2.reqKinds[tech] = new byte[rows];
                  RecordTable2.reqFlags[tech] = new byte[rows];
                  RecordTable2.reqGroups[tech] = new byte[rows];
                  RecordTable2.reqAmounts[tech] = new int[rows];

                  for(int k = 0; k < rows; ++k) {
                     RecordTable2.reqKeys[tech][k] = DataReader.readByte2(input);
                     RecordTable2.reqTypes[tech][k] = (byte)DataReader.readShort2(input);
                     RecordTable2.reqLevels[tech][k] = DataReader.readByte2(input);
                     // This field is read as a byte and widened to a short, while the neighbouring
                     // type, kind and group fields are read as shorts and narrowed to bytes.
                     RecordTable2.reqIds[tech][k] = (short)DataReader.readByte2(input);
                     RecordTable2.reqKinds[tech][k] = (byte)DataReader.readShort2(input);
                     RecordTable2.reqFlags[tech][k] = DataReader.readByte2(input);
                     RecordTable2.reqGroups[tech][k] = (byte)DataReader.readShort2(input);
                     RecordTable2.reqAmounts[tech][k] = DataReader.readInt2(input);
                  }
               }
            }

            byte sections2 = DataReader.readByte2(input);

            for(int section = 0; section < sections2; ++section) {
               if (DataReader.readByte2(input) == 0) {
                  byte rows = DataReader.readByte2(input);
                  RecordTable2.tagKeys[tech] = new byte[rows];
                  RecordTable2.tagValues[tech] = new int[rows];
                  RecordTable2.tagExtras[tech] = new int[rows];
                  RecordTable2.tagTotals[tech] = new int[rows];

                  for(int k = 0; k < rows; ++k) {
                     RecordTable2.tagKeys[tech][k] = DataReader.readByte2(input);
                     RecordTable2.tagValues[tech][k] = DataReader.readInt2(input);
                     RecordTable2.tagExtras[tech][k] = DataReader.readInt2(input);
                     RecordTable2.tagTotals[tech][k] = DataReader.readInt2(input);
                  }
               }
            }

            byte sections3 = DataReader.readByte2(input);

            for(int section = 0; section < sections3; ++section) {
               if (DataReader.readByte2(input) == 0) {
                  byte rows = DataReader.readByte2(input);
                  RecordTable2.effectKeys[tech] = new byte[rows];
                  RecordTable2.effectArgs[tech] = new short[rows][];

                  for(int k = 0; k < rows; ++k) {
                     RecordTable2.effectKeys[tech][k] = DataReader.readByte2(input);
                     // Each effect row carries its own argument count, so effectArgs is ragged.
                     // The byte arguments are widened to shorts, the type getStatArray returns.
                     byte argCount = DataReader.readByte2(input);
                     RecordTable2.effectArgs[tech][k] = new short[argCount];

                     for(int arg = 0; arg < argCount; ++arg) {
                        RecordTable2.effectArgs[tech][k][arg] = (short)DataReader.readByte2(input);
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Fills RecordTable2.codes and, for each code, a list of texts. Each text is prefixed by a kind
    * byte. Kinds 0, 1 and 2 are all read the same way as a UTF string; any other kind leaves that
    * entry null and reads no text. formatStat uses only the first text of a code.
    */
   public static void loadStrings(String input) {
      try {
         short count;
         RecordTable2.codes = new byte[count = DataReader.readShort2(input)];
         RecordTable2.names = new String[count][];

         for(int entry = 0; entry < count; ++entry) {
            RecordTable2.codes[entry] = (byte)DataReader.readShort2(input);
            byte textCount = DataReader.readByte2(input);
            RecordTable2.names[entry] = new String[textCount];

            for(int k = 0; k < textCount; ++k) {
               byte kind;
               if ((kind = DataReader.readByte2(input)) == 0) {
                  RecordTable2.names[entry][k] = DataReader.readUTF2(input);
               } else if (kind == 1) {
                  RecordTable2.names[entry][k] = DataReader.readUTF2(input);
               } else if (kind == 2) {
                  RecordTable2.names[entry][k] = DataReader.readUTF2(input);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Applies one update chosen by its leading kind byte. Kinds 3 and 4 set a player-wide rate and
    * then per-fief rate values by id; kind 9 sets the cap that tick reads back through
    * PlayerInfo.getTickC. Kind 14 sets rank and score, and kind 15 a multiplier, in RecordStore2
    * list 0. Any other kind reads nothing more, and entries for unknown ids are read and skipped.
    */
   public static void applyUpdate(String input) {
      byte kind;
      if ((kind = DataReader.readByte2(input)) == 3) {
         PlayerInfo.setRateB(DataReader.readInt2(input));
         byte count = DataReader.readByte2(input);

         for(int k = 0; k < count; ++k) {
            long id = DataReader.readLong2(input);
            int value = DataReader.readInt2(input);
            int index;
            if ((index = indexOfId(id)) >= 0) {
               rateBValues[index] = value;
            }
         }
      } else if (kind == 4) {
         PlayerInfo.setRateA(DataReader.readInt2(input));
         byte count = DataReader.readByte2(input);

         for(int k = 0; k < count; ++k) {
            long id = DataReader.readLong2(input);
            int value = DataReader.readInt2(input);
            int index;
            if ((index = indexOfId(id)) >= 0) {
               rateAValues[index] = value;
            }
         }
      } else if (kind == 9) {
         // Changing this cap changes the capacity tick computes, which can pause production in
         // state 3 or let paused items resume.
         PlayerInfo.setTickC(DataReader.readLong2(input));
      } else if (kind == 14) {
         byte count = DataReader.readByte2(input);

         for(int k = 0; k < count; ++k) {
            long id = DataReader.readLong2(input);
            short rank = DataReader.readShort2(input);
            int score = DataReader.readInt2(input);
            int index;
            if ((index = RecordStore2.indexOf(0, id)) >= 0) {
               RecordStore2.setRank(0, index, rank);
               RecordStore2.setScore(0, index, score);
            }
         }
      } else if (kind == 15) {
         byte count = DataReader.readByte2(input);

         for(int k = 0; k < count; ++k) {
            long id = DataReader.readLong2(input);
            int value = DataReader.readInt2(input);
            int index;
            if ((index = RecordStore2.indexOf(0, id)) >= 0) {
               RecordStore2.setMultiplier(0, index, value);
            }
         }
      }

   }

   /**
    * Linear search over the fief entries, returning the first match, or -1 when nothing matches or
    * before load. Unused entries hold -1, so once load has run an id of -1 matches the first
    * unused entry.
    */
   public static int indexOfId(long id) {
      if (fiefIds != null) {
         for(int k = 0; k < fiefIds.length; ++k) {
            if (id == fiefIds[k]) {
               return k;
            }
         }
      }

      return -1;
   }

   /**
    * Returns the slot whose position equals position, or the last slot index when none does (11
    * with maxSlots 12). A position of -1 never matches.
    */
   public static int findSlotOf(int fief, int position) {
      for(int slot = 0; slot < buildingPositions[fief].length; ++slot) {
         if (buildingPositions[fief][slot] != -1 && buildingPositions[fief][slot] == position) {
            return slot;
         }
      }

      return buildingPositions[fief].length - 1;
   }

   /**
    * Makes two passes, one to size the result and one to fill it, keeping fief order and skipping
    * negative ids. The result is a new array, empty when no fief is loaded.
    */
   public static long[] activeIds() {
      int count = 0;

      for(int k = 0; k < fiefIds.length; ++k) {
         if (fiefIds[k] >= 0L) {
            ++count;
         }
      }

      long[] ids = new long[count];
      int pos = 0;

      for(int k = 0; k < fiefIds.length; ++k) {
         if (fiefIds[k] >= 0L) {
            ids[pos] = fiefIds[k];
            ++pos;
         }
      }

      return ids;
   }

   /**
    * The same two-pass scan, limited to loaded fiefs whose ownerIds value equals owner.
    */
   public static long[] idsInGroup(long owner) {
      int count = 0;

      for(int k = 0; k < fiefIds.length; ++k) {
         if (fiefIds[k] >= 0L && ownerIds[k] == owner) {
            ++count;
         }
      }

      long[] ids = new long[count];
      int pos = 0;

      for(int k = 0; k < fiefIds.length; ++k) {
         if (fiefIds[k] >= 0L && ownerIds[k] == owner) {
            ids[pos] = fiefIds[k];
            ++pos;
         }
      }

      return ids;
   }

   /**
    * Resolves name through ItemStore.findByName, takes the id at that position of
    * ItemStore.allIds, and then filters like idsInGroup. An unknown name yields an empty array.
    */
   public static long[] idsForKind(String name) {
      int found = ItemStore.findByName(name);
      long[] ids;
      if (found >= 0) {
         long owner = ItemStore.allIds()[found];
         int count = 0;

         for(int k = 0; k < fiefIds.length; ++k) {
            if (fiefIds[k] >= 0L && ownerIds[k] == owner) {
               ++count;
            }
         }

         ids = new long[count];
         int pos = 0;

         for(int k = 0; k < fiefIds.length; ++k) {
            if (fiefIds[k] >= 0L && ownerIds[k] == owner) {
               ids[pos] = fiefIds[k];
               ++pos;
            }
         }
      } else {
         ids = new long[0];
      }

      return ids;
   }

   /**
    * Returns the live array, -1 entries included, so writes by the caller change this class's
    * data.
    */
   public static long[] getIds() {
      return fiefIds;
   }

   /**
    * Sized the same way as activeIds, but the copy loop scans only the first count entries. load
    * fills entries from index 0 upward, which places the loaded ids there.
    */
   public static long[] getActiveIds() {
      int count = 0;

      for(int k = 0; k < fiefIds.length; ++k) {
         if (fiefIds[k] >= 0L) {
            ++count;
         }
      }

      long[] ids = new long[count];
      int pos = 0;

      for(int k = 0; k < count; ++k) {
         if (fiefIds[k] >= 0L) {
            ids[pos++] = fiefIds[k];
         }
      }

      return ids;
   }

   public static long getIdAt(int index) {
      return fiefIds[index];
   }

   public static int getLevelAt(int index) {
      return levels[index];
   }

   public static String[] getNames() {
      return names;
   }

   public static void setNameAt(int index, String name) {
      names[index] = name;
   }

   public static String getNameAt(int index) {
      return names[index];
   }

   /**
    * Writes the same ownerIds array that cityOf, idsInGroup and idsForKind read.
    */
   public static void setTimeAt(int index, long value) {
      ownerIds[index] = value;
   }

   public static long getTimeAt(int index) {
      return ownerIds[index];
   }

   /**
    * The world city a fief stands in, looked up by fief id; -1 when the fief is not loaded.
    */
   public static long cityOf(long id) {
      int index;
      return (index = indexOfId(id)) >= 0 ? ownerIds[index] : -1L;
   }

   /**
    * The value is narrowed to a short before it is stored, so values outside the short range wrap:
    * 40000 is stored as -25536. setCountAt does the same for rateBValues.
    */
   public static void setShortAt(int index, int value) {
      rateAValues[index] = (short)value;
   }

   public static int getIntAt(int index) {
      return rateAValues[index];
   }

   public static void setCountAt(int index, int value) {
      rateBValues[index] = (short)value;
   }

   public static int getCountAt(int index) {
      return rateBValues[index];
   }

   /**
    * Counts slots with time left and a non-zero stamp, which covers both directions of change. The
    * result can differ from countActiveSlots only for a slot with remain above 0 and a stamp of 0.
    */
   public static int countActiveRows(int fief) {
      int count = 0;

      for(int slot = 0; slot < buildingStates[fief].length; ++slot) {
         if (buildingRemain[fief][slot] > 0 && (buildingStamps[fief][slot] > 0L || buildingStamps[fief][slot] < 0L)) {
            ++count;
         }
      }

      return count;
   }

   /**
    * While the fief's first extra entry still has at least one whole second left, its slot byte
    * replaces the stored tier.
    */
   public static int getTierAt(int index) {
      byte tier = tiers[index];
      if (extraEndTimes[index].length > 0 && getExtraSecs(index, 0) > 0L) {
         tier = extraSlots[index][0];
      }

      return tier;
   }

   public static int getFlagAt(int index) {
      return flagValues[index];
   }

   public static int getNextAt(int index) {
      return nextValues[index];
   }

   public static int getTierCountAt(int index) {
      return tierCounts[index];
   }

   /**
    * Length of the shared code array from the last loadPages call, not of any one fief's list;
    * remainTypeCount below works the same way.
    */
   public static int pageCodeCount() {
      return pageCodes.length;
   }

   public static int remainTypeCount() {
      return remainTypes.length;
   }

   public static int getPageSlot(int index, int entry) {
      return pageSlots[index][entry];
   }

   /**
    * Seconds left until the stored end time, truncated by integer division and floored at 0.
    * Example: end 65000 and clock 62500 give 2500 / 1000 = 2.
    */
   public static long getPageRemainSecs(int index, int entry) {
      long secs;
      if ((secs = (pageEndTimes[index][entry] - GameStateMachine.getElapsed()) / 1000L) < 0L) {
         secs = 0L;
      }

      return secs;
   }

   public static int getPageCode(int entry) {
      return pageCodes[entry];
   }

   public static int getRemainSlot(int index, int entry) {
      return remainSlots[index][entry];
   }

   /**
    * Same computation as getPageRemainSecs, over the remain list.
    */
   public static long getRemainSecs(int index, int entry) {
      long secs;
      if ((secs = (remainEndTimes[index][entry] - GameStateMachine.getElapsed()) / 1000L) < 0L) {
         secs = 0L;
      }

      return secs;
   }

   public static int getRemainType(int entry) {
      return remainTypes[entry];
   }

   public static int getExtraSlot(int index, int entry) {
      return extraSlots[index][entry];
   }

   /**
    * Same computation over the extra list; getTierAt relies on it returning 0 once an entry has
    * less than a second left.
    */
   public static long getExtraSecs(int index, int entry) {
      long secs;
      if ((secs = (extraEndTimes[index][entry] - GameStateMachine.getElapsed()) / 1000L) < 0L) {
         secs = 0L;
      }

      return secs;
   }

   /**
    * Returns the live array of every fief's types, so changes by the caller are seen by tick and
    * loadQueues.
    */
   public static byte[][] getRowBytesAll() {
      return rowTypes;
   }

   public static void setRowBytes(int index, byte[] types) {
      rowTypes[index] = types;
   }

   public static byte[] getRowBytes(int index) {
      return rowTypes[index];
   }

   public static int sumRowInts(int index) {
      int sum = 0;

      for(int k = 0; k < rowAmounts[index].length; ++k) {
         sum += rowAmounts[index][k];
      }

      return sum;
   }

   public static int[][] getRowIntsAll() {
      return rowAmounts;
   }

   public static void setRowInts(int index, int[] amounts) {
      rowAmounts[index] = amounts;
   }

   /**
    * Amount of the first entry whose type equals type, or 0 when the fief has none, so a missing
    * type and a zero amount look the same.
    */
   public static int findRowInt(int index, int type) {
      for(int k = 0; k < rowTypes[index].length; ++k) {
         if (rowTypes[index][k] == type) {
            return rowAmounts[index][k];
         }
      }

      return 0;
   }

   public static void setRowBytes2(int index, byte[] types) {
      rowTypes2[index] = types;
   }

   public static byte[] getRowBytes2(int index) {
      return rowTypes2[index];
   }

   public static int[][] getRowInts2All() {
      return rowAmounts2;
   }

   public static void setRowInts2(int index, int[] amounts) {
      rowAmounts2[index] = amounts;
   }

   public static int[] getRowInts2(int index) {
      return rowAmounts2[index];
   }

   public static int getRowInt2(int index, int entry) {
      return rowAmounts2[index][entry];
   }

   /**
    * Same lookup over the second type/amount list.
    */
   public static int findRowInt2(int index, int type) {
      for(int k = 0; k < rowTypes2[index].length; ++k) {
         if (rowTypes2[index][k] == type) {
            return rowAmounts2[index][k];
         }
      }

      return 0;
   }

   public static int maxSlotCount() {
      return maxSlots;
   }

   /**
    * Counts occupied slots, those whose state is not -1.
    */
   public static int countRowStates(int fief) {
      byte[] states = buildingStates[fief];
      int count = 0;

      for(int slot = 0; slot < states.length; ++slot) {
         if (states[slot] != -1) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Returns the slot's level, the value tick raises and lowers.
    */
   public static byte getRowReset(int fief, int slot) {
      return buildingLevels[fief][slot];
   }

   public static byte[][] getRowStatesAll() {
      return buildingStates;
   }

   /**
    * Returns the slot's building id, or -1 when the slot is empty.
    */
   public static long getRowTime(int fief, int slot) {
      return buildingIds[fief][slot];
   }

   public static byte getRowState(int fief, int slot) {
      return buildingStates[fief][slot];
   }

   /**
    * Returns 0 for an empty slot, 2 while a timer runs with a positive stamp (tick will raise the
    * level), 3 while it runs with a negative stamp (tick will lower it), and 1 otherwise, which
    * includes an occupied slot whose timer has ended.
    */
   public static int getRowStage(int fief, int slot) {
      if (buildingStates[fief][slot] < 0) {
         return 0;
      } else {
         if (buildingRemain[fief][slot] > 0) {
            if (buildingStamps[fief][slot] > 0L) {
               return 2;
            }

            if (buildingStamps[fief][slot] < 0L) {
               return 3;
            }
         }

         return 1;
      }
   }

   public static int getRowCount(int fief, int slot) {
      return buildingRemain[fief][slot];
   }

   /**
    * Returns the slot's position, the value findSlotOf matches on.
    */
   public static byte getRowKind(int fief, int slot) {
      return buildingPositions[fief][slot];
   }

   /**
    * Slots past the flags array report 1.
    */
   public static byte getRowKindOrDefault(int fief, int slot) {
      if (slot >= buildingFlags[fief].length) {
         return 1;
      } else {
         return buildingFlags[fief][slot];
      }
   }

   /**
    * For a known unit key, returns the number of level rows when id is the fief at entry 0, and
    * the unit's value byte for any other id, unknown ids included. Returns -1 for an unknown key.
    */
   public static int getUnitValue(long id, int key) {
      int index;
      if ((index = GameTables.indexOfKey(key)) >= 0) {
         if (indexOfId(id) == 0) {
            return GameTables.levelCodes[index].length;
         }

         return GameTables.unitValues[index];
      } else {
         return -1;
      }
   }

   public static String getUnitName(int key) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 ? GameTables.unitNames[index] : "";
   }

   public static String getUnitTitle(int key) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 ? GameTables.unitTitles[index] : "";
   }

   public static int getUnitType(int key) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 ? GameTables.unitTypes[index] : -1;
   }

   /**
    * Maps level to a tier through tierForLevel, using tier 1 when it returns 0, and passes that
    * tier's icon through PathHelper.mapResourceId. Example: level 5 gives tier 3 and icon index 2.
    * The unit needs at least as many icons as the tier.
    */
   public static int getUnitTier(int key, int level) {
      int index;
      if ((index = GameTables.indexOfKey(key)) >= 0) {
         return PathHelper.mapResourceId(GameTables.unitIcons[index][(tierForLevel(level) <= 0 ? 1 : tierForLevel(level)) - 1]);
      } else {
         return -1;
      }
   }

   /**
    * Returns the index, counted from 1, of the highest threshold that level reaches, or 0 below
    * the first. With {1, 2, 4, 7, 10}, level 6 gives 3 and level 12 gives 5.
    */
   public static int tierForLevel(int level) {
      int tier = 0;

      for(int k = tierThresholds.length - 1; k >= 0; --k) {
         if (level >= tierThresholds[k]) {
            tier = k + 1;
            break;
         }
      }

      return tier;
   }

   public static int getUnitGroup(int key) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 ? GameTables.unitGroups[index] : -1;
   }

   /**
    * level is 1-based, matching how loadTechTree stored the rows, and -1 comes back for an unknown
    * key. Effects 2 to 6 and 11 read their own tables the same way.
    */
   public static int getUnitEffect(int key, int level) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 ? GameTables.levelCodes[index][level - 1] : -1;
   }

   public static int getUnitEffect2(int key, int level) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 ? GameTables.levelRanks[index][level - 1] : -1;
   }

   public static int getUnitEffect3(int key, int level) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 ? GameTables.levelGrades[index][level - 1] : -1;
   }

   public static int getUnitEffect4(int key, int level) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 ? GameTables.levelTypes[index][level - 1] : -1;
   }

   public static int getUnitEffect5(int key, int level) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 ? GameTables.upgradeCosts[index][level - 1] : -1;
   }

   public static int getUnitEffect6(int key, int level) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 ? GameTables.upgradeTimes[index][level - 1] : -1;
   }

   /**
    * Reads upgradeOutputs by 1-based level. For any key other than 1 and 2, levels above 10 read
    * the level-10 row, so level 14 reads index 9.
    */
   public static int getUnitEffect7(int key, int level) {
      int index;
      if ((index = GameTables.indexOfKey(key)) >= 0) {
         // only keys 1 and 2 have rows beyond level 10
         if (key != 1 && key != 2 && level > 10) {
            level = 10;
         }

         return GameTables.upgradeOutputs[index][level - 1];
      } else {
         return -1;
      }
   }

   /**
    * A unit may have no stat tables, in which case this and the next two getters return 0 rather
    * than -1.
    */
   public static int getUnitEffect8(int key, int level) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 && GameTables.statValues[index] != null ? GameTables.statValues[index][level - 1] : 0;
   }

   public static int getUnitEffect9(int key, int level) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 && GameTables.statExtras[index] != null ? GameTables.statExtras[index][level - 1] : 0;
   }

   public static int getUnitEffect10(int key, int level) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 && GameTables.statTotals[index] != null ? GameTables.statTotals[index][level - 1] : 0;
   }

   /**
    * Counts slots with time left in either direction; a fief without building arrays gives 0.
    */
   public static int countActiveSlots(int fief) {
      int count = 0;
      if (buildingRemain[fief] != null) {
         for(int slot = 0; slot < buildingRemain[fief].length; ++slot) {
            if (buildingRemain[fief][slot] > 0) {
               ++count;
            }
         }
      }

      return count;
   }

   public static int getUnitEffect11(int key, int level) {
      int index;
      return (index = GameTables.indexOfKey(key)) >= 0 ? GameTables.levelFlags[index][level - 1] : -1;
   }

   /**
    * True when some research entry's holder equals id. -1 is ruled out first because tick writes
    * -1 into the holders of finished research.
    */
   public static boolean isKnownId(long id) {
      if (id == -1L) {
         return false;
      } else {
         for(int k = 0; k < RecordTable2.researchHolders.length; ++k) {
            if (RecordTable2.researchHolders[k] == id) {
               return true;
            }
         }

         return false;
      }
   }

   public static byte[] getGroupsArray() {
      return RecordTable2.techIds;
   }

   /**
    * Research level for key through RecordTable2.findKey, or 0 when the key is unknown. getStatB
    * returns the state instead; tick checks entries in state 0 for expiry and sets them to 2.
    */
   public static int getStatA(int key) {
      int index;
      return (index = RecordTable2.findKey(key)) >= 0 ? RecordTable2.researchLevels[index] : 0;
   }

   public static int getStatB(int key) {
      int index;
      return (index = RecordTable2.findKey(key)) >= 0 ? RecordTable2.researchStates[index] : 0;
   }

   /**
    * Counts research entries in state 0, the entries tick checks for expiry.
    */
   public static int countIdleRows() {
      int count = 0;

      for(int k = 0; k < RecordTable2.researchStates.length; ++k) {
         if (RecordTable2.researchStates[k] == 0) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Counts building slots in all fiefs whose stored state byte is 3. This is the state byte, not
    * getRowStage's value 3.
    */
   public static int countRowsStage3() {
      int count = 0;
      if (buildingStates != null) {
         for(int fief = 0; fief < buildingStates.length; ++fief) {
            if (buildingStates[fief] != null) {
               for(int slot = 0; slot < buildingStates[fief].length; ++slot) {
                  if (buildingStates[fief][slot] == 3) {
                     ++count;
                  }
               }
            }
         }
      }

      return count;
   }

   public static long getStatC(int key) {
      int index;
      return (index = RecordTable2.findKey(key)) >= 0 ? RecordTable2.researchRefs[index] : 0L;
   }

   /**
    * Whole seconds until the research end time, floored at 0. Once tick completes an entry its end
    * time is 0, so this returns 0.
    */
   public static int getStatRemain(int key) {
      int index;
      if ((index = RecordTable2.findKey(key)) >= 0) {
         int secs;
         if ((secs = (int)((RecordTable2.researchEndTimes[index] - GameStateMachine.getElapsed()) / 1000L)) < 0) {
            secs = 0;
         }

         return secs;
      } else {
         return 0;
      }
   }

   public static String getStatName(int key) {
      int index;
      return (index = RecordTable2.findKey(key)) >= 0 ? RecordTable2.techNames[index] : null;
   }

   public static int getStatIcon(int key) {
      int index;
      return (index = RecordTable2.findKey(key)) >= 0 ? RecordTable2.techIcons[index] : -1;
   }

   public static int getStatKind(int key) {
      int index;
      return (index = RecordTable2.findKey(key)) >= 0 ? RecordTable2.techKinds[index] : 0;
   }

   public static int getStatLevel(int key) {
      int index;
      return (index = RecordTable2.findKey(key)) >= 0 ? RecordTable2.techLevels[index] : 0;
   }

   /**
    * RecordTable2.findFrame picks the requirement row, and reqTypes is read from it; getStatValueB
    * reads reqLevels from the same row. Both return -1 when the key or row is unknown.
    */
   public static int getStatValueA(int key, int tag) {
      int index;
      int frame;
      if ((index = RecordTable2.findKey(key)) >= 0 && (frame = RecordTable2.findFrame(key, tag)) >= 0) {
         return RecordTable2.reqTypes[index][frame];
      } else {
         return -1;
      }
   }

   public static int getStatValueB(int key, int tag) {
      int index;
      int frame;
      if ((index = RecordTable2.findKey(key)) >= 0 && (frame = RecordTable2.findFrame(key, tag)) >= 0) {
         return RecordTable2.reqLevels[index][frame];
      } else {
         return -1;
      }
   }

   /**
    * Tag rows come from RecordTable2.findTagIndex: this returns tagValues, and getStatValueD
    * returns tagTotals from the same row.
    */
   public static int getStatValueC(int key, int tag) {
      int index;
      int entry;
      if ((index = RecordTable2.findKey(key)) >= 0 && (entry = RecordTable2.findTagIndex(key, tag)) >= 0) {
         return RecordTable2.tagValues[index][entry];
      } else {
         return -1;
      }
   }

   public static int getStatValueD(int key, int tag) {
      int index;
      int entry;
      if ((index = RecordTable2.findKey(key)) >= 0 && (entry = RecordTable2.findTagIndex(key, tag)) >= 0) {
         return RecordTable2.tagTotals[index][entry];
      } else {
         return -1;
      }
   }

   /**
    * Searches the key's effect rows for tag and returns that row's stored argument array, or null
    * when the key or tag is unknown.
    */
   public static short[] getStatArray(int key, int tag) {
      int index;
      if ((index = RecordTable2.findKey(key)) >= 0) {
         int entry;
         search: {
            int inner;
            if ((inner = index) >= 0) {
               for(int k = 0; k < RecordTable2.effectKeys[inner].length; ++k) {
                  if (RecordTable2.effectKeys[inner][k] == tag) {
                     entry = k;
                     break search;
                  }
               }
            }

            entry = -1;
         }

         if (entry >= 0) {
            return RecordTable2.effectArgs[index][entry];
         }
      }

      return null;
   }

   /**
    * Uses the first text of the first entry in RecordTable2.codes equal to code. Returns an empty
    * string when args is null, the code is unknown or it has no texts, and returns the text
    * unchanged when args is empty. Arguments beyond the number of '#' marks are skipped because
    * indexOf then returns -1, and marks beyond the number of arguments stay in the text.
    */
   public static String formatStat(int code, short[] args) {
      if (args == null) {
         return "";
      } else {
         int index = -1;

         for(int k = 0; k < RecordTable2.codes.length; ++k) {
            if (RecordTable2.codes[k] == code) {
               index = k;
               break;
            }
         }

         String[] texts;
         if (index >= 0 && (texts = RecordTable2.names[index]).length >= 1) {
            if (args.length > 0) {
               // Concatenating with an empty string turns a null first text into the text "null".
               String text = texts[0] + "";

               // each "#" is replaced by the next argument in turn
               for(int k = 0; k < args.length; ++k) {
                  int at;
                  if ((at = text.indexOf("#")) >= 0) {
                     text = ThreadUtil.replaceAt(text, at, args[k] + "");
                  }
               }

               return text;
            } else {
               return texts[0];
            }
         } else {
            return "";
         }
      }
   }

   /**
    * Counts items not yet in state 2, across SlotTable rows whose id belongs to a building of this
    * fief.
    */
   public static int countMatchingRows(int fief) {
      int count = 0;

      for(int row = 0; row < SlotTable.slotIds.length; ++row) {
         if (SlotTable.slotIds[row] >= 0L) {
            boolean owned = false;

            for(int slot = 0; slot < buildingIds[fief].length; ++slot) {
               if (buildingIds[fief][slot] == SlotTable.slotIds[row]) {
                  owned = true;
                  break;
               }
            }

            byte[] states;
            if (owned && (states = SlotTable.itemStates[row]) != null) {
               for(int k = 0; k < states.length; ++k) {
                  if (states[k] != 2) {
                     ++count;
                  }
               }
            }
         }
      }

      return count;
   }

   public static void loadRecords(String input) {
      SlotTable.loadSlots(input);
   }

   /**
    * Finds the SlotTable row holding this slot's building id and returns its stored item array, or
    * null when no row matches. The sibling getters below do the same for states, types, counts,
    * totals and remaining times.
    */
   public static long[] getRowIdsArray(int fief, int slot) {
      long id = buildingIds[fief][slot];
      int index;
      return (index = SlotTable.findSlot(id)) >= 0 ? SlotTable.itemIds[index] : null;
   }

   public static byte[] getRowBytesArray(int fief, int slot) {
      long id = buildingIds[fief][slot];
      int index;
      return (index = SlotTable.findSlot(id)) >= 0 ? SlotTable.itemStates[index] : null;
   }

   public static short[] getRowShortsArray(int fief, int slot) {
      long id = buildingIds[fief][slot];
      int index;
      return (index = SlotTable.findSlot(id)) >= 0 ? SlotTable.itemTypes[index] : null;
   }

   public static int[] getRowIntsArray(int fief, int slot) {
      long id = buildingIds[fief][slot];
      int index;
      return (index = SlotTable.findSlot(id)) >= 0 ? SlotTable.itemCounts[index] : null;
   }

   public static int[] getRowInts3Array(int fief, int slot) {
      long id = buildingIds[fief][slot];
      int index;
      return (index = SlotTable.findSlot(id)) >= 0 ? SlotTable.itemTotals[index] : null;
   }

   public static int[] getRowInts4Array(int fief, int slot) {
      long id = buildingIds[fief][slot];
      int index;
      return (index = SlotTable.findSlot(id)) >= 0 ? SlotTable.itemRemainTimes[index] : null;
   }

   /**
    * Makes two passes over every fief's slots: the first counts those with state byte 3, the
    * second collects their building ids in fief and slot order.
    */
   public static long[] getStageThreeIds() {
      int count = 0;

      for(int fief = 0; fief < buildingStates.length; ++fief) {
         if (buildingStates[fief] != null) {
            for(int slot = 0; slot < buildingStates[fief].length; ++slot) {
               if (buildingStates[fief][slot] == 3) {
                  ++count;
               }
            }
         }
      }

      long[] ids = new long[count];
      int pos = 0;

      for(int fief = 0; fief < buildingStates.length; ++fief) {
         if (buildingStates[fief] != null) {
            for(int slot = 0; slot < buildingStates[fief].length; ++slot) {
               if (buildingStates[fief][slot] == 3) {
                  ids[pos++] = buildingIds[fief][slot];
               }
            }
         }
      }

      return ids;
   }

   /**
    * First building id in the fief whose state byte is 3, or -1.
    */
   public static long getStageThreeId(int fief) {
      if (buildingStates[fief] != null) {
         for(int slot = 0; slot < buildingStates[fief].length; ++slot) {
            if (buildingStates[fief][slot] == 3) {
               return buildingIds[fief][slot];
            }
         }
      }

      return -1L;
   }

   /**
    * Finds the fief holding buildingId. Mode 0 returns that fief's id and any other mode its entry
    * index, both as long, or -1 when no fief holds it. A buildingId of -1 matches the first empty
    * slot.
    */
   public static long findRelatedId(long buildingId, int mode) {
      for(int fief = 0; fief < buildingIds.length; ++fief) {
         if (buildingIds[fief] != null) {
            for(int slot = 0; slot < buildingIds[fief].length; ++slot) {
               if (buildingIds[fief][slot] == buildingId) {
                  if (mode == 0) {
                     return fiefIds[fief];
                  }

                  return (long)fief;
               }
            }
         }
      }

      return -1L;
   }

   /**
    * Returns the slot index of buildingId in the first fief that holds it, or -1.
    */
   public static int indexOfGroup(long buildingId) {
      for(int fief = 0; fief < buildingIds.length; ++fief) {
         if (buildingIds[fief] != null) {
            for(int slot = 0; slot < buildingIds[fief].length; ++slot) {
               if (buildingIds[fief][slot] == buildingId) {
                  return slot;
               }
            }
         }
      }

      return -1;
   }

   public static void loadUnitsSection(String input) {
      RecordTable2.initArrays(input);
   }

   /**
    * Reads a fief id and then that fief's buildings in the loadBuildings layout. The fief must
    * already be loaded; otherwise only an error is logged and the building bytes stay unread.
    */
   public static void loadIdEntry(String input) {
      long id = DataReader.readLong2(input);
      loadBuildings(id, input);
   }
}
