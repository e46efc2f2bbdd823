/*
 * Queues up to ten outgoing entries in parallel static arrays and serializes them into one batch
 * packet on flush, which empties the queue. A separate table of thirty slots keyed by id
 * accumulates byte fragments through merge; clearPending wipes it once nothing is queued and no
 * PacketPoller busy flag is set.
 */
package unnamed;

public final class PacketBatch {
    private static long batchId = 0L;
    static int count = 0;
    private static short[] types = new short[10];
    private static long[] ids = new long[10];
    private static byte[][] payloads = new byte[10][];
    private static boolean dirty = false;
    /**
     * An id of 0 marks a free slot.
     */
    private static long[] pendingIds = new long[30];
    private static byte[][] pendingData = new byte[30][0];

    public static void setBatchId(long id) {
        batchId = id;
    }

    /**
     * Returns false once all ten slots are in use; the entry's id is 0.
     */
    public static boolean addPayload(short type, byte[] payload) {
        if (count < types.length) {
            types[count] = type;
            payloads[count] = payload;
            ids[count] = 0;
            count++;
            return true;
        }
        return false;
    }

    public static boolean addWithId(long id, short type) {
        if (count < types.length) {
            types[count] = type;
            payloads[count] = new byte[0];
            ids[count] = id;
            count++;
            return true;
        }
        return false;
    }

    public static byte[] flush() {
        if (count > 0) {
            // Closing first drops any leftover "packet" buffer. Layout: a UTF header of stored
            // version, auth key and channel joined by backticks, a count byte, then per entry
            // batchId, id, payload length, type and payload bytes; an entry with a 3-byte payload
            // takes 8+8+2+2+3 = 23 bytes.
            String key = "packet";
            DataReader.closeOutput("packet");
            DataReader.createOutput(key);
            String versionAndAuth = "" + ServerConfig.getStoredVersion() + "`" + ServerConfig.getAuthKey();
            String payload = versionAndAuth + "`" + AppConfig.getChannelNum();
            DataReader.writeUTF(key, payload);
            DataReader.writeByte(key, (byte) count);
            for (int i = 0; i < count; i++) {
                DataReader.writeLong(key, batchId);
                DataReader.writeLong(key, ids[i]);
                DataReader.writeShort(key, (short) payloads[i].length);
                DataReader.writeShort(key, types[i]);
                DataReader.writeBytes(key, payloads[i]);
            }

            byte[] bytes = DataReader.toByteArray(key);
            DataReader.closeOutput(key);
            count = 0;
            return bytes;
        }
        return null;
    }

    /**
     * When id has a slot, returns its stored bytes followed by data, e.g. stored {1,2} plus {3}
     * gives {1,2,3}, keeping the result if update is set or freeing the slot otherwise. An unknown
     * id is copied into the first free slot only when update is set; data itself is returned, also
     * when the table is full.
     */
    static byte[] merge(long id, byte[] data, boolean update) {
        for (int i = 0; i < pendingIds.length; i++) {
            if (pendingIds[i] == id) {
                byte[] merged = new byte[pendingData[i].length + data.length];
                for (int j = 0; j < merged.length; j++) {
                    if (j < pendingData[i].length) {
                        merged[j] = pendingData[i][j];
                    } else {
                        merged[j] = data[j - pendingData[i].length];
                    }
                }

                if (update) {
                    pendingData[i] = merged;
                } else {
                    pendingIds[i] = 0;
                    pendingData[i] = new byte[0];
                }
                return merged;
            }
        }

        if (update) {
            for (int i = 0; i < pendingIds.length; i++) {
                if (pendingIds[i] == 0) {
                    dirty = true;
                    pendingIds[i] = id;
                    pendingData[i] = new byte[data.length];
                    for (int j = 0; j < data.length; j++) {
                        pendingData[i][j] = data[j];
                    }
                    return data;
                }
            }
        }
        return data;
    }

    static void clearPending() {
        if (count <= 0 && dirty) {
            boolean idle = true;
            for (int i = 0; i < PacketPoller.busy.length; i++) {
                if (PacketPoller.busy[i]) {
                    idle = false;
                }
            }
            if (idle) {
                dirty = false;
                for (int i = 0; i < pendingIds.length; i++) {
                    pendingIds[i] = 0;
                    pendingData[i] = new byte[0];
                }
            }
        }
    }
}
