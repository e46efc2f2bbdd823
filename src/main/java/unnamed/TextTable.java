/*
 * Loads two server tables through DataReader and joins them in formatMessage. loadIndex fills
 * per-message arrays: id, name, kind, key and argument numbers. loadDetails fills the
 * ResourceTables arrays, where each row has a short value, a string, a byte, two byte lists and a
 * typed string list. formatMessage looks up a message by id, finds the detail row whose short
 * value equals the message's key, and fills the first type-1 string of that row with the
 * arguments. Both loads must run before formatMessage.
 */
package unnamed;

public final class TextTable {

    private static short[] ids;
    private static String[] names;
    private static byte[] kinds;
    private static short[] sortKeys;
    private static short[][] argLists;

    public TextTable() { }

    public static void loadIndex(String ioName) {
        // Each entry is read as: short id, UTF name, byte kind, short key, then a byte count
        // followed by that many shorts. Every call replaces the previous contents.
        short total = DataReader.readShort2(ioName);
        ids = new short[total];
        names = new String[total];
        ids = new short[total];
        kinds = new byte[total];
        sortKeys = new short[total];
        argLists = new short[total][];
        for (int i = 0; i < total; i++) {
            ids[i] = DataReader.readShort2(ioName);
            names[i] = DataReader.readUTF2(ioName);
            kinds[i] = DataReader.readByte2(ioName);
            sortKeys[i] = DataReader.readShort2(ioName);
            byte argCount = DataReader.readByte2(ioName);
            argLists[i] = new short[argCount];
            for (int j = 0; j < argCount; j++) {
                argLists[i][j] = DataReader.readShort2(ioName);
            }
        }
    }

    public static void loadDetails(String ioName) {
        // Each row is read as: short, UTF, byte, then a counted byte list (A), a counted byte list
        // (B), and a count followed by type-byte/UTF pairs. Types other than 0 to 2 read no
        // string.
        short total = DataReader.readShort2(ioName);
        ResourceTables.shortValues = new short[total];
        ResourceTables.stringValues = new String[total];
        ResourceTables.byteValues = new byte[total];
        ResourceTables.byteGridA = new byte[total][];
        ResourceTables.byteGridB = new byte[total][];
        ResourceTables.byteGridC = new byte[total][];
        ResourceTables.stringGrid = new String[total][];
        for (int i = 0; i < total; i++) {
            ResourceTables.shortValues[i] = DataReader.readShort2(ioName);
            ResourceTables.stringValues[i] = DataReader.readUTF2(ioName);
            ResourceTables.byteValues[i] = DataReader.readByte2(ioName);
            byte colCount = DataReader.readByte2(ioName);
            ResourceTables.byteGridA[i] = new byte[colCount];
            for (int j = 0; j < colCount; j++) {
                ResourceTables.byteGridA[i][j] = DataReader.readByte2(ioName);
            }
            byte colCount2 = DataReader.readByte2(ioName);
            ResourceTables.byteGridB[i] = new byte[colCount2];
            for (int j = 0; j < colCount2; j++) {
                ResourceTables.byteGridB[i][j] = DataReader.readByte2(ioName);
            }
            byte colCount3 = DataReader.readByte2(ioName);
            ResourceTables.stringGrid[i] = new String[colCount3];
            ResourceTables.byteGridC[i] = new byte[colCount3];
            for (int j = 0; j < colCount3; j++) {
                ResourceTables.byteGridC[i][j] = DataReader.readByte2(ioName);
                if (ResourceTables.byteGridC[i][j] == 0) {
                    ResourceTables.stringGrid[i][j] = DataReader.readUTF2(ioName);
                } else if (ResourceTables.byteGridC[i][j] == 1) {
                    ResourceTables.stringGrid[i][j] = DataReader.readUTF2(ioName);
                } else if (ResourceTables.byteGridC[i][j] == 2) {
                    // A type-2 entry stops the read of that row's list, leaving any later slots
                    // null.
                    ResourceTables.stringGrid[i][j] = DataReader.readUTF2(ioName);
                    break;
                }
            }
        }
    }

    public static String formatMessage(int msgId) {
        // The int id is compared against the short ids after widening.
        long target = msgId;
        int idIndex = -1;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == target) {
                idIndex = i;
                break;
            }
        }
        if (idIndex >= 0) {
            short key = sortKeys[idIndex];
            short[] args = argLists[idIndex];
            int argIdx = 1;
            for (int i = 0; i < ResourceTables.shortValues.length; i++) {
                if (ResourceTables.shortValues[i] == key) {
                    for (int j = 0; j < ResourceTables.byteGridC[i].length; j++) {
                        if (ResourceTables.byteGridC[i][j] == 1) {
                            String text = ResourceTables.stringGrid[i][j];
                            // Arguments are applied in order, each as decimal text through
                            // ThreadUtil.replaceAt at the first "#" found in the updated text; an
                            // argument is skipped when no "#" is found.
                            for (int k = 0; k < args.length; k++) {
                                int pos;
                                if ((pos = text.indexOf("#")) >= 0) {
                                    text = ThreadUtil.replaceAt(text, pos, args[k] + "");
                                }
                            }
                            return text;
                        }
                    }
                    // A matching row without a type-1 entry returns "" without checking later
                    // rows; an unknown id or key also ends with "".
                    return "";
                }
            }
        }
        return "";
    }
}
