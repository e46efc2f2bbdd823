/*
 * Maps short keys to strings through two parallel public arrays set from outside, returning an
 * empty string for a missing key.
 */
package unnamed;

public final class NameLookup
{
    public static short[] keys;
    public static String[] values;

    public static String lookup(short k)
    {
        int i = -1;
        if (keys != null)
            for (int j = 0; j < keys.length; j++)
                if(keys[j] == k){ i = j; break; }

        if(i >= 0 && values != null)
            return values[i];
        else 
            return "";
    }
}
