/*
 * Computes MD5-style 128-bit digests. update packs input into 64-byte blocks and runs transform on
 * each full block, finish appends padding and the bit length, and the four chaining words then
 * become the 16-byte digest. State, count, buffer and digest are shared instance fields, so every
 * public entry point resets them first and calls on one instance must not overlap.
 * hashConcatenated returns uppercase hex; digestBytes returns the raw digest array.
 */
package unnamed;

public final class MessageDigester {
	/**
	 * Chaining words are held in longs, but only their low 32 bits reach the output, since the
	 * round helpers and encodeLongs read only those.
	 */
	private long[] state = new long[4];
	/**
	 * Message length in bits: count[0] holds the low part and count[1] receives the carry and high
	 * bits.
	 */
	private long[] count = new long[2];
	private byte[] buffer = new byte[64];

	private String hexResult;

	private byte[] digest = new byte[16];

	/**
	 * Source for the padding appended by finish; each call consumes a prefix of 1 to 64 bytes of
	 * it.
	 */
	private static byte[] PADDING = new byte[] { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Each digest byte becomes two hex digits, high nibble first, giving 32 uppercase characters;
	 * the length handed to update is the string's char count.
	 */
	private String hexDigest(String s) {
		this.reset();
		byte[] b;
		this.update(b = s.getBytes(), s.length());
		this.finish();
		this.hexResult = "";
		for (int j = 0; j < 16; ++j) {
			this.hexResult = new StringBuffer().append(this.hexResult).append(new String(new char[] { "0123456789ABCDEF".charAt(this.digest[j] >>> 4 & 15), "0123456789ABCDEF".charAt(this.digest[j] & 15) })).toString();
		}
		return this.hexResult;
	}

	/**
	 * The returned array is the digest field itself, which the next digest overwrites, so a caller
	 * that keeps it must copy it. The seed contributes its first flag bytes and the key its first
	 * keyLen bytes.
	 */
	public final byte[] digestBytes(byte[] seed, int flag, byte[] key, int keyLen) {
		reset();
		update(seed, flag);
		update(key, keyLen);
		finish();
		return digest;
	}

	public MessageDigester() {
		reset();
	}

	/**
	 * Run before every hash so counts and chaining words start fresh; the buffer needs no clearing
	 * because count says how much of it is valid.
	 */
	private void reset() {
		this.count[0] = 0;
		this.count[1] = 0;
		this.state[0] = 1732584193;
		this.state[1] = 4023233417L;
		this.state[2] = 2562383102L;
		this.state[3] = 271733878;
	}

	// rotation is done on the low 32 bits, the sum is kept as long
	private long ff(long a, long b, long c, long d, long m, long s, long t) {
		a += (b & c | ~b & d) + m + t;
		// Casting to int drops carries above bit 31 before the rotate; the int result is widened
		// back and b added, so the long may carry stray high bits, which the next cast or
		// encodeLongs discards.
		return ((int) a << (int) s | (int) a >>> (int) (32 - s)) + b;
	}

	private long gg(long a, long b, long c, long d, long m, long s, long t) {
		a += (b & d | c & ~d) + m + t;
		return ((int) a << (int) s | (int) a >>> (int) (32 - s)) + b;
	}

	private long hh(long a, long b, long c, long d, long m, long s, long t) {
		a += (b ^ c ^ d) + m + t;
		return ((int) a << (int) s | (int) a >>> (int) (32 - s)) + b;
	}

	private long ii(long a, long b, long c, long d, long m, long s, long t) {
		a += (c ^ (b | ~d)) + m + t;
		return ((int) a << (int) s | (int) a >>> (int) (32 - s)) + b;
	}

	private void update(byte[] d, int n) {
		byte[] b = new byte[64];
		// k is the number of bytes already waiting in buffer, the running byte count modulo 64.
		int k = (int) ((this.count[0] >>> 3) & 63);
		// count[0] gains the new bit count, and count[1] takes the carry plus the high bits of n *
		// 8.
		if ((this.count[0] += (n << 3)) < (n << 3)) {
			this.count[1]++;
		}
		this.count[1] += (n >>> 29);
		int i = 0, j = 64 - k;
		// Example: with 10 bytes buffered and n = 100, j = 54 bytes complete the buffer and it is
		// transformed; no further full block fits (54 + 63 >= 100), so the last 46 bytes go into
		// buffer at offset 0. When n < j, all input is appended at offset k.
		if (n >= j) {
			copyBytes(this.buffer, d, k, 0, j);
			transform(this.buffer);
			for (i = j; i + 63 < n; i += 64) {
				copyBytes(b, d, 0, i, 64);
				transform(b);
			}
			k = 0;
		}
		copyBytes(this.buffer, d, k, i, n - i);
	}

	private void finish() {
		byte[] bits = new byte[8];
		// The length is captured before padding, since the padding updates change count.
		encodeLongs(bits, this.count, 8);
		int index = (int) ((this.count[0] >>> 3) & 63);
		// Pads so the buffered length ends at 56 mod 64, leaving room for the 8 length bytes: 10
		// buffered bytes take 46 pad bytes, 60 buffered take 60 to reach 120, and the length bytes
		// then fill the final block exactly.
		update(MessageDigester.PADDING, (index < 56) ? (56 - index) : (120 - index));
		update(bits, 8);
		encodeLongs(this.digest, this.state, 16);
	}

	private static void copyBytes(byte[] to, byte[] from, int toOffset, int fromOffset, int length) {
		for (int i = 0; i < length; i++) {
			to[toOffset + i] = from[fromOffset + i];
		}
	}

	private void transform(byte[] block) {
		// Works on copies of the four words and adds them into state only after all 64 steps.
		long al = this.state[0], bl = this.state[1], cl = this.state[2], dl = this.state[3];
		long[] x = new long[16];
		// decode the block into 16 little-endian words
		for (int m = 0, n = 0; n < 64; n += 4, m++) {
			x[m] = toUnsigned(block[n]) | (toUnsigned(block[n + 1]) << 8) | (toUnsigned(block[n + 2]) << 16) | (toUnsigned(block[n + 3]) << 24);
		}
		// Four groups of 16 steps, one helper per group; each step updates one register while the
		// roles rotate a, d, c, b, so each register changes four times per group.
		al = this.ff(al, bl, cl, dl, x[0], 7, 3614090360L);
		dl = this.ff(dl, al, bl, cl, x[1], 12, 3905402710L);
		cl = this.ff(cl, dl, al, bl, x[2], 17, 606105819);
		bl = this.ff(bl, cl, dl, al, x[3], 22, 3250441966L);
		al = this.ff(al, bl, cl, dl, x[4], 7, 4118548399L);
		dl = this.ff(dl, al, bl, cl, x[5], 12, 1200080426);
		cl = this.ff(cl, dl, al, bl, x[6], 17, 2821735955L);
		bl = this.ff(bl, cl, dl, al, x[7], 22, 4249261313L);
		al = this.ff(al, bl, cl, dl, x[8], 7, 1770035416);
		dl = this.ff(dl, al, bl, cl, x[9], 12, 2336552879L);
		cl = this.ff(cl, dl, al, bl, x[10], 17, 4294925233L);
		bl = this.ff(bl, cl, dl, al, x[11], 22, 2304563134L);
		al = this.ff(al, bl, cl, dl, x[12], 7, 1804603682);
		dl = this.ff(dl, al, bl, cl, x[13], 12, 4254626195L);
		cl = this.ff(cl, dl, al, bl, x[14], 17, 2792965006L);
		bl = this.ff(bl, cl, dl, al, x[15], 22, 1236535329);
		al = this.gg(al, bl, cl, dl, x[1], 5, 4129170786L);
		dl = this.gg(dl, al, bl, cl, x[6], 9, 3225465664L);
		cl = this.gg(cl, dl, al, bl, x[11], 14, 643717713);
		bl = this.gg(bl, cl, dl, al, x[0], 20, 3921069994L);
		al = this.gg(al, bl, cl, dl, x[5], 5, 3593408605L);
		dl = this.gg(dl, al, bl, cl, x[10], 9, 38016083);
		cl = this.gg(cl, dl, al, bl, x[15], 14, 3634488961L);
		bl = this.gg(bl, cl, dl, al, x[4], 20, 3889429448L);
		al = this.gg(al, bl, cl, dl, x[9], 5, 568446438);
		dl = this.gg(dl, al, bl, cl, x[14], 9, 3275163606L);
		cl = this.gg(cl, dl, al, bl, x[3], 14, 4107603335L);
		bl = this.gg(bl, cl, dl, al, x[8], 20, 1163531501);
		al = this.gg(al, bl, cl, dl, x[13], 5, 2850285829L);
		dl = this.gg(dl, al, bl, cl, x[2], 9, 4243563512L);
		cl = this.gg(cl, dl, al, bl, x[7], 14, 1735328473);
		bl = this.gg(bl, cl, dl, al, x[12], 20, 2368359562L);
		al = this.hh(al, bl, cl, dl, x[5], 4, 4294588738L);
		dl = this.hh(dl, al, bl, cl, x[8], 11, 2272392833L);
		cl = this.hh(cl, dl, al, bl, x[11], 16, 1839030562);
		bl = this.hh(bl, cl, dl, al, x[14], 23, 4259657740L);
		al = this.hh(al, bl, cl, dl, x[1], 4, 2763975236L);
		dl = this.hh(dl, al, bl, cl, x[4], 11, 1272893353);
		cl = this.hh(cl, dl, al, bl, x[7], 16, 4139469664L);
		bl = this.hh(bl, cl, dl, al, x[10], 23, 3200236656L);
		al = this.hh(al, bl, cl, dl, x[13], 4, 681279174);
		dl = this.hh(dl, al, bl, cl, x[0], 11, 3936430074L);
		cl = this.hh(cl, dl, al, bl, x[3], 16, 3572445317L);
		bl = this.hh(bl, cl, dl, al, x[6], 23, 76029189);
		al = this.hh(al, bl, cl, dl, x[9], 4, 3654602809L);
		dl = this.hh(dl, al, bl, cl, x[12], 11, 3873151461L);
		cl = this.hh(cl, dl, al, bl, x[15], 16, 530742520);
		bl = this.hh(bl, cl, dl, al, x[2], 23, 3299628645L);
		al = this.ii(al, bl, cl, dl, x[0], 6, 4096336452L);
		dl = this.ii(dl, al, bl, cl, x[7], 10, 1126891415);
		cl = this.ii(cl, dl, al, bl, x[14], 15, 2878612391L);
		bl = this.ii(bl, cl, dl, al, x[5], 21, 4237533241L);
		al = this.ii(al, bl, cl, dl, x[12], 6, 1700485571);
		dl = this.ii(dl, al, bl, cl, x[3], 10, 2399980690L);
		cl = this.ii(cl, dl, al, bl, x[10], 15, 4293915773L);
		bl = this.ii(bl, cl, dl, al, x[1], 21, 2240044497L);
		al = this.ii(al, bl, cl, dl, x[8], 6, 1873313359);
		dl = this.ii(dl, al, bl, cl, x[15], 10, 4264355552L);
		cl = this.ii(cl, dl, al, bl, x[6], 15, 2734768916L);
		bl = this.ii(bl, cl, dl, al, x[13], 21, 1309151649);
		al = this.ii(al, bl, cl, dl, x[4], 6, 4149444226L);
		dl = this.ii(dl, al, bl, cl, x[11], 10, 3174756917L);
		cl = this.ii(cl, dl, al, bl, x[2], 15, 718787259);
		bl = this.ii(bl, cl, dl, al, x[9], 21, 3951481745L);
		this.state[0] += al;
		this.state[1] += bl;
		this.state[2] += cl;
		this.state[3] += dl;
	}

	private static void encodeLongs(byte[] dst, long[] src, int srcLen) {
		// Writes the low 32 bits of each long little-endian; srcLen counts bytes, so 8 bytes use
		// two longs and 16 use four.
		for (int a = 0, t = 0; t < srcLen; t += 4, a++) {
			dst[t] = (byte) (src[a] & 255L);
			dst[t + 1] = (byte) ((src[a] >>> 8) & 255L);
			dst[t + 2] = (byte) ((src[a] >>> 16) & 255L);
			dst[t + 3] = (byte) ((src[a] >>> 24) & 255L);
		}
	}

	/**
	 * Maps a signed byte to 0..255 (for example -1 becomes 255), so words decoded in transform are
	 * not sign-extended.
	 */
	private static long toUnsigned(byte b) {
		if (b < 0) {
			return (long) b & 255L;
		}
		return (long) b;
	}

	/**
	 * Joins the strings with no separator, so ("ab", "c", "") and ("a", "bc", "") hash the same.
	 */
	public final String hashConcatenated(String a, String b, String c) {
		return hexDigest(new StringBuffer().append(a).append(b).append(c).toString());
	}
}
