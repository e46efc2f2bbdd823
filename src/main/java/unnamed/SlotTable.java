package unnamed;

/**
 * Up to 40 slots of timed values. A slot id of -1 marks a free slot.
 */
final class SlotTable {

    static long[] slotIds;
    static long[][] slotValues;
    static byte[][] slotTypes;
    static short[][] slotParams;
    static int[][] slotDurations;
    static int[][] slotStarts;
    static int[][] slotAmounts;
    static byte[][] slotFlags;
    static int[][] slotPeriods;
    static long[][] slotLastTicks;
    static long[][] slotNextTicks;

    SlotTable() { }

    static void clearSlot(int index) {
        slotIds[index] = -1L;
        slotValues[index] = null;
        slotTypes[index] = null;
        slotParams[index] = null;
        slotDurations[index] = null;
        slotStarts[index] = null;
        slotAmounts[index] = null;
        slotFlags[index] = null;
    }

    /**
     * The tables are allocated on first call. Op 0 removes a slot and op 1 inserts or replaces
     * one.
     */
    static void loadSlots(String ioName) {
        if (slotIds == null) {
            slotIds = new long[40];
            slotValues = new long[40][];
            slotTypes = new byte[40][];
            slotParams = new short[40][];
            slotDurations = new int[40][];
            slotStarts = new int[40][];
            slotAmounts = new int[40][];
            slotFlags = new byte[40][];
            slotPeriods = new int[40][];
            slotLastTicks = new long[40][];
            slotNextTicks = new long[40][];
            for (int i = 0; i < slotIds.length; i++) {
                slotIds[i] = -1L;
            }
        }
        byte op = StreamStore.readByte2(ioName);
        long slotId = StreamStore.readLong2(ioName);
        if (op == 0) {
            for (int i = 0; i < slotIds.length; i++) {
                if (slotIds[i] == slotId) {
                    clearSlot(i);
                    break;
                }
            }
        } else if (op == 1) {
            int target = -1;
            // An existing id is preferred over the first free slot. When the table is full the
            // record is skipped and its entries are left unread.
            for (int i = 0; i < slotIds.length; i++) {
                if (slotIds[i] == slotId) {
                    target = i;
                    break;
                } else if (target < 0 && slotIds[i] < 0L) {
                    target = i;
                }
            }
            if (target >= 0) {
                long now = GameStateMachine.getElapsed();
                slotIds[target] = slotId;
                byte count = StreamStore.readByte2(ioName);
                slotValues[target] = new long[count];
                slotTypes[target] = new byte[count];
                slotParams[target] = new short[count];
                slotDurations[target] = new int[count];
                slotStarts[target] = new int[count];
                slotAmounts[target] = new int[count];
                slotFlags[target] = new byte[count];
                slotPeriods[target] = new int[count];
                slotLastTicks[target] = new long[count];
                slotNextTicks[target] = new long[count];
                for (int i = 0; i < count; i++) {
                    slotValues[target][i] = StreamStore.readLong2(ioName);
                    slotTypes[target][i] = StreamStore.readByte2(ioName);
                    slotParams[target][i] = StreamStore.readShort2(ioName);
                    slotDurations[target][i] = StreamStore.readInt2(ioName);
                    slotStarts[target][i] = StreamStore.readInt2(ioName);
                    slotAmounts[target][i] = StreamStore.readInt2(ioName);
                    slotFlags[target][i] = StreamStore.readByte2(ioName);
                    slotPeriods[target][i] = StreamStore.readInt2(ioName);
                    slotLastTicks[target][i] = now;
                    // Time left to the next period boundary, e.g. amount 25 with period 10 gives
                    // 5, and amount 30 gives 0.
                    long remainder = slotAmounts[target][i] % slotPeriods[target][i];
                    slotNextTicks[target][i] = remainder == 0L ? 0L : slotPeriods[target][i] - remainder;
                }
            }
        }
    }

    /**
     * Returns the slot index, or -1 when the id is absent or nothing has been loaded.
     */
    static int findSlot(long slotId) {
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
