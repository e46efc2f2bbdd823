/*
 * Translates resource ids through a table read once from a bundled script file; the id comes back
 * unchanged when CopyerList mode is 0 or no row matches.
 */
package unnamed;

public final class PathHelper {
    private static short[][] mapping;
    private static boolean loaded = false;

    public static short mapResourceId(short id) {
        if (CopyerList.getMode() == 0) return id;
        if (!loaded) {
            String name;
            DataReader.openResource("/script/scriptResMapping.sc", name = "residmapping");
            String copy = name;
            short count;
            mapping = new short[count = DataReader.readShort2(name)][2];
            for (int i = 0; i < count; ++i) {
                // Each row begins with a short that is skipped, then two ints cut down to short:
                // the source id and its replacement.
                DataReader.readShort2(copy);
                mapping[i][0] = (short) DataReader.readInt2(copy);
                mapping[i][1] = (short) DataReader.readInt2(copy);
            }
            DataReader.closeInput(name);
            loaded = true;
        }
        if (mapping == null) return id;
        for (int i = 0; i < mapping.length; ++i) {
            if (mapping[i][0] == id) return mapping[i][1];
        }
        return id;
    }
}
