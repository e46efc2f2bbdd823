/*
 * Keeps item records in parallel static arrays, where one position holds every field of one
 * record. load reads a count and then each record field by field through DataReader, discarding
 * the fields it does not keep. Each lookup turns an id into a position through indexOf's linear
 * scan and returns an empty or default value when the id is unknown or nothing is loaded. getLinks
 * pairs each link id of a record with its weight.
 */
package unnamed;

public final class ItemData
{
    // 数据
    private static short[] ids;
    private static String[] names;
    private static short[] levels;
    private static String[] infos;
    public static String[] subtitles;
    private static String[] tips;
    private static byte[] categories;
    private static byte[] tiers;
    public static String[] extras;
    public static String[] notes;
    public static String[] sounds;
    public static short[][] relatedIds;
    private static short[][] linkIds;
    private static short[][] linkWeights;
    public static String[] captions;
    
    /**
     * Returns a new n-by-2 array of {link id, weight} pairs, or null for an unknown id. The size
     * comes from linkIds, so that record's linkWeights must be at least as long. Example: linkIds
     * {5, 9} and weights {3, 1} give {{5, 3}, {9, 1}}.
     */
    public static short[][] getLinks(short id)
    {
        short[][] links;
        int idx = indexOf(id);
        if (idx >= 0)
        {
            links = new short[linkIds[idx].length][2];
            for (int j = 0; j < links.length; j++)
            {
                links[j][0] = linkIds[idx][j];
                links[j][1] = linkWeights[idx][j];
            }
            return links;
        }
        return null;
    }
    
    /**
     * True for an unknown id and for a tier below 2; a known record with tier 2 or higher gives
     * false.
     */
    public static boolean isAvailable(short id)
    {
        int idx = indexOf(id);
        if (idx < 0 || tiers[idx] < 2)
            return true;
        return false;
    }
    
    /**
     * Always returns two bytes, {category, tier}, left as {0, 0} when the id is not found or the
     * arrays are not loaded.
     */
    public static byte[] getTierInfo(short id)
    {
        byte[] result = new byte[2];
        int idx;
        if ((idx = indexOf(id)) >= 0 && categories != null && tiers != null)
        {
            result[0] = categories[idx];
            result[1] = tiers[idx];
        }
        return result;
    }
    
    public static String getTip(short id)
    {
        int idx;
        if ((idx = indexOf(id)) >= 0 && tips != null)
            return tips[idx];
        return "";
    }
    
    public static String getInfo(short id)
    {
        int idx;
        if ((idx = indexOf(id)) >= 0 && infos != null)
            return infos[idx];
        return "";
    }
    
    public static String getName(short id)
    {
        int idx;
        if ((idx = indexOf(id)) >= 0 && names != null)
            return names[idx];
        return "";
    }
    
    /**
     * -1 marks an unknown id.
     */
    public static short getLevel(short id)
    {
        int idx;
        if ((idx = indexOf(id)) >= 0 && levels != null)
            return levels[idx];
        return -1;
    }
    
    /**
     * Returns the first matching position, so with duplicate ids the later records cannot be
     * reached by id; returns -1 when there is no match or before load.
     */
    public static int indexOf(short id)
    {
        if (ids != null)
        {
            for (int i = 0; i < ids.length; i++)
            {
                if (ids[i] == id)
                    return i;
            }
        }
        return -1;
    }
    
    /**
     * Each call allocates new arrays, replacing any earlier load. The reads must follow the
     * resource's field order exactly: each unused field is still read to move past it, and
     * dropping any read would shift every later value.
     */
    public static void load(String res)
    {
        short length;
        length = DataReader.readShort2(res);
        ids = new short[length];
        names = new String[length];
        infos = new String[length];
        subtitles = new String[length];
        tips = new String[length];
        levels = new short[length];
        captions = new String[length];
        categories = new byte[length];
        tiers = new byte[length];
        extras = new String[length];
        notes = new String[length];
        sounds = new String[length];
        relatedIds = new short[length][];
        linkIds = new short[length][];
        linkWeights = new short[length][];
        for (int i = 0, n; i < length; i++)
        {
            ids[i] = DataReader.readShort2(res);
            DataReader.readShort2(res);
            DataReader.readShort2(res);
            levels[i] = DataReader.readShort2(res);
            names[i] = DataReader.readUTF2(res);
            DataReader.readShort2(res);
            infos[i] = DataReader.readUTF2(res);
            subtitles[i] = DataReader.readUTF2(res);
            tips[i] = DataReader.readUTF2(res);
            categories[i] = DataReader.readByte2(res);
            tiers[i] = DataReader.readByte2(res);
            // List counts are single signed bytes, so a list holds at most 127 entries; a negative
            // count makes the array allocation throw.
            n = DataReader.readByte2(res);
            linkIds[i] = new short[n];
            for (int j = 0; j < n; j++)
                linkIds[i][j] = DataReader.readShort2(res);
            n = DataReader.readByte2(res);
            linkWeights[i] = new short[n];
            // Weights are read as single bytes and widened to short, so each lies between -128 and
            // 127.
            for (int j = 0; j < n; j++)
                linkWeights[i][j] = DataReader.readByte2(res);
            // This list's entries are read and discarded.
            n = DataReader.readByte2(res);
            for (int j = 0; j < n; j++)
                DataReader.readShort2(res);
            DataReader.readByte2(res);
            n = DataReader.readByte2(res);
            relatedIds[i] = new short[n];
            for (int j = 0; j < n; j++)
                relatedIds[i][j] = DataReader.readShort2(res);
            DataReader.readByte2(res);
            n = DataReader.readByte2(res);
            for (int j = 0; j < n; j++)
                DataReader.readShort2(res);
            DataReader.readShort2(res);
            DataReader.readShort2(res);
            DataReader.readShort2(res);
            n = DataReader.readByte2(res);
            for (int j = 0; j < n; j++)
                DataReader.readShort2(res);
            DataReader.readUTF2(res);
            DataReader.readInt2(res);
            DataReader.readByte2(res);
            extras[i] = DataReader.readUTF2(res);
            notes[i] = DataReader.readUTF2(res);
            sounds[i] = DataReader.readUTF2(res);
            DataReader.readByte2(res);
            captions[i] = DataReader.readUTF2(res);
        }
    }
}
