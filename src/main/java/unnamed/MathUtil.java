/*
 * Small static integer helpers. Absolute value and maximum delegate to Math, power uses repeated
 * multiplication, randomBelow delegates to FastRandom, and the indexOf overloads do linear
 * first-match searches over byte, short, int and long arrays.
 */
package unnamed;

import java.util.Random;

public final class MathUtil {
	static {
		new Random();
	}


	public static int abs(int value) {
		return Math.abs(value);
	}

	public static int max(int a, int b) {
		return Math.max(a, b);
	}

	/**
	 * Multiplies base into a long exponent times, so an exponent of 0 or less returns 1; results
	 * beyond the long range wrap silently; for example, power(2, 10) = 1024.
	 */
	public static long power(int base, int exponent) {
		long result = 1;
		for (int i = 0; i < exponent; i++) {
			result *= base;
		}
		return result;
	}

	public static int randomBelow(int value) {
		return FastRandom.nextBounded(value);
	}

	/**
	 * Returns the first matching index, or -1. Each byte is widened to int before the comparison,
	 * so a target such as 200 matches no byte element.
	 */
	public static int indexOf(int target, byte[] array) {
		int index = -1;
		for (int i = 0; i < array.length; i++) {
			if (array[i] == target) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static int indexOf(int target, short[] array) {
		int index = -1;
		for (int i = 0; i < array.length; i++) {
			if (array[i] == target) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static int indexOf(int target, int[] array) {
		int index = -1;
		for (int i = 0; i < array.length; i++) {
			if (array[i] == target) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static int indexOf(long target, long[] array) {
		int index = -1;
		for (int i = 0; i < array.length; i++) {
			if (array[i] == target) {
				index = i;
				break;
			}
		}
		return index;
	}

}
