package unnamed;

/**
 * Text variants of the item effects (scriptItemEffect.sc), filled by ItemDatabase.loadItemStrings:
 * for each effect id a list of texts, each tagged with the code that ItemDatabase.buildItemText
 * matches against the number of values the item gives the effect. The arrays are parallel and
 * indexed by the position indexOfId returns.
 */
final class ItemTextTable {
    static short[] ids;
    static String[][] texts;
    static byte[][] codes;

    /**
     * Position of the effect id, or -1 when it is absent or nothing is loaded yet; the first of
     * duplicate ids wins.
     */
    static int indexOfId(int id) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == id) {
                    return i;
                }
            }
        }
        return -1;
    }
}
