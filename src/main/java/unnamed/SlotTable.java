/*
 * Keeps up to 40 slots of item lists received from the server, in parallel arrays: row i of every
 * item array belongs to slotIds[i], and -1 marks a free slot. loadSlots applies one update from a
 * named DataReader input: op 0 frees the slot with the given id, and op 1 fills or replaces it.
 * findSlot maps an id back to its row.
 */
package unnamed;

final class SlotTable {

    static long[] slotIds;
    static long[][] itemIds;
    static byte[][] itemStates;
    static short[][] itemTypes;
    static int[][] itemCounts;
    static int[][] itemTotals;
    static int[][] itemRemainTimes;
    static byte[][] itemFlags;
    static int[][] itemIntervals;
    static long[][] itemLastTimes;
    static long[][] itemCarry;

    SlotTable() { }

    /**
     * Frees the row by setting its id to -1 and nulling the first seven item arrays;
     * itemIntervals, itemLastTimes and itemCarry stay until the row is filled again.
     */
    static void clearSlot(int index) {
        slotIds[index] = -1L;
        itemIds[index] = null;
        itemStates[index] = null;
        itemTypes[index] = null;
        itemCounts[index] = null;
        itemTotals[index] = null;
        itemRemainTimes[index] = null;
        itemFlags[index] = null;
    }

    static void loadSlots(String ioName) {
        // The arrays are allocated lazily on the first update; the -1 fill is needed because 0
        // could be a real id.
        if (slotIds == null) {
            slotIds = new long[40];
            itemIds = new long[40][];
            itemStates = new byte[40][];
            itemTypes = new short[40][];
            itemCounts = new int[40][];
            itemTotals = new int[40][];
            itemRemainTimes = new int[40][];
            itemFlags = new byte[40][];
            itemIntervals = new int[40][];
            itemLastTimes = new long[40][];
            itemCarry = new long[40][];
            for (int i = 0; i < slotIds.length; i++) {
                slotIds[i] = -1L;
            }
        }
        byte op = DataReader.readByte2(ioName);
        long slotId = DataReader.readLong2(ioName);
        // Only the first row with the id is freed; an unknown id changes nothing. Ops other than 0
        // and 1 read only the op and the id.
        if (op == 0) {
            for (int i = 0; i < slotIds.length; i++) {
                if (slotIds[i] == slotId) {
                    clearSlot(i);
                    break;
                }
            }
        } else if (op == 1) {
            int target = -1;
            // A row already holding the id wins; otherwise the first free row is used. Example:
            // row 0 holds id 7 and row 1 is free, so id 9 goes to row 1. A full table with no
            // match leaves target at -1, and the item data is not read.
            for (int i = 0; i < slotIds.length; i++) {
                if (slotIds[i] == slotId) {
                    target = i;
                    break;
                } else if (target < 0 && slotIds[i] < 0L) {
                    target = i;
                }
            }
            if (target >= 0) {
                // Read once so that every item in the update shares the same timestamp.
                long now = GameStateMachine.getElapsed();
                slotIds[target] = slotId;
                byte count = DataReader.readByte2(ioName);
                itemIds[target] = new long[count];
                itemStates[target] = new byte[count];
                itemTypes[target] = new short[count];
                itemCounts[target] = new int[count];
                itemTotals[target] = new int[count];
                itemRemainTimes[target] = new int[count];
                itemFlags[target] = new byte[count];
                itemIntervals[target] = new int[count];
                itemLastTimes[target] = new long[count];
                itemCarry[target] = new long[count];
                for (int i = 0; i < count; i++) {
                    itemIds[target][i] = DataReader.readLong2(ioName);
                    itemStates[target][i] = DataReader.readByte2(ioName);
                    itemTypes[target][i] = DataReader.readShort2(ioName);
                    itemCounts[target][i] = DataReader.readInt2(ioName);
                    itemTotals[target][i] = DataReader.readInt2(ioName);
                    itemRemainTimes[target][i] = DataReader.readInt2(ioName);
                    itemFlags[target][i] = DataReader.readByte2(ioName);
                    itemIntervals[target][i] = DataReader.readInt2(ioName);
                    itemLastTimes[target][i] = now;
                    // The carry is the time left until the next interval boundary: remaining time
                    // 250 with interval 100 leaves a remainder of 50, so the carry is 50;
                    // remaining time 300 gives 0.
                    long remainder = itemRemainTimes[target][i] % itemIntervals[target][i];
                    itemCarry[target][i] = remainder == 0L ? 0L : itemIntervals[target][i] - remainder;
                }
            }
        }
    }

    static int findSlot(long slotId) {
        // Returns -1 before any update has arrived, or when no row holds the id.
        if (slotIds != null) {
            for (int i = 0; i < slotIds.length; i++) {
                if (slotIds[i] == slotId) {
                    return i;
                }
            }
        }
        return -1;
    }
}
