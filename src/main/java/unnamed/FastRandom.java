/*
 * Random subclass whose nextBounded draws uniform ints in [0, bound) from one shared instance,
 * created on first use.
 */
package unnamed;

import java.util.Random;

/**
 * 随机数生成
 */
public final class FastRandom extends Random
{
    /** 唯一实例 */
    private static FastRandom instance = null;
    
    /** 返回[0, bound)范围内的随机整数 */
    public static int nextBounded(int bound)
    {
        if (instance == null)
            instance = new FastRandom();
        if (bound <= 0)
            throw new IllegalArgumentException("n must be positive");
        // For a power of two the top bits are used: bound 8 gives (8 * bits) >> 31. Otherwise the
        // loop redraws whenever the sum overflows below zero.
        if ((bound & -bound) == bound)
            return (int) ((bound * (long) instance.next(31)) >> 31); 
        int bits, val;
        do { 
            bits = instance.next(31);
            val = bits % bound;
        } while (bits - val + (bound-1) < 0);
        return val;
    }
}
